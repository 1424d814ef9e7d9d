/*
 * Swing screen that lets the user pick attachments of one document, filtered by PESEL or surname,
 * and copy the parent application together with the ticked attachments into a new reporting
 * period. The refresh button runs znajdzWnioski, which walks the file index through an
 * IWyszukiwanie callback and fills the table with INF-D-P rows whose parent id equals idDokumentu.
 * The copy button calls przygotujPliki. It loads the XML in plik, clears signature data,
 * overwrites employer data from global parameters, asks for a target period, checks version
 * compatibility and hands the ticked rows to KopiowanieZalacznikow. The resulting DOM opens in the
 * form whose version matches wersjaTypu, and cancelling that form calls usunZalaczniki, which
 * deletes the copied attachments and rebuilds the index. The details button first registers a
 * restorer for this screen with dodajStrone, then opens a preview of the selected row.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.KgDokFormularzWnD5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.KgDokFormularzWnD6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.KgDokWidokZalacznikP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.KgDokWidokZalacznikOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPolePESEL;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPoleTekstowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.KopiowanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.UsuwanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Both plik and idDokumentu are fixed at construction and drive both the search and the copy; the
 * panel uses absolute positioning throughout.
 */
public class KgDokWidokWybZalWnd5Kop extends JPanel implements IEkran {

	private final JLabel lbWarunkiWyboru = new JLabel("<html><center><b>Warunki wyboru</b></center></html>");
	protected final JPanel jpWarunkiWyboru = new JPanel();

	/**
	 * Search filters: a non-empty PESEL is matched exactly and takes priority, and the surname is
	 * compared case-insensitively only while the PESEL is empty.
	 */
	protected final CLPolePESEL polePesel = new CLPolePESEL();
	protected CLPoleTekstowe nazwiskoPracownika = new CLPoleTekstowe();
	private final JLabel lbPesel = new JLabel("PESEL pracownika");
	private JLabel lbNazwiskoPracownika = new JLabel("Nazwisko pracownika");
	
	private final PdButton btOdswiez = new PdButton("Odśwież");
	private final PdButton btNoweWar = new PdButton("Nowe warunki");
	private final PdButton btKopiuj = new PdButton("Kopiuj");
	private final PdButton btSzczegoly = new PdButton("Szczegóły");
	private final PdButton btZaznacz = new PdButton("<html>Zaznacz<br>wszystkie</html>");
	private final PdButton btOdznacz = new PdButton("<html>Odznacz<br>wszystkie</html>");

	/**
	 * Holds the search results; przygotujPliki reads the ticked rows from it, and the tick state
	 * survives a refresh because znajdzWnioski copies it onto the new rows.
	 */
	private final TabelaWynikowWybZalKop tabela = new TabelaWynikowWybZalKop();
	
	private final int DL = 190;
	private final int X_SHIFT = 95;

	/**
	 * Parent document id that a row's dajIdDokumentuNad must equal to be listed; while null,
	 * znajdzWnioski returns at once and the table stays empty.
	 */
	private String idDokumentu = null;
	/**
	 * Path of the XML application file loaded when copying; while null, przygotujPliki returns
	 * null and the copy button does nothing.
	 */
	private String plik = null;
	
	/**
	 * Accessors hand the controls to outside code, for example so that it can enable, disable or
	 * trigger them.
	 */
	public PdButton dajBtKopiuj(){
		return btKopiuj;
	}
	
	public TabelaWynikowWybZalKop dajTabeleWynikow(){
		return tabela;
	}

	public PdButton dajBtZaznacz(){
		return btZaznacz;
	}
	
	public PdButton dajBtOdswiez(){
		return btOdswiez;
	}
	
