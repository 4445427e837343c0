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
                return MenuScreen.instance != null && MenuScreen.instance.phase == 2 && MenuScreen.state == 3;
            }
        });
        press(SELECT);
        waitForMenu(0);
    }

    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 120000;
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
                return GameConfig.host.current == MenuScreen.instance && MenuScreen.currentMenu == id && MenuScreen.state == 5;
            }
        });
    }

    public static void press(int keyCode) {
        GameConfig.host.keyPressed(keyCode);
        sleep(120);
        GameConfig.host.keyReleased(keyCode);
        sleep(60);
    }

    /**
     * Moves the cursor to the row labelled text in the menu that is up and selects it.
     */
    public static void choose(String text) {
        int row = 0;
        while (!MenuScreen.currentItems[row].equals(text)) {
            row++;
        }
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
