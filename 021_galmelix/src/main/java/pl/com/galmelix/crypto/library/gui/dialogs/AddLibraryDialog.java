/*
 * Dialog for naming a native library file, choosing it with a file chooser and registering it as a
 * provider. Browsing fills the path field, derives a name from the file and shows a warning
 * according to ProviderSettings.canOpenProvider. Confirming checks the entry against the loaded
 * providers, registers it with ProviderManager and ProviderSettings, records a DialogResult and
 * hands the new list to a FileListDialog parent. Almost every step branches on
 * FileListDialog.getState(), and most of the work happens only when it returns null. Labels come
 * from a string table built once at class load and resolved through MessageManager.
 */
package pl.com.galmelix.crypto.library.gui.dialogs;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.FileSystems;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.LibraryEntry;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.LibraryConfig;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.SigningLibraryConfig;
import pl.com.galmelix.digitalsignature.dialog.LinkClickListener;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.util.OSHelper;

public class AddLibraryDialog extends BaseDialog{
	/**
	 * Resolved once in the static initializer from texts[19] through MessageManager.
	 */
	private static final String dialogTitle;
	
	/**
	 * texts is the decoded string table; every label, extension and title is read from it by fixed
	 * index.
	 */
	private JLabel linkLabel;private static final String[] texts;
	
	private JLabel warningLabel;
	
	private LibraryConfig settings;
	
	/**
	 * Starts as CANCELED, so any close that does not pass through confirm reports a cancel.
	 */
	private DialogResult result = DialogResult.CANCELED;
	
	/**
	 * Absolute path of the last approved file; it preselects the file next time and lets browse
	 * tell whether the name was derived from it.
	 */
	private String selectedPath;
	
	private static final String defaultName;
	
	private JButton browseButton;private JButton cancelButton;private JButton okButton;private JTextField nameField;private JTextField pathField;
	
	/**
	 * With a non-null state, initialize is skipped and the dialog is only centered, so no
	 * components are built; with a null state and a null parent it returns before centering.
	 */
	public AddLibraryDialog (JDialog pard, boolean modal, LibraryConfig settings) {
		super(pard, modal);
		if(FileListDialog.getState() == null) {
			initialize(settings);
			if(pard == null) return;
		}
		centerOn(pard);
	}

	/**
	 * Always builds the components and never centers on the frame.
	 */
	public AddLibraryDialog (JFrame parf, boolean modal, LibraryConfig settings) {
		super(parf, modal);
		initialize(settings);
	}
	
	public AddLibraryDialog (boolean modal, LibraryConfig settings) {
		super((JDialog) null, modal);
		initialize(settings);
	}
	
