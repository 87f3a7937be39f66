/*
 * Models a small square block of pieces that falls and rotates. Each Piece holds a pixel position
 * and a type, and cells mirrors them as a size-by-size grid indexed [column][row], found by
 * dividing positions by the cell size. The constructor picks random types, runs layoutPieces for
 * the mode, then clearCells re-stamps the grid. advanceFall moves the block down through a
 * fixed-point accumulator, and the paint methods draw or erase the pieces relative to the board
 * and canvas offsets. rotate turns grid and positions together and pushes them back to the origin,
 * and copy builds a separate duplicate.
 */
import javax.microedition.lcdui.Graphics;

public class Board {
    static final int PIECE_TYPES = 4;

    int size;
    int reserveX;
    int reserveY;
    int offsetX;
    int offsetY;
    /**
     * Vertical position in 1/256 pixel units; advanceFall sets offsetY to this divided by 256, so
     * a fallSpeed of 64 moves the board one pixel every four calls.
     */
    int fallAccum;
    int fallSpeed;
    /**
     * Derived in advanceFall; clearCells also uses cellY as its loop counter and leaves it equal
     * to size.
     */
    int cellX;
    int cellY;
    int lastX;
    int lastY;
    int mode;
    Piece[] pieces;

    /**
     * 0 marks an empty cell, and rotate treats any other value as occupied.
     */
    byte[][] cells;


    public Board( int offsetX, int offsetY, int fallSpeed, int mode, int size ) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.fallSpeed = fallSpeed;
        this.mode = mode;
        // Starts the accumulator at the given pixel row so the first advanceFall continues from
        // offsetY instead of jumping back to 0.
        fallAccum = 256 * offsetY;

        this.size = size;

        pieces = new Piece[ size ];

        cells = new byte[ size ][ size ];

        for ( int row = 0; row < this.size; row++) {
            for ( int col = 0; col < this.size; col++) {
                cells[ row ][ col ] = 0;
            }
        }

        int i;
        for( i = 0; i < size; i++) {
            pieces[ i ] = new Piece(1);
        }

        for( i = 0; i < this.size; i++) {
            pieces[ i ].type = (byte)BrickCanvas.randomInt( 1, BrickCanvas.dropStep );
        }

        // Mode 1 is replaced by mode 2 here, so the constructor never lays out with case 1.
        if( this.mode == 1 ) {
            this.mode = 2;
        }

        layoutPieces();

