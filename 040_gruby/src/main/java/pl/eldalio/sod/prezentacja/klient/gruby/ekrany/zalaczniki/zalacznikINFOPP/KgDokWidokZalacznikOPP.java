/*
 * Builds the INF-OPP preview screen for form versions 1 to 4. It puts a version-specific
 * application object on DaneGlobalne, loads the form definition and, for a new document, pre-fills
 * the public aid table from the latest earlier aid files. When that latest file is an INFOPR one,
 * the internal INFOPP file is read first. Both loaders work through a callback on the loaded
 * source document: they add one table row for each aid item granted in the same year as the parent
 * application's reporting period, and write that item's attributes into an XPath-keyed Hashtable
 * under the row number kept in indexTabeliPomocyPublicznej. The public constructors then fill the
 * screen either from a saved file, rebuilding the aid rows and section flags, or from a DOM
 * document. Shared state lives in DaneGlobalne (current screen, application object, pages) and in
 * the row counter that both loaders advance.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.PomocnikInfoppInfopr;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.WniosekINFOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IDaneGotowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLInfoppPanel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLInfoppPanel2;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Podgląd załącznika OPP
 */
public class KgDokWidokZalacznikOPP extends AbsZalacznik {

    /**
     * Single-element lists built from the INFOPP prefix. They are passed to the
     * PomocnikInfoppInfopr lookups that find the latest aid file.
     */
    private static final List<String> OSTATNIA_POMOC_PREFIXY_PP = Arrays.asList(WniosekINFOPP.prefix);
    /**
     * Same for the INFOPR prefix. It is passed together with the INFOPP list, so the general
     * lookup can return a file of either kind.
     */
    private static final List<String> OSTATNIA_POMOC_PREFIXY_PR = Arrays.asList(WniosekINFOPR.prefix);

    /**
     * Ścieżka do pliku ostatniej pomocy publicznej, z którego wczytywane są dane tabeli
     */
    private String sciezka = "";

    /**
     * Ścieżka do pliku ostatniej wewnętrznej pomocy publicznej (INFOPP)
     */
    private String sciezkapp = "";

    /**
     * Flaga, czy tabela pomocy publicznej została już dodana.
     */
    private boolean czyDodaloTabele = false;

    /**
     * Indeks ostatnio dodanego wiersza tabeli pomocy publicznej
     */
    private int indexTabeliPomocyPublicznej = 0;

