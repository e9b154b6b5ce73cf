/*
 * Drives one walker over a grid of waypoints toward a goal, using a random source to pick the
 * start row, the turns and the animations that interrupt the walk. After setRoute and
 * setStepChoices, start resets per-run state and puts the sprite at the spawn point, and activate
 * lets update run once per tick. update waits out a timer, then jumps to a random row and walks
 * waypoint to waypoint through chooseNextMove and moveTo, unless a zone for the chosen action
 * starts a scripted sequence. The shadow sprite receives the same sequence changes and steps as
 * the main sprite.
 */
package fentatia;

import java.util.Random;

/**
 * Animated sprite walker that navigates preset waypoints and
 * plays random actions. A seeded random source determines movement decisions.
 */

public class PathWalker
{
	TiledSprite sprite;
    /**
     * The shadow sprite's offsets change only in getSyncedShadowSprite, which copies them from the
     * main sprite.
     */
    TiledSprite shadowSprite;

	int[ ] stepChoices;
	int[ ][ ] grid;
	/**
	 * Wait timer: waitTicks rises and waitLimit falls by one per active update, starting from 0
	 * and 300, so the two meet after 150 updates.
	 */
	int waitLimit;
	int waitTicks;
	/**
	 * Updates left before another random action may start; it is set to 20 when an action's
	 * animation ends and decremented on every update, so it can go below 0.
	 */
	int cooldown;

	int tileX;
	int tileY;
    int column;
    int row;

    int goalX;
    int goalY;

	/**
	 * Last move in chooseNextMove's numbering: -1 none, 0 right, 1 left, 2 up, 3 down.
	 */
	int lastDirection;
	int idleTicks;
	int startX;
	int startY;

    /**
     * Scripted action for this run: 0, 1 or 2 selects the matching zone below, and -1 means none.
     */
    int action;
    int index;

	Random random;

	/**
	 * Each zone is an inclusive rectangle tested against the sprite's offsets in update: zone 0 is
	 * x 450–525, y 110–124; zone 1 is x 440–520, y 110–124; zone 2 is x 440–460, y 110–120.
	 */
	private final int zone0MinY = 110;
    private final int stepSize = 10;
    private final int tileSize = 40;
    private final int gridSpacing = 20;
    private final int shadowOffset = 4;
    private final int initialWait = 300;
	private final int zone0MinX = 450;
	private final int zone0MaxX = 525;
	private final int zone1MinY = 110;
	private final int zone0MaxY = 124;
	private final int zone1MinX = 440;
	private final int zone1MaxX = 520;
	private final int zone2MinY = 110;
	private final int zone1MaxY = 124;
	private final int zone2MinX = 440;
	private final int zone2MaxX = 460;
	private final int wallMinY = 110;
	private final int zone2MaxY = 120;

	boolean active;
    boolean attacking;
	boolean waiting;
	boolean stunned;
	boolean targetLocked;
    boolean lastChoiceUsed;
    boolean secondLastChoiceUsed;
    /**
     * Set when the walker completes its route or its scripted action; start leaves it unchanged,
     * and only clearFinished resets it.
     */
    boolean finished;

    /**
     * This class only ever clears reachedGoal; when it is true during a stunned update for action
     * 1 or 2, the walker drops its action and heads for the goal.
     */
    public boolean reachedGoal;

	public PathWalker(TiledSprite subject, TiledSprite shadow, long seed, int index)
	{
		this.sprite = subject;
		this.shadowSprite = shadow;

		this.random = new Random(System.currentTimeMillis() + seed);

        this.index = index;
        this.finished = false;
	}

    public int getIndex() {
        return index;
    }

	public void setRoute(int[ ][ ] waypoints, int goalX, int goalY, int spawnX, int spawnY)
	{
		this.goalX = goalX;
        this.goalY = goalY;

		this.grid = waypoints;

        this.startX = spawnX;
        this.startY = spawnY;
	}

	public void setStepChoices(int[ ] values)
	{
		this.stepChoices = values;
	}
    
