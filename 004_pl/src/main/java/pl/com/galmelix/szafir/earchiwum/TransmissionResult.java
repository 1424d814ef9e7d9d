package pl.com.galmelix.szafir.earchiwum;

/**
 * The e-archive's answer to a transmission: its result code and description.
 */
public class TransmissionResult
{
  /**
   * Both are null until set. The code is held as text and not parsed here.
   */
  private String result = null;
  private String description = null;

  public String getResult()
  {
    return result;
  }

  public void setResult(String result)
  {
    this.result = result;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }
}
