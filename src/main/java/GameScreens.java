import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//=============================================//
//
// Game Screens Class
//
//=============================================//
/**
 * Manages the different game screens, including the main menu,
 * high score display, instructions, and high score entry.
 */
public final class GameScreens {

  //=============================================//
  // Member Variables
  //=============================================//
  public static Image scoreTitle;
  public static Image backImage;
  public static Image loadingImage;
  public static Image offImage;
  public static Image onImage;
  public static Image helpImage;
  public static Image aboutImage;
  public static Graphics graphics;
  
  // Background and timer variables
  public static int bgTileWidth, bgTileHeight, bgScroll;
  public static long timeoutAt;
  
  // Current screen state (-1: none, 0: menu, 1: highscores, 2: help, 4: about, 6: entry)
  public static int screen;
  
  // High score data arrays
  public static String[] names, scoreTexts;
  public static int[] scores;
  
  // Animation reveal variables
  public static int revealLeft, revealRight;
  public static long pauseUntil;
  public static boolean transitioning;
  
  // State management flags
  public static boolean opening;
  public static boolean exiting;
  public static boolean hasSave;
    
  // Menu/Score List state
  public static int menuIndex;
  public static int blinkTimer;
  public static int scrollY;
  public static int helpScroll;
  public static int prevScreen; // Screen to return to
  public static int menuY, menuX;
  
  // High score entry state
  public static int editIndex;
  public static int cursorPos;


  //=============================================//
  // Member Methods - Initialization and Reset
  //=============================================//
  /**
   * Resets all state variables to their default start-up values.
   */
  public static final void resetState() {
    exiting = false;
    menuIndex = 0;
    helpScroll = 0;
    revealLeft = 0;
    revealRight = 1;
    opening = true;
    transitioning = true;
    
    // loadImages sets menuIndex from the save state. The score check below runs after it, so a
    // pending score overrides that choice.
    loadImages();
    
    timeoutAt = 30000 + System.currentTimeMillis();
    
    // If score > 0 (i.e., just finished a game), jump to the high score entry/highscore screen
    if ( GameCanvas.score != 0 ) {
      // Index 7 has no menu item. opening false closes the menu at once, and checkTransition case
      // 7 then opens score entry.
      menuIndex = 7; 
      opening = false;
      transitioning = true;
    }
  }

  //=============================================//
  // Member Methods - Rendering and Logic
  //=============================================//
  /**
   * Main rendering loop for the menu system.
   */
  public static final void render( final Graphics gfx ) {
    graphics = gfx;
    
    // updateState runs first because it may leave the menus and release images. checkTransition
    // follows updateReveal so it sees this frame's reveal position.
    updateState();
    updateReveal();
    checkTransition();
    drawBackground();
    
    // Switch to the correct screen logic/drawing method
    switch ( screen ) {
    	// Main Menu
    	case 0:{
    	  moveMenuCursor();
    	  drawMenu();
    	  break;
    	}
    	
    	
    	// High Score List
    	case 1:{
    	  drawScoreList();
    	  break;
    	}
    	
    	
    	// Help Screen
    	case 2:{
    	  scrollHelp();
    	  drawHelpScreen();
    	  break;
    	}

    	
    	// About Screen
    	case 4:{
    	  drawAboutScreen();
    	  break;
    	}

    	
    	// Name Entry Screen
    	case 6:{
     	  editName();
          drawEntryScreen();
          break;
    	}

    }
    
    // Keys are read after drawing, so a select pressed now starts the closing reveal next frame.
    handleMenuKeys();
  }

  /**
   * Loads the primary menu images and checks for a saved game state.
   */
  public static final void loadImages() {
    backImage = GameAssets.getImage( "m_back.png" );
    bgTileWidth = backImage.getWidth();
    bgTileHeight = backImage.getHeight();
    loadingImage = GameAssets.getImage( "loading.png" );
    
    // Byte 0 of slot 2 is -1 when no game is saved; the cursor then starts on NEW GAME.
    if ( GameAssets.loadRecords()[ 2 ][ 0 ] == -1 ) {
      hasSave = false;
      menuIndex = 1;
    } else {
      hasSave = true;
      menuIndex = 0;
    }
    showTitleMenu();
  }

