/*
 * Builds the panel for one room session: a name row with observe, join, game card and dock and
 * close buttons, a split of the subclass tab over the chat view, a player list and the chat input
 * row. The constructor registers the panel in the context's panel map and hooks a listener and the
 * tab onto the session. Session events come back through dispatch into handleEvent, which updates
 * buttons, players and chat, and on event 16 undoes those registrations. All button clicks reach
 * actionPerformed, which branches on the source.
 */
package unnamed;

import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * The base implementation of a panel that shows one room.
 */
public abstract class RoomPanel extends Panel
        implements ActionListener {

    public final PlayerList playerList;

    public final AppContext roomMap;

    private final Connection frame;

    private final EventSet eventSet = new EventSet();

    private final JButton observeButton;

    private final JButton joinButton;

    private final JPanel cardPanel;

    private JButton gameButton;
    private DetailPanel detailPanel;

    /** Opens the chat room help page. */
    private final JButton chatButton;

    private final Command tab;

    /** The room shown in this panel. */
    public final Session roomInfo;

    private final ItemMenuBuilder toolbar;
    private final BoardView chatView;
    private final JLabel nameLabel;

    /**
     * Sends session events through the static dispatch so they reach the private handleEvent.
     */
    private final BoardListener listener = new BoardListener() {
        public void onEvent(Event e) {
            dispatch(RoomPanel.this, e);
        }
    };

    /** Sole constructor for panel. */
    public RoomPanel(Session ri, AppContext rm,
            Connection cc, ItemMenuBuilder tb) {
        super();
        roomMap = rm;
        frame = cc;
        toolbar = tb;
        setName(ri.getName());


        // The entry is keyed by the session and removed again on event 16.
        rm.panels.put(ri, this);
        chatView = new BoardView(rm, ri, 100);
        
        ri.addListener(listener);

	joinButton = new JButton(Strings.get(-903340535));
	// The icon ends up to the right of the text because of the LEFT text position set below.
	joinButton.setIcon(new TriangleIcon(
		UIManager.getInt("org.garbefen.fontH"),
		1));
	joinButton.setHorizontalTextPosition(SwingConstants.LEFT);
        toolbar.attachButton(joinButton);

        // Both buttons report to this panel's actionPerformed.
        observeButton = new JButton(Strings.get(-903340746));
        observeButton.addActionListener(this);
        joinButton.addActionListener(this);
        // A locked room gets disabled buttons, and the join button is left off the toolbar until
        // the room is unlocked (event 78).
        if (ri.isLocked()) {
            observeButton.setEnabled(false);
            joinButton.setEnabled(false);
        } else {
	    toolbar.addComponent(joinButton);
        }
        chatButton = new JButton(Strings.get(1436228516));
        chatButton.addActionListener(this);

        roomInfo = ri;

        add("xGrow=t,xSpan=2", contents);
        contents.add("xGrow=t",
                (nameLabel = new JLabel(ri.getName(), SwingConstants.LEFT)));
        Font font = nameLabel.getFont();

        // Some rooms show their name in bold
        if (ri.isFeatured())
            nameLabel.setFont(font.deriveFont(Font.BOLD));

        contents.add("xGrow=f",
                (cardPanel = new JPanel(new CardLayout())));
        // Card 1 is an empty placeholder and card 2 the game button; updateCardView picks between
        // them.
        cardPanel.add("1", new JLabel());
        cardPanel.add("2",
                (gameButton = new JButton(Strings.get(-903340751))));
        contents.add(observeButton);
        contents.add(joinButton);
        contents.add(dockButton);
        contents.add(closeButton);
        closeButton.addActionListener(this);

        // The subclass supplies the tab; it also listens to the session and is detached again on
        // event 16.
        tab = createTab(0);
        ri.addListener(tab);
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
            true, tab, chatView);
        // Extra height is shared evenly between tab and chat.
        splitPane.setResizeWeight(0.5);
        splitPane.setOneTouchExpandable(true);
        add("x=0,xGrow=t,yGrow=t,xSpan=1", splitPane);
        playerList = new PlayerList(rm, ri.getUsers().values());
        add("xGrow=f", playerList);

        JPanel pan = new JPanel(new ConstraintLayout());
        add("x=0,yGrow=f,xSpan=2,xGrow=t", pan);

        pan.add("xGrow=t", chatView.getInput());
        pan.add("xGrow=f", chatButton);
        // Both run once here, so the topic and card state are set before any event arrives.
        updateChat();
        updateCardView();
    }

    private void handleEvent(Event e) {
        switch (e.type) {
        // Events 12 to 14 each open a dialog built from the event.
        case 12:
        case 13:
        case 14:
            ItemAction.createDialogFor(e, this);
            break;
        case 16:
            frame.removeTab(this);
            roomMap.panels.remove(roomInfo);
            toolbar.removeComponent(joinButton);
            roomInfo.removeListener(listener);
            roomInfo.removeListener(tab);
            break;
        case 17:
            // Only another user's room event fires command 65537; events of the panel's own user
            // are ignored.
            if (((RoomEvent) e.data).user != roomMap.getUser()) {
                fireCommand(65537);
            }
            break;
        case 19:
            playerList.addUser((Author) e.data);
            break;
        case 20:
            playerList.removeUser((Author) e.data);
            break;
        case 78:
            // The lock state can change after construction, so the buttons and name label are
            // refreshed together here.
            observeButton.setEnabled(!roomInfo.isLocked());
	    if (roomInfo.isLocked()) {
		toolbar.removeComponent(joinButton);
		joinButton.setEnabled(false);
	    } else {
		    toolbar.addComponent(joinButton);
	    }
            nameLabel.setText(roomInfo.getName());
            break;
        case 80:
            updateChat();
            break;
        case 81:
            updateCardView();
            break;
        }
    }

    private void updateCardView() {
        // Room owners see the game button card; its listener is added only when detailPanel is
        // first created, so it is never registered twice, and both are dropped when ownership
        // ends.
        if (roomInfo.getOwners().contains(roomMap.getUser())) {
            ((CardLayout) cardPanel.getLayout()).last(cardPanel);
            if (detailPanel == null) {
                detailPanel = new DetailPanel();
                gameButton.addActionListener(this);
            }
        } else {
            ((CardLayout) cardPanel.getLayout()).first(cardPanel);
            detailPanel = null;
            gameButton.removeActionListener(this);
        }
    }

    private void updateChat() {
        String s = roomInfo.getTopic();
        // An empty topic adds nothing to the chat view.
        if (s.length() > 0)
            chatView.appendText(s, 1, true);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == observeButton) {
            ItemAction action = ItemAction.findIn(roomMap);
            action.attach(roomMap, roomInfo, this);
        } else if (source == joinButton) {
	    toolbar.rebuild(joinButton, roomInfo);
        } else if (source == chatButton) {
            Resources.openHelp("main.html#chatRoom");
        } else if (source == closeButton) {
            close();
        } else if (source == gameButton) {
            // detailPanel is set here, since the game button only carries this listener while
            // updateCardView keeps a detail panel.
            detailPanel.attach(new GameDialog(roomMap, roomInfo, this));
        }
    }

    public boolean isActive() {
        return false;
    }

    public void close() {
        // Closing only leaves the session; removing the tab and listeners is done in handleEvent
        // on event 16.
        roomInfo.leave();
    }

    public String getTitle() {
        // The title is the digit 1, a space and the room name.
        return 1 + " " + roomInfo.getName();
    }

    /** Creates the view shown above the board panel. */
    public abstract Command createTab(int myPage);

    /**
     * Forwards an event to the given panel.
     */
    public static void dispatch(RoomPanel panel, Event e) {
        // Static, so the anonymous listener can reach the private handler of its panel.
        panel.handleEvent(e);
    }
}
