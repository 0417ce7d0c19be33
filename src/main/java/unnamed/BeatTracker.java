/*
 * Finds the capture sequences ("beats") open to the player to move and keeps two lists: every beat
 * found, and the longest ones, kept as the necessary beats. updateBeats fills both lists from the
 * board, and the lookups that follow search them by start square, by a later landing square or by
 * final square. Each beat is an int array in groups of four values. The first two values of each
 * group are a row and a column, so the first group is the start square and the last group is the
 * final landing square.
 */
package unnamed;

import java.util.Vector;

public final class BeatTracker {
  private Board              owner;
  private MoveFinder            generator;
  /**
   * Every beat found for the current player; each updateBeats replaces it with a new Vector.
   */
  private Vector                allBeats;
  /**
   * The longest beats of allBeats, or the single beat stored by setNecessaryBeat.
   */
  private Vector                necessaryBeats;

  
  public BeatTracker(Board owner) {
    this.owner = owner;
    generator = new MoveFinder(owner);
    allBeats = new Vector(  );
    necessaryBeats = new Vector(  );
  }

  
  public final void updateBeats() {
    // The necessary list is derived from the fresh all-beats list, so the two steps must run in
    // this order.
    allBeats = computeBeats( owner.getController().getCurrentPlayer(  ) );
    necessaryBeats = filterByMaxLength( allBeats );
  }


  public final Vector computeBeats(Stock currentPlayer) {
    // Walks 8 rows by 4 slots and skips squares whose piece doesn't match the player.
    // Layout.rowParityOffset turns the slot into a board column, and the result vector is handed
    // to the MoveFinder for each matching piece.
    Vector allBeats = new Vector(  );

    for( int row = 0; row < 8; row++ ) {
      for( int slot = 0; slot < 4; slot++ ) {
        if( !owner.matchesPieceAt( currentPlayer , row , slot ) ) {
          continue;
        }

        int column = Layout.rowParityOffset( row , slot );
        generator.collectMoves(  currentPlayer , row , column , owner.getCell( row , slot ) , allBeats );
      }
    }

    return allBeats;
  }


  // keeps only the beats of the greatest length
  public static Vector filterByMaxLength(Vector first) {
    // Works in two passes: maxBeatLength finds the longest array, then every beat of exactly that
    // length is kept in order. For example, lengths 8, 12, 12 keep the two beats of length 12. An
    // empty input returns a new empty vector.
    Vector second = new Vector(  );

    if( !isNotEmpty( first ) ) {
      return second;
    }

    int np = maxBeatLength( first );

    for( int i = 0; i < first.size(  ); i++ ) {
      int[] beat = (int[]) first.elementAt( i );

      if( beat.length == np ) {
        second.addElement( beat );
      }
    }

    return second;
  }

  
  private static int maxBeatLength(Vector beats) {
    // Returns -1 for an empty vector, which filterByMaxLength never passes in.
    int maxLength = -1;

    for( int i = 0; i < beats.size(  ); i++ ) {
      int[] beat = (int[]) beats.elementAt( i );

      if( beat.length > maxLength ) {
        maxLength = beat.length;
      }
    }

    return maxLength;
  }

  
  public static boolean isNotEmpty(Vector beats) {
    return !beats.isEmpty(  );
  }


  public final boolean hasNecessaryBeats() {
    return !necessaryBeats.isEmpty(  );
  }


  // a beat with more than two steps loses its first step (4 values)
  public final void setNecessaryBeat(int[] beat) {
    // Example: a 12-value beat becomes the 8 values from index 4 on, so it starts at the square
    // after the first step. A beat of 8 or fewer values is stored as it is. Either way the list is
    // cleared first and then holds exactly one beat.
    if( beat.length > 8 ) {
      int[] newBeat = new int[ beat.length - 4 ];
      System.arraycopy( beat, 4, newBeat, 0, newBeat.length );
      necessaryBeats.removeAllElements(  );
      necessaryBeats.addElement( newBeat );

      return;
    }

    necessaryBeats.removeAllElements(  );
    necessaryBeats.addElement( beat );
  }


  public final int[] getNecessaryBeatAt(int indx) {
    return (int[]) necessaryBeats.elementAt( indx );
  }

  
  public final int[] getFirstNecessaryBeat() {
    return getNecessaryBeatAt( 0 );
  }

  
  public final boolean hasUnusedBeat(int row1 , int col1 , int rowN , int colN) {
    // True if some beat in allBeats that is not a necessary beat starts at (row1,col1) and reaches
    // (rowN,colN) at any later step. Necessary beats are matched by object identity, not by
    // contents, so a beat is skipped only if the very same array sits in both lists.
    for( int i = 0; i < allBeats.size(  ); i++ ) {
      int[] beat = (int[]) allBeats.elementAt( i );
      boolean b  = false;

      for( int j = 0; j < necessaryBeats.size(  ); j++ ) {
        if( (int[]) necessaryBeats.elementAt( j ) != beat ) {
          continue;
        }

        b = true;

        break;
      }

      if( b ) {
        continue;
      }

      if( beat[ 0 ] == row1 && beat[ 1 ] == col1 ) {
        for( int j = 4; j < beat.length; j += 4 ) {
          if( beat[ j ] == rowN && beat[ ( j + 1 ) ] == colN ) {
            return true;
          }
        }
      }
    }

    return false;
  }


