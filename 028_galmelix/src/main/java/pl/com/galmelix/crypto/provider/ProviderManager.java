/*
 * Keeps one process-wide ProviderManager holding an ordered list of token providers and gathers
 * the key and certificate entries they expose. The first getInstance overload to run builds the
 * list: from a boolean choice, from a ProvidersDescription of hardware and software providers,
 * from a class list in a config file, from a single given provider, or empty. Every later call
 * returns that same object and ignores its arguments. getKeyCertInfos initializes each provider
 * before reading it. The qualifying variant also tries to unlock locked file entries with
 * p12Passwords and marks each entry's qualification. stopCrypto terminates every provider, and
 * isCardInReader polls the providers in list order.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.config.ProviderConfig;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.crypto.provider.interfaces.TokenProvider;
import pl.com.galmelix.crypto.provider.keystore.KeyStoreProvider;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenProvider;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenProvider2;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenProvider3;

public class ProviderManager {
  /**
   * Six entries filled by the static block, used as printed message prefixes and as the interface
   * name that configured classes must implement.
   */
  private static final String[] strings;
  private final String name = strings[3];
  /**
   * Raw list of TokenProvider objects; its order sets the order of returned entries and of
   * shutdown.
   */
  ArrayList providers = new ArrayList();
  /**
   * Maps a Base64 SHA-1 digest of a key file to its password; only the ProvidersDescription
   * overload sets it, and while it is null no unlock is tried.
   */
  Map<String, char[]> p12Passwords = null;
  private static ProviderManager instance = null;

  /**
   * Concatenates entries in provider order, so providers with 2 and 3 entries give a 5-element
   * array; any exception from a provider aborts the whole call.
   */
  public KeyCertInfo[] getKeyCertInfos() throws IOException, ProviderException {
    ArrayList keays = new ArrayList();
    int i;
    for (i = 0; i < this.providers.size(); i++) {
      TokenProvider tp = (TokenProvider) this.providers.get(i);
      tp.initialize();
      KeyCertInfo[] kv = tp.getKeyCertInfos();
      for (int a = 0; a < kv.length; a++) {
        keays.add(kv[a]);
      }
    }
    return (KeyCertInfo[]) keays.toArray(new KeyCertInfo[keays.size()]);
  }

  /**
   * Same gathering as above, but each entry is marked qualified or not by the given checker, and
   * some provider failures only skip that provider.
   */
  public KeyCertInfo[] getKeyCertInfos(IQualifyingCertificate qualification) throws ProviderException, IOException, InvalidBERException {
    ArrayList keays = new ArrayList();
    for (int i = 0; i < this.providers.size(); i++) {
      TokenProvider tp = (TokenProvider) this.providers.get(i);
      try {
        tp.initialize();
        KeyCertInfo[] kv = tp.getKeyCertInfos();
        for (int a = 0; a < kv.length; a++) {
          try {
            // The slot name is read as a file URI, that file is hashed with SHA-1, and the Base64
            // digest selects the password; any failure here is printed and the entry stays locked.
            if (kv[a].isLocked() && this.p12Passwords != null) {
              try {
                URI uri = new URI(kv[a].getSlotName());
                PublicProvider pp = new PublicProvider();
                String hashB64 = pp.binToB64(pp.hashFile(new File(uri), SupportedDigestAlgorithm.SHA1));
                char[] passwd = this.p12Passwords.get(hashB64);
                if (passwd != null) kv[a].unLock(passwd);
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
            // A locked entry cannot be checked now, so it keeps the checker and gets a null
            // qualified flag instead of a result.
            if (kv[a].isLocked()) {
              kv[a].SetIQualifyingCertificate(qualification);
              kv[a].setQualified(null);
            } else {
              kv[a].setQualified(new Boolean(qualification.isQualifyingCertificicate(kv[a])));
            }
          } catch (NoSuchFieldException nsfe) {
            kv[a].SetIQualifyingCertificate(qualification);
            kv[a].setQualified(null);
          }
          // Every entry is added, whatever its lock or qualification state.
          keays.add(kv[a]);
        }
      } catch (ProviderException error) {
        // The provider is terminated before the code is tested; entries it already contributed
        // stay in the result.
        tp.terminate();
        // error codes 224 and 225 only skip this provider, any other is passed on
        if (error.getErrorCode() != 224L && error.getErrorCode() != 225L) throw error;
      } catch (IOException ioe) {
        // An IOException only prints its message and moves to the next provider, without
        // terminating this one.
        System.out.println(strings[0] + ioe.getMessage());
      }
    }

    return (KeyCertInfo[]) keays.toArray(new KeyCertInfo[keays.size()]);
  }

  /**
   * Holds exactly one provider: the PKCS#11 one when true, the key store one otherwise.
   */
  private ProviderManager(boolean usePkcs11) {
    this.providers = new ArrayList();
    if (usePkcs11) this.providers.add(new Pkcs11TokenProvider());
    else this.providers.add(new KeyStoreProvider());
  }

  /**
   * Starts empty; the getInstance overloads that use it add providers afterwards.
   */
  private ProviderManager() {
    this.providers = new ArrayList();
  }

  /**
   * Loads class names from the config and keeps an instance of each class that directly declares
   * the interface named in strings[3].
   */
  private ProviderManager(String configFilePath) throws IOException, ProviderException {
    this.providers = new ArrayList();
    ProviderConfig providerConfig = new ProviderConfig();
    providerConfig.load(configFilePath);
    String[] cardProviders = providerConfig.getProviderClassNames();
    for (int i = 0; i < cardProviders.length; i++) {
      Object instance = null;
      try {
        Class clazz = providerConfig.loadClass(cardProviders[i]);
        // getInterfaces lists only interfaces declared on this class itself, so a class that
        // inherits the interface from a superclass is not picked up.
        Class[] implemented = clazz.getInterfaces();
        boolean found = false;
        for (int x = 0; (!found) && (x < implemented.length); x++) {
          if (strings[3].equals(implemented[x].getName())) {
            // newInstance needs an accessible no-argument constructor; if it fails, the exception
            // is printed and the class is skipped.
            instance = clazz.newInstance();
            found = true;
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if (instance != null) this.providers.add(instance);
    }
    // A config that yields no usable provider fails here instead of producing an empty manager.
    if (this.providers.size() == 0) throw new ProviderException(strings[2]);
  }

  /**
   * The flag matters only on the first call that creates the instance.
   */
  public static synchronized ProviderManager getInstance(boolean usePkcs11) throws ProviderException {
    if (instance == null) instance = new ProviderManager(usePkcs11);
    return instance;
  }

  /**
   * An existing instance is returned unchanged, so this description and its passwords are then
   * ignored.
   */
  public static synchronized ProviderManager getInstance(ProvidersDescription providersDescription) throws ProviderException {
    if (instance != null) return instance;
    instance = new ProviderManager();
    instance.providers.clear();
    HardwareProvider[] hardwareProviders = providersDescription.getHardwareProviders();
    for (int i = 0; i < hardwareProviders.length; i++) {
      // This provider's name matches without regard to case; the next two branches need an exact
      // match, the last one against getModulePath2().
      if (Pkcs11TokenProvider3.getProviderName().equalsIgnoreCase(hardwareProviders[i].getName())) {
        Pkcs11TokenProvider3 pip = new Pkcs11TokenProvider3();
        File providerLibrary;
        // A URI with a scheme goes to File(URI), which accepts only absolute file: URIs; otherwise
        // the raw path is used as is, so an escape such as %20 stays encoded.
        if (hardwareProviders[i].getLibrary().getScheme() != null) {
          providerLibrary = new File(hardwareProviders[i].getLibrary());
        } else {
          providerLibrary = new File(hardwareProviders[i].getLibrary().getRawPath());
        }
        // This provider gets an absolute path; the other two get getPath, which may stay relative.
        pip.setModulePath(providerLibrary.getAbsolutePath());
        instance.providers.add(pip);
      } else if (Pkcs11TokenProvider.getProviderName().equals(hardwareProviders[i].getName())) {
        Pkcs11TokenProvider pip = new Pkcs11TokenProvider();
        File providerLibrary;
        if (hardwareProviders[i].getLibrary().getScheme() != null) {
          providerLibrary = new File(hardwareProviders[i].getLibrary());
        } else {
          providerLibrary = new File(hardwareProviders[i].getLibrary().getRawPath());
        }
        pip.setModulePath(providerLibrary.getPath());
        instance.providers.add(pip);
      } else if (Pkcs11TokenProvider2.getModulePath2().equals(hardwareProviders[i].getName())) {
        Pkcs11TokenProvider2 pip = new Pkcs11TokenProvider2();
        File providerLibrary;
        if (hardwareProviders[i].getLibrary().getScheme() != null) {
          providerLibrary = new File(hardwareProviders[i].getLibrary());
        } else {
          providerLibrary = new File(hardwareProviders[i].getLibrary().getRawPath());
        }
        pip.setModulePath(providerLibrary.getPath());
        instance.providers.add(pip);
      } else {
        // Unrecognized hardware names are printed and skipped.
        System.out.println(strings[1] + hardwareProviders[i].getName());
      }
    }
    SoftwareProvider[] softwareProviders = providersDescription.getSoftwareProviders();
    // The passwords are stored even when no software provider matches; getKeyCertInfos with a
    // checker reads them.
    instance.p12Passwords = providersDescription.getP12Passwords();
    for (int x = 0; x < softwareProviders.length; x++) {
      if (KeyStoreProvider.getProviderName().equals(softwareProviders[x].getName())) {
        KeyStoreProvider ksp = new KeyStoreProvider();
        ksp.setKeyFiles(softwareProviders[x].getKeyFiles());
        instance.providers.add(ksp);
      } else {
        // Unrecognized software names are printed and skipped.
        System.out.println(strings[1] + softwareProviders[x].getName());
      }
    }
    return instance;
  }

  /**
   * If this creates the instance, it has no providers until another path adds them.
   */
  public static synchronized ProviderManager getInstance() throws ProviderException {
    if (instance == null) instance = new ProviderManager();
    return instance;
  }

  /**
   * The given provider is added only when this call creates the instance.
   */
  public static synchronized ProviderManager getInstance(TokenProvider provider) throws ProviderException {
    if (instance == null) {
      instance = new ProviderManager();
      instance.providers.add(provider);
    }
    return instance;
  }

  public static synchronized ProviderManager getInstance(String configFilePath) throws IOException, ProviderException {
    if (instance == null) instance = new ProviderManager(configFilePath);
    return instance;
  }

  /**
   * Terminates providers in list order and prints each class name; an exception stops the loop,
   * leaving later providers running.
   */
  public void stopCrypto() throws ProviderException {
    for (int i = 0; i < this.providers.size(); i++) {
      TokenProvider tp = (TokenProvider) this.providers.get(i);
      tp.terminate();
      System.out.println(strings[5] + tp.getClass().getName() + strings[4]);
    }
  }

  /**
   * Returns true at the first provider that reports both a reader and a card; an IOException is
   * printed and the next provider is tried, while a ProviderException propagates.
   */
  public boolean isCardInReader() throws ProviderException {
    for (int i = 0; i < this.providers.size(); i++) {
      TokenProvider tp = (TokenProvider) this.providers.get(i);
      try {
        if ((tp.isReaderPresent()) && (tp.isCardPresent())) return true;
      } catch (IOException ex) {
        System.err.println(ex.getMessage());
      }
    }
    return false;
  }

  static {
    // Each of the six entries is built by the same per-character transform, interned, and stored
    // at indexes 0 to 5 in order.
    String[] decoded = new String[6];
    char ch;
    char[] chars = "".toCharArray();
    int index = 0;
    int length = chars.length;
    do {
      chars[index] = ((char) (chars[index] ^ ((char) (((index % 5) == 0) ? 0x05 : (((index % 5) == 1) ? 0x37 : (((index % 5) == 2) ? 0x36 : (((index % 5) == 3) ? 0x1C : 0x54)))))));
      index++;
    } while (index < length);
    String value = new String(chars).intern();
    for (; true; ) {
      decoded[0] = value;
      break;
    }
    char[] chars1 = "".toCharArray();
    int index1 = 0;
    int length1 = chars1.length;
    do {
      chars1[index1] = ((char) (chars1[index1] ^ ((char) (((index1 % 5) == 0) ? 0x05 : (((index1 % 5) == 1) ? 0x37 : (((index1 % 5) == 2) ? 0x36 : (((index1 % 5) == 3) ? 0x1C : 0x54)))))));
      index1++;
    } while (index1 < length1);
    String value1 = new String(chars1).intern();
    for (; true; ) {
      decoded[1] = value1;
      break;
    }
    char[] chars2 = "".toCharArray();
    int index2 = 0;
    int length2 = chars2.length;
    do {
      chars2[index2] = ((char) (chars2[index2] ^ ((char) (((index2 % 5) == 0) ? 0x05 : (((index2 % 5) == 1) ? 0x37 : (((index2 % 5) == 2) ? 0x36 : (((index2 % 5) == 3) ? 0x1C : 0x54)))))));
      index2++;
    } while (index2 < length2);
    String value2 = new String(chars2).intern();
    for (; true; ) {
      decoded[2] = value2;
      break;
    }
    char[] chars3 = "".toCharArray();
    int index3 = 0;
    int length3 = chars3.length;
    do {
      chars3[index3] = ((char) (chars3[index3] ^ ((char) (((index3 % 5) == 0) ? 0x05 : (((index3 % 5) == 1) ? 0x37 : (((index3 % 5) == 2) ? 0x36 : (((index3 % 5) == 3) ? 0x1C : 0x54)))))));
      index3++;
    } while (index3 < length3);
    String value3 = new String(chars3).intern();
    for (; true; ) {
      decoded[3] = value3;
      break;
    }
    char[] chars4 = "".toCharArray();
    int index4 = 0;
    int length4 = chars4.length;
    do {
      char current = chars4[index4];
      chars4[index4] = ((char) (current ^ ((char) (((index4 % 5) == 0) ? 0x05 : (((index4 % 5) == 1) ? 0x37 : (((index4 % 5) == 2) ? 0x36 : (((index4 % 5) == 3) ? 0x1C : 0x54)))))));
      index4++;
    } while (index4 < length4);
    String value4 = new String(chars4).intern();
    for (; true; ) {
      decoded[4] = value4;
      break;
    }
    char[] chars5 = "".toCharArray();
    int index5 = 0;
    int length5 = chars5.length;
    do {
      ch = chars5[index5];
      chars5[index5] = ((char) (ch ^ ((char) (((index5 % 5) == 0) ? 0x05 : (((index5 % 5) == 1) ? 0x37 : (((index5 % 5) == 2) ? 0x36 : (((index5 % 5) == 3) ? 0x1C : 0x54)))))));
      index5++;
    } while (index5 < length5);
    String value5 = (new String(chars5)).intern();
    for (; true; ) {
      decoded[5] = value5;
      break;
    }
    // strings is assigned once here, so it is ready before any field initializer or constructor
    // reads it.
    strings = decoded;
  }
}
