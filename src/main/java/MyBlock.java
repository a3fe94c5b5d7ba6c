//////////////////////////////////////////////////////////////////////
//// This class implements the animated special blocks of the game:
//// ghost, water, crumble and portal blocks.
////                                                     
//////////////////////////////////////////////////////////////////////

class MyBlock extends Block {

    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    ////                                                     /////
    ////      CONSTANTS                                      /////
    ////                                                     /////
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////

    //// Animation sequences of all special block types
    static final int[] Anim_Ghost  = { 26, 120, 39, 3, 38, 3, 37, 3, 0, 40, 37, 3, 38, 3, 39, 3, -1 };
    /**
     * Each array holds pairs of frame number and hold count, ended by -1; Animate keeps a frame
     * for its count plus one calls, so a count of 3 lasts 4 Handler calls, and water plays 48, 50,
     * 51, 52, 51, 50 up and back before repeating.
     */
    static final int[] Anim_Water  = { 48, 3, 50, 3, 51, 3, 52, 3, 51, 3, 50, 3, -1 };
    /**
     * Crumble steps through six frames and then frame 0, each pair with count 2; the advance after
     * frame 0 lands on -1, so Animate resets and returns false.
     */
    static final int[] Anim_Crumble= { 20, 2, 21, 2, 22, 2, 23, 2, 24, 2, 25, 2, 0, 2, -1 };
    static final int[] Anim_Portal = { 40, 2, 41, 2, 42, 2, 43, 2, 44, 2, 45, 2, 46, 2, 47, 2, -1 };

    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    ////                                                     /////
    ////      MEMBER VARIABLES                               /////
    ////                                                     /////
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////

    //// Type of the block
    int Type;

    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    ////                                                     /////
    ////      MEMBER FUNCTIONS                               /////
    ////                                                     /////
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////
    //// Constructor initializing all member variables
    //////////////////////////////////////////////////////////////
    public MyBlock(int type, int pos)
    {
        // Pos indexes the 20-column field array that Copy writes into and draws from, so pos 45 is
        // drawn at column 5, row 2.
        Pos = pos;
        // Both counters start at 0 so the sequence begins with its first pair and a full hold.
        AnimCount = 0;
        FrameCount = 0;
        Type = type;
        // Only these four types set Anim; any other type leaves it null, so Animate or Copy would
        // then throw NullPointerException.
        switch (type)
        {
            case Game.BLOCK_GHOST:
                Anim = Anim_Ghost;
                break;
            case Game.BLOCK_WATER:
                Anim = Anim_Water;
                break;
            case Game.BLOCK_CRUMBLE:
                Anim = Anim_Crumble;
                break;
            case Game.BLOCK_PORTAL:
                Anim = Anim_Portal;
                break;
        }
    }

    //////////////////////////////////////////////////////////////
    //// The MyBlock derivative's handler function
    //////////////////////////////////////////////////////////////
    public boolean Handler()
    {
        // A type outside these cases does not animate and falls through to return true.
        switch (Type)
        {
            //// Ghost and water animate endlessly and always return true
            case Game.BLOCK_GHOST:
            // Animate's false on wrap is ignored here because it has already reset FrameCount to
            // 0, so the sequence just loops.
            case Game.BLOCK_WATER:
                Animate();
                break;
            case Game.BLOCK_CRUMBLE:
            // When false comes back, Animate has already reset FrameCount to 0, so a further call
            // would replay the sequence from its first pair.
            case Game.BLOCK_PORTAL:
                //// Crumble and portal return false once the animation
                //// sequence has ended
                return(Animate());
        }
        return(true);
    }

} // MyBlock
