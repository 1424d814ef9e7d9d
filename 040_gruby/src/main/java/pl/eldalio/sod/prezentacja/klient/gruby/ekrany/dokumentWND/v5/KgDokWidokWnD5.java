/*
 * Shows a Wn-D application document read-only, with a side panel of buttons to open the attachment
 * list, print, return to editing, cancel, or validate and send the document held in
 * DaneGlobalne.biezacyWniosek. Each constructor lets the parent form build the pages and then
 * calls poKonstruktorze. That method installs the button panel, disables saving and locks the page
 * fields. Both send handlers follow one chain: save the document, check its version for its type,
 * kind and period, and cross-check the INF-oPP/INF-oPR and INF-D-P attachments against the
 * declarations and counts. They then run dodatkowaWalidacjaNipPeselIPlec over the indexed INF-D-P
 * entries and only then call PomocnikWniosku.WyslijWniosek. Every failed check shows an error
 * dialog, logs the same text and returns without sending.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5;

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

import javax.swing.JOptionPane;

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
 * Preview variant of KgDokFormularzWnD5. It reuses all of the parent's form building and adds only
 * the side panel, a back-navigation snapshot of the document and the INF-D-P identity and
 * numbering check.
 */
public class KgDokWidokWnD5 extends KgDokFormularzWnD5 {
	/**
	 * Side panel installed by poKonstruktorze. The handlers read DaneGlobalne.biezacyWniosek when
	 * clicked rather than capturing a document, so they act on whichever document is current at
	 * that moment.
	 */
	public class PanelKgDokFormularzWnD extends CLPanelBoczny {
		/** Przycisk Zalaczniki */
		private PdButton btnZalaczniki = new PdButton("Załączniki");
		/** Przycisk edycji */
		private PdButton btnEdycja = new PdButton("Edycja");
		/** Przycisk wysłania z podpisem PFRON */
		private PdButton btnWyslij = new PdButton(
				"<html><center>Wyślij z podpisem PFRON</center></html>");
		/** Przycisk wysłania z podpisem kwalifikowanym */
		private PdButton btnWyslijCK = new PdButton(
				"<html><center>Wyślij z podpisem kwalifikowanym</center></html>");
		/** Przycisk powrotu */
		private PdButton btnPowrot = new PdButton("Powrót");
		/** Przycisk drukowania */
		private PdButton btnDrukuj = new PdButton("Drukuj");
		/** Przycisk drukowania do pliku */
		private PdButton btnDrukujDoPliku = new PdButton(
				"<html><center>Drukuj do pliku");

		/**
		 * Each getter returns the same instance that the constructor added to the panel, so
		 * changes made through it affect the visible button.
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
		 * Konstruktor
		 */
		public PanelKgDokFormularzWnD() {
			// Buttons sit in one column at y = 60, 120, …, 420, each 50 pixels high, which leaves
			// a 10-pixel gap between them. Absolute setBounds positioning only takes effect when
			// the panel has no layout manager.
			btnZalaczniki.setBounds(5, 60, 90, 50);
			btnEdycja.setBounds(5, 120, 90, 50);
			btnWyslij.setBounds(5, 180, 90, 50);
			// The qualified-signature button starts 2 pixels further left, is 4 pixels wider than
			// the others and has zero margins, giving its two-line HTML label more room in the
			// same column.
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

			// All seven buttons are made focusable explicitly, so they can be reached and
			// triggered from the keyboard.
			btnZalaczniki.setFocusable(true);
			btnEdycja.setFocusable(true);
			btnWyslij.setFocusable(true);
			btnWyslijCK.setFocusable(true);
			btnPowrot.setFocusable(true);
			btnDrukuj.setFocusable(true);
			btnDrukujDoPliku.setFocusable(true);

			// Załączniki
			btnZalaczniki.addActionListener(new ActionListener() {
				// Replaces this preview with the attachment list for the current document. It
				// first gives the document an id if it lacks one, then reads the type version and
				// type id that select the list variant. Finally it registers a snapshot page so
				// the preview can be restored.
				public void actionPerformed(ActionEvent e) {
					Document doc = DaneGlobalne.biezacyWniosek
							.dajWniosekDOM();
					// zabezpieczenie na wypadek, gdyby id nie było ustawione
					final String idDokumentu = PomocnikDOM
							.ustawIdJezeliPotrzeba(doc);
					// parseInt throws NumberFormatException if wersjaTypu or idTypu is empty or
					// missing. No screen has been torn down at that point, so the preview stays as
					// it is.
					int wersja = Integer
							.parseInt(PomocnikDOM
									.dajWartosc(
											doc,
											"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					int idTypu = Integer
							.parseInt(PomocnikDOM
									.dajWartosc(
											doc,
											"/wniosek/pytanie/parametry/dokument/@idTypu"));
					// The teardown order used here, then adding the new screen and calling
					// inicjalizacjaKlasy, is the same sequence the send handlers use after a
					// successful send.
					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();
					final String idDokumentuNad = idDokumentu;
					KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(
							wersja, idTypu, null);
					// The list receives the document id through a callback; dajParametry returns
					// the id captured when the button was clicked.
					lista.ustawParametryWejsciowe(new IParametry() {
						public Object dajParametry() {
							return idDokumentuNad;
						}
					});
					DaneGlobalne.cc.dodaj(lista);
					// dodajStrone runs after the list is in place and serialises the same DOM that
					// was read at the start of this handler.
					DaneGlobalne.eh.inicjalizacjaKlasy();

					// Widok
					dodajStrone(doc);
				}
			});

			// Drukuj
			btnDrukuj.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Printing and printing to a file call the same preparation method with the
					// same document id. The only difference is the boolean flag: true here, false
					// in the next handler.
					String idDokumentu = DaneGlobalne.biezacyWniosek
							.dajIdDokumentu();
					PomocnikWydrukow.przygotowanieWydruku(idDokumentu, true);
				}
			});

