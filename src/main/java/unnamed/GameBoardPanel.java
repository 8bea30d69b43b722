package unnamed;

import java.awt.Component;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;

import org.garbefen.go.Rules;

/**
 * A NewGameDialog that edits a GameBuilder position and its rules.
 */
public class GameBoardPanel extends NewGameDialog {
    private TimeWarningBoard settingsPanel;
    private GameBuilder initialState;
    private boolean firstVisit = true;

    /**
     * Construct a GameBoardPanel.
     * @param context The application context.
     * @param s The session.
     * @param parent The parent component.
     */
    public GameBoardPanel(AppContext context, Session s, Component parent) {
        super(context, s, parent);
    }

    /**
     * Construct a GameBoardPanel for the given record.
     * @param context The application context.
     * @param r The record.
     * @param parent The parent component.
     */
    public GameBoardPanel(AppContext context, SimpleRecord r, Component parent) {
        super(context, r, parent);
        // Seat 1 takes the current user; the owner is set too unless the root type is SIMUL.
        getPosition().getPlayer(1).setUser(context.getUser());
        if (r.getRoot().getType() != Constants.SIMUL)
            ((GameBuilder)getPosition()).setOwner(context.getUser());
        refreshControls();
    }

    /**
     * Load a position from the given buffer.
     * @param buf The data to read, or null for a new position.
     * @return The position read.
     */
    public Node loadPosition(byte[] buf) throws IOException {
        // A null buffer starts a new RANKED position; otherwise the position is decoded from the
        // bytes.
        GameBuilder p = (buf == null) ? new GameBuilder(Constants.RANKED) :
                            new GameBuilder(buf, null);
        Rules rules = p.getRules();
        // The same two rules calls applySettings makes when nigiri is on.
        rules.setHandicap(0);
        rules.setKomi(rules.getDefaultKomi());
        p.setPrivate(false);
        // A rated type is kept only when the user is absent or ranked 39 or below; otherwise it
        // becomes FREE.
        if (p.getType().isRated() && !isBeginner(owner.getUser()))
            p.setType(Constants.FREE);
        // Every type except TEACHING starts with nigiri on.
        if (p.getType() != Constants.TEACHING)
            p.setNigiri(true);
        ((MarkedPoint)p.getPlayers().get(0)).setUser(owner.getUser());
        // Seat 0 becomes the owner and every later seat is emptied, so players stored in the
        // buffer are not carried over.
        for (int i = 1; i < p.getPlayers().size(); i++)
            ((MarkedPoint)p.getPlayers().get(i)).setUser(null);
        p.setOrigin(null, owner.getUser());
        return p;
    }

    /**
     * Create the extra panel.
     */
    public JComponent createExtraPanel() {
        // Built once and reused. The flag is true for a new game or for any type other than SIMUL
        // and RENGO.
        if (settingsPanel == null) {
            FieldSet g = getPosition().getType();
            settingsPanel = new TimeWarningBoard(
                ((GameBuilder)getPosition()).getRules(),
                newGame ||
                    (g != Constants.SIMUL && g != Constants.RENGO)
            );
        }
        return settingsPanel;
    }

    /**
     * Test whether the given owner is absent, or has a rank of at most 39.
     */
    private boolean isBeginner(Author user) {
        // An absent user counts as a beginner and an unranked one does not; rank 39 gives true, 40
        // gives false.
        return (user == null) || (user.hasRank() && user.getRank() <= 39);
    }

    /**
     * Return whether the extra panel's settings are valid.
     */
    public boolean canStart() {
        // Requires createExtraPanel to have run first, since settingsPanel is null until then.
        return settingsPanel.applyValues(false);
    }

    /**
     * Grab the current rules settings from
     * the controls.
     */
    public void applySettings() {
        Rules rules = settingsPanel.getRules();
        GameBuilder p = (GameBuilder) getPosition();
        if (p.isNigiri()) {
            rules.setHandicap(0);
            rules.setKomi(rules.getDefaultKomi());
        }
        p.setRules(rules);
    }

    /**
     * Copy the current position.
     */
    public Node copyPosition(Node p) {
        return new GameBuilder((GameBuilder)p);
    }

