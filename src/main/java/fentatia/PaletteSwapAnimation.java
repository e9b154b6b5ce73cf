/*
 * Recolors two image pairs in place by replacing each pixel whose ARGB value equals an entry of
 * the current palette with the entry at the same index of a new palette. setPalette queues a
 * target slot, 0 or 1, with its new palette. Each update call that isn't skipped recolors one
 * pixel column of that slot's main image, then one column of its alternate image. When both images
 * are done, the new palette becomes current and the queue moves up. The graphics handles are
 * cached between calls and shared with remapColors, which relies on update having set them.
 */
package fentatia;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Surface animation which swaps the image color table
 * one pixel column per update, first on the main image and
 * then on the alternate image.
 * Every third update tick is skipped.
 */
public class PaletteSwapAnimation
{
    /**
     * Marks an empty queue entry.
     */
    private final int noIndex = -1;
    private int[] nextPalette0;
    private int[] nextPalette1;
    private int[] fromPalette;
    private int[] toPalette;
    private int[] palette0;
    private int[] palette1;
    private int[] pixelBuffer;
    private int[] altPixelBuffer;
    private boolean secondPass;
    private int speed = 13;
    private int scale = 1;
    private int column;
    private int columnCount;
    private int width;
    private int height;
    private int altWidth;
    private int altHeight;
    private int tick;
    private int slot;
    /**
     * Two-entry queue of target slots; queue[0] is the slot being recolored and queue[1] the one
     * waiting.
     */
    private int[] queue = new int[2];
    Image imageA;
    Image altImageA;
    Image imageB;
    Image altImageB;
    Image currentImage;
    Image currentAltImage;
    /**
     * Cached for the image of the current pass, and nulled when a pass ends so the next pass
     * fetches them from the other image.
     */
    Graphics graphics = null;
    DirectGraphics directGraphics = null;
    public PaletteSwapAnimation(Image imageA, 
        Image altImageA, Image imageB, Image altImageB, 
        int[] palette0, int[] palette1)
    {
        this.imageA = imageA;
        this.altImageA = altImageA;
        this.imageB = imageB;
        this.altImageB = altImageB;
        width = imageA.getWidth();
        height = imageA.getHeight();
        altWidth = altImageA.getWidth();
        altHeight = altImageA.getHeight();
        this.palette0 = palette0;
        this.palette1 = palette1;
        // Each buffer holds one strip scale columns wide, which is height * scale pixels, as read
        // by remapColors.
        pixelBuffer = new int[height * scale];
        altPixelBuffer = new int[altHeight * scale];
        secondPass = false;
        column = 0;
        columnCount = width / scale;
        queue[0] = noIndex;
        queue[1] = noIndex;
    }
    public void update()
    {
        ++tick;
        // With tick starting at 0, ticks 3, 6 and 9 return here, while ticks 1, 2, 4 and 5 do
        // work.
        if( tick % 3 == 0 ) return;
        if( queue[0] != noIndex )
        {
            slot = queue[0];
            // Slot 0 picks palette0, nextPalette0 and the A images; any other value picks the slot
            // 1 set.
            fromPalette = slot == 0 ? palette0 : palette1;
            toPalette = slot == 0 ? nextPalette0 : nextPalette1;
            currentImage = slot == 0 ? imageA : imageB;
            currentAltImage = slot == 0 ? altImageA : altImageB;
            if( !secondPass )
            {
                if( column < columnCount )
                {
                    if( graphics == null )
                        graphics = currentImage.getGraphics();
                    if( directGraphics == null )
                        directGraphics = DirectUtils.getDirectGraphics( graphics );
                    remapColors( pixelBuffer, fromPalette, toPalette, 
                        width, height, column );
                    ++column;
                }
                else
                {
                    // The tick that finds column equal to columnCount only switches passes and
                    // recolors nothing.
                    secondPass = true;
                    column = 0;
                    columnCount = altWidth / scale;
                    graphics = null;
                    directGraphics = null;
                }
            }
            else
            {
                if( column < columnCount )
                {
                    if( graphics == null )
                        graphics = currentAltImage.getGraphics();
                    if( directGraphics == null )
                        directGraphics = DirectUtils.getDirectGraphics( graphics );
                    remapColors( altPixelBuffer, fromPalette, toPalette, 
                        altWidth, altHeight, column );
                    ++column;
                }
                else
                {
                    // The new palette becomes current, so a later swap for this slot maps from
                    // these colors.
                    switch( slot )
                    {
                        case 0:
                            palette0 = nextPalette0;
                            break;
                        case 1:
                            palette1 = nextPalette1;
                            break;
                        default:
                            break;
                    }
                    secondPass = false;
                    column = 0;
                    graphics = null;
                    directGraphics = null;
                    if( queue[1] != noIndex )
                    {
                        queue[0] = queue[1];
                        queue[1] = noIndex;
                    }
                    else queue[0] = noIndex;
                    // Restores the main image width, because the second pass set columnCount to
                    // the alternate width.
                    columnCount = width / scale;
                }
            }
        }
    }
    private void remapColors( int[] pixels, int[] fromPal, int[] toPal, 
        int width, int height, int column )
    {
        // Limits drawing to the one strip being rewritten.
        graphics.setClip( column * scale, 0, 1 * scale, height );
        directGraphics.getPixels( pixels, 0, 1 * scale, 
            column * scale, 0, 1 * scale, height, DirectGraphics.TYPE_INT_8888_ARGB );
        
        nextPixel:
        for( int i = 0; i < pixels.length; ++i )
        {
            // Scans the palette in order, so the first equal entry wins; a pixel that equals no
            // entry is left unchanged, and alpha is part of the comparison.
            for( int j = 0; j < fromPal.length; ++j )
            {
                if( pixels[i] != fromPal[j] ) continue;
                pixels[i] = toPal[j];
                continue nextPixel;            
            }
        }
        // Writes the remapped strip back to the same place it was read from.
        directGraphics.drawPixels( pixels, true, 0, 1 * scale, 
            column * scale, 0, 1 * scale, height, 0, DirectGraphics.TYPE_INT_8888_ARGB );
    }
    public void setPalette( int[] palette, int target )
    {
        // With the queue empty the target starts at once; otherwise it goes into queue[1],
        // replacing any target already waiting there.
        int queueIndex = queue[0] == noIndex ? 0 : 1;
        queue[queueIndex] = target;
        switch( target )
        {
            case 0:
                nextPalette0 = palette;
                break;
            case 1:
                nextPalette1 = palette;
                break;
            default:
                break;
        }
    }
    /**
     * Checks both entries, so the slot being recolored counts as queued; passing noIndex reports
     * whether either entry is empty.
     */
    public boolean isQueued( int value )
    {
        for( int idx = 0; idx < queue.length; ++idx )
            if( queue[idx] == value ) return true;
        return false;
    }
}
