package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class is a panel that shows a text field between two buttons
 * that step to the previous and the next value of a binding.
 * Errors are sent to the given listener.
 */
public class ValueEditPanel extends JPanel {
  private final ActionTextField textField;
  private final JButton nextButton, prevButton;
  public final ValueBinding binding;

  private ActionListener errorListener;

  /**
   * @param columns is the width of the text field in columns.
   */
  public ValueEditPanel(
      ValueBinding binding,
      String value,
      int columns,
      ActionListener errorListener) {
    super(new BorderLayout());
    this.binding = binding;
    this.errorListener = errorListener;
    add(
        "Before",
        prevButton =
          createButton(1436228507, new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              try {
                // setValue does not commit; the binding is expected to have stepped the value
                // already.
                setValue(binding.previous(ValueEditPanel.this));
              } catch (ValueException ex) {
                // The error listener gets the exception message as its action command; a null
                // listener would fail here.
                getErrorListener(ValueEditPanel.this).actionPerformed(
                    new ActionEvent(ValueEditPanel.this, ActionEvent.ACTION_PERFORMED,
                      ex.getMessage()));
              }
            }
          }));
    add(
        "After",
        nextButton =
          createButton(1436228508, new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              try {
                setValue(binding.next(ValueEditPanel.this));
              } catch (ValueException ex) {
                getErrorListener(ValueEditPanel.this).actionPerformed(
                    new ActionEvent(ValueEditPanel.this, ActionEvent.ACTION_PERFORMED,
                      ex.getMessage()));
              }
            }
          }));
    // Give both buttons the same size
    Dimension size = nextButton.getPreferredSize();
    Dimension prevSize = prevButton.getPreferredSize();
    // Both buttons take the larger width and height of the two, so the field stays centred.
    if (prevSize.width > size.width)
      size.width = prevSize.width;
    if (prevSize.height > size.height)
      size.height = prevSize.height;
    nextButton.setPreferredSize(size);
    prevButton.setPreferredSize(size);
    textField = new ActionTextField(value, columns, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Pressing enter in the field commits and reports invalid values, then refreshes both step
        // buttons.
        commit(true);
        getNextButton(ValueEditPanel.this).setEnabled(
            isEnabled() && binding.hasNext(ValueEditPanel.this));
        getPrevButton(ValueEditPanel.this).setEnabled(
            isEnabled() && binding.hasPrevious(ValueEditPanel.this));
      }
    });
    add(textField);
  }

  public void addChangeListener(final ActionListener listener) {
    textField.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent ev) {
        // Every edit, including programmatic setText, sends the listener an event with an empty
        // command.
        listener.actionPerformed(new ActionEvent(ValueEditPanel.this, ActionEvent.ACTION_PERFORMED,
            ""));
      }

      public void insertUpdate(DocumentEvent ev) {
        changedUpdate(null);
      }

      public void removeUpdate(DocumentEvent ev) {
        changedUpdate(null);
      }
    });
  }

  /**
   * Creates a text button with small margins.
   * 
   * @param textKey is the key to use for the translated text.
   */
  private JButton createButton(int textKey, ActionListener listener) {
    JButton b = new JButton(Strings.get(textKey));
    b.addActionListener(listener);
    b.setMargin(new Insets(2, 2, 2, 2));
    return b;
  }

  /**
   * Sets the value that is shown with this gadget without sending commit
   * actions, and updates the buttons.
   */
  public final void setValue(String value) {
    // An unchanged value returns early and does not refresh the buttons.
    if (value.equals(textField.getText()))
      return;
    textField.setText(value);
    nextButton.setEnabled(isEnabled() && binding.hasNext(this));
    prevButton.setEnabled(isEnabled() && binding.hasPrevious(this));
  }

  /**
   * @return the current text of the field.
   */
  public final String getValue() {
    return textField.getText();
  }

  /**
   * The step buttons stay disabled whenever the binding has no next or previous value, even if the
   * panel is enabled.
   */
  public void setEnabled(boolean enabled) {
    textField.setEnabled(enabled);
    nextButton.setEnabled(enabled && binding.hasNext(this));
    prevButton.setEnabled(enabled && binding.hasPrevious(this));
  }

  /** @return whether this component can be modified. */
  public boolean isEnabled() {
    // The enabled state is taken from the text field, not from the panel itself.
    return textField.isEnabled();
  }

  /**
   * Applies the current value through the binding and updates the buttons.
   * 
   * @param addError tells whether an invalid value is reported
   *        to the error listener.
   * @return true if the value was applied;
   *         false if there is an invalid value.
   */
  public boolean commit(boolean addError) {
    boolean result = true;
    try {
      binding.apply(this);
    } catch (ValueException e) {
      result = false;
      if (addError)
        getErrorListener(this).actionPerformed(
            new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getMessage()));
    }
    // The buttons are refreshed whether or not the value was valid.
    nextButton.setEnabled(isEnabled() && binding.hasNext(this));
    prevButton.setEnabled(isEnabled() && binding.hasPrevious(this));
    return result;
  }

  public ValueBinding getBinding() {
    return binding;
  }

  public ActionTextField getTextField() {
    return textField;
  }

  public static ActionListener getErrorListener(ValueEditPanel panel) {
    return panel.errorListener;
  }

  public static JButton getNextButton(ValueEditPanel panel) {
    return panel.nextButton;
  }

  public static JButton getPrevButton(ValueEditPanel panel) {
    return panel.prevButton;
  }

}
