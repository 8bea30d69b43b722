package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/**
 * The game information of an editor's tree: the game name, the players, the result and the
 * dates. OK writes the changes to the root node.
 */
public class DetailView extends BaseDialog implements ActionListener
{
    private final EditorHost host;
    private final EditorPanel panel;
    private final ActionTextField nameField;
    private final ActionTextField[] playerFields = new ActionTextField[2];
    private final KomiPanel resultPanel;
    private final SequenceListPanel datePanel;

    public DetailView(EditorHost host, EditorPanel panel)
    {
        super(Strings.getMessage(1096335319), panel);
        this.host = host;
        this.panel = panel;
        GameNode root = host.root;

        nameField = new ActionTextField(textOf(root.getAttribute(1)));
        getContent().add("x=0,xSpan=2,xGrow=t,yGrow=f", nameField);
        for (int c = 0; c < 2; c++) {
            playerFields[c] = new ActionTextField(textOf(root.findAttribute(2, c)));
            getContent().add("x=0,xSpan=1,xGrow=f",
                new JLabel(new MarkIcon(c, c == 0 ? 0 : 4)));
            getContent().add("xGrow=t", playerFields[c]);
        }
        resultPanel = new KomiPanel(root);
        getContent().add("x=0,xSpan=2,xGrow=t", resultPanel);
        datePanel = new SequenceListPanel(host);
        getContent().add("x=0,xSpan=2,xGrow=t,yGrow=t", datePanel);

        addButton(Strings.getMessage(1436228518), this);
        addButton(Strings.getMessage(1436228510), new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        pack();
        positionNear(panel);
        setVisible(true);
    }

    private static String textOf(Attribute a)
    {
        return a == null || a.getText() == null ? "" : a.getText();
    }

    /** Writes the fields that changed; an invalid result keeps the window open. */
    public void actionPerformed(ActionEvent e)
    {
        if (!resultPanel.apply(false))
            return;
        GameNode root = host.root;
        setText(root, root.getAttribute(1), new Attribute(1, nameField.getText().trim()));
        for (int c = 0; c < 2; c++)
            setText(root, root.findAttribute(2, c),
                new Attribute(2, c, playerFields[c].getText().trim()));
        resultPanel.apply(true);
        datePanel.saveSequence();
        dispose();
    }

    /** Replaces old by the new text attribute; an empty text only removes. */
    private void setText(GameNode root, Attribute old, Attribute now)
    {
        if (old != null && old.equals(now))
            return;
        if (old != null)
            panel.removeAttribute(root, old);
        if (now.getText().length() > 0)
            panel.addAttribute(root, now);
    }
}