    /**
     * Common setup for every constructor. wersja picks the application class (1 to 4). czyNowy
     * decides whether earlier aid is copied in. idDokumentuNad names the parent application file
     * used for the year filter. okresWnD selects the form definition and the aid file lookup.
     */
    protected KgDokWidokZalacznikOPP(int wersja, boolean czyNowy, String idDokumentuNad, String okresWnD) {

        // Registers this screen and drops the previous application before a new one is built. The
        // code further down reads and replaces DaneGlobalne.biezacyWniosek.
        DaneGlobalne.ustawBiezacyEkran(this);
        DaneGlobalne.eh.usunStaryWniosek();

        final KgDokWidokZalacznikOPP widok = this;

        // Only the values 1 to 4 create an application object. For any other value no branch runs,
        // and the calls below use whatever DaneGlobalne.biezacyWniosek holds at that point.
        if (wersja == 1) {
            // Anonymous subclass so zmianaStrony can reach this screen through the final local
            // widok.
            final WniosekINFOPP wn = new WniosekINFOPP() {

                @Override
                public void zmianaStrony(boolean ostatnia) {

                    // On reaching the last page the Save button is disabled, unless this screen is
                    // a KgDokFormularzZalacznikOPP. Other pages and the form screen leave the
                    // button as it is.
                    if (!(widok instanceof KgDokFormularzZalacznikOPP) && ostatnia) {
                        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
                    }
                }
            };

            DaneGlobalne.biezacyWniosek = wn;

            // Checkbox handling is switched on only when this object is a
            // KgDokFormularzZalacznikOPP. The plain preview keeps it off.
            wn.obslugaCheckbox = widok instanceof KgDokFormularzZalacznikOPP;

            DaneGlobalne.biezacyWniosek = wn;
        } else if (wersja == 2) {
            // Versions 2, 3 and 4 repeat the version 1 setup with WniosekINFOPP2, WniosekINFOPP3
            // and WniosekINFOPP4. They use the same Save-button rule and the same checkbox flag.
            final WniosekINFOPP2 wn = new WniosekINFOPP2() {

                @Override
                public void zmianaStrony(boolean ostatnia) {

                    if (!(widok instanceof KgDokFormularzZalacznikOPP) && ostatnia) {
                        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
                    }
                }
            };

            DaneGlobalne.biezacyWniosek = wn;

            wn.obslugaCheckbox = widok instanceof KgDokFormularzZalacznikOPP;

            DaneGlobalne.biezacyWniosek = wn;
        } else if (wersja == 3) {
            final WniosekINFOPP3 wn = new WniosekINFOPP3() {

                @Override
                public void zmianaStrony(boolean ostatnia) {

                    if (!(widok instanceof KgDokFormularzZalacznikOPP) && ostatnia) {
                        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
                    }
                }
            };

            DaneGlobalne.biezacyWniosek = wn;

            wn.obslugaCheckbox = widok instanceof KgDokFormularzZalacznikOPP;

            DaneGlobalne.biezacyWniosek = wn;
        } else if (wersja == 4) {
            final WniosekINFOPP4 wn = new WniosekINFOPP4() {

                @Override
                public void zmianaStrony(boolean ostatnia) {

                    if (!(widok instanceof KgDokFormularzZalacznikOPP) && ostatnia) {
                        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
                    }
                }
            };

            DaneGlobalne.biezacyWniosek = wn;

            wn.obslugaCheckbox = widok instanceof KgDokFormularzZalacznikOPP;

            DaneGlobalne.biezacyWniosek = wn;
        }

        // Needs the application object assigned above. The definition is loaded for the period
        // okresWnD before events are attached to it.
        DaneGlobalne.eh.wczytajDefinicjeWniosku(okresWnD);
        // Events are attached only after the definition exists, because they act on the loaded
        // form.
        DaneGlobalne.biezacyWniosek.przypiszZdarzenia();

        DaneGlobalne.cc.usunPanelBoczny();

        PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();

        // Gives each new screen its own DaneWniosku, so values from a previously shown application
        // are not carried over.
        DaneGlobalne.daneWniosku = new DaneWniosku();

        // One-element array so the anonymous IPrzechodzenie can hand the panel back; a local
        // captured by an inner class cannot be reassigned. The loaders use bt[0] to add table
        // rows.
        final CLInfoppPanel2[] bt = {null};
        PomocnikWniosku.przechodzenieKontrolekWal(new IPrzechodzenie() {

            @Override
            public void wywolaj(IWolacz iw) {
            	// Every CLInfoppPanel2 met during the walk overwrites bt[0], so the last one found
            	// is kept. If none exists, bt[0] stays null.
            	if(iw instanceof CLInfoppPanel2) {
            		bt[0] = (CLInfoppPanel2) iw;
            	}
            }
        }, DaneGlobalne.cc.strony);

        Date okres = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
		try {
			okres = dateFormat.parse("01-2001");
		} catch (ParseException e1) {
			DaneGlobalne.dajLogBld().dodajBlad("błąd parsowania - format daty - okres", 0, e1);
		}
        
        // Path of the most recent aid file of either type for the period. An empty string is
        // treated below as "no file".
        sciezka = PomocnikInfoppInfopr.dajSciezkeOstatniejPomocyPublicznej(OSTATNIA_POMOC_PREFIXY_PP, OSTATNIA_POMOC_PREFIXY_PR, okresWnD);
        // Table of XPath keys mapped to values. Both loaders and the defaults below add to it
        // before it is pushed to the pages.
        Hashtable<String,String> hash = new Hashtable<String,String>();
        
		// Matches "INFOPR" in any letter case, e.g. a path holding "infopr". Only then is the
		// latest internal INFOPP file looked up as well.
		if(sciezka.toUpperCase().contains("INFOPR")){
            sciezkapp = PomocnikInfoppInfopr.dajSciezkeOstatniejPomocyPublicznejWewn(OSTATNIA_POMOC_PREFIXY_PP, okresWnD);
        	// Earlier aid is copied only into a new document. The file constructor passes czyNowy
        	// false and never reaches this call.
        	if (!"".equals(sciezkapp) && czyNowy) {
        		// Runs before the general loader. Both advance indexTabeliPomocyPublicznej, so
        		// internal rows take the first table numbers.
        		wczytajPomocWewnZPoprzedniego(idDokumentuNad, bt, hash);
        	}
        }
        
        // The general loader runs whether or not the internal one ran. Its rows continue numbering
        // from where the counter stands.
        if (!"".equals(sciezka) && czyNowy) {
            wczytajPomocZPoprzedniego(idDokumentuNad, bt, hash);
        }

        // Clears parts B, Bv2, C, D and F and the creation date. Hashtable.put replaces an
        // existing value with the same key. These keys are not row keys, so the copied aid rows
        // stay, but any formaPrawna value left by a loader is replaced below.
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b1", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b2", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b3", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b4", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescF/@spolkaAkcyjnaZooKomandytowoAkcyjnaStratyPrzewyzszajaPoloweWysokosciKapitalu", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescF/@spolkaJawnaCywilnaKomandytowaStratyPrzewyzszajaPoloweWysokosciKapitalu", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescF/@podlegaZbiorowemuPostepowaniuWZwiazkuZNiewyplacalnoscia", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescF/@nadalPodlegaRestrukturyzacji", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescF/@przekroczonyWskaznikKapitaluObcegoOrazPokryciaOdsetekDoEBITDA", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@cele", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d1", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d2", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d3", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d4", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d5", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d6", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d7", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@etapy", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@inneInformacje", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@intPomocyUdzielonej", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@maksDopIntPomocy", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@lokalizacja", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowIKwalifikujace", "");
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia", "");
        // Uses a single space, not an empty string, for the legal form. The loaders also put this
        // same value.
        hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", " ");     
    	// Pushes every collected value, both copied rows and defaults, onto the screen pages in
    	// one step.
    	PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
    	
    }
    
	
	/**
	 * Wczytuje dane o pomocy publicznej z ostatniego wniosku informacji o pomocy publicznej.
	 */
    private Hashtable<String, String> wczytajPomocZPoprzedniego (String idDokumentuNad, final CLInfoppPanel2[] bt, Hashtable<String,String> hash) {
        // Returns the callback's table after loading. Returns null if loading throws
        // ENiewaznyIndeks, which is logged. The constructor ignores the return value.
        try {
                // All row copying happens inside daneGotowe, which receives the source aid
                // document. Unqualified hash inside this class resolves to the inherited table
                // field, the same one this.hash names.
                IDaneGotoweZHashtable iDaneGotoweZHashtable = new IDaneGotoweZHashtable(hash) {
                    @Override
                    public void daneGotowe(Document doc) {
                        int ile = 0;
                        String idTypuZalacznika = "";
                        try {
                            // XPath counts the aid items in the source. If a TransformerException
                            // occurs, ile stays 0 and no rows are added.
                            NodeList n = XPathAPI.selectNodeList(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna");
                            ile = n.getLength();
                            
                            // The source document type decides below which field layout is copied.
                            idTypuZalacznika = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
                        } catch (TransformerException e) {
                            DaneGlobalne.dajLogBld().dodajBlad("błąd transformera - wstawianie tabeli pomocy publicznej", 0, e);
                        }
                        
                        // The parent application's reporting period sets the year filter.
                        Document wnd = null;
                        String okresSpr = null;
                		try {
        			        // Tries parent files newest first: wnd6, then wnd5, wnd4, wnd3. For id
        			        // "123" the first path is BASE_DIR + "robocze//wnd6_123_.xml". A try
        			        // that throws ENiewaznyIndeks leaves wnd null, so the next one runs.
        			        wnd = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze//" + "wnd6" + "_" + idDokumentuNad + "_.xml");
        			        okresSpr = PomocnikDOM.dajWartosc(wnd, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        		        } catch (ENiewaznyIndeks e1) {
                        }
                		if (wnd == null) {
                			try {
                				wnd = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze//" + "wnd5" + "_" + idDokumentuNad + "_.xml");
                				okresSpr = PomocnikDOM.dajWartosc(wnd, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                			}catch (ENiewaznyIndeks e1) {
                			}	
                		}
                		if (wnd == null) {
                			try {
                				wnd = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze//" + "wnd4" + "_" + idDokumentuNad + "_.xml");
                				okresSpr = PomocnikDOM.dajWartosc(wnd, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                			}catch (ENiewaznyIndeks e1) {
                			}	
                		}
                		if (wnd == null) {
                			try {
                				wnd = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze//" + "wnd3" + "_" + idDokumentuNad + "_.xml");
                				okresSpr = PomocnikDOM.dajWartosc(wnd, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                			}catch (ENiewaznyIndeks e1) {
                				// Only a failure of the last candidate, wnd3, reports an error
                				// message. The earlier misses are silent.
                				e1.dajKomunikatBledu();
                			}	
                		}
                		
        				// Aid dates are read as "yyyy-MM-dd" and the reporting period as
        				// "MM-yyyy", e.g. "2016-01-05" and "03-2016".
        				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        				SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-yyyy");
        				Date data = null;
        				Date okres = null;
        				try {
							// If okresSpr is missing or unparseable, okres stays null and the year
							// test rejects every row. Nothing is copied.
							if (okresSpr != null) {
								okres = dateFormat2.parse(okresSpr);
							}
						} catch (ParseException e1) {
						}
                        /* dane o podmiocie */
                		
                		PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon","");
                		// After utworzLubUstaw has been given an empty value, the REGON is read
                		// back. If it is empty, the employer parameter is put into the table
                		// instead.
                		PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy","");
                		if ("".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"))) {
                			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
                		}
                		// Resets the legal form to a single space in the table, matching the
                		// constructor's default.
                		hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", " ");
                		if ("".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"))) {
                			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
                		}
                		
                		// XPath positions are 1-based, so i runs from 1 to ile inclusive.
                		for (int i = 1; i <= ile; i++) {  
                			/* data udzielenia */ 
                			String dzienUdzielenia = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@dzienUdzielenia");
                			
                			// data is declared outside the loop. A row whose date is null or
                			// unparseable is therefore judged by the previous row's date; if it is
                			// the first such row, data is null and the row is skipped.
                			try {
        						if (dzienUdzielenia != null) {
        							data = dateFormat.parse(dzienUdzielenia);
        						}
        					} catch (ParseException e) {
        					}
                			
                			// Date.getYear returns year minus 1900, so only the years are
                			// compared. Example: "2016-01-05" against "03-2016" gives 116 == 116
                			// and the row is kept. "2015-06-10" gives 115 and the row is skipped.
                			if (data != null && okres != null && data.getYear() == okres.getYear()) {
	                			// Adds an empty row to the screen table. bt[0] is used with no
	                			// null check, so a CLInfoppPanel2 must exist on the pages.
	                			bt[0].dodajWierszPomocy(false);
	                			// The counter now equals the new row's number. The copy methods
	                			// write table keys under
	                			// pomocPubliczna[indexTabeliPomocyPublicznej] but read the source
	                			// at i. Example: if source rows 1 and 2 fail the year test, source
	                			// row 3 fills table row 1.
	                			indexTabeliPomocyPublicznej++;
	                			
	                			// INFOPP sources are split by wersjaTypu. A source of any other
	                			// type than INFOPP or INFOPR keeps its added row, but the row
	                			// stays empty.
	                			if (String.valueOf(WniosekINFOPP.dajTypWniosku()).equals(idTypuZalacznika)) { 
	                				// Versions 2, 3 and 4 share the v2 layout. Version 1 uses the
	                				// v1 mapping. Any other value, including an empty one, copies
	                				// nothing into the already added row.
	                				if (!("2".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"))) && !("3".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"))) && !("4".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu")))) {
	                					if ("1".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"))) {
	                						pobierzPomocINFOPPv1 (doc, i, dzienUdzielenia);
	                					}          
	                				} else {
	                						pobiezPomocINFOPPv2(doc, i, dzienUdzielenia);
	                				}
	                			}
	                			
	                			else if (String.valueOf(WniosekINFOPR.dajTypWniosku()).equals(idTypuZalacznika)) {       
	            					// For INFOPR sources the fields it has no value for are
	            					// blanked first, then the common fields are copied.
	            					wyczyscWierszTabeliPomocy(doc, i);	            						
	            					pobierzPomocINFOPR(doc, i, dzienUdzielenia);
	            				}
                			}
            			
                    	}
                		// idTypu is deleted from the source document after the loop, so the type
                		// checks above must happen before this point.
                		PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/@idTypu" );
                        
                    }
                    
                    // Blanks podstawaPrawnaB, podstawaPrawnaC, podmiotUdzielajacy and numer in the
                    // source document at the counter's position. Each is deleted and then
                    // recreated as empty. The parameter i is not read.
                    private void wyczyscWierszTabeliPomocy(Document doc, int i) {
						PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaB" );
						PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaB","");
						PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaC" );
						PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaC","");
						PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podmiotUdzielajacy" );
						PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podmiotUdzielajacy","");
						PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@numer" );
						PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@numer","");
						// Also puts the single-space legal form into the table again.
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", " ");
						
					}
                    
                    // Copies the INFOPR date, legal basis, form and gross value into the current
                    // table row. The net value is set equal to the gross value, and the purpose is
                    // left empty.
                    private void pobierzPomocINFOPR(Document doc, int i, String dzienUdzielenia){

        				// The date is read again from source row i, so the dzienUdzielenia
        				// argument is not needed for the value.
        				String dzienUdzieleniaPR = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@dzienUdzielenia");
        				String podstawaPrawna = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawna");
        				String forma = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@forma");
        				String wartoscBruttoZl = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscBruttoZl");
        				String przeznaczenie = "";
        							
        				this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@dzienUdzielenia", dzienUdzieleniaPR);
        				this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawna", podstawaPrawna);
        				this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@forma", forma);
        				this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscBruttoZl", wartoscBruttoZl);
        				this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawna", podstawaPrawna);
        				// The net column gets the gross amount, e.g. a gross value of "1500.00"
        				// also appears as the net value.
        				this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscNettoZl", wartoscBruttoZl);
        				this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@przeznaczenie", przeznaczenie);
        				
        			}
                    
					// Version 1 mapping. Granting body, number, form and gross value go into the
					// table. Parts B to E of the legal basis start empty, and some values are
					// written back into the source document instead of the table.
					private void pobierzPomocINFOPPv1(Document doc, int i, String dzienUdzielenia){
                		
                            // pola uniwersalne
        					String podmiotUdzielajacy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podmiotUdzielajacy");
        					String podstawaPrawna = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawna");
        					String podstawaPrawnaB = "";
        					String podstawaPrawnaC = "";
        					String podstawaPrawnaD = "";
        					String podstawaPrawnaE = "";
        					
        					String numer = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@numer");
        					String forma = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@forma");
        					String wartoscBruttoZl = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscBruttoZl");
        					String przeznaczenie = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@przeznaczenie");
                        
        					this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@dzienUdzielenia", dzienUdzielenia);
        					this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podmiotUdzielajacy", podmiotUdzielajacy);
        							
        					// Only the exact spellings "X306/2009" and "x306/2009" get the fixed
        					// legal-basis texts. Any other number keeps its own podstawaPrawna and
        					// empty B and C.
        					if ("X306/2009".equals(numer) || "x306/2009".equals(numer)) {
        						podstawaPrawna = "Ustawa z dnia 27 sierpnia 1997 r. o rehabilitacji zawodowej i społecznej oraz zatrudnianiu osób niepełnosprawnych (Dz.U. z 2008 r. Nr 14, poz. 92 z późn. zm.)";
        						podstawaPrawnaB = "Art. 26 a-c";
        						podstawaPrawnaC = "ROZPORZĄDZENIE MINISTRA PRACY I POLITYKI SPOŁECZNEJ z dnia 9 stycznia 2009 r. w sprawie miesięcznego dofinansowania do wynagrodzeń pracowników niepełnosprawnych";	
        					}
        					
        					// The legal basis goes into the source document rather than the table,
        					// at position i + indexTabeliPomocyPublicznej. Example: source row 2
        					// copied as table row 1 writes pomocPubliczna[3].
        					PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + indexTabeliPomocyPublicznej) +"]/@podstawaPrawna" );
        					PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + indexTabeliPomocyPublicznej) +"]/@podstawaPrawna", podstawaPrawna);
        							
        					// The B to E parts of the legal basis go to the table, empty unless
        					// the X306/2009 case above filled B and C.
        					this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaB", podstawaPrawnaB);
        					this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaC", podstawaPrawnaC);
        					this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaD", podstawaPrawnaD);
        					this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaE", podstawaPrawnaE);
        					
        					this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@numer", numer);
        					this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@forma", forma);
        					this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscBruttoZl", wartoscBruttoZl);
        					// Version 1 has no separate net value, so the gross amount is used for
        					// both columns.
        					this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscNettoZl", wartoscBruttoZl);
        					// Purpose code "a13", in either case, is mapped to "a12". Any other
        					// code passes through unchanged.
        					if ("a13".equals(przeznaczenie) || "A13".equals(przeznaczenie)) {
        						przeznaczenie = "a12";
        					}
        					// The purpose and net value are deleted and recreated in the source
        					// document at the counter position, not at i. Neither is put into the
        					// table as purpose here.
        					PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@przeznaczenie" );
        					PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@przeznaczenie",przeznaczenie);
        					
        					PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscNettoZl" );
        					PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscNettoZl",wartoscBruttoZl);

                	}

					// Layout for versions 2 to 4. Every attribute, including all legal-basis parts
					// and the separate net value, is copied one to one from source row i into the
					// current table row.
					private void pobiezPomocINFOPPv2(Document doc, int i, String dzienUdzielenia) {
                		// pola uniwersalne
            			String numer = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@numer");
            			String podmiotUdzielajacy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podmiotUdzielajacy");
            			String podstawaPrawna = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawna");
            					
            			String podstawaPrawnaB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaB");
            			String podstawaPrawnaC = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaC");
            			String podstawaPrawnaD = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaD");
            			String podstawaPrawnaE = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaE");
            					
            			String forma = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@forma");
            			String wartoscBruttoZl = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscBruttoZl");
            			// The source's own net value is taken here, unlike version 1 and INFOPR,
            			// which reuse the gross amount.
            			String wartoscNominalnaZl = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscNettoZl");
            					
            			String przeznaczenie = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@przeznaczenie");                    
            					  
            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@dzienUdzielenia", dzienUdzielenia);
            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podmiotUdzielajacy", podmiotUdzielajacy);
            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawna", podstawaPrawna);
            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaB", podstawaPrawnaB);
            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaC", podstawaPrawnaC);
            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaD", podstawaPrawnaD);
            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaE", podstawaPrawnaE);
            					
            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@numer", numer);
            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@forma", forma);
            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscBruttoZl", wartoscBruttoZl);
            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscNettoZl", wartoscNominalnaZl);
            					
            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@przeznaczenie",przeznaczenie);
            			// Removes the legal-form entry from the table. The constructor puts the
            			// single space back before values are pushed to the pages.
            			this.hash.remove("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna");
						
					}    
                    
                };
                // Reads the file at sciezka onto the pages and calls daneGotowe with its document.
                // ENiewaznyIndeks from loading is caught below.
                PomocnikWniosku.wczytajDane(sciezka, DaneGlobalne.cc.strony, iDaneGotoweZHashtable);
                return iDaneGotoweZHashtable.hash;
            } catch (ENiewaznyIndeks e) {
                DaneGlobalne.dajLogBld().dodajBlad("błąd wstawiania - nieważny indeks", 0, e);
            }
        // Reached only after a logged ENiewaznyIndeks.
        return null;
    }

