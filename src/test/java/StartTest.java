/*
 * Starts the program, waits for its main menu and checks that it carries exactly these five
 * command labels, in this order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {
    @Test
    public void startOpensMainMenuWithItsCommands() throws Exception {
        BricksMix midlet = Emulator.start();
        Emulator.waitFor(midlet, midlet.mainMenu);
        assertEquals(Arrays.asList("Exit Game", "Help. .", "High Scores", "New Game", "Settings. ."),
                Emulator.labels(midlet));
    }
}
