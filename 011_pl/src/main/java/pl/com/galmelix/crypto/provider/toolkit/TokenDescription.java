/*
 * Describes one token: identity strings, slot number, status flags, PIN length limits, memory
 * figures and versions. It also holds a list of the token's items and two CryptoProvider
 * references. Most members are plain accessors, and the getters for name, alias, serial and model
 * trim on read. Both private-key queries filter the item list by PRIVATEKEY_TYPE. They and the
 * constructor read XmlNodeBase's static string table, and the constructor replaces that table with
 * a one-slot array whenever it is non-null. toString puts a constant, built once by the static
 * block, in front of the name.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Opisuje token wraz z listą jego obiektów (certyfikaty, klucze)
 */
public class TokenDescription {
    /* nazwa tokenu */
    private String name = "";
    /**
     * Identity strings start empty rather than null, so the trimming getters work until a setter
     * stores null.
     */
    private String serial = "";
    private String model = "";
    private String label = "";
    private String manufacturer = "";
    private boolean valid = false;

    /**
     * Both start at 0 and change only through their setters; no logic here reads them.
     */
    private long slotNumber = 0;
    private long freeSpace = 0;

    private String alias = "";

    /**
     * The constructor sets every status flag below to false explicitly.
     */
    private boolean ready;

    private boolean locked;

    private boolean readOnly;

    private boolean loggedIn;

    private boolean pinRequired;

    private boolean removable;

    private boolean secured;

    private boolean multiSession;

    private boolean tokenPresent;

    private boolean pinLocked;

    private boolean initialized;

    private boolean active;

    private boolean connected;

    private boolean enabled;

    private boolean busy;

    private boolean removed;

    /**
     * The constructor zeroes the PIN limits, memory figures and versions; no method compares
     * minimum to maximum or free to total.
     */
    private long maxPinLength;

    private long minPinLength;

    private long totalMemory;

    private long freeMemory;

    private long maxPublicMemory;

    private long freePublicMemory;

    private long maxPrivateMemory;

    private long freePrivateMemory;

    private long hardwareVersion;
    private long firmwareVersion;

    private boolean sessionOpen;

    /**
     * The constructor does not touch timeout, so it keeps the default 0 until setTimeout is
     * called.
     */
    private long timeout;

    /* dostawca metod kryptograficznych */
    private CryptoProvider provider;

    /* lista dołaczonych obiektów */
    private List<TokenItem> items = new ArrayList<TokenItem>();

    /* referencja do wlasciciela */
    private CryptoProvider parent;

    /**
     * Set to -1 by the constructor, not by this declaration.
     */
    private long timestamp;

    /* stałe opisuja klase */

    private static final String TOKEN_PREFIX;

