package pl.com.galmelix.util;

import java.net.URL;

/**
 * Odbiorca powiadomień o pobieraniu danych spod adresu URL.
 */
public interface DownloadListener {

    /**
     * Powiadomienie o postępie pobierania.
     * @param u adres pobieranych danych
     * @param nGiven ilość pobranych danych
     */
    void onProgress(URL u, long nGiven);

    /**
     * Powiadomienie o zakończeniu pobierania.
     * @param u adres pobranych danych
     */
    void onFinished(URL u);
    
}
