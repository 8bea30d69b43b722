package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Shows the stored history and keeps it under HISTORY_KEY in the context attributes so it can be
 * reopened.
 */
public class HistoryDialog extends BaseDialog
    implements ActionListener
{
    private AppContext owner;
    private JButton closeButton;
    private static final Object HISTORY_KEY = new Object();
    public static final Object COMPONENT_KEY = new Object();

    public HistoryDialog(Component component, ArrayList arraylist, AppContext appcontext)
    {
        super(Strings.get(-903340524), component);
        owner = appcontext;
        ItemAction.attachFrame(appcontext, this);
        // A null list reuses the stored one; if none was stored, iterating it throws
        // NullPointerException.
        if(arraylist == null)
            arraylist = (ArrayList)appcontext.attributes.get(HISTORY_KEY);
        else
            appcontext.attributes.put(HISTORY_KEY, arraylist);
        JComponent jcomponent1 = (JComponent)appcontext.attributes.get(COMPONENT_KEY);
        // The component registered under COMPONENT_KEY stays disabled while the dialog is open.
        if(jcomponent1 != null)
            jcomponent1.setEnabled(false);
        JComponent jcomponent2 = getContent();
        jcomponent2.add("yGrow=f,xGrow=t", new TextBox(Strings.get(-903340523), 40));
        BoardView view = new BoardView(appcontext, null, 0);
        jcomponent2.add("x=0,yGrow=t", view);
        Object aobj[] = new Object[3];
        for(Iterator iterator = arraylist.iterator(); iterator.hasNext();)
        {
            HistoryEntry entry = (HistoryEntry)iterator.next();
            aobj[0] = entry.author.name;
            aobj[1] = new Date(entry.timestamp);
            view.appendText(Strings.format(-903340515, aobj), 1, true);
            view.appendText(entry.text, 0, false);
        }

        addButton(Strings.get(-903340522), this);
        closeButton = addButton(Strings.get(-903340521), this);
        centerOver(component);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // Only the close button clears the history; the other button just closes and keeps it.
        if(actionevent.getSource() == closeButton)
        {
            owner.clearHistory();
            owner.attributes.remove(HISTORY_KEY);
        }
        dispose();
    }

    public void dispose()
    {
        JComponent jcomponent1 = (JComponent)owner.attributes.get(COMPONENT_KEY);
        // Re-enables the component only while history remains stored.
        if(jcomponent1 != null)
            jcomponent1.setEnabled(hasEntries(owner));
        super.dispose();
    }

    public Dimension getPreferredSize()
    {
        Dimension dimension = super.getPreferredSize();
        int i1 = dimension.height;
        // Keep the height at least width / sqrt(2)
        if(i1 * 1414 < dimension.width * 1000)
            i1 = (dimension.width * 1000 + 707) / 1414;
        return new Dimension(dimension.width, i1);
    }

    public static boolean hasEntries(AppContext appcontext)
    {
        return appcontext.attributes.containsKey(HISTORY_KEY);
    }
}
