package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

/**
 * Klasa <code>XmlElementKeys</code> reprezentuje element XML tworzony na podstawie wêz³a DOM.
 */
public class XmlElementKeys extends AbstractXmlEngine
{
    private static final String[] tokens;

    public static final String TOKEN_18;
    public static final String TOKEN_2;
    public static final String TOKEN_51;
    public static final String TOKEN_39;
    public static final String TOKEN_14;
    public static final String TOKEN_68;
    public static final String TOKEN_23;
    public static final String ELEMENT_NAME;
    public static final String TOKEN_27;
    public static final String TOKEN_48;
    public static final String TOKEN_66;
    public static final String TOKEN_46;
    public static final String TOKEN_11;
    public static final String TOKEN_30;
    public static final String TOKEN_60;
    public static final String TOKEN_58;
    public static final String TOKEN_54;
    public static final String TOKEN_62;
    public static final String TOKEN_7;
    public static final String TOKEN_65;
    public static final String TOKEN_61;
    public static final String TOKEN_36;
    public static final String TOKEN_52;
    public static final String TOKEN_67;
    public static final String TOKEN_55;
    public static final String TOKEN_1;
    public static final String TOKEN_24;
    public static final String TOKEN_15;
    public static final String TOKEN_35;
    public static final String TOKEN_63;
    public static final String TOKEN_20;
    public static final String TOKEN_8;
    public static final String TOKEN_3;
    public static final String TOKEN_64;
    public static final String TOKEN_5;
    public static final String TOKEN_41;
    public static final String TOKEN_42;
    public static final String TOKEN_22;

    /**
     * Metoda przekazuje podane wartoœci wraz ze sta³ym napisem z tablicy
     * do metody <code>encryptBytes</code> klasy bazowej i zwraca jej wynik.
     */
    public byte[] toBytes(String name, String seed)
    {
        return encryptBytes(tokens[9], name, seed);
    }

