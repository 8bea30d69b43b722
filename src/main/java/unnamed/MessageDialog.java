/*
 * Shows a fixed header and the caller's text in a scrolling box, with one button that closes the
 * dialog. The constructor lays out, positions and shows the dialog itself, so createDialog is the
 * only way in, and it returns null for null text.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * A simple message display dialog.
 */
public class MessageDialog extends BaseDialog {


    private MessageDialog(String s, Component owner) {
        super(Strings.get(1436228513), owner);

        getContent().add("xGrow=t,yGrow=f",
            new TextBox(Strings.get(1096335320), 10));

        JScrollPane sc = new JScrollPane(
            new TextBox(s, 10),
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        int fh = UIManager.getInt("org.garbefen.fontH");
        // The scroll area is sized in font heights from the look-and-feel settings, ten by ten.
        sc.setMinimumSize(new Dimension(fh * 10, fh * 10));
        sc.setPreferredSize(new Dimension(fh * 10, fh * 10));
        getContent().add("x=0,yGrow=t", sc);
        addButton(Strings.get(1436228518), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        positionNear(owner);
        setVisible(true);
    }

    /**
     * Creates a new Dialog that displays the given string.
     */
    public static MessageDialog createDialog(String s, Component owner) {
        if (s == null)
            return null;
        return new MessageDialog(s, owner);
    }

    public Dimension computeSize() {
        Dimension d = super.computeSize();
        // Keeps a 2:1 shape: 300x200 widens to 400x200, while 500x100 gets height (500+1)/2 = 250.
        if (d.width < 2 * d.height)
            d.width = 2 * d.height;
        else
            d.height = (d.width + 1) / 2;
        return d;
    }

}
