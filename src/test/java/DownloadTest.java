/*
 * Drives the Downloads menu against a local GameServer that serves the files under stubs/data. It
 * checks that the New Cars and New Tracks lists are parsed, and that a downloaded item is stored
 * in GameData and then offered as the fifth car or track in a race. It also checks that malformed
 * list headers end in the connection-error alert. One phone and one server serve the whole class,
 * so each test first goes back with home() and can rely only on state the other test does not
 * change.
 */
import static org.junit.Assert.*;

import java.io.File;
import javax.microedition.lcdui.Alert;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class DownloadTest extends Phone {
    static GameServer server;

    @BeforeClass
    public static void startPhone() throws Exception {
        // The server listens on the port named by the http.proxyPort system property, and it
        // starts before the phone so it is already up when the first list is requested.
        server = new GameServer(new File("stubs/data")).start(Integer.getInteger("http.proxyPort"));
        start();
        toMainMenu();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // Downloads, then New Cars (item 0) or New Tracks (item 1), until the list is shown
    static void openList(int item) {
        home();
        pick(2);
        pick(item);
        // The list's names and images are filled in only once the response is parsed, so the test
        // waits on showDetails rather than on a state before it reads them.
        waitFor(() -> game.menuList.showDetails);
    }

    // Select downloads the item shown, and "Download Complete" leads back to the list.
    static void download(int listState) {
        press(LEFT_SOFT);
        // The download passes through a state ten times the list's state (1220 for list 122)
        // before "Download Complete" leads back to the list with its details shown again.
        waitFor(() -> game.state == listState * 10);
        waitFor(() -> game.state == listState && game.menuList.showDetails);
    }

    @Test
    public void newTracksListsDownloadsAndTheTrackIsRacedAsPageFive() {
        openList(1);
        MenuCanvas menu = game.menuList;
        assertArrayEquals(new String[] {"Canyon Run", "Harbour Loop"}, menu.trackNames);
        assertEquals(60, menu.trackThumbs[1].getWidth());
        // RIGHT twice goes from 0 to 1 and then wraps back to 0, so the download below takes the
        // first track, whose description is checked at Select Track.
        press(RIGHT);
        assertEquals(1, menu.trackIndex);
        press(RIGHT);
        assertEquals(0, menu.trackIndex);
        download(122);
        // The first field of the stored header is the count of downloaded tracks.
        assertTrue(game.gameData.trackHeader.startsWith("1#"));

        RaceTest.toSelectCar(false, 0);
        press(LEFT_SOFT);
        waitFor(() -> game.state == 1010 && menu.trackImages[4] != null);
        assertTrue(menu.descriptions[4].startsWith("Race between the red rock walls"));
        // LEFT from the first page wraps to page 5, the page the downloaded track is given.
        press(LEFT);
        assertEquals(5, menu.descPage);
        press(FIRE);
        assertEquals("locked until the mode opens it", 1010, game.state);
        // The track is opened by hand, because clearing four tracks through the menus would be
        // needed otherwise.
        game.gameData.unlockedTimeTracks = 5;
        GameState race = RaceTest.toRace();
        assertEquals(5, race.track);
        assertEquals(300, race.wayX[2]);
        assertEquals(3000, race.lapTarget);
        press(RIGHT_SOFT);
    }

    @Test
    public void newCarsListsDownloadsAndTheCarIsDrivenAsTheFifth() {
        openList(0);
        MenuCanvas menu = game.menuList;
        assertArrayEquals(new String[] {"Phantom", "Blaze"}, menu.carNames);
        // LEFT from index 0 wraps to 1, so the second car is downloaded.
        press(LEFT);
        assertEquals(1, menu.trackIndex);
        download(121);
        assertTrue(game.gameData.carHeader.startsWith("1#"));

        RaceTest.toSelectCar(true, 1);
        waitFor(() -> menu.carImages[4] != null);
        assertEquals(992, menu.carImages[4].getWidth());
        // Steps through the cars until the downloaded one, at index 4, is chosen.
        while (menu.carIndex != 4)
            press(LEFT);
        press(LEFT_SOFT);
        waitFor(() -> game.state == 11100);
        GameState race = RaceTest.toRace();
        assertEquals(4, race.car);
        assertEquals(menu.accelBars[4], race.accel);
        press(RIGHT_SOFT);
    }

    // A list whose header and body are as given, parsed as the track list is.
    static void parseList(String header, String body) {
        openList(1);
        MenuCanvas menu = game.menuList;
        // The fields are set directly, as if a track-list reply (requestType 1) had just arrived,
        // so processResponse parses this header and body.
        menu.cachedResponse = header;
        menu.response = body;
        menu.requestType = 1;
        menu.loadPending = true;
        menu.processResponse();
        waitFor(() -> current() instanceof Alert);
        assertEquals("Connection Error! Try Again or check your GPRS settings.", ((Alert) current()).getString());
        // its OK, as the emulator's soft button gives it
        MIDletBridge.getMIDletAccess(game).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, current());
        waitFor(() -> game.state == 12 && current() == menu);
    }

    @Test
    public void listHeaderWithACountOutOfRangeEndsInTheAlert() {
        // A count of 0 and a count of 500 are each refused; each call reopens the list, so the two
        // cases run on their own.
        parseList("0#1#1#1#1", "abcd");
        parseList("500#1#1#1#1", "abcd");
    }

    @Test
    public void listLengthPastTheBodyEndsInTheAlert() {
        // The header's last field, 9, is longer than the four-character body.
        parseList("1#1#1#1#9", "abcd");
    }
}
