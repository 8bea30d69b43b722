/*
 * A Swing panel that shows and edits a Rules object in nine slots: 0 rule set, 1 size, 2 handicap,
 * 3 komi, 4 time system, 5 main time, 6 overtime, 7 byo-yomi periods and 8 Canadian stones. With
 * useCombos, slots 0 and 4 are combo boxes, and the others are ValueEditPanels whose FieldBinding
 * parses, checks and steps values; otherwise every slot is a read-only ActionTextField. Edits
 * reach applyValues or onComboChanged through InputListener and are written to rules, and rule
 * events come back through refreshField. The updating and suppressed flags keep these two
 * directions from feeding each other. Listening runs from addNotify to removeNotify.
 */
package unnamed;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.garbefen.go.Rules;

public class SettingsPanel extends JPanel
{
	/**
	 * Indexed by slot number; a slot stays null until addSection builds its section, and
	 * refreshField skips null slots.
	 */
	private final JComponent[] fields = new JComponent[9];
	private final JLabel[] labels = new JLabel[9];
	/**
	 * Only slots 0 and 4 get one: a disabled label stacked behind the combo, shown while the combo
	 * is disabled.
	 */
	private final JLabel[] comboLabels = new JLabel[9];

	private final CardLayout cards = new CardLayout();
	/**
	 * Holds slots 7 and 8 as separate cards, so only the one that matches the time system is
	 * visible.
	 */
	private final JPanel cardPanel = new JPanel(cards);

	private final boolean useCombos;

	private final InputListener listener = new InputListener();
	private Rules rules;
	/**
	 * Set while refreshField writes into a field, so the listener events that this write fires are
	 * not applied back to rules.
	 */
	private boolean updating = false;
	/**
	 * Set while an editor action applies values, so the rule events this causes do not rewrite the
	 * editor being typed in.
	 */
	private boolean suppressed = false;

	private NumberFormat numberFormat =
		NumberFormat.getNumberInstance();


	/**
	 * One dialog per slot; showError disposes the previous one before opening a new one.
	 */
	private final ErrorDialog[] dialogs = new ErrorDialog[9]; // For reporting errors

	public final TitledBorder titledBorder =
		BorderFactory.createTitledBorder(
			Strings.getMessage(-451068480));


	private class InputListener implements BoardListener, ActionListener,
		DocumentListener
	{
		private final SettingsPanel owner = SettingsPanel.this;

		/**
		 * Handles combo box selections and actions from the value editors.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (updating)
				return;

			if (e.getSource() instanceof JComboBox)
			{
				onComboChanged((JComboBox)e.getSource());
			}
			else if (e.getSource() instanceof ValueEditPanel)
			{
				// Apply the values without letting the resulting rule events refresh the fields
				suppressed = true;
				// The finally block clears the flag even if applyValues throws, which would
				// otherwise leave rule events ignored for good.
				try { applyValues(false); } finally { suppressed = false; }
			}
		}

		public void changedUpdate(DocumentEvent e)
		{
			// Document events only come from the read-only text fields of slots 0 and 4, and the
			// ones that refreshField causes arrive while updating is set.
			if (!updating)
				applyValues(false);
		}

		public void insertUpdate(DocumentEvent e)
		{
			if (!updating)
				applyValues(false);
		}

		/** Listen for changes to the rules, and update appropriately */
		public void onEvent(Event e)
		{
			if (suppressed)
				return;

			int property = e.id;
			// Property 4 is the time system: it decides the visible card and which of slots 5 to 8
			// apply, so those slots are refreshed as well.
			if (property == 4)
			{
				refreshCards(owner);
				for (int i = 5; i < 9; i++)
					refreshField(i);
			}

			// The event id is used directly as the slot number to refresh.
			refreshField(property);
		}

		public void removeUpdate(DocumentEvent e)
		{
			if (!updating)
				applyValues(false);
		}
	}


	/**
	 * Label keys for slots that use the default branch of createField. Slots 5 and 6 share one
	 * key, as do 7 and 8.
	 */
	private static final int[] messageKeys = new int[9];

	static
	{
		messageKeys[1] = -451068514;
		messageKeys[5] =
			messageKeys[6] =
				-451068509;
		messageKeys[7] =
			messageKeys[8] =
				-451068513;
	}


	public static int[] getMessageKeys()
	{
		return messageKeys;
	}

