/*
 * A date picker field built on CLWyborDaty that starts out empty.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

/**
 * CL do wyświetlania i edycji daty
 */
//********************************************************************************
public class CLData2 extends CLWyborDaty
{
    //=============================================================================
    public CLData2() 
    {
        super();
        // Runs after the parent constructor has finished, so the empty value is the last one set
        // when construction ends.
        ustawWartosc("");
    }//koniec konstruktora
    //=============================================================================
}//koniec klasy
//********************************************************************************
