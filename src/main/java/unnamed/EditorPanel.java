/*
 * Hosts an editing view of an SgfFile's game tree, with all tree edits going through getTree().
 * The constructor wires up cut, paste and reorder menu items and a tool bar, and a tree listener
 * keeps the items enabled only where the current node's place among its siblings allows. save,
 * saveWithDialog, saveTo and confirmClose write the document and call applyState(2) for a
 * requested close only once a write has succeeded. loadGame reads another file and grafts its
 * root's children into this tree. The static helpers give other classes access to private fields
 * and methods.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Panel for editing SGF files.
 */
public class EditorPanel extends GamePanelBase
{
    /**
     * The file being edited; its getFile() decides whether a plain save can write directly or a
     * file must be chosen first.
     */
    private SgfFile document;

    /**
     * Reused across clicks of the detail item: a new DetailView is attached only when
     * bringToFront() returns false.
     */
    private final DetailPanel infoDialog = new DetailPanel();

    /**
     * Whether to apply state 2 after the next successful "save as".
     */
    private boolean closeAfterSave = false;

    /**
     * Assigned only in addButtons; the constructor calls setEnabled on it, so addButtons must have
     * run by then.
     */
    private JButton saveButton;

    private boolean initialized = true;

    /**
     * Built last in the constructor; clearMarkup uses it to turn off the mark at BoardPoint.PASS.
     */
    private final BoardToolPanel toolBar;

    private DetailPanel buffer = new DetailPanel();

    /**
     * These four items are enabled and disabled by selectionListener and the cut action, and the
     * constructor puts them in the tool bar menu.
     */
    private final JMenuItem cutItem
	= new JMenuItem(Strings.getMessage(1096335311));
    private final JMenuItem pasteItem
	= new JMenuItem(Strings.getMessage(1096335324));
    private final JMenuItem moveUpItem
	= new JMenuItem(Strings.getMessage(1096335337));
    private final JMenuItem moveDownItem
	= new JMenuItem(Strings.getMessage(1096335312));

    /**
     * The node taken out by {@link #cutItem}, to be attached again by
     * {@link #pasteItem}.
     */
    private GameNode cutNode = null;

    /**
     * Ignores its event and recomputes the item states from the current node, so null is accepted.
     * Example: for the middle one of three children, cut, up and down are all enabled; for the
     * first child, up is off; at the root, all three are off.
     */
    private final BoardListener selectionListener = new BoardListener() {
	public void onEvent(Event event)
	{
	    GameNode current = getTree().getCurrent();
	    GameNode parent = current.parent;
	    cutItem.setEnabled(parent != null);
	    // Moving up needs a sibling before the current node: more than one child, and the current
	    // node is not child 0.
	    moveUpItem.setEnabled(parent != null && parent.childCount() > 1
		&& current != parent.getChild(0));
	    moveDownItem.setEnabled(parent != null && parent.childCount() > 1
		&& current != parent.getChild(parent.childCount() - 1));
	}
    };

