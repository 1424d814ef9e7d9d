/*
 * Returns the same error text as the annotation in Bledy, written with its Polish letters as
 * Unicode escapes.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.resources;

public class BledyGenerated implements Bledy {

    @Override
    public String aplikacjaSodirUruchomiona() {
        return "Applikacja SODiR OffLine jest ju\u017c uruchomiona \n lub nie zosta\u0142a poprawnie zamkni\u0119ta. Prosz\u0119 pozamyka\u0107 wszystkie okna \naplikacji  i uruchomi\u0107 ponownie aplikacj\u0119 SODiR Off-Line.";
    }
}
