package pl.com.galmelix.localstore;

import java.io.File;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class LocalStoreHolder {
	/**
	 * Wzorzec monostate
	 */
	/** Pierwszy magazyn certyfikatów z ustawień globalnych */
	static LocalStore defaultStore;
	/** Drugi magazyn certyfikatów z ustawień globalnych */
	static LocalStore secondaryStore;
	static LocalStore tertiaryStore;
	/** Magazyn certyfikatów użytkownika */
	static LocalStore localStore;
	/** Magazyn certyfikatów używany */
	static LocalStore activeStore;
	
	private static String filePath;
	/** Singleton */
	private static LocalStoreHolder instance;
	
	/** Inicjalizacja (można wywoływać wielokrotnie) */
	public static void init(String path) {
		if (instance == null) {
			instance = new LocalStoreHolder(path);
		}
	}
	
	/**
	 * Zwraca certyfikat CA i zapisuje go w magazynie użytkownika.
	 * @param cert opakowana informacja o certyfikacie
	 * @return certyfikat CA lub <code>null</code>
	 */
	public static CertificateRecord getCACert(Certificate cert) throws EngineException, InvalidBERException, CryptoException {
		CertificateRecord result = null;
		result = defaultStore.getCACert(cert);
		if (result == null) {
			result = secondaryStore.getCACert(cert);
		}
		if (result == null && tertiaryStore != null) {
			result = tertiaryStore.getCACert(cert);
		}
		if (result != null) {
			localStore.addCACert(result);
		}
		return result;
	}
	
	private static final String[] settingNames = new String[4];
	
	static {
		int index = unpack("", 19, 116, 0);
		unpack("", 5, 88, index);
	}
	
	public static void setActiveStore(LocalStore store) {
		activeStore = store;
	}
	
	private LocalStoreHolder(String fileName) {
		try {

			filePath = fileName;
			byte[] buffer = DataReader.readFromFile(settingNames[0]);
			Settings settings = Settings.readGlobalSettingsFromBuffer(new String(buffer, settingNames[3]));
			defaultStore = settings.getLocalStore();			
			
			buffer = DataReader.readFromFile(settingNames[1]);
			settings = Settings.readGlobalSettingsFromBuffer(new String(buffer, settingNames[2]));
			secondaryStore = settings.getLocalStore();			
		
			File tmpFile = null;
			if (fileName != null) {
				tmpFile = new File(fileName);
			}
			if (tmpFile != null && tmpFile.exists()) {
				buffer = DataReader.readFromFile(fileName); 
				settings = Settings.readGlobalSettingsFromBuffer(new String(buffer, settingNames[2]));
				localStore = settings.getLocalStore();			
			} else {
				localStore = new LocalStore();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rejestruje certyfikat CA w magazynie użytkownika, jeśli nie ma go w magazynie używanym
	 * @param wrapper opakowana informacja o certyfikacie
	 * @param cert rejestrowany certyfikat CA
	 */
	public static void registerCACert(Certificate wrapper, CertificateRecord cert) throws EngineException, InvalidBERException, CryptoException {
		LocalStore currentStore = activeStore;
		CertificateRecord storedCert = currentStore.getCACert(wrapper);
		if (storedCert != null) {
			return;
		} else {
			currentStore = localStore;
		}
		//Zapisujemy w bieżącym magazynie zaufania
		currentStore.addCACert(cert);
	}
	
	public static void save() {
		try {
			if (filePath != null) {
				Settings settings = Settings.getInstance();
				settings.setLocalStore(localStore);
				byte[] buffer = settings.encodeXML(settingNames[2]);
				DataWriter.writeData(filePath, buffer);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rozpakowuje napisy poprzedzone długościami do tablicy nazw
	 * @return indeks następnego wolnego miejsca w tablicy
	 */
	private static int unpack(String packed, int firstLength, int key, int index) {
		int pos = 0;
		int length = firstLength;
		while (true) {
			settingNames[index++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}
	
	/** Odkodowuje napis zapisany w klasie */
	private static String decode(String encoded, int key) {
		StringBuffer tmp = new StringBuffer();
		for (int i = 0; i < encoded.length(); i++) {
			int intKey;
			switch (i % 7) {
				case 0: 
				intKey = 108;
				break;
				case 1: 
				intKey = 51;
				break;
				case 2: 
				intKey = 32;
				break;
				case 3: 
				intKey = 34;
				break;
				case 4: 
				intKey = 7;
				break;
				case 5: 
				intKey = 37;
				break;
				default: 
				intKey = 41;
				break;
			}
			tmp.append((char)(encoded.charAt(i) ^ (key ^ intKey)));
		}
		return tmp.toString().intern();
	}

}