    public EditorPanel(SgfFile node)
    {
	super();
	setup(node.gameTree, new SplitLayout(this));
	document = node;
	createMenus();
	setEditable(true);
	// Without a known file only save-as can write, so save starts disabled.
	saveButton.setEnabled(document.getFile() != null);
	cutItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event)
	    {
		// Takes the current node out of the tree and keeps it in cutNode so that pasteItem
		// can attach it again.
		getTree().removeNode(cutNode = getTree().getCurrent());
		pasteItem.setEnabled(true);
	    }
	});
	pasteItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event)
	    {
		getTree().attachNode(cutNode);
	    }
	});
	// Stays disabled until cutItem has stored a node, so attachNode is not reached with the
	// initial null.
	pasteItem.setEnabled(false);
	moveUpItem.addActionListener(new ActionListener() {
	    // The step handed to shiftChild; the move-down listener uses +1.
	    final private int offset = -1;
	    public void actionPerformed(ActionEvent event)
	    {
		// parent is non-null here because selectionListener disables this item at a node with no
		// parent.
		getTree().getCurrent().parent.shiftChild(offset);
	    }
	});
	moveDownItem.addActionListener(new ActionListener() {
	    final private int offset = 1;
	    public void actionPerformed(ActionEvent event)
	    {
		getTree().getCurrent().parent.shiftChild(offset);
	    }
	});
	getTree().addListener(selectionListener);
	// Run once by hand so the items match the initial current node before any tree event arrives.
	selectionListener.onEvent(null);
	toolBar = new BoardToolPanel(this);
    	toolBar.buildMenu(new JComponent[]
    	{
    		null,
    		cutItem,
    		pasteItem,
    		null,
    		moveUpItem,
    		moveDownItem
    	});
    	toolBar.createTreePanel();
    	toolBar.selectTool (0);
    }    
   
    public void setCurrentNode(GameNode node)
    {
	getTree().setCurrent(node);
    }

    /**
     * Offers to save the document when {@code document.isListening()} is
     * true, then applies state 2 unless cancelled.
     */
    public void confirmClose()
    {
	((NoteEditorPane)getEditor()).refresh();

	// Only a document whose isListening() is true gets the three-button prompt; otherwise the
	// panel goes straight to state 2.
	if (document.isListening())
	{
	    String save = Strings.getMessage(1436228521);
	    String dontSave = Strings.getMessage(1436228522);
	    String cancel = Strings.getMessage(720104027);
	    new ActionRequest(Strings.getMessage(1096335307),
		(document.getFile() == null)
		    ? Strings.getMessage(1096335335)
		    : Strings.formatMessageWith(
			1096335334, document.getFile()),
		2, this, new String[]{ save, dontSave, cancel },
		new ActionListener() {
	    public void actionPerformed(ActionEvent ev)
	    {
		String cmd = ev.getActionCommand();
		// Answers are matched by button text, so the three labels must differ. Cancel changes
		// nothing, don't-save closes at once, and save without a file hands over to
		// saveWithDialog(true), which closes only if the chosen file is written.
		if (cmd.equals(cancel))
		    return;
		else if (cmd.equals(dontSave))
		    applyState(2);
		else if (document.getFile() == null)
		    saveWithDialog(true);
		else
		{
		    try
		    {
			document.save();
			// Reached only when save() did not throw, so a failed write keeps the panel open and
			// shows the error instead.
			applyState(2);
		    }
		    catch (IOException e)
		    {
			String msg = e.getMessage();
			// An IOException may carry no message; toString() then still gives at least the
			// exception class.
			if (msg == null)
			    msg = e.toString();
			new ErrorDialog(Strings.formatMessage(
			    1096335306, new Object[]
			    { document.getFile(), msg }));
		    }
		}
	    }
		});
	}
	else
	    applyState(2);
    }

    public MainFrame createView() { return new ViewFrame(getTree(), this, true); }

    public void save()
    {
	// The note editor is refreshed before each write here, just as in saveTo.
	try
	{
	    ((NoteEditorPane)getEditor()).refresh();
	    document.save();
	}
	catch (IOException e)
	{
	    String msg = e.getMessage();
	    if (msg == null)
		msg = e.toString();
	    new ErrorDialog(Strings.formatMessage(1096335306,
		new Object[] { document.getFile(), msg }));
	}
    }

    public void saveWithDialog(boolean close)
    {
	// Set before the chooser opens; if the chooser is cancelled, the flag stays as set until the
	// next saveWithDialog or saveTo.
	closeAfterSave = close;
	File file = FileChooser.chooseFile(
	    this, Strings.getMessage(1096335309), document.getFile(),
	    true);
	if (file != null)
	    saveTo(file);
    }

    public void saveTo(File file)
    {
	// A null file skips the write but still falls through to clear closeAfterSave.
	if (file != null)
	{
	    try
	    {
		((NoteEditorPane)getEditor()).refresh();
		document.saveTo(file);
		// Enabled after any successful write, even when it started disabled for a document with no
		// file.
		saveButton.setEnabled(true);
		if (closeAfterSave)
		    applyState(2);
	    }
	    catch (IOException e)
	    {
		closeAfterSave = false;
		new ErrorDialog(Strings.formatMessage(1096335306,
		    new Object[] { file, e.toString() }));
	    }
	}
	// Reset on every path, so a close request never carries over to a later save.
	closeAfterSave = false;
    }

    /**
     * Returns the URL of the help page for this type of panel.
     */
    public String getHelpUrl() { return "app/editor.html#goban"; }

    /**
     * Creates saveButton, then adds back, forward, navigation, save, save-as and close controls in
     * that order, ahead of whatever the base class adds.
     */
    public void addButtons(ArrayList v)
    {
	saveButton = new JButton(Strings.getMessage(1096335330));
	saveButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) { save(); }
	});
	JButton saveAsButton
	    = new JButton(Strings.getMessage(1096335332));
	saveAsButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev)
	    {
		saveWithDialog(false);
	    }
	});
	v.add(backButton);
	v.add(forwardButton);
	v.add(getNavigation().component);
	v.add(saveButton);
	v.add(saveAsButton);
	v.add(closeButton);
	super.addButtons(v);
    }

    private void createMenus()
    {
	JMenuItem print = new JMenuItem(Strings.getMessage(1096335326));
	print.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev)
	    {
		// Printing happens only if the print dialog returns true; a PrinterException from print()
		// is shown in an error dialog.
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPageable(new BoardPrinter(getTree()));
		job.setJobName(getTitle());
		if (job.printDialog())
		{
		    try
		    {
			job.print();
		    }
		    catch (PrinterException e)
		    {
			new ErrorDialog(Strings.formatMessage(
			    1096335327,
			    new Object[] { e.toString() }));
		    }
		}
	    }
	});
	infoItem.setText(Strings.getMessage(1096335316));
	JMenuItem detail = new JMenuItem(
	    Strings.getMessage(1096335319));
	detail.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev)
	    {
		if (!infoDialog.bringToFront())
		    infoDialog.attach(new DetailView(getTree(), EditorPanel.this));
	    }
	});
	JMenuItem load = new JMenuItem(
	    Strings.getMessage(1096335339));
	load.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) { loadGame(); }
	});
	addMenuItems(new JMenuItem[]
	{
	    infoItem,
	    exportItem,
	    detail,
	    null,
	    print,
	    load,
	    null,
	    ExtraMenu.create(this),
	    ApplyModeDialog.createMenuItem(this)
	});
    }

    /**
     * Adds a property to the given node, or to the current node if null.
     * A property of type 14, or of type 17 on a node that has a type 14
     * property, goes into a new child node instead.
     */
    public void addProperty(GameNode node, Attribute prop)
    {
	// Example: a type 17 property aimed at a node that already has a type 14 property creates a
	// child and goes on that child, with the selection moving to the child if the target was
	// current; on a node without type 14 it stays on that node.
	if (node == null)
	    node = getTree().getCurrent();
	if (prop.type == 14 || prop.type == 17)
	{
	    if (prop.type == 14
		|| node.getAttribute(14) != null)
	    {
	    	GameNode child = getTree().addChild(node);
		// The current node follows only if the target was the current one; adding to another node
		// leaves the selection alone.
		if (node == getTree().getCurrent())
		    getTree().setCurrent(child);
		node = child;
	    }
	}
	node.addAttribute(prop);
    }

    /**
     * Removes a property from the given node.
     */
    public void removeProperty(GameNode node, Attribute prop)
    {
	node.removeAttribute(prop);
    }

    /**
     * Adds a child node to the given node.
     *
     * @param changeCurrent if true, the new child becomes the current node.
     */
    public void addNode(GameNode node, boolean changeCurrent)
    {
	GameNode child = getTree().addChild(node);
	if (changeCurrent)
	    getTree().setCurrent(child);
    }

    /**
     * Replaces the current node's type 26 property with one holding the
     * given value and passes the value to the board.
     *
     * @return false, with nothing changed, if
     * {@code getBoard().isScoring()} is true.
     */
    public boolean setTurn(int color)
    {
	if (getBoard().isScoring())
	    return false;
	// Removed first so the new value replaces an earlier one instead of sitting beside it.
	getTree().getCurrent().removeAttribute(26);
	Attribute prop = new Attribute(26, color);
	if (!getTree().getCurrent().contains(prop))
	    getTree().addProp(prop);
	getBoard().setTurn(color);	
	return true;
    }

    /**
     * If clearGroup is true, removes all properties of types 23 and 22 from
     * the current node; otherwise turns off the tool bar's mark at
     * {@link BoardPoint#PASS}.
     */
    public void clearMarkup(boolean clearGroup)
    {
	EditorHost host = getTree();
	GameNode node = host.getCurrent();
	if (clearGroup)
	{
	    // Removes one property per pass until getAttribute finds none, so every type 23 property
	    // goes, however many there are.
	    for (int i = 0; ; i++)
	    {
		Attribute attr = host.getCurrent().getAttribute(23);
		if (attr == null)
		    break;
		node.removeAttribute(attr);
	    }
	    for (int i = 0; ; i++)
	    {
		Attribute attr = host.getCurrent().getAttribute(22);
		if (attr == null)
		    break;
		node.removeAttribute(attr);
	    }	    
	}
	else
	{  
	     toolBar.toggleMark(BoardPoint.PASS, false);
	}
    }

    private void loadGame()
    {
	// A cancelled chooser ends the load with nothing changed.
	File file = FileChooser.chooseFile(this,
	    Strings.getMessage(1096335339), (String)null, false);
	if (file == null)
	    return;
	SgfFile doc = null;
	String error = null;
	try
	{
	    doc = new SgfFile(file);
	}
	catch (IOException e) { error = e.toString(); }
	catch (SgfException e) { error = e.getMessage(); }
	// Either exception becomes a message for the error dialog; only a parsed document goes on.
	if (error != null)
	{
	    new ErrorDialog(Strings.formatMessage(1096335340,
		new Object[] { file, error }), this);
	    return;
	}
	int size = doc.gameTree.root.getAttribute(0)
	    .getRules().getBoardSize();
	// The loaded game must use this board's size; on a mismatch both sizes go into the error and
	// the tree is untouched.
	if (size != getBoard().size)
	{
	    new ErrorDialog(Strings.formatMessage(1096335341,
		new Object []{ Integer.valueOf(getBoard().size),
		Integer.valueOf(size) }), this);
	    return;
	}
	EditorHost host = getTree();
	// The root properties picked by collectNodes are compared; only if the lists differ is a new
	// child made under the root, otherwise the loaded branches hang straight off the root.
	ArrayList mine = collectNodes(host), theirs
	    = collectNodes(doc.gameTree);
	GameNode loaded = host.root;
	if (!mine.equals(theirs))
	{
	    // Root properties differ: put both sets on a new child of the root.
	    loaded = host.addChild(host.root);
	    Iterator iter = mine.iterator();
	    while (iter.hasNext())
	    {
		Attribute prop = (Attribute)iter.next();
		// Each collected property of this tree is copied as a type 17 property with argument 2 at
		// the same point.
		loaded.addAttribute(new Attribute(17,
		    2, prop.getPoint()));
	    }
	    iter = theirs.iterator();
	    while (iter.hasNext())
	    {
		Attribute prop = (Attribute)iter.next();
		// The loaded root's type 17 properties are copied as they are; its others, which
		// collectNodes limits to type 14, become type 17 with the same argument and point.
		if (prop.type == 17)
		{
		    System.err.println("Adding " + prop);
		    loaded.addAttribute(prop);
		}
		else
		{
		    loaded.addAttribute(new Attribute
			(17, prop.getArgument(), prop.getPoint()));
		    
		}
	    }
	}
	// The selection is saved and put back at the end, and current is set to loaded again before
	// every attach, so each loaded child goes under the same node whatever the previous attach did
	// to the current node.
	GameNode selected = host.getCurrent();
	Iterator iter = doc.gameTree.root.getChildren().iterator();
	while (iter.hasNext())
	{
	    host.setCurrent(loaded);
	    host.attachNode((GameNode)iter.next());    
	}
	host.setCurrent(selected);
    }

    /**
     * Keeps root properties of type 14 and of type 17 whose argument is not 2; since && binds
     * tighter than ||, a type 14 property is kept whatever its argument. ArrayList.equals compares
     * order, so loadGame's test is order-sensitive.
     */
    private static ArrayList collectNodes(EditorHost host)
    {
	ArrayList result = new ArrayList();
	Iterator iter = host.root.attributes();
	while (iter.hasNext())
	{
	    Attribute prop = (Attribute)iter.next();
	    if (prop.type == 17
		&& prop.getArgument() != 2
		|| prop.type == 14)
		result.add(prop);
	}
	return result;
    }
    /**
     * @return the cutItem
     */
    public static JMenuItem getCutItem(EditorPanel panel) {
           return panel.cutItem;
    }

    /**
     * @return the moveUpItem
     */
    public static JMenuItem getMoveUpItem(EditorPanel panel) {
           return panel.moveUpItem;
    }

    /**
     * @return the moveDownItem
     */
    public static JMenuItem getMoveDownItem(EditorPanel panel) {
           return panel.moveDownItem;
    }

    /**
     * @param cutNode the cutNode to set
     */
    public static GameNode setCutNode(EditorPanel panel, GameNode cutNode) {
           // Returns the value just assigned.
           return panel.cutNode=cutNode;
    }

    /**
     * @return the pasteItem
     */
    public static JMenuItem getPasteItem(EditorPanel panel) {
           return panel.pasteItem;
    }

    /**
     * @return the cutNode
     */
    public static GameNode getCutNode(EditorPanel panel) {
           return panel.cutNode;
    }

    /**
     * Lets other classes call applyState on the panel; applyStateTo does the same.
     */
    public static void applyStateFrom(EditorPanel panel, int state) {
           panel.applyState(state); 
    }

    /**
     * @return the document
     */
    public static SgfFile getDocument(EditorPanel panel) {
           return panel.document;
    }

    public static void applyStateTo(EditorPanel panel, int state) {
           panel.applyState(state);
    }

    /**
     * @return the infoDialog
     */
    public static DetailPanel getInfoDialog(EditorPanel panel) {
           return panel.infoDialog;
    }

    /**
     * Runs the same load as the load menu item, chooser included.
     */
    public static void runLoad(EditorPanel panel) {
           panel.loadGame();
    }
}
