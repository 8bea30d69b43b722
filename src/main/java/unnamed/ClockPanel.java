package unnamed;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;

import org.garbefen.go.Rules;

/**
 * Draws the clock of a player in a game.  This is the player name, along with the captures and a timer.
 * It also plays a sound as time runs out.
 */
public class ClockPanel extends JPanel {

    private final int gridIndex;

    private String label;

    private boolean showMoveNumber = true;
    private int moveNumber;
    private final ImagePanel nameLabel;
    private final JPanel cardPanel;
    private final MoveNumberLabel capsView;
    private final JLabel scoreLabel;
    private final JLabel timeLabel;
    private boolean paused = false;
    private boolean warnEnabled = false;

    private final Board game;
    private final TimedClock clock;
    private final Timer ticker = new Timer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent E) { updateTime(); }
    });
    private boolean showingScore = false;
    private long lastWarningTime = Long.MAX_VALUE;
    private static final Color ALERT_COLOR = new Color(255, 50, 50);
    private boolean alerting = false;

    /**
     * Construct the clock
     *
     * @param gridIndex    Board grid index of the player
     *
     * @param game        Game to listen to
     *
     * @param clock        Clock for now in player's time
     *
     * @param label    Text label for player's name
     *
     * @param moveNumber    Move number of player when they started.
     */
    public ClockPanel(int gridIndex, Board game, TimedClock clock, String label, int moveNumber) {
        asComponent().setLayout(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createBevelBorder(BevelBorder.RAISED),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        this.gridIndex = gridIndex;
        this.game = game;
        this.clock = clock;
        this.label = label;
        this.moveNumber = moveNumber;

        Font baseFont = UIManager.getFont("Label.font");
        Font boldFont = baseFont.deriveFont(Font.BOLD);
        int labelHeight = baseFont.getSize() * 3 / 2;

        JPanel namePnl = new JPanel();
        namePnl.setLayout(new OverlayLayout(namePnl));
        // 1A. Player name
        nameLabel = new ImagePanel(-1, -1) {
            public Dimension getMinimumSize() {
                Dimension ret = super.getMinimumSize();
                // A 5 px minimum width lets the name shrink, and be truncated, instead of forcing
                // the whole panel wider.
                ret.width = 5;
                return ret;
            }
            public void reshape(int x, int y, int width, int height) {
                super.reshape(x, y, width, height);
                // The rendered name depends on the component width, so every resize re-renders it.
                updateLabel();
            }
        };
        nameLabel.setFont(boldFont);
        namePnl.add(nameLabel);
        // Runs before layout, when the width is still unknown; updateLabel then guesses a width
        // from the font.
        updateLabel();

        // 1B. Time win/lose flags
        JPanel winLossFlags = new JPanel(new GridLayout(1, 3, 0, 0));
        winLossFlags.setOpaque(false);
        asComponent().add("North", namePnl);
        namePnl.add(winLossFlags);
        namePnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        for (int I = 0; I < 3; I++) {
            winLossFlags.add(new JLabel(new MarkIcon(gridIndex, I)));
        }

        // 2. Draw the center.
        CompoundBorder clockBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createBevelBorder(BevelBorder.LOWERED, getBackground().darker(),
                    Color.black), BorderFactory.createEmptyBorder(2, 2, 2, 2));
        JPanel middle = new JPanel(new GridLayout(2, 1, 2, 2));
        // 2A. Captures
        capsView = new MoveNumberLabel(Formatter.getOpponent(gridIndex));
        capsView.setFont(boldFont);
        middle.add(capsView);
        // 2B. Main clock
        JPanel clockPanel = new JPanel(new CardLayout());
        timeLabel = new JLabel("", SwingConstants.LEFT);
        timeLabel.setBorder(clockBorder);
        timeLabel.setFont(boldFont);
        timeLabel.setBackground(Color.black);
        timeLabel.setForeground(ALERT_COLOR);
        timeLabel.setOpaque(true);
        clockPanel.add("a", timeLabel);
        // Each setting text of the clock gets its own card beside card "a", which holds the running
        // time.
        for (String name : (Collection<String>) clock.getSettingTexts()) {
            JLabel cardLabel = new JLabel(name, SwingConstants.LEFT);
            cardLabel.setBorder(clockBorder);
            cardLabel.setFont(boldFont);
            clockPanel.add(name, cardLabel);
        }

        middle.add(clockPanel);

        // 2C. Score
        JPanel scorePnl = new JPanel(new GridLayout(2, 1, 2, 2));
        scorePnl.add(new JLabel(Strings.getMessage(-451068484)));
        scorePnl.add(scoreLabel = new JLabel("", SwingConstants.LEFT));
        scoreLabel.setFont(boldFont);
        scoreLabel.setBackground(Color.black);
        scoreLabel.setForeground(ALERT_COLOR);
        scoreLabel.setBorder(clockBorder);
        scoreLabel.setOpaque(true);

        // 2D. Put middle in a card panel
        cardPanel = new JPanel(new CardLayout());
        asComponent().add(cardPanel);
        cardPanel.add("caps", middle);
        cardPanel.add("score", scorePnl);
        ((CardLayout) cardPanel.getLayout()).first(cardPanel);

        // Finish up initialization
        updateTime();
        refresh();
    }

    public JComponent asComponent() {
        return this;
    }

    /**
     * Refresh the captures, or the score if the game is ended.
     */
    private void refresh() {
        // The score card is shown while paused or while game.isScoring() returns true;
        // otherwise the captures card is shown.
        if (paused || game.isScoring()) {
            // 2C. Score
            if (!showingScore) {
                showingScore = true;
                ((CardLayout) cardPanel.getLayout()).last(cardPanel);
            }
            String scoreStr = SCORE_FORMAT.format(game.getScore(gridIndex));
            // Setting the text only when it changes avoids needless relayout and repaint.
            if (!scoreStr.equals(scoreLabel.getText())) {
                scoreLabel.setText(scoreStr);
            }
        } else {
            // 2A. Captures
            if (showingScore) {
                showingScore = false;
                ((CardLayout) cardPanel.getLayout()).first(cardPanel);
            }
            capsView.setCount(game.getCaptures(gridIndex));
            updateTime();
        }
    }

    public void addNotify() {
        // Listeners are attached only while the panel is displayed; removeNotify detaches them and
        // stops the ticker, so a removed panel neither gets events nor ticks.
        clock.addListener(clockListener);
        game.addListener(gameListener);
        refresh();
        if (clock.isRunning() && !clock.isPaused()) {
            startTicker();
        }
        super.addNotify();
    }

    public void removeNotify() {
        clock.removeListener(clockListener);
        game.removeListener(gameListener);
        ticker.stop();
        super.removeNotify();
    }

    /**
     * Update the clock and play the alarm if appropriate.
     */
    private void updateTime() {
        long msPerCount = 1000;
        // Whole seconds, truncated: 59999 ms gives 59.
        long time = clock.getTimeLeft() / msPerCount;
        long nextAlarmTime;
        if (clock.isValid()) {
            nextAlarmTime = time;
            // Round down to the last alarm point: odd seconds up to 10, then every 10 seconds.
            if (nextAlarmTime > 0) {
                if (nextAlarmTime <= 10) {
                    // Even values round down to the odd value below, odd values stay: 8 gives 7, 7
                    // gives 7, 6 gives 5.
                    nextAlarmTime = ((nextAlarmTime - 1) & ~1) + 1;
                } else {
                    // Values 11 to 20 give 10 and 21 to 30 give 20, so 25 gives 20. A time of 0
                    // stays 0.
                    nextAlarmTime = (nextAlarmTime - 1) - (nextAlarmTime - 1) % 10;
                }
            }
        } else {
            // No alarm point is ever below Long.MAX_VALUE, so an invalid clock never sounds.
            nextAlarmTime = Long.MAX_VALUE;
        }
        // The alarm sounds only when the alarm point drops below the previous one, so each point
        // sounds once even though this runs every second and on every event.
        if ((getClockFlags() & FLAG_SOUND) != 0 && Strings.isSoundEnabled()
                && warnEnabled && time <= getWarningTime(game.getRules().getTimeSystem())
                && nextAlarmTime < lastWarningTime) {
            if (warningSound == null) {
                // The clip is static, loaded on first use and shared by all panels.
                warningSound = Applet.newAudioClip(
                        getClass().getClassLoader().getResource(RS_BEEP));
            }
            if (warningSound != null) {
                warningSound.play();
            }
        }
        // Recorded even when no sound plays, so a later call alarms only on a new, lower alarm
        // point.
        lastWarningTime = nextAlarmTime;

        // 2B. Clock; blink on odd seconds when time is low.
        boolean alert = clock.isRunning() && (time & 1) != 0 && clock.isValid()
                && (getClockFlags() & FLAG_BLINK) != 0
                && time < getWarningTime(game.getRules().getTimeSystem());
        // Colors are touched only when the alert state flips.
        if (alert != alerting) {
            alerting = alert;
            if (alerting) {
                timeLabel.setForeground(Color.black);
                timeLabel.setBackground(Color.white);
            } else {
                timeLabel.setForeground(ALERT_COLOR);
                timeLabel.setBackground(Color.black);
            }
        }
        // The text comes from the clock itself, not from the seconds computed above.
        String timeStr = clock.getName();
        timeLabel.setText(timeStr);
    }

    private final BoardListener clockListener = new BoardListener() {
        public void onEvent(Event E) {
            // Any clock event restarts or stops the ticker to follow the clock's running and
            // paused state.
            if (clock.isRunning() && !clock.isPaused()) {
                startTicker();
            } else {
                ticker.stop();
            }
            updateTime();
        }
    };

    private final BoardListener gameListener = new BoardListener() {
        public void onEvent(Event E) {
            // Details of moves don't factor in here.
            boolean showScore = (paused || game.isScoring());
            // Game events refresh only when the score/captures choice would flip, or for event
            // types 1 and 4.
            if (showingScore != showScore
                    || E.type == 1 || E.type == 4) {
                refresh();
            }
        }
    };

    /**
     * Show the score instead of the captures when true.
     */
    public void setPaused(boolean paused) {
        if (paused != this.paused) {
            this.paused = paused;
            refresh();
        }
    }

    /**
     * If you want the time-out alarm to sound, then call this
     * with true.
     */
    public void setWarnEnabled(boolean warnEnabled) {
        this.warnEnabled = warnEnabled;
    }

    /** Preference key for the warning time of clock type 2. */
    private static final String PREF_WARN_TIME_ALT = "sAvT{V(q";
    /** Preference key for the warning time of the other clock types. */
    private static final String PREF_WARN_TIME = "j8,>s**Q";
    /** Preference key for the clock flag bits. */
    private static final String PREF_CLOCK_FLAGS = "Y&,g{0UU";

    /** Flag bit: blink the clock when time is low. */
    static final int FLAG_BLINK = 1;
    /** Flag bit: play the warning sound when time is low. */
    static final int FLAG_SOUND = 2;

    /** The alarm sound. */
    private static final String RS_BEEP = "org/garbefen/go/swing/sounds/timeWarning.au";

    /**
     * Get the warning time of a time system from prefs, or the default.
     */
    public static int getWarningTime(int whichClock) {
        // Compared against whole seconds in updateTime; clock type 2 defaults to 10 seconds, every
        // other type to 60.
        if (whichClock == Rules.BYO_YOMI) {
            return Prefs.getInt(PREF_WARN_TIME_ALT, 10);
        }
        return Prefs.getInt(PREF_WARN_TIME, 60);
    }

    /**
     * Set the warning time of a time system.
     */
    public static void setWarningTime(int whichClock, int val) {
        Prefs.setInt(
                whichClock == Rules.BYO_YOMI
                    ? PREF_WARN_TIME_ALT : PREF_WARN_TIME, val);
    }

    /**
     * Get the clock flag bits (FLAG_BLINK, FLAG_SOUND).
     */
    public static int getClockFlags() {
        // By default only blinking is on; the warning sound is off until FLAG_SOUND is set.
        return Prefs.getInt(PREF_CLOCK_FLAGS, FLAG_BLINK);
    }

    /**
     * Set the clock flag bits.
     */
    public static void setClockFlags(int flag) {
        Prefs.setInt(PREF_CLOCK_FLAGS, flag);
    }

    /**
     * This can only be called when the clock is running.  If it's time to
     * start the ticker, then start it.
     */
    private void startTicker() {
        // Fire when the next second boundary comes.
        long offset = 1000;
        // The ticker is never restarted while running, and never started when the time left is
        // negative.
        if (!ticker.isRunning() && clock.getTimeLeft() >= 0) {
            // Time to the next whole-second boundary while counting down: 12345 ms left gives a
            // 345 ms first delay.
            int delay = (int) (clock.getTimeLeft() % offset);
            if (delay == 0) {
                // On a boundary
                delay = 1000;
            }
            ticker.setInitialDelay(delay);
            ticker.start();
        }
    }

    /** Score format with at least one digit after the decimal point. */
    public static final NumberFormat SCORE_FORMAT = createScoreFormat();

    /**
     * Create the score number format.
     */
    private static NumberFormat createScoreFormat() {
        NumberFormat ret = NumberFormat.getInstance();
        // For example 6 formats as "6.0" in an English locale, while 6.25 keeps both digits.
        ret.setMinimumFractionDigits(1);
        return ret;
    }

    /** Only create one of these. */
    private static AudioClip warningSound = null;

    /**
     * Render the name as white text whose alpha is a blurred copy of the glyphs.
     */
    private static Image renderLabel(String name, int width) {
        Font baseFont = UIManager.getFont("Label.font").deriveFont(Font.BOLD);

        // Antialiased glyph outlines without fractional metrics.
        FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, false);
        GlyphVector gv = baseFont.createGlyphVector(frc, Resources.truncate(name, baseFont, frc, width));
        Shape glyphs = gv.getOutline();
        Rectangle2D bounds = glyphs.getBounds2D();
        // Two pixels of padding on each side let the 3x3 blur read neighbours inside the image;
        // the result drops the outer pixel ring, so it is 2 px smaller each way.
        int upscaledWidth = (int) Math.ceil(bounds.getWidth()) + 4;
        int upscaledHeight = (int) Math.ceil(bounds.getHeight()) + 4;
        BufferedImage upscaledLabel
                = new BufferedImage(upscaledWidth, upscaledHeight, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = (Graphics2D) upscaledLabel.getGraphics();
        g.setColor(Color.white);
        // Centers the glyph bounds inside the padded image.
        g.drawGlyphVector(gv,
                (float) (.5 * (upscaledWidth - (bounds.getMinX() + bounds.getMaxX()))),
                (float) (.5 * (upscaledHeight - (bounds.getMinY() + bounds.getMaxY()))));

        // Blur with a 3x3 kernel for the alpha; the color is the inverted glyph value.
        BufferedImage label = new BufferedImage(
                upscaledWidth - 2,
                upscaledHeight - 2,
                BufferedImage.TYPE_INT_ARGB);
        for (int row = 1; row < upscaledHeight - 1; row++) {
            for (int col = 1; col < upscaledWidth - 1; col++) {
                // Weights are 4 at the center, 3 on edges and 2 on corners, plus 2 for rounding: a
                // lone white center pixel gives 1022, a lone edge neighbour 767, a lone corner
                // 512.
                int value = (upscaledLabel.getRGB(col, row) & 0xff) * 4 + 2
                        + (upscaledLabel.getRGB(col - 1, row - 1) & 0xff) * 2
                        + (upscaledLabel.getRGB(col, row - 1) & 0xff) * 3
                        + (upscaledLabel.getRGB(col + 1, row - 1) & 0xff) * 2
                        + (upscaledLabel.getRGB(col - 1, row) & 0xff) * 3
                        + (upscaledLabel.getRGB(col + 1, row) & 0xff) * 3
                        + (upscaledLabel.getRGB(col - 1, row + 1) & 0xff) * 2
                        + (upscaledLabel.getRGB(col, row + 1) & 0xff) * 3
                        + (upscaledLabel.getRGB(col + 1, row + 1) & 0xff) * 2;
                // Glyph pixels come out black and the surrounding halo white.
                int hint = 255 - (upscaledLabel.getRGB(col, row) & 0xff);
                label.setRGB(col - 1, row - 1,
                        (value > 1020 ? 1020 : value & 0x3fc) << 22 | hint << 16 | hint << 8 | hint);
            }
        }
        return label;
    }

    /**
     * If you want move number on your player label, call this.
     * (@see setMoveNumber)
     */
    public void setShowMoveNumber(boolean showMoveNumber) {
        if (this.showMoveNumber != showMoveNumber) {
            this.showMoveNumber = showMoveNumber;
            // With no move number the label ignores this flag, so nothing needs redrawing.
            if (moveNumber != 0) {
                updateLabel();
            }
        }
    }

    /**
     * Set the move number shown with the player's name.
     * (@see setShowMoveNumber)
     */
    public void setMoveNumber(int moveNumber) {
        // Once the stored move number is negative, later calls never change it.
        if (moveNumber != this.moveNumber && this.moveNumber >= 0) {
            this.moveNumber = moveNumber;
            updateLabel();
        }
    }

    /**
     * Set the name
     */
    public void setName(String name) {
        // Null names are ignored.
        if (name != null && !name.equals(label)) {
            label = name;
            updateLabel();
        }
    }

    /**
     * Re-draw the player name.
     */
    private void updateLabel() {
        // The tooltip carries the full text, since the rendered image may be truncated to the
        // label width.
        String tip = showMoveNumber && moveNumber != 0
            ? label
                + " [" + Formatter.formatPosition(moveNumber) + "]"
            : label;
        nameLabel.setToolTipText(tip);
        int labelWidth = nameLabel.getWidth() - 6;
        // A width below 10 means the label is not laid out yet; a 12 pt font then gives 144 px.
        if (labelWidth < 10) {
            // Not laid out yet; guess a width from the font.
            labelWidth = nameLabel.getFont().getSize() * 12;
        }
        Image icon = renderLabel(tip, labelWidth);
        nameLabel.setImage(icon, icon.getWidth(null), icon.getHeight(null));
    }

    /** Get the contained clock */
    public TimedClock getClock() {
        return clock;
    }
}
