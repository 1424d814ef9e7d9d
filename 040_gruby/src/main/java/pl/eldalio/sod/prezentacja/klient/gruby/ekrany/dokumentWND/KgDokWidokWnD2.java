/*
 * Shows a WN-D document as a preview screen ("PODGLĄD WN-D") on top of the form class it extends.
 * Each constructor loads the document through the superclass and then runs poKonstruktorze, which
 * installs a side panel of buttons and calls zablokujPola on every page. The buttons open the
 * attachment list, return to the editable form, print, cancel, or send the document with one of
 * two signature kinds. Both send buttons run the same checks in the same order: save, document
 * version, stored copy, attachment counts, and finally dodatkowaWalidacjaNipPeselIPlec, which asks
 * the user to confirm if it finds mismatches in the INF-D-P attachments. All state is shared
 * through DaneGlobalne: the current application, the screen container cc and the handler eh.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND;

import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnd.KgDokWidokListaWnD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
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
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Preview variant of the WN-D form; the four constructors differ only in how the superclass gets
 * the document, and all of them end in poKonstruktorze.
 */
public class KgDokWidokWnD2 extends KgDokFormularzWnD2 {

	/**
	 * Side panel of the preview; the constructor lays out the buttons with absolute bounds and
	 * wires each one to its action on the current application in DaneGlobalne.
	 */
	public class PanelKgDokFormularzWnD extends CLPanelBoczny {
		private PdButton btnZalaczniki = new PdButton("Załączniki");
		private PdButton btnEdycja = new PdButton("Edycja");
		private PdButton btnWyslij = new PdButton("<html><center>Wyślij z podpisem PFRON</center></html>");
		private PdButton btnWyslijCK = new PdButton("<html><center>Wyślij z podpisem kwalifikowanym</center></html>");
		private PdButton btnPowrot = new PdButton("Powrót");
		private PdButton btnDrukuj = new PdButton("Drukuj");
		private PdButton btnDrukujDoPliku = new PdButton("<html><center>Drukuj do pliku");

		/**
		 * Only these three buttons are reachable from outside the panel; the other buttons are
		 * used only by their own listeners.
		 */
		public PdButton dajBtnWyslij() {
			return btnWyslij;
		}

		public PdButton dajBtnPowrot() {
			return btnPowrot;
		}

		public PdButton dajBtnZalaczniki() {
			return btnZalaczniki;
		}

		public PanelKgDokFormularzWnD() {
			// Buttons are stacked at y = 60 + 60*k with height 50, which leaves a 10 px gap
			// between them; for example the seventh button, btnDrukujDoPliku (k = 6), sits at y =
			// 420.
			btnZalaczniki.setBounds(5, 60, 90, 50);
			btnEdycja.setBounds(5, 120, 90, 50);
			btnWyslij.setBounds(5, 180, 90, 50);
			// This button is 4 px wider and has zero insets, so its longer two-line HTML label has
			// more room than the other buttons get.
			btnWyslijCK.setBounds(3, 240, 94, 50);
			btnWyslijCK.setMargin(new Insets(0, 0, 0, 0));
			btnPowrot.setBounds(5, 300, 90, 50);
			btnDrukuj.setBounds(5, 360, 90, 50);
			btnDrukujDoPliku.setBounds(5, 420, 90, 50);

			// Dodanie przycisków do panelu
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

			btnZalaczniki.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// wersjaTypu and idTypu are parsed with Integer.parseInt and the result is not
					// checked here, so an empty or non-numeric attribute throws
					// NumberFormatException out of the listener.
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					final String idDokumentuNad = PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					int wersja = Integer.parseInt(
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					int idTypu = Integer
							.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));