    /**
     * Metoda sprawdza czy zgadzaj¹ siê nazwy elementów XML. Jest to
     * statyczna metoda pomocnicza u¿ywana do sprawdzenia czy nazwa
     * (bez wzglêdu na wielkoœæ liter) nale¿y do grupy nazw "A".
     *
     * @param name Nazwa docelowa.
     * @return W razie powodzenia <code>true</code> w przeciwnym razie <code>false</code>.
     */
    public static boolean isKnownNameA(String name)
    {
        boolean d = Checks.isFullMode();

        boolean ret = name.equalsIgnoreCase(tokens[49]);
        if (d)
        {
            if (!ret)
            {
                ret = name.equalsIgnoreCase(tokens[34]);
                if (!ret)
                {
                    ret = name.equalsIgnoreCase(tokens[56]);
                    if (!ret)
                    {
                        ret = name.equalsIgnoreCase(tokens[13]);
                        if (!ret)
                        {
                            ret = name.equalsIgnoreCase(tokens[32]);
                            if (!ret)
                            {
                                ret = name.equalsIgnoreCase(tokens[37]);
                                if (!ret)
                                {
                                    ret = name.equalsIgnoreCase(tokens[10]);
                                    if (!ret)
                                    {
                                        ret = name.equalsIgnoreCase(tokens[40]);
                                        if (!ret)
                                        {
                                            ret = name.equalsIgnoreCase(tokens[38]);
                                            if (!ret)
                                            {
                                                ret = name.equalsIgnoreCase(tokens[47]);
                                                if (!ret)
                                                {
                                                    ret = name.equalsIgnoreCase(tokens[4]);
                                                    if (!ret)
                                                    {
                                                        ret = name.equalsIgnoreCase(tokens[19]);
                                                        if (!ret)
                                                        {
                                                            return false;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Metoda sprawdza czy zgadzaj¹ siê nazwy elementów XML. Jest to
     * statyczna metoda pomocnicza u¿ywana do sprawdzenia czy nazwa
     * (bez wzglêdu na wielkoœæ liter) nale¿y do grupy nazw "B".
     *
     * @param name Nazwa docelowa.
     * @return W razie powodzenia <code>true</code> w przeciwnym razie <code>false</code>.
     */
    public static boolean isKnownNameB(String name)
    {
        boolean e = Checks.isShortMode();

        boolean ret = name.equalsIgnoreCase(tokens[21]);
        if (!e)
        {
            if (!ret)
            {
                ret = name.equalsIgnoreCase(tokens[44]);
                if (e || !ret)
                {
                    ret = name.equalsIgnoreCase(tokens[0]);
                    if (e || !ret)
                    {
                        ret = name.equalsIgnoreCase(tokens[43]);
                        if (e || !ret)
                        {
                            ret = name.equalsIgnoreCase(tokens[59]);
                            if (e || !ret)
                            {
                                ret = name.equalsIgnoreCase(tokens[31]);
                                if (e || !ret)
                                {
                                    ret = name.equalsIgnoreCase(tokens[12]);
                                    if (e || !ret)
                                    {
                                        ret = name.equalsIgnoreCase(tokens[6]);
                                        if (e || !ret)
                                        {
                                            return false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Metoda sprawdza czy zgadzaj¹ siê nazwy elementów XML. Jest to
     * statyczna metoda pomocnicza u¿ywana do sprawdzenia czy nazwa
     * (bez wzglêdu na wielkoœæ liter) nale¿y do grupy nazw "C".
     *
     * @param name Nazwa docelowa.
     * @return W razie powodzenia <code>true</code> w przeciwnym razie <code>false</code>.
     */
    public static boolean isKnownNameC(String name)
    {
        boolean e = Checks.isShortMode();

        boolean ret = name.equalsIgnoreCase(tokens[29]);
        if (!e)
        {
            if (!ret)
            {
                ret = name.equalsIgnoreCase(tokens[33]);
                if (e || !ret)
                {
                    ret = name.equalsIgnoreCase(tokens[45]);
                    if (e || !ret)
                    {
                        ret = name.equalsIgnoreCase(tokens[25]);
                        if (e || !ret)
                        {
                            ret = name.equalsIgnoreCase(tokens[50]);
                            if (e || !ret)
                            {
                                return false;
                            }
                        }
                    }
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Metoda sprawdza czy zgadzaj¹ siê nazwy elementów XML. Jest to
     * statyczna metoda pomocnicza u¿ywana do sprawdzenia czy nazwa
     * (bez wzglêdu na wielkoœæ liter) nale¿y do grupy nazw "D".
     *
     * @param name Nazwa docelowa.
     * @return W razie powodzenia <code>true</code> w przeciwnym razie <code>false</code>.
     */
    public static boolean isKnownNameD(String name)
    {
        boolean e = Checks.isShortMode();

        boolean ret = name.equalsIgnoreCase(tokens[26]);
        if (!e)
        {
            if (!ret)
            {
                ret = name.equalsIgnoreCase(tokens[28]);
                if (e || !ret)
                {
                    ret = name.equalsIgnoreCase(tokens[17]);
                    if (e || !ret)
                    {
                        ret = name.equalsIgnoreCase(tokens[16]);
                        if (e || !ret)
                        {
                            return false;
                        }
                    }
                }
            }
            ret = true;
        }
        return ret;
    }

    // Odszyfrowanie tablicy napisów i przypisanie sta³ych klasy.
    static
    {
		String[] strings = new String[69];
		int count = 0;

		String source = "";

		int pos = -1;
		int sourceLength = source.length();
        int step = '\b';
		decoding:
		while (true)
		{
			String xx = source.substring(++pos, pos + step);
			int state = -1;
			int pad = '_';
			while (true)
			{
				char[] arr = xx.toCharArray();
				int len = arr.length;
				int idx = 0;
				// pierwszy znak jest dekodowany zawsze, nastêpne do koñca napisu
				do
				{
					arr[idx] = (char) (arr[idx] ^ (pad ^ (idx % 7 == 0 ? 5 : (idx % 7 == 1 ? 46 : (idx % 7 == 2 ? 25 : (idx % 7 == 3 ? 27 : (idx % 7 == 4 ? 20 : (idx % 7 == 5 ? 57 : 47)))))))
							);
					idx++;
				}
				while (len > idx);
				String yy = new String(arr).intern();
				if (state == 0)
				{
					strings[count++] = yy;
					if ((pos += step) < sourceLength)
					{
						step = source.charAt(pos);
					}
					else
					{
						tokens = strings;
						// przypisanie nazwy pola
						TOKEN_54 = tokens[54];
						TOKEN_61 = tokens[61];
						TOKEN_67 = tokens[67];
						TOKEN_64 = tokens[64];
						TOKEN_11 = tokens[11];
						TOKEN_8 = tokens[8];
						TOKEN_35 = tokens[35];
						TOKEN_20 = tokens[20];
						TOKEN_62 = tokens[62];
						TOKEN_51 = tokens[51];
						ELEMENT_NAME = tokens[53];
						TOKEN_14 = tokens[14];
						TOKEN_65 = tokens[65];
						TOKEN_39 = tokens[39];
						TOKEN_48 = tokens[48];
						TOKEN_58 = tokens[58];
						TOKEN_52 = tokens[52];
						TOKEN_68 = tokens[68];
						TOKEN_42 = tokens[42];
						TOKEN_18 = tokens[18];
						TOKEN_2 = tokens[2];
						TOKEN_23 = tokens[23];
						TOKEN_3 = tokens[3];
						TOKEN_46 = tokens[46];
						TOKEN_7 = tokens[7];
						TOKEN_1 = tokens[1];
						TOKEN_22 = tokens[22];
						TOKEN_63 = tokens[63];
						TOKEN_15 = tokens[15];
						TOKEN_5 = tokens[5];
						TOKEN_24 = tokens[24];
						TOKEN_55 = tokens[55];
						TOKEN_30 = tokens[30];
						TOKEN_36 = tokens[36];
						TOKEN_41 = tokens[41];
						TOKEN_27 = tokens[27];
						TOKEN_66 = tokens[66];
						TOKEN_60 = tokens[60];
						break decoding;
					}
				}
				else
				{
					strings[count++] = yy;
					if ((pos += step) < sourceLength)
					{
						step = source.charAt(pos);
						continue decoding;
					}
					source = "";
					sourceLength = source.length();
					step = '\b';
					pos = -1;
				}
				pad = 80;
				pos++;
				xx = source.substring(pos, pos + step);
				state = 0;
			}
		}
    }
    
    /**
     * Metoda tworzy nowy obiekt danego typu na podstawie przekazanego wêz³a.
     * @param node Wêze³ z którego ma zostaæ utworzony obiekt.
     * @return Utworzony obiekt danego typu.
     * @throws XmlException Nazwa wêz³a jest nieprawid³owa.
     */
    public static XmlElementKeys fromNode(Node node) throws XmlException
    {
        boolean d = Checks.isFullMode();

        if (node.getLocalName().equals(tokens[53]))
        {
            XmlElementKeys elementKeys = new XmlElementKeys();
            elementKeys.setNode(node);
            
            Node xmlKeyName = node.getChildNodes().item(0);
            if (d && (xmlKeyName != null))
            {
                elementKeys.setKeyName(XmlSerializer.passThrough(xmlKeyName.getNodeValue()));
            }
            else
            {
                elementKeys.setKeyName("");
            }
            return elementKeys;
        }
        else
        {
            throw new XmlException(tokens[57]);
        }
    }
}
