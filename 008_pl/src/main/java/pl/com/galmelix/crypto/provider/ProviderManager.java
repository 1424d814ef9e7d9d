package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.CAPIProvider;
import pl.com.galmelix.crypto.provider.hardware.CloudProvider;
import pl.com.galmelix.crypto.provider.hardware.FileProvider;
import pl.com.galmelix.crypto.provider.hardware.HardwareToken;
import pl.com.galmelix.crypto.provider.hardware.LibraryProvider;
import pl.com.galmelix.crypto.provider.hardware.SlotProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.crypto.provider.container.PkcsKeyProvider;
import pl.com.galmelix.crypto.settings.ProviderStore;
import pl.com.galmelix.util.FileTypeHelper;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderManager {

    private static ProviderManager instance;

    private static final String[] strings;

    static {
        final String[] decoded = new String[30];
        int count = 0;
        // Each packed text holds length-prefixed segments, xor-encoded with a per-text key and a 7-step mask.
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\b';
        int position = -1;
        int key = 47;
        boolean secondPart = false;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 26;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0006';
            position = -1;
            key = 65;
            secondPart = true;
        }
        strings = decoded;
        instance = null;
    }

    private PasswordContainer passwordContainer;
    List<CryptoProvider> providers;
    Map<String, char[]> passwords;

    public PasswordContainer getPasswordContainer() {
        return passwordContainer;
    }

    public void setPasswordContainer(final PasswordContainer passwordContainer) {
        this.passwordContainer = passwordContainer;
    }

    public synchronized List<CryptoProvider> getProviders() {
        return providers;
    }

    public String readP11Objects(final KeyCertInfo keyCertInfo,
            final PasswordContainer passwordContainer) {
        String s = "";
        final int flowMode1 = KeyCertInfo.getFlowMode();
        for (final CryptoProvider privateProvider : this.providers) {
            final String libraryName = privateProvider.getLibraryName();
            if (flowMode1 == 0) {
                return libraryName;
            }
            final FileTypeHelper.FileType fromFileNameExtension = FileTypeHelper.getFromFileNameExtension(libraryName);
            // hardware libraries that do not fit the current platform are skipped
            if (privateProvider.isHardware() && OSHelper.getOS() != null
                    && !FileTypeHelper.FileType.NON_DETERMINED.equals(fromFileNameExtension)
                    && !((OSHelper.isWindows() && FileTypeHelper.FileType.DLL.equals(fromFileNameExtension))
                            || (OSHelper.isUnix() && FileTypeHelper.FileType.SO.equals(fromFileNameExtension))
                            || (OSHelper.isMac() && FileTypeHelper.FileType.DYLIB.equals(fromFileNameExtension)))) {
                System.out.println(ProviderManager.strings[10] + Thread.currentThread().toString()
                        + ProviderManager.strings[11] + new Date().toString() + " "
                        + privateProvider.getLibraryName() + ProviderManager.strings[22]);
                continue;
            }
            if (privateProvider instanceof HardwareToken) {
                try {
                    final HardwareToken hardwareToken = (HardwareToken) privateProvider;
                    s = s + ProviderManager.strings[2]
                            + hardwareToken.readObjects(keyCertInfo.getSlotID(), keyCertInfo, passwordContainer).toString();
                }
                catch (ProviderException ex) {
                    final long errorCode = ex.getErrorCode();
                    // error codes 224 and 225 are reported without a stack trace
                    if (errorCode != 224L && errorCode != 225L) {
                        ex.printStackTrace();
                    }
                    System.out.println(ProviderManager.strings[8] + Thread.currentThread().toString()
                            + ProviderManager.strings[28] + new Date().toString() + " "
                            + privateProvider.getLibraryName() + ProviderManager.strings[17] + ex.getMessage());
                }
            }
        }
        return s;
    }

    public KeyCertInfo[] getKeyCertInfos(final IQualifyingCertificate qualifyingCert,
            final IPasswordHandler passwordHandler, final boolean withPrivateKey)
            throws ProviderException, IOException, InvalidBERException {
        final KeyCertInfo[] keyCertInfos = this.getKeyCertInfos(qualifyingCert, passwordHandler);
        final int flowMode1 = KeyCertInfo.getFlowMode();
        final ArrayList<KeyCertInfo> list = new ArrayList<KeyCertInfo>();
        if (keyCertInfos != null) {
            for (int i = 0; i < keyCertInfos.length; ++i) {
                if (flowMode1 == 0) {
                    return keyCertInfos;
                }
                final KeyCertInfo keyCertInfo = keyCertInfos[i];
                if (keyCertInfo.getPrivateProvider() == null
                        || withPrivateKey == keyCertInfo.getPrivateProvider().hasPrivateKey(keyCertInfo)) {
                    list.add(keyCertInfo);
                }
            }
            return list.toArray(new KeyCertInfo[list.size()]);
        }
        return null;
    }

    public KeyCertInfo[] getKeyCertInfos(final IQualifyingCertificate iQualifyingCertificate, final IPasswordHandler passwordHandler)
            throws ProviderException, IOException, InvalidBERException {
        final int flowMode1 = KeyCertInfo.getFlowMode();
        final List<KeyCertInfo> list = new ArrayList<KeyCertInfo>();
        for (final CryptoProvider iPrivateProvider : this.providers) {
            final FileTypeHelper.FileType fromFileNameExtension = FileTypeHelper.getFromFileNameExtension(iPrivateProvider.getLibraryName());
            // hardware libraries that do not fit the current platform are skipped
            if (iPrivateProvider.isHardware() && OSHelper.getOS() != null
                    && !FileTypeHelper.FileType.NON_DETERMINED.equals(fromFileNameExtension)
                    && !((OSHelper.isWindows() && FileTypeHelper.FileType.DLL.equals(fromFileNameExtension))
                            || (OSHelper.isUnix() && FileTypeHelper.FileType.SO.equals(fromFileNameExtension))
                            || (OSHelper.isMac() && FileTypeHelper.FileType.DYLIB.equals(fromFileNameExtension)))) {
                System.out.println(ProviderManager.strings[10] + Thread.currentThread().toString()
                        + ProviderManager.strings[11] + new Date().toString() + " "
                        + iPrivateProvider.getLibraryName() + ProviderManager.strings[1]);
            }
            else {
                try {
                    List<?> keyCertList;
                    if (iPrivateProvider instanceof SlotProvider) {
                        final PasswordContainer passwordContainer = new PasswordContainer(passwordHandler);
                        final SlotProvider slotProvider = (SlotProvider) iPrivateProvider;
                        slotProvider.login(passwordContainer);
                        keyCertList = slotProvider.getKeyCertList();
                    }
                    else {
                        iPrivateProvider.open();
                        keyCertList = iPrivateProvider.getKeyCertList();
                    }
                    for (final Object element : keyCertList) {
                        final KeyCertInfo keyCertInfo = (KeyCertInfo) element;
                        System.out.println(new Date().toString() + " " + iPrivateProvider.getLibraryName()
                                + ProviderManager.strings[13] + keyCertInfo.getBasicIssuer() + ProviderManager.strings[18]
                                + keyCertInfo.getSerial());
                        try {
                            if (keyCertInfo.isLocked() && this.passwords != null) {
                                // passwords are looked up by the SHA-1 hash of the key file
                                try {
                                    final URI uri = new URI(keyCertInfo.getSlotName());
                                    final PublicProvider publicProvider = new PublicProvider();
                                    final char[] array = this.passwords.get(publicProvider.binToB64(publicProvider.hashFile(new File(uri), SupportedDigestAlgorithm.SHA1)));
                                    if (array != null) {
                                        keyCertInfo.unLock(array);
                                    }
                                }
                                catch (Exception ex2) {
                                    ex2.printStackTrace();
                                }
                            }
                            if (keyCertInfo.isLocked()) {
                                keyCertInfo.SetIQualifyingCertificate(iQualifyingCertificate);
                                keyCertInfo.setQualified(null);
                            }
                            else if (keyCertInfo.getCertOrigin() == null
                                    || !keyCertInfo.getCertOrigin().equalsIgnoreCase(ProviderManager.strings[23])
                                    || !list.contains(keyCertInfo)) {
                                keyCertInfo.setQualified(new Boolean(iQualifyingCertificate.isQualifyingCertificicate(keyCertInfo)));
                            }
                        }
                        catch (NoSuchFieldException ex3) {
                            keyCertInfo.SetIQualifyingCertificate(iQualifyingCertificate);
                            keyCertInfo.setQualified(null);
                            ex3.printStackTrace();
                        }
                        if (keyCertInfo.getCertOrigin() == null || !keyCertInfo.getCertOrigin().equalsIgnoreCase(ProviderManager.strings[12])) {
                            list.add(keyCertInfo);
                        }
                        else if (!list.contains(keyCertInfo)) {
                            list.add(keyCertInfo);
                        }
                    }
                }
                catch (ProviderException ex4) {
                    final long errorCode = ex4.getErrorCode();
                    // error codes 224 and 225 are reported without a stack trace
                    if (errorCode != 224L && errorCode != 225L) {
                        ex4.printStackTrace();
                    }
                    System.out.println(ProviderManager.strings[10] + Thread.currentThread().toString()
                            + ProviderManager.strings[11] + new Date().toString() + " "
                            + iPrivateProvider.getLibraryName() + ProviderManager.strings[27] + ex4.getMessage());
                }
                catch (IOException ex5) {
                    System.out.println(ProviderManager.strings[10] + Thread.currentThread().toString()
                            + ProviderManager.strings[11] + new Date().toString() + " "
                            + iPrivateProvider.getLibraryName() + ProviderManager.strings[27] + ex5.getMessage());
                }
            }
            if (flowMode1 == 0) {
                break;
            }
        }
        return list.toArray(new KeyCertInfo[list.size()]);
    }

    private ProviderManager() {
        this.providers = new ArrayList<CryptoProvider>();
        this.passwords = null;
        this.providers.clear();
    }

    public static synchronized void addExtraProvider(final HardwareProvider hardwareProvider) {
        final ProviderManager instance = getInstance();
        final CryptoProvider provider = createProvider(hardwareProvider);
        if (provider != null) {
            instance.providers.add(provider);
        }
    }

    public static synchronized boolean deleteProvider(final HardwareProvider hardwareProvider) {
        final int flowMode1 = KeyCertInfo.getFlowMode();
        boolean removed = false;
        final List<CryptoProvider> providers = getInstance().getProviders();
        final CryptoProvider provider = createProvider(hardwareProvider);
        if (flowMode1 == 0) {
            return false;
        }
        // only the first provider of the same type and library is removed
        for (int i = 0; !removed && i < providers.size(); ++i) {
            if (!providers.get(i).getClass().equals(provider.getClass())) {
                continue;
            }
            if (provider.getClass().equals(HardwareToken.class)) {
                if (((HardwareToken) providers.get(i)).libraryPath.equals(((HardwareToken) provider).libraryPath)) {
                    providers.remove(i);
                    removed = true;
                }
            }
            else if (provider.getClass().equals(LibraryProvider.class)) {
                if (((LibraryProvider) providers.get(i)).libraryPath.equals(((LibraryProvider) provider).libraryPath)) {
                    providers.remove(i);
                    removed = true;
                }
            }
            else if (provider.getClass().equals(CloudProvider.class)) {
                if (((CloudProvider) providers.get(i)).libraryPath.equals(((CloudProvider) provider).libraryPath)) {
                    providers.remove(i);
                    removed = true;
                }
            }
        }
        return removed;
    }

    private static CryptoProvider createProvider(final HardwareProvider hardwareProvider) {
        final int flowMode1 = KeyCertInfo.getFlowMode();
        boolean equals = HardwareToken.getProviderName().equals(hardwareProvider.getName());
        if (flowMode1 != 0) {
            if (equals) {
                File file;
                if (hardwareProvider.getLibrary().getScheme() != null) {
                    file = new File(hardwareProvider.getLibrary());
                }
                else {
                    file = new File(hardwareProvider.getLibrary().getRawPath());
                }
                return new HardwareToken(file.getPath());
            }
            if (LibraryProvider.getProviderName().equals(hardwareProvider.getName())) {
                File file2;
                if (hardwareProvider.getLibrary().getScheme() != null) {
                    file2 = new File(hardwareProvider.getLibrary());
                }
                else {
                    file2 = new File(hardwareProvider.getLibrary().getRawPath());
                }
                return new LibraryProvider(file2.getPath());
            }
            equals = CloudProvider.getProviderName().equals(hardwareProvider.getName());
        }
        if (!equals) {
            System.out.println(ProviderManager.strings[15] + hardwareProvider.getName());
            return null;
        }
        File file3;
        if (hardwareProvider.getLibrary().getScheme() != null) {
            file3 = new File(hardwareProvider.getLibrary());
        }
        else {
            file3 = new File(hardwareProvider.getLibrary().getRawPath());
        }
        return new CloudProvider(file3.getPath());
    }

    private static ProviderManager loadProviders(final ProviderManager providerManager, final ProvidersDescription providersDescription) {
        ProviderStore.storeExists();
        final int flowGuard = KeyCertInfo.getFlowGuard();
        final List<CryptoProvider> list = new ArrayList<CryptoProvider>();
        try {
            final HardwareProvider[] hardwareProviders = providersDescription.getHardwareProviders();
            final int length = hardwareProviders.length;
            int i = 0;
            for (; i < length; ++i) {
                final HardwareProvider hardwareProvider = hardwareProviders[i];
                if (flowGuard != 0) {
                    break;
                }
                if (HardwareToken.getProviderName().equals(hardwareProvider.getName())) {
                    final File file = hardwareProvider.getLibrary().getScheme() != null
                            ? new File(hardwareProvider.getLibrary())
                            : new File(hardwareProvider.getLibrary().getRawPath());
                    list.add(new HardwareToken(file.getPath()));
                }
                else if (LibraryProvider.getProviderName().equals(hardwareProvider.getName())) {
                    final File file2 = hardwareProvider.getLibrary().getScheme() != null
                            ? new File(hardwareProvider.getLibrary())
                            : new File(hardwareProvider.getLibrary().getRawPath());
                    list.add(new LibraryProvider(file2.getPath()));
                }
                else if (CloudProvider.getProviderName().equals(hardwareProvider.getName())) {
                    final File file3 = hardwareProvider.getLibrary().getScheme() != null
                            ? new File(hardwareProvider.getLibrary())
                            : new File(hardwareProvider.getLibrary().getRawPath());
                    list.add(new CloudProvider(file3.getPath()));
                }
                else if (SlotProvider.getProviderName().equals(hardwareProvider.getName())) {
                    final File file4 = hardwareProvider.getLibrary().getScheme() != null
                            ? new File(hardwareProvider.getLibrary())
                            : new File(hardwareProvider.getLibrary().getRawPath());
                    list.add(new SlotProvider(file4.getPath(), hardwareProvider.getSlot()));
                }
                else if (FileProvider.getProviderName().equals(hardwareProvider.getName())) {
                    final File file5 = hardwareProvider.getLibrary().getScheme() != null
                            ? new File(hardwareProvider.getLibrary())
                            : new File(hardwareProvider.getLibrary().getRawPath());
                    list.add(new FileProvider(file5.getPath()));
                }
                else {
                    System.out.println(ProviderManager.strings[16] + hardwareProvider.getName());
                }
            }
            // the passwords are taken only once every hardware entry has been handled
            if (i >= length) {
                providerManager.passwords = providersDescription.getP12Passwords();
            }
            final SoftwareProvider[] softwareProviders = providersDescription.getSoftwareProviders();
            for (int length2 = softwareProviders.length, j = 0; j < length2; ++j) {
                final SoftwareProvider softwareProvider = softwareProviders[j];
                if (flowGuard != 0) {
                    break;
                }
                if (PkcsKeyProvider.getProviderName().equals(softwareProvider.getName())) {
                    final PkcsKeyProvider pkcsKeyProvider = new PkcsKeyProvider();
                    pkcsKeyProvider.setSourceUris(softwareProvider.getKeyFiles());
                    pkcsKeyProvider.setCertBytesList(softwareProvider.getKeyBuffers());
                    list.add(pkcsKeyProvider);
                }
                else if (OSHelper.isWindows() && CAPIProvider.getName().equals(softwareProvider.getName())) {
                    list.add(new CAPIProvider());
                }
                else {
                    System.out.println(ProviderManager.strings[15] + softwareProvider.getName());
                }
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        List<CryptoProvider> list2 = new ArrayList<CryptoProvider>();
        try {
            final List<ProviderEntry> providers = ProviderStore.loadProviders();
            if (flowGuard != 0 || providers != null) {
                for (final ProviderEntry providerEntry : providers) {
                    final CryptoProvider provider = createProvider(new HardwareProvider(ProviderManager.strings[20], providerEntry.getUrl().toURI()));
                    if (flowGuard != 0) {
                        return providerManager;
                    }
                    if (provider != null) {
                        list2.add(provider);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            list2 = new ArrayList<CryptoProvider>();
            ProviderStore.createDefaultStore();
        }
        providerManager.providers.clear();
        providerManager.providers.addAll(list);
        providerManager.providers.addAll(list2);
        return providerManager;
    }

    public static synchronized ProviderManager getInstance(final ProvidersDescription providersDescription) throws ProviderException {
        final int flowGuard = KeyCertInfo.getFlowGuard();
        boolean b = true;
        if (flowGuard != 0) {
            return ProviderManager.instance;
        }
        if (ProviderManager.instance == null) {
            ProviderManager.instance = new ProviderManager();
            b = false;
        }
        return b ? ProviderManager.instance : loadProviders(ProviderManager.instance, providersDescription);
    }

    public static synchronized ProviderManager getInstance() {
        final int flowGuard = KeyCertInfo.getFlowGuard();
        if (flowGuard == 0 && ProviderManager.instance == null) {
            ProviderManager.instance = new ProviderManager();
        }
        return ProviderManager.instance;
    }

    public static synchronized ProviderManager getClearInstance(final CryptoProvider privateProvider) throws ProviderException {
        ProviderManager.instance = new ProviderManager();
        ProviderManager.instance.providers.add(privateProvider);
        return ProviderManager.instance;
    }

    public static synchronized void restoreInstance(final ProviderManager instance) {
        ProviderManager.instance = instance;
    }

    public synchronized void reopen() {
        final int flowGuard = KeyCertInfo.getFlowGuard();
        for (final CryptoProvider privateProvider : this.providers) {
            try {
                privateProvider.close();
                privateProvider.open();
                System.out.println(new Date().toString() + " " + privateProvider.getLibraryName()
                        + ProviderManager.strings[26] + privateProvider.getClass().getName() + ProviderManager.strings[21]);
            }
            catch (Exception ex) {
                // a provider that fails to reopen is left as it is
            }
            if (flowGuard != 0) {
                break;
            }
        }
    }

    public synchronized void stopCrypto() throws ProviderException {
        final int flowGuard = KeyCertInfo.getFlowGuard();
        for (final CryptoProvider privateProvider : this.providers) {
            try {
                privateProvider.close();
                if (flowGuard != 0) {
                    return;
                }
            }
            catch (Exception ex) {
                // close failures are ignored
            }
            System.out.println(new Date().toString() + " " + privateProvider.getLibraryName()
                    + ProviderManager.strings[4] + privateProvider.getClass().getName() + ProviderManager.strings[0]);
            if (flowGuard != 0) {
                break;
            }
        }
        ProviderManager.instance = null;
    }

    public synchronized boolean isCardInReader() throws ProviderException {
        final int flowMode1 = KeyCertInfo.getFlowMode();
        System.out.println(new Date().toString() + ProviderManager.strings[29]);
        for (final CryptoProvider privateProvider : this.providers) {
            try {
                final boolean isHardware = privateProvider.isHardware();
                if (flowMode1 == 0) {
                    return isHardware;
                }
                if (isHardware && privateProvider.isCardInReader()) {
                    System.out.println(new Date().toString() + ProviderManager.strings[9]);
                    return true;
                }
            }
            catch (Exception ex2) {
                System.out.println(new Date().toString() + ProviderManager.strings[24] + ex2.getMessage());
            }
            if (flowMode1 == 0) {
                break;
            }
        }
        System.out.println(new Date().toString() + ProviderManager.strings[5]);
        return false;
    }

    public synchronized byte[] checkDevices() {
        final XmlWriter xmlWriter = new XmlWriter("", ProviderManager.strings[25]);
        final int flowMode1 = KeyCertInfo.getFlowMode();
        xmlWriter.writeDeclaration(StringUtil.replace(ProviderManager.strings[14], ProviderManager.strings[3], ProviderManager.strings[7]), true);
        xmlWriter.startElement(ProviderManager.strings[19], true);
        for (final CryptoProvider privateProvider : this.providers) {
            if (flowMode1 == 0) {
                return xmlWriter.getOutput();
            }
            if (privateProvider.isHardware()) {
                xmlWriter.addElement(privateProvider.checkDevice().encode("", ProviderManager.strings[7]));
            }
        }
        xmlWriter.endElement(ProviderManager.strings[6]);
        return xmlWriter.getOutput();
    }

    public static boolean isCloudSigner(final KeyCertInfo keyCertInfo) {
        final int flowGuard = KeyCertInfo.getFlowGuard();
        if (flowGuard == 0 && keyCertInfo == null) {
            return false;
        }
        if (flowGuard == 0 && keyCertInfo.getPrivateProvider() == null) {
            return false;
        }
        final boolean cloudSigner = keyCertInfo.getPrivateProvider() instanceof CloudProvider;
        return cloudSigner;
    }
}
