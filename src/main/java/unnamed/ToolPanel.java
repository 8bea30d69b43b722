package unnamed;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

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
     * Wrap a window in a preferences dialog; in advanced mode the dialog leaves showing to its
     * caller, so it is shown here.
     */
    public MainFrame transform(MainFrame navigator)
    {
        PreferencesDialog dialog = new PreferencesDialog(navigator);
        if (dialog.optionsPanel != null)
        {
            dialog.centerOver(navigator);
            dialog.setVisible(true);
        }
        return dialog;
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


    /**
     * Uploads a game file into a joined room (the room menus of the main window): the file is
     * read as SGF and handed to the room's panel, which submits it as a free game; the second
     * menu makes it private.
     */
    public void onRequest(Session session, MainFrame frame, boolean force)
    {
        File file = FileChooser.chooseFile(frame,
            Strings.getMessage(1096335339), (String)null, false);
        if (file == null)
            return;
        String error;
        try {
            SgfFile sgf = new SgfFile(file);
            Object panel = host.panels.get(session);
            // Only a room that is open in the main window can take the game.
            if (panel instanceof GameCreatorDialog)
                ((GameCreatorDialog)panel).createGame(sgf.gameTree, file.getName(), force);
            return;
        } catch (SgfException e) {
            error = e.getMessage();
        } catch (IOException e) {
            error = e.toString();
        }
        new ErrorDialog(Strings.formatMessage(1096335340,
            new Object[] { file, error }), frame);
    }


    /**
     * Saves a game of a game window or a playback as an SGF file chosen by the user. The key is
     * the game's tree.
     */
    public void onComponent(Component eventSource, DatedRecord item, Object key)
    {
        File file = FileChooser.chooseFile(eventSource,
            Strings.getMessage(1096335309), (String)null, true);
        if (file == null)
            return;
        try {
            new SgfFile(new EditorHost((EditorHost)key)).saveTo(file);
        } catch (IOException e) {
            new ErrorDialog(Strings.formatMessage(1096335306,
                new Object[] { file, e.toString() }));
        }
    }
}
