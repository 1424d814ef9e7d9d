/*
 * Turns the current screen into an editor for the configuration parameters, whose controls are
 * bound to a parameters document. The constructor first registers the screen, replaces the current
 * application and loads its definition. It then walks every page's controls and adds an empty
 * entry, in both the document and its file, for each value field that has no entry yet. Last, it
 * binds events and fills each field from the parameters, with the `adresJak` checkbox validated
 * only after every field is filled.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekrankonfiguracji;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class EkranKonfiguracji extends AbsZalacznik
{
	
	public EkranKonfiguracji()
	{
		DaneGlobalne.ustawBiezacyEkran(this);
		DaneGlobalne.eh.usunStaryWniosek();
		final EkranKonfiguracji ja = this;
		DaneGlobalne.biezacyWniosek = new DanePracodawcy()
		{
			@Override
			public void zmianaStrony(boolean ostatnia)
			{
				if (!(ja instanceof EkranKonfiguracji) && ostatnia)
				{
					DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
							DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
				}
			}
		};
		DaneGlobalne.eh.wczytajDefinicjeWniosku(null);
		final Document doc = DaneGlobalne.parametryPrac.dajDokument();
		// Without a parameters document the constructor stops here, so the fill-in walk,
		// side-panel removal, event binding and value loading are all skipped.
		if (doc == null)
			return;
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
		{
			public void wywolaj(IWolacz iw)
			{
				if (!(iw instanceof IWartoscPola))
					return;
				IWartoscPola iww = (IWartoscPola)iw;
				try
				{
					Node n = XPathAPI.selectSingleNode(doc, "/parametry/parametr[@name='" + iww.dajXpath() + "']");
					// For a field with xpath `adresJak` and no entry, this appends `<parametr
					// name="adresJak" value=""/>` under `/parametry` and also stores an empty
					// value through the parameters file.
					if (n == null)
					{
						Element e = doc.createElement("parametr");
						Node n2 = doc.createAttribute("name");
						n2.setNodeValue(iww.dajXpath());
						e.getAttributes().setNamedItem(n2);
						n2 = doc.createAttribute("value");
						n2.setNodeValue("");
						e.getAttributes().setNamedItem(n2);
						XPathAPI.selectSingleNode(doc, "/parametry").appendChild(e);
						DaneGlobalne.parametryPrac.ustawParametrIAktualizujPlik(iww.dajXpath(), "");
					}
				}
				catch (Exception e)
				{
					// A failure is logged per control and the walk moves on to the next control.
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas dopełniania parametrów", 1, e);
				}
			}
		}, DaneGlobalne.cc.strony);
		DaneGlobalne.cc.usunPanelBoczny();
		DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
		zaladujParametry();
	}
	
	private static void zaladujParametry()
	{
		// A one-element array lets the anonymous visitor hand the found checkbox back out, since a
		// captured local must be effectively final.
		final IWalidacjaCheckBoxa[] walid = { null };
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
		{
			public void wywolaj(IWolacz iw)
			{
				if (!(iw instanceof IWartoscPola))
					return;
				IWartoscPola iww = (IWartoscPola)iw;
				iww.ustawWartosc(DaneGlobalne.parametryPrac.dajParametr(iww.dajXpath()));
				if (iww instanceof IWalidacjaCheckBoxa && "adresJak".equals(iww.dajXpath()))
					walid[0] = (IWalidacjaCheckBoxa)iww;
			}
		}, DaneGlobalne.cc.strony);
		// Validation runs once, after the walk, so every field already holds its loaded value; if
		// several controls match, the last visited one is used.
		if (walid[0] != null)
		{
			walid[0].walidujCheckBoxa();
		}
	}
	
	@Override
	public String dajInfo()
	{
		return "EKRAN KONFIGURACJI";
	}
	
}
