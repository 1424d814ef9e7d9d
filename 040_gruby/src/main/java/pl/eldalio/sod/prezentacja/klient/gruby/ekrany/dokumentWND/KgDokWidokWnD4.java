/*
 * Shows a saved Wn-D document read-only and hosts a side panel of actions on it: opening its
 * attachment list, returning to editing, printing, going back, and two send paths that pass
 * different signing arguments. Each constructor ends in poKonstruktorze, which installs the panel,
 * disables the save button and locks the fields, so this screen does not edit data itself. The
 * button handlers work on DaneGlobalne.biezacyWniosek and its DOM, which they share with the rest
 * of the client. Both send handlers run the same chain: save, check the document version, store,
 * check INF-oPP/INF-oPR and INF-D-P attachments against the statement fields, the PKD code and the
 * declared count, validate each INF-D-P through dodatkowaWalidacjaNipPeselIPlec, and only then
 * send and rebuild the list screen.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnd.KgDokWidokListaWnD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.WniosekINFOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLPanelBoczny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.Komunikat;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenadzerKwotyMinimalnej;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.DaneOZalacznikachDofinansowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Read-only subclass of KgDokFormularzWnD4: the parent loads the document, and this class adds
 * only the side panel, the locking of fields and the IStanEkranu snapshot built in dodajStrone.
 */
public class KgDokWidokWnD4  extends KgDokFormularzWnD4 {
	
	/**
	 * Side panel whose handlers read DaneGlobalne.biezacyWniosek at click time, not at
	 * construction, so each click acts on whatever document is current at that moment.
	 */
	public class PanelKgDokFormularzWnD extends CLPanelBoczny{

        private PdButton btnZalaczniki = new PdButton("Załączniki");
        private PdButton btnEdycja = new PdButton("Edycja");
        /**
         * An HTML caption lets the long text wrap and centre inside the 90-pixel-wide button; the
         * same is done for the other two long captions.
         */
        private PdButton btnWyslij= new PdButton("<html><center>Wyślij z podpisem PFRON</center></html>");
        private PdButton btnWyslijCK= new PdButton("<html><center>Wyślij z podpisem kwalifikowanym</center></html>");
        private PdButton btnPowrot = new PdButton("Powrót");
        private PdButton btnDrukuj = new PdButton("Drukuj");
        private PdButton btnDrukujDoPliku = new PdButton("<html><center>Drukuj do pliku");

        /**
         * Pozwala na dostęp do przycisku Wyślij
         * @return przycisk Wyślij
         */
        public PdButton dajBtnWyslij(){
            // Only this button, btnZalaczniki and btnPowrot have getters; the edit, print and
            // qualified-signature buttons can be reached only inside the panel.
            return btnWyslij;
        }

        /**
         * Pozwala na dostęp do przycisku Załączniki
         * @return przycisk Załączniki
         */
        public PdButton dajBtnZalaczniki(){
            return btnZalaczniki;
        }

        /**
         * Pozwala uzyskać dostęp do przycisku Powrót
         * @return przycisk Powrót
         */
        public PdButton dajBtnPowrot(){
        	return btnPowrot;
        }

