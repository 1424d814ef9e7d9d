/*
 * Offers four numbered choices, coded 0 to 3, as radio buttons in a one-column grid. It reports
 * the selected one as its code, or an empty string when nothing is selected. The constructor
 * builds the buttons and the button-to-code table with the four-argument PomocnikRadio.wypelnij
 * and makes no selection itself. Setting a value, error colouring and enabling follow the sibling
 * pattern through the table and over every child.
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

public class CLWielkoscPodmiotuInfopp extends JPanel implements IWalidacja, IWartoscPola{
    private static final String tekstBledu="Niepoprawna wartosc pola 'kategoria beneficjenta'";
    private Hashtable mnemoniki=null;
    private String xPath=null;
    private String wymagane=null;
    
    
    private String[] elementy=new String[]{"0|1) mikroprzedsiębiorstwo",
                                            "1|2) małe przedsiębiorstwo",
                                            "2|3) średnie przedsiębiorstwo",
                                            "3|4) przedsiębiorstwo inne niż wskazane w pkt 1-3"
    };
    
    /** Creates a new instance of CLWielkoscPodmiotuInfopp */
    public CLWielkoscPodmiotuInfopp() {
        
        setBackground(DaneGlobalne.kolorKlienta);
        setLayout(new GridLayout (5,1));
        // Uses the four-argument overload; no ustawElement call follows, so the starting selection
        // is whatever this call leaves.
        mnemoniki=PomocnikRadio.wypelnij(this, elementy, false,false);
       
        
    }
    
    public String dajWartosc(){
        String wartosc="";
        // Hashtable.get throws NullPointerException on a null key, so the empty string is returned
        // before the lookup when no button is selected.
        if(PomocnikRadio.dajWybranyId(this)==null)
            return "";
        // The earlier check covers only a null id; an id missing from the table still makes get
        // return null here.
        wartosc = (String) mnemoniki.get(PomocnikRadio.dajWybranyId(this));
        return wartosc;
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
    
    public void setEnabled(boolean enabled){
        for(int i=0;i<this.getComponentCount();i++){
            this.getComponent(i).setEnabled(enabled);
        }
    }
    
}
