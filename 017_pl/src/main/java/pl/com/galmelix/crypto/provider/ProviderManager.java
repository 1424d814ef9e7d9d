/*
 * Holds the one process-wide set of crypto providers and gathers key and certificate descriptors
 * from all of them. The static synchronized getInstance variants create the shared instance on
 * first call. It can be built from a hardware/software flag, a single given provider, a class
 * source scanned for implementations, or a ProvidersDescription whose named entries become PKCS#11
 * or JSS key-store providers. Later calls return the existing instance unchanged, except the reset
 * variant, which first closes the existing modules. Callers then use getKeyCertInfos to scan every
 * provider's slots, isCardInReader to probe hardware tokens, and stopCrypto to close the native
 * modules.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertChecker;
import pl.com.galmelix.crypto.provider.pkcs11.DefaultHardwareProvider;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Provider;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Token;
import pl.com.galmelix.crypto.provider.jss.JssKeyStoreProvider;
import pl.com.galmelix.loader.ProviderLoader;

/**
 * 
 * Zarządza dostawcami dostępnymi na stacji.
 * Informuje inne moduły o certyfikatach dostępnych na stacji.
 *  
 */
public class ProviderManager { 
	
	/**
	 * Masked texts used by position: index 5 is the interface name that loaded classes must
	 * declare, 4 is the no-provider error, 0 prefixes unknown provider names, 1 prefixes I/O
	 * errors, and 2 and 3 wrap the close log line.
	 */
	static private final String messages[] = { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
	
	//keeps single instance of ProviderManager
	private static ProviderManager instance = null;
	
	private final String defaultName = messages[5];
	
	/**
	 * Raw list whose elements are cast to CryptoProvider wherever they are read, so anything added
	 * must implement that interface.
	 */
	ArrayList providers = new ArrayList();

	/**
	 * Maps the Base64 SHA-1 hash of a PKCS#12 file's content to its password; when null, locked
	 * entries are left locked.
	 */
	Map<String, char[]> p12Passwords = null;

	// reverses the XOR masking of the embedded strings
	private static String decode(String s) {
		// Same position-modulo-5 XOR scheme as the exception class's decoder, but with a different
		// set of keys.
		char[] cs = s.toCharArray();
		for (int k = 0; k < cs.length; k++) {
			int key;
			switch (k % 5) {
				case 0:
					key = 15;
					break;
				case 1:
					key = 90;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 83;
					break;
			}
			cs[k] = (char) (cs[k] ^ key);
		}
		return new String(cs).intern();
	}

	/**
	 * Tworzy obiekt z jednym domyślnym dostawcą sprzętowym lub programowym.
	 */
	private ProviderManager(boolean useHardware) {
		providers = new ArrayList();
		// true gives a single DefaultHardwareProvider with no module path set here, and false
		// gives a single JssKeyStoreProvider.
		if (useHardware) {
			providers.add(new DefaultHardwareProvider());
		} else {
			providers.add(new JssKeyStoreProvider());
		}
	}

	/**
	 * Tworzy pusty obiekt klasy.
	 */
	private ProviderManager() {
		providers = new ArrayList();
	
	}
	/**
	 * Tworzy obiekt i ładuje klasy dostawców z podanego źródła.
	 *  
	 * @param config
	 *            Źródło klas dostawców
	 * @throws IOException
	 *             w przypadku błędu dostępu do plików
	 * @throws ProviderException 
	 *             gdy nie załadowano żadnego dostawcy
	 */
	private ProviderManager(String config) throws IOException, ProviderException {
		providers = new ArrayList();
		
	
        //load properties, classes, or data in the bundle
		
		ProviderLoader pLoader = new ProviderLoader();
		pLoader.setSource(config);
        String[] cs = pLoader.getClassNames();
        
        for (int i = 0; i < cs.length; i++ ) {
                
        	Class t = null;
        	boolean asThisClass = false;
        	Object aClass = null;
            try {
                t = pLoader.loadClass(cs[i]);
                
            	// getInterfaces lists only the interfaces the class itself declares, so a class
            	// that inherits the interface through a superclass is not picked up.
            	Class[] si = t.getInterfaces();
            	for (int j=0; j<si.length;j++) {
            		
            		if ( messages[5].equals( si[j].getName() ) ) {
            			asThisClass = true;
            				
            			break;
            		}
            	}
                
            	if (asThisClass) {
            		// Needs an accessible no-argument constructor; any failure while loading or
            		// instantiating is printed and only that class is skipped.
            		aClass = t.newInstance();

            	}
             } catch (Exception e) {
               e.printStackTrace();
             
            }
            if (aClass != null) {

            	providers.add(aClass);
            }
        }
		// Reached with an empty list when the source named no classes or none qualified.
		if ( providers.size() == 0 ) {
			throw new ProviderException(messages[4]);
		}
	}

	/**
	 * Zwraca jedyną instancje dostawcy przechowywaną
	 * przez klasę ProviderManager.
	 * 
	 * @return Instancje dostawcy.
	 * @throws ProviderException
	 */
	public static synchronized ProviderManager getInstance(boolean reset) throws ProviderException {
		// The flag matters only on the first call; an existing instance is returned whatever the
		// flag says.
		if ( instance == null ) {
			instance = new ProviderManager(reset);
		}
		return instance;
	}
	public static synchronized ProviderManager getInstance(ProvidersDescription pDescr,boolean reset) throws ProviderException {
		
		// With reset, the old modules are closed and the singleton dropped, so the following call
		// rebuilds from pDescr; without reset an existing instance is returned and pDescr is
		// ignored.
		if ( reset == true ) {
			if(instance != null) {	
				instance.stopCrypto();
				instance = null;
			}		
		}
		instance = getInstance( pDescr );
		return instance;
	}

	public static synchronized ProviderManager getInstance(ProvidersDescription pDescr) throws ProviderException {
		
		// pDescr is read only when no instance exists yet.
		if ( instance != null ) {
			return instance;
		}
		instance = new ProviderManager();
		
		instance.providers.clear();
		
		// Hardware entries are matched by name, the Pkcs11Provider case-insensitively and the
		// other two exactly; unmatched names are printed and skipped.
		for( int i=0 ; i < pDescr.getHardwareProviders().length; i++ ) {

			if(  Pkcs11Provider.getProviderName().equalsIgnoreCase( pDescr.getHardwareProviders()[i].getName() )  ) {
				Pkcs11Provider hw = new Pkcs11Provider();

				File f;
				// A URI with a scheme goes through File(URI), which throws
				// IllegalArgumentException unless it is an absolute file: URI; a scheme-less URI
				// uses its raw path, so percent escapes are not decoded.
				if(pDescr.getHardwareProviders()[i].getLibrary().getScheme() != null) {
					f = new File(  pDescr.getHardwareProviders()[i].getLibrary() ); 
				} else {
					f = new File( pDescr.getHardwareProviders()[i].getLibrary().getRawPath() );
				}
				
				// This provider receives an absolute path, while the other two hardware kinds get
				// the path as built.
				hw.setModulePath( f.getAbsolutePath() );
				
				instance.providers.add(hw);
				
													
			} else if (  DefaultHardwareProvider.getProviderName().equals( pDescr.getHardwareProviders()[i].getName() )  )	{
				DefaultHardwareProvider h = new DefaultHardwareProvider();
				
				File f;
				if(pDescr.getHardwareProviders()[i].getLibrary().getScheme() != null) {
					f = new File(  pDescr.getHardwareProviders()[i].getLibrary() ); 
				} else {
					f = new File( pDescr.getHardwareProviders()[i].getLibrary().getRawPath() );
				}
				h.setModulePath( f.getPath() );
												
				instance.providers.add(h);
			} else if (  Pkcs11Token.getDecodedName().equals( pDescr.getHardwareProviders()[i].getName() )  )	{

				Pkcs11Token t = new Pkcs11Token();
				File f;
				if(pDescr.getHardwareProviders()[i].getLibrary().getScheme() != null) {
					f = new File(  pDescr.getHardwareProviders()[i].getLibrary() ); 
				} else {
					f = new File( pDescr.getHardwareProviders()[i].getLibrary().getRawPath() );
				}
				t.setModulePath( f.getPath() );
									
				instance.providers.add(t);
			} else {
				System.out.println(  messages[0]
					+	pDescr.getHardwareProviders()[i].getName() 
				);
			}	
		}
		
		instance.p12Passwords = pDescr.getP12Passwords();
			
		//find software provider 
		for( int i=0 ; i < pDescr.getSoftwareProviders().length; i++ ) {
			// A software entry is accepted when its name equals
			// JssKeyStoreProvider.getDefaultPath(), and its key-file URIs become that provider's
			// URI list.
			if( JssKeyStoreProvider.getDefaultPath().equals( pDescr.getSoftwareProviders()[i].getName()  ) )	{
				
				JssKeyStoreProvider swProv = new JssKeyStoreProvider();
				swProv.setUris( pDescr.getSoftwareProviders()[i].getKeyFiles().toArray(new java.net.URI[0]) );
												
				instance.providers.add(swProv);
				
			} else	{			

				System.out.println( messages[0]
					+ pDescr.getSoftwareProviders()[i].getName() 
				);
			}
		}
		
		return instance;		
	}
		
	public static synchronized ProviderManager getInstance() throws ProviderException {	
		if ( instance == null ) {
			instance = new ProviderManager();
		}
		return instance;
	}
	
	/**
	 * p is added only when the instance is being created; an existing instance is returned without
	 * it.
	 */
	public static synchronized ProviderManager getInstance(CryptoProvider p) throws ProviderException {

		if ( instance == null ) {
			instance = new ProviderManager();
			instance.providers.add(p);
		}
		return instance;
	}
		    
	/**
	 * Zwraca jedyną instancję, przy pierwszym wywołaniu ładując
	 * dostawców z podanego źródła.
	 * 
	 * @throws ProviderException
	 *             gdy nie załadowano żadnego dostawcy
	 * @throws IOException
	 */
	public static synchronized ProviderManager getInstance(String config) throws IOException, ProviderException {

		if ( instance == null ) {
			instance = new ProviderManager(config);
		}
		return instance;
	}
	
	/**
	 * Zwalnia interfejs natywny do dostawcy.
	 */
	public void stopCrypto() throws ProviderException {
		// Modules are closed in list order; a ProviderException from closeModule propagates and
		// ends the loop.
		for ( int i = 0; i < providers.size(); i++ ) {
			CryptoProvider p = (CryptoProvider) providers.get(i);
			p.closeModule();
			System.out.println( messages[2] + p.getClass().getName() + messages[3]);
		}
	}

	/**
	 * Get informations about keys and certificates.
	 * 
	 * @return An array of descriptors of available certificates.
	 * @throws IOException
	 * @throws ProviderException
	 */
	public KeyCertInfo[] getKeyCertInfos() throws IOException,	ProviderException {
		
		ArrayList kcis = new ArrayList();
		// Slots are rescanned before each query and results are concatenated in provider order; an
		// exception from any provider aborts the whole call.
		for ( int i = 0; i < providers.size(); i++ ) {
			CryptoProvider p = (CryptoProvider) providers.get(i);
			p.scanSlots();
			KeyCertInfo[] ckc = p.getKeyCertInfos();
			for ( int j = 0; j < ckc.length; j++ ) {
				kcis.add(ckc[j]);
			}
		}
		return (KeyCertInfo[]) kcis.toArray(new KeyCertInfo[kcis.size()]);
	}
	/**
	 * Get informations about keys and certificates.
	 * 
	 * @return An array of descriptors of available certificates with their qualification flags.
	 * @throws IOException
	 * @throws InvalidBERException 
	 * @throws ProviderException
	 */
	public KeyCertInfo[] getKeyCertInfos(QualifyingCertChecker qualifyingCertificate
	) throws ProviderException, IOException, InvalidBERException {
		
		ArrayList kcis = new ArrayList();
		
		for ( int i = 0; i < providers.size(); i++ ) {
			CryptoProvider p = (CryptoProvider) providers.get(i);
			
			try {
				p.scanSlots();
				KeyCertInfo[] ckc = p.getKeyCertInfos();
				
				for ( int j = 0; j < ckc.length; j++ ) {

					try {
						// isLocked may throw NoSuchFieldException, and the handler below then
						// treats the entry like a locked one.
						boolean locked = ckc[j].isLocked();
						if ( locked) {
							if ( p12Passwords != null) {
								
								// the password is looked up by the SHA-1 hash of the key file
								try {
									// The slot name is read as the PKCS#12 file's URI and its
									// content is hashed, so the password lookup follows the file's
									// bytes rather than its location; any failure is printed and
									// the entry stays locked.
									URI p12Uri = new URI( ckc[j].getSlotName() );
									PublicProvider publicProvider = new PublicProvider();
							        
									String strUri = publicProvider.binToB64( publicProvider.hashFile( new File(p12Uri), SupportedDigestAlgorithm.SHA1));
									
									char[] p12Passwd = p12Passwords.get( strUri );
									if ( p12Passwd != null) {
										ckc[j].unLock( p12Passwd );
									}
								} catch (Exception e) {
									 e.printStackTrace();									
								}
							}
						}

						// checked again, the entry may have been unlocked above
						locked = ckc[j].isLocked();
						// Unlocked entries get a definite flag from the checker; locked ones keep
						// a reference to the checker with a null flag.
						if(locked == false) {
							ckc[j].setQualified(new Boolean(qualifyingCertificate.isQualifyingCertificicate(ckc[j])));
						} else {
							ckc[j].SetIQualifyingCertificate(qualifyingCertificate);
							ckc[j].setQualified(null);
						}
					} catch (NoSuchFieldException fe) { 
						ckc[j].SetIQualifyingCertificate(qualifyingCertificate);
						ckc[j].setQualified(null);
					}
					kcis.add(ckc[j]);
				}
			} catch ( ProviderException e ) {
				// The failing provider's module is closed; codes 224 and 225 move on to the next
				// provider, keeping entries already gathered, while any other code is rethrown.
				p.closeModule();
				
				if (e.getErrorCode() == 224 ) {
					continue;
					} else if (e.getErrorCode() == 225 )
					{
						continue;
					} else {
					throw e;
				}
				
			} catch (IOException ie1) {
				// An IOException is printed and the loop continues with the next provider.
				System.out.println( messages[1] + ie1.getMessage() );
			}
			
		}
		return (KeyCertInfo[]) kcis.toArray(new KeyCertInfo[kcis.size()]);
	}
	public boolean isCardInReader() throws ProviderException {
		// Returns true at the first hardware-based provider reporting a token; software providers
		// are passed over, and a provider whose check throws IOException counts as not ready.
		for ( int i = 0; i < providers.size(); i++ ) {
			
			CryptoProvider p = (CryptoProvider) providers.get(i);

			boolean isReady = false;
			try {
				isReady = p.isHardwareBased();
				if ( isReady == true ) {
					isReady = p.isTokenPresent();
					if ( isReady == true ) {
						return true;
					} 
				}
			}
			catch (IOException e) {
				System.err.println(e.getMessage());
			}
		} 
		return false;
	}
}
