package unnamed;

import java.awt.Window;

/**
 * Places the analysis dialogs of the client in the middle of the screen.
 */
public class Analysis
{
    private Analysis()
    {
    }

    public static void positionDialog(AppContext context, Window dialog)
    {
        // A null component centers the dialog on the screen; the context is not used.
        dialog.setLocationRelativeTo(null);
    }
}
