/*
 * Chooses and plays the move for the current side on a board of 8 rows with 4 playable cells each.
 * When captures exist, each chain is played out by applyJumpChain and evaluateMoves, which recurse
 * through the longest reply captures. Otherwise every simple move is tried and scored by the
 * minimax searchBest, then adjusted by evaluateEdge. Each trial changes the shared Board in place
 * and is undone before the next one. Candidates go to the MovePool, which picks the move that is
 * finally played.
 */
package unnamed;

import com.lannolor.mof.GameLogic;

import java.util.Vector;

public final class MoveSearch {
   private GameController gameState;
   private BeatTracker moveGen;
   private Board board;
   private JumpFinder jumpFinder;
   private MovePool moveBuffer;
   private int evalCount;
   private int scoreCount;
   private int quietCount;
   private int terminalCount;

   public MoveSearch(Board board, GameController gameState, Stopwatch timer) {
      this.board = board;
      this.gameState = gameState;
      this.moveGen = gameState.getBeats();
      this.moveBuffer = StandingsBuilder.getRoster();
      this.moveBuffer.setBoard(board);
      this.moveBuffer.setStopwatch(timer);
   }

   public final void search() {
      Stock side = this.gameState.getCurrentPlayer();
      this.evalCount = this.scoreCount = this.quietCount = 0;
      this.jumpFinder = this.board.getMoves();
      this.moveBuffer.initBeats();
      this.moveGen.updateBeats();
      int[] best;
      if(this.moveGen.hasNecessaryBeats()) {
         Vector beats = this.moveGen.getNecessaryBeats();

         for(int i = 0; i < beats.size(); ++i) {
            // Chains start at depth 1, where positive scores favour the side to move; the loop
            // ends early once the pool is in its final stage and the top score equals 500.
            int score = this.applyJumpChain(side, (int[])beats.elementAt(i), 1, 0, 0);
            if(this.moveBuffer.canAddBeat(score)) {
               this.moveBuffer.addBeat(score, i);
            }

            if(this.moveBuffer.isFinalStage() && this.reachedBound(1, this.moveBuffer.getTopBeatEval())) {
               break;
            }
         }

         best = this.moveBuffer.selectMove(this.moveGen);
      } else {
         this.moveBuffer.initMoves();

         for(int row = 0; row < 8; ++row) {
            for(int column = 0; column < 4; ++column) {
               int cell = Layout.rowParityOffset(row, column);
               if(this.board.matchesPieceAt(side, row, column)) {
                  int piece = this.board.getCell(row, column);
                  Vector targets = this.jumpFinder.findMoves(side, row, cell, piece);
                  if(JumpFinder.hasEntries(targets)) {
                     targets.size();
                     // The piece is lifted before its targets are tried and put back after the
                     // loop, so it sits only on the target square during each trial.
                     this.board.clearSlot(row, column);

                     for(int i = 0; i < targets.size(); ++i) {
                        this.terminalCount = 0;
                        int[] target = (int[])targets.elementAt(i);
                        this.board.setCellFor(side, target[0], target[1], piece);
                        // The reply search starts at depth 2; terminalCount then counts the
                        // depth-limit leaves under this move and goes to MovePool with the score.
                        int score = flipSign(this.searchBest(this.gameState.getOpponentOf(side), 2));
                        int edgeScore = this.evaluateEdge(side, piece, target[0], target[1], score);
                        this.board.clearCell(target[0], target[1]);
                        if(this.moveBuffer.canAddMove(edgeScore, this.terminalCount)) {
                           this.moveBuffer.addMove(edgeScore, this.terminalCount, row, cell, target[0], target[1]);
                        }

                        if(this.moveBuffer.isFinalStage() && this.isAtLimit(side, this.moveBuffer.getTopMoveEval())) {
                           break;
                        }
                     }

                     this.board.setCellFor(side, row, cell, piece);
                  }
               }
            }
         }

         best = this.moveBuffer.selectMove(this.moveGen);
      }

      this.board.getMoves().getCursor().clearSelection();
      // A result of 8 or more ints goes to onPlace, a shorter one to onSelect.
      if(best.length >= 8) {
         this.board.getMoves().onPlace(best);
      } else {
         this.board.getMoves().onSelect(best);
      }

   }

