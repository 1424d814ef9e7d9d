/*
 * Builds one entry of a repeated public-aid list: a fixed-layout panel of labels, a date picker, a
 * number field, text fields and two "Wybierz" buttons, with each data control bound to an XPath
 * indexed by the panel's 1-based ileWierszy. The constructor runs dodajElementy, which places the
 * fields through dodajPole. The two buttons open non-modal dialogs whose confirm buttons push the
 * chosen value into the "forma" or "przeznaczenie" text field through ustawWartoscPola. The
 * minus/plus icon switches between expanded and collapsed layouts, and the Usuń button removes the
 * panel. Both actions resize the parent container, shift the components below and change the
 * scroll area's vertical maximum; removal also renumbers the remaining panels and their XPaths.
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

public class CLPanelPomocInfopdr2 extends JPanel implements IWalidacja,
		IWartoscPola, MouseListener, ActionListener {
	private static final long serialVersionUID = 1L;

	private static final String nieWymagalny = "N";
	private static final int wysokoscOkna = 200;
	/**
	 * Distance that siblings below move and that the scroll maximum drops when an expanded panel
	 * is deleted; a collapsed panel uses 60 instead.
	 */
	private static final int oIleZwinac = 210;
	/**
	 * Vertical shift used by zwin and rozwin. For example, if the next panel sits 210 below this
	 * one, it sits 60 below after collapsing.
	 */
	private static final int przesuniecie = 150;

	/**
	 * Holds "T" when the panel is expanded and "N" when collapsed. Click and delete handlers read
	 * it on the panel that owns the clicked control.
	 */
	public String rozwiniety = null;
	ImageIcon iconPlus = new ImageIcon(DaneGlobalne.BASE_DIR
			+ "_img/infopp/plus.jpg");
	ImageIcon iconMinus = new ImageIcon(DaneGlobalne.BASE_DIR
			+ "_img/infopp/minus.jpg");
	JLabel ikonka = new JLabel();
	JButton usun = new JButton("Usuń");
	/**
	 * 1-based position of this panel among its CLPanelPomocInfopdr2 siblings, written into every
	 * field XPath as pomocPubliczna[ileWierszy].
	 */
	public int ileWierszy;
	private String data = "";

	final JDialog wyborFormyPomocy = new JDialog();
	final JButton okForma = new JButton("wybierz");
	final JButton anulujForma = new JButton("anuluj");
	final CLFormaPomocy listaFormyPomocy = new CLFormaPomocy();

	/**
	 * Last value picked in the form list. It stays "" until a selection is made, so pressing
	 * "wybierz" first writes an empty string into the field.
	 */
	String formaPomocy = "";

	final JDialog wyborPrzeznaczenie = new JDialog();
	final JButton okPrzeznaczenie = new JButton("wybierz");
	final JButton anulujPrzeznaczenie = new JButton("anuluj");
	final CLPrzeznaczeniePomocyInfopdr listaPrzeznaczenie = new CLPrzeznaczeniePomocyInfopdr();

	String przeznaczenie = "";

	public CLPanelPomocInfopdr2(int ile) {
		super();
		rozwiniety = "T";
		ileWierszy = ile;
		dodajElementy();
		repaint();
	}

	/**
	 * Only PdButton children are switched here; usun is a plain JButton, so setEnabled toggles it
	 * separately.
	 */
	public void setEnabledButtons(boolean enabled) {
		Component komponenty[] = getComponents();
		for (int i = 0; i < komponenty.length; i++)
			if (komponenty[i] instanceof PdButton)
				((JButton) komponenty[i]).setEnabled(enabled);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		usun.setEnabled(enabled);
		setEnabledButtons(enabled);
	}

	/**
	 * Only text fields and PdButtons get names in dodajPole, and unnamed children return null,
	 * which never matches. Passing a button's name would fail the CLPoleTekstowe cast.
	 */
	public void ustawWartoscPola(String pole, String wartosc) {
		Component komponenty[] = getComponents();
		for (int i = 0; i < komponenty.length; i++)
			if (pole.equals(komponenty[i].getName()))
				((CLPoleTekstowe) komponenty[i]).ustawWartosc(wartosc);
	}

	public void przenumerujXPathy() {
		Component komponenty[] = getComponents();
		for (int i = 0; i < komponenty.length; i++)
			if (!(komponenty[i] instanceof CLEtykieta)
					&& !(komponenty[i] instanceof JButton)
					&& !(komponenty[i] instanceof JLabel)) {
				String xPath = ((IWartoscPola) komponenty[i]).dajXpath();
				String atrybut = xPath.substring(xPath.indexOf("@"),
						xPath.length());
				((IWartoscPola) komponenty[i]).ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna"
						+ "[" + ileWierszy + "]/" + atrybut);
			}
	}

	public void usunXPathyZDanych() {
		Component komponenty[] = getComponents();
		for (int i = 0; i < komponenty.length; i++)
			if (!(komponenty[i] instanceof CLEtykieta)
					&& !(komponenty[i] instanceof JButton)
					&& !(komponenty[i] instanceof JLabel)) {
				((IWartoscPola) komponenty[i]).dajXpath();
			}
	}

	/**
	 * <p>
	 * Numeruje kolejno od 1 panele pomocy w danym panelu i przelicza ich XPathy
	 * </p>
	 * 
	 * @param rodzic
	 */
	private void przenumerujPanele(JPanel rodzic) {
		// Numbers panels in component order, not by Y position. For example, panels at indices 0
		// and 2 with another component at 1 become 1 and 2.
		Component komponenty[] = rodzic.getComponents();
		int index = 1;
		for (int i = 0; i < komponenty.length; i++)
			if (komponenty[i] instanceof CLPanelPomocInfopdr2) {
				((CLPanelPomocInfopdr2) komponenty[i]).ileWierszy = index++;
				((CLPanelPomocInfopdr2) komponenty[i]).przenumerujXPathy();
			}
	}

	private void dodajPole(int locx, int locy, JPanel par, int size,
			String attr, String tekst, Class cls, int dp) {
		// Shortcut that marks the created field as required ("T").
		dodajPole(locx, locy, par, size, attr, tekst, cls, dp, "T");
	}

	/**
	 * <p>
	 * Tworzy kontrolke podanej klasy, ustawia ja i dodaje do panelu
	 * </p>
	 */
	private void dodajPole(int locx, int locy, JPanel par, int size,
			String attr, String tekst, Class cls, int dp, String wymagalnosc) {
		try {
			// Needs a public no-argument constructor. Any failure in this method is logged in the
			// catch below, and the control is then not added.
			Component tx = (Component) cls.newInstance();
			if ((tx instanceof CLEtykieta) || (tx instanceof PdButton)) {
				// etykiety i przyciski nie maja XPatha
			} else {
				IWartoscPola iw = (IWartoscPola) tx;
				iw.ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna"
						+ "[" + ileWierszy + "]/@" + attr);
			}
			if (tx instanceof CLEtykieta) {
				((CLEtykieta) tx).setText(tekst);
				((CLEtykieta) tx).setFont(new Font("Arial", Font.PLAIN, 10));
				TekstyPodpowiedziXML teksty = new TekstyPodpowiedziXML();
				// The tooltip text is looked up by attr; labels that have a tooltip are also drawn
				// in blue.
				String hint = teksty.dajTekst(attr);
				if (hint != null) {
					((CLEtykieta) tx).setToolTipText(hint);
					((CLEtykieta) tx).setForeground(new Color(44,135,238));
					PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable((CLEtykieta)tx);
				}
			}
			if (tx instanceof CLWyborDaty)
				((CLWyborDaty) tx).ustawWartosc(tekst);
			if (tx instanceof CLLiczba) {
				((CLLiczba) tx).ustawLiczbeMiejscPrzedPrzecinkiem("11");
				((CLLiczba) tx).ustawLiczbeMiejscPoPrzecinku("2");
				((CLLiczba) tx).ustawCzyMoznaUjemna(nieWymagalny);
				((CLLiczba) tx).ustawAutouzupelnianie(nieWymagalny);
				((CLLiczba) tx).ustawWymagane(nieWymagalny);
				((CLLiczba) tx).ustawNazwaPola(tekst + " w " + ileWierszy
						+ ". tabeli");
			}

			if (tx instanceof PdButton) {
				((JButton) tx).setText(tekst);
				((JButton) tx).setName(attr);
				// The dialog, list and ok/cancel listeners are registered only when the button for
				// this attribute is created, which dodajElementy does once per panel.
				if ("formaPomocy".equals(attr)) {
					listaFormyPomocy.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							CLFormaPomocy elem = (CLFormaPomocy) e.getSource();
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
							// Copies the value stored by the list listener into the "forma" text
							// field, then hides the dialog.
							ustawWartoscPola("forma", formaPomocy);
							wyborFormyPomocy.setVisible(false);
						}
					});
					((JButton) tx).addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The dialog is set up and filled each time the button is pressed,
							// using absolute bounds because of the null layout.
							wyborFormyPomocy.getContentPane().setLayout(null);
							wyborFormyPomocy
									.setTitle("Wybierz form\u00c4\u2122 pomocy publicznej");
							wyborFormyPomocy.setSize(730, 150);
							wyborFormyPomocy.setResizable(false);
							wyborFormyPomocy.setModal(false);
							wyborFormyPomocy.setName("formaPomocy");
							listaFormyPomocy.setBounds(10, 20, 700, 20);
							okForma.setBounds(10, 60, 50, 20);
							anulujForma.setBounds(70, 60, 50, 20);
							wyborFormyPomocy.getContentPane().add(
									listaFormyPomocy);
							wyborFormyPomocy.getContentPane().add(okForma);
							wyborFormyPomocy.getContentPane().add(anulujForma);
							wyborFormyPomocy.setVisible(true);
						}
					});
				}
				if ("numerProgramu".equals(attr)) {
					listaPrzeznaczenie.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							CLPrzeznaczeniePomocyInfopdr elem = (CLPrzeznaczeniePomocyInfopdr) e
									.getSource();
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
							// Same flow as the form picker: the stored selection goes into the
							// "przeznaczenie" text field.
							ustawWartoscPola("przeznaczenie", przeznaczenie);
							wyborPrzeznaczenie.setVisible(false);
						}
					});
					((JButton) tx).addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							wyborPrzeznaczenie.getContentPane().setLayout(null);
							wyborPrzeznaczenie
									.setTitle("Wybierz przeznaczenie pomocy");
							wyborPrzeznaczenie.setSize(730, 150);
							wyborPrzeznaczenie.setResizable(false);
							wyborPrzeznaczenie.setModal(false);
							wyborPrzeznaczenie
									.setName("przeznaczeniePomocy");
							listaPrzeznaczenie.setBounds(10, 20, 700, 20);
							okPrzeznaczenie.setBounds(10, 60, 50, 20);
							anulujPrzeznaczenie.setBounds(70, 60, 50, 20);
							wyborPrzeznaczenie.getContentPane().add(
									listaPrzeznaczenie);
							wyborPrzeznaczenie.getContentPane().add(
									okPrzeznaczenie);
							wyborPrzeznaczenie.getContentPane().add(
									anulujPrzeznaczenie);
							wyborPrzeznaczenie.setVisible(true);
						}
					});
				}
			}
			// Height is fixed at 20 and the width is one pixel more than size.
			tx.setBounds(locx, locy, size + 1, 20);
			if (tx instanceof IDlugoscPola) {
				((IDlugoscPola) tx).ustawDlugoscPola(dp);
			}
			if (tx instanceof CLPoleTekstowe) {
				tx.setName(attr);
				((CLPoleTekstowe) tx).ustawWartosc(tekst);
				((CLPoleTekstowe) tx).ustawWymagane(wymagalnosc);
				// For a text field, dp is the maximum length passed through IDlugoscPola, and the
				// name set here lets ustawWartoscPola find the field.
				if (tekst != "")
					((CLPoleTekstowe) tx).setCaretPosition(1);
			}

			par.add(tx);
			tx.setVisible(true);
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad(
					"b\u0139\u201a\u00c4\u2026d CLPanelPomocInfopdr2 + dodaj pole",
					0, e);
		}
	}

	/**
	 * Uses absolute positions in a 650x200 panel. rozwin restores the date picker to y=30 and the
	 * number field to y=110, so moving these fields means changing those constants too. Insertion
	 * order sets the order of dajKomponenty and dajXPathy results.
	 */
	private void dodajElementy() {

		ikonka.setIcon(iconMinus);
		// The icon toggles collapse and expand through mouseClicked; usun is handled by
		// actionPerformed.
		ikonka.addMouseListener(this);
		usun.addActionListener(this);
		Hashtable tablica = DaneGlobalne.daneWniosku.dajDane();
		tablica.elements();
		int locx = getLocation().x;
		int locy = getLocation().y;

		usun.setBounds(590, 10, 50, 20);

		setBounds(locx, locy, 650, 200);
		setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		setLayout(null);

		add(ikonka);
		add(usun);

		ikonka.setLocation(20, 15);
		ikonka.setSize(11, 11);

		dodajPole(50, 10, this, 180, "INFOPDR-t1-data",
				"Dzień udzielenia pomocy", CLEtykieta.class, 0);
		dodajPole(50, 30, this, 85, "dzienUdzielenia", "", CLWyborDaty.class,
				0);
		dodajPole(50, 50, this, 200, "INFOPDR-t2-podstawa", "Podstawa prawna",
				CLEtykieta.class, 0);
		dodajPole(50, 70, this, 400, "podstawaPrawna", "", CLPoleTekstowe.class, 300);
		dodajPole(50, 90, this, 200, "", "Wartość otrzymanej pomocy",
				CLEtykieta.class, 0);
		dodajPole(260, 90, this, 70, "INFOPDR-t3-brutto", "brutto",
				CLEtykieta.class, 0);
		dodajPole(260, 110, this, 100, "wartoscBruttoZl", "", CLLiczba.class, 0);
		dodajPole(50, 130, this, 140, "INFOPDR-t4-forma", "Forma pomocy",
				CLEtykieta.class, 0);
		dodajPole(50, 150, this, 100, "forma", "", CLPoleTekstowe.class, 200);
		dodajPole(260, 130, this, 170, "INFOPDR-t5-przeznaczenie",
				"Przeznaczenie pomocy", CLEtykieta.class, 0);
		dodajPole(260, 150, this, 310, "przeznaczenie", "",
				CLPoleTekstowe.class, 300);
		dodajPole(580, 150, this, 50, "numerProgramu", "Wybierz",
				PdButton.class, 50);
		dodajPole(170, 150, this, 50, "formaPomocy", "Wybierz",
				PdButton.class, 50);

	}

	/**
	 * Returns a fixed 100-slot array with the data controls first and null in the unused slots, so
	 * callers must stop at the first null. More than 100 matches would overflow the array.
	 */
	public Component[] dajKomponenty() {
		Component[] doZwrotu = new Component[100];
		Component komponenty[] = this.getComponents();

		int ile = 0;
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLLiczba) {
				doZwrotu[ile] = komponenty[i];
				ile++;
			}
			if (komponenty[i] instanceof CLPoleTekstowe) {
				doZwrotu[ile] = komponenty[i];
				if (((CLPoleTekstowe) doZwrotu[ile]).dajWartosc() != "")
					((CLPoleTekstowe) doZwrotu[ile]).setCaretPosition(0);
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
	 * Same collection as dajKomponenty but returns XPaths in a 50-slot array padded with nulls.
	 */
	public String[] dajXPathy() {
		String[] xPathy = new String[50];
		int ile = 0;
		Component komponenty[] = getComponents();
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
	 * The panel holds no value of its own. These interface members return constants or do nothing,
	 * so values and validation come from the child controls.
	 */
	public boolean waliduj() {
		return true;
	}

	public String dajWartosc() {
		return "";
	}

	public String dajXpath() {
		return "";
	}

	public String ustawBlad() {
		return "B\u0139\u201a\u00c4\u2026d";
	}

	public String dajWymagane() {
		return "T";
	}

	public void ustawWartosc(String wartosc) {

	}

	public void ustawWymagane(String wymagane) {

	}

	public void usunBlad() {

	}

	public void ustawXPATH(String path) {

	}

	/**
	 * Registered only on ikonka, so the source is that label and its parent is this panel; the
	 * rozwiniety flag decides the direction.
	 */
	public void mouseClicked(MouseEvent zdarzenie) {
		JLabel labelka = (JLabel) zdarzenie.getComponent();
		CLPanelPomocInfopdr2 rodzic = (CLPanelPomocInfopdr2) labelka
				.getParent();
		if ("T".equals(rodzic.rozwiniety)) {
			zwin(labelka);
		} else {
			rozwin(labelka);
		}
	}

	private void zwin(JLabel labelka) {
		/** Requires: Pole musi być rozwinięte */
		CLPanelPomocInfopdr2 panel = (CLPanelPomocInfopdr2) labelka
				.getParent();
		Component komponenty[] = panel.getComponents();
		Component rodzic = panel.getParent();
		// obszar przewijalny lezy dwa poziomy nad rodzicem panelu
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent()
				.getParent();

		// The scroll maximum, the parent height and the positions of siblings below all change by
		// the same 150, keeping the scrollable range equal to the content.
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()
				- przesuniecie);

		for (int i = 0; i < komponenty.length; i++) {
			// Labels are hidden and the date and number fields move up to y=10, the label row, so
			// they stay inside the 40-pixel collapsed height.
			if (komponenty[i] instanceof CLEtykieta)
				komponenty[i].setVisible(false);
			if (komponenty[i] instanceof CLWyborDaty)
				komponenty[i].setLocation(komponenty[i].getX(), 10);
			if (komponenty[i] instanceof CLLiczba)
				komponenty[i].setLocation(komponenty[i].getX(), 10);

		}
		panel.setSize(panel.getWidth(), 40);
		labelka.setIcon(iconPlus);
		panel.rozwiniety = "N";
		rodzic.setSize(rodzic.getWidth(), rodzic.getHeight() - przesuniecie);
		komponenty = panel.getParent().getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			// Only components strictly below this panel move; the panel itself keeps its Y.
			if (komponenty[i].getY() > panel.getY())
				komponenty[i].setLocation(komponenty[i].getX(), komponenty[i]
						.getY()
						- przesuniecie);
		}
		repaint();
	}

	private void rozwin(JLabel labelka) {
		/** Requires: Pole musi być zwinięte */

		CLPanelPomocInfopdr2 panel = (CLPanelPomocInfopdr2) labelka
				.getParent();
		Component komponenty[] = panel.getComponents();
		Component rodzic = panel.getParent();
		// Same three-level climb as in zwin: panel, then its parent, then two more getParent
		// calls.
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent()
				.getParent();

		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()
				+ przesuniecie);

		// Undoes zwin: labels are shown again and the fields go back to the y values dodajElementy
		// used.
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLEtykieta)
				komponenty[i].setVisible(true);
			if (komponenty[i] instanceof CLWyborDaty)
				komponenty[i].setLocation(komponenty[i].getX(), 30);
			if (komponenty[i] instanceof CLLiczba)
				komponenty[i].setLocation(komponenty[i].getX(), 110);

		}
		labelka.setIcon(iconMinus);
		panel.rozwiniety = "T";
		rodzic.setSize(rodzic.getWidth(), rodzic.getHeight() + przesuniecie);
		panel.setSize(panel.getWidth(), wysokoscOkna);
		komponenty = panel.getParent().getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i].getY() > panel.getY())
				komponenty[i].setLocation(komponenty[i].getX(), komponenty[i]
						.getY()
						+ przesuniecie);
		}
		repaint();
	}

	public void mouseEntered(MouseEvent zdarzenie) {
	}

	public void mouseExited(MouseEvent zdarzenie) {
	}

	public void mousePressed(MouseEvent zdarzenie) {
	}

	public void mouseReleased(MouseEvent zdarzenie) {
	}

	/**
	 * The delete handler expects the scroll area three levels above the button's panel, which is
	 * one level more than zwin uses. The scroll maximum drops and siblings shift by 210 when the
	 * panel is expanded (60 when collapsed).
	 */
	public void actionPerformed(ActionEvent zdarzenie) {
		// The source is usun, so rodzic is the panel that owns the pressed button.
		CLPanelPomocInfopdr2 rodzic = (CLPanelPomocInfopdr2) ((JButton) zdarzenie
				.getSource()).getParent();

		// Reaches the scroll area by the same number of getParent steps from the panel as zwin and
		// rozwin.
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent()
				.getParent().getParent();
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()
				- ("T".equals(rodzic.rozwiniety) ? oIleZwinac : 60));

		JPanel okno = (JPanel) rodzic.getParent();
		int ileZwinac = -60;
		if ("T".equals(rodzic.rozwiniety))
			ileZwinac = -oIleZwinac;

		// Siblings are shifted before removal. The removed panel has the same Y as this one and is
		// not moved, so the loop below can still find it by that Y.
		przesunPodElementem(this, ileZwinac);
		Component komponenty[] = okno.getComponents();
		// Stops at the first panel whose Y equals the deleted one. CLInfopdrPanel components met
		// earlier in component order get their ileWierszy lowered by one.
		for (int i = 0; i < komponenty.length; i++) {
			if ((komponenty[i] instanceof CLPanelPomocInfopdr2)
					&& (komponenty[i].getY() == rodzic.getY())) {
				((CLPanelPomocInfopdr2) komponenty[i]).removeAll();
				okno.remove(i);
				break;
			} else if (komponenty[i] instanceof CLInfopdrPanel)
				((CLInfopdrPanel) komponenty[i]).ileWierszy--;
		}
		// After removal the remaining panels are numbered 1..n again, and their XPaths are rebuilt
		// through przenumerujXPathy.
		przenumerujPanele(okno);
		okno.repaint();
	}

	/**
	 * Moves every sibling below this panel by ile, which is negative when deleting, and changes
	 * the parent height by the same amount. For example, deleting an expanded panel moves the
	 * panels below it up by 210.
	 */
	private void przesunPodElementem(Component element, int ile) {
		Component komponenty[] = ((JPanel) element.getParent())
				.getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i].getY() > this.getY()) {
				komponenty[i].setLocation(komponenty[i].getX(), komponenty[i]
						.getY()
						+ ile);
			}
		}
		JPanel parent = (JPanel) element.getParent();
		parent.setSize(parent.getWidth(), parent.getHeight() + ile);
	}
}
