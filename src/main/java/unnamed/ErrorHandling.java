package unnamed;

/**
 * Optional handler whose implementation is loaded by class name. When that class can't be loaded,
 * dispatching does nothing.
 */
public abstract class ErrorHandling {

    private static ErrorHandling m_errorHandling;

    static {
        try {
            // Any failure to load or instantiate the class leaves the handler null, so dispatch
            // does nothing.
            m_errorHandling = (ErrorHandling) Class.forName("iM").newInstance();
        } catch (Throwable E) {
            // Don't care
        }
    }

    public static void dispatch(BoardListener listener) {
        if (m_errorHandling != null) {
            m_errorHandling.handle(listener);
        }
    }

    public abstract void handle(BoardListener listener);

}
