package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * The way to render list items
 */
public abstract class CellRenderer extends JComponent
	implements ListCellRenderer {
	// -----------------------------------------------------------------------
	// === Data members ===
	// -----------------------------------------------------------------------

	/** The base label font */
	public final Font labelFont = UIManager.getFont("Label.font");

	/** The bold variant of labelFont */
	public final Font boldFont = labelFont.deriveFont(Font.BOLD);

	/** The italic variant of labelFont */
	public final Font italicFont = labelFont.deriveFont(Font.ITALIC);

	/** The height of each row, in pixels */
	public final int rowHeight = UIManager.getInt("org.garbefen.fontH");

	/** The value displayed */
	public DatedRecord value = null;

    
    // -----------------------------------------------------------------------
	// === ListCellRenderer interface ===
	// -----------------------------------------------------------------------

	/**
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(
     * javax.swing.JList, Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent(
    JList list, Object value, int index, boolean isSelected, boolean focused) {
        // One component serves every cell. paint draws whatever value the last call set. The list
        // must be a ClickableList and values DatedRecords.
        this.value = (DatedRecord)value;
        // The background follows the hovered item; isSelected is not used.
        final Object colorKey
        	= ((ListSource.ClickableList)list).getHoveredItem() == this.value
        		? "org.garbefen.selTextBg" : "org.garbefen.inputBg";
        setBackground(UIManager.getColor(colorKey));
        return this;
    }


	// -----------------------------------------------------------------------
	// === JComponent implementation ===
	// -----------------------------------------------------------------------

    /**
     * @see java.awt.Component#paint(java.awt.Graphics)
     */
    public void paint(Graphics g) {
    	// Paints nothing until a value has been set.
    	if(value == null) return;
    	paintValue(g, value);
    }

    /**
     * Paints the given value.
     * 
     * @param g the {@link Graphics} to paint with
     * @param n the value to paint
     */
    public abstract void paintValue(Graphics g, DatedRecord n);

    /**
     * @see javax.swing.JComponent#getMinimumSize()
     */
    public Dimension getMinimumSize() {
        // Example: rowHeight 16 gives 2 + 16 * 18 = 290 by 16 pixels.
        return new Dimension(2 + rowHeight * 18, rowHeight);
    }

    /**
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        // Preferred and minimum size are the same.
        return getMinimumSize();
    }


}
