/*
 * Button that, when pressed, sets up and shows a non-modal dialog for choosing a form of public
 * aid. Choosing an entry in the CLFormaPomocy list stores its value in formaPomocy. The 'wybierz'
 * button puts that value into hash under one XPath and passes hash with DaneGlobalne.cc.strony to
 * PomocnikWniosku.ustawWartosci, then hides the dialog; 'anuluj' only hides it. As a form field
 * the button carries no value: waliduj always passes, and value, XPath and required flag come back
 * empty or null.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Przycisk otwierający okno wyboru formy pomocy publicznej
 */
@SuppressWarnings("serial")
public class CLInfopdmBtnWybierz extends JButton implements IWalidacja, IWartoscPola,
		 ActionListener {
	//deklaracja zmiennych
	private static final int przesuniecie = 510;

    public int ileWierszy = 0;
    private boolean czyWidoczny = false;

    /**
     * Created once per button and shared by every press; actionPerformed lays it out again and
     * shows it.
     */
    final JDialog wyborFormyPomocy = new JDialog();
    final JButton okForma = new JButton("wybierz");
    final JButton anulujForma = new JButton("anuluj");
    final CLFormaPomocy listaFormyPomocy = new CLFormaPomocy();
    /**
     * Starts empty, so pressing 'wybierz' before any choice writes an empty string to the form.
     */
    String formaPomocy = "";
    /**
     * Maps XPath to value for PomocnikWniosku.ustawWartosci; this class only ever puts the one
     * forma key, so each confirm overwrites the previous entry.
     */
    Hashtable hash = new Hashtable();

	public CLInfopdmBtnWybierz() {
		super();
		setText("Wybierz");
		setBackground(DaneGlobalne.kolorKlienta);
		addActionListener(this);
	}

	public boolean waliduj() {
		return true;
	}

	public String dajWymagane() {
		return null;
	}

	// nie bedzie wymagane
	public void ustawWymagane(String w) {
	}

	/**
	 * Shows the error by colouring the button; usunBlad restores kolorKlienta, the colour set in
	 * the constructor.
	 */
	public String ustawBlad() {
		setBackground(DaneGlobalne.kolorBledu);
		return "Błąd walidacji";
	}

	public void usunBlad() {
		setBackground(DaneGlobalne.kolorKlienta);
	}

    public void setWidoczny(boolean czyWidoczny) {
        this.czyWidoczny=czyWidoczny;
    }

    public boolean getWidoczny(boolean czyWidoczny) {
        return this.czyWidoczny;
    }
	
	public void setEnabled(boolean status) {
		super.setEnabled(status);
	}

    /**
     * Metoda przesuwająca elementy widoczne poniżej danego elementu o pewną wartość
     */
    private void przesunPodElementem(Component element, int ile) {
        // Shifts every sibling whose Y is greater than this button's Y (not element's) down by ile
        // pixels and grows the parent by the same amount. For example, with this button at y=80
        // and ile=30, a sibling at y=100 moves to y=130. element's parent must be a JPanel.
        JPanel parent = (JPanel)element.getParent();
        Component[] komponenty = parent.getComponents();
        for (int i = 0; i<komponenty.length; i++) {
            if (komponenty[i].getY() > this.getY()) {
                komponenty[i].setLocation(komponenty[i].getX(),komponenty[i].getY()+ile);
            }
        }
        parent.setSize(parent.getWidth(),parent.getHeight()+ile);
    }
	
	/*********************************************
	 * Metoda wywołana kiedy przycisk jest wciśnięty
	 *********************************************/
	public void actionPerformed(ActionEvent e) {
		// The parent must be a JPanel; it is repainted once the dialog is shown.
		JPanel par = (JPanel) this.getParent();
		
		// Records the chosen form each time the list fires; the value reaches the application only
		// when 'wybierz' is pressed.
		listaFormyPomocy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CLFormaPomocy elem = (CLFormaPomocy)e.getSource();
				formaPomocy = elem.dajWartosc();
			}
		});
		    
		anulujForma.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				wyborFormyPomocy.setVisible(false);
			}
			
		});
		
		okForma.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The single key targets the forma attribute of pomocPubliczna in part B.
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna/@forma",formaPomocy);
				PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
				
				wyborFormyPomocy.setVisible(false);
			}
			
		});
		// With a null layout, the absolute bounds set below decide where things sit in the 730x150
		// dialog.
		wyborFormyPomocy.getContentPane().setLayout(null);
		wyborFormyPomocy.setTitle("Wybierz formę pomocy publicznej");
		wyborFormyPomocy.setSize(730,150);
		wyborFormyPomocy.setResizable(false);
		// Non-modal, so setVisible(true) returns at once and the screen behind stays usable.
		wyborFormyPomocy.setModal(false);
		wyborFormyPomocy.setName("formaPomocy");
		listaFormyPomocy.setBounds(10, 20, 700, 20);
		okForma.setBounds(10, 60, 50, 20);
		anulujForma.setBounds(70, 60, 50, 20);
		wyborFormyPomocy.getContentPane().add(listaFormyPomocy);
		wyborFormyPomocy.getContentPane().add(okForma);
		wyborFormyPomocy.getContentPane().add(anulujForma);
		
		wyborFormyPomocy.setVisible(true);
		
	    
		par.repaint();
	}

    /*
     * Metoda pozwalająca ustawić wartość pola.
     *
     * @param String pole Nazwa Pola, do którego ma byc wpisana wartość
     * @param String wartosc Wartość która ma być wpisana w pole
     */
    public void ustawWartoscPola(String pole, String wartosc) {
            // Searches this button's own children by name, and each match is cast to
            // CLPoleTekstowe, so a child with that name must be of that type.
            Component[] komponenty = this.getComponents();
            for(int i=0; i<komponenty.length; i++) {
                    if (pole.equals(komponenty[i].getName())) {
                            ((CLPoleTekstowe)komponenty[i]).ustawWartosc(wartosc);
                    }
            }
    }

    /**
     * Nie trzeba dawać wartości wybranego wiersza
     *
     * @return String
     */
	public String dajWartosc() {
		// Always empty; the chosen form goes into the application through the 'wybierz' listener,
		// not through this field.
		return "";
	}

	public String dajXpath() {
		return "";
	}

	public void ustawWartosc(String wartosc) {
	}

	public void ustawXPATH(String xpath) {	
	}
}
