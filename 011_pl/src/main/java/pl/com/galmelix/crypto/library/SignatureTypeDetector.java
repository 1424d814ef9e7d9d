/*
 * Classifies signed or signature-bearing content as a SignatureType by looking only at its first
 * bytes. The InputStream overload does the work; the URI, byte array and File overloads open a
 * stream over their source, delegate to it and close it. It tries text checks on the first ten
 * header characters first, then an S/MIME test, then rewinds and walks ASN.1 headers with JSS,
 * comparing object identifiers against entries of lookupStrings. Most checks run only while
 * RenewStep.getMarker() is non-null, and any unmatched path or caught exception yields XAdES_BES.
 */
package pl.com.galmelix.crypto.library;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Header;
import org.mozilla.jss.asn1.ASN1Util;

import pl.com.galmelix.crypto.library.json.RenewStep;
import pl.com.galmelix.io.MimeUtil;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlNodeBase;

public class SignatureTypeDetector {

	/**
	 * Reads at most 4096 bytes into a scratch header and keeps a 5000-byte mark, so the stream can
	 * be rewound for the zip and ASN.1 passes.
	 */
	public static SignatureType detectType(InputStream inputStream) {
		String str = RenewStep.getMarker();
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
		try {
			byte header[] = new byte[4096];
			bufferedInputStream.mark(5000);
			bufferedInputStream.read(header, 0, 4096);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(header);
			// Bytes that read() did not fill stay zero, and trim() strips those zero chars along
			// with surrounding whitespace.
			String headerText = new String(header, lookupStrings[7]).trim();

			try {
				// Headers shorter than ten characters throw here; the outer catch at the end takes
				// that exception, so such input comes back as XAdES_BES.
				headerText = headerText.substring(0, 10);
			} catch (IndexOutOfBoundsException indexoutofboundsexception) {
				System.out.println((new StringBuilder()).append(lookupStrings[13]).append(headerText).append("")
						.toString());
				throw indexoutofboundsexception;
			}
			boolean matches = headerText.toLowerCase().contains(lookupStrings[0]);
			if (str != null) {
				if (matches) {
					return SignatureType.XAdES_BES;
				}
				matches = headerText.toLowerCase().contains(lookupStrings[16]);
				if (matches) {
					return SignatureType.XAdES_BES;
				}
				matches = headerText.startsWith(lookupStrings[12]);
				if (matches) {
					// Rewinding is needed because ZipInputStream must see the archive from its
					// first byte, not after the 4096 bytes already read.
					bufferedInputStream.reset(); // put the first bytes back
					ZipInputStream zipinputstream = null;
					try {
						zipinputstream = new ZipInputStream(bufferedInputStream);
						for (ZipEntry zipentry = zipinputstream.getNextEntry(); zipentry != null; zipentry = zipinputstream
								.getNextEntry()) {
							String entryName = zipentry.getName();
							if (entryName.contains(lookupStrings[17]) && entryName.contains(lookupStrings[14])
									&& entryName.contains(lookupStrings[2])) {
								return SignatureType.ASICS_XADES_BES;
							}
							if (entryName.contains(lookupStrings[3]) && entryName.contains(lookupStrings[11])
									&& entryName.contains(lookupStrings[6])) {
								return SignatureType.ASICS_CADES_BES;
							}
						}
					} finally {
						if (zipinputstream != null)
							zipinputstream.close();
					}
					// A zip archive whose entry names match neither triple of lookup strings still
					// falls back to XAdES_BES.
					return SignatureType.XAdES_BES;
				}
				matches = headerText.startsWith(lookupStrings[4]);
				if (matches) {
					return SignatureType.PAdES;
				}
				// The test runs on the copied header bytes, so the buffered stream's position is
				// left alone.
				matches = MimeUtil.isSmime(bytearrayinputstream);
			}
			// When the marker is null the block above is skipped, so a match found at the first
			// contains() check is reported as SMIME here.
			if (matches)
				return SignatureType.SMIME;
			// Rewinds again so ASN.1 parsing starts at the first byte.
			bufferedInputStream.reset();
			ASN1Header gidentifier = new ASN1Header(bufferedInputStream);
			if (gidentifier.getTag().equals(SEQUENCE.TAG)) {
				try {
					// The outer SEQUENCE header was read without its contents, so this decodes the
					// first element inside it.
					OBJECT_IDENTIFIER tagged = (OBJECT_IDENTIFIER) OBJECT_IDENTIFIER.getTemplate().decode(bufferedInputStream);
					boolean equals = tagged.equals(new OBJECT_IDENTIFIER(lookupStrings[9]));
					if (str != null) {
						if (!equals) {
							return SignatureType.XAdES_BES;
						}
						// Each ASN1Header read consumes only a tag and length, stepping one level
						// deeper; any unexpected tag ends detection with XAdES_BES.
						gidentifier = new ASN1Header(bufferedInputStream);
						if (!gidentifier.getTag().equals(new Tag(0x0L))) {
							return SignatureType.XAdES_BES;
						}
						gidentifier = new ASN1Header(bufferedInputStream);
						if (!gidentifier.getTag().equals(SEQUENCE.TAG)) {
							return SignatureType.XAdES_BES;
						}
						// The INTEGER and, further on, the OBJECT_IDENTIFIER are decoded only to
						// move past them.
						INTEGER.getTemplate().decode(bufferedInputStream);
						gidentifier = new ASN1Header(bufferedInputStream);
						if (!gidentifier.getTag().equals(SET.TAG)) {
							return SignatureType.XAdES_BES;
						}
						gidentifier = new ASN1Header(bufferedInputStream);
						if (!gidentifier.getTag().equals(SEQUENCE.TAG)) {
							return SignatureType.XAdES_BES;
						}
						OBJECT_IDENTIFIER.getTemplate().decode(bufferedInputStream);
						gidentifier = new ASN1Header(bufferedInputStream);
						// An optional NULL is skipped before the SEQUENCE whose first object
						// identifier picks the final type.
						if (gidentifier.getTag().equals(NULL.TAG)) {
							gidentifier = new ASN1Header(bufferedInputStream);
						}
						equals = gidentifier.getTag().equals(SEQUENCE.TAG);
					}
					if (equals) {
						OBJECT_IDENTIFIER tagged1 = (OBJECT_IDENTIFIER) OBJECT_IDENTIFIER.getTemplate().decode(bufferedInputStream);
						boolean equals1 = tagged1.equals(new OBJECT_IDENTIFIER(lookupStrings[8]));
						if (str != null) {
							if (equals1)
								return SignatureType.ELS;
							if (tagged1.equals(new OBJECT_IDENTIFIER(lookupStrings[15])))
								return SignatureType.ELD;
							if (tagged1.equals(new OBJECT_IDENTIFIER(lookupStrings[5])))
								return SignatureType.ELN;
							if (tagged1.equals(new OBJECT_IDENTIFIER(lookupStrings[1])))
								return SignatureType.PKCS7;
							equals1 = tagged1.equals(new OBJECT_IDENTIFIER(lookupStrings[10]));
						}
						if (equals1)
							return SignatureType.TIMESTAMP_P7;
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return SignatureType.XAdES_BES;
	}

	public static SignatureType detectType(URI uri) throws TransportException, IOException {
		String str = RenewStep.getMarker();
		Object input = null;
		try {
			input = new ByteArrayInputStream(DataReader.readData(uri));
			return detectType(((InputStream) (input)));
		} catch (Exception e) {
			// Every failure, whether reading the URI or detecting, becomes a TransportException
			// carrying the original message and code 0x514.
			throw new TransportException(e.getMessage(), 0x514);
		} finally {
			try {
				if (str == null || input != null) {
					((InputStream) (input)).close();
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	public static SignatureType detectType(byte data[]) throws IOException {
		String str = RenewStep.getMarker();
		Object input = null;
		SignatureType signaturetype;
		try {
			input = new ByteArrayInputStream(data);
			signaturetype = detectType(((InputStream) (input)));
		} finally {
			try {
				if (str == null || input != null) {
					((InputStream) (input)).close();
				}
			} catch (IOException e) {
				throw e;
			}
		}
		// This runs only after the stream has been closed, and the detected type is returned
		// unchanged.
		if (XmlNodeBase.getStrings() == null) {
			RenewStep.setMarker("");
		}
		return signaturetype;
	}

	public static SignatureType detectType(File file) throws IOException {
		String str = RenewStep.getMarker();
		Object input = null;
		SignatureType signaturetype;
		try {
			input = new FileInputStream(file);
			signaturetype = detectType(((InputStream) (input)));
		} finally {
			try {
				if (str == null || input != null) {
					((InputStream) (input)).close();
				}
			} catch (IOException e) {
				throw e;
			}
		}
		// Runs after the file stream is closed, only when the marker read on entry was null.
		if (str == null) {
			XmlNodeBase.setStrings(new String[1]);
		}
		return signaturetype;
	}

	private static Exception wrapException(Exception exception) {
		return exception;
	}

	/**
	 * Eighteen decoded strings, indexed directly by detectType, filled once when the class is
	 * initialised.
	 */
	private static final String lookupStrings[];
	// decodes the lookup strings from two packed blocks, each entry prefixed by its length
	static {
		String as[] = new String[18];
		int count = 0;
		String s = "";
		int k = "".length();
		char c1 = '\003';
		int pos = -1;
		int key = 79;
		boolean lastBlock = false;
		while (true) {
			// The pre-increment skips the length character, so each entry is the c1 characters
			// after it.
			char ac[] = s.substring(++pos, pos + c1).toCharArray();
			int i1 = 0;
			do {
				int mask;
				// The mask cycles through seven values by position within an entry; for example at
				// position 8, 8 % 7 is 1, giving mask 20, and with key 79 each char is XORed with
				// 79 ^ 20 = 91.
				switch (i1 % 7) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 20;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 76;
					break;
				case 4:
					mask = 64;
					break;
				case 5:
					mask = 12;
					break;
				default:
					mask = 13;
					break;
				}
				ac[i1] = (char) (ac[i1] ^ (key ^ mask));
				i1++;
			} while (i1 < ac.length);
			as[count++] = (new String(ac)).intern();

			// After an entry, the next character, if any, is the next entry's length; at the end
			// of the first block the loop switches once to the second block with key 42, and ends
			// after that.
			if ((pos += c1) < k) {
				c1 = s.charAt(pos);
			} else if (!lastBlock) {
				s = "";
				k = "".length();
				c1 = '\t';
				pos = -1;
				key = 42;
				lastBlock = true;
			} else {
				break;
			}
		}
		lookupStrings = as;
	}
}
