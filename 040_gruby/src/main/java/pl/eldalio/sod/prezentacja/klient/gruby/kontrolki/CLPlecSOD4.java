package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

/**
 * <p>
 * </p><p>Klasa rozni sie od CLPlec tylko ustawieniem przekazywanym do PomocnikRadio.wypelnij </p>
 */
public class CLPlecSOD4 extends CLPlec {
} //Koniec klasy CLPlecSOD4
