package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikZasobow;

/***
 * Kontrolka zawierająca rysunek w polu
 */
public class CLRysunek
    extends JPanel
    implements IWalidacja
{

  private JLabel rysunek = null;

  private String wymagane = null;

  public CLRysunek()
  {
    setLayout(null);
  }

  /***
   * Metoda do ustawiania obrazka w polu
   */
  public void ustawRysunek(String zasob)
  {
    // Only the first call sets the picture; later calls with another resource are ignored.
    if (rysunek == null)
    {
      ImageIcon ii = PomocnikZasobow.dajRysunek(zasob);
      rysunek = new JLabel(ii);
      // The panel takes the size of the image because the null layout will not size it.
      setSize(ii.getIconWidth(), ii.getIconHeight());
      rysunek.setBounds(0, 0, ii.getIconWidth(), ii.getIconHeight());
      add(rysunek);
    }
  }

  /**
   * Metoda powinna walidować poprawność pola. Zwraca 'true' jeżeli pole było poprawnie wypełnione,
   * 'false' jeżeli nie
   */
  public boolean waliduj()
  {
    return true;
  }

  /**
   * Metoda powinna zwracać komunikat błędu w razie niepoprawnego wypełnienia pola lub null jeżeli
   * pole było wypełnione poprawnie, oraz zaznaczać błąd na kontrolce za pomocą zmiany jej kolorów
   */
  public String ustawBlad()
  {
    return null;
  }

  /**
   * Metoda powinna zwracać kolory kontrolki do domyślnych po poprawnym wypełnieniu pola
   */
  public void usunBlad()
  {

  }

  /**
   * Metoda zwraca informację, czy dane pole jest wymagane.
   */
  public String dajWymagane()
  {
    return wymagane;
  }

  /**
   * Metoda ustawiająca własność wymagane.
   */
  public void ustawWymagane(String wymagane)
  {
    this.wymagane = wymagane;
  }

}
