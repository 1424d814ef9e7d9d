/*
 * A text label that also serves as a form field: its value is the label text, and it keeps an
 * XPath that stays null until ustawXPATH sets it.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;

public class CLParametry extends CLEtykieta implements IWartoscPola
{
    private String xPath=null;
    public String dajXpath()
    {
        return xPath;
    }
    public void ustawXPATH(String xPath)
    {
        this.xPath=xPath;
    }
    public String dajWartosc()
    {
        return this.getText();
    }
    public void ustawWartosc(String wartosc)
    {
        this.setText(wartosc);
    }
}
