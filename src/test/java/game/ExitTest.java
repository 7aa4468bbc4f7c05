/*
 * Starts the game and taps Exit. It then waits until the emulator holds no context for the MIDlet
 * and no ButtonWorker thread is alive; each wait fails after ten seconds.
 */
package game;

import static game.Phone.canvas;
import static game.Phone.waitUntil;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidletAndItsFrameLoop() throws Exception {
        Phone.start();
        Phone.tap(canvas.menu.exitButton);
        waitUntil(() -> MIDletBridge.getMIDletContext(MobiCombatMidlet.instance) == null);
        waitUntil(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof ButtonWorker) {
                    return false;
                }
            }
            return true;
        });
    }
}
