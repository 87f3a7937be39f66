/*
 * Shows the four help sections as a vertical menu and opens the chosen one. Up and down move a
 * wrap-around selection. Select puts the section's text into a shared form whose Ok command
 * BricksMix handles, leading back here. Key Guide instead sets showingKeyGuide, and paint then
 * either hands the text to that form on screen size 2 or draws a centered image. While the key
 * guide is up, key presses feed a sequence check instead of moving the selection.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

public class MenuCanvas extends Canvas implements CommandListener
{
    /**
     * Copied from GameTexts in the constructor, so GameTexts must already be built when a
     * MenuCanvas is made.
     */
    private static String aboutText;
    private static String helpText;

    private static String scoringText;
    private static String keyGuideText;

    private String menuItems[];
    int canvasHeight;
    int canvasWidth;

    public static final int KEY_LEFT_SOFT = -6;
    public static final int KEY_RIGHT_SOFT = -7;

    private static final int INDEX_KEYGUIDE=3;

    int selectedItem;
    int pageIndex;

    BricksMix owner;

    BitmapFont fontRenderer;
    Font font;

    Form infoForm;
    StringItem infoText;
    Command okCommand;
    
    boolean showingKeyGuide;
    boolean ready;
    int keyStep;

    public MenuCanvas( BricksMix owner )
    {
      aboutText = GameTexts.DemoAboutText;
      helpText=GameTexts.HelpText;
      scoringText=GameTexts.ScoringText;
      keyGuideText=GameTexts.KeyGuideText;
      menuItems = new String[GameTexts.TabTitles.length];
      for (int i=0;i<GameTexts.TabTitles.length;i++)
        menuItems[i]=GameTexts.TabTitles[i];
      this.owner = owner;

      pageIndex = 0;

      showingKeyGuide=false;

      okCommand = new Command(GameTexts.OkLabel, Command.BACK, 1);

      // Larger screens get a larger bold proportional font: size 1 large, 2 medium, 4 small.
      if (BrickCanvas.screenSize == 1)
        font = Font.getFont(Font.FACE_PROPORTIONAL , Font.STYLE_BOLD, Font.SIZE_LARGE);
      else if (BrickCanvas.screenSize == 2)
        font = Font.getFont(Font.FACE_PROPORTIONAL , Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      else if (BrickCanvas.screenSize == 4)
        font = Font.getFont(Font.FACE_PROPORTIONAL , Font.STYLE_BOLD, Font.SIZE_SMALL);

      infoText = new StringItem("", "");
      infoForm= new Form("");
      infoForm.addCommand(okCommand);
      infoForm.append(infoText);
      // The form's commands go to BricksMix, not to this canvas, and its Ok handler is what
      // returns to the help menu.
      infoForm.setCommandListener(owner);

      Command selectCommand = new Command(GameTexts.SelectLabel, Command.SCREEN, 0);
      Command backCommand = new Command(GameTexts.BackLabel, Command.BACK, 1);

      addCommand(selectCommand);
      addCommand(backCommand);

      setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
      String label = command.getLabel();
      if (label == GameTexts.SelectLabel)
      {
        // selectedItem follows the order of GameTexts.TabTitles, so each case sets the matching
        // text and title on the one shared form.
        switch (selectedItem)
        {
          case GameTexts.INDEX_OBJECTIVE:
            System.gc();
            infoText.setText(helpText);
            infoForm.setTitle(GameTexts.TabTitles[GameTexts.INDEX_OBJECTIVE]);
            owner.display.setCurrent(infoForm);
            break;
          case GameTexts.INDEX_ABOUT:
            System.gc();
            infoText.setText(aboutText);
            infoForm.setTitle(GameTexts.TabTitles[GameTexts.INDEX_ABOUT]);
            owner.display.setCurrent(infoForm);
            break;
          case GameTexts.INDEX_SCORING:
            System.gc();
            infoText.setText(scoringText);
            infoForm.setTitle(GameTexts.TabTitles[GameTexts.INDEX_SCORING]);
            owner.display.setCurrent(infoForm);
            break;
          // Only sets the flag; paint does the showing on the next repaint.
          case INDEX_KEYGUIDE:
            showingKeyGuide=true;
            repaint();
          default:
            break;
        }
      }
      else if (label == GameTexts.BackLabel)
      {
        // Back first leaves key-guide mode and redraws the menu. Only a Back from the menu itself
        // returns to the main menu.
        if (showingKeyGuide)
        {
          showingKeyGuide=false;
          repaint();
        }
        else
        {
          owner.display.setCurrent(owner.mainMenu);
        }
      }
    }

    public void paint(Graphics g)
    {
      g.setColor(0xFFFFFF);
      canvasHeight = getHeight();
      canvasWidth = getWidth();
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      g.setColor(0);

      // Past the white background, nothing is drawn once ready is true.
      if (!ready)
      {
        if (!showingKeyGuide)
        {
          for (int i = 0; i < menuItems.length; i++)
          {
            drawMenuItem(g, i);
          }
        }
        else
        {
          // Screen size 2 shows the key guide as text: paint clears the flag and switches to the
          // form itself.
          if (BrickCanvas.screenSize == 2)
          {
            showingKeyGuide=false;
            System.gc();
            infoText.setText(keyGuideText);
            infoForm.setTitle(GameTexts.KeyguideTitle);
            owner.display.setCurrent(infoForm);
          }
          else
          {
            try
            {
              // The image is loaded on each repaint and centered. If it fails to load, only the
              // white background remains.
              Image keyGuideImage = Image.createImage(BrickCanvas.resourcePath+"/keyguide.png");
              int w = (canvasWidth-keyGuideImage.getWidth())/2;
              int h = (canvasHeight-keyGuideImage.getHeight())/2;
              g.drawImage(keyGuideImage,w,h,Graphics.TOP|Graphics.LEFT);
            }
            catch(Exception e)
            {
            }
          }
        }
      }
    }

    public void drawMenuItem(Graphics g, int itemIndex)
    {
			// The selected row is a blue bar (0x0000FF) with white text; the others are white with
			// blue text.
			if (itemIndex == selectedItem)
				g.setColor(0xff);
			else
				g.setColor(0xffffff);
      // Rows start one font height down, so with a 16-pixel font item 2 spans y 48 to 63.
      g.fillRect(0, (itemIndex + 1) * font.getHeight(), canvasWidth, font.getHeight());

			if (itemIndex == selectedItem)
				g.setColor(0xffffff);
			else
				g.setColor(0xff);
      g.drawString(this.menuItems[itemIndex], (getWidth() - font.stringWidth(this.menuItems[itemIndex])) / 2, (itemIndex + 1) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }


    public void keyPressed(int keyCode)
    {
      int gameAction;

      // while the key guide is shown, track the key sequence 4-7-6-8-7
      if (showingKeyGuide)
      {
        // keyStep starts at 0 and advances one step per matching key. The fifth key sets
        // BrickCanvas.cheatEnabled and leaves keyStep at 4. Any wrong key drops it to -1, from
        // which only 9 returns it to 0, so a retried sequence must begin with 9.
        switch(keyStep)
        {
          case -1:
            if (keyCode == Canvas.KEY_NUM9)
              keyStep++;
            break;
          case 0:
            if (keyCode == Canvas.KEY_NUM4)
              keyStep++;
            else
              keyStep=-1;
            break;
          case 1:
            if (keyCode == Canvas.KEY_NUM7)
              keyStep++;
            else
              keyStep=-1;
            break;
          case 2:
            if (keyCode == Canvas.KEY_NUM6)
              keyStep++;
            else
              keyStep=-1;
            break;
          case 3:
            if (keyCode == Canvas.KEY_NUM8)
              keyStep++;
            else
              keyStep=-1;
            break;
          case 4:
            if (keyCode == Canvas.KEY_NUM7)
            {
              BrickCanvas.cheatEnabled=true;
              repaint();
            }
            else
              keyStep=-1;
            break;
          default:
            break;
        }
        // Key-guide mode swallows every key, so the menu selection cannot move behind it.
        return;
      }
      gameAction = getGameAction(keyCode);

      switch (gameAction)
      {
          case Canvas.DOWN:
              selectedItem++;
              // Wraps around: DOWN from the last of the four items goes to 0, and UP from 0 goes
              // to 3.
              if (selectedItem == menuItems.length)
                  selectedItem = 0;
              repaint();
              break;

          case Canvas.UP:
              selectedItem--;
              if (selectedItem < 0)
                  selectedItem = menuItems.length - 1;
              repaint();
              break;

          default:
              break;
      }
    }
}
