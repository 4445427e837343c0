/*
 * Starts the game, chooses Exit on the main menu, waits until the emulator's current MIDlet is no
 * longer the game's, then checks that the menu music player was closed.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitFromTheMainMenuEndsTheProgram() {
        Phone.start();
        Phone.choose("Exit");
        // The exit runs on the game loop thread after its frame, so the test polls for it.
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != GameConfig.host.midlet;
            }
        });
        // The host closes the program's players when it is destroyed.
        assertEquals(Player.CLOSED, SpriteImage.tracks[0].getState());
    }
}
