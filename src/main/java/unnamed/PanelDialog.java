/*
 * A frame that shows one GamePanelBase at a time. replacePanel moves the shared FrameListener from
 * the old panel to the new one, packing and showing the frame for the first panel and only
 * revalidating for later ones. The listener retitles the frame on type 0 events, disposes it on
 * type 2, and asks the panel to refresh when the window is being closed.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class PanelDialog extends BaseFrame {
    private boolean initialized = false;
    private GamePanelBase panel;

    private final FrameListener listener = new FrameListener();

    private final int titleKey;

    public PanelDialog(int titleKey, Component base, GamePanelBase panel) {
        super(base);

        this.titleKey = titleKey;
        // The close button does not close the frame on its own; windowClosing only calls
        // refreshPanel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        replacePanel(null, panel);
        addWindowListener(listener);
    }

    public void replacePanel(GamePanelBase old, GamePanelBase p) {
        // Callers must pass the current panel as old, otherwise IllegalArgumentException; the
        // constructor passes null because no panel is set yet.
        if (old != panel)
            throw new IllegalArgumentException();
        if (panel != null) {
            panel.removeListener(listener);
            getContentPane().remove(panel);
        }

        panel = p;
        // A null replacement leaves the frame empty and keeps the old title.
        if (panel != null) {
            p.addListener(listener);
            getContentPane().add(p);
            updateTitle(p.getTitle());
            if (initialized) {
                validate();
            } else {
                pack();
                setVisible(true);
                initialized = true;
            }
        }
    }

    public String getKey() {
        return "9MX~JG~b";
    }

    public void updateTitle(Object title) {
        setTitle(Strings.formatMessageWith(titleKey, title));
    }

    public StateListener getListener() {
        return listener;
    }

    public void refreshPanel() {
        panel.refresh();
    }

    public void close(GamePanelBase panel) {
        dispose();
    }

    private class FrameListener extends WindowAdapter implements StateListener {
        private final PanelDialog owner;

        private FrameListener() {
            owner = PanelDialog.this;
        }

        public void onEvent(StateEvent evt) {
            switch (evt.type) {
            case 2:
                owner.close((GamePanelBase)evt.source);
                break;

            case 0:
                owner.updateTitle(evt.value);
                break;
            }
        }

        public void windowClosing(WindowEvent evt) {
            owner.refreshPanel();
        }
    }
}
