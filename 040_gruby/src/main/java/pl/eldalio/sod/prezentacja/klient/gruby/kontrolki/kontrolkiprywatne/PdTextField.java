/*
 * A Swing text field that gives every instance the shared border and font colours from
 * DaneGlobalne and registers PomocnikTooltip's focus-lost tooltip handling in each constructor.
 * Changing the editable or enabled state also swaps the background between white and a fixed muted
 * colour, so read-only or disabled fields look different.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikTooltip;

public class PdTextField extends JTextField{
  /**Zmiana koloru przy w³¹czeniu/wy³¹czeniu kontrolki
  */
  @Override
  public void setEditable(boolean edytowalny)
  {
    super.setEditable(edytowalny);

    // Both setters use the same colour rule, so whichever runs last sets the background. For
    // example, setEnabled(true) after setEditable(false) turns the field white again while it
    // stays read-only.
    if(edytowalny)
      setBackground(java.awt.Color.WHITE);
    else
      setBackground(new java.awt.Color(246,244,232));
  }//setEditable

  /**Zmiana koloru przy w³¹czeniu/wy³¹czeniu kontrolki
  */
  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);

    if(enabled)
      setBackground(java.awt.Color.WHITE);
    else
      setBackground(new java.awt.Color(246,244,232));
  }//setEnabled

	/**
	* Kontruktor z pdtextem
	*/
	public PdTextField(String tekst){
		super(tekst);
		// The three setup steps are repeated in every constructor, so any change must be made in
		// all three.
		setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		setForeground(DaneGlobalne.kolorFont);
		PomocnikTooltip.addDisableTooltipOnFocusLost(this);
	}

	/**
	* Konstruktor z kolumnami
	*/
	public PdTextField(int kolumny){
		super(kolumny);
		setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		setForeground(DaneGlobalne.kolorFont);
		PomocnikTooltip.addDisableTooltipOnFocusLost(this);
	}

	/**
	* Standardowy konstruktor
	*/
	public PdTextField(){
		super();
		setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		setForeground(DaneGlobalne.kolorFont);
		PomocnikTooltip.addDisableTooltipOnFocusLost(this);
	}
}
