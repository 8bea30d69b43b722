/*
 * Shows one player slot, the property at index of a node. It has a top and a bottom side icon,
 * each a card pair of a clickable button and a bordered label, plus an info button, a player
 * selector, a check mark and an optional extra component from the subclass. The selector is a
 * combo box when the panel is editable and not locked, and a read-only renderer otherwise. update
 * syncs the widgets with a node and a rank, and updateHighlight colors what changed between two
 * nodes. actionPerformed reports clicks to the listener as StateEvents: type 0 for a side button,
 * 1 for a new selection and 2 for details.
 */
package unnamed;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.metal.MetalButtonUI;

public abstract class PlayerChoicePanel extends JPanel implements ActionListener {
    public final int index;

    /**
     * May be null; the check mark, details button and details event all require it.
     */
    private NodeTree rules;
    public final AppContext controller;
    public final boolean editable;

    /**
     * Both card panels hold a button and a label showing the same icon, and showSide switches them
     * together.
     */
    private final CardLayout topCards = new CardLayout();
    private final JPanel topPanel = new JPanel(topCards);
    private JLabel topLabel;
    private JButton topButton;

    private JButton infoButton;

    private JComboBox choiceBox;
    private ListItemRenderer playerView;
    private JLabel checkLabel;
    private final JButton detailsButton;

    private final CardLayout bottomCards = new CardLayout();
    private final JPanel bottomPanel = new JPanel(bottomCards);
    private JLabel bottomLabel;
    private JButton bottomButton;

    private final StateListener listener;

    public PlayerChoicePanel(AppContext controller, StateListener listener, boolean editable, Node node, int index, NodeTree rules) {
        super(new ConstraintLayout());
        this.controller = controller;
        this.listener = listener;

        this.index = index;
        this.editable = editable;
        this.rules = rules;
        // Created first because whether it exists decides the layout constraints below.
        JComponent extra = createExtraComponent(node);

        Property p = node.getProperty(index);
        FieldKey key = p.getKey();
        Icon icon = getSideIcon(node, true);

        // With an extra component, the side panels span two rows and the info button takes one
        // growing row, leaving the second row of the center columns for the extra; without one,
        // the side panels take one row and the info button gets no constraints.
        String s = "xGrow=f,yGrow=f,ySpan=2,fill=v";
        String s2 = "ySpan=1,yGrow=t";
        if (extra == null) {
            s = "xGrow=f,yGrow=f,fill=v";
            s2 = null;
        }

        // top
        final Border border = BorderFactory.createLineBorder(new Color(10066329));
        topPanel.add("b", topLabel = new JLabel(icon));
        topLabel.setBorder(border);
        topLabel.setOpaque(true);

        topPanel.add("a", topButton = new JButton(icon));
        // The Metal button UI is set on each side button whatever the current look and feel.
        topButton.setUI((ButtonUI)MetalButtonUI.createUI(topButton));
        topButton.setOpaque(true);
        topButton.addActionListener(this);
        add(s, topPanel);

        // right
        infoButton = new JButton(Strings.getMessage(-903340824));
        infoButton.setToolTipText(Strings.getMessage(-903340554));
        infoButton.addActionListener(this);
        add(s2, infoButton);

        // center
        playerView = new ListItemRenderer(controller);
        playerView.setSelectedOnly(true);

        // A locked panel gets the read-only view even when editable, and detailsButton is then
        // null.
        if (editable && !isLocked()) {
            // b/w combo, ? button, check

            // Put the list renderer in the editor.
            choiceBox = new JComboBox();
            choiceBox.setRenderer(playerView);
            // BLANK is always item 0 and stands for no selection. getSelectedPlayer maps it to
            // null, and removePlayerItem falls back to index 0.
            choiceBox.addItem(ListItemRenderer.BLANK);
            choiceBox.addActionListener(this);
            add("fill=h,xGrow=t", choiceBox);

            detailsButton = new JButton(new LineIcon(0));
            detailsButton.setToolTipText(Strings.getMessage(-903340647));
            detailsButton.addActionListener(this);
            add("xGrow=f,yGrow=f", detailsButton);
        } else {
            add("fill=h,xGrow=t", playerView);
            playerView.setBorder(border);
            detailsButton = null;
        }

        checkLabel = new JLabel("\u2713");
        Font font = checkLabel.getFont();
        // The check mark is drawn at twice the default font size.
        checkLabel.setFont(font.deriveFont(font.getSize() * 2f));
        add("fill=0,xGrow=f", checkLabel);

        // bottom
        icon = getSideIcon(node, false);
        bottomPanel.add("b", bottomLabel = new JLabel(icon));
        bottomLabel.setBorder(border);
        bottomLabel.setOpaque(true);

        bottomPanel.add("a", bottomButton = new JButton(icon));
        bottomButton.setUI((ButtonUI)MetalButtonUI.createUI(bottomButton));
        bottomButton.setOpaque(true);
        bottomButton.addActionListener(this);
        add(s, bottomPanel);

        // extra
        if (extra != null)
            add("x=1,y=1,yGrow=t,ySpan=1,xSpan=3,fill=1", extra);
    }

    public void refresh(Node node) {
    }

