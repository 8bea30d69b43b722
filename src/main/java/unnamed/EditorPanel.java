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
    private SgfFile document;

    private final DetailPanel history = new DetailPanel();

    /**
     * Whether to apply state 2 after the next successful "save as".
     */
    private boolean saveAfterLoad = false;

    private JButton saveButton;

    private boolean initialized = true;

    private final BoardToolPanel toolBar;

    private DetailPanel buffer = new DetailPanel();

    private final JMenuItem insertItem
	= new JMenuItem(Strings.getMessage(1096335311));
    private final JMenuItem removeItem
	= new JMenuItem(Strings.getMessage(1096335324));
    private final JMenuItem moveUpItem
	= new JMenuItem(Strings.getMessage(1096335337));
    private final JMenuItem moveDownItem
	= new JMenuItem(Strings.getMessage(1096335312));

    /**
     * The node taken out by {@link #insertItem}, to be attached again by
     * {@link #removeItem}.
     */
    private GameNode selectedNode = null;

    /**
     * Recomputes which tree-editing items are usable for the current node. It reads nothing from
     * the event, so it may be called with null.
     */
    private final BoardListener selectionListener = new BoardListener() {
	public void onEvent(Event event)
	{
	    GameNode current = getHost().getCurrent();
	    GameNode parent = current.parent;
	    // The root has no parent, so it cannot be taken out of the tree.
	    insertItem.setEnabled(parent != null);
	    // Moving needs a sibling; moving up is disabled for the first child and moving down for
	    // the last child.
	    moveUpItem.setEnabled(parent != null && parent.childCount() > 1
		&& current != parent.childAt(0));
	    moveDownItem.setEnabled(parent != null && parent.childCount() > 1
		&& current != parent.childAt(parent.childCount() - 1));
	}
    };

    public EditorPanel(SgfFile node)
    {
	super();
	setup(node.gameTree, new SplitLayout(this));
	document = node;
	createMenus();
	setEditable(true);
	// saveButton must already exist here; addButtons creates it. Plain saving is offered only once
	// the document has a file, and saveTo turns it on after a successful save as.
	saveButton.setEnabled(document.getFile() != null);
	insertItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event)
	    {
		// Takes the current node out of the tree and keeps it in selectedNode so that removeItem
		// can attach it again.
		getHost().removeNode(selectedNode = getHost().getCurrent());
		removeItem.setEnabled(true);
	    }
	});
	removeItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event)
	    {
		getHost().attachNode(selectedNode);
	    }
	});
	// Stays disabled until insertItem has stored a node, so attachNode is not reached with the
	// initial null.
	removeItem.setEnabled(false);
	moveUpItem.addActionListener(new ActionListener() {
	    final private int offset = -1;
	    public void actionPerformed(ActionEvent event)
	    {
		getHost().getCurrent().parent.shiftChild(offset);
	    }
	});
	moveDownItem.addActionListener(new ActionListener() {
	    final private int offset = 1;
	    public void actionPerformed(ActionEvent event)
	    {
		getHost().getCurrent().parent.shiftChild(offset);
	    }
	});
	getHost().addListener(selectionListener);
	// Sets the initial enabled state before any selection event arrives.
	selectionListener.onEvent(null);
	toolBar = new BoardToolPanel(this);
    	toolBar.buildMenu(new JComponent[]
    	{
    		null,
    		insertItem,
    		removeItem,
    		null,
    		moveUpItem,
    		moveDownItem
    	});
    	toolBar.createBoardCanvas();
    	toolBar.selectTool (0);
    }    
   
    public void setCurrentNode(GameNode node)
    {
	getHost().setCurrent(node);
    }

    /**
     * Offers to save the document when {@code document.isListening()} is
     * true, then applies state 2 unless cancelled.
     */
    public void confirmClose()
    {
	((NoteEditorPane)getEditor()).refresh();

	// With nothing pending, state 2 is applied at once without asking.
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
		// Cancel leaves the panel untouched. For a document with no file, state 2 waits for
		// saveWithDialog(true) to succeed.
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
			// State 2 is applied only after the save succeeded. On failure the error is shown and
			// the panel stays.
			applyState(2);
		    }
		    catch (IOException e)
		    {
			// Some exceptions carry no message, so toString keeps the dialog text non-empty.
			String msg = e.getMessage();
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

    public MainFrame createView() { return new ViewFrame(getHost(), this, true); }

    public void save()
    {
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

    public void saveWithDialog(boolean confirmOnFailure)
    {
	// Set before the chooser so that saveTo knows whether to apply state 2.
	saveAfterLoad = confirmOnFailure;
	File file = FileChooser.chooseFile(
	    this, Strings.getMessage(1096335309), document.getFile(),
	    true);
	if (file != null)
	    saveTo(file);
    }

    public void saveTo(File file)
    {
	if (file != null)
	{
	    try
	    {
		((NoteEditorPane)getEditor()).refresh();
		document.saveTo(file);
		saveButton.setEnabled(true);
		if (saveAfterLoad)
		    applyState(2);
	    }
	    catch (IOException e)
	    {
		saveAfterLoad = false;
		new ErrorDialog(Strings.formatMessage(1096335306,
		    new Object[] { file, e.toString() }));
	    }
	}
	// Cleared on every path, so the request covers only this one save.
	saveAfterLoad = false;
    }

    /**
     * Returns the URL of the help page for this type of panel.
     */
    public String getHelpUrl() { return "app/editor.html#goban"; }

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
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPageable(new BoardPrinter(getHost()));
		job.setJobName(getJobName());
		// Printing happens only if the print dialog is confirmed.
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
		// Reuses the open detail view when there is one; otherwise a new one is attached.
		if (!history.bringToFront())
		    history.attach(new DetailView(getHost(), EditorPanel.this));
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
	// A property of type 14 always starts a new child node. Type 17 does so only when the target
	// already has a type 14 property.
	if (node == null)
	    node = getHost().getCurrent();
	if (prop.type == 14 || prop.type == 17)
	{
	    getHost().getCurrent();
	    if (prop.type == 14
		|| node.findProperty(14) != null)
	    {
	    	GameNode child = getHost().createChildOf(node);
		// The view follows the new child only when the target was the current node.
		if (node == getHost().getCurrent())
		    getHost().setCurrent(child);
		node = child;
	    }
	}
	node.addProperty(prop);
    }

    /**
     * Removes a property from the given node.
     */
    public void removeProperty(GameNode node, Attribute prop)
    {
	node.removeProperty(prop);
    }

    /**
     * Adds a child node to the given node.
     *
     * @param changeCurrent if true, the new child becomes the current node.
     */
    public void addNode(GameNode node, boolean changeCurrent)
    {
	GameNode child = getHost().createChildOf(node);
	if (changeCurrent)
	    getHost().setCurrent(child);
    }

    /**
     * Replaces the current node's type 26 property with one holding the
     * given value and passes the value to the board.
     *
     * @return false, with nothing changed, if
     * {@code getBoard().isScoring()} is true.
     */
    public boolean addMoveAt(int point)
    {
	// Checked first so that a refusal leaves the node and the board unchanged.
	if (getBoard().isScoring())
	    return false;
	getHost().getCurrent().clearProperty(26);
	Attribute prop = new Attribute(26, point);
	if (!getHost().getCurrent().hasProperty(prop))
	    getHost().addRootProperty(prop);
	getBoard().setTurn(point);	
	return true;
    }

    /**
     * If clearGroup is true, removes all properties of types 23 and 22 from
     * the current node; otherwise turns off the tool bar's mark at
     * {@link Point2#PASS}.
     */
    public void clearMarkup(boolean clearGroup)
    {
	EditorHost host = getHost();
	GameNode node = host.getCurrent();
	if (clearGroup)
	{
	    // Each pass removes one match and searches again until none is left. The search reads the
	    // current node, but removal uses the node captured above, so the current node must not
	    // change meanwhile.
	    for (int i = 0; ; i++)
	    {
		Attribute attr = host.getCurrent().findProperty(23);
		if (attr == null)
		    break;
		node.removeProperty(attr);
	    }
	    for (int i = 0; ; i++)
	    {
		Attribute attr = host.getCurrent().findProperty(22);
		if (attr == null)
		    break;
		node.removeProperty(attr);
	    }	    
	}
	else
	{  
	     toolBar.toggleMark(Point2.PASS, false);
	}
    }

    /**
     * Merges the variations of another file into this tree. Nothing is merged if the file cannot
     * be read or its board size differs.
     */
    private void loadGame()
    {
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
	// An IOException is reported by toString, which includes its class name. An SgfException is
	// reported by its message alone.
	if (error != null)
	{
	    new ErrorDialog(Strings.formatMessage(1096335340,
		new Object[] { file, error }), this);
	    return;
	}
	// Assumes that the loaded root has a type 0 property.
	int size = doc.gameTree.root.findProperty(0)
	    .getInfo().getBoardSize();
	if (size != getBoard().size)
	{
	    new ErrorDialog(Strings.formatMessage(1096335341,
		new Object []{ Integer.valueOf(getBoard().size),
		Integer.valueOf(size) }), this);
	    return;
	}
	EditorHost host = getHost();
	ArrayList mine = collectNodes(host), theirs
	    = collectNodes(doc.gameTree);
	GameNode loaded = host.root;
	// List equality depends on order, so the same root properties in a different order still count
	// as different.
	if (!mine.equals(theirs))
	{
	    // Root properties differ: put both sets on a new child of the root.
	    loaded = host.createChildOf(host.root);
	    Iterator iter = mine.iterator();
	    while (iter.hasNext())
	    {
		Attribute prop = (Attribute)iter.next();
		// This tree's own root properties are stored as type 17 with subtype 2.
		loaded.addProperty(new Attribute(17,
		    2, prop.getPoint()));
	    }
	    iter = theirs.iterator();
	    while (iter.hasNext())
	    {
		Attribute prop = (Attribute)iter.next();
		// Loaded type 17 properties are added as they are. Others are rewrapped as type 17,
		// keeping their subtype.
		if (prop.type == 17)
		{
		    System.err.println("Adding " + prop);
		    loaded.addProperty(prop);
		}
		else
		{
		    loaded.addProperty(new Attribute
			(17, prop.getSubtype(), prop.getPoint()));
		    
		}
	    }
	}
	// Remembered so that the selection is restored after the merge.
	GameNode selected = host.getCurrent();
	Iterator iter = doc.gameTree.root.children().iterator();
	while (iter.hasNext())
	{
	    // Reset before each attach so that every top-level child of the loaded file goes under
	    // loaded.
	    host.setCurrent(loaded);
	    host.attachNode((GameNode)iter.next());    
	}
	host.setCurrent(selected);
    }

    /**
     * Collects the root properties compared before a merge: type 14, and type 17 with any subtype
     * except 2. The && binds tighter than the ||.
     */
    private static ArrayList collectNodes(EditorHost host)
    {
	ArrayList result = new ArrayList();
	Iterator iter = host.root.properties();
	while (iter.hasNext())
	{
	    Attribute prop = (Attribute)iter.next();
	    if (prop.type == 17
		&& prop.getSubtype() != 2
		|| prop.type == 14)
		result.add(prop);
	}
	return result;
    }
    /**
     * @return the insertItem
     */
    public static JMenuItem getInsertItem(EditorPanel panel) {
           return panel.insertItem;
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
     * @param selectedNode the selectedNode to set
     */
    public static GameNode setSelectedNode(EditorPanel panel, GameNode selectedNode) {
           return panel.selectedNode=selectedNode;
    }

    /**
     * @return the removeItem
     */
    public static JMenuItem getRemoveItem(EditorPanel panel) {
           return panel.removeItem;
    }

    /**
     * @return the selectedNode
     */
    public static GameNode getSelectedNode(EditorPanel panel) {
           return panel.selectedNode;
    }

    /**
     * Same effect as applyStateTo.
     */
    public static void applyStateFrom(EditorPanel panel, int apply_node) {
           panel.applyState(apply_node); 
    }

    /**
     * @return the document
     */
    public static SgfFile getDocument(EditorPanel panel) {
           return panel.document;
    }

    public static void applyStateTo(EditorPanel panel, int apply_node) {
           panel.applyState(apply_node);
    }

    /**
     * @return the history
     */
    public static DetailPanel getHistory(EditorPanel panel) {
           return panel.history;
    }

    public static void runLoad(EditorPanel panel) {
           panel.loadGame();
    }
}