	/**
	 * Min and max pairs per slot, at index*2 and index*2+1: slot 1 is 2 to 38, slot 5 is 0 to
	 * Integer.MAX_VALUE, and slots 6 to 8 are 1 to Integer.MAX_VALUE. Slots 2 and 3 set computed
	 * ranges instead.
	 */
	private static final int[] ranges = {
		-1, -1, 2, 38, 0, 0, 0, 0, -1, -1, 0, Integer.MAX_VALUE,
		1, Integer.MAX_VALUE, 1, Integer.MAX_VALUE, 1, Integer.MAX_VALUE
	};

	public static int[] getRanges()
	{
		return ranges;
	}

	/** Creates the editor for the value at the given index. */
	private JComponent createField(final int fieldIndex)
	{
		// The binding's initializer sets the label and range. Komi is held in half-points, so its
		// range is ±2·getMaxValue() and steps of 0.5 stay whole numbers. Handicap runs from 0 to
		// getMaxMoves().
		ValueEditPanel field = new ValueEditPanel(
			new FieldBinding() {
				{
				if (fieldIndex == 3)
				{
					setLabel(Strings.formatMessage(-451068511,
						new Object[] {
							"{0}", new Float(-getMaxValue()), new Float(getMaxValue()) } ));
					setRange(-(int)getMaxValue() * 2, (int)getMaxValue() * 2);
				}
				else if (fieldIndex == 2)
				{
					setLabel(Strings.formatMessage(-451068512,
						new Object[] { "{0}", new Integer(getMaxMoves()) } ));
					setRange(0, getMaxMoves());
				}
				else
				{
					setLabel(Strings.getMessage(getMessageKeys()[fieldIndex]));
					setRange(getRanges()[(fieldIndex) * 2],
						getRanges()[(fieldIndex) * 2 + 1]);
				}
				}

				private final int kind = fieldIndex;


				// Board size uses its own limits: up is allowed below 19 and down above 9. An
				// unparsable value still reports true.
				public boolean canIncrease(ValueEditPanel field)
				{
					if (kind != 1)
						return super.canIncrease(field);

					try
					{
						return getValue(field) < 19;
					}
					catch (ValueException e)
					{
						return true;
					}
				}

				public boolean canDecrease(ValueEditPanel field)
				{
					if (kind != 1)
						return super.canDecrease(field);

					try
					{
						return getValue(field) > 9;
					}
					catch (ValueException e)
					{
						return true;
					}
				}

				public String increase(ValueEditPanel field) throws ValueException
				{
					int i = getValue(field);
					switch (kind)
					{
						case 2:
							// Handicap skips 1 (0 goes to 2) and stops at 9 (9 stays 9).
							if (++i == 1)
								i = 2;
							if (i > 9)
								i = 9;
							break;

						case 1:
							// Snaps up to the next of 9, 13 and 19; 19 or more is left unchanged.
							if (i < 9) i = 9;
							else if (i < 13) i = 13;
							else if (i < 19) i = 19;
							break;

						// i is in half-points. A komi from 0.5 up to below the default jumps to
						// the default; anything else goes up to the next 5k+0.5. For example, 6.5
						// gives ceil(1.3+0.1)=2, which is 10.5, and 0 gives 5.5. The result is
						// capped at getMaxValue().
						case 3:
							float f = i * 0.5f;
							if (f < rules.getDefaultKomi() && f >= 0.5f)
								f = rules.getDefaultKomi();
							else
							{
								f = (float)Math.ceil(f * 0.2f + 0.1) * 5 + 0.5f;
								if (f > getMaxValue()) f = getMaxValue();
							}
							return getFormatOf(SettingsPanel.this).format(f);

						case 5:
							// Below 60 it jumps to 60; otherwise it goes to the next multiple of
							// 300, so 60 becomes 300 and 300 becomes 600.
							if (i < 60)
								i = 60;
							else
								i = (i / 300 + 1) * 300;
							return Strings.formatTime(i);

						case 6:
							// Time system 2 steps overtime by 10 and the others by 60.
							if (rules.getTimeSystem() == 2)
								i = (i / 10 + 1) * 10;
							else
								i = (i / 60 + 1) * 60;
							return Strings.formatTime(i);

						case 7:
							i++;
							break;

						case 8:
							// Goes to the next multiple of 5, so 7 becomes 10 and 10 becomes 15.
							i = (i / 5 + 1) * 5;
							break;
					}
					return getFormatOf(SettingsPanel.this).format(i);
				}

				public String decrease(ValueEditPanel field) throws ValueException
				{
					int i = getValue(field);
					switch (kind)
					{
						case 2:
							// 2 drops straight to 0, so 1 is skipped again, and 0 stays 0.
							if (--i <= 1) i = 0;
							break;

						case 1:
							// Snaps down to the next of 19, 13 and 9; 9 or less is left unchanged.
							if (i > 19) i = 19;
							else if (i > 13) i = 13;
							else if (i > 9) i = 9;
							break;

						case 3:
							float f = i * 0.5f;
							// Values above the default and up to 10.5 fall to the default, and the
							// default falls to 0.5. Others drop to the previous 5k+0.5: 15.5 gives
							// floor(3.1-0.2)=2, which is 10.5, and 0.5 gives -4.5. The floor is
							// -getMaxValue().
							if (f > rules.getDefaultKomi() && f <= 10.5f)
								f = rules.getDefaultKomi();
							else if (f == rules.getDefaultKomi())
								f = 0.5f;
							else
							{
								f = (float)Math.floor(f * 0.2f - 0.2f) * 5 + 0.5f;
								if (f < -getMaxValue()) f = -getMaxValue();
							}
							return getFormatOf(SettingsPanel.this).format(f);

						case 5:
							// Over 60 and up to 300 becomes 60; larger values drop to the previous
							// multiple of 300 (600 becomes 300), and 60 becomes 0. Time system 1
							// never reaches 0 and uses 60 instead.
							if (i <= 300 && i > 60) i = 60;
							else if (i > 0)
								i = ((i - 1) / 300) * 300;

							if (rules.getTimeSystem() == 1 && i <= 0)
								i = 60;
							return Strings.formatTime(i);

						case 6:
							if (rules.getTimeSystem() == 2)
							{
								// Drops to the previous multiple of 10 (60 becomes 50), and never
								// below 10.
								i = ((i - 1) / 10) * 10;
								if (i <= 0) i = 10;
							}
							else
							{
								i = ((i - 1) / 60) * 60;
								if (i <= 0) i = 60;
							}
							return Strings.formatTime(i);

						case 7:
							if (--i < 1) i = 1;
							break;

						case 8:
							// Drops to the previous multiple of 5 (10 becomes 5), and 5 or less
							// ends at 1.
							if (i > 0)
								i = ((i - 1) / 5) * 5;
							if (i < 1)
								i = 1;
							break;
					}
					return getFormatOf(SettingsPanel.this).format(i);
				}

				// Parse failures are turned into the binding's ValueException. Komi is parsed in
				// points and doubled, and accepted only if the result is whole: 6.5 gives 13,
				// while 6.25 gives 12.5 and is rejected.
				public int getValue(ValueEditPanel field) throws ValueException
				{
					try
					{
						int value;
						switch (kind)
						{
							case 2:
								value = super.getValue(field);
								// A handicap of 1 is rejected; see how increase and decrease skip
								// it.
								if (value < 0 || value == 1 || value > getMaxMoves())
									throw invalid(field);
								break;
							case 1:
								value = super.getValue(field);
								if (value < 2 || value > 38)
									throw invalid(field);
								break;
							case 3:
								float f = getFormatOf(SettingsPanel.this).
									parse(field.getValue().trim()).floatValue() * 2;
								if (f < -getMaxValue() * 2 || f > getMaxValue() * 2)
									throw invalid(field);
								value = (int)f;
								if (value != f) throw invalid(field);
								break;
							case 5:
							case 6:
								value = Strings.parseTime(field.getValue().trim());
								// Zero is rejected for overtime, and for main time under time
								// system 1; increase and decrease keep to this.
								if (value < 0 || (value == 0 &&
									(rules.getTimeSystem() == 1 || kind == 6)))
									throw invalid(field);
								break;
							case 7:
							case 8:
								value = super.getValue(field);
								if (value < 0)
									throw invalid(field);
								break;
							default: throw new IllegalArgumentException();
						}
						return value;
					}
					catch (ParseException e)
					{
						throw invalid(field);
					}
					catch (NumberFormatException e)
					{
						throw invalid(field);
					}
				}
			}, "", 3,
			new ActionListener() {
				// The action command carries the binding's error text, which is shown in this
				// slot's dialog.
				public void actionPerformed(ActionEvent e)
				{
					SettingsPanel.showErrorFor(SettingsPanel.this, fieldIndex, e.getActionCommand());
				}
			});
		// Changes arrive at InputListener.actionPerformed, which applies every slot with
		// suppressed set.
		field.addChangeListener(listener);
		return field;
	}

