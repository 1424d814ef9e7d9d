package pl.com.galmelix.crypto.provider;

import java.rmi.server.UID;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.texts.MessageManager;

/**
 * 
 *   Password container - for each key/certificate holder 
 *   it returns the password set by using {@link PasswordContainer#setPasswordValidity(pl.com.galmelix.crypto.provider.KeyCertInfo, char[], int)} 
 *   or {@link PasswordContainer#setPasswordValidity(pl.com.galmelix.crypto.provider.KeyCertInfo, char[], Date)}
 *   (or asks IPasswordHandler again if the password expired - if number of accesses is used up or
 *   if given end date is already passed - or if password not found at all).
 *   
 *   On creation the container also generates a password using UID and Random
 *   and keeps it.
 *
 */
public class PasswordContainer {

	private IPasswordHandler handler = null;
	private char[] generatedPassword = null;
	
	ArrayList entries = new ArrayList();	
	
	private static PasswordContainer instance = null;
	
	/**
	 * Method is used to set password for some entity (used in source data - source data
	 * identified by parameter passed KeyCertInfo key/certificate information holder)
	 * 
	 * The password set is valid for given number of accesses.
	 * 
	 * If validity is zero or less password is acquired using IPasswordHandler 
	 * implementing class defined on creation.
	 * 
	 * @param keyInfo entity data container for which password will be validated
	 * @param password password which needs to be validated
	 * @param count  maximum number of accesses for which password is treated as valid
	 */
	public void setPasswordValidity(KeyCertInfo keyInfo, char[] password, int count) {
		PasswordEntry entry = null;
		boolean found = false;
		for (int i = 0; i < entries.size(); i++) {
			entry = (PasswordEntry) entries.get(i);
			if (keyInfo.equals(entry.getKeyCertInfo())) {
				found = true;
				break;
			}
		}
		if (!found) {
			entry = new PasswordEntry(this);
			entry.setCount(count);
			entry.setPassword(password);
			entry.setValidUntil((Date) null);
			entry.setKeyCertInfo(keyInfo);
			entries.add(entry);
			return;
		}
		entry.setCount(count);
		entry.setValidUntil((Date) null);
		entry.setPassword(password);
	}
	
	/**
	 * Method is used to set password for some entity (used in source data - source data
	 * identified by parameter passed KeyCertInfo key/certificate information holder)
	 * 
	 * The password set is valid until given date/time is reached.
	 * 
	 * If validity is null or less than current date/time password is acquired using IPasswordHandler
	 * implementing class defined on creation.
	 * 
	 * @param keyInfo entity data container for which password will be validated
	 * @param password password which needs to be validated
	 * @param validUntil  expiration date/time for which password is treated as valid
	 */
	public void setPasswordValidity(KeyCertInfo keyInfo, char[] password, Date validUntil) {
		PasswordEntry entry = null;
		boolean found = false;
		for (int i = 0; i < entries.size(); i++) {
			entry = (PasswordEntry) entries.get(i);
			if (keyInfo.equals(entry.getKeyCertInfo())) {
				found = true;
				break;
			}	
		}
		if (!found) {
			entry = new PasswordEntry(this);
			entry.setCount(0);
			entry.setPassword(password);
			entry.setValidUntil(validUntil);
			entry.setKeyCertInfo(keyInfo);
			entries.add(entry);
			return;
		}
		entry.setCount(0);
		entry.setValidUntil(validUntil);
		entry.setPassword(password);
	}
	
