/*
 * Builds one absolutely positioned, collapsible form block for a single public-aid entry: a date,
 * a legal basis, a gross amount, an aid form and an aid purpose. Each value component is bound to
 * an XPath of the form .../pomocPubliczna[n]/@attr, where n is the 1-based ileWierszy. The
 * expand/minus icon hides or shows the labels and shifts the following sibling blocks and the
 * scroll range. The delete button removes the block, closes the gap and renumbers the remaining
 * blocks so their XPaths stay consecutive. Two non-modal dialogs let the user pick the form and
 * the purpose, which are then written into the matching text fields.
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

public class CLPanelPomocInfopdr extends JPanel implements IWalidacja, IWartoscPola, MouseListener, ActionListener {

	private static final long serialVersionUID = 1L;

	private static final String nieWymagalny = "N";
	/**
	 * Height restored by rozwin; it matches the 200 given to the panel in dodajElementy.
	 */
	private static final int wysokoscOkna=200;
	/**
	 * Amount subtracted from the scroll range and from the position of following content when an
	 * expanded block is deleted.
	 */
	private static final int oIleZwinac=210;
	/**
	 * Vertical shift applied to siblings and to the scroll range on each collapse or expand.
	 */
	private static final int przesuniecie=150;
	/**
	 * "T" while expanded and "N" while collapsed; mouseClicked and actionPerformed branch on it.
	 */
	public String rozwiniety = null;
	ImageIcon iconPlus=new ImageIcon(DaneGlobalne.BASE_DIR+"_img/infopp/plus.jpg");
	ImageIcon iconMinus=new ImageIcon(DaneGlobalne.BASE_DIR+"_img/infopp/minus.jpg");
	JLabel ikonka=new JLabel();
	JButton usun=new JButton("Usuń");
	/**
	 * 1-based position of this block among its siblings, embedded in every XPath;
	 * przenumerujPanele rewrites it after a deletion.
	 */
	public int ileWierszy;
	private String data = "";

    final JDialog wyborFormyPomocy = new JDialog();
    final JButton okForma = new JButton("wybierz");
    final JButton anulujForma = new JButton("anuluj");
    final CLFormaPomocy listaFormyPomocy = new CLFormaPomocy();
    /**
     * Last value picked in the form list; it survives closing the dialog and is written to the
     * "forma" field only on OK.
     */
    String formaPomocy = "";
    final JDialog wyborPrzeznaczenie = new JDialog();
    final JButton okPrzeznaczenie = new JButton("wybierz");
    final JButton anulujPrzeznaczenie = new JButton("anuluj");
    final CLPrzeznaczeniePomocyInfopdr listaPrzeznaczenie = new CLPrzeznaczeniePomocyInfopdr();
    /**
     * Last value picked in the purpose list, written to the "przeznaczenie" field only on OK.
     */
    String przeznaczenie = "";

	public CLPanelPomocInfopdr(int ile) {
		super();
		this.rozwiniety = "T";
		// Must be set before dodajElementy, because each field's XPath is built from ileWierszy at
		// creation time.
		ileWierszy = ile;
		dodajElementy();
    	this.repaint();
	}

	/**
	 * Only PdButton instances are switched; the plain JButton usun is handled separately in
	 * setEnabled.
	 */
	public void setEnabledButtons(boolean wlaczony) {
		Component[] komponenty = this.getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof PdButton) {
				((JButton) komponenty[i]).setEnabled(wlaczony);
			}
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		usun.setEnabled(enabled);
		setEnabledButtons(enabled);
	}

	/**
	 * Matches by component name, which dodajPole sets to the attribute name, e.g. "forma" or
	 * "przeznaczenie"; the matching component is cast to CLPoleTekstowe.
	 */
	public void ustawWartoscPola(String pole, String wartosc) {
		Component[] komponenty = this.getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			if (pole.equals(komponenty[i].getName())) {
				((CLPoleTekstowe) komponenty[i]).ustawWartosc(wartosc);
			} 
		}
	}
	
	public void przenumerujXPathy() {
		Component[] komponenty = this.getComponents();
		String atrybut;
		String xPath;
		for (int i = 0; i < komponenty.length; i++) {
			if ((!(komponenty[i] instanceof CLEtykieta))&&(!(komponenty[i] instanceof JButton))&&(!(komponenty[i] instanceof JLabel))) {
				xPath = ((IWartoscPola) komponenty[i]).dajXpath();
				atrybut = xPath.substring(xPath.indexOf("@"), xPath.length());
				((IWartoscPola) komponenty[i]).ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + ileWierszy + "]/" + atrybut);
			} 
		}		
	}
	
	public void usunXPathyZDanych() {
		Component[] komponenty = this.getComponents();
		String xpath;
		for (int i = 0; i < komponenty.length; i++) {
			if ((!(komponenty[i] instanceof CLEtykieta))&&(!(komponenty[i] instanceof JButton))&&(!(komponenty[i] instanceof JLabel))) {
				xpath = ((IWartoscPola) komponenty[i]).dajXpath();
			} 
		}
	}

	/**
	 * Numbers only CLPanelPomocInfopdr children, 1, 2, 3… in container order, so that order must
	 * match the visual order for the XPaths to follow the screen.
	 */
	private void przenumerujPanele(JPanel rodzic) {
		Component[] komponenty = rodzic.getComponents();
		int index = 1;
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLPanelPomocInfopdr) {
				((CLPanelPomocInfopdr)komponenty[i]).ileWierszy = index++;
				((CLPanelPomocInfopdr)komponenty[i]).przenumerujXPathy();
			} 
		}
	}
	
	/**
	 * Convenience overload that creates the field as required ("T").
	 */
	private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp) {
		dodajPole(locx, locy, par, size, attr, tekst, cls, dp, "T");
	}

	@SuppressWarnings("unchecked")
	private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp, String wymagalnosc) {
		try {
			Component tx = (Component)cls.newInstance();
			if ((tx instanceof CLEtykieta) || (tx instanceof PdButton)) {
				if (tx instanceof CLEtykieta) {
					((CLEtykieta)tx).setText(tekst);
					((CLEtykieta)tx).setFont(new Font("Arial", Font.PLAIN, 10));
					TekstyPodpowiedziXML teksty = new TekstyPodpowiedziXML();
					String hint = teksty.dajTekst(attr);
					// Labels with a hint text from TekstyPodpowiedziXML are drawn blue to show
					// they carry a tooltip.
					if (hint!=null){
						((CLEtykieta)tx).setToolTipText(hint);
						((CLEtykieta)tx).setForeground(new Color(44,135,238));
						PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable((CLEtykieta)tx);
					}
				}
			} else {
				// Everything other than a label or PdButton is assumed to implement IWartoscPola;
				// the cast fails into the catch block otherwise.
				IWartoscPola iw = (IWartoscPola) tx;
				iw.ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+ ileWierszy + "]/@" + attr);
			}
			if (tx instanceof CLWyborDaty) {
				((CLWyborDaty) tx).ustawWartosc(tekst);
			}
			// Amount fields allow 11 integer and 2 decimal digits, no negatives and no autofill.
			// The field name is built from tekst, so with the empty tekst passed for
			// wartoscBruttoZl and ileWierszy 2 it reads " w 2. tabeli".
			if (tx instanceof CLLiczba) {
				((CLLiczba) tx).ustawLiczbeMiejscPrzedPrzecinkiem("11");
				((CLLiczba) tx).ustawLiczbeMiejscPoPrzecinku("2");
				((CLLiczba) tx).ustawCzyMoznaUjemna("N");
				((CLLiczba) tx).ustawAutouzupelnianie("N");
				((CLLiczba) tx).ustawWymagane("N");
		        ((CLLiczba) tx).ustawNazwaPola(tekst + " w " + ileWierszy + ". tabeli");
			}
			if (tx instanceof PdButton) {
				((JButton) tx).setText(tekst);
				((JButton) tx).setName(attr);
				// The dialog listeners are registered here, once per button, since dodajElementy
				// creates each picker button once; repeated calls would stack duplicate listeners
				// on the shared dialog fields.
				if ("formaPomocy".equals(attr)) {
					listaFormyPomocy.addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
					        CLFormaPomocy elem = (CLFormaPomocy)e.getSource();
					        // Only records the selection; nothing is written to the form until OK
					        // is pressed.
					        formaPomocy = elem.dajWartosc();
					    }
					});
					anulujForma.addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
					    	wyborFormyPomocy.setVisible(false);
					    }
					});
					// OK copies the remembered choice into the "forma" text field; Cancel leaves
					// the field unchanged.
					okForma.addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
					    	ustawWartoscPola("forma", formaPomocy);
					    	wyborFormyPomocy.setVisible(false);
					    }
					});
					((JButton) tx).addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
							// The dialog is laid out and its children added on every click; the
							// dialog is non-modal, so the form stays usable while it is open.
							wyborFormyPomocy.getContentPane().setLayout(null);
							wyborFormyPomocy.setTitle("Wybierz formę pomocy publicznej");
							wyborFormyPomocy.setSize(730,150);
							wyborFormyPomocy.setResizable(false);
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
				// Same flow as the form picker, but the target field is "przeznaczenie".
				if ("numerProgramu".equals(attr)) {
					listaPrzeznaczenie.addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
					        CLPrzeznaczeniePomocyInfopdr elem = (CLPrzeznaczeniePomocyInfopdr)e.getSource();
					        przeznaczenie = elem.dajWartosc();
					    }
					});
					anulujPrzeznaczenie.addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
					    	wyborPrzeznaczenie.setVisible(false);
					    }
					});
					okPrzeznaczenie.addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
					    	ustawWartoscPola("przeznaczenie", przeznaczenie);
					    	wyborPrzeznaczenie.setVisible(false);
					    }
					});
					((JButton) tx).addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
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
			tx.setBounds(locx, locy, (size+1),20);

			if (tx instanceof IDlugoscPola) {
				((IDlugoscPola) tx).ustawDlugoscPola(dp);
			}
			// Text fields are named after their attribute so ustawWartoscPola can find them by
			// name.
			if (tx instanceof CLPoleTekstowe) {
				tx.setName(attr);
				((CLPoleTekstowe) tx).ustawWartosc(tekst);
				((CLPoleTekstowe) tx).ustawWymagane(wymagalnosc);
				if (tekst!="")
					((CLPoleTekstowe) tx).setCaretPosition(1);
			}
			par.add(tx);
			tx.setVisible(true);
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("b\u0139\u201a\u00c4\u2026d CLPanelPomocInfopdr + dodaj pole",0,e);
		}
	}

	/**
	 * Builds the block's fixed layout. A null layout means every child relies on the bounds given
	 * in dodajPole, and the add order fixes the order of getComponents used by the other methods.
	 */
	private void dodajElementy() {

		ikonka.setIcon(iconMinus);
		ikonka.addMouseListener(this);
		usun.addActionListener(this);

		Hashtable tablica = DaneGlobalne.daneWniosku.dajDane();
		tablica.elements(); 
		// On a freshly constructed panel this location is the origin; the caller is expected to
		// reposition the block afterwards.
		int locx=this.getLocation().x;
		int locy=this.getLocation().y;
		usun.setBounds(590, 10, 50, 20);
		this.setBounds(locx, locy, 650, 200);
		this.setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		this.setLayout(null);
		
		this.add(ikonka);
		this.add(usun);
		ikonka.setLocation(20,15);
		ikonka.setSize(11,11);
		dodajPole(50, 10, this, 180, "INFOPDR-t1-data", "Dzień udzielenia pomocy", CLEtykieta.class, 0);
		// Its y of 30 and the amount field's y of 110 are the values rozwin restores after a
		// collapse.
		dodajPole(50, 30, this, 85, "dzienUdzielenia", "", CLWyborDaty.class, 0);
		dodajPole(50, 50, this, 200, "INFOPDR-t2-podstawa", "Podstawa prawna", CLEtykieta.class, 0);
		dodajPole(50, 70, this, 400, "podstawaPrawna", "", CLPoleTekstowe.class, 300);
		dodajPole(50, 90, this, 200, "", "Wartość otrzymanej pomocy", CLEtykieta.class, 0);
		dodajPole(260, 90, this, 70, "INFOPDR-t3-brutto", "brutto", CLEtykieta.class, 0);
		dodajPole(260, 110, this, 100, "wartoscBruttoZl", "", CLLiczba.class, 0);
		dodajPole(50, 130, this, 140, "INFOPDR-t4-forma", "Forma pomocy", CLEtykieta.class, 0);
		dodajPole(50, 150, this, 100, "forma", "", CLPoleTekstowe.class, 200);
		dodajPole(260, 130, this, 170, "INFOPDR-t5-przeznaczenie", "Przeznaczenie pomocy", CLEtykieta.class, 0);
		dodajPole(260, 150, this, 310, "przeznaczenie", "", CLPoleTekstowe.class, 300);
		dodajPole(580, 150, this, 50, "numerProgramu", "Wybierz", PdButton.class, 50);
		dodajPole(170, 150, this, 50, "formaPomocy", "Wybierz", PdButton.class, 50);
	}

	/**
	 * Returns a fixed 100-slot array holding the amount, text and date components in container
	 * order, with null in every unused slot. It also moves the caret of every non-empty text field
	 * to the start.
	 */
	public Component[] dajKomponenty() {
		Component[] doZwrotu = new Component[100];
		Component[] komponenty = this.getComponents();
		int ile=0;
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLLiczba) {
				doZwrotu[ile] = komponenty[i];
				ile++;
			}
			if (komponenty[i] instanceof CLPoleTekstowe) {
				doZwrotu[ile] = komponenty[i];
				if (((CLPoleTekstowe) doZwrotu[ile]).dajWartosc()!=""){
					((CLPoleTekstowe) doZwrotu[ile]).setCaretPosition(0);
				}
				ile++;
			}
			if (komponenty[i] instanceof CLWyborDaty) {
				doZwrotu[ile] = komponenty[i];
				ile++;
			}
		}
		return doZwrotu;
	}

	/**
	 * Same scan as dajKomponenty, but it collects the XPaths into a 50-slot array padded with
	 * nulls.
	 */
	public String[] dajXPathy() {
		String[] xPathy = new String[50];
		int ile = 0;
		Component[] komponenty = this.getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLLiczba) {
				xPathy[ile] = ((CLLiczba) komponenty[i]).dajXpath();
				ile++;
			}
			if (komponenty[i] instanceof CLPoleTekstowe) {
				xPathy[ile] = ((CLPoleTekstowe) komponenty[i]).dajXpath();
				ile++;
			}
			if (komponenty[i] instanceof CLWyborDaty) {
				xPathy[ile] = ((CLWyborDaty) komponenty[i]).dajXpath();
				ile++;
			}
		}
		return xPathy;
	}

	/**
	 * Hides labels and lifts the date and amount fields to y 10 before shrinking the panel to 40.
	 * Children lower than that, such as the text fields, fall outside the panel's bounds. It
	 * assumes the panel's third ancestor is a CLObszarPrzewijalny, whose scroll maximum is reduced
	 * by 150.
	 */
	private void zwin(JLabel labelka) {
		CLPanelPomocInfopdr panel = (CLPanelPomocInfopdr)labelka.getParent();
		Component[] komponenty = panel.getComponents();
		Component rodzic = panel.getParent();

		CLObszarPrzewijalny obszar = ((CLObszarPrzewijalny)(rodzic.getParent().getParent()));
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()-przesuniecie);

		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLEtykieta) {
				komponenty[i].setVisible(false);
			} 
			if (komponenty[i] instanceof CLWyborDaty) {
				komponenty[i].setLocation(komponenty[i].getX(),10);
			} 
			if (komponenty[i] instanceof CLLiczba) {
				komponenty[i].setLocation(komponenty[i].getX(),10);
			} 
		}
		panel.setSize(panel.getWidth(), 40);
		labelka.setIcon(iconPlus);
		panel.rozwiniety = "N";
		rodzic.setSize(rodzic.getWidth(),rodzic.getHeight()-przesuniecie);
		
		// Only siblings lying below this block move up, so blocks above it keep their positions.
		komponenty = panel.getParent().getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i].getY() > panel.getY()) {
				komponenty[i].setLocation(komponenty[i].getX(),komponenty[i].getY()-przesuniecie);
			}
		}
		this.repaint();
	}

	/**
	 * Mirror of zwin: it shows labels, returns the date and amount fields to their original rows
	 * and pushes later siblings and the scroll range down by 150.
	 */
	private void rozwin(JLabel labelka) {
		CLPanelPomocInfopdr panel = (CLPanelPomocInfopdr)labelka.getParent();
		Component[] komponenty = panel.getComponents();
		Component rodzic = panel.getParent();

		CLObszarPrzewijalny obszar = ((CLObszarPrzewijalny)(rodzic.getParent().getParent()));
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()+przesuniecie);

		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLEtykieta) {
				komponenty[i].setVisible(true);
			} 
			if (komponenty[i] instanceof CLWyborDaty) {
				komponenty[i].setLocation(komponenty[i].getX(),30);
			} 
			if (komponenty[i] instanceof CLLiczba) {
				komponenty[i].setLocation(komponenty[i].getX(),110);
			} 
		}
		labelka.setIcon(iconMinus);
		panel.rozwiniety = "T";
		rodzic.setSize(rodzic.getWidth(),rodzic.getHeight()+przesuniecie);
		panel.setSize(panel.getWidth(), wysokoscOkna);
		komponenty = panel.getParent().getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i].getY() > panel.getY()) {
				komponenty[i].setLocation(komponenty[i].getX(),komponenty[i].getY()+przesuniecie);
			}
		}
		this.repaint();
	}

	/**
	 * The block itself carries no validation: it always reports required, always validates as
	 * true, and ustawBlad only returns a fixed text.
	 */
	public String dajWymagane() {
		return "T";
	}

	public String ustawBlad() {
		return "Błąd";
	}

	public void ustawWymagane(String wymagane) {
	}

	public void usunBlad() {
	}

	public boolean waliduj() {
		return true;
	}

	/**
	 * Values live in the child fields, which are reached through dajKomponenty and dajXPathy; the
	 * block itself exposes no value or XPath.
	 */
	public String dajWartosc() {
		return "";
	}

	public String dajXpath() {
		return "";
	}

	public void ustawWartosc(String wartosc) {	
	}

	public void ustawXPATH(String path) {
	}

	/**
	 * Only the icon label is registered with this listener, so the source is that label and its
	 * parent is this block.
	 */
	public void mouseClicked(MouseEvent zdarzenie) {
		JLabel labelka = (JLabel) zdarzenie.getComponent();
		CLPanelPomocInfopdr rodzic = (CLPanelPomocInfopdr)labelka.getParent();
		if ("T".equals(rodzic.rozwiniety)) {
			zwin(labelka);
		} else {
			rozwin(labelka);
		}

	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Handles the "Usuń" button. It removes this panel from its parent list, closes the gap and
	 * renumbers the remaining panels. The scrollbar maximum and the content below drop by 210 when
	 * the panel is expanded, and 60 when it is collapsed.
	 */
	public void actionPerformed(ActionEvent zdarzenie) {
		CLPanelPomocInfopdr rodzic = (CLPanelPomocInfopdr)((JButton) zdarzenie.getSource()).getParent();
		CLObszarPrzewijalny obszar = ((CLObszarPrzewijalny)(rodzic.getParent().getParent().getParent()));
		// The containment chain is block → list panel → intermediate container →
		// CLObszarPrzewijalny; any other nesting fails this cast.
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()-("T".equals(rodzic.rozwiniety) ? oIleZwinac : 60));

		JPanel okno = (JPanel)rodzic.getParent();
		int ileZwinac=-60;
		if ("T".equals(rodzic.rozwiniety)) {
			ileZwinac=-oIleZwinac;
		}

		// Siblings are shifted before removal, while this block's y is still the reference. For
		// example, with expanded blocks at y 0, 200 and 400, deleting the middle one moves the
		// last block to 190.
		przesunPodElementem(this, ileZwinac);

		Component[] komponenty = okno.getComponents();
		for (int i = 0; i < komponenty.length; i++) {
//			usun element
			if ((komponenty[i] instanceof CLPanelPomocInfopdr)&&(komponenty[i].getY()==rodzic.getY())) {
				((CLPanelPomocInfopdr)komponenty[i]).removeAll();
				okno.remove(i);
				break;
			}
//			zmniejsz numer powtórzeń na wyświetlanym panelu
			if (komponenty[i] instanceof CLInfopdrPanel) {
				((CLInfopdrPanel)komponenty[i]).ileWierszy--;
			}
		}
		// Restores consecutive indices, e.g. blocks 1 and 3 become 1 and 2, and rewrites their
		// XPaths.
		przenumerujPanele(okno);
		okno.repaint();
	}

//	przesuwa wszystkie komponenty sterujące znajdujące się pod komponentem "element"
//	ile - odległość przesunięcia
	private void przesunPodElementem(Component element, int ile) {
		// Uses this block's y as the threshold rather than element's, then grows or shrinks the
		// parent by the same amount so the scrollable height follows the content.
		JPanel parent = ((JPanel)(element.getParent()));
		Component[] komponenty = parent.getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i].getY() > this.getY()) {
				komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() + ile);
			}
		}
		parent.setSize(parent.getWidth(),parent.getHeight() + ile);
	}
}
