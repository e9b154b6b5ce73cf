/*
 * Shows a one-field form for the player's name, capped at ten characters. Its OK command stores
 * the text in FentaTia.playerName and calls toggleScreen, which brings the game canvas back
 * because this form is then the current screen.
 */
package fentatia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class HighScoreForm extends Form implements CommandListener
{

    private TextField nameField;

	public HighScoreForm()
	{
		super("HIGHSCORE");
        // If building the form throws, the error is printed and the form keeps whatever was added
        // before the failure.
        try {
            this.buildForm();
        }
        catch (Exception exn) {
            exn.printStackTrace();
        }
	}

	private void buildForm() throws Exception
	{
        nameField = new TextField("Please enter name (max. 10 chrs.)","",10,TextField.ANY);

        this.insert(0, nameField);

        this.setCommandListener(this);
        this.addCommand(new Command("Okay",Command.OK,1));
	}

    public void commandAction (Command c, Displayable d) {
        // Only an OK-type command reacts; any other type is ignored.
        switch (c.getCommandType()) {
            case Command.OK:
                FentaTia.playerName = nameField.getString();
                FentaTia.toggleScreen();
        }
    }    

}
