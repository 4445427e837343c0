import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GfxUtil extends Canvas implements Runnable {
    public static Font defaultFont = Font.getDefaultFont();
    // The music volume steps, one row each in menu 9 (texts 40, 41, ...). At most 8.
    public static int[] volumes = {0, 25, 50, 75, 100};
    // The effect players by id, each made the first time it plays.
    public static Hashtable effects = new Hashtable();
    public GameMidlet midlet;
    public BaseScreen pendingScreen;
    public BaseScreen current;
    // The menu that a finished online reply opens (29 to 32), or 0 while none is waiting.
    public volatile int replyMenu;

    public GfxUtil(GameMidlet midlet) {
        // This is set before GameMidlet reads getWidth and getHeight, so those are the full-screen
        // sizes.
        setFullScreenMode(true);
        this.midlet = midlet;
        BaseScreen.canvas = this;
    }

    public static void setColor(Graphics graphics, int rgb) {
        graphics.setColor(rgb);
    }

    /**
     * Plays effect id from its start at the effects volume: 0 is silent, 1 low and 2 high.
     */
    public static void playSound(int id, int unused1, int unused2) {
        if (GameConfig.sfxLevel == 0) {
            return;
        }
        try {
            // One player is kept per id and rewound each time, so a repeated effect restarts it
            // without loading the file again.
            Player player = (Player) effects.get(new Integer(id));
            if (player == null) {
                player = Manager.createPlayer(GfxUtil.class.getResourceAsStream(GameConfig.base + "/sound" + id + ".mid"), "audio/midi");
                player.realize();
                effects.put(new Integer(id), player);
            }
            player.stop();
            player.setMediaTime(0);
            // Level 1 plays at volume 50 and level 2 at 100.
            SpriteImage.setVolume(player, GameConfig.sfxLevel * 50);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void run() {
        while (!GameConfig.exitFlag) {
            long start = System.currentTimeMillis();
            // Screens change only between frames. A show() called during tick takes effect on the
            // next frame, after the old screen has finished its tick.
            if (pendingScreen != null) {
                current = pendingScreen;
                pendingScreen = null;
            }
            if (current != null) {
                current.tick();
            }
            // The reply's menu opens from this loop, and only once menu 23 (sending) is up.
            if (replyMenu != 0 && MenuScreen.currentMenu == 23) {
                MenuScreen.instance.openMenu(replyMenu, false);
                replyMenu = 0;
            }
            if (GameConfig.saveNeeded) {
                GameConfig.saveNeeded = false;
                GameConfig.save();
            }
            try {
                // This sleeps what is left of 50 ms, giving 20 frames a second, the rate
                // GameConfig.format assumes. A slow frame still sleeps 1 ms.
                Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException ignored) {
            }
        }
        // The state is saved once more before the MIDlet ends.
        GameConfig.save();
        midlet.notifyDestroyed();
    }

    public void paint(Graphics graphics) {
        if (current != null) {
            current.paint(graphics);
        }
    }

    /**
     * The GameConfig.keyState bit of a key: 1 star, 2 up, 4 down, 8 left, 16 right, 32 fire, 64
     * left soft key, 128 right soft key. The number keys 2, 8, 4, 6 and 5 count as the directions
     * and fire.
     */
    public int keyBit(int keyCode) {
        switch (keyCode) {
            case KEY_STAR:
                return 1;
            case KEY_NUM2:
                return 2;
            case KEY_NUM8:
                return 4;
            case KEY_NUM4:
                return 8;
            case KEY_NUM6:
                return 16;
            case KEY_NUM5:
                return 32;
            case -6:
                return 64;
            case -7:
                return 128;
        }
        // Other keys fall back to their game action. A key with none gives 0 and changes no bit.
        switch (getGameAction(keyCode)) {
            case UP:
                return 2;
            case DOWN:
                return 4;
            case LEFT:
                return 8;
            case RIGHT:
                return 16;
            case FIRE:
                return 32;
        }
        return 0;
    }

    public void keyPressed(int keyCode) {
        GameConfig.keyState |= keyBit(keyCode);
    }

    public void keyRepeated(int keyCode) {
        // A held key sets its bit again. After a lane change clears that bit, each repeat moves
        // another lane.
        keyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        // Only this key's bit is cleared. Other held keys stay set.
        GameConfig.keyState &= ~keyBit(keyCode);
    }

    /**
     * Shows the loading screen, which builds the race on the given slot.
     */
    public void loadLevel(int slot) {
        GameConfig.currentSlot = slot;
        pendingScreen = new MenuScreen(0);
    }

    public void showHelp() {
        MenuScreen.instance.openMenu(2, false);
    }

    /**
     * Sends a GET to the app property Score-URL on a thread of its own: kind 1 sends a cup result
     * and kind 2 asks for a cup's online table. The text of a 200 reply goes into menu 29 (kind 1)
     * or 32 (kind 2), which then opens; anything else opens 30 or 31.
     */
    public void recordResult(final int kind, final String level, final String name, final String score) {
        new Thread() {
            public void run() {
                // The failure menu is used unless a 200 reply is read.
                int menu = kind == 1 ? 30 : 31;
                try {
                    HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("Score-URL") + "?kind=" + kind + "&level=" + encode(level) + "&name=" + encode(name) + "&score=" + encode(score));
                    if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                        InputStream in = connection.openInputStream();
                        menu = kind == 1 ? 29 : 32;
                        // The rows are stored before replyMenu is set, so the menu opens with them
                        // in place.
                        MenuScreen.menuItems[menu] = GameConfig.wrap(TextTable.read(in), MenuScreen.textWidth, MenuScreen.font);
                    }
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is set on every outcome, after an exception too, so a waiting menu 23
                // always moves on.
                replyMenu = menu;
            }
        }.start();
    }

    /**
     * text for a URL: UTF-8, with every byte but letters and digits as %XX.
     */
    public static String encode(String text) throws Exception {
        StringBuffer out = new StringBuffer();
        byte[] bytes = text.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 255;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                out.append((char) b);
            } else {
                // Adding 256 keeps two digits. For example, 0x0a gives "10a", which becomes "0A".
                out.append('%').append(Integer.toHexString(256 + b).substring(1).toUpperCase());
            }
        }
        return out.toString();
    }
}
