import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 7: at game over a qualifying score enters three initials into the table,
 * then the leaderboard opens; another score goes straight to the leaderboard.
 */
public class HighScoreTest extends MidletTest {

  @BeforeClass
  public static void menu() {
    openTitleMenu();
  }

  /**
   * Plays a game to its end on the last life with the given score.
   */
  static void gameOver( final int score ) {
    startLevel();
    between( () -> {
      BlockGame.lives = 1;
      // Clearing the pair at level 1 adds (2 - 1) * 3 * 1 = 3, so the game ends on exactly score.
      BlockGame.score = score - 3;
    } );
    // Clearing the pair leaves a lone 2 with no move, which costs the last life.
    kick( board( "112" ), 17, 0 );
    press( Canvas.KEY_NUM5, () -> !BlockGame.introActive );
  }

  @Test
  public void aQualifyingScoreEntersInitialsIntoTheTable() {
    gameOver( 5500 );
    waitForScreen( 6 );
    // The table rises from index 0; 5500 lands at 4 and the entries below it move down one.
    assertEquals( 4, GameScreens.editIndex );
    press( Canvas.KEY_NUM8 );
    press( Canvas.KEY_NUM6 );
    // The middle letter ends as Z from A, so letters wrap.
    press( Canvas.KEY_NUM2 );
    press( Canvas.KEY_NUM4 );
    press( Canvas.KEY_NUM6 );
    press( Canvas.KEY_NUM5 );
    assertEquals( "BZA", GameScreens.names[ 4 ] );
    press( Canvas.KEY_NUM5 );

    waitForScreen( 1 );
    // 1000 has dropped out and 2000 to 5000 moved down one.
    final int[] scores = { 2000, 3000, 4000, 5000, 5500, 6000 };
    for ( int i = 0; i < 20; i++ ) {
      assertEquals( i < 6 ? scores[ i ] : 1000 * ( i + 1 ), GameScreens.scores[ i ] );
    }
    assertEquals( "BZA", GameScreens.names[ 4 ] );
    assertEquals( "AAA", GameScreens.names[ 5 ] );
    press( Canvas.KEY_NUM5 );
    waitForScreen( 0 );
  }

  @Test
  public void aScoreThatDoesNotQualifyGoesStraightToTheLeaderboard() {
    gameOver( 500 );
    waitForScreen( 1 );
    // 0 leaves the leaderboard as 5 does.
    press( Canvas.KEY_NUM0 );
    waitForScreen( 0 );
  }

}
