package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikCheckBox
{
	//podsatwia etykiety w panelu
	//tablica przekazana ma wygl¹d n.p.
	//wfosinf|wolne, wfosutra|utracone, wfoswcfp|wcfp
	//w panelu, który przekazano jako pierwszy elem. tworzone s¹ obiekty
	//metoda zwraca hashtablice, a w niej mapa
	//KLUCZ - checkbox
	//WARTOSC - id
	public static Hashtable wypelnij(JPanel panel,String[] dane)
	{
		if(panel == null || dane == null)
		{
			return null;
		}

		final Hashtable h = new Hashtable();

		// The panel is emptied before the input is checked, so a malformed entry leaves it partly
		// filled and the method still returns null.
		panel.removeAll();

		//wstaw konkretenego checkboxa w panel
		for(int i=0;i<dane.length;i++)
		{
			// An entry needs at least two tokens; "|" separates them and tokens after the second
			// are ignored. Empty tokens are skipped, so "a||b" gives id "a" and text "b".
			StringTokenizer st = new StringTokenizer(dane[i],"|");

			//id
			String id = "";
			//tekst etykiety
			String tekst = "";

			if(st.hasMoreElements())
			{
				id = st.nextToken();
			}
			else
			{
				DaneGlobalne.dajLogBld().dodajBlad(
				"PomocnikCheckBox - błędny format argumentu",
				1,
				null);
				return null;
			}

			if(st.hasMoreElements())
			{
				tekst = st.nextToken();
			}
			else
			{
				DaneGlobalne.dajLogBld().dodajBlad(
				"PomocnikCheckBox - błędny format argumentu",
				1,
				null);
				return null;
			}

			final JCheckBox c = new JCheckBox(tekst);
			c.setForeground(DaneGlobalne.kolorFont);

			// The checkbox is the key, so each one gets its own entry even when two entries share
			// an id.
			h.put(c,id);

			//uszczuplenie czcionki
			c.setFont(new Font(c.getFont().getFontName(),c.getFont().getStyle(),10));
			//zakaz pola klawiatury
			c.setFocusable(false);
			panel.add(c);
		}

		Enumeration e = h.keys();

		//dodaj s³uchaczy - odznaczenie pozosta³ych gdy wybrano ten
		while(e.hasMoreElements())
		{
			final JCheckBox checkBox = (JCheckBox)e.nextElement();

			// Each listener clears every other box when its box is ticked, so at most one stays
			// selected, like a radio group.
			checkBox.addItemListener
			(
				new ItemListener()
				{
					public void itemStateChanged(ItemEvent ev)
					{
						if(ev.getStateChange() == ItemEvent.SELECTED)
						{
							Enumeration e = h.keys();

							while(e.hasMoreElements())
							{
								JCheckBox ch = (JCheckBox)e.nextElement();

								if(ch != checkBox)
								{
									ch.setSelected(false);
								}
							}
						}
					}
				}
			);
		}

		return h;
	}

	//metoda zwraca zaznaczony checkbox z panelu lub null
	public static JCheckBox dajWybranyId(JPanel panel)
	{
		for(int i=0;i<panel.getComponentCount();i++)
		{
			if(panel.getComponent(i) instanceof JCheckBox)
			{
				final JCheckBox checkBox = (JCheckBox)panel.getComponent(i);

				if(checkBox.isSelected())
				{
					return checkBox;
				}
			}
		}

		return null;
	}

	/**
	 * An empty id unticks every box; otherwise only the first box whose id matches is ticked, and
	 * the others are left as they are. If nothing matches, nothing changes.
	 */
	public static void ustawElement(JPanel panel,String id,Hashtable h)
	{
		Enumeration e = h.keys();

		//jesli id pusty to odznacz wszystkie elementy
		if("".equals(id))
		{
			while(e.hasMoreElements())
			{
				JCheckBox checkBox = (JCheckBox)e.nextElement();

				checkBox.setSelected(false);
			}
		}
		else
		{
			while(e.hasMoreElements())
			{
				final JCheckBox checkBox = (JCheckBox)e.nextElement();

				String zid = (String)h.get(checkBox);

				if(zid.equals(id))
				{
					checkBox.setSelected(true);
					return;
				}
			}
		}
	}
}
