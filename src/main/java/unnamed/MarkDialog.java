package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

/**
 * Asks for the text of a label (at most three characters) and puts it on the point.
 */
public class MarkDialog extends BaseDialog implements ActionListener
{
    private final BoardPoint point;
    private final GamePanelBase window;
    private final ActionTextField field;

    public MarkDialog(BoardPoint point, GamePanelBase window, GridCell cell)
    {
        // Titled with the name of the label tool.
        super(new StringTokenizer(Strings.getMessage(1639062487), "|").nextToken(), window);
        this.point = point;
        this.window = window;
        String old = cell == null ? null : cell.getLabel();
        // A cell without a label, or no cell at all, starts the field empty.
        field = new ActionTextField(old == null ? "" : old);
        field.addActionListener(this);
        getContent().add("xGrow=t", field);
        addButton(Strings.getMessage(1436228518), this);
        addButton(Strings.getMessage(1436228510), new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        pack();
        positionNear(window);
        setVisible(true);
    }

    /** OK or Enter: an empty text does nothing, a longer one is cut to three characters. */
    public void actionPerformed(ActionEvent e)
    {
        String text = field.getText().trim();
        // The text is trimmed before it is cut: " abcde " becomes "abc".
        if (text.length() > 3)
            text = text.substring(0, 3);
        if (text.length() > 0)
            window.submit(new Attribute(19, point, text));
        // The dialog closes whether or not a label was submitted.
        dispose();
    }
}
