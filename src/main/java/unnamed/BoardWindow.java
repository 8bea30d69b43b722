package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.UIManager;

/**
 * The greeting window with the main buttons.
 */
public class BoardWindow extends MainFrame {
    public BoardWindow() {
	super(Strings.getMessage(-382651074));
	Container pane = getContentPane();
	((JPanel) pane).setBorder(null);
	// Children of an OverlayLayout are stacked. The button panel is added first, so Swing paints
	// it above the image, and setOpaque(false) lets the image show through it.
	pane.setLayout(new OverlayLayout(pane));
	JPanel buttonPanel = new JPanel(new ConstraintLayout());
	// The UI font height sets the empty border on the top and both sides; the bottom border is
	// zero.
	int margin = UIManager.getInt("org.garbefen.fontH");
	buttonPanel.setBorder(BorderFactory.createEmptyBorder(
		margin, margin, 0, margin));
	buttonPanel.setOpaque(false);
	pane.add(buttonPanel);

	ImagePanel panel = new ImagePanel(Resources.loadImage(
		"org/garbefen/cgoban/images/greeting.png"));
	pane.add(panel);

	// pane and panel are now stacked; they will be the same size.
	// Label takes up center
	buttonPanel.add("xGrow=t,yGrow=t,xBorder=l,yBorder=l",
		new JLabel());
	// Spacer
	buttonPanel.add("x=0", new JLabel());
	// Spacer
	buttonPanel.add("x=0", new JLabel());
	// 1st button
	JButton b;
	buttonPanel.add("x=0", connectButton = new JButton(Strings.getMessage(
		-382651057)));
	connectButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		connect();
	    }
	});
	// 2nd button
	buttonPanel.add(b = new JButton(Strings.getMessage(-382651065)));
	b.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		chooseFile();
	    }
	});
	// 3rd button
	buttonPanel.add(b = new JButton(Strings.getMessage(-382651066)));
	b.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		openBoard();
	    }
	});
	// 4th button
	buttonPanel.add("x=0,yBorder=0", preferencesButton =
	    new JButton(Strings.getMessage(-382651069)));
	preferencesButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		openPreferences();
	    }
	});
	// 5th button
	buttonPanel.add(b = new JButton(Strings.getMessage(1436228516)));
	b.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		Resources.openHelp("app/main.html");
	    }
	});
	// 6th button
	buttonPanel.add(b = new JButton(Strings.getMessage(-382651051)));
	b.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		exit();
	    }
	});
	// Version info
	String beta = Config.get("version.beta");
	// The major, minor and bugfix numbers from Config go through a format message, and "beta" plus
	// its value is appended only when version.beta is set.
	JLabel ver = new JLabel(
	    Strings.formatMessage(-382651056, new Object[] {
		new Integer(Config.get("version.major")),
		new Integer(Config.get("version.minor")),
		new Integer(Config.get("version.bugfix")) }) +
	    (beta == null ? "" : "beta" + beta));
	Font font = ver.getFont().deriveFont(Font.BOLD);
	ver.setFont(font);

	JPanel subPanel = new JPanel(new BorderLayout());
	subPanel.setOpaque(false);
	buttonPanel.add(
		"x=0,xSpan=3,yGrow=f",
		subPanel);

	subPanel.add(BorderLayout.BEFORE_LINE_BEGINS, ver);
        JLabel copyright = new JLabel(
            "\u00a9 2000-2007 Jordan Sample", JLabel.RIGHT);
	copyright.setFont(font);
	subPanel.add(BorderLayout.AFTER_LINE_ENDS, copyright);

	// The frame is packed, fixed in size and shown, so it is already visible when the constructor
	// returns.
	pack();
        setResizable(false);

        setVisible(true);
    }

    /**
     * Makes the client area square, using the larger of its width and height. Example: a 500x600
     * size with insets 5, 5, 30, 5 gives a client area of 490x565. The width becomes 565, and the
     * result is 575x600.
     */
    public Dimension getWindowSize() {
        Dimension d = super.getWindowSize();
        Insets i = getInsets();
        int width = (d.width - (i.left + i.right));
        int height = (d.height - (i.top + i.bottom));
        if (width < height)
            width = height;
        d.width = width + i.left + i.right;
        d.height = width + i.top + i.bottom;
        return d;
    }

    /**
     * With version.beta unset, the button is disabled while the login dialog is live, so a second
     * click returns here at once. With beta set, it stays enabled and any number of dialogs may
     * open.
     */
    public void connect() {
	if (!connectButton.isEnabled())
	    // Dialog already open; ignore this
	    return;
	if (Config.get("version.beta") == null)
	    // Disable this button while the dialog is live.  Beta versions
	    // may have any number of dialogs open.
	    connectButton.setEnabled(false);

        final AdDialog adDialog = new AdDialog(this);
        adDialog.setCloseListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel, or a null user name, re-enables the button without connecting. In every
                // case the dialog is disposed at the end.
                if (e.getActionCommand().equals("Cancel") ||
                        adDialog.loginPanel.getUserName() == null)
		    connectButton.setEnabled(true);
		else {
		    // This is set before the dispose below, so the windowClosed listener sees it and
		    // leaves the button disabled until the task sends event type 87.
		    connecting = true;
                    final SessionFactory task = new ConnectTask(this,
                        adDialog.loginPanel.getUserName(),
                        adDialog.loginPanel.getPassword(), BaseService.isInstalled() ?
                        (short) 0 : (short) 1,
			defaultServer());
		    task.getEventSource().addListener(new BoardListener() {
			public void onEvent(Event e) {
			    if (e.type == 87) {
				connecting = false;
				connectButton.setEnabled(true);
			    }
			}
		    });
                    task.start();
                }
                adDialog.dispose();
            }
        });
	adDialog.addWindowListener(new WindowAdapter() {
	    public void windowClosed(WindowEvent e) {
		if (!connecting)
		    connectButton.setEnabled(true);
	    }
	});
    }

    private void exit() {
        System.exit(0);
    }

    private void openPreferences() {
	preferencesButton.setEnabled(false);
	ConnectionDialog d = new ConnectionDialog(this);
	d.addWindowListener(new WindowAdapter() {
	    public void windowClosed(WindowEvent e) {
		preferencesButton.setEnabled(true);
	    }
	});
    }

    /**
     * Any current GameFrame is disposed before a new one replaces it.
     */
    private void openBoard() {
	if (gameWindow != null) {
	    gameWindow.dispose();
	    gameWindow = null;
	}
	gameWindow = new GameFrame();
	gameWindow.addWindowListener(new WindowAdapter() {
	    public void windowClosed(WindowEvent e) {
		// A replaced window's close event finds gameWindow pointing at another frame or null, so
		// it does nothing. A closed frame holding a game reopens that game in a GamePanelFrame.
		if (e.getSource() == gameWindow) {
		    if (gameWindow.getGame() != null)
			new GamePanelFrame(1096335315,
			    null, new EditorPanel(new SgfFile(
			    gameWindow.getGame())));
		    gameWindow = null;
		}
	    }
	});
    }


    private void chooseFile() {
	File f = FileChooser.showDialog(this,
	    Strings.getMessage(-382651075), (File) null, false);
	if (f != null)
            openGame(f, this);
    }

    /**
     * A name ending in ".go" is parsed with SgfParser. Any other file is loaded as an SgfFile, and
     * its warnings are shown over the new frame. On an SgfException or IOException, an error
     * dialog names the file and the cause, and null is returned.
     */
    public static GamePanelFrame openGame(File file, MainFrame owner) {
        String error = "";
        try {
	    if (file.toString().endsWith(".go")) {
		return new GamePanelFrame(1096335315, owner,
		    new EditorPanel(new SgfFile(
                    SgfParser.parseFile(file))));
	    } else {
		SgfFile sgf = new SgfFile(file);
		GamePanelFrame dialog = new GamePanelFrame(1096335315, owner,
		    new EditorPanel(sgf));
		MessageDialog.createDialog(sgf.getWarnings(), dialog);
		return dialog;
	    }
	} catch (SgfException e) {
	    error = e.getMessage();
	} catch (IOException e) {
	    error = e.toString();
	}

	new ErrorDialog(Strings.formatMessage(1096335340,
		new Object[] { file, error }), owner);
        return null;
    }

    /** Same as openGame. */
    public static GamePanelFrame open(File file, MainFrame owner) {
        return openGame(file, owner);
    }

    /**
     * Host and port are read from Prefs, falling back to defaultHost and defaultPort from Config.
     */
    public static Options defaultServer() {
        return new ServerConnection(Prefs.get("n0&FI uj", Config.get("defaultHost")),
                Prefs.get("ia9sW4oV", Config.getInt("defaultPort")));
    }



    private GameFrame gameWindow = null;
    private final JButton connectButton;
    /**
     * True from a confirmed login until the connect task reports event type 87.
     */
    private boolean connecting = false;
    private final JButton preferencesButton;
}
