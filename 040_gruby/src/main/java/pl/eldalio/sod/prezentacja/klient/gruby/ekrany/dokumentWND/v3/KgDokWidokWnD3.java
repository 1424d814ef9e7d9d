/*
 * Shows a saved Wn-D document as a read-only preview on top of the Wn-D form screen, and lets the
 * user open its attachments, edit it again, print it, go back or send it. Every constructor first
 * lets the form build the document and then calls poKonstruktorze, which installs the side panel
 * with the buttons and locks the fields. Both send buttons run a chain of checks on the DOM, the
 * attachment index and the on-screen fields. The chain covers the version, INF-oPP/INFDP
 * consistency, declared versus counted attachments, and PESEL/NIP/gender through
 * dodatkowaWalidacjaNipPeselIPlec. The first failed check shows a dialog, logs the message and
 * stops; only when all pass is the document sent and the screen replaced by the Wn-D list. All
 * state is shared through DaneGlobalne: the current document, the screen container cc and the
 * handler eh.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v3;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnd.KgDokWidokListaWnD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP2;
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
 * Ekran "WN-D - podgląd"
 */
public class KgDokWidokWnD3 extends KgDokFormularzWnD3 {
	
	/**
	 * Stworzenie PanelBocznego na podgląd dokumentu.
	 *
	 */
	public class PanelKgDokFormularzWnD extends CLPanelBoczny {
		
		/** Przycisk wysyłki z podpisem PFRON. */
		private PdButton btnWyslij = new PdButton("<html><center>Wyślij z podpisem PFRON</center></html>");

		/** Przycisk wysyłki z podpisem kwalifikowanym. */
		private PdButton btnWyslijCK = new PdButton("<html><center>Wyślij z podpisem kwalifikowanym</center></html>");
		
		/**
		 * @return D zwraca PdButton - Wyślij z podpisem PFRON.
		 */
		public PdButton dajBtnWyslij() {
			return this.btnWyslij;
		}
		
		/**
		 * @return D zwraca PdButton - Załączniki.
		 */
		public PdButton dajBtnZalaczniki() {
			return this.btnZalaczniki;
		}

