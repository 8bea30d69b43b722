package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.garbefen.go.Rules;

/**
 * The new-board window: the board size, the handicap and the komi. OK closes it with a new empty
 * game (getGame); closing it any other way leaves getGame null.
 */
public class GameFrame extends BaseDialog implements ActionListener
{
    /**
     * Board size from 2 to 38, starting at 19, in steps of 1.
     */
    private final JSpinner sizeBox = new JSpinner(new SpinnerNumberModel(19, 2, 38, 1));
    private final JComboBox handicapBox = new JComboBox();
    private final ActionTextField komiField;
    private EditorHost game = null;

    public GameFrame()
    {
        super(Strings.getMessage(-382651066));
        // Handicap choices 0 to 9.
        for (int i = 0; i <= 9; i++)
            handicapBox.addItem(Integer.valueOf(i));
        Rules defaults = new Rules(19);
        // Komi starts at the default for a 19x19 board, in the same format it is parsed back with.
        komiField = new ActionTextField(ClockPanel.SCORE_FORMAT.format(defaults.getKomi()));
        // Pressing Enter in the komi field also triggers OK.
        komiField.addActionListener(this);
        getContent().add("x=0,xGrow=f", new JLabel(new MarkIcon(0, 0, 8, null)));
        getContent().add("xGrow=t", sizeBox);
        getContent().add("x=0,xGrow=f", new JLabel(new MarkIcon(0, 0)));
        getContent().add("xGrow=t", handicapBox);
        getContent().add("x=0,xGrow=f", new JLabel(new MarkIcon(1, 4)));
        getContent().add("xGrow=t", komiField);
        addButton(Strings.getMessage(1436228518), this);
        addButton(Strings.getMessage(1436228510), new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /** The new game, or null until OK was pressed. */
    public EditorHost getGame()
    {
        return game;
    }

    /** OK: builds the game and closes; a komi that does not parse shows an error. */
    public void actionPerformed(ActionEvent e)
    {
        float komi;
        try {
            // NumberFormat.parse reads a leading number and ignores the rest, so "6.5x" gives 6.5.
            // Only text with no leading number fails.
            komi = ClockPanel.SCORE_FORMAT.parse(komiField.getText().trim()).floatValue();
        } catch (ParseException ex) {
            new ErrorDialog(Messages.formatMessageWith(-478254169, komiField.getText()), this);
            return;
        }
        // The spinner's model holds Integers, so the cast holds.
        game = newGame(((Integer) sizeBox.getValue()).intValue(),
            ((Integer) handicapBox.getSelectedItem()).intValue(), komi);
        dispose();
    }

    /**
     * An empty game: the rules on the root, and with a handicap of 2 or more the black stones on
     * the star points and white to play.
     */
    public static EditorHost newGame(int size, int handicap, float komi)
    {
        Rules rules = new Rules(size);
        rules.setHandicap(handicap);
        rules.setKomi(komi);
        EditorHost game = new EditorHost();
        game.root.addAttribute(new Attribute(0, rules));
        // A handicap of 1 is recorded in the rules only: no stones are placed and the turn is not
        // set.
        if (handicap >= 2) {
            game.addStarPoints(size, handicap);
            // Attribute 26 with 1 makes white play first after the handicap stones.
            game.root.addAttribute(new Attribute(26, 1));
        }
        return game;
    }
}
