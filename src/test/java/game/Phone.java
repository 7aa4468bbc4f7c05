package game;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's Headless host and drives its canvas as the emulator does. */
final class Phone {
    static GameScreen canvas;

    static GameScreen start(String... descriptor) throws Exception {
        // Descriptor arguments go before the fixed options. The record store lives in memory and
        // the screen is 400 by 240.
        List<String> args = new ArrayList<>(Arrays.asList(descriptor));
        args.addAll(Arrays.asList("--usesystemclassloader", "--rms", "memory", "--resizableDevice", "400", "240",
                "game.MobiCombatMidlet"));
        Headless.main(args.toArray(new String[0]));
        // Returns once the splash has given way to the main menu.
        waitUntil(() -> MobiCombatMidlet.canvas != null && MobiCombatMidlet.canvas.menu.state == 1);
        return canvas = MobiCombatMidlet.canvas;
    }

    /** The main menu as after the splash: no fight under way, Play selected. */
    static void mainMenu() {
        // Under the canvas lock, as the handlers are.
        synchronized (canvas) {
            canvas.state = 0;
            canvas.pendingKey = 0;
            canvas.menu.hasContinue = false;
            canvas.menu.menuSelection = 1;
            canvas.menu.setScreen(1);
        }
    }

    /** A quick key press, as short as the phone delivers it, then the frame that takes it. */
    static void key(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        // The key is released at once, so the frame that sees it also clears it. Waiting for that
        // means the key has been acted on.
        canvas.keyReleased(keyCode);
        waitUntil(() -> canvas.pendingKey == 0);
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    static void tap(Button button) {
        tap(button.x + button.width / 2, button.y + button.height / 2);
    }

    /** Whether the image has a pixel of the given colour within the rectangle. */
    static boolean shows(Image image, int rgb, int x, int y, int width, int height) {
        int[] pixels = new int[width * height];
        // getRGB gives ARGB, so the alpha is masked off below.
        image.getRGB(pixels, 0, width, x, y, width, height);
        for (int pixel : pixels) {
            if ((pixel & 0xffffff) == rgb) {
                return true;
            }
        }
        return false;
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }

    /** Lets the frame loop run the given number of frames. */
    static void frames(int count) throws InterruptedException {
        // A plain sleep, so this is about that many frames, not an exact count.
        Thread.sleep(count * GameScreen.FRAME_TIME);
    }
}
