package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

import java.util.Arrays;
import java.util.Vector;

public class ListaZalacznikowDoWydruku {

    /**
     * Tablica wierszy listy załączników do wydruku
     */
    private Wiersz[] wiersze = null;

    /**
     * Wiersz listy załączników do wydruku
     */
    public static class Wiersz implements Comparable<Wiersz> {

        /**
         * Nr elementu w wydruku
         */
        public String nr = null;

        /**
         * id dokumentu, do którego należy dany element w wydruku
         */
        public String idDokumentu = null;

        /**
         * Typ załącznika
         */
        public String typ = null;

        public Wiersz(String aNr, String aIdDokumentu, String aTyp) {
            nr = aNr;
            idDokumentu = aIdDokumentu;
            typ = aTyp;
        }

        public String dajNr() {
            return nr;
        }

        public String dajIdDokumentu() {
            return idDokumentu;
        }

        public String dajTyp() {
            return typ;
        }

        /**
         * Comperator - porównanie dwóch wierszy do sortowania
         */
        @Override
        public int compareTo(Wiersz aP) {
            // Rows compare by the numeric value of nr, not by the string, so "10" sorts after "9";
            // the five listed types and any non-numeric nr all count as 0 and go first.
            return dajNr(this) - dajNr(aP);
        }

        private int dajNr(Wiersz aTest) {
            // te typy dostaja numer 0, przez co przy sortowaniu
            // trafiaja przed zalaczniki z dodatnim numerem
            if ("INF-D-Z".equals(aTest.typ) ||
                    "WND-II".equals(aTest.typ) ||
                    "WNU-II".equals(aTest.typ) ||
                    "INF-OPP".equals(aTest.typ) ||
                    "INF-OPR".equals(aTest.typ)) {
                return 0;
            } else {
                try {
                    // A null or non-numeric nr makes parseInt throw, and the catch turns that into
                    // 0.
                    return Integer.parseInt(aTest.nr);
                } catch (Exception e) {
                    // moze rzucic wyjatek, gdy nie jest liczba
                    return 0;
                }
            }
        }

    }

    public void ustawWiersze(Wiersz[] aW) {
        wiersze = aW;
    }

    public Wiersz[] dajWiersze() {
        return wiersze;
    }

    /**
     * Wybiera z listy zalączników, id dokumentów do pobrania
     *
     * @return lista id dokumentów
     */
    public Vector dajIdZalacznikow() {
        Vector listaIdDokumentow = new Vector();
        // Throws NullPointerException if ustawWiersze was never called or was given null.
        for (int i = 0; i < wiersze.length; i++) {
            // Keeps row order and duplicates, so calling sortuj first changes the order of the
            // ids.
            listaIdDokumentow.add(wiersze[i].dajIdDokumentu());
        }
        return listaIdDokumentow;
    }

    public int dajLiczbeElementow() {
        // Also throws NullPointerException while wiersze is still null.
        return wiersze.length;
    }

    public void sortuj() {
        // Sorts the caller's array in place, because ustawWiersze stores the reference without
        // copying it.
        Arrays.sort(wiersze);
    }
}
