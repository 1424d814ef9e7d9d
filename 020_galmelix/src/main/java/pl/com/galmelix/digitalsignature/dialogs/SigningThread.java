/*
 * Background thread that creates a certificate selection handler for a CertificateSelectionDialog,
 * then runs a ShowDialogTask on the event thread. It repeats while the reload task is confirmed.
 * It reads and changes the dialog's state only through CertificateSelectionDialog's static
 * accessors. Info, open and close tasks are queued with invokeLater. Failures are logged when a
 * logger exists and end as an error message on the dialog. A static table, filled once at class
 * load, supplies MessageManager keys and fixed text appended to messages.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.io.IOException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.utils.ArrayUtils;

class SigningThread extends Thread {
	
	final CertificateSelectionDialog owner;
	/**
	 * Passed to createSelectionHandler on every pass of the loop.
	 */
	boolean useFallback = false;
	private static final String[] messageKeys;

	public SigningThread(CertificateSelectionDialog owner, boolean useFallback) {
		super();
		this.owner = owner;
		this.useFallback = useFallback;
	}

	@Override
	public void run() {
		// The loading flag is cleared so the loop runs. It is checked at the top and again after
		// the handler is built, so setting it to true stops further passes.
		CertificateSelectionDialog.setLoading(owner, false);
		SwingUtilities.invokeLater(new InfoDialogTask(this));
		while ( !CertificateSelectionDialog.isLoading(owner) ) {
			SwingUtilities.invokeLater(new WindowOpenTask(this));
			try {
				CertificateSelectionDialog.setSelectionHandler(owner,
						CertificateSelectionDialog.getRepository(owner).createSelectionHandler(useFallback));
				// If loading was set while the handler was built, continue re-tests the loop
				// condition, which is now false, so the loop exits without showing the dialog.
				if ( CertificateSelectionDialog.isLoading(owner) ) {
					continue;
				}
				try {
					// invokeAndWait blocks until the task has run on the event thread, so the
					// finally block reads the reload task only after it finishes.
					SwingUtilities.invokeAndWait(new ShowDialogTask(this));
				} catch (Exception e) {
					if ( CertificateSelectionDialog.getLogger(owner) != null ) {
						CertificateSelectionDialog.getLogger(owner).log(Level.SEVERE, MessageManager.getMessage(messageKeys[0]), e);
					}
					// The finally block still runs before this break takes effect.
					break;
				} finally {
					// bez potwierdzenia kończymy pętlę
					if ( !CertificateSelectionDialog.getReloadTask(owner).isConfirmed() ) {
						break;
					}
					//zwolnienie blokady
					CertificateSelectionDialog.setReloadTask(owner, null);
				}
			} catch (IOException e) {
				if ( CertificateSelectionDialog.getLogger(owner) != null ) {
					CertificateSelectionDialog.getLogger(owner).log(Level.SEVERE, MessageManager.getMessage(messageKeys[4]), e);
				}
				String msg = e.getMessage();
				// Both strings are upper-cased, so the match ignores case. With > 0, a message
				// that starts with the key text takes the else branch, unlike the >= 0 test for
				// UnsatisfiedLinkError.
				if ( !ArrayUtils.isEmpty(msg) && msg.toUpperCase().indexOf(messageKeys[2].toUpperCase())>0 ){
					// A looked-up text followed by a table entry that is appended as is, without a
					// lookup.
					CertificateSelectionDialog.setErrorMessage(owner, new StringBuilder(String.valueOf(
							MessageManager.getMessage(messageKeys[8])))
							.append(messageKeys[10])
							.toString());
				} else {
					// jakiś inny wyjątek Input/Output
					CertificateSelectionDialog.setErrorMessage(owner, MessageManager.getMessage(messageKeys[9]));
				}
				break;
			} catch (UnsatisfiedLinkError e) {
				if ( CertificateSelectionDialog.getLogger(owner) != null ) {
					CertificateSelectionDialog.getLogger(owner).log(Level.SEVERE, MessageManager.getMessage(messageKeys[6]), e);
				}
				String msg = e.getMessage();
				if ( !ArrayUtils.isEmpty(msg) && msg.toUpperCase().indexOf(messageKeys[5].toUpperCase())>=0 ){
					CertificateSelectionDialog.setErrorMessage(owner, new StringBuilder(String.valueOf(
							MessageManager.getMessage(messageKeys[1])))
							.append(messageKeys[7])
							.toString());						
				} else {
					// jakiś inny wyjątek UnsatisfiedLinkError
					CertificateSelectionDialog.setErrorMessage(owner, MessageManager.getMessage(messageKeys[3]));
				}
				break;
			} catch (Throwable e) {
				if ( CertificateSelectionDialog.getLogger(owner) != null ) {
					CertificateSelectionDialog.getLogger(owner).log(Level.SEVERE, MessageManager.getMessage(messageKeys[6]), e);
				}
				CertificateSelectionDialog.setErrorMessage(owner, MessageManager.getMessage(messageKeys[3]));
				break;
			}
		}
		// Reached on every exit from the loop. The close is queued, but forwardRefresh and
		// setEnabled run directly on this thread.
		SwingUtilities.invokeLater(new CloseWindowTask(this));
		CertificateSelectionDialog.forwardRefresh(owner, null);
		CertificateSelectionDialog.getReloadButton(owner).setEnabled(true);
	}

	/**
	 * Returns the dialog this thread works for. It is static and takes the thread explicitly.
	 */
	static CertificateSelectionDialog getOwner(SigningThread thread) {
		return thread.owner;
	}
	
	static {
		// odkodowanie napisów
		String[] keys = new String[ 11 ];
		// Fills the eleven entries in two passes, over two key strings, each with its own first
		// chunk length and pad. Each character is XORed with pad ^ p, where p repeats by position
		// modulo 7. The character after each chunk gives the next chunk's length.
		int i = 0;

		String keyString = "";
		int keyLength = keyString.length();
	
		int keyPartLength = 20;
		int pad = 79;
		boolean secondPart = false;
	
		int j = -1;
		while ( true ) {
			j++;
			String encryptedMessageKey = keyString.substring(j, j + keyPartLength);
			char[] array = encryptedMessageKey.toCharArray();
			int n = 0;
			do {
				char c = array[ n ];
				int p;
				switch ( n % 7 ) {
					case 0: p = 86; break;
					case 1: p = 127; break;
					case 2: p = 12; break;
					case 3: p = 17; break;
					case 4: p = 83; break;
					case 5: p = 55; break;
					default: p = 61;
				}
				array[ n ] = (char) ( c ^ ( pad ^ p ) );
				n++;
			} while ( n < array.length );
		
			keys[ i++ ] = new String( array ).intern();

			j += keyPartLength;
			if ( j < keyLength ) {
				keyPartLength = keyString.charAt(j);
				continue;
			}
			// When the first string is used up, switches once to the second string with a new
			// length and pad. Setting j to -1 makes the loop's j++ start at zero.
			if ( secondPart ) {
				break;
			}
			// druga część danych
			secondPart = true;
			keyString = "";
			keyLength = keyString.length();
			keyPartLength = 19;
			pad = 111;
			j = -1;
		}
		// Published only after both passes, so messageKeys is never seen half filled.
		messageKeys = keys;
	}

}
