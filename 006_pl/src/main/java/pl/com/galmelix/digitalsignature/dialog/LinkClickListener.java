/*
 * Opens a fixed address in the system's default browser whenever the component it is attached to
 * is clicked. The address is built once when the class loads. The owner window is stored but the
 * click handler does not read it.
 */
package pl.com.galmelix.digitalsignature.dialog;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class LinkClickListener extends MouseAdapter {

	final Window owner;
	
	public LinkClickListener(Window owner){
		super();
		this.owner = owner;
	}
	
	@Override
	public void mouseClicked(MouseEvent e){
		try {
			// Any click, whatever the button or count, starts browsing; IOException and
			// URISyntaxException are only printed, not shown to the user.
			Desktop.getDesktop().browse(new URI(url));
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
	}
	
	private static final String url;
	
	// decodes the link address
	static{
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			// Each char is XORed with 117 and with the seven-step key from keyAt.
			chars[i] ^= 117 ^ keyAt(i);
		} while (++i < chars.length);
		url = new String(chars).intern();
	}
	
	private static int keyAt(int index) {
		switch (index % 7) {
		case 0:
			return 96;
		case 1:
			return 111;
		case 2:
			return 73;
		case 3:
			return 44;
		case 4:
			return 64;
		case 5:
			return 85;
		default:
			return 44;
		}
	}
}
