/*
 * Paints a thin etched rule that fills its width: the upper half of its height in a darker shade
 * of the background and the lower half in a brighter one, and it asks for a 2-by-2 pixel size.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class BevelSeparator extends JComponent {

	private final int size;

	public BevelSeparator() {
		size = 2;
	}

	public Dimension getMinimumSize() {
		return new Dimension(size, size);
	}

	public final Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public void paint(Graphics g) {
		Dimension s = getSize();
		int top = s.height / 2;
		g.setColor(getBackground().darker());
		g.fillRect(0, 0, s.width, top);
		g.setColor(getBackground().brighter());
		g.fillRect(0, top, s.width, s.height - top);
	}

}
