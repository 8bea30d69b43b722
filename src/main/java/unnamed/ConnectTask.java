package unnamed;

/**
 * The session task the greeting window starts for a login; owner is the object that asked for it.
 */
public class ConnectTask extends SessionFactory {
    /**
     * The constructor stores the owner unchecked, so null is accepted.
     */
    public final Object owner;

    public ConnectTask(Object owner, String name, String password, short env, Options options) {
        super(name, password, env, options);
        this.owner = owner;
    }
}
