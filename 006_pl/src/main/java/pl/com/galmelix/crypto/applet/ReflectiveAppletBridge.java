/*
 * Wraps an instance of a class supplied at runtime and calls its methods through reflection,
 * mostly with String, boolean or Swing arguments, logging a line before and after each call. The
 * constructor instantiates the class and resolves every Method once, so later calls only invoke
 * the cached handles on the shared target. Log text comes from a static table filled when the
 * class loads, and each message is prefixed with the bridge's class name. Void setters swallow
 * ordinary exceptions after printing a stack trace. Value-returning calls log failures and rethrow
 * them.
 */
package pl.com.galmelix.crypto.applet;

import java.awt.Dimension;
import java.lang.reflect.Method;
import java.net.URI;

import javax.swing.JApplet;
import javax.xml.validation.SchemaFactory;

public class ReflectiveAppletBridge {

	/**
	 * Filled once in the static initializer with 103 slots. Each method reads its log text from a
	 * fixed index.
	 */
	private static final String[] strings;

	// The strings are kept XOR-masked in two blocks of length-prefixed chunks.
	static {
		String[] decoded = new String[103];
		int count = 0;
		// The first call returns the next free slot, so the second block continues filling the
		// same array right after the first.
		count = decodeChunks("", 29, decoded, count);
		decodeChunks("", 37, decoded, count);
		strings = decoded;
	}

	/**
	 * Splits data into chunks and decodes each into target starting at index, returning the index
	 * after the last slot written. Only the first chunk's length comes from firstLength. Every
	 * later chunk is preceded by one char whose code is its length. Example: with firstLength 29,
	 * the first chunk is chars 0 to 28. If char 29 has code 5, the next chunk is chars 30 to 34
	 * and the following length char sits at 35.
	 */
	private static int decodeChunks(String data, int firstLength, String[] target, int index) {
		int length = data.length();
		int chunkLength = firstLength;
		// Starting at -1 lets the increment at the top of the loop skip the length char for later
		// chunks while landing on 0 for the first chunk.
		int pos = -1;
		while (true) {
			pos++;
			target[index++] = decodeChunk(data.substring(pos, pos + chunkLength));
			pos += chunkLength;
			// Decoding stops once pos has moved past the last char, so the final chunk needs no
			// trailing length char.
			if (pos >= length) {
				return index;
			}
			chunkLength = data.charAt(pos);
		}
	}

	/**
	 * XORs each char with a mask chosen by its position modulo 7, so the same seven masks repeat
	 * along the chunk. For example, position 9 gives 9 % 7 = 2 and uses mask 37. XOR is its own
	 * inverse, so applying the same masks again restores the input. The result is interned, so
	 * equal decoded texts share one String instance.
	 */
	private static String decodeChunk(String chunk) {
		char[] chars = chunk.toCharArray();
		int k = 0;
		do {
			int mask;
			switch (k % 7) {
			case 0:
				mask = 35;
				break;
			case 1:
				mask = 46;
				break;
			case 2:
				mask = 37;
				break;
			case 3:
				mask = 119;
				break;
			case 4:
				mask = 73;
				break;
			case 5:
				mask = 74;
				break;
			default:
				mask = 81;
				break;
			}
			chars[k] = (char) (chars[k] ^ mask);
			k++;
		} while (k < chars.length);
		return new String(chars).intern();
	}
	
	/**
	 * Holds the runtime class name of this object, which can be a subclass, and prefixes every log
	 * line.
	 */
	private String className = "";
	/**
	 * The single instance every cached Method is invoked on. It is created in the constructor and
	 * never replaced.
	 */
	private Object target = null;
	private Method checkMethod = null;
	private Method setSchemaFactoryMethod = null;
	private Method loadMethod = null;
	private Method resolveUriMethod = null;
	private Method convertMethod = null;
	private Method digestMethod = null;
	private Method encodeMethod = null;
	private Method encryptMethod = null;
	private Method encryptWithKeyMethod = null;
	private Method decodeMethod = null;
	private Method processMethod = null;
	private Method setLevelMethod = null;
	private Method initMethod = null;
	private Method parseMethod = null;
	private Method setTextMethod = null;
	private Method setEnabledMethod = null;
	private Method lookupMethod = null;
	private Method isReadyMethod = null;
	private Method setAppletMethod = null;
	private Method bindAppletMethod = null;
	private Method setSizeMethod = null;
	private Method reloadMethod = null;
	private Method stopMethod = null;
	private Method selectMethod = null;
	private Method removeMethod = null;
	private Method setPropertyMethod = null;
	private Method getPropertyMethod = null;

