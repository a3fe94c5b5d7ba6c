import java.awt.Graphics;

//////////////////////////////////////////////////////////////////////
//// This class represents all the baddies appearing in the levels.
//// The enemy positions are stored in 16:16 fixed point format which
//// allows movement at subpixel level. The enemy movement follows
//// its own rules which is implemented in the corresponding function.
//// Furthermore, most of the animations are hard coded arrays which
//// define the animation frames and the frame duration.
////
//////////////////////////////////////////////////////////////////////

class Enemy extends Sprite {

    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    ////                                                     /////
    ////      CONSTANTS                                      /////
    ////                                                     /////
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////

    //// Movement types
    static final int WALK = 0;
    /**
     * These codes only select which behaviour method Handler runs, so their values only need to
     * differ.
     */
    static final int WALK_FALL = 1;
    static final int FLY = 2;
    static final int HOVER = 3;
    static final int JUMP = 4;
    static final int FLASH = 5;
    static final int DROP = 6;

    //// Animation of all the baddies
    static final int[] Anim_Worm_R = { 0, 2, 1, 2, 2, 2, 1, 2, -1 };
    /**
     * Each array is pairs of frame index and duration, ended by -1. A left array must have the
     * same layout as its right partner, because Handler swaps Anim without resetting FrameCount.
     */
    static final int[] Anim_Worm_L = { 3, 2, 4, 2, 5, 2, 4, 2, -1 };
    static final int[] Anim_Roller_R = { 0, 2, 1, 2, 2, 2, 1, 2, -1 };
    static final int[] Anim_Roller_L = { 3, 2, 4, 2, 5, 2, 4, 2, -1 };
    static final int[] Anim_Flyer_R = { 0, 2, 1, 2, -1 };
    static final int[] Anim_Flyer_L = { 2, 2, 3, 2, -1 };
    static final int[] Anim_Fire = { 0, 2, 1, 2, -1 };
    /**
     * A single frame with duration 255 never changes on screen; the sequence just restarts every
     * 256 calls.
     */
    static final int[] Anim_Mine = { 0, 255, -1 };
    static final int[] Anim_Xevious = { 0, 2, 1, 2, 2, 2, 3, 2, 4, 2, 5, 2, 6, 2, 7, 2, 8, 2, 9, 2, 10, 2, 11, 2, -1 };
    static final int[] Anim_Alien_R = { 0, 2, 1, 2, -1 };
    static final int[] Anim_Alien_L = { 2, 2, 3, 2, -1 };
    static final int[] Anim_Fish_R = { 0, 6, 1, 6, -1 };
    static final int[] Anim_Fish_L = { 2, 6, 3, 6, -1 };
    static final int[] Anim_Spike =    { 0, 255, -1 };
    static final int[] Anim_Stomper =  { 0, 255, -1 };
    static final int[] Anim_Flash =    { 0, 2, 1, 2, -1 };
    static final int[] Anim_Drop =     { 0, 255, -1 };
    static final int[] Anim_Ball =     { 0, 255, -1 };
    static final int[] Anim_Mover =    { 0, 2, 1, 2, 2, 2, 3, 2, 4, 2, 5, 2, 6, 2, 7, 2, -1 };

    //// Jump data for the spike (up jump)
    static int[] Jump_Spike = new int[205];
    //// Jump data for the stomper (down jump)
    static int[] Jump_Stomper = new int[205];
    //// Jump data for the ball (up/down jump)
    static int[] Jump_Ball = new int[78];

    //// Fill the non-zero parts of the jump tables
    static {
        // Entries 20 to 27 raise the spike 4 pixels each, 32 in all, and entries 39 to 54 lower it
        // 2 pixels each. The zero entries are pauses. Each table sums to zero, so the enemy
        // returns to its start height every cycle; the stomper table is the same with the signs
        // flipped.
        for (int i = 20; i < 28; i++) {
            Jump_Spike[i] = 2;
            Jump_Stomper[i] = -2;
        }
        for (int i = 39; i < 55; i++) {
            Jump_Spike[i] = -1;
            Jump_Stomper[i] = 1;
        }
        // These 24 values sum to zero: 22 up, two zeros, 22 down, moving the ball 44 pixels up and
        // back. They fill entries 24 to 47, leaving pauses of 24 and 30 calls around the arc.
        int[] ball = { 3, 3, 2, 3, 2, 2, 2, 1, 2, 1, 1, 0, 0, -1, -1, -2, -1, -2, -2, -2, -3, -2, -3, -3 };
        System.arraycopy(ball, 0, Jump_Ball, 24, ball.length);
    }

