/*
 * A plain label that can sit among validated form fields without ever failing a check. Every check
 * passes, no error message is produced and clearing an error does nothing. The only state is the
 * wymagane string, which is stored and returned unchanged.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.JLabel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;

/**
 * Etykieta z możliwością służenia za walidatora
 */
//*****************************************************************************************
public class CLEtykieta extends JLabel implements IWalidacja
{
    //==========================================================================================
    //pola
    private String wymagane = null;
    //==========================================================================================
    //Interfejs IWalidacja
    //-------------------------------------------------------------------------------------
    public boolean waliduj() 
    {
        // A label holds no input, so validation always succeeds.
        return true;
    }//koniec metody
    //-------------------------------------------------------------------------------------
    public String dajWymagane() 
    {
        return wymagane;
    }//koniec metody
    //-------------------------------------------------------------------------------------
    public void ustawWymagane(String wymagane) 
    {
        // Stored only so callers can read it back through dajWymagane; it has no effect on
        // waliduj.
        this.wymagane = wymagane;
    }//koniec metody
    //-------------------------------------------------------------------------------------
    public String ustawBlad() 
    {
        // A null message means this component adds no error text, and its look stays unchanged.
        return null;
    }//koniec metody
    //-------------------------------------------------------------------------------------
    public void usunBlad() 
    {
    }//koniec metody
    //==========================================================================================
}//koniec klasy
//*****************************************************************************************
