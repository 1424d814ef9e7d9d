package pl.eldalio.sod.prezentacja.klient.gruby;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranlogowania.EkranLogowania;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.IKomunikat;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.SkladnicaTestowa;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import stubs.gruby.SerwerSOAP;

/**
 * The client started as MainClass starts it, on a base directory made from baza/ with complete
 * employer data and parameters naming a SOAP stand-in; its prompts answered from a script, its
 * screens driven through their buttons (by caption) and fields (by XPath).
 */
public final class KlientTestowy implements IKomunikat {

	public static final String LOGIN = "12A3456B7";
	public static final String HASLO = "tajne123";
	public static final String T = "/wniosek/pytanie/parametry/dokument/tresc/";

	public final File baza;
	public final File daneSerwera;
	public final SerwerSOAP serwer;
	/** Answers to the input prompts, in order; confirmations are always "yes". */
	public final Deque<String> odpowiedzi = new ArrayDeque<String>();
	/** Messages and questions the client showed. */
	public final List<String> komunikaty = new ArrayList<String>();

	private KlientTestowy(File katalog, String... zmiany) throws Exception {
		baza = new File(katalog, "baza");
		daneSerwera = new File(katalog, "serwer");
		// The resource path is relative, so the tests must run from the directory that holds
		// 040_gruby. Files.walk visits a directory before its contents, so each directory is
		// created before files are copied into it.
		try (Stream<Path> pliki = Files.walk(Paths.get("040_gruby/src/main/resources/baza"))) {
			for (Path p : (Iterable<Path>) pliki::iterator) {
				Path cel = baza.toPath().resolve(Paths.get("040_gruby/src/main/resources/baza").relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(cel);
				else
					Files.copy(p, cel, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The store is made under katalog with HASLO. Its certificate is written on the server
		// side as serwer/pracodawcy/<LOGIN>.cer.
		SkladnicaTestowa skladnica = new SkladnicaTestowa(katalog, HASLO);
		new File(daneSerwera, "pracodawcy").mkdirs();
		Files.write(new File(daneSerwera, "pracodawcy/" + LOGIN + ".cer").toPath(), skladnica.certyfikat.getEncoded());
		serwer = new SerwerSOAP(daneSerwera);
		// The address is built from port() after start, not from the 0 passed in.
		serwer.start(0);
		String adres = "http://localhost:" + serwer.port() + "/";
		zapisz("parametry.xml", "<parametry><parametr name=\"serwer\" value=\"" + adres + "soap\"/><parametr name=\"adresURL\" value=\"" + adres
				+ "_gruby/\"/><parametr name=\"adresUpdate\" value=\"" + adres + "_gruby/\"/><parametr name=\"wersja\" value=\"6.0\"/>"
				+ "<parametr name=\"bezProxy\" value=\"T\"/></parametry>");
		StringBuilder prac = new StringBuilder("<parametry>");
		// Flattened name/value pairs: even indexes hold names, odd ones values. Empty values are
		// still written as parameters.
		String[] p = { "nrWRejestrzePfron", LOGIN, "nip", "5260250274", "regon", "12345678500000", "pkd", "6201Z",
				"skroconaNazwaPracodawcy", "Firma Testowa", "pelnaNazwaPracodawcy", "Firma Testowa Sp. z o.o.", "rodzajBeneficjenta", "P",
				"formaPrawna", "1", "formaWlasnosci", "01", "wielkoscPracodawcy", "1", "typPracodawcy", "1", "dataRejestracji", "2010-01-01",
				"kodPocztowy", "00-950", "miejscowosc", "Warszawa", "poczta", "Warszawa", "ulica", "Prosta", "nrDomu", "1", "wojewodztwo", "14",
				"kodAdresu", "1465011", "telefon", "221234567", "adresJak", "T", "imie", "", "nazwisko", "", "pesel", "", "nrRachunku", "",
				"formaPrawnaPrzedsiebiorcy", "", "szczegolowaFormaPrawna", "", "nrLokalu", "", "faks", "", "email", "", "znakDecyzji", "",
				"rodzajDecyzji", "", "dataWydaniaDecyzji", "", "podstawaUzyskaniaLubUtratyStatusu", "", "dataUzyskaniaLubUtratyStatusu", "" };
		// Each override pair replaces the value of the matching name. A name that is not in p is
		// ignored, never added.
		for (int i = 0; i < zmiany.length; i += 2)
			for (int j = 0; j < p.length; j += 2)
				if (p[j].equals(zmiany[i]))
					p[j + 1] = zmiany[i + 1];
		for (int i = 0; i < p.length; i += 2)
			prac.append("<parametr name=\"").append(p[i]).append("\" value=\"").append(p[i + 1]).append("\"/>");
		zapisz("danePracodawcy.xml", prac.append("</parametry>").toString());
	}

	private void zapisz(String nazwa, String xml) throws Exception {
		// Names and values go in unescaped, so they must not contain quotes, & or <.
		Files.write(new File(baza, nazwa).toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Starts the client window on a new base directory under katalog, the employer data changed
	 * by the name/value pairs given. Start-up writes the web certificate into JAVA_HOME's trust
	 * store, so a copy of that store stands in for it.
	 */
	public static KlientTestowy uruchom(File katalog, String... danePracodawcy) throws Exception {
		KlientTestowy k = new KlientTestowy(katalog, danePracodawcy);
		File jre = new File(katalog, "jre");
		new File(jre, "lib/security").mkdirs();
		String javaHome = System.getProperty("java.home");
		// Files.copy without REPLACE_EXISTING throws if the copy already exists, so each katalog
		// serves a single start.
		Files.copy(Paths.get(javaHome, "lib/security/cacerts"), new File(jre, "lib/security/cacerts").toPath());
		// java.home points at the copy only while MainClass starts. The finally block restores it
		// even when the start throws.
		System.setProperty("java.home", jre.getAbsolutePath());
		try {
			// Both steps run before MainClass is built on the event thread, so the window is
			// created with this base directory set.
			PomocnikIndeksowania.destroy();
			DaneGlobalne.BASE_DIR = k.baza.getAbsolutePath() + File.separator;
			// invokeAndWait returns once the constructor and setVisible have run. Prompts raised
			// before ustawKomDlg below do not reach this object.
			SwingUtilities.invokeAndWait(() -> new MainClass("SODiR Offline").setVisible(true));
		} finally {
			System.setProperty("java.home", javaHome);
		}
		// From here on this object answers the client's prompts, recording them in komunikaty.
		// Before this, the client's own dialogs do.
		DaneGlobalne.ustawKomDlg(k);
		return k;
	}

	public void zaloguj() throws Exception {
		EkranLogowania ekran = (EkranLogowania) DaneGlobalne.ekranLogowania;
		SwingUtilities.invokeAndWait(() -> {
			ekran.login.setText(LOGIN);
			ekran.haslo.setText(HASLO);
		});
		kliknij("Zaloguj");
	}

	/** Stops the client as its host would (clearing its statics) and hides its windows. */
	public void zamknij() throws Exception {
		// Waits for the progress dialogs to close before the server stops, so that work still in
		// flight runs against a live server.
		czekajNa(() -> komponenty().stream().noneMatch(c -> c instanceof pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog));
		serwer.stop();
		SwingUtilities.invokeAndWait(() -> {
			((MainClass) MainClass.app).apl.stop();
			for (Window w : Window.getWindows())
				w.setVisible(false);
		});
	}

	/** The components of the showing windows, menus included. */
	public static List<Component> komponenty() {
		List<Component> l = new ArrayList<Component>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				dodaj(w, l);
		return l;
	}

	/**
	 * Depth-first, parents before their children. A JMenu's items sit in its popup rather than
	 * among its children, so they are added through getMenuComponents.
	 */
	private static void dodaj(Component c, List<Component> l) {
		l.add(c);
		if (c instanceof javax.swing.JMenu)
			for (Component m : ((javax.swing.JMenu) c).getMenuComponents())
				dodaj(m, l);
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				dodaj(k, l);
	}

	/** Waits until the event queue has run what was posted so far. */
	public void czekaj() throws Exception {
		// One empty invokeAndWait only drains what was posted before it. Handlers may post more,
		// so three rounds with 100 ms pauses are run.
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(() -> {
			});
			Thread.sleep(100);
		}
	}

	/** Clicks the enabled, showing button with this caption (menu items included). */
	public void kliknij(String napis) throws Exception {
		// Up to 50 tries 100 ms apart (about 5 s) for the button to exist and be enabled.
		for (int proba = 0; proba < 50; proba++) {
			// Menu items count even when not showing, because their popup is closed until the menu
			// opens.
			for (Component c : komponenty())
				if (c instanceof AbstractButton && napis.equals(((AbstractButton) c).getText()) && c.isEnabled()
						&& (c.isShowing() || c instanceof javax.swing.JMenuItem)) {
					// invokeLater, so that a click that opens a modal dialog does not block the
					// test thread until the dialog closes.
					SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
					czekaj();
					return;
				}
			Thread.sleep(100);
		}
		throw new AssertionError("brak przycisku " + napis);
	}

	private List<IWartoscPola> pola(String xpath) {
		// "nip" stays bare, "/x/@y" stays absolute, and "a/@b" gets T in front.
		String pelna = xpath.startsWith("/") || !xpath.contains("/") ? xpath : T + xpath;
		List<IWartoscPola> wynik = new ArrayList<IWartoscPola>();
		// All showing windows are searched, so a field bound in two windows is returned twice and
		// ustaw sets both.
		for (Window w : Window.getWindows()) {
			List<Component> l = new ArrayList<Component>();
			if (w.isShowing())
				dodaj(w, l);
			for (Component c : l)
				if (c instanceof IWartoscPola && pelna.equals(((IWartoscPola) c).dajXpath()))
					wynik.add((IWartoscPola) c);
		}
		if (wynik.isEmpty())
			throw new AssertionError("brak pola " + pelna);
		return wynik;
	}

	/**
	 * Sets the field bound to this XPath: relative to dokument/tresc/ unless absolute; a bare name
	 * is a parameter of the employer screen.
	 */
	public void ustaw(String xpath, String wartosc) throws Exception {
		for (IWartoscPola pole : pola(xpath))
			SwingUtilities.invokeAndWait(() -> pole.ustawWartosc(wartosc));
		czekaj();
	}

	/** Types into the last editable text field on screen (the one of a dialog just opened). */
	public void wpisz(String tekst) throws Exception {
		List<javax.swing.text.JTextComponent> l = new ArrayList<javax.swing.text.JTextComponent>();
		for (Component c : komponenty())
			if (c instanceof javax.swing.text.JTextComponent && c.isShowing() && ((javax.swing.text.JTextComponent) c).isEditable())
				l.add((javax.swing.text.JTextComponent) c);
		// The last editable field in component order is chosen; with none showing, get throws.
		SwingUtilities.invokeAndWait(() -> l.get(l.size() - 1).setText(tekst));
	}

	public String wartosc(String xpath) throws Exception {
		IWartoscPola pole = pola(xpath).get(0);
		String[] w = new String[1];
		// The one-element array carries the value out of the lambda, since the lambda may only
		// capture effectively final locals.
		SwingUtilities.invokeAndWait(() -> w[0] = pole.dajWartosc());
		return w[0];
	}

	/** Picks a value in the n-th drop-down list on screen (e.g. the years of a list's filter). */
	public void wybierzZListy(int nr, String wartosc) throws Exception {
		List<javax.swing.JComboBox> l = new ArrayList<javax.swing.JComboBox>();
		for (Component c : komponenty())
			if (c instanceof javax.swing.JComboBox && c.isShowing())
				l.add((javax.swing.JComboBox) c);
		// nr counts from 0, in component order across the showing windows.
		SwingUtilities.invokeAndWait(() -> l.get(nr).setSelectedItem(wartosc));
	}

	/** A new WN-D for the period, filled to pass its checks, saved as a draft. */
	public void nowyWnd(String okres, int liczbaInfdp, String dataWypelnienia) throws Exception {
		nowyWnd(okres, liczbaInfdp, dataWypelnienia, "N");
	}

	/** As above, with the statement on public aid received ("T" asks for an INF-OPP). */
	public void nowyWnd(String okres, int liczbaInfdp, String dataWypelnienia, String otrzymanaPomoc) throws Exception {
		// The period is queued before the click because "Nowy WN-D" asks for it through wprowadz.
		odpowiedzi.add(okres);
		kliknij("Nowy WN-D");
		ustaw("daneInformacji/@liczbaINFDP", String.valueOf(liczbaInfdp));
		ustaw("daneInformacji/@dataWypelnienia", dataWypelnienia);
		for (String poz : new String[] { "wOkresieOgolem", "biezacyOkresOgolem", "poprzedzajacyOkresOgolem" })
			ustaw("stanZatrudnienia/@" + poz, "10,000");
		for (String poz : new String[] { "wOkresieNiepelnosprawni", "biezacyOkresNiepelnosprawni", "poprzedzajacyOkresNiepelnosprawni" })
			ustaw("stanZatrudnienia/@" + poz, "3,000");
		ustaw("kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP", "T");
		ustaw("kartaPracodawcy/rachunekBankowy/@nrRachunku", "61109010140000071219812874");
		ustaw("oswiadczenie/@zalaczaInfoOOtrzymanejPomocy", otrzymanaPomoc);
		kliknij("Zapisz");
		// Waits for the draft file to appear; its content is not used.
		plik("robocze", "wnd6_");
	}

	/** From the attachment list of a WN-D: a new INF-D-P for one employee, saved. */
	public void nowyInfdp(int nr, String pesel, String nazwisko) throws Exception {
		nowyInfdp(nr, pesel, nazwisko, "T");
	}

	/** As above; pomocPubliczna "T" (position 46) asks for an INF-OPP before sending. */
	public void nowyInfdp(int nr, String pesel, String nazwisko, String pomocPubliczna) throws Exception {
		// Counted before the click, so the wait below ends only once a new file has landed in
		// robocze.
		int ile = pliki("robocze").size();
		kliknij("Dodaj INF-D-P");
		ustaw("daneInformacji/@nrKolejny", String.valueOf(nr));
		ustaw("metrykaPracownika/daneEwidencyjne/@pesel", pesel);
		ustaw("metrykaPracownika/daneEwidencyjne/@nazwisko", nazwisko);
		ustaw("metrykaPracownika/daneEwidencyjne/@imie1", "Adam");
		ustaw("metrykaPracownika/zatrudnienie/@okresZatrOdDnia", "2020-01-01");
		ustaw("metrykaPracownika/adresPracownika/adres/@wojewodztwo", "14");
		ustaw("metrykaPracownika/infNiepelnospr/@normUmiarkowany", "1,000");
		ustaw("metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna", pomocPubliczna);
		ustaw("metrykaPracownika/zatrudnienie/@pracWykDzG", "N");
		ustaw("metrykaPracownika/zatrudnienie/@efektZachety", "T");
		ustaw("metrykaPracownika/zatrudnienie/@kosztyPlacy", "5000,00");
		kliknij("Zapisz");
		czekajNa(() -> pliki("robocze").size() > ile);
	}

	/** The WN-D list showing the drafts (stan 0) or the sent ones (stan 1) of a year on. */
	public void listaWnd(String rokOd, int stan) throws Exception {
		kliknij("Lista WN-D");
		// The third drop-down in component order is taken as the year filter.
		wybierzZListy(2, rokOd);
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : komponenty())
				if (c instanceof pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLStanWniosku && c.isShowing())
					((javax.swing.JComboBox) c).setSelectedIndex(stan);
		});
		kliknij("Odśwież");
	}

	private List<JTable> tabele() {
		List<JTable> t = new ArrayList<JTable>();
		for (Component c : komponenty())
			if (c instanceof JTable && c.isShowing())
				t.add((JTable) c);
		return t;
	}

	/** The rows of the first list on screen, cells joined by ";". */
	public List<String> wiersze() throws Exception {
		List<String> wynik = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			JTable t = tabele().get(0);
			for (int r = 0; r < t.getRowCount(); r++) {
				StringBuilder sb = new StringBuilder();
				for (int k = 0; k < t.getColumnCount(); k++)
					sb.append(t.getValueAt(r, k)).append(';');
				wynik.add(sb.toString());
			}
		});
		return wynik;
	}

