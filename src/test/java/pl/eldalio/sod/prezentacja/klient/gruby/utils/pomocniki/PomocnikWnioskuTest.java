package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/** The WN-D's attachment search sums the disability working time of its INF-D-P drafts. */
class PomocnikWnioskuTest {

	@TempDir
	File katalog;

	ArrayList wersje = DaneGlobalne.wersjeDokumentu;

	@AfterEach
	void zamknij() {
		PomocnikIndeksowania.destroy();
		DaneGlobalne.wersjeDokumentu = wersje;
	}

	@Test
	void zalacznikInfdpBezCzesciWymiarowLiczonyJakoZero() throws Exception {
		PomocnikIndeksowania.destroy();
		DaneGlobalne.BASE_DIR = katalog.getAbsolutePath() + File.separator;
		DaneGlobalne.wersjeDokumentu = new ArrayList();
		DaneIndeksowe zal = new DaneIndeksowe(5, "01-2025", "ZAL-1", "44051401359", 1, null, "GLOWNY-1", 8, "Nowak", null, "M", null);
		PomocnikIndeksowania.dajInstancje().ustawIndeks(zal);
		File plik = new File(zal.dajPlik());
		plik.getParentFile().mkdirs();
		Files.write(plik.toPath(), ("<wniosek><pytanie><parametry><dokument idTypu=\"5\" wersjaTypu=\"8\"><tresc><metrykaPracownika>"
				+ "<zatrudnienie stanowiPomocPubliczna=\"T\"/><infNiepelnospr normUmiarkowany=\"1,000\" normLekki=\"0,500\"/>"
				+ "</metrykaPracownika></tresc></dokument></parametry></pytanie></wniosek>").getBytes(StandardCharsets.UTF_8));

		DaneOZalacznikachDofinansowania dane = PomocnikWniosku.dajIdZalacznikowInfopp("GLOWNY-1", null);
		assertEquals(0, new BigDecimal("1.500").compareTo(dane.sumaStatowINFDPBd), dane.sumaStatowINFDPBd.toString());
	}
}
