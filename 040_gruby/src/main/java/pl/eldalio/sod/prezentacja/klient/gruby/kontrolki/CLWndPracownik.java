/*
 * A Swing panel that places a description label and a Tak/Nie pair of check boxes at fixed pixel
 * positions and presents them to the form as one field whose value is "T", "N" or "". stateChanged
 * keeps the two boxes mutually exclusive, using the aktualizacjaPol flag to block re-entry.
 * dajWartosc and ustawWartosc convert between the boxes and that string. ustawBlad and usunBlad
 * switch both boxes between an error colour and the normal colour. walidujCheckBoxa runs
 * przepiszDane, which walks other controls through PomocnikWniosku and records in the hash table
 * those whose XPath matches one of two attribute paths, under the keys "T" and "N".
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
import javax.swing.ToolTipManager;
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

public final class CLWndPracownik extends JPanel implements IWalidacja, IWartoscPola, IWalidacjaCheckBoxa, ChangeListener
{
    /**
     * Public so other code can reuse the same colour; here it colours the main description label.
     */
    public static final Color kolorTekstu = new Color(0x2C, 0x87, 0xEE);
    private static final String trescPracownik = "Pracownik zatrudniony u pracodawcy wykonuj\u00c4\u2026cego dzia\u0139\u201aalno\u0139\u203a\u00c4\u2021 gospodarcz\u00c4\u2026,u kt\u0102\u0142rego<br>wyst\u00c4\u2026pi\u00c4\u2026 wzrost netto zatrudnienia og\u0139\u201aem i zatrudnienia pracownik\u0102\u0142w niepe\u0139\u201anosprawnych w stosunku<br>do \u0139\u203aredniego zatrudnienia og\u0139\u201aem i \u0139\u203aredniego stanu zatrudnienia os\u0102\u0142b niepe\u0139\u201anosprawnych,<br>w okresie 12 miesi\u00c4\u2026cy poprzedzaj\u00c4\u2026cych okres sprawozdawczy</ul>";
    /**
     * Already wrapped in <html> and set as the main label's tooltip, whereas the other texts are
     * wrapped when they are assigned.
     */
    private static final String TRESC_PODPOWIEDZI = "<html>Poz. 35 i 36 nale\u0139\u013dy wype\u0139\u201ani\u00c4\u2021 jeden raz wy\u0139\u201a\u00c4\u2026cznie w miesi\u00c4\u2026cu podj\u00c4\u2122cia <br>zatrudnienia przez pracownika, kt\u0102\u0142rego dotyczy informacja, w przypadku zaznaczenia <br>pola 1 w poz. 34, je\u0139\u013deli pracownik nie zosta\u0139\u201a zg\u0139\u201aoszony przez sk\u0139\u201aadaj\u00c4\u2026cego do ewidencji <br>zatrudnionych os\u0102\u0142b niepe\u0139\u201anosprawnych prowadzonej przez Pa\u0139\u201estwowy Fundusz Rehabilitacji Os\u0102\u0142b <br>Niepe\u0139\u201anosprawnych za okres do miesi\u00c4\u2026ca grudnia 2008 r. w\u0139\u201a\u00c4\u2026cznie lub nie by\u00c4\u2021 zatrudniony u sk\u0139\u201aadaj\u00c4\u2026cego <br>w dniu 31 grudnia 2008 r </html>";
    private static final String trescTak = "1.Tak</ul>";
    private static final String trescNie = "2.Nie</ul>";
    /**
     * Returned by ustawBlad so the caller can display it.
     */
    private static final String tekstBledu = "Nie zosta\u0139\u201ao zaznaczone pole o stopniu niepe\u0139\u201anosprawno\u0139\u203aci";
	
    private final JLabel napis, napisTak, napisNie;  // Napisy przy polach wyboru
    /**
     * Filled by dodajPoleDoSynchronizacji with the keys "T" and "N", each mapped to an
     * ISynchronizacja control found by przepiszDane; a later match for the same key replaces the
     * earlier entry.
     */
    private Hashtable hash = new Hashtable();
    private final JCheckBox pracownikTak, pracownikNie;
    private static final String metrykaPracownika = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie";

    /**
     * Defaults to "T"; dajWymagane returns whatever was last set, and the value is not checked.
     */
    private String wymagane = "T";
    private String xPath = null;  
	
    /**
     * Raised while stateChanged clears the opposite box. The ChangeEvent that setSelected fires
     * synchronously therefore returns at once instead of re-entering.
     */
    private boolean aktualizacjaPol = false;

    public CLWndPracownik()
    {
        super();
        // With a null layout, every child must get an explicit setLocation and setSize, as done
        // below. The background matches the colour that usunBlad restores on the boxes.
        setLayout(null);
        setBackground(DaneGlobalne.kolorKlienta);

        napis = new JLabel(); // Tworzę napis opisujący pole
        napis.setLocation(0, 0);
        napis.setSize(500, 80);
        napis.setFont(new Font("Arial", Font.PLAIN, 10));
        // The <html> wrapper makes JLabel render the <br> tags as line breaks inside the 500x80
        // area.
        napis.setText("<html>" + trescPracownik+ "</html>");
        napis.setForeground(kolorTekstu);
        napis.setToolTipText(TRESC_PODPOWIEDZI);
        PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable(napis);

		// ToolTipManager.sharedInstance is one object for the whole application. These settings
		// (show at once, stay up for 100000 ms, reshow at once) therefore apply to every tooltip,
		// not only to this label.
		ToolTipManager podpowiedzi = ToolTipManager.sharedInstance();
		podpowiedzi.setInitialDelay(0);
		podpowiedzi.setDismissDelay(100000);
		podpowiedzi.setReshowDelay(0);
		podpowiedzi.registerComponent(napis);

        this.add(napis);
        
        pracownikTak = new JCheckBox();
        pracownikTak.setName("pracownikTak");
    	// The box sits at x=550, y=35. Its label starts 20 px to the right at x=570 and 3 px
    	// higher at y=32 so the text lines up with the 17x17 box. The Nie pair repeats this at
    	// x=600/620.
    	pracownikTak.setLocation(550, 35);
    	pracownikTak.setSize(17, 17);
    	// Both boxes share this panel as their ChangeListener, and that listener enforces the
    	// one-of-two selection.
    	pracownikTak.addChangeListener(this);
		this.add(pracownikTak);
		
        napisTak = new JLabel(); // Tworzę napis przy polu "Tak"
        napisTak.setLocation(570, 32);
        napisTak.setSize(640, 20);
        napisTak.setFont(new Font("Arial", Font.PLAIN, 10));
        napisTak.setText("<html>" + trescTak+ "</html>");
        napisTak.setForeground(DaneGlobalne.kolorFont);
        this.add(napisTak);

        pracownikNie = new JCheckBox();
        pracownikNie.setName("pracownikNie");
        pracownikNie.setLocation(600, 35);
        pracownikNie.setSize(17, 17);
        pracownikNie.addChangeListener(this);
		this.add(pracownikNie);
		
        napisNie = new JLabel(); // Tworzę napis przy polu "Nie"
        napisNie.setLocation(620, 32);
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
     * Paints both boxes with the error colour and returns tekstBledu; usunBlad undoes this by
     * restoring kolorKlienta.
     */
    public final String ustawBlad() 
    {
        pracownikTak.setBackground(DaneGlobalne.kolorBledu);
        pracownikNie.setBackground(DaneGlobalne.kolorBledu);
        return tekstBledu;
    }

    public final void usunBlad() 
    {
        pracownikTak.setBackground(DaneGlobalne.kolorKlienta);
        pracownikNie.setBackground(DaneGlobalne.kolorKlienta);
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
     * Passes the flag to every child (the labels and the boxes) and clears any error colouring.
     * Because super.setEnabled is not called, the panel's own enabled property is left as it was.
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
     * A ChangeEvent fires on any model change (press, arm, rollover), so each branch acts only
     * when its source box is selected. Example: Nie is checked and the user clicks Tak. The source
     * is Tak and it is selected, so Nie is cleared. The nested event from Nie sees the flag and
     * returns, and dajWartosc now gives "T". Unchecking a box clears nothing, so both boxes can be
     * empty.
     */
    public final void stateChanged(ChangeEvent zdarzenie)
    {
    	if (!aktualizacjaPol)
    	{
    		aktualizacjaPol = true;
    		if (zdarzenie.getSource() == pracownikTak)
    		{
    			if (pracownikTak.isSelected())
    			{
    				pracownikNie.setSelected(false);
    			}
    		}
    		else if (zdarzenie.getSource() == pracownikNie)
    		{
    			if (pracownikNie.isSelected())
    			{
    				pracownikTak.setSelected(false);
    			}
    		}

    		aktualizacjaPol = false;
    	}
    }
    
    /**
     * Hands an IPrzechodzenie callback, together with DaneGlobalne.cc.strony, to
     * PomocnikWniosku.przechodzenieKontrolek; each IWolacz passed to wywolaj is checked below.
     */
    protected void przepiszDane()
	{ 
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
		{
			public void wywolaj(IWolacz wolacz)
			{
				// Only IWartoscPola controls expose an XPath to compare; any other control is
				// ignored.
				if(!(wolacz instanceof IWartoscPola)) return;
				IWartoscPola wartoscPola = ((IWartoscPola)wolacz);
				ISynchronizacja synchronizacja = null;
				// A control that is not an ISynchronizacja leaves this null, and
				// dodajPoleDoSynchronizacji then stores nothing for it.
				if(wolacz instanceof ISynchronizacja)
					synchronizacja = ((ISynchronizacja)wolacz);
				
				// equals is called on the constant, so a control whose dajXpath returns null
				// simply fails to match. A stanowiPomocPubliczna match is stored under "T", and a
				// wWynikuRozwUmowy match under "N".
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
     * Tak is tested first, so "T" wins if both were ever selected. If neither is selected, the
     * result is the empty string.
     */
    public String dajWartosc() 
    {
        if (pracownikTak.isSelected()) 
        {
            return "T";
        }
        if (pracownikNie.isSelected()) 
        {
            return "N";
        }
        return "";
    }

    /**
     * Any value other than "T" or "N", including null, clears both boxes. Selecting Tak fires
     * stateChanged first, which does no harm because the next line sets Nie explicitly.
     */
    public void ustawWartosc(String wartosc) 
    {
    	pracownikTak.setSelected("T".equals(wartosc));
    	pracownikNie.setSelected("N".equals(wartosc));
    }

    /**
     * Hashtable rejects null values with a NullPointerException, so a missing ISynchronizacja is
     * skipped rather than stored.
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
     * Performs no check of its own; it only refreshes the hash table through przepiszDane.
     */
    public void walidujCheckBoxa() 
    {
        przepiszDane();
    }
    
    /**
     * ActionListeners fire on user clicks, not on setSelected. Changes made by ustawWartosc, or by
     * the mutual clearing in stateChanged, therefore never reach ac.
     */
    public void przypiszSluchaczaDoElementow(ActionListener ac)
    {
    	pracownikTak.addActionListener(ac);
    	pracownikNie.addActionListener(ac);
    }
}
