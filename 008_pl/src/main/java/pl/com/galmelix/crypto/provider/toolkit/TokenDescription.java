package pl.com.galmelix.crypto.provider.toolkit;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.xml.XmlBase;

/**
 * Token description.
 */
public class TokenDescription {

	private String tokenLabel;
	private String slotDescription;
	private String slotManufacturer;
	private CryptoProvider privateProvider;
	private String hardwareVersion;
	private String firmwareVersion;
	private boolean eidasFipsMode;
	private long tokenFlags;
	private long slotFlags;
	private String moduleSerialNumber;

	private List<TokenObject> objects;

	private Detail sessionState;

	private long session;

	private boolean tokenPresent;
	private boolean hardwareToken;
	private boolean removableDevice;
	private boolean writeProtected;
	private boolean loginRequired;
	private boolean userPinInitialized;
	private boolean protectedAuthPath;
	private boolean tokenInitialized;
	/**
	 * Wskaźnik nieudanych prób wprowadzania pin-u.
	 */
	private boolean userPinCountLow;
	private boolean userPinFinalTry;
	private boolean userPinLocked;
	private boolean userPinToBeChanged;
	private boolean soPinCountLow;
	private boolean soPinFinalTry;
	private boolean soPinLocked;
	private boolean soPinToBeChanged;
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

	private static final String LABEL_PREFIX;

