import static org.junit.Assert.assertNull;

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
    final MIDlet midlet = GameMidlet.instance;
    choose( 6 );
    until( "the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet );
    assertNull( GameMidlet.instance );
  }

}
