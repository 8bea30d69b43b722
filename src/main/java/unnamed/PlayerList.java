/*
 * Shows authors in a list whose model puts members of registry 0 first, and gives each entry a
 * context menu. The menu is built once in the constructor, with extra items that depend on the
 * user's level. Before each showing, updateState enables and checks the items for the target
 * author, and actionPerformed later acts on that same target. Items added while the list is hidden
 * are picked up, and the model re-sorted, once addNotify runs.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * Lists Author items and gives them a context menu. It listens to each item only while it is
 * displayable.
 */
public class PlayerList extends ListSource
    implements ActionListener, StateListener
{

    /**
     * Shared by every PlayerList: each one adds its model here in addNotify and takes it out in
     * removeNotify, so it holds the models of the lists that are currently displayable.
     */
    private static final ArrayList openModels = new ArrayList();
    private final AppContext host;
    private final SeparatedListModel model;
    /**
     * Each time it opens, the menu titles itself with the target's name, or an empty label for a
     * null target, and calls updateState so the items match that author.
     */
    private final ComponentMenu menu = new ComponentMenu() {

        public void showMenu(Component component, int x, int y, Object target)
        {
            Author user = (Author)target;
            setLabel(user == null ? "" : StringTable.formatMessageWith(-903340573, user.name));
            updateState(user);
            super.showMenu(component, x, y, target);
        }
    }
;
    private int baseItemCount;
    private final JMenuItem talkItem;
    private final JMenuItem detailsItem;
    private final JMenuItem byNameItem;
    private final JMenuItem byRankItem;
    private final JCheckBoxMenuItem friendBox;
    private final JCheckBoxMenuItem ignoredBox;
    private final JCheckBoxMenuItem watchedBox;
    private final JMenuItem propertiesItem;
    private final JMenuItem editItem;
    private JMenuItem renameItem;

    public PlayerList(AppContext context, Collection collection)
    {
        // The model sorts with registry 0, the same registry friendBox edits, so toggling that box
        // moves the author between the groups once the model re-sorts.
        super(new ListItemRenderer(context), 2, null, new SeparatedListModel(context.getRegistry(0)), false);
        // A fixed width taken from the renderer's minimum size saves the list from measuring every
        // cell.
        getList().setFixedCellWidth(((Component)getList().getCellRenderer()).getMinimumSize().width);
        model = (SeparatedListModel)getModel();
        // A null collection leaves the list empty. Items added here get no listener, because the
        // list is not yet displayable; addNotify attaches one later.
        if(collection != null)
        {
            for(Author user : (Collection<Author>)collection)
                addItem(user);
        }

        host = context;
        talkItem = new JMenuItem(StringTable.getMessage(-903340586));
        menu.add(talkItem);
        talkItem.addActionListener(this);
        detailsItem = new JMenuItem(StringTable.getMessage(-903340555));
        menu.add(detailsItem);
        detailsItem.addActionListener(this);
        // insertItem puts items at this index and advances it, so they keep their order after the
        // details item and before the first separator.
        baseItemCount = menu.getComponentCount();
        menu.addSeparator();
        friendBox = new JCheckBoxMenuItem(StringTable.getMessage(-1219405872));
        friendBox.addActionListener(this);
        menu.add(friendBox);
        ignoredBox = new JCheckBoxMenuItem(StringTable.getMessage(-1219405871));
        ignoredBox.addActionListener(this);
        menu.add(ignoredBox);
        watchedBox = new JCheckBoxMenuItem(StringTable.getMessage(-1219405870));
        watchedBox.addActionListener(this);
        menu.add(watchedBox);
        menu.addSeparator();
        ButtonGroup sortGroup = new ButtonGroup();
        byNameItem = new JRadioButtonMenuItem(StringTable.getMessage(-903340595));
        sortGroup.add(byNameItem);
        menu.add(byNameItem);
        byNameItem.addActionListener(this);
        byRankItem = new JRadioButtonMenuItem(StringTable.getMessage(-903340591));
        sortGroup.add(byRankItem);
        menu.add(byRankItem);
        byRankItem.addActionListener(this);
        // Level 3 or more gets the properties item. Otherwise the field stays null, and
        // updateState skips it.
        if(context.getUser().getLevel() >= 3)
        {
            menu.addSeparator();
            menu.add(propertiesItem = new JMenuItem(StringTable.getMessage(-903340734)));
            propertiesItem.addActionListener(this);
        } else
        {
            propertiesItem = null;
        }
        // Level 4 or more adds the edit and rename items. Rename reports to its own RenameAction
        // rather than to this list, and renameItem stays null below that level.
        if(context.getUser().getLevel() >= 4)
        {
            menu.add(editItem = new JMenuItem(StringTable.getMessage(-903340762)));
            editItem.addActionListener(this);
            renameItem = new JMenuItem(StringTable.getMessage(-903340651));
            menu.add(renameItem);
            renameItem.addActionListener(new RenameAction(this, context));
        } else
        {
            editItem = null;
        }
        setClickHandler(menu);
    }

    public void insertItem(JMenuItem item)
    {
        menu.insert(item, baseItemCount++);
    }

    public void addItem(Author user)
    {
        // A listener is attached only when the model accepts the author and the list is
        // displayable. Nothing is sorted here, so callers use addUser or refreshModel to reorder.
        if(model.add(user) && isDisplayable())
            user.addListener(this);
    }

    public void removeEntry(Author user)
    {
        user.removeListener(this);
        model.remove(user);
    }

    public void refreshModel()
    {
        model.sortNow();
    }

    /**
     * Adds one user and re-sorts at once (room and game user lists).
     */
    public void addUser(Author user)
    {
        addItem(user);
        refreshModel();
    }

    public void removeUser(Author user)
    {
        removeEntry(user);
        refreshModel();
    }

    public void addMenuItem(JMenuItem item)
    {
        insertItem(item);
    }

    public Author getSelected()
    {
        return getSelectedItem();
    }

    public void clearItems()
    {
        // Listeners are detached before the model empties, since after clear the list can no
        // longer reach those authors.
        for(Author user : (Iterable<Author>)model)
            user.removeListener(this);
        model.clear();
    }

    public void removeNotify()
    {
        super.removeNotify();
        openModels.remove(model);
        host.removeListener(this);
        host.getRegistry(0).removeListener(this);
        for(Author user : (Iterable<Author>)model)
        {
            if(user != null)
                user.removeListener(this);
        }

    }

    public void addNotify()
    {
        // Attaches to the host, registry 0 and each listed author, then sorts, because changes
        // made while the list was hidden sent it no events.
        super.addNotify();
        openModels.add(model);
        host.addListener(this);
        host.getRegistry(0).addListener(this);
        for(Author user : (Iterable<Author>)model)
        {
            if(user != null)
                user.addListener(this);
        }

        model.sortNow();
    }

    public void updateState(Author user)
    {
        Author me = host.getUser();
        boolean hasUser = user != ListItemRenderer.SEPARATOR && user != null;
        // Talking needs a real, available author who is not the current user, and either side at
        // level 4 or more or an unrestricted current user. For example, a restricted level 1 user
        // may talk to a level 4 author but not to a level 2 one.
        talkItem.setEnabled(hasUser && user.isAvailable() && !user.equals(me) && (me.getLevel() >= 4 || user.getLevel() >= 4 || !me.isRestricted()));
        detailsItem.setEnabled(hasUser);
        friendBox.setEnabled(hasUser);
        ignoredBox.setEnabled(hasUser);
        watchedBox.setEnabled(hasUser);
        // Check marks show membership in registries 0, 1 and 2, the same indexes actionPerformed
        // edits. The radio item selected next follows the model's sort index: 1 selects rank, and
        // any other value selects name.
        friendBox.setSelected(hasUser && host.getRegistry(0).contains(user));
        ignoredBox.setSelected(hasUser && host.getRegistry(1).contains(user));
        watchedBox.setSelected(hasUser && host.getRegistry(2).contains(user));
        (model.getSortIndex() == 1 ? byRankItem : byNameItem).setSelected(true);
        // The optional items exist only for higher levels, hence the null checks. Properties and
        // rename also need the author to be available.
        if(propertiesItem != null)
            propertiesItem.setEnabled(hasUser && user.isAvailable());
        if(editItem != null)
            editItem.setEnabled(hasUser);
        if(renameItem != null)
            renameItem.setEnabled(hasUser && user.isAvailable());
    }

    public void actionPerformed(ActionEvent e)
    {
        // The author comes from the menu's target, the one the menu was opened on. The last branch
        // handles events whose source is a TextInputDialog, such as the one the edit item opens
        // with this list as its listener, and passes the action command to applyEdit.
        Object source = e.getSource();
        Author user = getSelectedItem();
        if(source == talkItem)
            host.startChat(user.name, null);
        else
        if(source == detailsItem)
            host.openDetails(user.name);
        else
        if(source == propertiesItem)
            new PropertiesDialog(user.name, host, this);
        else
        if(source == friendBox)
        {
            // A check box has already flipped when its action fires, so isSelected gives the new
            // state: checked adds the name to the registry, unchecked removes it.
            if(friendBox.isSelected())
                host.addToRegistry(0, user.name);
            else
                host.removeFromRegistry(0, user.name);
        } else
        if(source == ignoredBox)
        {
            if(ignoredBox.isSelected())
                host.addToRegistry(1, user.name);
            else
                host.removeFromRegistry(1, user.name);
        } else
        if(source == watchedBox)
        {
            if(watchedBox.isSelected())
                host.addToRegistry(2, user.name);
            else
                host.removeFromRegistry(2, user.name);
        } else
        if(source == editItem)
            new TextInputDialog(-903340744, this, getSelectedItem().name, this, host);
        else
        if(source == byNameItem)
            model.setSortIndex(0);
        else
        if(source == byRankItem)
            model.setSortIndex(1);
        else
        if(source instanceof TextInputDialog)
            host.applyEdit(e.getActionCommand());
    }

    public void onEvent(StateEvent e)
    {
        // Of the event types handled, one only repaints, two re-sort the whole model, and type 0
        // asks the model to update just the author that sent it. All other types are ignored.
        switch(e.type)
        {
        case 114:
            repaint();
            break;

        case 6:
        case 7:
            model.sortNow();
            break;

        case 0:
            model.itemChanged((Author)e.source);
            break;
        }
    }

    public void notifyItemSelected(Object item)
    {
        // This applies the same permission rule as the talk item.
        if(item != null && item instanceof Author && item != ListItemRenderer.SEPARATOR)
        {
            Author user = (Author)item;
            Author me = host.getUser();
            if(!user.equals(me) && user.isAvailable() && (!me.isRestricted() || me.getLevel() >= 4 || user.getLevel() >= 4))
                host.startChat(user.name, null);
        }
    }

    public void setEnabled(boolean enabled)
    {
        // Disabling also drops the click handler, so a disabled list opens no context menu;
        // enabling restores the same menu.
        super.setEnabled(enabled);
        setClickHandler(enabled ? menu : null);
        getList().setEnabled(enabled);
    }

    public Author getSelectedItem()
    {
        // Returns the menu's target rather than the list's selected row.
        return (Author)menu.getTarget();
    }
}
