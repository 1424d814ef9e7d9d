/*
 * Preview screen for a Wn-D document of type version 6. The constructors let KgDokFormularzWnD6
 * build the form pages from a DOM or a file, then poKonstruktorze installs a side panel of
 * buttons, disables Save, enables the date field and locks every field. The panel's listeners
 * handle navigation: the attachment list, re-editing, printing, going back, and two send paths.
 * Both send paths save the document, run a chain of checks that stops at the first failure with a
 * shown and logged message, and only then call PomocnikWniosku.WyslijWniosek. All shared state
 * lives in static DaneGlobalne fields: the current document, the screen container cc and the event
 * handler eh.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v66;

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
 * Read-only view over the pages built by KgDokFormularzWnD6. Every constructor ends in
 * poKonstruktorze, so whichever source the form comes from, the user gets the same locked fields
 * and button panel.
 */
public class KgDokWidokWnD6 extends KgDokFormularzWnD6 {

	/**
	 * Non-static inner class, so its listeners can call the enclosing view's private dodajStrone
	 * and dodatkowaWalidacjaNipPeselIPlec. Its buttons act on DaneGlobalne.biezacyWniosek, not on
	 * a reference held by the panel.
	 */
	public class PanelKgDokFormularzWnD extends CLPanelBoczny {

		private PdButton btnZalaczniki = new PdButton("Załączniki");

		private PdButton btnEdycja = new PdButton("Edycja");

		/**
		 * The caption is HTML so the long label wraps, centred, onto two lines inside the
		 * 90-pixel-wide button.
		 */
		private PdButton btnWyslij = new PdButton("<html><center>Wyślij z podpisem PFRON</center></html>");
		
		private PdButton btnWyslijCK = new PdButton("<html><center>Wyślij z podpisem kwalifikowanym</center></html>");
				
		private PdButton btnPowrot = new PdButton("Powrót");

		private PdButton btnDrukuj = new PdButton("Drukuj");

		private PdButton btnDrukujDoPliku = new PdButton("<html><center>Drukuj do pliku");

		/**
		 * Only three of the seven buttons have getters; the rest are reachable only inside this
		 * panel.
		 */
		public PdButton dajBtnWyslij() {
			return btnWyslij;
		}

		public PdButton dajBtnZalaczniki() {
			return btnZalaczniki;
		}

		public PdButton dajBtnPowrot() {
			return btnPowrot;
		}

