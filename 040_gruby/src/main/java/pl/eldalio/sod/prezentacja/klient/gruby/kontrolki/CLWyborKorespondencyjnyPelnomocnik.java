/*
 * Two-box TAK/NIE choice that decides where the correspondence address fields on the form get
 * their data. stateChanged keeps the two boxes opposite to each other. Each click, and each call
 * to sprawdzWartosc, runs przepiszDane. przepiszDane walks every control on
 * DaneGlobalne.cc.strony, matches fields by XPath and writes values read from
 * DaneGlobalne.parametryPrac. The value exposed through IWartoscPola is "N" when TAK is ticked and
 * "T" otherwise. "T" copies the "...Pelnomocnika" parameters, and "N" copies the "...Koresp"
 * parameters or only clears the name field. waliduj, ustawBlad and usunBlad give form validation
 * its check-and-highlight cycle.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * The panel is its own ChangeListener, so one stateChanged handler serves both boxes. IWalidacja
 * and IWartoscPola let form-wide traversal validate it and read or write its value like any other
 * field.
 */
public class CLWyborKorespondencyjnyPelnomocnik extends JPanel implements
        IWalidacja, IWartoscPola, ChangeListener {

    private final JCheckBox oswTak;

    private final JCheckBox oswNie;

    /**
     * Requirement flag, "T" by default. This class only stores and returns it, and waliduj does
     * not consult it.
     */
    private String wymagane = "T";

    /**
     * Stays null until ustawXPATH is called, so dajXpath returns null before then.
     */
    private String xPath = null;

    /**
     * Re-entrancy guard for stateChanged. Setting the opposite box fires a nested ChangeEvent back
     * into this same listener.
     */
    private boolean aktualizacjaPol = false;

    /**
     * Returned by ustawBlad so the caller can show it next to the highlighted boxes.
     */
    private String tekstBledu = "Niepoprawna wartość wyboru TAK/NIE";

    public CLWyborKorespondencyjnyPelnomocnik() {
        super();
        setBackground(DaneGlobalne.kolorTlaGk);
        // Left-aligned flow with no gaps, so the order of the add calls (TAK, its label, NIE, its
        // label) is the on-screen order.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        oswTak = new JCheckBox();
        oswTak.setName("TAK");
        oswTak.setLocation(45, 63);
        oswTak.setSize(17, 17);
        oswTak.addChangeListener(this);
        // With Swing's toggle model the selection is already flipped, and stateChanged has already
        // set the other box, before this action listener runs. przepiszDane therefore sees the new
        // value.
        oswTak.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                przepiszDane();
            }
        });
        add(oswTak);

        JLabel napis = new JLabel();
        napis.setFont(new Font("Arial", Font.PLAIN, 12));
        napis.setText("Adres korespondencyjny");
        napis.setForeground(DaneGlobalne.kolorFont);
        add(napis);

        oswNie = new JCheckBox();
        oswNie.setName("NIE");
        oswNie.setLocation(168, 63);
        oswNie.setSize(17, 17);
        oswNie.addChangeListener(this);
        oswNie.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                przepiszDane();
            }
        });
        add(oswNie);

        napis = new JLabel();
        napis.setFont(new Font("Arial", Font.PLAIN, 12));
        napis.setText("Dane pełnomocnika");
        napis.setForeground(DaneGlobalne.kolorFont);
        add(napis);
    }

    protected void przepiszDane() {
        // dajWartosc returns "T" whenever TAK is unticked, including when neither box is ticked.
        // For example, clicking NIE unticks TAK, gives "T", and copies the proxy parameters.
        if ("T".equals(dajWartosc())) {
            // pobieranie z parametrów
            PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

                public void wywolaj(final IWolacz iw) {
                    if (!(iw instanceof IWartoscPola)) {
                        return;
                    }
                    IWartoscPola iww = (IWartoscPola) iw;
                    // The literal is on the left of equals, so a field whose XPath is null simply
                    // matches nothing.
                    if ("/wniosek/pytanie/parametry/dokument/tresc/osoba/@nazwaPelnomocnika"
                            .equals(iww.dajXpath())) {
                        iww.ustawWartosc(DaneGlobalne.parametryPrac
                                .dajParametr("nazwaPelnomocnika"));
                        // Only the name field changes its enabled state. It is re-enabled here and
                        // disabled in the other branch.
                        iww.setEnabled(true);
                    } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy"
                            .equals(iww.dajXpath())) {
                        iww.ustawWartosc(DaneGlobalne.parametryPrac
                                .dajParametr("kodPocztowyPelnomocnika"));
                    } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc"
                            .equals(iww.dajXpath())) {
                        iww.ustawWartosc(DaneGlobalne.parametryPrac
                                .dajParametr("miejscowoscPelnomocnika"));
                    } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@gmina"
                            .equals(iww.dajXpath())) {
                        iww.ustawWartosc(DaneGlobalne.parametryPrac
                                .dajParametr("gminaPelnomocnika"));
                    } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica"
                            .equals(iww.dajXpath())) {
                        iww.ustawWartosc(DaneGlobalne.parametryPrac
                                .dajParametr("ulicaPelnomocnika"));
                    } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu"
                            .equals(iww.dajXpath())) {
                        iww.ustawWartosc(DaneGlobalne.parametryPrac
                                .dajParametr("nrDomuPelnomocnika"));
                    } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu"
                            .equals(iww.dajXpath())) {
                        iww.ustawWartosc(DaneGlobalne.parametryPrac
                                .dajParametr("nrLokaluPelnomocnika"));
                    } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta"
                            .equals(iww.dajXpath())) {
                        iww
                                .ustawWartosc(DaneGlobalne.parametryPrac
                                        .dajParametr("pocztaPelnomocnika"));
                    } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon"
                            .equals(iww.dajXpath())) {
                        iww
                                .ustawWartosc(DaneGlobalne.parametryPrac
                                        .dajParametr("telefonPelnomocnika"));
                    } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks"
                            .equals(iww.dajXpath())) {
                        iww.ustawWartosc(DaneGlobalne.parametryPrac
                                .dajParametr("faksPelnomocnika"));
                    } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email"
                            .equals(iww.dajXpath())) {
                        iww.ustawWartosc(DaneGlobalne.parametryPrac
                                .dajParametr("emailPelnomocnika"));
                    }
                }
            }, DaneGlobalne.cc.strony);
        } else {
            // TAK is ticked here (value "N"), so the proxy name is cleared and the address source
            // depends on the adresJak parameter.
            PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

                public void wywolaj(final IWolacz iw) {
                    if (!(iw instanceof IWartoscPola)) {
                        return;
                    }
                    IWartoscPola iww = (IWartoscPola) iw;
                    // A missing adresJak or any value other than "T" counts as "not T", so the
                    // address fields are filled from the "...Koresp" parameters.
                    if (!"T".equals(DaneGlobalne.parametryPrac
                            .dajParametr("adresJak"))) {
                        // pobieranie z parametrów
                        if ("/wniosek/pytanie/parametry/dokument/tresc/osoba/@nazwaPelnomocnika"
                                .equals(iww.dajXpath())) {
                            // The name field is cleared and disabled in both adresJak cases, so a
                            // stale proxy name never stays editable.
                            iww.ustawWartosc("");
                            iww.setEnabled(false);
                        } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy"
                                .equals(iww.dajXpath())) {
                            iww.ustawWartosc(DaneGlobalne.parametryPrac
                                    .dajParametr("kodPocztowyKoresp"));
                        } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc"
                                .equals(iww.dajXpath())) {
                            iww.ustawWartosc(DaneGlobalne.parametryPrac
                                    .dajParametr("miejscowoscKoresp"));
                        } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@gmina"
                                .equals(iww.dajXpath())) {
                            iww.ustawWartosc(DaneGlobalne.parametryPrac
                                    .dajParametr("gminaKoresp"));
                        } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica"
                                .equals(iww.dajXpath())) {
                            iww.ustawWartosc(DaneGlobalne.parametryPrac
                                    .dajParametr("ulicaKoresp"));
                        } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu"
                                .equals(iww.dajXpath())) {
                            iww.ustawWartosc(DaneGlobalne.parametryPrac
                                    .dajParametr("nrDomuKoresp"));
                        } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu"
                                .equals(iww.dajXpath())) {
                            iww.ustawWartosc(DaneGlobalne.parametryPrac
                                    .dajParametr("nrLokaluKoresp"));
                        } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta"
                                .equals(iww.dajXpath())) {
                            iww.ustawWartosc(DaneGlobalne.parametryPrac
                                    .dajParametr("pocztaKoresp"));
                        } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon"
                                .equals(iww.dajXpath())) {
                            iww.ustawWartosc(DaneGlobalne.parametryPrac
                                    .dajParametr("telefonKoresp"));
                        } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks"
                                .equals(iww.dajXpath())) {
                            iww.ustawWartosc(DaneGlobalne.parametryPrac
                                    .dajParametr("faksKoresp"));
                        } else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email"
                                .equals(iww.dajXpath())) {
                            iww.ustawWartosc(DaneGlobalne.parametryPrac
                                    .dajParametr("emailKoresp"));
                        }
                    } else {
                        // With adresJak equal to "T" only the name field is touched. The address
                        // and contact fields keep whatever they held.
                        if ("/wniosek/pytanie/parametry/dokument/tresc/osoba/@nazwaPelnomocnika"
                                .equals(iww.dajXpath())) {
                            iww.ustawWartosc("");
                            iww.setEnabled(false);
                        }
                    }
                }
            }, DaneGlobalne.cc.strony);
        }

    }

    public final boolean waliduj() {
        // stateChanged keeps the boxes opposite once either has changed, and ustawWartosc always
        // ticks exactly one. So this returns false only while neither box has been set.
        if (oswTak.isSelected() || oswNie.isSelected()) {
            return true;
        }
        return false;
    }

    public final String dajWymagane() {
        return wymagane;
    }

    public final void ustawWymagane(final String wymagane) {
        this.wymagane = wymagane;
    }

    /**
     * Tints both boxes and hands back the message. usunBlad undoes the tint.
     */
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
        // TAK ticked maps to "N" and anything else to "T". ustawWartosc uses the same mapping in
        // reverse.
        return oswTak.isSelected() ? "N" : "T";
    }

    public final void ustawWartosc(final String wartosc) {
        // "N" ticks TAK, and any other value, null included, ticks NIE. setSelected fires no
        // ActionEvent, so przepiszDane does not run here; callers use sprawdzWartosc to propagate
        // the value.
        oswTak.setSelected("N".equals(wartosc));
        oswNie.setSelected(!oswTak.isSelected());
    }

    public final void sprawdzWartosc() {
        // Re-runs the copying for a value set programmatically, since only user clicks trigger it
        // otherwise.
        przepiszDane();
    }

    public final String dajXpath() {
        return xPath;
    }

    public final void ustawXPATH(final String xPath) {
        this.xPath = xPath;
    }

    public final void setEnabled(final boolean enabled) {
        // Applies to every child, labels included. The following usunBlad clears any error tint
        // whether enabling or disabling.
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setEnabled(enabled);
        }
        usunBlad();
    }

    public final void stateChanged(final ChangeEvent e) {
        // A nested event raised while the flag is set is ignored, which stops the two boxes from
        // flipping each other back and forth.
        if (!aktualizacjaPol) {
            aktualizacjaPol = true;
            // Example: the user ticks TAK, so NIE is set to unticked; the resulting nested event
            // from NIE is skipped by the guard. Any change event (such as rollover) also reasserts
            // the opposite state.
            if (e.getSource() == oswTak) {
                if (oswTak.isSelected()) {
                    oswNie.setSelected(false);
                } else {
                    oswNie.setSelected(true);
                }
            } else if (e.getSource() == oswNie) {
                if (oswNie.isSelected()) {
                    oswTak.setSelected(false);
                } else {
                    oswTak.setSelected(true);
                }
            }
            aktualizacjaPol = false;
        }
    }

    public void przypiszSluchaczaDoElementow(ActionListener listener) {
        // Adds to the boxes' existing listeners rather than replacing them, so the internal
        // przepiszDane call still runs on each click.
        oswTak.addActionListener(listener);
        oswNie.addActionListener(listener);
    }

}