	/**
	 * Requires cls to be instantiable through newInstance, which needs an accessible no-argument
	 * constructor. Any required method that cannot be resolved makes the constructor throw, so a
	 * constructed bridge always has every handle except the two property ones.
	 */
	public ReflectiveAppletBridge(Class<?> cls) throws Exception {
		this.className = this.getClass().getName();
		target = cls.newInstance();

		// getMethod finds public methods, including inherited ones. getDeclaredMethod, used below,
		// finds methods of any access but only those declared directly on cls.
		this.checkMethod = cls.getMethod(strings[4], new Class[] {});
		this.setSchemaFactoryMethod = cls.getMethod(strings[5], new Class[] {
				SchemaFactory.class });
		this.loadMethod = cls.getMethod(strings[28], new Class[] {
				String.class });

		this.resolveUriMethod = cls.getDeclaredMethod(strings[21],
				new Class[] { URI.class });
		this.convertMethod = cls.getDeclaredMethod(strings[74], new Class[] {
				String.class });
		this.digestMethod = cls.getDeclaredMethod(strings[59], new Class[] {
				String.class });
		// These three lookups share one name and are told apart only by their parameter lists:
		// (String, boolean), (String, char[]) and (String, char[], char[]).
		this.encodeMethod = cls.getDeclaredMethod(strings[75], new Class[] {
				String.class, boolean.class });
		this.encryptMethod = cls.getDeclaredMethod(strings[75], new Class[] {
				String.class, char[].class });
		this.encryptWithKeyMethod = cls.getDeclaredMethod(strings[75], new Class[] {
				String.class, char[].class, char[].class });
		this.decodeMethod = cls.getDeclaredMethod(strings[82], new Class[] {
				String.class });
		this.processMethod = cls.getDeclaredMethod(strings[56], new Class[] {
				String.class, boolean.class });
		this.setLevelMethod = cls.getDeclaredMethod(strings[79], new Class[] { int.class });

		this.initMethod = cls.getDeclaredMethod(strings[62], new Class[] {});
		this.parseMethod = cls.getDeclaredMethod(strings[81], new Class[] { String.class });
		this.lookupMethod = cls.getDeclaredMethod(strings[16], new Class[] { String.class });
		this.isReadyMethod = cls.getDeclaredMethod(strings[42], new Class[] {});
		this.setTextMethod = cls.getMethod(strings[30], new Class[] { String.class });
		this.setEnabledMethod = cls.getDeclaredMethod(strings[3], new Class[] { boolean.class });
		
		this.setSizeMethod = cls.getDeclaredMethod(strings[35], new Class[] { Dimension.class });
		this.setAppletMethod = cls.getDeclaredMethod(strings[32], new Class[] { JApplet.class });
		this.bindAppletMethod = cls.getDeclaredMethod(strings[85], new Class[] { JApplet.class });
		this.reloadMethod = cls.getMethod(strings[84], new Class[] {});
		this.stopMethod = cls.getMethod(strings[22], new Class[] {});
		this.selectMethod = cls.getDeclaredMethod(strings[80], new Class[] { String.class });
		this.removeMethod = cls.getDeclaredMethod(strings[40], new Class[] { String.class });
		
		// These two are optional on the target class.
		try{
			this.setPropertyMethod = cls.getMethod(strings[12], new Class[] { String.class, String.class });
			this.getPropertyMethod = cls.getMethod(strings[1], new Class[] { String.class });
		}catch(NoSuchMethodException e){
			System.out.println(strings[71] + e.getMessage());
		}
	}

