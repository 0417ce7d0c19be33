package unnamed;

import com.lannolor.mof.GameLogic;
import java.util.Vector;

/**
 * DFS generator for all capture sequences of a piece on the current
 * board, with a short-range search and a long-range search.
 *
 * <p>Path format (Vector element is an int[]), in groups of four ints:
 * <pre>
 *   path[0..3]  = start x, y, -1, -1
 *   path[4..7]  = landing x, y, captured x, y
 *   path[8..11] = landing x, y, captured x, y
 *   ...
 * </pre>
 */
public final class MoveFinder {
    private Board board;

    public MoveFinder(Board board) { this.board = board; }

    // ------------------------------------------------------------------
    // Top-level entry points
    // ------------------------------------------------------------------

    /** Find every capture sequence available to {@code side} from cell
     *  (x, y), writing each path into {@code moveList}. Picks the search
     *  routine from {@code piece}.
     */
    public final void collectMoves(Stock side, int x, int y, int piece,
                             Vector moveList) {
        collectMovesInto(side, x, y, piece, moveList, JumpFinder.directionIndexes());
    }

    /** Same as {@link #collectMoves}, limited to the given directions. */
    private void collectMovesInto(Stock side, int x, int y, int piece,
                                  Vector moveList, int[] allowedDirs) {
        // Values of piece that pass neither test add no moves.
        if (GameLogic.isMan(piece)) {
            int[] checkDirs = allowedDirs;

            if (GameController.isBackwardCaptureOff()) {
                // limit the search to the directions of this piece
                int[] manDirs = JumpFinder.dirsFor(side);
                // A full set is replaced by this piece's own directions. The only shorter set
                // comes from canReachCell as one direction; it is kept only if the piece may move
                // that way, otherwise the search runs with no directions.
                if (allowedDirs.length != 4) {
                    boolean rawFound = false;
                    for (int f = 0; f < manDirs.length; f++) {
                        if (manDirs[f] == allowedDirs[0]) { rawFound = true; break; }
                    }
                    if (!rawFound) {
                        checkDirs = new int[0];
                    }
                } else {
                    checkDirs = manDirs;
                }
            }

            walkChain(side, x, y, -1, -1, -1,
                                 new int[0], moveList, checkDirs);
        } else if (GameLogic.isKing(piece)) {
            walkLine(side, x, y, -1, -1, -1,
                                new int[0], moveList, allowedDirs);
        }
    }

    // ------------------------------------------------------------------
    // Short-range search
    // ------------------------------------------------------------------

    private void walkChain(Stock side, int x, int y, int rawCapX, int rawCapY,
                                  int rawCapFlag, int[] rawPath,
                                  Vector moveList, int[] allowedDirs) {
        boolean canCapture = false;
        // On this row the chain stops without searching further, and the path so far is recorded
        // below.
        if (!board.isKingRow(side, x)) {
            int selfSlot = board.getSquare(x, y);
            // Lift the piece off its square while searching.
            board.clearCell(x, y);
            for (int i = 0; i < allowedDirs.length; i++) {
                int d = allowedDirs[i];
                // rawCapFlag is the reverse of the previous jump, so the piece never jumps
                // straight back. It is -1 on the first call, so no direction is skipped there.
                if (d == rawCapFlag) continue;
                int[] dest  = {x + 2 * JumpFinder.directionDx(d),
                                   y + 2 * JumpFinder.directionDy(d)};
                int   midX  = x + JumpFinder.directionDx(d);
                int   midY  = y + JumpFinder.directionDy(d);
                if (!board.isPlayableSquare(dest[0], dest[1])) continue;
                if (!board.canPlace(side, midX, midY)) continue;

                canCapture = true;
                // The board is changed in place for the recursion. The piece moves to dest and the
                // captured cell is cleared, so it cannot be captured twice in one chain.
                board.setCellFor(side, dest[0], dest[1], selfSlot);
                int midSlot = board.getSquare(midX, midY);
                board.clearCell(midX, midY);
                int[] nextDirs = allowedDirs;
                if (allowedDirs.length == 1) {
                    // a single allowed direction only applies to the
                    // first jump
                    nextDirs = GameController.isBackwardCaptureOff()
                            ? JumpFinder.dirsFor(side)
                            : JumpFinder.directionIndexes();
                }
                walkChain(side, dest[0], dest[1], midX, midY,
                                 JumpFinder.oppositeDirection(d),
                                 concatArrays(rawPath, new int[]{x, y, rawCapX, rawCapY}),
                                 moveList, nextDirs);
                // Undo in reverse order before trying the next direction, or later branches would
                // see a changed board.
                board.setCellFor(side, midX, midY, midSlot);
                board.clearCell(dest[0], dest[1]);
            }
            board.setCellFor(side, x, y, selfSlot);
        }
        // Only chains that can go no further are recorded, and only if at least one jump was made.
        // For example, (2,5) jumping (3,4) then (5,2) gives [2,5,-1,-1, 4,3,3,4, 6,1,5,2].
        if (!canCapture && rawPath.length > 0) {
            moveList.addElement(concatArrays(rawPath, new int[]{x, y, rawCapX, rawCapY}));
        }
    }

