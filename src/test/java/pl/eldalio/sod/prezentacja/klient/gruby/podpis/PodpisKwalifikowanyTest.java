package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.KlientTestowy;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * A WN-D with its INF-D-P sent with the qualified signature: the texts to sign are written to
 * podpis/, and the signing stops where it reads the library's settings (DataReader hides its
 * string table), before the task list reaches TaskProcessor.doTaskList; the .sig files the
 * library writes are then read back for the request.
 */
class PodpisKwalifikowanyTest {

	@TempDir
	File katalog;

	KlientTestowy k;

	@AfterEach
	void zamknij() throws Exception {
		k.zamknij();
	}

	@Test
	void tresciDoPodpisuWPodpisIOdczytPodpisow() throws Exception {
		List<Throwable> bledy = new CopyOnWriteArrayList<Throwable>();
		// The signing fails on another thread. The default handler collects that error, and
		// waiting for it marks where the signing stopped.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> bledy.add(e));
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		k.nowyWnd("01-2025", 1, "2025-02-10");
		k.kliknij("Załączniki");
		k.nowyInfdp(1, "44051401359", "Nowak", "N");
		k.kliknij("Powrót");
		k.kliknij("<html><center>Wyślij z podpisem kwalifikowanym</center></html>");
		k.czekajNa(() -> !bledy.isEmpty());

		List<String> doPodpisu = k.pliki("podpis");
		assertEquals(2, doPodpisu.size(), doPodpisu.toString());
		assertTrue(doPodpisu.stream().allMatch(n -> n.endsWith(".txt")));
		// An ExceptionInInitializerError wraps the failure of a static initializer, so its cause's
		// stack holds DataReader.<clinit>.
		Throwable przyczyna = bledy.get(0).getCause();
		assertTrue(bledy.get(0) instanceof ExceptionInInitializerError && Arrays.stream(przyczyna.getStackTrace())
				.anyMatch(f -> f.getClassName().equals("pl.com.galmelix.transport.DataReader") && f.getMethodName().equals("<clinit>")),
				bledy.toString());
		assertTrue(Arrays.stream(bledy.get(0).getStackTrace()).anyMatch(f -> f.getMethodName().equals("podpiszWnioski")));
		// Nothing is sent while the signatures are missing.
		assertTrue(k.pliki("wyslane").isEmpty());

		// No .sig file exists yet.
		assertFalse(ObslugaPodpisuKwalifikowanego.sprawdzPodpisy(DaneGlobalne.biezacyWniosek));
		for (String n : doPodpisu)
			Files.write(new File(k.baza, "podpis/" + n + ".sig").toPath(), ("<podpis>" + n + "</podpis>").getBytes());
		assertTrue(ObslugaPodpisuKwalifikowanego.sprawdzPodpisy(DaneGlobalne.biezacyWniosek));
		String id = DaneGlobalne.biezacyWniosek.dajIdDokumentu();
		// For an id "X", the text is "X.txt" and the signature is "X.txt.sig". dajPodpis returns
		// the signature's bytes in Base64.
		assertEquals("<podpis>" + id + ".txt</podpis>", new String(Base64.getDecoder().decode(ObslugaPodpisuKwalifikowanego.dajPodpis(id))));
	}
}
