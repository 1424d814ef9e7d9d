/*
 * Keeps process-wide static certificate stores and searches them for CA certificates. initialize
 * creates the single instance once; its constructor loads the default and backup stores from files
 * named in keys, and loads the local store from the given path, or creates an empty one if that
 * file is absent. findCACert tries the default, backup and optional secondary stores in turn and
 * copies any hit into the local store; persist writes the local store back to the path. The stores
 * stay null until initialize has run.
 */
package pl.com.galmelix.localstore;

import java.io.File;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class LocalStoreRegistry {
	static LocalStore defaultStore;
	static LocalStore backupStore;
	static LocalStore secondaryStore;
	static LocalStore localStore;
	static LocalStore activeStore;
	
	private static String filePath;
	private static LocalStoreRegistry instance;
	
	private static final String[] keys = {
		"",
		"",
		"",
		""};

	/**
	 * Metoda finduj¹ca certyfikat CA w macierzystym
	 * dla wystawcy wytspecyfikowanego w parametrze. Tu
	 * odbywa siê dobór magazynów po kolei
	 * 
	 * @param request
	 * @return <br> certyfikat CA albo null
	 * @throws EngineException 
	 */
	public static CertificateRecord findCACert(org.mozilla.jss.pkix.cert.Certificate request) throws EngineException, InvalidBERException, CryptoException {
	    // Only secondaryStore is checked for null here, so the default and backup stores must
	    // already be loaded.
	    CertificateRecord result = defaultStore.getCACert(request);
	    if(result == null)
	    	result = backupStore.getCACert(request);
	    // obsluzyc jeszcze CRLe ? 
	    if(result == null && secondaryStore != null)
	    	result = secondaryStore.getCACert(request);
	    // znaleziony certyfikat trafia do lokalnego magazynu
	    if(result != null)
	    	localStore.addCACert(result);
		return result;
	}
	
	/**
	 * Ustawia aktywny magazyn.
	 * 
	 * @param store
	 */
	public static void setActiveStore(LocalStore store) {
		activeStore = store;
	}
	
	public static void storeCACert(org.mozilla.jss.pkix.cert.Certificate request, CertificateRecord entry)
		throws EngineException, InvalidBERException, CryptoException {
		// Needs setActiveStore to have been called first; the entry is added to the local store,
		// not the active one.
		if(activeStore.getCACert(request) != null)
			return;
		localStore.addCACert(entry);
	}
	
	public static void initialize(String path){
		if(instance == null)
			instance = new LocalStoreRegistry(path);
	}
	
	public static void persist() {
		try {
			// If initialize got a null path, nothing is written.
			if(filePath != null) {
				Settings settings = Settings.getInstance();
				settings.setLocalStore(localStore);
				byte[] buffer = settings.encodeXML(keys[0]);
				DataWriter.writeData(filePath, buffer);
			}
		} 
		catch (Exception e) {
			// Failures are printed and swallowed, so callers cannot tell whether saving worked.
			e.printStackTrace();
		}
	}
	
	private LocalStoreRegistry(String path) {
		try {
			filePath = path;
			byte[] buffer = DataReader.readFromFile(keys[1]);
			defaultStore = Settings
				.readGlobalSettingsFromBuffer(new String(buffer, keys[2]))
				.getLocalStore();
			
			buffer = DataReader.readFromFile(keys[3]);
			backupStore = Settings
				.readGlobalSettingsFromBuffer(new String(buffer, keys[0]))
				.getLocalStore();

			// Stays true when the path is null or the file is missing, giving a fresh empty store.
			boolean notFound = true;
			{
				File file = null;
				if(path != null)
					file = new File(path);
				if(file != null && file.exists()) {
					buffer = DataReader.readFromFile(path);
					Settings settings = Settings
						.readGlobalSettingsFromBuffer(
								new String(buffer, keys[0]));
					localStore = settings.getLocalStore();
					notFound = false;
				} 
			}
			if(notFound)
				localStore = new LocalStore();
		} 
		catch (Exception e) {
			// An exception partway through leaves the later stores unassigned.
			e.printStackTrace();
		}
	}
	
}
