/*
 * Runs the applet in an AppletHost for each test and checks what init loads, how the intro's menu
 * follows the mouse, how a block is drawn over a colour, and that stop, start and destroy can be
 * called in turn. Each test gets a fresh host from setUp and closes it in tearDown, but Game's
 * fields are static and outlive the host.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UncheckedIOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The applet in its host: loading, the intro, drawing and the host's lifecycle. */
public class GameTest {

	AppletHost host;

	@Before
	public void setUp() throws Exception { host = new AppletHost(); }

	@After
	public void tearDown() { host.close(); }

	@Test
	public void initLoadsTheFilesAndShowsTheIntroWithTheItemUnderTheMouse() throws Exception {
		assertEquals(Game.INTRO_ACTIVE, Game.GameFlag);
		for (Image[] frames : new Image[][] { Game.Player_Frames, Game.Worm_Frames, Game.Mover_Frames })
			for (Image frame : frames) {
				assertEquals(32, frame.getWidth(null));
				assertEquals(32, frame.getHeight(null));
			}
		// 50 stages of 12 rows by 20 tiles make 12000 ints; index 10 * 20 + 1 is row 10, column 1
		// of the first stage.
		assertEquals(24000 / 2, Level.Data.length);
		assertEquals(Game.PLAYER_R, Level.Data[10 * 20 + 1]);

		// y 303 lights the first menu item and y 316 the second; the click at y 200 hits neither,
		// so the menu clears and the intro stays.
		host.mouse(300, 303, false);
		assertEquals(1, Game.MenuFlag);
		host.mouse(300, 316, false);
		assertEquals(2, Game.MenuFlag);
		host.mouse(300, 200, true);
		assertEquals(0, Game.MenuFlag);
		assertEquals(Game.INTRO_ACTIVE, Game.GameFlag);
	}

	@Test
	public void aLevelFileTooShortToReadIsAnError() throws Exception {
		assertThrows(UncheckedIOException.class, () -> new Level(new File("src/main/webapp/Game.jnlp").toURI().toURL()));
	}

	@Test
	public void aBlockDrawnWithAColourShowsItBehindItsClearPixels() {
		Game.BobPic = new BufferedImage(640, 384, BufferedImage.TYPE_INT_ARGB);
		BufferedImage field = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		new MyBlock(Game.BLOCK_WATER, 0).Copy(field.getGraphics(), new int[1], Color.red);
		assertEquals(Color.red.getRGB(), field.getRGB(16, 16));
	}

	@Test
	public void stopEndsTheGameThreadStartRunsItAgainAndDestroyFreesTheImages() throws Exception {
		// The thread is read before stop, because stop leaves MyThread null.
		Thread thread = host.game.MyThread;
		host.game.stop();
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertNull(host.game.MyThread);

		// the new thread loads anew and shows the intro, which sets the stage to 0
		Game.Stage = 3;
		host.game.start();
		AppletHost.waitFor(() -> Game.Stage == 0);
		host.start(0);

		host.game.stop();
		host.game.destroy();
		assertNull(Game.BobPic);
		assertNull(Game.Title);
		assertNull(Game.Player_Frames[0]);
		assertNull(Game.Mover_Frames[7]);
	}
}
