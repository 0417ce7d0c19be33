/*
 * Finds the jump sequences, called beats, on the board and keeps two sets: all of them, and the
 * longest ones, stored as the necessary set. Each beat is an int array in groups of four: beat[0]
 * and beat[1] give the start, and the first two ints of each later group give a landing point.
 * computeBeats must run before the lookups, which match on those pairs, and setBeat narrows the
 * necessary set to one beat.
 */
package unnamed;

import java.util.Vector;

public final class Player {
	private Vector allBeats;
	private Vector necessaryBeats;
	private ArrayUtil finder;
	private Board game;
	
	public Player(Board game) {
		this.game= game;
		this.finder= new ArrayUtil(game);
		allBeats= new Vector();
		necessaryBeats= new Vector();
	}
	
	public final void computeBeats() {
		// Both vectors are rebuilt from the current board state on each call.
		this.allBeats= findBeats(game.getState().tick());
		this.necessaryBeats= longestBeats(allBeats);
	}
	
	public final Vector findBeats(Countdown state) {
		Vector vector= new Vector();
		for (int x= 0; x < 8; x++) {
			// Only four y values are scanned for each x, and each cell is encoded into one number
			// for the search.
			for (int y= 0; y < 4; y++) {
				if (game.canReach(state, x, y)) {
					finder.collectBeats(state, x, TextRenderer2.encodeCell(x, y), game.getCell(x, y), vector);
				}
			}
		}
		return vector;
	}
	
	public static Vector longestBeats(Vector vector) {
		Vector newVect= new Vector();
		// Example: lengths 8, 12 and 12 keep both 12-long beats; an empty input gives an empty
		// vector.
		if (isNotEmpty(vector)) {
			int maxLen= maxBeatLength(vector);
			for (int e= 0; e < vector.size(); e++) {
				int[] arr= (int[]) vector.elementAt(e);
				if (arr.length == maxLen) {
					newVect.addElement(arr);
				}
			}
		}
		return newVect;
	}
	
	private static int maxBeatLength(Vector vector) {
		// The result stays -1 for an empty vector.
		int maxLen= -1;
		for (int f= 0; f < vector.size(); f++) {
			int[] arr= (int[]) vector.elementAt(f);
			if (arr.length > maxLen) {
				maxLen= arr.length;
			}
		}
		return maxLen;
	}
	
	public static boolean isNotEmpty(Vector vector) {
		return !vector.isEmpty();
	}
	
	public final boolean hasNecessaryBeats() {
		return !necessaryBeats.isEmpty();
	}
	
	public final void setBeat(int[] selectedBeat) {
		// A beat of more than two groups drops its first group, so length 12 becomes the 8 ints
		// from index 4. Either way it becomes the only necessary beat.
		if (selectedBeat.length > 8) {
			int[] tail= new int[selectedBeat.length - 4];
			System.arraycopy(selectedBeat, 4, tail, 0, tail.length);
			necessaryBeats.removeAllElements();
			necessaryBeats.addElement(tail);
		} else {
			necessaryBeats.removeAllElements();
			necessaryBeats.addElement(selectedBeat);
		}
	}
	
	public final int[] getBeat(int index) {
		return (int[]) necessaryBeats.elementAt(index);
	}
	
	public final int[] getFirstBeat() {
		return getBeat(0);
	}
	
