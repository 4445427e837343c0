import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen {
    public static GameScreen activeGame;
    public static int gameMode;
    public static boolean levelSolved;
    public int resultCode;
    public Session session = new Session();

    public GameScreen() {
        activeGame = this;
    }

    public void reset(boolean restart) {
    }

    public void tick() {
    }

    public void paint(Graphics graphics) {
    }
}
