import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Displayable;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game started headless in MicroEmulator, in this JVM, with a clean record store; its keys
 * are pressed through the emulator's own key events, as a player presses them.
 */
class Phone {
    /**
     * Key codes as the game receives them. Digit keys are pressed as their characters, such as
     * '2'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static SizzlingCars game;

    static SizzlingCars start() {
        // The system class loader lets the test cast to SizzlingCars and read its fields. "--rms
        // memory" keeps the record store in memory, fresh on each start.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad",
            "target/SizzlingCars.jad", "SizzlingCars"});
        game = (SizzlingCars) MIDletBridge.getCurrentMIDlet();
        return game;
    }

    // Past the logo, the sound options (sound kept on) and "Press any key", to the main menu.
    static void toMainMenu() {
        waitFor(() -> game.splashScreen.optionsVisible);
        press(FIRE);
        press(FIRE);
        waitFor(() -> game.state == 1 && current() == game.menuList);
    }

    // Back from a menu screen to the main menu, with the right soft key as a player goes back
    static void home() {
        // At most 8 presses covers the deepest screens; waitFor then fails instead of looping
        // forever.
        for (int i = 0; i < 8 && game.state != 1; i++)
            press(RIGHT_SOFT);
        waitFor(() -> game.state == 1 && current() == game.menuList);
    }

    static void press(int key) {
        // keys are ignored while the menu's panels slide in
        waitFor(() -> current() != game.menuList || game.menuList.panelX[0] < game.menuList.cellWidth);
        DisplayAccess keys = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
        keys.keyPressed(key);
        keys.keyReleased(key);
        // The 250 ms lets the game handle the key before the next key or check. It is also under
        // multi-tap's one-second window.
        sleep(250);
    }

    // the main menu's item at index, as a player reaches it with DOWN and picks it with FIRE
    static void pick(int index) {
        for (int i = 0; i < index; i++)
            press(DOWN);
        press(FIRE);
    }

    static Displayable current() {
        return game.display.getCurrent();
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to 10 s. The last check after the deadline lets a late success
        // still pass.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            sleep(20);
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption is rethrown unchecked so that the test fails instead of going on
            // early.
            throw new RuntimeException(e);
        }
    }
}
