/*
 * Shows a session's chat lines in a scrolling log and sends typed lines to the current channel.
 * One ChatListener is chained into the session's properties under a private key and added to the
 * channel while the view is displayed, from addNotify until removeNotify. Channel events with code
 * 17 become lines through appendEntry. The static routeEvent hands session events to the chained
 * listener, or opens an ActionRequest when no view has registered one. The lazily made input field
 * reports its actions to the same listener, which calls submitInput.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.UIManager;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class BoardView extends ScrollingOutput {
    
    /**
     * Private key object for session.properties, so no other code can read or overwrite the
     * listener chain stored here.
     */
    private static final Object KEY = new Object();

    public final AppContext session;
    private BaseObserver channel;
    private boolean useNames;
    private boolean listening = false;
    private final ChatListener listener = new ChatListener();
    private ActionTextField input;

    /**
     * All three styles carry the hanging indent; 1 is bold (highlighted entries and non-channel
     * messages) and 2 is a darker foreground.
     */
    private static final SimpleAttributeSet[] styles = new SimpleAttributeSet[3];
    
    static {
        for(int i = 0; i < 3; i++)
            styles[i] = createStyle(true);
        StyleConstants.setBold(styles[1], true);
        StyleConstants.setForeground(styles[2], UIManager.getColor(
                "org.garbefen.stdBg").darker());
    }

    public BoardView(AppContext session, BaseObserver channel, int maxLines) {
        super(styles, maxLines);
        this.session = session;
        setChannel(channel);
    }
    
    public void setUseNames(boolean isNickname) { useNames = isNickname; }

    public void addNotify() {
        // The listening flag stops a second addNotify from chaining or adding the same listener
        // twice.
        if(!listening) {
            listening = true;
            setListener(ListenerChain.add(getListener(), listener));
            if(channel != null)
                channel.addListener(listener);
        }
        super.addNotify();
    }

    public void removeNotify() {
        if(listening) {
            listening = false;
            // Mirrors addNotify, so the session chain and the channel stop delivering to a view
            // that is no longer displayed.
            setListener(ListenerChain.remove(getListener(), listener));
            if(channel != null)
                channel.removeListener(listener);
        }
        super.removeNotify();
    }

    public void handleEvent(Event e) {
        // Only code 17 is acted on, and its data must be a RoomEvent or the cast throws.
        if(e.code == 17)
            showEntry((RoomEvent)e.data);
    }
    
    public void showEntry(RoomEvent entry) {
        appendEntry(entry);
    }
    
    public void appendEntry(RoomEvent entry) {
        // A null user yields a blank line; otherwise spaces in a display name become non-breaking,
        // so a name like "Ann Lee" and its colon stay together when the line wraps.
        if(entry.user == null)
            appendLine(" ");
        else {
            String name = entry.user.name;
            if (useNames)
                name = entry.user.getDisplayName(LocalizedBase.current()).replace(' ', '\u00a0');
            appendText(name + ":\u00a0" + entry.text, entry.highlighted ? 1 : 0, true);
        }
    }
    
    private void setListener(BoardListener listener) {
        if(session != null)
            session.properties.put(KEY, listener);
    }

    private BoardListener getListener() {
        return session == null ? null : (BoardListener)session.properties.get(KEY);
    }

    public static void routeEvent(Event event, MainFrame context) {
        // The event source must be an AppContext; the listener found is whatever chain the
        // displayed views of that session have stored under KEY.
        AppContext session = (AppContext)event.source;
        BoardListener listener = (BoardListener)session.properties.get(KEY);
        if(listener != null)
            listener.onEvent(event);
        else
            new ActionRequest(Strings.getMessage(-903340802),
                (String)event.data, 1, context);
    }

    public void setChannel(BaseObserver channel) {
        // The listener moves from the old channel to the new one, but is added only while
        // listening, so an undisplayed view stays detached.
        if(this.channel != null)
            this.channel.removeListener(listener);
        this.channel = channel;
        if(listening && channel != null)
            channel.addListener(listener);
        // A null channel disables both the view and any input field already made.
        final boolean enabled = channel != null;
        setEnabled(enabled);
        if(input != null)
            input.setEnabled(enabled);
    }
    
    /** Same as setChannel (the game dialogs' name for it). */
    public void setGame(BaseObserver channel) {
        setChannel(channel);
    }

    public BaseObserver getChannel() {
        return channel;
    }

    public ActionTextField getInput() {
        if(input == null) {
            // The field shares the ChatListener, so its actions arrive at actionPerformed and then
            // submitInput.
            input = new ActionTextField(listener);
            input.setEnabled(isEnabled());
        }
        return input;
    }

    public String submitInput(ActionTextField source) {
        // Returns null when there is no channel, the line is empty, the line is over 1000
        // characters (an ErrorDialog is shown and the text stays in the field), or the line was a
        // '!' command; otherwise returns the text sent.
        if (channel == null) return null;
        String line = source.getText();
        if(line.length() > 0) {
            if(line.length() > 1000) {
                new ErrorDialog(Strings.formatNumber(-903340583, 1000.0));
                return null;
            }
            // A leading '!' is a command only for auth level 3 or above, or for a privileged
            // channel that is a Session; anyone else's '!' line is sent as plain text.
            if (line.charAt(0) == '!'
                    && (session.getUser().getAuthLevel() >= 3
                        || (channel.isPrivileged()
                            && channel instanceof Session))) {
                // For example "!  kick bob " is sent as "kick bob" with the flag true; a bare "!"
                // trims to nothing and sends nothing.
                line = line.substring(1).trim();
                if (line.length() > 0)
                    channel.sendText(line, true);
                line = null;
            } else
                channel.sendText(line, false);
            source.setText("");
            return line;
        } else
            return null;
    }

    public class ChatListener implements ActionListener, BoardListener {
        /**
         * Events from the current channel go through handleEvent; any other event reaching the
         * session chain has its String data appended in bold, with a newline added if missing.
         */
        private final BoardView view = BoardView.this;
        public void onEvent(Event e) {
            if (e.source == view.getChannel())
                view.handleEvent(e);
            else {
                String line = (String)e.data;
                if(!line.endsWith("\n"))
                    line = line + '\n';
                appendText(line, 1, true);
            }
        }

        public void actionPerformed(ActionEvent e) {
            view.submitInput((ActionTextField)e.getSource());
        }
    }
}
