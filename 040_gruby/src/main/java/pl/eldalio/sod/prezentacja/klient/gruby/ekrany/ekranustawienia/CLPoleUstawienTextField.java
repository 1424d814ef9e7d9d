/*
 * A free-text settings field that stores its text unchanged and reports null instead of its text
 * while disabled.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranustawienia;

import javax.swing.JTextField;

public class CLPoleUstawienTextField extends JTextField implements CLPoleUstawien {


	private String parametr;

	public CLPoleUstawienTextField(String parametr) {
		super();

		this.parametr = parametr;
	}

	@Override
	public String dajParametr() {
		return parametr;
	}

	@Override
	public String dajWartosc() {
		return isEnabled()?this.getText():null;
	}

	@Override
	public void ustawWartosc(String wartosc) {
		this.setText(wartosc);
	}
}
