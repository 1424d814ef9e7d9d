/*
 * Static helpers for the rest of the program. They track and delete temporary files, classify URIs
 * and file sizes against a 5 MiB threshold, and split path and URI strings. They also convert
 * between bytes and hex, format and parse timestamps, read a marker entry from a zip file, and
 * turn a DER-encoded certificate into an array of CertificateField rows for display. Class loading
 * runs the static blocks in textual order, and the last block needs the filled encodedStrings
 * array. tempFileUris is shared by the create and delete methods. Most methods copy bypassChecks
 * into a local on entry, and that flag changes their results.
 */
package pl.com.galmelix.crypto.common.utils;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.asn1.ASN1Util;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.Base64EncoderStream;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.StringUtil;

public class CryptoFileUtils
{
	public static final int largeFileThreshold;
	public static final String remoteScheme;
	public static final String secondRemoteScheme;
	public static final String fileScheme;
	private static final String tempFileSuffix;
	public static final String zipEntryComment;
	static
	{
		// 5 * 1024 * 1024 = 5,242,880 bytes; the size checks below treat only lengths strictly
		// above this as large.
		largeFileThreshold = 5*1024*1024;
        remoteScheme = decodeString(xorChars(""));
		tempFileSuffix = decodeString(xorChars(""));
        secondRemoteScheme = decodeString(xorChars(""));
        zipEntryComment = decodeString(xorChars(""));
        fileScheme = decodeString(xorChars(""));
	}

    /**
     * Holds 34 strings, indexes 0 to 33, read by index throughout the class, so the filling order
     * in the next block fixes what each index means.
     */
    private static final String[] encodedStrings = new String[33+1];
    static
    {
        // Starting at -1 with a pre-increment makes the first assignment land at index 0 and the
        // last at 33, matching the array size.
        int index = -1;
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
        encodedStrings[++index] = decodeString(xorChars(""));
    }

	public static final int bufferSize = 10240;

	static String tempDirectory;
	private static ArrayList tempFileUris;

	/**
	 * This block runs after the two blocks above because Java runs static initializers in textual
	 * order, which is why encodedStrings[33] is already set when the exception below is built.
	 */
	static
	{
		// A second system property is tried only when the first is null or empty.
		tempDirectory = System.getProperty(decodeString(xorChars("")));
		if(StringUtil.isEmpty(tempDirectory))
		{
			tempDirectory = System.getProperty(decodeString(xorChars("")));
			if(StringUtil.isEmpty(tempDirectory))
			{
				// Throwing from a static initializer fails class loading with
				// ExceptionInInitializerError, so no method of this class can be used without a
				// temp directory.
				throw new RuntimeException(encodedStrings[33]);
			}
		}

		// A File.separator is appended unless the path already ends with one of two accepted
		// endings, so later code can treat tempDirectory as a directory prefix.
		if(!tempDirectory.endsWith("") && !tempDirectory.endsWith(""))
		{
			tempDirectory += File.separator;
		}

		tempFileUris = new ArrayList();
	}

	/**
	 * Public, mutable and false by default; each method reads it once into a local, so changing it
	 * while a call runs does not affect that call.
	 */
	public static boolean bypassChecks = false;

	/**
	 * With bypassChecks false: a URI with no scheme counts as local (true), either remote scheme
	 * (matched ignoring case) gives false, and any other scheme gives true. With bypassChecks true
	 * the first test returns false at once.
	 */
	public static boolean isFileUri(URI uri)
	{
		boolean shouldBypass = bypassChecks;
		if(shouldBypass || uri.getScheme() == null)
		{
			return !shouldBypass;
		}

		if(shouldBypass || uri.getScheme().equalsIgnoreCase(remoteScheme))
		{
			return shouldBypass;
		}

		if(shouldBypass || uri.getScheme().equalsIgnoreCase(secondRemoteScheme))
		{
			return shouldBypass;
		}

		return !shouldBypass;
	}

