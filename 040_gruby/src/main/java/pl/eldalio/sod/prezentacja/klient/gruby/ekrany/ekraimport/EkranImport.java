/*
 * Builds the import screen: a list of files from the import directory, checks on its contents that
 * gate the OK button, and a registered page whose validation performs the import. The constructor
 * clears the current request and side panel, adds itself through DaneGlobalne.cc, sizes the list
 * and shows any errors the list reports. On validation, the selected main files are matched by
 * filename prefix with attachment files from the import directory. Both are then handed to
 * ImportowaniePliku, together with an error list that is cleared on each attempt. Cancelling is
 * passed to DaneGlobalne.eh.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekraimport;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KontenerKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLListaPlikow;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.ImportowaniePliku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Panel zawierający listę plików do wyboru oraz zależne od nich załączniki, by wykonać import do bazy danych.
 */
public class EkranImport extends JPanel implements IEkran {
    
    /** Lista plików do zaimportowania */
    private CLListaPlikow listaPlikow = new CLListaPlikow();
	
	/**
	 * Konstruktor klasy.
	 */
	public EkranImport() {
	    // Final so the page's walidacja can reuse it; it is cleared at the start of each
	    // validation and passed to ImportowaniePliku.
	    final Vector listaBledow = new Vector();
	    
	    // W przypadku importu nieważny jest rodzaj wniosku - wystarczy usunąć obecne dane
	    DaneGlobalne.eh.usunStaryWniosek();
		DaneGlobalne.cc.usunPanelBoczny();
		setBackground(DaneGlobalne.kolorKlienta);
		// With no layout manager, the file list must be placed with explicit bounds below.
		setLayout(null);
		DaneGlobalne.cc.dodaj(this);
		
	    // The list takes the full main form height and the form width less 20 pixels.
	    listaPlikow.setBounds(0, 0, KontenerKontrolek.szerokoscFormularzaGlownego - 20, KontenerKontrolek.wysokoscFormularzaGlownego);
	    add(listaPlikow);
	    
	    // Przycisk OK jest dostępny tylko wtedy, gdy lista plików nie zgłasza błędów
	    DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskOK(),!listaPlikow.dajBledy());
	    
