/*
 * Boots a browser-hosted Swing client and keeps its global state, held in DaneGlobalne and
 * KontenerKontrolek, consistent across applet instances. init() sets the look and feel and
 * installs an HTTPS socket factory whose server checks go to the platform default trust store. It
 * then checks whether another instance is already running, clears and rebuilds the shared statics,
 * and creates danePracodawcy.xml from parametry.xml if it is missing. Next it loads version,
 * configuration and proxy settings and builds an index of local dictionary versions. A background
 * thread then downloads dictionaries and compares the server's version file with the local
 * version, offering a redirect to the download page.
 */
package pl.eldalio.sod.prezentacja.klient.gruby;

import com.incors.plaf.kunststoff.KunststoffLookAndFeel;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranustawienia.ProxyUserAndPasswordDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KontenerKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.WersjaGK;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.Kontener;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenadzerKwotyMinimalnej;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenedzerWersji;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.MenedzerSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.HttpProxy;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.Komunikacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.ParametryKonf;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.ParametryPrac;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PdBd;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikZasobow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.resources.Bledy;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EProxyWymagaAutentykacji;

public class AppletGrubegoKlienta extends JApplet {

	private static final long serialVersionUID = 6773414890489637132L;

	/**
	 * Static, so one print flag is shared by every instance of the applet; it starts as true and
	 * is read and written only inside methods synchronized on the instance.
	 */
	private static boolean czyDrukowac = true;
	
	private boolean wersjaOk = true;
	
	/**
	 * Set to true when init() finds an instance already running; stop() then leaves the shared
	 * statics alone so the running instance keeps its state.
	 */
	private boolean nieczyscStaticow = false;

	public final String dajWersjeJava() {
		return System.getProperty("java.version");
	}

	// zerowanie sys_paths wymusza ponowne odczytanie java.library.path
	public static void setLibraryPath(String path) throws Exception {
		// Reflection on the private ClassLoader field; any failure, such as the field being absent
		// or inaccessible, surfaces as the declared Exception, which init() only prints.
		Field sysPathsField = ClassLoader.class.getDeclaredField("sys_paths");
		sysPathsField.setAccessible(true);
		sysPathsField.set(null, null);
	}

	@Override
	public final void init() {
		// Runs first so that components created later in init pick up the configured UI defaults.
		setLookAndFeel();
		try {
			setLibraryPath(DaneGlobalne.BASE_DIR);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		DaneGlobalne.dajLogBld()
				.loguj("Library path: "
						+ System.getProperty("java.library.path"));

		// The single trust manager handed to the SSL context: client certificates are not checked,
		// and server certificates are passed to the default platform trust manager.
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			@Override
			public void checkClientTrusted(X509Certificate[] certs,
					String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certs,
					String authType) throws CertificateException {
				try {
					// A null KeyStore makes the factory use the JRE's default trust store; the
					// first X509TrustManager it yields decides, and returning means the chain was
					// accepted.
					TrustManagerFactory tmf = TrustManagerFactory
							.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					tmf.init((KeyStore) null);
					for (TrustManager tm : tmf.getTrustManagers()) {
						if (tm instanceof X509TrustManager) {
							((X509TrustManager) tm).checkServerTrusted(certs, authType);
							return;
						}
					}
				} catch (CertificateException e) {
					// Rejections from the default manager are rethrown unchanged; other security
					// errors are wrapped so that callers only ever see CertificateException.
					throw e;
				} catch (GeneralSecurityException e) {
					throw new CertificateException(e.getMessage(), e);
				}
				// Reached only when the default factory yields no X509TrustManager at all, so a
				// chain is never accepted without a check.
				throw new CertificateException("Brak domyslnego X509TrustManager");
			}
		} };

		// Server certificates checked against the default trust store

