/*
 * Builds a dialog from constraint strings, filled from the root node of the host's tree. Its first
 * button is handled by actionPerformed; the second only closes the dialog and writes nothing.
 * actionPerformed parses the ranks and the komi and checks the result panel before it touches the
 * root, so any error leaves the tree as it was. Then each changed attribute is swapped through the
 * editor panel, the result and the dates are saved, and the dialog closes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JLabel;

/**
 * The game information of an editor's tree: the game name, the players and their ranks, the komi,
 * the result and the dates. OK writes the changes to the root node.
 */
public class DetailView extends BaseDialog implements ActionListener
{
    private final EditorHost host;
    private final EditorPanel panel;
    private final ActionTextField nameField;
    private final ActionTextField[] playerFields = new ActionTextField[2];
    private final ActionTextField[] rankFields = new ActionTextField[2];
    private final ActionTextField komiField;
    private final KomiPanel resultPanel;
    private final SequenceListPanel datePanel;

    public DetailView(EditorHost host, EditorPanel panel)
    {
        super(Strings.getMessage(1096335319), panel);
        this.host = host;
        this.panel = panel;
        GameNode root = host.root;

        nameField = new ActionTextField(textOf(root.getAttribute(1)));
        getContent().add("x=0,xSpan=3,xGrow=t,yGrow=f", nameField);
        // One row per player, c = 0 and 1: an icon label in column 0, a growing name field, then a
        // rank field that does not grow.
        for (int c = 0; c < 2; c++) {
            playerFields[c] = new ActionTextField(textOf(root.findAttribute(2, c)));
            getContent().add("x=0,xSpan=1,xGrow=f",
                new JLabel(new MarkIcon(c, c == 0 ? 0 : 4)));
            getContent().add("xGrow=t", playerFields[c]);
            Attribute rank = root.findAttribute(3, c);
            // A missing rank attribute shows an empty field.
            rankFields[c] = new ActionTextField(rank == null ? "" : SgfFile.formatRank(rank.getInt()), 4);
            getContent().add("xGrow=f", rankFields[c]);
        }
        getContent().add("x=0,xSpan=1", new JLabel(Strings.getMessage(-451068501)));
        // The komi comes from the root's rules, or the board's when the root has none, shown in
        // the same format it is parsed with on OK.
        komiField = new ActionTextField(ClockPanel.SCORE_FORMAT.format(rules(root).getKomi()));
        getContent().add("xSpan=2,xGrow=t", komiField);
        resultPanel = new KomiPanel(root);
        getContent().add("x=0,xSpan=3,xGrow=t", resultPanel);
        datePanel = new SequenceListPanel(host);
        getContent().add("x=0,xSpan=3,xGrow=t,yGrow=t", datePanel);

        addButton(Strings.getMessage(1436228518), this);
        addButton(Strings.getMessage(1436228510), new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        // The dialog is sized by pack before it is placed and shown.
        pack();
        positionNear(panel);
        setVisible(true);
    }

    private static String textOf(Attribute a)
    {
        // A missing attribute and an attribute with null text both give the empty string.
        return a == null || a.getText() == null ? "" : a.getText();
    }

    /** The rules on the root, or the board's when the root has none. */
    private org.garbefen.go.Rules rules(GameNode root)
    {
        Attribute a = root.getAttribute(0);
        return a == null ? panel.getBoard().getRules() : a.getRules();
    }

    /** Writes the fields that changed; an invalid rank, komi or result keeps the window open. */
    public void actionPerformed(ActionEvent e)
    {
        GameNode root = host.root;
        Attribute[] ranks = new Attribute[2];
        float komi;
        try {
            // A blank rank field leaves ranks[c] null, which later removes any existing rank.
            for (int c = 0; c < 2; c++)
                if (rankFields[c].getText().trim().length() > 0)
                    ranks[c] = new Attribute(3, c, EditorPanel.getDocument(panel)
                        .parseRank(rankFields[c].getText(), 0));
            // An unparsable komi shows the typed text in an error dialog and keeps the window open
            // with nothing written.
            komi = ClockPanel.SCORE_FORMAT.parse(komiField.getText().trim()).floatValue();
        } catch (SgfException ex) {
            new ErrorDialog(ex.getMessage(), this);
            return;
        } catch (ParseException ex) {
            new ErrorDialog(Messages.formatMessageWith(-478254169, komiField.getText()), this);
            return;
        }
        // This first call with false comes before any change to the root; a false result returns
        // and keeps the window open.
        if (!resultPanel.apply(false))
            return;
        for (int c = 0; c < 2; c++)
            replace(root, root.findAttribute(3, c), ranks[c]);
        // A new rules attribute is written only when the komi differs. It copies the current
        // rules, so rules taken from the board become an attribute on the root.
        if (komi != rules(root).getKomi()) {
            org.garbefen.go.Rules changed = new org.garbefen.go.Rules(rules(root));
            changed.setKomi(komi);
            replace(root, root.getAttribute(0), new Attribute(0, changed));
        }
        // Name and player texts are trimmed; a text that ends up empty removes its attribute.
        setText(root, root.getAttribute(1), new Attribute(1, nameField.getText().trim()));
        for (int c = 0; c < 2; c++)
            setText(root, root.findAttribute(2, c),
                new Attribute(2, c, playerFields[c].getText().trim()));
        // Only once every check has passed is the result written, by the call with true.
        resultPanel.apply(true);
        datePanel.saveSequence();
        dispose();
    }

    /** Replaces old by the new text attribute; an empty text only removes. */
    private void setText(GameNode root, Attribute old, Attribute now)
    {
        replace(root, old, now.getText().length() > 0 ? now : null);
    }

    /** Replaces old by now; a null now only removes. */
    private void replace(GameNode root, Attribute old, Attribute now)
    {
        // An equal attribute is left alone, so unchanged fields cause no remove and add.
        if (old != null && old.equals(now))
            return;
        if (old != null)
            panel.removeAttribute(root, old);
        if (now != null)
            panel.addAttribute(root, now);
    }
}
