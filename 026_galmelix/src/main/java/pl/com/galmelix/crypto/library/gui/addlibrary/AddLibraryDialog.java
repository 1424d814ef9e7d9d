package pl.com.galmelix.crypto.library.gui.addlibrary;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.FileSystems;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.LibraryEntry;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.library.gui.dialogs.DialogResult;
import pl.com.galmelix.crypto.library.gui.dialogs.FileListDialog;
import pl.com.galmelix.crypto.settings.LibraryConfig;
import pl.com.galmelix.crypto.settings.SigningLibraryConfig;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.dialog.LinkClickListener;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.util.OSHelper;

/*
  Dialog allowing to add a library providing cryptographic functionality.
 */
public class AddLibraryDialog extends BaseDialog
{
	private LibraryConfig settings;
	private JTextField filePathField;
	private JTextField nameField;
	private JButton addButton;
	private JButton cancelButton;
	private JButton browseButton;
	private DialogResult result;
	private String selectedPath;
	private JLabel helpLink;
	private JLabel errorLabel;

	private static final String [] lookupStrings;

	static
	{
		String [] strings=new String[24];
		int count=0;
		// Encoded string table, stored in two blocks of length-prefixed segments
		String data="";
		int dataLength=data.length();
		int segmentLength='\u001b';
		int key=16;
		boolean lastBlock=false;
		int position=-1;
		while(true)
		{
			position++;
			char [] chars=data.substring(position,position+segmentLength).toCharArray();
			int index=0;
			do
			{
				int mask;
				switch(index%7)
				{
					case 0:
						mask=47;
						break;
					case 1:
						mask=63;
						break;
					case 2:
						mask=38;
						break;
					case 3:
						mask=54;
						break;
					case 4:
						mask=17;
						break;
					case 5:
						mask=14;
						break;
					default:
						mask=7;
						break;
				}
				chars[index]=(char) (chars[index]^(key^mask));
				index++;
			}
			while(index<chars.length);
			strings[count++]=new String(chars).intern();
			position+=segmentLength;
			if(position<dataLength)
			{
				segmentLength=data.charAt(position);
				continue;
			}
			if(lastBlock)
			{
				break;
			}
			data="";
			dataLength=data.length();
			segmentLength='\u0005';
			key=123;
			position=-1;
			lastBlock=true;
		}
		lookupStrings=strings;
		summaryText=MessageManager.getMessage(strings[10]);
		defaultPath=MessageManager.getMessage(strings[5]);
	}

	public AddLibraryDialog(JDialog parent,boolean modalMode,LibraryConfig appSettings)
	{
		super(parent,modalMode);

		result=DialogResult.CANCELED;
		buildDialog(appSettings);

		if(parent==null) return;
		centerOn(parent);
	}

	public AddLibraryDialog(JFrame parent,boolean modalMode,LibraryConfig appSettings)
	{
		super(parent,modalMode);

		result=DialogResult.CANCELED;
		buildDialog(appSettings);
	}

	public AddLibraryDialog(boolean modalMode,LibraryConfig appSettings)
	{
		super((JDialog) null,modalMode);

		result=DialogResult.CANCELED;
		buildDialog(appSettings);
	}

