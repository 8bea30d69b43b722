/*
 * Static helpers: loadImage reads a classpath resource into memory and hands the bytes to the AWT
 * toolkit, truncate cuts text to a pixel width using a Strings.format message for the cut form,
 * and openHelp opens a page on the configured web host.
 */
package unnamed;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Image, help and text helpers.
 */
public abstract class Resources
{

  private final static Toolkit toolkit = Toolkit.getDefaultToolkit();
  private static Constructor constructor = null;

  public static Image loadImage(String name)
  {
    // A name without a leading slash is made absolute, so it resolves from the classpath root.
    if (name.charAt(0) != '/')
      name = "/" + name;
    InputStream imageStream = Resources.class.getResourceAsStream(name);
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int returnCode;
    try
    {
      // Reads 1024-byte chunks until read returns -1; any failure, including a missing resource
      // whose stream is null, becomes a RuntimeException naming the resource.
      do
      {
        returnCode = imageStream.read(buf);
        if (returnCode > 0)
          buffer.write(buf, 0, returnCode);
      } while (returnCode != -1);
      imageStream.close();
    }
    catch (Throwable theException)
    {
      throw new RuntimeException("Error loading image \"" + name + "\": " + theException);
    }
    return Toolkit.getDefaultToolkit().createImage(buffer.toByteArray());
  }

  public static String truncate(String text, Graphics g, int wth)
  {
    return truncate(text, g.getFont(), ((Graphics2D)g).getFontRenderContext(), wth);
  }

  public static String truncate(String text, Font font, FontRenderContext frc, int wth)
  {
    // Returns the text if it fits within the given width, otherwise the
    // longest prefix that still fits once passed through Strings.format.

    Rectangle2D r = font.getStringBounds(text, frc);
    if (r.getWidth() <= wth)
      return text;
    // The format's width with an empty argument is reserved, and the prefix shrinks one character
    // at a time until it fits beside it: with a 100-pixel limit and 10 reserved, the prefix must
    // be at most 90 pixels, and at n = 0 no text is kept.
    r = font.getStringBounds(Strings.format(1436228509,""), frc);
    double reqt = r.getWidth();
    int n = text.length() - 1;
    while (n > 0 && font.getStringBounds(text, 0, n, frc).getWidth() + reqt > wth)
      n--;

    return Strings.format(1436228509, text.substring(0, n));
  }

  public static final void openHelp(String page)
  {
    String url = "http://" + Settings.getString("webHost") + "/help/" + page;
    if (BaseService.isWebBrowserSupported())
      try { BaseService.showDocument(new URL(url)); }
      catch (MalformedURLException mf) { throw new RuntimeException(); }
    else
      Strings.showUrl(url, "Help");
  }

}
