package unnamed;

/**
 * The letter GoEngine shows for one point after its analysis. Black (engine colour 1) owns A, D,
 * J, P and T, white (2) owns B, C, K, Q and U, and every other capital is neutral: A/B a living
 * stone (in seki too), C/D a dead black/white stone, J/K territory, E a seki point, F a dame or
 * door point, G any other empty point. P, Q and R (by owner) mark a yose point, one whose code is
 * 15001 or 15002: GoEngine gives exactly those a yose number at the same time, and replaces the
 * letter with the point's yose letter.
 */
public class StoneGlyph
{
    /**
     * state is the point's colour (0 empty), flags its analysis bits (0..1 owner, 4 dead stone,
     * 8 neutral, 0x100 door, 0x400 territory, 0x800 seki) and code its shape or yose code.
     */
    public static char glyphFor(int state, int flags, short code)
    {
        if(state == 1 || state == 2)
        {
            // Mask 4 marks a dead stone. Black gives C and white gives D, taking the dead letter
            // before the living one.
            if((flags & 4) != 0)
                return state == 1 ? 'C' : 'D';
            return state == 1 ? 'A' : 'B';
        }
        int owner = flags & 3;
        // Yose codes are tested before seki, neutral and territory, so a yose point never shows E,
        // F, J or K. Owners 0 and 3 both give R.
        if(code == 15001 || code == 15002)
            return owner == 1 ? 'P' : owner == 2 ? 'Q' : 'R';
        if((flags & 0x800) != 0)
            return 'E';
        // 0x108 is neutral (8) or door (0x100), and seki has already been ruled out.
        if((flags & 0x108) != 0)
            return 'F';
        // Territory with owner 0 or 3 falls through to G.
        if((flags & 0x400) != 0 && owner == 1)
            return 'J';
        if((flags & 0x400) != 0 && owner == 2)
            return 'K';
        return 'G';
    }
}
