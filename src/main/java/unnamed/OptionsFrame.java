/*
 * Edits client settings that live in two places: a boolean preference and the clock settings held
 * by ClockPanel. The field initialisers read the current values into the controls before the
 * constructor body lays them out. Nothing is stored until actionPerformed sees OK; cancel only
 * closes the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.garbefen.go.Rules;

/**
 * The client options: the chat alert sound and the clock warnings (blink, sound, and the seconds
 * left at which each kind of clock warns). Values are kept in the preferences when OK is pressed.
 */
public class OptionsFrame extends MainFrame implements ActionListener {
    /**
     * Message ids of this frame's labels, kept apart from the other ranges.
     */
    private static final int TALK_SOUND = 2100000001, BLINK = 2100000002,
        WARN_SOUND = 2100000003, WARN_TIME = 2100000004, WARN_TIME_BYO = 2100000005;

    /**
     * The box starts checked when the preference has never been stored.
     */
    private final JCheckBox talkBox = new JCheckBox(Strings.getMessage(TALK_SOUND),
        Prefs.getBoolean(":14_`9Lf", true));
    /**
     * Both boxes read one shared flag word, each testing its own bit.
     */
    private final JCheckBox blinkBox = new JCheckBox(Strings.getMessage(BLINK),
        (ClockPanel.getClockFlags() & ClockPanel.FLAG_BLINK) != 0);
    private final JCheckBox soundBox = new JCheckBox(Strings.getMessage(WARN_SOUND),
        (ClockPanel.getClockFlags() & ClockPanel.FLAG_SOUND) != 0);
    /**
     * SpinnerNumberModel rejects a starting value outside 0 to 600, so the stored warning time for
     * clock kind 0 must lie in that range. This spinner steps by 5 seconds.
     */
    private final JSpinner warnTime = new JSpinner(
        new SpinnerNumberModel(ClockPanel.getWarningTime(0), 0, 600, 5));
    /**
     * The byo-yomi warning uses the same 0 to 600 range but steps by single seconds.
     */
    private final JSpinner warnTimeByo = new JSpinner(
        new SpinnerNumberModel(ClockPanel.getWarningTime(Rules.BYO_YOMI), 0, 600, 1));
    private final JButton okButton;
    private final JButton cancelButton;

    public OptionsFrame(AppContext context, Connection parent) {
        super(Strings.getMessage(-903340528), parent);
        ItemAction.attachFrame(context, this);
        getContentPane().setLayout(new ConstraintLayout());
        getContentPane().add("xSpan=2,xGrow=t", talkBox);
        getContentPane().add("x=0", blinkBox);
        getContentPane().add("x=0", soundBox);
        getContentPane().add("x=0,xSpan=1", new JLabel(Strings.getMessage(WARN_TIME)));
        getContentPane().add(warnTime);
        getContentPane().add("x=0", new JLabel(Strings.getMessage(WARN_TIME_BYO)));
        getContentPane().add(warnTimeByo);
        getContentPane().add("x=0", okButton = new JButton(Strings.getMessage(1436228518)));
        getContentPane().add(cancelButton = new JButton(Strings.getMessage(1436228510)));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        pack();
        attachTo(parent);
        setVisible(true);
    }

    /**
     * OK writes every control back; cancel closes the frame with the preferences untouched.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            Prefs.putBoolean(":14_`9Lf", talkBox.isSelected());
            // The two boxes rebuild the whole flag word, so an unchecked box clears its bit. Both
            // checked gives FLAG_BLINK | FLAG_SOUND; neither gives 0.
            ClockPanel.setClockFlags((blinkBox.isSelected() ? ClockPanel.FLAG_BLINK : 0) | (soundBox.isSelected() ? ClockPanel.FLAG_SOUND : 0));
            // The spinner's model holds a Number, which is narrowed to int seconds before it is
            // stored.
            ClockPanel.setWarningTime(0, ((Number)warnTime.getValue()).intValue());
            ClockPanel.setWarningTime(Rules.BYO_YOMI, ((Number)warnTimeByo.getValue()).intValue());
        }
        dispose();
    }
}
