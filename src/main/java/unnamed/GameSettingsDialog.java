package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import org.garbefen.go.Rules;

/**
 * Shows the rules and time settings of a game (read only) to the user who controls it.
 */
public class GameSettingsDialog extends BaseDialog implements ActionListener {
    public GameSettingsDialog(ComplexRecord game, JFrame parent) {
        super(Strings.getMessage(-809883781), parent);
        // Without a rules attribute on the root, default Rules(19) are shown instead of failing on
        // null.
        Attribute rules = game.getTree().root.getAttribute(0);
        SettingsPanel panel = new SettingsPanel(rules == null ? new Rules(19) : new Rules(rules.getRules()),
            true, true, false);
        getContent().add("xGrow=t,yGrow=t", panel);
        addButton(Strings.getMessage(1436228518), this);
        pack();
        centerOn(parent);
    }

    /**
     * The only button just closes the dialog. Nothing is saved, since the panel is read only.
     */
    public void actionPerformed(ActionEvent e) {
        dispose();
    }
}
