/*
 * Runs a tile-based platform game as an applet. A worker thread loads the level data, sounds and
 * sprite sheet, then loops at about 60 ticks per second, advancing sprites and blocks through
 * GameHandler and requesting repaints. Drawing uses two off-screen images: RescueBuffer holds the
 * static tile map, each frame starts from a copy of it in BackBuffer, sprites are layered on top
 * by priority, and paint scales the result to the applet size. GameFlag is the state both threads
 * read, and the mouse and key handlers switch it between intro, play, reset and password screens.
 * TileMap, Bobs and Blocks are static and shared with the Sprite and Block objects, which call
 * back into the collision, pickup and tile helpers below.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.net.MalformedURLException;
import java.net.URL;

public class Game extends Applet implements Runnable {

	// Globale Anwendungs Einstellungen...
	static final int FPS = 60;							// Frames per Second
	/**
	 * Integer division gives 16 ms, not 16.67, and the loop sleeps this long on top of the time
	 * each tick itself takes.
	 */
	static final int DELAY = (1000/FPS);				// Delay to achieve 60 Frames/Second

	/**
	 * The map is 20 columns by 12 rows of these cells, which is 640 by 384 pixels and matches
	 * dimScreenBuffer.
	 */
	static final int BLOCK_X_SIZE = 32;
	static final int BLOCK_Y_SIZE = 32;

 	// Spielzustaende
	static final int GAME_ACTIVE     = 0;	// Gameplay en action
	static final int INTRO_ACTIVE    = 1;
	static final int INIT_ACTIVE     = 2;	// Initialisation
	/**
	 * A transitional state: the next ResetLevel call, from either thread, rebuilds the current
	 * stage and then sets GAME_ACTIVE.
	 */
	static final int RESET_ACTIVE    = 3;
	/**
	 * Entered after every fifth stage and after the last one; a mouse click leaves it.
	 */
	static final int PASSWD_ACTIVE   = 4;

	/**
	 * These are fixed slot counts; GetNewSprite and GetNewBlock return false once every slot is
	 * taken.
	 */
	static final int MAX_SPRITES = 32;
	static final int MAX_BLOCKS	 = 48;
	/**
	 * PaintGame draws priority 0 first, so higher priorities end up on top.
	 */
	static final int MAX_PRIORITY = 3;	// Number of drawing priorities for the sprites

	/**
	 * GameCounter counts painted frames of the Get Ready phase; objects only run once it reaches
	 * 96, about 1.6 seconds at 60 frames.
	 */
	static final int WAIT_START = 96;

	/**
	 * These are tile codes in the level data that InitLevel turns into sprites; character literals
	 * are compared by their int value.
	 */
	static final int PLAYER_L            = 'S';
	static final int PLAYER_R            = 'P';

	// Blocktypen
	static final int BLOCK_GHOST         =  0;      // Hintergrundbild, bzw. Leerflaeche
	static final int BLOCK_WATER	   = 1;
	static final int BLOCK_CRUMBLE	  = 2;
	static final int BLOCK_PORTAL	    = 3;

	static final int PLATFORM = 93;

	static final int WORM_L				= 183;
	static final int WORM_R				= 180;

	static final int ROLLER_L			= 203;
	static final int ROLLER_R		   = 200;

	static final int FLYER_L			= 222;
	static final int FLYER_R		   = 220;

	static final int FIRE_L				= 161;
	static final int FIRE_R				= 160;

	static final int MINE				  = 140;

	static final int XEVIOUS_L		  = 'y';
	static final int XEVIOUS_R			= 'x';

	static final int ALIEN_L			  = 'f';
	static final int ALIEN_R			  = 'd';

	static final int FISH_L				= 'j';
	static final int FISH_R				= 'h';

	static final int SPIKE				  = 162;
 	static final int STOMPER		   = 163;
 	static final int FLASH			   = 164;

	static final int DROP				 = 166;
	static final int BALL				 = 167;

 	static final int MOVER_U		  = 141;
 	static final int MOVER_D		  = 142;

   /**
    * paint shows this text while GameFlag is INIT_ACTIVE; each loading step sets it and then calls
    * repaint.
    */
   static String LoadMessage = "";

	/**
	 * The game loop thread; null means no loop is running, which both init and start check.
	 */
	Thread MyThread;

	static final int LEFT = 0;
	static final int RIGHT = 1;

	/**
	 * Entry i is sin of i degrees scaled by 16384, so entry 90 is 16384 and entry 270 is -16384.
	 * The 90 entries past 360 repeat the first quarter turn, so i + 90 reads the cosine of i for
	 * any i below 360.
	 */
	static int[] SinusList = new int[450];

	/**
	 * 0 means no item, 1 means START and 2 means ENTER PASSWORD; mouseMove sets it from the
	 * pointer height.
	 */
	static int MenuFlag;			// Menuoption
	static int GameFlag;			// SpielplanStatus

	/**
	 * These hold the last key code pressed and released; they are cleared on game start, reset and
	 * return to the intro.
	 */
	static int KeyDownCode;
	static int KeyUpCode;

	/**
	 * Each flag is true from keyDown until keyUp of the same key.
	 */
	static boolean Key_L;
	static boolean Key_R;
	static boolean Key_U;
	static boolean Key_D;
	static boolean Key_F1;
	static boolean Key_F2;
	static boolean Key_F3;

	/**
	 * PaintGame counts it up to WAIT_START; GameHandler only runs objects once it equals
	 * WAIT_START.
	 */
	static int GameCounter;		// Initialisierungsphase
	/**
	 * Set to 200 when the last life is lost; PaintGame counts it down once per frame and returns
	 * to the intro at zero.
	 */
	static int OverCounter;		// Spielende (Game Over)
	/**
	 * Set to 100 when a life is lost; GameHandler counts it down and requests a reset at zero.
	 */
	static int DestroyedCounter;	// Hauptspiel gestoert

	static boolean GameOver;
	static long Score;
	static int Lives;
	static int Stage;

	static Dimension dimScreenSize;
	/**
	 * This is the fixed drawing resolution; paint stretches it to dimScreenSize.
	 */
	static Dimension dimScreenBuffer = new Dimension(640, 384);

	private static Image		  BackBuffer;
	private static Graphics	  MyGfx;

	/**
	 * Holds the tile map without sprites; CopyBlock and the Block objects write changes here, so
	 * they persist into every later frame.
	 */
	private static Image		  RescueBuffer;
	private static Graphics		  RescueGfx;

	static Image Title;

	static Image[] Player_Frames;
	static Image[] Platform_Frames;
	static Image[] Explo_Frames;

	static Image[] Worm_Frames;
	static Image[] Roller_Frames;
	static Image[] Flyer_Frames;

	static Image[] Fire_Frames;
	static Image[] Mine_Frames;
	static Image[] Xevious_Frames;
	static Image[] Alien_Frames;
	static Image[] Fish_Frames;

	static Image[] Spike_Frames;
	static Image[] Stomper_Frames;
	static Image[] Flash_Frames;
	static Image[] Drop_Frames;
	static Image[] Ball_Frames;

	static Image[] Mover_Frames;

	/**
	 * A sprite sheet of 32-pixel cells, 20 per row, which DrawBlock, MakeFrames and MakeBlocks cut
	 * from.
	 */
	static Image BobPic;

	/**
	 * The 20 by 12 cells of the current stage in row order; the index is column + row * 20.
	 */
	static int[] TileMap = new int[240];

	static AudioClip ExploSfx;
	static AudioClip JumpSfx;
	static AudioClip BlubberSfx;
	static AudioClip Blubber2Sfx;
	static AudioClip SpaceSfx;
	static AudioClip BonusSfx;

	/**
	 * There is one entry per five stages: PaintPasswd shows entry Stage / 5 - 1, so Stage 5 shows
	 * entry 0 and Stage 45 shows entry 8.
	 */
	static String[] Passwords =
	{
		"Hydrophobic",
		"Hydrophilic",
		"Dynamics",
		"Biomolecules",
		"Double Helix",
		"Flexibility",
		"Polymorphism",
		"Thermodynamics",
		"Macromolecules"
	};

	/**
	 * While true, Player_Collision never reports a hit.
	 */
	static boolean TrainerFlag;				// Trainer Mode activiert
	/**
	 * Non-null while a dialog exists; EnterPassword and mouseDown only create one when it is null.
	 */
	static PasswdFrame passwd = null;		// Password dialog

	MediaTracker m_mediaTracker = new MediaTracker(this);

	/**
	 * A null slot is free; slots are filled and scanned in index order.
	 */
	static Sprite [] Bobs = new Sprite[MAX_SPRITES];
	static Block  [] Blocks = new Block [MAX_BLOCKS];

	Level MyLevel;

	/**
	 * The cell index of tile 40, recorded by InitLevel; pickup 64 opens a portal block here.
	 */
	int PortalPos;