	/** Selects every entry of the file list on screen (the import screen's). */
	public void zaznaczWszystkie() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : komponenty())
				if (c instanceof javax.swing.JList && c.isShowing())
					((javax.swing.JList) c).setSelectionInterval(0, ((javax.swing.JList) c).getModel().getSize() - 1);
		});
	}

	public void wybierz(int wiersz) throws Exception {
		SwingUtilities.invokeAndWait(() -> tabele().get(0).setRowSelectionInterval(wiersz, wiersz));
	}

	/** Waits (up to 10 s) for work the client does on its own threads. */
	public void czekajNa(java.util.function.BooleanSupplier warunek) throws Exception {
		// 100 tries 100 ms apart. Running out of time raises nothing, so the caller's next
		// assertion reports the failure.
		for (int proba = 0; proba < 100 && !warunek.getAsBoolean(); proba++)
			Thread.sleep(100);
		czekaj();
	}

	/** Names of the files in a folder of the base directory, sorted. */
	public List<String> pliki(String katalog) {
		String[] n = new File(baza, katalog).list();
		// File.list returns null for a missing folder, which is treated here as empty.
		List<String> l = n == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(n));
		java.util.Collections.sort(l);
		return l;
	}

	/** The first file of a folder whose name starts so, waited for while the client works. */
	public String plik(String katalog, String prefiks) throws Exception {
		// The sleep sits in the update clause, so the first look happens without delay.
		for (int proba = 0; proba < 100; proba++, Thread.sleep(100))
			for (String n : pliki(katalog))
				if (n.startsWith(prefiks)) {
					// Lets events posted while the file appeared run before it is read.
					czekaj();
					return new String(Files.readAllBytes(new File(baza, katalog + "/" + n).toPath()), StandardCharsets.UTF_8);
				}
		// The failure message lists the folder's files and what is on screen.
		throw new AssertionError("brak pliku " + katalog + "/" + prefiks + "* w " + pliki(katalog) + "; " + ekran());
	}

	/** What is on screen: window titles, texts of the message areas, the messages shown. */
	public String ekran() {
		StringBuilder sb = new StringBuilder();
		for (Component c : komponenty()) {
			if (c instanceof java.awt.Dialog)
				sb.append('[').append(((java.awt.Dialog) c).getTitle()).append("] ");
			if (c instanceof javax.swing.JTextArea)
				sb.append(((javax.swing.JTextArea) c).getText()).append(' ');
		}
		return sb.append(komunikaty).toString();
	}

	// IKomunikat: answers of the user

	public boolean potwierdzDomyslnieNie(String napis, String tytul, Component ja) {
		// Confirmations are always answered yes, whatever their default.
		komunikaty.add(napis);
		return true;
	}

	public boolean potwierdz(String napis, String tytul, Component ja) {
		komunikaty.add(napis);
		// the start's version question, when it comes after the window is handed to the test: "Nie"
		return !napis.contains("nowsza wersja aplikacji");
	}

	public boolean potwierdzZSuwakiem(String tytul, String napisNadText, String text, String napisPodText, Component ja) {
		komunikaty.add(napisNadText);
		return true;
	}

	public void pokaz(String napis, int ikona, Component ja) {
		komunikaty.add(napis);
	}

	public void pokazZTytulem(String napis, String tytul, int ikona, Component ja) {
		komunikaty.add(napis);
	}

	public String wprowadz(String napis, String tytul, Component ja) {
		komunikaty.add(napis);
		// poll returns null when the queue is empty, so an unscripted prompt gets null.
		return odpowiedzi.poll();
	}

	public String wprowadz(String napis, String tytul, Component ja, String wartoscPocz) {
		komunikaty.add(napis);
		return odpowiedzi.poll();
	}
}
