/*
 * Models one token in a slot: identity strings, a large set of capability and status flags,
 * timestamps, counters and the list of items read from the token. The entries list is created once
 * and kept for the object's life; setEntries and clearEntries change its contents. getPrivateKeys
 * and hasPrivateKey scan that list, comparing each item's type with the private-key type. Both
 * scans, and the constructor, consult TokenItem's static mode, so their results depend on that
 * shared setting. toString gives a header caption followed by the trimmed name.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.xml.Options;

/**
 * Opis tokena
 */
public class TokenDescription {

	/**
	 * name, serialNumber and model, like identifier below, are stored as given and trimmed only
	 * when read back.
	 */
	private String name = "";
	private String serialNumber = "";
	private String model = "";
	
	//TokenInfo
	private boolean loginRequired = false;
	private boolean rngSupported = false;
	private boolean clockSupported = false;
	private boolean pinSupported = false;
	private boolean pinLocked = false;
	private boolean pinInitialized = false;
	private boolean userPinSet = false;
	private boolean soPinSet = false;
	private boolean multiSession = false;
	private boolean exclusiveAccess = false;
	private boolean verified = false;
	
	private boolean expired = false;

	private boolean revoked = false;
	
	//Times
	private long createdAt = 0;
	private long modifiedAt = 0;
	private long expiresAt = 0;
	
	//Certificate validity
	private long notBefore = 0;
	private long notAfter = 0;
	
	/**
	 * Counters and sizes start at 0 and are only stored and returned here.
	 */
	private long keyCount = 0;
	private long signatureCount = 0;
	private long decryptCount = 0;
	private long encryptCount = 0;
	private long maxPinTries = 0;
	
	//Status
	private boolean enabled = false;

	private String firmware = "";

	private String location = "";
	
	private long minSize = 0;

	private long maxSize = 0;
	
	/**
	 * initialized is the one flag with no explicit initializer; as a boolean field it still starts
	 * false.
	 */
	private boolean initialized;

	private boolean readOnly = false;

	private boolean removable = false;
	
	private boolean active = false;
	
	private String identifier = "";
	
	private CryptoProvider listener;

	/**
	 * Never reassigned, so a reference returned by getEntries keeps seeing this token's contents
	 * after setEntries or clearEntries.
	 */
	private List<TokenItem> entries = new ArrayList<TokenItem>();
	private TokenDetails details;

	/**
	 * Starts at -1 rather than 0 until setSlotId is called.
	 */
	private long slotId = -1;

	private long sessionTimeout;

	public TokenDescription() {
		super();
		// Calling TokenItem.getMode() first initializes TokenItem, whose static block sets the
		// mode to 2, so this call is reached only if setMode(0) was run beforehand.
		if (TokenItem.getMode() == 0) {
			Options.appendUuid("");
		}
	}

	/**
	 * Zwraca wszystkie klucze prywatne z wpisów na tokenie
	 * @return lista z TokenItem
	 */
	public List<PrivateKeyItem> getPrivateKeys() {

		// The mode code is 0 whenever the mode is nonzero, and only then does the loop below
		// advance and collect.
		int mode = TokenItem.getModeCode();
		
		List<PrivateKeyItem> retList = new ArrayList<PrivateKeyItem>();
		int i = 0;
		// With code 0, entries [certificate, private key, data] yield a one-element list holding
		// the key. With a nonzero code, the loop leaves after its first pass and the returned list
		// is empty.
		while ((getEntries() != null) && (i < getEntries().size())) {
			TokenItem ti = getEntries().get(i);
			if (mode == 0) {
				if (ti.getType() == ItemType.PRIVATEKEY_TYPE) {
					retList.add((PrivateKeyItem) ti);
				}
				i++;
			}
			if (mode != 0) break;
		}
		
		return retList;
	}

	/**
	 * @return the details
	 */
	public TokenDetails getDetails() {
		return details;
	}

	/**
	 * @param details the details to set
	 */
	public void setDetails(TokenDetails details) {
		this.details = details;
	}

	/** Czyści zawartość tokena
	 * 
	 */
	public void clearEntries() {
		// Clears the list in place, so anyone holding it from getEntries sees it empty too.
		entries.clear();
	}

	/** Dodaje element tokena
	 * @param pki element do dodania
	 * @throws ProviderException
	 */
	public void addEntry(PrivateKeyItem pki) throws ProviderException {
		// Appends to the live list from getEntries without checking for duplicates, so an item
		// added twice is listed twice.
		getEntries().add(pki);
	}

	public long getSlotId() {
		return slotId;
	}

	public void setSlotId(long slotId) {
		this.slotId = slotId;
	}