		/**
		 * Konstruktor PanelKgDokFormularzWnD.
		 */
		public PanelKgDokFormularzWnD() {
			// Absolute layout: buttons are stacked 60 px apart from y=60 to y=420, each 90x50 at
			// x=5. The qualified-signature button is 94 wide at x=3 with zero margins, which gives
			// its longer two-line label more room.
			this.btnZalaczniki.setBounds(5, 60, 90, 50);
			this.btnEdycja.setBounds(5, 120, 90, 50);
			this.btnWyslij.setBounds(5, 180, 90, 50);
			this.btnWyslijCK.setBounds(3, 240, 94, 50);
			this.btnWyslijCK.setMargin(new Insets(0,0,0,0));
			this.btnPowrot.setBounds(5, 300, 90, 50);
			this.btnDrukuj.setBounds(5, 360, 90, 50);
			this.btnDrukujDoPliku.setBounds(5, 420, 90, 50);
			// Buttons are added in the same top-to-bottom order as their bounds above.
			this.add(this.btnZalaczniki);
			this.add(this.btnEdycja);
			this.add(this.btnWyslij);
			this.add(this.btnWyslijCK);
			this.add(this.btnPowrot);
			this.add(this.btnDrukuj);
			this.add(this.btnDrukujDoPliku);
			
			// Each button is made focusable so keyboard focus can reach it.
			this.btnZalaczniki.setFocusable(true);
			this.btnEdycja.setFocusable(true);
			this.btnWyslij.setFocusable(true);
			this.btnWyslijCK.setFocusable(true);
			this.btnPowrot.setFocusable(true);
			this.btnDrukuj.setFocusable(true);
			this.btnDrukujDoPliku.setFocusable(true);
			
			// Opens the INFD attachment list for this document. The version and type id are read
			// from DOM attributes, and Integer.parseInt throws NumberFormatException if either
			// attribute is empty or not a number.
			this.btnZalaczniki.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// Makes sure the document has an id and returns it; that id is what the
					// attachment list receives as its parameter, so the list shows only
					// attachments of this document.
					String idDokumentu = PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					
					int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
					
					// TU WYBÓR ZAŁĄCZNIKÓW DOFINANSOWANIA
					DaneGlobalne.cc.usunPanelBoczny();
					// The old side panel and document are removed before the list is added, so the
					// list does not sit beside this preview's panel.
					DaneGlobalne.eh.usunStaryWniosek();
					// Copied to a final local because the anonymous IParametry below must capture
					// it.
					final String idDokumentuNad = idDokumentu;
					final KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(wersja, idTypu, null);
					lista.ustawParametryWejsciowe(new IParametry() {
						public Object dajParametry() { return idDokumentuNad; }
					});
					DaneGlobalne.cc.dodaj(lista);
					DaneGlobalne.eh.inicjalizacjaKlasy();
					// Called after the list is on screen, so this preview is recorded as a page
					// that dodajStrone can later rebuild from an XML snapshot.
					dodajStrone(doc);
				}
				
			});

			// Edit: clears the signature attribute in the shared DOM, reopens the same DOM in the
			// editable form, then stores the reporting period from that DOM in
			// DaneGlobalne.poprzedniOkres.
			this.btnEdycja.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// czyścimy podpis
					PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
					
					// The instance is not kept; its constructor's effects on the shared screen
					// state are what matter here.
					new KgDokFormularzWnD3(doc);
					
					// ZAPIS AKTUALNEGO OKRESU
					DaneGlobalne.poprzedniOkres = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
				}
			});

			// Both print buttons call przygotowanieWydruku with the current document id; the
			// boolean is true here and false for printing to a file.
			this.btnDrukuj.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String idDokumentu = DaneGlobalne.biezacyWniosek.dajIdDokumentu();
					
					PomocnikWydrukow.przygotowanieWydruku(idDokumentu, true);
				}
			});

			this.btnDrukujDoPliku.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(), false);
				}
			});

			// Leaving the preview is delegated entirely to the handler's anuluj.
			this.btnPowrot.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DaneGlobalne.eh.anuluj();
				}
			});

			// Send with PFRON signature. The document is saved first; if saving fails nothing is
			// checked or sent.
			this.btnWyslij.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!DaneGlobalne.eh.zapiszWniosek())
						return;

					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					
					//uzyskanie wersji aktualnej
					int wersjaAktualna = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
				
					// kod is the employer size attribute. The value "4" switches several of the
					// attachment rules further down.
					String rodzaj= PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					String kod= PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
				
					int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
					// A correction (rodzaj "K") is checked against the correction type id with
					// kind "Z". For example, idTypu from the DOM is replaced by
					// WniosekWND3.dajTypKorekty() and rodzaj becomes "Z" before dajNumerWersji is
					// called.
					if ("K".equals(rodzaj)) {
						idTypu = WniosekWND3.dajTypKorekty();
						rodzaj = "Z";
					}
					// One-element array so the anonymous visitor can write to it. It takes the
					// on-screen value of the reporting-period field from the first page; if no
					// such field is visited, null goes to dajNumerWersji.
					final String[] okresBiezacy = new String[1];
					okresBiezacy[0] = null;
					PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
						public void wywolaj(IWolacz iw) {
						      if (!(iw instanceof IWartoscPola)){return;}
						      IWartoscPola iwp= (IWartoscPola) iw;
						      if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iwp.dajXpath())) {
						    	  okresBiezacy[0]= iwp.dajWartosc();
						      }
						}
					}, DaneGlobalne.cc.strony[0]);
					// The expected version depends on type, kind and the period currently shown. A
					// mismatch with wersjaTypu stored in the DOM blocks sending until the document
					// is edited again.
					int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresBiezacy[0]);
					
					// jeśli wersje nie zgadzają się to trzeba poprawić dokument
					if (wersjaAktualna != wersjaDocelowa) {
						DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>", 0, null);
						return;
					}
					
					// The document is saved and its temporary id ensured before idDokumentuTemp is
					// read, because the attachment lookups below key on that id.
					DaneGlobalne.biezacyWniosek.zachowajWniosek();
					DaneGlobalne.biezacyWniosek.poZachowaniu();
					PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					String idWniosku = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

					// pobieramy ilość załączników
					int[] ile = PomocnikWniosku.ileZalacznikow(idWniosku);
					
					// Gathers INF-oPP/INFDP facts for this document and employer size. An INF-oPP
					// attachment must also match the version expected for the INFOPP2 type, kind
					// "Z" and the same period.
					DaneOZalacznikachDofinansowania lista = PomocnikWniosku.dajIdZalacznikowInfopp(idWniosku, kod);
					wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPP2.dajTypWniosku(), "Z", okresBiezacy[0]);
					if ((lista.czyJestInfopp)&&(lista.wersjaInfopp!=wersjaDocelowa)) {
						DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INFOPP.<br>Należy wykonać ponowną edycję załącznika INFOPP.</html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INFOPP.<br>Należy wykonać ponowną edycję załącznika INFOPP.</html>", 0, null);
						return;
					}
				
				
					String rodzajInformacji = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					String idDokGl = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
				
					// For a correction that has a main document id, flags from the main document's
					// attachments are ORed in. For example, a correction without INF-oPP whose
					// main document has one ends with czyJestInfopp true.
					if (("K".equals(rodzajInformacji)) && (!"".equals(idDokGl))) { 
						DaneOZalacznikachDofinansowania listaTmp = PomocnikWniosku.dajIdZalacznikowInfopp(idDokGl, kod);
						lista.czyBrakujeTabeliWInfopp = (lista.czyBrakujeTabeliWInfopp)||(listaTmp.czyBrakujeTabeliWInfopp);
						lista.czyJestInfdp = (lista.czyJestInfdp)||(listaTmp.czyJestInfdp);
						lista.czyJestInfopp = (lista.czyJestInfopp)||(listaTmp.czyJestInfopp);
					} 
				
					// Statement flags from the Wn-D, compared as "T"/"N" in the rules below.
					String wndCzescB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
					String wndCzescC = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
					if (lista.wektorZalacznikow.size()!= 0) {
						Document zal = null;
						try {
							// Only the first INF-oPP attachment is read. If loading fails, the
							// error is logged and sending stops.
							zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR+"robocze/"+WniosekINFOPP.prefix + "_" + lista.wektorZalacznikow.get(0) + "_.xml");
						} catch (ENiewaznyIndeks eee) { DaneGlobalne.dajLogBld().dodajBlad(" nie udało się wczytać pliku", 0, eee); }
						if (zal == null) {
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\nNie udało się wczytać załącznika INF-oPP", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
							return;
						}
						// Part E flag of the loaded INF-oPP, matched against statement B. For
						// example, B "T" with czescE "N" fails the first else-if, and B "N" with
						// czescE "T" fails the second.
						String czescE = PomocnikDOM.dajWartosc(zal,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
						// Rejects an INF-oPP when the statement marks neither B nor C as "T".
						if (!(("T".equals(wndCzescB)) || ("T".equals(wndCzescC))) && lista.czyJestInfopp ) {
							DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP i wysłać dokumenty.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP i wysłać dokumenty.", 0, null);
							return;
						} else if (!czescE.equals(wndCzescB) && "N".equals(czescE)) {
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", 0, null);
							return;
						} else if (!czescE.equals(wndCzescB) && "T".equals(czescE)) {
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP", 0, null);
							return;
						}
						
					}
					// Checks run in order and the first match stops sending. For example, with kod
					// "4", INFDP present and INF-oPP absent, the first two branches are skipped
					// and the third fires. In the fourth branch && binds tighter than ||, so it
					// means exactly one of B and C is "T" with the other "N".
					if ((!lista.czyJestInfopp)&&(lista.czyJestInfdp)&&(!"4".equals(kod))) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\nNależy dołączyć załącznik z informacją INF-oPP i wysłać dokumenty.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\nNależy dołączyć załącznik z informacją INF-oPP i wysłać dokumenty.", 0, null);
						return;
					} else if ((lista.czyJestInfopp)&&(!lista.czyJestInfdp)&&("4".equals(kod))&&(!"K".equals(rodzajInformacji))) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\nzałącznik INF-oPP i ponownie wyślij dokumenty.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\nzałącznik INF-oPP i ponownie wyślij dokumenty.", 0, null);
						return;
					} else if ((lista.czyJestInfdp)&&("4".equals(kod))) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\nNależy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\nzałącznik INF-oPP lub skorygować załącznik(i) INFDP zaznaczając\npoz. 34.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\nNależy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\nzałącznik INF-oPP lub skorygować załącznik(i) INFDP zaznaczając\npoz. 34.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty", 0, null);
						return;
					} else if ((!lista.czyJestInfopp)&&(!"4".equals(kod))&&(("T".equals(wndCzescB)) && ("N".equals(wndCzescC)) || ("N".equals(wndCzescB)) && ("T".equals(wndCzescC)))) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty, w których brak załącznika INF-oPP mimo, że w Oświadczeniu\nzaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP i wysłać dokumenty.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty, w których brak załącznika INF-oPP mimo, że w Oświadczeniu\nzaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP i wysłać dokumenty.", 0, null);
						return;
					} else if ((lista.czyJestInfopp)&&(!"4".equals(kod)&&lista.czyBrakujeTabeliWInfopp)&&("T".equals(wndCzescB)&&"N".equals(wndCzescC))) {
						DaneGlobalne.dajKomDlg().pokaz("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej\nkwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Wysyłasz dokumenty z Oświadczeniem, w którym w cz E nie wykazałeś żadnej\nkwoty pomocy publicznej, wypełnij cz E lub zmień Oświadczenie.", 0, null);
						return;
					}
				
					// An empty liczbaINFDP is treated as "0", so a document with no declared and
					// no entered INFDP attachments passes the count check.
					String zalInfdp = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");
					
					if ("".equals(zalInfdp)) { zalInfdp = "0"; }
					
					// SPRAWDZAMY ILOŚĆ ZAŁĄCZNIKÓW ZDEFINIOWANĄ NA FORMULARZU
					try {
						int ilep = Integer.parseInt(zalInfdp);
						if (ilep != ile[0]) {
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych", 0, null);
							return;
						}
					} catch (Exception ee) {
						DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników", 0, null);
						return;
					}
					
					// jakiZalacznik 0 enables the numbering check. bledy[1] true means numbering
					// must be fixed, and the renumbering message is shown here. bledy[0] false
					// with bledy[1] false means the user declined in the method's own dialog, so
					// only a return follows.
					boolean[] bledy= dodatkowaWalidacjaNipPeselIPlec(doc, zalInfdp, 0,lista);
					if ( ! bledy[0])
					{
						if (bledy[1]) {
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\nBłędna numeracja załączników\nAby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						
							DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\nBłędna numeracja załączników\nAby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n", 0, null);
						}
						return;
					}

					// WYSYŁAMY WNIOSEK
					PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek, DaneGlobalne.cc.strony, true, true, DaneGlobalne.rodzajPodpisuPFRON);
					
					// After sending, the preview is replaced by the Wn-D list, the handler's
					// anuluj runs, and the list menu item is clicked programmatically.
					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();
					DaneGlobalne.cc.dodaj(new KgDokWidokListaWnD());
					DaneGlobalne.eh.inicjalizacjaKlasy();
					DaneGlobalne.eh.anuluj();
					DaneGlobalne.cc.menuGlowne.menuWND.menuWybierzListaWnD.doClick();
				}
			});
			
			// Send with qualified signature. It uses the same save and version check but skips all
			// INF-oPP/INFDP consistency rules, and sends with signature kind "KX".
			this.btnWyslijCK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!DaneGlobalne.eh.zapiszWniosek())
						return;

					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					
					//uzyskanie wersji aktualnej
					int wersjaAktualna = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
				
					String rodzaj= PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
				
					int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
					if ("K".equals(rodzaj)) {
						idTypu = WniosekWND3.dajTypKorekty();
						rodzaj = "Z";
					}
					
					final String[] okresBiezacy = new String[1];
					okresBiezacy[0] = null;
					PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
						public void wywolaj(IWolacz iw) {
						      if (!(iw instanceof IWartoscPola)){return;}
						      IWartoscPola iwp= (IWartoscPola) iw;
						      if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iwp.dajXpath())) {
						    	  okresBiezacy[0]= iwp.dajWartosc();
						      }
						}
					}, DaneGlobalne.cc.strony[0]);
					int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresBiezacy[0]);
					
					// jeśli wersje nie zgadzają się to trzeba poprawić dokument
					if (wersjaAktualna!=wersjaDocelowa){
						DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>", 0, null);
						return;
					}
				
					DaneGlobalne.biezacyWniosek.zachowajWniosek();
					DaneGlobalne.biezacyWniosek.poZachowaniu();
					PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					String idWniosku = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

					int[] ile = PomocnikWniosku.ileZalacznikow(idWniosku);

					// Stops when both attachment counts are zero.
					if ((ile[0] == 0) && (ile[1] == 0)) {
						DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\nBrak załączników do wysłania", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\nBrak załączników do wysłania", 0, null);
						return;
					}

					// SPRAWDZAMY ILOŚĆ ZAŁĄCZNIKÓW ZDEFINIOWANĄ NA FORMULARZU

					String zalInfdp = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");
					// Unlike the PFRON path, an empty liczbaINFDP is not defaulted here, so
					// Integer.parseInt("") throws and the catch stops sending.
					try {
						int ilep = Integer.parseInt(zalInfdp);
						if (ilep != ile[0]) {
							DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych", 0, null);
							return;
						}
					} catch (Exception ee) {
						DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych", 0, null);
						return;
					}
				
					// null is passed for the attachment facts. Only bledy[0] is looked at, so a
					// numbering error stops sending without the renumbering dialog shown by the
					// PFRON path.
					boolean[] bledy= dodatkowaWalidacjaNipPeselIPlec(doc, zalInfdp, 0, null);
					if ( ! bledy[0])
						return;

					// WYSYŁAMY WNIOSEK Z PODPISEM KWALIFIKOWANYM
					PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek, DaneGlobalne.cc.strony, true, true, "KX", false);

					// The screen is replaced by the Wn-D list, with no anuluj and no menu click
					// afterwards.
					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();
					DaneGlobalne.cc.dodaj(new KgDokWidokListaWnD());
					DaneGlobalne.eh.inicjalizacjaKlasy();

				}
			});
		}

		/** Przycisk drukuj. */
		private PdButton btnDrukuj = new PdButton(
				"Drukuj");

		/** Przycisk drukuj do pliku. */
		private PdButton btnDrukujDoPliku = new PdButton(
				"<html><center>Drukuj do pliku");
		
		/** Przycisk załączników. WND -> INFD.*/
		private PdButton btnZalaczniki = new PdButton("Załączniki");

		/** Przycisk edycji. */
		private PdButton btnEdycja = new PdButton("Edycja");

		/** Przycisk powrotu. */
		private PdButton btnPowrot = new PdButton("Powrót");

		

	}
	
	/**
	 * D Konstruktor bezargumentowy.
	 */
	protected KgDokWidokWnD3(){
		// The base part is built by its no-argument constructor; only the preview setup runs here.
		poKonstruktorze();
 	}
	
	/**
	 * Konstruktor wyświetla podgląd dokumentu gdy wiadomo jak on wygląda.
	 * @param dom - dane do podglądu.
	 */
	public KgDokWidokWnD3(Document dom) {
		super(dom);
 		poKonstruktorze();
	}
	
	/**
	 * Konstruktor wyświetla podgląd dokumentu wczytanego z pliku.
	 * @param plik - plik dokumentu.
	 * @throws ENiewaznyIndeks - typ dokumentu ma niezgadzający się indeks.
	 */
	public KgDokWidokWnD3(String plik) throws ENiewaznyIndeks {
		super(plik);
		// The date field is filled from the loaded document's first additional-data element before
		// poKonstruktorze enables it.
		DaneGlobalne.cc.panelPrzyciski.txData.setText((String)DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
 		poKonstruktorze();
	}
	
	/**
	 * Konstruktor wyświetla podgląd dokumentu wczytanego z pliku.
	 * @param plik - plik dokumentu
	 * @param bezGUID - jaka wartość jest brana za identyfikator dokumentu nadrzędnego
	 * @throws ENiewaznyIndeks - typ dokumentu ma niezgadzający się indeks.
	 *
	 */
	protected KgDokWidokWnD3(String plik, boolean bezGUID) throws ENiewaznyIndeks {
		super(plik, bezGUID);
 		poKonstruktorze();
	}

	/**
	 * Runs last in every constructor: installs the button panel, disables Save, enables the date
	 * field and locks the fields on every page of cc.strony.
	 */
	private void poKonstruktorze(){
		DaneGlobalne.cc.ustawPanelBoczny(new PanelKgDokFormularzWnD());
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, true);
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
	}
	
	/**
	 * @return D zwraca napis - Podgląd WN-D.
	 */
	public String dajInfo() {
		return "PODGLĄD WN-D";
	}

	/**
	 * Registers this preview as a restorable page whose id is dajInfo(). The XML snapshot is taken
	 * when the page object is created, so later changes to the shared DOM do not change what
	 * odtworzEkran rebuilds. walidacja always returns true.
	 */
	private void dodajStrone(final Document doc){
		DaneGlobalne.cc.dodajStrone(new IStanEkranu(){
			public String idStrony() {
				return KgDokWidokWnD3.this.dajInfo();
			}
			
			// This field initializer runs once, when the anonymous page object is constructed
			// inside dodajStrone.
			final String wniosekXml = PomocnikWniosku.stworzXML(doc.getDocumentElement());
			public void odtworzEkran() {
				ByteArrayInputStream bais;
				try {
					// Every Java platform must support UTF-8, so this catch only satisfies the
					// checked exception.
					bais = new ByteArrayInputStream(wniosekXml.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					DaneGlobalne.dajLogBld().dodajBlad("dodajStrone", 1, e);
					return;
				}
				// The snapshot is parsed into a new DOM, so the restored preview never shares a
				// document with the one that registered the page.
				Document doc = PomocnikDOM.dajDokument(bais);
				new KgDokWidokWnD3(doc);
				
				
			}

			public boolean walidacja() {
				return true;
			}
		});
	}
	
	
	
	
	
	/**
	 * Sprawdza numerację oraz numery PESEL, NIP i płeć w załącznikach INF-D-P.
	 * @param doc - dokument Wn-D
	 * @return [0] - czy można wysyłać, [1] - czy trzeba przenumerować załączniki
	 */
	private boolean[] dodatkowaWalidacjaNipPeselIPlec(Document doc, String ileZalacznikow, final int jakiZalacznik, final DaneOZalacznikachDofinansowania parametry){
		// Attachments are tied to the document through this id, compared with each index entry's
		// parent id.
		final String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
		final boolean[] walidacja=new boolean[2];
		String nextLine = "\n";
		final StringBuffer sb = new StringBuffer();
		String kom =null;
		final Vector tabKomunikat=new Vector();
		boolean czyOk = true;
		// lista[0] keeps the attachment numbers already seen; its add returning false marks a
		// duplicate.
		final HashSet[] lista= new HashSet[6];
		for (int i = 0; i < 6; i++)
			lista[i] = new HashSet(); 
		
		// Final one-element arrays let the anonymous visitor set results read after the search.
		final boolean[] trzebaPrzenumerowac={false};
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie(){
			
			private WniosekINFDP infdp = new WniosekINFDP();
		
			public boolean znajdzPlik(DaneIndeksowe di) {
				// For example, with 3 declared and numbers 1, 2, 2, 4, the second 2 is a duplicate
				// and 4 exceeds 3. Either case sets trzebaPrzenumerowac when jakiZalacznik is 0.
				if ((di != null) && (idDokumentuNad != null) && (idDokumentuNad.equals(di.dajIdDokumentuNad())) && WniosekINFDP.CzyToTenTyp(di.dajTyp())) {
					// powtórzony numer lub numer większy niż liczba zadeklarowanych załączników
					if ((lista[0].add(new Integer(di.dajNrZalacznika())) == false) || (di.dajNrZalacznika()>Integer.parseInt(ileZalacznikow)))
					{
						if (jakiZalacznik==0)
							trzebaPrzenumerowac[0]=true;
					}
				}
				if(infdp.dajPrefixJezeliToTenTyp(di.dajTyp())!=null)
				{
					// Entries of other parent documents are skipped; this visitor returns true in
					// every case.
					if (!di.dajIdDokumentuNad().equals(idDokumentuNad))
						return true;
					
					String pesel=di.dajPesel();
					String nip=di.dajNip();
					String plec=di.dajPlec();
					int numerZalacznika = di.dajNrZalacznika();
					Komunikat komunikat=null;
					String text=null;
					// The three checks are independent. Failures of one attachment are appended to
					// a single Komunikat that carries its number, which the comparator later uses
					// to sort the messages.
					if (!PomocnikWalidacji.walidujSumeKontrolnaPESEL(pesel))
					{
						text = "  - błędny numer PESEL w załączniku o numerze: " + numerZalacznika + "\n";
						if (komunikat==null)
						{
							komunikat = new Komunikat(numerZalacznika,text);
						}
						else
							komunikat.dolaczNapis(text);
					}
					// NIP is checked only when present; PESEL and the gender digit are always
					// checked.
					if (nip!=null)
					{
						if (!PomocnikWalidacji.walidujSumeKontrolnaNIP(nip))
						{
							text = "  - błędny numer NIP w załączniku o numerze: " + numerZalacznika +  "\n";					
							if (komunikat==null)
								komunikat = new Komunikat(numerZalacznika,text);
							else
								komunikat.dolaczNapis(text);
						}
					}
					if (!PomocnikWalidacji.walidujPESELPlec(pesel, plec))
					{
						text =	"  - płeć w numerze PESEL (cyfra 10) nie jest zgodna z płcią na formularzu w załączniku o numerze: " + numerZalacznika + "\n";
						if (komunikat==null)
							komunikat = new Komunikat(numerZalacznika,text);
						else
							komunikat.dolaczNapis(text);
					}
					if (komunikat!=null)
						tabKomunikat.add(komunikat);
				}
				return true;
			}			
		});
		// Messages are sorted with KomunikatComparator and concatenated into kom for the
		// confirmation dialog.
		if (tabKomunikat.isEmpty())
		{
			czyOk=true;
		}
		else
		{
			Komunikat.KomunikatComparator comparator=new Komunikat.KomunikatComparator();
			Collections.sort(tabKomunikat,comparator);
			Iterator it = tabKomunikat.iterator(); 
			while (it.hasNext())
			{
				sb.append(((Komunikat)it.next()).dajNapis());
			}
			kom=sb.toString();
			czyOk=false;
		}
		
		String komPrzenumerowania="- załączniki posiadają niepoprawne numery kolejne.\nAby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n";
		// A numbering error takes precedence and returns before any dialog. The combined text is
		// not passed back, and the caller shows its own renumbering message.
		if (trzebaPrzenumerowac[0])
		{
			kom=komPrzenumerowania+kom;
			walidacja[0]=false;
			walidacja[1]=true;
			return walidacja;
		}
		else
			walidacja[1]=false;
		if (!czyOk)
		{
			
			String napisNadText="W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :\n\n";
			String napisPodText = "Czy mimo wszystko wysłać dokument?";
			// The user sees all mismatches in a scrollable dialog and may still choose to send;
			// true makes walidacja[0] true.
			boolean wybor=DaneGlobalne.dajKomDlg().potwierdzZSuwakiem("Pytanie",napisNadText,kom,napisPodText,DaneGlobalne.formularzGlowny);
			if (wybor==true)
				walidacja[0]=true;
			else
			{
				walidacja[0]=false;
				walidacja[1]=false;
				// A refusal is logged before returning [false,false].
				DaneGlobalne.dajLogBld().dodajBlad("W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :\n\n" +"Czy mimo wszystko wysłać dokument?"+"walidacja ="+walidacja,0, null);
				return walidacja;
			}
		}
		else
			walidacja[0]=true;
		return walidacja;
		
	}
}
