/*
 * Switches the display between the high-score form and the game canvas, and keeps the name typed
 * into that form in a shared static field.
 */
package fentatia;

import javax.microedition.lcdui.Display;

public  class FentaTia extends GameApp {
    static HighScoreForm highScoreForm;
    
	public static String playerName = null;
    
    /**
     * When any screen other than the form is current, the form is shown; the canvas comes back
     * only when the form is the current screen.
     */
    public static void toggleScreen() {
        if( Display.getDisplay(instance).getCurrent() == highScoreForm )
            Display.getDisplay(instance).setCurrent(canvas);
        else
             Display.getDisplay(instance).setCurrent(highScoreForm);
    }
    
	public FentaTia() throws Exception
	{
        super(new PaparazzoCanvas());
		super.attachDisplay(Display.getDisplay(this));
        
        highScoreForm = new HighScoreForm();
	}

	public void cleanup() 
	{

	}

}
