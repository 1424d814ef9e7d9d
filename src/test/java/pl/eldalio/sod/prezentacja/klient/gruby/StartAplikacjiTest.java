package pl.eldalio.sod.prezentacja.klient.gruby;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Start-up: a newer client version in the server's wersja.txt is offered for download; a second
 * start while the client runs is refused.
 */
class StartAplikacjiTest {

	@TempDir
	File katalog;

	KlientTestowy k;

	@AfterEach
	void zamknij() throws Exception {
		k.zamknij();
	}

	@Test
	void nowszaWersjaProponowanaIDrugieUruchomienieOdmowione() throws Exception {
		File dane = new File(katalog, "serwer");
		dane.mkdirs();
		// The server offers 6.1 while parametry.xml says 6.0, which makes start-up offer the newer
		// version.
		Files.write(new File(dane, "wersja.txt").toPath(), "6.1".getBytes(StandardCharsets.UTF_8));
		k = KlientTestowy.uruchom(katalog);
		// the client's own dialog when the question comes before the test's answers are set up (answered
		// "Nie" here), else the test's answers, which say "Nie" to it (asked from the start's own thread,
		// after the dictionaries: up to 3 min on a loaded machine)
		String[] napis = new String[1];
		// 1800 rounds of at least 100 ms each cover the 3 min allowed above.
		for (int i = 0; i < 1800 && napis[0] == null; i++) {
			SwingUtilities.invokeAndWait(() -> {
				for (Component c : KlientTestowy.komponenty())
					if (c instanceof JOptionPane)
						napis[0] = String.valueOf(((JOptionPane) c).getMessage());
			});
			// A shown dialog is answered through its "Nie" button; otherwise the first message
			// this object recorded is taken.
			if (napis[0] != null)
				k.kliknij("Nie");
			else if (!k.komunikaty.isEmpty())
				napis[0] = k.komunikaty.remove(0);
			else
				Thread.sleep(100);
		}
		assertTrue(napis[0].contains("Bieżąca wersja aplikacji nr 6.0 umożliwi") && napis[0].contains("do nowej wersji nr 6.1."), napis[0]);
		k.zaloguj();
		// Taking the question with remove(0) leaves komunikaty empty, so anything here came from
		// logging in.
		assertTrue(k.komunikaty.isEmpty(), k.komunikaty.toString());

		// a second start beside the running client is refused; the running one keeps its state
		Object ekranLogowania = DaneGlobalne.ekranLogowania;
		// The second instance is not made visible. Its refusal reaches this object's messages,
		// because ustawKomDlg is already set.
		SwingUtilities.invokeAndWait(() -> new MainClass("SODiR Offline"));
		assertTrue(k.komunikaty.stream().anyMatch(m -> m.startsWith("Applikacja SODiR OffLine jest już uruchomiona")), k.komunikaty.toString());
		// The same object shows the running client's login screen was not replaced.
		assertSame(ekranLogowania, DaneGlobalne.ekranLogowania);
	}
}
