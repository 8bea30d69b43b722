/*
 * Runs each scheduled task later on the Swing event thread; start and stop do nothing.
 */
package unnamed;

import javax.swing.SwingUtilities;

public class SwingDispatcher implements Revision {
    public void start() {
    }

    public void schedule(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    public void stop() {
    }
}