		/**
		 * Lays the buttons out in one column by absolute bounds: x 5, width 90, height 50, with y
		 * stepping by 60 from 60 to 420. btnWyslijCK instead sits at x 3 with width 94 and zero
		 * insets, which gives its longer two-line caption the full button area.
		 */
		public PanelKgDokFormularzWnD() {

			btnZalaczniki.setBounds(5, 60, 90, 50);
			btnEdycja.setBounds(5, 120, 90, 50);
			btnWyslij.setBounds(5, 180, 90, 50);
			btnWyslijCK.setBounds(3, 240, 94, 50);
			btnWyslijCK.setMargin(new Insets(0, 0, 0, 0));
			btnPowrot.setBounds(5, 300, 90, 50);
			btnDrukuj.setBounds(5, 360, 90, 50);
			btnDrukujDoPliku.setBounds(5, 420, 90, 50);


			add(btnZalaczniki);
			add(btnEdycja);
			add(btnWyslij);
			add(btnWyslijCK);
			add(btnPowrot);
			add(btnDrukuj);
			add(btnDrukujDoPliku);
			
			// Makes every button reachable by the keyboard focus cycle, so the panel can be used
			// without a mouse.
			btnZalaczniki.setFocusable(true);
			btnEdycja.setFocusable(true);
			btnWyslij.setFocusable(true);
			btnWyslijCK.setFocusable(true);
			btnPowrot.setFocusable(true);
			btnDrukuj.setFocusable(true);
			btnDrukujDoPliku.setFocusable(true);
						
			// Switches from this preview to the attachment list of the same document. It also
			// records a history page so this preview can be rebuilt later.
			btnZalaczniki.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();

					// Ensures the document carries an id and returns it. This id is what the
					// attachment list receives as its input parameter.
					String idDokumentu = PomocnikDOM.ustawIdJezeliPotrzeba(doc);
			
					// The version and type come from attributes of the DOM. If either is missing
					// or not numeric, parseInt throws NumberFormatException before any screen has
					// been removed.
					int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
					
					// The side panel and the current document are torn down before the list is
					// added. doc was fetched before usunStaryWniosek, so the later
					// dodajStrone(doc) still has the previewed DOM.
					DaneGlobalne.cc.usunPanelBoczny();
					
					DaneGlobalne.eh.usunStaryWniosek();
					
					// The anonymous IParametry captures this final copy and hands it to the list
					// as its parameters.
					final String idDokumentuNad = idDokumentu;
					KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(wersja, idTypu, null);

					lista.ustawParametryWejsciowe(new IParametry() {

						@Override
						public Object dajParametry() {

							return idDokumentuNad;

						}

					});

					// Adds the list, re-initialises the event handler for the new screen, and then
					// pushes a history entry. That entry snapshots doc as XML, so going back
					// rebuilds this preview.
					DaneGlobalne.cc.dodaj(lista);
					DaneGlobalne.eh.inicjalizacjaKlasy();

					dodajStrone(doc);					
				}

			});

			// Re-opens the same DOM in the editable form, KgDokFormularzWnD6, in place of this
			// preview.
			btnEdycja.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();

                    
                    // Empties the podpis attribute in the shared DOM before the editor is built
                    // from it, so the edited document starts without a signature value.
                    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis",
                            "");
					
					// The new form object is not stored; this listener relies only on what its
					// constructor does to the shared screen state.
					new KgDokFormularzWnD6(doc);

                    // The field availability of the Wn-D list and DaneGlobalne.poprzedniOkres are
                    // both taken from the document's okresSprawozdawczy. Events are attached to
                    // the current document only after the editor exists.
                    KgDokWidokListaWnD.inicjalizujDostepnoscPolaWND(
                            PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
					
					DaneGlobalne.poprzedniOkres = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
				}

			});

			// Both print buttons call przygotowanieWydruku with the current document id. The
			// boolean is the only difference: true here, false for btnDrukujDoPliku.
			btnDrukuj.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					String idDokumentu = DaneGlobalne.biezacyWniosek.dajIdDokumentu();

					PomocnikWydrukow.przygotowanieWydruku(idDokumentu,true);

				}

			});
			
			btnDrukujDoPliku.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(),false);
					
				}

			});

			
			// Delegates leaving the preview to the event handler's cancel action.
			btnPowrot.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					DaneGlobalne.eh.anuluj();
				}

			});

			// Send path for btnWyslij. It validates in a fixed order, and each failed check shows
			// a dialog, logs the same text and returns, so only the first problem found is
			// reported. The document is saved only after the version check, and it is sent only
			// after every check has passed.
			btnWyslij.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// If saving through the event handler fails, nothing else runs and no check is
					// made.
					if (!DaneGlobalne.eh.zapiszWniosek()) return;
                    
                    Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
                    
                    PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");    
                    int wersjaAktualna = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
                    String rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                    String kod  = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
                    
                    // The DOM may hold a decimal comma, which BigDecimal does not accept, so it is
                    // swapped for a dot: "12,5" becomes 12.5. An empty or non-numeric value throws
                    // NumberFormatException here.
                    BigDecimal liczbaEtatow  = new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni").replace(',', '.'));
                    
                    // The PKD code comes from the document. When that attribute is empty, the
                    // employer parameter "pkd" is used instead, and the sector checks below use
                    // this code.
                    String kodPkd = "";
                    kodPkd = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"); 
                    if ("".equals(kodPkd)) kodPkd = DaneGlobalne.parametryPrac.dajParametr("pkd");
                    

                    // For a correction, where rodzaj is "K", the version is looked up for the
                    // correction type from WniosekWND6.dajTypKorekty() with rodzaj "Z". The
                    // replaced idTypu is also what the later type-9 test compares.
                    int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
                    if ("K".equals(rodzaj)) {
                        idTypu = WniosekWND6.dajTypKorekty();
                        rodzaj = "Z";
                    }
                    
                    // A one-element array lets the anonymous visitor store its result. The visitor
                    // walks the controls of the first page and keeps the value of the control
                    // bound to the okresSprawozdawczy XPath. If no control matches, null is passed
                    // on to dajNumerWersji.
                    final String[] okresBiezacy = {null};
                    PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

                        @Override
                        public void wywolaj(IWolacz iw) {
                            if (iw instanceof IWartoscPola == false) return;
                            
                            IWartoscPola iwp = (IWartoscPola) iw;
                            if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iwp.dajXpath()) ) {
                                okresBiezacy[0] = iwp.dajWartosc();
                            }
                            
                        }
                    }, DaneGlobalne.cc.strony[0]);
                    
                    // The target version is derived from type, kind and the period on screen. If
                    // it differs from the wersjaTypu stored in the document, the user must edit
                    // again, and the document has not been saved at this point.
                    int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresBiezacy[0]);
                    
                    if (wersjaAktualna!=wersjaDocelowa) {
                        DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
                        DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>", 0,null);
                        return;                            
                    }
				    // The document is saved and post-save processing runs first, then an id is
				    // ensured. Everything below reads attachment data by idDokumentuTemp, which
				    // this step is meant to have in place.
				    DaneGlobalne.biezacyWniosek.zachowajWniosek();
				    DaneGlobalne.biezacyWniosek.poZachowaniu();
				    PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					// The two statement flags of the oświadczenie section. "T" means the matching
					// box is marked; both flags drive the attachment checks below.
					String wndCzescB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
					String wndCzescC = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
					boolean czyTylkoZAZ = false;
					String idWniosku = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
					// ile[0] is later compared with the declared liczbaINFDP count.
					int ile[] = PomocnikWniosku.ileZalacznikow(idWniosku);
									        
					// Collects what is attached to this document: the INF-oPP, INF-oPR and INFDP
					// presence flags, the attachment versions, the attachment id vector and the
					// summed INF-D-P work-time total.
					DaneOZalacznikachDofinansowania lista = PomocnikWniosku.dajIdZalacznikowInfopp(idWniosku, kod);
                    
                    // wersjaDocelowa is reused here as the target version for the attachment.
                    // INF-oPP is checked first, but both attachments together are rejected two
                    // checks later anyway.
                    if (lista.czyJestInfopp) {
                        wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPP3.dajTypWniosku(), "Z", okresBiezacy[0]);
                    }
                    else if (lista.czyJestInfopr) {
                        wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPR.dajTypWniosku(), "Z", okresBiezacy[0]);
                    }
                    
                    // Example: wndCzescB "T" with neither INF-oPP nor INF-oPR attached stops the
                    // send, asking for the attachment to be added.
                    if (("T".equals(wndCzescB) || "T".equals(wndCzescC)) && !lista.czyJestInfopp && !lista.czyJestInfopr) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\nzaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\nzaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", 0,null);
						return;						
					}
					if (lista.czyJestInfopp && lista.czyJestInfopr) {						
						DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>", 0,null);						
						return;						
					}	
                    boolean czRybolowstoRolnictwo = false;
                    boolean czyRybolowsto = false;
                    boolean czyRolnictwo = false;
                    // Sector flags from the PKD code. INF-oPR is accepted only for fishing or
                    // agriculture, and INF-oPP is rejected for fishing. Because this is an else-if
                    // chain, the attachment-version checks run only when the sector checks pass.
                    czRybolowstoRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd);
                    czyRybolowsto = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd,"Rybolowstwo");
                    czyRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd,"Rolnictwo");

                    if (lista.czyJestInfopr && !czyRybolowsto && !czyRolnictwo) {
                        DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPR, podczas gdy kod PKD<br>wskazuje na działalności poza sektorem rybołówstwa i/lub rolnictwa."+
							"Należy usunąć załącznik INF-oPR i dołączyć załącznik INF-oPP.</html>", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
                        DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>", 0,null);   
                        return;
					} else if (lista.czyJestInfopp && czyRybolowsto) {
                        DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPP, podczas gdy kod PKD<br>wskazuje na działalności w sektorze rybołówstwa."+
							"Należy usunąć załącznik INF-oPP i dołączyć załącznik INF-oPR.</html>", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
                        DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>", 0,null);   
						return;	
					} else if (lista.czyJestInfopp && (lista.wersjaInfopp != wersjaDocelowa)) {
						DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPP.<br>Należy wykonać ponowną edycję załącznika INF-oPP.</html>", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPP.<br>Należy wykonać ponowną edycję załącznika INF-oPP.</html>", 0,null);
						return;
					} else if (lista.czyJestInfopr && (lista.wersjaInfopr != wersjaDocelowa)) {
						DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPR.<br>Należy wykonać ponowną edycję załącznika INF-oPR.</html>", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPR.<br>Należy wykonać ponowną edycję załącznika INF-oPR.</html>", 0,null);
						return;
					}	
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");

					// With neither statement box marked, an attached INF-oPR stops the send.
					if (!"T".equals(wndCzescB) && !"T".equals(wndCzescC) && lista.czyJestInfopr) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", 0,null);
						return;
					}

					// The first listed attachment is loaded from
					// BASE_DIR/robocze/<prefix>_<id>_.xml. czescE gets zalaczaCzescE from an
					// INF-oPP or zalaczaCzescD from an INF-oPR. If the load throws
					// ENiewaznyIndeks, the error is logged and czescE stays "".
					if (lista.wektorZalacznikow.size() != 0) {
						Document zal = null;
						String czescE = "";
						try {
							if (lista.czyJestInfopp) {
								zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/" + WniosekINFOPP.prefix
										+ "_" + lista.wektorZalacznikow.get(0) + "_.xml");
								czescE = PomocnikDOM.dajWartosc(zal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
							} else if (lista.czyJestInfopr) {
								zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/" + WniosekINFOPR.prefix
										+ "_" + lista.wektorZalacznikow.get(0) + "_.xml");
								czescE = PomocnikDOM.dajWartosc(zal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD");
							}
						} catch (ENiewaznyIndeks eee) {
							DaneGlobalne.dajLogBld().dodajBlad("brak infopp/infopr", 0, eee);
						}

						if (!"T".equals(wndCzescB) && !"T".equals(wndCzescC) && (lista.czyJestInfopp || lista.czyJestInfopr)) {
								DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
								DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", 0,null);
								return;						
							
						}
						// The attachment's flag must match wndCzescB. Example: wndCzescB "T" with
						// czescE "N" stops the send with the first message. A czescE that is "" or
						// any value other than "T" or "N" matches neither branch, so the send
						// continues.
						if (!czescE.equals(wndCzescB)) {
							if ("N".equals(czescE)) {
								if (lista.czyJestInfopp) {
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", 0,null);
								} else if (lista.czyJestInfopr) {
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", 0,null);
								}
								return;
							} else if ("T".equals(czescE)) {
								if (lista.czyJestInfopp) {
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", 0,null);
								} else if (lista.czyJestInfopr) {
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", 0,null);
								}
								return;																
							}
						}
					}
					// Label used inside the messages below: the name of the attached kind, or both
					// names when neither is attached.
					String zalacznik = "INF-oPP/INF-oPR";
					if (lista.czyJestInfopp) {
						zalacznik = "Inf-oPP";
					} else if (lista.czyJestInfopr) {
						zalacznik = "Inf-oPR";
					}
												
					// The messages treat kod "4" as a beneficiary that is not an entrepreneur.
					// With that code, INF-oPP or INF-oPR without INFDP is rejected, and INFDP
					// itself is rejected too. With any other code, INFDP requires INF-oPP or
					// INF-oPR.
					if ("4".equals(kod) && !lista.czyJestInfdp && (lista.czyJestInfopp || lista.czyJestInfopr)) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\nzałącznik " + zalacznik + " i ponownie wyślij dokumenty.", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\nzałącznik " + zalacznik + " i ponownie wyślij dokumenty.", 0,null);
						return;
					} else if (lista.czyJestInfdp && "4".equals(kod)) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\nNależy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\nzałącznik " + zalacznik + " lub skorygować załącznik(i) INFDP zaznaczając\n" +						"poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\nNależy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\nzałącznik " + zalacznik + " lub skorygować załącznik(i) INFDP zaznaczając\n" +						"poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty", 0,null);
						return;
					} else if (lista.czyJestInfdp && czyTylkoZAZ) { 
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n"+
						"Należy zmienić status pracodawcy zaznaczając jedno z pól 35.1 lub 35.3 \n" +
						"oraz dołączyć załącznik " + zalacznik + " lub skorygować załącznik(i) INFDP \n"+
						"zaznaczając poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' \n" +
						"i wysłać dokumenty", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\nNależy zmienić status pracodawcy zaznaczając jedno z pól 35.1 lub 35.3 \noraz dołączyć załącznik " + zalacznik + " lub skorygować załącznik(i) INFDP \n"+						
						"zaznaczając poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' \n" +						
						"i wysłać dokumenty", 0,null);
						return;						
					} else if (lista.czyJestInfopp && !"4".equals(kod) 	&& lista.czyBrakujeTabeliWInfopp && "T".equals(wndCzescB) && "N".equals(wndCzescC)) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej\nkwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej\nkwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.", 0,null);
						return;						
					} else if (!lista.czyJestInfopp && !lista.czyJestInfopr && lista.czyJestInfdp && !"4".equals(kod)) {			
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\nNależy dołączyć załącznik z informacją " + zalacznik + " i wysłać dokumenty.", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\nNależy dołączyć załącznik z informacją " + zalacznik + " i wysłać dokumenty.", 0,null);
						return;																			
					} else if (	(idTypu != 9) && (lista.sumaStatowINFDPBd.compareTo(liczbaEtatow) > 0)) {
                        DaneGlobalne.dajKomDlg().pokaz("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C\n"+ 
												"przesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny\n"+
												"stan zatrudnienia wykazany w poz. 38 dokumentu Wn-D", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C\n"+ 
												"przesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny\n"+
												"stan zatrudnienia wykazany w poz. 38 dokumentu Wn-D", 0,null);
						return;
					} 

					// The declared INFDP count defaults to "0" when empty and must equal ile[0].
					// Example: declared "3" with 2 found is a mismatch, and a non-numeric value
					// reaches the catch instead.
					String zalInfdp = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");
					if ("".equals(zalInfdp))
						zalInfdp = "0";
					try {
							int ilep = Integer.parseInt(zalInfdp);
							if (ilep != ile[0]) {
								DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n"
										+ "Ilość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych",
										KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
								DaneGlobalne.dajLogBld()
										.dodajBlad("Błąd podczas wysyłania dokumentu:\n"
												+ "Ilość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych", 0,
												null);
								return;
							}
						} catch (Exception ee) {
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n" + "Błędna liczba załączników", KomunikatDlg.BLAD,
									DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n" + "Błędna liczba załączników", 0,
									null);
							return;
						}
					// bledy[0] false stops the send. The renumbering message is shown here only
					// when bledy[1] is true; otherwise the user has already refused the dialog
					// inside the validation.
					boolean[] bledy = dodatkowaWalidacjaNipPeselIPlec(doc, zalInfdp, 0, lista);
					if (!bledy[0]) {
						if (bledy[1]) {
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n"
									+ "Błędna numeracja załączników\n" + "Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n", KomunikatDlg.BLAD,
									DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n"
									+ "Błędna numeracja załączników\n" + "Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n", 0,
									null);
						}
						return;
					}

					// Sends with the signature kind held in DaneGlobalne.rodzajPodpisuPFRON. The
					// screen is then replaced by the Wn-D list, the handler is re-initialised and
					// cancelled, and the list menu item is clicked to open the list again.
					PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek, DaneGlobalne.cc.strony, true, true,
							DaneGlobalne.rodzajPodpisuPFRON);
                    
					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();
					
					DaneGlobalne.cc.dodaj(new KgDokWidokListaWnD());

					DaneGlobalne.eh.inicjalizacjaKlasy();

					DaneGlobalne.eh.anuluj();
					DaneGlobalne.cc.menuGlowne.menuWND.menuWybierzListaWnD.doClick();
					return;
				}
			});

            
            //podpis kwalifikowany
            
            btnWyslijCK.addActionListener(new ActionListener() {

				// Send path for btnWyslijCK, following the same order of checks as btnWyslij with
				// these differences. There is no separate INF-oPR check before the attachment is
				// loaded. The kod "4" check is skipped for corrections. A count parse failure is
				// logged with its exception. The send passes "KX" and false, and afterwards only
				// the list is shown, without the cancel and menu click.
				@Override
				public void actionPerformed(ActionEvent e) {
					if (!DaneGlobalne.eh.zapiszWniosek()) return;
                    
                    Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
                    
                    PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");    
                    int wersjaAktualna = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
                    String rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                    String kod  = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
                    
                    BigDecimal liczbaEtatow  = new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni").replace(',', '.'));
                    
                    String kodPkd = "";
                    kodPkd = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"); 
                    if ("".equals(kodPkd)) kodPkd = DaneGlobalne.parametryPrac.dajParametr("pkd");
                    

                    int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
                    // rodzaj is rewritten to "Z" only for the version lookup. The original kind is
                    // read again from the DOM later as rodzajInformacji.
                    if ("K".equals(rodzaj)) {
                        idTypu = WniosekWND6.dajTypKorekty();
                        rodzaj = "Z";
                    }
                    
                    // Same visitor as in btnWyslij: it reads the current period from the control
                    // on the first page, and leaves null when none matches.
                    final String[] okresBiezacy = {null};
                    PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

                        @Override
                        public void wywolaj(IWolacz iw) {
                            if (iw instanceof IWartoscPola == false) return;
                            
                            IWartoscPola iwp = (IWartoscPola) iw;
                            if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iwp.dajXpath()) ) {
                                okresBiezacy[0] = iwp.dajWartosc();
                            }
                            
                        }
                    }, DaneGlobalne.cc.strony[0]);
                    
                    int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresBiezacy[0]);
                    
                    if (wersjaAktualna!=wersjaDocelowa) {
                        DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
                        DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>", 0,null);
                        return;                            
                    }
				    // As in btnWyslij, the document is saved only after the main version check
				    // passes.
				    DaneGlobalne.biezacyWniosek.zachowajWniosek();
				    DaneGlobalne.biezacyWniosek.poZachowaniu();
				    PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					String wndCzescB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
					String wndCzescC = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
					boolean czyTylkoZAZ = false;
					String idWniosku = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
					int ile[] = PomocnikWniosku.ileZalacznikow(idWniosku);
									        
					DaneOZalacznikachDofinansowania lista = PomocnikWniosku.dajIdZalacznikowInfopp(idWniosku, kod);
                    
                    if (lista.czyJestInfopp) {
                        wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPP3.dajTypWniosku(), "Z", okresBiezacy[0]);
                    }
                    else if (lista.czyJestInfopr) {
                        wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPR.dajTypWniosku(), "Z", okresBiezacy[0]);
                    }
                    
                    if (("T".equals(wndCzescB) || "T".equals(wndCzescC)) && !lista.czyJestInfopp && !lista.czyJestInfopr) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\nzaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\nzaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", 0,null);
						return;						
					}
					if (lista.czyJestInfopp && lista.czyJestInfopr) {						
						DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>", 0,null);						
						return;						
					}	
                    boolean czRybolowstoRolnictwo = false;
                    boolean czyRybolowsto = false;
                    boolean czyRolnictwo = false;
                    czRybolowstoRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd);
                    czyRybolowsto = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd,"Rybolowstwo");
                    czyRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd,"Rolnictwo");

                    if (lista.czyJestInfopr && !czyRybolowsto && !czyRolnictwo) {
                        DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPR, podczas gdy kod PKD<br>wskazuje na działalności poza sektorem rybołówstwa i/lub rolnictwa."+
							"Należy usunąć załącznik INF-oPR i dołączyć załącznik INF-oPP.</html>", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
                        DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPR, podczas gdy kod PKD<br>wskazuje na działalności poza sektorem rybołówstwa i/lub rolnictwa."+
							"Należy usunąć załącznik INF-oPR i dołączyć załącznik INF-oPP.</html>", 0,null);   
                        return;
					} else if (lista.czyJestInfopp && czyRybolowsto) {
                        DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPP, podczas gdy kod PKD<br>wskazuje na działalności w sektorze rybołówstwa."+
							"Należy usunąć załącznik INF-oPP i dołączyć załącznik INF-oPR.</html>", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
                        DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPP, podczas gdy kod PKD<br>wskazuje na działalności w sektorze rybołówstwa."+
							"Należy usunąć załącznik INF-oPP i dołączyć załącznik INF-oPR.</html>", 0,null);   
						return;	
					} else if (lista.czyJestInfopp && (lista.wersjaInfopp != wersjaDocelowa)) {
						DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPP.<br>Należy wykonać ponowną edycję załącznika INF-oPP.</html>", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPP.<br>Należy wykonać ponowną edycję załącznika INF-oPP.</html>", 0,null);
						return;
					} else if (lista.czyJestInfopr && (lista.wersjaInfopr != wersjaDocelowa)) {
						DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPR.<br>Należy wykonać ponowną edycję załącznika INF-oPR.</html>", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPR.<br>Należy wykonać ponowną edycję załącznika INF-oPR.</html>", 0,null);
						return;
					}	
					// Kept this time because the kod "4" check below uses it. It still holds "K"
					// for a correction even though rodzaj was changed to "Z".
					String rodzajInformacji = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");

					// Loads the first listed INF-oPP or INF-oPR and compares its czescE or czescD
					// flag with wndCzescB, just as in btnWyslij. A failed load leaves czescE as ""
					// and so skips the mismatch messages.
					if (lista.wektorZalacznikow.size() != 0) {
						Document zal = null;
						String czescE = "";
						try {
							if (lista.czyJestInfopp) {
								zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/" + WniosekINFOPP.prefix
										+ "_" + lista.wektorZalacznikow.get(0) + "_.xml");
								czescE = PomocnikDOM.dajWartosc(zal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
							} else if (lista.czyJestInfopr) {
								zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/" + WniosekINFOPR.prefix
										+ "_" + lista.wektorZalacznikow.get(0) + "_.xml");
								czescE = PomocnikDOM.dajWartosc(zal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD");
							}
						} catch (ENiewaznyIndeks eee) {
							DaneGlobalne.dajLogBld().dodajBlad("brak infopp/infopr część z pomocą", 0, eee);
						}

						if (!"T".equals(wndCzescB) && !"T".equals(wndCzescC) && (lista.czyJestInfopp || lista.czyJestInfopr)) {
								DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
								DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.", 0,null);
								return;						
							
						}
						if (!czescE.equals(wndCzescB)) {
							if ("N".equals(czescE)) {
								if (lista.czyJestInfopp) {
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", 0,null);
								} else if (lista.czyJestInfopr) {
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", 0,null);
								}
								return;
							} else if ("T".equals(czescE)) {
								if (lista.czyJestInfopp) {
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", 0,null);
								} else if (lista.czyJestInfopr) {
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR", 0,null);
								}
								return;																
							}
						}
					}
					String zalacznik = "INF-oPP/INF-oPR";
					if (lista.czyJestInfopp) {
						zalacznik = "Inf-oPP";
					} else if (lista.czyJestInfopr) {
						zalacznik = "Inf-oPR";
					}
												
					// Unlike btnWyslij, a correction (rodzajInformacji "K") may carry INF-oPP or
					// INF-oPR with kod "4" and no INFDP.
					if ("4".equals(kod) && !lista.czyJestInfdp && (lista.czyJestInfopp || lista.czyJestInfopr) && !"K".equals(rodzajInformacji)) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\nzałącznik " + zalacznik + " i ponownie wyślij dokumenty.", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\nzałącznik " + zalacznik + " i ponownie wyślij dokumenty.", 0,null);
						return;
					} else if (lista.czyJestInfdp && "4".equals(kod)) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\nNależy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\nzałącznik " + zalacznik + " lub skorygować załącznik(i) INFDP zaznaczając\n" +						"poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\nNależy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\nzałącznik " + zalacznik + " lub skorygować załącznik(i) INFDP zaznaczając\n" +						"poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty", 0,null);
						return;
					} else if (lista.czyJestInfopp && !"4".equals(kod) 	&& lista.czyBrakujeTabeliWInfopp && "T".equals(wndCzescB) && "N".equals(wndCzescC)) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej\nkwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej\nkwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.", 0,null);
						return;						
					} else if (!lista.czyJestInfopp && !lista.czyJestInfopr && lista.czyJestInfdp && !"4".equals(kod)) {			
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\nNależy dołączyć załącznik z informacją " + zalacznik + " i wysłać dokumenty.", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\nNależy dołączyć załącznik z informacją " + zalacznik + " i wysłać dokumenty.", 0,null);
						return;																			
					} else if (	(idTypu != 9) && (lista.sumaStatowINFDPBd.compareTo(liczbaEtatow) > 0)) {
                        DaneGlobalne.dajKomDlg().pokaz("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C\n"+ 
												"przesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny\n"+
												"stan zatrudnienia wykazany w poz. 38 dokumentu Wn-D", KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny );
						DaneGlobalne.dajLogBld().dodajBlad("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C\n"+ 
												"przesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny\n"+
												"stan zatrudnienia wykazany w poz. 38 dokumentu Wn-D", 0,null);
						return;
					} 

					String zalInfdp = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");
					if ("".equals(zalInfdp))
						zalInfdp = "0";
					try {
							int ilep = Integer.parseInt(zalInfdp);
							if (ilep != ile[0]) {
								DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n"
										+ "Ilość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych",
										KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
								DaneGlobalne.dajLogBld()
										.dodajBlad("Błąd podczas wysyłania dokumentu:\n"
												+ "Ilość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych", 0,
												null);
								return;
							}
						} catch (Exception ee) {
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n" + "Błędna liczba załączników", KomunikatDlg.BLAD,
									DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n" + "Błędna liczba załączników", 0,
									ee);
							return;
						}
					// Same result handling as in btnWyslij: renumbering is reported here, and a
					// refused dialog just returns.
					boolean[] bledy = dodatkowaWalidacjaNipPeselIPlec(doc, zalInfdp, 0, lista);
					if (!bledy[0]) {
						if (bledy[1]) {
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n"
									+ "Błędna numeracja załączników\n" + "Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n", KomunikatDlg.BLAD,
									DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n"
									+ "Błędna numeracja załączników\n" + "Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n", 0,
									null);
						}
						return;
					}

					// Sends with the literal signature kind "KX" and an extra false argument. The
					// screen then switches to the Wn-D list and the handler is re-initialised.
					PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek, DaneGlobalne.cc.strony, true, true,
							"KX",false);
                    
					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();
					
					DaneGlobalne.cc.dodaj(new KgDokWidokListaWnD());

					DaneGlobalne.eh.inicjalizacjaKlasy();
					return;
				}
			});
		}

	}

	/**
	 * Every constructor calls poKonstruktorze last, after the superclass has built the pages that
	 * it locks.
	 */
	protected KgDokWidokWnD6() {

		poKonstruktorze();

	}

	public KgDokWidokWnD6(Document dom) {

		super(dom);

		poKonstruktorze();
	}

	/**
	 * Loading from a file may throw ENiewaznyIndeks. Besides that, this constructor copies the
	 * first daneDodatkowe element of the current document into the date field of the button bar.
	 */
	public KgDokWidokWnD6(String plik) throws ENiewaznyIndeks {

		super(plik);

		DaneGlobalne.cc.panelPrzyciski.txData.setText((String) DaneGlobalne.biezacyWniosek.daneDodatkowe
				.get(DaneDodatkowe.elementy[0]));

		poKonstruktorze();

	}

	public KgDokWidokWnD6(String plik, boolean bezGUID) throws ENiewaznyIndeks {

		super(plik, bezGUID);

		poKonstruktorze();
	}

	/**
	 * Installs a fresh button panel, disables Save and enables the date field. It then locks the
	 * fields on every page in cc.strony, which turns the form into a preview.
	 */
	private void poKonstruktorze() {

		DaneGlobalne.cc.ustawPanelBoczny(new PanelKgDokFormularzWnD());

		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, true);

		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);

	}

	/**
	 * This title is also the id of the history page pushed by dodajStrone.
	 */
	@Override
	public String dajInfo() {

		return "PODGLĄD WN-D";

	}

	/**
	 * Pushes a history entry that can rebuild this preview later. The XML is serialised once, when
	 * the entry is created, so later changes to doc do not affect what is restored.
	 */
	private void dodajStrone(final Document doc) {

		DaneGlobalne.cc.dodajStrone(new IStanEkranu() {

			@Override
			public String idStrony() {
				return dajInfo();
			}

			// A field initialiser of the anonymous class, so it runs as soon as dodajStrone
			// creates the entry.
			final String wniosekXml = PomocnikWniosku.stworzXML(doc.getDocumentElement());

			@Override
			public void odtworzEkran() {

				// Re-parses the snapshot and opens a new preview over it. UTF-8 is a charset every
				// Java platform must support, so the catch only logs and returns.
				ByteArrayInputStream bais;

				try {
					bais = new ByteArrayInputStream(wniosekXml.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {

					DaneGlobalne.dajLogBld().dodajBlad("dodajStrone", 1, e);
					return;
				}

				Document doc = PomocnikDOM.dajDokument(bais);

				new KgDokWidokWnD6(doc);

			}

			// The history entry never blocks navigation.
			@Override
			public boolean walidacja() {

				return true;
			}

		});
	}

	/**
	 * Checks the INF-D-P attachments of this document. walidacja[0] is true when sending may go
	 * on, and walidacja[1] is true when the attachment numbering is wrong. The numbering test is
	 * made only when jakiZalacznik is 0, and both callers pass 0. ileZalacznikow must parse as an
	 * int; the callers have already checked this.
	 */
	private boolean[] dodatkowaWalidacjaNipPeselIPlec(Document doc, String ileZalacznikow, int jakiZalacznik,
			DaneOZalacznikachDofinansowania parametry) {
		String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
        String okres = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        MenadzerKwotyMinimalnej.dajKwoteMinimalna(okres);
		boolean[] walidacja = new boolean[2];// [0]: czy walidacja przebiega
												// pomyślnie, [1]: czy błąd w
												// numeracji załączników

		String nextLine = "\n";
		String space = "\t";
		String kom = "";
		String komunikatKwota = "";
		StringBuffer sb = null;
		Vector tabKomunikat = new Vector();
		Vector tabKwota = new Vector();
		boolean czyOk = true;

		// lista[0] collects the attachment numbers already seen, so a repeated number can be
		// detected.
		HashSet[] lista = new HashSet[6];
		for (int i = 0; i < 6; i++)
			lista[i] = new HashSet();

		// A one-element array lets the search callback report that renumbering is needed.
		final boolean[] trzebaPrzenumerowac = { false };

		// The callback sees each indexed entry and returns true in every case. Entries of other
		// types or other parent documents are passed over without any message.
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
			private WniosekINFDP infdp = new WniosekINFDP();

			@Override
			public boolean znajdzPlik(DaneIndeksowe di) {

				// powtórzony numer lub numer większy od zadeklarowanej liczby załączników
				if ((di != null) && (idDokumentuNad != null) && idDokumentuNad.equals(di.dajIdDokumentuNad())
						&& WniosekINFDP.CzyToTenTyp(di.dajTyp())
						&& (!lista[0].add(new Integer(di.dajNrZalacznika()))
								|| di.dajNrZalacznika() > Integer.parseInt(ileZalacznikow))
						&& (jakiZalacznik == 0))
					trzebaPrzenumerowac[0] = true;

				// A non-null prefix means the entry is an INF-D-P, but entries belonging to
				// another parent document are skipped.
				if (infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) != null) {
					if (!(di.dajIdDokumentuNad().equals(idDokumentuNad)))
						return true;

					String pesel = di.dajPesel();
					String nip = di.dajNip();
					String plec = di.dajPlec();
					int numerZalacznika = di.dajNrZalacznika();
					// One Komunikat per attachment collects every problem found in it. It is
					// created on the first problem and extended by dolaczNapis after that.
					Komunikat komunikat = null;

					String komKwota = null;
					String text = null;

					if (!PomocnikWalidacji.walidujSumeKontrolnaPESEL(pesel)) {
							text = "- błędny numer PESEL w załączniku o numerze: " + numerZalacznika + "\n";
							if (komunikat == null) {
								komunikat = new Komunikat(numerZalacznika, text);
							} else {
								komunikat.dolaczNapis(text);
							}
                        }
						
						// An empty or null NIP is allowed; only a present NIP has its checksum
						// tested.
						if (nip == null || nip.equals("")) {
							
						} else if (("".equals(nip) || (!PomocnikWalidacji.walidujSumeKontrolnaNIP(nip)))) {
							text = "- błędny numer NIP w załączniku o numerze: " + numerZalacznika + "\n";
							if (komunikat == null) {
								komunikat = new Komunikat(numerZalacznika, text);
							} else {
								komunikat.dolaczNapis(text);
							}
						}

						// Compares the sex encoded in the PESEL with the sex entered on the form.
						if (!PomocnikWalidacji.walidujPESELPlec(pesel, plec)) {
							text = "- płeć w numerze PESEL (cyfra 10) nie jest zgodna z płcią na formularzu w załączniku o numerze: "
									+ numerZalacznika + "\n";
							if (komunikat == null) {
								komunikat = new Komunikat(numerZalacznika, text);
							} else {
								komunikat.dolaczNapis(text);
							}

						}

					if (komunikat != null)
						tabKomunikat.add(komunikat);
					if (komKwota != null)
						tabKwota.add(komKwota);

					return true;

				} else {
					return true;
				}
			}
		});

		// Messages are sorted with KomunikatComparator and then joined into one text. Any message
		// at all clears czyOk.
		if (tabKomunikat.isEmpty()) {
			czyOk = true;
		} else {
			Komunikat.KomunikatComparator comparator = new Komunikat.KomunikatComparator();
			Collections.sort(tabKomunikat, comparator);
			Iterator it = tabKomunikat.iterator();

			sb = new StringBuffer();

			while (it.hasNext()) {

				Komunikat k = (Komunikat) it.next();

				sb.append(k.dajNapis());
			}

			kom = sb.toString();

			czyOk = false;
		}

		// Any entries in tabKwota add a minimum-wage heading and one line per entry to the text,
		// and also clear czyOk.
		if (!tabKwota.isEmpty()) {
			komunikatKwota = "Kwota minimalnego wynagrodzenia nie zgadza się z  wartością słownika. Numery PESEL identyfikujące"
					+ nextLine + "błędne INF-D-P:" + nextLine;
			Iterator itK = tabKwota.iterator();

			while (itK.hasNext()) {
				komunikatKwota += (String) itK.next() + nextLine;
			}

			kom = kom + komunikatKwota;
			czyOk = false;
		}

		String komPrzenumerowania = "- załączniki posiadają niepoprawne numery kolejne.\n"
				+ "Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n";

		// Renumbering takes precedence: the method returns {false, true} without showing a dialog,
		// and the caller then shows the renumbering message.
		if (trzebaPrzenumerowac[0] == true) {
			kom = komPrzenumerowania + kom;
			walidacja[0] = false;
			walidacja[1] = true;
			return walidacja;
		} else {
			walidacja[1] = false;

			// Other problems open a scrolling dialog that asks whether to send anyway. Yes logs
			// the question and returns {true, false}; no returns {false, false}. With no problems
			// the result is {true, false}.
			if (czyOk == false) {

				String napisNadText = "W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :\n\n";

				String napisPodText = "Czy mimo wszystko wysłać dokument?";

				if (DaneGlobalne.dajKomDlg().potwierdzZSuwakiem("Pytanie", napisNadText, kom, napisPodText,
						DaneGlobalne.formularzGlowny)) {
					DaneGlobalne.dajLogBld()
							.dodajBlad("W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :\n\n" + "Czy mimo wszystko wysłać dokument?"
									+ true, 0, null);
					walidacja[0] = true;
					return walidacja;
				} else
					walidacja[0] = false;
				walidacja[1] = false;

				return walidacja;
			} else {
				walidacja[0] = true;
				return walidacja;
			}

		}
	}
}
