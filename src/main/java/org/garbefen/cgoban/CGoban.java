/*
 * Starts the application by parsing command-line arguments, choosing the locale from an argument
 * or a stored preference, and installing the look and feel, then defers window creation to the
 * Swing event thread. The constructor fills pendingFiles and connectOnStart, and run() reads them
 * once on the event thread. Argument sets delivered later through BaseService reach openFiles via
 * onEvent, also on the event thread. Every locale change passes through setLocaleFromString and
 * setLocale, which update the default locale and rebuild the string format.
 */
package org.garbefen.cgoban;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import unnamed.Prefs;
import unnamed.GamePanelBase;
import unnamed.Config;
import unnamed.MemoryTest;
import unnamed.ActionRequest;
import unnamed.LocalizedFormat;
import unnamed.BoardListener;
import unnamed.BaseService;
import unnamed.Event;
import unnamed.ErrorLog;
import unnamed.BoardWindow;
import unnamed.AppState;
import unnamed.ErrorHandling;
import unnamed.Strings;
import unnamed.CgobanLookAndFeel;

public class CGoban implements Runnable, BoardListener {
	private ArrayList pendingFiles = new ArrayList();
	private BoardWindow mainWindow;
	private boolean connectOnStart = false;
	private static Locale systemLocale = Locale.getDefault();

	public static void main(String[] args) {
		// The event data of every reported error is cast to Throwable, so it must be one.
		ErrorHandling.setListener(new BoardListener() {
			public void onEvent(Event event) {
				ErrorLog.log((Throwable) event.data);
			}
		});
		new CGoban(args);
	}

	private CGoban(String[] args) {
		String locale = null;

		// Apply a "-locale" argument before anything else loads resources.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-locale") && i + 1 < args.length) {
				locale = args[i + 1];
				setLocaleFromString(locale);
			}
		}

		// The JVM default locale is used only when no -locale argument was given, because the
		// first pass already installed a format otherwise.
		if (locale == null) {
			//noinspection HardcodedFileSeparator
			Strings.setFormat(new LocalizedFormat(
				"org.garbefen.cgoban.res.Res",
				Locale.getDefault(),
				false
			));
		}
		Prefs.init(getClass());
		if (Config.get("prefsSubdir") != null) {
			Prefs.setSubdir(Config.get("prefsSubdir"));
		}
		// When the stored value equals the configured webHost, it is replaced with defaultHost.
		if (Prefs.get("n0&FI uj", "").equals(Config.get("webHost"))) {
			Prefs.put("n0&FI uj", Config.get("defaultHost"));
		}
		// Later changes to this preference re-apply the locale while the program runs.
		Prefs.addListener("w49,rOM\"", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				setLocaleFromString((String) e.getNewValue());
			}
		});

		// With no -locale argument, the stored preference decides. If that is also absent, the
		// default format set above stays.
		if (locale == null) {
			locale = Prefs.get("w49,rOM\"", (String) null);
			if (locale != null) {
				setLocaleFromString(locale);
			}
		}

		// Flags that take a value skip it with ++i, so the value is never taken for a file name. A
		// trailing flag with no value falls through to the dash check below.
		for (int i = 0; i < args.length; i++) {
			if ((args[i].equals("-edit") || args[i].equals("-open")) && i + 1 < args.length) {
				pendingFiles.add(args[++i]);
			} else if (args[i].equals("-connect")) {
				connectOnStart = true;
			} else if (args[i].equals("-locale") && i + 1 < args.length) {
				Prefs.put("w49,rOM\"", args[++i]);
			} else if (args[i].equals("-config")) {
				++i;
			} else if (args[i].equals("-memcheck")) {
				new MemoryTest(10000);
			} else if (args[i].length() > 0) {
				// Any other dash-prefixed argument builds an ActionRequest and returns. Because
				// the constructor returns here, run() is never scheduled.
				if (args[i].charAt(0) == '-') {
					try {
						UIManager.setLookAndFeel(new CgobanLookAndFeel());
					} catch (UnsupportedLookAndFeelException ulfe) {
						throw new RuntimeException(ulfe.toString());
					}
					UIManager.getLookAndFeelDefaults().put(
							"ClassLoader", getClass().getClassLoader());
					new ActionRequest(Strings.get(-382651071),
										Strings.get(-382651070), 1);
					return;
				}
				// Empty arguments are ignored.
				pendingFiles.add(args[i]);
			}
		}

		try {
			UIManager.setLookAndFeel(new CgobanLookAndFeel());
		} catch (UnsupportedLookAndFeelException ulfe) {
			throw new RuntimeException(ulfe.toString());
		}
		Strings.setSoundEnabled(Prefs.getBoolean("?x,`>/$bI_", true));
		UIManager.getLookAndFeelDefaults().put("ClassLoader", getClass().getClassLoader());

		// When available, this instance receives later argument sets through onEvent.
		if (BaseService.isAvailable()) {
			BaseService.register(this);
		}

		SwingUtilities.invokeLater(this);
	}

	public void run() { // AWT event thread
		GamePanelBase.appState = new AppState();
		mainWindow = new BoardWindow();
		// Relative paths are resolved against user.dir. For example, "games/a.sgf" with user.dir
		// "/work" becomes "/work/games/a.sgf".
		for (Iterator i = pendingFiles.iterator(); i.hasNext();) {
			File f = new File((String) i.next());
			if (!f.isAbsolute()) {
				f = new File(
					(String) System.getProperties().get("user.dir"),
					f.toString()
				);
			}
			BoardWindow.open(f, null);
		}
		// The list is not read again after this point.
		pendingFiles = null;
		if (connectOnStart) {
			mainWindow.connect();
		}
	}

	private void setLocaleFromString(String locale) {
		if (locale == null) {
			setLocale((Locale) null);
		} else {
			// Text before the first underscore becomes the language and the rest the country.
			// "en_US" gives ("en", "US"), and "de" gives ("de", "").
			int index = locale.indexOf("_");
			setLocale((index >= 0)
				? new Locale(locale.substring(0, index), locale.substring(index
						+ 1))
				: new Locale(locale, ""));
		}
	}

	private void setLocale(Locale locale) {
		// A null locale restores the default captured when the class loaded.
		if (locale == null) {
			locale = systemLocale;
		}
		if (!Locale.getDefault().equals(locale)) {
			Locale.setDefault(locale);
		}
		//noinspection HardcodedFileSeparator
		Strings.setFormat(new LocalizedFormat(
				"org.garbefen.cgoban.res.Res", locale, false));
	}

	// Arguments delivered through BaseService; handled on the event thread.
	public void onEvent(Event e) {
		// The event data must be a String array.
		final String files[] = (String[]) e.data;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				openFiles(files);
			}
		});
	}

	// Opens the given file, or brings the main window to the front.
	// Should only be called in Swing event thread.
	private void openFiles(String[] args) {
		// Only the exact pair "-open" and a path opens a file, and that path is not resolved
		// against user.dir. Any other input recreates the main window if it is hidden and brings
		// it to the front.
		if (args.length == 2 && args[0].equals("-open")) {
			BoardWindow.open(new File(args[1]), null);
		} else {
			if (!mainWindow.isVisible()) {
				mainWindow = new BoardWindow();
			}
			mainWindow.toFront();
		}
	}
}
