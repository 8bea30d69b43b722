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

/**
 * Base for per-context actions; each instance registers itself in the host registry under one
 * shared key, so findIn returns the most recently built one.
 */
public abstract
class ItemAction
{
    private static Object registryKey = new Object();
    public final ActionMenuItem menuItem;
    public final AppContext host;
    private static final ReferenceCache imageCache = new ReferenceCache(); 

    public ItemAction(AppContext host, String name) {
        host.registry.put(registryKey, this);
        menuItem = new ActionMenuItem(name);
        menuItem.setEnabled(false);
        this.host = host;
    }
    
    public static ActionRequest createDialogFor(Event e, Component source) {
        return createDialog((String)e.data, e.type, source);
    }
    
    public static ActionRequest createDialog(String prompt, int eventType, 
            Component source) {
        int action = -1;
        String message = null;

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
        findIn(host).menuItem.attachTo(frame);
    }
    
    /** Same as attachFrame (the name the session factory and game dialogs use). */
    public static void create(AppContext host, JFrame frame) {
        attachFrame(host, frame);
    }
    
    public static ItemAction findIn(AppContext host) {
        return (ItemAction)host.registry.get(registryKey);
    }
    
    /**
     * The cache holds an ImageLoader while a fetch is pending and the image once it is done, so
     * listeners join the pending load rather than starting a second request.
     */
    public void loadImage(Author author, Toolkit toolkit, BoardListener l) {
        Object obj = null;
        obj = imageCache.get(author.name);
        if (obj == null) {
            ImageLoader loader = new ImageLoader(toolkit, author);

            imageCache.put(author.name, loader);
            loader.addListener(l);
            host.requestImage(author.name, loader);
        } else if (obj instanceof ImageLoader) {
            ((ImageLoader)obj).addListener(l);
        } else {
            // Type 0x10000 delivers a ready image with the author as source.
            l.onEvent(new Event(author, 0x10000, obj));
        }
    }
    
    public void onInfo(MainFrame frame, String prompt, String response) {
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
        private Author request;
        
        public ImageLoader(Toolkit toolkit, Author editor) {
            this.toolkit = toolkit;
            request = editor;
        }

        /**
         * GIF bytes and null data are both replaced by a blank 141x200 image instead of being
         * decoded.
         */
        public void onEvent(Event e) {
            Image image;

            // Missing data or GIF data gets a blank placeholder image
            if (e.data == null || (((byte[])e.data)[0] == 0x47 && ((byte[])e.data)[1] == 0x49 && ((byte[])e.data)[2] == 0x46)) {
                BufferedImage dummyImage = new BufferedImage(141, 200, BufferedImage.TYPE_INT_RGB);

                image = dummyImage;
            } else {
                image = toolkit.createImage((byte[])e.data);
            }
            // Replaces the pending loader in the cache with the finished image before notifying,
            // so later requests are answered from the cache.
            ItemAction.getImageCache().put(request.name, image);
            forwardEvent(new Event(request, 0x10000, image));
        }
    }
}
