/*
 * Builds an RTF report from the INF-U-P application files that point to one supervisory document
 * id, and shows progress in a dialog. The constructor loads the "raportinfu" template, fills its
 * header tags, calls uruchomWatek, then strips the row marker, inserts the total and writes the
 * file. wykonajPrace scans the index, sorts the matching files by attachment number and appends
 * one table row per file. All of these methods share the template buffer szablonRaportu and the
 * running total sumaDofinansowania.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikObliczenInfdr;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukowPDFFile;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
* Okno generujące raport na podstawie wniosków INF-U.
*/
public class GenerowanieRaportuINFU extends AbsProgressDialog
{
	/**
	 * Identyfikator dokumentu nadzorczego.
	 */
	private String idDokumentuNad = null;
	/**
	 * Nazwa firmy (parametr pelnaNazwaPracodawcy).
	 */
	private String firma = null;
	/**
	 * Okres objęty raportem.
	 */
	private String okres = null;
	/**
	 * Rodzaj sprawozdania.
	 */
	private String rodzaj = null;
	/**
	 * Stan wstawiany do nagłówka raportu.
	 */
	private String stan = null;
	
	/**
	 * Szablon raportu.
	 */
	private StringBuffer szablonRaportu = null;
	/**
	 * Nazwa pliku z wygenerowanym raportem.
	 */
	private String nazwaRaportu = null;
	
	/**
	 * Suma dofinansowania.
	 */
	private double sumaDofinansowania = 0;
	
	/**
	* Pole podmieniane na nazwę firmy (pelnaNazwaPracodawcy).
	*/
	private final String TAG_FIRMA = "$nazwaFirmy";
	/**
	 * Pole podmieniane na rodzaj sprawozdania.
	 */
	private final String TAG_RODZAJ = "$rodzaj";
	/**
	 * Pole podmieniane na okres.
	 */
	private final String TAG_OKRES = "$okres";
	/**
	 * Pole podmieniane na stan.
	 */
	private final String TAG_STAN = "$stan";
	
	/**
	 * Pole podmieniane na numer kolejny załącznika.
	 */
	private final String TAG_NR_ZAL = "$nr_zal";
	/**
	 * Pole podmieniane na PESEL.
	 */
	private final String TAG_PESEL = "$pesel";
	/**
	 * Pole podmieniane na nazwisko i imię (oddzielone spacją).
	 */
	private final String TAG_NAZWISKO = "$nazwisko";
	/**
	 * Pole podmieniane na podstawę wymiaru.
	 */
	private final String TAG_DOF = "$dof";
	/**
	 * Pole podmieniane na wartość atrybutu razem.
	 */
	private final String TAG_ZFRON = "$zfron";
	/**
	 * Pole podmieniane na kwotę do wypłaty.
	 */
	private final String TAG_DOF_RAZEM = "$dof_razem";
	/**
	 * Pole podmieniane na sumę.
	 */
	private final String TAG_DOF_SUMA = "$dof_suma";
	
	/**
	 * Pole, w którym w miarę tworzenia wstawiane będą wiersze.
	 */
	private final String TAG_WSTAW_WIERSZ = "$tu_wstaw_wiersz";
	
	/**
	 * Zawiera szablon wiersza tabeli.
	 */
	private final StringBuffer wierszTabeli = new StringBuffer("\\row\\trowd\\trgaph70\\trleft-108\\trrh315"
		+"\\trbrdrl\\brdrs\\brdrw20 \\trbrdrt\\brdrs\\brdrw20 \\trbrdrr\\brdrs\\brdrw20 \\trbrdrb\\brdrs"
		+"\\brdrw20 \\trpaddl70\\trpaddr70\\trpaddfl3\\trpaddfr3\\clvertalc\\clbrdrl\\brdrw20\\brdrs\\clbrdrt"
		+"\\brdrw20\\brdrs\\clbrdrr\\brdrw20\\brdrs\\clbrdrb\\brdrw20\\brdrs "
		+"\\cellx360\\clvertalc\\clbrdrl\\brdrw20\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw20\\brdrs"
		+"\\clbrdrb\\brdrw20\\brdrs "
		+"\\cellx1440\\clvertalc\\clbrdrl\\brdrw20\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw20\\brdrs"
		+"\\clbrdrb\\brdrw20\\brdrs "
		+"\\cellx5516\\clvertalc\\clbrdrl\\brdrw20\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw20\\brdrs"
		+"\\clbrdrb\\brdrw20\\brdrs "
		+"\\cellx6740\\clvertalc\\clbrdrl\\brdrw20\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw20\\brdrs"
		+"\\clbrdrb\\brdrw20\\brdrs "
		+"\\cellx7964\\clvertalc\\clbrdrl\\brdrw20\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw20\\brdrs"
		+"\\clbrdrb\\brdrw20\\brdrs "
		+"\\cellx9188\\pard\\intbl\\b0 "
		+"$nr_zal\\cell "
		+"$pesel\\cell "
		+"$nazwisko\\cell"
		+"\\pard\\intbl\\qr "
		+"$dof\\cell "
		+"$zfron\\cell "
		+"$dof_razem\\cell ");
	
