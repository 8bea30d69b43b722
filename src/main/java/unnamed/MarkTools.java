package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * The review's menu item that clears the marks of the current node (dead stones and territory
 * included), as the editor's clear-markup item does.
 */
public class MarkTools {
    public static JMenuItem createMenuItem(final GameWindow window) {
        JMenuItem item = new JMenuItem(Strings.getMessage(1096335324));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Every use passes true; the item keeps no state of its own.
                window.clearMarkup(true);
            }
        });
        return item;
    }
}
