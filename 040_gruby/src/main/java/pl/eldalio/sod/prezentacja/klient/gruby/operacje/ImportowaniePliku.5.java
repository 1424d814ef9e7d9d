package pl.eldalio.sod.prezentacja.klient.gruby.operacje;
import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.WniosekINFUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.SzablonKontrolekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP7;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP8;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.SzablonKontrolekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.SzablonKontrolekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.AbsSzablonKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPozyskiwaczDanych;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenedzerWersji;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.WersjaDokumentu;

/**
 * Dialog that imports application files from the import directory. The INF-U-P duplicate registers
 * below live as long as the dialog, so number and PESEL repeats are detected across all files
 * imported through one instance.
 */
public class ImportowaniePliku extends javax.swing.JDialog {

    /**
     * szablon kontrolek dla wniosków INF-D-P.
     */
    private AbsSzablonKontrolek szablonKontrolekINFDP = new SzablonKontrolekINFDP();

    /**
     * szablon kontrolek dla wniosków INF-U-P.
     */
    private AbsSzablonKontrolek szablonKontrolekINFUP = new SzablonKontrolekINFUP();

    private AbsSzablonKontrolek szablonKontrolekINFOPP = new SzablonKontrolekINFOPP();
    
    /**
     * Slot n-1 is set once an INF-U-P attachment with sequence number n has passed validation, so
     * only numbers 1 to 65535 have a slot.
     */
    private boolean[] numeryKolejneZalacznikowINFUP = new boolean[65535];
    
    /**
     * Set of PESEL numbers already accepted from INF-U-P attachments; only key presence matters,
     * and the stored empty value is never read.
     */
    private java.util.Hashtable numeryPeselInfup = new java.util.Hashtable();

