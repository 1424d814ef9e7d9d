package pl.com.galmelix.crypto.applet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JApplet;
import javax.xml.validation.SchemaFactory;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.xml.sax.SAXException;

import pl.galmelix.sdkloader.SdkLoader;
import pl.galmelix.sdkloader.URLSignedClassLoader;

public class CryptoApplet2 extends JApplet {

	private static final long serialVersionUID = 6146407325196043958L;

	public static final String appletVersion;

	/**
	 * Nazwa wtyczki.
	 */
	private final String pluginName = stringTable[40];

	/**
	 * Reference używane przy wywołaniach Javascript.
	 */
	private JSObject browserWindow = null;

	/**
	 * Flaga drogi start/stop.
	 *
	 * @see #start()
	 * @see #stop()
	 */
	private boolean started = false;

	/**
	 * Flaga inicjalizacji połączeń JS.
	 */
	private boolean jsReady = false;

	/**
	 * Flaga wyłączająca logowanie gdy applet jest uruchomione w contexcie JS.
	 */
	private boolean logEnabled = true;

	/**
	 * Ostatni zwrócony rezultat.
	 */
	private String pendingResult = null;

	/**
	 * Fabryka schematów XML.
	 */
	private SchemaFactory schemaFactory;

	/**
	 * Bridge do załadowanej klasy.
	 */
	private CryptoAppletBridge loader = null;

	/**
	 * Parametry z &lt;applet&gt;.
	 *
	 * Nazwa parametru z adresem pliku z ustawieniami.
	 */
	private static String propertiesParam;
	/**
	 * Nazwa parametru z podpisem.
	 */
	private static String signatureParam;
	/**
	 * Nazwa parametru z katalogiem, z którego ładowane są pliki.
	 */
	private static String locationParam;

	/**
	 * Nazwa parametru wypisywanego przy inicjalizacji.
	 */
	private static String defaultParam;

	/**
	 * Wynik ostatnio wykonanej akcji.
	 */
	private Object signedResult = null;
	/**
	 * Loader podpisanych klas.
	 */
	private URLSignedClassLoader classLoader = null;

	/**
	 * Ostatnio zarejestrowany błąd.
	 */
	private Exception lastError = null;

	private final String appletName = stringTable[92];

	public static int guard;

	/**
	 * Konstruktor.
	 */
	public CryptoApplet2() {
	}

	/**
	 * Rozpoczęcie uruchamiania apletu.
	 *
	 * Przeciwieństwem jest metoda stop().
	 */
	@Override
	public void start() {
		System.out.println(stringTable[22]);
		if (!started) {
			browserWindow = AppletSupport.getWindow(this);

			if (lastError == null) {
				if (callJs(stringTable[97]))
					jsReady = true;
			} else if (logJsError(stringTable[5], lastError)) {
				jsReady = true;
			}

			logEnabled = jsReady == false;
			started = true;
			System.out.println(stringTable[58] + (jsReady ? stringTable[19] : stringTable[64]));
		}
		System.out.println(stringTable[98]);
	}

	/**
	 * Zakończenie działania apletu.
	 *
	 * Przeciwieństwem jest metoda start().
	 */
	@Override
	public void stop() {
		System.out.println(stringTable[62]);
		started = false;
		System.out.println(stringTable[61]);
	}

