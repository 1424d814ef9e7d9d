/*
 * Copies the selected attachment XML files as new documents tied to a parent document, running as
 * a progress-dialog task. For each ticked row, wykonajPrace does the following steps in order. It
 * parses the row's file and gives it a fresh id. It blanks the signature and receipt data and
 * picks a form object from the row's type code. It overwrites employer, employee and period fields
 * from the global parameter store and the target period, then either converts the XML between form
 * versions or resets and recomputes amounts inside the same version, and finally stores the result
 * through the form object. The constructor stores every input before starting the work, and ok
 * becomes true only after all rows and the final index sort finish. The wyczyscPoPrzerwaniu
 * override passes the parent id to UsuwanieZalacznikow and reindexes.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.Frame;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JDialog;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie.TabelaWynikowWybZalKop;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenadzerKwotyMinimalnej;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow5;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow6;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow7;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow8;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * A progress dialog whose inherited hooks supply the title, size the bar, run the copying and
 * clean up. The fields below are the whole state of one copy run and are read by wykonajPrace
 * after the constructor calls uruchomWatek.
 */
public class KopiowanieZalacznikow extends AbsProgressDialog  {

  /**
   * Rows picked in the copy table. Each row supplies kopiuj (whether to copy it), plik (path of
   * the XML file to read) and typ (the form code that selects the form object). The set's size is
   * also the progress maximum.
   */
  private Set<TabelaWynikowWybZalKop.Wiersz>    wiersze          = null;
  /**
   * Id of the parent document, written into every copy as idDokumentuGlownegoTemp. It is also the
   * only input of the cleanup in wyczyscPoPrzerwaniu, which returns at once when it is null.
   */
  private String            idNad            = null;
  /**
   * Whether the caller asked for conversion between form versions. For each row it is overridden
   * to false when the file already has the target version, and it is not consulted at all when
   * infdDoWnd is set.
   */
  private boolean           czyZmianaWersji  = false;
  // czy kopiowanie z INF-D-(P|Z) do WND
  private boolean           infdDoWnd        = false;
  /**
   * Initialised from the constructor argument but recomputed for each row from the row's own type
   * id and okresDocelowy before any conversion decision. The constructor value therefore does not
   * steer which converter runs.
   */
  private int               wersjaDocelowa   = 1;
  /**
   * Target reporting period. It is written into both period attributes of each copy and also feeds
   * the minimal-wage lookup, the quarter and the target-version calculation.
   */
  private String            okresDocelowy    = null;

  /**
   * Set only as the very last step of wykonajPrace. It stays false while work is running, after an
   * early return, after any exception and after a stop request.
   */
  private boolean           ok               = false;

  /**
   * Holds this dialog so that wyczyscPoPrzerwaniu can pass it to the reindexing call.
   */
  private JDialog ja = null;

  /**
   * Full constructor: selected rows, parent id, version-change request, requested target version,
   * target period and the INF-D-to-WND switch.
   */
  public KopiowanieZalacznikow(Frame aFrame, Set<TabelaWynikowWybZalKop.Wiersz> aWiersze,
      String aIdNad, boolean aCzyZmianaWersji, int aWersjaDoc, String okresDoc, boolean aInfdDoWnd) {
    super (aFrame);

    ja = this;

    wiersze         = aWiersze;
    idNad           = aIdNad;
    czyZmianaWersji = aCzyZmianaWersji;
    wersjaDocelowa  = aWersjaDoc;
    okresDocelowy   = okresDoc;
    infdDoWnd       = aInfdDoWnd;

    // All fields are assigned before this call because the work it starts reads them. Moving it
    // above the assignments would let wykonajPrace see nulls and defaults.
    uruchomWatek();
  }

    /**
     * Delegates with infdDoWnd false, so INF-D rows go through the ordinary version handling
     * rather than the fixed WND converters.
     */
    public KopiowanieZalacznikow(Frame aFrame, Set<TabelaWynikowWybZalKop.Wiersz> aWiersze,
            String aIdNad, boolean aCzyZmianaWersji, int aWersjaDoc, String okresDoc) {
        this(aFrame, aWiersze, aIdNad, aCzyZmianaWersji, aWersjaDoc, okresDoc, false);
   }

  @Override
protected String dajTytul() {
    return "Kopiowanie załączników";
  }

  /**
   * Sizes the bar by rows, not by copied files. Every row, ticked or not, advances the bar by one
   * in wykonajPrace, so three rows with one unticked still take three steps to reach the maximum.
   */
  @Override
protected void inicjalizacjaProgressa() {
      progress.setMinimum(0);
      progress.setValue(0);
      progress.setMaximum(wiersze.size());
  }