   /**
    * Only magnitudes 8 to 20 change sign; 500 wins and evaluateEdge scores of 24 to 28 keep it.
    * Example: 12 becomes -12, while -500 stays -500.
    */
   private static int flipSign(int score) {
      if(isMidRange(score)) {
         score = -score;
      }

      return score;
   }

   private static boolean isMidRange(int score) {
      return Math.abs(score) <= 20 && Math.abs(score) >= 8;
   }

   private int evaluateEdge(Stock side, int piece, int row, int cell, int score) {
      if(GameLogic.isMan(piece)) {
         // Applies only to a man that ended within getShift rows of its far row (0 for a mode-one
         // side, 7 otherwise) and whose score has magnitude 8 to 20 or 24 to 28.
         if((side.isModeOne()?row <= this.moveBuffer.getShift():row >= 7 - this.moveBuffer.getShift())
               && (isMidRange(score) || Math.abs(score) <= 28 && Math.abs(score) >= 24)) {
            if((side.isModeOne()?row == 0:row == 7) && 28 >= Math.abs(score)) {
               score = 28 * sideSign(side);
            } else {
               Vector chains = side.isModeOne()?this.findCaptureChains(side, row, cell, 0, 1):this.findCaptureChains(side, row, cell, 7, -1);
               if(!chains.isEmpty()) {
                  ++this.quietCount;
                  // The first chain found sets 27 minus its path's square count (two ints per
                  // square), and it is kept only if at least as large as the current score.
                  // Example: a 4-int path gives 25, which replaces 12 but not 28.
                  int chainScore = (27 - ((int[])((Vector)chains.elementAt(0)).elementAt(1)).length / 2) * sideSign(side);
                  if(Math.abs(chainScore) >= Math.abs(score)) {
                     score = chainScore;
                  }
               }
            }
         }
      }

      return score;
   }

   /**
    * Scores the position for the given side. Captures are forced, a side with no move
    * loses 500, and reaching the depth limit counts a leaf worth 20.
    */
   private int searchBest(Stock side, int depth) {
      ++this.evalCount;
      Vector beats;
      // Captures are compulsory; the line is scored from depth 1, where positive favours this
      // side, then multiplied by sideSign into the type-2-positive convention.
      if(BeatTracker.isNotEmpty(beats = this.moveGen.computeBeats(side))) {
         return this.evaluateMoves(side, beats, 1, 0, 0) * sideSign(side);
      } else if(!this.board.hasAnyMove(side)) {
         return -this.winningScore(side);
      } else if(depth == this.moveBuffer.getSpan()) {
         ++this.terminalCount;
         return 20 * sideSign(side);
      } else {
         // Starts at 1000 toward the opponent, beyond the ±500 outcomes, so real scores replace
         // it.
         int best = 1000 * -sideSign(side);

         for(int row = 0; row < 8; ++row) {
            for(int column = 0; column < 4; ++column) {
               int cell = Layout.rowParityOffset(row, column);
               if(this.board.matchesPieceAt(side, row, column)) {
                  int piece = this.board.getCell(row, column);
                  Vector targets = this.jumpFinder.findMoves(side, row, cell, piece);
                  if(JumpFinder.hasEntries(targets)) {
                     this.board.clearSlot(row, column);

                     for(int i = 0; i < targets.size(); ++i) {
                        int[] target = (int[])targets.elementAt(i);
                        this.board.setCellFor(side, target[0], target[1], piece);
                        int score = flipSign(this.searchBest(this.gameState.getOpponentOf(side), depth + 1));
                        // Only the first reply below a root move gets the evaluateEdge adjustment.
                        if(depth == 2) {
                           score = this.evaluateEdge(side, piece, target[0], target[1], score);
                        }

                        this.board.clearCell(target[0], target[1]);
                        if(sideSign(side) * score > sideSign(side) * best) {
                           best = score;
                        }

                        // Once the side reaches its own winning score, its remaining targets for
                        // this piece are skipped.
                        if(this.isAtLimit(side, best)) {
                           break;
                        }
                     }

                     this.board.setCellFor(side, row, cell, piece);
                  }
               }
            }
         }

         return best;
      }
   }

