package unnamed;

import javax.swing.JComponent;

/**
 * Item action that opens navigators and game boards
 */
public class ToolPanel extends ItemAction
{
    /**
     * Constructor
     */
    public ToolPanel(AppContext context)
    {
        super(context, Strings.getMessage(-903340569));
    }


    /**
     * Wrap a window in a preferences dialog
     */
    public MainFrame transform(MainFrame navigator)
    {
        return new PreferencesDialog(navigator);
    }


    /**
     * Attach a game board
     */
    public void attach(AppContext context,
            Session s,
            JComponent item)
    {
        // The board panel is created for its effect and not kept here.
        new GameBoardPanel(context, s, item);
    }


    /**
     * Create a navigator
     */
    public MainFrame create(AppContext context,
            JComponent e)
    {
        return new Navigator(context, e, false);
    }


    /**
     * Open a navigator, or fall back to the default handling
     */
    public void refresh(JComponent item)
    {
        AppContext host = super.host;
        // Level-0 users get a navigator opened directly with the third argument true; everyone
        // else gets the default handling.
        if (host.getUser().getLevel() == 0)
            new Navigator(host, item, true);
        else
            super.refresh(item);
    }

}
