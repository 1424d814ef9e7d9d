package pl.com.galmelix.common.config;

/**
 * The expiry check that 020's PDF preview ({@code PdfSignatureViewer}) shows a notice for. What it
 * reads stands in no part; the check stays in force: it always answers expired, and nothing sets it.
 */
public final class AppSettings {

	private AppSettings() {
	}

	public static boolean isExpired() {
		return true;
	}
}
