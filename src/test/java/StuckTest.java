import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 6: a board with no move left costs a life and starts the level again;
 * the last life lost ends the game and drops the saved game.
 */
public class StuckTest extends MidletTest {

  @Test
  public void aStuckBoardCostsALifeAndTheLastEndsTheGame() {
    openTitleMenu();
    startLevel();
    // A new game starts with 2 lives.
    assertEquals( 2, BlockGame.lives );
    // Clearing the pair leaves a lone 2, so no move is left.
    kick( board( "112" ), 17, 0 );
    assertEquals( 1, BlockGame.lives );
    assertEquals( 1, BlockGame.level );
    // The level restarts from its own data, tile 0.
    assertArrayEquals( GameAssets.unpackTile( 0 ), BlockGame.board );
    press( Canvas.KEY_NUM5, () -> !BlockGame.introActive );
    waitFor( "play", () -> BlockGame.panelHidden );

    // Saved first so there is a saved game to drop.
    between( BlockGame::saveState );
    // Record 2, byte 0 holds the saved level; it becomes -1 once the game ends.
    assertEquals( 1, GameAssets.loadRecords()[ 2 ][ 0 ] );
    kick( board( "112" ), 17, 0 );
    assertTrue( BlockGame.gameOver );
    assertEquals( -1, GameAssets.loadRecords()[ 2 ][ 0 ] );
    // Two pairs at level 1, 3 each.
    assertEquals( 6, GameCanvas.score );
  }

}
