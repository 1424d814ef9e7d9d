/*
 * Caches passwords per key, where a key is either a KeyCertInfo or a KeyEntry, as PasswordHolder
 * entries in a list. The setPasswordValidity methods store a password that stays valid either for
 * a fixed number of uses or until a given date. clearPassword makes the next request for that key
 * ask again. getPassword finds the entry and checks whether it is still valid; if not, it calls
 * the IPasswordHandler and repeats the lookup. Without a handler, a missing or expired password
 * ends in a PasswordException with code 3002.
 */
package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.dialog.KeyEntry;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.xml.XmlUtils;

public class PasswordContainer {
	private IPasswordHandler handler=null;
	private char[] salt=null;

	/**
	 * One holder per key. Lookups compare keys with equals in list order and stop at the first
	 * match, so the setters update an existing holder instead of adding a duplicate.
	 */
	ArrayList<PasswordHolder> entries=new ArrayList<PasswordHolder>();

	/**
	 * Keys passed to MessageManager when no handler can supply a password. Index 0 is the general
	 * message; index 1 is used only by the KeyEntry lookup when the use count has run out.
	 */
	private static final String[] messageKeys;

	static {
		// the message keys are stored encoded and are decoded chunk by chunk
		String[] decoded=new String[2];
		int count=0;
		String encoded="";
		int encodedLength=encoded.length();
		int chunkLength=24;
		int pos=-1;
		while (true) {
			pos++;
			char[] chars=encoded.substring(pos, pos+chunkLength).toCharArray();
			int k=0;
			do {
				int mask;
				switch (k%7) {
				case 0:
					mask=122;
					break;
				case 1:
					mask=84;
					break;
				case 2:
					mask=90;
					break;
				case 3:
					mask=88;
					break;
				case 4:
					mask=56;
					break;
				case 5:
					mask=94;
					break;
				default:
					mask=94;
					break;
				}
				chars[k]=(char)(chars[k]^(19^mask));
				k++;
			} while (k<chars.length);
			decoded[count++]=new String(chars).intern();
			pos+=chunkLength;
			if (pos<encodedLength) {
				chunkLength=encoded.charAt(pos);
				continue;
			}
			break;
		}
		messageKeys=decoded;
	}

	/**
	 * Count-limited validity: lastUsed stays null, so getPassword counts down attempts. With
	 * attempts 3 the stored password is returned three times, and the fourth request asks again.
	 */
	public void setPasswordValidity(KeyCertInfo kci, char[] p, int attempts) {
		PasswordHolder ph=null;
		boolean found=false;
		for (int i=0;i<entries.size();i++) {
			PasswordHolder tph=(PasswordHolder)entries.get(i);
			if (kci.equals(tph.getKeyInfo())) {
				found=true;
				ph=tph;
				break;
			}
		}
		if (!found) {
			ph=new PasswordHolder(this);
			ph.setAttempts(attempts);
			ph.setPassword(p);
			ph.setLastUsed(null);
			ph.setKeyInfo(kci);
			entries.add(ph);
			return;
		} 
		ph.setAttempts(attempts);
		ph.setLastUsed(null);
		ph.setPassword(p);
	}

	/**
	 * Date-limited validity: getPassword returns the password while this date is still later than
	 * the current time, so the attempt count is set to 0 and not used.
	 */
	public void setPasswordValidity(KeyCertInfo kci, char[] p, Date date) {
		PasswordHolder ph=null;
		boolean found=false;
		for (int i=0;i<entries.size();i++) {
			PasswordHolder tph=(PasswordHolder)entries.get(i);
			if (kci.equals(tph.getKeyInfo())) {
				found=true;
				ph=tph;
				break;
			}
		}
		if (!found) {
			ph=new PasswordHolder(this);
			ph.setAttempts(0);
			ph.setPassword(p);
			ph.setLastUsed(date);
			ph.setKeyInfo(kci);
			entries.add(ph);
			return;
		} 
		ph.setAttempts(0);
		ph.setLastUsed(date);
		ph.setPassword(p);
	}
	
	/**
	 * Same as the count-limited variant above, but entries are matched by their KeyEntry source
	 * instead of their key info.
	 */
	public void setPasswordValidity(KeyEntry ke, char[] p, int attempts) {
		PasswordHolder ph=null;
		boolean found=false;
		for (int i=0;i<entries.size();i++) {
			PasswordHolder tph=entries.get(i);
			if (ke.equals(tph.getSource())) {
				found=true;
				ph=tph;
				break;
			}
		}
		if (!found) {
			ph=new PasswordHolder(this);
			ph.setAttempts(attempts);
			ph.setPassword(p);
			ph.setLastUsed(null);
			ph.setSource(ke);
			entries.add(ph);
			return;
		} 
		ph.setAttempts(attempts);
		ph.setLastUsed(null);
		ph.setPassword(p);
	}
	
