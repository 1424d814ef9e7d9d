/*
 * Filters log records by event: a record passes only when the event code in its first parameter
 * maps to an event listed in LoggedEvents.events. The stored LogConfig is not consulted when
 * deciding.
 */
package pl.com.galmelix.logging.filters;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import pl.com.galmelix.c.filter.LoggedEvents;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.xml.XmlNodeHolder;

public class ConfigFilter implements Filter {
   private LogConfig config;

   public ConfigFilter(LogConfig cfg) {
      XmlNodeHolder[] holders = LogConfig.getNodeHolders();
      this.config = cfg;
      // A four-slot holder array is installed only while the guard is zero.
      if (XmlNodeHolder.getGuard() == 0) {
         LogConfig.setNodeHolders(new XmlNodeHolder[4]);
      }
   }

   @Override
   public boolean isLoggable(LogRecord record) {
      XmlNodeHolder[] holders = LogConfig.getNodeHolders();
      // This assumes the first parameter is the event-code String that LogManager passes.
      LogEvent logEvent = LogEvent.fromCode((String) record.getParameters()[0]);
      boolean isLoggable = LoggedEvents.events.contains(logEvent);
      if (holders == null) {
         // When no holders are set, the guard count is raised by one.
         int i = XmlNodeHolder.getGuard();
         ++i;
         XmlNodeHolder.setGuard(i);
      }
      return isLoggable;
   }
}
