/*
 * Caches passwords per KeyCertInfo in one shared container, each entry limited either by a usage
 * count or by an expiration date. getPassword finds the entry by equals and returns its password
 * while it is still valid. Otherwise it asks the IPasswordHandler, passing itself so the handler
 * can store a password, and then retries. Without a handler it throws PasswordException with code
 * 3002. Each container also makes its own generated password when built, which entries read
 * through getContainerPassword.
 */
package pl.com.galmelix.crypto.provider;

import java.rmi.server.UID;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.texts.MessageManager;

public class PasswordContainer {
	
	/**
	 * Source of passwords when no valid entry exists; when null, every lookup that needs it throws
	 * instead.
	 */
	private IPasswordHandler handler = null;
	/**
	 * Made once per container in the constructor, so a new instance means a new value.
	 */
	private char[] password = null;

	/**
	 * Replaced by getInstance(handler, true) and dropped by reset.
	 */
	private static PasswordContainer instance = null;

	private static Random random = new SecureRandom();
	
	/**
	 * Usage-count mode: a matching entry is updated in place and its expiration is cleared, so
	 * only the count decides validity. A maxUsageCount of 0 gives an entry that getPassword never
	 * returns without first going to the handler.
	 */
	public void setPasswordValidity( KeyCertInfo key, char[] pass, int maxUsageCount ) {
		PasswordEntry entry = null;
		for( int i = 0; i < entries.size(); i++ ) {
			entry = (PasswordEntry) entries.get(i);
			if( key.equals(entry.getKeyCertInfo())) {
				entry.setUsageCount(maxUsageCount);
				entry.setExpirationDate((Date)null);
				entry.setPassword( pass );
				return;
			}
		}

		entry = new PasswordEntry(this);
		entry.setUsageCount(maxUsageCount);
		entry.setPassword(pass);
		entry.setExpirationDate((Date)null);
		entry.setKeyCertInfo( key );
		
		entries.add(entry);
	}

	/**
	 * Date mode: the count is set to 0, so a null expDate leaves an entry that always sends
	 * getPassword to the handler.
	 */
	public void setPasswordValidity( KeyCertInfo key, char[] pass, Date expDate) {
		PasswordEntry entry = null;
		for( int i = 0; i < entries.size(); i++ ) {
			entry = (PasswordEntry) entries.get(i);
			if( key.equals(entry.getKeyCertInfo())) {
				entry.setUsageCount(0);
				entry.setExpirationDate(expDate);
				entry.setPassword( pass );
				return;
			}
		}
		
		entry = new PasswordEntry(this);
		entry.setUsageCount(0);
		entry.setPassword(pass);
		entry.setExpirationDate(expDate);
		entry.setKeyCertInfo( key );
		
		entries.add(entry);
	}

	/**
	 * The search breaks on the first match, so passwordEntry still points at the matching entry
	 * below.
	 */
	public char[] getPassword(KeyCertInfo key, boolean forceAskUser) throws PasswordException {
		PasswordEntry passwordEntry = null;
		boolean validEntryFound=false;
		for( int i = 0; i < entries.size(); i++ ) {
			passwordEntry = (PasswordEntry) entries.get(i);
			if( key.equals( passwordEntry.getKeyCertInfo() ) ) {
				validEntryFound = true;
				break;
			}
		}

		if( !validEntryFound ) {
			if( handler == null ) {
				throw new PasswordException( MessageManager.getMessage(strings[1]), 3002 );
			}
			handler.getPassword( key, this, forceAskUser);
			// The retry returns only once the handler has stored a valid entry for this key;
			// otherwise the handler is asked again.
			return getPassword( key, forceAskUser );
		} else {
			Date currentTime = new GregorianCalendar().getTime();
			
			// A null date means usage-count mode; each served call decrements the count.
			if( passwordEntry.getExpirationDate() == null ) {
				if(passwordEntry.getUsageCount() > 0) {
					passwordEntry.decreaseUsageCount();
				} else {
					if(handler == null ) {
						throw new PasswordException( MessageManager.getMessage(strings[1]), 3002 );
					}
					handler.getPassword( key, this, forceAskUser );
					return getPassword( key, forceAskUser );
				}
			} else {
				// The comparison is strict, so the entry is still served at the exact millisecond
				// of expiry.
				if(passwordEntry.getExpirationDate().getTime() < currentTime.getTime()) {
					if(handler == null ) {
						throw new PasswordException( MessageManager.getMessage(strings[1]), 3002 );
					}

					handler.getPassword( key, this, forceAskUser );
					return getPassword( key, forceAskUser );
				}
			}
			return passwordEntry.getPassword();
		}
	}
	