//////////////////////////////////////////////////////////////

	public Game() { setFont(new Font("Arial", Font.BOLD, 12)); }

////////////////////////////////////////////////////////////////////////////////

	public String getAppletInfo()
	{
		return "Name: Gulpy\r\n" +
			   "Author: Tobias Kellner\r\n" +
			   "(c)1998";
	}

////////////////////////////////////////////////////////////////////////////////

	public void init()
	{
		// Set first, so paint shows only the loading text until run reaches InitIntro.
		GameFlag = INIT_ACTIVE;
		requestFocus();				// Damit der Applet Tastatureingaben erhaelt

		// The table is filled before the thread starts, so sprites can read it from their first
		// tick.
		for (int i = 0; i < 450; i++)
			SinusList[i] = (int) (16384*Math.sin(i*2*Math.PI/360)); // 2^14

		// paint scales the 640 by 384 buffer to this size.
		dimScreenSize = size();

		BackBuffer = createImage(dimScreenBuffer.width, dimScreenBuffer.height);
		MyGfx = BackBuffer.getGraphics();

		RescueBuffer = createImage(dimScreenBuffer.width, dimScreenBuffer.height);
		RescueGfx = RescueBuffer.getGraphics();

		// The static reference is set before the thread starts, since sprites are created only
		// after loading.
		Sprite.game = this;			// damit Sprite-Objekte auf die Spielklasse zugreifen
								// koennen

		if (MyThread == null)
		{
			// init and start both create the thread only when none exists, so whichever runs
			// second does nothing.
			MyThread = new Thread(this);
			MyThread.start();
		}
	}

////////////////////////////////////////////////////////////////////////////////

	private void LoadLevel()
	{
		LoadMessage = "Loading level data, please wait...";
		repaint();

		// The level file is resolved against the code base, while sounds and images use the
		// document base.
		String filename = getCodeBase().toString() + "Lvl/Level.dat";

		try
		{
			// A malformed URL leaves MyLevel unset; InitLevel reads the static Level.Data, not
			// MyLevel.
			MyLevel = new Level(new URL(filename));
 	   	}
 	  	catch (MalformedURLException e) { /* ungueltige URL */ }
	}

////////////////////////////////////////////////////////////////////////////////

	private void LoadSfx()
	{
		LoadMessage = "Loading sounds, please wait...";
		repaint();

		// Paths are relative to the document base.
		ExploSfx = LoadAudioClip("Sfx/Explo.au");
		JumpSfx = LoadAudioClip("Sfx/Jump.au");
		BlubberSfx = LoadAudioClip("Sfx/Blubber.au");
		Blubber2Sfx = LoadAudioClip("Sfx/Blubber2.au");
		SpaceSfx = LoadAudioClip("Sfx/Space.au");
		BonusSfx = LoadAudioClip("Sfx/Bonus.au");
	}

