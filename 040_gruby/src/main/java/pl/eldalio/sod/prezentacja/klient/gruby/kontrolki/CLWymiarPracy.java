/*
 * Edits a working-time fraction as text in the form one digit, comma, three digits, starting at
 * "0,000". A custom document filters typing to at most five digits and commas, with one separator.
 * On focus loss, filtrWymiarPracy pads and trims the text into that form. dajWartosc returns the
 * same normalised text, waliduj checks it against regexp, and ustawBlad and usunBlad toggle the
 * background.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

public class CLWymiarPracy extends PdTextField implements IWalidacja, IWartoscPola {
	private String xPath = null;
	private String wymagane = null;
	private String tekstBledu = "Niepoprawny wymiar czasu pracy (prawid\u0142owy format: 0,000)";
	/**
	 * Exactly one digit before the comma and three after, so "1,500" passes and "12,000" fails.
	 */
	private String regexp = "^[0-9]{1},[0-9]{3}$";
	/**
	 * Five characters is exactly the length of the "0,000" form.
	 */
	private int dlugoscPola = 5;
        private String znaki ="0123456789.,";
	
        public CLWymiarPracy() {
	        setBackground(DaneGlobalne.kolorEdycji);
                setText("0,000");
                addFocusListener(new java.awt.event.FocusListener() {
                    public void focusGained(java.awt.event.FocusEvent e) {}

                    public void focusLost(java.awt.event.FocusEvent e) {
                        String t=getText();
                        // Empty text is left empty on focus loss.
                        if(!"".equals(t)&&!"-".equals(t)&&!t.startsWith("-,")){
                            ustawWartosc(filtrWymiarPracy(t));
                        }
                    }
                });
	}

	@Override
	protected Document createDefaultModel() {
		return new PlainDocument() {
			@Override
			public void insertString(
				int offs,
				String str,
				AttributeSet atrybuty)
				throws BadLocationException {

				if (str == null)
					return;
				// Checks the whole resulting length, so pasting six characters into an empty field
				// inserts nothing rather than a truncated five.
				if ((str.length() + getLength()) > dlugoscPola)
					return;
                                // Only one separator may exist in the text at a time.
                                if((str.indexOf(",")!= -1 || str.indexOf(".")!= -1) && 
                                        (getText(0, getLength()).indexOf(",")!= -1 || getText(0, getLength()).indexOf(".")!= -1))
                                    return;
                                // Any character other than a digit or comma rejects the whole
                                // inserted string.
                                for(int i=0;i<str.length();i++){
                                    if(str.charAt(i)!=',' &&
                                            (str.charAt(i)>'9'||str.charAt(i)<'0'))
                                        return;
                                }
				super.insertString(offs, str, atrybuty);
			}
		};
	}
	
	public boolean waliduj() {
		return PomocnikWalidacji.waliduj(dajWartosc(), regexp);
	}

	public String dajWartosc() {
		return filtrWymiarPracy(getText());
	}

	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	public void ustawWartosc(String wartosc) {
		// setText goes through the document's insertString, so a value breaking those rules is not
		// inserted.
		setText(wartosc);
	}

	public String dajXpath() {
		return xPath;
	}

	public String dajWymagane() {
		return wymagane;
	}

	public void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}

	public String ustawBlad() {
		setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}

	public void usunBlad() {
		setBackground(DaneGlobalne.kolorEdycji);
	}

	/**
	 * Example: "01,5" loses its leading zero to become "1,5", then, having one digit after the
	 * comma, gets "00" appended, giving "1,500".
	 */
	private String filtrWymiarPracy(String wartosc){
            // Tests the field text rather than the argument, returning "0,000" whenever the field
            // is empty.
            if("".equals(getText()))
                return "0,000";
            int indeksPrzecinka=wartosc.indexOf(",");
            // Strips leading zeros only while at least two characters precede the comma, so "00,5"
            // stops at "0,5".
            while(wartosc.startsWith("0")&&indeksPrzecinka>1){
                wartosc = wartosc.substring(1,wartosc.length());
                indeksPrzecinka=wartosc.indexOf(",");
            }
            if(wartosc.indexOf(",")==-1){
                // Without a comma, zeros are stripped down to one character and a single digit
                // gets ",000", so "007" becomes "7,000". Two or more digits, such as "12", stay
                // unpadded and then fail waliduj.
                while(wartosc.startsWith("0")&&wartosc.length()>1){
                    wartosc = wartosc.substring(1,wartosc.length());
                }
                if (wartosc.length()<=1)
                    wartosc = wartosc +",000";
            }else {
                // Pads the fraction to three digits: "3," becomes "3,000", and ",25" becomes
                // ",250" before the next step adds the leading zero.
                if(wartosc.endsWith(","))
                    wartosc = wartosc +"000";
                else if(wartosc.indexOf(',')>wartosc.length()-3)
                    wartosc = wartosc +"00";
                else if(wartosc.indexOf(',')>wartosc.length()-4)
                    wartosc = wartosc +"0";
                if(wartosc.indexOf(",")==0)
                    wartosc= "0"+wartosc;
            }
            return wartosc.replace('.', ',');
	} 
}
