package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The rank graph of the signed-in user. The graph asks for its values when it is first painted;
 * they come from the user's details record once the details have been fetched (the request opens
 * the details window too).
 */
public class AppletRatings extends MainFrame
    implements BoardListener, ActionListener
{
    private final AppContext context;
    private final ChartComponent chart;
    private final JButton closeButton;
    private ProjectRecord record;

    public AppletRatings(final AppContext context, Connection parent) {
        super(Strings.getMessage(-903340471), parent);
        this.context = context;
        ItemAction.attachFrame(context, this);
        final Author user = context.getUser();
        chart = new ChartComponent(user.name, new Runnable() {
            public void run() {
                load(user);
            }
        }, LocalizedBase.current());
        // UIManager.getInt gives 0 when the key is not set, leaving a zero preferred size.
        int fontH = javax.swing.UIManager.getInt("org.garbefen.fontH");
        // 30 by 15 font heights: a font height of 12 gives 360 x 180 pixels.
        chart.setPreferredSize(new Dimension(fontH * 30, fontH * 15));
        getContentPane().setLayout(new ConstraintLayout());
        getContentPane().add("xGrow=t,yGrow=t", chart);
        getContentPane().add("x=0,yGrow=f",
            closeButton = new JButton(Strings.getMessage(1436228518)));
        closeButton.addActionListener(this);
        pack();
        attachTo(parent);
        setVisible(true);
    }

    /**
     * Takes the values from the user's details record, or asks for the details when there is none
     * yet.
     */
    private void load(Author user) {
        // The details record is kept under "F3:" and the user's id.
        record = (ProjectRecord)context.objects.get("F3:" + user.getId());
        if (record == null) {
            // Asking for the details opens the details window as well.
            context.openDetails(user.name);
            return;
        }
        // The listener is added before the values are read, and the record is kept so dispose can
        // remove it.
        record.addListener(this);
        short[] values = record.getValues();
        // Null values leave the graph as it was.
        if (values != null)
            chart.setSamples(values);
    }

    /** Event 0x22 brings the values of the graph. */
    public void onEvent(Event e) {
        // Other event types are ignored.
        if (e.type == 0x22)
            chart.setSamples((short[])e.data);
    }

    public void actionPerformed(ActionEvent e) {
        dispose();
    }

    public void dispose() {
        // The record is null when load never found one.
        if (record != null)
            record.removeListener(this);
        super.dispose();
    }

    /**
     * Whether a recent game can be loaded now: not by a guest, and not while the user is playing
     * a game.
     */
    public static boolean canOpen(GameRecord record, AppContext context) {
        // The record plays no part; only the user's state decides.
        Author user = context.getUser();
        return !user.isGuest() && !user.isPlaying();
    }
}
