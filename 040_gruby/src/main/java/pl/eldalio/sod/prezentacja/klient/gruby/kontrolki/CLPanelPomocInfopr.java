/*
 * Builds one Swing row of a public-aid list: the aid date, its legal basis, its gross value, its
 * form and its purpose, all placed by absolute coordinates. Each input field is bound to an XPath
 * under pomocPubliczna[n], where n is ileWierszy. The two "Wybierz" buttons open non-modal
 * dialogs, and the value chosen there is written into the matching text field by name. Clicking
 * the icon collapses or expands the row, which shifts later siblings, the parent's height and the
 * scroll bar maximum by przesuniecie. The delete button removes the row and renumbers the
 * remaining rows and their XPaths.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.TekstyPodpowiedziXML;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikTooltip;

/**
 * The panel listens to its own icon label for mouse clicks and to its usun button for actions. Its
 * IWalidacja and IWartoscPola methods only return fixed values, so the panel itself has no value
 * or XPath of its own.
 */
public class CLPanelPomocInfopr extends JPanel implements IWalidacja,IWartoscPola, MouseListener, ActionListener
{
    private static final long serialVersionUID = 1L;
    private static final String nieWymagalny = "N";
    /**
     * Height of an expanded panel; zwin shrinks the panel to 40 and rozwin restores this value.
     */
    private static final int wysokoscOkna = 200;
    /**
     * Amount subtracted from the scroll bar maximum when an expanded row is deleted (less
     * przesuniecie when collapsed); the panel shift there
     * is computed separately as -60, or -210 when expanded.
     */
    private static final int oIleZwinac = 210;
    /**
     * Distance that siblings below a panel move when it collapses or expands, and the amount by
     * which the parent height and the scroll bar maximum change.
     */
    private static final int przesuniecie = 150;
    /**
     * "T" when expanded and "N" when collapsed; mouseClicked reads it to choose the toggle
     * direction, and actionPerformed reads it to choose how much to remove on delete.
     */
    public String rozwiniety = null;
    ImageIcon iconPlus = new ImageIcon(DaneGlobalne.BASE_DIR+"_img/infopp/plus.jpg");
    ImageIcon iconMinus = new ImageIcon(DaneGlobalne.BASE_DIR+"_img/infopp/minus.jpg");
    JLabel ikonka = new JLabel();
    JButton usun = new JButton("Usuń");
    
    /**
     * One-based row number that is put into pomocPubliczna[...] of every field XPath;
     * przenumerujPanele rewrites it after a delete.
     */
    public int ileWierszy;

    private String data = "";
    
 // przycisk i okno do wyboru prawidłowej formy pomocy
	final JDialog wyborFormyPomocy = new JDialog();
	final JButton okForma = new JButton("wybierz");
	final JButton anulujForma = new JButton("anuluj");
	final CLFormaPomocy listaFormyPomocy = new CLFormaPomocy();
	

    /**
     * Last value picked in listaFormyPomocy; it is copied into the "forma" field only when okForma
     * is pressed.
     */
    String formaPomocy="";
    
    

	// przycisk i okno do wyboru prawidłowego przeznaczenia pomocy
	final JDialog wyborPrzeznaczenie = new JDialog();
	final JButton okPrzeznaczenie = new JButton("wybierz");
	final JButton anulujPrzeznaczenie = new JButton("anuluj");
	final CLPrzeznaczeniePomocyInfopdr listaPrzeznaczenie = new CLPrzeznaczeniePomocyInfopdr();
	
    /**
     * Last value picked in listaPrzeznaczenie; it is copied into the "przeznaczenie" field only
     * when okPrzeznaczenie is pressed.
     */
    String przeznaczenie="";
    
