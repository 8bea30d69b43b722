/*
 * Paints a tiled background image under the viewport's children, made on first paint with a side
 * of 20 font heights. Tiles are placed in view coordinates, so they move with the scrolled
 * content, and only tiles meeting the clip area are drawn.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.UIManager;

public class TiledViewport extends JViewport {
	private BoardArt tile;
	private int tileSize;

	public void paintChildren(Graphics g) {
		if(tile == null) {
			tileSize = UIManager.getInt("org.garbefen.fontH") * 20;
			tile = BoardArt.create(this, tileSize, 1, false,
				Prefs.get("d][N'B&\"", true));
		}
		Rectangle bounds = g.getClipBounds();
		Point where = getViewPosition();
		bounds.x += where.x;
		bounds.y += where.y;
		// The start is rounded down to a tile edge: with tileSize 200 and a clip at 250, tiles
		// start at 200.
		for(int x = bounds.x - bounds.x % tileSize;
				x < bounds.x + bounds.width; x += tileSize) {
			for(int y = bounds.y - bounds.y % tileSize;
					y < bounds.y + bounds.height; y += tileSize)
				g.drawImage(tile.image, x - where.x,
						y - where.y, null);
		}
		super.paintChildren(g);
	}
}
