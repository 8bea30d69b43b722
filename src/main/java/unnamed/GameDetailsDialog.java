/*
 * Fills a dialog with one row per role that has a holder (a colour mark and the holder's name), a
 * settings panel for the game's rules, and the result once the game is over. Its single button
 * closes it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

import org.garbefen.go.Rules;

/**
 * The details of a game: who holds each role, the rules, and the result once it is over.
 */
public class GameDetailsDialog extends BaseDialog implements ActionListener {
    public GameDetailsDialog(AppContext context, ComplexRecord game, GameWindow window) {
        super(Strings.getMessage(-903340704), window);
        LocalizedBase lb = LocalizedBase.current();
        FieldKey[] roles = { FieldKey.ROOT, Mode.WHITE, Mode.WHITE_PARTNER, Mode.BLACK,
            Mode.BLACK_PARTNER };
        for (int i = 0; i < roles.length; i++) {
            Author a = game.getUser(roles[i]);
            if (a != null) {
                // A role with no colour (color -1, as ROOT has) gets the same mark as colour 0.
                getContent().add("x=0,xGrow=f", new JLabel(new MarkIcon(roles[i].color < 0 ? 0 : roles[i].color, 0)));
                getContent().add("xGrow=t", new JLabel(a.getDisplayName(lb)));
            }
        }
        // Attribute 0 on the root holds the rules; a game without it shows default rules for size
        // 19.
        Attribute rules = game.getTree().root.getAttribute(0);
        getContent().add("x=0,xSpan=2,xGrow=t", new SettingsPanel(
            rules == null ? new Rules(19) : new Rules(rules.getRules()), true, true, false));
        if (game.isOver())
            getContent().add("x=0,xSpan=2", new JLabel(lb.formatResult(game.getResult())));
        addButton(Strings.getMessage(1436228518), this);
        pack();
        centerOn(window);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        dispose();
    }
}
