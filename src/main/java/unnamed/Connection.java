/*
 * Builds and runs the client's main window: a menu bar whose items, plus the auto-refresh timer,
 * all report to one Dispatcher that routes them by source into handleAction, while panel events go
 * through handleEvent. Panels live in toolbarPanel: a lone panel sits there directly, and once a
 * second one arrives both move into tabPane, which takes toolbar index 0. Undocked panels are
 * appended after it. The constructor leaves most menus disabled; initAll enables every JMenu after
 * refreshAll has applied the user's access level and the tab toggles have been replayed. dispose
 * saves the selected tab's title, which selectSavedTab reads back once the context reports ready.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Collator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** The main client window. */
public class Connection extends MainFrame {
    
    ///////////////////////////////// Events //////////////////////////////////
    private class Dispatcher
    implements ActionListener, BoardListener, ChangeListener, Runnable
    {
		/**
		 * Menu items and the refresh timer share this listener, so handleAction tells them apart
		 * only by comparing the event source against each field.
		 */
		public void actionPerformed(ActionEvent ev) {
			handleAction(ev.getSource());
		}

		/**
		 * Events fired by panels registered through addTab arrive here.
		 */
		public void onEvent(Event ev) {
			handleEvent(ev);
		}

		/**
		 * Clearing the background removes the highlight that handleEvent gives a tab which changed
		 * while it was not in front. getSelectedIndex returns -1 when the pane is empty, hence the
		 * guard.
		 */
		public void stateChanged(ChangeEvent ev) {
			int index = tabPane.getSelectedIndex();
			if (index >= 0)
				tabPane.setBackgroundAt(index, null);
		}

		/**
		 * Scheduled by initAll through appContext.runWhenReady, so the saved tab is chosen only
		 * after the context is ready.
		 */
		public void run() {
			selectSavedTab();
		}
    }


    ////////////////////////////// Fields /////////////////////////////////
    
    /* Components */
    private final AppContext appContext;
    /**
     * A single-column grid holding either one panel, or tabPane at index 0 followed by any panels
     * undocked from it.
     */
    private JPanel toolbarPanel;
    private final Dispatcher dispatcher = new Dispatcher();
    /**
     * Kept in step by the window listener and returned by isWindowActive.
     */
    private boolean active = true;

    /**
     * Each of these holders receives the frame or dialog opened by its matching menu item in
     * handleAction.
     */
    private final DetailPanel loadPanel = new DetailPanel();
    private final DetailPanel statsPanel = new DetailPanel();
    private final DetailPanel optionsPanel = new DetailPanel();
    private final DetailPanel tabPanel0 = new DetailPanel();
    private final DetailPanel tabPanel1 = new DetailPanel();
    private final DetailPanel tabPanel2 = new DetailPanel();
	
    private final JMenuItem statsItem =
	    new JMenuItem(Strings.getMessage(-903340606));
    private final JMenuItem loadItem =
	    new JMenuItem(Strings.getMessage(-903340602));
    private final JMenuBar menuBar = new JMenuBar();
    /**
     * Non-null only while auto-refresh is on; refreshState creates and clears it, and its ticks
     * reach handleAction through the dispatcher.
     */
    private Timer refreshTimer;
    private final JMenu replayMenu =
	    new JMenu(Strings.getMessage(-903340581));
    private final JCheckBoxMenuItem autoRefreshItem =
	    new JCheckBoxMenuItem(Strings.getMessage(-903340601));
    private final JMenuItem infoItem =
	    new JMenuItem(Strings.getMessage(-903340567));
    private final JMenu gameMenu =
	    new JMenu(Strings.getMessage(-903340811));
    private final JMenu recentGamesMenu =
	    new JMenu(Strings.getMessage(-903340460));
    /**
     * The user's recent-games flag as seen at the last rebuild; refreshAll rebuilds the menu only
     * when the user's value differs.
     */
    private boolean lastRecentGamesFlag;
    private final JMenuItem ratingsItem =
	    new JMenuItem(Strings.getMessage(-903340471));
    private final JMenuItem profileItem =
	    new JMenuItem(Strings.getMessage(-903340632));
    private final JMenuItem signOutItem =
	    new JMenuItem(Strings.getMessage(-903340748));
    private final JMenuItem friendItem =
	    new JMenuItem(Strings.getMessage(-903340554));
    private final JMenuItem optionsItem =
	    new JMenuItem(Strings.getMessage(-903340528));
    private final JMenuItem tabItem0 =
	    new JMenuItem(Strings.getMessage(-1538213164));
    private final JMenuItem tabItem1 =
	    new JMenuItem(Strings.getMessage(-1538213163));
    private final JMenuItem tabItem2 =
	    new JMenuItem(Strings.getMessage(-1538213162));
    private final JCheckBoxMenuItem filterItem =
	    new JCheckBoxMenuItem(Strings.getMessage(-903340479));
    private final JMenuItem newGameItem =
	    new JMenuItem(Strings.getMessage(-903340733));
    private final JMenuItem blockItem =
	    new JMenuItem(Strings.getMessage(-903340681));
    private final JMenuItem muteItem =
	    new JMenuItem(Strings.getMessage(-903340763));
    private final JMenuItem messageItem =
	    new JMenuItem(Strings.getMessage(-903340651));
    private final JMenuItem joinItem =
	    new JMenuItem(Strings.getMessage(-903340616));
    private final JMenuItem createItem =
	    new JMenuItem(Strings.getMessage(-903340769));
    /**
     * Index i is shared by the toggle, its preference key suffix, the tabPanels slot and the tab
     * number passed to appContext.openTab.
     */
    private final JCheckBoxMenuItem tabToggles[] = new JCheckBoxMenuItem[3];
    /**
     * Slot i is filled by insertSorted when a CounterPanel whose count is i enters the tab pane,
     * and cleared when that panel reports event 65540.
     */
    private CounterPanel tabPanels[] = new CounterPanel[3];
    private final JMenuItem announceItem =
	    new JMenuItem(Strings.getMessage(-903340696));
    private final JMenuItem shutdownItem =
	    new JMenuItem(Strings.getMessage(-903340598));
    private final JMenuItem accountItem =
	    new JMenuItem(Strings.getMessage(-903340691));
    private final JMenuItem exitItem =
	    new JMenuItem(Strings.getMessage(-903340700));
    private final JMenuItem aboutItem =
	    new JMenuItem (Strings.getMessage(-903340822));
    private final JMenuItem helpItem =
	    new JMenuItem (Strings.getMessage(1436228516));
    private final JMenuItem termsItem =
	    new JMenuItem (Strings.getMessage(-903340538));
    private final JMenuItem historyItem = new JMenuItem(
	    Strings.getMessage(-903340516));
    /**
     * Public so other code can reach it; joinItem attaches its join frame here.
     */
    public final DetailPanel gamePanel = new DetailPanel();
    private DetailPanel infoPanel = new DetailPanel();

