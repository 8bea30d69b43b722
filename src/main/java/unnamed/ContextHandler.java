/*
 * Callback pair: canHandle tests a board and handle acts on it; NONE is simply null.
 */
package unnamed;

import java.awt.Component;

public interface ContextHandler
{

    public abstract void handle(Board board, Component component, String s);

    public abstract boolean canHandle(Board board);

    public static final ContextHandler NONE = null;
}
