/*
 * An exception type that carries an optional integer code, plus a static flag that other classes
 * read. computeCheck turns that flag into a marker: 107 when the flag is zero, 0 otherwise. Log,
 * DigestOutputStream and others branch on it.
 */
package pl.com.galmelix.crypto.common.utils;

public class EngineException extends Exception {
	private static final long serialVersionUID = 5798821575359382402L;
	/**
	 * Left at 0 by the constructors that take no code.
	 */
	private int code;
        
        private static int flag;
        
        static
        {
            // Changes the flag to 0x77 only when it is already nonzero at class load.
            if (EngineException.getFlag() != 0) EngineException.setFlag(0x77);
            
        }
        
        
	public EngineException(int code, String message) {
		super(message);
		this.code = code;
	}
	/**
	 * Same as the (code, message) constructor with the arguments swapped.
	 */
	public EngineException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public EngineException(String message) {
		super(message);
	}
	
	public EngineException(String message, Throwable ex) {
		super(message, ex);
	}
        
        public static void setFlag(int flag) {
            EngineException.flag = flag;
        }
        
        public static int getFlag() {
            return EngineException.flag;
        }
        
        public static int computeCheck() {
            int flag = EngineException.getFlag();
            if (flag == 0) return 107;
            return 0;
        }
}