					// The old side panel and the old application are removed before the attachment
					// list is added, and inicjalizacjaKlasy runs only after the list is in the
					// container.
					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();
					KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(wersja, idTypu, null);
					// The attachment list gets the parent document id, which ustawIdJezeliPotrzeba
					// guarantees has been set, through this IParametry callback.
					lista.ustawParametryWejsciowe(new IParametry() {
						@Override
						public Object dajParametry() {
							return idDokumentuNad;
						}
					});
					DaneGlobalne.cc.dodaj(lista);
					DaneGlobalne.eh.inicjalizacjaKlasy();
					// Registers a page state that captures the current document, so this preview
					// can be rebuilt when the user comes back from the attachment list.
					dodajStrone(doc);
				}
			});
			btnEdycja.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// przywrócenie stanu niepodpisanego
					PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
					// The new instance is not kept; only its construction is used. The reporting
					// period is stored in poprzedniOkres after the form has been built.
					new KgDokFormularzWnD2(doc);
					DaneGlobalne.poprzedniOkres = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
				}
			});
			btnDrukuj.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					String idDokumentu = DaneGlobalne.biezacyWniosek.dajIdDokumentu();
					// The two print buttons call przygotowanieWydruku with the same document id
					// and differ only in the boolean: true here, false for btnDrukujDoPliku.
					PomocnikWydrukow.przygotowanieWydruku(idDokumentu, true);
				}
			});
			btnDrukujDoPliku.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					PomocnikWydrukow.przygotowanieWydruku(DaneGlobalne.biezacyWniosek.dajIdDokumentu(), false);
				}
			});

			// Obsługa zdarzenia naciśnięcia przycisku Powrót
			btnPowrot.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					DaneGlobalne.eh.anuluj();
				}
			});
			// Obsługa zdarzenia naciśnięcia przycisku Wyślij
			btnWyslij.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Sending stops at the first failed step; each failure shows a dialog, writes
					// the same text to the error log and returns before anything is sent.
					if (!DaneGlobalne.eh.zapiszWniosek())
						return;
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					int wersjaAktualna = Integer.parseInt(
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					String rodzaj = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					int idTypu = Integer
							.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
					// A correction ("K") is checked against the version of the correction type
					// with kind "Z", not against the document's own idTypu and kind.
					if ("K".equals(rodzaj)) {
						idTypu = WniosekWND2.dajTypKorekty();
						rodzaj = "Z";
					}
					// A one-element array lets the anonymous visitor write the result back. The
					// period comes from the controls on the first page, not from the DOM; if
					// several controls match, the last one wins, and if none matches it stays
					// null.
					final String[] okresBiezacy = { null };
					PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
						@Override
						public void wywolaj(IWolacz iw) {
							if (!(iw instanceof IWartoscPola))
								return;
							IWartoscPola iwp = (IWartoscPola) iw;
							if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"
									.equals(iwp.dajXpath())) {
								okresBiezacy[0] = iwp.dajWartosc();
							}
						}
					}, DaneGlobalne.cc.strony[0]);

					// The version expected for the type, kind and period as they are now entered
					// must equal wersjaTypu stored in the document; otherwise the user is told to
					// edit the document again.
					int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresBiezacy[0]);
					if (wersjaAktualna != wersjaDocelowa) {
						DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>"
								+ "Nieodpowiednia wersja dokumentu.<br>"
								+ "<b>Należy wykonać ponowną edycję dokumentu.</b></html>", KomunikatDlg.BLAD,
								DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("" + "<html>Błąd podczas wysyłania dokumentu:<br>"
								+ "Nieodpowiednia wersja dokumentu.<br>"
								+ "<b>Należy wykonać ponowną edycję dokumentu.</b></html>"
								+ "", 0, null);
						return;
					}
					// The application is saved first, and the id is set, before idDokumentuTemp is
					// read to count the stored attachments.
					DaneGlobalne.biezacyWniosek.zachowajWniosek();
					DaneGlobalne.biezacyWniosek.poZachowaniu();
					PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					String idWniosku = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
					// ile[0] is compared with the declared liczbaINFDP and ile[1] with
					// liczbaINFDZ. Sending is refused if both are zero or if ile[1] is greater
					// than 1.
					int[] ile = PomocnikWniosku.ileZalacznikow(idWniosku);
					if (ile[0] == 0 && ile[1] == 0) {
						DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n"
								+ "Brak załączników do wysłania", KomunikatDlg.BLAD,
								DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("" + "Błąd podczas wysyłania dokumentu:\n"
								+ "Brak załączników do wysłania" + "", 0, null);
						return;
					}
					if (ile[1] > 1) {
						DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu;\n"
								+ "Można załączyć maksymalnie 1 INFDZ", KomunikatDlg.BLAD,
								DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("" + "Błąd podczas wysyłania dokumentu;\n"
								+ "Można załączyć maksymalnie 1 INFDZ" + "", 0, null);
						return;
					}

					// Sprawdzanie ilości zadeklarowanych załączników
					String zalInfdz = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDZ");
					String zalInfdp = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");
					// An empty declared count is treated as zero. For example, liczbaINFDP "2" and
					// an empty liczbaINFDZ give 2 and 0, so ile {2,0} passes and ile {2,1} is
					// rejected as a mismatch.
					if ("".equals(zalInfdp))
						zalInfdp = "0";
					if ("".equals(zalInfdz))
						zalInfdz = "0";
					try {
						int ilez = Integer.parseInt(zalInfdz);
						int ilep = Integer.parseInt(zalInfdp);
						if (ilep != ile[0] || ilez != ile[1]) {
							DaneGlobalne.dajKomDlg().pokaz(
									"Błąd podczas wysyłania dokumentu:\n"
											+ "Ilość załączników zadeklarowanych nie zgadza się z ilością wprowadzonych",
									KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld()
									.dodajBlad("" + "Błąd podczas wysyłania dokumentu:\n"
											+ "Ilość załączników zadeklarowanych nie zgadza się z ilością wprowadzonych" + ""
											+ "", 0, null);
							return;
						}
					} catch (Exception ee) {
						DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n" + "Błędna liczba załączników",
								KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("" + "Błąd podczas wysyłania dokumentu:\n"
								+ "Błędna liczba załączników" + "", 0, null);
						return;
					}

					// Okno dialogowe które wyskakuje po kliknięciu przycisku
					// "Wyślij"
					if (!dodatkowaWalidacjaNipPeselIPlec(doc, zalInfdp, 0))
						return;

					// After the application is sent, the preview is replaced by the WN-D list
					// screen in the same remove, add, initialize order as in the attachment
					// listener.
					PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek, DaneGlobalne.cc.strony, true,
							true, DaneGlobalne.rodzajPodpisuPFRON);

					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();
					DaneGlobalne.cc.dodaj(new KgDokWidokListaWnD());
					DaneGlobalne.eh.inicjalizacjaKlasy();
				}
			});
			// Repeats the send path above step for step; only the final WyslijWniosek call
			// differs, so a change to any check has to be made in both listeners.
			btnWyslijCK.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (!DaneGlobalne.eh.zapiszWniosek())
						return;
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					int wersjaAktualna = Integer.parseInt(
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					String rodzaj = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					int idTypu = Integer
							.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
					if ("K".equals(rodzaj)) {
						idTypu = WniosekWND2.dajTypKorekty();
						rodzaj = "Z";
					}
					final String[] okresBiezacy = { null };
					PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
						@Override
						public void wywolaj(IWolacz iw) {
							if (!(iw instanceof IWartoscPola))
								return;
							IWartoscPola iwp = (IWartoscPola) iw;
							if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"
									.equals(iwp.dajXpath())) {
								okresBiezacy[0] = iwp.dajWartosc();
							}
						}
					}, DaneGlobalne.cc.strony[0]);

					int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresBiezacy[0]);
					if (wersjaAktualna != wersjaDocelowa) {
						DaneGlobalne.dajKomDlg().pokaz("<html>Błąd podczas wysyłania dokumentu:<br>"
								+ "Nieodpowiednia wersja dokumentu.<br>"
								+ "<b>Należy wykonać ponowną edycję dokumentu.</b></html>", KomunikatDlg.BLAD,
								DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("" + "<html>Błąd podczas wysyłania dokumentu:<br>"
								+ "Nieodpowiednia wersja dokumentu.<br>"
								+ "<b>Należy wykonać ponowną edycję dokumentu.</b></html>"
								+ "", 0, null);
						return;
					}
					DaneGlobalne.biezacyWniosek.zachowajWniosek();
					DaneGlobalne.biezacyWniosek.poZachowaniu();
					PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					String idWniosku = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
					int[] ile = PomocnikWniosku.ileZalacznikow(idWniosku);
					if (ile[0] == 0 && ile[1] == 0) {
						DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n"
								+ "Brak załączników do wysłania", KomunikatDlg.BLAD,
								DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("" + "Błąd podczas wysyłania dokumentu:\n"
								+ "Brak załączników do wysłania" + "", 0, null);
						return;
					}
					if (ile[1] > 1) {
						DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu;\n"
								+ "Można załączyć maksymalnie 1 INFDZ", KomunikatDlg.BLAD,
								DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("" + "Błąd podczas wysyłania dokumentu;\n"
								+ "Można załączyć maksymalnie 1 INFDZ" + "", 0, null);
						return;
					}

					// Sprawdzanie ilości zadeklarowanych załączników
					String zalInfdz = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDZ");
					String zalInfdp = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");
					if ("".equals(zalInfdp))
						zalInfdp = "0";
					if ("".equals(zalInfdz))
						zalInfdz = "0";
					try {
						int ilez = Integer.parseInt(zalInfdz);
						int ilep = Integer.parseInt(zalInfdp);
						if (ilep != ile[0] || ilez != ile[1]) {
							DaneGlobalne.dajKomDlg().pokaz(
									"Błąd podczas wysyłania dokumentu:\n"
											+ "Ilość załączników zadeklarowanych nie zgadza się z ilością wprowadzonych",
									KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld()
									.dodajBlad("" + "Błąd podczas wysyłania dokumentu:\n"
											+ "Ilość załączników zadeklarowanych nie zgadza się z ilością wprowadzonych" + ""
											+ "", 0, null);
							return;
						}
					} catch (Exception ee) {
						DaneGlobalne.dajKomDlg().pokaz("Błąd podczas wysyłania dokumentu:\n" + "Błędna liczba załączników",
								KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("" + "Błąd podczas wysyłania dokumentu:\n"
								+ "Błędna liczba załączników" + "", 0, null);
						return;
					}

					if (!dodatkowaWalidacjaNipPeselIPlec(doc, zalInfdp, 0))
						return;

					// Sends with the signature kind "KX" and an extra false argument, where the
					// other send button passes DaneGlobalne.rodzajPodpisuPFRON.
					PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek, DaneGlobalne.cc.strony, true,
							true, "KX", false);

					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();
					DaneGlobalne.cc.dodaj(new KgDokWidokListaWnD());
					DaneGlobalne.eh.inicjalizacjaKlasy();
				}
			});
		}
	}

	/**
	 * Each constructor calls poKonstruktorze only after super has finished, so the pages that
	 * zablokujPola works on already exist.
	 */
	protected KgDokWidokWnD2() {
		super();
		poKonstruktorze();
	}

	public KgDokWidokWnD2(Document dom) {
		super(dom);
		poKonstruktorze();
	}

	/**
	 * Only this constructor fills the date field, from the first element of daneDodatkowe; the
	 * cast throws ClassCastException if that value is not a String.
	 */
	public KgDokWidokWnD2(String plik) throws ENiewaznyIndeks {
		super(plik);
		DaneGlobalne.cc.panelPrzyciski.txData
				.setText((String) DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
		poKonstruktorze();
	}

	public KgDokWidokWnD2(String plik, boolean bezGUID) throws ENiewaznyIndeks {
		super(plik, bezGUID);
		poKonstruktorze();
	}

	/**
	 * Each call installs a fresh side panel, disables the save button, enables the date field and
	 * calls zablokujPola on all pages in cc.strony.
	 */
	private void poKonstruktorze() {
		DaneGlobalne.cc.ustawPanelBoczny(new PanelKgDokFormularzWnD());
		DaneGlobalne.cc.panelPrzyciski
				.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski
				.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, true);
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
	}

	@Override
	public String dajInfo() {
		return "PODGLĄD WN-D";
	}

	/**
	 * Adds a page state that the container can use later to rebuild this preview from a copy of
	 * the document.
	 */
	private void dodajStrone(final Document doc) {
		DaneGlobalne.cc.dodajStrone(new IStanEkranu() {

			@Override
			public String idStrony() {
				return dajInfo();
			}

			// This field is initialized when the anonymous object is created, so the XML is a
			// snapshot taken at registration time; later changes to doc do not reach odtworzEkran.
			final String wniosekXml = PomocnikWniosku.stworzXML(doc.getDocumentElement());

			@Override
			public void odtworzEkran() {
				// Parses the snapshot into a new DOM and builds a new preview from it; if encoding
				// fails, the error is logged and nothing is rebuilt.
				ByteArrayInputStream bais;
				try {
					bais = new ByteArrayInputStream(wniosekXml.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					DaneGlobalne.dajLogBld().dodajBlad("dodajStrone", 1, e);
					return;
				}
				Document doc = PomocnikDOM.dajDokument(bais);
				new KgDokWidokWnD2(doc);
			}

			@Override
			public boolean walidacja() {
				// A preview has nothing to validate, so leaving this page is never blocked.
				return true;
			}
		});
	}

	// Sprawdza PESEL, NIP i płeć w załącznikach INF-D-P oraz ich numerację;
	// przy niezgodnościach pyta użytkownika, czy mimo to wysłać dokument.
	private boolean dodatkowaWalidacjaNipPeselIPlec(Document doc, final String ileZalacznikow,
			final int jakiZalacznik) {
		// Attachments are matched to the document through idDokumentuTemp, which the send
		// listeners have already made sure is set.
		final String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

		String nextLine = "\n";
		String kom = null;
		StringBuffer sb = null;
		Vector tabKomunikat = new Vector();
		boolean czyOk = true;
		// Only lista[0] is read below; it holds the INF-D-P attachment numbers seen so far and is
		// used to detect duplicates.
		final HashSet[] lista = new HashSet[6];
		for (int i = 0; i < 6; i++)
			lista[i] = new HashSet();
		// A one-element array so the anonymous search callback can raise the flag.
		final boolean[] trzebaPrzenumerowac = new boolean[1];
		trzebaPrzenumerowac[0] = false;

		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
			private WniosekINFDP infdp = new WniosekINFDP();

			@Override
			public boolean znajdzPlik(DaneIndeksowe di) {
				// For INF-D-P attachments of this document, a repeated number (add returns false)
				// or a number above the declared count raises the flag. With a declared count of
				// 3, the numbers 1,2,2 fail on the second 2 and the numbers 1,2,5 fail on 5.
				if (di != null && idDokumentuNad != null && idDokumentuNad.equals(di.dajIdDokumentuNad())
						&& WniosekINFDP.CzyToTenTyp(di.dajTyp())) {
					// powtórzony numer lub numer większy od zadeklarowanej liczby załączników
					if (!lista[0].add(new Integer(di.dajNrZalacznika()))
							|| di.dajNrZalacznika() > Integer.parseInt(ileZalacznikow))
						if (jakiZalacznik == 0) {
							trzebaPrzenumerowac[0] = true;
						}
				}

				// A non-null prefix means the entry is an INF-D-P attachment; attachments that
				// belong to other documents are skipped.
				if (infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) != null) {
					// to jest zalacznik
					if (!di.dajIdDokumentuNad().equals(idDokumentuNad))
						return true;
					String pesel = di.dajPesel();
					String nip = di.dajNip();
					String plec = di.dajPlec();
					int numerZalacznika = di.dajNrZalacznika();
					Komunikat komunikat = null;
					String text;
					text = null;
					// All failed checks for one attachment go into a single Komunikat. A bad PESEL
					// together with a sex mismatch gives one entry with two lines. NIP is checked
					// only when it is present, but both PESEL checks always run.
					if (!PomocnikWalidacji.walidujSumeKontrolnaPESEL(pesel)) {
						text = "  - błędny numer PESEL w załączniku o numerze: " + numerZalacznika + "\n";
						if (komunikat == null)
							komunikat = new Komunikat(numerZalacznika, text);
						else
							komunikat.dolaczNapis(text);
					}
					if (nip != null && !PomocnikWalidacji.walidujSumeKontrolnaNIP(nip)) {
						text = "  - błędny numer NIP w załączniku o numerze: " + numerZalacznika + "\n";
						if (komunikat == null)
							komunikat = new Komunikat(numerZalacznika, text);
						else
							komunikat.dolaczNapis(text);
					}
					if (!PomocnikWalidacji.walidujPESELPlec(pesel, plec)) {
						text = "  - płeć w numerze PESEL (cyfra 10) nie jest zgodna z płcią na formularzu w załączniku o numerze: "
								+ numerZalacznika + "\n";
						if (komunikat == null)
							komunikat = new Komunikat(numerZalacznika, text);
						else
							komunikat.dolaczNapis(text);
					}
					if (komunikat != null) {
						tabKomunikat.add(komunikat);
					}
				}

				return true;
			}
		});

		// Messages are sorted with KomunikatComparator before they are joined, so the text does
		// not depend on the order the search visits the files.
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
		final String komPrzenumerowania = "- załączniki posiadają niepoprawne numery kolejne.\n"
				+ "Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" " + "\n\n";
		// The renumbering note is put first. If there were no other mismatches, kom is null and
		// only the note is shown.
		if (trzebaPrzenumerowac[0]) {
			kom = komPrzenumerowania + (kom == null ? "" : kom);
			czyOk = false;
		}
		// Mismatches found in the attachments and wrong attachment numbers lead to the question.
		// The user's answer is logged either way and decides whether sending goes on.
		if (!czyOk) {
			String napisNadText = "W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :\n\n";
			String napisPodText = "Czy mimo wszystko wysłać dokument?";
			// The user's answer is both logged and returned, so choosing No stops the send in the
			// calling listener.
			if (DaneGlobalne.dajKomDlg().potwierdzZSuwakiem("Pytanie", napisNadText, kom, napisPodText, DaneGlobalne.formularzGlowny)) {
				DaneGlobalne.dajLogBld().dodajBlad(
						"" + "W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :" + kom + "Czy mimo wszystko wysłać dokument? "
								+ true + "", 0, null);
				return true;
			} else {
				DaneGlobalne.dajLogBld().dodajBlad(
						"" + "W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :" + kom + "Czy mimo wszystko wysłać dokument? "
								+ false + "", 0, null);
				return false;
			}
		} else {
			return true; // ok
		}

	}

}
