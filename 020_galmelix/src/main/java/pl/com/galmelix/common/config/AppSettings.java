package pl.com.galmelix.common.config;

/**
 * The expiry check that the PDF previews (020's {@code PdfSignatureViewer}, 021's {@code PdfViewPanel}
 * and their 023/026/030/031 copies) show a notice for. What it reads stands in no part; the check
 * stays in force: it always answers expired, and nothing sets it.
 */
public final class AppSettings {

	private AppSettings() {
	}

	/**
	 * Holds no state, so any thread may call it and get the same answer.
	 */
	public static boolean isExpired() {
		return true;
	}
}
