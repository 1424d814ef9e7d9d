package pl.com.galmelix.localstore;

import java.io.File;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

/**
 * Manager magazynów certyfikatów CA: wczytuje magazyny z plików ustawień, wyszukuje w nich certyfikaty CA
 * i zapisuje magazyn lokalny do pliku.
 */
public class LocalStoreManager {
	
	/** Magazyn wczytany z pierwszego pliku ustawień globalnych */
    static LocalStore primaryStore = null;
    
    /** Magazyn wczytany z drugiego pliku ustawień globalnych */
    static LocalStore backupStore = null;
    
    /** Magazyn przeszukiwany jako ostatni, o ile został ustawiony */
    static LocalStore tempStore = null;
    
	/** Magazyn lokalny, do którego dodawane są znalezione certyfikaty CA i który jest zapisywany do pliku */
    static LocalStore fileStore = null;
	
	/** Magazyn nadrzędny; certyfikaty CA w nim obecne nie są dodawane do magazynu lokalnego */
    static LocalStore overrideStore = null;
    
    /** Ścieżka pliku magazynu lokalnego */
    private static String storePath = null;

    private static LocalStoreManager instance = null;

    /**
     * Wczytuje magazyny z plików ustawień globalnych, a następnie magazyn lokalny z pliku <code>path</code>.
     * Gdy plik nie istnieje, tworzony jest pusty magazyn lokalny.
     * <p>
     * Widoczność konstruktora wymusza korzystanie z metody inicjującej <code>initialize</code>
     *
     * @param path lokalizacja ustawień zawierających magazyn lokalny
     */
    private LocalStoreManager(String path) {
        try {
            storePath = path;

            byte[] buffer = DataReader.readFromFile(strings[1]);
            
            Settings settings = Settings.readGlobalSettingsFromBuffer(new String(buffer, strings[2]));
            
            primaryStore = settings.getLocalStore();
            
            buffer = DataReader.readFromFile(strings[3]);
            
            settings = Settings.readGlobalSettingsFromBuffer(new String(buffer, strings[2]));
            
            backupStore = settings.getLocalStore();
            
            File file = null;
            	
            if (path != null)
            	file = new File(path);
            
			if (file == null || !file.exists()) {
				fileStore = new LocalStore();
			} else {

                buffer = DataReader.readFromFile(path);

                settings = Settings.readGlobalSettingsFromBuffer(new String(buffer, strings[2]));

                fileStore = settings.getLocalStore();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initialize(String settingsPath) {
        if (instance == null)
            instance = new LocalStoreManager(settingsPath);
    }

	/**
	 * Wyszukuje certyfikat CA kolejno w magazynie głównym, zapasowym i tymczasowym (o ile jest ustawiony).
	 * Znaleziony certyfikat jest dodawany do magazynu <code>fileStore</code>.
	 * 
	 * @param subject wzorzec przeszukiwania
	 * 
	 * @return znaleziony certyfikat lub <code>null</code>
	 * 
	 * @throws EngineException
	 */
    public static CertEntry findCACert(org.mozilla.jss.pkix.cert.Certificate subject) throws EngineException {
        CertEntry certEntry = null;

        certEntry = primaryStore.getCACert(subject);

        if (certEntry == null)
            certEntry = backupStore.getCACert(subject);

        if (certEntry == null && tempStore != null)
            certEntry = tempStore.getCACert(subject);

        if (certEntry != null) {
            fileStore.addCACert(certEntry, false);
        }

        return certEntry;
    }

	/**
	 * Ustawia magazyn nadrzędny.
	 *
	 * @param localStore magazyn nadrzędny
	 */
    public static void setOverrideStore(LocalStore localStore) {
        overrideStore = localStore;
    }

	/**
	 * Dodaje certyfikat CA do magazynu lokalnego, o ile magazyn nadrzędny nie zawiera już certyfikatu
	 * dla <code>subject</code>.
	 */
    public static void storeCACert(org.mozilla.jss.pkix.cert.Certificate subject, CertEntry certEntry) throws EngineException {
        if (overrideStore.getCACert(subject) != null)
            return;

        fileStore.addCACert(certEntry, false);
    }

	/**
	 * Zapisuje magazyn lokalny w pliku <code>storePath</code>.
	 */
    public static void save() {

        try {
			if (storePath != null) {

				Settings settings = Settings.getInstance();

				settings.setLocalStore(fileStore);

				byte[] config = settings.encodeXML(strings[0]);

				DataWriter.writeData(storePath, config);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String[] strings;

	static {
		// odszyfrowanie zaciemnionych tekstów
		String[] decoded = new String[4];
		int count = unpack("", '\u0005', 125, decoded, 0);
		unpack("", '\u0005', 57, decoded, count);
		strings = decoded;
	}

	/**
	 * Rozpakowuje kolejne teksty zapisane jako ciągi poprzedzone znakiem długości.
	 *
	 * @return liczba tekstów w tablicy <code>out</code> po rozpakowaniu
	 */
	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		int length = firstLength;
		int position = 0;
		while (true) {
			out[count++] = decode(packed.substring(position, position + length), key);
			position += length;
			if (position >= packed.length())
				return count;
			length = packed.charAt(position);
			position++;
		}
	}

	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
		return new String(chars).intern();
	}

	private static int mask(int position) {
		switch (position) {
			case 0:
				return 11;
			case 1:
				return 29;
			case 2:
				return 70;
			case 3:
				return 108;
			case 4:
				return 25;
			case 5:
				return 101;
			default:
				return 86;
		}
	}
}