			// Drukuj do pliku
			btnDrukujDoPliku.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Same as Drukuj with the flag set to false.
					PomocnikWydrukow.przygotowanieWydruku(
							DaneGlobalne.biezacyWniosek.dajIdDokumentu(), false);
				}
			});

			// Edycja
			btnEdycja.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Before the editable form is built, the signature attribute is blanked, so
					// the form opens without the previously stored signature value.
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// Wyczyść podpis
					PomocnikDOM
							.ustawWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis",
									"");

					// Widok
					new KgDokFormularzWnD5(doc);
					// Field availability and DaneGlobalne.poprzedniOkres both come from the
					// reporting period stored in the DOM. They are set after the editable form has
					// been constructed.
					KgDokWidokListaWnD.inicjalizujDostepnoscPolaWND(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
					DaneGlobalne.poprzedniOkres = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					// Event wiring for the current document is done last, once the form and the
					// period-dependent settings exist.
					DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
				}
			});

			// Powrót
			btnPowrot.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leaves through the shared handler without saving or validating anything.
					DaneGlobalne.eh.anuluj();
				}
			});

			// wyslij pfron
			btnWyslij.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Sending always starts with a save. If zapiszWniosek reports failure, nothing
					// below runs, so none of the checks look at an unsaved document.
					if(!DaneGlobalne.eh.zapiszWniosek())
						return;
					
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					
					PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					// wersjaAktualna is the version stored in the document. It is compared with
					// wersjaDocelowa, the version expected for this type, kind and period.
					int wersjaAktualna = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					
					// rodzaj, kod (the employer-size attribute) and kodPkd steer the attachment
					// rules further down.
					String rodzaj = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					String kod = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
					// The comma is replaced by a dot because BigDecimal only accepts a dot: "12,5"
					// becomes 12.5. An empty or non-numeric value throws NumberFormatException
					// here, before anything is sent.
					BigDecimal liczbaEtatow = new BigDecimal(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni").replace(',','.'));
					String kodPkd="";
					kodPkd = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
					// When the document carries no PKD code, the PKD parameter from
					// DaneGlobalne.parametryPrac is used instead.
					if("".equals(kodPkd)){
						kodPkd = pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne.parametryPrac.dajParametr("pkd");
					}
					int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idTypu"));
					// A correction (rodzaj "K") is checked as kind "Z" under the correction type
					// id from WniosekWND5, so its expected version is looked up for that type
					// rather than for the original one.
					if("K".equals(rodzaj)){
						rodzaj = "Z";
						idTypu = WniosekWND5.dajTypKorekty();
					}
					// One-element array so the anonymous visitor can hand back the period. It
					// stays null if no control on the first page has the period XPath.
					final String[] okresBiezacy = new String[1];
					okresBiezacy[0]=null;
					
					// Walks the controls of page 0 and takes the period as currently shown in its
					// field, not the value stored in the DOM. The inner return only ends the visit
					// of that one control.
					PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
						
						public void wywolaj(IWolacz iw) {
							if (iw instanceof IWartoscPola) {
								IWartoscPola iwp = (IWartoscPola) iw;								
								if("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iwp.dajXpath())){
									okresBiezacy[0] = iwp.dajWartosc();
									return;
								}
	
							}
						}
					}, DaneGlobalne.cc.strony[0]);
					
					// Example: if the type, kind and period now map to a different version than
					// the one stored in wersjaTypu, sending stops and the user is told to edit the
					// document again.
					int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresBiezacy[0]);
					if (wersjaAktualna != wersjaDocelowa) {
						// The message is both shown and logged. Every rejection below repeats this
						// pair of calls with its own text and then returns.
						DaneGlobalne.dajKomDlg()
								.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>"
										+ "Nieodpowiednia wersja dokumentu."
										+ "<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>",
										JOptionPane.ERROR_MESSAGE,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>"
								+ "Nieodpowiednia wersja dokumentu."
								+ "<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>", 0, null);
						return;
					}
					
					// wyslij
					DaneGlobalne.biezacyWniosek.zachowajWniosek();
					// Saving and its follow-up happen before the attachment checks, so the
					// document is stored even when a later check rejects the send.
					DaneGlobalne.biezacyWniosek.poZachowaniu();

					// ustaw idDokumentu, jeżeli nie jest ustawione
					PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					
					// tutaj walidacja Zalaczników
					String wndCzescB = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
					// wndCzescB and wndCzescC are the two declaration flags, tested against "T"
					// and "N". Attachments are looked up by idDokumentuTemp, the id that
					// dodatkowaWalidacjaNipPeselIPlec also compares against.
					String wndCzescC = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
					boolean czyTylkoZAZ = false;
					String idWniosku = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
					// ile[0] is the number of INF-D-P attachments found. It is later compared with
					// the declared liczbaINFDP.
					int[] ile = PomocnikWniosku.ileZalacznikow(idWniosku);
					// Returns which attachment kinds exist, the INF-oPP and INF-oPR versions, the
					// id list wektorZalacznikow, whether the INF-oPP table is missing, and the
					// summed INF-D-P working time. Every check below reads one of these.
					DaneOZalacznikachDofinansowania lista = PomocnikWniosku.dajIdZalacznikowInfopp(idWniosku,kod);
					
					// From here on, wersjaDocelowa holds the version expected for the INF-oPP or
					// INF-oPR attachment, always for kind "Z" and the period read from the form.
					// Without either attachment it keeps the main document's value.
					if(lista.czyJestInfopp){
						wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPP3.dajTypWniosku(), "Z",okresBiezacy[0]);
					} else if(lista.czyJestInfopr){
						wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPR.dajTypWniosku(), "Z",okresBiezacy[0]);
					}
					
					// obsługa załączników INF-oPP i INF-oPR
					if ((!"T".equals(wndCzescB) && !"T".equals(wndCzescC))
							|| lista.czyJestInfopp || lista.czyJestInfopr) {
						// The enclosing block is entered when neither declaration is "T", or when
						// either attachment exists. The one case that skips it, a "T" declaration
						// with no attachment, ends in the error after the block. Having both
						// attachments at once is rejected first.
						if(lista.czyJestInfopp && lista.czyJestInfopr){
							DaneGlobalne.dajKomDlg()
							.pokaz(
									"<html>Błąd podczas wysyłania dokumentu:<br>"
											+ "Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w" +
											" zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>",
											JOptionPane.ERROR_MESSAGE,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>"
									+ "Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w" +
									" zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>",0,null);
							return;
						}
						
						boolean czRybolowstoRolnictwo = false;
						boolean czyRybolowsto = false;
						boolean czyRolnictwo = false;
						czRybolowstoRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd);
						// czyRybolowsto and czyRolnictwo decide which of the two attachments the
						// PKD code allows.
						czyRybolowsto = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd,"Rybolowstwo");
						czyRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd,"Rolnictwo");
						// INF-oPR is rejected unless the PKD code matches fishery or agriculture,
						// while INF-oPP is rejected only for fishery. An agriculture-only code
						// therefore accepts either attachment.
						if(lista.czyJestInfopr && !czyRybolowsto && !czyRolnictwo){
							DaneGlobalne.dajKomDlg()
							.pokaz(
									"<html>Błąd podczas wysyłania dokumentu:<br>"
											+ "Do wniosku dołączono załącznik z informacją INF-oPR, podczas gdy kod PKD<br>wskazuje na działalności poza" +
											" sektorem rybołówstwa i/lub rolnictwa.Należy usunąć załącznik INF-oPR i dołączyć załącznik INF-oPP.</html>",
											JOptionPane.ERROR_MESSAGE,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>"
									+ "Do wniosku dołączono załącznik z informacją INF-oPR, podczas gdy kod PKD<br>wskazuje na działalności poza" +
									" sektorem rybołówstwa i/lub rolnictwa.Należy usunąć załącznik INF-oPR i dołączyć załącznik INF-oPP.</html>",0,null);
							return;
						}
						if(lista.czyJestInfopp && czyRybolowsto){
							DaneGlobalne.dajKomDlg()
							.pokaz(
									"<html>Błąd podczas wysyłania dokumentu:<br>"
											+ "Do wniosku dołączono załącznik z informacją INF-oPP, podczas gdy kod PKD<br>wskazuje na działalności w " +
											"sektorze rybołówstwa.Należy usunąć załącznik INF-oPP i dołączyć załącznik INF-oPR.</html>",
											JOptionPane.ERROR_MESSAGE,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>"
									+ "Do wniosku dołączono załącznik z informacją INF-oPP, podczas gdy kod PKD<br>wskazuje na działalności w " +
									"sektorze rybołówstwa.Należy usunąć załącznik INF-oPP i dołączyć załącznik INF-oPR.</html>",0,null);
							return;
						}
						// Each attachment's stored version must equal the expected version
						// computed right after the attachment query; a mismatch asks for the
						// attachment to be edited again.
						if(lista.czyJestInfopp && lista.wersjaInfopp != wersjaDocelowa){
							DaneGlobalne.dajKomDlg()
							.pokaz(
									"<html>Błąd podczas wysyłania dokumentu:<br>"
											+ "Nieodpowiednia wersja dokumentu INF-oPP.<br>Należy wykonać ponowną edycję załącznika INF-oPP.</html>",
											JOptionPane.ERROR_MESSAGE,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>"
									+ "Nieodpowiednia wersja dokumentu INF-oPP.<br>Należy wykonać ponowną edycję załącznika INF-oPP.</html>",0,null);
							return;
						}
						if(lista.czyJestInfopr && lista.wersjaInfopr != wersjaDocelowa){
							DaneGlobalne.dajKomDlg()
							.pokaz(
									"<html>Błąd podczas wysyłania dokumentu:<br>"
											+ "Nieodpowiednia wersja dokumentu INF-oPR.<br>Należy wykonać ponowną edycję załącznika INF-oPR.</html>",
											JOptionPane.ERROR_MESSAGE,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>"
									+ "Nieodpowiednia wersja dokumentu INF-oPR.<br>Należy wykonać ponowną edycję załącznika INF-oPR.</html>",0,null);
							return;
						}
						
						PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
						PomocnikDOM.dajWartosc(doc,
								"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
						// An INF-oPR with no "T" declaration is rejected here. The same case for
						// INF-oPP is caught only in the file block below, which runs only when
						// wektorZalacznikow is not empty.
						if (!"T".equals(wndCzescB) && !"T".equals(wndCzescC)
								&& lista.czyJestInfopr) {
							DaneGlobalne.dajKomDlg()
									.pokaz(
											"Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\n"
													+ "że w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\n"
													+ "załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",
											JOptionPane.ERROR_MESSAGE,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\n"
									+ "że w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\n"
									+ "załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",0,null);
							return;
						}
						// Only the first id in wektorZalacznikow is opened. Its file path is
						// BASE_DIR + "robocze/" + prefix + "_" + id + "_.xml". INF-oPP yields the
						// zalaczaCzescE flag and INF-oPR yields zalaczaCzescD, and both are stored
						// in czescE.
						if(lista.wektorZalacznikow.size()!=0){
							Document zal =null;
							String czescE = "";
							try{
								if(lista.czyJestInfopp){
									zal = PomocnikDOM
									.wczytajPlik(DaneGlobalne.BASE_DIR
											+ "robocze/"
											+ WniosekINFOPP.prefix
											+ "_"
											+ lista.wektorZalacznikow
												.get(0) + "_.xml");
									czescE = PomocnikDOM
											.dajWartosc(
													zal,
													"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
								}
								else if(lista.czyJestInfopr){
									zal = PomocnikDOM
									.wczytajPlik(DaneGlobalne.BASE_DIR
											+ "robocze/"
											+ WniosekINFOPR.prefix
											+ "_"
											+ lista.wektorZalacznikow
												.get(0) + "_.xml");
									czescE = PomocnikDOM
											.dajWartosc(
													zal,
													"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD");
								}
							}catch(ENiewaznyIndeks eee){
								// When the file cannot be read, the failure is only logged and
								// czescE stays "". Neither consistency check below matches "", so
								// the send continues.
								DaneGlobalne.dajLogBld().dodajBlad("brak infopp/infopr", 0,eee);
							}
							// Inside this block at least one attachment exists, so this rejects
							// any attachment sent while neither declaration is "T".
							if (!"T".equals(wndCzescB) && !"T".equals(wndCzescC)
									&& (lista.czyJestInfopp || lista.czyJestInfopr)) {
								DaneGlobalne.dajKomDlg()
										.pokaz(
												"Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\n"
														+ "że w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\n"
														+ "załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",
												JOptionPane.ERROR_MESSAGE,
												DaneGlobalne.formularzGlowny);
								DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\n"
										+ "że w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\n"
										+ "załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",0,null);
								return;
							}
							// czescE must agree with wndCzescB. Attachment "N" against B "T" fails
							// here, and attachment "T" against B "N" or "" fails in the next
							// check. Equal values pass.
							if(!czescE.equals(wndCzescB) && "N".equals(czescE)){
								if(lista.czyJestInfopp){
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) " +
											"\njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")" +
											"\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",0,null);
								} else if(lista.czyJestInfopr){
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) " +
											"\njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")" +
											"\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",0,null);
								}
								return;
							}
							if(!czescE.equals(wndCzescB) && "T".equals(czescE)){
								if(lista.czyJestInfopp){
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")" +
											"\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",0,null);
								} else if(lista.czyJestInfopr){
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")" +
											"\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",0,null);
								}
								return;
							}
						}
						// Label used in the messages below; it keeps the combined name when
						// neither INF-oPP nor INF-oPR exists.
						String zalacznik = "INF-oPP/INF-oPR";
						if(lista.czyJestInfopp){
							zalacznik = "Inf-oPP";
						}else if(lista.czyJestInfopr){
							zalacznik = "Inf-oPR";
						}
						// With employer-size code "4", this check and the next leave only one
						// passing combination: no INFDP and no INF-oPP/INF-oPR.
						if("4".equals(kod) && !lista.czyJestInfdp  && (lista.czyJestInfopp || lista.czyJestInfopr)){
							DaneGlobalne.dajKomDlg().pokaz("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie" +
							"\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń" +
							"\nzałącznik "+zalacznik+" i ponownie wyślij dokumenty.",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie" +
							"\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń" +
							"\nzałącznik "+zalacznik+" i ponownie wyślij dokumenty.",0,null);
							return;
						}
						if(lista.czyJestInfdp && "4".equals(kod)){
							DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną." +
									"\nNależy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć" +
									"\nzałącznik "+zalacznik+" lub skorygować załącznik(i) INFDP zaznaczając"+
									"\npoz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną." +
									"\nNależy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć" +
									"\nzałącznik "+zalacznik+" lub skorygować załącznik(i) INFDP zaznaczając"+
									"\npoz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty",0,null);
							return;
						}
						if(lista.czyJestInfdp && czyTylkoZAZ){
							DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną." +
							"\nNależy zmienić status pracodawcy zaznaczając jedno z pól 35.1 lub 35.3 " +
							"\noraz dołączyć załącznik "+zalacznik+" lub skorygować załącznik(i) INFDP " +
							"\nzaznaczając poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' " +
							"\ni wysłać dokumenty",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną." +
							"\nNależy zmienić status pracodawcy zaznaczając jedno z pól 35.1 lub 35.3 " +
							"\noraz dołączyć załącznik "+zalacznik+" lub skorygować załącznik(i) INFDP " +
							"\nzaznaczając poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' " +
							"\ni wysłać dokumenty",0,null);
							return;
						}
						// A missing INF-oPP table is rejected only for size codes other than "4"
						// together with the declaration pair B = "T", C = "N".
						if(lista.czyJestInfopp 
								&& !"4".equals(kod) 
								&& lista.czyBrakujeTabeliWInfopp
								&& "T".equals(wndCzescB) 
								&& "N".equals(wndCzescC) ){
							DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej" +
							"\nkwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej" +
							"\nkwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.",0,null);
							return;
						}
						
						// For size codes other than "4", any INFDP attachment requires INF-oPP or
						// INF-oPR. Since neither exists here, the message uses the combined label.
						if(!lista.czyJestInfopp &&
								!lista.czyJestInfopr &&
								 lista.czyJestInfdp 
								 && !"4".equals(kod)
							){
							DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną." +
							"\nNależy dołączyć załącznik z informacją "+zalacznik+" i wysłać dokumenty.",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną." +
							"\nNależy dołączyć załącznik z informacją "+zalacznik+" i wysłać dokumenty.",0,null);
							return;
						}
						
						// The ceiling is skipped for type id 9, using idTypu after the correction
						// substitution. Otherwise the summed INF-D-P time may not exceed the
						// employment figure parsed earlier. compareTo ignores scale, so 12.50
						// against 12.5 passes and 12.75 fails.
						if(9 != idTypu){
							//suma etatów <= stanowi zatrudnienia
							if(lista.sumaStatowINFDPBd.compareTo(liczbaEtatow) > 0){
								DaneGlobalne.dajKomDlg().pokaz("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C" +
								"\nprzesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny" +
								"\nstan zatrudnienia wykazany w poz. 38 dokumentu Wn-D",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
								DaneGlobalne.dajLogBld().dodajBlad("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C" +
								"\nprzesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny" +
								"\nstan zatrudnienia wykazany w poz. 38 dokumentu Wn-D",0,null);
								return;
							}							
						}
						
						//ile[0]:  ilosc INFDP w tabeli
						//ilep ilosc INFDP wpisane w liczbaINFDP
						String zalInfdp = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");
						// An empty declared count counts as 0, so a document with no INF-D-P
						// attachments and an empty field passes when ile[0] is 0.
						if("".equals(zalInfdp))
							zalInfdp="0";
						int ilep=0;
						try{
							ilep = Integer.parseInt(zalInfdp);
							if (ilep != ile[0]) {
								// Example: declaring 3 while ile[0] is 2 stops here with the
								// count-mismatch message.
								DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\nIlość załączników zadeklarowanych nie zgadza się z ilością wprowadzonych", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
								DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość załączników zadeklarowanych nie zgadza się z ilością wprowadzonych", 0, null);
								return;
							}
							
						}catch(Exception ee){
							// Any exception from the block, such as parseInt on "2a", ends with
							// the generic wrong-count message.
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",0,null);
							return;
						}
						// Final gate. bledy[0] false means do not send, and bledy[1] says whether
						// numbering was the reason. When bledy[1] is false the user already
						// declined in the method's own dialog, so the handler only returns.
						boolean[] bledy=dodatkowaWalidacjaNipPeselIPlec(doc,zalInfdp,0, lista);
						if(!bledy[0]){
							if(bledy[1]){
							//bledy numeracji INF-D-P
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\nBłędna numeracja załączników\n" +
							"Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" " +
							"\n\n",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\nBłędna numeracja załączników\n" +
							"Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" " +
							"\n\n",0,null);
							}
							return;
						}
						// The signature kind comes from DaneGlobalne. This handler uses the
						// five-argument WyslijWniosek, while the qualified-signature handler
						// passes an extra false.
						String rodzajPodpisu=pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne.rodzajPodpisuPFRON;
						PomocnikWniosku.WyslijWniosek(
								DaneGlobalne.biezacyWniosek,
								DaneGlobalne.cc.strony, // wszystkie strony
								true, true,rodzajPodpisu);
					
						// After sending, the view is replaced by the Wn-D list with the same
						// teardown sequence as the attachments button.
						DaneGlobalne.cc.usunPanelBoczny();
						DaneGlobalne.eh.usunStaryWniosek();
						DaneGlobalne.cc
								.dodaj(new KgDokWidokListaWnD());
						DaneGlobalne.eh.inicjalizacjaKlasy();
						// Unlike the qualified-signature send, this one also cancels through the
						// shared handler and clicks the Wn-D list menu item programmatically.
						DaneGlobalne.eh.anuluj();
						DaneGlobalne.cc.menuGlowne.menuWND.menuWybierzListaWnD.doClick();
						return;
					}
					// Reached only when a declaration is "T" and neither INF-oPP nor INF-oPR
					// exists, meaning the declaration promises an attachment that is not there.
					DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\n" +
							"zaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu" +
							"\nzaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",0,null);
				
				} // actionPerformed
			});// wyslij ActionListener

			// wysyłka z podpisem kwalifikowanym
			btnWyslijCK.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Same chain as the btnWyslij handler, with these differences. There is no
					// separate INF-oPR check before the file block. The size-code "4" rule against
					// INF-oPP/INF-oPR without INFDP is skipped for corrections. The czyTylkoZAZ
					// rule is absent. The parse exception is logged, and the send uses the fixed
					// signature kind "KX".
					if(!DaneGlobalne.eh.zapiszWniosek())
						return;
					
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					
					PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					int wersjaAktualna = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					
					String rodzaj = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					String kod = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
					// Same comma-to-dot conversion as in the other handler; an empty or
					// non-numeric value throws before anything is sent.
					BigDecimal liczbaEtatow = new BigDecimal(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni").replace(',','.'));
					String kodPkd="";
					kodPkd = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
					if("".equals(kodPkd)){
						kodPkd = pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne.parametryPrac.dajParametr("pkd");
					}
					int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idTypu"));
					if("K".equals(rodzaj)){
						rodzaj = "Z";
						idTypu = WniosekWND5.dajTypKorekty();
					}
					final String[] okresBiezacy = new String[1];
					okresBiezacy[0]=null;
					
					PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
						
						public void wywolaj(IWolacz iw) {
							if (iw instanceof IWartoscPola) {
								IWartoscPola iwp = (IWartoscPola) iw;								
								if("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iwp.dajXpath())){
									okresBiezacy[0] = iwp.dajWartosc();
									return;
								}
	
							}
						}
					}, DaneGlobalne.cc.strony[0]);
					
					// Version of the main document is checked exactly as in the other handler,
					// with the period read from page 0.
					int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu,rodzaj,okresBiezacy[0]);
					if (wersjaAktualna != wersjaDocelowa) {
						DaneGlobalne.dajKomDlg()
								.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>"
										+ "Nieodpowiednia wersja dokumentu."
										+ "<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>",
										JOptionPane.ERROR_MESSAGE,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>"
								+ "Nieodpowiednia wersja dokumentu."
								+ "<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>", 0, null);
						return;
					}
					
					// wyslij
					DaneGlobalne.biezacyWniosek.zachowajWniosek();
					// The document is saved before the attachment checks here as well, so a
					// rejection below still leaves it stored.
					DaneGlobalne.biezacyWniosek.poZachowaniu();

					// ustaw idDokumentu, jeżeli nie jest ustawione
					PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					
					// tutaj walidacja Zalaczników
					String wndCzescB = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
					String wndCzescC = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
					boolean czyTylkoZAZ = false;
					String idWniosku = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
					int[] ile = PomocnikWniosku.ileZalacznikow(idWniosku);
					// The attachment facts are gathered for idDokumentuTemp; the rules below read
					// only this result and ile.
					DaneOZalacznikachDofinansowania lista = PomocnikWniosku.dajIdZalacznikowInfopp(idWniosku,kod);
					
					if(lista.czyJestInfopp){
						wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPP3.dajTypWniosku(), "Z",okresBiezacy[0]);
					} else if(lista.czyJestInfopr){
						wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPR.dajTypWniosku(), "Z",okresBiezacy[0]);
					}
					
					// obsługa załączników INF-oPP i INF-oPR
					if ((!"T".equals(wndCzescB) && !"T".equals(wndCzescC))
							|| lista.czyJestInfopp || lista.czyJestInfopr) {
						if(lista.czyJestInfopp && lista.czyJestInfopr){
							DaneGlobalne.dajKomDlg()
							.pokaz(
									"<html>Błąd podczas wysyłania dokumentu:<br>"
											+ "Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w" +
											" zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>",
											JOptionPane.ERROR_MESSAGE,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>"
									+ "Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w" +
									" zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>",0,null);
							return;
						}
						
						boolean czRybolowstoRolnictwo = false;
						boolean czyRybolowsto = false;
						boolean czyRolnictwo = false;
						czRybolowstoRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd);
						czyRybolowsto = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd,"Rybolowstwo");
						czyRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd,"Rolnictwo");
						// Sector rules match the other handler: INF-oPR needs a fishery or
						// agriculture code, and INF-oPP is refused for fishery.
						if(lista.czyJestInfopr && !czyRybolowsto && !czyRolnictwo){
							DaneGlobalne.dajKomDlg()
							.pokaz(
									"<html>Błąd podczas wysyłania dokumentu:<br>"
											+ "Do wniosku dołączono załącznik z informacją INF-oPR, podczas gdy kod PKD<br>wskazuje na działalności poza" +
											" sektorem rybołówstwa i/lub rolnictwa.Należy usunąć załącznik INF-oPR i dołączyć załącznik INF-oPP.</html>",
											JOptionPane.ERROR_MESSAGE,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>"
									+ "Do wniosku dołączono załącznik z informacją INF-oPR, podczas gdy kod PKD<br>wskazuje na działalności poza" +
									" sektorem rybołówstwa i/lub rolnictwa.Należy usunąć załącznik INF-oPR i dołączyć załącznik INF-oPP.</html>",0,null);
							return;
						}
						if(lista.czyJestInfopp && czyRybolowsto){
							DaneGlobalne.dajKomDlg()
							.pokaz(
									"<html>Błąd podczas wysyłania dokumentu:<br>"
											+ "Do wniosku dołączono załącznik z informacją INF-oPP, podczas gdy kod PKD<br>wskazuje na działalności w " +
											"sektorze rybołówstwa.Należy usunąć załącznik INF-oPP i dołączyć załącznik INF-oPR.</html>",
											JOptionPane.ERROR_MESSAGE,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>"
									+ "Do wniosku dołączono załącznik z informacją INF-oPP, podczas gdy kod PKD<br>wskazuje na działalności w " +
									"sektorze rybołówstwa.Należy usunąć załącznik INF-oPP i dołączyć załącznik INF-oPR.</html>",0,null);
							return;
						}
						if(lista.czyJestInfopp && lista.wersjaInfopp != wersjaDocelowa){
							DaneGlobalne.dajKomDlg()
							.pokaz(
									"<html>Błąd podczas wysyłania dokumentu:<br>"
											+ "Nieodpowiednia wersja dokumentu INF-oPP.<br>Należy wykonać ponowną edycję załącznika INF-oPP.</html>",
											JOptionPane.ERROR_MESSAGE,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>"
									+ "Nieodpowiednia wersja dokumentu INF-oPP.<br>Należy wykonać ponowną edycję załącznika INF-oPP.</html>",0,null);
							return;
						}
						if(lista.czyJestInfopr && lista.wersjaInfopr != wersjaDocelowa){
							DaneGlobalne.dajKomDlg()
							.pokaz(
									"<html>Błąd podczas wysyłania dokumentu:<br>"
											+ "Nieodpowiednia wersja dokumentu INF-oPR.<br>Należy wykonać ponowną edycję załącznika INF-oPR.</html>",
											JOptionPane.ERROR_MESSAGE,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>"
									+ "Nieodpowiednia wersja dokumentu INF-oPR.<br>Należy wykonać ponowną edycję załącznika INF-oPR.</html>",0,null);
							return;
						}
						
						// rodzajInformacji is read fresh from the DOM, so for corrections it still
						// holds "K" even though rodzaj above was switched to "Z". The size-code
						// check below depends on that.
						String rodzajInformacji = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
						PomocnikDOM.dajWartosc(doc,
								"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
						// In this handler the no-declaration check for attachments exists only
						// inside this block, so it applies only when wektorZalacznikow is
						// non-empty.
						if(lista.wektorZalacznikow.size()!=0){
							Document zal =null;
							String czescE = "";
							try{
								if(lista.czyJestInfopp){
									zal = PomocnikDOM
									.wczytajPlik(DaneGlobalne.BASE_DIR
											+ "robocze/"
											+ WniosekINFOPP.prefix
											+ "_"
											+ lista.wektorZalacznikow
												.get(0) + "_.xml");
									czescE = PomocnikDOM
											.dajWartosc(
													zal,
													"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
								}
								else if(lista.czyJestInfopr){
									zal = PomocnikDOM
									.wczytajPlik(DaneGlobalne.BASE_DIR
											+ "robocze/"
											+ WniosekINFOPR.prefix
											+ "_"
											+ lista.wektorZalacznikow
												.get(0) + "_.xml");
									czescE = PomocnikDOM
											.dajWartosc(
													zal,
													"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD");
								}
							}catch(ENiewaznyIndeks eee){
								// As in the other handler, a load failure leaves czescE as "",
								// which skips both consistency checks.
								DaneGlobalne.dajLogBld().dodajBlad("brak infopp/infopr część z pomocą", 0,eee);
							}
							if (!"T".equals(wndCzescB) && !"T".equals(wndCzescC)
									&& (lista.czyJestInfopp || lista.czyJestInfopr)) {
								DaneGlobalne.dajKomDlg()
										.pokaz(
												"Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\n"
														+ "że w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\n"
														+ "załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",
												JOptionPane.ERROR_MESSAGE,
												DaneGlobalne.formularzGlowny);
								DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\n"
										+ "że w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\n"
										+ "załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",0,null);
								return;
							}
							if(!czescE.equals(wndCzescB) && "N".equals(czescE)){
								if(lista.czyJestInfopp){
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) " +
											"\njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")" +
											"\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",0,null);
								} else if(lista.czyJestInfopr){
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) " +
											"\njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")" +
											"\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",0,null);
								}
								return;
							}
							if(!czescE.equals(wndCzescB) && "T".equals(czescE)){
								if(lista.czyJestInfopp){
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")" +
											"\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",0,null);
								} else if(lista.czyJestInfopr){
									DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
									DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")" +
											"\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",0,null);
								}
								return;
							}
						}
						String zalacznik = "INF-oPP/INF-oPR";
						if(lista.czyJestInfopp){
							zalacznik = "Inf-oPP";
						}else if(lista.czyJestInfopr){
							zalacznik = "Inf-oPR";
						}
						// Corrections (rodzajInformacji "K") are exempt from this rule. The INFDP
						// rule that follows still applies to them.
						if("4".equals(kod) && !lista.czyJestInfdp  && (lista.czyJestInfopp || lista.czyJestInfopr) &&!"K".equals(rodzajInformacji)){
							DaneGlobalne.dajKomDlg().pokaz("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie" +
							"\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń" +
							"\nzałącznik "+zalacznik+" i ponownie wyślij dokumenty.",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie" +
							"\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń" +
							"\nzałącznik "+zalacznik+" i ponownie wyślij dokumenty.",0,null);
							return;
						}
						if(lista.czyJestInfdp && "4".equals(kod)){
							DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną." +
									"\nNależy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć" +
									"\nzałącznik "+zalacznik+" lub skorygować załącznik(i) INFDP zaznaczając"+
									"\npoz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną." +
									"\nNależy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć" +
									"\nzałącznik "+zalacznik+" lub skorygować załącznik(i) INFDP zaznaczając"+
									"\npoz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty",0,null);
							return;
						}
						if(lista.czyJestInfopp 
								&& !"4".equals(kod) 
								&& lista.czyBrakujeTabeliWInfopp
								&& "T".equals(wndCzescB) 
								&& "N".equals(wndCzescC) ){
							DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej" +
							"\nkwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej" +
							"\nkwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.",0,null);
							return;
						}
						
						if(!lista.czyJestInfopp &&
								!lista.czyJestInfopr &&
								 lista.czyJestInfdp 
								 && !"4".equals(kod)
							){
							DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną." +
							"\nNależy dołączyć załącznik z informacją "+zalacznik+" i wysłać dokumenty.",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną." +
							"\nNależy dołączyć załącznik z informacją "+zalacznik+" i wysłać dokumenty.",0,null);
							return;
						}
						
						// The working-time ceiling and the type-9 exemption match the other
						// handler.
						if(9 != idTypu){
							//suma etatów <= stanowi zatrudnienia
							if(lista.sumaStatowINFDPBd.compareTo(liczbaEtatow) > 0){
								DaneGlobalne.dajKomDlg().pokaz("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C" +
								"\nprzesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny" +
								"\nstan zatrudnienia wykazany w poz. 38 dokumentu Wn-D",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
								DaneGlobalne.dajLogBld().dodajBlad("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C" +
								"\nprzesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny" +
								"\nstan zatrudnienia wykazany w poz. 38 dokumentu Wn-D",0,null);
								return;
							}							
						}
						
						//ile[0]:  ilosc INFDP w tabeli
						//ilep ilosc INFDP wpisane w liczbaINFDP
						String zalInfdp = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");
						// An empty declared count again counts as 0 before it is compared with
						// ile[0].
						if("".equals(zalInfdp))
							zalInfdp="0";
						int ilep=0;
						try{
							ilep = Integer.parseInt(zalInfdp);
							if (ilep != ile[0]) {
								DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\nIlość załączników zadeklarowanych nie zgadza się z ilością wprowadzonych", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
								DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość załączników zadeklarowanych nie zgadza się z ilością wprowadzonych", 0, null);
								return;
							}
							
						}catch(Exception ee){
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							// Unlike the other handler, the caught exception is passed to the log.
							DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",0,ee);
							return;
						}
						// Same final gate: a numbering error shows the renumbering message, and a
						// declined confirmation just returns.
						boolean[] bledy=dodatkowaWalidacjaNipPeselIPlec(doc,zalInfdp,0, lista);
						if(!bledy[0]){
							if(bledy[1]){
							//bledy numeracji INF-D-P
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\nBłędna numeracja załączników\n" +
							"Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" " +
							"\n\n",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\nBłędna numeracja załączników\n" +
							"Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" " +
							"\n\n",0,null);
							}
							return;
						}
						// Fixed signature kind "KX", sent through the six-argument WyslijWniosek
						// with false as the last flag.
						String rodzajPodpisu="KX";
						PomocnikWniosku.WyslijWniosek(
								DaneGlobalne.biezacyWniosek,
								DaneGlobalne.cc.strony, // wszystkie strony
								true, true,rodzajPodpisu,false);
					
						// After sending, only the list screen is set up. Unlike the other send,
						// nothing is cancelled and no menu item is clicked.
						DaneGlobalne.cc.usunPanelBoczny();
						DaneGlobalne.eh.usunStaryWniosek();
						DaneGlobalne.cc
								.dodaj(new KgDokWidokListaWnD());
						DaneGlobalne.eh.inicjalizacjaKlasy();
						return;
					}
					DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\n" +
							"zaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu" +
							"\nzaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",0,null);
				
				} // actionPerformed
			});// wyslijCK ActionListener
			
		} // konstruktor
	}

	/**
	 * Each constructor lets the parent build the form before poKonstruktorze runs, so the side
	 * panel and field locking apply to pages that already exist.
	 */
	protected KgDokWidokWnD5() {
		super();
		poKonstruktorze();
	}

	public KgDokWidokWnD5(Document dom) {
		super(dom);
		poKonstruktorze();
	}

	/**
	 * Loading from a file also copies the first additional-data element of the current document
	 * into txData. The cast throws ClassCastException if that entry is not a String.
	 */
	public KgDokWidokWnD5(String plik) throws ENiewaznyIndeks {
		super(plik);
		DaneGlobalne.cc.panelPrzyciski.txData
				.setText((String) DaneGlobalne.biezacyWniosek.daneDodatkowe
						.get(DaneDodatkowe.elementy[0]));
		poKonstruktorze();
	}

	/**
	 * bezGUID is passed straight to the parent; this class does nothing further with it.
	 */
	public KgDokWidokWnD5(String plik, boolean bezGUID)
			throws ENiewaznyIndeks {
		super(plik, bezGUID);
		poKonstruktorze();
	}

	/**
	 * Installs a fresh button panel, disables the save button, keeps txData enabled and locks the
	 * fields of every page in DaneGlobalne.cc.strony. Every constructor ends here, so each new
	 * preview gets new buttons and handlers.
	 */
	private void poKonstruktorze() {
		DaneGlobalne.cc
				.ustawPanelBoczny(new PanelKgDokFormularzWnD());
		DaneGlobalne.cc.panelPrzyciski
				.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski
				.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, true);
		DaneGlobalne.biezacyWniosek
				.zablokujPola(DaneGlobalne.cc.strony);
	}

	/**
	 * Also serves as idStrony of the page registered in dodajStrone.
	 */
	@Override
	public String dajInfo() {
		return "PODGLĄD WN-D";
	}

	/**
	 * Registers a page that can rebuild this preview. It is called from the Załączniki handler
	 * with the document that was current at the click.
	 */
	private void dodajStrone(final Document doc) {

		DaneGlobalne.cc.dodajStrone(new IStanEkranu() {

			public String idStrony() {
				return KgDokWidokWnD5.this.dajInfo();
			}

			// The initializer runs when the anonymous page is created, so the XML snapshot
			// captures the document at that moment. Later changes to the DOM do not affect what is
			// restored.
			final String wniosekXml = PomocnikWniosku
					.stworzXML(doc.getDocumentElement());

			// Restoring parses the snapshot into a new DOM and builds a new KgDokWidokWnD5, whose
			// constructor installs a new side panel. If encoding fails, the error is logged and
			// the screen is left unchanged.
			public void odtworzEkran() {
				ByteArrayInputStream bais;
				try {
					bais = new ByteArrayInputStream(
							wniosekXml.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					DaneGlobalne.dajLogBld().dodajBlad("dodajStrone",
							1, e);
					return;
				}
				Document doc = PomocnikDOM.dajDokument(bais);
				new KgDokWidokWnD5(doc);
			}

			// The snapshot page always reports itself as valid.
			public boolean walidacja() {
				return true;
			}
		});
	}
	
	/*
	 * bledy[0]:
	 *       true - dokument do wyslania
	 *       false -niepoprawny dokument blokujemy wysylanie 
	 * bledy[1]:
	 *       true - bledy numeracji (przenumerowac)
	 *       false - brak bledow numeracji
	 */
	private boolean[] dodatkowaWalidacjaNipPeselIPlec(Document doc,final String ileZalacznikow, int jakiZalacznik, final DaneOZalacznikachDofinansowania parametry) {
		// Scans the attachment index once. For INF-D-P entries of this document it flags numbering
		// problems and collects PESEL, NIP and gender messages for each attachment. A numbering
		// problem returns {false, true} without a dialog. Other problems ask the user in a
		// scrollable confirmation and return {true, false} on yes or {false, false} on no. With no
		// problems it returns {true, false}.
		final String idDokumentuNad = PomocnikDOM.dajWartosc(doc,
			"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		PomocnikDOM.dajWartosc(doc,
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
		
		String okres = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		MenadzerKwotyMinimalnej.dajKwoteMinimalna(okres);
		// The array starts as {false, false}, and every return path below sets index 0 itself.
		boolean[] walidacja = new boolean[2];
		String nextLine = "\n";
		String space = "\t";
		String kom="";
		String komunikatKwota="";
		StringBuffer sb=null;
		

		final Vector tabKomunikat = new Vector();
		final Vector tabKwota = new Vector();
		
		boolean czyOk=true;
		// lista[0] collects the attachment numbers already seen; HashSet.add returning false marks
		// a duplicate.
		HashSet[] lista=new HashSet[6];
		for (int i = 0; i < 6; i++) {
			lista[i]= new HashSet();
		}

		// One-element array so the anonymous searcher can raise the renumbering flag.
		final boolean[] trzebaPrzenumerowac = new boolean[]{false};
		
		// The callback returns true on every path, whatever the entry holds.
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie(){
			private WniosekINFDP infdp = new WniosekINFDP();

			// An INF-D-P entry of this document fails numbering if its number was seen before or
			// exceeds the declared count. With a count of "2", numbers 1, 2, 2 fail on the second
			// 2, and 1, 3 fail on 3. A gap, such as a lone 2 with a count of 2, is not flagged.
			// The caller has already checked that ileZalacznikow is numeric.
			public boolean znajdzPlik(DaneIndeksowe di) {
				
				// powtórzony numer lub numer większy od zadeklarowanej liczby załączników
				if(di!=null && 
					idDokumentuNad!=null && 
					idDokumentuNad.equals(di.dajIdDokumentuNad()) &&
					WniosekINFDP.CzyToTenTyp(di.dajTyp()) && 
					(!lista[0].add(new Integer(di.dajNrZalacznika())) || di.dajNrZalacznika() > Integer.parseInt(ileZalacznikow))
					&& jakiZalacznik==0)
				{
					trzebaPrzenumerowac[0] = true;					
				}
				
				// Identity checks run only for entries that WniosekINFDP recognises by type, and
				// only for those whose parent id matches idDokumentuNad.
				if(infdp.dajPrefixJezeliToTenTyp(di.dajTyp())!=null ){
					
					if(!di.dajIdDokumentuNad().equals(idDokumentuNad)){
						return true;
					}
					
					// Gender, PESEL, NIP and number come from the index entry rather than from the
					// attachment file.
					String plec = di.dajPlec();
					String pesel = di.dajPesel();

					String nip = di.dajNip();
					int numerZalacznika = di.dajNrZalacznika();

					String text = null;
					Komunikat komunikat = null;
					String komKwota = null;
					// All failures for one attachment are merged into one Komunikat: the first
					// failure creates it and later ones append to it. A bad PESEL checksum plus a
					// gender mismatch gives one entry with two lines for that number.
					if (!PomocnikWalidacji.walidujSumeKontrolnaPESEL(pesel)) {
						text = "- "+"błędny numer PESEL w załączniku o numerze: "+numerZalacznika+"\n";
						if (komunikat == null) {
							komunikat = new Komunikat(numerZalacznika, text);
						} else {
							komunikat.dolaczNapis(text);
						}
					}
					// NIP is optional: a null or empty NIP is not checked, while every PESEL is.
					if (nip!=null && 
						!nip.equals("") && 
						!PomocnikWalidacji.walidujSumeKontrolnaNIP(nip)) {

						text = "- "+"błędny numer NIP w załączniku o numerze: "+numerZalacznika+"\n";
						if (komunikat == null) {
							komunikat = new Komunikat(numerZalacznika, text);
						} else {
							komunikat.dolaczNapis(text);
						}
					}

					if (!PomocnikWalidacji.walidujPESELPlec(pesel, plec)) {
						text = ("- "+"płeć w numerze PESEL (cyfra 10) nie jest zgodna z płcią na formularzu w "+
								"załączniku o numerze: "+
								numerZalacznika+
								"\n");
						if (komunikat == null) {
							komunikat = new Komunikat(numerZalacznika, text);
						} else {
							komunikat.dolaczNapis(text);
						}
					}
					// Only attachments with at least one problem add an entry, so an empty
					// tabKomunikat means every matching INF-D-P passed.
					if(komunikat!=null){
						tabKomunikat.add(komunikat);
					}
					if(komKwota!=null){
						tabKwota.add(komKwota);
					}
					return true;					
				}
				return true;
			}
		});
		
		if(tabKomunikat.isEmpty()){
			czyOk=true;
		}
		else{
			// Messages are sorted with KomunikatComparator and concatenated in that order into
			// kom, the text shown in the dialog.
			Komunikat.KomunikatComparator comparator = new Komunikat.KomunikatComparator();
			Collections.sort(tabKomunikat, comparator);
			Iterator it = tabKomunikat.iterator();
			
			sb = new StringBuffer();
			while(it.hasNext()){
				Komunikat komunikatRyg = (Komunikat)it.next();
				sb.append(komunikatRyg.dajNapis());				
			}
			kom = sb.toString();
			czyOk = false;
		}
		if(!tabKwota.isEmpty()){
			komunikatKwota ="Kwota minimalnego wynagrodzenia nie zgadza się z  wartością słownika. Numery PESEL identyfikujące\n"+
			"błędne INF-D-P:\n";
			Iterator itK = tabKwota.iterator();
			StringBuffer sbKwota = new StringBuffer();
			while(itK.hasNext()){
				String komKwota = (String)itK.next();
				sbKwota.append(komKwota+"\n");				
			}
			komunikatKwota = komunikatKwota +sbKwota.toString();
			kom =kom+komunikatKwota;
			czyOk = false;
		}
		
		String komPrzenumerowania = "- załączniki posiadają niepoprawne numery kolejne.\n"+
	    "Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" " +
		"\n\n";
		// Numbering problems take priority over identity problems: the method returns {false,
		// true} without the confirmation dialog, and the caller shows its own renumbering message.
		if(trzebaPrzenumerowac[0]){
			kom = komPrzenumerowania +kom;
			walidacja[0] = false;
			walidacja[1] = true;
			return walidacja;
		}else{
			walidacja[1] = false;
		}
		
		// Identity problems do not block sending by themselves. The user sees them in a scrollable
		// dialog and may send anyway, and a yes is logged together with the question text.
		if(!czyOk){
			
			String napisNadText = "W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :\n\n";
			String napisPodText = "Czy mimo wszystko wysłać dokument?";
			//true to tak
			if(DaneGlobalne.dajKomDlg().potwierdzZSuwakiem("Pytanie",napisNadText,kom,napisPodText,DaneGlobalne.formularzGlowny)){
				DaneGlobalne.dajLogBld().dodajBlad("W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :\n\nCzy mimo wszystko wysłać dokument?"+true, 0, null);					
				walidacja[0] =true;
			}
			else{
				// Declining returns {false, false}, so the caller stops without showing a second
				// message.
				walidacja[0] =false;
				walidacja[1] =false;
			}
			return walidacja;
		}else{
			// No problems and no numbering issue: the result is {true, false} and sending
			// proceeds.
			walidacja[0] =true;	
		}
		return walidacja;
	}
}
