/*
 * Builds the version 6 WN-D form and wires its save hook. The main constructor makes this screen
 * current, drops the previous application, installs an anonymous WniosekWND6 whose poZachowaniu
 * checks the reporting period, then loads the definition and dictionaries and presets the fill
 * date and, for corrections, the correction kind. On save, a period before 2009 converts the
 * document to the older template and opens KgDokFormularzWnD2. A later period updates linked
 * documents when it changed and then defers to the inherited save. In both cases the signature is
 * cleared and the application saved; the other constructors chain into the main one and then load
 * data from a DOM or file.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD2;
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

/**Formularz wniosku WN-D w wersji 6.
 */
public class KgDokFormularzWnD6 implements IEkran
{	
	/**
	 * Tworzy nowy formularz z domyślnym typem wniosku.
	 */
	public KgDokFormularzWnD6()
	{
		// Uses the default type from WniosekWND6 and no period, so the year check below falls back
		// to 2015.
		this( WniosekWND6.dajTypWniosku(), null);
	}
	
	/**
	 * Przyjmuje typ dokumentu jako parametr.
	 * @param typDokumentu int
	 * @param okresWnD String 
	 */
	public KgDokFormularzWnD6( int typDokumentu, final String okresWnD)
	{
		// The screen is registered and the old application removed before
		// DaneGlobalne.biezacyWniosek is replaced; all later steps read that global.
		DaneGlobalne.ustawBiezacyEkran(this);
		DaneGlobalne.eh.usunStaryWniosek();
		DaneGlobalne.biezacyWniosek = new WniosekWND6()
		{
			public void poZachowaniu()
			{
				Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
				// idDoc keys both the attachment lookup and the index-file deletion in the
				// pre-2009 branch.
				final String idDoc = PomocnikDOM.ustawIdJezeliPotrzeba(doc);
				
				String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
				// A missing period aborts the save with EBrakMozliwosciZapisu before either branch
				// runs.
				if ( okresSpr == null)
					throw new EBrakMozliwosciZapisu("Brak okresu sprawozdawczego");
				Calendar calendar = null;
				try
				{	calendar = PdFormat.dajDateOkresuSprawozdawczego( okresSpr);}
				catch(ParseException e)
				{ throw new EBrakMozliwosciZapisu("Błędny format okresu sprawozdawczego"); }
				
				// Periods before 2009 take the conversion path and reopen the document in
				// KgDokFormularzWnD2 instead of calling the inherited save.
				if ( calendar.get(Calendar.YEAR) < 2009)
				{
					Vector zalaczniki = null;
					try
					{
						// Any failure here stops the save, because the confirmation below depends
						// on whether attachments exist.
						zalaczniki = PomocnikIndeksowania.dajInstancje().dajZbiorIdDlaIdDokumnetuGlownego(idDoc);
					}
					catch(Exception e) 
					{	
						throw new EBrakMozliwosciZapisu("Brak możliwości określenia listy załączników"); 
					} 
						
					String napisZalaczniki = ""; //Niepusty napis oznacza ostrzeżenie o utracie załączników
					if ( zalaczniki != null && zalaczniki.size() > 0)
						napisZalaczniki = "\nZałączniki zostaną utracone.";
					// If the user declines, the question and a cancel note are logged and the save
					// ends with a flag of false; the conversion steps below run only after
					// confirmation.
					if (! DaneGlobalne.dajKomDlg().potwierdz(
								"Czy na pewno zmienić okres sprawozdawczy?\n" + 
								"Od roku 2009 obowiązuje nowy wzór formularza." + napisZalaczniki, "Pytanie", DaneGlobalne.formularzGlowny))
					{	
						DaneGlobalne.dajLogBld().loguj(
								"Czy na pewno zmienić okres sprawozdawczy?\n" + 
								"Od roku 2009 obowiązuje nowy wzór formularza." + napisZalaczniki + "Anulowano operację konwersji");
						throw new EBrakMozliwosciZapisu("Anulowano operację konwersji.", false); 
					}
					PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E");
					PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					//Jezeli miesiąc parzysty to cofamy okres o miesiąc, czyli np 01-02 -> 01-01
					if( ((calendar.get(Calendar.MONTH)+1)%2) == 0)
					{
						// MONTH is zero-based, so one is added first. For February, MONTH is 1,
						// 1+1=2 is even, and the calendar steps back to January, which is written
						// as the new period. For January, 0+1=1 is odd, so the original string is
						// kept.
						calendar.add(Calendar.MONTH, -1);
						PomocnikWniosku.utworzObiekt(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", PdFormat.dajStringOkresuSprawozdawczego(calendar.getTime() ) );
					}					
					//Jezeli miesiąc nieparzysty to przypisujemy wartość bez zmian
					else
					{
						calendar.add(Calendar.MONTH, 1);
						PomocnikWniosku.utworzObiekt(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresSpr);			
					}
					Integer i = new Integer(6);
					// Marks the type version as 6 and copies the rebuilt period up to the dokument
					// attribute, so both attributes hold the same value.
					PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", i.toString());
					PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", 
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
					
					//Zmiana id typu na korektę
					String id = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
					String idTypu = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					// A non-empty idDokumentuGlownegoTemp or a kind of "K" switches idTypu to the
					// correction type. A null id also passes, since "".equals(null) is false.
					if (!"".equals(id) || "K".equals(idTypu))
						PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(WniosekWND6.dajTypKorekty()));
					
					//Usunięcie listy załączników
					UsuwanieZalacznikow usun = new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idDoc);	
					//usunięcie pliku indeksowego
					try{
					// Any exception while finding or deleting the index file is ignored, so
					// re-indexing still runs.
					String linkDoPliku = PomocnikIndeksowania.dajInstancje().dajDaneIndeksowe(idDoc).dajPlik();
					File file = new File(linkDoPliku);
					file.delete();
					}catch(Exception e){}
					//Ponownie indeksujemy dokumenty
					PomocnikIndeksowania.dajInstancje().przeindeksowanie();
					
					// Opens the converted DOM in the older KgDokFormularzWnD2 form.
					new KgDokFormularzWnD2( dajWniosekDOM() );					
				}
				else
				{
					//Gdy zmieniamy date musimy zaktualizować dokumenty powiązane
					final String[] okresBiezacy = {null};
					//poszukajmy okres sprawozdawczy
					PomocnikWniosku.przechodzenieKontrolek( new IPrzechodzenie()
					{
						// Writes the found value into okresBiezacy, a one-element array that the
						// anonymous class can fill. Only the first page, strony[0], is walked, and
						// a later field bound to the same XPath overwrites an earlier one.
						public void wywolaj(IWolacz kontrolka)
						{
							if ( !(kontrolka instanceof IWartoscPola))
								return;
							IWartoscPola pole = (IWartoscPola)kontrolka;
							if ( "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(pole.dajXpath()))
								okresBiezacy[0] = pole.dajWartosc();
						}
					}, DaneGlobalne.cc.strony [0]);
					// Linked documents get the new period only when the field was found and the
					// saved period differs from DaneGlobalne.poprzedniOkres.
					if( okresBiezacy[0] != null && !okresSpr.equals(DaneGlobalne.poprzedniOkres) )
					{
						String idDokumentu = PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(), "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
						PomocnikWniosku.aktualizujOkresSpr(idDokumentu, okresBiezacy[0], false, false);
					}
						
				// Resets the idTypu parameter to this form's type just before the inherited save.
				DaneGlobalne.biezacyWniosek.dajParametry().put("/wniosek/pytanie/parametry/dokument/@idTypu",
						String.valueOf(typDokumentu));
				super.poZachowaniu();
				}
				
				//Usunięcie atrybutu podpis
				PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
				// Runs after either branch: the signature attribute set just above is blanked,
				// then the application is saved with flag false.
				DaneGlobalne.biezacyWniosek.zapiszWniosek(false);
			}
		};
		DaneGlobalne.eh.wczytajDefinicjeWniosku(null);
		int rok;
		if (okresWnD != null)
		{
			// okresWnD needs at least three characters followed by a number. For "01-2014",
			// substring(3) is "2014", rok is 2014 and obslugaRoku2015 gets true. A non-numeric
			// remainder makes parseInt throw NumberFormatException.
			String rokSprawozdawczy = okresWnD.substring(3, okresWnD.length());
			rok = Integer.parseInt(rokSprawozdawczy);
		}
		else rok = 2015;
		DaneGlobalne.cc.obslugaRoku2015(rok < 2015);
		DaneGlobalne.cc.usunPanelBoczny();
		
		//Wypelnianie danymi konfiguracyjnymi (słowniki)
		PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();
		DaneGlobalne.daneWniosku = new DaneWniosku();
		
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
		{
			public void wywolaj(IWolacz kontrolka)
			{
				// Each CLAdresTakiSam control on all pages revalidates its checkbox once the
				// dictionaries and the new DaneWniosku are in place.
				if(kontrolka instanceof CLAdresTakiSam)
					((CLAdresTakiSam) kontrolka).walidujCheckBoxa();
			}
		}, DaneGlobalne.cc.strony);
		
