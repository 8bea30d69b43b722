/*
 * Sets up a game by choosing a color type, the rated flag, an option and a player for each seat,
 * either for an existing game tree or, with no game yet, from a session. Game events, button and
 * combo actions, window activation and rated-box changes all arrive through one GameListener. It
 * routes them to handleEvent, handleDialogEvent, handleAction or onSettingsChanged. Each of these
 * edits the working position and then calls refreshControls. That call rebuilds the seat panels
 * when their count is off and enables controls according to the game's Rank. scheduleUpdate sets
 * busy until the listener's run callback clears it, and subclasses supply positions, seat panels,
 * start checks and extra controls.
 */
package unnamed;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Abstract dialog for setting up a game. One constructor edits an existing game (newGame false).
 * The other starts from a session with no game, so getLevel (Frame owns getState) reports Rank.level3 until a game
 * arrives.
 */
public abstract class NewGameDialog extends BaseDialog {
    /**
     * One object serves as the game listener, the action listener for the combo and every button,
     * the window listener, the rated box's change listener and the Runnable given to
     * owner.schedule.
     */
    private class GameListener extends WindowAdapter implements StateListener, ActionListener,
      Runnable, ChangeListener {
        private final NewGameDialog owner = NewGameDialog.this;

        public void onEvent(StateEvent evt) {
            onEvent((Event) evt);
        }

        /**
         * Events whose source is a seat panel go to handleEvent; everything else, including game
         * events, goes to handleDialogEvent.
         */
        public void onEvent(Event evt) {
            if (evt.source instanceof PlayerChoicePanel)
                owner.handleEvent(evt);
            else
                owner.handleDialogEvent(evt);
        }

        public void actionPerformed(ActionEvent evt) {
            owner.handleAction(evt);
        }

        public void windowClosing(WindowEvent evt) {
            owner.cancel();
        }

        public void windowActivated(WindowEvent evt) {
            owner.focused = true;
        }

        public void windowDeactivated(WindowEvent evt) {
            owner.focused = false;
        }

        public void stateChanged(ChangeEvent evt) {
            owner.onSettingsChanged();
        }

        /**
         * Runs as the completion of scheduleUpdate, re-enabling the controls that refreshControls
         * held off while busy.
         */
        public void run() {
            owner.busy = false;
            owner.refreshControls();
        }
    }

    public final AppContext owner;
    public final Session settings;

    /**
     * True while a request started through scheduleUpdate is pending; refreshControls then only
     * disables OK.
     */
    private boolean busy;
    private NodeTree game;
    private final ActionTextField nameField;

    public final boolean newGame;
    /**
     * Indexed by FieldSet type id; true means that type is listed in colorCombo, and a type's
     * combo index is the number of true entries below its id.
     */
    private boolean[] colorsTaken = new boolean[FieldSet.count()];
    private final GameListener listener = new GameListener();
    private JComboBox colorCombo;
    private JLabel colorLabel;
    private JPanel cardPanel;
    private CardLayout cardLayout;
    private JCheckBox ratedBox;
    private JCheckBox optionBox;
    private boolean focused = false;
    private final JPanel seatPanel = new JPanel(new ConstraintLayout());
    private BlinkingLabel statusLabel;
    private JButton helpButton;
    private JButton scoreButton;
    private JButton resignButton;
    private JButton okButton;
    private JButton addSeatButton;
    private JButton removeSeatButton;
    /**
     * Working position edited by the dialog; its slots map one to one onto the panels in seats.
     */
    private Node position;
    /**
     * Set when the user cancels before a game exists while a request is pending, so the game
     * delivered later by event 118 is closed instead of adopted.
     */
    private boolean cancelled = false;
    private BoardView chat;
    private List seats = new ArrayList();


    /**
     * Edits an existing game: the listener is registered on it at once, and the working position
     * starts from copyPosition of the game's root.
     */
    public NewGameDialog(AppContext app, NodeTree game, Component parent) {
        super(Strings.getMessage(-903340563), parent);
        owner = app;
        this.game = game;
        game.addListener(listener);
        settings = app.getSession(game);
        nameField = new ActionTextField(game.getName(), 1, false);
        newGame = false;
        position = copyPosition(game.getRoot());
        buildUI();
    }

