package pl.com.galmelix.crypto.provider.toolkit;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.xml.XmlNodeHolder;

/**
 * <p>
 * This class contains smartcard parameters: <tt>CK_TOKEN_INFO</tt> fields from the PKCS11 standard,
 * the objects present on the token and the session state.
 * </p>
 *
 * @see TokenObject
 * @see TokenInfo
 **/
public class TokenDescription {
    /**
     * Smartcard name.
     */
    private String name = "";

    /**
     * Smartcard serial number as it appears in <i>PKCS11</i> standard.
     */
    private String serialNumber = "";

    /**
     * Smartcard model as it appears in <i>PKCS11</i> standard.
     */
    private String model = "";

    /**
     * Smartcard label as it appears in <i>PKCS11</i> standard.
     */
    private String label = "";

    /**
     * Smartcard version as it appears in <i>PKCS11</i> standard.
     */
    private String version = "";

    /**
     * <code>True</code> if no operation on a token can modify its contents.
     *
     * @see #initialized
     * @see #loggedIn
     */
    private boolean readOnly = false;

    /**
     * Smartcard total memory as it appears in <i>PKCS11</i> standard.
     */
    private long totalMemory = 0;

    /**
     * Smartcard free memory as it appears in <i>PKCS11</i> standard.
     */
    private long freeMemory = 0;

    /**
     * Short case specific description of this object.
     */
    private String description = "";

    /**
     * {@link CryptoProvider} callback interface.
     */
    private CryptoProvider callback;

    /**
     * Objects stored on the token.
     */
    private List<TokenObject> objects = new ArrayList<>();

    /**
     * Link to the token info object.
     */
    private TokenInfo info;

    /**
     * Session Id.
     */
    private long sessionId = -1;

    /**
     * <code>True</code> if user is currently logged on with an user PIN.
     */
    private boolean loggedIn = false;

    /**
     * <code>True</code> if the token is initialized.
     */
    private boolean initialized = false;

    /**
     * <code>True</code> if a Pin is locked.
     */
    private boolean locked = false;

    /**
     * <code>True</code> if the token is removable.
     */
    private boolean removable = false;

    /**
     * <code>True</code> if the user PIN is set.
     */
    private boolean userPinSet = false;

    /**
     * <code>True</code> if token is writable.
     */
    private boolean writable = false;

    /**
     * <code>True</code> if a login is required.
     */
    private boolean loginRequired = false;

    /**
     * <code>True</code> if the token supports protected authentication path.
     */
    private boolean protectedAuthPath;

    private boolean dualPurpose;

    private boolean rngAvailable;

    private boolean clockPresent;

    private boolean keyGenSupported;
    private boolean displayPresent;
    private boolean keypadPresent;
    private boolean touchSensorPresent;

    private boolean biometricPresent;

    private long maxSessionCount;
    private long freeSessionCount;
    private long maxRwSessionCount;
    private long totalPublicMemory;
    private long freePublicMemory;
    private long totalPrivateMemory;
    private long freePrivateMemory;
    private long minPinLength;
    private long firmwareVersion;
    private long clockTime;

    /**
     * <code>True</code> if the token is present in its slot.
     */
    private boolean tokenPresent = false;

    /**
     * Timestamp of the last login.
     */
    private long lastLogin;

    /**
     * Prefix used by {@link #toString()}.
     */
    private static final String tag;

    static {
        tag = decode("");
    }

    public TokenDescription() {
        if (TokenObject.isEnabled()) {
            XmlNodeHolder.setGuard(XmlNodeHolder.getGuardValue() + 1);
        }
    }

    public List<KeyObject> getPrivateKeys() {
        List<KeyObject> list = new ArrayList<>();

        if (TokenObject.isDisabled()) {
            for (int i = 0; getObjects() != null && i < getObjects().size(); i++) {
                TokenObject o = getObjects().get(i);
                if (o.getType() == ObjectType.PRIVATEKEY_TYPE) {
                    list.add((KeyObject) o);
                }
            }
        }

        return list;
    }

    public TokenInfo getInfo() {
        return info;
    }

    public void setInfo(TokenInfo tokenInfo) {
        this.info = tokenInfo;
    }

    public void clearObjects() {
        objects.clear();
    }

