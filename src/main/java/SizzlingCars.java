/*
 * Runs the game's MIDlet. It owns the display and connects a splash screen, one reused menu
 * canvas, one reused text and score form, the race canvas and five MIDI players. Navigation is
 * driven by an int state that records the menu path in decimal: picking entry m on screen s asks
 * showScreen for s*10+m, and going back asks for state/10. showScreen records the state and then
 * either calls buildScreen to refill the shared menu, fills the form, or starts the race canvas.
 * commandAction turns each command into the next showScreen call. Settings such as the sound flag
 * live in GameData, which is loaded at construction and saved at several points, including sound
 * toggles and exit.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * This is main game class which performs all of
 * the necessary operations that connects all the classes, like menu canvas and
 * game canvas of the game or the menu items and help items.
 */
public class SizzlingCars extends MIDlet implements CommandListener {

    /**
     * Every screen change in this class goes through setCurrent on this display.
     */
    public Display display;
    /**
     * The shared race canvas. Its game object also holds the savedGame flag, which decides whether
     * the mode menus offer a Continue entry.
     */
    public GameCanvas gameCanvas;
    /**
     * Shown at start as state 0 and reused as the Gallery screen, state 17, where Back and Go
     * commands are added to it.
     */
    GameScreenCanvas splashScreen;
    /**
     * Its soundOff flag gates playSound. Its exiting flag stops pauseApp from pausing the race
     * during shutdown.
     */
    GameData gameData;
    SmsSender smsSender;
    int limit = 50000;
    /**
     * Replaced by the number typed into the mobile field just before an SMS is sent.
     */
    String recipientNumber = "+5550000";
    Form smsForm = new Form("SMS Module");
    /**
     * Recreated each time state 16 is shown. commandAction checks its length so that an empty Ok
     * does nothing.
     */
    TextField mobileField;
    Form mobileForm;
    /**
     * Commands are shared across screens and matched by reference in commandAction, so each must
     * stay a single instance.
     */
    Command sendMsgCommand = new Command("Send", Command.SCREEN, 0);
    Command cancelCommand = new Command("Cancel", Command.SCREEN, 2);
    Command goCommand = new Command("Go", Command.SCREEN, 1);
    /**
     * Path code of the current screen, where each digit after the first is a picked index: 1 is
     * the main menu, 10 is Time Achiever and 101 is its Select Car. Dividing by 10 gives the
     * parent screen, which Back, Cancel, Ok and refresh rely on. Some codes are rewritten when
     * stored: 13 becomes 1, a new race becomes 100 or 110, and 1111 or 11111 marks a pending
     * overwrite of a saved game.
     */
    public int state;
    /**
     * True when a saved game exists. It puts a Continue item at index 0 of the mode menus, so
     * commandAction shifts picked indices up by one when it is false.
     */
    boolean canContinue = false;
    /**
     * One menu canvas reused for every list screen; buildScreen empties and refills it on each
     * visit.
     */
    MenuCanvas menuList;
    TextReader textReader;
    Command okCommand = new Command("Ok", Command.SCREEN, 2);
    Command backCommand = new Command("Back", Command.BACK, 1);
    Command exitCommand = new Command("Exit", Command.BACK, 2);
    Command selectCommand = new Command("Select", Command.SCREEN, 1);
    Command nextCommand = new Command("Next", Command.SCREEN, 1);
    Command proceedCommand = new Command("Proceed", Command.SCREEN, 1);
    Command noCommand = new Command("No", Command.BACK, 2);
    Command yesCommand = new Command("Yes", Command.SCREEN, 1);
    /**
     * Reused for the high score screens and for the help and info texts; showScreen sets its title
     * and content before showing it.
     */
    MenuScreen highScoreForm = null;
    String soundFiles[] = {
        "welcome.mid",
        "background.mid",
        "congratulations.mid",
        "stage_clear.mid",
        "game_over.mid"
    };
    /**
     * When true, the next Back or Ok returns straight to the race canvas, sets state 11 and clears
     * the flag.
     */
    boolean pendingGameReturn = false;
    /**
     * One player per tune. A player stays null if loading failed, and playSound then builds it on
     * demand.
     */
    Player welcomePlayer, backgroundPlayer, congratulationsPlayer, stageClearPlayer, gameOverPlayer;

