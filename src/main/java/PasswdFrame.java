import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;

//////////////////////////////////////////////////////////////////////
//// The password dialog opened by ENTER PASSWORD on the intro. A
//// password of Game.Passwords starts the game at its stage.
////
//////////////////////////////////////////////////////////////////////

class PasswdFrame extends Frame {

	Game game;
	TextField Input;

////////////////////////////////////////////////////////////////////////////////

	public PasswdFrame(Game game)
	{
		super("Enter Password");
		this.game = game;

		setLayout(new FlowLayout());
		add(new Label("Password :"));
		Input = new TextField(20);
		// An input method would listen to this window once the field has the focus, and AWT would
		// then no longer hand WINDOW_DESTROY to handleEvent.
		Input.enableInputMethods(false);
		add(Input);
		add(new Button("OK"));

		pack();
		show();
	}

////////////////////////////////////////////////////////////////////////////////

	// OK and Enter in the text field
	public boolean action(Event evt, Object what)
	{
		for (int k = 0; k < Game.Passwords.length; k++)
			if (Game.Passwords[k].equals(Input.getText()))
			{
				// The password at index k belongs to the end of stage (k + 1) * 5.
				Game.Stage = (k + 1) * 5;
				game.InitGame();
				Close();
				return true;
			}

		// A wrong or an empty word starts nothing
		Input.setText("");
		return true;
	}

////////////////////////////////////////////////////////////////////////////////

	public boolean handleEvent(Event evt)
	{
		if (evt.id == Event.WINDOW_DESTROY)
		{
			Close();
			return true;
		}
		return super.handleEvent(evt);
	}

	private void Close()
	{
		dispose();
		Game.passwd = null;		// so that ENTER PASSWORD opens it again
	}
}
