import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 5: a cleared level waits for 5, then the next begins, with one life more
 * on an odd one; past the last level the game ends.
 */
public class LevelTest extends MidletTest {

  @Test
  public void aClearedLevelWaitsFor5ThenTheNextBegins() {
    openTitleMenu();
    startLevel();
    // From level 2 the next level is 3, an odd one, which gives a life more.
    between( () -> BlockGame.level = 2 );
    final int lives = BlockGame.lives;
    // Clearing the last pair empties the board, which clears the level.
    kick( board( "11" ), 17, 0 );
    assertTrue( BlockGame.pressKeyPending );
    assertEquals( 2, BlockGame.level );

    press( Canvas.KEY_NUM5, () -> BlockGame.level == 3 );
    assertEquals( lives + 1, BlockGame.lives );
    // unpackTile counts levels from 0, so level 3 is tile 2.
    assertArrayEquals( GameAssets.unpackTile( 2 ), BlockGame.board );
    press( Canvas.KEY_NUM5, () -> !BlockGame.introActive );
    waitFor( "play", () -> BlockGame.panelHidden );

    // Past the last level, the score goes to the leaderboard
    between( () -> BlockGame.level = 20 );
    kick( board( "11" ), 17, 0 );
    press( Canvas.KEY_NUM5, () -> GameCanvas.showScreen );
    // The pair at level 2 scored 2 * 3 = 6, the pair at level 20 scores 20 * 3 = 60.
    assertEquals( 6 + 3 * 20, GameCanvas.score );
    waitForScreen( 1 );
  }

}