	/**
	 * Resets per-run state and places the sprite at the spawn point with 4 added to y. It always
	 * returns false and leaves active false, so activate must follow before update does anything.
	 */
	public boolean start(int action)
	{
        this.lastChoiceUsed = false;
        this.secondLastChoiceUsed = false;
		this.waitTicks  = 0;
		this.active = false;
        this.attacking = false;

		this.idleTicks  = 0;
		this.waitLimit = this.initialWait;
		this.waiting = false;

		this.sprite.offsetX = this.startX;
		this.sprite.offsetY = this.startY + 2 + 2;

		this.action = action;

		this.stunned = false;
        this.reachedGoal = false;

		return false;
	}

    public void clearFinished() {
        this.finished = false;
    }

	/**
	 * Place the walker at the first waypoint of a random row of the grid.
	 * The choice is determined by the random seed.
	 */
	private void placeRandomly()
	{
		boolean validSpot = false;

		this.column = 0;
		while (!validSpot) {

            // A row is drawn again until its first waypoint exists; in the loader's grid row 0,
            // column 0 is -1, so only rows 1 and 2 are ever kept.
            this.row = Math.abs(this.random.nextInt()) % this.grid.length;

            this.sprite.offsetX = this.grid [this.row][(2 * this.column)];
            this.sprite.offsetY = this.grid [this.row][(2 * this.column) + 1];
            this.sprite.phase = this.sprite.offsetY;

            validSpot = this.grid[row][(2 * column) + 0] != -1;
        }

        // Zeroing the target keeps chooseNextMove from seeing the goal on this first call, and
        // lastDirection -1 makes its first choice random.
        this.tileX = 0; this.tileY = 0;
        this.targetLocked = false;
		this.lastDirection = -1;

		this.chooseNextMove();
	}

	/**
	 * Pick the next waypoint to walk to, or finish when the goal is reached.
	 */
	private void chooseNextMove( )
	{
        int direction = -1;
        boolean canUp, canDown, canLeft, canRight;
        canUp = this.isWalkable(this.column, this.row - 1);
        canDown = this.isWalkable(this.column, this.row + 1);
        canLeft = this.isWalkable(this.column - 1, this.row);
        canRight = this.isWalkable(this.column + 1,this.row);

        if ((this.tileX == this.goalX) && (this.tileY == this.goalY)) {
            this.active = false;
            this.finished = true;
        }
        else {
            // After a left step every later move is up, and after an up or down step the move is
            // right when possible, else left; these forced choices do not check isWalkable.
            // Example: from (520, 119) in row 1, a left step to (445, 119) is followed by up to
            // row 0, column 3, the goal (445, 110).
            if (this.lastDirection == 1)
                direction = 2;
            else if (this.lastDirection == 2 || this.lastDirection == 3) {
                if (canRight)
                    direction = 0;
                else
                    direction = 1;
            }
            else {
                switch( Math.abs(this.random.nextInt()) % 2) {
                    case 0:
                            if (canRight)
                                direction = 0;
                            else if(canLeft)
                                direction = 1;
                            else if(canUp)
                                direction = 2;
                            else
                                direction = 3;
                        break;
                    case 1:
                            if(canUp)
                                direction = 2;
                            else if(canDown)
                                direction = 3;
                            else if(canRight)
                                direction = 0;
                            else
                                direction = 1;
                        break;
                }
            }
            switch (direction) {
                case 0: this.column += 1; break;
                case 1: this.column -= 1; break;
                case 2: this.row -= 1; break;
                case 3: this.row += 1; break;
            }
            this.tileX = this.grid [this.row][(2 * this.column)];
            this.tileY = this.grid [this.row][(2 * this.column) + 1];

            // Once lastDirection is 1 it is never overwritten, so the walker keeps moving up until
            // placeRandomly resets it.
            if (this.lastDirection != 1) 
                this.lastDirection = direction;
        }
    }

    public boolean isWalkable(int column, int row) {
        // Outside the grid counts as not walkable. Columns range from 0 to half the row length
        // minus 1, which is 0–4 here. The entry read is grid[row][column], not the x of waypoint
        // column, so all of row 0 reads as blocked: every walk goes on to column 4 (x 520),
        // through action 0's zone, before it turns up to the goal.
        if (column < 0 ||
            column >= this.grid[0].length/2 ||
            row < 0 ||
            row >= this.grid.length)
                return false;
        else
            return this.grid[row][column] != -1;
    }

	public void activate( )
	{
		this.active = true;
	}

