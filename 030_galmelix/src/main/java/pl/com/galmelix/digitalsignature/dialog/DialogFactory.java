/*
 * Builds modal dialogs. Each factory method passes its owner (or null, for none) and modal set to
 * true to a ProgressDialog or MessageDialog constructor. Callers supply the title and message,
 * except in createResourceDialog, which looks both up through Resources for this class, using two
 * keys decoded once at class load.
 */
package pl.com.galmelix.digitalsignature.dialog;

import javax.swing.JDialog;
import javax.swing.JFrame;

import pl.com.galmelix.digitalsignature.dialogs.ProgressDialog;
import pl.com.galmelix.swing.Resources;

public class DialogFactory {

	/**
	 * Holds the decoded keys: index 0 is the title key and index 1 is the message key in
	 * createResourceDialog.
	 */
	private static final String[] resourceKeys;

	// string table, decoded when the class is loaded
	static {
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u001b';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
				case 0:
					key = 119;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 117;
					break;
				case 4:
					key = 15;
					break;
				case 5:
					key = 47;
					break;
				default:
					key = 75;
					break;
				}
				// Each char is XORed with 81 combined with a key picked by its position modulo 7,
				// so the key pattern repeats every seven chars.
				chars[pos] = (char) (chars[pos] ^ (81 ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset >= dataLength) {
				break;
			}
			// The char after each chunk sets the next chunk's length.
			chunkLength = data.charAt(offset);
		}
		resourceKeys = decoded;
	}

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private DialogFactory() {}

	public static ProgressDialog createDialog( String title, String message ) {
		return new ProgressDialog( null, true, title, message );
	}

	public static ProgressDialog createOwnedDialog( JDialog owner, String title, String message ) {
		return new ProgressDialog( owner, true, title, message );
	}
	
	public static ProgressDialog createResourceDialog( JDialog owner ) {
		String title = Resources.getString( DialogFactory.class, resourceKeys[0] );
		String message = Resources.getString( DialogFactory.class, resourceKeys[1] );
		return new ProgressDialog( owner, true, title, message );
	}
	
	public static MessageDialog createMessageDialog( JDialog owner, String title, String message ) {
		MessageDialog md = new MessageDialog( owner, true, title, message );
		return md;
	}

	public static MessageDialog createFrameMessageDialog( JFrame owner, String title, String message ) {
		MessageDialog md = new MessageDialog( owner, true, title, message );
		return md;
	}

}
