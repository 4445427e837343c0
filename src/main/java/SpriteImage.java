import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SpriteImage {
    // The music: track 0 plays in the menus and tracks 1..6 in the races.
    public static Player[] tracks;
    public Image image;
    public int width;
    public int height;

    /**
     * Reads base + "/" + name and throws IOException when there is no such file.
     */
    public SpriteImage(String name) throws IOException {
        this(Image.createImage(GameConfig.base + "/" + name));
    }

    /**
     * A w x h region of source, from x, y. The flag is not used.
     */
    public SpriteImage(SpriteImage source, int x, int y, int w, int h, boolean unused) {
        // The region must lie within source. The image is copied with no transform.
        this(Image.createImage(source.image, x, y, w, h, Sprite.TRANS_NONE));
    }

    public SpriteImage(Image image) {
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
    }

    public void draw(Graphics graphics, int x, int y) {
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void load() {
        tracks = new Player[7];
        for (int n = 0; n < tracks.length; n++) {
            try {
                // A track that fails to load stays null, and only the error is printed.
                tracks[n] = Manager.createPlayer(SpriteImage.class.getResourceAsStream(GameConfig.base + "/track" + n + ".mid"), "audio/midi");
                tracks[n].realize();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void playTrack(int n) {
        playTrack(n, true);
    }

    /**
     * Starts track n from its beginning, once or looped, and stops the others. Nothing plays while
     * music is off in the settings.
     */
    public static void playTrack(int n, boolean loop) {
        // With music off this returns before stopping any other track.
        if (!GameConfig.optionFlags[0]) {
            return;
        }
        try {
            for (int i = 0; i < tracks.length; i++) {
                tracks[i].stop();
            }
            tracks[n].setMediaTime(0);
            // A loop count of -1 repeats without end.
            tracks[n].setLoopCount(loop ? -1 : 1);
            // musicLevel indexes volumes, so level 3 plays at 75.
            setVolume(tracks[n], GfxUtil.volumes[GameConfig.musicLevel]);
            tracks[n].start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * on keeps track n playing and starts it when it is stopped. off stops it.
     */
    public static void setTrack(int n, boolean on) {
        if (on) {
            // A track that is already playing is left running and is not restarted.
            if (tracks[n].getState() != Player.STARTED) {
                playTrack(n);
            }
        } else {
            try {
                tracks[n].stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setVolume(Player player, int level) {
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        // A player with no volume control keeps its own level.
        if (control != null) {
            control.setLevel(level);
        }
    }
}
