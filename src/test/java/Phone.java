import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless mode and presses its keys as a player would.
 */
public class Phone {
    public static final int SELECT = Canvas.KEY_NUM5;
    public static final int BACK = -7;

    public interface Condition {
        boolean holds();
    }

    /**
     * Starts the game and presses a key at the title, which opens the main menu.
     */
    public static void start() {
        Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", "game.jad", "GameMidlet"});
        waitFor(new Condition() {
            public boolean holds() {
                // The key is pressed only once the title is up, the same test that home uses.
                return MenuScreen.instance != null && MenuScreen.instance.phase == 2 && MenuScreen.state == 3;
            }
        });
        press(SELECT);
        waitForMenu(0);
    }

    public static void waitFor(Condition condition) {
        // Each wait has 20 seconds. When time runs out it fails the test instead of hanging, and
        // the condition is checked every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /**
     * Waits until menu id is up and takes keys.
     */
    public static void waitForMenu(final int id) {
        waitFor(new Condition() {
            public boolean holds() {
                // Matching the id alone is not enough. The host must show the menu screen and
                // state 5 must hold, or the next press may be lost.
                return GameConfig.host.current == MenuScreen.instance && MenuScreen.currentMenu == id && MenuScreen.state == 5;
            }
        });
    }

    /**
     * Goes back to the main menu from the title or a menu that back leaves.
     */
    public static void home() {
        // Phase 2 is the title, which a SELECT leaves for the main menu.
        if (MenuScreen.instance.phase == 2) {
            waitFor(new Condition() {
                public boolean holds() {
                    return MenuScreen.state == 3;
                }
            });
            press(SELECT);
        }
        // At most 10 BACK presses. If they don't reach menu 0, waitForMenu then fails by timeout.
        for (int i = 0; i < 10 && MenuScreen.currentMenu != 0; i++) {
            press(BACK);
        }
        waitForMenu(0);
    }

    public static GameScreen waitForRace() {
        waitFor(new Condition() {
            public boolean holds() {
                return GameConfig.host.current instanceof GameScreen;
            }
        });
        return GameScreen.activeGame;
    }

    public static void waitForTitle() {
        waitFor(new Condition() {
            public boolean holds() {
                return GameScreen.activeGame == null && MenuScreen.instance.phase == 2 && MenuScreen.state == 3;
            }
        });
    }

    /**
     * Puts the car just before the finish with a time of frames; the next frame ends the race.
     */
    public static void finishIn(GameScreen game, int frames) {
        // The time is set to frames. Speed 50 from one short of LENGTH crosses the line on the
        // next frame, and 12 is the result menu.
        game.session.frames = frames;
        game.speed = 50;
        game.position = GameScreen.LENGTH - 1;
        waitForMenu(12);
    }

    public static void press(int keyCode) {
        GameConfig.host.keyPressed(keyCode);
        // The 60 ms after the release keeps two presses apart.
        sleep(120);
        GameConfig.host.keyReleased(keyCode);
        sleep(60);
    }

    /**
     * Moves the cursor to the row labelled text in the menu that is up and selects it.
     */
    public static void choose(String text) {
        int row = 0;
        // No bound: text missing from the menu throws once the row runs past the array.
        while (!MenuScreen.currentItems[row].equals(text)) {
            row++;
        }
        // This has no timeout. If a press does not move the cursor, it loops forever.
        while (MenuScreen.selectedIndex < row) {
            press(Canvas.KEY_NUM8);
        }
        while (MenuScreen.selectedIndex > row) {
            press(Canvas.KEY_NUM2);
        }
        press(SELECT);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
