package org.garbefen.kgs.client.swing.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

/**
 * The look and feel's tabbed pane delegate: Metal's.
 */
public class TabbedPaneUI extends MetalTabbedPaneUI {
    /**
     * Makes a new delegate on each call, so no two tabbed panes share one.
     */
    public static ComponentUI createUI(JComponent c) {
        return new TabbedPaneUI();
    }
}
