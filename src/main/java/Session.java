/**
 * reset makes a new one at every race start, so frames starts again at 0.
 */
public class Session {
    // Frames since the start of the race.
    public int frames;
    // Set when the race started after the unlock cheat: such a race sets no record.
    public boolean cheated;
}
