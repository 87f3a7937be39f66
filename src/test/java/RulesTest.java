/*
 * Checks the game's rules on the classes the running program builds. A 6 by 6 Playfield is seeded
 * cell by cell, group marking, duplicate removal and dropping are called in the order the game
 * uses, and the results are read back from the board array and the group list. Other tests check a
 * piece against walls, floor and blocks, the score table's order and storage, the clip after
 * drawing the sidebar, and a settings save and load.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the game and the menus rest on: groups, gravity, moves, the score table, settings. */
public class RulesTest {
    /**
     * Started once for the whole class; a test that changes its settings puts them back.
     */
    static BricksMix midlet;

    @BeforeClass
    public static void boot() throws Exception {
        // Pieces draw their block kinds from BrickCanvas, and the table and settings need the
        // record stores: both come with the running program.
        midlet = Emulator.start();
    }

    /**
     * Each triple is column, row, block kind; row 0 is the top, row 5 the bottom, and 0 is an
     * empty cell.
     */
    private static Playfield boardWith(int[][] cells) {
        Playfield board = new Playfield(6, 6);
        for (int[] cell : cells) {
            board.board[cell[0]][cell[1]] = (byte) cell[2];
        }
        return board;
    }

    /**
     * Removing duplicates makes a block that lies in two lines count once; as the asserts show,
     * the cells found are emptied by these calls.
     */
    private static int groupSize(Playfield board) {
        board.markGroups();
        board.removeDuplicateCells();
        return board.group.size();
    }

    @Test
    public void threeEqualBlocksInALineVanishInEveryDirection() {
        // Down, across and both diagonals; two steps of {1, -1} from (2, 2) reach (4, 0), still on
        // the board.
        int[][] directions = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int[] d : directions) {
            Playfield board = boardWith(new int[][] {
                    {2, 2, 3}, {2 + d[0], 2 + d[1], 3}, {2 + 2 * d[0], 2 + 2 * d[1], 3}, {0, 5, 1}});
            assertEquals(3, groupSize(board));
            assertEquals(0, board.board[2 + d[0]][2 + d[1]]);
            assertEquals(1, board.board[0][5]);
        }
    }

    @Test
    public void everyEqualBlockTouchingALineVanishesWithIt() {
        // Columns 1 to 3 of the bottom row form one line, and (3, 5), (4, 4), (5, 3) a diagonal
        // sharing (3, 5), so five blocks go while kinds 1 and 3 stay.
        Playfield board = boardWith(new int[][] {
                {1, 5, 2}, {2, 5, 2}, {3, 5, 2}, {4, 4, 2}, {5, 3, 2}, {0, 4, 1}, {5, 5, 3}});
        assertEquals(5, groupSize(board));
        assertEquals(1, board.board[0][4]);
        assertEquals(3, board.board[5][5]);
    }

    @Test
    public void twoEqualBlocksStay() {
        Playfield board = boardWith(new int[][] {{1, 5, 2}, {2, 5, 2}, {3, 5, 1}, {2, 4, 1}});
        assertEquals(0, groupSize(board));
        assertEquals(2, board.board[1][5]);
    }

    @Test
    public void blocksFallIntoGapsAndNewLinesAreFoundInTurn() {
        // The kind-1 block at (2, 1) completes the bottom row only after it falls into the gap at
        // column 2, so the first check finds nothing.
        Playfield board = boardWith(new int[][] {
                {0, 5, 1}, {1, 5, 1}, {2, 1, 1}, {3, 5, 2}, {4, 0, 3}});
        assertEquals(0, groupSize(board));
        board.dropCells();
        assertEquals(0, board.board[2][1]);
        assertEquals(1, board.board[2][5]);
        // A block in the top row falls too.
        assertEquals(0, board.board[4][0]);
        assertEquals(3, board.board[4][5]);
        assertEquals(3, groupSize(board));
        // The kind-2 block between the cleared cells stays.
        assertEquals(2, board.board[3][5]);
    }

    @Test
    public void piecesStopAtWallsFloorAndBlocks() {
        Playfield board = new Playfield(6, 6);
        // A row of three blocks at the top left, one cell high.
        Board piece = new Board(1, 1, 256, 2, 3);
        // Positions are in pixels, CELL_WIDTH to a cell; one pixel past a cell edge puts the piece
        // part way between columns.
        int w = Piece.CELL_WIDTH;
        assertTrue(board.fitsAtHalfStep(piece, 3 * w + 1, 0));
        assertFalse(board.fitsAtHalfStep(piece, 4 * w + 1, 0));
        // At 5 * w the one-high piece sits in the bottom row; 6 * w is below the floor.
        assertTrue(board.fitsAt(piece, 0, 5 * w));
        assertFalse(board.fitsAt(piece, 0, 6 * w));
        board.board[2][3] = 1;
        assertFalse(board.fitsAt(piece, 0, 3 * w));
        assertFalse(board.fitsAtHalfStep(piece, w + 1, 3 * w));
        assertTrue(board.fitsAtHalfStep(piece, 3 * w + 1, 3 * w));
    }

    @Test
    public void scoreTableKeepsOrderLetsTiesInAndIsStored() throws Exception {
        try {
            RecordStore.deleteRecordStore("BricksMixscores");
        } catch (RecordStoreNotFoundException e) {
        }
        HighScores table = new HighScores();
        // D ties C and is added later, yet ranks above it.
        table.addScore(500010, "A");
        table.addScore(500040, "B");
        table.addScore(500020, "C");
        table.addScore(500020, "D");
        assertArrayEquals(new String[] {"B", "D", "C", "A"}, table.names);
        // With four entries the lowest is 500010, so 500009 is kept out while F, tying it, takes
        // A's place.
        assertFalse(table.isHighScore(500009));
        table.addScore(500009, "E");
        table.addScore(500010, "F");
        assertArrayEquals(new String[] {"B", "D", "C", "F"}, table.names);
        assertArrayEquals(new int[] {500040, 500020, 500020, 500010}, table.scores);
        // A new table reads the same record store back.
        HighScores stored = new HighScores();
        assertArrayEquals(table.names, stored.names);
        assertArrayEquals(table.scores, stored.scores);
    }

    @Test
    public void sidebarTextLeavesTheScreenDrawable() {
        BrickCanvas game = midlet.gameCanvas;
        game.drawSidebar();
        assertEquals(game.width, game.backGraphics.getClipWidth());
        assertEquals(game.height, game.backGraphics.getClipHeight());
    }

    @Test
    public void settingsRecordRoundTrips() {
        BrickCanvas game = midlet.gameCanvas;
        // The flipped settings are saved and the fields reset before loading, so only the store
        // can bring the flipped values back.
        boolean professional = game.bonusLevelFlag;
        boolean sounds = BrickCanvas.soundEnabled;
        game.bonusLevelFlag = !professional;
        BrickCanvas.soundEnabled = !sounds;
        midlet.gameStore.saveSettings();
        game.bonusLevelFlag = professional;
        BrickCanvas.soundEnabled = sounds;
        midlet.gameStore.loadSettings();
        assertEquals(!professional, game.bonusLevelFlag);
        assertEquals(!sounds, BrickCanvas.soundEnabled);
        // Saving the originals leaves the store as the other tests expect it.
        game.bonusLevelFlag = professional;
        BrickCanvas.soundEnabled = sounds;
        midlet.gameStore.saveSettings();
    }
}