	public Object getTarget() {
		return target;
	}

	/**
	 * Casts the invoked result to Boolean. A failure from the target arrives wrapped by
	 * Method.invoke, is logged, then rethrown unchanged.
	 */
	public Boolean check() throws Exception {
		System.out.println(className + strings[55]);
		Boolean theBool = false;
		try {
			theBool = (Boolean) this.checkMethod.invoke(target);
		} catch (Throwable th) {
			System.out.println(className + strings[23]);
			throw th;
		}
		System.out.println(className + strings[47]);
		return theBool;

	}
	
	/**
	 * The inner catch handles every Exception by printing its trace and returning early, so the
	 * completion line prints only on success. Only Errors reach the outer catch, which lets the
	 * method rethrow without declaring any checked exception. The other void setters below follow
	 * this same pattern.
	 */
	public void setText(String text){
		System.out.println(className + strings[9]);
		try {
			try {
				setTextMethod.invoke(target, text);
				System.out.println(className + strings[52] + text);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(className + strings[13]);
				return;
			}
		} catch (Throwable th) {
			System.out.println(className + strings[13]);
			throw th;
		}
		System.out.println(className + strings[98]);		
	}

	public void setEnabled(boolean b){
		System.out.println(className + strings[96] + b);
		try {
			try {
				setEnabledMethod.invoke(target, b);
				System.out.println(className + strings[27] + b);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(className + strings[24]);
				return;
			}
		} catch (Throwable th) {
			System.out.println(className + strings[24]);
			throw th;
		}
		System.out.println(className + strings[97]);
	}

	public void setSchemaFactory(SchemaFactory sf) {
		System.out.println(className + strings[68]);
		try {
			try {
				setSchemaFactoryMethod.invoke(target, sf);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(className + strings[61]);
				return;
			}
		} catch (Throwable th) {
			System.out.println(className + strings[61]);
			throw th;
		}
		System.out.println(className + strings[6]);
	}

	/**
	 * The URL string is passed through unchanged. Any failure, including a missing or inaccessible
	 * method at invoke time, is logged and propagated to the caller.
	 */
	public void load(String urlStr) throws Exception {

		System.out.println(className + strings[65]);

		try {
			this.loadMethod.invoke(target, new Object[] { urlStr });
		} catch (Throwable th) {
			System.out.println(className + strings[93]);
			throw th;
		}
		System.out.println(className + strings[53]);
	}

	public String resolveUri(URI uri) throws Exception {
		System.out.println(className + strings[34]);
		String uriStr = "";
		try {
			uriStr = (String) this.resolveUriMethod.invoke(target,
					new Object[] { uri });
		} catch (Throwable th) {
			System.out.println(className + strings[25]);
			throw th;
		}
		System.out.println(className + strings[77]);
		return uriStr;
	}

	public String convert(String input) throws Exception {
		System.out.println(className + strings[43]);

		String str = "";
		try {
			str = (String) this.convertMethod.invoke(target,
					new Object[] { input });
		} catch (Throwable th) {
			System.out.println(className + strings[18]);
			throw th;
		}
		System.out.println(className + strings[50]);
		return str;
	}

	public String digest(String plainText) throws Exception {
		System.out.println(className + strings[8]);

		String digestVal = "";
		try {
			digestVal = (String) this.digestMethod.invoke(target,
					new Object[] { plainText });
		} catch (Throwable th) {
			System.out.println(className + strings[76]);
			throw th;
		}
		System.out.println(className + strings[87]);
		return digestVal;
	}

	/**
	 * The boolean is autoboxed for invoke and unboxed again to match the (String, boolean)
	 * overload resolved in the constructor.
	 */
	public String encode(String xmlStr, boolean encrypt) throws Exception {
		System.out.println(className + strings[83]);

		String data = "";
		try {
			data = (String) this.encodeMethod.invoke(target, new Object[] {
					xmlStr, encrypt });
		} catch (Throwable th) {
			System.out.println(className + strings[76]);
			throw th;
		}
		System.out.println(className + strings[76]);
		return data;
	}

