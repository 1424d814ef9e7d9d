package pl.com.galmelix.certificate;

import pl.com.galmelix.crypto.common.utils.EngineException;

/**
 * Wyjątek silnika z kodem błędu
 * 
 */
public class EngineCodeException extends EngineException
{
        private static String[] strings;
	
	/** Kod całkowity określający i usysnkowywujący konkretną klasę obsługi błędów */
	private int code2;
	
	public EngineCodeException(String message, int code)
	{
		super(message);
		this.code2 = code;
	}
	
	/**
	 * Metoda zwracająca kod błędu
	 */
	@Override
	public int getCode()
	{
		return code2;
	}
  
        public static void setStrings(String[] str){
            strings = str;
        }

        public static String[] getStrings(){
         return strings;
        }
        
        static {
            if(getStrings() == null){ setStrings(new String[5]);};
        }
        
        private static final long serialVersionUID = -3782678832044781375L;
}
