/*
 * A Swing panel with three mutually exclusive check boxes (tak, nie, nieDotyczy), read and written
 * as "T", "N", "2" or "". It also drives one other form control, the one whose dajXpath equals the
 * czescF attribute path compared in wejscieTakNie and wejscieNieDotyczy. stateChanged keeps only
 * one box ticked. Ticking tak or nie calls wejscieTakNie, which disables that control and sets it
 * to "2". Ticking nieDotyczy, or unticking tak or nie while the other is clear, calls
 * wejscieNieDotyczy, which re-enables it. Both helpers pass a callback and DaneGlobalne.cc.strony
 * to PomocnikWniosku.przechodzenieKontrolek, and the callback picks the control by XPath. After
 * each event, PomocnikKontrolek re-runs activation on the parent panel.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Component;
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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IKomunikatBledu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public final class CLTakNieNieDotyczyAd1INFOPP extends JPanel
							  implements IWalidacja,
										 IWartoscPola,
										 IWalidacjaCheckBoxa,
										 ChangeListener,IKomunikatBledu{

    private final static String trescTak = "1.tak</ul>";
    private final static String trescNie = "2.nie</ul>";
    private final static String trescNieDotyczy = "3.nie dotyczy</ul>";
    /**
     * Message returned by ustawBlad. setKomunikatBledu can replace it.
     */
    private String tekstBledu = "Nie zostało zaznaczone pole tak/nie/nie dotyczy";

    private final JLabel napisTak;
	private final JLabel napisNie;
    private final JLabel napisNieDotyczy;
	private Hashtable hash = null;
    private final JCheckBox tak;
    private final JCheckBox nie;
    private final JCheckBox nieDotyczy;
    /**
     * Only stored and exposed through dajWymagane, with "T" as the default.
     */
    private String wymagane="T";
    private String xPath = null;
    /**
     * Marks that stateChanged is itself clearing boxes. Nested ChangeEvents raised during that
     * time skip the whole exclusion and linked-control block.
     */
    private boolean aktualizacjaPol = false;

	public  CLTakNieNieDotyczyAd1INFOPP() {
		super();

		// Absolute positioning: tak and nie share the row at y 15 (x 0 and x 50), nieDotyczy is at
		// y 40, and each label starts 20 px right of its box.
		this.setLayout(null);
        this.setBackground(DaneGlobalne.kolorKlienta);

        tak = new JCheckBox();
        tak.setName("tak");
        tak.setLocation(0,15);
        tak.setSize(17,17);
        tak.addChangeListener(this);
        this.add(tak);

        napisTak = new JLabel();
        napisTak.setLocation(20,0);
        napisTak.setSize(640,45);
        napisTak.setFont(new Font("Arial", Font.PLAIN, 10));
        napisTak.setText("<html>"+trescTak+"</html>");
        napisTak.setForeground(DaneGlobalne.kolorFont);
        this.add(napisTak);

        nie = new JCheckBox();
        nie.setName("nie");
        nie.setLocation(50,15);
        nie.setSize(17,17);
        nie.addChangeListener(this);
        this.add(nie);

        napisNie = new JLabel();
        napisNie.setLocation(70,0);
        napisNie.setSize(640,45);
        napisNie.setFont(new Font("Arial", Font.PLAIN, 10));
        napisNie.setText("<html>"+trescNie+"</html>");
        napisNie.setForeground(DaneGlobalne.kolorFont);
        this.add(napisNie);

        nieDotyczy = new JCheckBox();
        nieDotyczy.setName("nieDotyczy");
        nieDotyczy.setLocation(0,40);
        nieDotyczy.setSize(17,17);
        nieDotyczy.addChangeListener(this);
        this.add(nieDotyczy);

        napisNieDotyczy = new JLabel();
        napisNieDotyczy.setLocation(20,25);
        napisNieDotyczy.setSize(640,45);
        napisNieDotyczy.setFont(new Font("Arial", Font.PLAIN, 10));
        napisNieDotyczy.setText("<html>"+trescNieDotyczy+"</html>");
        napisNieDotyczy.setForeground(DaneGlobalne.kolorFont);
        this.add(napisNieDotyczy);
	}

	/**
	 * Passes when any box is ticked. It does not consult wymagane.
	 */
	public final boolean waliduj() {
        if (!tak.isSelected() && !nie.isSelected() && !nieDotyczy.isSelected())
            return false;
        return true;
    }

    public String getXPath(){
        return xPath;
    }

    public final String dajWymagane() {
		return wymagane;
	}

	public final void ustawWymagane(String wymagane) {
		this.wymagane=wymagane;
	}

	/**
	 * Colours all three boxes as invalid and returns tekstBledu for the caller to display.
	 */
	public final String ustawBlad() {
		tak.setBackground(DaneGlobalne.kolorBledu);
        nie.setBackground(DaneGlobalne.kolorBledu);
        nieDotyczy.setBackground(DaneGlobalne.kolorBledu);
        return tekstBledu;
    }

	public final void usunBlad() {
		tak.setBackground(DaneGlobalne.kolorKlienta);
        nie.setBackground(DaneGlobalne.kolorKlienta);
        nieDotyczy.setBackground(DaneGlobalne.kolorKlienta);
    }

	public final String dajXpath() {
		return xPath;
	}

	public final void ustawXPATH(String xPath) {
		this.xPath=xPath;

	}

	/**
	 * Applies the flag to the children only, never to the panel itself, and always clears the
	 * error colour. Disabling a box also fires its ChangeEvent, which the isEnabled checks in
	 * stateChanged rely on.
	 */
	public final void setEnabled(boolean enabled) {
        for (int i = 0; i < this.getComponentCount(); i++)
             this.getComponent(i).setEnabled(enabled);

        usunBlad();
	}

	/**
	 * True as soon as any child is enabled, so it mirrors the last setEnabled call on the
	 * children.
	 */
	public final boolean isEnabled() {
        boolean enabled = false;
        for (Component component : this.getComponents())
            if (component.isEnabled())
                enabled = true;


        return enabled;
    }

	public final void stateChanged(final ChangeEvent e) {
        if(!aktualizacjaPol){
            aktualizacjaPol = true;
            if (e.getSource() == tak) {
                if (tak.isSelected()) {
                    // The linked control is disabled before the other boxes are cleared. Clearing
                    // nie then fires a nested event that the guard blocks, so nie's untick branch
                    // cannot re-enable it. For example, switching from nie to tak keeps the linked
                    // control disabled with value "2".
                    wejscieTakNie();
                    nie.setSelected(false);
                    nieDotyczy.setSelected(false);
                }
                // A user unticking an enabled tak re-enables the linked field unless nie is ticked.
                // The isEnabled check leaves it alone while this control itself is being disabled.
                if ( (!tak.isSelected()) && (tak.isEnabled()) && (!nie.isSelected()) ) {
                    wejscieNieDotyczy();
                }
            } else if (e.getSource() == nie) {
                    if (nie.isSelected()) {
                        wejscieTakNie();
                        tak.setSelected(false);
                        nieDotyczy.setSelected(false);
                    }
                    // Same rule for nie: the linked control is re-enabled only when neither tak
                    // nor nie is ticked. Because ChangeEvents also fire on rollover, this can run
                    // repeatedly while both are clear, and enabling is repeatable without side
                    // effects.
                    if ( (!nie.isSelected()) && (nie.isEnabled()) && (!tak.isSelected()) ) {
                        wejscieNieDotyczy();
                    }
            } else if (e.getSource() == nieDotyczy) {
                    if (nieDotyczy.isSelected()) {
                        // Choosing nieDotyczy frees the linked control before the other boxes are
                        // cleared. The nested untick events for tak and nie are blocked by the
                        // guard, so they do nothing further.
                        wejscieNieDotyczy();
                        tak.setSelected(false);
                        nie.setSelected(false);
                    }
            }
            aktualizacjaPol = false;
        }
        // Reached on every event, guarded or not. The cast assumes the direct parent is a JPanel.
        JPanel rodzic = (JPanel) this.getParent();
        PomocnikKontrolek.wykonajAktywacjePol(rodzic);

	}




    /**
     * Each setSelected fires stateChanged. Unticking an enabled tak or nie this way can therefore
     * re-enable the linked control.
     */
    public void wyczyscCheckBoxy(){
        tak.setSelected(false);
        nie.setSelected(false);
        nieDotyczy.setSelected(false);
    }

    protected void przepiszDane(){
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
				public void wywolaj(IWolacz iw) {
					if(!(iw instanceof IWartoscPola))  return;
					IWartoscPola iww = (IWartoscPola) iw;
					ISynchronizacja is = null;
					if(iw instanceof ISynchronizacja)
						is = (ISynchronizacja) iw;
				}},
				DaneGlobalne.cc.strony);	
	}

	/**
	 * Earlier boxes win: tak gives "T", otherwise nie gives "N", otherwise nieDotyczy gives "2",
	 * and "" if none is ticked.
	 */
	public String dajWartosc(){
		return (tak.isSelected()?"T":(nie.isSelected()?"N":(nieDotyczy.isSelected())?"2":""));
	}
	
	/**
	 * Exact, case-sensitive match. Any other string, or null, clears every box. Because each
	 * setSelected fires stateChanged, loading "T" also disables the linked control, just as a user
	 * click would.
	 */
	public void ustawWartosc(String wartosc) {
		tak.setSelected("T".equals(wartosc));
		nie.setSelected("N".equals(wartosc));
        nieDotyczy.setSelected("2".equals(wartosc));
	}

	

	private void dodajPoleDoSynchronizacji(String klucz, ISynchronizacja wartosc){
		if(wartosc!=null)
			hash.put(klucz,wartosc);
	}

	private static void ustawSynchronizacjePol(Hashtable adresPracPola, Hashtable adresKoresp){
		Enumeration e = adresPracPola.keys();
		while(e.hasMoreElements()){
			String klucz = (String) e.nextElement();
			ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
			IWartoscPola iw  = (IWartoscPola) adresKoresp.get(klucz);
			is.ustawSynchronizacjeZPolem(iw);
		}		
	}
	
	private static void usunSynchronizacjePol(Hashtable adresPracPola){
		Enumeration e = adresPracPola.keys();
		while(e.hasMoreElements()){
			String klucz = (String) e.nextElement();
			ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
			is.usunSynchronizacjeZPolem();
		}		
	}

    public void walidujCheckBoxa() {
        przepiszDane();
    }

    /**
     * These listeners hear only user clicks. Programmatic setSelected calls from ustawWartosc or
     * the exclusion logic reach only the ChangeListener path.
     */
    public void przypiszSluchaczaDoElementow(ActionListener listener){
        tak.addActionListener(listener);
        nie.addActionListener(listener);
        nieDotyczy.addActionListener(listener);        
    }

    public void setKomunikatBledu(String komunikat){
        tekstBledu = komunikat;
    }

    public String getKomunikatBledu(){
        return tekstBledu;
    }

    public void setKomunikatBledu2(String komunikat) {
    }

    public String getKomunikatBledu2() {
        return null;
    }



    /**
     * Controls that are not IWartoscPola, and CLUkryty controls, are skipped. The one whose XPath
     * matches is disabled and given "2", the same code this class's dajWartosc returns for
     * nieDotyczy.
     */
    protected void wejscieTakNie(){
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
				public void wywolaj(IWolacz iw) {
					if(!(iw instanceof IWartoscPola) || iw instanceof CLUkryty)  return;

                    IWartoscPola iww = (IWartoscPola) iw;


                    IWalidacja iv = (IWalidacja) iw;

                    if("/wniosek/pytanie/parametry/dokument/tresc/czescF/@spolkaAkcyjnaZooKomandytowoAkcyjnaStratyPrzewyzszajaPoloweWysokosciKapitalu".equals(iww.dajXpath())) {
                        iww.setEnabled(false);
                        iww.ustawWartosc("2");
                    }

					if("/wniosek/pytanie/parametry/dokument/tresc/czescF/@spolkaAkcyjnaZooKomandytowoAkcyjnaStratyPrzewyzszajaPoloweWysokosciKapitalu".equals(iww.dajXpath())) {
                        iww.setEnabled(false);
                        iww.ustawWartosc("2");
                    }

				}},
				DaneGlobalne.cc.strony);
	}

    /**
     * Only re-enables the matching control and leaves its value alone. After unticking tak, for
     * example, the linked control stays at "2" but becomes editable again.
     */
    protected void wejscieNieDotyczy(){
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
            public void wywolaj(IWolacz iw) {
                if(!(iw instanceof IWartoscPola) || iw instanceof CLUkryty)  return;
                IWartoscPola iww = (IWartoscPola) iw;
                IWalidacja iv = (IWalidacja) iw;
                if("/wniosek/pytanie/parametry/dokument/tresc/czescF/@spolkaAkcyjnaZooKomandytowoAkcyjnaStratyPrzewyzszajaPoloweWysokosciKapitalu".equals(iww.dajXpath())) {
                        iww.setEnabled(true);
                }

                return;
            }},
            DaneGlobalne.cc.strony);
    }

}