   private int applyJumpChain(Stock side, int[] chain, int depth, int firstCaptures, int secondCaptures) {
      // pieces[0] is the moving piece, the rest are the captured ones
      int[] pieces = new int[chain.length / 4];
      // A chain is stored in groups of 4 ints: the start square at 0 and 1, captured squares at 6
      // and 7 and then every 4, and the landing square at length-4 and length-3. Example: 8 ints
      // hold one capture, so pieces has 2 slots.
      int index = 6;

      for(int slot = 1; index < chain.length; ++slot) {
         pieces[slot] = this.board.getSquare(chain[index], chain[index + 1]);
         this.board.clearCell(chain[index], chain[index + 1]);
         index += 4;
      }

      // The opponent's count drops by the captures during the recursion, and next.add restores it
      // after the undo.
      this.gameState.getOpponentOf(side).subtract(pieces.length - 1);
      pieces[0] = this.board.getSquare(chain[0], chain[1]);
      this.board.clearCell(chain[0], chain[1]);
      this.board.setCellFor(side, chain[chain.length - 4], chain[chain.length - 3], pieces[0]);
      Stock next = this.gameState.getOpponentOf(side);
      // Captures are tallied by parity: at odd depths into secondCaptures, at even depths into
      // firstCaptures. Example: capturing 2 at depth 1 adds 2 to secondCaptures.
      int result = this.evaluateMoves(next, this.moveGen.computeBeats(next), depth + 1, selectByParity(firstCaptures, depth, 0, chain.length / 4 - 1), selectByParity(secondCaptures, depth, chain.length / 4 - 1, 0));

      // undo the chain
      this.board.clearCell(chain[chain.length - 4], chain[chain.length - 3]);
      this.board.setCellFor(side, chain[0], chain[1], pieces[0]);
      index = 6;

      for(int slot = 1; index < chain.length; ++slot) {
         this.board.setCellFor(next, chain[index], chain[index + 1], pieces[slot]);
         index += 4;
      }

      next.add(pieces.length - 1);
      return result;
   }

   private static int selectByParity(int base, int depth, int oddValue, int evenValue) {
      return base + (depth % 2 == 1?oddValue:evenValue);
   }

   private int evaluateMoves(Stock side, Vector beats, int depth, int firstCaptures, int secondCaptures) {
      ++this.scoreCount;
      Vector longest;
      if((longest = BeatTracker.filterByMaxLength(beats)).isEmpty()) {
         if(!side.isEmpty() && this.board.hasAnyMove(side)) {
            // With no capture left but play still possible, the tallies decide. Example: first 1,
            // second 2 gives 40-20+(20-1) = 39, and first 2, second 1 gives -39.
            return secondCaptures * 20 - firstCaptures * 20 + (secondCaptures >= firstCaptures?20 - firstCaptures:-(20 - secondCaptures));
         }

         // A side with no pieces or moves loses, which gives -500 at odd depths and +500 at even
         // ones.
         return -sideValue(depth);
      } else {
         int best = 1000 * -paritySign(depth);

         for(int i = 0; i < longest.size(); ++i) {
            int score = this.applyJumpChain(side, (int[])longest.elementAt(i), depth, firstCaptures, secondCaptures);
            if(paritySign(depth) * score > paritySign(depth) * best) {
               best = score;
            }

            // Odd depths maximise and even depths minimise; the loop stops once best equals
            // sideValue, a win for the side choosing at that depth.
            if(this.reachedBound(depth, best)) {
               break;
            }
         }

         return best;
      }
   }

