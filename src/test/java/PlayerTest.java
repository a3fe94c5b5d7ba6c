/*
 * Plays stages through the running applet by pressing and releasing keys on the AWT thread, then
 * waits for the static Game, Player and Enemy fields to reach the states the rules lead to. Stage
 * 1 of the level data is played as loaded; other tests first write their own stage 0 with
 * AppletHost.stage. Keys stay down until released, and ready() waits out Get Ready before each
 * check on a new player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Playing the stages from START, through the running applet in the tests' host. */
public class PlayerTest {

	AppletHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppletHost();
		// TrainerFlag is static and toggled by F3, so a value left by an earlier test would change
		// what F1 and F2 do.
		Game.TrainerFlag = false;
	}

	@After
	public void tearDown() { host.close(); }

	static int x(Sprite bob) { return bob.XPos >> 16; }
	static int y(Sprite bob) { return bob.YPos >> 16; }

	@Test
	public void walksAndJumpsOnStageOne() throws Exception {
		host.start(0);
		Player player = AppletHost.player();
		host.key(Event.RIGHT, true);
		// the wall of the tile at column 5 stops the walk
		AppletHost.waitFor(() -> x(player) == 128);
		Thread.sleep(100);
		assertEquals(128, x(player));
		assertEquals(320, y(player));

		host.key(Event.UP, true);
		// Holding UP until the player is more than 64 pixels up lifts the feet well above the
		// wall's top, y 320.
		AppletHost.waitFor(() -> y(player) < 320 - 64);
		host.key(Event.UP, false);
		// over the wall, and down onto it
		AppletHost.waitFor(() -> x(player) > 128);
		host.key(Event.RIGHT, false);
		AppletHost.waitFor(() -> player.Angle == Player.JUMP_TOP);
		// Landing on the row-10 wall tile puts the feet on its top, y 320, so y is 320 - 32 = 288.
		assertEquals(288, y(player));
	}

	@Test
	public void aPickupAddsItsScore() throws Exception {
		host.start(0);
		host.key(Event.RIGHT, true);
		AppletHost.waitFor(() -> Game.Score == 100);
		assertEquals(0, Game.TileMap[10 * 20 + 3]);
	}

	@Test
	public void theKeyOpensThePortalAndEnteringItStartsTheNextStage() throws Exception {
		host.start(0);
		Player player = AppletHost.player();
		host.key(Event.RIGHT, true);
		host.key(Event.UP, true);
		// over both walls and the worm, invincible from the pickup at column 4, to the key at 18
		AppletHost.waitFor(() -> Game.TileMap[10 * 20 + 18] == 0);
		host.key(Event.UP, false);
		host.key(Event.RIGHT, false);
		// back to the portal at column 15, where the wall at column 14 stops the walk
		host.key(Event.LEFT, true);
		// The new stage makes a new Player, so a different instance shows the switch.
		AppletHost.waitFor(() -> Game.Stage == 1 && AppletHost.player() != player);
		AppletHost.ready();
		assertEquals(5, Game.Lives);
	}

	/** A worm walks at the player, who walks at the worm. */
	Player touchTheWorm() throws Exception {
		// Row 10 holds the player at column 1 and the worm at column 11, between walls and above a
		// floor of wall tiles.
		AppletHost.stage(0, WALL, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, "#P.........E.......#", WALL);
		host.start(0);
		host.key(Event.RIGHT, true);
		return AppletHost.player();
	}

	@Test
	public void anEnemysTouchCostsALifeAndRestartsTheStage() throws Exception {
		Player player = touchTheWorm();
		AppletHost.waitFor(() -> Game.Lives == 4);
		host.key(Event.RIGHT, false);
		AppletHost.waitFor(() -> AppletHost.player() != null && AppletHost.player() != player);
		AppletHost.ready();
		assertEquals(32, x(AppletHost.player()));
		assertEquals(0, Game.Stage);
	}

	@Test
	public void theLastLifeEndsInGameOverAndThenTheIntro() throws Exception {
		touchTheWorm();
		// Lives is set after start, so the worm's touch takes the last life.
		Game.Lives = 1;
		AppletHost.waitFor(() -> Game.GameOver && Game.OverCounter > 0);
		AppletHost.waitFor(() -> Game.GameFlag == Game.INTRO_ACTIVE);
		assertEquals(0, Game.Stage);
	}

	/** Starts the stage and ends it with the trainer keys. */
	void finish(int stage) throws Exception {
		host.start(stage);
		host.key(Event.F3, true);
		host.key(Event.F1, true);
		// F3 turns the trainer on and F1 ends the stage.
		AppletHost.waitFor(() -> Game.GameFlag == Game.PASSWD_ACTIVE);
	}

	@Test
	public void theFifthStagesEndShowsItsPasswordAndAClickGoesOnToStageSix() throws Exception {
		finish(4);
		// Stage index 4 is the fifth stage; its end leaves Stage at 5, the start of stage six.
		assertEquals(5, Game.Stage);
		host.mouse(300, 100, true);
		AppletHost.ready();
		assertEquals(5, Game.Stage);
	}

	@Test
	public void theEndOfStageFiftyShowsTheClosingScreenAndAClickReturnsToTheIntro() throws Exception {
		finish(49);
		assertEquals(0, Game.Stage);
		host.mouse(300, 100, true);
		assertEquals(Game.INTRO_ACTIVE, Game.GameFlag);
	}

	@Test
	public void theTrainerKeysActOnceAPress() throws Exception {
		host.start(1);
		host.key(Event.F1, true);
		Thread.sleep(100);
		assertEquals(1, Game.Stage);
		host.key(Event.F1, false);

		host.key(Event.F3, true);
		AppletHost.waitFor(() -> Game.TrainerFlag);
		Player first = AppletHost.player();
		host.key(Event.F1, true);
		AppletHost.waitFor(() -> Game.Stage == 2 && AppletHost.player() != first);
		AppletHost.ready();
		Player second = AppletHost.player();
		host.key(Event.F2, true);
		AppletHost.waitFor(() -> Game.Stage == 1 && AppletHost.player() != second);
		// the next stage's player runs only after Get Ready: F2, still held, must not act again
		AppletHost.ready();
		Thread.sleep(100);
		assertEquals(1, Game.Stage);

		host.key(Event.F3, false);
		// F3 has stayed down since its first press; it must be released and pressed again to
		// toggle the trainer off.
		host.key(Event.F3, true);
		AppletHost.waitFor(() -> !Game.TrainerFlag);
	}

	//// The rules the stages rest on, on stages written by the tests

	static final String WALL = "####################", ROOM = "#..................#", AIR = "....................";

	@Test
	public void landsOnTilesJumpsUpThroughOneWayTilesAndAWallEndsTheRise() throws Exception {
		AppletHost.stage(0, WALL, ROOM, ROOM, ROOM, "#....P.............#", ROOM, ROOM, ROOM,
			"#...............#..#", "#....-...---.......#", "#................#.#", WALL);
		host.start(0);
		Player player = AppletHost.player();
		// falls onto the one-way tile at column 5
		AppletHost.waitFor(() -> y(player) == 256 && player.Angle == Player.JUMP_TOP);
		host.key(Event.RIGHT, true);
		// Walking off that tile drops the player to the floor, feet on the bottom wall at y 352.
		AppletHost.waitFor(() -> y(player) == 320 && x(player) >= 9 * 32);
		host.key(Event.RIGHT, false);
		// up through the one-way tiles at columns 9 to 11 and onto them
		host.key(Event.UP, true);
		AppletHost.waitFor(() -> y(player) == 256 && player.Angle == Player.JUMP_TOP);
		host.key(Event.UP, false);
		host.key(Event.RIGHT, true);
		// to the wall at column 17, under the wall at column 16
		AppletHost.waitFor(() -> y(player) == 320 && x(player) == 16 * 32);
		host.key(Event.RIGHT, false);
		// the wall at column 16 above the head stops the jump at its bottom, y 288
		int[] top = { 320 };
		host.key(Event.UP, true);
		AppletHost.waitFor(() -> (top[0] = Math.min(top[0], y(player))) < 320);
		host.key(Event.UP, false);
		// The minimum is kept while waiting, since the player falls back to 320 before the check.
		AppletHost.waitFor(() -> { top[0] = Math.min(top[0], y(player)); return player.Angle == Player.JUMP_TOP; });
		assertEquals(288, top[0]);
	}

	@Test
	public void theFieldsEdgesAndWallsStopTheWalk() throws Exception {
		AppletHost.stage(0, AIR, AIR, AIR, AIR, AIR, AIR, AIR, AIR, AIR, AIR, "P.........#.........", WALL);
		host.start(0);
		Player player = AppletHost.player();
		host.key(Event.LEFT, true);
		Thread.sleep(200);
		assertEquals(0, x(player));
		host.key(Event.LEFT, false);
		host.key(Event.RIGHT, true);
		// The wall at column 10, x 320, stops the player at 320 - 32.
		AppletHost.waitFor(() -> x(player) == 288);
		host.key(Event.UP, true);
		// Jumping over the wall, the walk ends at the field's right edge, 640 - 32.
		AppletHost.waitFor(() -> x(player) == 608);
		Thread.sleep(200);
		assertEquals(608, x(player));
	}

	@Test
	public void crumbleGivesWayAndFallingOutOfTheFieldCostsALife() throws Exception {
		AppletHost.stage(0, WALL, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, "#....P.............#",
			"#....c.............#", ROOM, "#####c##############");
		host.start(0);
		Player player = AppletHost.player();
		// 'c' writes tile 3; the player is still at y 256 when standing on it first changes it.
		AppletHost.waitFor(() -> Game.TileMap[9 * 20 + 5] != 3);
		assertEquals(256, y(player));
		// The second crumble, in the bottom row, opens the way out of the field, which costs a
		// life.
		AppletHost.waitFor(() -> Game.TileMap[11 * 20 + 5] != 3);
		AppletHost.waitFor(() -> Game.Lives == 4);
		assertEquals(0, Game.TileMap[9 * 20 + 5]);
	}

	@Test
	public void freezeStopsTheEnemies() throws Exception {
		AppletHost.stage(0, WALL, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, "#Pz........e.......#", WALL);
		host.start(0);
		host.key(Event.RIGHT, true);
		// Walking onto the 'z' item at column 2 sets Enemy.Freeze.
		AppletHost.waitFor(() -> Enemy.Freeze > 100);
		host.key(Event.RIGHT, false);
		Sprite worm = Game.Bobs[1];
		int frozen = worm.XPos;
		Thread.sleep(300);
		assertEquals(frozen, worm.XPos);
		AppletHost.waitFor(() -> Enemy.Freeze == 0);
		AppletHost.waitFor(() -> worm.XPos != frozen);
	}

	@Test
	public void invincibilityLetsEnemiesPassAndEndsVisible() throws Exception {
		AppletHost.stage(0, WALL, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, "#Pi........E.......#", WALL);
		host.start(0);
		Player player = AppletHost.player();
		Sprite worm = Game.Bobs[1];
		host.key(Event.RIGHT, true);
		// Holding RIGHT, the player meets the worm after picking up the 'i' item at column 2; the
		// worm passing to its left shows no touch was taken.
		AppletHost.waitFor(() -> x(worm) < x(player));
		host.key(Event.RIGHT, false);
		assertEquals(5, Game.Lives);
		assertTrue(Player.Invincible > 0);
		AppletHost.waitFor(() -> !player.Visible);
		AppletHost.waitFor(() -> Player.Invincible == 0);
		// Visible is (Invincible & 4) == 0, which is true once the count reaches 0.
		assertTrue(player.Visible);
	}

	@Test
	public void aDropFallsFromTheCeilingToTheFloorBelowIt() throws Exception {
		AppletHost.stage(0, WALL, "#....D.............#", ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, ROOM, "#P.................#", WALL);
		host.start(0);
		Enemy drop = (Enemy) Game.Bobs[0];
		// The drop starts in row 1 at column 5 and is checked at y 352, the top of the bottom row.
		AppletHost.waitFor(() -> y(drop) == 11 * 32);
	}

	@Test
	public void everyStageHasOnePlayerAKeyAPortalAndASolidBottomRow() {
		for (int stage = 0; stage < 50; stage++) {
			int players = 0, keys = 0, portals = 0;
			for (int i = 0; i < 240; i++) {
				int tile = Level.Data[stage * 240 + i];
				players += (tile == Game.PLAYER_L || tile == Game.PLAYER_R) ? 1 : 0;
				keys += (tile == 64) ? 1 : 0;
				portals += (tile == 40) ? 1 : 0;
				// Indices 220 to 239 are row 11, the bottom row; tile 3 is the one 'c' writes.
				if (i >= 220)
					assertTrue("stage " + (stage + 1), tile >= 1 && tile < 20 && tile != 3);
			}
			assertEquals("stage " + (stage + 1), "1 1 1", players + " " + keys + " " + portals);
		}
	}

	@Test
	public void everyEnemyKindRunsOnTheFirstTenStages() throws Exception {
		java.util.Set<Integer> kinds = new java.util.TreeSet<>();
		host.start(0);
		// F3 is never released, so the trainer stays on, and each F1 press ends one stage.
		host.key(Event.F3, true);
		for (int stage = 0; stage < 10; stage++) {
			AppletHost.ready();
			Thread.sleep(1000);
			for (Sprite bob : Game.Bobs)
				if (bob instanceof Enemy)
					kinds.add(((Enemy) bob).Type);
			int next = stage + 1;
			host.key(Event.F1, true);
			AppletHost.waitFor(() -> Game.Stage == next);
			// The end of the fifth stage shows the password screen, which a click passes.
			if (next == 5) {
				AppletHost.waitFor(() -> Game.GameFlag == Game.PASSWD_ACTIVE);
				host.mouse(300, 100, true);
			}
		}
		// A TreeSet keeps the kinds sorted, so the string lists them in ascending order.
		assertEquals("[100, 102, 104, 106, 120, 121, 140, 141, 142, 160, 161, 162, 163, 164, 166, 167, 180, 183, 200, 203, 220, 222]",
			kinds.toString());
	}
}
