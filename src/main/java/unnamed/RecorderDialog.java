/*
 * Records microphone audio into memory, plays it back, and shows status and a gain setting. Start
 * creates a new buffer and an AudioInputMonitor capturing into it, with a 60-second timer; Stop or
 * the timer ends capture through stopRecording, and Stop then plays the buffer through a
 * PeakPlayer that tracks the loudest sample. Recorder and player events are moved onto the Swing
 * thread and turned into status text and button states by updateStatus. The slider maps
 * logarithmically to the shared AudioInputMonitor volume.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RecorderDialog extends BaseDialog
		implements ActionListener, BoardListener, ChangeListener {
	private JButton startButton;
	private JButton stopButton;
	private AudioInputMonitor recorder;
	/**
	 * Replaced on each start, so playback always uses the latest recording only.
	 */
	private ByteArrayOutputStream audioBuffer;
	private PeakPlayer player;
	private Timer timeoutTimer;
	private TextBox statusArea;
	private JSlider gainSlider;

	public RecorderDialog() {
		super(Strings.getMessage(-382651048));

		addButton(Strings.getMessage(1436228514), this);

		getContent().add("xGrow=t,yGrow=f,xSpan=2",
				new TextBox(Strings.getMessage(-382651045), 40));

		startButton = new JButton(Strings.getMessage(-382651047));
		startButton.addActionListener(this);
		getContent().add("x=0,xSpan=1", startButton);

		stopButton = new JButton(Strings.getMessage(-382651046));
		stopButton.addActionListener(this);
		stopButton.setEnabled(false);
		getContent().add(stopButton);

		JPanel gainPanel = new JPanel(new BorderLayout());
		// Orientation 0 is horizontal; with 100 steps per doubling, -100 is half gain, 0 is unity
		// and 400 is 16 times.
		gainSlider = new JSlider(0, -100, 400,
				toSliderValue(AudioInputMonitor.getVolume()));
		gainSlider.setMinorTickSpacing(100);
		gainSlider.setPaintTicks(true);
		gainSlider.setPaintLabels(true);
		Hashtable labelTable = new Hashtable();
		Font defaultFont = UIManager.getFont("Label.font");
		Font smallFont = defaultFont.deriveFont(defaultFont.getSize() * .75f);
		JLabel label = new JLabel(Strings.getMessage(-382651034));
		label.setFont(smallFont);
		labelTable.put(new Integer(0), label);
		label = new JLabel(Strings.getMessage(-382651033));
		label.setFont(smallFont);
		labelTable.put(new Integer(-100), label);
		label = new JLabel(Strings.getMessage(-382651064));
		label.setFont(smallFont);
		labelTable.put(new Integer(400), label);
		gainSlider.setLabelTable(labelTable);
		gainPanel.add("North", gainSlider);
		gainPanel.add(new TextBox(Strings.getMessage(-382651035), 40));
		gainPanel.setBorder(BorderFactory.createTitledBorder(Strings.getMessage(-382651036)));
		getContent().add("x=0,xSpan=2", gainPanel);
		gainSlider.addChangeListener(this);

		statusArea = new TextBox(Strings.getMessage(-382651043), 40);
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BorderLayout());
		statusPanel.setBorder(BorderFactory.createTitledBorder(Strings.getMessage(-382651044)));
		statusPanel.add(statusArea);
		getContent().add("x=0,yGrow=t", statusPanel);

		pack();
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		// Four sources arrive here: Start, Stop, the button added by addButton (any other
		// JButton), and the timeout timer.
		Object source = e.getSource();
		if(source == startButton) {
			// Any earlier playback is flushed so it does not overlap the new recording.
			if(player != null) {
				player.flush();
				player = null;
			}
			startButton.setEnabled(false);
			stopButton.setEnabled(true);
			audioBuffer = new ByteArrayOutputStream();
			recorder = new AudioInputMonitor(audioBuffer,
					AudioFormats.FRAMES_PER_PACKET);
			recorder.addListener(this);
			timeoutTimer = new Timer(60000, this);
			timeoutTimer.start();
			// The listener and timer are set up before startCapture, so events from the very start of
			// recording reach the dialog.
			recorder.startCapture();
		} else if(source == stopButton) {
			// If capture does not stop within 750 ms, playback is skipped and the status explains
			// why.
			if(!stopRecording())
				return;
			if(player != null) {
				player.flush();
				player = null;
			}
			// The player reads a snapshot of the bytes captured so far.
			player = new PeakPlayer(
					new ByteArrayInputStream(audioBuffer.toByteArray()),
					AudioFormats.FRAMES_PER_PACKET);
			player.addListener(this);
			player.start();
		} else if(source instanceof JButton)
			dispose();
		else if(e.getSource() == timeoutTimer) {
			if(stopRecording())
				startButton.setEnabled(true);
		}
	}

	private boolean stopRecording() {
		// Clearing the timer first keeps a late timeout from stopping the next recording.
		if(timeoutTimer != null) {
			timeoutTimer.stop();
			timeoutTimer = null;
		}
		if(recorder != null) {
			// Returns false only when capture fails to stop within 750 ms; with no recorder it
			// returns true at once.
			if(!recorder.stopWithTimeout(750)) {
				statusArea.setText(Strings.getMessage(-382651037));
				recorder = null;
				return false;
			}
		}
		return true;
	}

	public void onEvent(final Event e) {
		// Events may come from audio threads, so all widget changes are deferred to the Swing
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateStatus(e);
			}
		});
	}

	private void updateStatus(Event e) {
		// Codes 3, 4, 5 and 7 reset both buttons; codes 2, 4 and 5 insert the adminEmail setting
		// into the text; unlisted codes change nothing.
		switch(e.code) {
		case 0:
			statusArea.setText(Strings.getMessage(-382651038));
			startButton.setEnabled(true);
			break;
		case 1:
			startButton.setEnabled(true);
			int message = -382651042;
			// A played-back peak below 20000 picks a different message, for example a peak of 8000
			// selects -382651039.
			if(player != null && player.getPeak() < 20000f)
				message = -382651039;
			statusArea.setText(Strings.getMessage(message));
			break;
		case 2:
			startButton.setEnabled(true);
			statusArea.setText(Strings.formatMessageWith(
					-382651040,
					Config.get("adminEmail")));
			break;
		case 3:
			statusArea.setText(Strings.getMessage(-903340505));
			startButton.setEnabled(true);
			stopButton.setEnabled(false);
			break;
		case 4:
		case 5:
			statusArea.setText(Strings.formatMessageWith(
					-382651041, Config.get("adminEmail")));
			startButton.setEnabled(true);
			stopButton.setEnabled(false);
			break;
		case 6:
			statusArea.setText(Strings.getMessage(-382651037));
			break;
		case 7:
			statusArea.setText(Strings.getMessage(-903340501));
			startButton.setEnabled(true);
			stopButton.setEnabled(false);
			break;
		}
	}

	public Dimension getDialogSize() {
		// Makes the dialog at least as tall as it is wide, so 400 by 250 becomes 400 by 400.
		Dimension d = new Dimension(super.getDialogSize());
		if(d.height < d.width)
			d.height = d.width;
		return d;
	}

	public void dispose() {
		// Stops capture, playback and the timer before the window goes, so no late event or
		// timeout targets a disposed dialog.
		if(recorder != null) {
			recorder.stopWithTimeout(500);
			recorder = null;
		}
		if(player != null) {
			player.flush();
			player = null;
		}
		if(timeoutTimer != null) {
			timeoutTimer.stop();
			timeoutTimer = null;
		}
		super.dispose();
	}

	// Slider is logarithmic
	private int toSliderValue(float gain) {
		// Gain 2 gives 100 and gain 0.5 gives -100, matching the slider labels.
		return (int)(Math.log(gain) * (100. / Math.log(2.)));
	}
	private float toGain(int sliderValue) {
		// Inverse of toSliderValue, so a slider value of 200 gives a gain of 4.
		return (float)Math.exp(sliderValue * (Math.log(2.) / 100.));
	}

	public void stateChanged(ChangeEvent e) {
		AudioInputMonitor.setVolume(toGain(gainSlider.getValue()));
	}

	private static class PeakPlayer extends AudioStreamPlayer {
		/**
		 * Largest absolute sample seen over all data passed to convertAndQueue, read by getPeak.
		 */
		private float peak;
		private float sumSquares;
		private int sampleCount;
		public PeakPlayer(InputStream in, int framesPerPacket) {
			super(in, framesPerPacket);
			peak = 0f;
			sumSquares = 0f;
			sampleCount = 0;
		}

		public boolean convertAndQueue(float[] data, int numBuffers) {
			for(int i = 0; i < data.length; i++) {
				float s = data[i];
				sumSquares += s * s;
				++sampleCount;
				if(Math.abs(s) > peak)
					peak = Math.abs(s);
			}
			return super.convertAndQueue(data, 0);
		}

		public float getPeak() {
			return peak;
		}
	}
}