    /**
     * Change what the given choice panel represents.  This method is called
     * after the control's text has changed and is valid.
     */
    public boolean changeSeatPlayer(PlayerChoicePanel s) {
        boolean rc = super.changeSeatPlayer(s);
        // Without a selected player, only the superclass result is returned.
        if (s.getSelectedPlayer() == null)
            return rc;

        GameBuilder me = (GameBuilder) getPosition();
        // An unranked player cannot stay in a rated game, so the type drops to FREE and the change
        // is reported.
        if (!s.getSelectedPlayer().hasRank() && me.getType().isRated()) {
            me.setType(Constants.FREE);
            rc = true;
        }

        GameBuilder master = (GameBuilder) getGame().getNamed(
            s.getSelectedPlayer().name);
        // With no game under the player's name, nothing more is copied.
        if (master == null)
            return rc;
        if (me.getType() == Constants.RENGO) {
            MarkedPoint masterSeat = (MarkedPoint) master.getPlayer(1);
            // When that game's seat 1 holds the selected player, its assigned user and role move
            // into this seat.
            if (masterSeat.getUser() == s.getSelectedPlayer()) {
                MarkedPoint seat = (MarkedPoint) me.getPlayer(s.index);
                seat.setUser(masterSeat.getAssignedUser());
                seat.setRole(masterSeat.getAssignedRole());
            }

            me.setOwner(
                s.getSelectedPlayer());
        } else {
            // Outside simuls, the rules values, the roles of seats 0 and 1, and nigiri are taken
            // from the named game.
            if (me.getType() != Constants.SIMUL) {
                me.getRules().setHandicap(master.getRules().getHandicap());
                me.getRules().setKomi(master.getRules().getKomi());
                me.getPlayer(0).setRole(master.getPlayer(0).getRole());
                me.getPlayer(1).setRole(master.getPlayer(1).getRole());
                me.setNigiri(master.isNigiri());

                GameBuilder copy = new GameBuilder(me);
                copy.setOwner(null);
                if (copy.getRules().getHandicap() == 0 &&
                        (copy.getRules().getKomi() != 0.5f))
                    copy.setNigiri(me.isNigiri());
                rc = true;
            }
        }
        return rc;
    }

    /**
     * Switch off nigiri if the first player has the primary role and nigiri
     * is on; otherwise switch it on where needed and rotate the roles of all
     * players.
     *
     * @param  s The seat.
     */
    public void bindSeat(PlayerChoicePanel s) {
        GameBuilder p = (GameBuilder)getPosition();
        List seats = p.getPlayers();
        // With seat 0 primary and nigiri on, only nigiri is switched off and roles stay as they
        // are; in every other case nigiri ends up on and all roles rotate.
        if (((MarkedPoint)seats.get(0)).getRole() == Mode.PRIMARY) {
            if (p.isNigiri()) {
                p.setNigiri(false);
                refreshControls();
                return;
            }
        } else {
            p.setNigiri(true);
        }

        for (int i = 0; i < seats.size(); i++) {
            Mode m;
            // Only role ids 2 to 5 are accepted; any other id throws, so every seat must hold one
            // of them.
            switch (((MarkedPoint)seats.get(i)).getRole().bit) {
            case 2: m = Mode.TERTIARY; break;
            case 3: m = Mode.QUATERNARY; break;
            case 4: m = Mode.PRIMARY; break;
            case 5: m = Mode.SECONDARY; break;
            default: throw new IllegalArgumentException();
            }
            ((MarkedPoint)seats.get(i)).setRole(m);
        }
        refreshControls();
    }

