/**
 * <p>Title: Platform</p>
 */
class Platform
    extends Sprite
{
    // frame index / duration pairs, terminated by -1
    static final int Anim_Platform[] = {0, 255, -1};

    /**
     * XSpeed is zeroed and later set to -1 << 16, so the platform starts moving left one pixel per
     * call.
     */
    public Platform(int posx, int posy)
    {
        // positions and speeds are 16.16 fixed point
        this.Name      = "Platform";
        this.XPos      = posx << 16;
        this.YPos      = posy << 16;
        this.XSpeed    = 0;
        this.YSpeed    = 0;
        this.Priority  = 1;
        this.AnimCount = 0;
        this.FrameCount = 0;
        this.Frames     = Game.Platform_Frames;
        this.Anim       = Anim_Platform;
        this.XSpeed     = -1 << 16;
        this.Visible = true;
    }

    private void Fly()
    {

        if(XSpeed<0)
        {
            // Moving left, it checks the target column at the bottom and top pixel rows. On an
            // obstacle, or when x is already negative, it only reverses direction and skips Move
            // for that call.
            if( game.GetObstacle( (XPos+XSpeed)>>16, (YPos>>16)+GetHeight()-1 ) ||
                game.GetObstacle( (XPos+XSpeed)>>16, (YPos>>16) ) ||
                (XPos>>16)<0)
                XSpeed*=-1;
            else
                Move();
        }
        else
        {
            // Moving right, it checks the column under the right edge, using the current frame
            // width, and turns back 32 pixels before the screen width.
            if( game.GetObstacle( ((XPos+XSpeed)>>16)+GetWidth()-1, (YPos>>16)+GetHeight()-1 ) ||
                game.GetObstacle( ((XPos+XSpeed)>>16)+GetWidth()-1, (YPos>>16) ) ||
               (XPos>>16)>=Game.dimScreenSize.width-32 )
            XSpeed*=-1;
            else
            Move();
        }
       
    }

    public boolean Handler()
    {

        Fly();

        Animate();

        return true;
    }
}
