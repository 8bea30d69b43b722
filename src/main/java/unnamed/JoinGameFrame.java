package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.Timer;

/**
 * The room browser. It lists the room categories the server announced (one ItemSubscription
 * each) as headings; a click on a heading opens it, which subscribes to that category and lists
 * its rooms under it, or closes it again. A click on a room joins it.
 */
public class JoinGameFrame extends MainFrame
    implements BoardListener, ActionListener
{
    private final AppContext context;
    private final ListEntryRenderer renderer = new ListEntryRenderer();
    private final DefaultListModel model = new DefaultListModel();
    private final ListSource list;
    /** The subscription of each category 0 to 6, or null. */
    private final ItemSubscription[] categories = new ItemSubscription[7];
    /** The rooms shown under each open category, in title order; null while closed. */
    private final ArrayList[] rooms = new ArrayList[7];
    private final JButton closeButton;
    private final Timer repaintTimer;

    private final Comparator titleOrder = new Comparator() {
        // The Collator follows the default locale, so titles sort by language rules, not by
        // character codes.
        private final Collator collator = Collator.getInstance();
        public int compare(Object o1, Object o2) {
            return collator.compare(((Session)o1).getTitle(), ((Session)o2).getTitle());
        }
    };

    public JoinGameFrame(AppContext context, Connection parent) {
        super(Strings.getMessage(-903340616), parent);
        this.context = context;
        ItemAction.attachFrame(context, this);
        for (Iterator it = context.getDirectories().iterator(); it.hasNext();) {
            ItemSubscription sub = (ItemSubscription)it.next();
            // Categories outside 0 to 6 are ignored. A later subscription for the same category
            // replaces an earlier one.
            if (sub.category >= 0 && sub.category < categories.length)
                categories[sub.category] = sub;
        }
        list = new ListSource(renderer, 16, new StateListener() {
            public void onEvent(StateEvent e) {
                itemClicked(e.data);
            }
        }, model);
        getContentPane().setLayout(new ConstraintLayout());
        getContentPane().add("xGrow=t,yGrow=t", list);
        getContentPane().add("x=0,yGrow=f", closeButton = new JButton(Strings.getMessage(1436228518)));
        closeButton.addActionListener(this);
        rebuild();
        // User and game counts change without an event, so the list is repainted every 2 s.
        repaintTimer = new Timer(2000, this);
        repaintTimer.start();
        pack();
        attachTo(parent);
        setVisible(true);
    }

    /** Opens or closes a heading, or joins a room. */
    public void itemClicked(Object item) {
        // In the model, headings are Integer category numbers and rooms are Session objects.
        if (item instanceof Integer) {
            int category = ((Integer)item).intValue();
            // A null rooms list means the category is closed. Opening starts an empty list that
            // event 83 fills.
            if (rooms[category] == null) {
                rooms[category] = new ArrayList();
                renderer.setItemSelected(category, true);
                // Listening subscribes; the subscription replays event 83 for the rooms it holds.
                categories[category].addListener(this);
            } else {
                categories[category].removeListener(this);
                rooms[category] = null;
                renderer.setItemSelected(category, false);
            }
            rebuild();
        } else if (item instanceof Session) {
            Session session = (Session)item;
            // A room already open in the main window is not joined twice.
            if (context.panels.get(session) == null)
                session.start();
        }
    }

    public void onEvent(Event e) {
        // Events are routed by the sending subscription's category. Events for a closed category
        // are dropped.
        int category = ((ItemSubscription)e.source).category;
        ArrayList shown = rooms[category];
        if (shown == null)
            return;
        switch (e.type) {
        case 83:
            // Duplicates are skipped, so a replayed room shows once. The list is sorted by title
            // again on every add.
            if (!shown.contains(e.data)) {
                shown.add(e.data);
                Collections.sort(shown, titleOrder);
                rebuild();
            }
            break;
        case 84:
            // Rebuilds only if the room was listed.
            if (shown.remove(e.data))
                rebuild();
            break;
        }
    }

    /** Lists each known category, followed by its rooms while it is open. */
    private void rebuild() {
        // The model is rebuilt from scratch out of categories and rooms alone.
        model.clear();
        for (int i = 0; i < categories.length; i++) {
            if (categories[i] == null)
                continue;
            model.addElement(new Integer(i));
            if (rooms[i] != null)
                for (Iterator it = rooms[i].iterator(); it.hasNext();)
                    model.addElement(it.next());
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The repaint timer also sends actions here, so anything not from the button is a timer
        // tick.
        if (e.getSource() == closeButton)
            dispose();
        else
            list.repaint();
    }

    /** Stops listening, which unsubscribes the open categories. */
    public void dispose() {
        repaintTimer.stop();
        // Only open categories have this frame as a listener, so only those are removed.
        for (int i = 0; i < categories.length; i++) {
            if (rooms[i] != null) {
                categories[i].removeListener(this);
                rooms[i] = null;
            }
        }
        super.dispose();
    }
}
