/*
 * A label that can flash its text by switching its foreground every 500 ms between the color
 * stored under the custom UIManager key and the standard label foreground. setBlinking creates or
 * discards a Swing Timer, and whether that timer exists is the blinking state. addNotify and
 * removeNotify start and stop the timer, so it runs only while the label is displayable.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.UIManager;

public class BlinkingLabel extends JLabel {
    /**
     * Non-null exactly while blinking, and stopped whenever the label is not displayable.
     */
    private Timer blinkTimer;

    public BlinkingLabel() {
        blinkTimer = null;
    }

    public BlinkingLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
        blinkTimer = null;
    }

    public void setBlinking(boolean blinking) {
        // A call with the current state does nothing, so a second timer is never created.
        if (blinking != isBlinking()) {
            if (blinking) {
                setForeground(UIManager.getColor("org.garbefen.stdBg"));
                blinkTimer = new Timer(
                    500, new ActionListener() {
                        // Starts true to match the color set just above, so the first tick
                        // switches to the normal label foreground.
                        private boolean lit = true;

                        public void actionPerformed(
                            ActionEvent e
                        ) {
                            lit = !lit;
                            setForeground(
                                UIManager.getColor(
                                    lit
                                    ? "org.garbefen.stdBg"
                                    : "Label.foreground"
                                )
                            );
                        }
                    }
                );
                // If the label is not displayable yet, addNotify starts the timer later.
                if (isDisplayable()) {
                    blinkTimer.start();
                }
            } else {
                blinkTimer.stop();
                blinkTimer = null;
                setForeground(UIManager.getColor("Label.foreground"));
            }
        }
    }

    public boolean isBlinking() {
        return blinkTimer != null;
    }

    public void addNotify() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
        super.addNotify();
    }

    public void removeNotify() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.removeNotify();
    }
}
