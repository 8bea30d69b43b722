/*
 * A chat tab for talking with one other player. It shows a BoardView bound to a ChatModel, a
 * status line, a button that opens the player's details, and an input line. The tab listens to
 * both the model and its owning Author, so flag, removal, talk and event-85 notices update the
 * status text and whether the input is enabled. Closing the tab parks its view in session.panels,
 * and a ChatPanel built soon after under the same key takes that view back instead of making a new
 * one.
 */
package unnamed;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * This window shows chat and private messages from another player.
 */

public class ChatPanel extends Panel implements ActionListener, BoardListener {
    /**
     * Shared by every ChatPanel. It is loaded from the class path the first time a sound is needed
     * and is retried later if loading gave null.
     */
    private static AudioClip talkSound = null;
    /**
     * While this is non-null, notifyTalk neither plays a sound nor starts a new timer. Its
     * listener sets it back to null after six 500 ms ticks, which is about three seconds.
     */
    private static Timer talkTimer = null;
    /**
     * Set by event 85, and it makes computeStatus return 6 unless an earlier check matches. A talk
     * event clears it only when the local author's level is below 3.
     */
    private boolean talkPending;
    private final BoardView chatView;
    private final ActionTextField input;
    private final JLabel statusLabel;
    private final JButton actionButton;
    public final AppContext session;
    private ChatModel model;
    public final Connection controller;

