/*
 * Fills the screen with white and draws one splash image at the top, built from shared graphics
 * data with its bits inverted and centred horizontally; key presses are ignored.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {
    Image splashImage;
    int imageX;
    int padding;
    boolean initialized;

    public SplashCanvas() {
        try {
            try {
                splashImage = ImageUtils.createImage( BrickCanvas.gfxData, BrickCanvas.menuImageOffset, true );
            } catch ( Exception e ) { }
            // If the image could not be built, splashImage is null and this throws, which is
            // caught below and leaves imageX at 0.
            imageX = ( getWidth() - splashImage.getWidth() ) / 2;
            initialized = false;

        } catch( Exception e ) { }
    }


    @Override
    public void paint(Graphics graphics) {
        graphics.setColor( 0xFFFFFF );
        graphics.fillRect( 0, 0, getWidth(), getHeight() );


        graphics.drawImage( splashImage, imageX, 0, Graphics.TOP | Graphics.LEFT );

    }

    @Override
    public void keyPressed( int keyCode ) {

    }
}