    // wczytywanie pozycji pomocy x306/2009 i SA.40525 z ostatniej wewnętrznej informacji o pomocy publicznej
	private Hashtable<String, String> wczytajPomocWewnZPoprzedniego(String idDokumentuNad, final CLInfoppPanel2[] bt, Hashtable<String,String> hash) {
		// Copies from the latest internal INFOPP file only the items numbered x306/2009 or
		// starting with SA.40525. The date filter and row numbering are the same as in the general
		// loader, and it shares the same counter.
		try {
			IDaneGotoweZHashtable iDaneGotowe = new IDaneGotoweZHashtable(hash){
				@Override
				public void daneGotowe(Document doc) {
					// Empties the table before any row is written. Anything put into it earlier is
					// lost, which is why the constructor runs this loader first on a new table.
					this.hash.clear();
					int ile = 0;
					String idTypuZalacznika = "";
					try {
						NodeList n = XPathAPI.selectNodeList(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna");
						ile = n.getLength();
						idTypuZalacznika = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
					} catch (TransformerException e) {
						DaneGlobalne.dajLogBld().dodajBlad("błąd transformera - wstawianie tabeli pomocy publicznej", 0, e);
					}
					
					Document wnd = null;
					String okresSpr = null;
					
					try {
				        // Same parent-file order as the general loader: wnd6, wnd5, wnd4, wnd3
				        // from the robocze directory. Only the wnd3 failure reports an error.
				        wnd = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze//" + "wnd6" + "_" + idDokumentuNad + "_.xml");
				        okresSpr = PomocnikDOM.dajWartosc(wnd, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
			        } catch (ENiewaznyIndeks e1) {
	                }
	        		if (wnd == null) {
	        			try {
	        				wnd = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze//" + "wnd5" + "_" + idDokumentuNad + "_.xml");
	        				okresSpr = PomocnikDOM.dajWartosc(wnd, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
	        			}catch (ENiewaznyIndeks e1) {
	        			}	
	        		}
	        		if (wnd == null) {
	        			try {
	        				wnd = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze//" + "wnd4" + "_" + idDokumentuNad + "_.xml");
	        				okresSpr = PomocnikDOM.dajWartosc(wnd, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
	        			}catch (ENiewaznyIndeks e1) {
	        			}	
	        		}
	        		if (wnd == null) {
	        			try {
	        				wnd = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze//" + "wnd3" + "_" + idDokumentuNad + "_.xml");
	        				okresSpr = PomocnikDOM.dajWartosc(wnd, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
	        			}catch (ENiewaznyIndeks e1) {
	        				e1.dajKomunikatBledu();
	        			}	
	        		}
	        		
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-yyyy");
					Date data = null;
					Date okres = null;
					try {
						// A missing or unparseable period leaves okres null, so no row passes the
						// year test.
						if (okresSpr != null) {
							okres = dateFormat2.parse(okresSpr);
						}
					} catch (ParseException e1) {
					}
					/* dane o podmiocie */
					
					PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon","");
            		PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy","");
            		// Same REGON and short-name fallback to the employer parameters as in the
            		// general loader.
            		if ("".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"))) {
            			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
            		}
            		if ("".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"))) {
            			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
            		}
					
					for (int i = 1; i <= ile; i++) {
						
						// numer is trimmed with no null check before the filter.
						String numer = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@numer");
						// The filter ignores case and surrounding spaces. " x306/2009 " and
						// "sa.40525(2015/x)" both pass. "SA.40526" does not.
						if (numer.trim().equalsIgnoreCase("x306/2009") || numer.trim().toUpperCase().startsWith("SA.40525")) {
							
							/* data udzielenia */ 
							String dzienUdzielenia = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@dzienUdzielenia");
                			
							try {
								// As in the general loader, a row with a null or unparseable date
								// keeps the previous row's date.
								if (dzienUdzielenia != null) {
									data = dateFormat.parse(dzienUdzielenia);
								}
							} catch (ParseException e) {
							}
						
							// Same-year test as the general loader, e.g. "2016-03-01" against
							// "05-2016" passes.
							if (data != null && okres != null && data.getYear() == okres.getYear()) {
								// Needs bt[0] to hold a CLInfoppPanel2. Each accepted row adds one
								// screen row and moves the shared counter on.
								bt[0].dodajWierszPomocy(false);
								indexTabeliPomocyPublicznej++;
								
								// Only INFOPP sources are copied. Unlike the general loader there
								// is no INFOPR branch, and rows of other types stay empty.
								if (String.valueOf(WniosekINFOPP.dajTypWniosku()).equals(idTypuZalacznika)) { 
				                	if (!("2".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"))) && !("3".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"))) && !("4".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu")))) {
				                		if ("1".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"))) {
				                			// Inline copy of the version 1 mapping, reading from
				                			// source row i and writing table row
				                			// indexTabeliPomocyPublicznej.
				                			String podmiotUdzielajacy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podmiotUdzielajacy");
				            				String podstawaPrawna = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawna");
				            				String podstawaPrawnaB = "";
				                			String podstawaPrawnaC = "";
				                			String podstawaPrawnaD = "";
				            				String podstawaPrawnaE = ""; 
				                			String forma = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@forma");
				                			String wartoscBruttoZl = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscBruttoZl");
				                			String przeznaczenie = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@przeznaczenie");
				                		
				                			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@dzienUdzielenia", dzienUdzielenia);
				                			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podmiotUdzielajacy", podmiotUdzielajacy);
				                					
				                			// Only the exact spellings get the fixed texts. "
				                			// x306/2009 " with spaces passes the filter but keeps
				                			// its own legal basis, and SA.40525 items get none
				                			// here.
				                			if ("X306/2009".equals(numer) || "x306/2009".equals(numer)) {
				                				podstawaPrawna = "Ustawa z dnia 27 sierpnia 1997 r. o rehabilitacji zawodowej i społecznej oraz zatrudnianiu osób niepełnosprawnych (Dz.U. z 2008 r. Nr 14, poz. 92 z późn. zm.)";
				                				podstawaPrawnaB = "Art. 26 a-c";
				                				podstawaPrawnaC = "ROZPORZĄDZENIE MINISTRA PRACY I POLITYKI SPOŁECZNEJ z dnia 9 stycznia 2009 r. w sprawie miesięcznego dofinansowania do wynagrodzeń pracowników niepełnosprawnych";	
				                			}
				                								
				                			// The legal basis is rewritten in the source document
				                			// at position i, not at i plus the counter as in the
				                			// general loader.
				                			PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawna" );
				                			PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawna",podstawaPrawna);
				                								
				                			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaB", podstawaPrawnaB);
				                			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaC", podstawaPrawnaC);
				                			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaD", podstawaPrawnaD);
				                			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaE", podstawaPrawnaE);
				                									
				                			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@numer", numer);
				                			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@forma", forma);
				                			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscBruttoZl", wartoscBruttoZl);
				                			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscNettoZl", wartoscBruttoZl);
				                			if ("a13".equals(przeznaczenie) || "A13".equals(przeznaczenie)) {
				                				przeznaczenie = "a12";
				                			}
				                			
				                			// The purpose is deleted at position i but recreated
				                			// at the counter position. When those differ, the two
				                			// writes touch different rows of the source document.
				                			PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@przeznaczenie" );
				                			PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@przeznaczenie",przeznaczenie);
				                			
				                			PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscNettoZl" );
				                			PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscNettoZl",wartoscBruttoZl);
				                		}          
				                	} else {
				                		// Versions 2 to 4: all attributes, including the separate
				                		// net value, are copied unchanged into the current table
				                		// row.
				                		String podmiotUdzielajacy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podmiotUdzielajacy");
				            			String podstawaPrawna = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawna");
				            					
				            			String podstawaPrawnaB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaB");
				            			String podstawaPrawnaC = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaC");
				            			String podstawaPrawnaD = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaD");
				            			String podstawaPrawnaE = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaE");
				            					
				            			String forma = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@forma");
				            			String wartoscBruttoZl = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscBruttoZl");
				            			String wartoscNominalnaZl = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscNettoZl");
				            					
				            			String przeznaczenie = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@przeznaczenie");                    
				            					  
				            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@dzienUdzielenia", dzienUdzielenia);
				            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podmiotUdzielajacy", podmiotUdzielajacy);
				            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawna", podstawaPrawna);
				            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaB", podstawaPrawnaB);
				            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaC", podstawaPrawnaC);
				            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaD", podstawaPrawnaD);
				            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@podstawaPrawnaE", podstawaPrawnaE);
				            					
				            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@numer", numer);
				            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@forma", forma);
				            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscBruttoZl", wartoscBruttoZl);
				            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@wartoscNettoZl", wartoscNominalnaZl);
				            					
				            			this.hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + indexTabeliPomocyPublicznej +"]/@przeznaczenie",przeznaczenie);
				                		
				                	}
			        			}
							}
						}
					}
				}
			};
			// Loads the internal file at sciezkapp. The callback runs on its document.
			PomocnikWniosku.wczytajDane(sciezkapp, DaneGlobalne.cc.strony, iDaneGotowe);
			// Returns the callback's table. The caller ignores it.
			return iDaneGotowe.hash;
		} catch (ENiewaznyIndeks e) {
			DaneGlobalne.dajLogBld().dodajBlad("błąd wstawiania - nieważny indeks", 0, e);
		}
	return null;
	}


	/**
     * Konstruktor wczytujący załącznik z pliku.
     * @param plik nazwa pliku, z którego wczytywane są dane wniosku
     * @throws ENiewaznyIndeks
     */
    public KgDokWidokZalacznikOPP(String plik, final int wersja, final String podglad, String okresWnD) throws ENiewaznyIndeks {

        // Passes czyNowy false and no parent id, so no earlier aid is copied. The values come from
        // plik instead.
        this(wersja, false, null, okresWnD);

        // Version 1 uses the CLInfoppPanel button and later versions use CLInfoppPanel2. Only the
        // array for the current version gets filled.
        final CLInfoppPanel[] bt1 = {null};
        final CLInfoppPanel2[] bt2 = {null};
        
        final int wersjaWniosku = wersja;

        if (wersja == 1) {
        	// The last matching panel found on the pages wins.
        	PomocnikWniosku.przechodzenieKontrolekWal(new IPrzechodzenie() {

                @Override
                public void wywolaj(IWolacz iw) {
                	if(iw instanceof CLInfoppPanel) {
                		bt1[0] = (CLInfoppPanel) iw;
                	}
                }
            }, DaneGlobalne.cc.strony);
        } else {
        	PomocnikWniosku.przechodzenieKontrolekWal(new IPrzechodzenie() {

                @Override
                public void wywolaj(IWolacz iw) {
                	if(iw instanceof CLInfoppPanel2) {
                		bt2[0] = (CLInfoppPanel2) iw;
                	}
                }
            }, DaneGlobalne.cc.strony);
        }

        // One-element arrays carry the two section flags out of the callback for use after
        // wczytajDane returns.
        final String[] czescB = new String[1];
        final String[] czescC = new String[1];
        // Raw Hashtable of XPath keys to values, filled inside the callback and pushed to the
        // pages.
        final Hashtable hash = new Hashtable();

        // Reads the saved file onto the pages, then lets the callback adjust employer data, flags
        // and the aid table.
        PomocnikWniosku.wczytajDane(plik, DaneGlobalne.cc.strony, new IDaneGotowe() {

            @Override
            public void daneGotowe(Document doc) {

                String idDokNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
                // A non-empty dataWplywu marks the document as sent. That switches the parent file
                // lookup to the sent directory.
                String czyWyslane = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
                String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                String dataUtworzenia = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia");
                
                // For podglad "E" the employer size is copied and, if the creation date is empty
                // or null, the registration date parameter fills it. Otherwise only the size is
                // copied.
                if ("E".equals(podglad)) {
                	String kod = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
                    hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", kod);
                    
                	if ("".equals(dataUtworzenia) || dataUtworzenia == null) {
                		hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia", DaneGlobalne.parametryPrac.dajParametr("dataRejestracji"));
                	}
                } else {
                	String kod = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
                    hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", kod);
                }
                
                // This first push carries only the employer entries collected so far. The aid rows
                // and flags are added to the table later.
                PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);

                Document docNad = null;
               
                // Example path: a sent document with okresSpr "03-2016" and parent id "77" reads
                // BASE_DIR + "wyslane/03-2016/wnd6_77_.xml". A draft reads BASE_DIR +
                // "robocze/wnd6_77_.xml".
                try {
                    if (czyWyslane != null && !"".equals(czyWyslane)) {
                        docNad = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "wyslane/" + okresSpr + "/" + "wnd6" + "_" + idDokNad + "_.xml");
                    } else {
                        docNad = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/" + "wnd6" + "_" + idDokNad + "_.xml");
                    }
                } catch (ENiewaznyIndeks e) {
                }
                
                // The wnd5 attempt runs even when wnd6 loaded. If wnd5 loads too, it replaces
                // docNad; if wnd5 throws, docNad keeps the wnd6 result.
                try {
                    if (czyWyslane != null && !"".equals(czyWyslane)) {
                		docNad = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "wyslane/" + okresSpr + "/" + "wnd5" + "_" + idDokNad + "_.xml");
                    } else {
                    	docNad = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/" + "wnd5" + "_" + idDokNad + "_.xml");
                    }
                } catch (ENiewaznyIndeks e) {
                }
                
                // wnd4, then wnd3, are tried only while no parent document is loaded yet.
                if (docNad == null) {
                	try {
                        if (czyWyslane != null && !"".equals(czyWyslane)) {
                    		docNad = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "wyslane/" + okresSpr + "/" + "wnd4" + "_" + idDokNad + "_.xml");
                        } else {
                        	docNad = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/" + "wnd4" + "_" + idDokNad + "_.xml");
                        }
                    } catch (ENiewaznyIndeks e) {
                    }
				}
                
                if (docNad == null) {
                	try {
                        if (czyWyslane != null && !"".equals(czyWyslane)) {
                    		docNad = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "wyslane/" + okresSpr + "/" + "wnd3" + "_" + idDokNad + "_.xml");
                        } else {
                        	docNad = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/" + "wnd3" + "_" + idDokNad + "_.xml");
                        }
                    } catch (ENiewaznyIndeks e) {
                    	// Only a wnd3 failure is logged. If none of the files load, docNad stays
                    	// null.
                    	DaneGlobalne.dajLogBld().dodajBlad("błąd wczytywania pliku - widok wnd", 0, e);
                    }
				}

                // For podglad "E" the two flags come from the parent application's statement about
                // received or not received aid. Otherwise they come from the attachment itself.
                if ("E".equals(podglad)) {
                    czescB[0] = PomocnikDOM.dajWartosc(docNad, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
                    czescC[0] = PomocnikDOM.dajWartosc(docNad, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
                } else {
                    // Version 1 files keep the flags in zalaczaCzescB and zalaczaCzescC. Later
                    // versions keep them in zalaczaCzescE and zalaczaOswiadczenie.
                    if ("1".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"))) {
                        czescB[0] = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB");
                        czescC[0] = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC");
                    } else {
                        czescB[0] = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
                        czescC[0] = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie");
                    }
                }
                
                String telefon = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej");
				String stanowisko = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej");
				
				// The signer's phone and position are copied to the B-suffixed attributes when the
				// first flag is "T", and to the C-suffixed ones for any other value, including
				// null.
				if ("T".equals(czescB[0])) {
					PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejB",telefon);
					PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejB",stanowisko);
				} else {
					PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejC",telefon);
					PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejC",stanowisko);
				}

                // Same REGON and short-name fallback to the employer parameters as in the loaders.
                PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon","");
                PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy","");
                if ("".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"))) {
                    hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
                }
                if ("".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"))) {
                    hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
                }

                // The table is rebuilt only while this flag is false.
                if (!czyDodaloTabele) {
                    int ile = 0;
                    docNad = DaneGlobalne.biezacyWniosek.dajWniosekDOM();

                    try {
                        // Counts the saved aid items. If a TransformerException occurs it is
                        // logged and ile stays 0, so no rows are created.
                        NodeList n = XPathAPI.selectNodeList(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna");
                        ile = n.getLength();

                        // Presses the version's add button once per saved item, so the screen
                        // table has ile rows before row values are put in.
                        for (int i = 0; i < ile; i++) {
                        	if (wersjaWniosku == 1) {
                        		 bt1[0].doClick();
                        	} else {
                        		 bt2[0].doClick();
                        	}
                           
                        }
                    } catch (TransformerException e) {
                        DaneGlobalne.dajLogBld().dodajBlad("błąd transformera - pomocy publiczna", 0, e);
                    }

                    // The table was built fresh above, so source row i maps directly to table row
                    // i.
                    for (int i = 1; i <= ile; i++) {

                        String dzienUdzielenia = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@dzienUdzielenia");
                        String podstawaPrawna = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawna");
                        String numer = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@numer");
                        String forma = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@forma");
                        String przeznaczenie = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@przeznaczenie");
                        String wartoscBruttoZl = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscBruttoZl");

                        String podmiotUdzielajacy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podmiotUdzielajacy");

                        // The section flags are set inside the loop, once per row with the same
                        // values each time. E and the statement take the flags read above, the
                        // other parts get "T", and zlaWersja gets "N".
                        hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB", "T");
                        hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC", "T");
                        hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD", "T");
                        hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE", czescB[0]);
                        hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescF", "T");
                        hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie", czescC[0]);
                        hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja", "N");

                        // Version 1 rows: the legal basis may be replaced by fixed text, the
                        // purpose "a13" becomes "a12", the net value copies the gross, and parts B
                        // to E are written empty.
                        if ("1".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"))) {
                            String podstawaPrawnaB = "";
                            String podstawaPrawnaC = "";
                            String podstawaPrawnaD = "";
                            String podstawaPrawnaE = ""; 
                            // The X306/2009 text is chosen only for the two exact spellings.
                            if ("X306/2009".equals(numer) || "x306/2009".equals(numer)) {
                        		podstawaPrawna = "Ustawa z dnia 27 sierpnia 1997 r. o rehabilitacji zawodowej i społecznej oraz zatrudnianiu osób niepełnosprawnych (Dz.U. z 2008 r. Nr 14, poz. 92 z późn. zm.)";
                        		podstawaPrawnaB = "Art. 26 a-c";
                        		podstawaPrawnaC = "ROZPORZĄDZENIE MINISTRA PRACY I POLITYKI SPOŁECZNEJ z dnia 9 stycznia 2009 r. w sprawie miesięcznego dofinansowania do wynagrodzeń pracowników niepełnosprawnych";	
                            }
                            // Matched after trimming and ignoring case, so " sa.40525(2015/x) "
                            // selects the second fixed text.
                            if ("SA.40525(2015/X)".equalsIgnoreCase(numer.trim())) {
                        		podstawaPrawna = "Ustawa z dnia 27 sierpnia 1997 r. o rehabilitacji zawodowej i społecznej oraz zatrudnianiu osób niepełnosprawnych (Dz.U. z 2011 r., Nr 127, poz. 721 ze "
                        				+" zm.) ";
                        		podstawaPrawnaB = "Art. 26 a-c";
                        		podstawaPrawnaC = "Rozporządzenie Ministra Pracy i Polityki Społecznej z dnia 23 grudnia 2014 r. w sprawie miesięcznego dofinansowania do wynagrodzeń pracowników niepełnosprawnych (Dz. U. poz. 1988)";
                        	}
                            if ("a13".equals(przeznaczenie) || "A13".equals(przeznaczenie)) {
                            	przeznaczenie = "a12";
                            }
                            
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@dzienUdzielenia", dzienUdzielenia);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podmiotUdzielajacy", podmiotUdzielajacy);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawna", podstawaPrawna);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaB", "");
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaC", "");
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaD", "");
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaE", "");
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@numer", numer);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@forma", forma);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscBruttoZl", wartoscBruttoZl);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscNettoZl", wartoscBruttoZl);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@przeznaczenie", przeznaczenie);
                        } else if ("2".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"))) {
                            String podstawaPrawnaB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaB");
                            String podstawaPrawnaC = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaC");
                            String podstawaPrawnaD = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaD");
                            String podstawaPrawnaE = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaE");

                            String wartoscNominalnaZl = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscNettoZl");

                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@dzienUdzielenia", dzienUdzielenia);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podmiotUdzielajacy", podmiotUdzielajacy);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawna", podstawaPrawna);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaB", podstawaPrawnaB);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaC", podstawaPrawnaC);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaD", podstawaPrawnaD);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaE", podstawaPrawnaE);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@numer", numer);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@forma", forma);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscBruttoZl", wartoscBruttoZl);
                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscNettoZl", wartoscNominalnaZl);

                            hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@przeznaczenie",przeznaczenie);
                        }
                    }
                }
            }
            
        });

        // A fresh DaneDodatkowe stays on the application if the read below throws. The exception
        // then leaves this constructor.
        DaneGlobalne.biezacyWniosek.daneDodatkowe = new DaneDodatkowe();

        try {
            // The file is read a second time, this time for the extra data object that the method
            // returns.
            DaneGlobalne.biezacyWniosek.daneDodatkowe = PomocnikWniosku.wczytajDane(plik, DaneGlobalne.cc.strony);
        } catch (ENiewaznyIndeks e) {
            throw e;
        }

        // Only for podglad "E" are the section flags set again and the whole table pushed once
        // more. That push includes the aid rows added inside the callback.
        if ("E".equals(podglad)) {
            hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB", "T");
            hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC", "T");
            hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD", "T");
            hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE", czescB[0]);
            hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescF", "T");
            hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie", czescC[0]);
            hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja", "N");

            PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);

        }
    }

    /**
     * Konstruktor wczytujący dane wniosku z dokumentu DOM.
     * @param dom dokument z danymi wniosku
     */
    public KgDokWidokZalacznikOPP(Document dom, int wersja, String okresWnD) {

        // czyNowy true, so the latest earlier aid is copied into the table before the DOM values
        // are applied.
        this(wersja, true, null, okresWnD);

        // Fills the pages from dom after the defaults and copied aid have been pushed. Values
        // present in dom are applied last.
        PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);
    }

    /**
     * Zwraca opis ekranu
     */
    @Override
    public String dajInfo() {

        // Title of this screen.
        return "PODGLĄD INF-OPP";
    }
}