    //// Freeze counter, enemies do not move while it is set
    static int Freeze;
    //// Drop position used by the DROP item
    static int DropPos;

    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    ////                                                     /////
    ////      MEMBER VARIABLES                               /////
    ////                                                     /////
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////

    //// Enemy type
    int Type;
    //// Movement behaviour of the enemy
    int MoveType;
    //// Initial position of the enemy in the level
    int StartXPos, StartYPos;
    //// Block position of the lower limit of a drop
    int DropMaxPos;
    //// Pixel y position of the lower limit of a drop
    int DropMaxYPos;
    //// Counter used to wait the dropped enemy before it goes back
    int DropWait;
    //// Block position of the enemy's start position
    int BlockPos;
    //// Jump table used by the SPIKE, STOMPER and BALL items
    int[] JumpData;
    //// Current index into the jump table
    int JumpIndex;
    //// Corresponding animation of the left/right moving
    int[] AnimL;
    int[] AnimR;
    //// Counter driving the flash cycle
    int FlashCount;

    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    ////                                                     /////
    ////      MEMBER FUNCTIONS                               /////
    ////                                                     /////
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////
    //// Constructor: initialising all member variables with given
    //// enemy type and initial position
    //////////////////////////////////////////////////////////////
    public Enemy(int x, int y, int type) {
        Name = "Enemy";
        // Positions are 16:16 fixed point: x 100 becomes 100 << 16, and a speed of 1 << 16 is one
        // pixel per step.
        XPos = x << 16;
        YPos = y << 16;
        XSpeed = 0;
        YSpeed = 0;
        Priority = 1;
        AnimCount = 0;
        FrameCount = 0;
        Visible = true;
        // Freeze is shared by all enemies, so creating any enemy clears a freeze already running.
        Freeze = 0;
        Type = type;
        AnimL = null;
        AnimR = null;

        //////////////////////////////////////////////////////////////
        //// Each enemy type has its own graphics set, passed in the
        //// frame pointer from the main game class, its own
        //// animation and its movement behaviour
        //////////////////////////////////////////////////////////////
        switch (type)
        {
            // The type must be one of these codes; any other leaves Frames and Anim null, and the
            // first Animate call throws NullPointerException.
            case Game.ALIEN_R: // alien - left to right
                Frames = Game.Alien_Frames;
                AnimL = Anim_Alien_L;
                AnimR = Anim_Alien_R;
                XSpeed = (1 << 16);
                MoveType = WALK_FALL;
                break;
            case Game.ALIEN_L: // alien - right to left
                Frames = Game.Alien_Frames;
                AnimL = Anim_Alien_L;
                AnimR = Anim_Alien_R;
                XSpeed = -(1 << 16);
                MoveType = WALK_FALL;
                break;
            case Game.FISH_R: // fish - left to right
                Frames = Game.Fish_Frames;
                AnimL = Anim_Fish_L;
                AnimR = Anim_Fish_R;
                XSpeed = (1 << 16);
                MoveType = FLY;
                break;
            case Game.FISH_L: // fish - right to left
                Frames = Game.Fish_Frames;
                AnimL = Anim_Fish_L;
                AnimR = Anim_Fish_R;
                XSpeed = -(1 << 16);
                MoveType = FLY;
                break;
            case Game.XEVIOUS_R: // xevious - left to right
                Frames = Game.Xevious_Frames;
                Anim = Anim_Xevious;
                XSpeed = (2 << 16);
                MoveType = FLY;
                break;
            case Game.XEVIOUS_L: // xevious - right to left
                Frames = Game.Xevious_Frames;
                Anim = Anim_Xevious;
                XSpeed = -(2 << 16);
                MoveType = FLY;
                break;
            case Game.MINE: // mine
                Frames = Game.Mine_Frames;
                Anim = Anim_Mine;
                YSpeed = (1 << 16);
                MoveType = HOVER;
                break;
            case Game.MOVER_U: // moving up
                Frames = Game.Mover_Frames;
                Anim = Anim_Mover;
                YSpeed = -(1 << 16);
                MoveType = HOVER;
                break;
            case Game.MOVER_D: // moving down
                Frames = Game.Mover_Frames;
                Anim = Anim_Mover;
                YSpeed = (1 << 16);
                MoveType = HOVER;
                break;
            case Game.FIRE_R: // fire - left to right
                Frames = Game.Fire_Frames;
                Anim = Anim_Fire;
                XSpeed = (1 << 16);
                MoveType = WALK_FALL;
                break;
            case Game.FIRE_L: // fire - right to left
                Frames = Game.Fire_Frames;
                Anim = Anim_Fire;
                XSpeed = -(1 << 16);
                MoveType = WALK_FALL;
                break;
            case Game.SPIKE: // spike
                // The spike starts one block below y and its table raises it 32 pixels to y and
                // back, so at rest it sits in the block that Copy redraws over it.
                YPos = (y + Game.BLOCK_Y_SIZE) << 16;
                Frames = Game.Spike_Frames;
                Anim = Anim_Spike;
                MoveType = JUMP;
                JumpData = Jump_Spike;
                JumpIndex = 0;
                break;
            case Game.STOMPER: // stomper
                // The stomper starts one block above y and its table lowers it 32 pixels to y and
                // back, resting under the block at BlockPos.
                YPos = (y - Game.BLOCK_Y_SIZE) << 16;
                Frames = Game.Stomper_Frames;
                Anim = Anim_Stomper;
                MoveType = JUMP;
                JumpData = Jump_Stomper;
                JumpIndex = 0;
                break;
            case Game.FLASH: // flash
                Frames = Game.Flash_Frames;
                Anim = Anim_Flash;
                MoveType = FLASH;
                FlashCount = 0;
                // Starts hidden; Flash shows it only for part of its counter cycle.
                Visible = false;
                break;
            case Game.DROP: // drop
                YPos = (y - Game.BLOCK_Y_SIZE) << 16;
                Frames = Game.Drop_Frames;
                Anim = Anim_Drop;
                MoveType = DROP;
                // DropPos must be set before a drop is constructed. Example: DropPos 125 is row 6,
                // so the drop stops at y 192.
                DropMaxPos = Enemy.DropPos;
                DropMaxYPos = (Enemy.DropPos / 20) * Game.BLOCK_Y_SIZE;
                DropWait = 0;
                break;
            case Game.BALL: // ball
                Frames = Game.Ball_Frames;
                Anim = Anim_Ball;
                JumpData = Jump_Ball;
                MoveType = JUMP;
                JumpIndex = 0;
                break;
            case Game.WORM_R: // worm - left to right
                Frames = Game.Worm_Frames;
                AnimL = Anim_Worm_L;
                AnimR = Anim_Worm_R;
                XSpeed = (1 << 16);
                MoveType = WALK_FALL;
                break;
            case Game.WORM_L: // worm - right to left
                Frames = Game.Worm_Frames;
                AnimL = Anim_Worm_L;
                AnimR = Anim_Worm_R;
                XSpeed = -(1 << 16);
                MoveType = WALK_FALL;
                break;
            case Game.ROLLER_R: // roller skating - left to right
                Frames = Game.Roller_Frames;
                AnimL = Anim_Roller_L;
                AnimR = Anim_Roller_R;
                XSpeed = (2 << 16);
                MoveType = WALK;
                break;
            case Game.ROLLER_L: // roller skating - right to left
                Frames = Game.Roller_Frames;
                AnimL = Anim_Roller_L;
                AnimR = Anim_Roller_R;
                XSpeed = -(2 << 16);
                MoveType = WALK;
                break;
            case Game.FLYER_R: // flyer - left to right
                Frames = Game.Flyer_Frames;
                AnimL = Anim_Flyer_L;
                AnimR = Anim_Flyer_R;
                XSpeed = (1 << 16);
                MoveType = FLY;
                break;
            case Game.FLYER_L: // flyer - right to left
                Frames = Game.Flyer_Frames;
                AnimL = Anim_Flyer_L;
                AnimR = Anim_Flyer_R;
                XSpeed = -(1 << 16);
                MoveType = FLY;
                break;
        }
        // The start is saved after the per-type y shifts, so a drop returns to y - 32, not to y.
        StartXPos = XPos;
        StartYPos = YPos;

        // Types with left and right animations pick one by direction; a speed of zero picks the
        // left one.
        if (Anim == null) {
            if (XSpeed > 0)
                Anim = AnimR;
            else
                Anim = AnimL;
        }
        // A stomper or drop placed on the top row starts above the field and gets BlockPos -1.
        // Example: x 96, y 64 gives block 3 + 2 * 20 = 43.
        if (YPos < 0)
            BlockPos = -1;
        else
            BlockPos = ((XPos >> 16) / Game.BLOCK_X_SIZE) + (((YPos >> 16) / Game.BLOCK_Y_SIZE) * 20);
    }
    
