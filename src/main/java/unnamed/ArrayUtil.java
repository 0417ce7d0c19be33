/*
 * Lists every capture sequence for a piece by trying each jump on the shared board, recursing from
 * the landing cell and undoing the board changes on return. extend jumps over an adjacent cell to
 * the cell two steps away. extendStraight scans a whole ray for a cell to take and tries each free
 * cell behind it. Each finished sequence goes into the caller's Vector as an int array of four-int
 * groups: a visited cell, then the cell taken to reach it, with -1,-1 for the start. canReach runs
 * the same search for the opponent to test whether a cell can be taken.
 */
package unnamed;

import java.util.Vector;

public final class ArrayUtil {

    private GameBoard board;

    public ArrayUtil(GameBoard board) {
        this.board = board;
    }

    public final void search(Side side, int x, int y, int value, Vector res) {
        searchDirs(side, x, y, value, res, JumpFinder.directionIndexes());
    }

    /**
     * The piece value picks the search: MoveRules.isStraight selects the two-step jump search and
     * MoveRules.isDiagonal the ray search; a value matching neither adds nothing.
     */
    private void searchDirs(Side side, int x, int y, int value, Vector res, int[] dirs) {
        if (MoveRules.isStraight(value)) {
            // With Flags enabled the side's own directions apply: a full set of four is replaced
            // by them, while a narrower set, such as canReach's single direction, is kept only if
            // its first entry is among them, else emptied.
            if (Flags.isEnabled()) {
                int[] allowedDirs = JumpFinder.dirsFor(side);
                if (dirs.length != 4) {
                    boolean contains = false;
                    for (int i = 0; i < allowedDirs.length; i++) {
                        if (allowedDirs[i] == dirs[0]) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        dirs = new int[0];
                    }
                } else {
                    dirs = allowedDirs;
                }
            }
            // Passing -1 as skipDir excludes no direction, since indexes run 0..3, and the empty
            // path means nothing is recorded unless at least one jump is made.
            extend(side, x, y, -1, -1, -1, new int[0], res, dirs);
        } else if (MoveRules.isDiagonal(value)) {
            extendStraight(side, x, y, -1, -1, -1, new int[0], res, dirs);
        }
    }

    private void extend(Side side, int x, int y, int prevX, int prevY, int skipDir, int[] path, Vector res, int[] dirs) {
        boolean cont = false;
        // From a column that isEdgeMove reports for this side no further jumps are tried, so the
        // sequence ends here.
        if (!board.isEdgeMove(side, x)) {
            int val = board.cellAt(x, y);
            // The moving piece is lifted off its cell for the whole search, so its start cell
            // counts as free for later jumps; it is put back after the loop.
            board.clearCell(x, y);
            for (int i = 0; i < dirs.length; i++) {
                int dir = dirs[i];
                // skipDir is the reverse of the direction just used, so a jump never goes straight
                // back across the cell it came from.
                if (dir != skipDir) {
                    // E.g. from (2,2) in direction 1 (dx 1, dy 1) the target is (4,4) and the
                    // middle cell is (3,3).
                    int[] target = new int[]{x + 2 * JumpFinder.directionDx(dir), y + 2 * JumpFinder.directionDy(dir)};
                    if (board.isPassable(target[0], target[1])) {
                        int midX = x + JumpFinder.directionDx(dir);
                        int midY = y + JumpFinder.directionDy(dir);
                        if (board.isAllowed(side, midX, midY)) {
                            cont = true;
                            // The jump is applied before recursing, so the deeper search sees the
                            // moved piece and the taken cell already emptied and cannot take it
                            // twice.
                            board.placeCell(side, target[0], target[1], val);
                            int midVal = board.cellAt(midX, midY);
                            board.clearCell(midX, midY);
                            int[] nextDirs = dirs;
                            // A one-direction search only constrains the first jump; later jumps
                            // use the side's directions or all four.
                            if (dirs.length == 1) {
                                if (Flags.isEnabled()) {
                                    nextDirs = JumpFinder.dirsFor(side);
                                } else {
                                    nextDirs = JumpFinder.directionIndexes();
                                }
                            }
                            extend(side, target[0], target[1], midX, midY, JumpFinder.oppositeDirection(dir),
                                    concat(path, new int[]{x, y, prevX, prevY}), res, nextDirs);
                            // Restores in reverse order so the board is unchanged for the next
                            // direction and for the caller.
                            board.placeCell(side, midX, midY, midVal);
                            board.clearCell(target[0], target[1]);
                        }
                    }
                }
            }

            board.placeCell(side, x, y, val);
        }

        // A cell with no further jump ends a sequence; e.g. one jump from (2,2) over (3,3) records
        // [2,2,-1,-1,4,4,3,3].
        if (!cont && path.length > 0) {
            res.addElement(concat(path, new int[]{x, y, prevX, prevY}));
        }
    }