////////////////////////////////////////////////////////////////////////////////

	private void InitGfx()
	{
		LoadMessage = "Loading graphics, please wait...";
		repaint();

		// LoadImage waits on the media tracker, so the sheet is complete before the crops below
		// read its source.
		BobPic = LoadImage("Gfx/Blocks.gif");
		Title = LoadImage("Gfx/Title.gif");

		LoadMessage = "Initializing graphics, please wait...";
		repaint();

		// MakeFrames takes count, x, y, width and height; here 6 cells are cut from (0,128)
		// rightward to (160,128).
		Player_Frames = MakeFrames(6, 0, 128, 32, 32);
		Platform_Frames = MakeFrames(1, 416, 128, 32, 32);
		Explo_Frames = MakeFrames(7, 192, 128, 32, 32);

		Worm_Frames = MakeFrames(6, 0, 288, 32, 32);
		Roller_Frames = MakeFrames(6, 0, 320, 32, 32);

		Flyer_Frames = MakeFrames(4, 0, 352, 32, 32);

		Fire_Frames = MakeFrames(2, 0, 256, 32, 32);
		Mine_Frames = MakeFrames(1, 0, 224, 32, 32);

		Xevious_Frames = MakeFrames(12, 0, 192, 32, 32);
		Alien_Frames = MakeFrames(4, 0, 160, 32, 32);
		Fish_Frames = MakeFrames(4, 128, 160, 32, 32);

		Spike_Frames = MakeFrames(1, 64, 256, 32, 32);
		Stomper_Frames = MakeFrames(1, 96, 256, 32, 32);
		Flash_Frames = MakeFrames(2, 128, 256, 32, 32);

		Drop_Frames = MakeFrames(1, 192, 256, 32, 32);
		Ball_Frames = MakeFrames(1, 224, 256, 32, 32);

 	  	Mover_Frames = MakeFrames(8, 32, 224, 32, 32);
	}

////////////////////////////////////////////////////////////////////////////////

 	// Kopiert den BackBuffer auf den Bildschirm bzw. zeigt die Lademeldung
 	public void paint(Graphics g)
 	{
		// During loading the text is drawn straight to the screen, and BackBuffer is ignored.
		if (GameFlag == INIT_ACTIVE)
		{
			// Loading screen schwarz
			g.setColor(Color.black);
			g.fillRect(0, 0, dimScreenBuffer.width, dimScreenBuffer.height);

			// Meldung schreiben
			g.setColor(Color.white);
			g.drawString(LoadMessage, 10, 20);

			return;
		}
		// BackBuffer is null until init creates it.
		if (BackBuffer != null)
			g.drawImage(BackBuffer, 0, 0, dimScreenSize.width, dimScreenSize.height, null);
 	}

////////////////////////////////////////////////////////////////////////////////

 	// Zeichnet je nach Spielzustand in den BackBuffer und ruft paint() auf
 	public void update(Graphics g)
 	{
		// Overriding update replaces AWT's default clear-then-paint, so the back buffer is drawn
		// first and copied without flicker.
		switch (GameFlag)
		{
			case GAME_ACTIVE:
				PaintGame(MyGfx); paint(g); break;
			case INTRO_ACTIVE:
				PaintIntro(MyGfx); paint(g); break;
			case INIT_ACTIVE:
				paint(g); break;
			case RESET_ACTIVE:
				// Nothing is painted this frame; ResetLevel is synchronized and returns early if
				// the game thread has already reset.
				ResetLevel(); break;
			case PASSWD_ACTIVE:
				PaintPasswd(MyGfx); paint(g); break;
		}
 	}

////////////////////////////////////////////////////////////////////////////////

	private void PaintPasswd(Graphics g)
	{
		g.setColor(Color.black);
		g.fillRect(0, 0, dimScreenBuffer.width, dimScreenBuffer.height);

		// Stage is 0 here only after LevelComplete wrapped past the last stage, so the ending text
		// replaces a password.
		if (Stage == 0)
		{
			g.setColor(Color.white);
			g.drawString("Super !!!", 100, 130);
			g.drawString("You made it - you've conquered all stages !", 100, 170);
			g.drawString("Gulpy escaped the dangerous caves.", 100, 190);

			g.drawString("Click here to continue...", 100, 250);
		}
		else
		{
			g.setColor(Color.white);
			g.drawString("And the Password is...", 254,  150);
			g.drawString("Click here to continue...", 252, 200);

			g.setColor(Color.yellow);
			// For example, Stage 10 shows Passwords[1].
			g.drawString(Passwords[Stage / 5 - 1], 280, 175);
		}
	}

////////////////////////////////////////////////////////////////////////////////

	private void PaintIntro(Graphics g)
	{
		// Loading screen schwarz
		g.setColor(Color.black);
		g.fillRect(0, 0, dimScreenBuffer.width, dimScreenBuffer.height);

		// Titelbild malen
		g.drawImage(Title, 128, 40, null);

		g.setColor(Color.white);
		g.drawString("written by Tobias Kellner", 232, 260);

		// The item under the pointer is drawn white and the other one gray.
		if (MenuFlag == 1)
			g.setColor(Color.white);
		else
			g.setColor(Color.gray);

		g.drawString("START", 290, 310);

		if (MenuFlag == 2)
			g.setColor(Color.white);
		else
			g.setColor(Color.gray);

		g.drawString("ENTER PASSWORD", 256, 324);
	}

