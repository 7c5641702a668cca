import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 15: the title menu left alone times out into the demo; 5 ends it.
 */
public class DemoTest extends MidletTest {

  @Test
  public void theMenuTimesOutIntoTheDemoAnd5BringsTheMenuBack() {
    openTitleMenu();
    // The 30 s have passed
    between( () -> GameScreens.timeoutAt = System.currentTimeMillis() );
    waitFor( "the demo", () -> GameCanvas.showGame && BlockGame.autoMode );
    // The demo plays silent; the sound setting must come back when 5 ends it.
    assertFalse( GameCanvas.soundOn );
    assertTrue( BlockGame.level >= 1 && BlockGame.level <= 16 );
    waitFor( "the demo to score", () -> BlockGame.score > 0 );

    // 5 is held until a menu screen shows, so the demo has taken it.
    press( Canvas.KEY_NUM5, () -> GameCanvas.showScreen );
    waitForScreen( 0 );
    assertTrue( GameCanvas.soundOn );
  }

}