    static {
        /* odszyfrowanie napisu */
        char[] chars = "".toCharArray();
        // Each character of the constant is XORed with 19 combined with a key that repeats every
        // seven positions, so position 7 reuses the position-0 key of 12.
        int pos = 0;
        do {
            int key;
            switch (pos % 7) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 92;
                    break;
                case 4:
                    key = 51;
                    break;
                case 5:
                    key = 50;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (19 ^ key));
            pos++;
        } while (pos < chars.length);
        // Interned and assigned once; toString reads it on every call.
        TOKEN_PREFIX = new String(chars).intern();
    }

    public TokenDescription() {
        // The table is read before any field is set. If it is non-null, it is replaced with a new
        // one-element array. Later calls to getPrivateKeys and containsPrivateKey will also find
        // it non-null.
        String[] stringTable = XmlNodeBase.getStrings();
        this.timestamp = -1;
        this.ready = false;
        this.locked = false;
        this.readOnly = false;
        this.loggedIn = false;
        this.pinRequired = false;
        this.removable = false;
        this.secured = false;
        this.multiSession = false;
        this.tokenPresent = false;
        this.pinLocked = false;
        this.initialized = false;
        this.active = false;
        this.connected = false;
        this.enabled = false;
        this.busy = false;
        this.removed = false;
        this.maxPinLength = 0;
        this.minPinLength = 0;
        this.totalMemory = 0;
        this.freeMemory = 0;
        this.maxPublicMemory = 0;
        this.freePublicMemory = 0;
        this.maxPrivateMemory = 0;
        this.freePrivateMemory = 0;
        this.hardwareVersion = 0;
        this.firmwareVersion = 0;
        this.sessionOpen = false;
        if (stringTable != null) {
            XmlNodeBase.setStrings(new String[1]);
        }

    }

    /**
     * Walks the items by index and collects each item whose type is PRIVATEKEY_TYPE, cast to
     * PrivateKeyItem. The XmlNodeBase table is read once at the start. When it is non-null, the
     * loop breaks before the first item and the result is empty. Example: items [certificate, key,
     * key] with a null table give counter values 0 to 2 and a result holding the two keys.
     */
    public List<PrivateKeyItem> getPrivateKeys() {
        List<PrivateKeyItem> result = new ArrayList<PrivateKeyItem>();
        String[] stringTable = XmlNodeBase.getStrings();
        int counter = 0;
        while (this.getItems() != null && counter < this.getItems().size()) {
            TokenItem item = this.getItems().get(counter);
        /* szukaj kluczy */
            if (stringTable != null) {
                break;
            }
            if (item.getType() == ItemType.PRIVATEKEY_TYPE) {
                result.add((PrivateKeyItem) item);
            }
            ++counter;
        }
        return result;
    }

    public CryptoProvider getParent() {
        return this.parent;
    }

    /**
     * parent and provider are separate references; setting one leaves the other unchanged.
     */
    public void setParent(CryptoProvider node) {
        this.parent = node;
    }

    public void clearItems() {
        this.items.clear();
    }

    /**
     * Appends to the same list that getItems returns, so anyone holding that list sees the new
     * item.
     */
    public void addItem(PrivateKeyItem item) throws ProviderException {
        this.getItems().add(item);
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Trims on read, so a null alias stored through setAlias makes this throw
     * NullPointerException.
     */
    public String getAlias() {
        return alias.trim();
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return this.name.trim();
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setName(String tokenName) {
        this.name = tokenName;
    }

    /**
     * Returns the internal list itself, not a copy; changes made through it change this token's
     * items.
     */
    public List<TokenItem> getItems() {
        return items;
    }

    /**
     * Clears the existing list and copies the given elements into it, so the list instance from
     * getItems stays the same. A null argument empties the list and then throws
     * NullPointerException from addAll.
     */
    public void setItems(List<TokenItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Returns true at the first PRIVATEKEY_TYPE item. The table check runs inside the loop, so a
     * non-null XmlNodeBase table returns false as soon as the items list exists, even when it
     * holds a key. An empty list breaks out of the loop and also returns false.
     */
    public boolean containsPrivateKey() {
        String[] stringTable = XmlNodeBase.getStrings();
        int counter = 0;
        while (this.getItems() != null) {
            if (stringTable != null) {
                return false;
            }
            if (counter >= this.getItems().size()) {
                break;
            }
            TokenItem item = this.getItems().get(counter);
        /* szukaj kluczy */
            if (item.getType() == ItemType.PRIVATEKEY_TYPE) {
                return true;
            }
            ++counter;
        }
        return false;
    }

    public CryptoProvider getProvider() {
        return provider;
    }

    public void setProvider(CryptoProvider aProvider) {
        provider = aProvider;
    }

    @Override
    public String toString() {
        // Builds the prefix, the trimmed name and a trailing tab; a name of " A " yields the
        // prefix followed by "A" and a tab.
        StringBuffer buf = new StringBuffer();
        buf.append(TOKEN_PREFIX);
        buf.append(this.getName()).append("\t");
        return buf.toString();
    }

    public String getSerial() {
        return serial.trim();
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getModel() {
        return model.trim();
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isPinRequired() {
        return pinRequired;
    }

    public void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public boolean isMultiSession() {
        return multiSession;
    }

    public void setMultiSession(boolean multiSession) {
        this.multiSession = multiSession;
    }

    public boolean isTokenPresent() {
        return tokenPresent;
    }

    public void setTokenPresent(boolean tokenPresent) {
        this.tokenPresent = tokenPresent;
    }

    public boolean isPinLocked() {
        return pinLocked;
    }

    public void setPinLocked(boolean pinLocked) {
        this.pinLocked = pinLocked;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public long getMaxPinLength() {
        return maxPinLength;
    }

    public void setMaxPinLength(long maxPinLength) {
        this.maxPinLength = maxPinLength;
    }

    public long getMinPinLength() {
        return minPinLength;
    }

    public void setMinPinLength(long minPinLength) {
        this.minPinLength = minPinLength;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public long getMaxPublicMemory() {
        return maxPublicMemory;
    }

    public void setMaxPublicMemory(long maxPublicMemory) {
        this.maxPublicMemory = maxPublicMemory;
    }

    public long getFreePublicMemory() {
        return freePublicMemory;
    }

    public void setFreePublicMemory(long freePublicMemory) {
        this.freePublicMemory = freePublicMemory;
    }

    public long getMaxPrivateMemory() {
        return maxPrivateMemory;
    }

    public void setMaxPrivateMemory(long maxPrivateMemory) {
        this.maxPrivateMemory = maxPrivateMemory;
    }

    public long getFreePrivateMemory() {
        return freePrivateMemory;
    }

    public void setFreePrivateMemory(long freePrivateMemory) {
        this.freePrivateMemory = freePrivateMemory;
    }

    public long getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(long hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public long getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(long firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public boolean isSessionOpen() {
        return sessionOpen;
    }

    public void setSessionOpen(boolean sessionOpen) {
        this.sessionOpen = sessionOpen;
    }

    /**
     * Unlike name, alias, serial and model, label and manufacturer are returned untrimmed.
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public long getSlotNumber() {
        return slotNumber;
    }

    public void setSlotNumber(long oNumber) {
        this.slotNumber = oNumber;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    /**
     * ready is changed through setReady, which appears further down.
     */
    public boolean isReady() {
        return ready;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Starts false and changes only through setValid.
     */
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
