/*
 * A declaration panel that uses absolute positioning. It holds an HTML label with the declaration
 * text and two checkboxes placed at fixed coordinates over that label. stateChanged keeps the two
 * boxes mutually exclusive. waliduj requires one of them to be ticked, and dajWartosc and
 * ustawWartosc map them to "T" and "N". wymagane starts as "T", and setEnabled also clears the
 * error colours.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public final class CLWnd2Osw extends JPanel implements IWalidacja,
		IWartoscPola, ChangeListener {

	private static final String tresc = "Oświadczam, że:<ul><li>dane zawarte we wniosku oraz dokumentach dołączonych do wniosku są zgodne ze stanem prawnym i faktycznym, <li>nie posiadam zaległości w zobowiązaniach wobec Państwowego Funduszu Rehabilitacji Osób Niepełnosprawnych w kwocie przekraczającej ogłem 100 zł. Jestem świadomy(a) odpowiedzialności karnej za zeznanie nieprawdy lub zatajenie prawdy,<li>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;znajduję się /&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; nie znajduję się w trudnej sytuacji ekonomicznej według kryteriów określonych w przepisach prawa Unii Europejskiej dotyczących udzielania pomocy publicznej</ul>";

	private static final String tekstBledu = "Brak wartości w polu oświadczenie";

	private final JLabel napis;

	private final JCheckBox oswTak;

	private final JCheckBox oswNie;

	private String wymagane = "T";

	private String xPath = null;

	/**
	 * Set while stateChanged updates a box, so that the change events fired by its own setSelected
	 * calls are ignored.
	 */
	private boolean aktualizacjaPol = false;

	public CLWnd2Osw() {
		// Without a layout manager, the setLocation and setSize calls below are honoured exactly.
		setLayout(null);
		this.setBackground(DaneGlobalne.kolorKlienta);

		napis = new JLabel();
		napis.setLocation(0, 0);
		// The checkbox coordinates are tied to this 640x100 area and the 10-point Arial text. A
		// change to the text, font or size moves the words but not the boxes.
		napis.setSize(640, 100);
		napis.setFont(new Font("Arial", Font.PLAIN, 10));
		napis.setText("<html>" + "Oświadczam, że:"
				+ "<ul>"
				+ "<li>dane zawarte we wniosku oraz dokumentach dołączonych do wniosku są zgodne ze stanem prawnym i faktycznym, "
				+ "<li>nie posiadam zaległości w zobowiązaniach wobec Państwowego Funduszu Rehabilitacji Osób Niepełnosprawnych w kwocie przekraczającej ogłem 100 zł. Jestem świadomy(a) odpowiedzialności karnej za zeznanie nieprawdy lub zatajenie prawdy,"
				+ "<li>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;znajduję się /&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; nie znajduję się w trudnej sytuacji ekonomicznej według kryteriów określonych w przepisach prawa Unii Europejskiej dotyczących udzielania pomocy publicznej"
				+ "</ul>" + "</html>");
		napis.setForeground(DaneGlobalne.kolorFont);
		this.add(napis);

		oswTak = new JCheckBox();
		// A 17x17 box at x=45, y=63; oswNie uses the same row at x=128.
		oswTak.setLocation(45, 63);
		oswTak.setSize(17, 17);
		oswTak.addChangeListener(this);
		this.add(oswTak);

		oswNie = new JCheckBox();
		oswNie.setLocation(128, 63);
		oswNie.setSize(17, 17);
		oswNie.addChangeListener(this);
		this.add(oswNie);
	}

	public final boolean waliduj() {
		// With neither box ticked, validation fails. Because of mutual exclusion, at most one box
		// can be ticked.
		return oswTak.isSelected() || oswNie.isSelected();
	}

	public final String dajWymagane() {
		return wymagane;
	}

	public final void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}

	public final String ustawBlad() {
		oswTak.setBackground(DaneGlobalne.kolorBledu);
		oswNie.setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}

	public final void usunBlad() {
		oswTak.setBackground(DaneGlobalne.kolorKlienta);
		oswNie.setBackground(DaneGlobalne.kolorKlienta);
	}

	public final String dajWartosc() {
		// Returns "N" both when oswNie is ticked and when neither box is ticked. Only waliduj
		// tells these two cases apart.
		return oswTak.isSelected() ? "T" : "N";
	}

	public final void ustawWartosc(String wartosc) {
		// Any value other than "T", including null, ticks oswNie instead, so afterwards exactly
		// one box is ticked.
		oswTak.setSelected("T".equals(wartosc));
		oswNie.setSelected(!oswTak.isSelected());
	}

	public final String dajXpath() {
		return xPath;
	}

	public final void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	/**
	 * Also clears any error highlight. The panel's own enabled flag is left unchanged because
	 * super.setEnabled is not called.
	 */
	public final void setEnabled(boolean enabled) {
		for (int i = 0; i < this.getComponentCount(); i++) {
			this.getComponent(i).setEnabled(enabled);
		}
		usunBlad();
	}

	public final void stateChanged(ChangeEvent e) {
		// pola wykluczają się wzajemnie; flaga blokuje ponowne wejście
		if (!aktualizacjaPol) {
			// Example: with oswNie ticked, the user ticks oswTak. The handler sets the flag,
			// unticks oswNie, and the event that unticking fires returns immediately. Unticking a
			// box never ticks the other one.
			aktualizacjaPol = true;
			if (e.getSource() == oswTak) {
				if (oswTak.isSelected()) {
					oswNie.setSelected(false);
				}
			} else if (e.getSource() == oswNie) {
				if (oswNie.isSelected()) {
					oswTak.setSelected(false);
				}
			}
			// If this reset is skipped, every later change event would be ignored and exclusivity
			// would stop working.
			aktualizacjaPol = false;
		}
	}

}
