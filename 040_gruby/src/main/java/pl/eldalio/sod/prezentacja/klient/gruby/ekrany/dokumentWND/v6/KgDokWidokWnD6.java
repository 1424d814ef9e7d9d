/*
 * Shows a saved Wn-D document read-only and handles every action started from that preview:
 * opening its attachment list, reopening it for editing, printing, going back, and sending it with
 * one of two signature kinds. Each constructor passes the document to the superclass form, then
 * installs a side panel of buttons and locks every field. The button listeners read the current
 * request from DaneGlobalne.biezacyWniosek at click time through XPath lookups. Both send
 * listeners run the same long chain of checks; each failing check shows an error dialog, logs the
 * same text and returns. Only when all checks pass does dodatkowaWalidacjaNipPeselIPlec scan the
 * INF-D-P attachments, after which the document is sent and the list screen is rebuilt.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6;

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
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP4;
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
 * Read-only preview of the Wn-D form. It reuses the superclass constructors to build the pages
 * from a DOM or a file, and adds the side panel, the page-history snapshot and the attachment
 * validation run before sending.
 */
public class KgDokWidokWnD6 extends KgDokFormularzWnD6
{
	/**
	 * Side panel holding the preview's seven buttons, all wired in its constructor. A new panel is
	 * created on each poKonstruktorze call, so every preview gets fresh listeners. Those listeners
	 * look up DaneGlobalne.biezacyWniosek when a button is clicked, not when the panel is built.
	 */
	public class PanelKgDokFormularzWnD extends CLPanelBoczny
	{
		private PdButton btnZalaczniki = new PdButton("Załączniki");
		private PdButton btnEdycja = new PdButton("Edycja");
		/**
		 * The two send labels and the print-to-file label are HTML, so Swing can wrap and centre
		 * the long text inside a 50-pixel-high button.
		 */
		private PdButton btnWyslij = new PdButton("<html><center>Wyślij z podpisem PFRON</center></html>");
		private PdButton btnWyslijCK = new PdButton("<html><center>Wyślij z podpisem kwalifikowanym</center></html>");
		private PdButton btnPowrot = new PdButton("Powrót");
		private PdButton btnDrukuj = new PdButton("Drukuj");
		private PdButton btnDrukujDoPliku = new PdButton("<html><center>Drukuj do pliku");

		/**
		 * Only the send, attachments and back buttons have getters; the other buttons can be
		 * reached only inside this panel.
		 */
		public PdButton dajBtnWyslij()
		{
			return btnWyslij;
		}
		
		public PdButton dajBtnZalaczniki()
		{
			return btnZalaczniki;
		}

		public PdButton dajBtnPowrot()
		{
			return btnPowrot;
		}