	/**
	 * Only builds the layout and wires the listeners; no search runs until the refresh button is
	 * pressed or odtworzEkran calls znajdzWnioski.
	 */
	public KgDokWidokWybZalWnd5Kop(String plik, String idDokumentu) {
		this.plik = plik;
		this.idDokumentu = idDokumentu;
		// With a null layout every component is positioned only by its setBounds call, so a
		// component added without bounds stays invisible.
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);
		// The caption spans y 0 to 20 while the bordered panel starts at y 10; it is opaque in the
		// screen colour so that it sits across the top edge of the border.
		lbWarunkiWyboru.setBounds(30, 0, 100, 20);
		lbWarunkiWyboru.setOpaque(true);
		lbWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		add(lbWarunkiWyboru);

		jpWarunkiWyboru.setBounds(10, 10, 540, 90);
		jpWarunkiWyboru.setLayout(null);
		jpWarunkiWyboru.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		add(jpWarunkiWyboru);

		int wys = 20;
		lbPesel.setBounds(105, 10, 150, wys);
		jpWarunkiWyboru.add(lbPesel);
		polePesel.setBounds(255, 10, 100, wys);
		jpWarunkiWyboru.add(polePesel);
		
		lbNazwiskoPracownika.setBounds(105, 50, 140, wys);
		jpWarunkiWyboru.add(lbNazwiskoPracownika);
		
		// Limits the surname field to 50 characters.
		nazwiskoPracownika.ustawDlugoscPola(50);
		nazwiskoPracownika.setBounds(255, 50, 250, wys);
		jpWarunkiWyboru.add(nazwiskoPracownika);
		
		// Buttons form a column at x 560, each 30 px high and spaced 40 px apart, to the right of
		// the 540 px wide filter panel and table.
		btOdswiez.setBounds(560, 50, 120, 30);
		add(btOdswiez);
		btNoweWar.setBounds(560, 90, 120, 30);
		add(btNoweWar);
		btKopiuj.setBounds(560, 130, 120, 30);
		add(btKopiuj);
		btSzczegoly.setBounds(560, 170, 120, 30);
		add(btSzczegoly);
		btZaznacz.setBounds(560, 210, 120, 30);
		add(btZaznacz);
		btOdznacz.setBounds(560, 250, 120, 30);
		add(btOdznacz);

		tabela.setBounds(10, 110, 540, 350);
		add(tabela);