    public ChatPanel(ChatModel model, AppContext session, Connection controller) {
        this.input = new ActionTextField(this);
        this.actionButton = new JButton();
        this.talkPending = false;
        this.session = session;
        this.controller = controller;
        this.model = model;
        this.setName(Strings.formatMessageWith(-903340774, model.owner.name));
        // The key combines the class name with the owner's anonymous flag. It takes a BoardView
        // parked by close out of the cache, so a chat reopened within 30 seconds reuses that view.
        ChatPanelCleaner cleaner = (ChatPanelCleaner)session.panels.remove(this.getClass().getName()+':'+model.owner.isAnonymous());
        if (cleaner == null) {
            this.chatView = new BoardView(session, model, 100);
        }
        else {
            this.chatView = cleaner.panel;
            // A reused view still points at the closed panel's model, so it is rebound to this
            // one.
            this.chatView.setChannel(model);
        }
        model.addListener(this);
        model.owner.addListener(this);
        this.add("xGrow=t", this.contents);
        // The message id is a base plus the status code 0 to 6 from computeStatus, so each status
        // picks its own text. updateButtons applies the same formula.
        this.contents.add("xGrow=t", this.statusLabel = new JLabel(Strings.formatMessageWith(-903340778+this.computeStatus(model.owner), model.owner.name)));
        this.actionButton.setText(Strings.formatMessageWith(-903340542, model.owner.name));
        this.actionButton.addActionListener(this);
        this.contents.add("xGrow=f", this.actionButton);
        this.contents.add(this.dockButton);
        this.contents.add(this.closeButton);
        // Only the close button is routed to actionPerformed here; the dock button gets no
        // listener in this class.
        this.closeButton.addActionListener(this);
        this.add("x=0,yGrow=t", this.chatView);
        this.add("x=0,yGrow=f", this.input);
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == this.closeButton) {
            this.close();
        }
        else if (src == this.input) {
            String text = this.input.getText();
            if (text.length() > 0) {
                // Text over 1000 characters only raises an error dialog and stays in the field, so
                // the user can shorten it and send it again.
                if (text.length() > 1000) {
                    new ErrorDialog(Strings.formatNumber(-903340583, 1000.0), (MainFrame)this.getTopLevelAncestor());
                }
                else {
                    // The field is cleared before sending, so the text is gone even if sendText
                    // fails.
                    this.input.setText("");
                    this.model.sendText(text);
                }
            }
        }
        else if (src == this.actionButton) {
            this.session.openDetails(this.model.owner.name);
        }
    }

    /**
     * Closes the tab, stops listening to the model and its owner, and parks the chat view in the
     * session cache for 30 seconds. A one-shot ChatPanelCleaner then drops the entry unless a newer
     * one has replaced it.
     */
    public void close() {
        if (!this.model.isActive()) {
            this.model.release();
        }
        this.controller.removeTab(this);
        // The view is detached from this panel so that a later ChatPanel can add it under its own
        // layout.
        this.remove(this.chatView);
        if (this.model != null) {
            this.model.release();
            this.model.removeListener(this);
            this.model.owner.removeListener(this);
            // This is the same key the constructor uses, so the next panel for an owner with the
            // same anonymous flag finds this view.
            String key = this.getClass().getName()+':'+this.model.owner.isAnonymous();
            ChatPanelCleaner cleaner = new ChatPanelCleaner(this.session.panels, this.chatView, key);
            Timer timer = new Timer(30000, cleaner);
            // A later close under the same key replaces this entry, and this cleaner then leaves
            // the newer one alone.
            this.session.panels.put(key, cleaner);
            timer.setRepeats(false);
            timer.start();
        }
    }

    private void notifyTalk(Author author, String text) {
        if (Prefs.getBoolean(":14_`9Lf", true) && ChatPanel.talkTimer == null) {
            MainFrame win = (MainFrame)this.getTopLevelAncestor();
            // Without a top-level window the method returns at once, which also skips the command
            // fired at its end.
            if (win == null) {
                return;
            }
            if (!win.isShowing() || win.getState() == MainFrame.ICONIFIED || !this.controller.isActive()) {
                if (author != this.session.getLocalAuthor() && Strings.isSoundEnabled()) {
                    if (ChatPanel.talkSound == null) {
                        ChatPanel.talkSound = Applet.newAudioClip(this.getClass().getClassLoader().getResource("org/garbefen/garbefen/client/swing/sounds/talk.au"));
                    }
                    if (ChatPanel.talkSound != null) {
                        ChatPanel.talkSound.play();
                    }
                }
            }
            ActionListener l = new ActionListener() {
                public int ticks = 0;

                public void actionPerformed(ActionEvent e) {
                    if (++this.ticks == 6) {
                        ChatPanel.getTalkTimer().stop();
                        ChatPanel.setTalkTimer(null);
                    }
                }
            };
            ChatPanel.talkTimer = new Timer(500, l);
            ChatPanel.talkTimer.setRepeats(true);
            ChatPanel.talkTimer.start();
        }
        // This runs even when the preference is off or a timer is active, so incoming remote talk
        // always fires the command, as long as the window check above did not return early.
        if (author != this.session.getLocalAuthor()) {
            this.fireCommand(65537);
        }
    }

    private void updateButtons() {
        int status = this.computeStatus(this.model.owner);
        this.statusLabel.setText(Strings.formatMessageWith(-903340778+status, this.model.owner.name));
        // Example: a blocked owner (status 5) at level 1 and a local author at level 2 fail the
        // last clause, so input is disabled. If the owner were at level 4, input would be allowed.
        this.input.setEnabled(status != 0 && status != 1 && !this.model.isActive() && (status != 6 || this.session.getLocalAuthor().getLevel() >= 3) && (status != 5 || this.session.getLocalAuthor().getLevel() >= 4 || this.model.owner.getLevel() >= 4));
    }

    private int computeStatus(Author u) {
        // The checks run in priority order. A blocked owner who is also playing gets 5, and a
        // pending talk outranks playing and observing.
        if (u.isSelf()) {
            return 0;
        }
        if (!u.isConnected()) {
            return 1;
        }
        if (u.isBlocked()) {
            return 5;
        }
        if (this.talkPending) {
            return 6;
        }
        if (u.isPlaying()) {
            return 3;
        }
        if (u.isObserving()) {
            return 2;
        }
        return 4;
    }

    public boolean isActive() {
        return this.model.owner.getLevel() < 4;
    }

    public void onEvent(Event e) {
        switch (e.type) {
            case 0:
                System.err.println("FLAGS CHANGED on "+e.source);
                this.updateButtons();
                break;
            case 16:
                // After event 16 this panel stops listening to the owner but keeps listening to
                // the model.
                this.model.owner.removeListener(this);
                this.updateButtons();
                break;
            case 17:
                RoomEvent data = (RoomEvent)e.data;
                this.notifyTalk(data.author, data.text);
                if (this.talkPending && this.session.getLocalAuthor().getLevel() < 3) {
                    this.talkPending = false;
                    this.updateButtons();
                    break;
                }
                break;
            case 85:
                this.talkPending = true;
                this.updateButtons();
        }
    }

    public String getTitle() {
        return "5";
    }

    /**
     * Static accessors let the anonymous timer listener stop and clear the shared timer. The
     * setter returns the value it assigned.
     */
    public static Timer getTalkTimer() {
        return ChatPanel.talkTimer;
    }

    public static Timer setTalkTimer(Timer talkTimer) {
        return ChatPanel.talkTimer = talkTimer;
    }


}
