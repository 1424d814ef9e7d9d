/*
 * Static helpers that construct the package's PIN, confirmation, certificate-selection and
 * signature-detail dialogs, each passing true as the second constructor argument. A static
 * initializer fills the texts table once, before any helper runs, and the PIN dialog helpers pass
 * its entries as keys to Resources.getString for titles and button labels. The two detail helpers
 * build a SignatureDetailsDialog and show it at once, while the others return the new dialog for
 * the caller to show.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.CertificateInfo;
import pl.com.galmelix.swing.Resources;

/**
 * Simple factory for dialogs.
 */
public class DialogFactory 
{
	/**
	 * Five entries filled by two decodeInto calls; indices 1 to 3 serve createCertificateDialog,
	 * and 4 and 0 serve createNamedCertificateDialog.
	 */
	private static final String[] texts;

	// The texts come from two encoded strings, decoded one after the other with different seeds.
	static
	{
		String[] decoded = new String[5];
		// The count returned by the first call becomes the start index of the second, so the
		// second string's entries follow the first's in the table instead of overwriting them.
		int count = decodeInto("", 85, decoded, 0);
		decodeInto("", 95, decoded, count);
		texts = decoded;
	}


	// Decodes the encoded string chunk by chunk; each following chunk is prefixed by its length.
	private static int decodeInto(String encoded, int seed, String[] target, int count)
	{
		int encodedLength = encoded.length();
		char chunkLength = '\r';
		int offset = -1;
		while (true)
		{
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 105;
						break;
					case 1:
						key = 12;
						break;
					case 2:
						key = 69;
						break;
					case 3:
						key = 86;
						break;
					case 4:
						key = 98;
						break;
					case 5:
						key = 44;
						break;
					default:
						key = 57;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (seed ^ key));
				pos++;
			}
			while (pos < chars.length);
			// intern() lets equal texts share one instance.
			target[count++] = new String(chars).intern();
			if ((offset += chunkLength) >= encodedLength)
				return count;
			chunkLength = encoded.charAt(offset);
		}
	}
	
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private DialogFactory()
	{
		super();
	}
	
	
	public static CertificateSelectDialog createTokenDialog(JDialog parent, int okBtnText, CertificateSource source)
	{
		// The logger is named after CertificateSelectDialog's class, and okBtnText is passed on
		// unchanged.
		return new CertificateSelectDialog(parent, true, okBtnText, source, Logger.getLogger(CertificateSelectDialog.class.getName()));
	}
	
	
	public static PinDialog createCertificateDialog(JDialog parent, KeyCertInfo certInfo, boolean simpleDlg, boolean showCertInfo)
	{
		String title = Resources.getString(texts[1]);
		String okText = Resources.getString(texts[2]);
		String cancelText = Resources.getString(texts[3]);
		
		return new PinDialog(parent, true, title, null, okText, cancelText, certInfo, simpleDlg, showCertInfo);
	}
	
	
	public static PinDialog createNamedCertificateDialog(JDialog parent, KeyCertInfo certInfo, String title, String message, boolean simpleDlg, boolean showCertInfo)
	{
		String okText = Resources.getString(texts[4]);
		// Unlike createCertificateDialog, the title and message come from the caller, and only the
		// button labels are looked up.
		String cancelText = Resources.getString(texts[0]);
		
		return new PinDialog(parent, true, title, message, okText, cancelText, certInfo, simpleDlg, showCertInfo);
	}
	
	
	public static void showInfoDialog(JDialog parent, CertificateInfo certInfo)
	{
		SignatureDetailsDialog newDialog = new SignatureDetailsDialog(parent, true, certInfo);
			newDialog.setVisible(true);
	}
	
	
	public static void showCertificateInfo(JDialog parent, KeyCertInfo certInfo)
	{
		// Converts the token entry with CertificateDisplay and then shows it the same way as
		// showInfoDialog.
		CertificateInfo certData = CertificateDisplay.toCertificateInfo(certInfo);
		SignatureDetailsDialog newDialog = new SignatureDetailsDialog(parent, true, certData);
			newDialog.setVisible(true);
	}
	
	
	public static ConfirmDialog createMessageDialog(JDialog parent, String title, String message, String okText, String cancelText)
	{
		return new ConfirmDialog(parent, true, title, message, okText, cancelText);
	}
	
	
	public static ConfirmDialog createMessageDialogWithFlag(JDialog parent, String title, String message, String okText, String cancelText, boolean isVisible)
	{
		// Same as createMessageDialog but passes isVisible on to the seven-argument ConfirmDialog
		// constructor.
		return new ConfirmDialog(parent, true, title, message, okText, cancelText, isVisible);
	}

	
	public static ConfirmDialog createFrameMessageDialog(JFrame parent, String title, String message, String okText, String cancelText)
	{
		return new ConfirmDialog(parent, true, title, message, okText, cancelText);
	}
	
	
	public static ConfirmDialog createFrameMessageDialogWithFlag(JFrame parent, String title, String message, String okText, String cancelText, boolean isVisible)
	{
		return new ConfirmDialog(parent, true, title, message, okText, cancelText, isVisible);
	}
}
