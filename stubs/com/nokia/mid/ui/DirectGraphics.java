// Stand-in for the Nokia UI API's DirectGraphics (served by no registry): only drawPixels for
// packed one-bit pixels, the one member the game calls.
package com.nokia.mid.ui;

public interface DirectGraphics {
    /**
     * Draws width by height pixels packed eight to a byte, the first pixel in the high bit; offset
     * and scanlength count pixels. A set bit is dark, a clear bit light. The mask and the
     * manipulation are not used by the game and are ignored.
     */
    void drawPixels(byte[] pixels, byte[] mask, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);
}
