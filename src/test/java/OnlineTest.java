import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Online scores against the score server stand-in, run as a separate process on the port that
 * game.jad's Score-URL names.
 */
public class OnlineTest {
    public static Process server;

    @BeforeClass
    public static void startGame() {
        Phone.start();
    }

    @Before
    public void startServer() throws Exception {
        server = new ProcessBuilder("java", "stubs/ScoreServer.java", "8085").inheritIO().start();
        // Polls until the server accepts a connection: 201 tries 100 ms apart, about 20 seconds,
        // after which the last connection error is thrown.
        for (int tries = 0; ; tries++) {
            try {
                new Socket("127.0.0.1", 8085).close();
                break;
            } catch (Exception notYet) {
                if (tries == 200) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
        Phone.home();
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /**
     * Sends a cup result to the stand-in as the game would.
     */
    public static void send(String cup, String name, int score) throws Exception {
        InputStream in = new URL(GameConfig.host.midlet.getAppProperty("Score-URL") + "?kind=1&level=" + GfxUtil.encode(cup) + "&name=" + name + "&score=" + score).openStream();
        in.close();
    }

    @Test
    public void newCupBestSentShowsItsPlace() throws Exception {
        // With Ann at 500, a time of 600 ranks after her, so the game should show place 2 of 2.
        send("Bronze Cup", "Ann", 500);
        Phone.choose("Cup");
        Phone.choose("Bronze Cup");
        // The third race of the cup, won in 600 frames.
        MenuScreen.currentStep = 2;
        Phone.finishIn(Phone.waitForRace(), 600);
        Phone.press(Phone.SELECT);
        Phone.waitForMenu(27);
        for (int menu : new int[]{28, 17, 16, 21, 22}) {
            Phone.press(Phone.SELECT);
            Phone.waitForMenu(menu);
        }
        Phone.press(Phone.SELECT);
        Phone.waitForMenu(29);
        assertEquals("Your place: 2 of 2", MenuScreen.currentItems[0]);
        Phone.press(Phone.SELECT);
        Phone.waitForTitle();
    }

    @Test
    public void onlineTableShowsTheCupsScores() throws Exception {
        send("Silver Cup", "Ann", 2500);
        send("Silver Cup", "Bruno", 2400);
        Phone.choose("Scores");
        Phone.choose("Online");
        Phone.choose("Silver Cup");
        Phone.waitForMenu(32);
        assertArrayEquals(new String[]{"~Silver Cup", "1. Bruno 2:00.00", "2. Ann 2:05.00"}, MenuScreen.currentItems);
        Phone.press(Phone.BACK);
        Phone.waitForMenu(33);
    }

    @Test
    public void stoppedServerShowsTheFailures() throws Exception {
        stopServer();
        Phone.choose("Scores");
        Phone.choose("Online");
        Phone.choose("Gold Cup");
        Phone.waitForMenu(31);
        Phone.press(Phone.BACK);
        Phone.waitForMenu(33);
    }
}