	public void update()
	{
		// An inactive walker advances none of its counters.
		if( !this.active ) return;

		// Placement happens once per start, the first time the wait timer runs out; waiting then
		// stays true.
		if( this.waitTicks >= this.waitLimit && ! this.waiting )
		{
			this.placeRandomly( );
			this.waiting = true;
		}

		// While an animation plays, both sprites step until the main sprite's last frame. Then a
		// stunned walker, which here can only come from action 0, finishes; any other walker
		// starts the 20-update cooldown.
		if( this.attacking )
        {
			if( ! this.sprite.isLastFrame( ) )
			{
				this.sprite.step( );
				this.shadowSprite.step( );
			}
            else
            {
                if( this.stunned ) {
					this.active = false;
                    this.finished = true;
					this.attacking = false;
					this.stunned = false;
                    return;
                }
                this.attacking = false;
                this.cooldown = 20;
            }
        }
		else
		{
			// prob is drawn on every update that is not animating, but only the random-action
			// branch uses it: values 0–110 are 111 of 1000, about an 11% chance per update.
			int prob = Math.abs( this.random.nextInt( ) ) % 1000;

			if( this.action != -1 )
			{
				if( ! this.stunned && ! this.targetLocked )
				{
					switch( this.action )
					{
						// Action 0 starts sequence 5 as soon as the sprite enters zone 0; when
						// that animation reaches its last frame, the walker is finished.
						case 0:
							if( this.sprite.offsetX >= this.zone0MinX && this.sprite.offsetX <=
									this.zone0MaxX && this.sprite.offsetY >= this.zone0MinY &&
									this.sprite.offsetY <= this.zone0MaxY )

							{
								this.stunned = true;
								this.sprite.setSequence( 5 );
								this.shadowSprite.setSequence( 5 );
								this.sprite.step( );
								this.shadowSprite.step( );
                                this.attacking = true;
							}
							break;
						// Actions 1 and 2 only lock here; the locked branch below then walks the
						// sprite to a fixed point.
						case 1:
							if( this.sprite.offsetX >= this.zone1MinX && this.sprite.offsetX <=
									this.zone1MaxX && this.sprite.offsetY >= this.zone1MinY &&
									this.sprite.offsetY <= this.zone1MaxY )
							{
								this.targetLocked = true;
							}
							break;
						case 2:
							if( this.sprite.offsetX >= this.zone2MinX && this.sprite.offsetX <=
									this.zone2MaxX && this.sprite.offsetY >= this.zone2MinY &&
									this.sprite.offsetY <= this.zone2MaxY )
							{
								this.targetLocked = true;
							}
							break;
					}
				}
			}

			if( this.targetLocked )
			{
				switch( this.action )
				{

					case 1:
						// Action 1 walks to (485, 115), becomes stunned, and then walks on to
						// (650, 115), where it finishes.
						if( this.sprite.offsetX == 485 && this.sprite.offsetY == 115 )
						{
							this.stunned = true;

							this.targetLocked = false;
						}
						else
							moveTo( 485, 115 );
						break;
					case 2:
						// Action 2 walks to (444, 119), then stands on sequence 6 until
						// reachedGoal is set.
						if( this.sprite.offsetX == 444 && this.sprite.offsetY ==
								119 )
						{
							this.stunned = true;
							this.targetLocked = false;
							this.sprite.setSequence( 6 );
							this.shadowSprite.setSequence( 6 );
						}
						else
							moveTo( 444, 119 );
						break;
				}
			}
			else if( this.stunned )
			{
				switch( this.action )
				{
					case 1:
						if( this.sprite.offsetX == 650 && this.sprite.offsetY == 115 )
						{
                            this.finished = true;
							this.active = false;
						}
						else
							moveTo( 650, 115 );
						break;
					case 2:
						break;
					// Any other action while stunned advances the counters and returns, skipping
					// the reachedGoal check below.
					default:
						this.waitTicks ++;
						this.cooldown --;
						this.waitLimit --;
                        return;
				}
                // Leaving the script points the target at the goal, so the walk branch heads
                // there; from (444, 119), moveTo first brings x to 445 and then moves y up to 110.
                if(this.reachedGoal) {
                    this.reachedGoal = false;
                    this.stunned = false;
                    this.attacking = false;
                    this.action = -1;
                    this.tileX = this.goalX;
                    this.tileY = this.goalY;
                }
			}
			else if( prob <= 110 && this.cooldown <= 0 && ! this.stunned )
			{
				// With six choices, indices 5 and 4 are each allowed once per start, and drawing
				// either one again plays index 2 instead; in the loader's list that means
				// sequences 7 and 8 at most once each, with 4 as the substitute.
				int choice = Math.abs( this.random.nextInt( ) ) % this.stepChoices.length;

                int maxChoice = this.stepChoices.length - 1;
				int jumpChoice = this.stepChoices.length - 2;

				if( choice == maxChoice && this.lastChoiceUsed ||
                    choice == jumpChoice && this.secondLastChoiceUsed )
						choice = 2;

				if( choice == maxChoice )
					this.lastChoiceUsed = true;
				else if( choice == jumpChoice )
					this.secondLastChoiceUsed = true;

				this.sprite.setSequence( this.stepChoices[ choice ] );
				this.shadowSprite.setSequence( this.stepChoices[ choice ] );
				this.sprite.step( );
				this.shadowSprite.step( );
				this.attacking = true;
			}
			else if( this.waitTicks < this.waitLimit )
			{
				this.sprite.setSequence( 6 );
				this.shadowSprite.setSequence( 6 );
			}
			else
			{
				// When the sprite reaches the target exactly, the walker finishes if the target is
				// the goal; otherwise chooseNextMove sets the next waypoint.
				moveTo( this.tileX, this.tileY );

				if( this.sprite.offsetX == this.tileX && this.sprite.offsetY == this.tileY )
                {
                    if (this.sprite.offsetX == this.goalX &&
                        this.sprite.offsetY == this.goalY)
                    {
                        this.active = false;
                        this.finished = true;
                    }
                    else
                        this.chooseNextMove();
				
                }
			}
		}

		this.waitTicks ++;
		this.cooldown --;
		this.waitLimit --;
	}

