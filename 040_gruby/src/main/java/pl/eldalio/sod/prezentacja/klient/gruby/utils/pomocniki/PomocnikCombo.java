package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.util.StringTokenizer;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikCombo
{
	//jako argumanty przyjmuje:
	//1) komone, które ma wstawic dane
	//2) tablice par w formacie mnemonik|raw_data
	//zwraca tablice mnemonikow w kolejnosci pozycji w combo
	public static String[] wypelnij(PdComboBox combo,String[] st)
	{
		if(combo == null || st == null)
		{
			DaneGlobalne.dajLogBld().dodajBlad(
			"PomocnikCombo - agrumenty == null",
			1,
			null);
			return null;
		}

		// The combo is emptied before the input is checked, so a malformed entry leaves it partly
		// filled and the method returns null.
		String r[] = new String[st.length];

		//wyczysc pojemnik
		combo.removeAllItems();

		for(int i=0;i<st.length;i++)
		{
			StringTokenizer tk = new StringTokenizer(st[i],"|");
			String mn = "";

			//rozpoznaj mnemonik
			if(tk.hasMoreElements())
			{
				String tt = tk.nextToken();
				mn = tt;
			}
			else
			{
				DaneGlobalne.dajLogBld().dodajBlad(
				"PomocnikCombo - błędny format argumentu",
				1,
				null);
				return null;
			}

			//przypisz mnemonik
			r[i] = mn;

			//rozpoznaj raw_data
			if(tk.hasMoreElements())
			{
				String tt = tk.nextToken();
				 //wstaw do pojemnika
				combo.addItem(tt);
			}
			else
			{
				DaneGlobalne.dajLogBld().dodajBlad(
				"PomocnikCombo - błędny format argumentu",
				1,
				null);
				return null;
			}
		}

		return r;
	}

	//jak wypelnij, ale w combo wstawia "mnemonik raw_data" (z id)
	public static String[] wypelnijZid(PdComboBox combo,String[] st)
	{
		String[] zid = new String[st.length];
		for(int i=0;i<st.length;i++)
		{
			zid[i] = st[i].replaceFirst("^([^|]*)\\|", "$1|$1 ");
		}
		return wypelnij(combo,zid);
	}

	/**
	 * tab must be the array returned by wypelnij for this combo, so that its indices match the
	 * combo items.
	 */
	public static void ustawElement(PdComboBox combo,String dane,String[] tab)
	{
		if(dane == null) return;

		//w tab jest mnemonik w combo jest raw_data
		for(int i=0;i<tab.length;i++)
		{
			if(dane.equals(tab[i]))
			{
				combo.setSelectedIndex(i);
				return;
			}
		}

		//nie znaleziono takiego elementu
		//wstawiamy sztuczny element na poczatek (tylko jeden)
		if(!"blad".equals(combo.getItemAt(0)))
		{
			combo.insertItemAt("blad",0);
		}
	}
}
