/*
 * Reads seventeen images back to back out of the /i.dat resource, using the byte counts in
 * imageSizes to find where each one ends, and then builds sprites from them. Two walkers get their
 * own transparent copies of the walker images, the same step deltas, the same route and different
 * seeds. The actor sprites and fifteen scenery pairs go into a Stage. Order inside run matters:
 * images must be decoded before prepareImages, which must finish before the walker sprites are
 * built.
 */
package fentatia;

import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Resource loading thread.
 * 
 * Reads the packed images from the /i.dat resource and builds the
 * sprites, the walkers and the stage from them.
 */

public class GameLoader extends Thread
{

    /**
     * Byte length of each image in file order; run reads exactly this many bytes per image from
     * the stream's first byte on, so each value also fixes where the next image begins, and the
     * array length sets images.length to 17.
     */
    private int[] imageSizes = new int[]
    {
        5211, 11183, 14061, 4556, 2352, 5195, 791,
        1950, 2541, 2431, 3731, 1849, 2774, 1724, 2647, 1365, 2992
    };
    
	// image buffer, read from 'i.dat'
	public Image[] images = new Image[imageSizes.length];

	protected TiledSprite walkerSprite;
	protected TiledSprite walkerZoomSprite;

    protected TiledSprite limousineSprite;
	protected TiledSprite limousineZoomSprite;

	/**
	 * Walker 0 is seeded with 1234 and walker 1 with 1234 + 2374 = 3608; PathWalker adds the
	 * current time to either.
	 */
	private long seed = 1234;
	public Stage stage;
	private boolean loaded = false;
	private boolean started = false;

