package pl.eldalio.sod.prezentacja.klient.gruby.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A base directory for tests: parametry.xml naming the given SOAP server and proxy settings. */
public final class KatalogBazowyTestowy {

	private KatalogBazowyTestowy() {
	}

	/**
	 * Writes parametry.xml into katalog and then points DaneGlobalne at that directory.
	 * parametryProxy is read as name/value pairs. serwer and the pairs are inserted without
	 * escaping, so they must not contain a quote, < or &.
	 */
	public static void utworz(File katalog, String serwer, String... parametryProxy) throws Exception {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><parametry>");
		sb.append("<parametr name=\"serwer\" value=\"").append(serwer).append("\"/>");
		sb.append("<parametr name=\"adresURL\" value=\"http://localhost/_gruby/\"/>");
		// i + 1 < length keeps whole pairs only, so a trailing name with no value is dropped: with
		// three arguments the third is ignored.
		for (int i = 0; i + 1 < parametryProxy.length; i += 2) {
			sb.append("<parametr name=\"").append(parametryProxy[i]).append("\" value=\"").append(parametryProxy[i + 1]).append("\"/>");
		}
		Files.write(new File(katalog, "parametry.xml").toPath(), sb.append("</parametry>").toString().getBytes(StandardCharsets.UTF_8));
		// The trailing separator lets later code append a file name directly.
		DaneGlobalne.BASE_DIR = katalog.getAbsolutePath() + File.separator;
		DaneGlobalne.parametryKonf = new ParametryKonf();
		HttpProxy.reload();
	}
}
