package unnamed;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The dialog used to set the locale and the server to connect to.
 */
public class ConnectionDialog extends PreferencesDialog {
    // -----------------------------------------------------------------------
    // === Data members ===
    // -----------------------------------------------------------------------

    /** The locale list */
    private final JComboBox localeBox = new JComboBox();

    /** The host name text field */
    private final ActionTextField hostField;

	/** The port number text field */
    private final ActionTextField portField;

    /** Controls whether the user will be remembered */
    private final JCheckBox rememberBox;

    /** The panel the extra action attaches its dialog to */
    private DetailPanel session = new DetailPanel();

    /** The list of locales to support */
    private final static Locale[] LOCALES = {
        null, Locale.US, new Locale("ca", "ES"), new Locale("cs", "CZ"),
        new Locale("da", "DK"), new Locale("el", "GR"), 
        new Locale("es", "ES"), new Locale("eu", "ES"), new Locale("fi", "FI"),
        Locale.FRANCE,
        Locale.GERMANY, new Locale("hu", "HU"),
        Locale.ITALY, new Locale("iw", "IL"), Locale.JAPAN, Locale.KOREA, 
        new Locale("pl", "PL"), new Locale("pt", "BR"), new Locale("ro", "RO"), 
        new Locale("ru", "RU"), new Locale("sr", "YU"), new Locale("sv", "SE"), 
        new Locale("tr", "TR"), new Locale("vi", "VN"),
        Locale.CHINA, Locale.TAIWAN
    };
    
    /** The index of the locale selected when the dialog was opened */
    private int selectedLocaleIndex = 0;


    // -----------------------------------------------------------------------
    // === Constructors ===
    // -----------------------------------------------------------------------

    /**
     * Creates a new "connection" dialog.
     * 
     * @param parent the frame this dialog belongs to
     */
    public ConnectionDialog(MainFrame parent) {
        super(Strings.getMessage(-382651077), parent);
        
        // Set up the locale list
        optionsPanel.add(new JLabel(Strings.getMessage(-382651055)));
        // Index 0 of LOCALES is null and stands for the default choice.
        optionsPanel.add("xGrow=t", localeBox);
        String localeName = Prefs.get("w49,rOM\"", (String)null);
        for(int i = 0; i < LOCALES.length; i++) {
            // Index 0 gets a message instead of a display name and is skipped in the match, since
            // LOCALES[0] is null.
            localeBox.addItem(i == 0 ? Strings.getMessage(-382651053)
                : LOCALES[i].getDisplayName());
            if(localeName != null && i != 0
                && localeName.equals(LOCALES[i].toString())) {
                localeBox.setSelectedIndex(i);
                selectedLocaleIndex = i;
            }
        }

        // Set up host/port
        optionsPanel.add("x=0,xGrow=f", new JLabel(Strings.getMessage(-382651059)));
        // Falls back to the configured default when no preference is stored.
        optionsPanel.add("xGrow=t", hostField = new ActionTextField(
            Prefs.get("n0&FI uj", Config.get("defaultHost"))));
        optionsPanel.add("x=0,xGrow=f", new JLabel(Strings.getMessage(-382651052)));
        // Falls back to the configured default when no preference is stored.
        optionsPanel.add(portField = new ActionTextField(Integer.toString(
            Prefs.get("ia9sW4oV", Config.getInt("defaultPort")))));

        // Set up the "remember me" checkbox
        optionsPanel.add("x=0", rememberBox = new JCheckBox(
            Strings.getMessage(-382651050),
            Prefs.get("m'~8UDTe", false)));

        pack();
        setLocation(parent.getLocation());
		setResizable(false);
        setVisible(true);
    }


    // -----------------------------------------------------------------------
    // === Extended implementation ===
    // -----------------------------------------------------------------------

    /**
     * Saves the settings when the OK button is hit; the dialog is only
     * closed if they are valid.
     * 
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent ae) {
        // OK closes the dialog only if the settings saved. Other buttons go straight to the base
        // handler.
        if(ae.getSource() == okButton && !saveSettings()) return;
        super.actionPerformed(ae);
    }

    /**
     * Saves the settings from the dialog.
     * 
     * @return <code>true</code> if there are no problems with the data
     *         and <code>false</code> if there are 
     */
    private boolean saveSettings() {
        boolean retn = true;

        // Save locale if necessary
        int selIndex = localeBox.getSelectedIndex();
        // Choosing index 0 removes the preference rather than storing a name.
        if(selIndex == 0) Prefs.remove("w49,rOM\"");
        else Prefs.put("w49,rOM\"", LOCALES[selIndex].toString());

        // Save host info
        Prefs.put("n0&FI uj", hostField.getText());
        // -1 makes unparsable text fail the range check below.
        int port = -1;
        try {
            port = Integer.parseInt(portField.getText());
        } catch(NumberFormatException e) { }
        // Accepts 0 to 65535. The locale and host are already stored even when the port is
        // rejected.
        if(port < 0 || port > 65535) {
            retn = false;
            new ErrorDialog(Strings.formatMessageWith(
                -382651058, portField.getText()), this);
        } else
            Prefs.put("ia9sW4oV", port);

        // Save remember me
        boolean rb = rememberBox.isSelected();
        // Acts only when the checkbox changed from its stored value.
        if(rb != Prefs.get("m'~8UDTe", false)) {
            Prefs.put("m'~8UDTe", rb);
            if(rb) {
                new ActionRequest(Strings.getMessage(-903340547),
                    Strings.getMessage(-382651049), 2);
            } else {
                // Unchecking stores an empty string under this key.
                Prefs.put("W'*Diq8", "");
            }
        }
        return retn;
    }

    /**
     * Gets whether or not the extra action is enabled.
     * 
     * @return true if the action is enabled
     */
    public boolean isExtraEnabled() {
        // Always enabled.
        return true;
    }
    
    /**
     * Runs the extra action.
     */
    public void runExtra() {
        session.attach(new RecorderDialog());
    }
}
