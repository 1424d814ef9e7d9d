/*
 * Caches key and token passwords in memory and decides, on each lookup, whether a cached password
 * may be reused or a handler must be asked. Callers register a password with setPasswordValidity,
 * limited either by a use count or by a point in time. Otherwise they call getPassword, which
 * searches the slot list and returns a still-valid password, or asks the handler and then searches
 * again. All slot changes run under the container's lock, and each slot is created with this
 * container, whose per-instance key it can reach.
 */
package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.xml.XMLUtils;

/**
 * Przechowuje hasla dla kluczy i zachowuje pewna polityke ich uzywania
 */
public class PasswordContainer {

	/**
	 * Asked for a password whenever no valid slot exists; when it is null, getPassword throws
	 * PasswordException with code 3002 instead.
	 */
	private IPasswordHandler handler = null;
	/**
	 * A random per-instance value made from a fresh UUID in the constructor; same-package code
	 * reads it through getKey.
	 */
	private char[] key = null;
	
	/**
	 * Holds one slot per distinct cert info or token, found by a linear equals search; single
	 * slots are never removed, and only clearAllPasswords empties the list.
	 */
	ArrayList<KeySlot> entries = new ArrayList<KeySlot>();
	
	/**
	 * Komunikaty
	 */
	private static final String[] messages;
	
	static {
		
		// dekodowanie kluczy komunikatow
		String data = "";
		
		// Receives the two message keys that are later given to MessageManager for
		// PasswordException texts.
		String[] out = new String[2];
		int outi = 0;
		int seed = 66;
		
		int recordSz = 24;
		
		// Starts at -1 so that the pre-increment below makes the first record begin at index 0.
		int pos = -1;
		
		int dsize = data.length();
		
		do {
			// ++pos is evaluated before pos+recordSz, so with pos at -1 the first record spans
			// indices 0 to 23; after that, pos sits on a length char and each record starts just
			// past it.
			String line = data.substring(++pos, pos+recordSz);
			char[] buffer = line.toCharArray();
			int prog = 0;
			
			do {
				// Position 6 of every seven keeps this default, because the switch has no case for
				// it.
				int offset = 6;
				switch (prog % 7) {
				
				case 0: offset = 93; break;
				case 1: offset = 119; break;
				case 2: offset = 95; break;
				case 3: offset = 51; break;
				case 4: offset = 117; break;
				case 5: offset = 16; break;
				default: break;
				}
				// Each char is XORed with the seed and with the offset for its position modulo 7,
				// so applying the same step again restores it.
				buffer[prog] ^= seed ^ offset;
				
				prog++;
			} while (prog < buffer.length);
			
			String lfinal = new String(buffer).intern();
			
			out[outi++] = lfinal;
			
			// Moves pos onto the char after the record, which, when present, gives the length of
			// the next record.
			pos += recordSz;
			
			if (pos < dsize) {
				recordSz = data.charAt(pos);
			}
			else break;
		
		} while (true);
		
		messages = out;
	}
	
	/**
	 * Konstruktor
	 * 
	 * @param handler	- komponent obslugujacy zapytania o haslo
	 */
	private static PasswordContainer instance = null;

	/** The one container of the providers that take none (017/019/028's callers): made on first call, with no handler. */
	public static synchronized PasswordContainer getInstance() {
		return getInstance(null);
	}

	/** The one container of the providers that take none, made with {@code handler} on first call. */
	public static synchronized PasswordContainer getInstance(IPasswordHandler handler) {
		// Later calls return the first instance and ignore their handler argument.
		if (instance == null)
			instance = new PasswordContainer(handler);
		return instance;
	}

	public PasswordContainer(IPasswordHandler handler) {
		
		this.handler = handler;
		this.key = loadKey();
		
	}

	private char[] loadKey() {
		
		return XMLUtils.generateUUID().toCharArray();
		
	}

	static char[] getKey(PasswordContainer passwordContainer) {
		
		return passwordContainer.key;
	}
	
	/**
	 * Ustawianie waznosci hasla
	 * 
	 * @param certInfo			- jakie haslo
	 * @param password			- plaintext
	 * @param opertionNumber	- ile razy
	 */
	public synchronized void setPasswordValidity(KeyCertInfo certInfo,char[] password,int opertionNumber) {
		
		KeySlot slot = null;
		
		for (int i=0;i<entries.size();i++) {
			
			slot = entries.get(i);
			
			if (certInfo.equals(slot.getCertInfo())) {
	
				// An existing slot with equal cert info is updated in place rather than
				// duplicated, and its date is cleared so that the count alone governs reuse.
				slot.setUseCount(opertionNumber);
				slot.setLastUsed(null);
				slot.setPassword(password);
				return;
			}
			
		}
		
		slot = new KeySlot(this);
		
		slot.setUseCount(opertionNumber);
		slot.setPassword(password);
		slot.setLastUsed(null);
		slot.setCertInfo(certInfo);
		
		entries.add(slot);
		
	}
	
