/*
 * Describes one token: its name, alias, title and description, a set of independent flags and time
 * and position values, the CryptoProvider that handles it, its TokenContainer and the
 * CertificateEntry items it holds. Apart from the entry methods, each setter stores its argument
 * and each getter returns it, trimming the four text fields on read. The entry list belongs to the
 * instance and getEntries hands it out live, so addPrivateKey, clearEntries and setEntries all
 * change what callers already hold. getPrivateKeys and hasPrivateKey filter that list by entry
 * type, but only while CertificateEntry.getState() returns null, the same state the constructor
 * checks before setting XmlElement's state.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.xml.XmlElement;

public class TokenDescription {
	private String name = "";
	private String alias = "";
	private String description = "";
	private String subject = "";
	private String owner = "";
	private boolean enabled = false;
	private long startTime = 0;
	private long endTime = 0;
	private String title = "";

	private CryptoProvider handler;
	/**
	 * Created here and never replaced in this class: setEntries refills it and clearEntries
	 * empties it, so a list obtained from getEntries sees every later change.
	 */
	private List<CertificateEntry> entries = new ArrayList<CertificateEntry>();
	private TokenContainer parent;
	/**
	 * Starts at -1 until setIndex is called; serialNumber below has no initializer and starts at
	 * 0.
	 */
	private long index = -1;
	private boolean active = false;
	private boolean visible = false;
	private boolean readOnly = false;
	private boolean hidden = false;
	private boolean editable = false;
	private boolean exportable = false;
	private boolean deletable = false;
	private boolean sealed = false;
	private boolean locked = false;
	private boolean shared = false;
	private boolean confirmed = false;
	private boolean cached = false;
	private boolean supported = false;
	private boolean trusted = false;
	private boolean verified = false;
	private boolean signed = false;
	private long validFrom = 0;
	private long validTo = 0;
	private long createTime = 0;
	private long updateTime = 0;
	private long expireTime = 0;
	private long lastAccess = 0;
	private long sequence = 0;
	private long offset = 0;
	private long length = 0;
	private long position = 0;
	private boolean dirty = false;
	private long serialNumber;

	public TokenDescription() {
		// Reads the state kept by CertificateEntry; when it is non-null, XmlElement receives a
		// fresh one-element array as its state, otherwise XmlElement is left untouched.
		if (CertificateEntry.getState() != null) {
			XmlElement.setState(new String[1]);
		}
	}

	public List<PrivateKeyEntry> getPrivateKeys() {
		List<PrivateKeyEntry> list = new ArrayList<PrivateKeyEntry>();
		// State is read once before the loop; when it is non-null the loop condition fails at once
		// and an empty list is returned. With a null state and entries [certificate, key A, key
		// B], the result is [key A, key B] in list order.
		String[] state = CertificateEntry.getState();
		
		for (int ib = 0; getEntries() != null && ib < getEntries().size() && state == null; ib++) {
			CertificateEntry entry = getEntries().get(ib);
			if (entry.getType() == EntryType.PRIVATEKEY_TYPE) {
				// The cast assumes every entry reporting the private key type is a
				// PrivateKeyEntry; any other class with that type would throw ClassCastException
				// here.
				list.add((PrivateKeyEntry)entry);
			}
		}
		
		return list;
	}
	
	public TokenContainer getContainer() {
		return parent;
	}

	public void setContainer(TokenContainer container) {
		this.parent = container;
	}

	public void clearEntries() {
		entries.clear();
	}

	public void addPrivateKey(PrivateKeyEntry keyEntry) throws ProviderException {
		// Appends with no type or duplicate check, so adding the same instance twice makes
		// getPrivateKeys return it twice.
		getEntries().add(keyEntry);
	}

	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	public String getTitle() {
		// Setters store text untrimmed and the title, name, alias and description getters trim on
		// read, so " A " is kept as given but returned as "A"; subject and owner come back
		// untrimmed.
		return title.trim();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name.trim();
	}

	public long getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(long serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CertificateEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<CertificateEntry> entries) {
		// Clears before copying, so the held list object stays the same; passing the list returned
		// by getEntries() empties it, and a null argument leaves it empty before addAll throws.
		this.entries.clear();
		this.entries.addAll(entries);
	}

	public boolean hasPrivateKey() {
		// Same state guard as getPrivateKeys: a non-null state yields false without scanning.
		String[] state = CertificateEntry.getState();
		boolean hasPrivateKey = false;
	
		// The !hasPrivateKey test ends the scan at the first private key, so [key, certificate,
		// key] stops after one step.
		for (int ib = 0; getEntries() != null && state == null && !hasPrivateKey && ib < getEntries().size(); ib++) {
			CertificateEntry entry = getEntries().get(ib);
			if (entry.getType() == EntryType.PRIVATEKEY_TYPE) {
				hasPrivateKey = true;
			}
		}
	
		return hasPrivateKey;
	}

	public CryptoProvider getHandler() {
		return handler;
	}

	public void setHandler(CryptoProvider provider) {
		this.handler = provider;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Yields prefix, the trimmed name and a tab; for the name " T1 " that is prefix followed
		// by T1 and a tab.
		sb.append(prefix);
		sb.append(getName());
		sb.append("\t");
		return sb.toString();
	}

	public String getAlias() {
		return alias.trim();
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDescription() {
		return description.trim();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isExportable() {
		return exportable;
	}

	public void setExportable(boolean exportable) {
		this.exportable = exportable;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public boolean isSealed() {
		return sealed;
	}

	public void setSealed(boolean sealed) {
		this.sealed = sealed;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public boolean isSupported() {
		return supported;
	}

	public void setSupported(boolean supported) {
		this.supported = supported;
	}

	public boolean isTrusted() {
		return trusted;
	}

	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public long getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(long valueFrom) {
		this.validFrom = valueFrom;
	}

	public long getValidTo() {
		return validTo;
	}

	public void setValidTo(long validTo) {
		this.validTo = validTo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long time) {
		this.createTime = time;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long time) {
		this.updateTime = time;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long time) {
		this.expireTime = time;
	}

	public long getLastAccess() {
		return lastAccess;
	}

	public void setLastAccess(long time) {
		this.lastAccess = time;
	}

	public long getSequence() {
		return sequence;
	}

	public void setSequence(long time) {
		this.sequence = time;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long time) {
		this.offset = time;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long time) {
		this.length = time;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long time) {
		this.position = time;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long time) {
		this.startTime = time;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long time) {
		this.endTime = time;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isReadOnly() {
		return readOnly;

	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Built once by the static block below and read by every instance's toString.
	 */
	private static final String prefix;
	static {
		char[] buf = "".toCharArray();
		int ie = buf.length;
		int ib = 0;

		// the first character is decoded before the length is checked
		do {
			char c = buf[ib];
			// Each character of the literal is XORed with a fixed value and then with one of seven
			// constants chosen by its index mod 7, rewriting buf in place.
			c ^= 94;
			switch (ib % 7) {
			case 0:
				buf[ib] = (char)(c ^ 3);
				break;
			case 1:
				buf[ib] = (char)(c ^ 95);
				break;
			case 2:
				buf[ib] = (char)(c ^ 75);
				break;
			case 3:
				buf[ib] = (char)(c ^ 81);
				break;
			case 4:
				buf[ib] = (char)(c ^ 14);
				break;
			case 5:
				buf[ib] = (char)(c ^ 41);
				break;
			default:
				buf[ib] = (char)(c ^ 95);
				break;
			}
			ib++;
		} while (ib < ie);

		// Interned, so any equal string interned elsewhere in the program is the same instance.
		prefix = new String(buf).intern();
	}
};
