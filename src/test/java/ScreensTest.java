/*
 * Opens the leaderboard, instructions and about screens from the title menu, checks what each
 * draws or how it scrolls, and expects the menu back with its cursor still on the item chosen.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 10, 11 and 13: the leaderboard, the instructions and the about screen,
 * each back to the menu with 5 or 0.
 */
public class ScreensTest extends MidletTest {

  @BeforeClass
  public static void menu() {
    openTitleMenu();
  }

  @Test
  public void theLeaderboardScrollsUpTheTwentyBestScores() {
    choose( 2 );
    waitForScreen( 1 );
    // The list stops once scrollY reaches 162 (27 * 6).
    waitFor( "the list to stop", () -> GameScreens.scrollY == 27 * 6 );
    assertEquals( "20000", GameScreens.scoreTexts[ 19 ] );
    // Scores show as five digits with leading zeros.
    assertEquals( "01000", GameScreens.scoreTexts[ 0 ] );
    assertEquals( "AAA", GameScreens.names[ 19 ] );
    press( Canvas.KEY_NUM5 );
    waitForScreen( 0 );
    assertEquals( 2, GameScreens.menuIndex );
  }

  @Test
  public void theInstructionsScrollWithinTheirPicture() {
    choose( 3 );
    waitForScreen( 2 );
    final long down = System.currentTimeMillis() + 2000;
    // Holding 8 for two seconds runs the picture to its end, which stops at 116 minus its height;
    // 2 held likewise stops at 0.
    press( Canvas.KEY_NUM8, () -> System.currentTimeMillis() > down );
    assertEquals( 116 - GameScreens.helpImage.getHeight(), GameScreens.helpScroll );
    final long up = System.currentTimeMillis() + 2000;
    press( Canvas.KEY_NUM2, () -> System.currentTimeMillis() > up );
    assertEquals( 0, GameScreens.helpScroll );
    press( Canvas.KEY_NUM0 );
    waitForScreen( 0 );
    assertEquals( 3, GameScreens.menuIndex );
  }

  @Test
  public void aboutShowsItsPicture() {
    choose( 5 );
    waitForScreen( 4 );
    // A colour of the about picture at the screen's centre.
    assertEquals( 0x604060, pixel( 64, 64 ) );
    press( Canvas.KEY_NUM5 );
    waitForScreen( 0 );
    assertEquals( 5, GameScreens.menuIndex );
  }

}
