import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import org.junit.Test;

public class NoServerTest extends Phone {
    @Test
    public void downloadsWithNoServerShowTheAlertAndGoBackToDownloads() {
        start();
        toMainMenu();
        pick(2);
        pick(0);
        waitFor(() -> current() instanceof Alert);
        assertEquals("Connection Error! Try Again or check your GPRS settings.", ((Alert) current()).getString());
        waitFor(() -> game.state == 12 && current() == game.menuList);
        assertEquals("New Cars", game.menuList.items[0]);
    }
}
