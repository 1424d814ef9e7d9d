/*
 * Builds the main window: a red header with a logo and a title, above a centred button that starts
 * signing and encryption. Pressing the button swaps its icon to a loader, asks SignDialog for the
 * source and destination files, and checks the destination against the overwrite checkbox. It then
 * runs CryptoWrapper.signEncrypt on a background thread and reports the output paths or the error
 * back on the Swing event thread, putting the sign icon back on each path. Images load through
 * FileSystemUtils, and a failed read is only logged, leaving the component without that image.
 */
package pl.gov.zendetor.giif.signencrypt.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.gov.zendetor.giif.signencrypt.FileSystemUtils;
import pl.gov.zendetor.giif.signencrypt.crypto.CryptoUtils;
import pl.gov.zendetor.giif.signencrypt.crypto.CryptoWrapper;
import pl.gov.zendetor.giif.signencrypt.crypto.CryptoWrapperException;
import pl.gov.zendetor.giif.signencrypt.crypto.CryptoWrapperFactory;
import pl.gov.zendetor.giif.signencrypt.crypto.FilePair;

public class MainDashboard extends JFrame {

	private static final Logger log = LoggerFactory.getLogger(MainDashboard.class);

	private static final Color MIN_FIN_RED = new Color(0xEB1837);
	private static final String APP_ICON_RESOURCE = "washing-machine.png";
	private static final String MIN_FIN_LOGO_RESOURCE = "logo_mf.png";
	private static final String SIGN_ICON_RESOURCE = "contract-128.png";
	private static final String SETTINGS_ICON_RESOURCE = "settings-128.png";
	private static final String LOADER_ICON_RESOURCE = "loader.gif";



	/**
	 * DISPOSE_ON_CLOSE frees only this frame; pack() runs last so the size fits the content pane
	 * and is never below the 640x400 minimum.
	 */
	public MainDashboard() throws HeadlessException{
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(640, 400));
		setContentPane(createOuterPanel());
		try {
			final ImageIcon appIcon = new ImageIcon(FileSystemUtils.readResourceToBytes(MainDashboard.class, APP_ICON_RESOURCE));
			setIconImage(appIcon.getImage());
		} catch (IOException e) {
			log.warn("Cannot read application icon from resource " + APP_ICON_RESOURCE , e);
		}