   private boolean reachedBound(int depth, int score) {
      return score == sideValue(depth);
   }

   private boolean isAtLimit(Stock side, int score) {
      return score == this.winningScore(side);
   }

   private int winningScore(Stock side) {
      return sideSign(side) * 500;
   }

   private static int sideValue(int depth) {
      return (depth % 2 == 1?1:-1) * 500;
   }

   /**
    * For each empty far-row cell within the man's diagonal reach, this lifts the man and walks
    * back toward it along both diagonals. Each kept Vector holds the {row, cell, targetRow,
    * targetCell} header and then at least one path.
    */
   private Vector findCaptureChains(Stock side, int row, int cell, int targetRow, int step) {
      Vector chains = new Vector();

      for(int column = 0; column < 4; ++column) {
         if(GameLogic.isEmpty(this.board.getCell(targetRow, column))) {
            int targetCell = Layout.rowParityOffset(targetRow, column);
            if(isInBand(targetRow, targetCell, row, cell)) {
               Vector chain;
               (chain = new Vector()).addElement(new int[]{row, cell, targetRow, targetCell});
               int piece = this.board.getSquare(row, cell);
               this.board.clearCell(row, cell);
               this.collectChains(side, piece, targetRow + step, targetCell - 1, row, cell, new int[0], chain, step);
               this.collectChains(side, piece, targetRow + step, targetCell + 1, row, cell, new int[0], chain, step);
               this.board.setCellFor(side, row, cell, piece);
               if(chain.size() > 1) {
                  chains.addElement(chain);
               }
            }
         }
      }

      return chains;
   }

   private void collectChains(Stock side, int piece, int row, int cell, int originRow, int originCell, int[] path, Vector chain, int step) {
      int previous = this.board.getSquare(row, cell);
      // Off-board squares are never written; an on-board square holds the piece during the
      // canReachCell test and gets its previous content back at the end.
      if(!GameLogic.isOffBoard(previous)) {
         this.board.setCellFor(side, row, cell, piece);
      }

      // Reaching the origin completes a path only where canReachCell is false; otherwise the walk
      // continues through empty in-band squares that also fail canReachCell, carrying the path
      // extended by this square.
      if(row == originRow && cell == originCell) {
         if(!this.moveGen.getGenerator().canReachCell(side, row, cell)) {
            chain.addElement(path);
         }
      } else if(GameLogic.isEmpty(previous) && isInBand(originRow, originCell, row, cell) && !this.moveGen.getGenerator().canReachCell(side, row, cell)) {
         this.board.clearCell(row, cell);
         this.collectChains(side, piece, row + step, cell - 1, originRow, originCell, MoveFinder.concatArrays(path, new int[]{row, cell}), chain, step);
         this.collectChains(side, piece, row + step, cell + 1, originRow, originCell, MoveFinder.concatArrays(path, new int[]{row, cell}), chain, step);
      }

      if(!GameLogic.isOffBoard(previous)) {
         this.board.setCellFor(side, row, cell, previous);
      }

   }

   private static boolean isInBand(int rowA, int cellA, int rowB, int cellB) {
      // True when cellB is within the row distance of cellA. Example: rows 0 and 2 with cellA 3
      // accept cellB 1 to 5.
      return cellB <= cellA + Math.abs(rowA - rowB) && cellB >= cellA - Math.abs(rowA - rowB);
   }

   private static int sideSign(Stock side) {
      return side.getType() == 2?1:-1;
   }

   private static int paritySign(int depth) {
      return depth % 2 == 1?1:-1;
   }

   public final MovePool getMovePool() {
      return this.moveBuffer;
   }
}
