import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 14: EXIT destroys the MIDlet.
 */
public class ExitTest extends MidletTest {

  @Test
  public void exitDestroysTheMidlet() {
    openTitleMenu();
    // Kept before EXIT, since GameMidlet.instance is cleared once the MIDlet goes.
    final MIDlet midlet = GameMidlet.instance;
    // Item 6 is EXIT.
    choose( 6 );
    // exitApp() drops the instance on the game's thread after notifyDestroyed()
    until( "the MIDlet to be destroyed",
        () -> MIDletBridge.getCurrentMIDlet() != midlet && GameMidlet.instance == null );
  }

}
