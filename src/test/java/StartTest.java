/*
 * Walks through one start of the game with the key and wait helpers inherited from Phone. The
 * methods share one running game, so they must run in name order. Method a takes the game from the
 * logo to the menu with sound turned off. Method b starts from that menu and that setting, so it
 * cannot run alone.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// One start of the game, in order: the start screens, then the sound setting and Exit.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends Phone {
    @Test
    public void a_startShowsLogoThenSoundOptionsThenPressAnyKeyThenMenu() {
        start();
        assertEquals(0, game.state);
        assertFalse("the logo comes first", game.splashScreen.optionsVisible);
        waitFor(() -> game.splashScreen.optionsVisible);
        assertTrue(game.splashScreen.soundOn);
        press(DOWN);
        assertFalse(game.splashScreen.soundOn);
        press(UP);
        press(UP);
        assertFalse(game.splashScreen.soundOn);
        press(LEFT_SOFT);
        assertTrue("Press any key to continue", game.splashScreen.waitingForKey);
        press(LEFT);
        waitFor(() -> game.state == 1 && current() == game.menuList);
    }

    @Test
    public void b_soundIsOneSettingKeptAfterExit() {
        // Off on the options screen is Off in the menu and for playSound
        assertTrue(game.gameData.soundOff);
        assertEquals("Sound-Off", game.menuList.items[3]);
        // Picking item 3 flips the setting, and its label follows gameData.soundOff both ways.
        pick(3);
        assertEquals("Sound-On", game.menuList.items[3]);
        assertFalse(game.gameData.soundOff);
        pick(3);
        assertEquals("Sound-Off", game.menuList.items[3]);
        press(UP);
        press(UP);
        press(UP);
        press(RIGHT_SOFT);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
        // A newly made GameData that loads must still read Off, which shows the setting was stored
        // before the MIDlet exited.
        GameData restarted = new GameData();
        restarted.load();
        assertTrue(restarted.soundOff);
    }
}
