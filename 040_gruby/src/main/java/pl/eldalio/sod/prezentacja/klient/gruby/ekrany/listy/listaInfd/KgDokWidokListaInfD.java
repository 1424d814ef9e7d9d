/*
 * Builds the INF-D document list screen, which lays eleven buttons under the inherited result
 * table, each acting on the row selected in the table. Most actions follow the same order: push
 * the current screen onto DaneGlobalne.stos, call eh.usunStaryWniosek, construct and add the next
 * screen, then call eh.inicjalizacjaKlasy. Several actions also call dodajStrone, which registers
 * a page that can rebuild this list with the same filter values and rerun the search. Edit and
 * delete are allowed only when the row state is "0", and creating a correction is allowed only
 * when it is not "0".
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.KgDokFormularzInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.KgDokWidokInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.KgDokWidokPodgladInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie.KgDokWidokWybZalInfdWndKop;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie.KgDokWidokWybZalKop;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.korekta.KgDokWidokWyborZalacznikowInfDDoKorekty;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.GenerowanieRaportuINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.KasowanieZalacznikowINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Buttons are field initialisers, so they already exist when the constructor lays them out and
 * attaches listeners; four of them are also exposed through getters.
 */
public class KgDokWidokListaInfD extends AbsKgDokWidokListaInfD {
	private PdButton jbKopiuj = new PdButton("Kopiuj");
	
	private PdButton jbKopiujWnd = new PdButton("Kopiuj do WND");
	
	public PdButton dajJbKopiujWnd() {
		return jbKopiujWnd;
	}
	
	private PdButton jbNowy = new PdButton("Nowy");
	
	private PdButton jbSzczegoly = new PdButton("Szczegóły");
	
	public PdButton dajJbSzczegoly() {
		return jbSzczegoly;
	}
	
	public PdButton dajJbNowy() {
		return jbNowy;
	}
	
	private PdButton jbUtworzKorekta = new PdButton("Utwórz korektę");
	
	private PdButton jbPokazKorekty = new PdButton("Pokaż korekty");
	
	private PdButton jbEdycja = new PdButton("Edycja");
	
	private PdButton jbUsun = new PdButton("Usuń");
	
	private PdButton jbDrukuj = new PdButton("Drukuj");
	
	private final PdButton jbDrukujPlik = new PdButton("Drukuj do pliku");
	
	private PdButton jbRaport = new PdButton("Raport INF-D-P");
	
