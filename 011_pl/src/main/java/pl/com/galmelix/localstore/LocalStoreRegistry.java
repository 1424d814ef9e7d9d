/*
 * Keeps a process-wide set of certificate stores in static fields and answers CA certificate
 * lookups from them. The private constructor, run through open, fills the bundled and fallback
 * stores from two resource files and fills the user store from the given path, or starts it empty.
 * Lookups try the bundled, fallback and then backup stores, copying any hit into the user store,
 * which save writes back to the path. open must run before lookups, adds or save, since every
 * store starts null.
 */
package pl.com.galmelix.localstore;

import java.io.File;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class LocalStoreRegistry
{
	
	/**
	 * Any exception while reading or parsing is printed and swallowed, so some stores can stay
	 * null; stringTable[0] is the charset name used to turn file bytes into text.
	 */
	private LocalStoreRegistry(String s)
    {
		String[] flags = LocalStore.getFlags();
        try
        {
            filePath = s;
            byte abyte0[] = DataReader.readFromFile(stringTable[2]);
            bundledStore = Settings.readGlobalSettingsFromBuffer(new String(abyte0, stringTable[0])).getLocalStore();

            byte abyte1[] = DataReader.readFromFile(stringTable[3]);
            fallbackStore = Settings.readGlobalSettingsFromBuffer(new String(abyte1, stringTable[0])).getLocalStore();

            File file = s != null ? new File(s) : null;

            // Loads the user store from the given file, or starts an empty one
            if ((flags != null || file != null) && file.exists()) {
            	byte abyte2[] = DataReader.readFromFile(s);
                userStore = Settings.readGlobalSettingsFromBuffer(new String(abyte2, stringTable[0])).getLocalStore();
                // With no flags the loaded store is kept; otherwise control falls through and the
                // loaded store is replaced by an empty one.
                if (flags == null) {
                    return;
                }
            }
            userStore = new LocalStore();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
	
	
	/**
	 * The registry is built only on the first call made while no flags are set; later calls, or
	 * calls with flags set, keep the current instance and ignore the path.
	 */
	public static void open(String s)
    {
		String[] flags = LocalStore.getFlags();
		LocalStoreRegistry localstoreregistry = instance;
		if (flags == null)
        {
			if (localstoreregistry != null)
				return;
			localstoreregistry = new LocalStoreRegistry(s);
        }
		instance = localstoreregistry;
    }
	
	public static CACertificate findCACert(org.mozilla.jss.pkix.cert.Certificate caName)	throws EngineException
	{
		String[] flags = LocalStore.getFlags();

		// The bundled store is always searched first; with flags set, its answer, even null, is
		// final.
		CACertificate cacertificate = bundledStore.getCACert(caName);

		if (flags != null)
			return cacertificate;

		if (cacertificate == null)
			cacertificate = fallbackStore.getCACert(caName);

		if (cacertificate == null && backupStore != null)
			cacertificate = backupStore.getCACert(caName);
		
		// A hit from any of the three stores is added to the user store, so a later save persists
		// it.
		if (cacertificate != null)
			userStore.addCACert(cacertificate, false);
		
		return cacertificate;
	}

	public static void setOverrideStore(LocalStore localstore){
        overrideStore = localstore;
    }

	public static void addCACert(org.mozilla.jss.pkix.cert.Certificate caName, CACertificate cacertificate)	throws EngineException
	{
			String[] flags = LocalStore.getFlags();
			
			// With flags set, the certificate goes straight into the override store; otherwise
			// setOverrideStore must have run first, and the certificate is added to the user store
			// only when the override store has no entry for that name.
			LocalStore localstore = overrideStore;
			if( flags == null ) {
				if (localstore.getCACert(caName) != null)
					return;
				localstore = userStore;
			}
			
			localstore.addCACert(cacertificate, false);
	}

	public static void save(){
        try{
        	// Nothing is written when the registry was opened without a path; write errors are
        	// printed, not thrown.
        	if( filePath != null ) {
        		Settings settings = Settings.getInstance();
				settings.setLocalStore(userStore);
		        byte abyte0[] = settings.encodeXML(stringTable[1]);
		        DataWriter.writeData(filePath, abyte0);
			}
        }
        catch(Exception exception){
            exception.printStackTrace();
        }
    }
	
	static LocalStore bundledStore;
    static LocalStore fallbackStore;
    static LocalStore backupStore;
    static LocalStore userStore;
    static LocalStore overrideStore;
    private static String filePath;
    private static LocalStoreRegistry instance;
    
    private static final int[] DECODE_KEY = {127, 70, 4, 17, 27, 71, 79};
    private static final String stringTable[];
    static 
    {
		String[] s = new String[4];
		// The second call appends its entries after those the first produced, using the returned
		// count as its start index.
		int count = unpack("", 5, 13, s, 0);
		unpack("", 19, 14, s, count);
		stringTable = s;
        
        bundledStore = null;
        fallbackStore = null;
        backupStore = null;
        userStore = null;
        overrideStore = null;
        filePath = null;
        instance = null;
    }

    // Splits a packed string into length-prefixed chunks and decodes each one
    private static int unpack(String packed, int length, int mask, String[] out, int count)
    {
        int pos = 0;
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length), mask);
            pos += length;
            if (pos >= packed.length())
                return count;
            // Each chunk after the first is preceded by one char whose code is that chunk's
            // length; the first length comes from the argument.
            length = packed.charAt(pos++);
        }
    }

    private static String decode(String s, int mask)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= mask ^ DECODE_KEY[i % 7];
        return new String(chars).intern();
    }
}
