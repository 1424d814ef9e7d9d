/*
 * Offers four choices, coded 0 to 3, as radio buttons stacked in a one-column grid and reports the
 * chosen one as its code string. The constructor builds the buttons and the button-to-code table
 * through PomocnikRadio, then asks it to select code 1. dajWartosc and ustawWartosc both work
 * through that table; ustawBlad, usunBlad and setEnabled act on every child.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

public class CLWielkoscPodmiotu extends JPanel implements IWalidacja, IWartoscPola{
    private static final String tekstBledu="Niepoprawna wartosc pola 'kategoria beneficjenta'";
    private Hashtable mnemoniki=null;
    private String xPath=null;
    private String wymagane=null;
    
    
    /**
     * Codes 0 to 3 come before the bar; the constructor's ustawElement call uses code 1 from this
     * list.
     */
    private String[] elementy=new String[]{"0|Mikroprzedsiębiorstwo",
                                            "1|małe przedsiębiorstwo",
                                            "2|średnie przedsiębiorstwo",
                                            "3|inne przedsiębiorstwo"
    };
    
    /** Creates a new instance of CLWielkoscPodmiotu */
    public CLWielkoscPodmiotu() {
        
        setBackground(DaneGlobalne.kolorKlienta);
        // A single column stacks the buttons vertically, each row the same height.
        setLayout(new GridLayout (5,1));
        mnemoniki=PomocnikRadio.wypelnij(this, elementy, false);
        // Must follow wypelnij, because mnemoniki is only set by that call and is passed here; it
        // asks PomocnikRadio to select the entry coded 1.
        PomocnikRadio.ustawElement(this,"1",mnemoniki);
        
        
    }
    
    public String dajWartosc(){
        return(String) mnemoniki.get(PomocnikRadio.dajWybranyId(this));
    }
    
    public boolean  waliduj(){
        return true;
    }
    
    public void ustawXPATH(String xPath){
        this.xPath=xPath;
    }
    
    public void ustawWartosc(String wartosc){
        PomocnikRadio.ustawElement(this,wartosc,mnemoniki);
    }
    
    public String dajXpath(){
        return xPath;
    }
    
    public String dajWymagane(){
        return wymagane;
    }
    
    public void ustawWymagane(String wymagane){
        this.wymagane=wymagane;        
    }
    
    public String ustawBlad(){
        for(int i=0;i<this.getComponentCount();i++){
            this.getComponent(i).setForeground(Color.RED);            
        }
        return tekstBledu;
    }
    
    public void usunBlad(){
        for(int i=0;i<this.getComponentCount();i++){
            this.getComponent(i).setForeground(DaneGlobalne.kolorFont);
        }
    }
    
    /**
     * Only children are toggled; super.setEnabled is not called, so the panel's own enabled flag
     * stays as it was.
     */
    public void setEnabled(boolean enabled){
        for(int i=0;i<this.getComponentCount();i++){
            this.getComponent(i).setEnabled(enabled);
        }
    }
    
}
