package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanFlag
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
	public static BooleanFlag parse(Node node) throws XmlException
	{
		BooleanFlag result = new BooleanFlag();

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
			data[i]^=51;
			switch (i % 7) {
			case 0: data[i]^=66; break;
			case 1: data[i]^=55; break;
			case 2: data[i]^=48; break;
			case 3: data[i]^=109; break;
			case 4: data[i]^=100; break;
			case 5: data[i]^=72; break;
			default: data[i]^=111; break;
			}
			i++;
		} while (i < data.length);
		tag = new String(data).intern();
	}
	// DO NOT DELETE OR CHANGE LINES ABOVE
	//********************************************************************************************

} // end of class BooleanFlag
