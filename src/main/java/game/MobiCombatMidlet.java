/*
 * Entry point that creates one shared GameScreen on the first startApp, reuses it on later starts
 * and shows it. exit clears the canvas's running flag before telling the platform the application
 * is destroyed.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MobiCombatMidlet extends MIDlet {
    public static GameScreen canvas;   // Canvas drawing surface

    Display display;

    static MobiCombatMidlet instance;

    public MobiCombatMidlet() {
        instance = this;
    }

    public void startApp() {
        if (canvas == null) {
            canvas = new GameScreen(instance);
        }
        display = Display.getDisplay(instance);
        display.setCurrent(canvas);
    }

    public void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.running = false;   // ends the frame loop
        }
    }

    protected void pauseApp() {
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
