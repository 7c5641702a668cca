/*
 * Plays through saving and continuing: with no save, CONTINUE GAME is drawn grey and ignores 5;
 * then a game with distinctive values is quit with 0 and resumed, and each value must come back.
 * Last, it paints twice in the frame that ends the game, and no exception may escape.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Jobs 8 and 9: with no saved game CONTINUE GAME is disabled; 0 in play saves
 * the game and opens the menu on CONTINUE GAME, which brings the game back.
 */
public class SaveTest extends MidletTest {

  @Test
  public void quitSavesTheGameAndContinueBringsItBack() {
    openTitleMenu();
    // From NEW GAME at index 1, 2 moves up onto CONTINUE GAME.
    press( Canvas.KEY_NUM2 );
    assertEquals( 0, GameScreens.menuIndex );
    assertEquals( "CONTINUE GAME drawn disabled", 0x707070, pixel( 64, 33 ) );
    press( Canvas.KEY_NUM5 );
    // The menu is still open after 5 on the disabled item.
    assertTrue( GameScreens.opening );

    startLevel();
    final byte[] board = board( "1234567", "7654321" );
    // Values unlike a fresh level's, so a restore from defaults would fail.
    between( () -> {
      BlockGame.level = 5;
      BlockGame.lives = 3;
      BlockGame.savedLevel = 6;
      BlockGame.savedLevelCopy = 7;
      BlockGame.bestLevel = 8;
      BlockGame.lastLevel = 9;
      BlockGame.score = 1234;
      GameCanvas.score = 77;
      System.arraycopy( board, 0, BlockGame.board, 0, 216 );
    } );
    // Held until the menu screen replaces the game.
    press( Canvas.KEY_NUM0, () -> GameCanvas.showScreen );
    waitForScreen( 0 );
    assertEquals( 0, GameScreens.menuIndex );
    assertEquals( "CONTINUE GAME drawn enabled", 0xF0A020, pixel( 64, 33 ) );

    press( Canvas.KEY_NUM5, () -> GameCanvas.showGame );
    assertEquals( 5, BlockGame.level );
    assertEquals( 3, BlockGame.lives );
    assertEquals( 6, BlockGame.savedLevel );
    assertEquals( 7, BlockGame.savedLevelCopy );
    assertEquals( 8, BlockGame.bestLevel );
    assertEquals( 9, BlockGame.lastLevel );
    assertEquals( 1234, BlockGame.score );
    assertEquals( 77, GameCanvas.score );
    assertArrayEquals( board, BlockGame.board );

    // The frame that ends the game draws no board it has just let go
    final RuntimeException[] thrown = { null };
    between( () -> {
      BlockGame.exitRequested = true;
      try {
        BlockGame.paint( GameCanvas.bufferGraphics );
        // This second paint follows the one that saw exitRequested.
        BlockGame.paint( GameCanvas.bufferGraphics );
      } catch ( final RuntimeException ex ) {
        thrown[ 0 ] = ex;
      }
    } );
    assertNull( thrown[ 0 ] );
    waitForScreen( 0 );
  }

}
