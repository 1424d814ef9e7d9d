/*
 * Radio-button field for the beneficiary category, with codes P and D, that also reconfigures
 * other form controls when the choice changes. The constructor wraps long labels, builds the
 * buttons through PomocnikRadio, attaches listeners and preselects P. Selecting a button calls its
 * entry method (wejsciePracodawca or wejscieNiepelnosprawny), and deselecting one calls
 * wyjscieOgolne. Each of these walks the form's controls, matches them by xPath, and enables,
 * disables or clears them and sets their required flag to T or N. The IWalidacja and IWartoscPola
 * methods let the form read and set the code, mark errors and toggle all buttons together.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ToolTipManager;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikTooltip;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class CLRodzajBeneficjenta extends JPanel implements IWalidacja, IWartoscPola {
    /**
     * Returned by ustawBlad; it never changes, so one copy serves all instances.
     */
    private static final String tekstBledu = "Niepoprawna wartosc pola 'kategoria beneficjenta'";
    /**
     * Each entry is "code|label". The array is an instance field, so each instance gets its own
     * copy, which the constructor then rewrites in place.
     */
    private String[] elementy = {
        "P|Pracodawca",
        "D|Niepe\u0142nosprawny prowadz\u0105cy dzia\u0142alno\u015b\u0107 gospodarcz\u0105"};

    /**
     * Filled by PomocnikRadio.wypelnij. dajWartosc looks the selected button's id up here to get
     * the code, and dajPrzyciskRadio and ustawElement use it to find a button by code.
     */
    private Hashtable mnemoniki = null;
    //etykieta dla XML-a
    private String xPath = null;
    /**
     * Holds whatever ustawWymagane last set; waliduj does not read it.
     */
    private String wymagane = null;

    public CLRodzajBeneficjenta() {

        this.setBackground(DaneGlobalne.kolorKlienta);
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Labels longer than this are split into two HTML lines. Neither current label exceeds it
        // (the longer one has 50 characters), so the split branch is not taken today.
        final int iloscZnakow = 100; //100 znaków per linia
        //zmodyfikuj wartości tekstowe elementów tak, aby zrobic kilka linii
        StringTokenizer st = null;
        String mnemonik = null;
        String tresc = null;
        int spacja = 0;
        String linia1 = null;
        String poczatek = null;
        String reszta = null;
        String linia2 = null;
        for (int i = 0; i < this.elementy.length; i++) {
            // Only two tokens are read, so a label that itself contained '|' would be cut at that
            // character.
            st = new StringTokenizer(this.elementy[i], "|");
            mnemonik = st.nextToken();
            tresc = st.nextToken();
            if (tresc.length()>iloscZnakow) {
                //podziel treść na 2 linie
                linia1 = tresc.substring(0,iloscZnakow);
                spacja = linia1.lastIndexOf(' ');
                poczatek = linia1.substring(0,spacja);
                reszta = linia1.substring(spacja);
                linia2 = tresc.substring(iloscZnakow);
                linia1 = poczatek;
                linia2 = reszta+linia2;
                // The <html> wrapper makes the radio button render <br> as a line break.
                tresc = "<html>"+linia1+"<br>"+linia2+"</html>";
            }
            // The code is written back unchanged so wypelnij still receives the code|label form.
            this.elementy[i] = mnemonik+"|"+tresc;
        }
        // Builds the buttons from the rewritten entries, so the wrapping above must finish before
        // this call.
        this.mnemoniki = PomocnikRadio.wypelnij(this, this.elementy, false);
        // Both buttons get the same label colour and a tooltip text looked up by key in
        // DaneGlobalne.tekstyPodpowiedziXML.
        Color kolorEtykiety = Color.decode("0x0000FF");
        JRadioButton radioPracodawca = PomocnikRadio.dajPrzyciskRadio(this, this.mnemoniki, "P");
        radioPracodawca.setToolTipText(DaneGlobalne.tekstyPodpowiedziXML.dajTekst("WSP-PRACODAWCA"));
        radioPracodawca.setForeground(kolorEtykiety);
        PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable(radioPracodawca);
        JRadioButton radioNiepelnosprawny = PomocnikRadio.dajPrzyciskRadio(this, this.mnemoniki, "D");
        radioNiepelnosprawny.setToolTipText(DaneGlobalne.tekstyPodpowiedziXML.dajTekst("WSP-NIEPELNOSPR"));
        radioNiepelnosprawny.setForeground(kolorEtykiety);
        PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable(radioNiepelnosprawny);
        // Selecting P runs wejsciePracodawca and leaving P runs wyjscieOgolne. If the buttons
        // share a ButtonGroup, Swing deselects the old button before selecting the new one, so the
        // wyjscieOgolne reset runs first and the new entry method's settings are what remain.
        radioPracodawca.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                
                int stateChanges = e.getStateChange();
                if (stateChanges == ItemEvent.SELECTED) {
                    wejsciePracodawca();
                } else if (stateChanges == ItemEvent.DESELECTED) {
                    wyjscieOgolne();
                }

            }
        });
        
        // When radioPracodawca stops being displayable, for example because its window is
        // disposed, this turns off the shared ToolTipManager, which disables tooltips for the
        // whole application, not just this panel. The flag test is needed because hierarchy events
        // also report parent and showing changes.
        radioPracodawca.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
                    JComponent src = (JComponent) e.getSource();
                    if (!src.isDisplayable()) {
                        ToolTipManager.sharedInstance().setEnabled(false);
                    }
                }
            }
        });
        
        // Same pattern for D: selecting it applies wejscieNiepelnosprawny, and deselecting it
        // resets through wyjscieOgolne.
        radioNiepelnosprawny.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                int stateChanges = e.getStateChange();
                if (stateChanges == ItemEvent.SELECTED) {
                    wejscieNiepelnosprawny();
                } else if (stateChanges == ItemEvent.DESELECTED) {
                    wyjscieOgolne();
                }

            }
        });
        // Runs after the listeners are registered, so any item event this selection raises reaches
        // them, and the form starts in the wejsciePracodawca configuration.
        PomocnikRadio.ustawElement(this, "P", this.mnemoniki);
    }

    /**
     * Configures the form for code D. It enables nipPlatnikaSkladek and both name fields and
     * clears the full name. It makes the full name, imie, nazwisko, pesel and regon required,
     * while the short name, pkd and kodAdresu stay enabled but optional. Controls whose xPath is
     * not listed are left as they are.
     */
    protected void wejscieNiepelnosprawny() {
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

            public void wywolaj(IWolacz wolacz) {
                // Controls not implementing IWartoscPola are skipped. Every other control is also
                // cast to IWalidacja, so any control reaching this point must implement both
                // interfaces or the cast throws ClassCastException.
                if (wolacz instanceof IWartoscPola == false){ return; }
                IWartoscPola wartoscPola = (IWartoscPola)wolacz;
                IWalidacja walidacja = (IWalidacja)wolacz;
                // The ifs are independent exact-string comparisons on the control's single xPath,
                // so each control matches at most one of them.
                if ("nipPlatnikaSkladek".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                } 
                if ("pelnaNazwaPracodawcy".equals(wartoscPola.dajXpath())){
                    // The full name is cleared in all three methods, so every category change
                    // empties it.
                    wartoscPola.ustawWartosc("");
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                } 
                if ("skroconaNazwaPracodawcy".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                } 
                if ("imie".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                } 
                if ("nazwisko".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                }
                if ("pesel".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                }
                if ("regon".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                }
                if ("pkd".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                } 
                if ("kodAdresu".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                } 
            }
        }, DaneGlobalne.cc.strony);
    }
    /**
     * Configures the form for code P. It enables nonProfit and clears the full name while making
     * it required. It clears, disables and makes optional imie, nipPlatnikaSkladek, nazwisko and
     * pesel. It makes regon, pkd and kodAdresu required, and the short name stays optional.
     */
    protected void wejsciePracodawca(){
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

            public void wywolaj(IWolacz wolacz) {
                if (wolacz instanceof IWartoscPola == false){ return; }
                IWartoscPola wartoscPola = (IWartoscPola)wolacz;
                IWalidacja walidacja = (IWalidacja)wolacz;
                if ("nonProfit".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                } 
                if ("pelnaNazwaPracodawcy".equals(wartoscPola.dajXpath())){
                    wartoscPola.ustawWartosc("");
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                } 
                if ("skroconaNazwaPracodawcy".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                } 
                if ("imie".equals(wartoscPola.dajXpath())){
                    // Each person field is emptied before it is disabled, so a value entered
                    // earlier does not stay in a control the user can no longer edit.
                    wartoscPola.ustawWartosc("");
                    wartoscPola.setEnabled(false);
                    walidacja.ustawWymagane("N");
                } 
                if ("nipPlatnikaSkladek".equals(wartoscPola.dajXpath())){
                    wartoscPola.ustawWartosc("");
                    wartoscPola.setEnabled(false);
                    walidacja.ustawWymagane("N");
                } 
                if ("nazwisko".equals(wartoscPola.dajXpath())){
                    wartoscPola.ustawWartosc("");
                    wartoscPola.setEnabled(false);
                    walidacja.ustawWymagane("N");
                }
                if ("pesel".equals(wartoscPola.dajXpath())){
                    wartoscPola.ustawWartosc("");
                    wartoscPola.setEnabled(false);
                    walidacja.ustawWymagane("N");
                }
                if ("regon".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                }
                if ("pkd".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                } 
                if ("kodAdresu".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                } 
            }
        }, DaneGlobalne.cc.strony);
    }
    /**
     * Reset applied whenever either button is deselected. It disables and empties nonProfit,
     * clears the full name, and re-enables every other listed field as required (T) or optional
     * (N). This includes the registry, legal-form, decision and bank fields, which neither entry
     * method touches, so this method is what puts those fields into a known state.
     */
    protected void wyjscieOgolne(){
        
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

            public void wywolaj(IWolacz wolacz) {
                if (wolacz instanceof IWartoscPola == false){ return; }
                IWartoscPola wartoscPola = (IWartoscPola)wolacz;
                IWalidacja walidacja = (IWalidacja)wolacz;
                // Any deselection disables and empties nonProfit; only wejsciePracodawca enables
                // it again.
                if ("nonProfit".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(false);
                    wartoscPola.ustawWartosc("");
                } 
                if ("pelnaNazwaPracodawcy".equals(wartoscPola.dajXpath())){
                    wartoscPola.ustawWartosc("");
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                } 
                if ("skroconaNazwaPracodawcy".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                } 
                if ("imie".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                } 
                if ("nazwisko".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                }
                if ("pesel".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                }
                if ("regon".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                }
                if ("pkd".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                }
                if ("pelnaNazwaOrganuRejestrowego".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                } 
                if ("nazwaRejestru".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                } 
                if ("dataRejestracji".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                }
                if ("nrWRejestrze".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                }
                if ("formaPrawna".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                }
                if ("formaPrawnaPrzedsiebiorcy".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                }
                if ("szczegolowaFormaPrawna".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                }
                if ("formaWlasnosci".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                }
                if ("wielkoscPracodawcy".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                } 
                if ("typPracodawcy".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                } 
                if ("podstawaUzyskaniaLubUtratyStatusu".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                } 
                if ("rodzajDecyzji".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                } 
                if ("dataWydaniaDecyzji".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                }
                if ("znakDecyzji".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                }
                if ("dataUzyskaniaLubUtratyStatusu".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("N");
                }
                // The bank name and account number are made required only here; the entry methods
                // leave them alone.
                if ("nazwaBanku".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                }
                if ("nrRachunku".equals(wartoscPola.dajXpath())){
                    wartoscPola.setEnabled(true);
                    walidacja.ustawWymagane("T");
                }
        }
        }, DaneGlobalne.cc.strony);
    }

    /**
     * Wybór jest zawsze poprawny.
     */
    public boolean waliduj() {
        // The result depends on neither the selection nor the wymagane flag.
        return true; //zawsze good
    }

    public void ustawXPATH(String xPath) {
        this.xPath = xPath;
    }

    public void ustawWartosc(String wartosc) {
        // Selects the button whose code is wartosc. If this changes the selection, the item
        // listeners above fire and reconfigure the other controls just as a user click would.
        PomocnikRadio.ustawElement(this, wartosc, this.mnemoniki);
    }

    public String dajWartosc() {
        // Maps the selected button back to its code, P or D, through mnemoniki.
        return (String) this.mnemoniki.get(PomocnikRadio.dajWybranyId(this));

    }

    public String dajXpath() {
        return this.xPath;
    }

    public String dajWymagane() {
        return this.wymagane;
    }

    public void ustawWymagane(String wymagane) {
        this.wymagane = wymagane;
    }

    /**
     * Paints every child button red to flag the error and returns the fixed message for the form
     * to show.
     */
    public String ustawBlad() {

        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setForeground(Color.RED);
        }
        return CLRodzajBeneficjenta.tekstBledu;
    }

    /**
     * Sets every child to DaneGlobalne.kolorFont, which replaces the label colour given in the
     * constructor.
     */
    public void usunBlad() {

        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setForeground(DaneGlobalne.kolorFont);
        }
    }

    /**
     * Enables or disables each child button. super is not called, so the panel's own enabled state
     * is left unchanged.
     */
    public void setEnabled(boolean ena) {
        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setEnabled(ena);
        }
    }
}
