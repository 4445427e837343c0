import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    public void startApp() {
        // The host calls startApp again after a pause. Only the first call builds the game.
        if (GameConfig.host != null) {
            return;
        }
        GameConfig.host = new GfxUtil(this);
        GameConfig.screenWidth = GameConfig.host.getWidth();
        GameConfig.screenHeight = GameConfig.host.getHeight();
        GameConfig.screenCenterX = GameConfig.screenWidth >> 1;
        GameConfig.screenCenterY = GameConfig.screenHeight >> 1;
        try {
            TextTable.load();
            // Premium is on only when the property is exactly "true". A missing property leaves it
            // off.
            GameConfig.premium = "true".equals(getAppProperty("Premium"));
            GameConfig.load();
            Display.getDisplay(this).setCurrent(GameConfig.host);
            // This screen becomes current on the first frame of the loop started below.
            GameConfig.host.pendingScreen = new MenuScreen(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loop thread starts even when the setup above threw.
        new Thread(GameConfig.host).start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * While a loading screen is building the next screen, the exit waits for it to finish.
     */
    public void exit() {
        if (MenuScreen.splashActive) {
            MenuScreen.exitRequested = true;
        } else {
            GameConfig.exitFlag = true;
        }
    }
}
