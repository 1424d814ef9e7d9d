/*
 * A panel where the user lists the attachments that belong to one parent document, picks some of
 * them, and copies the document file with those attachments into a new reporting period. The
 * refresh button runs znajdzWnioski, which scans the index for attachments of idDokumentu,
 * optionally filtered by PESEL, and fills the table. The copy button runs przygotujPliki: it loads
 * the XML, gives the copy a new id and the current employer data, asks for a target period, checks
 * the version pair, writes the target version and copies the selected attachments. It then resets
 * the send state and opens the form for the target version; cancelling that form deletes the
 * copied attachments again. The details button saves this screen's state with dodajStrone before
 * opening a preview of one row.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v3.KgDokFormularzWnD3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.KgDokFormularzWnD5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.KgDokFormularzWnD6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.KgDokWidokZalacznikP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.KgDokWidokZalacznikOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.KgDokWidokZalacznikZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPolePESEL;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.KopiowanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.UsuwanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Uses a null layout and keeps the file path and parent document id given at construction, which
 * every action reads.
 */
public class KgDokWidokWybZalWnd2Kop extends JPanel implements IEkran {
	
	private final JLabel lbWarunkiWyboru = new JLabel("<html><center><b>Warunki wyboru</b></center></html>");
	
	protected final JPanel jpWarunkiWyboru = new JPanel();
	
	protected final CLPolePESEL polePesel = new CLPolePESEL();
	
	private final JLabel lbPesel = new JLabel("PESEL pracownika");
	
	private final PdButton btOdswiez = new PdButton("Od\u015bwie\u017c");
	
	private final PdButton btNoweWar = new PdButton("Nowe warunki");
	
	private final PdButton btKopiuj = new PdButton("Kopiuj");
	
 	private final PdButton btSzczegoly = new PdButton("Szczeg\u00f3\u0142y");
	
	private final PdButton btZaznacz = new PdButton("<html>Zaznacz<br>wszystkie</html>");
	
	private final PdButton btOdznacz = new PdButton("<html>Odznacz<br>wszystkie</html>");

	/**
	 * Holds both the rows found and the user's selection; przygotujPliki reads the selected rows
	 * from it, so the ticks here decide what gets copied.
	 */
	private final TabelaWynikowWybZalKop tabela = new TabelaWynikowWybZalKop();
	
	private final int DL = 190;
	
	/**
	 * Offsets the heading and the criteria box: the label starts at X_SHIFT - 65 = 30 and the box
	 * at X_SHIFT - 85 = 10, in line with the table's x of 10.
	 */
	private final int X_SHIFT = 95;
	
	
	/**
	 * Accessors that hand out the panel's own control instances, so outside code acts on the live
	 * buttons and table.
	 */
	public PdButton dajBtKopiuj() {
		return btKopiuj;
	}

	public TabelaWynikowWybZalKop dajTabeleWynikow() {
		return tabela;
	}

	
	public PdButton dajBtZaznacz() {
		return btZaznacz;
	}

	public PdButton dajBtOdswiez() {
		return btOdswiez;
	}

	/**
	 * Parent document id; znajdzWnioski returns at once while it is null and otherwise keeps only
	 * index entries whose parent id equals it.
	 */
	private String idDokumentu = null;

	/**
	 * Path of the XML document that the copy button loads; przygotujPliki returns null when it is
	 * null.
	 */
	private String plik = null;
	
	/**
	 * Builds the fixed layout and wires the button listeners. Nothing is searched until the
	 * refresh button is pressed.
	 */
	public KgDokWidokWybZalWnd2Kop(String plik, String idDokumentu)  {
		super();
		
		this.plik = plik;
		this.idDokumentu = idDokumentu;
		
		// With a null layout every child needs explicit setBounds, so moving one control means
		// adjusting the neighbouring coordinates by hand.
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);
				
		lbWarunkiWyboru.setBounds(X_SHIFT - 65, 0, 100, 20);
		// Opaque with the panel colour, so the label, which spans y 0 to 20, hides the etched
		// border of the criteria box that starts at y 10 beneath it.
		lbWarunkiWyboru.setOpaque(true);
		lbWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		// Added before the box, so it sits higher in Swing's z-order and paints over the border.
		add(lbWarunkiWyboru);
		
