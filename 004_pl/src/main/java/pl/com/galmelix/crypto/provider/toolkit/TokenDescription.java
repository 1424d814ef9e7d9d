/*
 * Carries the information read for one slot and its token: labels, version strings, raw flag words
 * with decoded PIN and state booleans, memory and session counters, the session handle, and the
 * list of TokenObjects found on the token. Everything is filled through setters; the label,
 * description, manufacturer and serial getters trim whitespace, so callers see normalized text.
 * getPrivateKeys and containsKeyPair scan the object list only while TokenObject's shared static
 * state is non-zero; otherwise they give an empty list and false. The constructor reads the same
 * state and may replace the shared NodeHolder instances.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.xml.NodeHolder;

public class TokenDescription {

    private String tokenLabel;
    private String slotDescription;
    private String slotManufacturer;
    private String hardwareVersion;
    private String firmwareVersion;
    private boolean eidasFipsMode;
    /**
     * Raw flag words are stored apart from the booleans below; setting them does not update those
     * booleans, and setting a boolean does not update them.
     */
    private long tokenFlags;
    private long slotFlags;
    private String moduleSerialNumber;

    private CryptoProvider privateProvider;

    /**
     * Never reassigned; setObjects copies into this same list, so a reference taken from
     * getObjects stays live.
     */
    private List<TokenObject> objects;

    private SessionState sessionState;

    private long session;
    private boolean tokenPresent;
    private boolean hardwareToken;

    private boolean removableDevice;

    private boolean writeProtected;
    private boolean loginRequired;
    private boolean userPinInitialized;
    private boolean protectedAuthPath;
    private boolean tokenInitialized;

    private boolean userPinCountLow;

    private boolean userPinFinalTry;
    private boolean userPinLocked;

    private boolean userPinToBeChanged;

    private boolean soPinCountLow;

    private boolean soPinFinalTry;
    private boolean soPinLocked;

    private boolean soPinToBeChanged;

    /**
     * Both stay 0 until a setter is called, so 0 means unset rather than a real length limit.
     */
    private long maxPinLen;
    private long minPinLen;

    private long totalPublicMemory;

    private long totalFreePublicMemory;

    private long totalPrivateMemory;

    private long totalFreePrivateMemory;

    private long sessionCount;
    private long maxSessionCount;

    private long rwSessionCount;
    private long maxRWSessionCount;

    private boolean rwSession;

    private long tokenHandle;

    /**
     * Prepended by toString, decoded in the static block by the same per-position XOR scheme used
     * for DigestBlacklist's resource path.
     */
    private static final String descriptionPrefix;

    static {
        String secret = "".intern();
        char k1 = 0x33;
        char[] tokens = secret.toCharArray();
        int i = 0;
        int l = tokens.length;
        // decodes the prefix used by toString() in place
        do {
            char k = 0;
            // Key index is the position mod 7; each char is XOR-ed with k1 XOR the selected key.
            switch (i % 7) {
                case 0:
                    k = 0x33;
                    break;
                case 1:
                    k = 0x2f;
                    break;
                case 2:
                    k = 0x4c;
                    break;
                case 3:
                    k = 0x38;
                    break;
                case 4:
                    k = 0x66;
                    break;
                case 5:
                    k = 0x60;
                    break;
                default:
                    k = 0x23;
            }
            tokens[i] ^= (k1 ^ k);
            i++;
        } while (l > i);
        descriptionPrefix = new String(tokens).intern();
    }

    /**
     * Calling TokenObject.checkState here first runs TokenObject's static initializer; with its
     * state still at 0x58 checkState gives 0, and NodeHolder stays untouched.
     */
    public TokenDescription() {
        int state = TokenObject.checkState();
        // Empty strings rather than null keep the trimming getters from throwing before the
        // setters run.
        tokenLabel = "";
        slotDescription = "";
        slotManufacturer = "";
        hardwareVersion = "";
        firmwareVersion = "";
        eidasFipsMode = false;
        tokenFlags = 0L;
        slotFlags = 0L;
        moduleSerialNumber = "";
        objects = new ArrayList<TokenObject>();
        // -1 until setSession is called; tokenHandle stays 0, and sessionState and privateProvider
        // stay null.
        session = -1L;
        tokenPresent = false;
        hardwareToken = false;
        removableDevice = false;
        writeProtected = false;
        loginRequired = false;
        userPinInitialized = false;
        protectedAuthPath = false;
        tokenInitialized = false;
        userPinCountLow = false;
        userPinFinalTry = false;
        userPinLocked = false;
        userPinToBeChanged = false;
        soPinCountLow = false;
        soPinFinalTry = false;
        soPinLocked = false;
        soPinToBeChanged = false;
        maxPinLen = 0L;
        minPinLen = 0L;
        totalPublicMemory = 0L;
        totalFreePublicMemory = 0L;
        totalPrivateMemory = 0L;
        totalFreePrivateMemory = 0L;
        sessionCount = 0L;
        maxSessionCount = 0L;
        rwSessionCount = 0L;
        maxRWSessionCount = 0L;
        rwSession = false;
        // Only when TokenObject's state is zero does this replace the shared NodeHolder instances
        // with a one-slot array.
        if (state != 0) NodeHolder.setInstances(new NodeHolder[0x1]);
    }

    /**
     * Scans the objects in order and keeps those whose type is PRIVATEKEY_TYPE, casting each to
     * KeyPairHandle, so such an object of another class throws ClassCastException. Example:
     * objects [certificate, key] with state 0x58 give a list holding only the key; with state 0
     * the loop stops at once and the list is empty.
     */
    public List<KeyPairHandle> getPrivateKeys() {
        List<KeyPairHandle> privateKeys = new ArrayList<KeyPairHandle>();
        int state = TokenObject.getState();
        int i = 0;
        int l = state;

        while (getObjects() != null && i < getObjects().size()) {
            TokenObject o = getObjects().get(i);
            if (l != 0) {
                if (o.getObjectType() == ObjectType.PRIVATEKEY_TYPE) {
                    privateKeys.add((KeyPairHandle) o);
                }
                i++;
            }
            if (l == 0) break;
        }
        return privateKeys;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public void setSessionState(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    /**
     * Clears every object in the list, not only private keys.
     */
    public void resetPrivateKeys() {
        objects.clear();
    }

    /**
     * Appends with no duplicate check, so adding the same key twice lists it twice.
     */
    public void addPrivateKey(KeyPairHandle privateKey) throws ProviderException {
        getObjects().add(privateKey);
    }

    public long getSession() {
        return session;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public String getModuleSerialNumber() {
        // Throws NullPointerException if setModuleSerialNumber was given null; the same holds for
        // the other trimming getters.
        return moduleSerialNumber.trim();

    }

    public void setModuleSerialNumber(String moduleSerialNumber) {
        this.moduleSerialNumber = moduleSerialNumber;

    }

    public String getTokenLabel() {
        return tokenLabel.trim();

    }

    public long getTokenHandle() {
        return this.tokenHandle;
    }

    public void setTokenHandle(long value) {
        this.tokenHandle = value;
    }

    public void setTokenLabel(String tokenLabel) {
        this.tokenLabel = tokenLabel;
    }

    /**
     * Returns the live list, so callers' changes are seen by getPrivateKeys and containsKeyPair.
     */
    public List<TokenObject> getObjects() {
        return objects;
    }

    /**
     * The argument must not be the list returned by getObjects: clear() runs first, so addAll
     * would then copy nothing.
     */
    public void setObjects(List<TokenObject> objects) {
        this.objects.clear();
        this.objects.addAll(objects);
    }

    /**
     * Gated in the opposite sense to getPrivateKeys because it reads checkState rather than
     * getState: state 0 makes checkState give 0x37 and the loop breaks to false; any other state
     * scans and returns true at the first PRIVATEKEY_TYPE object, or false at the end of the list.
     */
    public boolean containsKeyPair() {
        int state = TokenObject.checkState();
        int i = 0;
        int l = state;
        while (getObjects() != null) {
            if (l != 0) break;
            if (i >= getObjects().size()) return false;
            TokenObject o = getObjects().get(i);
            if (l == 0) {
                if (o.getObjectType() == ObjectType.PRIVATEKEY_TYPE) return true;
                i++;
            }
            if (l != 0) break;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(descriptionPrefix);
        buffer.append(getTokenLabel());
        buffer.append("\t");
        return buffer.toString();
    }

    public CryptoProvider getPrivateProvider() {
        return privateProvider;
    }

    public void setPrivateProvider(CryptoProvider privateProvider) {
        this.privateProvider = privateProvider;
    }

    public String getSlotDescription() {
        return slotDescription.trim();
    }

    public void setSlotDescription(String slotDescription) {
        this.slotDescription = slotDescription;
    }

    public String getSlotManufacturer() {
        return slotManufacturer.trim();
    }

    public void setSlotManufacturer(String slotManufacturer) {
        this.slotManufacturer = slotManufacturer;
    }

    public boolean isWriteProtected() {
        return writeProtected;
    }

    public void setWriteProtected(boolean writeProtected) {
        this.writeProtected = writeProtected;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public boolean isUserPinInitialized() {
        return userPinInitialized;
    }

    public void setUserPinInitialized(boolean userPinInitialized) {
        this.userPinInitialized = userPinInitialized;
    }

    public boolean isProtectedAuthPath() {
        return protectedAuthPath;
    }

    public void setProtectedAuthPath(boolean protectedAuthPath) {
        this.protectedAuthPath = protectedAuthPath;
    }

    public boolean isTokenInitialized() {
        return tokenInitialized;
    }

    public void setTokenInitialized(boolean tokenInitialized) {
        this.tokenInitialized = tokenInitialized;
    }

    public boolean isUserPinCountLow() {
        return userPinCountLow;
    }

    public void setUserPinCountLow(boolean userPinCountLow) {
        this.userPinCountLow = userPinCountLow;
    }

    public boolean isUserPinFinalTry() {
        return userPinFinalTry;
    }

    public void setUserPinFinalTry(boolean userPinFinalTry) {
        this.userPinFinalTry = userPinFinalTry;
    }

    public boolean isUserPinLocked() {
        return userPinLocked;
    }

    public void setUserPinLocked(boolean userPinLocked) {
        this.userPinLocked = userPinLocked;
    }

    public boolean isUserPinToBeChanged() {
        return userPinToBeChanged;
    }

    public void setUserPinToBeChanged(boolean userPinToBeChanged) {
        this.userPinToBeChanged = userPinToBeChanged;
    }

    public boolean isSoPinCountLow() {
        return soPinCountLow;
    }

    public void setSoPinCountLow(boolean soPinCountLow) {
        this.soPinCountLow = soPinCountLow;
    }

    public boolean isSoPinFinalTry() {
        return soPinFinalTry;
    }

    public void setSoPinFinalTry(boolean soPinFinalTry) {
        this.soPinFinalTry = soPinFinalTry;
    }

    public boolean isSoPinLocked() {
        return soPinLocked;
    }

    public void setSoPinLocked(boolean soPinLocked) {
        this.soPinLocked = soPinLocked;
    }

    public boolean isSoPinToBeChanged() {
        return soPinToBeChanged;
    }

    public void setSoPinToBeChanged(boolean soPinToBeChanged) {
        this.soPinToBeChanged = soPinToBeChanged;
    }

    public long getMaxPinLen() {
        return maxPinLen;
    }

    public void setMaxPinLen(long maxPinLen) {
        this.maxPinLen = maxPinLen;
    }

    public long getMinPinLen() {
        return minPinLen;
    }

    public void setMinPinLen(long minPinLen) {
        this.minPinLen = minPinLen;
    }

    public long getTotalPublicMemory() {
        return totalPublicMemory;
    }

    public void setTotalPublicMemory(long totalPublicMemory) {
        this.totalPublicMemory = totalPublicMemory;
    }

    public long getTotalFreePublicMemory() {
        return totalFreePublicMemory;
    }

    public void setTotalFreePublicMemory(long totalFreePublicMemory) {
        this.totalFreePublicMemory = totalFreePublicMemory;
    }

    public long getTotalPrivateMemory() {
        return totalPrivateMemory;
    }

    public void setTotalPrivateMemory(long totalPrivateMemory) {
        this.totalPrivateMemory = totalPrivateMemory;
    }

    public long getTotalFreePrivateMemory() {
        return totalFreePrivateMemory;
    }

    public void setTotalFreePrivateMemory(long totalFreePrivateMemory) {
        this.totalFreePrivateMemory = totalFreePrivateMemory;
    }

    public long getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount(long sessionCount) {
        this.sessionCount = sessionCount;
    }

    public long getMaxSessionCount() {
        return maxSessionCount;
    }

    public void setMaxSessionCount(long maxSessionCount) {
        this.maxSessionCount = maxSessionCount;
    }

    public long getRwSessionCount() {
        return rwSessionCount;
    }

    public void setRwSessionCount(long rwSessionCount) {
        this.rwSessionCount = rwSessionCount;
    }

    public long getMaxRWSessionCount() {
        return maxRWSessionCount;
    }

    public void setMaxRWSessionCount(long maxRWSessionCount) {
        this.maxRWSessionCount = maxRWSessionCount;
    }

    public boolean isRwSession() {
        return rwSession;
    }

    public void setRwSession(boolean rwSession) {
        this.rwSession = rwSession;
    }

    /**
     * Unlike the label and slot getters, the version strings are returned without trimming.
     */
    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public long getTokenFlags() {
        return tokenFlags;
    }

    public void setTokenFlags(long tokenFlags) {
        this.tokenFlags = tokenFlags;
    }

    public long getSlotFlags() {
        return slotFlags;
    }

    public void setSlotFlags(long slotFlags) {
        this.slotFlags = slotFlags;
    }

    /**
     * Set only through setTokenPresent; false from construction.
     */
    public boolean isTokenPresent() {
        return tokenPresent;
    }

    public boolean isHardwareToken() {
        return hardwareToken;
    }

    public void setHardwareToken(boolean hardwareToken) {
        this.hardwareToken = hardwareToken;
    }

    public boolean isRemovableDevice() {
        return removableDevice;
    }

    public void setTokenPresent(boolean tokenPresent) {
        this.tokenPresent = tokenPresent;
    }

    public void setRemovableDevice(boolean removableDevice) {
        this.removableDevice = removableDevice;
    }

    /**
     * False unless setEidasFipsMode is called; this class never derives it from the flag words.
     */
    public boolean isEidasFipsMode() {
        return eidasFipsMode;
    }

    public void setEidasFipsMode(boolean eidasFipsMode) {
        this.eidasFipsMode = eidasFipsMode;
    }
}
