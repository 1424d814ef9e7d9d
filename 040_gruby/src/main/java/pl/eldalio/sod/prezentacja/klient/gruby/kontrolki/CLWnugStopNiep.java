/*
 * A Swing panel that offers three options as checkboxes laid over an HTML label, and exchanges the
 * choice as the code "Z", "U", "L" or "" through dajWartosc and ustawWartosc. stateChanged clears
 * the other two boxes whenever one is selected, so user clicks leave at most one ticked. Errors
 * are shown only by recolouring the boxes; waliduj itself always accepts.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

final public class CLWnugStopNiep
	extends JPanel
	implements IWalidacja, IWartoscPola, ChangeListener
{
	/**
	 * Each word is padded with non-breaking spaces so its text sits to the right of the checkbox
	 * drawn at x 0, 66 or 150.
	 */
	private static final String tresc="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Znaczny "+
		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Umiarkowany "+
		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Lekki </ul>";

	private static final String tekstBledu="Nie zosta\u0142o zaznaczone pole o stopniu niepe\u0142nosprawno\u015bci";

	private final JLabel napis;
	private final JCheckBox stopZnaczny;
	private final JCheckBox stopUmiarkowany;
	private final JCheckBox stopNiski;

	private String wymagane ="T";
	private String xPath=null;

	// blokuje ponowne wejście do stateChanged podczas odznaczania pozostałych pól
	private boolean aktualizacjaPol=false;

	public CLWnugStopNiep()
	{
		// With no layout manager every child needs an explicit location and size; the label and
		// the first checkbox both start at 0,0.
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);

		napis=new JLabel();
		napis.setLocation(0,0);
		napis.setSize(640,15);
		napis.setFont(new java.awt.Font("Arial",0,10));
		napis.setText("<html>"+this.tresc+"</html>");
		napis.setForeground(DaneGlobalne.kolorFont);
		add(napis);
		stopZnaczny=new JCheckBox();
		stopZnaczny.setLocation(0,0);
		stopZnaczny.setSize(17,17);
		stopZnaczny.addChangeListener(this);
		add(stopZnaczny);

	 stopUmiarkowany=new JCheckBox();
		stopUmiarkowany.setLocation(66,0);
		stopUmiarkowany.setSize(17,17);
		stopUmiarkowany.addChangeListener(this);
		add(stopUmiarkowany);

		stopNiski=new JCheckBox();
		stopNiski.setLocation(150,0);
		stopNiski.setSize(17,17);
		stopNiski.addChangeListener(this);
		add(stopNiski);
	}

	public final boolean waliduj()
	{
		return true;
	}

	public final String dajWymagane()
	{
		return wymagane;
	}

	public final void ustawWymagane(String wymagane)
	{
		this.wymagane=wymagane;
	}

	public final String ustawBlad()
	{
		stopZnaczny.setBackground(DaneGlobalne.kolorBledu);
		stopUmiarkowany.setBackground(DaneGlobalne.kolorBledu);
		stopNiski.setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}

	public final void usunBlad()
	{
		stopZnaczny.setBackground(DaneGlobalne.kolorKlienta);
		stopUmiarkowany.setBackground(DaneGlobalne.kolorKlienta);
		stopNiski.setBackground(DaneGlobalne.kolorKlienta);
	}

	public final String dajWartosc()
	{
		// If more than one box were ticked, the order Z, U, L decides which code is returned; none
		// ticked gives "".
		if (stopZnaczny.isSelected())
		{
			return "Z";
		}
		else if (stopUmiarkowany.isSelected())
		{
			return "U";
		}
		else if (stopNiski.isSelected())
		{
			return "L";
		}
		return "";
	}

	public final void ustawWartosc(String wartosc)
	{
		// Each box runs its own equality test, so null or an unknown code clears all three.
		stopZnaczny.setSelected("Z".equals(wartosc));
		stopUmiarkowany.setSelected("U".equals(wartosc));
		stopNiski.setSelected("L".equals(wartosc));
	}

	public final String dajXpath()
	{
		return xPath;
	}

	public final void ustawXPATH(String xPath)
	{
		this.xPath=xPath;
	}

	public final void setEnabled(boolean enabled)
	{
		// Reaches every child, the label included, and clears the error colours whether enabling
		// or disabling.
		for (int i=0; i<getComponentCount(); i++)
		{
			getComponent(i).setEnabled(enabled);
		}
		usunBlad();
	}

	public final void stateChanged(ChangeEvent e)
	{
		if (!aktualizacjaPol)
		{
			// Set before unticking the other boxes, because their setSelected fires stateChanged
			// on this listener again; the flag turns those nested calls into no-ops. Unticking a
			// box changes nothing else, so all three may end up empty.
			aktualizacjaPol=true;
			if (e.getSource()==stopZnaczny)
			{
				if (stopZnaczny.isSelected())
				{
					stopUmiarkowany.setSelected(false);
					stopNiski.setSelected(false);
				}
			}
			else if (e.getSource()==stopUmiarkowany)
			{
				if (stopUmiarkowany.isSelected())
				{
					stopZnaczny.setSelected(false);
					stopNiski.setSelected(false);
				}
			}
			else if (e.getSource()==stopNiski)
			{
				if (stopNiski.isSelected())
				{
					stopUmiarkowany.setSelected(false);
					stopZnaczny.setSelected(false);
				}
			}
			aktualizacjaPol=false;
		}
	}
}
