/*
 * Runs with no GameServer, so every download request fails. Checks the connection-error alert, the
 * return to Downloads, and that a stored track whose header is bad leaves Select Track usable.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import org.junit.BeforeClass;
import org.junit.Test;

public class NoServerTest extends Phone {
    @BeforeClass
    public static void startPhone() {
        start();
        toMainMenu();
    }

    @Test
    public void downloadsWithNoServerShowTheAlertAndGoBackToDownloads() {
        home();
        pick(2);
        pick(0);
        waitFor(() -> current() instanceof Alert);
        assertEquals("Connection Error! Try Again or check your GPRS settings.", ((Alert) current()).getString());
        // Nothing dismisses the alert here, so the game must leave it on its own within waitFor's
        // ten seconds.
        waitFor(() -> game.state == 12 && current() == game.menuList);
        assertEquals("New Cars", game.menuList.items[0]);
    }

    // a track kept from a download whose header's count is out of range
    @Test
    public void aDownloadedTrackWithABadCountLeavesSelectTrackWorking() {
        // A header count of 0 is saved straight into GameData, as if a download had kept it.
        game.gameData.saveTrack("0#5#5", "abcdefghij");
        RaceTest.toSelectCar(false, 0);
        press(LEFT_SOFT);
        waitFor(() -> game.state == 1010);
        press(RIGHT);
        // RIGHT still reaches page 2, as it does with no downloaded track.
        assertEquals(2, game.menuList.descPage);
        home();
    }
}
