import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

/**
 * The tests' host for the applet, as a browser or javaws would be: its code base and document base
 * are src/main/webapp, it puts a Game in a Frame, calls init() and start(), and waits for the intro.
 * The mouse and the keys reach the Game as AWT 1.0 events on the AWT event thread.
 */
class AppletHost implements AppletStub, AppletContext {

	static final String TILES = ".0#1c3-20g39O40~48w50$60`61z62i63K64%65!66&67P80S83_93"
		+ "a100A102f104F106x120X121m140u141d142r160R161^162v163l164D166b167e180E183q200Q203y220Y222";

	/** The first exception that the game thread or the AWT thread did not catch; stop's ThreadDeath is none. */
	static volatile Throwable Failure;

	final Game game = new Game();
	final Frame frame = new Frame("Game");
	final URL base;

	AppletHost() throws Exception {
		Failure = null;
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { if (Failure == null && !(e instanceof ThreadDeath)) Failure = e; });
		base = new File("src/main/webapp/").toURI().toURL();
		game.setStub(this);
		game.setPreferredSize(new Dimension(640, 384));
		frame.add(game);
		frame.pack();
		frame.setVisible(true);
		game.init();
		game.start();
		waitFor(() -> Game.GameFlag == Game.INTRO_ACTIVE);
	}

	void close() {
		game.stop();
		game.destroy();
		if (Game.passwd != null)
			Game.passwd.dispose();
		Game.passwd = null;
		frame.dispose();
	}

	/** Waits up to 20 seconds for the condition; fails on an uncaught exception. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(5)) {
			if (Failure != null)
				throw new AssertionError(Failure);
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out: stage " + Game.Stage + ", flag " + Game.GameFlag + ", counter " + Game.GameCounter + ", player " + player());
		}
	}

	/** Writes a stage into the level data, one string of 20 tiles a row, 12 rows; see TILES. */
	static void stage(int n, String... rows) {
		for (int i = 0; i < 240; i++) {
			int at = TILES.indexOf(rows[i / 20].charAt(i % 20)) + 1;
			int end = at;
			while (end < TILES.length() && Character.isDigit(TILES.charAt(end)))
				end++;
			Level.Data[n * 240 + i] = Integer.parseInt(TILES.substring(at, end));
		}
	}

	void mouse(int x, int y, boolean click) throws Exception {
		EventQueue.invokeAndWait(() -> {
			game.mouseMove(new Event(game, Event.MOUSE_MOVE, null), x, y);
			if (click)
				game.mouseDown(new Event(game, Event.MOUSE_DOWN, null), x, y);
		});
	}

	void key(int key, boolean down) throws Exception {
		EventQueue.invokeAndWait(() -> {
			if (down)
				game.keyDown(new Event(game, Event.KEY_ACTION, null), key);
			else
				game.keyUp(new Event(game, Event.KEY_ACTION_RELEASE, null), key);
		});
	}

	/** Clicks START on the intro at Game.Stage and waits for the end of Get Ready. */
	void start(int stage) throws Exception {
		Game.Stage = stage;
		mouse(300, 303, true);
		ready();
	}

	static void ready() throws InterruptedException {
		waitFor(() -> Game.GameFlag == Game.GAME_ACTIVE && Game.GameCounter == Game.WAIT_START && player() != null);
	}

	static Player player() {
		for (Sprite bob : Game.Bobs)
			if (bob instanceof Player)
				return (Player) bob;
		return null;
	}

	//// AppletStub

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	//// AppletContext

	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(game)); }
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void showStatus(String status) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
