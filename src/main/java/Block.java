import java.awt.Color;
import java.awt.Graphics;

//////////////////////////////////////////////////////////////////////
//// This class is the parent class for the game blocks.
//// All blocks have a Handler and Copy function. The Handler function
//// updates the block and the Copy function draws the block onto
//// the background.
////
//////////////////////////////////////////////////////////////////////

class Block {

    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    ////                                                     /////
    ////      MEMBER VARIABLES                               /////
    ////                                                     /////
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////

	//// reference to the Game class
    static Game game;
    //// position in the game field
    int Pos;
    //// used to implement block animation
    int AnimCount;
    //// number of the current block frame
    int FrameCount;
    //// array of block frames
    int[] Anim;

    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    ////                                                     /////
    ////      MEMBER FUNCTIONS                               /////
    ////                                                     /////
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////
    //// Empty constructor
    //////////////////////////////////////////////////////////////
    public Block()
    {
    }

    //////////////////////////////////////////////////////////////
    //// returns the width of the block
    //////////////////////////////////////////////////////////////
    public int GetWidth()
    {
        return Game.BLOCK_X_SIZE;
    }

    //////////////////////////////////////////////////////////////
    //// returns the height of the block
    //////////////////////////////////////////////////////////////
    public int GetHeight()
    {
        return Game.BLOCK_Y_SIZE;
    }

    //////////////////////////////////////////////////////////////
    //// stores the current frame in the field array and draws
    //// the block at its position
    //////////////////////////////////////////////////////////////
    public void Copy(Graphics g, int[] f) {
        // The field array records the frame number currently shown in each cell, so f needs at
        // least Pos + 1 entries.
        f[Pos] = Anim[FrameCount];
        // Pos indexes a 20-column grid: Pos 45 is column 5, row 2, drawn at x 160, y 64.
        Game.DrawBlock(g, Anim[FrameCount], ((Pos % 20) * Game.BLOCK_X_SIZE), ((Pos / 20) * Game.BLOCK_Y_SIZE), Color.black);
    }
 
    //////////////////////////////////////////////////////////////
    //// stores the current frame in the field array and draws
    //// the block at its position
    //////////////////////////////////////////////////////////////
    public void Copy(Graphics g, int[] f, Color c) {
        f[Pos] = Anim[FrameCount];
        Game.DrawBlock(g, Anim[FrameCount], ((Pos % 20) * Game.BLOCK_X_SIZE), ((Pos / 20) * Game.BLOCK_Y_SIZE), c);
    }
    
    //////////////////////////////////////////////////////////////
    //// advances the block animation, returns false when the
    //// sequence has ended and starts over
    //////////////////////////////////////////////////////////////
    public boolean Animate()
    {
        // Anim holds pairs of frame number and duration ending in -1, and FrameCount always points
        // at a frame entry. A frame with duration 2 is shown for three calls, since AnimCount
        // counts 0, 1, 2 before the step.
        if (AnimCount >= Anim[FrameCount + 1])
        {
            AnimCount = 0;
            FrameCount += 2;
            // The -1 terminator must sit at an even index, where a frame number is expected.
            if (Anim[FrameCount] != -1)
                return true;
            else
                FrameCount = 0;
            // Returns false only on the call that wraps back to the first frame; every other call
            // returns true.
            return false;
        }
        AnimCount++;
        return true;
    }
    
    //////////////////////////////////////////////////////////////
    //// this function does nothing, it is just used for derived
    //// class
    //////////////////////////////////////////////////////////////
    public boolean Handler() {
        return(true);
    }

} // Block