    //////////////////////////////////////////////////////////////
    //// this function implements the move and collision detection
    //// functions based on enemy's type
    //////////////////////////////////////////////////////////////
    public boolean Handler() {
        //////////////////////////////////////////////////////////////
        //// Blinking while the freeze runs out
        //////////////////////////////////////////////////////////////
        if (Freeze > 0 && Freeze <= 20) {
            // During the last 20 freeze counts the enemy blinks, visible on odd counts. Flash runs
            // after this and overrides Visible for flash enemies.
            if ((Freeze & 1) > 0)
                Visible = true;
            else
                Visible = false;
        }
        //////////////////////////////////////////////////////////////
        //// Automatically choosing the right function based on the
        //// movement type
        //////////////////////////////////////////////////////////////
        switch (MoveType) {
            case WALK:
                Walk();
                break;

            case WALK_FALL:
                Walk_Fall();
                break;

            case FLY:
                Fly();
                break;

            case HOVER:
                Hover();
                break;

            case JUMP:
                Jump();
                break;

            case FLASH:
                Flash();
                break;

            case DROP:
                Drop();
                break;
        }
        //////////////////////////////////////////////////////////////
        //// If there is a left/right animation depends on direction
        //////////////////////////////////////////////////////////////
        if ((AnimL != null) && (AnimR != null)) {
            // Walkers reverse by negating XSpeed, so Anim is reselected every call while
            // FrameCount carries over.
            if (XSpeed > 0) {
                Anim = AnimR;
            } else {
                Anim = AnimL;
            }
        }
        //////////////////////////////////////////////////////////////
        //// Animating the enemy's frames
        //////////////////////////////////////////////////////////////
        Animate();
        return(true);
    }