    /**
     * showScreen(0) runs before gameCanvas, menuList and highScoreForm exist. This works only
     * because case 0 touches nothing but the splash screen, so moving any other showScreen call
     * this early would hit null fields.
     */
    public SizzlingCars() {
        display = Display.getDisplay(this);
        gameData = new GameData();
        // Loaded before anything reads soundOff or savedGame.
        gameData.load();
        splashScreen = new GameScreenCanvas(this);
        loadSounds();
        showScreen(0);
        gameCanvas = new GameCanvas(this, gameData);
        menuList = new MenuCanvas("Menu",this);
        menuList.setCommandListener(this);
        highScoreForm = new MenuScreen(this,"High score");
        highScoreForm.setCommandListener(this);
    }

    /**
     * Opens state 1, which also moves the selection back to the first item.
     */
    public final void showMenu() {
        showScreen(1);
    }

    /**
     * Recomputes canContinue from the stored saved-game flag, then shows the parent of the current
     * screen. For example, from a race in state 100 it rebuilds the Time Achiever menu, 10, where
     * a Continue item appears if a game was saved.
     */
    public final void refresh() {
        if (gameData.savedGame == true) {
            canContinue = true;
        } else if (gameData.savedGame == false) {
            canContinue = false;
        }
        showScreen(state / 10);
    }

