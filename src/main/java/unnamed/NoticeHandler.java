/*
 * A frame bound to one Entry. The constructor subscribes it to the entry's events and shows the
 * record's description, the entry's timestamp as a short date and time, a read-only list, and the
 * two buttons. onEvent then adds lines to the list or closes the frame, and a button press answers
 * the entry before closing. Both closing paths here go through the overridden dispose, which drops
 * the subscription.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The window of a server notice about a game record (an Entry): it names the record, lists the
 * values the notice brings (event 0x82), and answers with sendSample when OK is pressed (percent
 * 100, or 0 for cancel). The notice ending (events 30 and 31) closes it.
 */
public class NoticeHandler extends MainFrame
    implements BoardListener, ActionListener
{
    private final Entry entry;
    private final JTextArea values = new JTextArea(6, 30);
    private final JButton okButton;
    private final JButton cancelButton;

    public NoticeHandler(AppContext context, Entry entry, Connection parent) {
        super(Strings.getMessage(-903340802), parent);
        this.entry = entry;
        ItemAction.attachFrame(context, this);
        entry.addListener(this);
        values.setEditable(false);
        getContentPane().setLayout(new ConstraintLayout());
        // With no record the label is empty rather than failing on the null record.
        String name = entry.record == null ? "" :
            entry.record.describe(LocalizedBase.current());
        getContentPane().add("xSpan=2,xGrow=t", new JLabel(name));
        // The timestamp is read as milliseconds since the epoch, since that is what Date(long)
        // expects.
        getContentPane().add("x=0", new JLabel(DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.SHORT).format(new Date(entry.timestamp))));
        getContentPane().add("x=0,yGrow=t", new JScrollPane(values));
        getContentPane().add("x=0,xSpan=1,yGrow=f", okButton = new JButton(Strings.getMessage(1436228518)));
        getContentPane().add(cancelButton = new JButton(Strings.getMessage(1436228510)));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        pack();
        attachTo(parent);
        setVisible(true);
    }

    public void onEvent(Event e) {
        switch (e.type) {
        case 0x82:
            // Each value goes on its own line; a null payload shows as the text "null".
            values.append(String.valueOf(e.data) + "\n");
            break;
        case 30:
        case 31:
            dispose();
            break;
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Only the two buttons are registered, so any source other than OK is cancel and sends 0.
        entry.sendSample(e.getSource() == okButton ? 100f : 0f, entry.timestamp);
        dispose();
    }

    /**
     * Without removing the listener, the entry would keep calling onEvent on a closed frame.
     */
    public void dispose() {
        entry.removeListener(this);
        super.dispose();
    }
}
