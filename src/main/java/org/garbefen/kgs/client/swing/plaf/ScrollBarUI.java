package org.garbefen.kgs.client.swing.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollBarUI;

/**
 * The look and feel's scroll bar delegate: Metal's.
 */
public class ScrollBarUI extends MetalScrollBarUI {
    /**
     * Makes a new delegate on each call, so no two scroll bars share one.
     */
    public static ComponentUI createUI(JComponent c) {
        return new ScrollBarUI();
    }
}
