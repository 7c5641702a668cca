package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

//=============================================//
//
// AudioClip Class (stand-in)
//
//=============================================//
/**
 * Stand-in for Samsung's com.samsung.util.AudioClip, the handset's API for its
 * MMF sound chip, which no registry serves. It holds only the members that
 * SoundPlayer calls: it opens the clip's jar resource, and plays nothing, since
 * no MMF sound chip is here.
 */
public class AudioClip {

  /**
   * Opens the clip.
   *
   * @param type The clip format (1: MMF).
   * @param file The clip's jar resource.
   * @throws IOException If the resource is missing.
   */
  public AudioClip( final int type, final String file ) throws IOException {
    // Only checks the file exists; unlike Samsung's, play here sounds nothing.
    final InputStream in = AudioClip.class.getResourceAsStream( file );
    if ( in == null ) {
      throw new IOException( file + " not found" );
    }
    in.close();
  }

  /**
   * Plays the clip: nothing to play it on here.
   */
  public void play( final int loop, final int volume ) {
  }

  /**
   * Stops the clip.
   */
  public void stop() {
  }

} // The AudioClip Class ends here
