/*
 * Holds the shared tile images and draws single blocks with them. loadTiles must run before paint
 * or drawTile, since both index the static tiles array by block type minus one, so types start at
 * 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Piece {
    public static int tileCount = 20;
    public static int tileWidth = 7;
    public static int tileHeight = 7;
    public static final int TILE_SIZE = 7;
    public static final int CELL_WIDTH = TILE_SIZE;
    public static final int CELL_HEIGHT = TILE_SIZE;
    int x;
    int y;
    byte type;
    static Image[] tiles = new Image[tileCount];

    public Piece(int pieceType) {
        this.type = (byte) pieceType;
    }

    /**
     * Cuts the sheet decoded from BrickCanvas.gfxData at offset 0 into tiles, left to right then
     * top to bottom, stepping tileWidth + 1 pixels past a one-pixel gap: with 7-pixel tiles they
     * start at x 0, 8, 16. tileCount ends as the number cut.
     */
    public static void loadTiles() {
        try {
            Image tileSheet = null;
            // Only 7-pixel tiles have a sheet. For other sizes tileSheet stays null and loading
            // ends in the swallowed exception.
            switch (tileWidth) {

                case TILE_SIZE:
                    tileSheet = ImageUtils.createImage(BrickCanvas.gfxData, 0, true);
                    break;

            }

            int tx = 0;
            int ty = 0;
            System.gc();

            int index = 0;
            do {
                tiles[index++] = ImageUtils.cropImage(tileSheet, tx, ty, tileWidth, tileHeight);
                tx += tileWidth + 1;
                if (tx > tileSheet.getWidth()) {
                    tx = 0;
                    ty += tileHeight + 1;
                }
            } while (ty < tileSheet.getHeight());

            tileCount = index;

            System.gc();
        } catch (Exception exception) {
        }
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.drawImage(tiles[this.type - 1], this.x, this.y, Graphics.TOP | Graphics.LEFT);
    }

    public void erase(Graphics g) {
        g.setColor(16777215);
        g.fillRect(this.x, this.y, tileWidth, tileHeight);
    }

    /**
     * Takes grid cells, not pixels: cell (3, 2) with 7-pixel tiles lands at (21, 14). A tileType
     * of 0 leaves the cell white, since the fill runs before index -1 throws and is swallowed.
     */
    public static void drawTile(Graphics g, int tileX, int tileY, int tileType) {

        try {

            g.setColor(16777215);

            g.fillRect(tileX * tileWidth, tileY * tileHeight, tileWidth, tileHeight);

            g.drawImage(tiles[tileType - 1], tileX * tileWidth, tileY * tileHeight,
                    Graphics.TOP | Graphics.LEFT);

        } catch (Exception exception) {
        }
    }

    /**
     * Draws the source shifted by (-x, -y) onto a new mutable image so the region at (x, y) lands
     * at its origin; returns null if creation fails.
     */
    public static Image cropImage(Image sourceImage, int x, int y, int width, int height) {
        Image croppedImage = null;

        try {
            croppedImage = Image.createImage(width, height);
            croppedImage.getGraphics()
                    .drawImage(sourceImage, -x, -y, Graphics.LEFT | Graphics.TOP);
        } catch (Exception exception) {
        }

        return croppedImage;
    }
}
