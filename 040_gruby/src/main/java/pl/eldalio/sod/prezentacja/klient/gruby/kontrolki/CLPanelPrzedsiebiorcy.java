/*
 * A Swing button that, when clicked, places a new NIP row panel at its own position in its parent
 * panel. It then moves itself and every sibling below it downward, and enlarges the parent, the
 * grandparent and the vertical scroll range. ileWierszy counts the rows added, and dajXpath
 * reports that count. As a form field it has no value of its own and always passes validation, and
 * it only changes colour to show an error. dajKomponenty and dajXPathy walk the sibling panels to
 * gather their CLPoleTekstowe fields or those fields' paths.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Przycisk dodający do panelu kolejne wiersze z NIP-ami przedsiębiorców.
 *
 */
public class CLPanelPrzedsiebiorcy extends JButton implements IWalidacja, IWartoscPola, ActionListener{

    /** Przesunięcie dla wyrównania wierszy na panelach wyświetlonych dynamicznie */
    private static final int przesuniecie = 80;
    
    /** Ile wierszy aktualnie jest na panelu */
    public int ileWierszy = 0;
    
    /**
     * Konstruktor.
     *
     */
    public CLPanelPrzedsiebiorcy(){
        super();
        setText("Dodaj");
        setBackground(DaneGlobalne.kolorKlienta);
        // The button starts disabled, so clicks add no rows until setEnabled(true) is called.
        setEnabled(false);
        addActionListener(this);
    }    
    
    @Override
    public boolean waliduj() {
        // The button holds no input, so there is nothing to reject.
        return true;
    }

    @Override
    public String dajWymagane() {
        return null;
    }

    @Override
    public void ustawWymagane(String wymagane) {
        //do nothing
    }

    @Override
    public String ustawBlad() {
        setBackground(DaneGlobalne.kolorBledu);
        return "Błąd walidacji";
    }

    @Override
    public void usunBlad() {
        setBackground(DaneGlobalne.kolorKlienta);
    }
    
    public void setEnabled(boolean b){
        super.setEnabled(b);
    }
    
    /**
     * Przesuwa w dół komponenty znajdujace sie pod kontrolka
     *
     * @param element komponent, którego panel jest przetwarzany
     * @param ile jak dalece przesuwac
     */
    private void przesunPodElementem(Component element, int ile) {
        JPanel parent = (JPanel) element.getParent();
        Component[] komponenty = parent.getComponents();
        for (int i = 0; i < komponenty.length; i++) {
            // The comparison uses this button's Y, not element's, and needs a strictly greater Y,
            // so the button itself and anything level with it stay put.
            if (komponenty[i].getY() > getY()) {
        		komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() + ile);
            }
        }        
        // When called from dodajWierszPomocy, the parent was already enlarged by 80 there, so each
        // added row grows it by 160 in total.
        parent.setSize(parent.getWidth(), parent.getHeight() + ile);
    }
    
    /**
     * Dodaje panel z kolejnym wierszem NIP
     * Przesuwa pozostałe komponenty by się zmieściło miejsce
     *
     * @param czyAkcjaZPrzycisku czy wiersz dodawany jest kliknięciem przycisku
     */
    public void dodajWierszPomocy(boolean czyAkcjaZPrzycisku){
        ileWierszy ++;
        int wysWiersza = 80;
        JPanel par = (JPanel)getParent();
        // The layout is assumed to be button, panel, intermediate container, then
        // CLObszarPrzewijalny; any other nesting throws ClassCastException here.
        CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)par.getParent().getParent();
        
        //zwiekszam wysokosc panelu i okolicznych containerow
        par.setSize(par.getWidth(), par.getHeight()+przesuniecie);
        par.getParent().setSize(par.getParent().getWidth(), par.getParent().getHeight()+przesuniecie);
        // The scroll maximum is raised by the same 80 pixels, so the enlarged area can be scrolled
        // into view.
        obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()+przesuniecie);

        // This runs while the button is still at its old Y, so only the components below it are
        // shifted down.
        przesunPodElementem(this, przesuniecie);
        
        CLPanelNipPrzedsiebiorcy panel = new CLPanelNipPrzedsiebiorcy(ileWierszy,czyAkcjaZPrzycisku);
        par.add(panel);
        int locx = getLocation().x;
        int locy = getLocation().y;
        // The new row takes the button's old spot. For example, with the button at y=200, the row
        // goes to 200 and the button to 280, while a sibling at 250 was already moved to 330.
        panel.setLocation(locx,locy);        
        setLocation(locx,locy+wysWiersza);
        par.repaint();
    }   

    public void actionPerformed(ActionEvent e) {
            dodajWierszPomocy(true);
    }
    
    public String dajWartosc(){
        return "";
    }
    
    public String dajXpath(){
        // The path is just the row count as text, so after three rows it is "3".
        String xPath = String.valueOf(ileWierszy);
        return xPath;
    }
    
    public void ustawWartosc(String wartosc){
        //do nothing
    }

    public void ustawXPATH(String path){
        //do nothing
    }
    
    /**
     * Zbiera komponenty z panelu i zwraca je w tablicy
     * @return komponenty
     */
    public Component[] dajKomponenty(){
        // This is a fixed array of 5000 slots; the slots after the last collected field stay null.
        Component[] doZwrotu = new Component[5000];
        Component[] komponenty = getParent().getComponents();
        Container subContainer;
        int ile=0;
        
        for(int i=0;i<komponenty.length;i++){
            // Only the NIP row panels are searched, and only their direct CLPoleTekstowe children
            // are taken, in component order.
            if((komponenty[i] instanceof Container) && (komponenty[i] instanceof CLPanelNipPrzedsiebiorcy)){
                subContainer = (Container)komponenty[i];
                Component[] subKomponenty = subContainer.getComponents();
                for(int j=0;j<subKomponenty.length; j++){
                    if(subKomponenty[j] instanceof CLPoleTekstowe){
                        doZwrotu[ile]=subKomponenty[j];
                        ile++;
                    }           
                }         
            }            
        }
        return doZwrotu;
    }
    
    /**
     * Zbiera Xpathy komponent z panelu i zwraca je w tablicy
     * @return xPathy pól
     */
    public String[] dajXPathy(){
        String[] xPathy = new String[5000];
        int ile = 0;
        Component[] komponenty = getParent().getComponents();
        Container subContainer;        
        for(int i=0;i<komponenty.length;i++){
            // Unlike dajComponenty, this accepts any Container sibling, so text fields in sibling
            // panels other than NIP rows are included as well.
            if(komponenty[i] instanceof Container){
                subContainer = (Container)komponenty[i];
                Component[] subKomponenty = subContainer.getComponents();
                for(int j=0;j<subKomponenty.length; j++){
                    if(subKomponenty[j] instanceof CLPoleTekstowe){
                        // The paths come back in the parent's component order, with null in the
                        // slots that are not used.
                        xPathy[ile]=((CLPoleTekstowe)subKomponenty[j]).dajXpath();
                        ile++;
                    }           
                }         
            }            
        }  
        return xPathy;
    }
      
    
}