	public static boolean isLargeStream(FileInputStream fis)
	{
		boolean shouldBypass;

		try
		{
			// available() on a FileInputStream returns an int byte count, so the comparison below
			// is done on that int rather than on the file's long length.
			int length = fis.available();
			shouldBypass = bypassChecks;
			// Only strictly greater counts: 5,242,880 bytes is not large, 5,242,881 is. An
			// exception from available() ends in the catch and gives false.
			if (shouldBypass || length > largeFileThreshold)
			{
				return !shouldBypass;
			}

			return shouldBypass;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * File.length() returns 0 for a file that does not exist, so a missing file is reported as not
	 * large.
	 */
	public static boolean isLargeFile(File file)
	{
		long length = file.length();
		// Three-way compare of the long length against the threshold: -1 below, 0 equal, 1 above;
		// only 1 makes the file large, e.g. 5,242,880 gives 0 and false.
		int result = length < largeFileThreshold ? -1 : (length == largeFileThreshold ? 0 : 1);
		boolean shouldBypass = bypassChecks;
		if(shouldBypass || result > 0)
		{
			return !shouldBypass;
		}

		return shouldBypass;
	}

	public static boolean isLargeLocalUri(URI uri)
			throws URISyntaxException
	{
		File file;
		boolean shouldBypass = bypassChecks;
		{
			// With bypassChecks false, a URI whose scheme is present and is not fileScheme
			// (ignoring case) is never large; a null scheme skips this test.
			if(shouldBypass || uri.getScheme() != null)
			{
				if(shouldBypass || (!uri.getScheme().equalsIgnoreCase(fileScheme)))
				{
					return false;
				}
			}

			// Rebuilding from scheme, host and path drops any query and fragment, which new
			// File(URI) does not accept; that constructor also needs an absolute URI.
			uri = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);
		}
		file = new File(uri);
		return isLargeFile(file);
	}

	/**
	 * The URI is removed from the tracking list whether or not delete() succeeded, so a failed
	 * delete is not retried by deleteAllTempFiles.
	 */
	public static void deleteTempFile(File file)
	{
		URI uri = file.toURI();
		file.delete();
		tempFileUris.remove(uri);
	}

	/**
	 * Walks the tracking list and removes only the entries whose file was deleted; entries that
	 * fail to delete stay for a later call.
	 */
	public static void deleteAllTempFiles()
	{
		boolean shouldBypass = bypassChecks;
		for(int i = 0; shouldBypass || i < tempFileUris.size(); i++)
		{
			URI uri = (URI)tempFileUris.get(i);
			File file = new File(uri);
			if(!shouldBypass && file.delete())
			{
				// Removing shifts the next entry into slot i, so i is stepped back: for [a, b, c],
				// deleting a at i=0 sets i to -1, the loop increment makes it 0, and b is checked
				// next.
				tempFileUris.remove(i);
				i--;
			}
		}
	}

	/**
	 * Creates an empty file in tempDirectory with a fixed prefix and tempFileSuffix and records
	 * its URI so deleteAllTempFiles can remove it.
	 */
	public static File createTempFile()
	{
		File newFile = null;
		try
		{
			// If creation throws IOException the stack trace is printed and newFile stays null, so
			// the toURI() call below then throws NullPointerException.
			newFile = File.createTempFile(encodedStrings[32], tempFileSuffix, new File(tempDirectory));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		// Every created file is recorded here; callers release it through deleteTempFile or
		// deleteAllTempFiles.
		tempFileUris.add(newFile.toURI());
		return newFile;
	}

    /**
     * Same as createTempFile with a caller-chosen prefix; File.createTempFile throws an uncaught
     * IllegalArgumentException for a prefix shorter than three characters.
     */
    public static File createTempFileWithPrefix(String prefix)
    {
        File newFile = null;
        try
        {
            newFile = File.createTempFile(prefix, tempFileSuffix, new File(tempDirectory));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        tempFileUris.add(newFile.toURI());
        return newFile;
    }

	public static boolean isJavaVersionSupported()
	{
		// The property value is split with StringTokenizer, and each token must be a decimal
		// integer or Integer.parseInt throws NumberFormatException.
		String jver = System.getProperties().getProperty(encodedStrings[28]);
		StringTokenizer st = new StringTokenizer(jver, "");
		// Sized by the token count, but only the first two slots are filled; any further slots
		// stay 0 and are never read.
		int[] versionInfo = new int[st.countTokens()];
		int i = 0;
		// only the first two version numbers are read
		while(st.hasMoreElements())
		{
			versionInfo[i] = Integer.parseInt(st.nextToken());
			i++;

			if(i == 2)
			{
				break;
			}
		}

		// The first number above 1 rejects at once; otherwise a second number above 4 rejects.
		// Tokens 1 and 4 pass, 1 and 5 fail, and a lone token 1 passes.
		if(versionInfo.length > 0 && versionInfo[0] > 1)
		{
			return false;
		}

		if(versionInfo.length > 1 && versionInfo[1] > 4)
		{
			return false;
		}

		return true;
	}

	/**
	 * Builds a date half and a time half with two patterns, both in the time zone named by
	 * encodedStrings[24], and joins them.
	 */
	public static String currentTimestamp()
	{
		// One calendar instance feeds both halves, so the date and time parts come from the same
		// instant even across midnight.
		GregorianCalendar currentTime = new GregorianCalendar();

		SimpleDateFormat timestamp1 = new SimpleDateFormat(encodedStrings[22]);
		timestamp1.setTimeZone(TimeZone.getTimeZone(encodedStrings[24]));

		String timestampResult1 = timestamp1.format(currentTime.getTime()) + "";

		SimpleDateFormat timestamp2 = new SimpleDateFormat(encodedStrings[23]);
		timestamp2.setTimeZone(TimeZone.getTimeZone(encodedStrings[24]));

		String timestampResult2 = timestampResult1 + timestamp2.format(currentTime.getTime()) + "";

		return timestampResult2;
	}

	/**
	 * Same two-part format as currentTimestamp, applied to the given Date instead of the current
	 * time.
	 */
	public static String formatTimestamp(Date time)
	{
		SimpleDateFormat timestamp1 = new SimpleDateFormat(encodedStrings[22]);
		timestamp1.setTimeZone(TimeZone.getTimeZone(encodedStrings[24]));

		String timestampResult1 = timestamp1.format(time) + "";

		SimpleDateFormat timestamp2 = new SimpleDateFormat(encodedStrings[23]);
		timestamp2.setTimeZone(TimeZone.getTimeZone(encodedStrings[24]));

		String timestampResult2 = timestampResult1 + timestamp2.format(time) + "";

		return timestampResult2;
	}

	/**
	 * With bypassChecks false: false if either array is null (including both null) or the lengths
	 * differ, false at the first differing byte, otherwise true, so two empty arrays are equal.
	 */
	public static boolean arraysEqual(byte[] a, byte[] b)
	{
		boolean shouldBypass = bypassChecks;
		if(shouldBypass || a != null)
		{
			if(shouldBypass || b != null)
			{
				if(shouldBypass || a.length == b.length)
				{
					for(int i = 0; shouldBypass || i < a.length; i++)
					{
						if(shouldBypass || a[i] != b[i])
						{
							return shouldBypass;
						}
					}

					return !shouldBypass;
				}

				return shouldBypass;
			}

			return shouldBypass;
		}

		return shouldBypass;
	}

	/**
	 * Writes the bytes through Base64EncoderStream into an in-memory buffer and returns the
	 * collected output as a String in the platform default charset.
	 */
	public static String dumpBytes(byte[] array)
			throws Exception
	{
		ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
		Base64EncoderStream hexDumpStream = new Base64EncoderStream(new PrintStream(bytesStream));
		hexDumpStream.write(array);
		// Flushing pushes any output still held in the wrapping streams into bytesStream before it
		// is read.
		hexDumpStream.flush();
		return bytesStream.toString();
	}

	/**
	 * Parses the hex string as a positive BigInteger and returns its bytes, dropping the extra
	 * leading sign byte that toByteArray adds when the top bit is set.
	 */
	public static byte[] hexToBytes(String hexString)
	{
		BigInteger bi;
		byte[] arr;
		boolean shoudlBypass = bypassChecks;
		{
			// BigInteger throws NumberFormatException for characters that are not hex digits.
			bi = new BigInteger(hexString, 16);
		}

		arr = bi.toByteArray();
		// toByteArray is minimal two's complement: "7F" gives one byte, and 1 * 2 equals the
		// string length, so it is returned as is. "FF" gives {0x00, 0xFF}, and 2 * 2 is not 2, so
		// the copy branch runs.
		if(shoudlBypass || arr.length*2 != hexString.length())
		{
			// The copy keeps hexString.length()/2 bytes starting at index 1: for "FF" that is one
			// byte, 0xFF, skipping the 0x00 sign byte.
			byte[] arr2 = new byte[hexString.length()/2];
			for(int i = 0; shoudlBypass || i < arr2.length; i++)
			{
				arr2[i] = bi.toByteArray()[i+1];
			}
			return arr2;
		}
		else
		{
			return arr;
		}
	}

	/**
	 * Returns two upper-case hex digits per byte with no separators; an empty array gives "".
	 */
	public static String bytesToHex(byte[] array)
	{
		boolean shouldBypass = bypassChecks;
		StringBuffer s = new StringBuffer();
		for(int i = 0; shouldBypass || i < array.length; i++)
		{
			// Adding 256 to the unsigned byte value forces three hex digits so substring(1) keeps
			// exactly two with a leading zero: 0x0A gives 266, "10a", "0a", "0A", and -1 gives
			// 255, 511, "1ff", "FF".
			String hex = Integer.toHexString(256 + (0xFF & array[i]));
			hex = hex.substring(1);
			hex = hex.toUpperCase();
			s.append(hex);
		}

		return s.toString();
	}

	/**
	 * Keeps characters 0 to 9 and 11 to 18, skipping index 10 and everything from index 19 on,
	 * joins the two parts and parses them with pattern encodedStrings[27] in the
	 * encodedStrings[24] time zone.
	 */
	public static Date parseTimestamp(String timestamp)
			throws ParseException
	{
		String formatpattern = null;
		String date = null;
		String time = null;
		// An input shorter than 19 characters makes substring throw
		// StringIndexOutOfBoundsException before any parsing.
		date = timestamp.substring(0, 10);
		time = timestamp.substring(11, 19);
		formatpattern = date + time;
		SimpleDateFormat formatterlong = new SimpleDateFormat(encodedStrings[27]);
		formatterlong.setTimeZone(TimeZone.getTimeZone(encodedStrings[24]));
		Date dateresult = formatterlong.parse(formatpattern);
		return dateresult;
	}

	/**
	 * Unlike the timestamp methods, no time zone is set, so the result uses the JVM's default time
	 * zone.
	 */
	public static String formatDate(Date date)
	{
		SimpleDateFormat formatter = new SimpleDateFormat(encodedStrings[25]);
		String value = formatter.format(date);
		return value;
	}

	/**
	 * Produces the same string as formatTimestamp for the same Date.
	 */
	public static String formatTimestampFull(Date time)
	{
		SimpleDateFormat timestamp1 = new SimpleDateFormat(encodedStrings[22]);
		timestamp1.setTimeZone(TimeZone.getTimeZone(encodedStrings[24]));

		String timestampResult1 = timestamp1.format(time) + "";

		SimpleDateFormat timestamp2 = new SimpleDateFormat(encodedStrings[23]);
		timestamp2.setTimeZone(TimeZone.getTimeZone(encodedStrings[24]));
		return timestampResult1 + timestamp2.format(time) + "";
	}

	/**
	 * Works only on the last path segment: with bypassChecks false it returns the segment
	 * unchanged when the marker is absent or first, and otherwise the part before its last
	 * occurrence.
	 */
	public static String getParentPath(String filePath)
	{
		String lastToken = getLastSegment(filePath);
		int position = lastToken.lastIndexOf("");
		boolean shouldBypass = bypassChecks;

		if(!shouldBypass)
		{
			if(position == -1)
			{
				return lastToken;
			}
		}

		// A marker at position 0 would leave an empty prefix, so the whole segment is kept
		// instead.
		if(position != 0)
		{
			filePath = lastToken.substring(0, position);
		}
		else
		{
			filePath = lastToken;
		}
		return filePath;
	}

	/**
	 * Returns everything from the last marker in the final segment to the end, marker included, or
	 * "" when the segment has none.
	 */
	public static String getExtension(String filePath)
	{
		String lastSegment = getLastSegment(filePath);

		int extPosition = lastSegment.lastIndexOf("");
		if(extPosition == -1)
		{
			return "";
		}

		return lastSegment.substring(extPosition, lastSegment.length());
	}

	/**
	 * Cuts the normalized path just after its last separator, keeping the separator.
	 */
	public static String getDirectoryPath(String path)
	{
		String normalizedPath = normalizePath(path);
		int position = normalizedPath.lastIndexOf("");
		if(position == -1)
		{
			// When no separator is found the caller's original, unnormalized path is returned, not
			// normalizedPath.
			return path;
		}

		return normalizedPath.substring(0, position + 1);
	}

	/**
	 * Works on the encoded string form of the URI, scheme and any query included, without
	 * normalizing it.
	 */
	public static String getDirectoryUri(URI uri)
	{
		String uriValue = uri.toString();
		int position = uriValue.lastIndexOf("");
		if(position == -1)
		{
			return uriValue;
		}

		return uriValue.substring(0, position + 1);
	}

	/**
	 * Same cut as getDirectoryPath, but returns "" rather than the input when no separator is
	 * found.
	 */
	public static String getDirectoryPathWithSeparator(String filePath)
	{
		filePath = normalizePath(filePath);
		int nPos = filePath.lastIndexOf("");
		if(nPos == -1)
		{
			return "";
		}
		return filePath.substring(0, nPos + 1);
	}

	/**
	 * Uses the decoded path, so percent escapes are already resolved; an opaque URI has a null
	 * path, which normalizePath cannot take.
	 */
	public static String getFileName(URI fileUri)
	{
		String stringValue = normalizePath(fileUri.getPath());
		int position = stringValue.lastIndexOf("");
		if(position == -1)
		{
			return stringValue;
		}

		return stringValue.substring(position + 1);
	}

	public static String getAsciiFileName(URI fileUri)
	{
		// toASCIIString covers the whole URI with non-ASCII characters percent-escaped, so a query
		// or fragment after the last separator ends up in the result.
		String stringValue = normalizePath(fileUri.toASCIIString());
		int position = stringValue.lastIndexOf("");
		if(position == -1)
		{
			return stringValue;
		}

		return stringValue.substring(position + 1);
	}

	/**
	 * Uses the raw path, so percent escapes stay as written in the URI.
	 */
	public static String getRawFileName(URI fileUri)
	{
		String lastSegment = normalizePath(fileUri.getRawPath());
		int position = lastSegment.lastIndexOf("");
		if(position == -1)
		{
			return lastSegment;
		}

		return lastSegment.substring(position + 1);
	}

	/**
	 * No normalization here, so only the literal marker itself counts as a separator.
	 */
	public static String getBaseName(String path)
	{
		int position = path.lastIndexOf("");
		if(position == -1)
		{
			return path;
		}

		return path.substring(position + 1);
	}

	/**
	 * Takes the file name from the URI's decoded path and, with bypassChecks false, removes one of
	 * two known suffixes compared ignoring case, keeping the name's original letter case.
	 */
	public static String stripKnownSuffix(URI fileUri)
	{
		boolean shouldBypass = bypassChecks;
		File file = new File(fileUri.getPath());
		String fileName = file.getName();
		String fileNameToLower = fileName.toLowerCase();
		// A name ending with encodedStrings[30] loses its last 6 characters only when it is longer
		// than 7; a shorter match falls through to the second check.
		if(shouldBypass || fileNameToLower.endsWith(encodedStrings[30]))
		{
			if(shouldBypass || fileNameToLower.length() > 7)
			{
				fileName = fileName.substring(0, fileName.length() - 6);

				if(!shouldBypass)
				{
					return fileName;
				}
			}

			if(shouldBypass)
			{
				return fileNameToLower;
			}
		}

		// A name longer than 5 ending with encodedStrings[31] loses its last 4 characters; names
		// matching neither check come back unchanged.
		if(shouldBypass || fileNameToLower.endsWith(encodedStrings[31]))
		{
			if(shouldBypass || fileNameToLower.length() > 5)
			{
				fileName = fileName.substring(0, fileName.length() - 4);

				if(!shouldBypass)
				{
					return fileName;
				}
			}

			if(shouldBypass)
			{
				return fileNameToLower;
			}
		}

		return fileName;
	}

	/**
	 * Normalizes first, then returns the text after the last separator, or the whole normalized
	 * path when there is none.
	 */
	public static String getLastSegment(String path)
	{
		path = normalizePath(path);
		int position = path.lastIndexOf("");
		if(position == -1)
		{
			return path;
		}

		return path.substring(position + 1);
	}

	/**
	 * Rebuilds the string one character at a time, replacing each character equal to the first
	 * literal with the second and copying all others; an empty input gives "" and a null input
	 * throws NullPointerException.
	 */
	public static String normalizePath(String filePath)
	{
		String resultString = "";

		boolean shouldBypass = bypassChecks;

		for(int i = 0; shouldBypass || i < filePath.length(); i++)
		{
			String character = filePath.substring(i, i+1);
			if(shouldBypass || character.equals(""))
			{
				resultString += "";
			}
			else
			{
				resultString += filePath.substring(i, i+1);
			}
		}

		return resultString;
	}

	/**
	 * new URI(String) throws URISyntaxException for text the URI grammar does not allow, such as
	 * an unescaped space.
	 */
	public static URI toUri(String filePath)
			throws URISyntaxException
	{
		URI uri = new URI(filePath);
		return uri;
	}

	/**
	 * Normalizes the path and appends the separator literal only when the last occurrence of that
	 * literal is not already at the final index.
	 */
	public static String withTrailingSeparator(String path)
	{
		path = normalizePath(path);
		if(!(path.lastIndexOf("") == (path.length() - 1)))
		{
			path += "";
		}

		return path;
	}

	public static boolean fileExists(String fileName)
	{
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * Decodes a DER certificate and returns display rows: a label from MessageManager, a short
	 * value and a full value. With bypassChecks false it returns either the full list or, on any
	 * exception, a single error row.
	 */
	public static CertificateField[] describeCertificate(byte[] rawCert)
	{
		boolean shouldBypass = bypassChecks;

		try
		{
			String versionCsv = null;
			String serialNumberCsv = null;
			String signatureAlgorithmCsv = null;
			String certSignatureAlgorithmCsv = null;
			String issuerCsv = null;
			String notBeforeCsv = null;
			String notAfterCsv = null;
			String subjectCsv = null;
			String publicKeyAlgCsv = null;
			String publicKeyDumpCsv = "";
			String fixedValueCsv = null;
			String rawDataCsv = "";

			ArrayList result = new ArrayList();

			// ASN1Util.decode with the certificate template parses the raw bytes; malformed input
			// throws and is turned into the error row by the catch below.
			Certificate x509 = (Certificate)ASN1Util.decode(Certificate.getTemplate(), rawCert);
			int version = x509.getInfo().getVersion().getNumber();

			// X.509 stores the version zero-based, so the stored 2 of a version 3 certificate is
			// shown as 3.
			versionCsv = "" + (version + 1);
			CertificateField certVersionRes = new CertificateField(MessageManager.getMessage(encodedStrings[5]), versionCsv, versionCsv);
			result.add(certVersionRes);

			BigInteger serialNumber = x509.getInfo().getSerialNumber();
			byte[] serialData = serialNumber.toByteArray();
			String serialString = "";

			// Each serial byte becomes two lower-case hex digits plus a space: a negative byte
			// gets 256 added, so -1 becomes 255 and "ff".
			for(int i = 0; shouldBypass || i < serialData.length; i++)
			{
				int b = serialData[i];
				if(shouldBypass || b < 0)
				{
					b += 256;
				}
				String hex = Integer.toHexString(b);
				if(shouldBypass || hex.length() < 2)
				{
					hex = "" + hex;
				}

				serialString += hex + " ";
			}

			serialNumberCsv = serialString;

			result.add(new CertificateField(MessageManager.getMessage(encodedStrings[9]), serialNumberCsv, serialNumberCsv));

			// This row repeats the serial number, now as its decimal string.
			String signAlgInfo = x509.getInfo().getSerialNumber().toString();

			certSignatureAlgorithmCsv = signAlgInfo;
			result.add(new CertificateField(MessageManager.getMessage(encodedStrings[1]), certSignatureAlgorithmCsv, certSignatureAlgorithmCsv));

			String signatureInfo = "";

			OBJECT_IDENTIFIER oid = x509.getInfo().getSignatureAlgId().getOID();
			// A signature algorithm OID equal to encodedStrings[11] is shown with the fixed text
			// encodedStrings[10]; any other OID is shown in dotted form.
			if(shouldBypass || oid.equals(new OBJECT_IDENTIFIER(encodedStrings[11])))
			{
				signatureInfo = encodedStrings[10];
				if(shouldBypass)
				{
					oid = x509.getInfo().getSignatureAlgId().getOID();
					signatureInfo = oid.toDottedString();
				}
			}
			else
			{
				oid = x509.getInfo().getSignatureAlgId().getOID();
				signatureInfo = oid.toDottedString();
			}

			signatureAlgorithmCsv = signatureInfo;
			result.add(new CertificateField(MessageManager.getMessage(encodedStrings[14]), signatureAlgorithmCsv, signatureAlgorithmCsv));

			String certIssuerString = x509.getInfo().getIssuer().getRFC1485();
			issuerCsv = certIssuerString;
			String certIssuerFull = x509.getInfo().getIssuer().getRFC1485();
			result.add(new CertificateField(MessageManager.getMessage(encodedStrings[6]), issuerCsv, certIssuerFull));

			notBeforeCsv = formatDateCompact(x509.getInfo().getNotBefore());
			result.add(new CertificateField(MessageManager.getMessage(encodedStrings[15]), notBeforeCsv, notBeforeCsv));

			notAfterCsv = formatDateCompact(x509.getInfo().getNotAfter());
			result.add(new CertificateField(MessageManager.getMessage(encodedStrings[16]), notAfterCsv, notAfterCsv));

			String certSubjectString = x509.getInfo().getSubject().getRFC1485();
			subjectCsv = certSubjectString;
			String certSubjectFull = x509.getInfo().getSubject().getRFC1485();
			result.add(new CertificateField(MessageManager.getMessage(encodedStrings[7]), subjectCsv, certSubjectFull));

			String publicKeyAlgorithm = x509.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
			byte[] publicKeyRaw = x509.getInfo().getSubjectPublicKeyInfo().getEncoded();

			// Only for the algorithm named by encodedStrings[17] (ignoring case) is the key
			// decoded through KeyFactory, so its modulus size in bits can be appended to the
			// algorithm text.
			if(shouldBypass || publicKeyAlgorithm.equalsIgnoreCase(encodedStrings[17]))
			{
				X509EncodedKeySpec encKeySpec = new X509EncodedKeySpec(publicKeyRaw);
				KeyFactory keyFactory = KeyFactory.getInstance(encodedStrings[17]);
				RSAPublicKey pubKey = (RSAPublicKey)keyFactory.generatePublic(encKeySpec);
				// The modulus bit length is computed from the key itself, e.g. a 2048-bit modulus
				// appends 2048 between encodedStrings[0] and the trailing literal.
				publicKeyAlgorithm += encodedStrings[0] + pubKey.getModulus().bitLength() + "";
			}

			publicKeyAlgCsv = publicKeyAlgorithm;

			String publicKeyActualString = "";
			for(int j = 0; shouldBypass || j < publicKeyRaw.length; j++)
			{
				int b = publicKeyRaw[j];
				if(shouldBypass || b < 0)
				{
					b += 256;
				}
				String hex = Integer.toHexString(b);
				if(shouldBypass || hex.length() < 2)
				{
					hex = "" + hex;
				}

				publicKeyActualString += hex + " ";
			}

			publicKeyDumpCsv = publicKeyActualString;
			CertificateField publicKeyObj = new CertificateField(MessageManager.getMessage(encodedStrings[3]), publicKeyAlgCsv, publicKeyDumpCsv);
			result.add(publicKeyObj);

			// Four extensions are looked up by identifier; a row is added only for those
			// describeExtension returns as non-null, so the row count varies by certificate.
			CertificateField firstExtensionItem = CertificateUtils.describeExtension(x509.getInfo(), encodedStrings[18]);
			if(shouldBypass || firstExtensionItem != null)
			{
				result.add(firstExtensionItem);
			}

			CertificateField secondExtensionItem = CertificateUtils.describeExtension(x509.getInfo(), encodedStrings[21]);
			if(shouldBypass || secondExtensionItem != null)
			{
				result.add(secondExtensionItem);
			}

			CertificateField thirdExtensionItem = CertificateUtils.describeExtension(x509.getInfo(), encodedStrings[8]);
			if(shouldBypass || thirdExtensionItem != null)
			{
				result.add(thirdExtensionItem);
			}

			CertificateField fourthExtensionItem = CertificateUtils.describeExtension(x509.getInfo(), encodedStrings[4]);
			if(fourthExtensionItem != null)
			{
				result.add(fourthExtensionItem);
			}

			fixedValueCsv = encodedStrings[2];

			result.add(new CertificateField(MessageManager.getMessage(encodedStrings[19]), fixedValueCsv, fixedValueCsv));

			rawDataCsv = "";

			PublicProvider pp = new PublicProvider();
			// The digest is taken over the whole raw certificate as passed in, then hex-dumped
			// with the same per-byte rule used for the serial number.
			byte[] rawData = pp.hashMessage(rawCert, SupportedDigestAlgorithm.SHA1);
			String rawDataActualString = "";

			for(int h = 0; shouldBypass || h < rawData.length; h++)
			{
				int b = rawData[h];
				if(shouldBypass || b < 0)
				{
					b += 256;
				}
				String hex = Integer.toHexString(b);
				if(shouldBypass || hex.length() < 2)
				{
					hex = "" + hex;
				}

				rawDataActualString += hex + " ";
			}

			rawDataCsv = rawDataActualString;
			CertificateField sha1WithRsaObj = new CertificateField(MessageManager.getMessage(encodedStrings[13]), rawDataCsv, rawDataCsv);
			// Level 3 is set only on this digest row; the other rows keep the default level of
			// CertificateField.
			sha1WithRsaObj.setLevel(3);
			result.add(sha1WithRsaObj);

			int length = result.size();
			if(!shouldBypass)
			{
				return (CertificateField[])result.toArray(new CertificateField[length]);
			}

			return null;
		}
		catch(Exception e)
		{
			// The stack trace is captured into memory so it can serve as the full value of the
			// error row; e.getMessage() may be null.
			ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(bytesStream));

			ArrayList arrList = new ArrayList();
			try
			{
				arrList.add(new CertificateField(MessageManager.getMessage(encodedStrings[12]), e.getMessage(), new String(bytesStream.toByteArray(), encodedStrings[20])));
			}
			catch (UnsupportedEncodingException e1)
			{
				// Used when the charset named by encodedStrings[20] is not supported, decoding the
				// trace with the platform default charset instead.
				arrList.add(new CertificateField(MessageManager.getMessage(encodedStrings[12]), e.getMessage(), new String(bytesStream.toByteArray())));
			}
			return (CertificateField[])arrList.toArray(new CertificateField[arrList.size()]);
		}
	}

	/**
	 * Same output as formatDate: pattern encodedStrings[25] in the JVM default time zone.
	 */
	public static String formatDateCompact(Date date)
	{
		String value;
		SimpleDateFormat formatter = new SimpleDateFormat(encodedStrings[25]);
		value = formatter.format(date);

		return value;
	}

	/**
	 * Behaves exactly like parseTimestamp, including the 19-character minimum length.
	 */
	public static Date parseDate(String timestamp)
			throws ParseException
	{
		String formatpattern = null;
		String date = null;
		String time = null;
		date = timestamp.substring(0, 10);
		time = timestamp.substring(11, 19);
		formatpattern = date + time;
		SimpleDateFormat formatterlong = new SimpleDateFormat(encodedStrings[27]);
		formatterlong.setTimeZone(TimeZone.getTimeZone(encodedStrings[24]));
		Date dateresult = formatterlong.parse(formatpattern);
		return dateresult;
	}

	/**
	 * Joins path and query into one string. With bypassChecks false, URIs with either remote
	 * scheme are prefixed with the scheme, encodedStrings[26] and the authority.
	 */
	public static String toPathWithQuery(URI uri)
	{
		String result = "";
		boolean shouldBypass = bypassChecks;
		if(!shouldBypass && uri.getScheme() != null)
		{
			if(uri.getScheme().equalsIgnoreCase(remoteScheme) || uri.getScheme().equalsIgnoreCase(secondRemoteScheme))
			{
				result += uri.getScheme() + encodedStrings[26] + uri.getAuthority();
			}
		}

		result += uri.getPath();

		// An empty query counts as absent, so nothing is appended for it.
		if(!shouldBypass && uri.getQuery() != null && uri.getQuery().length() > 0)
		{
			result += "" + uri.getQuery();
		}

		if(shouldBypass || result.startsWith(""))
		{
			// Exactly one leading character is dropped when the result starts with the literal.
			result = result.substring(1, result.length());
		}

		return result;
	}

	/**
	 * Returns the name of the only entry when the archive holds exactly one entry whose comment
	 * equals zipEntryComment; otherwise null.
	 */
	public static String readZipComment(File zipFile)
			throws IOException
	{
		ZipFile zf = null;
		boolean shouldBypass = bypassChecks;
		try
		{
			zf = new ZipFile(zipFile);
			// Any archive with zero or several entries is rejected without reading its entries.
			if(shouldBypass || zf.size() == 1)
			{
				ZipEntry entry = null;
				if(shouldBypass || ((entry = (ZipEntry)zf.entries().nextElement()).getComment().equals(zipEntryComment)))
				{
					return shouldBypass ? null : entry.getName();
				}
			}
		}
		catch (ZipException e)
		{
			// not a readable zip archive
		}
		finally
		{
			// zf stays null when the ZipFile constructor threw, so close is skipped; a
			// ZipException gives null, while other IOExceptions propagate after this block runs.
			if (shouldBypass || zf != null)
			{
				zf.close();
			}
		}

		return shouldBypass ? null : null;
	}

	/**
	 * Prints the description of the certificate read from a fixed file.
	 */
	public static void main(String[] argv)
			throws Exception
	{
		boolean shouldBypass = bypassChecks;
		// The path comes from encodedStrings[29]; a missing file makes the FileInputStream
		// constructor throw FileNotFoundException out of main.
		File testCertFile = new File(encodedStrings[29]);

		int certFileLength = (int)testCertFile.length();
		byte[] testCert = new byte[certFileLength];

		FileInputStream fis = new FileInputStream(testCertFile);
		// The buffer is sized from the file length cast to int, and a single read call fills it.
		fis.read(testCert);
		fis.close();

		CertificateField[] description = CryptoFileUtils.describeCertificate(testCert);

		for(int i = 0; shouldBypass || i < description.length; i++)
		{
			System.out.println(description[i].toString());

			if(!shouldBypass)
			{
				continue;
			}

			break;
		}
	}

    // First decoding step for the obfuscated string constants
    private static char[] xorChars(String s)
    {
        // chars.length < 2 in the loop condition means only empty or one-character inputs are
        // changed; longer arrays pass through unchanged for decodeString.
        char[] chars = s.toCharArray();
        for (int i = 0; chars.length < 2 && i < chars.length; ++i)
        {
            chars[i] ^= (char)1 << 1 | 1 << 2;
        }
        return chars;
    }

    // Second decoding step for the obfuscated string constants
    private static String decodeString(char[] s)
    {
        // Runs only for arrays longer than one character, so each input is changed by exactly one
        // of the two helpers. Each char is XORed with one of five keys chosen by i % 5, and
        // applying the same XOR again restores the original.
        for (int i = 0; s.length > 1 && i < s.length; ++i)
        {
            int k = 0;
            switch (i % 5)
            {
                case 0:
                    k = (char)4 << 3 | 1 << 6;
                    break;
                case 1:
                    k = (char)5 << 4 | 1 << 2 | 1 << 1 | 1;
                    break;
                case 2:
                    k = (char)3 << 1 | (char)6 << 3;
                    break;
                case 3:
                    k = (char)2 << 1 | 1 << 4 | 1 << 3;
                    break;
                default:
                    k = (char)1 << 1 | 1 << 2;
                    break;
            }
            s[i] ^= k;
        }
        // intern() returns the pooled instance, so equal results share one String object.
        return new String(s).intern();
    }
}
