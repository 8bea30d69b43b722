package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* A dialog box to edit a comment string.
* Built upon BaseDialog.
*/
public class CommentDialog extends BaseDialog {

    /**
     * Create a dialog to edit a comment string.
     * @param node The node whose comment we're editing.
     * @param editor The game viewer that editing is happening on.
     */
    public CommentDialog(GameNode node, GamePanelBase editor) {
	super(Strings.getMessage(-451068469), editor);
	this.node = node;
	this.editor = editor;

	// Create the components
	getContent().add("xGrow=t,yGrow=f", new TextBox(
		Strings.getMessage(-451068468), 20));
	// Prefill with the existing type 28 text, or empty if there is none.
	Attribute a = node.getAttribute(28);
	commentField = new ActionTextField(a == null ? "" : a.getText());
	ActionListener okCallback = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		applyComment();
	    }
	};
	// Pressing Enter in the field does the same as OK.
	commentField.addActionListener(okCallback);
	getContent().add("x=0", commentField);

	// Create the buttons
	addButton(Strings.getMessage(1436228518), okCallback);
	addButton(Strings.getMessage(1436228510), new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		dispose();
	    }
	});

	positionNear(editor);

	setVisible(true);
    }

    /**
    * The user pressed OK; go change the comment.
    */
    private void applyComment() {
	String comment = commentField.getText();
	// Empty text removes the comment rather than storing an empty one. It does nothing if there is
	// no comment.
	if (comment.length() == 0) {
	    Attribute a = node.getAttribute(28);
	    if (a != null)
		editor.removeAttribute(node, a);
	} else
	    editor.addAttribute(node, new Attribute(28, comment));
	dispose();
    }

    private final GameNode node;
    private final GamePanelBase editor;

    private ActionTextField commentField;
}
