/*
 * Keeps two small scored pools and picks one entry to play according to a difficulty stage: beats
 * (an eval and a BeatTracker index) and moves (an eval, a can value and from/to cells). The level
 * lives in slot 8 of the resource source, and stageForLevel turns it into the stage, which sets
 * the shared pool capacity and how selectMove chooses. Calls go initBeats, addBeat, initMoves,
 * addMove, then selectMove; each pool fills front to back and tracks its lowest entry, so a full
 * pool replaces that entry. evaluate separately scores the game from the level, elapsed time and
 * board cells.
 */
package unnamed;

import com.lannolor.agave.ResourceSource;
import java.util.Hashtable;
import java.util.Random;

public final class MovePool {
	// (eval, index) pairs
	private int[] beatsPool;
	/**
	 * Counts free beat slots, not stored beats; beatsUsed gets the stored count as total slots
	 * minus this.
	 */
	private int beatsCount;
	/**
	 * Offset of the lowest-ranked beat, which a full pool overwrites; it is -1 until the first
	 * add.
	 */
	private int beatsTop;
	// (eval, can, fromRow, fromCol, toRow, toCol) entries
	private int[] movesPool;
	private int movesCount;
	private int movesTop;

	private ResourceSource store;
	private int stage;
	private int level;
	/**
	 * Set by increaseLevel and cleared by decreaseLevel; when set, evaluate doubles its result
	 * instead of halving it.
	 */
	private boolean reversed;
	private Stopwatch stopwatch;
	private Board board;
	private boolean active;

	public MovePool(ResourceSource store) {
		this.store = store;

		try {
			// A stored -1 means no level yet, and a missing slot is created holding 1; either way
			// play starts at level 1.
			int i = store.getValue(8);
			level = i == -1 ? 1 : i;
		} catch (IndexOutOfBoundsException ex) {
			store.setValue(1, 8);
			level = 1;
		}

		stage = stageForLevel(level);
	}

	public void deactivate() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	public void activate() {
		active = true;
	}

	public void updateStage() {
		stage = stageForLevel(level);
	}

	/**
	 * Levels 3 to 10 map two per stage, and 12 and above, like any value not listed, give stage 7.
	 */
	public static int stageForLevel(int level) {
		switch (level) {
		case 0:
		case 1:
		case 2:
			return 1;
		case 3:
		case 4:
			return 2;
		case 5:
		case 6:
			return 3;
		case 7:
		case 8:
			return 4;
		case 9:
		case 10:
			return 5;
		case 11:
			return 6;
		default:
			return 7;
		}
	}

	public int getSpan() {
		switch (stage) {
		case 1:
			return 2;
		case 2:
		case 3:
		case 4:
			return 3;
		default:
			return 4;
		}
	}

	public int getShift() {
		switch (stage) {
		case 1:
		case 2:
			return 0;
		case 3:
			return 1;
		case 4:
			return 2;
		case 5:
			return 3;
		default:
			return 4;
		}
	}

	private int stageFactor() {
		switch (stage) {
		case 1:
			return 1;
		case 2:
			return 1;
		case 3:
			return 2;
		case 4:
			return 3;
		case 5:
			return 1;
		case 6:
			return 2;
		default:
			return 3;
		}
	}

	private int computeCapacity() {
		// Stages 1, 2 and 5 hold three entries in total, stages 3 and 6 hold two, and stage 4 and
		// 7 upward hold one.
		return 3 - stageFactor() + 1;
	}

	/**
	 * Call this before initMoves, which sizes the move pool from the slots the beats leave; it
	 * also empties the move pool.
	 */
	public void initBeats() {
		int capacity = computeCapacity();
		beatsPool = new int[capacity << 1];
		beatsCount = capacity;
		beatsTop = -1;

		movesPool = new int[0];
		movesCount = 0;
		movesTop = -1;
	}

	private int beatsUsed() {
		return beatsPool.length / 2 - beatsCount;
	}

	private int movesUsed() {
		return movesPool.length / 6 - movesCount;
	}

