package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Creates a room (from the main window's menu) or edits a room its owner is in (from the room's
 * owner button): name and topic, and for an existing room whether it is locked.
 * A new room is asked for with packet 27 (UTF name, UTF topic); a change with packet 28
 * (int room id, UTF topic, boolean locked).
 */
public class GameDialog extends MainFrame implements ActionListener {
    /** Message ids of the labels. */
    private static final int NAME = 2100000020, TOPIC = 2100000021, LOCKED = 2100000022;

    private final AppContext context;
    private final Session room;
    private final ActionTextField nameField;
    private final ActionTextField topicField;
    private final JCheckBox lockedBox;
    private final JButton okButton;
    private final JButton cancelButton;

    /** Asks for a new room. */
    public GameDialog(AppContext context, MainFrame parent) {
        this(context, null, parent, Strings.getMessage(-903340769));
    }

    /** Edits the given room. */
    public GameDialog(AppContext context, Session room, RoomPanel panel) {
        this(context, room, panel, Strings.getMessage(-903340751));
    }

    /**
     * A null room means a new room: empty fields, an editable name and no locked box.
     */
    private GameDialog(AppContext context, Session room, java.awt.Component parent, String title) {
        super(title, parent);
        this.context = context;
        this.room = room;
        ItemAction.attachFrame(context, this);
        getContentPane().setLayout(new ConstraintLayout());
        nameField = new ActionTextField(room == null ? "" : room.getName(), 30, this);
        topicField = new ActionTextField(room == null ? "" : room.getTopic(), 30, this);
        getContentPane().add(new JLabel(Strings.getMessage(NAME)));
        getContentPane().add("xGrow=t", nameField);
        // A room's name is not changed here.
        nameField.setEnabled(room == null);
        getContentPane().add("x=0,xGrow=f", new JLabel(Strings.getMessage(TOPIC)));
        getContentPane().add("xGrow=t", topicField);
        // The box is always made but only added for an existing room. For a new room its state is
        // never sent.
        lockedBox = new JCheckBox(Strings.getMessage(LOCKED), room != null && room.isLocked());
        if (room != null)
            getContentPane().add("x=0,xSpan=2", lockedBox);
        getContentPane().add("x=0,xSpan=1,xGrow=t", okButton = new JButton(Strings.getMessage(1436228518)));
        getContentPane().add(cancelButton = new JButton(Strings.getMessage(1436228510)));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        pack();
        centerOver(parent);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        // Every source other than the Cancel button confirms.
        if (e.getSource() != cancelButton) {
            // The name is trimmed, so a name of only spaces counts as empty; the topic is sent as
            // typed.
            String name = nameField.getText().trim();
            if (room == null) {
                // An empty name asks for nothing and keeps the dialog open.
                if (name.length() == 0)
                    return;
                Packet packet = new Packet((short)27);
                packet.writeUTF(name);
                packet.writeUTF(topicField.getText());
                context.send(packet);
            } else {
                // Editing sends the room id in place of the name, which cannot change here.
                Packet packet = new Packet((short)28);
                packet.writeInt(room.id);
                packet.writeUTF(topicField.getText());
                packet.writeBoolean(lockedBox.isSelected());
                context.send(packet);
            }
        }
        // Reached after Cancel and after either packet is sent. Only an empty new name returns
        // earlier.
        dispose();
    }
}
