package game;

final class ButtonWorker extends Thread {
  ButtonWorker(GameScreen map) {
    this.screen = map;
  }
  
  private final GameScreen screen;
}
