/*
 * Creates a game from an editor host and watches its outcome. The game's rules come from the
 * host's root attribute, and the game name and the host are stored in the room's game map under
 * the open and close keys. Only event type 97 from the submission is handled: it removes the close
 * entry and shows an action request.
 */
package unnamed;

import org.garbefen.go.Rules;

public class GameCreatorDialog extends RoomPanel
{
    public GameCreatorDialog(Session session, AppContext appContext, Connection conn, ItemMenuBuilder mb)
    {
        super(session, appContext, conn, mb);
    }

    public void createGame(EditorHost host, String gameName, boolean isPrivate)
    {
        roomMap.games.put(getOpenKey(), gameName);
        GameBuilder game = new GameBuilder(Constants.DEFAULT);
        game.setRated(true);
        Rules rules = new Rules(host.root.getAttribute(0).getRules());
        if (rules.isLocked())
            rules.reset(0);
        game.setRules(rules);
        game.setMode(Mode.FREE).setOwner(roomMap.getUser());
        game.setPrivate(isPrivate);

        // The host is stored before submitting so the listener can find and remove this entry once
        // the event arrives.
        roomMap.games.put(getCloseKey(), host);
        roomInfo.submit(game, "", true, new BoardListener() {
            public void onEvent(Event e)
            {
                switch (e.type)
                {
                    case 97:
                        roomMap.games.remove(getCloseKey());
                        new ActionRequest(Strings.get(-903340547), Strings.get(2031923640), 2, GameCreatorDialog.this);
                        break;
                }
            }
        });
    }

    public Command createTab(int index)
    {
        return new GameAction(roomInfo, roomMap, index);
    }

    public Object getOpenKey()
    {
        return GameWindow.OPEN;
    }

    public Object getCloseKey()
    {
        return GameWindow.CLOSE;
    }
}
