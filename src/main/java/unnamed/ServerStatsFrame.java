/*
 * Shows server statistics in a window that stays hidden until the first reply arrives. The
 * constructor builds the labels, requests stats from the context and starts a one-second Swing
 * timer. Every 60 ticks a new request is made, and each tick refreshes the uptime once the server
 * start time is known. Replies reach onEvent, which fills the summary, counters and four-row table
 * and, on the first reply, attaches the window to the parent and shows it. refreshPending keeps at
 * most one request outstanding, and dispose stops the timer.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.MatteBorder;

public class ServerStatsFrame extends MainFrame
	implements ActionListener, BoardListener
{
	public ServerStatsFrame(AppContext context, MainFrame parent)
	{
		super(Strings.get(-903340605), parent);
		startTime = 0L;
		tickCount = 0;
		refreshPending = false;
		// Kept until the first reply, so the window is attached and shown only once data exists.
		pendingFrame = parent;
		this.context = context;
		ItemAction.attachFrame(context, this);
		getContentPane().setLayout(new ConstraintLayout());
		JPanel panel = createPanel(new ConstraintLayout());
		getContentPane().add("xGrow=t,xSpan=2", panel);
		panel.add("xGrow=t", labeledPanel(-903340604, summaryLabel = new JLabel("", SwingConstants.RIGHT)));
		panel.add("x=0", labeledPanel(-903340575, dateLabel = new JLabel("", SwingConstants.RIGHT)));
		panel.add("x=0", labeledPanel(-903340577, uptimeLabel = new JLabel("", SwingConstants.RIGHT)));
		JPanel statsPanel = createPanel(new ConstraintLayout());
		getContentPane().add("x=0", statsPanel);
		statsPanel.add("xGrow=t,xBorder=0", labeledPanel(-903340766, statLabelF = new JLabel("", SwingConstants.RIGHT)));
		statsPanel.add("xGrow=f", new JLabel(Strings.get(-903340692)));
		statsPanel.add("x=0", statLabelE = new JLabel("", SwingConstants.RIGHT));
		statsPanel.add(new JLabel(Strings.get(-903340790)));
		statsPanel.add("x=0", labeledPanel(-903340765, statLabelI = new JLabel("", SwingConstants.RIGHT)));
		statsPanel.add(new JLabel(Strings.get(-903340692)));
		statsPanel.add("x=0", statLabelG = new JLabel("", SwingConstants.RIGHT));
		statsPanel.add(new JLabel(Strings.get(-903340790)));
		statsPanel.add("x=0", statLabelH = new JLabel("", SwingConstants.RIGHT));
		statsPanel.add(new JLabel(Strings.get(-903340493)));
		statsPanel.add("x=0", labeledPanel(-903340621, messagesLabel = new JLabel("", SwingConstants.RIGHT)));
		statsPanel.add(new JLabel(Strings.get(-903340684)));
		JPanel tablePanel = createPanel(new ConstraintLayout());
		// Cells draw only top and left edges so that neighbours share single lines; the right
		// column adds a right edge and the last row a bottom edge.
		MatteBorder border = BorderFactory.createMatteBorder(1, 1, 0, 0, Color.black);
		MatteBorder rightBorder = BorderFactory.createMatteBorder(1, 1, 0, 1, Color.black);
		getContentPane().add("x=0", tablePanel);
		JLabel label = null;
		// Empty grey corner cell above the row titles.
		tablePanel.add("xGrow=f,yGrow=t,xBorder=0,yBorder=0", label = new JLabel());
		label.setBorder(border);
		label.setBackground(Color.gray);
		label.setOpaque(true);
		tablePanel.add("xGrow=t", label = new JLabel(Strings.get(-903340767), SwingConstants.CENTER));
		label.setBorder(border);
		label.setBackground(Color.gray);
		label.setOpaque(true);
		tablePanel.add(label = new JLabel(Strings.get(-903340694), SwingConstants.CENTER));
		label.setBorder(rightBorder);
		label.setBackground(Color.gray);
		label.setOpaque(true);
		int rowTitles[] = {
			-903340572, -903340815, -903340617, -903340722
		};
		for (int i = 0; i < rowTitles.length; i++)
		{
			tablePanel.add("x=0,xGrow=f", label = new JLabel(Strings.get(rowTitles[i])));
			// the last row also gets a bottom border
			if (i == rowTitles.length - 1)
			{
				border = BorderFactory.createMatteBorder(1, 1, 1, 0, Color.black);
				rightBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.black);
			}
			label.setBorder(border);
			label.setBackground(Color.gray);
			label.setOpaque(true);
			// Row i uses valueLabels[2i] and [2i+1], so four rows fill all eight slots; a dash
			// shows until data arrives.
			tablePanel.add(valueLabels[i * 2] = new JLabel("-", SwingConstants.CENTER));
			valueLabels[i * 2].setBorder(border);
			tablePanel.add(valueLabels[i * 2 + 1] = new JLabel("-", SwingConstants.CENTER));
			valueLabels[i * 2 + 1].setBorder(rightBorder);
		}

		getContentPane().add("x=0,xSpan=1", closeButton = new JButton(Strings.get(1436228518)));
		closeButton.addActionListener(this);
		getContentPane().add(helpButton = new JButton(Strings.get(1436228516)));
		helpButton.addActionListener(this);
		// The first request goes out at once rather than after sixty timer ticks.
		requestRefresh();
		refreshTimer = new Timer(1000, this);
		refreshTimer.start();
	}

	/**
	 * Skips the call while a reply is awaited; onEvent clears the flag.
	 */
	private void requestRefresh()
	{
		if (!refreshPending)
		{
			context.requestStats(this);
			refreshPending = true;
		}
	}

	/**
	 * Any source other than the two buttons is treated as the timer.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == closeButton)
			dispose();
		else
		if (event.getSource() == helpButton)
		{
			Resources.openHelp("serverStatsWin.html");
		} else
		{
			// timer tick: refresh the stats once a minute
			tickCount++;
			if (tickCount >= 60)
			{
				requestRefresh();
				// The count restarts even when requestRefresh skipped the request because one was
				// still pending.
				tickCount = 0;
			}
			if (isVisible() && startTime != 0L)
				updateUptime();
		}
	}

	/**
	 * Splits the elapsed milliseconds by 86,400,000 per day, 3,600,000 per hour, 60,000 per minute
	 * and 1,000 per second; 90,061,000 ms shows 1 day, 1 hour, 1 minute and 1 second.
	 */
	private void updateUptime()
	{
		long elapsed = System.currentTimeMillis() - startTime;
		int days = (int)(elapsed / 0x5265c00L);
		elapsed -= days * 0x5265c00L;
		int hours = (int)(elapsed / 0x36ee80L);
		elapsed -= hours * 0x36ee80L;
		int minutes = (int)(elapsed / 60000L);
		elapsed -= minutes * 60000L;
		int seconds = (int)(elapsed / 1000L);
		Object args[] = {
			new Integer(days), new Integer(hours), new Integer(minutes), new Integer(seconds)
		};
		uptimeLabel.setText(Strings.get(-903340764, args));
	}

	public void onEvent(Event event)
	{
		refreshPending = false;
		ServerStats stats = (ServerStats)event.data;
		summaryLabel.setText(Strings.get(-669080761, new Object[] {
			new Integer(stats.countA), new Integer(stats.countB), new Integer(stats.countC)
		}));
		// startTime 0 means not yet known, so the start date is formatted once, from the first
		// reply.
		if (startTime == 0L)
		{
			dateLabel.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(startTime = stats.startTime)));
			updateUptime();
		}
		for (int i = 0; i < valueLabels.length; i += 2)
		{
			valueLabels[i].setText(numberFormat.format(stats.firstOf(i / 2)));
			// Alignment switches to right once numbers replace the centred placeholder.
			valueLabels[i].setHorizontalAlignment(SwingConstants.RIGHT);
			valueLabels[i + 1].setText(numberFormat.format(stats.secondOf(i / 2)));
			valueLabels[i + 1].setHorizontalAlignment(SwingConstants.RIGHT);
		}

		statLabelE.setText(numberFormat.format(stats.statE));
		statLabelF.setText(numberFormat.format(stats.statF));
		statLabelH.setText(numberFormat.format(stats.statH));
		statLabelI.setText(numberFormat.format(stats.statI));
		statLabelG.setText(numberFormat.format(stats.statG));
		// Weighted running average, new = (old*(n+1) + delay + 2)/(n+2) with n capped at 4. From 0
		// with n 0 and delay 10 it becomes 6; with n 4, old 10 and delay 40 it becomes 15.
		averageDelay = (averageDelay * (sampleCount + 1) + stats.delay + 2L) / (sampleCount + 2);
		if (sampleCount < 4)
			sampleCount++;
		messagesLabel.setText(numberFormat.format(stats.delay));
		// the window is shown once the first stats have arrived
		if (pendingFrame != null)
		{
			attachTo(pendingFrame);
			setResizable(false);
			setVisible(true);
			pendingFrame = null;
		}
	}

	/**
	 * Default-locale format with grouping, shared by all instances as a static field.
	 */
	private static NumberFormat createNumberFormat()
	{
		NumberFormat format = NumberFormat.getInstance();
		format.setGroupingUsed(true);
		return format;
	}

	/**
	 * The caption keeps its natural width while the component grows to fill the row.
	 */
	private JComponent labeledPanel(int textId, JComponent component)
	{
		JPanel panel = new JPanel(new ConstraintLayout());
		panel.add(new JLabel(Strings.get(textId)));
		panel.add("xGrow=t", component);
		return panel;
	}

	/**
	 * Stopping the timer prevents further ticks from making requests after the window is closed.
	 */
	public void dispose()
	{
		refreshTimer.stop();
		super.dispose();
	}

	private final AppContext context;
	private final JLabel summaryLabel;
	private final JLabel dateLabel;
	private final JLabel uptimeLabel;
	private final JLabel messagesLabel;
	private final JLabel statLabelE;
	private final JLabel statLabelF;
	private final JLabel statLabelG;
	private final JLabel statLabelH;
	private final JLabel statLabelI;
	private final JLabel valueLabels[] = new JLabel[8];
	private MainFrame pendingFrame;
	private long startTime;
	private final JButton closeButton;
	private final JButton helpButton;
	private final Timer refreshTimer;
	private int tickCount;
	private boolean refreshPending;
	private static final NumberFormat numberFormat = createNumberFormat();
	private int sampleCount;
	private long averageDelay;

}
