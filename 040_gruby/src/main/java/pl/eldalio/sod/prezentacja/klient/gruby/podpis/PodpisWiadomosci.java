package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

import java.applet.Applet;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PrivilegedExceptionAction;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import javax.security.auth.x500.X500Principal;
import javax.swing.UIManager;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

import sun.security.x509.X500Name;

/**
 * Uniwersalna klasa do czynnosci zwiazanych z certyfikatem.
 */
public class PodpisWiadomosci extends Applet {

	/**
	 * Holds the detail behind the last "BLAD", read through dajOstatniBlad. Some failure paths
	 * leave it unchanged, so it may describe an earlier call.
	 */
	private String ostatniBlad = "Certyfikat niezainicjalizowany";
	private String userHome = null;

	/**
	 * Ustawia parametry początkowe dla applet'a.
	 */
	public void init() {
		// userHome is null until init runs. It is used only to reset the keystore path after a
		// missing file.
		userHome = System.getProperty("user.home");
	}

	/**
	 * Zwraca ostatni błąd. Raczej do celów diagnostycznych (user bardziej zainteresowany jest ogólną komunikacją "BLAD").
	 * @return String - ostatni błąd.
	 */
	public String dajOstatniBlad() {
		return ostatniBlad;
	}

	/**
	 * Skrót do sygnowania Numeru Seryjnego certyfikatu.
	 * Uwaga - oczywiście zwrócony numer seryjny powinien być algorytmicznie taki sam, jak pobierony oddzielnie przez użytkownika
	 * (niestety na razie NIE SPRAWDZAMY TEGO).
	 * Nie przekazuje do metody behawioru "case sensitive" - zwraca podpis w hexach.
	 * 
	 * @param haslo String - hasło do klucza
	 * @param nazwaCertyfikatu String - nazwa certyfikatu do sygnowania
	 * @return String - będący hexadecymalną reprezentacją podpisu Numeru Seryjnego certyfikatu, lub "BLAD" (ew. błąd
	 * można sprawdzić operacją @see dajOstatniBlad())
	 */
	public String podpiszSN(String haslo, String nazwaCertyfikatu) {

		// Builds the same transport form podpisz("P") expects. For serial 0x1A2B: dajSN gives
		// "1a2b", which Base64-encodes to "MWEyYg==". That text is signed and the Base64 signature
		// is turned back into hex. Line breaks travel as spaces, so they are restored before
		// decoding.
		if (haslo == null)
			return "BLAD";

		try {

			String separator = System.getProperty("line.separator", "\n");
			// Passing null as the serial skips the serial check, so any certificate under this
			// alias is accepted.
			String sn = dajSN(nazwaCertyfikatu, null);

			if (sn.equals("BLAD")) {
				return "BLAD";
			}

			// to lower case
			sn = sn.toLowerCase();
			// Base64
			sn = Base64.encodeBytes(sn.getBytes());
			// podmiana znaków końca linii
			sn = sn.replaceAll(separator, " ");

			String podpis = podpisz("P", sn, haslo, nazwaCertyfikatu, null, null);

			if (podpis.equals("BLAD")) {
				return "BLAD";
			}

			// podmiana znaków końca linii PRZED Base64
			podpis = podpis.replaceAll(" ", separator);
			// dekodowanie z Base64 i zamiana na hex
			podpis = Ustawienia.bytesToHexStr(Base64.decode(podpis));

			return podpis;

		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("błąd podczas podpisu SN ", 0, e);
			ostatniBlad = e.getMessage();
			return "BLAD";
		}
	}