	static {
		// Decodes the obfuscated text written before the token label
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 87;
				break;
			case 1:
				mask = 8;
				break;
			case 2:
				mask = 15;
				break;
			case 3:
				mask = 105;
				break;
			case 4:
				mask = 69;
				break;
			case 5:
				mask = 115;
				break;
			default:
				mask = 80;
				break;
			}
			chars[index] = (char) (chars[index] ^ (97 ^ mask));
			index++;
		} while (index < chars.length);
		LABEL_PREFIX = new String(chars).intern();
	}

	/**
	 * Default constructor
	 */
	public TokenDescription() {
		XmlBase[] options = TokenObject.getXmlOptions();
		tokenLabel = "";
		slotDescription = "";
		slotManufacturer = "";
		hardwareVersion = "";
		firmwareVersion = "";
		eidasFipsMode = false;
		tokenFlags = 0;
		slotFlags = 0;
		moduleSerialNumber = "";
		objects = new ArrayList<TokenObject>();
		tokenPresent = false;
		hardwareToken = false;
		removableDevice = false;
		writeProtected = false;
		loginRequired = false;
		userPinInitialized = false;
		protectedAuthPath = false;
		tokenInitialized = false;
		/**
		 * Wskaźnik nieudanych prób wprowadzania pin-u.
		 */
		userPinCountLow = false;
		userPinFinalTry = false;
		userPinLocked = false;
		userPinToBeChanged = false;
		soPinCountLow = false;
		soPinFinalTry = false;
		soPinLocked = false;
		soPinToBeChanged = false;
		maxPinLen = 0;
		minPinLen = 0;
		totalPublicMemory = 0;
		totalFreePublicMemory = 0;
		totalPrivateMemory = 0;
		totalFreePrivateMemory = 0;
		sessionCount = 0;
		maxSessionCount = 0;
		rwSessionCount = 0;
		maxRWSessionCount = 0;
		rwSession = false;
		session = -1L;
		if (options != null) {
			XmlBase.setInitialized(!XmlBase.isNotInitialized());
		}
	}

	/**
	 * Returns the private key objects of the token.
	 */
	public List<KeyPairRequest> getPrivateKeys() {
		XmlBase[] options = TokenObject.getXmlOptions();
		List<KeyPairRequest> results = new ArrayList<KeyPairRequest>();

		if (getObjects() != null) {
			for (int i = 0; i < getObjects().size(); i++) {
				if (options != null) {
					break;
				}
				TokenObject object = (TokenObject) getObjects().get(i);
				if (object.getType() == ObjectType.PRIVATEKEY_TYPE) {
					results.add((KeyPairRequest) object);
				}
			}
		}
		return results;
	}

	/**
	 * Returns the session state.
	 *
	 * @return
	 */
	public Detail getSessionState() {
		return sessionState;
	}

	public void setSessionState(Detail value) {
		sessionState = value;
	}

	public void resetPrivateKeys() {
		objects.clear();
	}

	public void addPrivateKey(KeyPairRequest request) throws ProviderException {
		getObjects().add(request);
	}

	/**
	 * Returns the session
	 *
	 * @return
	 */
	public long getSession() {
		return session;
	}

	public void setSession(long session) {
		this.session = session;
	}

	public String getModuleSerialNumber() {
		return moduleSerialNumber.trim();
	}

	/**
	 * @param moduleSerialNumber
	 *            The moduleSerialNumber to set.
	 */
	public void setModuleSerialNumber(String moduleSerialNumber) {
		this.moduleSerialNumber = moduleSerialNumber;
	}

	public String getTokenLabel() {
		return tokenLabel.trim();
	}

	/**
	 * @return Returns the tokenHandle.
	 */
	public long getTokenHandle() {
		return tokenHandle;
	}

	/**
	 * @param tokenHandle
	 *            The tokenHandle to set.
	 */
	public void setTokenHandle(long tokenHandle) {
		this.tokenHandle = tokenHandle;
	}

	/**
	 * @param tokenLabel
	 *            The tokenLabel to set.
	 */
	public void setTokenLabel(String tokenLabel) {
		this.tokenLabel = tokenLabel;
	}

	/**
	 * @return Returns the objects.
	 */
	public List<TokenObject> getObjects() {
		return objects;
	}

	/**
	 * @param objects
	 *            The objects to set.
	 */
	public void setObjects(List<TokenObject> objects) {
		this.objects.clear();
		this.objects.addAll(objects);
	}

	/**
	 * Check if token contains any key pair
	 *
	 * @return
	 */
	public boolean containsKeyPair() {
		XmlBase[] options = TokenObject.getXmlOptions();
		if (getObjects() != null) {
			for (int i = 0; i < getObjects().size(); i++) {
				if (options != null) {
					break;
				}
				TokenObject object = (TokenObject) getObjects().get(i);
				if (object.getType() == ObjectType.PRIVATEKEY_TYPE) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the privateProvider.
	 *
	 * @return
	 */
	public CryptoProvider getPrivateProvider() {
		return privateProvider;
	}

	/**
	 * @param privateProvider
	 *            The privateProvider to set.
	 */
	public void setPrivateProvider(CryptoProvider privateProvider) {
		this.privateProvider = privateProvider;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append(LABEL_PREFIX);
		result.append(getTokenLabel());
		result.append("\t");

		return result.toString();
	}

	/**
	 * Returns the slotDescription.
	 *
	 * @return
	 */
	public String getSlotDescription() {
		return slotDescription.trim();
	}

	/**
	 * @param slotDescription
	 *            The slotDescription to set.
	 */
	public void setSlotDescription(String slotDescription) {
		this.slotDescription = slotDescription;
	}

	public String getSlotManufacturer() {
		return slotManufacturer.trim();
	}

	/**
	 * @param slotManufacturer
	 *            The slotManufacturer to set.
	 */
	public void setSlotManufacturer(String slotManufacturer) {
		this.slotManufacturer = slotManufacturer;
	}

	/**
	 * @return Returns the writeProtected.
	 */
	public boolean isWriteProtected() {
		return writeProtected;
	}

	/**
	 * @param writeProtected
	 *            The writeProtected to set.
	 */
	public void setWriteProtected(boolean writeProtected) {
		this.writeProtected = writeProtected;
	}

	/**
	 * @return Returns the loginRequired.
	 */
	public boolean isLoginRequired() {
		return loginRequired;
	}

	/**
	 * @param loginRequired
	 *            The loginRequired to set.
	 */
	public void setLoginRequired(boolean loginRequired) {
		this.loginRequired = loginRequired;
	}

	/**
	 * @return Returns the userPinInitialized.
	 */
	public boolean isUserPinInitialized() {
		return userPinInitialized;
	}

	/**
	 * @param userPinInitialized
	 *            The userPinInitialized to set.
	 */
	public void setUserPinInitialized(boolean userPinInitialized) {
		this.userPinInitialized = userPinInitialized;
	}

	/**
	 * @return Returns the protectedAuthPath.
	 */
	public boolean isProtectedAuthPath() {
		return protectedAuthPath;
	}

	/**
	 * @param protectedAuthPath
	 *            The protectedAuthPath to set.
	 */
	public void setProtectedAuthPath(boolean protectedAuthPath) {
		this.protectedAuthPath = protectedAuthPath;
	}

	/**
	 * @return Returns the tokenInitialized.
	 */
	public boolean isTokenInitialized() {
		return tokenInitialized;
	}

	/**
	 * @param tokenInitialized
	 *            The tokenInitialized to set.
	 */
	public void setTokenInitialized(boolean tokenInitialized) {
		this.tokenInitialized = tokenInitialized;
	}

	/**
	 * @return Returns the userPinCountLow.
	 */
	public boolean isUserPinCountLow() {
		return userPinCountLow;
	}

	/**
	 * @param userPinCountLow
	 *            The userPinCountLow to set.
	 */
	public void setUserPinCountLow(boolean userPinCountLow) {
		this.userPinCountLow = userPinCountLow;
	}

	/**
	 * @return Returns the userPinFinalTry.
	 */
	public boolean isUserPinFinalTry() {
		return userPinFinalTry;
	}

	/**
	 * @param userPinFinalTry
	 *            The userPinFinalTry to set.
	 */
	public void setUserPinFinalTry(boolean userPinFinalTry) {
		this.userPinFinalTry = userPinFinalTry;
	}

	/**
	 * @return Returns the userPinLocked.
	 */
	public boolean isUserPinLocked() {
		return userPinLocked;
	}

	/**
	 * @param userPinLocked
	 *            The userPinLocked to set.
	 */
	public void setUserPinLocked(boolean userPinLocked) {
		this.userPinLocked = userPinLocked;
	}

	/**
	 * @return Returns the userPinToBeChanged.
	 */
	public boolean isUserPinToBeChanged() {
		return userPinToBeChanged;
	}

	/**
	 * @param userPinToBeChanged
	 *            The userPinToBeChanged to set.
	 */
	public void setUserPinToBeChanged(boolean userPinToBeChanged) {
		this.userPinToBeChanged = userPinToBeChanged;
	}

	/**
	 * @return Returns the soPinCountLow.
	 */
	public boolean isSoPinCountLow() {
		return soPinCountLow;
	}

	/**
	 * @param soPinCountLow
	 *            The soPinCountLow to set.
	 */
	public void setSoPinCountLow(boolean soPinCountLow) {
		this.soPinCountLow = soPinCountLow;
	}

	/**
	 * @return Returns the soPinFinalTry.
	 */
	public boolean isSoPinFinalTry() {
		return soPinFinalTry;
	}

	/**
	 * @param soPinFinalTry
	 *            The soPinFinalTry to set.
	 */
	public void setSoPinFinalTry(boolean soPinFinalTry) {
		this.soPinFinalTry = soPinFinalTry;
	}

	/**
	 * @return Returns the soPinLocked.
	 */
	public boolean isSoPinLocked() {
		return soPinLocked;
	}

	/**
	 * @param soPinLocked
	 *            The soPinLocked to set.
	 */
	public void setSoPinLocked(boolean soPinLocked) {
		this.soPinLocked = soPinLocked;
	}

	/**
	 * @return Returns the soPinToBeChanged.
	 */
	public boolean isSoPinToBeChanged() {
		return soPinToBeChanged;
	}

	/**
	 * @param soPinToBeChanged
	 *            The soPinToBeChanged to set.
	 */
	public void setSoPinToBeChanged(boolean soPinToBeChanged) {
		this.soPinToBeChanged = soPinToBeChanged;
	}

	/**
	 * @return Returns the maxPinLen.
	 */
	public long getMaxPinLen() {
		return maxPinLen;
	}

	/**
	 * @param maxPinLen
	 *            The maxPinLen to set.
	 */
	public void setMaxPinLen(long maxPinLen) {
		this.maxPinLen = maxPinLen;
	}

	/**
	 * @return Returns the minPinLen.
	 */
	public long getMinPinLen() {
		return minPinLen;
	}

	/**
	 * @param minPinLen
	 *            The minPinLen to set.
	 */
	public void setMinPinLen(long minPinLen) {
		this.minPinLen = minPinLen;
	}

	/**
	 * @return Returns the totalPublicMemory.
	 */
	public long getTotalPublicMemory() {
		return totalPublicMemory;
	}

	/**
	 * @param totalPublicMemory
	 *            The totalPublicMemory to set.
	 */
	public void setTotalPublicMemory(long totalPublicMemory) {
		this.totalPublicMemory = totalPublicMemory;
	}

	/**
	 * @return Returns the totalFreePublicMemory.
	 */
	public long getTotalFreePublicMemory() {
		return totalFreePublicMemory;
	}

	/**
	 * @param totalFreePublicMemory
	 *            The totalFreePublicMemory to set.
	 */
	public void setTotalFreePublicMemory(long totalFreePublicMemory) {
		this.totalFreePublicMemory = totalFreePublicMemory;
	}

	/**
	 * @return Returns the totalPrivateMemory.
	 */
	public long getTotalPrivateMemory() {
		return totalPrivateMemory;
	}

	/**
	 * @param totalPrivateMemory
	 *            The totalPrivateMemory to set.
	 */
	public void setTotalPrivateMemory(long totalPrivateMemory) {
		this.totalPrivateMemory = totalPrivateMemory;
	}

	/**
	 * @return Returns the totalFreePrivateMemory.
	 */
	public long getTotalFreePrivateMemory() {
		return totalFreePrivateMemory;
	}

	/**
	 * @param totalFreePrivateMemory
	 *            The totalFreePrivateMemory to set.
	 */
	public void setTotalFreePrivateMemory(long totalFreePrivateMemory) {
		this.totalFreePrivateMemory = totalFreePrivateMemory;
	}

	/**
	 * @return Returns the sessionCount.
	 */
	public long getSessionCount() {
		return sessionCount;
	}

	/**
	 * @param sessionCount
	 *            The sessionCount to set.
	 */
	public void setSessionCount(long sessionCount) {
		this.sessionCount = sessionCount;
	}

	/**
	 * @return Returns the maxSessionCount.
	 */
	public long getMaxSessionCount() {
		return maxSessionCount;
	}

	/**
	 * @param maxSessionCount
	 *            The maxSessionCount to set.
	 */
	public void setMaxSessionCount(long maxSessionCount) {
		this.maxSessionCount = maxSessionCount;
	}

	/**
	 * @return Returns the rwSessionCount.
	 */
	public long getRwSessionCount() {
		return rwSessionCount;
	}

	/**
	 * @param rwSessionCount
	 *            The rwSessionCount to set.
	 */
	public void setRwSessionCount(long rwSessionCount) {
		this.rwSessionCount = rwSessionCount;
	}

	/**
	 * @return Returns the maxRWSessionCount.
	 */
	public long getMaxRWSessionCount() {
		return maxRWSessionCount;
	}

	/**
	 * @param maxRWSessionCount
	 *            The maxRWSessionCount to set.
	 */
	public void setMaxRWSessionCount(long maxRWSessionCount) {
		this.maxRWSessionCount = maxRWSessionCount;
	}

	/**
	 * @return Returns the rwSession.
	 */
	public boolean isRwSession() {
		return rwSession;
	}

	/**
	 * @param rwSession
	 *            The rwSession to set.
	 */
	public void setRwSession(boolean rwSession) {
		this.rwSession = rwSession;
	}

	/**
	 * @return Returns the hardwareVersion.
	 */
	public String getHardwareVersion() {
		return hardwareVersion;
	}

	/**
	 * @param hardwareVersion
	 *            The hardwareVersion to set.
	 */
	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	/**
	 * @return Returns the firmwareVersion.
	 */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * @param firmwareVersion
	 *            The firmwareVersion to set.
	 */
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	/**
	 * Return raw token flags
	 *
	 * @return The tokenFlags.
	 */
	public long getTokenFlags() {
		return tokenFlags;
	}

	/**
	 * @param tokenFlags
	 *            The tokenFlags to set.
	 */
	public void setTokenFlags(long tokenFlags) {
		this.tokenFlags = tokenFlags;
	}

	/**
	 * Return raw slot flags
	 *
	 * @return The slotFlags.
	 */
	public long getSlotFlags() {
		return slotFlags;
	}

	/**
	 * @param slotFlags
	 *            The slotFlags to set.
	 */
	public void setSlotFlags(long slotFlags) {
		this.slotFlags = slotFlags;
	}

	/**
	 * @return Returns the tokenPresent.
	 */
	public boolean isTokenPresent() {
		return tokenPresent;
	}

	/**
	 * @return Returns the hardwareToken.
	 */
	public boolean isHardwareToken() {
		return hardwareToken;
	}

	/**
	 * @param hardwareToken
	 *            The hardwareToken to set.
	 */
	public void setHardwareToken(boolean hardwareToken) {
		this.hardwareToken = hardwareToken;
	}

	/**
	 * @return Returns the removableDevice.
	 */
	public boolean isRemovableDevice() {
		return removableDevice;
	}

	/**
	 * @param tokenPresent
	 *            The tokenPresent to set.
	 */
	public void setTokenPresent(boolean tokenPresent) {
		this.tokenPresent = tokenPresent;
	}

	/**
	 * @param removableDevice
	 *            The removableDevice to set.
	 */
	public void setRemovableDevice(boolean removableDevice) {
		this.removableDevice = removableDevice;
	}

	/**
	 * Returns the eidasFipsMode.
	 */
	public boolean isEidasFipsMode() {
		return eidasFipsMode;
	}

	/**
	 * @param eidasFipsMode
	 *            The eidasFipsMode to set.
	 */
	public void setEidasFipsMode(boolean eidasFipsMode) {
		this.eidasFipsMode = eidasFipsMode;
	}
}