////////////////////////////////////////////////////////////////////////////////

	// Zeichne den Block BlockNum aus dem Kachelbild an der X- und Y-Position auf die Grafik g.
	public static void DrawBlock(Graphics g, int BlockNum, int XPos, int YPos)
  	{
		// die Werte entsprechen dem Kachelraster
		int CurrentX = BlockNum % 20;
		// For example, BlockNum 45 gives column 5 and row 2, so the source cell starts at (160,
		// 64).
		int CurrentY = BlockNum / 20;

		CurrentX *= BLOCK_X_SIZE;
		CurrentY *= BLOCK_Y_SIZE;

		// Block malen
		g.drawImage(BobPic, XPos, YPos, XPos+BLOCK_X_SIZE, YPos+BLOCK_Y_SIZE,
			CurrentX, CurrentY, CurrentX + BLOCK_X_SIZE, CurrentY + BLOCK_Y_SIZE, null);
	}

	// ANMERKUNG : transparente Pixel werden mit mycolor gefuellt
	public static void DrawBlock(Graphics g, int BlockNum, int XPos, int YPos, Color mycolor)
	{
		// die Werte entsprechen dem Kachelraster
		int CurrentX = BlockNum % 20;
		// The background color fills transparent pixels, so a redrawn cell fully covers whatever
		// was there before.
		int CurrentY = BlockNum / 20;

		CurrentX *= BLOCK_X_SIZE;
		CurrentY *= BLOCK_Y_SIZE;

		// Block malen
		g.drawImage(BobPic, XPos, YPos, XPos+BLOCK_X_SIZE, YPos+BLOCK_Y_SIZE,
			CurrentX, CurrentY, CurrentX + BLOCK_X_SIZE, CurrentY + BLOCK_Y_SIZE,
			mycolor, null);
	}

////////////////////////////////////////////////////////////////////////////////

	// Malt die Tilekarte in den uebergebenen Puffer
	private void DrawScreen(Graphics g, int StageIndex)
	{
	// Nun soll die gesamte Spielflaeche im RescueGfx Puffer gespeichert werden
	   for (int i = 0; i < 240; i++)
		{
		    // All 240 cells are drawn with black behind them, so the buffer is fully overwritten
		    // without a separate clear.
		    int x = (i % 20) * BLOCK_X_SIZE;
		    int y = (i / 20) * BLOCK_Y_SIZE;
			DrawBlock(g, TileMap[i], x, y, Color.black);
		}
	}

	// Zeichne BOB's auf BACKBUFFER im Zusammenhang mit dem RescueBuffer sodass Spriteanimationen
	// flackerfrei sichtbar sind
	private void PaintGame(Graphics g)
	{
 		// Each frame starts from the tile map image, which erases the sprites of the last frame.
 		g.drawImage(RescueBuffer, 0, 0, Color.black, null);

		// Restore
		for (int i = 0; i < MAX_BLOCKS; i++)
		{
			// Read once: the game thread may clear the slot meanwhile.
			Block block = Blocks[i];
			// Blocks draw into RescueGfx, not g, so their changes reach the screen in the next
			// frame's copy.
			if (block != null)
				block.Copy(RescueGfx, TileMap);
		}

		// Each priority pass scans all 32 slots, so a sprite's slot index only orders it within
		// the same priority.
		for (int Counter = 0; Counter < MAX_PRIORITY; Counter++)
		{
		   	// Sprites zeichnen ab Prioritaet 0 aufsteigend
			for (int i = 0; i < MAX_SPRITES; i++)
			{
				Sprite bob = Bobs[i];
		 		if (bob != null)
					if ( (bob.Visible) && (bob.Priority == Counter) )
  						bob.Copy(g);
			}
		}

		// A black copy offset by 2 pixels sits under the white text as a shadow.
		g.setColor(Color.black);
		g.drawString("Score : " + Score, 20, 22);
		g.drawString("Lives : " + Lives, 302, 22);
		// Stage is zero-based inside the program, so 1 is added for display.
		g.drawString("Stage : " + (Stage + 1), 552, 22);

		g.setColor(Color.white);
		g.drawString("Score : " + Score, 18, 20);
		g.drawString("Lives : " + Lives, 300, 20);
		g.drawString("Stage : " + (Stage + 1), 550, 20);

      	// Initialisierungsphase des Levels...
		if (GameCounter < WAIT_START)
		{
			// Bit 3 makes the text blink: frames 0 to 7 show it and frames 8 to 15 hide it.
			if ((GameCounter & 8) == 0)
			{
				g.setColor(Color.black);
				g.drawString("Get Ready", dimScreenBuffer.width / 2 - 22, dimScreenBuffer.height / 2 - 2);
				g.setColor(Color.white);
				g.drawString("Get Ready", dimScreenBuffer.width / 2 - 24, dimScreenBuffer.height / 2 - 4);
			}
			// The counter advances per painted frame, not per GameHandler tick.
			GameCounter++;
		}

		// Level Zuende und Player ist Toast
		if (OverCounter > 0)
		{
			g.setColor(Color.black);
			g.drawString("Game Over", dimScreenBuffer.width / 2 - 22, dimScreenBuffer.height / 2 - 2);

			g.setColor(Color.white);
			g.drawString("Game Over", dimScreenBuffer.width / 2 - 24, dimScreenBuffer.height / 2 - 4);

			// This gives 200 frames of Game Over before the intro returns.
			if (--OverCounter == 0)
				InitIntro();
		}
	}

////////////////////////////////////////////////////////////////////////////////

 	public void InitIntro()
  	{
		KeyDownCode = 0;
		KeyUpCode = 0;

		// A new game then starts at stage 0 unless something sets Stage before InitGame.
		Stage = 0;			// Fuer naechsten Spielablauf vorbereiten

		MenuFlag = 0;
		GameFlag = INTRO_ACTIVE;
 	}

////////////////////////////////////////////////////////////////////////////////

	// wird beim Start eines neuen Spiels aufgerufen
 	public void InitGame()
 	{
		// InitGame starts at whatever Stage holds, clearing score and lives; ResetLevel keeps
		// both.
		KeyUpCode = 0;
		KeyDownCode = 0;

		Key_L = false;
		Key_R = false;
		Key_U = false;
		Key_D = false;
		Key_F1 = false;

		GameCounter = 0;
		OverCounter = 0;
		DestroyedCounter = 0;
		GameOver = false;

 		Score = 0L;
 		Lives = 5;

		// The slots are emptied before InitLevel fills them again from the map.
		for (int i = 0; i < MAX_SPRITES; i++)
			Bobs[i] = null;
		for (int i = 0; i < MAX_BLOCKS; i++)
			Blocks[i] = null;

   		InitLevel(Stage);
 		// This must follow InitLevel, which replaces spawn tiles before the map image is drawn.
 		DrawScreen(RescueGfx, Stage);

  		GameFlag = GAME_ACTIVE;
 	}

