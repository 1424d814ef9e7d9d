/*
 * Holds a number, text, limit and label taken from a Result and a Description. The constructor
 * parses both codes as base-10 integers and copies both values as text and label. The limit code
 * is parsed only when TaskProcessor.getMarker returns null.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.Result;

public class ArchiveEntry {
	
	private int number;
	private String text;
	private int limit;
	private String label;
	
	public int getNumber() { return this.number; }
	public String getText() { return this.text; }
	public int getLimit() { return this.limit; }
	public String getLabel() { return this.label; }
	
	public void setNumber(int number) { this.number=number; }
	public void setText(String text) { this.text=text; }
	public void setLimit(int limit) { this.limit=limit; }	
	public void setLabel(String label) { this.label=label; }
	
	
	public ArchiveEntry(final Result numberInfo, final Description limitInfo){
				String K[]=TaskProcessor.getMarker();
				// These defaults remain when a parse fails or construction ends early; for
				// example, a code of "12a" throws inside the try and leaves number at -1.
				this.number=-1;
				this.text="";
				this.limit=-1;
				this.label="";
				try
				{
					this.number = Integer.parseInt(numberInfo.getCode(), 10);
				}
				catch (Exception ex)
				{

				}
				this.text = numberInfo.getValue();

				if(K == null)
				{
					// With no marker, a null limitInfo ends construction here, so limit and label
					// keep their defaults.
					if(limitInfo == null){
						return;
					}
					try
					{
						this.limit = Integer.parseInt(limitInfo.getCode(), 10);
					}
					catch (Exception ex)
					{

					}
				}

				this.label = limitInfo.getValue();
			}
	}
