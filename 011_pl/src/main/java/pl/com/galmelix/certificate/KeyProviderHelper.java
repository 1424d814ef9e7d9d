/*
 * Static helpers for key providers: generating a key or a certificate request through a
 * certificate's private provider, importing certificates into a PKCS#12 file provider, and finding
 * a hardware provider whose library matches the key's module. executeOperation stores the imported
 * path in the static lastMessage, which getLastMessage reads back; it is one value for all callers
 * and is overwritten by each call. selectProvider walks ProviderManager's providers and delegates
 * key generation to the first hardware provider that matchesModule accepts. Console labels and
 * matching texts come from the strings table built at class load.
 */
package pl.com.galmelix.certificate;


import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.pkcs12.Pkcs12FileProvider;
import pl.com.galmelix.crypto.settings.Settings;

/**
 * Klasa implementująca metody pomocnicze do obsługi dostawców kluczy
 */
public class KeyProviderHelper
{
	/** Ostatnia informacja zwracana przez metodę executeOperation i pobieranama dopiero
	 * po wykonaniu metody  */
	private static String lastMessage = "";
	
	/**
	 * Eleven fixed texts filled by the static initializer, used for console output and for library
	 * and serial matching.
	 */
	private static final String[] strings;
	
	/**
	 * Metoda tworzy u dostawcy klucza prywatnego klucz lub żądanie certyfikatu - metoda zwraca obiekt
	 * KeyRequest
	 */
	public static ProviderSettings generateKeyOrRequest(KeyCertInfo certInfo, boolean certificatRequest, IPasswordHandler ch) throws PasswordException, ProviderException, CodedException
	{
		// A new PasswordContainer wraps the handler on every call.
		PasswordContainer psc = new PasswordContainer(ch);
		ProviderSettings keyRequest = null;

		// false asks the private provider for a key and true asks it for a certificate request;
		// the provider's result is returned unchanged.
		if (!certificatRequest) keyRequest = certInfo.getPrivateProvider().generateKey(certInfo, psc);
		else keyRequest = certInfo.getPrivateProvider().createCertRequest(certInfo, psc);
		
		return keyRequest;
	}
	
	/**
	 * Metoda służy do wykonania operacji na kluczu. Zwraca kod operacji
	 * 
	 */
	public static int executeOperation(KeyCertInfo certInfo, PasswordContainer psc) throws PasswordException
	{
		// Replaced by importCertificates' result on the normal path; every other path ends in an
		// exception.
		int res = -1;
		Pkcs12FileProvider sp; 

		// Cleared before the attempt, so a failed call leaves an empty message rather than the
		// previous path.
		lastMessage = ""; 
		
		try
		{
			sp = new Pkcs12FileProvider();
			res = sp.importCertificates(certInfo, psc);
			// The imported path is read before close is called.
			lastMessage = sp.getImportedPath();
			sp.close();
		}
		catch (PasswordException e)
		{
			// Password failures are rethrown unchanged so callers can tell them apart from
			// provider errors.
			throw e;
		}
		catch(java.security.ProviderException e)
		{
			// This is java.security.ProviderException, an unchecked type distinct from the
			// imported crypto.provider.ProviderException, and it passes through as is.
			throw e;
		}
		catch (Exception e)
		{
			// Any other exception is printed and wrapped in java.security.ProviderException with
			// its message, so the method declares only PasswordException.
			e.printStackTrace();
			throw new java.security.ProviderException(e.getMessage());
		}
			
		return res;
	}
	
	/** Metoda zwraca komunikat zwrócony przez ostatnią operację executeOperation  */
	public static String getLastMessage()
	{
		return lastMessage;
	}
	
