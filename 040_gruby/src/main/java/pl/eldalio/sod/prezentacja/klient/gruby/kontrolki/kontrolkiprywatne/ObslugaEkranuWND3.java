/*
 * Keeps related checkboxes on a form consistent as the user clicks them. The screen passes its
 * fields in through the ustaw... setters and registers this object as their action listener. Every
 * field that actionPerformed reads must be set before the first event, or that event throws
 * NullPointerException. Sources that implement IWartoscPola are routed by XPath, so that
 * czyPapierowo and czyElektronicznie are never both ticked, and neither are the two info...Pomocy
 * fields. Plain checkboxes named "TAK" or "NIE" enable or disable miejscaPracyNiePowstaly from the
 * czyPrzyrostNetto value.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class ObslugaEkranuWND3 implements ActionListener
{
	/**
	 * Each field except czyPrzyrostNetto is cast to JCheckBox in actionPerformed, so those five
	 * must be JCheckBox instances that also implement IWartoscPola; czyPrzyrostNetto only needs
	 * dajWartosc.
	 */
	private IWartoscPola czyPrzyrostNetto = null;
	private IWartoscPola czyPapierowo = null;
	private IWartoscPola czyElektronicznie = null;
	private IWartoscPola infoOOtrzymanejPomocy = null;
	private IWartoscPola infoONieotrzymanejPomocy = null;
	private IWartoscPola miejscaPracyNiePowstaly = null;
	

	/**
	 * @return the czyPapierowo
	 */
	public IWartoscPola dajCzyPapierowo()
	{
		return czyPapierowo;
	}


	/**
	 * @param iwp the czyPapierowo to set
	 */
	public void ustawCzyPapierowo(IWartoscPola iwp)
	{
		this.czyPapierowo = iwp;
	}


	/**
	 * @return the czyElektronicznie
	 */
	public IWartoscPola dajCzyElektornicznie()
	{
		return czyElektronicznie;
	}


	/**
	 * @param iwp the czyElektronicznie to set
	 */
	public void ustawCzyElektronicznie(IWartoscPola iwp)
	{
		this.czyElektronicznie = iwp;
	}


	/**
	 * @return the infoOOtrzymanejPomocy
	 */
	public IWartoscPola dajInfoOOtrzymanejPomocy()
	{
		return infoOOtrzymanejPomocy;
	}


	/**
	 * @param iwp the infoOOtrzymanejPomocy to set
	 */
	public void ustawInfoOOtrzymanejPomocy(IWartoscPola iwp)
	{
		this.infoOOtrzymanejPomocy = iwp;
	}


	/**
	 * @return the infoONieotrzymanejPomocy
	 */
	public IWartoscPola dajInfoONieotrzymanejPomocy()
	{
		return infoONieotrzymanejPomocy;
	}


	/**
	 * @param iwp the infoONieotrzymanejPomocy to set
	 */
	public void ustawInfoONieotrzymanejPomocy(IWartoscPola iwp)
	{
		this.infoONieotrzymanejPomocy = iwp;
	}


	/**
	 * @return the czyPrzyrostNetto
	 */
	public IWartoscPola dajPrzyrostNetto()
	{
		return czyPrzyrostNetto;
	}


	/**
	 * @param iwp the czyPrzyrostNetto to set
	 */
	public void ustawPrzyrostNetto(IWartoscPola iwp)
	{
		this.czyPrzyrostNetto = iwp;
	}


	/**
	 * @return the miejscaPracyNiePowstaly
	 */
	public IWartoscPola dajMiejscaPracyNiePowstaly()
	{
		return miejscaPracyNiePowstaly;
	}


	/**
	 * @param iwp the miejscaPracyNiePowstaly to set
	 */
	public void ustawMiejscaPracyNiePowstaly(IWartoscPola iwp)
	{
		this.miejscaPracyNiePowstaly = iwp;
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{
		// IWartoscPola is tested first, so a component that is both a JCheckBox and an
		// IWartoscPola always lands here and never reaches the TAK/NIE branch.
		if (e.getSource() instanceof IWartoscPola)
		{
			IWartoscPola iwp = (IWartoscPola) e.getSource();
			// Both values read "T" only when the box just clicked was ticked while the other was
			// already ticked; ticking czyPapierowo while czyElektronicznie is "T" unticks
			// czyElektronicznie. setSelected fires no ActionEvent, so this listener is not
			// re-entered.
			if ("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo".equals(iwp.dajXpath()))
			{
				if ("T".equals(czyElektronicznie.dajWartosc()) && "T".equals(czyPapierowo.dajWartosc()))
				{
					JCheckBox elektronicznie = (JCheckBox) czyElektronicznie;
					elektronicznie.setSelected(false);
				}
			}
			else if ("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyElektronicznie".equals(iwp.dajXpath()))
			{
				if ("T".equals(czyPapierowo.dajWartosc()) && "T".equals(czyElektronicznie.dajWartosc()))
				{
					JCheckBox papierowo = (JCheckBox) czyPapierowo;
					papierowo.setSelected(false);
				}
			}
			else if ("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy".equals(iwp.dajXpath()))
			{
				// Same rule for the help pair: ticking infoOOtrzymanejPomocy clears
				// infoONieotrzymanejPomocy, and the next branch does the reverse.
				if ("T".equals(infoONieotrzymanejPomocy.dajWartosc()) && "T".equals(infoOOtrzymanejPomocy.dajWartosc()))
				{
					JCheckBox infoONieotrzPomocy = (JCheckBox) infoONieotrzymanejPomocy;
					infoONieotrzPomocy.setSelected(false);
				}
			}
			else if ("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy".equals(iwp.dajXpath()))
			{
				if ("T".equals(infoOOtrzymanejPomocy.dajWartosc()) && "T".equals(infoONieotrzymanejPomocy.dajWartosc()))
				{
					JCheckBox infoOOtrzPomocy = (JCheckBox) infoOOtrzymanejPomocy;
					infoOOtrzPomocy.setSelected(false);
				}
			}
		}
		else if (e.getSource() instanceof JCheckBox)
		{
			// These checkboxes are told apart only by component name, so the screen must name them
			// exactly "TAK" and "NIE".
			JCheckBox checkBox = (JCheckBox) e.getSource();
			JCheckBox miejscaPracy = (JCheckBox) miejscaPracyNiePowstaly;
			if ("TAK".equals(checkBox.getName()))
			{
				// A "T" value both disables and unticks the box, so no tick is left behind on a
				// disabled control; any other value, including null, re-enables it.
				if ("T".equals(czyPrzyrostNetto.dajWartosc()))
				{
					miejscaPracy.setEnabled(false);
					miejscaPracy.setSelected(false);
				}
				else
				{
					miejscaPracy.setEnabled(true);
				}
			}
			else if ("NIE".equals(checkBox.getName()))
			{
				// The "NIE" box never disables anything; it re-enables only when the value reads
				// "N".
				if ("N".equals(czyPrzyrostNetto.dajWartosc()))
				{
					miejscaPracy.setEnabled(true);
				}
			}
		}
	}
}
