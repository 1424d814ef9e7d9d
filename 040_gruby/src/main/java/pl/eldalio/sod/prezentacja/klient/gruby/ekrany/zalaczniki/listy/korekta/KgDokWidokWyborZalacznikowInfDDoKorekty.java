/*
 * Builds the screen on which the user picks attachments of an existing document to copy into a new
 * correction document, with buttons to preview a row, copy, select all and deselect all. The copy
 * button drives the main path: przygotujPliki loads the XML from plik, clears the signature and
 * temporary id and obtains a new id, links it to idDokuemntu, and rewrites WND or INF-D fields and
 * the type version. It then copies the selected rows before a matching form is opened. Each such
 * form's cancel action deletes the copied attachments again through usunZalaczniki. The fields
 * plik, idDokuemntu and zInfD are shared by the constructor's listeners and by dodajStrone, which
 * rebuilds an equal screen with the same three values.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.korekta;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.KgDokFormularzInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.KgDokFormularzWnD6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.AbsKgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.KgDokWidokZalacznikP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.KgDokWidokZalacznikZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborKorespondencyjnyPelnomocnik;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.KopiowanieZalacznikowDoKorekty;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.UsuwanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Klasa umożliwiająca wybór załączników do skopiowania do nowego dokumentu korygującego
 *
 */
public class KgDokWidokWyborZalacznikowInfDDoKorekty extends AbsKgDokWidokListaZalacznikowInfD
{
	/**
	 * Przycisk pokazujący szczegóły zaznaczonego załącznika
	 */
	private PdButton btSzczegoly = new PdButton("Szczegóły");
	/**
	 * Przycisk uruchamiający proces kopiowania załączników
	 */
	private PdButton btKopiuj = new PdButton("<html>Kopiuj do<br>&nbsp;&nbsp;korekty</html>");
	/**
	 * Przcisk zaznaczający wszystkie załączniki na liście
	 */
	private PdButton btZaznacz = new PdButton("<html>Zaznacz<br>wszystkie</html>");
	
	/**
	 * Returns the same button instance the constructor placed and wired, so anything done to it
	 * from outside affects the live copy button.
	 */
	public PdButton dajBtKopiuj() {
		return btKopiuj;
	}

	/**
	 * Returns the live select-all button; its listener only forwards to tabela.zaznaczWszystkie.
	 */
	public PdButton dajBtZaznacz() {
		return btZaznacz;
	}

	/**
	 * Przycisk odkzaczający wszystkie załączniki na liście
	 */
	private PdButton btOdznacz = new PdButton("<html>Odznacz<br>wszystkie</html>");
	/**
	 * Identyfikator dokumentu matki korzystającego z załączników
	 */
	private String idDokuemntu = null;
	/**
	 * Plik z załącznikami dostępnymi do kopiowania
	 */
	private String plik = null;
	/**
	 * Czy wyświetlane dokumenty korzystają z załączników informacji dofinansowaniu
	 */
	private boolean zInfD = true;
	
	/**
	 * Konstruktor tworzący widok listy załączników dostępnych do skopiowania
	 * @param plik Plik z zalacznikami do skopiowania
	 * @param idDokumentu identyfikator dokumnetu matki z załącznikami
	 * @param zInfD czy lista dotyczy załączników INF-D
	 */
	public KgDokWidokWyborZalacznikowInfDDoKorekty(String plik, String idDokumentu, boolean zInfD)
	{
		// All buttons and listeners are built by the two-argument constructor first, so zInfD is
		// still true while they are created. This is harmless because the listeners read the field
		// when clicked, not when registered.
		this(plik, idDokumentu);
		this.zInfD = zInfD; 
	}
	
