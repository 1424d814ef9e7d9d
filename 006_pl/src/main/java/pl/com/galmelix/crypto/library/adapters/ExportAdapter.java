package pl.com.galmelix.crypto.library.adapters;

import java.net.MalformedURLException;
import java.net.URI;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.rpc.ServiceException;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.archive.Status;
import pl.com.galmelix.crypto.library.container.Metadata2;
import pl.com.galmelix.crypto.library.container.MetadataParser;
import pl.com.galmelix.crypto.library.container.UriConfig;
import pl.com.galmelix.crypto.library.container.ZipArchive;
import pl.com.galmelix.crypto.library.container.ZipPackager;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.properties.ExportProperties;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLDecoder;

/**
 * Klasa adaptera eksportu podpisanych pakietów żądań na serwer.<br>
 */
public class ExportAdapter extends AbstractAdapter {

	private SigningAdapter signingAdapter = null;

	private static int maxDataSize;

	private static String defaultKeyName;

	/**
	 * Kolejka żądań eksportu.
	 */
	private ArrayList<UriConfig> pendingRequests = null;

	private ExportProperties config;

	private LocalStore localStore;

	private boolean processing = false;

	private boolean cancelled = false;

	/**
	 * Konstruktor klasy.
	 * @param pc kontener haseł { pl.com.galmelix.crypto.provider.PasswordContainer }.
	 * @param ls magazyn certyfikatów użytkownika
	 * { pl.com.galmelix.localstore.LocalStore }.
	 */
	public ExportAdapter(PasswordContainer pc, LocalStore ls) {
		super();
		this.passwordContainer = pc;
		this.localStore = ls;
		pendingRequests = new ArrayList<UriConfig>();
		return;
	}

	/**
	 * Setter konfiguracji.<br>
	 * @param ep konfiguracja eksportu
	 */
	public void setConfig(ExportProperties ep) {
		this.config = ep;
		return;
	}

	/**
	 * Setter magazynu certyfikatów.<br>
	 * @param ls magazyn certyfikatów użytkownika
	 */
	public void setLocalStore(LocalStore ls) {
		this.localStore = ls;
		return;
	}

	/**
	 * Metoda zwracająca rozmiar kolejki do obsługi.
	 * @return rozmiar kolejki eksportu
	 */
	public int getPendingCount() {
		return pendingRequests.size();
	}

	/**
	 * Inicjalizacja kolejki requestów<br>
	 * @param rl lista requestów { pl.com.galmelix.crypto.library.container.UriConfig }.
	 */
	public void processRequests(ArrayList<UriConfig> rl) {

		final int _st[] = AdapterBase.getState();

		//uaktualnienie kolejki przetwarzania
		pendingRequests.addAll(rl);
		//jeśli adapter już przetwarza kolejkę, kończę
		if (_st != null) {
			if (processing) {
				return;
			}
			processing = true;
		}

		try {

			//rozpoczęcie wysyłki
			ZipArchive b = buildBatch();
			do {
				if (b.getEntryCount() <= 0) {
					//brak danych do wysłania
					break;
				}
				if (_st == null) {
					break;
				}
				if (cancelled) {
					cancelled = false;
					break;
				}
				//oznaczenie pakietu jako przetwarzanego
				b.setState(Status.PROCESSED);
				Status r = null;
				byte[] cb = null;
				try {
					cb = b.toZipBytes();
				}
				catch (final Throwable e) {
					b.setState(Status.EXPORT_ERROR);
					if (_st != null) {
						break;
					}
				}
				try {
					r = exportSignature(cb);
					b.setState(r);
				}
				catch (final Throwable e) {
					if (_st != null && r != null) {
						b.setState(r);
					}
					else {
						b.setState(Status.EXPORT_ERROR);
					}
				}
				//tworzę nowy pakiet
				b = buildBatch();
			}
			while (_st != null);
			return;
		}
		finally {
			//sygnalizacja zakończenia
			processing = false;
		}
	}

	/**
	 * Dodanie delegata obsługującego nasłuchiwanie
	 * { pl.com.galmelix.crypto.library.interfaces.IProgressListener } do adaptera.<br>
	 * @param sl delegat
	 */
	public void attachDelegate(IProgressListener sl) {
		setDelegate(sl);
		return;
	}

