/*
 * A panel for a form section whose children keep their component in view inside a shared scroll
 * area. It overrides add to attach a focus listener to each added control, to each descendant of
 * an added panel, and to the inner editor of a CLObszarTekstowy. When one of these gains focus,
 * the listener works out its y position within the scroll area from the section's own offset. It
 * then moves suwakPionowy just enough to bring the control into view. The first section built on a
 * scroll area also registers itself as the area's mouse wheel handler.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLObszarTekstowy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDaty;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLSekcja extends JPanel implements MouseWheelListener{

    private CLObszarPrzewijalny obszarPrzewijalny = null;
    
    private CLSekcja ja = null;
    /**
     * Tworzy obiekt i ustala kolor tła.
     * @param kolor kolor tła
     */
    public CLSekcja(Color kolor, CLObszarPrzewijalny obszarPrzewijalny) {
        super();
        this.obszarPrzewijalny = obszarPrzewijalny;
        // The anonymous focus listener uses this reference to read the section's location.
        ja = this;
        setLayout(null);
        setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
        setBackground(kolor);
        
        // Only the first CLSekcja created for a given scroll area becomes its wheel listener, so
        // the wheel is not handled once per section.
        if(obszarPrzewijalny.getMouseWheelListeners().length==0){
            obszarPrzewijalny.addMouseWheelListener(this);
        }
    }
    
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Each wheel notch moves ten unit increments: with an increment of 1 and getUnitsToScroll
        // of 3, the value grows by 30, and a negative count scrolls up.
        obszarPrzewijalny.suwakPionowy.setValue(obszarPrzewijalny.suwakPionowy.getUnitIncrement(1)*e.getUnitsToScroll()*10 + obszarPrzewijalny.suwakPionowy.getValue());
    }
    
    public Component add(Component comp){
        Component kompDoFocusa = comp;
        if(comp instanceof CLObszarTekstowy) {
            CLObszarTekstowy clot = (CLObszarTekstowy)comp; 
            // A text area's focus goes to the component inside its viewport, so the listener is
            // attached there as well as to the wrapper itself below.
            kompDoFocusa = clot.getViewport().getComponent(0);
            dodajFocus((JComponent)kompDoFocusa);
        }
        
        if (comp instanceof JPanel) {
            JPanel panel = (JPanel) comp;
            dodajFocus(panel);
        } else {
            dodajFocus((JComponent)comp);
        }
        
        return super.add(comp);
    }
    
    /**
     * Listeners are added only to components present at call time. Children added to a panel later
     * get none.
     */
    private void dodajFocus(JComponent c){
        c.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent zdarzenie) {
                int y = 0;
                // For a direct child of the section, y is the child's own y plus the section's y.
                if(zdarzenie.getComponent().getParent() instanceof CLSekcja){                    
                    y = (int)(zdarzenie.getComponent().getLocation().getY() + ja.getLocation().getY());                    
                }
                else if(zdarzenie.getComponent().getParent() instanceof JViewport
                        && zdarzenie.getComponent().getParent().getParent() instanceof CLObszarTekstowy
                        && ("/wniosek/pytanie/parametry/dokument/tresc/czescB/@cele".equals(((CLObszarTekstowy)zdarzenie.getComponent().getParent().getParent()).dajXpath())
                            || "/wniosek/pytanie/parametry/dokument/tresc/czescB/@etapy".equals(((CLObszarTekstowy)zdarzenie.getComponent().getParent().getParent()).dajXpath()))
                         || zdarzenie.getComponent().getParent() instanceof CLWyborDaty
                            && ((CLWyborDaty)zdarzenie.getComponent().getParent()).dajXpath().contains("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna")){
                    y = (int)(zdarzenie.getComponent().getParent().getParent().getLocation().getY() + ja.getLocation().getY());
                }
                else {
                	int testLoc1 = (int)zdarzenie.getComponent().getParent().getLocation().getY();
                	int testLoc2 = (int)ja.getLocation().getY();
                	
                    // Otherwise y is taken from the parent's position rather than the focused
                    // component's own.
                    y= (int)(zdarzenie.getComponent().getParent().getLocation().getY() + ja.getLocation().getY());
                }
                
                int przesuniecie = obszarPrzewijalny.suwakPionowy.getValue();
                // The height of suwakPionowy is used as the visible height of the scroll area.
                int wysokoscOP = obszarPrzewijalny.suwakPionowy.getHeight();
                int wysokoscKomp = zdarzenie.getComponent().getHeight();
                
                // If the component's bottom edge falls below the visible part, the scroll value is
                // set so that its bottom edge lines up with the visible bottom. Example: y 500,
                // value 100, height 300 and component 20 give 400 > 280, so the value becomes
                // 500-300+20 = 220.
                if((y-przesuniecie)>(wysokoscOP-wysokoscKomp)){
                    obszarPrzewijalny.suwakPionowy.setValue(y-wysokoscOP+wysokoscKomp);
                }
                
                // A component above the visible part is scrolled to the top. This check runs
                // second, so it wins if both apply.
                if(y < przesuniecie){
                     obszarPrzewijalny.suwakPionowy.setValue(y);
                }
            }

            public void focusLost(FocusEvent zdarzenie) {
                
            }
        });
        if(c instanceof JPanel){
            Component[] cs = c.getComponents();
            for(int i=0;i<cs.length; i++){
                dodajFocus((JComponent)cs[i]);
            }
        }
    }

}