        // Wipes the cells stamped by layoutPieces and stamps them again from the piece positions
        // alone.
        clearCells();
    }

    public void layoutPieces() {
        // Every case indexes pieces 0 to 2, so size must be at least 3; any other mode keeps the
        // existing positions.
        switch( mode ) {
            case 1:
                pieces[0].x = 0 ;
                pieces[0].y = 0 ;

                pieces[1].x = Piece.CELL_WIDTH;
                pieces[1].y = Piece.CELL_HEIGHT;

                pieces[2].x = 2 * Piece.CELL_WIDTH;
                pieces[2].y = 2 * Piece.CELL_HEIGHT;
                break;
            case 2:
                pieces[1].x = Piece.CELL_WIDTH;
                pieces[1].y = 0;

                pieces[2].x = 2 * Piece.CELL_WIDTH;
                pieces[2].y = 0;

                cells[ 0 ][ 0 ] = pieces[ 0 ].type;
                cells[ 1 ][ 0 ] = pieces[ 1 ].type;
                cells[ 2 ][ 0 ] = pieces[ 2 ].type;
                break;
            case 3:
                pieces[ 0 ].x = 0;
                pieces[ 0 ].y = 0;

                pieces[ 1 ].x = 0;
                pieces[ 1 ].y = Piece.CELL_HEIGHT;

                pieces[ 2 ].x = 0;
                pieces[ 2 ].y = 2 * Piece.CELL_HEIGHT;
                break;
            case 4:
                pieces[ 0 ].x = 0;
                pieces[ 0 ].y = 0;

                pieces[ 1 ].x = 0;
                pieces[ 1 ].y = Piece.CELL_HEIGHT;

                pieces[ 2 ].x = 0;
                pieces[ 2 ].y = 2 * Piece.CELL_HEIGHT;
                break;
        }


        int i;

        for ( i = 0; i < size; i++) {
            cells[ pieces[ i ].x / Piece.CELL_WIDTH ][ pieces[ i ].y / Piece.CELL_HEIGHT] = pieces[ i ].type;
        }
    }

    public void clearCells() {
        for ( int  row = 0; row < size; row++) {
            for ( cellY = 0; cellY < size; cellY++) {
                cells[ row ][cellY] = 0;
            }
        }

        for ( int i = 0; i < size; i++) {
            cells[ pieces[i].x / Piece.CELL_WIDTH ][ pieces[i].y / Piece.CELL_HEIGHT] = pieces[i].type;
        }
    }

    public void paintBoard(Graphics graphics) {
        // Moves the origin to the board's place on the canvas so pieces paint at their local
        // coordinates, then calls translateOrigin again with the canvas offset alone.
        BrickCanvas.translateOrigin( graphics, offsetX + BrickCanvas.offsetX, offsetY + BrickCanvas.offsetY );

        for( int i = 0; i < pieces.length ; i++ ) {
            pieces[ i ].paint(graphics);
        }

        BrickCanvas.translateOrigin(graphics, BrickCanvas.offsetX, BrickCanvas.offsetY);
    }

    public void paintAt( Graphics graphics, int x, int y ) {
        int ox = offsetX;
        int oy = offsetY;
        // The offsets change only for this one paint and are put back afterwards, so fallAccum and
        // the falling position are untouched.
        offsetX = x;
        offsetY = y;
        paintBoard(graphics);
        offsetX = ox;
        offsetY = oy;
    }

    public void paintFalling( Graphics graphics ) {
        BrickCanvas.translateOrigin(graphics, offsetX + BrickCanvas.offsetX, offsetY + BrickCanvas.offsetY);

        for(int i = 0; i < pieces.length; ++i) {
            // Erases at the current offsets, so once advanceFall or an align call has moved the
            // board it erases at the new place.
            pieces[i].erase(graphics);
        }

        BrickCanvas.translateOrigin( graphics, BrickCanvas.offsetX, BrickCanvas.offsetY );
    }

    public void advanceFall() {
        fallAccum += fallSpeed;
        offsetY = fallAccum / 256;
        cellX = offsetX / Piece.CELL_WIDTH;
        cellY = offsetY / Piece.CELL_HEIGHT;
        lastX = offsetX;
        lastY = offsetY;
    }

    public void alignX() {
        // Snaps down to the start of the containing cell plus one pixel: with a CELL_WIDTH of 8,
        // an offset of 21 becomes 17.
        offsetX = offsetX / Piece.CELL_WIDTH * Piece.CELL_WIDTH + 1;
    }

    public void alignY() {
        // fallAccum is left unchanged, so the next advanceFall sets offsetY from the accumulator
        // again.
        offsetY = offsetY / Piece.CELL_HEIGHT * Piece.CELL_HEIGHT + 1;
    }


    public void rotate() {
        byte[][] temp = new byte[ size ][ size ];
        Piece[] opieces = new Piece[ size ];
        int i, j;

        for ( i = 0; i < size; i++) {
            for ( j = 0; j < size; j++) {
                // A temporary grid is needed because turning in place would overwrite values not
                // yet read.
                temp[ i ][ j ] = cells[ j ][ size - i - 1 ];
            }
        }

        for ( i = 0; i < size; i++) {
            for ( j = 0; j < size; j++) {
                cells[ i ][ j ] = temp[ i ][ j ];
            }
        }


        for ( i = 0; i < size; i++) {
            opieces[ i ] = new Piece( pieces[ i ].type );
            opieces[ i ].x = pieces[ i ].x;
            opieces[ i ].y = pieces[ i ].y;
        }

        // Counts leading empty columns and stops at the first occupied one. For size 3 with pieces
        // in [0][0], [1][0] and [2][0], the turn gives [2][0], [2][1] and [2][2], so zeros is 2
        // and the shift below moves them to column 0.
        int zeros = 0;
        boolean nonzero = false;
        for ( i = 0; i < size && nonzero == false; i++) {
            for ( j = 0; j < size; j++) {
                if( cells[ i ][ j ] != 0) {
                    nonzero=true;
                }
            }
            if( nonzero == false){
                zeros++;
            }
        }

        for ( j = 0; j < size; j++ ) {
            for ( i = 0; i < size - zeros; i++) {
                cells[ i ][ j ] = cells[ i + zeros ][ j ];
            }
        }
        for ( i = size - zeros; i < size; i++) {
            for ( j = 0; j < size; j++ ) {
                cells[ i ][ j ] = 0;
            }
        }

        for ( i = 0; i < size; i++) {
            // Applies the same turn to pixel positions from the snapshot: those pieces at x 0, W,
            // 2W and y 0 move to x 2W and y 0, W, 2W, and the min shift then brings x back to 0.
            pieces[ i ].x = (size - 1) * Piece.CELL_WIDTH - opieces[ i ].y;
            pieces[ i ].y = opieces[ i ].x;
        }

        int min = 0x00FFFFFF;
        for ( i = 0; i < size; i++) {
            if( pieces[ i ].x < min) {
                min = pieces[ i ].x;
            }
        }

        if( min > 0 ) {
            // shift the pieces back to the left edge
            for ( i = 0; i < size; i++) {
                pieces[ i ].x -= min;
            }
        }
    }

    public Board copy() {

        // The constructor draws new random types and lays the pieces out, and both are overwritten
        // below. fallAccum is rebuilt from offsetY, which drops any sub-pixel remainder, and
        // cellX, cellY, lastX and lastY are not carried over.
        Board result = new Board( offsetX, offsetY, fallSpeed, mode, size );
        int i, j;

        for ( i = 0; i < size; i++) {
            for ( j = 0; j < size; j++) {
                result.cells[ i ][ j ] = cells[ i ][ j ];
            }
        }

        for ( i = 0; i < size; i++) {
            result.pieces[ i ].type = pieces[ i ].type;
            result.pieces[ i ].x = pieces[ i ].x;
            result.pieces[ i ].y = pieces[ i ].y;
        }

        return result;
    }
}