	public void initMoves() {
		// At stage 3 (capacity 2) with one beat stored, the move pool gets one slot; if beats used
		// every slot, it gets none.
		int capacity = computeCapacity() - beatsUsed();
		movesPool = new int[capacity * 6];
		movesCount = capacity;
		movesTop = -1;
	}

	private int freeBeatOffset() {
		return freeOffset(beatsPool, 2, beatsCount);
	}

	private int freeMoveOffset() {
		return freeOffset(movesPool, 6, movesCount);
	}

	private static int freeOffset(int[] pool, int stride, int count) {
		// Slots fill front to back, so 3 slots with 1 free gives offset 2 * stride.
		int size = pool.length / stride;
		return (size - count) * stride;
	}

	public void addBeat(int eval, int index) {
		if (beatsCount > 0) {
			setBeat(freeBeatOffset(), eval, index);
			// freeBeatOffset is read before beatsCount drops, so it names the slot just written;
			// beatsTop moves only on a strictly lower eval, so on ties the earlier entry stays.
			if (beatsCount == beatsPool.length / 2) {
				beatsTop = 0;
			} else if (bestBeatEval() > eval) {
				beatsTop = freeBeatOffset();
			}
			beatsCount--;
		} else {
			// pool full: replace the lowest entry, then find the new lowest
			setBeat(beatsTop, eval, index);
			int best = 0;
			for (int i = 2; i < beatsPool.length; i += 2) {
				if (beatsPool[best] > beatsPool[i]) {
					best = i;
				}
			}
			beatsTop = best;
		}
	}

	private int bestBeatEval() {
		return beatsPool[beatsTop];
	}

	private int bestMoveEval() {
		return movesPool[movesTop];
	}

	public void addMove(int eval, int can, int fromRow, int fromCol, int toRow, int toCol) {
		if (movesCount > 0) {
			setMove(freeMoveOffset(), eval, can, fromRow, fromCol, toRow, toCol);
			// Ranking is by eval, and between two entries of eval 20 the lower can ranks lower;
			// movesTop follows the lowest entry by that rule.
			if (movesCount == movesPool.length / 6) {
				movesTop = 0;
			} else if (bestMoveEval() > eval
					|| (bestMoveEval() == 20 && eval == 20 && movesPool[movesTop + 1] > can)) {
				movesTop = freeMoveOffset();
			}
			movesCount--;
		} else {
			// pool full: replace the lowest entry, then find the new lowest
			setMove(movesTop, eval, can, fromRow, fromCol, toRow, toCol);
			int best = 0;
			for (int i = 6; i < movesPool.length; i += 6) {
				// i becomes the lowest if its eval is smaller, or if both evals are 20 and its can
				// is smaller.
				if (movesPool[best] <= movesPool[i]) {
					if (movesPool[best] != 20) {
						continue;
					}
					if (movesPool[i] != 20 || movesPool[best + 1] <= movesPool[i + 1]) {
						continue;
					}
				}
				best = i;
			}
			movesTop = best;
		}
	}

	private void setBeat(int offset, int eval, int index) {
		beatsPool[offset] = eval;
		beatsPool[offset + 1] = index;
	}

	private void setMove(int offset, int eval, int can, int fromRow, int fromCol, int toRow,
			int toCol) {
		movesPool[offset] = eval;
		movesPool[offset + 1] = can;
		movesPool[offset + 2] = fromRow;
		movesPool[offset + 3] = fromCol;
		movesPool[offset + 4] = toRow;
		movesPool[offset + 5] = toCol;
	}

	/**
	 * Check this before addBeat, which on a full pool overwrites the lowest entry whatever the new
	 * eval; a full pool refuses any eval not above that entry.
	 */
	public boolean canAddBeat(int eval) {
		if (beatsCount <= 0 && eval <= bestBeatEval()) {
			return false;
		}
		return true;
	}

	public boolean canAddMove(int eval, int can) {
		// A full pool refuses the move unless its eval beats the lowest, or both evals are 20 and
		// its can is higher.
		if (movesCount <= 0 && (eval <= bestMoveEval()
				&& (bestMoveEval() != 20 || eval != 20 || movesPool[movesTop + 1] >= can))) {
			return false;
		}
		return true;
	}