		// Each of the two directory checks shows an error dialog and writes the same text to the
		// error log; the second check runs even when the first one has failed.
		if (listaPlikow.dajBledy()) {
		    DaneGlobalne.dajKomDlg().pokaz("W katalogu 'Import' może być tylko jeden dokument INFD, WND lub WNU", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
		    DaneGlobalne.dajLogBld().dodajBlad("W katalogu 'Import' może być tylko jeden dokument INFD, WND lub WNU",0, null);
		}
	    
		if (listaPlikow.dajBladInfugZWnuv2()) {
	        DaneGlobalne.dajKomDlg().pokaz("W katalogu 'Import' nie może być załącznik INFUG wraz z wnioskiem WNUv2", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
    	    DaneGlobalne.dajLogBld().dodajBlad("W katalogu 'Import' nie może być załącznik INFUG wraz z wnioskiem WNUv2",0, null);
		}
		
    	String komunikat = "";
	    if (!"".equals(komunikat)) {
	        DaneGlobalne.dajKomDlg().pokaz(komunikat, KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
    	    DaneGlobalne.dajLogBld().dodajBlad(komunikat,0, null);
	    }
		
		DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
	        public String idStrony() { return dajInfo(); }
            public void odtworzEkran() {}	        
	        public boolean walidacja() {
	            // array of filenames of main files being imported.
	            String[] pliki = listaPlikow.dajZaznaczone();

	            // clear previous error
	            listaBledow.clear();
	            Hashtable zalaczniki = dajZalaczniki(pliki);
	            
	            // With no files selected, the user is informed and validation fails, so the page
	            // is not left and nothing is imported.
	            if (pliki.length == 0) {
	                DaneGlobalne.dajKomDlg().pokaz("Import plików:\nNie zaznaczono plików do importu", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
        	        DaneGlobalne.dajLogBld().loguj("Import plików:\nNie zaznaczono plików do importu");
	                return false;
	            }
	            
	            // Imports the selected main files with their matched attachments; the result
	            // decides both the message and the return value.
	            ImportowaniePliku ip = new ImportowaniePliku(DaneGlobalne.ramkaAppleta, pliki, listaBledow, zalaczniki, listaPlikow);
	            if (ip.jestOK()) {
	                // Only a successful import shows a dialog; otherwise the count goes to the log
	                // alone.
	                DaneGlobalne.dajKomDlg().pokaz("Import plików;\nZaimportowano " + ip.dajIloscPlikow() + " plików.", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
        	        DaneGlobalne.dajLogBld().loguj("Import plików;\nZaimportowano " + ip.dajIloscPlikow() + " plików.");
	            } else {
        	        DaneGlobalne.dajLogBld().loguj("Import plików;\nZaimportowano " + ip.dajIloscPlikow() + " plików.");
	            }
	            
	            return ip.jestOK();
	        }
	    });
	}

	/**
	 * Metoda znajduje załączniki w katalogu 'import' i informuje, które będą zaimportowane razem z danym wnioskiem.
	 *
	 * @param pliki nazwy importowanych plików wniosków głównych
	 */
    protected Hashtable dajZalaczniki(String[] pliki) {
        // Maps a main request type key (infd, wnd2 to wnd6, wnu) to a Vector of attachment file
        // names. A key is present only when at least one attachment matched it, so the table is
        // empty when none did.
        final Hashtable zalaczniki = new Hashtable();
        
        // The array returned by list is not used; the filter's accept method fills zalaczniki as a
        // side effect while the directory is scanned.
        PomocnikWniosku.dajKatalogImport().list(new FilenameFilter() {
            boolean hasINFD = false; 
        	boolean hasWND2 = false;
        	boolean hasWND3 = false;
        	boolean hasWND4 = false;
        	boolean hasWND5 = false;
        	boolean hasWND6 = false;
        	boolean hasWNU  = false;
        	boolean hasWNU2 = false;
        	
            {
                // The instance initializer runs when the filter is created, before list calls
                // accept, so the flags already reflect the selected main files.
                rozpoznajTypyWnioskowGlownych();
            }
            
            public boolean accept(File dir, String name) {
                try {
                	StringTokenizer st = new StringTokenizer(name, "_");
                	
                	// Only names with exactly three underscore-separated parts are considered; for
                	// example a_b_c.xml passes and a_b.xml does not.
                	if (st.countTokens() != 3) return false;
                	
                    // The first part, lowercased, is the attachment prefix compared with each
                    // request type's prefix.
                    String prefix = st.nextToken().toLowerCase();
                    // Checks run in a fixed order and the first match wins, so a file is filed
                    // under one key only. An INFDP file goes to infd when an INFD request is
                    // selected, even if a WND2 request is selected too. An INFOPP file goes to the
                    // first of wnd3 to wnd6 that is selected.
                    if  (hasINFD && 
                    	 (WniosekINFDP.prefix.equals(prefix) 
                    	 || 
						 WniosekINFDZ.prefix.equals(prefix))
						 ) {
						 
                    	dodajZalacznik(name,"infd");
                    	return true;
                    }
                    
                    if (hasWND2 &&
                        (WniosekINFDP.prefix.equals(prefix) ||
                         WniosekINFDZ3.prefix.equals(prefix))) {
                        
                         	dodajZalacznik(name,"wnd2");
                        	return true;
                    }
                    
					// From WND3 on, each version pairs its own literal infdp prefix with the
					// shared INFOPP attachment prefix.
					if (hasWND3 &&
					     ("infdp5".equals(prefix) ||
					      WniosekINFOPP.prefix.equals(prefix))) {
					      
					    	dodajZalacznik(name,"wnd3");
					    	return true;
					}

					if (hasWND4 &&
					     ("infdp6".equals(prefix) ||
					      WniosekINFOPP.prefix.equals(prefix))) {
					      
					    	dodajZalacznik(name,"wnd4");
					    	return true;
					}
					

					if (hasWND5 &&
					     ("infdp7".equals(prefix) ||
					      WniosekINFOPP.prefix.equals(prefix))) {
					      
					    	dodajZalacznik(name,"wnd5");
					    	return true;
					}

					if (hasWND6 &&
					     ("infdp8".equals(prefix) ||
					      WniosekINFOPP.prefix.equals(prefix))) {
					      
					    	dodajZalacznik(name,"wnd6");
					    	return true;
					}

					if (hasWNU &&
					     (WniosekINFUP.prefix.equals(prefix) ||
					      WniosekINFUZ.prefix.equals(prefix) ||
					      WniosekINFUA.prefix.equals(prefix) ||
					      WniosekINFUG.prefix.equals(prefix))) {
						 
					    	dodajZalacznik(name,"wnu");
					    	return true;
					}

					return false;
				} catch (Exception e) {
					return false;
				}
            }

            private void dodajZalacznik(String plik, String typWnioskuGlownego) {
                Vector v = null;
                // Creates the Vector on first use of a key, then appends the file name to it.
                if ( (v = (Vector)zalaczniki.get(typWnioskuGlownego)) == null) {
                    zalaczniki.put(typWnioskuGlownego, v = new Vector());
                }
                v.add(plik);
            }

            private void rozpoznajTypyWnioskowGlownych() {
                // Sets one flag per main file from the text before its first underscore; for
                // example wnd3_x_y.xml sets hasWND3. Names that yield no token are skipped.
                for (int i = 0; i < pliki.length; i++) {
                    StringTokenizer st = new StringTokenizer(pliki[i],"_");
                    if (st.countTokens() == 0) continue;
                    String prefix = st.nextToken().toLowerCase(); 
                    // Prefixes must match exactly; one that matches none of these leaves every
                    // flag unchanged.
                    if ("infd".equals(prefix))
                        hasINFD = true;
                    else
                       if ("wnd2".equals(prefix))
                           hasWND2 = true;
                       else
                           if ("wnd3".equals(prefix))
                               hasWND3 = true;
                           else
                               if ("wnd4".equals(prefix))
                                   hasWND4 = true;                           
                               else
                                   if ("wnd5".equals(prefix))
                                       hasWND5 = true;                           
                                   else
                                       if ("wnd6".equals(prefix))
                                           hasWND6 = true;                           
                                       else
					                       if ("wnu".equals(prefix))
					                         hasWNU = true;
                }
            }
            
        });
        
    	return zalaczniki;
    }

    @Override
    public String dajInfo() {
    	// Also used as the id of the page registered in the constructor.
    	return "IMPORT dokumentów";
    }
    
	@Override
	public void akcjaAnuluj() {
	    DaneGlobalne.eh.anuluj();
	}
    
}
