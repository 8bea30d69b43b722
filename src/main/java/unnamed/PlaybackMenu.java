/*
 * Playback menu for a PlaybackPane. initMenu puts the base menu's extra item first when there is
 * one, then two items that are enabled only when Strings.isStandalone() is true. actionPerformed
 * handles those two items itself and passes everything else to the base menu. Reset is delegated
 * to the pane's controller, and allowsReset reports false.
 */
package unnamed;

import java.awt.LayoutManager2;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class PlaybackMenu extends BaseMenu {

    private final PlaybackPane owner;
    private JMenuItem firstItem;
    private JMenuItem secondItem;

    public PlaybackMenu(PlaybackPane owner, EditorHost editorHost, TimeSlider time) {
        super(editorHost, time, null);
        this.owner = owner;
        setPlaybackMode(true);
    }

    public void initMenu(EditorHost host, LayoutManager2 boardAdjuster) {
        super.initMenu(host, boardAdjuster);

        boolean offline = Strings.isStandalone();

        // A null entry goes between the extra item and the two new items. The extra item is added
        // only when both extraItem and extraSource are set.
        ArrayList items = new ArrayList();
        if (extraItem != null && extraSource != null) {
            items.add(extraItem);
            items.add(null);
        }
        firstItem = new JMenuItem(Strings.getMessage(-903340612));
        firstItem.addActionListener(this);
        firstItem.setEnabled(offline);
        items.add(firstItem);
        secondItem = new JMenuItem(Strings.getMessage(-903340570));
        secondItem.addActionListener(this);
        secondItem.setEnabled(offline);
        items.add(secondItem);
        setMenuItems((JMenuItem[]) items.toArray(new JMenuItem[0]));

        // The tool panel is created only to clear the tree panel action listener and is not kept.
        new BoardToolPanel(this).createTreePanel().setActionListener(null);
    }

    public ItemAction createPanel() {
        return new ToolPanel(getView());
    }

    public void addItems(ArrayList items) {
        // Order matters: the back and forward buttons, then the base items, then the close
        // button.
        items.add(backButton);
        items.add(forwardButton);
        super.addItems(items);
        items.add(closeButton);
    }

    /**
     * The first item runs the frame's ItemAction on the controller's current position and tree.
     * The second opens a new frame with an editor built over the playback tree.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == firstItem) {
            ItemAction.findIn(PlaybackPane.getFrame(owner)).onComponent(this,
                    PlaybackPane.getController(owner).position, PlaybackPane.getTree(owner));
        } else if (e.getSource() == secondItem) {
            new GamePanelFrame(1096335315, null,
                    new EditorPanel(
                        new SgfFile(new EditorHost(PlaybackPane.getTree(owner)))));
        } else {
            super.actionPerformed(e);
        }
    }

    public String getHelpPath() {
        return "playback.xhtml";
    }

    /**
     * Resets only the owning pane's controller.
     */
    public void reset() {
        PlaybackPane.getController(owner).reset();
    }

    public boolean allowsReset() {
        return false;
    }
}