    /**
     * Fills the shared menu for a screen code and sets its commands; a code with no case leaves
     * the menu as it is. Each case first empties the list by removing index 0 as many times as
     * there were items. The count is read once before the loop because the indices shift after
     * every removal.
     */
    final void buildScreen(int screenID) {
        int size;
        switch (screenID) {
            case 1:
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                menuList.setTitle("MENU");
                try {
                    // Items 0 to 7 here lead to states 10 to 17 through s*10+m, so reordering them
                    // changes which screen each item opens.
                    menuList.addItem("Time Achiever");
                    menuList.addItem("Quick Race");
                    menuList.addItem("Downloads");
                    // The label shows the current setting. Its index, 3, is what leads to state
                    // 13.
                    try{
                        if (gameData.soundOff == false) {
                            menuList.addItem("Sound-On",null);
                        } else {
                            menuList.addItem("Sound-Off",null);
                        }
                    }catch(Exception e){}
                    menuList.addItem("Help");
                    menuList.addItem("Info");
                    menuList.addItem("Share");
                    menuList.addItem("Gallery");
                } catch (Exception e) {
                }
                // The main menu swaps Back for Exit, and the submenus below do the opposite.
                menuList.removeCommand(backCommand);
                menuList.addCommand(selectCommand);
                menuList.addCommand(exitCommand);
                return;
            case 10:
                size = menuList.getItemCount();
                // Case 11 makes the same call with true before the Quick Race screens.
                gameCanvas.game.setQuickRace(false);
                menuList.descPage = 1;
                // Reads the flag from the game object, not from gameData as refresh does.
                if (gameCanvas.game.savedGame == true) {
                    canContinue = true;
                } else if (gameCanvas.game.savedGame == false) {
                    canContinue = false;
                }
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                menuList.setTitle("Time Achiever");
                // With a save, Continue is index 0 and New Game index 1. Without one, New Game is
                // index 0 and commandAction adds one, so Continue always leads to 100 and New Game
                // to 101.
                if (canContinue) {
                    menuList.addItem("Continue");
                }
                menuList.addItem("New Game");
                menuList.removeCommand(exitCommand);
                menuList.addCommand(selectCommand);
                menuList.addCommand(backCommand);
                return;
            case 11:
                size = menuList.getItemCount();
                gameCanvas.game.setQuickRace(true);
                if (gameCanvas.game.savedGame == true) {
                    canContinue = true;
                } else if (gameCanvas.game.savedGame == false) {
                    canContinue = false;
                }
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                menuList.setTitle("Quick Race");
                if (canContinue) {
                    menuList.addItem("Continue");
                }
                menuList.addItem("New Game");
                menuList.removeCommand(exitCommand);
                menuList.addCommand(selectCommand);
                menuList.addCommand(backCommand);
                return;
            case 12:
                // Forcing canContinue to false makes commandAction add one to the picked index, so
                // New Cars at index 0 leads to 121 and New Tracks at index 1 leads to 122.
                canContinue = false;
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                menuList.setTitle("Downloads");
                try {
                    menuList.addItem("New Cars");
                    menuList.addItem("New Tracks");
                } catch (Exception e) {
                }
                // Both response fields of the menu are emptied on each visit to Downloads.
                menuList.response = "";
                menuList.cachedResponse="";
                menuList.removeCommand(exitCommand);
                menuList.addCommand(selectCommand);
                menuList.addCommand(backCommand);
                return;
            // Picking menu index 3 flips the sound flag, stops any tune when it turns sound off,
            // saves the setting and redraws the main menu, so the label shows the new setting. It
            // never opens a screen of its own.
            case 13:
                System.out.println("param.soundoff 11 "+ gameData.soundOff);
                if (gameData.soundOff == false) {
                    gameData.soundOff = true;
                    stopSounds();
                } else if (gameData.soundOff == true) {
                    gameData.soundOff = false;
                }
                System.out.println("param.soundoff 22 "+ gameData.soundOff);
                // Saved at once rather than only in destroyApp.
                gameData.save();
                // buildScreen(1) leaves the state at 13; showScreen resets it to 1 afterwards.
                buildScreen(1);
                return;
            case 14:
                // Same index shift as Downloads: Controls, Environments and Modes open 141, 142
                // and 143.
                canContinue = false;
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                menuList.setTitle("Help");
                try {
                    menuList.addItem("Controls");
                    menuList.addItem("Environments");
                    menuList.addItem("Modes");
                } catch (Exception e) {
                }
                menuList.removeCommand(exitCommand);
                menuList.addCommand(selectCommand);
                menuList.addCommand(backCommand);
                return;
            case 15:
                // Same index shift: High Scores, About Us and Disclaimer open 151, 152 and 153.
                canContinue = false;
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                menuList.setTitle("Info");
                try {
                    menuList.addItem("High Scores");
                    menuList.addItem("About Us");
                    menuList.addItem("Disclaimer");
                } catch (Exception e) {
                }
                menuList.removeCommand(exitCommand);
                menuList.addCommand(selectCommand);
                menuList.addCommand(backCommand);
                return;
            // Select Car for both modes: 101 comes from Time Achiever's New Game and 1110 from
            // Quick Race's Select Lap. The list itself is left empty here.
            case 101:
            case 1110:
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                // While a save still exists, the state becomes 1111, a confirmation step, and the
                // title keeps its previous text. From there Next clears the save and rebuilds this
                // screen, while Back returns to menu 10 with the save kept.
                if (canContinue == true) {
                   state = 1111;
                } else {
                    menuList.setTitle("Select Car");
                }
                menuList.removeCommand(exitCommand);
                menuList.addCommand(nextCommand);
                menuList.addCommand(backCommand);
                return;
            case 111:
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                // Same confirmation step for Quick Race, stored as 11111. Next leads back to 111
                // without it, and Back returns to 11.
                if (canContinue == true) {
                   state = 11111;
                } else {
                    menuList.setTitle("Select Lap");
                }
                menuList.removeCommand(exitCommand);
                menuList.addCommand(nextCommand);
                menuList.addCommand(backCommand);
                return;
            case 121:
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                menuList.setTitle("New Cars");
                // Marks the menu ready with request type 3. commandAction changes it to 4 when an
                // item is picked on this screen.
                menuList.showDetails = false;
                menuList.downloadReady=true;
                menuList.requestType = 3;
                menuList.removeCommand(exitCommand);
                menuList.addCommand(selectCommand);
                menuList.addCommand(backCommand);
                return;
            case 122:
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                menuList.setTitle("New Tracks");
                menuList.showDetails = false;
                menuList.downloadReady=true;
                // Request type 1 here; picking an item on this screen changes it to 2.
                menuList.requestType = 1;
                menuList.removeCommand(exitCommand);
                menuList.addCommand(selectCommand);
                menuList.addCommand(backCommand);
                return;
            case 151:
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                // No index shift applies here because 151/10 is 15. Time Achiever at index 0 leads
                // to 1510 and Quick Race at index 1 leads to 1511.
                menuList.setTitle("High Scores");
                try {
                    menuList.addItem("Time Achiever");
                    menuList.addItem("Quick Race");
                } catch (Exception e) {
                }
                menuList.removeCommand(exitCommand);
                menuList.addCommand(selectCommand);
                menuList.addCommand(backCommand);
                return;
            // 1010 is reached from 101 and 11100 from 1110, each with index 0.
            case 1010:
            case 11100:
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                menuList.setTitle("Select Track");
                menuList.descPage=1;
                menuList.removeCommand(exitCommand);
                menuList.addCommand(nextCommand);
                menuList.addCommand(backCommand);
                return;
            case 1510:
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                menuList.setTitle("High Scores");
                try {
                    menuList.addItem("Track 1");
                    menuList.addItem("Track 2");
                    menuList.addItem("Track 3");
                    menuList.addItem("Track 4");
                    menuList.addItem("Track 5");
                } catch (Exception e) {
                }
                menuList.removeCommand(exitCommand);
                menuList.addCommand(backCommand);
                return;
            // Lap 1 to Lap 4 lead to 15110 to 15113, which show the score form.
            case 1511:
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                menuList.setTitle("High Scores");
                try {
                    menuList.addItem("Lap 1");
                    menuList.addItem("Lap 2");
                    menuList.addItem("Lap 3");
                    menuList.addItem("Lap 4");
                } catch (Exception e) {
                }
                menuList.removeCommand(exitCommand);
                menuList.addCommand(selectCommand);
                menuList.addCommand(backCommand);
                return;
            // 10100 is reached from 1010 and 111000 from 11100, each with index 0.
            case 10100:
            case 111000:
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                menuList.setTitle("Key Controls");
                menuList.removeCommand(exitCommand);
                menuList.addCommand(nextCommand);
                menuList.addCommand(backCommand);
                return;
            // Back is removed, so this screen only goes forward. Next with index 0 asks for
            // 1010000 or 11100000, which starts the race.
            case 101000:
            case 1110000:
                size = menuList.getItemCount();
                for (int i = 0; i < size; ++i) {
                    menuList.removeItem(0);
                }
                menuList.setTitle("Player Name");
                menuList.removeCommand(exitCommand);
                menuList.addCommand(nextCommand);
                menuList.removeCommand(backCommand);
                return;
        }
    }

