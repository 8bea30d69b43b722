/*
 * Shows re-encoded image bytes at 141 by 200 under an explanatory text, and uploads them to the
 * context only if the user confirms; both buttons close the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ImagePreviewDialog extends BaseDialog
{

	public ImagePreviewDialog(MainFrame parent, final AppContext uploadTarget, final byte imageData[])
	{
		super(Strings.get(-382651082), parent);
		getContent().setLayout(new BorderLayout());
		getContent().add("North", new TextBox(Strings.get(-382651080, new Object[] {
			new Integer(141), new Integer(200), new Integer(7)
		}), 50));
		getContent().add(new ImagePanel(getToolkit().createImage(imageData), 141, 200));
		addButton(Strings.get(1436228518), new ActionListener() {

			public void actionPerformed(ActionEvent event)
			{
				dispose();
				// The full array length is the byte count here, whereas ImageUploadFrame passes
				// the count actually read.
				uploadTarget.upload(imageData, imageData.length);
			}
		});
		addButton(Strings.get(1436228510), new ActionListener() {

			public void actionPerformed(ActionEvent event)
			{
				dispose();
			}
		});
		pack();
		setVisible(true);
	}
}