    // ------------------------------------------------------------------
    // array concat
    // ------------------------------------------------------------------
    public static int[] concatArrays(int[] a, int[] b) {
        int[] out = new int[a.length + b.length];
        // A new array is returned, so each branch extends its own copy of the shared rawPath.
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    // ------------------------------------------------------------------
    // Long-range search
    // ------------------------------------------------------------------

    private void walkLine(Stock side, int x, int y, int rawCapX, int rawCapY,
                                 int rawCapFlag, int[] rawPath, Vector moveList,
                                 int[] allowedDirs) {
        boolean canCapture = false;
        int selfSlot = board.getSquare(x, y);
        board.clearCell(x, y);
        for (int i = 0; i < allowedDirs.length; i++) {
            int d = allowedDirs[i];
            if (d == rawCapFlag) continue;
            int[] end = scanRay(x, y, d);
            // The ray needs at least two columns, one for the captured piece and one to land on.
            if (JumpFinder.distance(x, end[0]) <= 1) continue;
            int dx = JumpFinder.directionDx(d), dy = JumpFinder.directionDy(d);
            int testX = x + dx, testY = y + dy;
            while (testX != end[0]) {
                if (board.canPlace(side, testX, testY)) {
                    int landY = testY + dy;
                    int landX = testX + dx;
                    // Each playable cell beyond the captured piece, up to the ray's end, is a
                    // separate landing and branch. The first unplayable cell ends the landings.
                    while (landX != end[0] + dx && board.isPlayableSquare(landX, landY)) {
                        canCapture = true;
                        board.setCellFor(side, landX, landY, selfSlot);
                        int capSlot = board.getSquare(testX, testY);
                        board.clearCell(testX, testY);
                        walkLine(side, landX, landY, testX, testY,
                                        JumpFinder.oppositeDirection(d),
                                        concatArrays(rawPath, new int[]{x, y, rawCapX, rawCapY}),
                                        moveList, JumpFinder.directionIndexes());
                        board.setCellFor(side, testX, testY, capSlot);
                        board.clearCell(landX, landY);
                        landX += dx;
                        landY += dy;
                    }
                    // After the first capturable piece, the increment below moves testX to end[0]
                    // and ends the scan. Only x is checked, so testY need not be adjusted.
                    testX = end[0] - dx; // break out of the scan
                } else if (!board.isPlayableSquare(testX, testY)) {
                    break;
                }
                testX += dx;
                testY += dy;
            }
        }
        board.setCellFor(side, x, y, selfSlot);
        if (!canCapture && rawPath.length > 0) {
            moveList.addElement(concatArrays(rawPath, new int[]{x, y, rawCapX, rawCapY}));
        }
    }

    /** Walk along direction {@code dir} from (x, y) while the next cell
     *  is valid. Returns {x, y} of the farthest valid cell on that ray
     *  (or start if none).
     */
    private static int[] scanRay(int x, int y, int dir) {
        int ddx = JumpFinder.directionDx(dir), ddy = JumpFinder.directionDy(dir);
        int sx = x, sy = y;
        while (true) {
            int nx = sx + ddx, ny = sy + ddy;
            if (!BoardCursor.isValidCell(nx, ny)) break;
            sx = nx; sy = ny;
        }
        return new int[]{sx, sy};
    }

    // ------------------------------------------------------------------
    // Capture test
    // ------------------------------------------------------------------

    /** True if, in some direction, the first cell on the ray from
     *  (src, dst) accepted by {@link Board#canPlace} holds a piece that
     *  can capture the cell (src, dst). The search runs on a snapshot
     *  of the state, jumping back along the ray.
     */
    public final boolean canReachCell(Stock piece, int src, int dst) {
        for (int d = 0; d < JumpFinder.directionCount(); d++) {
            int[] end = scanRay(src, dst, d);
            int ddx = JumpFinder.directionDx(d), ddy = JumpFinder.directionDy(d);
            int testX = src + ddx, testY = dst + ddy;
            // The end cell itself is included in the scan.
            while (testX != end[0] + ddx) {
                if (!board.canPlace(piece, testX, testY)) {
                    testX += ddx; testY += ddy; continue;
                }
                // Search on a snapshot so the real state is untouched.
                Stock dryClone = board.getController().getOpponentOf(piece);
                int rawCapFlag  = JumpFinder.oppositeDirection(d);
                Vector moveList = new Vector();
                collectMovesInto(dryClone, testX, testY,
                                        board.getSquare(testX, testY),
                                        moveList, new int[]{rawCapFlag});
                if (containsCell(moveList, src, dst)) return true;
                break; // only the first such cell on the ray is tested
            }
        }
        return false;
    }

    /** Scan a Vector of path arrays for any entry whose captured cells
     *  include (cx, cy). Layout: groups of
     *  [x, y, capturedX, capturedY], the first group capturing nothing.
     */
    private static boolean containsCell(Vector moveList, int cx, int cy) {
        for (int i = 0; i < moveList.size(); i++) {
            int[] element = (int[]) moveList.elementAt(i);
            // Groups start at index 4 and hold the captured cell at offsets 2 and 3, so the checks
            // fall on 6, 10, 14 and so on. The first group, with -1, -1, is skipped.
            for (int j = 6; j < element.length; j += 4) {
                if (element[j] == cx && element[j + 1] == cy) return true;
            }
        }
        return false;
    }

}