	public String getIdentifier() {
		// Trimming on read means a value set as " ab " comes back as "ab", while the stored field
		// keeps the spaces.
		return identifier.trim();
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getName() {
		return name.trim();
	}

	public long getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(long sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<TokenItem> getEntries() {
		return entries;
	}

	public void setEntries(List<TokenItem> entries) {
		// Copies the elements into the existing list rather than keeping the argument. Later
		// changes to the caller's list do not reach this token, and the reference from getEntries
		// stays the same.
		this.entries.clear();
		this.entries.addAll(entries);
	}
	
	public boolean hasPrivateKey() {
		
		// Returns true as soon as an entry has the private-key type; an empty list, a list without
		// keys, or a nonzero mode code gives false.
		int mode = TokenItem.getModeCode();
		
		boolean retVal = false;
		int i = 0;
		// Each pass either inspects entry i, stops at the end of the list, or returns the current
		// result at once when the mode code is nonzero.
		while (getEntries() != null) {
			if ((mode == 0) && (mode == 0)) {
				if (i < getEntries().size()) {
					TokenItem ti = getEntries().get(i);
					
					if (mode == 0) {
						if (ti.getType() == ItemType.PRIVATEKEY_TYPE) {
							retVal = true;
							break;
						}
						i++;
					}
					if (mode != 0) break;
				} else {
					retVal = false;
					break;
				}
			} else {
				return retVal;
			}
		}

		return retVal;
	}

	public CryptoProvider getListener() {
		return listener;
	}

	public void setListener(CryptoProvider listener) {
		this.listener = listener;
	}
	
	/**
	 * Built once at class initialization and placed before the name in toString.
	 */
	private final static String header;
	static {
		char[] chars = "".toCharArray();
		// the first character is decoded before the length is checked
		int i = 0;
		do {
            // Each character is XORed with one of seven constants picked by its index modulo 7,
            // each constant XORed with 17.
            switch (i%7) {
            case 0: chars[i] ^= 7^17; break;
            case 1: chars[i] ^= 98^17; break;
            case 2: chars[i] ^= 88^17; break;
            case 3: chars[i] ^= 87^17; break;
            case 4: chars[i] ^= 15^17; break;
            case 5: chars[i] ^= 25^17; break;
            default:chars[i] ^= 105^17; break;
            }
            i++;
        } while (i < chars.length);
        header = new String(chars).intern();
	}
	
	@Override
	public String toString() {

		// Gives the header, the trimmed name and a trailing tab; for example, a name of "  Card "
		// contributes "Card" followed by a tab.
		StringBuffer dl = new StringBuffer();
		
		dl.append(header);
		dl.append(getName());
		dl.append("\t");
		
		return dl.toString();
	}

	public String getSerialNumber() {
		return serialNumber.trim();
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getModel() {
		return model.trim();
	}

	public void setModel(String model) {
		this.model = model;
	}

	public boolean isLoginRequired() {
		return loginRequired;
	}

	public void setLoginRequired(boolean loginRequired) {
		this.loginRequired = loginRequired;
	}

	public boolean isRngSupported() {
		return rngSupported;
	}

	public void setRngSupported(boolean rngSupported) {
		this.rngSupported = rngSupported;
	}

	public boolean isClockSupported() {
		return clockSupported;
	}

	public void setClockSupported(boolean clockSupported) {
		this.clockSupported = clockSupported;
	}

	public boolean isPinSupported() {
		return pinSupported;
	}

	public void setPinSupported(boolean pinSupported) {
		this.pinSupported = pinSupported;
	}

	public boolean isPinLocked() {
		return pinLocked;
	}

	public void setPinLocked(boolean pinLocked) {
		this.pinLocked = pinLocked;
	}

	public boolean isPinInitialized() {
		return pinInitialized;
	}

	public void setPinInitialized(boolean pinInitialized) {
		this.pinInitialized = pinInitialized;
	}

	public boolean isUserPinSet() {
		return userPinSet;
	}

	public void setUserPinSet(boolean userPinSet) {
		this.userPinSet = userPinSet;
	}

	public boolean isSoPinSet() {
		return soPinSet;
	}

	public void setSoPinSet(boolean soPinSet) {
		this.soPinSet = soPinSet;
	}

	public boolean isMultiSession() {
		return multiSession;
	}

	public void setMultiSession(boolean multiSession) {
		this.multiSession = multiSession;
	}

	public boolean isExclusiveAccess() {
		return exclusiveAccess;
	}

	public void setExclusiveAccess(boolean exclusiveAccess) {
		this.exclusiveAccess = exclusiveAccess;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public boolean isRevoked() {
		return revoked;
	}

	public void setRevoked(boolean revoked) {
		this.revoked = revoked;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public long getModifiedAt() {
		return modifiedAt;
	}

	public void setModifiedAt(long modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public long getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	public long getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(long notBefore) {
		this.notBefore = notBefore;
	}

	public long getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(long notAfter) {
		this.notAfter = notAfter;
	}

	public long getKeyCount() {
		return keyCount;
	}

	public void setKeyCount(long keyCount) {
		this.keyCount = keyCount;
	}

	public long getSignatureCount() {
		return signatureCount;
	}

	public void setSignatureCount(long signatureCount) {
		this.signatureCount = signatureCount;
	}

	public long getDecryptCount() {
		return decryptCount;
	}

	public void setDecryptCount(long decryptCount) {
		this.decryptCount = decryptCount;
	}

	public long getEncryptCount() {
		return encryptCount;
	}

	public void setEncryptCount(long encryptCount) {
		this.encryptCount = encryptCount;
	}

	public long getMaxPinTries() {
		return maxPinTries;
	}

	public void setMaxPinTries(long maxPinTries) {
		this.maxPinTries = maxPinTries;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public long getMinSize() {
		return minSize;
	}

	public void setMinSize(long minSize) {
		this.minSize = minSize;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isRemovable() {
		return removable;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
