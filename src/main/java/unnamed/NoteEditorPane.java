/*
 * Shows and edits the type 24 text attribute of the owner's current GameNode in a wrapping text
 * area. It listens to the owner only while displayable. When the current node changes (type 7), it
 * saves the text to the previous node and loads the new one. Other events on the current node
 * update the text unless they echo this pane's own save, and only an editable pane saves.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public
class NoteEditorPane
extends JScrollPane
implements BoardListener
{
    private final EditorHost owner;
    private final JTextArea textArea = new JTextArea();
    private String pendingText = "";
    private GameNode editing;

    public NoteEditorPane(EditorHost owner, boolean editable) {
        super(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Small minimum and preferred sizes leave the size to the surrounding layout.
        setMinimumSize(new Dimension(20, 20));
        setPreferredSize(new Dimension(20, 20));
        setViewportView(textArea);
        this.owner = owner;
        textArea.setEditable(editable);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
    }
    
    public void removeNotify() {
        owner.removeListener(this);
        super.removeNotify();
    }
    
    public void addNotify() {
        owner.addListener(this);
        // Reloads the current text each time the pane is shown, since no events arrive while the
        // listener is removed.
        textArea.setText(textOf(owner.getCurrent()));
        super.addNotify();
    }
    
    public void onEvent(Event e) {
        if (e.type == 7) {
            // e.data carries the id of the node being left and e.source the new node; the typed
            // text is saved to the former first.
            GameNode node = owner.getNodeById(((Integer)e.data).intValue());
            commit(node);
            node = (GameNode)e.source;
            textArea.setText(textOf(node));
            textArea.setCaretPosition(0);
            // Clears any pending echo marker, since it belonged to the old node.
            editing = null;
        } else if (e.source == owner.getCurrent() && e.data != null) {
            // The first event from a node that commit just saved is taken as the echo of that save
            // and skipped.
            if (editing == e.source) {
                editing = null;
            } else {
                switch (e.type) {
                    case 0:
                    case 1:
                        // Only type 24 attributes are shown: type 0 replaces the text with the
                        // attribute's text, type 1 clears it.
                        if (((Attribute)e.data).type == 24) {
                            textArea.setText(e.type == 1 ? "" :
                                    ((Attribute)e
                                    .data).getText());
                        }
                        break;
                    case 2:
                        Attribute appended = (Attribute)e.data;
                        if (appended.type == 24) {
                            textArea.append(appended.getText());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    public void refresh() {
        commit(owner.getCurrent());
    }
    
    private void commit(GameNode node) {
        if (textArea.isEditable()) {
            String text = textArea.getText();

            // Saves only when the text differs, so an unchanged pane causes no event and sets no
            // echo marker.
            if (!text.equals(textOf(node))) {
                editing = node;
                // Text that is empty or only whitespace removes the attribute instead of storing
                // it.
                if (text.trim().length() > 0) {
                    node.setAttribute(new Attribute(24, text));
                } else {
                    node.removeAttribute(24);
                }
            }
        }
    }
    
    private String textOf(GameNode node) {
        Attribute a = node.getAttribute(24);
        String text = a == null ? "" : a.getText();

        // A read-only pane shows a placeholder string when there is no text; an editable one stays
        // empty.
        if (text.length() == 0 && !textArea.isEditable()) {
            return Strings.get(-451068494);
        }
        return text;
    }
}
