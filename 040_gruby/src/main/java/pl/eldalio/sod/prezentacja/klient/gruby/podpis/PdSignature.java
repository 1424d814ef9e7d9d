/*
 * Factory methods returning ISignature objects; the XAdES one gets its object ID set before
 * return.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

class PdSignature
{
  public ISignature getSignaturePFRON()
  {
		SignaturePFRON sig  = new SignaturePFRON();
		
		return sig;
  }
  public ISignature getSignaturePFRONXAdES(String objectID)
  {
    SignaturePFRONXAdES sig = new SignaturePFRONXAdES();
    
    sig.setObjectID(objectID);
  		
  	return sig;
  }
}
