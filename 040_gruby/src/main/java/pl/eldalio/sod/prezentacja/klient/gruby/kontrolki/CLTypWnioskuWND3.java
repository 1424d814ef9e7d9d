/*
 * Offers a choice between two request kinds as radio buttons on a left-aligned panel and turns the
 * selected button into its code. The constructor passes the static code|label list to
 * PomocnikRadio.wypelnij and keeps the returned table in mnemoniki. dajWartosc, ustawWartosc and
 * getKorektaRadio all read that table afterwards. ustawBlad and usunBlad swap the text colour of
 * every child, while xPath and wymagane are only stored for callers.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

public class CLTypWnioskuWND3 extends JPanel implements IWalidacja,IWartoscPola{
     private String xPath=null;
    private String wymagane=null;
    private String tekstBledu="Niepoprawna wartość rodzaju informacji";
    /**
     * Each entry is code|label; getKorektaRadio finds its button by the code K, so renaming that
     * code here breaks that lookup.
     */
    private static final String[] elementy= new String[]{"Z|2. Dotyczący miesięcznego dofinansowania",
                                                        "K|3. Korygujący",};
    private Hashtable mnemoniki=null;
    
    
    
    
  
    public CLTypWnioskuWND3(){
        setBackground(DaneGlobalne.kolorTlaGk);
        this.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        mnemoniki=PomocnikRadio.wypelnij(this, elementy, false);
       
    }
    
    
    public final String dajWartosc() {
       return(String) mnemoniki.get(PomocnikRadio.dajWybranyId(this));
    }

    
    public final boolean waliduj() {
        return true;
    }

    
    public final void ustawXPATH(String xPath) {
        this.xPath=xPath;
    } 
    
    
    
    public final void ustawWartosc(String wartosc) {
        PomocnikRadio.ustawElement(this, wartosc,mnemoniki);
    }
    
    public final String dajXpath() {
        return xPath;
    }
    
    public final String dajWymagane() {
        return wymagane;
         
    }
    
    public final void ustawWymagane(String wymagane) {
        this.wymagane=wymagane;
        
    }
    
    public final String ustawBlad() {
        for (int i = 0; i < this.getComponentCount(); i++)  {
		this.getComponent(i).setForeground(Color.RED);
            }
        return tekstBledu;
        
    } 
    
    public final void usunBlad() {
     	for (int i = 0; i < this.getComponentCount(); i++)  {
		this.getComponent(i).setForeground(DaneGlobalne.kolorFont);
            }
    } 
    
    /**
     * Only the child buttons change state; super.setEnabled is not called, so the panel's own
     * isEnabled() keeps its earlier value.
     */
    public final void setEnabled(boolean enabled)  {
        
	for (int i = 0; i < this.getComponentCount(); i++)  {
		getComponent(i).setEnabled(enabled);
		}
        
    } 
    
    /**
     * Walks every table entry and returns the first key that is a JRadioButton mapped to the
     * String K. Hashtable gives no fixed iteration order, so if several entries qualify any of
     * them may come back. With none, the still-null korekta is returned.
     */
    public JRadioButton getKorektaRadio(){
        JRadioButton korekta=null;
        
        Object obiekt=null;          
        for (Object zmienna : mnemoniki.keySet()) {
           obiekt=mnemoniki.get(zmienna); 
           if ((obiekt instanceof String) && (((String)obiekt).equals("K"))){
                if (zmienna instanceof JRadioButton){
                    return (JRadioButton)zmienna;    
                }
            }       
        }
        return korekta;
    }
    
}
