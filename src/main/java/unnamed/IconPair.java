/*
 * Combines two Swing icons into one, drawn side by side: its width is the sum of both widths, its
 * height is the larger height, and each icon is centered vertically within that height.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class IconPair implements Icon {

  private final Icon icon1, icon2;
  public IconPair(Icon icon1, Icon icon2) {
    this.icon1 = icon1;
    this.icon2 = icon2;
  }

  public int getIconHeight() {
    int h1 = icon1.getIconHeight(), h2 = icon2.getIconHeight();
    return h1 > h2 ? h1 : h2;
  }

  public int getIconWidth() {
    return icon1.getIconWidth() + icon2.getIconWidth();
  }

  public void paintIcon(Component c, Graphics g, int x, int top) {
    int height1 = icon1.getIconHeight(), height2 = icon2.getIconHeight();
    int height = height1 > height2 ? height1 : height2;
    // vertically centered icons
    icon1.paintIcon(c, g, x, top + (height - height1)/2);
    // The second icon starts right after the first one's width; with heights 10 and 16, the first
    // is drawn 3 pixels below top.
    icon2.paintIcon(c, g, x + icon1.getIconWidth(), top + (height - height2)/2);
  }
}
