package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

import javax.swing.JPopupMenu;

// ===============================================================

/**
 * Clickable view of a game node, drawing its stone, number and the
 * lines linking it to neighbouring views.
 */
public class PointView
	extends Component
	implements MouseListener, BoardListener
{
	/** The node being reflected. */
	public final GameNode node;

	private ActionListener actionListener;
	private boolean pressed = false;
	private boolean hovered = false;
	private JPopupMenu popupMenu = null;

	/** Color of the node's stone, 2 for none. */
	private int stoneColor;

	/** Number drawn on the stone. */
	private int number = -1;

	/** Whether the node is live. */
	private boolean isLive;

	/** Whether the node is selected. */
	private boolean isSelected;

	/** Whether the node is flagged; drawn on a red background. */
	private boolean isFlagged;

	/**
	 * Bit flags for the lines drawn towards the neighbors.
	 * 0x01: right, 0x02: bottom diagonal, 0x04: bottom.
	 */
	private int linkDirs = 0;
	/**
	 * Links requested by neighbouring views. They move into linkDirs at this view's next
	 * setLinkState call.
	 */
	private int pendingLinks = 0;

	/** Line drawn in from outside: 0 none, 1 from the top-left, 2 from the left. */
	private int linkState = 0;

	/** Style passed to the glyph renderer. */
	private int textColor = Piece.create();

	/** Persistent cache of glyph rendering info. */
	private Piece glyphCache = null;

	/** Creates a PointView for the given node. */
	public PointView(GameNode node, ActionListener actions) {
		this.node = node;
		setActionListener(actions);
	}

	public void removeNotify() {
		node.removeView(this);
		super.removeNotify();
	}

	public void addNotify() {
		node.addView(this);
		// Syncs the cached flags on attach, since events are received only while the view is
		// attached.
		onEvent(null);
		super.addNotify();
	}

	/** Changes the link state. */
	public void setLinkState(int state, PointView to) {
		// Detects link changes before the pending links replace the current ones.
		boolean changed = (linkDirs != pendingLinks);
		linkDirs = pendingLinks;
		pendingLinks = 0;

		int newState = 0;
		// State 0 draws a line in from the left, and a positive state draws one in from the
		// top-left. to must be non-null for any state of 0 or more. A negative state draws no
		// incoming line and leaves to untouched.
		if (state == 0)
		{
			newState = 2; // line from the left edge
			to.pendingLinks |= 0x01; // link right side
		} else if (state > 0)
		{
			newState = 1; // line from the top-left corner
			if (state == 1)
				to.pendingLinks |= 0x02; // bottom-right diagonal
			else
				to.pendingLinks |= 0x04; // link bottom side
		}

		changed |= (linkState != newState);
		linkState = newState;

		if (changed) {
			repaint();
			if (to != null)
				to.repaint();
		}
	}

	//========================================
	// MOUSE LISTENER
	//========================================

	public void mousePressed(MouseEvent event) {
		if (!pressed) {
			// AWT platforms differ on whether the press or the release is the popup trigger, so
			// both are checked.
			if (popupMenu != null && event.isPopupTrigger())
				popupMenu.show(this, event.getX(), event.getY());
			else {
				pressed = true;
				repaint();
			}
		}
	}

	public void mouseReleased(MouseEvent event) {
		if (pressed) {
			pressed = false;
			if (popupMenu != null && event.isPopupTrigger())
				popupMenu.show(this, event.getX(), event.getY());
			else if (hovered && actionListener != null)
				actionListener.actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, ""));
			repaint();
		}
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
		if (!hovered) {
			hovered = true;
			repaint();
		}
	}

	public void mouseExited(MouseEvent event) {
		if (hovered) {
			hovered = false;
			repaint();
		}
	}

	//========================================
	// BOARD LISTENER
	//========================================

	public void onEvent(Event mainEvent) {
		int changeAmount = 0;

		// Stone?
		int newStoneColor = 2;
		Attribute move = node.getAttribute(14);
		if (move != null)
			newStoneColor = move.getArgument();
		if (newStoneColor != stoneColor) {
			stoneColor = newStoneColor;
			changeAmount = 1;
		}

		// Selected?
		boolean newSelected = node.isSelected();
		if (newSelected != isSelected) {
			isSelected = newSelected;
			changeAmount = 1;
		}

		// Live?
		boolean newLive = node.isLive();
		if (newLive != isLive) {
			isLive = newLive;
			changeAmount = 1;
		}

		// Flagged?
		boolean newFlagged = node.isFlagged();
		if (newFlagged != isFlagged) {
			isFlagged = newFlagged;
			changeAmount = 1;
		}

		// Number?
		if (stoneColor != 2 && !isSelected) {
			int newNumber = node.getMoveNumber();
			if (newNumber != number) {
				number = newNumber;
				changeAmount = 1;
			}
		}

		if (changeAmount != 0)
			repaint();
	}

	//========================================
	// PAINTING
	//========================================

	public void paint(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics;
		// The width is used for both sides, so the view is drawn as a square inside a 2-pixel
		// margin.
		int width = getSize().width;
		g.translate(2, 2);
		width -= 4;

		//========================================
		// Background
		if (pressed && hovered) {
			g.setColor(Color.red.brighter());
			g.fill3DRect(0, 0, width, width, false);
		} else if (isFlagged) {
			g.setColor(Color.red);
			g.fill3DRect(0, 0, width, width, true);
		} else if (hovered) {
			g.setColor(Color.gray);
			g.fill3DRect(0, 0, width, width, true);
		}

		//========================================
		// Stuff
		g.setColor(Color.black);
		g.setStroke(new BasicStroke(2.f));

		// Cross Hatches and Rubber Line
		GeneralPath cross = new GeneralPath();
		float crossOffset = width * 0.5f;
		if (linkState == 2) {
			// Line in from the left edge
			cross.moveTo(0, crossOffset);
			cross.lineTo(crossOffset, crossOffset);
		} else if (linkState == 1) {
			// Line in from beyond the top-left corner
			cross.moveTo(-2, -2);
			cross.lineTo(crossOffset, crossOffset);
		} else
			cross.moveTo(crossOffset, crossOffset);

		// Hatches
		if ((linkDirs & 0x01) != 0) {
			cross.lineTo(width, crossOffset);
			cross.moveTo(crossOffset, crossOffset);
		}
		if ((linkDirs & 0x02) != 0) {
			cross.lineTo(width + 2, width + 2);
			cross.moveTo(crossOffset, crossOffset);
		}
		if ((linkDirs & 0x04) != 0) {
			cross.lineTo(crossOffset, width);
		}

		// Stones
		int radius = width / 6;
		int diameter = width - (2 * radius);
		// Rebuilt whenever the stone size changes with the component size.
		if (glyphCache == null || glyphCache.size != diameter)
			glyphCache = Piece.create(diameter);

		// Glyph flags and number text
		int flags = 0;
		String text = null;
		if (!isLive)
			flags |= 128;

		if (isSelected)
			flags |= 4;
		else if (stoneColor != 2) {
			flags |= 2;
			text = " " + Integer.toString(number) + " ";
		}

		// Keep the lines out of the stone of a node that is not live
		Shape oldClip = g.getClip();
		// Cuts the stone circle out of the clip so the link lines do not show through the stone of
		// a node that is not live.
		if (!isLive && stoneColor != 2) {
			Area clipArea = new Area(oldClip);
			clipArea.subtract(new Area(new Ellipse2D.Double(radius, radius, diameter, diameter)));
			g.setClip(clipArea);
		}

		g.draw(cross);

		g.setClip(oldClip);
		g.translate(radius, radius);
		glyphCache.draw(g, stoneColor, flags, textColor, text, 0);
	}

	/** Sets the action listener for this stone, also updating its look. */
	public void setActionListener(ActionListener listener) {
		if (actionListener != listener) {
			// The mouse listener is registered only while an action listener is set. Hover and
			// press are cleared because mouse tracking starts or stops here.
			boolean add = (actionListener == null) != (listener == null); // changes null to non or visa-versa
			actionListener = listener;
			if (add) {
				if (actionListener == null)
					removeMouseListener(this);
				else
					addMouseListener(this);

				if (hovered || pressed) {
					hovered = pressed = false;
					repaint();
				}
			}
		}
	}

	/** Sets the popup menu for this target. */
	public void setPopupMenu(JPopupMenu menu) {
		popupMenu = menu;
	}

	/** Clears the glyph cache. */
	public void clearGlyphCache() {
		glyphCache = null;
	}
}
