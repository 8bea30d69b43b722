/*
 * Provides the concrete objects that ErrorLog asks for: windows, rooms, sessions, lists, watchers
 * and game factories, each built with this instance's context and connection. openGame starts a
 * GameWindow and picks where to show it. A game in a room of ROOM_TYPE and PRIMARY mode goes into
 * one GameTabsFrame shared through handlers, and any other game gets its own GamePanelFrame.
 */
package unnamed;

public class SessionFactory extends ErrorLog {
    private final DetailPanel handlers = new DetailPanel();

    public SessionFactory(String name, String password, short protocol, Options options) {
        super(name, password, protocol, options);
    }

    public void openWindow(ProjectRecord record, MainFrame frame, AppContext context) {
        // The new object is not kept, so creating it is the whole effect of this call.
        new GameWindowFactory(record, frame, context);
    }

    public RoomPanel createRoom(Session session, AppContext context, Connection connection, ItemMenuBuilder logWindow) {
        return new GameCreatorDialog(session, context, connection, logWindow);
    }

    public AppContext createSession(String name, String password, short env, long serverId, Revision revision, Options options) {
        return new RecordFormat(name, password, env, serverId, revision, options);
    }

    public void openGame(NodeListener node) {
        // The node must be a ComplexRecord, or the cast throws before anything is shown.
        GameWindow gw = new GameWindow(this.getContext(), (ComplexRecord)node, this.getConnection());
        gw.start();
        if (node.kind == Constants.ROOM_TYPE && node.getModeValue() == Mode.PRIMARY) {
            // The first primary game creates and attaches the tabbed frame. Later ones, while that
            // frame is open, become extra tabs in it.
            if (this.handlers.isOpen()) {
                ((GameTabsFrame)this.handlers.getFrame()).addTab(gw);
            }
            else {
                this.handlers.attach(new GameTabsFrame(this.getConnection(), gw));
                ItemAction.attachFrame(this.getContext(), this.handlers.getFrame());
            }
        }
        else {
            ItemAction.create(this.getContext(), new GamePanelFrame(-903340719, this.getConnection(), gw));
        }
    }

    public void handleNotice(Entry notice) {
        new NoticeHandler(this.getContext(), notice, this.getConnection());
    }

    public ItemMenuBuilder createList() {
        return new LogEntryFormatter(this.getContext());
    }

    public ItemAction createWatcher(AppContext context) {
        return new ToolPanel(context);
    }

    public CounterPanel createGameFactory(Counter counter) {
        // A null counter is rejected before any panel is built.
        if (counter == null) {
            throw new IllegalArgumentException();
        }
        return new GameSessionFactory(this, this.getContext(), counter);
    }


}
