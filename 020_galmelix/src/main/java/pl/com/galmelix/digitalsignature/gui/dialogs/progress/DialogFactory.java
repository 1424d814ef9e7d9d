package pl.com.galmelix.digitalsignature.gui.dialogs.progress;

import javax.swing.JDialog;
import javax.swing.JFrame;

import pl.com.galmelix.swing.Resources;

/**
 * fabryka okien
 * 
 * <b>Plik:</b> DialogFactory.java<br>
 */
public class DialogFactory {
	
	/**
	 * Klucze zasobow dla DialogFactory
	 */
	private static final String[] resourceKeys;

	/**
	 * klasa narzedziowa - bez instancji
	 */
	private DialogFactory() {
	}

	/**
	 * buduje nowe okno
	 * 
	 * @param title
	 *            string
	 * @param text
	 *            string
	 * @return InfoDialog
	 */
	public static pl.com.galmelix.digitalsignature.dialogs.ProgressDialog newDialog(String title, String text) {
		return new pl.com.galmelix.digitalsignature.dialogs.ProgressDialog(null, true, title, text);
	}

	/**
	 * buduje nowe okno z oknem nadrzednym
	 * 
	 * @param owner
	 *            JDialog
	 * @param title
	 *            String
	 * @param text
	 *            String
	 * @return InfoDialog
	 */
	public static pl.com.galmelix.digitalsignature.dialogs.ProgressDialog newDialog(JDialog owner, String title,
			String text) {
		return new pl.com.galmelix.digitalsignature.dialogs.ProgressDialog(owner, true, title, text);
	}

	/**
	 * buduje okno z tytulem i trescia pobranymi z zasobow
	 * 
	 * @param owner
	 *            okno nadrzedne
	 * @return InfoDialog
	 */
	public static pl.com.galmelix.digitalsignature.dialogs.ProgressDialog newResourceDialog(JDialog owner) {
		String title = Resources.getString(DialogFactory.class,
				resourceKeys[1]);
		String content = Resources.getString(DialogFactory.class,
				resourceKeys[0]);
		return new pl.com.galmelix.digitalsignature.dialogs.ProgressDialog(owner, true, title, content);
	}

	/**
	 * Returns a new Progress Dialog.
	 * 
	 * @param owner
	 * @param title
	 * @param text
	 * @return ProgressDialog
	 */
	public static ProgressDialog newProgressDialog(JDialog owner,
			String title, String text) {
		return new ProgressDialog(owner, true, title, text);
	}

	/**
	 * gdy oknem nadrzednym jest ramka
	 * 
	 * @param owner
	 *            JFrame
	 * @param title
	 *            String
	 * @param description
	 *            String
	 * @return ProgressDialog
	 */
	public static ProgressDialog newFrameProgressDialog(JFrame owner,
			String title, String description) {
		return new ProgressDialog(owner, true, title, description);
	}

	/**
	 * rozpakowuje ciag fragmentow poprzedzonych dlugoscia i zdejmuje z nich maske XOR
	 */
	private static int unpack(String packed, int firstLength, int seed,
			String[] target, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				chars[n] ^= seed ^ mask(n);
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos++);
		}
	}

	private static int mask(int n) {
		switch (n % 7) {
		case 0:
			return 94;
		case 1:
			return 12;
		case 2:
			return 43;
		case 3:
			return 117;
		case 4:
			return 63;
		case 5:
			return 122;
		default:
			return 78;
		}
	}

	static {
		String[] decoded = new String[2];
		unpack("", 29, 86, decoded, 0);
		resourceKeys = decoded;
	}
}
