/**
 * Holds every user-facing string as a static field, so other classes read labels without an
 * instance. The constructor assigns them all, and BricksMix builds one first in startApp; until
 * then each non-final label is null. Elsewhere, command labels are compared by reference. A label
 * must therefore keep the same String object once commands have been built from it. TabTitles and
 * the INDEX_ constants together fix the help menu's four entries and their order.
 */
public class GameTexts
{
	public static String OkLabel;
	public static String NewGameLabel;
	public static String ExitGameLabel;
	public static String ResumeGameLabel;
	public static String DoneLabel;
	public static String GiveUpLabel;
	public static String HighScoresLabel;
	public static String HelpLabel;
	public static String SettingsLabel;
	public static String BackLabel;
	public static String SelectLabel;
	public static String MainMenuLabel;
	public static String YesLabel;
	public static String NoLabel;
	public static String FastAnimation;
	public static String Professional;
	public static String SoundsOn;
	public static String VibratorOn;
	public static String WarningTitle;
	public static String ExitWarning;
	public static String LoadLabel;
	public static String SaveLabel;
	public static String ScreenSaver;
	public static String ErrorTitle;
	public static String SaveErrorText;
	public static String GameSavedTitle;
	public static String GameSavedText;
	public static String SaveErrorMessage;
	public static String NoSavedGameText;
	public static String LoadErrorMessage;
  public static String ScoringTitle;
  public static String ObjectiveTitle;
  public static String AboutTitle;
  public static String KeyguideTitle;
  public static String NamePrompt;
  public static String NewScoreTitle;
  public static String NewHighScorePrefix;
  public static String GameName;
  /**
   * Compile-time constants spliced into both about texts, which read "Version: 1.4" and "Build:
   * 0".
   */
  public static final String VersionNumber="1.4";
  public static final String BuildNumber="0";

  /**
   * Created with exactly four slots when the class loads. The constructor fills them, and
   * MenuCanvas sizes its own menu from this length.
   */
  public static String[] TabTitles=new String[4];
  public static String HelpText;
  public static String ScoringText;
  public static String KeyGuideText;
  public static String[] SectionNames;
  public static String AboutText;
  public static String DemoAboutText;
  
  /**
   * Positions in TabTitles that MenuCanvas uses to choose which text a selected entry opens.
   * Changing one means reordering TabTitles to match.
   */
  public static final int INDEX_OBJECTIVE=0;
  public static final int INDEX_ABOUT=1;
  public static final int INDEX_SCORING=2;
  public static final int INDEX_KEYGUIDE=3;