    //////////////////////////////////////////////////////////////
    //// Walk behaviour
    //////////////////////////////////////////////////////////////
    private void Walk() {

        // The player collision is checked before the freeze test, so frozen enemies still collide.
        Sprite.game.Player_Collision(this);
        //////////////////////////////////////////////////////////////
        //// Turns at obstacles, screen edges and platform ends
        //////////////////////////////////////////////////////////////
        if (Freeze == 0) {
            if (XSpeed < 0) {
                // Wall probes test the next x at the sprite's top and bottom rows. The screen-edge
                // test uses the current x, so one step can reach just past the edge before the
                // turn.
                if (!Sprite.game.GetObstacle(((XPos + XSpeed) >> 16), (YPos >> 16) + GetHeight() - 1)
                        && !Sprite.game.GetObstacle(((XPos + XSpeed) >> 16), (YPos >> 16))
                        && (XPos >> 16) >= 0) {
                    // Support probes test the row just below the feet at both next corners; Walk
                    // turns unless both have a platform, so it never steps past a ledge.
                    if (Sprite.game.GetPlatform(((XPos + XSpeed) >> 16) + GetWidth() - 1, (YPos >> 16) + GetHeight())
                        && Sprite.game.GetPlatform(((XPos + XSpeed) >> 16), (YPos >> 16) + GetHeight()))
                        Move();
                    else
                        XSpeed *= -1;
                }
                else
                    XSpeed *= -1;
            }
            else {
                // Moving right, the probes use the leading edge, x + width - 1; the 32 in the edge
                // test is the sprite width.
                if (!Sprite.game.GetObstacle(((XPos + XSpeed) >> 16) + GetWidth()- 1, (YPos >> 16) + GetHeight() - 1)
                        && !Sprite.game.GetObstacle(((XPos + XSpeed) >> 16) + GetWidth() - 1, (YPos >> 16))
                        && (XPos >> 16) < Game.dimScreenSize.width - 32) {
                    if (Sprite.game.GetPlatform(((XPos + XSpeed) >> 16) + GetWidth() - 1, (YPos >> 16) + GetHeight())
                        && Sprite.game.GetPlatform(((XPos + XSpeed) >> 16), (YPos >> 16) + GetHeight()))
                        Move();
                    else
                        XSpeed *= -1;
                }
                else
                    XSpeed *= -1;
            }
        }
    }

