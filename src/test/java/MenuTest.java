/*
 * Walks the main menu and the simple screens it leads to, on one phone started for the whole
 * class. The tests cover moving and wrapping the selection, the screen each item opens, the Help
 * and Info text sections, drawing a one-line section, the idle scene, sharing by SMS and the
 * gallery. Each test goes back with home() first, but all of them share the game's state. The
 * Sound item flipped by the first test, for one, stays flipped.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends Phone {
    @BeforeClass
    public static void startPhone() {
        start();
        toMainMenu();
    }

    @Test
    public void mainMenuMovesWithUpDownAndEachItemOpensItsScreen() {
        home();
        press(DOWN);
        assertEquals(1, game.menuList.getSelectedIndex());
        press(UP);
        press(UP);
        // From index 1, UP goes to 0 and then wraps to 7, so the menu has eight items.
        assertEquals("wraps to the last item", 7, game.menuList.getSelectedIndex());
        // DOWN from the last item wraps back to 0, the index pick() counts from.
        press(DOWN);
        // Item 3 leaves the state at 1, because it flips the sound setting in place instead of
        // opening a screen.
        int[] opens = {10, 11, 12, 1, 14, 15, 16, 17};
        for (int item = 0; item < 8; item++) {
            home();
            pick(item);
            int screen = opens[item];
            waitFor(() -> game.state == screen);
            // The share form is left through its cancel command, called directly, and the gallery
            // with the right soft key. The other screens are left by home() at the start of the
            // next pass.
            if (screen == 16)
                game.commandAction(game.cancelCommand, game.mobileForm);
            else if (screen == 17)
                press(RIGHT_SOFT);
        }
        // Sound starts on, because toMainMenu keeps it on, so one pick of the item shows
        // "Sound-Off".
        assertEquals("the Sound item flipped the setting once", "Sound-Off", game.menuList.items[3]);
    }

    // the text on the text screen, its wrapped lines joined
    static String shownText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < game.highScoreForm.lineCount; i++)
            text.append(game.highScoreForm.lines[i]);
        // Spaces are removed so that the expected words match wherever the wrapping broke or
        // trimmed the lines.
        return text.toString().replace(" ", "");
    }

    static void readSection(int item, String title, String words, int back) {
        pick(item);
        waitFor(() -> current() == game.highScoreForm);
        // assertSame needs the title to be the very same String object as this literal, not only
        // an equal one.
        assertSame(title, game.highScoreForm.title);
        assertTrue(shownText(), shownText().contains(words));
        // LEFT_SOFT is Ok, and it must lead back to the menu of the given state, 14 for Help and
        // 15 for Info.
        press(LEFT_SOFT);
        waitFor(() -> game.state == back && current() == game.menuList);
    }

    @Test
    public void helpShowsControlsEnvironmentsAndModesThenOkGoesBackToHelp() {
        home();
        pick(4);
        readSection(0, "Controls", "LEFTor4:steerleft.", 14);
        readSection(1, "Environments", "Ice:slideandride", 14);
        readSection(2, "Modes", "TimeAchiever:raceagainsttheclock", 14);
    }

    @Test
    public void infoShowsAboutUsAndDisclaimerThenOkGoesBackToInfo() {
        home();
        pick(5);
        readSection(1, "About Us", "SizzlingCarsismadebyasmallteam", 15);
        readSection(2, "Disclaimer", "Driveсafely".replace("с", "s"), 15);
    }

    @Test
    public void aSectionOfOneLineIsDrawnOnTheScreen() {
        home();
        pick(5);
        pick(1);
        waitFor(() -> current() == game.highScoreForm);
        // Replaces the section's text with one short line before painting it onto a 176 by 220
        // off-screen image.
        game.highScoreForm.wrapText("Made for phones.");
        Image screen = Image.createImage(176, 220);
        game.highScoreForm.paint(screen.getGraphics());
        int[] pixels = new int[176 * 220];
        screen.getRGB(pixels, 0, 176, 0, 0, 176, 220);
        int text = 0;
        for (int i = 0; i < pixels.length; i++)
            if ((pixels[i] & 0xffffff) == 0xebcdcd)
                text++;
        // The screen is left before the assertion, so a failed count does not leave later tests on
        // this screen.
        press(LEFT_SOFT);
        assertTrue("the line's pixels in its colour", text > 20);
    }

    @Test
    public void menuLeftAloneFor40SecondsShowsTheIdleSceneUntilAKey() {
        home();
        // Moving the time of the last input back 40 s stands in for 40 s with no key pressed, so
        // the next idle check shows the scene at once.
        game.menuList.lastInputTime -= 40000;
        waitFor(() -> game.menuList.idleTimeout);
        int carX = game.menuList.carSlideX;
        // A change of the car's x shows that the idle scene is animating, not only drawn once.
        waitFor(() -> game.menuList.carSlideX != carX);
        press(DOWN);
        assertFalse(game.menuList.idleTimeout);
        // The first key only wakes the menu, so DOWN does not move the selection off item 0.
        assertEquals("the key only brings the menu back", 0, game.menuList.getSelectedIndex());
    }

    @Test
    public void shareSendsTheTextWithShareUrlToTheNumber() throws Exception {
        File outbox = File.createTempFile("outbox", ".txt");
        // The sent SMS is read back from the file this system property names.
        System.setProperty("sms.outbox", outbox.getPath());
        home();
        pick(6);
        waitFor(() -> current() instanceof Form);
        Form form = game.mobileForm;
        game.commandAction(game.okCommand, form);
        // With the number field empty, Ok leaves the form on screen and the state at 16.
        assertEquals("Ok with no number does nothing", 16, game.state);
        assertSame(form, current());
        game.commandAction(game.cancelCommand, form);
        waitFor(() -> game.state == 1 && current() == game.menuList);
        pick(6);
        waitFor(() -> current() instanceof Form);
        game.mobileField.setString("5551234");
        game.commandAction(game.okCommand, game.mobileForm);
        // SmsSender sends on a thread of its own, so the test waits for the file to fill instead
        // of checking at once.
        waitFor(() -> outbox.length() > 0);
        assertEquals("SMS to 5551234: Play the thrilling game Sizzling Cars on your mobile. Compete with the "
                + "racing cars and enjoy the exhilaration. Log on to http://game-server.example/sizzlingcar/share.html\n",
                new String(Files.readAllBytes(outbox.toPath())));
        waitFor(() -> game.state == 1 && current() == game.menuList);
    }

    @Test
    public void galleryStepsBetweenItsImagesAndGoOpensShareUrl() {
        home();
        pick(7);
        waitFor(() -> current() == game.splashScreen);
        // The gallery opens on image 1. DOWN moves to 2 and then stays at 2, and UP goes back to
        // 1, so unlike the menu it does not wrap.
        assertEquals(1, game.splashScreen.galleryIndex);
        press(DOWN);
        assertEquals(2, game.splashScreen.galleryIndex);
        press(DOWN);
        assertEquals(2, game.splashScreen.galleryIndex);
        press(UP);
        assertEquals(1, game.splashScreen.galleryIndex);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured around the Go key because the share URL is expected to be printed
        // there; the finally block restores it even if the press fails.
        System.setOut(new PrintStream(printed, true));
        try {
            press(LEFT_SOFT);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("http://game-server.example/sizzlingcar/share.html"));
        press(RIGHT_SOFT);
        waitFor(() -> game.state == 1 && current() == game.menuList);
    }
}