	/**
	 * Konstruktor tworzący widok listy załączników dostępnych do skopiowania
	 * @param plik Plik z zalacznikami do skopiowania
	 * @param idDokumentu identyfikator dokumnetu matki z załącznikami
	 */
	public KgDokWidokWyborZalacznikowInfDDoKorekty(String plik, String idDokumentu)
	{
		// These two values are read later by the copy listener (plik passed to przygotujPliki,
		// idDokuemntu written as the parent temp id) and by dodajStrone when the screen is
		// rebuilt.
		this.plik = plik;
		idDokuemntu = idDokumentu;
		// The four buttons share x = 370 + DL and a 120 x 30 size, stacked at y 170, 210, 250 and
		// 290; each starts 40 px below the previous, leaving a 10 px gap (170 + 30 = 200, next at
		// 210).
		btSzczegoly.setBounds(370 + DL, 170, 120, 30);
		add(btSzczegoly);
		btKopiuj.setBounds(370 + DL, 210, 120, 30);
		add(btKopiuj);
		btZaznacz.setBounds(370 + DL, 250, 120, 30);
		add(btZaznacz);
		btOdznacz.setBounds(370 + DL, 290, 120, 30);
		add(btOdznacz);

		// Preview action: works on the single selected row of tabela and does nothing when no row
		// is selected.
		btSzczegoly.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				AbsTabelaWynikowZalDoKorekty.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null)
					return;
				
