package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.JCheckBox;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * kontrolka służąca do wprowadzania Tak/Nie w inpucie.
 */
public class CLCheckBox extends JCheckBox implements IWalidacja, IWartoscPola, IWalidacjaCheckBoxa {

    private String xPath = null;

    /**
     * konstruktor, ustawia kolor tła.
     */
    public CLCheckBox() {
        setText("");
        setBackground(DaneGlobalne.kolorKlienta);
    }

    /**
     * metoda walidująca pole.
     */
    public boolean waliduj() {
        // Always passes, so the field never reports itself invalid.
        return true;
    }

    /**
     * metoda zwracająca wymagalność pola.
     */
    public String dajWymagane() {
        // Returns null, and ustawWymagane ignores its argument, so this field has no requirement
        // setting.
        return null;
    }

    public void ustawWymagane(String wymagane) {
    }

    /**
     * metoda ustawiająca błąd na pole.
     */
    public String ustawBlad() {
        // Returns the message to show while the field is coloured with the error colour; usunBlad
        // restores the client colour.
        setBackground(DaneGlobalne.kolorBledu);
        return "Pole checkbox musi być wybrane";
    }

    /**
     * metoda usuwająca błąd nałożony na pole.
     */
    public void usunBlad() {
        setBackground(DaneGlobalne.kolorKlienta);
    }

    /**
     * metoda zwracająca wartość pola.
     */
    public String dajWartosc() {
        // The stored value is "T" when selected and "N" otherwise, never null or empty.
        return isSelected() ? "T" : "N";
    }

    /**
     * metoda ustawiająca podaną wartość w polu.
     */
    public void ustawWartosc(String wartosc) {

        // Only the exact string "T" selects the box; null, "N", lowercase "t" or any other text
        // clears it.
        setSelected("T".equals(wartosc));
    }

    /**
     * metoda zwracająca xPath pola.
     */
    public String dajXpath() {
        return xPath;
    }

    /**
     * metoda przypisująca do pola podany xPath.
     */
    public void ustawXPATH(String xPath) {

        this.xPath = xPath;
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
    }

	@Override
	public void walidujCheckBoxa() {
		
	}

}
