/*
 * A list component that shows registry items in a sorted list and offers a popup menu of actions
 * and sort modes for the clicked item. The constructor registers with the registry, wraps the list
 * in a SortedListModel whose comparator is an EventSet, and listens to its own events. Every menu
 * item routes through one listener to handleAction, which acts on the popup's current target.
 * onEvent adds, removes and re-sorts items as events arrive. Activating a node records this list
 * as its owner in context.owners until cleanup runs. addNotify and removeNotify attach all
 * registry items or detach all listed items as the component is shown or removed.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.ListCellRenderer;

public abstract class Command extends ListSource implements BoardListener {

    /**
     * Only bits 1 and 4 (mask 5) are read: together they pick the initial comparator and enable
     * arrival sorting, and bit 1 alone disables kind sorting.
     */
    private final int flags;
    private final ComponentMenu popupMenu;
    private final JMenuItem actionItem, byNameItem, byRankItem, byKindItem, byArrivalItem, propertiesItem;
    /**
     * These exist only for users of level 4 or more and are null otherwise, so each use checks for
     * null first.
     */
    private final JCheckBoxMenuItem pinnedItem, temporaryItem, thirdFlagItem;
    /**
     * Read once at construction; its level decides which menu items exist and whether
     * confirmActivate asks before activating.
     */
    private Author user;
    /**
     * The list model; its comparator is the EventSet built in the constructor, which setSortMode
     * casts back to change the mode.
     */
    private SortedListModel itemList;

    private final Registry registry;
    /**
     * Its owners map, keyed by boxed item id, records which list activated each node and is read
     * by onEvent, detach and activate.
     */
    public final AppContext context;

    public Command(final Registry registry, final AppContext app, final int flags,
            final ListCellRenderer itemRenderer) {
        super(itemRenderer, 2, null, null, false);
        this.registry = registry;
        registry.register(this);
        this.context = app;
        // For example, flags 6 gives 6 & 5 = 4, so the default mode becomes 3 (rank); flags 2
        // gives 0, so the default is 0 (arrival).
        final int criterion = flags & 5;
        // The criterion is appended to the name passed to EventSet, so lists built with different
        // criteria get different names.
        final EventSet es = new EventSet("v7Sc6C\\)" + criterion, criterion == 0 ? 0 : 3);
        itemList = new SortedListModel(es);
        setModel(itemList);
        this.flags = flags;
        // Events raised by this list come back to onEvent with evt.source == this, which activates
        // the node in evt.data.
        addListener(this);
        // The override refreshes enablement and check states for the clicked target before the
        // menu appears, so they reflect that item and not the previously clicked one.
        popupMenu = new ComponentMenu(Strings.getMessage(-903340726)) {
            public void showMenu(final Component invoker, final int x, final int y, final Object target) {
                updateItemStates((Item)target);
                super.showMenu(invoker, x, y, target);
            }
        };
        // Clicks on list rows open this popup.
        setClickHandler(popupMenu);

        // One listener serves every menu item; handleAction tells them apart by comparing the
        // event source by identity.
        final ActionListener menuHandler = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleAction(evt.getSource());
            }
        };

        actionItem = new JMenuItem(Strings.getMessage(-903340708));
        popupMenu.add(actionItem);
        actionItem.addActionListener(menuHandler);

        popupMenu.addSeparator();
        final ButtonGroup bg = new ButtonGroup();
        // This is read after construction, since the EventSet may hold a mode other than its
        // default. The modes are 0 arrival, 1 name, 2 kind and 3 rank, matching setSortMode in
        // handleAction.
        final int sortMode = es.getIndex();

        byNameItem = new JRadioButtonMenuItem(Strings.getMessage(-903340595));
        bg.add(byNameItem);
        byNameItem.setSelected(sortMode == 1);
        byNameItem.addActionListener(menuHandler);

        byRankItem = new JRadioButtonMenuItem(Strings.getMessage(-903340591));
        bg.add(byRankItem);
        byRankItem.setSelected(sortMode == 3);
        byRankItem.addActionListener(menuHandler);

        byArrivalItem = new JRadioButtonMenuItem(Strings.getMessage(-903340653));
        bg.add(byArrivalItem);
        byArrivalItem.setSelected(sortMode == 0);
        popupMenu.add(byArrivalItem);
        byArrivalItem.addActionListener(menuHandler);
        // Arrival is offered only when neither bit is set, and kind only when bit 1 is clear.
        byArrivalItem.setEnabled((flags & 5) == 0);

        // The menu order is arrival, rank, name, kind, which differs from the creation order.
        popupMenu.add(byRankItem);
        popupMenu.add(byNameItem);
        byKindItem = new JRadioButtonMenuItem(Strings.getMessage(-903340592));
        bg.add(byKindItem);
        byKindItem.setSelected(sortMode == 2);
        byKindItem.setEnabled((flags & 1) == 0);
        popupMenu.add(byKindItem);
        byKindItem.addActionListener(menuHandler);

        // Because the user is read here once, a later change of level does not add or remove menu
        // items.
        user = app.getUser();
        if (user.getLevel() >= 4) {
            popupMenu.addSeparator();
            pinnedItem = new JCheckBoxMenuItem(Strings.getMessage(-903340484));
            popupMenu.add(pinnedItem);
            pinnedItem.addActionListener(menuHandler);
        } else {
            pinnedItem = null;
        }

        // propertiesItem is created or set to null together with temporaryItem and thirdFlagItem,
        // under the same level check.
        if (user.getLevel() >= 4) {
            temporaryItem = new JCheckBoxMenuItem(Strings.getMessage(-903340483));
            popupMenu.add(temporaryItem);
            temporaryItem.addActionListener(menuHandler);
            popupMenu.addSeparator();

            thirdFlagItem = new JCheckBoxMenuItem(Strings.getMessage(-903340673));
            popupMenu.add(thirdFlagItem);
            thirdFlagItem.addActionListener(menuHandler);

            popupMenu.addSeparator();
            propertiesItem = new JMenuItem(Strings.getMessage(-903340584));
            popupMenu.add(propertiesItem);
            propertiesItem.addActionListener(menuHandler);
        } else {
            propertiesItem = null;
            temporaryItem = null;
            thirdFlagItem = null;
        }
    }

    private void handleAction(final Object source) {
        // The target is the item the popup was opened for. actionItem and propertiesItem are
        // disabled when it is null, and the flag items are disabled unless it is a NodeListener.
        final Item item = (Item)popupMenu.getTarget();

        if (source == actionItem)
            confirmActivate((BaseObserver)item);
        else if (source == byRankItem)
            setSortMode(3);
        else if (source == byNameItem)
            setSortMode(1);
        else if (source == byKindItem)
            setSortMode(2);
        else if (source == byArrivalItem)
            setSortMode(0);
        else if (source == pinnedItem)
            item.setPinned(pinnedItem.isSelected());
        else if (source == temporaryItem)
            item.setTemporary(temporaryItem.isSelected());
        else if (source == thirdFlagItem)
            item.setThirdFlag(thirdFlagItem.isSelected());
        else if (source == propertiesItem) {
            // Opens a request dialog showing the item's kind and the raw value of its owner's
            // field, with two buttons; only the first button deletes the item.
            new ActionRequest(Strings.getMessage(-903340724),
                    Strings.formatMessage(-903340636, new Object[] {
                            LocalizedBase.current().formatToken(item.kind),
                            item.getValue(item.kind.owner).rawValue }),
                    3, this,
                    new String[] { Strings.getMessage(1436228521),
                            Strings.getMessage(1436228510) },
                    new ActionListener() {
                        public void actionPerformed(final ActionEvent evt) {
                            // The chosen button is recognised by comparing the action command with
                            // the first button's label text.
                            if (evt.getActionCommand().equals(
                                    Strings.getMessage(1436228521)))
                                item.delete();
                        }
                    });
        }
    }

    /**
     * The whole list is re-sorted under the new mode right away; modes are 0 arrival, 1 name, 2
     * kind and 3 rank.
     */
    private void setSortMode(final int mode) {
        ((EventSet)itemList.getComparator()).setIndex(mode);
        itemList.sortNow();
    }

    public void onEvent(final Event evt) {
        if (evt.source == this) {
            confirmActivate((BaseObserver)evt.data);
        } else {
            // Types 38 and 40 carry the item as the source, while types 57, 58 and 59 carry it in
            // evt.data.
            switch (evt.type) {
                case 38:
                case 40:
                    attach((Item)evt.source);
                    break;
                case 15:
                    // Events whose source is the registry itself are skipped before the cast to
                    // Item.
                    if (evt.source != registry) {
                        final Item item = (Item)evt.source;

                        // Ownership is matched by identity with this list; when it matches, the
                        // entry is dropped, and a NodeTree is passed to handleSelection after
                        // that.
                        if (context.owners.get(new Integer(item.id)) == this) {
                            context.owners.remove(new Integer(item.id));
                            if (item instanceof NodeTree)
                                handleSelection((NodeTree)item);
                        }
                    }
                    break;
                case 22:
                    if (evt.source != registry)
                        itemList.remove((Item)evt.source);
                    break;
                case 57:
                    attach((Item)evt.data);
                    break;
                case 58:
                    detach((Item)evt.data);
                    break;
                case 42:
                    // Types 42 and 59 reposition a changed item under the current sort order.
                    itemList.itemChanged((Item)evt.source);
                    break;
                case 59:
                    itemList.itemChanged((Item)evt.data);
            }
        }
    }


    private void attach(final Item item) {
        // attachTo runs only when the model's add returns true, so an add the model refuses leaves
        // the item unattached.
        if (itemList.add(item)) item.attachTo(this);
    }

    private void detach(final Item item) {
        // A null item returns at once, before any change to the list.
        if (item == null) return;
        itemList.remove(item);
        item.detachFrom(this);
        // The item is released only if this list is still recorded as its owner.
        if (context.owners.get(new Integer(item.id)) == this) item.release();
    }


    private void confirmActivate(final BaseObserver node) {
        // For users of level 4 or more, a locked NodeListener whose kind does not support its
        // current mode needs confirmation, and activate runs only on the first button. Every other
        // node is activated at once.
        if (user.getLevel() >= 4 && node instanceof NodeListener
                && ((NodeListener)node).isLocked()
                && !((NodeListener)node).kind.supports(((NodeListener)node).getMode()))
            new ActionRequest(Strings.getMessage(-903340724), Strings
                    .getMessage(-903340468),
                    3, null,
                    new String[] { Strings.getMessage(1436228521),
                            Strings.getMessage(1436228510) }, new ActionListener() {
                        public void actionPerformed(final ActionEvent evt) {
                            if (evt.getActionCommand().equals(Strings.getMessage(1436228521)))
                                activate(node);
                        }
                    });
        else
            activate(node);
    }

    private void activate(final BaseObserver node) {
        // A disabled node is closed and an already active node is left alone. Otherwise the node
        // is attached, recorded as owned by this list, started, and a cleanup task is queued that
        // removes the ownership entry.
        if (node.isDisabled()) {
            node.close();
        } else if (!node.isActive()) {
            node.attachTo(this);
            context.owners.put(new Integer(node.id), this);
            node.start();
            context.addCleanup(new Runnable() {
                public void run() {
                    context.owners.remove(new Integer(node.id));
                }
            });
        }
    }


    /**
     * This runs before each popup. Action and properties need a target, and the flag items need a
     * NodeListener. temporaryItem and thirdFlagItem are always both set or both null.
     */
    private void updateItemStates(final Item item) {
        final boolean nonNull = item != null;
        actionItem.setEnabled(nonNull);
        if (propertiesItem != null)
            propertiesItem.setEnabled(nonNull);

        final boolean observable = nonNull && item instanceof NodeListener;

        if (pinnedItem != null) {
            pinnedItem.setEnabled(observable);
            if (observable)
                pinnedItem.setSelected(item.isPinned());
        }

        if (temporaryItem != null) {
            temporaryItem.setEnabled(observable);
            thirdFlagItem.setEnabled(observable);
            if (observable) {
                temporaryItem.setSelected(item.isTemporary());
                thirdFlagItem.setSelected(item.getThirdFlag());
            }
        }
    }

    /**
     * Called from onEvent for type 15, with a NodeTree this list owned, after its ownership entry
     * has been removed.
     */
    public abstract void handleSelection(NodeTree node);


    public void addNotify() {
        // Registers, attaches every item the registry holds, then sorts once before the component
        // becomes displayable.
        registry.register(this);
        for (final Item item:(Collection<Item>)registry.getItems().values())
            attach(item);

        itemList.sortNow();
        super.addNotify();
    }

    public void removeNotify() {
        // Unregisters first, then detaches each listed item, releasing those this list still owns.
        registry.unregister(this);
        for (final Item item:(Iterable<Item>)itemList)
            detach(item);
        super.removeNotify();
    }

}
