package fentatia;

/**
 * Basic state model shared by all game views.
 * Holds the screen code, a pause flag, and a score counter.
 */

public abstract class GameState
{

	protected int screen;
    protected int height;
	protected int score;
	protected boolean paused;

	/**
	 * score starts at 0. Only screen has a getter, even though height is also stored.
	 */
	public GameState(int screen, int height)
	{
        this.paused = false;
		this.screen = screen;
        this.height = height;
	}

	/**
	 * No bound is applied, and a negative value lowers the score.
	 */
	public void addScore(int points)
	{
		this.score += points;
	}

	public int getScore()
	{
		return this.score;
	}

	public int getScreen()
	{
		return this.screen;
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public boolean isPaused()
	{
		return this.paused;
	}

}
