//////////////////////////////////////////////////////////////////////
//// This class implements the player's sprite. It walks and jumps
//// with the arrow keys, stands on the tiles and on the platforms,
//// picks up the items and enters the opened portal. Like the
//// enemies, its position is stored in 16:16 fixed point format.
////
//////////////////////////////////////////////////////////////////////

class Player extends Sprite {

    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    ////                                                     /////
    ////      CONSTANTS                                      /////
    ////                                                     /////
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////

    //// Animation of the player facing right and left
    static final int[] Anim_Player_R = { 0, 2, 1, 2, 2, 2, 1, 2, -1 };
    static final int[] Anim_Player_L = { 3, 2, 4, 2, 5, 2, 4, 2, -1 };

    //// Walking speed, 2 pixels per call
    static final int WALK_SPEED = (2 << 16);
    //// Highest vertical speed in pixels per call, at the start of a
    //// jump and at the end of a fall
    static final int JUMP_SPEED = 6;
    //// Angle step per call through the cosine of the jump: the top
    //// is reached after 23 calls, about 89 pixels up
    static final int JUMP_STEP = 4;
    //// Angle of the jump's top, where a fall starts
    static final int JUMP_TOP = 90;
    //// Angle of the fall's full speed
    static final int FALL = 180;

    //// Frames of invincibility left, set by the pickup 63
    static int Invincible;

    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    ////                                                     /////
    ////      MEMBER VARIABLES                               /////
    ////                                                     /////
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////

    //// Angle in degrees through the cosine of the jump: 0 starts a
    //// jump, JUMP_TOP is standing or the start of a fall
    int Angle;

    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    ////                                                     /////
    ////      MEMBER FUNCTIONS                               /////
    ////                                                     /////
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////
    //// Constructor: initialising all member variables with the
    //// initial position and direction (Sprite.LEFT or RIGHT)
    //////////////////////////////////////////////////////////////
    public Player(int x, int y, int direction) {
        Name = "Player";
        XPos = x << 16;
        YPos = y << 16;
        XSpeed = 0;
        YSpeed = 0;
        //// drawn above the enemies
        Priority = 2;
        AnimCount = 0;
        FrameCount = 0;
        Visible = true;
        Frames = Game.Player_Frames;
        Anim = (direction == LEFT) ? Anim_Player_L : Anim_Player_R;
        Angle = JUMP_TOP;
        Invincible = 0;
    }

    //////////////////////////////////////////////////////////////
    //// this function moves the player once a frame; it returns
    //// false when the player fell out of the field
    //////////////////////////////////////////////////////////////
    public boolean Handler() {
        //////////////////////////////////////////////////////////////
        //// Blinking while the invincibility runs, ending visible
        //////////////////////////////////////////////////////////////
        if (Invincible > 0) {
            Invincible--;
            Visible = ((Invincible & 4) == 0);
        }
        //////////////////////////////////////////////////////////////
        //// Trainer keys, each acting once a press
        //////////////////////////////////////////////////////////////
        if (Game.Key_F3) {
            Game.Key_F3 = false;
            Game.TrainerFlag = !Game.TrainerFlag;
        }
        if (Game.TrainerFlag && Game.Key_F1) {
            Game.Key_F1 = false;
            Sprite.game.LevelComplete();
            return(true);
        }
        if (Game.TrainerFlag && Game.Key_F2) {
            Game.Key_F2 = false;
            Sprite.game.LevelBack();
            return(true);
        }

        Walk();
        Jump();

        //////////////////////////////////////////////////////////////
        //// Falling out of the bottom of the field costs a life
        //////////////////////////////////////////////////////////////
        if ((YPos >> 16) + GetHeight() > Game.dimScreenBuffer.height) {
            Sprite.game.PlayerKilled(XPos, YPos);
            return(false);
        }

        //////////////////////////////////////////////////////////////
        //// Pickups and the opened portal at the player's centre
        //////////////////////////////////////////////////////////////
        int CenterX = (XPos >> 16) + GetWidth() / 2;
        int CenterY = (YPos >> 16) + GetHeight() / 2;
        Sprite.game.GetPickUp(CenterX, CenterY);
        //// 47 is the last frame of the portal, left in the map once
        //// the key opened it
        if (Sprite.game.GetBlock(CenterX, CenterY) == 47)
            Sprite.game.LevelComplete();

        return(true);
    }