	/**
	 * Metoda tworząca pakiet żądań gotowych do eksportu.<br>
	 * @return gotowy pakiet.
	 */
	private ZipArchive buildBatch() {

		final int _st[] = AdapterBase.getState();
		final ZipArchive b = new ZipArchive(maxDataSize);
		boolean finished = false;
		final Iterator<UriConfig> pri = pendingRequests.iterator();
		while (!finished) {
			try {
				if (!pri.hasNext()) {
					//brak kolejnych żądań
					return b;
				}
			}
			catch (final Exception e) {
				throw e;
			}
			final UriConfig ln = pri.next();
			if (_st == null || ln.getMode() == Status.NONE) {
				final URI uri = ln.getThirdUri();
				try {
					//odczyt i parsowanie dokumentu XML
					final byte cb[] = DataReader.readData(uri);
					final String xd = new String(cb, strings[1]);
					final XMLDecoder xr = new XMLDecoder();
					xr.decode(cb);
					//tworzę dane dla jednego zapytania
					final ZipPackager zp = createRequestData(ln);
					final boolean accepted = b.addEntry(zp);
					finished = _st != null ? !accepted : accepted;
				}
				catch (final Exception e) {
					//wyłączam request z obsługi
					ln.setMode(Status.EXPORT_ERROR.withMessage(e.getMessage()));
				}
			}
			if (_st == null) {
				break;
			}
		}
		//zwrócenie utworzonego pakietu
		return b;
	}

	/**
	 * Tworzenie danych o żądaniu komunikacji.<br>
	 * @param u żądanie { pl.com.galmelix.crypto.library.container.UriConfig }.
	 * @return dane { pl.com.galmelix.crypto.library.container.ZipPackager }.
	 * @throws TransportException wyjątek transportu.
	 */
	private ZipPackager createRequestData(UriConfig u) throws TransportException {
		byte m[] = null;
		byte c[] = null;
		byte s[] = null;
		//odczyt plików
		m = DataReader.readData(u.getFirstUri());
		c = DataReader.readData(u.getSecondUri());
		s = DataReader.readData(u.getThirdUri());
		//pakowanie
		final ZipPackager zp = new ZipPackager(u, m, c, s);
		return zp;
	}

	/**
	 * Podpisanie danych pobranych z serwera i wysłanie podpisu wraz z pakietem.<br>
	 * @param cb dane pakietu.
	 * @return wynik wysyłki { pl.com.galmelix.crypto.library.archive.Status }.
	 */
	private Status exportSignature(byte[] cb) {
		final int _st[] = AdapterBase.getState();
		try {
			final pl.com.galmelix.crypto.provider.PublicProvider b = new pl.com.galmelix.crypto.provider.PublicProvider();

			if (_st != null && cancelled) {
				cancelled = false;
				return Status.CANCELLED;
			}
			final String serverVersion = fetchServerVersion();
			if (_st != null && cancelled) {
				cancelled = false;
				return Status.CANCELLED;
			}
			final KeyCertInfo ki = config.getKeyCertInfo();
			if (_st == null || signingAdapter == null) {
				signingAdapter = new SigningAdapter(passwordContainer, null);
			}
			final SigningProperties cfg = new SigningProperties();
			cfg.setPublicProvider(b);
			cfg.setKeyCertInfo(ki);
			cfg.setLocalStore(localStore);

			cfg.setSignatureType(SignatureType.PKCS7);
			cfg.setDataAttach(true);
			cfg.setTimeStampingProperties(null);
			cfg.setCounterSignature(false);
			cfg.setParallelSignature(false);
			//źródło danych
			final TransportSource dtrs = new TransportSource(serverVersion.getBytes(strings[5]));
			//bufor danych podpisu
			final UriTransport dfrb = new UriTransport();
			if (_st != null) {
				if (cancelled) {
					cancelled = false;
					return Status.CANCELLED;
				}
				//informacja o rozpoczęciu kroku podpisywania (krok 1)
				beginStep(1);
			}
			//obsługa procesu
			final SigningResultWrapper sr = signingAdapter.createSignature(dtrs, dfrb, cfg);
			//informacja o zakończeniu kroku podpisywania
			endStep(1);

			//wynik 3: podpis nie został utworzony
			if (sr.getResult() == 3) {
				return Status.EXPORT_ERROR.withMessage(strings[3] + sr.getFailMessage());
			}
			//podpisywanie zakończone sukcesem
			final byte[] sig = dfrb.getContent();
			if (_st != null) {
				if (cancelled) {
					cancelled = false;
					return Status.CANCELLED;
				}
				//informacja o rozpoczęciu kroku wysyłania (krok 2)
				beginStep(2);
			}
			final String mcs = sendSignature(b.binToB64(sig), cb);
			//informacja o zakończeniu kroku wysyłania
			endStep(2);
			if (_st != null && StringUtil.isEmpty(mcs)) {
				//brak odpowiedzi serwera
				return Status.EXPORT_ERROR.withMessage(strings[6]);
			}
			//analiza odpowiedzi serwera
			final Metadata2 er = MetadataParser.parse3(mcs);
			if (er.matchesName()) {
				return Status.EXPORTED.withMessage(strings[9]);
			}
			//błąd eksportu przesłany w odpowiedzi
			return Status.EXPORT_ERROR.withMessage(er.getValue());
		}
		catch (final OutOfMemoryError e) {
			System.gc();
			return Status.EXPORT_ERROR.withMessage(e.getMessage());
		}
		catch (final Throwable e) {
			//robię zrzut stosu
			e.printStackTrace();
			return Status.EXPORT_ERROR.withMessage(e.getMessage());
		}
	}