////////////////////////////////////////////////////////////////////////////////

	// Resettet Sprites und Level fuer eine Neuinitialisierung
 	public synchronized void ResetLevel()
 	{
		// The game thread and update both call this; only the first of them rebuilds the stage,
		// and never while GameHandler runs the sprites.
		if (GameFlag != RESET_ACTIVE)
			return;

		// This keeps Score, Lives and GameOver, unlike InitGame.
		KeyUpCode = 0;
		KeyDownCode = 0;

		Key_L = false;
		Key_R = false;
		Key_U = false;
		Key_D = false;
		Key_F1 = false;

		GameCounter = 0;
		OverCounter = 0;
		DestroyedCounter = 0;

		for (int i=0; i < MAX_SPRITES; i++)
			Bobs[i] = null;
		for (int i = 0; i < MAX_BLOCKS; i++)
			Blocks[i] = null;

   		// The slots were emptied above, so InitLevel fills them from the first index onward.
   		InitLevel(Stage);
 		DrawScreen(RescueGfx, Stage);

  		GameFlag = GAME_ACTIVE;
 	}

////////////////////////////////////////////////////////////////////////////////

	// Samt Steuer- und Sonderstein Behandlung
	private void InitLevel(int LevelNumber)
 	{
	    // In MapArray WORK sichern
		for (int i = 0; i < 240; i++)
			TileMap[i] = Level.Data[i + LevelNumber * 12 * 20];	 // 12 heights

		// Sonderbloecke erledigen
		for (int i = 0; i < 240; i++)
		{
				// This is the cell's pixel position, where a spawned sprite starts.
				int x = (i % 20) * BLOCK_X_SIZE;
				int y = (i / 20) * BLOCK_Y_SIZE;

				int tile = TileMap[i];

				switch (tile)
				{
					// The tile stays 39 in the map; a ghost block is added alongside it.
					case 39:
						GetNewBlock(new MyBlock(BLOCK_GHOST, i));
						break;
					case 40:
						PortalPos = i;		// Position des Portals merken
						break;
					case 50:
						GetNewBlock(new MyBlock(BLOCK_WATER, i));
						break;

					case PLAYER_L:
					case PLAYER_R:
						// PLAYER_L gives LEFT and PLAYER_R gives RIGHT.
						GetNewSprite(new Player(x, y, (tile == PLAYER_L) ? LEFT : RIGHT));
						// Spawn cells become empty background, so they neither draw nor block
						// movement.
						tile = BLOCK_GHOST;
						break;
					case PLATFORM:
						GetNewSprite(new Platform(x, y));
						tile = BLOCK_GHOST;
						break;

					case WORM_L:
					case WORM_R:
					case ROLLER_L:
					case ROLLER_R:
					case FLYER_L:
					case FLYER_R:

					case FIRE_L:
					case FIRE_R:

					case MINE:
					case MOVER_U:
					case MOVER_D:

					case XEVIOUS_L:
					case XEVIOUS_R:
					case ALIEN_L:
					case ALIEN_R:
					case SPIKE:
				 	case STOMPER:
				 	case FLASH:
				 	case BALL:
						GetNewSprite(new Enemy(x, y, tile));
						tile = BLOCK_GHOST;
						break;

					case FISH_L:
					case FISH_R:
						GetNewSprite(new Enemy(x, y, tile));
						// Fish cells are replaced by tile 48 rather than by empty background.
						tile = 48;
						break;

					case DROP:
						// This scans down row by row from the cell below to the first code from 1
						// to 19, the range GetObstacle treats as solid, and stores it in the
						// static Enemy.DropPos just before the Enemy is created.
						int j = i + 20;
						while ((TileMap[j] == BLOCK_GHOST) || (TileMap[j] >= 20))
							j += 20;
						Enemy.DropPos = j;
						GetNewSprite(new Enemy(x, y, tile));
						tile = BLOCK_GHOST;
						break;
				}
				// Cases that do not change tile write the original code back.
				TileMap[i] = tile;
		}
	}

////////////////////////////////////////////////////////////////////////////////

	public void destroy()
	{
		// Dropping references lets the images be collected; System.gc only requests a collection.
		m_mediaTracker = null;

		// Object BobPic
		BobPic = null;
		Title = null;

		Free(Player_Frames);
		Free(Platform_Frames);
		Free(Explo_Frames);

		Free(Worm_Frames);
		Free(Roller_Frames);
		Free(Flyer_Frames);

		Free(Fire_Frames);
		Free(Mine_Frames);

		Free(Xevious_Frames);
		Free(Alien_Frames);
		Free(Fish_Frames);

		Free(Spike_Frames);
		Free(Stomper_Frames);
		Free(Flash_Frames);

		Free(Drop_Frames);
		Free(Ball_Frames);

		Free(Mover_Frames);

		System.gc();
  	}

 	private void Free(Image[] image)
	{
		// This empties the elements of the shared array in place.
		for (int i = 0; i < image.length; i++)
			image[i] = null;
	}

////////////////////////////////////////////////////////////////////////////////

   	public void start()
	{
		// The host calls start after init and again after each stop; the new thread loads anew.
		if (MyThread == null)
		{
			// stop clears MyThread, so a restart runs the loading sequence again from the top.
			MyThread = new Thread(this);
			MyThread.start();
		}
 	}

