/*
 * Runs the game on a full-screen canvas: a splash, then menu screens handled with MenuScreen, and
 * fights between the player and a demon in state 5. The key and pointer callbacks record the held
 * key in pendingKey, or press buttons and set menu selections. Each fight frame, updateFight reads
 * pendingKey to move, jump and strike, then walks the demon in and lets it strike, and it ends the
 * fight by opening the menu. paint draws the fight or the current menu screen from these same
 * fields. The key, pointer and paint methods lock the canvas, and the tests take that lock to set
 * fields.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public final class GameScreen extends Canvas {

    static final int FRAME_TIME = 50;       // ms a frame
    static final int SPLASH_FRAMES = 30;    // logo for the first half, splash for the second
    static final int LAST_LEVEL = 10;
    static final int FULL_HEALTH = 100;
    static final int FIGHTER_WIDTH = 30;
    static final int FIGHTER_HEIGHT = 60;
    static final int FLOOR_Y = 150;
    static final int STEP = 4;              // player's walk a frame
    static final int DEMON_STEP = 2;        // demon's walk a frame
    static final int JUMP_FRAMES = 12;      // frames in the air
    static final int JUMP_HEIGHT = 50;
    static final int REACH = 40;            // the gap between the fighters within which a blow lands
    static final int HIT_DAMAGE = 5;
    static final int SPIN_DAMAGE = 10;
    static final int SPECIAL_DAMAGE = 25;
    static final int HIT_WAIT = 6;          // frames between two hits
    static final int SPECIAL_WAIT = 100;    // frames before the special attack can be made again
    static final int DEMON_WAIT = 40;       // frames between the demon's blows, less 3 a level
    static final int DEMON_DAMAGE = 4;      // harm of the demon's blow, plus 1 a level
    static final int BLOCK_DIVISOR = 4;     // a blocked blow does a quarter of its harm
    static final int LEVEL_FRAMES = 40;     // the level number is shown as the fight opens

    MobiCombatMidlet midlet;
    MenuScreen menu;
    BitmapFont font;
    Button storeButton;                     // store link, only when the descriptor names a store
    String storeUrl;
    int screenWidth, screenHeight;
    int state;                              // 0 menu, 5 fight
    int pendingKey;                         // the key held now, 0 for none
    boolean keyLetGo;                       // released: the frame loop clears pendingKey once it has seen it
    int keyLeft = -6;
    int keyRight = -7;
    int level = 1;                          // level of the next fight
    int highestLevel = 1;
    volatile boolean running = true;
    /**
     * Frames counted by updateSplash; paint shows the logo while the count is under half of
     * SPLASH_FRAMES.
     */
    int splashFrames;
    /**
     * The last pointer y on the help screen, so each drag event scrolls by its own movement only.
     */
    int dragY;

    // the fight
    Button[] controls;                      // touch keys 1 to 9, then pause
    /**
     * jumpFrames counts the frames left in the air and spinDirection is -1, 0 or 1 for the jump's
     * drift; hitWait, specialWait and levelFrames count down to 0, one step a fight frame.
     */
    int playerX, playerHealth, jumpFrames, spinDirection, hitWait, specialWait, levelFrames;
    boolean crouching, blocking;
    /**
     * demonWait counts the frames to the demon's next blow.
     */
    int demonX, demonHealth, demonWait;
    boolean demonHigh;                      // the demon's next blow comes high

    public GameScreen(MobiCombatMidlet midlet) {
        this.midlet = midlet;
        // Full-screen mode is set before the size is read, so the width and height cover the whole
        // display (400 by 240 in the tests).
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Only a descriptor that names a URL makes a store button; with none, storeButton stays
        // null and every store branch below is skipped.
        storeUrl = midlet.getAppProperty("MobiCombat-Store-URL");
        if (storeUrl != null) {
            storeButton = new Button(0, 0, "/res/menu/store0.png", "/res/menu/store1.png");
        }
        font = new BitmapFont();
        menu = new MenuScreen(this, font);
        // Screen 0 is the splash, which paint draws centred until updateSplash moves on.
        menu.setScreen(0);
        new ButtonWorker(this).start();
    }

    /**
     * On the thirtieth frame this drops the logo and splash images and opens the main menu; the
     * equality can match only once, because the count keeps rising.
     */
    final void updateSplash() {
        if (++splashFrames == SPLASH_FRAMES) {
            menu.logoImage = null;
            menu.splashImage = null;
            menu.setScreen(1);
        }
    }

    /**
     * Bottom left on the main menu, 42 pixels below vibrate on options, centred at the bottom on
     * about; on any other screen it moves fully off screen, out of view and out of reach of a
     * press.
     */
    final void layoutStoreButton() {
        if (storeButton != null) {
            switch (menu.state) {
                case 1:
                    storeButton.setPosition(15, screenHeight - storeButton.height - 10);
                    break;
                case 2:
                    storeButton.setPosition(menu.vibrateOnButton.x, menu.vibrateOnButton.y + 42);
                    break;
                case 4:
                    // The shift binds looser than the subtraction, so a 100-pixel-wide button on a
                    // 400-pixel screen gets x = 300 >> 1 = 150.
                    storeButton.setPosition(screenWidth - storeButton.width >> 1,
                            screenHeight - storeButton.height - 10);
                    break;
                default:
                    storeButton.setPosition(-storeButton.width, -storeButton.height);
            }
        }
    }

    /**
     * A failed request is only printed and the game goes on.
     */
    final void openStoreUrl() {
        if (storeUrl != null) {
            try {
                midlet.platformRequest(storeUrl);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * The level stays as it is. On a 400-pixel screen the demon starts at x 310, a gap of 310 - 60
     * - 30 = 220, well beyond the 40-pixel reach, so it walks in before it can strike.
     */
    final void startNewGame() {
        playerX = 60;
        demonX = screenWidth - 60 - FIGHTER_WIDTH;
        playerHealth = FULL_HEALTH;
        demonHealth = FULL_HEALTH;
        jumpFrames = 0;
        spinDirection = 0;
        hitWait = 0;
        specialWait = 0;
        // On level 1 the first blow waits 40 - 3 = 37 frames.
        demonWait = demonStrikeWait();
        demonHigh = true;
        levelFrames = LEVEL_FRAMES;
        layoutTouchControls();
        state = 5;
    }

    /**
     * Ten 40 by 26 buttons: indexes 0 to 8 form a 3 by 3 keypad at the bottom left, column i % 3
     * and row i / 3 on a 42 by 28 pitch, and index 9 is pause at the bottom right. On a 240-pixel
     * screen the rows start at y 156, 184 and 212.
     */
    final void layoutTouchControls() {
        controls = new Button[10];
        for (int i = 0; i < controls.length; i++) {
            controls[i] = new Button();
            controls[i].width = 40;
            controls[i].height = 26;
            if (i < 9) {
                controls[i].setPosition(4 + i % 3 * 42, screenHeight - 84 + i / 3 * 28);
            } else {
                controls[i].setPosition(screenWidth - 44, screenHeight - 30);
            }
        }
    }

    final void updateFight() {
        int key = pendingKey;
        // Pause returns before anything else changes, so the fight's fields stay as they were and
        // Continue can resume it.
        if (key == keyRight) {
            pendingKey = 0;
            state = 0;
            menu.setScreen(1);
            return;
        }
        // Crouching needs the player on the ground; blocking works in the air too.
        crouching = key == KEY_NUM8 && jumpFrames == 0;
        blocking = key == KEY_NUM7;
        // In the air the jump keys are ignored and the player drifts 4 pixels a frame in the
        // spin's direction, up to 48 over 12 frames. A spinning jump strikes once on the frame it
        // lands; a plain jump never strikes.
        if (jumpFrames > 0) {
            jumpFrames--;
            movePlayer(spinDirection * STEP);
            if (jumpFrames == 0 && spinDirection != 0) {
                spinDirection = 0;
                strike(SPIN_DAMAGE);
            }
        } else if (key == KEY_NUM6 || key == KEY_NUM4) {
            movePlayer(key == KEY_NUM6 ? STEP : -STEP);
        } else if (key == KEY_NUM2 || key == KEY_NUM1 || key == KEY_NUM3) {
            // A jump key that is still held starts another jump on the frame after landing.
            jumpFrames = JUMP_FRAMES;
            spinDirection = key == KEY_NUM1 ? -1 : key == KEY_NUM3 ? 1 : 0;
        }
        // The waits fall before the strike check, so a held 5 hits every HIT_WAIT frames: set to
        // 6, hitWait reaches 0 six frames later and strikes again on that frame.
        if (hitWait > 0) {
            hitWait--;
        }
        if (specialWait > 0) {
            specialWait--;
        }
        // The wait is set even when the demon is out of reach and the blow misses.
        if (key == KEY_NUM5 && hitWait == 0) {
            hitWait = HIT_WAIT;
            strike(HIT_DAMAGE);
        } else if (key == KEY_NUM9 && specialWait == 0) {
            specialWait = SPECIAL_WAIT;
            strike(SPECIAL_DAMAGE);
        }

        int gap = gap();
        // The demon walks 2 pixels a frame until the gap is within reach, then stands.
        if (gap > REACH) {
            demonX -= DEMON_STEP;
        }
        // The countdown runs even out of reach. At 0 it holds until the gap closes, and each blow
        // restarts it and swaps high and low.
        if (demonWait > 0) {
            demonWait--;
        } else if (gap <= REACH) {
            demonWait = demonStrikeWait();
            boolean high = demonHigh;
            demonHigh = !high;
            // a high blow passes over a crouching player, a low one under a jumping player
            if (high ? !crouching : jumpFrames == 0) {
                // Harm is 4 plus the level, so 5 on level 1, and a blocked blow does 5 / 4 = 1 by
                // integer division. A high blow still hits a jumping player.
                int harm = DEMON_DAMAGE + level;
                playerHealth -= blocking ? harm / BLOCK_DIVISOR : harm;
                blowLanded();
            }
        }
        if (levelFrames > 0) {
            levelFrames--;
        }

        // The demon's health is tested first, so if both fall to 0 on the same frame the player
        // wins. A win raises the level, capped at 10; a loss keeps it.
        if (demonHealth <= 0 || playerHealth <= 0) {
            boolean won = demonHealth <= 0;
            if (won && level < LAST_LEVEL) {
                level++;
            }
            if (level > highestLevel) {
                highestLevel = level;
            }
            pendingKey = 0;
            state = 0;
            // The finished fight can't be continued, and the selection goes back to Play.
            menu.hasContinue = false;
            menu.menuSelection = 1;
            menu.setScreen(1);   // brings back the menu's images and buttons, the level screen's home among them
            if (won) {
                menu.setScreen(6);
            }
        }
    }

    // the space between the player's front and the demon's
    private int gap() {
        // With the player at 60 and the demon at 310, this gives 220.
        return demonX - playerX - FIGHTER_WIDTH;
    }

    // the demon strikes more often on a higher level
    private int demonStrikeWait() {
        // Level 1 waits 37 frames and level 10 waits 10.
        return DEMON_WAIT - 3 * level;
    }

    private void movePlayer(int distance) {
        // Clamps the player between the left edge and touching the demon: with the demon at 100, x
        // stops at 70. If demonX is under 30, the result is 0.
        playerX = Math.max(0, Math.min(playerX + distance, demonX - FIGHTER_WIDTH));
    }

    private void strike(int damage) {
        // Out of reach the damage is lost.
        if (gap() <= REACH) {
            demonHealth -= damage;
            blowLanded();
        }
    }

    /**
     * Plays note 72 for 100 ms at volume 80 and vibrates for 100 ms, each only when enabled in the
     * menu. Failures are ignored so the fight goes on.
     */
    private void blowLanded() {
        if (menu.soundEnabled) {
            try {
                Manager.playTone(72, 100, 80);
            } catch (Exception exception) {
            }
        }
        if (menu.vibrateEnabled) {
            try {
                midlet.display.vibrate(100);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * A new press replaces the held key and clears the flag, so a release seen for an earlier key
     * can't end this one.
     */
    protected final synchronized void keyPressed(int keyCode) {
        pendingKey = keyCode;
        keyLetGo = false;
    }

    protected final synchronized void keyReleased(int keyCode) {
        // Only releasing the key now held marks it let go, and once set the flag stays set until
        // the next press: releasing 6 after pressing 5 leaves 5 held.
        keyLetGo = keyLetGo || keyCode == pendingKey;
    }

    /**
     * The indexes match menuSelection, 0 for Continue through 5 for Exit; selection 6 stands for
     * the store button.
     */
    final Button[] menuButtons() {
        return new Button[]{menu.continueButton, menu.playButton, menu.optionButton, menu.helpButton,
                menu.aboutButton, menu.exitButton};
    }

    /**
     * In a fight, a touch control under the finger acts as its key: index i gives KEY_NUM1 + i,
     * which runs from 1 to 9 because the MIDP digit key codes are consecutive, and index 9 gives
     * the pause key. The return keeps the menu buttons from reacting during a fight.
     */
    protected final synchronized void pointerPressed(int x, int y) {
        if (state == 5) {
            for (int i = 0; i < controls.length; i++) {
                if (controls[i].press(x, y)) {
                    keyPressed(i < 9 ? KEY_NUM1 + i : keyRight);
                }
            }
            return;
        }
        // A press on the store button selects it on the main menu or on the options screen.
        if (storeButton != null && storeButton.press(x, y)) {
            if (menu.state == 1) {
                menu.menuSelection = 6;
            } else if (menu.state == 2) {
                menu.subSelection = 2;
            }
        }
        switch (menu.state) {
            case 1:
                Button[] buttons = menuButtons();
                // Continue, at index 0, is skipped when there is none.
                for (int i = menu.hasContinue ? 0 : 1; i < buttons.length; i++) {
                    if (buttons[i].press(x, y)) {
                        menu.menuSelection = i;
                    }
                }
                break;

            case 2:
                // Only the toggle image now shown is tested, as paint draws only that one.
                if ((menu.soundEnabled ? menu.soundOnButton : menu.soundOffButton).press(x, y)) {
                    menu.subSelection = 0;
                }
                if ((menu.vibrateEnabled ? menu.vibrateOnButton : menu.vibrateOffButton).press(x, y)) {
                    menu.subSelection = 1;
                }
                menu.homeButton.press(x, y);
                break;

            case 3:
                menu.homeButton.press(x, y);
                menu.helpPanel.press(x, y);
                dragY = y;
                break;

            case 4:
                menu.homeButton.press(x, y);
                break;

            case 6:
                menu.homeButton.press(x, y);
                // Cells are 60 by 54 on a 77-pixel pitch, five to a row at y 66 and 145, so level
                // 7 lies at x 94, y 145. The strict comparisons leave the border pixels outside.
                // Any level can be pressed here, reached or not.
                for (int i = 1; i <= LAST_LEVEL; i++) {
                    int cellX = 17 + (i - 1) % 5 * 77;
                    int cellY = i <= 5 ? 66 : 145;
                    if (x > cellX && x < cellX + 60 && y > cellY && y < cellY + 54) {
                        menu.selectedIndex = i;
                        menu.pressed = true;
                    }
                }
                break;
        }
    }

    protected final synchronized void pointerDragged(int x, int y) {
        if (state != 5 && menu.state == 3) {
            // Moving the finger up scrolls the text down by the movement since the last event,
            // clamped to 0..136: from 136, a drag from y 150 to 200 gives 86.
            menu.helpScrollY = Math.max(0, Math.min(136, menu.helpScrollY + dragY - y));
            dragY = y;
        }
    }

    protected final synchronized void pointerReleased(int x, int y) {
        // Lifting the finger releases every control and marks the held key let go, whichever
        // control it came from.
        if (state == 5) {
            for (int i = 0; i < controls.length; i++) {
                controls[i].release(x, y);
            }
            keyLetGo = true;
            return;
        }
        // A release on the store button opens the URL before the menu handles the same release.
        if (storeButton != null && storeButton.release(x, y)) {
            openStoreUrl();
        }
        menu.onPointerReleased(x, y);
    }

    private void drawImage(Graphics g, Image image, int x, int y) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * A selected button shows its image 1, any other the image for its own state; null buttons and
     * images are skipped.
     */
    private void paintButton(Graphics g, Button button, boolean selected) {
        if (button != null && button.images[selected ? 1 : button.state] != null) {
            g.drawImage(button.images[selected ? 1 : button.state], button.x, button.y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The splash and the main menu return early, so the home button is drawn only on the other
     * menu screens.
     */
    protected final synchronized void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (state == 5) {
            paintFight(g);
            return;
        }
        if (menu.state == 0) {
            // The logo shows for the first 15 frames and the splash for the next 15.
            Image image = splashFrames < SPLASH_FRAMES / 2 ? menu.logoImage : menu.splashImage;
            if (image != null) {
                g.drawImage(image, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }
        drawImage(g, menu.splashImage, 0, 0);
        switch (menu.state) {
            case 1:
                Button[] buttons = menuButtons();
                // The title sits 100 pixels left of Play's centre, and the bars flank Play at y
                // 56.
                drawImage(g, menu.titleImage, buttons[1].x + (buttons[1].width >> 1) - 100, 10);
                drawImage(g, menu.helpPlayerImage, 25, 50);
                drawImage(g, menu.medalImage, 55, 5);
                drawImage(g, menu.leftBarImage, buttons[1].x - 16, 56);
                drawImage(g, menu.rightBarImage, buttons[1].x + buttons[1].width + 8, 56);
                for (int i = menu.hasContinue ? 0 : 1; i < buttons.length; i++) {
                    paintButton(g, buttons[i], menu.menuSelection == i);
                }
                paintButton(g, storeButton, menu.menuSelection == 6);
                return;

            case 2:
                paintButton(g, menu.soundEnabled ? menu.soundOnButton : menu.soundOffButton, menu.subSelection == 0);
                paintButton(g, menu.vibrateEnabled ? menu.vibrateOnButton : menu.vibrateOffButton,
                        menu.subSelection == 1);
                paintButton(g, storeButton, menu.subSelection == 2);
                break;

            case 3:
                Button panel = menu.helpPanel;
                // The clip cuts the scrolled text to the panel. It is reset before the arrows,
                // which sit outside the panel.
                g.setClip(panel.x, panel.y, panel.width, panel.height);
                g.setColor(0xffffff);
                g.setFont(TextWrap.smallFont);
                TextWrap.drawWrappedText(menu.helpString, g, panel.labelX, panel.labelY - menu.helpScrollY,
                        panel.height, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
                drawImage(g, menu.upArrowImage, panel.x + panel.width, panel.y);
                drawImage(g, menu.downArrowImage, panel.x + panel.width, screenHeight - 24);
                break;

            case 4:
                if (menu.aboutImage != null) {
                    g.drawImage(menu.aboutImage, screenWidth >> 1, 40, Graphics.HCENTER | Graphics.TOP);
                }
                paintButton(g, storeButton, false);
                break;

            case 6:
                g.setFont(menu.font);
                for (int i = 1; i <= LAST_LEVEL; i++) {
                    int cellX = 17 + (i - 1) % 5 * 77;
                    int cellY = i <= 5 ? 66 : 145;
                    // The pressed cell is orange, reached levels blue, and the rest grey.
                    g.setColor(menu.pressed && menu.selectedIndex == i ? 0xe07800
                            : i <= highestLevel ? 0x3060c0 : 0x404040);
                    g.fillRect(cellX, cellY, 60, 54);
                    g.setColor(0xffffff);
                    g.drawString(String.valueOf(i), cellX + 30, cellY + 16, Graphics.HCENTER | Graphics.TOP);
                }
                break;
        }
        paintButton(g, menu.homeButton, false);
    }

    private void paintFight(Graphics g) {
        g.setColor(0x202040);
        g.fillRect(0, 0, screenWidth, FLOOR_Y);
        // Crouching halves the height to 30, moving the top from y 90 to 120. A jump lifts the
        // player a flat 50 pixels for all its frames, to y 40.
        int height = crouching ? FIGHTER_HEIGHT / 2 : FIGHTER_HEIGHT;
        g.setColor(blocking ? 0x80c0ff : 0x3060c0);
        g.fillRect(playerX, FLOOR_Y - height - (jumpFrames > 0 ? JUMP_HEIGHT : 0), FIGHTER_WIDTH, height);
        g.setColor(0xc03030);
        g.fillRect(demonX, FLOOR_Y - FIGHTER_HEIGHT, FIGHTER_WIDTH, FIGHTER_HEIGHT);
        // Health bars take one pixel a point and are clamped at 0, since health can drop below it;
        // their frames are 100 wide.
        g.fillRect(screenWidth - 10 - FULL_HEALTH, 8, Math.max(0, demonHealth), 8);
        g.setColor(0x3060c0);
        g.fillRect(10, 8, Math.max(0, playerHealth), 8);
        g.setColor(0xffffff);
        g.drawRect(10, 8, FULL_HEALTH, 8);
        g.drawRect(screenWidth - 10 - FULL_HEALTH, 8, FULL_HEALTH, 8);
        for (int i = 0; i < controls.length; i++) {
            Button control = controls[i];
            g.drawRect(control.x, control.y, control.width, control.height);
            g.drawString(i < 9 ? String.valueOf(i + 1) : "II", control.x + (control.width >> 1), control.y + 4,
                    Graphics.HCENTER | Graphics.TOP);
        }
        // The level number shows for the first 40 frames of a fight.
        if (levelFrames > 0) {
            font.drawNumbers(String.valueOf(level), g, screenWidth >> 1, 103, 0, 0);
        }
    }
}