  /**
   * Loads and sets up resources for the main menu.
   */
  public static final void showTitleMenu() {
    releaseImages( false );
    onImage = GameAssets.getImage( "m_on.png" );
    offImage = GameAssets.getImage("m_off.png");

    // Center the menu image
    menuX = ( 128 - offImage.getWidth() ) / 2;
    menuY = ( 128 - offImage.getHeight() ) / 2;
    
    screen = 0; // Menu
  }

  /**
   * Loads and sets up resources for the high score list.
   */
  public static final void showScoreList() {
    releaseImages( false );
    BitmapFont.setFont( 0 );
    // Rows are 27 px. 702 starts the list 26 rows down, so rows for ranks above 20 stay blank
    // until it scrolls into range.
    scrollY = 27 * 26; // Start point for score animation
    loadScores();
    screen = 1; // High Score List
  }

  /**
   * Prepares the screen for the high score entry, if the current score is high enough.
   */
  public static final void showHighScoreEntry() {
    releaseImages( false );
    scoreTitle = GameAssets.getImage( "m_score.png" );
    BitmapFont.setFont( 0 );
    
    loadScores();
    
    final int currentScore = GameCanvas.score;
    // Cleared before the check so that a later resetState does not enter score entry again.
    GameCanvas.score = 0;
    
    // Check if the score is high enough to enter initials
    for ( int i = scores.length - 1; i >= 0; i-- ) {
      // Scores are stored lowest first, with the best in slot 19. The >= places a new score above
      // an equal old one.
      if ( currentScore >= scores[ i ] ) {
        shiftScores( i );
        
        editIndex = i; // Index for the new score
        cursorPos = 0; // Start on the first letter
        names[ i ] = "AAA";
        scores[ i ] = currentScore;
        scoreTexts[ i ] = "" + currentScore; 
        screen = 6; // High score entry
        return;
      }
    }
    
    // If not a high score, skip to the high score list display
    menuIndex = 2; 
    // Not a high score: menuIndex 2 makes the next completed transition open the leaderboard.
    checkTransition();
  }
  
  /**
   * Shifts all scores/names below the insertion point down.
   */
  public static final void shiftScores( final int index ) {
    // Moves entries 1..index down one slot and drops slot 0, the lowest. With index 0 nothing
    // moves and the caller overwrites slot 0.
    for ( int i = 1; i <= index; i++ ) {
      scoreTexts[ i - 1 ] = scoreTexts[ i ];
      names[ i - 1 ] = names[ i ];
      scores[ i - 1 ] = scores[ i ];
    }
  }  

  /**
   * Loads saved high score records from persistent storage.
   */
  public static final void loadScores() {
    names = null;
    names = new String[ 20 ];
    scoreTexts = null;
    scoreTexts = new String[ 20 ];
    scores = null;
    scores = new int[ 20 ];
    
    byte[][] data = GameAssets.loadRecords();
    // Each of the 20 entries is a 4-byte int plus three 2-byte chars, 200 bytes in all.
    ByteArrayInputStream bais = new ByteArrayInputStream( data[ 1 ] );
    DataInputStream dis = new DataInputStream( bais );
    
    // A short or empty record ends the loop early; the later entries keep score 0 and null texts.
    try {
      for ( int i = 0; i < scores.length; i++ ) {
        scores[ i ] = dis.readInt();
        String padded = "000000" + scores[ i ];
        // Keeps the last five digits after zero padding: 42 becomes "00042".
        scoreTexts[ i ] = padded.substring( padded.length() - 5, padded.length() );
        names[ i ] = "" + dis.readChar() + dis.readChar() + dis.readChar();
      }
      dis.close();
    } catch ( final Exception ex ) {
    }
    
    System.gc();
  }

  /**
   * Saves the current high score list back to persistent storage.
   */
  public static final void saveScores() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream( baos );
    
