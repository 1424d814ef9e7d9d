package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Kontrolka wyboru rodzaju zatrudnienia.
 */
public class CLZatrudnienie extends JPanel implements IWalidacja,IWartoscPola {

    private String xPath=null; //xpath przypisany kontrolce
    private String wymagane=null; //czy pole jest wymagane
    private String tekstBledu="Niepoprawna warto\u015b\u0107 pola 'zatrudnienie'"; //tekst komunikatu o b³êdzie pola 

    private static final String xPathDataZatrudnieniaDo="/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia";
    //zawartosc kontrolki
    //mnemonik|etykieta
    private static final String [] elementy = {
        "1|<html><br>1. Na czas okre\u015blony<br></html>",
        "2|<html>2. Na czas nieokre\u015blony</html>"
    };
    //tabela mnemonik -> zawartoœæ
    private Hashtable mnemoniki=null;

    //domyœlny konstruktor
    public CLZatrudnienie() {
        // Uses the shared form background rather than the edit-field colour, since the panel only
        // hosts radio buttons.
        setBackground(DaneGlobalne.kolorTlaGk);
        //layout: obiekty wewn¹trz g³ównego panelu uk³ada od lewej do prawej
        setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        //wype³nienie kontrolki etykietami
        mnemoniki=PomocnikRadio.wypelnij(this, elementy, false);

        //przycisk, którego zaznaczenie blokuje pole daty zatrudnienia do
        int defaultSelect=2;
        // Fetches the button registered under mnemonic "2" (indefinite term), which is the choice
        // that has no end date.
        final JRadioButton rb=PomocnikRadio.dajPrzyciskRadio(this, mnemoniki, defaultSelect);
        // If no such button was created, the listener and the default selection are both skipped,
        // so the panel starts with nothing selected.
        if(rb==null) return;
        //obsluga listenera: blokowanie pola daty zatrudnienia do
        rb.addItemListener(new ItemListener() {
            // Selecting the indefinite option clears and disables the end-date field; deselecting
            // it re-enables that field without restoring the earlier value.
            @Override
            public void itemStateChanged(ItemEvent e) {
                if(e.getStateChange()==ItemEvent.SELECTED) {
                    zablokujPoleDataZatrudnieniaDO();
                } else if(e.getStateChange()==ItemEvent.DESELECTED) {
                    odblokujPoleDataZatrudnieniaDO();
                }
            }
        });

        // Runs after the listener is attached, so the default selection disables the end-date
        // field through the same path, as long as that field is already reachable on the pages.
        PomocnikRadio.ustawElement(this, "2", mnemoniki);
    }

    /**
     * zablokuj pole data zatrudnienia do dnia
     */
    private void zablokujPoleDataZatrudnieniaDO() {
        //przechodzenie po wszystkich kontrolkach
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {
                // Only controls that carry an xpath can be matched to the end-date field; every
                // other control is ignored.
                if(!(iw instanceof IWartoscPola)) return;
                IWartoscPola iww=(IWartoscPola)iw;
                if(xPathDataZatrudnieniaDo.equals(iww.dajXpath()))
                {
                    // The value is cleared before disabling, so a hidden end date is never
                    // submitted with an indefinite contract.
                    iww.ustawWartosc("");
                    iww.setEnabled(false);
                }
            }
        },DaneGlobalne.cc.strony);
    }

    /**
     * odblokuj pole data zatrudnienia do dnia
     */
    private void odblokujPoleDataZatrudnieniaDO() {
        //przechodzenie po wszystkich kontrolkach
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {
                if(!(iw instanceof IWartoscPola)) return;
                IWartoscPola iww=(IWartoscPola)iw;
                // Enabling is keyed on the same xpath as blocking, so a rename must change the
                // constant only once.
                if(xPathDataZatrudnieniaDo.equals(iww.dajXpath()))
                {
                    iww.setEnabled(true);
                }
            }
        },DaneGlobalne.cc.strony);
    }

    /**
     * zwraca zawartoœæ kontrolki
     * @return tekst
     */
    @Override
    public String dajWartosc() {
        // Maps the selected id back through the mnemonic table; the result is null when no button
        // is selected.
        return (String)mnemoniki.get(PomocnikRadio.dajWybranyId(this));
    }

    /**
     * czy kontlki jest poprawna
     * @return true
     */
    @Override
    public boolean waliduj() {
        // Either option is acceptable and there is no blank state to reject, so this control never
        // reports an error.
        return true;
    }

    /**
     * ustawia xPath dla kontrolki
     * @param xPath zwracany xPath
     */
    @Override
    public void ustawXPATH(String xPath) {
        this.xPath=xPath;
    }

    /**
     * ustawia zawartoœæ kontrolki
     * @param wartosc nowa wartoœæ kontrolki
     */
    @Override
    public void ustawWartosc(String wartosc) {
        // The value is expected to be a mnemonic ("1" or "2"), not the label text.
        PomocnikRadio.ustawElement(this, wartosc, mnemoniki);
    }

    /**
     * zwraca xPath przypisany do kontrolki
     * @return xPath
     */
    @Override
    public String dajXpath() {
        return xPath;
    }

    /**
     * czy kontrolka jest wymagana
     * @return true: wymagana, false: niewymagana
     */
    @Override
    public String dajWymagane() {
        return wymagane;
    }

    /**
     * ustawienie czy kontrolka jest wymagana
     * @param wymagane wymagane: true, niewymagane: false
     */
    @Override
    public void ustawWymagane(String wymagane) {
        this.wymagane=wymagane;
    }

    /**
     * oznaczanie kontrolki jako niepoprawnej
     * @return tekst komunikatu o b³êdzie
     */
    @Override
    public String ustawBlad() {
        //oznaczenie wszystkich komponentow panelu kontrolki jako niepoprawnej
        for(int i=0;i<this.getComponentCount();++i) {
            // Only direct children are recoloured; the panel background is unchanged.
            getComponent(i).setForeground(Color.RED);
        }
        return tekstBledu;
    }

    /**
     * usuwanie oznaczenia o niepoprawnoœci
     */
    @Override
    public void usunBlad() {
        //usuniecie oznaczenia niepoprawnosci ze wszystkich komponentow panelu kontrolki
        for(int i=0;i<this.getComponentCount();++i) {
            getComponent(i).setForeground(DaneGlobalne.kolorFont);
        }
    }

    /**
     * ustawienie czy kontrolka jest aktywna
     * @param enabled czy aktywna: true, czy nieaktywna: false
     */
    @Override
    public void setEnabled(boolean enabled) {
        //ustawienie enabled na wszystkich komponentach panelu kontrolki
        for(int i=0;i<this.getComponentCount();++i) {
            // Enables or disables the child buttons only; the panel itself keeps its own enabled
            // state.
            getComponent(i).setEnabled(enabled);
        }
    }

}
