import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The state of a race and the rules it runs by: the track, the player's car, the rivals, the lap
 * count and the clock; how a race ends, enters the high-score table and opens tracks; and how it
 * is saved and continued. It also holds the text helpers that all the screens draw with.
 */
final class GameState {
    static final Font FONT = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * The built-in tracks in the plain form that a downloaded track carries in its four fields:
     * the layout (x,y of each corner of a closed loop, the first being the start line), the grip
     * in percent, the colours of ground, road and scenery, and the Time Achiever time to beat for
     * one lap in hundredths.
     */
    static final String[][] TRACKS = {
        {"100,600,100,150,250,80,400,180,550,100,650,250,520,400,620,550,450,650,250,560", "100",
            "1f5f1f,505050,0a3a0a", "2300"},
        {"120,500,120,200,250,100,500,100,630,200,630,500,500,600,250,600", "55",
            "e8f4ff,9ab4c8,a8c8e0", "2050"},
        {"100,500,100,100,350,100,350,300,600,300,600,600,300,650", "90",
            "d8b060,8a7050,6a8a30", "2200"},
        {"150,650,80,400,200,200,120,80,400,60,650,150,550,350,650,550,420,680", "95",
            "70b040,606060,2f6f1f", "2400"}};
    /**
     * Time Achiever always runs two laps. A tick of 5 hundredths is the 50 ms the canvas waits
     * between steps.
     */
    static final int TIME_LAPS = 2, RIVALS = 3, ROAD_HALF = 30, TICK_HUNDREDTHS = 5;
    // results
    static final int RACING = 0, CLEARED = 1, FINISHED = 2, FAILED = 3;

    GameData data;
    boolean quickRace, savedGame;
    // whether a race is loaded and not yet over
    boolean active;
    int result = RACING;
    boolean modeComplete;

    // what the player chose
    int car, track, laps;
    String name;
    int accel, steering, grip;

    // the track
    int[] wayX, wayY;
    int trackGrip, lapTarget, groundColor, roadColor, sceneryColor;
    int[] sceneryX, sceneryY;

    // the player's car; angle 0 faces up and grows clockwise
    float x, y, angle, speed, vx, vy;
    int next, lap, clock, place = 1;

    // the rivals drive along the layout: segment, distance along it, laps done and speed
    int[] rivalSegment = new int[RIVALS], rivalLap = new int[RIVALS];
    float[] rivalDistance = new float[RIVALS], rivalSpeed = new float[RIVALS];

    public GameState(GameData data) {
        this.data = data;
    }

    /**
     * drawText draws in whatever font is set on g, while drawString sets FONT first.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    public static void drawString(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(FONT);
        g.drawString(text, x, y, anchor);
    }

    public static int stringWidth(String text) {
        return FONT.stringWidth(text);
    }

    // slot of this mode's saved race and progress in GameData
    private int mode() {
        return quickRace ? 0 : 1;
    }

    /**
     * Chooses the mode whose menus are in use, and reads whether it has a saved race.
     */
    public final void setQuickRace(boolean quick) {
        quickRace = quick;
        data.timeMode = !quick;
        savedGame = data.savedGame = data.races[mode()] != null;
    }

    /**
     * Starts the mode anew: its saved race is dropped for good.
     */
    public final void setRaceMode(boolean quick) {
        setQuickRace(quick);
        data.races[mode()] = null;
        savedGame = data.savedGame = false;
        data.save();
    }

    /**
     * Sets up a new race on the chosen car, track and laps; bars are the car's acceleration,
     * steering and grip.
     */
    public final void newRace(int car, int track, int laps, String name, int accel, int steering,
            int grip) {
        this.car = car;
        this.track = track;
        // Time Achiever ignores the laps chosen.
        this.laps = quickRace ? laps : TIME_LAPS;
        this.name = name;
        this.accel = accel;
        this.steering = steering;
        this.grip = grip;
        // The track must be loaded before the car can be put on corner 0.
        loadTrack();
        x = wayX[0];
        y = wayY[0];
        angle = heading(wayX[1] - wayX[0], wayY[1] - wayY[0]);
        speed = vx = vy = 0;
        next = 1;
        lap = clock = 0;
        place = 1;
        for (int i = 0; i < RIVALS; i++) {
            rivalSegment[i] = rivalLap[i] = 0;
            // Rivals start 20, 40 and 60 behind the start line, on the line of the first segment.
            rivalDistance[i] = -20 * (i + 1);
        }
        result = RACING;
        active = true;
    }

