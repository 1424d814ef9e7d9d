package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

/**
 * Wyjątek reprezentujący błędną odpowiedź SOAPową
 */

public class EBlednaOdpowiedzSOAP extends Exception
{

/**
 * Informuje o braku serwera
 */

public static final String brakSerwera = "Nie można połączyć się z serwerem. Sprawdź połączenie z Internetem.\n"
                              + "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk.\n";

/**
 * konstruktor
 * @param sKomunikat komunikat błędu 
 */

public EBlednaOdpowiedzSOAP( String sKomunikat )
 {
   // The message is passed straight to Exception, so callers can show it to the user; brakSerwera
   // is one such ready-made text.
   super( sKomunikat );
 }

}
