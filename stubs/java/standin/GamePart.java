/*
 * Part of the stand-in for the online Go server (see StandinServer): the hook for the game side.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game side of the stand-in (challenges, games, moves, clocks, scoring, review). The server
 * loads the class standin.Games if it exists and calls it; its channels are ItemChannels.
 */
public interface GamePart {
    /** Once, when the server starts. */
    default void start(StandinServer server) {
    }

    /**
     * Message 8 in a room, after the int token: UTF name, boolean private, Node. Must answer
     * -27 (int token, int item id or -1) on the room channel.
     */
    void createGame(Room room, Client c, int token, DataInputStream in) throws IOException;

    /** After a login: the user's own stored records (-25). */
    default void loggedIn(Client c) {
    }

    /** The records of a user's games for the details window (-25, after the user). */
    default void writeRecords(Out o, Account who) {
    }

    /** Message 19: resume or load a stored game. */
    default void openItem(Client c, long ts, boolean temp, int roomId) {
    }

    /** The client signed out or its connection ended (after it left all channels). */
    default void signedOut(Client c) {
    }
}
