/*
 * Runs the front-end screens, chosen by the state field: 0 splash, 1 main menu, 2 options, 3 help,
 * 4 about and 6 a level grid. setScreen loads the images a screen needs and sets state. Keys go
 * through handleKey and touches through onPointerReleased, and many of their paths end in
 * activateSelection, which acts on menuSelection by starting a game, switching screens, opening
 * the store link or exiting. Sound and vibration flags persist as two booleans in record 1 of the
 * FishSetting record store: the constructor reads them and saveSettings writes them. Before play
 * starts, releaseMenuImages drops menu images and buttons so their memory can be reclaimed.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MenuScreen {

    GameScreen canvas;
    /**
     * Current screen; onPointerReleased and handleKey both branch on it, and layoutMenu resets it
     * to 1.
     */
    int state;
    int screenWidth, screenHeight;
    Image logoImage;
    Image splashImage;
    Image titleImage;
    Image aboutImage;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Set once a game has been started from this menu; it adds the continue button to the column
     * and makes menuSelection's range start at 0 instead of 1.
     */
    boolean hasContinue;
    boolean soundEnabled = true;
    boolean vibrateEnabled = true;
    Button continueButton;
    Button playButton;
    Button optionButton;
    Button helpButton;
    Button aboutButton;
    Button exitButton;
    Button soundOnButton;
    Button soundOffButton;
    Button vibrateOnButton;
    Button vibrateOffButton;
    Button helpPanel;
    Button homeButton;

    //help text
    private Image helpTextImage;
    Image upArrowImage;
    Image downArrowImage;
    Image helpPlayerImage;
    //main menu
    int menuSelection = 1;
    /**
     * Options row under the key cursor: 0 sound, 1 vibration, 2 store link, which is reachable
     * only when canvas.storeButton is non-null.
     */
    byte subSelection;
    /**
     * Level-grid cell, 1 to 10; together with pressed it must already be set when a release lands
     * in state 6, or no level starts.
     */
    int selectedIndex;
    boolean pressed;
    Image leftBarImage;
    Image rightBarImage;
    Image medalImage;
    private RecordStore settingsStore;

    // Help text to provide game details
    String helpString = "Fight the demon to save yourself and show him defeat."
            + "\n\nUse the key 2 and 8 to jump and crouch."
            + "\n\nUse the key 6 and 4 to move forward  and backward."
            + "\n\nPress key 5 to hit the opponent."
            + "\n\nUse the keys 1 & 3 for spinning jump attack."
            + "\n\nUse the key 7 to block."
            + "\n\nFor special attack use the key 9.";
    int unusedCounter;
    /**
     * handleKey keeps it between 0 and 136.
     */
    int helpScrollY = 0;          // Vertical scroll offset for help text

    public MenuScreen(GameScreen gameCanvas, BitmapFont bitmapFont) {
        canvas = gameCanvas;
        screenWidth = gameCanvas.screenWidth;
        screenHeight = gameCanvas.screenHeight;

        // If the store has no records, first run writes the defaults true and true as record 1 so
        // that saveSettings can later overwrite it. Any record-store or stream failure is printed,
        // and the flags keep whatever values they held at that point.
        try {
            settingsStore = RecordStore.openRecordStore("FishSetting", true);
            if (settingsStore.getNumRecords() > 0) {
                byte record[] = settingsStore.getRecord(1);
                DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(record));
                // Read order must match saveSettings: sound first, then vibration.
                soundEnabled = dataInput.readBoolean();
                vibrateEnabled = dataInput.readBoolean();
                dataInput.close();
            } else {
                ByteArrayOutputStream outBytes = new ByteArrayOutputStream(60);
                DataOutputStream dataOutput = new DataOutputStream(outBytes);
                soundEnabled = true;
                vibrateEnabled = true;
                dataOutput.writeBoolean(soundEnabled);
                dataOutput.writeBoolean(vibrateEnabled);
                dataOutput.flush();
                dataOutput.close();
                byte record[] = outBytes.toByteArray();
                dataOutput.close();
                settingsStore.addRecord(record, 0, record.length);
            }
            settingsStore.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        System.out.println("read sound setings");
    }

    /**
     * Puts the menu in state 0, where touches are ignored; a failed load is printed and leaves
     * that image null.
     */
    public final void loadImages() {
        try {
            logoImage = Image.createImage("/res/menu/logo.png");
            splashImage = Image.createImage("/res/menu/splash.png");

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        state = 0;
    }

    /**
     * Buttons are built once, guarded by continueButton, and rebuilt after releaseMenuImages nulls
     * them. Every call recomputes the column positions and returns to the main menu by setting
     * state 1.
     */
    private void layoutMenu() {
        if (continueButton == null) {
            continueButton = new Button(0, 0, "/res/menu/continue0.png",
                    "/res/menu/continue1.png");
            playButton = new Button(0, 0, "/res/menu/play0.png",
                    "/res/menu/play1.png");
            optionButton = new Button(0, 0, "/res/menu/option0.png",
                    "/res/menu/option1.png");
            helpButton = new Button(0, 0, "/res/menu/help0.png",
                    "/res/menu/help1.png");
            aboutButton = new Button(0, 0, "/res/menu/about0.png",
                    "/res/menu/about1.png");
            exitButton = new Button(0, 0, "/res/menu/exit0.png",
                    "/res/menu/exit1.png");
            soundOnButton = new Button(0, 0, "/res/menu/soundon0.png",
                    "/res/menu/soundon1.png");
            soundOffButton = new Button(0, 0, "/res/menu/soundoff0.png",
                    "/res/menu/soundoff1.png");
            vibrateOnButton = new Button(0, 0, "/res/menu/vibrateon0.png",
                    "/res/menu/vibrateon1.png");
            vibrateOffButton = new Button(0, 0, "/res/menu/vibrateoff0.png",
                    "/res/menu/vibrateoff1.png");
            // Home sits 40 pixels in from the right edge and 11 up from the bottom.
            homeButton = new Button(screenWidth - 40, screenHeight - 11, "/res/menu/home1.png",
                    "/res/menu/home0.png");

            // Toggles sit in a column centred 55 pixels right of screen centre, with vibration 42
            // pixels below sound. Each on/off pair shares one spot because only the variant that
            // matches its flag is tested.
            soundOnButton.setPosition((screenWidth >> 1) - soundOnButton.width / 2 + 70 - 15, 115);
            soundOffButton.setPosition((screenWidth >> 1) - soundOffButton.width / 2 + 70 - 15, 115);
            vibrateOnButton.setPosition((screenWidth >> 1) - vibrateOnButton.width / 2 + 70 - 15, 115 + 42);
            vibrateOffButton.setPosition((screenWidth >> 1) - vibrateOffButton.width / 2 + 70 - 15, 115 + 42);
        }

        // Subtraction binds tighter than the shift, so (screenWidth - width) >> 1 centres the
        // button, and +70 moves the column right. For example, with screenWidth 240 and a 100-wide
        // button, x = 70 + 70 = 140. Six buttons are spaced 31 apart from y 56; the five shown
        // without continue are spaced 35 apart.
        if (hasContinue) {
            continueButton.setPosition((screenWidth - continueButton.width >> 1) + 70, 56);
            playButton.setPosition((screenWidth - playButton.width >> 1) + 70, continueButton.y + 31);
            optionButton.setPosition((screenWidth - optionButton.width >> 1) + 70, playButton.y + 31);
            helpButton.setPosition((screenWidth - helpButton.width >> 1) + 70, optionButton.y + 31);
            aboutButton.setPosition((screenWidth - aboutButton.width >> 1) + 70, helpButton.y + 31);
            exitButton.setPosition((screenWidth - exitButton.width >> 1) + 70, aboutButton.y + 31);
        } else {
            playButton.setPosition((screenWidth - playButton.width >> 1) + 70, 56);
            optionButton.setPosition((screenWidth - optionButton.width >> 1) + 70, playButton.y + 35);
            helpButton.setPosition((screenWidth - helpButton.width >> 1) + 70, optionButton.y + 35);
            aboutButton.setPosition((screenWidth - aboutButton.width >> 1) + 70, helpButton.y + 35);
            exitButton.setPosition((screenWidth - exitButton.width >> 1) + 70, aboutButton.y + 35);
        }

        state = 1;
    }

    /**
     * Loads what the target screen needs, then sets state and asks the canvas to place its store
     * button for that screen. Screen 2 loads nothing, and case 1 goes through layoutMenu, which
     * already sets state 1.
     */
    public final void setScreen(int screen) {
        switch (screen) {
            case 0:
                loadImages();
                break;

            case 1: // main menu
                // Background images load only while splashImage is null, as after
                // releaseMenuImages.
                if (splashImage == null) {
                    try {

                        splashImage = Image.createImage("/res/menu/menuBg.png");
                        medalImage = Image.createImage("/res/menu/madal.png");
                        helpPlayerImage = Image.createImage("/res/menu/helplayer.png");
                        titleImage = Image.createImage("/res/menu/gameTitle.png");
                        leftBarImage = Image.createImage("/res/menu/lbar.png");
                        rightBarImage = Image.createImage("/res/menu/rbar.png");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                layoutMenu();
                break;

            case 3: // help
                // The help panel is built once: 365 tall at y 137, with the help text image's
                // width, and centred horizontally. Its label and images are cleared so only its
                // bounds matter.
                if (helpPanel == null) {
                    try {

                        if (helpPanel == null) {
                            try {
                                helpTextImage = Image.createImage("/res/menu/helpText.png");
                                upArrowImage = Image.createImage("/res/menu/upArrow.png");
                                downArrowImage = Image.createImage("/res/menu/downArrow.png");
                                Image helpTitleImage = Image.createImage("/res/menu/helpTitle.png");
                            } catch (Exception exception1) {

                            }
                            helpPanel = new Button(screenWidth - helpTextImage.getWidth() >> 1, 137,
                                    helpTextImage.getWidth(), 365, -1, -1);
                            helpPanel.labelX = helpPanel.x;
                            helpPanel.labelY = helpPanel.y;
                            helpPanel.label = null;
                            helpPanel.images = null;
                        }
                    } catch (Exception exception) {
                    }
                }
                // Each visit to help restarts at the top of the text.
                helpScrollY = 0;
                helpPanel.labelY = helpPanel.y;
                break;

            case 4: // about
                try {
                    if (aboutImage == null) {
                        aboutImage = Image.createImage("/res/menu/aboutLogo.png");
                    }
                } catch (Exception exception) {
                }
                break;

        }
        state = screen;
        canvas.layoutStoreButton();
    }

    /**
     * Hit-tests only the buttons of the current state. In the main menu the first hit wins and
     * runs activateSelection, which acts on menuSelection.
     */
    protected final void onPointerReleased(int x, int y) {
        boolean _flag;
        boolean _flag1 = false;
        switch (state) {
            case 0:
                return;

            case 1:
                // Exit is tested first; continue is tested only when hasContinue is set, since
                // only then does it have a place in the column.
                _flag = exitButton.release(x, y);
                if (_flag) {
                    activateSelection();
                    break;
                }
                if (hasContinue) {
                    _flag1 = continueButton.release(x, y);
                    if (_flag1) {
                        activateSelection();
                    }
                }
                if (!_flag1) {
                    boolean _flag2 = playButton.release(x, y);
                    if (_flag2) {
                        activateSelection();
                        break;
                    }
                    boolean _flag3 = optionButton.release(x, y);
                    if (_flag3) {
                        activateSelection();
                        break;
                    }

                    boolean _flag4 = helpButton.release(x, y);
                    if (_flag4) {
                        activateSelection();
                        break;
                    }
                    boolean _flag5 = aboutButton.release(x, y);
                    if (_flag5) {
                        activateSelection();
                    }
                }
                break;

            case 2:

                boolean _flag6;
                // A hit flips the flag, so one tap switches sound on or off; nothing is saved
                // until home is pressed.
                if (soundEnabled) {
                    _flag6 = soundOnButton.release(x, y);
                    if (_flag6) {
                        soundEnabled = false;
                    }
                } else {
                    _flag6 = soundOffButton.release(x, y);
                    if (_flag6) {
                        soundEnabled = true;
                    }
                }
                boolean _flag7;
                if (vibrateEnabled) {
                    _flag7 = vibrateOnButton.release(x, y);
                    if (_flag7) {
                        vibrateEnabled = false;
                    }
                } else {
                    _flag7 = vibrateOffButton.release(x, y);
                    if (_flag7) {
                        vibrateEnabled = true;
                    }
                }
                boolean _flag8;
                // Home is tested only when the vibration toggle was not hit. Leaving saves both
                // flags, and layoutMenu returns to state 1.
                if (!_flag7) {
                    _flag8 = homeButton.release(x, y);
                    if (_flag8) {
                        saveSettings();
                        layoutMenu();
                        break;
                    }

                }
                break;

            case 3:
                // Help returns to the menu by setting state directly; any other touch goes to the
                // help panel.
                boolean _flag9 = homeButton.release(x, y);
                if (_flag9) {
                    state = 1;
                    break;
                }
                helpPanel.release(x, y);

                break;
            case 4:
                boolean homeButtonRelease = homeButton.release(x, y);
                if (homeButtonRelease) {
                    state = 1;
                    return;
                }

                break;

            case 6:
                boolean _flag10 = homeButton.release(x, y);
                if (_flag10) {
                    state = 1;
                }
                if (!_flag10) {
                    // Cells 1 to 5 form the top row (y 67 to 119) and cells 6 to 10 the bottom row
                    // (y 146 to 198). Each cell is 60 wide, with columns every 77 pixels from x
                    // 17. For example, cell 7 is column 1, so x must lie strictly between 94 and
                    // 154. The release must land on the pressed cell, and the level starts only
                    // when selectedIndex is at most canvas.highestLevel.
                    int i = 1;
                    while (i <= 10) {
                        if (i <= 5 && pressed) {
                            if (selectedIndex == i && x > 17 + (i - 1) * 77 && x < 17 + (i - 1) * 77 + 60 && y > 66
                                    && y < 120) {
                                if (selectedIndex <= canvas.highestLevel) {
                                    menuSelection = 7;
                                    activateSelection();
                                }
                                System.out.println("in press");
                                break;
                            }
                        } else if (pressed) {
                            if (selectedIndex == i && x > 17 + (i - 6) * 77 && x < 17 + (i - 6) * 77 + 60 && y > 145
                                    && y < 199) {
                                if (selectedIndex <= canvas.highestLevel) {
                                    menuSelection = 7;
                                    activateSelection();
                                }
                                break;
                            }
                        }
                        i++;
                    }
                }
                // Every release in the grid clears pressed, so a fresh press is needed before the
                // next start.
                pressed = false;
                break;
        }

    }

    /**
     * Runs the action for menuSelection, then clears the canvas's pending key. Entries that start
     * play (0, 1, 7) first drop menu images; 1 and 7 also set hasContinue so the next menu offers
     * continue.
     */
    private void activateSelection() {
        switch (menuSelection) {
            case 0:
                releaseMenuImages();
                canvas.layoutTouchControls();
                // Continue re-lays the touch controls and switches the canvas to state 5 without
                // calling startNewGame.
                canvas.state = 5;
                break;

            case 1:
                releaseMenuImages();
                canvas.startNewGame();
                hasContinue = true;
                break;

            case 2:
                setScreen(2);
                break;

            case 3:
                setScreen(3);
                break;

            case 4:
                setScreen(4);
                break;

            case 5:
                canvas.midlet.exit();
                break;

            case 6:
                canvas.openStoreUrl();
                break;

            case 7:
                releaseMenuImages();
                canvas.level = selectedIndex;
                canvas.startNewGame();
                hasContinue = true;
                break;
        }
        canvas.pendingKey = 0;
    }

    /**
     * Maps keypad codes to actions for the current state: 2 and 8 move up and down with
     * wrap-around, and 5 selects. Right or pound leaves options, help or about with settings
     * saved; left or star only clears the pending key.
     */
    public final void handleKey(int key) {
        if (key == canvas.keyLeft || key == GameScreen.KEY_STAR) {
            canvas.pendingKey = 0;
        } else if (key == canvas.keyRight || key == GameScreen.KEY_POUND) {
            switch (state) {
                // Options falls through to the help and about case, so each of these screens saves
                // and returns to the main menu.
                case 2:

                case 3:
                case 4:
                    saveSettings();
                    layoutMenu();
                    break;
            }
        } else if (key == GameScreen.KEY_NUM2) {
            switch (state) {
                case 1:
                    // With continue, the range is 0 to 5 (0 to 6 with a store button), and adding
                    // size - 1 modulo size steps back one with wrap. For example, without a store
                    // button, 0 becomes (0 + 5) % 6 = 5. Without continue the range starts at 1,
                    // so reaching 0 wraps to the last entry.
                    if (hasContinue) {
                        menuSelection = (menuSelection + (canvas.storeButton != null ? 6 : 5))
                                % (canvas.storeButton != null ? 7 : 6);
                    } else {
                        menuSelection--;
                        if (menuSelection == 0) {
                            menuSelection = canvas.storeButton != null ? 6 : 5;
                        }
                    }
                    canvas.pendingKey = 0;
                    break;

                case 2:
                    if (subSelection > 0) {
                        subSelection--;
                    } else {
                        subSelection = (byte) (canvas.storeButton != null ? 2 : 1);
                    }
                    canvas.pendingKey = 0;
                    break;

                case 3:
                    // Scrolling moves one step per key event and stays within 0 to 136.
                    if (helpScrollY > 0) {
                        helpScrollY--;
                    }
                    break;
            }
        } else if (key == GameScreen.KEY_NUM8) {
            switch (state) {
                case 1:
                    if (hasContinue) {
                        // Mirrors the up case: with continue and no store button, 5 + 1 wraps to
                        // 0; without continue, going past the last entry wraps to 1.
                        menuSelection = (menuSelection + 1) % (canvas.storeButton != null ? 7 : 6);
                    } else {
                        menuSelection++;
                        if (menuSelection == (canvas.storeButton != null ? 7 : 6)) {
                            menuSelection = 1;
                        }
                    }
                    canvas.pendingKey = 0;
                    break;

                case 2:
                    // Row 2, the store link, is reachable only when the canvas has a store button.
                    if (subSelection < (canvas.storeButton != null ? 2 : 1)) {
                        subSelection++;
                    } else {
                        subSelection = 0;
                    }
                    canvas.pendingKey = 0;
                    break;

                case 3:
                    if (helpScrollY < 136) {
                        helpScrollY++;
                    }
                    break;
            }
        } else if (key == GameScreen.KEY_NUM5) {
            switch (state) {
                case 1:
                    activateSelection();
                    break;

                case 2:
                    if (subSelection == 0) {
                        soundEnabled = !soundEnabled;
                    } else if (subSelection == 1) {
                        vibrateEnabled = !vibrateEnabled;
                    } else if (subSelection == 2 && canvas.storeButton != null) {
                        canvas.openStoreUrl();
                    }
                    canvas.pendingKey = 0;
                    break;

                case 4:
                    canvas.openStoreUrl();
                    canvas.pendingKey = 0;
                    break;
            }
        }
        // In help the pending key is left set; every other state clears it after handling.
        if (state != 3) {
            canvas.pendingKey = 0;
        }
    }

    /**
     * Drops menu image and button references and requests garbage collection before play. Help
     * images, the help panel and logoImage are kept. Because continueButton becomes null, the next
     * layoutMenu rebuilds every button.
     */
    private void releaseMenuImages() {
        splashImage = null;
        medalImage = null;
        titleImage = null;
        leftBarImage = null;
        rightBarImage = null;
        helpPlayerImage = null;
        aboutImage = null;
        continueButton = null;
        playButton = null;
        optionButton = null;
        helpButton = null;
        aboutButton = null;
        exitButton = null;
        soundOnButton = null;
        soundOffButton = null;
        vibrateOnButton = null;
        vibrateOffButton = null;
        homeButton = null;
        titleImage = null;
        leftBarImage = null;
        rightBarImage = null;
        medalImage = null;

        System.gc();
        System.out.println("Menu Cleared");

    }

    /**
     * Writes sound then vibration, the order the constructor reads them. It replaces record 1 when
     * the store has records and adds it otherwise. Failures are printed, and the in-memory flags
     * still hold.
     */
    private void saveSettings() {
        try {
            settingsStore = RecordStore.openRecordStore("FishSetting", true);
            ByteArrayOutputStream outBytes = new ByteArrayOutputStream(60);
            DataOutputStream dataOutput = new DataOutputStream(outBytes);
            dataOutput.writeBoolean(soundEnabled);
            dataOutput.writeBoolean(vibrateEnabled);
            dataOutput.flush();
            dataOutput.close();
            byte record[] = outBytes.toByteArray();
            dataOutput.close();
            if (settingsStore.getNumRecords() > 0) {
                settingsStore.setRecord(1, record, 0, record.length);
            } else {
                settingsStore.addRecord(record, 0, record.length);
            }
            settingsStore.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        System.out.println("Store sound setings");
    }
}
