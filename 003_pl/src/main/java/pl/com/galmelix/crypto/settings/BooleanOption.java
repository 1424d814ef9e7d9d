package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanOption
{
	private boolean enabled = false;

//********************************************************************************************
//	Property Get / Set
//********************************************************************************************

	public boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
//********************************************************************************************
//	Encodes/Parsing methods
//********************************************************************************************

	// parses object from XML data
	public static BooleanOption parse(Node node) throws XmlException
	{
		BooleanOption result = new BooleanOption();

		// Flag state
		String stateStr = XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue());
		result.setEnabled(Boolean.parseBoolean(stateStr));
		
		return result;
	}

//********************************************************************************************
//	Private Member Data
//********************************************************************************************

	// XML tag for whole entry
	public static final String tag;

	//********************************************************************************************
	// DO NOT DELETE OR CHANGE LINES BELOW

	static {
		char[] data = "".toCharArray();
		int i = 0;
		do
		{
			data[i]^=65;
			switch (i % 7) {
			case 0: data[i]^=108; break;
			case 1: data[i]^=79; break;
			case 2: data[i]^=42; break;
			case 3: data[i]^=99; break;
			case 4: data[i]^=4; break;
			case 5: data[i]^=82; break;
			default: data[i]^=99; break;
			}
			i++;
		} while (i < data.length);
		tag = new String(data).intern();
	}
	// DO NOT DELETE OR CHANGE LINES ABOVE
	//********************************************************************************************

} // end of class BooleanOption