	/**
	 * The password array is passed to the target as the same array reference, so changes the
	 * target makes to it are visible to the caller.
	 */
	public String encrypt(String xmlStr, char[] password) throws Exception {
		System.out.println(className + strings[83]);

		String data = "";
		try {
			data = (String) this.encryptMethod.invoke(target, new Object[] {
					xmlStr, password });
		} catch (Throwable th) {
			System.out.println(className + strings[76]);
			throw th;
		}
		System.out.println(className + strings[76]);
		return data;
	}

	/**
	 * Both char arrays go to the three-argument overload in the order given.
	 */
	public String encryptWithKey(String xmlStr, char[] password, char[] keyInfo)
			throws Exception {
		System.out.println(className + strings[83]);

		String data = "";
		try {
			data = (String) this.encryptWithKeyMethod.invoke(target,
					new Object[] { xmlStr, password, keyInfo });
		} catch (Throwable th) {
			System.out.println(className + strings[76]);
			throw th;
		}
		System.out.println(className + strings[76]);
		return data;
	}
	
	public String decode(String dataStr) throws Exception {
		System.out.println(className + strings[51]);

		String data = "";
		try {
			data = (String) this.decodeMethod.invoke(target, new Object[] {
					dataStr });
		} catch (Throwable th) {
			System.out.println(className + strings[31]);
			throw th;
		}
		System.out.println(className + strings[94]);
		return data;
	}

	public String process(String dataStr, boolean code) throws Exception {

		System.out.println(className + strings[0]);
		
		// Unlike the other String calls, this starts from null rather than "". This makes no
		// difference to the result, since the value is always overwritten on success and never
		// returned on failure.
		String resStr = null;
		try {
			resStr = (String) this.processMethod.invoke(target, new Object[] {
					dataStr, code });
		} catch (Throwable th) {
			System.out.println(className + strings[14]);
			throw th;
		}
		System.out.println(className + strings[89]);
		return resStr;
	}

	/**
	 * The int is boxed into an Integer for invoke and unboxed again to match the int parameter.
	 */
	public void setLevel(int level) {
		System.out.println(className + strings[33]);
		try {
			try {
				this.setLevelMethod.invoke(target, new Object[] { level });
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(className + strings[54]);
				return;
			}
		} catch (Throwable th) {
			System.out.println(className + strings[54]);
			throw th;
		}
		System.out.println(className + strings[102]);
	}

	public void setSize(Dimension d) {
		System.out.println(className + strings[29]);
		try {
			try {
				this.setSizeMethod.invoke(target, d);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(className + strings[10]);
				return;
			}
		} catch (Throwable th) {
			System.out.println(className + strings[10]);
			throw th;
		}
		System.out.println(className + strings[95]);
	}
	
	public void init() {
		System.out.println(className + strings[90]);
		try {
			try {
				this.initMethod.invoke(target);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(className + strings[39]);
				return;
			}
		} catch (Throwable th) {
			System.out.println(className + strings[39]);
			throw th;
		}
		System.out.println(className + strings[41]);
	}
	
	public String parse(String dataStr) throws Exception {
		System.out.println(className + strings[49]);

		String data = "";
		try {
			data = (String) this.parseMethod.invoke(target, new Object[] {
					dataStr });
		} catch (Throwable th) {
			System.out.println(className + strings[100]);
			throw th;
		}
		System.out.println(className + strings[60]);
		return data;
	}
	
	/**
	 * Returns false whenever the call throws an Exception. If the target returns null, unboxing it
	 * throws a NullPointerException inside the inner try, so that case also yields false.
	 */
	public boolean isReady() {
		System.out.println(className + strings[17]);
	  boolean ready =  false;
		try {
			try {
				ready = (Boolean) this.isReadyMethod.invoke(target);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(className + strings[88]);
				return ready;
			}
		} catch (Throwable th) {
			System.out.println(className + strings[88]);
			throw th;
		}
		System.out.println(className + strings[70]);
		return ready;
	}

