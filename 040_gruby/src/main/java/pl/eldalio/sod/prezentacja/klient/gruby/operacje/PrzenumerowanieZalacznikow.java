/*
 * Renumbers attachment requests of types INF-D-P and INF-U-P so that their sequence numbers run 1,
 * 2, 3 in the chosen order, and writes each change back to the attachment's XML file. wykonajPrace
 * first builds wierszeSort by filtering the rows, stopping if any row is signed. When opcja asks
 * for it, and the rows are not already in order, it then sorts them by surname or PESEL. Each row
 * whose number differs from its position gets its nrKolejny attribute set and is saved, and its
 * prior number goes into stareNumery. Callers start the work with przenumeruj and then read
 * kodZakonczenia, dajLiczbeNowych, dajStareNumery and dajWierszeSort.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.Frame;
import java.io.FileInputStream;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.TabelaWynikowListaZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP7;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP8;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EWyslanyDokument;

public class PrzenumerowanieZalacznikow extends AbsProgressDialog
{		
	/**
	 * Option codes for opcja, compared with equals in wykonajPrace; any other value, null
	 * included, renumbers in input order without sorting.
	 */
	public static final String SORT_BRAK = "0";
	public static final String SORT_NAZWISKO = "1";
	public static final String SORT_PESEL = "2";
	public static final String COMPARE_CHARSET_NAME = "ISO-8859-1";
	/**
	 * Result codes read through kodZakonczenia: NIEZAKONCZONE after a failure or interruption,
	 * ZAKONCZONE after a full pass or when no row qualifies, WYSLANEZALACZNIKI when a signed row
	 * blocked the run.
	 */
	public static final int KOD_NIEZAKONCZONE = 0;
	public static final int KOD_ZAKONCZONE = 1;
	public static final int KOD_WYSLANEZALACZNIKI = -1; 
	
	private JLabel jlOpis = new JLabel();
	
	private TabelaWynikowListaZalacznikow.Wiersz[] wiersze;
	
	/**
	 * Posortowane wiersze
	 */
	private TabelaWynikowListaZalacznikow.Wiersz[] wierszeSort = null;
		
	private JDialog ja = null;
	/**
	 * Number each row of wierszeSort had before renumbering, at the same index; it is filled as
	 * the loop advances, so after a failure only the leading entries are set.
	 */
	private String[] stareNumery;
	/**
	 * Count of rows whose file was rewritten; it is incremented before the save.
	 */
	private int liczbaNowych = 0;
	private String opcja = null;
	private int kod_zakonczenia = KOD_NIEZAKONCZONE;
	/**
	 * Set by each pobierz method and read by the matching sortuj method, so pobierz must run
	 * first; true means the filtered rows are already in order and the sort is skipped.
	 */
	private boolean posortowane = false;
	

	/**
	 * 
	 * @param owner
	 * @param wiersze
	 * @param opcja - SORT_BRAK - nie sortuj
	 * 	  		    - SORT_NAZWISKO - sortuj po nazwisku
	 * 	  		    - SORT_PESEL - sortuj po peselu
	 */
	public PrzenumerowanieZalacznikow(Frame owner, TabelaWynikowListaZalacznikow.Wiersz[] wiersze, String opcja)
	{
		super(owner);
		
	    ja = this;
		this.opcja = opcja;
	    kod_zakonczenia = KOD_NIEZAKONCZONE;
	    // Stores the caller's array itself, and the rows are later changed in place through their
	    // nr field.
	    zapiszWiersze(wiersze);

		jlOpis.setBounds(10, 50, 370, 20);

		this.getContentPane().add(jlOpis);	
	}
	
	public void przenumeruj()
	{
		uruchomWatek();
	}
		
	public void zapiszWiersze(TabelaWynikowListaZalacznikow.Wiersz[] wiersze)
	{
		this.wiersze = wiersze;
	}

	protected String dajTytul()
	{
		return "Przenumerowanie załączników";
	}
	
	protected void inicjalizacjaProgressa()
	{
		progress.setMinimum(0);
		progress.setValue(0);
		progress.setMaximum(this.wiersze.length);
	}
	
	/**
	 * Works in two passes. The first throws EWyslanyDokument on any signed row, checked before the
	 * type filter, so even rows of other types block the run; it also counts INF-D-P and INF-U-P
	 * rows. The second copies those rows, in input order, into an array of exactly that size.
	 * Example: types INF-D-P, other, INF-U-P give a two-element array holding rows 0 and 2.
	 * Returns null when none qualify.
	 */
	private TabelaWynikowListaZalacznikow.Wiersz[] pobierzWiersze(TabelaWynikowListaZalacznikow.Wiersz[] wiersze) throws EWyslanyDokument
	{
		TabelaWynikowListaZalacznikow.Wiersz[] wierszeS = null;
		TabelaWynikowListaZalacznikow.Wiersz w = null;
		posortowane = true;
		
		int count = 0;
		for(int i = 0;i < wiersze.length;i++)
		{			
			w = wiersze[i];
			if(w.podpisany)
				throw new EWyslanyDokument(); //nie mozna przenumerowac		
			
			if(!czyObslugiwanyTypWniosku(w.typ)) 
				continue;
			
			count++;
		}
		if(count == 0) return null;
		
		wierszeS = new TabelaWynikowListaZalacznikow.Wiersz[count];
		count = 0;
		for(int i = 0;i < wiersze.length;i++)
		{			
			w = wiersze[i];

			if(czyObslugiwanyTypWniosku(w.typ)) 
				wierszeS[count++] = wiersze[i];
		}
		return wierszeS;
	}
	
	/**
	 * jak pobierzWiersze, ale dodatkowo sprawdza, czy wiersze sa juz posortowane
	 */
	private TabelaWynikowListaZalacznikow.Wiersz[] pobierzWierszeNazwisko(TabelaWynikowListaZalacznikow.Wiersz[] wiersze) throws EWyslanyDokument
	{
		TabelaWynikowListaZalacznikow.Wiersz[] wierszeS = null;
		TabelaWynikowListaZalacznikow.Wiersz w = null;
		posortowane = true;
		// Last surname that kept the order. The first name sorting below it clears posortowane,
		// after which no more comparisons are made. Example: Adamski, Nowak, Kowalski clears it at
		// Kowalski.
		String nazwisko = null;
		
		int count = 0;
		for(int i = 0;i < wiersze.length;i++)
		{			
			w = wiersze[i];
			if(w.podpisany)
				throw new EWyslanyDokument(); //nie mozna przenumerowac		
			
			if(!czyObslugiwanyTypWniosku(w.typ)) 
				continue;
			
			count++;
		}
		if(count == 0) return null;
		
		wierszeS = new TabelaWynikowListaZalacznikow.Wiersz[count];
		count = 0;
		for(int i = 0;i < wiersze.length;i++)
		{			
			w = wiersze[i];
			
			if(czyObslugiwanyTypWniosku(w.typ)) 
			{
				wierszeS[count++] = wiersze[i];
				// Compares with the same default-locale Collator used for sorting, so rows are
				// flagged sorted only when they are already in Collator order.
				if(posortowane && nazwisko != null && Collator.getInstance().compare(nazwisko, (String)wiersze[i].dajNazwisko()) > 0)
					posortowane = false;
				else
					nazwisko = (String)wiersze[i].dajNazwisko();				
			}						
		}
		return wierszeS;
	}	
		
	/**
	 * Only these two request types are renumbered; a null typ gives false.
	 */
	private boolean czyObslugiwanyTypWniosku(String typ)
	{
		return ("INF-D-P".equals(typ) || ("INF-U-P".equals(typ)));	
	}
	
	/**
	 * jak pobierzWiersze, ale dodatkowo sprawdza, czy wiersze sa juz posortowane
	 */
	private TabelaWynikowListaZalacznikow.Wiersz[] pobierzWierszePesel(TabelaWynikowListaZalacznikow.Wiersz[] wiersze) throws EWyslanyDokument
	{
		TabelaWynikowListaZalacznikow.Wiersz[] wierszeS = null;
		TabelaWynikowListaZalacznikow.Wiersz w = null;
		posortowane = true;

		int count = 0;
		// Previous PESEL for the order check, compared with String.compareTo just as
		// peselComparator does, so the check and the sort agree; for digit strings of equal length
		// this matches numeric order.
		String pesel = null;
		for(int i = 0;i < wiersze.length;i++)
		{			
			w = wiersze[i];
			if(w.podpisany)
				throw new EWyslanyDokument(); //nie mozna przenumerowac
			
			if(!czyObslugiwanyTypWniosku(w.typ))
				continue;
		
			count++;
		}
		if(count == 0) return null;
		
		wierszeS = new TabelaWynikowListaZalacznikow.Wiersz[count];
		count = 0;
		for(int i = 0;i < wiersze.length;i++)
		{			
			w = wiersze[i];
			if(czyObslugiwanyTypWniosku(w.typ))
			{
				wierszeS[count++] = wiersze[i];
				if(posortowane && pesel != null && pesel.compareTo(wiersze[i].pesel) > 0)
					posortowane = false;
				else
					pesel = wiersze[i].pesel;				
			}
		}
		return wierszeS;
	}	
	
	/**
	 * Sorts the filtered array in place; because pobierz built a new array, the caller's wiersze
	 * keep their order. When pobierz returned null, posortowane is still true, so null passes
	 * through to the empty check in wykonajPrace.
	 */
	private TabelaWynikowListaZalacznikow.Wiersz[] sortujWierszeNazwisko(TabelaWynikowListaZalacznikow.Wiersz[] wiersze)
	{
		if(!posortowane)
		{
			Arrays.sort(wiersze, nazwiskoComparator);					
		}
		return wiersze;
	}
	
	/**
	 * Arrays.sort on objects is stable, so rows with equal PESEL keep their input order.
	 */
	private TabelaWynikowListaZalacznikow.Wiersz[] sortujWierszePesel(TabelaWynikowListaZalacznikow.Wiersz[] wiersze)
	{
		if(!posortowane)
		    Arrays.sort(wiersze, peselComparator);					
		return wiersze;
	}
	
	private Comparator<TabelaWynikowListaZalacznikow.Wiersz> peselComparator = new Comparator<TabelaWynikowListaZalacznikow.Wiersz>()
													{
														@Override
														public int compare(TabelaWynikowListaZalacznikow.Wiersz o1, TabelaWynikowListaZalacznikow.Wiersz o2) {
															return o1.pesel.compareTo(o2.pesel);
														}
													};

	/**
	 * Uses the default-locale Collator, so national letters sort by language rules rather than by
	 * character code; a new Collator is fetched for each comparison.
	 */
	private Comparator<TabelaWynikowListaZalacznikow.Wiersz> nazwiskoComparator = 
													new Comparator<TabelaWynikowListaZalacznikow.Wiersz>()
													{
														@Override
														public int compare(TabelaWynikowListaZalacznikow.Wiersz o1, TabelaWynikowListaZalacznikow.Wiersz o2) {
															Collator myCollator = Collator.getInstance();
															return myCollator.compare(o1.nazwisko, o2.nazwisko);
														}
													};
													
	/**
	 * Gives row i of wierszeSort the number i + 1. Rows already numbered so are only counted on
	 * the progress bar. Each of the others has its XML file parsed, nrKolejny set and nr updated,
	 * and is saved through the form class for its type and version. Example: sorted rows numbered
	 * 3, 1, 2 all change and become 1, 2, 3, so liczbaNowych grows by 3.
	 */
	protected void wykonajPrace() throws ENiewaznyIndeks, InterruptedException
	{
		try
		{
			wierszeSort = null;

			jlOpis.setText("Pobieranie danych...");
			
			if(SORT_NAZWISKO.equals(this.opcja))
			{
			    wierszeSort = pobierzWierszeNazwisko(this.wiersze);			
			    jlOpis.setText("Sortowanie...");
			    wierszeSort = sortujWierszeNazwisko(wierszeSort);	
			}
			else if(SORT_PESEL.equals(this.opcja))
			{
			    wierszeSort = pobierzWierszePesel(this.wiersze);			
			    jlOpis.setText("Sortowanie...");
			    wierszeSort = sortujWierszePesel(wierszeSort);					    
			}
			else
			    wierszeSort = pobierzWiersze(this.wiersze);

			TabelaWynikowListaZalacznikow.Wiersz w = null;							
			// Having no qualifying rows counts as finished.
			if(wierszeSort == null || wierszeSort.length == 0)
			{
				kod_zakonczenia = KOD_ZAKONCZONE;
				return;
			}

			this.stareNumery = new String[wierszeSort.length];
			
			jlOpis.setText("Przetwarzanie dokumentów... ");
			
			for(int i = 0;i < wierszeSort.length;i++)
			{			
				// przerwij is checked once per row, so a stop takes effect between rows and files
				// already saved stay renumbered; the InterruptedException is itself an Exception
				// and is caught by the generic catch below.
				if(przerwij) throw new InterruptedException("Przerwa przenumerowywania załączników na życzenie użytkownika");
				
				w = wierszeSort[i];
				
				stareNumery[i] = w.nr;
				
				// Numbers are compared as strings, so "01" at position 1 is still rewritten to
				// "1".
				if(!w.nr.equals(String.valueOf(i + 1)))
				{			
					Document docZal = null;
					try
					{
						docZal = wczytajPlik(w.plik);
					}
					catch(ENiewaznyIndeks e)
					{
					    throw e;
					}
					
					if(docZal == null)
					{
						// Ends the run without setting a result code, so kod_zakonczenia keeps its
						// earlier value.
						return;						
					}
					
					//zliczaj wnioski, ktore zostaly zmienione czyli te, ktore NIE pasuja  
					this.liczbaNowych++;
					
					CLWniosekAbstrakcyjny wn = null;
					// For INF-D-P, wersjaWniosku picks one of eight form classes, while INF-U-P
					// has a single class; both write the number into the same nrKolejny attribute.
					if("INF-D-P".equals(w.typ))
					{
						if("1".equals(w.wersjaWniosku))
							wn = new WniosekINFDP();
						else if("2".equals(w.wersjaWniosku))
							wn = new WniosekINFDP2();
						else if("3".equals(w.wersjaWniosku))
							wn = new WniosekINFDP3();
						else if("4".equals(w.wersjaWniosku))
							wn = new WniosekINFDP4();
						else if("5".equals(w.wersjaWniosku))
							wn = new WniosekINFDP5();
						else if("6".equals(w.wersjaWniosku))
							wn = new WniosekINFDP6();
						else if("7".equals(w.wersjaWniosku))
							wn = new WniosekINFDP7();
						else if("8".equals(w.wersjaWniosku))
							wn = new WniosekINFDP8();
						
						PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny", String.valueOf(i + 1));				
					}
					else if("INF-U-P".equals(w.typ))
					{
						wn = new WniosekINFUP();
						PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny", String.valueOf(i + 1));
					}
					else return;
					
					
					// The in-memory row is updated before the save, so if the save throws, the row
					// already carries the new number.
					w.nr = String.valueOf(i + 1);
					wn.ustawDOM(docZal);				
					wn.zapiszWniosek(false, false, false);				
				}
				progress.setValue(progress.getValue() + 1);
			}

            kod_zakonczenia = KOD_ZAKONCZONE;            
		}
		catch(EWyslanyDokument e)
		{
	        // Raised only by the pobierz methods, so no file has been changed when this runs.
	        kod_zakonczenia = KOD_WYSLANEZALACZNIKI;      
			DaneGlobalne.dajKomDlg().pokaz("Nie można wykonać przenumerowania, ponieważ część załączników została już wysłana.", KomunikatDlg.BLAD, this);
			DaneGlobalne.dajLogBld().dodajBlad("Nie można wykonać przenumerowania, ponieważ część załączników została już wysłana.", 0, e);
		}
		catch(Exception e)
		{
			// Covers parse errors from wczytajPlik, the interruption above and failures while
			// saving; rows saved before the failure keep their new numbers.
			kod_zakonczenia = KOD_NIEZAKONCZONE;
			DaneGlobalne.dajKomDlg().pokaz("Nie można wykonać przenumerowania.\n" + e.getLocalizedMessage(), KomunikatDlg.BLAD, this);					
			DaneGlobalne.dajLogBld().dodajBlad("Nie można wykonać przenumerowania\n", 0, e);
		}		
	}
	
	protected void wyczyscPoPrzerwaniu()
	{				
		kod_zakonczenia = KOD_NIEZAKONCZONE;
	}
	
	/**
	 * Parses the file at path nazwa into a DOM with Xerces. Any failure is logged without its
	 * cause and turned into ENiewaznyIndeks.
	 */
	private Document wczytajPlik(String nazwa) throws ENiewaznyIndeks
	{		
		org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
		org.w3c.dom.Document docZal = null;	

		try
		{
			// bez rozwijania zewnetrznych encji
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(new InputSource(new FileInputStream(nazwa)));
			docZal = parser.getDocument();
		}
		catch (Exception e)
		{
			DaneGlobalne.dajLogBld().dodajBlad("wczytajPlik", 1, null);
			throw new ENiewaznyIndeks();
		}
		return docZal;
	}
	
	public int kodZakonczenia()
	{
		return kod_zakonczenia;
	}	
	
	public int dajLiczbeNowych()
	{
	    return this.liczbaNowych;
	}
	
	public String[] dajStareNumery()
	{
	    // Matches dajWierszeSort index by index; it is null when no row qualified or the run
	    // failed before numbering started.
	    return this.stareNumery;
	}
	
	public TabelaWynikowListaZalacznikow.Wiersz[] dajWierszeSort()
	{
		return this.wierszeSort;
	}
}
