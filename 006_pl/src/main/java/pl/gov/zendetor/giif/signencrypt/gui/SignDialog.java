/*
 * Provides the form shown in the sign dialog: a source and a destination file, each picked by
 * typing or by a browse button, plus an overwrite checkbox enabled only while the destination
 * exists. sourceFile and destinationFile are shared by the text listeners, the file chooser
 * handlers and the getters that MainDashboard reads after OK. Each listener and chooser handler
 * calls sameFile before storing a file, so source and destination are kept from pointing at the
 * same file.
 */
package pl.gov.zendetor.giif.signencrypt.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

import pl.gov.zendetor.giif.signencrypt.FileSystemUtils;

public class SignDialog extends JPanel {

	/**
	 * Appended to the source base name to propose a default destination.
	 */
	public static final String ENCRYPTED_FILE_SUFFIX = ".zaszyfrowany";

	/**
	 * Package-private; MainDashboard reads overwriteChkBox directly.
	 */
	final JLabel sourceLbl;
	final JTextField sourceTxt;
	final JButton sourceBtn;
	final JLabel destinationLbl;
	final JTextField destinationTxt;
	final JButton destinationBtn;
	final JCheckBox overwriteChkBox;
	final JFileChooser fileChooser;

	private File sourceFile;
	private File destinationFile;

	public SignDialog() {
		// Three columns with the middle one growing, so the text fields stretch while labels and
		// buttons keep their width.
		super(new MigLayout("","[][fill,grow][]","[]"));
		setPreferredSize(new Dimension(640, 120));
		setMinimumSize(new Dimension(640, 0));

		sourceLbl = new JLabel(Msg.getString("SOURCE_FILE_LABEL"));
		sourceTxt = new JTextField();
		GUIUtils.addChangeListener(sourceTxt,this::editSourceText);
		sourceBtn = new JButton("...");
		sourceBtn.addActionListener(this::chooseSourceFile);

		destinationLbl = new JLabel(Msg.getString("DESTINATION_FILE_LABEL"));
		destinationTxt = new JTextField();
		GUIUtils.addChangeListener(destinationTxt, this::editDestinationText);
		destinationBtn = new JButton("...");
		destinationBtn.addActionListener(this::chooseDestinationFile);
		overwriteChkBox = new JCheckBox(Msg.getString("ALLOW_OVERWRITE_CHKBOX"));
		overwriteChkBox.setEnabled(false);

		fileChooser = new JFileChooser();

		add(sourceLbl);
		add(sourceTxt, "growx");
		add(sourceBtn, "wrap");

		add(destinationLbl);
		add(destinationTxt, "growx");
		add(destinationBtn, "wrap");

		// skip leaves the label column empty so the checkbox lines up under the text fields.
		add(overwriteChkBox, "skip, growx");
	}

	public static SignDialog showDialog(Frame parent){

		final SignDialog panel = new SignDialog();

		// Message type -1 is JOptionPane.PLAIN_MESSAGE, so no icon is shown; only OK returns the
		// panel, while Cancel or closing yields null.
		final int confirmDialog = JOptionPane.showConfirmDialog(
				parent,
				panel,
				Msg.getString("SIGN_DIALOG_TITLE"),
				JOptionPane.OK_CANCEL_OPTION,-1, null);

		if (confirmDialog== JOptionPane.OK_OPTION) {
			return panel;
		} else {
			return null;
		}

	}

	public File getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	public File getDestinationFile() {
		return destinationFile;
	}

	public void setDestinationFile(File destinationFile) {
		this.destinationFile = destinationFile;
	}

	private void chooseSourceFile(ActionEvent actionEvent) {
		final int dialogResult = fileChooser.showOpenDialog(getParent());
		if (dialogResult == JFileChooser.APPROVE_OPTION) {
			final File selectedFile = fileChooser.getSelectedFile();
			// Only when no destination is set yet is one proposed, in the source folder with the
			// base name plus the suffix, so a base name of report gives report.zaszyfrowany; an
			// earlier destination is kept.
			if (destinationFile == null) {
				final File parentFolder = selectedFile.getParentFile();
				final String basename = FileSystemUtils.getBaseName(selectedFile);
				final String encryptedName = basename + ENCRYPTED_FILE_SUFFIX;
				destinationFile = new File(parentFolder, encryptedName);
				destinationTxt.setText(destinationFile.getPath());
				checkDestinationFile();
			}
			if (!sameFile(selectedFile, destinationFile)) {
				sourceFile = selectedFile;
				sourceTxt.setText(sourceFile.getPath());
			}
		}
	}

	private void editSourceText(ChangeEvent actionEvent) {

		// Runs on each edit; the text turns red while nothing exists at the typed path, and when
		// the path matches the destination the previous sourceFile is kept.
		final File textBoxFile = new File(sourceTxt.getText());
		if(textBoxFile.exists()){
			sourceTxt.setForeground(UIManager.getColor ("TextField.foreground"));
		} else {
			sourceTxt.setForeground(new Color(0xEB1837));
		}
		if (!sameFile(textBoxFile, destinationFile)) {
			sourceFile = textBoxFile;
		}
	}

	private void editDestinationText(ChangeEvent actionEvent) {
		final File textBoxFile = new File(destinationTxt.getText());
		if (!sameFile(sourceFile, textBoxFile)) {
			destinationFile = textBoxFile;
			checkDestinationFile();
		}
	}

	private void chooseDestinationFile(ActionEvent actionEvent) {
		final int dialogResult = fileChooser.showSaveDialog(getParent());
		if (dialogResult == JFileChooser.APPROVE_OPTION) {
			final File selectedFile = fileChooser.getSelectedFile();

			if (!sameFile(sourceFile, selectedFile )) {
				destinationFile = selectedFile;
				checkDestinationFile();
				destinationTxt.setText(destinationFile.getPath());
			}

		}
	}

	private void checkDestinationFile(){
		// Expects destinationFile to be set; each caller assigns it just before.
		if(destinationFile.exists()){
			overwriteChkBox.setEnabled(true);
		} else {
			overwriteChkBox.setEnabled(false);
		}
	}


	private boolean sameFile (File source, File destination){
		try {
			// Files.isSameFile returns true for equal paths without touching the disk, otherwise
			// compares the real files and may throw when one is missing, which the catch treats as
			// different; a match also shows an error message box.
			if(source != null && destination != null && Files.isSameFile(source.toPath(),destination.toPath())){
				JOptionPane.showMessageDialog(null, "Nie można nadpisać pliku źródłowego.","Ostrzeżenie.",JOptionPane.ERROR_MESSAGE );
				return true;
			}
		} catch (IOException e) {
			return false;
		}
		 return false;
		}

}
