package unnamed;

import com.lannolor.agave.GameLogic;

/**
 * One page of the game's message machine (StateMachine): the text at index page of the game's
 * strings. next() hands it on while hasMore(); LimitedToken caps how often.
 */
public class MessageStep {
    private final int page;
    private boolean active;

    /** The links are the table of pages reached from this one; the steps only show their text. */
    public MessageStep(int page, int[] links) {
        this.page = page;
    }

    public String next() {
        return getText();
    }

    public boolean hasMore() {
        return true;
    }

    /** The page text; StateMachine reads it again when it joins the help pages. */
    public String getText() {
        return GameLogic.texts[page];
    }

    /** A step that is not the current one is finished; StateMachine only steps on from a current one. */
    public boolean isFinished() {
        return !active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
