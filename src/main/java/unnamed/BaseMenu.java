package unnamed;

import java.awt.LayoutManager2;
import java.util.ArrayList;

import javax.swing.JMenuItem;

/**
 * A read-only game panel that replays a tree under the control of a time slider. The layout is
 * built when playback mode is first switched on, so subclass fields are set by then.
 */
public abstract class BaseMenu extends GamePanelBase
{
    /** An extra menu item put first in the menu when both it and its source are set. */
    public JMenuItem extraItem = null;
    public Object extraSource = null;

    private final EditorHost source;
    private final TimeSlider slider;
    private final Object context;

    public BaseMenu(EditorHost host, TimeSlider slider, Object context)
    {
        this.source = host;
        this.slider = slider;
        this.context = context;
    }

    /** Switching playback on builds the panel the first time; the board is then read-only. */
    public void setPlaybackMode(boolean playback)
    {
        // A null tree means setup has not run yet, so the layout is built only once.
        if (getTree() == null)
            initMenu(source, new SplitLayout(this));
        // Playback makes the board read-only; leaving playback makes it editable again.
        setEditable(!playback);
    }

    public void initMenu(EditorHost host, LayoutManager2 layout)
    {
        setup(host, layout);
    }

    /** The client context this panel belongs to, or null outside the client. */
    public AppContext getView()
    {
        // A context that is not an AppContext gives null.
        return context instanceof AppContext ? (AppContext) context : null;
    }

    /** The item action that opens this panel's tools; none by default. */
    public ItemAction createPanel()
    {
        return null;
    }

    public void addButtons(ArrayList list)
    {
        // This panel's items go into the list before the superclass adds its buttons.
        addItems(list);
        super.addButtons(list);
    }

    /** The slider joins the buttons. */
    public void addItems(ArrayList items)
    {
        if (slider != null)
            items.add(slider);
    }

    public String getHelpPath()
    {
        return "playback.xhtml";
    }

    public String getHelpPage()
    {
        return getHelpPath();
    }

    public void reset()
    {
    }

    public boolean allowsReset()
    {
        return true;
    }
}
