/*
 * Runs certificate-provider login attempts off the event thread for a CertificateSelectDialog,
 * looping until the dialog's updating flag turns true. State is shared with the owner through its
 * static accessors: the login result becomes the updating flag, and the pending ConfirmDialog
 * decides whether a failed login is tried again. Dialogs are driven through tasks queued on the
 * Swing event thread. After the loop, a close task is queued, a reload is dispatched and the login
 * button is enabled again.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.io.IOException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.util.StringUtil;

public class SignatureWorker extends Thread {
	/**
	 * Passed unchanged to each login call.
	 */
	boolean running = false;

	public SignatureWorker(CertificateSelectDialog owner, boolean running) {
		super();
		this.owner = owner;
		this.running = running;
	}

	@Override
	public void run() {
		// Cleared first so the loop body runs at least once.
		CertificateSelectDialog.setUpdating(owner, false);
		SwingUtilities.invokeLater(new InfoDialogTask(this));
		while (!CertificateSelectDialog.isUpdating(owner)) {
			// Queued on every attempt, including retries after a confirmation.
			SwingUtilities.invokeLater(new WindowOpenTask(this));
			try {
				// A true result ends the loop, because the continue below re-tests the condition,
				// which then fails.
				CertificateSelectDialog.setUpdating(owner, CertificateSelectDialog.getCertProvider(owner).login(running));
				if (CertificateSelectDialog.isUpdating(owner)) {
					continue;
				}
				boolean failed = false;
				try {
					try {
						// invokeAndWait blocks this thread until the task has run on the event
						// thread, so the pending task's answer can be read next.
						SwingUtilities.invokeAndWait(new MessageDialogTask(this));
					} catch (Exception e) {
						if (CertificateSelectDialog.getLogger(owner) != null) {
							CertificateSelectDialog.getLogger(owner).log(Level.SEVERE, MessageManager.getMessage(messages[0]), e);
						}
						// Remembered so that a confirmed round still stops instead of retrying.
						failed = true;
					}
				} catch (Throwable t) {
					// an unchecked failure is only passed on when the pending task was confirmed
					if (!CertificateSelectDialog.getPendingTask(owner).isConfirmed()) {
						break;
					}
					CertificateSelectDialog.setPendingTask(owner, null);
					throw t;
				}
				// An unconfirmed answer breaks the loop and leaves the pending task set.
				ConfirmDialog pendingTask = CertificateSelectDialog.getPendingTask(owner);
				if (pendingTask.isConfirmed()) {
					CertificateSelectDialog.setPendingTask(owner, null);
					// retry only after a successful confirmation round
					if (!failed) {
						continue;
					}
				}
				break;
			} catch (IOException e) {
				if (CertificateSelectDialog.getLogger(owner) != null) {
					CertificateSelectDialog.getLogger(owner).log(Level.SEVERE, MessageManager.getMessage(messages[6]), e);
				}
				String msg = e.getMessage();
				if (!StringUtil.isEmpty(msg)) {
					// The search ignores case; index > 0 requires the text after the first
					// character, so a message that starts with it (index 0) falls through to the
					// generic error.
					int index = msg.toUpperCase().indexOf(messages[4].toUpperCase());
					if (index > 0) {
						CertificateSelectDialog
						.dispatchError(owner, MessageManager.getMessage(messages[7]) + messages[5]);
						break;
					}
				}
				CertificateSelectDialog.dispatchError(owner, MessageManager.getMessage(messages[9]));
				break;
			} catch (UnsatisfiedLinkError e) {
				// native library could not be loaded
				if (CertificateSelectDialog.getLogger(owner) != null) {
					CertificateSelectDialog.getLogger(owner).log(Level.SEVERE, MessageManager.getMessage(messages[8]), e);
				}
				String msg = e.getMessage();
				if (!StringUtil.isEmpty(msg)) {
					int index = msg.toUpperCase().indexOf(messages[2].toUpperCase());
					// Unlike the IO case, index >= 0 also accepts a match at the very start.
					if (index >= 0) {
						CertificateSelectDialog
						.dispatchError(owner, MessageManager.getMessage(messages[3]) + messages[10]);
						break;
					}
				}
				CertificateSelectDialog.dispatchError(owner, MessageManager.getMessage(messages[1]));
				break;
			} catch (Throwable t) {
				// fall back
				if ((CertificateSelectDialog.getLogger(owner) != null)) {
					CertificateSelectDialog.getLogger(owner).log(Level.SEVERE, MessageManager.getMessage(messages[8]), t);
				}
				CertificateSelectDialog.dispatchError(owner, MessageManager.getMessage(messages[1]));
				break;
			}
		}
		// Queued asynchronously, so the window may still be open when the reload below runs.
		SwingUtilities.invokeLater(new CloseWindowTask(this));
		CertificateSelectDialog.dispatchReload(owner, null);
		CertificateSelectDialog.getLoginButton(owner).setEnabled(true);
	}

	public final CertificateSelectDialog owner;

	/**
	 * Entries 0, 1, 3, 6, 7, 8 and 9 serve as MessageManager keys, 2 and 4 as search text, and 5
	 * and 10 as literal suffixes.
	 */
	private static final String[] messages;
	static {
		final String[] decoded = new String[11];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0014';
		int position = -1;
		int key = 122;
		boolean secondBlock = false;
		while (true) {
			char[] chars = data.substring(++position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 3;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 111;
					break;
				case 4:
					mask = 31;
					break;
				case 5:
					mask = 54;
					break;
				default:
					mask = 43;
					break;
				}
				// Each char is XORed with the block key combined with a mask that cycles through
				// seven values by position.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
			} else if (!secondBlock) {
				// the remaining entries come from a second block with its own key
				data = "";
				dataLength = "".length();
				chunkLength = '\u0013';
				position = -1;
				key = 109;
				secondBlock = true;
			} else {
				break;
			}
		}
		messages = decoded;
	}
}