    //////////////////////////////////////////////////////////////
    //// Walk behaviour: the left and right keys walk and turn, a
    //// wall or the field's edge stops the walk
    //////////////////////////////////////////////////////////////
    private void Walk() {
        if (Game.Key_L) {
            XSpeed = -WALK_SPEED;
            Anim = Anim_Player_L;
        }
        else if (Game.Key_R) {
            XSpeed = WALK_SPEED;
            Anim = Anim_Player_R;
        }
        else
            return;

        int NewX = (XPos + XSpeed) >> 16;
        // The probes test the leading edge of the next position at the top and bottom rows.
        int Edge = (XSpeed < 0) ? NewX : NewX + GetWidth() - 1;

        if ((NewX < 0) || (NewX + GetWidth() > Game.dimScreenBuffer.width)
                || Sprite.game.GetObstacle(Edge, (YPos >> 16))
                || Sprite.game.GetObstacle(Edge, (YPos >> 16) + GetHeight() - 1))
            return;

        XPos += XSpeed;
        Animate();
    }

    //////////////////////////////////////////////////////////////
    //// Jump behaviour: standing, jumping and falling
    //////////////////////////////////////////////////////////////
    private void Jump() {
        int Left = XPos >> 16;
        int Right = Left + GetWidth() - 1;
        int Bottom = (YPos >> 16) + GetHeight();

        //////////////////////////////////////////////////////////////
        //// Standing on a tile under either foot or on a platform
        //////////////////////////////////////////////////////////////
        if (Angle >= JUMP_TOP) {
            if (Stands(Left, Right, Bottom)) {
                Angle = JUMP_TOP;
                if (Bottom < Game.dimScreenBuffer.height) {
                    Sprite.game.GetCrumble(Left, Bottom);
                    Sprite.game.GetCrumble(Right, Bottom);
                }
                if (!Game.Key_U)
                    return;
                Angle = 0;
                Game.JumpSfx.play();
            }
        }

        // The vertical speed is the cosine, SinusList[Angle + 90], scaled by 16384: << 2 makes it
        // 16.16 fixed point. It is fast up at angle 0, zero at the top and fast down at 180.
        YSpeed = -(Game.SinusList[Angle + 90] * JUMP_SPEED) << 2;
        if (Angle < FALL)
            Angle += JUMP_STEP;

        int NewY = (YPos + YSpeed) >> 16;

        if (YSpeed < 0) {
            //////////////////////////////////////////////////////////////
            //// Rising: a wall above the head or the field's top edge
            //// ends the rise
            //////////////////////////////////////////////////////////////
            if (NewY < 0) {
                YPos = 0;
                Angle = JUMP_TOP;
            }
            else if (Sprite.game.GetObstacle(Left, NewY) || Sprite.game.GetObstacle(Right, NewY)) {
                YPos = ((NewY / Game.BLOCK_Y_SIZE + 1) * Game.BLOCK_Y_SIZE) << 16;
                Angle = JUMP_TOP;
            }
            else
                YPos += YSpeed;
        }
        else {
            //////////////////////////////////////////////////////////////
            //// Falling: landing on the top of the next tile row when
            //// the feet pass it
            //////////////////////////////////////////////////////////////
            int Top = ((Bottom + Game.BLOCK_Y_SIZE - 1) / Game.BLOCK_Y_SIZE) * Game.BLOCK_Y_SIZE;
            int OldYPos = YPos;

            if (NewY + GetHeight() >= Top) {
                YPos = (Top - GetHeight()) << 16;
                if (Stands(Left, Right, Top)) {
                    Angle = JUMP_TOP;
                    return;
                }
                YPos = OldYPos;
            }
            YPos += YSpeed;
        }
    }

    //////////////////////////////////////////////////////////////
    //// returns true when a tile carries the feet at Bottom or the
    //// player stands on a platform
    //////////////////////////////////////////////////////////////
    private boolean Stands(int Left, int Right, int Bottom) {
        if ((Bottom % Game.BLOCK_Y_SIZE == 0) && (Bottom < Game.dimScreenBuffer.height)
                && (Sprite.game.GetPlatform(Left, Bottom) || Sprite.game.GetPlatform(Right, Bottom)))
            return(true);

        return(Sprite.game.OnPlatform(this));
    }

} // Player
