package pl.com.galmelix.digitalsignature.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;

/**
 * A dialog to display key and certificate info. It lets the user view certificate's fields and enter password to a key.
 * 
 * @see pl.com.galmelix.digitalsignature.dialog.KeySelectionDialog
 */
public class CertificateInfoDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Password entered by the user. The value is set when the button Confirm is clicked. If the button Cancel was clicked the value is null.
	 */
	char[] password = null;

	private JScrollBar scrollBar = null;
	private JButton closeButton;
	private JButton cancelButton;
	private JTextArea issuerArea;
	private JLabel statusLabel;
	private JLabel subjectLabel;
	private JLabel issuerLabel;
	private JLabel serialLabel;
	private JLabel validFromLabel;
	private JLabel validToLabel;
	private JLabel passwordLabel;
	private JLabel imageLabel;
	private JPanel inputPanel;
	private JPanel detailsPanel;
	private JPanel buttonPanel;
	private JPanel passwordRowPanel;
	private JPanel progressPanel;
	private JPanel contentPanel;
	private JPanel closePanel;
	private JProgressBar progressBar;
	private JScrollPane subjectScroll;
	private JScrollPane textScroll;
	private JScrollPane issuerScroll;
	private JLabel errorLabel;
	private JButton confirmButton;
	private JPasswordField passwordField;
	private JTextField serialField;
	private JTextArea subjectArea;
	private JTextField notBeforeField;
	private JTextField notAfterField;
	private JTextPane certificateTextPane;

	private static final String[] strings; // filled by the static initializer below
	static {
		// decodes the string table in two parts, each read in chunks whose length is stored before the next chunk
		String[] decoded = new String[24];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length( );
		char chunkLength = '\u0005';
		int position = -1;
		int key = 75;
		boolean lastPart = false;
		position++;
		String chunk = encoded.substring( position, position + chunkLength );
		while ( true ) {
			char[] chars = chunk.toCharArray( );
			int index = 0;
			do {
				int mask;
				switch ( index % 7 ) {
					case 0:
						mask = 100;
						break;
					case 1:
						mask = 59;
						break;
					case 2:
						mask = 51;
						break;
					case 3:
						mask = 45;
						break;
					case 4:
						mask = 12;
						break;
					case 5:
						mask = 93;
						break;
					default:
						mask = 64;
						break;
				}
				chars[ index ] = (char) ( chars[ index ] ^ ( key ^ mask ) );
				index++;
			} while ( index < chars.length );
			decoded[ count++ ] = new String( chars ).intern( );
			position += chunkLength;
			if ( position < encodedLength ) {
				chunkLength = encoded.charAt( position );
			}
			else if ( lastPart ) {
				break;
			}
			else {
				// the second part uses another key and first chunk length
				encoded = "";
				encodedLength = encoded.length( );
				chunkLength = '\u0014';
				position = -1;
				key = 4;
				lastPart = true;
			}
			position++;
			chunk = encoded.substring( position, position + chunkLength );
		}
		strings = decoded;
	}

	public CertificateInfoDialog( java.awt.Frame parent, boolean modal, KeyCertInfo ci, boolean errVisible ) {
		super( parent, modal );
		try {
			initComponents();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		setCertificateInfo( ci, errVisible );
	}

	/**
	 * Sets the data to be displayed in this dialog's components.
	 * 
	 * @param ci a KeyCertInfo with the info
	 * @param errVisible a flag indicating whether to show an error message
	 */
	public void setCertificateInfo( KeyCertInfo ci, boolean errVisible ) {
		errorLabel.setVisible( errVisible );

		int flag = KeySelectionDialog.getInitState( );
		if ( flag == 0 && ci != null ) {
			if ( ci.getCertificateType( ) == SupportedCertificateType.QUALIFIED ) {
				statusLabel.setText( strings[21] );
				statusLabel.setForeground( new Color( 255, 0, 51 ) );
			}
		}

		if ( ci != null ) {
			issuerArea.setText( ci.getExtendedIssuer( ) );
			subjectArea.setText( ci.getExtendedSubject( ) );
			serialField.setText( ci.getSerial( ) );
			notBeforeField.setText( DateTimeHelper.toString( ci.getValidityNotBefore( ), strings[5] ) );
			notAfterField.setText( DateTimeHelper.toString( ci.getValidityNotAfter( ), strings[14] ) );
		}

		if ( ci == null || flag != 0 ) {
			// clear fields
			issuerArea.setText( "" );
			subjectArea.setText( "" );
			serialField.setText( "" );
			notBeforeField.setText( "" );
			notAfterField.setText( "" );
		}

		// disable the  Confirm  button and the  Close  button until the certificate text has been scrolled through
		confirmButton.setEnabled( false );
		closeButton.setEnabled( false );

		scrollBar = textScroll.getVerticalScrollBar( );
		scrollBar.addAdjustmentListener( new ScrollEndListener( this ) );
	}



	/**
	 * Enables the  Close  button when the scrollbar of the certificate text is near its end.
	 */
	public void enableCloseOnScrollEnd( ) {
		int flag = KeySelectionDialog.getInitMarker( );
		int maxScrollValue = (int) ( 0.99 * ( scrollBar.getMaximum( ) - scrollBar.getVisibleAmount( ) ) );
		if ( flag == 0 || scrollBar.getValue( ) > maxScrollValue )
			closeButton.setEnabled( true );
	}

	/**
	 * This method is called within the constructor to initialize the form.
	 */
	private void initComponents() throws java.io.IOException {
		// create components
		inputPanel = new javax.swing.JPanel( );
		notBeforeField = new javax.swing.JTextField( );
		notBeforeField.setBackground( Color.WHITE );
		serialField = new javax.swing.JTextField( );
		serialField.setBackground( Color.WHITE );
		subjectLabel = new javax.swing.JLabel( );
		issuerLabel = new javax.swing.JLabel( );
		serialLabel = new javax.swing.JLabel( );
		validFromLabel = new javax.swing.JLabel( );
		statusLabel = new javax.swing.JLabel( );
		detailsPanel = new javax.swing.JPanel( );
		buttonPanel = new javax.swing.JPanel( );
		confirmButton = new javax.swing.JButton( );
		cancelButton = new javax.swing.JButton( );
		passwordRowPanel = new javax.swing.JPanel( );
		passwordLabel = new javax.swing.JLabel( );
		passwordField = new javax.swing.JPasswordField( );
		errorLabel = new javax.swing.JLabel( );
		progressPanel = new javax.swing.JPanel( );
		progressBar = new javax.swing.JProgressBar( );
		subjectScroll = new javax.swing.JScrollPane( );
		subjectArea = new javax.swing.JTextArea( );
		validToLabel = new javax.swing.JLabel( );
		notAfterField = new javax.swing.JTextField( );
		notAfterField.setBackground( Color.WHITE );
		issuerScroll = new javax.swing.JScrollPane( );
		issuerArea = new javax.swing.JTextArea( );
		imageLabel = new javax.swing.JLabel( );
		contentPanel = new javax.swing.JPanel( );
		textScroll = new javax.swing.JScrollPane( );
		closePanel = new javax.swing.JPanel( );
		closeButton = new javax.swing.JButton( );

		setDefaultCloseOperation( javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );
		setTitle( strings[15] );
		setResizable( false );

		inputPanel.setBorder( javax.swing.BorderFactory.createTitledBorder( "" ) );
		inputPanel.setAlignmentX( 0.0F );
		inputPanel.setAlignmentY( 0.0F );
		notBeforeField.setEditable( false );
		notBeforeField.setText( strings[23] );
		notBeforeField.setSelectedTextColor( new java.awt.Color( 0, 0, 0 ) );
		notBeforeField.setSelectionColor( new java.awt.Color( 255, 255, 255 ) );
		notBeforeField.addActionListener( new DoNothingListener( this ) );

		serialField.setEditable( false );
		serialField.setText( strings[2] );
		serialField.setSelectedTextColor( new java.awt.Color( 0, 0, 0 ) );
		serialField.setSelectionColor( new java.awt.Color( 255, 255, 255 ) );

		subjectLabel.setFont( new java.awt.Font( strings[1], 1, 11 ) );
		subjectLabel.setText( strings[7] );

		issuerLabel.setFont( new java.awt.Font( strings[13], 1, 11 ) );
		issuerLabel.setText( strings[18] );

		serialLabel.setFont( new java.awt.Font( strings[13], 1, 11 ) );
		serialLabel.setText( strings[17] );

		validFromLabel.setFont( new java.awt.Font( strings[13], 1, 11 ) );
		validFromLabel.setText( strings[19] );

		statusLabel.setFont( new java.awt.Font( strings[13], 1, 12 ) );
		statusLabel.setHorizontalAlignment( javax.swing.SwingConstants.CENTER );
		statusLabel.setText( strings[6] );

		detailsPanel.setBorder( javax.swing.BorderFactory.createBevelBorder( javax.swing.border.BevelBorder.LOWERED ) );

		confirmButton.setText( strings[12] );
		confirmButton.addActionListener( new ConfirmButtonListener( this ) );
		buttonPanel.add( confirmButton );

		cancelButton.setText( strings[3] );
		cancelButton.setMaximumSize( new java.awt.Dimension( 80, 23 ) );
		cancelButton.setMinimumSize( new java.awt.Dimension( 80, 23 ) );
		cancelButton.setPreferredSize( new java.awt.Dimension( 80, 23 ) );
		cancelButton.addActionListener( new CancelButtonListener( this ) );
		buttonPanel.add( cancelButton );

		passwordLabel.setText( strings[10] );
		passwordRowPanel.add( passwordLabel );

		passwordField.setMaximumSize( new java.awt.Dimension( 60, 17 ) );
		passwordField.setMinimumSize( new java.awt.Dimension( 60, 17 ) );
		passwordField.setPreferredSize( new java.awt.Dimension( 60, 17 ) );
		passwordRowPanel.add( passwordField );

		errorLabel.setFont( new java.awt.Font( strings[13], 1, 11 ) );
		errorLabel.setForeground( new java.awt.Color( 255, 0, 0 ) );
		errorLabel.setHorizontalAlignment( javax.swing.SwingConstants.CENTER );
		errorLabel.setText( strings[16] );

		GroupLayout detailsPanelLayout = new GroupLayout( detailsPanel );
		detailsPanel.setLayout( detailsPanelLayout );
		detailsPanelLayout.setHorizontalGroup( detailsPanelLayout.createParallelGroup( GroupLayout.LEADING ).add( GroupLayout.TRAILING,
			detailsPanelLayout.createSequentialGroup( ).addContainerGap( ).add(
				detailsPanelLayout.createParallelGroup( GroupLayout.TRAILING ).add( GroupLayout.LEADING, errorLabel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE ).add( GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE ).add(
					GroupLayout.LEADING, passwordRowPanel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE ) ).addContainerGap( ) ) );
		detailsPanelLayout.setVerticalGroup( detailsPanelLayout.createParallelGroup( GroupLayout.LEADING ).add( GroupLayout.TRAILING,
			detailsPanelLayout.createSequentialGroup( ).addContainerGap( ).add( errorLabel ).addPreferredGap( LayoutStyle.RELATED ).add( passwordRowPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ).addPreferredGap(
				LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ).add( buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE ).addContainerGap( ) ) );

		GroupLayout progressPanelLayout = new GroupLayout( progressPanel );
		progressPanel.setLayout( progressPanelLayout );
		progressBar.setIndeterminate( true );
		progressBar.setMaximumSize( new java.awt.Dimension( Short.MAX_VALUE, 12 ) );
		progressBar.setMinimumSize( new java.awt.Dimension( 10, 12 ) );
		progressBar.setPreferredSize( new java.awt.Dimension( 100, 12 ) );

		subjectArea.setColumns( 20 );
		subjectArea.setEditable( false );
		subjectArea.setFont( new java.awt.Font( strings[13], 0, 11 ) );
		subjectArea.setLineWrap( true );
		subjectArea.setRows( 2 );
		subjectArea.setWrapStyleWord( true );
		subjectArea.setSelectedTextColor( new java.awt.Color( 0, 0, 0 ) );
		subjectArea.setSelectionColor( new java.awt.Color( 255, 255, 255 ) );
		subjectScroll.setViewportView( subjectArea );

		validToLabel.setFont( new java.awt.Font( strings[13], 1, 11 ) );
		validToLabel.setText( strings[11] );

		notAfterField.setEditable( false );
		notAfterField.setHorizontalAlignment( javax.swing.JTextField.LEFT );
		notAfterField.setText( strings[20] );
		notAfterField.setSelectedTextColor( new java.awt.Color( 0, 0, 0 ) );
		notAfterField.setSelectionColor( new java.awt.Color( 255, 255, 255 ) );

		issuerArea.setColumns( 20 );
		issuerArea.setEditable( false );
		issuerArea.setFont( new java.awt.Font( strings[13], 0, 11 ) );
		issuerArea.setLineWrap( true );
		issuerArea.setRows( 2 );
		issuerArea.setWrapStyleWord( true );
		issuerArea.setSelectedTextColor( new java.awt.Color( 0, 0, 0 ) );
		issuerArea.setSelectionColor( new java.awt.Color( 255, 255, 255 ) );
		issuerScroll.setViewportView( issuerArea );

		GroupLayout inputPanelLayout = new GroupLayout( inputPanel );
		inputPanel.setLayout( inputPanelLayout );
		inputPanelLayout.setHorizontalGroup( inputPanelLayout.createParallelGroup( GroupLayout.LEADING ).add( GroupLayout.TRAILING,
			inputPanelLayout.createSequentialGroup( ).addContainerGap( ).add(
				inputPanelLayout.createParallelGroup( GroupLayout.TRAILING ).add( GroupLayout.LEADING, progressPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
					Short.MAX_VALUE ).add(
					GroupLayout.LEADING,
					inputPanelLayout.createSequentialGroup( ).add(
						inputPanelLayout.createParallelGroup( GroupLayout.LEADING ).add( issuerLabel ).add( subjectLabel ).add( serialLabel ).add( validFromLabel ) ).addPreferredGap(
						LayoutStyle.RELATED, 7, Short.MAX_VALUE ).add(
						inputPanelLayout.createParallelGroup( GroupLayout.LEADING, false ).add(
							inputPanelLayout.createSequentialGroup( ).add( notBeforeField, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE ).add( 38, 38, 38 ).add( validToLabel ).addPreferredGap(
								LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ).add(
								notAfterField, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE ) ).add(
							GroupLayout.TRAILING, issuerScroll ).add( GroupLayout.TRAILING, serialField, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE ).add(
							subjectScroll, GroupLayout.PREFERRED_SIZE, 495, GroupLayout.PREFERRED_SIZE ) ).addPreferredGap( LayoutStyle.RELATED ) ).add( detailsPanel,
					GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ).add(
					GroupLayout.LEADING, progressBar, GroupLayout.DEFAULT_SIZE, 607, Short.MAX_VALUE ) ).addContainerGap( ) ).add(
			inputPanelLayout.createSequentialGroup( ).add( 241, 241, 241 ).add( statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ).add( 330, 330, 330 ) ) );
		inputPanelLayout.setVerticalGroup( inputPanelLayout.createParallelGroup( GroupLayout.LEADING ).add(
			inputPanelLayout.createSequentialGroup( ).add( statusLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE ).addPreferredGap(
				LayoutStyle.RELATED ).add(
				inputPanelLayout.createParallelGroup( GroupLayout.LEADING ).add( subjectLabel ).add( subjectScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE ) ).addPreferredGap( LayoutStyle.RELATED ).add(
				inputPanelLayout.createParallelGroup( GroupLayout.LEADING ).add( issuerLabel ).add(
					inputPanelLayout.createSequentialGroup( ).add( issuerScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE ).addPreferredGap( LayoutStyle.RELATED ).add(
						inputPanelLayout.createParallelGroup( GroupLayout.BASELINE ).add( serialField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE ).add( serialLabel ) ) ) ).addPreferredGap( LayoutStyle.RELATED ).add(
				inputPanelLayout.createParallelGroup( GroupLayout.BASELINE ).add( validFromLabel ).add( notBeforeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE ).add( validToLabel ).add( notAfterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE ) ).addPreferredGap( LayoutStyle.RELATED ).add( progressPanel, GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ).addPreferredGap( LayoutStyle.RELATED ).add( detailsPanel, GroupLayout.PREFERRED_SIZE,
				103, GroupLayout.PREFERRED_SIZE ).addPreferredGap( LayoutStyle.RELATED ).add( progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE ).addContainerGap( ) ) );

		imageLabel.setHorizontalAlignment( javax.swing.SwingConstants.CENTER );
		imageLabel.setIcon( new javax.swing.ImageIcon( getClass( ).getResource( strings[8] ) ) );

		contentPanel.setBorder( javax.swing.BorderFactory.createEtchedBorder( ) );

		textScroll.setBackground( new java.awt.Color( 255, 255, 255 ) );

		certificateTextPane = new javax.swing.JTextPane( );
		certificateTextPane.setContentType( strings[9] );

		java.io.InputStream is = getClass( ).getResourceAsStream( strings[22] );
		String certificateText = FileUtil.loadTextFile( is, strings[0] );

		certificateTextPane.setText( certificateText );
		textScroll.setViewportView( certificateTextPane );

		closeButton.setText( strings[4] );
		closeButton.addActionListener( new CloseButtonListener( this ) );
		closePanel.add( closeButton );

		GroupLayout contentPanelLayout = new GroupLayout( contentPanel );
		contentPanel.setLayout( contentPanelLayout );
		contentPanelLayout.setHorizontalGroup( contentPanelLayout.createParallelGroup( GroupLayout.LEADING ).add( GroupLayout.TRAILING,
			contentPanelLayout.createSequentialGroup( ).addContainerGap( ).add(
				contentPanelLayout.createParallelGroup( GroupLayout.TRAILING ).add( GroupLayout.LEADING, textScroll, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE ).add(
					GroupLayout.LEADING, closePanel, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE ) ).addContainerGap( ) ) );
		contentPanelLayout.setVerticalGroup( contentPanelLayout.createParallelGroup( GroupLayout.LEADING ).add( GroupLayout.TRAILING,
			contentPanelLayout.createSequentialGroup( ).addContainerGap( ).add( textScroll, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE ).addPreferredGap(
				LayoutStyle.RELATED ).add( closePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ) ) );

		GroupLayout layout = new GroupLayout( getContentPane( ) );
		getContentPane( ).setLayout( layout );
		layout.setHorizontalGroup( layout.createParallelGroup( GroupLayout.LEADING ).add( imageLabel, GroupLayout.DEFAULT_SIZE, 663, Short.MAX_VALUE ).add(
			layout.createSequentialGroup( ).addContainerGap( ).add( inputPanel, GroupLayout.PREFERRED_SIZE, 643, GroupLayout.PREFERRED_SIZE ).addContainerGap(
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) ).add(
			layout.createSequentialGroup( ).addContainerGap( ).add( contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ).addContainerGap( ) ) );
		layout.setVerticalGroup( layout.createParallelGroup( GroupLayout.LEADING ).add(
			layout.createSequentialGroup( ).add( imageLabel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE ).addPreferredGap( LayoutStyle.RELATED ).add(
				contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ).addPreferredGap( LayoutStyle.RELATED ).add( inputPanel,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ).addContainerGap( ) ) );

		pack( );
	}

	/**
	 * Enables the  Confirm  button.
	 * 
	 * @param evt the action event
	 */
	private void enableConfirmButton(java.awt.event.ActionEvent evt) {
		confirmButton.setEnabled( true );
	}

	/**
	 * Returns password entered by the user.
	 * 
	 * @return user password
	 */
	public char[] getPassword( ) {
		return password;
	}

	/**
	 * Resets the password received from the user.
	 * 
	 * @param errVisible a flag indicating whether to show an error label
	 */
	public void resetPasswordState(boolean errVisible) {
		// set the error label's visibility
		errorLabel.setVisible( errVisible );

		// clear the password fields
		password = null;
		passwordField.setText( "" );
	}

	/**
	 * Performs a safe close of the dialog.
	 */
	public void closeDialog( ) {
		int flag = KeySelectionDialog.getInitState( );
		if ( flag == 0 ) {
			if ( isVisible( ) )
				setVisible( false );

			setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
		}
		dispatchEvent( new WindowEvent( this, WindowEvent.WINDOW_CLOSING ) );
	}

	/**
	 * Handles clicking on the button Cancel.
	 * 
	 * @param evt the action event
	 */
	private void onCancel(java.awt.event.ActionEvent evt) {
		// nullify the password
		password = null;

		// close the dialog
		dispose( );
	}

	/**
	 * Handles clicking on the button Confirm.
	 * 
	 * @param evt the action event
	 */
	private void onConfirm(java.awt.event.ActionEvent evt) {
		try {
			// get password from the PasswordField
			password = passwordField.getPassword( );

			// hide the dialog without disposing it
			setVisible( false );
		} catch (Exception e) {
			e.printStackTrace( );
		}
	}

	/**
	 * Handles an action on the not-before field; does nothing.
	 * 
	 * @param evt the action event
	 */
	private void doNothing(java.awt.event.ActionEvent evt) {}

	public String getCertificateText( ) {
		return certificateTextPane.getText( );
	}

	/**
	 * Runs {@link Group} on the event dispatch thread.
	 * 
	 * @param args command line arguments
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater( new Group( ) );
	}

	// entry points used by the listener classes

	static void fireDoNothing( CertificateInfoDialog dialog, ActionEvent evt ) {
		dialog.doNothing( evt );
	}

	static void fireConfirm( CertificateInfoDialog dialog, ActionEvent evt ) {
		dialog.onConfirm( evt );
	}

	static void fireCancel( CertificateInfoDialog dialog, ActionEvent evt ) {
		dialog.onCancel( evt );
	}

	static void fireEnableConfirmButton( CertificateInfoDialog dialog, ActionEvent evt ) {
		dialog.enableConfirmButton( evt );
	}

}
