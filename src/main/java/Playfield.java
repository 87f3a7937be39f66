/*
 * Keeps the game grid of block types and runs matching, removal and falling of blocks on it. The
 * first board index is screen x and the second screen y, as paintBoard shows, and a margin of -1
 * cells to the right and below lets the fit checks and dropCells read past the playable area.
 * markGroups clears matched cells and records them in group, whose repeats removeDuplicateCells
 * strips; dropCells moves blocks down into empty cells. fitsAt, placePiece and dropPiece test and
 * merge a falling piece given as a Board.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Playfield {
    public static final int DIR_E = 0;
    public static final int DIR_NE = 1;
    public static final int DIR_N = 2;
    public static final int DIR_NW = 3;
    public static final int DIR_W = 4;
    public static final int DIR_SW = 5;
    public static final int DIR_S = 6;
    public static final int DIR_SE = 7;

    /**
     * DX_OFFSETS moves the first board index (screen x) and DY_OFFSETS the second (screen y), so N
     * at dy -1 points up the screen.
     */
    static final int[] DX_OFFSETS = new int[] { 1, 1, 0, -1, -1, -1, 0, 1 };
    static final int[] DY_OFFSETS = new int[] { 0, -1, -1, -1, 0, 1, 1, 1 };

    static final int CELL_EMPTY = 0;
    static final int CELL_KIND_1 = 1;
    static final int CELL_KIND_2 = 2;
    static final int CELL_KIND_3 = 3;

    static final int BYTE_MASK = 255;

    int rows;
    int cols;

    /**
     * Sized (rows + 4) by (cols + 4); cells beyond the playable area hold -1, which counts as
     * occupied wherever code compares with CELL_EMPTY.
     */
    byte[][] board;
    byte[][] snapshot;
    Vector group = new Vector();

    public Playfield(int rows, int cols) {
        try {
            this.rows = rows;
            this.cols = cols;
            this.board = new byte[rows + 4][cols + 4];
            this.snapshot = new byte[rows][cols];

            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    this.board[row][col] = CELL_EMPTY;
                    this.snapshot[row][col] = CELL_EMPTY;
                }
            }

            // Indexes cols..cols+3 of each playable row become -1, which on screen is a floor
            // below the field.
            for (int col = 0; col < 4; ++col) {
                for (int row = 0; row < rows; ++row) {
                    this.board[row][col + cols] = -1;
                }
            }

            // Rows rows..rows+3 form a wall right of the field; the corner block beyond both
            // margins stays 0.
            for (int row = 0; row < 4; ++row) {
                for (int col = 0; col < cols; ++col) {
                    this.board[row + rows][col] = -1;
                }
            }
        } catch (Exception exception) {
        }

    }

    /**
     * Returns the first column whose playable cells are all filled, or -1 when no column is full.
     */
    public byte findFullColumn() {
        // Since the second index is screen y, the line found runs across the field; scanning from
        // 0 finds the topmost one.
        for (byte col = 0; col < this.cols; ++col) {
            boolean allFilled = true;
            for (int row = 0; row < this.rows; ++row) {
                if (this.board[row][col] == CELL_EMPTY) {
                    allFilled = false;
                }
            }

            if (allFilled) {
                return col;
            }
        }

        return -1;
    }

    /**
     * Scans each occupied cell and, wherever a run of three or more equal cells starts,
     * flood-clears it with its equal neighbours through collectGroup. W, NW and SW are not needed:
     * such a run is an E, SE or NE run from its other end, which the scan also visits.
     */
    public void markGroups() {
        this.group.removeAllElements();

        try {

            for (int row = 0; row < this.rows; ++row) {
                for (int col = 0; col < this.cols; ++col) {
                    if (this.board[row][col] == CELL_EMPTY) {
                        continue;
                    }

                    // Checks the directions S, SE, E, NE and N.
                    for (int linkIndex = DIR_S; linkIndex <= DIR_N
                            || linkIndex >= DIR_S; linkIndex = (linkIndex + 1) % 8) {
                        // countRun on a cell already cleared by an earlier group would count empty
                        // cells, so the second test stops collecting from it. Equal cells at
                        // (2,5), (3,5), (4,5) give countRun 3 eastward from (2,5).
                        if (!this.inBounds(row + DX_OFFSETS[linkIndex], col
                                + DY_OFFSETS[linkIndex])) {

                        } else if (this.countRun(row, col, linkIndex) >= 3
                                && this.board[row][col] != CELL_EMPTY) {
                            this.collectGroup(row, col);
                        }
                    }
                }
            }

        } catch (Exception exception) {
        }

    }

    /**
     * Clears the start cell before recursing so each cell is recursed into once, and follows all
     * eight directions, so the group spreads to every touching cell of the same type, not only the
     * line. Each neighbour is added here and again by the recursive call: a straight line of three
     * yields five entries, A, B, B, C, C.
     */
    public void collectGroup(int row, int col) {
        this.group.addElement(new Cell(row, col));
        byte value = this.board[row][col];
        this.board[row][col] = CELL_EMPTY;

        for (int dir = 0; dir <= 7; ++dir) {
            int newRow = row + DX_OFFSETS[dir];
            int newCol = col + DY_OFFSETS[dir];
            if (this.inBounds(newRow, newCol) && value == this.board[newRow][newCol]) {
                this.group.addElement(new Cell(newRow, newCol));
                this.collectGroup(newRow, newCol);
            }
        }

    }

    /**
     * Adding 1 keeps every key above 0, which removeDuplicateCells uses as its used marker; keys
     * stay distinct while col + 1 is below 100. Row 2, column 5 gives 306.
     */
    public int cellKey(Cell cell) {
        return (cell.row + 1) * 100 + (cell.col + 1);
    }

    // Keeps the first entry of each cell in the group and removes the repeats.
    public void removeDuplicateCells() {
        int[] keys = new int[this.group.size()];
        int unique = 0;

        int key;
        int seen;
        // First pass lists each distinct key once, in first-seen order.
        for (int index = 0; index < keys.length; ++index) {
            key = this.cellKey((Cell) this.group.elementAt(index));
            seen = 0;

            int k;
            for (k = 0; k < unique; ++k) {
                if (keys[k] == key) {
                    seen = 1;
                }
            }

            if (seen == 0) {
                keys[unique++] = key;
            }
        }

        // Second pass keeps an entry whose key is still listed, zeroing that key, and removes one
        // whose key is already zeroed; index steps back so the element shifted into its slot is
        // checked. A, B, B, C, C becomes A, B, C.
        for (int index = 0; index < this.group.size(); ++index) {
            key = this.cellKey((Cell) this.group.elementAt(index));
            seen = 0;

            int k;
            for (k = 0; k < unique; ++k) {
                if (keys[k] == key) {
                    keys[k] = 0;
                    seen = 1;
                }
            }

            if (seen == 0) {
                k = index--;
                this.group.removeElementAt(k);
            }
        }

    }

    /**
     * One pass can drop a block several cells: after a shift the loop moves to col + 1, which now
     * holds that block, and shifts again while the cell below is empty. Everything above moves
     * with it, and the -1 floor at index cols stops the fall within the array.
     */
    public void dropCells() {

        try {
            for (int row = 0; row < this.rows; ++row) {
                for (int col = 0; col < this.cols; ++col) {
                    if (this.board[row][col] != CELL_EMPTY
                            && this.board[row][col + 1] == CELL_EMPTY) {
                        for (int src = col; src >= 0; --src) {
                            this.board[row][src + 1] = this.board[row][src];
                        }

                        this.board[row][0] = CELL_EMPTY;
                    }
                }
            }

        } catch (Exception exception) {
        }

    }

    /**
     * Covers the playable area only, so the -1 margin never counts as a neighbour in matching.
     */
    public boolean inBounds(int row, int col) {
        return row >= 0 && row < this.rows && col >= 0 && col < this.cols;
    }

    /**
     * Pixel positions become cells by integer division; with 7-pixel tiles newX 21, newY 30 test
     * from cell (3, 4). Piece cells that run into the margin meet -1 and fail.
     */
    public boolean fitsAt(Board piece, int newX, int newY) {
        int boardX = newX / Piece.tileWidth;
        int boardY = newY / Piece.tileHeight;

        for (int row = 0; row < piece.size; ++row) {
            for (int col = 0; col < piece.size; ++col) {
                if (piece.cells[row][col] != CELL_EMPTY
                        && this.board[row + boardX][col + boardY] != CELL_EMPTY) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean fitsAtCell(Board piece, int newX, int newY) {
        int boardX = newX / Piece.tileWidth;
        int boardY = newY / Piece.tileHeight;

        for (int row = 0; row < piece.size; ++row) {
            for (int col = 0; col < piece.size; ++col) {
                if (piece.cells[row][col] != CELL_EMPTY
                        && this.board[row + boardX][col + boardY] != CELL_EMPTY) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Rounds y down except in the last pixel of a cell: with 7-pixel tiles newY 34 has remainder
     * 6, above 5, so it tests from row 5 instead of 4.
     */
    public boolean fitsAtHalfStep(Board piece, int newX, int newY) {
        int boardX = newX / Piece.tileWidth;
        int boardY = newY / Piece.tileHeight;
        if (newY % Piece.tileHeight > Piece.tileHeight - 2) {
            ++boardY;
        }

        for (int row = 0; row < piece.size; ++row) {
            for (int col = 0; col < piece.size; ++col) {
                if (piece.cells[row][col] != CELL_EMPTY
                        && this.board[row + boardX][col + boardY] != CELL_EMPTY) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks every cell before writing any, so a rejected piece leaves the board unchanged.
     */
    public boolean placePiece(Board piece) {
        int boardX = piece.cellX;
        int boardY = piece.cellY;

        for (int row = 0; row < piece.size; ++row) {
            for (int col = 0; col < piece.size; ++col) {
                if (piece.cells[row][col] != CELL_EMPTY
                        && this.board[row + boardX][col + boardY] != CELL_EMPTY) {
                    return false;
                }
            }
        }

        for (int row = 0; row < piece.size; ++row) {
            for (int col = 0; col < piece.size; ++col) {
                if (piece.cells[row][col] != CELL_EMPTY) {
                    this.board[row + boardX][col + boardY] = piece.cells[row][col];
                }
            }
        }

        return true;
    }

    public void dropPiece(Board piece, Graphics graphics) {
        piece.paintFalling(graphics);
        piece.advanceFall();
        // The piece takes the next fall step, the one the run loop tested, and rests on what
        // stopped it.
        // On a failed placement the piece steps back up by fallSpeed until it fits. fallAccum is
        // in 1/256 pixel units, so 1792 gives offsetY 7.
        if (!this.placePiece(piece)) {
            do {
                piece.fallAccum -= piece.fallSpeed;
                piece.offsetY = piece.fallAccum / 256;
                piece.cellX = piece.offsetX / Piece.tileWidth;
                piece.cellY = piece.offsetY / Piece.tileHeight;
            } while (!this.placePiece(piece));
        }

        piece.alignY();
        piece.paintBoard(graphics);
    }

    /**
     * Shifts the origin to the board position, whitens the inside leaving a one-pixel frame, and
     * draws each occupied playable cell; board[2][3] with 7-pixel tiles lands at (15, 22).
     */
    public void paintBoard(Graphics graphics) {
        try {


            BrickCanvas.translateOrigin(graphics, BrickCanvas.offsetX, BrickCanvas.offsetY);
            graphics.setColor(16777215);

            graphics.fillRect(1, 1, BrickCanvas.boardWidth - 1, BrickCanvas.boardHeight - 1);

            for (int row = 0; row < this.rows; ++row) {
                for (int col = 0; col < this.cols; ++col) {
                    if (this.board[row][col] != CELL_EMPTY) {

                        graphics.drawImage(Piece.tiles[this.board[row][col] - 1],
                                row * Piece.tileWidth + 1, col * Piece.tileHeight + 1,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

        } catch (Exception exception) {
        }

    }

    /**
     * Counts equal cells in a straight line from (row, col), the start included: 1 when the first
     * neighbour differs or is off the field. The value is read from the start cell, so an empty
     * start counts empty cells.
     */
    public byte countRun(int row, int col, int dir) {
        byte i = 0;

        byte value = this.board[row][col];
        int nextX;
        int nextY;
        do {
            i++;

            nextX = row + i * DX_OFFSETS[dir];
            nextY = col + i * DY_OFFSETS[dir];
        } while (this.inBounds(nextX, nextY) && this.board[nextX][nextY] == value);

        return i;
    }

    /**
     * Resets only the playable part; the -1 margin set by the constructor stays.
     */
    public void clearBoard() {
        for (int row = 0; row < this.rows; ++row) {
            for (int col = 0; col < this.cols; ++col) {
                this.board[row][col] = CELL_EMPTY;
                this.snapshot[row][col] = CELL_EMPTY;
            }
        }

    }
}
