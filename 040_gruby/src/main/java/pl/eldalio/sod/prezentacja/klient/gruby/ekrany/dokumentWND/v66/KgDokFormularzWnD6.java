package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v66;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLAdresTakiSam;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.UsuwanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EBrakMozliwosciZapisu;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Editable WN-D form screen. Every constructor resets the global current request and screen, then
 * installs a request whose save step also handles the pre-2009 format conversion.
 */
public class KgDokFormularzWnD6
	implements IEkran {
	
	
	/** Domyślny konstruktor klasy */
	public KgDokFormularzWnD6() {
		// Uses the default document type of WniosekWND6.
		this(WniosekWND6.dajTypWniosku());
	}
	
	/** Konstruktor klasy dla podanego typu dokumentu */
	public KgDokFormularzWnD6(final int typDokumentu) {
		//Ustawia biezacy ekran
		DaneGlobalne.ustawBiezacyEkran(this);		
		
		//Usun stary wniosek
		DaneGlobalne.eh.usunStaryWniosek();
		//Tworzy nowy wniosek
		DaneGlobalne.biezacyWniosek=new WniosekWND6() {

			// Runs after the request is saved. Both branches end by clearing the signature and
			// writing the request, because the content has changed.
			public void poZachowaniu() {
				org.w3c.dom.Document doc=DaneGlobalne.biezacyWniosek.dajWniosekDOM();

				// Makes sure the DOM has an id. The attachment lookup and deletion below depend on
				// it.
				final String idDoc=PomocnikDOM.ustawIdJezeliPotrzeba(doc);
				
				//Pobranie okresu sprawozdawczego
				final String okresSpr
					=PomocnikDOM.dajWartosc(
						doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"
				);
				// A missing reporting period blocks the save. So does one that cannot be parsed.
				if(okresSpr==null)
					throw new EBrakMozliwosciZapisu("Brak okresu sprawozdawczego");

				Calendar calendar=null;
				try
				{ calendar=PdFormat.dajDateOkresuSprawozdawczego(okresSpr); }
				catch (ParseException e)
				{ throw new EBrakMozliwosciZapisu("Błędny format okresu sprawozdawczego"); }

				// A period before 2009 triggers conversion to the new form layout. The user must
				// confirm, and the existing attachments and file are deleted.
				if(calendar.get(calendar.YEAR)<2009) {
					//Zmiana formatu dokumentu
					Vector zalaczniki=null;
					try {zalaczniki
						=PomocnikIndeksowania.dajInstancje().dajZbiorIdDlaIdDokumnetuGlownego(idDoc);}
					catch (Exception e) {
						throw new EBrakMozliwosciZapisu("Brak możliwości określenia listy załączników");
					}
					String napisZalaczniki="";
					// The warning about losing attachments is added only when at least one
					// attachment is indexed.
					if(zalaczniki!=null&&zalaczniki.size()>0)
						napisZalaczniki="\nZałączniki zostaną utracone.";
					//wyswietlenie monitu czy kontynuowac
					if(!DaneGlobalne.dajKomDlg().
						potwierdz(
							"Czy na pewno zmienić okres sprawozdawczy?\n" +
							"Od roku 2009 obowiązuje nowy wzór formularza."+napisZalaczniki,
							"Pytanie", DaneGlobalne.formularzGlowny
					)) {
						DaneGlobalne.dajLogBld().loguj(
								"Czy na pewno zmienić okres sprawozdawczy?\n" +
								"Od roku 2009 obowiązuje nowy wzór formularza."+napisZalaczniki +
								"Anulowano operację konwersji"
						);
						throw new EBrakMozliwosciZapisu("Anulowano operację konwersji.",false);
					}
					
					//poprawne ustawienie parametrów w celu konwersji
					//Sposob wymiany zawsze na elektroniczny
					PomocnikDOM.
						ustawWartosc(
							doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E"
					);
					//Okres sprawozdawczy zaczyna sie od miesiaca nieparzystego
					PomocnikDOM.usunWezel(
						doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"
					);
					// MONTH is 0-based, so +1 gives the calendar month. An even month is moved
					// back one, for example April (3+1=4) becomes March, and the period is
					// rewritten. An odd month keeps the original period string.
					if((calendar.get(calendar.MONTH)+1)%2==0) {
						calendar.add(calendar.MONTH, -1);
						PomocnikWniosku.utworzObiekt(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
							PdFormat.dajStringOkresuSprawozdawczego(calendar.getTime())
						);
					}
					else {
						calendar.add(calendar.MONTH, 1);
						PomocnikWniosku.utworzObiekt(doc,
								"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
								okresSpr
						);						
					}
					// Marks the document as type version 2, the converted layout.
					PomocnikDOM.ustawWartosc(
						doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu",String.valueOf(2)
					);
					//Okres sprawozdawczy ze sciezki glownej
					PomocnikDOM.ustawWartosc(
						doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
						PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")
					);
					
					String id=PomocnikDOM.dajWartosc(
							doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp"
					);
					
					String idTypu=PomocnikDOM.dajWartosc(
							doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"
					);
					
					// If id is null, !"".equals(id) is true, so a missing main-document id is also
					// treated as a correction.
					if(!"".equals(id) || "K".equals(idTypu)){						
						PomocnikDOM.ustawWartosc(
							doc, "/wniosek/pytanie/parametry/dokument/@idTypu",String.valueOf(WniosekWND.dajTypKorekty())
						);
						
					}
					//Usuniecie zalacznikow
					new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta,idDoc);
					//Usuniecie starego dokumentu
					try {
						// If the old file cannot be located or deleted, the conversion still
						// continues.
						new File(PomocnikIndeksowania.dajInstancje().dajDaneIndeksowe(idDoc).dajPlik()).delete();
					}
					catch (Exception e) {/*ignoruj*/}
					//Przeindeksuj zalaczniki
					PomocnikIndeksowania.dajInstancje().przeindeksowanie();
					// Reopens the converted DOM in the KgDokFormularzWnD2 screen.
					new KgDokFormularzWnD2(dajWniosekDOM());
				}
				else {
					// One-element array so the anonymous visitor can write the value back.
					final String[] okresBiezacy={null};
					PomocnikWniosku.przechodzenieKontrolek(
							new IPrzechodzenie() {
								public void wywolaj(IWolacz wolacz) {
									//Tylko pola
									if(!(wolacz instanceof IWartoscPola))
										return;
									IWartoscPola wartoscPola=(IWartoscPola)wolacz;
									if("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(wartoscPola.dajXpath())) {
										okresBiezacy[0]=wartoscPola.dajWartosc();
									}
								}
							},
							DaneGlobalne.cc.strony[0]
					);

					//proba aktualizowania miedzyokresu tylko po zmianie okresu sprawozdawczego
					if(okresBiezacy[0]!=null && !okresSpr.equals(DaneGlobalne.poprzedniOkres)) {
						// The inter-period update runs only when a period field was found on page
						// 0 and the period differs from DaneGlobalne.poprzedniOkres.
						String idDokumentu=PomocnikDOM.dajWartosc(
							DaneGlobalne.biezacyWniosek.dajWniosekDOM(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp"
						);
						PomocnikWniosku.aktualizujOkresSpr(idDokumentu,okresBiezacy[0],false,false);
					}
					//Normalna procedura zachowywania
					//przypisanie typu - formularz glowny, lub korekta
					DaneGlobalne.biezacyWniosek.dajParametry().put(
						"/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu)
					);
					// The type is set in the parameters before the standard save, so it marks the
					// document as either the main form or a correction.
					super.poZachowaniu();
				}
				
				//Usuniecie podpisu
				PomocnikDOM.
					ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis","");
				DaneGlobalne.biezacyWniosek.zapiszWniosek(false);
				
			} //poZachowaniu
		}; //Nowy Wniosek
		
		//wczytanie definicji wniosku
		DaneGlobalne.eh.wczytajDefinicjeWniosku(null);
		// Starts without a side panel. Subclasses may install their own afterwards.
		DaneGlobalne.cc.usunPanelBoczny();
		
		//Ustawienie domyslnych wartosci konfiguracyjnych
		PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();
		
		//Utworzenie obiektu danych wniosku
		DaneGlobalne.daneWniosku=new DaneWniosku();		
		
		/*
		 * Wywolanie walidacji wszystkich checkboxow
		 * co nie zostalo wykonane przy wypelnianiu
		 * danymi
		 */
		PomocnikWniosku.przechodzenieKontrolek(
				new IPrzechodzenie() {
					public void wywolaj(IWolacz wolacz) {
						//Tylko checkboxy
						if(!(wolacz instanceof CLAdresTakiSam))
							return;
						
						CLAdresTakiSam kontrolka=(CLAdresTakiSam)wolacz;
						// Checkbox validation does not run while data is being filled in, so it is
						// triggered here for all pages.
						kontrolka.walidujCheckBoxa();
					}
				},
				DaneGlobalne.cc.strony
		);
		
		
		//Hashtable do przechowywania informacji, które trzeba wypełnic
		Hashtable hash=new Hashtable();

		//Ustawia datę wypełnienia
		hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia",PdFormat.formatujDate(new Date()));				
		
		//Ustawia korektę
		if(typDokumentu == WniosekWND6.dajTypKorekty()){
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji","K");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji","K");
			// For a correction, the type is written both to the form fields and to the request
			// parameters.
			hash.put("/wniosek/pytanie/parametry/dokument/@idTypu",String.valueOf(typDokumentu));
			DaneGlobalne.biezacyWniosek.dajParametry().put(
				"/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu)
			);
		}
			
		//wypelnianie kontrolek
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony,hash);

		DaneGlobalne.eh.inicjalizacjaKlasy();
        
        // wlaczenie przycisku zapisu i zablokowanie pola daty
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(),true);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData,false);
        
		//przypisanie zdarzen
        DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
        
    } // konstruktor
	
	
	/**
	 * Konstruktor z możliwością przekazania dokumentu XML
	 * @param dom Dokument XML
	 */
	
	public KgDokFormularzWnD6(Document dom) {
		// idTypu must be present and numeric, or parseInt throws NumberFormatException.
		this(Integer.parseInt(PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idTypu")));
		
		// Runs after the delegated constructor has filled the defaults, so values from dom
		// override them.
		PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);
	}
	
	
	/**
	 * Konstruktor klasy
	 * @param plik Nazwa pliku z wnioskiem na którym operacja ma zostać wykonana
	 * @param bezGuid oznacza, że trzeba wyzerować idDokumentuTemp
	 * @throws ENiewaznyIndeks Zgłaszany gdy indeks nie wskazuje na prawidłowy dokument
	 */
	public KgDokFormularzWnD6(String plik, boolean bezGuid) throws ENiewaznyIndeks {
		// Builds an empty form of the file's document type first, then fills it from the file.
		this(dajTypZPliku(plik));
	
		//parsowanie pliku z wnioskiem
		DaneGlobalne.biezacyWniosek.daneDodatkowe=new DaneDodatkowe();
		try {
			DaneGlobalne.biezacyWniosek.daneDodatkowe=PomocnikWniosku.wczytajDane(plik,DaneGlobalne.cc.strony);
		}
		catch (ENiewaznyIndeks e) {
			throw e;
		}

		Hashtable hash=new Hashtable();
		// wielkoscPracodawcy is read from the file again and set explicitly on top of the values
		// loaded above.
		Document doc2=PomocnikDOM.wczytajPlik(plik);
		String kod=PomocnikDOM.dajWartosc(doc2,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
		hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy",kod);
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony,hash);
		
        // Shows the file's stored date, taken from element 0 of daneDodatkowe.
        DaneGlobalne.cc.panelPrzyciski.txData.setText(
        		(String)DaneGlobalne.biezacyWniosek.
        			daneDodatkowe.get(DaneDodatkowe.elementy[0])
        );
        
        // Clearing idDokumentuTemp means the next save treats the form as a new document, not an
        // update of the file.
        if(bezGuid) {
			PomocnikWniosku.przechodzenieKontrolek(
				new IPrzechodzenie() {
					public void wywolaj(IWolacz wolacz) {
						//Tylko pola
						if(!(wolacz instanceof IWartoscPola))
							return;
						IWartoscPola wartoscPola=(IWartoscPola)wolacz;
						if("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(wartoscPola.dajXpath())) {
							wartoscPola.ustawWartosc("");
						}									
					}
				},
				DaneGlobalne.cc.strony
			);
		
        }
		
		
	} // konstruktor

		/**
		 * Konstruktor klasy
		 * @param plik Nazwa pliku z wnioskiem na którym operacja ma zostać wykonana
		 * @throws ENiewaznyIndeks Zgłaszany gdy indeks nie wskazuje na prawidłowy dokument
		 */
		public KgDokFormularzWnD6(String plik) throws ENiewaznyIndeks {
			// Keeps the document's id, so saving updates the same document.
			this(plik,false);
		}

	/** Typ dokumentu zapisany w pliku, lub typ domyślny gdy go brak */
	private static int dajTypZPliku(String plik) throws ENiewaznyIndeks {
		String idTypu=PomocnikDOM.dajWartosc(PomocnikDOM.wczytajPlik(plik),"/wniosek/pytanie/parametry/dokument/@idTypu");
		try { return Integer.parseInt(idTypu); }
		catch (NumberFormatException e) { return WniosekWND6.dajTypWniosku(); }
	}
	
	/**
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.ekrany.
	 * IEkran#dajInfo()
	 */
	public String dajInfo() {
		return "FORMULARZ WN-D";
	}
	
	/**
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.ekrany.
	 * IEkran#akcjaAnuluj()
	 */
		public void akcjaAnuluj() {
			DaneGlobalne.eh.anuluj();
		}	
	
} // KgDokFormularzWnD