	public void buildDialog(LibraryConfig appSettings)
	{
		JPanel buttonPanel1;
		JPanel panel1;
		JPanel panel2; JPanel panel3;
		JPanel panel4;

		addWindowListener(new WindowCloseListener(this));
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		if(appSettings==null)
		{
			appSettings=new SigningLibraryConfig();
			appSettings.setType(0);
		}
		settings=appSettings;
		updateTitle(appSettings);

		buttonPanel1=new JPanel();
		((FlowLayout) buttonPanel1.getLayout()).setAlignment(FlowLayout.LEFT);
		panel1=new JPanel();
		((FlowLayout) panel1.getLayout()).setAlignment(FlowLayout.LEFT);
		panel2=new JPanel();
		((FlowLayout) panel2.getLayout()).setAlignment(FlowLayout.LEFT);
		panel3=new JPanel();
		((FlowLayout) panel3.getLayout()).setAlignment(FlowLayout.LEFT);
		panel4=new JPanel();

		GroupLayout layout=new GroupLayout(getContentPane());
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING,false).addComponent(panel4,GroupLayout.Alignment.LEADING,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE).addComponent(panel2,GroupLayout.Alignment.LEADING,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE).addComponent(panel3,GroupLayout.Alignment.LEADING,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE).addComponent(panel1,GroupLayout.Alignment.LEADING,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE).addComponent(buttonPanel1,GroupLayout.Alignment.LEADING,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)).addContainerGap(5,Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(buttonPanel1,GroupLayout.PREFERRED_SIZE,44,GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(panel1,GroupLayout.PREFERRED_SIZE,44,GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(panel3,GroupLayout.PREFERRED_SIZE,44,GroupLayout.PREFERRED_SIZE).addComponent(panel2,GroupLayout.PREFERRED_SIZE,44,GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(panel4,GroupLayout.PREFERRED_SIZE,44,GroupLayout.PREFERRED_SIZE).addContainerGap(5,Short.MAX_VALUE)));

		addButton=new JButton(MessageManager.getMessage(lookupStrings[12]));
		addButton.addActionListener(event -> onAdd(event));
		panel4.add(addButton);
		cancelButton=new JButton(MessageManager.getMessage(lookupStrings[17]));
		cancelButton.addActionListener(event -> onCancel(event));
		panel4.add(cancelButton);

		panel1.add(new JLabel(MessageManager.getMessage(lookupStrings[3])));
		helpLink=new JLabel(MessageManager.getMessage(lookupStrings[6]));
		helpLink.setForeground(Color.BLUE.darker());
		helpLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
		helpLink.addMouseListener(new LinkClickListener(this));
		panel1.add(helpLink);

		buttonPanel1.add(new JLabel(MessageManager.getMessage(lookupStrings[21])));
		nameField=new JTextField();
		buttonPanel1.add(nameField);
		nameField.setColumns(60);

		errorLabel=new JLabel(MessageManager.getMessage(lookupStrings[16]));
		errorLabel.setForeground(Color.RED);
		panel3.add(errorLabel);
		errorLabel.setVisible(false);

		filePathField=new JTextField();
		filePathField.setHorizontalAlignment(JTextField.LEFT);
		filePathField.setEditable(false);
		filePathField.setBackground(SystemColor.text);
		panel2.add(filePathField);
		filePathField.setColumns(70);
		browseButton=new JButton(MessageManager.getMessage(lookupStrings[11]));
		browseButton.addActionListener(event -> onBrowse(event));
		panel2.add(browseButton);

		getContentPane().setLayout(layout);

		getRootPane().setDefaultButton(addButton);
		pack();
		bindEscapeKey();

		nameField.setText(defaultPath);
	}

	private static final String summaryText;
	private static final String defaultPath;

	private void onCancel(ActionEvent event)
	{
		result=DialogResult.CANCELED;
		dispose();
	}

	private void onAdd(ActionEvent event)
	{
		String libraryName;
		File libraryFile;
		LibraryEntry ld;
		List <LibraryEntry> libraries;
		List <LibraryEntry> added;

		// set name to default
		if((libraryName=nameField.getText().trim()).isEmpty())
		{
			nameField.setText(defaultPath);
		}

		// Only proceed when both the file path and the name are filled in
		if(((libraryName=filePathField.getText()) != null) && !filePathField.getText().isEmpty() && (nameField.getText() != null) && !nameField.getText().isEmpty())
		{
			Settings settings=Settings.getInstance();

			if(settings != null)
			{
				libraryFile=new File(filePathField.getText());
				try
				{
					ld=new LibraryEntry(nameField.getText(),libraryFile.toURI().toURL());
					if(ProviderSettings.canOpenProvider(ld))
					{
						libraries=ProviderSettings.loadProviders();
						if(ld.indexOf(libraries) == null)
						{
							ProviderManager.addExtraProvider(new HardwareProvider(lookupStrings[19],libraryFile.toURI()));
							added=ProviderSettings.addProvider(ld);
							if(!added.isEmpty())
							{
								result=DialogResult.ADDED;
							}
							Container parent=getParent();
							if((parent != null) && parent.getClass().equals(FileListDialog.class) && (added != null) && !added.isEmpty())
							{
								((FileListDialog) getParent()).setEntries(added);
							}
						}
						else
						{
							result=DialogResult.EXIST;
						}
					}
				}
				catch(Exception e)
				{
					// Failures are ignored; the dialog is closed with the current result
				}
			}
		}
		dispose();
	}

	private void onBrowse(ActionEvent event)
	{
		SwingUtilities.invokeLater(() -> {
			String filePath;
			String name;
			JFileChooser fileChooser;

			try
			{
				fileChooser=new JFileChooser();

				fileChooser.setApproveButtonText(MessageManager.getMessage(lookupStrings[18]));
				fileChooser.setDialogTitle(MessageManager.getMessage(lookupStrings[23]));

				fileChooser.setMultiSelectionEnabled(false);

				fileChooser.setFileFilter(createFileFilter());
				if(selectedPath != null)
				{
					fileChooser.setSelectedFile(new File(selectedPath));
				}

				if(fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
				{
					filePath=fileChooser.getSelectedFile().getAbsolutePath();
					name=nameField.getText();
					// Use the file name when no own name was entered
					if(name.trim().isEmpty() || ((selectedPath != null) && name.equals(extractLibraryName(selectedPath))) || name.equals(defaultPath))
					{
						name=extractLibraryName(filePath);
					}
					nameField.setText(name);
                    selectedPath=filePath;
					filePathField.setText(selectedPath);

                    LibraryEntry ld=new LibraryEntry(name,new File(filePath).toURI().toURL());
					errorLabel.setVisible(!ProviderSettings.canOpenProvider(ld));
					this.repaint();
                }
        	}
        	catch(Exception e)
        	{
               e.printStackTrace();
        	}
    	});
	}

	private static FileNameExtensionFilter createFileFilter()
	{
		FileNameExtensionFilter fileFilter;
		String extension=null;

		if(OSHelper.getOS() != null)
		{
			if(OSHelper.isWindows())
			{
				extension=lookupStrings[7];
			}
			else if(OSHelper.isUnix())
			{
				extension=lookupStrings[13];
			}
			else if(OSHelper.isSolaris())
			{
				extension=lookupStrings[13];
			}
			else if(OSHelper.isMac())
			{
				extension=lookupStrings[20];
			}
			fileFilter=new FileNameExtensionFilter(lookupStrings[15]+extension+"",extension);
		}
		else
		{
			fileFilter=new FileNameExtensionFilter(lookupStrings[9],lookupStrings[4],lookupStrings[8],lookupStrings[22]);
		}
		return fileFilter;
	}

	private void updateTitle(LibraryConfig appSettings)
	{
		if(appSettings.getType() == 1)
		{
			setTitle(MessageManager.getMessage(lookupStrings[2]));
		}
		else if(appSettings.getType() == 2)
		{
			setTitle(MessageManager.getMessage(lookupStrings[1]));
		}
		else
		{
			setTitle(MessageManager.getMessage(lookupStrings[0]));
		}
	}

	private String extractLibraryName(String libImplPath)
	{
		String [] paths=libImplPath.split(Pattern.quote(FileSystems.getDefault().getSeparator()));
		return paths[paths.length-1].split(lookupStrings[14])[0];
	 }

	public DialogResult getResult()
	{
		return result;
	}

	static String getSummaryText()
	{
		return summaryText;
	}

}
