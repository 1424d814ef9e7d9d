package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.PasswordContainer;

/**
 * поддержка адаптеров
 */
public abstract class AdapterSupport
{
   /**
    * контейнер паролей для ключей
    */
   protected PasswordContainer passwordContainer = null;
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
      if (getPool()==null || actionListener != null)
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
      if (getPool()==null || actionListener != null)
      {
         actionListener.endAction(code);
      }
   }

   /**
    * получить контейнер паролей
    * @return контейнер паролей
    */
   synchronized public PasswordContainer getPasswordContainer()
   {
      return passwordContainer;
   }
   /**
    * задать контейнер паролей
    * @param passwordContainer контейнер паролей
    */
   synchronized public void setPasswordContainer(PasswordContainer passwordContainer)
   {
      this.passwordContainer = passwordContainer;
   }

   /**
    * фабрика для создания полей: информация о сертификатах
    */
   protected CertificateInfoWrapperFactory certificateInfoFactory = null;
   /**
    * задать фабрику сертификатов
    * @param certificateInfoFactory фабрика сертификатов
    */
   public void setCertificateInfoFactory(CertificateInfoWrapperFactory certificateInfoFactory)
   {
      this.certificateInfoFactory = certificateInfoFactory;
   }

   private static pl.com.galmelix.xml.XmlBase[] pool;

   static
   {
      if (getPool() == null)
      {
         setPool(new pl.com.galmelix.xml.XmlBase[5]);
      }
   }

   public static void setPool(pl.com.galmelix.xml.XmlBase[] pool)
   {
      AdapterSupport.pool = pool;
   }

   public static pl.com.galmelix.xml.XmlBase[] getPool()
   {
      return pool;
   }
}