	/**
	 * Pierwsza metoda uruchamiana po załadowaniu apletu.
	 *
	 * Można tu umieścić kod inicjalizacji wymagany do normalnej pracy apletu
	 * przed wywołaniem pierwszej funkcji. Powinna być jak najkrótsza.
	 */
	@Override
	public void init() {
		System.out.println(stringTable[60] + System.getProperties().getProperty(stringTable[25]));
		System.out.println(stringTable[53] + getPlatformName());
		{
			String dd = getParameter(defaultParam);
			System.out.println(stringTable[6] + (dd != null ? dd : stringTable[101]));
		}
		System.out.println((stringTable[20] + getDocumentBase().toString()));
		try {
			System.setProperty(stringTable[30], stringTable[91]);
			System.setProperty(stringTable[77], stringTable[49]);
			System.setProperty(stringTable[47], stringTable[37]);
			System.setProperty(stringTable[69], stringTable[44]);
			System.setProperty(stringTable[24], stringTable[85]);
			System.setProperty(stringTable[15], stringTable[38]);
		} catch (Exception e) {
			System.out.println(stringTable[63] + e.getMessage());
		}
		System.out.println(stringTable[11] + System.getProperty(stringTable[39]));
		System.out.println(stringTable[59] + System.getProperty(stringTable[54]));
		schemaFactory = SchemaFactory.newInstance(stringTable[83]);
		try {
			schemaFactory.setProperty(stringTable[93], "");
			schemaFactory.setProperty(stringTable[41], "");
		} catch (SAXException e) {
			e.printStackTrace();
		}
		System.out.println(stringTable[79] + schemaFactory.getClass().getName());

		URL myUrl = CryptoApplet2.class.getProtectionDomain().getCodeSource().getLocation();
		String tempDir = System.getProperty(stringTable[1]);
		System.out.println(stringTable[71] + tempDir);
		try {
			AppletSupport.hideClass(tempDir);
			System.out.println(stringTable[0]);
			String location = getParameter(locationParam);
			if (location == null) {
				System.out.println(stringTable[8]);
				String alocation = myUrl.toString();
				// get location from url
				int prevSlashIdx = alocation.lastIndexOf("") + 1;
				alocation = alocation.substring(0, prevSlashIdx);
				location = alocation + stringTable[74];
				System.out.println(stringTable[90] + location);
			} else {
				System.out.println(stringTable[75] + locationParam);
			}
			System.out.println(stringTable[72] + location);
			System.out.printf(stringTable[42], propertiesParam);

			String newProperties = getParameter(propertiesParam);
			if (newProperties == null) {
				System.out.println(stringTable[84]);
				final URLConnection connection = new URL(location).openConnection();
				final Properties p = new Properties();
				p.load(connection.getInputStream());
				connection.getInputStream().close();
				System.out.println(stringTable[17]);
				newProperties = p.getProperty(stringTable[43]);
			} else {
				System.out.println(stringTable[46] + propertiesParam);
			}
			System.out.println(CryptoApplet2.class.getName() + stringTable[89] + newProperties);

			String tmp = newProperties + (newProperties.endsWith("") ? "" : "");
			URL newPropertiesUrl = new URL(getDocumentBase(), tmp);
			System.out.println(stringTable[9] + newPropertiesUrl);
			System.out.printf(stringTable[34], signatureParam);
			String signature = getParameter(signatureParam);
			if (signature == null) {
				signature = stringTable[10];
			} else {
				System.out.println(stringTable[13] + signatureParam);
			}

			String fullSignatureUrl = AppletSupport.resolveUrl(newPropertiesUrl, signature);
			System.out.println(stringTable[78] + signature);
			System.out.println(stringTable[66] + fullSignatureUrl);
			SdkLoader loader1 = new SdkLoader(newPropertiesUrl);
			System.out.println(stringTable[31] + CryptoApplet2.class.getClassLoader().getClass().getName());
			classLoader = loader1.load(signature);
			if (classLoader != null) {
				String loaderClassName = stringTable[87];
				Class<?> plainLoaderClass = classLoader.loadClass(loaderClassName);
				loader = new CryptoAppletBridge(plainLoaderClass);

				// process blocked methods
				String[] blockedMethods = AppletSupport.getBlockedNames();
				for (String name : blockedMethods) {
					String value = getParameter(name);
					if (value != null && value.trim().length() > 0) {
						System.out.println(stringTable[67] + name + stringTable[45] + value);
						loader.setOption(name, value);
					}
				}
				System.out.println(stringTable[94]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			lastError = e;
		}
		System.out.println(stringTable[36]);
	}

	/**
	 * Metoda uruchamiana przy destrukcji obiektu przy niszczeniu apletu.
	 */
	@Override
	public void destroy() {
		System.out.println(stringTable[86]);
		try {
			if (signedResult != null) {
				loader.close();
				System.out.print(stringTable[99]);
				loader.reset();
				System.out.println(stringTable[32]);
				signedResult = null;
			}
			loader = null;
			classLoader = null;
			System.gc();
			System.out.println(stringTable[29]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(stringTable[2]);
	}

	/**
	 * Wykonanie akcji.
	 *
	 * @param action
	 *            CryptoAction zawierający metodę i argumenty do wywołania.
	 * @throws Exception
	 *             W razie nie przewidzianych błędów.
	 */
	private void executeAction(final CryptoAction action) throws Exception {
		if (lastError != null)
			throw lastError;

		if (signedResult != null) {
			System.out.println(stringTable[21]);
			loader.reset();
			signedResult = null;
		}
		signedResult = AccessController.doPrivileged(action);
		System.out.println(stringTable[12]);
	}

	/**
	 * Metoda uruchamia zadane komponenty.
	 *
	 * @param componentList
	 *            lista nazw komponentow jako, np. CONTI312KPBASIC.
	 */
	public synchronized void startComponent(final String componentList) throws Exception {
		/* ładujemy zadany komponent i go uruchamiamy */
		System.out.println(stringTable[57]);

		CryptoAction action = new CryptoAction(this, loader, ActionType.START_COMPONENT, componentList);

		if (jsReady) {
			new Thread(new StartRunner(this, action)).start();
			return;
		}

		executeAction(action);
		System.out.println(stringTable[81]);
	}

	/**
	 * Uruchamia komponent wskazany adresem.
	 *
	 * @param modulePath
	 *            sciezka do komponentu, albo nazwa komponentu ala
	 *            CONTI312KPBASIC.
	 * @throws Exception
	 */
	public synchronized void startComponentUri(String modulePath) throws Exception {
		System.out.println(stringTable[35]);

		String resolvedPath = AppletSupport.resolveUrl(getDocumentBase(), modulePath);
		System.out.println(stringTable[48] + resolvedPath);

		CryptoAction action = new CryptoAction(this, loader, ActionType.START_COMPONENT_URI, resolvedPath);

		if (jsReady) {
			new Thread(new StopRunner(this, action)).start();
			return;
		}

		executeAction(action);
		System.out.println(stringTable[76]);
	}

	/**
	 * Wykonuje akcję w osobnym wątku albo bezpośrednio.
	 *
	 * @param action
	 *            Akcja do wykonania.
	 * @param runSynchronous
	 *            Czy uruchomić akcję w osobnym wątku.
	 * @return Wynik akcji albo pusty rezultat.
	 */
	private String runTask(CryptoAction action, boolean runSynchronous) {
		if (runSynchronous) {
			new Thread(new PrivilegedRunTask(this, action)).start();
			return "";
		}
		try {
			return (String) AccessController.doPrivileged(action);
		} catch (PrivilegedActionException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Ustawia właściwość.
	 *
	 * @param name
	 *            Nazwa właściwości.
	 * @param value
	 *            Wartość w
	 * @throws Exception
	 *             , dla niepoprawnych argumentów.
	 */
	public void setProperty(String name, String value) throws Exception {
		final CryptoAction action1 = new CryptoAction(this, loader, ActionType.SET_PROPERTY, name, value);
		AccessController.doPrivileged(action1);
	}

	/**
	 * Pobiera wynik zadania.
	 *
	 * @param taskId
	 *            Identyfikator zadania.
	 * @return Wynik zadania.
	 */
	public TaskResult getTaskResult(String taskId) throws Exception {
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) AccessController
				.doPrivileged(new CryptoAction(this, loader, ActionType.GET_TASK_RESULT, taskId));

		return new TaskResult(map);
	}

	public String signBifBase64ToUri(String bifUri, String uri, final String profile) throws Exception {
		URI outputUri = AppletSupport.toUri(uri);

		return runTask(new CryptoAction(this, loader, ActionType.SIGN_BIF_BASE64TOURI, bifUri,
				new URI[] { outputUri }, profile), true);
	}

	/**
	 * Podpisanie pliku BIF do pliku binarnego o rozszerzeniu sig.
	 *
	 * @param data
	 *            Plik typu BIF przekazany jako base64.
	 * @param profile
	 *            Nazwa profilu.
	 * @return pusty rezultat.
	 */
	public String signBifBase64(String data, String profile) throws Exception {
		return runTask(new CryptoAction(this, loader, ActionType.SIGN_BIF_BASE64, data, profile), true);
	}

	/**
	 * Podpisanie pliku BIF do pliku binarnego o rozszerzeniu sig.
	 *
	 * @param data
	 *            Plik typu BIF przekazany jako base64.
	 * @param password
	 *            Hasło do klucza.
	 * @param profile
	 *            Nazwa profilu.
	 * @return pusty rezultat.
	 */
	public String signBifBase64WithPassword(String data, String password, String profile) throws Exception {
		if (profile == null)
			profile = "";

		return runTask(new CryptoAction(this, loader, ActionType.SIGN_BIF_BASE64_PASS, data, password, profile),
				true);
	}

	/**
	 * Podpisanie pliku BIF do pliku binarnego o rozszerzeniu sig.
	 *
	 * @param bif
	 *            Adres pliku z definicją sygnatury.
	 * @param uri
	 *            Adres pliku podpisywanego.
	 * @param profile
	 *            Nazwa profilu.
	 * @return pusty rezultat.
	 * @throws URISyntaxException
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 */
	public String signBifUri(String bif, String uri, final String profile)
			throws URISyntaxException, InvocationTargetException, InterruptedException {
		URI inputUri = AppletSupport.toUri(bif);
		URI outputUri = AppletSupport.toUri(uri);

		return runTask(new CryptoAction(this, loader, ActionType.SIGN_BIF_URI, new URI[] { inputUri },
				new URI[] { outputUri }, profile), true);
	}

	/**
	 * Podpisanie listy plikow BIF do listy plikow binarnych o rozszerzeniu sig.
	 *
	 * @param bifArray
	 *            Lista adresow plikow z definicja sygnatury.
	 * @param uriArray
	 *            Lista adresow plikow podpisywanych.
	 * @param profile
	 *            Nazwa profilu.
	 * @return pusty rezultat.
	 * @throws Exception
	 */
	public String signBifUriArray(String[] bifArray, String[] uriArray, final String profile) throws Exception {
		if (bifArray.length != uriArray.length) {
			throw new Exception(stringTable[68]);
		}
		URI[] inputUri = new URI[bifArray.length];
		URI[] outputUri = new URI[bifArray.length];
		for (int i = 0; i < bifArray.length; i++) {
			inputUri[i] = AppletSupport.toUri(bifArray[i]);
			outputUri[i] = AppletSupport.toUri(uriArray[i]);
		}
		return runTask(new CryptoAction(this, loader, ActionType.SIGN_BIF_URI_ARRAY, inputUri, outputUri, profile),
				true);
	}

	/**
	 * Podpisanie listy plikow BIF do listy plikow binarnych o rozszerzeniu sig.
	 *
	 * @param bifArray
	 *            Lista adresow plikow z definicja sygnatury.
	 * @param uriArray
	 *            Lista adresow plikow podpisywanych.
	 * @param password
	 *            Hasło do klucza.
	 * @param profile
	 *            Nazwa profilu.
	 * @return pusty rezultat.
	 * @throws Exception
	 */
	public String signBifUriArrayWithPassword(String[] bifArray, String[] uriArray, String password, String profile)
			throws Exception {
		if (bifArray.length != uriArray.length) {
			throw new Exception(stringTable[7]);
		}
		URI[] inputUri = new URI[bifArray.length];
		URI[] outputUri = new URI[bifArray.length];
		for (int i = 0; i < bifArray.length; i++) {
			inputUri[i] = AppletSupport.toUri(bifArray[i]);
			outputUri[i] = AppletSupport.toUri(uriArray[i]);
		}
		if (profile == null)
			profile = "";
		return runTask(new CryptoAction(this, loader, ActionType.SIGN_BIF_URI_ARRAY_PASS, inputUri, outputUri,
				password, profile), true);
	}

	/**
	 * Podpisanie pliku BIF do pliku binarnego o rozszerzeniu sig.
	 *
	 * @param bif
	 *            Adres pliku z definicją sygnatury.
	 * @param uri
	 *            Adres pliku podpisywanego.
	 * @param password
	 *            Hasło do klucza.
	 * @param profile
	 *            Nazwa profilu.
	 * @return pusty rezultat.
	 */
	public String signBifUriWithPassword(String bif, String uri, String password, String profile) throws Exception {
		URI inputUri = AppletSupport.toUri(bif);
		URI outputUri = AppletSupport.toUri(uri);
		if (profile == null)
			profile = "";

		return runTask(new CryptoAction(this, loader, ActionType.SIGN_BIF_URI_PASS, new URI[] { inputUri },
				new URI[] { outputUri }, password, profile), true);
	}

	/**
	 * Weryfikacja sygnatury pliku.
	 *
	 * @param uri
	 *            Adres pliku sygnowanego.
	 * @return Informacja o sygnaturze.
	 */
	public String verifyBifUri(final String uri, boolean structure) throws Exception {
		URI inputUri = AppletSupport.toUri(uri);

		return runTask(new CryptoAction(this, loader, ActionType.VERIFY_BIF_URI, new URI[] { inputUri }, null, null,
				structure), true);
	}

	/**
	 * Weryfikacja sygnatury listy pliku.
	 *
	 * @param uriArray
	 *            Lista adresow plikow sygnowanych.
	 * @param structure
	 *            Czy wyciągnąć plik oryginalnej struktury.
	 * @return Informacja o sygnatura.
	 */
	public String verifyBifUriArray(final String[] uriArray, boolean structure)
			throws URISyntaxException, InvocationTargetException, InterruptedException {
		URI[] inputUri = new URI[uriArray.length];
		for (int i = 0; i < uriArray.length; i++)
			inputUri[i] = AppletSupport.toUri(uriArray[i]);
		return runTask(new CryptoAction(this, loader, ActionType.VERIFY_BIF_URI_ARRAY, inputUri, null, null,
				structure), true);
	}

	/**
	 * Weryfikacja sygnatury pliku.
	 *
	 * @param sig
	 *            Plik SIG zakodowany w base64.
	 * @param structure
	 *            Czy wyciągnąć plik oryginalnej struktury.
	 * @return Adres pliku o oryginalnej strukturze.
	 */
	public String verifyBifBase64(final String sig, boolean structure)
			throws URISyntaxException, InvocationTargetException, InterruptedException {
		return runTask(new CryptoAction(this, loader, ActionType.VERIFY_BIF_BASE64, sig, structure), true);
	}

	/**
	 * Kodowanie base64.
	 *
	 * @param uri
	 *            Dane do zakodowania.
	 * @return Dane zakodowane w base64.
	 */
	public String encodeBase64(String uri) throws Exception {
		return runTask(new CryptoAction(this, loader, ActionType.ENCODE_BASE64, uri), jsReady);
	}

	/**
	 * Dekodowanie base64.
	 *
	 * @param value
	 *            Dane zakodowane w base64.
	 * @return Dane zdekodowane.
	 */
	public String decodeBase64(String value) throws Exception {
		return runTask(new CryptoAction(this, loader, ActionType.DECODE_BASE64, value), jsReady);
	}

	/**
	 * Informacje o sygnaturze pliku.
	 *
	 * @param uri
	 *            Adres pliku sygnowanego.
	 * @return Informacja o sygnaturze.
	 */
	public String getSignatureInfoUri(String uri, boolean addCertificate) throws Exception {
		URI inputUri = AppletSupport.toUri(uri);

		return runTask(new CryptoAction(this, loader, ActionType.GET_SIGNATURE_INFO_URI, new URI[] { inputUri }, null,
				null, addCertificate), jsReady);
	}

	/**
	 * Informacje o sygnaturze pliku.
	 *
	 * @param sig
	 *            Plik sygnowany zakodowany w base64.
	 * @return Informacja o sygnaturze.
	 */
	public String getSignatureInfoBase64(String sig, boolean addCertificate) throws Exception {
		return runTask(new CryptoAction(this, loader, ActionType.GET_SIGNATURE_INFO_BASE64, sig, addCertificate),
				jsReady);
	}

	/**
	 * Wylistowanie certyfikatów.
	 *
	 *
	 * @return Tablicę opisującą certyfikaty w systemie.
	 * @throws Exception
	 */
	public String[] listCertificates() throws Exception {
		return (String[]) AccessController
				.doPrivileged(new CryptoAction(this, loader, ActionType.LIST_CERTIFICATES, null, null));
	}

	/**
	 * Ekstrakcja certyfikatów.
	 *
	 * @param certificateName
	 *            Nazwa certyfikatu.
	 * @return XML z certyfikatem.
	 */
	public String toCertificateXmlString(String certificateName) throws Exception {
		return (String) AccessController
				.doPrivileged(new CryptoAction(this, loader, ActionType.TO_CERTIFICATE_XML_STRING, certificateName));
	}

	/**
	 * Szyfrowanie pliku, z kluczem symetrycznym.
	 *
	 * @param bifUri
	 *            Szablon pliku.
	 * @param inputUri
	 *            Plik docelowy.
	 * @param reference
	 *            Pliki przetwarzane razem.
	 * @return Adres pliku zaszyfrowanego.
	 * @throws URISyntaxException
	 * @throws PrivilegedActionException
	 */
	public String encryptUri(String bifUri, String inputUri, String[] reference)
			throws URISyntaxException, PrivilegedActionException {
		URI bifUri2 = AppletSupport.toUri(bifUri);
		URI inputUri2 = AppletSupport.toUri(inputUri);
		return (String) AccessController.doPrivileged(new CryptoAction(this, loader, ActionType.ENCRYPT,
				new URI[] { bifUri2 }, new URI[] { inputUri2 }, reference, false));
	}

	/**
	 * Szyfrowanie pliku, z kluczem symetrycznym.
	 *
	 * @param bif
	 *            Szablon pliku.
	 * @param reference
	 *            Pliki przetwarzane razem.
	 * @return Adres pliku zaszyfrowanego.
	 * @throws URISyntaxException
	 * @throws PrivilegedActionException
	 */
	public String encryptBase64(String bif, String[] reference) throws URISyntaxException, PrivilegedActionException {
		return (String) AccessController
				.doPrivileged(new CryptoAction(this, loader, ActionType.ENCRYPT_BASE64, bif, reference, false));
	}

	/**
	 * Odszyfrowanie pliku, z kluczem symetrycznym.
	 *
	 * @param sig
	 *            Plik zaszyfrowany.
	 * @param target
	 *            Plik docelowy.
	 * @param refsDir
	 *            Pliki przetwarzane razem.
	 * @return Adres pliku odszyfrowanego.
	 * @throws URISyntaxException
	 * @throws PrivilegedActionException
	 */
	public String decryptUri(String sig, String target, String refsDir)
			throws URISyntaxException, PrivilegedActionException {
		URI sig2 = AppletSupport.toUri(sig);
		URI target2 = AppletSupport.toUri(target);

		return runTask(new CryptoAction(this, loader, ActionType.DECRYPT, new URI[] { sig2 }, new URI[] { target2 },
				null, refsDir), jsReady);
	}

	/**
	 * Odszyfrowanie pliku, zakodowanego base64.
	 *
	 * @param data
	 *            Dane zaszyfrowane.
	 * @param refsDir
	 *            Pliki przetwarzane razem.
	 * @return Adres pliku odszyfrowanego.
	 * @throws URISyntaxException
	 * @throws PrivilegedActionException
	 */
	public String decryptBase64(String data, String refsDir) throws URISyntaxException, PrivilegedActionException {

		return runTask(new CryptoAction(this, loader, ActionType.DECRYPT_BASE64, data, refsDir), jsReady);

	}

	/**
	 * Odszyfrowanie danych do pliku.
	 *
	 * @param data
	 *            Dane zaszyfrowane.
	 * @param target
	 *            Plik docelowy.
	 * @param refsDir
	 *            Pliki przetwarzane razem.
	 * @return Adres pliku odszyfrowanego.
	 * @throws URISyntaxException
	 * @throws PrivilegedActionException
	 */
	public String decryptBase64ToUri(String data, String target, String refsDir)
			throws URISyntaxException, PrivilegedActionException {
		URI target2 = AppletSupport.toUri(target);

		return runTask(new CryptoAction(this, loader, ActionType.DECRYPT_BASE64_TO_URI, data, new URI[] { target2 },
				refsDir), jsReady);
	}

	/**
	 * Odczyt lokalizacji katalogu z pliku konfiguracyjnego.
	 *
	 * @return null, jeśli plik nie istnieje.
	 */
	private URI readConfigUri() {
		URI sharedUri = null;

		FileInputStream input = null;
		// komunikat przy błędzie zamknięcia zależy od tego, czy odczyt się udał
		String closeErrorMessage = stringTable[4];
		try {
			File file = new File(System.getenv(stringTable[33]), stringTable[73]);
			if (file.exists()) {
				System.out.println(stringTable[50]);
				input = new FileInputStream(file);

				Properties properties = new Properties();
				properties.loadFromXML(input);
				String libsPath = properties.getProperty(stringTable[14]);
				sharedUri = new File(libsPath).toURI();
			}
			closeErrorMessage = stringTable[26];
		} catch (Exception e) {
			System.out.println(stringTable[52]);
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					System.out.println(closeErrorMessage);
				}
		}
		return sharedUri;
	}

	/**
	 * Zwraca oczekujący wynik i go czyści.
	 *
	 * @return Ostatni wynik albo null.
	 */
	public String takePendingResult() {
		System.out.println(stringTable[96]);
		String r = pendingResult;
		pendingResult = null;
		return r;
	}

	/**
	 * Wywołuje funkcję JS z podanym argumentem.
	 *
	 * @param function
	 *            Argument przekazywany do funkcji JS.
	 * @return Zwraca true, jeśli udało się wywołać metodę JS.
	 */
	private boolean callJs(String function) {
		System.out.println(stringTable[70]);
		boolean called;
		try {
			called = callJsFunction(stringTable[3], new Object[] { function });
		} catch (Throwable e) {
			System.out.println(stringTable[100]);
			throw e;
		}
		System.out.println(stringTable[65]);
		return called;
	}

	/**
	 * Przekazanie informacji o błędzie do JS.
	 *
	 * @param message
	 *            Opis błędu.
	 * @param exception
	 *            Obiekt opisujący błąd.
	 * @return True if call was successful.
	 */
	private boolean logJsError(String message, Throwable exception) {
		System.out.println(stringTable[18]);
		// szukamy pierwotnej przyczyny błędu
		while (exception.getCause() != null) {
			exception = exception.getCause();
		}
		String formatted = String.format(stringTable[16], message,
				(exception.getMessage() == null ? "" : " " + exception.getMessage()));
		System.out.println(stringTable[80] + formatted);
		boolean called;
		try {
			called = callJsFunction(stringTable[27], new Object[] { formatted });
		} catch (Throwable e) {
			System.out.println(stringTable[51]);
			throw e;
		}
		System.out.println(stringTable[28]);
		return called;
	}

	/**
	 * Wywołanie funkcji JS.
	 *
	 * @param function
	 *            JS function name to call.
	 * @param args
	 *            Argumenty funkcji.
	 * @return True if call was successful.
	 */
	private boolean callJsFunction(String function, Object[] args) {
		try {
			browserWindow.call(function, args);
			return true;
		} catch (JSException exception) {
			System.err.printf(stringTable[95], function);
			exception.printStackTrace();
		}
		return false;
	}

	/**
	 * Zwraca informację o SDK.
	 *
	 * @return Informacja o SDK.
	 */
	private static String getPlatformName() {
		return AppletSupport.getSdkInfo();
	}

	static Object getSignedResult(CryptoApplet2 applet) {
		return applet.signedResult;
	}

	static Object setSignedResult(CryptoApplet2 applet, Object result) {
		return applet.signedResult = result;
	}

	static SchemaFactory getSchemaFactory(CryptoApplet2 applet) {
		return applet.schemaFactory;
	}

	static URI readConfigUriFrom(CryptoApplet2 applet) {
		return applet.readConfigUri();
	}

	static void executeActionFor(CryptoApplet2 applet, CryptoAction action) throws Exception {
		applet.executeAction(action);
	}

	static boolean callJsFor(CryptoApplet2 applet, String function) {
		return applet.callJs(function);
	}

	static boolean logJsErrorFor(CryptoApplet2 applet, String message, Throwable exception) {
		return applet.logJsError(message, exception);
	}

	static boolean isLogEnabled(CryptoApplet2 applet) {
		return applet.logEnabled;
	}

	static String setPendingResult(CryptoApplet2 applet, String result) {
		return applet.pendingResult = result;
	}

	private static final String[] stringTable;

	static {
		String[] ss = new String[102];
		int idx = 0;
		String s = "";
		int length = s.length();
		char c = '\f';
		int i = -1;
		boolean secondPart = false;
		while (true) {
			i++;
			char[] c2 = s.substring(i, i + c).toCharArray();
			int value = 0;
			do {
				int key;
				switch (value % 7) {
				case 0:
					key = 99;
					break;
				case 1:
					key = 2;
					break;
				case 2:
					key = 95;
					break;
				case 3:
					key = 30;
					break;
				case 4:
					key = 56;
					break;
				case 5:
					key = 63;
					break;
				default:
					key = 88;
					break;
				}
				c2[value] ^= key;
				value++;
			} while (value < c2.length);
			ss[idx++] = new String(c2).intern();
			i += c;
			if (i < length) {
				c = s.charAt(i);
				continue;
			}
			if (secondPart) {
				break;
			}
			// druga część tablicy napisów
			secondPart = true;
			s = "";
			length = s.length();
			c = '5';
			i = -1;
		}
		stringTable = ss;
		appletVersion = stringTable[82];
		propertiesParam = stringTable[23];
		signatureParam = stringTable[55];
		locationParam = stringTable[88];
		defaultParam = stringTable[56];
	}

}
