import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//=============================================//
//
// GameCanvas Class
//
//=============================================//
/**
 * The main game canvas, handling the game loop, rendering, and user input.
 */
public final class GameCanvas extends Canvas implements Runnable {

  //=============================================//
  // Static Data
  //=============================================//
  public static int score = 0;

  /**
   * Image for double buffering/offscreen drawing.
   */
  public static final Image buffer = Image.createImage( 128, 128 );

  /**
   * Graphics context for the offscreen buffer image.
   */
  public static final Graphics bufferGraphics = buffer.getGraphics();

  //=============================================//
  // Static Variables
  //=============================================//
  public static int clipX = 0;
  /**
   * paint clips the offscreen buffer to this band. Widening clipWidth 8 px per frame gives the
   * reveal on the splash and on the menus.
   */
  public static int clipWidth = 128;

  /**
   * Static block: creates the asset and sound helpers.
   */
  static {
    // Static setup runs in text order, after buffer exists and before any GameCanvas is built.
    // Assets and sound clips are therefore loaded before the game thread starts.
    new GameAssets();
    new SoundPlayer();
  }

  /**
   * hideScreens clears both flags; startGame and showScreens each set just one of them.
   */
  public static boolean showGame = false;
  public static boolean showScreen = false; // Flag for the menu screens
  
  /**
   * Flag indicating if the game is currently in the splash/loading state.
   */
  public static boolean inSplash = true;
  
  /**
   * Current state of pressed game keys, stored in bits.
   * Bit 0 (1): Up
   * Bit 1 (2): Down
   * Bit 2 (4): Left
   * Bit 3 (8): Right
   * Bit 4 (16): Center/Select
   * Bit 5 (32): Key 0 or key code -8
   */
  public static int keys = 0;

  /**
   * Flag to enable or disable sound effects.
   */
  public static boolean soundOn = false;

  /**
   * Holds the splash screen bitmap image.
   */
  public static Image splashImage;

  /**
   * Unused pending flag
   */
  public static boolean pendingFlag = false;

  //=============================================//
  // Static Methods
  //=============================================//
  /**
   * Static variable to hold the Thread instance for the main loop.
   */
  public static Thread gameThread;

  /**
   * Flag indicating if the game loop is currently running.
   */
  public static boolean running = false;

  /**
   * Static method to begin the game thread if it is not already running.
   */
  public static final void startThread() {
    // If the 'running' flag is false, set it true and start the thread.
    // This ensures the game loop only starts once.
    if ( !running ) {
      // Thread.start() throws if called twice on the same thread, so the flag is set before the
      // first start.
      running = true;
      gameThread.start();
    }
  }

  /**
   * Initializes the core components of the game, typically called once
   * after all necessary assets have been loaded.
   */
  public static final void initGame() {
    // Instantiate the main components responsible for game logic and screen management.
    new BlockGame();
    new GameScreens();

    // Byte 0 of slot 0 is the sound setting written by toggleSound. Any nonzero value turns sound
    // on; zero leaves the default, off.
    if ( GameAssets.loadRecords()[ 0 ][ 0 ] != 0 ) {
      soundOn = true;
    }
    // Opens the menu system, which goes straight to score entry if a score is still pending.
    showScreens();
  }

  //=============================================//
  // Constructors
  //=============================================//
  /**
   * Main constructor for GameCanvas.
   * <p>
   * This links the rendering surface (GameCanvas)
   * with the main game loop thread (gameThread).
   */
  public GameCanvas() {
    // Create a new Thread instance, passing 'this' (the GameCanvas itself)
    // as the Runnable object. The thread will execute the GameCanvas's run() method.
    gameThread = new Thread( this );
    // Draw on the whole 128 x 128 screen
    setFullScreenMode( true );
    // Start the game loop immediately upon instantiation of the canvas.
    startThread();
  }

  //=============================================//
  // Public Methods - Thread Interface
  //=============================================//
  /**
   * Main game loop execution logic.
   * <p>
   * This method is executed in a separate thread (gameThread)
   * started from the constructor.
   * It is responsible for:
   * 1. Timing: Maintaining a consistent frame rate (e.g., 50 FPS).
   * 2. Rendering: Calling repaint() to trigger the Canvas's paint() method.
   * 3. Updating: Implicitly linked, as paint() calls GameScreens.render(),
   * which in turn calls updateState().
   */
  public final void run() {
    // Execute frame loop as long as running is true.
    while ( running ) {
      // The frame is timed from before repaint, so the 20 ms budget includes painting. A frame
      // that runs over yields instead of waiting.
      try {
        // --- Start: frame timing and synchronization ---
        // Capture the time at the beginning of the frame.
        final long startTime = System.currentTimeMillis();
        // Target time delay for the frame (20ms = 50 frames per second).
        final long delay = 20;
        // Calculate the difference (time spent simulating frame)
        long elapsed = 0;

        // Force a screen refresh (call paint()).
        repaint();
        // Ensure that all pending repaint requests are processed immediately.
        serviceRepaints();

        // --- Synchronization and throttling ---
        if ( ( elapsed = System.currentTimeMillis() - startTime ) < delay ) {
          // The strict < keeps the timeout at least 1 ms, since wait(0) would block until
          // notified. wait also needs this monitor held. A 7 ms frame waits 13 ms.
          synchronized ( this ) {
            // If the frame executed too fast, wait for the remaining
            // time to reach the target frame rate.
            wait( delay - elapsed );
          }
        } else {
          // If the frame took longer than the target delay, yield
          // execution to allow other threads to run.
          Thread.yield();
        }
      } catch ( final Exception ex ) {
        // Catch any interruptions or errors within the loop to maintain stability.
      }
    }

    // After the 'running' flag is set to false (in GameScreens.updateState), exit the MIDlet.
    GameMidlet.exitApp();
  }

