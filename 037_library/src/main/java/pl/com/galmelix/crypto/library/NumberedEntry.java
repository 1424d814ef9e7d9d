package pl.com.galmelix.crypto.library;

import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.Description;

public class NumberedEntry
{

    public int getNumber()
    {
        return number;
    }

    public String getName()
    {
        return name;
    }

    public int getCount()
    {
        return count;
    }

    public String getLabel()
    {
        return label;
    }

    public void setNumber(int arg0)
    {
        number = arg0;
    }

    public void setName(String arg0)
    {
        name = arg0;
    }

    public void setCount(int arg0)
    {
        count = arg0;
    }

    public void setLabel(String arg0)
    {
        label = arg0;
    }

    public NumberedEntry(Result arg0, Description arg1)
    {
        try
        {
            String[] arg2 = TaskProcessor.getMarker();
            number = -1;
            name = "";
            count = -1;
            label = "";
            try
            {
                number = Integer.parseInt(arg0.getCode(), 10);
            }
            catch(Exception exception) { }
            label0:
            {
                try
                {
                    name = arg0.getValue();
                    if(arg2 != null)
                        break label0;
                    if(arg1 == null)
                        return;
                }
                catch(Exception exception)
                {
                    throw toException(exception);
                }
                try
                {
                    count = Integer.parseInt(arg1.getCode(), 10);
                }
                catch(Exception exception) { }
            }
            label = arg1.getValue();
        }
        catch(Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }

    private int number;
    private String name;
    private int count;
    private String label;

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
	
	private static Exception toException(Exception t) {
		return t;
	}
}