		/**
		 * Buttons form one column at x=5, each 90 wide and 50 high. Their tops are 60 pixels apart
		 * (60, 120, 180, 240, 300, 360, 420), which leaves a 10-pixel gap between neighbours. The
		 * qualified-signature button is moved to x=3, widened to 94 and given zero insets, so its
		 * longer two-line label has room while it stays centred on the same column.
		 */
		public PanelKgDokFormularzWnD()
		{
			int szer = 90;
			btnZalaczniki.setBounds(5, 60, szer, 50);
			btnEdycja.setBounds(5, 120, szer, 50);
			btnWyslij.setBounds(5, 180, szer, 50);
			btnWyslijCK.setBounds(3, 240, szer+4, 50);
			btnWyslijCK.setMargin(new Insets(0, 0, 0, 0));
			btnPowrot.setBounds(5, 300, szer, 50);
			btnDrukuj.setBounds(5, 360, szer, 50);
			btnDrukujDoPliku.setBounds(5, 420, szer, 50);

			this.add(btnZalaczniki);
			this.add(btnEdycja);
			this.add(btnWyslij);
			this.add(btnWyslijCK);
			this.add(btnPowrot);
			this.add(btnDrukuj);
			this.add(btnDrukujDoPliku);

			// Each button is made focusable explicitly, so keyboard focus can reach all seven.
			btnZalaczniki.setFocusable(true);
			btnEdycja.setFocusable(true);
			btnWyslij.setFocusable(true);
			btnWyslijCK.setFocusable(true);
			btnPowrot.setFocusable(true);
			btnDrukuj.setFocusable(true);
			btnDrukujDoPliku.setFocusable(true);

			// listener przycisku zalaczniki
			btnZalaczniki.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The document reference is taken first. Everything the attachment list needs
					// (parent id, type version, type id, reporting period) is read from it before
					// the side panel and request are torn down below.
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();

					// ustawIdJezeliPotrzeba returns the document id, assigning one first when the
					// document has none. That id is later handed to the attachment list as its
					// input parameter.
					String idDokumentu = PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					// wersjaTypu and idTypu must hold integer text. An empty or non-numeric
					// attribute makes Integer.parseInt throw NumberFormatException out of this
					// listener.
					int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@idTypu"));

					// Order matters here: first the side panel and the old request are removed,
					// then the list screen is added, and only then is inicjalizacjaKlasy run.
					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();
					
					// The reporting period is read straight from the DOM attribute and passed to
					// the list constructor together with the type version and type id.
					String okresWnD = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					String idDokumentuNad=idDokumentu;
					KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(wersja, idTypu, okresWnD);
					// The anonymous IParametry returns the captured idDokumentuNad on every call
					// to dajParametry. This is how the list receives the id of the Wn-D whose
					// attachments it shows.
					lista.ustawParametryWejsciowe(new IParametry()
					{
						@Override
						public Object dajParametry()
						{
							return idDokumentuNad;
						}

					});
					DaneGlobalne.cc.dodaj(lista);
					DaneGlobalne.eh.inicjalizacjaKlasy();

					// Registering the page state last lets the screen history rebuild this preview
					// later from an XML snapshot of doc taken at this moment (see dodajStrone).
					dodajStrone(doc);
				}
			});

			// listener przycisku edycja
			btnEdycja.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The signature attribute is blanked before the editable form is built, so the
					// document reopened for editing carries an empty podpis value.
					Document doc = DaneGlobalne.biezacyWniosek
							.dajWniosekDOM();
					PomocnikDOM.ustawWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis",
							"");
					// Building KgDokFormularzWnD6 on the same DOM opens the editable form. The
					// instance is not kept in a variable here.
					new KgDokFormularzWnD6(doc);
					String okresWND = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					// Field availability for the Wn-D form is set from the document's reporting
					// period. The same period is then stored in DaneGlobalne.poprzedniOkres.
					KgDokWidokListaWnD.inicjalizujDostepnoscPolaWND(okresWND);
					DaneGlobalne.poprzedniOkres = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					// Events are assigned to the current request only after the editor has been
					// built and its period-dependent fields configured.
					DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
				}
			});

			// listener przycisku drukuj
			btnDrukuj.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ev)
				{
					// Printing needs only the document id. The boolean passed to
					// przygotowanieWydruku is true for this button and false for the print-to-file
					// button; that flag is the only difference between the two listeners.
					String idDokumentu = DaneGlobalne.biezacyWniosek
							.dajIdDokumentu();
					PomocnikWydrukow.przygotowanieWydruku(idDokumentu, true);
				}
			});

			// listener przycisku drukuj do pliku
			btnDrukujDoPliku.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ev)
				{
					PomocnikWydrukow.przygotowanieWydruku(
							DaneGlobalne.biezacyWniosek.dajIdDokumentu(),
							false);
				}
			});

			// listener przycisku powrot
			btnPowrot.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Back delegates entirely to eh.anuluj; this listener saves nothing and reads
					// nothing from the document.
					DaneGlobalne.eh.anuluj();
				}
			});

			// listener przycisku wyslij
			btnWyslij.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Sending starts by saving through eh.zapiszWniosek. A false result stops the
					// send before any check runs.
					if (!DaneGlobalne.eh.zapiszWniosek())
					{
						return;
					}
					Document doc = DaneGlobalne.biezacyWniosek
							.dajWniosekDOM();
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					// wersjaAktualna is the type version recorded in the document. It is compared
					// below with the version that the type, kind and current period require.
					int wersjaAktualna = Integer.parseInt(PomocnikDOM.dajWartosc(
							doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					String rodzaj = PomocnikDOM.dajWartosc(
							doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					// kod is the employer-size code. It is passed to dajIdZalacznikowInfopp and
					// also drives the code "4" rules further down.
					String kod = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
					// The employment figure may use a decimal comma: "12,5" becomes "12.5", which
					// gives BigDecimal 12.5. An empty attribute makes the BigDecimal constructor
					// throw NumberFormatException.
					final BigDecimal liczbaEtatow = new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni").replace(',', '.')); 
					String kodPkd = "";
					kodPkd = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
					// When the document's pkd attribute is empty, the PKD code is taken from the
					// employer parameters. kodPkd is used only by the fishing and agriculture
					// checks.
					if("".equals(kodPkd) )
					{ //jesli nie wpisany w dokumencie to bierzemy z parametrow
						kodPkd = DaneGlobalne.parametryPrac.dajParametr("pkd");
					}
					int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(
							doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
					
					// A correction (rodzaj "K") has its version looked up under the correction
					// type id from WniosekWND6 with rodzaj "Z". The DOM keeps its own idTypu and
					// rodzajInformacji; only these local variables change.
					if("K".equals(rodzaj))
					{
						idTypu = WniosekWND6.dajTypKorekty();
						rodzaj = "Z";
					}

					// The period is taken from the on-screen control bound to the
					// okresSprawozdawczy XPath on the first page, not from the DOM. The
					// one-element array lets the anonymous visitor write the value back. If no
					// such control is visited, okresBiezacy[0] stays null and that null goes to
					// dajNumerWersji.
					final String []okresBiezacy = {null};						
					PomocnikWniosku.przechodzenieKontrolek(
							new IPrzechodzenie()
							{
								@Override
								public void wywolaj(IWolacz iw)
								{
									// Controls that are not IWartoscPola are skipped. Among value
									// controls, only one whose XPath matches is read, and a later
									// match overwrites an earlier one.
									if (!(iw instanceof IWartoscPola))
									{
										return;
									}
									IWartoscPola iwp = (IWartoscPola) iw;
										if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iwp.dajXpath()))
										okresBiezacy[0] = iwp.dajWartosc();
								}
							},
							DaneGlobalne.cc.strony[0]);
					int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(
							idTypu, rodzaj,okresBiezacy[0]);
					// If the stored type version differs from the one required for this type, kind
					// and period, the send stops and the user is told to edit the document again.
					if (wersjaAktualna != wersjaDocelowa)
					{
						DaneGlobalne
								.dajKomDlg()
								.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
						DaneGlobalne
						.dajLogBld()
						.dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>",
								0, null);
						return;
					}
					// The request is stored (zachowajWniosek, then poZachowaniu) and its id
					// ensured only after the version check passes. The attachment lookups below
					// then use the stored document's idDokumentuTemp.
					DaneGlobalne.biezacyWniosek.zachowajWniosek();
											
					DaneGlobalne.biezacyWniosek.poZachowaniu();
					PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					
					// wndCzescB and wndCzescC are the statement flags for attaching information on
					// aid received and on aid not received. The checks below treat "T" as ticked
					// and compare wndCzescB with the attachment's own part flag.
					String wndCzescB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
					String wndCzescC = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
					boolean czyTylkoZAZ = false;
					
					String idWniosku = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
					// ile[0] is compared later with the declared liczbaINFDP count. lista reports
					// whether INF-oPP, INF-oPR and INFDP attachments exist, together with their
					// ids in wektorZalacznikow, their versions, the INF-D-P sum in
					// sumaStatowINFDPBd and czyBrakujeTabeliWInfopp.
					int []ile=PomocnikWniosku.ileZalacznikow(idWniosku);
					DaneOZalacznikachDofinansowania lista=PomocnikWniosku.dajIdZalacznikowInfopp(idWniosku, kod); // pobranie id zalaczników infopp
					// jesli infopp jest dolaczony to ustawiamy odpowiedni numer wersji
					if(lista.czyJestInfopp)
					{
						wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPP4.dajTypWniosku(), "Z",okresBiezacy[0]);
					}
					else //jesli dolaczono infopr to bierzemy wersje infopr
						if(lista.czyJestInfopr)
						wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPR.dajTypWniosku(), "Z",okresBiezacy[0]);

					// First rule: a ticked statement B or C requires an INF-oPP or INF-oPR
					// attachment. Example: B="T", C="N" with neither attached gives this error and
					// a return.
					if(("T".equals(wndCzescB)||"T".equals(wndCzescC)) && !lista.czyJestInfopp && !lista.czyJestInfopr)
					{
						DaneGlobalne
							.dajKomDlg()
							.pokaz("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\nzaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",
									KomunikatDlg.BLAD,
									DaneGlobalne.formularzGlowny);
						DaneGlobalne
						.dajLogBld()
						.dodajBlad("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\nzaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",
								0, null);					
						return;
					}
					else
					if (lista.czyJestInfopp && lista.czyJestInfopr) //jesli do dokumentu dolaczono odpowiednio Inf-oPP i Inf-oPR to sygnalizujemy niepoprawne dolaczenie zalacznika
					{
							DaneGlobalne.dajKomDlg()
									.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne
									.dajLogBld()
									.dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>",
											0, null);
							return;
					}
					else // jesli nie wstapily bledy dot. zalacznikow infopp, infopr to kontrolujemy pod katem kodów pkd.
					{
						// PKD rules: INF-oPR is accepted only when the PKD code is in fishing or
						// agriculture, and INF-oPP is rejected when the code is in fishing. An
						// agriculture code therefore passes with either attachment kind as far as
						// these two tests go.
						boolean czRybolowstoRolnictwo = false;
						boolean czyRybolowsto = false;
						boolean czyRolnictwo = false;
						czRybolowstoRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd);
						czyRybolowsto = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd, "Rybolowstwo");
						czyRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd, "Rolnictwo");
						if( lista.czyJestInfopr && !czyRybolowsto && !czyRolnictwo) //jesli do dokumentu dolaczono odpowiednio Inf-oPR to sygnalizujemy niepoprawne dolaczenie zalacznika
						{
							DaneGlobalne.dajKomDlg()
									.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPR, podczas gdy kod PKD<br>wskazuje na działalności poza sektorem rybołówstwa i/lub rolnictwa."+
												"Należy usunąć załącznik INF-oPR i dołączyć załącznik INF-oPP.</html>",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne
									.dajLogBld()
									.dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>",
											0, null);
							return;
						}
						if( lista.czyJestInfopp && czyRybolowsto) //jesli do dokumentu dolaczono odpowiednio Inf-oPP i ma kod pkd odpowiadajacy dzialalnosci w rybolowstwie to sygnalizujemy niepoprawne dolaczenie zalacznika
						{
							DaneGlobalne.dajKomDlg()
									.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPP, podczas gdy kod PKD<br>wskazuje na działalności w sektorze rybołówstwa."+
											"Należy usunąć załącznik INF-oPP i dołączyć załącznik INF-oPR.</html>",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne
									.dajLogBld()
									.dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>",
											0, null);
							return;
						}

					}
					// The attachment's stored version must equal wersjaDocelowa computed above for
					// its kind and the current period. The INF-oPP test comes first, and the
					// else-if keeps INF-oPR from being tested as well.
					if(lista.czyJestInfopp && lista.wersjaInfopp!=wersjaDocelowa)
					{
						DaneGlobalne
						.dajKomDlg()
						.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPP.<br>Należy wykonać ponowną edycję załącznika INF-oPP.</html>",
								KomunikatDlg.BLAD,
								DaneGlobalne.formularzGlowny);
						DaneGlobalne
						.dajLogBld()
						.dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPP.<br>Należy wykonać ponowną edycję załącznika INF-oPP.</html>",
								0, null);
						return;
					}
					else //warunek jw dla infopr
						if(lista.czyJestInfopr && lista.wersjaInfopr!=wersjaDocelowa)
					{
						DaneGlobalne
						.dajKomDlg()
						.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPR.<br>Należy wykonać ponowną edycję załącznika INF-oPR.</html>",
								KomunikatDlg.BLAD,
								DaneGlobalne.formularzGlowny);
						DaneGlobalne
						.dajLogBld()
						.dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPR.<br>Należy wykonać ponowną edycję załącznika INF-oPR.</html>",
								0, null);
						return;
					}
					else
					{
												
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");

						// With neither statement ticked, an attached INF-oPR is rejected here. The
						// test at the top of the attachment block below also covers INF-oPP.
						if(!"T".equals(wndCzescB) && !"T".equals(wndCzescC) && lista.czyJestInfopr)
						{
							DaneGlobalne
								.dajKomDlg()
								.pokaz("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
							DaneGlobalne
							.dajLogBld()
							.dodajBlad("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",
									0, null);
							return;
						}
						
						// zal is the loaded attachment and czescE its part flag: zalaczaCzescE for
						// INF-oPP, zalaczaCzescD for INF-oPR. czescE stays "" if loading fails,
						// and "" matches neither "N" nor "T", so in that case both consistency
						// checks below pass.
						Document zal = null; //zalacznik infopp/inf- opr
						// pole przechowuje informacje o czesci o pomocy wskazywanej w zalaczniku
						String czescE="";
						
						// The attachment file is read when attachment ids were found or an INF-oPR
						// is flagged. The first id in wektorZalacznikow names the working file:
						// for id 17 the path is BASE_DIR + "robocze/" + prefix + "_17_.xml".
						if (lista.wektorZalacznikow.size() != 0 || lista.czyJestInfopr)
						{	
							try
							{
								if(lista.czyJestInfopp) //jesli zalacznik infopp wpiete to bierzemy wektor z id zalacznika
								{
									zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/"
											+ WniosekINFOPP.prefix + "_" + lista.wektorZalacznikow.get(0)
											+ "_.xml");
									czescE = PomocnikDOM.dajWartosc(zal,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
								}
								else
								{
									if(lista.czyJestInfopr)// najpierw sprawdzamy czy lista zawiera element, ze posiada infopr
									{
										zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/"
												+ WniosekINFOPR.prefix + "_" + lista.wektorZalacznikow.get(0)
												+ "_.xml");
										czescE = PomocnikDOM.dajWartosc(zal,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD");
									}
								}
							}
							catch (ENiewaznyIndeks eee)
							{
								DaneGlobalne.dajLogBld().dodajBlad("brak infopp/infopr", 0, eee);
							}
							
							// An attachment of either kind with no statement ticked is an error
							// inside this block.
							if( (!"T".equals(wndCzescB) && !"T".equals(wndCzescC)) && (lista.czyJestInfopp||lista.czyJestInfopr))
							{
								DaneGlobalne
									.dajKomDlg()
									.pokaz("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
								DaneGlobalne
								.dajLogBld()
								.dodajBlad("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",
										0, null);
								return;
							}						
							
							// The attachment's part flag must agree with wndCzescB. Example: B="T"
							// with czescE="N" gives the first error (attachment says no aid, Wn-D
							// says aid received); B="N" with czescE="T" gives the second. The
							// message names INF-oPP or INF-oPR according to which is attached, and
							// the send stops either way.
							if (!czescE.equals(wndCzescB) && "N".equals(czescE))
							{
								if(lista.czyJestInfopp){
									DaneGlobalne
									.dajKomDlg()
									.pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
									DaneGlobalne
									.dajLogBld()
									.dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",
											0, null);
								}
								else if(lista.czyJestInfopr){
									DaneGlobalne
									.dajKomDlg()
									.pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
									DaneGlobalne
									.dajLogBld()
									.dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",
											0, null);
								}
								return;
							}
							else if (!czescE.equals(wndCzescB) &&"T".equals(czescE))
							{
								if(lista.czyJestInfopp){
									DaneGlobalne
										.dajKomDlg()
										.pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",
												KomunikatDlg.BLAD,
												DaneGlobalne.formularzGlowny);
										DaneGlobalne
										.dajLogBld()
										.dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",
												0, null);
								}
								else if(lista.czyJestInfopr){
									DaneGlobalne
									.dajKomDlg()
									.pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
									DaneGlobalne
									.dajLogBld()
									.dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",
											0, null);
								}
								return;	
							}
							
							
						}
						
						// zalacznik only fills the attachment name into the messages below. With
						// neither kind attached it keeps the combined label.
						String zalacznik = "INF-oPP/INF-oPR"; //zmienna uzywana w komunikatach - informuje, który zalacznik wniosku jest brany pod uwage
						if(lista.czyJestInfopp){
							zalacznik = "Inf-oPP";
						}else if(lista.czyJestInfopr){
							zalacznik = "Inf-oPR";
						}
						
						
						// Rules for employer-size code "4". Without INFDP, an INF-oPP or INF-oPR
						// attachment is rejected; with INFDP present, the send is rejected
						// whatever else is attached. Because this is an else-if chain, only the
						// first matching rule reports.
						if ("4".equals(kod)
								&&!lista.czyJestInfdp && (lista.czyJestInfopp||lista.czyJestInfopr))
						{
							DaneGlobalne
									.dajKomDlg()
									.pokaz("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\nzałącznik "+zalacznik+" i ponownie wyślij dokumenty.",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
							DaneGlobalne
							.dajLogBld()
							.dodajBlad("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\nzałącznik "+zalacznik+" i ponownie wyślij dokumenty.",
									0, null);
							return;
						}
						else if(lista.czyJestInfdp && "4".equals(kod))
						{						
							DaneGlobalne
							.dajKomDlg()
							.pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n"
										+ "Należy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\n"
										+ "załącznik "+zalacznik+" lub skorygować załącznik(i) INFDP zaznaczając\n"
										+ "poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty",
												KomunikatDlg.BLAD,
												DaneGlobalne.formularzGlowny);	
							DaneGlobalne
							.dajLogBld()
							.dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n"
										+ "Należy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\n"
										+ "załącznik "+zalacznik+" lub skorygować załącznik(i) INFDP zaznaczając\n"
										+ "poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty",
												0, null);	
							return;

						}
						else if (lista.czyJestInfdp && czyTylkoZAZ)
						{
							DaneGlobalne
									.dajKomDlg()
									.pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n"
													+ "Należy zmienić status pracodawcy zaznaczając jedno z pól 35.1 lub 35.3 \n"
													+ "oraz dołączyć załącznik "+zalacznik+" lub skorygować załącznik(i) INFDP \n"
													+ "zaznaczając poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' \n"
													+ "i wysłać dokumenty",
													KomunikatDlg.BLAD,
													DaneGlobalne.formularzGlowny);
							DaneGlobalne
							.dajLogBld()
							.dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n"
											+ "Należy zmienić status pracodawcy zaznaczając jedno z pól 35.1 lub 35.3 \n"
											+ "oraz dołączyć załącznik "+zalacznik+" lub skorygować załącznik(i) INFDP \n"
											+ "zaznaczając poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' \n"
											+ "i wysłać dokumenty",
													0, null);
							return;		
						}
						else
							if(lista.czyJestInfopp && !"4".equals(kod) && lista.czyBrakujeTabeliWInfopp && "T".equals(wndCzescB) && "N".equals(wndCzescC))
							{
								//oswiadczenie wskazuje otrzymana pomoc, a w cz. E zalacznika nie wykazano zadnej kwoty
								DaneGlobalne
								.dajKomDlg()
								.pokaz("Wysyłasz dokumenty z Oświadczeniem, w którym w cz. E. nie wykazałeś żadnej\n"
										+ "kwoty pomocy publicznej, wypełnij cz. E. lub zmień Oświadczenie.",
												KomunikatDlg.BLAD,
												DaneGlobalne.formularzGlowny);	
								DaneGlobalne
								.dajLogBld()
								.dodajBlad("Wysyłasz dokumenty z Oświadczeniem, w którym w cz. E. nie wykazałeś żadnej\n"
										+ "kwoty pomocy publicznej, wypełnij cz. E. lub zmień Oświadczenie.",
												0, null);	
								return;
							}
						else if( !lista.czyJestInfopp && !lista.czyJestInfopr && lista.czyJestInfdp && !"4".equals(kod))
						{
							DaneGlobalne
							.dajKomDlg()
							.pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n"
										+ "Należy załączyć załącznik z informacją "+zalacznik+" i wysłać dokumenty.",
												KomunikatDlg.BLAD,
												DaneGlobalne.formularzGlowny);	
							DaneGlobalne
							.dajLogBld()
							.dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n"
											+ "Należy załączyć załącznik z informacją "+zalacznik+" i wysłać dokumenty.",
													0, null);	
							return;
						}
						else if(idTypu!=9)
						{
							if(lista.sumaStatowINFDPBd.compareTo(liczbaEtatow)>0)
							{
								DaneGlobalne
								.dajKomDlg()
								.pokaz("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C\n"
										+ "przesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny\n"
										+ "stan zatrudnienia wykazany w poz. 38 dokumentu Wn-D",
												KomunikatDlg.BLAD,
												DaneGlobalne.formularzGlowny);	
								DaneGlobalne
								.dajLogBld()
								.dodajBlad("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C\n"
										+ "przesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny\n"
										+ "stan zatrudnienia wykazany w poz. 38 dokumentu Wn-D",
												0, null);	
								return;
							}
						}
						
						// An empty declared count is read as "0", so it passes only when ile[0] is
						// also 0. Example: liczbaINFDP="3" with two attachments found gives a
						// mismatch, while "x" makes parseInt throw and the catch reports an
						// invalid count.
						String zalInfdp= PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");
						if("".equals(zalInfdp)) zalInfdp = "0";
						try{
							int ilep = Integer.parseInt(zalInfdp);
							if(ilep!=ile[0])
							{
								DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nIlość załączników zadeklarowanych nie zgadza się z ilością wprowadzonych",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
								DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość załączników zadeklarowanych nie zgadza się z ilością wprowadzonych",
										0, null);
								return;	
							}
						}
						catch(Exception ee)
						{
							DaneGlobalne
							.dajKomDlg()
							.pokaz("Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",
										KomunikatDlg.BLAD,
										DaneGlobalne.formularzGlowny);
							DaneGlobalne
							.dajLogBld()
							.dodajBlad("Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",
									0, null);
							return;	
						}
						
						// The final check scans the INF-D-P attachments. Passing 0 as
						// jakiZalacznik turns on the numbering check. bledy[0] says whether
						// sending may continue, and bledy[1] marks a numbering problem. When the
						// user declines the confirmation dialog both are false, and the send stops
						// with no further message.
						boolean[] bledy = dodatkowaWalidacjaNipPeselIPlec(doc, zalInfdp, 0, lista);
						
						if (!bledy[0])
						{
							if (bledy[1])
							{
								DaneGlobalne
								.dajKomDlg()
								.pokaz("Błąd podczas wysyłania dokumentu:\nBłędna numeracja załączników\n"
										+ "Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
								DaneGlobalne
								.dajLogBld()
								.dodajBlad("Błąd podczas wysyłania dokumentu:\nBłędna numeracja załączników\n"
										+ "Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n",
										0, null);
							}
							return;
						}
						
						// Sends with the signature kind held in DaneGlobalne.rodzajPodpisuPFRON.
						// Afterwards the side panel and request are removed, a new Wn-D list is
						// added and initialised, eh.anuluj runs, and the Wn-D list menu item is
						// clicked programmatically.
						PomocnikWniosku
						.WyslijWniosek(DaneGlobalne.biezacyWniosek,
								DaneGlobalne.cc.strony,
								true, true,
								DaneGlobalne.rodzajPodpisuPFRON);
						DaneGlobalne.cc.usunPanelBoczny();
						DaneGlobalne.eh.usunStaryWniosek();						
						DaneGlobalne.cc
								.dodaj(new KgDokWidokListaWnD());
						DaneGlobalne.eh.inicjalizacjaKlasy();
						DaneGlobalne.eh.anuluj();
						DaneGlobalne.cc.menuGlowne.menuWND.menuWybierzListaWnD
								.doClick();
					}
				}
			});
						// listener przycisku wyslij z podpisem kwalifikowanym
						btnWyslijCK.addActionListener(new ActionListener()
						{
							// The qualified-signature send repeats the PFRON send's checks in the
							// same order, with three differences. The attachment file is read only
							// when wektorZalacznikow is non-empty. The code "4" rule against
							// INF-oPP/INF-oPR is skipped when the stored rodzajInformacji is "K".
							// The request is sent with "KX" and false, and the screen ends on a
							// fresh list without calling anuluj or clicking the menu.
							@Override
							public void actionPerformed(ActionEvent e)
							{
								// As in the other send, a failed save ends the action before the
								// version is read.
								if (!DaneGlobalne.eh.zapiszWniosek())
								{
									return;
								}
								Document doc = DaneGlobalne.biezacyWniosek
										.dajWniosekDOM();
								PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
								int wersjaAktualna = Integer.parseInt(PomocnikDOM.dajWartosc(
										doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
								String rodzaj = PomocnikDOM.dajWartosc(
										doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
								String kod = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
								final BigDecimal liczbaEtatow = new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni").replace(',', '.')); 
								String kodPkd = "";
								kodPkd = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
								if("".equals(kodPkd) )
								{ //jesli nie wpisany w dokumencie to bierzemy z parametrow
									kodPkd = DaneGlobalne.parametryPrac.dajParametr("pkd");
								}
								int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(
										doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
								
								// A correction is again versioned under WniosekWND6's correction
								// type with rodzaj "Z". Only the local rodzaj changes; the DOM
								// attribute read again at rodzajInformacji below still holds "K".
								if("K".equals(rodzaj))
								{
									idTypu = WniosekWND6.dajTypKorekty();
									rodzaj = "Z";
								}

								// The period comes from the first page's control bound to the
								// okresSprawozdawczy XPath, written back through the one-element
								// array. It stays null if no matching control is visited.
								final String []okresBiezacy = {null};						
								PomocnikWniosku.przechodzenieKontrolek(
										new IPrzechodzenie()
										{
											@Override
											public void wywolaj(IWolacz iw)
											{
												if (!(iw instanceof IWartoscPola))
												{
													return;
												}
												IWartoscPola iwp = (IWartoscPola) iw;
													if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iwp.dajXpath()))
													okresBiezacy[0] = iwp.dajWartosc();
											}
										},
										DaneGlobalne.cc.strony[0]);
								int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(
										idTypu, rodzaj,okresBiezacy[0]);
								if (wersjaAktualna != wersjaDocelowa)
								{
									DaneGlobalne
											.dajKomDlg()
											.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>",
													KomunikatDlg.BLAD,
													DaneGlobalne.formularzGlowny);
									DaneGlobalne
									.dajLogBld()
									.dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>",
											0, null);
									return;
								}
								// Storing the request and ensuring its id happen only after the
								// version check, so a rejected version leaves nothing newly stored
								// by this listener.
								DaneGlobalne.biezacyWniosek.zachowajWniosek();
														
								DaneGlobalne.biezacyWniosek.poZachowaniu();
								PomocnikDOM.ustawIdJezeliPotrzeba(doc);
								
								String wndCzescB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
								String wndCzescC = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
								boolean czyTylkoZAZ = false;
								
								String idWniosku = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
								int []ile=PomocnikWniosku.ileZalacznikow(idWniosku);
								// lista carries the attachment kinds, ids, versions, the INF-D-P
								// sum and the missing-table flag used by every rule below. kod is
								// passed so the lookup can take the employer-size code into
								// account.
								DaneOZalacznikachDofinansowania lista=PomocnikWniosku.dajIdZalacznikowInfopp(idWniosku, kod); // pobranie id zalaczników infopp
								// jesli infopp jest dolaczony to ustawiamy odpowiedni numer wersji
								if(lista.czyJestInfopp)
								{
									wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPP4.dajTypWniosku(), "Z",okresBiezacy[0]);
								}
								else //jesli dolaczono infopr to bierzemy wersje infopr
									if(lista.czyJestInfopr)
									wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFOPR.dajTypWniosku(), "Z",okresBiezacy[0]);

								if(("T".equals(wndCzescB)||"T".equals(wndCzescC)) && !lista.czyJestInfopp && !lista.czyJestInfopr)
								{
									DaneGlobalne
										.dajKomDlg()
										.pokaz("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\nzaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",
												KomunikatDlg.BLAD,
												DaneGlobalne.formularzGlowny);
									DaneGlobalne
									.dajLogBld()
									.dodajBlad("Wysyłasz dokumenty, w których brak załącznika INF-oPP/INF-oPR mimo, że w Oświadczeniu\nzaznaczyłeś jedną z pozycji. Należy dodać załącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",
											0, null);					
									return;
								}
								else
								if (lista.czyJestInfopp && lista.czyJestInfopr) //jesli do dokumentu dolaczono odpowiednio Inf-oPP i Inf-oPR to sygnalizujemy niepoprawne dolaczenie zalacznika
								{
										DaneGlobalne.dajKomDlg()
												.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>",
														KomunikatDlg.BLAD,
														DaneGlobalne.formularzGlowny);
										DaneGlobalne
												.dajLogBld()
												.dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do dokumentu dołączono oba załączniki INF-oPP i INF-oPR. Możliwe jest dołączenie<br>wyłącznie jednego załącznika w zależności od kodu PKD.<br>Należy usunąć błędny załącznik.</html>",
														0, null);
										return;
								}
								else // jesli nie wstapily bledy dot. zalacznikow infopp, infopr to kontrolujemy pod katem kodów pkd.
								{
									boolean czRybolowstoRolnictwo = false;
									boolean czyRybolowsto = false;
									boolean czyRolnictwo = false;
									czRybolowstoRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd);
									// Same PKD rules as the PFRON send: INF-oPR needs a fishing or
									// agriculture code, and INF-oPP is refused for a fishing code.
									czyRybolowsto = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd, "Rybolowstwo");
									czyRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(kodPkd, "Rolnictwo");
									if( lista.czyJestInfopr && !czyRybolowsto && !czyRolnictwo) //jesli do dokumentu dolaczono odpowiednio Inf-oPR to sygnalizujemy niepoprawne dolaczenie zalacznika
									{
										DaneGlobalne.dajKomDlg()
												.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPR, podczas gdy kod PKD<br>wskazuje na działalności poza sektorem rybołówstwa i/lub rolnictwa."+
															"Należy usunąć załącznik INF-oPR i dołączyć załącznik INF-oPP.</html>",
														KomunikatDlg.BLAD,
														DaneGlobalne.formularzGlowny);
										DaneGlobalne
												.dajLogBld()
												.dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPR, podczas gdy kod PKD<br>wskazuje na działalności poza sektorem rybołówstwa i/lub rolnictwa."+
															"Należy usunąć załącznik INF-oPR i dołączyć załącznik INF-oPP.</html>",
														0, null);
										return;
									}
									if( lista.czyJestInfopp&& czyRybolowsto) //jesli do dokumentu dolaczono odpowiednio Inf-oPP i ma kod pkd odpowiadajacy dzialalnosci w rybolowstwie to sygnalizujemy niepoprawne dolaczenie zalacznika
									{
										DaneGlobalne.dajKomDlg()
												.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPP, podczas gdy kod PKD<br>wskazuje na działalności w sektorze rybołówstwa."+
														"Należy usunąć załącznik INF-oPP i dołączyć załącznik INF-oPR.</html>",
														KomunikatDlg.BLAD,
														DaneGlobalne.formularzGlowny);
										DaneGlobalne
												.dajLogBld()
												.dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Do wniosku dołączono załącznik z informacją INF-oPP, podczas gdy kod PKD<br>wskazuje na działalności w sektorze rybołówstwa."+
														"Należy usunąć załącznik INF-oPP i dołączyć załącznik INF-oPR.</html>",
														0, null);
										return;
									}

								}
								// The attachment version is checked against the version required
								// for INF-oPP or INF-oPR in the current period, as chosen when
								// lista was read.
								if(lista.czyJestInfopp && lista.wersjaInfopp!=wersjaDocelowa)
								{
									DaneGlobalne
									.dajKomDlg()
									.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPP.<br>Należy wykonać ponowną edycję załącznika INF-oPP.</html>",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
									DaneGlobalne
									.dajLogBld()
									.dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPP.<br>Należy wykonać ponowną edycję załącznika INF-oPP.</html>",
											0, null);
									return;
								}
								else //warunek jw dla infopr
									if(lista.czyJestInfopr && lista.wersjaInfopr!=wersjaDocelowa)
								{
									DaneGlobalne
									.dajKomDlg()
									.pokaz("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPR.<br>Należy wykonać ponowną edycję załącznika INF-oPR.</html>",
											KomunikatDlg.BLAD,
											DaneGlobalne.formularzGlowny);
									DaneGlobalne
									.dajLogBld()
									.dodajBlad("<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu INF-oPR.<br>Należy wykonać ponowną edycję załącznika INF-oPR.</html>",
											0, null);
									return;
								}
								else
								{
														
									// rodzajInformacji is read from the DOM, so a correction still
									// yields "K" here. That value exempts corrections from the
									// first code "4" rule below.
									String rodzajInformacji = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
									PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");

									
									Document zal = null; //zalacznik infopp/inf- opr
									// pole przechowuje informacje o czesci o pomocy wskazywanej w zalaczniku
									String czescE="";
									
									// Unlike the PFRON send, the attachment file is opened only
									// when wektorZalacznikow has entries. With an empty vector the
									// consistency checks in this block are skipped and czescE
									// stays "".
									if (lista.wektorZalacznikow.size() != 0)
									{	
										try
										{
											if(lista.czyJestInfopp) //jesli zalacznik infopp wpiete to bierzemy wektor z id zalacznika
											{
												zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/"
														+ WniosekINFOPP.prefix + "_" + lista.wektorZalacznikow.get(0)
														+ "_.xml");
												czescE = PomocnikDOM.dajWartosc(zal,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
											}
											else
											{
												if(lista.czyJestInfopr)// najpierw sprawdzamy czy lista zawiera element, ze posiada infopr
												{
													zal = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/"
															+ WniosekINFOPR.prefix + "_" + lista.wektorZalacznikow.get(0)
															+ "_.xml");
													czescE = PomocnikDOM.dajWartosc(zal,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD");
												}
											}
										}
										catch (ENiewaznyIndeks eee)
										{
											DaneGlobalne.dajLogBld().dodajBlad("brak infopp/infopr część z pomocą", 0, eee);
										}
										
										if( (!"T".equals(wndCzescB) && !"T".equals(wndCzescC)) && (lista.czyJestInfopp||lista.czyJestInfopr))
										{
											DaneGlobalne
												.dajKomDlg()
												.pokaz("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",
														KomunikatDlg.BLAD,
														DaneGlobalne.formularzGlowny);
											DaneGlobalne
											.dajLogBld()
											.dodajBlad("Wysyłasz dokumenty, w których znajduje się załącznik INF-oPP/INF-oPR mimo,\nże w Oświadczeniu nie zaznaczyłeś żadnej pozycji. Należy usunąć\nzałącznik z informacją INF-oPP/INF-oPR i wysłać dokumenty.",
													0, null);
											return;
										}						
										
										// Same consistency rule: czescE must match wndCzescB. "N"
										// against B="T" and "T" against B="N" each give a message
										// naming the attached kind, and both stop the send.
										if (!czescE.equals(wndCzescB) && "N".equals(czescE))
										{
											if(lista.czyJestInfopp){
												DaneGlobalne
												.dajKomDlg()
												.pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",
														KomunikatDlg.BLAD,
														DaneGlobalne.formularzGlowny);
												DaneGlobalne
												.dajLogBld()
												.dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do D i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",
														0, null);
											}
											else if(lista.czyJestInfopr){
												DaneGlobalne
												.dajKomDlg()
												.pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",
														KomunikatDlg.BLAD,
														DaneGlobalne.formularzGlowny);
												DaneGlobalne
												.dajLogBld()
												.dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do C i Oświadczenie o nieotrzymaniu pomocy) \njest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o wysokości otrzymanej pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",
														0, null);
											}
											return;
										}
										else if (!czescE.equals(wndCzescB) &&"T".equals(czescE))
										{
											if(lista.czyJestInfopp){
												DaneGlobalne
													.dajKomDlg()
													.pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",
															KomunikatDlg.BLAD,
															DaneGlobalne.formularzGlowny);
													DaneGlobalne
													.dajLogBld()
													.dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPP (części A do E) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPP",
															0, null);
											}
											else if(lista.czyJestInfopr){
												DaneGlobalne
												.dajKomDlg()
												.pokaz("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",
														KomunikatDlg.BLAD,
														DaneGlobalne.formularzGlowny);
												DaneGlobalne
												.dajLogBld()
												.dodajBlad("Błąd podczas wysyłania dokumentu:\n Zawartość załącznika Inf-oPR (części A do D) jest niezgodna z oświadczeniem na dokumencie Wn-D (\"załączam informację o nieotrzymaniu pomocy...\")\n Należy zmienić oświadczenie na dokumencie Wn-D lub zmodyfikować treść załącznika Inf-oPR",
														0, null);
											}
											return;	
										}
										
										
									}
									
									String zalacznik = "INF-oPP/INF-oPR"; //zmienna uzywana w komunikatach - informuje, który zalacznik wniosku jest brany pod uwage
									if(lista.czyJestInfopp){
										zalacznik = "Inf-oPP";
									}else if(lista.czyJestInfopr){
										zalacznik = "Inf-oPR";
									}
									
									
									// The extra !"K" condition lets a correction keep its INF-oPP
									// or INF-oPR under code "4" when no INFDP exists. The next
									// rule (INFDP with code "4") still applies to corrections.
									if ("4".equals(kod)&&!lista.czyJestInfdp && (lista.czyJestInfopp||lista.czyJestInfopr)&& !"K".equals(rodzajInformacji))
									{
										DaneGlobalne
												.dajKomDlg()
												.pokaz("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\nzałącznik "+zalacznik+" i ponownie wyślij dokumenty.",
														KomunikatDlg.BLAD,
														DaneGlobalne.formularzGlowny);
										DaneGlobalne
										.dajLogBld()
										.dodajBlad("Wysyłasz Informację o otrzymanej pomocy publicznej, mimo że dofinansowanie\ndla Beneficjenta nie będącego przedsiębiorcą nie stanowi tej pomocy - usuń\nzałącznik "+zalacznik+" i ponownie wyślij dokumenty.",
												0, null);
										return;
									}
									else if(lista.czyJestInfdp && "4".equals(kod))
									{						
										DaneGlobalne
										.dajKomDlg()
										.pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n"
													+ "Należy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\n"
													+ "załącznik "+zalacznik+" lub skorygować załącznik(i) INFDP zaznaczając\n"
													+ "poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty",
															KomunikatDlg.BLAD,
															DaneGlobalne.formularzGlowny);	
										DaneGlobalne
										.dajLogBld()
										.dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n"
													+ "Należy zmienić wielkość Beneficjenta wybierając kod [0-3] oraz dołączyć\n"
													+ "załącznik "+zalacznik+" lub skorygować załącznik(i) INFDP zaznaczając\n"
													+ "poz. 46.2 - 'dofinansowanie nie stanowi pomocy publicznej' i wysłać dokumenty",
															0, null);	
										return;

									}
									else
										if(lista.czyJestInfopp && !"4".equals(kod) && lista.czyBrakujeTabeliWInfopp && "T".equals(wndCzescB) && "N".equals(wndCzescC))
										{
											
											//oswiadczenie wskazuje otrzymana pomoc, a w cz. E zalacznika nie wykazano zadnej kwoty
											DaneGlobalne
											.dajKomDlg()
											.pokaz("Wysyłasz dokumenty z Oświadczeniem, w którym w cz. E. nie wykazałeś żadnej\n"
													+ "kwoty pomocy publicznej, wypełnij cz. E. lub zmień Oświadczenie.",
															KomunikatDlg.BLAD,
															DaneGlobalne.formularzGlowny);	
											DaneGlobalne
											.dajLogBld()
											.dodajBlad("Wysyłasz dokumenty z Oświadczeniem, w którym w cz. E. nie wykazałeś żadnej\n"
													+ "kwoty pomocy publicznej, wypełnij cz. E. lub zmień Oświadczenie.",
															0, null);	
											return;
										}
									else if( !lista.czyJestInfopp && !lista.czyJestInfopr && lista.czyJestInfdp && !"4".equals(kod))
									{
										DaneGlobalne
										.dajKomDlg()
										.pokaz("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n"
													+ "Należy załączyć załącznik z informacją "+zalacznik+" i wysłać dokumenty.",
															KomunikatDlg.BLAD,
															DaneGlobalne.formularzGlowny);	
										DaneGlobalne
										.dajLogBld()
										.dodajBlad("Wysyłasz dokumenty, w których dofinansowanie stanowi pomoc publiczną.\n"
														+ "Należy załączyć załącznik z informacją "+zalacznik+" i wysłać dokumenty.",
																0, null);	
										return;
									}
									else if(idTypu!=9)
									{
										if(lista.sumaStatowINFDPBd.compareTo(liczbaEtatow)>0)
										{
											DaneGlobalne
											.dajKomDlg()
											.pokaz("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C\n"
													+ "przesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny\n"
													+ "stan zatrudnienia wykazany w poz. 38 dokumentu Wn-D",
															KomunikatDlg.BLAD,
															DaneGlobalne.formularzGlowny);	
											DaneGlobalne
											.dajLogBld()
											.dodajBlad("Suma przeciętnych miesięcznych wymiarów czasu pracy wykazana w sekcji C\n"
													+ "przesłanych załączników INF-D-P jest większa niż  przeciętny miesięczny\n"
													+ "stan zatrudnienia wykazany w poz. 38 dokumentu Wn-D",
															0, null);	
											return;
										}
									}
									
									String zalInfdp= PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");
									if("".equals(zalInfdp)) zalInfdp = "0";
									// A declared count that is empty is read as 0. A non-numeric
									// value is caught below, and in this send the exception is
									// also passed to the error log.
									try{
										int ilep = Integer.parseInt(zalInfdp);
										if(ilep!=ile[0])
										{
											DaneGlobalne
											.dajKomDlg()
											.pokaz("Błąd podczas wysyłania dokumentu:\nIlość załączników zadeklarowanych nie zgadza się z ilością wprowadzonych",
														KomunikatDlg.BLAD,
														DaneGlobalne.formularzGlowny);
											DaneGlobalne
											.dajLogBld()
											.dodajBlad("Błąd podczas wysyłania dokumentu:\nIlość załączników zadeklarowanych nie zgadza się z ilością wprowadzonych",
													0, null);
											return;	
										}
									}
									catch(Exception ee)
									{
										DaneGlobalne
										.dajKomDlg()
										.pokaz("Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",
													KomunikatDlg.BLAD,
													DaneGlobalne.formularzGlowny);
										DaneGlobalne
										.dajLogBld()
										.dodajBlad("Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",
												0, ee);
										return;	
									}
									
								// Attachment scan with the numbering check on; a refusal in its
								// dialog or a numbering error ends the send here.
								boolean[] bledy = dodatkowaWalidacjaNipPeselIPlec(doc, zalInfdp, 0, lista);
								
								if (!bledy[0])
								{
									if (bledy[1])
									{
										DaneGlobalne
										.dajKomDlg()
										.pokaz("Błąd podczas wysyłania dokumentu:\nBłędna numeracja załączników\n"
												+ "Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n",
													KomunikatDlg.BLAD,
													DaneGlobalne.formularzGlowny);
										DaneGlobalne
										.dajLogBld()
										.dodajBlad("Błąd podczas wysyłania dokumentu:\nBłędna numeracja załączników\n"
												+ "Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n",
												0, null);
									}
									return;
								}
									// Sends with signature kind "KX" and a false last flag, then
									// replaces the side panel and request with a fresh,
									// initialised Wn-D list. Unlike the PFRON send, eh.anuluj and
									// the menu click are not called.
									PomocnikWniosku
									.WyslijWniosek(DaneGlobalne.biezacyWniosek,
											DaneGlobalne.cc.strony,
											true, true,
											"KX",false);
									DaneGlobalne.cc.usunPanelBoczny();
									DaneGlobalne.eh.usunStaryWniosek();
									
									DaneGlobalne.cc
											.dodaj(new KgDokWidokListaWnD());
									DaneGlobalne.eh.inicjalizacjaKlasy();
								}
							}
						});				
		}
	}

	/**
	 * Every constructor ends with poKonstruktorze, so each preview gets its side panel, a disabled
	 * save button and locked fields.
	 */
	protected KgDokWidokWnD6()
	{
		super();
		poKonstruktorze();
	}

	
	/**
	 * Builds the preview on an existing DOM. This constructor is also used by the page-history
	 * snapshot in dodajStrone.
	 */
	public KgDokWidokWnD6(Document dom)
	{
		super(dom);
		poKonstruktorze();
	}

	/**
	 * Loading from a file also copies the first extra-data element of the now-current request into
	 * the button panel's date field, before the panel setup runs. The value is cast to String, so
	 * another type there throws ClassCastException.
	 */
	public KgDokWidokWnD6(String plik) throws ENiewaznyIndeks
	{
		super(plik);
		DaneGlobalne.cc.panelPrzyciski.txData
				.setText((String) DaneGlobalne.biezacyWniosek.daneDodatkowe
						.get(DaneDodatkowe.elementy[0]));
		poKonstruktorze();
	}

	/**
	 * bezGUID is passed unchanged to the superclass file constructor.
	 */
	public KgDokWidokWnD6(String plik, boolean bezGUID) throws ENiewaznyIndeks
	{
		super(plik, bezGUID);
		poKonstruktorze();
	}

	/**
	 * Preview setup, in this order: install a new side panel, disable the save button, enable the
	 * date field, and lock the fields of every page in DaneGlobalne.cc.strony.
	 */
	private void poKonstruktorze()
	{
		DaneGlobalne.cc
				.ustawPanelBoczny(new PanelKgDokFormularzWnD());
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski
						.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski
				.ustawDostepnosc(
						DaneGlobalne.cc.panelPrzyciski.txData,
						true);
		DaneGlobalne.biezacyWniosek
				.zablokujPola(DaneGlobalne.cc.strony);
	}

	/**
	 * This title also serves as the page id registered by dodajStrone.
	 */
	@Override
	public String dajInfo()
	{
		return "PODGLĄD WN-D";
	}

	/**
	 * Registers a history entry for this preview. The document is serialised once, when the
	 * IStanEkranu is created (field initialiser), so later changes to doc do not affect what
	 * odtworzEkran restores.
	 */
	private void dodajStrone(final Document doc)
	{
		DaneGlobalne.cc.dodajStrone(new IStanEkranu()
		{
			@Override
			public String idStrony()
			{
				// The page id is the outer preview's dajInfo value, reached through
				// KgDokWidokWnD6.this from inside the anonymous class.
				return KgDokWidokWnD6.this.dajInfo();
			}

			final String wniosekXml = PomocnikWniosku.stworzXML(doc
					.getDocumentElement());

			@Override
			public void odtworzEkran()
			{
				// UTF-8 is a charset every Java platform must support, so the catch is not
				// expected to run; if it did, the error would be logged and nothing restored.
				ByteArrayInputStream bais;
				try
				{
					bais = new ByteArrayInputStream(wniosekXml.getBytes("UTF-8"));
				}
				catch (UnsupportedEncodingException e)
				{
					DaneGlobalne.dajLogBld().dodajBlad("dodajStrone",
							1, e);
					return;
				}
				// Restoring parses the snapshot bytes into a new DOM and builds a new preview from
				// it. That preview installs its own side panel and locks its fields through
				// poKonstruktorze.
				Document doc = PomocnikDOM.dajDokument(bais);
				new KgDokWidokWnD6(doc);
			}

			@Override
			public boolean walidacja()
			{
				// The page state reports valid unconditionally.
				return true;
			}
		});
	}
	
	/**
	 * Scans the index for INF-D-P attachments of this Wn-D, checks their numbering against the
	 * declared count, and validates each attachment's PESEL, NIP and sex. It returns {may send,
	 * numbering error}. A numbering error returns {false, true} at once. Data errors are listed in
	 * a scrollable confirmation, where the user may still send ({true, false}) or cancel ({false,
	 * false}). ileZalacznikow must parse as an int; both callers pass it only after their own
	 * parseInt succeeded.
	 */
	private boolean[] dodatkowaWalidacjaNipPeselIPlec(Document doc, String ileZalacznikow, int jakiZalacznik, DaneOZalacznikachDofinansowania parametry)
	{
		// idDokumentuNad is this Wn-D's temporary id. Index entries whose parent id equals it are
		// treated as this document's attachments.
		final String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		
		PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
		
		final String okres = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		
		MenadzerKwotyMinimalnej.dajKwoteMinimalna(okres);
		
		// The result pair and the renumber flag are arrays so the anonymous visitor below can set
		// them.
		final boolean [] walidacja = new boolean [2];
		final String nextLine = "\n";
		String space = "\t";
		String kom = "";
		String komunikatKwota = "";
		StringBuffer sb=null;
		
		// tabKomunikat collects one Komunikat per attachment with data errors. tabKwota collects
		// minimum-wage texts, added only when komKwota is non-null.
		final Vector tabKomunikat = new Vector();
		final Vector tabKwota = new Vector();
		
		boolean czyOk=true;
		// lista[0] records the attachment numbers seen so far; HashSet.add returning false exposes
		// a repeated number.
		final HashSet [] lista = new HashSet[6];
		
		for(int i=0;i<6;i++)
		{
			lista[i]=new HashSet();
		}
		
		final boolean []trzebaPrzenumerowac=new boolean[1];
		trzebaPrzenumerowac[0]=false;
				
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie()
		{
			// One WniosekINFDP instance is shared for the type test of every visited entry.
			private WniosekINFDP infdp = new WniosekINFDP();
			@Override
			public boolean znajdzPlik(DaneIndeksowe di)
			{
				// Numbering rule, applied when jakiZalacznik is 0. A number already seen, or one
				// greater than the declared count, sets the renumber flag. Example with
				// ileZalacznikow "3": numbers 1, 2, 2 fail on the second 2, and 1, 2, 4 fail on 4.
				// The add runs before the other tests, so each number is recorded even after the
				// flag is set.
				if(di!=null)
				if ((idDokumentuNad != null) && (idDokumentuNad.equals(di.dajIdDokumentuNad())) && WniosekINFDP.CzyToTenTyp(di.dajTyp()))
				{
					// powtorzony numer zalacznika lub numer wiekszy od zadeklarowanej liczby
					if( (!(lista[0].add(new Integer(di.dajNrZalacznika()))) || (di.dajNrZalacznika()>Integer.parseInt(ileZalacznikow)))
							&& (jakiZalacznik==0))
					{
						trzebaPrzenumerowac[0]=true;
					}
				}
				
				
				// Data checks cover only INF-D-P entries whose parent id is this Wn-D; INF-D-P
				// entries of other documents return early.
				if (infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) != null)
				{
										
					if (!di.dajIdDokumentuNad().equals(idDokumentuNad))
					{
						return true;
					}
					
					String pesel = di.dajPesel();
					String nip = di.dajNip();
					String plec = di.dajPlec();
					int numerZalacznika = di.dajNrZalacznika();
					
					Komunikat komunikat=null;
					String komKwota=null;
					String text = null;
					
					// All three checks run for one attachment, and their texts merge into one
					// Komunikat. The first failing check creates it with the attachment number,
					// and later failures append their text to it.
					if (!PomocnikWalidacji.walidujSumeKontrolnaPESEL(pesel))
					{
						text = "- Błędny numer PESEL w załączniku o numerze: " + numerZalacznika + "\n";
						if(komunikat==null){komunikat = new Komunikat(numerZalacznika, text);}
						else {komunikat.dolaczNapis(text);}
					}

					// NIP is optional: a null or empty NIP is not checked, but a non-empty one
					// must pass the checksum.
					if(!(nip==null) && (!nip.equals("")))
					{
						if(!PomocnikWalidacji.walidujSumeKontrolnaNIP(nip))
						{
							text = "- błędny numer NIP w załączniku o numerze: " + numerZalacznika + "\n";
							if(komunikat==null){komunikat = new Komunikat(numerZalacznika, text);}
							else {komunikat.dolaczNapis(text);}
						}
					}
					// The sex on the form must agree with the sex encoded in the PESEL, as judged
					// by walidujPESELPlec.
					if (!PomocnikWalidacji.walidujPESELPlec(pesel, plec))
					{
						text = "- płeć w numerze PESEL (cyfra 10) nie jest zgodna z płcią na formularzu w załączniku o numerze: " + numerZalacznika + "\n";
						if(komunikat==null){komunikat = new Komunikat(numerZalacznika, text);}
						else {komunikat.dolaczNapis(text);}
					}
					
					if (komunikat!=null)tabKomunikat.add(komunikat);
					if (komKwota!=null)tabKwota.add(komKwota);
					// The visitor returns true on every path.
					return true;
				}
				else return true;
			}
		});
		// Collected messages are sorted with Komunikat.KomunikatComparator and concatenated into
		// kom. Any message makes czyOk false.
		if(tabKomunikat.isEmpty()){czyOk=true;}
		else 
		{ 
			Komunikat.KomunikatComparator comparator= new Komunikat.KomunikatComparator();
			Collections.sort(tabKomunikat, comparator);
			Iterator it = tabKomunikat.iterator();
			
			sb=new StringBuffer();
			while(it.hasNext())
			{
				 sb.append(((Komunikat)it.next()).dajNapis());
			}
			kom=sb.toString();
			czyOk=false;
		}
		
		// Minimum-wage texts, if any, are appended to kom after a header line, one text per line.
		if(tabKwota.isEmpty())
		{
		}
		else
		{
			komunikatKwota="Kwota minimalnego wynagrodzenia nie zgadza się z  wartością słownika. Numery PESEL identyfikujące\n"
							+"błędne INF-D-P:\n";
			Iterator itK = tabKwota.iterator();
			while(itK.hasNext())
			{
				komunikatKwota += ((String)itK.next())+"\n";
			} 
		
			kom+=komunikatKwota;
			czyOk=false;
		}
		
		String komPrzenumerowania="- załączniki posiadają niepoprawne numery kolejne.\n"
			+ "Aby przenumerować załączniki, należy z listy załączników wykonać akcję \"Przenumeruj INF-D-P\" \n\n";
		
		// A numbering error takes priority: {false, true} is returned before any dialog. The
		// caller then shows its own renumber message, and the data texts collected in kom are not
		// displayed.
		if(trzebaPrzenumerowac[0])
		{
			kom=komPrzenumerowania+kom;
			walidacja[0] = false;
			walidacja[1] = true;
			return walidacja;
		}
		walidacja[1]=false;
		if (czyOk)
		{
			walidacja[0] = true;
		}
		else
		{
			// Other findings are passed to potwierdzZSuwakiem, with kom shown in its scrollable
			// area. Confirming logs the dialog text with "true" appended and allows the send;
			// refusing blocks it, with the renumber flag left false.
			String napisNadText = "W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :\n\n";
			String napisPodText = "Czy mimo wszystko wysłać dokument?";
			if (DaneGlobalne.dajKomDlg().potwierdzZSuwakiem("Pytanie", napisNadText, kom, napisPodText, DaneGlobalne.formularzGlowny))
			{
				DaneGlobalne.dajLogBld().dodajBlad(napisNadText+napisPodText+"true", 0, null);
				walidacja[0] = true;
			}
			else
			{
				walidacja[0] = false;
				walidacja[1] = false;
			}
		}
		
		return walidacja;
	}

	
	
}