	/**
	 * Wyzerowanie hasła
	 * 
	 * @param kci
	 */
	public void clearPassword(KeyCertInfo kci) {
		// Leaves an entry with no password, no date and zero attempts, creating one if the key is
		// new. The next getPassword for this key therefore always goes to the handler.
		PasswordHolder ph=null;
		boolean found=false;
		for (int i=0;i<entries.size();i++) {
			PasswordHolder tph=(PasswordHolder)entries.get(i);
			if (kci.equals(tph.getKeyInfo())) {			
				found=true;
				ph=tph;
				break;
			}
		}
		
		if (!found) {
			ph=new PasswordHolder(this);
			ph.setAttempts(0);
			ph.setPassword(null);
			ph.setLastUsed(null);
			ph.setKeyInfo(kci);
			entries.add(ph);
			return;
		} 
		
		ph.setAttempts(0);
		ph.setLastUsed(null);
		ph.setPassword(null);
	}

	/**
	 * Drops every entry, so each key is asked for again on its next use.
	 */
	public synchronized void clearAllPasswords() {
		entries.clear();
	}

	public char[] getPassword(KeyCertInfo kci, boolean canAsk) throws PasswordException {
		try {
			PasswordHolder ph=null;
			boolean found=false;
			for (int i=0;i<entries.size();i++) {
				PasswordHolder tph=(PasswordHolder)entries.get(i);
				if (kci.equals(tph.getKeyInfo())) {				
					found=true;
					ph=tph;
					break;
				}
			}
			boolean ask=false;
			if (!found) {
				ask=true;
			} else {
				// A null date selects the count mode set by the int variants; a non-null date
				// selects expiry mode.
				Date lastUsed=ph.getLastUsed();
				if (lastUsed==null) {
					// without a date the password is valid for a number of uses
					if (ph.getAttempts()>0) {
						ph.decrementAttempts();
					} else {
						ask=true;
					}
				} else {
					Date ttl=new GregorianCalendar().getTime();
					// The entry counts as expired once its stored date is earlier than now. For
					// example, a date one hour ahead keeps the password valid for that hour.
					if (ph.getLastUsed().getTime()<ttl.getTime()) {
						ask=true;
					}
				}
			}

			if (ask) {
				if (handler!=null) 
					handler.getPassword(kci,this, canAsk);
				else 
					throw new PasswordException(MessageManager.getMessage(messageKeys[0]),3002);
				// After the handler runs, the whole lookup is repeated, so a password is only
				// returned from an entry that passes the validity check. The repeated lookup also
				// uses up one use of a count-limited entry.
				return  getPassword(kci,canAsk);
			} else {
				return  ph.getPassword();
			}
		} catch (PasswordException pe) {
			throw wrapException(pe);
		}
	}
	
	/**
	 * Zwraca hasło do żądanego źródła.
	 * 
	 * Jeśli trzeba - pyta o nowe hasło.
	 * 
	 * 
	 * @param ke źródło klucza
	 * @return hasło
	 */
	public char[] getPassword(KeyEntry ke, boolean canAsk) throws PasswordException {
		try {
			PasswordHolder ph=null;
			boolean found=false;
			for (int i=0;i<entries.size();i++) {
				PasswordHolder tph=(PasswordHolder)entries.get(i);
				if (ke.equals(tph.getSource())) {
					found=true;
					ph=tph;
					break;
				}
			}
			boolean ask=false;
			// The general message is the default; it is replaced only when a known entry has used
			// up its count.
			String errorKey=messageKeys[0];
			if (!found) {
				ask=true;
			} else {
				Date lastUsed=ph.getLastUsed();
				if (lastUsed==null) {
					// without a date the password is valid for a number of uses
					if (ph.getAttempts()>0) {
						ph.decrementAttempts();
					} else {
						ask=true;
						errorKey=messageKeys[1];
					}
				} else {
					Date ttl=new GregorianCalendar().getTime();
					if (ph.getLastUsed().getTime()<ttl.getTime()) {
						ask=true;
					}
				}
			}
			
			if (ask) {
				if (handler!=null) 
					handler.getPassword(ke, this, canAsk);
				else 
					throw new PasswordException(MessageManager.getMessage(errorKey),3002);
				return getPassword(ke,canAsk);
			} else {
				return ph.getPassword();
			}
		} catch (PasswordException pe) {
			throw wrapException(pe);
		}
	}
	
	/**
	 * The handler may be null. In that case getPassword can only return passwords stored
	 * beforehand and throws a PasswordException for everything else.
	 */
	public PasswordContainer(IPasswordHandler ph) {
		this.handler=ph;
		this.salt=generateSalt();
	}
	
	/**
	 * The salt text comes from XmlUtils.generateId and is returned as characters.
	 */
	private char[] generateSalt() {
		String salt=XmlUtils.generateId();
		return salt.toCharArray();
	}

	/**
	 * Static and package-visible, giving code in this package the container's salt. The field's
	 * array itself is returned, not a copy.
	 */
	static char[]  getSalt(PasswordContainer pc) {
		return pc.salt;
	}
	
	private static PasswordException wrapException(PasswordException ce) {
		return ce;
	}
}