    try {
      // Write new data
      for ( int i = 0; i < scores.length; i++ ) {
        dos.writeInt( scores[ i ] );
        // Names must stay exactly three chars, or the 10-byte entries that loadScores reads fall
        // out of step.
        dos.writeChars( names[ i ] );
      }
      
      // Only slot 1 is replaced; the other slots are written back as loaded.
      final byte[][] data = GameAssets.loadRecords();
      data[ 1 ] = baos.toByteArray();
      GameAssets.saveRecords( data );
      dos.close();
    } catch ( final Exception ex ) {
    }
  }

  /**
   * Loads and sets up resources for the help screen.
   */
  public static final void showHelp() {
    releaseImages( false );
    helpImage = GameAssets.getImage( "m_help.png" );
    screen = 2; // Help
  }

  /**
   * Loads and sets up resources for the about screen.
   */
  public static final void showAbout() {
    releaseImages( false );
    aboutImage = GameAssets.getImage("m_about.png");
    screen = 4; // About
  }
  
  /**
   * Handles menu key input (SELECT or key 0).
   */
  public static final void handleMenuKeys() {
    // Score entry reads its own keys in editName, and input is ignored while a reveal runs.
    if ( transitioning || screen == 6 ) {
    	return;
    }
    
    if ( ( GameCanvas.keys & 48 ) != 0 ) { // SELECT or key 0
      // The click plays under the old sound setting, since toggleSound runs after it.
      SoundPlayer.playClip( 2 );
      GameCanvas.clearKeys();
      
      if ( menuIndex == 4 ) { // SOUND toggle option
          GameCanvas.toggleSound();
          return;
      }
      
      // Cannot select 'CONTINUE GAME' if no save exists (menuIndex 0)
      if ( menuIndex == 0 && !hasSave ) {
    	  return;
      }
      
      // Starts the closing reveal, and checkTransition acts on menuIndex once it ends. On a
      // sub-screen menuIndex is 128, so select returns to the menu.
      opening = false;
    }
  }

  /**
   * Handles menu cursor movement (UP/DOWN keys).
   */
  public static final void moveMenuCursor() {
    if ( transitioning ) {
    	return;
    }
    
    // Move down (DOWN or RIGHT)
    if ( ( GameCanvas.keys & 10 ) != 0 && menuIndex < 6 ) {
      // The cursor stays within 0..6; 10 is DOWN|RIGHT and 5 is UP|LEFT. Keys are cleared after a
      // move, so one press moves one step and the UP check cannot also fire this frame. Each move
      // restarts the 30 s timeout.
      menuIndex++;
      GameCanvas.clearKeys();
      SoundPlayer.playClip( 2 );
      timeoutAt = 30000 + System.currentTimeMillis();
    }
    
    // Move up (UP or LEFT)
    if ( ( GameCanvas.keys & 5 ) != 0 && menuIndex > 0 ) {
      menuIndex--;
      GameCanvas.clearKeys();
      SoundPlayer.playClip( 2 );
      timeoutAt = 30000 + System.currentTimeMillis();
    }
  }

  /**
   * Handles vertical scrolling of the help screen.
   */
  public static final void scrollHelp() {
    if ( transitioning ) 
    	return;
    
    // Scroll down (DOWN or RIGHT)
    if ( ( GameCanvas.keys & 10 ) != 0 ) {
      // Keys are not cleared here, so a held key scrolls 2 px every frame. The floor keeps the
      // image bottom in the 116 px view: a 300 px image stops at -184. An image shorter than 116
      // px gives a positive floor, which the UP branch clamps back to 0.
      helpScroll -= 2;
      if ( helpScroll < -helpImage.getHeight() + 116 ) {
    	  helpScroll = -helpImage.getHeight() + 116;
      }
    }
    
    // Scroll up (UP or LEFT)
    if ( ( GameCanvas.keys & 5 ) != 0 ) {
      helpScroll += 2;
      if ( helpScroll > 0 ) {
    	  helpScroll = 0;
      }
    }
  }

  /**
   * Draws a scrolling, tiled background with a loading indicator during transitions.
   */
  public static final void drawBackground() {
    graphics.setClip( 0, 0, 128, 128 );
    
    // Draw scrolling background tiles (3x4 grid)
    for ( int column = 0; column < 3; column++ ) {
      // Four rows shifted by bgScroll in (-tileHeight, 0] cover 128 px only if tiles are at least
      // 43 px tall. Three columns likewise need tiles 43 px wide.
      graphics.drawImage( backImage, bgTileWidth * column, bgScroll + bgTileHeight * 0, 0 );
      graphics.drawImage( backImage, bgTileWidth * column, bgScroll + bgTileHeight * 1, 0 );
      graphics.drawImage( backImage, bgTileWidth * column, bgScroll + bgTileHeight * 2, 0 );
      graphics.drawImage( backImage, bgTileWidth * column, bgScroll + bgTileHeight * 3, 0 );
    }
    
    // Advance background scroll loop
    bgScroll -= 1;
    // The step is exactly 1, so equality is enough to wrap after one full tile.
    if ( bgScroll == -bgTileHeight ) {
      bgScroll = 0;
    }
    
    // No loading indicator when the exit option is selected
    if ( menuIndex == 6 ) {
    	return;
    }
    
    // Draw loading indicator while the screen is closing or transitioning
    if ( ( !opening && revealLeft < 128 ) || transitioning ) {
      // While closing, the indicator shows in the strip the content has already left,
      // 0..revealLeft.
      graphics.setClip( 0, 0, revealLeft, 128 );
      graphics.drawImage( loadingImage, ( 128 - loadingImage.getWidth() ) / 2,
          128 - loadingImage.getHeight() - 2, 0 );
    }
    
    /* Draw loading indicator while the screen is opening */
    if ( opening && revealRight < 128 ) {
      // While opening, it shows right of revealRight, where the content is not drawn yet.
      graphics.setClip( revealRight, 0, 128, 128 );
      graphics.drawImage( loadingImage, ( 128 - loadingImage.getWidth() ) / 2,
          128 - loadingImage.getHeight() - 2, 0 );
    }
  }

  /**
   * Draws the main menu options and highlight cursor.
   */
  public static final void drawMenu() {
    // setClip takes a width here. Opening grows the visible part from the left edge, and closing
    // moves its left edge right.
    graphics.setClip( revealLeft, 0, revealRight, 128 );
    
    // Calculate height of a single menu item (11 states are on one large image)
    final int menuHeight = onImage.getHeight() / 11;
    
    // Draw main menu background
    graphics.drawImage( offImage, menuX, menuY, 0 );
    
    //draw the cursor
    graphics.clipRect( 0, menuY + menuHeight * menuIndex, 128, menuHeight );
    // Rows 0..6 of onImage are the highlighted items. Clipping to row menuIndex lays just the
    // cursor row over offImage.
    graphics.drawImage( onImage, menuX, menuY, 0 );
    
    // Draw the disabled form of 'CONTINUE GAME' when no save exists
    if ( !hasSave ) {
      graphics.setClip( revealLeft, menuY, revealRight, menuHeight );
      if ( menuIndex == 0 ) { // 'CONTINUE GAME' is under the cursor
        // Shifting up 8 rows puts row 8 of onImage in row 0's place, and 7 rows puts row 7 there:
        // the disabled CONTINUE forms.
        graphics.drawImage( onImage, menuX, menuY - menuHeight * 8, 0 );
      } else {
        graphics.drawImage( onImage, menuX, menuY - menuHeight * 7, 0 );
      }
    }
    
    // Draw the 'SOUND' item in its off state
    if ( !GameCanvas.soundOn ) {
      // menuY + 4h - 10h puts row 10 in row 4's place, and -9h puts row 9 there: the sound-off
      // forms.
      graphics.setClip( revealLeft, menuY + menuHeight * 4, revealRight, menuHeight );
      if ( menuIndex == 4 ) { // 'SOUND' is under the cursor
        graphics.drawImage( onImage, menuX, menuY + menuHeight * 4 - menuHeight * 10, 0 );
      } else {
        graphics.drawImage( onImage, menuX, menuY + menuHeight * 4 - menuHeight * 9, 0 );
      }
    }
    
    // Once the menu has timed out, close it on NEW GAME: updateState starts the demo
    if ( opening && timeoutAt < System.currentTimeMillis() ) {
      menuIndex = 1;
      opening = false;
    }
  }

  /**
   * Draws the scrolling instructions screen.
   */
  public static final void drawHelpScreen() {
    graphics.setClip( revealLeft, 0, revealRight, 128 );
    // Clipping area for text content
    graphics.clipRect( 0, 6, 128, 116 ); 
    // Draw image, centered horizontally, with vertical offset for scrolling
    graphics.drawImage( helpImage, ( 128 - helpImage.getWidth() ) / 2,
        helpScroll + 6, 0 );
  }

  /**
   * Draws the static 'about' screen.
   */
  public static final void drawAboutScreen() {
    graphics.setClip( revealLeft, 0, revealRight, 128 );
    // Draw image, centered horizontally and vertically
    graphics.drawImage( aboutImage, ( 128 - aboutImage.getWidth() ) / 2,
        ( 128 - aboutImage.getHeight() ) / 2, 0 );
  }

  /**
   * Draws the animated high score list.
   */
  public static final void drawScoreList() {
    // Starting at 702, the list climbs 2 px a frame. When scrollY / 27 reaches 5 the step is
    // undone, so it rests at 162 with listRank 6.
    scrollY -= 2; // Continuous scrolling effect
    
    int listRank = scrollY / 27;
    if ( listRank == 5 ) {
      scrollY += 2;
      listRank++;
    }
    
    // This equals 6 - scrollY % 27: 700 gives -19 and 162 gives 6. At rest, rank 1 sits at y 6 and
    // rank 5 at 114.
    final int offset = 27 - ( scrollY - ( scrollY / 27 ) * 27 ) + 6 - 27;

    // Six rows are drawn from the bottom up. Rank r reads slot 20 - r, so rank 1 is slot 19, and
    // ranks above 20 are skipped.
    for ( int i = 5; i >= 0; i-- ) {
      if ( listRank <= 20 ) {
        graphics.setClip( revealLeft, 6, revealRight, 116 );
        // Draw Rank
        BitmapFont.drawText( "" + listRank, 20, offset + i * 27, graphics );
        // Draw Name
        BitmapFont.drawText( names[ 20 - listRank ], 43, offset + i * 27, graphics );
        // Draw Score
        BitmapFont.drawText( scoreTexts[ 20 - listRank ], 78, offset + i * 27, graphics );
      }
      listRank--;
    }
  }


  /**
   * Controls the horizontal reveal animation for transitions.
   */
  public static final void updateReveal() {
    transitioning = false;
    
    // Animation for opening (screen appears from left to right)
    if ( opening && revealRight < 128 ) {
      // Starting from 1, eight px a frame reaches 129 in 16 frames; revealLeft closes from 0 in 16
      // frames too.
      revealRight += 8;
      transitioning = true;
    }
    
    // Animation for closing (screen disappears from left to right)
    if ( !opening && revealLeft < 128 ) {
      revealLeft += 8;
      // Renewed on every closing step, so the pause runs at least 1 s from the last step.
      pauseUntil = System.currentTimeMillis() + 1000; // Short pause before next transition
      transitioning = true;
    }
  }

  /**
   * Handles cleanup and state transitions when the screen is exiting.
   */
  public static final void updateState() {
    // Handle the screen expansion animation
    if ( !exiting && GameCanvas.clipWidth < 128 ) {
      // Widens the band that was set to 0 when the splash ended, 8 px per frame.
      GameCanvas.clipWidth += 8;
    }
    
    if ( !exiting ) {
      return;
    }
    
    // Start cleanup for exit
    releaseImages( true );
    // releaseImages(true) drops the background as well, since the menus are left here.
    GameCanvas.clipWidth = 1;
    
    
    // CONTINUE GAME
    if ( menuIndex == 0 ) { // Load saved game state
      GameCanvas.startGame();
      byte[][] bytes;
      // The save holds six bytes, a long, two ints and the board. readFully needs the full board
      // length, or the catch leaves a partly restored game.
      if ( ( bytes = GameAssets.loadRecords() )[ 2 ][ 0 ] != -1 ) {
        try {
          final ByteArrayInputStream bais = new ByteArrayInputStream( bytes[ 2 ] );
          DataInputStream dis = new DataInputStream( bais );
          
          // Restore game state variables from saved array
          BlockGame.level = dis.readByte();
          BlockGame.lives = dis.readByte();
          BlockGame.savedLevel = dis.readByte();
          BlockGame.savedLevelCopy = dis.readByte();
          BlockGame.bestLevel = dis.readByte();
          BlockGame.lastLevel = dis.readByte();
          // The stored long is relative; adding the current time rebases it on this run.
          BlockGame.startTime = dis.readLong() + System.currentTimeMillis(); // Adjust time
          BlockGame.score = dis.readInt();
          GameCanvas.score = dis.readInt();
          dis.readFully( BlockGame.board );
          
          BlockGame.endTurn(); // Resume the restored game
          dis.close();
        } catch ( final Exception ex ) {
        }
      }
    } else if ( menuIndex == 1 ) { // New game, or the demo once the menu has timed out
      // Once the timeout has passed, the demo starts instead of a player's game.
      if ( timeoutAt < System.currentTimeMillis() ) {
    	  GameCanvas.startDemo();
    	  return;
      }
      GameCanvas.startGame();
    } else if ( menuIndex == 6 ) { 
    	// Stop the game loop
      GameCanvas.running = false;
    }
  }

  /**
   * Handles the completion of a screen animation and the transition to a new screen.
   */
  public static final void checkTransition() {
    // Only check for transition after the current screen has closed (revealLeft >= 128)
    if ( opening || revealLeft < 128 ) {
      return;
    }
    
    // screen -1 draws no content while the pause runs.
    screen = -1; // Reset screen ID
    transitioning = true;
    
    // Respect the pause time between animations
    if ( pauseUntil > System.currentTimeMillis() ) {
    	return;
    }
    
    // Cases 0 and 1 only set exiting; updateState acts on it first thing next frame.
    switch ( menuIndex ) {
      case 0: { // CONTINUE SAVED GAME
        exiting = true;
        break;
      }
      
      case 1: { // NEW GAME
        exiting = true;
        break;
      }
      
      case 2: { // LEADERBOARD
        // The sub-screen's index is kept so that case 128 puts the cursor back on it.
        prevScreen = menuIndex;
        menuIndex = 128; // Special index for post-animation transition
        showScoreList();
        break;
      }
      
      case 3: { // INSTRUCTIONS
        prevScreen = menuIndex;
        menuIndex = 128;
        showHelp();
        break;
      }
      
      case 5: { // ABOUT
        prevScreen = menuIndex;
        menuIndex = 128;
        showAbout();
        break;
      }
      
      case 6: { // Exit
    	GameMidlet.exitApp();
    	break;
      }
      
      case 7: { // Triggered by game over
        // prevScreen 2 puts the menu cursor on LEADERBOARD afterwards. menuIndex 2 makes closing
        // the entry screen open the leaderboard.
        prevScreen = 2;
        menuIndex = 2;
        showHighScoreEntry();
        break;
      }
      
      case 128: { // Return to main menu from a sub-screen
        menuIndex = prevScreen;
        showTitleMenu();
        timeoutAt = 30000 + System.currentTimeMillis();
        break;
      }
    }
    
    // Start the opening animation for the new screen
    opening = true;
    // This runs for every case, so the chosen screen always opens from the left.
    revealLeft = 0;
    revealRight = 1;
  }

  /**
   * Draws the high score entry screen (title, rank, initials).
   */
  public static final void drawEntryScreen() {
    // Four strips; looping 3..0 with a two-strip step places strips 3, 2, 1 and 0 at 25, 25+2h,
    // 25+4h and 25+6h.
    final int letterHeight = scoreTitle.getHeight() / 4;
    final int titleX = ( 128 - scoreTitle.getWidth() ) / 2;
    int titleY = 25;
    final String initials = "" + names[ editIndex ].charAt( 0 ) + ":" 
                              + names[ editIndex ].charAt( 1 ) + ":" 
                              + names[ editIndex ].charAt( 2 );
    final StringBuffer sinitials = new StringBuffer( initials );
    
    // Blink the current letter
    blinkTimer = ( blinkTimer + 1 ) & 31;
    // The letter is blanked for 16 of every 32 frames. cursorPos 0..2 maps to 0, 2 and 4 in
    // "A:B:C", and a space draws nothing.
    if ( blinkTimer > 15 ) {
      sinitials.setCharAt( cursorPos * 2, ' ' );
    }
    
    // Draw the title image strip by strip
    for ( int i = 3; i >= 0; i-- ) {
      graphics.setClip( revealLeft, 0, revealRight, 128 );
      graphics.clipRect( titleX, titleY, 128, letterHeight );
      graphics.drawImage( scoreTitle, titleX, titleY - letterHeight * i, 0 );
      titleY += letterHeight * 2;
    }
    // The rank sits in the gap at 25 + 3h and the initials at 25 + 7h. 20 - editIndex makes slot
    // 19 rank 1.
    int textY = 25 + letterHeight * 3;
    
    // Draw Rank
    int xpos = ( 128 - BitmapFont.getTextWidth( "" + ( 20 - editIndex ) ) ) / 2;
    graphics.setClip( revealLeft, 0, revealRight, 128 );
    BitmapFont.drawText( "" + ( 20 - editIndex ), xpos, textY, graphics );
    textY += letterHeight * 4;
    
    // Draw Initials
    xpos = ( 128 - BitmapFont.charWidth * 5 ) / 2;
    // Five cells are centred for "A:B:C".
    graphics.setClip( revealLeft, 0, revealRight, 128 );
    BitmapFont.drawText( sinitials.toString(), xpos, textY, graphics );
  }

  /**
   * Handles character input for the name/initials entry screen.
   */
  public static final void editName() {
    // Only allow editing while the screen is open
    if ( !opening ) {
    	return;
    }

    final StringBuffer sname = new StringBuffer( names[ editIndex ] );
    
    // The value must match one bit exactly, so two keys held together do nothing. Keys are cleared
    // below, so each press acts once.
    switch ( GameCanvas.keys & 0x7F ) { // Mask to handle multiple key states
      case 1: { // UP (previous letter)
        char ch;
        // Letters wrap within A..Z: A steps back to Z, and Z forward to A.
        if ( ( ch = ( char ) ( sname.charAt( cursorPos ) - 1 ) ) < 'A' ) {
          ch = 'Z';
        }
        sname.setCharAt( cursorPos, ch );
        // Resets the blink so the changed letter shows at once.
        blinkTimer = 0;
        break;
      }
      
      case 2: { // DOWN (next letter)
        char ch;
        if ( ( ch = ( char ) ( sname.charAt( cursorPos ) + 1 ) ) > 'Z' ) {
          ch = 'A';
        }
        sname.setCharAt( cursorPos, ch );
        blinkTimer = 0;
        break;
      }
      
      case 4: { // LEFT (move cursor left)
        if ( cursorPos > 0 ) {
        	cursorPos--;
        }
        break;
      }
      
      case 8: { // RIGHT (move cursor right)
        if ( cursorPos < 2 ) {
        	cursorPos++;
        }
        break;
      }
      
      case 16: { // Fire button
        if ( cursorPos < 2 ) {
        	cursorPos++;
        	break;
        }
        
        // At the last character, save and exit
        saveScores();
        // The close that follows opens the leaderboard, since case 7 left menuIndex at 2.
        opening = false;
        break;
      }

    }
    
    // Written back every frame, even when no letter changed.
    names[ editIndex ] = sname.toString();
    GameCanvas.clearKeys();
  }

  //=============================================//
  // Member Methods - Utility
  //=============================================//
  /**
   * Clears image references and performs garbage collection.
   * @param deep If true, the background and loading images are released too.
   */
  public static final void releaseImages( final boolean deep ) {
    scoreTitle = null;
    
    // The background and loading images are drawn on every menu frame, so they are kept unless the
    // menus are left.
    if ( deep ) {
      backImage = null;
      loadingImage = null;
    }
    
    offImage = null;
    onImage = null;
    helpImage = null;
    aboutImage = null;
    // scores is kept; names and texts are rebuilt by loadScores.
    scoreTexts = null;
    names = null;
    
    System.gc();
  }

} // The Game Screens Class ends here...
//=============================================//
//
// End of Game Screens Class
//
//=============================================//