        public PanelKgDokFormularzWnD(){
            // Positions are absolute: buttons are 50 pixels tall and sit 60 pixels apart (y = 60,
            // 120, … 420), so a new button needs its own 60-pixel slot or the stack overlaps.
            btnZalaczniki.setBounds(5,60,90,50);  
            btnEdycja.setBounds(5,120,90,50); 
            btnWyslij.setBounds(5,180,90,50);
            // This button is 4 pixels wider and starts 2 pixels further left, so its centre stays
            // at x = 50 like the others (3 + 94 / 2 = 5 + 90 / 2 = 50); zero margins leave more
            // room for its longer caption.
            btnWyslijCK.setBounds(3, 240, 94, 50);
            btnWyslijCK.setMargin(new Insets(0,0,0,0));
            btnPowrot.setBounds(5,300,90,50);
            btnDrukuj.setBounds(5, 360, 90, 50);
            btnDrukujDoPliku.setBounds(5, 420, 90, 50);

            // Every button is added before its listener is attached; the order of add calls does
            // not affect placement because each has explicit bounds.
            add(btnZalaczniki);
            add(btnEdycja);
            add(btnWyslij);
            add(btnWyslijCK);
            add(btnPowrot);
            add(btnDrukuj);
            add(btnDrukujDoPliku);
            
            btnZalaczniki.setFocusable(true);   
            btnEdycja.setFocusable(true);
            btnWyslij.setFocusable(true);
            btnWyslijCK.setFocusable(true);
            btnPowrot.setFocusable(true);
            btnDrukuj.setFocusable(true);
            btnDrukujDoPliku.setFocusable(true);

            btnZalaczniki.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					// Version and type are parsed before anything is removed, so an empty or
					// non-numeric @wersjaTypu or @idTypu makes Integer.parseInt throw while the
					// current screen is still intact.
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// The returned id is the value the attachment list later asks for through
					// IParametry.
					String idDokumentu = PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idTypu"));
		            // usuwamy boczne i wnioski
		            DaneGlobalne.cc.usunPanelBoczny(); 
		            // Order matters: the current panel and document are removed first, the new
		            // list is added and then inicjalizacjaKlasy runs, and dodajStrone comes last
		            // with the DOM read at the start of this handler.
		            DaneGlobalne.eh.usunStaryWniosek();
					
					// Anonymous classes capture only final or effectively final locals; the
					// explicit final copy makes that hold for the IParametry below.
					final String idDokumentuNad = idDokumentu;
					KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(wersja, idTypu, null);
					lista.ustawParametryWejsciowe(new IParametry() {
						public Object dajParametry() {
							// Returns the same id object on every call, so the list always sees
							// the document that was current when the button was pressed.
							return idDokumentuNad;
						}
            		});
					DaneGlobalne.cc.dodaj(lista); 
					DaneGlobalne.eh.inicjalizacjaKlasy();
					// dodajStrone turns this DOM into an XML string at once, so the preview can be
					// rebuilt later even after another document has become current.
					dodajStrone(doc);
				}
            	
            });

            // edycja
            btnEdycja.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// The signature attribute is blanked in the shared DOM before the form is
					// built on that same DOM, so the editing form starts with an empty @podpis.
					PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
		            new KgDokFormularzWnD4(doc);

		            // Field availability and DaneGlobalne.poprzedniOkres both come from the
		            // reporting period of the document that is being edited.
		            KgDokWidokListaWnD.inicjalizujDostepnoscPolaWND(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
		            DaneGlobalne.poprzedniOkres=PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		            // przypiszZdarzenia runs last, after the form has been built and its fields
		            // configured.
		            DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
				}
            	
            });
            
            btnDrukuj.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					String idDokumentu = DaneGlobalne.biezacyWniosek.dajIdDokumentu();
					
					// Printing and printing to file differ only in the boolean passed to
					// przygotowanieWydruku: true here, false for the file variant.
					PomocnikWydrukow.przygotowanieWydruku(idDokumentu, true);
				}
            	
            });
            
            btnDrukujDoPliku.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					// Same call as the print button, with false as the second argument.
					PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(), false);
				}
            	
            });
            
            // powrót
            btnPowrot.addActionListener(new ActionListener(){

                // metoda zdarzeniowa realizująca wciśnięcie przycisku Powrót
                public void actionPerformed(ActionEvent e) {

                    // powrót do listy
                    DaneGlobalne.eh.anuluj();
                }
            });

            // wysylanie
            btnWyslij.addActionListener(new ActionListener(){

                // metoda zdarzeniowa realizująca wciśnięcie przycisku Wyślij
                public void actionPerformed(ActionEvent e) {

                    // zapis
                    if(!DaneGlobalne.eh.zapiszWniosek()) return;
                    // wysyłanie
                        Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
                        // zapiszWniosek returning false ends the handler before any check runs;
                        // from here every step below assumes the save succeeded.
                        PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                        
                        	// dobor wersji 
                            int wersjaAktualna = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
                            
                            // rodzaj is used only for the version lookup and may be replaced
                            // below; the "K" check further down reads the kind again from the DOM.
                            String rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                            // kod comes from @wielkoscPracodawcy and is compared with "4" in
                            // several of the checks below and passed to dajIdZalacznikowInfopp.
                            String kod = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");//Beneficjent
                            // A decimal comma is turned into a dot before parsing, so "12,5"
                            // becomes 12.5; an empty value makes the BigDecimal constructor throw
                            // and ends the handler.
                            BigDecimal liczbaEtatow= new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni").replace(',', '.'));
                            String kodPkd="";
                            	// The document's own PKD is preferred; it is the only input to the
                            	// sector checks further down.
                            	kodPkd = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
                            	// jezeli brak kodu PKD na dokumencie, pobierz go z parametrow pracodawcy
                            	if("".equals(kodPkd))
                            	{
                            		// Fallback when the document has no PKD: the employer
                            		// parameter "pkd" is used instead.
                            		kodPkd = DaneGlobalne.parametryPrac.dajParametr("pkd");
                            	}	
                            
				            // idTypu may be replaced below and is also the value compared with 9
				            // in the INF-D-P sum check.
				            int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idTypu"));
                            if("K".equals(rodzaj))
                            {
                            	// A correction (rodzaj "K") is looked up under the correction type
                            	// from WniosekWND4 and with rodzaj "Z", so both kinds go through
                            	// the same dajNumerWersji rules.
                            	idTypu = WniosekWND4.dajTypKorekty();
                            	rodzaj = "Z";
                            }
							
							// One-element array so the anonymous IPrzechodzenie can write the
							// period back; it stays null if no control on the first page has that
							// XPath.
							final String[] okresBiezacy = {null};

							// The period comes from the live control on the first page of
							// DaneGlobalne.cc.strony, not from the DOM, so the target version
							// follows the value shown in the field.
							PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

								public void wywolaj(IWolacz iw) {
									// Only IWartoscPola controls expose dajXpath and dajWartosc,
									// so every other control is skipped.
									if(!(iw instanceof IWartoscPola))
										return;
				                	IWartoscPola iwp = (IWartoscPola)iw;
									if("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iwp.dajXpath())) {
										// If more than one control matched, the last one visited
										// would win.
										okresBiezacy[0] = iwp.dajWartosc();
									}
									
								}
								
							}, DaneGlobalne.cc.strony[0]);
                            
                            

                            // Target version for the type, kind and period; e.g. a stored
                            // @wersjaTypu of 3 against a target of 4 stops the send with the
                            // message below.
                            int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresBiezacy[0]);

                            if(wersjaAktualna != wersjaDocelowa) {

                                // Every blocking check in this handler follows the same pattern:
                                // show the message with pokaz, write the same text through
                                // dodajBlad, then return without sending.
                                DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br>" +
                                        "<b>Należy wykonać ponowną edycję dokumentu.</b></html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                                DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br>" +
                                        "<b>Należy wykonać ponowną edycję dokumentu.</b></html>", 0, null);
                                return;
                            }
                            // zapisanie wniosku
                            DaneGlobalne.biezacyWniosek.zachowajWniosek();
                            // zachowajWniosek and poZachowaniu run only once the version matches;
                            // any later check can still stop the send, but the document stays
                            // stored.
                            DaneGlobalne.biezacyWniosek.poZachowaniu();
                            
                            // sprawdzanie czy ma byc zalacznik INF-oPP oraz czy typ inrddpz na wniosku ma poprawny numer
                            PomocnikDOM.ustawIdJezeliPotrzeba(doc);
                        	

                            // Statement flags compared with "T" and "N" below; any other value,
                            // including empty, counts as neither.
                            String wndCzescB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
                            String wndCzescC = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
                            boolean czyTylkoZAZ = false;
                            // idDokumentuTemp is the key for both the attachment count and the
                            // INF-oPP/INF-oPR data.
                            String idWniosku = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

                            // ile[0] is the number of entered INF-D-P attachments, compared later
                            // with the declared @liczbaINFDP.
                            int[] ile = PomocnikWniosku.ileZalacznikow(idWniosku);
                                // lista supplies the flags, versions, attachment ids and INF-D-P
                                // totals that every following check reads.
                                DaneOZalacznikachDofinansowania lista = PomocnikWniosku.dajIdZalacznikowInfopp(idWniosku, kod);
                            		
                                // From here wersjaDocelowa holds the target for the attached
                                // INF-oPP, or else INF-oPR, always with kind "Z" and the same
                                // period; with neither attached it keeps the Wn-D value, which no
                                // later check then reads.
                                if(lista.czyJestInfopp)
                                	wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPP3.dajTypWniosku(), "Z", okresBiezacy[0]);
                                else
                                if(lista.czyJestInfopr)
                                	wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPR.dajTypWniosku(), "Z", okresBiezacy[0]);
                                
                                // Either statement ticked requires one of the two information
                                // attachments; e.g. B = "T" and C = "N" with neither attached
                                // stops here.
                                if(("T".equals(wndCzescB) || "T".equals(wndCzescC))&& !lista.czyJestInfopp && !lista.czyJestInfopr)
				                {
					            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\n" +
				            			"zaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\n" +
					            			"zaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", 0, null);
					                return;
                                }

				                // Both information attachments at once are refused whatever the
				                // PKD code is.
				                if(lista.czyJestInfopp && lista.czyJestInfopr)
				                {
					            	DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>", 0, null);
					                return;
				                }                          	
                            

                            
				                boolean czRybolowstoRolnictwo = false;
				                boolean czyRybolowsto = false;
				                boolean czyRolnictwo = false;
				                
				                
				                czRybolowstoRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd);
				                // Each sector is asked separately: INF-oPR needs either the
				                // "Rybolowstwo" or the "Rolnictwo" sector, while INF-oPP is
				                // refused only for "Rybolowstwo", so a "Rolnictwo" PKD passes with
				                // either attachment.
				                czyRybolowsto = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd, "Rybolowstwo");
				                czyRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd, "Rolnictwo");
				                
				                if(lista.czyJestInfopr && !(czyRybolowsto||czyRolnictwo)){
					            	DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPR, podczas gdy kod PKD<br>wskazuje na działalności poza sektorem rybołówstwa i/lub rolnictwa." +
				            			"Należy usunąć załącznik INF-oPR i dołączyć załącznik INF-oPP.</html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>", 0, null);
					                return;
				                }
				                
				                if(lista.czyJestInfopp && czyRybolowsto){
					            	DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPP, podczas gdy kod PKD<br>wskazuje na działalności w sektorze rybołówstwa." +
				            			"Należy usunąć załącznik INF-oPP i dołączyć załącznik INF-oPR.</html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>", 0, null);
					                return;
				                }
                            


				    			// The attachment's own version must equal the target computed for
				    			// its type; e.g. INF-oPP at version 2 when the period expects 3
				    			// stops the send.
				    			if(lista.czyJestInfopp && lista.wersjaInfopp != wersjaDocelowa)
				    			{
					            	DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPP.<br>" +
					            			"Należy wykonać ponowną edycję załącznika INF-oPP.</html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPP.<br>" +
					            			"Należy wykonać ponowną edycję załącznika INF-oPP.</html>", 0, null);
					                return;
				    			}
                            
				    			if(lista.czyJestInfopr && lista.wersjaInfopr != wersjaDocelowa)
				    			{
					            	DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPR.<br>" +
					            			"Należy wykonać ponowną edycję załącznika INF-oPR.</html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPR.<br>" +
					            			"Należy wykonać ponowną edycję załącznika INF-oPR.</html>", 0, null);
					                return;
				    			}
                            
				    			// Read again from the DOM, so it still holds "K" for a correction,
				    			// unlike rodzaj, which was changed to "Z".
				    			String rodzajInformacji = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");

				                PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
                            
				                // The attachment file is read only when lista lists at least one
				                // id, and only the first id is used.
				                if(lista.wektorZalacznikow.size() != 0) {
				                	Document zal = null;
				                	// Stays empty if no file is read or loading throws
				                	// ENiewaznyIndeks; an empty czescE then passes both
				                	// consistency checks below because it equals neither "N" nor
				                	// "T".
				                	String czescE="";
				                	try
				                	{
				                		// pobieranie części zalaczaCzescE (INF-oPP) lub zalaczaCzescD (INF-oPR)
				                		if(lista.czyJestInfopp){
				                			// File name is BASE_DIR + "robocze/" + prefix + "_" +
				                			// id + "_.xml"; INF-oPP supplies @zalaczaCzescE.
				                			zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/" + WniosekINFOPP.prefix + "_" + lista.wektorZalacznikow.get(0) + "_.xml");
				                			czescE = PomocnikDOM.dajWartosc(zal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
				                		}
				                		else
				                		if(lista.czyJestInfopr)
				                		{
				                			zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/" + WniosekINFOPR.prefix + "_" + lista.wektorZalacznikow.get(0) + "_.xml");
				                			// INF-oPR supplies @zalaczaCzescD instead; both are
				                			// compared with statement B of the Wn-D.
				                			czescE = PomocnikDOM.dajWartosc(zal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD");
				                		}
				                		
				                	}
				                	catch(ENiewaznyIndeks eee)
				                	{
				                		// A load failure is only logged; the checks below go on
				                		// with an empty czescE.
				                		DaneGlobalne.dajLogBld().dodajBlad("brak infopp/infopr", 0, eee);
				                	}
				                	
				                	// Reverse of the earlier rule: an information attachment
				                	// present while neither statement is "T" blocks the send.
				                	if(!("T".equals(wndCzescB) || "T".equals(wndCzescC))&& (lista.czyJestInfopp || lista.czyJestInfopr ))
				                	{
				    	            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\n" +
				    	            			"że w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\n" +
				    	            			"załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				    					DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\n" +
				    	            			"że w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\n" +
				    	            			"załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", 0, null);
				    	                return;
				                	}
				                	
				                	// porownuje czesc w zalaczniku z danymi z oswiadczenia
				                	if(!czescE.equals(wndCzescB) && "N".equals(czescE))
				                	{
				                		// Reached when the attachment part is "N" but statement B
				                		// is not, e.g. czescE "N" with B "T"; the return after the
				                		// inner if/else ends the handler whichever attachment
				                		// message was shown.
				                		if(lista.czyJestInfopp)
				                		{
				                			DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \n" +
				                					"jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				                			DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \n" +
				                					"jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", 0, null);
				                		}
				                		else
				                		if(lista.czyJestInfopr)
				                		{
				                			DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \n" +
				                					"jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				                			DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \n" +
				                					"jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", 0, null);
				                		}
			                    	
		 		                        return;
				                	}
				                	
				                	// Opposite case: the attachment part is "T" but statement B
				                	// differs, e.g. B "N".
				                	if(!czescE.equals(wndCzescB) && "T".equals(czescE))
				                	{
				                		if(lista.czyJestInfopp)
				                		{
				                			DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				                			DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", 0, null);
				                		}
				                		else
				                		if(lista.czyJestInfopr)
				                		{
				                			DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				                			DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", 0, null);
				                		}
			                    	
		 		                        return;
				                	}
				                }
                            
                            
				                // Label used in the messages below; it keeps the combined name
				                // only when neither information attachment is present.
				                String zalacznik = "INF-oPP/INF-oPR";
				                if(lista.czyJestInfopp){
				                	zalacznik = "Inf-oPP";
				                }else if(lista.czyJestInfopr){
				                	zalacznik = "Inf-oPR";
				                }
                            
				                // kod "4" with INF-oPP or INF-oPR but no INF-D-P is refused unless
				                // the document is a correction ("K"); this is the only check that
				                // reads rodzajInformacji.
				                if("4".equals(kod) && !lista.czyJestInfdp && (lista.czyJestInfopp || lista.czyJestInfopr) && !"K".equals(rodzajInformacji)){
					            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\n" +
				            			"dla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\n" +
				            			"załącznik "+ zalacznik +" i ponownie wyślij dokumenty.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\n" +
					            			"dla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\n" +
					            			"załącznik "+ zalacznik +" i ponownie wyślij dokumenty.", 0, null);
					                return;
				                }

				                if(czyTylkoZAZ && (lista.czyJestInfopp ||lista.czyJestInfopr)){
					            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie \n" +
				            			"dla Beneficjenta będącego Zakładem Aktywności Zawodowej nie stanowi tej pomocy \n- usuń załącznik "+zalacznik+" i ponownie wyślij dokumenty.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie \n" +
					            			"dla Beneficjenta będącego Zakładem Aktywności Zawodowej nie stanowi tej pomocy \n- usuń załącznik "+zalacznik+" i ponownie wyślij dokumenty.", 0, null);
					                return;
				                }
                            
	                            // kod "4" together with any INF-D-P is refused whether or not an
	                            // information attachment is present.
	                            if(lista.czyJestInfdp && "4".equals(kod))
		                    	{
					            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n" +
				            			"Należy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\n" +
				            			"załącznik " + zalacznik + " lub skorygować załącznik(i) INFDP zaznaczając\n" +
				            			"poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty" , KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n" +
					            			"Należy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\n" +
					            			"załącznik " + zalacznik + " lub skorygować załącznik(i) INFDP zaznaczając\n" +
					            			"poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty" , 0, null);
					                return;
		                    	}
	                            if(lista.czyJestInfdp && czyTylkoZAZ)
		                    	{
					            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n" +
				            			"Należy zmienić status pracodawcy zaznaczając jedno z pól 35.1 lub 35.3 \n" +
				            			"oraz dołączyć załącznik "+zalacznik+" lub skorygować załącznik(i) INFDP \n" +
				            			"zaznaczając poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' \n" +
				            			"i wysłać dokumenty" , KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n" +
					            			"Należy zmienić status pracodawcy zaznaczając jedno z pól 35.1 lub 35.3 \n" +
					            			"oraz dołączyć załącznik "+zalacznik+" lub skorygować załącznik(i) INFDP \n" +
					            			"zaznaczając poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' \n" +
					            			"i wysłać dokumenty" , 0, null);
					                return;
                                }
                                                            
                                if(lista.czyJestInfdpNieDzG && czyTylkoZAZ){
					            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których status pracodawcy określony jest jako \n" +
				            			"Zakład Aktywności Zawodowej a w załącznku podajesz, że Pracodawca nie \n" +
				            			"wykonuje działaności gospodarczej. Należy zmienić status pracodawcy \n" +
				            			"zaznaczając jedno z pól 35.1 lub 35.3 lub skorygować załącznik(i) INFDP \n" +
				            			"zaznaczając poz. 47 na TAK", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których status pracodawcy określony jest jako \n" +
					            			"Zakład Aktywności Zawodowej a w załącznku podajesz, że Pracodawca nie \n" +
					            			"wykonuje działaności gospodarczej. Należy zmienić status pracodawcy \n" +
					            			"zaznaczając jedno z pól 35.1 lub 35.3 lub skorygować załącznik(i) INFDP \n" +
					            			"zaznaczając poz. 47 na TAK", 0, null);
					                return;
                                }

                                // Applies only when INF-oPP is present, kod is not "4", B is "T",
                                // C is "N" and czyBrakujeTabeliWInfopp is set.
                                if(lista.czyJestInfopp && !"4".equals(kod) && lista.czyBrakujeTabeliWInfopp && "T".equals(wndCzescB) && "N".equals(wndCzescC))
                                {
                                	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej\n" +
                                			"kwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				                	DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej\n" +
                                			"kwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.", 0, null);
                                	return;
                                }
                                
	                            // INF-D-P present with kod other than "4" requires an information
	                            // attachment; zalacznik still holds the combined label here, since
	                            // neither flag is set.
	                            if(!lista.czyJestInfopp && !lista.czyJestInfopr && lista.czyJestInfdp &&!"4".equals(kod))
		                    	{
					            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n" +
				            			"Należy dołączyć załącznik z informacją "+zalacznik+" i wysłać dokumenty." , KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n" +
					            			"Należy dołączyć załącznik z informacją "+zalacznik+" i wysłać dokumenty." , 0, null);
					                return;
		                    	}

                                // komunikat o zgodności z sumą z załączników INF-D-P
                                if(idTypu != 9 && lista.sumaStatowINFDPBd.compareTo(liczbaEtatow) > 0)
                                {
	                            	// Reached when idTypu is not 9 and the INF-D-P total exceeds
	                            	// liczbaEtatow; e.g. 13.00 against 12.5 gives compareTo 1 and
	                            	// stops here, while equal values pass.
	                            	DaneGlobalne.dajKomDlg().pokaz("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C\n" +
	                            			"przesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny\n" +
	                            			"stan zatrudnienia wykazany w poz. 38 dokumentu Wn-D", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
	                            	DaneGlobalne.dajLogBld().dodajBlad("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C\n" +
	                            			"przesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny\n" +
	                            			"stan zatrudnienia wykazany w poz. 38 dokumentu Wn-D", 0, null);
	                            	return;
	                            }
                                // A missing @liczbaINFDP counts as "0", so any entered INF-D-P
                                // then fails the count check.
                                String zalInfdp = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");
                                if("".equals(zalInfdp))
                                	zalInfdp = "0";
                            
		                    	try
		                    	{
		                    		// e.g. declared "3" with two INF-D-P found returns here; a
		                    		// non-numeric value such as "3a" throws and lands in the catch
		                    		// below.
		                    		int ilep = Integer.parseInt(zalInfdp);
		                    		if(ilep != ile[0]) {
				            	    	DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n" +
					    	    			"Ilość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
										DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n" +
					    	    			"Ilość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych", 0, null);
		                    			return;
		                    		}

		                    	}
		                    	catch(Exception ee) {
			            	    	DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n" +
				    	    			"Błędna liczba załączników", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n" +
				    	    			"Błędna liczba załączników", 0, null);
		                    		return;
		                    	}
                            
		                    	
		                    	// dodatkowa walidacja wymaganych numerów na wszystkich INFDP
		                    		boolean bledy[] = dodatkowaWalidacjaNipPeselIPlec(doc, zalInfdp,0,lista);
                                	// bledy[0] false with bledy[1] false means the user declined
                                	// the confirmation inside the method, so no further message is
                                	// shown.
                                	if(!bledy[0])
                                	{
                                		// Only a numbering fault gets a message here; the method
                                		// returns before its own dialog in that case.
                                		if(bledy[1]){
                                			DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n" +
					    	    			"Błędna numeracja załączników\n" +
					    	    			"Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                                			DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n" +
					    	    			"Błędna numeracja załączników\n" +
					    	    			"Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n", 0, null);
                                		}
		                    			return;
                                	}
                                
                            // Sending happens only after every check above has passed; this path
                            // passes the signature kind held in DaneGlobalne.
                            PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek, DaneGlobalne.cc.strony, true, true, DaneGlobalne.rodzajPodpisuPFRON);

                    	    // Same remove, add, initialise order as the attachments button, this
                    	    // time with a fresh KgDokWidokListaWnD.
                    	    DaneGlobalne.cc.usunPanelBoczny(); //usuniecie formularza bocznego
					        DaneGlobalne.eh.usunStaryWniosek(); //usuniecie wniosku
					        DaneGlobalne.cc.dodaj(new KgDokWidokListaWnD());
					        DaneGlobalne.eh.inicjalizacjaKlasy();
					        
					        DaneGlobalne.eh.anuluj();

					        // doClick fires the menu item's action listeners as if it were chosen,
					        // after anuluj has run.
					        DaneGlobalne.cc.menuGlowne.menuWND.menuWybierzListaWnD.doClick();
                    }
            });
            
            // wysylanie z podpisem kwalifikowanym
            btnWyslijCK.addActionListener(new ActionListener(){

                // metoda zdarzeniowa realizująca wciśnięcie przycisku Wyślij
                public void actionPerformed(ActionEvent e) {

                    // zapis
                    if(!DaneGlobalne.eh.zapiszWniosek()) return;
                    // wysyłanie
                        Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
                        // The qualified-signature handler repeats the standard send logic line for
                        // line, so a rule changed in one handler is not applied to the other.
                        PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                        
                            // dobor wersji
                            int wersjaAktualna = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
                            
                            String rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                            String kod = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");//Beneficjent
                            // Decimal comma becomes a dot before parsing; an empty value throws
                            // and ends the handler.
                            BigDecimal liczbaEtatow= new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni").replace(',', '.'));
                            String kodPkd="";
                            	kodPkd = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
                            	// jezeli brak kodu PKD na dokumencie, pobierz go z parametrow pracodawcy
                            	if("".equals(kodPkd))
                            	{
                            		// Employer parameter "pkd" is used when the document has no
                            		// PKD of its own.
                            		kodPkd = DaneGlobalne.parametryPrac.dajParametr("pkd");
                            	}	
				            int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idTypu"));
                            if("K".equals(rodzaj))
                            {
                            	// Correction documents use the correction type and kind "Z" for
                            	// the version lookup only.
                            	idTypu = WniosekWND4.dajTypKorekty();
                            	rodzaj = "Z";
                            }
							
							// Written by the IPrzechodzenie below; null if no first-page control
							// has the period XPath.
							final String[] okresBiezacy = {null};

							PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

								public void wywolaj(IWolacz iw) {
									if(!(iw instanceof IWartoscPola))
										return;
				                	IWartoscPola iwp = (IWartoscPola)iw;
									if("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iwp.dajXpath())) {
										okresBiezacy[0] = iwp.dajWartosc();
									}
									
								}
								
							}, DaneGlobalne.cc.strony[0]);
                            
                            

                            // A mismatch with the stored @wersjaTypu stops the send before
                            // zachowajWniosek runs.
                            int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresBiezacy[0]);
                            
                            if(wersjaAktualna != wersjaDocelowa) {

                                DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br>" +
                                        "<b>Należy wykonać ponowną edycję dokumentu.</b></html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                                DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br>" +
                                        "<b>Należy wykonać ponowną edycję dokumentu.</b></html>", 0, null);
                                return;
                            }
                            // zapisanie wniosku
                            DaneGlobalne.biezacyWniosek.zachowajWniosek();
                            // The document is stored once the version matches, even if a later
                            // check stops the send.
                            DaneGlobalne.biezacyWniosek.poZachowaniu();
                            
                            // sprawdzanie czy ma byc zalacznik INF-oPP oraz czy typ inrddpz na wniosku ma poprawny numer
                            PomocnikDOM.ustawIdJezeliPotrzeba(doc);
                        	

                            String wndCzescB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
                            String wndCzescC = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
                            boolean czyTylkoZAZ = false;
                            // Key for the attachment count and the INF-oPP/INF-oPR lookup.
                            String idWniosku = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

                            // ile[0] is compared later with the declared @liczbaINFDP.
                            int[] ile = PomocnikWniosku.ileZalacznikow(idWniosku);
                        	
                            DaneOZalacznikachDofinansowania lista = PomocnikWniosku.dajIdZalacznikowInfopp(idWniosku, kod);
                        		
                            // wersjaDocelowa is switched to the information attachment's target,
                            // kind "Z", same period.
                            if(lista.czyJestInfopp)
                            	wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPP3.dajTypWniosku(), "Z", okresBiezacy[0]);
                            else
                            if(lista.czyJestInfopr)
                            	wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPR.dajTypWniosku(), "Z", okresBiezacy[0]);
                            
                            // A ticked statement requires an information attachment.
                            if(("T".equals(wndCzescB) || "T".equals(wndCzescC))&& !lista.czyJestInfopp && !lista.czyJestInfopr)
                            {
                            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\n" +
                            			"zaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
								DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\n" +
		                            			"zaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", 0, null);
		                        return;
		                    }


                        	
                        	// Both information attachments together are refused.
                        	if(lista.czyJestInfopp && lista.czyJestInfopr)
                        	{
				            	DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
								DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>", 0, null);
				                return;

                        	}
                                              	
                            
                            
				                boolean czRybolowstoRolnictwo = false;
				                boolean czyRybolowsto = false;
				                boolean czyRolnictwo = false;
				                
				                
				                // INF-oPR needs "Rybolowstwo" or "Rolnictwo"; INF-oPP is refused
				                // only for "Rybolowstwo".
				                czRybolowstoRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd);
				                czyRybolowsto = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd, "Rybolowstwo");
				                czyRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd, "Rolnictwo");
				                
				                if(lista.czyJestInfopr && !(czyRybolowsto||czyRolnictwo)){
					            	DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPR, podczas gdy kod PKD<br>wskazuje na działalności poza sektorem rybołówstwa i/lub rolnictwa." +
				            			"Należy usunąć załącznik INF-oPR i dołączyć załącznik INF-oPP.</html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPR, podczas gdy kod PKD<br>wskazuje na działalności poza sektorem rybołówstwa i/lub rolnictwa." +
					            			"Należy usunąć załącznik INF-oPR i dołączyć załącznik INF-oPP.</html>", 0, null);
					                return;
				                }
				                
				                if(lista.czyJestInfopp && czyRybolowsto){
					            	DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPP, podczas gdy kod PKD<br>wskazuje na działalności w sektorze rybołówstwa." +
				            			"Należy usunąć załącznik INF-oPP i dołączyć załącznik INF-oPR.</html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPP, podczas gdy kod PKD<br>wskazuje na działalności w sektorze rybołówstwa." +
					            			"Należy usunąć załącznik INF-oPP i dołączyć załącznik INF-oPR.</html>", 0, null);
					                return;
				                }
                            


				    			// Attachment versions must equal the target computed above.
				    			if(lista.czyJestInfopp && lista.wersjaInfopp != wersjaDocelowa)
				    			{
					            	DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPP.<br>" +
					            			"Należy wykonać ponowną edycję załącznika INF-oPP.</html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPP.<br>" +
					            			"Należy wykonać ponowną edycję załącznika INF-oPP.</html>", 0, null);
					                return;
				    			}
                            
				    			if(lista.czyJestInfopr && lista.wersjaInfopr != wersjaDocelowa)
				    			{
					            	DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPR.<br>" +
					            			"Należy wykonać ponowną edycję załącznika INF-oPR.</html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPR.<br>" +
					            			"Należy wykonać ponowną edycję załącznika INF-oPR.</html>", 0, null);
					                return;
				    			}
                            
				    			// Still "K" for corrections, since only rodzaj was rewritten.
				    			String rodzajInformacji = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");

				                PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
                            
				                // Only the first id in wektorZalacznikow is loaded to read the
				                // attachment part flag.
				                if(lista.wektorZalacznikow.size() != 0) {
				                	Document zal = null;
				                	String czescE="";
				                	try
				                	{
				                		if(lista.czyJestInfopp){
				                			zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/" + WniosekINFOPP.prefix + "_" + lista.wektorZalacznikow.get(0) + "_.xml");
				                			czescE = PomocnikDOM.dajWartosc(zal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
				                		}
				                		else
				                		if(lista.czyJestInfopr)
				                		{
				                			zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/" + WniosekINFOPR.prefix + "_" + lista.wektorZalacznikow.get(0) + "_.xml");
				                			czescE = PomocnikDOM.dajWartosc(zal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD");
				                		}
				                		
				                	}
				                	catch(ENiewaznyIndeks eee)
				                	{
					                	// Failure is logged and czescE stays empty, which lets
					                	// both consistency checks pass.
					                	DaneGlobalne.dajLogBld().dodajBlad("brak infopp/infopr część z pomocą", 0, eee);
				                	}
				                	
				                	// An attachment present with neither statement "T" is refused.
				                	if(!("T".equals(wndCzescB) || "T".equals(wndCzescC))&& (lista.czyJestInfopp || lista.czyJestInfopr ))
				                	{
				    	            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\n" +
				    	            			"że w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\n" +
				    	            			"załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				    					DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\n" +
				    	            			"że w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\n" +
				    	            			"załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", 0, null);
				    	                return;
				                	}
				                	
				                	// porownuje czesc w zalaczniku z danymi z oswiadczenia
				                	if(!czescE.equals(wndCzescB) && "N".equals(czescE))
				                	{
				                		// Reached when the attachment part is "N" but statement B
				                		// is not; the return after the if/else always ends the
				                		// handler.
				                		if(lista.czyJestInfopp)
				                		{
				                			DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \n" +
				                					"jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				                			DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \n" +
				                					"jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", 0, null);
				                		}
				                		else
				                		if(lista.czyJestInfopr)
				                		{
				                			DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \n" +
				                					"jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				                			DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \n" +
				                					"jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", 0, null);
				                		}
			                    	
		 		                        return;
				                	}
				                	
				                	// Attachment part "T" with a different statement B is refused.
				                	if(!czescE.equals(wndCzescB) && "T".equals(czescE))
				                	{
				                		if(lista.czyJestInfopp)
				                		{
				                			DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				                			DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", 0, null);
				                		}
				                		else
				                		if(lista.czyJestInfopr)
				                		{
				                			DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				                			DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n" +
				                					" Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", 0, null);
				                		}
			                    	
		 		                        return;
				                	}
				                }
                            
                            
				                // Label falls back to the combined name when neither information
				                // attachment exists.
				                String zalacznik = "INF-oPP/INF-oPR";
				                if(lista.czyJestInfopp){
				                	zalacznik = "Inf-oPP";
				                }else if(lista.czyJestInfopr){
				                	zalacznik = "Inf-oPR";
				                }
                            
				                // kod "4" with an information attachment but no INF-D-P is refused
				                // unless the document is a correction.
				                if("4".equals(kod) && !lista.czyJestInfdp && (lista.czyJestInfopp || lista.czyJestInfopr) && !"K".equals(rodzajInformacji)){
					            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\n" +
				            			"dla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\n" +
				            			"załącznik "+ zalacznik +" i ponownie wyślij dokumenty.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\n" +
					            			"dla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\n" +
					            			"załącznik "+ zalacznik +" i ponownie wyślij dokumenty.", 0, null);
					                return;
				                }

				                if(czyTylkoZAZ && (lista.czyJestInfopp ||lista.czyJestInfopr)){
					            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie \n" +
				            			"dla Beneficjenta będącego Zakładem Aktywności Zawodowej nie stanowi tej pomocy \n- usuń załącznik "+zalacznik+" i ponownie wyślij dokumenty.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie \n" +
					            			"dla Beneficjenta będącego Zakładem Aktywności Zawodowej nie stanowi tej pomocy \n- usuń załącznik "+zalacznik+" i ponownie wyślij dokumenty.", 0, null);
					                return;
				                }
                            
	                            // kod "4" with any INF-D-P is refused.
	                            if(lista.czyJestInfdp && "4".equals(kod))
		                    	{
					            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n" +
				            			"Należy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\n" +
				            			"załącznik " + zalacznik + " lub skorygować załącznik(i) INFDP zaznaczając\n" +
				            			"poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty" , KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n" +
					            			"Należy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\n" +
					            			"załącznik " + zalacznik + " lub skorygować załącznik(i) INFDP zaznaczając\n" +
					            			"poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty" , 0, null);
					                return;
		                    	}
	                            if(lista.czyJestInfdp && czyTylkoZAZ)
		                    	{
					            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n" +
				            			"Należy zmienić status pracodawcy zaznaczając jedno z pól 35.1 lub 35.3 \n" +
				            			"oraz dołączyć załącznik "+zalacznik+" lub skorygować załącznik(i) INFDP \n" +
				            			"zaznaczając poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' \n" +
				            			"i wysłać dokumenty" , KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n" +
					            			"Należy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\n" +
					            			"załącznik " + zalacznik + " lub skorygować załącznik(i) INFDP zaznaczając\n" +
					            			"poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty" , 0, null);
					                return;
                                }
                                                            
                                if(lista.czyJestInfdpNieDzG && czyTylkoZAZ){
					            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których status pracodawcy określony jest jako \n" +
				            			"Zakład Aktywności Zawodowej a w załącznku podajesz, że Pracodawca nie \n" +
				            			"wykonuje działaności gospodarczej. Należy zmienić status pracodawcy \n" +
				            			"zaznaczając jedno z pól 35.1 lub 35.3 lub skorygować załącznik(i) INFDP \n" +
				            			"zaznaczając poz. 47 na TAK", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których status pracodawcy określony jest jako \n" +
					            			"Zakład Aktywności Zawodowej a w załącznku podajesz, że Pracodawca nie \n" +
					            			"wykonuje działaności gospodarczej. Należy zmienić status pracodawcy \n" +
					            			"zaznaczając jedno z pól 35.1 lub 35.3 lub skorygować załącznik(i) INFDP \n" +
					            			"zaznaczając poz. 47 na TAK", 0, null);
					                return;
                                }

                                
                                // Same narrow INF-oPP case as the standard path: kod not "4", B
                                // "T", C "N" and a missing table.
                                if(lista.czyJestInfopp && !"4".equals(kod) && lista.czyBrakujeTabeliWInfopp && "T".equals(wndCzescB) && "N".equals(wndCzescC))
                                {
                                	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej\n" +
                                			"kwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				                	DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej\n" +
                                			"kwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.", 0, null);
                                	return;
                                }
                                
	                            // INF-D-P with kod other than "4" needs an information attachment.
	                            if(!lista.czyJestInfopp && !lista.czyJestInfopr && lista.czyJestInfdp &&!"4".equals(kod))
		                    	{
					            	DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n" +
				            			"Należy dołączyć załącznik z informacją "+zalacznik+" i wysłać dokumenty." , KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n" +
					            			"Należy dołączyć załącznik z informacją "+zalacznik+" i wysłać dokumenty." , 0, null);
					                return;
		                    	}    	
                                // komunikat o zgodności z sumą z załączników INF-D-P
                                if(idTypu != 9 && lista.sumaStatowINFDPBd.compareTo(liczbaEtatow) > 0)
                                {
	                            	// Reached when idTypu is not 9 and the INF-D-P total is
	                            	// greater than liczbaEtatow; equal values pass.
	                            	DaneGlobalne.dajKomDlg().pokaz("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C\n" +
	                            			"przesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny\n" +
	                            			"stan zatrudnienia wykazany w poz. 38 dokumentu Wn-D", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
	                            	DaneGlobalne.dajLogBld().dodajBlad("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C\n" +
	                            			"przesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny\n" +
	                            			"stan zatrudnienia wykazany w poz. 38 dokumentu Wn-D", 0, null);
	                            	return;
	                            }
                                // An empty declared count is read as "0".
                                String zalInfdp = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");
                                if("".equals(zalInfdp))
                                	zalInfdp = "0";
                            
		                    	try
		                    	{
		                    		// A mismatch with the entered count returns; unparsable text
		                    		// goes to the catch below.
		                    		int ilep = Integer.parseInt(zalInfdp);
		                    		if(ilep != ile[0]) {
				            	    	DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n" +
					    	    			"Ilość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
										DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n" +
					    	    			"Ilość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych", 0, null);
		                    			return;
		                    		}

		                    	}
		                    	catch(Exception ee) {
			            	    	DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n" +
				    	    			"Błędna liczba załączników", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
									// Unlike the standard path, the caught exception is handed to
									// dodajBlad here.
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n" +
				    	    			"Błędna liczba załączników", 0, ee);
		                    		return;
		                    	}
                            
		                    	
		                    	// dodatkowa walidacja wymaganych numerów na wszystkich INFDP
                                	boolean[] bledy = dodatkowaWalidacjaNipPeselIPlec(doc, zalInfdp,0,lista);
                                	// Declining the dialog inside the method yields no extra
                                	// message; only a numbering fault is reported here.
                                	if(!bledy[0])
                                	{
                                		if(bledy[1]){
                                			DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n" +
					    	    			"Błędna numeracja załączników\n" +
					    	    			"Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                                			DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n" +
					    	    			"Błędna numeracja załączników\n" +
					    	    			"Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n", 0, null);
                                		}
		                    			return;
                                	}
                                
                            // Passes the literal "KX" and an extra false argument instead of the
                            // signature kind from DaneGlobalne.
                            PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek, DaneGlobalne.cc.strony, true, true, "KX", false);

                    	    // Unlike the standard path, neither anuluj nor the menu click follows
                    	    // the rebuild of the list.
                    	    DaneGlobalne.cc.usunPanelBoczny(); //usuniecie formularza bocznego
					        DaneGlobalne.eh.usunStaryWniosek(); //usuniecie wniosku
					        DaneGlobalne.cc.dodaj(new KgDokWidokListaWnD());
					        DaneGlobalne.eh.inicjalizacjaKlasy();
                    }
            });
            

        }
    }
	
    /**
     * Every constructor calls poKonstruktorze right after super, so the parent has loaded the
     * document before the panel is installed and fields are locked.
     */
    protected KgDokWidokWnD4() {
		super();
		poKonstruktorze();
    }

    public KgDokWidokWnD4(Document dom) {
        // The DOM constructor is the one used when the screen is rebuilt from the snapshot in
        // dodajStrone.
        super(dom);
		poKonstruktorze();
     }

    public KgDokWidokWnD4(String plik) throws ENiewaznyIndeks {
    	super(plik);
    	
    	// Only the file constructor copies the first DaneDodatkowe element of the current document
    	// into txData; the cast throws ClassCastException if that element is not a String.
    	DaneGlobalne.cc.panelPrzyciski.txData.setText((String)DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
    	

		poKonstruktorze();
    }

    public KgDokWidokWnD4(String plik, boolean bezGUID) throws ENiewaznyIndeks {
		// bezGUID is passed through unchanged; this class adds only poKonstruktorze.
		super(plik, bezGUID);
        poKonstruktorze();
    }

    private void poKonstruktorze() {
        // A new panel instance is created on each construction, so every handler is wired again
        // for the new view.
        DaneGlobalne.cc.ustawPanelBoczny(new PanelKgDokFormularzWnD());
        // The save button is disabled while txData stays enabled.
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, true);
		// zablokowanie kontrolek
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
    }

    /**
     * Pozwala uzyskać opis instancji
     * @return opis
     */
    @Override
    public String dajInfo() {
        // Also used as idStrony in dodajStrone.
        return "PODGLĄD WN-D";
    }

    
    /**
     * Rejestruje stronę podglądu, którą można odtworzyć z zapamiętanego XML dokumentu.
     */
    private void dodajStrone(final Document doc) {
        // The IStanEkranu built here lets the preview be recreated from text instead of a live
        // object.
        DaneGlobalne.cc.dodajStrone(new IStanEkranu() {

        	// The XML string is made once, when the anonymous object is created, so later changes
        	// to doc do not alter what odtworzEkran rebuilds.
        	private final String wniosekXml=(PomocnikWniosku.stworzXML(doc.getDocumentElement()));
        	
            public String idStrony() {
                return dajInfo();
            }

            public void odtworzEkran() {
            	
            	
            	ByteArrayInputStream bais = null;
				try 
				{
					// On UnsupportedEncodingException the error is logged at level 1 and the
					// screen is not rebuilt.
					bais = new ByteArrayInputStream(wniosekXml.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					DaneGlobalne.dajLogBld().dodajBlad("dodajStrone", 1, e);
					return;
				}            	
                Document doc = PomocnikDOM.dajDokument(bais);
                // The new instance is not kept; its constructor alone installs the panel and locks
                // the fields.
                new KgDokWidokWnD4(doc);
            }

            public boolean walidacja() {
                // Always reports success for this page.
                return true;
            }
        });
    }

    
    /**
     * Sprawdza NIP, PESEL, płeć i kwotę minimalnego wynagrodzenia w załącznikach INF-D-P
     * oraz ich numerację.
     * @return [0] - czy można wysłać dokument, [1] - czy załączniki trzeba przenumerować
     */
    private boolean[] dodatkowaWalidacjaNipPeselIPlec(final Document doc, String ileZalacznikow,int jakiZalacznik, final DaneOZalacznikachDofinansowania parametry)
    {
        // Only INF-D-P files whose parent id equals this id are checked.
        String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
        String okres= PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        // Minimum amount for the reporting period; it is compared only for attachments whose
        // version is "6".
        String kwotaMin = MenadzerKwotyMinimalnej.dajKwoteMinimalna(okres);
        // Both entries start false; [1] becomes true only on the numbering path, and [0] true only
        // when there are no findings or the user accepts them.
        boolean[] walidacja = new boolean[2];
        final String nextLine = "\n";
        final String space = "\t";
        String kom="";
        String komunikatKwota="";
        StringBuffer sb = null;
        Vector tabKomunikat = new Vector();
        Vector tabKwota = new Vector();
    	boolean czyOk=true;
    	
    	// informacje dotyczace zakresow zalacznikow - potrzebne do ustalenia ich prawidlowej numeracji
    	final HashSet[] lista = new HashSet[6];
    	for(int i=0; i<6; i++)
    	{
    		lista[i] = new HashSet();
    	}
    	// One-element array so the anonymous IWyszukiwanie can raise the flag; the numbers seen go
    	// into lista[0].
    	final boolean[] trzebaPrzenumerowac = new boolean[] {false};
        // The callback receives one DaneIndeksowe at a time and fills tabKomunikat, tabKwota and
        // the numbering flag, which are read only after znajdzPlik returns.
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie(){

			// A single WniosekINFDP is reused in every callback, only for the
			// dajPrefixJezeliToTenTyp type test.
			private WniosekINFDP infdp = new WniosekINFDP();
            public boolean znajdzPlik(final DaneIndeksowe di) {
				
	    		// spradzenie zaleznosci zalacznik<->dokument wiodacy
	    		if((di != null) && (idDokumentuNad != null) 
	    			&& idDokumentuNad.equals(di.dajIdDokumentuNad())
	    			&&WniosekINFDP.CzyToTenTyp(di.dajTyp()))
	    		{
	    			// A number already in the set (HashSet.add returns false) or above the
	    			// declared count marks renumbering; e.g. declared "3" with numbers 1, 2, 2 or
	    			// 1, 2, 5 both set it. The caller passes 0, so this test is active, and has
	    			// already parsed the same string.
	    			if((!(lista[0]).add(new Integer(di.dajNrZalacznika())) ||
	    				di.dajNrZalacznika() > Integer.parseInt(ileZalacznikow))&&(jakiZalacznik == 0))
	    				trzebaPrzenumerowac[0] = true;
	    		
	    		}
	    		
    	        	// Independent type test; a file whose parent id differs returns early and adds
    	        	// nothing.
    	        	if(infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) != null) 
	    	        {
	    		        // powrót gdy zalacznik nie jest bezposrednio podpiety do Wn-D
	    	    		if(!di.dajIdDokumentuNad().equals(idDokumentuNad))
	    	    			return true;
	    	    		
	    		        // The fields are taken from the index entry, so no file is read for these
	    		        // checks.
	    		        String pesel = di.dajPesel();
	    		        String nip = di.dajNip();
	    		        String plec = di.dajPlec();
	    		        int numerZalacznika = di.dajNrZalacznika();
    		        
	    		        // All findings for one attachment are merged into one Komunikat, which is
	    		        // then sorted as a unit.
	    		        Komunikat komunikat = null;
	    		        String komKwota = null;
	    		        
	    		        String text = null;
	    		        // PESEL is checked on every matching attachment, while NIP below is
	    		        // checked only when non-empty.
	    		        if(!PomocnikWalidacji.walidujSumeKontrolnaPESEL(pesel)) {
	    		            text = "- błędny numer PESEL w załączniku o numerze: " +numerZalacznika+ nextLine;
	    		            if(komunikat == null) {
    		                    komunikat = new Komunikat(numerZalacznika, text);
	    		            } else {
	    		                komunikat.dolaczNapis(text);
	    		            }
    		            }
    		            
	    		        // A null or empty NIP is accepted without a checksum test.
	    		        if (nip != null && !nip.equals("") && !PomocnikWalidacji.walidujSumeKontrolnaNIP(nip)) {
	    		            text = "- błędny numer NIP w załączniku o numerze: " +numerZalacznika+ nextLine;
	    		            if(komunikat == null) {
    		                    komunikat = new Komunikat(numerZalacznika, text);
	    		            } else {
	    		                komunikat.dolaczNapis(text);
	    		            }
    		            }
    		            
	    		        // Compares the sex encoded in the PESEL with the value on the form.
	    		        if(!PomocnikWalidacji.walidujPESELPlec(pesel, plec)) {
	    		            text = "- płeć w numerze PESEL (cyfra 10) nie jest zgodna z płcią na formularzu w załączniku o numerze: " +numerZalacznika+ nextLine;
	    		            if(komunikat == null) {
    		                    komunikat = new Komunikat(numerZalacznika, text);
	    		            } else {
	    		                komunikat.dolaczNapis(text);
	    		            }
    		            }

	    		        // Only version "6" attachments get the minimum-amount test; kwotaZal stays
	    		        // "" if the file cannot be loaded and is then passed to walidujKwoteMin as
	    		        // it is.
	    		        if("6".equals(di.dajWersje())) {

    	        		     Document zal = null;
    	         	        	String kwotaZal="";
    	        		        try
    	        		        {
    	        		        	zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/" + WniosekINFDP.prefix + "_" + di.dajIdDokumentu() + "_.xml");
    	        		        	kwotaZal = PomocnikDOM.dajWartosc(zal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne");
    	        		        }
    	        		        catch(ENiewaznyIndeks eee)
    	        		        {
    	        		        	DaneGlobalne.dajLogBld().dodajBlad("kwota wyn. minimalnego niezgodna ze słownikiem", 0, eee);
    	        		        }
    	     	                if(!PomocnikWalidacji.walidujKwoteMin(kwotaMin, kwotaZal)) {
    	    		            	// Only the PESEL, prefixed with a tab, is recorded, so the
    	    		            	// dialog lists PESEL numbers rather than attachment numbers.
    	    		            	komKwota = space + di.dajPesel();
    	    		            }
	    		        }
	    		        
    		            if(komunikat != null) {
    		                tabKomunikat.add(komunikat);
    		            }
    		            if(komKwota != null) {
    		                tabKwota.add(komKwota);
    		            }
		    		    
    	        
	    	        } 
	    	        // Every path in the callback returns true, the same value as the early return.
	    	        return true;
	    	    }
            });
        
        if(tabKomunikat.isEmpty()) {
            czyOk = true;
            
        } else {
            // Messages are sorted with Komunikat.KomunikatComparator and joined in that order.
            Komunikat.KomunikatComparator comparator = new Komunikat.KomunikatComparator();
            Collections.sort(tabKomunikat, comparator);
            Iterator it = tabKomunikat.iterator();
            sb = new StringBuffer();
            while(it.hasNext()) {
                sb.append(((Komunikat)it.next()).dajNapis());
            }
            kom = sb.toString(); 
            czyOk = false;
        }
        // The minimum-amount list is appended after the other findings and also blocks sending
        // unless confirmed.
        if(!tabKwota.isEmpty()) {
        	komunikatKwota = "Kwota minimalnego wynagrodzenia nie zgadza się z  wartością słownika. Numery PESEL identyfikujące\n" +
        						"błędne INF-D-P:\n";
        	Iterator itK = tabKwota.iterator();

        	while(itK.hasNext()) {
        		komunikatKwota += ((String)itK.next() + nextLine);
        	}
        	kom += (komunikatKwota);
        	czyOk = false;
        }
        // uzyskanie komunikatu o przenumerowaniu
    	String komPrzenumerowania = "- załączniki posiadają niepoprawne numery kolejne.\nAby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n";
        // Renumbering takes precedence: it returns [false, true] without asking the user, even
        // when other findings exist.
        if(trzebaPrzenumerowac[0])
        {
        	kom = komPrzenumerowania + kom;
        	walidacja[0] = false;
        	walidacja[1] = true;
        	return walidacja;
        }
        else
        	walidacja[1] = false;
        if(!czyOk) {
        	String napisNadText = "W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :" + nextLine + nextLine;
        	String napisPodText = "Czy mimo wszystko wysłać dokument?";
        
            // The user may accept every other finding; a yes is logged as the header plus question
            // with "true" appended, and [1] stays false.
            if(DaneGlobalne.dajKomDlg().potwierdzZSuwakiem("Pytanie", napisNadText, kom, napisPodText, DaneGlobalne.formularzGlowny)) {
            	DaneGlobalne.dajLogBld().dodajBlad(napisNadText + napisPodText + true, 0, null);
            	walidacja[0] = true;
                return walidacja;
            } else {
                // Declining returns [false, false], so the caller stops without a further message.
                walidacja[0] = false;
                walidacja[1] = false;
            	return walidacja;
            }
        } else {
            // No findings: [true, false] and no dialog is shown.
            walidacja[0] = true;
            return walidacja;
        }
    }

}