	public boolean isFinalStage() {
		if (stageFactor() == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Stage 1 ranks entries and picks by randomSampleSize, ranking beats only when no move is
	 * stored; other stages pick uniformly from all stored beats and moves. A beat comes back
	 * through the tracker, a move as {fromRow, fromCol, toRow, toCol}.
	 */
	public int[] selectMove(BeatTracker tracker) {
		if (stage == 1 && beatsUsed() + movesUsed() == beatsUsed()) {
			int[] selection = selectTopEntries(beatsPool, beatsUsed(), 2);
			int sampleSize = randomSampleSize(selection, 1 + 2);
			if (sampleSize < selection.length / 2) {
				// selection[2s - 1] holds the pool offset of the s-th highest pair, so s = 2 takes
				// the second highest; +1 then reads that pair's index.
				return tracker.getNecessaryBeatAt(
						beatsPool[selection[(sampleSize << 1) - 1] + 1]);
			}
			return tracker.getNecessaryBeatAt(beatsPool[selection[selection.length - 1] + 1]);
		} else {
			int[] selection;
			int sampleSize;
			if (stage == 1) {
				selection = selectTopEntries(movesPool, movesUsed(), 6);
				sampleSize = randomSampleSize(selection, 1 + 2);
				if (sampleSize <= selection.length / 2) {
					return moveAt(selection[(sampleSize << 1) - 1] / 6);
				}
				return moveAt(selection[selection.length - 1] / 6);
			} else {
				// Beats take the first beatsUsed values of the range and moves the rest: with one
				// beat and two moves, chosen 2 is move 1.
				int chosen = Math.abs(new Random().nextInt()) % (beatsUsed() + movesUsed());
				if (chosen < beatsUsed()) {
					return tracker.getNecessaryBeatAt(beatsPool[(chosen << 1) + 1]);
				}
				return moveAt(chosen - beatsUsed());
			}
		}

	}

	// Collects (value, offset) pairs of the entries, ordered by descending value.
	private static int[] selectTopEntries(int[] source, int entryCount, int stride) {
		int[] top = new int[entryCount << 1];
		int[] temp = new int[entryCount << 1];

		int size = 0;
		for (int i = 0; i < entryCount * stride; i += stride) {
			if (size > 0) {
				// Insertion sort: a value below the current last is appended; otherwise it goes
				// before the first value it equals or exceeds. Reading 5, 9, 5 gives 9, then the
				// second 5, then the first.
				if (top[(size << 1) - 2] <= source[i]) {
					for (int pos = 0; pos < size << 1; pos += 2) {
						if (source[i] >= top[pos]) {
							for (int j = 0; j < pos; j += 2) {
								temp[j] = top[j];
								temp[j + 1] = top[j + 1];
							}
							temp[pos] = source[i];
							temp[pos + 1] = i;
							for (int j = pos; j < size << 1; j += 2) {
								temp[j + 2] = top[j];
								temp[j + 3] = top[j + 1];
							}
							size++;
							System.arraycopy(temp, 0, top, 0, size << 1);
							break;
						}
					}
				} else {
					top[size << 1] = source[i];
					top[(size << 1) + 1] = i;
					size++;
				}
			} else {
				top[0] = source[i];
				top[1] = i;
				size++;
			}
		}
		return top;
	}

	/**
	 * Chooses how far down the sorted list to go. If all n entries are positive and n is at least
	 * 3, the result is random in 3..n (n=5 gives 3-5). Otherwise 3 positives give 3, 1-2 positives
	 * give that count, and with none the result is random in 1..entries (zero or negative).
	 */
	private static int randomSampleSize(int[] top, int defaultSize) {
		int positive = 0;
		for (int i = 0; i < top.length; i += 2) {
			if (top[i] > 0) {
				positive++;
			}
		}

		int negative = 0;
		for (int i = 0; i < top.length; i += 2) {
			if (top[i] <= 0) {
				negative++;
			}
		}

		Random random = new Random();
		if (positive == top.length / 2 && positive >= 3) {
			return Math.abs(random.nextInt()) % (positive - 2) + 3;
		} else if (positive == 3) {
			return 3;
		} else if (positive > 0 && positive < 3) {
			return positive;
		} else {
			return Math.abs(random.nextInt()) % negative + 1;
		}
	}

	public int getTopMoveEval() {
		return movesPool[0];
	}

	public int getTopBeatEval() {
		return beatsPool[0];
	}

	private int[] moveAt(int index) {
		int offset = index * 6;
		return new int[] {
			movesPool[offset + 2], movesPool[offset + 3], movesPool[offset + 4], movesPool[offset + 5]
		};
	}

	public int getLevel() {
		return level;
	}

	public void resetLevel(int i) {
		// The argument is unused, and stage and the stored level stay as they were until
		// updateStage or setLevel runs.
		level = 1;
	}

	public int getDisplayedStage() {
		if (level < 13) {
			return stage;
		}
		return stage - 1;
	}

	public void setLevel(int i) {
		level = i;
		updateStage();
		store.setValue(level, 8);
	}

	public void increaseLevel() {
		// Level is capped at 13, yet reversed is still set when the level is already at the cap.
		if (level < 13) {
			level++;
			stage = stageForLevel(level);
			store.setValue(level, 8);
		}
		reversed = true;
	}

	public void decreaseLevel() {
		if (level > 1) {
			level--;
			stage = stageForLevel(level);
			store.setValue(level, 8);
		}
		reversed = false;
	}

	/**
	 * Needs setBoard and setStopwatch first. Over the 8 by 4 cells, each 2 or 4 lowers score from
	 * 12, each 3 adds 500 and each 5 adds 1000.
	 */
	public int evaluate() {
		int l = level;
		int t = stopwatch.getElapsedSeconds();
		int score = 12;
		int kings = 0;
		int knights = 0;

		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 4; y++) {
				if (board.getCell(x, y) == 2 || board.getCell(x, y) == 4) {
					score--;
				} else if (board.getCell(x, y) == 3) {
					kings++;
				} else if (board.getCell(x, y) == 5) {
					knights++;
				}
			}
		}

		// A game won inside its first second counts as one second.
		int result = (1 + l / 4) * (1500 + 200000 / Math.max(t, 1)) + score * 500 + kings * 500 + knights * 1000;
		// For level 5, 100 seconds and nothing counted: 2 * (1500 + 2000) + 12 * 500 = 13000,
		// which gives 26000 when reversed and 6500 otherwise.
		if (reversed) {
			return result << 1;
		}
		return result / 2;
	}