	/**
	 * Konstruktor.
	 * 
	 * @param owner
	 * @param idDokumentuNad
	 * @param okres
	 * @param rodzaj
	 * @param stan
	 */
	public GenerowanieRaportuINFU(Frame owner, String idDokumentuNad, String okres, String rodzaj, String stan)
	{
		super(owner);
		// ja serves as the parent window for every message dialog this class shows.
		ja = this;
		firma = DaneGlobalne.parametryPrac.dajParametr("pelnaNazwaPracodawcy");
		this.idDokumentuNad = idDokumentuNad;
		this.okres = okres;
		this.rodzaj = rodzaj;
		this.stan = stan;
		szablonRaportu = PomocnikWydrukowPDFFile.wczytajSzablon("raportinfu");
		// The file name is built from the period plus a suffix: for okres "2010" it becomes
		// "Raport_INF-U-P_2010_K" when rodzaj contains "korygująca", and "Raport_INF-U-P_2010_Z"
		// otherwise.
		nazwaRaportu = "Raport_INF-U-P_" + okres + "_";
		int index = rodzaj.indexOf("koryguj\u0105ca");
		if(index == -1)
		{
			nazwaRaportu += "Z";
		}
		else
		{
			nazwaRaportu += "K";
		}
		// The total must start at zero, because wypelnijWiersz adds each row's payout to it.
		sumaDofinansowania = 0;
		// The header is filled first, then uruchomWatek runs, then zakonczRaport and zapiszRaport
		// close the template and write it, in that order.
		szablonRaportu = ustawNaglowek(szablonRaportu);
		uruchomWatek();
		zakonczRaport(szablonRaportu);
		zapiszRaport(szablonRaportu);
	}

	/**
	 * Zwraca napis do wyświetlenia w tytule okna.
	 */
	protected String dajTytul()
	{
		return "Generowanie raportu INF-U-P";
	}
	