	/**
	 * Pobranie z serwera danych, które są następnie podpisywane.<br>
	 * @return ciąg znaków zwrócony przez serwer.
	 * @throws ServiceException wyjątek serwisu.
	 * @throws MalformedURLException nieprawidłowa struktura adresu URL.
	 * @throws RemoteException błąd wywołania zdalnego.
	 */
	private String fetchServerVersion() throws ServiceException, MalformedURLException,
		RemoteException {
		final org.apache.axis.client.Service serv =
			new org.apache.axis.client.Service();
		final org.apache.axis.client.Call call =
			(org.apache.axis.client.Call) serv.createCall();
		call.setTargetEndpointAddress(new java.net.URL(config.getServiceUrl()));
		call.setOperationName(new javax.xml.namespace.QName(strings[8],
			strings[2]));
		call.setReturnType(
			org.apache.axis.encoding.XMLType.XSD_STRING);
		call.setTimeout(new Integer(30000));
		return (String) call.invoke(new Object[0]);
	}

	/**
	 * Wysyła podpis do serwera.<br>
	 * @param mcs podpis zakodowany w Base64
	 * @param cb dane pakietu
	 * @return wynik wysyłki podpisu.
	 * @throws ServiceException wyjątek serwisu.
	 * @throws MalformedURLException nieprawidłowa struktura adresu URL.
	 * @throws RemoteException błąd wywołania zdalnego.
	 */
	private String sendSignature(String mcs, byte[] cb) throws ServiceException,
		MalformedURLException, RemoteException {
		final org.apache.axis.client.Service serv =
			new org.apache.axis.client.Service();
		final org.apache.axis.client.Call call =
			(org.apache.axis.client.Call) serv.createCall();
		call.setTargetEndpointAddress(new java.net.URL(config.getServiceUrl()));
		call.setOperationName(new javax.xml.namespace.QName(strings[10],
			strings[0]));

		call.addParameter(strings[7],
			org.apache.axis.encoding.XMLType.XSD_STRING,
			javax.xml.rpc.ParameterMode.IN);
		call.addParameter(strings[11],
			org.apache.axis.encoding.XMLType.SOAP_BASE64BINARY,
			javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(
			org.apache.axis.encoding.XMLType.XSD_STRING);

		call.setTimeout(new Integer(30000));
		return (String) call.invoke(new Object[] {
			mcs, cb
		});
	}

	private static final String strings[];
	static {
		final String decoded[] = new String[12];
		int decodedIndex = 0;
		//dwa bloki fragmentów, każdy z własnym kluczem i długością pierwszego fragmentu;
		//po każdym fragmencie zapisana jest jako znak długość następnego
		final String encodedBlocks[] = {"", ""};
		final int blockKeys[] = {86, 111};
		final int firstLengths[] = {11, 32};
		for (int block = 0; block < encodedBlocks.length; block++) {
			final String encoded = encodedBlocks[block];
			final int encodedLength = encoded.length();
			final int maskIndex = blockKeys[block];
			int chunkLength = firstLengths[block];
			int encodedIndex = -1;
			do {
				encodedIndex++;
				final char decodedChars[] =
					encoded.substring(encodedIndex, encodedIndex + chunkLength).toCharArray();
				int maskProgression = 0;
				do {
					int mask = 0;
					switch (maskProgression % 7) {
						case 0 :
							mask = 0x7F;
							break;
						case 1 :
							mask = 0x69;
							break;
						case 2 :
							mask = 0x2C;
							break;
						case 3 :
							mask = 0x76;
							break;
						case 4 :
							mask = 0x49;
							break;
						case 5 :
							mask = 0x79;
							break;
						default :
							mask = 0x02;
					}
					decodedChars[maskProgression] =
						(char) (decodedChars[maskProgression] ^ (maskIndex ^ mask));
					maskProgression++;
				}
				while (maskProgression < decodedChars.length);
				decoded[decodedIndex++] = new String(decodedChars).intern();
				encodedIndex += chunkLength;
				if (encodedIndex < encodedLength) {
					chunkLength = encoded.charAt(encodedIndex);
				}
			}
			while (encodedIndex < encodedLength);
		}
		strings = decoded;
		maxDataSize = 500000;
		defaultKeyName = strings[4];
	}
}
