package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Klasa reprezentuje zestaw danych używanych we wniosku.
 *
 */
public class DaneWniosku {
    
    /**
     * These are selector codes for the DaneWniosku(Hashtable, int) constructor.
     */
    public static final int DANE = 1;
    public static final int KONTROLKI = 2;
    public static final int DANE_ADRES = 3;
    
    private Hashtable dane = null;
    private Hashtable kontrolki = null;
    private ArrayList stopnieNsp = null;
    private ArrayList stopnieNspEmeryt = null;
    private Hashtable daneAdres = null;

    /**
     * Tworzy obiekt z jedną tablicą przekazaną w parametrze. Drugi parametr
     * (int <b>_parametr</b>) określa, którą tablicą obiektu ona jest,
     * i przybiera jedną z wartości:<br>
     * - DANE - jeżeli przekazywana jest tablica danych<br>
     * - KONTROLKI - jeżeli przekazywana jest tablica kontrolek<br>
     * - DANE_ADRES - jeżeli przekazywana jest tablica z danymi adresowymi<br>
     * @param _tablica
     * @param _paramter
     */
    public DaneWniosku(Hashtable _tablica, int _paramter) {
        // Only one table is set; an unknown code leaves every field null.
        switch (_paramter) {
            case DANE:
                dane = _tablica;
                break;
            case KONTROLKI:
                kontrolki = _tablica;
                break;
            case DANE_ADRES:
                daneAdres = _tablica;
                break;
        }
    }
    
    /**
     * Ta sama idea co "DaneWniosku(Hashtable, int)", tylko, że tutaj przekazywane są jednocześnie 
     * dwie tablice z danymi:
     * - normalne dane używane we wniosku
     * - a następnie albo kontrolki (jak <code>tryb</code> ma wartość true) 
     * albo dane adresowe (jak <code>tryb</code> ma wartość <code>false</code>)
     * @param _dane
     * @param _parametr
     * @param tryb
     */
    public DaneWniosku(Hashtable _dane, Hashtable _parametr, boolean tryb) {
        // tryb=true pairs dane with kontrolki, false pairs it with daneAdres; the other table
        // stays null.
        if (tryb) {
            dane = _dane;
            kontrolki = _parametr;
        } else {
            dane = _dane;
            daneAdres = _parametr;
        }
    }
    
    /**
     * Tworzy obiekt i ustawia wartość <b>dane</b> oraz <b>kontrolki</b> na tablice 
     * przekazane w parametrach.
     * @param _dane normalne dane
     * @param _kontrolki kontrolki
     */
    public DaneWniosku(Hashtable _dane, Hashtable _kontrolki) {
        this(_dane, _kontrolki, true);
    }
    
    /**
     * Fields that are not passed stay null here and in the constructors below; getters can then
     * return null.
     */
    public DaneWniosku(Hashtable _dane, Hashtable _kontrolki, ArrayList _stopnieNsp) {
    	this.dane = _dane;
    	this.kontrolki = _kontrolki;
    	this.stopnieNsp = _stopnieNsp;
    }
    
    public DaneWniosku(Hashtable _dane, Hashtable _kontrolki, ArrayList _stopnieNsp, ArrayList _stopnieNspEmeryt) {
    	this.dane = _dane;
    	this.kontrolki = _kontrolki;
    	this.stopnieNsp = _stopnieNsp;
    	this.stopnieNspEmeryt = _stopnieNspEmeryt;
    }
    
    public DaneWniosku(Hashtable _dane, ArrayList _stopnieNsp) {
    	this.dane = _dane;
    	this.stopnieNsp = _stopnieNsp;
    }
    
    public DaneWniosku(Hashtable _dane, ArrayList _stopnieNsp, ArrayList _stopnieNspEmeryt) {
    	this.dane = _dane;
    	this.stopnieNsp = _stopnieNsp;
    	this.stopnieNspEmeryt = _stopnieNspEmeryt;
    }
    
    /**
     * Tworzy obiekt i ustawia wartość <b>dane</b>, <b>kontrolki</b> i <b>daneAdres</b> na tablice, 
     * które zostały przekazane w parametrach.
     * @param _dane
     * @param _kontrolki
     * @param _daneAdres
     */
    public DaneWniosku(Hashtable _dane, Hashtable _kontrolki, Hashtable _daneAdres) {
        this.dane = _dane;
        this.kontrolki = _kontrolki;
        this.daneAdres = _daneAdres;
    }
    
    /**
     * Tworzy pusty obiekt.
     */
    public DaneWniosku() {
        dane = new Hashtable();
        kontrolki = new Hashtable();
        stopnieNsp = new ArrayList();
        stopnieNspEmeryt = new ArrayList();
        daneAdres = new Hashtable();
    }
    
    /**
     * Zwraca dane używane we wniosku.
     * @return dane używane we wniosku.
     */
    public Hashtable dajDane() {
        return dane;
    }
    
    /**
     * Zwraca kontrolki używane we wniosku.
     * @return kontrolki wniosku.
     */
    public Hashtable dajKontrolki() {
        return kontrolki;
    }
    
    /**
     * Zwraca stopnie N.S.P.
     * @return stopnie N.S.P.
     */
    public ArrayList dajStopnieNsp() {
        return stopnieNsp;
    }

    /**
     * Zwraca stopnie emerytów N.S.P.
     * @return stopnie emerytów N.S.P.
     */
    public ArrayList dajStopnieNspEmeryt() {
        return stopnieNspEmeryt;
    }
    
    /**
     * Zwraca dane adresowe używane we wniosku.
     * @return dane adresowe używane we wniosku.
     */
    public Hashtable dajDaneAdres() {
        return daneAdres;
    }
    
    /**
     * Czyści wszystkie przekazane mu dane.
     *
     */
    public void wyczyscDane() {
        if (dane != null)
            dane.clear();
        if (kontrolki != null)
            kontrolki.clear();
        if (stopnieNsp != null)
        	stopnieNsp.clear();
        if (stopnieNspEmeryt != null)
        	stopnieNspEmeryt.clear();
        if (daneAdres != null)
            daneAdres.clear();
    }
}
