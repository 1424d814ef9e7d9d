package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.awt.Desktop;

/**
 * Sprawdza, czy w systemie jest zarejestrowana aplikacja otwierajaca pliki PDF.
 */
public class PomocnikPDF {

	/** true, gdy system potrafi otworzyc plik (w tym PDF) przez Desktop.open. */
	public static boolean inRegistry() {
		// In a headless environment Desktop is unsupported and this gives false.
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN);
	}
}
