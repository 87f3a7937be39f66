/*
 * Shows the help screen: a four-entry menu drawn on a full-screen canvas, form pages for three of
 * the entries, and a key-guide image for the fourth. paint picks one of three views from
 * showingGameplayHelp and showingKeyGuide, checked in that order, and keyPressed changes those
 * flags and selectedIndex. The text pages reuse one Form whose commands go to the midlet, while
 * the left soft key on the menu hands the display back to midlet.menuCanvas. On the key-guide
 * view, keyPressed also tracks a digit sequence that sets BrickCanvas.cheatEnabled, which unlocks
 * a page of gameplay shortcuts.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

public class HelpCanvas extends FullCanvas {
    /**
     * Raw key codes of the left and right soft keys; left acts as back and right as select
     * throughout keyPressed.
     */
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    /**
     * Position of "Key Guide" in menuItems; choosing it switches this canvas to the key-guide
     * image instead of opening the form.
     */
    private static final int KEY_GUIDE_INDEX = 3;

    /**
     * Highlighted menu row, kept within 0..3 by the wrap-around in keyPressed; starts at 0 by
     * field default.
     */
    int selectedIndex;
    int screenState;

    BricksMix midlet;


    BitmapFont bitmapFont;
    Font font;
    Form helpForm;
    StringItem helpText;
    Command okCommand;

    /**
     * True while the key-guide image, or the gameplay page on top of it, is shown; keys then go to
     * the back and sequence branch of keyPressed instead of menu navigation.
     */
    boolean showingKeyGuide;

    /**
     * Only set while showingKeyGuide is already true, and the left soft key clears both together.
     */
    boolean showingGameplayHelp;

    /**
     * Progress through the digit sequence: -1 waits for the first digit, 0 to 4 count the digits
     * already matched minus one.
     */
    int cheatStep;
    private static final String ABOUT_TEXT =
            "Name: BricksMix MIDlet (DEMO)."
                    + "\n Version: 1.2." + "\n Build: 120." + "\n BricksMix is a column-like game."
                    + " This MIDlet is copyrighted to Example Soft 2002."
                    + "\nWeb: www.examplesoft.example"
                    + "\nEmail: support@examplesoft.example"
                    + "Warning: This computer program is protected by copyright law and international "
                    + "treaties. "
                    + "Unauthorized reproduction or distribution of this program or any portion of it "
                    + "may result in severe civil and criminal penalties and will be prosecuted to the "
                    + "maximum extend possible under the law.";

    private static final String OBJECTIVE_TEXT =
            "To access the MENU at any time press the Left soft key. "
                    + "BricksMix is a columns-like game, with pieces falling from top. "
                    + "Each falling piece consists of several blocks. "
                    + "When three blocks form a line, they will disappear, and along with "
                    + "them all similar pieces near them. Also all hanged blocks will fall down."
                    + "\n Your goal is to keep the game with as free as "
                    + "possible allowing more space for other pieces.\nThe speed of the dropping "
                    + "piece will increase as you go up in levels, also the number of different blocks."
                    + "\nTIP: When dropping pieces try to bring similar blocks near each other.\n";

    private static final String KEY_GUIDE_TEXT =
            "Move the piece:\n (2) or key-up: flip the blocks in the piece.\n (8) or key-down: "
                    + "rotate the piece.\n (4) and (6): move the piece left and right.\n (5) drop "
                    + "the piece.\n (0) Pause/Resume the game.";

    private static final String SCORING_TEXT =
            "On the first level: for each removed block you win 5 "
                    + "points. As you advance in level this bonus will be increaed by "
                    + "1 point for each level; i.e. on the second level you win 6 points " +
                    "for each block, on the third 7 points . . . etc.";

    /**
     * Order must match the cases in keyPressed: indexes 0 to 2 open a text page, index 3 is
     * KEY_GUIDE_INDEX.
     */
    private final String[] menuItems = {
            "Objective", "About", "Scoring", "Key Guide"
    };
    /**
     * Refreshed at the start of each paint; drawMenuItem reads screenWidth, so it is valid only
     * once paint has run.
     */
    int screenHeight;
    int screenWidth;


    public HelpCanvas(BricksMix midlet) {
        this.midlet = midlet;
        this.bitmapFont = new BitmapFont();
        this.screenState = 0;
        this.showingKeyGuide = false;
        // The midlet handles Ok through the form's listener.
        this.okCommand = new Command("Ok", Command.BACK, 1);
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.helpText = new StringItem("", "");
        this.helpForm = new Form("");
        this.helpForm.addCommand(this.okCommand);
        this.helpForm.append(this.helpText);
        this.helpForm.setCommandListener(midlet);
        this.bitmapFont = new BitmapFont();
        this.cheatStep = -1;
    }

    public void paint(Graphics g) {
        g.setColor(16777215);
        this.screenHeight = this.getHeight();
        this.screenWidth = this.getWidth();
        // Clears the whole canvas to white (16777215 is 0xFFFFFF) before any view draws; color 0
        // is black for the text.
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0);
        // Checked first because this flag is only true together with showingKeyGuide, whose branch
        // would otherwise win.
        if (this.showingGameplayHelp) {
            BitmapFont.drawText(g, "During gameplay: ", 5, 10, 0, true);
            BitmapFont.drawText(g, "Use 1 go one level down", 5, 20, 0, true);
            BitmapFont.drawText(g, "Use 7 go one level up", 5, 30, 0, true);
            BitmapFont.drawText(g, "Use 9 Empty screen", 5, 40, 0, true);
            BitmapFont.drawText(g, "Back", 0, this.screenHeight - 5, 0, true);
        } else if (!this.showingKeyGuide) {
            String selectLabel = "select";
            g.setFont(this.font);
            // Right-aligns the label assuming four pixels per character: the six letters of
            // "select" start at width - 24.
            BitmapFont.drawText(g, selectLabel, this.getWidth() - selectLabel.length() * 4,
                    this.screenHeight - 5, 0, true);
            BitmapFont.drawText(g, "back", 0, this.screenHeight - 5, 0, true);

            for (int index = 0; index < this.menuItems.length; ++index) {
                this.drawMenuItem(g, index);
            }
        } else {
            try {
                // The key-guide image is decoded from BrickCanvas.gfxData on every repaint, not
                // kept; a failure is swallowed and leaves a white screen without the back label.
                System.gc();
                Image keyGuideImage = ImageUtils.createImage(BrickCanvas.gfxData,
                        BrickCanvas.keyGuideOffset, true);
                g.drawImage(keyGuideImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                BitmapFont.drawText(g, "back", 0, this.screenHeight - 5, 0, true);
                // The label marks the right soft key, which keyPressed accepts on this view only
                // when the cheat is on.
                if (BrickCanvas.cheatEnabled) {
                    BitmapFont.drawText(g, "Cheat", this.screenWidth - 20, this.getHeight() - 5, 0,
                            false);
                }
            } catch (Exception exception) {
            }
        }

    }

    /**
     * Draws menu entry index one font height lower than its position, so the top band stays empty;
     * the selected entry is inverted, white text on a black bar. With a 12-pixel font, index 2
     * fills y 36 to 48, its text centred horizontally.
     */
    public void drawMenuItem(Graphics g, int index) {
        if (index == this.selectedIndex) {
            g.setColor(0);
        } else {
            g.setColor(16777215);
        }

        g.fillRect(0, (index + 1) * this.font.getHeight(), this.screenWidth, this.font.getHeight());
        if (index == this.selectedIndex) {
            g.setColor(16777215);
        } else {
            g.setColor(0);
        }

        g.drawString(this.menuItems[index],
                (this.getWidth() - this.font.stringWidth(this.menuItems[index])) / 2,
                (index + 1) * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(int keyCode) {
        if (this.showingKeyGuide) {
            // Back from either the key guide or the gameplay page goes straight to the menu view.
            if (keyCode == KEY_SOFT_LEFT) {
                this.showingKeyGuide = false;
                this.showingGameplayHelp = false;
                this.repaint();
            }

            // The soft key still falls through to the switch below, so pressing it resets a partly
            // typed sequence.
            if (keyCode == KEY_SOFT_RIGHT && BrickCanvas.cheatEnabled) {
                this.showingGameplayHelp = true;
                this.repaint();
            }

            // Typing 9-4-7-6-8-7 on the key guide screen enables the cheat.
            switch (this.cheatStep) {
                // A wrong digit resets to -1 without being tried as a new first digit: 9, 9, 4
                // ends at -1, not at step 1.
                case -1:
                    // Number key codes equal the character codes of their digits, so '9' matches
                    // the 9 key.
                    if (keyCode == '9') {
                        ++this.cheatStep;
                    }
                    break;
                case 0:
                    if (keyCode == '4') {
                        ++this.cheatStep;
                    } else {
                        this.cheatStep = -1;
                    }
                    break;
                case 1:
                    if (keyCode == '7') {
                        ++this.cheatStep;
                    } else {
                        this.cheatStep = -1;
                    }
                    break;
                case 2:
                    if (keyCode == '6') {
                        ++this.cheatStep;
                    } else {
                        this.cheatStep = -1;
                    }
                    break;
                case 3:
                    if (keyCode == '8') {
                        ++this.cheatStep;
                    } else {
                        this.cheatStep = -1;
                    }
                    break;
                // cheatStep stays at 4 after success, so another 7 sets the flag again and any
                // other key returns to -1.
                case 4:
                    if (keyCode == '7') {
                        BrickCanvas.cheatEnabled = true;
                        // Repaints so the Cheat label appears at once.
                        this.repaint();
                    } else {
                        this.cheatStep = -1;
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (keyCode == KEY_SOFT_RIGHT) {
                switch (this.selectedIndex) {
                    // Each text page requests a garbage collection, then swaps the shared form's
                    // text and title before showing it.
                    case 0:
                        System.gc();
                        this.helpText.setText(OBJECTIVE_TEXT);
                        this.helpForm.setTitle("Objective");
                        midlet.display.setCurrent(this.helpForm);
                        break;
                    case 1:
                        System.gc();
                        this.helpText.setText(ABOUT_TEXT);
                        this.helpForm.setTitle("About");
                        midlet.display.setCurrent(this.helpForm);
                        break;
                    case 2:
                        System.gc();
                        this.helpText.setText(SCORING_TEXT);
                        this.helpForm.setTitle("Scoring");
                        midlet.display.setCurrent(this.helpForm);
                        break;
                    case KEY_GUIDE_INDEX:
                        // No form here: the key guide is drawn by paint on this canvas.
                        this.showingKeyGuide = true;
                        this.repaint();
                }
            }

            // Returns early so the soft key code does not also reach getGameAction below.
            if (keyCode == KEY_SOFT_LEFT) {
                midlet.display.setCurrent(midlet.menuCanvas);
                return;
            }

            // The selection wraps around at both ends.
            switch (this.getGameAction(keyCode)) {
                // From 0, UP gives -1, which wraps to 3 (Key Guide).
                case Canvas.UP:
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.menuItems.length - 1;
                    }

                    this.repaint();
                    break;
                case Canvas.DOWN:
                    ++this.selectedIndex;
                    // From 3, DOWN reaches 4, equal to menuItems.length, and wraps to 0.
                    if (this.selectedIndex == this.menuItems.length) {
                        this.selectedIndex = 0;
                    }

                    this.repaint();
            }
        }

    }
}
