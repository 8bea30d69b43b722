/*
 * Base class for an action object tied to one host: each instance registers itself in its
 * AppContext's registry under one private static key, so findIn, attachFrame and create can reach
 * it from the host alone. It builds ActionRequest dialogs for event types 12, 13 and 14, and all
 * instances share one image cache keyed by author name. loadImage starts one ImageLoader per
 * uncached name. The loader's onEvent replaces itself in the cache with the finished image and
 * passes the image to every listener that joined while it was pending.
 */
package unnamed;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

public abstract
class ItemAction
{
    private static Object registryKey = new Object();
    public final ActionMenuItem windowMenu;
    public final AppContext host;
    private static final ReferenceCache imageCache = new ReferenceCache(); 

    public ItemAction(AppContext host, String name) {
        host.registry.put(registryKey, this);
        windowMenu = new ActionMenuItem(name);
        windowMenu.setEnabled(false);
        this.host = host;
    }
    
    public static ActionRequest createDialogFor(Event e, Component source) {
        return createDialog((String)e.data, e.type, source);
    }
    
    public static ActionRequest createDialog(String prompt, int eventType, 
            Component source) {
        int action = -1;
        String message = null;

        // Each of the three event types maps to an action code and message; any other type leaves
        // action -1 and the message null.
        switch (eventType) {
            case 12:
                action = 1;
                message = Strings.get(-903340709);
                break;
            case 13:
                action = 2;
                message = Strings.get(-903340547);
                break;
            case 14:
                action = 0;
                message = Strings.get(1436228515);
                break;
        }
        return new ActionRequest(message, prompt, action, source);
    }
    
    public static void attachFrame(AppContext host, JFrame frame) {
        findIn(host).windowMenu.attachTo(frame);
    }
    
    /** Same as attachFrame (the name the session factory and game dialogs use). */
    public static void create(AppContext host, JFrame frame) {
        attachFrame(host, frame);
    }
    
    public static ItemAction findIn(AppContext host) {
        return (ItemAction)host.registry.get(registryKey);
    }
    
    public void loadImage(Author author, Toolkit toolkit, BoardListener l) {
        // A cache entry is either a pending ImageLoader or the finished image.
        Object cached = imageCache.get(author.name);
        if (cached == null) {
            ImageLoader loader = new ImageLoader(toolkit, author);

            // The loader is cached before the request, so a second call for the same name while
            // loading joins it instead of requesting again.
            imageCache.put(author.name, loader);
            loader.addListener(l);
            host.requestImage(author.name, loader);
        } else if (cached instanceof ImageLoader) {
            ((ImageLoader)cached).addListener(l);
        } else {
            // Already loaded, so the listener is answered at once with the same event type 0x10000
            // the loader uses.
            l.onEvent(new Event(author, 0x10000, cached));
        }
    }
    
    public void onInfo(MainFrame frame, String prompt, String response) {
        // Unsupported unless a subclass overrides it, like onComponent and onRequest.
        throw new UnsupportedOperationException();
    }
    
    public void onComponent(Component eventSource, DatedRecord item, Object 
            key) {
        throw new UnsupportedOperationException();
    }
    
    public abstract MainFrame
            transform(MainFrame frame);

    public void onRequest(Session session, MainFrame frame, boolean force) {
        throw new UnsupportedOperationException();
    }
    
    public JMenuItem createMenuItem(final MainFrame frame) {
        final JMenuItem item = new JMenuItem(Strings.get(-903340662));

        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Builds a type 0 request whose message is formatted with the webHost setting and
                // whose source is the frame.
                new ActionRequest(Strings.get(1436228515), Strings.format(
                        -903340787, Settings.get("webHost")), 0, 
                        frame);
            }
        });
        return item;
    }
    
    public abstract void
            attach(AppContext context, Session session, JComponent eventSource);

    public abstract MainFrame create(AppContext prototypeAppContext, JComponent source);
    
    public void refresh(JComponent source) {
        // Restarts automatic refresh for whatever the host reports as current; source is not used.
        host.startAutoRefresh(host.getCurrent());
    }
    
    public static
    ReferenceCache
    getImageCache()
    {
        return imageCache;
    }
    
    private static class ImageLoader
    extends EventSource
    implements BoardListener
    {
        private Toolkit toolkit;
        private Author author;
        
        public ImageLoader(Toolkit toolkit, Author author) {
            this.toolkit = toolkit;
            this.author = author;
        }

        public void onEvent(Event e) {
            Image image;

            // Missing data or GIF data gets a blank placeholder image
            if (e.data == null || (((byte[])e.data)[0] == 0x47 && ((byte[])e.data)[1] == 0x49 && ((byte[])e.data)[2] == 0x46)) {
                image = new BufferedImage(141, 200, BufferedImage.TYPE_INT_RGB);
            } else {
                image = toolkit.createImage((byte[])e.data);
            }
            // Replacing the loader in the cache makes later loadImage calls take the immediate
            // branch.
            ItemAction.getImageCache().put(author.name, image);
            // Sent to the listeners that loadImage added while this loader was pending.
            forwardEvent(new Event(author, 0x10000, image));
        }
    }
}
