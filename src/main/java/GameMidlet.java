import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//=============================================//
//
// Main MIDlet Class
//
//=============================================//
/**
 * The entry point for the game.
 * This class handles the application lifecycle (startApp, pauseApp, destroyApp)
 * and initializes the main GameCanvas.
 */
public final class GameMidlet extends MIDlet {

  //=============================================//
  // Static Data
  //=============================================//
  public static GameMidlet instance;

  //=============================================//
  // Member Variables
  //=============================================//
  public GameCanvas canvas;

  //=============================================//
  // Constructors
  //=============================================//
  /**
   * Main constructor. Sets the singleton instance of the MIDlet.
   */
  public GameMidlet() {
    // exitApp reaches the MIDlet only through this field, so it must be set before the game loop
    // can end.
    instance = this;
  }

  //=============================================//
  // Public Methods - MIDlet Lifecycle
  //=============================================//
  /**
   * Starts or resumes the application. Initializes the game canvas
   * and sets it to the display if it hasn't been created yet.
   */
  public final void startApp() {
    // startApp runs again when resuming after a pause. The null check keeps a second canvas and
    // game thread from being made.
    if (canvas == null) {
      canvas = new GameCanvas();
      Display.getDisplay(this).setCurrent(canvas);
    }
  }

  /**
   * Pauses the application. (Method is empty, no action taken).
   */
  public final void pauseApp() {
  }

  /**
   * Destroys the application. (Method is empty, no action taken).
   */
  public final void destroyApp( boolean unconditional ) {
  }

  /**
   * Exits the application and notifies the container for clean shutdown.
   */
  public static final void exitApp() {
    // Notify the application management software that it can destroy the MIDlet
    instance.notifyDestroyed();

    // Drop the reference so the MIDlet can be released
    instance = null;
  }

} // The main class ends here...
//=============================================//
//
// End of Main MIDlet Class
//
//=============================================//
