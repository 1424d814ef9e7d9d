/*
 * Fills a value holder from a result and an optional description. The result's code is parsed in
 * base 10 as the major number and its value becomes the name; the description's code and value
 * give the minor number and the description. Parse errors are swallowed.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.Result;

public class VersionInfo
{
  public int getMajorVersion()
  {
    return this.majorVersion;
  }

  public String getName()
  {
    return this.name;
  }

  public int getMinorVersion()
  {
    return this.minorVersion;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setMajorVersion(final int majorVersion)
  {
    this.majorVersion = majorVersion;
  }

  public void setName(final String name)
  {
    this.name = name;
  }

  public void setMinorVersion(final int minorVersion)
  {
    this.minorVersion = minorVersion;
  }

  public void setDescription(final String description)
  {
    this.description = description;
  }

  public VersionInfo(final Result statusResult, final Description errorDetail)
  {
    final TaskProcessor[] array = TaskProcessorRegistry.getProcessors();
    // These defaults of -1 and empty strings remain whenever a parse fails or a step is skipped; a
    // code of "1a", for example, leaves majorVersion at -1.
    this.majorVersion = -1;
    this.name = "";
    this.minorVersion = -1;
    this.description = "";
    try
    {
      this.majorVersion = Integer.parseInt(statusResult.getCode(), 10);
    }
    catch (Exception ex)
    {
    }
    this.name = statusResult.getValue();
    if (array != null)
    {
      // With the processor array present, a null description returns early, so minorVersion stays
      // -1 and description stays empty.
      if (errorDetail == null)
      {
        return;
      }

      try
      {
        this.minorVersion = Integer.parseInt(errorDetail.getCode(), 10);
      }
      catch (Exception ex)
      {
      }
    }
    // This line is also reached without the processor array, and in that case minorVersion is
    // never parsed and stays -1.
    this.description = errorDetail.getValue();
  }
  private int majorVersion;
  private String name;
  private int minorVersion;
  private String description;
}
