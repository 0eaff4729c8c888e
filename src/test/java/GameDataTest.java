import static org.junit.Assert.*;

import org.junit.Test;

public class GameDataTest extends Phone {
    @Test
    public void whatIsKeptIsReadBackByANewGameDataAndAFreshStoreGivesTheNewPlayersValues() {
        start();
        GameData fresh = new GameData();
        fresh.load();
        fresh.loadTrack();
        fresh.loadCar();
        assertFalse(fresh.soundOff);
        assertFalse(fresh.savedGame);
        assertEquals(1, fresh.unlockedTracks);
        assertEquals(1, fresh.unlockedTimeTracks);
        assertNull(fresh.trackHeader);
        assertNull(fresh.carHeader);
        assertEquals("---", fresh.names[24]);

        fresh.soundOff = true;
        fresh.names[7] = "ZED";
        fresh.scores[7][0] = new int[] {1, 2, 3};
        fresh.races[0] = "a race";
        fresh.loadRecords(true);
        fresh.recordCount = 3;
        fresh.recordsFull = true;
        fresh.saveRecords(true);
        String image = "\u0089PNG\u0000\u00ff";
        fresh.saveTrack("1#1#1#1#1#1#6", "T" + image);
        fresh.save();

        GameData restarted = new GameData();
        restarted.load();
        restarted.loadTrack();
        assertTrue(restarted.soundOff);
        assertEquals("ZED", restarted.names[7]);
        assertArrayEquals(new int[] {1, 2, 3}, restarted.scores[7][0]);
        assertTrue(restarted.savedGame);
        assertEquals("a race", restarted.races[0]);
        assertNull(restarted.races[1]);
        restarted.loadRecords(true);
        assertEquals(3, restarted.recordCount);
        assertTrue(restarted.recordsFull);
        restarted.loadRecords(false);
        assertEquals(1, restarted.recordCount);
        assertFalse(restarted.recordsFull);
        assertEquals("1#1#1#1#1#1#6", restarted.trackHeader);
        assertEquals("T" + image, restarted.trackData);
        assertFalse(restarted.exiting);
    }
}
