/*
 * Builds a scrollable list of XML request files and reports problems found among the files to
 * import. The no-argument constructor first runs walidujListePlikow, which checks the INFUG and
 * WNU import files for an INFUG together with a WNU of version 2. It then runs znajdzPliki, which
 * gathers import file names for a fixed sequence of request classes and raises bledy when certain
 * classes yield more than one file. znajdzPliki(wniosek, okres) instead lists the sent files of
 * one request kind and period as descriptive labels. Each fill rebuilds lista and its parallel
 * array wartosci, which dajZaznaczone and dajZaznaczonaWartosc read back.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.WniosekINFUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.WniosekINFOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikPliku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Kontrolka wyboru pliku z listy.
 */

public class CLListaPlikow extends PDScrollPane {

	/**
	 * Replaced by a new JList on every fill, so settings applied to an earlier instance do not
	 * carry over.
	 */
	private JList lista = null;

	/**
	 * The array the current JList was built from, so any selected index in lista is also a valid
	 * index here.
	 */
	private String[] wartosci = null;
	
	/**
	 * Set to true by znajdzPliki() when one checked request class has more than one import file;
	 * nothing in this class sets it back to false.
	 */
	private boolean bledy=false;
	
	/**
	 * Set by walidujListePlikow once both an INFUG file and a WNU file of document version "2" are
	 * found among the import files.
	 */
	private boolean jestInfugZWnuv2=false;

	/**
	 * Konstruuje kontrolkę z listą plików do importu.
	 */
	public CLListaPlikow() {
		walidujListePlikow();
		znajdzPliki();
				
		// lista exists only after znajdzPliki has created it, so selecting the first row has to
		// come after that call.
		lista.setSelectedIndex(0);

		setBackground(DaneGlobalne.kolorTlaGk);
		lista.setBackground(DaneGlobalne.kolorTlaGk);

	}

	/**
	 * Wypełnia kontrolkę listą wysłanych plików danego rodzaju wniosku z podanego okresu.
	 * 
	 * @param wniosek
	 *            Prefiks rodzaju wniosku
	 * @param okres
	 *            Okres sprawozdawczy
	 */
	public void znajdzPliki(String wniosek, String okres) {
		// Collects display labels in the order the files are found; it becomes wartosci and the
		// list model below.
		final Vector v = new Vector();
		final String okresSprawozdawczy = okres;
		PomocnikPliku pp = new PomocnikPliku() {
			@Override
			public boolean akceptujPlik(String nazwaPliku) {
				// A null name is accepted without reading any file.
				if (nazwaPliku == null) {
					return true;
				}
				else {
					// The file is read from the sent directory, in a subfolder named by the
					// period: period P and file f.xml give <sent dir>/P/f.xml.
					String pelnaNazwaPliku=PomocnikWniosku.dajKatalogWyslane()+"/"+okresSprawozdawczy+"/"+nazwaPliku;
					Hashtable dane = PomocnikSAX.dajDaneWniosku(pelnaNazwaPliku);
					int idTypu=Integer.parseInt((String)dane.get("ID_TYPU"));
					int wersjaTypu=Integer.parseInt((String)dane.get("WERSJA_TYPU"));
					// Only files whose ID_TYPU equals the type of INFD, INFDR, WND or WNU are
					// accepted.
					if ((idTypu == WniosekINFD.dajTypWniosku()) ||
						(idTypu == WniosekINFDR.dajTypWniosku()) ||
						(idTypu == WniosekWND.dajTypWniosku()) ||
						(idTypu == WniosekWNU.dajTypWniosku())){
						return true;
					}else{
						return false;
					}
				}
			}

			@Override
			public void dodajWpis(String plik, String idDokumentu) {
				// Reopens the same file to read DATA_WYSLANIA. Each entry is therefore a label
				// such as "Okres sprawozdawczy: P, data wysłania: D, nazwa pliku: f.xml" rather
				// than a bare file name, and dajZaznaczone returns such labels.
				String pelnaNazwaPliku=PomocnikWniosku.dajKatalogWyslane()+"/"+okresSprawozdawczy+"/"+plik;
				Hashtable dane = PomocnikSAX.dajDaneWniosku(pelnaNazwaPliku);
				String dataWyslania =(String)dane.get("DATA_WYSLANIA");
				v.add("Okres sprawozdawczy: "+okresSprawozdawczy+", data wysłania: "+dataWyslania+", "+"nazwa pliku: "+plik);
			}
		};

		// The search class comes from the version manager when it knows the prefix and supplies a
		// class; otherwise the prefix table in znajdzPlikiWyslanePoPrefixie decides.
		WersjaDokumentu wd = MenedzerWersji.znajdzWersjeDokumentuPoPrefixie(wniosek);
		Class klasa = null;
		if (wd != null) {
			klasa = wd.dajKlasaWniosku();
		}
		if (klasa != null) {
			pp.znajdzPlikiWyslane(new KlasaWniosku(klasa), okres);
		} else {
			// jesli nie udalo sie odszukac klasy dokumentu to znajdz pliki dla
			// takiego rodzaju wniosku
			znajdzPlikiWyslanePoPrefixie(wniosek, pp,okres);
		}

		wartosci = new String[v.size()];

		for (int i = 0; i < wartosci.length; ++i)
			wartosci[i] = (String) v.get(i);

		// Clears the viewport first, so a repeated call replaces the previous list instead of
		// adding a second one.
		getViewport().removeAll();

		lista = new JList(wartosci);
		lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselects the first row, so dajZaznaczonaWartosc has a value without any user action
		// whenever at least one file was found.
		lista.setSelectedIndex(0);
		getViewport().add(lista);
	}