				// transport aktualnego ekranu na stos
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				// The current screen has already been pushed before this point, so the early
				// returns below (failed index, unknown row type) leave that pushed entry in place.
				AbsZalacznik az = null;
				try
				{
					// The viewer is chosen by the row's type text: "INF-D-P" opens
					// KgDokWidokZalacznikP with a null third argument, while both "INF-D-Z" and
					// "WND-II" open KgDokWidokZalacznikZ. In every case the version is parsed from
					// the row's wersjaWniosku string as an int.
					if ("INF-D-P".equals(wiersz.typ))
						az = new KgDokWidokZalacznikP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku), null);
					else if ("INF-D-Z".equals(wiersz.typ))
						az = new KgDokWidokZalacznikZ(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
					else if ("WND-II".equals(wiersz.typ))
						az = new KgDokWidokZalacznikZ(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
				}
				catch (ENiewaznyIndeks e1)
				{
					// ENiewaznyIndeks from a viewer constructor cancels the action through
					// eh.anuluj, forces a rebuild of the index with PomocnikWniosku.wymusReindeks,
					// and shows nothing.
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;
				}
				// Any row type other than the three listed leaves the variable null and ends the
				// action here.
				if (az == null)
					return;

				// Only after a viewer exists is initialisation run and the preview shown.
				// dodajStrone then registers how to rebuild this list, so the user can come back
				// to it from the preview.
				DaneGlobalne.eh.inicjalizacjaKlasy();
				az.podglad();
				dodajStrone();
			}
		});
		// Copy action: prepares the correction document and its copied attachments, then opens the
		// form that fits the document kind and version.
		btKopiuj.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				Document doc = null;
				try
				{
					// przygotujPliki returns null for every soft failure (unreadable file, no new
					// id, no period, copy not done or failed), which makes this handler skip
					// opening any form.
					doc = przygotujPliki(plik);
				}
				catch (ENiewaznyIndeks e1)
				{
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;
				}
				if (doc != null)
				{
					// A final reference is needed because the anonymous form subclasses below
					// capture it. Since doc itself is reassigned at the WnD6 branch, it cannot be
					// captured directly.
					final Document fdoc = doc;
					// wersjaTypu is read after przygotujPliki has already overwritten it with the
					// target version. For a WND document whose target version is 6, this yields 6,
					// and the WnD6 form is chosen below.
					int wersjaWniosku = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					// When the list was opened for INF-D documents, the INF-D form is used
					// whatever the version.
					if (zInfD)
					{
						// The form's cancel is overridden so that abandoning the correction first
						// deletes the attachments copied under the new temporary id, then calls
						// eh.powrot twice. The same override is repeated for every form kind
						// below.
						new KgDokFormularzInfD(doc)
						{
							@Override
							public void akcjaAnuluj()
							{
								usunZalaczniki(fdoc);
								DaneGlobalne.eh.powrot();
								DaneGlobalne.eh.powrot();
							}
						};
					}
					else
					{
						// For WND documents the target version picks the form: exactly 2 gives
						// KgDokFormularzWnD2, anything above 2 gives KgDokFormularzWnD6, and below
						// 2 opens no form, though the three calls after this block still run.
						if (wersjaWniosku == 2)
						new KgDokFormularzWnD2(doc)
						{
							@Override
							public void akcjaAnuluj()
							{
								usunZalaczniki(fdoc);
								DaneGlobalne.eh.powrot();
								DaneGlobalne.eh.powrot();
							}
						};
						else
							if (wersjaWniosku > 2)
							{
								// uzupelnijDane changes the document in place and returns the same
								// object, so fdoc, captured by the cancel action, still refers to
								// this filled-in document.
								doc = uzupelnijDane(doc);
								new KgDokFormularzWnD6(doc)
								{
									@Override
									public void akcjaAnuluj()
									{
										usunZalaczniki(fdoc);
										DaneGlobalne.eh.powrot();
										DaneGlobalne.eh.powrot();
									}
								};
							}
					}
					// These steps run for every branch once a document was prepared.
					// inicjalizujDostepnoscPolaWND then sets the correspondence-address controls
					// from the reporting period and the prepared document.
					DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
					DaneGlobalne.eh.inicjalizacjaKlasy();
					inicjalizujDostepnoscPolaWND(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy").toString(),doc);
				}
			}
			
		});
		// Both bulk-selection buttons only delegate to tabela; they change what
		// dajZaznaczoneWiersze returns when copying starts.
		btZaznacz.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				tabela.zaznaczWszystkie();
			}
		});
		btOdznacz.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				tabela.odznaczWszystkie();
			}
		});
	}
	
	/**
	 * Metoda używana do usunięcia wcześniej skopiowanych załączników
	 * @param doc Dokument xml z identyfikatorem dokumentu tymczasowego
	 */
	private void usunZalaczniki(Document doc)
	{
		// Used as the cancel action of the opened forms; a null document means nothing was
		// prepared, so there is nothing to delete.
		if (doc == null)
			return;
		// The temporary id is the one przygotujPliki cleared and replaced. Only a missing value
		// (null) stops here; an empty string is still passed on to the deletion.
		String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		if (idDokumentu == null)
			return;
		// Deletion is started by constructing UsuwanieZalacznikow with the applet frame and the
		// id; no result is checked here.
		new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idDokumentu);
		// After deletion the index is rebuilt, and the success message is then shown to the user
		// and logged in both cases, without depending on an outcome.
		PomocnikIndeksowania.dajInstancje().przeindeksowanie();
		DaneGlobalne.dajKomDlg().pokaz("Indeks zbudowany pomyślnie", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
		DaneGlobalne.dajLogBld().loguj("Indeks zbudowany pomyślnie");		
	}

	/**
	 * @param doc Dokument który ma być uzupełniony o ustawienie daty wypełnienia na bieżąca datę
	 * @return Dokument xml
	 */
	private Document uzupelnijDane(Document doc) {
		// Starts from PdFormat.dajDateBezCzasu so no time part is carried, and writes it as
		// year-month-day with four-digit year and two-digit month and day into dataWypelnienia.
		// Only the WND path with version above 2 calls this, just before KgDokFormularzWnD6 is
		// built.
		Calendar gc = Calendar.getInstance();
		gc.setTime(PdFormat.dajDateBezCzasu());
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia", dateFormat2.format(gc.getTime()));	
		
		return doc;
	}

	/**
	 * Metoda ustawiająca nowy ID dokumentu XML
	 * @param doc Dokument xml
	 * @return Nowy identyfikator dokumentu lub null
	 */
	private String ustawNowyID(Document doc)
	{
		// Returns null for a null document, and przygotujPliki treats null as a reason to abort
		// the whole preparation.
		if (doc == null)
			return null;
		// to jest potrzebne do ponownego podpisania
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
		// The temporary id is blanked before PomocnikDOM.ustawIdJezeliPotrzeba runs. Its return
		// value is what przygotujPliki passes to the attachment copying as the new parent id.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
		return PomocnikDOM.ustawIdJezeliPotrzeba(doc);
	}
	
	/**
	 * Metoda tworząca dokument xml na podstawie pliku xml i listy załączników do skopiowania
	 * @param nazwaPliku Nazwa pliku xml
	 * @return Dokument xml
	 */
	private Document przygotujPliki(String nazwaPliku) throws ENiewaznyIndeks
	{
		Document doc = null;
		// Loads the source document from the file given to the constructor; a null result ends
		// preparation with null.
		doc = PomocnikDOM.wczytajPlik(nazwaPliku);
		if (doc == null)
			return null;
		// do zainicjowania pustego dokumentu 
		String idNad = ustawNowyID(doc);
		// Without an id there is nothing to attach copied attachments to, so preparation stops.
		if (idNad == null)
			return null;
		// The parent temp id is written only when the attribute is missing or empty; an existing
		// value is kept as it is.
		String ww = PomocnikDOM.dajWartosc(doc,  "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		// dodajemy id dokumentu nadrzednego (temp)
		if (ww == null || "".equals(ww))
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokuemntu);
		
		// Both the type id and the type version come from the document as ints; the version picks
		// which of the three WND field-filling helpers acts.
		int idTypu = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
		int wersjaWnioskuWND = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
		// Only the WND type and the INF-D type are rewritten. A document of any other type is
		// returned after just the id and parent changes, with no attachments copied.
		if(WniosekWND.dajTypWniosku() == idTypu)
		{
			String idTypuWniosku = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
			// Marks the information kind as "K" in the copied document before any version
			// handling.
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
			
			// Each helper checks the version itself, so for version 4, 5 or 6 exactly one of them
			// fills the employer data; for other versions none does.
			przygotujDaneWnd4(doc, wersjaWnioskuWND);
			przygotujDaneWnd5(doc, wersjaWnioskuWND);
			przygotujDaneWnd6(doc, wersjaWnioskuWND);
			// The signing person's name comes from PodpisWiadomosci, called with a fixed string
			// and null.
			PomocnikDOM.ustawWartosc(
					doc, 
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej",
					new PodpisWiadomosci().dajImieNazwisko("PFRONCERT", null));
				
				// A missing reporting period means no version can be looked up, so preparation
				// returns null.
				String okresDocelowy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
				if (okresDocelowy == null)
					return null;
					boolean czyZmianaWersji = false;    			
					int wersjaWniosku;
				// The lookup key "K" or "Z" depends on whether the WND type equals the second
				// entry of its known types. The result is then replaced whenever it differs from
				// wersjaTypu in the XML. Example: lookup 5, XML 4 gives 4; lookup 4, XML 4 stays
				// 4. So in this branch it always ends equal to the XML version.
				if(WniosekWND.dajTypWniosku() == WniosekWND.dajZnaneTypy()[1])
					wersjaWniosku  = PomocnikWniosku.dajNumerWersji(WniosekWND.dajTypWniosku(), "K", okresDocelowy);
				else
					wersjaWniosku  = PomocnikWniosku.dajNumerWersji(WniosekWND.dajTypWniosku(), "Z", okresDocelowy);
				int wersjaWnioskuZXml = 
					Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));    				
				// The target version is always looked up with "Z" for the type id taken from the
				// document and the same reporting period.
				int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypuWniosku), "Z", okresDocelowy);

				// Example: source version 4 and target version 6 set czyZmianaWersji to true,
				// which is passed to the copying together with both numbers.
				if (wersjaWniosku != wersjaWnioskuZXml)
					wersjaWniosku = wersjaWnioskuZXml;
				// WAZNE: jesli zmienila sie wersja
				if (wersjaWniosku != wersjaDocelowa)
					czyZmianaWersji = true;
				// Writing the target version back is what the copy button reads afterwards to
				// choose the form.
				PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(wersjaDocelowa));
							    				
				// Copying runs only for a non-empty selection. Afterwards a non-null set with no
				// copy run (empty selection) or a failed copy returns null. Example: no rows
				// ticked gives an empty set, no copying, and null. Only a null set lets the
				// document through without copying.
				Set<AbsTabelaWynikowZalDoKorekty.Wiersz> wiersze = tabela.dajZaznaczoneWiersze();
				KopiowanieZalacznikowDoKorekty kopiowanie = null;
				if (wiersze != null && !wiersze.isEmpty())
					kopiowanie = new KopiowanieZalacznikowDoKorekty(DaneGlobalne.ramkaAppleta, wiersze, idNad, czyZmianaWersji, wersjaWniosku, wersjaDocelowa, okresDocelowy);
					if (wiersze != null && (kopiowanie == null || !kopiowanie.jestOK()))
						return null;							    				
		}else if(WniosekINFD.dajTypWniosku() == idTypu)
		{
			// INF-D branch: besides the "K" marker, the employer identifiers and short name are
			// taken from DaneGlobalne.parametryPrac rather than kept from the source document.
			String idTypuWniosku = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");			
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
			// Same signer lookup as in the WND branch.
			PomocnikDOM.ustawWartosc(
					doc, 
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej",
					new PodpisWiadomosci().dajImieNazwisko("PFRONCERT", null));
			
			// As in the WND branch, no reporting period means no version lookup and a null result.
			String okresDocelowy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
			if (okresDocelowy == null)
				return null;
				boolean czyZmianaWersji = false;    			
				int wersjaWniosku;
			// The "K" or "Z" lookup key depends on whether the INF-D type equals the second of its
			// known types. Unlike the WND branch, this value is not replaced by the XML version.
			if(WniosekINFD.dajTypWniosku() == WniosekINFD.dajZnaneTypy()[1])
				//KINFD
				wersjaWniosku  = PomocnikWniosku.dajNumerWersji(WniosekINFD.dajTypWniosku(), "K", okresDocelowy);
			else
				//ZINFD
				wersjaWniosku  = PomocnikWniosku.dajNumerWersji(WniosekINFD.dajTypWniosku(), "Z", okresDocelowy);
				
			// Target version uses the "Z" lookup; any difference from the source version above
			// sets czyZmianaWersji.
			int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypuWniosku), "Z", okresDocelowy);
			// WAZNE: jesli zmienila sie wersja
			if (wersjaWniosku != wersjaDocelowa)
				czyZmianaWersji = true;
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(wersjaDocelowa));
						    				
			// In this branch an empty or null selection leaves the copy unset, and the check below
			// returns null, so at least one row must be ticked and copied successfully.
			Set<AbsTabelaWynikowZalDoKorekty.Wiersz> wiersze = tabela.dajZaznaczoneWiersze();
			KopiowanieZalacznikowDoKorekty kopiowanie = null;
			if (wiersze != null && !wiersze.isEmpty())
				kopiowanie = new KopiowanieZalacznikowDoKorekty(DaneGlobalne.ramkaAppleta, wiersze, idNad, czyZmianaWersji, wersjaWniosku, wersjaDocelowa, okresDocelowy);
				if (kopiowanie == null || !kopiowanie.jestOK())
					return null;							    				
		}
		
		// Reached when copying succeeded, when a WND selection set was null, or when the type
		// matched neither branch.
		return doc;			
	}

	/**
	 * Acts only on version 6 WND documents. Employer registration and address data are refreshed
	 * from DaneGlobalne.parametryPrac, while counters, statuses and employment figures are blanked
	 * and both aid statements are set to "N". Unlike versions 4 and 5, the correspondence address
	 * source depends on czyPelnomocnik, and the bank account is filled.
	 */
	private void przygotujDaneWnd6(Document doc, int wersjaWnioskuWND)
	{
		if(wersjaWnioskuWND == 6)
		{
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("pelnaNazwaPracodawcy"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy", DaneGlobalne.parametryPrac.dajParametr("kodAdresu"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd", DaneGlobalne.parametryPrac.dajParametr("pkd"));
						  
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
			  // The totals, the INF-D-P count and the three employer status flags are written as
			  // empty strings, so they start blank in the correction.
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZPC", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZAZ", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci", DaneGlobalne.parametryPrac.dajParametr("formaWlasnosci"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@szczegolowaFormaPrawna", DaneGlobalne.parametryPrac.dajParametr("szczegolowaFormaPrawna"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
				 
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta", DaneGlobalne.parametryPrac.dajParametr("poczta"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon",DaneGlobalne.parametryPrac.dajParametr("telefon"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faks"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("email"));
				  
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak",DaneGlobalne.parametryPrac.dajParametr("adresJak"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik", PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik"));
			  // The source is chosen by the czyPelnomocnik attribute already in the document:
			  // anything other than "T" (compared without case, including a missing value) takes
			  // the ...Koresp parameters, while "T" takes the ...Pelnomocnika parameters.
			  if(!"T".equalsIgnoreCase(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik")))
			  {	
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowyKoresp"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta", DaneGlobalne.parametryPrac.dajParametr("pocztaKoresp"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("miejscowoscKoresp"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulicaKoresp"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomuKoresp"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokaluKoresp"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon", DaneGlobalne.parametryPrac.dajParametr("telefonKoresp"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faksKoresp"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("emailKoresp"));
			  }else
			  {
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowyPelnomocnika"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta", DaneGlobalne.parametryPrac.dajParametr("pocztaPelnomocnika"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("miejscowoscPelnomocnika"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulicaPelnomocnika"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomuPelnomocnika"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokaluPelnomocnika"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon", DaneGlobalne.parametryPrac.dajParametr("telefonPelnomocnika"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faksPelnomocnika"));
				  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("emailPelnomocnika"));
			  }
				  
			  // Only this version 6 helper fills the bank account number; the version 4 and 5
			  // helpers leave it as copied.
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku", DaneGlobalne.parametryPrac.dajParametr("nrRachunku"));
				  
			  // Employment figures are blanked. The two current-period attributes go through
			  // PomocnikWniosku.utworzLubUstaw while the rest use PomocnikDOM.ustawWartosc.
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@nowozatrudnieni", "");
			  PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresOgolem", "");
			  PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresNiepelnosprawni", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresOgolem", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni", "");
				  
			  // Both aid statements are reset to "N" in the correction.
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy", "N");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy", "N");					  
			  PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");							  
			}
	}

	/**
	 * Acts only on version 5 WND documents and mirrors the version 6 helper. The differences are
	 * that the correspondence address always comes from the ...Koresp parameters, with no
	 * czyPelnomocnik choice, and that no bank account number is set.
	 */
	private void przygotujDaneWnd5(Document doc, int wersjaWnioskuWND)
	{
		if(wersjaWnioskuWND == 5)
		{
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("pelnaNazwaPracodawcy"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));		 
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy", DaneGlobalne.parametryPrac.dajParametr("kodAdresu"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd", DaneGlobalne.parametryPrac.dajParametr("pkd"));
						  
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZPC", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZAZ", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci", DaneGlobalne.parametryPrac.dajParametr("formaWlasnosci"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@szczegolowaFormaPrawna", DaneGlobalne.parametryPrac.dajParametr("szczegolowaFormaPrawna"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
				 
			  // Registered address and contact data are overwritten from the employer parameters,
			  // one attribute per parameter key.
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta", DaneGlobalne.parametryPrac.dajParametr("poczta"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon",DaneGlobalne.parametryPrac.dajParametr("telefon"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faks"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("email"));
				  
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak",DaneGlobalne.parametryPrac.dajParametr("adresJak"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowyKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta", DaneGlobalne.parametryPrac.dajParametr("pocztaKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("miejscowoscKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulicaKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomuKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokaluKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon", DaneGlobalne.parametryPrac.dajParametr("telefonKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faksKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("emailKoresp"));
			  		  	
			  // Employment figures are blanked as in the other helpers.
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@nowozatrudnieni", "");
			  PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresOgolem", "");
			  PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresNiepelnosprawni", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresOgolem", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni", "");
				  
			  // Aid statements reset to "N".
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy", "N");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy", "N");					  
			  PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");							  
			}
	}

	/**
	 * Acts only on version 4 WND documents. It writes the same registration, status, address and
	 * correspondence fields as the version 5 helper, in a different order, and likewise sets no
	 * bank account.
	 */
	private void przygotujDaneWnd4(Document doc, int wersjaWnioskuWND)
	{
		if(wersjaWnioskuWND == 4)
		{
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("pelnaNazwaPracodawcy"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));		 
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy", DaneGlobalne.parametryPrac.dajParametr("kodAdresu"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd", DaneGlobalne.parametryPrac.dajParametr("pkd"));
						  
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci", DaneGlobalne.parametryPrac.dajParametr("formaWlasnosci"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@szczegolowaFormaPrawna", DaneGlobalne.parametryPrac.dajParametr("szczegolowaFormaPrawna"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZPC", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZAZ", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP", "");
		 
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
				 
			  // Registered address and contact fields come from the same parameter keys as in the
			  // other two helpers.
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta", DaneGlobalne.parametryPrac.dajParametr("poczta"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon",DaneGlobalne.parametryPrac.dajParametr("telefon"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faks"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("email"));
				  
			  // The correspondence address always uses the ...Koresp parameters in this version.
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak",DaneGlobalne.parametryPrac.dajParametr("adresJak"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowyKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta", DaneGlobalne.parametryPrac.dajParametr("pocztaKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("miejscowoscKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulicaKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomuKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokaluKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon", DaneGlobalne.parametryPrac.dajParametr("telefonKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faksKoresp"));
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("emailKoresp"));
			  		  	
			  // Employment figures are blanked before the aid statements are reset.
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@nowozatrudnieni", "");
			  PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresOgolem", "");
			  PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresNiepelnosprawni", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresOgolem", "");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni", "");
				  
			  // Aid statements reset to "N".
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy", "N");
			  PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy", "N");					  
			  PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");							  
			}
	}
	/**
	 * Metoda dodająca stronę z listą załączników dostępnych do skopiowania do nowego załącznika
	 */
	private void dodajStrone()
	{
		// Registers a page state whose odtworzEkran rebuilds an equivalent list, so after a
		// preview this selection screen can be recreated.
		DaneGlobalne.cc.dodajStrone(new IStanEkranu()
		{
			public String idStrony()
			{
				return dajInfo();
			}

			// Initialised when the anonymous object is created, i.e. at registration, so the
			// rebuilt list gets the PESEL that was typed at that moment even if the field changes
			// later.
			final String pesel = peselPracownika.getText();
			
			public void odtworzEkran()
			{
				// The rebuilt list gets the same file, parent id and zInfD. Its title is
				// overridden to show INF-D or WN-D by zInfD, because the base dajInfo always
				// returns the INF-D title.
				KgDokWidokWyborZalacznikowInfDDoKorekty lista = new KgDokWidokWyborZalacznikowInfDDoKorekty(plik, idDokuemntu, zInfD)
				{
					public String dajInfo() 
					{
						if (zInfD)
							return "WYBÓR ZAŁĄCZNIKÓW INF-D DO KOREKTY";
						else
							return "WYBÓR ZAŁĄCZNIKÓW WN-D DO KOREKTY";
					}
				};
				// Order matters: parameters are set and the list added and initialised before the
				// PESEL is filled in, and znajdzWnioski runs last so the search uses that PESEL.
				lista.ustawParametryWejsciowe(dajParametryWejsciowe());
				DaneGlobalne.cc.dodaj(lista);
			    DaneGlobalne.eh.inicjalizacjaKlasy();
				lista.peselPracownika.setText(pesel);
				lista.znajdzWnioski();
			}

			// The restored state never blocks navigation.
			public boolean walidacja()
			{
				return true;
			}
		});
	}

	/**
	 * Gives the input parameters only when they exist and are a String; a missing parameter
	 * object, a null value or any other type gives null.
	 */
	protected String pozyskajParametry()
	{
		IParametry par = dajParametryWejsciowe();
		if (par == null)
			return null;
		Object o_par = par.dajParametry();
		if (o_par == null || !(o_par instanceof String))
			return null;
		return (String) o_par;
	}

	/**
	 * Fixed INF-D title; only the restored copies built in dodajStrone switch it by zInfD.
	 */
	@Override
	public String dajInfo()
	{ 
		return "WYBÓR ZAŁĄCZNIKÓW INF-D DO KOREKTY";
	}

	/**
	 * Metoda pozwalająca anulować wybór załączników do korekty
	 */
	@Override
	public void akcjaAnuluj()
	{
		// Cancelling the selection only calls eh.anuluj; at this stage no attachments have been
		// copied, so nothing is deleted.
		DaneGlobalne.eh.anuluj();
	}
	
	/**
	 * Sets the correspondence-address controls on the current pages from the values in the
	 * prepared document. It is public and static because it needs only the reporting period and
	 * the document.
	 */
	public static void inicjalizujDostepnoscPolaWND(String okresDocelowy, Document doc)
	{		
		// The version is looked up for the WND type with "Z" and the given period; only versions
		// above 3 change anything, otherwise the method returns without touching controls.
		int numerWersji = PomocnikWniosku.dajNumerWersji(WniosekWND.dajTypWniosku(), "Z", okresDocelowy);  
		if(numerWersji > 3)
		{
			// Both attributes are read once, before the walk, and the callback below captures
			// them, so every control is judged against the same values.
			final String czyAdresJak = PomocnikDOM.dajWartosc(
					doc,
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak");	
			final String pelnomocnik = PomocnikDOM.dajWartosc(
					doc,
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik");
			// PomocnikWniosku.przechodzenieKontrolek walks the controls of DaneGlobalne.cc.strony
			// and calls wywolaj for each; only controls implementing IWartoscPola are handled.
			PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
				public void wywolaj(IWolacz iw)
				{
					if(iw instanceof IWartoscPola)
					{
						// The proxy choice is set to "T" when adresJak is not "T" and
						// czyPelnomocnik is neither "" nor "N", otherwise to "N". Example:
						// adresJak "N", czyPelnomocnik "T" gives "T"; adresJak "T" always gives
						// "N". On the "T" path the control is cast to
						// CLWyborKorespondencyjnyPelnomocnik to run sprawdzWartosc.
						if( "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik"
								.equalsIgnoreCase(((IWartoscPola)iw).dajXpath()) 
								)
						{
					
							if(!"T".equals(czyAdresJak) && (!"".equals(pelnomocnik) && !"N".equals(pelnomocnik)))
							{
								((IWartoscPola)iw).ustawWartosc("T");
								((CLWyborKorespondencyjnyPelnomocnik)iw).sprawdzWartosc();
								
							}else
							{
								((IWartoscPola)iw).ustawWartosc("N");
								
							}
						}else if("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak"
								.equalsIgnoreCase(((IWartoscPola)iw).dajXpath()))
						{
							// The address-same-as control is enabled when czyPelnomocnik is "N"
							// and adresJak is not "T". It is disabled when (adresJak not "T" and
							// czyPelnomocnik not "") or czyPelnomocnik is "T", since && binds
							// tighter than ||. Example: adresJak "T", czyPelnomocnik "T" disables;
							// adresJak "T", czyPelnomocnik "N" leaves it unchanged.
							if("N".equals(pelnomocnik) && !"T".equals(czyAdresJak))
							{
								((IWartoscPola)iw).setEnabled(true);
								
							}else if(!"T".equals(czyAdresJak) && !"".equals(pelnomocnik) || "T".equals(pelnomocnik))
							{
								((IWartoscPola)iw).setEnabled(false);
							}
						}
					}
				} 			
			}, 
				DaneGlobalne.cc.strony);
		}
	}		
}
