/*
 * Hooks into the JNLP SingleInstanceService so that each new launch of the application forwards
 * its arguments to a BoardListener as a type-0 event with the argument array as data. The lookup
 * throws UnavailableServiceException when the service is not provided, for example when the
 * application does not run under Java Web Start.
 */
package unnamed;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;

public class SingleInstanceHandler extends JnlpBrowserLauncher {

    private final SingleInstanceService service;

    public SingleInstanceHandler() throws UnavailableServiceException {
        service = (SingleInstanceService)ServiceManager
                .lookup("javax.jnlp.SingleInstanceService");
    }


    public boolean registerListener(final BoardListener listener) {
        service.addSingleInstanceListener(new SingleInstanceListener() {
            public void newActivation(final String[] extra) {
                // The event source is the anonymous SingleInstanceListener, not this handler.
                listener.onEvent(new Event(this, 0, extra));
            }
        });
        return true;
    }
}
