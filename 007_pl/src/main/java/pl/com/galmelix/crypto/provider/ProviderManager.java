/*
 * Keeps one shared list of crypto providers and runs operations across it. The list can hold
 * hardware devices, native libraries, modules, slot and token providers, a key store and, on
 * Windows, a CAPI provider. The singleton is built from a ProvidersDescription plus entries read
 * from ProviderStore, and createProvider turns a hardware description into a concrete provider by
 * matching its name. Certificate scans walk the list and skip hardware libraries whose file
 * extension does not match the running OS. They unlock PKCS#12 entries with passwords looked up by
 * file hash and ask a QualifyingChecker to mark each certificate. Most loops and early exits also
 * depend on KeyCertInfo's release and debug mode flags.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.CAPIProvider;
import pl.com.galmelix.crypto.provider.hardware.SlotHardwareProvider;
import pl.com.galmelix.crypto.provider.hardware.HardwareDevice;
import pl.com.galmelix.crypto.provider.hardware.NativeLibProvider;
import pl.com.galmelix.crypto.provider.hardware.ModuleProvider;
import pl.com.galmelix.crypto.provider.hardware.TokenProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingChecker;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.keystore.KeyStoreProvider2;
import pl.com.galmelix.crypto.settings.ProviderStore;
import pl.com.galmelix.util.FileTypeHelper;
import pl.com.galmelix.util.FileTypeHelper.FileType;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderManager
{
    // Getters & Setters
    public PasswordContainer getPasswordContainer()
    {
        return passwordContainer;
    }

    public void setPasswordContainer(PasswordContainer passwordContainer)
    {
        this.passwordContainer = passwordContainer;
    }

    /**
     * Returns the shared list itself rather than a copy, so deleteProvider's removals through this
     * reference change the manager's contents directly.
     */
    public synchronized List<CryptoProvider> getProviders()
    {
        return providers;
    }

    /**
     * Concatenates the readObjects output of every supported HardwareDevice for the slot named in
     * _keyCertInfo, each part prefixed by messageTable[6]; other provider types add nothing, and
     * an empty list yields "".
     */
    public String readP11Objects(KeyCertInfo _keyCertInfo, PasswordContainer _passwordContainer)
    {
        String _modules = "";
        boolean cond0 = KeyCertInfo.isReleaseMode();
        
        for(CryptoProvider _provider: providers)
        {
            String _libraryName = _provider.getLibraryName();
            
            // In release mode the method returns the first provider's library name before any
            // library is touched.
            if(cond0)
            {
                return _libraryName;
            }
            
            FileType _fileType = FileTypeHelper.getFromFileNameExtension(_libraryName);

            try
            {
                // hardware libraries are used only when they fit the current platform
                boolean _supported = ! _provider.isHardware()
                || OSHelper.getOS() == null
                || FileType.NON_DETERMINED.equals(_fileType)
                || (OSHelper.isWindows() && FileType.DLL.equals(_fileType))
                || (OSHelper.isUnix() && FileType.SO.equals(_fileType))
                || (OSHelper.isMac() && FileType.DYLIB.equals(_fileType));

                // For example, on Windows a hardware provider whose library ends in .so is only
                // logged, while a non-hardware provider or a library with no recognised extension
                // always passes this test.
                if(_supported)
                {
                    if(_provider instanceof HardwareDevice)
                    {
                        HardwareDevice _device = (HardwareDevice) _provider;
                        _modules += messageTable[6] +
                        _device.readObjects(_keyCertInfo.getSlotID(),_keyCertInfo,_passwordContainer).toString();
                    }
                }
                else
                {
                    System.out.println(messageTable[0] + Thread.currentThread().toString() +
                    messageTable[8] + new Date().toString() + " " + _provider.getLibraryName() +
                    messageTable[13]);
                }
            }
            catch (ProviderException _ex)
            {
                // Codes 224, 225, 48 and 6 are handled as known cases: only 48 and 6 print a stack
                // trace, every code still gets the one-line log below, and the loop moves on to
                // the next provider.
                long _code = _ex.getErrorCode();
                if(_code == 224
                || _code == 225
                || _code == 48
                || _code == 6)
                {
                    if(_code == 48 || _code == 6)
                    {
                        _ex.printStackTrace();
                    }
                }
                else
                {
                    _ex.printStackTrace();
                }

                System.out.println(messageTable[0] + Thread.currentThread().toString() +
                messageTable[8] + new Date().toString() + " " + _provider.getLibraryName() +
                messageTable[22] + _ex.getMessage());
            }
            
            if(cond0)
            {
                break;
            }
        }

        return _modules;
    }

    /**
     * Filters the result of the two-argument overload by key presence, returning null when that
     * call returns null and an empty array when nothing matches.
     */
    public KeyCertInfo[] getKeyCertInfos(QualifyingChecker _qualifyingChecker,
    IPasswordHandler _passwordHandler,boolean _withKeys) throws ProviderException, IOException, InvalidBERException
    {
        boolean cond0 = KeyCertInfo.isReleaseMode();
        
        KeyCertInfo[] _keyCertInfo = getKeyCertInfos(_qualifyingChecker,_passwordHandler);
        
        if(_keyCertInfo == null)
        {
            return null;
        }
        
        KeyCertInfo[] _info = null;
        List<KeyCertInfo> _infoList = new ArrayList<KeyCertInfo>();

        for(int i=0;i<_keyCertInfo.length;i++)
        {
            if(cond0)
            {
                return _keyCertInfo;
            }

            KeyCertInfo info = _keyCertInfo[i];
            
            // An entry with no private provider is always kept; otherwise it is kept when
            // hasPrivateKey equals _withKeys, so passing true keeps certificates backed by a key
            // and false keeps the rest. The ! cond0 term cannot be false here, because release
            // mode has already returned above.
            if(info.getPrivateProvider() == null
            || ( ! cond0 && _withKeys == info.getPrivateProvider().hasPrivateKey(info)))
            {
                _infoList.add(info);
            }

            if(cond0)
            {
                break;
            }
        }
        
        _info =  _infoList.toArray(new KeyCertInfo[_infoList.size()]);
        
        return _info;
    }

    /**
    * Scans the crypto libraries and smart cards and returns the certificates found.
    * @param _qualifyingChecker Decides whether a certificate is qualified.
    * @return An array of <code>pl.com.galmelix.crypto.provider.KeyCertInfo</code>
    */
    public KeyCertInfo[] getKeyCertInfos(QualifyingChecker _qualifyingChecker, 
    IPasswordHandler _passwordHandler) throws ProviderException, IOException, InvalidBERException
    {
        // Accumulates entries across all scanned providers; the contains checks below use
        // KeyCertInfo.equals, so they detect equal entries even when they come from different
        // providers.
        List<KeyCertInfo> _infoList = new ArrayList<KeyCertInfo>();
        List<KeyCertInfo> _keyCertList = null;

        FileType _fileType = null;
        // The debug flag controls three things: how slot providers get passwords, whether
        // providers are opened before listing, and whether more than the first provider is
        // scanned.
        boolean cond0 = KeyCertInfo.isDebugMode();

        Iterator<CryptoProvider> _iterator = providers.iterator();
        
        while(_iterator.hasNext())
        {
            CryptoProvider _provider = _iterator.next();
            
            _fileType = FileTypeHelper.getFromFileNameExtension(_provider.getLibraryName());

            // hardware libraries are used only when they fit the current platform
            boolean _supported = ! _provider.isHardware()
            || OSHelper.getOS() == null
            || FileType.NON_DETERMINED.equals(_fileType)
            || (OSHelper.isWindows() && FileType.DLL.equals(_fileType))
            || (OSHelper.isUnix() && FileType.SO.equals(_fileType))
            || (OSHelper.isMac() && FileType.DYLIB.equals(_fileType));
            
            if(_supported)
            {
                try
                {
                    _keyCertList = null;

                    // A SlotHardwareProvider is given a fresh PasswordContainer wrapping
                    // _passwordHandler before listing, so each scan uses its own container; other
                    // providers are opened first (in debug mode) and then listed.
                    if(cond0 && _provider instanceof SlotHardwareProvider)
                    {
                        PasswordContainer container = new PasswordContainer(_passwordHandler);
                        SlotHardwareProvider _slotProvider = (SlotHardwareProvider)_provider;

                        _slotProvider.attachPasswordContainer(container);
                        _keyCertList = _slotProvider.getKeyCertList();
                    }
                    else
                    {
                        if(cond0)
                        {
                            _provider.open();
                        }
                        _keyCertList = _provider.getKeyCertList();
                    }

                    Iterator<KeyCertInfo> _keyCertListIter = _keyCertList.iterator();

                    while (_keyCertListIter.hasNext())
                    {
                        KeyCertInfo _keyCertInfo = _keyCertListIter.next();

                        // The issuer and serial are logged before any unlock attempt, so locked
                        // entries appear in the log as well.
                        System.out.println(new Date().toString() + " " + _provider.getLibraryName()+
                        messageTable[23] + _keyCertInfo.getBasicIssuer() +
                        messageTable[28] + _keyCertInfo.getSerial());

                        try
                        {
                            boolean cond1 = _keyCertInfo.isLocked();

                            // locked PKCS#12 files are opened with passwords known by their SHA-1 hash
                            if(cond1 && p12Passwords != null)
                            {
                                try
                                {
                                    // The slot name is read as the URI of the PKCS#12 file, and
                                    // the Base64 SHA-1 of the file's bytes is the key into
                                    // p12Passwords. A password therefore matches a file by its
                                    // content, not its path. Any failure, such as a malformed URI
                                    // or an unreadable file, is printed and leaves the entry
                                    // locked.
                                    String _p12FileName = _keyCertInfo.getSlotName();
                                    URI _p12FileUri = new URI(_p12FileName);
                                    PublicProvider _publicProvider = new PublicProvider();
                                    byte[] _digest = _publicProvider.hashFile(new File(_p12FileUri),SupportedDigestAlgorithm.SHA1);
                                    String _hashReceived = _publicProvider.binToB64(_digest);
                                    char[] _p12Password = p12Passwords.get(_hashReceived);
                                    // When no stored hash matches, the entry simply stays locked
                                    // and is treated by the branch below.
                                    if(_p12Password != null)
                                    {
                                        _keyCertInfo.unLock(_p12Password);
                                    }
                                }
                                catch (Exception _ex)
                                {
                                    _ex.printStackTrace();
                                }
                            }

                            // The locked state is tested again after the unlock attempt. An entry
                            // that is still locked stores the checker on itself and has qualified
                            // set to null, leaving the question open instead of guessing.
                            if(_keyCertInfo.isLocked())
                            {
                                _keyCertInfo.SetIQualifyingCertificate(_qualifyingChecker);
                                _keyCertInfo.setQualified(null);
                            }
                            else if(_keyCertInfo.getCertOrigin() != null &&
                            _keyCertInfo.getCertOrigin().equalsIgnoreCase(messageTable[17]))
                            {
                                // For entries whose origin equals messageTable[17], qualification
                                // is computed only when no equal entry has been collected yet; a
                                // repeat keeps whatever qualified value it already carried.
                                if( ! _infoList.contains(_keyCertInfo))
                                {
                                    _keyCertInfo.setQualified(new Boolean(_qualifyingChecker.
                                    isQualifyingCertificicate(_keyCertInfo)));
                                }
                            }
                            else
                            {
                                _keyCertInfo.setQualified(new Boolean(_qualifyingChecker.
                                isQualifyingCertificicate(_keyCertInfo)));
                            }
                        }
                        catch (NoSuchFieldException _ex)
                        {
                            // A NoSuchFieldException from the unlock or qualification step is
                            // handled like a locked entry: the checker is stored and qualified
                            // stays null.
                            _keyCertInfo.SetIQualifyingCertificate(_qualifyingChecker);
                            _keyCertInfo.setQualified(null);
                            _ex.printStackTrace();
                        }

                        if(_keyCertInfo.getCertOrigin() != null &&
                        _keyCertInfo.getCertOrigin().equalsIgnoreCase(messageTable[24]))
                        {
                            // Only entries whose origin equals messageTable[24] are deduplicated;
                            // all other entries are appended even when an equal entry is already
                            // in the list.
                            if( ! _infoList.contains(_keyCertInfo))
                            {
                                _infoList.add(_keyCertInfo);
                            }
                        }
                        else
                        {
                            _infoList.add(_keyCertInfo);
                        }
                    }
                }
                catch (ProviderException _ex)
                {
                    // Uses the same error-code handling as readP11Objects; a failing provider
                    // contributes no entries but does not abort the scan.
                    long _code = _ex.getErrorCode();
                    if(_code == 224
                    || _code == 225
                    || _code == 48
                    || _code == 6)
                    {
                        if(_code == 48 || _code == 6)
                        {
                            _ex.printStackTrace();
                        }
                    }
                    else
                    {
                        _ex.printStackTrace();
                    }

                    System.out.println(messageTable[15] + Thread.currentThread().toString() +
                    messageTable[29] + new Date().toString() + " " + _provider.getLibraryName() + messageTable[25] +
                    _ex.getMessage());
                }
                catch (IOException e)
                {
                    // An IOException from a provider is logged without a stack trace, and scanning
                    // continues with the next provider.
                    System.out.println(messageTable[0] + Thread.currentThread().toString() +
                    messageTable[8] + new Date().toString() + " " + _provider.getLibraryName() + messageTable[22] +
                    e.getMessage());
                }
            }
            else
            {
                System.out.println(messageTable[0] + Thread.currentThread().toString() +
                messageTable[8] + new Date().toString() + " " + _provider.getLibraryName() + messageTable[2]);
            }
            
            // Outside debug mode only the first provider in the list is ever scanned.
            if( ! cond0)
            {
                break;
            }
        }
        
        return _infoList.toArray(new KeyCertInfo[_infoList.size()]);
    }

    /**
     * providers is already an empty list from its field initializer, so clear leaves the new
     * manager with no providers until loadProviders or the add methods fill it.
     */
    private ProviderManager()
    {
        providers.clear();
    }

    /**
     * The description is turned into a provider by createProvider; a null result from an
     * unrecognised name is dropped. No duplicate check is made, so adding the same library twice
     * lists it twice.
     */
    public static synchronized void addExtraProvider(HardwareProvider _provider)
    {
        ProviderManager _providerManager = ProviderManager.getInstance();
        CryptoProvider _instance = createProvider(_provider);

        if(_instance != null)
        {
            _providerManager.providers.add(_instance);
        }
    }

    /**
     * Builds a temporary provider from the description only to learn its class and library path.
     * It then removes the first list entry of exactly that class with an equal libraryPath and
     * returns whether anything was removed. Only HardwareDevice, NativeLibProvider and
     * ModuleProvider are compared, and subclasses never match because the classes are tested for
     * equality.
     */
    public static synchronized boolean deleteProvider(HardwareProvider _provider)
    {
        boolean _result = false;
        boolean cond0 = KeyCertInfo.isReleaseMode();

        ProviderManager _providerManager = ProviderManager.getInstance();
        List<CryptoProvider> _cryptoProviders = _providerManager.getProviders();
        CryptoProvider _instance = createProvider(_provider);

        if(cond0)
        {
            return false;
        }

        // only the first matching provider is removed
        for(int i = 0; ! _result && i < _cryptoProviders.size(); i++)
        {
            if(_cryptoProviders.get(i).getClass().equals(_instance.getClass()))
            {
                if(_instance.getClass().equals(HardwareDevice.class))
                {
                    if((((HardwareDevice)_cryptoProviders.get(i)).libraryPath.
                    equals(((HardwareDevice)_instance).libraryPath)))
                    {
                        _cryptoProviders.remove(i);
                        _result = true;
                    }
                }
                else if(_instance.getClass().equals(NativeLibProvider.class))
                {
                    if(((NativeLibProvider)_cryptoProviders.get(i)).libraryPath.
                    equals(((NativeLibProvider)_instance).libraryPath))
                    {
                        _cryptoProviders.remove(i);
                        _result = true;
                    }
                }
                else if(_instance.getClass().equals(ModuleProvider.class))
                {
                    if(((ModuleProvider)_cryptoProviders.get(i)).libraryPath.
                    equals(((ModuleProvider)_instance).libraryPath))
                    {
                        _cryptoProviders.remove(i);
                        _result = true;
                    }
                }
            }
        }
      return _result;
    }

    /**
     * Maps a hardware description to a provider by name. In debug mode the HardwareDevice,
     * NativeLibProvider and ModuleProvider names are tried in that order, and a ModuleProvider is
     * built on the last match. Outside debug mode cond1 still holds the HardwareDevice name test,
     * and a match builds a ModuleProvider. Unknown names are logged with messageTable[3] and
     * return null.
     */
    private static CryptoProvider createProvider(HardwareProvider _provider)
    {
        boolean cond0 = KeyCertInfo.isDebugMode();
        boolean cond1 = HardwareDevice.getProviderName().equals(_provider.getName());
        
        if(cond0)
        {
            if(cond1)
            {
                File libraryFile = null;

                // A URI with a scheme, for example file:/opt/lib.so, goes through File(URI), which
                // needs an absolute file URI. A scheme-less URI uses its raw path, so escapes stay
                // as written: lib%20x.so is not decoded to a space.
                if(_provider.getLibrary().getScheme() != null)
                {   
                    libraryFile = new File(_provider.getLibrary());
                }
                else
                {
                    libraryFile = new File(_provider.getLibrary().getRawPath());
                }
                
                return new HardwareDevice(libraryFile.getPath());
            }

            if(NativeLibProvider.getProviderName().equals(_provider.getName()))
            {
                File libraryFile = null;

                if(_provider.getLibrary().getScheme() != null)
                {
                    libraryFile = new File(_provider.getLibrary());
                }
                else
                {
                    libraryFile = new File(_provider.getLibrary().getRawPath());
                }

                return new NativeLibProvider(libraryFile.getPath());
            }

            cond1 = ModuleProvider.getProviderName().equals(_provider.getName());
        }

        if( ! cond1)
        {
            System.out.println(messageTable[3] + _provider.getName());
            return null;
        }

        File libraryFile = null;

        if(_provider.getLibrary().getScheme() != null)
        {
            libraryFile = new File(_provider.getLibrary());
        }
        else
        {
            libraryFile = new File(_provider.getLibrary().getRawPath());
        }

        return new ModuleProvider(libraryFile.getPath());
    }
    
    private static ProviderManager loadProviders(ProviderManager manager,
    ProvidersDescription description)
    {
        List<CryptoProvider> _availableProviders = new ArrayList<CryptoProvider>();
       
        // The store file is ensured here, before readProviders below reads it.
        ProviderStore.ensureFile();
        
        boolean cond0 = KeyCertInfo.isDebugMode();
        
        try
        {
            HardwareProvider[] _hardProviders = description.getHardwareProviders();
            
            // Each hardware entry's name selects the provider class, with the same scheme rule as
            // createProvider. SlotHardwareProvider also receives the entry's slot, and unknown
            // names are logged with messageTable[10]. Outside debug mode the loop exits at once
            // and no hardware provider is added.
            for (HardwareProvider _provider: _hardProviders)
            {
                if( ! cond0)
                {
                    break;
                }

                if (HardwareDevice.getProviderName().equals(_provider.getName()))
                {
                    if(_provider.getLibrary().getScheme() != null)
                    {
                        File _libraryFile = new File(_provider.getLibrary());

                        _availableProviders.add(new HardwareDevice(_libraryFile.getPath()));
                    }
                    else
                    {
                        File _libraryFile = new File(_provider.getLibrary().getRawPath());
                        _availableProviders.add(new HardwareDevice(_libraryFile.getPath()));
                    }
                }
                else if(NativeLibProvider.getProviderName().equals(_provider.getName()))
                {
                    if(_provider.getLibrary().getScheme() != null)
                    {
                        File _libraryFile = new File(_provider.getLibrary());

                        _availableProviders.add(new NativeLibProvider(_libraryFile.getPath()));
                    }
                    else
                    {
                        File _libraryFile = new File(_provider.getLibrary().getRawPath());
                        _availableProviders.add(new NativeLibProvider(_libraryFile.getPath()));
                    }
                }
                else if(ModuleProvider.getProviderName().equals(_provider.getName()))
                {
                    if(_provider.getLibrary().getScheme() != null)
                    {
                        File _libraryFile = new File(_provider.getLibrary());

                        _availableProviders.add(new ModuleProvider(_libraryFile.getPath()));
                    }
                    else
                    {
                        File _libraryFile = new File(_provider.getLibrary().getRawPath());
                        _availableProviders.add(new ModuleProvider(_libraryFile.getPath()));
                    }
                }
                else if(SlotHardwareProvider.getProviderName().equals(_provider.getName()))
                {
                    if(_provider.getLibrary().getScheme() != null)
                    {
                        File _libraryFile = new File(_provider.getLibrary());

                        _availableProviders.add(new SlotHardwareProvider(_libraryFile.getPath(),
                        _provider.getSlot()));
                    }
                    else
                    {
                        File _libraryFile = new File(_provider.getLibrary().getRawPath());

                        _availableProviders.add(new SlotHardwareProvider(_libraryFile.getPath(),
                        _provider.getSlot()));
                    }
                }
                else if(TokenProvider.getProviderName().equals(_provider.getName()))
                {
                    File _libraryFile = null;

                    if(_provider.getLibrary().getScheme() != null)
                    {
                        _libraryFile = new File(_provider.getLibrary());
                    }
                    else
                    {
                        _libraryFile = new File(_provider.getLibrary().getRawPath());
                    }

                    _availableProviders.add(new TokenProvider(_libraryFile.getPath()));
                }
                else
                {
                    System.out.println(messageTable[10] + _provider.getName());
                }
            }

            // The PKCS#12 password map is taken from the description here and is later used by
            // getKeyCertInfos to unlock locked files.
            manager.p12Passwords = description.getP12Passwords();
            SoftwareProvider[] softwareProviders = description.getSoftwareProviders();

            for(SoftwareProvider _provider: softwareProviders)
            {
                if( ! cond0)
                {
                    break;
                }

                // The key-store provider is matched by its default location name and given both
                // file URIs and in-memory buffers. A CAPI entry is honoured only on Windows;
                // elsewhere it falls through to the unknown-name log.
                if(KeyStoreProvider2.getDefaultLocation().equals(_provider.getName()))
                {
                    KeyStoreProvider2 provider = new KeyStoreProvider2();
                    provider.setCertUris(_provider.getKeyFiles());
                    provider.setCertData(_provider.getKeyBuffers());
                    _availableProviders.add(provider);
                }
                else if(OSHelper.isWindows() && CAPIProvider.getName().equals(_provider.getName()))
                {
                    _availableProviders.add(new CAPIProvider());
                }
                else
                {
                    System.out.println(messageTable[3] + _provider.getName());
                }
            }
        }
        catch (Throwable _throwable)
        {
            // Any failure while reading the description is printed, and the providers built up to
            // that point are still installed below.
            _throwable.printStackTrace();
        }
       
        List<CryptoProvider> _entryProviders = new ArrayList<CryptoProvider>();

        try
        {
            List<ProviderEntry> _profileProviders = ProviderStore.readProviders();

            if( ! cond0 || _profileProviders != null)
            {
                for(ProviderEntry _entry: _profileProviders)
                {
                    // Each stored entry is wrapped as a HardwareProvider named messageTable[11],
                    // so createProvider decides its class in the same way as for added providers.
                    HardwareProvider _hardwareProvider = new HardwareProvider(messageTable[11],_entry.getUrl().toURI());
                    CryptoProvider _provider = createProvider(_hardwareProvider);

                    if( ! cond0)
                    {
                        // Outside debug mode the first stored entry returns the manager before the
                        // list is replaced, leaving its providers as they were.
                        return manager;
                    }

                    if(_provider != null)
                    {
                        _entryProviders.add(_provider);
                    }
                }
            }
        }
        catch(Exception _exc)
        {
            // If reading the store fails, all stored entries are discarded and
            // ProviderStore.writeDefault is called, so the next load reads the default contents.
            _exc.printStackTrace();
            _entryProviders = new ArrayList<CryptoProvider>();
            ProviderStore.writeDefault();
        }

        // The list is replaced in place: description providers come first and stored entries
        // follow, and this order is the order in which every scan visits them.
        manager.providers.clear();
        manager.providers.addAll(_availableProviders);
        manager.providers.addAll(_entryProviders);
              
        return manager;
    }

    /**
     * In debug mode the first call creates and loads the singleton, and later calls return it and
     * ignore their description. Outside debug mode the current instance is returned as is, which
     * is null if nothing has created it yet.
     */
    public static synchronized ProviderManager getInstance(ProvidersDescription description) throws ProviderException
    {
        boolean cond0 = KeyCertInfo.isDebugMode();
        
        if( ! cond0)
        {
            return instance;
        }

        if(instance != null){
            return instance;
        }
        
        instance = new ProviderManager();
        // loadProviders fills and returns the same manager object, so this assignment keeps the
        // reference unchanged.
        instance = loadProviders(instance, description);
        
        return instance;
    }

    /**
     * Unless release mode is on, an empty manager is created lazily on first use; its list stays
     * empty until it is loaded or providers are added.
     */
    public static synchronized ProviderManager getInstance()
    {
        boolean cond0 = KeyCertInfo.isReleaseMode();
        
        if( ! cond0)
        {
            if(instance == null){
                instance = new ProviderManager();
            }
        }
        
        return instance;
    }

    /**
     * Replaces the singleton with a manager that holds only caProvider. The previous instance's
     * providers are not closed, and that instance can only be brought back through restoreInstance
     * if the caller kept a reference to it.
     */
    public static synchronized ProviderManager getClearInstance(CryptoProvider caProvider)
    throws ProviderException
    {
        instance = new ProviderManager();
        instance.providers.add(caProvider);
        
        return instance;
    }

    /**
     * Installs the given manager as the singleton without reloading or checking it; passing null
     * clears it.
     */
    public static synchronized void restoreInstance(ProviderManager pManager)
    {
        instance = pManager;
    }

    /**
     * Closes and reopens each provider. A provider that throws is skipped silently and gets no
     * success log, and outside debug mode only the first provider is handled.
     */
    public synchronized void reopen()
    {
        boolean cond0 = KeyCertInfo.isDebugMode();
        
        for(CryptoProvider _provider: providers)
        {
            try
            {
                _provider.close();
                _provider.open();
                
                System.out.println(new Date().toString() + " " + _provider.getLibraryName() + messageTable[7] +
                _provider.getClass().getName() + messageTable[21]);
            }
            catch (Exception _ex)
            {
                // a provider that fails to reopen is skipped
            }
            
            if( ! cond0)
            {
                break;
            }
        }
    }

    /**
     * Closes the providers and then clears the singleton, so the next getInstance(description) in
     * debug mode loads a fresh list. Outside debug mode it returns after the first successful
     * close and the instance is kept.
     */
    public synchronized void stopCrypto() throws ProviderException
    {
        boolean cond0 = KeyCertInfo.isDebugMode();
        
        for (CryptoProvider _provider: providers)
        {
            try
            {
                _provider.close();

                if( ! cond0)
                {
                    return;
                }
            }
            catch (Exception _ex)
            {
                // failures on close are ignored
            }

            // This log runs after the try block whether or not close threw, so a failed close is
            // still reported as handled.
            System.out.println(new Date().toString() + " " + _provider.getLibraryName() + messageTable[18] + 
             _provider.getClass().getName() + messageTable[4]);
            
            if( ! cond0)
            {
                break;
            }
        }
        
        instance = null;
    }

    /**
     * Returns true as soon as any hardware provider reports a card, and returns false for an empty
     * list or when none does. A provider that throws is logged and the next one is tried. Outside
     * debug mode the first provider's isHardware value is returned without asking it about a card.
     */
    public synchronized boolean isCardInReader() throws ProviderException
    {
        boolean _result = false;
        boolean cond0 = KeyCertInfo.isDebugMode();
        
        System.out.println(new Date().toString() + messageTable[5]);

        for (CryptoProvider _provider: providers)
        {
            try
            {
                boolean cond1 = _provider.isHardware();
                
                if( ! cond0)
                {
                    return cond1;
                }
                
                if(cond1)
                {
                    _result = _provider.isCardInReader();

                    if(_result)
                    {
                        System.out.println(new Date().toString() + messageTable[26]);
                        return true;
                    }
                }
            }
            catch (Exception _ex)
            {
                System.out.println(new Date().toString() + messageTable[1] + _ex.getMessage());
            }
            
            if( ! cond0)
            {
                break;
            }
        }
        
        System.out.println(new Date().toString() + messageTable[9]);
        
        return _result;
    }

    public synchronized byte[] checkDevices()
    {
        boolean cond0 = KeyCertInfo.isDebugMode();
        
        // The XML is built in a fixed order: the header text with messageTable[12] replaced by
        // messageTable[14], a prefixed element, the raw XML of each hardware provider's
        // checkDevice result, and finally the tag from messageTable[16].
        XmlWriter _xmlWriter = new XmlWriter("",messageTable[19]);

        _xmlWriter.writeText(StringUtil.replace(messageTable[27],
        messageTable[12],messageTable[14]),true);

        _xmlWriter.writePrefixed(messageTable[20],true);
         
        for(CryptoProvider _provider: providers)
        {
            // Outside debug mode the output is returned right after the header, with no device
            // entries.
            if( ! cond0)
            {
                return _xmlWriter.getOutput();
            }
            
            if(_provider.isHardware())
            {
                _xmlWriter.writeRawBytes(_provider.checkDevice().toXml("",messageTable[14]));
            }
        }

        _xmlWriter.writeOpenTag(messageTable[16]);
        
        return _xmlWriter.getOutput();
    }

    /**
     * Reports whether the entry's private-key provider is a ModuleProvider. Outside release mode a
     * null entry or a null private provider gives false instead of failing.
     */
    public static boolean isCloudSigner(KeyCertInfo keyCertInfo)
    {
        boolean _result = false;
        boolean cond0 = KeyCertInfo.isReleaseMode();
        
        KeyCertInfo _info = keyCertInfo;
        
        if( ! cond0)
        {
            if(_info == null)
            {
                return _result;
            }
        }
        
        CryptoProvider _provider = _info.getPrivateProvider();
        
        if( ! cond0)
        {
            if(_provider == null)
            {
                return _result;
            }
            _provider = keyCertInfo.getPrivateProvider();
        }
        
        _result = _provider instanceof ModuleProvider;
        
        if(cond0)
        {
            return _result;
        }
        if(_result)
        {
            _result = true;
        }
        
        return _result;
    }

    /**
     * Held only for callers through the getter and setter; the scans in this class build their own
     * PasswordContainer from the supplied handler.
     */
    private PasswordContainer passwordContainer;

    /**
     * Package-private and shared with loadProviders and the static add and delete methods; its
     * order sets the order in which providers are scanned.
     */
    List<CryptoProvider> providers = new ArrayList<CryptoProvider>();
    private static ProviderManager instance = null;
    /**
     * Maps the Base64 SHA-1 of a PKCS#12 file's content to its password; while it is null, no
     * unlock attempt is made.
     */
    Map<String,char[]> p12Passwords = null;
    /**
     * Holds 30 log and tag strings, filled once by the static block below; each index used above
     * refers to a fixed slot in it.
     */
    private static final String[] messageTable;
    
    // decodes the message table from its packed blocks
    static
    {
        // Reads packed text in chunks and decodes each character by XOR. The first chunk has a
        // fixed length, and the length of every later chunk is the character that follows the
        // previous chunk. Each character is XORed with key ^ mask, where mask depends on the
        // character's index modulo 7. After the first block runs out, a second block is read with
        // its own starting length and key.
        String[] table = new String[30];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 11;
        int key = 122;
        int position = -1;
        boolean lastBlock = false;

        while(true)
        {
            // position starts at -1, so this increment makes the first chunk start at 0; later it
            // steps past the length character read at the end of the previous pass.
            position++;
            char[] chunk = packed.substring(position, position + chunkLength).toCharArray();
            int j = 0;

            do
            {
                int mask;
                // The mask cycles with period 7; for example, index 8 gives 8 % 7 = 1 and so uses
                // the case 1 value.
                switch(j % 7)
                {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                // XOR is its own inverse, so applying key ^ mask twice returns the original
                // character.
                chunk[j] = (char) (chunk[j] ^ (key ^ mask));
                j++;
            }
            while(j < chunk.length);

            // Strings are stored in decoding order, so the n-th decoded chunk becomes
            // messageTable[n]; interning lets equal strings share one instance.
            table[count++] = new String(chunk).intern();

            position += chunkLength;
            // While characters remain in the current block, the character at position holds the
            // next chunk's length.
            if(position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }

            if(lastBlock)
            {
                break;
            }

            // Switches to the second block with a new starting length and key; lastBlock makes the
            // loop stop once that block is used up.
            packed = "";
            packedLength = "".length();
            chunkLength = 10;
            key = 97;
            position = -1;
            lastBlock = true;
        }
    
        messageTable = table;
    }
}