	/**
	 * Ustawia progressa.
	 */
	protected void inicjalizacjaProgressa()
	{
		// A one-element array lets the anonymous search callback increase a counter from the
		// enclosing method.
		final int[] ile = {0};
		progress.setMinimum(0);
		progress.setValue(0);
		// przejrzenie indeksów - aby znaleźć ilość załączników
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie()
        {
        	WniosekINFUP infup = new WniosekINFUP();
			public boolean znajdzPlik(DaneIndeksowe di)
			{
				// czy ten typ
				String prefix = infup.dajPrefixJezeliToTenTyp(di.dajTyp());
				// Files whose type has no INF-U-P prefix are not counted; the callback returns
				// true in every branch.
				if(prefix == null)
				{
					return true;
				}
				//por. id z dokumentem nadzorczym
				if(idDokumentuNad.equals(di.dajIdDokumentuNad()))
				{
					ile[0]++;
				}
				return true;
			}
        });
		// The maximum is twice the number of matching files, for example 3 matches give 6.
		// wykonajPrace adds one step for each file of this type it scans and one for each existing
		// matching file it processes.
		progress.setMaximum(ile[0]*2);
	}

	/**
	* Główny kod operacji.
	*/
	protected void wykonajPrace() throws ENiewaznyIndeks, InterruptedException
	{
		// Maps the attachment number, as a string, to its file path. If two files share a number,
		// the one found later replaces the earlier one.
		final HashMap zalaczniki = new HashMap();
		
		// przejrzenie indeksów - znalezienie wniosków oznaczonych id w dokumencie nadzorczym
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie()
        {
        	WniosekINFUP infup = new WniosekINFUP();
			public boolean znajdzPlik(DaneIndeksowe di)
			{
				// czy ten typ
				String prefix = infup.dajPrefixJezeliToTenTyp(di.dajTyp());
				if(prefix == null)
				{
					return true;
				}
				jlOpis.setText("Analizowanie: " + di.dajPlik());
				//por. id z dokumentem nadzorczym
				if(idDokumentuNad.equals(di.dajIdDokumentuNad()))
				{
					// The key is the attachment number as text, which the comparator below parses
					// back into an int.
					zalaczniki.put(String.valueOf(di.dajNrZalacznika()), di.dajPlik());
				}
				progress.setValue(progress.getValue()+1);
				return true;
			}
        });
        
        //sortujemy nazwy plików według numeru
        Set nrKolejne = zalaczniki.keySet();
        ArrayList lista = new ArrayList(nrKolejne);
        // The sort is numeric because string order would put "10" before "2". For example, keys
        // "10", "2", "1" come out as "1", "2", "10".
        Collections.sort(lista, new Comparator()
        {
			public int compare(Object o1, Object o2)
			{
				int nr1 = Integer.parseInt((String) o1);
				int nr2 = Integer.parseInt((String) o2);
				if(nr1 < nr2)
				{
					return -1;
				}
				else if(nr1 == nr2)
				{
					return 0;
				}
				else
				{
					return 1;
				}
			}
        	
        });
        
        String plik = null;
        File f = null;
		for(int i = 0; i < lista.size(); i++)
		{
			// The stop flag is checked before each file. Throwing here skips the success message
			// at the end of this method.
			if(przerwij)
			{
				throw new InterruptedException("Przerwa generowania raportu na \u017cyczenie u\u017cytkownika");
			}
			plik = (String) zalaczniki.get(lista.get(i));
			f = new File(plik);
			jlOpis.setText("Przetwarzanie: " + plik);
			// A file that no longer exists gets no row and no progress step.
			if(f.exists())
			{
				try
				{
					jlOpis.setText("Przetwarzanie: " + plik);
					Document docZal = PomocnikDOM.wczytajPlik(plik);
					if(docZal == null)
					{
						// A null document is turned into an exception so it goes to the same
						// log-and-continue path as a parse failure.
						throw new Exception();
					}
					// Each file needs a fresh copy of the row template, because filling replaces
					// the tags in place.
					StringBuffer wiersz = new StringBuffer(new String(wierszTabeli));
					// wyciągamy dane
					wiersz = wypelnijWiersz(wiersz, docZal);
					// wstawiamy wiersz w szablon
					wstawWiersz(szablonRaportu, wiersz);
				}
		        catch(Exception e)
		        {
		        	// A failed file is logged and left out of the table, and processing goes on
		        	// with the next file.
		        	DaneGlobalne.dajLogBld().dodajBlad("Generowanie raportu", 1, e);
		        }
			    progress.setValue(progress.getValue()+1);
			}
		}
		DaneGlobalne.dajKomDlg().pokaz("W katalogu wydruki\\raporty zosta\u0142 utworzony raport.", KomunikatDlg.INFORMACJA, ja);
		DaneGlobalne.dajLogBld().loguj("W katalogu wydruki\\raporty zosta\u0142 utworzony raport.");
	}

	/**
	* Wstawia odpowiednie napisy do pól nagłówka w szablonie raportu.
	* @param sb
	* @return
	*/
	private StringBuffer ustawNaglowek(StringBuffer sb)
	{
		// Only the first occurrence of each header tag is replaced. If a tag is absent, indexOf
		// gives -1 and replace throws StringIndexOutOfBoundsException.
		int index = -1;
		index = sb.indexOf(TAG_FIRMA);
		sb.replace(index, index + TAG_FIRMA.length(), firma);
		index = sb.indexOf(TAG_RODZAJ);
		sb.replace(index, index + TAG_RODZAJ.length(), rodzaj);
		index = sb.indexOf(TAG_OKRES);
		sb.replace(index, index + TAG_OKRES.length(), okres);
		index = sb.indexOf(TAG_STAN);
		sb.replace(index, index + TAG_STAN.length(), stan);
		return sb;
	}

	/**
	 * Replaces each row tag with the value read from the application document at a fixed XPath.
	 * The nazwisko tag becomes surname, a space, and first name. The payout amount is added to
	 * sumaDofinansowania only after all replacements are done. Its comma is turned into a dot
	 * before parsing, so "123,45" adds 123.45. A value that still cannot be parsed throws
	 * NumberFormatException, which leaves the total unchanged and is caught in wykonajPrace.
	 */
	private StringBuffer wypelnijWiersz(StringBuffer sb, Document doc)
	{
		int index = -1;
		index = sb.indexOf(TAG_NR_ZAL);
		sb.replace(index, index + TAG_NR_ZAL.length(),
			PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
		index = sb.indexOf(TAG_PESEL);
		sb.replace(index, index + TAG_PESEL.length(),
			PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"));
		String nazwisko = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko")
		+ " " + PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1");
		index = sb.indexOf(TAG_NAZWISKO);
		sb.replace(index, index + TAG_NAZWISKO.length(), nazwisko);
		index = sb.indexOf(TAG_DOF);
		sb.replace(index, index + TAG_DOF.length(),
			PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@podstawaWymiaru"));
		index = sb.indexOf(TAG_ZFRON);
		sb.replace(index, index + TAG_ZFRON.length(),
			PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@razem"));
		String dofinansowanie = 
			PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@kwDoWyplaty");
		index = sb.indexOf(TAG_DOF_RAZEM);
		sb.replace(index, index + TAG_DOF_RAZEM.length(),
			dofinansowanie);
		sumaDofinansowania = PomocnikObliczenInfdr.dodaj(sumaDofinansowania,
			Double.parseDouble(dofinansowanie.replace(',', '.')));
		return sb;
	}
	
	/**
	 * The row is inserted with the marker appended after it, so the marker always follows the last
	 * row. For example, after rows A and B the template holds A B $tu_wstaw_wiersz, and the next
	 * row lands after B.
	 */
	private StringBuffer wstawWiersz(StringBuffer sb, StringBuffer wiersz)
	{
		wiersz = wiersz.append(TAG_WSTAW_WIERSZ);
		int index = sb.indexOf(TAG_WSTAW_WIERSZ);
		sb.replace(index, index + TAG_WSTAW_WIERSZ.length(), new String(wiersz));
		return sb;
	}
	
	/**
	* Usuwa znacznik wstawiania wierszy i wstawia sumę dofinansowania.
	* @param sb
	* @return
	*/
	private StringBuffer zakonczRaport(StringBuffer sb)
	{
		//usuwamy pole, skąd wstawiają się wiersze
		int index = sb.indexOf(TAG_WSTAW_WIERSZ);
		// Removing the marker leaves the rows in place and takes out the insertion point. A later
		// wstawWiersz would then find index -1.
		sb.replace(index, index + TAG_WSTAW_WIERSZ.length(), "");
		// podmieniamy pole sumy
		index = sb.indexOf(TAG_DOF_SUMA);
		// The total is formatted as an amount by PdFormat before it replaces the sum tag.
		sb.replace(index, index + TAG_DOF_SUMA.length(), PdFormat.formatujKwote(new Double(sumaDofinansowania)));
		return sb;
	}
	
	/**
	* Zapisuje raport w katalogu wydruki\raporty.
	* @param sb
	*/
	private void zapiszRaport(StringBuffer sb)
	{
		try
		{
			// The report goes under BASE_DIR in wydruki/raporty with the name from the constructor
			// and the .rtf extension. A file with the same name is overwritten.
			String katalogWydr = DaneGlobalne.BASE_DIR + "wydruki/raporty";
			//na wypadek gdyby go nie było
			File f = new File(katalogWydr);
			// mkdirs creates any missing parent directories and does nothing when the directory
			// already exists.
			f.mkdirs();
			PrintWriter out = new PrintWriter(new BufferedWriter(
				new FileWriter(katalogWydr + "/" + nazwaRaportu + ".rtf"))); 
			out.write(sb.toString());
			out.flush();
			out.close();
			// PrintWriter does not throw on write errors, so checkError is the only way to detect
			// a failed write. Here it becomes an IOException so it is handled by the catch below.
			if(out.checkError())
			{
				throw new IOException("B\u0142\u0105d zapisu pliku " + nazwaRaportu + ".rtf");
			}
		}
		catch(IOException e)
		{
			// A write failure is logged and reported to the user; it is not passed on to the
			// caller.
			DaneGlobalne.dajLogBld().dodajBlad("Generowanie raportu", 1, e);
			DaneGlobalne.dajKomDlg().pokaz("Nie uda\u0142o si\u0119 zapisa\u0107 raportu w katalogu wydruki\\raporty.", KomunikatDlg.INFORMACJA, ja);
		}
	}

	/**
	 * Wywoływane po przerwaniu pracy; nic nie robi.
	 */
	protected void wyczyscPoPrzerwaniu()
	{
	}
}
