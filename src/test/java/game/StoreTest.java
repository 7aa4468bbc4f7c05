/*
 * Drives the emulated phone to the store link by four routes (main menu entry, on-screen button,
 * options submenu, about screen) and checks that each one raises one more URL request. A message
 * listener collects the request texts, so the list's size counts activations in order. It ends by
 * checking that the same button tap does nothing on the help screen.
 */
package game;

import static game.Phone.canvas;
import static game.Phone.key;
import static game.Phone.tap;
import static game.Phone.waitUntil;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class StoreTest {
    static final String REQUEST = "MIDlet requests that the device handle the following URL: "
            + "http://localhost/store/mobicombat";

    @Test
    public void theStoreLinkOpensTheDescriptorsAddressFromMenuOptionsAndAbout() throws Exception {
        final Vector requests = new Vector();
        // Registered before Phone.start so that requests raised during the run reach the list.
        Message.addListener((level, title, text, throwable) -> requests.addElement(text));
        Phone.start("--propertiesjad", "src/test/resources/store.jad");

        key(Canvas.KEY_NUM2);
        assertEquals("the store is the seventh entry", 6, canvas.menu.menuSelection);
        key(Canvas.KEY_NUM5);
        waitUntil(() -> requests.size() == 1);
        key(Canvas.KEY_NUM8);
        assertEquals(1, canvas.menu.menuSelection);
        // The point is five pixels inside the button's top-left corner, and it is reused after the
        // help button is tapped.
        int x = canvas.storeButton.x + 5;
        int y = canvas.storeButton.y + 5;
        tap(x, y);
        waitUntil(() -> requests.size() == 2);

        tap(canvas.menu.optionButton);
        key(Canvas.KEY_NUM2);
        assertEquals(2, canvas.menu.subSelection);
        key(Canvas.KEY_NUM5);
        waitUntil(() -> requests.size() == 3);
        key(Canvas.KEY_POUND);

        tap(canvas.menu.aboutButton);
        key(Canvas.KEY_NUM5);
        waitUntil(() -> requests.size() == 4);
        // Only the fourth text is compared to the full request string.
        assertEquals(REQUEST, requests.elementAt(3));

        tap(canvas.menu.homeButton);
        tap(canvas.menu.helpButton);
        tap(x, y);
        assertEquals("hidden on the help screen", 3, canvas.menu.state);
        // Advancing frames gives a late request time to arrive before the count is checked.
        Phone.frames(4);
        assertEquals(requests.toString(), 4, requests.size());
    }
}
