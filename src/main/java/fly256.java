/*
 * Runs the game as a MIDlet. startApp builds the GameScreen once, restores settings from a record
 * store, starts the music thread if sound is on, starts the game loop, and registers this object
 * as the command listener. The static instance field lets other classes reach this object; Arsenal
 * reads screenWidth through it. commandAction routes soft-key commands to the forms this class
 * builds (high scores, help, name entry, options) and to the shop. Each form sets the canvas
 * menu's formShown flag while it is shown and clears it on return. Options are saved as a single
 * 3-byte record and read back on the next start.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public
class fly256
extends MIDlet
implements CommandListener
{
    /**
     * Default soft key codes; initKeyCodes assigns them again.
     */
    public
	int softKeyLeft = -6;
    public
	int softKeyRight = -7;

    
	/**
	 * Set in the constructor, so it is available as soon as the MIDlet object exists.
	 */
	public static fly256 instance = null;
    private GameScreen gameCanvas = null;
    private Command exitCommand = new Command( "Exit", Command.EXIT, 0 );
    /**
     * The empty label and EXIT type come with priority 1, which places it after the Exit command
     * of priority 0.
     */
    private Command menuCommand = new Command( "", Command.EXIT, 1 );
    private Command menuSelectCommand = new Command( "Select", Command.OK, 2 );

    private Command backCommand = new Command( "Back", Command.BACK, 0 );
    private Command selectCommand = new Command( "Select", Command.OK, 0 );
    private Command okCommand = new Command( "OK", Command.OK, 0 );
    private Command shopExitCommand = new Command( "Exit", Command.EXIT, 0 );
    private Command shopSelectCommand = new Command( "Select", Command.OK, 0 );
    private Command shopBackCommand = new Command( "Back", Command.BACK, 0 );
    private Command repairCommand = new Command( "Repair", Command.OK, 0 );
    private Command buyCommand = new Command( "Buy", Command.OK, 0 );
    
	/**
	 * Non-null only while the options list is on screen; ViewOptions uses it to avoid building a
	 * second list.
	 */
	public List optionsList = null;

    public
    Form nameForm = null;
    public
	TextField nameField = null;

    public
	Form scoreForm = null;
    public
	Form helpForm = null;
    public
    Display display;

    public
    int hudOffsetX = 0;
    public
	int spareCounter = 0;
    /**
     * Stays 0 until startApp has shown the canvas.
     */
    public
	int screenWidth = 0;
    public
	int screenHeight = 0;

    
    // soft key codes; only the first mapping is in use
    public
    void initKeyCodes()
    {
        switch ( 0 )
        {
        case 0:
            softKeyLeft = -6;
            softKeyRight = -7;
            break;
        case 1:
            softKeyLeft = -21;
            softKeyRight = -22;
            break;
        case 2:
            softKeyLeft = -1;
            softKeyRight = -4;
            break;
        default:
            break;
        }
    }
    
    
    /**
     * Sets instance before anything else, so code run later from startApp can use it.
     */
    public
    fly256()
    {
		gameCanvas = null;
        instance = this;
        initKeyCodes();
    }

    
	// startApp() is also called when the application resumes,
	// so the game canvas is only created once
    public
    void startApp()
    {
        try
		{
			// This guard keeps a resume from building a second canvas or starting the music thread
			// again.
			if ( gameCanvas == null )
            {
                // check for alpha transparency
                gameCanvas = new GameScreen( Display.getDisplay( this ).numAlphaLevels() >= 255 );
                // LoadOptions writes into this canvas's fields, so the canvas must exist first. It
                // runs before the sound check so that the saved setting decides whether music
                // starts.
                gameCanvas.state = GameScreen.STATE_SPLASH;
                
				// restore the saved settings
                LoadOptions();
                
				// start the music thread only if music is enabled
                if ( gameCanvas.soundEnabled )
                {
                    gameCanvas.soundPlayer = new MusicThread();
                    gameCanvas.soundPlayer.start();
                }
                else
				    gameCanvas.soundPlayer = null;
                
                
                // launch the game loop and set the command listener
                gameCanvas.startGameLoop();
                // All commands on the canvas arrive in commandAction.
                gameCanvas.setCommandListener( this );
                    
                
                // In full-screen mode no command labels are shown; ViewShopButton turns this mode
                // off so shop commands appear.
                gameCanvas.setFullScreenMode( true );
                
                // display is set only here, and the forms use it later to switch screens.
                display = Display.getDisplay( this );

                // show the game canvas
                display.setCurrent( gameCanvas );
                
                // ViewMenuButton sets the menu index to 0; the assignment below then overrides it
                // to 1.
                ViewMenuButton();
                
                // The size is read after switching to full screen and showing the canvas, so it
                // matches the full-screen area.
                screenWidth = gameCanvas.getWidth();
                screenHeight = gameCanvas.getHeight();

                gameCanvas.menu.selectedIndex = 1;
            }
        }
        catch ( IOException e ) {};
    }
    
    /**
     * The duration is in milliseconds, as Display.vibrate takes it.
     */
    public
    void Vibrate( int duration )
    {
        Display.getDisplay( this ).vibrate( duration );
    }
    
    
    /**
     * The game returns to the main menu when paused, so resuming does not drop the player straight
     * back into play.
     */
    public
    void pauseApp()
    {
		// return to the main menu when the application is paused
        if ( gameCanvas != null )
        {
            gameCanvas.state = GameScreen.STATE_MENU;
            ViewMenuButton();
        }
    }
    
    
    /**
     * soundPlayer is null when sound is off, hence the check before shutdown.
     */
    public
    void destroyApp( boolean unconditional )
    {
        if ( gameCanvas != null )
        {
            if ( gameCanvas.soundPlayer != null )
                gameCanvas.soundPlayer.shutdown();
            // The game loop is stopped whenever a canvas exists, with or without music.
            gameCanvas.stopGameLoop();
        }
    }
    
    
    /**
     * Does nothing before startApp has built the canvas.
     */
    public
    void ViewMenuButton()
    {
        if ( gameCanvas == null )
            return;

        gameCanvas.setFullScreenMode( true );
        gameCanvas.clearScreen();

        // Highlights the first menu entry.
        gameCanvas.menu.selectedIndex = 0;
    }
    
    
    /**
     * Switches the canvas to play mode with no commands attached.
     */
    public
    void ViewGameButton()
    {
        if ( gameCanvas == null )
            return;
        
        gameCanvas.clearScreen();
        gameCanvas.setFullScreenMode( true );
        gameCanvas.clearScreen();

        // Any commands left from the shop or a menu are removed here.
        ClearAllButton();
    }
    
    
    /**
     * Requires gameCanvas and its shop to exist, since neither is null-checked here.
     */
    public
    void ViewShopButton()
    {
        ClearAllButton();
        gameCanvas.clearScreen();
        // Full-screen mode is turned off so the shop's command labels become visible.
        gameCanvas.setFullScreenMode( false );
        gameCanvas.clearScreen();

        // dynamically show shop commands
        switch ( gameCanvas.shop.pageState )
        {
        case 0:
            gameCanvas.addCommand( shopExitCommand );
            gameCanvas.addCommand( shopSelectCommand );
            break;
        case 1:
            gameCanvas.addCommand( shopBackCommand );
            break;
        case 2:
            gameCanvas.addCommand( shopBackCommand );
            break;
        case 3:
            gameCanvas.addCommand( shopBackCommand );
            gameCanvas.addCommand( buyCommand );
        case 4:
            gameCanvas.addCommand( shopBackCommand );
            break;
        case 5:
            gameCanvas.addCommand( shopBackCommand );
            break;
        default:
            break;
        }
    }
    
    
    /**
     * Removing a command that is not attached is ignored under MIDP, so every command can be
     * removed regardless of the current screen.
     */
    public
    void ClearAllButton()
    {
        gameCanvas.removeCommand( menuCommand );
        gameCanvas.removeCommand( menuSelectCommand );
        gameCanvas.removeCommand( exitCommand );
        gameCanvas.removeCommand( shopExitCommand );
        gameCanvas.removeCommand( shopSelectCommand );
        gameCanvas.removeCommand( shopBackCommand );
        gameCanvas.removeCommand( repairCommand );
        gameCanvas.removeCommand( buyCommand );
    }


    /**
     * These helpers attach or detach one shop command on the canvas.
     */
    public
    void AddRepairButton()
    { gameCanvas.addCommand( repairCommand ); }

    public
    void DelRepairButton()
    { gameCanvas.removeCommand( repairCommand ); }
    
    
    public
    void AddBuyButton()
    { gameCanvas.addCommand( buyCommand ); }
    
    
    public
    void DelBuyButton()
    { gameCanvas.removeCommand( buyCommand ); }


    // high scores screen
    public
    void ViewFScore()
    {
        // Stops a second score form from being built while one is already shown.
        if ( scoreForm != null )
            return;
        // formShown stays true until HideFScore clears it.
        gameCanvas.menu.formShown = true;
        scoreForm = new Form( "High Scores" );

        // need an instance of HighScores() for this to work
        gameCanvas.highScores = new HighScores();              
        // Scores are loaded fresh every time the form opens; HideFScore releases the object again.
        gameCanvas.highScores.load();

        // Expects at least 10 entries in scores.
        for ( int i = 0; i< 10; i++ )
        {
            String line = " "+ (i + 1) +". " + gameCanvas.highScores.scores[i].name +" - "+ gameCanvas.highScores.scores[i].score +"\n";
            // Entries 1 to 9 get an extra leading space so they line up with "10.". For example, i
            // = 0 gives "  1. name - score".
            if ( i < 9 ) line =" "+ line;
            scoreForm.append( line );
        }
            	
        // backCommand leads to HideFScore through commandAction.
        scoreForm.addCommand( backCommand );
        scoreForm.setCommandListener( this );
        display.setCurrent( scoreForm );
    }

    // help screen
    public
    void showHelp()
    {
        // Stops a second help form from being built while one is already shown.
        if ( helpForm != null )
            return;
        gameCanvas.menu.formShown = true;
        helpForm = new Form( "Help" );
        helpForm.append( GameTables.getHelpText() );
        helpForm.addCommand( backCommand );
        helpForm.setCommandListener( this );
        display.setCurrent( helpForm );
    }


    /**
     * Returns to the canvas and drops the form and the score data, so the next ViewFScore builds
     * them again.
     */
    public
    void HideFScore()
    {
		gameCanvas.menu.formShown = false;
        // shopOpened is also set by SaveHScore and MenuAction.
        gameCanvas.shopOpened = true;
        display.setCurrent( gameCanvas );
		scoreForm = null;
		gameCanvas.highScores = null;
    }

    public
    void HideHelp()
    {
        gameCanvas.menu.formShown = false;
        display.setCurrent( gameCanvas );
        helpForm = null;
    }
    

	// asks the player for a name to enter into the high scores list
    public
    void ViewFName()
    {
		// Requires gameCanvas.highScores to be loaded, since its playerName fills the text field.
		gameCanvas.menu.formShown = true;
        nameForm = new Form( GameTables.getMessage( 1 ) );
        // The field is prefilled with the last name used, holds at most 64 characters, and
        // capitalises each word.
        nameField = new TextField( GameTables.getMessage( 2 ),
								   gameCanvas.highScores.playerName, 64, TextField.NON_PREDICTIVE | TextField.INITIAL_CAPS_WORD );
		nameForm.append( GameTables.getMessage( 3 ) + gameCanvas.player.score );
		nameForm.append( nameField );
		nameForm.addCommand( okCommand );
		nameForm.setCommandListener( this );
        display.setCurrent( nameForm );
    }

    public
    void SaveHScore()
    {
        // The entered name is kept as the default for the next entry and is added with the current
        // score, then saved.
        gameCanvas.highScores.playerName = nameField.getString();
        gameCanvas.highScores.addScore( gameCanvas.highScores.playerName, gameCanvas.player.score );
        gameCanvas.highScores.save();

		// screen reset
        display.setCurrent( gameCanvas );
        // The canvas flags are reset only after the score has been stored.
        gameCanvas.shopOpened = true;
        gameCanvas.menu.formShown = false;
        gameCanvas.highScores = null;
        gameCanvas.loading = false;
        // The form is emptied and both references dropped, so each ViewFName builds a new form.
        nameForm.removeCommand( okCommand );
        nameForm.deleteAll();
        nameField = null;
        nameForm = null;
    }

    
    public
    void ViewOptions()
    {
        if ( optionsList != null )
            return;
        // A MULTIPLE list makes both entries independent check boxes; entry 0 is sound and entry 1
        // is vibration.
        optionsList = new List( GameTables.getMessage( 4 ), List.MULTIPLE );
        optionsList.addCommand( backCommand );
        optionsList.setCommandListener( this );
        display.setCurrent( optionsList );
        optionsList.append( GameTables.getMessage( 5 ), null );
        optionsList.append( GameTables.getMessage( 6 ), null );
        // The check boxes are set from the current settings after the entries exist.
        optionsList.setSelectedIndex( 0, gameCanvas.soundEnabled );
        optionsList.setSelectedIndex( 1, gameCanvas.vibrationEnabled );
    }

    public
    void HideOptions()
    {
        // The check box states are read back in the same order they were added.
        gameCanvas.soundEnabled = optionsList.isSelected( 0 );
        gameCanvas.vibrationEnabled = optionsList.isSelected( 1 );

		// allow for a new list to be built
        optionsList = null;

		// reset the screen
        gameCanvas.menu.formShown = false;
        // The canvas is shown again before saving.
        display.setCurrent( gameCanvas );

		// this saves them when leaving the options with back
        SaveOptions();
        
        
        // start or stop the music thread to match the option
        if ( gameCanvas.soundEnabled && ( gameCanvas.soundPlayer == null ) )
        {
            // A new thread is started when sound was just turned on and none is running.
            gameCanvas.soundPlayer = new MusicThread();
            gameCanvas.soundPlayer.start();
        }
        // The thread is shut down and dropped when sound was just turned off.
        if ( ! gameCanvas.soundEnabled &&
             ( gameCanvas.soundPlayer != null ) )
        {
            gameCanvas.soundPlayer.shutdown();
            gameCanvas.soundPlayer = null;
        }
    }
        
    
    public
    void SaveOptions()
    {
		try
		{
			// The store is created if missing. Every existing record is deleted, then one record
			// is added, so the first record LoadOptions reads is the latest.
			RecordStore store = RecordStore.openRecordStore( "berkutoptions", true );
			RecordEnumeration enumeration = store.enumerateRecords( null, null, false );

			// delete any old data, just one at a time
			if ( enumeration.numRecords() > 0)
			{
				// Old records are deleted one ID at a time.
				while ( enumeration.hasNextElement() )
				{
					// get the recordId
					int recordId = enumeration.nextRecordId();
					// delete
					store.deleteRecord( recordId );
				}
			}
			// create data array
			byte [] data = new byte[3];
			if ( gameCanvas.soundEnabled )
				data[0] = 1;
			else
				data[0] = 0;
			if ( gameCanvas.vibrationEnabled )
				data[1] = 1;
			else
				data[1] = 0;
			// Byte 0 is sound and byte 1 is vibration (1 or 0). nextLevel is stored in one signed
			// byte, so only values -128 to 127 come back unchanged.
			data[2] = (byte)gameCanvas.nextLevel;
			// add record to store
			store.addRecord( data, 0, 3 );
			// The enumeration is released and the store closed only on success; any exception is
			// printed and ignored.
			enumeration.destroy();
			store.closeRecordStore();
		}
		catch ( Exception e )
		{ e.printStackTrace(); }
    }
    
    public
    void LoadOptions()
    {
		try
		{
			// With no record the canvas keeps its current settings.
			RecordStore store = RecordStore.openRecordStore( "berkutoptions", true );
			RecordEnumeration enumeration = store.enumerateRecords( null, null, false );

			// nothing saved yet, keep the defaults
			if ( enumeration.numRecords() == 0)
			{
				enumeration.destroy();
				store.closeRecordStore();				
				return;
			}
        
			// Reads the first record, which must hold at least the 3 bytes SaveOptions writes.
			byte [] data = enumeration.nextRecord();
			if ( data[0] == 1 )
				gameCanvas.soundEnabled = true;
			else
				gameCanvas.soundEnabled = false;
			if ( data[1] == 1 )
				gameCanvas.vibrationEnabled = true;
			else
				gameCanvas.vibrationEnabled = false;
			// Byte 2 is sign-extended back into nextLevel.
			gameCanvas.nextLevel = data[2];
			enumeration.destroy();
			store.closeRecordStore();				
		}
		catch ( Exception e )
		{ e.printStackTrace(); }
    }
    
    
    public
    void commandAction( Command hotkey, Displayable screen )
    {
        // The checks below are separate ifs, not else-ifs, so every one is tested for each
        // command.
        if ( hotkey == exitCommand )
        {
			destroyApp( false );
            notifyDestroyed();
        }
        
        // The Select command runs the current menu entry through MenuAction.
        if ( hotkey == this.menuSelectCommand )
            MenuAction();

        if ( hotkey == this.menuCommand )
        {
            if ( gameCanvas == null )
                return;
            gameCanvas.state = GameScreen.STATE_MENU;
            ViewMenuButton();
        }
        
        // Back closes whichever form is open at the time.
        if ( hotkey == this.backCommand )
        {
            if ( optionsList != null )
                HideOptions();
            if ( scoreForm != null )
                HideFScore();
            if ( helpForm != null )
                HideHelp();
        }

		// save the name the player entered
        if ( hotkey == this.okCommand && nameForm != null )
        {
            // The OK command is only acted on while the name form exists.
            SaveHScore();
        }
        
        
        // shop actions
        if ( hotkey == this.shopExitCommand &&
             gameCanvas.shop != null )
            gameCanvas.exitRequested = true;
		
        // Select, Repair and Buy all confirm the current shop choice; the shop decides what that
        // means.
        if ( hotkey == this.shopSelectCommand &&
             gameCanvas.shop != null )
            gameCanvas.shop.confirm();
        if ( hotkey == this.repairCommand &&
             gameCanvas.shop != null )
            gameCanvas.shop.confirm();
        if ( hotkey == this.buyCommand &&
             gameCanvas.shop != null )
            gameCanvas.shop.confirm();

        // Back returns to shop page 0 with the entry for the page just left highlighted. For
        // example, page 3 goes back with index 2.
        if ( hotkey == this.shopBackCommand &&
             gameCanvas.shop != null )
        {
            // selectedIndex is computed from pageState before pageState is reset.
            gameCanvas.shop.selectedIndex = gameCanvas.shop.pageState - 1;
            gameCanvas.shop.pageState = 0;
            ViewShopButton();
        }

        // This flag is set after every command once a canvas exists.
        if ( gameCanvas != null )
            gameCanvas.escPending = true;
    }
    

    /**
     * Runs the highlighted main-menu entry: 0 resume, 1 restart, 2 options, 3 help, 4 high scores,
     * 5 exit.
     */
    public
    void MenuAction()
    {
        if ( gameCanvas == null )
            return;
		// shopOpened is set for every entry, before the choice is made.
		gameCanvas.shopOpened = true;
        // Most entries return at once; restart and unknown indexes fall through to the command
        // removal below.
        switch ( gameCanvas.menu.selectedIndex )
        {
        case 0:
            gameCanvas.state = GameScreen.STATE_PLAYING;
            ViewGameButton();
            return;
        case 1:
            // Only a request flag is set; the canvas acts on it later.
            gameCanvas.restartRequested = true;
            break;
        case 2:
            gameCanvas.menu.formShown = true;
            ViewOptions();
            return;
        case 3:
            showHelp();
            return;
        case 4:
            ViewFScore();
            return;
        case 5:
			destroyApp( false );
            notifyDestroyed();
            return;
        default: }

        // Reached only after a restart or an unknown index, and leaves the canvas with no
        // commands.
        ClearAllButton();
    }
}
