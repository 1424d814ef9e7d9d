/*
 * A checkbox settings field that stores T when ticked and N when not. It reports null while
 * disabled, and any stored text other than T loads as unticked.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranustawienia;

import javax.swing.JCheckBox;

public class CLPoleUstawienCheckbox extends JCheckBox implements
		CLPoleUstawien {


	private String parametr;

	public CLPoleUstawienCheckbox(String parametr) {
		super();

		this.parametr = parametr;
	}

	@Override
	public String dajParametr() {
		return parametr;
	}

	@Override
	public String dajWartosc() {
		return isEnabled()?(isSelected()?"T":"N"):null;
	}

	@Override
	public void ustawWartosc(String wartosc) {
		this.setSelected("T".equals(wartosc));
	}
}
