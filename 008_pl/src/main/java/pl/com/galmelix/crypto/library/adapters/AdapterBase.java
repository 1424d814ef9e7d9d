package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.PasswordContainer;

/**
 * адаптер базовый
 */
public abstract class AdapterBase
{
   public final int DEFAULT_CODE = 2999;

   /**
    * обеспечить известие о начале действия
    * @param code код когда произошло событие
    */
   public void fireBeginAction(int code)
   {
      if (pl.com.galmelix.crypto.library.adapters.AdapterSupport.getPool()==null || actionListener != null)
      {
         actionListener.beginAction(code);
      }
   }

   /**
    * обеспечить известие об окончании действия
    * @param code код когда произошло событие
    */
   public void fireEndAction(int code)
   {
      if (pl.com.galmelix.crypto.library.adapters.AdapterSupport.getPool()==null || actionListener != null)
      {
         actionListener.endAction(code);
      }
   }

   /**
    * обработчик хода выполнения
    */
   private IAdapterActionListener actionListener = null;
   /**
    * задать обработчик хода выполнения
    * @param actionListener параметры обработчика хода выполнения
    */
   protected void setActionListener(IAdapterActionListener actionListener)
   {
      this.actionListener = actionListener;
   }

   protected CertificateInfoWrapperFactory certificateInfoFactory = new CertificateInfoWrapperFactory();

   protected PasswordContainer passwordContainer = null;
   public PasswordContainer getPasswordContainer()
   {
      return passwordContainer;
   }

}
