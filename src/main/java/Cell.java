/**
 * One board cell of a group found by Playfield. The first board index, row, is the column on screen.
 */
public class Cell {
    int row;
    int col;

    public Cell(int row, int col) {
        this.row = row;
        this.col = col;
    }
}
