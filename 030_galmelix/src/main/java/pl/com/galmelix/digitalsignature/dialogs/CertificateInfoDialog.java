/*
 * Shows one certificate's issuer, subject, serial number and validity dates beside a terms text
 * loaded from a classpath resource, with a password field and OK, Cancel and Accept buttons. The
 * constructor builds every component in initComponents and then fills the fields through
 * showCertificateInfo, which also disables OK and Accept and attaches a ScrollListener to the
 * terms scroll bar. checkScrollEnd enables Accept once the terms are scrolled to within one
 * percent of the end, or at once when CertificateSelectionDialog reports a non-zero state flag. OK
 * stores the typed password and hides the dialog, and Cancel clears it and disposes the dialog;
 * callers read the outcome through getPassword. The static dispatch methods let other classes in
 * the package reach the private button handlers.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;

public class CertificateInfoDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Null until OK is pressed, when onOk sets it from the password field; onCancel and
	 * resetPassword set it back to null, so null means no password was confirmed.
	 */
	char[] password = null;
	/**
	 * Stays null until showCertificateInfo runs, and checkScrollEnd dereferences it, so
	 * checkScrollEnd must only be reached after showCertificateInfo.
	 */
	private JScrollBar scrollBar = null;

	private JButton acceptButton;
	private JButton cancelButton;
	private JTextArea issuerArea;
	private JLabel titleLabel;
	private JLabel issuerLabel;
	private JLabel subjectLabel;
	private JLabel serialLabel;
	private JLabel validityLabel;
	private JLabel toLabel;
	private JLabel passwordLabel;
	private JLabel iconLabel;
	private JPanel infoPanel;
	private JPanel messagePanel;
	private JPanel buttonPanel;
	private JPanel passwordRowPanel;
	private JPanel progressPanel;
	private JPanel contentPanel;
	private JPanel bottomPanel;
	private JProgressBar progressBar;
	private JScrollPane subjectScroll;
	private JScrollPane termsScroll;
	private JScrollPane issuerScroll;
	private JLabel errorLabel;
	private JButton okButton;
	private JPasswordField passwordField;
	private JTextField serialField;
	private JTextArea subjectArea;
	private JTextField notBeforeField;
	private JTextField notAfterField;
	private JTextPane termsPane;

	/**
	 * String table filled once by the static block below and read by index for titles, labels,
	 * font names, resource paths, the terms content type and the date arguments.
	 */
	private static final String[] sarr;
  // Decodes the obfuscated string table: each part is a sequence of length-prefixed, XOR-masked chunks.
  static {
    // Sized for 24 entries; indexes 0 to 23 are used in this class.
    String[] strings = new String[24];
    int count = 0;
    // Two source parts are processed in turn, each with its own first chunk length and part key.
    for(int part = 0; part < 2; part++) {
      String source = part == 0 ? "" : "";
      // Only the first chunk's length comes from this constant; each later length is read from the
      // character just before that chunk.
      int chunkLength = part == 0 ? '\u001b' : '\t';
      int partKey = part == 0 ? 15 : 45;
      int pos = 0;
      while(true) {
        char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
        for(int j = 0; j < chars.length; j++) {
          int mask;
          // The mask repeats every seven characters within a chunk, and the key actually applied
          // is partKey ^ mask. For example, position 3 uses 15 ^ 122 = 117 in part 0 but 45 ^ 122
          // = 87 in part 1.
          switch(j % 7) {
            case 0:
              mask = 32;
              break;
            case 1:
              mask = 14;
              break;
            case 2:
              mask = 8;
              break;
            case 3:
              mask = 122;
              break;
            case 4:
              mask = 31;
              break;
            case 5:
              mask = 110;
              break;
            default:
              mask = 55;
              break;
          }
          chars[j] = (char) (chars[j] ^ (partKey ^ mask));
        }
        // Interned, so equal entries share one String instance.
        strings[count++] = new String(chars).intern();
        pos += chunkLength;
        // The part ends once the position reaches or passes the end of its source; otherwise the
        // next character holds the next chunk length and is skipped.
        if(pos >= source.length()) break;
        chunkLength = source.charAt(pos);
        pos++;
      }
    }
    sarr = strings;
  }
	
	
	public CertificateInfoDialog(Frame parent, boolean modal, KeyCertInfo keyCertInfo, boolean severalCertificates) {
		
		// The modal flag is passed straight to JDialog, so with true a later setVisible(true)
		// blocks its caller until the dialog is hidden.
		super(parent, modal);
		
		// An IOException from initComponents is only printed. Construction goes on and
		// showCertificateInfo still runs, but every setup step after the failing call is skipped.
		try {
			initComponents();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		showCertificateInfo(keyCertInfo, severalCertificates);

	}
	
	
	/**
	 * The fields are filled only when keyCertInfo is non-null and the mode is non-zero. A null
	 * certificate or mode 0 blanks all five fields, so mode 0 never shows certificate data. The
	 * red title from sarr[2] appears only for a QUALIFIED certificate in a non-zero mode. Each
	 * call disables both buttons and adds another ScrollListener to the terms scroll bar.
	 */
	public void showCertificateInfo(KeyCertInfo keyCertInfo, boolean severalCertificates) {
		int mode = CertificateSelectionDialog.getMode();
		// The error label is shown only when several certificates were reported.
		errorLabel.setVisible(severalCertificates);
		if(mode != 0 && keyCertInfo != null
				&& keyCertInfo.getCertificateType() == SupportedCertificateType.QUALIFIED) {
			titleLabel.setText(sarr[2]);
			titleLabel.setForeground(new Color(255, 0, 51));
		}
		if(keyCertInfo != null) {
			issuerArea.setText(keyCertInfo.getExtendedIssuer());
			subjectArea.setText(keyCertInfo.getExtendedSubject());
			serialField.setText(keyCertInfo.getSerial());
			notBeforeField.setText(DateTimeHelper.toString(keyCertInfo.getValidityNotBefore(), sarr[6]));
			notAfterField.setText(DateTimeHelper.toString(keyCertInfo.getValidityNotAfter(), sarr[3]));
		}
		if(keyCertInfo == null || mode == 0) {
			issuerArea.setText("");
			subjectArea.setText("");
			serialField.setText("");
			notBeforeField.setText("");
			notAfterField.setText("");
		}
		okButton.setEnabled(false);
		acceptButton.setEnabled(false);
		scrollBar = termsScroll.getVerticalScrollBar();
		scrollBar.addAdjustmentListener(new ScrollListener(this));
	}
	
	
	/**
	 * The threshold is 99 percent of the largest value the scroll bar can reach, truncated to an
	 * int. For example, maximum 1000 and visible amount 200 give (int)(0.99 × 800) = 792, so a
	 * value of 793 or more enables Accept. Nothing here disables the button again; only
	 * showCertificateInfo does.
	 */
	public void checkScrollEnd() {
    int threshold = (int) (0.99*(scrollBar.getMaximum()-scrollBar.getVisibleAmount()));
    if(CertificateSelectionDialog.getStateFlag() != 0 || scrollBar.getValue() > threshold)
      acceptButton.setEnabled(true);
	}
	
	
	/**
	 * Creates every component first, then configures them, then builds the three nested
	 * GroupLayouts, then packs. The text fields receive placeholder text here, which
	 * showCertificateInfo overwrites.
	 */
	private void initComponents() throws IOException {
		
		infoPanel = new JPanel();
		notBeforeField = new JTextField();
		notBeforeField.setBackground(Color.WHITE);
		serialField = new JTextField();
		serialField.setBackground(Color.WHITE);
		issuerLabel = new JLabel();
		subjectLabel = new JLabel();
		serialLabel = new JLabel();
		validityLabel = new JLabel();
		titleLabel = new JLabel();
		messagePanel = new JPanel();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		passwordRowPanel = new JPanel();
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		errorLabel = new JLabel();
		progressPanel = new JPanel();
		progressBar = new JProgressBar();
		subjectScroll = new JScrollPane();
		subjectArea = new JTextArea();
		toLabel = new JLabel();
		notAfterField = new JTextField();
		notAfterField.setBackground(Color.WHITE);
		issuerScroll = new JScrollPane();
		issuerArea = new JTextArea();
		iconLabel = new JLabel();
		contentPanel = new JPanel();
		termsScroll = new JScrollPane();
		bottomPanel = new JPanel();
		acceptButton = new JButton();
		
		// The window's close button does nothing by default; closeDialog changes this to dispose
		// in a non-zero mode.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(sarr[11]);
		setResizable(false);
		infoPanel.setBorder(BorderFactory.createTitledBorder(""));
		infoPanel.setAlignmentX(0.0F);
		infoPanel.setAlignmentY(0.0F);
		notBeforeField.setEditable(false);
		// The selection colours match the field's text and background, so selecting text in these
		// read-only fields shows no highlight.
		notBeforeField.setText(sarr[14]);
		notBeforeField.setSelectedTextColor(new Color(0, 0, 0));
		notBeforeField.setSelectionColor(new Color(255, 255, 255));
		notBeforeField.addActionListener(new NotBeforeActionListener(this));
		serialField.setEditable(false);
		serialField.setText(sarr[20]);
		serialField.setSelectedTextColor(new Color(0, 0, 0));
		serialField.setSelectionColor(new Color(255, 255, 255));
		// Font style 1 is Font.BOLD; style 0, used for the text areas below, is Font.PLAIN.
		issuerLabel.setFont(new Font(sarr[17], 1, 11));
		issuerLabel.setText(sarr[21]);
		subjectLabel.setFont(new Font(sarr[7], 1, 11));
		subjectLabel.setText(sarr[15]);
		serialLabel.setFont(new Font(sarr[7], 1, 11));
		serialLabel.setText(sarr[8]);
		validityLabel.setFont(new Font(sarr[7], 1, 11));
		validityLabel.setText(sarr[19]);
		titleLabel.setFont(new Font(sarr[7], 1, 12));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText(sarr[0]);
		messagePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		okButton.setText(sarr[1]);
		okButton.addActionListener(new OkListener(this));
		buttonPanel.add(okButton);
		cancelButton.setText(sarr[12]);
		cancelButton.setMaximumSize(new Dimension(80, 23));
		cancelButton.setMinimumSize(new Dimension(80, 23));
		cancelButton.setPreferredSize(new Dimension(80, 23));
		cancelButton.addActionListener(new CancelListener(this));
		buttonPanel.add(cancelButton);
		passwordLabel.setText(sarr[18]);
		passwordRowPanel.add(passwordLabel);
		passwordField.setMaximumSize(new Dimension(60, 17));
		passwordField.setMinimumSize(new Dimension(60, 17));
		passwordField.setPreferredSize(new Dimension(60, 17));
		passwordRowPanel.add(passwordField);
		errorLabel.setFont(new Font(sarr[7], 1, 11));
		errorLabel.setForeground(new Color(255, 0, 0));
		errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		errorLabel.setText(sarr[4]);
		
		// Stacks the error label, the password row and the button row vertically inside the
		// lowered bevel, all stretching to a shared width of at least 583.
		GroupLayout messagePanelLayout = new GroupLayout(messagePanel);
		messagePanel.setLayout(messagePanelLayout);
		messagePanelLayout.setHorizontalGroup(
		    messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
		        .add(GroupLayout.TRAILING, messagePanelLayout.createSequentialGroup()
		            .addContainerGap()
		            .add(messagePanelLayout.createParallelGroup(GroupLayout.TRAILING)
		                .add(GroupLayout.LEADING, errorLabel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE)
		                .add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE)
		                .add(GroupLayout.LEADING, passwordRowPanel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE))
		            .addContainerGap()));
		messagePanelLayout.setVerticalGroup(
		    messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
		        .add(GroupLayout.TRAILING, messagePanelLayout.createSequentialGroup()
		            .addContainerGap()
		            .add(errorLabel)
		            .addPreferredGap(LayoutStyle.RELATED)
		            .add(passwordRowPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		            .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		            .addContainerGap()));
		
		GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
		progressPanel.setLayout(progressPanelLayout);
		// Indeterminate mode animates continuously and ignores any progress value.
		progressBar.setIndeterminate(true);
		progressBar.setMaximumSize(new Dimension(32767, 12));
		progressBar.setMinimumSize(new Dimension(10, 12));
		progressBar.setPreferredSize(new Dimension(100, 12));
		subjectArea.setColumns(20);
		subjectArea.setEditable(false);
		subjectArea.setFont(new Font(sarr[7], 0, 11));
		subjectArea.setLineWrap(true);
		subjectArea.setRows(2);
		subjectArea.setWrapStyleWord(true);
		subjectArea.setSelectedTextColor(new Color(0, 0, 0));
		subjectArea.setSelectionColor(new Color(255, 255, 255));
		subjectScroll.setViewportView(subjectArea);
		toLabel.setFont(new Font(sarr[7], 1, 11));
		toLabel.setText(sarr[10]);
		notAfterField.setEditable(false);
		notAfterField.setHorizontalAlignment(SwingConstants.LEFT);
		notAfterField.setText(sarr[16]);
		notAfterField.setSelectedTextColor(new Color(0, 0, 0));
		notAfterField.setSelectionColor(new Color(255, 255, 255));
		issuerArea.setColumns(20);
		issuerArea.setEditable(false);
		issuerArea.setFont(new Font(sarr[7], 0, 11));
		issuerArea.setLineWrap(true);
		issuerArea.setRows(2);
		issuerArea.setWrapStyleWord(true);
		issuerArea.setSelectedTextColor(new Color(0, 0, 0));
		issuerArea.setSelectionColor(new Color(255, 255, 255));
		issuerScroll.setViewportView(issuerArea);
		
		// Puts the labels in a left column and the value fields in a right column, with the title
		// centred above them and, below them, the message panel and the full-width progress bar.
		GroupLayout infoPanelLayout = new GroupLayout(infoPanel);
		infoPanel.setLayout(infoPanelLayout);
		infoPanelLayout.setHorizontalGroup(
		    infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
		        .add(GroupLayout.TRAILING, infoPanelLayout.createSequentialGroup()
		            .addContainerGap()
		            .add(infoPanelLayout.createParallelGroup(GroupLayout.TRAILING)
		                .add(GroupLayout.LEADING, progressPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                .add(GroupLayout.LEADING, infoPanelLayout.createSequentialGroup()
		                    .add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
		                        .add(subjectLabel)
		                        .add(issuerLabel)
		                        .add(serialLabel)
		                        .add(validityLabel))
		                    .addPreferredGap(LayoutStyle.RELATED, 7, Short.MAX_VALUE)
		                    .add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
		                        .add(infoPanelLayout.createSequentialGroup()
		                            .add(notBeforeField, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
		                            .add(38, 38, 38)
		                            .add(toLabel)
		                            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                            .add(notAfterField, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE))
		                        .add(GroupLayout.TRAILING, issuerScroll)
		                        .add(GroupLayout.TRAILING, serialField, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
		                        .add(subjectScroll, GroupLayout.PREFERRED_SIZE, 495, GroupLayout.PREFERRED_SIZE))
		                    .addPreferredGap(LayoutStyle.RELATED))
		                .add(messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                .add(GroupLayout.LEADING, progressBar, GroupLayout.DEFAULT_SIZE, 607, Short.MAX_VALUE))
		            .addContainerGap())
		        .add(infoPanelLayout.createSequentialGroup()
		            .add(241, 241, 241)
		            .add(titleLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		            .add(330, 330, 330)));
		infoPanelLayout.setVerticalGroup(
		    infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
		        .add(infoPanelLayout.createSequentialGroup()
		            .add(titleLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
		            .addPreferredGap(LayoutStyle.RELATED)
		            .add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
		                .add(issuerLabel)
		                .add(subjectScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		            .addPreferredGap(LayoutStyle.RELATED)
		            .add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
		                .add(subjectLabel)
		                .add(infoPanelLayout.createSequentialGroup()
		                    .add(issuerScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                    .addPreferredGap(LayoutStyle.RELATED)
		                    .add(infoPanelLayout.createParallelGroup(GroupLayout.BASELINE)
		                        .add(serialField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                        .add(serialLabel))))
		            .addPreferredGap(LayoutStyle.RELATED)
		            .add(infoPanelLayout.createParallelGroup(GroupLayout.BASELINE)
		                .add(validityLabel)
		                .add(notBeforeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                .add(toLabel)
		                .add(notAfterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		            .addPreferredGap(LayoutStyle.RELATED)
		            .add(progressPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		            .addPreferredGap(LayoutStyle.RELATED)
		            .add(messagePanel, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
		            .addPreferredGap(LayoutStyle.RELATED)
		            .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		            .addContainerGap()));
		
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iconLabel.setIcon(new ImageIcon(getClass().getResource(sarr[5])));

		contentPanel.setBorder(BorderFactory.createEtchedBorder());
		termsScroll.setBackground(new Color(255, 255, 255));
		// The content type is set before setText so that the loaded text is parsed by the editor
		// kit chosen for that type.
		termsPane = new JTextPane();
		termsPane.setContentType(sarr[13]);
		// The terms text is read from a classpath resource stream, with sarr[23] passed as the
		// second argument to FileUtil.loadTextFile.
		String text = FileUtil.loadTextFile(getClass().getResourceAsStream(sarr[9]), sarr[23]);
		termsPane.setText(text);
		termsScroll.setViewportView(termsPane);
		acceptButton.setText(sarr[22]);
		acceptButton.addActionListener(new AcceptListener(this));
		bottomPanel.add(acceptButton);
		
		// Places the terms scroll pane above the Accept button; the scroll pane starts at a height
		// of 210 and takes any extra vertical space.
		GroupLayout layeredPaneLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(layeredPaneLayout);
		layeredPaneLayout.setHorizontalGroup(
		    layeredPaneLayout.createParallelGroup(GroupLayout.LEADING)
		        .add(GroupLayout.TRAILING, layeredPaneLayout.createSequentialGroup()
		            .addContainerGap()
		            .add(layeredPaneLayout.createParallelGroup(GroupLayout.TRAILING)
		                .add(GroupLayout.LEADING, termsScroll, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE)
		                .add(GroupLayout.LEADING, bottomPanel, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE))
		            .addContainerGap()));
		layeredPaneLayout.setVerticalGroup(
		    layeredPaneLayout.createParallelGroup(GroupLayout.LEADING)
		        .add(GroupLayout.TRAILING, layeredPaneLayout.createSequentialGroup()
		            .addContainerGap()
		            .add(termsScroll, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)
		            .addPreferredGap(LayoutStyle.RELATED)
		            .add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
		
		// Arranges the 130-pixel-high icon on top, the terms panel in the middle and the
		// certificate panel at a fixed width of 643 at the bottom.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
		    .add(iconLabel, GroupLayout.DEFAULT_SIZE, 663, Short.MAX_VALUE)
		    .add(layout.createSequentialGroup()
		        .addContainerGap()
		        .add(infoPanel, GroupLayout.PREFERRED_SIZE, 643, GroupLayout.PREFERRED_SIZE)
		        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		    .add(layout.createSequentialGroup()
		        .addContainerGap()
		        .add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		        .addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
		    .add(layout.createSequentialGroup()
		        .add(iconLabel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
		        .addPreferredGap(LayoutStyle.RELATED)
		        .add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		        .addPreferredGap(LayoutStyle.RELATED)
		        .add(infoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		        .addContainerGap()));
		
		// Sizes the window to its preferred layout size; with setResizable(false) above, that size
		// is then kept.
		pack();
		
	}
	
	
  /**
   * The only place okButton is enabled; it is reached through dispatchEnableOk.
   */
  private void enableOkButton(ActionEvent evt) {
    okButton.setEnabled(true);
  }
	
	
	/**
	 * Returns the stored array itself, not a copy, so a caller's changes to it affect this field.
	 */
	public char[] getPassword() {
		return password;
	}
	
	
	/**
	 * Clears both the stored password and the typed text so the same dialog can take a new entry;
	 * the error label again follows severalCertificates.
	 */
	public void resetPassword(boolean severalCertificates) {
    errorLabel.setVisible(severalCertificates);
    password = null;
    passwordField.setText("");
	}
	
	
	/**
	 * In a non-zero mode the dialog is hidden and switched to DISPOSE_ON_CLOSE, so the closing
	 * event below disposes it. In mode 0 the close operation is left unchanged, so while it
	 * remains DO_NOTHING_ON_CLOSE the event only reaches window listeners and does not close the
	 * window.
	 */
	public void closeDialog() {
		if(CertificateSelectionDialog.getMode() != 0) {
      if(this.isVisible()) setVisible(false);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }
		this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}
	

  /**
   * Nulls the password before disposing, so a later getPassword reports that nothing was
   * confirmed.
   */
  private void onCancel(ActionEvent evt) {
    password = null;
    dispose();
  }
  
  
  /**
   * Hides without disposing, so the typed password stays readable through getPassword; a blocked
   * modal setVisible(true) call returns once the dialog is hidden. Any exception is only printed.
   */
  private void onOk(ActionEvent evt) {
    try {
      password = passwordField.getPassword();
      setVisible(false);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
	
  
  /**
   * Deliberately does nothing; dispatchEmptyAction routes events here.
   */
  private void onEmptyAction(ActionEvent actionEvent) {}
  
  
  /**
   * Returns the terms pane's current content, which is the loaded text unless something has set it
   * since.
   */
  public String getTermsText() {
  	return termsPane.getText();
  }
  
  
  /**
   * Runs DialogStarter on the event dispatch thread, where Swing components must be created and
   * shown.
   */
  public static void main(String args[]) {
    EventQueue.invokeLater(new DialogStarter());
  }
  
  
  /**
   * The four static dispatchers are package-private bridges that let other classes in the package
   * call the private handlers; each passes the event through, and no handler reads it.
   */
  static void dispatchEmptyAction(CertificateInfoDialog dialog, ActionEvent evt) {
    dialog.onEmptyAction(evt);
  }
  
  
  static void dispatchOk(CertificateInfoDialog dialog, ActionEvent evt) {
    dialog.onOk(evt);
  }
  
  
  static void dispatchCancel(CertificateInfoDialog dialog, ActionEvent evt) {
    dialog.onCancel(evt);
  }
  
  
  static void dispatchEnableOk(CertificateInfoDialog dialog, ActionEvent e) {
    dialog.enableOkButton(e);
  }
  
}