		pack();
	}

	private JPanel createHeader() {

		final JPanel header = new JPanel(new MigLayout());
		header.setBackground(MIN_FIN_RED);
		final JLabel minFinImageLabel = new JLabel();
		minFinImageLabel.setBackground(MIN_FIN_RED);
		try {
			final ImageIcon minFinLogo = new ImageIcon(FileSystemUtils.readResourceToBytes(MainDashboard.class, MIN_FIN_LOGO_RESOURCE));
			minFinImageLabel.setIcon(minFinLogo);
		} catch (IOException e) {
			log.warn("Cannot read application logo from resource " + MIN_FIN_LOGO_RESOURCE, e);
		}
		// A non-opaque JLabel does not paint its background, so both labels are made opaque for
		// the red fill to show.
		minFinImageLabel.setOpaque(true);
		final JLabel giifTextLabel = new JLabel(Msg.getString("GIIF_FULL_NAME"));

		final Font font = giifTextLabel.getFont();
		final Font logoFont = new Font(font.getName(), Font.BOLD, 22);
		giifTextLabel.setBackground(MIN_FIN_RED);
		giifTextLabel.setForeground(Color.WHITE);
		giifTextLabel.setFont(logoFont);
		giifTextLabel.setOpaque(true);
		header.add(minFinImageLabel);
		header.add(giifTextLabel, "growx, align right");
		return header;
	}

	private JPanel createInnerPanel() {
		// Centres the single button both horizontally and vertically in whatever space the outer
		// panel gives this panel.
		final JPanel innerPanel = new JPanel(new MigLayout("al center center, gapy 0","[al center]","[al center]"));
		innerPanel.setBackground(Color.WHITE);

		final JButton sign = new JButton();
		try {
			final ImageIcon signIcon = new ImageIcon(FileSystemUtils.readResourceToBytes(MainDashboard.class, SIGN_ICON_RESOURCE));
			sign.setIcon(signIcon);
		} catch (IOException e) {
			log.warn("Cannot read sign icon from resource " + SIGN_ICON_RESOURCE, e);
		}
		sign.setText(Msg.getString("SIGN_ENCRYPT_BTN"));
		sign.setVerticalTextPosition(SwingConstants.BOTTOM);
		sign.setHorizontalTextPosition(SwingConstants.CENTER);
		sign.addActionListener(this::signFile);
		innerPanel.add(sign);

		return innerPanel;
	}

	private void signFile(ActionEvent actionEvent) {

		// The loader icon shows while the dialog and the encryption run; each exit path below sets
		// the sign icon again.
		setEventSourceIcon(actionEvent, LOADER_ICON_RESOURCE);
		final SignDialog signDialog = SignDialog.showDialog(MainDashboard.this);
		// A null dialog means the user cancelled or closed it.
		if (signDialog != null) {
			if (signDialog.getDestinationFile() == null) {
				setEventSourceIcon(actionEvent, SIGN_ICON_RESOURCE);
				return;
			}
			// An existing destination is rejected unless the checkbox is ticked; SignDialog
			// enables that box only while the chosen destination exists.
			if (signDialog.getDestinationFile().exists() && !signDialog.overwriteChkBox.isSelected()) {
				setEventSourceIcon(actionEvent, SIGN_ICON_RESOURCE);
				JOptionPane.showMessageDialog(this,
						Msg.getString("OVERWRITE_DISABLED"), Msg.getString("SIGN_FAILURE_TITLE"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// The file pair and the certificate list each hold one entry, are built here on the
			// event thread and are captured by the worker thread.
			final CryptoWrapper cryptoWrapper = CryptoWrapperFactory.getCryptoWraper();
			final List<FilePair> filesToEncrypt =
					Collections.singletonList(cryptoWrapper.createFilePair(signDialog.getSourceFile(), signDialog.getDestinationFile()));
			final List<X509Certificate> encryptionCertificate = Collections.singletonList(CryptoUtils.getDefaultEncryptionCertificate());

			// signEncrypt runs off the event thread so the window stays responsive during the
			// work.
			new Thread(() -> { // Non blocking swing thread
				try {
					final List<FilePair> filePairs = cryptoWrapper.signEncrypt(filesToEncrypt, encryptionCertificate);

					// Swing components may only be touched on the event thread, so the result is
					// posted back with invokeLater.
					SwingUtilities.invokeLater(() -> { // Blocking swing thread for messages.
						setEventSourceIcon(actionEvent, SIGN_ICON_RESOURCE);
						JOptionPane.showMessageDialog(this,
								filePairs.stream().map(FilePair::getOutput).map(File::toString).collect(Collectors.joining("\n")), Msg.getString("SIGN_SUCCESS_TITLE"), JOptionPane.INFORMATION_MESSAGE);
					});
				} catch (CryptoWrapperException ex) {
					SwingUtilities.invokeLater(() -> {
						setEventSourceIcon(actionEvent, SIGN_ICON_RESOURCE);
						// An exception without a cause shows just its message; one with a cause
						// goes to Msg.exceptionDialog, and if that returns true the whole process
						// exits with status 2.
						if (ex.getCause() == null) {
							JOptionPane.showMessageDialog(this,
									ex.getMessage(), Msg.getString("SIGN_FAILURE_TITLE"), JOptionPane.ERROR_MESSAGE);
						} else {
							if (Msg.exceptionDialog(this, Msg.getString("SIGN_FAILURE_TITLE"), ex)){
								System.exit(2);
							}
						}
					});
				}
			}).start();
		} else {
			setEventSourceIcon(actionEvent, SIGN_ICON_RESOURCE);
		}

	}

	/**
	 * Re-reads the resource on every call and changes the icon only when the event source is a
	 * JButton; a failed read is logged and the current icon stays.
	 */
	private static void setEventSourceIcon(ActionEvent actionEvent, String iconResource){
		try {
			final Object source = actionEvent.getSource();
			if (source instanceof JButton) {
				final JButton jb = (JButton) source;
				final ImageIcon loaderIcon = new ImageIcon(FileSystemUtils.readResourceToBytes(MainDashboard.class, iconResource));
				jb.setIcon(loaderIcon);
			}
		} catch (IOException ex){
			log.warn("Cannot read loading icon from resource " + iconResource , ex);
		}
	}

	private JPanel createOuterPanel() {
		// One filling column over two rows: the header row keeps its preferred height while the
		// second row grows, so the button panel takes the remaining height.
		final JPanel panel = new JPanel(new MigLayout("", "[fill]","[][fill,grow]"));
		panel.add(createHeader(),"wrap");
		panel.add(createInnerPanel());
		return panel;
	}
}
