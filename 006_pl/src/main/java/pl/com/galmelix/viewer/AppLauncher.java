/*
 * Entry point: applies a Swing look-and-feel named by a string decoded at class load, then creates
 * and shows a HelpBrowser.
 */
package pl.com.galmelix.viewer;

import javax.swing.UIManager;

/**
 * This class is used to start the Swing GUI application.
 */
public class AppLauncher {

	/**
	 * Decoded once at class initialization, before main runs.
	 */
	private static final String lookAndFeelName = decode("", 63);

	public static void main(String[] args) throws Exception {
		// If the look-and-feel cannot be set, the exception leaves main and no window is shown.
		UIManager.setLookAndFeel(lookAndFeelName);
		HelpBrowser helpBrowser = new HelpBrowser();
		helpBrowser.setVisible(true);
	}

	// XOR-decodes an encoded string constant
	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 91;
				break;
			case 1:
				mask = 29;
				break;
			case 2:
				mask = 19;
				break;
			case 3:
				mask = 5;
				break;
			case 4:
				mask = 25;
				break;
			case 5:
				mask = 13;
				break;
			default:
				mask = 17;
				break;
			}
			// Each char is XORed with key^mask, the mask cycling over seven values by position.
			chars[i] ^= key ^ mask;
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
