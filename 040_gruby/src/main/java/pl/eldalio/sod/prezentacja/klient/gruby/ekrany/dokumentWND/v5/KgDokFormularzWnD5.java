/*
 * Builds the editable WN-D form screen and decides what a save does. The int constructor makes the
 * screen current and replaces the current request with an anonymous WniosekWND5 whose poZachowaniu
 * handles saving. It then loads the definition and configuration data, validates address
 * checkboxes, sets the filling date (plus correction markers for a correction), initialises the
 * screen and attaches events. The DOM and file constructors chain to it first and then load data
 * into the pages. On save, a reporting period before 2009 makes poZachowaniu, once the user
 * confirms, convert the DOM to the older layout, drop attachments and the index file, reindex and
 * open KgDokFormularzWnD2; otherwise it updates a changed period and calls the inherited save.
 * Both paths then clear the signature and call zapiszWniosek(false).
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLAdresTakiSam;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.UsuwanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EBrakMozliwosciZapisu;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokFormularzWnD5 
implements IEkran 
{
	public KgDokFormularzWnD5() 
	{
		// The no-argument form uses the default type from WniosekWND5.dajTypWniosku.
		this(WniosekWND5.dajTypWniosku());		
	}
	
	public KgDokFormularzWnD5(int typDokumentu) 
	{
		// This screen is registered as current, and the old request is removed, before the new
		// request object is assigned.
		DaneGlobalne.ustawBiezacyEkran(this);

		DaneGlobalne.eh.usunStaryWniosek();
		
		/* Przeciążona metoda poZachowaniu: dokument z okresem sprzed 2009 roku
		 * jest konwertowany i otwierany w formularzu KgDokFormularzWnD2.
		 */
		DaneGlobalne.biezacyWniosek = new WniosekWND5()
		{
			@Override
			public void poZachowaniu() 
			{
				final Document doc			= DaneGlobalne.biezacyWniosek.dajWniosekDOM();
				final String idDoc		= PomocnikDOM.ustawIdJezeliPotrzeba(doc);
				final String okresSpr	= PomocnikDOM.dajWartosc(doc,
								"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
				Calendar calendar = null;

				if(okresSpr == null)
				{
					// A missing period and an unparsable period both stop the save through
					// EBrakMozliwosciZapisu before anything in the DOM is changed.
					throw new EBrakMozliwosciZapisu("Brak okresu sprawozdawczego");
				}

				try
				{
					calendar = PdFormat.dajDateOkresuSprawozdawczego(okresSpr);					
				}
				catch(final ParseException e)
				{
					throw new EBrakMozliwosciZapisu("Błędny format okresu sprawozdawczego");					
				}

				if(calendar.get(Calendar.YEAR) < 2009)
				{					
					Vector v = null;

					try
					{
						v = PomocnikIndeksowania.dajInstancje().dajZbiorIdDlaIdDokumnetuGlownego(idDoc);
					}
					catch(final Exception e) 
					{
						throw new EBrakMozliwosciZapisu("Brak możliwości określenia listy załączników");
					}

					String napisZalaczniki = "";

					// The warning about lost attachments is added only when the index returns at
					// least one id for this document.
					if(v!=null && v.size()>0)
					{
						napisZalaczniki = "\nZałączniki zostaną utracone.";
					}

					if(!DaneGlobalne.dajKomDlg().potwierdz(
							"Czy na pewno zmienić okres sprawozdawczy?\n"+
							"Od roku 2009 obowiązuje nowy wzór formularza." + 
							napisZalaczniki, "Pytanie", DaneGlobalne.formularzGlowny))
					{
						DaneGlobalne.dajLogBld().loguj("Czy na pewno zmienić okres sprawozdawczy?\n"+
						"Od roku 2009 obowiązuje nowy wzór formularza." + napisZalaczniki + "Anulowano operację konwersji");
						
                		// Declining the confirmation logs the question and throws with a false
                		// second argument, leaving the DOM unchanged.
                		throw new EBrakMozliwosciZapisu("Anulowano operację konwersji.", false);													
					}

					PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E");
					PomocnikDOM.usunWezel(doc, 
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

					// Calendar months are zero-based, so MONTH+1 is the calendar month; for April
					// (MONTH 3, 3+1=4, even) the period is moved back to March and written from
					// that date, while for March (2+1=3, odd) the original okresSpr string is
					// written unchanged.
					if(((calendar.get(Calendar.MONTH)+1)%2) == 0)
					{
						calendar.add(Calendar.MONTH, -1);
						PomocnikWniosku.utworzObiekt(doc,
								"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
								PdFormat.dajStringOkresuSprawozdawczego(calendar.getTime()));
					}
					else
					{
						calendar.add(Calendar.MONTH, 1);
						PomocnikWniosku.utworzObiekt(doc,
								"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
								okresSpr);
					}

					PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
							String.valueOf(2));

					// The document-level okresSprawozdawczy attribute is copied from the rewritten
					// content attribute, so both hold the same value.
					PomocnikDOM.ustawWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
							PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));

					final String id = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
					
					final String idTypu = PomocnikDOM.dajWartosc(doc, 
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					
					// A null id also takes this branch, because "".equals(null) is false.
					if(!"".equals(id) || "K".equals(idTypu))
					{
						PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu",
								String.valueOf(WniosekWND.dajTypKorekty()));
					}

					new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idDoc);
					
					try
					{						
						// Any exception while looking up or deleting the index file is ignored, so
						// reindexing and opening the older form still happen.
						new File(PomocnikIndeksowania.dajInstancje().dajDaneIndeksowe(idDoc).dajPlik()).delete();
					}
					catch(Exception e)
					{}

					PomocnikIndeksowania.dajInstancje().przeindeksowanie();

					new KgDokFormularzWnD2(dajWniosekDOM());
				}
				else
				{
					// A one-element array lets the anonymous visitor store the value it finds.
					final String[] okresBiezacy = {null};
					
					PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
					{
						@Override
						public void wywolaj(IWolacz iw)
						{
							if(!(iw instanceof IWartoscPola))
							    return;
			
							final IWartoscPola iwp = (IWartoscPola)iw;
			
							if("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iwp.dajXpath()))
				            {
								okresBiezacy[0] = iwp.dajWartosc();
				            }
						}
					}, DaneGlobalne.cc.strony[0]);
					
					// The period is updated only when a control on the first page carries that
					// xpath and the saved period differs from DaneGlobalne.poprzedniOkres.
					if(okresBiezacy[0]!=null && !okresSpr.equals(DaneGlobalne.poprzedniOkres)){
						final String idDokumentu = PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),
						"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
						  
						PomocnikWniosku.aktualizujOkresSpr(idDokumentu,okresBiezacy[0],false,false);  //Aktualizuje okres.
					}
					
					
					// The idTypu parameter is reset to this constructor's typDokumentu right
					// before the inherited save runs.
					DaneGlobalne.biezacyWniosek.dajParametry().put(
							"/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu));
					
					super.poZachowaniu();
				}
				
				// The signature attribute is emptied on both paths before saving, so the saved
				// file never keeps it.
				PomocnikDOM.ustawWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");

				DaneGlobalne.biezacyWniosek.zapiszWniosek(false);
			}
		};

		DaneGlobalne.eh.wczytajDefinicjeWniosku(null);

		DaneGlobalne.cc.usunPanelBoczny();

		PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();
		
		DaneGlobalne.daneWniosku = new DaneWniosku();

		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
		{
			/**
			 * Wywołaj
			 *
			 * @param iw odwiedzana kontrolka
			 */
			@Override
			public void wywolaj(IWolacz iw)
			{
				// Only CLAdresTakiSam controls are visited; every other control is skipped.
				if(!(iw instanceof CLAdresTakiSam))
					return;
				
				((CLAdresTakiSam)iw).walidujCheckBoxa();
			}
		}, DaneGlobalne.cc.strony);

		final Hashtable hash = new Hashtable();

		hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia",
				PdFormat.formatujDate(new Date()));

		// For a correction, the content type is marked "K" and idTypu is set both among the
		// control values and in the request parameters.
		if(typDokumentu == WniosekWND5.dajTypKorekty())
		{
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
			hash.put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu));

			DaneGlobalne.biezacyWniosek.dajParametry().put(
					"/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu));
		}

		// The collected values are written into the controls of all pages, keyed by xpath.
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);

		DaneGlobalne.eh.inicjalizacjaKlasy();
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), true);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, false);

		DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
	}
	/**
	 * Buduje obiekt KgDokFormularzWnD5
	 *
	 * @param dom dokument DOM
	 */
	public KgDokFormularzWnD5(final Document dom)
	{
		// idTypu must be present and numeric, otherwise Integer.parseInt throws
		// NumberFormatException before the screen is built.
		this(Integer.parseInt(PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idTypu")));

		// The DOM data is loaded only after this(...) has built a fresh form, so it fills the new
		// controls.
		PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);
	}

	/**
	 * Buduje obiekt KgDokFormularzWnD5
	 *
	 * @param plik ścieżka do pliku
	 */
	public KgDokFormularzWnD5(String plik, final boolean bezGuid)
	throws ENiewaznyIndeks
	{
		this();
		// daneDodatkowe starts as a fresh object and is then replaced by whatever wczytajDane
		// returns for the file.
		DaneGlobalne.biezacyWniosek.daneDodatkowe = new DaneDodatkowe();

		try
		{
			DaneGlobalne.biezacyWniosek.daneDodatkowe =
				PomocnikWniosku.wczytajDane(plik, DaneGlobalne.cc.strony);
		}
		catch(ENiewaznyIndeks e)
		{throw e;}

		final Hashtable hash = new Hashtable();
		// The file is parsed again to read wielkoscPracodawcy separately, and that value is set
		// explicitly on the controls.
		final Document doc2 = PomocnikDOM.wczytajPlik(plik);
		final String kod =  PomocnikDOM.dajWartosc(doc2, 
								"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
			

		hash.put(	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy",
					kod);

		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
	
		DaneGlobalne.cc.panelPrzyciski.txData.setText((String)DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));

		// With bezGuid, every control bound to idDokumentuTemp is emptied, so the loaded form
		// carries no temporary document id.
		if(bezGuid)
		{
			PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
			{
				/**
				 * Wywołaj
				 *
				 * @param iw odwiedzana kontrolka
				 */
				@Override
				public void wywolaj(IWolacz iw)
				{
					if(!(iw instanceof IWartoscPola))
						return;
	
					final IWartoscPola iww = (IWartoscPola)iw;
	
					if("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(iww.dajXpath()))
						iww.ustawWartosc("");
				}
			}, DaneGlobalne.cc.strony);
		}
	}

	/**
	 * Buduje obiekt KgDokFormularzWnD5
	 *
	 * @param plik ścieżka do pliku
	 * @throws ENiewaznyIndeks
	 */
	public KgDokFormularzWnD5(String plik)
	throws ENiewaznyIndeks
	{
		// This constructor keeps the temporary id from the file by passing bezGuid as false.
		this(plik, false);
	}

	@Override
	public String dajInfo()
	{
		return "FORMULARZ WN-D";
	}

	@Override
	public void akcjaAnuluj()
	{
		DaneGlobalne.eh.anuluj();
	}
}
