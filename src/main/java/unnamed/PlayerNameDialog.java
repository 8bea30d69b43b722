/*
 * Asks for two names in text fields below an explanatory text box. On OK both names are trimmed
 * and normalized by Author, then sent to the listener. Equal names go as one slot with the NEUTRAL
 * key, and different names go as two slots keyed PRIMARY and TERTIARY in field order. Either
 * button closes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/* Prompts players for their names.
 */
public class PlayerNameDialog extends BaseDialog implements ActionListener
{
    private final NodeListener listener;
    private JTextField first;
    private JTextField second;
    private JButton ok;
    
    public PlayerNameDialog(NodeListener listener, JFrame parent)
    {
	super(Strings.getMessage(-809883780),
	    parent);
        this.listener = listener;
        // Layout constraint strings place the text box across two columns and each label at column
        // 0 beside its field.
        getContent().add("xSpan=2,xGrow=f,yGrow=t",
            new TextBox(Strings.getMessage(-809883779), 30));
        getContent().add("x=0,xSpan=1,yGrow=f",
            new JLabel(Strings.getMessage(-478254137)));
        getContent().add("xGrow=t", first = new JTextField());
        getContent().add("x=0,xGrow=f",
            new JLabel(Strings.getMessage(-478254174)));
        getContent().add(second = new JTextField());
	// This button has no case in actionPerformed, so it only closes the dialog.
	addButton(Strings.getMessage(1436228510), this);
	ok = addButton(Strings.getMessage(1436228518), this);
	centerOn(parent);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == ok)
        {
            String firstName = Author.normalize(first.getText().trim());
            String secondName = Author.normalize(second.getText().trim());
            // Compared after trimming and normalizing, so two blank fields also take the
            // single-slot path.
            if(firstName.equals(secondName))
                listener.sendNamedSlot(firstName, Mode.NEUTRAL);
            else
                listener.sendNamedSlots(new String[] { firstName, secondName },
                    new FieldKey[]{ Mode.PRIMARY,
                    Mode.TERTIARY});
        }
        dispose();
    }
}