    //////////////////////////////////////////////////////////////
    //// Walk/Fall behaviour
    //////////////////////////////////////////////////////////////
    private void Walk_Fall() {

        Sprite.game.Player_Collision(this);
        //////////////////////////////////////////////////////////////
        //// Turns at obstacles and screen edges, falls without a
        //// platform below
        //////////////////////////////////////////////////////////////
        if (Freeze == 0) {
            if (XSpeed < 0) {
                if (!Sprite.game.GetObstacle(((XPos + XSpeed) >> 16), (YPos >> 16) + GetHeight() - 1)
                        && !Sprite.game.GetObstacle(((XPos + XSpeed) >> 16), (YPos >> 16))
                        && (XPos >> 16) >= 0) {
                    // Falls only when neither corner has a platform below, 4 pixels per call with
                    // Move skipped, so a half-supported enemy keeps walking.
                    if (!Sprite.game.GetPlatform(((XPos + XSpeed) >> 16) + GetWidth() - 1, (YPos >> 16) + GetHeight())
                        && !Sprite.game.GetPlatform(((XPos + XSpeed) >> 16), (YPos >> 16) + GetHeight()))
                        YPos += (4 << 16);
                    else
                        Move();
                }
                else
                    XSpeed *= -1;
            }
            else {
                if (!Sprite.game.GetObstacle(((XPos + XSpeed) >> 16) + GetWidth() - 1, (YPos >> 16) + GetHeight() - 1)
                        && !Sprite.game.GetObstacle(((XPos + XSpeed) >> 16) + GetWidth() - 1, (YPos >> 16))
                        && (XPos >> 16) < Game.dimScreenSize.width - 32) {
                    if (!Sprite.game.GetPlatform(((XPos + XSpeed) >> 16) + GetWidth() - 1, (YPos >> 16) + GetHeight())
                        && !Sprite.game.GetPlatform(((XPos + XSpeed) >> 16), (YPos >> 16) + GetHeight()))
                        YPos += (4 << 16);
                    else
                        Move();
                }
                else
                    XSpeed *= -1;
            }
        }
    }

    //////////////////////////////////////////////////////////////
    //// Fly behaviour
    //////////////////////////////////////////////////////////////
    private void Fly() {

        Sprite.game.Player_Collision(this);
        //////////////////////////////////////////////////////////////
        //// Turns at obstacles and screen edges
        //////////////////////////////////////////////////////////////
        if (Freeze == 0) {
            // Same wall and edge turns as Walk but with no platform checks, so flyers cross gaps.
            if (XSpeed < 0) {
                if (!Sprite.game.GetObstacle(((XPos + XSpeed) >> 16), (YPos >> 16) + GetHeight() - 1)
                        && !Sprite.game.GetObstacle(((XPos + XSpeed) >> 16), (YPos >> 16))
                        && (XPos >> 16) >= 0)
                    Move();
                else
                    XSpeed *= -1;
            }
            else {
                if (!Sprite.game.GetObstacle(((XPos + XSpeed) >> 16) + GetWidth() - 1, (YPos >> 16) + GetHeight() - 1)
                        && !Sprite.game.GetObstacle(((XPos + XSpeed) >> 16) + GetWidth() - 1, (YPos >> 16))
                        && (XPos >> 16) < Game.dimScreenSize.width - 32)
                    Move();
                else
                    XSpeed *= -1;
            }
        }
    }

