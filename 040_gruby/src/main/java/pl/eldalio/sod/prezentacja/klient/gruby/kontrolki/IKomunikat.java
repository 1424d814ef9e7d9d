package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Component;

/**
 * Instancje klas komunikatów, przydatne do wypisywania komunikatów u¿ytkownikowi.
 */
public interface IKomunikat {

    /**
     * Potwierdœ czy operacja zakoñczona sukcesem (domyslnie nie)
     * @param napis napis dla u¿ytkownika
     * @param tytul tytu³ okna
     * @param ja obiekt rodzica
     * @return prawda - operacja zakoñczona sukcesem, fa³sz - operacja zakoñczona fiaskiem
     */
    boolean potwierdzDomyslnieNie(String napis,String tytul,Component ja);

    /**
     * Czy operacja zakoñczona sukcesem (domyœlnie tak)?
     * @param napis napis dla u¿ytkownika
     * @param tytul tytu³ okna
     * @param ja obiekt rodzica
     * @return prawda - operacja zakoñczona sukcesem, fa³sz - operacja zakoñczona fiaskiem
     */
    boolean potwierdz(String napis,String tytul,Component ja);

    /**
     * Czy operacja zakoñczona sukcesem (domyœlnie tak), z paskiem przewijania
     * @param napisNadText napis dla u¿ytkownika nad polem tekstowym
     * @param text wyœwietlany tekst
     * @param napisPodText napis dla u¿ytkownika pod polem tekstowym
     * @return prawda - operacja zakoñczona sukcesem, fa³sz - operacja zakoñczona fiaskiem
     */
    boolean potwierdzZSuwakiem(String tytul,String napisNadText,String text,String napisPodText,Component ja);

    /**
     * Wyswietla komunikat
     * @param napis napis dla u¿ytkownika
     * @param ikona rodzaj ikony
     * @param ja obiekt rodzica
     */
    void pokaz(String napis,int ikona,Component ja);
    /**
     * Wyswietla komunikat z zadanym tytu³em
     * @param napis napis dla u¿ytkownika
     * @param ikona rodzaj ikony
     * @param ja obiekt rodzica
     */
    void pokazZTytulem(String napis,String tytul,int ikona,Component ja);

    /**
     * Umo¿liwia wprowadzanie wartoœci
     * @param napis napis dla u¿ytkownika
     * @param tytul tytu³ okna
     * @param ja rodzic okna
     */
    String wprowadz(String napis,String tytul,Component ja);

    /**
     * Umo¿liwia wprowadzanie wartoœci z ustawion¹ domyœln¹ wartoœci¹ pocz¹tkow¹
     * @param napis napis dla u¿ytkownika
     * @param tytul tytu³ okna
     * @param ja rodzic okna
     * @param wartoscPocz wartoœc pocz¹tkowa
     */
    String wprowadz(String napis,String tytul,Component ja,String wartoscPocz);

}