    /**
     * Starts with no game, reading the name and the position that the level-3 branch of startGame
     * stores under the same preference keys.
     */
    public NewGameDialog(AppContext app, Session settings, Component parent) {
        super(Strings.getMessage(-903340563), parent);
        owner = app;
        this.settings = settings;
        nameField = new ActionTextField(Prefs.getString("4).TeVdg", ""), 1, true);
        newGame = true;
        byte[] value = Prefs.getBytes("'4r]|j2S", (byte[]) null);
        try {
            position = loadPosition(value);
        } catch (IOException x) {
            // If the stored bytes fail to load, a position is built from null data; a failure
            // there as well is fatal.
            try {
                position = loadPosition(null);
            } catch (IOException y) {
                throw new RuntimeException();
            }
        }
        buildUI();
    }

    public abstract Node loadPosition(byte[] data) throws IOException;

    private void buildUI() {
        // The close box only reaches windowClosing, which calls cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getContent().setLayout(new ConstraintLayout());

        statusLabel = new BlinkingLabel(Strings.getMessage(-903340608), SwingConstants.CENTER);
        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD));
        getContent().add("x=0,xGrow=t,yGrow=f", statusLabel);

        getContent().add("x=0", nameField);

        JPanel colorPanel = new JPanel(new GridLayout(1, 3));
        getContent().add("x=0", colorPanel);

        // Card "1" is the editable combo and card "2" a read-only label showing the combo's
        // current text; updateDisplay flips between them.
        cardPanel = new JPanel(cardLayout = new CardLayout());
        colorPanel.add(cardPanel);
        colorCombo = new JComboBox();
        cardPanel.add("1", colorCombo);
        cardPanel.add("2", colorLabel = new JLabel());
        colorLabel.setOpaque(true);
        colorLabel.setBorder(BorderFactory.createLineBorder(new Color(0x999999)));
        colorLabel.setForeground(new Color(0x999999));

        colorCombo.addActionListener(listener);

        ratedBox = new JCheckBox(Strings.getMessage(-903340786));
        // The rated box starts checked only when the session forces it.
        ratedBox.setSelected(settings != null && settings.isForced());
        ratedBox.addChangeListener(listener);
        colorPanel.add(ratedBox);

        optionBox = new JCheckBox(Strings.getMessage(-903340646));
        colorPanel.add(optionBox);
        // The option box defaults to checked when no preference is stored.
        optionBox.setSelected(Prefs.getBoolean(",-IB_Nk8", true));

        // The height is fixed at seven font heights, whatever the seat count.
        JScrollPane seatScroll = new JScrollPane(seatPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
          JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                return new Dimension(size.width, UIManager.getInt("org.garbefen.fontH") * 7);
            }
        };
        getContent().add("x=0,yGrow=t", seatScroll);

        JComponent extra = createExtraPanel();
        if (extra != null)
            getContent().add("x=0,yGrow=f", extra);

        // A null game is passed here for a new game; event 118 later hands the game to the view
        // through setGame.
        chat = new BoardView(owner, game, 100);
        chat.setUseNames(true);
        getContent().add("x=0,yGrow=f", chat);
        int fontH = UIManager.getInt("org.garbefen.fontH");
        chat.setPreferredSize(new Dimension(5 * fontH, 5 * fontH));
        getContent().add("x=0,yGrow=f", chat.getInput());

        okButton = addButton(Strings.getMessage(1436228518), listener);

        // Only new games get a score button, so elsewhere scoreButton stays null and is
        // null-checked.
        if (newGame) {
            scoreButton = addButton(Strings.getMessage(-903340797), listener);
        }
        resignButton = addButton(Strings.getMessage(1436228514), listener);
        helpButton = addButton(Strings.getMessage(1436228516), listener);
        ItemAction.create(owner, this);

        addWindowListener(listener);
        // Controls are filled before pack so the dialog is sized to their content.
        refreshControls();
        pack();

        setVisible(true);
        okButton.requestFocus();
    }

    public final void refreshControls() {
        if (busy) {
            okButton.setEnabled(false);
            return;
        }

        updateDisplay();
    }

    public void updateDisplay() {
        // Seat panels are rebuilt only when their count differs from the position's slots or a
        // subclass reports changes; hasChanges is false here.
        if (seats.size() != position.getSlots().size() || hasChanges()) {
            seatPanel.removeAll();
            seats.clear();
            List mps = position.getSlots();
            for (int i = 0; i < mps.size(); i++) {
                PlayerChoicePanel se = createSeat(listener, position, i);
                se.setRules(game);
                loadPlayers(se);
                seats.add(se);

                seatPanel.add("x=0,xGrow=t,yGrow=f", se);
            }

            // Add and remove buttons exist only for a new game whose position allows either;
            // otherwise they are nulled, so the enabling below and the checks in handleAction skip
            // them.
            if (newGame && (position.canAddSlot() || position.canRemoveSlot())) {
                addSeatButton = new JButton(Strings.getMessage(-903340789));
                addSeatButton.addActionListener(listener);
                removeSeatButton = new JButton(Strings.getMessage(-903340625));
                removeSeatButton.addActionListener(listener);

                JPanel seatButtons = new JPanel(new GridLayout(1, 2));
                seatButtons.add(addSeatButton);
                seatButtons.add(removeSeatButton);
                seatPanel.add("x=0", seatButtons);
            } else {
                addSeatButton = null;
                removeSeatButton = null;
            }
            // Queues revalidation of the seat panel after its children were replaced.
            RepaintManager.currentManager(seatPanel).addInvalidComponent(seatPanel);
        }
        updateSeats();

        selectColor(position.getType());

        int msgCode = 0;
        boolean enableOk = false;
        boolean needsCard = false;
        int needsOption = 0;
        boolean enableOption = false;

        // A null Rank becomes case -1 below; any value not listed throws IllegalStateException.
        Rank state = getLevel();
        nameField.setEditable(state == Rank.level3);
        switch (state == null ? -1 : state.value) {
            case -1 :
                msgCode = -903340754;
                enableOk = true;
                break;
            case 3 :
                msgCode = -903340608;
                enableOk = true;
                needsCard = true;
                needsOption = 1;
                enableOption = true;
                break;
            case 4 :
                msgCode = -903340551;
                // With two seats held only by the current user or empty, OK, the color choice and
                // the rated box stay disabled.
                if (needsPlayerChoice()) {
                    enableOk = getPosition().isReady();
                    needsCard = true;
                    needsOption = 1;
                }
                break;
            case 7 :
                msgCode = -903340753;
                enableOk = false;
                break;
            case 5 :
                msgCode = -903340753;
                break;
            case 6 :
                msgCode = -903340821;
                enableOk = true;
                // The bell and raising happen only while the label is not yet blinking, so
                // repeated refreshes do not ring again.
                if (!statusLabel.isBlinking()) {
                    toFront();
                    Strings.playBell();
                }
                break;
            default :
                throw new IllegalStateException();
        }

        if (msgCode != 0)
            statusLabel.setText(Strings.getMessage(msgCode));
        statusLabel.setBlinking(state == Rank.level6);

        if (scoreButton != null)
            scoreButton.setEnabled(state == Rank.level5);
        okButton.setEnabled(enableOk);
        // Rated can be toggled only when the state asks for it, the session does not force it and
        // the color type allows rating.
        ratedBox.setEnabled(needsOption != 0 && !(settings != null && settings.isForced()) && !position.getType().disablesRated());
        if (position.getType().disablesRated())
            ratedBox.setSelected(false);
        else
            ratedBox.setSelected(position.isRated());
        optionBox.setEnabled(enableOption);
        if (game != null)
            optionBox.setSelected(game.isOptionEnabled());
        // Without needsCard the label card is shown, reading the entry selectColor just picked.
        if (needsCard)
            cardLayout.first(cardPanel);
        else {
            cardLayout.last(cardPanel);
            colorLabel.setText(colorCombo.getSelectedItem().toString());
        }
        colorCombo.setEnabled(needsCard);

        for (int i = 0; i < seats.size(); i++)
            ((PlayerChoicePanel) seats.get(i)).update(position, state, hasState());

        // Seat count can change only at levels 3 and 4.
        if (addSeatButton != null) {
            addSeatButton.setEnabled(position.canAddSlot() && (state == Rank.level3 || state == Rank.level4));
            removeSeatButton
              .setEnabled(position.canRemoveSlot() && (state == Rank.level3 || state == Rank.level4));
        }
    }

    private void handleEvent(Event evt) {
        // Find the seat panel that sent the event.
        int i = 0;
        PlayerChoicePanel src;
        do
            src = getSeat(i++);
        while (src != evt.source);

        // Type 2 releases a player from the game and removes it from every seat; type 0 leaves
        // binding to the subclass; type 1 reassigns the seat only when the panel's choice differs
        // from the slot's player.
        switch (evt.type) {
            case 2 :
                Author l = (Author) evt.data;
                game.releasePlayer(l);
                clearPlayer(l);
                break;
            case 0 :
                bindSeat(src);
                break;
            case 1 :
                Author chosen = src.getSelectedPlayer();
                if (chosen != getPosition().getSlot(src.index).getPlayer()) {
                    if (changeSeatPlayer(src))
                        refreshControls();
                }
                break;
        }
    }

    /**
     * Cases 16, 22 and 119 close the dialog; case 40 takes up a pending proposal for an existing
     * game; case 69 adopts the proposed position with highlighting.
     */
    private void handleDialogEvent(Event evt) {
        switch (evt.type) {
            case 16 :
            case 22 :
            case 119 :
                dispose();
                break;
            case 28 :
                toFront();
                break;
            case 40 :
                if (!newGame && hasState() && game.getProposal() != null)
                    position = copyPosition(game.getProposedPosition());
                refreshControls();
                break;
            case 118 :
                // A replacement game arrives as event data; the dialog, the chat view and each
                // seat switch to its copy.
                game = copyGame((NodeTree) evt.data);
                chat.setGame(game);
                for (int i = 0; i < seats.size(); i++)
                    ((PlayerChoicePanel) seats.get(i)).setRules(game);
                if (cancelled) {
                    game.close();
                } else {
                    game.addListener(listener);
                    refreshControls();
                }
                break;
            case 69 :
                if (hasState()) {
                    setPosition(copyPosition(game.getProposedPosition()));
                    refreshControls();
                }
                break;
            case 97 :
                ItemAction.createDialog(Strings.getMessage(2031923640), 13, null);
                dispose();
                break;
            case 15 :
                refreshControls();
                break;
            case 20 :
                // A player leaving is removed from the seats only in a new game.
                if (newGame)
                    clearPlayer((Author) evt.data);
                break;
            case 75 :
                Author l = (Author) evt.data;
                // Only when the player got a seat are differences highlighted: for that seat, or
                // for all seats when there are two.
                int seat = seatPlayer(l);
                if (seat != -1)
                    refreshBoard(game.getPositionFor(l), seats.size() == 2 ? -1 : seat);
                break;
            case 71 :
                // A color type that disables rating is swapped for its fallback before the message
                // in the event data is shown.
                if (position.getType().disablesRated()) {
                    position.setType(position.getType().getFallback());
                    refreshControls();
                }

                // The message request is deferred to a later event-loop turn, after this event's
                // handling and the refresh finish.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        new ActionRequest(Strings.getMessage(-903340547),
                          (String) evt.data, 2, NewGameDialog.this);
                    }
                });
                break;
            case 2 :
                showHelp();
                break;
        }
    }

    /**
     * Clears busy after the help request so the controls come back.
     */
    public void showHelp() {
        new ActionRequest(Strings.getMessage(-903340547),
          Strings.getMessage(-903340657), 2, this);
        busy = false;
        refreshControls();
    }

    /**
     * Offers the player in every seat not locked to it elsewhere and selects it in the first such
     * seat whose slot is empty; returns that seat's index or -1.
     */
    public int seatPlayer(Author l) {
        List mps = position.getSlots();
        int availableAt = -1;
        for (int i = 0; i < mps.size(); i++) {
            if (isPlayerAvailable(l, i)) {
                ((PlayerChoicePanel) seats.get(i)).addPlayerItem(l);
                if (availableAt == -1 && ((MarkedPoint) mps.get(i)).getPlayer() == null) {
                    availableAt = i;
                    ((PlayerChoicePanel) seats.get(i)).setSelectedPlayer(l);
                }
            }
        }
        if (availableAt != -1) {
            if (mps.size() == 2) {
                Node n = game.findUser(l.name).getPosition();
                n = copyPosition(n);
            }
            refreshControls();
            // Bell and raise only when this seating leaves the position ready.
            if (position.isReady()) {
                toFront();
                Strings.playBell();
            }
        }
        return availableAt;
    }

    /**
     * Unassigns l from any slot holding it and drops it from each seat's list of choices.
     */
    private void clearPlayer(Author l) {
        for (int i = seats.size() - 1; i >= 0; i--) {
            MarkedPoint mp = position.getSlot(i);
            if (mp.getPlayer() == l)
                mp.setPlayer(null);
            getSeat(i).removePlayerItem(l);
        }
    }

    /**
     * Seat index itself is ignored. Example: seat 1 locked with l makes l unavailable for seat 0,
     * but not for seat 1.
     */
    public boolean isPlayerAvailable(Author l, int index) {
        for (int i = 0; i < seats.size(); i++) {
            if (i == index)
                continue;
            PlayerChoicePanel seat = (PlayerChoicePanel) seats.get(i);
            if (seat.isLocked() && seat.getSelectedPlayer() == l)
                return false;
        }
        return true;
    }

    /**
     * True when the current user may still take some seat.
     */
    public boolean isPlayerAvailable() {
        for (int i = 0; i < seats.size(); i++)
            if (isPlayerAvailable(owner.getCurrentUser(), i))
                return true;
        return false;
    }

    public abstract void bindSeat(PlayerChoicePanel player);

    public abstract Node copyPosition(Node p);

    /**
     * Returns false when the selection did not change, so handleEvent skips the refresh.
     */
    public boolean changeSeatPlayer(PlayerChoicePanel src) {
        Author newPlayer;
        Author oldPlayer = position.getSlot(src.index).getPlayer();
        // With two seats, the position is first stored under the outgoing player's name.
        if (seats.size() == 2 && oldPlayer != null) {
            game.rememberPosition(oldPlayer.name, position);
        }

        newPlayer = src.getSelectedPlayer();
        if (oldPlayer == newPlayer)
            return false;
        if (newPlayer != null) {
            // If the new player held another slot, that slot receives the old player, possibly
            // null. Example: seat 0 with A and seat 1 with B; choosing B for seat 0 leaves seat 1
            // with A.
            for (int i = 0; i < position.getSlots().size(); i++)
                if (i != src.index && position.getSlot(i).getPlayer() == newPlayer)
                    position.getSlot(i).setPlayer(oldPlayer);
        }
        position.getSlot(src.index).setPlayer(newPlayer);
        updateSeats();
        return true;
    }

    public abstract JComponent createExtraPanel();

    public boolean hasChanges() {
        return false;
    }

    public abstract void updateSeats();

    /**
     * Example: listed [true, false, true]; enabling id 1 counts one listed entry below it and
     * inserts at 1. Disabling id 2 then counts two and removes at 2.
     */
    public void setColorEnabled(FieldSet fs, boolean flag) {
        if (flag != colorsTaken[fs.typeId]) {
            colorsTaken[fs.typeId] = flag;
            int index = 0;
            for (int i = 0; i < fs.typeId; i++)
                if (colorsTaken[i])
                    index++;

            if (flag)
                colorCombo.insertItemAt(LocalizedBase.current().formatToken(fs), index);
            else
                colorCombo.removeItemAt(index);
        }
    }

    /**
     * An unlisted type steps down by id, wrapping from 0 to the last, until a listed one is found.
     * Example: only id 0 listed and id 2 asked gives 1, then 0, then combo index 0.
     */
    public void selectColor(FieldSet fs) {
        int index = 0, i = 0;
        while (!colorsTaken[fs.typeId]) {
            fs = FieldSet.byId(fs.typeId == 0 ? FieldSet.count() - 1 : fs.typeId - 1);
            // Throws when no type is listed, instead of looping for ever.
            if (++i > colorsTaken.length + 2)
                throw new RuntimeException();
        }
        for (int j = 0; j < fs.typeId; j++)
            if (colorsTaken[j])
                index++;
        colorCombo.setSelectedIndex(index);
    }

    public FieldSet getSelectedColor() {
        // Walk the enabled entries until the combo index is used up.
        int index = colorCombo.getSelectedIndex();
        int i = 0;
        while (true) {
            // Example: listed [true, false, true] with combo index 1 gives id 2; with no selection
            // (-1) the first listed type is returned.
            if (colorsTaken[i] && --index < 0)
                return FieldSet.byId(i);
            i++;
        }
    }

    /**
     * Focus moves to the name field only when the dialog is not the active window, as tracked by
     * the listener.
     */
    public void toFront() {
        if (!focused)
            nameField.requestFocus();
        super.toFront();
    }

    private void handleAction(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == colorCombo) {
            FieldSet fs = getSelectedColor();
            if (fs != position.getType()) {
                position.setType(fs);
                refreshControls();
            }
        } else if (source == scoreButton) {
            game.requestScore();
        } else if (source == resignButton) {
            cancel();
        } else if (source == okButton) {
            startGame();
        } else if (source == helpButton) {
            Resources.openHelp("newGameWin.html");
        } else if (source == addSeatButton) {
            // The slot is added first so the new panel's index, seats.size(), matches it.
            position.addSlot();
            Container parent = addSeatButton.getParent();
            // The button row is taken out and re-added after the new seat so it stays last.
            seatPanel.remove(parent);

            PlayerChoicePanel se = createSeat(listener, position, seats.size());
            se.setRules(game);
            seats.add(se);
            loadPlayers(se);
            seatPanel.add("x=0,y=" + se.index, se);

            seatPanel.add("x=0", parent);
            refreshControls();
        } else if (source == removeSeatButton) {
            position.removeSlot();
            Container grid = addSeatButton.getParent();
            seatPanel.remove(grid);
            // After removeSlot, the slot count equals the index of the last panel, which is the
            // one removed.
            seatPanel.remove((PlayerChoicePanel) seats.remove(position.getSlots().size()));
            seatPanel.add("x=0,y=" + seats.size(), grid);
            refreshControls();
        }
    }

    private void startGame() {
        Rank state = getLevel();
        // Nothing happens while a request is pending or when the subclass refuses to start.
        if (busy || !canStart())
            return;
        // A null position compares the working position with itself, clearing every highlight.
        refreshBoard(null, -1);

        for (int i = 0; i < seats.size(); i++)
            if (!((PlayerChoicePanel) seats.get(i)).isValid())
                return;

        applySettings();
        for (int i = 0; i < seats.size(); i++)
            ((PlayerChoicePanel) seats.get(i)).refresh(position);

        if (state == null) {
            game.send((short) 62, position);
        } else {
            switch (state.value) {
                case 3 :
                    String name = nameField.getText();
                    // Names longer than 80 characters are refused with an error before anything is
                    // stored or sent.
                    if (name.length() > 80) {
                        new ErrorDialog(
                          Strings.formatNumber(-903340639, (double) 80));
                        return;
                    }
                    // Rated when the session forces it, or when the box is both enabled and
                    // checked.
                    position.setRated(
                      (settings != null && settings.isForced())
                      || ratedBox.isEnabled() && ratedBox.isSelected());
                    // The stored copy has its players cleared, and the no-game constructor reads
                    // it back as the next default.
                    Node save = copyPosition(position);
                    for (int i = 0; i < save.getSlots().size(); i++)
                        ((MarkedPoint) save.getSlots().get(i)).setPlayer(null);
                    Prefs.putBytes("'4r]|j2S", save.toBytes());
                    if (!settings.isForced())
                        Prefs.putBoolean(",-IB_Nk8", optionBox.isSelected());
                    Prefs.putString("4).TeVdg", name);
                    settings.createGame(position, name, optionBox.isSelected(), listener);
                    // Sets busy until the listener's run callback clears it.
                    scheduleUpdate();
                    break;
                case 4 :
                    applySettings();
                    position.setRated(
                      (settings != null && settings.isForced())
                      || ratedBox.isEnabled() && ratedBox.isSelected());
                    game.send((short) 29, position);
                    scheduleUpdate();
                    break;
                case 6 :
                    game.send((short) 61, position);
                case 5 :
                case 7 :
            }
        }
    }

    /**
     * With no game yet, the dialog closes at once, and a pending request is flagged so its game is
     * closed on arrival; with a game, the game is closed.
     */
    private void cancel() {
        if (game == null) {
            if (busy)
                cancelled = true;
            dispose();
        } else
            game.close();
    }

    public abstract PlayerChoicePanel createSeat(StateListener listener,
      Node curPosition, int index);

    public abstract boolean canStart();

    public abstract void applySettings();

    public int seatCount() {
        return seats.size();
    }

    public PlayerChoicePanel getSeat(int seat) {
        return (PlayerChoicePanel) seats.get(seat);
    }

    public Node getPosition() {
        return position;
    }

    /**
     * Shows the working position until a game exists, then the game's root.
     */
    public Node getDisplayPosition() {
        return game == null ? position : game.getRoot();
    }

    public abstract NodeTree copyGame(NodeTree source);

    public NodeTree getGame() {
        return game;
    }

    public Rank getLevel() {
        return game == null ? Rank.level3 : game.getState();
    }

    public void scheduleUpdate() {
        busy = true;
        owner.schedule(listener);
        refreshControls();
    }

    /**
     * False only when the game reports a null Rank.
     */
    public boolean hasState() {
        return getLevel() != null;
    }

    /**
     * Highlights, across all seats, where the new position differs from the game's original.
     */
    public void setPosition(Node tp) {
        position = tp;
        refreshBoard(game.getOriginal(position), -1);
    }

    /**
     * Only editable seats get choices, and only once a game supplies players.
     */
    private void loadPlayers(PlayerChoicePanel src) {
        if (!src.editable || game == null)
            return;
        List<Author> players = game.getPlayers();
        for (Author l : players) {
            if (isPlayerAvailable(l, src.index))
                src.addPlayerItem(l);
        }
    }

    public void onSettingsChanged() {
        updateSeats();
    }

    public boolean isOptionSelected() {
        return ratedBox.isSelected();
    }

    public void dispose() {
        if (game != null)
            game.removeListener(listener);
        super.dispose();
    }

    /**
     * A control gets the highlight background where pos differs from the working position in color
     * type or rated flag; a seatIndex of -1 updates every seat.
     */
    public void refreshBoard(Node pos, int seatIndex) {
        if (pos == null)
            pos = position;
        Color bg = getBackground();
        Color hiBg = UIManager.getColor("org.garbefen.highlightBg");
        Color fg = pos.getType() == position.getType() ? bg : hiBg;
        colorCombo.setBackground(fg);
        colorLabel.setBackground(fg);

        fg = pos.isRated() == position.isRated() ? bg : hiBg;
        ratedBox.setBackground(fg);

        if (seatIndex == -1) {
            for (int i = 0; i < seats.size(); i++)
                getSeat(i).updateHighlight(pos, position);
        } else
            getSeat(seatIndex).updateHighlight(pos, position);
    }

    /**
     * With other than two seats this is true. With two it is true when either seat holds someone
     * other than the current user; both empty or only the current user gives false.
     */
    public boolean needsPlayerChoice() {
        if (seats.size() != 2)
            return true;
        Author me = owner.getCurrentUser();
        for (int i = 0; i < 2; i++) {
            Author a = getSeat(i).getSelectedPlayer();
            if (a != null && a != me)
                return true;
        }
        return false;
    }
}
