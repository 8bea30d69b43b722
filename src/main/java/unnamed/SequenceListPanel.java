package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the list of dates we've listed for our game
 */
public class SequenceListPanel extends JPanel
{
    /** The list panel */
    private JList list;

    /** The list model */
    private DefaultListModel model =
        new DefaultListModel();

    /** The remove button */
    private JButton removeButton;

    /** The edit button */
    private JButton editButton;

    /** The editor */
    private DateDialog editor = null;

    /** The root node we save in */
    private GameNode root;


    /**
     * Constructor
     */
    public SequenceListPanel(EditorHost tree)
    {
        super(new ConstraintLayout());
        // The dates live only in attribute 4 of the root, as a comma-separated list.
        this.root = tree.root;

        // Create the internal list
        this.loadSequence();

        // Add the list panel
        this.list = new JList(this.model);
        this.add("xGrow=t,ySpan=3",
                new JScrollPane(this.list,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));

        // Listen for selections
        this.list.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                boolean sel = e.getFirstIndex() <= e.getLastIndex();
                removeButton.setEnabled(sel);
                editButton.setEnabled(sel);
            }
        });
        this.list.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // On an empty list locationToIndex returns -1, which openEditor treats as a new
                // date.
                if (e.getClickCount() == 2)
                    openEditor(list.locationToIndex(e.getPoint()));
            }
        });
        this.list.setCellRenderer(new DefaultListCellRenderer()
        {
            /**
             * Render an editable list item.
             * @overrides The default to set the item text
             */
            public Component getListCellRendererComponent(JList list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus)
            {
                return super.getListCellRendererComponent(list,
                    ((PartialDate)value).getText(), index, isSelected, cellHasFocus);
            }
        });
        this.list.setForeground(UIManager.getColor("org.garbefen.activeBg"));

        // Create the add/edit/delete handler
        ActionListener addHandler = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openEditor(-1);
            }
        };
        JButton add = new JButton(Strings.getMessage(-478254177));
        this.add("x=2,y=0,ySpan=1,xGrow=f,yGrow=t", add);
        add.addActionListener(addHandler);

        this.editButton = new JButton(Strings.getMessage(-478254158));
        this.add("x=2,y=1", this.editButton);
        this.editButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // With no selection this is -1, which opens the editor on a new date.
                openEditor(list.getMinSelectionIndex());
            }
        });
        this.editButton.setEnabled(false);

        ActionListener deleteHandler = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int selected = list.getSelectedIndex();
                if (selected >= 0)
                {
                     // Removal changes only the model; the tree is updated by saveSequence.
                     model.remove(selected);
                     editButton.setEnabled(false);
                     removeButton.setEnabled(false);
                }
            }
        };
        this.removeButton = new JButton(Strings.getMessage(-478254149));
        this.add("x=2,y=2", this.removeButton);
        this.removeButton.addActionListener(deleteHandler);
        this.removeButton.setEnabled(false);
    }


    /**
     * Load the list of dates from the tree
     */
    private void loadSequence()
    {
        Attribute attr = this.root.getAttribute(4);
        if (attr == null)
            return;

        // Grab all partial dates and load them
        PartialDate anchor = null;
        // Each date is parsed relative to the one before it, matching formatRelativeTo in
        // saveSequence, so token order matters.
        StringTokenizer st = new StringTokenizer(
            attr.getText(), ",");
        while (st.hasMoreElements())
        {
            try
            {
                PartialDate date = new PartialDate(st.nextToken(),
                    anchor);
                this.model.addElement(date);
                anchor = date;
            }
            catch (ParseException e)
            {
                // An unparsable date is skipped; the next one is read against the last good one.
            }
        }

        this.sortItems();
    }


    /**
     * Save this sequence to the tree
     */
    public void saveSequence()
    {
        // Empty?
        if (this.model.size() == 0)
        {
            // An empty list removes the attribute instead of storing an empty string.
            this.root.removeAttribute(4);
            return;
        }

        // Convert to a comma separated string
        StringBuffer listBuf = new StringBuffer();
        PartialDate anchor = null;
        for (Enumeration it = this.model.elements(); it.hasMoreElements(); )
        {
            // Get the next element
            PartialDate node = (PartialDate)it.nextElement();
            // The anchor advances even when an element yields no text, so loadSequence sees the
            // same anchors when it reads the list back.
            String pdate = node.formatRelativeTo(anchor);
            anchor = node;
            if (pdate != null)
                listBuf.append(pdate).append(',');
        }

        // Remove trailing comma and save
        listBuf.setLength(listBuf.length() - 1);
        String newV = listBuf.toString();

        // Same as old value?
        Attribute attr = this.root.getAttribute(4);
        // The old value is removed before the new one is added.
        if (attr != null)
        {
            // Anything changed?
            if (!newV.equals(attr.getText()))
                this.root.removeAttribute(attr);
            else
                return;
        }

        // Set the attribute
        this.root.addAttribute(new Attribute(4, newV));
    }


    /**
     * Sort the items list
     */
    private void sortItems()
    {
        // Nothing in list, nothing to do
        if (this.model.isEmpty())
            return;

        // Loop through, sorting & resorting
        // Until all items are in order
        boolean reset = true;
        // This is a bubble sort that repeats passes until one makes no swap. Equal dates are never
        // swapped, because only isBefore triggers a swap.
        while (reset)
        {
            reset = false;

            // Check every item against the next
            PartialDate node = (PartialDate)this.model.get(0);
            for (int i = 1; i < this.model.size(); i++)
            {
                PartialDate tmp = (PartialDate)this.model.get(i);
                if (tmp.isBefore(node))
                {
                    // Swap the elements so that the
                    // earlier element comes first
                    reset = true;
                    this.model.set(i - 1, tmp);
                    this.model.set(i, node);
                }
                else
                    node = tmp;
            }
        }
    }


    /**
     * Return the minimum size for this panel
     */
    public Dimension getPreferredSize()
    {
        // The preferred size is pinned to the minimum size.
        return this.getMinimumSize();
    }


    /**
     * Show an editor
     */
    private void openEditor(int selected)
    {
        // Start a date editor on the selected element
        // Create the editor on the current date
        PartialDate current = null;
        // -1 opens the editor on a new date. Any open editor is disposed, so at most one is open
        // at a time.
        if (selected != -1)
            current = (PartialDate)this.model.get(selected);

        // Close the old editor
        if (this.editor != null)
            this.editor.dispose();

        // Create the sorter listener
        ActionListener sorter = new ActionListener()
        {
            // The editor calls this after changes so the list stays ordered.
            public void actionPerformed(ActionEvent e)
            {
                sortItems();
            }
        };

        // Create the editor
        this.editor = new DateDialog(current, this, this.model, sorter);
        // The field is cleared only if the closing editor is still the current one, so a late
        // close of an older editor cannot drop a newer one.
        this.editor.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                ((MainFrame)e.getSource()).dispose();
            }

            public void windowClosed(WindowEvent e)
            {
                if (e.getSource() == SequenceListPanel.this.editor)
                    SequenceListPanel.this.editor = null;
            }
        });
    }
}
