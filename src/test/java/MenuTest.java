/*
 * Checks the main menu's Commands and the screens they lead to, starting each test from the idle
 * main menu that Emulator.start provides. Tests fire Commands and key codes through Emulator, then
 * read fields of BricksMix, BrickCanvas and MenuCanvas, polling wherever the game or event thread
 * acts later. Three tests call Emulator.restart to show that scores and settings saved in the
 * record store come back at the next start. Static BrickCanvas fields changed here are restored in
 * finally blocks, since every test shares one BricksMix.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's Commands and the screens they open, through BricksMix as it joins them. */
public class MenuTest {
    BricksMix midlet;
    BrickCanvas game;

    @Before
    public void mainMenu() throws Exception {
        midlet = Emulator.start();
        game = midlet.gameCanvas;
    }

    @Test
    public void highScoresScrollTheTableUpAndKeysWait() throws Exception {
        // Viewing the table adds no entry while no name has been typed.
        game.score = 99999;
        game.nameField.setString("");
        // The names are cloned before viewing, so the final check compares against the table as it
        // was.
        String[] names = game.scores.names.clone();
        Emulator.command(midlet, "High Scores");
        Emulator.waitFor(midlet, game);
        // The table is drawn on the game canvas, in state 10.
        assertEquals(10, game.state);
        // A -6 press while the table scrolls is ignored and the canvas stays current. Once
        // scrollOffset reaches 0, the same key returns to the main menu.
        Emulator.key(midlet, -6);
        assertSame(game, Emulator.current(midlet));
        waitForScrollEnd();
        Emulator.key(midlet, -6);
        Emulator.waitFor(midlet, midlet.mainMenu);
        assertArrayEquals(names, game.scores.names);
    }

    @Test
    public void newHighScoreAsksForANameAndKeepsTheTable() throws Exception {
        Emulator.command(midlet, "New Game");
        Emulator.waitFor(midlet, game);
        // A score of 900000 beats the table's first entry, so ending the game opens scoreForm with
        // the score in its title.
        GameTest.endGame(midlet, 900000);
        Emulator.waitFor(midlet, game.scoreForm);
        assertEquals("New High Score(900000)", game.scoreForm.getTitle());
        game.nameField.setString("XYZ");
        // Firing High Scores on the form enters the typed name at index 0 and shows the table.
        Emulator.command(midlet, "High Scores");
        Emulator.waitFor(midlet, game);
        assertEquals("XYZ", game.scores.names[0]);
        assertEquals(900000, game.scores.scores[0]);
        // Looking at the table again from the main menu does not enter the name twice.
        waitForScrollEnd();
        Emulator.key(midlet, -6);
        Emulator.waitFor(midlet, midlet.mainMenu);
        // Give up and then High Scores shows the table again. scores[1] below 900000 means the
        // entry was not added a second time.
        Emulator.command(midlet, "Give up");
        Emulator.command(midlet, "High Scores");
        Emulator.waitFor(midlet, game);
        assertTrue(game.scores.scores[1] < 900000);

        // The entry is still there after a restart, so it was written to the record store.
        midlet = Emulator.restart();
        assertEquals("XYZ", midlet.gameCanvas.scores.names[0]);
        assertEquals(900000, midlet.gameCanvas.scores.scores[0]);
    }

    @Test
    public void helpListWrapsAndOpensEachPage() throws Exception {
        Emulator.command(midlet, "Help. .");
        MenuCanvas help = midlet.menuCanvas;
        Emulator.waitFor(midlet, help);
        // Key -1 steps back, wrapping from item 0 to 3, and -2 steps forward, wrapping from 3 to
        // 0. One more -2 lands on item 1, which opens the About page.
        help.selectedItem = 0;
        Emulator.key(midlet, -1);
        assertEquals(3, help.selectedItem);
        Emulator.key(midlet, -2);
        assertEquals(0, help.selectedItem);
        Emulator.key(midlet, -2);
        Emulator.command(midlet, "Select");
        Emulator.waitFor(midlet, help.infoForm);
        assertEquals("About", help.infoForm.getTitle());
        assertEquals(GameTexts.DemoAboutText, help.infoText.getText());
        Emulator.command(midlet, "Ok");
        Emulator.waitFor(midlet, help);

        // Item 3 is the key guide. At screen size 4 it is drawn on the help canvas with
        // showingKeyGuide set, and Back clears the flag without leaving the canvas.
        help.selectedItem = 3;
        Emulator.command(midlet, "Select");
        assertTrue(help.showingKeyGuide);
        Emulator.command(midlet, "Back");
        assertFalse(help.showingKeyGuide);
        assertSame(help, Emulator.current(midlet));

        // Screen size 2 shows the key guide as text on the form.
        BrickCanvas.screenSize = 2;
        // screenSize is static, so the finally block sets it back to 4 for later tests.
        try {
            Emulator.command(midlet, "Select");
            Emulator.waitFor(midlet, help.infoForm);
            assertEquals(GameTexts.KeyguideTitle, help.infoForm.getTitle());
            assertEquals(GameTexts.KeyGuideText, help.infoText.getText());
        } finally {
            BrickCanvas.screenSize = 4;
        }
        Emulator.command(midlet, "Ok");
        Emulator.waitFor(midlet, help);
        // Back on the help list returns to the main menu.
        Emulator.command(midlet, "Back");
        Emulator.waitFor(midlet, midlet.mainMenu);
    }