	public synchronized void setPasswordValidity(KeyCertInfo certInfo,char[] password,Date lastUsed) {
		
		KeySlot slot = null;
		
		for (int i=0;i<entries.size();i++) {
			
			slot = entries.get(i);
			
			if (certInfo.equals(slot.getCertInfo())) {
	
				// The count is set to 0, so getPassword reuses the password until the given date
				// has passed; a date one minute ahead, for example, gives one minute of reuse
				// before the handler is asked again.
				slot.setUseCount(0);
				slot.setLastUsed(lastUsed);
				slot.setPassword(password);
				return;
			}
			
		}
		
		slot = new KeySlot(this);
		
		slot.setUseCount(0);
		slot.setPassword(password);
		slot.setLastUsed(lastUsed);
		slot.setCertInfo(certInfo);
		
		entries.add(slot);
		
	}	
	
	
	public synchronized void setPasswordValidity(TokenDescription description,char[] password,int opertionNumber) {
		
		KeySlot slot = null;
		
		for (int i=0;i<entries.size();i++) {
			
			slot = entries.get(i);
			
			// Works like the cert-info count form, but slots are matched by token description.
			if (description.equals(slot.getToken())) {
	
				slot.setUseCount(opertionNumber);
				slot.setLastUsed(null);
				slot.setPassword(password);
				return;
			}
			
		}
		
		slot = new KeySlot(this);
		
		slot.setUseCount(opertionNumber);
		slot.setPassword(password);
		slot.setLastUsed(null);
		slot.setToken(description);
		
		entries.add(slot);
		
	}	
	
	/**
	 * Usuwanie hasla
	 * 
	 * @param certInfo	- jakie
	 */
	public synchronized void clearPassword(KeyCertInfo certInfo) {
		
		KeySlot slot = null;
		
		for (int i=0;i<entries.size();i++) {
			
			slot = entries.get(i);
			
			if (certInfo.equals(slot.getCertInfo())) {
			
				// Leaves the slot, or creates one, with no password, count or date, so the next
				// getPassword for this cert info goes to the handler.
				slot.setUseCount(0);
				slot.setLastUsed(null);
				slot.setPassword(null);
				return;
			}
			
		}
		
		slot = new KeySlot(this);
		
		slot.setUseCount(0);
		slot.setPassword(null);
		slot.setLastUsed(null);
		slot.setCertInfo(certInfo);
		
		entries.add(slot);
	}
	
	/**
	 * Zwracanie hasla, w razie potrzeby prosi handler o haslo
	 * 
	 * @param certInfo		- jakie haslo
	 * @param interactive	- jak handler ma zareagowac
	 * @return				- haslo w plaintext
	 * @throws PasswordException
	 */
	public synchronized char[] getPassword(KeyCertInfo certInfo,boolean interactive) throws PasswordException {
		
		KeySlot slot = null;
		
		// Slots are tried in list order, and the first one with equal cert info decides the
		// outcome.
		for (int i=0;i<entries.size();i++) {
			
			slot = entries.get(i);
			
			if (certInfo.equals(slot.getCertInfo())) {
	
				Date lastUsed = slot.getLastUsed();
				
				if (lastUsed == null) {
				
					// A counted slot: release is called on it before each return of its password.
					if (slot.getUseCount() > 0) {
						
						slot.release();
						
						return slot.getPassword();
					}
					
					if (handler != null) handler.getPassword(certInfo,this,interactive);
					else throw new PasswordException(MessageManager.getMessage(messages[1]), 3002);
					
					// The repeated search returns once the handler's call has left a slot with a
					// positive count or an unexpired date.
					return getPassword(certInfo,interactive);
				}
				else if (lastUsed.getTime() < new GregorianCalendar().getTime().getTime()) {
					
					if (handler != null) handler.getPassword(certInfo,this,interactive);
					else throw new PasswordException(MessageManager.getMessage(messages[1]), 3002);
					
					return getPassword(certInfo,interactive);
				}
				
				return slot.getPassword();
			}
			
		}
		
		// No slot exists yet, so the handler is asked and the search repeats.
		if (handler != null) handler.getPassword(certInfo,this,interactive);
		else throw new PasswordException(MessageManager.getMessage(messages[1]),3002);
		
		return getPassword(certInfo,interactive);
	}
	
	/**
	 * Follows the same decision path as the cert-info form, keyed by token description.
	 */
	public synchronized char[] getPassword(TokenDescription description,boolean interactive) throws PasswordException {
		
		KeySlot slot = null;
		
		for (int i=0;i<entries.size();i++) {
			
			slot = entries.get(i);
			
			if (description.equals(slot.getToken())) {
	
				Date lastUsed = slot.getLastUsed();
				
				if (lastUsed == null) {
				
					if (slot.getUseCount() > 0) {
						
						slot.release();
						
						return slot.getPassword();
					}
					
					if (handler != null) handler.getPassword(description,this,interactive);
					else throw new PasswordException(MessageManager.getMessage(messages[0]), 3002);
					
					return getPassword(description,interactive);
				}
				else if (lastUsed.getTime() < new GregorianCalendar().getTime().getTime()) {
					
					if (handler != null) handler.getPassword(description,this,interactive);
					else throw new PasswordException(MessageManager.getMessage(messages[1]), 3002);
					
					return getPassword(description,interactive);
				}
				
				return slot.getPassword();
			}
			
		}
		
		if (handler != null) handler.getPassword(description,this,interactive);
		else throw new PasswordException(MessageManager.getMessage(messages[1]),3002);
		
		return getPassword(description,interactive);
	}	
	
	
	public synchronized void clearAllPasswords() {
		
		// Drops every slot, so each later lookup goes back to the handler.
		entries.clear();
		
	}
	
}
