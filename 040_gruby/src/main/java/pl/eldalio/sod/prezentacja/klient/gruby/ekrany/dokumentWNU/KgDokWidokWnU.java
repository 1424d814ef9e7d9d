/*
 * Shows a saved Wn-U document as a read-only preview and installs a side panel whose buttons open
 * the attachment list, return to editing, print, go back, or send the document. Each constructor
 * calls the parent form constructor and then poKonstruktorze, which installs the panel, disables
 * saving and locks every field. The two send buttons run the same chain: save, check the form
 * version, persist, compare the attachment counts from the index with the counts and flags
 * declared in the DOM and with the configured beneficiary type, then check PESEL, NIP and gender
 * per attachment. Only then is the document sent and the Wn-U list screen shown. All screens, the
 * current document and the dialogs are reached through the static DaneGlobalne state, so the order
 * of remove, add and initialise calls matters.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU;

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

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalWnu.KgDokWidokListaZalacznikowWnU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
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
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EBrakMozliwosciZapisu;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Preview variant of the Wn-U form; it reuses the parent's loading and page building, and every
 * constructor ends in poKonstruktorze so the fields are always locked.
 */
public class KgDokWidokWnU extends KgDokFormularzWnU {

	// ////////////////////PANEL BOCZNY////////////////////////////////////////////
	public class PanelKgDokFormularzWnU extends CLPanelBoczny {

		/**
		 * The buttons are placed in the constructor in a column 60 px apart, starting at y=60;
		 * keep that spacing when adding a button.
		 */
		private PdButton btnZalaczniki = new PdButton("Załączniki");
		private PdButton btnEdycja = new PdButton("Edycja");
		/**
		 * The HTML label with a center tag lets the long caption wrap inside the 90 px wide
		 * button.
		 */
		private PdButton btnWyslij = new PdButton("<html><center>Wyślij z podpisem PFRON</center></html>");
		private PdButton btnWyslijCK = new PdButton("<html><center>Wyślij z podpisem kwalifikowanym</center></html>");
		private PdButton btnPowrot = new PdButton("Powrót");
		private PdButton btnDrukuj = new PdButton("Drukuj");
		private PdButton btnDrukujDoPliku = new PdButton("<html><center>Drukuj do pliku");

		/**
		 * Only these three buttons are exposed; the others are reachable only through the panel's
		 * own listeners.
		 */
		public PdButton dajBtnPowrot() {
			return btnPowrot;
		}

		public PdButton dajBtnZalaczniki() {

			return btnZalaczniki;
		}

		public PdButton dajBtnWyslij() {

			return btnWyslij;
		}

		public PanelKgDokFormularzWnU() {
			btnZalaczniki.setBounds(5, 60, 90, 50);
			btnEdycja.setBounds(5, 120, 90, 50);
			btnWyslij.setBounds(5, 180, 90, 50);
			// This button is 4 px wider and starts 2 px further left with zero margins, so its
			// longer caption fits in the same column.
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

			btnZalaczniki.setFocusable(true);
			btnEdycja.setFocusable(true);
			btnWyslij.setFocusable(true);
			btnWyslijCK.setFocusable(true);
			btnPowrot.setFocusable(true);
			btnDrukuj.setFocusable(true);
			btnDrukujDoPliku.setFocusable(true);

			// przypisanie akcji do przycisków
			btnZalaczniki.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The form version comes from the wersjaTypu attribute; parseInt throws if
					// that text is not a number, and the listener then ends before the screen
					// changes.
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));

					// Makes sure the document has an id, and keeps it in a final local so the
					// anonymous IParametry below can hand it to the attachment list as the parent
					// document id.
					final String idDokumentuNad = PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					// The current side panel and document are removed before the list screen is
					// added and initialised; adding first would leave this preview's panel in
					// place.
					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();