    /**
     * Reads the track's four fields, the built-in ones or, for track 5, the downloaded ones.
     */
    final void loadTrack() {
        // Track 5 falls back to the first built-in track when the download is missing or
        // unreadable.
        String[] fields = TRACKS[0];
        if (track <= 4)
            fields = TRACKS[track - 1];
        else {
            data.loadTrack();
            String[] downloaded = downloadedFields(data.trackHeader, data.trackData);
            if (downloaded != null)
                fields = downloaded;
        }
        Tokenizer tokens = new Tokenizer(fields[0]);
        int count = 0;
        // A layout of n chars can't hold more than n numbers, so values never overflows.
        int[] values = new int[fields[0].length()];
        while (!tokens.finished)
            values[count++] = Integer.parseInt(tokens.nextToken(',').trim());
        // An odd count drops the last number.
        wayX = new int[count / 2];
        wayY = new int[count / 2];
        for (int i = 0; i < count / 2; i++) {
            wayX[i] = values[2 * i];
            wayY[i] = values[2 * i + 1];
        }
        trackGrip = Integer.parseInt(fields[1].trim());
        tokens = new Tokenizer(fields[2]);
        // Colours are six hex digits each, read without trimming.
        groundColor = Integer.parseInt(tokens.nextToken(','), 16);
        roadColor = Integer.parseInt(tokens.nextToken(','), 16);
        sceneryColor = Integer.parseInt(tokens.nextToken(','), 16);
        lapTarget = Integer.parseInt(fields[3].trim());
        // rivals grow faster with the track, and never reach a fast car's top speed
        for (int i = 0; i < RIVALS; i++)
            rivalSpeed[i] = 3.8f + 0.3f * i + 0.1f * track;
        placeScenery();
    }

    /**
     * The four layout fields of a downloaded track: the header is a count and six lengths, and the
     * body, after one leading char, holds the four fields, then the description and the image.
     * Null when the download doesn't hold them.
     */
    static String[] downloadedFields(String header, String body) {
        if (header == null || body == null)
            return null;
        try {
            Tokenizer tokens = new Tokenizer(header);
            tokens.nextToken('#');
            String[] fields = new String[4];
            int position = 1;
            for (int i = 0; i < 4; i++) {
                int length = Integer.parseInt(tokens.nextToken('#'));
                fields[i] = body.substring(position, position + length);
                position += length;
            }
            return fields;
        } catch (Exception e) {
            return null;
        }
    }

    // Trees, ice patches or cacti on a jittered grid around the road, none on it.
    private void placeScenery() {
        int[] xs = new int[200], ys = new int[200];
        // Seeding with the track number gives the same scenery each time a track loads, a
        // continued race included.
        int count = 0, seed = track;
        // A point every 55 up to 760 makes a 14 by 14 grid, 196 points, which is under the 200
        // cap.
        for (int gx = 0; gx < 760 && count < 200; gx += 55) {
            for (int gy = 0; gy < 760 && count < 200; gy += 55) {
                // The generator relies on int overflow wrapping.
                seed = seed * 1103515245 + 12345;
                // Each point moves 0 to 31 in x and in y, taken from different bits of the seed.
                int sx = gx + ((seed >> 8) & 31), sy = gy + ((seed >> 16) & 31);
                // Scenery stays at least 10 beyond the road's edge.
                if (distanceToRoad(sx, sy) > ROAD_HALF + 10) {
                    xs[count] = sx;
                    ys[count++] = sy;
                }
            }
        }
        sceneryX = new int[count];
        sceneryY = new int[count];
        System.arraycopy(xs, 0, sceneryX, 0, count);
        System.arraycopy(ys, 0, sceneryY, 0, count);
    }

    final float distanceToRoad(float px, float py) {
        float best = Float.MAX_VALUE;
        for (int i = 0; i < wayX.length; i++) {
            int j = (i + 1) % wayX.length;
            float dx = wayX[j] - wayX[i], dy = wayY[j] - wayY[i];
            // t is the share of the segment nearest the point. It is clamped so the distance is
            // measured to the segment, not to its whole line.
            float t = ((px - wayX[i]) * dx + (py - wayY[i]) * dy) / (dx * dx + dy * dy);
            t = t < 0 ? 0 : (t > 1 ? 1 : t);
            float ex = px - wayX[i] - t * dx, ey = py - wayY[i] - t * dy;
            best = Math.min(best, (float) Math.sqrt(ex * ex + ey * ey));
        }
        return best;
    }

