package pl.com.galmelix.crypto.library;

import pl.com.galmelix.xml.model.LimitInfo;
import pl.com.galmelix.xml.model.NumberInfo;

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
	
	
	public ArchiveEntry(final NumberInfo numberInfo, final LimitInfo limitInfo){
				String K[]=CryptoFrame.getFlags();
				this.number=-1;
				this.text="";
				this.limit=-1;
				this.label="";
				try
				{
					this.number = Integer.parseInt(numberInfo.getNumber(), 10);
				}
				catch (Exception ex)
				{

				}
				this.text = numberInfo.getText();

				if(K == null)
				{
					if(limitInfo == null){
						return;
					}
					try
					{
						this.limit = Integer.parseInt(limitInfo.getLimit(), 10);
					}
					catch (Exception ex)
					{

					}
				}

				this.label = limitInfo.getLabel();
			}
	}
