/*
 * Base class for Swing dialogs owned by a frame or another dialog: it sets an optional title, can
 * close the dialog on Escape, and can place it centred over a parent window. A class-wide flag,
 * read through isSkipDialogs and its inverse isDialogsEnabled, is shared by all subclasses. A
 * static initializer fills the table whose entries bindEscapeKey uses as map keys.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public abstract class BaseDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	static {
		String[] stringProtectionArray = new String[ 2 ];
		int protectionArrayCounter = 0;

		// Static initializers run in textual order, so the skipDialogs field initializer below
		// runs after this call and sets the flag to true again.
		setSkipDialogs(true);

		String keyString = "";
		int j = keyString.length();
		
		int keyPartLength = 6;
		int l = 49;
		
		int k = -1;
		while ( true ) {
			k++;
			String encryptedString = keyString.substring(k, k + keyPartLength);
			char[] array = encryptedString.toCharArray();
			int p = 0;
			do {
				char c = array[ p ];
				int q;
				switch ( p % 7 ) {
					case 0: q = 113; break;
					case 1: q = 100; break;
					case 2: q = 16; break;
					case 3: q = 9; break;
					case 4: q = 105; break;
					case 5: q = 74; break;
					default: q = 46;
				}
				// Each character is XORed with l ^ q, where q repeats with the character's
				// position modulo 7.
				array[ p ] = (char) ( c ^ ( l ^ q ) );
				p++;
			} while ( p < array.length );
		
			stringProtectionArray[ protectionArrayCounter++ ] = new String( array ).intern();

			// After a chunk, k points at the character that holds the next chunk's length; the k++
			// at the top of the loop then steps past it.
			k += keyPartLength;
			if ( k >= j ) {
				break;
			}
			keyPartLength = keyString.charAt(k);
		}
		// A blank static final may be assigned here, before its declaration, by its plain name.
		strings = stringProtectionArray;
	}

	private static boolean skipDialogs = true;

	private static final String[] strings;
	
	public BaseDialog(JDialog owner, boolean modal) {
		super(owner, modal);
	}

	public BaseDialog(JFrame owner, boolean modal) {
		super(owner, modal);
	}
	
	public BaseDialog(JDialog owner, boolean modal, String title) {
		this(owner, modal);
		setTitle(title);
	}

	public BaseDialog(JFrame owner, boolean modal, String title) {
		this(owner, modal);
		setTitle(title);
	}

	protected void bindEscapeKey() {
		JRootPane rootPane = this.getRootPane();
		// This input map fires while any component inside the dialog has focus, not only the root
		// pane.
		InputMap inputMap = rootPane.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
		KeyStroke stroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
		inputMap.put( stroke , strings[1]);
		rootPane.getActionMap().put(strings[0], new CloseDialogAction(this, this));
	}

	public void centerOn(JFrame parent) {
		// Offsets the parent's corner by half the size difference: a parent at (100,50) sized
		// 800x600 and a 400x300 dialog give (300,200). The dialog's size must already be set, and
		// the offset goes negative if the dialog is larger.
		this.setLocation(
				(int) parent.getLocation().getX() + ( (parent.getWidth() - this.getWidth() )/2),
				(int) parent.getLocation().getY() + ( (parent.getHeight() - this.getHeight() )/2) 
		);
	}

	public void centerOn(JDialog parent) {
		this.setLocation(
				(int) parent.getLocation().getX() + ( (parent.getWidth() - this.getWidth() )/2),
				(int) parent.getLocation().getY() + ( (parent.getHeight() - this.getHeight() )/2) 
		);
	}
	
	public static void setSkipDialogs(boolean skipDialogs) {
		BaseDialog.skipDialogs = skipDialogs;
	}

	public static boolean isSkipDialogs() {
		return skipDialogs;
	}

	/**
	 * Inverse of isSkipDialogs, so it is false while the shared flag is true.
	 */
	public static boolean isDialogsEnabled(){
		return !isSkipDialogs();
	}
}
