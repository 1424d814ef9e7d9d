/*
 * Shows a dialog in which the user picks a KeyCertInfo from a combo box, reads its HTML details
 * and a status icon, and then confirms or cancels. initComponents builds and lays out the panels
 * and attaches listener objects constructed with the dialog, and the static handle* methods
 * forward events to the private on* handlers. Unless KeySelectionDialog's init marker is 0,
 * choosing an item fills the detail and status labels from CertificateDisplay and runs three
 * checks in sequence: CertificateValidator.isValid, SecurityChecks.isSecure and the
 * CertificateSource's verifyCertificate, each later check running only if the earlier one passed.
 * OK stores the current item and Cancel sets the cancel flag, and callers read both afterwards
 * through getSelectedCertificate and isCancelled. All titles, fonts and icon paths come from the
 * static strings table.
 */
package pl.com.galmelix.digitalsignature.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.config.SecurityChecks;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.dialogs.CertificateSource;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.validation.CertificateValidator;

/**
 * Relies on BaseDialog for bindEscapeKey and centerOnDialog, which the constructor calls only
 * after the components exist.
 */
public class CertificateSelectionDialog extends BaseDialog {
	
	private static final long serialVersionUID = -6224563989579646516L;
	
	private int selectedIndex = -1;
	/**
	 * Source whose verifyCertificate is the last check in onCertificateSelected; it must be
	 * non-null whenever a selected certificate passes the first two checks.
	 */
	private CertificateSource certValidator = null;
	private char[] password = null;

	private boolean cancelled = false;

	private MessageDialog certStore = null;
	/**
	 * Set by onOk from the combo box and cleared by onCancel; it stays null when the window is
	 * closed without pressing OK.
	 */
	private KeyCertInfo selectedCert = null;

    private int unusedCounter = 0;
    private int unusedIndex = 0;
    private Logger logger = null;

    /**
     * Cancel flag reported by isCancelled; within this class only onCancel sets it, so closing the
     * window leaves it false.
     */
    private boolean cancelled2 = false;
    
    JDialog parent = null;

    private boolean unusedFlag = false;

    /**
     * initComponents must run first because every widget field is null until it does; the later
     * steps clear what it loaded and install the renderer and default button on the finished
     * widgets.
     */
    public CertificateSelectionDialog(JDialog parent, boolean modal, CertificateSource certValidator, Logger logger1)
    {
        super(parent, modal);
        this.parent = parent;
        this.selectedIndex = selectedIndex;
        this.certValidator = certValidator;
        this.logger = logger1;

        initComponents();

        // Removes the detail text and the icons that initComponents loaded from strings, so the
        // labels stay empty until the first selection.
        detailLabel.setText(null);
        statusLabel.setIcon(null);
        statusLabel.setToolTipText(null);
        keyIconLabel.setIcon(null);
        keyIconLabel.setToolTipText(null);

        bindEscapeKey();

        centerOnDialog(parent);
        
        CertificateCellRenderer renderer = new CertificateCellRenderer();
        certComboBox.setRenderer(renderer);
        // Enter in the dialog activates okButton when it is enabled.
        getRootPane().setDefaultButton(okButton);
    }
    
