/*
 * Swing slider over a time range in milliseconds, with buttons and a label that shows elapsed and
 * total time, each as a minutes and seconds pair. Button presses and slider drags update a shared
 * position value and report it, with a time, to the subclass through onSeek. setRatio colours the
 * buttons and starts or stops a half-second timer that keeps pulling the slider back to the start
 * time. The timer exists only between addNotify and removeNotify. Subclasses supply the start and
 * end times and handle seeks.
 */
package unnamed;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Slider for a time position, with playback buttons.
 */
public abstract class TimeSlider extends JSlider {
    /**
     * The slider listener rewrites this label each time the value crosses into a new whole second.
     */
    private JLabel timeLabel = new JLabel("", 0);
    /**
     * Shared with the button handlers and the listener through the static accessors. Buttons set
     * it to 0 or 1 or step it upward, and drags reset it to 0.
     */
    private float position = 1.0F;
    /**
     * Starts at -1, which matches none of the ratios tested, so the first setRatio call passes the
     * change check. That includes the 0 that reset passes.
     */
    private float ratio = -1.0F;
    private JButton resetButton;
    private JButton zeroButton;
    private JButton oneButton;
    private JButton fastButton;
    private JButton endButton;
    /**
     * Null until addNotify runs, and null again after removeNotify.
     */
    private Timer ticker;

    public TimeSlider() {
        // A single listener object handles both value changes and mouse press and release, so the
        // drag state it keeps sees both kinds of event.
        SliderListener sliderListener = new SliderListener();
        this.addChangeListener(sliderListener);
        this.addMouseListener(sliderListener);
        // Each button gets a ButtonAction and its own handler, and the handler's fixed action code
        // selects one branch of the same switch. This one uses 7: position 0 and time 0, which
        // seeks to the beginning.
        this.resetButton = new JButton(new ButtonAction(7));
        this.resetButton.addActionListener(new ActionListener() {
            private final int action = 7;

            public void actionPerformed(ActionEvent e) {
                // -1 means no jump: onSeek still receives it, but the slider value is left alone.
                long time = -1L;
                // Code 2 sets position 1. Code 3 jumps to 2 from anything below 1 and otherwise
                // adds 1, so 0.5 becomes 2 and 2 becomes 3. Code 6 sets 0. Code 7 sets 0 with time
                // 0. Code 8 sets 0 with a time one past the end. Any other code throws.
                switch (this.action) {
                    case 2:
                        TimeSlider.setPosition(TimeSlider.this, 1.0F);
                        break;
                    case 3:
                        TimeSlider.setPosition(TimeSlider.this, TimeSlider.getPosition(TimeSlider.this) < 1.0F ? 2.0F : TimeSlider.getPosition(TimeSlider.this) + 1.0F);
                        break;
                    case 6:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        break;
                    case 7:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        time = 0L;
                        break;
                    case 8:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        time = TimeSlider.this.getEndTime() + 1L;
                        break;
                    default:
                        throw new RuntimeException();
                }

                // onSeek runs before setValue, so the subclass sees the new position and time
                // before the slider's change listener updates the label.
                TimeSlider.this.onSeek(TimeSlider.getPosition(TimeSlider.this), time);
                if (time != -1L) {
                    // The time is cast to int, so the end time plus one must fit in an int for the
                    // slider to land there.
                    TimeSlider.this.setValue((int) time);
                }

            }
        });
        // Action 6 sets position 0 with no time jump, so the slider stays where it is.
        this.zeroButton = new JButton(new ButtonAction(6));
        this.zeroButton.addActionListener(new ActionListener() {
            private final int action = 6;

            public void actionPerformed(ActionEvent e) {
                long time = -1L;
                switch (this.action) {
                    case 2:
                        TimeSlider.setPosition(TimeSlider.this, 1.0F);
                        break;
                    case 3:
                        TimeSlider.setPosition(TimeSlider.this, TimeSlider.getPosition(TimeSlider.this) < 1.0F ? 2.0F : TimeSlider.getPosition(TimeSlider.this) + 1.0F);
                        break;
                    case 6:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        break;
                    case 7:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        time = 0L;
                        break;
                    case 8:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        time = TimeSlider.this.getEndTime() + 1L;
                        break;
                    default:
                        throw new RuntimeException();
                }

                TimeSlider.this.onSeek(TimeSlider.getPosition(TimeSlider.this), time);
                if (time != -1L) {
                    TimeSlider.this.setValue((int) time);
                }

            }
        });
        // Action 2 sets position 1 and leaves the slider value alone.
        this.oneButton = new JButton(new ButtonAction(2));
        this.oneButton.addActionListener(new ActionListener() {
            private final int action = 2;

            public void actionPerformed(ActionEvent e) {
                long time = -1L;
                switch (this.action) {
                    case 2:
                        TimeSlider.setPosition(TimeSlider.this, 1.0F);
                        break;
                    case 3:
                        TimeSlider.setPosition(TimeSlider.this, TimeSlider.getPosition(TimeSlider.this) < 1.0F ? 2.0F : TimeSlider.getPosition(TimeSlider.this) + 1.0F);
                        break;
                    case 6:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        break;
                    case 7:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        time = 0L;
                        break;
                    case 8:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        time = TimeSlider.this.getEndTime() + 1L;
                        break;
                    default:
                        throw new RuntimeException();
                }

                TimeSlider.this.onSeek(TimeSlider.getPosition(TimeSlider.this), time);
                if (time != -1L) {
                    TimeSlider.this.setValue((int) time);
                }

            }
        });
        // Action 3: pressing it repeatedly from position 1 gives 2, then 3, then 4. From 0 or 0.5
        // it goes straight to 2.
        this.fastButton = new JButton(new ButtonAction(3));
        this.fastButton.addActionListener(new ActionListener() {
            private final int action = 3;

            public void actionPerformed(ActionEvent e) {
                long time = -1L;
                switch (this.action) {
                    case 2:
                        TimeSlider.setPosition(TimeSlider.this, 1.0F);
                        break;
                    case 3:
                        TimeSlider.setPosition(TimeSlider.this, TimeSlider.getPosition(TimeSlider.this) < 1.0F ? 2.0F : TimeSlider.getPosition(TimeSlider.this) + 1.0F);
                        break;
                    case 6:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        break;
                    case 7:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        time = 0L;
                        break;
                    case 8:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        time = TimeSlider.this.getEndTime() + 1L;
                        break;
                    default:
                        throw new RuntimeException();
                }

                TimeSlider.this.onSeek(TimeSlider.getPosition(TimeSlider.this), time);
                if (time != -1L) {
                    TimeSlider.this.setValue((int) time);
                }

            }
        });
        this.fastButton.setToolTipText(Strings.get(0x9619f6cd));
        // Action 8 jumps the slider to one millisecond past the end time, with position 0.
        this.endButton = new JButton(new ButtonAction(8));
        this.endButton.addActionListener(new ActionListener() {
            private final int action = 8;

            public void actionPerformed(ActionEvent e) {
                long time = -1L;
                switch (this.action) {
                    case 2:
                        TimeSlider.setPosition(TimeSlider.this, 1.0F);
                        break;
                    case 3:
                        TimeSlider.setPosition(TimeSlider.this, TimeSlider.getPosition(TimeSlider.this) < 1.0F ? 2.0F : TimeSlider.getPosition(TimeSlider.this) + 1.0F);
                        break;
                    case 6:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        break;
                    case 7:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        time = 0L;
                        break;
                    case 8:
                        TimeSlider.setPosition(TimeSlider.this, 0.0F);
                        time = TimeSlider.this.getEndTime() + 1L;
                        break;
                    default:
                        throw new RuntimeException();
                }

                TimeSlider.this.onSeek(TimeSlider.getPosition(TimeSlider.this), time);
                if (time != -1L) {
                    TimeSlider.this.setValue((int) time);
                }

            }
        });
    }

