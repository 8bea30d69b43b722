/*
 * Opens URLs through the Java Web Start BasicService, which the constructor looks up once together
 * with the PersistenceService. Construction fails with UnavailableServiceException when those
 * services cannot be found, for example outside a JNLP launch.
 */
package unnamed;

import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

public class JnlpBrowserLauncher extends BaseService
{
    private final BasicService mBasicService;
    private final PersistenceService mPersistenceService;

    public JnlpBrowserLauncher()
        throws UnavailableServiceException
    {
        mBasicService = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
        mPersistenceService = (PersistenceService)ServiceManager.lookup("javax.jnlp.PersistenceService");
    }

    public boolean openUrl(URL url)
    {
        // Returns whatever showDocument reports for the request.
        return mBasicService.showDocument(url);
    }

    /** Same as openUrl. */
    public boolean supportsUrl(URL url)
    {
        return openUrl(url);
    }
}
