/*
 * A Swing panel laid out in absolute pixel positions that shows a description label with a tooltip
 * and a Tak/Nie pair of check boxes. It presents them to the form as one field whose value is "T",
 * "N" or "". stateChanged keeps the boxes mutually exclusive behind the aktualizacjaPol guard, and
 * dajWartosc and ustawWartosc map between the boxes and the string. ustawBlad and usunBlad switch
 * the boxes between the error and normal colours. walidujCheckBoxa calls przepiszDane, which
 * passes PomocnikWniosku a callback that stores controls matching two XPath attributes in the hash
 * table under "T" and "N".
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikTooltip;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public final class CLWndZatrudnienie extends JPanel implements IWalidacja, IWartoscPola, IWalidacjaCheckBoxa, ChangeListener
{
    public static final Color kolorTekstu = new Color(0x2C, 0x87, 0xEE);
    /**
     * Already wrapped in <html> and set as the main label's tooltip.
     */
    private static final String TRESC_PODPOWIEDZI = "<html>Nale\u0139\u013dy wype\u0139\u201ani\u00c4\u2021 wy\u0139\u201a\u00c4\u2026cznie w przypadku zaznaczenia pola 2 w poz. 35</html>";
    private static final String trescPracownik = "Zatrudnienie pracownika nast\u00c4\u2026pi\u00c4\u2021o w wyniku rozwi\u00c4\u2026zania umowy o prac\u00c4\u2122 z innym pracownikiem z przy-<br>czyn innych ni\u0139\u013d zdarzenia okre\u0139\u203alone w art. 26b ust. 4 lub art. 26b ust. 5</ul>";
    private static final String trescTak = "1.Tak</ul>";
    private static final String trescNie = "2.Nie</ul>";
    /**
     * Returned by ustawBlad so the caller can show it.
     */
    private static final String tekstBledu = "Nie zosta\u0139\u201ao zaznaczone pole o stopniu niepe\u0139\u201anosprawno\u0139\u203aci";
	
    private final JLabel napis, napisTak, napisNie;  // Napisy przy polach wyboru
    /**
     * Receives ISynchronizacja controls from przepiszDane under the keys "T" and "N"; a later
     * match for the same key overwrites the earlier one.
     */
    private Hashtable hash = new Hashtable();
    private final JCheckBox zatrudnienieTak, zatrudnienieNie;
    private static final String metrykaPracownika = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie";

    private String wymagane = "T";
    private String xPath = null;  
	
    /**
     * Raised while stateChanged clears the opposite box, so the ChangeEvent fired synchronously by
     * that setSelected call returns immediately.
     */
    private boolean aktualizacjaPol = false;

    public CLWndZatrudnienie()
    {
        super();
        // With a null layout, each child below is placed only by its setLocation and setSize.
        setLayout(null);
        setBackground(DaneGlobalne.kolorKlienta);

        napis = new JLabel(); // Tworzę napis opisujący pole
        napis.setLocation(0, 0);
        napis.setSize(500, 60);
        napis.setFont(new Font("Arial", Font.PLAIN, 10));
        napis.setText("<html>" + trescPracownik+ "</html>");
        napis.setForeground(kolorTekstu);
        // No ToolTipManager delays are set here, so this tooltip uses whatever the shared instance
        // currently holds.
        napis.setToolTipText(TRESC_PODPOWIEDZI);
        PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable(napis);

        this.add(napis);
        
        zatrudnienieTak = new JCheckBox();
        zatrudnienieTak.setName("zatrudnienieTak");
    	// The boxes sit at y=20 and their labels at y=17, 3 px higher so the text aligns with the
    	// 17x17 box. Each label starts 20 px right of its box (550 to 570, 600 to 620).
    	zatrudnienieTak.setLocation(550, 20);
    	zatrudnienieTak.setSize(17, 17);
    	zatrudnienieTak.addChangeListener(this);
		this.add(zatrudnienieTak);
		
        napisTak = new JLabel(); // Tworzę napis przy polu "Tak"
        napisTak.setLocation(570, 17);
        napisTak.setSize(640, 20);
        napisTak.setFont(new Font("Arial", Font.PLAIN, 10));
        napisTak.setText("<html>" + trescTak+ "</html>");
        napisTak.setForeground(DaneGlobalne.kolorFont);
        this.add(napisTak);

        zatrudnienieNie = new JCheckBox();
        zatrudnienieNie.setName("zatrudnienieNie");
    	zatrudnienieNie.setLocation(600, 20);
    	zatrudnienieNie.setSize(17, 17);
    	zatrudnienieNie.addChangeListener(this);
		this.add(zatrudnienieNie);
		
        napisNie = new JLabel(); // Tworzę napis przy polu "Nie"
        napisNie.setLocation(620, 17);
        napisNie.setSize(640, 20);
        napisNie.setFont(new Font("Arial", Font.PLAIN, 10));
        napisNie.setText("<html>" + trescNie+ "</html>");
        napisNie.setForeground(DaneGlobalne.kolorFont);
        this.add(napisNie);

    }
	
    // Pole zawsze uznawane jest za poprawne
    public final boolean waliduj() 
    {
        return true;
    }

    public final String dajWymagane() 
    {
        return wymagane;
    }

    public final void ustawWymagane(String wymagane) 
    {
        this.wymagane = wymagane;
    }


    /**
     * Colours both boxes with kolorBledu and returns tekstBledu; usunBlad restores kolorKlienta,
     * the panel's own background.
     */
    public final String ustawBlad() 
    {
        zatrudnienieTak.setBackground(DaneGlobalne.kolorBledu);
        zatrudnienieNie.setBackground(DaneGlobalne.kolorBledu);
        return tekstBledu;
    }

    public final void usunBlad() 
    {
        zatrudnienieTak.setBackground(DaneGlobalne.kolorKlienta);
        zatrudnienieNie.setBackground(DaneGlobalne.kolorKlienta);
    }

    // Zwraca ścieżkę węzła XML, do którego zapisywana jest zawartość pola (null, jeżeli nie ustawiono)
    public final String dajXpath() 
    {
        return xPath;
    }

    // Ustawia ścieżkę węzła XML
    public final void ustawXPATH(String xpath) 
    {
        this.xPath = xpath;
    }

    /**
     * Enables or disables each child and also clears any error colour. super.setEnabled is not
     * called, so the panel's own enabled property is unchanged.
     */
    public final void setEnabled(boolean enable) 
    {
        for (int i = 0; i < this.getComponentCount(); i++) 
        {
            getComponent(i).setEnabled(enable);
        }
        usunBlad();
    }
    
    /**
     * Only a selected source box clears the other one; other model changes such as rollover pass
     * through. Example: Tak is checked and the user clicks Nie. The source is Nie and it is
     * selected, so Tak is cleared. The nested event from Tak is ignored because of the flag, and
     * dajWartosc returns "N".
     */
    public final void stateChanged(ChangeEvent zdarzenie)
    {
    	if (!aktualizacjaPol)
    	{
    		aktualizacjaPol = true;
    		if (zdarzenie.getSource() == zatrudnienieTak)
    		{
    			if (zatrudnienieTak.isSelected())
    			{
    				zatrudnienieNie.setSelected(false);
    			}
    		}
    		else if (zdarzenie.getSource() == zatrudnienieNie)
    		{
    			if (zatrudnienieNie.isSelected())
    			{
    				zatrudnienieTak.setSelected(false);
    			}
    		}
        	    		
    		aktualizacjaPol = false;
    	}
    }
    
    /**
     * Passes a callback and DaneGlobalne.cc.strony to PomocnikWniosku.przechodzenieKontrolek;
     * wywolaj examines each IWolacz it receives.
     */
    protected void przepiszDane()
	{ 
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
		{
			public void wywolaj(IWolacz wolacz)
			{
				if(!(wolacz instanceof IWartoscPola)) return;
				IWartoscPola wartoscPola = ((IWartoscPola)wolacz);
				ISynchronizacja synchronizacja = null;
				if(wolacz instanceof ISynchronizacja)
					synchronizacja = ((ISynchronizacja)wolacz);
				
				// Comparing from the constant side means a null dajXpath just fails to match. A
				// match on stanowiPomocPubliczna goes under "T", and one on wWynikuRozwUmowy under
				// "N".
				if((metrykaPracownika + "/@stanowiPomocPubliczna").equals(wartoscPola.dajXpath()))
				{
				    dodajPoleDoSynchronizacji("T", synchronizacja);
				}

				if((metrykaPracownika + "/@wWynikuRozwUmowy").equals(wartoscPola.dajXpath()))
				{
				    dodajPoleDoSynchronizacji("N", synchronizacja);
				}
			}
		}, DaneGlobalne.cc.strony);
	}

    /**
     * Tak is checked first, so it takes precedence. With neither box selected, the empty string is
     * returned.
     */
    public String dajWartosc() 
    {
        if (zatrudnienieTak.isSelected()) 
        {
            return "T";
        }
        if (zatrudnienieNie.isSelected()) 
        {
            return "N";
        }
        return "";
    }

    /**
     * Anything but "T" or "N", null included, leaves both boxes unchecked.
     */
    public void ustawWartosc(String wartosc) 
    {
    	zatrudnienieTak.setSelected("T".equals(wartosc));
    	zatrudnienieNie.setSelected("N".equals(wartosc));
    }

    /**
     * The null guard matters because Hashtable.put throws on a null value; a control without
     * ISynchronizacja is skipped.
     */
    private void dodajPoleDoSynchronizacji(String klucz, ISynchronizacja wartosc) 
    {
        if (wartosc != null) 
        {
            hash.put(klucz, wartosc);
        }
    }
	
    @SuppressWarnings("unused")
    private static void ustawSynchronizacjePol(Hashtable adresPracPola, Hashtable adresKoresp) 
    {
        Enumeration e = adresPracPola.keys();
        while (e.hasMoreElements()) 
        {
            String klucz = (String) e.nextElement();
            ISynchronizacja synch = (ISynchronizacja) adresPracPola.get(klucz);
            IWartoscPola pole = (IWartoscPola) adresKoresp.get(klucz);
            synch.ustawSynchronizacjeZPolem(pole);
        }
    }
	
    @SuppressWarnings("unused")
    private static void usunSynchronizacjePol(Hashtable adresPracPola) 
    {
        Enumeration e = adresPracPola.keys();
        while (e.hasMoreElements()) 
        {
            String klucz = (String) e.nextElement();
            ISynchronizacja synch = (ISynchronizacja) adresPracPola.get(klucz);
            synch.usunSynchronizacjeZPolem();
        }
    }

    /**
     * Only rebuilds the hash table through przepiszDane; nothing is validated here.
     */
    public void walidujCheckBoxa() 
    {
        przepiszDane();
    }

    /**
     * ac hears only user clicks. setSelected calls from ustawWartosc or stateChanged do not fire
     * ActionEvents.
     */
    public void przypiszSluchaczaDoElementow(ActionListener ac)
    {
    	zatrudnienieTak.addActionListener(ac);
    	zatrudnienieNie.addActionListener(ac);
    }
}