		btOdswiez.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				znajdzWnioski();
			}
		});
		// Clears both filters but does not search again, so the table keeps the rows from the
		// previous search until refresh is pressed.
		btNoweWar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				polePesel.ustawWartosc("");
				nazwiskoPracownika.setText("");
			}
		});
		btKopiuj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null result means the user cancelled, entered a bad period, picked an
				// incompatible version, ticked no rows, or the attachment copy failed; in every
				// such case no form opens.
				final Document doc = przygotujPliki(plik);
				if(doc != null) {
					// przekazanie do macierzystego ekranu przygotowanego pliku
					ustawWartosciNowegoWND(doc);
					final Document fdoc = doc;
					// Reads back the version that przygotujPliki has just written. For example, a
					// target version of 5 opens KgDokFormularzWnD5, while a value other than 4, 5
					// or 6 opens no form.
					int wersjaWniosku = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					DaneGlobalne.dajLogBld().loguj("wersjaWniosku " + wersjaWniosku);
					if(wersjaWniosku == 4) {
						new KgDokFormularzWnD4(doc) {
							// Cancelling the new form discards the attachments created by this
							// copy, using the temporary id stored in the copied DOM, before the
							// two powrot calls.
							public void akcjaAnuluj() {
								KgDokWidokWybZalWnd5Kop.this.usunZalaczniki(fdoc);
								DaneGlobalne.eh.powrot();
								DaneGlobalne.eh.powrot();
							}
						};
					} else if(wersjaWniosku == 5) {
						new KgDokFormularzWnD5(doc) {
							public void akcjaAnuluj() {
								KgDokWidokWybZalWnd5Kop.this.usunZalaczniki(fdoc);
								DaneGlobalne.eh.powrot();
								DaneGlobalne.eh.powrot();
							}
						};
					}  else if(wersjaWniosku == 6) {
						new KgDokFormularzWnD6(doc) {
							public void akcjaAnuluj() {
								KgDokWidokWybZalWnd5Kop.this.usunZalaczniki(fdoc);
								DaneGlobalne.eh.powrot();
								DaneGlobalne.eh.powrot();
							}
						};
					}
					// zarejestrowanie inicjalizacji ekranu
					DaneGlobalne.eh.inicjalizacjaKlasy();
				}
			}
		});
		// Without a selected row, nothing happens.
		btSzczegoly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TabelaWynikowWybZalKop.Wiersz wiersz = tabela.dajWybranyWiersz();
				if(wiersz == null) {
					return;
				}
				// The restorer is registered before the preview opens, so the PESEL that is in
				// effect now is the one captured.
				dodajStrone();
				DaneGlobalne.eh.usunStaryWniosek();
				AbsZalacznik lista = null;
				try {
					// A row typed INF-D-P opens KgDokWidokZalacznikP; any other type opens
					// KgDokWidokZalacznikOPP with mode "S". The row's version string must parse as
					// an int.
					lista = "INF-D-P".equals(wiersz.typ) ? new KgDokWidokZalacznikP(wiersz.plik, Integer
							.parseInt(wiersz.wersjaWniosku), null) : new KgDokWidokZalacznikOPP(wiersz.plik,
							Integer.parseInt(wiersz.wersjaWniosku), "S", null);
				}
				catch(ENiewaznyIndeks enie) {
					// An invalid index aborts the preview and forces a reindex, so no preview is
					// shown in this case.
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;
				}
				DaneGlobalne.eh.inicjalizacjaKlasy();
				lista.podglad();
			}
		});
		btZaznacz.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tabela.zaznaczWszystkie();
			}
		});
		btOdznacz.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tabela.odznaczWszystkie();
			}
		});
	}

	/**
	 * Parses the file with a Xerces DOM parser. Any exception, including a missing file or
	 * malformed XML, is logged and turns into null.
	 */
	private Document wczytajPlik(String nazwa) {
		DOMParser parser = new DOMParser();
		try {
			// bez rozwijania zewnetrznych encji
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(new InputSource(new FileInputStream(nazwa)));
			return parser.getDocument();
		}
		catch(Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("wczytajPlik", 1, e);
			return null;
		}
	}

	/**
	 * Blanks the signature and the temporary document id and fills the signer's name from
	 * PodpisWiadomosci. The value returned by ustawIdJezeliPotrzeba becomes idNad, the parent id
	 * passed to KopiowanieZalacznikow, and a null return stops the copy.
	 */
	private String ustawNowyID(Document doc) {
		if(doc == null) {
			return null;
		}
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej",
						new PodpisWiadomosci().dajImieNazwisko("PFRONCERT", null));
		return PomocnikDOM.ustawIdJezeliPotrzeba(doc);
	}

	/**
	 * Przygotowuje kopię wniosku dla wybranego okresu wraz z kopiami zaznaczonych załączników.
	 * 
	 * @param nazwaPliku
	 */
	private Document przygotujPliki(String nazwaPliku) {
		// Every early return yields null, which the copy listener treats as abort, so the checks
		// can be reordered only if that contract is kept.
		if(nazwaPliku == null) {
			return null;
		}
		Document doc = wczytajPlik(nazwaPliku);
		if(doc == null) {
			return null;
		}
		String idNad = ustawNowyID(doc);
		if(idNad == null) {
			return null;
		}
		// Employer registration, address, correspondence and contact data are overwritten from the
		// current global parameters, replacing whatever the source file held.
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
				DaneGlobalne.parametryPrac.dajParametr("nip"));
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
				DaneGlobalne.parametryPrac.dajParametr("regon"));
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
				DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy",
						DaneGlobalne.parametryPrac.dajParametr("pelnaNazwaPracodawcy"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna",
						DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy",
						DaneGlobalne.parametryPrac.dajParametr("kodAdresu"));
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd",
				DaneGlobalne.parametryPrac.dajParametr("pkd"));
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
				DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
				DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci",
						DaneGlobalne.parametryPrac.dajParametr("formaWlasnosci"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna",
						DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@szczegolowaFormaPrawna",
						DaneGlobalne.parametryPrac.dajParametr("szczegolowaFormaPrawna"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy",
						DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
						DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
						DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta",
				DaneGlobalne.parametryPrac.dajParametr("poczta"));

		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
						DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
				DaneGlobalne.parametryPrac.dajParametr("ulica"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
						DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
						DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon",
						DaneGlobalne.parametryPrac.dajParametr("telefon"));
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks",
				DaneGlobalne.parametryPrac.dajParametr("faks"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email",
						DaneGlobalne.parametryPrac.dajParametr("email"));
		PomocnikDOM
				.ustawWartosc(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak",
						DaneGlobalne.parametryPrac.dajParametr("adresJak"));
		PomocnikDOM
				.ustawWartosc(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy",
						DaneGlobalne.parametryPrac.dajParametr("kodPocztowyKoresp"));
		PomocnikDOM
				.ustawWartosc(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta",
						DaneGlobalne.parametryPrac.dajParametr("pocztaKoresp"));
		PomocnikDOM
				.ustawWartosc(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc",
						DaneGlobalne.parametryPrac.dajParametr("miejscowoscKoresp"));
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica",
				DaneGlobalne.parametryPrac.dajParametr("ulicaKoresp"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu",
						DaneGlobalne.parametryPrac.dajParametr("nrDomuKoresp"));
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu",
						DaneGlobalne.parametryPrac.dajParametr("nrLokaluKoresp"));
		PomocnikDOM
				.ustawWartosc(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon",
						DaneGlobalne.parametryPrac.dajParametr("telefonKoresp"));
		PomocnikDOM
				.ustawWartosc(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks",
						DaneGlobalne.parametryPrac.dajParametr("faksKoresp"));
		PomocnikDOM
				.ustawWartosc(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email",
						DaneGlobalne.parametryPrac.dajParametr("emailKoresp"));

		// Funding totals and employment counts are blanked, so the copied application starts
		// without the source period's figures.
		PomocnikWniosku
				.utworzLubUstaw(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem",
						"");
		PomocnikWniosku.utworzLubUstaw(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP", "");
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@nowozatrudnieni",
						"");
		PomocnikWniosku
				.utworzLubUstaw(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresOgolem",
						"");
		PomocnikWniosku
				.utworzLubUstaw(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresNiepelnosprawni",
						"");
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem", "");
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni",
				"");
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresOgolem",
						"");
		PomocnikDOM
				.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni",
						"");
		// Declarations about aid received or not received, and the three employer status flags,
		// are reset to "N".
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy", "N");
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy", "N");
		PomocnikDOM.ustawWartosc(
				doc,
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP",
				"N");
		PomocnikDOM
				.ustawWartosc(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZAZ",
						"N");
		PomocnikDOM
				.ustawWartosc(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZPC",
						"N");

		// ustalenie wersji wniosku; wersja zapisana w pliku ma pierwszenstwo
		String okresWniosku = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		// An application type of "Z" selects the application type code; any other value, including
		// null, selects the correction type code. That code and the source period give the version
		// computed by dajNumerWersji.
		int znane = "Z".equals(PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji")) ? WniosekWND5
				.dajTypWniosku() : WniosekWND5.dajTypKorekty();
		int wersjaWniosku = PomocnikWniosku.dajNumerWersji(znane, "Z", okresWniosku);

		// The version stored in the file wins. For example, a computed 4 with wersjaTypu="5" gives
		// 5. A missing or non-numeric attribute throws NumberFormatException, which is not caught
		// here.
		int wersjaWnioskuZXml = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
		if(wersjaWniosku != wersjaWnioskuZXml) {
			wersjaWniosku = wersjaWnioskuZXml;
		}

		// wybierz okres sprawozdawczy wniosku
		String okresDocelowy = null;
		// The prompt asks for the MM-RRRR format; pressing cancel returns null and ends the copy.
		okresDocelowy = DaneGlobalne.dajKomDlg().wprowadz(
				"Podaj docelowy okres sprawozdawczy (format MM-RRRR)",
				"Wybór okresu sprawozdawczego", this);
		if(okresDocelowy == null) {
			return null;
		}

		try {
			// The parsed date is discarded; the call serves only to reject input that PdFormat
			// cannot parse.
			PdFormat.dajDateOkresuSprawozdawczego(okresDocelowy);
		}
		catch(ParseException e2) {
			DaneGlobalne.dajKomDlg().pokaz("Błędny okres sprawozdawczy", KomunikatDlg.BLAD,
					this);
			DaneGlobalne.dajLogBld().loguj("Błędny okres sprawozdawczy");
			return null;
		}
		// The new period is written before the target version is computed, and that version is
		// derived from this period.
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
				okresDocelowy);

		boolean czyZmianaWersji = false;
		znane = "Z".equals(PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji")) ? WniosekWND5
				.dajTypWniosku() : WniosekWND5.dajTypKorekty();
		// Target version is the one that applies to the entered period, computed with the same
		// type code rule as the source version.
		int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(znane, "Z", okresDocelowy);

		// A version 5 application cannot move to a period governed by version 1 or 2. For example,
		// source 5 and target 2 shows the message, logs it and returns null.
		if(wersjaWniosku == 5 && wersjaDocelowa == 2 || wersjaWniosku == 5 && wersjaDocelowa == 1) {
			DaneGlobalne.dajKomDlg().pokazZTytulem(
					"<html>Nie można skopiować wniosku w wersji " + wersjaWniosku + "<br>"
							+ " do okresu " + okresDocelowy + " dla którego obowiązuje wersja "
							+ wersjaDocelowa + ".</html>", "Błąd kopiowania",
					KomunikatDlg.INFORMACJA, DaneGlobalne.ramkaAppleta);
			DaneGlobalne.dajLogBld().loguj(
					"<html>Nie można skopiować wniosku w wersji " + wersjaWniosku + "<br>"
							+ " do okresu" + okresDocelowy + "dla którego obowiązuje wersja "
							+ wersjaDocelowa + ".</html>");
			return null;
		}
		// Copying from version 2 down to version 1 is refused as well.
		if(wersjaWniosku == 2 && wersjaDocelowa == 1) {
			DaneGlobalne.dajKomDlg().pokaz(
					"Wniosek WN-D w wersji, która nie może być skopiowana do żądanego okresu. Kopiowanie nie jest możliwe.",
					KomunikatDlg.BLAD, this);
			DaneGlobalne.dajLogBld().loguj(
					"Wniosek WN-D w wersji, która nie może być skopiowana do żądanego okresu. Kopiowanie nie jest możliwe.");
			return null;
		}
		// czyZmianaWersji tells KopiowanieZalacznikow to convert the copied attachments. When
		// versions differ and no rows are ticked, the copy stops here; when versions are equal, an
		// empty selection fails later at the kopiowanie check.
		if(wersjaWniosku != wersjaDocelowa) {
			czyZmianaWersji = true;
			// jest różnica wersji
			// jeśli są zaznaczone załączniki inf-D-P to wygeneruj komunikat
			Set<TabelaWynikowWybZalKop.Wiersz> wiersze = tabela.dajZaznaczoneWiersze();
			boolean czyJestInfdP = false;
			if(wiersze == null || wiersze.isEmpty()) {
				return null;
			}
			// Only ticked rows with the kopiuj flag set and type INF-D-P trigger the notice below.
			for(TabelaWynikowWybZalKop.Wiersz wiersz : wiersze) {
				if(wiersz.kopiuj) {
					if("INF-D-P".equals(wiersz.typ)) {
						czyJestInfdP = true;
					}
				}
			}

			if(czyJestInfdP) {
				String trescKomunikatu = null;
				// A sum of 3 means versions 1 and 2. Because 2 to 1 was already rejected above,
				// only 1 to 2 reaches this text.
				if(wersjaWniosku + wersjaDocelowa == 3) {
					trescKomunikatu = new String(
							"<html>Od dnia 1 stycznia 2005r. obowiązującym jest wzór dokumentu określony<br> w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br> z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz 2835/<br>Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.<br></html>");
				} else if(wersjaWniosku == 2 && wersjaDocelowa == 3 || wersjaWniosku == 1
						&& wersjaDocelowa == 3) {
					trescKomunikatu = new String(
							"<html>Od dnia 1 czerwca 2005r. obowiązującym jest wzór dokumentu określony<br>w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br>z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz. 2835/, uwzględniający zmianą<br>objaśnienia nr 8 do załącznika nr 1 wprowadzoną Rozporządzeniem Ministra<br>Polityki Społecznej z dnia 24 maja 2005r. /Dz.U. Nr 94, poz. 793/<br></html>");
				} else if(wersjaWniosku == 2 && wersjaDocelowa == 4 || wersjaWniosku == 1
						&& wersjaDocelowa == 4) {
					trescKomunikatu = new String(
							"<html>Od dnia 1 czerwca 2005r. obowiązującym jest wzór dokumentu określony<br>w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br>z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz. 2835/, uwzględniający zmianą<br>objaśnienia nr 8 do załącznika nr 1 wprowadzoną Rozporządzeniem Ministra<br>Polityki Społecznej z dnia 24 maja 2005r. /Dz.U. Nr 94, poz. 793/<br></html>");
				} else if(wersjaWniosku == 1 && wersjaDocelowa == 2 && wersjaWniosku == 2
						&& wersjaDocelowa == 2) {
					trescKomunikatu = new String(
							"<html>Nie można skopiować wniosku w wersji " + wersjaWniosku + "<br>"
									+ " do okresu" + okresWniosku + "dla którego obowiązuje wersja "
									+ wersjaDocelowa + ".</html>");
				} else if(wersjaWniosku == 1 && wersjaDocelowa > 2 && wersjaWniosku == 2
						&& wersjaDocelowa > 2) {
					trescKomunikatu = new String(
							"<html>Nie można skopiować wniosku w wersji " + wersjaWniosku + "<br>"
									+ " do okresu" + okresWniosku + "dla którego obowiązuje wersja "
									+ wersjaDocelowa + ".</html>");
				}
				// The notice is informational only; the copy carries on afterwards.
				if(trescKomunikatu != null) {
					DaneGlobalne.dajKomDlg().pokazZTytulem(trescKomunikatu,
							"Zmiana wersji dokumentu INF-D-P", KomunikatDlg.INFORMACJA,
							DaneGlobalne.ramkaAppleta);
					DaneGlobalne.dajLogBld().loguj("Zmiana wersji dokumentu INF-D-P");
				}
			}
		} // koniec zmiany wersji
		// The target version written here is what the copy listener reads back to choose the form.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String
				.valueOf(wersjaDocelowa));
		// kopiowanie zaznaczonych załączników
		Set<TabelaWynikowWybZalKop.Wiersz> wiersze = tabela.dajZaznaczoneWiersze();
		KopiowanieZalacznikow kopiowanie = null;
		if(wiersze != null && !wiersze.isEmpty()) {
			kopiowanie = new KopiowanieZalacznikow(DaneGlobalne.ramkaAppleta, wiersze, idNad,
					czyZmianaWersji, wersjaDocelowa, okresDocelowy);
		}
		// The DOM is returned only when attachments were copied and jestOK reports success, so a
		// copy with nothing ticked never opens a form.
		if(kopiowanie != null && kopiowanie.jestOK()) {
			return doc;
		}
		return null;
	}

	private void znajdzWnioski() {
		if(idDokumentu == null) {
			return;
		}
		// Rows are collected by the callback, and the one-element array lets the anonymous class
		// change a flag of the enclosing method.
		final Vector widoczneWiersze = new Vector();
		final boolean[] jestKorekta = new boolean[]{ false };
		// The callback receives index entries one at a time, and every path through it returns
		// true.
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
			private WniosekINFDP infdp = new WniosekINFDP();
			private WniosekWND5 wnd = new WniosekWND5();

			public boolean znajdzPlik(DaneIndeksowe di) {
				// WND5 entries are never listed; they only set jestKorekta when their parent id
				// equals this document's id.
				if(wnd.dajPrefixJezeliToTenTyp(di.dajTyp(), di.dajWersjeWniosku()) != null) {
					if(KgDokWidokWybZalWnd5Kop.this.idDokumentu.equals(di.dajIdDokumentuNad())) {
						jestKorekta[0] = true;
					}
					return true; // flaguje tylko jesli w faktycznie wybranym
					// dok WND wystepuje korekta
				}
				String prefix = null;
				boolean op = false;
				boolean ip = false;
				// Only entries that WniosekINFDP recognises get a prefix, and for those ip becomes
				// true. op stays false on every path, and entries without a prefix are skipped.
				if(prefix == null) {
					prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
					op = false;
					ip = true;
				}
				if(prefix == null) {
					ip = false;
				}

				if(prefix == null) {
					return true;
				}
				// Attachments of other documents are skipped.
				if(!KgDokWidokWybZalWnd5Kop.this.idDokumentu.equals(di.dajIdDokumentuNad())) {
					return true;
				}
				// A PESEL mismatch skips the entry. The surname check runs only while the PESEL
				// field is empty, so filling both filters ignores the surname.
				if(ip && !("".equals(KgDokWidokWybZalWnd5Kop.this.polePesel.dajWartosc()))) {
					if(!KgDokWidokWybZalWnd5Kop.this.polePesel.dajWartosc().equals(di.dajPesel())) {
						return true;
					}
				} else if(ip
						&& !("".equals(KgDokWidokWybZalWnd5Kop.this.nazwiskoPracownika.dajWartosc()))) {
					if(!KgDokWidokWybZalWnd5Kop.this.nazwiskoPracownika.dajWartosc().equalsIgnoreCase(di.dajNazwisko())) {
						return true;
					}
				}

				// The "INF-D-P" identifier becomes the row type that the details button uses to
				// choose the viewer and that przygotujPliki uses to trigger the version notice.
				String identyfikator = null;
				if(ip) {
					identyfikator = "INF-D-P";
				}

				String nazwisko = null;
				if(ip) {
					nazwisko = null;
				} else if(op) {
					di.dajNazwisko();
				} else {
					nazwisko = "";
				}
				// The attachment number is shown as text, the sent flag is true whenever a send
				// date exists, and the row keeps the file path and version for later preview and
				// copy.
				TabelaWynikowWybZalKop.Wiersz nowyWiersz = new TabelaWynikowWybZalKop.Wiersz(String
						.valueOf(di.dajNrZalacznika()), identyfikator, "", nazwisko, di
						.dajPesel(), di.dajDateWyslania() != null, false, di.dajPlik(), di
						.dajWersje());
				// Tick state is looked up in the current table before ustawWiersze replaces its
				// rows, so a refresh keeps rows that were already ticked.
				nowyWiersz.kopiuj = KgDokWidokWybZalWnd5Kop.this.tabela.czyZaznaczonyWiersz(nowyWiersz);
				widoczneWiersze.add(nowyWiersz);
				return true;
			}
		});
		// Each row is marked with rodzaj "Z" while it is moved from the Vector into the array the
		// table takes.
		TabelaWynikowWybZalKop.Wiersz[] tbwa = new TabelaWynikowWybZalKop.Wiersz[widoczneWiersze.size()];
		for(int i = 0; i < widoczneWiersze.size(); i++) {
			tbwa[i] = (TabelaWynikowWybZalKop.Wiersz)widoczneWiersze.elementAt(i);
			tbwa[i].rodzaj = "Z";
		}
		tabela.ustawWiersze(tbwa);
		// An empty result still clears the table and shows an information message; otherwise the
		// rows are sorted.
		if(tbwa.length == 0) {
			DaneGlobalne.dajKomDlg().pokaz("Brak danych do wyświetlenia",
					KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().loguj("Brak danych do wyświetlenia");
		} else {
			tabela.sortuj();
		}
	}

	/**
	 * Captures the PESEL and file path at call time. The restorer builds a fresh screen for the
	 * same file and document, puts back only the PESEL and searches again, so the surname filter
	 * is not restored.
	 */
	private void dodajStrone() {
		final String s_pesel = polePesel.dajWartosc();
		final String s_plik = plik;

		DaneGlobalne.cc.dodajStrone(new IStanEkranu() {

			// The page id is the fixed screen title from dajInfo.
			public String idStrony() {
				return KgDokWidokWybZalWnd5Kop.this.dajInfo();
			}

			public void odtworzEkran() {
				KgDokWidokWybZalWnd5Kop lista = new KgDokWidokWybZalWnd5Kop(s_plik,KgDokWidokWybZalWnd5Kop.this.idDokumentu);
				DaneGlobalne.cc.dodaj(lista);
				DaneGlobalne.eh.inicjalizacjaKlasy();
				lista.polePesel.ustawWartosc(s_pesel);
				lista.znajdzWnioski();
			}

			// Restoring is never blocked, because validation always passes.
			public boolean walidacja() {
				return true;
			}
		});
	}

	public String dajInfo() {
		return "WYBÓR ZAŁĄCZNIKÓW WN-D DO SKOPIOWANIA";
	}

	public void akcjaAnuluj() {
		DaneGlobalne.eh.powrot();
	}


	/**
	 * The local idDokumentu is the temporary id read from the copied DOM, not the field. Without
	 * that id, nothing is deleted and no reindex happens.
	 */
	protected synchronized void usunZalaczniki(Document doc) {
		if(doc == null) {
			return;
		}
		String idDokumentu = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		if(idDokumentu == null) {
			return;
		}
		// Removes the attachments stored under that temporary id. The index is then rebuilt so
		// later searches no longer list them, and the success message follows.
		new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idDokumentu);

		// przebudowa indeksu po usunieciu zalacznikow
		PomocnikIndeksowania.dajInstancje().przeindeksowanie();
		DaneGlobalne.dajKomDlg().pokaz("Indeks zbudowany pomyślnie", KomunikatDlg.INFORMACJA,
				DaneGlobalne.formularzGlowny);
		DaneGlobalne.dajLogBld().loguj("Indeks zbudowany pomyślnie");
	}


	/**
	 * Dla skopiowanego wniosku czysci stan wyslania i ustawia date wypelnienia na dzien biezacy.
	 * 
	 * @param doc
	 */

	void ustawWartosciNowegoWND(Document doc) {
		// Blanking stanWyslania makes the copy carry no sending state taken from the source file.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/@stanWyslania", "");
		Calendar gc = Calendar.getInstance();
		// Today's date without the time part, formatted as a four-digit year, two-digit month and
		// two-digit day joined by hyphens.
		gc.setTime(PdFormat.dajDateBezCzasu());
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia",
				dateFormat2.format(gc.getTime()));
	}
	
}