    /**
     * Returns a new array, so sibling branches never share or change a path array.
     */
    public static int[] concat(int[] a, int[] b) {
        int[] r = new int[a.length + b.length];

        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);

        return r;
    }

    private void extendStraight(Side side, int x, int y, int prevX, int prevY, int skipDir, int[] path, Vector res, int[] dirs) {
        boolean cont = false;
        int val = board.cellAt(x, y);
        board.clearCell(x, y);
        for (int i = 0; i < dirs.length; i++) {
            int dir = dirs[i];
            if (dir != skipDir) {
                // slideEnd gives the last valid cell on the ray; a distance of at least 2 leaves
                // room for one cell to take and one to land on.
                int[] end = slideEnd(x, y, dir);
                if (JumpFinder.distance(x, end[0]) > 1) {
                    int dx = JumpFinder.directionDx(dir);
                    int dy = JumpFinder.directionDy(dir);
                    for (int cx = x + dx, cy = y + dy; cx != end[0]; cx += dx, cy += dy) {
                        // Only the first cell isAllowed accepts is taken; landings run from just
                        // behind it until a non-passable cell or the ray end.
                        if (board.isAllowed(side, cx, cy)) {
                            for (int landX = cx + dx, landY = cy + dy; landX != end[0] + dx && board.isPassable(landX, landY); landX += dx, landY += dy) {
                                cont = true;
                                board.placeCell(side, landX, landY, val);
                                int blockVal = board.cellAt(cx, cy);
                                board.clearCell(cx, cy);
                                // After a ray take, all four directions are tried again, except
                                // the reverse of the one used.
                                extendStraight(side, landX, landY, cx, cy, JumpFinder.oppositeDirection(dir),
                                        concat(path, new int[]{x, y, prevX, prevY}), res, JumpFinder.directionIndexes());
                                board.placeCell(side, cx, cy, blockVal);
                                board.clearCell(landX, landY);
                            }
                            // Moving cx to the cell before the end lets the loop step finish the
                            // ray, so nothing beyond the first taken cell is scanned.
                            cx = end[0] - dx;
                        } else if (!board.isPassable(cx, cy)) {
                            break;
                        }
                    }
                }
            }
        }

        board.placeCell(side, x, y, val);

        if (!cont && path.length > 0) {
            res.addElement(concat(path, new int[]{x, y, prevX, prevY}));
        }
    }

    /**
     * From an edge cell facing outward no step is possible, so the start itself is returned.
     */
    private static int[] slideEnd(int x, int y, int dir) {
        int dx = JumpFinder.directionDx(dir);
        int dy = JumpFinder.directionDy(dir);
        int cx = x, cy = y;
        while (Cursor.isValidCell(cx + dx, cy + dy)) {
            cx += dx;
            cy += dy;
        }
        return new int[]{cx, cy};
    }

    /**
     * Along each ray out of the target, the first cell isAllowed accepts for side is searched as
     * the opponent's piece, starting only in the direction back toward the target; true once any
     * sequence takes the target.
     */
    public final boolean canReach(Side side, int tx, int ty) {
        for (int dir = 0; dir < JumpFinder.directionCount(); dir++) {
            int[] end = slideEnd(tx, ty, dir);
            int dx = JumpFinder.directionDx(dir);
            int dy = JumpFinder.directionDy(dir);
            
            int cx = tx + dx;
            int cy = ty + dy;

            while (cx != end[0] + dx) {
                if (board.isAllowed(side, cx, cy)) {
                    Side opponent = board.getState().playerAfter(side);
                    int invDir = JumpFinder.oppositeDirection(dir);
                    Vector res = new Vector();
                    searchDirs(opponent, cx, cy, board.cellAt(cx, cy), res, new int[]{invDir});
                    if (containsPoint(res, tx, ty)) {
                        return true;
                    }
                    // Only the nearest such cell per ray is tested; cells isAllowed rejects are
                    // stepped over.
                    break;
                } else {
                    cx += dx;
                    cy += dy;
                }
            }
        }

        return false;
    }

    private static boolean containsPoint(Vector res, int x, int y) {
        for (int index = 0; index < res.size(); index++) {
            int[] move = (int[]) res.elementAt(index);
            // Index 6 and every fourth index after it read the taken cell of each group past the
            // first; in [2,2,-1,-1,4,4,3,3] only (3,3) is checked.
            for (int p = 6; p < move.length; p += 4) {
                if (move[p] == x && move[p + 1] == y) {
                    return true;
                }
            }
        }
        return false;
    }
}
