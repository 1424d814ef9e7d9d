/*
 * Offers two request kinds as radio buttons on a gap-free, left-aligned panel and maps the
 * selected button to its code through the mnemoniki table that the constructor gets from
 * PomocnikRadio.wypelnij. ustawWartosc goes the other way, handing a code and the same table back
 * to PomocnikRadio to select a button. waliduj accepts any state, ustawBlad colours every child
 * red and returns the fixed message, and usunBlad restores DaneGlobalne.kolorFont.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Hashtable;

import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

public class CLTypWnioskuWNUA extends JPanel implements IWalidacja,IWartoscPola {
  
    private String xPath=null;
    private String wymagane=null;
    private String tekstBledu="Niepoprawna wartość rodzaju informacji";
    private static final String[] elementy= new String[]{"Z|2. Dotyczący refundacji",
                                                        "K|3. Korygujący"};
    private Hashtable mnemoniki=null;
    
    
    
    /** Creates a new instance of CLTypWnioskuWNUA */
    public CLTypWnioskuWNUA() {
        setBackground(DaneGlobalne.kolorTlaGk);
        this.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        mnemoniki=PomocnikRadio.wypelnij(this, elementy, false);
       
    }
    
    
    public final String dajWartosc() {
        // Asks PomocnikRadio which button is chosen and looks that key up in the table; the cast
        // assumes its values are Strings.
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
     * Enables or disables each child button; the panel's own enabled flag is left untouched
     * because super.setEnabled is not called.
     */
    public final void setEnabled(boolean enabled)  {
        
	for (int i = 0; i < this.getComponentCount(); i++)  {
		getComponent(i).setEnabled(enabled);
		}
        
    }

    
    
}
