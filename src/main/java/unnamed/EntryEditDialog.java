/*
 * Dialog that collects a title, description, include flag, mode choice and note, then submits them
 * through AppContext.submitEntry. Save validates the text, registers the dialog as a listener,
 * submits and locks both buttons. The outcome arrives later through onEvent, which removes the
 * listener again. The saved and closing flags work with dispose so that parentComponent is
 * re-enabled only when no submission is pending, or when a code-124 reply arrives after the dialog
 * was closed.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class EntryEditDialog extends BaseDialog
    implements ActionListener, BoardListener
{
    private final AppContext owner;
    private final ActionTextField titleField = new ActionTextField();
    private final ActionTextField descField = new ActionTextField();
    private final TextArea noteArea = new TextArea();
    private boolean saved = false;
    private final JComponent parentComponent;
    private boolean closing = false;
    private final JCheckBox includeBox;
    private final JComboBox modeCombo;
    private final JButton saveButton;
    private final JButton closeButton;

    public EntryEditDialog(MainFrame parent, AppContext context, JComponent parentComponent)
    {
        super(Strings.get(-903340627), parent);
        includeBox = new JCheckBox(Strings.get(-903340714));
        modeCombo = new JComboBox(new Object[] {
            Strings.get(-903340675), Strings.get(-903340711)
        });
        owner = context;
        this.parentComponent = parentComponent;
        JComponent content = getContent();
        content.add("xGrow=f,yGrow=f,xSpan=2", new TextBox(Strings.get(-903340631), 20));
        content.add("x=0,xSpan=1", new JLabel(Strings.get(-903340634)));
        content.add("xGrow=t", titleField);
        content.add("x=0,xGrow=f", new JLabel(Strings.get(-903340747)));
        content.add(descField);
        content.add("x=0,xSpan=2", includeBox);
        content.add("x=0,xSpan=1", new JLabel(Strings.get(-903340607)));
        content.add(modeCombo);
        modeCombo.setSelectedIndex(1);
        content.add("x=0,xSpan=2", new JLabel(Strings.get(-903340672)));
        content.add("x=0,yGrow=t", new JScrollPane(noteArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
        saveButton = addButton(Strings.get(1436228518), this);
        closeButton = addButton(Strings.get(1436228510), this);
        centerOver(parent);
        setVisible(true);
    }

    /**
     * Close only disposes; any other source, the save button, goes on and returns without
     * submitting when validate fails.
     */
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == closeButton)
        {
            dispose();
            return;
        }
        if(!InputValidator.validate(titleField.getText(), descField.getText(), noteArea.getText(), false))
            return;
        // Registered before submitEntry so the reply event reaches onEvent; both handled codes
        // remove it again.
        owner.addListener(this);
        // Only the description is trimmed; the title and note go as typed. The mode flag is true
        // only for combo index 1, the preselected one.
        owner.submitEntry(descField.getText().trim(), titleField.getText(), noteArea.getText(), includeBox.isSelected(), modeCombo.getSelectedIndex() == 1);
        saveButton.setEnabled(false);
        closeButton.setEnabled(false);
        // Marks a submission as pending so dispose leaves parentComponent alone until the reply
        // arrives.
        saved = true;
    }

    public void onEvent(Event event)
    {
        // Code 123 disables parentComponent and closes the dialog; saved is still true at this
        // point, so dispose does not re-enable it.
        if(event.code == 123)
        {
            parentComponent.setEnabled(false);
            owner.removeListener(this);
            new ActionRequest(Strings.get(-903340709), Strings.get(-903340810), 1, null);
            dispose();
        } else
        if(event.code == 124)
        {
            // Code 124 brings the buttons back and clears saved so the user can retry; if the
            // dialog was already disposed meanwhile, closing is set and parentComponent is
            // re-enabled here instead.
            if(closing)
                parentComponent.setEnabled(true);
            saveButton.setEnabled(true);
            closeButton.setEnabled(true);
            owner.removeListener(this);
            saved = false;
            new ActionRequest(Strings.get(1436228515), Strings.get(-903340800), 0, this);
        }
    }

    public Dimension getPreferredSize()
    {
        Dimension dimension = super.getPreferredSize();
        // Enlarges the packed size by half in each direction, e.g. 400 x 300 becomes 600 x 450.
        return new Dimension(dimension.width * 3 / 2, dimension.height * 3 / 2);
    }

    public void dispose()
    {
        // Set first so that a later code-124 event knows the window is gone and must re-enable
        // parentComponent itself.
        closing = true;
        if(!saved)
            parentComponent.setEnabled(true);
        super.dispose();
    }
}