////////////////////////////////////////////////////////////////////////////////

  	public void stop()
	{
		if (MyThread != null)
		{
	   		// Thread.stop ends the loop wherever it is, even mid-tick.
	   		MyThread.stop();
			// Cleared so that start can create and start a new thread.
			MyThread = null;
		}
  	}

////////////////////////////////////////////////////////////////////////////////

 	public void run()
 	{
		try
		{
			// The order matters: InitGfx needs nothing from the first two, but InitIntro leaves
			// INIT_ACTIVE only after everything has loaded.
			LoadLevel();
			LoadSfx();
			InitGfx();
			InitIntro();		// INIT_ACTIVE wurde vorher schon gesetzt

			while (true)
			{					// HAUPTSCHLEIFE
 				// Any other state spins without sleeping until a handler changes GameFlag.
 				switch (GameFlag)
				{
 					case GAME_ACTIVE: // fall through!!!
					case INTRO_ACTIVE:
					case PASSWD_ACTIVE:
						// The intro and password screens only repaint; the objects advance only in
						// play.
						if (GameFlag == GAME_ACTIVE)
							GameHandler();
						repaint();
						Thread.sleep(DELAY);
 						break;

					// update may perform this reset first, in which case this call returns at
					// once.
					case RESET_ACTIVE:
						ResetLevel();
						break;
 				}
 			}
		}
		catch (InterruptedException e) { stop(); }
 	}

////////////////////////////////////////////////////////////////////////////////

 	private synchronized void GameHandler()
 	{
		// This is synchronized with ResetLevel, so a reset never empties the slots while objects
		// run; a Handler returning false frees its slot.
		if (GameCounter == WAIT_START)	// Waiting until initialisation done
		{
			for (int i = 0; i < MAX_SPRITES; i++)
				if (Bobs[i] != null)
					if (!Bobs[i].Handler())
						Bobs[i] = null;

			for (int i = 0; i < MAX_BLOCKS; i++)
				if (Blocks[i] != null)
					if (!Blocks[i].Handler())
						Blocks[i] = null;
		}

		// Life lost: after 100 ticks the stage is rebuilt.
		if (DestroyedCounter > 0)	// FX Sequence of any Object
		{
			DestroyedCounter--;

			if (DestroyedCounter == 0)
				GameFlag = RESET_ACTIVE;
		}

		// Pickup 62 sets this to 200, so enemies stay frozen for 200 ticks.
		if (Enemy.Freeze > 0)
			Enemy.Freeze--;
 	}

////////////////////////////////////////////////////////////////////////////////

	private AudioClip LoadAudioClip(String filename)
	{
		// Clips are resolved against the document base and are started and stopped once while
		// loading.
		AudioClip myaudio = getAudioClip(getDocumentBase(), filename);
		myaudio.play();		// Kurztest
		myaudio.stop();

		return myaudio;
	}

////////////////////////////////////////////////////////////////////////////////

	private Image LoadImage(String filename)
	{
		Image myimage = getImage(getDocumentBase(), filename);
		// waitForAll also waits for every image added earlier; an interruption is ignored and the
		// image is returned anyway.
		m_mediaTracker.addImage(myimage, 0);

		try { m_mediaTracker.waitForAll(); }
		catch (InterruptedException e) {}

		return myimage;
	}

////////////////////////////////////////////////////////////////////////////////

	// Bilder <filename>01.gif, <filename>02.gif, ... laden
 	private Image[] LoadFrames(String filename, int count)
	{
		Image[] frames = new Image[count];

		String mybuffer;

		for (int i = 0; i < count; i++)
		{
			// The number is padded to two digits: i = 0 gives "01" and i = 9 gives "10".
			mybuffer = filename + ((i+1) < 10 ? "0" : "") + (i+1);
			mybuffer += ".gif";

			frames[i] = getImage(getDocumentBase(), mybuffer);
			m_mediaTracker.addImage(frames[i], i);
		}

		try { m_mediaTracker.waitForAll(); }
		catch (InterruptedException e) {}

		return frames;
	}

////////////////////////////////////////////////////////////////////////////////

	private Image[] MakeFrames(int count, int xpos, int ypos, int width, int height)
	{
		Image[] frames = new Image[count];

		for (int i = 0; i < count; i++)
		{
			// Each frame is the next cell to the right; Xevious, for example, takes 12 cells from
			// x 0 to 352 at y 192.
			CropImageFilter fcrop = new CropImageFilter(xpos, ypos, width, height);
			frames[i] = createImage(new FilteredImageSource(BobPic.getSource(), fcrop));
			xpos += width;		// Next object

			// Frames may share tracker IDs with earlier ones; waitForAll waits for every ID.
			m_mediaTracker.addImage(frames[i], i);
		}

		try { m_mediaTracker.waitForAll(); }
		catch (InterruptedException e) {}

		return frames;
	}

////////////////////////////////////////////////////////////////////////////////

	private Image[] MakeBlocks(int count, int blockwidth, int blockheight)
  	{
		Image[] MapBlock = new Image[count];

		int xsize = 20;

		int xcounter = 0;
		int ycounter = 0;

		// Bloecke zeilenweise (20 pro Zeile) aus dem Kachelbild ausschneiden
		for (int i = 0; i < count; i++)
		{
			// Cells go row by row, 20 per row; i = 25, for example, gives column 5 and row 1.
			xcounter = (i % xsize) * blockwidth;
			ycounter = (i / xsize) * blockheight;

			CropImageFilter myfilter = new CropImageFilter(xcounter, ycounter, blockwidth, blockheight);
			MapBlock[i] = createImage(new FilteredImageSource(BobPic.getSource(), myfilter));

			m_mediaTracker.addImage(MapBlock[i], i);
		}

		try { m_mediaTracker.waitForAll(); }
		catch (InterruptedException e) {}

		return MapBlock;
 	}