    /**
     * ileWierszy must be set before dodajElementy, because each field's XPath is built from it
     * when the field is created.
     */
    public CLPanelPomocInfopr(int ile)
    {
        rozwiniety="T";
        ileWierszy=ile;
        dodajElementy();
        
        
        
        this.repaint();
    }
    /**
     * Reaches only PdButton children, which are the two "Wybierz" buttons; usun is a plain
     * JButton, so setEnabled switches it on its own.
     */
    public void setEnabledButtons(boolean enabled){
        Component[] komponenty=this.getComponents();
        for (int i=0; i<komponenty.length;i++){
            if (komponenty[i] instanceof PdButton)
                ((PdButton)komponenty[i]).setEnabled(enabled);
        }
    }
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        usun.setEnabled(enabled);
        setEnabledButtons(enabled);
    }
    /**
     * Matches children by the name that dodajPole sets from attr and treats the match as a
     * CLPoleTekstowe. The dialog handlers pass "forma" and "przeznaczenie". If no child has that
     * name, nothing changes.
     */
    public void ustawWartoscPola(String pole, String wartosc)
    {
        Component[] komponenty=this.getComponents();
        for(int i=0;i<komponenty.length;i++)
        {
            if(pole.equals(komponenty[i].getName()))
            {
                ((CLPoleTekstowe)komponenty[i]).ustawWartosc(wartosc);
            }
        }
    }
    
    public void przenumerujXPathy()
    {
        Component[] komponenty =this.getComponents();
        for (int i=0; i<komponenty.length; i++)
        {
            // Any child that is not a label or a button is treated as an IWartoscPola.
            if (!(komponenty[i] instanceof CLEtykieta) && !(komponenty[i] instanceof JButton) && !(komponenty[i] instanceof JLabel))
            {
                String xPath=((IWartoscPola)komponenty[i]).dajXpath();
                String atrybut = xPath.substring(xPath.indexOf("@"), xPath.length());
                ((IWartoscPola)komponenty[i]).ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" +
                        ileWierszy+"]/" + atrybut) ;
            }
        }
    }
    public void usunXPathyZDanych(){
        Component[] komponenty =this.getComponents();
        for (int i=0; i<komponenty.length; i++)
        {
            if (!(komponenty[i] instanceof CLEtykieta) && !(komponenty[i] instanceof JButton) && !(komponenty[i] instanceof JLabel))
            {
                String xPath=((IWartoscPola)komponenty[i]).dajXpath();
            }
        }
    }
    /**
     * Gives the CLPanelPomocInfopr children the numbers 1, 2, 3 and so on in container order, not
     * in Y order, and then rewrites their XPaths; other children are skipped without using up a
     * number.
     */
    private void przenumerujPanele(JPanel rodzic)
    {
        Component[] komponenty = rodzic.getComponents();
        int index=1;
        for (int i=0; i<komponenty.length;i++)
        {
            if (komponenty[i] instanceof CLPanelPomocInfopr)
            {
                ((CLPanelPomocInfopr)komponenty[i]).ileWierszy=index++;
                ((CLPanelPomocInfopr)komponenty[i]).przenumerujXPathy();
            }
        }
    }
    private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp)
    {
    	// The required flag comes from dajWymagane, which always returns "T".
    	dodajPole(locx, locy, par, size, attr, tekst, cls, dp, CLPanelPomocInfopr.this.dajWymagane());
    }
    private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp, String wymagalnosc)
    {
        try
        {
            Component tx=(Component)(cls.newInstance());
            
            if( tx instanceof CLEtykieta || tx instanceof PdButton)
            {
                if (tx instanceof CLEtykieta)
	                {
	                ((CLEtykieta)tx).setText(tekst);
	                ((CLEtykieta)tx).setFont(new Font("Arial",Font.PLAIN, 10));

	                TekstyPodpowiedziXML teksty= new TekstyPodpowiedziXML();
	                // attr is used as the key for the hint text; a label that has a hint gets it
	                // as a tooltip and turns blue, and otherwise keeps its default look.
	                String hint=teksty.dajTekst(attr);
	                if (hint!=null)
	                {
	                    ((CLEtykieta)tx).setToolTipText(hint);
	                    ((CLEtykieta)tx).setForeground(new Color(44,135,238));
	                    PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable((CLEtykieta)tx);

	                    
	                }
	              }
            }
            else
            {
                
                // Any class here other than a label or a PdButton must implement IWartoscPola, or
                // the cast throws and the error goes to the catch block's log.
                IWartoscPola iw=(IWartoscPola)tx;
                iw.ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" +
                        ileWierszy+"]/@" + attr) ;
            }

            if (tx instanceof CLWyborDaty)
                ((CLWyborDaty) tx).ustawWartosc(tekst);
            // Numbers allow 11 integer digits and 2 decimal digits, no negatives, and are not
            // required. The field name includes the row; with the empty tekst passed by
            // dodajElementy, row 2 gives " w 2. tabeli".
            if(tx instanceof CLLiczba)
            {
                ((CLLiczba)tx).ustawLiczbeMiejscPrzedPrzecinkiem("11");
                ((CLLiczba)tx).ustawLiczbeMiejscPoPrzecinku("2");
                ((CLLiczba)tx).ustawCzyMoznaUjemna("N");
                ((CLLiczba)tx).ustawAutouzupelnianie("N");
                ((CLLiczba)tx).ustawWymagane("N");
                ((CLLiczba)tx).ustawNazwaPola(tekst+" w "+ileWierszy+". tabeli");
            }
            if (tx instanceof PdButton) {
                ((JButton)tx).setText(tekst);
                ((JButton)tx).setName(attr);
                
                // A list selection only stores formaPomocy. OK writes that value into the "forma"
                // field and hides the dialog; cancel only hides it.
                if ("formaPomocy".equals(attr))
                {
                	listaFormyPomocy.addActionListener(new ActionListener()
                            {
                            public void actionPerformed(ActionEvent e)
                            {
                            CLFormaPomocy elem = (CLFormaPomocy)e.getSource();
                            formaPomocy=elem.dajWartosc();
                            }
                            });
                    
                    
                    anulujForma.addActionListener(new ActionListener()
                            {
                            public void actionPerformed(ActionEvent e)
                            {
                            	wyborFormyPomocy.setVisible(false);
                            }
                            });
                    
                    
                    
                        
                    okForma.addActionListener(new ActionListener()
                            {
                            public void actionPerformed(ActionEvent e)
                            {
                            	ustawWartoscPola("forma",formaPomocy);
                                wyborFormyPomocy.setVisible(false);
                            }
                            
                            
                            });
                    
                    
                    
                
                ((JButton)tx).addActionListener(new ActionListener()
                        
                        {
                public void actionPerformed(ActionEvent event)
                {
                	// Each click lays the dialog out again and adds the same three components
                	// again; Container.add first detaches a component from its current parent, so
                	// they are not duplicated.
                	wyborFormyPomocy.getContentPane().setLayout(null);

                	wyborFormyPomocy.setTitle("Wybierz formę pomocy publicznej");

                	wyborFormyPomocy.setSize(730,150);

                	wyborFormyPomocy.setResizable(false);
                	// The dialog is non-modal, so the form stays usable while it is open, and the
                	// field only changes when OK is pressed.
                	wyborFormyPomocy.setModal(false);

                	wyborFormyPomocy.setName("formaPomocy");
                	listaFormyPomocy.setBounds(10, 20, 700, 20);
                	okForma.setBounds(10, 60, 50, 20);
    				anulujForma.setBounds(70, 60, 50, 20);

    				wyborFormyPomocy.getContentPane().add(listaFormyPomocy);
    				wyborFormyPomocy.getContentPane().add(okForma);
    				wyborFormyPomocy.getContentPane().add(anulujForma);
    				wyborFormyPomocy.setVisible(true);
                	}
                
                });
            }
            
            
            // The purpose button follows the same pattern: the list selection is kept in
            // przeznaczenie and is written into the "przeznaczenie" field only on OK.
            if ("numerProgramu".equals(attr))
            {
            	listaPrzeznaczenie.addActionListener(new ActionListener()
                        {
                        public void actionPerformed(ActionEvent e)
                        {
                        	CLPrzeznaczeniePomocyInfopdr elem = (CLPrzeznaczeniePomocyInfopdr)e.getSource();
                        	przeznaczenie=elem.dajWartosc();
                        }
                        });
                
                
                anulujPrzeznaczenie.addActionListener(new ActionListener()
                        {
                        public void actionPerformed(ActionEvent e)
                        {
                        	wyborPrzeznaczenie.setVisible(false);
                        }
                        });
                
                
                
                    
                okPrzeznaczenie.addActionListener(new ActionListener()
                        {
                        public void actionPerformed(ActionEvent e)
                        {
                        	ustawWartoscPola("przeznaczenie",przeznaczenie);
                        	wyborPrzeznaczenie.setVisible(false);
                        }
                        
                        
                        });
                
                ((JButton)tx).addActionListener(new ActionListener()
                        
                        {
                public void actionPerformed(ActionEvent event)
                {
                	wyborPrzeznaczenie.getContentPane().setLayout(null);

                	wyborPrzeznaczenie.setTitle("Wybierz przeznaczenie pomocy");

                	wyborPrzeznaczenie.setSize(730,150);

                	wyborPrzeznaczenie.setResizable(false);
                	wyborPrzeznaczenie.setModal(false);

                	wyborPrzeznaczenie.setName("przeznaczeniePomocy");
                	listaPrzeznaczenie.setBounds(10, 20, 700, 20);
                	okPrzeznaczenie.setBounds(10, 60, 50, 20);
                	anulujPrzeznaczenie.setBounds(70, 60, 50, 20);

                	wyborPrzeznaczenie.getContentPane().add(listaPrzeznaczenie);
                	wyborPrzeznaczenie.getContentPane().add(okPrzeznaczenie);
                	wyborPrzeznaczenie.getContentPane().add(anulujPrzeznaczenie);
                	wyborPrzeznaczenie.setVisible(true);
                	}
                
                });
            
            
            }
            
            
            
            }
            tx.setBounds(locx, locy, size+1, 20);
            if (tx instanceof IDlugoscPola)
                ((IDlugoscPola) tx).ustawDlugoscPola(dp);
            if (tx instanceof CLPoleTekstowe)
            {
                tx.setName(attr);
                ((CLPoleTekstowe)tx).ustawWartosc(tekst);
                ((CLPoleTekstowe)tx).ustawWymagane(wymagalnosc);
                
                // Skipped for the empty literal "" that dodajElementy passes for every text field.
                if (tekst!="" )
                    ((CLPoleTekstowe)tx).setCaretPosition(1);
                
            }

            par.add(tx);
            tx.setVisible(true);
        }
        catch(Exception e)
        {
            DaneGlobalne.dajLogBld().dodajBlad("b\u0139\u201a\u00c4\u2026d CLPanelPomocInfopr + dodaj pole",0,e);
        }
    }
    /**
     * Adds the icon at (20,15), the delete button at the top right, and then label and field pairs
     * in 20-pixel steps inside a 650 by wysokoscOkna panel. The two "Wybierz" buttons are added
     * last.
     */
    private void dodajElementy()
    {
        ikonka.setIcon(iconMinus);
        ikonka.addMouseListener(this);  
        
        usun.addActionListener(this);
        
        Hashtable tablica=DaneGlobalne.daneWniosku.dajDane();
        tablica.elements();
        
        // Keeps the current location and sets only the size; the code that adds the panel decides
        // where it sits.
        int locx=this.getLocation().x;
        int locy=this.getLocation().y;
        
        usun.setBounds(590, 10, 50, 20);
        this.setBounds(locx,locy,650,wysokoscOkna);
        this.setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
        // With a null layout every child needs explicit bounds; zwin and rozwin move children with
        // setLocation, which relies on this.
        this.setLayout(null);
        this.add(ikonka);
        this.add(usun);
        
        ikonka.setLocation(20,15);
        ikonka.setSize(11, 11);
        

        dodajPole(50,10,this,180,"INFOPR-t1-data", "Dzień udzielenia pomocy", CLEtykieta.class,0);
        dodajPole(50,30,this,85,"dzienUdzielenia", "", CLWyborDaty.class,0);
        
        dodajPole(50,50,this,200,"INFOPR-t2-podstawa", "Podstawa prawna udzielenia pomocy", CLEtykieta.class,0);
        dodajPole(50,70,this,550,"podstawaPrawna", "", CLPoleTekstowe.class,300);
        
        dodajPole(50,90,this,200,"", "Wartość otrzymanej pomocy", CLEtykieta.class,0);
        dodajPole(260,90,this,70,"INFOPR-t3-brutto", "brutto", CLEtykieta.class,0);
        dodajPole(260,110,this,100,"wartoscBruttoZl", "", CLLiczba.class,0);
        
        dodajPole(50,130,this,140,"INFOPR-t4-forma", "Forma pomocy", CLEtykieta.class,0);
        // The attr values "forma" and "przeznaczenie" become component names, and the dialogs' OK
        // handlers look up those names through ustawWartoscPola.
        dodajPole(50,150,this,100,"forma", "", CLPoleTekstowe.class,200);
        
        dodajPole(260,130,this,170,"INFOPR-t5-przeznaczenie", "Przeznaczenie pomocy", CLEtykieta.class,0);
        dodajPole(260,150,this,310,"przeznaczenie", "", CLPoleTekstowe.class,300);
        
        dodajPole(580,150,this,50,"numerProgramu", "Wybierz",PdButton.class,50);
        
        dodajPole(170,150,this,50,"formaPomocy", "Wybierz",PdButton.class,50);
        
        }
    

    /**
     * The panel holds no value itself: these interface methods either do nothing or return
     * constants, so waliduj always passes.
     */
    @Override
    public void ustawWartosc(String wartosc) {}
    @Override
    public void ustawXPATH(String path) {}
    @Override
    public void ustawWymagane(String wymagane) {}
    @Override
    public void usunBlad() {}
    @Override
    public String dajWartosc()
    {
        return "";
    }
    @Override
    public String ustawBlad() 
    {
        return "B\u0139\u201a\u00c4\u2026d";
    }
    @Override
    public boolean waliduj()
    {
        boolean poprawny=true;
        return poprawny;
    }
    @Override
    public String dajXpath() 
    {
        return "";
    }
    @Override
    public String dajWymagane() 
    {
        return "T";
    }
    
    /**
     * Collects the CLLiczba, CLPoleTekstowe and CLWyborDaty children in container order into a
     * 100-slot array. The slots are filled from index 0 without gaps, so the first null marks the
     * end. Text fields that have text get the caret moved to 0 so the start of the text shows.
     */
    public Component[] dajKomponenty()
    {
        Component[] doZwrotu= new Component[100];
        int ile = 0;
        
        Component[] komponenty = this.getComponents();
        for (int i=0;i<komponenty.length; i++)
        {
            if (komponenty[i] instanceof CLLiczba )
            {
                doZwrotu[ile]=komponenty[i];
                ile++;
            }
            if (komponenty[i] instanceof CLPoleTekstowe )
            {
                doZwrotu[ile]=komponenty[i];
                if (((CLPoleTekstowe)doZwrotu[ile]).dajWartosc()!="")
                    ((CLPoleTekstowe)doZwrotu[ile]).setCaretPosition(0);
                ile++;
            }
            if (komponenty[i] instanceof CLWyborDaty )
            {
                doZwrotu[ile]=komponenty[i];
                ile++;
            }
        }
        
        return doZwrotu;
    
    }
    /**
     * Uses the same selection and order as dajKomponenty, so index i here is the XPath of entry i
     * there; the array has 50 slots and the unused ones at the end are null.
     */
    public String[] dajXPathy()
    {
        String[] xPathy=new String[50];
        int ile = 0;
        
        Component[] komponenty = this.getComponents();
        for (int i=0;i<komponenty.length; i++)
        {
            if (komponenty[i] instanceof CLLiczba )
            {
                xPathy[ile]=((CLLiczba)komponenty[i]).dajXpath();
                ile++;
            }
            if (komponenty[i] instanceof CLPoleTekstowe )
            {
                xPathy[ile]=((CLPoleTekstowe)komponenty[i]).dajXpath();
                ile++;
            }
            if (komponenty[i] instanceof CLWyborDaty )
            {
                xPathy[ile]=((CLWyborDaty)komponenty[i]).dajXpath();
                ile++;
            }
        }
        
        return xPathy;
    
    }
    
    /**
     * Collapses the panel that holds labelka. It hides every label, moves the date and number
     * fields up to y=10, shrinks the panel to 40 and its parent by przesuniecie, and moves up by
     * 150 each sibling whose Y is greater than the panel's Y. For example, a sibling at y=200
     * moves to y=50.
     */
    private void zwin(JLabel labelka)
    {
        CLPanelPomocInfopr panel = (CLPanelPomocInfopr)labelka.getParent();
        Component[] komponenty = panel.getComponents();
        Component rodzic = panel.getParent();
        
        // The scroll area must sit two levels above the row container, or this cast throws.
        CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)rodzic.getParent().getParent();
        obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()-przesuniecie);
        for (int i=0; i<komponenty.length; i++)
        {
            if (komponenty[i] instanceof CLEtykieta)
                komponenty[i].setVisible(false);
            if (komponenty[i] instanceof CLWyborDaty)
                komponenty[i].setLocation(komponenty[i].getX(),10);
            if (komponenty[i] instanceof CLLiczba)
                komponenty[i].setLocation(komponenty[i].getX(),10);
        }
        panel.setSize(panel.getWidth(),40);
        labelka.setIcon(iconPlus);
        panel.rozwiniety="N";
        rodzic.setSize(rodzic.getWidth(),rodzic.getHeight()-przesuniecie);
        komponenty=panel.getParent().getComponents();
        for (int i=0; i<komponenty.length; i++)
        {
            if (komponenty[i].getY()>panel.getY())
                komponenty[i].setLocation(komponenty[i].getX(),komponenty[i].getY()-przesuniecie);
        }


        this.repaint();

        
    }
    /**
     * Reverses zwin: it shows the labels again, puts the date field back at y=30 and the number
     * field at y=110, restores the height to wysokoscOkna, and pushes every lower sibling and the
     * parent down by przesuniecie.
     */
    private void rozwin(JLabel labelka)
    {
        CLPanelPomocInfopr panel = (CLPanelPomocInfopr)labelka.getParent();
        Component[] komponenty = panel.getComponents();
        Component rodzic = panel.getParent();
        
        CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)rodzic.getParent().getParent();
        obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()+przesuniecie);

        for (int i=0; i<komponenty.length; i++)
        {
            if (komponenty[i] instanceof CLEtykieta)
                komponenty[i].setVisible(true);
            if (komponenty[i] instanceof CLWyborDaty)
                komponenty[i].setLocation(komponenty[i].getX(),30);
            if (komponenty[i] instanceof CLLiczba)
                komponenty[i].setLocation(komponenty[i].getX(),10+100);
        }
        labelka.setIcon(iconMinus);
        panel.rozwiniety="T";
        rodzic.setSize(rodzic.getWidth(),rodzic.getHeight()+przesuniecie);
        panel.setSize(panel.getWidth(),wysokoscOkna);
        komponenty=panel.getParent().getComponents();
        for (int i=0; i<komponenty.length; i++)
        {
            if (komponenty[i].getY()>panel.getY())
                komponenty[i].setLocation(komponenty[i].getX(),komponenty[i].getY()+przesuniecie);
        }

        this.repaint();

    }
    @Override
    public void mouseClicked(MouseEvent e) 
    {
        // Only the icon label has this listener, so the event source is the icon, and its parent
        // is the row to toggle.
        JLabel labelka=(JLabel)e.getComponent();
        CLPanelPomocInfopr rodzic = (CLPanelPomocInfopr)labelka.getParent();
        
        if ("T" .equals(rodzic.rozwiniety))
            zwin(labelka);
        else 
            rozwin(labelka);
        
        
    }
    @Override
    public void mouseEntered(MouseEvent e) {}
    @Override
    public void mouseExited(MouseEvent e) {}
    @Override
    public void mousePressed(MouseEvent e) {}
    @Override
    public void mouseReleased(MouseEvent e) {}
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        // Only usun has this listener. The scroll area lies three levels above the row panel, the
        // same place zwin reaches through the row container.
        CLPanelPomocInfopr rodzic = (CLPanelPomocInfopr)((JButton)e.getSource()).getParent();
        CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)rodzic.getParent().getParent().getParent();
        obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()-("T".equals(rodzic.rozwiniety) ? oIleZwinac : oIleZwinac-przesuniecie));
        
        JPanel okno = (JPanel)rodzic.getParent();
        // Collapsed rows move the rows below them up by 60 and expanded rows by 60+150=210.
        int ileZwinac =-60;
        if ("T" .equals(rodzic.rozwiniety))
            ileZwinac-=150;
        przesunPodElementem(this,ileZwinac);
        
        Component[] komponenty= okno.getComponents();
        for (int i=0; i<komponenty.length;i++)
        {
            // The row is found by Y and not by identity; its own Y is unchanged because
            // przesunPodElementem only moved components strictly below it.
            if ((komponenty[i] instanceof CLPanelPomocInfopr) && (komponenty[i].getY()==rodzic.getY()))
            {
                ((CLPanelPomocInfopr)komponenty[i]).removeAll();
                // The index i matches the container because komponenty was taken from okno just
                // before and the loop stops right after this removal.
                okno.remove(i);
                break;
            }
            // Each CLInfoprPanel met before the removed row loses one from its ileWierszy.
            if (komponenty[i] instanceof CLInfoprPanel)
                ((CLInfoprPanel)komponenty[i]).ileWierszy--;
        }
        // The remaining rows get consecutive numbers again; for example, rows 1 and 3 become 1 and
        // 2, so their XPaths have no gap.
        przenumerujPanele(okno);
        okno.repaint();

        
    }
    /**
     * Moves each sibling whose Y is greater than this panel's Y by ile, where a negative value
     * moves it up, and changes the parent height by ile; the one call passes this as element.
     */
    private void przesunPodElementem(Component element, int ile)
    {
        JPanel parent = (JPanel)element.getParent();
        Component[] komponenty = parent.getComponents();
        for (int i=0; i<komponenty.length; i++)
        {
            if (komponenty[i].getY()>this.getY())
                komponenty[i].setLocation(komponenty[i].getX(),komponenty[i].getY()+ile);
        }
        parent.setSize(parent.getWidth(),parent.getHeight()+ile);

    }
}
