/*
 * Kicks each prize cell on a laid-out board and measures how far it reaches from the score it
 * adds, which cleared() turns back into a block count. Each kick lays out the whole board again,
 * so no check depends on what an earlier one left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 4: the prize cells: bomb, lines up, down, left and right, dud, mystery.
 */
public class PrizeTest extends MidletTest {

  @BeforeClass
  public static void play() {
    openTitleMenu();
    startLevel();
  }

  /**
   * Kicks the prize at row, col of the rows, with X the prize, and counts the
   * blocks cleared from the score.
   */
  static int cleared( final String[] rows, final char prize, final int row, final int col ) {
    final String[] board = new String[ rows.length ];
    for ( int i = 0; i < rows.length; i++ ) {
      board[ i ] = rows[ i ].replace( 'X', prize );
    }
    final int score = BlockGame.score;
    // The String[] fills board()'s varargs; the local of the same name does not hide the static
    // method.
    kick( board( board ), row, col );
    // Undoes three points per block past the first: a gain of 24 gives 24 / 3 + 1 = 9.
    return ( BlockGame.score - score ) / 3 + 1;
  }

  @Test
  public void aBombClearsTheThreeByThreeAroundIt() {
    assertEquals( 9, cleared( new String[] { "....121.....", "....2X2....7", "...31213...7" }, 'a', 16, 5 ) );
    assertArrayEquals( board( "..7.........", "337........." ), BlockGame.board );
  }

  @Test
  public void linesClearUpDownLeftAndRightUpToAGap() {
    final String[] column = { "...1", "...2", "...1", "...X", "...1", "...2......77" };
    // Six rows fill rows 12 to 17, so X is at row 15, col 3: up takes rows 14 to 12 (4 with X),
    // down rows 16 and 17 (3).
    assertEquals( 4, cleared( column, 'b', 15, 3 ) );
    assertEquals( 3, cleared( column, 'c', 15, 3 ) );
    final String[] row = { "77..........", "1212X2121212" };
    // Left takes cols 0 to 3 plus X (5), right cols 5 to 11 plus X (8).
    assertEquals( 5, cleared( row, 'd', 17, 4 ) );
    assertEquals( 8, cleared( row, 'e', 17, 4 ) );
  }

  @Test
  public void aDudDoesNothingAndAMysteryBecomesAPrize() throws Exception {
    final StringBuffer played = recordSounds();
    final byte[] board = board( "77..........", "f.g........." );
    final int score = BlockGame.score;
    kick( board, 17, 0 );
    assertArrayEquals( board, BlockGame.board );
    kick( board, 17, 2 );
    // Cell 206 is row 17, col 2, the mystery's cell; its drawn prize goes into the expected board,
    // so every other cell must stay put.
    final int prize = BlockGame.board[ 206 ];
    assertTrue( prize >= -6 && prize <= -1 );
    board[ 206 ] = ( byte ) prize;
    assertArrayEquals( board, BlockGame.board );
    assertEquals( score, BlockGame.score );
    assertEquals( "10", played.toString() );
  }

}