////////////////////////////////////////////////////////////////////////////////

	public boolean GetNewSprite(Sprite NewSprite)
   	{
		// This takes the lowest free slot; when all are full it returns false and the sprite is
		// not stored.
		for (int i = 0; i < MAX_SPRITES; i++)
			if (Bobs[i] == null)
			{
				Bobs[i] = NewSprite;
		   		return true;		// Mission accomplished
			}

		return false;
	}

   	public boolean GetNewBlock(Block NewBlock)
   	{
		// Same scheme as GetNewSprite, over the 48 block slots.
		for (int i = 0; i < MAX_BLOCKS; i++)
			if (Blocks[i] == null)
			{
				Blocks[i] = NewBlock;
		   		return true;		// Mission accomplished
			}

		return false;
	}

////////////////////////////////////////////////////////////////////////////////

 	private void EnterPassword()
 	{
		// At most one dialog is created while passwd is non-null.
		if (passwd == null)
			passwd = new PasswdFrame(this);		// Dialog starten
	}

////////////////////////////////////////////////////////////////////////////////

 	public boolean mouseMove(Event evt, int x, int y)
 	{
 		if (GameFlag == INTRO_ACTIVE)
 		{
			// Only the height matters: 310 and below selects ENTER PASSWORD, 296 to 309 selects
			// START, and anything above selects nothing.
			if (y >= 310)
				MenuFlag = 2;
			else if (y >= 296)
				MenuFlag = 1;
			else
				MenuFlag = 0;
		}

	    return true;
	}

////////////////////////////////////////////////////////////////////////////////

	// Menuauswahl im Intro und Weiter nach dem Passwortbildschirm
  	public boolean mouseDown(Event evt, int x, int y)
  	{
		// START starts play, so GameFlag is GAME_ACTIVE by the check below and that block is
		// skipped.
		if (GameFlag == INTRO_ACTIVE)
		{
			switch (MenuFlag)
			{
				case 1: InitGame(); break;
				case 2: if (passwd == null) passwd = new PasswdFrame(this); break;
			}
		}

		// After the final stage Stage is 0, so the click returns to the intro; otherwise it starts
		// the next stage.
		if (GameFlag == PASSWD_ACTIVE)
		{
			if (Stage == 0)
				GameFlag = INTRO_ACTIVE;
			else
				GameFlag = RESET_ACTIVE;
		}

		return true;
  	}

////////////////////////////////////////////////////////////////////////////////

 	public boolean keyDown(Event evt, int key)
 	{
		KeyDownCode = key;

		// These are AWT Event key constants; other keys only update KeyDownCode.
		switch (key)
 		{
			case Event.UP : Key_U = true; break;         // Hoch-Taste
			case Event.DOWN : Key_D = true; break;		 // Down-Taste
			case Event.LEFT : Key_L = true; break;		 // Links-Taste
			case Event.RIGHT : Key_R = true; break;		 // Rechts-Taste
			case Event.F1 : Key_F1 = true; break;
			case Event.F2 : Key_F2 = true; break;
			case Event.F3 : Key_F3 = true; break;
		}

		return true;
	}

////////////////////////////////////////////////////////////////////////////////

 	public boolean keyUp(Event evt, int key)
 	{
		KeyUpCode = key;

		switch (key)
 		{
			case Event.UP : Key_U = false; break;
			case Event.DOWN : Key_D = false; break;
			case Event.LEFT : Key_L = false; break;
			case Event.RIGHT : Key_R = false; break;
			case Event.F1 : Key_F1 = false; break;
			case Event.F2 : Key_F2 = false; break;
			case Event.F3 : Key_F3 = false; break;
		}

		return true;
  	}

////////////////////////////////////////////////////////////////////////////////

 	public boolean Player_Collision(Sprite Object)
	{
	 	// Wenn Trainer Mode aktiv ist
		if (TrainerFlag)
			return false;

		// Sonst
		for (int i = 0; i < MAX_SPRITES; i++)
		   	if (Bobs[i] != null)
				if (Bobs[i].Name.equals("Player") && (Player.Invincible == 0))
				{
					// Positions are 16.16 fixed point, so shifting by 16 gives pixels; a player
					// wholly above the top edge cannot be hit.
					if ((Bobs[i].YPos >> 16) + Bobs[i].GetHeight() < 0)
						return false;

					// Both boxes must overlap after a 2-pixel inset; for a 32-pixel player at x
					// 100 and a 32-pixel object, a hit needs object x between 71 and 129.
					if ( ((Object.XPos >> 16) < ((Bobs[i].XPos >> 16) + Bobs[i].GetWidth() - 2)) &&
						 ((Object.XPos >> 16) + Object.GetWidth() > ((Bobs[i].XPos >> 16) + 2)) &&
					  	 ((Object.YPos >> 16) < ((Bobs[i].YPos >> 16) + Bobs[i].GetHeight() - 2)) &&
						 ((Object.YPos >> 16) + Object.GetHeight() > ((Bobs[i].YPos >> 16) + 2)) )
					{
						// The player's slot is freed here, so the caller only needs the returned
						// true.
						PlayerKilled(Bobs[i].XPos, Bobs[i].YPos);
					   	Bobs[i] = null;
					   	return true;
					}
				}
		return false;
	}

	public void PlayerKilled(int xpos, int ypos)
	{
		// The explosion starts at the player's fixed-point position.
		GetNewSprite(new Explo(xpos, ypos));

		// Post-decrement: with 2 lives, 1 remains and the stage resets after 100 ticks; with 1,
		// Lives becomes 0 and Game Over runs.
		if (Lives-- > 1)
			DestroyedCounter = 100;
		else
		{
			OverCounter = 200;
			GameOver = true;
		}
 	}

	public void LevelComplete()
	{
		Stage++;

		// 50 stages fit in the level data; finishing the last wraps to stage 0.
		if (Stage == 50)
			Stage = 0;

		// Finishing stage index 4 makes Stage 5 and shows Passwords[0]; finishing index 49 wraps
		// to 0 and shows the ending text.
		if (((Stage % 5) == 0) || (Stage == 0))
			GameFlag = PASSWD_ACTIVE;
		else
			GameFlag = RESET_ACTIVE;
 	}

	public void LevelBack()
	{
		// Stage is clamped at 0, so going back from the first stage replays it.
		Stage--;

		if (Stage < 0)
			Stage = 0;

		GameFlag = RESET_ACTIVE;
	}