	/**
	 * Maps a request prefix to the classes whose sent files are searched, and an unrecognised
	 * prefix starts no search, which leaves the list empty. For "wnu2" the WNU class is used, as
	 * for "wnu". "wnd4" searches both WND3 and WND4 and adds the entries from both to the same
	 * list.
	 */
	private void znajdzPlikiWyslanePoPrefixie(String wniosek, PomocnikPliku pp, String okres) {
		if ("infd".equals(wniosek)) {
			pp.znajdzPlikiWyslane(WniosekINFD.dajKlase(),okres);
		} else if ("wnd".equals(wniosek)) {
			pp.znajdzPlikiWyslane(WniosekWND.dajKlase(),okres);
		} else if (WniosekINFDR.prefix.equals(wniosek)) {
			pp.znajdzPlikiWyslane(WniosekINFDR.dajKlase(),okres);
		} else if ("wnu".equals(wniosek)) {
			pp.znajdzPlikiWyslane(WniosekWNU.dajKlase(),okres);
		} else if ("wnu2".equals(wniosek)) {
			pp.znajdzPlikiWyslane(WniosekWNU.dajKlase(),okres);
		} else if ("wnd2".equals(wniosek)) {
			pp.znajdzPlikiWyslane(WniosekWND2.dajKlase(),okres);
		} else if ("wnd3".equals(wniosek)) {
			pp.znajdzPlikiWyslane(WniosekWND3.dajKlase(),okres);
		} else if ("wnd4".equals(wniosek)) {
			pp.znajdzPlikiWyslane(WniosekWND3.dajKlase(),okres);
			pp.znajdzPlikiWyslane(WniosekWND4.dajKlase(),okres);
		}else if ("wnd5".equals(wniosek)) {
			pp.znajdzPlikiWyslane(WniosekWND5.dajKlase(),okres);
		}else if ("wnd6".equals(wniosek)) {
			pp.znajdzPlikiWyslane(WniosekWND6.dajKlase(),okres);
		}

	}

	/**
	 * Wypełnia kontrolkę listą plików do importu dla wszystkich obsługiwanych
	 * rodzajów wniosków. Ustawia znacznik błędów, gdy dla jednego rodzaju
	 * znaleziono więcej niż jeden plik.
	 */
	public void znajdzPliki() {
		// One vector is shared by all the searches below, so each class's count is measured as the
		// growth of v since the snapshot oldvs.
		final Vector v = new Vector();
		PomocnikPliku pp = new PomocnikPliku() {
			@Override
			public boolean akceptujPlik(String nazwaPliku) {
				return true;
			}

			@Override
			public void dodajWpis(String plik, String idDokumentu) {
				v.add(plik);
			}
		};
		pp.znajdzPlikiImport(WniosekINFD.dajKlase());
		// v is still empty before the INFD search, so its total size equals the number of INFD
		// files.
		if ((v.size()) > 1){
			bledy = true;
		}
		int oldvs = v.size();
		// INFOPP and INFOPR results are added to the list without any count check.
		pp.znajdzPlikiImport(WniosekINFOPP.dajKlase());

		oldvs = v.size();
		pp.znajdzPlikiImport(WniosekINFOPR.dajKlase());
	
		oldvs = v.size();
		pp.znajdzPlikiImport(WniosekWND2.dajKlase());
		// Example: with 3 entries before and 5 after the WND2 search, the difference of 2 exceeds
		// 1 and bledy becomes true; one file or none leaves it unchanged.
		if ((v.size() - oldvs) > 1){
			bledy = true;
		}
	
		oldvs = v.size();
		pp.znajdzPlikiImport(WniosekWND3.dajKlase());
		if ((v.size() - oldvs) > 1){
			bledy = true;
		}
		
		oldvs = v.size();
		pp.znajdzPlikiImport(WniosekWND4.dajKlase());
		if ((v.size() - oldvs) > 1){
			bledy = true;
		}
		
		oldvs = v.size();
		pp.znajdzPlikiImport(WniosekWND5.dajKlase());
		if ((v.size() - oldvs) > 1){
			bledy = true;
		}
		
		oldvs = v.size();
		pp.znajdzPlikiImport(WniosekWND6.dajKlase());
		if ((v.size() - oldvs) > 1) {
			bledy = true;
		}

		oldvs = v.size();
		pp.znajdzPlikiImport(WniosekWNU.dajKlase());
		if ((v.size() - oldvs) > 1){
			bledy = true;
		}

		// WND, INFDR, INFUR and INFDR3 files are listed too, but their counts do not affect bledy.
		pp.znajdzPlikiImport(WniosekWND.dajKlase());
		pp.znajdzPlikiImport(WniosekINFDR.dajKlase());
		pp.znajdzPlikiImport(WniosekINFUR.dajKlase());
		pp.znajdzPlikiImport(WniosekINFDR3.dajKlase());

		// Entries keep the order of the searches above, INFD first and INFDR3 last, each as a bare
		// file name.
		wartosci = new String[v.size()];

		for (int i = 0; i < wartosci.length; ++i)
			wartosci[i] = (String) v.get(i);

		getViewport().removeAll();

		lista = new JList(wartosci);
		
		getViewport().add(lista);
	}

