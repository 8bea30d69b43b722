/*
 * Lets the user edit attribute 25 of a game node with two combo boxes: the mode box picks a
 * positive value, a negative value, zero, one of two fixed kinds, or no attribute at all, and the
 * value box gives a number or one of three preset kinds. The constructor reads any stored
 * attribute back into both boxes. Changes in the value box are checked with apply(false).
 * apply(true) writes to the node, as an Attribute built from a kind code and a signed double, or
 * removes the attribute.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

// ========================================================

/**
 * Panel editing attribute 25 of a game node through a mode box and a value box.
 */
public class KomiPanel
	extends JPanel
	implements ActionListener
{
	private final GameNode game;
	private ErrorDialog errorDialog = null;
	private final JComboBox modeBox;
	private final JComboBox valueBox;
	private final JLabel valueLabel;

	/** Creates a new KomiPanel for the given game node. */
	public KomiPanel(GameNode game) {
		super(new ConstraintLayout());
		this.game = game;

		// Entry 0 is the only typed number; entries 1 to 3 line up with kind codes 1 to 3 in
		// apply.
		valueBox = new JComboBox(new String[] {
			ClockPanel.SCORE_FORMAT.format(0.5), Messages.getMessage(-478254148), Messages.getMessage(-478254144), Messages.getMessage(720104008),
		});
		valueBox.setEditable(true);

		modeBox = new JComboBox(new String[] {
			Messages.getMessage(-478254136), Messages.getMessage(-478254171), Messages.getMessage(-478254159), Messages.getMessage(-478254153),
			Messages.getMessage(-478254140), Messages.getMessage(-478254142)
		});
		add("xGrow=f,yGrow=f", modeBox);

		valueLabel = new JLabel(Messages.getMessage(-478254168));
		add(valueLabel);

		add("xGrow=t", valueBox);

		valueBox.addActionListener(this);
		modeBox.addActionListener(this);

		//========================================
		// Initialize with current node values
		Attribute km = game.getAttribute(25);
		if (km == null)
			modeBox.setSelectedIndex(5);
		else {
			double val = km.getDouble();
			// Index 0 or 1 of the mode box, so kinds 1 to 3 come back as the positive or negative
			// mode, matching the ±1 value that apply stores for them.
			int sign = (val > 0) ? 0 : 1;
			switch (km.getInt()) {
			case 0:
				if (val == 0.0)
					modeBox.setSelectedIndex(2);
				else if (val > 0.0) {
					modeBox.setSelectedIndex(0);
					// A value missing from the list leaves the selected index at -1, which
					// onValueChanged handles as typed input.
					valueBox.setSelectedItem(ClockPanel.SCORE_FORMAT.format(val));
				} else {
					modeBox.setSelectedIndex(1);
					valueBox.setSelectedItem(ClockPanel.SCORE_FORMAT.format(-val));
				}
				break;

			case 1: modeBox.setSelectedIndex(sign); valueBox.setSelectedIndex(1); break;
			case 2: modeBox.setSelectedIndex(sign); valueBox.setSelectedIndex(2); break;
			case 3: modeBox.setSelectedIndex(sign); valueBox.setSelectedIndex(3); break;
			case 4: modeBox.setSelectedIndex(3); break;
			case 5: modeBox.setSelectedIndex(4); break;
			}
		}
	}

	/** Listens to internal controls. */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == modeBox)
			updateEnabled();
		else
			onValueChanged();
	}

	/** Enables part of GUI based on selected mode. */
	private void updateEnabled() {
		// Only modes 0 and 1 use a number, so the value controls are disabled for the other four
		// modes.
		boolean enabled = modeBox.getSelectedIndex() < 2;
		valueLabel.setEnabled(enabled);
		valueBox.setEnabled(enabled);
	}

	// Handler for valueBox.
	private void onValueChanged() {
		String s = (String) valueBox.getSelectedItem();
		int index = valueBox.getSelectedIndex();
		// Index -1 means free text; a valid value takes slot 0 and the old typed entry, pushed to
		// slot 1, is dropped, so the list keeps exactly four entries. Otherwise only slot 0 stays
		// editable.
		if (index == -1) {
			if (apply(false)) {
				// Keep it.
				DefaultComboBoxModel model = (DefaultComboBoxModel) valueBox.getModel();
				model.insertElementAt(s, 0);
				model.removeElementAt(1);
			}
		} else
			valueBox.setEditable(index == 0);
	}

	//========================================
	// External Interface
	//========================================

	/** Validates the input and, when saveNow is set, stores it on the node. */
	public boolean apply(boolean saveNow) {
		int kind = 0;
		double sign = 0;
		// Mode 2 sets neither variable, so it stores kind 0 with value 0, which the constructor
		// reads back as mode 2.
		switch (modeBox.getSelectedIndex()) {
			case 0: sign = 1.0; break;
			case 1: sign = -1.0; break;
			case 3: kind = 4; break;
			case 4: kind = 5; break;
			case 5: // no value
				if (saveNow)
					game.removeAttribute(25);
				return true;
		}

		if (sign != 0.0) {
			// A typed value is scaled by the sign, so mode 1 with "6.5" stores kind 0 and -6.5.
			// Preset entries store their index as the kind and keep the value at ±1.
			switch (valueBox.getSelectedIndex()) {
				case -1:
				case 0: {
						// Parse the typed value
						String s = (String) valueBox.getSelectedItem();
						try {
							double val = ClockPanel.SCORE_FORMAT.parse(s).doubleValue();
							if (val < 0) {
								showError(s);
								return false;
							}
							sign *= val;
						} catch (ParseException err) {
							showError(s);
							return false;
						}
					} break;
				case 1: kind = 1; break;
				case 2: kind = 2; break;
				case 3: kind = 3; break;
				default:
					throw new IllegalArgumentException("Index " + valueBox.getSelectedIndex() + "?");
			}
		}

		if (saveNow)
			game.setAttribute(new Attribute(25, kind, sign));
		return true;
	}

	private void showError(String text) {
		// Only one error dialog is kept open: the previous one is disposed before a new one is
		// made.
		if (errorDialog != null)
			errorDialog.dispose();
		errorDialog = new ErrorDialog(Messages.formatMessageWith(-478254169, text), (MainFrame) getTopLevelAncestor());
	}
}
