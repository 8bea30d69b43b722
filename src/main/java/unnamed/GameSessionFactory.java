package unnamed;

/**
 * A CounterPanel that keeps the SessionFactory that created it and makes one GameAction for each
 * value.
 */
public final class GameSessionFactory extends CounterPanel {
    private final SessionFactory outer;

    public GameSessionFactory(SessionFactory outer, AppContext context, Counter factory) {
        super(context, factory);
        this.outer = outer;
    }

    public Command createPanel(Counter factory, AppContext context, int value) {
        return new GameAction(factory, context, value);
    }
}