	/**
	 * Oddziel metoda implmentujaca podpisywanie.
	 * Opowiada za odczyt certyfikatu wybranego przez uzytkownika i stworzenie podpisu
	 * 
	 * @param rodzajPodpisu
	 *            - rodzaj podpisu "P" - podpis PFRON, "PX" - podpis PFRON XAdES
	 * @param wiadomosc
	 *            - wiadomość do zapodpisywania
	 * @param haslo
	 *            - hasło do klucza
	 * @param nazwaCertyfikatu
	 *            - nazwa certyfikatu
	 * @param numerSeryjny
	 *            - numer seryjny certyfikatu
	 * @param idDokumentu
	 *            - identyfikator dokumentu
	 * @return String podpis (uwaga - koncowki wierszow konwertowane na spacje), "BLAD" lub null dla nieznanego
	 *         rodzaju podpisu
	 * 
	 */
	public String podpisz(final String rodzajPodpisu, final String wiadomosc, final String haslo,
		final String nazwaCertyfikatu, final String numerSeryjny, String idDokumentu) {

		// PODPIS PFRON
		if ("P".equals(rodzajPodpisu)) {

			// "P" and "PX" share getSignaturePFRON and differ only in the ISignature that
			// PdSignature supplies. An unknown type returns null, not "BLAD", so callers must
			// check both.
			ISignature signature = new PdSignature().getSignaturePFRON();

			return getSignaturePFRON(signature,
				wiadomosc,
				haslo,
				nazwaCertyfikatu,
				numerSeryjny);

		} // PODPIS PFRON XADES
		else if ("PX".equals(rodzajPodpisu)) {

			// generuj Id dokumentu
			if (idDokumentu == null || "".equals(idDokumentu)) {

				// If GUID generation fails, the error is only logged and signing goes on with the
				// empty or null id.
				try {
					GenerowanieGUID generowanieGUID = new GenerowanieGUID(false);
					idDokumentu = generowanieGUID.valueAfterMD5;

				} catch (Exception e) {
					DaneGlobalne.dajLogBld().dodajBlad("błąd podczas podpisu - generowanie GUID ", 0, e);
				}
			}

			ISignature signature = new PdSignature().getSignaturePFRONXAdES(idDokumentu);

			return getSignaturePFRON(signature,
				wiadomosc,
				haslo,
				nazwaCertyfikatu,
				numerSeryjny);
		}

		return null;
	}

	/**
	 * Runs keystore choice, loading and signing inside doPrivileged, so the file access uses this
	 * code's own permissions rather than those of the calling page script. Results leave the
	 * anonymous class through one-element arrays, because it can only capture final locals. "BLAD"
	 * in returnWartosc marks a failure already handled inside run. A thrown exception is logged
	 * and its message kept in ostatniBlad. An empty signature also ends as "BLAD".
	 */
	final private String getSignaturePFRON(ISignature signature, final String wiadomosc, final String haslo,
		final String nazwaCertyfikatu, final String numerSeryjny) {

		final PodpisWiadomosci podpisThis = this;

		final String[] returnWartosc = new String[] { "" };
		final String[] zawartoscPodpisu = new String[] { "" };

		if (wiadomosc == null || haslo == null) {
			return "BLAD";
		}

		try {

			AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws Exception {

					// A null path is treated as a cancelled choice.
					String pks = Ustawienia.dajPlikKeystore(podpisThis);
					if (pks == null) {
						ostatniBlad = "Anulowano operację";
						returnWartosc[0] = "BLAD";
						return null;
					}

					KeyStoreHelper keyStoreHelper = new KeyStoreHelper(haslo, pks, nazwaCertyfikatu);
					if (keyStoreHelper.getSignerCertificate() == null || keyStoreHelper.getPrivateKey() == null) {
						returnWartosc[0] = "BLAD";
						return null;
					}

					keyStoreHelper = sprawdzCertyfikat(keyStoreHelper, numerSeryjny, nazwaCertyfikatu, haslo);
					if (keyStoreHelper == null) {
						returnWartosc[0] = "BLAD";
						return null;
					}

					String xmlSignature = signature.sign(keyStoreHelper, wiadomosc);

					zawartoscPodpisu[0] = xmlSignature;

					return null;
				}
			});

