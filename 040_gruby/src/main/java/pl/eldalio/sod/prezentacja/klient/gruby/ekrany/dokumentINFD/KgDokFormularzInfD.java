/*
 * Screen for the INF-D form that installs a fresh request whose save step checks the reporting
 * period and document version before saving. Every constructor first runs the no-argument one.
 * That constructor registers the screen in DaneGlobalne, drops the previous request, installs the
 * new request object, loads the definition, fills in configuration data and clears the fill-in
 * date. The other constructors then load field values from a file or from a DOM tree. State is
 * held in DaneGlobalne, not in fields of this class.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EBrakMozliwosciZapisu;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Formularz INF-D.
 * <p>
 */
public class KgDokFormularzInfD implements IEkran {

	/**
	 * Konstruktor bezparametryczny
	 */
	@SuppressWarnings("serial")
	public KgDokFormularzInfD() {
		//Stworzenie nowego ekranu w oknie
		DaneGlobalne.ustawBiezacyEkran(this);
		
		DaneGlobalne.eh.usunStaryWniosek();
		
		// The anonymous request overrides saving. It validates the period and reconciles the type
		// version first, and only then calls the base save and zapiszWniosek. An exception thrown
		// here stops the save before either call.
		DaneGlobalne.biezacyWniosek = new WniosekINFD() { 
			@Override
			public void zachowajWniosek() { 
				
				String okresSprawozdawczy = PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),
						"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
				// An unparsable version or type id sets both to -1, which later skips all version
				// handling.
				int wersjaAktualna, idTypu;
				try {
					wersjaAktualna = Integer.parseInt(PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),
					"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),
					"/wniosek/pytanie/parametry/dokument/@idTypu"));
				} catch(NumberFormatException e) {
					idTypu = -1;
					wersjaAktualna = -1;
				}
				String rodzaj = PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),
						"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
				
				// A correction (rodzaj K) is looked up as a Z document with the correction type id
				// when the target version is chosen.
				if("K".equals(rodzaj)) {
					idTypu = WniosekINFD.dajTypKorekty();
					rodzaj = "Z";
				}
				// One-element array so the anonymous visitor can pass back the value it reads.
				// Only the first page is searched, and this form value is used instead of the DOM
				// value read above.
				final String[] okresBiezacy = {null};
				PomocnikWniosku.przechodzenieKontrolek(
						new IPrzechodzenie() {
							@Override
							public void wywolaj(IWolacz iw) {
								if(!(iw instanceof IWartoscPola)) {
									return;
								}
								IWartoscPola iwp = (IWartoscPola) iw;
								if("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iwp.dajXpath())) {
									okresBiezacy[0] = iwp.dajWartosc();
								}
							}
						},
				DaneGlobalne.cc.strony[0]);
				// The period is split on a dash and its second part is read as a year. For
				// example, 12-2007 passes and 01-2008 throws, blocking the save. A value that does
				// not split into exactly two parts is not checked.
				if(okresBiezacy[0] != null) {
					String[] s = okresBiezacy[0].split("-");
					if(s.length == 2) {
						int r = Integer.parseInt(s[1]);
						if(r > 2007) { 
							throw new EBrakMozliwosciZapisu(
									"<html>Dla okres\u00f3w od stycznia 2008 r. nie obowi\u0105zuje dokument INF-D.<br>" +
									"Za\u0142\u0105czniki INF-D-Z i INF-D-P s\u0105 sk\u0142adane wraz z wnioskiem Wn-D.</html>");
						}
					}
				}
				String idDokumentu = PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),
						"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
				boolean anulujZmiane = false;
				if(idTypu != -1 && wersjaAktualna != -1) {	
					int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresBiezacy[0]);
					boolean zmianaWersjiInfdP = false;
					boolean zmianaWersjiInfdZ = false;
					// When the stored and target versions differ, each attachment that is present
					// gets a notice and its flag is set. The period is then updated together with
					// those flags.
					if(wersjaAktualna != wersjaDocelowa) {
						
						boolean czyJestInfdP = PomocnikWniosku.czyJestZalacznikInfdp(idDokumentu);
					
						boolean czyJestInfdZ = PomocnikWniosku.czyJestZalacznikInfdz(idDokumentu);
						// The INF-D-Z notice is skipped only when the two versions add up to 5,
						// e.g. 2 and 3.
						if(czyJestInfdZ && wersjaAktualna + wersjaDocelowa !=5) {
							
							DaneGlobalne.dajKomDlg().pokazZTytulem(
									"<html>Od dnia 1 stycznia 2005r. obowi\u0105zuj\u0105cym jest wz\u00f3r dokumentu okre\u015blony<br> w za\u0142\u0105czniku nr 1 Rozporz\u0105dzenia Ministra Polityki Spo\u0142ecznej<br> z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz 2835/<br>" +
									"Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.<br></html>",
									"Zmiana wersji dokumentu INF-D-Z",
									JOptionPane.INFORMATION_MESSAGE, DaneGlobalne.ramkaAppleta);
							zmianaWersjiInfdZ = true;
							DaneGlobalne.dajLogBld().loguj(
									"<html>Od dnia 1 stycznia 2005r. obowi\u0105zuj\u0105cym jest wz\u00f3r dokumentu okre\u015blony<br> w za\u0142\u0105czniku nr 1 Rozporz\u0105dzenia Ministra Polityki Spo\u0142ecznej<br> z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz 2835/<br>" +
									"Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.<br></html>" +
									"Zmiana wersji dokumentu INF-D-Z");
						}
						if(czyJestInfdP) {
							String trescKomunikatu;
							// Versions that sum to 3, e.g. 1 and 2, get the January 2005 text; any
							// other pair gets the June 2005 text.
							if(wersjaAktualna + wersjaDocelowa == 3) {
								trescKomunikatu = new String(
										"<html>Od dnia 1 stycznia 2005r. obowi\u0105zuj\u0105cym jest wz\u00f3r dokumentu okre\u015blony<br> w za\u0142\u0105czniku nr 1 Rozporz\u0105dzenia Ministra Polityki Spo\u0142ecznej<br> z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz 2835/<br>" +
										"Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.<br></html>");
							}
							else {
								trescKomunikatu = new String(
										"<html>Od dnia 1 czerwca 2005r. obowi\u0105zuj\u0105cym jest wz\u00f3r dokumentu okre\u015blony<br>" +
										"w za\u0142\u0105czniku nr 1 Rozporz\u0105dzenia Ministra Polityki Spo\u0142ecznej<br>" +
										"z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz. 2835/, uwzgl\u0119dniaj\u0105cy zmian\u0105<br>" +
										"obja\u015bnienia nr 8 do za\u0142\u0105cznika nr 1 wprowadzon\u0105 Rozporz\u0105dzeniem Ministra<br>" +
										"Polityki Spo\u0142ecznej z dnia 24 maja 2005r. /Dz.U. Nr 94, poz. 793/<br></html>");
							}
							DaneGlobalne.dajKomDlg().pokazZTytulem(trescKomunikatu,
									"Zmiana wersji dokumentu INF-D-P",
									JOptionPane.INFORMATION_MESSAGE,DaneGlobalne.ramkaAppleta);
							DaneGlobalne.dajLogBld().loguj("Zmiana wersji dokumentu INF-D-P");
							zmianaWersjiInfdP = true;
						}
						PomocnikWniosku.aktualizujOkresSpr(idDokumentu, okresBiezacy[0], zmianaWersjiInfdP, zmianaWersjiInfdZ);
					} else if(!okresBiezacy[0].equals(okresSprawozdawczy)){
						PomocnikWniosku.aktualizujOkresSpr(idDokumentu, okresBiezacy[0], false, false);
					}
				}
				if(!anulujZmiane) {
					super.zachowajWniosek();
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// The id is ensured on the DOM after the base save and before
					// zapiszWniosek(false,false) is called.
					PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					zapiszWniosek(false,false);
				}
				
			}
			
		};
		
		DaneGlobalne.ustawBiezacyEkran(this);
		// Steps from here run against the request object and the screen just stored in
		// DaneGlobalne.
		DaneGlobalne.eh.wczytajDefinicjeWniosku(null);

		DaneGlobalne.cc.usunPanelBoczny();
		
		PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi(); 
		
		DaneGlobalne.daneWniosku = new DaneWniosku();
		DaneGlobalne.cc.panelPrzyciski.txData.setText("");
		
		// Clears the fill-in date field on all pages; the loading constructors run only after this
		// point.
		PomocnikWniosku.przechodzenieKontrolek(
				new IPrzechodzenie() {
					@Override
					public void wywolaj(IWolacz iw) {
						if (!(iw instanceof IWartoscPola)) {
							return;
						}
						IWartoscPola iww = (IWartoscPola) iw;
						if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia".equals(iww.dajXpath())) {
							iww.ustawWartosc("");
						}
					}
				},
				DaneGlobalne.cc.strony);			
		
	}
	
	/**
	 * Konstruktor parametryczny wczytujący z pliku.
	 * Plik wskazywany jest za pomocą parametru plik.
	 * 
	 * @param plik nazwa pliku wniosku
	 * 
	 * @throws ENiewaznyIndeks
	 */
	public KgDokFormularzInfD(String plik) throws ENiewaznyIndeks {
		// Delegates to the two-argument constructor, which already reads the file once, then reads
		// it again to keep the extra data it returns.
		this(plik,false);

		try{
			DaneGlobalne.biezacyWniosek.daneDodatkowe = PomocnikWniosku.wczytajDane(plik,DaneGlobalne.cc.strony);
		}
		catch(ENiewaznyIndeks e){
			throw e;
		}
		
		
		// The first extra-data element fills the date box, which is enabled only when that text is
		// not empty.
		DaneGlobalne.cc.panelPrzyciski.txData.setText(
				(String)DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));

		if(!"".equals(DaneGlobalne.cc.panelPrzyciski.txData.getText())){
			DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, true);
		}

	}
	
	/**
	 * Konstruktor parametryczny wczytujący z pliku.
	 * Plik wskazywany jest za pomocą parametru plik.
	 * Jeżeli dane rzędowe mają być odczytane bez GUID, trzeba przekazać true.
	 * 
	 * @param plik nazwa pliku wniosku
	 * 
	 * @throws ENiewaznyIndeks
	 */
	public KgDokFormularzInfD(String plik, boolean bezGUID) throws ENiewaznyIndeks {
		this();
		try{
			PomocnikWniosku.wczytajDane(plik,DaneGlobalne.cc.strony);
		}
		catch(ENiewaznyIndeks e){
			throw e;
		}
		// With bezGUID, the temporary document id field is emptied after loading, so the form no
		// longer carries the file's id.
		if(bezGUID) {
			PomocnikWniosku.przechodzenieKontrolek(
					new IPrzechodzenie() {
						@Override
						public void wywolaj(IWolacz iw) {
							if (!(iw instanceof IWartoscPola)) {
								return;
							}
							IWartoscPola iww = (IWartoscPola) iw;
							if ("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(iww.dajXpath())) {
								iww.ustawWartosc("");
							}
						}
					},
					DaneGlobalne.cc.strony);
		}
	}
	
	/**
	 * Konstruktor parametryczny wczytujący z drzewa DOM.
	 * DOM przekazywane jest za pomocą parametru dom.
	 * 
	 * @param dom drzewo DOM
	 */
	public KgDokFormularzInfD(Document dom) {
		this();
		// Fills the new form's controls from the given DOM tree; unlike the file constructor, it
		// sets no extra data or date box.
		PomocnikWniosku.wczytajDane(dom,DaneGlobalne.cc.strony);
	}

	/**
	 * Blokuje wszystkie pola edycyjne formularza, wyłącza przycisk Zapisz i włącza przycisk OK
	 */
	public void podglad() {
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);

		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
						DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(),false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski.dajPrzyciskOK(),true);
	}

	/**
	 * @see IEkran#dajInfo()
	 */
	@Override
	public String dajInfo() {
		return "FORMULARZ INF-D";
	};
	
	@Override
	public void akcjaAnuluj() {
		// Cancel is handled entirely by the shared eh object.
		DaneGlobalne.eh.anuluj();
	}

}