	/**
	 * Return password used by given source data holder
	 * 
	 * If password is not set, its end date has passed or its number of accesses
	 * is used up, IPasswordHandler#getPassword is asked to set a new one; without
	 * IPasswordHandler a PasswordException is thrown.
	 * 
	 * @param keyInfo entity data container
	 * @param passwordNotValid flag passed to IPasswordHandler#getPassword
	 * @return characters table with password
	 * @throws PasswordException if no password is available and no IPasswordHandler is set
	 */
	public char[] getPassword(KeyCertInfo keyInfo, boolean passwordNotValid) throws PasswordException {
		PasswordEntry entry = null;
		for (int i = 0; i < entries.size(); i++) {
			entry = (PasswordEntry) entries.get(i);
			if (keyInfo.equals(entry.getKeyCertInfo())) {
				Date validDate = entry.getValidUntil();
				if (validDate == null) {
					// password limited by number of accesses
					if (entry.getCount() <= 0) {
						if (handler != null) {
							handler.getPassword(keyInfo, this, passwordNotValid); 
							return getPassword(keyInfo, passwordNotValid);
						} else {
							throw new PasswordException(MessageManager.getMessage(strings[1]), 3002);		
						}			
					}
					entry.decrementCount();
					return entry.getPassword();
				}
				Date now = new GregorianCalendar().getTime();
				if (entry.getValidUntil().getTime() < now.getTime()) {
					if (handler != null) {
						handler.getPassword(keyInfo, this, passwordNotValid); 
						return getPassword(keyInfo, passwordNotValid);
					} else {
						throw new PasswordException(MessageManager.getMessage(strings[1]), 3002);
					}
				}
				return entry.getPassword();
			}
		}
		
		if (handler != null) {
			handler.getPassword(keyInfo, this, passwordNotValid); 
			return getPassword(keyInfo, passwordNotValid);
		} else {
			throw new PasswordException(MessageManager.getMessage(strings[1]), 3002);
		}
	}
	
	/**
	 * Clear all passwords - used to ensure data are no more validated by already 
	 * requested/acquired passwords
	 */
	public static synchronized void clearAllPasswords() {
		if (instance == null || instance.entries == null) {
			return;
		}
		instance.entries.clear();
	}
	
	private PasswordContainer(IPasswordHandler handler) {
		this.handler = handler;
		generatedPassword = generatePassword();
	}
	
	private PasswordContainer() {
		this.handler = null;
		generatedPassword = generatePassword();
	}

	private static Random random = new SecureRandom();
	
	public static synchronized PasswordContainer getInstance() {
		if (instance == null)
			instance = new PasswordContainer();
		return instance;
	}
	
	public static synchronized PasswordContainer getInstance(IPasswordHandler handler) {
		if (instance == null)
			instance = new PasswordContainer(handler);
		return instance;
	}
	
	public static synchronized PasswordContainer getInstance(IPasswordHandler handler, boolean force) {
		if (force) {
			instance = new PasswordContainer(handler);
			return instance;
		} else {
			if (instance == null)
				instance = new PasswordContainer(handler);
			return instance;
		}
	}
	
	public static synchronized void reset() {
		instance = null;
	}
	
	private char[] generatePassword() {
		String password = "";
		String uid = new UID().toString();
		for (int i = 0; i < uid.length(); i++) {
			if (i == 0) {
				if (uid.toCharArray()[i] != '-') {
					password += '1';
				}
			}
			if (uid.toCharArray()[i] == ':') {
				if (uid.toCharArray()[i + 1] != '-') {
					password += '1';
				}
				continue;
			}
			if (uid.toCharArray()[i] == '-') {
				password += '0';
				continue;
			}
			password += uid.toCharArray()[i];
			
		}
		while (true) {
			if (password.length() < 38) {
				password += Long.toHexString(random.nextLong());
			} else {
				break;
			}
		}
		password = strings[0] + password.substring(0, 8) + "" + password.substring(8, 12) + "" + password.substring(12, 16) + "" + password.substring(16, 20) + "" + password.substring(20, 32);
		return password.toCharArray();
	}

	/**
	 * Password generated on creation of the container
	 * 
	 * @param container container holding the password
	 * @return generated password
	 */
	static char[] getGeneratedPassword(PasswordContainer container) {
		return container.generatedPassword;
	}
	
	// XOR-decodes an embedded string
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 98;
					break;
				case 1:
					key = 27;
					break;
				case 2:
					key = 11;
					break;
				case 3:
					key = 8;
					break;
				default:
					key = 92;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private static final String strings[] = new String[] {
		decode(""),
		decode("")
	};
}