    public void update(Node node, Rank rank, boolean showMarks) {
        // Side buttons follow canEdit, which subclasses may widen, while the combo box needs
        // exactly level4.
        boolean can = canEdit(node, rank);
        topButton.setEnabled(can);
        bottomButton.setEnabled(can);
        if (choiceBox != null)
            choiceBox.setEnabled(rank == Rank.level4);

        // set validation color based on rules
        Property p = node.getProperty(index);
        Author author = p.getAuthor();
        // The mark is hidden by painting it in its own background color; it shows only when marks
        // are on, rules and an author exist, and that author ranks level5 in the rules.
        checkLabel.setForeground(showMarks && rules != null && author != null
                && rules.getRankOf(author.id) == Rank.level5 ?
                        getForeground() : checkLabel.getBackground());

        if (detailsButton != null) {
            // Details are offered only for an author the rules list with no owner.
            detailsButton.setEnabled(rules != null && author != null
                    && rules.getOwner(author.id) == null);
        }

        if (choiceBox == null) {
            playerView.setItem(author);
            playerView.repaint();
        } else {
            choiceBox.setSelectedItem(author);
        }

        // Card choice and icons are refreshed on every update, since canSelect and getSideIcon
        // depend on the node.
        showSide(node);
        p.getKey();
        Icon icon = getSideIcon(node, true);
        topButton.setIcon(icon);
        topLabel.setIcon(icon);
        icon = getSideIcon(node, false);
        bottomButton.setIcon(icon);
        bottomLabel.setIcon(icon);
    }

    public boolean canEdit(Node node, Rank rank) {
        return editable && rank == Rank.level4;
    }

    public Author getSelectedPlayer() {
        Author toReturn = choiceBox == null ? playerView.getItem()
                : (Author)choiceBox.getSelectedItem();
        return toReturn == ListItemRenderer.BLANK ? null : toReturn;
    }

    public void setSelectedPlayer(Author author) {
        if (choiceBox == null) {
            playerView.setItem(author);
            // The read-only view has no combo box to report the change, so the type 1 event is
            // sent here; with a combo box, the change reaches actionPerformed through the box's
            // action event instead.
            listener.onEvent(new StateEvent(this, 1, author));
        } else {
            // A null author selects the BLANK entry.
            choiceBox.setSelectedItem(
                    author == null ? ListItemRenderer.BLANK : author);
        }
    }

    private void showSide(Node node) {
        // Selectable panels show the button card "a"; the others show the label card "b".
        String key = canSelect(node) ? "a" : "b";
        topCards.show(topPanel, key);
        bottomCards.show(bottomPanel, key);
    }

    /**
     * @param node the game position
     * @param top if true, get the top side of the icon; else, the bottom
     */
    public abstract Icon getSideIcon(Node node, boolean top);

    /**
     * By default follows editable.
     */
    public boolean canSelect(Node node) {
        return editable;
    }

    /**
     * @return true if the selection is locked; no selector is then shown
     * even when the panel is editable
     */
    public abstract boolean isLocked();

    public JComponent createExtraComponent(Node node) {
        return null;
    }

    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        // Either side button sends a type 0 event with no value.
        if (src == topButton || src == bottomButton) {
            listener.onEvent(
                    new StateEvent(this, 0));
        } else if (src == infoButton) {
            // select this player
            Author author = choiceBox == null ? playerView.getItem()
                    : (Author)choiceBox.getSelectedItem();
            // Info opens the controller's details for the selected author's id.
            if (author != null)
                controller.openDetails(author.id);
        } else if (src == choiceBox) {
            listener.onEvent(new StateEvent(this,
                    1, getSelectedPlayer()));
        } else if (src == detailsButton) {
            Author author = getSelectedPlayer();
            // A details event is sent only when rules exist and a real player is selected.
            if (rules != null && author != null) {
                listener.onEvent(new StateEvent(this,
                        2, author));
            }
        }
    }

    public NodeTree getRules() {
        return rules;
    }

    public void setRules(NodeTree rules) {
        this.rules = rules;
    }

    public void addPlayerItem(Author author) {
        if (choiceBox != null)
            choiceBox.addItem(author);
    }

    public void removePlayerItem(Author author) {
        if (choiceBox != null) {
            if (choiceBox.getSelectedItem() == author)
                choiceBox.setSelectedIndex(0);
            choiceBox.removeItem(author);
        }
    }

    /** Highlights the parts that differ between the two nodes. */
    public void updateHighlight(Node before, Node after) {
        // Side buttons and labels are highlighted when the key or author changed; the selector
        // only when the author changed.
        Color c = isChanged(before, after) ?
                UIManager.getColor("org.garbefen.highlightBg") :
                getBackground();
        topButton.setBackground(c);
        bottomButton.setBackground(c);
        topLabel.setBackground(c);
        bottomLabel.setBackground(c);

        c = hasNewPlayer(before, after) ?
                UIManager.getColor("org.garbefen.highlightBg") :
                getBackground();
        if (choiceBox != null)
            choiceBox.setBackground(c);
        if (playerView != null)
            playerView.setBackground(c);
    }

    public boolean isChanged(Node before, Node after) {
        // No highlight when there is no earlier node or either node lacks a property at index.
        if (before == null || index >= before.getProperties().size()
                || index >= after.getProperties().size())
            return false;

        Property p0 = before.getProperty(index);
        Property p1 = after.getProperty(index);
        FieldKey key0 = p0.getKey();
        // A change is reported only when the earlier key is set and differs by identity; a null
        // key followed by any key counts as unchanged.
        if (key0 != null && key0 != p1.getKey())
            return true;

        Author author0 = p0.getAuthor();
        // Authors are also compared by identity, and a null earlier author never counts as a
        // change.
        return (author0 != null && author0 != p1.getAuthor());
    }

    public boolean hasNewPlayer(Node before, Node after) {
        if (before == null || index >= before.getProperties().size()
                || index >= after.getProperties().size())
            return false;

        Property p0 = before.getProperty(index);
        Author author0 = p0.getAuthor();
        // Same author test as the end of isChanged, without the key check.
        return (author0 != null && author0 != after.getProperty(index).getAuthor());
    }
}
