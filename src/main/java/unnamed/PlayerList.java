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
     * This is shared by all instances. It holds the model of every list currently displayed.
     */
    private static final ArrayList openModels = new ArrayList();
    private final AppContext host;
    private final SeparatedListModel model;
    private final ComponentMenu menu = new ComponentMenu() {

        public void showMenu(Component component, int i, int j, Object obj)
        {
            Author l = (Author)obj;
            // The menu label names the owner it opened for, or is blank when there is none.
            setLabel(l == null ? "" : StringTable.formatMessageWith(-903340573, l.name));
            updateState(l);
            super.showMenu(component, i, j, obj);
        }
    }
;
    private int baseItemCount;
    private final JMenuItem deleteItem;
    private final JMenuItem cloneItem;
    private final JMenuItem viewRadio;
    private final JMenuItem modeRadio;
    private final JCheckBoxMenuItem flag0Box;
    private final JCheckBoxMenuItem flag1Box;
    private final JCheckBoxMenuItem flag2Box;
    private final JMenuItem propertiesItem;
    private final JMenuItem editItem;
    private JMenuItem renameItem;

    public PlayerList(AppContext appcontext, Collection collection)
    {
        super(new ListItemRenderer(appcontext), 2, null, new SeparatedListModel(appcontext.getRegistry(0)), false);
        // A fixed width taken from the renderer spares measuring each cell.
        getList().setFixedCellWidth(((Component)getList().getCellRenderer()).getMinimumSize().width);
        model = (SeparatedListModel)getModel();
        // Items added here get no listener, since the list is not yet displayable. addNotify
        // attaches listeners to them later.
        if(collection != null)
        {
            for(Author l : (Collection<Author>)collection)
                addItem(l);
        }

        host = appcontext;
        deleteItem = new JMenuItem(StringTable.getMessage(-903340586));
        menu.add(deleteItem);
        deleteItem.addActionListener(this);
        cloneItem = new JMenuItem(StringTable.getMessage(-903340555));
        menu.add(cloneItem);
        cloneItem.addActionListener(this);
        // insertItem puts items at this index and advances it, so they keep their order after the
        // clone item and before the first separator.
        baseItemCount = menu.getComponentCount();
        menu.addSeparator();
        flag0Box = new JCheckBoxMenuItem(StringTable.getMessage(-1219405872));
        flag0Box.addActionListener(this);
        menu.add(flag0Box);
        flag1Box = new JCheckBoxMenuItem(StringTable.getMessage(-1219405871));
        flag1Box.addActionListener(this);
        menu.add(flag1Box);
        flag2Box = new JCheckBoxMenuItem(StringTable.getMessage(-1219405870));
        flag2Box.addActionListener(this);
        menu.add(flag2Box);
        menu.addSeparator();
        ButtonGroup buttongroup = new ButtonGroup();
        viewRadio = new JRadioButtonMenuItem(StringTable.getMessage(-903340595));
        buttongroup.add(viewRadio);
        menu.add(viewRadio);
        viewRadio.addActionListener(this);
        modeRadio = new JRadioButtonMenuItem(StringTable.getMessage(-903340591));
        buttongroup.add(modeRadio);
        menu.add(modeRadio);
        modeRadio.addActionListener(this);
        // Rank 3 or above adds properties. Rank 4 or above also adds edit and rename. Otherwise
        // these fields are null, and every later use checks for that.
        if(appcontext.getCurrentOwner().getLevel() >= 3)
        {
            menu.addSeparator();
            menu.add(propertiesItem = new JMenuItem(StringTable.getMessage(-903340734)));
            propertiesItem.addActionListener(this);
        } else
        {
            propertiesItem = null;
        }
        if(appcontext.getCurrentOwner().getLevel() >= 4)
        {
            menu.add(editItem = new JMenuItem(StringTable.getMessage(-903340762)));
            editItem.addActionListener(this);
            renameItem = new JMenuItem(StringTable.getMessage(-903340651));
            menu.add(renameItem);
            renameItem.addActionListener(new RenameAction(this, appcontext));
        } else
        {
            editItem = null;
        }
        setClickHandler(menu);
    }

    public void insertItem(JMenuItem jmenuitem)
    {
        menu.insert(jmenuitem, baseItemCount++);
    }

    public void addItem(Author l)
    {
        // A listener is attached only when the model accepts the item and the list is displayed.
        // Otherwise addNotify attaches it.
        if(model.add(l) && isDisplayable())
            l.addListener(this);
    }

    public void removeEntry(Author l)
    {
        l.removeListener(this);
        model.remove(l);
    }

    public void refreshModel()
    {
        model.sortNow();
    }

    /**
     * Adds one user and re-sorts at once (room and game user lists).
     */
    public void addUser(Author l)
    {
        addItem(l);
        refreshModel();
    }

    public void removeUser(Author l)
    {
        removeEntry(l);
        refreshModel();
    }

    public void addMenuItem(JMenuItem jmenuitem)
    {
        insertItem(jmenuitem);
    }

    public Author getSelected()
    {
        return getSelectedItem();
    }

    public void clearItems()
    {
        // Listeners are detached before clearing, because cleared items can no longer be reached.
        for(Author l : (Iterable<Author>)model)
            l.removeListener(this);
        model.clear();
    }

    /**
     * Undoes addNotify, so a hidden list holds no listeners and is gone from the shared list.
     */
    public void removeNotify()
    {
        super.removeNotify();
        openModels.remove(model);
        host.removeListener(this);
        host.getRegistry(0).removeListener(this);
        for(Author l : (Iterable<Author>)model)
        {
            if(l != null)
                l.removeListener(this);
        }

    }

    public void addNotify()
    {
        super.addNotify();
        openModels.add(model);
        host.addListener(this);
        host.getRegistry(0).addListener(this);
        for(Author l : (Iterable<Author>)model)
        {
            if(l != null)
                l.addListener(this);
        }

        // Sorts again because changes made while hidden were not heard.
        model.sortNow();
    }

    public void updateState(Author l)
    {
        Author l1 = host.getCurrentOwner();
        // A real target is one that is neither null nor the separator.
        boolean flag = l != ListItemRenderer.SEPARATOR && l != null;
        // This is the same rule notifyItemSelected uses. The target must be available and not the
        // current owner, and either party must have rank 4 or above or the current owner must be
        // unrestricted.
        deleteItem.setEnabled(flag && l.isAvailable() && !l.equals(l1) && (l1.getLevel() >= 4 || l.getLevel() >= 4 || !l1.isRestricted()));
        cloneItem.setEnabled(flag);
        flag0Box.setEnabled(flag);
        flag1Box.setEnabled(flag);
        flag2Box.setEnabled(flag);
        flag0Box.setSelected(flag && host.getRegistry(0).contains(l));
        flag1Box.setSelected(flag && host.getRegistry(1).contains(l));
        flag2Box.setSelected(flag && host.getRegistry(2).contains(l));
        (model.getSortIndex() == 1 ? modeRadio : viewRadio).setSelected(true);
        if(propertiesItem != null)
            propertiesItem.setEnabled(flag && l.isAvailable());
        if(editItem != null)
            editItem.setEnabled(flag);
        if(renameItem != null)
            renameItem.setEnabled(flag && l.isAvailable());
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        Object obj = actionevent.getSource();
        // The target is the item the menu opened for, not the list selection.
        Author l = getSelectedItem();
        if(obj == deleteItem)
            host.switchTo(l.name, null);
        else
        if(obj == cloneItem)
            host.cloneOwner(l.name);
        else
        if(obj == propertiesItem)
            new PropertiesDialog(l.name, host, this);
        else
        if(obj == flag0Box)
        {
            // Swing has already toggled the box when the action fires, so selected means add.
            if(flag0Box.isSelected())
                host.addToRegistry(0, l.name);
            else
                host.removeFromRegistry(0, l.name);
        } else
        if(obj == flag1Box)
        {
            if(flag1Box.isSelected())
                host.addToRegistry(1, l.name);
            else
                host.removeFromRegistry(1, l.name);
        } else
        if(obj == flag2Box)
        {
            if(flag2Box.isSelected())
                host.addToRegistry(2, l.name);
            else
                host.removeFromRegistry(2, l.name);
        } else
        if(obj == editItem)
            new TextInputDialog(-903340744, this, getSelectedItem().name, this, host);
        else
        if(obj == viewRadio)
            model.setSortIndex(0);
        else
        if(obj == modeRadio)
            model.setSortIndex(1);
        else
        if(obj instanceof TextInputDialog)
            host.applyEdit(actionevent.getActionCommand());
    }

    public void onEvent(StateEvent stateevent)
    {
        switch(stateevent.type)
        {
        // Type 114 only repaints. Types 6 and 7 re-sort. Type 0 refreshes the owner that sent the
        // event.
        case 114: // 'r'
            repaint();
            break;

        case 6: // '\006'
        case 7: // '\007'
            model.sortNow();
            break;

        case 0: // '\0'
            model.itemChanged((Author)stateevent.source);
            break;
        }
    }

    public void notifyItemSelected(Object obj)
    {
        // This applies the same permission rule as the delete item.
        if(obj != null && obj instanceof Author && obj != ListItemRenderer.SEPARATOR)
        {
            Author l = (Author)obj;
            Author l1 = host.getCurrentOwner();
            if(!l.equals(l1) && l.isAvailable() && (!l1.isRestricted() || l1.getLevel() >= 4 || l.getLevel() >= 4))
                host.switchTo(((Author)obj).name, null);
        }
    }

    public void setEnabled(boolean flag)
    {
        super.setEnabled(flag);
        // A disabled list shows no context menu.
        setClickHandler(flag ? menu : null);
        getList().setEnabled(flag);
    }

    public Author getSelectedItem()
    {
        return (Author)menu.getTarget();
    }
}
