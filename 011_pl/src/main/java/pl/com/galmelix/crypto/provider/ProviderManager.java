package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.CAPIProvider;
import pl.com.galmelix.crypto.provider.hardware.NssProvider;
import pl.com.galmelix.crypto.provider.hardware.Pkcs11Provider;
import pl.com.galmelix.crypto.provider.hardware.PkcsProvider;
import pl.com.galmelix.crypto.provider.hardware.SmartCardProvider;
import pl.com.galmelix.crypto.provider.hardware.TokenProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.crypto.provider.keystore.KeyStoreProvider;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.loader.ProviderLoader;
import pl.com.galmelix.util.FileTypeHelper;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlWriter;

/**
 *Tworzy instancjê wszystkich dostêpnych dla 
 * u¿ytkownika providerów: pkcs11, NSS. Posiada
 * wiele przydatnych metod 
 * Zakres:
 * 1. ³aduje wiêkszoœæ dostêpnych plików bibliotek *.so, *.dll, *.dylib
 * 2. wyszukuje kart w podpiêtych do komputera czytnikach 
 */
public class ProviderManager {

    /** Hasla do plikow p12. Kluczem jest skrot SHA-1 pliku w Base64, wartoscia haslo */
    Map<String, char[]> p12Passwords = null;
    
    private static ProviderManager instance = null;
    private PasswordContainer passwordContainer;
    //Lista z wszystkimi Providerami przypisanymi do managera

    List<CryptoProvider> providers = new ArrayList<CryptoProvider>();

    /** Komunikaty, przechowywane w postaci zakodowanej */
    private static final String[] messages;

    static {
        String[] decoded = new String[30];
        int count = decodeBlock("", '\u000f', 37, decoded, 0);
        decodeBlock("", '\b', 28, decoded, count);
        messages = decoded;
    }

