/*
 * Open-file chooser that starts in the user's home directory, passes an approved file to the
 * owning ImageUploadFrame to load, and disposes that frame on cancel.
 */
package unnamed;

import java.io.File;

import javax.swing.JFileChooser;

public class ImageFileChooser extends JFileChooser
{

	public ImageFileChooser(ImageUploadFrame uploadFrame)
	{
		frame = uploadFrame;
		setDialogType(OPEN_DIALOG);
		setFileFilter(new ImageFileFilter(this, uploadFrame));
		setCurrentDirectory(new File(System.getProperty("user.home")));
	}

	public void approveSelection()
	{
		frame.loadImage(getSelectedFile());
	}

	public void cancelSelection()
	{
		frame.dispose();
	}

	private final ImageUploadFrame frame;
}