	public final boolean hasPendingBeat(int ctx, int sx, int cur, int repeat) {
		for (int i= 0; i < allBeats.size(); i++) {
			int[] beat= (int[]) allBeats.elementAt(i);
			boolean exists= false;
			for (int e= 0; e < necessaryBeats.size(); e++) {
				// This compares identity: only the exact array objects also held as necessary
				// beats are skipped.
				if ((int[]) necessaryBeats.elementAt(e) == beat) {
					exists= true;
					break;
				}
			}
			if (!exists) {
				if (beat[0] == ctx && beat[1] == sx) {
					// Landing pairs are checked in every later group, not only the last.
					for (int newX= 4; newX < beat.length; newX+= 4) {
						if (beat[newX] == cur && beat[newX + 1] == repeat) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	public final boolean hasBeatAt(int ctx, int sx) {
		for (int i= 0; i < necessaryBeats.size(); i++) {
			int[] beat= (int[]) necessaryBeats.elementAt(i);
			if (beat[0] == ctx && beat[1] == sx) {
				return true;
			}
		}
		return false;
	}
	
	public final int[] getBeatAt(int ctx, int sx) {
		for (int i= 0; i < necessaryBeats.size(); i++) {
			int[] beat= (int[]) necessaryBeats.elementAt(i);
			if (beat[0] == ctx && beat[1] == sx) {
				return beat;
			}
		}
		return null;
	}
	
	public final int[] copyBeatUpTo(int ctx, int sx, int szx, int at) {
		for (int i= 0; i < allBeats.size(); i++) {
			int[] beat= (int[]) allBeats.elementAt(i);
			if (beat[0] == ctx && beat[1] == sx) {
				for (int newX= 4; newX < beat.length; newX+= 4) {
					if (beat[newX] == szx && beat[newX + 1] == at) {
						// A match in the group at index 8 returns the first 12 ints, ending with
						// that group.
						int[] nmove= new int[newX + 4];
						System.arraycopy(beat, 0, nmove, 0, nmove.length);
						return nmove;
					}
				}
			}
		}
		// No match yields an empty array, not null.
		return new int[0];
	}
	
	public final int[] findNecessaryBeat(int ctx, int sx, int cur, int repeat) {
		for (int i= 0; i < necessaryBeats.size(); i++) {
			int[] beat= (int[]) necessaryBeats.elementAt(i);
			boolean bingo= false;
			// Matches the start pair and the landing pair of the final group only.
			if (beat[0] == ctx && beat[1] == sx && beat[beat.length - 4] == cur && beat[beat.length - 3] == repeat) {
				bingo= true;
			}
			if (bingo) {
				return beat;
			}
		}
		return new int[0];
	}
	
	/**
	 * Same search and result as copyBeatUpTo.
	 */
	public final int[] copyBeatPrefix(int ctx, int sx, int szx, int at) {
		for (int i= 0; i < allBeats.size(); i++) {
			int[] beat= (int[]) allBeats.elementAt(i);
			if (beat[0] == ctx && beat[1] == sx) {
				for (int newX= 4; newX < beat.length; newX+= 4) {
					if (beat[newX] == szx && beat[newX + 1] == at) {
						int[] nmove= new int[newX + 4];
						System.arraycopy(beat, 0, nmove, 0, nmove.length);
						return nmove;
					}
				}
			}
		}
		return new int[0];
	}
	
	public final Vector getNecessaryBeats() {
		// The live vector is returned, so changes by a caller alter this player's set.
		return necessaryBeats;
	}
	
	public final ArrayUtil getFinder() {
		return finder;
	}
	
	private static String describeBeats(Vector vector) {
		StringBuffer info= new StringBuffer("");
		for (int i= 0; i < vector.size(); i++) {
			info.append("beats[");
			info.append(i);
			info.append("]={");
			int[] beat= (int[]) vector.elementAt(i);
			// s counts 0 to 3 within each group: a brace opens at 0 and closes at 3, with commas
			// in between, giving {a,b,c,d}.
			for (int j= 0, s= 0; j < beat.length; j++, s= (s + 1) % 4) {
				if (s % 4 == 0) {
					info.append("{");
				}
				info.append(beat[j]);
				if (s != 3) {
					info.append(",");
				} else {
					info.append("}");
				}
			}
			info.append("}");
			if (i != vector.size() - 1) {
				info.append("\n");
			}
		}
		// An empty vector produces no text and is reported as no beats.
		if (info.toString().equals("")) {
			return "no beats";
		}
		return info.toString();
	}
	
	public final String toString() {
		StringBuffer infobuf= new StringBuffer("");
		infobuf.append("--->player ");
		infobuf.append(game.getState().getLabel());
		infobuf.append("\n");
		infobuf.append("-->all beats\n");
		infobuf.append(describeBeats(allBeats));
		infobuf.append("\n");
		infobuf.append("-->necessary beats\n");
		infobuf.append(describeBeats(necessaryBeats));
		return infobuf.toString();
	}
}