  //=============================================//
  // Public Methods - Rendering and Event Handling
  //=============================================//
  /**
   * Main drawing/render method, called by the system after repaint().
   */
  public final void paint( final Graphics graphics ) {
    // Any exception drops the rest of this frame; the next repaint draws again.
    try {
      // Set the clipping rectangle for the graphics context
      bufferGraphics.setClip( clipX, 0, clipWidth, 128 );
      // If currently in the splash/loading state
      if ( inSplash ) {
        // If game assets are still loading
        if ( GameAssets.remaining > 0 ) {
          // Draw the loading progress bar
          GameAssets.drawLoadingProgress( bufferGraphics );
          // If loading is complete during this draw call
          if ( GameAssets.remaining == 0 ) {
            // Reset clip width and load the main splash image
            clipWidth = 0;
            // The clipWidth reset just above hides the splash, which then widens 8 px per frame:
            // 16 frames to 128, about 320 ms.
            splashImage = Image.createImage( "/splash.png" );
            // Initialize the bitmap font system
            BitmapFont.init();
            // Clear any input keys
            clearKeys();
          }
          // Draw the buffer to the screen and return
          graphics.drawImage( buffer, 0, 0, 0 );
          // Until the remaining count reaches zero, only the progress bar is shown.
          return;
        }
        // If the game is still fading in (clipWidth < 128)
        if ( clipWidth < 128 ) {
          // Increase clip width to create a reveal effect
          clipWidth += 8;
        }
        // If the fade-in is complete and a specific key is pressed
        else if ( ( keys & 48 ) != 0 ) {
          // Dispose of the splash image
          splashImage = null;
          // Request garbage collection
          System.gc();
          // Initialize the main game components
          initGame();
          // Reset clip width and clear keys
          clipWidth = 0;
          // clipWidth 0 lets GameScreens.updateState widen the menu from nothing. Keys are cleared
          // so that the press that left the splash does not also select a menu item.
          clearKeys();
          // Transition out of the splash screen state
          inSplash = false;
          // Draw the buffer and return
          graphics.drawImage( buffer, 0, 0, 0 );
          return;
        }
        // Draw the main splash screen image (or the part currently revealed by clipping)
        bufferGraphics.drawImage( splashImage, 0, 0, 0 );
        // Blink the prompt based on the system clock
        if ( ( System.currentTimeMillis() & 767 ) > 384 ) {
          // Draw "PRESS 5 KEY" text
          BitmapFont.drawTextCentered( "PRESS 5 KEY", 64, 128 - BitmapFont.charHeight - 2,
              bufferGraphics );
        }
        // Draw the buffer and return
        graphics.drawImage( buffer, 0, 0, 0 );
        // (t & 767) exceeds 384 only when the 512 bit is set, since the other bits add to at most
        // 255. The prompt above therefore shows for 512 ms of every 1024.
        return;
      }
      // If the block game is active
      if ( showGame ) {
        // Draw the main block game elements
        BlockGame.paint( bufferGraphics );
        // Draw the buffer
        graphics.drawImage( buffer, 0, 0, 0 );
      }
      // If the menu screens are not active, stop here
      if ( !showScreen ) {
        // With neither flag set, nothing is copied and the screen keeps its last frame.
        return;
      }
      // Render the menu screens
      GameScreens.render( bufferGraphics );
      // Draw the buffer to the screen
      graphics.drawImage( buffer, 0, 0, 0 );
    } catch ( final Exception ex ) {
      return;
    }
  }

