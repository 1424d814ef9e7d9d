/*
 * Holds two number/text pairs: the code and value of a Result, and the code and value of a
 * Description. Numbers start at -1 and texts at the empty string, so a code that cannot be parsed
 * as a base-10 integer leaves -1. Exceptions from reading the values leave the constructor
 * unchanged through sneakyThrow, checked ones included.
 */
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

    public void setNumber(int value)
    {
        number = value;
    }

    public void setName(String value)
    {
        name = value;
    }

    public void setCount(int value)
    {
        count = value;
    }

    public void setLabel(String value)
    {
        label = value;
    }

    public NumberedEntry(Result result, Description description)
    {
        try
        {
            String[] marker = TaskProcessor.getMarker();
            // Defaults are set first, so any field whose read fails or is skipped keeps -1 or the
            // empty string.
            number = -1;
            name = "";
            count = -1;
            label = "";
            try
            {
                // Any parse failure, including a null code, is swallowed and number stays -1.
                number = Integer.parseInt(result.getCode(), 10);
            }
            catch(Exception exception) { }
            label0:
            {
                try
                {
                    name = result.getValue();
                    // A non-null marker skips the count parse and goes straight to reading the
                    // label.
                    if(marker != null)
                        break label0;
                    // With no description the constructor ends here, leaving count at -1 and label
                    // empty.
                    if(description == null)
                        return;
                }
                catch(Exception exception)
                {
                    throw toException(exception);
                }
                try
                {
                    count = Integer.parseInt(description.getCode(), 10);
                }
                catch(Exception exception) { }
            }
            label = description.getValue();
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

	/**
	 * Rethrows any throwable without declaring it; the unchecked cast to T lets the compiler
	 * accept a checked exception here.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
	
	private static Exception toException(Exception t) {
		return t;
	}
}
