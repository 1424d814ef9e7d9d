package pl.com.galmelix.crypto.library.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;

/**
 * The task window's details window: the signing and the second certificate the window holds, each
 * opening its certificate details when clicked (020's {@code DialogWindow} is its other name).
 */
public class PanelController extends JDialog {

	private static final long serialVersionUID = 1L;

	private final KeyCertInfo firstCert;
	private final KeyCertInfo secondCert;

	public PanelController(JDialog owner, KeyCertInfo firstCert, KeyCertInfo secondCert) {
		// Modal, so the owner window stays blocked until OK closes this one.
		super(owner, true);
		this.firstCert = firstCert;
		this.secondCert = secondCert;
		// A single column of any number of rows, so one or two labels stack with a 4 pixel gap.
		JPanel certificates = new JPanel(new GridLayout(0, 1, 4, 4));
		certificates.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		// A null certificate gets no label; with both null only the OK button shows.
		if (firstCert != null) {
			JLabel first = certificateLabel(firstCert);
			first.addMouseListener(new FirstMouseClickListener(this));
			certificates.add(first);
		}
		if (secondCert != null) {
			JLabel second = certificateLabel(secondCert);
			second.addMouseListener(new SecondMouseClickListener(this));
			certificates.add(second);
		}
		// The text comes from the look and feel, so it matches the platform's other OK buttons.
		JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
		ok.addActionListener(new ActionDelegateListener(this));
		JPanel buttons = new JPanel();
		buttons.add(ok);
		getContentPane().add(certificates, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// pack sizes the window before it is centred; the reverse order would centre an unsized
		// window.
		pack();
		setLocationRelativeTo(owner);
	}

	private static JLabel certificateLabel(KeyCertInfo cert) {
		// LEADING puts the icon before the subject in the reading direction of the locale.
		JLabel label = new JLabel(cert.getBasicSubject(), CertificateDisplay.getCertificateIcon(cert.getCertificateType()),
				JLabel.LEADING);
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		return label;
	}

	static void handleActionPerformed(PanelController owner, ActionEvent e) {
		owner.dispose();
	}

	static void handleFirstMouseClick(PanelController owner, MouseEvent e) {
		// The certificate comes from the field, so the listener holds no reference of its own.
		DialogFactory.showCertificateInfo(owner, owner.firstCert);
	}

	static void handleSecondMouseClick(PanelController owner, MouseEvent e) {
		DialogFactory.showCertificateInfo(owner, owner.secondCert);
	}
}