		jpWarunkiWyboru.setBounds(X_SHIFT - 85, 10, 540, 50);
		jpWarunkiWyboru.setLayout(null);
		jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
		jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		add(jpWarunkiWyboru);
		
		// These coordinates are relative to the criteria box, not to the panel.
		lbPesel.setBounds(105, 10, 150, 20);
		jpWarunkiWyboru.add(lbPesel);
		
		polePesel.setBounds(255, 10, 100, 20);
		jpWarunkiWyboru.add(polePesel);
		
		// The buttons form a column at x 560, one every 40 px, to the right of the table, which
		// ends at x 550 (10 + 540).
		btOdswiez.setBounds(560, 50, 120, 30);
		add(btOdswiez);
		
		btNoweWar.setBounds(560, 90, 120, 30);
		add(btNoweWar);
		
		btKopiuj.setBounds(560, 130, 120, 30);
		add(btKopiuj);
		
		btSzczegoly.setBounds(560, 170, 120, 30);
		add(btSzczegoly);
		
		btZaznacz.setBounds(560, 210, 120, 30);
		add(btZaznacz);
		
		btOdznacz.setBounds(560, 250, 120, 30);
		add(btOdznacz);
		

		tabela.setBounds(10 , 70, 540, 400);
		add(tabela);
		
