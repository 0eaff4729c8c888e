import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The race screen: a top-down view that follows the player's car over the road, drawn with
 * primitives, with the cars drawn from the menu's car images, the lap, the clock and the place
 * or the time to beat. LEFT (or 4) and RIGHT (or 6) steer, DOWN (or 8) brakes and the right soft
 * key leaves the race, which is then saved for Continue.
 */
final class GameCanvas extends Canvas implements Runnable {
    SizzlingCars midlet;
    GameState game;
    GameData progress;
    /**
     * The loop in run goes on only while it runs on this thread. The thread is started once, on
     * the first showNotify.
     */
    Thread thread = new Thread(this);
    boolean running = false;
    boolean left, right, brake;
    int screenWidth = 176, screenHeight = 220;
    Image commandImage;

    public GameCanvas(SizzlingCars midlet, GameData data) {
        this.midlet = midlet;
        progress = data;
        game = new GameState(data);
        midlet.setFullScreen(this);
        try {
            commandImage = Image.createImage("/command.png");
        } catch (Exception e) {
        }
    }

    // Continue: this mode's saved race goes on from where it stopped.
    public final void continueRace() {
        game.resume();
    }

    // A new Time Achiever race.
    public final void startTimeRace() {
        begin(false);
    }

    // A new Quick Race.
    public final void startQuickRace() {
        begin(true);
    }

    private void begin(boolean quick) {
        MenuCanvas menu = midlet.menuList;
        int car = menu.carIndex;
        game.setQuickRace(quick);
        // The menu's descPage is taken as the track number, levelIndex as the lap count and the
        // soft-key text as the player's name.
        game.newRace(car, menu.descPage, menu.levelIndex, menu.softKeys.text, menu.accelBars[car],
                menu.steeringBars[car], menu.gripBars[car]);
    }

    // Stops the race and saves it; pauseApp and hiding the canvas come here. A race that was
    // left before is saved already, and the menus may have turned to the other mode since.
    public final void pause() {
        if (running)
            game.save();
        running = false;
    }

    public final void showNotify() {
        // Keys are cleared so that none counts as held from before the canvas was shown.
        left = right = brake = false;
        if (game.active)
            midlet.playSound(2);
        // A Thread can be started only once, so a later showNotify only wakes the loop.
        if (!thread.isAlive())
            thread.start();
        // running is set before the notify, so the loop waiting in pauseThread(0) sees it and
        // leaves its wait.
        running = true;
        pauseThread(-1);
    }

    public final void hideNotify() {
        pause();
        midlet.stopSounds();
    }

    public final void run() {
        Thread current = Thread.currentThread();
        while (current == thread) {
            if (running) {
                int before = game.result;
                game.step(left, right, brake);
                // The sound plays once, on the tick the result leaves RACING. It is 5 for a time
                // up or a place behind first, 3 for a clear that completes the mode, and 4 for any
                // other clear.
                if (before == GameState.RACING && game.result != before)
                    midlet.playSound(game.result != GameState.CLEARED ? 5 : (game.modeComplete ? 3 : 4));
                repaint();
                // A 50 ms wait per tick matches the 5 hundredths that step adds to the clock.
                pauseThread(50);
            } else
                pauseThread(0);
        }
    }

