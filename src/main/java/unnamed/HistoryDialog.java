/*
 * Shows a list of HistoryEntry items in a BoardView, each as a formatted author-and-date line
 * followed by its text. The list is kept in the AppContext attributes under a private key, so a
 * later dialog opened with a null list shows the stored one. While the dialog is open, the
 * component registered under COMPONENT_KEY is disabled. dispose re-enables it only if a history is
 * still stored, which is what hasEntries reports.
 */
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

public class HistoryDialog extends BaseDialog
    implements ActionListener
{
    private AppContext owner;
    private JButton closeButton;
    private static final Object HISTORY_KEY = new Object();
    public static final Object COMPONENT_KEY = new Object();

    public HistoryDialog(Component component, ArrayList history, AppContext context)
    {
        super(Strings.get(-903340524), component);
        owner = context;
        ItemAction.attachFrame(context, this);
        // Null means reopen and reuse the list stored earlier; a non-null list replaces the stored
        // one.
        if(history == null)
            history = (ArrayList)context.attributes.get(HISTORY_KEY);
        else
            context.attributes.put(HISTORY_KEY, history);
        JComponent historyItem = (JComponent)context.attributes.get(COMPONENT_KEY);
        if(historyItem != null)
            historyItem.setEnabled(false);
        JComponent content = getContent();
        content.add("yGrow=f,xGrow=t", new TextBox(Strings.get(-903340523), 40));
        BoardView view = new BoardView(context, null, 0);
        content.add("x=0,yGrow=t", view);
        // One array is reused for every entry; only slots 0 and 1 are filled.
        Object args[] = new Object[3];
        for(Iterator iterator = history.iterator(); iterator.hasNext();)
        {
            HistoryEntry entry = (HistoryEntry)iterator.next();
            args[0] = entry.author.name;
            args[1] = new Date(entry.timestamp);
            view.appendText(Strings.format(-903340515, args), 1, true);
            view.appendText(entry.text, 0, false);
        }

        // This button only disposes; closeButton also clears the history in actionPerformed, after
        // which hasEntries turns false.
        addButton(Strings.get(-903340522), this);
        closeButton = addButton(Strings.get(-903340521), this);
        centerOver(component);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == closeButton)
        {
            owner.clearHistory();
            owner.attributes.remove(HISTORY_KEY);
        }
        dispose();
    }

    public void dispose()
    {
        JComponent historyItem = (JComponent)owner.attributes.get(COMPONENT_KEY);
        if(historyItem != null)
            historyItem.setEnabled(hasEntries(owner));
        super.dispose();
    }

    public Dimension getPreferredSize()
    {
        Dimension dimension = super.getPreferredSize();
        int height = dimension.height;
        // Keep the height at least width / sqrt(2)
        if(height * 1414 < dimension.width * 1000)
            height = (dimension.width * 1000 + 707) / 1414;
        // E.g. width 1414 and height 500: 707000 < 1414000, so height becomes (1414000 + 707) /
        // 1414 = 1000, the 707 rounding to the nearest value.
        return new Dimension(dimension.width, height);
    }

    public static boolean hasEntries(AppContext context)
    {
        return context.attributes.containsKey(HISTORY_KEY);
    }
}