		SSLContext sc;
		try {
			sc = SSLContext.getInstance("SSL");

			sc.init(null, trustAllCerts, new SecureRandom());

			// Process-wide: every HttpsURLConnection created later in this JVM without its own
			// factory uses this context; a failure above is only logged, and the JVM default
			// factory stays in place.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad(e.getLocalizedMessage(),
					0, e);
		}

		// Cleared before the check below so that only the current state of DaneGlobalne decides
		// whether stop() may clear the statics.
		nieczyscStaticow = false;
		
		// aplikacja jest juz uruchomiona - statyki nie beda czyszczone
		if(DaneGlobalne.ekranLogowania != null) {
			
			// DaneGlobalne.ekranLogowania being non-null means another instance is active, so this
			// one reports an error and returns without touching the shared state; the dialog is
			// parented to the earlier instance's form.
			DaneGlobalne.dajKomDlg().pokaz(Bledy.instance.aplikacjaSodirUruchomiona(),
					KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad(Bledy.instance.aplikacjaSodirUruchomiona(),
					0, null);
			nieczyscStaticow = true;
			return;
		}
		// Order matters: old statics are cleared, the GC is hinted, fresh statics are created, and
		// only then is this applet registered as the main form, which later dialogs use as their
		// parent.
		getContentPane().removeAll();
		KontenerKontrolek.czyszczenieStaticow();
		DaneGlobalne.czyszczenieStaticow();
		System.gc();
		DaneGlobalne.inicjowanieStaticow();
		DaneGlobalne.formularzGlowny = this;
		// findParentFrame returns the JOptionPane shared root frame, not the browser window.
		DaneGlobalne.ramkaAppleta = this.findParentFrame();
		getContentPane().setLayout(null);

		try {

			// jesli brak pliku pracodawcy - utworzenie go z parametry.xml
			File plik = new File(DaneGlobalne.BASE_DIR + "danePracodawcy.xml");
			// An existing file is never overwritten; only a missing one is generated.
			if (!plik.exists()) {
				DaneGlobalne.dajLogBld().loguj(
						"tworzenie nowego pliku: " + plik.getAbsolutePath());
				utworzPlikKonfPrac(plik);

			}

			MenedzerWersji.wczytajPlikWersji();

			MenadzerKwotyMinimalnej.wczystajSlownikKwotyMinimalnejv2();
			
			// Built after the version and minimum-amount files are loaded; the proxy reload below
			// has its own catch, so a bad proxy setting is reported but startup continues.
			DaneGlobalne.parametryPrac = new ParametryPrac();
			DaneGlobalne.parametryKonf = new ParametryKonf();

			try {
				HttpProxy.reload();
			} catch (Exception e) {
				DaneGlobalne
					.dajLogBld()
					.dodajBlad(
							"Nie udao sie ustawić serwerów proxy. Bład w pliku konfiguracyjnym parametry.xml",
						1, e);

			DaneGlobalne.dajKomDlg().pokaz(
					"Nie udao sie ustawić serwerów proxy. Bład w pliku konfiguracyjnym parametry.xml",
					KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);

			DaneGlobalne
					.dajLogBld()
					.dodajBlad(
							"Nie udao sie ustawić serwerów proxy. Bład w pliku konfiguracyjnym parametry.xml",
							0, null);
			}

			// A failure in these steps ends in the catches below.
			PomocnikZasobow.aktualizacjaCertyfikatuWWW();

			DaneGlobalne.cc.inicjalizacjaKlasy();

		} catch (IOException ioe) {
			// After an IOException the error is shown but init continues to the dictionary index
			// and version thread; any other exception returns early and skips both.
			DaneGlobalne.dajLogBld().dodajBlad(null,
					1, ioe, true);
			DaneGlobalne.dajKomDlg().pokaz(ioe.getMessage(),
					KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad(ioe.getMessage(),
					0, ioe);

		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad(null,
					1, e, true);
			DaneGlobalne
					.dajKomDlg()
					.pokaz("Wystąpił błąd w trakcie uruchamiania aplikacji uniemożliwiający poprawne działanie SODiR GK. Szczegóły znajdują się w pliku sodir.log",
							KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
			DaneGlobalne
					.dajLogBld()
					.dodajBlad("Wystąpił błąd w trakcie uruchamiania aplikacji uniemożliwiający poprawne działanie SODiR GK. Szczegóły znajdują się w pliku sodir.log",
							0, e);
			return;
		}
		
		if (!wersjaOk) {
			DaneGlobalne.formularzGlowny.removeAll();
			String url = DaneGlobalne.parametryKonf
					.dajParametr("adresUpdate");
			Komunikacja.redirect(url);
			return;
		}
		
			// May store null when zaladujSlowniki fails to build its DOM document.
			DaneGlobalne.slowniki = zaladujSlowniki();
			ustawRodzajPodpisuPFRON();

		// pobranie slownikow i sprawdzenie wersji w osobnym watku
		new Thread() {

			@Override
			public void run() {

				// Runs off the applet's init path so that network waits and the proxy dialog do
				// not hold up startup; dictionaries are fetched before the version check.
				MenedzerSlownikow.pobierzSlowniki();
				String s = dajWersjeZSerwera(0);
				double wersjaNaSerwerze = new PdBd(s)
						.jakoDouble3();
				String s2 = WersjaGK.dajWersjeLokalna();
				double wersjaLokalna = new PdBd(s2).jakoDouble3();
				
				// Only a strictly higher server version prompts the user; equal or lower versions
				// do nothing.
				if (wersjaNaSerwerze > wersjaLokalna) {
					if (DaneGlobalne
							.dajKomDlg()
							.potwierdz(
									"<html><center>Dostępna jest do pobrania nowsza wersja aplikacji <b>SODiR OffLine</b>.<br><br>Bieżąca wersja aplikacji nr "+s2+" umożliwi przygotowanie dokumentów, jednak<br>do ich wysłania do PFRON wymagane jest dokonanie aktualizacji do nowej wersji nr "+s+".<br><br>Czy chcesz przejść teraz do strony umożliwiającej pobranie nowej wersji aplikacji?</center></html>",

									"Sprawdzanie aktualności oprogramowania",
									DaneGlobalne.formularzGlowny)) {
						// On confirmation the form is emptied and the browser is sent to the
						// download page; declining only refreshes the form.
						DaneGlobalne.formularzGlowny.removeAll();
						String url =  "http://www.pfron.org.pl/pl/obsluga-dofinansowan-i/aplikacja-sodir-off-li/52,Aplikacja-SODiR-off-line.html";
						Komunikacja.redirect(url);
					} else {
						DaneGlobalne.formularzGlowny.odswiez();
					}
				}
			}

			// Fetches the server's version text. Example: adresURL "base/" gives
			// "base/wersja.txt?salt4821337=1", where the number is ceil(random*10000000), so it
			// lies between 0 and 10000000. It returns the trimmed text on success and null after a
			// missing file, a cancelled proxy login, an I/O error or any other exception.
			private String dajWersjeZSerwera(int proba) {
				// losowy parametr omija cache
				String url = DaneGlobalne.parametryKonf.dajParametr("adresURL")
						+ "wersja.txt"
						+ "?salt"
						+ String.valueOf((int) Math.ceil(Math.random() * 10000000))
						+ "=1";

				URL u = null;
				String s = null;
				try {
					u = new URL(url);
					s = pobierzPlikZSerwera(u);
				} catch (FileNotFoundException e) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz("Nie jest możliwe sprawdzenie aktualności wersji aplikacji.\nBrak pliku: "+e.getLocalizedMessage(),
									KomunikatDlg.OSTRZEZENIE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne.formularzGlowny.odswiez();

					DaneGlobalne
							.dajLogBld()
							.dodajBlad("Nie jest możliwe sprawdzenie aktualności wersji aplikacji.\nBrak pliku: "+e.getLocalizedMessage(),
									0, e);
				} catch (EProxyWymagaAutentykacji e) {
					DaneGlobalne
							.dajLogBld()
							.dodajBlad("Nie udało się nawiązać połączenia z serwerem - proxy wymaga autentykacji",
									0, e);
					// Each accepted username and password is set on HttpProxy and the whole
					// request is retried recursively; proba only counts those retries.
					ProxyUserAndPasswordDialog d = new ProxyUserAndPasswordDialog(
							e.getProxyUrl());
					// Polls once a second on this background thread until the dialog reports that
					// it has finished; an interruption is printed and the wait goes on.
					while (!d.isEnd()) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					if (d.isAnuluj()) {
						DaneGlobalne
								.dajLogBld()
								.loguj("Zrezygnowano z ustawienia użytkownika i hasla dla proxy");
					} else {
						HttpProxy.ustawAutentykacje(d.getUser(),
								d.getPassword());
						proba++;
						return dajWersjeZSerwera(proba);
					}
				} catch (IOException ioe) {
					// FileNotFoundException is a subclass of IOException, so it must be caught
					// first; only this general I/O branch returns explicitly, while the other
					// branches fall through to return s, which is still null.
					DaneGlobalne
						.dajKomDlg()
						.pokaz("Nie udało się nawiązać połączenia z serwerem "
								+ url + "\n" + ioe.getLocalizedMessage(),
							KomunikatDlg.OSTRZEZENIE,
							DaneGlobalne.formularzGlowny);
				DaneGlobalne
						.dajLogBld()
						.dodajBlad("Nie udało się nawiązać połączenia z serwerem",
							0, ioe);
				return null;
				} catch (Exception e) {
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"bład pobierania słownika z Menedżera Słowników  - applet grubego klienta",
									0, e);
					DaneGlobalne.dajLogBld().dodajBlad(
							" MenedzerSlownikow.pobierzSlowniki() ",
							1, e);
				}
				return s;
			}

			// Reads the whole response into memory in 100-byte chunks until read returns -1.
			private String pobierzPlikZSerwera(URL url) throws IOException,
					EProxyWymagaAutentykacji {
				HttpURLConnection httpConnection = null;
				try {

					httpConnection = Komunikacja.getHttpConnection(url);
					InputStream is = httpConnection.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] bar = new byte[100];
					int p = 0;
					while (true) {
						p = bis.read(bar, 0, 100);
						if (p == -1) {
							break;
						}
						bos.write(bar, 0, p);
					}

					bis.close();
					is.close();
					// Decoded as windows-1250, and only line-feed characters are removed: "1.25\n"
					// becomes "1.25", but "1.25\r\n" becomes "1.25\r".
					String s = new String(bos.toByteArray(), "windows-1250");
					s = s.replaceAll("\\n", "");
					return s;
				} catch (IOException e) {
					// 407 - proxy wymaga autentykacji
					if (httpConnection != null
							&& httpConnection.getResponseCode() == HttpURLConnection.HTTP_PROXY_AUTH) {
						// The response code of the failed connection distinguishes a 407 from
						// other I/O errors; the proxy address is passed on so that the credentials
						// dialog can show it.
						Proxy proxy = HttpProxy.getProxy(url);
						throw new EProxyWymagaAutentykacji(proxy.address()
								.toString());
					}
					throw e;
				}
			}
		}.start();
	}
	
	private void ustawRodzajPodpisuPFRON() {
		// Fixed value, set on every call; init calls it once, right after the dictionary index is
		// built.
		DaneGlobalne.rodzajPodpisuPFRON = "PX";
	}

	/**
	 * Ustawia Look And Feel.
	 */
	public final void setLookAndFeel() {
		// Used only in the warning message; the look and feel actually installed is Kunststoff
		// with the WygladGrubegoKlienta theme.
		String laf = UIManager.getSystemLookAndFeelClassName();
		try {
			UIManager.put("swing.boldMetal", Boolean.FALSE);
			// Values put into UIManager go into the user-defaults layer, which overrides
			// look-and-feel defaults and still applies after setLookAndFeel below.
			UIManager.put(
							"ComboBox.border",
							BorderFactory.createEmptyBorder()
					);
			UIManager
					.put("Button.border",
							BorderFactory.createCompoundBorder(
									new LineBorder(DaneGlobalne.kolorRamki),
									new EmptyBorder(3, 3, 3, 3)));

			UIManager.put("ToolTip.font", new FontUIResource("Tahoma",
							0,
							11));
			UIManager.put("ToolTip.background", new ColorUIResource(
					DaneGlobalne.kolorWybranegoWiersza));
			UIManager.put("ToolTip.foreground", new ColorUIResource(
					DaneGlobalne.kolorFont));

			UIManager
					.put("ToolTip.border",
							new BorderUIResource(
									BorderFactory
											.createCompoundBorder(
													BorderFactory
															.createLineBorder(DaneGlobalne.kolorRamki),
													BorderFactory
															.createEmptyBorder(3, 3, 3,
																	3))));

			KunststoffLookAndFeel kunststoffLaf = new KunststoffLookAndFeel();
			KunststoffLookAndFeel.setCurrentTheme(new WygladGrubegoKlienta());
			UIManager.setLookAndFeel(kunststoffLaf);
		} catch (Exception e) {
			System.err.println("Warning: Nieobslugiwany LookAndFeel: " + laf);
		}
	}

	public final Kontener dajKontener() {
		// Returns a new wrapper around the content pane on each call.
		return new Kontener(getContentPane());
	}

	/**
	 * Metoda wywoływana przez przeglądarkę gdy zasób jest oddalany.
	 * 
	 * @see java.applet.Applet#stop()
	 */
	@Override
	public final void stop() {
		// A duplicate instance skips clearing, so the instance that is already running keeps its
		// shared state.
		if(!nieczyscStaticow) {
			KontenerKontrolek.czyszczenieStaticow();
			DaneGlobalne.czyszczenieStaticow();
		}
	}

	protected Frame findParentFrame() {
		Frame frame = JOptionPane.getRootFrame();
		return frame;
	}

	/**
	 * Tworzy plik pracodawcy na podstawie parametrów z parametry.xml.
	 * @param plik
	 *            tworzony plik pracodawcy
	 */
	private void utworzPlikKonfPrac(File plik) {
		// parametry pomijane przy kopiowaniu
		String[] parametry = { "wersja", "adresURL", "serwer" };

		Document doc = null;
		try {
			plik.createNewFile();
			// ladowanie parametry.xml
			InputStream is = new FileInputStream(DaneGlobalne.BASE_DIR
					+ "parametry.xml");
			DOMParser parser = new DOMParser();
			parser.parse(new InputSource(is));
			is.close();
			doc = parser.getDocument();

			// Deep-copies each <parametr> whose name attribute is not in the exclusion list into
			// the new <parametry> root. Example: name="adresURL" is dropped and any other name is
			// kept; an element without a name attribute throws and ends the copy through the
			// generic catch.
			NodeList nl = doc.getElementsByTagName("parametr");
			Document nowyDoc = stworzDokument();
			Node importowany = null;
			Node n = null;
			for (int i = 0; i < nl.getLength(); i++) {
				n = nl.item(i);
				NamedNodeMap attrs = n.getAttributes();
				String nazwaParametru = attrs.getNamedItem("name")
						.getNodeValue();
				if (czyKopiowac(parametry, nazwaParametru)) {
					importowany = nowyDoc.importNode(nl.item(i), true);
					nowyDoc.getFirstChild().appendChild(importowany);
				}

			}

			// Serialized without indentation to a string, then written as UTF-8 bytes, matching
			// the encoding declared in the output format.
			OutputFormat format = new OutputFormat(nowyDoc, "UTF-8", false);
			XMLSerializer xs = new XMLSerializer(format);
			StringWriter sw = new StringWriter();
			xs.setOutputCharStream(sw);
			xs.serialize(nowyDoc);

			sw.close();

			String tresc = sw.toString();

			OutputStream os = new FileOutputStream(plik);
			os.write(tresc.getBytes("UTF-8"));
			os.close();
		} catch (IOException ioe) {
			DaneGlobalne.dajLogBld().dodajBlad(null,
					1, ioe, true);
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad(null,
					1, e, true);
		}

	}

	private Document stworzDokument() {
		// getFirstChild on the parsed result is the <parametry> element, because the XML
		// declaration is not a DOM node and no other node precedes the root.
		String tresc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><parametry></parametry>";
		Document doc = null;

		StringReader is = new StringReader(tresc);
		DOMParser parser = new DOMParser();

		try {
			parser.parse(new InputSource(is));
			doc = parser.getDocument();
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad(null,
					1, e, true);
		}
		// Null when parsing fails; the caller's getFirstChild then throws, and that is logged by
		// its generic catch.
		return doc;

	}

	/**
	 * Builds a <slowniki> element with one <slownik nazwa=... wersja=...> for each XML file in the
	 * dictionaries directory. Example: a file whose /slownik/wersja elements carry nrWersji 3 and
	 * 5 gives wersja="5", and a file with no wersja elements gives "-1".
	 */
	private Node zaladujSlowniki() {
		try {
			Document document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
			final Node slowniki = document.createElement("slowniki");
			document.appendChild(slowniki);
			// filtr zbiera najwyzsze wersje slownikow; zadnego pliku nie akceptuje
			PomocnikWniosku.dajKatalogSlowniki().list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// A plain suffix test, so any name ending in "xml" is parsed, with or without
					// a dot.
					if (!name.endsWith("xml")) {
						return false;
					}
					DOMParser dp = new DOMParser();
					try {
						dp.parse(new InputSource(new FileInputStream(new File(dir, name))));
						Document doc = dp.getDocument();
						String nazwa = PomocnikDOM.dajWartosc(doc, "/slownik/@nazwa");
						NodeList nl = XPathAPI.selectNodeList(doc, "/slownik/wersja");
						int max = -1;
						for (int i = 0; i < nl.getLength(); i++) {
							int nr = PomocnikDOM.dajInt(nl.item(i).getAttributes(), "nrWersji", 0);
							if(max < nr)
								max = nr;
						}
						// Nodes are created by the outer document so that they can be appended to
						// slowniki; a file that fails to parse is logged and skipped while the
						// listing continues.
						Node slownik = document.createElement("slownik");
						Node wersja = document.createAttribute("wersja");
						wersja.setNodeValue(String.valueOf(max));
						slownik.getAttributes().setNamedItem(wersja);
						Node nNazwa = document.createAttribute("nazwa");
						nNazwa.setNodeValue(nazwa);
						slownik.getAttributes().setNamedItem(nNazwa);
						slowniki.appendChild(slownik);
					} catch (Exception e) {
						DaneGlobalne
						.dajLogBld()
						.dodajBlad(
								"Błąd w dołączaniu słowników",
								1, e);
					}
					// Every file is rejected, so the array returned by list() is empty and is
					// ignored; the result is built only through slowniki.
					return false;
				}
			});
			return slowniki;
		} catch (Exception e) {
				DaneGlobalne
				.dajLogBld()
				.dodajBlad(
						"Błąd w dołączaniu słowników",
						1, e);
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match: a name found in parametry gives false (do not copy), any other
	 * name gives true, and an empty array copies everything.
	 */
	private boolean czyKopiowac(String[] parametry, String nazwaParametru) {
		for (int i = 0; i < parametry.length; i++) {
			if (nazwaParametru.equals(parametry[i])) {
				return false;
			}
		}
		return true;
	}

	public final String dajWydrukHtml() {
		return DaneGlobalne.wydrukHtml;
	}

	public final int dajIloscWydrukow() {
		return DaneGlobalne.iloscWydrukow;
	}

	/**
	 * notifyAll wakes any thread waiting on this applet's monitor so it can re-read the flag; the
	 * method always returns true.
	 */
	public final synchronized boolean pozwolDrukowac() {
		czyDrukowac = true;
		notifyAll();
		return true;
	}

	/**
	 * Same monitor and wake-up as pozwolDrukowac, but it clears the shared flag.
	 */
	public final synchronized void zabronDrukowac() {
		czyDrukowac = false;
		notifyAll();
	}

	/**
	 * Synchronized so that the read sees the latest value written by the two setters above.
	 */
	public final synchronized boolean dajCzyDrukowac() {
		return czyDrukowac;
	}

	public final boolean czyWersjaOk() {
		return wersjaOk;
	}

	public final void odswiez() {
		repaint();
	}
}