    /**
     * Update which game types may be chosen.
     */
    public void updateSeats() {
        GameBuilder p = (GameBuilder) getPosition();
        GameBuilder d = (GameBuilder) getDisplayPosition();
        boolean higher = false;
        // Set when any seated user is not a beginner; the first such user ends the scan.
        for (int i = p.getPlayers().size() - 1; i >= 0 ; i--)
            if (!isBeginner(p.getPlayer(i).getUser())) {
                higher = true;
                break;
            }
        // Type ids 0 to 10. Ids without a case (0, 2, 3, 9 and 10) are always disabled.
        for (int i = 0; i < 11; i++) {
            FieldSet g = FieldSet.byId(i);
            boolean on = false;
            switch (i) {
            case 5:
            case 6:
                // Types 5 and 6 are offered at level3, or when they are the type already
                // displayed.
                if (getLevel() == Rank.level3 ||
                      d.getType() == g)
                    on = true;
                break;
            case 4:
            case 7:
            case 8:
                // RANKED is further withheld when a non-beginner is seated, the settings are
                // restricted or an option is selected.
                if ((getLevel() == Rank.level3 ||
                      d.getType() == Constants.TEACHING ||
                      d.getType() == Constants.FREE ||
                      d.getType() == Constants.RANKED) &&
                    (g != Constants.RANKED ||
                      !(higher ||
                      settings.isRestricted() ||
                      isOptionSelected())))
                    on = true;
                break;
            case 1:
                if (getLevel() == Rank.level3)
                    on = true;
            }
            setColorEnabled(g, on);
        }
    }

    /**
     * Create a copy of the game.
     */
    public NodeTree copyGame(NodeTree g) {
        return (SimpleRecord)g;
    }

    /**
     * Update the extra panel for the current state.
     */
    public void updateDisplay() {
        super.updateDisplay();
        boolean primaryShown, secondaryShown;
        primaryShown = secondaryShown = false;
        boolean blinking = false;
        Rank level = getLevel();
        GameBuilder p = (GameBuilder)getPosition();
        settingsPanel.setRules(p.getRules());
        settingsPanel.setSecondaryOn(p.isNigiri());
        FieldSet g = p.getType();
        // A null state is mapped to -1.
        switch (level == null ? -1 : level.value) {
        case -1:   // None
            secondaryShown = !newGame &&
                getPosition().getType() != Constants.SIMUL &&
                getPosition().getType() != Constants.RENGO;
            blinking = true;
            break;
        case 4:
            if (isPlayerAvailable()) {
                primaryShown = true;
                secondaryShown = (g != Constants.RENGO &&
                    p.isComplete());
            }
            break;
        case 3:
            primaryShown = true;
            secondaryShown = (g == Constants.CHALLENGE);
            break;
        case 6:
            primaryShown = secondaryShown = newGame;
            // firstVisit makes this add node 61 only once, on the first pass through state 6 with
            // the position still unchanged.
            if (p.equals(initialState) && firstVisit) {
                firstVisit = false;
                getGame().addNode((short) 61, p);
                scheduleUpdate();
            }
        }
        settingsPanel.setPrimaryShown(primaryShown);
        settingsPanel.setSecondaryShown(secondaryShown);
        settingsPanel.setBlinking(blinking);
    }

    /**
     * Create a choice panel for this dialog.
     */
    public BoardEvent createSeat(StateListener db, Node p, int index) {
        return new BoardEvent(
            owner, db, newGame, (GameBuilder) p, index, getGame()
        );
    }

    /**
     * Return true if the position's type and the second seat's state
     * disagree.
     */
    public boolean hasChanges() {
        // True when being RENGO does not match having an active second seat; with one seat, that
        // side is false.
        return (getPosition().getType() == Constants.RENGO) !=
          (seatCount() > 1 && ((BoardEvent)getSeat(1)).isActive());
    }

    /**
     * Set the current position.
     * @param p The new position.
     */
    public void setPosition(Node p) {
        GameBuilder n = (GameBuilder)p;
        settingsPanel.setRules(n.getRules());
        super.setPosition(n);
    }

    /**
     * Assign the current user to the second player unless the game is a
     * simul, then continue as the superclass does.
     */
    public void showHelp() {
        if (getGame().getRoot().getType() != Constants.SIMUL) {
            getPosition().getPlayer(1).setUser(owner.getUser());
            ((GameBuilder) getPosition()).setOwner(owner.getUser());
        }
        super.showHelp();
    }

    /**
     * Refresh the board display.
     */
    public void refreshBoard(Node b, int moveIndex) {
        GameBuilder p = (GameBuilder)b;
        super.refreshBoard(p, moveIndex);
        // A null board clears the displayed rules.
        settingsPanel.setDisplayedRules(p == null ? null : p.getRules());
    }
}
