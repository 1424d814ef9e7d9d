package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranustawienia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.KlientTestowy;

/**
 * Settings: the SOAP server address changed in "Zaawansowane" and saved to parametry.xml is the one
 * "Test połączenia" tries (with the update address and the portal); "O programie" shows the local
 * version.
 */
class EkranUstawienTest {

	@TempDir
	File katalog;

	KlientTestowy k;

	@AfterEach
	void zamknij() throws Exception {
		k.zamknij();
	}

	@Test
	void adresSerweraZapisanyITestPolaczeniaIOProgramie() throws Exception {
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		k.kliknij("Zaawansowane");
		// The field is found by its parameter name "serwer" and set on the event thread, where
		// Swing components have to be touched.
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : KlientTestowy.komponenty())
				if (c instanceof CLPoleUstawien && "serwer".equals(((CLPoleUstawien) c).dajParametr()))
					((CLPoleUstawien) c).ustawWartosc("http://localhost:1/soap");
		});
		k.kliknij("Zapisz");
		// "Zapisz" asks for confirmation; parametry.xml is only read after "Tak" has answered it.
		k.kliknij("Tak");
		String parametry = new String(Files.readAllBytes(new File(k.baza, "parametry.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(parametry.contains("\"http://localhost:1/soap\""), parametry);

		k.kliknij("Test połączenia");
		// The report is read only once its "PARAMETRY PRZEGLĄDARKI" section shows.
		k.czekajNa(() -> k.ekran().contains("PARAMETRY PRZEGLĄDARKI"));
		String raport = k.ekran();
		String adresURL = "http://localhost:" + k.serwer.port() + "/_gruby/";
		assertTrue(raport.contains("Pobrano dane z serwera: " + adresURL + "/wersja.txt"), raport);
		// Port 1 is expected to refuse the connection, so the GET to the saved address reports
		// "Błąd".
		assertTrue(raport.contains("Próba połączenia z adresem: http://localhost:1/soap\n\tGET\tBłąd"), raport);
		k.kliknij("Zamknij");

		k.kliknij("O programie");
		// One-element array, so the lambda run on the event thread can hand the message back.
		String[] napis = new String[1];
		k.czekajNa(() -> KlientTestowy.komponenty().stream().anyMatch(c -> c instanceof JOptionPane));
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : KlientTestowy.komponenty())
				if (c instanceof JOptionPane)
					napis[0] = String.valueOf(((JOptionPane) c).getMessage());
			// Only the OK inside the JOptionPane is clicked, which closes the dialog before the
			// assertion.
			for (Component c : KlientTestowy.komponenty())
				if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())
						&& SwingUtilities.getAncestorOfClass(JOptionPane.class, c) != null)
					((AbstractButton) c).doClick();
		});
		assertTrue(napis[0].equals("Wersja: 6.0"), napis[0]);
	}
}
