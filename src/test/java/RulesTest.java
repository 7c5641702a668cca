/*
 * Checks BlockGame's and GameAssets' rules straight on the test thread: where checkMovesAvailable
 * finds a move, how a level's packed bytes unpack into cells, and where showHighScoreEntry puts a
 * score in the twenty-entry table. The board is 216 cells, 18 rows of 12, indexed row * 12 + col.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: moves found on the board, the level data's
 * cells, and a high score's place in the table.
 */
public class RulesTest extends MidletTest {

  @BeforeClass
  public static void loaded() {
    // Tile data comes from the archive, so nothing runs until it has loaded.
    waitFor( "the archive", () -> GameAssets.remaining == 0 );
  }

  /**
   * Swaps the board in and returns what checkMovesAvailable concluded.
   */
  static boolean moves( final byte[] board ) {
    BlockGame.board = board;
    BlockGame.checkMovesAvailable();
    return BlockGame.movesAvailable;
  }

  /**
   * Two cells on an empty board: colour 3 at a and the given colour at b.
   */
  static boolean pair( final int a, final int b, final int colour ) {
    final byte[] board = new byte[ 216 ];
    board[ a ] = 3;
    board[ b ] = ( byte ) colour;
    return moves( board );
  }

  @Test
  public void movesAreFoundAtEveryEdgeAndCornerAndNowhereElse() {
    for ( int i = 0; i < 216; i++ ) {
      if ( i % 12 < 11 ) {
        assertTrue( "pair right of " + i, pair( i, i + 1, 3 ) );
        assertFalse( "two colours at " + i, pair( i, i + 1, 4 ) );
      } else if ( i < 215 ) {
        assertFalse( "pair across the row end at " + i, pair( i, i + 1, 3 ) );
      }
      // Only rows above the last (i < 204) have a cell below; a diagonal pair never counts.
      if ( i < 204 ) {
        assertTrue( "pair below " + i, pair( i, i + 12, 3 ) );
        assertFalse( "pair on a slant at " + i, i % 12 < 11 && pair( i, i + 13, 3 ) );
      }
    }
    for ( char prize = 'a'; prize <= 'g'; prize++ ) {
      // A lone prize on the bottom row is a move, except 'f'.
      assertEquals( "prize " + prize, prize != 'f', moves( board( "" + prize ) ) );
    }
  }

  @Test
  public void levelDataHoldsTwoCellsAByteHighNibbleFirst() {
    final byte[] levels = GameAssets.tileData.clone();
    // A level takes 108 bytes (216 cells, two a byte), so offset 108 starts tile 1; nibbles 0 to 7
    // stay as they are and 8 + k becomes -k, so 0xAF gives -2, -7.
    System.arraycopy( new byte[] { 0x19, ( byte ) 0xAF, ( byte ) 0xE8, 0x70 }, 0, GameAssets.tileData, 108, 4 );
    final byte[] map = GameAssets.unpackTile( 1 );
    // Restored before asserting, so a failure leaves the real data in place.
    GameAssets.tileData = levels;
    assertArrayEquals( new byte[] { 1, -1, -2, -7, -6, 0, 7, 0 }, Arrays.copyOf( map, 8 ) );
  }

  @Test
  public void aHighScoreTakesItsPlaceAndTheLowestDropsOut() {
    // The table starts at 1000 to 20000 in ascending order; 25000 tops it at index 19, the rest
    // shift down one and 1000 drops out.
    GameCanvas.score = 25000;
    GameScreens.showHighScoreEntry();
    assertEquals( 19, GameScreens.editIndex );
    assertEquals( 25000, GameScreens.scores[ 19 ] );
    assertEquals( 20000, GameScreens.scores[ 18 ] );
    assertEquals( 2000, GameScreens.scores[ 0 ] );

    // The next entry starts on the first letter, wherever the last one ended
    GameScreens.cursorPos = 2;
    GameCanvas.score = 1000;
    GameScreens.showHighScoreEntry();
    assertEquals( 0, GameScreens.cursorPos );
    assertEquals( 0, GameScreens.editIndex );
    assertEquals( 1000, GameScreens.scores[ 0 ] );
    assertEquals( 2000, GameScreens.scores[ 1 ] );
  }

}