		// Values are keyed by XPath and applied to all pages in one ustawWartosci call. The fill
		// date is always today's date, formatted by PdFormat.
		Hashtable hash = new Hashtable();
		//Data wypełnienia
		hash.put( "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia", PdFormat.formatujDate( new Date() ) );
		//Ustawienie kodu dokumentu i jego rodzaju dla korekty
		if ( typDokumentu == WniosekWND6.dajTypKorekty() )
		{
			// For a correction, the kind "K" and the type go into the form values, and the type
			// also goes into the application's parameters.
			hash.put( "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K" );
			hash.put( "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K" );
			hash.put( "/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu) );
			DaneGlobalne.biezacyWniosek.dajParametry().put("/wniosek/pytanie/parametry/dokument/@idTypu",
					String.valueOf(typDokumentu));
		}		
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
		
		// After initialisation, save is enabled and the date field disabled; przypiszZdarzenia
		// runs last, after every preset value is set.
		DaneGlobalne.eh.inicjalizacjaKlasy();		
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), true);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski.txData, false);
		DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
	}
	
	/**
	 * Tworzy formularz i wczytuje do niego dane z dokumentu DOM.
	 * 
	 * @param dom dokument wniosku
	 */
	public KgDokFormularzWnD6(Document dom)
	{
		// idTypu must be present and numeric or parseInt throws before any form is built; the
		// DOM's data is loaded after the main constructor's presets.
		this( Integer.parseInt(PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idTypu")), null);
		PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);
	}
	
	/**
	 * <p>Tworzy panel formularza wniosku na podstawie informacji podanych w pliku
	 * @param plik		plik
	 * @param bezGuid	czy wyzerować identyfikator dokumentu
	 */
	public KgDokFormularzWnD6(String plik, boolean bezGuid) throws ENiewaznyIndeks
	{		
		this();//Ustawia typ WN-D i standardowo inicjalizuje formularz
		// Starts with an empty DaneDodatkowe, which the load below replaces with what wczytajDane
		// returns.
		DaneGlobalne.biezacyWniosek.daneDodatkowe = new DaneDodatkowe();
		
		try
		{			
			DaneGlobalne.biezacyWniosek.daneDodatkowe =
				PomocnikWniosku.wczytajDane(plik, DaneGlobalne.cc.strony);
		}
		catch(ENiewaznyIndeks e) { throw e; } //Propagacja wyjątku o nieważnym indeksie		
		Hashtable hash = new Hashtable();
		// The file is read again as a DOM only to copy wielkoscPracodawcy into the form
		// explicitly.
		Document doc2 = PomocnikDOM.wczytajPlik(plik);
		//Wartość Pola wielkość pracodawcy
		String kod = PomocnikDOM.dajWartosc(doc2, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
		hash.put( "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", kod);		
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
		
		// The first extra data element is cast to String, so it must be a String or null.
		DaneGlobalne.cc.panelPrzyciski.txData.setText(
				(String)DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
		// With bezGuid, every control bound to idDokumentuTemp is emptied, so the loaded content
		// no longer carries its document id.
		if(bezGuid){
			// zerowanie numeru guid
			PomocnikWniosku.przechodzenieKontrolek( new IPrzechodzenie()
			{
				public void wywolaj(IWolacz kontrolka)
				{
					if ( !(kontrolka instanceof IWartoscPola))
						return;
					IWartoscPola pole = (IWartoscPola)kontrolka;
					if ( "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(pole.dajXpath()))
						pole.ustawWartosc("");
				}
			}, DaneGlobalne.cc.strony);
		}
	}
	
	/**
	 * Wczytuje dokument z pliku
	 * 
	 * @param plik	ścieżka pliku
	 */
	public KgDokFormularzWnD6( String plik) throws ENiewaznyIndeks
	{
		// Keeps the document id from the file, since bezGuid is false.
		this(plik, false);
	}
	
	public String dajInfo() 
	{ return "FORMULARZ WN-D"; }
	public void akcjaAnuluj() 
	{ DaneGlobalne.eh.anuluj(); }
}
