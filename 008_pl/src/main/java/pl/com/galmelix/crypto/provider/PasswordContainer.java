/*
 * Caches passwords for key certificates and tokens so that callers are not asked for them again on
 * each use. Each entry lives in a KeySlot in the shared entries list and is valid either for a
 * number of reads or until a date. When getPassword finds no slot, or a used-up or expired one, it
 * passes the container to the password handler and then repeats the lookup. Every public method is
 * synchronized on the container, so checking and changing a slot happen as one step.
 */
package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.xml.XmlUtils;

public class PasswordContainer {
	private IPasswordHandler passwordHandler = null;
	/**
	 * Random id made once per container in the constructor and handed to KeySlot through getSeed.
	 */
	private char[] seed = null;

	/**
	 * Two message keys for MessageManager that give the PasswordException texts; index 0 is used
	 * only when a certificate slot's read count is used up and there is no handler.
	 */
	private static final String[] messages;

	// Message keys are stored encoded: the first chunk is 24 chars long, every
	// following chunk is preceded by a char holding its length.
	static {
		// Each chunk's chars are XORed with 24 combined with a key that repeats every 7 positions,
		// then interned.
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0018';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 43;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 60;
					break;
				case 4:
					key = 44;
					break;
				case 5:
					key = 70;
					break;
				default:
					key = 81;
					break;
				}
				chars[j] = (char) (chars[j] ^ (24 ^ key));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			break;
		}
		messages = decoded;
	}

	public PasswordContainer(IPasswordHandler passwordHandler) {
		this.passwordHandler = passwordHandler;
		this.seed = loadSeed();
	}

	private char[] loadSeed() {
		return XmlUtils.generateId().toCharArray();
	}

	// Gives the key slots access to the container's seed.
	static char[] getSeed(PasswordContainer container) {
		return container.seed;
	}

	/**
	 * At most one slot per KeyCertInfo or TokenDescription, found by equals in a linear scan.
	 */
	ArrayList<KeySlot> entries = new ArrayList<KeySlot>();

	public synchronized void setPasswordValidity(KeyCertInfo keyInfo,
			char[] password, int validityCount) {
		KeySlot keySlot = null;
		boolean keyInfoExists = false;

		for (int i = 0; i < entries.size(); i++) {
			keySlot = entries.get(i);
			if (keyInfo.equals(keySlot.getCertInfo())) {
				keyInfoExists = true;
				break;
			}
		}

		// When a match is found, keySlot still points at it from the loop, so that slot is changed
		// in place instead of a new one being added.
		if (!keyInfoExists)
			keySlot = new KeySlot(this);

		keySlot.setRefCount(validityCount);
		keySlot.setPassword(password);
		// A null date puts the slot in count mode, where getPassword decrements refCount.
		keySlot.setLastUsed(null);

		if (!keyInfoExists) {
			keySlot.setCertInfo(keyInfo);
			this.entries.add(keySlot);
		}

	}

	public synchronized void setPasswordValidity(KeyCertInfo keyInfo,
			char[] password, Date validUntilDate) {
		KeySlot keySlot = null;
		boolean keyInfoExists = false;

		for (int i = 0; i < entries.size(); i++) {
			keySlot = entries.get(i);
			if (keyInfo.equals(keySlot.getCertInfo())) {
				keyInfoExists = true;
				break;
			}
		}

		if (!keyInfoExists)
			keySlot = new KeySlot(this);

		// In date mode the count is ignored, because getPassword checks the date first and never
		// decrements.
		keySlot.setRefCount(0);
		keySlot.setPassword(password);
		keySlot.setLastUsed(validUntilDate);

		if (!keyInfoExists) {
			keySlot.setCertInfo(keyInfo);
			this.entries.add(keySlot);
		}
	}

	public synchronized void setPasswordValidity(TokenDescription tokenDesc,
			char[] password, int validityCount) {
		KeySlot keySlot = null;
		boolean keyInfoExists = false;

		for (int i = 0; i < entries.size(); i++) {
			keySlot = entries.get(i);
			if (tokenDesc.equals(keySlot.getTokenDescription())) {
				keyInfoExists = true;
				break;
			}
		}

		if (!keyInfoExists)
			keySlot = new KeySlot(this);

		keySlot.setRefCount(validityCount);
		keySlot.setPassword(password);
		keySlot.setLastUsed(null);

		if (!keyInfoExists) {
			keySlot.setTokenDescription(tokenDesc);
			this.entries.add(keySlot);
		}
	}

	/**
	 * Keeps or creates the slot but leaves it with no password, no date and a count of 0, so the
	 * next getPassword goes to the handler.
	 */
	public synchronized void clearPassword(KeyCertInfo keyInfo) {
		KeySlot keySlot = null;
		boolean keyInfoExists = false;

		for (int i = 0; i < entries.size(); i++) {
			keySlot = entries.get(i);
			if (keyInfo.equals(keySlot.getCertInfo())) {
				keyInfoExists = true;
				break;
			}
		}

		if (!keyInfoExists)
			keySlot = new KeySlot(this);

		keySlot.setRefCount(0);
		keySlot.setPassword(null);
		keySlot.setLastUsed(null);

		if (!keyInfoExists) {
			keySlot.setCertInfo(keyInfo);
			this.entries.add(keySlot);
		}
	}

	/**
	 * Example: after setPasswordValidity(info, pw, 2), the first call returns pw (count 2 to 1),
	 * the second returns pw (1 to 0), and the third asks the handler.
	 */
	public synchronized char[] getPassword(KeyCertInfo keyInfo, boolean noCache)
			throws PasswordException {
		KeySlot keySlot = null;

		for (int i = 0; i < entries.size(); i++) {
			keySlot = entries.get(i);
			if (keyInfo.equals(keySlot.getCertInfo())) {
				Date lastUsedDate = keySlot.getLastUsed();
				if (lastUsedDate != null) {
					// expired: ask the handler for a new password
					if (lastUsedDate.getTime() < new GregorianCalendar()
							.getTime().getTime()) {
						if (passwordHandler == null)
							throw new PasswordException(MessageManager
									.getMessage(messages[1]),
									3002);
						// The handler receives this container so it can store a new password, and
						// the lookup then starts over.
						passwordHandler.getPassword(keyInfo, this, noCache);
						return getPassword(keyInfo, noCache);
					}
				} else {
					if (keySlot.getRefCount() <= 0) {
						if (passwordHandler == null)
							throw new PasswordException(MessageManager
									.getMessage(messages[0]),
									3002);
						passwordHandler.getPassword(keyInfo, this, noCache);
						return getPassword(keyInfo, noCache);
					}

					// Only a positive count reaches this line, so a count of N gives N reads.
					keySlot.decrementRefCount();
				}
				return keySlot.getPassword();
			}
		}

		// No slot matches, so the handler is asked before anything is returned.
		if (passwordHandler == null)
			throw new PasswordException(MessageManager.getMessage(messages[1]),
					3002);
		passwordHandler.getPassword(keyInfo, this, noCache);
		return getPassword(keyInfo, noCache);
	}

	/**
	 * Same rules as the certificate lookup, except that every error here uses message 1.
	 */
	public synchronized char[] getPassword(TokenDescription tokenDesc,
			boolean noCache) throws PasswordException {
		KeySlot keySlot = null;

		for (int i = 0; i < entries.size(); i++) {
			keySlot = entries.get(i);
			if (tokenDesc.equals(keySlot.getTokenDescription())) {
				Date lastUsedDate = keySlot.getLastUsed();
				if (lastUsedDate != null) {
					// expired: ask the handler for a new password
					if (lastUsedDate.getTime() < new GregorianCalendar()
							.getTime().getTime()) {
						if (passwordHandler == null)
							throw new PasswordException(MessageManager
									.getMessage(messages[1]),
									3002);
						passwordHandler.getPassword(tokenDesc, this, noCache);
						return getPassword(tokenDesc, noCache);
					}
				} else {
					if (keySlot.getRefCount() <= 0) {
						if (passwordHandler == null)
							throw new PasswordException(MessageManager
									.getMessage(messages[1]),
									3002);
						passwordHandler.getPassword(tokenDesc, this, noCache);
						return getPassword(tokenDesc, noCache);
					}

					keySlot.decrementRefCount();
				}
				return keySlot.getPassword();
			}
		}

		if (passwordHandler == null)
			throw new PasswordException(MessageManager.getMessage(messages[1]),
					3002);
		passwordHandler.getPassword(tokenDesc, this, noCache);
		return getPassword(tokenDesc, noCache);
	}

	/**
	 * Drops every slot, so each later lookup starts by asking the handler.
	 */
	public synchronized void clearAllPasswords() {
		this.entries.clear();
	}
}
