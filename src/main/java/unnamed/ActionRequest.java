/*
 * Shows a frame whose content is a JOptionPane holding a message, or any component, and a row of
 * caller-named buttons. Every constructor ends in the last one, which builds the buttons,
 * registers this object on each, centers the frame on the parent and shows it at once. A click
 * closes the frame and passes the button's title on to the optional listener.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class ActionRequest extends MainFrame
    implements ActionListener
{
    /**
     * One button, titled by a localized message, used when the caller gives no titles.
     */
    private static final String[] DEFAULT_BUTTONS =
    {
        Strings.getMessage(1436228518)
    };
    private final JButton[] buttons;
    private ActionListener l;
    
    public ActionRequest(String title, String message, int type)
    {
        this(title, message, type, null, DEFAULT_BUTTONS, null);
    }

    public ActionRequest(String title, String message, int type,
        Component parent)
    {
        this(title, message, type, parent, DEFAULT_BUTTONS, null);
    }
    
    public ActionRequest(String title, Component content, int type,
        Component parent)
    {
        this(title, content, type, parent, DEFAULT_BUTTONS, null);
    }

    public ActionRequest(String title, String message, int type,
        Component parent, String[] buttonTitles, ActionListener l)
    {
	// A plain message is wrapped in a TextBox of width 30.
	this(title, new TextBox(message, 30), type, parent, buttonTitles, l);
    }
    public ActionRequest(String title, Component comp, int type,
        Component parent, String[] buttonTitles, ActionListener l)
    {
	super(title, parent);
        this.l = l;
        buttons = new JButton[buttonTitles.length];
        for(int i = 0; i < buttonTitles.length; ++i)
        {
            buttons[i] = new JButton(buttonTitles[i]);
            // The title is the action command, so the listener tells buttons apart by title.
            buttons[i].setActionCommand(buttonTitles[i]);
            buttons[i].addActionListener(this);
        }
	// Passing the buttons as the options array makes the pane show them in place of its own
	// buttons.
	setContentPane(new JOptionPane(comp, type,
            JOptionPane.YES_NO_OPTION, null, buttons));
	centerOn(parent);
	setResizable(false);
        setVisible(true);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // The frame is disposed before the listener is called, whichever button was pressed, even
        // with no listener.
        dispose();
        if(l != null)
        {
            Object src = e.getSource();
            for(int i = 0; i < buttons.length; ++i)
            {
                if(buttons[i] == src)
                {
                    // The forwarded event has this frame as its source and the pressed button's
                    // title as its command.
                    l.actionPerformed(new ActionEvent(this,
                        ActionEvent.ACTION_PERFORMED,
                        buttons[i].getActionCommand()));
                    break;
                }
            }
        }
    }
    
    /**
     * The index follows the order of buttonTitles, and an index outside it throws.
     */
    public JButton getButton(int index)
    {
        return buttons[index];
    }
}
