// Stand-in for the Nokia UI API's DirectUtils (served by no registry): hands out a DirectGraphics
// that draws through the given MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawPixels(byte[] pixels, byte[] mask, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format) {
                int[] rgb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int bit = offset + row * scanlength + col;
                        boolean set = (pixels[bit >> 3] & (0x80 >> (bit & 7))) != 0;
                        rgb[row * width + col] = set ? 0xFF000000 : 0xFFFFFFFF;
                    }
                }
                graphics.drawRGB(rgb, 0, width, x, y, width, height, false);
            }
        };
    }
}
