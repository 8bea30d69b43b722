/*
 * An image component that shows an ad of one type, filled in by events and opening the ad's web
 * page when clicked. A type-26 event whose type byte matches supplies an ad id and image bytes
 * through a stream; if no toolkit is returned yet, the bytes wait until addNotify. The first image
 * read adds the component to its given container. A type-16 event unregisters it from the event
 * source.
 */
package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComponent;

public class AdImage extends ImageComponent implements MouseListener
{
    private final byte   adType;
    /**
     * -1 means no ad is known, so clicks do nothing until an id is set.
     */
    private int    adId     = -1;
    private byte[] pendingImageData;

    private JComponent container;
    private Object     constraint;

    public AdImage
    (
        EventSource eventSource,
        byte        adType,
        int         width,
        int         height,
        JComponent  container,
        Object      constraint
    )
    {
        super(width, height);
        addMouseListener(this);

        this.adType = adType;

        if (eventSource != null) eventSource.addListener(this);

        this.container  = container;
        this.constraint = constraint;
    }

    public void setImage(Image image, int adId)
    {
        this.adId = adId;
        displayImage(image);
    }

    public void handleEvent(Event event)
    {
        if (event.type == 26)
        {
            // Element 0 holds the ad type byte and element 1 the stream; events for other ad types
            // are ignored.
            Object[] eventData = (Object[])event.data;
            if (((Byte)eventData[0]).byteValue() == adType)
            {
                readImage((DataInputStream)eventData[1]);
            }
        }
        else if (event.type == 16)
        {
            //Remove the listener.
            ((EventSource)event.source).removeListener(this);
        }
    }

    private void readImage(DataInputStream in)
    {
        try
        {
            adId = in.readInt();
            // All bytes the stream reports as available after the id are taken as the image data.
            byte[] imageData = new byte[in.available()];
            in.readFully(imageData);

            Toolkit toolkit = getToolkit();
            if (toolkit == null)
            {
                pendingImageData = imageData;
            }
            else
            {
                displayImage(toolkit.createImage(imageData));
            }

            // Container and constraint are cleared after one use, so later images never add the
            // component again.
            if (container != null)
            {
                container.add(this, constraint);
                container.revalidate();
                container = null;
                constraint = null;
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException();
        }
    }

    public void addNotify()
    {
        super.addNotify();

        // Decodes bytes that readImage had to defer, then clears them so this happens once.
        if (pendingImageData != null)
        {
            Toolkit toolkit = getToolkit();
            if (toolkit != null)
            {
                displayImage(toolkit.createImage(pendingImageData));
                pendingImageData = null;
            }
        }
    }


    public void mouseClicked(MouseEvent e)
    {
        if (adId != -1)
        {
            try
            {
                String url = "http://" + Settings.get("webHost") +
                    "/servlet/ad/" + adId;
                System.err.println("URL = " + url);
                // showDocument is used only when tryOpen returns false; a malformed URL is
                // silently ignored.
                if (!Strings.tryOpen(url, false))
                {
                    BaseService.showDocument(new URL(url));
                }
            }
            catch (MalformedURLException ex)
            {
            }
        }
    }

    public void mouseEntered(MouseEvent event) { }
    public void mouseExited(MouseEvent event) { }
    public void mousePressed(MouseEvent event) { }
    public void mouseReleased(MouseEvent event) { }
}
