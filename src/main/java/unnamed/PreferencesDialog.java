/*
 * Preferences dialog that loads warning times, clock flags, font size, sound options and board
 * display toggles from Settings, Prefs, Strings and BoardPanel, and writes them back on OK.
 * validateField checks and stores each warning-time field both when Enter is pressed in it and on
 * OK. The sound checkbox is saved the moment it is toggled. In advanced mode an extra options
 * panel and a font-size field are added, and the constructor then neither centers nor shows the
 * dialog. isExtraEnabled and runExtra are hooks for an extra button, which this class never
 * builds.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.garbefen.go.Rules;

public class PreferencesDialog extends BaseDialog
    implements ActionListener
{
    public final JButton okButton;
    private final JButton cancelButton;
    private final JButton applyButton;
    private final ActionTextField warnTimeField;
    private final ActionTextField warnTimeByoField;
    private final ActionTextField sizeField;
    private final JCheckBox rememberBox;
    private final JComboBox levelCombo = new JComboBox();
    private final JComboBox clockFlagsCombo;
    private final JCheckBox talkSoundCheck;
    private final JCheckBox soundCheck;
    private JButton extraButton;
    private final JCheckBox hintsBox;
    private final JCheckBox marksBox;
    private final JCheckBox labelsBox;
    public final JPanel optionsPanel;

    public PreferencesDialog(MainFrame owner)
    {
        this(Strings.get(-903340558), owner);
    }

    public PreferencesDialog(String title, MainFrame owner)
    {
        super(title, owner);
        if(Strings.isAdvancedMode())
        {
            getBody().add("xSpan=2", optionsPanel = new JPanel(new ConstraintLayout()));
        } else
        {
            optionsPanel = null;
        }
        getBody().add("x=0,xSpan=1", new JLabel(Strings.get(-903340580)));
        // Both time fields pass this as their listener, so Enter in either runs validateField for
        // its time system.
        getBody().add("xGrow=t", warnTimeField = new ActionTextField(Integer.toString(Settings.getWarningTime(Rules.ABSOLUTE)), this));
        getBody().add("x=0,xSpan=1", new JLabel(Strings.get(-903340791)));
        getBody().add("xGrow=t", warnTimeByoField = new ActionTextField(Integer.toString(Settings.getWarningTime(Rules.BYO_YOMI)), this));
        getBody().add("x=0,xGrow=f", new JLabel(Strings.get(-903340546)));
        clockFlagsCombo = new JComboBox(new Object[] {
            Strings.get(-903340671), Strings.get(-903340738), Strings.get(-903340796), Strings.get(-903340792)
        });
        // Settings.getClockFlags must return 0 to 3 here, because JComboBox.setSelectedIndex
        // throws IllegalArgumentException for other values.
        clockFlagsCombo.setSelectedIndex(Settings.getClockFlags());
        getBody().add(clockFlagsCombo);
        if(Strings.isAdvancedMode())
        {
            getBody().add("x=0,xGrow=f", new JLabel(Strings.get(-903340737)));
            getBody().add(sizeField = new ActionTextField(Integer.toString(Prefs.getInt("v.93.DUX", 12))));
        } else
        {
            sizeField = null;
        }
        getBody().add("x=0,xSpan=2", rememberBox = new JCheckBox(Strings.get(-903340686), Prefs.getBoolean("sF)R3377", false)));
        boolean flag = Strings.isSoundEnabled();
        getBody().add("x=0", soundCheck = new JCheckBox(Strings.get(-903340510), flag));
        soundCheck.addActionListener(this);
        getBody().add("x=0,xSpan=1", new JLabel(Strings.get(-903340590)));
        getBody().add(levelCombo);
        levelCombo.addItem(Strings.get(-903340674));
        levelCombo.addItem(Strings.get(-903340682));
        levelCombo.addItem(Strings.get(-903340807));
        // Two stored flags map to the three levels: with the first off, the initial index 0 stays;
        // first on gives 1; both on give 2. OK writes them back as index > 0 and index > 1.
        if(Prefs.getBoolean("bPL-wjB5", true))
            if(Prefs.getBoolean("$gr^6i1Q", false))
                levelCombo.setSelectedIndex(2);
            else
                levelCombo.setSelectedIndex(1);
        getBody().add("x=0,xSpan=2", talkSoundCheck = new JCheckBox(Strings.get(-903340809), Prefs.getBoolean(":14_`9Lf", true)));
        // The talk sound checkbox and level combo follow soundCheck, both here and when it is
        // toggled.
        talkSoundCheck.setEnabled(flag);
        levelCombo.setEnabled(flag);
        getBody().add("x=0", hintsBox = new JCheckBox(Strings.get(-903340478), BoardPanel.isHintsShown()));
        getBody().add("x=0", marksBox = new JCheckBox(Strings.get(-903340659), BoardPanel.isMarksShown()));
        getBody().add("x=0", labelsBox = new JCheckBox(Strings.get(-903340599), BoardPanel.isLabelsShown()));
        if(isExtraEnabled())
        {
            getBody().add("x=0", extraButton = new JButton(Strings.get(-903340503)));
            extraButton.addActionListener(this);
        }
        okButton = addButton(Strings.get(1436228518), this);
        cancelButton = addButton(Strings.get(1436228510), this);
        applyButton = addButton(Strings.get(1436228516), this);
        if(optionsPanel == null)
        {
            centerOver(owner);
            setVisible(true);
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        if(source == warnTimeField)
            validateField(warnTimeField, Rules.ABSOLUTE);
        else
        if(source == warnTimeByoField)
            validateField(warnTimeByoField, Rules.BYO_YOMI);
        else
        if(source == okButton)
        {
            if(sizeField != null)
            {
                // The -1 survives a parse failure and then fails the 8 to 32 range check, as does
                // out-of-range text such as 40.
                short fontSize = -1;
                try
                {
                    fontSize = Short.parseShort(sizeField.getText());
                }
                catch(NumberFormatException e) { }
                if(fontSize < 8 || fontSize > 32)
                {
                    new ErrorDialog(Strings.format(-903340794, sizeField.getText()), this);
                    return;
                }
                // A size that differs from the current label font triggers a notice, but the new
                // size is stored either way.
                if(fontSize != UIManager.getFont("Label.font").getSize())
                {
                    new ActionRequest(Strings.get(-903340709), Strings.get(-903340736), 1);
                }
                // Stored before the warning fields are checked, so it persists even when OK then
                // fails validation and the dialog stays open.
                Prefs.putInt("v.93.DUX", fontSize);
            }
            // The && stops at the first invalid field, so the second is neither checked nor
            // stored; a valid first field has already been written to Settings by then.
            if(validateField(warnTimeField, Rules.ABSOLUTE) && validateField(warnTimeByoField, Rules.BYO_YOMI))
            {
                Prefs.putBoolean("sF)R3377", rememberBox.isSelected());
                Prefs.putBoolean("bPL-wjB5", levelCombo.getSelectedIndex() > 0);
                Prefs.putBoolean("$gr^6i1Q", levelCombo.getSelectedIndex() > 1);
                BoardPanel.setHintsShown(hintsBox.isSelected());
                BoardPanel.setMarksShown(marksBox.isSelected());
                BoardPanel.setLabelsShown(labelsBox.isSelected());
                Prefs.putBoolean(":14_`9Lf", talkSoundCheck.isSelected());
                Settings.setClockFlags(clockFlagsCombo.getSelectedIndex());
                dispose();
            }
        } else
        if(source == cancelButton)
            dispose();
        else
        if(source == extraButton)
            runExtra();
        else
        if(source == soundCheck)
        {
            // Written at once rather than on OK, so Cancel does not undo a toggle; the dependent
            // controls follow the new state.
            boolean flag = soundCheck.isSelected();
            Prefs.putBoolean("?x,`>/$bI_", flag);
            Strings.setSoundEnabled(flag);
            talkSoundCheck.setEnabled(flag);
            levelCombo.setEnabled(flag);
        } else
        {
            Resources.openHelp("setPrefsWin.html");
        }
    }

    /**
     * Parses the field and stores it as the time system's warning time when it is zero or more;
     * empty, non-numeric or negative text shows an error and returns false.
     */
    private boolean validateField(ActionTextField field, int timeSystem)
    {
        int seconds = -1;
        String s = field.getText();
        try
        {
            seconds = Integer.parseInt(s);
        }
        catch(NumberFormatException e) { }
        if(seconds < 0)
        {
            new ErrorDialog(Strings.format(-903340793, s), this);
            return false;
        } else
        {
            Settings.setWarningTime(timeSystem, seconds);
            return true;
        }
    }

    /**
     * Returns false here, so extraButton stays null and runExtra cannot be reached unless a
     * subclass overrides this.
     */
    public boolean isExtraEnabled()
    {
        return false;
    }

    public void runExtra()
    {
        throw new UnsupportedOperationException();
    }
}
