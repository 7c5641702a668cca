import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.samsung.util.AudioClip;

//=============================================//
//
// MIDlet Test Class
//
//=============================================//
/**
 * Starts GameMidlet in MicroEmulator, headless, with a memory record store,
 * and feeds it keys as the phone does. Each test class runs in a JVM of its own.
 */
public abstract class MidletTest {

  @BeforeClass
  public static void startMidlet() {
    // The system class loader gives the tests the same static fields the game uses; the screen is
    // 128 by 128.
    Headless.main( new String[] { "--appclassloader", "system",
        "--resizableDevice", "128", "128", "GameMidlet" } );
    waitFor( "the MIDlet", () -> GameMidlet.instance != null && GameMidlet.instance.canvas != null );
  }

  /**
   * Leaves the splash with 5 and waits for the title menu to open.
   */
  static void openTitleMenu() {
    // The splash comes in by widening the clip; a width of 128 means it is wholly shown.
    waitFor( "the splash", () -> GameCanvas.splashImage != null && GameCanvas.clipWidth == 128 );
    press( Canvas.KEY_NUM5 );
    waitForScreen( 0 );
  }

  /**
   * Waits for a menu screen (GameScreens.screen) to be open and still.
   */
  static void waitForScreen( final int screen ) {
    // opening and not transitioning mean the screen has finished coming in, so keys go to it.
    waitFor( "screen " + screen, () -> GameCanvas.showScreen && GameScreens.screen == screen
        && GameScreens.opening && !GameScreens.transitioning );
  }

  /**
   * Moves the title menu's cursor to an item and chooses it.
   */
  static void choose( final int item ) {
    waitForScreen( 0 );
    // Each press moves the cursor one item: 8 down, 2 up.
    while ( GameScreens.menuIndex != item ) {
      press( GameScreens.menuIndex < item ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2 );
    }
    press( Canvas.KEY_NUM5 );
  }

  /**
   * Chooses NEW GAME and plays past the level's opening panel.
   */
  static void startLevel() {
    choose( 1 );
    waitFor( "the game", () -> GameCanvas.showGame );
    press( Canvas.KEY_NUM5, () -> !BlockGame.introActive );
    waitFor( "play", () -> BlockGame.panelHidden );
  }

  /**
   * A board whose bottom rows are given: '.' empty, '1' to '7' a colour,
   * 'a' to 'g' the prizes -1 to -7.
   */
  static byte[] board( final String... rows ) {
    // 216 cells: 18 rows of 12, row by row from the top.
    final byte[] board = new byte[ 216 ];
    for ( int r = 0; r < rows.length; r++ ) {
      for ( int c = 0; c < rows[ r ].length(); c++ ) {
        final char ch = rows[ r ].charAt( c );
        // Rows are laid at the bottom: with two rows, the first goes to row 16. Prizes count down:
        // 'a' - 1 - 'a' = -1, 'g' gives -7.
        board[ ( 18 - rows.length + r ) * 12 + c ] = ( byte ) ( ch == '.' ? 0 : ch < 'a' ? ch - '0' : 'a' - 1 - ch );
      }
    }
    return board;
  }

  /**
   * Lays the board out, kicks the cell at row, col and waits for the turn to end.
   */
  static void kick( final byte[] board, final int row, final int col ) {
    between( () -> {
      // Copied into the game's own array rather than replacing it.
      System.arraycopy( board, 0, BlockGame.board, 0, 216 );
      BlockGame.renderBoard( false );
      // A cell is 10 pixels wide and 7 high: row 17, col 0 puts the cursor at 4, 120.
      BlockGame.cursorX = col * 10 + 4;
      BlockGame.cursorY = row * 7 + 1;
    } );
    press( Canvas.KEY_NUM5 );
    // phase 0 is the end of the turn, after all clearing and falling.
    waitFor( "the kick", () -> BlockGame.phase == 0 );
  }

  /**
   * Puts clips in SoundPlayer that note the number of each clip played.
   */
  static StringBuffer recordSounds() throws Exception {
    final StringBuffer played = new StringBuffer();
    for ( int i = 0; i < 3; i++ ) {
      final int clip = i;
      // The clip is made from /a.mmf, which must be a resource on the class path or the
      // constructor throws.
      SoundPlayer.clips[ i ] = new AudioClip( 1, "/a.mmf" ) {
        public void play( final int loop, final int volume ) {
          // Each clip adds its index, 0 to 2, in the order played.
          played.append( clip );
        }
      };
    }
    return played;
  }

  /**
   * Waits up to 10 s for a condition, then for the frame that met it to end.
   */
  static void waitFor( final String what, final BooleanSupplier done ) {
    until( what, done );
    // The empty run waits until the event thread has finished the frame in which the condition
    // held.
    between( () -> { } );
  }

  /**
   * Waits up to 10 s for a condition.
   */
  static void until( final String what, final BooleanSupplier done ) {
    final long end = System.currentTimeMillis() + 10000;
    while ( !done.getAsBoolean() ) {
      if ( System.currentTimeMillis() > end ) {
        fail( "timed out waiting for " + what );
      }
      try {
        // Polls every 5 ms; an interrupt ends the test rather than being lost.
        Thread.sleep( 5 );
      } catch ( final InterruptedException ex ) {
        throw new RuntimeException( ex );
      }
    }
  }

  /**
   * Presses a key through the emulator's event queue, holds it until the game
   * has taken it, then releases it.
   */
  static void press( final int key ) {
    // The game sets keys back to 0 once it has taken the press.
    press( key, () -> GameCanvas.keys == 0 );
  }

  /**
   * Presses a key and holds it until the given effect shows.
   */
  static void press( final int key, final BooleanSupplier effect ) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed( key );
    // Lets the emulator deliver the press before the effect is checked.
    between( () -> { } );
    waitFor( "the effect of key " + key, effect );
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased( key );
    // The release is delivered before the next press, so two presses never overlap.
    between( () -> { } );
  }

  /**
   * Runs code on the event thread, between two frames.
   */
  static void between( final Runnable code ) {
    final CountDownLatch done = new CountDownLatch( 1 );
    // Needs GameMidlet.instance, so it cannot run once the MIDlet is destroyed.
    Display.getDisplay( GameMidlet.instance ).callSerially( () -> {
      code.run();
      done.countDown();
    } );
    try {
      // A stuck event thread fails the test after 10 s instead of hanging it.
      if ( !done.await( 10, TimeUnit.SECONDS ) ) {
        fail( "timed out waiting for the event thread" );
      }
    } catch ( final InterruptedException ex ) {
      throw new RuntimeException( ex );
    }
  }

  /**
   * The pixel of the game's screen buffer at x, y (0xRRGGBB).
   */
  static int pixel( final int x, final int y ) {
    final int[] rgb = new int[ 1 ];
    between( () -> GameCanvas.buffer.getRGB( rgb, 0, 1, x, y, 1, 1 ) );
    // Drops the alpha byte so colours compare as 0xRRGGBB.
    return rgb[ 0 ] & 0xFFFFFF;
  }

} // The MIDlet Test Class ends here
