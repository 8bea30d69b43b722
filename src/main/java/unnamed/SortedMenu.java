/*
 * Builds a menu of the sessions from an AppContext each time its popup opens, sorted by title with
 * the default locale's Collator, and empties it when the popup closes. Each item is enabled by
 * filter bits, and choosing it sends an Event carrying the session, the fixed command and the
 * current argument to the handler.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class SortedMenu extends JMenu implements Comparator {

    private final AppContext source;
    private int filterFlags;
    private final BoardListener handler;
    private final int command;
    private Object argument;

    private final Collator collator = Collator.getInstance();

    public SortedMenu(String title, AppContext source, int filterFlags,
                BoardListener handler, int command, Object argument)
    {
        super(title);
        this.source = source;
        setFilterFlags(filterFlags);
        this.handler = handler;
        this.command = command;
        this.argument = argument;
    }

    public void setArgument(Object argument) {
        this.argument = argument;
    }
    public void setFilterFlags(int filterFlags) {
        this.filterFlags = filterFlags;
    }

    public void setPopupMenuVisible(boolean visible) {
        if (visible) {
            ArrayList sessions = new ArrayList();
            for (Iterator it = source.getSessions().iterator(); it.hasNext();)
                sessions.add((Session) it.next());
            Collections.sort(sessions, this);
            for (Iterator it = sessions.iterator(); it.hasNext();) {
                final Session session = (Session) it.next();
                JMenuItem item = new JMenuItem(session.getTitle());
                // Bit 1 admits local sessions and bit 2 non-local ones; bit 4 admits rated and bit
                // 8 unrated. An item is enabled only when both its locality bit and its rating bit
                // are set, so flags 5 enable only local rated sessions.
                item.setEnabled(
                        (filterFlags & (session.isLocal() ? 1 : 2)) != 0 &&
                        (filterFlags & (session.isRated() ? 4 : 8)) != 0
                        );
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The argument field is read at click time, so a setArgument call made
                        // after the menu opened still takes effect.
                        handler.onEvent(
                            new Event(session, command, argument));
                    }
                });
                this.add(item);
            }
        }
        else
            this.removeAll();
        super.setPopupMenuVisible(visible);
    }

    // orders sessions by title
    public int compare(Object o1, Object o2) {
        Session first = (Session) o1;
        Session second = (Session) o2;
        return collator.compare(first.getTitle(), second.getTitle());
    }
}
