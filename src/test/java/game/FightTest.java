/*
 * Plays fights in the emulated game, with one MIDlet started for the whole class. Before each test
 * the game goes to the main menu, 5 plays, and the demon is set 200 pixels away with its blow far
 * off. Setups change fields under the canvas lock, the same lock the canvas's key, pointer and
 * paint methods take. The tests then hold keys and poll fields until a frame has acted, checking
 * the rules in updateFight.
 */
package game;

import static game.GameScreen.FIGHTER_WIDTH;
import static game.GameScreen.FULL_HEALTH;
import static game.Phone.canvas;
import static game.Phone.key;
import static game.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FightTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start();
    }

    /** Play from the main menu, then the demon set at the given gap from the player, its next blow far off. */
    @Before
    public void play() throws Exception {
        Phone.mainMenu();
        key(Canvas.KEY_NUM5);
        gap(200);
    }

    static void gap(int gap) {
        synchronized (canvas) {
            canvas.demonX = canvas.playerX + FIGHTER_WIDTH + gap;
            // 1000 frames is 50 seconds, far longer than any test.
            canvas.demonWait = 1000;
        }
    }

    /** The demon's next blow comes now, high or low, while the key is held. */
    static void blowWhileHolding(boolean high, int keyCode) throws Exception {
        synchronized (canvas) {
            // A gap of 10 is within reach, so with demonWait at 0 the blow falls on the next
            // frame.
            canvas.demonX = canvas.playerX + FIGHTER_WIDTH + 10;
            canvas.playerHealth = FULL_HEALTH;
            canvas.demonWait = 0;
            canvas.demonHigh = high;
            canvas.keyPressed(keyCode);
        }
        // demonWait is only reset when the demon strikes, so this shows the blow was resolved with
        // the key held.
        waitUntil(() -> canvas.demonWait > 0);
        canvas.keyReleased(keyCode);
    }

    @Test
    public void playStartsAFightAtLevelOne() {
        assertEquals(5, canvas.state);
        assertEquals(1, canvas.level);
        assertEquals(FULL_HEALTH, canvas.demonHealth);
        assertTrue(canvas.menu.hasContinue);
        assertEquals(10, canvas.controls.length);
    }

    @Test
    public void theLevelNumberIsDrawnOnTheRowAskedAndSkipsWhatIsNoDigit() throws Exception {
        Image strip = Image.createImage("/res/drawstring/targetfont.png");
        int[] digit = new int[1];
        // The test looks for the colour of the strip's top-left pixel among the drawn digits.
        strip.getRGB(digit, 0, 1, 0, 0, 1, 1);
        Image shown = Image.createImage(100, 30);
        canvas.font.drawNumbers("1 0", shown.getGraphics(), 50, 0, 0, 0);
        assertTrue(Phone.shows(shown, digit[0] & 0xffffff, 33, 0, 34, 27));
    }

    @Test
    public void keysMoveJumpAndSpin() throws Exception {
        int start = canvas.playerX;
        canvas.keyPressed(Canvas.KEY_NUM6);
        // More than 8 pixels means at least three frames of 4-pixel steps.
        waitUntil(() -> canvas.playerX > start + 8);
        canvas.keyReleased(Canvas.KEY_NUM6);
        int forward = canvas.playerX;
        canvas.keyPressed(Canvas.KEY_NUM4);
        waitUntil(() -> canvas.playerX < forward);
        canvas.keyReleased(Canvas.KEY_NUM4);

        canvas.keyPressed(Canvas.KEY_NUM2);
        waitUntil(() -> canvas.jumpFrames > 0);
        canvas.keyReleased(Canvas.KEY_NUM2);
        waitUntil(() -> canvas.jumpFrames == 0);
        assertEquals("a plain jump hits nothing", FULL_HEALTH, canvas.demonHealth);

        // The spin drifts up to 48 pixels while the demon walks in, so the 60-pixel gap falls
        // within the 40-pixel reach before the landing strike.
        gap(60);
        int before = canvas.playerX;
        canvas.keyPressed(Canvas.KEY_NUM3);
        waitUntil(() -> canvas.jumpFrames > 0);
        canvas.keyReleased(Canvas.KEY_NUM3);
        waitUntil(() -> canvas.jumpFrames == 0);
        assertTrue(canvas.playerX > before);
        assertEquals("the spinning jump strikes where it lands", FULL_HEALTH - 10, canvas.demonHealth);
    }

    @Test
    public void hitsLandOnlyWithinReachAndTheSpecialAttackWaits() throws Exception {
        // The hit wait starts even though the demon, 200 pixels off, is not touched.
        canvas.keyPressed(Canvas.KEY_NUM5);
        waitUntil(() -> canvas.hitWait > 0);
        canvas.keyReleased(Canvas.KEY_NUM5);
        assertEquals("out of reach", FULL_HEALTH, canvas.demonHealth);

        gap(20);
        canvas.keyPressed(Canvas.KEY_NUM6);
        canvas.keyPressed(Canvas.KEY_NUM5);
        canvas.keyReleased(Canvas.KEY_NUM6);   // the key let go first is released after the next is pressed
        // Two hits of 5 show that a held 5 repeats after its wait, and that releasing 6 did not
        // end it.
        waitUntil(() -> canvas.demonHealth == FULL_HEALTH - 10);
        canvas.keyReleased(Canvas.KEY_NUM5);
        waitUntil(() -> canvas.pendingKey == 0);

        int health = canvas.demonHealth;
        canvas.keyPressed(Canvas.KEY_NUM9);
        waitUntil(() -> canvas.specialWait > 0);
        // Ten frames with 9 held bring only one special attack, as it waits 100 frames.
        Phone.frames(10);
        canvas.keyReleased(Canvas.KEY_NUM9);
        assertEquals("one special attack, then a wait", health - 25, canvas.demonHealth);
    }

    @Test
    public void crouchingJumpingAndBlockingMeetTheDemonsBlows() throws Exception {
        blowWhileHolding(true, Canvas.KEY_NUM8);
        assertEquals("a high blow passes over a crouching player", FULL_HEALTH, canvas.playerHealth);
        // A low blow does 4 + 1 = 5 on level 1.
        blowWhileHolding(false, Canvas.KEY_NUM8);
        assertEquals("a low one does not", FULL_HEALTH - 5, canvas.playerHealth);
        // The jump starts earlier in the same frame than the blow, so the low blow passes under
        // it.
        blowWhileHolding(false, Canvas.KEY_NUM2);
        assertEquals("it passes under a jumping player", FULL_HEALTH, canvas.playerHealth);
        blowWhileHolding(true, Canvas.KEY_NUM7);
        // 5 / 4 rounds down to 1.
        assertEquals("a blocked blow does much less harm", FULL_HEALTH - 1, canvas.playerHealth);
    }

    @Test
    public void continueResumesAPausedFightAsItStood() throws Exception {
        synchronized (canvas) {
            canvas.demonHealth = 42;
            // Sets the health and pauses in one locked step, so no frame runs in between.
            canvas.keyPressed(canvas.keyRight);
        }
        waitUntil(() -> canvas.state == 0);
        assertEquals(1, canvas.menu.state);
        int demonX = canvas.demonX;
        // Up from Play lands on Continue.
        key(Canvas.KEY_NUM2);
        assertEquals("Continue is offered", 0, canvas.menu.menuSelection);
        key(Canvas.KEY_NUM5);
        assertEquals(5, canvas.state);
        assertEquals(42, canvas.demonHealth);
        // The demon's unchanged x shows that no fight frame ran while paused.
        assertEquals(demonX, canvas.demonX);
    }

    @Test
    public void aTouchControlActsAsItsKeyWhileHeld() throws Exception {
        // Control 5 stands for key 6, a step forward.
        Button forward = canvas.controls[5];
        int start = canvas.playerX;
        canvas.pointerPressed(forward.x + 5, forward.y + 5);
        waitUntil(() -> canvas.playerX > start);
        canvas.pointerReleased(forward.x + 5, forward.y + 5);
        waitUntil(() -> canvas.pendingKey == 0);
        int stopped = canvas.playerX;
        Phone.frames(3);
        assertEquals(stopped, canvas.playerX);

        canvas.pointerPressed(canvas.controls[9].x + 5, canvas.controls[9].y + 5);
        waitUntil(() -> canvas.state == 0);
        assertTrue("pause opens the menu", canvas.menu.hasContinue);
    }

    @Test
    public void winningOpensTheNextLevelAndItsScreenWhereReachedLevelsStart() throws Exception {
        gap(10);
        synchronized (canvas) {
            canvas.demonHealth = 1;
            canvas.keyPressed(Canvas.KEY_NUM5);
        }
        waitUntil(() -> canvas.state == 0);
        canvas.keyReleased(Canvas.KEY_NUM5);
        assertEquals(6, canvas.menu.state);
        assertEquals(2, canvas.level);
        assertEquals(2, canvas.highestLevel);
        assertFalse(canvas.menu.hasContinue);

        // x 355, y 90 is the level 5 cell; only level 2 is reached, so the screen stays. x 124 is
        // the level 2 cell.
        Phone.tap(17 + 4 * 77 + 30, 90);
        assertEquals("level 5 is not reached", 6, canvas.menu.state);
        Phone.tap(17 + 77 + 30, 90);
        assertEquals(5, canvas.state);
        assertEquals(2, canvas.level);

        blowWhileHolding(true, Canvas.KEY_NUM6);
        // On level 2 the harm is 4 + 2 = 6, and walking forward does not avoid a high blow.
        assertEquals("the demon hits harder on a higher level", FULL_HEALTH - 6, canvas.playerHealth);
    }

    @Test
    public void theDemonWalksUpAndStrikesAndLosingOpensTheMenuWithoutContinue() throws Exception {
        synchronized (canvas) {
            canvas.playerHealth = 1;
            // The demon walks in from 200 pixels and strikes a high blow at once, which ends the
            // fight against a standing player with 1 health point.
            canvas.demonWait = 0;
        }
        waitUntil(() -> canvas.state == 0);
        assertTrue(canvas.demonX - canvas.playerX - FIGHTER_WIDTH <= GameScreen.REACH);
        assertEquals(1, canvas.menu.state);
        assertFalse(canvas.menu.hasContinue);
    }
}
