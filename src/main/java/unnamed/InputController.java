/*
 * Connects a game screen's key presses to a CellRules menu and the shared focus menu. The
 * constructor builds CellRules from one of two fixed tables chosen by type and registers itself
 * with the level's game state. handleKey sends navigation codes to the focus menu and turns
 * confirm codes into game-over handling, hiding the menu or advancing a step. paint shows the bar
 * and focus menu only while the CellRules menu is active.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InputController {

    private CellRules menu;
    private Font font;
    private GameScreen owner;
    private CheckersGame game;

    public InputController(GameScreen screen, Font font, int type, CheckersGame game) {
        this.game = game;
        owner = screen;
        this.font = font;
        // The three arrays have one entry per node: seven for type 1 and three for any other type.
        int[] nodes,
               links[],
               counts;
        if (type == 1) {
            nodes = new int[]{41, 42, 43, 56, 65, 66, 69};
            links = new int[][]{
                new int[0],
                        new int[]{6},
                        new int[]{5},
                        new int[]{4},
                        new int[0],
                        new int[]{1},
                        new int[0]};
            counts = new int[]{1, 1, 1, 1, 1, 1, 1};
            this.menu = new CellRules(
                    this,
                    nodes,
                    links,
                    counts,
                    owner.getLevel().getGameState());
        } else {
            nodes = new int[]{36, 39, 40};
            links = new int[][]{
                new int[]{3, 2},
                        new int[]{3},
                        new int[]{3}};
            counts = new int[]{2, 3, 1};
            this.menu = new CellRules(
                    this,
                    nodes,
                    links,
                    counts,
                    owner.getLevel().getGameState());
        }
        // Registration comes last, after menu is assigned.
        screen.getLevel().getGameState().setController(this);
    }

    /**
     * Replaces the focus menu's content with one top-centered line and restarts its animations.
     */
    public final void showMessage(String line) {
        GameScreen2 controlsMenu = ScreenLayout.getInstance().getFocusMenu();
        controlsMenu.setContent(line, null, font, null, Graphics.TOP | Graphics.HCENTER);
        MenuView.initAnimations(controlsMenu);
    }

    public final void paint(Graphics g) {
        if (menu.isActive()) {
            ScreenLayout.getInstance().paintBar(g);
            GameScreen2 controlsMenu = ScreenLayout.getInstance().getFocusMenu();
            // update runs before paint on each frame in which the menu is active.
            controlsMenu.update();
            controlsMenu.paint(g);
        }
    }

    public final void handleKey(int code) {
        switch (code) {
            case 50:
            case 56:
            case 85:
            case 87:
                ScreenLayout.getInstance().getFocusMenu().keyPressed(code);
                break;
            // Checks run in order: game over comes first, where a tutorial shows a dialog and
            // otherwise the screen updates. Next a finished tutorial menu hides, then a tutorial
            // step with a pending action resets the ticker before advancing, and any other case
            // just advances. Other codes are ignored.
            case 53:
            case 91:
                GameState gameState;
                if ((gameState = owner.getLevel().getGameState()).isOver()) {
                    if (gameState.isTutorial()) {
                        CheckersGame.showDialog(18, 73, 1, false);
                    } else {
                        owner.update();
                    }
                } else if (gameState.isTutorial() && menu.isFinished()) {
                    hideMenu();
                } else if (gameState.isTutorial() && menu.hasPendingAction()) {
                    owner.getTicker().reset();
                    menu.nextStep();
                } else {
                    menu.nextStep();
                }
                break;
        }
    }

    public final void moveSelection(int direction) {
        menu.moveSelection(direction);
    }

    public final void hideMenu() {
        menu.setVisible(false);
    }

    public final void showMenu() {
        menu.setVisible(true);
    }

    public final CellRules getMenu() {
        return menu;
    }

    public final CheckersGame getGame() {
        return game;
    }
}