					KgDokWidokListaZalacznikowWnU lista =
							new KgDokWidokListaZalacznikowWnU(wersja);
					lista.ustawParametryWejsciowe(new IParametry() {

						public Object dajParametry() {
							return idDokumentuNad;
						}
					});
					DaneGlobalne.cc.dodaj(lista);
					DaneGlobalne.eh.inicjalizacjaKlasy();
					// Registers this preview as a page that can be rebuilt later; it runs after
					// the switch, and doc still holds the document shown here.
					dodajStrone(doc);
				}
			});

			btnEdycja.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// Clears the @podpis attribute before editing, so the document that goes back
					// into edit mode no longer carries the previous signature value.
					PomocnikDOM.ustawWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");

					// .... i przechodzimy do trybu edycji :-)
					new KgDokFormularzWnU(doc);

					// zapamietanie okresu poprzedniego
					DaneGlobalne.poprzedniOkres = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
				}
			});

			btnDrukuj.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					String idDokumentu = DaneGlobalne.biezacyWniosek.dajIdDokumentu();
					// Both print buttons call the same helper with the current document id; true
					// here and false in the to-file button is the only difference.
					PomocnikWydrukow.przygotowanieWydruku(idDokumentu, true);
				}
			});

			btnDrukujDoPliku.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(), false);
				}
			});

			btnPowrot.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Going back is left entirely to the global screen handler's cancel.
					DaneGlobalne.eh.anuluj();
				}
			});

			btnWyslij.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Sending starts by saving; if the save reports failure nothing else is
					// checked or sent.
					if (!DaneGlobalne.eh.zapiszWniosek()) {
						return;
					}
					final Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// The returned period is not used; the period used for the version check is
					// read from the form control below.
					PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

					int wersjaAktualna = Integer.parseInt(PomocnikDOM
							.dajWartosc(doc,
									"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					String rodzaj = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@idTypu"));
					// A correction ("K") is checked as type WniosekWNU.dajTypKorekty() with kind
					// "Z"; for example rodzaj "K" with idTypu read from the DOM becomes the
					// correction type id and kind "Z" before the version lookup.
					if ("K".equals(rodzaj)) {
						idTypu = WniosekWNU.dajTypKorekty();
						rodzaj = "Z";
					}

					// A one-element array, because the anonymous visitor below can only write to a
					// final variable.
					final String[] okresBiezacy = { null };

					// Walks the controls of the first page and takes the value of the field bound
					// to the period XPath; if no control matches, okresBiezacy[0] stays null and
					// null is passed to the version lookup.
					PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

						public void wywolaj(IWolacz iw) {
							if (!(iw instanceof IWartoscPola)) {
								return;
							}
							IWartoscPola iwp = (IWartoscPola) iw;

							if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"
									.equals(iwp.dajXpath())) {
								okresBiezacy[0] = iwp.dajWartosc();
							}
						}
					}, DaneGlobalne.cc.strony[0]);

					// The version expected for this type, kind and period; if it differs from the
					// document's wersjaTypu, sending stops and the user is told to edit the
					// document again.
					int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu,
							rodzaj, okresBiezacy[0]);

					if (wersjaAktualna != wersjaDocelowa) {
						DaneGlobalne.dajKomDlg().pokaz(
								"<html>Błąd podczas wysyłania dokumentu:<br>"
										+ "Nieodpowiednia wersja dokumentu."
										+ "<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>",
								KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld()
								.dodajBlad(
										"<html>Błąd podczas wysyłania dokumentu:<br>"
												+ "Nieodpowiednia wersja dokumentu."
												+ "<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>",
										0, null);
						return;
					}

					// The document is stored and then its post-save step runs; if that step throws
					// EBrakMozliwosciZapisu, the error is shown and logged only when czyDialog is
					// true, but sending stops in both cases.
					DaneGlobalne.biezacyWniosek.zachowajWniosek();
					try {
						DaneGlobalne.biezacyWniosek.poZachowaniu();
					} catch (EBrakMozliwosciZapisu e1) {
						if (e1.czyDialog()) {
							DaneGlobalne.dajKomDlg().pokaz(e1.getMessage(),
									KomunikatDlg.BLAD,
									DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad(e1.getMessage(),
									0, e1);
						}
						return;
					}

					// An id is set if needed so that idDokumentuTemp below is filled before
					// attachments are counted by it.
					PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					String idWniosku = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

					// Counts of attachments of this document; going by the checks below, ile[2] is
					// INF-U-P, ile[3] is Wn-U part II (INFUZ), ile[4] is INF-U-A and ile[5] is
					// INF-U-G, and indexes 0 and 1 are not read here.
					int[] ile = PomocnikWniosku.ileZalacznikow(idWniosku);

					// At least one attachment of the four counted kinds is needed before sending.
					if ((ile[2] == 0) && (ile[3] == 0) && (ile[4] == 0)
							&& (ile[5] == 0)) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nBrak załączników do wysłania",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nBrak załączników do wysłania",
										0, null);
						return;
					}

					// At most one Wn-U part II (INFUZ) attachment may be attached.
					if (ile[3] > 1) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nMożna załączyć maksymalnie 1 INFUZ",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nMożna załączyć maksymalnie 1 INFUZ",
										0, null);
						return;
					}

					// Declared counts are kept as text here and parsed inside the try below, so a
					// missing or non-numeric value is reported as a wrong attachment count.
					String zalInfuz = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFUZ");
					String zalInfupga = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFUPGA");

					// A kind counts as declared only when its flag is exactly "T"; any other
					// value, including none, is false.
					boolean jestInfuz = "T".equals(PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUZ"));
					boolean jestInfug = "T".equals(PomocnikDOM.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUG"));
					boolean jestInfup = "T".equals(PomocnikDOM.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUP"));
					boolean jestInfua = "T".equals(PomocnikDOM.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUA"));

					// Each declared kind must have at least one entered attachment; the checks run
					// in the order INF-U-A, INF-U-G, INF-U-P, part II, and the first failure stops
					// sending.
					if (jestInfua && (ile[4] == 0)) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników INF-U-A nie zgadza się z ilością wprowadzonych",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników INF-U-A nie zgadza się z ilością wprowadzonych",
										0, null);
						return;
					}

					if (jestInfug && (ile[5] == 0)) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników INF-U-G nie zgadza się z ilością wprowadzonych",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników INF-U-G nie zgadza się z ilością wprowadzonych",
										0, null);
						return;
					}

					if (jestInfup && (ile[2] == 0)) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników INF-U-P nie zgadza się z ilością wprowadzonych",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników INF-U-P nie zgadza się z ilością wprowadzonych",
										0, null);
						return;
					}

					if (jestInfuz && (ile[3] == 0)) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników WNU cz. II nie zgadza się z ilością wprowadzonych",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników WNU cz. II nie zgadza się z ilością wprowadzonych",
										0, null);
						return;
					}

					try {
						// liczbaINFUPGA must equal ile[2]+ile[4]+ile[5] and liczbaINFUZ must equal
						// ile[3]; for example with 2 INF-U-P, 1 INF-U-A and 0 INF-U-G, "3" passes
						// and "2" fails.
						int ilepga = Integer.parseInt(zalInfupga);
						int ilez = Integer.parseInt(zalInfuz);
						if ((ilepga != (ile[2] + ile[4] + ile[5]))
								|| (ilez != ile[3])) {
							DaneGlobalne
									.dajKomDlg()
									.pokaz("Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne
									.dajLogBld()
									.dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych",
											0, null);
							return;
						}
					} catch (Exception ee) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad(
								"Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",
								0, ee);

						return;
					}

					// Limits by beneficiary type: a farmer may not send INF-U-P or INF-U-G, an
					// employer may not send INF-U-G or INF-U-A, and a business-running beneficiary
					// may not send INF-U-A.
					if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()
							&& ((ile[2] > 0) || (ile[5] > 0))) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nDla Rodzaju Beneficjenta 'Rolnik' System System może wysłać tylko następujące dokumenty:\nwniosek Wn-U z załącznikami Wn-U cz. II, INF-U-A.",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nDla Rodzaju Beneficjenta 'Rolnik' System System może wysłać tylko następujące dokumenty:\nwniosek Wn-U z załącznikami Wn-U cz. II, INF-U-A.",
										0, null);
						return;
					}

					if (PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca()
							&& ((ile[5] > 0) || (ile[4] > 0))) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nDla rodzaju Beneficjenta 'Pracodawca' System może wysłać tylko następujące dokumenty:\nwniosek Wn-U z załącznikami Wn-U cz. II i INF-U-P",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);

						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nDla rodzaju Beneficjenta 'Pracodawca' System może wysłać tylko następujące dokumenty:\nwniosek Wn-U z załącznikami Wn-U cz. II i INF-U-P",
										0, null);
						return;
					}

					if (PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza()
							&& (ile[4] > 0)) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nDla rodzaju Beneficjenta 'Niepełnosprawny prowadzący działalność gospodarczą' System może wysłać tylko następujące dokumenty:\nwniosek Wn-U z załącznikami Wn-U cz. II, INF-U-P, INF-U-G",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);

						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nDla rodzaju Beneficjenta 'Niepełnosprawny prowadzący działalność gospodarczą' System może wysłać tylko następujące dokumenty:\nwniosek Wn-U z załącznikami Wn-U cz. II, INF-U-P, INF-U-G",
										0, null);
						return;
					}

					// The last check can be overridden by the user in a confirmation dialog; with
					// 1 as the last argument the renumbering notice is never raised.
					if (!dodatkowaWalidacjaNipPeselIPlec(doc, zalInfupga, 1)) {
						return;
					}

					// Sends with the PFRON signature kind taken from
					// DaneGlobalne.rodzajPodpisuPFRON, then replaces this screen with the Wn-U
					// list in the same remove, add, initialise order as the attachments button.
					PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek,DaneGlobalne.cc.strony, true, true, DaneGlobalne.rodzajPodpisuPFRON);
					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();

					DaneGlobalne.cc.dodaj(new KgDokWidokListaWnU());
					DaneGlobalne.eh.inicjalizacjaKlasy();
				}
			});

			// Repeats every check of the PFRON send button step by step; only the final send call
			// differs, so a change to one chain must be made in both.
			btnWyslijCK.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					if (!DaneGlobalne.eh.zapiszWniosek()) {
						return;
					}
					final Document doc = DaneGlobalne.biezacyWniosek
							.dajWniosekDOM();
					PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

					int wersjaAktualna = Integer.parseInt(PomocnikDOM
							.dajWartosc(doc,
									"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					String rodzaj = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@idTypu"));
					if ("K".equals(rodzaj)) {
						idTypu = WniosekWNU.dajTypKorekty();
						rodzaj = "Z";
					}

					final String[] okresBiezacy = { null };
					PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

						public void wywolaj(IWolacz iw) {
							if (!(iw instanceof IWartoscPola)) {
								return;
							}
							IWartoscPola iwp = (IWartoscPola) iw;
							if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"
									.equals(iwp.dajXpath())) {
								okresBiezacy[0] = iwp.dajWartosc();
							}
						}
					},
							DaneGlobalne.cc.strony[0]);

					int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu,
							rodzaj, okresBiezacy[0]);

					if (wersjaAktualna != wersjaDocelowa) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>"
										+ "Nieodpowiednia wersja dokumentu."
										+ "<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>"
										+ "Nieodpowiednia wersja dokumentu."
										+ "<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>",
										0, null);
						return;
					}

					DaneGlobalne.biezacyWniosek.zachowajWniosek();
					try {
						DaneGlobalne.biezacyWniosek.poZachowaniu();
					} catch (EBrakMozliwosciZapisu e1) {
						if (e1.czyDialog()) {
							DaneGlobalne.dajKomDlg().pokaz(e1.getMessage(),
									KomunikatDlg.BLAD,
									DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad(e1.getMessage(),
									0, e1);
						}
						return;
					}
					PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					String idWniosku = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

					int[] ile = PomocnikWniosku.ileZalacznikow(idWniosku);

					if ((ile[2] == 0) && (ile[3] == 0) && (ile[4] == 0)
							&& (ile[5] == 0)) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nBrak załączników do wysłania",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nBrak załączników do wysłania",
										0, null);
						return;
					}

					if (ile[3] > 1) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nMożna załączyć maksymalnie 1 INFUZ",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nMożna załączyć maksymalnie 1 INFUZ",
										0, null);
						return;
					}

					String zalInfuz = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFUZ");
					String zalInfupga = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFUPGA");

					boolean jestInfuz = "T".equals(PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUZ"));
					boolean jestInfug = "T".equals(PomocnikDOM.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUG"));
					boolean jestInfup = "T".equals(PomocnikDOM.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUP"));
					boolean jestInfua = "T".equals(PomocnikDOM.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUA"));

					if (jestInfua && (ile[4] == 0)) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników INF-U-A nie zgadza się z ilością wprowadzonych",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników INF-U-A nie zgadza się z ilością wprowadzonych",
										0, null);
						return;
					}
			
					if (jestInfug && (ile[5] == 0)) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników INF-U-G nie zgadza się z ilością wprowadzonych",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników INF-U-G nie zgadza się z ilością wprowadzonych",
										0, null);
						return;
					}

					if (jestInfup && (ile[2] == 0)) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników INF-U-P nie zgadza się z ilością wprowadzonych",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników INF-U-P nie zgadza się z ilością wprowadzonych",
										0, null);
						return;
					}

					if (jestInfuz && (ile[3] == 0)) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników WNU cz. II nie zgadza się z ilością wprowadzonych",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość zdeklarowanych załączników WNU cz. II nie zgadza się z ilością wprowadzonych",
										0, null);
						return;
					}

					try {
						int ilepga = Integer.parseInt(zalInfupga);
						int ilez = Integer.parseInt(zalInfuz);
						if ((ilepga != (ile[2] + ile[4] + ile[5]))
								|| (ilez != ile[3])) {
							DaneGlobalne
									.dajKomDlg()
									.pokaz("Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne
									.dajLogBld()
									.dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych",
											0, null);
							return;
						}
					} catch (Exception ee) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad(
								"Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",
								0, ee);

						return;
					}

					if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()
							&& ((ile[2] > 0) || (ile[5] > 0))) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nDla Rodzaju Beneficjenta 'Rolnik' System System może wysłać tylko następujące dokumenty:\nwniosek Wn-U z załącznikami Wn-U cz. II, INF-U-A.",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nDla Rodzaju Beneficjenta 'Rolnik' System System może wysłać tylko następujące dokumenty:\nwniosek Wn-U z załącznikami Wn-U cz. II, INF-U-A.",
										0, null);
						return;
					}

					if (PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca()
							&& ((ile[5] > 0) || (ile[4] > 0))) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nDla rodzaju Beneficjenta 'Pracodawca' System może wysłać tylko następujące dokumenty:\nwniosek Wn-U z załącznikami Wn-U cz. II i INF-U-P",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);

						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nDla rodzaju Beneficjenta 'Pracodawca' System może wysłać tylko następujące dokumenty:\nwniosek Wn-U z załącznikami Wn-U cz. II i INF-U-P",
										0, null);
						return;
					}

					if (PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza()
							&& (ile[4] > 0)) {
						DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nDla rodzaju Beneficjenta 'Niepełnosprawny prowadzący działalność gospodarczą' System może wysłać tylko następujące dokumenty:\nwniosek Wn-U z załącznikami Wn-U cz. II, INF-U-P, INF-U-G",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);

						DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nDla rodzaju Beneficjenta 'Niepełnosprawny prowadzący działalność gospodarczą' System może wysłać tylko następujące dokumenty:\nwniosek Wn-U z załącznikami Wn-U cz. II, INF-U-P, INF-U-G",
										0, null);
						return;
					}

					if (!dodatkowaWalidacjaNipPeselIPlec(doc, zalInfupga, 1)) {
						return;
					}

					// Sends with the signature kind "KX" and an extra false argument, where the
					// PFRON path passes DaneGlobalne.rodzajPodpisuPFRON.
					PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek,
							DaneGlobalne.cc.strony, true, true, "KX", false);
					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();

					DaneGlobalne.cc.dodaj(new KgDokWidokListaWnU());
					DaneGlobalne.eh.inicjalizacjaKlasy();
				}
			});

		}
	}

	// /////////////////PANEL BOCZNY///////////////////////////////////////////

	public KgDokWidokWnU(Document dom) {
		// Builds the preview from an already loaded DOM; this is the constructor that odtworzEkran
		// uses when rebuilding the page.
		super(dom);
		poKonstruktorze();
	}

	/**
	 * Loads the document from a file; the date field of the button panel is filled from the first
	 * additional-data element before poKonstruktorze enables it.
	 */
	public KgDokWidokWnU(final String plik, int numerWersji)
			throws ENiewaznyIndeks {
		super(plik, numerWersji);
		DaneGlobalne.cc.panelPrzyciski.txData.setText(
				(String) DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
		poKonstruktorze();
	}

	protected KgDokWidokWnU(final String plik, boolean bezGUID,
			int numerWersji) throws ENiewaznyIndeks {
		// Passes bezGUID to the parent constructor, then locks the screen like the other
		// constructors.
		super(plik, bezGUID, numerWersji);
		poKonstruktorze();
	}

	/**
	 * Runs after the parent constructor so the pages already exist; it installs a fresh side
	 * panel, disables Save, enables the date field and locks the fields on all pages.
	 */
	private void poKonstruktorze() {

		DaneGlobalne.cc.ustawPanelBoczny(new PanelKgDokFormularzWnU());
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, true);
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
	}

	/**
	 * Used both as the screen title and as the page id given in dodajStrone.
	 */
	public String dajInfo() {
		return "PODGLĄD WN-U";
	}

	/**
	 * Registers a page whose restore builds a new preview from a copy of the document, so later
	 * changes to the live DOM do not affect what is restored.
	 */
	private void dodajStrone(final Document doc) {

		DaneGlobalne.cc.dodajStrone(new IStanEkranu() {

			public String idStrony() {
				return dajInfo();
			}

			// The XML is built when the anonymous object is created, that is at registration, not
			// when the page is restored.
			final String wniosekXml = PomocnikWniosku.stworzXML(doc.getDocumentElement());

			public void odtworzEkran() {
				ByteArrayInputStream bais;
				try {
					// UTF-8 is a charset every Java platform must support, so the catch is not
					// expected to run; if it did, the error is logged and nothing is restored.
					bais = new ByteArrayInputStream(wniosekXml.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					DaneGlobalne.dajLogBld().dodajBlad("dodajStrone", 1,
									e);
					return;
				}
				Document doc = PomocnikDOM.dajDokument(bais);
				// Parses the stored XML back into a DOM and builds a new preview from it; the
				// constructor installs its own panel.
				new KgDokWidokWnU(doc);
			}

			// A read-only preview has nothing to validate, so leaving this page is always allowed.
			public boolean walidacja() {

				return true;
			}
		});
	}

	/**
	 * Scans the document index for attachments of the document with this idDokumentuTemp, collects
	 * per-attachment PESEL, NIP and gender errors, and returns true when there are none or the
	 * user confirms sending anyway, false when the user declines.
	 */
	private boolean dodatkowaWalidacjaNipPeselIPlec(Document doc,
			String ileZalacznikow, final int jakiZalacznik) {
		final String idDokumentuNad = PomocnikDOM
				.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		final String nextLine = "\n";
		String kom = null;
		StringBuffer sb = null;
		// Holds one Komunikat per attachment with at least one error; the messages are sorted and
		// joined after the scan.
		final Vector tabKomunikat = new Vector();
		boolean czyOk = true;
		final HashSet[] lista = new HashSet[2];
		for (int i = 0; i < 2; ++i) {
			lista[i] = new HashSet();
		}
		// One-element array so the anonymous search callback can set the renumbering flag.
		final boolean trzebaPrzenumerowac[] = new boolean[] { false };
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

			public boolean znajdzPlik(DaneIndeksowe di) {
				// sprawdzenie, czy trzeba przenumerowac zalaczniki
				if (di != null && idDokumentuNad != null
						&& idDokumentuNad.equals(di.dajIdDokumentuNad())) {
					if (WniosekINFDP.CzyToTenTyp(di.dajTyp())) {
						// For INFDP attachments of this document a repeated number (the set add
						// returns false) or a number above the declared count marks renumbering;
						// for example numbers 1, 2, 2 with count "2" fail on the second 2, but the
						// flag is set only when jakiZalacznik is 0.
						if (!lista[0].add(new Integer(di.dajNrZalacznika()))
								|| (di.dajNrZalacznika() > Integer
										.parseInt(ileZalacznikow))) {
							if (jakiZalacznik == 0) {
								trzebaPrzenumerowac[0] = true;
							}
						}
					}
				}
				// WALIDACJA POL PESEL, NIP I PLEC
				if (WniosekINFUP.CzyToTenTyp(di.dajTyp())
						|| WniosekINFUG.CzyToTenTyp(di.dajTyp())
						|| WniosekINFUA.CzyToTenTyp(di.dajTyp())) {
					// Attachments of other documents are passed over; the callback returns true on
					// this path as on the normal one.
					if (!di.dajIdDokumentuNad().equals(idDokumentuNad))
						return true;

					String typZal = "";
					if (WniosekINFUP.CzyToTenTyp(di.dajTyp()))
						typZal = "INF-U-P";
					else if (WniosekINFUA.CzyToTenTyp(di.dajTyp()))
						typZal = "INF-U-A";
					else if (WniosekINFUG.CzyToTenTyp(di.dajTyp()))
						typZal = "INF-U-G";

					// PESEL and NIP checksums and the gender digit are checked separately; every
					// failed check adds a line to the same Komunikat, so one attachment with two
					// errors gives one message with two lines.
					String pesel = di.dajPesel();
					String nip = di.dajNip();
					String plec = di.dajPlec();
					int numerZalacznika = di.dajNrZalacznika();
					Komunikat komunikat = null;
					String text = null;
					if (!PomocnikWalidacji.walidujSumeKontrolnaPESEL(pesel)) {
						text = "  - błędny numer PESEL w załączniku " + typZal
								+ " o numerze: " + numerZalacznika + "\n";
						if (komunikat == null)
							komunikat = new Komunikat(numerZalacznika, text);
						else
							komunikat.dolaczNapis(text);
					}
					if (!PomocnikWalidacji.walidujSumeKontrolnaNIP(nip)) {
						text = "  - błędny numer NIP w załączniku " + typZal
								+ " o numerze: " + numerZalacznika + "\n";
						if (komunikat == null)
							komunikat = new Komunikat(numerZalacznika, text);
						else
							komunikat.dolaczNapis(text);
					}
					// The gender check is made only when the attachment has a gender value,
					// comparing it with the 10th digit of the PESEL.
					if ((plec != null)
							&& !PomocnikWalidacji.walidujPESELPlec(pesel, plec)) {
						text = "  - płeć w numerze PESEL (cyfra 10) nie jest zgodna z płcią na formularzu w załączniku o numerze: "
								+ numerZalacznika + "\n";
						if (komunikat == null)
							komunikat = new Komunikat(numerZalacznika, text);
						else
							komunikat.dolaczNapis(text);
					}
					if (komunikat != null)
						tabKomunikat.add(komunikat);
				}

				return true;
			}
		});
		// With no collected messages the result is OK; otherwise the messages are sorted with
		// Komunikat.KomunikatComparator and joined into one text.
		if (tabKomunikat.isEmpty()) {
			czyOk = true;
		} else {
			Komunikat.KomunikatComparator comparator = new Komunikat.KomunikatComparator();
			Collections.sort(tabKomunikat, comparator);
			Iterator it = tabKomunikat.iterator();
			sb = new StringBuffer();
			while (it.hasNext()) {
				sb.append(((Komunikat) it.next()).dajNapis());
			}
			kom = sb.toString();
			czyOk = false;
		}

		String komPrzenumerowania = "- załączniki posiadają niepoprawne numery kolejne."
				+ "\nAby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-U-P\" \n\n";

		// The renumbering notice, when raised, is put in front of the error list.
		if (trzebaPrzenumerowac[0]) {
			kom = komPrzenumerowania + kom;
		}

		// Errors are shown in a scrollable yes/no dialog; confirming logs the question and lets
		// the send continue, declining returns false and the caller stops sending.
		if (!czyOk) {
			String napisNadText = "W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :"
					+ nextLine + nextLine;
			String napisPodText = "Czy mimo wszystko wysłać dokument?";

			if (DaneGlobalne.dajKomDlg().potwierdzZSuwakiem("Pytanie",
					napisNadText, kom, napisPodText, DaneGlobalne.formularzGlowny)) {
				DaneGlobalne
						.dajLogBld()
						.dodajBlad("W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :\n\nCzy mimo wszystko wysłać dokument?"
								+ true, 0, null);
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

}
