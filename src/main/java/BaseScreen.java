import javax.microedition.lcdui.Graphics;

/**
 * tick runs once a frame from GfxUtil.run, and paint runs from GfxUtil.paint.
 */
public abstract class BaseScreen {
    // The one canvas every screen draws on. GfxUtil sets it when it is created.
    public static GfxUtil canvas;
    public int phase;

    public abstract void tick();

    public abstract void paint(Graphics graphics);

    /**
     * The canvas swaps this screen in at the start of its next frame.
     */
    public void show() {
        canvas.pendingScreen = this;
    }
}
