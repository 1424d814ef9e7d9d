/*
 * A radio-button panel for the basis of employment with two options, built by PomocnikRadio from
 * code|label entries whose HTML labels wrap and pad the text. The returned Hashtable links the
 * selected button id to its value; dajWartosc reads through it, and ustawWartosc passes a value
 * and the table to the helper to select a button. waliduj accepts any state. The error colour, its
 * reset and enabling are applied to each child component.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Hashtable;

import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

/**
 * <p>
 * </p><p>Kontrolka podstawy zatrudnienia      </p>
 */
public class CLPodstawaZatrudnienia extends JPanel implements IWalidacja,IWartoscPola {
  private String xPath = null;
  private String wymagane = null;
  private String tekstBledu = "Niepoprawny format podstawy zatrudnienia";
  private static final String [] elementy = new String[]{
                "1|<html>1. Umowa o prac\u0119, sp\u00f3\u0142dzielcza<br>&nbsp;&nbsp;&nbsp;umowa o prac\u0119, powo\u0142anie, wyb\u00f3r,<br>&nbsp;&nbsp;&nbsp;mianowanie</html>",
                "2|<html>2. Umowa o prac\u0119 nak\u0142adcz\u0105&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</html>"
                                                };
  private Hashtable mnemoniki = null;
  /**
 * Konstruktor kontrolki
 */
  public CLPodstawaZatrudnienia() {
    setBackground(DaneGlobalne.kolorEdycji);
    setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    // The resulting table is what both dajWartosc and ustawWartosc depend on;
    // CLPodstawaZatrudnienia2 keeps a separate table of its own because this field is private.
    mnemoniki = PomocnikRadio.wypelnij(this,elementy,false);
  }
  public boolean waliduj(){
    return true;
  }
  public String dajWartosc(){
    return (String)mnemoniki.get(PomocnikRadio.dajWybranyId(this));
  }
  public void ustawXPATH(String xPATH){
    this.xPath = xPATH;
  }
  public void ustawWartosc(String wartosc){
    PomocnikRadio.ustawElement(this,wartosc,mnemoniki);
  }
  public String dajXpath(){
    return this.xPath;
  }
  public String dajWymagane(){
    return this.wymagane;
  }
  public void ustawWymagane(String wymagane){
    this.wymagane = wymagane;
  }
  public String ustawBlad() {
    for(int i=0;i<this.getComponentCount();i++){
       Component comp = this.getComponent(i);
       comp.setForeground(Color.RED);
    }
    return this.tekstBledu;
  }
  public void usunBlad(){
    for(int i=0;i<this.getComponentCount();i++){
       Component comp = this.getComponent(i);
       comp.setForeground(DaneGlobalne.kolorFont);
    }
  }

  /**
   * Only the child buttons change state; super.setEnabled is not called, so the panel's own
   * enabled flag is left unchanged.
   */
  public void setEnabled(boolean value){
    for(int i=0;i<this.getComponentCount();i++){
       Component comp = this.getComponent(i);
       comp.setEnabled(value);
    }
  }
}
