/*
 * Shows a Swing dialog that displays a certificate's subject, issuer, serial and validity dates
 * below a scrollable terms text, and collects a password. The constructor builds every component
 * in initComponents and then fills them through setCertificateInfo. That method disables the sign
 * and accept buttons and attaches a scroll listener. checkScrollPosition later enables accept once
 * the terms are scrolled to within one percent of the end, and the sign button is enabled only
 * through accessEnableSignButton. Confirming stores the typed password and hides the dialog so the
 * caller can read it with getPassword, while cancelling clears it and disposes. Behaviour depends
 * throughout on whether CertificateSelectionDialog.getSharedState returns null, and all visible
 * text comes from the strings table built in the static initializer.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JTextPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;

/**
 * The certificate information dialog.
 * 
 */
public class CertificateInfoDialog extends javax.swing.JDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * The certificate password.
     */
    char[] password = null;

    /**
     * A vertical scroll bar of the terms text pane.
     */
    private JScrollBar verticalScrollBar = null;

    /**
     * Creates a CertificateInfoDialog instance.
     * 
     * @param frame
     *            the owner frame
     * @param modal
     *            the <code>true</code> value means to open the component in
     *            modal mode
     */
    public CertificateInfoDialog(Frame frame, boolean modal, KeyCertInfo certInfo,
	    boolean displayPasswordError)
    {
	// The owner frame and modality go to JDialog; in modal mode a caller's setVisible(true) blocks
	// until confirm hides the dialog.
	super(frame, modal);
	try
	{
	    // If loading the terms resource throws, the exception is only printed and construction
	    // still goes on to setCertificateInfo.
	    initComponents();
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	}

	setCertificateInfo(certInfo, displayPasswordError);
    }

    /**
     * Sets certificate data as dialog field values.
     * 
     * @param certificateInfo
     *            the selected certificate information
     */
    public void setCertificateInfo(KeyCertInfo certificateInfo,
	    boolean displayPasswordError)
    {
	// Read once per call; a null shared state blanks the detail fields below and skips the
	// qualified-certificate header.
	SharedStateEntry[] sharedState = CertificateSelectionDialog.getSharedState();
	errorLabel.setVisible(displayPasswordError);

	if (sharedState != null
		&& certificateInfo != null
		&& certificateInfo.getCertificateType() == SupportedCertificateType.QUALIFIED)
	{
	    // Only a qualified certificate with a shared state present swaps the header text and turns
	    // it red (RGB 255, 0, 51); otherwise the header keeps whatever text it already had, since
	    // nothing resets it.
	    headerLabel.setText(strings[19]);
	    headerLabel.setForeground(new Color(255, 0, 51));
	}

	if (certificateInfo != null)
	{
	    issuerArea.setText(certificateInfo.getExtendedIssuer());
	    subjectArea.setText(certificateInfo.getExtendedSubject());
	    serialField.setText(certificateInfo.getSerial());
	    // Each date is formatted by DateTimeHelper with a second argument taken from the strings
	    // table, a different entry for each date.
	    validFromField
		    .setText(DateTimeHelper.toString(certificateInfo
			    .getValidityNotBefore(), strings[16]));
	    validToField
		    .setText(DateTimeHelper.toString(certificateInfo
			    .getValidityNotAfter(), strings[14]));
	}
	// Runs after the fill above, so a certificate with no shared state has its fields filled and
	// then immediately blanked; a null certificate leaves them blank as well.
	if (certificateInfo == null || sharedState == null)
	{
	    issuerArea.setText("");
	    subjectArea.setText("");
	    serialField.setText("");
	    validFromField.setText("");
	    validToField.setText("");
	}

	// Both buttons start disabled on every call; accept is re-enabled only by checkScrollPosition
	// and sign only through accessEnableSignButton.
	signButton.setEnabled(false);
	acceptButton.setEnabled(false);

	// Cached for checkScrollPosition, which dereferences it, so this method must run before any
	// scroll check; the constructor ensures that. Each call adds one more listener to the same
	// scroll bar.
	verticalScrollBar = termsScrollPane.getVerticalScrollBar();
	verticalScrollBar.addAdjustmentListener(new ScrollListener(this));
    }

    /**
     * Enables the accept button once the terms text has been scrolled nearly
     * to the end.
     */
    public void checkScrollPosition()
    {
	SharedStateEntry[] sharedState = CertificateSelectionDialog.getSharedState();
	// Largest value the scroll bar can reach: its maximum minus the visible extent.
	int endPosition =
		verticalScrollBar.getMaximum()
			- verticalScrollBar.getVisibleAmount();
	// The threshold is 99 percent of the end, truncated by the int cast: with maximum 1000 and
	// visible amount 200 the end is 800 and the threshold 792, so a value of 793 passes.
	int desiredPosition = (int) ((1. - 0.01) * endPosition);

	// Without a shared state accept is enabled at once regardless of position; nothing here
	// disables it again once enabled.
	if (sharedState == null || verticalScrollBar.getValue() > desiredPosition)
	{
	    acceptButton.setEnabled(true);
	}

    }

    /**
     * The component initialization.
     * 
     * @throws IOException
     *             if any I/O exception occurs
     */
    private void initComponents() throws IOException
    {

	// All components are created before any is configured, because the group layouts below refer
	// to every one of them.
	detailsPanel = new javax.swing.JPanel();
	validFromField = new javax.swing.JTextField();
	validFromField.setBackground(Color.WHITE);
	serialField = new javax.swing.JTextField();
	serialField.setBackground(Color.WHITE);

	subjectLabel = new javax.swing.JLabel();
	issuerLabel = new javax.swing.JLabel();
	serialLabel = new javax.swing.JLabel();
	validFromLabel = new javax.swing.JLabel();
	headerLabel = new javax.swing.JLabel();
	inputPanel = new javax.swing.JPanel();
	buttonPanel = new javax.swing.JPanel();
	signButton = new javax.swing.JButton();
	cancelButton = new javax.swing.JButton();
	passwordRowPanel = new javax.swing.JPanel();
	passwordLabel = new javax.swing.JLabel();
	passwordField = new javax.swing.JPasswordField();
	errorLabel = new javax.swing.JLabel();
	progressPanel = new javax.swing.JPanel();
	progressBar = new javax.swing.JProgressBar();

	subjectScrollPane = new javax.swing.JScrollPane();
	subjectArea = new javax.swing.JTextArea();
	validToLabel = new javax.swing.JLabel();
	validToField = new javax.swing.JTextField();
	validToField.setBackground(Color.WHITE);
	issuerScrollPane = new javax.swing.JScrollPane();
	issuerArea = new javax.swing.JTextArea();
	iconLabel = new javax.swing.JLabel();
	termsPanel = new javax.swing.JPanel();
	termsScrollPane = new javax.swing.JScrollPane();

	acceptPanel = new javax.swing.JPanel();
	acceptButton = new javax.swing.JButton();

	// The title-bar close box does nothing by default; closing goes through closeWindow or cancel
	// instead.
	setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
	setTitle(strings[0]);
	setResizable(false);
	detailsPanel.setBorder(BorderFactory.createTitledBorder(""));
	detailsPanel.setAlignmentX(0.0F);
	detailsPanel.setAlignmentY(0.0F);
	validFromField.setEditable(false);
	validFromField.setText(strings[2]);
	validFromField.setSelectedTextColor(new Color(0, 0, 0));
	// Black selected text on a white selection colour makes a selection in these white read-only
	// fields look unselected.
	validFromField.setSelectionColor(new Color(255, 255, 255));
	validFromField.addActionListener(new ValidFromListener(this));
	serialField.setEditable(false);
	serialField.setText(strings[23]);
	serialField.setSelectedTextColor(new Color(0, 0, 0));
	serialField.setSelectionColor(new Color(255, 255, 255));
	subjectLabel.setFont(new Font(strings[12], Font.BOLD, 11));
	subjectLabel.setText(strings[21]);
	issuerLabel.setFont(new Font(strings[10], Font.BOLD, 11));
	issuerLabel.setText(strings[5]);
	serialLabel.setFont(new Font(strings[10], Font.BOLD, 11));
	serialLabel.setText(strings[4]);
	validFromLabel.setFont(new Font(strings[10], Font.BOLD, 11));
	validFromLabel.setText(strings[18]);
	headerLabel.setFont(new Font(strings[10], Font.BOLD, 12));
	// Horizontal alignment 0 is SwingConstants.CENTER.
	headerLabel.setHorizontalAlignment(0);
	headerLabel.setText(strings[7]);
	// Bevel type 1 is BevelBorder.LOWERED.
	inputPanel.setBorder(BorderFactory.createBevelBorder(1));
	signButton.setText(strings[1]);
	// The sign and cancel buttons each get a listener that holds this dialog; the cancel button is
	// fixed at 80 by 23 pixels in all three size hints.
	signButton.addActionListener(new ConfirmListener(this));
	buttonPanel.add(signButton);

	cancelButton.setText(strings[20]);
	cancelButton.setMaximumSize(new java.awt.Dimension(80, 23));
	cancelButton.setMinimumSize(new java.awt.Dimension(80, 23));
	cancelButton.setPreferredSize(new java.awt.Dimension(80, 23));
	cancelButton.addActionListener(new NoOpListener(this));
	buttonPanel.add(cancelButton);

	passwordLabel.setText(strings[9]);
	passwordRowPanel.add(passwordLabel);

	// The password field is pinned to 60 by 17 pixels in all three size hints, so the row's
	// default flow layout cannot resize it.
	passwordField.setMaximumSize(new java.awt.Dimension(60, 17));
	passwordField.setMinimumSize(new java.awt.Dimension(60, 17));
	passwordField.setPreferredSize(new java.awt.Dimension(60, 17));
	passwordRowPanel.add(passwordField);

	errorLabel.setFont(new Font(strings[10], Font.BOLD, 11));
	errorLabel.setForeground(new Color(255, 0, 0));
	errorLabel.setHorizontalAlignment(0);
	// Visibility of this label is toggled later by setCertificateInfo and resetPasswordState.
	errorLabel.setText(strings[13]);

	GroupLayout inputPanelLayout = new GroupLayout(inputPanel);
	inputPanel.setLayout(inputPanelLayout);
	// Error label, password row and button panel share one column between container gaps, each
	// starting at 583 pixels and free to grow.
	inputPanelLayout.setHorizontalGroup(
		inputPanelLayout.createParallelGroup(GroupLayout.LEADING)
		.add(GroupLayout.TRAILING, inputPanelLayout.createSequentialGroup()
			.addContainerGap()
			.add(
				inputPanelLayout.createParallelGroup(GroupLayout.TRAILING)
				.add(GroupLayout.LEADING, errorLabel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE)
				.add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE)
				.add(GroupLayout.LEADING, passwordRowPanel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE)
			)
			.addContainerGap()
		)
	);
	// Vertically the error label sits on top and the button panel at the bottom, with a
	// stretchable gap between the password row and the buttons absorbing extra height.
	inputPanelLayout.setVerticalGroup(
		inputPanelLayout.createParallelGroup(GroupLayout.LEADING)
		.add(GroupLayout.TRAILING, inputPanelLayout.createSequentialGroup()
			.addContainerGap()
			.add(errorLabel)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(passwordRowPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addContainerGap()
		)
	);

	GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
	progressPanel.setLayout(progressPanelLayout);

	// Indeterminate mode animates without a known amount of work; height is held at 12 pixels
	// while width may range from 10 to 32767.
	progressBar.setIndeterminate(true);
	progressBar.setMaximumSize(new java.awt.Dimension(32767, 12));
	progressBar.setMinimumSize(new java.awt.Dimension(10, 12));
	progressBar.setPreferredSize(new java.awt.Dimension(100, 12));
	subjectArea.setColumns(20);
	subjectArea.setEditable(false);
	subjectArea.setFont(new Font(strings[10], Font.PLAIN, 11));
	// Subject and issuer use word-wrapped two-row areas inside scroll panes, which scroll when the
	// text needs more than two rows.
	subjectArea.setLineWrap(true);
	subjectArea.setRows(2);
	subjectArea.setWrapStyleWord(true);
	subjectArea.setSelectedTextColor(new Color(0, 0, 0));
	subjectArea.setSelectionColor(new Color(255, 255, 255));
	subjectScrollPane.setViewportView(subjectArea);
	validToLabel.setFont(new Font(strings[10], Font.BOLD, 11));
	validToLabel.setText(strings[6]);
	validToField.setEditable(false);
	// Horizontal alignment 2 is SwingConstants.LEFT.
	validToField.setHorizontalAlignment(2);
	validToField.setText(strings[8]);
	validToField.setSelectedTextColor(new Color(0, 0, 0));
	validToField.setSelectionColor(new Color(255, 255, 255));
	issuerArea.setColumns(20);
	issuerArea.setEditable(false);
	issuerArea.setFont(new Font(strings[10], Font.PLAIN, 11));
	issuerArea.setLineWrap(true);
	issuerArea.setRows(2);
	issuerArea.setWrapStyleWord(true);
	issuerArea.setSelectedTextColor(new Color(0, 0, 0));
	issuerArea.setSelectionColor(new Color(255, 255, 255));
	issuerScrollPane.setViewportView(issuerArea);

	GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
	detailsPanel.setLayout(detailsPanelLayout);
	// Labels form a left column and values a right column; the two date fields share one row at
	// fixed widths 176 and 181 with a 38-pixel gap before the valid-to label. The header row is
	// padded separately by 241 pixels on the left and 330 on the right.
	detailsPanelLayout.setHorizontalGroup(
		detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
		.add(GroupLayout.TRAILING, detailsPanelLayout.createSequentialGroup()
			.addContainerGap()
			.add(
				detailsPanelLayout.createParallelGroup(GroupLayout.TRAILING)
				.add(GroupLayout.LEADING, progressPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(GroupLayout.LEADING, detailsPanelLayout.createSequentialGroup()
					.add(
						detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(issuerLabel)
						.add(subjectLabel)
						.add(serialLabel)
						.add(validFromLabel)
					)
					.addPreferredGap(LayoutStyle.RELATED, 7, Short.MAX_VALUE)
					.add(
						detailsPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
						.add(detailsPanelLayout.createSequentialGroup()
							.add(validFromField, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
							.add(38, 38, 38)
							.add(validToLabel)
							.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(validToField, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE)
						)
						.add(GroupLayout.TRAILING, issuerScrollPane)
						.add(GroupLayout.TRAILING, serialField, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
						.add(subjectScrollPane, GroupLayout.PREFERRED_SIZE, 495, GroupLayout.PREFERRED_SIZE)
					)
					.addPreferredGap(LayoutStyle.RELATED)
				)
				.add(inputPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(GroupLayout.LEADING, progressBar, GroupLayout.DEFAULT_SIZE, 607, Short.MAX_VALUE)
			)
			.addContainerGap()
		)
		.add(detailsPanelLayout.createSequentialGroup()
			.add(241, 241, 241)
			.add(headerLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(330, 330, 330)
		)
	);
	// Vertical order is header (25 high), subject, issuer with the serial row beneath it, the date
	// row aligned on baselines, then the progress panel, input panel (103 high) and progress bar.
	detailsPanelLayout.setVerticalGroup(
		detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
		.add(detailsPanelLayout.createSequentialGroup()
			.add(headerLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(
				detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(subjectLabel)
				.add(subjectScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(
				detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(issuerLabel)
				.add(
					detailsPanelLayout.createSequentialGroup()
					.add(issuerScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(
						detailsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(serialField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(serialLabel)
					)
				)
			)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(
				detailsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
				.add(validFromLabel)
				.add(validFromField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(validToLabel)
				.add(validToField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(progressPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(inputPanel, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addContainerGap()
		)
	);
	iconLabel.setHorizontalAlignment(0);
	// The icon must be a resource reachable through this class, since getResource yields a null
	// URL when it is absent.
	iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[11])));
	termsPanel.setBorder(BorderFactory.createEtchedBorder());
	termsScrollPane.setBackground(new Color(255, 255, 255));

	// Created here, after the batch above, and filled from a resource stream read by FileUtil;
	// that read is the only call in this method that can raise the declared IOException.
	termsPane = new JTextPane();
	termsPane.setContentType(strings[3]);
	String text = FileUtil.loadTextFile(getClass().getResourceAsStream(strings[22]), strings[15]);
	termsPane.setText(text);
	termsScrollPane.setViewportView(termsPane);

	acceptButton.setText(strings[17]);
	// Accept gets its own listener that holds this dialog, and stays disabled until
	// checkScrollPosition enables it.
	acceptButton.addActionListener(new AcceptListener(this));

	acceptPanel.add(acceptButton);

	GroupLayout termsPanelLayout = new GroupLayout(termsPanel);
	termsPanel.setLayout(termsPanelLayout);
	termsPanelLayout.setHorizontalGroup(
		termsPanelLayout.createParallelGroup(GroupLayout.LEADING)
		.add(GroupLayout.TRAILING, termsPanelLayout.createSequentialGroup()
			.addContainerGap()
			.add(
				termsPanelLayout.createParallelGroup(GroupLayout.TRAILING)
				.add(GroupLayout.LEADING, termsScrollPane, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE)
				.add(GroupLayout.LEADING, acceptPanel, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE)
			)
			.addContainerGap()
		)
	);
	// The terms scroll pane starts 210 pixels high and takes any extra height, with the accept
	// panel below it at preferred size.
	termsPanelLayout.setVerticalGroup(
		termsPanelLayout.createParallelGroup(GroupLayout.LEADING)
		.add(GroupLayout.TRAILING, termsPanelLayout.createSequentialGroup()
			.addContainerGap()
			.add(termsScrollPane, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(acceptPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		)
	);
	// Content pane: a 130-pixel icon band on top, the terms panel stretching in the middle and the
	// details panel at preferred size at the bottom; only the terms panel grows vertically.
	GroupLayout layout = new GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.LEADING)
		.add(iconLabel, GroupLayout.DEFAULT_SIZE, 663, Short.MAX_VALUE)
		.add(layout.createSequentialGroup()
			.addContainerGap()
			.add(detailsPanel, GroupLayout.PREFERRED_SIZE, 643, GroupLayout.PREFERRED_SIZE)
			.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		)
		.add(layout.createSequentialGroup()
			.addContainerGap()
			.add(termsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addContainerGap()
		)
	);
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.LEADING)
		.add(layout.createSequentialGroup()
			.add(iconLabel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(termsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addPreferredGap(LayoutStyle.RELATED)
			.add(detailsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addContainerGap()
		)
	);
	// Sizes the dialog to the layouts' preferred sizes; setResizable(false) above then keeps it at
	// that size.
	pack();
    }

    /**
     * Enables Sign button.
     * 
     * @param evt
     *            the ActionEvent notification.
     */
    private void enableSignButton(java.awt.event.ActionEvent evt)
    {
	signButton.setEnabled(true);
    }

    /**
     * Returns entered or <code>null</code> password.
     * 
     * @return entered password or <code>null</code>
     */
    public char[] getPassword()
    {
	// Returns the stored array itself, which is null before confirm and after cancel or
	// resetPasswordState.
	return password;
    }

    /**
     * Resets password and user message state.
     * 
     * @param displayError
     *            whether the password error message is shown
     */
    public void resetPasswordState(boolean displayError)
    {
	// Clears both the stored password and the field, so a retry starts with an empty field.
	errorLabel.setVisible(displayError);
	password = null;
	passwordField.setText("");
    }

    /**
     * Closes window.
     */
    public void closeWindow()
    {
	// With a shared state the dialog is hidden and switched to dispose on close, so the closing
	// event below disposes it; without one the event is handled under whatever close operation was
	// last set.
	if (CertificateSelectionDialog.getSharedState() != null)
	{
	    if (isVisible())
	    {
		setVisible(false);
	    }

	    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	}

	// Dispatching WINDOW_CLOSING goes through the same handling as the title-bar close, including
	// any registered window listeners.
	dispatchEvent(new java.awt.event.WindowEvent(this,
		java.awt.event.WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Cancels signing operation.
     * 
     * @param evt
     *            the ActionEvent passed to this method.
     */
    private void cancel(java.awt.event.ActionEvent evt)
    {
	// Clears the password so getPassword reports null to the caller, then releases the window's
	// native resources.
	password = null;
	dispose();
    }

    /**
     * Retrieves certificate password.
     * 
     * @param evt
     *            the ActionEvent passed to this method.
     */
    private void confirm(java.awt.event.ActionEvent evt)
    {
	try
	{
	    // JPasswordField.getPassword returns a new array on each call; hiding the dialog
	    // afterwards lets a caller blocked in a modal setVisible(true) resume and read it.
	    password = passwordField.getPassword();
	    setVisible(false);
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    /**
     * Does nothing.
     * 
     * @param evt
     *            the ActionEvent passed to this method.
     */
    private void doNothing(java.awt.event.ActionEvent evt)
    {
    }

    /**
     * Returns the terms and conditions text.
     * 
     * @return the text of the terms pane
     */
    public String getTermsText()
    {
	// Returns the text as the pane's editor kit writes it, so with a non-plain content type it
	// includes that format's markup.
	return termsPane.getText();
    }

    // Variables declaration
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTextArea issuerArea;
    private javax.swing.JLabel headerLabel;
    private javax.swing.JLabel subjectLabel;
    private javax.swing.JLabel issuerLabel;
    private javax.swing.JLabel serialLabel;
    private javax.swing.JLabel validFromLabel;
    private javax.swing.JLabel validToLabel;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel inputPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel passwordRowPanel;
    private javax.swing.JPanel progressPanel;
    private javax.swing.JPanel termsPanel;
    private javax.swing.JPanel acceptPanel;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JScrollPane subjectScrollPane;
    private javax.swing.JScrollPane termsScrollPane;
    private javax.swing.JScrollPane issuerScrollPane;
    private javax.swing.JLabel errorLabel;
    private javax.swing.JButton signButton;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JTextField serialField;
    private javax.swing.JTextArea subjectArea;
    private javax.swing.JTextField validFromField;
    private javax.swing.JTextField validToField;
    private javax.swing.JTextPane termsPane;

    // End of variables declaration

    public static void main(String[] args)
    {
	// The launcher runnable is queued on the event dispatch thread, where Swing components are
	// meant to be created.
	java.awt.EventQueue.invokeLater(new DialogLauncher());
    }
    private static final String[] strings;
    // Decodes the dialog's text resources from two packed strings.
    static
    {
	// Holds 24 entries; the code above reads indexes 0 through 23.
	String[] decoded = new String[24];
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	// Length of the first part; each later part's length is read from the character just before
	// it.
	char partLength = '\u0016';
	int index = -1;
	// Key for the first block; the second block uses 51.
	int key = 105;
	boolean secondBlock = false;
	while (true)
	{
	    index++;
	    // index is incremented first, so it points past the length character to the part's first
	    // character.
	    char[] chars = packed.substring(index, index + partLength).toCharArray();
	    int position = 0;
	    do
	    {
		int mask;
		// The mask cycles through seven values by position within the part, so position 7 reuses
		// the mask of position 0.
		switch (position % 7)
		{
		case 0:
		    mask = 43;
		    break;
		case 1:
		    mask = 74;
		    break;
		case 2:
		    mask = 22;
		    break;
		case 3:
		    mask = 53;
		    break;
		case 4:
		    mask = 107;
		    break;
		case 5:
		    mask = 103;
		    break;
		default:
		    mask = 14;
		    break;
		}
		// Each character is XORed with key ^ mask; at position 0 of the first block that is 105 ^
		// 43 = 66.
		chars[position] = (char) (chars[position] ^ (key ^ mask));
		position++;
	    }
	    while (position < chars.length);
	    // Interned so equal entries share one String instance.
	    decoded[count++] = new String(chars).intern();
	    // Steps past the part; if data remains, the character there gives the next part's length,
	    // and the increment at the loop's top skips it.
	    if ((index += partLength) < packedLength)
	    {
		partLength = packed.charAt(index);
		continue;
	    }
	    // Ends after the second block runs out; running out of the first block falls through to
	    // load the second.
	    if (secondBlock)
	    {
		break;
	    }
	    // Resets the position, length, key and flag for the second block.
	    packed = "";
	    packedLength = "".length();
	    partLength = '\u0014';
	    index = -1;
	    key = 51;
	    secondBlock = true;
	}
	// The table is assigned once here and read by every text and font setting above.
	strings = decoded;
    }

    // Entry points for the listener classes, which cannot reach the private
    // handlers directly.
    static void accessDoNothing(CertificateInfoDialog dialog, ActionEvent event)
    {
	dialog.doNothing(event);
    }

    static void accessConfirm(CertificateInfoDialog dialog, ActionEvent event)
    {
	dialog.confirm(event);
    }

    static void accessCancel(CertificateInfoDialog dialog, ActionEvent event)
    {
	dialog.cancel(event);
    }

    static void accessEnableSignButton(CertificateInfoDialog dialog, ActionEvent event)
    {
	// This bridge is the only path in this class that enables the sign button.
	dialog.enableSignButton(event);
    }
}