	public SettingsPanel(Rules rules, boolean useCombos)
	{
		this.rules = rules;
		this.useCombos = useCombos;
	}

	public SettingsPanel(Rules rules, boolean split, boolean withTime, boolean useCombos)
	{
		this(rules, useCombos);
		build(split, withTime);
	}

	/**
	 * Without withTime, only the rule section (fields 0 to 3) is built. With it, only the time
	 * section (4 to 8) is built, or with split both sit side by side in a 1x2 grid.
	 */
	public void build(boolean split, boolean withTime)
	{
		if (withTime)
		{
			if (split)
			{
				setLayout(new GridLayout(1, 2));
				JPanel rulePanel = new JPanel();
				addSection(rulePanel, true);
				add(rulePanel);

				JPanel timePanel = new JPanel();
				addSection(timePanel, false);
				add(timePanel);
			}
			else
				addSection(this, false);
			// Cards were added as 7 and then 8, so time system 2 shows periods and every other
			// system shows stones.
			showCardForMode();
		}
		else
			addSection(this, true);
	}

	/**
	 * The selected index is stored as the rule set or time system number. A new rule set can
	 * change the handicap limit, so slot 2's range and label are rebuilt. Any combo other than
	 * slot 0's is taken to be the time system.
	 */
	private void onComboChanged(JComboBox field)
	{
		int value = field.getSelectedIndex();
		if (field == fields[0])
		{
			rules.setRuleSet(value);
			FieldBinding binding = (FieldBinding)((ValueEditPanel)fields[2]).getBinding();
			binding.setRange(0, getMaxMoves());
			binding.setLabel(Strings.formatMessage(-451068512,
				new Object[] { "{0}", new Integer(getMaxMoves()) } ));
			comboLabels[0].setText(field.getSelectedItem().toString());
		}
		else
		{
			rules.setTimeSystem(value);
			comboLabels[4].setText(field.getSelectedItem().toString());
		}
	}


