/*
 * A CounterPanel made by SessionFactory.createGameFactory that keeps that factory as outer and
 * returns a GameAction from createPanel for each counter, context and flags.
 */
package unnamed;

public final class GameSessionFactory extends CounterPanel {
    private final SessionFactory outer;

    public GameSessionFactory(SessionFactory outer, AppContext context, Counter counter) {
        super(context, counter);
        this.outer = outer;
    }

    public Command createPanel(Counter counter, AppContext context, int flags) {
        return new GameAction(counter, context, flags);
    }
}