    /**
     * Sprawdza, czy wśród plików do importu jest jednocześnie INFUG i WNU w wersji 2.
     */
    private void walidujListePlikow(){
    	// Holds the INFUG names first and then the WNU names, because of the call order below.
    	final Vector v = new Vector();
    	PomocnikPliku pp = new PomocnikPliku() {
    		@Override
    		public boolean akceptujPlik(String nazwaPliku) {
    			return true;   
    		}

    		@Override
    		public void dodajWpis(String plik, String idDokumentu) {
    			v.add(plik);
    		}
    	};
    	
    	pp.znajdzPlikiImport(WniosekINFUG.dajKlase());
    	pp.znajdzPlikiImport(WniosekWNU.dajKlase());
    	boolean jestInfug=false;
    	boolean jestWnu2=false;

    	Iterator iter = v.iterator();

    	while (iter.hasNext()) {
    		String plik = (String)iter.next();
    		// A name such as "wnu_P1.xml" splits on underscores into "wnu" and "P1.xml"; the first
    		// token, lowercased, selects the branch.
    		StringTokenizer st = new StringTokenizer(plik,"_");
    		String prefix = st.nextToken().toLowerCase();
    		if (WniosekINFUG.prefix.equals(prefix)){
				jestInfug = true;
			}else{
				if ("wnu".equals(prefix)) {
					// The second token is the period. After lowercasing and cutting at ".xml",
					// "P1.xml" becomes "p1", which is passed with the WNU type and "Z" to the
					// version manager.
					String okresSpraw = st.nextToken().toLowerCase();
					int indeksRozszerzeniaPliku = -1;
					if ((indeksRozszerzeniaPliku = okresSpraw.indexOf(".xml")) != -1) {
						okresSpraw = okresSpraw.substring(0, indeksRozszerzeniaPliku);
					}
					String wersjaTypu = MenedzerWersji.dajWersjeDokumentu(String.valueOf(WniosekWNU.dajTypWniosku()),"Z", okresSpraw);

					// Only the version string "2" counts; WNU files of any other version leave
					// jestWnu2 false.
					if ("2".equals(wersjaTypu)) {
						jestWnu2 = true;
					}
				}     	
    		}
    		// Checked after every file, so the loop stops as soon as both kinds have been seen,
    		// whatever their order in v.
    		if ((jestInfug==true) && (jestWnu2==true)){
    			jestInfugZWnuv2 = true;
				break;
    		}
       	}
    }
	    
	/**
	 * Zwraca tablicę zaznaczonych na liście wartości.
	 */
	public String[] dajZaznaczone() {
		// With an empty model the method returns an empty array without consulting the selection.
		if (lista.getModel().getSize() == 0) {
			return new String[0];
		}

		// Each selected index is looked up in wartosci, e.g. indices {0, 2} yield wartosci[0] and
		// wartosci[2].
		int[] indeksy = lista.getSelectedIndices();
		String[] wynik = new String[indeksy.length];

		for (int i = 0; i < indeksy.length; ++i)
			wynik[i] = wartosci[indeksy[i]];

		return wynik;
	}

	/**
	 * Zwraca zaznaczoną na liście wartość lub null, gdy lista jest pusta.
	 */
	public String dajZaznaczonaWartosc() {
		if (lista.getModel().getSize() == 0) {
			return null;
		} else {
			// With rows present but nothing selected, JList.getSelectedValue also yields null.
			return (String) lista.getSelectedValue();
		}
	}
	
	/**
	 * Reports the flag raised by znajdzPliki(), which the constructor runs before any caller can
	 * ask.
	 */
	public boolean dajBledy(){
		return bledy;
	}

	/**
	 * Result of walidujListePlikow, which only the constructor calls.
	 */
	public boolean dajBladInfugZWnuv2() {
		return jestInfugZWnuv2;
	}
}
