package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
* Klasa użyta do załadowania wartości atrybutów elementów dokument i daneInformacji
* (wersja, okres, idTypu, data nadania i rodzaj).
* Po analizie pliku wartości można odczytać; kolejna analiza nadpisuje poprzednie dane.
*/
class ImportDokumentowHandler
	extends DefaultHandler
{
	/**
	 * Wartości wyławiane z atrybutów.
	 */
	private String wersja = null, okresSprawozdawczy = null, idTypu = null, rodzaj = null, dataWyslania = null;
	
	public ImportDokumentowHandler()
	{
	}

	/**
	 * Only the local name is compared, so the prefix or namespace of the elements does not matter;
	 * attributes are read without a namespace.
	 */
	public void startElement(String nsURI, String nazwa, String pelnaNazwa, Attributes atrybuty)
	{
		// A later "dokument" element overwrites the earlier values; attributes it lacks become
		// null.
		if("dokument".equals(nazwa))
		{
			wersja = atrybuty.getValue("", "wersjaTypu");
			okresSprawozdawczy = atrybuty.getValue("", "okresSprawozdawczy");
			idTypu = atrybuty.getValue("", "idTypu");
			dataWyslania = atrybuty.getValue("", "dataNadania");
		}
		// Rodzaj comes from a separate element, so it can stay null when only "dokument" is
		// present.
		if("daneInformacji".equals(nazwa))
		{
			rodzaj = atrybuty.getValue("", "rodzajInformacji");
		}
	}

	/**
	 * Zwraca wartość pola z analizowanego pliku.
	 */
	public String dajWersje()
	{
		return wersja;
	}
	
	/**
	 * Zwraca wartość pola z analizowanego pliku.
	 */
	public String dajOkresSprawozdawczy()
	{
		return okresSprawozdawczy;
	}
	
	/**
	 * Zwraca wartość pola z analizowanego pliku.
	 */
	public String dajIdTypu()
	{
		return idTypu;
	}
	
	/**
	 * Zwraca wartość pola z analizowanego pliku.
	 */
	public String dajRodzaj()
	{
		return rodzaj;
	}
	
	/**
	 * Zwraca wartość pola z analizowanego pliku.
	 */
	public String dajDateWyslania()
	{
		return dataWyslania;
	}
}
