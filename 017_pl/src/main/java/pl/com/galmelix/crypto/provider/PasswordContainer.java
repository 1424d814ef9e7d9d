/*
 * Keeps one process-wide PasswordContainer whose entries list maps a KeyCertInfo to a
 * ProtectedPassword. Each entry is limited either by a use counter or by an expiry time.
 * setPasswordValidity adds or replaces the entry for a key. getPassword returns the stored
 * password, and when there is no usable entry it calls the IPasswordHandler with this container,
 * then repeats the lookup. Without a handler, getPassword throws PasswordException code 3002.
 * KeyCertInfo as shown does not override equals, so entries match only the same KeyCertInfo
 * instance.
 */
package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.xml.XmlUtils;

public class PasswordContainer {
	private IPasswordHandler passwordHandler = null;
	private char[] defaultPassword = null;

	ArrayList entries = new ArrayList();

	private static Random random;

	private static PasswordContainer instance = null;

	/**
	 * Message key passed to MessageManager for the PasswordException text.
	 */
	private static final String object;
	static {
		// the message key is stored XOR-masked and unmasked on class load
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 32;
				break;
			case 1:
				key = 15;
				break;
			case 2:
				key = 1;
				break;
			case 3:
				key = 63;
				break;
			default:
				key = 60;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		object = new String(chars).intern();

		random = new Random();
		instance = null;

	}

	private IPasswordHandler getPasswordHandler() {
		return passwordHandler;
	}

	/**
	 * Counter mode: a null timestamp makes getPassword count down signatureCounter uses. An
	 * existing entry for the key is updated in place rather than duplicated.
	 */
	public void setPasswordValidity(KeyCertInfo key, char[] password,
			int signatureCounter) {
		ProtectedPassword e = null;
		for (int i = 0; i < entries.size(); i++) {
			e = (ProtectedPassword) this.entries.get(i);
			if (key.equals(e.getKeyInfo())) {

				e.setCounter(signatureCounter);
				e.setTimestamp((Date) null);
				e.setPassword(password);
				return;
			}
		}
		e = new ProtectedPassword(this);
		e.setCounter(signatureCounter);
		e.setPassword(password);
		e.setTimestamp((Date) null);
		e.setKeyInfo(key);
		this.entries.add(e);
	}

	/**
	 * Time mode: the counter is zeroed and the timeout governs. If timeout is null, the entry
	 * falls back to counter mode with 0 uses, so the next getPassword goes to the handler.
	 */
	public void setPasswordValidity(KeyCertInfo key, char[] password,
			Date timeout) {

		ProtectedPassword e = null;
		for (int i = 0; i < entries.size(); i++) {
			e = (ProtectedPassword) entries.get(i);
			if (key.equals(e.getKeyInfo())) {
				e.setCounter(0);
				e.setTimestamp(timeout);
				e.setPassword(password);
				return;
			}
		}
		e = new ProtectedPassword(this);
		e.setCounter(0);
		e.setPassword(password);
		e.setTimestamp(timeout);
		e.setKeyInfo(key);
		this.entries.add(e);
	}

	/**
	 * With a timestamp, the password is returned without touching the counter until the timestamp
	 * is earlier than now. Without one, each call uses up one count. For example, counter 2
	 * returns the password twice (2→1, 1→0), and the third call goes to the handler.
	 */
	public char[] getPassword(KeyCertInfo key, boolean retry)
			throws PasswordException {
		for (int i = 0; i < entries.size(); i++) {
			ProtectedPassword e =
					(ProtectedPassword) this.entries.get(i);
			if (key.equals(e.getKeyInfo())) {
				// check time-based timeout
				Date timestamp = e.getTimestamp();
				Date now = null;
				if (timestamp != null) {
					// The current time is needed only for time-limited entries, so it is read only
					// when a timestamp exists.
					now = (new GregorianCalendar()).getTime();
				}
				if (timestamp != null && e.getTimestamp().getTime() < now.getTime()) {

					if (passwordHandler != null) {
						passwordHandler.getPassword(key, this, retry);
						return getPassword(key, retry);
					} else {
						throw new PasswordException(
								MessageManager.getMessage(object),
								3002);
					}
				}
				if (timestamp == null) {
					if (e.getCounter() <= 0) {
						if (passwordHandler != null) {
							passwordHandler.getPassword(key, this, retry);
							return getPassword(key, retry);
						} else {
							throw new PasswordException(
									MessageManager.getMessage(object),
									3002);
						}
					} else {
						e.decrementCounter();
					}
				}
				return e.getPassword();
			}
		}

		// no stored password for this key
		if (passwordHandler != null) {
			passwordHandler.getPassword(key, this, retry);
		} else {
			throw new PasswordException(
					MessageManager.getMessage(object),
					3002);
		}
		return getPassword(key, retry);
	}

	/**
	 * Clears only the entries of the current singleton and does nothing when none exists yet.
	 */
	public static synchronized void clearAllPasswords() {
		if (instance == null)
			return;
		if (instance.entries == null)
			return;
		instance.entries.clear();
	}

	private PasswordContainer(IPasswordHandler passwordHandler) {
		this.passwordHandler = passwordHandler;
		defaultPassword = createDefaultPassword();
	}

	private PasswordContainer() {
		passwordHandler = null;
		defaultPassword = createDefaultPassword();
	}

	/**
	 * Creates the singleton lazily without a handler, so getPassword can only throw until a
	 * handler-backed instance replaces it.
	 */
	public static synchronized PasswordContainer getInstance() {
		if (instance == null) {
			instance = new PasswordContainer();
		}
		return instance;
	}

	/**
	 * Replaces the instance, discarding all stored entries, only when the existing one has a
	 * handler unequal to the given one. An existing instance with a null handler is kept, and the
	 * new handler is ignored.
	 */
	public static synchronized PasswordContainer getInstance(
			IPasswordHandler passwordHandler) {

		if (instance == null) {
			instance = new PasswordContainer(passwordHandler);
		}
		else {
			if (instance.getPasswordHandler() != null) {
				if (!instance.getPasswordHandler().equals(passwordHandler)) {
					instance = new PasswordContainer(passwordHandler);
				}
			}
		}

		return instance;
	}

	/**
	 * With overwrite true, a new instance with no entries always replaces the current one.
	 */
	public static synchronized PasswordContainer getInstance(
			IPasswordHandler passwordHandler, boolean overwrite) {
		if (overwrite) {
			instance = new PasswordContainer(passwordHandler);
			return instance;
		} else {
			if (instance == null) {
				instance = new PasswordContainer(passwordHandler);
			}
			return instance;
		}
	}

	/**
	 * Drops the singleton so the next getInstance builds a fresh, empty container.
	 */
	public static synchronized void reset() {
		instance = null;

	}

	/**
	 * Each instance gets its own generated identifier as a default password, which the
	 * package-level passwordOf exposes.
	 */
	private char[] createDefaultPassword() {
		return XmlUtils.generateId().toCharArray();
	}

	static char[] passwordOf(PasswordContainer container) {
		return container.defaultPassword;
	}
}
