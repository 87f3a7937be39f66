/*
 * Drives the game canvas of a running BricksMix through the Emulator helpers. Before each test the
 * main menu starts a fresh game. A test presses keys or fires Commands on the event thread, then
 * polls fields of BrickCanvas, Board and Playfield until the game thread has acted. To set up a
 * case, tests write straight into those fields: score, level, piece block types and board cells.
 * endGame is shared with MenuTest to reach the high-score path, and the static cheatEnabled flag
 * is put back in a finally block because one BricksMix serves every test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** The game screen's jobs, played through BricksMix's own Commands and key codes. */
public class GameTest {
    BricksMix midlet;
    BrickCanvas game;

    /**
     * Emulator.start leaves the main menu with its idle Commands, so New Game is there even when
     * an earlier test left a game running.
     */
    @Before
    public void newGame() throws Exception {
        midlet = Emulator.start();
        game = midlet.gameCanvas;
        Emulator.command(midlet, "New Game");
        Emulator.waitFor(midlet, game);
    }

    @Test
    public void newGameClearsTheBoardAndDropsAPiece() throws Exception {
        assertEquals(0, game.score);
        assertEquals(1, game.level);
        // The first board index runs across the screen and the second down it, so these loops
        // cover every playable cell.
        for (int x = 0; x < game.board.rows; x++) {
            for (int y = 0; y < game.board.cols; y++) {
                assertEquals(0, game.board.board[x][y]);
            }
        }
        assertNotNull(game.previewPiece);
        final Board piece = game.currentPiece;
        assertEquals(3, piece.size);
        // The piece moving more than two pixels shows that the game thread is running the fall.
        waitForFall(piece);
    }

    @Test
    public void leftSoftKeyOpensTheMenuToResumeOrGiveUp() throws Exception {
        Board piece = game.currentPiece;
        // Key -6 is the left soft key. While a game runs, the menu offers Resume Game and Give up
        // in place of New Game and High Scores.
        Emulator.key(midlet, -6);
        Emulator.waitFor(midlet, midlet.mainMenu);
        assertEquals(Arrays.asList("Exit Game", "Give up", "Help. .", "Resume Game", "Settings. ."),
                Emulator.labels(midlet));
        Emulator.command(midlet, "Resume Game");
        Emulator.waitFor(midlet, game);
        // Resuming keeps the same falling piece rather than dealing a new one.
        assertSame(piece, game.currentPiece);
        Emulator.key(midlet, -6);
        Emulator.waitFor(midlet, midlet.mainMenu);
        Emulator.command(midlet, "Give up");
        Emulator.waitFor(midlet, midlet.mainMenu);
        // After Give up, the menu is back to its idle Commands.
        assertEquals(Arrays.asList("Exit Game", "Help. .", "High Scores", "New Game", "Settings. ."),
                Emulator.labels(midlet));
    }

