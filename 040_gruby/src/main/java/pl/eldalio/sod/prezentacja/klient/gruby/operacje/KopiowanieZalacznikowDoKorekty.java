/*
 * Copies the attachment documents a user picked into a correction that is tied to one main
 * document, and shows the progress in a dialog. The constructor stores the selection and the
 * target settings, then calls uruchomWatek. wykonajPrace walks the rows and loads each marked XML
 * file into a DOM. It gives the DOM a fresh id linked to idNad and sets rodzajInformacji to K. It
 * then fills in employer or employee data and, for INF-D-P, converts between versions or
 * recomputes version-dependent amounts, and saves the result through the matching
 * CLWniosekAbstrakcyjny subclass. After the loop the shared index is sorted and ok is set, which
 * jestOK reports; the wyczyscPoPrzerwaniu override deletes the attachments under idNad and
 * rebuilds the index.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.Frame;
import java.util.Set;

import javax.swing.JDialog;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.korekta.AbsTabelaWynikowZalDoKorekty;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenadzerKwotyMinimalnej;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow5;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow6;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow7;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow8;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Relies on the inherited progress bar, jlOpis label and przerwij flag. The overrides below supply
 * the title, the progress range, the per-row work and the cleanup.
 */
public class KopiowanieZalacznikowDoKorekty extends AbsProgressDialog
{
	/**
	 * Becomes true only after every row was handled and the index sort returned. It stays false
	 * after a stop request, after an exception, and when a file loads as a null document.
	 */
	private boolean ok = false;

	/**
	 * Rows chosen by the caller. Each row with kopiuj set is copied; the others only advance the
	 * progress bar. Rows are processed in the Set's own iteration order.
	 */
	private Set<AbsTabelaWynikowZalDoKorekty.Wiersz> wiersze = null;
	/**
	 * Identifier of the main document. It is written into every copy as idDokumentuGlownegoTemp
	 * and, when not null, is passed to UsuwanieZalacznikow during cleanup.
	 */
	private String idNad = null;
	/**
	 * Starts as the caller's value but is overwritten on every INF-D-P row from that document's
	 * own version. The INF-D-Z branch declares a local variable of the same name instead of using
	 * this field.
	 */
	private boolean czyZmianaWersji = false;
	/**
	 * wersjaWniosku is the source version that the INF-D-Z branch compares against. The INF-D-P
	 * branch shadows both names with locals that it computes from each loaded document.
	 */
	private int wersjaDocelowa = 0, wersjaWniosku = 0;
	/**
	 * Reporting period passed to PomocnikWniosku.dajNumerWersji to choose the target version for
	 * INF-D-P (kind Z) and INF-D-Z (kind K).
	 */
	private String okresDocelowy = null;

	/**
	 * Holds this dialog so the cleanup can hand it to the reindexing call.
	 */
	private JDialog dialog = null;

	public KopiowanieZalacznikowDoKorekty(Frame owner, Set<AbsTabelaWynikowZalDoKorekty.Wiersz> wiersze,
			String idNad, boolean czyZmianaWersji, int wersjaWniosku,
			int wersjaDocelowa, String okresDocelowy)
	{
		super(owner);

		dialog = this;
		this.wiersze = wiersze;
		this.idNad = idNad;

		this.czyZmianaWersji = czyZmianaWersji;
		this.wersjaDocelowa = wersjaDocelowa;
		this.okresDocelowy = okresDocelowy;
		this.wersjaWniosku = wersjaWniosku;

		// Called last, after every field assignment, so that any work this call starts already
		// sees the rows, idNad and the version settings.
		uruchomWatek();
	}

	@Override
	protected String dajTytul()
	{
		// The Unicode escapes keep the source file ASCII-only.
		return "Kopiowanie za\u0142\u0105cznik\u00f3w do korekty";
	}

	@Override
	protected void inicjalizacjaProgressa()
	{
		// The maximum is the full row count, including rows with kopiuj false, because the loop
		// advances the bar once for each of those as well. For example, 40 rows of which 10 are
		// marked still give a maximum of 40.
		progress.setMinimum(0);
		progress.setValue(0);
		progress.setMaximum(wiersze.size());
	}

