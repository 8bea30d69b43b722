/*
 * Shows a dialog with a three-entry mode box and two buttons, listening on the panel's tree so
 * that a tree event of type 7 closes it. Either button ends in dispose, which removes that tree
 * listener again. Only the run button changes anything: it walks every tree node that has marks
 * and calls addMarkers or removeMarkers on it. Both of those walk the node's children in order and
 * pair the n-th child that has attribute 14 with the n-th character of one label string.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
* Displays a dialog with a choice of modes.
* On confirmation it adds or removes the labels at the moves of the children
* of every node that has marks.
*/
public class ApplyModeDialog extends BaseDialog implements ActionListener {
	private final JComboBox modeBox = new JComboBox();
	private final GamePanelBase panel;
	private final JButton runButton;
	/**
	 * Kept in a field so that dispose can remove the same instance; a listener left on the tree
	 * would keep this dialog reachable after it closes.
	 */
	private final BoardListener closeListener = new BoardListener() {
			public void onEvent(Event e) {
				if (e.type == 7)
					dispose();
			}
		};

    
	/**
	* Builds a new dialog for the given panel and shows it.
	*/
	public ApplyModeDialog(GamePanelBase panel) {
		super(Strings.get(-451068498), panel);
		this.panel = panel;
		getContent().add(
			new JLabel(Strings.get(-451068499)));
		getContent().add("x=0", modeBox);
		modeBox.addItem(Strings.get(-451068491));
		modeBox.addItem(Strings.get(-451068476));
		modeBox.addItem(Strings.get(-451068517));
		// Index 1 is the default choice, and it is the only mode whose action depends on each
		// node's mark count.
		modeBox.setSelectedIndex(1);
		runButton = addButton(Strings.get(1436228518), this);
		addButton(Strings.get(1436228510), this);
		// Registered before the dialog is shown, and removed only in dispose.
		this.panel.getTree().addListener(closeListener);

		centerOn(panel);
		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == runButton) {
			int index = modeBox.getSelectedIndex();
			GameNode.NodeIterator nodes = panel.getTree().nodeIterator();
			while (nodes.hasNext()) {
				GameNode node = nodes.next();
				// Nodes without marks are never touched. Index 0 removes on every marked node and
				// index 2 adds on every one. Index 1 removes where a node has exactly one mark and
				// adds where it has more, so a node with three marks gets labels.
				if (node.getMarkCount() > 0) {
					if (index == 0
						|| (index == 1 && node.getMarkCount() == 1))
						removeMarkers(node);
					else
						addMarkers(node);
				}
			}
		}
		dispose();
	}
	
	public void dispose() {
		panel.getTree().removeListener(closeListener);
		super.dispose();
	}
	
	private void addMarkers(GameNode node) {
		int markerIndex = 0;
		String markers = Strings.get(-451068475);
		List children = node.getChildren();
		Iterator iterator = children.iterator();
		while (iterator.hasNext()) {
			GameNode child = (GameNode) iterator.next();
			Attribute attr = child.getAttribute(14);
			if (attr == null)
				continue;
			BoardPoint point = attr.getPoint();
			// Pass points get no label. Points that already hold an active attribute are skipped,
			// so running twice does not stack labels, yet the character index still moves on for
			// that child.
			if (point != BoardPoint.PASS && !hasMatchingAttribute(node, point))
				panel.addAttribute(
					node,
					new Attribute(
						19,
						point,
						markers.substring(markerIndex, markerIndex + 1)));
			// The index stops at the last character. With a three-character string and five
			// children, the children get characters 0, 1, 2, 2, 2.
			if (markerIndex + 1 < markers.length())
				markerIndex++;
		}
	}
	
	/** Checks whether the given node contains an attribute that is active
	 * and at the given point. */
	private boolean hasMatchingAttribute(GameNode node, BoardPoint point) {
		Iterator iterator = node.attributes();
		while (iterator.hasNext()) {
			Attribute attr = (Attribute) iterator.next();
			if (attr.isActive() && attr.getPoint().equals(point))
				return true;
		}
		return false;
	}
	
	private void removeMarkers(GameNode node) {
		int markerIndex = 0;
		String markers = Strings.get(-451068475);
		Attribute other;
		List children = node.getChildren();
		Iterator iterator = children.iterator();
		while (iterator.hasNext()) {
			GameNode child = (GameNode) iterator.next();
			Attribute attr = child.getAttribute(14);
			if (attr == null)
				continue;
			// Only a type-19 attribute whose text equals the character addMarkers would give this
			// child position is removed. Labels with other text at the same point stay.
			if ((other = node.findAttribute(19, attr.getPoint()))
				!= null
				&& other.getText().equals(markers.substring(markerIndex,
					markerIndex + 1)))
				panel.removeAttribute(node, other);
			if (markerIndex + 1 < markers.length())
				markerIndex++;
		}
	}
	
	/**
	* Creates a menu item that opens an Apply Mode dialog when clicked.
	*/
	public static JMenuItem createMenuItem(final GamePanelBase panel) {
		final JMenuItem menuItem =
			new JMenuItem(Strings.get(-451068498));
		menuItem.addActionListener(new ActionListener() {
			// One detail panel is shared by all clicks on this item, and closeFrame is called on
			// it before each new dialog is attached.
			private final DetailPanel detail = new DetailPanel();
	
			public void actionPerformed(ActionEvent ev) {
				detail.closeFrame();
				detail.attach(new ApplyModeDialog(panel));
			}
		});
		return menuItem;
	}
}
