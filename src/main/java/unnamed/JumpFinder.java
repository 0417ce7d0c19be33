/*
 * Handles a move request on the board: handleTouch reads the selected and cursor cells from
 * BoardCursor and checks them first against the captures BeatTracker requires, then against plain
 * step rules. A move removes the piece from its cell and passes it to SlideSprite or PathDrawer,
 * updating the controller's counters and streaks. awaitingChoice, forcedMove, moveActive and the
 * pending cell persist between calls, so resetMove depends on handleTouch having stored the
 * pending cell. onHistory, onPlace and onSelect replay moves by setting the cursor and calling
 * handleTouch. Static helpers define the four diagonal directions shared with ArrayUtil.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.lannolor.mof.GameLogic;

public final class JumpFinder {

    /**
     * Each row is {label, dx, dy}; only columns 1 and 2 are read. Index d and (d+2)%4 are
     * opposite: 0 (-1,1) with 2 (1,-1), 1 (1,1) with 3 (-1,-1).
     */
    private static int[][] DIRECTIONS = {{1, -1, 1}, {2, 1, 1}, {3, 1, -1}, {4, -1, -1}};
    private static int[] DIRECTION_INDEXES = {0, 1, 2, 3};
    /**
     * Each pair shares one dx: {0,3} step dx -1 and {1,2} dx +1, matching the column step used by
     * isSameRow and findMoves.
     */
    private static int[] ENDPOINT_DIRS = {0, 3};
    private static int[] MIDDLE_DIRS = {1, 2};

    private Board board;
    private TileRenderer tileRenderer;
    private BoardCursor cursor;
    private BeatTracker beats;
    private PathDrawer pathDrawer;
    private SlideSprite slideSprite;
    private Banner banner;
    private boolean moveActive;
    private boolean forcedMove;
    private boolean awaitingChoice;

    private int pendingY, pendingX;

    public JumpFinder(Board board, BeatTracker beats, ItemSlots slots, Banner banner) {
        this.board = board;
        this.beats = beats;
        this.cursor = new BoardCursor(board);
        this.tileRenderer = new TileRenderer(board);
        this.pathDrawer = new PathDrawer(board, slots);
        this.slideSprite = new SlideSprite(board, pathDrawer);
        this.banner = banner;
    }

    public static int compareStep(int from, int to) {
        return sign(from, to);
    }

    public static int compareDirection(int from, int to) {
        return sign(from, to);
    }

    /**
     * Gives -1 when to is below from and 1 otherwise, equal values included.
     */
    private static int sign (int from, int to) {
        return to - from < 0 ? -1 : 1;
    }

    public final boolean isForcedMove() {
        return forcedMove;
    }

    public final void handleTouch() {
        int sx = cursor.getSelectedRow();
        int sy = cursor.getSelectedCol();
        int tx = cursor.getCursorRow();
        int ty = cursor.getCursorCol();
        int cellValue = board.getSquare(sx, sy);

        // With a choice pending and the selected cell empty, the piece at the cursor cell is
        // removed and the move completed via applyStep.
        if (awaitingChoice && GameLogic.isEmpty(cellValue)) {
            awaitingChoice = false;
            int piece = commitPiece(tx, ty);
            applyStep(tx, ty, piece);
            Banner.setAnimating(true);
            return;
        }

        if (beats.hasNecessaryBeats()) {
            int[] jump;
            // A complete required capture from the selection to the cursor is played at once.
            if ((jump = beats.findNecessaryBeat(sx, sy, tx, ty)).length > 0) {
                applyMove(sx, sy, jump, cellValue, awaitingChoice);
                return;
            }
            if (beats.hasNecessaryBeatAt(sx, sy)) {
                // A path that only begins the required capture is played with awaitingChoice set,
                // so a later touch completes it through the first branch.
                jump = beats.findBeatPrefix(sx, sy, tx, ty);
                Stock side = board.getController().getCurrentPlayer();
                if (jump.length > 0) {
                    awaitingChoice = true;
                    int[] hint = beats.getJumpStart(sx, sy);
                    int piece = board.getSquare(hint[0], hint[1]);
                    Banner.setFrames(hint, piece, tx, ty);
                    applyMove(sx, sy, jump, cellValue, awaitingChoice);
                    return;
                }

                if (canMove() && isReachable(side, sx, sy, tx, ty, cellValue)) {
                    awaitingChoice = true;
                    forcedMove = true;
                    int[] hint = beats.getJumpStart(sx, sy);
                    int piece = board.getSquare(hint[0], hint[1]);
                    Banner.setFrames(hint, piece, tx, ty);
                    queueMove(sx, sy, tx, ty);
                }
                return;
            }
            // The selected cell holds no required capture; the first required one becomes the
            // pending cell that resetMove later uses.
            jump = beats.getFirstNecessaryBeat();
            Stock current = board.getController().getCurrentPlayer();
            if (beats.hasUnusedBeat(sx, sy, tx, ty)) {
                moveActive = true;
                applyMove(sx, sy, beats.copyBeatPrefix(sx, sy, tx, ty), board.getSquare(sx, sy), true);
            } else if (canMove() && isReachable(current, sx, sy, tx, ty, cellValue)) {
                moveActive = true;
                
                // No plain move is queued when the selection is the start of that first required
                // capture.
                boolean skipMove = jump[0] == sx && jump[1] == sy;
                if (!skipMove) {
                    queueMove(sx, sy, tx, ty);
                }
            } else {
                return;
            }
            int value = board.getSquare(jump[0], jump[1]);
            Banner.setFrames(jump, value, jump[0], jump[1]);
            pendingX = jump[0];
            pendingY = jump[1];
            return;
        }
        Stock player = board.getController().getCurrentPlayer();
        if (canMove() && isReachable(player, sx, sy, tx, ty, cellValue)) {
            queueMove(sx, sy, tx, ty);
        }
    }

    private void applyMove (int sx, int sy, int[] path, int piece, boolean awaiting) {
        // Animates only a single jump (8 ints: start group plus one landing group) with no choice
        // pending; path[4..7] hold the landing cell and the cell taken.
        boolean animate = path.length == 8 && !awaiting;
        commitPiece(sx, sy);
        board.getController().getCurrentPlayer().incrementStreak();
        banner.show(1);
        slideSprite.startToCell(sx, sy, path[4], path[5], path[6], path[7], piece, animate);
        board.getController().getOpponent().decrement();
        beats.setNecessaryBeat(path);
        board.getController().resetQuietMoves();
    }

    public final void resetMove() {
        moveActive = false;
        int val = commitPiece(pendingX, pendingY);
        applyStep(pendingX, pendingY, val);
        Banner.setAnimating(true);
    }

    private void applyStep(int tx, int ty, int cellValue) {
        banner.show(2);
        pathDrawer.drawPath(tx, ty, cellValue, true);
        Stock moving = board.getController().getCurrentPlayer();
        moving.decrement();
        board.getController().resetQuietMoves();
    }

    private void queueMove(int sx, int sy, int tx, int ty) {
        int value = commitPiece(sx, sy);
        slideSprite.start(sx, sy, tx, ty, value);
        board.getController().countQuietMove();
    }

    /**
     * Clears the selection, then empties the cell and returns its old value for the animation or
     * drawer.
     */
    private int commitPiece(int sx, int sy) {
        cursor.clearSelection();
        int value = board.getSquare(sx, sy);
        board.clearCell(sx, sy);
        return value;
    }

    private boolean canMove() {
        return board.isPlayableSquare(cursor.getCursorRow(), cursor.getCursorCol());
    }

    private boolean isReachable(Stock player, int sx, int sy, int tx, int ty, int value) {
        // && binds tighter than ||. An isMan value steps one column in its side's direction and
        // one row either way; an isKing value goes any distance diagonally over empty cells, e.g.
        // (5,2) to (2,5) needs (4,3) and (3,4) empty.
        boolean reachable = GameLogic.isMan(value) && isSameRow(player, sx, tx) && isAdjacent(ty, sy)
                || GameLogic.isKing(value) && distance(sx, tx) == distance(sy, ty) && isPathClear(sx, sy, tx, ty);

        return reachable;
    }

    // Every cell strictly between the start and the target on the diagonal must be empty.
    private boolean isPathClear(int sx, int sy, int tx, int ty) {
        // Both unit steps head toward the target; the loop ends at tx, and since both distances
        // are equal the row steps stay on the diagonal.
        int stepX = sign(sx, tx);
        int stepY = sign(sy, ty);
        int x = sx + stepX;
        int y = sy + stepY;
        while (x != tx) {
            if (!GameLogic.isEmpty(board.getSquare(x, y))) {
                return false;
            }
            x += stepX;
            y += stepY;
        }
        return true;
    }

    private static boolean isSameRow(Stock player, int sx, int tx) {
        // ModeOne allows only column sx-1 and ModeTwo only sx+1; a side with neither mode has no
        // step.
        boolean movingLeft = player.isModeOne() && tx == sx - 1;
        boolean movingRight = player.isModeTwo() && tx == sx + 1;
        return movingLeft || movingRight;
    }

    private static boolean isAdjacent(int ty, int sy) {
        return ty == sy - 1 || ty == sy + 1;
    }

    public static int distance(int sx, int tx) {
        return Math.abs(sx - tx);
    }

    /**
     * While Banner animates only tiles and banner are drawn; otherwise layers paint back to front
     * with the banner last, on top.
     */
    public final void paint(Graphics g) {
        if (Banner.isAnimating()) {
            tileRenderer.paint(g);
            banner.paint(g);
        }
        else {
            cursor.paint(g);
            tileRenderer.paint(g);
            pathDrawer.paint(g);
            slideSprite.paint(g);
            banner.paint(g);
        }
    }

    public final BoardCursor getCursor() {
        return cursor;
    }

    public final BeatTracker getBeats() {
        return beats;
    }

    public final Vector findMoves(Stock side, int x, int y, int direction) {
        Vector result = new Vector();
        // An isMan value gets the two cells one column ahead for its side, if playable; any other
        // value gets every cell along each ray.
        if (GameLogic.isMan(direction)) {
            int col = side.isModeOne() ? x - 1 : x + 1;
            int up = y - 1;
            int down = y + 1;
            if (board.isPlayableSquare(col, up)) {
                result.addElement(new int[]{col, up});
            }
            if (board.isPlayableSquare(col, down)) {
                result.addElement(new int[]{col, down});
            }
        } else {
            collectSlides(result, x, y);
        }
        return result;
    }

    private void collectSlides(Vector vector, int x, int y) {
        for (int direction = 0; direction < DIRECTIONS.length; direction++) {
            int stepX = DIRECTIONS[direction][1];
            int stepY = DIRECTIONS[direction][2];
            int startX = x, startY = y;

            while (true) {
                int nextRow = startY + stepY;
                int nextCol = startX + stepX;
                // A ray stops at the first cell off the board or not playable, so cells beyond a
                // blocker are never listed.
                if (!BoardCursor.isValidCell(nextCol, nextRow) || !board.isPlayableSquare(nextCol, nextRow)) {
                    break;
                } else {
                    startX += stepX;
                    startY += stepY;
                    vector.addElement(new int[]{startX, startY});
                }
            }
        }
    }

    public static int directionCount() {
        return DIRECTIONS.length;
    }
    
    public static int directionDx(int index) {
        return DIRECTIONS[index][1];
    }

    public static int directionDy(int index) {
        return DIRECTIONS[index][2];
    }

    public static int oppositeDirection(int direction) {
        return (direction + 2) % 4;
    }

    public static boolean hasEntries(Vector vector) {
        return vector.isEmpty() == false;
    }

    public static int[] directionIndexes() {
        return DIRECTION_INDEXES;
    }

    public static int[] dirsFor(Stock side) {
        if (side.isModeOne()) {
            return ENDPOINT_DIRS;
        }
        return MIDDLE_DIRS;
    }

    public final Banner getBanner() {
        return banner;
    }

    /**
     * Clears pending state and completes the move with the piece at the cursor cell, as
     * handleTouch's first branch does.
     */
    public final void onRestart(SlideSprite renderer) {
        awaitingChoice = false;
        forcedMove = false;
        renderer.reset();
        int cellX = cursor.getCursorRow();
        int cellY = cursor.getCursorCol();
        int val = commitPiece(cellX, cellY);
        applyStep(cellX, cellY, val);
        Banner.setAnimating(true);
    }

    public final void onHistory(SlideSprite renderer) {
        int[] last = beats.getFirstNecessaryBeat();
        int selX = last[0];
        int selY = last[1];
        int cellVal = board.getSquare(selX, selY);
        if (awaitingChoice && GameLogic.isEmpty(cellVal)) {
            renderer.reset();
        }
        // The last four ints form the final group, so length-4 and length-3 give the last landing
        // cell.
        int destX = last[last.length - 4];
        int destY = last[last.length - 3];
        setCursor(selX, selY, destX, destY);
    }

    private void setCursor(int selX, int selY, int destX, int destY) {
        cursor.setSelectedRow(selX);
        cursor.setSelectedCol(selY);
        cursor.setCursorRow(destX);
        cursor.setCursorCol(destY);
        // Replays through handleTouch so the same rules and counter updates apply as for user
        // input.
        handleTouch();
    }

    public final void onPlace(int[] point) {
        int selX = point[0];
        int selY = point[1];
        int destX = point[point.length - 4];
        int destY = point[point.length - 3];
        setCursor(selX, selY, destX, destY);
    }

    public final void onSelect(int[] point) {
        setCursor(point[0], point[1], point[2], point[3]);
    }

    public final boolean isMoveActive() {
        return moveActive;
    }
}
