import com.samsung.util.AudioClip;

//=============================================//
//
// Sound Player Class
//
//=============================================//
/**
 * Manages loading and playback of game sound effects (music clips).
 */
public final class SoundPlayer {

  //=============================================//
  // Static Variables
  //=============================================//
  /**
   * Array of loaded AudioClip objects.
   */
  public static AudioClip[] clips;

  //=============================================//
  // Constructors
  //=============================================//
  /**
   * Loads all sound clips into memory.
   */
  public SoundPlayer() {
    // clips is static but filled here, so it stays null until an instance is built.
    loadClips();
  }

  //=============================================//
  // Static Methods
  //=============================================//
  /**
   * Plays a sound clip at the specified index.
   * 
   * @param clip The index of the clip to play.
   */
  public static final void playClip( final int clip ) {
    // Checked first, so no clip is touched while sound is off.
    if ( !GameCanvas.soundOn ) {
      return;
    }

    // Stops every clip so that at most one plays at a time.
    for ( int i = clips.length; --i >= 0; ) {
      clips[ i ].stop();
    }

    clips[ clip ].play( 1, 5 );
  }

  /**
   * Loads all sound clips from resources.
   */
  public final void loadClips() {
    try {
      clips = new AudioClip[ 3 ];
      for ( int i = -1; ++i < clips.length; ) {
        // Index 0..2 loads "/a.mmf", "/b.mmf" and "/c.mmf". A failure ends the loop, and later
        // slots stay null.
        clips[ i ] = new AudioClip( 1, "/" + ( char ) ( 'a' + i ) + ".mmf" );
      }
    } catch ( final Exception ex ) {
    }
  }

} // The Sound Player Class ends here
//=============================================//
//
// End of Sound Player Class
//
//=============================================//
