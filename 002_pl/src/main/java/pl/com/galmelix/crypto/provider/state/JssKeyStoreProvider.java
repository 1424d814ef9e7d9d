package pl.com.galmelix.crypto.provider.state;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.Cipher;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkcs12.CertBag;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;
import pl.com.galmelix.transport.DataReader;

public class JssKeyStoreProvider implements CryptoProvider
{
    
    private static String firstMessage;
    
    protected ArrayList<KeyCertInfo> keyCertList;
    
    private String alias = "";
    
    private List<KeyStoreSource> keyStoreSources = new ArrayList<KeyStoreSource>();

    private List<URI> keyStoreUris = new ArrayList<URI>();
    
    private List<byte[]> keyStoreBytes = new ArrayList<byte[]>();
    
    protected KeyStore keyStores[];
    
    private boolean needsReload = false;
    
    private PrivateKey privateKey = null;
    
    private static final String[] messageTable;
    
    static
    {
        // teksty przechowywane są w postaci zakodowanej
        // i odkodowywane przy ładowaniu klasy
        String[] table = new String[17];
        int count = 0;
        String encoded = "";
        int chunkLength = 6;
        int pos = 0;
        while (true) {
            table[count++] = decodeText(encoded.substring(pos, pos + chunkLength), 64);
            pos += chunkLength;
            if (pos >= encoded.length())
                break;
            chunkLength = encoded.charAt(pos);
            pos++;
        }
        encoded = "";
        chunkLength = 31;
        pos = 0;
        while (true) {
            table[count++] = decodeText(encoded.substring(pos, pos + chunkLength), 2);
            pos += chunkLength;
            if (pos >= encoded.length())
                break;
            chunkLength = encoded.charAt(pos);
            pos++;
        }
        messageTable = table;
        firstMessage = messageTable[0];
    }
    
