/*
 * Shows a titled dialog holding a StatusBar and one button that closes it. It positions and shows
 * itself from the constructor and keeps its content area square.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SquareDialog extends BaseDialog
    implements ActionListener
{

    private final StatusBar statusBar;
    private final BaseFrame frame;
    private final AppContext host;

    public SquareDialog(AppContext context, BaseFrame parent)
    {
        super(StringTable.getMessage(-903340687), parent);
        host = context;
        frame = parent;
        getContent().add("xGrow=t,yGrow=t", statusBar = new StatusBar());
        addButton(StringTable.getMessage(1436228518), this);
        pack();
        Analysis.positionDialog(context, this);
        setVisible(true);
    }

    /**
     * Squares the area inside the insets, not the outer size. With 10-pixel insets all round, an
     * outer 220x140 is 200x120 inside, becomes 200x200, and is 220x220 again outside.
     */
    public Dimension computeSize()
    {
        Dimension dimension = super.computeSize();
        Insets insets = getInsets();
        dimension.width -= insets.left + insets.right;
        dimension.height -= insets.top + insets.bottom;
        if(dimension.width < dimension.height)
            dimension.width = dimension.height;
        else
            dimension.height = dimension.width;
        dimension.width += insets.left + insets.right;
        dimension.height += insets.top + insets.bottom;
        return dimension;
    }

    public void actionPerformed(ActionEvent e)
    {
        dispose();
    }
}