	public void setBoard(Board board) {
		this.board = board;
	}

	public void setStopwatch(Stopwatch stopwatch) {
		this.stopwatch = stopwatch;
	}

	public Stopwatch getStopwatch() {
		return stopwatch;
	}

	public Hashtable getStats() {
		Hashtable hashtable = new Hashtable();
		String eval = String.valueOf(evaluate());
		String data = String.valueOf(level);
		hashtable.put("HS", eval);
		hashtable.put("RK", data);
		return hashtable;
	}

	public String toString() {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append("movesPool:\n");

		for (int i = 0; i < movesPool.length; i += 6) {
			buffer.append(new StringBuffer().append("[eval=").append(movesPool[i]).append(", undef=")
					.append(movesPool[i + 1]).append(", fromRowG=").append(movesPool[i + 2])
					.append(", fromColG=").append(movesPool[i + 3]).append(", toRowG=")
					.append(movesPool[i + 4]).append(", toColG=").append(movesPool[i + 5])
					.append("]\n").toString());
		}

		buffer.append("beatsPool:\n");

		for (int i = 0; i < beatsPool.length; i += 2) {
			buffer.append(new StringBuffer().append("[eval=").append(beatsPool[i]).append(", index=")
					.append(beatsPool[i + 1]).append("]\n").toString());
		}

		return buffer.toString();
	}
}
