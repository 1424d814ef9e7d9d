/*
 * A variant of the employment-basis radio panel whose second option carries a longer, two-line
 * label. It keeps its own elementy and mnemoniki and overrides dajWartosc and ustawWartosc so that
 * lookups go through its own table, while validation, error marking and enabling come from
 * CLPodstawaZatrudnienia.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.FlowLayout;
import java.util.Hashtable;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

/**
 * <p>
 * </p><p>Kontrolka podstawy zatrudnienia
 * </p>
 */
public class CLPodstawaZatrudnienia2 extends CLPodstawaZatrudnienia {
  private String xPath = null;
  private String wymagane = null;
  private String tekstBledu = "Niepoprawny format podstawy zatrudnienia";
  private static final String [] elementy = new String[]{
                "1|<html>1. Umowa o prac\u0119, sp\u00f3\u0142dzielcza<br>&nbsp;&nbsp;&nbsp;umowa o prac\u0119, powo\u0142anie, wyb\u00f3r,<br>&nbsp;&nbsp;&nbsp;mianowanie</html>",
                "2|<html>2. Umowa o prac\u0119 nak\u0142adcz\u0105<br>&nbsp;&nbsp;&nbsp;&nbsp; w zak\u0142adzie pracy chronionej&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</html>"
                                                };
  private Hashtable mnemoniki = null;
  /**
 * Konstruktor kontrolki
 */
  public CLPodstawaZatrudnienia2() {
    // The parent constructor runs first and calls PomocnikRadio.wypelnij with the parent's list;
    // the lines below then call it again with this class's list and keep that table.
    super();
    this.setBackground(DaneGlobalne.kolorEdycji);
    this.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    mnemoniki = PomocnikRadio.wypelnij(this,elementy,false);
  }

  public String dajWartosc(){
    return (String)mnemoniki.get(PomocnikRadio.dajWybranyId(this));
  }

  public void ustawWartosc(String wartosc){
    PomocnikRadio.ustawElement(this,wartosc,mnemoniki);
  }
}
