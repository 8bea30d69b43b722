/*
 * Lets the user pick an image, reads it whole, and uploads it unchanged when it is exactly 141 by
 * 200 pixels and at most 7168 bytes. Otherwise the optional encoder, loaded reflectively when the
 * class loads, re-encodes it and ImagePreviewDialog asks for confirmation. Without an encoder such
 * files are refused, and the prompt text differs. Read failures and encoder failures each get an
 * error dialog, and the frame disposes itself after handling the file.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JPanel;

public class ImageUploadFrame extends MainFrame
{
	public ImageUploadFrame(MainFrame parent, AppContext context)
	{
		super(Strings.get(-382651082), parent);
		owner = parent;
		uploadTarget = context;
		setContentPane(new JPanel(new BorderLayout()));
		getContentPane().add("North", new TextBox(Strings.get(encoder == null ? -382651073 : -382651083, new Object[] {
			new Integer(141), new Integer(200)
		}), 30));
		getContentPane().add(new ImageFileChooser(this));
		attachTo(parent);
		setVisible(true);
	}

	/**
	 * Returns null when the JpegEncoder class could not be loaded.
	 */
	public static ImageEncoder getEncoder()
	{
		return encoder;
	}

	public void loadImage(File file)
	{
		System.setProperty("user.dir", file.getParentFile().toString());
		byte data[] = new byte[(int)file.length()];
		try
		{
			FileInputStream stream = new FileInputStream(file);
			// A single read is used, and only the count it returns is passed to createImage and
			// upload, so a short read shrinks both.
			int read = stream.read(data);
			stream.close();
			Image image = getToolkit().createImage(data, 0, read);
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(image, 0);
			// Blocks until the image is decoded, so getWidth and getHeight below report real sizes
			// instead of -1.
			tracker.waitForAll();
			// images of the wrong size or too many bytes need re-encoding first
			if (image.getWidth(null) != 141 || image.getHeight(null) != 200 || read > 7168)
			{
				// The empty Exception jumps to the outer generic handler, whose message gives the
				// required 141 by 200 size.
				if (encoder == null)
					throw new Exception();
				try
				{
					byte encoded[] = encoder.encode(image, 141, 200, 7168);
					new ImagePreviewDialog(owner, uploadTarget, encoded);
					dispose();
					return;
				}
				catch (Exception e)
				{
					new ErrorDialog(Strings.get(-382651079, new Object[] {
						file, e, Settings.get("adminEmail")
					}));
					dispose();
					return;
				}
			}
			uploadTarget.upload(data, read);
			new ActionRequest(Strings.get(-903340709), Strings.get(-382651081), 1, owner);
		}
		catch (IOException e)
		{
			new ErrorDialog(Strings.get(-382651061, new Object[] {
				e, file
			}), owner);
		}
		catch (Exception e)
		{
			new ErrorDialog(Strings.get(-382651063, new Object[] {
				file, new Integer(141), new Integer(200)
			}), owner);
		}
		dispose();
	}

	private final MainFrame owner;
	private final AppContext uploadTarget;
	private static ImageEncoder encoder;

	static
	{
		try
		{
			encoder = (ImageEncoder)Class.forName("unnamed.JpegEncoder").newInstance();
		}
		catch (Exception e)
		{
			encoder = null;
		}
	}
}
