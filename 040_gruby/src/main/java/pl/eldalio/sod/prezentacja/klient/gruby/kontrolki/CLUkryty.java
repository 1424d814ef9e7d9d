/*
 * Holds a form value with no on-screen control: a JComponent whose string value, xPath and
 * wymagane are stored and returned exactly as set.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.JComponent;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;

public class CLUkryty extends JComponent implements IWartoscPola {
    /**
     * wartosc and wymagane start as empty strings, while xPath stays null until ustawXPATH is
     * called.
     */
    private String wartosc="";
    private String xPath=null;
    private String wymagane="";
       
    public String dajWartosc(){
        return wartosc;
    }
    
    public void ustawWartosc(String wartosc) {
        this.wartosc=wartosc;
    }
    
    public String dajXpath(){
        return xPath;
    }
    
    public void ustawXPATH(String xPath) {
        this.xPath=xPath;
    }
    
    public String dajWymagane(){
        return wymagane;
    }
    
    public void ustawWymagane(String wymagane) {
        this.wymagane=wymagane;
    } 
      
}