    /**
     * The angle, in 32 steps, that points along dx, dy (CLDC has no atan2).
     */
    static float heading(float dx, float dy) {
        // This keeps the step whose direction (sin a, -cos a) lies closest to dx, dy, so (1, 0)
        // gives pi/2 and (0, -1) gives 0.
        float best = 0, bestDot = -Float.MAX_VALUE;
        for (int k = 0; k < 32; k++) {
            float a = (float) (k * Math.PI / 16);
            float dot = dx * (float) Math.sin(a) - dy * (float) Math.cos(a);
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }

    final float segmentLength(int i) {
        int j = (i + 1) % wayX.length;
        float dx = wayX[j] - wayX[i], dy = wayY[j] - wayY[i];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * One tick of the race, 50 ms: the car speeds up by itself and brakes on DOWN, steers with
     * LEFT and RIGHT, slides as its grip and the track's allow, and slows off the road. Rivals
     * drive on, laps and the clock are counted, and the race ends when its laps are done or, in
     * Time Achiever, when the time to beat has run out.
     */
    public final void step(boolean left, boolean right, boolean brake) {
        if (!active || result != RACING)
            return;
        // With accel 3 the top speed is 4.7 per tick. Off the road it is 2.
        float topSpeed = 3.5f + 0.4f * accel;
        if (distanceToRoad(x, y) > ROAD_HALF)
            topSpeed = 2;
        if (brake)
            speed -= 0.4f;
        else
            speed += 0.05f + 0.03f * accel;
        speed = speed < 0 ? 0 : speed;
        // Above top speed the car loses at most 0.3 a tick, so leaving the road slows it over
        // several ticks.
        if (speed > topSpeed)
            speed -= Math.min(0.3f, speed - topSpeed);
        // Below a speed of 0.5 the car doesn't turn.
        if (speed > 0.5f) {
            float turn = 0.05f + 0.015f * steering;
            if (left)
                angle -= turn;
            if (right)
                angle += turn;
        }
        // the car's motion follows where it points as fast as the grip lets it
        float hold = (0.15f + 0.05f * grip) * trackGrip / 100;
        // With grip 3 on a track of grip 55, hold is 0.3 * 55 / 100 = 0.165, the share of the gap
        // to the pointed motion closed each tick.
        vx += (speed * (float) Math.sin(angle) - vx) * hold;
        vy += (-speed * (float) Math.cos(angle) - vy) * hold;
        x += vx;
        y += vy;
        // The next corner counts as reached within 45 on each axis. Corners are taken in order, so
        // cutting one leaves next waiting for it.
        if (Math.abs(x - wayX[next]) < ROAD_HALF + 15 && Math.abs(y - wayY[next]) < ROAD_HALF + 15) {
            // A lap counts only on reaching corner 0 after all the others.
            if (next == 0)
                lap++;
            next = (next + 1) % wayX.length;
        }
        if (quickRace) {
            place = 1;
            for (int i = 0; i < RIVALS; i++) {
                // Rivals that have run all their laps stop where they are.
                if (rivalLap[i] < laps) {
                    rivalDistance[i] += rivalSpeed[i];
                    // This is a loop so that a step longer than a short segment carries on into
                    // the next one.
                    while (rivalDistance[i] >= segmentLength(rivalSegment[i])) {
                        rivalDistance[i] -= segmentLength(rivalSegment[i]);
                        rivalSegment[i] = (rivalSegment[i] + 1) % wayX.length;
                        if (rivalSegment[i] == 0)
                            rivalLap[i]++;
                    }
                }
                // A rival is ahead when its lap and segment pass the segment the player is on,
                // next - 1. A tie doesn't count.
                if (rivalLap[i] * wayX.length + rivalSegment[i] > lap * wayX.length
                        + (next + wayX.length - 1) % wayX.length)
                    place++;
            }
        }
        clock += TICK_HUNDREDTHS;
        // The finish is checked first, so ending the last lap on the tick the time runs out still
        // counts as finishing.
        if (lap >= laps)
            finish();
        else if (!quickRace && clock >= lapTarget * laps)
            endRace(FAILED);
    }

    /**
     * The laps are done: the result, the table, and for a cleared track the next one opened.
     */
    final void finish() {
        place = 1;
        // Only rivals that have finished count here. In Time Achiever place stays 1, so finishing
        // in time always clears.
        for (int i = 0; i < RIVALS && quickRace; i++)
            if (rivalLap[i] >= laps)
                place++;
        // Quick Race rows start at 5 * laps, so laps must be 1 to 4 to stay within the 25 rows and
        // off Time Achiever's rows 0 to 4.
        enterTable(quickRace ? 5 * laps : 0);
        if (place == 1)
            openNextTrack();
        endRace(place == 1 ? CLEARED : FINISHED);
    }

    final void endRace(int how) {
        result = how;
        active = false;
        // A race that has ended can't be continued.
        data.races[mode()] = null;
        savedGame = data.savedGame = false;
        data.save();
    }

    /**
     * Puts the time under the player's name into the five rows from firstRow, fastest first, if it
     * ranks among them.
     */
    final void enterTable(int firstRow) {
        for (int row = firstRow; row < firstRow + 5; row++) {
            int[] time = data.scores[row][0];
            // Times compare in hundredths, 01:02:03 being 6203.
            if (clock < time[0] * 6000 + time[1] * 100 + time[2]) {
                for (int r = firstRow + 4; r > row; r--) {
                    data.names[r] = data.names[r - 1];
                    data.scores[r][0] = data.scores[r - 1][0];
                }
                data.names[row] = name;
                // This needs a new array: after the shift the row below holds this row's old one,
                // so writing into it would change both rows.
                data.scores[row][0] = new int[] {clock / 6000, clock / 100 % 60, clock % 100};
                return;
            }
        }
    }

    /**
     * Clearing the mode's last open track opens the next one, up to 4, or 5 with a downloaded
     * track; clearing the last one completes the mode.
     */
    final void openNextTrack() {
        boolean timeMode = !quickRace;
        data.loadTrack();
        // A downloaded track adds a fifth.
        int tracks = data.trackHeader != null ? 5 : 4;
        data.loadRecords(timeMode);
        // Only clearing the last open track, or one beyond it, opens another.
        if (track >= data.recordCount) {
            if (data.recordCount < tracks)
                data.recordCount++;
            else
                data.recordsFull = true;
        }
        modeComplete = data.recordsFull;
        data.saveRecords(timeMode);
    }

    /**
     * Saves the race that is under way as this mode's saved race.
     */
    public final void save() {
        if (!active)
            return;
        StringBuffer race = new StringBuffer();
        // The order must match resume. The name is split on commas like the rest, so a name with a
        // comma would shift every field after it.
        race.append(car).append(',').append(track).append(',').append(laps).append(',')
                .append(name).append(',').append(accel).append(',').append(steering).append(',')
                .append(grip).append(',').append(next).append(',').append(lap).append(',')
                .append(clock).append(',').append(x).append(',').append(y).append(',')
                .append(angle).append(',').append(speed).append(',').append(vx).append(',')
                .append(vy);
        for (int i = 0; i < RIVALS; i++)
            race.append(',').append(rivalSegment[i]).append(',').append(rivalDistance[i])
                    .append(',').append(rivalLap[i]);
        data.races[mode()] = race.toString();
        savedGame = data.savedGame = true;
        data.save();
    }

    /**
     * Goes on with this mode's saved race from where it stopped.
     */
    public final void resume() {
        // Without a saved race the state stays as it is.
        if (data.races[mode()] == null)
            return;
        Tokenizer t = new Tokenizer(data.races[mode()]);
        car = Integer.parseInt(t.nextToken(','));
        track = Integer.parseInt(t.nextToken(','));
        laps = Integer.parseInt(t.nextToken(','));
        name = t.nextToken(',');
        accel = Integer.parseInt(t.nextToken(','));
        steering = Integer.parseInt(t.nextToken(','));
        grip = Integer.parseInt(t.nextToken(','));
        next = Integer.parseInt(t.nextToken(','));
        lap = Integer.parseInt(t.nextToken(','));
        clock = Integer.parseInt(t.nextToken(','));
        x = Float.parseFloat(t.nextToken(','));
        y = Float.parseFloat(t.nextToken(','));
        angle = Float.parseFloat(t.nextToken(','));
        speed = Float.parseFloat(t.nextToken(','));
        vx = Float.parseFloat(t.nextToken(','));
        vy = Float.parseFloat(t.nextToken(','));
        for (int i = 0; i < RIVALS; i++) {
            rivalSegment[i] = Integer.parseInt(t.nextToken(','));
            rivalDistance[i] = Float.parseFloat(t.nextToken(','));
            rivalLap[i] = Integer.parseInt(t.nextToken(','));
        }
        // This rebuilds the layout, scenery and rival speeds, which the saved text doesn't hold.
        loadTrack();
        result = RACING;
        active = true;
    }
}
