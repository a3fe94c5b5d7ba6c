/*
 * Base class for animated moving images: position and speed are 16.16 fixed-point ints, and
 * drawing uses their integer pixel parts. Anim is a list of frame index and duration pairs ending
 * in -1. Animate walks this list, Move adds speed to position, and subclasses override Handler to
 * call them once per tick. The static game reference is shared by every sprite.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * <p>Title: Sprite</p>
 */
class Sprite
{
    final static int LEFT=0;
    final static int RIGHT=1;
    String Name;
    static Game game;

    //position & speed
    int XPos;
    int YPos;
    int XSpeed;
    int YSpeed;

    //misc
    int Priority;
    int AnimCount;
    int FrameCount;
    boolean Visible;

    Image Frames[];
    // frame index / duration pairs, terminated by -1
    int Anim[];

    public Sprite()
    {
    }

    public void Copy(Graphics g)
    {
        //copy to backbuffer
        g.drawImage(Frames[Anim[FrameCount]],
                XPos >> 16,
                YPos >> 16,
                null);
    }

    public void Copy(Graphics g, Color c)
    {
        //copy to backbuffer
        g.drawImage(Frames[Anim[FrameCount]],
                XPos >> 16,
                YPos >> 16,
                c,
                null);
    }

    public int GetHeight()
    {
        // AWT returns -1 here while the image size is not yet known.
        return Frames[Anim[FrameCount]].getHeight(null);
    }

    public int GetWidth()
    {
        return Frames[Anim[FrameCount]].getWidth(null);
    }

    public boolean Handler()
    {
        return true;
    }

    public boolean Animate()
    {
        // Anim[FrameCount + 1] is the duration of the current frame. With {0, 255, -1}, AnimCount
        // counts up to 255. On the next call it resets, FrameCount becomes 2, and -1 wraps it back
        // to 0. True is returned only on that wrap.
        if (AnimCount >= Anim[FrameCount + 1])
        {
            AnimCount = 0;

            FrameCount += 2;

            if (Anim[FrameCount] == -1)
            {
                FrameCount = 0;
                return true;
            }

            return false;
        }

        AnimCount++;

        return false;

    }

    public void Move()
    {
        // Adding raw 16.16 values lets speeds below one pixel build up across calls.
        XPos += XSpeed;
        YPos += YSpeed;
    }
}