    /**
     * Creates every widget and sets its title, fonts, texts and icons from the strings table by
     * fixed index. It attaches listeners that hold this dialog, builds GroupLayouts for the
     * certificate, password and spacer panels and for the content pane, and packs the dialog to
     * its preferred size.
     */
    private void initComponents()
    {
    	certPanel = new JPanel();
        certComboBox = new JComboBox<KeyCertInfo>();
        statusLabel = new JLabel();
        detailScroll = new JScrollPane();
        detailLabel = new JLabel();
        passwordPanel = new JPanel();
        keyIconLabel = new JLabel();
        passwordField = new JPasswordField();
        loginButton = new JButton();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        spacerPanel = new JPanel();

        // Disposing on close leaves selectedCert and cancelled2 untouched, so after a window close
        // the caller sees whatever state was already set.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(strings[4]);
        setResizable(false);
        addWindowListener(new DialogWindowListener(this));
        certPanel.setBorder(BorderFactory.createTitledBorder(null, strings[5], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(strings[10], Font.PLAIN, 11)));
        certComboBox.setFont(new Font(strings[12], Font.PLAIN, 11));
        certComboBox.addItemListener(new CertificateItemListener(this));
        
        // getResource returns null for a path it cannot find, so strings[11] must name a resource
        // reachable from this class.
        statusLabel.setIcon(new ImageIcon(getClass().getResource(strings[11])));
        
        detailLabel.setFont(new Font(strings[12], Font.PLAIN, 11));
        detailLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // The scroll pane lets the HTML details, which onCertificateSelected renders at width 560,
        // scroll inside the panel instead of enlarging the dialog.
        detailScroll.setViewportView(detailLabel);
        
        GroupLayout panelLayout = new GroupLayout(certPanel);
        certPanel.setLayout(panelLayout);
        // The combo box and the detail area share the full panel width, and the status label sits
        // at the left with a stretchable gap after it.
        panelLayout.setHorizontalGroup(
        		 panelLayout.createParallelGroup(GroupLayout.LEADING)
        	        .add(panelLayout.createSequentialGroup()
        	            .addContainerGap()
        	            .add(panelLayout.createParallelGroup(GroupLayout.LEADING)
        	                .add(GroupLayout.TRAILING, detailScroll)
        	                .add(GroupLayout.TRAILING, certComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        	                .add(panelLayout.createSequentialGroup()
        	                    .add(statusLabel)
        	                    .add(0, 0, Short.MAX_VALUE)))
        	            .addContainerGap())
        	);
        // Stacks the combo box, the details (at least 84 px tall, growable) and the status label.
        panelLayout.setVerticalGroup(
        	        panelLayout.createParallelGroup(GroupLayout.LEADING)
        	            .add(panelLayout.createSequentialGroup()
        	                .add(certComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        	                .addPreferredGap(LayoutStyle.RELATED)
        	                .add(detailScroll, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
        	                .addPreferredGap(LayoutStyle.RELATED)
        	                .add(statusLabel))
        	);
        
        passwordPanel.setBorder(BorderFactory.createTitledBorder(null, strings[2], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(strings[12], Font.PLAIN, 11)));
        keyIconLabel.setIcon(new ImageIcon(getClass().getResource(strings[1])));

        passwordField.setText(strings[0]);

        loginButton.setText(strings[9]);

        GroupLayout passwordLayout = new GroupLayout(passwordPanel);
        passwordPanel.setLayout(passwordLayout);
        // Fixed leading gaps of 247 and 265 px place the password field and the login button, and
        // the key icon sits at the left container gap.
        passwordLayout.setHorizontalGroup(
        	    passwordLayout.createParallelGroup(GroupLayout.LEADING)
        	        .add(passwordLayout.createSequentialGroup()
        	            .add(passwordLayout.createParallelGroup(GroupLayout.LEADING)
        	                .add(passwordLayout.createSequentialGroup()
        	                    .addContainerGap()
        	                    .add(keyIconLabel))
        	                .add(passwordLayout.createSequentialGroup()
        	                    .add(247, 247, 247)
        	                    .add(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        	                .add(passwordLayout.createSequentialGroup()
        	                    .add(265, 265, 265)
        	                    .add(loginButton)))
        	            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        	);
        // Fixed gaps of 19 and 18 px separate the field and the button; a flexible gap of at least
        // 36 px pushes the icon to the bottom.
        passwordLayout.setVerticalGroup(
        	    passwordLayout.createParallelGroup(GroupLayout.LEADING)
        	        .add(passwordLayout.createSequentialGroup()
        	            .add(19, 19, 19)
        	            .add(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        	            .add(18, 18, 18)
        	            .add(loginButton)
        	            .addPreferredGap(LayoutStyle.RELATED, 36, Short.MAX_VALUE)
        	            .add(keyIconLabel))
        	);
        
        okButton.setFont(new Font(strings[12], Font.PLAIN, 11));
        okButton.setText(strings[7]);
        // Starts disabled; after this point only updateOkButton sets its enabled state.
        okButton.setEnabled(false);
        okButton.addActionListener(new OkActionListener(this));

        buttonPanel.add(okButton);

        cancelButton.setFont(new Font(strings[12], Font.PLAIN, 11));
        cancelButton.setText(strings[6]);
        cancelButton.setPreferredSize(new Dimension(75, 23));
        cancelButton.addActionListener(new CancelActionListener(this));

        buttonPanel.add(cancelButton);

        GroupLayout spacerLayout = new GroupLayout(spacerPanel);
        spacerPanel.setLayout(spacerLayout);
        // An empty panel with a preferred size of 624 by 51 px; because every panel sits in one
        // parallel group, this width drives the dialog's preferred width.
        spacerLayout.setHorizontalGroup(
            spacerLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 624, Short.MAX_VALUE)
        );
        spacerLayout.setVerticalGroup(
            spacerLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 51, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, spacerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, certPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, passwordPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Stacks the spacer, certificate, password and button panels at their preferred heights
        // with related gaps, and leaves at least 75 px below them.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(spacerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(certPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(passwordPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(75, Short.MAX_VALUE))
        );

        // Sizes the window from the layouts' preferred sizes; setResizable(false) above keeps that
        // size.
        pack();
    }

    private void onWindowClosing(WindowEvent windowEvent)
    {
    }

    /**
     * Records the cancellation, drops any selection stored by an earlier OK, logs
     * CERTIFICATE_SET_CANCEL at INFO and disposes the dialog; afterwards isCancelled is true and
     * getSelectedCertificate returns null under either init marker.
     */
    private void onCancel(ActionEvent actionEvent)
    {
        cancelled2 = true;
        selectedCert = null;
        LogManager.logEvent(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
        dispose();
    }

    /**
     * Runs for every item event, both deselection and selection, and rebuilds the display from the
     * combo box's current item rather than from the event. With init marker 0 it only clears the
     * status tooltip. A null item clears the labels, and a locked key shows details and the lock
     * icon and then returns early. Example: for an unlocked key that isValid accepts and isSecure
     * rejects, the status text is cleared, verifyCertificate is never called, and the tooltip
     * shows the type name.
     */
    private void onCertificateSelected(ItemEvent itemEvent)
    {
        int init = KeySelectionDialog.getInitMarker();

        KeyCertInfo keyInfo = (KeyCertInfo) certComboBox.getSelectedItem();

        switch (init) {
	        case 0:
	        	statusLabel.setToolTipText(null);
	        	break;
	        default:
	        	
	        	// jesli mamy cos wybrane w combo box-ie
	        	if (keyInfo != null) {
	        		
	        		// The value 2 marks a key whose isLocked is true and 1 marks any other key;
	        		// only 2 has its own branch below.
	        		int lockState = 0;
	        		
        			if (keyInfo.isLocked()) {
        				// klucz jest zablokowany
        				lockState = 2;
                    } else {
		                lockState = 1;
                    }
        			
	        		int i = lockState;

					// Each flag gates the next one, so a failed check leaves every later flag
					// false and skips the later checks.
					boolean isKuQual = false;
					boolean isDateValid = false;
					boolean isStoreSafe = false;
					
	        		switch (i) {
	        			case 1:
						case 0:
	        				break;
	        				
	        			// A locked key gets its details and an icon but none of the validation
	        			// checks; updateOkButton is called here because the early return skips the
	        			// call at the end.
	        			case 2: // klucz zablokowany
	        				statusLabel.setIcon(CertificateDisplay.getIconByIndex(32));
	        				detailLabel.setText(CertificateDisplay.getCertificateHtml(keyInfo, 560));
	        				statusLabel.setToolTipText(CertificateDisplay.getTitle());
	        				statusLabel.setText("");
	        				
	        				if (i != 0) {
	        					// ustaw stan przycisku OK
	        					updateOkButton();
	        				}
		                        
	        				return;
					}
	        		// detale certyfikatu

	        		detailLabel.setText(CertificateDisplay.getCertificateHtml(keyInfo, 560));
					statusLabel.setIcon(CertificateDisplay.getCertificateIconWithIndex(keyInfo.getCertificateType(), 32));
					// A certificate that isValid rejects gets centered red warning text, looked up
					// through MessageManager with the key strings[3].
					isKuQual = CertificateValidator.isValid(keyInfo);
					if (!isKuQual) {
						statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
						statusLabel.setForeground(Color.red);
						statusLabel.setText(MessageManager.getMessage(strings[3]));
					}
					
					// dalsze sprawdzenia tylko dla certyfikatu kwalifikowanego
					if (isKuQual) {
						// This check depends only on SecurityChecks and not on keyInfo; when it
						// fails, the status text is emptied.
						isDateValid = SecurityChecks.isSecure();
						if (!isDateValid) {
							statusLabel.setText("");
						}
					}

					if (isDateValid) {
						// A certificate that verifyCertificate rejects shows red text from
						// strings[8]; one it accepts clears the status text.
						isStoreSafe = certValidator.verifyCertificate(keyInfo);
						if (!isStoreSafe) {
							statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
							statusLabel.setForeground(Color.red);
							statusLabel.setText(MessageManager.getMessage(strings[8]));
							if (i == 0) {
								statusLabel.setText("");
							}
						} else {
							statusLabel.setText("");
						}
					}
						
					// Whatever the outcome of the checks, the tooltip names the certificate type.
					statusLabel.setToolTipText(CertificateDisplay.getCertificateTypeName(keyInfo.getCertificateType()));
					if (i == 0) {
						detailLabel.setText(null);
						statusLabel.setIcon(null);					
						statusLabel.setToolTipText(null);
					}
					
				} else {

	        		// An empty or emptied combo box clears the details, the status icon and the
	        		// tooltip.
	        		detailLabel.setText(null);
	        		statusLabel.setIcon(null);
					statusLabel.setToolTipText(null);

	        	}

        	}
			
		// Reached for marker 0, for a null item and for unlocked keys; locked keys have already
		// made this call before returning.
		updateOkButton();
				
	}

	/**
	 * Stores the combo box's current item whatever the checks showed, then disposes the dialog;
	 * cancelled2 keeps its value.
	 */
	private void onOk(ActionEvent actionEvent)
    {
        selectedCert = (KeyCertInfo) certComboBox.getSelectedItem();
        dispose();
    }

    private void updateOkButton()
    {
        boolean enabled = false;

        KeyCertInfo ci = (KeyCertInfo) certComboBox.getSelectedItem();
        okButton.setEnabled(enabled);
    }

    public boolean isCancelled()
    {
        return cancelled2;
    }

    /**
     * With a non-zero init marker, the stored certificate is returned only if its getQualified()
     * is non-null. With marker 0 it is returned as stored. Example: after OK on a certificate
     * whose getQualified() is null and a marker of 1, the caller gets null although isCancelled is
     * false.
     */
    public KeyCertInfo getSelectedCertificate()
    {
        int init = KeySelectionDialog.getInitMarker();

        if (init != 0) {
        
	        if (selectedCert == null)
	            return null;
	        if (selectedCert.getQualified() == null)
	            return null;
	        else
	            return selectedCert;
        
        }
        return selectedCert;
    }

    // punkty wejscia dla klas obslugujacych zdarzenia okna
    static void handleWindowClosing(CertificateSelectionDialog dialog, WindowEvent event)
    {
        dialog.onWindowClosing(event);
    }

    static void handleCertificateSelected(CertificateSelectionDialog dialog, ItemEvent event)
    {
        // Called for both the deselect and the select event of a single change, so
        // onCertificateSelected runs twice per change.
        dialog.onCertificateSelected(event);
    }

    static void handleOk(CertificateSelectionDialog dialog, ActionEvent event)
    {
        dialog.onOk(event);
    }

    static void handleCancel(CertificateSelectionDialog dialog, ActionEvent event)
    {
        dialog.onCancel(event);
    }
    
    /**
     * Widgets created in initComponents; each is null until it has run.
     */
    private JButton okButton;
    private JPanel buttonPanel;
    private JButton cancelButton;
    /**
     * Declared raw, but every read casts the item to KeyCertInfo, so adding any other item type
     * makes those casts throw ClassCastException.
     */
    private JComboBox certComboBox;
    private JLabel statusLabel;
    private JLabel detailLabel;
    private JPanel certPanel;
    private JScrollPane detailScroll;
    private JLabel keyIconLabel;
    private JPanel passwordPanel;
    private JButton loginButton;
    private JPanel spacerPanel;
    private JPasswordField passwordField;
    
    /**
     * Built once when the class is initialized, before any constructor runs; the code reads
     * entries by fixed index 0 to 12, so their order in the table matters.
     */
    private static final String[] strings = getStrings();
    
    /**
     * Walks packed character data in which each segment after the first is preceded by a char that
     * gives its length. Every char of a segment is XORed with the current key combined with one of
     * seven constants chosen by its position mod 7; the result is interned and stored in the next
     * slot. When the first block runs out, a second block with its own starting length and key is
     * read, and the method returns the table once that block is used up.
     */
    private static String[] getStrings() {
    	
        String[] strings = new String[13];
        int counter = 0;

        String s = "";
        int length = s.length();
        char keyLength = 15;
        int key = 73;
        int index = -1;
        for (int i = -1; ; ) {
            i++;
            String decodedString = s.substring(i, i + keyLength);
            char[] data = decodedString.toCharArray();
            // For a segment of length 1 the condition j == 0 still runs the body exactly once; for
            // longer segments it is an ordinary bound.
            for (int j = 0; data.length > 1 ? (j < data.length) : (j == 0); j++) {
                int charIndex = data[j];
                // The char's position picks the mask: for j = 9, 9 % 7 = 2, so that char is XORed
                // with key ^ 108.
                switch (j % 7) {
                    case 0:
                        charIndex ^= key ^ 34;
                        break;
                    case 1:
                        charIndex ^= key ^ 18;
                        break;
                    case 2:
                        charIndex ^= key ^ 108;
                        break;
                    case 3:
                        charIndex ^= key ^ 95;
                        break;
                    case 4:
                        charIndex ^= key ^ 59;
                        break;
                    case 5:
                        charIndex ^= key ^ 74;
                        break;
                    default:
                        charIndex ^= key ^ 37;
                }
                data[j] = (char) charIndex;
            }
            decodedString = new String(data);
            decodedString =  (decodedString.intern());

            // index -1 selects the first block's branch (default) and 0 the second block's.
            switch (index) {
                default: {
                    strings[counter++] = decodedString;
                    i += keyLength;
                    if (i < length) {
                        // The char right after a segment holds the next segment's length; the
                        // loop's i++ then steps past it.
                        keyLength = s.charAt(i);
                        continue;
                    }
                    // drugi blok zakodowanych napisow
                    s = "";
                    length = s.length();
                    // The second block starts with its own length and key; i = -1 makes the loop's
                    // increment restart reading at position 0.
                    keyLength = 66;
                    key = 109;
                    index = 0;
                    i = -1;
                    break;
                }
                case 0: {
                    strings[counter++] = decodedString;
                    i += keyLength;
                    if (i < length)
                        keyLength = s.charAt(i);
                    else
                        return strings;
                    break;
                }
            }
        }
    }
}
