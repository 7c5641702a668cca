import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 3: a kick clears a group of one colour, blocks fall, empty columns close
 * to the left and the score grows; a lone block does nothing.
 */
public class PlayTest extends MidletTest {

  @BeforeClass
  public static void play() {
    openTitleMenu();
    startLevel();
  }

  @Test
  public void aGroupIsClearedBlocksFallColumnsCloseAndTheScoreGrows() throws Exception {
    final StringBuffer played = recordSounds();
    between( () -> BlockGame.level = 3 );
    final int score = BlockGame.score;
    // The three 1s join; the 3 falls, and the 2 and the prize close left to columns 1 and 2.
    kick( board( "3...........", "1...........", "11...2.....a" ), 17, 0 );
    assertArrayEquals( board( "32a........." ), BlockGame.board );
    // A group of n at level L scores (n - 1) * 3 * L: here 2 * 3 * 3 = 18.
    assertEquals( score + ( 3 - 1 ) * 3 * 3, BlockGame.score );
    // Clip 0 plays for a clear, clip 1 for a kick that clears nothing.
    assertEquals( "0", played.toString() );
  }

  @Test
  public void aLoneBlockStays() throws Exception {
    final StringBuffer played = recordSounds();
    // The 77 pair keeps a move on the board, so the lone kick costs no life.
    final byte[] board = board( "1.2.........", "2.1.......77" );
    final int score = BlockGame.score;
    kick( board, 17, 0 );
    assertArrayEquals( board, BlockGame.board );
    assertEquals( score, BlockGame.score );
    assertEquals( "1", played.toString() );
  }

}