	public String lookup(String dataStr) throws Exception {
		System.out.println(className + strings[57]);

		String data = "";
		try {
			data = (String) this.lookupMethod.invoke(target, new Object[] {
					dataStr });
		} catch (Throwable th) {
			System.out.println(className + strings[19]);
			throw th;
		}
		System.out.println(className + strings[7]);
		return data;
	}
	
	public void setApplet(JApplet applet){
		System.out.println(className + strings[69]);
		try {
			try {
				setAppletMethod.invoke(target, applet);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(className + strings[2]);
				return;
			}
		} catch (Throwable th) {
			System.out.println(className + strings[2]);
			throw th;
		}
		System.out.println(className + strings[67]);		
	}

	public void bindApplet(JApplet applet){
		System.out.println(className + strings[63]);
		try {
			try {
				bindAppletMethod.invoke(target, applet);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(className + strings[64]);
				return;
			}
		} catch (Throwable th) {
			System.out.println(className + strings[64]);
			throw th;
		}
		System.out.println(className + strings[66]);		
	}
	
	/**
	 * Unlike the void setters, this and stop rethrow every failure, so a caller sees a failed
	 * reload or stop.
	 */
	public void reload() throws Exception {
		System.out.println(className + strings[48]);
			try {
				reloadMethod.invoke(target);
			} catch (Throwable th) {
				System.out.println(className + strings[36]);
				throw th;
			}
		
		System.out.println(className + strings[20]);		
	}
	
	public void stop() throws Exception {
		System.out.println(className + strings[37]);
		try {
			stopMethod.invoke(target);
		} catch (Throwable th) {
			System.out.println(className + strings[72]);
			throw th;
		}
		System.out.println(className + strings[38]);		
	}
	
	public void select(String str){
		System.out.println(className + strings[44]);
		try {
			try {
				selectMethod.invoke(target, str);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(className + strings[46]);
				return;
			}
		} catch (Throwable th) {
			System.out.println(className + strings[46]);
			throw th;
		}
		System.out.println(className + strings[99]);		
	}

	public void remove(String str){
		System.out.println(className + strings[78]);
		try {
			try {
				removeMethod.invoke(target, str);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(className + strings[15]);
				return;
			}
		} catch (Throwable th) {
			System.out.println(className + strings[15]);
			throw th;
		}
		System.out.println(className + strings[101]);		
	}

	
	/**
	 * Only when RuntimeFlags.flag is 0 does this reach the target. Any other value skips the call
	 * and prints only the closing log line. When the method was not found at construction, it logs
	 * and returns without the closing line.
	 */
	public void setProperty(String key, String value){
		if (RuntimeFlags.flag == 0) {
			if (setPropertyMethod == null){
				System.out.println(className + strings[26]);
				return;
			}
			System.out.println(className + strings[45]);
			try {
				try {
					setPropertyMethod.invoke(target, key, value);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(className + strings[11]);
					return;
				}
			} catch (Throwable th) {
				System.out.println(className + strings[11]);
				throw th;
			}
		}
		System.out.println(className + strings[91]);		
	}
	
	public String getProperty(String key) throws Exception {
		// result starts as the Method handle and is replaced by the target's return value only
		// inside the flag-0 branch.
		Object result = getPropertyMethod;
		
		if (RuntimeFlags.flag == 0) {
			// A missing getter yields null rather than an exception, which matches how the
			// constructor treats the two property methods as optional.
			if (getPropertyMethod == null){
				System.out.println(className + strings[92]);
				return null;
			}
			
			System.out.println(className + strings[58]);
			
			try {
				result = getPropertyMethod.invoke(target, key);
			} catch (Throwable th) {
				System.out.println(className + strings[86]);
				throw th;
			}
		}
		String value;
		// The cast is wrapped so that a non-String result is logged before the ClassCastException
		// propagates.
		try {
			value = (String) result;
		} catch (Throwable th) {
			System.out.println(className + strings[86]);
			throw th;
		}
		System.out.println(className + strings[73]);	
		return value;
	}

}
