package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.xml.XMLUtils;

/**
 * The container is the central point where to fetch session passwords for the
 * whole provider.
 * The passwords are stored in char[] (and not in String) to provide clearing
 * the password after use manually - otherwise the Garbage Collector which
 * does not manage the memory so accurate, may hold the password text in memory
 * for a while after use.
 * The passwords are held in memory only and are not persistent.
 */
public class PasswordContainer {
	
	/** Message keys, stored encoded and decoded when the class is loaded. */
	private static final String[] messages;

	static {
		String[] decoded = new String[2];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int partLength = 24;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = source.substring(pos, pos + partLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 7) {
					case 0:
						key = 95;
						break;
					case 1:
						key = 113;
						break;
					case 2:
						key = 58;
						break;
					case 3:
						key = 88;
						break;
					case 4:
						key = 53;
						break;
					case 5:
						key = 24;
						break;
					default:
						key = 34;
						break;
				}
				chars[j] = (char) (chars[j] ^ (80 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			// Each following part is preceded by a char holding its length.
			if ((pos += partLength) < sourceLength) {
				partLength = source.charAt(pos);
				continue;
			}
			break;
		}
		messages = decoded;
	}

	/** The interface to the handler to get the password on demand when it
	 * is not stored in container. */
	private IPasswordHandler handler = null;
	
	/** A unique id of this container */
	private char[] uuid = null;

	/** Uuid of this container. */
	static char[] getUuid(PasswordContainer container) {
		return container.uuid;
	}
	
	/** The list of token session entries. */
	ArrayList<TokenSession> entries = new ArrayList<TokenSession>();

	/**
	 * Create a container with given implementation of password handler.
	 * @param handler the implementation of the password handler.
	 */
	public PasswordContainer(IPasswordHandler handler) {
		this.handler = handler;
		uuid = createUuid();
	}

	/**
	 * Create a new unique identifier.
	 * @return new uuid
	 */
	private char[] createUuid() {
		return XMLUtils.generateUUID().toCharArray();
	}

	/**
	 * Store the session password for the key associated with given KeyCertInfo
	 * for a given number of uses. The number of uses is decremented every time
	 * the password is fetched from the container.
	 * @param info KeyCertInfo of they key which the password is associated with.
	 * @param password The session password to store in the container.
	 * @param refcount The number of time the key may be used before request
	 * for the session password again.
	 */
	public synchronized void setPasswordValidity(KeyCertInfo info, char[] password, int refcount) {
		for (int i = 0; i < entries.size(); i++) {
			TokenSession entry = (TokenSession) entries.get(i);
			if (info.equals(entry.getKeyCertInfo())) {
				entry.setRefCount(refcount);
				entry.setLastUsed((Date)null);
				entry.setPassword(password);
				return;
			}
		}
		TokenSession entry = new TokenSession(this);
		entry.setRefCount(refcount);
		entry.setPassword(password);
		entry.setLastUsed((Date)null);
		entry.setKeyCertInfo(info);
		entries.add(entry);
	}
	
	/**
	 * Store the session password for the key associated with given KeyCertInfo
	 * until a given point in time.
	 * @param info KeyCertInfo of they key which the password is associated with.
	 * @param password The session password to store in the container.
	 * @param timeout The time after which the stored password expires.
	 */
	public synchronized void setPasswordValidity(KeyCertInfo info, char[] password, Date timeout) {
		for (int i = 0; i < entries.size(); i++) {
			TokenSession entry = (TokenSession) entries.get(i);
			if (info.equals(entry.getKeyCertInfo())) {
				entry.setRefCount(0);
				entry.setLastUsed(timeout);
				entry.setPassword(password);
				return;
			}
		}
		TokenSession entry = new TokenSession(this);
		entry.setRefCount(0);
		entry.setPassword(password);
		entry.setLastUsed(timeout);
		entry.setKeyCertInfo(info);
		entries.add(entry);
	}

	public synchronized void setPasswordValidity(TokenDescription td, char[] password, int refcount) {
		for (int i = 0; i < entries.size(); i++) {
			TokenSession entry = (TokenSession) entries.get(i);
			if (td.equals(entry.getTokenDescription())) {
				entry.setRefCount(refcount);
				entry.setLastUsed((Date)null);
				entry.setPassword(password);
				return;
			}
		}
		TokenSession entry = new TokenSession(this);
		entry.setRefCount(refcount);
		entry.setPassword(password);
		entry.setLastUsed((Date)null);
		entry.setTokenDescription(td);
		entries.add(entry);
	}
	
	public synchronized void clearPassword(KeyCertInfo info) {
		for (int i = 0; i < entries.size(); i++) {
			TokenSession entry = (TokenSession) entries.get(i);
			if (info.equals(entry.getKeyCertInfo())) {
				entry.setRefCount(0);
				entry.setLastUsed((Date)null);
				entry.setPassword((char[])null);
				return;
			}
		}
		TokenSession entry = new TokenSession(this);
		entry.setRefCount(0);
		entry.setPassword((char[])null);
		entry.setLastUsed((Date)null);
		entry.setKeyCertInfo(info);
		entries.add(entry);
	}

	/**
	 * Get the password from the container associated with valid KeyCertInfo instance.
	 * If the password is not stored in container or the storing time expires, the
	 * handler will be called to return a new password value.
	 * @param info the KeyCertInfo which the password has been associated with previously.
	 * @param purge flag passed on to the password handler.
	 * @return The session password.
	 * @throws PasswordException
	 */
	public synchronized char[] getPassword(KeyCertInfo info, boolean purge) throws PasswordException {
		for (int i = 0; i < entries.size(); i++) {
			TokenSession entry = (TokenSession) entries.get(i);
			if (info.equals(entry.getKeyCertInfo())) {
				Date lastUsed = entry.getLastUsed();
				if (lastUsed == null) {
					if (entry.getRefCount() > 0) {
						entry.release();
						return entry.getPassword();
					} else {
						//Handler is needed to return new password value.
						if (handler != null) {
							handler.getPassword(info, this, purge);
						} else {
							throw new PasswordException(MessageManager.getMessage(messages[1]), 3002);
						}
						return getPassword(info, purge);
					}
				} else {
					Date now = new GregorianCalendar().getTime();
					if (entry.getLastUsed().getTime() >= now.getTime()) {
						return entry.getPassword();
					} else {
						//Handler is needed to return new password value.
						if (handler != null) {
							handler.getPassword(info, this, purge);
						} else {
							throw new PasswordException(MessageManager.getMessage(messages[1]), 3002);
						}
						return getPassword(info, purge);
					}
				}
			}
		}
		//The session instance is not in container yet.
		//Handler is needed to return new password value.
		if (handler != null) {
			handler.getPassword(info, this, purge);
		} else {
			throw new PasswordException(MessageManager.getMessage(messages[1]), 3002);
		}
		return getPassword(info, purge);
	}

	public synchronized char[] getPassword(TokenDescription td, boolean purge) throws PasswordException {
		for (int i = 0; i < entries.size(); i++) {
			TokenSession entry = (TokenSession) entries.get(i);
			if (td.equals(entry.getTokenDescription())) {
				Date lastUsed = entry.getLastUsed();
				if (lastUsed == null) {
					if (entry.getRefCount() > 0) {
						entry.release();
						return entry.getPassword();
					} else {
						//Handler is needed to return new password value.
						if (handler != null) {
							handler.getPassword(td, this, purge);
						} else {
							throw new PasswordException(MessageManager.getMessage(messages[0]), 3002);
						}
						return getPassword(td, purge);
					}
				} else {
					Date now = new GregorianCalendar().getTime();
					if (entry.getLastUsed().getTime() >= now.getTime()) {
						return entry.getPassword();
					} else {
						//Handler is needed to return new password value.
						if (handler != null) {
							handler.getPassword(td, this, purge);
						} else {
							throw new PasswordException(MessageManager.getMessage(messages[1]), 3002);
						}
						return getPassword(td, purge);
					}
				}
			}
		}
		//The session instance is not in container yet.
		//Handler is needed to return new password value.
		if (handler != null) {
			handler.getPassword(td, this, purge);
		} else {
			throw new PasswordException(MessageManager.getMessage(messages[1]), 3002);
		}
		return getPassword(td, purge);
	}

	/**
	 * Clear all session passwords ignoring their validity.
	 */
	public synchronized void clearAllPasswords() {
		entries.clear();
	}

}