  public final boolean hasNecessaryBeatAt(int row , int col) {
    return getJumpStart( row , col ) != null;
  }

  
  /**
   * The necessary beat that starts on the square, shown as the hint when a capture was skipped;
   * null if none starts there.
   */
  public final int[] getJumpStart(int row , int col) {
    for( int i = 0; i < necessaryBeats.size(  ); i++ ) {
      int[] beat = (int[]) necessaryBeats.elementAt( i );

      if( beat[ 0 ] == row && beat[ 1 ] == col ) {
        return beat;
      }
    }

    return null;
  }


  /**
   * Returns a copy of the first beat in allBeats that starts at (row1,col1), cut after the first
   * step landing on (rowN,colN). For example, a match at index 8 gives a 12-value array. With no
   * match it returns an empty array, not null.
   */
  public final int[] findBeatPrefix(int row1 , int col1 , int rowN , int colN) {
    for( int i = 0; i < allBeats.size(  ); i++ ) {
      int[] beat = (int[]) allBeats.elementAt( i );

      if( beat[ 0 ] != row1 || beat[ 1 ] != col1 ) {
        continue;
      }

      for( int j = 4; j < beat.length; j += 4 ) {
        if( beat[ j ] == rowN && beat[ ( j + 1 ) ] == colN ) {
          int[] prefix = new int[ j + 4 ];
          System.arraycopy( beat, 0, prefix, 0, prefix.length );

          return prefix;
        }
      }
    }

    return new int[ 0 ];
  }

  
  public final int[] findNecessaryBeat(int row1 , int col1 , int rowN , int colN) {
    // Unlike findBeatPrefix, only the start and final squares are compared, and the array itself
    // is returned rather than a copy. No match gives an empty array.
    for( int i = 0; i < necessaryBeats.size(  ); i++ ) {
      int[] beat = (int[]) necessaryBeats.elementAt( i );
      boolean b = beat[ 0 ] == row1 &&
        beat[ 1 ] == col1 &&
        beat[ ( beat.length - 4 ) ] == rowN &&
        beat[ ( beat.length - 3 ) ] == colN;

      if( b ) {
        return beat;
      }
    }

    return new int[ 0 ];
  }


  public final int[] copyBeatPrefix(int row1 , int col1 , int rowN , int colN) {
    // Same search and result as findBeatPrefix: a copied prefix of the first matching beat in
    // allBeats, or an empty array.
    for( int i = 0; i < allBeats.size(  ); i++ ) {
      int[] beat = (int[]) allBeats.elementAt( i );
      if( beat[ 0 ] != row1 || beat[ 1 ] != col1 ) {
        continue;
      }

      for( int j = 4; j < beat.length; j += 4 ) {
        if( beat[ j ] == rowN && beat[ ( j + 1 ) ] == colN ) {
          int[] newBeat = new int[ j + 4 ];
          System.arraycopy( beat, 0, newBeat, 0, newBeat.length );

          return newBeat;
        }
      }
    }

    return new int[ 0 ];
  }

  
  public final Vector getNecessaryBeats() {
    // Returns the field itself, so a caller's changes affect hasNecessaryBeats and the lookups.
    return necessaryBeats;
  }

  
  public final MoveFinder getGenerator() {
    return generator;
  }

  
  private static String describeBeats(Vector beatList) {
    // Prints each beat as beats[i]= followed by its groups of four in braces; for example,
    // {1,2,3,4,5,6,7,8} prints beats[0]={{1,2,3,4}{5,6,7,8}}. Beats are separated by newlines, and
    // an empty list gives "no beats".
    StringBuffer beatLines = new StringBuffer( "" );

    for( int indx = 0; indx < beatList.size(  ); indx++ ) {
      beatLines.append( "beats[" );
      beatLines.append( indx );
      beatLines.append( "]={" );

      int[] currentBeat   = (int[]) beatList.elementAt( indx );
      int   currentSquare = 0;
      int   positionIndex = 0;

      while( currentSquare < currentBeat.length ) {
        if( positionIndex % 4 == 0 ) {
          beatLines.append( "{" );
        }

        beatLines.append( currentBeat[ currentSquare ] );

        if( positionIndex != 3 ) {
          beatLines.append( "," );
        } else {
          beatLines.append( "}" );
        }

        currentSquare++;
        positionIndex = ( positionIndex + 1 ) % 4;
      }

      beatLines.append( "}" );

      if( indx != beatList.size(  ) - 1 ) {
        beatLines.append( "\n" );
      }
    }

    if( beatLines.toString(  ).equals( "" ) ) {
      return "no beats";
    }

    return beatLines.toString(  );
  }

  
  public final String toString() {
    // Debug text: the controller's current player index, then both lists as formatted by
    // describeBeats.
    StringBuffer buffer = new StringBuffer( "" );
    buffer.append( "--->player " );
    buffer.append( owner.getController().getCurrentIndex(  ) );
    buffer.append( "\n" );

    BeatTracker       btm = this;
    StringBuffer buf2    = new StringBuffer( "" );
    buf2.append( "-->all beats\n" );
    buf2.append( describeBeats( btm.allBeats ) );
    buffer.append( buf2.toString(  ) );
    buffer.append( "\n" );

    btm     = this;
    buf2    = new StringBuffer( "" );
    buf2.append( "-->necessary beats\n" );
    buf2.append( describeBeats( btm.necessaryBeats ) );
    buffer.append( buf2.toString(  ) );

    return buffer.toString(  );
  }
}
