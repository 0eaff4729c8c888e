/*
 * Plays races through the menus and checks GameState's rules directly. The helpers follow a
 * player's path: toSelectCar, then toRace through Select Track, Key Controls and Player Name,
 * where the name "AB" is typed. newRace also steps the car choice, and nearTheLine puts the car
 * just short of the line on its last lap so that a finish follows within a few ticks. The
 * menu-driven tests share one phone and its GameData, so unlocks, tables and saved races carry
 * over from test to test. rules() builds a GameState on a fresh GameData for the tests that must
 * not see them.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RaceTest extends Phone {
    @BeforeClass
    public static void startPhone() {
        start();
        toMainMenu();
    }

    // From the main menu to Select Car, as a player goes: the mode, New Game (confirmed over a
    // saved race) and, for Quick Race, the laps.
    static void toSelectCar(boolean quick, int laps) {
        home();
        pick(quick ? 1 : 0);
        // Item 0 is Time Achiever (state 10) and item 1 is Quick Race (state 11).
        waitFor(() -> game.state == (quick ? 11 : 10));
        // The mode menu has New Game alone, or Continue followed by New Game when a race is saved.
        // After UP, a selection of 0 among two items means Continue, so DOWN moves to New Game;
        // with one item, 0 is already New Game.
        press(UP);
        if (game.menuList.getSelectedIndex() == 0 && game.menuList.getItemCount() == 2)
            press(DOWN);
        press(FIRE);
        // States 1111 and 11111 ask whether a saved race may be dropped, and LEFT_SOFT agrees,
        // which clears it.
        if (game.state == 1111 || game.state == 11111)
            press(LEFT_SOFT);
        if (quick) {
            waitFor(() -> game.state == 111);
            // Steps the lap choice until it equals laps. For example, laps 2 from 0 takes two
            // RIGHT presses, and it gives a two-lap race.
            while (game.menuList.levelIndex != laps)
                press(RIGHT);
            press(LEFT_SOFT);
        }
        // The states waited for grow by one digit per screen, 101 and 1110 being Select Car.
        waitFor(() -> game.state == 101 || game.state == 1110);
    }

    // From Select Track past Key Controls and Player Name, where the name is typed multi-tap
    // (key 2 once is A, twice B), into the race.
    static GameState toRace() {
        press(LEFT_SOFT);
        waitFor(() -> game.state == 10100 || game.state == 111000);
        press(LEFT_SOFT);
        waitFor(() -> game.state == 101000 || game.state == 1110000);
        // Key 2 once gives A. The 1.1 s pause is longer than the multi-tap second, so the next 2
        // starts a new A, and the third 2, 250 ms later, turns it into B, giving "AB".
        press('2');
        sleep(1100);
        press('2');
        press('2');
        press(LEFT_SOFT);
        waitFor(() -> current() == game.gameCanvas && game.gameCanvas.running);
        return game.gameCanvas.game;
    }

    static GameState newRace(boolean quick, int laps) {
        toSelectCar(quick, laps);
        int car = game.menuList.carIndex;
        press(RIGHT);
        // The car index wraps after four cars, so RIGHT from car 3 goes to 0.
        assertEquals((car + 1) % 4, game.menuList.carIndex);
        press(LEFT_SOFT);
        waitFor(() -> game.state == 1010 || game.state == 11100);
        return toRace();
    }

    // The car on its last lap, just before the line.
    static void nearTheLine(GameState race) {
        int n = race.wayX.length;
        // Sets the last lap (laps minus 1) with waypoint 0 as the next target, so reaching it ends
        // the race.
        race.lap = race.laps - 1;
        race.next = 0;
        // The car faces along the segment from the last waypoint to waypoint 0 and stands 70 units
        // from waypoint 0, offset against that heading.
        race.angle = GameState.heading(race.wayX[0] - race.wayX[n - 1], race.wayY[0] - race.wayY[n - 1]);
        race.x = race.wayX[0] - 70 * (float) Math.sin(race.angle);
        race.y = race.wayY[0] + 70 * (float) Math.cos(race.angle);
        // The car is at rest, so the finish comes from the race's own steps and not from a
        // leftover speed.
        race.vx = race.vy = 0;
    }

    @Test
    public void timeAchieverUnderTheTargetClearsTrackOneAndEntersTheTable() {
        toSelectCar(false, 0);
        press(LEFT_SOFT);
        waitFor(() -> game.state == 1010);
        press(RIGHT);
        assertEquals(2, game.menuList.descPage);
        // FIRE on page 2 must leave the state at 1010, since only track 1 is open, and LEFT goes
        // back to it.
        press(FIRE);
        assertEquals("locked track 2 is refused", 1010, game.state);
        press(LEFT);
        GameState race = toRace();
        assertEquals(1, race.track);
        assertEquals(game.menuList.carIndex, race.car);
        assertEquals(GameState.TIME_LAPS, race.laps);
        assertEquals("AB", race.name);
        waitFor(() -> race.clock > 0);
        press(RIGHT);
        nearTheLine(race);
        waitFor(() -> race.result != GameState.RACING);
        assertEquals(GameState.CLEARED, race.result);
        assertEquals(2, game.gameData.unlockedTimeTracks);
        assertEquals("AB", game.gameData.names[0]);
        int[] time = game.gameData.scores[0][0];
        // A time is kept as minutes, seconds and hundredths, so for example 1:02.05 is 1 times
        // 6000 plus 2 times 100 plus 5, giving 6205 hundredths of the clock.
        assertEquals(race.clock, time[0] * 6000 + time[1] * 100 + time[2]);
        press(LEFT);
        waitFor(() -> game.state == 10 && current() == game.menuList);
    }

    @Test
    public void quickRaceFirstPlaceOpensTheNextTrackAndEntersTheLapTable() {
        GameState race = newRace(true, 2);
        assertEquals(2, race.laps);
        // Waits until the third rival has moved, so every rival is running before the finish.
        waitFor(() -> race.rivalDistance[2] > 0);
        nearTheLine(race);
        waitFor(() -> race.result != GameState.RACING);
        assertEquals(GameState.CLEARED, race.result);
        assertEquals(1, race.place);
        assertEquals(2, game.gameData.unlockedTracks);
        // Each table takes five slots of names, Time Achiever's at 0 and lap count n's at 5n, so
        // the two-lap table starts at 10.
        assertEquals("AB", game.gameData.names[10]);
        press(FIRE);
        waitFor(() -> game.state == 11 && current() == game.menuList);
    }

    @Test
    public void quickRaceBehindARivalIsNotCleared() {
        GameState race = newRace(true, 1);
        int open = game.gameData.unlockedTracks;
        // One rival a full lap up on a one-lap race puts the player second, so the race is only
        // FINISHED and opens nothing.
        race.rivalLap[0] = 1;
        nearTheLine(race);
        waitFor(() -> race.result != GameState.RACING);
        assertEquals(GameState.FINISHED, race.result);
        assertEquals(2, race.place);
        assertEquals(open, game.gameData.unlockedTracks);
        press(FIRE);
    }

    // Leaves the race with the right soft key, loses what the canvas holds, and continues.
    static void leaveAndContinue(boolean quick) {
        GameState race = newRace(quick, 3);
        waitFor(() -> race.clock > 100);
        press(RIGHT_SOFT);
        waitFor(() -> game.state == (quick ? 11 : 10) && current() == game.menuList);
        assertEquals("Continue", game.menuList.items[0]);
        int clock = race.clock, lap = race.lap;
        float x = race.x, rival = race.rivalDistance[1];
        // Overwrites the canvas's race with other values, so whatever Continue shows must come
        // back from the saved race.
        race.newRace(0, 2, 1, "", 1, 1, 1);
        int car = game.menuList.carIndex;
        press(FIRE);
        waitFor(() -> current() == game.gameCanvas);
        // pauseApp stops the clock, so the values below hold still while they are compared.
        game.pauseApp();
        // on from where it stopped, give or take the ticks it has run since
        int ticks = (race.clock - clock) / GameState.TICK_HUNDREDTHS;
        assertTrue(race.clock >= clock && ticks < 20);
        // The race may have run a few ticks since Continue. For 3 ticks, x may differ by up to 19
        // units and the rival's distance by up to 16.
        assertEquals(x, race.x, 6 * ticks + 1);
        assertEquals(rival, race.rivalDistance[1], 5 * ticks + 1);
        assertEquals(lap, race.lap);
        assertEquals(car, race.car);
        assertEquals(quick ? 3 : GameState.TIME_LAPS, race.laps);
        assertEquals("AB", race.name);
        press(RIGHT_SOFT);
    }

    @Test
    public void leftRaceContinuesInEachModeAndNewGameOverItAsksAndDropsIt() {
        leaveAndContinue(false);
        leaveAndContinue(true);
        home();
        // After two left races, Time Achiever shows Continue and New Game, and DOWN selects New
        // Game.
        pick(0);
        press(DOWN);
        press(FIRE);
        waitFor(() -> game.state == 1111);
        assertNotNull("asking keeps the saved race", game.gameData.races[1]);
        // Saying no returns to the mode menu and keeps races[1], the saved Time Achiever race.
        press(RIGHT_SOFT);
        waitFor(() -> game.state == 10);
        press(DOWN);
        press(FIRE);
        waitFor(() -> game.state == 1111);
        press(LEFT_SOFT);
        waitFor(() -> game.state == 101);
        // Saying yes drops it, while races[0], Quick Race's, is left alone.
        assertNull(game.gameData.races[1]);
        assertFalse(game.gameCanvas.game.savedGame);
        home();
        pick(0);
        assertEquals("New Game", game.menuList.items[0]);
        assertEquals(1, game.menuList.getItemCount());
        assertNotNull("the other mode keeps its race", game.gameData.races[0]);
    }

    @Test
    public void interruptionSavesTheRaceAndContinueGoesOnFromThere() {
        GameState race = newRace(false, 0);
        waitFor(() -> race.clock > 100);
        // An interruption during a race saves it and stops the clock, which the 200 ms wait then
        // checks.
        game.pauseApp();
        int clock = race.clock;
        assertNotNull(game.gameData.races[1]);
        sleep(200);
        assertEquals("the race stands still", clock, race.clock);
        press(RIGHT_SOFT);
        waitFor(() -> game.state == 10);
        // Zeroing the clock in memory means that after Continue, a clock within one second of the
        // saved value can only have come from the save.
        race.clock = 0;
        press(FIRE);
        waitFor(() -> current() == game.gameCanvas);
        game.pauseApp();
        assertTrue(race.clock >= clock && race.clock < clock + 100);
        press(RIGHT_SOFT);
        home();
        pick(1);
        String quickRace = game.gameData.races[0];
        // In the Quick Race menu no race is running, so pauseApp must not overwrite races[0].
        game.pauseApp();
        assertEquals("an interruption in the menus saves no race", quickRace, game.gameData.races[0]);
    }

    @Test
    public void highScoresShowTimeAchieverAndEachLapTable() {
        home();
        pick(5);
        // Info's first item leads to High Scores (151), whose first entry is the Time Achiever
        // table (1510).
        press(FIRE);
        waitFor(() -> game.state == 151);
        press(FIRE);
        waitFor(() -> game.state == 1510 && current() == game.highScoreForm);
        press(LEFT_SOFT);
        waitFor(() -> game.state == 151 && current() == game.menuList);
        press(DOWN);
        press(FIRE);
        waitFor(() -> game.state == 1511);
        press(DOWN);
        press(FIRE);
        waitFor(() -> game.state == 15111 && current() == game.highScoreForm);
        press(RIGHT);
        assertEquals(15112, game.state);
        press(LEFT);
        // From Lap 2, LEFT goes to Lap 1, then wraps to Lap 4, then goes to Lap 3.
        press(LEFT);
        press(LEFT);
        assertEquals("LEFT wraps from Lap 1 to Lap 4", 15113, game.state);
        press(LEFT_SOFT);
        waitFor(() -> game.state == 1511 && current() == game.menuList);
    }

    // The rules, on a race of their own with data of their own.
    static GameState rules(boolean quick, int track) {
        // A GameState of its own on a new GameData, so these rule checks neither see nor change
        // the phone's tables, unlocks or races.
        GameState race = new GameState(new GameData());
        race.setQuickRace(quick);
        race.newRace(0, track, 1, "RULE", 5, 4, 4);
        return race;
    }

    @Test
    public void tableKeepsTheFiveFastestFastestFirst() {
        GameState race = rules(true, 1);
        // Sorted, 1000 (R5), 2000 (R1), 2000 (R3), 3000 (R0) and 4000 (R2) remain. Of the two
        // times of 2000, the earlier entry keeps its place ahead, and 5000 and 9999999 fall off.
        int[] clocks = {3000, 2000, 4000, 2000, 5000, 1000, 9999999};
        for (int i = 0; i < clocks.length; i++) {
            race.name = "R" + i;
            race.clock = clocks[i];
            race.enterTable(5);
        }
        String[] names = race.data.names;
        assertArrayEquals(new String[] {"R5", "R1", "R3", "R0", "R2"}, new String[] {names[5], names[6], names[7], names[8], names[9]});
        // 1000 hundredths is stored as 0 minutes, 10 seconds, 0 hundredths.
        assertArrayEquals(new int[] {0, 10, 0}, race.data.scores[5][0]);
        assertEquals("other tables untouched", "---", names[10]);
        assertEquals("---", names[4]);
    }

    @Test
    public void clearingTheLastOpenTrackOpensTheNextUpToTheLastThenCompletesTheMode() {
        GameState race = rules(false, 1);
        race.track = 1;
        // Clearing track 1 while one track is open opens track 2 in Time Achiever only.
        race.openNextTrack();
        assertEquals(2, race.data.unlockedTimeTracks);
        assertEquals("the other mode keeps its own", 1, race.data.unlockedTracks);
        race.data.unlockedTimeTracks = 4;
        race.track = 3;
        // Track 3 is not the last open track when four are open, so clearing it opens nothing.
        race.openNextTrack();
        assertEquals(4, race.data.unlockedTimeTracks);
        assertFalse(race.modeComplete);
        race.track = 4;
        race.openNextTrack();
        assertEquals("no track 5 without a download", 4, race.data.unlockedTimeTracks);
        assertTrue(race.modeComplete);
        assertTrue(race.data.modeComplete[1]);
        // A stored download header gives a fifth track, so the same call now opens it.
        race.data.trackHeader = "1#1#1#1#1#1#1";
        race.openNextTrack();
        assertEquals(5, race.data.unlockedTimeTracks);
    }

    @Test
    public void timeAchieverFailsWhenTheTimeRunsOutAndEntersNothing() {
        GameState race = rules(false, 1);
        // Saves the race first, so the null check below shows that failing deletes a kept race.
        race.save();
        // The clock is set two ticks short of laps times lapTarget. The first step leaves one tick
        // and the race goes on; the second reaches the limit and fails it.
        race.clock = race.lapTarget * race.laps - GameState.TICK_HUNDREDTHS * 2;
        race.step(false, false, false);
        assertEquals(GameState.RACING, race.result);
        race.step(false, false, false);
        assertEquals(GameState.FAILED, race.result);
        assertNull("a failed race is not kept", race.data.races[1]);
        assertEquals("---", race.data.names[0]);
        assertEquals(1, race.data.unlockedTimeTracks);
        GameState quick = rules(true, 1);
        quick.clock = 100 * 6000;
        quick.step(false, false, false);
        assertEquals("Quick Race has no time limit", GameState.RACING, quick.result);
    }
}