    /**
     * odkodowuje fragment zakodowanego tekstu
     * @param chunk zakodowany fragment
     * @param key klucz fragmentu
     * @return odkodowany tekst
     */
    private static String decodeText(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 112;
                    break;
                case 3:
                    mask = 33;
                    break;
                case 4:
                    mask = 46;
                    break;
                case 5:
                    mask = 47;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
    
    public JssKeyStoreProvider()
    {
        this.keyCertList = new ArrayList<KeyCertInfo>();
    }

    /**
     * znajduje zasób magazynu kluczy na podstawie identyfikatora źródła
     * @param identifier identyfikator
     * @return zasób magazynu kluczy
     */
    public KeyStoreSource findKeyStoreSource(String identifier) {
    	for(KeyStoreSource source : this.keyStoreSources) {
    		if(identifier.equals(source.getName()))
    			return source;
    	}
    	return null;
    }
    
    /* (non-Javadoc)
     * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#open()
     */
    public synchronized void open() throws ProviderException
    {
        if(needsReload) {
        	// wyczyszczenie istniejących źródeł magazynów kluczy i 
        	// listy certyfikatów
	        this.keyStoreSources.clear();
	        this.keyCertList.clear();
        	// dodawnie źródeł magazynów kluczy
	        for(URI keyStoreUri : this.keyStoreUris) {
	        	if(keyStoreUri.isAbsolute() && isDirectoryUri(keyStoreUri)) {
	        		// URI jest bezwzględne i wskazuje katalog
	        		// utworzenie listy plików w katalogu
		        	for(URI keyUri : listKeyFiles(keyStoreUri)) {
		        		// dodanie 
		        		this.addSource(new KeyStoreSource(new File(keyUri)));
		        	}
	        	} else if(keyStoreUri.isAbsolute()) {
	        		// URI jest bezwzględne, ale nie wskazuje katalogu
	        		// dodanie URI do listy źródeł magazynów
	        		this.addSource(new KeyStoreSource(new File(keyStoreUri)));
	        	} else {
	        		// URI jest względne
	        		for(URI keyUri : resolveCandidateUris(keyStoreUri)) {
	        			if(isDirectoryUri(keyUri)) {
	        				// URI wskazuje katalog systemu plików
	        				// utworzenie listy plików
	        				for(URI fileUri : listKeyFiles(keyUri)) {
	        					this.addSource(new KeyStoreSource(new File(fileUri)));
	        				}
	        			} else {
	        				// URI nie wskazuje katalogu
	        				this.addSource(new KeyStoreSource(new File(keyUri)));
	        			}
	        		}
	        	}
	        }
            // dodanie magazynów przekazanych w postaci tablic bajtów
            for(byte[] keyStoreBytes : this.keyStoreBytes) {
            	this.addSource(new KeyStoreSource(keyStoreBytes));
            }
            keyCertList.addAll(loadCertificates());
            needsReload = false;
        }
    }
    
    /**
     * Załadowanie i zapisanie klucza prywatnego
     * wskazanego certyfikatu
     * 
     * @param info buffor z certyfikatem do załadowania,
     *          a przez to informacje o slocie
     * @param cont kontener hasła
     */
    public void loadPrivateKey(KeyCertInfo info, PasswordContainer cont) 
        throws ProviderException, PasswordException
    {
        this.privateKey = getPrivateKey(info, cont);
    }
    
    public List<KeyCertInfo> getKeyCertList()
    {
        return this.keyCertList;
    }
    
    /**
     * Pobiera klucz prywatny na podstawie informacji o certyfikacie
     * zawartych w buforze z certyfikatem
     * 
     * @param keyCertInfo informacje o certyfikacie
     * @param cont kontener hasła
     * @return klucz prywatny
     */
    public PrivateKey getPrivateKey(KeyCertInfo keyCertInfo, PasswordContainer cont) 
        throws ProviderException, PasswordException
    {
        boolean retry = false;
        while (true) 
        {
            try
            {
                char[] pass = cont.getPassword(keyCertInfo, retry);
                KeyStore keyStore = null;
                if(!keyCertInfo.hasLockedPrivateprovider()) {
                	// brak szczególnego provider
                	// szukanie w przekazanej liście
                	keyStore = this.findKeyStoreForCert(keyCertInfo);
                } else {
                	// kluczem prywatny ma skojarzony jest szczególny 
                	// dostawca klucza
                    keyStore = this.findKeyStoreSource(keyCertInfo.getSlotName()).loadKeyStore(pass);
                    X509Certificate certificate = (X509Certificate)keyStore
                            .getCertificate(this.findAlias(keyStore));
                    if(!bytesEqual(certificate.getEncoded(), keyCertInfo.getCert()))
                    	throw new ProviderException(
                    			messageTable[14] +
                    			keyCertInfo.getSlotName() + 
                    			messageTable[4]);
                }
                return (PrivateKey)keyStore.getKey(this.findAlias(keyStore), pass);
            } 
            catch (UnrecoverableKeyException e)
            {
                cont.clearPassword(keyCertInfo);
                retry = true;
            }
            catch (KeyStoreException e)
            {
                // coś nie tak z aliasem
                throw new ProviderException(e.getMessage());
            } 
            catch (NoSuchAlgorithmException e)
            {
                // problem ze znalezieniem algorytmu
                throw new ProviderException(e.getMessage());
            }
            catch (FileNotFoundException e)
            {
                // problem z dostępem do klucza
                throw new ProviderException(e.getMessage());
            }
            catch (PasswordException e)
            {
            	// problem z obsługą hasła
            	throw e;
            }
            catch (Exception e)
            {
                // inny problem
                throw new ProviderException(e.getMessage());
            }
        }
    }
    
    /* (non-Javadoc)
     * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#signData(byte[], pl.com.galmelix.crypto.library.SupportedDigestAlgorithm, pl.com.galmelix.crypto.provider.KeyCertInfo, pl.com.galmelix.crypto.provider.PasswordContainer)
     */
    public byte[] signData(byte[] data, SupportedDigestAlgorithm digestAlgorithm, KeyCertInfo keyCertInfo, 
        PasswordContainer cont) throws ProviderException, PasswordException
    {
        byte result[] = null;
        loadPrivateKey(keyCertInfo, cont);
        try 
        {
            final String cipherTransformation = messageTable[2];
            result = cipherData(this.privateKey, data, cipherTransformation);
        } 
        catch (Exception e)
        {
            throw new ProviderException(e.getMessage());
        }
        return result;
    }
    
    /* (non-Javadoc)
     * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#close()
     */
    public synchronized void close()
    {
    	// usuwanie skojarzonych adresów magazynów
    	this.keyStoreUris.clear();
        // usuwanie skojarzonych bajtów magazynów
        this.keyStoreBytes.clear();
        // usuwanie skojarzonych źródeł magazynów
        this.keyStoreSources.clear();
    }
    
    protected byte[] cipherData(PrivateKey clePrivee, byte[] data, String cipherTransformation)
    	throws Exception
    {
    	Cipher cipher = Cipher.getInstance(cipherTransformation);
		cipher.init(Cipher.ENCRYPT_MODE, clePrivee);
		return cipher.doFinal(data);
    }
    
    /**
     * porównuje zawartość tablic bajtów;
     * jeżeli którakolwiek z nich jest null, zwraca false
     */
    public static boolean bytesEqual(byte[] teb0, byte[] mrk0)
    {
        if ((teb0 == null) || (mrk0 == null))
            return false;
        return Arrays.equals(teb0, mrk0);
    }

    /**
     * znajduje magazyn klucza i certyfikatu na podstawie
     * porównania zakodowanego certyfikatu z przekazanym
     * w obiekcie informacji certyfikatem
     * @param targetCert informacje o certyfikacie
     * @return magazyn klucza
     * @throws Exception
     */
    protected KeyStore findKeyStoreForCert(KeyCertInfo targetCert) throws Exception {
    	// znalezienie magazynu klucza na podstawie certyfikatu
    	for(KeyStore keyStore : this.keyStores) {
    		X509Certificate certificate = (X509Certificate)keyStore
                                    .getCertificate(this.findAlias(keyStore));
    		if(bytesEqual(certificate.getEncoded(), targetCert.getCert()))
    			return keyStore;
    	}
    	return null;
    }

    /**
     * Zwraca zapamiętany alias, jeżeli występuje w magazynie,
     * w przeciwnym razie pierwszy alias magazynu
     */
    protected String findAlias(KeyStore ks) throws KeyStoreException
    {
        String result = alias;
        if (ks.containsAlias(alias))
            result = alias;
        else
        {
            // pobranie pierwszego aliasu magazynu
            Enumeration als = ks.aliases();
            if (als.hasMoreElements())
                result = (String)als.nextElement();
            else
            {
                alias = null;
                throw new KeyStoreException(messageTable[15]);
            }
        }
        return result;
    }
    
    /**
     * sprawdza przeznaczenie magazynu na podstawie typu
     * pierwszego elementu w pierwszym worku zawartości magazynu
     * @param source obiekt, z którego czytany jest magazyn
     * @return true, jeżeli pierwszy element nie jest typu k.h
     * @throws InvalidBERException
     * @throws IOException
     */
    private boolean hasSigningUsage(KeyStoreSource source)
    	throws InvalidBERException, IOException {
    	boolean result = false;
    	BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(source.openStream());
            PFX pfx = (PFX)(new PFX.Template()).decode(bis);
            org.mozilla.jss.pkcs12.AuthenticatedSafes profil = pfx.getAuthSafes();
            SEQUENCE secondBagL = profil.getSequence();
            
            for (int i = 0; i < secondBagL.size(); i++) 
            {
                org.mozilla.jss.pkcs7.ContentInfo sb = (org.mozilla.jss.pkcs7.ContentInfo) secondBagL.elementAt(i);
                if ((sb != null) && (sb.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)))
                {
                    SEQUENCE entiteL = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode
                        (new SEQUENCE.OF_Template(SafeBag.getTemplate()),
                                ((OCTET_STRING) sb.getInterpretedContent()).toByteArray());
                for (int j = 0; j < entiteL.size(); j++)
                {
                    SafeBag e = (SafeBag) entiteL.elementAt(j);
                    if (e.getBagType().equals(SafeBag.CERT_BAG)) {
                    	result = false;
                    	break;
                    }
                    result = true;
                    break;
                }
                // sprawdzany jest tylko pierwszy worek zawartości
                break;
                }
            }
        } finally {
        	if(bis != null)
        		bis.close();
        }
    	return result;
    }

    /**
     * Przeszukanie dostępnych w strukturze katalogów magazynów kluczy 
     * w celu znalezienia certyfikatów 
     * 
     * @return lista zawierąca ładowane informacje o certyfikatach
     * @throws ProviderException 
     */
    protected List<KeyCertInfo> loadCertificates() throws ProviderException
    {
    	List<KeyCertInfo> keyCertList = new ArrayList<KeyCertInfo>();
        try 
        {
            X509Certificate certificate = null;
            KeyCertInfo keyCertInfo = null;
            
            // Magazyny kluczy wybranych ze Źródła
            List<KeyStore> keyStores = new ArrayList<KeyStore>();
            KeyStore ks = null;
            
            for(KeyStoreSource source : this.keyStoreSources) {
            	// sprawdzenie przeznaczenia magazynu
            	boolean signingUsage = this.hasSigningUsage(source);
                ks = source.loadKeyStore((char[])null);
            	if(signingUsage)
            		continue;
                certificate = (X509Certificate)ks.getCertificate(this.findAlias(ks));
                if (certificate == null) {
                	// certyfikat nie załadowany
                	System.out.println(messageTable[6] + source.toString() + messageTable[9]);
                	continue;
                }
                else {
                    keyCertInfo = new KeyCertInfo();
                    keyCertInfo.setSlotID(-1L);
                    keyCertInfo.setCert(certificate.getEncoded());
                    keyCertInfo.setCertID(null);
                    // wykorzystuje informację o nazwie zasobu do
                    // ponownego wczytania
                    keyCertInfo.setSlotName(source.getName());
                    keyCertInfo.setPrivateProvider(this);
                    keyCertList.add(keyCertInfo);
                    keyStores.add(ks);
                }
            }
            this.keyStores = new KeyStore[keyStores.size()];
            keyStores.toArray(this.keyStores);
        } 
        catch (KeyStoreException e)
        {
            e.printStackTrace();
        }
        catch (CertificateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (InvalidBERException e)
        {
            e.printStackTrace();
        }
        return keyCertList;
    }
    
    /**
     * przeszukanie slotu w celu znalezienia certyfikatu  
     */
    public boolean loadCertificateFromSlot(char[] password, KeyCertInfo keyCertInfo)
    {
    	KeyStore ks = null;
    	X509Certificate certificate = null;
        try
        {
        	// odczyt slotu wskazanego w identyfikatorze certyfikatu
        	ks = this.findKeyStoreSource(keyCertInfo.getSlotName()).loadKeyStore(password);
            certificate = (X509Certificate)ks.getCertificate(new String(keyCertInfo.getCertID()));
    		keyCertInfo.setSlotID(-1L);
    		keyCertInfo.setCert(certificate.getEncoded());
    		keyCertInfo.setCertID(null);
    		keyCertInfo.setPrivateProvider(this);
            return true;
        }
        catch (Exception e)
        {
        	// problem z odczytem slotu lub certyfikatu
        }
        return false;
    }
    
    /**
     * jest programowo, więc zwraca FALSE
     */
    public boolean isHardware()
    {
    	return false;
    }
    
    /**
     * jest programowo, więc zawsze ma klucz prywatny
     */
    public boolean hasPrivateKey(KeyCertInfo keyCertInfo)
    {
        return true;
    }
    
    public synchronized void setKeyStoreUris(List<URI> keyStoreUris) {
    	if(keyStoreUris != null) {
            this.keyStoreUris.clear();
            this.keyStoreUris.addAll(keyStoreUris);
    	}
        this.needsReload = true;
    }
    
    public synchronized void setKeyStoreBytes(List<byte[]> keyStoreBytes) {
    	if(keyStoreBytes != null) {
            this.keyStoreBytes.clear();
            this.keyStoreBytes.addAll(keyStoreBytes);
    	}
        this.needsReload = true;
    }

	public static String getFirstMessage() {
		return firstMessage;
	}
    
	/**
	 * Sprawdza czy zasób załadowany pod URI
	 * jest katalogiem
	 */
	protected boolean isDirectoryUri(URI uri) {
		File file = null;
		if(uri.isAbsolute())
			file = new File(uri);
		else
			file = new File(uri.getRawPath());
		return file.isDirectory();
	}
	
	/**
	 * Ładuje magazyn kluczy ze Źródła
	 * i umieszcza Źródło na liście w obiekcie providera
	 * @param keyStoreSource magazyn klucza
	 */
	protected void addSource(KeyStoreSource keyStoreSource) {
        try {
			keyStoreSource.loadKeyStore((char[])null);
			this.keyStoreSources.add(keyStoreSource);
		} catch (FileNotFoundException e) {
			// plik nie istnieje
			System.out.println(keyStoreSource.toString() + messageTable[11]);
			e.printStackTrace();
		} catch (Exception e) {
			// problem z załadowaniem magazynu
			e.printStackTrace();
		}
	}
	
	/**
	 * Sprawdza, czy URI wskazuje na katalog
	 * i zwraca listę URI plików z wybranym rozszerzeniem
	 * @param keystoreUri URI wskazujący na katalog
	 * @return lista przekształcona do tablicy obiektów URI
	 */
	protected URI[] listKeyFiles(URI keystoreUri) {
		List<URI> keyStoreUris = new ArrayList<URI>();
		if(keystoreUri.isAbsolute()) {
			File folder = new File(keystoreUri);
			if(folder.isDirectory()) {
				File[] files = folder.listFiles();
				// przeglądanie wszystkich plików
				for(int i = 0; i < files.length; i++) {
					if(files[i].isFile()) {
						// wybiera pliki z wybranym rozszerzeniem
						if(files[i].getAbsolutePath().toUpperCase()
								.endsWith(messageTable[8])) {
							keyStoreUris.add(files[i].toURI());
						}
					}
				}
			}
		}
		// przekształcenie wyniku do tablicy
		URI[] keyUris = new URI[keyStoreUris.size()];
		keyStoreUris.toArray(keyUris);
		return keyUris;
	}
	
	/**
	 * Rozwizuje względne URI zasobu magazynu kluczy
	 * na bezwzględne, budując listę możliwych URI,
	 * względem:
	 * 		#katalogu kodu klasy
	 * 		#katalogu wskazanego właściwością systemową
	 * 		#katalogu aktualnego
	 * @param keyStoreUri
	 * @return lista URI przekształcona do tablicy
	 */
	protected URI[] resolveCandidateUris(URI keyStoreUri) {
    	System.out.println(messageTable[3]);
		File classLibFile = null;
		File propertyDirFile = null;
		File currentFile = null;
		try {
			classLibFile = new File(getCodeDirectory(), keyStoreUri.getPath());
			propertyDirFile = new File(System.getProperty(messageTable[13]), keyStoreUri.getPath());
			currentFile = new File(keyStoreUri.getPath());
			return new URI[] {classLibFile.toURI(), propertyDirFile.toURI(), currentFile.toURI()};
		} catch (Exception e) {
			// nie tworzą się bezwzględne URI
			e.printStackTrace();
			return new URI[] {};
		}
	}
	
	/**
	 * Zwraca katalog, z którego załadowano kod klasy
	 * @return lokalizacja katalogu kodu
	 * @throws URISyntaxException
	 */
	protected String getCodeDirectory() throws URISyntaxException {
		String codePth = 
			(new File(new URI((JssKeyStoreProvider.class).getProtectionDomain()
				.getCodeSource().getLocation().toString()).getPath())).getAbsolutePath();
		if(codePth.endsWith(messageTable[16])) // obcięcie ostatniego elementu ścieżki
			codePth = codePth.substring(0, (codePth.lastIndexOf('/')==-1) 
					? codePth.lastIndexOf('\\') 
					: codePth.lastIndexOf('/'));
		return codePth;
	}
	
	public ProviderSettings generateKey(KeyCertInfo keyCertInfo, PasswordContainer cont) 
	    throws ProviderException
	{
        throw new ProviderException(messageTable[10]);
	}
	
	public boolean isCardInReader() throws ProviderException
	{
	    throw new ProviderException(messageTable[1]);
    }
    
    /**
     * odszyfrowuje dane za pomocą klucza prywatnego skojarzonego z certyfikatem
     * 
     * @param data zaszyfrowane dane
     * @param keyCertInfo obiekt zawierający informacje o certyfikacie
     * @param cont kontener hasła
     * @return odszyfrowane dane
     */
    public byte[] decryptKey(byte[] data, KeyCertInfo keyCertInfo, PasswordContainer cont) 
        throws ProviderException, PasswordException
    {
        byte result[] = null;
        try 
        {
        	// wyciąganie klucza prywatnego
            PrivateKey pk = this.getPrivateKey(keyCertInfo, cont);
            // inicjalizacja mechanizmu
            // rozkodowywującego
            final String cipherTransformation = messageTable[12];
            Cipher cipher = Cipher.getInstance(cipherTransformation);
    		cipher.init(Cipher.DECRYPT_MODE, pk);
    		// odkodowanie danych
    		// zwracanie wyniku
    		result = cipher.doFinal(data);
        } 
        catch (Exception e)
        {
            throw new ProviderException(e.getMessage());
        }
        return result;
    }
	
	/**
	 * program testowy
	 * @param args argumenty programu wiersza poleceń
	 */
	public static void main(String[] args) throws Exception {
        System.out.println(messageTable[5]);
        InputStream bis = new ByteArrayInputStream(DataReader.readFromFile(messageTable[7]));
        
		PFX pfx = (PFX)(new PFX.Template()).decode(bis);
		org.mozilla.jss.pkcs12.AuthenticatedSafes profil = pfx.getAuthSafes();
        SEQUENCE firstBagL = profil.getSequence();
        KeyCertInfo keyCertInfo = new KeyCertInfo();
        for (int i = 0; i < firstBagL.size(); i++)
        {
            org.mozilla.jss.pkcs7.ContentInfo sb = (org.mozilla.jss.pkcs7.ContentInfo) firstBagL.elementAt(i);
            if ((sb != null) && (sb.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)))
            {
                SEQUENCE entiteL = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode
                (new SEQUENCE.OF_Template(SafeBag.getTemplate()),
                        ((OCTET_STRING) sb.getInterpretedContent()).toByteArray());
                
                for (int j = 0; j < entiteL.size(); j++)
                {
                	SafeBag e = (SafeBag) entiteL.elementAt(j);
                	org.mozilla.jss.asn1.ASN1Value asn1obj = e.getBagType();
                	// zakończenie na pierwszym elemencie innego typu
                	if (!((OBJECT_IDENTIFIER) asn1obj).equals(SafeBag.CERT_BAG))
                		return;
                	asn1obj = e.getInterpretedBagContent();
                	keyCertInfo.setCert(((OCTET_STRING)((CertBag)asn1obj).getInterpretedCert()).toByteArray());
                	System.out.println(keyCertInfo.getExtendedSubject());
                }
                return;
            }
        }
	}

	public TokenRequestBuilder checkDevice()
	{
		return null;
	}

	public ProviderSettings createCertRequest(KeyCertInfo keyCertInfo, PasswordContainer cont)
		throws ProviderException, PasswordException
	{
		return null;
	}

	public String getLibraryName()
	{
		return null;
	}

	public boolean isCloseSessionMode()
	{
		return true;
	}

	public void setCloseSessionMode(boolean closeSessionMode)
	{
	}
	
}