	/**
	 * The array order is the order passed to dodajPrzyciski for layout; every one of the eleven
	 * buttons gets exactly one listener below.
	 */
	public KgDokWidokListaInfD() {
		new PomocnikEkranu().
			dodajPrzyciski(this, 170,520,370+DL,120,30,
				new PdButton[] { jbKopiuj, jbKopiujWnd,jbNowy, jbEdycja,jbUtworzKorekta, jbSzczegoly,jbPokazKorekty, jbUsun, jbDrukuj,jbDrukujPlik, jbRaport});
		
		jbKopiujWnd.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// A null row means nothing is selected, so the handler does nothing and no screen
				// state changes.
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if ( wiersz == null )
					return;
				// The current screen is pushed before anything is removed or added, so the stack
				// holds the list screen and not the new one.
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				DaneGlobalne.eh.usunStaryWniosek();
				DaneGlobalne.cc.dodaj(new KgDokWidokWybZalInfdWndKop(wiersz.plik, wiersz.idDokumentu));
				DaneGlobalne.eh.inicjalizacjaKlasy();
				// The filter snapshot is taken after the new screen was added; it reads this
				// instance's fields, which still hold the user's values.
				dodajStrone();
			}
		});
		jbKopiuj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if ( wiersz == null ) 
					return;
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				DaneGlobalne.eh.usunStaryWniosek();
				DaneGlobalne.cc.dodaj(new KgDokWidokWybZalKop(wiersz.plik, wiersz.idDokumentu));
				DaneGlobalne.eh.inicjalizacjaKlasy();
				dodajStrone();
			}
			});
		jbNowy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When the employer data check fails, the error is shown and logged and nothing is
				// pushed onto the stack.
				if ( ! PomocnikKonfiguracji.sprawdzDanePracodawcy() ) {
					DaneGlobalne.dajKomDlg().pokaz("Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji", 0, null);
					return;
				}
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				new KgDokFormularzInfD();
			}
		});
		jbEdycja.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if ( wiersz == null ) return;
				// Only documents whose state string is exactly "0" may be edited; any other value,
				// including null, is rejected.
				if ( ! "0".equals(wiersz.stan) ) {
					DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji dokumentu:\nMożna edytować tylko dokumenty w stanie 'do edycji'", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji dokumentu:\nMożna edytować tylko dokumenty w stanie 'do edycji'", 0, null);
					return;
				}
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				DaneGlobalne.eh.usunStaryWniosek();
				DaneGlobalne.cc.usunPanelBoczny();
				// If the document's index entry is invalid, eh.anuluj runs and a reindex is
				// forced, and the handler returns before inicjalizacjaKlasy.
				try {
					new KgDokWidokInfD(wiersz.plik);
				} catch ( ENiewaznyIndeks e1 ) {
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;
				}
				DaneGlobalne.eh.inicjalizacjaKlasy();
				// After the edit view is initialised, the Save button in the shared button panel
				// starts disabled.
				DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
			}
		});
		jbSzczegoly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if ( wiersz == null ) return;
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				DaneGlobalne.eh.usunStaryWniosek();
				KgDokWidokPodgladInfD lista = null;
				try {
					lista = new KgDokWidokPodgladInfD(wiersz.plik);
				} catch ( ENiewaznyIndeks e1 ) {
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;
				}
				DaneGlobalne.eh.inicjalizacjaKlasy();
				// podglad is called only after inicjalizacjaKlasy, on the same view created above.
				lista.podglad();
			}
		});
		jbUtworzKorekta.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if ( wiersz == null ) 
					return;
				// This is the reverse of the edit rule: a correction can be made only for a
				// document whose state is not "0".
				if ("0".equals(wiersz.stan)){
					DaneGlobalne.dajKomDlg().pokaz("Błąd podczas korekty wniosku:\nNie można utworzyć korekty do dokumentów w stanie 'do edycji'",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas korekty wniosku:\nNie można utworzyć korekty do dokumentów w stanie 'do edycji'", 0, null);
					return;
				}
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				// The id is copied into a final local so that the anonymous IParametry can return
				// it later.
				final String idDok = wiersz.idDokumentu;
				DaneGlobalne.eh.usunStaryWniosek();
				KgDokWidokWyborZalacznikowInfDDoKorekty lista = new KgDokWidokWyborZalacznikowInfDDoKorekty(wiersz.plik,wiersz.idDokumentu);
				lista.ustawParametryWejsciowe(new IParametry(){
					public Object dajParametry(){
						return idDok;
					}
				});
				DaneGlobalne.cc.dodaj(lista);
				DaneGlobalne.eh.inicjalizacjaKlasy();
				dodajStrone();
				
			}
		});
		jbPokazKorekty.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if ( wiersz == null ) 
					return;
				// The row's korekty flag decides whether there are corrections to list; when it is
				// false, an error is shown and the handler stops.
				if (! wiersz.korekty){
					DaneGlobalne.dajKomDlg().pokaz("Brak korekt",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Brak korekt", 0, null);
					return;
				}
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				// Unlike the copy handlers, the page is registered here before the old application
				// is removed and before the new list is added.
				dodajStrone();
				DaneGlobalne.eh.usunStaryWniosek();
				// The state string is parsed as an index into WniosekINFD.Stany, so "1" selects
				// Stany[1]; a non-numeric state throws NumberFormatException and one past the
				// array bounds throws ArrayIndexOutOfBoundsException.
				KgDokWidokListaKorektInfD lista = new KgDokWidokListaKorektInfD(wiersz.plik,wiersz.okres,WniosekINFD.Stany[Integer.parseInt(wiersz.stan)],wiersz.data,wiersz.idDokumentu);
				DaneGlobalne.cc.dodaj(lista);
				DaneGlobalne.eh.inicjalizacjaKlasy();
			}
		});
		jbUsun.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if ( wiersz == null ) return;
				if ( ! "0".equals(wiersz.stan) ) {
					DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji dokumentu:\nMożna usunąć tylko dokument w stanie 'do edycji'", 
							KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji dokumentu:\nMożna usunąć tylko dokument w stanie 'do edycji'", 0, null);
					return;
				}
				// If the user declines the confirmation, only the question is logged and nothing
				// is deleted.
				if ( ! DaneGlobalne.dajKomDlg().potwierdz("Czy na pewno usunąć dokument?","Pytanie",DaneGlobalne.formularzGlowny)){
					DaneGlobalne.dajLogBld().loguj("Czy na pewno usunąć dokument?");
					return;
				}
				// The attachment lookup result goes to the attachment-removal dialog; if that
				// dialog does not report OK, the handler stops before the file is touched.
				Hashtable wyn = czySaZalaczniki(wiersz.idDokumentu);
				KasowanieZalacznikowINFDP panel = new KasowanieZalacznikowINFDP(DaneGlobalne.ramkaAppleta, wyn);
				if ( !panel.jestOK() ){
					DaneGlobalne.dajLogBld().loguj("ok");
					return;
				}
				File f = new File(wiersz.plik);
				// When the file cannot be deleted, its index entry is kept; otherwise the entry
				// for this document id is removed.
				if ( ! f.delete() ) {
					DaneGlobalne.dajKomDlg().pokaz("Nie udało się usunąć pliku "+wiersz.plik, KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Nie udało się usunąć pliku "+wiersz.plik, 0, null);
				} else {
					PomocnikIndeksowania.dajInstancje().usunIndeks(wiersz.idDokumentu);
				}
				// A full reindex runs whatever the delete outcome, and znajdzWnioski then
				// refreshes the table.
				PomocnikIndeksowania.dajInstancje().przeindeksowanie();
				DaneGlobalne.dajKomDlg().pokaz("Dokument usunięto pomyślnie\nIndeks zbudowany pomyślnie", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().loguj("Dokument usunięto pomyślnie\nIndeks zbudowany pomyślnie"+wiersz.plik);
				znajdzWnioski();
			}
		});
		jbDrukuj.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if ( wiersz == null ) return;
				// The printing overload takes true here; the print-to-file handler uses the
				// three-argument overload with false, false.
				PomocnikWydrukow.przygotowanieWydrukow(wiersz.idDokumentu,true);
			}
		});
		jbDrukujPlik.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if ( wiersz == null ) return;
				PomocnikWydrukow.przygotowanieWydrukow(wiersz.idDokumentu,false,false);
			}
		});
		jbRaport.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if ( wiersz == null ) return;
				// A one-element array lets the anonymous callback set a flag, because a captured
				// local must be effectively final.
				final boolean[] korekta = {false};
				// The callback returns true for every index entry; the extra work happens only for
				// entries of the INF-D type whose document id matches the selected row.
				PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie(){
					private WniosekINFD infd = new WniosekINFD();
					public boolean znajdzPlik(DaneIndeksowe di){
						// A non-null prefix from dajPrefixJezeliToTenTyp means the entry is of the
						// type WniosekINFD handles.
						if (infd.dajPrefixJezeliToTenTyp(di.dajTyp())!=null ){
							if (wiersz.idDokumentu.equals(di.dajIdDokumentu())){
								String idTypu = null;
								// The stream is closed by try-with-resources; on any parse or read
								// exception, eh.anuluj runs, a reindex is forced, and idTypu stays
								// null, so the document is reported as ordinary.
								try (FileInputStream fis = new FileInputStream(wiersz.plik)) {
									DOMParser dp = new DOMParser();
									// no external entities are resolved while reading the document
									dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
									dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
									dp.parse(new InputSource(fis));
									Node n = PomocnikXPath.dajWezel(dp.getDocument(),"/wniosek/pytanie/parametry/dokument/@idTypu");
									if ( n != null ) idTypu = n.getNodeValue();
								} catch ( Exception ex ){
									DaneGlobalne.eh.anuluj();
									PomocnikWniosku.wymusReindeks();
								}
								// Only an idTypu attribute equal to "7" switches the report kind
								// to the correcting label; a missing attribute or any other value
								// keeps the default.
								if ((idTypu!= null) && idTypu.equals("7")) korekta[0]=true;
							}
							return true;
						}
						return true;
					}
				});
				String rodzaj = "informacja zwykła";
				if (korekta[0]) rodzaj= "informacja korygująca";
				// State "0" maps to "w edycji", "1" to "wysłany", and any other state gives an
				// empty label.
				String stan="";
				if ("0".equals(wiersz.stan)) stan = "w edycji";
				else if ("1".equals(wiersz.stan)) stan = "wysłany";
				new GenerowanieRaportuINFD(DaneGlobalne.ramkaAppleta,wiersz.idDokumentu,wiersz.okres,rodzaj,stan);
			}
		});
	}
	public String dajInfo() {
		return "LISTA INF-D";
	}
	/**
	 * The current filter values are read once into final locals, so the registered page restores
	 * them even after this instance is gone.
	 */
	private void dodajStrone() {
		final String s_miesiacStart = miesiacStart.dajWartosc();
		final String s_miesiacStop = miesiacStop.dajWartosc();
		final String s_dataStart = dataStart.dajWartosc();
		final String s_dataStop = dataStop.dajWartosc();
		final String s_rokStart = rokStart.dajWartosc();
		final String s_rokStop = rokStop.dajWartosc();
		final String s_stanWniosku = stanWniosku.dajWartosc();
		DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
			public String idStrony() {
				// The page id is the same text that dajInfo returns for this screen.
				return dajInfo();
			}
			public void odtworzEkran() {
				// Restoring builds a fresh list, adds and initialises it, and only then writes the
				// saved filters back and searches; the values are set after inicjalizacjaKlasy so
				// that initialisation cannot overwrite them.
				KgDokWidokListaInfD lista = new KgDokWidokListaInfD();
				DaneGlobalne.cc.dodaj(lista);
				DaneGlobalne.eh.inicjalizacjaKlasy();
				lista.dajDataStart().ustawWartosc(s_dataStart);
				lista.dajDataStop().ustawWartosc(s_dataStop);
				lista.dajMiesiacStart().ustawWartosc(s_miesiacStart);
				lista.dajMiesiacStop().ustawWartosc(s_miesiacStop);
				lista.dajRokStart().ustawWartosc(s_rokStart);
				lista.dajRokStop().ustawWartosc(s_rokStop);
				lista.dajStanWniosku().ustawWartosc(s_stanWniosku);
				lista.znajdzWnioski();
			}
			// The restored page never fails validation.
			public boolean walidacja() {
				return true;
			}
		});
	}
}
