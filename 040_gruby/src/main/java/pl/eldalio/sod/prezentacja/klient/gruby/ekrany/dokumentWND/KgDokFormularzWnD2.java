/*
 * Sets up the WN-D editing screen and decides how the form is saved. Every constructor funnels
 * into the int-type constructor, which registers this screen globally, replaces
 * DaneGlobalne.biezacyWniosek with a WniosekWND2 whose poZachowaniu hook is overridden, then loads
 * the definition, presets fields and wires events. The Document and file constructors then load
 * their data on top of that state. On save, the year of the reporting period picks one of three
 * paths. Before 2008, the DOM is rewritten to type version 1 and reopened as KgDokFormularzWnD.
 * After 2008, it is rewritten to version 4 and reopened as KgDokFormularzWnD4. For 2008 itself the
 * base save runs unchanged.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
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
 * Screen object handed to DaneGlobalne.ustawBiezacyEkran. Its state lives in DaneGlobalne fields
 * (biezacyWniosek, cc, eh), not in instance fields, so only one such screen can be active at a
 * time.
 */
public class KgDokFormularzWnD2 implements IEkran
{
    public KgDokFormularzWnD2()
    {
    	// With no argument, the document type comes from WniosekWND2.dajTypWniosku(), which is the
    	// non-correction case in the check further down.
    	this(WniosekWND2.dajTypWniosku());
    }
    
