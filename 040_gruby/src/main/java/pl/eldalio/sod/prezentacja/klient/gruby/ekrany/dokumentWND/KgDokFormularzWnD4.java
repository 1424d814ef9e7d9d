package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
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
 * Ekran dla wniosku WND<br>
 * 
 */
public class KgDokFormularzWnD4 implements IEkran 
{
	
	
	/**
	* Konstruktor domyślny<br>
	* Tworzy ekran dla nowego wniosku o danych domyślnych
	*/
	public KgDokFormularzWnD4()
	{
		// With no argument the screen opens with the base document type from WniosekWND4, so no
		// correction marking is applied.
		this(WniosekWND4.dajTypWniosku());
	}
	
	/**
	* Konstruktor<br>
	* Tworzy ekran dla nowego wniosku o podanym typie
	* @param typDokumentu typ dokumentu
	*/
	public KgDokFormularzWnD4(int typDokumentu)
	{
		// Ustawiam globalną referencję do bieżącego ekranu
		DaneGlobalne.ustawBiezacyEkran(this);
		
		// Czyszczę poprzedni wniosek
		DaneGlobalne.eh.usunStaryWniosek();
		
		// Tworze nowy wniosek drukowany
		DaneGlobalne.biezacyWniosek = new WniosekWND4()
		{
			/**
			 * Operacja po faktycznym zapisie pliku
			 * Sprawdz czy nie trzeba zmienić okresu sprawozdawczego na inny, tzn czy nie obowiązuje nowy wzór formularza
			 */
			@Override public void poZachowaniu()
			{
				// Runs after the file has been written. An exception thrown here cancels the rest,
				// including the final re-save below.
				Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
				// This id is used both for the attachment lookup and for deleting the index file,
				// so it has to exist before either step.
				String idDoc = PomocnikDOM.ustawIdJezeliPotrzeba(doc);
				String okresSpr = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

				// A document without a reporting period cannot be classified as old or new form,
				// so saving is refused.
				if (okresSpr == null)
					throw new EBrakMozliwosciZapisu("Brak okresu sprawozdawczego");

				Calendar calendar = null;
				try 
				{
					calendar = PdFormat.dajDateOkresuSprawozdawczego(okresSpr);
				} 
				catch (ParseException e) 
				{
					throw new EBrakMozliwosciZapisu("Błędny format okresu sprawozdawczego");
				}

				// Periods before 2009 belong to the older form. Such a document is converted to
				// the WN-D2 layout instead of being saved as WN-D4.
				if (calendar.get(Calendar.YEAR) < 2009)
				{
					//Sprawdzamy czy są załączniki!
					Vector zalaczniki = null;
					try 
					{
						zalaczniki = PomocnikIndeksowania.dajInstancje().dajZbiorIdDlaIdDokumnetuGlownego(idDoc);
					} 
					catch (Exception e) 
					{
						throw new EBrakMozliwosciZapisu("Brak możliwości określenia listy załączników");
					}
					
					// The warning about losing attachments is appended only when the index returns
					// at least one attachment id for this document.
					String napisZalaczniki="";
					if (zalaczniki != null && zalaczniki.size()>0)
						napisZalaczniki="\nZałączniki zostaną utracone.";
						
					// Nie zezwalaj na zapis
					if (!DaneGlobalne.dajKomDlg().potwierdz("Czy na pewno zmienić okres sprawozdawczy?\nOd roku 2009 obowiązuje nowy wzór formularza."+napisZalaczniki,"Pytanie",DaneGlobalne.formularzGlowny))
					{
						DaneGlobalne.dajLogBld().loguj("Czy na pewno zmienić okres sprawozdawczy?\nOd roku 2009 obowiązuje nowy wzór formularza."+napisZalaczniki+"Anulowano operację konwersji");
						// The second argument false marks this as a user cancellation rather than
						// an error.
						throw new EBrakMozliwosciZapisu("Anulowano operację konwersji.",false);					
					}
					else
					{						
						//Ustawiam sposób wymiany
						PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E");
						//Usuwam okres sprawozdawczy
						PomocnikDOM.usunWezel(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
						
						// Dla miesięcy parzystych offsetuje okres sprawozdawczy o jeden miesiąc wstecz, żeby pasował do nowego formularza
						if (((calendar.get(Calendar.MONTH)+1) % 2) == 0)
						{
							// Even months are shifted back one month and the new period is
							// written. For example, month 4 is stored as month 3.
							calendar.add(Calendar.MONTH,-1);
							PomocnikWniosku.utworzObiekt(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", PdFormat.dajStringOkresuSprawozdawczego(calendar.getTime()));
						}
						else
						{
							// For odd months the calendar is moved forward, but the original
							// period string is written back unchanged. The shifted calendar is not
							// used after this.
							calendar.add(Calendar.MONTH,+1);
							PomocnikWniosku.utworzObiekt(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresSpr);
						}
						
						//Zmieniam atrybut wersja formularza, na 2
						PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(2));

						//Kopiuję okres sprawozdawczy do parametrów
						PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));

						// The document is marked as a correction when a main-document id is
						// present or the information type is "K".
						String id = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
						String idTypu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
						if((id != null && !"".equals(id))||("K".equals(idTypu))){
							PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(WniosekWND.dajTypKorekty()));
						}
						
						// Usuwam załączniki
						new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta,idDoc);
						
						//Usuwam plik dokumentu z indeksu
						try{
							// A failed lookup or delete is ignored on purpose, so the conversion
							// still goes on to reindexing.
							new File(PomocnikIndeksowania.dajInstancje().dajDaneIndeksowe(idDoc).dajPlik()).delete();
						}catch(Exception e){}

						// Przeindeksuj pliki
						PomocnikIndeksowania.dajInstancje().przeindeksowanie();
						
						// Zmieniam ekran, ponieważ od roku 2009 obowiązuje forumlarz wn-d2
						new KgDokFormularzWnD2(dajWniosekDOM());
					}
						
					
				}
				else
				{
					// Poszukaj okresu sprawozdawczego na ekranie
					final String [] okresBiezacy = new String[]{null};
					// Only the first page is scanned. The last field with the reporting-period
					// xpath wins.
					PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
					{	
						@Override public void wywolaj(IWolacz wolacz)
						{
							if (!(wolacz instanceof IWartoscPola))
								return;
							IWartoscPola pole = (IWartoscPola)wolacz;

							// Zbieraj wartość okresu sprawozdawczego z pierwszej strony
							if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(pole.dajXpath()))
								okresBiezacy[0] = pole.dajWartosc();
						}
					},DaneGlobalne.cc.strony[0]);
					
					// Jeśli znalazłeś okres bieżący, to porównaj go do okresu sprzed otwarcia ekranu
					if(okresBiezacy[0] != null && !okresSpr.equals(DaneGlobalne.poprzedniOkres)){
						// The period is updated only when a value was found on screen and the
						// saved period differs from the one recorded before the screen opened.
						String idDokumentu = PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");									
						PomocnikWniosku.aktualizujOkresSpr(idDokumentu,okresBiezacy[0],false,false);
					}
					
					// This puts the constructor's document type back into the parameters before
					// the inherited save logic runs.
					DaneGlobalne.biezacyWniosek.dajParametry().
						put("/wniosek/pytanie/parametry/dokument/@idTypu", 
								String.valueOf(typDokumentu));					
					
					super.poZachowaniu();					
				}
				
				// The signature is cleared because the content has changed since any earlier
				// signing, and the file is saved again without it.
				PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis","");

				DaneGlobalne.biezacyWniosek.zapiszWniosek(false);
			}			
		};
		
		// Wczytaj definicję wniosku i utwórz komponent GUI
		DaneGlobalne.eh.wczytajDefinicjeWniosku(null);
			
		// Kasuj stary panel boczny
		DaneGlobalne.cc.usunPanelBoczny();
		
		// Wypełnij danymi konfiguracyjnymi
		PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();

		// Utwórz nowe dane wniosku
		DaneGlobalne.daneWniosku = new DaneWniosku();		

		// Uruchom walidację pól CLAdresTakiSam
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
		{	
			@Override public void wywolaj(IWolacz wolacz)
			{
				if (wolacz instanceof CLAdresTakiSam)
					((CLAdresTakiSam)wolacz).walidujCheckBoxa();
			}
		},DaneGlobalne.cc.strony);
		
		// Ustaw poczatkowe wartosci na ekranie
		Hashtable hash = new Hashtable();
		
		// Data Wypelnienia
		hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia", PdFormat.formatujDate(new Date()));
		
		// The "K" marking and the type id are set only for the correction type. The type goes both
		// to the screen and to the request parameters.
		if(typDokumentu == WniosekWND4.dajTypKorekty()){
			// Oznaczenie Korekty
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
	
			// Oznaczenie Korekty
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");

			// Nadanie Typu Dokumentu
			hash.put("/wniosek/pytanie/parametry/dokument/@idTypu", 
					String.valueOf(typDokumentu));
			DaneGlobalne.biezacyWniosek.dajParametry().
				put("/wniosek/pytanie/parametry/dokument/@idTypu", 
						String.valueOf(typDokumentu));	
		}
		
		// Initial values must be written to the pages only after the form definition has been
		// loaded and the controls exist.
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony,hash);
		
		// The save button is enabled and the date field disabled here. The preview subclasses
		// reverse these settings.
		DaneGlobalne.eh.inicjalizacjaKlasy();
		
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), true);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, false);
		
		// Wywołaj event przypisania kontrolkom akcji zdarzeń, poczym wykonaj warunki
		DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
	}
	
	
	/**
	* Konstruktor<br>
	* Tworzy ekran dla wniosku na podstawie DOM
	* @param dom przykładowy DOM wniosku
	*/
	public KgDokFormularzWnD4(Document dom)
	{
		// This throws NumberFormatException if idTypu is missing or not numeric.
		this(Integer.parseInt(PomocnikDOM.dajWartosc(dom,"/wniosek/pytanie/parametry/dokument/@idTypu")));

		// The DOM data is loaded after the full constructor, so it overwrites the default date and
		// type values.
		PomocnikWniosku.wczytajDane(dom,DaneGlobalne.cc.strony);
	}
	
	/**
	* Konstruktor<br>
	* Tworzy ekran dla wniosku na podstawie pliku
	* @param plik plik z danymi wniosku
	* @param bezGuid czy wyzerować idDokumentuTemp
	* @throws ENiewaznyIndeks przy nieważnym indeksie
	*/
	public KgDokFormularzWnD4(String plik,boolean bezGuid) throws ENiewaznyIndeks
	{
		// The screen is built with the type stored in the file, or the base type when none is
		// stored. The data stored in the file is applied afterwards.
		this(dajTypZPliku(plik));
		
		
		// This placeholder keeps daneDodatkowe non-null until the file read below succeeds.
		DaneGlobalne.biezacyWniosek.daneDodatkowe = new DaneDodatkowe();
		
		// Wczytaj z pliku dane dodatkowe
		try{
			DaneGlobalne.biezacyWniosek.daneDodatkowe = PomocnikWniosku.wczytajDane(plik,DaneGlobalne.cc.strony);
		}catch(ENiewaznyIndeks e){
			throw e;
		}
		
		Hashtable hash = new Hashtable();
		
		// Zmienic wartosc Wielkosc Pracodawcy
		Document dokument= PomocnikDOM.wczytajPlik(plik);
		// The employer size is read from the file a second time and set explicitly after the
		// general load.
		final String kod = PomocnikDOM.dajWartosc(dokument,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
		
		hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy",kod);
		
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony,hash);
		
		// Element 0 of the additional data is shown in the date field. If that entry is absent,
		// the field receives null.
		DaneGlobalne.cc.panelPrzyciski.txData.setText((String)DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
		
		// Clearing the temporary id lets a saved copy be stored as a separate document.
		if(bezGuid)
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
		{
			@Override public void wywolaj(IWolacz wolacz)
			{
				if (!(wolacz instanceof IWartoscPola))
					return;
				IWartoscPola pole = (IWartoscPola)wolacz;

				// Wyzeruj guida
				if ("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(pole.dajXpath()))
					pole.ustawWartosc("");
			}
		},DaneGlobalne.cc.strony);
	}
	
	/**
	* Konstruktor<br>
	* Tworzy ekran dla wniosku na podstawie pliku
	* @param plik plik z danymi wniosku
	* @throws ENiewaznyIndeks przy nieważnym indeksie
	*/
	public KgDokFormularzWnD4(String plik) throws ENiewaznyIndeks
	{
		// Wywołaj pełny konstruktor bez zerowania idDokumentuTemp
		this(plik,false);
	}
	
	private static int dajTypZPliku(String plik) throws ENiewaznyIndeks
	{
		String typ = PomocnikDOM.dajWartosc(PomocnikDOM.wczytajPlik(plik),"/wniosek/pytanie/parametry/dokument/@idTypu");
		if (typ == null || "".equals(typ))
			return WniosekWND4.dajTypWniosku();
		return Integer.parseInt(typ);
	}
	
	/** Informuj o nazwie formularza w oknie wyboru ekranów */
	@Override
	public String dajInfo()
	{
		// This is the name shown in the screen-selection window.
		return "FORMULARZ WN-D";
	}

	/** Powrót do głównego ekranu */
	@Override
	public void akcjaAnuluj()
	{
		DaneGlobalne.eh.anuluj();
	}
}
