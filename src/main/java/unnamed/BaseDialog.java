package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

// =======================================================

/**
 * Builds on MainFrame to also have a button panel at the
 * bottom.
 */
public class BaseDialog
	extends MainFrame
{
	private final JPanel buttonBar;
	private JComponent content;

	public BaseDialog(String title) {
		this(title, null);
	}

	public BaseDialog(String title, Component owner) {
		super(title, owner);

		//======================================
		// Create sub panel
		JPanel root = (JPanel) getContentPane();
		// Added without a constraint. setContent re-adds the replacement the same way, so it takes
		// the same place.
		root.add(content = createPanel(new ConstraintLayout()));

		//======================================
		// Button Bar
		root.add("South", buttonBar = new JPanel(new ConstraintLayout()));
		// Leaves a 2-pixel gap between the content and the buttons.
		buttonBar.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		buttonBar.setOpaque(false);
	}

	/** Adds a button for a new task. */
	public JButton addButton(String name, ActionListener listener) {
		JButton button = new JButton(name);
		button.addActionListener(listener);
		// Buttons grow horizontally to share the width of the bar.
		buttonBar.add("xGrow=t", button);
		return button;
	}

	public void addButton(JButton button) {
		buttonBar.add("xGrow=t", button);
	}

	/** Returns the content panel. */
	public final JComponent getContent() {
		return content;
	}

	/** Same as getContent. */
	public final JComponent getBody() {
		return getContent();
	}

	public void setContent(JComponent newContent) {
		// The old panel is removed first, so only one content panel is ever present.
		getContentPane().remove(content);
		Container root = getContentPane();
		content = newContent;
		root.add(newContent);
	}
}
