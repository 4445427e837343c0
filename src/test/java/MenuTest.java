/*
 * Drives the menus of the running game through simulated key presses and checks the resulting
 * screens, music states, saved settings and the GameConfig helper routines.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menus, through the real MIDlet started once for this class. Every test starts at the main
 * menu.
 */
public class MenuTest {

    @BeforeClass
    public static void startGame() {
        Phone.start();
    }

    @Before
    public void home() {
        Phone.home();
    }

    @Test
    public void startShowsTheTitleWithMusicAndThenTheMainMenu() {
        assertEquals(1, MenuScreen.brandIndex);
        // Track 0 is the menu music.
        assertEquals(Player.STARTED, SpriteImage.tracks[0].getState());
        assertEquals("Race", MenuScreen.currentItems[0]);
        assertEquals("Exit", MenuScreen.currentItems[7]);
    }

    @Test
    public void settingsTogglesMusicAndSavesOnLeaving() {
        Phone.choose("Settings");
        Phone.waitForMenu(1);
        // Selecting the first Settings row switches the music.
        Phone.press(Phone.SELECT);
        assertEquals("Music: Off", MenuScreen.currentItems[0]);
        // A stopped MMAPI player goes back to PREFETCHED.
        assertEquals(Player.PREFETCHED, SpriteImage.tracks[0].getState());
        Phone.press(Phone.BACK);
        // Leaving Settings sets saveNeeded, and the game loop clears it only after calling save.
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !GameConfig.saveNeeded;
            }
        });
        // The flag is set to true first, so a false value after load can only have come from the
        // saved record.
        GameConfig.optionFlags[0] = true;
        GameConfig.load();
        assertFalse(GameConfig.optionFlags[0]);

        Phone.choose("Settings");
        Phone.press(Phone.SELECT);
        assertEquals("Music: On", MenuScreen.currentItems[0]);
        assertEquals(Player.STARTED, SpriteImage.tracks[0].getState());
    }

    @Test
    public void soundSetsBothVolumesAndOpensHelp() {
        Phone.choose("Sound");
        Phone.waitForMenu(10);
        Phone.choose("Effects");
        Phone.waitForMenu(8);
        // The effects list opens with the row of the current level selected.
        assertEquals(GameConfig.sfxLevel, MenuScreen.selectedIndex);
        Phone.choose("Low");
        Phone.waitForMenu(10);
        assertEquals(1, GameConfig.sfxLevel);
        Phone.choose("Music volume");
        Phone.choose("Quiet");
        Phone.waitForMenu(10);
        assertEquals(1, GameConfig.musicLevel);
        Phone.choose("Help");
        Phone.waitForMenu(2);
        Phone.press(Phone.BACK);
        Phone.waitForMenu(10);
    }

    @Test
    public void helpAndAboutShowTheirTexts() {
        Phone.choose("Help");
        Phone.waitForMenu(2);
        assertTrue(join(MenuScreen.currentItems).indexOf("8/Brake 4/Left 6/Right") > 0);
        Phone.press(Phone.BACK);
        Phone.choose("About");
        Phone.waitForMenu(3);
        assertTrue(join(MenuScreen.currentItems).indexOf("Six cups") > 0);
    }

    @Test
    public void scoresShowLocalCupAndTrackBests() {
        Phone.choose("Scores");
        Phone.waitForMenu(24);
        assertArrayEquals(new String[]{"Local", "Online"}, MenuScreen.currentItems);
        Phone.choose("Local");
        Phone.choose("Cups");
        Phone.waitForMenu(14);
        assertEquals("~Bronze Cup", MenuScreen.currentItems[0]);
        // The default cup best of 7200 frames prints as 6:00.00 against the placeholder name.
        assertEquals("-> ---: 6:00.00", MenuScreen.currentItems[1]);
        Phone.press(Phone.BACK);
        Phone.choose("Tracks");
        Phone.waitForMenu(26);
        assertEquals("~Champions Cup 3", MenuScreen.currentItems[34]);
    }

    @Test
    public void cupListOpensOnlyTheFirstCup() {
        Phone.choose("Cup");
        Phone.waitForMenu(5);
        // With only cup 0 open by default, the down key (8) moves to the second cup, and selecting
        // it leads to menu 7.
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Phone.SELECT);
        Phone.waitForMenu(7);
    }

    @Test
    public void holdingRightOpensEveryTrack() {
        Phone.choose("Race");
        Phone.waitForMenu(4);
        assertEquals(3, MenuScreen.unlockedCount);
        Phone.press(Phone.BACK);
        // Forty repeats 50 ms apart keep the right bit set for about two seconds; afterwards all 6
        // x 3 tracks are open instead of 3.
        for (int i = 0; i < 40; i++) {
            GameConfig.host.keyRepeated(Canvas.KEY_NUM6);
            Phone.sleep(50);
        }
        GameConfig.host.keyReleased(Canvas.KEY_NUM6);
        Phone.choose("Race");
        Phone.waitForMenu(4);
        assertEquals(18, MenuScreen.unlockedCount);
    }

    @Test
    public void savedRecordKeepsSettingsBestsAndOpenCups() throws Exception {
        GameConfig.sfxLevel = 0;
        GameConfig.slotTimes[5] = 321;
        GameConfig.slotPlayers[5] = "Ann";
        GameConfig.levelBest[2] = 999;
        MenuScreen.unlocked[3][1] = 1;
        GameConfig.save();
        GameConfig.sfxLevel = 2;
        GameConfig.slotTimes[5] = 0;
        // Set to null so the assertions can only pass on a fresh array built by load.
        MenuScreen.unlocked = null;
        GameConfig.load();
        assertEquals(0, GameConfig.sfxLevel);
        assertEquals(321, GameConfig.slotTimes[5]);
        assertEquals("Ann", GameConfig.slotPlayers[5]);
        assertEquals(999, GameConfig.levelBest[2]);
        assertEquals(1, MenuScreen.unlocked[3][1]);
        // A track that was never opened stays 0 after the round trip.
        assertEquals(0, MenuScreen.unlocked[3][0]);

        // With no record, load gives the defaults.
        RecordStore.deleteRecordStore("settings");
        // With the store deleted, load recreates it empty and keeps the defaults: 2400 frames and
        // cup 0 open.
        GameConfig.load();
        assertEquals(2400, GameConfig.slotTimes[5]);
        assertEquals(0, MenuScreen.unlocked[3][1]);
        assertEquals(1, MenuScreen.unlocked[0][2]);
    }

    @Test
    public void rules() {
        Font font = MenuScreen.font;
        // The width of "one two" breaks the first line at its second space, the blank line between
        // the two '\n' gives "", and the final '\n' adds nothing.
        String[] rows = GameConfig.wrap("one two three\n\nfour\n", font.stringWidth("one two"), font);
        assertArrayEquals(new String[]{"one two", "three", "", "four"}, rows);
        rows = GameConfig.wrap("abcdef", font.stringWidth("abc"), font);
        assertArrayEquals(new String[]{"abc", "def"}, rows);

        assertEquals(0x0a141e, GameConfig.approach(0x000000, 0x141e28, 10));
        // 0xf0 moves by min(20, 15), so each channel lands exactly on 0xff.
        assertEquals(0xffffff, GameConfig.approach(0xffffff, 0xf0f0f0, 20));

        assertEquals("0:00.00", GameConfig.format(0));
        assertEquals("1:01.05", GameConfig.format(1221));
    }

    public static String join(String[] rows) {
        // Each row is followed by a space, so a phrase that wrapping split at a space can still be
        // found across rows.
        String text = "";
        for (int i = 0; i < rows.length; i++) {
            text += rows[i] + " ";
        }
        return text;
    }
}
