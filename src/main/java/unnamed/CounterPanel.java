/*
 * Builds a panel for one counter: a header row with a label, a dock button and a close button,
 * above a body view that the subclass supplies through createPanel. The constructor hands that
 * view to the counter and registers this panel as the counter's listener, so board events come
 * back through onEvent and become commands. Only a counter whose count is 2 gets a selection set,
 * which tracks the item keys that events add and remove.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public abstract class CounterPanel extends Panel implements BoardListener, ActionListener {
    private static int defaultTimeout = 60000;
    private final AppContext owner;
    private final Command panel;
    private final Counter counter;
    private SelectionSet selection;

    public CounterPanel(AppContext owner, Counter counter) {
        this.owner = owner;
        setLayout(new BorderLayout());
        this.counter = counter;
        add("North", contents);
        String label = Strings.get(1689845736 + counter.count);
        setName(label);
        contents.add("xGrow=t", new JLabel(label));
        contents.add("xGrow=f", dockButton);
        contents.add(closeButton);
        this.closeButton.addActionListener(this);
        // The flags come from the count: 0 gives 0x0001, 2 gives 0x0000 and any other count gives
        // 0x0004, and 0x0002 is always ORed in. So count 0 yields 0x0003, count 2 yields 0x0002,
        // and count 5 yields 0x0006.
        this.panel = createPanel(counter, owner, (counter.count == 0 ? 0x0001 : (counter.count == 2 ? 0x0000 : 0x0004)) | 0x0002);
        counter.setView(panel);
        counter.addListener(this);
        add(panel);
        // Without this set, onEvent ignores event types 57 and 58.
        if (counter.count == 2) {
            selection = new SelectionSet();
        }

    }

    public String getTitle() {
        return "0 " + counter.count;
    }

    public boolean isActive() {
        return false;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == closeButton) {
            close();
        }
    }

    /**
     * Type 16 always fires 0x10004. Type 57 fires 0x10001 only when addInt returns true. Type 58
     * fires 0x10002 once a removal leaves the set empty. Other types do nothing.
     */
    public void onEvent(Event event) {
        switch (event.type) {
            case 16:
                fireCommand(0x10004);
                break;
            case 57:
                if (selection != null) {
                    // The event data must be an Item, or the cast throws ClassCastException.
                    if (selection.addInt(((Item) event.data).key)) {
                        fireCommand(0x10001);
                    }
                }
                break;
            case 58:
                if (selection != null) {
                    selection.removeInt(((Item) event.data).key);
                    if (selection.isEmpty()) {
                        fireCommand(0x10002);
                    }
                }
                break;
        }

    }

    /**
     * The close button reaches this through actionPerformed, and the work is passed on to the
     * counter.
     */
    public void close() {
        counter.closeList();
    }

    public int getCount() {
        return counter.count;
    }

    public abstract Command createPanel(Counter counter, AppContext owner, int flags);
}