    //////////////////////////////////////////////////////////////
    //// Hover behaviour
    //////////////////////////////////////////////////////////////
    private void Hover() {
        Sprite.game.Player_Collision(this);
        //////////////////////////////////////////////////////////////
        //// Turns vertically at obstacles and screen edges
        //////////////////////////////////////////////////////////////
        if (Freeze == 0) {
            if (YSpeed < 0) {
                // Reverses vertically, probing the next top row going up and the next bottom row
                // going down.
                if (!Sprite.game.GetObstacle((XPos >> 16), ((YPos + YSpeed) >> 16))
                        && (YPos >> 16) >= 0)
                    Move();
                else
                    YSpeed *= -1;
            }
            else {
                if (!Sprite.game.GetObstacle((XPos >> 16), ((YPos + YSpeed) >> 16) + GetHeight() - 1)
                        && (YPos >> 16) < Game.dimScreenSize.height - 32)
                    Move();
                else
                    YSpeed *= -1;
            }
        }
    }

    //////////////////////////////////////////////////////////////
    //// Jump behaviour
    //////////////////////////////////////////////////////////////
    private void Jump() {
        Sprite.game.Player_Collision(this);
        //////////////////////////////////////////////////////////////
        //// Follows the jump table and starts over at its end
        //////////////////////////////////////////////////////////////
        if (Freeze == 0) {
            // Multiplication binds before the shift, so each entry moves value * 2 pixels, and
            // positive entries move up.
            YPos -= JumpData[JumpIndex] * 2 << 16;
            // The index wraps after the last entry, so a cycle is 205 calls for spike and stomper
            // and 78 for the ball.
            if (JumpIndex >= JumpData.length - 1)
                JumpIndex = 0;
            else
                JumpIndex++;
        }
    }

    //////////////////////////////////////////////////////////////
    //// Flash behaviour
    //////////////////////////////////////////////////////////////
    private void Flash() {
        // Bit 7 of the counter: hidden for counts 0 to 127, visible and colliding for 128 to 255,
        // repeating every 256 calls.
        if ((FlashCount & 0x80) > 0) {
            Visible = true;
            Sprite.game.Player_Collision(this);
        }
        else
            Visible = false;
        
        //// The flash cycle pauses while freeze is active
        if (Freeze == 0)
            FlashCount++;
    }

    //////////////////////////////////////////////////////////////
    //// Drop behaviour
    //////////////////////////////////////////////////////////////
    private void Drop() {
        Sprite.game.Player_Collision(this);
        //////////////////////////////////////////////////////////////
        //// Falls to the lower limit, waits there and starts again
        //////////////////////////////////////////////////////////////
        if (Freeze == 0) {
            // Falls 2 pixels per call until it reaches the row of DropPos, then waits 100 calls
            // and jumps back to its start.
            if ((YPos >> 16) >= DropMaxYPos) {
                //// counts if item reached limit to go back
                DropWait++;
                //// if waiting time is over, go back
                if (DropWait >= 100) {
                    DropWait = 0;
                    YPos = StartYPos;
                }
            }
            else //// go down
                YPos += (2 << 16);
        }
    }

    public void Copy(Graphics g) {
        // Fixed point positions are shifted back to whole pixels for drawing.
        g.drawImage(Frames[Anim[FrameCount]], (XPos >> 16), (YPos >> 16), null);

        //////////////////////////////////////////////////////////////
        //// For SPIKE and STOMPER redraw the block over the sprite
        //////////////////////////////////////////////////////////////
        if (Type == Game.SPIKE || Type == Game.STOMPER)
            Sprite.game.CopyBlock(g, BlockPos);

        ///// Redraw the blocks at the start and the lower limit of the drop item
        if (Type == Game.DROP) {
            // Both the start block and the limit block are drawn over the drop, hiding it at
            // either end.
            Sprite.game.CopyBlock(g, BlockPos);
            Sprite.game.CopyBlock(g, DropMaxPos);
        }
    }

} // Enemy