    /**
     * Metoda selectProvider - wyszukuje sprzętowego dostawcę obsługującego moduł klucza i przekazuje mu żądanie. 
     */	
	public static ProviderSettings selectProvider(KeyCertInfo certInfo, PasswordContainer pasCon, Settings st) throws ProviderException, URISyntaxException, IOException, PasswordException, InvalidBERException
    {
        // Returned only when no provider matches.
        ProviderSettings keyRequest = new ProviderSettings();
        CryptoProvider keyProviders;
        
        // Providers are checked in the manager's order, and the first match wins.
        for (Iterator<CryptoProvider> i = ProviderManager.getInstance().getProviders().iterator(); i.hasNext();) 
        {
        	keyProviders = i.next();
        	
        	{
        		// Both isHardware and the type check must hold before the cast.
        		if (keyProviders.isHardware() && (keyProviders instanceof HardwareProvider))
        		{
        			HardwareProvider hDevice = (HardwareProvider)keyProviders;
        			
                    // For each hardware provider checked, the module serial and the lowercased
                    // library name are printed to standard output.
                    System.out.println(strings[1] + certInfo.getModuleSerialNumber());
                    System.out.println(strings[8] + hDevice.getLibraryName().toLowerCase());
                    
                    // A match returns the hardware provider's generateKey result at once and ends
                    // the loop.
                    if (matchesModule(hDevice.getLibraryName(), certInfo.getModuleSerialNumber()))   return (hDevice.generateKey(certInfo, pasCon));
        		}
        	}
        }

        // Status 2 is set only when no hardware provider matched.
        keyRequest.setStatus(2);
        return keyRequest;
    }
    
    private static boolean matchesModule(String libName, String modulSN)
    {
        // Six accepted serial prefixes for libraries in the first family.
        String modulesLibName[] = {strings[9], strings[4], strings[7], strings[6], strings[10], strings[0]};
        String otherModulePrefix = strings[2];
        
        List<String> libs = Arrays.asList(modulesLibName);

        // A missing library name or module serial never matches.
        if (libName == null) return (false);
        if (modulSN == null) return (false);
        // The library name is lowercased so its checks ignore case; the serial is compared with
        // startsWith, which is case-sensitive.
        libName = libName.toLowerCase();
        
        // A library containing strings[5] matches if the serial starts with any of the six
        // prefixes; only libraries without it reach the strings[3] test.
        if (libName.contains(strings[5]))
        {
            for (Iterator<String> i = libs.iterator(); i.hasNext();) 
            {
                if (modulSN.startsWith(i.next())) return (true);
            }
        }
        else
        {
            if (libName.toLowerCase().contains(strings[3]))
            {
                if (modulSN.startsWith(otherModulePrefix)) return (true);
            }
        }

        
        // Any library that fits neither family, or a serial with no accepted prefix, gives false.
        return (false);
	}
    
    /** Dekodowanie stałych tekstowych klasy - każda pula to ciąg segmentów poprzedzonych długością */
    static
    {
        // count runs across both pools, so the second pool's texts follow the first pool's.
        String[] decoded = new String[11];
        int count = 0;
        String[] pools = { "", "" };
        // Both pools begin with a four-character segment; later lengths come from the pools.
        int[] firstLengths = { 4, 4 };
        int[] poolKeys = { 46, 40 };
        int[] mask = { 85, 91, 89, 107, 44, 96, 34 };
        
        for (int pool = 0; pool < pools.length; pool++)
        {
            String source = pools[pool];
            int segmentLength = firstLengths[pool];
            int position = -1;
            while (true)
            {
                // Starting at -1, the first segment covers characters 0 to 3, position becomes 4,
                // the character at 4 gives the next length, and the next segment starts at 5.
                position++;
                char[] chars = source.substring(position, position + segmentLength).toCharArray();
                int index = 0;
                do
                {
                    // Same scheme as above: pool key XOR a mask entry cycling over seven
                    // positions, applied to each character.
                    chars[index] = (char) (chars[index] ^ (poolKeys[pool] ^ mask[index % 7]));
                    index++;
                }
                while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                position += segmentLength;
                if (position >= source.length())
                    break;
                // The numeric value of this character is the length of the next segment.
                segmentLength = source.charAt(position);
            }
        }
        strings = decoded;
        // lastMessage is set to empty once the table is built.
        lastMessage = "";
    }
}