    public void reset() {
        // The maximum is taken from getEndTime. Ratio 0 then stops any running timer and snaps the
        // value to the start, which also colours the zero button red.
        this.setMaximum((int) this.getEndTime());
        this.setRatio(0.0F);
    }

    public abstract void onSeek(float position, long time);

    public void setRatio(float ratio) {
        // An equal ratio returns early, so colours and the timer change only when the ratio
        // actually changes.
        if (this.ratio != ratio) {
            this.ratio = ratio;
            Color r = Color.red;
            Color b = Color.black;
            // Exactly one of the three buttons turns red when the ratio is 0, 1, or above 1. A
            // ratio such as 0.5 leaves all three black.
            this.zeroButton.setForeground(ratio == 0.0F ? r : b);
            this.oneButton.setForeground(ratio == 1.0F ? r : b);
            this.fastButton.setForeground(ratio > 1.0F ? r : b);
            // Before addNotify the timer is null, so only the colours change. addNotify later
            // starts the timer if the ratio is non-zero.
            if (this.ticker != null) {
                if (ratio == 0.0F) {
                    // Snaps to the start before stopping, so the slider does not stay where the
                    // last tick left it.
                    this.resetToStart();
                    this.ticker.stop();
                } else {
                    this.ticker.start();
                }
            }

        }
    }

    public abstract long getStartTime();

    public abstract long getEndTime();

    public void resetToStart() {
        // Skipped while the user is adjusting the slider, so timer ticks do not fight a drag. The
        // start time is cast to int for the slider.
        if (!this.getValueIsAdjusting()) {
            this.setValue((int) this.getStartTime());
        }

    }

    public JComponent createLabelPanel() {
        JPanel panel = new JPanel(new CardLayout());
        // Card "a" is the live time label. Card "b" is a fixed label made by formatting 199 and 59
        // and joining two copies around a slash. CardLayout shows the first card added, "a", until
        // it is switched.
        String s = Strings.get(-900134593, new Object[] {199, 59});
        panel.add("a", this.timeLabel);
        panel.add("b", new JLabel(s + '/' + s));
        return panel;
    }

