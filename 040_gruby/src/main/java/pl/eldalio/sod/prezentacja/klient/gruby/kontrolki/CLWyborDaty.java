package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IKomunikatBledu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

/**
 * Kontrolka pozwalająca wpisać datę w polu edycyjnym (format rrrr-mm-dd),
 * domyślnie ustawiona na dzisiejszą datę.
 */

public class CLWyborDaty
	extends JPanel
	implements IWalidacja,
	IWartoscPola,
	IKomunikatBledu
{

	/*-----------*/
	/*-- Pola  --*/
	/*-----------*/

	private String xPath=null;
	private String wymagane=null;

	/**
	 * Both messages can be replaced through the IKomunikatBledu setters; ustawBlad picks one by
	 * whether the field is empty.
	 */
	private String tekstBledu="B\u0142\u0119dny format daty";
	private String tekstBledu2="Brak daty";
	/**
	 * Checks only the shape: four digits, then two groups of "-" and two digits, e.g. 2020-01-31;
	 * whether it is a real date is left to PomocnikWalidacji.
	 */
	private String regexp="^\\d{4}(-\\d{2}){2}$";

	private CLData data=new CLData();

	/**
	 * Konstruktor domyślny
	 */
	public CLWyborDaty()
	{
		super();
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);
		data.setBounds(0,0,85,20);
		data.setEditable(true);
		add(data);
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		// Starts with today's date, so a new control passes validation without input.
		data.setText(df.format(GregorianCalendar.getInstance().getTime()));
	}

	/**
	 *
	 * @return wynik walidacji
	 */
	public boolean waliduj()
	{
		// brak daty jest błędem
		if ("".equals(data.dajWartosc()))
			return false;
		else
			return PomocnikWalidacji.walidujDate(data.getText(),regexp);
	}

	/**
	 *
	 * @return wybrana data lub null, gdy tekstu nie da się odczytać jako daty
	 */
	public Date dajDate()
	{
		try{
			// A lenient SimpleDateFormat accepts out-of-range parts, e.g. month 13 becomes January
			// of the next year; unparseable text gives null.
			return new SimpleDateFormat("yyyy-MM-dd").parse(data.getText());
			}  catch (Exception e)
			{
				return null;
			}

	}


	/**
	 *
	 * @return wartość pola (w formacie rrrr-mm-dd)
	 */
	public String dajWartosc()
	{
		return data.getText();
	}

	/**
	 *
	 * @param wartosc do wpisania (w formacie rrrr-mm-dd) lub pusta
	 */
	public void ustawWartosc(String wartosc)
	{
		try
		{
			data.setText(wartosc);
		}
		catch (Exception e)
		{
			data.setText("");
		}
	}

	/* Implementacja metod interfejsów */

	/**
	 *
	 * @param xPath - Xpath węzła
	 */
	public void ustawXPATH(String xPath)
	{
		this.xPath=xPath;
	}

	/**
	 *
	 * @return wcześniej ustawione pole Xpath
	 */
	public String dajXpath()
	{
		return xPath;
	}

	/**
	 *
	 * @return informacja na temat wymagalności pola
	 */
	public String dajWymagane()
	{
		return wymagane;
	}

	/**
	 * @param wymagane informacja na temat wymagalności pola
	 */
	public void ustawWymagane(String wymagane)
	{
		this.wymagane=wymagane;
	}

	/**
	 * Oznacza pole kolorem błędu
	 * @return komunikat o błędzie
	 */
	public String ustawBlad()
	{
		data.setBackground(DaneGlobalne.kolorBledu);
		// Empty text gets the "no date" message, any other failure the format message.
		if ("".equals(data.dajWartosc()))
		{
			return tekstBledu2;
		}

		return tekstBledu;
	}

	/**
	 * Chowa informację o błędzie
	 */
	public void usunBlad()
	{
		// Restores the edit colour, not the client colour used for the panel background.
		data.setBackground(DaneGlobalne.kolorEdycji);
	}


		public void setEnabled(boolean enabled)
	{
		for (int i=0; i<getComponentCount();i++)
		{
			getComponent(i).setEnabled(enabled);
		}
		// Disabling keeps any error colour; only enabling clears it.
		if (enabled)
			usunBlad();
	}


	/**
	 *
	 * @return komponent edycji
	 */
	public CLData dajPoleDaty()
	{
		return data;
	}

	public String dajRegexp()
	{
		return regexp;
	}

	public void setKomunikatBledu(String komunikat)
	{
		tekstBledu=komunikat;
	}

	public String getKomunikatBledu()
	{
		return tekstBledu;
	}
	public void setKomunikatBledu2(String komunikat)
	{
		tekstBledu2=komunikat;
	}

	public String getKomunikatBledu2()
	{
		return tekstBledu2;
	}
}
