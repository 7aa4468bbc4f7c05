/*
 * Checks the main menu and its screens in the emulated game on a 400 by 240 screen. A listener
 * records the text of each emulator message, so the store test can check that none arrives. Each
 * test resets to the main menu with Play selected, then drives it by taps and by a key helper that
 * waits until the key is cleared.
 */
package game;

import static game.Phone.canvas;
import static game.Phone.key;
import static game.Phone.tap;
import static game.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

public class MenuTest {
    static final Vector requests = new Vector();

    @BeforeClass
    public static void startGame() throws Exception {
        // Collects the text of each emulator message.
        Message.addListener((level, title, text, throwable) -> requests.addElement(text));
        Phone.start();
    }

    @Before
    public void backToMenu() {
        Phone.mainMenu();
    }

    @Test
    public void startReachesTheFullScreenMainMenu() {
        assertEquals(400, canvas.screenWidth);
        assertEquals(240, canvas.screenHeight);
        assertEquals(1, canvas.menu.state);
        assertNotNull("the menu's own images replace the splash", canvas.menu.titleImage);
        // Play sits at y 56, the same y as the bars that paint draws beside it.
        assertEquals(56, canvas.menu.playButton.y);
    }

    @Test
    public void keysMoveAndWrapTheSelectionAndFiveOpensIt() throws Exception {
        key(Canvas.KEY_NUM2);
        // Without Continue the selection wraps between indexes 1 and 5.
        assertEquals("Play wraps up to Exit", 5, canvas.menu.menuSelection);
        key(Canvas.KEY_NUM8);
        assertEquals("Exit wraps down to Play, not to the absent Continue", 1, canvas.menu.menuSelection);

        canvas.menu.hasContinue = true;
        key(Canvas.KEY_NUM2);
        assertEquals(0, canvas.menu.menuSelection);
        key(Canvas.KEY_NUM2);
        assertEquals(5, canvas.menu.menuSelection);
        key(Canvas.KEY_NUM8);
        assertEquals(0, canvas.menu.menuSelection);

        canvas.menu.menuSelection = 2;
        key(Canvas.KEY_NUM5);
        assertEquals(2, canvas.menu.state);
    }

    @Test
    public void aTapOpensTheScreenOfTheButtonUnderTheFinger() {
        Button help = canvas.menu.helpButton;
        canvas.pointerPressed(help.x + 5, help.y + 5);
        // The finger is lifted 20 pixels above where it pressed, off the button.
        canvas.pointerReleased(help.x + 5, help.y - 20);
        assertEquals("a finger lifted off the button does nothing", 1, canvas.menu.state);

        tap(canvas.menu.aboutButton);
        assertEquals(4, canvas.menu.state);
        assertNotNull(canvas.menu.aboutImage);
        tap(canvas.menu.homeButton);
        assertEquals(1, canvas.menu.state);

        tap(canvas.menu.optionButton);
        assertEquals(2, canvas.menu.state);
    }

    @Test
    public void optionTogglesAreSavedAndReadBack() throws Exception {
        canvas.menu.menuSelection = 2;
        key(Canvas.KEY_NUM5);
        boolean sound = canvas.menu.soundEnabled;
        boolean vibrate = canvas.menu.vibrateEnabled;
        // The tap flips sound, then Down and 5 flip vibrate.
        tap(sound ? canvas.menu.soundOnButton : canvas.menu.soundOffButton);
        key(Canvas.KEY_NUM8);
        key(Canvas.KEY_NUM5);
        assertEquals(!sound, canvas.menu.soundEnabled);
        assertEquals(!vibrate, canvas.menu.vibrateEnabled);

        key(Canvas.KEY_POUND);
        assertEquals(1, canvas.menu.state);
        // A fresh MenuScreen reads the options back from the emulator's record store.
        MenuScreen reread = new MenuScreen(canvas, canvas.font);
        assertEquals(!sound, reread.soundEnabled);
        assertEquals(!vibrate, reread.vibrateEnabled);

        canvas.menu.menuSelection = 2;
        key(Canvas.KEY_NUM5);
        // Puts sound back as it was.
        tap(sound ? canvas.menu.soundOffButton : canvas.menu.soundOnButton);
        tap(canvas.menu.homeButton);
        assertEquals(1, canvas.menu.state);
        assertEquals(sound, new MenuScreen(canvas, canvas.font).soundEnabled);
    }

    @Test
    public void helpScrollsWithinItsRangeAndGoesBack() throws Exception {
        tap(canvas.menu.helpButton);
        assertEquals(3, canvas.menu.state);

        canvas.keyPressed(Canvas.KEY_NUM8);
        waitUntil(() -> canvas.menu.helpScrollY == 136);
        Phone.frames(4);
        canvas.keyReleased(Canvas.KEY_NUM8);
        assertEquals("a held 8 stops at the end", 136, canvas.menu.helpScrollY);

        Button panel = canvas.menu.helpPanel;
        // Dragging down 50 pixels lowers the scroll from 136 to 86; the next drag, 99 pixels,
        // would reach -13 and is clamped to 0.
        canvas.pointerPressed(panel.x + 10, 150);
        canvas.pointerDragged(panel.x + 10, 200);
        canvas.pointerReleased(panel.x + 10, 200);
        assertEquals(86, canvas.menu.helpScrollY);
        canvas.pointerPressed(panel.x + 10, 140);
        canvas.pointerDragged(panel.x + 10, 239);
        canvas.pointerReleased(panel.x + 10, 239);
        assertEquals("a drag stops at the top", 0, canvas.menu.helpScrollY);
        assertEquals(3, canvas.menu.state);
        Image shown = Image.createImage(400, 240);
        canvas.paint(shown.getGraphics());
        // At scroll 0 white text appears in the panel's top-left 20 by 14 pixels.
        assertTrue("the text starts at the panel's left edge", Phone.shows(shown, 0xffffff, panel.x, panel.y, 20, 14));

        key(canvas.keyRight);
        assertEquals(1, canvas.menu.state);
    }

    @Test
    public void noStoreLinkWithoutADescriptorAddress() throws Exception {
        // Phone starts without descriptor arguments, so no store URL is named.
        assertNull(canvas.storeButton);
        tap(canvas.menu.aboutButton);
        key(Canvas.KEY_NUM5);
        Phone.frames(4);
        assertTrue(requests.isEmpty());
        key(Canvas.KEY_POUND);
        assertEquals(1, canvas.menu.state);
        assertFalse(canvas.menu.hasContinue);
    }
}
