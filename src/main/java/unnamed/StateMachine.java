/*
 * Steps through an array of message steps with one step active at a time, and sends the current
 * step's text to the owning overlay. The constructor arrays are parallel: index i of timeouts,
 * states and auxiliars together describe step i, and auxiliars picks its type. setIndex and next
 * switch the active step and then show its text. In single-player mode, reaching index 1 joins
 * three steps' texts into one message.
 */
package unnamed;

public final class StateMachine {

    private MessageOverlay       owner;
    private MessageStep[]    states;
    private int            index;
    private boolean        textShown;
    private GameController controller;
    
    // ------------------------------------------------------------------------------------------
    
    public StateMachine(MessageOverlay owner, int[] timeouts, int[][] states, int[] auxiliars, GameController controller) {
        this.owner        = owner;
        this.controller = controller;
        buildStates(timeouts, states, auxiliars);
        this.index        = 0;
        this.textShown    = false;
    }

    /**
     * The array is sized from timeouts, but the loop runs over auxiliars. An auxiliar value other
     * than 1, 2 or 3 leaves its slot null.
     */
    private void buildStates(int[] timeouts, int[][] stateTexts, int[] auxiliars) {
        this.states = new MessageStep[timeouts.length];
        for (int i = 0; i < auxiliars.length; i++) {
            MessageStep state = null;
            switch (auxiliars[i]) {
                case 1 : state = new LimitedToken(timeouts[i], stateTexts[i], 1);
                                      break;
                case 2 : state = new LimitedToken(timeouts[i], stateTexts[i], 2);
                                      break;
                case 3 : state = new MessageStep(timeouts[i], stateTexts[i]);
                                      break;
            }
            this.states[i] = state;
        }
    }

    // ------------------------------------------------------------------------------------------
    
    public final void setIndex(int index) {
        // The old step is deactivated before the index moves, so only one step is active at a
        // time. The index is not range-checked.
        current().setActive(false);
        this.index = index;
        current().setActive(true);
        showText();
    }

    public final void next(boolean force) {
        // Advances when the current step is not finished or when force is set. A finished step
        // stays current unless forced.
        if (!current().isFinished() || force) {
            current().setActive(false);
            this.index++;
            current().setActive(true);
        }
        showText();
    }
    
    public final MessageStep current() {
        return states[index];
    }
    
    public final boolean isTextShown() {
        return this.textShown;
    }
    
    public final void hideText() {
        this.textShown = false;
    }
    
    public final boolean isFirst() {
        return (index == 0);
    }

    public final boolean isLast() {
        // The last step is fixed at index 3, whatever number of steps was built.
        return (index == 3);
    }
    
    private void showText() {
        String text;
        // Each next call below runs showText itself, so the later steps are shown alone first and
        // the joined text is sent last. For example, from index 1 the message becomes text1,
        // newline, text2, newline, text3.
        if (controller.isSinglePlayer() && this.index == 1) {
            String first = current().getText() + "\n";
            this.next(false);
            String second = first + current().getText() + "\n";
            this.next(false);
            text = second + current().getText();
        } else {
            text = current().getText();
        }
        owner.showMessage(text);
        this.textShown = true;
    }
}
