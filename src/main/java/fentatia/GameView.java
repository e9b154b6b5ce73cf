package fentatia;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for game views, providing a rendering loop,
 * input handling, and a debug performance overlay.
 */
public abstract class GameView extends FullCanvas implements Runnable
{
	public boolean running;
	public boolean showStats;

	private boolean active;
    private boolean fireEnabled;
    private boolean paused;
    private boolean actionPending;
    private boolean keyConsumed;

	public int gameAction;
	public int keyCode;

	public GameState model;
	public int frameDelay = 120;

	public long lastPaintTime;
    public long currentTime;

    public Display display;

	public int frameTime;
	public int maxFrameTime = 0;
	public int avgFrameTime = 0;
	public int frameCount = 0;
	public int totalFrameTime;

	public GameView(GameState state)
	{
        this.running = true;
		this.model = state;
		this.active = true;
        this.fireEnabled = false;

        this.paused = false;
        this.actionPending = false;
        this.keyConsumed = false;
	}

	public void setDisplay(Display display)
	{
		this.display = display;
	}

	public GameState getModel()
	{
		return model;
	}

	/**
	 * Frame tick. Called each cycle by the display scheduler.
	 * Enforces frame timing, updates entities and game logic,
	 * then requests the next repaint.
	 */
	public synchronized void run()
	{
        // Returning here skips the repaint below, which breaks the chain of paint, callSerially
        // and run, so clearing running stops the loop.
        if (!this.running) return;

        this.currentTime = System.currentTimeMillis();
		// The gap is measured from the start of the last paint. For example, 45 ms against a
		// frameDelay of 120 sleeps 75 ms. Before the first paint lastPaintTime is 0, so there is
		// no sleep.
		this.frameTime = (int) (currentTime - lastPaintTime);

		// frame rate limiter
		if (this.frameTime < this.frameDelay && lastPaintTime != 0)
		{
			try
			{
				// The subclass is told it is idle during the sleep and busy from the next call on.
				this.setLoading(false);   // sleeping
				Thread.sleep(frameDelay - frameTime);
			}
			catch (java.lang.InterruptedException ie)
			{

			}
		}

		this.setLoading(true);   // updating

        int screen = model.getScreen();

        this.updateEntities(screen);
        // Once a pending key has been seen by one tick, logic updates stop until that key is
        // released and keyReleased clears keyConsumed.
        if (!keyConsumed) this.updateLogic(screen);

        // Clear fired input only after the model has had a chance to consume it.
        if (actionPending) {
            // Setting this only after updateLogic lets the tick that sees the key act on it once.
            keyConsumed = true;
            actionPending = false;
        }

		// chain next repaint at end of current callback to keep the loop alive
		repaint();
	}

    public abstract void setLoading(boolean loading);

    public abstract void updateEntities(int screen);

    public abstract void updateLogic(int screen);

	// Guarded against overlapping paint calls in case serially has not yet fired.
	public final synchronized void paint(Graphics g)
	{
        // The timestamp is taken at the start of paint, so the next frameTime also covers drawing
        // and the delay before callSerially runs.
        this.lastPaintTime = System.currentTimeMillis();    

		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        int screen = model.getScreen();

		// setDisplay must have been called before the first paint, because paint ends by calling
		// display.callSerially.
		this.drawScene(g, screen);

		if (showStats) {
			this.drawStats(g, font);
		}

		// schedule the next frame tick after this paint completes
        display.callSerially(this);
	}

    public abstract void drawScene(Graphics g, int screen);

    // ========= INPUT ========= //

    public void keyPressed(int keyCode) {

        gameAction = getGameAction(keyCode);
        this.keyCode = keyCode;

        // While paused, or for a key with no game action (0), any press counts. Otherwise only
        // FIRE counts, and only after setFireHeld(FIRE) has run since the last resumeInput.
        if (this.paused || gameAction == 0) {
            actionPending = true;
        }
        else {
            switch (gameAction) {
                case FIRE:
                    if (fireEnabled)
                        actionPending = true;
                    break;
            }
        }
    }

    public void keyReleased(int keyCode) {

        // All key state is cleared, so the next press starts fresh and logic updates resume.
        actionPending = false;

        gameAction = 0;
        this.keyCode = 0;
        this.keyConsumed = false;
    }

    public void setFireHeld(int gameAction) {
        switch (gameAction) {
            case FIRE: fireEnabled = true;
        }
    }

    // Reset all keypad state when the screen is shown.
    public void showNotify() {
        actionPending = false;
        gameAction = 0;
        keyCode = 0;
        keyConsumed = false;
    }

    public void pauseInput() {
        this.paused = true;
    }

    public void resumeInput() {
        this.paused = false;
        // Resuming turns FIRE off again, so setFireHeld must be called once more to re-enable it.
        this.fireEnabled = false;
    }

    // ========= END OF INPUT ========= //

	public void drawOutlinedText(Graphics g, String text, int x, int y, int textColor, int outlineColor)
	{
		g.setColor(outlineColor);
		// The outline is four copies offset by one pixel, drawn before the text so the text ends
		// up on top.
		g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(textColor);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void clearScreen(Graphics g, int color)
	{
        // The caller's colour is restored afterwards.
        int savedColor = g.getColor();
		g.setColor(color);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(savedColor);
	}

	// ========= PERFORMANCE ANALYSIS ============== //
    
	public void drawStats(Graphics g, Font font)
	{
		int w = this.getWidth();
		int h = this.getHeight();

		// The stats only accumulate on frames where the overlay is drawn. For example, frames of
		// 40, 60 and 80 ms give a total of 180 and an average of 60.
		if (frameTime > maxFrameTime) maxFrameTime = frameTime;
		frameCount++;
		totalFrameTime += frameTime;
		avgFrameTime = totalFrameTime / frameCount;

		// draw performance info
		StringBuffer sbtext = new StringBuffer();
		sbtext.append("ac:");
		sbtext.append( Integer.toString(frameTime));
		sbtext.append("(" );
		sbtext.append( Integer.toString(frameDelay));
		sbtext.append(") mx:" );
		sbtext.append( Integer.toString(maxFrameTime));
		sbtext.append(" av:" );
		sbtext.append( Integer.toString(avgFrameTime));
		sbtext.append(" #" );
		sbtext.append( Integer.toString(frameCount));

		String text = sbtext.toString();
		sbtext = null;

		g.setFont(font);
		int tw = font.stringWidth(text) + 6;
		int th = font.getHeight();

		g.setColor(0xffffff);
		g.fillRect(3, h - th, tw, th);

		g.setColor(0x000000);
		g.drawRect(3, h - th, tw, th);

		g.drawString(text, 7, h, Graphics.LEFT | Graphics.BOTTOM);
	}

}