	/**
	 * Builds all components and the layout; confirm and browse use the fields created here, so it
	 * must run first. Without state, a null settings is replaced by a new SigningLibraryConfig of
	 * type 0 and the title is chosen from its type; with state, the settings field stays null.
	 */
	public void initialize(LibraryConfig settings) {

		addWindowListener(new SettingsWindowListener(this));
		
		final int[] state = FileListDialog.getState();
		
		
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		if(state == null) {
			if (settings==null){
				settings = new SigningLibraryConfig();
				settings.setType(0);
			}
			this.settings = settings;
			
			updateTitle(settings);
		}

		
		JPanel panel = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		
		final JPanel panel_1 = new JPanel();
		FlowLayout flowLayout_2 = (FlowLayout) panel_1.getLayout();
		flowLayout_2.setAlignment(FlowLayout.LEFT);
		
		final JPanel panel_2 = new JPanel();
		FlowLayout flowLayout_3 = (FlowLayout) panel_2.getLayout();
		flowLayout_3.setAlignment(FlowLayout.LEFT);
		
		final JPanel panel_3 = new JPanel();
		FlowLayout flowLayout_4 = (FlowLayout) panel_3.getLayout();
		flowLayout_4.setAlignment(FlowLayout.LEFT);
		
		JPanel panel_4 = new JPanel();
		
		// Rows from top to bottom are the name, the link, the warning, the path with browse, and
		// the buttons, each 44 pixels high; the non-resizable trailing group gives every row the
		// width of the widest one.
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(groupLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
					.addComponent(panel_4, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(panel_2, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(panel_3, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(panel_1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(panel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap(5, Short.MAX_VALUE))
		);
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(groupLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(panel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addComponent(panel_1, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addComponent(panel_3, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
				.addComponent(panel_2, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED )
				.addComponent(panel_4, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(5, Short.MAX_VALUE))
		);
		
		
		okButton = new JButton(MessageManager.getMessage(texts[14]));
		okButton.addActionListener(event -> confirm(event));
		panel_4.add(okButton);
		
		cancelButton = new JButton(MessageManager.getMessage(texts[7]));
		cancelButton.addActionListener(event -> cancel(event));
		panel_4.add(cancelButton);
		
		panel_1.add(new JLabel(MessageManager.getMessage(texts[4])));
		
		linkLabel = new JLabel(MessageManager.getMessage(texts[1]));
		linkLabel.setForeground(Color.BLUE.darker());
		linkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		linkLabel.addMouseListener(new LinkClickListener(this));
		panel_1.add(linkLabel);
		
		panel.add(new JLabel(MessageManager.getMessage(texts[22])));
		
		nameField = new JTextField();
		panel.add(nameField);
		nameField.setColumns(60);
		
		// Hidden until browse decides whether to show it.
		warningLabel = new JLabel(MessageManager.getMessage(texts[18]));
		warningLabel.setForeground(Color.RED);
		panel_3.add(warningLabel);
		warningLabel.setVisible(false);
		
		pathField = new JTextField();
		pathField.setHorizontalAlignment(JTextField.LEFT);
		// Read-only, so only browse sets the path; the text background keeps it looking like an
		// input.
		pathField.setEditable(false);
		pathField.setBackground(SystemColor.text);
		panel_2.add(pathField);
		pathField.setColumns(70);
		
		browseButton = new JButton(MessageManager.getMessage(texts[10]));
		browseButton.addActionListener(event -> browse(event));
		panel_2.add(browseButton);
		
		getContentPane().setLayout(groupLayout);
		
		// Enter triggers OK; pack runs after every component is added so the size fits them.
		getRootPane().setDefaultButton(okButton);pack();
		
		bindEscapeKey();
		
		// Prefilled so browse can tell an untouched default name from a typed one.
		nameField.setText(defaultName);
		
		// With state, it is replaced by a zeroed array one element longer on each initialize call.
		if(state != null) FileListDialog.setState(new int[state.length + 1]);
	}

	private void cancel(ActionEvent event) {
		result = DialogResult.CANCELED;
		dispose();
	}

	
	/**
	 * Adds nothing when state is non-null. Otherwise an empty trimmed name is reset to the
	 * default, and nothing is added when the path is empty. A file that canOpenProvider rejects
	 * leaves the result unchanged; an entry already in the loaded list gives EXIST; otherwise it
	 * is registered and the result is ADDED when the returned list is non-empty.
	 */
	private void confirm(ActionEvent event) {
		int[] state = FileListDialog.getState();
		final String text = nameField.getText().trim();
		
		if(state == null) {
			// The trimmed text is used only for this check; a non-empty name keeps its spaces in
			// the entry.
			if(text.isEmpty()) nameField.setText(defaultName);
		
			// This branch is an empty statement, so an empty path or name just falls through to
			// dispose.
			if(pathField.getText() == null || pathField.getText().isEmpty() ||
					nameField.getText() == null || nameField.getText().isEmpty());
			else if(Settings.getInstance() != null) {
				List<LibraryEntry> newProvs = null;
				
				File driver = new File(pathField.getText());
				try {
					LibraryEntry provider = new LibraryEntry(nameField.getText(), driver.toURI().toURL());
					
					if(ProviderSettings.canOpenProvider(provider)){
						List<LibraryEntry> prevLibs = ProviderSettings.loadProviders();
						
						if(provider.indexOf(prevLibs) != null) {
							result = DialogResult.EXIST;
						}
						else {
							// Registered with ProviderManager before the settings list is updated.
							ProviderManager.addExtraProvider(new HardwareProvider(texts[9], driver.toURI()));
							
							newProvs = ProviderSettings.addProvider(provider);
							if(!newProvs.isEmpty()) result = DialogResult.ADDED;
						}
					}
					// The class must equal FileListDialog exactly, so a subclass parent is not
					// refreshed.
					if (getParent() != null && getParent().getClass().equals(FileListDialog.class)
							&& newProvs != null && !newProvs.isEmpty()) {
						((FileListDialog)getParent()).setEntries(newProvs);
					}
				} catch (Exception e) {
					// the dialog is closed whatever the outcome
				}
			}
		}
		
		// Runs on every path, including after a swallowed exception.
		dispose();
	}
	
	private void browse(ActionEvent event) {
		// Deferred to the event queue; the state is read when the task runs, not when the button
		// is clicked.
		SwingUtilities.invokeLater(() -> {
					int[] state = FileListDialog.getState();
					try {
						final JFileChooser files = new JFileChooser();
						
						files.setApproveButtonText(MessageManager.getMessage(texts[13]));
						files.setDialogTitle(MessageManager.getMessage(texts[6]));
						
						final FileNameExtensionFilter filter =
								createFileFilter();
						
						files.setMultiSelectionEnabled(false);
						// The filter and the preselection of the previous file apply only without
						// state.
						if(state == null) {
							files.setFileFilter(filter);
							if(selectedPath!=null)
								files.setSelectedFile(new File(selectedPath));
						}
						
						if(files.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
							final String file = files.getSelectedFile().getAbsolutePath();
							String name = nameField.getText();
							
							// a default or derived name follows the newly chosen file
							if(state != null) {
								name = name.trim();
							}
							else if(!name.trim().isEmpty()) {
								// The name follows the new file only while it still equals the
								// name derived from the previous path or the default name; a name
								// the user typed is kept.
								if(selectedPath != null && name.equals(fileNameFrom(selectedPath)))
									name = fileNameFrom(file);
								else if(name.equals(defaultName))
									name = fileNameFrom(file);
							}
							else {
								name = fileNameFrom(file);
							}
							
							nameField.setText(name);
							selectedPath = file;
							
							pathField.setText(selectedPath);
							
							// Built from the possibly updated name so the open check sees the same
							// entry confirm would build.
							LibraryEntry library = new LibraryEntry(name, new File(file).toURI().toURL());
							
							// Without state the warning shows when canOpenProvider rejects the
							// library.
							warningLabel.setVisible(state ==null? !(ProviderSettings.canOpenProvider(library)): ProviderSettings.canOpenProvider(library));
							repaint();
						}} catch (Exception e) {
						// Failures are printed, and fields already set before the failure keep
						// their new values.
						e.printStackTrace();
						
					}});
	}
	
	/**
	 * Picks the extension from the table by operating system; the description is texts[3] followed
	 * by that extension. When OSHelper.getOS() returns null, four fixed table entries are used
	 * instead.
	 */
	private static FileNameExtensionFilter createFileFilter(){
		int[] state = FileListDialog.getState();
		final FileNameExtensionFilter filter;
		
		if(OSHelper.getOS() != null) {
			String libExt = null;
			if(state == null) {
				if(OSHelper.isWindows()) libExt = texts[12];
				else if(OSHelper.isUnix() || OSHelper.isSolaris()) libExt = texts[15];
				else if(OSHelper.isMac()) libExt = texts[2];
			}
			else if(OSHelper.isWindows()) libExt = texts[2];
			
			filter = new FileNameExtensionFilter(
					texts[3] + libExt + "", libExt);
		}else {
			filter = new FileNameExtensionFilter(
					texts[8],
					texts[20],
					texts[11],
					texts[17]);
		}
		
		return filter;
	}
	
	
	/**
	 * Types 1 and 2 have their own titles; any other type, or a non-null state, uses texts[0].
	 */
	private void updateTitle(LibraryConfig settings) {
		int[] state = FileListDialog.getState();
		
		String title;
		
		if(state == null && settings.getType() == 1)
			title = MessageManager.getMessage(texts[21]);
		else if(state == null && settings.getType() == 2)
			title = MessageManager.getMessage(texts[23]);
		else
			title = MessageManager.getMessage(texts[0]);
		
		setTitle(title);
	}
	
	/**
	 * Pattern.quote keeps a backslash separator from acting as a regex escape; for "/opt/x/lib.a"
	 * with "/" the last part is "lib.a". That part is then split on texts[16] as a regex, and the
	 * first piece is returned.
	 */
	private String fileNameFrom(String path) {
		final String[] filePath = path.split(Pattern.quote(FileSystems.getDefault().getSeparator()));
		final String[] fileName = filePath[filePath.length - 1].split(texts[16]);
		return fileName[0];
	}
	
	/**
	 * Meant to be read after the dialog closes: CANCELED, EXIST or ADDED.
	 */
	public DialogResult getResult() {
		return result;
	}
	
	static String getDialogTitle() {
		return dialogTitle;
	}
	
	
	// unpacks the encoded string table
	static {
		final String[] decoded = new String[24];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Length of the first segment; every later length is the character right after the
		// previous segment.
		char partLength = '\u001b';
		int position = -1;
		int key = 38;
		
		while (true) {
			// The pre-increment skips over the length character.
			final char[] chars = packed.substring(++position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// Seven masks repeat by position, and each character is XORed with key ^ mask.
				switch (index % 7) {
				case 0:
					mask = 36;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 107;
					break;
				case 4:
					mask = 11;
					break;
				case 5:
					mask = 114;
					break;
				default:
					mask = 86;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			
			decoded[count++] = new String(chars).intern();
			
			// Moves past the segment; if characters remain, the next one is the following
			// segment's length.
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			// The pass run with key 34 is the last.
			if (key == 34) break;
			
			// The second pass works on its own packed string with its own first length and key.
			packed = "";
			packedLength = packed.length();
			partLength = '\u0014';
			position = -1;
			key = 34;
		}
		
		// Assigned only after both passes, since the titles below look entries up in texts.
		texts = decoded;
		dialogTitle = MessageManager.getMessage(texts[19]);
		defaultName = MessageManager.getMessage(texts[5]);
	}


}
