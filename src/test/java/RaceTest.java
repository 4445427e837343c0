/*
 * Plays races through the real MIDlet and checks results, points, cup unlocking and stored
 * records. The game is started once. Before each test the player is returned to the main menu, the
 * saved settings store is deleted, GameConfig is reloaded and the cheat flag is cleared, because
 * this state is static and lasts across tests. drive plays a race to its end by steering round
 * obstacles. Other tests set the car's speed, position and frame count directly and then follow
 * the menus by their ids.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Races, through the real MIDlet started once for this class. Every test starts at the main menu
 * with the default records.
 */
public class RaceTest {

    @BeforeClass
    public static void startGame() {
        Phone.start();
    }

    @Before
    public void home() throws Exception {
        Phone.home();
        RecordStore.deleteRecordStore("settings");
        GameConfig.load();
        // raceAfterTheUnlockCheatSetsNoRecord sets this flag, and without the reset it would carry
        // into the tests after it.
        GameConfig.cheatUnlocked = false;
    }

    /**
     * Holds 2 and changes lane before each obstacle in the car's lane, up to the result.
     */
    public static int drive() {
        GameScreen game = Phone.waitForRace();
        GameConfig.host.keyPressed(Canvas.KEY_NUM2);
        // Runs on the test thread while the game moves the car, and each pass checks every
        // obstacle against the current lane.
        while (game.position < GameScreen.LENGTH) {
            for (int i = 0; i < game.obstacles.length; i++) {
                int ahead = game.obstacles[i] - game.position;
                // Changes lane only for an obstacle 1 to 1499 units ahead in the car's lane. With
                // an obstacle at 3000 and the car at 2000, ahead is 1000, so from lane 0 it
                // presses 6 and from any other lane it presses 4.
                if (game.obstacleLanes[i] == game.lane && ahead > 0 && ahead < 1500) {
                    Phone.press(game.lane == 0 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
                }
            }
            Phone.sleep(20);
        }
        GameConfig.host.keyReleased(Canvas.KEY_NUM2);
        Phone.waitForMenu(12);
        return game.session.frames;
    }

    @Test
    public void singleRaceEndsWithItsResultAndATrackRecord() {
        Phone.choose("Race");
        Phone.choose("Bronze Cup 1");
        int steps = drive();
        assertEquals("1. Player " + GameConfig.format(steps), MenuScreen.currentItems[0]);
        assertTrue(MenuScreen.currentItems[1].startsWith("2. "));
        Phone.press(Phone.SELECT);
        Phone.waitForMenu(27);
        Phone.press(Phone.SELECT);
        Phone.waitForMenu(28);
        assertEquals("\u00ac-> Player: " + GameConfig.format(steps), MenuScreen.currentItems[1]);
        // Bronze Cup 1 is record slot 0, and the driven time becomes its record.
        assertEquals(steps, GameConfig.slotTimes[0]);
        Phone.press(Phone.SELECT);
        Phone.waitForMenu(13);
        Phone.choose("Continue");
        Phone.waitForTitle();
    }

    @Test
    public void wonCupOpensTheNextCupAndKeepsTheBest() {
        Phone.choose("Cup");
        Phone.choose("Bronze Cup");
        int total = 0;
        for (int race = 1; race <= 3; race++) {
            // The cup time kept as best is the sum of the three races' frame counts.
            total += drive();
            Phone.press(Phone.SELECT);
            Phone.waitForMenu(27);
            Phone.press(Phone.SELECT);
            Phone.press(Phone.SELECT);
            Phone.waitForMenu(17);
            // Each won race adds 10 points, so the totals read 10, 20 and 30.
            assertEquals("Player: " + 10 * race, MenuScreen.currentItems[0]);
            Phone.press(Phone.SELECT);
        }
        Phone.waitForMenu(16);
        assertEquals("You won the cup!", MenuScreen.currentItems[0]);
        // Winning opens the first entry of the next cup.
        assertEquals(1, MenuScreen.unlocked[1][0]);
        Phone.press(Phone.SELECT);
        Phone.waitForMenu(21);
        assertEquals(total, GameConfig.levelBest[0]);
        Phone.press(Phone.SELECT);
        Phone.waitForMenu(22);
        Phone.press(Phone.BACK);
        Phone.waitForMenu(15);
        Phone.press(Phone.SELECT);
        Phone.waitForTitle();
    }

    @Test
    public void pauseContinuesWhereTheCarWasAndRestartStartsAgain() {
        Phone.choose("Race");
        Phone.choose("Bronze Cup 2");
        GameScreen game = Phone.waitForRace();
        GameConfig.host.keyPressed(Canvas.KEY_NUM2);
        Phone.sleep(1000);
        GameConfig.host.keyReleased(Canvas.KEY_NUM2);
        Phone.press(Canvas.KEY_STAR);
        Phone.waitForMenu(11);
        int position = game.position;
        assertTrue(position > 0);
        Phone.choose("Settings");
        Phone.waitForMenu(1);
        Phone.press(Phone.BACK);
        Phone.waitForMenu(11);
        Phone.choose("Continue");
        Phone.waitForRace();
        assertTrue(game.position >= position);

        // Key -6 pauses as the star key does, reaching menu 11.
        Phone.press(-6);
        Phone.waitForMenu(11);
        Phone.choose("Restart");
        Phone.waitForRace();
        assertEquals(0, game.position);
        Phone.press(-7);
        Phone.waitForMenu(11);
        Phone.press(Phone.BACK);
        Phone.waitForMenu(4);
    }

    @Test
    public void obstacleStopsTheCarAndTheLastPlaceLosesTheCup() {
        Phone.choose("Cup");
        Phone.choose("Bronze Cup");
        GameScreen game = Phone.waitForRace();
        game.lane = game.obstacleLanes[0];
        game.speed = 100;
        // The car starts 50 units short of the obstacle at speed 100. After 200 ms it must stand
        // at obstacles[0] - 1, stopped just before the obstacle rather than past it.
        game.position = game.obstacles[0] - 50;
        Phone.sleep(200);
        assertEquals(game.obstacles[0] - 1, game.position);

        // The third race, last with 2 points: the opponents have 10, 5 and 3 and more.
        MenuScreen.currentStep = 2;
        Phone.finishIn(game, 9000);
        assertTrue(MenuScreen.currentItems[3].startsWith("4. Player "));
        Phone.press(Phone.SELECT);
        Phone.waitForMenu(17);
        assertEquals("Player: 2", MenuScreen.currentItems[3]);
        Phone.press(Phone.SELECT);
        Phone.waitForMenu(16);
        assertEquals("You lost the cup.", MenuScreen.currentItems[0]);
        assertEquals(0, MenuScreen.unlocked[1][0]);
        Phone.press(Phone.SELECT);
        Phone.waitForTitle();
    }

    @Test
    public void raceAfterTheUnlockCheatSetsNoRecord() {
        GameConfig.cheatUnlocked = true;
        Phone.choose("Race");
        Phone.choose("Gold Cup 3");
        Phone.finishIn(Phone.waitForRace(), 100);
        Phone.press(Phone.SELECT);
        Phone.waitForMenu(13);
        // Gold Cup 3 is slot 8, and its record stays 2400 although 100 frames is faster.
        assertEquals(2400, GameConfig.slotTimes[8]);
        Phone.choose("Continue");
        Phone.waitForTitle();
    }
}
