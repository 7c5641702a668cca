import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 1: the archive loads with a progress bar, then the splash blinks
 * "PRESS 5 KEY" until 5 leaves it.
 */
public class StartTest extends MidletTest {

  @Test
  public void loadsTheArchiveThenTheSplashWaitsFor5() {
    waitFor( "the archive", () -> GameAssets.remaining == 0 );
    // The bar stands full at the right, where the splash has not yet come in
    assertEquals( 0x888888, pixel( 113, 120 ) );
    // Load order of the archive's images, then the twenty level pictures 1 to 20.
    String names = "font12 m_back loading m_off m_on m_score m_help m_about blocks prize g_move g_kick line lives t_level";
    for ( int n = 1; n <= 20; n++ ) {
      names += " " + n;
    }
    // Every name ends in .png.
    assertEquals( names.replace( " ", ".png " ) + ".png", String.join( " ", GameAssets.imageNames ) );

    waitFor( "the splash", () -> GameCanvas.splashImage != null && GameCanvas.clipWidth == 128 );
    // 2, 2 shows the splash's own colour, which the hidden prompt leaves under 34, 120.
    final int splash = pixel( 2, 2 );
    // "PRESS 5 KEY" blinks at the bottom
    waitFor( "the prompt", () -> pixel( 34, 120 ) != splash );
    // Seeing the prompt go again proves it blinks rather than stays.
    waitFor( "the blink", () -> pixel( 34, 120 ) == splash );
    assertTrue( GameCanvas.inSplash );

    // A line of text leaves the clip as it found it, for the next line and after
    final Image page = Image.createImage( 128, 128 );
    final Graphics graphics = page.getGraphics();
    // Filled black, the default colour, so any drawn pixel is nonzero.
    graphics.fillRect( 0, 0, 128, 128 );
    BitmapFont.drawText( "1", 0, 0, graphics );
    // If the first line left the clip narrowed, this one would not show.
    BitmapFont.drawTextCentered( "2", 64, 20, graphics );
    final int[] rgb = new int[ 1 ];
    page.getRGB( rgb, 0, 1, 64, 20, 1, 1 );
    assertTrue( "the second line drawn", ( rgb[ 0 ] & 0xFFFFFF ) != 0 );
    assertEquals( 128, graphics.getClipHeight() );

    press( Canvas.KEY_NUM5 );
    // 5 leaves the splash.
    assertFalse( GameCanvas.inSplash );
  }

}