  /**
   * Key handling method, called when a key is pressed.
   */
  public final void keyPressed( int code ) {

    // Bits are OR-ed in, so holding two keys sets both bits; keyReleased clears all bits at once.
    switch ( code ) {
      // These keys return before the game action lookup, so they never set a bit, even where the
      // device maps them to an action.
      case KEY_STAR: // '*' key
      case KEY_POUND: // '#' key
      case KEY_NUM7: // Numeric 7 key
      case KEY_NUM9: // Numeric 9 key
      case KEY_NUM3: // Numeric 3 key
      case KEY_NUM1: // Numeric 1 key
        // Ignore these keys
        return;
      case KEY_NUM0: // Numeric 0 key
      // -8 sets the same bit as key 0. Together with select (16), this bit makes up the confirm
      // mask 48.
      case -8: // Device-specific key code
        // Set the '0' key flag
        keys |= 32;
        return;
      case KEY_NUM4: // Numeric 4 key
        // Set the 'Left Arrow' key flag
        keys |= 4;
        return;
      case KEY_NUM5: // Numeric 5 key
        // Set the 'Center/Select' key flag
        keys |= 16;
        return;
      case KEY_NUM6: // Numeric 6 key
        // Set the 'Right Arrow' key flag
        keys |= 8;
        return;
      case KEY_NUM8: // Numeric 8 key
        // Set the 'Down Arrow' key flag
        keys |= 2;
        return;
      case KEY_NUM2: // Numeric 2 key
        // Set the 'Up Arrow' key flag
        keys |= 1;
        return;
      // getGameAction throws IllegalArgumentException for an invalid key code; the catch drops
      // such presses.
      default:

        // Handle game actions for non-numeric keys (e.g., generic device keys)
        try  {
		    // Convert the key code to a standard game action
		   switch ( getGameAction( code ) ) {
		      case UP: // Up arrow game action
		        // Set the 'Up Arrow' key flag
		        keys |= 1;
		        return;
		      case LEFT: // Left arrow game action
		        // Set the 'Left Arrow' key flag
		        keys |= 4;
		        return;
		      case DOWN: // Down arrow game action
		        // Set the 'Down Arrow' key flag
		        keys |= 2;
		        return;
		      case RIGHT: // Right arrow game action
		        // Set the 'Right Arrow' key flag
		        keys |= 8;
		        return;
		      case FIRE: // Fire/Center action
		        // Set the 'Center/Select' key flag
		        keys |= 16;
		        return;
		    } 
		} catch (Exception ex) {
			 return;
		}
    }
  }

  /**
   * Key handling method, called when a key is released.
   */
  public final void keyReleased( final int code ) {
    // Any release clears all key flags
    keys = 0;
  }

  //=============================================//
  // Static Methods
  //=============================================//
  /**
   * Call to clear all key states.
   */
  public static final void clearKeys() {
    // Reset the global key state to zero
    keys = 0;
  }

  /**
   * Shows the block game and resets its state.
   */
  public static final void startGame() {
    // Hide all active full-screen game screens
    hideScreens();
    // Enable the display of the block game
    showGame = true;
    // Initialize/reset the core game board and state
    BlockGame.init();
    // Clear any active keyboard input flags
    clearKeys();
  }

  /**
   * Starts a new game in automatic mode.
   * This is a demo function that sets up the game board to be played automatically.
   */
  public static final void startDemo() {
    // Hide all active full-screen game screens
    hideScreens();
    // Enable the display of the block game
    showGame = true;
    // Initialize/reset the core game board and state
    BlockGame.init();
    // Enable the automatic game mode (AI or self-playing)
    BlockGame.autoMode = true;
    // Set the level to a random starting level between 0 and 15
    BlockGame.level = random.nextInt() & 15;
    // Advance the game logic to generate the first block and start the level
    BlockGame.advanceLevel( true );
    // Disable sound effects for the auto-play mode
    soundOn = false;
    // Disable the in-game hints
    BlockGame.hintShown = true;
    // Clear any active keyboard input flags
    clearKeys();

  }

  /**
   * Shows the menu screens.
   */
  public static final void showScreens() {
    // Hide all active full-screen game screens
    hideScreens();
    // Enable the display of the screens
    showScreen = true;
    // Reset the state of the GameScreens class for a new transition sequence
    GameScreens.resetState();
    // Clear any active keyboard input flags
    clearKeys();
  }

  /**
   * Disables the visibility of all major full-screen game components.
   */
  public static final void hideScreens() {
    // Disable the block game display flag
    showGame = false;
    // Disable the full-screen UI display flag
    showScreen = false;
    // Request Garbage Collection
    System.gc();
    // Clear any active keyboard input flags
    clearKeys();
  }

  /**
   * Toggles the sound effects on/off state and saves the new setting.
   */
  public static final void toggleSound() {
    // Load the current game records from persistent storage
    byte[][] bytes = GameAssets.loadRecords();

    // If sound is currently ON
    if ( soundOn ) {
      // Turn sound OFF
      soundOn = false;
      // Set the sound setting flag (index [0][0]) to 0 (false)
      bytes[ 0 ][ 0 ] = 0;
    } else { // If sound is currently OFF
      // Turn sound ON
      soundOn = true;
      // Set the sound setting flag (index [0][0]) to 1 (true)
      bytes[ 0 ][ 0 ] = 1;
    }
    // Save the updated game records back to persistent storage
    GameAssets.saveRecords( bytes );
  }

  //=============================================//
  // Static Variables (Instances)
  //=============================================//
  /**
   * Static instance of the Random number generator.
   * It's initialized with the current system time for non-deterministic results.
   */
  public static final Random random = new Random( System.currentTimeMillis() );

} // End Of GameCanvas Class
//=============================================//
//
// End GameCanvas Class
//
//=============================================//
