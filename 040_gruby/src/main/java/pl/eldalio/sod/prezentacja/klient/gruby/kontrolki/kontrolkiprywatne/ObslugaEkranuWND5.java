/*
 * Keeps related checkboxes on a form consistent as the user clicks them. The screen passes its
 * fields in through the ustaw... setters and registers this object as their action listener, so
 * every field read must be set before the first event or that event throws NullPointerException.
 * Clicks on IWartoscPola sources are routed by XPath, so that czyPapierowo and czyElektronicznie
 * are never both ticked, and neither are the two info...Pomocy fields. Clicks on other checkboxes
 * recompute whether adresTakiSam is ticked and enabled, from czyPelnomocnik and the global
 * "adresJak" parameter.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class ObslugaEkranuWND5 implements ActionListener, DocumentListener
{
	/**
	 * When one of these four needs clearing it is cast to JCheckBox, so each must be a JCheckBox
	 * that also implements IWartoscPola.
	 */
	private IWartoscPola czyPapierowo = null;
	private IWartoscPola czyElektronicznie = null;
	private IWartoscPola infoOOtrzymanejPomocy = null;
	private IWartoscPola infoONieotrzymanejPomocy = null;
	
	/**
	 * adresTakiSam is cast to JCheckBox and clicked from code, so it must be a JCheckBox
	 * implementing IWartoscPola; czyPelnomocnik is only read through dajWartosc.
	 */
	private IWartoscPola adresTakiSam = null;
	private IWartoscPola czyPelnomocnik = null;

	private IWartoscPola statusPracodawcyZAZ = null;	
	private IWartoscPola statusPracodawcyZPC = null;	
	private IWartoscPola statusPracodawcyIP = null;	

	public IWartoscPola dajStatusPracodawcyZAZ()
	{
		return statusPracodawcyZAZ;
	}

	public IWartoscPola dajStatusPracodawcyZPC()
	{
		return statusPracodawcyZPC;
	}

	public IWartoscPola dajStatusPracodawcyIP()
	{
		return statusPracodawcyIP;
	}

	public void ustawStatusPracodawcyZAZ(IWartoscPola iwp)
	{
		this.statusPracodawcyZAZ = iwp;
	}

	public void ustawStatusPracodawcyZPC(IWartoscPola iwp)
	{
		this.statusPracodawcyZPC = iwp;
	}

	public void ustawStatusPracodawcyIP(IWartoscPola iwp)
	{
		this.statusPracodawcyIP = iwp;
	}

	/**
	 * @return the adresTakiSam
	 */
	public IWartoscPola dajAdresTakiSam()
	{
		return adresTakiSam;
	}

	/**
	 * @return the czyPelnomocnik
	 */
	public IWartoscPola dajCzyPelnomocnik()
	{
		return czyPelnomocnik;
	}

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
	 * @param iwp the adresTakiSam to set
	 */
	public void ustawAdresTakiSam(IWartoscPola iwp)
	{
		this.adresTakiSam = iwp;
	}


	/**
	 * @param iwp the czyPelnomocnik to set
	 */
	public void ustawCzyPelnomocnik(IWartoscPola iwp)
	{
		this.czyPelnomocnik = iwp;
	}


	@Override
	public void insertUpdate(DocumentEvent e)
	{
	}


	@Override
	public void removeUpdate(DocumentEvent e)
	{
	}


	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The IWartoscPola test comes first, so a source that is also a JCheckBox is handled by
		// XPath here and never runs the address rule.
		if (e.getSource() instanceof IWartoscPola)
		{
			IWartoscPola iwp = (IWartoscPola) e.getSource();
			if ("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo".equals(iwp.dajXpath()))
			{
				// Both read "T" only right after the clicked box was ticked while its partner was
				// already ticked; ticking czyElektronicznie while czyPapierowo is "T" is handled
				// by the next branch and unticks czyPapierowo. setSelected fires no ActionEvent,
				// so no re-entry happens.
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
				// Same exclusion for the help pair: whichever info...Pomocy field was ticked last
				// stays, and the other is cleared.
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
			else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZAZ".equals(iwp.dajXpath()))
			{
				
			}
			else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZPC".equals(iwp.dajXpath()))
			{
				
			}
			else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP".equals(iwp.dajXpath()))
			{
				
			}
		}
		else if (e.getSource() instanceof JCheckBox)
		{
			JCheckBox checkBox = (JCheckBox) e.getSource();
			JCheckBox czyAdres = (JCheckBox) adresTakiSam;
			// Whichever checkbox fired, the result depends only on current values, so repeated
			// events give the same state. doClick makes the address box's listeners run as for a
			// user click, and it must come before setEnabled(false), since doClick on a disabled
			// button does nothing.
			if ("T".equals(czyPelnomocnik.dajWartosc()))
			{
				if("T".equals(dajAdresTakiSam().dajWartosc()))
				{
					czyAdres.doClick();
				}
				czyAdres.setEnabled(false);
			}
			else
			{
				// Enabling first lets the following doClick take effect; otherwise a box disabled
				// by the branch above would ignore the click. With adresJak "T", czyPelnomocnik
				// "N" and the box unticked, this ticks it again.
				czyAdres.setEnabled(true);
				if("T".equals(DaneGlobalne.parametryPrac.dajParametr("adresJak")) && !"T".equals(dajAdresTakiSam().dajWartosc()))
				{
					czyAdres.doClick();
				}
			}
		}
	}

}