    private int sessionCount = 0;
    /** Current access level */
    private int lastMenuLevel = 0;
    /** Tabbed Pane */
    private final JTabbedPane tabPane = new JTabbedPane();
    

    
    ///////////////////////////////// Constructors ////////////////////////////
    
    /** Creates a new instance */
    public Connection(AppContext context) {
	super(Strings.getMessage(-903340695));
	this.appContext = context;
	
    // Closing the window does not hide it; the window listener hands the close to context.exit
    // instead.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent ev) {
		    context.exit();
		}
		public void windowActivated(WindowEvent ev) {
		    active = true;
		}
		public void windowDeactivated(WindowEvent ev) {
		    active = false;
		}
	    });
	
	getContentPane().setLayout(new BorderLayout());
	// Zero rows with one column lets the grid grow downward, with 2-pixel gaps between panels.
	toolbarPanel = new JPanel(new GridLayout(0, 1, 2, 2));
	toolbarPanel.setOpaque(false);
	// With no constraint, BorderLayout places the toolbar panel in the center.
	getContentPane().add(toolbarPanel);
	    
	tabPane.setOpaque(false);
	tabPane.addChangeListener(dispatcher);
        // Each banner is given the content pane and a "North" constraint. Only the last reference
        // is kept, and it is kept just long enough to set that banner's border.
        BannerPanel banner = new BannerPanel(context, (byte)0, 468, 60, (JComponent)getContentPane(), "North");
        banner.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        banner = new BannerPanel(context, (byte)0, 728, 90, (JComponent)getContentPane(), "North");
        banner.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        banner = new BannerPanel(context, (byte)1, 120, 240, (JComponent)getContentPane(), "North");
        banner.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
	
	// Build Menus
	setJMenuBar(menuBar);
	// Stays disabled until initAll enables every JMenu on the bar.
	JMenu menu = new JMenu(Strings.getMessage(-903340739));
	menu.setEnabled(false);
        menu.add( accountItem );
        accountItem.addActionListener( dispatcher );
	    menu.add(statsItem);
	    statsItem.addActionListener(dispatcher);
	    	menu.add(loadItem);
	    	loadItem.addActionListener(dispatcher);
	    // The two sorted menus exist only in standalone mode. Their event types 65541 and 65542
	    // are handled in handleEvent, which passes true to onRequest only for 65542.
	    if (Strings.isStandalone()) {
	        final int MAX_DIR_SHOW = 10;
	        menu.add(new SortedMenu(Strings.getMessage(-903340576),
	                context, MAX_DIR_SHOW, dispatcher, 65541, null));
	        menu.add(new SortedMenu(Strings.getMessage(-903340485),
	                context, -5, dispatcher, 65542, null));
	    }
	    menu.addSeparator();
	    menu.add(exitItem);
	    exitItem.addActionListener(dispatcher);
	    	// Ctrl+Q triggers the same exit path as the menu item.
	    	exitItem.setAccelerator(
		    KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
	menuBar.add(menu);

	menuBar.add(replayMenu);
	// Starts with the idle icon; refreshState swaps in the active icon while the timer runs.
	replayMenu.setIcon(new AutoRefreshIcon(false));
	    replayMenu.add(autoRefreshItem);
	    autoRefreshItem.setAccelerator(KeyStroke.
		getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
	    replayMenu.add(infoItem);
	autoRefreshItem.addActionListener(dispatcher);
	infoItem.addActionListener(dispatcher);
	    	
	menuBar.add(menu = new JMenu(Strings.getMessage(-903340574)));
	menu.setEnabled(false);
	    menu.add(profileItem);
	    // The user is read once here, so the guest-based enabling of the profile, sign-out and
	    // create items is not redone by refreshAll.
	    Author us = context.getUser();
	    profileItem.addActionListener(dispatcher);
	    menu.add(signOutItem);
	    signOutItem.addActionListener(dispatcher);
	    menu.add(ItemAction.findIn(context).createMenuItem(this));
	    profileItem.setEnabled(us.isGuest());
	    signOutItem.setEnabled(!us.isGuest());
	    
	    menu.add(historyItem);
	historyItem.addActionListener(dispatcher);
	// historyItem is published under the dialog's key in the context attributes, so it can be
	// reached without this window.
	context.attributes.put(HistoryDialog.COMPONENT_KEY, historyItem);
	    historyItem.setEnabled(HistoryDialog.hasEntries(context));
	    // No listener is added to filterItem; canShow reads its checked state directly.
	    filterItem.setToolTipText(Strings.getMessage(-903340477));
	    menu.add(filterItem);
	    menu.addSeparator();
	    menu.add(tabItem0);
	tabItem0.addActionListener(dispatcher);
	    menu.add(tabItem1);
	tabItem1.addActionListener(dispatcher);
	    menu.add(tabItem2);
	tabItem2.addActionListener(dispatcher);
	    menu.addSeparator();
	    menu.add(friendItem);
	friendItem.addActionListener(dispatcher);
	menu.add(optionsItem);
	optionsItem.addActionListener(dispatcher);
	
	
	menuBar.add(menu = new JMenu(Strings.getMessage(-903340618)));
	menu.setEnabled(false);
	    menu.add(joinItem);
	joinItem.addActionListener(dispatcher);
	    menu.add(createItem);
	createItem.addActionListener(dispatcher);
	    createItem.setEnabled(!us.isGuest());
	    menu.addSeparator();
	    // Tab checkboxes
	    for (int i = 0;  i < tabToggles.length;  i++) {
		// The toggle labels come from consecutive message ids, the base id plus i.
		tabToggles[i] = new JCheckBoxMenuItem(
		    Strings.getMessage(1689845736 + i));
		menu.add(tabToggles[i]);
		tabToggles[i].addActionListener(dispatcher);
		// When no value is stored, the first two toggles default to checked and the third (i == 2)
		// defaults to unchecked.
		tabToggles[i].setSelected(
		    Prefs.getBoolean("Iy{jg!Rw" + i, i != 2));
	    }

        /* Games */
        menuBar.add(ItemAction.findIn(context).windowMenu);
        // The shared window menu is told that this frame owns it.
        ItemAction.findIn(context).windowMenu.setFrame(this);

	/* Site menu. */
	   menu = new JMenu(Strings.getMessage(-903340467));
	   menuBar.add(menu);

	   // In the browser the page opens at its target. Standalone with BaseService installed, the
	   // URL is handed to BaseService, and a malformed URL is rethrown unchecked with the URL as
	   // message. Otherwise a dialog shows a message formatted with the configured host.
	   JMenuItem mi = new JMenuItem(Strings.getMessage(-903340822));
	   menu.add(mi);
	   mi.addActionListener(new ActionListener() {
	   	private String url = "http://" + Config.getString("webHost") +
			"/kgsPlus.xhtml";
		private int messageId = -903340465;
		public void actionPerformed(ActionEvent ev) {
			if ( ! Strings.isStandalone()) {
				Strings.showUrlAtTarget(url, false);
			} else if (BaseService.isInstalled()) {
				try {
					BaseService.isUrlSupported(new URL(url));
				} catch (MalformedURLException mue) {
					throw new RuntimeException(url);
				}
			} else {
				String message = Strings.formatMessageWith(
					messageId,
					Config.getString("webHost"));
				new ActionRequest(
					Strings.getMessage(-903340709),
					message, 1, Connection.this);
			}
		}
	   });
	   // Same three-way handling as the item above, for a second page with its own message id.
	   mi = new JMenuItem(Strings.getMessage(-903340466));
	   menu.add(mi);
	   mi.addActionListener(new ActionListener() {
	   	private String url = "http://" + Config.getString("webHost") +
			"/plusSchedule.jsp";

		private int messageId = -903340464;
		public void actionPerformed(ActionEvent ev) {
			if ( ! Strings.isStandalone()) {
				Strings.showUrlAtTarget(url, false);
			} else if (BaseService.isInstalled()) {
				try {
					BaseService.isUrlSupported(new URL(url));
				} catch (MalformedURLException mue) {
					throw new RuntimeException(url);
				}
			} else {
				String message = Strings.formatMessageWith(
					messageId,
					Config.getString("webHost"));
				new ActionRequest(
					Strings.getMessage(-903340709),
					message, 1, Connection.this);
			}
		}
	   });
	   menu.add(recentGamesMenu);
	   menu.add(ratingsItem);
	   // Every click builds a new AppletRatings and attaches it to the holder owned by this
	   // listener.
	   ratingsItem.addActionListener(new ActionListener() {
		void init() {
			ratingsPanel.attach(new AppletRatings(context, Connection.this));
		}

		// Initialized when the anonymous listener is constructed, so it exists before init is
		// first called.
		private final DetailPanel ratingsPanel = new DetailPanel();
		public void actionPerformed(ActionEvent ev) { init(); }
	   });

	   // Help menu
	   menuBar.add(menu = new JMenu(Strings.getMessage(1436228516)));
	   menu.setEnabled(false);
	       menu.add(helpItem);
	   helpItem.addActionListener(dispatcher);
	       menu.add(termsItem);
	   termsItem.addActionListener(dispatcher);

	   menu.addSeparator();
	   menu.add(aboutItem);
	   aboutItem.addActionListener(dispatcher);

	   // Game menu
	   gameMenu.add(announceItem);
	   // The game menu is filled here but joins the menu bar only in refreshAll, when the user's
	   // level reaches 3.
	   announceItem.addActionListener(dispatcher);
	   gameMenu.add(shutdownItem);
	   shutdownItem.addActionListener(dispatcher);
	   gameMenu.addSeparator();
	   gameMenu.add(newGameItem);
	   newGameItem.addActionListener(dispatcher);
	   gameMenu.add(messageItem);
	   messageItem.addActionListener(dispatcher);
	   gameMenu.add(blockItem);
	   blockItem.addActionListener(dispatcher);
	   gameMenu.add(muteItem);
	   muteItem.addActionListener(dispatcher);

	// The first pack runs only after the whole menu bar and content are in place.
	pack();
    }

    ///////////////////////////// Methods //////////////////////////////

    public Dimension getDefaultSize() {
    	// The size grows only beyond the superclass default, never below it. Example: a font
    	// height of 16 gives width 608; (608*181 + 128) >> 8 = 110176 >> 8 = 430, to which the top
    	// and bottom insets are added, while the width gains the left and right insets.
    	Dimension ps = super.getDefaultSize();
    	Insets insets = getInsets();
    	int width = getFontMetrics(getFont()).getHeight() * 38;
    	// Height is about 181/256 of the width, rounded
    	int height = ((width * 181 + 128) >> 8) +
    		insets.top + insets.bottom;
    	width += insets.left + insets.right;
    	if (width > ps.width)
    		ps.width = width;
    	if (height > ps.height)
    		ps.height = height;
    	return ps;
    }

    /**
     * Sources are checked in order by identity. Anything unmatched falls into the tab toggle loop,
     * and if no toggle matches either, nothing happens.
     */
    private void handleAction(Object source) {
	// Each timer tick repaints the replay menu, five times a second while auto-refresh is on.
	if (source == refreshTimer) {
	    replayMenu.repaint();
	} else if (source == exitItem) {
	    /* EXIT */
	    appContext.exit();
	} else if (source == statsItem) {
	    /* SERVER INFO */
	    statsPanel.attach(new ServerStatsFrame(appContext, this));
	} else if (source == loadItem) {
	    /* LOAD */
	    loadPanel.attach(ItemAction.findIn(appContext).transform(this));
	    // The loaded frame is also registered with ItemAction through the holder's frame.
	    ItemAction.attachFrame(appContext, loadPanel.getFrame());
	} else if (source == profileItem) {
	    /* PROFILE EDIT */
	    profileItem.setEnabled(false);
	    // The item is disabled before the dialog opens, which prevents a second edit dialog; the
	    // dialog receives the item.
	    new EntryEditDialog(this, appContext, profileItem);
	} else if (source == signOutItem) {
	    /* SIGNOUT */
	    appContext.signOut(appContext.getUser().name);
	} else if (source == friendItem) {
	    /* FRIEND ADD */
	    new TextInputDialog(-903340742, this,
		    new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			    // The dialog delivers the entered text as the action command.
			    appContext.addFriend(ev.getActionCommand());
			}
		    }, appContext);
	} else if (source == historyItem) {
	    /* HISTORY */
	    new HistoryDialog(this, null, appContext);
	} else if (source == joinItem) {
	    /* JOIN_GAME */
	    gamePanel.attach(new JoinGameFrame(appContext, this));
	} else if (source == createItem) {
	    /* CREATE_GAME */
	    new GameDialog(appContext, this);
	} else if (source == newGameItem) {
	    /* NEW_GAME */
	    // The challenge dialog is opened for the room shown in front; without a room it does
	    // nothing.
	    RoomPanel room = getSelectedRoom();
	    // The challenge uses the room info of the room in front.
	    if (room != null)
		new GameBoardPanel(appContext, room.roomInfo, this);
	} else if (source == messageItem) {
	    /* MESSAGE */
	    new TextInputDialog(-903340758, this,
		    new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			    // Sends the entered text with 0 and null as the remaining arguments.
			    appContext.sendMessage(ev.getActionCommand(),
				0, null);
			}
		    }, appContext);
	} else if (source == blockItem) {
	    /* BLOCK */
	    new TextInputDialog(-903340825, this,
		    new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			    appContext.block(ev.getActionCommand());
			}
		    }, appContext);
	} else if (source == muteItem) {
	    /* MUTE */
	    new TextInputDialog(-903340744, this,
		    new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			    appContext.mute(ev.getActionCommand());
			}
		    }, appContext);
	} else if (source == announceItem) {
	    /* ANNOUNCE */
	    new NodeNameDialog(appContext, this);
	} else if (source == shutdownItem) {
	    /* SHUTDOWN */
	    new ShutdownDialog(appContext, this);
	} else if (source == accountItem) {
	    /* ACCOUNT */
	    new SquareDialog(appContext, this);
	} else if (source == helpItem) {
	    /* HELP */
	    Resources.openHelp("main.html");
	} else if (source == termsItem) {
	    /* TOS */
	    Resources.openHelp("../tos.xhtml");
	} else if (source == aboutItem) {
	    showAboutDialog();
	} else if (source == optionsItem) {
	    /* OPTIONS */
	    optionsPanel.attach(new OptionsFrame(appContext, this));
	} else if (source == tabItem0) {
	    // Each tab item opens its own dialog with index 0, 1 or 2, makes it visible, then hands it
	    // to the matching holder and to ItemAction.
	    TabDialog dialog = new TabDialog(this, appContext, 0);
	    dialog.pack();
	    dialog.setVisible(true);
	    tabPanel0.attach(dialog);
	    ItemAction.attachFrame(appContext, dialog);
	} else if (source == tabItem1) {
	    TabDialog dialog = new TabDialog(this, appContext, 1);
	    dialog.pack();
	    dialog.setVisible(true);
	    tabPanel1.attach(dialog);
	    ItemAction.attachFrame(appContext, dialog);
	} else if (source == tabItem2) {
	    TabDialog dialog = new TabDialog(this, appContext, 2);
	    dialog.pack();
	    dialog.setVisible(true);
	    tabPanel2.attach(dialog);
	    ItemAction.attachFrame(appContext, dialog);
	} else if (source == autoRefreshItem) {
	    /* TOGGLE AUTO-REFRESH */
	    if (appContext.isAutoRefreshOn()) {
		appContext.stopAutoRefresh();
	    } else {
		ItemAction.findIn(appContext).refresh((JComponent)getContentPane());
	    }
	    // The checkbox is set from the context's actual state rather than trusting the click, so a
	    // refresh that failed to start leaves it unchecked.
	    autoRefreshItem.setSelected(appContext.isAutoRefreshOn());
	} else if (source == infoItem) {
	    /* REPLAY INFO */
	    if ( ! infoPanel.bringToFront())
	        infoPanel.attach(ItemAction.findIn(appContext).create(appContext, (JComponent)getContentPane()));
	} else {
	    /* TAB TOGGLES */
	    for (short i = 0;  i < tabToggles.length;  i++)
		if (source == tabToggles[i]) {
		    // Checking a toggle stores true and opens tab i. Unchecking only closes the panel,
		    // if one is registered.
		    if (tabToggles[i].isSelected()) {
			Prefs.putBoolean("Iy{jg!Rw" + i, true);
			// The short index is passed straight through as the tab number.
			appContext.openTab(i);
		    } else {
			if (tabPanels[i] != null)
			    tabPanels[i].close();
		    }
		}
	}
    }

    /**
     * The timer is only created on the off-to-on change and only dropped on the on-to-off change,
     * so repeated calls with unchanged state just re-set the checkbox.
     */
    public void refreshState() {
	if (appContext.isAutoRefreshOn()) {
	    autoRefreshItem.setSelected(true);
	    if (refreshTimer == null) {
		autoRefreshItem.setToolTipText(
		    Strings.getMessage(-903340588));
		replayMenu.setIcon(new AutoRefreshIcon(true));
		refreshTimer = new Timer(200, dispatcher); // 5 FPS
		refreshTimer.start();
	    }
	} else {
	    autoRefreshItem.setSelected(false);
	    if (refreshTimer != null) {
		autoRefreshItem.setToolTipText(
		    Strings.getMessage(-903340585));
		replayMenu.setIcon(new AutoRefreshIcon(false));
		refreshTimer.stop();
		refreshTimer = null;
	    }
	}
    }

    /* Note: Make sure this method is safe for repeated calls when
    the access level has not changed.
    */
    public void refreshAll() {
	// Timer and checkbox state are brought up to date first, independent of any level change.
	refreshState();
	Author us = appContext.getUser();
	int level = us.getLevel();
	// Runs only when the level changed. The game menu is removed if the old level was 3 or more,
	// and added if the new one is. Example: going from 2 to 4 only adds it; going from 4 to 3
	// removes it and adds it back at the end of the bar, with its items disabled.
	if (lastMenuLevel != level) {
	    JMenuBar menuBar = getJMenuBar();
	    if (lastMenuLevel >= 3)
		menuBar.remove( gameMenu );
	    if (level >= 3)
		menuBar.add( gameMenu );
	    // Queuing the bar for revalidation makes the added or removed menu show up in the layout.
	    RepaintManager.currentManager(menuBar).
		addInvalidComponent(menuBar);
	    lastMenuLevel = level;
			
	    // Announce, shutdown, mute, message and block require level 4 or more.
	    boolean enabled = level >= 4;
	    announceItem.setEnabled(enabled);
	    shutdownItem.setEnabled(enabled);
	    muteItem.setEnabled(enabled);
	    messageItem.setEnabled(enabled);
	    blockItem.setEnabled(enabled);
	}

	// Only logged-in users below level 4 get their active panels closed. Panels are collected
	// first and closed afterwards, from both the tab pane and the toolbar.
	if (us.isLoggedIn() && us.getLevel() < 4) {
	    // Panels in both containers are gathered before any is closed, so closing cannot disturb
	    // the containers being walked.
	    ArrayList panels = new ArrayList();
	    for (int i = tabPane.getComponentCount() - 1;  i >= 0;  i--) {
		Component component = tabPane.getComponent(i);
		if (component instanceof Panel)
		    panels.add(component);
	    }
	    for (int i = toolbarPanel.getComponentCount() - 1;  i >= 0;  i--) {
		Component component = toolbarPanel.getComponent(i);
		if (component instanceof Panel)
		    panels.add(component);
	    }
	    for (Iterator iter = panels.iterator();  iter.hasNext();) {
		Panel panel = (Panel)iter.next();
		// Only panels reporting themselves active are closed.
		if (panel.isActive())
		    panel.close();
	    }
	}
	
	// The rebuild stores the new flag, so repeated calls do nothing until the user's flag changes
	// again.
	if (lastRecentGamesFlag != us.getRecentGamesFlag())
	    updateRecentGames(appContext.getRecentGames());
    }
    
    /**
     * A fixed identifier for this window.
     */
    public String getWindowId() {
	return "b4O?(h46";
    }
    

    /** Add a panel to the toolbar panel. */
    public final void addTab(Panel panel, boolean select) {
	// A first panel goes straight into the toolbar and only gets its bevel border. The second
	// moves both panels into tabPane, which is placed at toolbar index 0. Later panels are
	// inserted into tabPane in title order.
	panel.addListener(dispatcher);
	if (toolbarPanel.getComponentCount() > 0) {
	    if (tabPane.getComponentCount() == 0) {
		placeTab( (Panel)toolbarPanel.getComponent(0), true, -1);
		placeTab( panel, true, -1);
		toolbarPanel.add( tabPane, 0);
	    } else {
		insertSorted( panel );
	    }	
	    // select takes effect only when the panel ends up in the tab pane.
	    if (select)
		tabPane.setSelectedComponent( panel );
	} else {
	    toolbarPanel.add( panel );
	    placeTab( panel, false, -2 );
	}
	toolbarPanel.revalidate();
	toolbarPanel.repaint();
    }
	

    /** Remove a panel from the toolbar panel. */
    public final void removeTab(JPanel panel) {
	// A panel outside the tab pane is removed from the toolbar directly. When removal leaves a
	// single tab, the tab pane is dropped and that last panel returns to toolbar index 0 with its
	// bevel border.
	if (tabPane.indexOfComponent( panel ) == -1) {
	    toolbarPanel.remove(panel);
	} else {
	    tabPane.remove( panel );
	    if (tabPane.getComponentCount() == 1) {
		// Revert to one panel
		toolbarPanel.remove( tabPane );
		placeTab( (Panel)tabPane.getComponent(0),
		    false, 0 );
	    }
	}
	// Whatever panel now leads the toolbar is marked as not tabbed.
	if (toolbarPanel.getComponentCount() > 0) {
	    Component comp = toolbarPanel.getComponent(0);
	    if (comp instanceof Panel)
		((Panel)comp).setTabbed(false);
	}
	toolbarPanel.revalidate();
	repaint();
    }
	
	/** Show an about dialog and attach it. */
	public void showAboutDialog() {
		/* Initialization */
		final BaseDialog dialog = new BaseDialog(
		    Strings.getMessage(-903340568), this);
		// When this setting exists, " beta" plus its value is appended to the version line.
		String beta = Config.getString("version.beta");
	
		/* Components */
		JLabel label =
			new JLabel(
				Strings.formatMessage(-903340770, new Object[] {
					new Integer(Config.getString("version.major")),
					new Integer(Config.getString("version.minor")),
					new Integer(Config.getString("version.bugfix"))}) +
					(beta == null? "" : (" beta" + beta)),
				JLabel.CENTER);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		dialog.getContent().add( label );
		dialog.getContent().add("x=0", new JLabel("\u00a9 2000-2007 Alex Example", JLabel.CENTER));
		dialog.getContent().add("x=0", new JLabel("jspeex \u00a9 1999-2003 Wimba S.A.", JLabel.CENTER));
		dialog.getContent().add("x=0", new JLabel(Strings.getMessage(-903340732), JLabel.CENTER));
		dialog.getContent().add("x=0", new JLabel(
			Config.getString("adminEmail"), JLabel.CENTER));
		// The start message line is added only when it is non-null and non-empty.
		String startMessage = Strings.getMessage(-903340579);
		if (startMessage != null && startMessage.length() > 0)
			dialog.getContent().add("x=0", new JLabel(
				startMessage, JLabel.CENTER));
	
		dialog.addButton(Strings.getMessage(1436228518), new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				/* Clean up */
			dialog.dispose();
			}});
		// The dialog is attached to this window and registered with ItemAction before it is shown,
		// with resizing turned off.
		dialog.attachTo(this);
		dialog.setResizable(false);
		ItemAction.attachFrame(appContext, dialog);
		dialog.setVisible(true);
	}

	/** Returns <CODE>true</CODE> if this window is currently active. */
	public boolean isWindowActive() {
	    return active;
	}

	/** Refreshes the state, applies the tab toggles and enables the menus. */
	public void initAll() {
	    // Each toggle is replayed through handleAction. Checked ones open their tab and store
	    // true, and unchecked ones only close an existing panel.
	    refreshAll();
	    for (int i = 0; i < 3; i++)
		handleAction(tabToggles[i]);
	    // The dispatcher's run method, which restores the saved tab, is deferred until the context
	    // is ready.
	    appContext.runWhenReady(dispatcher);
	    // Enable the menus now that setup is complete
	    for (int i = 0; i < menuBar.getComponentCount(); i++) {
		// Only JMenu components are enabled; other components on the bar are left as they are.
		Component menu = menuBar.getComponent(i);
		if (menu instanceof JMenu)
		    ((JMenu)menu).setEnabled(true);
	    }
	}

	/** Handles an event sent by one of the panels. */
	private void handleEvent(Event ev) {
	    // panel is null when the source is not a Panel; the cases below that use it assume it is.
	    Panel panel = ev.source instanceof Panel ?
	        (Panel)ev.source : null;
	    switch (ev.type) {
	    // 65537 tints the tab with the look-and-feel's selected-text background and 65538 clears
	    // it. Both apply only to tabs that are not currently selected, and only when the panel is
	    // in the tab pane.
	    case 65537:
	    case 65538:
		if (tabPane.getSelectedComponent() != ev.source) {
		    int index = tabPane.indexOfComponent(panel);
		    if (index >= 0) {
			tabPane.setBackgroundAt(index, ev.type ==
			    65537 ? UIManager.getColor(
				"org.garbefen.selTextBg") : null);
		    }
		}
		break;
	    // Toggles docking. A panel outside the tab pane that is not the toolbar's first component
	    // gets docked; if the pane is empty, the first toolbar panel is docked with it and the
	    // pane goes to index 0. A tabbed panel is undocked to the end of the toolbar only when at
	    // least two tabs exist, and a single leftover tab reverts to a plain toolbar panel.
	    case 65539:
		if (tabPane.indexOfComponent(panel) == -1) {
		    if (toolbarPanel.getComponent(0) != panel) {
			if (tabPane.getComponentCount() == 0) {
			    // Create the two panels
			    placeTab( (Panel)toolbarPanel.getComponent(0),
				true, -1);
			    placeTab( panel, true, -1);
			    toolbarPanel.add( tabPane, 0 );
			} else {
			    placeTab( panel, true, 1 );
			}
			tabPane.setSelectedComponent( panel );
		    }
		} else {
		    if (tabPane.getComponentCount() > 1) {
			placeTab( panel, false, -1);
			if (tabPane.getComponentCount() == 1) {
			    // Revert to one panel
			    toolbarPanel.remove( tabPane );
			    Panel panel1 = (Panel)tabPane.getComponent(0);
			    placeTab( panel1, false, 0);
			    panel1.setTabbed(false);
			}
		    }
		}
		// Layout is redone on the panel and on the toolbar in both branches.
		panel.revalidate();
		toolbarPanel.revalidate();
		toolbarPanel.repaint();
		break;
	    // A closed counter panel clears its preference, leaves the window, frees its slot and
	    // unchecks its toggle, all by the index from getCount.
	    case 65540:
		CounterPanel panel2 = (CounterPanel)panel;
		Prefs.putBoolean("Iy{jg!Rw" + panel2.getCount(), false);
		removeTab( panel2 );
		tabPanels[panel2.getCount()] = null;
		tabToggles[panel2.getCount()].setSelected(false);
		break;
	    // The event source is treated as a Session; only 65542 passes true.
	    case 65541:
	    case 65542:
		ItemAction.findIn(appContext).onRequest((Session)ev.source, this,
		    ev.type == 65542);
		break;
	    // Any other event type is rejected.
	    default:
		throw new IllegalArgumentException();
	    }
	}

	
	/** Moves a panel into the tab pane or back into the toolbar panel. */
	private void placeTab(Panel panel, boolean docked, int before) {
	    // Docked panels lose their border and loose panels get a raised bevel. before is used only
	    // when undocking: -1 appends to the toolbar, 0 puts the panel first, and -2 applies just
	    // the border to a panel already in place.
	    panel.setBorder(docked ? null :
	        BorderFactory.createBevelBorder(BevelBorder.RAISED));
	    if (docked) {
		// Move the panel into the tab pane
		toolbarPanel.remove(panel);
		// Docking always goes through insertSorted, so the tab order stays alphabetical and
		// counter panels get their slot.
		insertSorted(panel);
		panel.setTabbed(true);
	    } else if (before != -2) {
		// Move the panel back into the toolbar panel
		tabPane.remove(panel);
		toolbarPanel.add(panel, before);
		// The tab pane is revalidated and the panel made visible again, since the tab pane may
		// have hidden it as a non-selected tab.
		tabPane.validate();
		panel.setVisible(true);
	    }
	}

	/** Stops the timer, saves the selected tab and disposes all panels. */
	public void dispose() {
		/* Cleanup */
		if (refreshTimer != null) {
		    refreshTimer.stop();
		    refreshTimer = null;
		}
		/* Save state of selected tab. */
		Component selected = tabPane.getSelectedComponent();
		// The title saved here is the one selectSavedTab looks for in the next session.
		if (selected != null && selected instanceof Panel) {
		    Prefs.putString("4`hzHW3@",
		        ((Panel)selected).getTitle());
		}
		/* Cleanup tabs */
		for (int i = tabPane.getComponentCount() - 1;  i >= 0;  i--) {
		    // Panels are destroyed in both containers, walking from the end so indexes stay valid.
		    Component component = tabPane.getComponent(i);
		    if (component instanceof Panel)
			((Panel)component).destroy();
		}
		for (int i = toolbarPanel.getComponentCount() - 1;  i >= 0;  i--) {
		    Component component = toolbarPanel.getComponent(i);
		    if (component instanceof Panel)
			((Panel)component).destroy();
		}
		// The timer is stopped and the state saved before the frame itself is disposed.
		super.dispose();
	}
	

	/** Returns the room panel in front (the selected tab, or the lone panel), or null. */
	private RoomPanel getSelectedRoom() {
	    // With tabs present, the selected tab is used. Otherwise the first toolbar component is
	    // used, or null when the toolbar is empty.
	    Component component = tabPane.getComponentCount() > 0 ?
		tabPane.getSelectedComponent() :
		toolbarPanel.getComponentCount() > 0 ? toolbarPanel.getComponent(0) : null;
	    return component instanceof RoomPanel ? (RoomPanel)component : null;
	}

	/** Returns the tab pane. */
	public Component getTabComponent() {
	    return tabPane;
	}
	
	/** Indicates if a profile should/can be displayed as the subject of an
	action. */
	public boolean canShow(Author profile) {
	    // With the filter off every profile passes; with it on, only members of group 0 pass.
	    return !filterItem.isSelected() ||
		appContext.getGroup(0).contains(profile);
	}

    /**
     * The flag is recorded before the rebuild so refreshAll sees the menu as current.
     */
    public void updateRecentGames( TreeMap< Long, GameRecord > recentGames ) {
	lastRecentGamesFlag = appContext.getUser().getRecentGamesFlag();
	recentGamesMenu.removeAll();
	final DateFormat format =
	    DateFormat.getDateTimeInstance(DateFormat.SHORT,
		DateFormat.SHORT);
	// Store a reusable Date object
	final Date date = new Date(0);
	// Do not show a recent game record older than 35 days
	long dateKey = System.currentTimeMillis() - (1000L *
	    (60*60*24*35));
	// Keys are compared as millisecond times: 35 days is 3,024,000 seconds, times 1000L gives
	// 3,024,000,000 ms, which needs the long. tailMap keeps keys at or after that cutoff, in
	// ascending order.
	for (Iterator< Map.Entry< Long, GameRecord > > iter =
	    recentGames.tailMap(new Long(dateKey)).entrySet().iterator();
	    iter.hasNext();) {
	    Map.Entry< Long, GameRecord > entry = iter.next();
	    final GameRecord gameRecord = entry.getValue();
	    // One Date is reused for formatting, since each label is already a String by the time the
	    // next record is read.
	    date.setTime(gameRecord.time);
	    JMenuItem item = new JMenuItem(gameRecord.opponent.format(LocalizedBase.current()) +
		" \u2014 " +
		format.format(date));
	    // Items whose game cannot be opened stay visible but disabled.
	    item.setEnabled(AppletRatings.canOpen(gameRecord, appContext));
	    // Each listener captures its own record's time to load.
	    final long time = gameRecord.time;
	    item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
		    appContext.loadGame(time);
		}
	    });
	    recentGamesMenu.add(item);
	}
    }

    /**
     * A counter panel is registered in its slot before insertion. The scan stops at the first tab
     * whose title collates after the new one, so equal titles go after existing ones. Example:
     * with "Alpha" and "Gamma" present, "Beta" lands at index 1.
     */
    private void insertSorted(Panel panel) {
	if (panel instanceof CounterPanel) {
	    CounterPanel cPanel = (CounterPanel)panel;
	    tabPanels[cPanel.getCount()] = cPanel;
	}
	String title = panel.getTitle();
	Collator collator = Collator.getInstance();
	int i = 0;

	for (;  i < tabPane.getComponentCount();  i++) {
	    if (collator.compare(title,
		((Panel)tabPane.getComponentAt(i)).getTitle()) < 0) {
		break;
	    }
	}
	tabPane.add(panel, i);
    }

    /**
     * A tab whose title equals the saved one wins at once. Otherwise the first tab whose title
     * starts with "1 " is chosen, and if there is none the selection is left alone. A missing
     * saved title never matches.
     */
    private void selectSavedTab() {
        Panel firstRoom = null;
	String savedTitle = Prefs.getString(
	    "4`hzHW3@", (String)null);
	
	for (int i = 0; i < tabPane.getComponentCount();  i++) {
	    Component component = tabPane.getComponent(i);
	    if (component instanceof Panel) {
		Panel panel = (Panel)component;
		if (panel.getTitle().equals(savedTitle)) {
		    tabPane.setSelectedComponent(panel);
        	    return;
		}
		if (firstRoom == null &&
		    panel.getTitle().startsWith("1 "))
		    firstRoom = panel;
	    }
	}

	if (firstRoom != null)
	    tabPane.setSelectedComponent(firstRoom);
    }

	/**
	 * Static access to a window's context.
	 */
	public static AppContext getSession(Connection receiver) {
		return receiver.appContext;
	}
}
