/*
 * Refreshes a certificate selection dialog's certificates on a background thread, while Swing work
 * such as showing the dialog and the progress dialog is handed to the event thread. The thread and
 * the dialog share a pending flag, read and written through static accessors on
 * CertificateSelectionDialog. The thread clears the flag, shows the dialog, and loops calling the
 * provider's refresh. Errors are logged when a logger exists, shown through forwardShowError, and
 * end the loop. Afterwards the progress dialog is hidden, the combos are reloaded and the refresh
 * button is enabled again.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.io.IOException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.util.StringUtil;

class RefreshThread extends Thread {

	/**
	 * Passed to the provider's refresh, and when true it selects the reset image instead of the
	 * progress image.
	 */
	boolean force = false;

	final CertificateSelectionDialog dialog;

	private static final String[] strings;

	static {
		// the string table is stored XOR-encoded in two packed segments
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int length = 25;
		int key = 63;
		boolean secondSegment = false;
		// Position starts at -1 because each pass increments it before reading a chunk; after a
		// chunk, position += length lands on the char holding the next chunk's length.
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + length).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 11;
					break;
				case 2:
					mask = 88;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 20;
					break;
				case 5:
					mask = 67;
					break;
				default:
					mask = 53;
					break;
				}
				// Each char is XORed with the segment key combined with one of seven masks that
				// cycle by index.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += length;
			if (position < packed.length()) {
				length = packed.charAt(position);
			} else if (!secondSegment) {
				packed = "";
				length = 19;
				key = 79;
				secondSegment = true;
				position = -1;
			} else {
				break;
			}
		}
		strings = decoded;
	}
	
	/**
	 * Constructor
	 * 
	 * @param dialog dialog whose certificates are refreshed
	 * @param force if true the refresh is forced
	 */
	public RefreshThread(CertificateSelectionDialog dialog, boolean force) {
		
		super();
		this.dialog = dialog;
		this.force = force;
	
	}

	@Override
	public void run() {

		// Clearing the flag first makes the while condition true, so refresh runs at least once.
		CertificateSelectionDialog.setPending(dialog, false);

		SwingUtilities.invokeLater(

			new Runnable() {

				public void run() {

					dialog.show();

				}

			}

		);

		// The loop ends when refresh returns true, or at a break; a confirmed progress dialog
		// makes it run again.
		while (CertificateSelectionDialog.isPending(dialog) == false) {

			SwingUtilities.invokeLater(

				new Runnable() {

					public void run() {

						if (force) {

							CertificateSelectionDialog.getProgressListener(dialog).setImage(CertificateSelectionDialog.getDefaultResetImage());

						} else {

							CertificateSelectionDialog.getProgressListener(dialog).setImage(CertificateSelectionDialog.getProgressImage());

						}

						CertificateSelectionDialog.getProgressListener(dialog).setLocationRelativeTo(dialog);

						CertificateSelectionDialog.getProgressListener(dialog).show();

					}

				}

			);

			try {

				// The provider's refresh result becomes the pending flag that the loop condition
				// tests.
				CertificateSelectionDialog.setPending(dialog, CertificateSelectionDialog.getCertProvider(dialog).refresh(force));

				// the loop condition ends the refresh here
				if (CertificateSelectionDialog.isPending(dialog)) {

					continue;

				}
				
				try {

					// invokeAndWait blocks until the image is reset, so isConfirmed below is read
					// afterwards.
					SwingUtilities.invokeAndWait(

						new Runnable() {

							public void run() {

								CertificateSelectionDialog.getProgressListener(dialog).setImage(CertificateSelectionDialog.getDefaultProgressImage());

							}

						}

					);

				} catch (Exception e1) {

					// If the wait fails, the error is logged, a confirmed listener is dropped, and
					// the loop stops.
					if (CertificateSelectionDialog.getLogger(dialog) != null) CertificateSelectionDialog.getLogger(dialog).log(Level.SEVERE, MessageManager.getMessage(strings[8]), e1);

					if (CertificateSelectionDialog.getProgressListener(dialog).isConfirmed()) {

						CertificateSelectionDialog.setProgressListener(dialog, null);

					}

					break;

				}

				// a confirmed progress dialog starts another refresh
				if (CertificateSelectionDialog.getProgressListener(dialog).isConfirmed()) {

					CertificateSelectionDialog.setProgressListener(dialog, null);

					continue;

				}

				break;

			} catch (IOException e) {

				if (CertificateSelectionDialog.getLogger(dialog) != null) CertificateSelectionDialog.getLogger(dialog).log(Level.SEVERE, MessageManager.getMessage(strings[7]), e);

				String errorMessage = e.getMessage();

				// indexOf > 0 needs the match to start after the message's first character; on a
				// match, strings[2] is appended to the shown message.
				if (!StringUtil.isEmpty(errorMessage) && errorMessage.toUpperCase().indexOf(strings[1].toUpperCase()) > 0) {
				
					CertificateSelectionDialog.forwardShowError(dialog, MessageManager.getMessage(strings[4]) + strings[2]);
				
				} else {

					CertificateSelectionDialog.forwardShowError(dialog, MessageManager.getMessage(strings[9]));

				}

				break;

			} catch (UnsatisfiedLinkError e) {

				if (CertificateSelectionDialog.getLogger(dialog) != null) CertificateSelectionDialog.getLogger(dialog).log(Level.SEVERE, MessageManager.getMessage(strings[0]), e);

				String errorMessage = e.getMessage();

				// Unlike the IOException branch, >= 0 here accepts a match at the very start of
				// the message.
				if (!StringUtil.isEmpty(errorMessage) && errorMessage.toUpperCase().indexOf(strings[5].toUpperCase()) >= 0) {

					CertificateSelectionDialog.forwardShowError(dialog, MessageManager.getMessage(strings[10]) + strings[6]);
					
				} else {

					CertificateSelectionDialog.forwardShowError(dialog, MessageManager.getMessage(strings[3]));

				}

				break;

			} catch (Throwable e) {

				// Any other failure is logged and shown with the same generic message as an
				// unmatched link error.
				if (CertificateSelectionDialog.getLogger(dialog) != null) CertificateSelectionDialog.getLogger(dialog).log(Level.SEVERE, MessageManager.getMessage(strings[0]), e);
				
				CertificateSelectionDialog.forwardShowError(dialog, MessageManager.getMessage(strings[3]));

				break;

			}

		}

		// Runs after every exit from the loop, whether refresh succeeded or failed.
		SwingUtilities.invokeLater(

			new Runnable() {

				public void run() {

					CertificateSelectionDialog.getProgressListener(dialog).hide();

				}

			}

		);

		CertificateSelectionDialog.forwardReloadCombos(dialog, null);

		CertificateSelectionDialog.getRefreshButton(dialog).setEnabled(true);

	}

}