	@Override
	protected void wykonajPrace() throws ENiewaznyIndeks, InterruptedException
	{
		// Counts passes through the loop and drives the garbage collection every 100 rows. The
		// INF-D-P skip path increments it by hand before its continue.
		int i = 0;
		for(AbsTabelaWynikowZalDoKorekty.Wiersz w : wiersze)
		{
			// Checked once per row, before any file is read, so a stop request leaves the current
			// row untouched. The exception ends the run with ok still false and skips the sort.
			if(przerwij)
				throw new InterruptedException("Przerwa na \u017cyczenie u\u017cytkownika");

			// Rows with kopiuj false skip all processing but still reach the progress update and
			// the i increment below.
			if(w.kopiuj)
			{
				Document docZal = null;
				try
				{
					// Loads the attachment file into a DOM. ENiewaznyIndeks is rethrown unchanged,
					// so it leaves wykonajPrace as the method declares.
					docZal = PomocnikDOM.wczytajPlik(w.plik);
				}
				catch(ENiewaznyIndeks ex)
				{
					throw ex;
				}

				// A null document ends the whole method, not just this row. Later rows are not
				// processed, sorting does not run and ok stays false.
				if(docZal == null)
					return;

				// usuniecie starej wartosci atrybutu 'nazwaSkrocona'
				if("5".equals(PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/@idTypu")) || "6".equals(PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/@idTypu")))
				{
					// Runs only for idTypu 5 or 6. Any exception while finding or editing the node
					// is swallowed, so the copy carries on even if the attribute could not be
					// removed.
					Node wezel = null;
					try
					{
						wezel = PomocnikXPath.dajWezel(docZal, "/wniosek/pytanie/parametry/dokument");
						if(wezel != null)
						{
							// removeNamedItem throws a DOMException when the name is absent, hence
							// the lookup that comes first.
							NamedNodeMap attrs = wezel.getAttributes();
							if(attrs.getNamedItem("nazwaSkrocona") != null)
								attrs.removeNamedItem("nazwaSkrocona");
						}
					}
					catch(Exception ex)
					{
					}
				}
				// ustawNowyID blanks the signature and idDokumentuTemp and calls
				// ustawIdJezeliPotrzeba. Its return value is not used here; the id shown in the
				// label comes from the second call below.
				ustawNowyID(docZal);
				// Links the copy to the main document through idNad and writes K into
				// rodzajInformacji. dataWplywu and idDokumentuTemp are blanked before the id is
				// requested again.
				PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idNad);
				PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
				PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/@dataWplywu", "");
				PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
				// The id returned here is used only for the progress label text.
				String idDokumentu = PomocnikDOM.ustawIdJezeliPotrzeba(docZal);

				CLWniosekAbstrakcyjny wn = null;
				// Maps the row's type string to a form class, one subclass per recognised string.
				// The instanceof blocks below then apply that type's edits, and the same wn object
				// saves the copy at the end.
				if("INF-D-P".equals(w.typ))
					wn = new WniosekINFDP();
				else if("INF-D-Z".equals(w.typ))
					wn = new WniosekINFDZ();
				else if("WND-II".equals(w.typ))
					wn = new WniosekINFDZ3();
				else if("INF-U-P".equals(w.typ))
					wn = new WniosekINFUP();
				else if("WNU-II".equals(w.typ))
					wn = new WniosekINFUZ();
				else if("INF-U-A".equals(w.typ))
					wn = new WniosekINFUA();
				else if("INF-U-G".equals(w.typ))
					wn = new WniosekINFUG();
				else if("INF-OPP".equals(w.typ))
					wn = new WniosekINFOPP();

				// INF-D-P path: fill in missing disability attributes, copy identification data,
				// then either convert the document to the target version or, when the version
				// stays, reset or recompute that version's amounts.
				if(wn instanceof WniosekINFDP)
				{
					// jesli brak atrybutu, ustaw 0,000
					String sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki";
					// Each call creates the attribute with 0,000 only when the XPath finds no
					// node. An existing value, even an empty one, is kept.
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "0,000");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "0,000");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "0,000");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "0,000");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "0,000");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "0,000");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "0,000");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "0,000");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "0,000");

					// The nip is read from the DOM of the freshly created wn, not from the loaded
					// file, and is written into the copy's employee data.
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip",
							PomocnikDOM.dajWartosc(wn.dajWniosekDOM(), "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip"));
					// nrPfron comes from the global parameters, so every copy carries the register
					// number set there.
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));

					// zmiana wersji
					int wersjaWniosku = Integer.parseInt(PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					// Target version for this document's idTypu with kind Z in okresDocelowy.
					// Integer.parseInt throws NumberFormatException if idTypu or wersjaTypu is
					// missing or not a number.
					int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(Integer.parseInt(PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/@idTypu")), "Z", okresDocelowy);
					// Assigns the field, so the value passed to the constructor no longer matters
					// after the first INF-D-P row.
					czyZmianaWersji = (wersjaWniosku != wersjaDocelowa) ? true : false;
					// Dispatches on the source version, then on the target. A pair with no case,
					// for example source 2 to target 8, leaves the document unconverted. Each
					// converter's result replaces docZal, so the later edits and the save work on
					// the converted document.
					if(czyZmianaWersji)
						switch(wersjaWniosku)
						{
						case 1:
							switch(wersjaDocelowa)
							{
							// Source 1 to target 3 uses wersjaInfdp1na3 for INF-D-P but
							// wersjaInfdz1na2 for INF-D-Z.
							case 2:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp1na2(docZal);
								if(wn instanceof WniosekINFDZ)
									docZal = PomocnikWniosku.wersjaInfdz1na2(docZal);
								break;
							case 3:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp1na3(docZal);
								if(wn instanceof WniosekINFDZ)
									docZal = PomocnikWniosku.wersjaInfdz1na2(docZal);
								break;
							}
							break;
						case 2:
							switch(wersjaDocelowa)
							{
							case 1:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp2na1(docZal);
								if(wn instanceof WniosekINFDZ)
									docZal = PomocnikWniosku.wersjaInfdz2na1(docZal);
								break;
							case 3:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp2na3(docZal);
								break;
							}
							break;
						case 3:
							switch(wersjaDocelowa)
							{
							case 1:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp3na1(docZal);
								if(wn instanceof WniosekINFDZ)
									docZal = PomocnikWniosku.wersjaInfdz2na1(docZal);
								break;
							case 2:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp3na2(docZal);
								break;
							case 3:
								// continue skips the saving of this row and its progress step. i
								// is incremented by hand because the increment at the end of the
								// loop is bypassed.
								if(wn instanceof WniosekINFDZ3)
								{
									// pominiecie zapisu tego zalacznika
									i++;
									continue;
								}
								break;
							}
							break;
						// Sources 4, 5, 6 and 7 with target 8 all use wersjaInfdp7na8korekta
						// directly, not a chain of single-step converters.
						case 4:
							switch(wersjaDocelowa)
							{
							case 5:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp4na5(docZal);
								break;
							case 8:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp7na8korekta(docZal);
								break;
							}
							break;
						case 5:
							switch(wersjaDocelowa)
							{
							case 6:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp5na6(docZal);
								break;
							case 8:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp7na8korekta(docZal);
								break;
							}
							break;
						case 6:
							switch(wersjaDocelowa)
							{
							case 6:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp6na6(docZal);
								break;
							case 7:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp6na7(docZal);
								break;
							case 8:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp7na8korekta(docZal);
								break;
							}
							break;
						case 7:
							switch(wersjaDocelowa)
							{
							case 7:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp7na7(docZal);
								break;
							case 8:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp7na8korekta(docZal);
								break;
							}
							// przejscie dalej do wersji 8
						case 8:
							switch(wersjaDocelowa)
							{
							case 8:
								if(wn instanceof WniosekINFDP)
									docZal = PomocnikWniosku.wersjaInfdp7na8korekta(docZal);
								break;
							}
						}
					else if(!czyZmianaWersji)
						switch(wersjaWniosku)
						{
						// Version 4 sets the employment amounts to 0,00 and blanks wynMinimalne.
						case 4:
							if(wn instanceof WniosekINFDP)
							{
								PomocnikDOM
										.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty", "0,00");
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki", "0,00");
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof", "0,00");
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane", "0,00");
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone", "0,00");
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00");
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach", "0,00");
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", "");
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna", "0,00");
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON", "0,00");
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00");
							}
							break;
						case 5:
							// Recomputes kwUstalona with PomocnikAlgorytmow5.poz39AsStr from 14
							// values. The arguments are positional, with normZnaczny first,
							// wynMinimalne eighth and okresSprawozdawczy last, an order that
							// differs from the version 6 to 8 helpers, so keep it aligned with
							// that method.
							if(wn instanceof WniosekINFDP)
								PomocnikDOM.ustawWartosc(
									docZal,
									"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",
									PomocnikAlgorytmow5.poz39AsStr(PomocnikDOM.dajWartosc(docZal,
										"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")));
							break;
						case 6:
							if(wn instanceof WniosekINFDP)
							{
								// The three attributes are written back with their own current
								// values before kwUstalona is recomputed.
								PomocnikDOM.ustawWartosc(
									docZal,
									"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna",
									PomocnikDOM.dajWartosc(docZal,
										"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna"));
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety",
										PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety"));
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG",
										PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG"));
								// PomocnikAlgorytmow6.poz51AsStr takes 26 positional values: six
								// chron levels, six chron Emeryt levels, six norm levels, six norm
								// Emeryt levels, then wynMinimalne and okresSprawozdawczy.
								PomocnikDOM.ustawWartosc(
									docZal,
									"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",
									PomocnikAlgorytmow6.poz51AsStr(PomocnikDOM.dajWartosc(docZal,
										"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne"),
										PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")));
							}
							break;
						case 7:
							if(wn instanceof WniosekINFDP)
							{
								PomocnikDOM.ustawWartosc(docZal,
								"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna",
								PomocnikDOM.dajWartosc(docZal,
									"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna"));
								PomocnikDOM.ustawWartosc(docZal,
								"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety",
								PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety"));
								PomocnikDOM.ustawWartosc(docZal,
								"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG",
								PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG"));
								// Unlike version 6, wynMinimalne is blanked first and is not
								// passed on. PomocnikAlgorytmow7 receives the 24 level values plus
								// okresSprawozdawczy, 25 arguments in all.
								PomocnikDOM.ustawWartosc(docZal,
								"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", "");
								PomocnikDOM
										.ustawWartosc(
											docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",
											PomocnikAlgorytmow7
													.poz51AsStr(PomocnikDOM.dajWartosc(docZal,
														"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")));
							}
							break;
						case 8:
							if(wn instanceof WniosekINFDP)
							{
								// Version 8 copies okresSprawozdawczy into
								// okresSprawozdawczyWynagrodzenie and sets wynMinimalne to
								// MenadzerKwotyMinimalnej's amount for that period. The
								// PomocnikAlgorytmow8 call then takes the same 25 arguments in the
								// same order as version 7.
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie",
										PomocnikDOM.dajWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
								PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",
										MenadzerKwotyMinimalnej.dajKwoteMinimalna(PomocnikDOM.dajWartosc(docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")));
								PomocnikDOM
										.ustawWartosc(
											docZal,
											"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",
											PomocnikAlgorytmow8
													.poz51AsStr(PomocnikDOM.dajWartosc(docZal,
														"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt"),
														PomocnikDOM.dajWartosc(docZal,
															"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")));
							}

							break;
						}
				}

				// INF-D-Z path: the employer identification fields come from the global
				// parameters, replacing whatever the source file held.
				if(wn instanceof WniosekINFDZ)
				{
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
							DaneGlobalne.parametryPrac.dajParametr("nip"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
							DaneGlobalne.parametryPrac.dajParametr("regon"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron",
							DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
							DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));

					boolean czyZmianaWersji = false;
					// Target version for the first known INF-D-Z type with kind K. It is compared
					// with the constructor's wersjaWniosku, not with a value read from the
					// document, and the local czyZmianaWersji shadows the field.
					int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekINFDZ.dajZnaneTypy()[0], "K", okresDocelowy); // INFDZ
					if(this.wersjaWniosku != wersjaDocelowa)
					{
						czyZmianaWersji = true;
					}

					// Only two conversions exist here. Source 1 gets wersjaInfdz1na2 whatever the
					// target, so 1 to 3 also gets it; otherwise only target 1 is converted with
					// wersjaInfdz2na1. For example, 2 to 3 is left as it is.
					if(czyZmianaWersji)
						if(this.wersjaWniosku == 1)
						{
							docZal = PomocnikWniosku.wersjaInfdz1na2(docZal);
						}
						else
						{
							if(wersjaDocelowa == 1)
								docZal = PomocnikWniosku.wersjaInfdz2na1(docZal);
						}
				}

				// INF-D-Z3 only gets the employer identification fields; no version conversion is
				// done in this block.
				if(wn instanceof WniosekINFDZ3)
				{
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
							DaneGlobalne.parametryPrac.dajParametr("nip"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
							DaneGlobalne.parametryPrac.dajParametr("regon"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron",
							DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
							DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
				}

				// INF-U-P uses 00 as the default for missing disability attributes, where INF-D-P
				// uses 0,000. The ust4 group is covered as well.
				if(wn instanceof WniosekINFUP)
				{
					// jesli brak atrybutu, ustaw 00
					String sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronNieokreslony";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronNieokreslony";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4Lekki";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4Umiarkowany";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4Znaczny";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4SLekki";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4SUmiarkowany";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4SZnaczny";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");

					// As for INF-D-P, the nip comes from the DOM of the new wn object rather than
					// from the loaded file.
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip",
							PomocnikDOM.dajWartosc(wn.dajWniosekDOM(), "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip"));

					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
				}

				// INF-U-Z copies regon, nip, the register number and the short employer name from
				// the global parameters.
				if(wn instanceof WniosekINFUZ)
				{
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
							DaneGlobalne.parametryPrac.dajParametr("regon"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
							DaneGlobalne.parametryPrac.dajParametr("nip"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron",
							DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
							DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
				}

				// INF-U-A overwrites the employee's identity and address in the copy with values
				// from the global parameters; for example, imie goes into imie1.
				if(wn instanceof WniosekINFUA)
				{
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
							DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel",
							DaneGlobalne.parametryPrac.dajParametr("pesel"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
					PomocnikDOM
							.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1", DaneGlobalne.parametryPrac.dajParametr("imie"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko",
							DaneGlobalne.parametryPrac.dajParametr("nazwisko"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy",
							DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc",
							DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica",
							DaneGlobalne.parametryPrac.dajParametr("ulica"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu",
							DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu",
							DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
				}

				// Same identity and address copy as INF-U-A, followed by 00 defaults for missing
				// okres, ogolem and three norm attributes.
				if(wn instanceof WniosekINFUG)
				{
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
							DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel",
							DaneGlobalne.parametryPrac.dajParametr("pesel"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
					PomocnikDOM
							.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1", DaneGlobalne.parametryPrac.dajParametr("imie"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko",
							DaneGlobalne.parametryPrac.dajParametr("nazwisko"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy",
							DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc",
							DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica",
							DaneGlobalne.parametryPrac.dajParametr("ulica"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu",
							DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu",
							DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));

					// jesli brak atrybutu, ustaw 00
					String sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@okres";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ogolem";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
					sciezka = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki";
					ustawWartoscJezeliPotrzeba(sciezka, docZal, "00");
				}

				// INF-OPP gets only the register number and the full employer name from the global
				// parameters.
				if(wn instanceof WniosekINFOPP)
				{
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
					PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy",
							DaneGlobalne.parametryPrac.dajParametr("pelnaNazwaPracodawcy"));
				}

				// Shows the id obtained from ustawIdJezeliPotrzeba for the row being saved.
				jlOpis.setText("Kopiowanie: idDokumentu=" + idDokumentu);
				// The edited DOM is handed to wn before zapiszWniosek is called with all three
				// flags set to false.
				wn.ustawDOM(docZal);
				wn.zapiszWniosek(false, false, false);

				// Dropping both references lets the document be reclaimed before the next row is
				// loaded.
				wn = null;
				docZal = null;
			}

			// optymalizacja garbage collector'a
			if(i % 100 == 0) // co 100 wierszy
				System.gc();

			// Runs for every row, copied or not, but not for rows skipped by continue, so the bar
			// can stop short of its maximum.
			progress.setValue(progress.getValue() + 1);
			// Because i starts at 0, the collection above runs on the first pass and then on
			// passes 100, 200 and so on.
			i++;
		}

		// The stop button is hidden before sorting, so no stop can be requested once the copies
		// are saved. ok is set only after the sort returns.
		jlOpis.setText("Prosz\u0119 czeka\u0107, trwa sortowanie");
		widocznoscBtPrzerwij(false);
		PomocnikIndeksowania.dajInstancje().sortowanie();
		ok = true;
	}

	/**
	 * Tells the caller whether the whole run finished, including the sort. It is false after a
	 * stop, an exception or a null document.
	 */
	public boolean jestOK()
	{
		return ok;
	}

	/**
	 * Creates the node at xpath with wartosc only when nothing is found there. A null or empty
	 * xpath, a null document or a null value makes it return without doing anything.
	 */
	private void ustawWartoscJezeliPotrzeba(String xpath, Document doc, String wartosc)
	{
		if((xpath == null) || ("".equals(xpath)) || (doc == null) || (wartosc == null))
			return;
		// Only a null result from PomocnikXPath.dajWezel leads to utworzObiekt, so an attribute
		// that already exists is never changed here.
		Node n = PomocnikXPath.dajWezel(doc, xpath);
		if(n == null)
			PomocnikWniosku.utworzObiekt(doc, xpath, wartosc);
	}

	/**
	 * Prepares a loaded document for a new identity by blanking the signature and idDokumentuTemp,
	 * then letting PomocnikDOM assign an id. Returns null for a null document and that id
	 * otherwise.
	 */
	private String ustawNowyID(Document doc)
	{
		if(doc == null)
			return null;
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
		return PomocnikDOM.ustawIdJezeliPotrzeba(doc);
	}

	@Override
	protected void wyczyscPoPrzerwaniu()
	{
		// Without a main document id nothing is removed and no reindexing takes place.
		if(idNad == null)
			return;

		// Removal runs first and the index is rebuilt afterwards, with this dialog passed to the
		// reindexing call.
		new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idNad);

		// przeindeksowanie
		PomocnikIndeksowania.dajInstancje().przeindeksowanie(dialog);
	}
}
