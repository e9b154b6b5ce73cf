package fentatia;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image based sprite manager using a sheet split into tiles of given size.
 * Pre-caches lookup-table for faster drawing
 */
public class TiledSprite
{
    // contains xy offsets for each sub-frame image
    protected int[] tileOffsets;   
    
    // contains step XYP deltas for each sequence:
    // step[0] = xStepSize, step[1] = yStepSize, step[2] = phaseStepSize
    protected int[] stepDeltas;
    
    // contains all animations for sprite.  Sequences can be any length.
    // sequence[0] = frameIndex0, sequence[1] = frameIndex1 ...
    protected int[][] sequences;
    
    // sheet containing tile frames
    protected Image sheet;
    
    // total number of tiles in image
    protected int tileCount;
    
    // index of the current animation sequence
    protected int sequence = -1;
    
    // index of the current tile within the animation sub sequence
    protected int frameIndex;    
    
    // index of the drawable tile from lookup table
    protected int tile;
    
    // public character positioning values
    public int offsetX;
    public int offsetY;
    public int phase;

    // original image dimensions
    protected int imageWidth;
    protected int imageHeight;
    
    // individual tile dimensions
    protected int tileWidth;
    protected int tileHeight;
    
    /**
     * Load sheet with optional animation sequences.
     * Sequences can be null
     * If null is passed for sequences, static tile sequence will be used instead
     * @param sheet Image asset sheet to use
     * @param tileWidth individual image tile width
     * @param tileHeight individual image tile height
     * @param sequences Optional list of predetermined animation sequences
     */
    public TiledSprite( Image sheet, int tileWidth, int tileHeight, 
        int[][] sequences )
    {
        loadSheet( sheet, tileWidth, tileHeight, sequences );
    }
    
    /**
     * Load sheet with optional animation sequences.
     * Sequences can be null
     * If null is passed for sequences, static tile sequence will be used instead
     * @param sheet Image asset sheet to use
     * @param tileWidth individual image tile width
     * @param tileHeight individual image tile height
     * @param sequences Optional list of predetermined animation sequences
     */
    private void loadSheet( Image sheet, int tileWidth, int tileHeight, 
        int[][] sequences )
    {
        imageWidth = sheet.getWidth();
        imageHeight = sheet.getHeight();
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        // The sheet must divide evenly into tiles. A zero tile size throws ArithmeticException
        // here instead.
        if( ( imageWidth % tileWidth != 0 ) || 
            ( imageHeight % tileHeight != 0 ) )
        {
            throw new IllegalArgumentException(
                "Tile width or height does not match image dimensions" );
        }
        this.sheet = sheet;
        tileCount = ( sheet.getWidth() / tileWidth ) *
            ( sheet.getHeight() / tileHeight );
        if( sequences == null )
            sequences = new int[][]{ { 0, tileCount - 1 } };
        this.sequences = sequences;
        // Holds one x, y, phase triple per sequence, plus room for one index past the last
        // sequence. All start at zero.
        stepDeltas = new int[( sequences.length + 1 ) * 3];
        for( int i = 0; i < stepDeltas.length; ++i )
            stepDeltas[i] = 0;
        // build tile coordinate lookup table
        tileOffsets = new int[tileCount * 2];
        int drawStep = 0;
        // Tiles are numbered down each column first, then across. Example: a 64x32 sheet of 16x16
        // tiles gives 8 tiles, with tile 1 at (0,16) and tile 2 at (16,0).
        for( int i = 0; i < imageWidth; i += tileWidth )
        {
            for( int j = 0; j < imageHeight; j += tileHeight )
            {
                // The offsets are negated so that drawing the whole sheet at x plus the offset
                // puts the tile's corner at x,y.
                tileOffsets[drawStep] = -i;
                tileOffsets[drawStep + 1] = -j;
                drawStep += 2;
            }
        }
        // sequence starts at -1, so this first call is never skipped.
        setSequence( 0 );
    } 
    
    /** Set animation series to use
    @param index index of the sequence */
    public void setSequence( int index )
    {
        // Selecting the current sequence again keeps its frame position instead of restarting it.
        if( index == sequence ) return;
        sequence = index;
        // Starts on the last frame, so the first step wraps to frame 0 and isLastFrame is true
        // right after a switch.
        frameIndex = sequences[sequence].length - 1;
        tile = sequences[sequence][frameIndex];
    }
    
    /** Return active series index */
    public int getSequence()
    {
        return sequence;
    }
    
    /** Return true if current tile is final tile in sequence */
    public boolean isLastFrame()
    {
        return frameIndex == sequences[sequence].length-1;
    }
    
    /** Draw current frame from sequence at given x y */
    public void draw( Graphics graphics, int x, int y )
    {
        // The whole sheet is drawn shifted, so only the graphics clip keeps neighbouring tiles
        // from showing.
        DirectUtils.getDirectGraphics( graphics ).drawImage( sheet, 
            tileOffsets[2 * tile] + x, tileOffsets[2 * tile + 1] + y, 
            Graphics.LEFT|Graphics.TOP, 0 );
    }
    
    /** Draw given image tile to given graphics object */
    public void drawFrame( Graphics graphics, int x, int y, int tile )
    {
        // tile indexes the lookup table directly, so a value of tileCount or more throws.
        DirectUtils.getDirectGraphics( graphics ).drawImage( sheet, 
            tileOffsets[2 * tile] + x, tileOffsets[2 * tile + 1] + y, 
            Graphics.LEFT|Graphics.TOP, 0 );
    }
    
    /** Draw current frame from sequence at given x y, flipped horizontally */
    public void drawMirrored( 
        Graphics graphics, int x, int y )
    {
        // Flipping mirrors the tile columns too, so the tile's column is counted from the right.
        DirectUtils.getDirectGraphics( graphics ).drawImage( sheet, 
            tileWidth - imageWidth - tileOffsets[2 * tile] + x, tileOffsets[2 * tile + 1] + y, 
            Graphics.LEFT|Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL ); 
    }
    
    /** Advance to next sub frame in animation playlist */
    private void advanceFrame( int stepIndex )
    {
        ++frameIndex;
        if( frameIndex >= sequences[sequence].length ) frameIndex = 0;
        tile = sequences[sequence][frameIndex];
        // Position and phase move by the active sequence's deltas on every step, including the
        // step that wraps.
        offsetX += stepDeltas[sequence * 3];
        offsetY += stepDeltas[sequence * 3 + 1];
        phase += stepDeltas[sequence * 3 + 2];
    }
    
    /* Update animation step using sequence delta values */
    public void step()
    {
        advanceFrame( sequence );
    }
    
    /* Set XYP step delta values for animation sequence */
    public void setStepDelta( int sequence, int offsetX, int offsetY, int phase )
    {
        // sequence may range from 0 to sequences.length, and the deltas take effect only while
        // that sequence is active.
        stepDeltas[sequence * 3] = offsetX;
        stepDeltas[sequence * 3 + 1] = offsetY;
        stepDeltas[sequence * 3 + 2] = phase;
    }
    
    /**
     * Return current tile index
     */    
    public int getTile()
    {
        return tile;
    }
}
