/*
 * Opens the password dialog through the intro's menu and drives it on the AWT thread. A listed
 * word starts the game at its stage, a wrong or empty one keeps the dialog open, and closing the
 * window lets the menu open a new one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The password dialog, opened by ENTER PASSWORD on the intro of the running applet. */
public class PasswdFrameTest {

	AppletHost host;
	PasswdFrame dialog;

	@Before
	public void setUp() throws Exception {
		host = new AppletHost();
		// y 316 is the second menu item, the one that opens the dialog.
		host.mouse(300, 316, true);
		dialog = Game.passwd;
		assertNotNull(dialog);
		AppletHost.waitFor(dialog::isShowing);
	}

	@After
	public void tearDown() { host.close(); }

	/** Enter in the text field, or a click on OK. */
	void enter(String word, boolean ok) throws Exception {
		EventQueue.invokeAndWait(() -> {
			dialog.Input.setText(word);
			// Component 2 is the OK button, added after the label and the field; an ActionEvent on
			// either reaches PasswdFrame.action.
			Object source = ok ? dialog.getComponent(2) : dialog.Input;
			((java.awt.Component) source).dispatchEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ok ? "OK" : word));
		});
	}

	@Test
	public void aListedWordStartsTheGameAtItsStageWithFiveLives() throws Exception {
		enter("Dynamics", false);
		// 15 = (k + 1) * 5 gives k = 2, so Dynamics is the third word of Game.Passwords.
		assertEquals(15, Game.Stage);
		assertEquals(Game.GAME_ACTIVE, Game.GameFlag);
		assertEquals(5, Game.Lives);
		assertNull(Game.passwd);
		assertTrue(!dialog.isDisplayable());
		AppletHost.ready();
		assertEquals(15, Game.Stage);
	}

	@Test
	public void aWrongWordAndAnEmptyOneLeaveTheIntro() throws Exception {
		assertTrue(dialog.getComponent(2) instanceof Button);
		enter("Hydrophobia", true);
		assertEquals("", dialog.Input.getText());
		enter("", false);
		assertEquals(Game.INTRO_ACTIVE, Game.GameFlag);
		assertEquals(0, Game.Stage);
		assertEquals(dialog, Game.passwd);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void closingTheWindowLetsItOpenAgain() throws Exception {
		// A second click while the dialog is open keeps the same dialog.
		host.mouse(300, 316, true);
		assertEquals(dialog, Game.passwd);
		// closing works also once the text field has had the focus
		EventQueue.invokeAndWait(dialog.Input::requestFocus);
		AppletHost.waitFor(dialog.Input::hasFocus);
		// WINDOW_CLOSING reaches handleEvent as WINDOW_DESTROY, whose Close clears Game.passwd.
		EventQueue.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		assertNull(Game.passwd);
		host.mouse(300, 316, true);
		assertNotNull(Game.passwd);
		assertNotSame(dialog, Game.passwd);
	}
}
