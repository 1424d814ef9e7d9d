package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;

/**
 * адаптер шифрования
 */
public abstract class EncryptionAdapter
{
   /**
    * параметры шифрования
    */
   protected pl.com.galmelix.crypto.library.properties.EncryptionProperties properties;

   /**
    * задать объект-результат
    * @param resultWrapper результат
    */
   public void setResultWrapper(pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper resultWrapper)
   {
      this.resultWrapper = resultWrapper;
   }

   /**
    * результат операции шифрования
    */
   protected pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper resultWrapper = null;

   /**
    * обработчик хода выполнения
    */
   private IAdapterActionListener actionListener = null;
   /**
    * задать обработчик хода выполнения
    * @param actionListener параметры обработчика хода выполнения
    */
   public void setActionListener(IAdapterActionListener actionListener)
   {
      this.actionListener = actionListener;
   }
   /**
    * информирует обработчика об исполнении действия
    * @param code код этапа
    */
   protected void fireBeginAction(int code)
   {
      if (AdapterSupport.getPool()==null || actionListener != null)
      {
         actionListener.beginAction(code);
      }
   }
   /**
    * информирует обработчика об окончании исполнения действия
    * @param code код этапа
    */
   protected void fireEndAction(int code)
   {
      if (AdapterSupport.getPool()==null || actionListener != null)
      {
         actionListener.endAction(code);
      }
   }

   /**
    * зашифровать/расшифровать файлы
    * @param sourceFSPath путь к исходным данным
    * @param destinationFSPath путь к результату
    * @return результат выполнения операции
    */
   public abstract pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper encryptFiles(URI sourceFSPath, URI destinationFSPath);

   /**
    * подписать файлы
    * @param sourceFSPath путь к исходным данным
    * @param destinationFSPath путь к результату
    * @return результат выполнения операции
    */
   public abstract pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper signFiles(URI sourceFSPath, URI destinationFSPath);

   /**
    * зашифровать/расшифровать данные
    * @param sourceData данные
    * @param resultData результат
    * @return результат выполнения операции
    */
   public abstract pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper encryptData(pl.com.galmelix.transport.InputData sourceData, pl.com.galmelix.transport.OutputData resultData);

   /**
    * подписать данные
    * @param sourceData данные
    * @param resultData результат
    * @return результат выполнения операции
    */
   public abstract pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper signData(pl.com.galmelix.transport.InputData sourceData, pl.com.galmelix.transport.OutputData resultData);

   /**
    * получить список
    * издателей/серийных номеров из контейнера
    * @param source файл
    * @return список[издатель/серийный номер]
    * @throws Exception
    */
   public abstract java.util.List<IssuerAndSerialNumberWrapper> getIssuerSerials(java.net.URI source) throws Exception;

   /**
    * получить список
    * издателей/серийных номеров из контейнера
    * @param source данные
    * @return список[издатель/серийный номер]
    * @throws Exception
    */
   public abstract java.util.List<IssuerAndSerialNumberWrapper> getIssuerSerials(pl.com.galmelix.transport.InputData source) throws Exception;

   /**
    * контейнер паролей для ключей
    */
   protected PasswordContainer passwordContainer = null;
   public PasswordContainer getPasswordContainer()
   {
      return passwordContainer;
   }
}
