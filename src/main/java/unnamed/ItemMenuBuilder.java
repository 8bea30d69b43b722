/*
 * Keeps DatedRecord items sorted by timestamp, fed by events the host sends for the current user's
 * key, and builds a popup menu from them on demand. Events 35, 36 and 37 reload, update or remove
 * records. Whenever the collection turns empty or non-empty, every registered component is enabled
 * or disabled to match. rebuild fills the menu in ascending timestamp order and routes each choice
 * to the host or the session.
 */
package unnamed;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JMenuItem;

public abstract
class ItemMenuBuilder
extends ComponentMenu
{
    private final AppContext host;
    /**
     * Keyed by Long timestamps, so entries sort oldest first and a record with the same timestamp
     * replaces the earlier one.
     */
    private final TreeMap items = new TreeMap();
    private final ComponentSet components = new ComponentSet();
    
    public ItemMenuBuilder(AppContext host) {
        this.host = host;
        host.addListener(host.getUser().key, new BoardListener() {
            public void onEvent(Event e) {
                handleEvent(e);
            }
        });
    }
    
    public void addComponent(Component component) {
        // A component gets its initial state only when the set reports it as newly added; later
        // changes come from handleEvent.
        if (components.add(component)) {
            component.setEnabled(!items.isEmpty());
        }
    }
    
    public void removeComponent(Component component) {
        components.remove(component);
    }

    /**
     * Gives a button that opens this menu its first state: enabled only while records are
     * listed.
     */
    public void attachButton(JButton button) {
        button.setEnabled(!items.isEmpty());
    }
    
    private void handleEvent(Event e) {
        // Comparing the state before and after keeps components from being reset on every event.
        boolean wasEmpty = items.isEmpty();

        switch (e.type) {
            case 35:
                for (Iterator it = ((ItemSource)e.source).getItems().iterator();
                        it.hasNext(); ) {
                    updateItem((DatedRecord)it.next());
                }
                break;
            case 36:
                updateItem((DatedRecord)e.data);
                break;
            case 37:
                items.remove(new Long(((DatedRecord)e.data).timestamp));
                break;
            // Other event types change nothing and skip the enable check.
            default:
                return;
        }
        boolean isEmpty = items.isEmpty();

        if (isEmpty != wasEmpty) {
            Iterator it = components.iterator();

            while (it.hasNext()) {
                Component component = (Component)it.next();

                component.setEnabled(!isEmpty);
            }
        }
    }
    
    private void updateItem(final DatedRecord item) {
        // Records whose isValid returns true are dropped from the list; all others are stored or
        // replaced.
        if (item.isValid()) {
            items.remove(new Long(item.timestamp));
        } else {
            items.put(new Long(item.timestamp), item);
        }
    }
    
    public void rebuild(final Component source, final Session session) {
        // The menu is rebuilt from scratch each time it is shown.
        removeAll();

        for (Iterator it = items.values().iterator(); it.hasNext(); ) {
            final DatedRecord item = (DatedRecord)it.next();
            JMenuItem menuItem = new JMenuItem(labelOf(item));

            // Disabled only when the record is not hidden, its field set is restricted and the
            // session is busy.
            menuItem.setEnabled(item.isHidden() || !item.getFieldSet()
                    .isRestricted() || !session.isBusy());
            // Hidden records are bold; other records are italic when isAvailable holds.
            if (item.isHidden()) {
                menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
            } else if (isAvailable(item)) {
                menuItem.setFont(menuItem.getFont().deriveFont(Font.ITALIC));
            }
            add(menuItem);
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Hidden records open through the host, the rest through the session with
                    // their temporary flag.
                    if (item.isHidden()) {
                        host.openItem(item.timestamp);
                    } else {
                        session.openItem(item.timestamp,
                                item.isTemporary());
                    }
                }
            });
        }
        super.showAt(source);
    }
    
    public abstract String labelOf(DatedRecord record);
    
    /**
     * True when no field in the record's field set has an incomplete value; an empty field set
     * counts as available.
     */
    private boolean isAvailable(DatedRecord item) {
        for (int i = 0; i < FieldKey.count(); i++) {
            FieldKey key = FieldKey.get(i);

            if (item.getFieldSet().contains(key) && !item.getValue(key).isComplete()) {
                return false;
            }
        }
        return true;
    }
}
