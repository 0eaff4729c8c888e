/*
 * Shows a full-screen menu page: two tiled panels slide in from the sides, the top one holding a
 * title image and the bottom one either text from wrapText that scrolls upward on its own or, for
 * High Scores, score tables chosen by game.state. showNotify loads the images and starts or wakes
 * a single thread whose run loop, about every 30 ms, steps the panel slide, the blink timer and
 * the scroll position, then repaints. run and paint share state through fields: run moves
 * firstLine and scrollOffset, paint reports the line after the last one drawn in lastLine, and the
 * key handlers set flags that run turns into scroll speed. Once the text has scrolled past its
 * end, advanceStage stops the page and usually asks the game for the next screen. While running is
 * false the thread blocks in pause(0) until the next showNotify.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Canvas implements Runnable {
    String title;

    /**
     * Wrapped text lines; growLines adds five slots whenever lineCount reaches the length, so
     * lines[lineCount] stays a valid index while wrapText writes.
     */
    String[] lines = { null, null, null, null, null };

    /**
     * Number of wrapped lines including the last; being a byte, it limits a text to 127 lines.
     */
    byte lineCount;

    /**
     * Index of the topmost line drawn; run moves it one line at a time as scrollOffset crosses a
     * boundary, and wrapText resets it to 0.
     */
    byte firstLine;

    /**
     * totalLines is lineCount as wrapText left it; lastLine is the index just past the last line
     * paint drew, which run reads to pick scroll speed and to end the page.
     */
    byte totalLines, lastLine;

    byte lineGap = 6;

    byte lineSpacing;

    /**
     * Layout uses these fixed sizes rather than getWidth and getHeight, except the clip reset in
     * drawClipped.
     */
    int width = 176;

    int height = 220;

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    int fontHeight = 15;

    Command mainCommand;

    Command backCommand;

    CommandListener listener;

    SizzlingCars game;

    Thread thread = null;

    /**
     * Stepped every third frame in run to drive blink.
     */
    byte blinkTimer = 0;

    public boolean blink = false;

    /**
     * Grows each frame by 2 plus scrollSpeed; paint starts the text at 280 minus this value, so a
     * larger offset moves the text up.
     */
    int scrollOffset = 0;

    boolean visible;

    boolean running = false;

    public boolean releaseOnStop = false;

    boolean hidden;

    public Image upArrow;

    public Image downArrow;

    public Image background = null;

    public Image softKeyBar;

    public Image rightArrow;

    public Image leftArrow = null;

    public Image blockTile;

    Image titleImage;

    /**
     * Horizontal shifts of the top and bottom panels; they start one screen width off to the right
     * and left, and run slides both to 0.
     */
    int[] panelOffsets = { width, -width };

    int tileWidth = 12;

    int tileHeight = 12;

    boolean listMode = false;

    int drawY = 2;

    int textAnchor = Graphics.TOP | Graphics.LEFT;

    int indent = 0;

    /**
     * Added to the base step of 2 in run and kept between -8 and 3: -2 holds the text still and
     * lower values scroll it back down.
     */
    byte scrollSpeed;

    /**
     * Set once a line has scrolled off the top; until then key -1 cannot reverse the text.
     */
    boolean scrolledOnce = false;

    int frameCount = 0;

    int margin = 50;

    /**
     * Mirror keys -2 and -1 while down; keyReleased clears both on any release.
     */
    boolean upHeld, downHeld;

    /**
     * Set on press and kept after release so run can ease scrollSpeed back toward 0 one step per
     * frame before clearing them.
     */
    boolean upPressed, downReleasing;

    public MenuScreen(SizzlingCars game, String title) {
        this.game = game;
        game.setFullScreen(this);
        this.title = title;
        // 15 + 6 - 3 = 18 pixels with the default values.
        lineSpacing = (byte) (fontHeight + lineGap - 3);
    }

    public final void setTitle(String s) {
        title = s;
    }

    /**
     * Clips to a frameWidth by frameHeight + 2 box at (x, y) so only one cell of a horizontal
     * strip shows; frame 3 of 18-pixel cells draws the strip at x - 54.
     */
    public final void drawClipped(Graphics g, Image img, int frameWidth, int frameHeight, int x, int y, int frame, boolean flipped) {
        g.setClip(x, y, frameWidth, frameHeight + 2);
        // The image is shifted left by frame cells, so that frame of a horizontal strip lands at x.
        // The last argument is not used.
        g.drawImage(img, x - frame * frameWidth, y, 0);
        // The clip is reset to the full canvas width and the screen height.
        g.setClip(0, 0, getWidth(), height);
    }

    /**
     * Reads fields the run thread updates; any exception is printed and skips the rest of that
     * frame.
     */
    public final void paint(Graphics g) {
        try {
            if (listMode) {

                drawY += 10;
                int i = firstLine;
                for (; i < lineCount; ++i) {
                    GameState.drawText(g, lines[i], indent + 11, drawY, textAnchor);
                    drawY += (lineSpacing - 5);
                }
                lastLine = (byte) i;

            } else {

                drawY = 2;

                // draw background image across screen
                textAnchor = Graphics.TOP | Graphics.LEFT;
                if (background != null)
                    g.drawImage(background, 0, 0, textAnchor);

                // draw side panel outer green border
                g.setColor(38, 142, 1);
                // The top panel box starts at x panelOffsets[0] + 3 and y 35, 170 by 24 pixels;
                // each of the three rectangles sits one pixel inside the previous.
                g.drawRoundRect(panelOffsets[0] + 1 * tileWidth - 3 - 6, 3 * tileHeight - 1, 14 * tileWidth + 2,
                                2 * tileHeight, 20, 20);

                // draw side panel inner dark border
                g.setColor(18, 64, 1);
                g.drawRoundRect(panelOffsets[0] + 1 * tileWidth - 2 - 6, 3 * tileHeight, 14 * tileWidth,
                                2 * tileHeight - 2, 2, 2);

                // draw side panel inner green border
                g.setColor(45, 217, 1);
                g.drawRoundRect(panelOffsets[0] + 1 * tileWidth - 1 - 6, 3 * tileHeight + 1, 14 * tileWidth - 2,
                                2 * tileHeight - 4, 15, 15);

                // draw side panel interior
                for (int j = 3; j < 5; ++j)
                {
                    // Fourteen 12-pixel tiles per row, from panelOffsets[0] + 4, fill rows 3 and 4
                    // (y 36 and 48).
                    for (int k = 1; k < 15; ++k)
                        g.drawImage(blockTile, panelOffsets[0] + k * tileWidth - 2 - 6, j * tileHeight, 0);
                }

                // draw side panel outer green border
                g.setColor(38, 142, 1);
                // The bottom panel follows panelOffsets[1] and spans y 71 to 203, covering tile
                // rows 6 to 16.
                g.drawRoundRect(panelOffsets[1] + 1 * tileWidth - 3 - 6, 6 * tileHeight - 1, 14 * tileWidth + 2,
                                11 * tileHeight, 20, 20);

                // draw side panel inner dark border
                g.setColor(18, 64, 1);
                g.drawRoundRect(panelOffsets[1] + 1 * tileWidth - 2 - 6, 6 * tileHeight, 14 * tileWidth,
                                11 * tileHeight - 2, 2, 2);

                // draw side panel inner green border
                g.setColor(45, 217, 1);
                g.drawRoundRect(panelOffsets[1] + 1 * tileWidth - 1 - 6, 6 * tileHeight + 1, 14 * tileWidth - 2,
                                11 * tileHeight - 4, 15, 15);

                for (int i = 6; i < 17; ++i) {
                    for (int j = 1; j < 15; ++j)
                        g.drawImage(blockTile, panelOffsets[1] + j * tileWidth - 2 - 6, i * tileHeight, 0);
                }

                // draw side panel title image
                g.setFont(font);
                if (title != null) {

                    // Titles must be these same literals, since == compares references; with no
                    // match titleImage keeps whatever it held before.
                    if (title == "High Scores")
                        titleImage = Image.createImage("/highscores.png");
                    else if (title == "Controls")
                        titleImage = Image.createImage("/controls.png");
                    else if (title == "Environments")
                        titleImage = Image.createImage("/environments.png");
                    else if (title == "Modes")
                        titleImage = Image.createImage("/modes.png");
                    else if (title == "About Us")
                        titleImage = Image.createImage("/aboutus.png");
                    else if (title == "Disclaimer")
                        titleImage = Image.createImage("/disclaimer.png");

                    // Centred on the top panel at y 38, so it slides in with panelOffsets[0].
                    g.drawImage(titleImage, panelOffsets[0] + width / 2, drawY + 36, Graphics.TOP | Graphics.HCENTER);
                }
                g.setColor(235, 205, 205);
                if (title == "High Scores") {
                    // The bold font stays in the font field, so later paints and wrapText measure
                    // with it.
                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                    g.setFont(font);
                    g.setColor(217, 232, 0);
                    // State 1510 shows the overall table from entries 0 to 4.
                    if (game.state == 1510) {
                        // draw the top 5 scores
                        for (int j = 0; j < 5; ++j) {
                            // Rows are 25 pixels apart: rank label at y 75 + 25j, name 12 pixels
                            // below.
                            GameState.drawText(g, "T" + (j + 1) + " :", panelOffsets[1] + 9, 75 + j * 25, Graphics.TOP
                                            | Graphics.LEFT);
                            GameState.drawText(g, game.gameData.names[j], panelOffsets[1] + 15, 87 + j * 25, Graphics.TOP
                                            | Graphics.LEFT);
                            // Three fields per score, the first two followed by a colon; a value
                            // of 9 or less gets a 0 drawn 10 pixels before it. With 2 * width / 3
                            // = 117, a 7 in field 0 draws 0 at panel x 106 and 7: at 116.
                            for (int k = 0; k < 3; ++k)
                                if (k < 2) {
                                    if (game.gameData.scores[j][0][k] <= 9) {
                                        GameState.drawText(g, "0", panelOffsets[1] + 2 * width / 3 - 11 + k * 25, 87 + j * 25,
                                                        Graphics.TOP | Graphics.LEFT);
                                        GameState.drawText(g, game.gameData.scores[j][0][k] + ":", panelOffsets[1] + 2 * width / 3 - 1
                                                        + k * 25, 87 + j * 25, Graphics.TOP | Graphics.LEFT);
                                    } else
                                        GameState.drawText(g, game.gameData.scores[j][0][k] + ":", panelOffsets[1] + 2 * width / 3
                                                        - 11 + k * 25, 87 + j * 25, Graphics.TOP | Graphics.LEFT);
                                } else if (game.gameData.scores[j][0][k] <= 9) {
                                    // The third field sits 2 pixels further left than the 25-pixel
                                    // step gives and has no colon.
                                    GameState.drawText(g, "0", panelOffsets[1] + 2 * width / 3 - 13 + k * 25, 87 + j * 25,
                                                    Graphics.TOP | Graphics.LEFT);
                                    GameState.drawText(g, game.gameData.scores[j][0][k] + "", panelOffsets[1] + 2 * width / 3 - 3
                                                    + k * 25, 87 + j * 25, Graphics.TOP | Graphics.LEFT);
                                } else
                                    GameState.drawText(g, game.gameData.scores[j][0][k] + "", panelOffsets[1] + 2 * width / 3
                                                    - 13 + k * 25, 87 + j * 25, Graphics.TOP | Graphics.LEFT);

                        }
                    } else if (game.state == 15110 || game.state == 15111 || game.state == 15112 || game.state == 15113) {
                        // Arrows show that LEFT and RIGHT in keyPressed cycle through the lap
                        // tables.
                        g.drawImage(leftArrow, panelOffsets[1] + 8 * tileWidth + 2 + 6, 7 * tileHeight - 10, 0);
                        g.drawImage(rightArrow, panelOffsets[1] + 12 * tileWidth + 8 + 6, 7 * tileHeight - 10, 0);

                        // States 15110 to 15113 give laps 1 to 4, e.g. 15112 % 10 + 1 = 3, and lap
                        // n reads entries 5n to 5n + 4, so lap 3 uses 15 to 19.
                        int lap = (game.state % 10) + 1;
                        GameState.drawText(g, "Lap " + lap, panelOffsets[1] + width / 2 + 43 + 6, 75,
                                        Graphics.TOP | Graphics.HCENTER);
                        // draw the top 5 lap scores
                        for (int j = 0; j < 5; ++j) {
                            GameState.drawText(g, "T" + (j + 1) + " :", panelOffsets[1] + 9, 75 + j * 25, Graphics.TOP
                                            | Graphics.LEFT);
                            GameState.drawText(g, game.gameData.names[j + 5 * lap], panelOffsets[1] + 15, 87 + j * 25, Graphics.TOP
                                            | Graphics.LEFT);
                            for (int k = 0; k < 3; ++k)
                                if (k < 2) {
                                    if (game.gameData.scores[j + 5 * lap][0][k] <= 9) {
                                        GameState.drawText(g, "0", panelOffsets[1] + 2 * width / 3 - 11 + k * 25, 87 + j * 25,
                                                        Graphics.TOP | Graphics.LEFT);
                                        GameState.drawText(g, game.gameData.scores[j + 5 * lap][0][k] + ":", panelOffsets[1] + 2
                                                        * width / 3 - 1 + k * 25, 87 + j * 25, Graphics.TOP | Graphics.LEFT);
                                    } else
                                        GameState.drawText(g, game.gameData.scores[j + 5 * lap][0][k] + ":", panelOffsets[1]
                                                        + 2 * width / 3 - 11 + k * 25, 87 + j * 25, Graphics.TOP | Graphics.LEFT);
                                } else if (game.gameData.scores[j + 5 * lap][0][k] <= 9) {
                                    GameState.drawText(g, "0", panelOffsets[1] + 2 * width / 3 - 13 + k * 25, 87 + j * 25,
                                                    Graphics.TOP | Graphics.LEFT);
                                    GameState.drawText(g, game.gameData.scores[j + 5 * lap][0][k] + "", panelOffsets[1] + 2 * width
                                                    / 3 - 3 + k * 25, 87 + j * 25, Graphics.TOP | Graphics.LEFT);
                                } else
                                    GameState.drawText(g, game.gameData.scores[j + 5 * lap][0][k] + "", panelOffsets[1] + 2
                                                    * width / 3 - 13 + k * 25, 87 + j * 25, Graphics.TOP | Graphics.LEFT);

                        }
                    }
                } else {
                    // A single line of text stands still, centred in the text panel.
                    if (lineCount == 1) {
                        drawY = 11 * tileHeight;
                        // Drawn at a fixed x of width / 2, so it does not slide with
                        // panelOffsets[1].
                        g.drawString(lines[0], width / 2, drawY, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        // Right after showNotify sets scrollOffset to 60 this is 220, so no line
                        // fits yet and lines enter from below as the offset grows.
                        drawY += 278;
                        drawY -= scrollOffset;
                        int i = firstLine;
                        // Stops before a line would pass y 212 (height - 8), so lastLine can stay
                        // below lineCount.
                        for (; i < lineCount && drawY + lineSpacing < height - 8; ++i) {
                            GameState.drawText(g, lines[i], 10, drawY, textAnchor);
                            drawY += lineSpacing;
                        }
                        lastLine = (byte) i;
                    }
                    // draw arrows to indicate there is more content above/below
                    g.setClip(0, 0, width, height);
                    // The down arrow slides with the bottom panel; the up arrow has a fixed x of
                    // 160 and shows once lastLine passes 7 or equals lineCount.
                    if (lastLine < lineCount) {
                        g.drawImage(downArrow, panelOffsets[1] + width - 16, 193, Graphics.TOP | Graphics.LEFT);
                    }
                    if (lastLine > 7 || lastLine == lineCount)
                        g.drawImage(upArrow, width - 16, 75, Graphics.TOP | Graphics.LEFT);
                }

                g.setColor(0, 255, 0);
                // The soft key bar shows only while a main command is set, as cell 3 of its 18 by
                // 14 strip at y 206.
                if (mainCommand != null)
                    drawClipped(g, softKeyBar, 18, 14, 0, height - 14, 3, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void run() {
        try {
            Thread curThread = Thread.currentThread();

            // Ends only when the thread field names another thread.
            while (curThread == thread) {
                if (running) {
                    // The timer climbs 1, 2, 3 with blink false, falls 2, 1 with blink true, and
                    // at 0 blink turns false, so blink is on for two of every six steps.
                    if (frameCount % 3 == 0) {
                        if (blinkTimer < 3 && !blink)
                            blinkTimer++;
                        else if (blinkTimer > 0) {
                            blinkTimer--;
                            blink = true;
                        }
                        if (blinkTimer == 0)
                            blink = false;
                    }
                    // slide the panels in from the sides
                    if (panelOffsets[0] >= tileWidth)
                        panelOffsets[0] -= 16;
                    // Steps of 16 take 11 frames to bring each panel from 176 or -176 to exactly
                    // 0.
                    if (panelOffsets[1] < 0)
                        panelOffsets[1] += 16;

                    if (visible) {

                        // Holding -2 raises the speed to at most 3 (5 pixels a frame); after
                        // release, upPressed lets it fall one step per frame.
                        if (upHeld) {
                            if (scrollSpeed < 3)
                                ++scrollSpeed;
                        } else {
                            if (scrollSpeed > 0 && upPressed)
                                --scrollSpeed;
                            else
                                upPressed = false;
                        }

                        // Back-scrolling goes down to -8 (6 pixels back a frame), only after
                        // scrolledOnce and while firstLine is not 0.
                        if (downHeld && scrolledOnce && firstLine != 0) {
                            if (scrollSpeed > -8)
                                --scrollSpeed;
                        } else {
                            // Near the start (lastLine at most 8) with no release easing, holding
                            // -1 sets -2 to freeze the text, and no key held sets 0.
                            if (!downReleasing && lastLine <= 8 && downHeld)
                                scrollSpeed = -2;
                            else if (!downReleasing && lastLine <= 8 && !upHeld && !downHeld)
                                scrollSpeed = 0;

                            if (scrollSpeed < 0 && downReleasing)
                                ++scrollSpeed;
                            else
                                downReleasing = false;
                        }

                        scrollOffset += 2 + scrollSpeed;

                        // With lineSpacing 18 the limits are 168 and 203; shifting by exactly one
                        // line keeps the text still, e.g. at 203 firstLine advances and the offset
                        // drops to 185, redrawing the next line at the same y. Backing up happens
                        // only while -1 is held.
                        if (scrollOffset <= lineSpacing + 150 && firstLine > 0) {
                            if (downHeld) {
                                firstLine--;
                                scrollOffset += lineSpacing;
                            }
                        } else if (scrollOffset >= lineSpacing + 185) {
                            scrolledOnce = true;
                            firstLine++;
                            scrollOffset -= lineSpacing;
                        }

                        // Ends the page once lastLine is past totalLines.
                        if (totalLines <= lastLine - 1)
                            advanceStage();
                    }

                    ++frameCount;
                    repaint();

                    // Finishes the queued paint before waiting, so lastLine is up to date for the
                    // next frame.
                    serviceRepaints();
                    pause(30);

                } else {
                    // While stopped the arrows are dropped; showNotify reloads them before waking
                    // this thread.
                    upArrow = null;
                    downArrow = null;
                    pause(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 0 waits until notified with running set, -1 notifies, anything else waits that many milliseconds
    public final void pause(int i) {
        try {
            // wait and notify need this object's monitor, the same one showNotify locks.
            synchronized (this) {
                if (i == 0) {
                    // running is read under the monitor showNotify notifies on, so no notify is lost
                    while (!running)
                        wait();
                } else if (i == -1)
                    notify();
                else
                    wait(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With releaseOnStop set, the page only stops and frees its background, clearing the flag so
     * the next stop switches screens; otherwise it shows screen game.state / 10, e.g. 1510 gives
     * 151 and 15112 gives 1511.
     */
    public final void advanceStage() {
        if (releaseOnStop) {
            background = null;
            System.gc();
            running = false;
            releaseOnStop = false;
            return;
        }
        running = false;
        game.showScreen(game.state / 10);
    }

    public final void removeCommand(Command command) {
        // Clears whichever slot holds this exact command; other commands are ignored.
        if (command == mainCommand) {
            mainCommand = null;
            return;
        }
        if (command == backCommand)
            backCommand = null;
    }

    /**
     * Overrides Displayable: BACK, EXIT and CANCEL commands go to backCommand and every other type
     * to mainCommand, each replacing the last, for the soft keys to fire.
     */
    public final void addCommand(Command command) {
        int type = command.getCommandType();
        if (type == Command.BACK || type == Command.EXIT || type == Command.CANCEL)
            backCommand = command;
        else
            mainCommand = command;
    }

    public final void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    /**
     * Breaks lines at spaces, at \r or \n, and inside a word only when the line holds no space
     * yet, keeping text within wrapWidth - 30 pixels of the current font.
     */
    public final void wrapText(String s) {
        // If M were 10 pixels wide this gives 176 - 10 - 50 = 116, so lines break past 86 pixels.
        int segmentStart = 0, size = 0, lineWidth = 0, wrapWidth = width - this.font.stringWidth("M") - margin;
        firstLine = 0;
        lineCount = 0;
        this.lines[lineCount] = "";
        // The added space makes the space branch flush the last word.
        final char[] charArray = (s + " ").toCharArray();
        boolean endsWithSpace = false;
        for (int i = 0; i < charArray.length; ++i) {
            // size is the width of the word being read, this character included; lineWidth is the
            // width already on the line.
            size += font.charWidth(charArray[i]);
            if (charArray[i] == '\r' || charArray[i] == '\n') { // user break
                // For ab\ncd this stores ab, then the space branch stores cd plus a space, and
                // lineCount ends at 2.
                lines[lineCount] = (lines[lineCount] + new String(charArray, segmentStart, i - segmentStart));
                lineCount++;
                growLines(lineCount);
                lines[lineCount] = "";
                segmentStart = i + 1;
                size = 0;
                lineWidth = 0;
            } else if (charArray[i] == ' ') { // space break
                // endsWithSpace records that the line can now break before a word.
                lines[lineCount] = (lines[lineCount] + new String(charArray, segmentStart, i - segmentStart) + " ");
                size = 0;
                lineWidth = font.stringWidth(lines[lineCount]);
                segmentStart = i + 1;
                endsWithSpace = true;
            } else if (size + lineWidth > wrapWidth - 30) {
                // The partial word moves to a new line, and its remaining characters join when the
                // next space is reached.
                if (endsWithSpace) {
                    lineCount++;
                    growLines(lineCount);
                    lines[lineCount] = new String(charArray, segmentStart, i - segmentStart);
                    endsWithSpace = false;
                } else {
                    lines[lineCount] = (lines[lineCount] + new String(charArray, segmentStart, i - segmentStart));
                    lineCount++;
                    growLines(lineCount);
                    lines[lineCount] = "";
                }
                size = font.charWidth(charArray[i]);
                lineWidth = font.stringWidth(lines[lineCount]);
                segmentStart = i;
            }
        }
        // Counts the last line, which may hold only the added space.
        lineCount++;
        growLines(lineCount);
        totalLines = lineCount;
    }

    public final void growLines(int newNumOfLines) {
        // Must run after each single increment; a jump past the length is not grown.
        if (newNumOfLines == lines.length) {
            String[] tmpLines = new String[lines.length + 5];
            System.arraycopy(lines, 0, tmpLines, 0, lines.length);
            lines = null;
            lines = tmpLines;
            System.gc();
        }
    }

    public final void keyReleased(int key) {
        // Any release stops both scroll keys, even if one is still down.
        upHeld = false;
        downHeld = false;
    }

    public final void keyPressed(int key) {
        if (key == -2) {
            upHeld = true;
            upPressed = true;
        }
        if (key == -1) {
            downHeld = true;
            downReleasing = true;
        }

        // On High Scores the soft keys also work after hideNotify.
        if (!hidden || title == "High Scores") {
            // Either soft key clears running, so the run thread blocks until the next showNotify.
            if (key == -6) {
                if (mainCommand != null && listener != null) {
                    listener.commandAction(mainCommand, this);
                    running = false;
                }
            } else if (key == -7)
                if (backCommand != null && listener != null) {
                    game.playSound(5);
                    listener.commandAction(backCommand, this);
                    running = false;
                }

            // LEFT and RIGHT wrap inside 15110 to 15113, e.g. LEFT at 15110 gives 15113; this runs
            // after the listener, so it sees any state it set.
            if (game.state >= 15110 && game.state <= 15113) {
                switch (this.getGameAction(key)) {
                case LEFT:
                    game.state--;
                    if (game.state < 15110)
                        game.state = 15113;
                    this.repaint();
                    break;
                case RIGHT:
                    game.state++;
                    if (game.state > 15113)
                        game.state = 15110;
                    this.repaint();
                    break;
                default:
                    break;
                }
            }
        }
        this.repaint();
    }

    /**
     * Reloads each image hideNotify released and puts the panels back off screen so they slide in
     * again.
     */
    public final void showNotify() {
        try {
            game.playSound(5);
            background = Image.createImage("/menu.jpg");
            upArrow = Image.createImage("/uparrow.png");
            downArrow = Image.createImage("/downarrow.png");
            blockTile = Image.createImage("/block.png");
            softKeyBar = Image.createImage("/command.png");
            rightArrow = Image.createImage("/rightarrow.png");
            leftArrow = Image.createImage("/leftarrow.png");

            upHeld = false;
            downHeld = false;
            panelOffsets[0] = width;
            panelOffsets[1] = -width;
            // The thread is created only on the first showing; later showings wake it.
            if (this.thread == null) {
                thread = new Thread(this);
                thread.start();
            }
            // Text starts below the visible area; firstLine is not reset here.
            scrollOffset = 60;
            lastLine = 0;
            running = true;
            visible = true;
            hidden = false;
            // Wakes the run thread blocked in pause(0).
            synchronized (this) {
                notify();
            }
        } catch (Throwable e) {
            // A failed image load skips the rest of the setup, running included.
            System.out.println("Exception in MenuScreen: showNotify() :: " + e);
        }

    }

    /**
     * Clearing running parks the run thread in pause(0); clearing scrolledOnce locks
     * back-scrolling again for the next showing.
     */
    public final void hideNotify() {
        hidden = true;
        running = false;
        visible = false;
        blockTile = null;
        upArrow = null;
        downArrow = null;
        background = null;
        titleImage = null;
        softKeyBar = null;
        rightArrow = null;
        leftArrow = null;
        scrolledOnce = false;
        game.stopSounds();
        System.gc();

    }

}
