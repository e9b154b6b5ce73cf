package fentatia;

/**
 * Basic state model shared by all game views.
 * Holds the stage width, a pause flag, and a score counter.
 */

public abstract class GameState
{

	protected int width;
    protected int height;
	protected int score;
	protected boolean paused;

	/**
	 * score starts at 0. Only width has a getter, even though height is also stored.
	 */
	public GameState(int width, int height)
	{
        this.paused = false;
		this.width = width;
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

	public int getWidth()
	{
		return this.width;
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