    @Test
    public void keysMoveRotateCycleDropAndPause() throws Exception {
        final Board piece = game.currentPiece;
        // Away from the walls, so that the piece can move both ways.
        piece.offsetX = 8 * Piece.CELL_WIDTH + 1;
        final int x = piece.offsetX;
        // Holding key 54 moves the piece right. The hold ends as soon as offsetX changes, and the
        // assert checks that the step is exactly one cell wide.
        Emulator.hold(midlet, 54, new Callable<Boolean>() {
            public Boolean call() {
                return piece.offsetX != x;
            }
        });
        assertEquals(x + Piece.CELL_WIDTH, piece.offsetX);
        // Key -3 moves it left until it is back at the start column.
        Emulator.hold(midlet, -3, new Callable<Boolean>() {
            public Boolean call() {
                return piece.offsetX == x;
            }
        });

        byte[] types = {piece.pieces[0].type, piece.pieces[1].type, piece.pieces[2].type};
        // Key 50 rotates the block types through the piece: each slot takes the next slot's type,
        // and the last slot takes the first.
        Emulator.key(midlet, 50);
        assertArrayEquals(new byte[] {types[1], types[2], types[0]},
                new byte[] {piece.pieces[0].type, piece.pieces[1].type, piece.pieces[2].type});

        byte[][] before = copy(game.currentPiece.cells);
        // Key 56 turns the piece, so its cell grid must differ from the deep copy taken just
        // before.
        Emulator.key(midlet, 56);
        assertFalse(Arrays.deepEquals(before, game.currentPiece.cells));

        // Key 48 pauses the game (state 0) and a second press resumes it (state 1). During 300 ms
        // of pause, offsetY must not change.
        Emulator.key(midlet, 48);
        waitForState(game, 0);
        final Board paused = game.currentPiece;
        int y = paused.offsetY;
        Thread.sleep(300);
        assertEquals(y, paused.offsetY);
        Emulator.key(midlet, 48);
        waitForState(game, 1);
        // Key 53 drops the piece: fallSpeed becomes 1024, which is four pixels in the 1/256-pixel
        // units of fallAccum.
        Emulator.key(midlet, 53);
        assertEquals(1024, game.currentPiece.fallSpeed);
    }

    @Test
    public void rotationThatDoesNotFitLeavesThePiece() throws Exception {
        // The game is paused so that the piece stays where the wall is built around it.
        Emulator.key(midlet, 48);
        waitForState(game, 0);
        Board piece = game.currentPiece;
        // The piece's first column is walled in below it, so a turn either way hits a block.
        for (int y = piece.offsetY / Piece.CELL_HEIGHT + 1; y < game.board.cols; y++) {
            // offsetX / CELL_WIDTH is the piece's first column. That column and the next two get
            // value 4 on every row from the one under the piece's top cell down to the floor.
            game.board.board[piece.offsetX / Piece.CELL_WIDTH][y] = 4;
            game.board.board[piece.offsetX / Piece.CELL_WIDTH + 1][y] = 4;
            game.board.board[piece.offsetX / Piece.CELL_WIDTH + 2][y] = 4;
        }
        byte[][] before = copy(piece.cells);
        Emulator.key(midlet, 56);
        assertTrue(Arrays.deepEquals(before, game.currentPiece.cells));
        // Unpauses the game that was paused at the start of this test.
        Emulator.key(midlet, 48);
    }

