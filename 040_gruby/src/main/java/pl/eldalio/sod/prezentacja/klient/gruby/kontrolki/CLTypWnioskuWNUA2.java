/*
 * Shows two request kinds as radio buttons on a left-aligned panel; the constructor builds them
 * with PomocnikRadio.wypelnij and keeps the returned table in mnemoniki for dajWartosc and
 * ustawWartosc. The class also carries a static five-argument wypelnij that rebuilds any given
 * panel from code|label strings. That method adds one grouped JRadioButton per entry and returns a
 * table from each button to its code.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

public class CLTypWnioskuWNUA2 extends JPanel implements IWalidacja,IWartoscPola {
  
    private String xPath=null;
    private String wymagane=null;
    private String tekstBledu="Niepoprawna wartość rodzaju informacji";
    private static final String[] elementy= new String[]{"Z|1. Zgłoszeniowy",
                                                        "K|5. Korygujący"};
    private Hashtable mnemoniki=null;
    
    
    
    /** Creates a new instance of CLTypWnioskuWNUA2 */
    public CLTypWnioskuWNUA2() {
        setBackground(DaneGlobalne.kolorTlaGk);
        this.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        // This calls the three-argument PomocnikRadio.wypelnij, not the static method declared
        // below.
        mnemoniki=PomocnikRadio.wypelnij(this, elementy, false);
       
    }
    
    
/**
 * The parameter elementy hides the static field of the same name, so only the caller's array is
 * read.
 */
public static Hashtable wypelnij(JPanel obiekt,String[] elementy,boolean wieleKolumn,boolean zaznaczPierwszy,boolean czyWyszarzyc){
            // A null panel or array is logged and yields null before anything is cleared or built.
            if ((obiekt==null) ||(elementy==null)){
                DaneGlobalne.dajLogBld().dodajBlad("PomocnikRadio - agrumenty == null",1,null);
                return null;
            }
            Hashtable slownik = new Hashtable();
            StringTokenizer st=null;
            JRadioButton radio=null;    
            // Clearing first lets the method run again on the same panel without stacking old
            // buttons; one ButtonGroup per call makes the new buttons mutually exclusive.
            obiekt.removeAll();    
            ButtonGroup bg= new ButtonGroup();
            String mnemonik;
            String wyswietl;
          // Only the multi-column case changes the layout, to a 3 by 2 grid; otherwise the panel
          // keeps its current layout.
          if (wieleKolumn)  {
                obiekt.setLayout(new GridLayout(3,2));
          }
            for (int i = 0; i < elementy.length; i++) {
                // Entries split on the bar, e.g. "Z|1. Zgłoszeniowy" gives code Z and label "1.
                // Zgłoszeniowy"; tokens after the second are ignored. Because StringTokenizer
                // skips empty tokens, "|X" yields only one token and fails. A failure returns null
                // with the earlier buttons already added to the panel.
                st=new StringTokenizer(elementy[i],"|");
                if (st.hasMoreElements()){
                    mnemonik=st.nextToken();
                }else{
                     DaneGlobalne.dajLogBld().dodajBlad("PomocnikRadio - błędny format argumentu",1,null);
                     return null;
                }
                
                if (st.hasMoreElements()){
                    wyswietl=st.nextToken(); 
                }else{
                     DaneGlobalne.dajLogBld().dodajBlad("PomocnikRadio - błędny format argumentu",1,null);
                     return null;
                }
                // A label of exactly Glue adds vertical glue instead of a button and puts nothing
                // in the table, though it still uses up an index.
                if (!(wyswietl.equals("Glue")))  {
                    
                    radio=new JRadioButton(wyswietl);
                    radio.setForeground(DaneGlobalne.kolorFont);
                    slownik.put(radio, mnemonik);
                    radio.setFont(new Font(radio.getFont().getFontName(), radio.getFont().getStyle(), 10));
                    // Only index 0 is preselected, so if the first entry is Glue no button starts
                    // selected.
                    if ((zaznaczPierwszy) && (i==0)){
                    	radio.setSelected(true);
                    }
                    radio.setFocusable(false);
                    if (czyWyszarzyc){
                        radio.setEnabled(false);
                    }
                    bg.add(radio);
                    obiekt.add(radio);
                }else {  
        		obiekt.add(Box.createVerticalGlue());
      		}
            }
            return slownik;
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
    
    public final void setEnabled(boolean enabled)  {
        
	for (int i = 0; i < this.getComponentCount(); i++)  {
		getComponent(i).setEnabled(enabled);
		}
        
    }

    
    
}
