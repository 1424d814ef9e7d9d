/*
 * A panel of check boxes for the basis of obtaining or losing a status, filled by PomocnikCheckBox
 * from code|label entries whose labels use HTML to break lines. The helper returns a Hashtable
 * keyed by JCheckBox, and dajWartosc uses it to turn the chosen box into its value. ustawWartosc
 * hands a value and the same table back to the helper. Unlike the radio controls beside it,
 * waliduj rejects an empty result, and the error state recolours each child's foreground.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCheckBox;

/**
 * <p>
 * </p><p>Kontrolka podstawy ustalenia stopnia/utraty stopnia niepełnosprawnosci             </p>
 */
public class CLPodstawaUzyskania extends JPanel implements IWalidacja,IWartoscPola{
  private String xPath = null;
  private String wymagane = null;
  private String tekstBledu = "Niepoprawna wartosc pola 'podstawa uzyskania lub utraty statusu'";
  private static final String [] elementy = new String[]{"1|<html>Decyzja Pe\u0142nomocnika Rz\u0105du do<br>Spraw Os\u00f3b Niepe\u0142nosprawnych</html>",
                                               "2|<html>Decyzja wojewody</html>"
                                              };
  private Hashtable mnemoniki = null;

  /**
 * Konstruktor kontrolki
 */
  public CLPodstawaUzyskania(){
    super();
    this.setBackground(DaneGlobalne.kolorKlienta);
    this.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    mnemoniki = PomocnikCheckBox.wypelnij(this,elementy);
    // This call must come after mnemoniki is assigned because ustawElement needs the table; an
    // empty value sets the starting state through the same path that later updates use.
    this.ustawWartosc("");
  }

  public String dajWartosc() {
    JCheckBox opcja = PomocnikCheckBox.dajWybranyId(this);
    // When no box is chosen the result is an empty string, and that is what makes waliduj return
    // false.
    if(opcja==null) return "";

    return (String)mnemoniki.get(opcja);
  }

  public boolean waliduj(){
    // The control is valid only when dajWartosc gives a non-empty string.
    return !"".equals(this.dajWartosc());
  }

  public void ustawXPATH(String xPATH){
    this.xPath = xPATH;
  }

  public void ustawWartosc(String wartosc){
    PomocnikCheckBox.ustawElement(this,wartosc,mnemoniki);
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

  public String ustawBlad(){
   for(int i=0;i<this.getComponentCount();i++){Component comp = this.getComponent(i);comp.setForeground(Color.RED);}
   return this.tekstBledu;
  }

  public void usunBlad(){
   for(int i=0;i<this.getComponentCount();i++){Component comp = this.getComponent(i);comp.setForeground(DaneGlobalne.kolorFont);}
  }

  public void setEnabled(boolean value){
    for(int i=0;i<this.getComponentCount();i++){
       Component comp = this.getComponent(i);
       comp.setEnabled(value);
    }
  }
}