  /**
   * Walks the rows in the set's iteration order, building and saving one copy per ticked row, then
   * sorts the index and sets ok. Any exception stops the remaining rows and leaves ok false,
   * including the InterruptedException thrown on a stop request or for an unsupported INF-D-to-WND
   * form. Copies already saved before that point are not undone here.
   */
  @Override
protected void wykonajPrace() throws ENiewaznyIndeks, InterruptedException {
    CLWniosekAbstrakcyjny wn;
    TabelaWynikowWybZalKop.Wiersz wiersz = null;
    int i = 0;

    for (Iterator<TabelaWynikowWybZalKop.Wiersz> iter = wiersze.iterator(); iter.hasNext(); i++) {
        // The stop flag is checked before each row, so a request takes effect between rows. A row
        // that has already started is finished and saved first.
        if (przerwij) {
            throw new InterruptedException ("Przerwa kopiowania załączników na życzenie użytkownika");
          }

      wiersz = iter.next();

      // The label is the target of break kopiowanie in the version switch, which leaves this block
      // without setting or saving the document but still reaches the progress step after it.
      kopiowanie:
      if (wiersz.kopiuj) {

      Document docZal = null;

      try {
        // A parse failure was already logged inside wczytajPlik and arrives here as
        // ENiewaznyIndeks, which is rethrown and ends the whole run.
        docZal = wczytajPlik(wiersz.plik);
      } catch (ENiewaznyIndeks e) {
        throw e;
      }

      // A null document ends the method at once: later rows are not copied, the index is not
      // sorted and ok stays false.
      if (docZal == null) {
        return;
      }

      // if dokument typu INF-D-P
	if (Integer.toString(WniosekINFDP.dajTypWniosku()).equals(
			PomocnikDOM.dajWartosc(docZal,
					"/wniosek/pytanie/parametry/dokument/@idTypu"))) {
		// usuwamy atrybut nazwaSkrocona, jesli istenieje
		Node n2 = null;
		// The removal is chosen by the file's own idTypu matched against the INF-D-P type number,
		// not by wiersz.typ. It happens only when both the dokument node and the attribute exist.
		// An exception thrown by the lookup or the removal is caught and ignored, so the copy goes
		// on with the attribute left in place.
		try {
			n2 = PomocnikXPath.dajWezel(docZal, "/wniosek/pytanie/parametry/dokument");
			if (n2 != null) {
				NamedNodeMap attrs = n2.getAttributes();
				if (attrs.getNamedItem("nazwaSkrocona") != null)
					attrs.removeNamedItem("nazwaSkrocona");
			}
		} catch (Exception e) {
		}
	}	
	  
      //ustawia nowy id wniosku i zwraca go
      String idDokumentu = ustawNowyID(docZal);

      //powiązanie kopii z dokumentem nadrzędnym
      PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idNad);

      // The copy keeps neither the source's signature value nor, just below, its date of receipt;
      // both are written as empty strings.
      PomocnikDOM.ustawWartosc(docZal,
    		                     "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis",
                             "");

      PomocnikDOM.ustawWartosc(docZal, 
                               "/wniosek/pytanie/parametry/dokument/@dataWplywu", 
                               "");

      // Reset for every row so that a type code not matched below leaves wn null instead of
      // reusing the previous row's form object. With wn null, none of the instanceof blocks below
      // apply.
      wn = null;

      // Maps the row's type code to a new form object. Under infdDoWnd the INF-D codes get
      // WniosekINFDP4 and WniosekINFDZ3. WND-II always gets WniosekINFDZ3, the same class INF-D-Z
      // receives under infdDoWnd, and WNU-II gets WniosekINFUZ.
      if ("INF-D-P".equals(wiersz.typ)) {
		if (infdDoWnd) {
			wn = new WniosekINFDP4();
		} else {
			wn = new WniosekINFDP();
		}
      } else if ("INF-D-Z".equals(wiersz.typ)) {
		if (infdDoWnd) {
			wn = new WniosekINFDZ3();
		} else {
			wn = new WniosekINFDZ();
		}
      } else if ("INF-U-P".equals(wiersz.typ)) {
        wn = new WniosekINFUP();
      } else if ("INF-OPP".equals(wiersz.typ)) {
        // INF-OPP rows later get today's fill date, the PFRON number and the target period, and
        // take no part in version conversion.
        wn = new WniosekINFOPP();
      } else if ("WNU-II".equals(wiersz.typ)) {
        wn = new WniosekINFUZ();
      } else if ("INF-U-A".equals(wiersz.typ)) {
    	  wn = new WniosekINFUA();
      } else if ("INF-U-G".equals(wiersz.typ)) {
    	  wn = new WniosekINFUG();  
      } else if ("WND-II".equals(wiersz.typ)) {
    	  wn = new WniosekINFDZ3();    
      }

		// For this form the NIP comes from the DOM of the freshly created form object, not from
		// the source file. The PFRON register number comes from the global parameters, and the
		// target period is written both inside the content and on the document header.
		if (wn instanceof WniosekINFDP) {
			PomocnikDOM.ustawWartosc(docZal,
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip",
					PomocnikDOM.dajWartosc(wn.dajWniosekDOM(),
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip"));

			PomocnikDOM.ustawWartosc(docZal,
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
					DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));

			PomocnikDOM.ustawWartosc(
					docZal,
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
					okresDocelowy);
			PomocnikDOM.ustawWartosc(docZal,
					"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
					okresDocelowy);

			// wynagrodzenie minimalne w oparciu o okres sprawozdawczy
			String wynagrodzenie;
			// The minimal wage is looked up for the target period. The same-version handling
			// further down runs after this, so version 4 overwrites it with zero and version 5
			// feeds it into its recalculation.
			wynagrodzenie = PomocnikSlownikow
					.dajWartoscWynagrodzeniaMin(okresDocelowy);
			PomocnikDOM
					.ustawWartosc(
							docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",
							wynagrodzenie);
		}

		// The fill date is today's date with the time part dropped, formatted as four-digit year,
		// two-digit month and two-digit day joined by hyphens.
		if (wn instanceof WniosekINFOPP) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(PdFormat.dajDateBezCzasu());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			PomocnikDOM.ustawWartosc(docZal,
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia",
					dateFormat.format(gc.getTime()));
			// The PFRON number and both period attributes are set the same way as for INF-D-P.
			PomocnikDOM.ustawWartosc(docZal,
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
					DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
			PomocnikDOM.ustawWartosc(
					docZal,
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
					okresDocelowy);
			PomocnikDOM.ustawWartosc(docZal,
					"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
					okresDocelowy);
		}
	  
	
	// Writes the same field set as the WniosekINFDP block above (NIP from a fresh form DOM, PFRON
	// number, both periods and minimal wage for the target period), for the form object used with
	// infdDoWnd.
	if (wn instanceof WniosekINFDP4) {
		PomocnikDOM.ustawWartosc(docZal,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip",
				PomocnikDOM.dajWartosc(wn.dajWniosekDOM(),
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip"));

		PomocnikDOM.ustawWartosc(docZal,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
				DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));

		PomocnikDOM.ustawWartosc(
				docZal,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
				okresDocelowy);
		PomocnikDOM.ustawWartosc(docZal,
				"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
				okresDocelowy);

		// wynagrodzenie minimalne w oparciu o okres sprawozdawczy
		String wynagrodzenie;
		wynagrodzenie = PomocnikSlownikow
				.dajWartoscWynagrodzeniaMin(okresDocelowy);
		PomocnikDOM
				.ustawWartosc(
						docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",
						wynagrodzenie);

	}

      // Employer REGON, NIP, PFRON number and short name are taken from the global parameter store
      // and replace whatever the source file held. Both period attributes are then set to the
      // target period.
      if (wn instanceof WniosekINFDZ) {
	        PomocnikDOM.ustawWartosc(docZal,
	                                 "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", 
	                                 DaneGlobalne.parametryPrac.dajParametr ("regon"));
	        
	        PomocnikDOM.ustawWartosc(docZal,
	                                 "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
	                                 DaneGlobalne.parametryPrac.dajParametr ("nip"));
	        
	        PomocnikDOM.ustawWartosc(docZal,
		      		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron",
		              DaneGlobalne.parametryPrac.dajParametr ("nrWRejestrzePfron"));
	        
	        PomocnikDOM.ustawWartosc(docZal,
		      		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
		              DaneGlobalne.parametryPrac.dajParametr ("skroconaNazwaPracodawcy"));	
	
	PomocnikDOM.ustawWartosc(docZal,
			"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
			okresDocelowy);	
	PomocnikDOM
			.ustawWartosc(
					docZal,
					"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
					okresDocelowy);
      }
	
      // Same as the INF-D-Z block except that the short employer name is not written.
      if (wn instanceof WniosekINFDZ3) {
	        PomocnikDOM.ustawWartosc(docZal,
	                                 "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron",
	                                 DaneGlobalne.parametryPrac.dajParametr ("nrWRejestrzePfron"));
	        
	        PomocnikDOM.ustawWartosc(docZal,
	        		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", 
	                                 DaneGlobalne.parametryPrac.dajParametr ("regon"));
	        
	        PomocnikDOM.ustawWartosc(docZal,
	                                 "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
	                                 DaneGlobalne.parametryPrac.dajParametr ("nip"));
	        
	        PomocnikDOM.ustawWartosc(docZal,
	        		                 "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
	        		                 okresDocelowy);
	        
	        PomocnikDOM.ustawWartosc(docZal,
	        		"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
	        		okresDocelowy);
	        
      }
	
	
      // Fills the employer identifiers and short name the same way as INF-D-Z and sets the target
      // period. It also writes a quarter attribute.
      if (wn instanceof WniosekINFUZ) {
        PomocnikDOM.ustawWartosc(docZal,
                                 "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
                                 DaneGlobalne.parametryPrac.dajParametr ("regon"));
        
        PomocnikDOM.ustawWartosc(docZal,
                                 "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
                                 DaneGlobalne.parametryPrac.dajParametr ("nip"));
        
        PomocnikDOM.ustawWartosc(docZal,
                                 "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron",
                                 DaneGlobalne.parametryPrac.dajParametr ("nrWRejestrzePfron"));
        
        PomocnikDOM.ustawWartosc(docZal,
                                 "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
                                 DaneGlobalne.parametryPrac.dajParametr ("skroconaNazwaPracodawcy"));
        
        PomocnikDOM.ustawWartosc(docZal,
                                 "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
                                 okresDocelowy);
        PomocnikDOM.ustawWartosc(docZal,
                "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
                okresDocelowy);
        PomocnikDOM.ustawWartosc(docZal,
                "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
                okresDocelowy);
        // The quarter is derived from okresDocelowy by PdFormat rather than read from the
        // document, so it always agrees with the period just written.
        String kwartal = PdFormat.dajKwartalZOkresuSprawozdawczego(okresDocelowy);
        PomocnikDOM.ustawWartosc(docZal,
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal",
                kwartal);
        
      }


      // Employee identity and address fields are filled from the global parameters under the keys
      // shown: PESEL, NIP, REGON, first name, surname, postal code, town, street, house and flat
      // number. The first-name attribute is imie1 but its key is imie. Both periods and a quarter
      // derived from the target period follow.
      if (wn instanceof WniosekINFUA) {
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
		                         DaneGlobalne.parametryPrac.dajParametr ("nrWRejestrzePfron"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel",
		                         DaneGlobalne.parametryPrac.dajParametr ("pesel"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip",
		                         DaneGlobalne.parametryPrac.dajParametr ("nip"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon",
		                         DaneGlobalne.parametryPrac.dajParametr ("regon"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1",
		                         DaneGlobalne.parametryPrac.dajParametr ("imie"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko",
		                         DaneGlobalne.parametryPrac.dajParametr ("nazwisko"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy",
		                         DaneGlobalne.parametryPrac.dajParametr ("kodPocztowy"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc",
		                         DaneGlobalne.parametryPrac.dajParametr ("miejscowosc"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica",
		                         DaneGlobalne.parametryPrac.dajParametr ("ulica"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu",
		                         DaneGlobalne.parametryPrac.dajParametr ("nrDomu"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu",
		                         DaneGlobalne.parametryPrac.dajParametr ("nrLokalu"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
		                         okresDocelowy);
		PomocnikDOM.ustawWartosc(docZal,
                "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
                okresDocelowy);
		// Like the INF-U-Z quarter, this is derived from okresDocelowy, not read from the file.
		String kwartal = PdFormat.dajKwartalZOkresuSprawozdawczego(okresDocelowy);
		PomocnikDOM.ustawWartosc(docZal,
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal",
                kwartal);
		
		}
      
      // Same parameter fill as the INF-U-A block, including both periods, but without the quarter
      // attribute.
      if (wn instanceof WniosekINFUG) {
  		PomocnikDOM.ustawWartosc(docZal,
                                   "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
                                   DaneGlobalne.parametryPrac.dajParametr ("nrWRejestrzePfron"));
  		
  		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel",
 		                         DaneGlobalne.parametryPrac.dajParametr ("pesel"));
 		
 		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip",
		                         DaneGlobalne.parametryPrac.dajParametr ("nip"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon",
		                         DaneGlobalne.parametryPrac.dajParametr ("regon"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1",
		                         DaneGlobalne.parametryPrac.dajParametr ("imie"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko",
		                         DaneGlobalne.parametryPrac.dajParametr ("nazwisko"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy",
		                         DaneGlobalne.parametryPrac.dajParametr ("kodPocztowy"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc",
		                         DaneGlobalne.parametryPrac.dajParametr ("miejscowosc"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica",
		                         DaneGlobalne.parametryPrac.dajParametr ("ulica"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu",
		                         DaneGlobalne.parametryPrac.dajParametr ("nrDomu"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu",
		                         DaneGlobalne.parametryPrac.dajParametr ("nrLokalu"));
		
		PomocnikDOM.ustawWartosc(docZal,
		                         "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
		                         okresDocelowy);
		PomocnikDOM.ustawWartosc(docZal,
                "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
                okresDocelowy);
  		}  

      // Shows the id returned by ustawNowyID in the dialog's status label while this row is
      // processed.
      jlOpis.setText("Kopiowanie: idDokumentu=" + idDokumentu);

      // Source version as stored in the file's wersjaTypu. Integer.parseInt throws on a missing or
      // non-numeric value, and that exception ends the whole run.
      int wersjaWniosku = Integer.parseInt(
                            PomocnikDOM.dajWartosc(docZal,
                                                   "/wniosek/pytanie/parametry/dokument" +
                                                   "/@wersjaTypu"));

      // The target version is computed from the file's own type id, the literal "Z" and the target
      // period. It replaces the field's earlier value for this row.
      wersjaDocelowa = PomocnikWniosku.dajNumerWersji(Integer.parseInt(PomocnikDOM.dajWartosc(docZal, 
                                                                                              "/wniosek/pytanie/parametry/dokument/@idTypu")), "Z" , okresDocelowy);
		// A file that already has the target version is never converted, even when a change was
		// requested. Unless infdDoWnd is set, it goes to the same-version branch further down.
		boolean zmianaWersji = czyZmianaWersji;
		if (wersjaWniosku == wersjaDocelowa) {
        	zmianaWersji = false;
		}

      // The INF-D-to-WND path ignores version numbers: WniosekINFDP4 always uses the 3-to-4
      // converter and WniosekINFDZ3 the 2-to-3 converter. A form object of any other class throws
      // InterruptedException with the class name, which stops the whole run.
      if (infdDoWnd) {
        if      (wn instanceof WniosekINFDP4) {
          docZal = PomocnikWniosku.wersjaInfdp3na4(docZal);
        } else if (wn instanceof WniosekINFDZ3) {
          docZal = PomocnikWniosku.wersjaInfdz2na3(docZal);
        } else {
          throw new InterruptedException("Niepoprawny typ wniosku: " + wn.getClass().getName());
        }
      } else if (zmianaWersji) {
        // Picks a converter by source version and then by target version. Each converter returns
        // the document that replaces docZal for the remaining steps. Only INF-D-P and INF-D-Z have
        // converters here, so other forms and unlisted version pairs are saved without conversion.
        // For example, a version-5 INF-D-P file with target 7 goes through wersjaInfdp5na7.
        switch (wersjaWniosku) {
          // From version 1, INF-D-P has its own converters for targets 2 and 3. INF-D-Z uses the
          // 1-to-2 converter for target 2 and also for target 3.
          case 1:
            if    (wersjaDocelowa == 2) {
              if (wn instanceof WniosekINFDP) {
                docZal = PomocnikWniosku.wersjaInfdp1na2(docZal);
              }
              if (wn instanceof WniosekINFDZ) {
            	docZal = PomocnikWniosku.wersjaInfdz1na2(docZal);
              }
            } else if (wersjaDocelowa == 3) {
              if (wn instanceof WniosekINFDP) {
            	  docZal = PomocnikWniosku.wersjaInfdp1na3(docZal);
              }
              if (wn instanceof WniosekINFDZ) {
                docZal = PomocnikWniosku.wersjaInfdz1na2(docZal);
              }
            }
            break;

          // From version 2, both forms convert down to 1. Target 3 converts INF-D-P only, so an
          // INF-D-Z file is left unchanged.
          case 2:
            if      (wersjaDocelowa == 1) {
                if (wn instanceof WniosekINFDP) {
                  docZal = PomocnikWniosku.wersjaInfdp2na1(docZal);
                }
                if (wn instanceof WniosekINFDZ) {
                  docZal = PomocnikWniosku.wersjaInfdz2na1(docZal);
                }
            } else if (wersjaDocelowa == 3) {
                if (wn instanceof WniosekINFDP) {
                  docZal = PomocnikWniosku.wersjaInfdp2na3(docZal);
                }
            	 }
            	 break;

          // From version 3, INF-D-P converts down to 1 or 2. INF-D-Z converts down to 1 through
          // its 2-to-1 converter.
          case 3:
            if      (wersjaDocelowa == 1) {
                        if (wn instanceof WniosekINFDP) {
                          docZal = PomocnikWniosku.wersjaInfdp3na1(docZal);
                        }
                        if (wn instanceof WniosekINFDZ) {
                          docZal = PomocnikWniosku.wersjaInfdz2na1(docZal);
                        }
            } else if (wersjaDocelowa == 2) {
                        if (wn instanceof WniosekINFDP) {
                          docZal = PomocnikWniosku.wersjaInfdp3na2(docZal);
               }
            } else if (wersjaDocelowa == 3  && wn instanceof WniosekINFDZ3) {
                // kopia nie jest zapisywana
                break kopiowanie;
            }
            break;
            
          // From version 4 only INF-D-P converts, to 5, 7 or 8; any other target leaves the
          // document as it was.
          case 4:
            if      (wersjaDocelowa == 5) {
                        if (wn instanceof WniosekINFDP) {
                          docZal = PomocnikWniosku.wersjaInfdp4na5(docZal);
                        }
            } else if (wersjaDocelowa == 7) {
                          if (wn instanceof WniosekINFDP) {
                            docZal = PomocnikWniosku.wersjaInfdp4na7(docZal);
                          }
            } else if (wersjaDocelowa == 8) {
                          if (wn instanceof WniosekINFDP) {
                            docZal = PomocnikWniosku.wersjaInfdp4na8(docZal);
                          }
            } else if (wersjaDocelowa == 5) {
                        if (wn instanceof WniosekINFDP) {
                          docZal = PomocnikWniosku.wersjaInfdp4na5(docZal);
                        } else if (wersjaDocelowa == 7) {
                          if (wn instanceof WniosekINFDP) {
                            docZal = PomocnikWniosku.wersjaInfdp4na7(docZal);
                          }
                        } else if (wersjaDocelowa == 8) {
                          if (wn instanceof WniosekINFDP) {
                            docZal = PomocnikWniosku.wersjaInfdp4na8(docZal);
                          }
                        }
            }
            break;

          // From version 5, INF-D-P converts to 6, 7 or 8.
          case 5:
            if      (wersjaDocelowa == 6) {
                        if (wn instanceof WniosekINFDP) {
                          docZal = PomocnikWniosku.wersjaInfdp5na6(docZal);
                        }
            } else if (wersjaDocelowa == 7) {
                          if (wn instanceof WniosekINFDP) {
                            docZal = PomocnikWniosku.wersjaInfdp5na7(docZal);
                          }
            } else if (wersjaDocelowa == 8) {
                          if (wn instanceof WniosekINFDP) {
                            docZal = PomocnikWniosku.wersjaInfdp5na8(docZal);
                          }
            }
            break;
            
          // From version 6, INF-D-P converts forward to 7 or 8.
          case 6:
            if      (wersjaDocelowa == 6) {
            	if (wn instanceof WniosekINFDP) {
            		docZal = PomocnikWniosku.wersjaInfdp6na6(docZal);
            	}
            } else if (wersjaDocelowa == 7) {
					if (wn instanceof WniosekINFDP) {
						docZal = PomocnikWniosku.wersjaInfdp6na7(docZal);
					}
                        } else if (wersjaDocelowa == 8) {
                          if (wn instanceof WniosekINFDP) {
                            docZal = PomocnikWniosku.wersjaInfdp6na8(docZal);
               }
            }
            break;
            
          // From version 7, INF-D-P converts to 8 or back to 6. These are separate ifs, but each
          // tests a different target, so at most one of them matches.
          case 7:
            if      (wersjaDocelowa == 7) {
            	if (wn instanceof WniosekINFDP) {
            		docZal = PomocnikWniosku.wersjaInfdp7na7(docZal);
            	}
            }
            if (wersjaDocelowa == 8) {
            	if (wn instanceof WniosekINFDP) {
            		docZal = PomocnikWniosku.wersjaInfdp7na8(docZal);
            	}
            }
            
            if (wersjaDocelowa == 6) {
            	if (wn instanceof WniosekINFDP) {
            		docZal = PomocnikWniosku.wersjaInfdp7na6(docZal);
            		
            		// wynagrodzenie minimalne według okresu sprawozdawczego dokumentu
            		String okres = PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
            		// The period is read back from the converted document rather than taken from
            		// okresDocelowy, so the wage matches whatever period the 7-to-6 converter left
            		// in place.
            		PomocnikDOM.ustawWartosc(docZal,
                		"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",
                		PomocnikSlownikow.dajWartoscWynagrodzeniaMin(okres));
            	}
            }
            
            break;
            
		case 8:
			if (wersjaDocelowa == 8) {
				if (wn instanceof WniosekINFDP) {
					docZal = PomocnikWniosku.wersjaInfdp8na8(docZal);
				}
			}
			break;
        }
	} else { //!czyZmianaWersji
		// Same-version INF-D-P files get version-specific handling. Version 4 zeroes its amounts
		// and version 5 only recomputes kwUstalona. Versions 6 to 8 zero the disability fractions
		// and cost fields, then recompute kwUstalona. Other forms, and versions not listed, pass
		// through unchanged.
		switch (wersjaWniosku) {
		
		case 4:
			if (wn instanceof WniosekINFDP) {
				// Thirteen amount attributes are set to "0,00", the comma-decimal money format
				// used throughout. This includes wynMinimalne, so the target-period wage written
				// earlier for this row is replaced with zero.
				PomocnikDOM.ustawWartosc(docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty", "0,00");
				PomocnikDOM.ustawWartosc(docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
				PomocnikDOM.ustawWartosc(docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki", "0,00");
				PomocnikDOM.ustawWartosc(docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof", "0,00");

				PomocnikDOM.ustawWartosc(docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane", "0,00");
				PomocnikDOM.ustawWartosc(docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");
				PomocnikDOM.ustawWartosc(docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone", "0,00");
				PomocnikDOM.ustawWartosc(docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00");
				PomocnikDOM.ustawWartosc(docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach", "0,00");
				PomocnikDOM.ustawWartosc(docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", "0,00");
				PomocnikDOM.ustawWartosc(docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna", "0,00");
				PomocnikDOM.ustawWartosc(docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON", "0,00");
				PomocnikDOM.ustawWartosc(docZal,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00");
			}
			break;
			
			case 5:
				if (wn instanceof WniosekINFDP) {
					// kwUstalona is recomputed by PomocnikAlgorytmow5 from the disability
					// fractions, wynMinimalne and the period already in the document. The wage and
					// period were written from okresDocelowy earlier in this row, so the result
					// reflects the target period. The 14 arguments are positional and their order,
					// which differs from the file's attribute order, must match the helper's
					// parameters.
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", 
							PomocnikAlgorytmow5.poz39AsStr(
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")
							)
							
					);

				}
				break;
			
			case 6:
				// All twenty-four disability fractions are zeroed with three decimals: twelve
				// chron and twelve norm, each with and without the Emeryt variants. The cost and
				// aid amounts get two decimals, and three flag attributes are emptied.
				if (wn instanceof WniosekINFDP) {
					// zerowanie danych o niepełnosprawności
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt", "0,000");

					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt", "0,000");
					
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy", "0,00");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota", "0,00");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna", "");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety", "");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG", "");
					// This runs after the zeroing, so PomocnikAlgorytmow6 receives the zeroed
					// fractions plus the current wynMinimalne and period. Its result replaces the
					// 0,00 kwUstalona written just above. The 26 arguments are positional: twelve
					// chron, twelve norm, then wage and period.
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",
							PomocnikAlgorytmow6.poz51AsStr(
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"),   
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")
									)
							);
				}
				break;
			
			case 7:
				if (wn instanceof WniosekINFDP) {
					// Version 7 zeroes the same fractions, amounts and flags as version 6. The
					// wage then comes from MenadzerKwotyMinimalnej instead of the dictionary
					// lookup used earlier in the row.
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt", "0,000");
					
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt", "0,000");
					
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00"); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy", "0,00"); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00"); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00"); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota", "0,00"); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00"); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna", ""); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety", ""); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG", ""); 
					// wynMinimalne is replaced with the MenadzerKwotyMinimalnej amount for the
					// document's period, which was set from okresDocelowy earlier in this row.
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", MenadzerKwotyMinimalnej.dajKwoteMinimalna(PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"))); 
					// PomocnikAlgorytmow7 takes 25 positional arguments: the twelve chron and
					// twelve norm fractions and the period, with no wage. It runs on the zeroed
					// fractions, and its result overwrites the 0,00 kwUstalona written just above.
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",
							PomocnikAlgorytmow7.poz51AsStr(
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")
									
									)
							);

				}
				break;
			
			case 8:
				if (wn instanceof WniosekINFDP) {
					// Version 8 first copies the document's period into
					// okresSprawozdawczyWynagrodzenie, so both period attributes hold the target
					// period. It then repeats the version-7 reset, with PomocnikAlgorytmow8
					// computing kwUstalona.
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie",
							PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")); 
					
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt", "0,000");
					
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt", "0,000");
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt", "0,000");
					
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00"); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy", "0,00"); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00"); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00"); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota", "0,00"); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00"); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna", ""); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety", ""); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG", ""); 
					// As in version 7, the minimal wage follows the document's period. It is
					// written before the recalculation below, which reads the same period.
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", MenadzerKwotyMinimalnej.dajKwoteMinimalna(PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"))); 
					PomocnikDOM.ustawWartosc(docZal, 
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",
							PomocnikAlgorytmow8.poz51AsStr(
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany"),
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt"), 
									PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")
									
									)
							);

				}
			break;
		}
		
	}
      
      // ustawDOM must come before zapiszWniosek so that the save uses the edited and possibly
      // converted document. A row that leaves the labeled block early never reaches either call.
      wn.ustawDOM(docZal);
      wn.zapiszWniosek(false, false, false);
    }

    // Advances once per row, whether copied or skipped, so a full run ends exactly at the maximum
    // set in inicjalizacjaProgressa.
    progress.setValue(progress.getValue() + 1);
  }

  // Reached only after every row has been handled without an exception or an early return.
  jlOpis.setText("Proszę czekać, trwa sortowanie");
  // The stop button is hidden here, so no stop request can be made while the sort runs.
  widocznoscBtPrzerwij(false);

  // Sorts through the shared PomocnikIndeksowania instance. An exception here leaves ok false even
  // though all copies are already saved.
  PomocnikIndeksowania.dajInstancje().sortowanie();

  // Last statement, so jestOK reports true only when every row was processed and the sort returned
  // normally.
  ok = true;
  }

  /**
   * Czyści podpis i tymczasowy id dokumentu oraz ustawia id dokumentu, jeżeli potrzeba
   * @param doc
   * @return id dokumentu
   */
  private String ustawNowyID(Document doc) {
    // A null document yields a null id and nothing is written.
    if (doc == null) {
      return null;
    }

    PomocnikDOM.ustawWartosc(doc,
                             "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis",
                             "");

    // The temporary document id is blanked before PomocnikDOM.ustawIdJezeliPotrzeba runs. Its
    // return value goes back to wykonajPrace for the status label.
    PomocnikDOM.ustawWartosc(doc,
                             "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp",
                             "");

    return PomocnikDOM.ustawIdJezeliPotrzeba(doc);
  }

  /**
   * Parses the file with a Xerces DOM parser and returns the document. Any failure, including a
   * missing or malformed file, is logged and turned into ENiewaznyIndeks, so the caller never sees
   * the original exception type.
   */
  private Document wczytajPlik(String nazwa) throws ENiewaznyIndeks {
    DOMParser parser = new DOMParser();
    Document doc = null;
    try {
      // bez rozwijania zewnętrznych encji
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // Both features are set before parse so that they apply to this parse.
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse (new InputSource (new FileInputStream (nazwa)));
      doc = parser.getDocument();
    } catch (Exception e) {
      // The log entry carries the method name and code 1, with no exception object attached.
      DaneGlobalne.dajLogBld().dodajBlad ("wczytajPlik", 1, null);
      throw new ENiewaznyIndeks();
    }
    return doc;
  }

  /**
   * Zwaraca true jeśli operacja się udała tzn. dokumenty zostały skopiowane i sortowanie przebigło bez błedu
   */
  public boolean jestOK() {
    // Also false while the copy is still running, since the flag is set only at the end of
    // wykonajPrace.
    return ok;
  }

  /**
   * Returns without doing anything when no parent id was given. Otherwise it creates
   * UsuwanieZalacznikow for that parent with the applet frame as owner, then reindexes.
   */
  @Override
protected void wyczyscPoPrzerwaniu() {
    if  (idNad == null) {
      return;
    }

    new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta,
                            idNad);

    // Reindexing comes after the UsuwanieZalacznikow step and passes this dialog, held in ja, to
    // the shared PomocnikIndeksowania instance.
    PomocnikIndeksowania.dajInstancje().przeindeksowanie(ja);
  }
}
