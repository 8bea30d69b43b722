package org.garbefen.kgs.client.swing.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * The look and feel's button delegate: Metal's, one per button.
 */
public class ButtonUI extends MetalButtonUI {
    /**
     * Makes a new delegate on each call, so no two buttons share one.
     */
    public static ComponentUI createUI(JComponent c) {
        return new ButtonUI();
    }
}
