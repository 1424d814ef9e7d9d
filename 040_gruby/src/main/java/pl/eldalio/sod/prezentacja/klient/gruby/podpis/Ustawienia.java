/*
 * Signing settings for the client: fixed RSA, signature and keystore constants, a keystore path
 * built at class load from the user's home directory, hex conversion, Polish-letter stripping and
 * per-system save folders. dajPlikKeystore keeps plikKeystore while that file exists and otherwise
 * asks the user with a file dialog, writing the choice back into plikKeystore.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

import java.applet.Applet;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class Ustawienia {
	
	public static final String algortym = "RSA";
	public static final String algortymPodpisu = "SHA1WithRSA";
	
	public static final String typSkladnicy = "JKS";
	public static final int dlugoscKlucza = 1024;
	public static final long okresWaznosci = 2000000L;
	
	public static String nazwaKeystore = "certyfikat";
	
	public static String polozenieKeystore = dajKatalogZCertyfikatem(System.getProperty("user.home"));	

	public static String plikKeystore = polozenieKeystore + nazwaKeystore;
	
	private final static char[] bcdLookup = "0123456789abcdef".toCharArray();

	public final static char[] polishLetters = {'Ą','Ć','Ę','Ł','Ń','Ó','Ś','Ź','Ż','ą','ć','ę','ł','ń','ó','ś','ź','ż'};
	public final static char[] eng = "ACELNOSZZacelnoszz".toCharArray();
	
	/**
	 * Each byte becomes two lowercase digits, and masking after the unsigned shift keeps negative
	 * bytes in range, so (byte)0xA5 picks index 10 then 5 and gives "a5".
	 */
	public static final String bytesToHexStr(byte[] data) {
		StringBuffer sb = new StringBuffer(data.length * 2);

		for (int i = 0; i < data.length; i++) {
			sb.append(bcdLookup[(data[i] >>> 4) & 0x0f]).append(
					bcdLookup[data[i] & 0x0f]);
		}

		return sb.toString();
	}

	public static byte[] decodeHex(char[] data) {
		int len = data.length;

		if ((len & 0x01) != 0) {
			return null;
		}

		byte[] out = new byte[len >> 1];

		for (int i = 0, j = 0; j < len; i++) {
			// The high digit is shifted left by four and the low digit is ORed in, so "a5" gives
			// 160|5 = 165, which is stored as byte -91.
			int f = Character.digit(data[j], 16) << 4;

			j++;
			f = f | Character.digit(data[j], 16);
			j++;
			out[i] = (byte) (f & 0xFF);
		}
		return out;
	}

	public static String dajPlikKeystore(Applet applet) {
		// A single-element array carries the result out of the anonymous action; it stays null
		// when the dialog is cancelled, so the method then returns null.
		final String[] plik = {null};
		try {
			AccessController.doPrivileged(new PrivilegedExceptionAction() {
				@Override
				public Object run() throws Exception {
					File skladnica = null;
					if (plikKeystore != null) {
						skladnica = new File(plikKeystore);
					}

					while ((skladnica == null) || !skladnica.exists()) {
						FileDialog fd = null;

						fd = new FileDialog(findParentFrame(applet),
								"Wybierz składnicę kluczy", FileDialog.LOAD);
						fd.setFile(nazwaKeystore);
						fd.setVisible(true);
						
						if (fd.getDirectory() == null || fd.getFile() == null) {
							return null;
						}

						skladnica = new File(fd.getDirectory() + fd.getFile());
					}

					// Remembering the absolute path means the next call finds an existing file and
					// shows no dialog.
					plikKeystore = skladnica.getAbsolutePath();
					
					plik[0] = plikKeystore;
					
					return null;
				}
			});
			return plik[0];
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(), 0, e);
			return null;
		}
	}

	public static String noPL(String word){
		if(word==null){
			return null;
		}
		// Letters map by position, so polishLetters and eng must keep the same length and order;
		// "Łódź" becomes "Lodz".
		for(int i = 0;i<polishLetters.length;i++){
			word=word.replace(polishLetters[i], eng[i]);
		}
		return word;
	}
	
	public static Frame findParentFrame(Applet applet) {
		Component component;
		for (component = applet.getParent(); null != component;component = component.getParent()) {
			if (component instanceof Frame) {
				return ((Frame) component);
			}
		}
		// When no Frame is among the applet's ancestors, a fresh Frame is returned so the file
		// dialog still gets an owner.
		return new Frame();
	}
	
	public static String dajKatalogZCertyfikatem(String userHome) {
		DaneGlobalne.dajLogBld().loguj("userHome:"+userHome);
		return userHome + File.separator;
	}

	public static String dajKatalogZapisz(String userHome, String sciezka) {
		// When os.name is missing, Windows is assumed. Vista, macOS and the exact name "linux" use
		// the home directory; every other system gets a path on drive c:.
		String os = System.getProperty("os.name","Windows");
		// sciezka must not be null; each "//" becomes the platform separator, so on Linux "//dane"
		// under "/home/u" gives "/home/u/dane".
		sciezka = sciezka.replace("//", File.separator);
		if(os.toLowerCase().contains("vista") || os.toLowerCase().startsWith("mac")){
			return userHome + sciezka;
		}else if("linux".equalsIgnoreCase(os)){
			return userHome + sciezka;
		}else{
			return "c:" + sciezka;
		}
	}	
}
