/*
 * MIDlet that builds every screen and routes all commands. startApp creates the texts, game
 * canvas, settings store, help menu, commands, settings form and splash main menu, then shows that
 * menu. commandAction listens for the main menu, the settings form, the exit warning and the help
 * menu's info form, and switches screens by command label. enterPauseCommands and
 * enterMenuCommands swap the main menu between its in-game and idle command sets.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class BricksMix extends MIDlet implements CommandListener
{
  static
  {
    System.gc();
  }
  Display display;
  StringItem infoItem;
  StringItem hintItem;
  SplashCanvas mainMenu;
  GameStore gameStore;
	BrickCanvas gameCanvas;
  Form settingsForm;
	ChoiceGroup optionsGroup;
  Command giveUpCommand;
	Command newGameCommand;
  Command helpCommand;
  Command settingsCommand;
  Command highScoresCommand;
  Command backCommand;
  Command mainMenuCommand;
  Command doneCommand;
  Command resumeCommand;
	Command exitCommand;
  Command yesCommand;
  Command noCommand;
  Form aboutForm;
	MenuCanvas menuCanvas;
  GameTexts texts;

  protected void destroyApp(boolean b)
  {
    // Also reached from the Yes command of the exit warning, so a confirmed exit saves settings
    // first.
    gameStore.saveSettings();
    display.setCurrent(null);
    notifyDestroyed();
  }

  protected void pauseApp()
  {

  }

  protected void startApp()
  {
    try
    {
      System.gc();
      // GameTexts fills its static strings in its constructor, so it must run before any command
      // or canvas reads a label.
      texts = new GameTexts();
      display = Display.getDisplay(this);

      gameCanvas = new BrickCanvas(this);
      // The store is given the canvas, so the canvas is created first. Settings are loaded before
      // the options group is built so the checkboxes show the saved values.
      gameStore = new GameStore(gameCanvas);
      gameStore.loadSettings();

      menuCanvas = new MenuCanvas(this);

      exitCommand = new Command(texts.ExitGameLabel, Command.SCREEN, 2);
      resumeCommand= new Command(texts.ResumeGameLabel, Command.SCREEN, 0);
      doneCommand = new Command(texts.DoneLabel, Command.SCREEN, 1);
      giveUpCommand = new Command(texts.GiveUpLabel, Command.SCREEN, 1);
      newGameCommand = new Command(texts.NewGameLabel, Command.SCREEN, 0);
      highScoresCommand = new Command(texts.HighScoresLabel, Command.SCREEN, 3);
      helpCommand = new Command(texts.HelpLabel, Command.BACK, 1);
      settingsCommand = new Command(texts.SettingsLabel, Command.SCREEN, 2);
      backCommand = new Command(texts.BackLabel, Command.BACK, 1);
      mainMenuCommand = new Command(texts.MainMenuLabel, Command.SCREEN, 1);
      yesCommand = new Command(texts.YesLabel, Command.SCREEN, 1);
      noCommand = new Command(texts.NoLabel, Command.BACK, 1);
      settingsForm= new Form("");
      settingsForm.addCommand(backCommand);
      settingsForm.setCommandListener(this);

      // The number of options depends on screen size: three for sizes 2 and 4, two for size 1, one
      // otherwise. The Back branch of commandAction reads the same indices, so both must change
      // together.
      if (gameCanvas.screenSize==2 || gameCanvas.screenSize==4)
      {
       	String[] options = { texts.Professional, texts.SoundsOn, texts.VibratorOn };
       	optionsGroup = new ChoiceGroup(texts.SettingsLabel, Choice.MULTIPLE, options, null);
       	optionsGroup.setSelectedIndex(0, gameCanvas.bonusLevelFlag);
       	optionsGroup.setSelectedIndex(1, gameCanvas.soundEnabled);
       	optionsGroup.setSelectedIndex(2, gameCanvas.vibratorEnabled);
      }
      else if (gameCanvas.screenSize==1)
      {
       	String[] options = { texts.Professional, texts.SoundsOn };
       	optionsGroup = new ChoiceGroup(texts.SettingsLabel, Choice.MULTIPLE, options, null);
       	optionsGroup.setSelectedIndex(0, gameCanvas.bonusLevelFlag);
       	optionsGroup.setSelectedIndex(1, gameCanvas.soundEnabled);
      }
      else
      {
       	String[] options = { texts.Professional };
       	optionsGroup = new ChoiceGroup(texts.SettingsLabel, Choice.MULTIPLE, options, null);
       	optionsGroup.setSelectedIndex(0, gameCanvas.bonusLevelFlag);
      }
			settingsForm.append(optionsGroup);

      System.gc();
      menuCanvas = new MenuCanvas(this);

      gameCanvas.startGame();
      mainMenu = new SplashCanvas();
      if (gameCanvas.screenSize!=1)
        mainMenu.addCommand(exitCommand);
      mainMenu.addCommand(newGameCommand);
      mainMenu.addCommand(highScoresCommand);
      mainMenu.addCommand(helpCommand);
      mainMenu.addCommand(settingsCommand);
      mainMenu.setCommandListener(this);
      display.setCurrent(mainMenu);
    }
    catch (Exception e)
    {
    }
  }

  public void commandAction(Command command, Displayable displayable)
  {
    String label = command.getLabel();
    // Commands are matched by reference (==) to the GameTexts strings they were built from, so a
    // label built from an equal but separate String would match no branch. Ok comes from the help
    // menu's info form and returns to that menu.
    if (label == texts.OkLabel)
    {
      display.setCurrent(menuCanvas);
    }
    else if (label == texts.MainMenuLabel)
      display.setCurrent(mainMenu);
    else if (label == texts.DoneLabel)
    {
      // Done and High Scores both set the canvas state to 0 before asking it for the high score
      // table.
      gameCanvas.state=0;
      gameCanvas.showHighScores();
      display.setCurrent(gameCanvas);
    }
    else if (label == texts.HighScoresLabel)
    {
      gameCanvas.state=0;
      gameCanvas.showHighScores();
      display.setCurrent(gameCanvas);
    }
    else if (label == texts.NewGameLabel)
    {
      // The main menu is switched to its in-game commands before the game restarts and takes the
      // display.
      enterPauseCommands();
      gameCanvas.restartGame();
      display.setCurrent(gameCanvas);
    }
    else if (label == texts.GiveUpLabel)
    {
      // Give up restores the idle command set before the main menu comes back.
      enterMenuCommands();
      display.setCurrent(mainMenu);
    }
    else if (label == texts.ResumeGameLabel)
    {
      display.setCurrent(gameCanvas);
    }
    else if (label == texts.HelpLabel)
    {
      display.setCurrent(menuCanvas);
    }
    else if (label == texts.SettingsLabel)
    {
      display.setCurrent(settingsForm);
    }
    else if (label == texts.BackLabel)
    {
      // Reads each checkbox back into the canvas by the index used when the group was built, then
      // saves.
      if (gameCanvas.screenSize==2 || gameCanvas.screenSize==4)
      {
        gameCanvas.bonusLevelFlag=optionsGroup.isSelected(0);
        gameCanvas.soundEnabled=optionsGroup.isSelected(1);
        gameCanvas.vibratorEnabled=optionsGroup.isSelected(2);
      }
      else if (gameCanvas.screenSize==1)
      {
        gameCanvas.bonusLevelFlag=optionsGroup.isSelected(0);
        gameCanvas.soundEnabled=optionsGroup.isSelected(1);
      }
      else
        gameCanvas.bonusLevelFlag=optionsGroup.isSelected(0);
		  gameStore.saveSettings();
      display.setCurrent(mainMenu);
    }
    else if (label == texts.ExitGameLabel)
    {
      // A fresh warning form is built each time: No goes back to the main menu and Yes ends the
      // app.
      Form warningForm = new Form(texts.WarningTitle);
      StringItem warningItem = new StringItem("", texts.ExitWarning);
      warningForm.append(warningItem);
      warningForm.addCommand(noCommand);
      warningForm.addCommand(yesCommand);
      warningForm.setCommandListener(this);
      display.setCurrent(warningForm);
    }
    else if (label == texts.YesLabel)
    {
      destroyApp(false);
    }
    else if (label == texts.NoLabel)
    {
      //make sure all options are saved
      gameStore.saveSettings();
      display.setCurrent(mainMenu);
    }
  }
  
  public void enterPauseCommands()
  {
    // Called when a new game starts; Give up and Resume replace New Game and High Scores.
    mainMenu.addCommand(giveUpCommand);
    mainMenu.addCommand(resumeCommand);
    mainMenu.removeCommand(newGameCommand);
    mainMenu.removeCommand(highScoresCommand);
  }
  
  public void enterMenuCommands()
  {
    // Reverses enterPauseCommands so the idle main menu offers New Game and High Scores again.
    mainMenu.removeCommand(giveUpCommand);
    mainMenu.removeCommand(resumeCommand);
    mainMenu.removeCommand(resumeCommand);
    mainMenu.addCommand(newGameCommand);
    mainMenu.addCommand(highScoresCommand);
  }  

  public void showMainMenu()
  {
    display.setCurrent(mainMenu);  
  }
}