    /**
     * Any Throwable from the call is printed and ignored.
     */
    final void setFullScreen(Canvas canvas) {
        try {
            canvas.setFullScreenMode(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the screen for a state code and records the code in this.state. Menu codes
     * refill the shared menu through buildScreen, form codes fill highScoreForm, and race codes
     * start or resume the game canvas. An unknown code does nothing and leaves the state
     * unchanged.
     */
    public final void showScreen(int state) {
        switch (state) {
            case 0:
                display.setCurrent(splashScreen);
                this.state = 0;
                return;
            case 1:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 122:
            case 121:
            case 111:
            case 101:
            // buildScreen has no case for 131, 132, 1210 or 1220, so for these the menu is shown
            // with whatever items it already holds.
            case 131:
            case 132:
            case 10100:
            case 1010:
            case 1210:
            case 1220:
            case 1511:
            case 151:
            case 1110:
            case 101000:
            case 1110000:
            case 11100:
            case 111000:
                this.state = state;
                buildScreen(state);
                // The main menu and the two-digit screens jump to the first item. Deeper screens
                // and the sound toggle keep the current selection.
                if (state == 1) {
                    display.setCurrent(menuList);
                    menuList.setSelectedIndex(0, true);
                } else if (state == 13) {
                    display.setCurrent(menuList);
                } else {
                    if (state / 100 == 0) {
                        display.setCurrent(menuList);
                        menuList.setSelectedIndex(0, true);
                    } else {
                        display.setCurrent(menuList);
                    }
                }
                // Code 13 only rebuilt the main menu, so it is stored as 1. Otherwise the next
                // pick would be read as a child of 13.
                if (this.state == 13) 
                    this.state = 1;                
                return;
            case 16:
                // A new field and form are built on each visit, so no earlier number carries over.
                // The field accepts up to 13 characters in phone-number mode.
                mobileField = new TextField("Enter Mobile Number : ", "", 13, TextField.PHONENUMBER);
                mobileForm = new Form("Mobile Number");
                mobileForm.append(mobileField);
                mobileForm.addCommand(okCommand);
                mobileForm.addCommand(cancelCommand);
                mobileForm.setCommandListener(this);
                display.setCurrent(mobileForm);
                System.out.println("in sms");
                this.state = 16;
                return;
            case 17:
                // The Gallery screen reuses the splash canvas. Go opens the share link and Back
                // returns to 17/10, the main menu.
                this.state = 17;
                splashScreen.addCommand(backCommand);
                splashScreen.addCommand(goCommand);
                splashScreen.setCommandListener(this);
                display.setCurrent(splashScreen);
                return;
            // Continue entries, 10*10+0 and 11*10+0, resume the saved race instead of starting a
            // new one.
            case 100:
                gameCanvas.continueRace();
                display.setCurrent(gameCanvas);
                this.state = 100;
                return;
            case 110:
                gameCanvas.continueRace();
                display.setCurrent(gameCanvas);
                this.state = 110;
                return;
            // A new Time Achiever race is stored as 100 and a new Quick Race as 110. This way
            // state / 10 always leads back to the mode menus, 10 and 11.
            case 1010000:
                gameCanvas.startTimeRace();
                display.setCurrent(gameCanvas);
                this.state = 100;
                return;
            case 11100000:
                gameCanvas.startQuickRace();
                display.setCurrent(gameCanvas);
                this.state = 110;
                return;
            case 1510:
                // Time Achiever scores: the game is switched out of quick-race mode before the
                // form shows them. The four lap codes below switch it back to quick-race mode.
                gameCanvas.game.setQuickRace(false);
                highScoreForm.setTitle("High Scores");
                highScoreForm.addCommand(okCommand);
                display.setCurrent(highScoreForm);
                this.state = 1510;
                return;
            case 15110:
            case 15111:
            case 15112:
            case 15113:
                gameCanvas.game.setQuickRace(true);
                highScoreForm.setTitle("High Scores");
                highScoreForm.addCommand(okCommand);
                this.state = state;
                display.setCurrent(highScoreForm);
                return;
            case 141:
                highScoreForm.setTitle("Controls");
                // Each text screen opens /Game.txt afresh, reads one named section and then drops
                // the reader.
                this.textReader = new TextReader("/Game.txt");
                highScoreForm.wrapText(this.textReader.readSection("Controls"));
                this.textReader = null;
                highScoreForm.addCommand(okCommand);
                display.setCurrent(this.highScoreForm);
                this.state = 141;
                return;
            case 142:
                highScoreForm.setTitle("Environments");
                this.textReader = new TextReader("/Game.txt");
                highScoreForm.wrapText(this.textReader.readSection("Environments"));
                this.textReader = null;
                highScoreForm.addCommand(okCommand);
                display.setCurrent(this.highScoreForm);
                this.state = 142;
                return;
            case 143:
                highScoreForm.setTitle("Modes");
                this.textReader = new TextReader("/Game.txt");
                highScoreForm.wrapText(this.textReader.readSection("Modes"));
                this.textReader = null;
                highScoreForm.addCommand(okCommand);
                display.setCurrent(this.highScoreForm);
                this.state = 143;
                return;
            case 152:
                highScoreForm.setTitle("About Us");
                this.textReader = new TextReader("/Game.txt");
                highScoreForm.wrapText(this.textReader.readSection("About Us"));
                this.textReader = null;
                highScoreForm.addCommand(okCommand);
                display.setCurrent(this.highScoreForm);
                // About Us is stored as 151 and Disclaimer as 152. Both are children of 15, so Ok
                // still returns to the Info menu.
                this.state = 151;
                return;
            case 153:
                highScoreForm.setTitle("Disclaimer");
                this.textReader = new TextReader("/Game.txt");
                highScoreForm.wrapText(this.textReader.readSection("Disclaimer"));
                this.textReader = null;
                highScoreForm.addCommand(okCommand);
                display.setCurrent(this.highScoreForm);
                this.state = 152;
                return;
            default:
                return;
        }
    }

    /**
     * Left empty because the constructor has already shown the splash screen.
     */
    protected final void startApp() {
    }

    protected final void pauseApp() {
        // Pausing is skipped once destroyApp has set the exiting flag.
        if (gameData.exiting == false) {
            gameCanvas.pause();
        }
    }

    /**
     * Sets the exiting flag before saving so that pauseApp no longer pauses the race. It then
     * waits 50 ms, saves gameData and reports the MIDlet as finished. The unconditional argument
     * is never read.
     */
    protected final void destroyApp(boolean unconditional) {
        if (gameData.exiting == false) {
            gameData.exiting = true;
        }

        try {
            Thread.sleep(50L);
        } catch (Exception e) {
        }
        gameData.save();
        notifyDestroyed();
    }

    /**
     * Handles every command in two passes. The first if-chain does per-command housekeeping: it
     * removes a used command, leaves the SMS form on Cancel or opens the share link on Go. The
     * second pass decides where to go: forward commands open state*10+m, Back and Ok open state/10
     * unless a special case applies, and Exit ends the app.
     */
    public final void commandAction(Command c, Displayable s) {
        // An Ok with an empty number is ignored, so the SMS form stays up and nothing is sent.
        if (state == 16 && c.getLabel() == "Ok" && mobileField.getString().length() == 0) {
            return;
        } else if (c == selectCommand) {
            // Removed when used; buildScreen adds it again on the screens that offer it.
            menuList.removeCommand(selectCommand);
        } else if (c == okCommand) {
            // showScreen adds Ok back each time it shows the form.
            highScoreForm.removeCommand(okCommand);

        } else if (c == cancelCommand){
            mobileForm.removeCommand(cancelCommand);
            // The parent of 16 is the main menu.
            showScreen(state / 10);
        } else if (c == goCommand) {
            try{
                // The link comes from the application property SHARE_URL, which is also placed in
                // the SMS text.
                String url = getAppProperty("SHARE_URL");
                platformRequest(url);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if (c == List.SELECT_COMMAND || c == selectCommand || c == nextCommand) {
            int m;
            // Screens 10 to 19 add one to the picked index when no Continue item is shown. The
            // submenus that force canContinue to false rely on this to number their items from 1.
            // For example, Modes at index 2 in Help becomes 3, giving 143.
            if (state / 10 == 1) {
                m = menuList.getSelectedIndex();

                if (!canContinue) {
                    m++;
                }

                // On these screens an adjusted index of 3 also saves gameData before moving on.
                if( m == 3)
                {
                    gameData.save();
                }
            } else if (state / 100 == 0) {
                m = menuList.getSelectedIndex();
            } else {
                m = menuList.getSelectedIndex();
            }
            // This check must run before the generic jump, since 11110 has no case. It discards
            // the saved Time Achiever game and rebuilds Select Car, this time without the
            // confirmation step because canContinue is now false.
            if (canContinue && state == 1111) {
                canContinue = false;
                gameCanvas.game.savedGame = false;
                gameCanvas.game.setRaceMode(false);
                showScreen(101);
                return;
            }
            // Same for Quick Race: the save is discarded and Select Lap is rebuilt.
            if (canContinue && state == 11111) {
                canContinue = false;
                gameCanvas.game.savedGame = false;
                gameCanvas.game.setRaceMode(true);
                showScreen(111);
                return;
            }
            // Picking on New Cars or New Tracks moves the request type from 3 to 4 or from 1 to 2
            // before the child screen opens.
            if (state == 121) {
                menuList.showDetails = false;
                menuList.downloadReady = true;
                menuList.requestType = 4;
            }
            else if (state == 122) {
                menuList.showDetails = false;
                menuList.downloadReady = true;
                menuList.requestType = 2;
            }
            // Example: picking New Game with no save in menu 11 gives index 0+1, and 11*10+1 =
            // 111, the Select Lap screen.
            showScreen((state * 10) + m);
        } else if (c == backCommand || c == okCommand) {            
            if (pendingGameReturn) {
                display.setCurrent(gameCanvas);
                state = 11;
                pendingGameReturn = false;
            } else if (state == 1111) {
                showScreen(10);
            } else if (state == 11111) {
                showScreen(11);
            } else if (state == 16) {
                // Reached only with a non-empty number, since an empty Ok returned earlier. It
                // sends the invitation through SmsSender and then returns to the main menu, 16/10
                // = 1.
                smsSender = new SmsSender(this);
                recipientNumber = mobileField.getString();
                String url = getAppProperty("SHARE_URL");
                smsSender.send(recipientNumber,"Play the thrilling game Sizzling Cars on your mobile. Compete with the racing cars and enjoy the exhilaration. Log on to "+url);
                showScreen(state/10);
            } else {
                // Otherwise it goes to the parent screen: 143 returns to Help, 14, and 15111
                // returns to the lap list, 1511.
                showScreen(state / 10);
            }
        } else if (c == exitCommand) {
            // destroyApp itself saves and calls notifyDestroyed, so Exit needs nothing else.
            destroyApp(true);
        }
    }

    /**
     * Creates one MIDI player per tune from the resources under /sound. Any failure ends the
     * sequence silently, leaving that player and the ones after it null; playSound builds a null
     * player when it is first needed.
     */
    final void loadSounds() {
        try {
            this.welcomePlayer = Manager.createPlayer(
                    new DataInputStream(this.getClass().getResourceAsStream("/sound/welcome.mid")),
                    "audio/midi");
            this.backgroundPlayer = Manager.createPlayer(
                    new DataInputStream(this.getClass().getResourceAsStream("/sound/background.mid")),
                    "audio/midi");
            this.congratulationsPlayer = Manager.createPlayer(
                    new DataInputStream(this.getClass().getResourceAsStream("/sound/congratulations.mid")),
                    "audio/midi");
            this.stageClearPlayer = Manager.createPlayer(
                    new DataInputStream(this.getClass().getResourceAsStream("/sound/stage_clear.mid")),
                    "audio/midi");
            this.gameOverPlayer = Manager.createPlayer(
                    new DataInputStream(this.getClass().getResourceAsStream("/sound/game_over.mid")),
                    "audio/midi");
        } catch (Exception e) {
        }
    }

    /**
     * Stops and deallocates each player that is not CLOSED. Any exception ends the
     * sequence and is printed.
     */
    public final void stopSounds() {
        // Each player ends up deallocated but not closed, so its state is no longer STARTED and
        // playSound rebuilds it on the next call.
        try {
            if (this.welcomePlayer.getState() != Player.CLOSED) {
                this.welcomePlayer.stop();
                this.welcomePlayer.deallocate();
            }
            if (this.backgroundPlayer.getState() != Player.CLOSED) {
                this.backgroundPlayer.stop();
                this.backgroundPlayer.deallocate();
            }
            if (this.congratulationsPlayer.getState() != Player.CLOSED) {
                this.congratulationsPlayer.stop();
                this.congratulationsPlayer.deallocate();
            }
            if (this.stageClearPlayer.getState() != Player.CLOSED) {
                this.stageClearPlayer.stop();
                this.stageClearPlayer.deallocate();
            }
            if (this.gameOverPlayer.getState() != Player.CLOSED) {
                this.gameOverPlayer.stop();
                this.gameOverPlayer.deallocate();
            }
        } catch (Exception e) {
            System.out.println("Exception :stopSound() " + e);
        }

    }

    /**
     * Plays tune 1 to 5 (welcome, background, congratulations, stage clear, game over) when sound
     * is on. Any other id, or sound off, does nothing. Each case builds its own player if it is
     * null, then deallocates and stops every other non-null player.
     */
    public final void playSound(int soundID) {
        try {
            if (gameData.soundOff == false) {
                switch (soundID) {
                    case 1:
                        if (welcomePlayer == null) {
                            // Built on demand when loadSounds left it null.
                            welcomePlayer = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/sound/welcome.mid")), "audio/midi");
                        }
                        if (backgroundPlayer != null) {
                            backgroundPlayer.deallocate();
                            backgroundPlayer.stop();
                        }
                        if (congratulationsPlayer != null) {
                            congratulationsPlayer.deallocate();
                            congratulationsPlayer.stop();
                        }
                        if (stageClearPlayer != null) {
                            stageClearPlayer.deallocate();
                            stageClearPlayer.stop();
                        }
                        if (gameOverPlayer != null) {
                            gameOverPlayer.deallocate();
                            gameOverPlayer.stop();
                        }
                        // A player that is already STARTED is left alone, so calling this
                        // again does not restart the tune. Otherwise it is closed and rebuilt from
                        // the resource before it starts.
                        if (welcomePlayer.getState() != Player.STARTED) {
                            // A closed Player cannot be started again, so a fresh one is created
                            // from the resource right after.
                            welcomePlayer.close();
                            welcomePlayer = Manager.createPlayer(new DataInputStream(
                                    this.getClass().getResourceAsStream("/sound/welcome.mid")), "audio/midi");
                            welcomePlayer.start();
                        }
                        break;
                    // Cases 2 to 5 repeat the steps of case 1 for their own tune.
                    case 2:
                        if (backgroundPlayer == null) {
                            backgroundPlayer = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/sound/background.mid")), "audio/midi");
                        }
                        if (welcomePlayer != null) {
                            welcomePlayer.deallocate();
                            welcomePlayer.stop();
                        }
                        if (congratulationsPlayer != null) {
                            congratulationsPlayer.deallocate();
                            congratulationsPlayer.stop();
                        }
                        if (stageClearPlayer != null) {
                            stageClearPlayer.deallocate();
                            stageClearPlayer.stop();
                        }
                        if (gameOverPlayer != null) {
                            gameOverPlayer.deallocate();
                            gameOverPlayer.stop();
                        }
                        if (backgroundPlayer.getState() != Player.STARTED) {
                            backgroundPlayer.close();
                            backgroundPlayer = Manager.createPlayer(new DataInputStream(
                                    this.getClass().getResourceAsStream("/sound/background.mid")),
                                    "audio/midi");
                            backgroundPlayer.start();
                        }
                        break;
                    case 3:
                        if (congratulationsPlayer == null) {
                            congratulationsPlayer = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/sound/congratulations.mid")), "audio/midi");
                        }
                        if (welcomePlayer != null) {
                            welcomePlayer.deallocate();
                            welcomePlayer.stop();
                        }
                        if (backgroundPlayer != null) {
                            backgroundPlayer.deallocate();
                            backgroundPlayer.stop();
                        }
                        if (stageClearPlayer != null) {
                            stageClearPlayer.deallocate();
                            stageClearPlayer.stop();
                        }
                        if (gameOverPlayer != null) {
                            gameOverPlayer.deallocate();
                            gameOverPlayer.stop();
                        }
                        if (congratulationsPlayer.getState() != Player.STARTED) {
                            congratulationsPlayer.close();
                            congratulationsPlayer = Manager.createPlayer(new DataInputStream(
                                    this.getClass().getResourceAsStream("/sound/congratulations.mid")),
                                    "audio/midi");
                            congratulationsPlayer.start();
                        }
                        break;
                    case 4:
                        if (stageClearPlayer == null) {
                            stageClearPlayer = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/sound/stage_clear.mid")), "audio/midi");
                        }
                        if (welcomePlayer != null) {
                            welcomePlayer.deallocate();
                            welcomePlayer.stop();
                        }
                        if (backgroundPlayer != null) {
                            backgroundPlayer.deallocate();
                            backgroundPlayer.stop();
                        }
                        if (congratulationsPlayer != null) {
                            congratulationsPlayer.deallocate();
                            congratulationsPlayer.stop();
                        }
                        if (gameOverPlayer != null) {
                            gameOverPlayer.deallocate();
                            gameOverPlayer.stop();
                        }
                        if (stageClearPlayer.getState() != Player.STARTED) {
                            stageClearPlayer.close();
                            stageClearPlayer = Manager.createPlayer(
                                    new DataInputStream(this.getClass().getResourceAsStream("/sound/stage_clear.mid")),
                                    "audio/midi");
                            stageClearPlayer.start();
                        }
                        break;
                    case 5:
                        if (gameOverPlayer == null) {
                            gameOverPlayer = Manager.createPlayer(
                                    new DataInputStream(this.getClass().getResourceAsStream("/sound/game_over.mid")),
                                    "audio/midi");
                        }
                        if (welcomePlayer != null) {
                            welcomePlayer.deallocate();
                            welcomePlayer.stop();
                        }
                        if (backgroundPlayer != null) {
                            backgroundPlayer.deallocate();
                            backgroundPlayer.stop();
                        }
                        if (congratulationsPlayer != null) {
                            congratulationsPlayer.deallocate();
                            congratulationsPlayer.stop();
                        }
                        if (stageClearPlayer != null) {
                            stageClearPlayer.deallocate();
                            stageClearPlayer.stop();
                        }
                        if (gameOverPlayer.getState() != Player.STARTED) {
                            gameOverPlayer.close();
                            gameOverPlayer = Manager.createPlayer(
                                    new DataInputStream(this.getClass().getResourceAsStream("/sound/game_over.mid")),
                                    "audio/midi");
                            gameOverPlayer.start();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any media failure is printed, and the game goes on without sound.
            e.printStackTrace();
        }

    }
}
