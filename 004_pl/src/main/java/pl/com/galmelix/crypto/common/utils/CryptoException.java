/*
 * Checked exception carrying a message and an optional integer code. The two code-taking
 * constructors differ only in argument order, and the code stays 0 when any other constructor is
 * used.
 */
package pl.com.galmelix.crypto.common.utils;

/**
 * Wyjątek z opcjonalnym kodem błędu
 */
public class CryptoException extends Exception {
	public CryptoException(int code, String message){
		super(message);
		this.code = code;
	}

	public CryptoException(String message, int code){
		super(message);
		this.code = code;
	}

	private int code;
	public int getCode(){
		return code;
	}

	public CryptoException(String message){
		super(message);
	}

	public CryptoException(String message, Throwable cause){
		super(message, cause);
	}

	private static final long serialVersionUID = 5798821575359382402L;

	private static int []cache;

	public static void setCache(int []cache) {
		CryptoException.cache = cache;
	}

	public static int[] getCache() {
		return cache;
	}

	static{
		if (getCache() == null)
			setCache(new int[3]);
	}
}
