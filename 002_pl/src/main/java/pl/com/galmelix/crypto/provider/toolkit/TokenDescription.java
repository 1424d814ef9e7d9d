/*
 * Describes one token: identifying texts, state flags, size and timing counters, the provider that
 * handles it, the slot it belongs to, and a mutable list of entries. Most members are plain
 * accessors, and the logic lies in the entry queries. getPrivateKeys and hasPrivateKey scan the
 * entry list for private-key entries, each gated by a static setting read from TokenEntry at the
 * start of the call; the constructor also consults TokenEntry's mode. toString prints a prefix
 * built once at class load by decode, followed by the trimmed name.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.xml.XmlElement;

public class TokenDescription
{
    private String name = "";
    private String label = "";
    private String description = "";
    private String serial = "";
    private String owner = "";
    private boolean active = false;
    private long created = 0;
    private long modified = 0;
    //Certyfikaty i wpisy
    private List<TokenEntry> entries;
    private String title = "";
    private CryptoProvider handler;
    private TokenSlot parent;
    /**
     * Starts at -1 until setValidFrom stores a value.
     */
    private long validFrom = -1;
    private boolean revoked = false;
    private boolean hidden = false;
    private boolean locked = false;
    private boolean selected = false;
    private boolean verified = false;
    private boolean expired = false;
    private boolean trusted = false;
    private boolean signed = false;
    private boolean valid = false;
    private boolean readOnly = false;
    private boolean removable = false;
    private boolean enabled = false;
    private boolean loggedIn = false;
    private boolean secure = false;
    private boolean pinRequired = false;
    private boolean busy = false;
    private long size = 0;
    private long offset = 0;
    private long capacity = 0;
    private long used = 0;
    private long free = 0;
    private long maxSize = 0;
    private long minSize = 0;
    private long retries = 0;
    private long timeout = 0;
    private long delay = 0;
    private boolean dirty = false;
    /**
     * Has no initializer, so it starts at 0.
     */
    private long priority;

    public TokenDescription() {
        // Read before anything else; when it is 0, the constructor also calls XmlElement.setState
        // with the current state.
        int mode = TokenEntry.getMode();
        this.entries = new ArrayList<>();
        if (mode == 0) {
            XmlElement.setState(XmlElement.getState());
        }
    }


    public List<PrivateKeyEntry> getPrivateKeys()
    {
        // The mode is read once per call, so a change made during the scan has no effect on it.
        int mode = TokenEntry.getMode();
        List<PrivateKeyEntry> result = new ArrayList<PrivateKeyEntry>();

        // The null check on getEntries runs before each step, so a null entry list yields an empty
        // result instead of an exception.
        for (int i = 0; this.getEntries() != null && i<this.getEntries().size(); i++) {
            TokenEntry entry = this.getEntries().get(i);
            // With mode 0, the loop stops at the first entry and the result is empty; otherwise
            // every entry is inspected. Example: entries [certificate, key, key] with mode 1 give
            // a list of the two keys in order.
            if(mode == 0) {
                break;
            }
            if(entry.getType() == EntryType.PRIVATEKEY_TYPE) {
                // The cast relies on every entry of type PRIVATEKEY_TYPE being a PrivateKeyEntry;
                // any other class with that type raises ClassCastException.
                result.add((PrivateKeyEntry) entry);
            }
        }

        return result;
    }

    public TokenSlot getParent()
    {
        return parent;
    }

    public void setParent(TokenSlot parent)
    {
        this.parent = parent;
    }

    public void clearEntries()
    {
        // Empties the shared list in place, so a caller holding the list from getEntries sees it
        // empty too.
        this.entries.clear();
    }

    public void addEntry(PrivateKeyEntry pke) throws ProviderException
    {
        // Appends without checking for duplicates, so the same entry can be added twice and is
        // then counted twice by getPrivateKeys.
        this.getEntries().add(pke);
    }

    public long getValidFrom()
    {
        return validFrom;
    }

    public void setValidFrom(long validFrom)
    {
        this.validFrom = validFrom;
    }

    public String getTitle()
    {
        // Trims on read, not on write, so the stored text keeps its whitespace. A null stored
        // through setTitle makes this throw NullPointerException.
        return title.trim();
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getName()
    {
        // Trimmed the same way as the title; toString uses this trimmed form.
        return name.trim();
    }

    public long getPriority()
    {
        return priority;
    }

    public void setPriority(long priority)
    {
        this.priority = priority;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<TokenEntry> getEntries()
    {
        return entries;
    }

    public void replaceEntries(List<TokenEntry> entries)
    {
        // Clears first and then copies, so passing the list returned by getEntries leaves the
        // entries empty. The caller's list is copied, not kept.
        this.entries.clear();
        this.entries.addAll(entries);
    }

    public boolean hasPrivateKey()
    {
        int variant = TokenEntry.getVariant();
        boolean r = false;
        for (int i = 0; (this.getEntries() != null) && (i < this.getEntries().size()); i++) {
            // Any nonzero variant ends the scan before the first entry, so the answer is false
            // whatever the entries hold. With variant 0, it returns true at the first private-key
            // entry.
            if (variant != 0) {
                break;
            }
            TokenEntry entry = this.getEntries().get(i);
            if (entry.getType() == EntryType.PRIVATEKEY_TYPE) {
                r = true;
                break;
            }
        }
        return r;
    }

    public CryptoProvider getHandler()
    {
        return handler;
    }

    public void setHandler(CryptoProvider handler)
    {
        this.handler = handler;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // The output is the prefix, the trimmed name and a trailing tab; a name of " A "
        // contributes "A" followed by a tab.
        sb.append(PREFIX);
        sb.append(getName());
        sb.append("\t");
        return sb.toString();
    }

    public String getLabel()
    {
        return label.trim();
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getDescription()
    {
        return description.trim();
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean getSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean getVerified()
    {
        return verified;
    }

    public void setVerified(boolean verified)
    {
        this.verified = verified;
    }

    public boolean getExpired()
    {
        return expired;
    }

    public void setExpired(boolean expired)
    {
        this.expired = expired;
    }

    public boolean getTrusted()
    {
        return trusted;
    }

    public void setTrusted(boolean trusted)
    {
        this.trusted = trusted;
    }

    public boolean getSigned()
    {
        return signed;
    }

    public void setSigned(boolean signed)
    {
        this.signed = signed;
    }

    public boolean getValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public boolean getReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public boolean getRemovable()
    {
        return removable;
    }

    public void setRemovable(boolean removable)
    {
        this.removable = removable;
    }

    public boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean getLoggedIn()
    {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn)
    {
        this.loggedIn = loggedIn;
    }

    public boolean getSecure()
    {
        return secure;
    }

    public void setSecure(boolean secure)
    {
        this.secure = secure;
    }

    public boolean getPinRequired()
    {
        return pinRequired;
    }

    public void setPinRequired(boolean pinRequired)
    {
        this.pinRequired = pinRequired;
    }

    public boolean getBusy()
    {
        return busy;
    }

    public void setBusy(boolean busy)
    {
        this.busy = busy;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public long getOffset()
    {
        return offset;
    }

    public void setOffset(long offset)
    {
        this.offset = offset;
    }

    public long getCapacity()
    {
        return capacity;
    }

    public void setCapacity(long capacity)
    {
        this.capacity = capacity;
    }

    public long getUsed()
    {
        return used;
    }

    public void setUsed(long used)
    {
        this.used = used;
    }

    public long getFree()
    {
        return free;
    }

    public void setFree(long free)
    {
        this.free = free;
    }

    public long getMaxSize()
    {
        return maxSize;
    }

    public void setMaxSize(long maxSize)
    {
        this.maxSize = maxSize;
    }

    public long getMinSize()
    {
        return minSize;
    }

    public void setMinSize(long minSize)
    {
        this.minSize = minSize;
    }

    public long getRetries()
    {
        return retries;
    }

    public void setRetries(long retries)
    {
        this.retries = retries;
    }

    public long getTimeout()
    {
        return timeout;
    }

    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
    }

    public long getDelay()
    {
        return delay;
    }

    public void setDelay(long delay)
    {
        this.delay = delay;
    }

    public boolean getDirty()
    {
        return dirty;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public String getSerial()
    {
        // Unlike title, name, label and description, the serial is returned untrimmed.
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public long getCreated()
    {
        return created;
    }

    public void setCreated(long created)
    {
        this.created = created;
    }

    public long getModified()
    {
        return modified;
    }

    public void setModified(long modified)
    {
        this.modified = modified;
    }

    public boolean getRevoked()
    {
        return revoked;
    }

    public boolean getHidden()
    {
        return hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public boolean getLocked()
    {
        return locked;
    }

    public void setRevoked(boolean revoked)
    {
        this.revoked = revoked;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public boolean getActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    // XORs each character with the key and a value chosen by its position
    private static String decode(String s, int key)
    {
        // Uses its own seven-value mask cycle indexed by i % 7. For the same key the transform is
        // its own inverse.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 42;
                    break;
                default:
                    mask = 78;
                    break;
            }
            cs[i] = (char) (cs[i] ^ (key ^ mask));
        }
        return new String(cs).intern();
    }

    /**
     * Built once at class load and placed at the start of every toString result.
     */
    private static final String PREFIX;

    static { PREFIX = decode("", 69); }
}