			if ("BLAD".equals(returnWartosc[0])) {
				return returnWartosc[0];
			}
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("błąd podczas podpisu - getSignaturePFRON ", 0, e);
			ostatniBlad = e.getMessage();
			return "BLAD";
		}

		if (zawartoscPodpisu[0] == null || "".equals(zawartoscPodpisu[0]))
			return "BLAD";

		return zawartoscPodpisu[0];
	}

	/**
	 * The algorithm comes from the certificate's getSigAlgName, the algorithm its issuer used,
	 * e.g. SHA1withRSA. The result is Base64 with line separators replaced by spaces.
	 */
	final private String getSignaturePFRON(final String wiadomosc, final String haslo, final String nazwaCertyfikatu,
		final String numerSeryjny) {

		final PodpisWiadomosci podpisThis = this;

		final String[] returnWartosc = new String[] { "" };
		final String[] zawartoscPodpisu = new String[] { "" };

		if (wiadomosc == null || haslo == null) {
			return "BLAD";
		}

		try {

			AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws Exception {
				
					String pks = Ustawienia.dajPlikKeystore(podpisThis);
					if (pks == null) {
						ostatniBlad = "Anulowano operację";
						returnWartosc[0] = "BLAD";
						return null;
					}

					KeyStore ks = KeyStore.getInstance("JKS");
					// The JKS store is opened with an empty store password; haslo is used only for
					// the key itself.
					ks.load(new FileInputStream(pks), "".toCharArray());

					X509Certificate cert = (X509Certificate) ks.getCertificate(nazwaCertyfikatu);
					if (cert == null) {
						returnWartosc[0] = "BLAD";
						return null;
					}

					cert = sprawdzCertyfikat(cert, numerSeryjny, nazwaCertyfikatu);
					if (cert == null) {
						returnWartosc[0] = "BLAD";
						return null;
					}

					// dekodowanie Base64 i konwersja na String
					String wiad = new String(Base64.decode(wiadomosc.replace(' ', '\n')), "UTF-8");

					Signature podpis = Signature.getInstance(cert.getSigAlgName());
					podpis.initSign((PrivateKey) ks.getKey(nazwaCertyfikatu, haslo.toCharArray()));
					podpis.update(wiad.getBytes("UTF-8"));

					String trescPodpisu = Base64.encodeBytes(podpis.sign());
					trescPodpisu = trescPodpisu.replaceAll(System.getProperty("line.separator", "\n"), " ");

					zawartoscPodpisu[0] = trescPodpisu;

					return null;
				}
			});
		
			if ("BLAD".equals(returnWartosc[0])) {
				return returnWartosc[0];
			}
				
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("błąd podczas podpisu - getSignaturePFRON ", 0, e);
			ostatniBlad = e.getMessage();
			return "BLAD";
		}

		if (zawartoscPodpisu[0] == null || "".equals(zawartoscPodpisu[0]))
			return "BLAD";

		return zawartoscPodpisu[0];
	}

	/**
	 * Loads the keystore on every call. If the file is missing, the stored path is reset to the
	 * certificate directory under userHome and null is returned. Any other load error shows a
	 * message, clears the stored path and calls this method again. So it repeats until a store
	 * loads, the choice is cancelled or the file is missing. fileNotFound is an array so the flag
	 * can be set inside the anonymous class.
	 */
	private X509Certificate dajCertyfikat(final String nazwaCertyfikatu) {
		final boolean[] fileNotFound = new boolean[] { false };

		if (nazwaCertyfikatu == null || "".equals(nazwaCertyfikatu))
			return null;

		try {
			String pks = Ustawienia.dajPlikKeystore(this);
			if (pks == null) {
				ostatniBlad = "Anulowano operację";
				return null;
			}

			final String pks2 = pks;
			final KeyStore ks = KeyStore.getInstance("JKS");

			AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					try {
						ks.load(new FileInputStream(pks2), "".toCharArray());
					} catch (FileNotFoundException e) {
						fileNotFound[0] = true;
						throw e;
					}

					return null;
				}
			});

			// getCertificate returns null for an unknown alias; callers treat that as "BLAD".
			X509Certificate x = (X509Certificate) ks.getCertificate(nazwaCertyfikatu);
			return x;

		} catch (Exception e) {

			DaneGlobalne.dajLogBld().dodajBlad("błąd podczas podpisu - dajCertyfikat ", 0, e);

			if (fileNotFound[0]) {

				Ustawienia.plikKeystore = Ustawienia.dajKatalogZCertyfikatem(userHome);
				ostatniBlad = "Nie podano pliku.\n";
				return null;
			}

			try {
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			} catch (Exception e2) {
				DaneGlobalne.dajLogBld().loguj("Nie znaleziono WindowsLookAndFeel.");
			}

			Komunikat.pokazKomunikat(this,
				"<html>" +
					"Nastąpił błąd podczas odczytu pliku z certyfikatem." +
					"<BR>Proszę sprawdzić, czy wybrano właściwy plik." +
					"</html>");

			Ustawienia.plikKeystore = "";
			return dajCertyfikat(nazwaCertyfikatu);
		}
	}

	/**
	 * Pobiera numer seryjny wybranego certyfikatu
	 * 
	 * @param nazwaCertyfikatu 
	 * @param sn 
	 * 
	 * @return String z numerem seryjnym hexadecymalnie lub "BLAD"
	 */
	public String dajSN(String nazwaCertyfikatu, String sn) {

		// sn is optional: null or empty skips the serial check. The result is lowercase hex
		// without leading zeros, e.g. serial 4660 gives "1234".
		if (nazwaCertyfikatu == null || "".equals(nazwaCertyfikatu)) {
			ostatniBlad = "Niepoprawne dane wejściowe";
			return "BLAD";
		}

		String s = "BLAD";

		X509Certificate cert = dajCertyfikat(nazwaCertyfikatu);
		if (cert == null)
			return s;

		cert = sprawdzCertyfikat(cert, sn, nazwaCertyfikatu);
		if (cert == null)
			return s;

		s = cert.getSerialNumber().toString(16);

		return s;
	}

	/**
	 * Fallback parser for the canonical subject name, which comes back lowercased. For example,
	 * "cn=abc,o=xyz" with sekcja "cn" gives "abc". Returns the first match, or "BLAD" if the key
	 * is absent.
	 */
	private String dajSekcje(X509Certificate cert, String sekcja) {
		String can = cert.getSubjectX500Principal().getName(X500Principal.CANONICAL);
		StringTokenizer st = new StringTokenizer(can, ",");
		String trescSekcji;
		while (st.hasMoreTokens()) {
			String element = st.nextToken();
			StringTokenizer st2 = new StringTokenizer(element, "=");
			if ((sekcja.equals(st2.nextToken()))) {
				trescSekcji = st2.nextToken();
				return trescSekcji;
			}

		}
		return "BLAD";

	}

	/**
	 * Metoda dla pewności sprawdza, czy użytkownik przy certyfikacie nie wycwanił, ze wskazał inny,
	 * niż ten wyznaczony przez bazę danych PFRON.
	 * Do jej wywołania wymagana jest znajomość numeru seryjnego certyfikatu.
	 * 
	 * @param cert X509Certificate - certyfikat
	 * @param sn String - numer seryjny
	 * @param nazwaCertyfikatu String - nazwa certyfikatu
	 * @return X509Certificate certyfikat, lub null (gdy client wycwanił).
	 * 
	 */
	private X509Certificate sprawdzCertyfikat(X509Certificate cert, String sn, String nazwaCertyfikatu) {

		if (sn == null || "".equals(sn) || cert == null)
			return cert;

		while (!sn.toLowerCase().equals(cert.getSerialNumber().toString(16).toLowerCase())) {

			try {
				// Sets the Windows look and feel before the dialog; if that fails it is only
				// logged and the message is still shown.
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			} catch (Exception e2) {
				DaneGlobalne.dajLogBld().loguj("Nie znaleziono WindowsLookAndFeel.");
			}

			Komunikat.pokazKomunikat(this,
				"<html>"
					+ " Wybrany certyfikat nie jest tym, który znajduje się w bazie danych PFRON.<br>"
					+ " Proszę wskazać prawidłowy certyfikat.<br>"
					+ " Upewnij się, że zainstalowałeś certyfikat otrzymany w korespondencji.</html>");
					
			Ustawienia.plikKeystore = "";

			String plik = Ustawienia.dajPlikKeystore(this);
			if (plik == null) {
				ostatniBlad = "Anulowano operację";
				return null;
			}

			// Odczytuję ponownie ... sprawdza się przy innym certyfikacie.
			cert = dajCertyfikat(nazwaCertyfikatu);
			if (cert == null)
				return null;
		}

		return cert;
	}

	/**
	 * Metoda dla pewności sprawdza, czy użytkownik przy certyfikacie nie wycwanił, ze wskazał inny, niż ten wyznaczony
	 * przez bazę danych PFRON. Do jej wywołania wymagana jest znajomość numeru seryjnego certyfikatu.
	 * 
	 * @param keyStoreHelper, sn, nazwaCertyfikatu, haslo
	 * @return KeyStoreHelper z właściwym certyfikatem, lub null (gdy client wycwanił).
	 * 
	 */
	private KeyStoreHelper sprawdzCertyfikat(KeyStoreHelper keyStoreHelper, String sn, String nazwaCertyfikatu,
		String haslo) {

		KeyStoreHelper wlasciwyKeyStoreHelper = keyStoreHelper;
		X509Certificate cert = keyStoreHelper.getSignerCertificate();

		if (sn == null || "".equals(sn) || cert == null)
			return wlasciwyKeyStoreHelper;

		while (!sn.toLowerCase().equals(cert.getSerialNumber().toString(16).toLowerCase())) {

			try {
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			} catch (Exception e2) {
				DaneGlobalne.dajLogBld().loguj("Nie znaleziono WindowsLookAndFeel.");
			}

			Komunikat.pokazKomunikat(this,
				"<html>"
					+ " Wybrany certyfikat nie jest tym, który znajduje się w bazie danych PFRON.<br>"
					+ " Proszę wskazać prawidłowy certyfikat.<br>"
					+ " Upewnij si_, że zainstalowałeś certyfikat otrzymany w korespondencji.</html>");

			Ustawienia.plikKeystore = "";

			String plik = Ustawienia.dajPlikKeystore(this);
			if (plik == null) {
				ostatniBlad = "Anulowano operację";
				return null;
			}

			try {

				// inicjuj helper obsługi kluczy
				wlasciwyKeyStoreHelper = new KeyStoreHelper(haslo, plik, nazwaCertyfikatu);

			} catch (Exception e) {
				DaneGlobalne.dajLogBld().dodajBlad(
					"błąd podczas podpisu - nie mogę zanleźć WindowsLookAndFeel (sprawdzCertyfikat)",
					0, e);

				ostatniBlad = e.getMessage();
				return null;
			}

			if (wlasciwyKeyStoreHelper.getSignerCertificate() == null || wlasciwyKeyStoreHelper.getPrivateKey() == null) {
				return null;
			}

			cert = wlasciwyKeyStoreHelper.getSignerCertificate();
		}

		return wlasciwyKeyStoreHelper;
	}

	/**
	 * Pobranie imienia i nazwiska z certyfikatu.
	 * 
	 * @param nazwaCertyfikatu - nazwa certyfikatu
	 * @param sn - numer seryjny certyfikatu
	 * @return String imie i nazwisko, lub BLAD
	 **/
	public String dajImieNazwisko(String nazwaCertyfikatu, String sn) {

		X509Certificate cert = pobierzCertyfikat(nazwaCertyfikatu, sn);

		if (cert == null) {
			return "BLAD";
		} else {
			try {
				return dajSubjectDN(cert).getCommonName();
			} catch (Exception e) {
				return dajSekcje(cert, "cn");
			}
		}
	}

	/**
	 * The cast throws ClassCastException if getSubjectDN returns another Principal type. Callers
	 * catch it and fall back to dajSekcje.
	 */
	private X500Name dajSubjectDN(X509Certificate cert) {

		Object o = cert.getSubjectDN();
		return (X500Name) o;

	}

	/**
	 * pobieranie danych o certyfikacie
	 * 
	 * @param nazwaCertyfikatu
	 * @param sn
	 * @return X509Certificate
	 */
	private X509Certificate pobierzCertyfikat(String nazwaCertyfikatu, String sn) {

		// Shared by the subject and date getters, so they all apply the same serial check.
		if (nazwaCertyfikatu == null || "".equals(nazwaCertyfikatu)) {
			ostatniBlad = "Niepoprawne dane wejściowe";
			return null;
		}

		X509Certificate cert = dajCertyfikat(nazwaCertyfikatu);

		return (cert == null) ? null : sprawdzCertyfikat(cert, sn, nazwaCertyfikatu);
	}

	/**
	 * pobranie organizacji z certyfikatu
	 * 
	 * @param nazwaCertyfikatu - nazwa certyfikatu
	 * @param sn - numer seryjny certyfikatu
	 * @return
	 */
	public String dajOrganizacje(String nazwaCertyfikatu, String sn) {

		X509Certificate cert = pobierzCertyfikat(nazwaCertyfikatu, sn);

		if (cert == null) {
			return "BLAD";
		} else {
			try {
				return dajSubjectDN(cert).getOrganization();
			} catch (Exception e) {
				return dajSekcje(cert, "o");
			}
		}
	}

	/**
	 * pobranie jednostki organizacyjnej z certyfikatu
	 * 
	 * @param nazwaCertyfikatu - nazwa certyfikatu
	 * @param sn - numer seryjny certyfikatu
	 * @return
	 */
	public String dajJednostke(String nazwaCertyfikatu, String sn) {

		X509Certificate cert = pobierzCertyfikat(nazwaCertyfikatu, sn);

		if (cert == null) {
			return "BLAD";
		} else {
			try {
				return dajSubjectDN(cert).getOrganizationalUnit();

			} catch (Exception e) {
				return dajSekcje(cert, "ou");
			}
		}
	}

	/**
	 * pobranie miejscowości z certyfikatu
	 * 
	 * @param nazwaCertyfikatu - nazwa certyfikatu
	 * @param sn - numer seryjny certyfikatu
	 * @return
	 */
	public String dajMiejscowosc(String nazwaCertyfikatu, String sn) {

		X509Certificate cert = pobierzCertyfikat(nazwaCertyfikatu, sn);

		if (cert == null) {
			return "BLAD";
		} else {
			try {
				return dajSubjectDN(cert).getLocality();
			} catch (Exception e) {
				return dajSekcje(cert, "l");
			}
		}
	}

	/**
	 * pobranie województwa z certyfikatu
	 * 
	 * @param nazwaCertyfikatu - nazwa certyfikatu
	 * @param sn - numer seryjny certyfikatu
	 * @return
	 */
	public String dajWojewodztwo(String nazwaCertyfikatu, String sn) {

		X509Certificate cert = pobierzCertyfikat(nazwaCertyfikatu, sn);

		if (cert == null) {
			return "BLAD";
		} else {
			try {
				return dajSubjectDN(cert).getState();
			} catch (Exception e) {
				return dajSekcje(cert, "st");
			}
		}
	}

	/**
	 * pobranie kraju z certyfikatu
	 * 
	 * @param nazwaCertyfikatu - nazwa certyfikatu
	 * @param sn - numer seryjny certyfikatu
	 * @return
	 */
	public String dajPanstwo(String nazwaCertyfikatu, String sn) {

		X509Certificate cert = pobierzCertyfikat(nazwaCertyfikatu, sn);

		if (cert == null) {
			return "BLAD";
		} else {
			try {
				return dajSubjectDN(cert).getCountry();
			} catch (Exception e) {
				return dajSekcje(cert, "c");
			}
		}
	}

	/**
	 * pobranie daty rozpoczecia obowiazywania certyfikatu
	 * 
	 * @param nazwaCertyfikatu - nazwa certyfikatu
	 * @param sn - numer seryjny certyfikatu
	 * @return
	 */
	public String dajDatePocz(String nazwaCertyfikatu, String sn) {

		X509Certificate cert = pobierzCertyfikat(nazwaCertyfikatu, sn);

		if (cert == null) {
			return "BLAD";
		} else {
			try {
				// The pattern gives a 24-hour clock in the JVM's default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				return sdf.format(cert.getNotBefore());
			} catch (Exception e) {
				return "BLAD";
			}
		}
	}

	/**
	 * pobranie daty zakonczenia obowiazywania certyfikatu
	 *  
	 * @param nazwaCertyfikatu - nazwa certyfikatu
	 * @param sn - numer seryjny certyfikatu
	 * @return
	 */
	public String dajDateKonc(String nazwaCertyfikatu, String sn) {

		X509Certificate cert = pobierzCertyfikat(nazwaCertyfikatu, sn);

		if (cert == null) {
			return "BLAD";
		} else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				return sdf.format(cert.getNotAfter());
			} catch (Exception e) {
				return "BLAD";
			}
		}
	}

}
