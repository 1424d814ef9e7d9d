/*
 * Accumulates archive settings items and exports them in batches: processItems appends new items,
 * then repeatedly asks buildBatch for a batch of items still in mode NONE, serializes each batch
 * to bytes and records a status on it. buildBatch reads each candidate's third URI as XML and
 * loadRecord reads all three URIs into an ArchiveEntry. The processing flag (checked only while
 * the shared pool is set) makes a nested or repeated call just append its items and return, and
 * the cancelled flag stops the loop once before the next batch.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galmelix.crypto.library.archive.ArchiveBuilder;
import pl.com.galmelix.crypto.library.archive.ArchiveEntry;
import pl.com.galmelix.crypto.library.archive.ArchiveSettings;
import pl.com.galmelix.crypto.library.archive.Status;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.properties.ExportProperties;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLDecoder;

/**
 * Процессинг обработки
 */
public class ProcessingAdapter extends AdapterBase
{
   /**
    * адаптер подписи
    */
   private SigningAdapter signingAdapter = null;

   /**
    * список элементов
    */
   private ArrayList<ArchiveSettings> items = null;
   /**
    * свойства запуска
    */
   private ExportProperties properties;

   /**
    * локальное хранилище
    */
   private LocalStore localStore;

   /**
    * размер обрабатываемой пачки
    */
   private static int batchSize;
   /**
    * идет обработка
    */
   private boolean processing = false;

   /**
    * обработка отменена
    */
   private boolean cancelled = false;

   /**
    * Decoded strings: index 1 names the charset used to read certificate data, index 2 becomes
    * label, and index 0 is the message resolveStatus attaches.
    */
   private static final String[] stringTable;
   private static String label;
   static
   {
      // расшифровка таблицы строк: блоки с длиной в первом символе
      String[] values = new String[3];
      int valuesIndex = 0;
      String source = "";
      int length = "".length();
      int chunkLength = '-';
      // Starts at -1 because the loop increments first; after each chunk i moves past the chunk
      // and the character there gives the next chunk's length.
      int i = -1;
      while (true)
      {
         i++;
         char[] chars = source.substring(i, i + chunkLength).toCharArray();
         int k = 0;
         do
         {
            int key;
            // Each character is XORed with 78 XOR a key chosen by its position within the chunk
            // modulo 7.
            switch (k % 7)
            {
               case 0:
                  key = 98;
                  break;
               case 1:
                  key = 93;
                  break;
               case 2:
                  key = 54;
                  break;
               case 3:
                  key = 89;
                  break;
               case 4:
                  key = 125;
                  break;
               case 5:
                  key = 22;
                  break;
               default:
                  key = 123;
                  break;
            }
            chars[k] = (char) (chars[k] ^ (78 ^ key));
            k++;
         }
         while (k < chars.length);
         String temp = new String(chars).intern();
         values[valuesIndex++] = temp;
         // Stops once the next chunk start reaches the source length, so the table holds as many
         // strings as there are chunks.
         if ((i += chunkLength) < length)
         {
            chunkLength = source.charAt(i);
            continue;
         }
         break;
      }
      stringTable = values;
      // Passed as the capacity of every ArchiveBuilder, which bounds how much one batch takes
      // before addEntry refuses.
      batchSize = 500000;
      label = stringTable[2];
   }

   /**
    * конструктор
    * @param passwordContainer контейнер паролей для ключей
    * @param localStore локальное хранилище
    */
   public ProcessingAdapter(PasswordContainer passwordContainer, LocalStore localStore)
   {
      this.passwordContainer = passwordContainer;
      this.localStore = localStore;
      items = new ArrayList<>();
   }

   /**
    * задать свойства
    * @param properties свойства
    */
   public void setProperties(ExportProperties properties)
   {
      this.properties = properties;
   }

   /**
    * задать локальное хранилище
    * @param localStore локальное хранилище
    */
   public void setLocalStore(LocalStore localStore)
   {
      this.localStore = localStore;
   }

   /**
    * получить количество загруженных элементов
    * @return количество элементов
    */
   public int getItemCount()
   {
      return items.size();
   }

