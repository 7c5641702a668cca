import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 2: 5 on the splash opens the title menu, whose cursor moves and whose
 * NEW GAME starts level 1.
 */
public class TitleMenuTest extends MidletTest {

  @Test
  public void theSplashOpensTheMenuWhoseNewGameStartsLevel1() {
    openTitleMenu();
    // The menu opens on NEW GAME, item 1.
    assertEquals( 1, GameScreens.menuIndex );
    press( Canvas.KEY_NUM8 );
    assertEquals( 2, GameScreens.menuIndex );
    press( Canvas.KEY_NUM2 );
    assertEquals( 1, GameScreens.menuIndex );

    press( Canvas.KEY_NUM5, () -> GameCanvas.showGame );
    assertEquals( 1, BlockGame.level );
    // A game from the menu is played, not the demo.
    assertFalse( BlockGame.autoMode );
    // 215 is the bottom right cell, filled by level 1's data.
    assertTrue( BlockGame.board[ 215 ] != 0 );
  }

}