	/**
	 * Moves along one axis per call, x before y. Its direction numbers differ from
	 * chooseNextMove's: here 2 is down (sequence 3) and 3 is up (sequence 2). When the sprite is
	 * already at the destination, it still steps with the current sequence.
	 */
	private void moveTo( int destX, int destY )
	{
        int direction = -1;
		if( this.sprite.offsetX < destX )
		{
			this.sprite.setSequence( 0 );
			this.shadowSprite.setSequence( 0 );
            direction = 0;
		}
		else if( this.sprite.offsetX > destX )
		{
			this.sprite.setSequence( 1 );
			this.shadowSprite.setSequence( 1 );
            direction = 1;
		}
		else if( this.sprite.offsetY < destY )
		{
			this.sprite.setSequence( 3 );
			this.shadowSprite.setSequence( 3 );
            direction = 2;
		}
		else if( this.sprite.offsetY > destY )
        {
			this.sprite.setSequence( 2 );
			this.shadowSprite.setSequence( 2 );
            direction = 3;
        }
		this.sprite.step( );
		this.shadowSprite.step( );

		// If stepping carried the sprite past the destination, for example x from 518 to 521
		// toward 520, the offset is pulled back to it so the exact-equality checks in update can
		// succeed.
		switch( direction )
		{
			case 0 :
				if( this.sprite.offsetX >= destX )
					this.sprite.offsetX = destX;
				break;
			case 1 :
				if( this.sprite.offsetX <= destX )
					this.sprite.offsetX = destX;
				break;
			case 2 :
				if( this.sprite.offsetY >= destY )
					this.sprite.offsetY = destY;
				break;
			case 3 :
				if( this.sprite.offsetY <= destY )
					this.sprite.offsetY = destY;
				break;
		}
	}

	public boolean isTimerRunning()
	{
		return this.waitTicks < this.waitLimit;
	}

	public TiledSprite getActiveSprite()
	{
		if ( !active )
			return null;
		else
			return sprite;
	}

	public TiledSprite getSprite()
	{
		return sprite;
	}

    public TiledSprite getShadowSprite() {
        return shadowSprite;
    }

	/**
	 * This is the only place the shadow sprite's offsets follow the main sprite; while the walker
	 * is inactive it returns null without syncing.
	 */
	public TiledSprite getSyncedShadowSprite()
	{
		if( !active )
			return null;

		shadowSprite.offsetX = sprite.offsetX;
		shadowSprite.offsetY = sprite.offsetY;

		return shadowSprite;
	}

}