		btOdswiez.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				znajdzWnioski();
			}
		});
		
		btNoweWar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Only clears the PESEL filter; the table keeps its rows until the next refresh.
				polePesel.ustawWartosc("");
			}
		});
		
		btKopiuj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// przygotujPliki returns null on any failure or user cancel. Only a returned
				// document gets its send state reset and a form opened.
				Document doc = przygotujPliki(plik);
				if (doc != null) {
					ustawWartosciNowegoWND(doc);
					// Final alias so that the anonymous form subclasses can capture the document
					// in akcjaAnuluj.
					final Document fdoc = doc;
					// Read after przygotujPliki has written the target version into @wersjaTypu,
					// so the form chosen matches the target period. A non-numeric value makes
					// parseInt throw NumberFormatException.
					int wersjaWniosku = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					
					// Versions 3 and 4 share the v3 form. A version outside 2 to 6 opens no form,
					// but inicjalizacjaKlasy still runs.
					if (wersjaWniosku == 2) {
						new KgDokFormularzWnD2 (doc) {
							// Cancelling the copied form deletes the attachments copied under the
							// copy's temporary id, then calls powrot twice to go back two steps.
							public void akcjaAnuluj() {
								usunZalaczniki(fdoc);
	               				DaneGlobalne.eh.powrot();
	               				DaneGlobalne.eh.powrot();
							}
						};
					} else if (wersjaWniosku == 3 || wersjaWniosku == 4){
						new KgDokFormularzWnD3 (doc){
							public void akcjaAnuluj() {
								usunZalaczniki(fdoc);
	               				DaneGlobalne.eh.powrot();
	               				DaneGlobalne.eh.powrot();
							}
						};
					} else if (wersjaWniosku == 5) {
						new KgDokFormularzWnD5(doc) {
							public void akcjaAnuluj() {
								usunZalaczniki(fdoc);
		               			DaneGlobalne.eh.powrot();
		               			DaneGlobalne.eh.powrot();
							}
						};
					} else if (wersjaWniosku == 6){
						new KgDokFormularzWnD6 (doc) {
							public void akcjaAnuluj() {
								usunZalaczniki(fdoc);
		               			DaneGlobalne.eh.powrot();
		               			DaneGlobalne.eh.powrot();
							}
						};
					}
					
					
					// Called after the form object is built, the same order the details handler
					// uses before showing its preview.
					DaneGlobalne.eh.inicjalizacjaKlasy();
				}
			}
		});

		
		btSzczegoly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Does nothing when no row is selected.
				TabelaWynikowWybZalKop.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null) {
					return;
				}
				
				// Saves this screen's state before leaving it, so it can later be rebuilt with the
				// same PESEL filter and search.
				dodajStrone();
				DaneGlobalne.eh.usunStaryWniosek();
				
				
				
				AbsZalacznik lista;
				try {
					// The row type picks the preview class. Any type other than INF-D-P or
					// INF-OPP, meaning the INF-D-Z and WND-II rows, gets KgDokWidokZalacznikZ. The
					// row version is parsed from its string.
					if ("INF-D-P".equals(wiersz.typ))
						lista = new KgDokWidokZalacznikP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku), null);
					else if("INF-OPP".equals(wiersz.typ))
						lista = new KgDokWidokZalacznikOPP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku), "S", null);
					else lista = new KgDokWidokZalacznikZ(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
				}
				catch (ENiewaznyIndeks e) {
					// An invalid index cancels the navigation and forces a reindex instead of
					// showing the preview.
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;
				}
				
				DaneGlobalne.eh.inicjalizacjaKlasy();
				lista.podglad();
			}
		});
		
		btZaznacz.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				tabela.zaznaczWszystkie();
			}
		});
		
		btOdznacz.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				tabela.odznaczWszystkie();
			}
		});
	}
	
	
	/**
	 * Parses with Xerces with external general and parameter entities turned off, so entity
	 * declarations that point at outside resources are not loaded. Any exception is logged and
	 * null is returned, which callers treat as an abort.
	 */
	private Document wczytajPlik(String nazwa) {
		DOMParser parser = new DOMParser();
		try {
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(new InputSource(new FileInputStream(nazwa)));
			return parser.getDocument();
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("wczytajPlik", 1, e);
		}
		return null;
	}
	
	
	/**
	 * The copy starts without the source's signature value or temporary id and gets the signer
	 * name from PodpisWiadomosci. The value PomocnikDOM returns becomes idNad in przygotujPliki,
	 * where null aborts the copy.
	 */
	private String ustawNowyID (Document doc ) {
		if (doc == null) return null;

		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", new PodpisWiadomosci().dajImieNazwisko("PFRONCERT", null));
		
		return PomocnikDOM.ustawIdJezeliPotrzeba(doc);
	}
 	
	/**
	 * Each failure or cancel returns null. All dialogs and version checks run before
	 * KopiowanieZalacznikow is created, so an early return happens before any attachment is
	 * copied. Only the in-memory document has been changed by then.
	 */
	private Document przygotujPliki(String nazwaPliku) {
		if (nazwaPliku == null) return null;
		
		Document doc = wczytajPlik(nazwaPliku);

		if (doc == null) return null;
		
		String idNad = ustawNowyID(doc);
		
		if (idNad == null) return null;
		
		// The employer's identity, address and contact attributes are overwritten from the current
		// parameters rather than kept from the source file.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
		
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
		
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon", DaneGlobalne.parametryPrac.dajParametr("telefon"));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faks"));
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("email"));

		String okresWniosku = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		
		// Picks the type code from @rodzajInformacji: "Z" selects the application type and any
		// other value selects the correction type.
		int znane =  "Z".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji")) ?
							WniosekWND2.dajTypWniosku() : WniosekWND2.dajTypKorekty();
		int wersjaWniosku = PomocnikWniosku.dajNumerWersji(znane,PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"),okresWniosku );
		// The version stored in the file overrides the one computed for the source period, so
		// wersjaWniosku always ends up equal to the file's @wersjaTypu. For example, computed 3
		// and file 2 gives 2.
		int wersjaWnioskuZXml = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
		if (wersjaWniosku != wersjaWnioskuZXml) {
			wersjaWniosku = wersjaWnioskuZXml;
		}
		
		String okresDocelowy = null;
		
		
		// A null answer means the user cancelled the prompt.
		okresDocelowy = DaneGlobalne.dajKomDlg().wprowadz("Podaj docelowy okres sprawozdawczy (format MM-RRRR)", "Wybór okresu sprawozdawczego", this);
		if (okresDocelowy == null) {
			return null;
		}
		try {
			// Called only to validate the entered period; the returned value is unused. A
			// ParseException shows and logs an error and aborts.
			PdFormat.dajDateOkresuSprawozdawczego(okresDocelowy);
		} catch (ParseException ex) {
			DaneGlobalne.dajKomDlg().pokaz("Błędny okres sprawozdawczy", KomunikatDlg.BLAD, this);
			DaneGlobalne.dajLogBld().dodajBlad("Błędny okres sprawozdawczy", 0, null);
			return null;
		}
		
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",	okresDocelowy);
		
		boolean czyZmianaWersji = false;
		
		// Recomputed with the same @rodzajInformacji as before, so znane is unchanged.
		// wersjaDocelowa is the version that applies to the target period.
		znane =  "Z".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji")) ?
				WniosekWND2.dajTypWniosku() : WniosekWND2.dajTypKorekty();
		int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(znane,PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"), okresDocelowy );
		
		// Copies from 2 to 1 and from 3 to 2 are refused first. Both show and log the same error.
		if (wersjaWniosku== 2 && wersjaDocelowa == 1) {
			DaneGlobalne.dajKomDlg().pokaz("Kopiowanie wniosku Wn-D do wprowadzonego okresu nie jest możliwe.", KomunikatDlg.BLAD, this);
			DaneGlobalne.dajLogBld().dodajBlad("Kopiowanie wniosku Wn-D do wprowadzonego okresu nie jest możliwe.", 0, null);
			return null;
		}
		
		if (wersjaWniosku == 3 && wersjaDocelowa == 2) {
			DaneGlobalne.dajKomDlg().pokaz("Kopiowanie wniosku Wn-D do wprowadzonego okresu nie jest możliwe.", KomunikatDlg.BLAD, this);
			DaneGlobalne.dajLogBld().dodajBlad("Kopiowanie wniosku Wn-D do wprowadzonego okresu nie jest możliwe.", 0, null);
			return null;
		}
		// Everything below runs only when the versions differ; equal versions skip all further
		// checks and notices.
		if (wersjaWniosku != wersjaDocelowa) {
			czyZmianaWersji = true;
			
			// With no selected rows the copy aborts here. With equal versions an empty selection
			// still ends in null at the end, because no KopiowanieZalacznikow is created.
			Set<TabelaWynikowWybZalKop.Wiersz> wiersze = tabela.dajZaznaczoneWiersze();
			
			boolean czyJestInfdZ = false;
			boolean czyJestInfdP = false;
			
			if (wiersze == null || wiersze.isEmpty()) return null;
			// Only rows with the kopiuj flag set count, and WND-II rows count as INF-D-Z.
			for (TabelaWynikowWybZalKop.Wiersz w : wiersze)
				if (w.kopiuj) {
					if ("INF-D-P".equals(w.typ)) czyJestInfdP = true;
					else if ("INF-D-Z".equals(w.typ) || "WND-II".equals(w.typ)) czyJestInfdZ = true;
				}
			// Refused version pairs are 1 to 5, 2 to 5, 5 or 6 to 1 or 2, and 1 or 2 to anything
			// above 2. Each refusal shows and logs a message and returns null.
			if (wersjaWniosku == 1 && wersjaDocelowa == 5) {
				DaneGlobalne.dajKomDlg().pokazZTytulem(new String("<html>Nie mo\u017cna skopiowa\u0107 wniosku w wersji " + wersjaWniosku  + "<br>" + 
						 " do okresu" + okresDocelowy + " dla kt\u00f3rego obowi\u0105zuje wersja " + wersjaDocelowa + ".</html>"), 
							"B\u0142\u0105d kopiowania", KomunikatDlg.INFORMACJA, DaneGlobalne.ramkaAppleta);
				DaneGlobalne.dajLogBld().loguj(new String("<html>Nie mo\u017cna skopiowa\u0107 wniosku w wersji " + wersjaWniosku  + "<br>" + 
						 " do okresu " + okresDocelowy + " dla kt\u00f3rego obowi\u0105zuje wersja " + wersjaDocelowa + ".</html>"));
				return null;
			}
			if (wersjaWniosku == 2 && wersjaDocelowa == 5) {
				DaneGlobalne.dajKomDlg().pokazZTytulem(new String("<html>Nie mo\u017cna skopiowa\u0107 wniosku w wersji " + wersjaWniosku  + "<br>" + 
						 " do okresu " + okresDocelowy + " dla kt\u00f3rego obowi\u0105zuje wersja " + wersjaDocelowa + ".</html>"), 
								"B\u0142\u0105d kopiowania", KomunikatDlg.INFORMACJA, DaneGlobalne.ramkaAppleta);
				DaneGlobalne.dajLogBld().loguj(new String("<html>Nie mo\u017cna skopiowa\u0107 wniosku w wersji " + wersjaWniosku  + "<br>" + 
						 " do okresu" + okresDocelowy + "dla kt\u00f3rego obowi\u0105zuje wersja " + wersjaDocelowa + ".</html>"));
				return null;
			}
			if ((wersjaWniosku == 6 || wersjaWniosku == 5) &&
					(wersjaDocelowa == 2 || wersjaDocelowa == 1)) {
				DaneGlobalne.dajKomDlg().pokazZTytulem(new String("<html>Nie mo\u017cna skopiowa\u0107 wniosku w wersji " + wersjaWniosku  + "<br>" + 
						 " do okresu " + okresDocelowy + " dla kt\u00f3rego obowi\u0105zuje wersja " + wersjaDocelowa + ".</html>"), 
								"B\u0142\u0105d kopiowania", KomunikatDlg.INFORMACJA, DaneGlobalne.ramkaAppleta);
				DaneGlobalne.dajLogBld().loguj(new String("<html>Nie mo\u017cna skopiowa\u0107 wniosku w wersji " + wersjaWniosku  + "<br>" + 
						 " do okresu" + okresDocelowy + "dla kt\u00f3rego obowi\u0105zuje wersja " + wersjaDocelowa + ".</html>"));
				return null;
			}
			if ((wersjaWniosku == 1 || wersjaWniosku == 2) &&
					wersjaDocelowa > 2) {
				DaneGlobalne.dajKomDlg().pokazZTytulem(new String("<html>Nie mo\u017cna skopiowa\u0107 wniosku w wersji " + wersjaWniosku  + "<br>" + 
						 " do okresu " + okresDocelowy + " dla kt\u00f3rego obowi\u0105zuje wersja " + wersjaDocelowa + ".</html>"), 
								"B\u0142\u0105d kopiowania", KomunikatDlg.INFORMACJA, DaneGlobalne.ramkaAppleta);
				DaneGlobalne.dajLogBld().loguj(new String("<html>Nie mo\u017cna skopiowa\u0107 wniosku w wersji " + wersjaWniosku  + "<br>" + 
						 " do okresu" + okresDocelowy + "dla kt\u00f3rego obowi\u0105zuje wersja " + wersjaDocelowa + ".</html>"));
				return null;
			}

			// For INF-D-Z rows a conversion notice is shown whenever source plus target is not 5.
			// For example, 1 to 2 sums to 3 and shows it, while 4 to 1 sums to 5 and does not.
			if (czyJestInfdZ) {
				if (((wersjaWniosku + wersjaDocelowa) != 5)) {
					DaneGlobalne.dajKomDlg().pokazZTytulem("<html>Od dnia 1 stycznia 2005r. obowi\u0105zuj\u0105cym jest wz\u00f3r dokumentu okre\u015blony<br> " +
						"w za\u0142\u0105czniku nr 1 Rozporz\u0105dzenia Ministra Polityki Spo\u0142ecznej<br> " +
						"z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz 2835/<br>" +
						"Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.<br></html>",
						"Zmiana wersji dokumentu INF-D-Z", KomunikatDlg.INFORMACJA, DaneGlobalne.ramkaAppleta);
					DaneGlobalne.dajLogBld().loguj("<html>Od dnia 1 stycznia 2005r. obowi\u0105zuj\u0105cym jest wz\u00f3r dokumentu okre\u015blony<br> " +
						"w za\u0142\u0105czniku nr 1 Rozporz\u0105dzenia Ministra Polityki Spo\u0142ecznej<br> " +
						"z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz 2835/<br>" +
						"Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.<br></html>" +
						"Zmiana wersji dokumentu INF-D-Z");
				}
				if (wersjaWniosku == 2 && wersjaDocelowa == 3  ) {
					DaneGlobalne.dajKomDlg().pokazZTytulem("<html>Od dnia 1 stycznia 2009 r obowi\u0105zuj\u0105cymi s\u0105 wzory dokument\u00f3w okre\u015blone<br>" +
							"w za\u0142\u0105cznikach Rozporz\u0105dzenia Ministra Pracy i Polityki Spo\u0142ecznej<br>" +
							"z dnia 9 stycznia 2009 r w sprawie miesi\u0119cznego dofinansowania do<br>" +
							"wynagrodze\u0144 pracownik\u00f3w niepe\u0142nosprawnych /Dz.U. Nr..., poz....../<br>" +
							"<br><b>UWAGA!!!</b><br><b>Za\u0142\u0105cznik Wn-D cz.II nie zostanie skopiowany.</b><br></html>",
							"Zmiana wersji dokumentu Wn-D cz.II", KomunikatDlg.INFORMACJA, DaneGlobalne.ramkaAppleta);
					DaneGlobalne.dajLogBld().loguj("<html>Od dnia 1 stycznia 2009 r obowi\u0105zuj\u0105cymi s\u0105 wzory dokument\u00f3w okre\u015blone<br>" +
							"w za\u0142\u0105cznikach Rozporz\u0105dzenia Ministra Pracy i Polityki Spo\u0142ecznej<br>" +
							"z dnia 9 stycznia 2009 r w sprawie miesi\u0119cznego dofinansowania do<br>" +
							"wynagrodze\u0144 pracownik\u00f3w niepe\u0142nosprawnych /Dz.U. Nr..., poz....../<br>" +
							"<br><b>UWAGA!!!</b><br><b>Za\u0142\u0105cznik Wn-D cz.II nie zostanie skopiowany.</b><br></html>" +
							"Zmiana wersji dokumentu Wn-D cz.II");
				}
						
			}

			
			// The INF-D-P message depends on the pair: sum 3 (1 to 2 or 2 to 1), 1 to 3 or 3 to 1,
			// or 2 to 3. For any other pair the text stays empty but is still passed to the dialog
			// and the log.
			if (czyJestInfdP) {
				String trescKomunikatu = "";
				if ((wersjaWniosku + wersjaDocelowa) == 3 ) {
					trescKomunikatu = new String("<html>Od dnia 1 stycznia 2005r. obowi\u0105zuj\u0105cym jest wz\u00f3r dokumentu okre\u015blony<br> " +
					"w za\u0142\u0105czniku nr 1 Rozporz\u0105dzenia Ministra Polityki Spo\u0142ecznej<br> " +
					"z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz 2835/<br>" +
					"Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.<br></html>");
				} 	
				else if ((wersjaWniosku == 1 && wersjaDocelowa == 3) || (wersjaWniosku == 3 && wersjaDocelowa == 1)) {
					trescKomunikatu = new String("<html>Od dnia 1 czerwca 2005r. obowi\u0105zuj\u0105cym jest wz\u00f3r dokumentu okre\u015blony<br>" +
							"w za\u0142\u0105czniku nr 1 Rozporz\u0105dzenia Ministra Polityki Spo\u0142ecznej<br>" +
							"z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz. 2835/, uwzgl\u0119dniaj\u0105cy zmian\u0105<br>" +
							"obja\u015bnienia nr 8 do za\u0142\u0105cznika nr 1 wprowadzon\u0105 Rozporz\u0105dzeniem Ministra<br>" +
							"Polityki Spo\u0142ecznej z dnia 24 maja 2005r. /Dz.U. Nr 94, poz. 793/<br></html>");
				}
				else if ((wersjaWniosku == 2 && wersjaDocelowa == 3)) {
					trescKomunikatu = new String("<html>Od dnia 1 stycznia 2009 r obowi\u0105zuj\u0105cymi s\u0105 wzory dokument\u00f3w okre\u015blone<br>" +
							"w za\u0142\u0105cznikach Rozporz\u0105dzenia Ministra Pracy i Polityki Spo\u0142ecznej<br>" +
							"z dnia 9 stycznia 2009 r w sprawie miesi\u0119cznego dofinansowania do<br>" +
							"wynagrodze\u0144 pracownik\u00f3w niepe\u0142nosprawnych /Dz.U. Nr..., poz....../<br>" +
							"<br><b>Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.</b><br>" +
							"<br><b>UWAGA!!!<br>Ze wzgl\u0119du na wyst\u0119powanie w nowej wersji formularza INF-D-P dodatkowych<br>" +
							"danych, nale\u017cy uzupe\u0142nic brakuj\u0105ce informacje na skopiowanym za\u0142\u0105czniku.</b></html>");
				}
				
				else if (wersjaWniosku == 1 && wersjaDocelowa > 2 && wersjaWniosku == 2 && wersjaDocelowa > 2) {
					trescKomunikatu = new String(new String("<html>Nie mo\u017cna skopiowa\u0107 wniosku w wersji " + wersjaWniosku  + "<br>" + 
							 " do okresu" + okresWniosku + "dla kt\u00f3rego obowi\u0105zuje wersja " + wersjaDocelowa + ".</html>"));
				}
				
				DaneGlobalne.dajKomDlg().pokazZTytulem(trescKomunikatu,
						"Zmiana wersji dokumentu INF-D-P", KomunikatDlg.INFORMACJA, DaneGlobalne.ramkaAppleta);
				DaneGlobalne.dajLogBld().loguj(trescKomunikatu);
			}
		}
		
		// The target version is written into the document here, and the copy button's handler
		// reads it back to choose the form.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(wersjaDocelowa));


		// Reads the selection again. KopiowanieZalacznikow receives the new parent id, whether the
		// version changes, the target version and the target period. The document is returned only
		// when jestOK reports success.
		Set<TabelaWynikowWybZalKop.Wiersz> wiersze = tabela.dajZaznaczoneWiersze();
		
		KopiowanieZalacznikow kopiowanie = null;
		
		if (wiersze != null && !wiersze.isEmpty()) {
			kopiowanie = new KopiowanieZalacznikow(DaneGlobalne.ramkaAppleta, wiersze, idNad, czyZmianaWersji, wersjaDocelowa, okresDocelowy);
		}
		
		if (kopiowanie != null && kopiowanie.jestOK()) return doc;
		
		return null;
	}

	
	/**
	 * Walks the index through the IWyszukiwanie callback, collects matching attachment rows, then
	 * replaces the table contents in one go.
	 */
	private void znajdzWnioski() {
		
		if (idDokumentu == null) return;
		
		final Vector widoczneWiersze = new Vector();
		// A one-element array, because the anonymous callback cannot assign to a captured local
		// variable but can change an array element.
		final boolean[] jestKorekta = {false};
		
		
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
			private WniosekINFDP infdp = new WniosekINFDP();
			private WniosekINFOPP infopp = new WniosekINFOPP();
			private WniosekINFDZ infdz = new WniosekINFDZ();
			private WniosekWND2 wnd = new WniosekWND2();
			
			
			// Returns true on every path, including entries it skips.
			public boolean znajdzPlik(DaneIndeksowe di) {
				// Entries recognised as WND2 documents are never listed. One whose parent id
				// equals idDokumentu sets jestKorekta.
				if (wnd.dajPrefixJezeliToTenTyp(di.dajTyp(), di.dajWersjeWniosku()) != null) {
					if (idDokumentu.equals(di.dajIdDokumentuNad())) jestKorekta[0] = true;
					
					return true;
				}
				
				boolean ip = false, op = false;
				
				String prefix; 
				// Probes the type in the order INF-D-Z, INF-D-P, INF-OPP. ip or op records which
				// one matched; an INF-D-Z match leaves both false.
				if ((prefix = infdz.dajPrefixJezeliToTenTyp(di.dajTyp())) == null) {
					prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp()); op = false; ip = true;
				}
				if (prefix == null) {
					prefix = infopp.dajPrefixJezeliToTenTyp(di.dajTyp()); op = true; ip = false;
				}
				if (prefix == null) return true;
				// Keeps only attachments of this document. The PESEL filter applies only to
				// INF-D-P rows, and only when the field is not empty.
				if (!idDokumentu.equals(di.dajIdDokumentuNad())) return true;
				if (ip && !"".equals(polePesel.dajWartosc()) && !polePesel.dajWartosc().equals(di.dajPesel())) return true;
				
				
				String identyfikator = null, nazwisko = null;
				// INF-D-Z attachments are labelled by their application version: INF-D-Z below 3,
				// WND-II from 3 upward.
				if (ip) identyfikator = "INF-D-P";
				else if (op) identyfikator = "INF-OPP";
				else if (di.dajWersjeWniosku() < 3) identyfikator = "INF-D-Z";
				else identyfikator = "WND-II";
 				
 				// In the INF-OPP branch the surname is taken from the index entry and shown
 				// in the name column for those rows.
 				if (ip) nazwisko = null;
 				else if (op) nazwisko = di.dajNazwisko();
 				else nazwisko = "";
				
				TabelaWynikowWybZalKop.Wiersz nowyWiersz;
				widoczneWiersze.add(nowyWiersz = new TabelaWynikowWybZalKop.Wiersz(String.valueOf(di.dajNrZalacznika()), identyfikator, "", nazwisko,	di.dajPesel(), (di.dajDateWyslania() != null), false, di.dajPlik(), di.dajWersje()));
				// The selection survives a refresh. Each new row takes its kopiuj flag from
				// whether the table still reports an equal row as selected, before ustawWiersze
				// replaces the rows.
				nowyWiersz.kopiuj = tabela.czyZaznaczonyWiersz(nowyWiersz);
				return true;
			}
		});
		
		// Copies the collected rows into an array and sets rodzaj to "Z" on each one.
		TabelaWynikowWybZalKop.Wiersz[] tbwa = new TabelaWynikowWybZalKop.Wiersz[widoczneWiersze.size()];
		for (int i = 0; i < widoczneWiersze.size(); i++) {
			(tbwa[i] = (TabelaWynikowWybZalKop.Wiersz) widoczneWiersze.elementAt(i)).rodzaj = "Z";

		}
		tabela.ustawWiersze(tbwa);
		
		
		// An empty result shows and logs an information message; otherwise the rows are sorted.
		if (tbwa.length == 0) {
			DaneGlobalne.dajKomDlg().pokaz("Brak danych do wy\u015bwietlenia", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().loguj("Brak danych do wy\u015bwietlenia");
		} else tabela.sortuj();
	}

	
	/**
	 * The PESEL and file path are captured now, and idDokumentu is read from this instance on
	 * restore. odtworzEkran then builds a fresh panel with the same file, id and filter and reruns
	 * the search.
	 */
	private void dodajStrone() {
		final String s_pesel = polePesel.dajWartosc();
		
		final String s_plik = plik;
		
			DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
			public String idStrony() {
				return dajInfo();
			}
			public void odtworzEkran() {
				KgDokWidokWybZalWnd2Kop lista = new KgDokWidokWybZalWnd2Kop(s_plik,idDokumentu);
				DaneGlobalne.cc.dodaj(lista);
				// The panel is added and initialised before the PESEL is set and the search is
				// run, so the search fills the visible table.
				DaneGlobalne.eh.inicjalizacjaKlasy();
				lista.polePesel.ustawWartosc(s_pesel);
				lista.znajdzWnioski();
			}
			public boolean walidacja() {
				return true;
			}
		});
	}

	
	/**
	 * Also used as the page id of the saved screen state in dodajStrone.
	 */
	public String dajInfo() {
		return "WYB\u00d3R ZA\u0141\u0104CZNIK\u00d3W WN-D DO SKOPIOWANIA";
	}

	
	/**
	 * Goes back one step, unlike the copied forms' cancel, which goes back twice.
	 */
	public void akcjaAnuluj() {
		DaneGlobalne.eh.powrot();
	}
	
	protected synchronized void usunZalaczniki(Document doc) {
		if (doc == null) {
			return;
		}
		
		String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		
		if (idDokumentu == null) {
			return;
		}
		
		new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idDokumentu);
		
		PomocnikIndeksowania.dajInstancje().przeindeksowanie();
		DaneGlobalne.dajKomDlg().pokaz("Indeks zbudowany pomyślnie", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
		DaneGlobalne.dajLogBld().loguj("Indeks zbudowany pomyślnie");
		
	}
	
	void ustawWartosciNowegoWND(Document doc) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(PdFormat.dajDateBezCzasu());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		PomocnikDOM.ustawWartosc(doc, "/wniosek/@stanWyslania", "");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia", dateFormat.format(gc.getTime()));
	}
	

	/**
	 * Writes the same two attributes, in the same way, as ustawWartosciNowegoWND.
	 */
	void ustawWartosciNowychZalacznikow(Document doc) {
		PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(PdFormat.dajDateBezCzasu());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		PomocnikDOM.ustawWartosc(doc, "/wniosek/@stanWyslania", "");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia", dateFormat.format(gc.getTime()));
	}
}
