/*
 * Draws text from one font strip image whose glyphs sit in equal-height rows, one row per
 * character counted from '0'. loadFonts derives glyph sizes from the image, and setFont copies one
 * font's image and sizes into the shared static fields that the draw methods read, so init must
 * run before any text is drawn. Each draw narrows the clip to one text row, draws the whole strip
 * shifted up so the wanted glyph lands at y, and then restores the caller's clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//=============================================//
//
// Bitmap Font Class
//
//=============================================//
public final class BitmapFont {

  //=============================================//
  // Member Variables
  //=============================================//
  public static Image[] fontImages;
  public static int[][] glyphSizes;
  public static Image currentImage;
  public static int[] currentSize;
  public static int charWidth;
  public static int charHeight;
  /**
   * Starts at -1 so the first setFont(0) is not skipped by the equality check.
   */
  public static int currentIndex = -1;

  //=============================================//
  // Member Methods
  //=============================================//
  public static final void init() {
    loadFonts();
    setFont( 0 );
  }

  public static final void setFont( int font ) {
    if ( currentIndex == font ) {
      return;
    }

    currentIndex = font;

    currentImage = fontImages[ font ];
    currentSize = glyphSizes[ font ];
    charWidth = currentSize[ 0 ];
    charHeight = currentSize[ 1 ];
  }

  public static final int drawText( final String text, int x, final int y,
      final Graphics graphics ) {
    final int clipX = graphics.getClipX(), clipY = graphics.getClipY();
    final int clipWidth = graphics.getClipWidth(), clipHeight = graphics.getClipHeight();
    // clipRect intersects the current clip, so only the charHeight rows from y across the
    // 128-pixel screen show; the saved clip is put back in the catch.
    graphics.clipRect( 0, y, 128, charHeight );
    int i = 0;
    try {
      // Glyphs are stacked vertically starting at '0'; the loop ends
      // when charAt runs past the end of the text
      while ( true ) {
        // For '2' with charHeight 12, the strip is drawn 24 pixels up, which brings its third row
        // into the clip.
        graphics.drawImage( currentImage, x, y - ( text.charAt( i++ ) - 0x30 )
            * charHeight, 0 );
        x += charWidth;
      }
    } catch ( final Exception ex ) {
      graphics.setClip( clipX, clipY, clipWidth, clipHeight );
      // Returns the x just past the last glyph, so callers can continue drawing from there.
      return x;
    }
  }

  public static final int drawTextCentered( final String text, int x,
      final int y, final Graphics graphics ) {
    final int clipX = graphics.getClipX(), clipY = graphics.getClipY();
    final int clipWidth = graphics.getClipWidth(), clipHeight = graphics.getClipHeight();
    try {
      // Four characters of width 6 move x left by 12, which centers the text on the given x.
      x -= ( text.length() * charWidth ) / 2;

      graphics.clipRect( 0, y, 128, charHeight );
      int i = 0;
      // Same glyph loop as drawText
      while ( true ) {
        graphics.drawImage( currentImage, x, y - ( text.charAt( i++ ) - 0x30 )
            * charHeight, 0 );
        x += charWidth;
      }
    } catch ( final Exception ex ) {
      graphics.setClip( clipX, clipY, clipWidth, clipHeight );
      return x;
    }
  }

  public static final int getTextWidth( final String text ) {
    return text.length() * charWidth;
  }

  public static final void loadFonts() {
    glyphSizes = new int[ 1 ][];
    fontImages = new Image[ 1 ];
    fontImages[ 0 ] = GameAssets.getImage( "font12.png" );
    glyphSizes[ 0 ] = new int[ 2 ];
    // The image is one pixel wider than a glyph, and its height is split into 43 equal glyph rows.
    glyphSizes[ 0 ][ 0 ] = fontImages[ 0 ].getWidth() - 1;
    glyphSizes[ 0 ][ 1 ] = fontImages[ 0 ].getHeight() / 43;
  }

} // The Bitmap Font Class ends here
//=============================================//
//
// End of Bitmap Font Class
//
//=============================================//
