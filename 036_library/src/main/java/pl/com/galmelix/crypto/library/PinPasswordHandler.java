/*
 * Supplies a PIN to a PasswordContainer through a PinDialog. For key credentials in authentication
 * mode, getPassword opens the dialog, registers this object as its action listener and polls every
 * 100 ms until the dialog is cancelled or actionPerformed sets confirmed. The confirmed field is
 * the state shared between that polling loop and the listener callback. A cancelled prompt or a
 * missing PIN ends in a PasswordException with code 3003.
 */
package pl.com.galmelix.crypto.library;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.gui.PinDialog;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.config.SecurityChecks;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;

/**
 * PIN handler backed by the PIN dialog
 */
public class PinPasswordHandler implements IPasswordHandler, ActionListener {

	private PinDialog dialog = null;
	/**
	 * Reset before each dialog is opened and set only by actionPerformed; the wait loop in
	 * getPassword reads it to see that the PIN was confirmed.
	 */
	private boolean confirmed = false;
	/**
	 * Message keys passed to MessageManager: index 0 for a cancelled prompt, index 1 when no PIN
	 * can be supplied.
	 */
	private static final String[] messages;

	// dekodowanie zaszyfrowanych napisów
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = ' ';
		int pos = -1;
		while (true) {
			char[] chars = packed.substring(++pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0: key = 72; break;
					case 1: key = 78; break;
					case 2: key = 44; break;
					case 3: key = 79; break;
					case 4: key = 6; break;
					case 5: key = 91; break;
					default: key = 5; break;
				}
				chars[j] = (char) (chars[j] ^ (14 ^ key));
				j++;
			}
			while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		messages = decoded;
	}

	public PinPasswordHandler(PinDialog dialog) {
		this.dialog = dialog;
	}

	public synchronized void getPassword(KeyCertInfo credentials, PasswordContainer passwordContainer, boolean forAuthMode) throws PasswordException {

		// When the gate is off, no dialog is opened and cancelled keeps the value of forAuthMode,
		// so the cancel branch below throws for every authentication request.
		boolean flag = FeatureGate.isEnabled();
		boolean cancelled = forAuthMode;
		if (flag) {
			if (forAuthMode) {
				LogManager.logEvent(Level.INFO, LogEvent.DISPLAY_PIN_WINDOW);
				// Cleared first so that a confirmation left over from an earlier prompt does not
				// end this wait at once.
				confirmed = false;
				dialog.open(forAuthMode);
				dialog.addListener(this);
				// czekanie na anulowanie okna albo zatwierdzenie PIN-u
				do {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {}
				}
				while (!dialog.isCancelled() && !confirmed);
			}
			// With the gate on, the dialog's own state decides cancellation, even when forAuthMode
			// is false and no dialog was opened in this call.
			cancelled = dialog.isCancelled();
		}

		if (cancelled && forAuthMode) {
			// Closes the dialog only while it is still open, so a window the user already closed
			// is left alone.
			if (flag && !dialog.isClosed()) {
				dialog.setOpen(false);
			}
			throw new PasswordException(MessageManager.getMessage(messages[0]), 3003);
		}

		if (dialog.getPin() != null) {
			if (!SecurityChecks.isValid()) {
				return;
			}
			// Stores the dialog's PIN in the container against these credentials; with the gate
			// off, the code then falls through to the exception below.
			passwordContainer.setPasswordValidity(credentials, dialog.getPin(), 3);
			if (flag) {
				return;
			}
		}
		throw new PasswordException(MessageManager.getMessage(messages[1]), 3003);
	}

	public void getPassword(TokenDescription description, PasswordContainer passwordContainer, boolean forAuthMode) throws PasswordException {
		
	}

	@Override
	public void setMaxPasswordCount(int count) {
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Lets the polling loop in getPassword end on its next 100 ms check.
		confirmed = true;
	}

}