	/**
	 * Empties the current instance's entries but keeps the instance, its handler and its generated
	 * password.
	 */
	public static synchronized void clearAllPasswords() { 
		if( instance == null )
			return;
		
		if( instance.entries == null )
			return;

		instance.entries.clear();
	}
	
	private PasswordContainer( IPasswordHandler handler ) {
		this.handler = handler;
		this.password = generatePassword();
	}

	private PasswordContainer( ) {
		this.handler = null;
		this.password = generatePassword();
	}

	public static synchronized PasswordContainer getInstance() {
		if( instance == null ) {
			instance = new PasswordContainer();
		}
		return instance;
	}

	public static synchronized PasswordContainer getInstance( IPasswordHandler handler ) {
		if( instance == null ) {
			instance = new PasswordContainer(handler);
		}
		return instance;
	}

	/**
	 * With reset true, the old instance and all its entries are discarded even if one exists.
	 */
	public static synchronized PasswordContainer getInstance( IPasswordHandler handler, boolean reset ) {
		if( reset ) {
			instance = new PasswordContainer(handler);
		}

		if( instance == null ) {
			instance = new PasswordContainer(handler);
		}
		return instance;
	}

	/**
	 * The next getInstance call builds a fresh container with a new generated password.
	 */
	public static synchronized void reset() {
		instance = null;
	}
	
	/**
	 * Maps the UID text to digits: a leading non-'-' adds '1', ':' becomes '1' unless '-' follows,
	 * '-' becomes '0', and other characters are copied. For example, "a:b:-c" becomes "1a1b0c".
	 */
	private char[] generatePassword() {
		UID id=new UID();
		
		String data = "";
		String uuid = id.toString();
		
		for( int i=0; i<uuid.length();i++ ) {
			if( i==0 && uuid.toCharArray()[i] != '-' ) {
				data = data + '1';
			}
			if( uuid.toCharArray()[i] == ':' ) {
				if( uuid.toCharArray()[i+1] != '-' ) {
					data = data + '1';
				}
			} else if( uuid.toCharArray()[i] == '-' ) {
				data = data + '0';
			} else {
				data =  data + (uuid.toCharArray()[i]);
			}
		}
		
		// pad with random hex digits so that the substrings below are available
		while( data.length() < 38 ) {
			// Each appended hex string adds 1 to 16 characters.
			data = data + Long.toHexString(random.nextLong());
		}
		String src=strings[0];
		// The five joined substrings equal data's first 32 characters, prefixed with strings[0].
		String result = src + data.substring(0,8)+""+data.substring(8,12)+""+data.substring(12,16)+""+data.substring(16,20)+""+data.substring(20,32);
		return result.toCharArray();
	}

	// gives the entries access to the container's generated password
	static char[] getContainerPassword( PasswordContainer container ) {
		return container.password;
	}

	/**
	 * Holds PasswordEntry objects in a raw list, searched in order by key.
	 */
	ArrayList entries = new ArrayList();

	/**
	 * Element 0 prefixes generated passwords, and element 1 is the MessageManager key for the
	 * missing-password error.
	 */
	private static final String[] strings;
	static {
		String[] _S_tmp = new String[2];
		String decrypted_string = new String(""
				.toCharArray());
		int _S_index = 0;
		char[] _S_chars = new char[decrypted_string.length()];
		while (true) {
			_S_chars[_S_index] = (char) (decrypted_string.charAt(_S_index) ^ ((_S_index % 5) == 0 ? '9'
					: ((_S_index % 5) == 1 ? 'z'
							: ((_S_index % 5) == 2 ? '9'
									: ((_S_index % 5) == 3 ? 127 : '9')))));
			_S_index++;
			if (_S_index >= decrypted_string.length()) {
				break;
			}
		}
		String s1 = new String(_S_chars).intern();
		_S_tmp[0] = s1;
		String decrypted_string2 = new String(
				"".toCharArray());
		_S_index = 0;
		_S_chars = new char[decrypted_string2.length()];
		while (true) {
			_S_chars[_S_index] = (char) (decrypted_string2
					.charAt(_S_index) ^ ((_S_index % 5) == 0 ? '9'
					: ((_S_index % 5) == 1 ? 'z'
							: ((_S_index % 5) == 2 ? '9'
									: ((_S_index % 5) == 3 ? 127 : '9')))));
			_S_index++;
			if (_S_index >= decrypted_string2.length()) {
				break;
			}
		}
		s1 = new String(_S_chars).intern();
		_S_tmp[1] = s1;
		strings = _S_tmp;
	}

}
