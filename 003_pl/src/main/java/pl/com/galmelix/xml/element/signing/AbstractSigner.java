package pl.com.galmelix.xml.element.signing;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Guard;
import pl.com.galmelix.xml.element2.Picture;
import pl.com.galmelix.xml.element3.CanonicalizationMethod;

/**
 * Bazowy kontener danych elementu podpisu.
 */
public abstract class AbstractSigner extends Guard 
{
	/**
	 * Identyfikator klucza.
	 */
	private String keyId = null;
	/**
	 * Filtr.
	 */
	private FormField filter = null;
	/**
	 * Manager polityki.
	 */
	private Picture policy = null;
	/**
	 * Metoda podpisu.
	 */
	private CanonicalizationMethod sigMethod = null;

	/**
	 * Konstruktor.
	 */
	public AbstractSigner()
	{
	}

	/**
	 * Pobiera metodę podpisu.
	 * 
	 * @return metoda
	 */
	public CanonicalizationMethod getSigMethod()
	{
		return sigMethod;
	}

	/**
	 * Ustawia metodę podpisu.
	 * 
	 * @param sigMethod1
	 *            metoda
	 */
	public void setSigMethod(CanonicalizationMethod sigMethod1)
	{
		this.sigMethod = sigMethod1;
	}

	/**
	 * Pobiera filtr.
	 * 
	 * @return filtr
	 */
	public FormField getFilter()
	{
		return filter;
	}

	/**
	 * Ustawia filtr.
	 * 
	 * @param filter1
	 *            filtr
	 */
	public void setFilter(FormField filter1)
	{
		this.filter = filter1;
	}

	/**
	 * Pobiera identyfikator klucza.
	 * 
	 * @return id
	 */
	public String getKeyId()
	{
		return keyId;
	}

	/**
	 * Ustawia identyfikator klucza.
	 * 
	 * @param keyId1
	 *            id
	 */
	public void setKeyId(String keyId1)
	{
		this.keyId = keyId1;
	}

	/**
	 * Pobiera menedżera polityki.
	 * 
	 * @return polityka
	 */
	public Picture getPolicy()
	{
		return policy;
	}

	/**
	 * Ustawia menedżera polityki.
	 * 
	 * @param policy1
	 *            polityka
	 */
	public void setPolicy(Picture policy1)
	{
		this.policy = policy1;
	}

	/**
	 * Serializuje element podpisu.
	 * 
	 * @param elem
	 *            prefiks identacji
	 * @param signedData
	 *            nazwa elementu
	 * @param oL
	 *            dodatkowa identacja
	 * @param encoding
	 *            kodowanie zapisu
	 * @return bajty
	 */
	public byte[] sign(String elem, String signedData, String oL, String encoding)
	{
		boolean enabled = isEnabled();

		XmlWriter codecPar = new XmlWriter(oL, encoding);

		codecPar.writeIndented(elem + signedData);

		if(enabled)
		{
			if (this.keyId != null) codecPar.writeAttribute(LITERALS[1], this.keyId);
			codecPar.writeBlankLine(true);
		}
		if(enabled)  if (this.filter != null) codecPar.writeRawBytes(this.filter.encode(elem, oL + "", encoding));
		if(enabled)  if (this.sigMethod != null) codecPar.writeRawBytes(this.sigMethod.encode(elem, oL + "", encoding));
		if(this.content != null) 
		{
			codecPar.writeRawBytes(this.content.encode(elem, oL + "", encoding));
			if(enabled) ;
			else
				codecPar.writeRawBytes(policy.encode(elem, oL + "", encoding));
		}
		else
		{
			codecPar.writeRawBytes(policy.encode(elem, oL + "", encoding));
		}
		
		codecPar.writeOpenTag(elem + signedData);

		return codecPar.getOutput();
	}

	  private static final String[] LITERALS;
	  static
	  {
		  setEnabled(true);
		  String[] strings = new String[2];
		  int count = 0;
		  String data = "";
		  int length = '\u0005';
		  int key = 45;
		  int[] mask = { 72, 40, 84, 115, 45, 34, 102 };
		  int pos = 0;
		  while (true)
		  {
			  char[] chars = data.substring(pos, pos + length).toCharArray();
			  for (int j = 0; j < chars.length; j++)
			  {
				  chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			  }
			  strings[count++] = new String(chars).intern();
			  pos += length;
			  if (pos >= data.length()) break;
			  length = data.charAt(pos);
			  pos++;
		  }
		  LITERALS = strings;
	  }
	  
	  /** Flaga stanu; gdy nie jest ustawiona, elementy opcjonalne są pomijane. */
	  private static boolean ENABLED;

	  /**
		 * Ustawia flagę.
		 * 
		 * @param enabledPar
		 *            flaga
		 */
	  public static void setEnabled(boolean enabledPar)
	    {
		    ENABLED = enabledPar;
	    }

	  /**
		 * Sprawdza, czy flaga jest ustawiona.
		 * 
		 * @return {@code true} gdy ustawiona
		 */
	  public static boolean isEnabled()
	  {
		  return ENABLED;
	  }
	  
	  /**
		 * Sprawdza, czy flaga nie jest ustawiona.
		 * 
		 * @return {@code true} gdy nie jest ustawiona
		 */
	  public static boolean isDisabled()
	  {
		  if(!isEnabled()) return true;
		  return false;
	  }
}