    @Test
    public void landedLineOfThreeVanishesAndScoresByLevel() throws Exception {
        // With level 3, the expected score is written as 3 * (4 + 3), which is 21.
        game.level = 3;
        Board piece = game.currentPiece;
        // All three blocks get type 1, so once landed the piece alone is a line of three and every
        // board cell ends up empty.
        for (int i = 0; i < piece.size; i++) {
            piece.pieces[i].type = 1;
        }
        piece.clearCells();
        Emulator.key(midlet, 53);
        Emulator.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return game.score > 0;
            }
        });
        assertEquals(3 * (4 + 3), game.score);
        for (int x = 0; x < game.board.rows; x++) {
            for (int y = 0; y < game.board.cols; y++) {
                assertEquals(0, game.board.board[x][y]);
            }
        }
    }

    @Test
    public void droppedPiecesRestOnTheFloorAndOnEachOther() throws Exception {
        final Board first = game.currentPiece;
        final int x = first.offsetX / Piece.CELL_WIDTH;
        // The last second index is the floor. The first piece must lie there, and the second,
        // lined up with it, must rest one row higher.
        int bottom = game.board.cols - 1;
        dropWithoutLines(midlet, first);
        for (int i = 0; i < first.size; i++) {
            assertTrue(game.board.board[x + i][bottom] != 0);
        }
        final Board second = game.currentPiece;
        if (second.offsetX != first.offsetX) {
            // Key 54 moves right and -3 moves left; either is held until the second piece has the
            // first piece's offsetX.
            Emulator.hold(midlet, second.offsetX < first.offsetX ? 54 : -3, new Callable<Boolean>() {
                public Boolean call() {
                    return second.offsetX == first.offsetX;
                }
            });
        }
        dropWithoutLines(midlet, second);
        for (int i = 0; i < second.size; i++) {
            assertTrue(game.board.board[x + i][bottom - 1] != 0);
        }
    }

    /** Gives the piece blocks that make no line, drops it with 5 and waits for the next piece. */
    private static void dropWithoutLines(BricksMix midlet, final Board piece) throws Exception {
        final BrickCanvas game = midlet.gameCanvas;
        // Types 1, 2 and 3 all differ, so the landed piece makes no line of three and stays on the
        // board.
        for (int i = 0; i < piece.size; i++) {
            piece.pieces[i].type = (byte) (i + 1);
        }
        piece.clearCells();
        Emulator.key(midlet, 53);
        // A new current piece shows that the dropped one has landed.
        Emulator.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Board next = game.currentPiece;
                return next != null && next != piece;
            }
        });
    }

    @Test
    public void levelRisesWhenTheScorePassesItsStep() throws Exception {
        // One point past the first step in levelScores.
        game.score = BrickCanvas.levelScores[0] + 1;
        Emulator.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return game.level == 2;
            }
        });
        // After a further 300 ms the level must still be 2, so one crossing raises it only once.
        Thread.sleep(300);
        assertEquals(2, game.level);
    }

    @Test
    public void gameOverShowsTheMenuAndNewGamePlaysAgain() throws Exception {
        // cheatEnabled is static and seen by later tests, so the finally block turns it off again.
        BrickCanvas.cheatEnabled = true;
        try {
            endGame(midlet, 0);
            Emulator.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // After game over, the main menu is shown with game.state at 0.
                    return Emulator.current(midlet) == midlet.mainMenu && game.state == 0;
                }
            });
        } finally {
            BrickCanvas.cheatEnabled = false;
        }
        // The menu still offers Give up after game over. Give up followed by New Game starts a
        // fresh game.
        Emulator.command(midlet, "Give up");
        Emulator.command(midlet, "New Game");
        Emulator.waitFor(midlet, game);
        final Board piece = game.currentPiece;
        waitForFall(piece);
    }

    /**
     * Fills the top row, with no three equal blocks in a line, and drops the falling piece with the
     * given score, so that the next piece cannot be placed; waits for the game-over state.
     */
    static void endGame(BricksMix midlet, int score) throws Exception {
        final BrickCanvas game = midlet.gameCanvas;
        final Board piece = game.currentPiece;
        // Waits until the piece is more than two cells down, so that filling the top row does not
        // cover it.
        Emulator.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return piece.offsetY > 2 * Piece.CELL_HEIGHT;
            }
        });
        for (int x = 0; x < game.board.rows; x++) {
            // Types alternate 1 and 2 across the top row, so no three equal blocks form a line.
            // Nothing there is cleared, and the next piece has no room.
            game.board.board[x][0] = (byte) (x % 2 + 1);
        }
        game.score = score;
        dropWithoutLines(midlet, piece);
        waitForState(game, 7);
    }

    /** Waits for the game thread to reach the state. */
    private static void waitForState(final BrickCanvas game, final int state) throws Exception {
        Emulator.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return game.state == state;
            }
        });
    }

    /** Waits for the piece to fall a few pixels from where it is now. */
    private static void waitForFall(final Board piece) throws Exception {
        final int startY = piece.offsetY;
        Emulator.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return piece.offsetY > startY + 2;
            }
        });
    }

    private static byte[][] copy(byte[][] cells) {
        // Cloning only the outer array would share its rows, so each row is cloned as well. Later
        // changes to cells then cannot alter the snapshot.
        byte[][] result = new byte[cells.length][];
        for (int i = 0; i < cells.length; i++) {
            result[i] = cells[i].clone();
        }
        return result;
    }
}
