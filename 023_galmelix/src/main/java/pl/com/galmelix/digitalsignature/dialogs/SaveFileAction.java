/*
 * Shows a save-file chooser for a ProviderDialog and copies the chosen file back into it. The
 * button text and title come from MessageManager using keys in strings, and the extension filter
 * depends on the operating system. When shared state is non-null, the chooser opens at the owner's
 * stored path. On approval, the absolute path is stored, shown in the path field, and its
 * extracted name goes to the name field; cancelling returns before repaint. Any exception is shown
 * in an error dialog over parent and printed.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.gui.dialogs.messages.ErrorDialogs;
import pl.com.galmelix.util.OSHelper;

class SaveFileAction implements Runnable {

	/**
	 * parent owns the chooser and error dialog; owner receives the chosen path and is repainted.
	 */
	final ProviderDialog parent;
	final ProviderDialog owner;
	
	/**
	 * The first argument becomes owner and the second becomes parent.
	 */
	SaveFileAction(ProviderDialog providerDialog, ProviderDialog providerDialog2) {
		owner = providerDialog;
		parent = providerDialog2;
	}

	@Override
	public void run()  {
		DialogState[] shared = CertificateSelectionDialog.getSharedState();

		try {
			JFileChooser chooser = new JFileChooser();

			chooser.setApproveButtonText(MessageManager.getMessage(strings[2]));

			chooser.setDialogTitle(MessageManager.getMessage(strings[5]));

			String imageType = null;

			FileNameExtensionFilter filter = null;

			// Set allowed extensions by OS
			if (OSHelper.getOS() != null) {
				if (shared != null) {
					imageType = OSHelper.isWindows() ? strings[6] : OSHelper.isUnix() ? strings[1] : OSHelper.isMac() ? strings[8] : null;
				} else if (OSHelper.isWindows()) {
					imageType = strings[8];
				}

				// imageType serves as both the description suffix and the only extension. If it is
				// null, FileNameExtensionFilter throws IllegalArgumentException, which the catch
				// below reports in an error dialog.
				filter = new FileNameExtensionFilter(strings[10] + imageType + "", imageType);

			} else {
				// With no OS information, the filter accepts four extensions taken from strings.
				filter = new FileNameExtensionFilter(strings[3], strings[7], strings[0],
						strings[4]);
			}

			chooser.setMultiSelectionEnabled(false);
			if(shared != null) {
				chooser.setFileFilter(filter);

				if (ProviderDialog.getSelectedPath(this.owner) != null) {

					chooser.setSelectedFile(new File(ProviderDialog.getSelectedPath(this.owner)));
				}
			}

			// Blocks until the user approves or cancels the chooser.
			int returnVal = chooser.showSaveDialog(this.parent);
			if(shared != null) {
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					// The path is stored first, because the field text and the name extraction
					// read it back through getSelectedPath.
					ProviderDialog.setSelectedPath(this.owner, chooser.getSelectedFile().getAbsolutePath());
					ProviderDialog.getFilePathField(this.owner).setText(ProviderDialog.getSelectedPath(this.owner));

					String fileName = ProviderDialog.callExtractName(this.owner, ProviderDialog.getSelectedPath(this.owner));

					ProviderDialog.getNameField(this.owner).setText(fileName);

				} else {
					return;
				}
			}
			

			owner.repaint();

		} catch (Exception iaEx) {

			ErrorDialogs.createErrorDialog(parent, MessageManager.getMessage(strings[9]), iaEx.getMessage()).setVisible(true);
			iaEx.printStackTrace();
		}
	}
	private static final String[] strings = new String[11];
	// Decodes the string constants used by this class; the packed data comes in two blocks
	static
	{
		// Uses the same length-prefixed XOR scheme as the other dialogs. When the first block runs
		// out, s is reset to a second block with a first chunk length of 26 and g of 118. t keeps
		// counting, so entries from the second block follow those of the first.
		int t=0;
		String s="";
		int u=s.length();
		char a=2;
		int g=22;
		boolean secondBlock=false;
		for(int i=-1;;)
		{
			i++;
			char[] c=s.substring(i, i+a).toCharArray();
			int j=0;
			do
			{
				int k;
				switch(j%7)
				{
					case 0:k=15;break;
					case 1:k=38;break;
					case 2:k=107;break;
					case 3:k=37;break;
					case 4:k=62;break;
					case 5:k=22;break;
					default:k=115;break;
				}
				c[j]^=(g^k);
				j++;
			}
			while(j<c.length);
			strings[t++]=new String(c).intern();
			i+=a;
			if(i<u)a=s.charAt(i);
			else if(!secondBlock)
			{
				secondBlock=true;
				s="";
				u=s.length();
				a=26;
				i=-1;
				g=118;
			}
			else
				break;
		}
	}
}