    @Test
    public void cheatSequenceOnTheKeyGuideChangesTheGame() throws Exception {
        // The flag starts off, so only the typed sequence can turn it on. The finally block turns
        // it off again for later tests.
        BrickCanvas.cheatEnabled = false;
        try {
            Emulator.command(midlet, "Help. .");
            Emulator.waitFor(midlet, midlet.menuCanvas);
            midlet.menuCanvas.selectedItem = 3;
            Emulator.command(midlet, "Select");
            // A wrong key breaks the sequence and 9 starts it again.
            type(5, 9, 4, 7, 5, 6, 8, 7);
            assertFalse(BrickCanvas.cheatEnabled);
            type(9, 4, 7, 6, 8, 7);
            assertTrue(BrickCanvas.cheatEnabled);

            // The first Back closes the key guide and the second leaves the help list.
            Emulator.command(midlet, "Back");
            Emulator.command(midlet, "Back");
            Emulator.waitFor(midlet, midlet.mainMenu);
            Emulator.command(midlet, "New Game");
            Emulator.waitFor(midlet, game);
            // With cheats on, each 7 raises the level by one, from 1 to 3, and 1 lowers it to 2.
            type(7, 7);
            assertEquals(3, game.level);
            type(1);
            assertEquals(2, game.level);
            // Fills the cell in column 0 on the bottom row, and key 9 then empties it.
            game.board.board[0][game.board.cols - 1] = 1;
            type(9);
            assertEquals(0, game.board.board[0][game.board.cols - 1]);
        } finally {
            BrickCanvas.cheatEnabled = false;
        }
    }

    @Test
    public void settingsAreStoredOnBackAndLoadedAtTheNextStart() throws Exception {
        Emulator.command(midlet, "Settings. .");
        Emulator.waitFor(midlet, midlet.settingsForm);
        // Options 0, 1 and 2 mirror bonusLevelFlag, soundEnabled and vibratorEnabled.
        boolean professional = midlet.optionsGroup.isSelected(0);
        assertEquals(game.bonusLevelFlag, professional);
        assertEquals(BrickCanvas.soundEnabled, midlet.optionsGroup.isSelected(1));
        assertEquals(BrickCanvas.vibratorEnabled, midlet.optionsGroup.isSelected(2));
        // Back applies the changed options to the game at once.
        midlet.optionsGroup.setSelectedFlags(new boolean[] {!professional, false, true});
        Emulator.command(midlet, "Back");
        Emulator.waitFor(midlet, midlet.mainMenu);
        assertEquals(!professional, game.bonusLevelFlag);
        assertFalse(BrickCanvas.soundEnabled);

        // After a restart, the values are read back from the record store into both the game and
        // the options group.
        midlet = Emulator.restart();
        assertEquals(!professional, midlet.gameCanvas.bonusLevelFlag);
        assertFalse(BrickCanvas.soundEnabled);
        assertTrue(BrickCanvas.vibratorEnabled);
        assertEquals(!professional, midlet.optionsGroup.isSelected(0));
        assertFalse(midlet.optionsGroup.isSelected(1));
    }

    @Test
    public void exitAsksFirstThenSavesAndEnds() throws Exception {
        Emulator.command(midlet, "Exit Game");
        // Exit first asks for confirmation on a warning form. No returns to the main menu without
        // ending.
        waitForWarning();
        Form warning = (Form) Emulator.current(midlet);
        assertEquals("Warning!", warning.getTitle());
        assertEquals("You are about to exit the program! Are you sure?", ((StringItem) warning.get(0)).getText());
        Emulator.command(midlet, "No");
        Emulator.waitFor(midlet, midlet.mainMenu);

        Emulator.command(midlet, "Exit Game");
        waitForWarning();
        // The flag is flipped just before Yes. If the restarted BricksMix reads the same value,
        // exit saved the settings.
        game.bonusLevelFlag = !game.bonusLevelFlag;
        Emulator.command(midlet, "Yes");
        // BricksMix has ended once the emulator's current MIDlet is no longer this one.
        Emulator.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
        assertEquals(game.bonusLevelFlag, Emulator.restart().gameCanvas.bonusLevelFlag);
    }

    private void waitForScrollEnd() throws Exception {
        Emulator.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return game.scrollOffset == 0;
            }
        });
    }

    private void waitForWarning() throws Exception {
        Emulator.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Emulator.current(midlet) instanceof Form;
            }
        });
    }

    private void type(int... digits) throws Exception {
        for (int digit : digits) {
            // '0' + digit gives the character code of that digit key, which is passed on as the
            // key code.
            Emulator.key(midlet, '0' + digit);
        }
    }
}