    /**
     * Dekoduje blok komunikatow. Kazdy kolejny segment jest poprzedzony znakiem
     * okreslajacym jego dlugosc.
     * @return liczba komunikatow zapisanych w tablicy po zdekodowaniu bloku
     */
    private static int decodeBlock(String data, int segmentLength, int key, String[] target, int count) {
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 27;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 68;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            target[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= data.length())
                return count;
            segmentLength = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Getter do passwordCointainera 
     * @return PasswordContainer
     */
    public PasswordContainer getPasswordContainer() {
        return this.passwordContainer;
    }
    
    /**
     * Settero do passwordContainera
     * @param passwordContainer PasswordContainer
     */
    public void setPasswordContainer(PasswordContainer passwordContainer) {
        this.passwordContainer = passwordContainer;
    }

    /**
     * Getter<br>
     * Wszystkie providery przypisane do ProviderManagera
     * @return List
     */
    public synchronized List<CryptoProvider> getProviders() {
        return providers;
    }

    /**
     * Odczytuje obiekty z providerow pkcs11, ktorych biblioteki pasuja do systemu operacyjnego.
     * @param keyCert KeyCertInfo, ktorego slot jest odczytywany
     * @param passwordContainer PasswordContainer
     * @return String - polaczone opisy odczytanych obiektow
     */
    public String readP11Objects(KeyCertInfo keyCert, PasswordContainer passwordContainer) {
        String messages = "";
        for (CryptoProvider provider : providers) {
            String libraryName = provider.getLibraryName();
            FileTypeHelper.FileType type = FileTypeHelper.getFromFileNameExtension(libraryName);
            if (provider.isHardware() && (OSHelper.getOS() != null) && !FileTypeHelper.FileType.NON_DETERMINED.equals(type)) {
                // biblioteka musi pasowac do systemu operacyjnego
                boolean supported = (OSHelper.isWindows() && FileTypeHelper.FileType.DLL.equals(type))
                        || (OSHelper.isUnix() && FileTypeHelper.FileType.SO.equals(type))
                        || (OSHelper.isMac() && FileTypeHelper.FileType.DYLIB.equals(type));
                if (!supported) {
                    System.out.println(ProviderManager.messages[24] + Thread.currentThread().toString() + ProviderManager.messages[26] + new java.util.Date().toString() + " " + provider.getLibraryName() + ProviderManager.messages[17]);
                    continue;
                }
            }
            try {
                if (provider instanceof Pkcs11Provider) {
                    Pkcs11Provider p11 = (Pkcs11Provider) provider;
                    messages += ProviderManager.messages[21] + p11.readObjects(keyCert.getSlotID(), keyCert, passwordContainer).toString();
                }
            } catch (ProviderException e) {
                long errorCode = e.getErrorCode();
                // dla kodow 224 i 225 stos nie jest wypisywany
                if ((errorCode == 224L) || (errorCode == 225L) || (errorCode == 48L) || (errorCode == 6L)) {
                    if ((errorCode == 48L) || (errorCode == 6L))
                        e.printStackTrace();
                } else
                    e.printStackTrace();

                System.out.println(ProviderManager.messages[24] + Thread.currentThread().toString() + ProviderManager.messages[26] + new java.util.Date().toString() + " " + provider.getLibraryName() + ProviderManager.messages[6] + e.getMessage());
            }
        }
        return messages;
    }

    /**
     * Metoda zwraca wszystkie Certyfikaty/Klucz Prywatny z wszystkickh czytników
     * @param iQualifyingCertificate QualificationChecker
     * @param passwordHandler PasswordHandler
     * @param refresh oczekiwana obecnosc klucza prywatnego; certyfikaty bez providera sa zawsze zwracane
     * @return KeyCertInfo[]
     * @throws ProviderException
     * @throws IOException
     * @throws InvalidBERException
     */
    public KeyCertInfo[] getKeyCertInfos(IQualifyingCertificate iQualifyingCertificate, IPasswordHandler passwordHandler,
            boolean refresh)
            throws ProviderException, IOException, InvalidBERException {

        KeyCertInfo[] keyCertInfos = this.getKeyCertInfos(iQualifyingCertificate, passwordHandler);

        ArrayList<KeyCertInfo> list = new ArrayList<KeyCertInfo>();
        if (keyCertInfos != null) {
            for (KeyCertInfo info : keyCertInfos) {
                if ((info.getPrivateProvider() == null) || (refresh == info.getPrivateProvider().hasPrivateKey(info)))
                    list.add(info);
            }

            return list.toArray(new KeyCertInfo[list.size()]);
        } else
            return null;
    }

    /**
     * Zbiera certyfikaty ze wszystkich providerow, ktorych biblioteki pasuja do systemu operacyjnego.
     * @param iQualifyingCertificate QualificationChecker
     * @param passwordHandler PasswordHandler
     * @return KeyCertInfo[]
     */
    public KeyCertInfo[] getKeyCertInfos(IQualifyingCertificate iQualifyingCertificate, IPasswordHandler passwordHandler)
            throws ProviderException, IOException, InvalidBERException {
        List<KeyCertInfo> keyCertnCertList = new ArrayList<KeyCertInfo>();

        Iterator<CryptoProvider> iter = providers.iterator();

        while (iter.hasNext()) {
            CryptoProvider provider = iter.next();
            //typ pliku biblioteki ustalony na podstawie rozszerzenia
            FileTypeHelper.FileType type = FileTypeHelper.getFromFileNameExtension(provider.getLibraryName());
            if (provider.isHardware() && (OSHelper.getOS() != null) && !FileTypeHelper.FileType.NON_DETERMINED.equals(type)) {
                // biblioteka musi pasowac do systemu operacyjnego
                boolean supported = (OSHelper.isWindows() && FileTypeHelper.FileType.DLL.equals(type))
                        || (OSHelper.isUnix() && FileTypeHelper.FileType.SO.equals(type))
                        || (OSHelper.isMac() && FileTypeHelper.FileType.DYLIB.equals(type));
                if (!supported) {
                    System.out.println(ProviderManager.messages[24] + Thread.currentThread().toString() + ProviderManager.messages[26] + new java.util.Date().toString() + " " + provider.getLibraryName() + ProviderManager.messages[9]);
                    continue;
                }
            }
            try {
                List<KeyCertInfo> uztkoveCertyfikaty = null;
                if (provider instanceof TokenProvider) {
                    PasswordContainer pc = new PasswordContainer(passwordHandler);
                    TokenProvider tokenProvider = (TokenProvider) provider;
                    tokenProvider.setPasswordContainer(pc);
                    uztkoveCertyfikaty = tokenProvider.getKeyCertList();
                } else {
                    provider.open();
                    uztkoveCertyfikaty = provider.getKeyCertList();
                }

                for (KeyCertInfo uzytkoweCertyfikaty : uztkoveCertyfikaty) {
                	System.out.println(new Date().toString() + " " + provider.getLibraryName() + messages[29] +
                            uzytkoweCertyfikaty.getBasicIssuer() + messages[16] +  uzytkoweCertyfikaty.getSerial());

                    try {
                        if (uzytkoweCertyfikaty.isLocked()) {
                            if (this.p12Passwords != null) {
                                try {
                                    URI pathParts = new URI(uzytkoweCertyfikaty.getSlotName());

                                    PublicProvider pp = new PublicProvider();
                                    String fileHash = pp.binToB64(pp.hashFile(new File(pathParts), SupportedDigestAlgorithm.SHA1));

                                    char[] password = this.p12Passwords.get(fileHash);

                                    if (password != null)
                                        uzytkoweCertyfikaty.unLock(password);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (uzytkoweCertyfikaty.isLocked()) {
                            uzytkoweCertyfikaty.SetIQualifyingCertificate(iQualifyingCertificate);
                            uzytkoweCertyfikaty.setQualified(null);
                        } else if ((uzytkoweCertyfikaty.getCertOrigin() != null) && uzytkoweCertyfikaty.getCertOrigin().equalsIgnoreCase(messages[11])) {
                            if (!keyCertnCertList.contains(uzytkoweCertyfikaty))
                                uzytkoweCertyfikaty.setQualified(new Boolean(iQualifyingCertificate.isQualifyingCertificicate(uzytkoweCertyfikaty)));
                        } else {
                            uzytkoweCertyfikaty.setQualified(new Boolean(iQualifyingCertificate.isQualifyingCertificicate(uzytkoweCertyfikaty)));
                        }
                    } catch (NoSuchFieldException e) {
                        uzytkoweCertyfikaty.SetIQualifyingCertificate(iQualifyingCertificate);
                        uzytkoweCertyfikaty.setQualified(null);
                        e.printStackTrace();
                    }
                    if (uzytkoweCertyfikaty.getCertOrigin() != null) {
                        if (uzytkoweCertyfikaty.getCertOrigin().equalsIgnoreCase(messages[12])) {
                            if (!keyCertnCertList.contains(uzytkoweCertyfikaty))
                                keyCertnCertList.add(uzytkoweCertyfikaty);
                        } else
                            keyCertnCertList.add(uzytkoweCertyfikaty);
                    } else
                        keyCertnCertList.add(uzytkoweCertyfikaty);
                }
            } catch (ProviderException e) {
                long errorCode = e.getErrorCode();
                // dla kodow 224 i 225 stos nie jest wypisywany
                if ((errorCode == 224L) || (errorCode == 225L) || (errorCode == 48L) || (errorCode == 6L)) {
                    if ((errorCode == 48L) || (errorCode == 6L))
                        e.printStackTrace();
                } else
                    e.printStackTrace();
                System.out.println(ProviderManager.messages[5] + Thread.currentThread().toString() + ProviderManager.messages[2] + new Date().toString()+ " " + provider.getLibraryName() + ProviderManager.messages[27] + e.getMessage());

            } catch (IOException e) {
                System.out.println(ProviderManager.messages[24] + Thread.currentThread().toString() + ProviderManager.messages[26] + new java.util.Date().toString() + " " + provider.getLibraryName() + ProviderManager.messages[6] + e.getMessage());
            }
        }
        return keyCertnCertList.toArray(new KeyCertInfo[keyCertnCertList.size()]);
    }

    /**
     * Zbiera certyfikaty ze wszystkich providerow, bez sprawdzania kwalifikacji.
     * @return KeyCertInfo[]
     */
    public KeyCertInfo[] getKeyCertInfos() throws IOException, ProviderException {
        List<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();
        for (CryptoProvider provider : providers) {
            provider.open();
            keyCertInfos.addAll(provider.getKeyCertList());
        }
        return keyCertInfos.toArray(new KeyCertInfo[keyCertInfos.size()]);
    }

    private ProviderManager() {
        this.providers.clear();
    }

    /**
     * Inicjalizacja Providerów
     * @param manager ProviderManager
     * @param providersDescription ProvidersDescription
     * @return ProviderManager
     */
    private static ProviderManager loadProviders(ProviderManager manager, ProvidersDescription providersDescription) {
        ProviderSettings.ensureSettingsFile();
        List<CryptoProvider> settingsLoadedProviders = new ArrayList<CryptoProvider>();
        try {
            for (HardwareProvider hardwareProvider : providersDescription.getHardwareProviders()) {
                if (Pkcs11Provider.getProviderName().equals(hardwareProvider.getName())) {
                    File p11Lib = null;
                    if (hardwareProvider.getLibrary().getScheme() != null)
                        p11Lib = new File(hardwareProvider.getLibrary());
                    else
                        p11Lib = new File(hardwareProvider.getLibrary().getRawPath());
                    settingsLoadedProviders.add(new Pkcs11Provider(p11Lib.getPath()));
                } else if (NssProvider.getProviderName().equals(hardwareProvider.getName())) {
                    File nssLib = null;
                    if (hardwareProvider.getLibrary().getScheme() != null)
                        nssLib = new File(hardwareProvider.getLibrary());
                    else
                        nssLib = new File(hardwareProvider.getLibrary().getRawPath());
                    settingsLoadedProviders.add(new NssProvider(nssLib.getPath()));
                } else if (SmartCardProvider.getProviderName().equals(hardwareProvider.getName())) {
                    File smartCardProviderLib = null;
                    if (hardwareProvider.getLibrary().getScheme() != null)
                        smartCardProviderLib = new File(hardwareProvider.getLibrary());
                    else
                        smartCardProviderLib = new File(hardwareProvider.getLibrary().getRawPath());
                    settingsLoadedProviders.add(new SmartCardProvider(smartCardProviderLib.getPath()));
                } else if (TokenProvider.getProviderName().equals(hardwareProvider.getName())) {
                    File smartCardProviderLib = null;
                    if (hardwareProvider.getLibrary().getScheme() != null)
                        smartCardProviderLib = new File(hardwareProvider.getLibrary());
                    else
                        smartCardProviderLib = new File(hardwareProvider.getLibrary().getRawPath());
                    settingsLoadedProviders.add(new TokenProvider(smartCardProviderLib.getPath(), hardwareProvider.getSlot()));
                } else if (PkcsProvider.getProviderName().equals(hardwareProvider.getName())) {
                    File pkcsProviderLib = null;
                    if (hardwareProvider.getLibrary().getScheme() != null)
                        pkcsProviderLib = new File(hardwareProvider.getLibrary());
                    else
                        pkcsProviderLib = new File(hardwareProvider.getLibrary().getRawPath());
                    settingsLoadedProviders.add(new PkcsProvider(pkcsProviderLib.getPath()));
                } else
                    System.out.println(ProviderManager.messages[23] + hardwareProvider.getName());
            }

            manager.p12Passwords = providersDescription.getP12Passwords();
            for (SoftwareProvider softwareProvider : providersDescription.getSoftwareProviders()) {
                if (KeyStoreProvider.getDefaultName().equals(softwareProvider.getName())) {
                    KeyStoreProvider softwareProv = new KeyStoreProvider();
                    softwareProv.setKeyStoreUris(softwareProvider.getKeyFiles());
                    softwareProv.setKeyStoreData(softwareProvider.getKeyBuffers());
                    settingsLoadedProviders.add(softwareProv);
                } else if (OSHelper.isWindows()) {
                    if (CAPIProvider.getName().equals(softwareProvider.getName()))
                        settingsLoadedProviders.add(new CAPIProvider());
                    else
                        System.out.println(ProviderManager.messages[23] + softwareProvider.getName());
                } else
                    System.out.println(ProviderManager.messages[23] + softwareProvider.getName());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        List<CryptoProvider> settingsComponentProviders = new ArrayList<CryptoProvider>();
        try {
            List<LibraryEntry> folders = ProviderSettings.loadProviders();
            if (folders != null) {
                for (LibraryEntry providerDir : folders) {
                	  CryptoProvider provider = createProvider(new HardwareProvider(ProviderManager.messages[22], providerDir.getLocation().toURI()));
                      if (provider != null) {
                          settingsComponentProviders.add(provider);
                      }

                }

            }

        } catch (Exception e1) {
            e1.printStackTrace();
            settingsComponentProviders = new ArrayList<CryptoProvider>();
            ProviderSettings.createDefaultFile();
        }

        manager.providers.clear();
        manager.providers.addAll(settingsLoadedProviders);
        manager.providers.addAll(settingsComponentProviders);
        return manager;
    }

    /**
     * Metoda dodaj¹ca dodatkowy provider do listy wêz³ów providerów
     * @param provider HardwareProvider
     */
    public static synchronized void addExtraProvider(HardwareProvider provider) {
        ProviderManager manager = getInstance();
        CryptoProvider cryptoProvider = createProvider(provider);
        if (cryptoProvider != null)
            manager.providers.add(cryptoProvider);
    }

    /**
     * Metoda usuwaj¹ca dodatkowy provider z listy wêz³ów providerów.
     * Usuwany jest tylko pierwszy pasujacy provider.
     * @param provider HardwareProvider
     * @return boolean
     */
    public static synchronized boolean deleteProvider(HardwareProvider provider) {
        boolean deleted = false;
        ProviderManager manager = getInstance();
        List<CryptoProvider> managerProviders = manager.getProviders();

        CryptoProvider providerToDelete = createProvider(provider);

        for (int i = 0; !deleted && i < managerProviders.size(); i++) {
            boolean sameProvider = managerProviders.get(i).getClass().equals(providerToDelete.getClass());
            if (sameProvider) {
                if (providerToDelete.getClass().equals(Pkcs11Provider.class)) {
                    boolean specifiedToRemove = ((Pkcs11Provider) managerProviders.get(i)).libraryPath.equals(((Pkcs11Provider) providerToDelete).libraryPath);
                    if (specifiedToRemove) {
                        managerProviders.remove(i);
                        deleted = true;
                    }
                }
                if (providerToDelete.getClass().equals(NssProvider.class)) {
                    boolean specifiedToRemove = ((NssProvider) managerProviders.get(i)).libraryPath.equals(((NssProvider) providerToDelete).libraryPath);
                    if (specifiedToRemove) {
                        managerProviders.remove(i);
                        deleted = true;
                    }
                }
                if (providerToDelete.getClass().equals(SmartCardProvider.class)) {
                    boolean specifiedToRemove = ((SmartCardProvider) managerProviders.get(i)).libraryPath.equals(((SmartCardProvider) providerToDelete).libraryPath);
                    if (specifiedToRemove) {
                        managerProviders.remove(i);
                        deleted = true;
                    }
                }
            }
        }

        return deleted;
    }

    /**
     * Tworzy providera z <b>HardwareProviders</b>
     * @param provider HardwareProvider
     * @return CryptoProvider
     */
    private static CryptoProvider createProvider(HardwareProvider provider) {
        if (Pkcs11Provider.getProviderName().equals(provider.getName())) {
            File pkcs11file = null;
            if (provider.getLibrary().getScheme() != null)
                pkcs11file = new File(provider.getLibrary());
            else
                pkcs11file = new File(provider.getLibrary());

            return new Pkcs11Provider(pkcs11file.getPath());
        }

        if (NssProvider.getProviderName().equals(provider.getName())) {
            File nssFile = null;
            if (provider.getLibrary().getScheme() != null)
                nssFile = new File(provider.getLibrary());
            else
                nssFile = new File(provider.getLibrary());

            return new NssProvider(nssFile.getPath());
        }

        if (SmartCardProvider.getProviderName().equals(provider.getName())) {
            File smartCardProviderLib = null;
            if (provider.getLibrary().getScheme() != null)
                smartCardProviderLib = new File(provider.getLibrary());
            else
                smartCardProviderLib = new File(provider.getLibrary());

            return new SmartCardProvider(smartCardProviderLib.getPath());
        }

        System.out.println(ProviderManager.messages[20] + provider.getName());
        return null;
    }

    /**
     * Inicjalizuje ProviderManagera je¿eli nie istnieje.
     * @param providersDescription ProvidersDescription
     * @return ProviderManager
     * @throws ProviderException
     */
    public static synchronized ProviderManager getInstance(ProvidersDescription providersDescription) throws ProviderException {
        if (instance == null) {
            instance = new ProviderManager();
            instance = loadProviders(instance, providersDescription);
        }
        return instance;
    }

    /**
     * Inicjalizuje ProviderManagera providerami, ktorych klasy (implementujace CryptoProvider)
     * ProviderLoader laduje z podanego zrodla (jar lub katalog klas).
     * @param config zrodlo klas providerow
     * @return ProviderManager
     * @throws ProviderException gdy nie zaladowano zadnego providera
     */
    public static synchronized ProviderManager getInstance(String config) throws IOException, ProviderException {
        if (instance == null) {
            ProviderManager manager = new ProviderManager();
            ProviderLoader loader = new ProviderLoader();
            loader.setSource(config);
            for (String className : loader.getClassNames()) {
                try {
                    Class<?> type = loader.loadClass(className);
                    if (Arrays.asList(type.getInterfaces()).contains(CryptoProvider.class))
                        manager.providers.add((CryptoProvider) type.newInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (manager.providers.isEmpty())
                throw new ProviderException(config);
            instance = manager;
        }
        return instance;
    }

    /**
     * Getter
     * @return ProviderManager
     */
    public static synchronized ProviderManager getInstance() {
        if (instance == null)
            instance = new ProviderManager();
        return instance;
    }

    /**
     * Metoda s³u¿¹ca do wyczyszczenia wszystkich providerów i dodania jednego.
     * @param provider CryptoProvider
     * @return ProviderManager
     * @throws ProviderException
     */
    public static synchronized ProviderManager getClearInstance(CryptoProvider provider) throws ProviderException {

        instance = new ProviderManager();
        instance.providers.add(provider);
        return instance;
    }

    /**
     * Ustawia podana instancje ProviderManagera jako biezaca
     * @param iProviderManager ProviderManager
     */
    public static synchronized void restoreInstance(ProviderManager iProviderManager) {
        instance = iProviderManager;
    }

    /**
     * Zamyka i ponownie otwiera kazdego providera; bledy sa pomijane.
     */
    public synchronized void reopen() {
        Iterator<CryptoProvider> it = providers.iterator();
        while (it.hasNext()) {

            CryptoProvider provider = it.next();
            try {
                provider.close();
                provider.open();
                System.out.println(new java.util.Date().toString() + " " + provider.getLibraryName() + ProviderManager.messages[25] + provider.getClass().getName() + ProviderManager.messages[4]);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Zamyka wszystkie providery i usuwa biezaca instancje ProviderManagera.
     * 
     * @throws ProviderException
     */
    public synchronized void stopCrypto() throws ProviderException {
        Iterator<CryptoProvider> it = providers.iterator();
        while (it.hasNext()) {
            CryptoProvider provider = it.next();
            try {

                provider.close();
            } catch (Exception e) {
            }
            System.out.println(new java.util.Date().toString() + " " + provider.getLibraryName() + ProviderManager.messages[7] + provider.getClass().getName() + ProviderManager.messages[28]);
        }
        instance = null;
    }

    /**
     * Sprawdza czy jest karta w czytniku 
     * 
     * @return boolean
     * @throws ProviderException
     */
    public synchronized boolean isCardInReader() throws ProviderException {
        System.out.println(new java.util.Date().toString() + ProviderManager.messages[15]);
        Iterator<CryptoProvider> it = providers.iterator();

        CryptoProvider provider = null;
        while (it.hasNext()) {
            provider = it.next();
            try {
                if (provider.isHardware()) {
                    if (provider.isCardInReader()) {
                        System.out.println(new java.util.Date().toString() + ProviderManager.messages[19]);
                        return true;
                    }
                }

            } catch (Exception e) {
                System.out.println(new java.util.Date().toString() + ProviderManager.messages[8] + e.getMessage());
            }
        }

        System.out.println(new java.util.Date().toString() + ProviderManager.messages[18]);
        return false;
    }

    /**
     * Zbiera informacje o urzadzeniach wszystkich providerow sprzetowych
     * i zwraca je jako dokument XML.
     * @return byte[]
     */
    public synchronized byte[] checkDevices() {

        XmlWriter result = new XmlWriter("", ProviderManager.messages[10]);
        result.writeText(StringUtil.replace(ProviderManager.messages[13], ProviderManager.messages[0], ProviderManager.messages[1]), true);

        Iterator<CryptoProvider> it = providers.iterator();

        CryptoProvider provider = null;
        result.writePrefixed(ProviderManager.messages[3], true);
        while (it.hasNext()) {
            provider = it.next();

            if (!provider.isHardware()) {
                continue;
            }

            result.writeRawBytes(provider.checkDevice().encode("", ProviderManager.messages[1]));
        }

        result.writeOpenTag(ProviderManager.messages[14]);
        return result.getOutput();

    }

    /**
     * Metoda sprawdza czy certyfikat, którego przekazujemy jest
     * <i>certyfikatem chmurowym</i> czy nie. 
     * @param keyCert KeyCertInfo
     * @return boolean
     */
    public static boolean isCloudSigner(KeyCertInfo keyCert) {
        if (keyCert == null)
            return false;
        if (keyCert.getPrivateProvider() == null)
            return false;

        boolean usesSmartCardProvider = keyCert.getPrivateProvider() instanceof SmartCardProvider;
        if (usesSmartCardProvider) {
            return true;
        } else
            return false;

    }
}
