package pl.com.galmelix.swing.dialog;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

import pl.com.galmelix.util.DateTimeHelper;

/**
 * Modal date picker: year, month and day spinners and a confirm button. The day spinner's
 * maximum follows the chosen month and year; {@link #getSelectedDate()} is null until the choice
 * is confirmed (Esc closes the dialog without one).
 */
public class DateDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	private final JSpinner yearSpinner;
	private final JSpinner monthSpinner;
	private final JSpinner daySpinner;

	private Date selectedDate;

	/**
	 * @param owner the owner frame
	 * @param modal whether the dialog is modal
	 * @param dayOffset the day first shown, counted in days from today
	 */
	public DateDialog(Frame owner, boolean modal, int dayOffset) {
		super(owner, modal);
		Calendar start = Calendar.getInstance();
		// Adding to DAY_OF_MONTH carries into month and year, so a negative offset applied on a
		// 2nd lands in the previous month.
		start.add(Calendar.DAY_OF_MONTH, dayOffset);
		// Years run from 1 to 9999. The month spinner is 1-based while Calendar.MONTH is 0-based,
		// hence the +1 here and the -1 when it is read back.
		yearSpinner = new JSpinner(new SpinnerNumberModel(start.get(Calendar.YEAR), 1, 9999, 1));
		monthSpinner = new JSpinner(new SpinnerNumberModel(start.get(Calendar.MONTH) + 1, 1, 12, 1));
		// The day maximum starts at the length of the start month; updateDaysMaximum keeps it in
		// step afterwards.
		daySpinner = new JSpinner(new SpinnerNumberModel(start.get(Calendar.DAY_OF_MONTH), 1,
				start.getActualMaximum(Calendar.DAY_OF_MONTH), 1));
		yearSpinner.addChangeListener(new OwnerChangeListener(this));
		monthSpinner.addChangeListener(new SecondaryChangeListener(this));
		JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
		okButton.addActionListener(new OwnerActionListener(this));

		JPanel fields = new JPanel();
		fields.add(yearSpinner);
		fields.add(monthSpinner);
		fields.add(daySpinner);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(okButton, BorderLayout.SOUTH);
		// As the default button, OK also fires on Enter.
		getRootPane().setDefaultButton(okButton);
		bindEscapeKey();
		packAndCenterByFrame();
	}

	/** The confirmed date (midnight), or null when the dialog was closed without one. */
	public Date getSelectedDate() {
		return selectedDate;
	}

	void confirmSelection(ActionEvent e) {
		selectedDate = DateTimeHelper.toDate(intValue(yearSpinner), intValue(monthSpinner),
				intValue(daySpinner));
		// Hiding rather than disposing lets the caller read getSelectedDate once a modal
		// setVisible(true) returns.
		setVisible(false);
	}

	/** Limits the day to the length of the chosen month. */
	void updateDaysMaximum(ChangeEvent e) {
		Calendar month = Calendar.getInstance();
		// clear() drops the current time fields, and day 1 exists in every month, so only year and
		// month decide the length.
		month.clear();
		month.set(intValue(yearSpinner), intValue(monthSpinner) - 1, 1);
		int maximum = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		SpinnerNumberModel days = (SpinnerNumberModel) daySpinner.getModel();
		days.setMaximum(maximum);
		// SpinnerNumberModel.setMaximum does not move the current value, so a day of 31 with a
		// leap-year February is pulled down to 29 here.
		if (intValue(daySpinner) > maximum) {
			days.setValue(maximum);
		}
	}

	private static int intValue(JSpinner spinner) {
		// Cast to Number, since the model may hand back any Number subtype.
		return ((Number) spinner.getValue()).intValue();
	}

	/** Opens the picker and prints the chosen date ({@link AppLauncher}). */
	public static void main(String[] args) {
		EventQueue.invokeLater(new AppLauncher());
	}
}