    /**
     * Walidacja dokumentu INF-U-P: spójność danych wymaganych dla odpowiedniego
     * rodzaju wniosku (odpowiedni zestaw pól). Dane pozyskiwane przez klasy
     * wniosków.
     */
    private void walidacjaINFUP(final ZaimportowanyDokument dokument, final int idTypuWNU) {
        if ((dokument == null) || (szablonKontrolekINFUP == null)) {
            return;
        }

        final String wersjaZal = pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM
                .dajWartosc(dokument.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        CLWniosekAbstrakcyjny wniosekTmp = null;

        // Only wersjaTypu "1" is handled; any other version returns without content validation or
        // duplicate checks.
        if ("1".equals(wersjaZal)) {
            wniosekTmp = new WniosekINFUP();
        }

        final CLWniosekAbstrakcyjny wniosek = wniosekTmp;

        if (wniosek == null) {
            return;
        }

        // Single-element arrays let the anonymous callbacks below hand their results back, since
        // they can only capture final locals.
        final DaneWniosku[] d = new DaneWniosku[] {
                null };
        final java.util.ArrayList[] bledyWalidacji = new java.util.ArrayList[] {
                null };

        wniosek.ustawDOM(dokument.dajDokument());

        // walidacja() reads d[0], so this relies on pobierzDane() being called first.
        wniosek.walidacja(new IPozyskiwaczDanych() {
            @Override
            public DaneWniosku pobierzDane() {
                d[0] = wniosek.pobierzDaneDoWalidacjiImport();

                return d[0];
            }

            @Override
            public void walidacja() {
                // When the parent is a WNU application or its correction, validation also checks
                // consistency with that parent.
                if ((idTypuWNU == WniosekWNU.dajTypWniosku()) || (idTypuWNU == WniosekWNU.dajTypKorekty())) {
                    bledyWalidacji[0] = wniosek.walidowanieWnioskuImportZalezneOdNadrzednego(d[0], idTypuWNU);
                } else {
                    bledyWalidacji[0] = wniosek.walidowanieWnioskuImport(d[0]);
                }
            }
        });

        // Duplicate checks run only for documents without validation errors, so a rejected
        // document never reserves a sequence number.
        if (bledyWalidacji[0].size() == 0) {
        	int numerKolejny = -1;
        	try {
        		// A missing or non-numeric nrKolejny leaves -1, and the duplicate check for the
        		// number is then skipped.
        		numerKolejny = Integer.parseInt((String) d[0].dajDane().get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
        	} catch (Exception e) {
        	}
            if (numerKolejny != -1) {
            	// Number 3, for example, uses slot 2; the first document with it claims the slot
            	// and any later one is reported as a repeat.
            	if (!numeryKolejneZalacznikowINFUP[numerKolejny - 1]) {
            		numeryKolejneZalacznikowINFUP[numerKolejny-1] = true;
            	} else {
                	bledyWalidacji[0].add("Powtórzenie numeru załącznika INF-U-P (" + numerKolejny + ").\n");;
            	}
            }
        }
        // The PESEL is recorded only if the number check added no error, so a document with a
        // repeated number leaves the PESEL set unchanged.
        if (bledyWalidacji[0].size() == 0) {
            final String pesel = (String) d[0].dajDane().get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel");
            if (numeryPeselInfup.get(pesel) == null) {
            	numeryPeselInfup.put(pesel, "");
            } else {
            	bledyWalidacji[0].add("Powtórzenie numeru PESEL (" + pesel + ").\n");;
            }
        }

        for (int index = 0; index < bledyWalidacji[0].size(); index++) {
            dokument.dajBledyWalidacji().dodajWpis("", "", bledyWalidacji[0].get(index).toString());
        }

        // Clears the holders so the captured arrays do not keep the data and error list reachable.
        d[0] = null;
        bledyWalidacji[0] = null;

    }

    /**
     * Walidacja dokumentu INF-OPP: spójność danych wymaganych dla odpowiedniego
     * rodzaju wniosku (odpowiedni zestaw pól). Dane pozyskiwane przez klasy
     * wniosków.
     */
    private void walidacjaINFOPP(final ZaimportowanyDokument dokument, final int idTypuWND) {
        if ((dokument == null) || (szablonKontrolekINFOPP == null)) {
            return;
        }

        final String wersjaZal = pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM
                .dajWartosc(dokument.dajDokument(), "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        CLWniosekAbstrakcyjny wniosekTmp = null;

        // As with INF-U-P, only wersjaTypu "1" is validated.
        if ("1".equals(wersjaZal)) {
            wniosekTmp = new WniosekINFOPP();
        }

        final CLWniosekAbstrakcyjny wniosek = wniosekTmp;

        if (wniosek == null) {
            return;
        }

        final Document doc = dokument.dajDokument();

        wniosek.ustawDOM(doc);

        final DaneWniosku[] d = new DaneWniosku[] {
                null };
        final java.util.ArrayList[] bledyWalidacji = new java.util.ArrayList[] {
                null };

        wniosek.walidacja(new IPozyskiwaczDanych() {
            @Override
            public DaneWniosku pobierzDane() {
                d[0] = wniosek.pobierzDaneDoWalidacjiImport();

                return d[0];
            }

            @Override
            public void walidacja() {
                // Parent-dependent validation applies when the parent is a WND application or its
                // correction.
                if ((idTypuWND == WniosekWND.dajTypWniosku()) || (idTypuWND == WniosekWND.dajTypKorekty())) {
                    bledyWalidacji[0] = wniosek.walidowanieWnioskuImportZalezneOdNadrzednego(d[0], idTypuWND);
                } else {
                    bledyWalidacji[0] = wniosek.walidowanieWnioskuImport(d[0]);
                }
            }
        });

        for (int index = 0; index < bledyWalidacji[0].size(); index++) {
            dokument.dajBledyWalidacji().dodajWpis("", "", bledyWalidacji[0].get(index).toString());
        }

        d[0] = null;
        bledyWalidacji[0] = null;

    }

    /**
     * Walidacja dokumentu o podanym prefiksie: spójność danych wymaganych dla
     * odpowiedniego rodzaju wniosku (odpowiedni zestaw pól). Dane pozyskiwane
     * przez klasy wniosków.
     */
    private void walidacja(final ZaimportowanyDokument dokument, final String prefixWniosku) {
        if ((dokument == null) || (prefixWniosku == null)) {
            return;
        }

        final CLWniosekAbstrakcyjny wniosek = dajKlaseWniosku(prefixWniosku);

        if (wniosek == null) {
            return;
        }

        final DaneWniosku[] d = new DaneWniosku[] {
                null };
        final java.util.ArrayList[] bledyWalidacji = new java.util.ArrayList[] {
                null };

        wniosek.ustawDOM(dokument.dajDokument());

        wniosek.walidacja(new IPozyskiwaczDanych() {
            @Override
            public DaneWniosku pobierzDane() {
                d[0] = wniosek.pobierzDaneDoWalidacjiImport();

                return d[0];
            }

            @Override
            public void walidacja() {
                bledyWalidacji[0] = wniosek.walidowanieWnioskuImport(d[0]);
            }
        });

        for (int index = 0; index < bledyWalidacji[0].size(); index++) {
            dokument.dajBledyWalidacji().dodajWpis("", "", bledyWalidacji[0].get(index).toString());
        }

        d[0] = null;
        bledyWalidacji[0] = null;
    }

    /**
     * Versions registered in MenedzerWersji take precedence over the fixed prefix list below. An
     * unknown prefix gives null, and walidacja then returns without recording anything.
     */
    private CLWniosekAbstrakcyjny dajKlaseWniosku(final String prefixWniosku) {
        // najpierw wersje zarejestrowane w menedzerze wersji
        WersjaDokumentu wd = MenedzerWersji.znajdzWersjeDokumentuPoPrefixie(prefixWniosku);

        if (wd != null) {
            CLWniosekAbstrakcyjny cw = wd.utworzInstancjeWniosku();
            if (cw != null) {
                return cw;
            }
        }
        
        if (prefixWniosku.equals("wnd")) {
            return new WniosekWND();
        }

        if (prefixWniosku.equals("infd")) {
            return new WniosekINFD();
        }

        if (prefixWniosku.equals(WniosekINFDZ.prefix)) {
            return new WniosekINFDZ();
        }

        if (prefixWniosku.equals(WniosekINFDZ2.prefix)) {
            return new WniosekINFDZ2();
        }

        if (prefixWniosku.equals(WniosekINFDZ3.prefix)) {
            return new WniosekINFDZ3();
        }

        if (prefixWniosku.equals(WniosekINFDP.prefix)) {
            return new WniosekINFDP();
        }

        if (prefixWniosku.equals(WniosekINFDP2.prefix)) {
            return new WniosekINFDP2();
        }

        if (prefixWniosku.equals(WniosekINFDP3.prefix)) {
            return new WniosekINFDP3();
        }

        if (prefixWniosku.equals("infdp4")) {
            return new WniosekINFDP4();
        }

        if (prefixWniosku.equals("infdp5")) {
            return new WniosekINFDP5();
        }

        if (prefixWniosku.equals("infdp6")) {
            return new WniosekINFDP6();
        }

        if (prefixWniosku.equals("infdp7")) {
            return new WniosekINFDP7();
        }

        if (prefixWniosku.equals("infdp8")) {
            return new WniosekINFDP8();
        }

        if (prefixWniosku.equals(WniosekINFOPP.prefix)) {
            return new WniosekINFOPP();
        }

        if (prefixWniosku.equals(WniosekINFDR.prefix)) {
            return new WniosekINFDR();
        }

        if (prefixWniosku.equals(WniosekINFDR3.prefix)) {
            return new WniosekINFDR3();
        }

        if (prefixWniosku.equals(WniosekINFUR.prefix)) {
            return new WniosekINFUR();
        }

        if (prefixWniosku.equals("wnd2")) {
            return new WniosekWND2();
        }

        if (prefixWniosku.equals("wnd3")) {
            return new WniosekWND3();
        }

        if (prefixWniosku.equals("wnd4")) {
            return new WniosekWND4();
        }

        if (prefixWniosku.equals("wnd5")) {
            return new WniosekWND5();
        }
        
        if (prefixWniosku.equals("wnd6")) {
            return new WniosekWND6();
        }
        
        if (prefixWniosku.equals("wnu")) {
            return new WniosekWNU();
        }

        if (prefixWniosku.equals(WniosekINFUP.prefix)) {
            return new WniosekINFUP();
        }

        if (prefixWniosku.equals(WniosekINFUZ.prefix)) {
            return new WniosekINFUZ();
        }

        if (prefixWniosku.equals(WniosekINFUA.prefix)) {
            return new WniosekINFUA();
        }

        if (prefixWniosku.equals(WniosekINFUG.prefix)) {
            return new WniosekINFUG();
        }

        return null;

    }

    private ZaimportowanyDokument probaImportu(final String plik, String xsd, final String wniosek) {
        // Standalone import: the template may be created (tworz = true) and -1 stands for no
        // parent application type.
        return probaImportu(plik, xsd, wniosek, true, -1);
    }

    private ZaimportowanyDokument probaImportu(final String plik, String xsd, final String wniosek,
            final boolean tworz, int idTypuWnioskuNadrzednego) {

        // The file name is joined to the import directory with a backslash.
        final ZaimportowanyDokument zdoc = wczytajPlik(pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku
                .dajKatalogImport().getAbsolutePath() + "\\" + plik, xsd);
        String komunikat = null;
        if (zdoc == null) {
            return null;
        }

        int ileBledow = 0;

        ileBledow += zdoc.dajBledyXSD().dajBledy().ileWpisow();

        // Content validation runs only when the XSD check reported no plain errors; fatal errors
        // and warnings do not block it.
        if (ileBledow == 0) {

            ileBledow += zdoc.dajBledyXSD().dajBledyFatalne().ileWpisow();
            ileBledow += zdoc.dajBledyXSD().dajOstrzezenia().ileWpisow();

            // All INF-D-P versions (1 to 8) go through the INF-D-P control template rather than
            // the generic path.
            if ((!wniosek.equals(WniosekINFDP.prefix)) && (!wniosek.equals(WniosekINFDP2.prefix))
                    && (!wniosek.equals(WniosekINFDP3.prefix)) && (!wniosek.equals("infdp4"))
                    && (!wniosek.equals("infdp5")) && (!wniosek.equals("infdp6")) && (!wniosek.equals("infdp7"))
                    && (!wniosek.equals("infdp8"))) {
            	
            	if (!wniosek.equals(WniosekINFUP.prefix)) {
            	    
            	    if (!wniosek.equals(WniosekINFOPP.prefix)) {
		                walidujPlik(zdoc, wniosek);
		                walidacja(zdoc, wniosek);
            	    } else {
            	    	// A non-null message means the template could not be filled; it is stored
            	    	// as a validation error and the remaining checks are skipped.
            	    	komunikat = wypelnijSzablonKontrolekINFOPP(zdoc, wniosek, tworz);
            	    	if (komunikat == null) {
		                walidujPlikSzablonKontrolekINFOPP(zdoc, szablonKontrolekINFOPP);
		                walidacjaINFOPP(zdoc, idTypuWnioskuNadrzednego);
            	    	} else {
		            		zdoc.dajBledyWalidacji().dodajWpis("","", komunikat);
            	    	}
            	    }
            	} else {
            		// INF-U-P is checked through its own control template, and walidacjaINFUP also
            		// registers its number and PESEL for duplicate detection.
            		komunikat = wypelnijSzablonKontrolekINFUP(zdoc, wniosek, tworz);
            		if (komunikat == null) {
		                walidujPlikSzablonKontrolekINFDP_INFUP(zdoc, szablonKontrolekINFUP);
		                walidacjaINFUP(zdoc, idTypuWnioskuNadrzednego);
            		} else {
	            		zdoc.dajBledyWalidacji().dodajWpis("","", komunikat);
            		}
            	}

            } else {
        		komunikat = wypelnijSzablonKontrolekINFDP(zdoc, wniosek, tworz);
        		if (komunikat == null) {
	                walidujPlikSzablonKontrolekINFDP_INFUP(zdoc, szablonKontrolekINFDP);
	                walidacjaINFDP(zdoc, idTypuWnioskuNadrzednego);
        		} else {
            		zdoc.dajBledyWalidacji().dodajWpis("","", komunikat);
        		}
            }
        }

        // The document is returned even when it has errors; null is returned only when wczytajPlik
        // gives no document.
        return zdoc;

    }

}