   /**
    * добавить элементы и обработать их пачками
    * @param items список
    */
   public void processItems(ArrayList<ArchiveSettings> items)
   {
      // Items are appended before the re-entry check, so a call made while another is running
      // still queues its items for that run.
      this.items.addAll(items);

      if (AdapterSupport.getPool()!=null)
      {
         if (processing)
         {
            return;
         }
         processing = true;
      }

      try
      {
         ArchiveBuilder batch = buildBatch();
         while (batch.getEntryCount() > 0)
         {
            if (AdapterSupport.getPool()==null)
            {
               break;
            }
            // The flag is cleared as it is honoured, so one cancel skips only the current run.
            if (cancelled)
            {
               cancelled = false;
               break;
            }
            // Marked PROCESSED before serializing so a successful toBytes leaves that status until
            // resolveStatus replaces it.
            batch.setCompression(Status.PROCESSED);
            byte[] result = null;
            try
            {
               result = batch.toBytes();
            }
            catch (Throwable thr)
            {
               // With the pool set, a serialization failure ends the whole run rather than moving
               // to the next batch.
               batch.setCompression(Status.EXPORT_ERROR);
               if (AdapterSupport.getPool()!=null)
               {
                  break;
               }
            }
            Status status = null;
            try
            {
               // resolveStatus returns EXPORT_ERROR carrying stringTable[0] whatever the bytes
               // are, so this status replaces PROCESSED.
               status = resolveStatus(result);
               batch.setCompression(status);
            }
            catch (Throwable thr)
            {
               // status is assigned only when resolveStatus returns, so reaching this branch
               // always falls through to EXPORT_ERROR.
               if (AdapterSupport.getPool()!=null && status != null)
               {
                  batch.setCompression(status);
               }
               else
               {
                  batch.setCompression(Status.EXPORT_ERROR);
               }
            }
            // A new batch is built from the full item list; the loop ends when it comes back
            // empty.
            batch = buildBatch();
            if (AdapterSupport.getPool()==null)
            {
               break;
            }
         }
      }
      finally
      {
         // Reset in finally so an exception from buildBatch or the builder does not leave later
         // calls returning early forever.
         processing = false;
      }
   }

   /**
    * обеспечить обработчика хода
    * @param actionListener обработчик хода
    */
   public void attachActionListener(IAdapterActionListener actionListener)
   {
      // the built adapter base tells an IProgressListener
      setListener(actionListener == null ? null : new IProgressListener()
      {
         // Forwards each progress stage code unchanged to the action listener's beginAction;
         // reportEnd does the same for endAction.
         public void reportStart(int stage)
         {
            actionListener.beginAction(stage);
         }

         public void reportEnd(int stage)
         {
            actionListener.endAction(stage);
         }
      });
   }

   /**
    * построить пачку обработки
    * @return пачка обработки
    */
   private ArchiveBuilder buildBatch()
   {
      ArchiveBuilder result = new ArchiveBuilder(batchSize);
      boolean done = false;
      // The iterator starts at the head of items on every call, so only the NONE mode check keeps
      // an item from being taken twice.
      Iterator<ArchiveSettings> iter = items.iterator();

      while (!done)
      {
         // без пула итератор не продвигается
         Object next = iter;
         if (AdapterSupport.getPool()!=null)
         {
            if (!iter.hasNext())
            {
               break;
            }
            next = iter.next();
         }
         ArchiveSettings item = (ArchiveSettings) next;
         // Only items still in mode NONE are loaded; items marked by a failure below are skipped
         // on later calls.
         if (AdapterSupport.getPool()==null || item.getMode() == Status.NONE)
         {
            URI certificateUri = item.getTertiaryUri();
            try
            {
               byte[] data = DataReader.readData(certificateUri);
               String certificateText = new String(data,stringTable[1]);
               // Decoding the certificate bytes as XML makes a malformed certificate fail here and
               // take the catch path before any file reading in loadRecord.
               XMLDecoder decoder = new XMLDecoder();
               decoder.decode(data);
               ArchiveEntry ei = loadRecord(item);
               boolean added = result.addEntry(ei);
               // With the pool set, the loop ends at the first entry the builder refuses; that
               // item keeps mode NONE and can be picked by the next batch.
               done = AdapterSupport.getPool()!=null ? !added : added;
            }
            catch(Exception ex)
            {
               // The item's mode becomes EXPORT_ERROR with the exception text, which excludes it
               // from every later batch.
               item.setMode(Status.EXPORT_ERROR.withMessage(ex.getMessage()));
            }
         }
         if (AdapterSupport.getPool()==null)
         {
            break;
         }
      }

      return result;
   }

   /**
    * загрузить данные элемента
    * @param item элемент
    * @return данные для обработки
    * @throws TransportException
    */
   private ArchiveEntry loadRecord(ArchiveSettings item) throws TransportException
   {
      byte[] pfxContent = null;
      byte[] signPasswordHashContent = null;
      byte[] certificateContent = null;

      ArchiveEntry result = null;

      // The three reads happen in order; a TransportException from any of them aborts the load and
      // reaches the caller's catch, so no partial entry is built.
      pfxContent = DataReader.readData(item.getPrimaryUri());
      signPasswordHashContent = DataReader.readData(item.getSecondaryUri());
      certificateContent = DataReader.readData(item.getTertiaryUri());

      result = new ArchiveEntry(item, pfxContent, signPasswordHashContent, certificateContent);

      return result;
   }

   /**
    * получить статус ошибки экспорта для данных
    * @param data данные
    *
    * @return статус ошибки экспорта с сообщением из таблицы строк
    */
   private Status resolveStatus(byte[] data)
   {
      return Status.EXPORT_ERROR.withMessage(stringTable[0]);
   }
}