    /**
     * Row n is the frame list selected when PathWalker calls setSequence(n): rows 0 to 3 while
     * moveTo walks, 5 for action 0, 6 while waiting or after action 2, and 4, 8 and 7 through its
     * step choices.
     */
    private int[ ][ ] walkFrames =
    {
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1 },
        {
        3, 3, 4, 4, 4, 5, 5, 6, 6, 3, 3, 4, 4, 4, 5, 5, 6, 6, 7, 7, 7, 7, 7, 7, 7, 7,
        7, 7, 7, 7, 7, 7, 7
        },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        {
        8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 9, 9, 9, 9, 10, 10, 10, 10, 9, 9, 9, 9
        },
        {
        11, 11, 11, 11, 12, 12, 12, 12, 13, 13, 13, 13, 12, 12, 12, 12, 13, 13, 13, 13,
        11, 11, 11
        }
    };

    private int[ ][ ] stepFrames = { { 0, 0 }, { 2, 2 },
        { 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2, 0 } };

    private int[ ][ ] lookFrames = { { 2  }, { 0 }, { 0 } };

    private int[ ][ ] flipFrames =
    {
        { 0, 0, 1, 1,  0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
        0, 0, 1, 1, 0, 0, 1, 1 }
    };

    /**
     * The fourth actor uses these rows with the same image as the second actor, and only its
     * sequences 1 and 3 get step deltas.
     */
    private int[ ][ ] climbFrames =
    {
        { 0 }, { 0 }, { 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2, 1, 1, 1,
        2, 2, 2 }, { 0 } };

    private int[ ][ ] idleFrames =
    {
        { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 0, 1, 1, 1, 0, 0, 0 },
        { 0, 0, 0, 0 }
    };

    private int[ ][ ] alertFrames =
    {
        { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 1, 2, 1, 2, 1, 0 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0 }
    };

    /**
     * These are x,y pairs, one per scenery sprite. The loop reads 15 pairs at indices 2*i and
     * 2*i+1.
     */
    private int[ ] spawnPositions =
    {
        520, 107, 545, 107, 155, 112, 100, 112, 235, 112, 260, 112, 300, 112, 335, 112, 
        405, 112, 500, 112, 75, 112, 557, 122, 580, 122, 110, 122, 15, 122
    };

    /**
     * Waypoint grid shared by both walkers: each row holds five x,y pairs for columns 0 to 4, and
     * -1 marks a missing waypoint. Row 0 has only column 3, (445, 110), which is the goal passed
     * to setRoute; rows 1 and 2 run along y 119 and y 123.
     */
    private final int[ ][ ] trackPositions =
    {
        { -1, -1, -1, -1, -1, -1, 445, 110, -1, -1 },
        { 160, 119, 260, 119, 360, 119, 445, 119, 520, 119 },
        { 160, 123, 260, 123, 360, 123, 445, 123, 520, 123 }
    };



	// buffer images for sprites and tiles
    protected Image backgroundImage;
	protected Image carpetImage;
	/**
	 * Decoded walker images, held only until prepareImages has drawn them onto transparent images
	 * and cleared these fields.
	 */
	protected Image walkerRaw;
	protected Image walkerZoomRaw;
    protected Image limousineImage;
    protected Image limousineZoomImage;
    protected Image flashImage;
    protected Image firstActorImage;
    protected Image firstActorZoomImage;
	protected Image thirdActorImage;
	protected Image thirdActorZoomImage;
	protected Image actorImage;
	protected Image actorZoomImage;
	protected Image sceneryImage;
    protected Image sceneryZoomImage;
    protected Image alertSceneryImage;
    protected Image alertSceneryZoomImage;
    
	protected Image walkerImage;
	protected Image walkerZoomImage;

    /**
     * Second transparent pair, drawn from walkerImage and walkerZoomImage, for walker 1's sprites.
     */
    protected Image walkerCopy;
    protected Image walkerZoomCopy;

	protected PathWalker[ ] walkers;

    /**
     * This must run after images[0] and images[1] are loaded. It builds walkerImage and
     * walkerZoomImage on fully transparent DirectUtils images (ARGB 0x00000000), then a second pair
     * drawn from those for the second walker.
     */
    private void prepareImages() {
        walkerImage = DirectUtils.createImage(walkerRaw.getWidth(),walkerRaw.getHeight(),0x00000000);
        DirectUtils.getDirectGraphics(walkerImage.getGraphics()).drawImage(walkerRaw,0,0,0,0);

        walkerZoomImage = DirectUtils.createImage(walkerZoomRaw.getWidth(),walkerZoomRaw.getHeight(),0x00000000);
        DirectUtils.getDirectGraphics(walkerZoomImage.getGraphics()).drawImage(walkerZoomRaw,0,0,0,0);

        walkerRaw = null;
        walkerZoomRaw = null;

        System.gc();

        // The copies are drawn from the transparent images built above, because the raw fields are
        // already null at this point.
        walkerCopy = DirectUtils.createImage(walkerImage.getWidth(),walkerImage.getHeight(),0x00000000);
        DirectUtils.getDirectGraphics(walkerCopy.getGraphics()).drawImage(walkerImage,0,0,0,0);

        walkerZoomCopy = DirectUtils.createImage(walkerZoomImage.getWidth(),walkerZoomImage.getHeight(),0x00000000);
        DirectUtils.getDirectGraphics(walkerZoomCopy.getGraphics()).drawImage(walkerZoomImage,0,0,0,0);
    }

	public void run()
	{
		// Set on entry, before any loading, while loaded stays false until the very end.
		this.started = true;

		InputStream is = this.getClass().getResourceAsStream("/i.dat");
		System.out.println("acquired: " + is.toString());
        
		try
		{

            for (int i = 0; i < images.length; i++) {
                
                int length = this.imageSizes[i];
                byte[ ] buffer = new byte[ length ];
                int offset = 0;

                do
                {

                    // read can return fewer bytes than asked for, so the loop keeps reading into
                    // the rest of the buffer until length reaches 0; for the 5211-byte first
                    // image, a first read of 4096 leaves a second read of 1115 at offset 4096.
                    int halfsz = is.read(buffer, offset, length);

                    offset += halfsz;
                    length -= halfsz;
                }
                while (length > 0);

                images[i] = Image.createImage(buffer, 0, buffer.length);
            }

            // The sizes are not needed after the loop; images was sized from them when the object
            // was built.
            imageSizes = null;
		}
		catch (IOException ioe)
		{
            // An I/O error ends the loop at the image being read, leaving it and later entries
            // null, and execution still continues past the finally block.
            ioe.printStackTrace();
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}

		// Slots 0 and 1 are the walker images; prepareImages reads these two fields, so they have
		// to be set first.
		walkerRaw = images[0];
		walkerZoomRaw = images[1];
        
		this.prepareImages();
        
        // The remaining slots map to fixed roles by position, so the order of imageSizes and of
        // the packed data must match this list.
        this.backgroundImage = this.images[2];
        this.carpetImage = this.images[3];
        this.limousineImage = this.images[4];
        this.limousineZoomImage = this.images[5];
        this.flashImage = this.images[6];
        this.firstActorImage = this.images[7];
        this.firstActorZoomImage = this.images[8];
        this.thirdActorImage = this.images[9];
        this.thirdActorZoomImage = this.images[10];
        this.actorImage = this.images[11];
        this.actorZoomImage = this.images[12];
        this.sceneryImage = this.images[13];
        this.sceneryZoomImage = this.images[14];
        this.alertSceneryImage = this.images[15];
        this.alertSceneryZoomImage = this.images[16];
        
		// Each zoomed sprite uses about twice the frame size of its normal one, for example 30x40
		// and 60x80 for the walkers.
		this.limousineSprite = new TiledSprite(this.limousineImage, 197, 50, new int[][]
					{
						{0}, {0}
					});
		this.limousineSprite.setStepDelta(0, 8, 0, 0);
		this.limousineSprite.setStepDelta(1, 12, 2, 0);

		this.limousineZoomSprite = new TiledSprite( this.limousineZoomImage, 394, 97, new int[][]
					{
						{0}, {0}
					});
		this.limousineZoomSprite.setStepDelta(0, 8, 0, 0);
		this.limousineZoomSprite.setStepDelta(1, 12, 2, 0);

		// Walker 0 uses walkerImage and walkerZoomImage, and walker 1 uses the copies, so the two
		// walkers never share an image. These fields end up holding walker 1's sprites.
		this.walkerSprite = new TiledSprite(walkerImage, 30, 40, this.walkFrames);
		// The walker offsets agree with how PathWalker's moveTo uses these sequences: 0 when x
		// must grow (3), 1 when it must shrink (-5), 2 when y must shrink (-1) and 3 when it must
		// grow (1).
		this.walkerSprite.setStepDelta(0, 3, 0, 0);
		this.walkerSprite.setStepDelta(1, -5, 0, 0);
		this.walkerSprite.setStepDelta(2, 0, -1, -1);
		this.walkerSprite.setStepDelta(3, 0, 1, 1);

		// No deltas are set on the zoomed sprite; PathWalker copies the main sprite's offsets onto
		// it in getSyncedShadowSprite.
		this.walkerZoomSprite = new TiledSprite(walkerZoomImage, 60, 80, this.walkFrames);
		this.walkers = new PathWalker[ 2 ];

		PathWalker walker = new PathWalker(this.walkerSprite, this.walkerZoomSprite, this.seed, 0);
		this.walkers[ 0 ] = walker;
		// PathWalker picks a random index here; the last entry (7) and the one before it (8) are
		// each allowed once per start, after which index 2 (4) is used instead.
		walker.setStepChoices(new int[ ]
		{ 6, 6, 4, 4, 8, 7 });
		// The goal (445, 110) is row 0, column 3 of trackPositions; start puts the sprite at the
		// spawn point with 4 added to y, giving (-150, 127).
		walker.setRoute(this.trackPositions, 445, 110, -150, 123);

		this.walkerSprite = new TiledSprite(walkerCopy, 30, 40, this.walkFrames);
		this.walkerSprite.setStepDelta(0, 3, 0, 0);
		this.walkerSprite.setStepDelta(1, -5, 0, 0);
		this.walkerSprite.setStepDelta(2, 0, -1, -1);
		this.walkerSprite.setStepDelta(3, 0, 1, 1);

		this.walkerZoomSprite = new TiledSprite(walkerZoomCopy, 60, 80, this.walkFrames);

		// The seed field is advanced in place, so walker 1 gets a different random sequence even
		// when both walkers are built in the same millisecond.
		walker = new PathWalker(this.walkerSprite, this.walkerZoomSprite, this.seed += 2374, 1);
		this.walkers[ 1 ] = walker;
		walker.setStepChoices(new int[ ]
		{ 6, 6, 4, 4, 8, 7 });
		walker.setRoute(this.trackPositions, 445, 110, -150, 123);

		TiledSprite firstActor = new TiledSprite(this.firstActorImage, 40, 40, this.stepFrames);
		firstActor.setStepDelta(0, 1, 0, 0);
		firstActor.setStepDelta(1, -4, 0, 0);

		TiledSprite firstActorZoom = new TiledSprite(this.firstActorZoomImage, 80, 80, this.stepFrames);

		TiledSprite secondActor = new TiledSprite(this.actorImage, 30, 40, this.lookFrames);
		secondActor.setStepDelta(0, 3, 0, 0);

		TiledSprite secondActorZoom = new TiledSprite(this.actorZoomImage, 60, 80, this.lookFrames);

		TiledSprite thirdActor = new TiledSprite(this.thirdActorImage, 54, 41, this.flipFrames);
		TiledSprite thirdActorZoom = new TiledSprite(this.thirdActorZoomImage, 108, 82, this.flipFrames);

		TiledSprite fourthActor = new TiledSprite(this.actorImage, 30, 40, this.climbFrames);
		fourthActor.setStepDelta(1, -3, 0, 0);
		fourthActor.setStepDelta(3, 0, -4, 0);

		TiledSprite fourthActorZoom = new TiledSprite(this.actorZoomImage, 60, 80, this.climbFrames);

		TiledSprite[ ] scenerySprites = new TiledSprite[ 30 ];
		TiledSprite sceneryZoomSprite = null;
		TiledSprite scenerySprite = null;

		// Fifteen passes fill the 30 scenery slots, with the sprite at an even index and its zoomed
		// sprite at the odd index after it.
		for (int i = 0; i < 15; i++)
		{
            
			scenerySprite = null;
			sceneryZoomSprite = null;

			switch (i)
			{
				case 0:
				case 1:
				case 3:
				case 5:
                    
					scenerySprite = new TiledSprite(this.sceneryImage, 30, 40, this.idleFrames);
					sceneryZoomSprite = new TiledSprite(this.sceneryZoomImage, 60, 80, this.idleFrames);
					break;
					
				// Indices 4, 8–11 and 13 get the alert pair. Every other index, including the
				// default, gets the idle pair.
				case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 13:

					scenerySprite = new TiledSprite(this.alertSceneryImage, 30, 40, this.alertFrames);
					sceneryZoomSprite = new TiledSprite(this.alertSceneryZoomImage, 60, 80, this.alertFrames);
					break;
                default: 
                    scenerySprite = new TiledSprite(this.sceneryImage, 30, 40, this.idleFrames);
                    sceneryZoomSprite = new TiledSprite(this.sceneryZoomImage, 60, 80, this.idleFrames);
			}

			// Only the sprite is given a spawn position here.
			scenerySprite.offsetX = this.spawnPositions[2 * i];
			// Example: pass 4 takes the alert pair, places its sprite at (235, 112) from entries 8
			// and 9, and stores the sprite in slot 8 and the zoomed sprite in slot 9.
			scenerySprite.offsetY = this.spawnPositions[(2 * i) + 1];

			scenerySprites[2 * i] = scenerySprite;
			scenerySprites[(2 * i) + 1] = sceneryZoomSprite;

			// Both sprites of each pair start on sequence 0, which is a row of tile 0 in both
			// idleFrames and alertFrames.
			scenerySprite.setSequence(0);
			sceneryZoomSprite.setSequence(0);
		}

		// The walkers are not passed to Stage; they are reached through the walkers field.
		this.stage = new Stage(firstActor, firstActorZoom, secondActor, secondActorZoom, thirdActor,
				thirdActorZoom, fourthActor, fourthActorZoom, scenerySprites);

		// This is set last, so it becomes true only after the walkers and stage exist.
		this.loaded = true;

	}

}