    public JComponent createButtonPanel() {
        // Holds the zero, one and fast buttons in a single row of three.
        JPanel panel = new JPanel(new GridLayout(1, 3));
        panel.add(this.zeroButton);
        panel.add(this.oneButton);
        panel.add(this.fastButton);
        return panel;
    }

    public void addNotify() {
        // The timer is built the first time the slider joins a displayable hierarchy, and every
        // 500 ms it calls resetToStart.
        if (this.ticker == null) {
            this.ticker = new Timer(500, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    TimeSlider.this.resetToStart();
                }
            });
            // Starts at once only when the ratio is non-zero. The initial -1 counts as non-zero,
            // so the timer runs if setRatio has never been called.
            if (this.ratio != 0.0F) {
                this.ticker.start();
            }
        }

        super.addNotify();
    }

    public void removeNotify() {
        // Snaps to the start, stops the timer and drops it, so a later addNotify builds a fresh
        // one and rechecks the ratio.
        if (this.ticker != null) {
            this.resetToStart();
            this.ticker.stop();
            this.ticker = null;
        }

        super.removeNotify();
    }

    public float getRatio() {
        return ratio;
    }

    public static float setPosition(TimeSlider slider, float position) {
        // Returns the value just assigned, so the setter can be used inside an expression.
        return slider.position = position;
    }

    public static float getPosition(TimeSlider slider) {
        return slider.position;
    }

    public static JLabel getTimeLabel(TimeSlider slider) {
        return slider.timeLabel;
    }

    private class SliderListener extends MouseAdapter implements ChangeListener {
        /**
         * Set only when the value moves while the mouse is pressed and the slider is adjusting.
         * mouseReleased acts only when this is set.
         */
        private boolean dragging;
        private boolean pressed;
        /**
         * The slider value captured at press, used to tell a real drag from a plain click.
         */
        private int pressedValue;
        /**
         * Starts at -1 so the first change always writes the label.
         */
        private int lastSecond = -1;
        private String timeSuffix;
        /**
         * Starts at -1 so the total-time suffix is built on the first change.
         */
        private int lastMaximum = -1;
        private final TimeSlider slider;

        private SliderListener() {
            super();
            slider = TimeSlider.this;
        }

        public void stateChanged(ChangeEvent e) {
            int value = this.slider.getValue();
            // A drag is recognised once the value during adjustment differs from the pressed
            // value. The first such change zeroes a non-zero position and reports it with time -1,
            // meaning no jump.
            if (this.pressed && this.slider.getValueIsAdjusting() && this.pressedValue != value) {
                this.dragging = true;
                if (TimeSlider.getPosition(this.slider) != 0.0F) {
                    TimeSlider.setPosition(this.slider, 0.0F);
                    this.slider.onSeek(0.0F, -1L);
                }
            }

            // Integer division: a value of 125400 ms gives second 125, shown as minutes 2 and
            // seconds 5.
            int second = value / 1000;
            int maximum = this.slider.getMaximum();
            // The suffix is rebuilt only when the maximum changes, and lastSecond is cleared so
            // the label refreshes too. For example, a maximum of 185000 formats minutes 3 and
            // seconds 5.
            if (this.lastMaximum != maximum) {
                this.lastSecond = -1;
                this.lastMaximum = maximum;
                this.timeSuffix = '/' + Strings.get(-900134593, new Object[] {(maximum / 60000), (maximum / 1000 % 60)});
            }

            // The label changes only when the whole second changes: 125400 and 125900 both fall in
            // second 125, so the second value causes no update.
            if (second != this.lastSecond) {
                this.lastSecond = second;
                Object[] param = new Object[] {
                    second / 60,
                    second % 60
                };
                Strings.get(-900134593, param);
                int endTime = (int) this.slider.getEndTime();
                param[0] = endTime / 60000;
                param[1] = endTime / 1000 % 60;
                // Elapsed minutes and seconds are formatted the same way as the total and followed
                // by the cached suffix.
                TimeSlider.getTimeLabel(this.slider).setText(Strings.get(-900134593, new Object[] {(second / 60), (second % 60)}) + this.timeSuffix);
            }

        }

        public void mousePressed(MouseEvent e) {
            // Clears any earlier drag and records the starting value for stateChanged to compare
            // against.
            this.dragging = false;
            this.pressed = true;
            this.pressedValue = this.slider.getValue();
        }

        public void mouseReleased(MouseEvent e) {
            this.pressed = false;
            // A completed drag that ends on a new value seeks there with position 0. A drag that
            // ends back on the pressed value sends nothing.
            if (this.dragging) {
                this.dragging = false;
                int value = this.slider.getValue();
                if (value != this.pressedValue) {
                    TimeSlider.setPosition(this.slider, 0.0F);
                    this.slider.onSeek(0.0F, value);
                }
            }

        }
    }
}