////////////////////////////////////////////////////////////////////////////////

	// Prueft, ob mysprite auf einer Plattform steht
	public boolean OnPlatform(Sprite mysprite)
	{
		for (int i = 0; i < MAX_SPRITES; i++)
			if (Bobs[i] != null)
			if (Bobs[i].Name.equals("Platform"))
			{
				// This requires horizontal overlap and a sprite bottom 0 to 4 pixels below the
				// platform top; with a top of 200 and height 32, pixel YPos 168 to 172 counts.
				if ( ((mysprite.XPos >> 16) < ((Bobs[i].XPos >> 16) + Bobs[i].GetWidth())) &&
				     ((mysprite.XPos >> 16) + mysprite.GetWidth() > ((Bobs[i].XPos >> 16))) &&
				     ((mysprite.YPos >> 16) + mysprite.GetHeight() >= ((Bobs[i].YPos >> 16))) )
					if ((mysprite.YPos >> 16) + mysprite.GetHeight() - ((Bobs[i].YPos >> 16)) <= 4)
						return true;
			}
		return false;
	}

	// Blockwert an der Pixelposition
	public int GetBlock(int xpos, int ypos)
	{
		// For example, pixel (70, 100) gives 2 + 3 * 20 = cell 62.
		int index = xpos / BLOCK_X_SIZE + ypos / BLOCK_Y_SIZE * 20;
		return TileMap[index];
	}

	// Blockwerte unter 40 (ausser Leerflaeche) tragen
	public boolean GetPlatform(int xpos, int ypos)
	{
		if (ypos < 0)
			return false;

		int index = xpos / BLOCK_X_SIZE + ypos / BLOCK_Y_SIZE * 20;

		// Codes 1 to 39 bear weight; 0 and 40 and above do not.
		if ((TileMap[index] == BLOCK_GHOST) || (TileMap[index] >= 40))
		   return false;
		else
		   return true;
	}

	public boolean GetObstacle(int xpos, int ypos)
	{
		if (ypos < 0)	// Wichtig: sonst negativer Index
			ypos = 0;

		int index = xpos / BLOCK_X_SIZE + ypos / BLOCK_Y_SIZE * 20;
		// Only codes 1 to 19 block, so 20 to 39 can be stood on but passed through sideways.
		if ((TileMap[index] == BLOCK_GHOST) || (TileMap[index] >= 20))
		   return false;
		else
		   return true;
	}

 	public void GetPickUp(int xpos, int ypos)
	{
		if (ypos < 0)
			return;

		int index = xpos / BLOCK_X_SIZE + ypos / BLOCK_Y_SIZE * 20;

		// Codes 60 to 67 are collected once: each is replaced by empty background both in the map
		// and on screen.
		switch (TileMap[index])
		{
			case 60 :
				Score += 500;
				CopyBlock(BLOCK_GHOST, index);
				BonusSfx.play();
				break;
			case 61 :
				Score += 100;
				CopyBlock(BLOCK_GHOST, index);
				BonusSfx.play();
				break;
			case 62 :
				Enemy.Freeze = 200;
				CopyBlock(BLOCK_GHOST, index);
				BlubberSfx.play();
				break;
			case 63 :
				Player.Invincible = 200;
				CopyBlock(BLOCK_GHOST, index);
				BlubberSfx.play();
				break;
	   		case 64 :
				// Portal oeffnen
				CopyBlock(BLOCK_GHOST, index);
				// The portal block is placed at the cell that tile 40 marked in InitLevel.
				GetNewBlock(new MyBlock(BLOCK_PORTAL, PortalPos));
				SpaceSfx.play();
				break;
			case 65 :
				Score += 250;
				CopyBlock(BLOCK_GHOST, index);
				BonusSfx.play();
				break;
			case 66 :
				Score += 50;
				CopyBlock(BLOCK_GHOST, index);
				BonusSfx.play();
				break;
			case 67 :
				Score += 1000;
				CopyBlock(BLOCK_GHOST, index);
				BonusSfx.play();
				break;
			default :
				break;		// nothing
		}
	}

	public void GetCrumble(int xpos, int ypos)
	{
		if (ypos < 0)
			return;

		int index = xpos / BLOCK_X_SIZE + ypos / BLOCK_Y_SIZE * 20;

		// The tile becomes 20 at once, which GetObstacle treats as open and GetPlatform still
		// treats as standable; the crumble block runs from here.
		if (TileMap[index] == 3)		// Bruchstein
		{
			TileMap[index] = 20;
			GetNewBlock(new MyBlock(BLOCK_CRUMBLE, index));
			Blubber2Sfx.play();
		}
	}

	public void CopyBlock(int BlockNum, int WorkIndex)
	{
		// Both the map and RescueBuffer are updated, so the change collides and shows from the
		// next frame on.
		TileMap[WorkIndex] = BlockNum;
 		DrawBlock(RescueGfx, BlockNum, (WorkIndex % 20) * BLOCK_X_SIZE,
            	 (WorkIndex / 20) * BLOCK_Y_SIZE, Color.black);
 	}

 	public void CopyBlock(Graphics g, int WorkIndex)
 	{
		// Negative indexes are ignored; the cell's current tile is redrawn into g.
		if (WorkIndex < 0)
			return;

   		DrawBlock(g, TileMap[WorkIndex], (WorkIndex % 20) * BLOCK_X_SIZE,
            	 (WorkIndex / 20) * BLOCK_Y_SIZE, Color.black);
 	}
} // end Game Klasse
