package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
* A dialog box to ask for a date.
*/
public class DateDialog extends BaseDialog {
    /**
     * A null date starts as an empty PartialDate. A zero year, month or day counts as unset, and
     * that field is left blank. The dialog shows itself.
     */
    public DateDialog(PartialDate date, Component owner,
	    DefaultListModel model, ActionListener listener) {
	super(Strings.getMessage(-478254135));
	// Initialize callers request
	if (date == null)
	    this.date = new PartialDate();
	else
	    this.date = date;
	this.listener = listener;
	this.model = model;

	// This calendar belongs to the shared static yearFormat, so setting its month here changes it
	// for every dialog.
	Calendar calendar = yearFormat.getCalendar();

	// Create the components
	getContent().add("xGrow=f,yGrow=f", new JLabel(
		Strings.getMessage(-478254167)));
	getContent().add("xGrow=t", yearField);
	if (this.date.getYear() != 0)
	    yearField.setText(yearFormat.format(this.date.toDate()));

	getContent().add("x=0,xGrow=f", new JLabel(
		Strings.getMessage(-478254154)));
	getContent().add(monthBox);
	// Index 0 means no month, so month i sits at index i - min + 1.
	monthBox.addItem(Strings.getMessage(-478254141));
	// The first day exists in every month, so no month rolls over into the next.
	calendar.set(Calendar.DATE, 1);
	for (int i = calendar.getMinimum(Calendar.MONTH);
		i <= calendar.getMaximum(Calendar.MONTH); i++) {
	    calendar.set(Calendar.MONTH, i);
	    monthBox.addItem(monthFormat.format(calendar.getTime()));
	}
	if (this.date.getMonth() != 0) {
	    calendar.setTime(this.date.toDate());
	    // With a Calendar month minimum of 0, March (2) is index 3.
	    monthBox.setSelectedIndex(calendar.get(Calendar.MONTH) -
		    calendar.getMinimum(Calendar.MONTH) + 1);
	}

	getContent().add("x=0", new JLabel(Strings.getMessage(-478254160)));
	getContent().add(dayField);
	if (this.date.getDay() != 0)
	    dayField.setText(dayFormat.format(this.date.toDate()));

	// Create the buttons
	addButton(Strings.getMessage(1436228518), new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		applyDate();
	    }
	});
	addButton(Strings.getMessage(1436228510), new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		dispose();
	    }
	});

	positionNear(owner);
	setVisible(true);
    }

    /**
    * The user pressed OK; try to apply their values.
    */
    private void applyDate() {
	// The year is required. The day is read only when a month is chosen. A parse failure or a
	// non-AD year shows an error and leaves the dialog open.
	Calendar temp = yearFormat.getCalendar();
	GregorianCalendar calendar = new GregorianCalendar();
	int y, d, real_m, real_d;

	try {
	    y = numberFormat.parse(yearField.getText()).intValue();
	    int mm = monthBox.getSelectedIndex();
	    if (mm > 0 && !dayField.getText().equals("")) {
		d = numberFormat.parse(dayField.getText()).intValue();
	    } else
		d = 0;
	    temp.set(Calendar.YEAR, y);
	    if (mm > 0)
		temp.set(Calendar.MONTH,
			mm - 1 + temp.getMinimum(Calendar.MONTH));
	    // A blank day counts as the first, so a day left in the shared calendar cannot roll the
	    // chosen month over.
	    temp.set(Calendar.DATE, d > 0 ? d : 1);
	    calendar.setTime(temp.getTime());

	    if (calendar.get(Calendar.YEAR) > 0 &&
		    calendar.get(Calendar.ERA) == GregorianCalendar.AD) {
		// They put in enough info to make a valid year.  There may
		// be problems, such as "February 29" in a non-leap year,
		// but the GregorianCalendar cleans that up.  Let's find out
		// their selections as cleaned by GregorianCalendar.
		y = calendar.get(Calendar.YEAR);
		if (mm > 0)
		    real_m = calendar.get(Calendar.MONTH) -
			calendar.getMinimum(Calendar.MONTH) + 1;
		else
		    real_m = mm;
		// Overflow rolls forward, so February 31 in 2023 is read back as month 3, day 3.
		if (d > 0)
		    real_d = calendar.get(Calendar.DATE);
		else
		    real_d = d;
		// If anything's changed, let's shove it back in the list.
		// Keep the same object.
		if (y != date.getYear() || real_m != date.getMonth()
			|| real_d != date.getDay()) {
		    // Removing first means the changed date goes back in at the end of the list.
		    model.removeElement(date);
		    date.setYear(y);
		    date.setMonth(real_m);
		    date.setDay(real_d);
		    model.addElement(date);
		    listener.actionPerformed(new ActionEvent(this,
			    ActionEvent.ACTION_PERFORMED, ""));
		}
		dispose();
		return;
	    }
	} catch (ParseException exception) {}
	// Reached on a parse failure or an invalid year.
	new ErrorDialog(Strings.getMessage(-478254175), this);
    }

    private ActionTextField yearField = new ActionTextField();
    private final JComboBox monthBox = new JComboBox();
    private ActionTextField dayField = new ActionTextField();
    private ActionListener listener;
    public PartialDate date;
    private DefaultListModel model;

    private static final NumberFormat numberFormat = NumberFormat.getInstance();
    private static final SimpleDateFormat yearFormat =
	    new SimpleDateFormat("yyyy");
    private static final SimpleDateFormat monthFormat =
	    new SimpleDateFormat("MMMM");
    private static final SimpleDateFormat dayFormat =
	    new SimpleDateFormat("d");
}