	/**
	 * Builds one section: ruleSection holds fields 0 to 3, otherwise 4 to 8. Fields 7 and 8 go into
	 * the shared card panel, so only one of them shows at a time.
	 */
	public void addSection(JPanel p, boolean ruleSection)
	{
		p.setLayout(new ConstraintLayout());
		p.setBorder(ruleSection ? BorderFactory.createTitledBorder(
			Strings.getMessage(-451068486)) : titledBorder);

		int index = ruleSection ? 0 : 4;
		if (useCombos)
		{
			JComboBox field = new JComboBox();
			fields[index] = field;
			// Items come from a single message split on '|', so an item's index matches the number
			// that refreshField selects.
			StringTokenizer t = new StringTokenizer(Strings.getMessage(
				ruleSection ? -451068485 : -451068479), "|");
			while (t.hasMoreElements())
				field.addItem(t.nextToken());
			refreshField(index);
			field.addActionListener(listener);

			comboLabels[index] = new JLabel();
			comboLabels[index].setOpaque(true);
			comboLabels[index].setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(new Color(10066329)),
					BorderFactory.createEmptyBorder(0, 3, 3, 0)));
			comboLabels[index].setEnabled(false);

			// A two-card stack with the combo first and the disabled label second; refreshField
			// switches cards by the combo's enabled state.
			CardLayout layout = new CardLayout();
			JPanel stack = new JPanel(layout);
			stack.add("|", field);
			stack.add("x=0", comboLabels[index]);
			p.add("x=0,xGrow=t,yGrow=f", stack);
		}
		else
		{
			ActionTextField field = new ActionTextField(formatValue(index));
			field.setEditable(false);
			field.getDocument().addDocumentListener(listener);
			fields[index] = field;
			p.add("x=0,xGrow=t,yGrow=f", field);
		}
		// Subsections start one past the selector: slots 1 to 3 for rules and 5 to 8 for time.
		index++;

		int[] subsections = ruleSection ?
			new int[] { -451068515, -451068502, -451068501 } :
			new int[] { -451068497, -451068507, -451068508, -451068481 };
		for (int i = 0; i < subsections.length; i++)
		{
			labels[index] = new JLabel(Strings.getMessage(subsections[i]),
				JLabel.CENTER);

			if (useCombos)
				fields[index] = createField(index);
			else
			{
				ActionTextField field = new ActionTextField();
				field.setEditable(false);
				fields[index] = field;
			}

			if (index >= 7)
			{
				JPanel card = new JPanel(new ConstraintLayout());
				cardPanel.add(Integer.toString(index), card);
				card.add("x=0,yGrow=f,xGrow=t", labels[index]);
				card.add("x=0", fields[index]);
			}
			else
			{
				p.add("x=0,yGrow=f", labels[index]);
				p.add("x=0,yGrow=t", fields[index]);
			}
			refreshField(index);

			index++;
		}

		if (cardPanel != null)
			p.add("x=0,yGrow=f", cardPanel);
	}


	public boolean apply()
	{
		return applyValues(true);
	}


	/**
	 * Goes through the editable ValueEditPanels in slot order and stops at the first failure,
	 * returning false. Slots written before the failure keep their new values. A setter's
	 * IllegalArgumentException and a parse ValueException both fail, and a dialog is shown only
	 * when showErrors is set.
	 */
	public boolean applyValues(boolean showErrors)
	{
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i] == null || !(fields[i] instanceof ValueEditPanel))
				continue;

			if (!isEditable(i))
				continue;

			ValueEditPanel field = (ValueEditPanel)fields[i];
			FieldBinding binding = (FieldBinding)field.binding;
			try
			{
				int value = binding.getValue(field);

				switch (i)
				{
					case 1:
						rules.setSize(value);
						break;

					case 2:
						rules.setHandicap(value);
						break;

					case 3:
						// The editor value is in half-points, so 13 becomes a komi of 6.5.
						rules.setKomi(0.5f * value);
						break;

					case 5:
						rules.setMainTime(value);
						break;

					case 6:
						rules.setOvertime(value);
						break;

					case 7:
						rules.setByoYomiPeriods(value);
						break;

					case 8:
						rules.setCanadianStones(value);
						break;
				}
			}
			catch (IllegalArgumentException e)
			{
				if (showErrors)
					showError(i, Strings.getMessage(-451068465));
				return false;
			}
			catch (ValueException e)
			{
				if (showErrors)
					showError(i, e.getMessage());
				return false;
			}
		}
		return true;
	}


	private void showCardForMode()
	{
		if (cardPanel == null)
			return;

		if (rules.getTimeSystem() == 2)
			cards.first(cardPanel);
		else
			cards.last(cardPanel);
	}

	/**
	 * An inapplicable field is disabled and returns early, so its old text is kept. For slots 0
	 * and 4 the stack shows the combo only while it is enabled.
	 */
	public void refreshField(int index)
	{
		JComponent field = fields[index];
		if (field == null)
			return;

		boolean applicable = isApplicable(index);
		field.setEnabled(applicable && (isEditable(index) || field instanceof ActionTextField));
		if (labels[index] != null)
			labels[index].setEnabled(applicable);
		if (comboLabels[index] != null)
		{
			Container stack = field.getParent();
			CardLayout c = (CardLayout)stack.getLayout();
			if (field.isEnabled())
				c.first(stack);
			else
				c.last(stack);
		}

		if (!applicable)
			return;

		// Setting the text or selection fires listener events, which updating makes them ignore.
		updating = true;
		try
		{
			String s = formatValue(index);
			if (field instanceof ActionTextField)
				((ActionTextField)field).setText(s);
			else if (field instanceof ValueEditPanel)
				((ValueEditPanel)field).setValue(s);
			else
			{
				JComboBox combo = (JComboBox)field;
				// Slot 0 selects the rule set and the other combo slot selects the time system,
				// matching the order of the combo items.
				combo.setSelectedIndex(index == 0 ? rules.getRuleSet() : rules.getTimeSystem());
				if (comboLabels[index] != null)
					comboLabels[index].setText((String)combo.getSelectedItem());
			}
		}
		finally
		{
			updating = false;
		}
	}

	private String formatValue(int index)
	{
		switch (index)
		{
			case 1: // Board size
				return numberFormat.format(rules.getSize());

			case 2: // Handicap
			{
				return numberFormat.format(rules.getHandicap());
			}

			case 0:
			{
				StringTokenizer t = new StringTokenizer(Strings.getMessage(
					-451068485), "|");
				// Skips getRuleSet() tokens of the same '|' list the combo uses; an index past the
				// end makes StringTokenizer throw NoSuchElementException.
				for (int i = 0; i < rules.getRuleSet(); i++)
					t.nextToken();
				return t.nextToken();
			}

			case 3: // Komi
				return numberFormat.format(rules.getKomi());

			case 4:
			{
				StringTokenizer t = new StringTokenizer(Strings.getMessage(
					-451068479), "|");
				for (int i = 0; i < rules.getTimeSystem(); i++)
					t.nextToken();
				return t.nextToken();
			}

			case 5: // Main time
				return Strings.formatTime(rules.getMainTime());

			case 6: // Overtime
				return Strings.formatTime(rules.getOvertime());

			case 7:
				return numberFormat.format(rules.getByoYomiPeriods());

			case 8:
				return numberFormat.format(rules.getCanadianStones());

			default:
				throw new IllegalArgumentException();
		}
	}

	public boolean isEditable(int index)
	{
		return isApplicable(index);
	}

	/**
	 * Slots 0 to 4 always apply. Main time applies for any time system other than 0, overtime
	 * above 1, periods only for 2 and stones only for 3.
	 */
	public boolean isApplicable(int i)
	{
		switch (i)
		{
			case 5:
				return rules.getTimeSystem() != 0;

			case 6:
				return rules.getTimeSystem() > 1;

			case 7:
				return rules.getTimeSystem() == 2;

			case 8:
				return rules.getTimeSystem() == 3;

			default:
				return true;
		}
	}


	/**
	 * Paired with addNotify, so the panel listens to rules only while it is displayable.
	 */
	public void removeNotify()
	{
		rules.removeListener(listener);
		super.removeNotify();
	}


	/**
	 * Fields are refreshed before the listener is added, so values are current when rule events
	 * start arriving.
	 */
	public void addNotify()
	{
		for (int i = 0; i < fields.length; i++)
			refreshField(i);
		rules.addListener(listener);
		super.addNotify();
	}


	public float getMaxValue()
	{
		// A komi limit in points; the half-point editors double it.
		return 1444;
	}

	public int getMaxMoves()
	{ return rules.hasHandicapLimit() ? 9 : 10000; }

	private void showError(int index, String message)
	{
		if (dialogs[index] != null)
			dialogs[index].dispose();
		dialogs[index] = new ErrorDialog(message,
			(JFrame)getTopLevelAncestor());
	}

	public Rules getRules()
	{ return rules; }

	/**
	 * Moves the listener to the new rules, then refreshes every slot and the visible card. Passing
	 * the current rules does nothing.
	 */
	public void setRules(Rules r)
	{
		if (r != rules)
		{
			rules.removeListener(listener);
			rules = r;
			rules.addListener(listener);

			for (int i = 0; i < fields.length; i++)
				refreshField(i);
			showCardForMode();
		}
	}

	public void setHighlight(int field, boolean flag)
	{
		// Each field kind gets the highlight colour on a different component. The combo's label is
		// coloured too, so the stacked card matches.
		if (fields[field] instanceof ValueEditPanel)
			((ValueEditPanel)fields[field]).getTextField().setBackground(flag ?
				UIManager.getColor("org.garbefen.highlightBg") :
				UIManager.getColor("org.garbefen.inputBg"));
		else if (fields[field] instanceof JComboBox)
		{
			Color c = flag ? UIManager.getColor("org.garbefen.highlightBg") :
				UIManager.getColor("ComboBox.background");
			fields[field].setBackground(c);
			comboLabels[field].setBackground(c);
		}
		else
			fields[field].setBackground(flag ?
				UIManager.getColor("org.garbefen.highlightBg") :
				UIManager.getColor("ComboBox.background"));
	}

	public void addFieldListener(int field, ActionListener listener)
	{
		// Any slot other than a combo must hold a ValueEditPanel, which in practice means combo
		// mode.
		if (fields[field] instanceof JComboBox)
			((JComboBox)fields[field]).addActionListener(listener);
		else
			((ValueEditPanel)fields[field]).addChangeListener(listener);
	}

	public JComponent getField(int field)
	{ return fields[field]; }


	/* Static accessors used by the inner classes */

	public static void showErrorFor(SettingsPanel panel, int index, String message)
	{ panel.showError(index, message); }

	public static boolean isSuppressed(SettingsPanel a)
	{ return a.suppressed; }

	public static void refreshCards(SettingsPanel a)
	{ a.showCardForMode(); }

	public static boolean isUpdating(SettingsPanel a)
	{ return a.updating; }

	public static void onComboChangedFor(SettingsPanel a, JComboBox b)
	{ a.onComboChanged(b); }

	/**
	 * Returns the value just assigned.
	 */
	public static boolean setSuppressed(SettingsPanel a, boolean v)
	{ return a.suppressed = v; }

	public static Rules getRulesOf(SettingsPanel a)
	{ return a.rules; }

	public static NumberFormat getFormatOf(SettingsPanel a)
	{ return a.numberFormat; }

}
