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
            m_errorHandling = (ErrorHandling) Class.forName("unnamed.ErrorHandling$Handler").newInstance();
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

    /** Same as dispatch. */
    public static void setListener(BoardListener listener) {
        dispatch(listener);
    }

    /**
     * Sends every uncaught throwable to the listener as the data of an event of type 0.
     */
    static class Handler extends ErrorHandling {
        public void handle(final BoardListener listener) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) {
                    listener.onEvent(new Event(t, 0, e));
                }
            });
        }
    }
}
