import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds images from packed one-bit-per-pixel data through the Nokia DirectGraphics API.
 */
public class ImageUtils {
    /**
     * Passed as the pixel format to drawPixels, so its value must match the platform constant
     * expected there.
     */
    public static final int KIND_ONE = 1;

    public static final int KIND_TWO = 2;

    public static final int KIND_THREE = 3;

    public static final int KIND_FOUR = 4;

    public static final int KIND_FIVE = 5;

    public static Image createImage(byte[] icon, int index, boolean invert) {
        Image temp = null;

        try {

            //	 width of image
            int w1 = icon[ index ];
            // Bytes are signed in Java; adding 256 restores sizes 128 to 255. For example, byte
            // -96 gives 160.
            if(w1 < 0) w1 += 256;

            // width rounded up to a multiple of 8
            int w2;
            if (w1 % 8 == 0) {
                w2 = w1;
            } else {
                // Each row is padded to whole bytes. For a width of 13 the row is 16 bits wide.
                w2 = (w1 / 8 + 1) * 8;
            }

            // height of image
            int h = icon[ index + 1 ];
            if(h < 0) h += 256;

            temp = Image.createImage( w1, h );

            Graphics g = temp.getGraphics();
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);

            if(invert) {
                // invert the bits of the source data
                int l = w2 * h / 8;
                byte[] sprite = new byte[l];
                for(int i = 0; i < l; i++) {
                    // 255 minus a value flips all eight bits, so set and clear pixels swap.
                    sprite[i] = (byte)(255 - icon[index + 2 + i]);
                }

                dg.drawPixels(
                        sprite,			// pixels
                        null,			// transparency mask
                        0,				// offset into array of first pixel
                        w2,				// number of pixels per line
                        0, 0,			// x,y destination of first pixel
                        w2,				// width of pixels to copy
                        h,				// height of pixels to copy
                        0,				// manipulation to apply
                        KIND_ONE		// pixel format
                        );
            } else {

                dg.drawPixels(
                        icon,			// pixels
                        null, 			// transparency mask
                        8*(index + 2),		// offset into array of first pixel
                        w2, 			// number of pixels per line
                        0, 0, 			// x, y destination of first pixel
                        w2, 			// width of pixels to copy
                        h, 				// height of pixels to copy
                        0, 				// manipulation to apply
                        KIND_ONE 		// pixel format
                        );
            }
        } catch( Exception e ) { }

        return temp;
    }

    /**
     * @brief Crop the given image
     *
     * @param image the source image
     * @param x X coordinate of the new point of origin
     * @param y Y coordinate of the new point of origin
     * @param width width of the new image
     * @param height height of the new image
     *
     * @return the cropped image, or <code>null</code> if it could not be created
     */
    public static Image cropImage(Image image, int x, int y, int width, int height) {
        Image result = null;
        try {
            result = Image.createImage( width, height );
            // Drawing at the negated origin leaves only the requested rectangle inside the new
            // image.
            result.getGraphics().drawImage( image, -x, -y, Graphics.TOP | Graphics.LEFT );
        } catch( Exception e ) {
        }
        return result;
    }
}
