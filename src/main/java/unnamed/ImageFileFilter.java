/*
 * Decides which files the upload chooser lists and which caption it shows; both depend on whether
 * ImageUploadFrame has an encoder.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class ImageFileFilter extends FileFilter
{

	public ImageFileFilter(ImageFileChooser fileChooser, ImageUploadFrame uploadFrame)
	{
		chooser = fileChooser;
		frame = uploadFrame;
	}

	public boolean accept(File file)
	{
		// Directories pass so the user can browse. The suffix checks are case-sensitive, so a name
		// ending in .JPG is not listed.
		return file != null && (file.isDirectory() || file.toString().endsWith(".jpg") || file.toString().endsWith(".jpeg") || ImageUploadFrame.getEncoder() != null && (file.toString().endsWith(".gif") || file.toString().endsWith(".png")));
	}

	public String getDescription()
	{
		return Strings.get(ImageUploadFrame.getEncoder() == null ? -382651060 : -382651062);
	}

	private final ImageFileChooser chooser;
	private final ImageUploadFrame frame;
}
