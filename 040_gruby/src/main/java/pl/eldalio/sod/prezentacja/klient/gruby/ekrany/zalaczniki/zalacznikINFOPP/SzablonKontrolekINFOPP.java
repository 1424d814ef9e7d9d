/*
 * Builds the DaneWniosku used for import validation from the current form values. Each of eight
 * XPaths is read with dajWartosc and stored under a fixed key such as ID_DOK or OKRES_SPR, with an
 * empty string when the read returns null. The resulting table is paired with an empty list.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP;

import java.util.ArrayList;
import java.util.Hashtable;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.AbsSzablonKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;

public class SzablonKontrolekINFOPP extends AbsSzablonKontrolek {

    @Override
    public DaneWniosku pobierzDaneDoWalidacjiImport() {

        // All eight keys are always present; a missing value becomes an empty string, which
        // Hashtable needs since it rejects null values.
        Hashtable<String, String> dane = new Hashtable<String, String>();
        // Nothing is ever added, so DaneWniosku always gets an empty list.
        ArrayList stopnieNsp = new ArrayList();
        // The initial value is never read; the first dajWartosc call replaces it.
        String wartosc = new String();

        // This is the path that the parent-id constructor of KgDokFormularzZalacznikZ fills, so a
        // form made that way carries the parent id in ID_DOK_NAD; otherwise ID_DOK_NAD is empty.
        if ((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp")) != null) {
            dane.put("ID_DOK_NAD", wartosc); //$NON-NLS-1$
        } else {
            dane.put("ID_DOK_NAD", ""); //$NON-NLS-1$          //$NON-NLS-2$
        }
        if ((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp")) != null) {
            dane.put("ID_DOK", wartosc);                       //$NON-NLS-1$
        } else {
            dane.put("ID_DOK", "");                               //$NON-NLS-1$     //$NON-NLS-2$
        }
        if ((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny")) != null) {
            dane.put("NR_ZAL", wartosc);                       //$NON-NLS-1$
        } else {
            dane.put("NR_ZAL", "");                               //$NON-NLS-1$     //$NON-NLS-2$
        }
        if ((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null) {
            dane.put("WERSJA", wartosc);                       //$NON-NLS-1$
        } else {
            dane.put("WERSJA", "");                               //$NON-NLS-1$     //$NON-NLS-2$
        }
        // RODZAJ, OKRES_SPR and NR_PFRON use the shared IWniosekINFOPP constants; the other five
        // paths are literals.
        if ((wartosc = dajWartosc(IWniosekINFOPP.xPathRodzajInformacji)) != null) {
            dane.put("RODZAJ", wartosc);                       //$NON-NLS-1$
        } else {
            dane.put("RODZAJ", "");                               //$NON-NLS-1$     //$NON-NLS-2$
        }
        if ((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/@idTypu")) != null) {
            dane.put("ID_TYPU", wartosc);                      //$NON-NLS-1$
        } else {
            dane.put("ID_TYPU", "");                              //$NON-NLS-1$     //$NON-NLS-2$
        }
        if ((wartosc = dajWartosc(IWniosekINFOPP.xPathOkresSprawozdawczy)) != null) {
            dane.put("OKRES_SPR", wartosc);                      //$NON-NLS-1$
        } else {
            dane.put("OKRES_SPR", "");                              //$NON-NLS-1$     //$NON-NLS-2$
        }

        if ((wartosc = dajWartosc(IWniosekINFOPP.xPathNrPfron)) != null) {
            dane.put("NR_PFRON", wartosc);                    //$NON-NLS-1$
        } else {
            dane.put("NR_PFRON", "");                             //$NON-NLS-1$     //$NON-NLS-2$
        }

        return new DaneWniosku(dane, stopnieNsp);
    }

}
