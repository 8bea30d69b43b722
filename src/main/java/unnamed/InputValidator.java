package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * The details window of a user, opened when the server sends the user's details record: the
 * picture, the personal fields (editable by the user and by administrators), the dates, the rank
 * graph and the list of the user's games. The user may upload a picture from here. Subclasses
 * choose how the game list draws its rows.
 */
public abstract class InputValidator extends MainFrame
    implements BoardListener, ActionListener
{
    /** Message ids of the form's own texts. */
    private static final int READ_ONLY = 2100000041, ANONYMOUS = 2100000042,
        UPLOAD = 2100000043, EMPTY_NAME = 2100000040;

    /** Longest name, address and info text the form accepts. */
    private static final int MAX_TITLE = 50, MAX_AUTHOR = 80, MAX_SUMMARY = 1000;

    public final ProjectRecord record;
    private final AppContext context;
    private final ActionTextField titleField = new ActionTextField();
    private final ActionTextField authorField = new ActionTextField();
    private final TextArea summaryArea = new TextArea();
    private final JCheckBox publishedBox = new JCheckBox(Strings.getMessage(-903340714));
    private final JCheckBox readOnlyBox = new JCheckBox(Strings.getMessage(READ_ONLY));
    private final JCheckBox anonymousBox = new JCheckBox(Strings.getMessage(ANONYMOUS));
    private final JLabel datesLabel = new JLabel();
    private final ImagePanel picture = new ImagePanel(141, 200);
    private final ChartComponent chart;
    private final SortedListModel games;
    private final JButton saveButton;
    private final JButton closeButton;
    private final JButton uploadButton;
    /**
     * A separate listener, because this class's own onEvent already serves the record's events.
     */
    private final BoardListener archiveListener = new BoardListener() {
        public void onEvent(Event e) {
            archiveEvent(e);
        }
    };

    public InputValidator(ProjectRecord record, MainFrame parent, AppContext context) {
        super(Strings.formatMessageWith(-903340573, record.owner.name), parent);
        this.record = record;
        this.context = context;
        ItemAction.attachFrame(context, this);
        // The fields are editable on the user's own record, or for users of level 4 and above.
        boolean editable = record.isCurrent() || context.getUser().getLevel() >= 4;

        JPanel fields = createPanel(new ConstraintLayout());
        fields.add(new JLabel(Strings.getMessage(-903340634)));
        fields.add("xGrow=t", titleField);
        fields.add("x=0,xGrow=f", new JLabel(Strings.getMessage(-903340747)));
        fields.add("xGrow=t", authorField);
        fields.add("x=0,xSpan=2", publishedBox);
        fields.add("x=0", readOnlyBox);
        fields.add("x=0", anonymousBox);
        fields.add("x=0", datesLabel);
        fields.add("x=0", new JLabel(Strings.getMessage(-903340672)));
        fields.add("x=0,yGrow=t", new JScrollPane(summaryArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
        titleField.setEnabled(editable);
        authorField.setEnabled(editable);
        summaryArea.setEditable(editable);
        publishedBox.setEnabled(editable);
        readOnlyBox.setEnabled(editable);
        anonymousBox.setEnabled(editable);

        // The chart calls this to fill itself. It sets samples only when the record has them;
        // event 0x22 sets them too.
        chart = new ChartComponent(record.owner.name, new Runnable() {
            public void run() {
                short[] values = InputValidator.this.record.getValues();
                if (values != null)
                    InputValidator.this.chart.setSamples(values);
            }
        }, LocalizedBase.current());
        // The chart size follows the font height: with fontH 12 it asks for 240 by 96.
        int fontH = UIManager.getInt("org.garbefen.fontH");
        chart.setPreferredSize(new java.awt.Dimension(fontH * 20, fontH * 8));

        // Newest game first.
        games = new SortedListModel(new Comparator() {
            public int compare(Object o1, Object o2) {
                long t1 = ((DatedRecord)o1).timestamp, t2 = ((DatedRecord)o2).timestamp;
                // Compares instead of subtracting, because the difference of two longs could
                // overflow an int result.
                return t1 < t2 ? 1 : t1 > t2 ? -1 : 0;
            }
        });
        ListSource gameList = new ListSource(createRenderer(), 8, new StateListener() {
            public void onEvent(StateEvent e) {
                // A click on a game loads it.
                InputValidator.this.context.loadGame(((DatedRecord)e.data).timestamp);
            }
        }, games);

        getContentPane().setLayout(new ConstraintLayout());
        getContentPane().add("xGrow=f,yGrow=f", picture);
        getContentPane().add("xGrow=t,yGrow=t", fields);
        getContentPane().add("x=0,xSpan=2,xGrow=t,yGrow=f", chart);
        getContentPane().add("x=0,yGrow=t", gameList);
        JPanel buttons = createPanel(new ConstraintLayout());
        getContentPane().add("x=0,yGrow=f", buttons);
        saveButton = new JButton(Strings.getMessage(1436228518));
        uploadButton = new JButton(Strings.getMessage(UPLOAD));
        closeButton = new JButton(Strings.getMessage(1436228510));
        buttons.add("xGrow=t", saveButton);
        buttons.add("xGrow=t", uploadButton);
        buttons.add("xGrow=t", closeButton);
        // Only the user may upload a picture for the account.
        uploadButton.setEnabled(record.isCurrent());
        saveButton.addActionListener(this);
        uploadButton.addActionListener(this);
        closeButton.addActionListener(this);

        // The fields are filled before listening; later changes arrive as event 0x20.
        showFields();
        record.addListener(this);
        // The games arrive through this listener under the owner's key. dispose removes it again.
        context.addListener(record.owner.key, archiveListener);
        ItemAction.findIn(context).loadImage(record.owner, getToolkit(), picture);
        pack();
        attachTo(parent);
        setVisible(true);
    }

    /** Returns the renderer of the game list's rows. */
    public abstract CellRenderer createRenderer();

    private void showFields() {
        titleField.setText(record.getTitle());
        authorField.setText(record.getAuthor());
        // A null summary shows as empty text.
        summaryArea.setText(record.getSummary() == null ? "" : record.getSummary());
        publishedBox.setSelected(record.isPublished());
        readOnlyBox.setSelected(record.isReadOnly());
        anonymousBox.setSelected(record.isAnonymous());
        // Short date and time in the default locale, shown as created, a dash, then modified.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        datesLabel.setText(format.format(record.getCreated()) + " \u2014 "
            + format.format(record.getModified()));
    }

    /** Event 0x20 brings new field values, 0x22 the rank graph. */
    public void onEvent(Event e) {
        switch (e.type) {
        case 0x20:
            showFields();
            break;
        case 0x22:
            chart.setSamples((short[])e.data);
            break;
        }
    }

    /** The user's games: 35 a whole list, 36 one game added or changed, 37 one removed. */
    private void archiveEvent(Event e) {
        switch (e.type) {
        // The items are added to whatever the model already holds.
        case 35:
            for (Iterator it = ((ItemSource)e.source).getItems().iterator(); it.hasNext();)
                games.add(it.next());
            break;
        case 36:
            games.add(e.data);
            break;
        case 37:
            games.remove(e.data);
            break;
        }
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == saveButton) {
            // OK saves what the user may edit (save sends nothing when no field changed) and
            // closes.
            if (titleField.isEnabled()) {
                // validate shows its own error, and returning keeps the window open for
                // correction.
                if (!validate(titleField.getText(), authorField.getText(), summaryArea.getText(), false))
                    return;
                // The owner's enabled state and level go back unchanged, because this form edits
                // neither.
                record.save(titleField.getText(), record.owner.isEnabled(), summaryArea.getText(),
                    anonymousBox.isSelected(), readOnlyBox.isSelected(), authorField.getText(),
                    publishedBox.isSelected(), record.owner.getLevel());
            }
            dispose();
        } else if (source == uploadButton) {
            new ImageUploadFrame(this, context);
        } else if (source == closeButton) {
            dispose();
        }
    }

    /**
     * Undoes both listeners from the constructor and unregisters the record. Both OK and Close end
     * here.
     */
    public void dispose() {
        record.removeListener(this);
        context.removeListener(record.owner.key, archiveListener);
        record.unregister();
        super.dispose();
    }

    /**
     * Checks the fields of a user's form: the name, address and info text must not be longer
     * than the form allows, and with nameRequired set the name must not be empty. Shows an error
     * and returns false when a field fails.
     */
    public static boolean validate(String title, String author, String summary,
            boolean nameRequired) {
        // With nameRequired false, as this window passes, an empty name is accepted.
        if (nameRequired && title.trim().length() == 0) {
            new ErrorDialog(Strings.getMessage(EMPTY_NAME));
            return false;
        }
        // Only the first field over its limit is reported, checked title, then author, then
        // summary. A 60-character title with a 2000-character summary reports 50.
        int limit = title.length() > MAX_TITLE ? MAX_TITLE
            : author.length() > MAX_AUTHOR ? MAX_AUTHOR
            : summary.length() > MAX_SUMMARY ? MAX_SUMMARY : -1;
        // -1 means every field fits.
        if (limit >= 0) {
            new ErrorDialog(Strings.formatNumber(-903340583, limit));
            return false;
        }
        return true;
    }
}
