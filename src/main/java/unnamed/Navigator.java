package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * The information window of the replay menu. Opened from the menu's info item it explains the
 * auto-refresh; opened for a guest who tries to turn auto-refresh on (guest set), it says that
 * the feature is not open to guests. Either way it only informs.
 */
public class Navigator extends MainFrame implements ActionListener {
    /** Message ids of the two texts (new ids; the first commit names none). */
    private static final int INFO_TEXT = 2100000010, GUEST_TEXT = 2100000011;

    private final JButton closeButton;

    public Navigator(AppContext context, JComponent source, boolean guest) {
        super(Strings.getMessage(-903340567), source);
        ItemAction.attachFrame(context, this);
        getContentPane().setLayout(new ConstraintLayout());
        getContentPane().add("xGrow=t,yGrow=t",
            new TextBox(Strings.getMessage(guest ? GUEST_TEXT : INFO_TEXT), 30));
        getContentPane().add("x=0,yGrow=f",
            closeButton = new JButton(Strings.getMessage(1436228518)));
        closeButton.addActionListener(this);
        pack();
        // Packs again and centres on source, or on the screen when source is null.
        centerOver(source);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        // Closing only disposes the window.
        dispose();
    }
}