    public void addObject(KeyObject tokenObject) throws ProviderException {
        getObjects().add(tokenObject);
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getDescription() {
        return description.trim();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name.trim();
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(long timestamp) {
        this.lastLogin = timestamp;
    }


    public void setName(String name) {
        this.name = name;
    }

    public List<TokenObject> getObjects() {
        return objects;
    }

    public void setObjects(List<TokenObject> objects) {
        this.objects.clear();
        this.objects.addAll(objects);
    }

    public boolean hasPrivateKey() {
        boolean result = false;
        if (!TokenObject.isEnabled()) {
            for (int i = 0; getObjects() != null && i < getObjects().size(); i++) {
                TokenObject o = getObjects().get(i);
                if (o.getType() == ObjectType.PRIVATEKEY_TYPE) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * @return a reference to callback interface in PKCS11 proxy
     */
    public CryptoProvider getCallback() {
        return callback;
    }

    /**
     * Registers a new callback interface in PKCS11 proxy.
     *
     * @param PkProxy implementation of PKCS11
     */
    public void setCallback(CryptoProvider PkProxy) {
        this.callback = PkProxy;
    }

    /**
     * @return objects simple representation
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(tag + getName() + "\t");

        return sb.toString();
    }

    /**
     * @return smartcard serial number as it appears in <i>PKCS11</i> standard
     */

    public String getSerialNumber() {
        return serialNumber.trim();
    }

    /**
     * @param serialNumber smartcard serial number as it appears in <i>PKCS11</i> standard
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * @return smartcard model as it appears in <i>PKCS11</i> standard
     */
    public String getModel() {
        return model.trim();
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * @return true if the token could be physically removable from the slot
     */
    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    /**
     * @return true if the user PIN is set
     */
    public boolean isUserPinSet() {
        return userPinSet;
    }

    public void setUserPinSet(boolean userPinSet) {
        this.userPinSet = userPinSet;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    /**
     * @return true if a login is required
     */
    public boolean isLoginRequired() {
        return loginRequired;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public boolean isProtectedAuthPath() {
        return protectedAuthPath;
    }

    public void setProtectedAuthPath(boolean protectedAuthPath) {
        this.protectedAuthPath = protectedAuthPath;
    }

    public boolean isDualPurpose() {
        return dualPurpose;
    }

    public void setDualPurpose(boolean dualPurpose) {
        this.dualPurpose = dualPurpose;
    }

    public boolean isRngAvailable() {
        return rngAvailable;
    }

    public void setRngAvailable(boolean rngAvailable) {
        this.rngAvailable = rngAvailable;
    }

    public boolean isClockPresent() {
        return clockPresent;
    }

    public void setClockPresent(boolean clockPresent) {
        this.clockPresent = clockPresent;
    }

    public boolean isKeyGenSupported() {
        return keyGenSupported;
    }

    public void setKeyGenSupported(boolean keyGenSupported) {
        this.keyGenSupported = keyGenSupported;
    }

    public boolean isDisplayPresent() {
        return displayPresent;
    }

    public void setDisplayPresent(boolean displayPresent) {
        this.displayPresent = displayPresent;
    }

    public boolean isKeypadPresent() {
        return keypadPresent;
    }

    public void setKeypadPresent(boolean keypadPresent) {
        this.keypadPresent = keypadPresent;
    }

    public boolean isTouchSensorPresent() {
        return touchSensorPresent;
    }

    public void setTouchSensorPresent(boolean touchSensorPresent) {
        this.touchSensorPresent = touchSensorPresent;
    }

    public boolean isBiometricPresent() {
        return biometricPresent;
    }

    public void setBiometricPresent(boolean biometricPresent) {
        this.biometricPresent = biometricPresent;
    }

    public long getMaxSessionCount() {
        return maxSessionCount;
    }

    public void setMaxSessionCount(long maxSessionCount) {
        this.maxSessionCount = maxSessionCount;
    }

    public long getFreeSessionCount() {
        return freeSessionCount;
    }

    public void setFreeSessionCount(long freeSessionCount) {
        this.freeSessionCount = freeSessionCount;
    }

    public long getMaxRwSessionCount() {
        return maxRwSessionCount;
    }

    public void setMaxRwSessionCount(long maxRwSessionCount) {
        this.maxRwSessionCount = maxRwSessionCount;
    }

    public long getTotalPublicMemory() {
        return totalPublicMemory;
    }

    public void setTotalPublicMemory(long totalPublicMemory) {
        this.totalPublicMemory = totalPublicMemory;
    }

    public long getFreePublicMemory() {
        return freePublicMemory;
    }

    public void setFreePublicMemory(long freePublicMemory) {
        this.freePublicMemory = freePublicMemory;
    }

    public long getTotalPrivateMemory() {
        return totalPrivateMemory;
    }

    public void setTotalPrivateMemory(long totalPrivateMemory) {
        this.totalPrivateMemory = totalPrivateMemory;
    }

    public long getFreePrivateMemory() {
        return freePrivateMemory;
    }

    public void setFreePrivateMemory(long freePrivateMemory) {
        this.freePrivateMemory = freePrivateMemory;
    }

    public long getMinPinLength() {
        return minPinLength;
    }

    public void setMinPinLength(long minPinLength) {
        this.minPinLength = minPinLength;
    }

    public long getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(long firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public long getClockTime() {
        return clockTime;
    }

    public void setClockTime(long clockTime) {
        this.clockTime = clockTime;
    }


    public boolean isTokenPresent() {
        return tokenPresent;
    }

    public void setTokenPresent(boolean tokenPresent) {
        this.tokenPresent = tokenPresent;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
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

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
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

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 66;
                    break;
                case 4:
                    key = 69;
                    break;
                case 5:
                    key = 27;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (41 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
