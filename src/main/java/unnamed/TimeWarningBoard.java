package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.garbefen.go.Rules;

/**
 * A panel for choosing time settings for a game.
 */
public class TimeWarningBoard extends SettingsPanel
    implements ActionListener
{
    /** Time warning blinker */
    private Timer timer;

    /** Whether the primary time fields are editable */
    private boolean showPrimary = true;

    /** Whether the secondary time fields are editable */
    private boolean showSecondary = true;

    /** Whether the secondary clock is on */
    private boolean secondaryOn;

    /** True if we should blink */
    private boolean blinking = false;


    /**
     * Constructor
     */
    public TimeWarningBoard(Rules rules, boolean newGame)
    {
        super(rules, true, true, newGame);
        // The timer is assigned after the superclass constructor has run, so any updateTitle
        // call made from it sees a null timer. Each 500 ms tick toggles the title color.
        this.timer = new Timer(500, this);
        if (newGame)
        {
            // One shared blinker for fields 4–8 collapses a burst of edits into a single title
            // refresh.
            TitleBlinker t = new TitleBlinker();
            addFieldListener(4, t);
            addFieldListener(5, t);
            addFieldListener(6, t);
            addFieldListener(7, t);
            addFieldListener(8, t);
        }
    }


    /**
     * Do we use a secondary clock?
     */
    public void setSecondaryOn(boolean secondary)
    {
        this.secondaryOn = secondary;
        this.refreshField(2);
        this.refreshField(3);
    }


    /**
     * Enable/disable primary time text boxes
     */
    public void setPrimaryShown(boolean show)
    {
        this.showPrimary = show;
        for (int i = 0; i < 9; i++)
            this.refreshField(i);
    }


    /**
     * Enable/disable secondary time text boxes
     */
    public void setSecondaryShown(boolean show)
    {
        this.showSecondary = show;
        this.refreshField(2);
        this.refreshField(3);
    }


    /**
     * Should the title flash?
     */
    public void setBlinking(boolean blinking)
    {
        if (this.blinking != blinking)
        {
            this.blinking = blinking;
            this.updateTitle();
        }
    }


    /**
     * Is a particular component editable?
     */
    public boolean isEditable(int compId)
    {
        // Fields 2 and 3 belong to the secondary clock and are editable only when shown and while
        // the secondary clock is off. All other fields follow showPrimary, and every field also
        // needs the superclass to allow it.
        return ((compId != 2 && compId != 3) ?
                    this.showPrimary :
                    this.showSecondary && !this.secondaryOn) &&
               super.isEditable(compId);
    }


    /**
     * Get the max value for an input
     */
    public float getMaxValue()
    {
        return 100.0F;
    }


    /**
     * Get the max moves for the stage spinners
     */
    public int getMaxMoves()
    {
        return 9;
    }


    /** The challenge dialog's name for refreshRules. */
    public void setDisplayedRules(Rules diff)
    {
        refreshRules(diff);
    }

    /**
     * Highlight the fields that differ from the given rules
     */
    public void refreshRules(Rules diff)
    {
        Rules rules = this.getRules();
        // A null diff compares the rules with themselves, which clears every highlight.
        if (diff == null)
            diff = rules;

        this.setHighlight(0, rules.getRuleSet() != diff.getRuleSet());
        this.setHighlight(1, rules.getSize() != diff.getSize());
        this.setHighlight(2, rules.getHandicap() != diff.getHandicap());
        this.setHighlight(3, rules.getKomi() != diff.getKomi());
        this.setHighlight(4, rules.getTimeSystem() != diff.getTimeSystem());
        this.setHighlight(5, rules.getMainTime() != diff.getMainTime());
        this.setHighlight(6, rules.getOvertime() != diff.getOvertime());
        this.setHighlight(7, rules.getByoYomiPeriods() != diff.getByoYomiPeriods());
        this.setHighlight(8, rules.getCanadianStones() != diff.getCanadianStones());
    }


    /**
     * Set the rules
     */
    public void setRules(Rules rules)
    {
        super.setRules(rules);

        // Update the title
        this.updateTitle();
    }


    /**
     * Update the border title to match the time per board size
     */
    private void updateTitle()
    {
        // Nothing changes while the field values cannot be applied.
        if (!this.applyValues(false))
            return;

        // u() is scaled by 19×19 and compared with 450 and 900 per board point. On 19×19 the
        // limits are u ≤ 450 and u ≤ 900; on 9×9, 450×81 = 36450 becomes u ≤ 100.
        long cpb = (long)this.getRules().getGameTime() * 19 * 19;
        int boardSize = this.getRules().getSize();
        int labelId;
        if (cpb <= 450 * boardSize * boardSize)
        {
            labelId = -903340823;
        }
        else if (cpb <= 900 * boardSize * boardSize)
        {
            labelId = -903340667;
        }
        else
        {
            labelId = -451068480;
        }

        String title = Strings.getMessage(labelId);
        boolean blinking = false;
        Font font = this.getFont();
        // Only the two lower bands are bold and may blink; the top band never blinks.
        if (labelId != -451068480)
        {
            blinking = this.blinking;
            font = font.deriveFont(Font.BOLD);
        }

        // The timer is null during the superclass constructor and after removeNotify.
        if (this.timer == null)
            return;
        // The border is touched only when the title or the running state differs from what is
        // shown.
        if (!title.equals(this.titledBorder.getTitle()) ||
            blinking != this.timer.isRunning())
        {
            this.titledBorder.setTitle(title);
            if (blinking)
            {
                if (!this.timer.isRunning())
                {
                    this.titledBorder.setTitleFont(font);
                    this.timer.start();
                }
            }
            else
            {
                // This resets the color so that a stopped blink cannot leave the title drawn in
                // the background color.
                this.titledBorder.setTitle(Strings.getMessage(labelId));
                this.titledBorder.setTitleColor(this.getForeground());
                this.titledBorder.setTitleFont(font);
                this.timer.stop();
            }
            this.repaint();
        }
    }


    /**
     * Stop blinking if we're no longer showing
     */
    public void removeNotify()
    {
        if (this.timer != null)
        {
            this.timer.stop();
            // Nulling the timer makes later updateTitle calls return early until addNotify
            // makes a new one.
            this.timer = null;
        }
        super.removeNotify();
    }


    /**
     * A panel added back gets a new timer and its title again
     */
    public void addNotify()
    {
        super.addNotify();
        if (this.timer == null)
        {
            this.timer = new Timer(500, this);
            this.updateTitle();
        }
    }


    /**
     * Flash the text
     */
    public void actionPerformed(ActionEvent e)
    {
        Color color = this.getForeground();
        // Each tick swaps the title between foreground and background color, so it vanishes and
        // reappears every 500 ms.
        this.titledBorder.setTitleColor(
            this.titledBorder.getTitleColor().equals(color) ?
                this.getBackground() : color);
        this.repaint();
    }


    /**
     * Update the border title of a panel
     */
    public static void refreshTitle(TimeWarningBoard panel)
    {
        panel.updateTitle();
    }



    /**
     * Schedules a single title update on the event thread
     */
    private class TitleBlinker implements ActionListener, Runnable
    {
        private boolean pending = false;

        /**
         * While a refresh is queued, further events add nothing. run clears the flag first, so a
         * change made after that schedules again.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (!pending)
            {
                SwingUtilities.invokeLater(this);
                pending = true;
            }
        }

        public void run()
        {
            pending = false;
            TimeWarningBoard.refreshTitle(TimeWarningBoard.this);
        }
    }
}