    // 0 waits until notified with running set, -1 notifies, anything else waits that many milliseconds
    public final void pauseThread(int sleepTime) {
        try {
            synchronized (this) {
                if (sleepTime == 0) {
                    // running is read under the monitor showNotify notifies on, so no notify is lost
                    while (!running)
                        wait();
                } else if (sleepTime == -1)
                    notify();
                else
                    wait(sleepTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void keyPressed(int keyCode) {
        if (game.result != GameState.RACING) {
            // after the result, a key returns to the mode's menu
            midlet.refresh();
            return;
        }
        // -7 is the right soft key named in the class comment. The race is saved for Continue
        // before the menus return.
        if (keyCode == -7) {
            game.save();
            midlet.refresh();
            return;
        }
        // A key wakes a loop that pause stopped.
        if (!running) {
            running = true;
            pauseThread(-1);
        }
        setKey(keyCode, true);
    }

    public final void keyReleased(int keyCode) {
        setKey(keyCode, false);
    }

    private void setKey(int keyCode, boolean down) {
        int action = getGameAction(keyCode);
        // Game actions and the number keys 4, 6 and 8 both count.
        if (action == LEFT || keyCode == KEY_NUM4)
            left = down;
        else if (action == RIGHT || keyCode == KEY_NUM6)
            right = down;
        else if (action == DOWN || keyCode == KEY_NUM8)
            brake = down;
    }

    public final void paint(Graphics g) {
        GameState r = game;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(r.groundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (r.wayX == null)
            return;
        // the view follows the car, which stands a little below the middle
        int viewLeft = (int) r.x - screenWidth / 2, viewTop = (int) r.y - 130;
        int n = r.wayX.length;
        g.setColor(r.sceneryColor);
        for (int i = 0; i < r.sceneryX.length; i++)
            g.fillArc(r.sceneryX[i] - viewLeft - 7, r.sceneryY[i] - viewTop - 7, 14, 14, 0, 360);
        g.setColor(r.roadColor);
        // Each segment is a rectangle reaching ROAD_HALF to each side of its line, made of two
        // triangles. A disc at its start corner rounds the joins.
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            int x1 = r.wayX[i] - viewLeft, y1 = r.wayY[i] - viewTop, x2 = r.wayX[j] - viewLeft, y2 = r.wayY[j] - viewTop;
            float length = r.segmentLength(i);
            // px, py is the segment's normal scaled to ROAD_HALF. From (0,0) to (100,0), length
            // 100, it is (0, 30).
            int px = (int) (-(y2 - y1) * GameState.ROAD_HALF / length);
            int py = (int) ((x2 - x1) * GameState.ROAD_HALF / length);
            g.fillTriangle(x1 + px, y1 + py, x1 - px, y1 - py, x2 - px, y2 - py);
            g.fillTriangle(x1 + px, y1 + py, x2 - px, y2 - py, x2 + px, y2 + py);
            g.fillArc(x1 - GameState.ROAD_HALF, y1 - GameState.ROAD_HALF, 2 * GameState.ROAD_HALF,
                    2 * GameState.ROAD_HALF, 0, 360);
            // The start line is drawn two pixels thick across corner 0.
            if (i == 0) {
                g.setColor(0xFFFFFF);
                g.drawLine(x1 + px, y1 + py, x1 - px, y1 - py);
                g.drawLine(x1 + px, y1 + py + 1, x1 - px, y1 - py + 1);
                g.setColor(r.roadColor);
            }
        }
        for (int i = 0; i < GameState.RIVALS && r.quickRace; i++) {
            int s = r.rivalSegment[i], j = (s + 1) % n;
            float length = r.segmentLength(s), along = r.rivalDistance[i];
            float dx = (r.wayX[j] - r.wayX[s]) / length, dy = (r.wayY[j] - r.wayY[s]) / length;
            // Lanes are -14, 0 and 14 px across the road for rivals 0, 1 and 2.
            int lane = (i - 1) * 14;
            // Rivals take the images after the player's car, so while the player drives car 0 to
            // 3, no rival shares its image.
            drawCar(g, (r.car + 1 + i) % 4, r.wayX[s] + along * dx - dy * lane - viewLeft,
                    r.wayY[s] + along * dy + dx * lane - viewTop, GameState.heading(dx, dy));
        }
        drawCar(g, r.car, r.x - viewLeft, r.y - viewTop, r.angle);

        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, 30);
        g.setColor(0xFFFFFF);
        // Math.min keeps the lap shown at laps/laps once the last lap is done.
        GameState.drawString(g, "Lap " + Math.min(r.lap + 1, r.laps) + "/" + r.laps, 2, 2, Graphics.TOP | Graphics.LEFT);
        GameState.drawString(g, time(r.clock), screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
        if (r.quickRace)
            GameState.drawString(g, "Pos " + r.place + "/" + (GameState.RIVALS + 1), 2, 15, Graphics.TOP | Graphics.LEFT);
        else
            GameState.drawString(g, "Target " + time(r.lapTarget * r.laps), screenWidth - 2, 15, Graphics.TOP | Graphics.RIGHT);
        // The clip shows one 18 px frame of the command strip, the third, because the image is
        // drawn two frames to the left.
        g.setClip(screenWidth - 19, screenHeight - 14, 18, 16);
        g.drawImage(commandImage, screenWidth - 19 - 2 * 18, screenHeight - 14, 0);
        g.setClip(0, 0, screenWidth, screenHeight);

        if (r.result != GameState.RACING) {
            g.setColor(0x000000);
            g.fillRect(18, 70, 140, 80);
            g.setColor(0x2DD901);
            g.drawRect(18, 70, 139, 79);
            String verdict = r.result == GameState.FAILED ? "Time Up!"
                    : r.result == GameState.CLEARED ? "Track Cleared!" : "Place " + r.place;
            GameState.drawString(g, verdict, screenWidth / 2, 78, Graphics.TOP | Graphics.HCENTER);
            GameState.drawString(g, "Time " + time(r.clock), screenWidth / 2, 98, Graphics.TOP | Graphics.HCENTER);
            GameState.drawString(g, "Press any key", screenWidth / 2, 128, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // One of the 32 frames of the car's image strip, the one that points at angle, with a line to
    // show its nose.
    private void drawCar(Graphics g, int car, float x, float y, float angle) {
        Image image = midlet.menuList.carImages[car];
        // The downloaded car, 4, has no menu image until its data is first read. The image made
        // from it is then kept in the menu's array.
        if (image == null && car == 4) {
            try {
                progress.loadCar();
                // ISO-8859-1 turns each char back into the byte it was read from.
                byte[] bytes = progress.carData.getBytes("ISO-8859-1");
                image = midlet.menuList.carImages[4] = Image.createImage(bytes, 0, bytes.length);
            } catch (Exception e) {
                System.out.println("Exception in GameCanvas: drawCar() :: " + e);
            }
        }
        // This rounds angle to the nearest of 32 steps of pi/16. The second modulo keeps negative
        // angles in 0..31, so -pi/16 gives frame 31 and pi gives 16.
        int frame = ((int) (angle * 16 / Math.PI + 0.5) % 32 + 32) % 32;
        int cx = (int) x, cy = (int) y;
        if (image != null) {
            // Frames are 31 px wide cells, drawn centred on the car.
            g.setClip(cx - 15, cy - 15, 31, 31);
            g.drawImage(image, cx - 15 - frame * 31, cy - 15, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        g.setColor(0xFFFFFF);
        // Angle 0 points up and grows clockwise, so y takes minus the cosine.
        g.drawLine(cx, cy, cx + (int) (12 * Math.sin(angle)), cy - (int) (12 * Math.cos(angle)));
    }

    /**
     * Hundredths are shown as minutes:seconds:hundredths, so 12345 reads 02:03:45.
     */
    static String time(int hundredths) {
        return twoDigits(hundredths / 6000) + ":" + twoDigits(hundredths / 100 % 60) + ":"
                + twoDigits(hundredths % 100);
    }

    private static String twoDigits(int value) {
        return (value < 10 ? "0" : "") + value;
    }
}
