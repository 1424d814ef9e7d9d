/*
 * A Swing panel of radio buttons for choosing sex, built by PomocnikRadio from the code|label
 * entries in elementy. The Hashtable that the helper returns links the selected button id to a
 * stored value. dajWartosc reads the selection through it, and ustawWartosc passes a value and the
 * same table back to the helper to select a button. Error marking, error clearing and enabling are
 * applied to each child component rather than to the panel.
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
<p>
</p><p>Kontrolka wyboru płci - zawiera dwie opcje - kobieta i mężczyzna</p>
 */
public class CLPlec extends JPanel implements IWalidacja,IWartoscPola {
  private String xPath = null;
  private String wymagane = null;
  private String tekstBledu = "Niepoprawny format pola 'p\u0142e\u0107'";
  private static final String [] elementy = new String[]{
                                               "K|Kobieta",
                                               "M|M\u0119\u017cczyzna "
                                               };
  private Hashtable mnemoniki = null;
  /**
 * Konstruktor kontrolki
 */
  public CLPlec(){
    setBackground(DaneGlobalne.kolorTlaGk);
    setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    // The instanceof test checks the runtime class, so a CLPlecSOD4 under construction passes
    // false as the last flag and every other instance passes true; this is the only place the
    // subclass behaves differently.
    mnemoniki = PomocnikRadio.wypelnij(this,elementy,false,!(this instanceof CLPlecSOD4));
  }
  
  public String dajWartosc() {
    Object wybrany = PomocnikRadio.dajWybranyId(this);
    // With nothing selected the method returns an empty string, and this guard also keeps a null
    // key away from Hashtable.get, which would throw NullPointerException.
    if(wybrany==null) return "";
    return (String)mnemoniki.get(wybrany);
  }
  /**
   * Any state is accepted, including no selection.
   */
  public boolean waliduj(){
    return true;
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
  public String ustawBlad(){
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
   * Only the children are enabled or disabled; super.setEnabled is not called, so the panel's own
   * enabled flag stays as it was.
   */
  public void setEnabled(boolean value){
    for(int i=0;i<this.getComponentCount();i++){
       Component comp = this.getComponent(i);
       comp.setEnabled(value);
    }
  }
}
