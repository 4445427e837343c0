/*
 * Holds the game's shared static state and small helpers: screen size, the held-key bits, a random
 * source, the player's settings and best times, plus routines that fade colours, wrap text and
 * print frame counts as times. load fills each saved field with a default and then overwrites it
 * from record 1 of the "settings" record store when that record exists. save writes the same
 * fields, in the same order, back to that record. load has to run before save, because save reads
 * the arrays that load creates, including MenuScreen.unlocked.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public class GameConfig {
    public static GfxUtil host;
    public static int screenWidth;
    public static int screenHeight;
    public static int screenCenterX;
    public static int screenCenterY;
    public static String base;
    /**
     * Bits of the keys now held. The canvas key handlers set and clear them, and GfxUtil.keyBit
     * gives the bit for each key.
     */
    public static int keyState;
    public static Random generator = new Random();

    // Saved by save() in one record. optionFlags[0] is the music switch.
    public static boolean[] optionFlags;
    /**
     * 0 silent, 1 low, 2 high; GfxUtil.playSound scales it by 50 for the player volume.
     */
    public static int sfxLevel;
    /**
     * Index into GfxUtil.volumes.
     */
    public static int musicLevel;
    public static String playerName = "Player";
    public static int playCount;
    /**
     * Best time in frames for each of the 18 tracks; index i is cup i / 3, track i % 3.
     */
    public static int[] slotTimes;
    public static String[] slotPlayers;
    /**
     * Best total in frames for each of the 6 cups.
     */
    public static int[] levelBest;
    public static String[] levelBestPlayers;

    // Not saved.
    public static String[] slotLabels;
    public static String[] levelNames;
    public static int currentSlot;
    public static int[] randomKinds;
    public static int[] randomSeeds;
    public static boolean premium;
    public static boolean cheatUnlocked;
    public static boolean dirty;
    public static boolean saveNeeded;
    public static boolean exitFlag;

    public static void setBase(String path) {
        base = path;
    }

    /**
     * True when any bit of the mask is held, so isKeyDown(2 | 32) answers for up or fire.
     */
    public static boolean isKeyDown(int bit) {
        return (keyState & bit) != 0;
    }

    /**
     * Moves each RGB channel of current toward target by at most step.
     */
    public static int approach(int target, int current, int step) {
        int result = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int from = current >> shift & 255;
            int to = target >> shift & 255;
            // The step is clamped to [-step, step], so no channel passes its target or leaves
            // 0..255. For example, with current 0x141e28, target 0 and step 10, the channels 0x28,
            // 0x1e and 0x14 become 0x1e, 0x14 and 0x0a, giving 0x0a141e.
            result |= (from + Math.max(-step, Math.min(step, to - from))) << shift;
        }
        return result;
    }

    public static int random() {
        return generator.nextInt();
    }

    /**
     * Splits text at each '\n' and then breaks every line at spaces so that no row is wider than
     * width. A word wider than width on its own is cut. A final '\n' adds no empty row.
     */
    public static String[] wrap(String text, int width, Font font) {
        Vector rows = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            while (font.stringWidth(line) > width) {
                int cut = line.lastIndexOf(' ');
                // Walks back through the spaces until the part before one fits.
                while (cut > 0 && font.stringWidth(line.substring(0, cut)) > width) {
                    cut = line.lastIndexOf(' ', cut - 1);
                }
                // No space gives a fitting prefix, so the longest prefix of at least one character
                // is taken. With "abcdef" and the width of "abc", that prefix is "abc".
                if (cut <= 0) {
                    cut = 1;
                    while (font.stringWidth(line.substring(0, cut + 1)) <= width) {
                        cut++;
                    }
                }
                rows.addElement(line.substring(0, cut));
                // trim drops the space the line was broken at.
                line = line.substring(cut).trim();
            }
            rows.addElement(line);
            // After a final '\n', start equals the length, so the loop ends without an empty row.
            // Two '\n' in a row give one "" row.
            start = end + 1;
        }
        String[] result = new String[rows.size()];
        rows.copyInto(result);
        return result;
    }

    /**
     * frames at 20 a second as "m:ss.hh".
     */
    public static String format(int frames) {
        // 1200 frames make a minute and each frame is 5 hundredths. For 1221 frames: 1 minute, 61
        // % 60 = 1 second and 1 * 5 = 5 hundredths, giving "1:01.05".
        int seconds = frames / 20 % 60;
        int hundredths = frames % 20 * 5;
        return frames / 1200 + ":" + (seconds < 10 ? "0" : "") + seconds + "." + (hundredths < 10 ? "0" : "") + hundredths;
    }

    public static void prepareGame() {
        save();
    }

    /**
     * Reads the saved record, or sets the defaults when there is none: music on, every track and
     * cup best a slow time by a placeholder name, and cup 0 open.
     */
    public static void load() {
        slotLabels = new String[18];
        for (int i = 0; i < slotLabels.length; i++) {
            // Texts 65 to 70 name the cups; each cup's three slots add " 1" to " 3".
            slotLabels[i] = TextTable.get(65 + i / 3) + " " + (i % 3 + 1);
        }
        levelNames = new String[6];
        for (int i = 0; i < levelNames.length; i++) {
            levelNames[i] = TextTable.get(65 + i);
        }
        optionFlags = new boolean[]{true};
        sfxLevel = 2;
        musicLevel = 3;
        slotTimes = new int[18];
        slotPlayers = new String[18];
        levelBest = new int[6];
        levelBestPlayers = new String[6];
        MenuScreen.unlocked = new int[6][3];
        for (int i = 0; i < 18; i++) {
            // 2400 frames print as 2:00.00; the 7200 below prints as 6:00.00.
            slotTimes[i] = 2400;
            slotPlayers[i] = "---";
        }
        for (int i = 0; i < 6; i++) {
            levelBest[i] = 7200;
            levelBestPlayers[i] = "---";
        }
        // unlocked[cup][track]; by default only cup 0's three tracks are set.
        MenuScreen.unlocked[0] = new int[]{1, 1, 1};
        try {
            // true creates the store when it is missing, so a first run finds it with no records.
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                optionFlags[0] = in.readBoolean();
                sfxLevel = in.readInt();
                musicLevel = in.readInt();
                playerName = in.readUTF();
                playCount = in.readInt();
                // The read order must match save's write order field for field.
                for (int i = 0; i < 18; i++) {
                    slotTimes[i] = in.readInt();
                    slotPlayers[i] = in.readUTF();
                    MenuScreen.unlocked[i / 3][i % 3] = in.readInt();
                }
                for (int i = 0; i < 6; i++) {
                    levelBest[i] = in.readInt();
                    levelBestPlayers[i] = in.readUTF();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(optionFlags[0]);
            out.writeInt(sfxLevel);
            out.writeInt(musicLevel);
            out.writeUTF(playerName);
            out.writeInt(playCount);
            for (int i = 0; i < 18; i++) {
                out.writeInt(slotTimes[i]);
                out.writeUTF(slotPlayers[i]);
                out.writeInt(MenuScreen.unlocked[i / 3][i % 3]);
            }
            for (int i = 0; i < 6; i++) {
                out.writeInt(levelBest[i]);
                out.writeUTF(levelBestPlayers[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // A store with no records gets its first record from addRecord, which gives it id 1,
            // the id load reads.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