	public GameTexts()
	{
    // Shown on the help menu's Objective page. Adjacent literals are joined with no separator, so
    // each piece must carry its own spaces.
    HelpText=
      "To access the " +
      "MENU at any time press the Left soft key" +
      "BricksMix is a columns-like game. Each falling piece consists of several " + 
      "blocks. When three blocks form a line, they will disappear, and along with " +
      "them all similar pieces near them. " +
      "Also all hanged blocks will fall down.\n Your goal is to keep the game with as " + 
      "free as possible allowing more space for other pieces.\n" +
      "The speed of the dropping piece will increase as you go up in levels, also the number " + 
      "of different blocks.\n" + 
      "Scoring: with each disappearing block you will gain 10 points.\n "+
      "TIP: When dropping pieces try to bring similar blocks near each other.\n";
  
    // Text for the Scoring page, shown as written in the shared info form.
    ScoringText = 
      "On the first level: for each disappearing letter you will gain basically 5 points; " +
      "i.e. 10 points for 2 letter words, 15 points for 3 letter words. . .. etc." +
      "There's a bonus of 2 points for each level, so on level 5 the previous scoring will be 15,20.";

    // Key guide text, shown in a form on screen size 2, where MenuCanvas uses text instead of the
    // key guide image.
    KeyGuideText =
      "(4) move the falling piece to the left\n" +
      " (6) move the falling piece to the right\n" +
      " (5) force a fast drop of the falling piece.\n" +
      " (8) rotate the piece.\n" +
      " (2) flip blocks within the same piece.\n" +
      " (0) pause/resume the game\n.";
    
    GameName="BricksMix";
    // Built step by step from GameName, VersionNumber and BuildNumber; this is the about text
    // MenuCanvas copies and shows.
    DemoAboutText="Name: "+GameName+"MIDlet";
    DemoAboutText=DemoAboutText+"(DEMO)";
    DemoAboutText=DemoAboutText+"\n Version: "+VersionNumber+"\n Build: "+BuildNumber+".\n ";
    DemoAboutText=DemoAboutText+GameName+" is a column-like game. This MIDlet is copyrighted to Northwind Games 2002.\n" +
      "Web: www.northwind.example.\n" +
      " Email: support@northwind.example" +
  		"Warning: This computer program is protected by copyright law and international "+
	  	"treaties. Unauthorized reproduction or distribution of this program or any portion "+
	  	"of it may result in severe civil and criminal penalties and will be prosecuted to "+
	  	"the maximum extend possible under the law.";
    
    GameName="BricksMix";
    // A second about text built the same way, after GameName is set again to the same value.
    AboutText="Name: "+GameName+"MIDlet";
    AboutText=AboutText+"(DEMO)";
    AboutText=AboutText+"\n Version: "+VersionNumber+"\n Build: "+BuildNumber+".\n ";
    AboutText=AboutText+GameName+"is a column-like game. This MIDlet is copyrighted to Northwind Games 2002.\n" +
  		"Warning: This computer program is protected by copyright law and international "+
	  	"treaties. Unauthorized reproduction or distribution of this program or any portion "+
	  	"of it may result in severe civil and criminal penalties and will be prosecuted to "+
	  	"the maximum extend possible under the law.";

    // Order must match the INDEX_ constants: 0 Objective, 1 About, 2 Scoring, 3 Key Guide.
    TabTitles[0]="Objective";
    TabTitles[1]="About";
    TabTitles[2]="Scoring";
    TabTitles[3]="Key Guide";

    NamePrompt="Your name (max. 3 char):";
    NewScoreTitle="New Score";
    NewHighScorePrefix="New High Score(";
		// These labels double as keys for command dispatch in BricksMix and MenuCanvas. Identical
		// string literals are interned as one object in Java, so two labels with the same wording
		// would land in the same branch there.
		OkLabel = "Ok";
		SelectLabel = "Select";
    KeyguideTitle="Keyguide";
    ObjectiveTitle = "Objective";
    AboutTitle = "About";
    ScoringTitle="Scoring";
		NewGameLabel = "New Game";
		ExitGameLabel = "Exit Game";
		ResumeGameLabel = "Resume Game";
		DoneLabel = "Done";
		GiveUpLabel = "Give up";
		HighScoresLabel = "High Scores";
		HelpLabel = "Help. .";
		SettingsLabel = "Settings. .";
		BackLabel = "Back";
		MainMenuLabel = "Main Menu";
		YesLabel = "Yes";
		NoLabel = "No";
		FastAnimation = "Fast Animation";
		Professional = "Professional";
		SoundsOn = "Sounds On";
		VibratorOn = "Vibrator On";
		WarningTitle = "Warning!";
		ExitWarning = "You are about to exit the program! Are you sure?";
		LoadLabel = "Load";
		SaveLabel = "Save";
		ScreenSaver = "Screen Saver";
		ErrorTitle = "Error";
		SaveErrorText = "There was an error while trying to save the game!\n";
		GameSavedTitle = "Game Saved!";
		GameSavedText = "Your game was saved!\n";
		SaveErrorMessage = "There was an error while trying to save the game!\n";
		NoSavedGameText = "Currently there's no saved game\n";
		LoadErrorMessage = "There was an error while trying to load the previous game!\n";
	}
}