    public KgDokFormularzWnD2(int typDokumentu)
    {
        // Registration comes first, so every global call below already sees this screen as
        // current.
        DaneGlobalne.ustawBiezacyEkran(this);

        // The previous application is discarded before the global field is overwritten on the next
        // line.
        DaneGlobalne.eh.usunStaryWniosek();
        DaneGlobalne.biezacyWniosek = new WniosekWND2()
        {
		            @Override
		            public void poZachowaniu()
		            {
		                // The DOM is read through the global field when the hook runs, not when
		                // the screen is built, so it reflects the user's edits.
		                Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
		                // idDoc identifies the stored document. It is used for the attachment
		                // lookup, attachment removal and deletion of the stored file.
		                String idDoc = PomocnikDOM.ustawIdJezeliPotrzeba(doc);
		                String okresSpr = PomocnikDOM.dajWartosc(doc, 
		                        "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		                
		                // With no reporting period in the DOM there is no year to branch on, so
		                // the save is refused.
		                if( okresSpr == null )
		                {
		                    throw new EBrakMozliwosciZapisu("Brak okresu sprawozdawczego");
		                }
		
		                Calendar calendar = null;
		                
		                try
		                {
		                	calendar = PdFormat.dajDateOkresuSprawozdawczego(okresSpr);
		                }
		                catch (ParseException e)
		                {
		                	// A parse failure becomes the same save exception, so callers handle a
		                	// single exception type.
		                	throw new EBrakMozliwosciZapisu("Błędny format okresu sprawozdawczego");
		                }
		                
		                //jeżeli wniosek dotyczy danych sprzed roku 2008 to następuje proces konwersji do formatu SOD3
		                if( calendar.get(Calendar.YEAR) < 2008)
		                {
		                	Vector listaZalacznikow = null;
		                	
		                	try
		                	{
		                		// Any failure of the index lookup aborts the save before the user
		                		// is asked anything.
		                		listaZalacznikow = PomocnikIndeksowania.dajInstancje().dajZbiorIdDlaIdDokumnetuGlownego(idDoc);
		                	}
		                	catch (Exception e)
		                	{
		                		throw new EBrakMozliwosciZapisu("Brak możliwośći określenia listy załączników");
		                	}
		                	
		                	String napisZalaczniki = "";
		                	
		                	// The warning about losing attachments is added only when the lookup
		                	// returned a non-empty list.
		                	if( (listaZalacznikow != null) && (listaZalacznikow.size() > 0) )
		                		napisZalaczniki = "\nZałączniki zostaną utracone.";
		                	
		                    // Wyświetlenie użytkownikowi pytania o potwierdzenie konwersji.
		                    if( !DaneGlobalne.dajKomDlg().potwierdz("Czy na pewno zmienić okres sprawozdawczy?\n" +
		                    		"Spowoduje to konwersję wniosku WND do formatu SOD3." + napisZalaczniki,
		                        	"Pytanie", DaneGlobalne.formularzGlowny) )
		                    {
		                    	// Declining logs the question and throws; the second constructor
		                    	// argument false is passed only on this cancel path.
		                    	DaneGlobalne.dajLogBld().
		                    		loguj("Czy na pewno zmienić okres sprawozdawczy?\n" +
			                    		"Spowoduje to konwersję wniosku WND do formatu SOD3." + "Anulowano operację konwersji.");
		                    	throw new EBrakMozliwosciZapisu("Anulowano operację konwersji.", false);
		                    }
		                    
		                    /** zmiana sposobu wymiany */
		                    PomocnikDOM.ustawWartosc(doc,
		                    		"/wniosek/pytanie/parametry/dokument/@sposobWymiany",
		                    		"E");
		                    
		                    /** usuwanie niepotrzebnych atrybutow */
		                	PomocnikDOM.usunWezel( doc,
		                			"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP" );
		                	
		                	// okresSprawozdawczy is removed here but recreated below from the
		                	// parsed calendar, so okresSpr still holds the original text.
		                	PomocnikDOM.usunWezel( doc,
		                			"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDZ" );
		                	
		                	PomocnikDOM.usunWezel( doc,
		                			"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy" );
		                	
		                	/** operacje DOM - czesc wlasciwa */
		                	String kwota = PomocnikDOM.dajWartosc(doc, 
		            		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem");
		                	
		                    // Calendar.MONTH is zero-based, so adding 1 gives 1..12 and this tests
		                    // for an even month. In this case the amount goes to the second month
		                    // of a pair. Example: an April period gives zaMiesiac1 "0,00",
		                    // zaMiesiac2 = kwota, okresSprawozdawczy = March and
		                    // okresSprawozdawczy2 = the original April text.
		                    if( ((calendar.get(Calendar.MONTH)+1) % 2) == 0)
		                    {
		                		PomocnikWniosku.
		            				utworzObiekt(doc, 
				            		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac1",
				            		"0,00");
		                		
		                		PomocnikWniosku.
		        					utworzObiekt(doc, 
				            		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac2",
				            		kwota);
		                		
		                		// The calendar is moved back one month so the pair starts on the
		                		// preceding odd month. It is not read again after this branch.
		                		calendar.add(Calendar.MONTH, -1);
		                		PomocnikWniosku.
			            			utworzObiekt(doc, 
					            		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
					            		PdFormat.dajStringOkresuSprawozdawczego(calendar.getTime()));
		                		
		                		PomocnikWniosku.
		                			utworzObiekt(doc, 
				                		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2",
				                		okresSpr);
		                    }
		                    else
		                    {
		                		// Odd month: the amount goes to the first month. Example: March
		                		// gives zaMiesiac1 = kwota, zaMiesiac2 "0,00", okresSprawozdawczy
		                		// = the original March text and okresSprawozdawczy2 = April.
		                		PomocnikWniosku.
		                			utworzObiekt(doc, 
		                				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac1",
		        						kwota);
		                		
		                		PomocnikWniosku.
	            					utworzObiekt(doc, 
			                			"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac2",
			                			"0,00");
		                		
		                		calendar.add(Calendar.MONTH, 1);
		                		PomocnikWniosku.
		        					utworzObiekt(doc, 
		        						"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
		        						okresSpr);
		                		
		                		PomocnikWniosku.
		        					utworzObiekt(doc, 
		        						"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2",
		        						PdFormat.dajStringOkresuSprawozdawczego(calendar.getTime()));
		                    }
		                	
		                	// Marks the converted DOM as type version 1.
		                	PomocnikDOM.ustawWartosc(doc,
			                		"/wniosek/pytanie/parametry/dokument/@wersjaTypu",
			                		String.valueOf(1));
		                	
		                	PomocnikWniosku.utworzObiekt(doc, 
				            		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem",
				            		kwota);
		                	
		                	PomocnikDOM.usunWezel( doc,
		                			"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem");
		                	
		                    /* Ustawienie typu dokumentu (korekty) */
		            		String id = PomocnikDOM.dajWartosc(doc, 
		            		"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		            		
		            		String idTypu = PomocnikDOM.dajWartosc(doc, 
		            		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
		            		
		            		// The document becomes a correction when idDokumentuGlownegoTemp is
		            		// not the empty string or rodzajInformacji is "K". A null id also
		            		// passes the first test, since "".equals(null) is false.
		            		if( !"".equals(id) || "K".equals(idTypu) )
		                    {
		            			/* Ustawienie przy pomocy PomocnikDOM wartości "/wniosek/pytanie/parametry/dokument/@idTypu" */
		                        PomocnikDOM.
		                        	ustawWartosc(doc, 
		                        			"/wniosek/pytanie/parametry/dokument/@idTypu", 
		                        			String.valueOf(WniosekWND.dajTypKorekty()));
		                    }
		            		
		            		/** Usunięcie załączników */
		                    new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idDoc);
		                    
		                    /** usuniecie pliku wniosku */
		                    try
		                    {
			                    // Any exception here, including missing index data, is swallowed
			                    // and the boolean from delete() is ignored, so the conversion goes
			                    // on even if the old file remains.
			                    File f = new File(PomocnikIndeksowania.dajInstancje().dajDaneIndeksowe(idDoc).dajPlik());
			                    f.delete();
		                    }
		                    catch(Exception e)
		                    {}
		                    
		                    /** przeindeksowanie */
		                	PomocnikIndeksowania.dajInstancje().przeindeksowanie();
		                	
		                    /** Utworzenie nowego dokumentu */
		                    new KgDokFormularzWnD(dajWniosekDOM());
		                }
		                /** jeżeli wniosek dotyczy danych po roku 2008 to następuje konwersja do nowego wzoru formularza (wersja 4) */
		                else if( calendar.get(Calendar.YEAR) > 2008)
		                {
		                	// Same attachment check as the pre-2008 branch, but the warning only
		                	// mentions WND part II attachments.
		                	Vector listaZalacznikow = null;
		                	
		                	try
		                	{
		                		listaZalacznikow = PomocnikIndeksowania.dajInstancje().dajZbiorIdDlaIdDokumnetuGlownego(idDoc);
		                	}
		                	catch (Exception e)
		                	{
		                		throw new EBrakMozliwosciZapisu("Brak możliwośći określenia listy załączników");
		                	}
		                	
		                	String napisZalaczniki = "";
		                	
		                	if( (listaZalacznikow != null) && (listaZalacznikow.size() > 0) )
		                		napisZalaczniki = "\nZałączniki WND cz.II zostaną utracone.";
		                	
		                    // Wyświetlenie użytkownikowi pytania o potwierdzenie konwersji.
		                    if( !DaneGlobalne.dajKomDlg().potwierdz("Czy na pewno zmienić okres sprawozdawczy?\n" +
		                    		"Od roku 2009 obowiązuje nowy wzór formularza." + napisZalaczniki,
		                        	"Pytanie", DaneGlobalne.formularzGlowny) )
		                    {
		                    	// Unlike the pre-2008 branch, the logged text includes the
		                    	// attachment warning.
		                    	DaneGlobalne.dajLogBld().
		                    		loguj("Czy na pewno zmienić okres sprawozdawczy?\n" +
			                    		"Od roku 2009 obowiązuje nowy wzór formularza." + napisZalaczniki + "Anulowano operację konwersji.");
		                    	throw new EBrakMozliwosciZapisu("Anulowano operację konwersji.", false);
		                    }
		                    
		                    /** zmiana sposobu wymiany */
		                    PomocnikDOM.ustawWartosc(doc,
		                    		"/wniosek/pytanie/parametry/dokument/@sposobWymiany",
		                    		"E");                    
		                    
		                    /** usuwanie niepotrzebnych atrybutow */	                	
		                	PomocnikDOM.usunWezel( doc,
		                			"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDZ" );
		                	
		                	// In this branch liczbaINFDZ and jestINFDZ are dropped, and
		                	// okresSprawozdawczy is kept as it is.
		                	PomocnikDOM.usunWezel( doc,
		                			"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFDZ" );
		                	
		                	// The total is blanked to an empty string rather than removed, so the
		                	// attribute stays in the DOM.
		                	PomocnikDOM.
		                		ustawWartosc( doc, 
		                				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem",
		                				"");
		                	
		                	/** operacje DOM - czesc wlasciwa */
		                	PomocnikDOM.
		                		ustawWartosc(doc,
		                		"/wniosek/pytanie/parametry/dokument/@wersjaTypu",
		                		String.valueOf(4));
		                	
		                    /* Ustawienie typu dokumentu (korekty) */
		            		String id = PomocnikDOM.dajWartosc(doc, 
		            		"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		            		
		            		String idTypu = PomocnikDOM.dajWartosc(doc, 
		            		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
		            		
		            		// Same correction test as above, but the correction type comes from
		            		// WniosekWND4.
		            		if( !"".equals(id) || "K".equals(idTypu) )
		                    {
		            			/* Ustawienie przy pomocy PomocnikDOM wartości "/wniosek/pytanie/parametry/dokument/@idTypu" */
		                        PomocnikDOM.
		                        	ustawWartosc(doc, 
		                        			"/wniosek/pytanie/parametry/dokument/@idTypu", 
		                        			String.valueOf(WniosekWND4.dajTypKorekty()));
		                    }
		            		
		            		/** Usunięcie załączników */
		            		ArrayList<String> listaDokumentow = new ArrayList<String>();
		            		// Only the entry "infdp" is passed to attachment removal, whereas the
		            		// pre-2008 branch calls the two-argument form without a list.
		            		listaDokumentow.add("infdp");
		                    new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idDoc, listaDokumentow);
		                    
		                    /** aktualizacja okresu sprawozdawczego */
		                    PomocnikWniosku.
		            			aktualizujOkresSpr(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp"),
		                                           okresSpr,
		                                           true,
		                                           false);
		                    
		                    /** usuniecie pliku wniosku */
		                    try
		                    {
			                    // Same best-effort file deletion as in the pre-2008 branch;
			                    // failures are ignored.
			                    File f = new File(PomocnikIndeksowania.dajInstancje().dajDaneIndeksowe(idDoc).dajPlik());
			                    f.delete();
		                    }
		                    catch(Exception e)
		                    {}
		                    
		                    /** przeindeksowanie */
		                	PomocnikIndeksowania.dajInstancje().przeindeksowanie();
		                	
		                    /** Utworzenie nowego dokumentu */
		                    new KgDokFormularzWnD4(dajWniosekDOM());
		                }
		                // Okres z roku 2008 - zapis bez konwersji.
		                else
		                {
		                	// A one-element array lets the anonymous traversal below write a value
		                	// that this method can read afterwards.
		                	final String[] okresBiezacy = new String[]{null};
		                	
		                	// Only the first page (strony[0]) is scanned for the period control.
		                	PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
						        {
						            @Override
						            public void wywolaj(IWolacz iw)
						            {
						                // Controls that carry no value are skipped.
						                if( !(iw instanceof IWartoscPola) ) return;
						                IWartoscPola iwp = (IWartoscPola)iw;
						                
						                // The xpath must match exactly. If no control matches,
						                // okresBiezacy[0] stays null and the update below is
						                // skipped.
						                if( "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iwp.dajXpath()) )
						                {
						                	okresBiezacy[0] = iwp.dajWartosc();
						                }
						            }
						        }, DaneGlobalne.cc.strony[0]);
		                	
		                	/** jeżeli zmieniono okres sprawozdawczy to aktualizujemy go */		                	
		                	if( (okresBiezacy[0] != null) && !(okresSpr.equals(DaneGlobalne.poprzedniOkres)) )
		                	{
			                	// The period is updated only when a control was found and the DOM
			                	// period differs from DaneGlobalne.poprzedniOkres. The value
			                	// written is the one read from the control, not okresSpr.
			                	String idDokumentu = PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(), 
			                			"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
			                	
			                	PomocnikWniosku.aktualizujOkresSpr(idDokumentu, okresBiezacy[0], false, false);
		                	}
		                	
		                    // Restores idTypu in the parameters to the type this screen was built
		                    // with (captured from the constructor argument) before the base save
		                    // runs.
		                    DaneGlobalne.biezacyWniosek.dajParametry().put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu));
		                    // The base class save logic runs only on this branch.
		                    super.poZachowaniu();
		                }
		                
		                // Usuniecie podpisu ze wniosku
		                PomocnikDOM.
			                ustawWartosc(doc, 
			                			"/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis",
			                			"");
		
		
		                // Reached by all three branches unless an exception was thrown, after the
		                // signature attribute is emptied. It goes through
		                // DaneGlobalne.biezacyWniosek again, so it acts on whatever object that
		                // field holds at this point.
		                DaneGlobalne.biezacyWniosek.zapiszWniosek(false);  // Zapisanie wniosku
		            }
        };

        // Loads the form definition before any page or control is touched below.
        DaneGlobalne.eh.wczytajDefinicjeWniosku(null);
        DaneGlobalne.cc.usunPanelBoczny();
        PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();
        // A fresh DaneWniosku replaces any data left by an earlier form.
        DaneGlobalne.daneWniosku = new DaneWniosku();
        
        // Map from xpath to initial value, applied to the controls after the definition is loaded.
        // The fill-in date is always today, formatted by PdFormat.
        Hashtable hash = new Hashtable();
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia",
                PdFormat.formatujDate(new Date()));
        
        // A correction presets rodzajInformacji to "K". idTypu goes both into the controls and
        // into the application parameters, so the save hook and the base save see the same type.
        if( typDokumentu == WniosekWND2.dajTypKorekty() )
        {
            hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
            hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
            hash.put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu));
            DaneGlobalne.biezacyWniosek.dajParametry().put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu));
        }
        
        // The presets are applied across all pages, not only the first.
        PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);

        // Class initialisation runs after the presets are in place.
        DaneGlobalne.eh.inicjalizacjaKlasy();
        
        // Save is enabled, and the txData field is disabled so it cannot be edited here; the file
        // constructor fills it in code.
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), true);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, false);
        // Events are attached last, once the controls already hold their initial values.
        DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
    }

    public KgDokFormularzWnD2(Document dom)
    {
        // idTypu must be a numeric string in the DOM. Otherwise parseInt throws
        // NumberFormatException before any data is loaded.
        this(Integer.parseInt(PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idTypu")));
        // DOM values are loaded only after the full setup, overwriting the presets, such as the
        // fill-in date.
        PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);
    }

    public KgDokFormularzWnD2(String plik, boolean bezGuid) throws ENiewaznyIndeks
    {
        // Always starts from the default type, whatever type the file holds; the file's own values
        // are loaded afterwards.
        this();
        // An empty DaneDodatkowe is set first, so the field is not null if loading throws.
        DaneGlobalne.biezacyWniosek.daneDodatkowe = new DaneDodatkowe();
        try
        {
            DaneGlobalne.biezacyWniosek.daneDodatkowe = PomocnikWniosku.wczytajDane(plik, DaneGlobalne.cc.strony);
        }
        catch (ENiewaznyIndeks e)
        {
            // The index exception is rethrown unchanged, leaving the screen partly initialised.
            throw e;
        }
        // The first element of DaneDodatkowe.elementy is cast to String and shown in the disabled
        // txData field.
        DaneGlobalne.cc.panelPrzyciski.txData.setText(
                (String)DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
        // When bezGuid is set, idDokumentuTemp is blanked in every control on every page after the
        // file is loaded.
        if( bezGuid )
        {
            PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
            {
                @Override
                public void wywolaj(IWolacz iw)
                {
                    if( !(iw instanceof IWartoscPola) ) return;
                    IWartoscPola iww = (IWartoscPola)iw;
                    if( "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(iww.dajXpath()) )
                    {
                        iww.ustawWartosc("");
                    }
                }
            }, DaneGlobalne.cc.strony);
        }
    }

    public KgDokFormularzWnD2(String plik) throws ENiewaznyIndeks
    {
        // Delegates with bezGuid false, so the loaded idDokumentuTemp is kept.
        this(plik, false);
    }

    // INTERFEJS AKCJI EKRANOWYCH
    /** Zwrocenie stringa z nazwa ekranu */
    @Override
    public String dajInfo()
    {
        // Fixed screen name returned regardless of document type, correction or not.
        return "FORMULARZ WN-D";
    }

    @Override
    public void akcjaAnuluj()
    {
        // Cancel is delegated entirely to the global handler; this screen keeps no state of its
        // own to undo.
        DaneGlobalne.eh.anuluj();
    }
}
