import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 12: SOUND turns the sound off and on, kept in the record store across
 * starts; menu moves play a clip while the sound is on.
 */
public class SoundTest extends MidletTest {

  /**
   * Starts the game again as the phone would, from its default sound setting.
   */
  static void restart() {
    between( () -> {
      // The phone starts with the sound off, so only the record store can bring it back on.
      GameCanvas.soundOn = false;
      GameCanvas.initGame();
    } );
  }

  @Test
  public void soundTurnsOffAndOnAndIsKept() throws Exception {
    openTitleMenu();
    final StringBuffer played = recordSounds();
    choose( 4 );
    assertFalse( GameCanvas.soundOn );
    // Record 0, byte 0 holds the setting: 0 off, 1 on.
    assertEquals( 0, GameAssets.loadRecords()[ 0 ][ 0 ] );
    restart();
    assertFalse( GameCanvas.soundOn );

    choose( 4 );
    assertTrue( GameCanvas.soundOn );
    assertEquals( 1, GameAssets.loadRecords()[ 0 ][ 0 ] );
    restart();
    assertTrue( GameCanvas.soundOn );
    // Menu moves play clip 2 while the sound is on, none while it is off.
    assertEquals( "2222", played.toString() );
  }

}
