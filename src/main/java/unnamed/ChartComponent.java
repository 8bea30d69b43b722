/*
 * Draws a dated line chart of short samples, one per day ending today, with horizontal value grid
 * lines and month and year labels beneath. Until setSamples supplies data, paint only triggers a
 * one-time load. After that it insets by 4 pixels and hands off to the static drawChart. drawChart
 * measures all labels first, derives the plot rectangle and value scale from them, then draws
 * grid, data line, axis labels and border in that order. drawAxisLabels is shared by the month row
 * and the year row.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class ChartComponent extends JComponent {
    public final String title;
    /**
     * One value per day, oldest first; Short.MAX_VALUE marks a missing day.
     */
    private short[] samples;
    private LocalizedBase settings;
    private Runnable loadTask;

    public ChartComponent(String title, Runnable loadTask, LocalizedBase settings) {
        samples = null;
        this.title = title;
        this.loadTask = loadTask;
        this.settings = settings;
    }

    public void setSamples(short[] samples) {
        this.samples = samples;
        repaint();
    }

    public void paint(Graphics g) {
        // Without data nothing is painted. The load task runs once and is then dropped, so
        // repaints before setSamples do not rerun it.
        if (samples == null) {
            if (loadTask != null) {
                loadTask.run();
                loadTask = null;
            }
            return;
        }

        g.setColor(UIManager.getColor("org.garbefen.stdBg"));
        g.fillRect(0, 0, getWidth(), getHeight());
        // Insets the chart by 4 pixels on each side, hence the 8 pixels taken off the width and
        // height.
        g.translate(4, 4);
        g.setFont(UIManager.getFont("Label.font"));
        drawChart(g, getWidth() - 8, getHeight() - 8, samples, title, settings);
    }

    public static void drawChart(
        Graphics g, int width, int height, short[] samples, String title,
        LocalizedBase settings
    ) {
        int point_count = samples.length;
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON
        );
        g2.setRenderingHint(
            RenderingHints.KEY_STROKE_CONTROL,
            RenderingHints.VALUE_STROKE_PURE
        );
        g2.setRenderingHint(
            RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON
        );
        g2.setRenderingHint(
            RenderingHints.KEY_FRACTIONALMETRICS,
            RenderingHints.VALUE_FRACTIONALMETRICS_ON
        );

        Font font = g2.getFont();
        Rectangle2D sb;
        Calendar today = Calendar.getInstance(settings.locale), calendar;
        calendar = (Calendar)today.clone();
        // The covered period starts samples.length days before today.
        calendar.add(Calendar.DAY_OF_YEAR, -samples.length);
        // Picks one of two message ids depending on whether there is more than one sample.
        String titleAndDates = settings.format(
            samples.length > 1 ? -669080760 : -669080759,
            new Object[] {title, calendar.getTime(), today.getTime()}
        );
        sb = font.getStringBounds(titleAndDates, g2.getFontRenderContext());
        g2.setColor(Color.black);
        // Centers the title horizontally; drawing at -minY puts the top of the text at y=0.
        g2.drawString(
            titleAndDates,
            (float)((width - sb.getWidth()) * 0.5 - sb.getMinX()),
            -(float)sb.getMinY()
        );
        // With one sample or none, only the title line is drawn.
        if (samples.length <= 1) {
            return;
        }

        ArrayList mTics = new ArrayList();
        ArrayList mTexts = new ArrayList();
        ArrayList mSizes = new ArrayList();
        ArrayList yTics = new ArrayList();
        ArrayList yTexts = new ArrayList();
        ArrayList ySizes = new ArrayList();
        int ti, ti0;
        String t;
        double textHeight = 0;

        double baseline = 0;
        // calendarDate keeps the period start at hour zero as the axis origin. The calendar then
        // moves to the first day of that month, so the first month tick may lie before the start.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        Date todayDate = today.getTime(), calendarDate = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        ti0 = -1;
        int maxData = Integer.MIN_VALUE, minData = Integer.MAX_VALUE, dTic,
            dTicCount;
        String yearText;
        DateFormatSymbols dfs = new DateFormatSymbols(settings.locale);
        String[] months = dfs.getShortMonths();
        // Adds a tick for the first of each month before now. It also adds a year tick at the
        // first month and at each change of year, tracking the tallest label and the largest
        // ascent (most negative minY) for the row layout.
        while (calendar.getTime().compareTo(todayDate) < 0) {
            mTics.add(calendar.getTime());
            t = months[calendar.get(Calendar.MONTH)];
            mTexts.add(t);
            sb = font.getStringBounds(t, g2.getFontRenderContext());
            mSizes.add(sb);

            if (sb.getHeight() > textHeight) {
                textHeight = sb.getHeight();
            }
            if (sb.getMinY() < baseline) {
                baseline = sb.getMinY();
            }

            if (calendar.get(Calendar.YEAR) != ti0) {
                ti0 = calendar.get(Calendar.YEAR);
                yTics.add(calendar.getTime());
                yearText = Integer.toString(ti0);
                yTexts.add(yearText);
                sb = font.getStringBounds(yearText, g2.getFontRenderContext());
                ySizes.add(sb);

                if (sb.getHeight() > textHeight) {
                    textHeight = sb.getHeight();
                }
                if (sb.getMinY() < baseline) {
                    baseline = sb.getMinY();
                }
            }
            calendar.add(Calendar.MONTH, 1);
        }

        // Turned into a positive ascent, used to place text below the tick line.
        baseline = -baseline;

        for (int di = 0; di < samples.length; di++) {
            // Clamps each present sample in place into the settings' range, which changes the
            // caller's array. It also finds the minimum and maximum of the present values.
            if (samples[di] != Short.MAX_VALUE) {
                samples[di] = (short)Math.min(
                    Math.max(
                        (int)samples[di],
                        settings.getFirstShort()
                    ),
                    settings.getSecondShort()
                );
                if (samples[di] > maxData) {
                    maxData = samples[di];
                }
                if (samples[di] < minData) {
                    minData = samples[di];
                }
            }
        }
        // Widens an empty range by one, so the vertical scale below never divides by zero.
        if (minData == maxData) {
            maxData++;
        }

        dTicCount = settings.getCount();
        dTic = (int)(dTicCount * Math.floor((double)minData / (double)dTicCount));
        int maxDataCount = (int)(
            dTicCount * Math.ceil((double)maxData / (double)dTicCount)
        );
        String[] d = new String[(maxDataCount - dTic) / dTicCount + 1];
        Rectangle2D[] db = new Rectangle2D[(maxDataCount - dTic) / dTicCount + 1];
        double dw = 0, hh = 0;
        for (ti = 0, ti0 = dTic; ti0 <= maxDataCount; ti++, ti0 += dTicCount) {
            // dw ends as the width of the widest label, which sets the left margin.
            d[ti] = settings.getDescription(ti0);
            db[ti] = font.getStringBounds(d[ti], g2.getFontRenderContext());
            if (db[ti].getWidth() > dw) {
                dw = db[ti].getWidth();
            }
            if (db[ti].getHeight() > hh) {
                hh = db[ti].getHeight();
            }
        }

        int plotLeft = (int)Math.ceil(dw) + 2,
            plotTop = (int)(Math.ceil(sb.getHeight()) + 2),
            plotWidth = width - plotLeft;
        final int PLOT_BOTTOM_PAD = 4;
        // Leaves room below the plot for two text rows, months and years, plus a 4-pixel pad.
        int plotHeight =
            height - plotTop - (int)Math.ceil(2 * textHeight) - PLOT_BOTTOM_PAD;
        // Still in black from the title, this fills the plot background.
        g2.fillRect(plotLeft, plotTop, plotWidth, plotHeight);
        if (point_count == 0) {
            return;
        }

        // w spaces the samples so the first sits at the left edge and the last at the right edge;
        // the 0.5 offsets put lines on pixel centers.
        float w = (plotWidth - 1f) / (point_count - 1);
        float x0 = plotLeft + 0.5f;
        // h is negative so larger values plot higher. Together with y0, maxDataCount maps to
        // plotTop+0.5 and dTic maps to the bottom row at plotTop+plotHeight-0.5.
        float h = (plotHeight - 1f) / (dTic - maxDataCount);
        float y0 = plotTop - maxDataCount * h + 0.5f;
        GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD, point_count);
        BasicStroke s = new BasicStroke(1);
        for (ti0 = 0, ti = dTic; ti <= maxDataCount; ti0++, ti += dTicCount) {
            // Draws one grid line per step. Its label is right-aligned against dw and shifted down
            // by half its ascent to center it on the line.
            p.moveTo(x0, ti * h + y0);
            p.lineTo(plotWidth - 1f + x0, ti * h + y0);
            g2.drawString(
                d[ti0], (float)(dw - db[ti0].getMaxX()),
                (float)(ti * h + y0 - 0.5 * db[ti0].getMinY())
            );
        }
        g2.setColor(new Color(0.5f, 0.5f, 0.5f));
        // Shapes are filled from a 1-pixel stroked outline rather than drawn with draw.
        g2.fill(s.createStrokedShape(p));
        p.reset();

        boolean pFirst = true;
        p.moveTo(x0, samples[0] * h + y0);
        // Missing samples break the line. A run ends a quarter step past its last sample and
        // starts a quarter step before its first. So a lone sample at index 3 still shows as a
        // short segment from 2.75w to 3.25w, while a run starting at index 0 begins at the edge.
        for (int x = 0; x < point_count; x++) {
            if (samples[x] == Short.MAX_VALUE) {
                if (!pFirst) {
                    p.lineTo(
                        (x - 0.75f) * w + x0, samples[x - 1] * h + y0
                    );
                    pFirst = true;
                }
            } else {
                if (pFirst) {
                    p.moveTo(
                        x == 0 ? x0 : (x - 0.25f) * w + x0, samples[x] * h + y0
                    );
                    pFirst = false;
                } else {
                    p.lineTo(x * w + x0, samples[x] * h + y0);
                }
            }
        }
        // Ends the final run at the last sample, which also gives a run starting on that sample
        // its quarter-step lead-in.
        if (!pFirst && point_count > 1) {
            p.lineTo(x0 + w * (point_count - 1), samples[point_count - 1] * h + y0);
        }

        g2.setColor(Color.green);
        g2.fill(s.createStrokedShape(p));

        g2.setColor(Color.black);
        // Month row: passing yTics as limit ticks suppresses month tick marks that fall on a year
        // start, where the year row draws a longer tick.
        drawAxisLabels(
            g2, s, x0, plotTop + plotHeight - 0.5f, plotWidth - 1f,
            (float)(baseline + 2.5), (float)(textHeight + 2.5), mTics, mTexts,
            mSizes, yTics, calendarDate.getTime(), todayDate.getTime()
        );
        // Year row, one text row lower, with ticks reaching past both rows.
        drawAxisLabels(
            g2, s, x0, plotTop + plotHeight - 0.5f, plotWidth - 1f,
            (float)(baseline + textHeight + 4.5), (float)(2 * textHeight + 4.5),
            yTics, yTexts, ySizes, null,
            calendarDate.getTime(), todayDate.getTime()
        );
        // The white border is drawn last so it covers the ends of the grid lines and the data.
        g2.setColor(Color.white);
        g2.fill(
            s.createStrokedShape(
                new Rectangle2D.Float(
                    plotLeft + 0.5f, plotTop + 0.5f,
                    plotWidth - 1f, plotHeight - 1f
                )
            )
        );
    }

    /**
     * Maps each tick time linearly from start..end onto x0..x0+width and draws ticks along y, with
     * labels just right of them. A lone tick gets its label centered. Otherwise ticks are walked
     * from last to first, so rt holds the x of the tick to the right. The first tick is clamped to
     * start and gets no tick mark, and its label is drawn only if it clears the next tick. Every
     * label must end inside the right edge.
     */
    private static void drawAxisLabels(
        Graphics2D g2, BasicStroke s, float x0, float y, float width,
        float textOffset, float tickHeight, ArrayList mTics, ArrayList mTexts,
        ArrayList mSizes, ArrayList limitTics, long start, long end
    ) {
        GeneralPath p = new GeneralPath();
        Rectangle2D sb;
        float x;
        float rt = 0;
        long t, lst = 0;
        int ti, lsi = 0;

        if (mTics.size() == 1) {
            sb = (Rectangle2D)mSizes.get(0);
            g2.drawString(
                (String)mTexts.get(0),
                (float)(x0 + 0.5 * (width - sb.getWidth()) - sb.getMinX()),
                y + textOffset
            );
        } else {
            // limitTics are walked backward in step with the ticks, and each match skips that tick
            // mark and moves to the previous limit. With fewer than two limits, lst stays 0 and
            // nothing is skipped.
            if (limitTics != null && limitTics.size() > 1) {
                lsi = limitTics.size() - 1;
                lst = ((Date)limitTics.get(lsi)).getTime();
            }
            for (ti = mTics.size() - 1; ti >= 0; ti--) {
                t = ti == 0 ? start : ((Date)mTics.get(ti)).getTime();
                // For example, a tick halfway between start and end lands at x0 + width/2.
                x = x0 + (float)(t - start) / (end - start) * width;
                if (lst == t) {
                    if (--lsi >= 0) {
                        lst = ((Date)limitTics.get(lsi)).getTime();
                    }
                } else if (ti > 0) {
                    p.moveTo(x, y);
                    p.lineTo(x, y + tickHeight);
                }
                sb = (Rectangle2D)mSizes.get(ti);
                if (x + 2 + sb.getMaxX() < x0 + width && (ti > 0 || x + 3 + sb.getMaxX() < rt)
                ) {
                    g2.drawString((String)mTexts.get(ti), x + 2, y + textOffset);
                }
                rt = x;
            }
            g2.fill(s.createStrokedShape(p));
        }
    }
}
