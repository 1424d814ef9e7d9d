package pl.com.galmelix.swing.dialog;

import java.util.Date;

import javax.swing.JFrame;
import javax.swing.UIManager;

import pl.com.galmelix.util.DateTimeHelper;

class AppLauncher implements Runnable {
	
	
	private static final String[] strings;
		
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int length = packed.length();
		char chunkLength = '2';
		int position = -1;
		// the packed string holds the entries one after another, each further one preceded by its length
		while (true) {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength));
			if ((position += chunkLength) < length) {
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	// XOR decoding of an encoded string constant
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 44;
				break;
			case 1:
				mask = 41;
				break;
			case 2:
				mask = 89;
				break;
			case 3:
				mask = 103;
				break;
			case 4:
				mask = 38;
				break;
			case 5:
				mask = 10;
				break;
			default:
				mask = 51;
				break;
			}
			chars[index] = (char) (chars[index] ^ (16 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	@Override
	public void run() {
		String[] sharedStrings = BaseDialog.getStrings();
		try {
			// nie przejmuję się wyjątkiem, pojawi się default
			UIManager.setLookAndFeel(strings[0]);
		} catch(Exception e) {}
		// otwieram okno dialogowe wyboru daty
		DateDialog dd = new DateDialog(new JFrame(), true, 0);
		dd.setVisible(true);
		Date d = dd.getSelectedDate();
		if (sharedStrings == null) {
			if (d != null) {
				// wypisanie daty
				System.out.println(DateTimeHelper.toString(d, strings[2]));
				return;
			}
		}
		// wypisanie komunikatu na konsolę
		System.out.println(strings[1]);
	}	
}
