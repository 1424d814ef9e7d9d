/*
 * A Swing panel with three check boxes (tak, nie, nieDotyczy), each with an HTML label, placed at
 * fixed pixel positions. At most one box can be ticked. stateChanged enforces this by clearing the
 * other two whenever one is ticked, then asks PomocnikKontrolek to re-run field activation on the
 * parent panel. The choice is exchanged as a string through dajWartosc and ustawWartosc: "T", "N",
 * "2", or "" when nothing is ticked. waliduj, ustawBlad and usunBlad let the form's validation
 * flag the control when nothing is ticked.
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

public final class CLTakNieNieDotyczy  extends JPanel
							  implements IWalidacja,
										 IWartoscPola,
										 IWalidacjaCheckBoxa,
										 ChangeListener,IKomunikatBledu{

    private final static String trescTak = "1.tak</ul>";
    private final static String trescNie = "2.nie</ul>";
    private final static String trescNieDotyczy = "3.nie dotyczy</ul>";
    /**
     * Returned by ustawBlad as the message for the caller to show. It is not final because
     * setKomunikatBledu can replace it.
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
     * Only stored and returned here, with "T" as the default. Any effect of this flag comes from
     * whoever reads dajWymagane.
     */
    private String wymagane="T";
    private String xPath = null;
    /**
     * Set while stateChanged is clearing the other boxes, so that the nested ChangeEvents those
     * setSelected calls fire skip the exclusion logic.
     */
    private boolean aktualizacjaPol = false;

	public  CLTakNieNieDotyczy() {
		super();

		// With no layout manager, the setLocation and setSize calls below are the whole layout:
		// tak at x 0 and nie at x 50 share the row at y 15, nieDotyczy sits below at y 40, and
		// each label starts 20 px right of its box.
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
	 * True when at least one box is ticked, whatever dajWymagane holds. Because of the exclusion
	 * in stateChanged, this means exactly one.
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
	 * Paints all three boxes in the error colour and hands back the current message. usunBlad
	 * undoes the colour.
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
	 * Enables or disables every child but not the panel's own flag, because super.setEnabled is
	 * never called. It also always clears the error colour, so a disabled control never stays
	 * marked as invalid.
	 */
	public final void setEnabled(boolean enabled) {
        for (int i = 0; i < this.getComponentCount(); i++)
             this.getComponent(i).setEnabled(enabled);

        usunBlad();
	}

	/**
	 * Reports true if any child is enabled, so it reflects what setEnabled last applied to the
	 * children rather than the panel's own flag.
	 */
	public final boolean isEnabled() {
        boolean enabled = false;
        for (Component component : this.getComponents())
            if (component.isEnabled())
                enabled = true;


        return enabled;
    }

	/**
	 * JCheckBox fires ChangeEvents for every model change, such as arm, press and rollover, not
	 * only for selection, so this runs often and must only act on the selected state.
	 */
	public final void stateChanged(final ChangeEvent e) {
        if(!aktualizacjaPol){
            // The guard is needed because nie.setSelected(false) below calls this method again
            // synchronously. Without it, the nested call would run the exclusion logic a second
            // time inside the first.
            aktualizacjaPol = true;
            if (e.getSource() == tak) {
                // Only ticking clears the others. Unticking the ticked box leaves all three clear,
                // which is the "" value that makes waliduj fail.
                if (tak.isSelected()) {
                    nie.setSelected(false);
                    nieDotyczy.setSelected(false);
                }
            } else
            if (e.getSource() == nie) {
                if (nie.isSelected()) {
                    tak.setSelected(false);
                    nieDotyczy.setSelected(false);
                }
            } else
            if (e.getSource() == nieDotyczy) {
                if (nieDotyczy.isSelected()) {
                    tak.setSelected(false);
                    nie.setSelected(false);
                }
            }
            aktualizacjaPol = false;
        }
        // Runs for every event, including the nested ones that skipped the guarded block. The cast
        // requires this control to sit directly in a JPanel.
        JPanel rodzic = (JPanel) this.getParent();
        PomocnikKontrolek.wykonajAktywacjePol(rodzic);

	}




    /**
     * Each setSelected fires stateChanged, so clearing also triggers parent activation, up to
     * three times.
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
	 * Checks tak, then nie, then nieDotyczy, so the first ticked box decides the result. For
	 * example, nie ticked gives "N", and nothing ticked gives "".
	 */
	public String dajWartosc(){
		return (tak.isSelected()?"T":(nie.isSelected()?"N":(nieDotyczy.isSelected())?"2":""));
	}
	
	/**
	 * The match is exact and case-sensitive. For example, "N" ticks only nie, while "t", null or
	 * any other value clears all three. Each call fires stateChanged, so the parent's activation
	 * runs as if the user had clicked.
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
     * ActionListeners fire only on user clicks (or doClick), not on the setSelected calls made by
     * ustawWartosc or the exclusion logic, unlike the ChangeListener this panel registers on
     * itself.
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
}
