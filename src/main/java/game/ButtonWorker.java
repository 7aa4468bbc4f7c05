/*
 * Runs the game's frame loop on its own thread, updating the screen while holding its lock, then
 * repainting and sleeping one frame time, until running turns false.
 */
package game;

final class ButtonWorker extends Thread {
  ButtonWorker(GameScreen screen) {
    this.screen = screen;
  }
  
  private final GameScreen screen;
  
  // The frame loop, for as long as the MIDlet runs.
  public void run() {
    while (screen.running) {
      synchronized (screen) {
        if (screen.state == 5) {
          screen.updateFight();
        } else if (screen.menu.state == 0) {
          screen.updateSplash();
        } else {
          // A key stays pending, and is handled again each frame, until keyLetGo reports its
          // release.
          if (screen.pendingKey != 0) {
            screen.menu.handleKey(screen.pendingKey);
          }
          screen.layoutStoreButton();
        }
        if (screen.keyLetGo) {
          screen.pendingKey = 0;
          screen.keyLetGo = false;
        }
      }
      screen.repaint();
      try {
        Thread.sleep(GameScreen.FRAME_TIME);
      } catch (Exception exception) {
      }
    }
  }
}
