// Stand-in for the ksoap2 library (org.ksoap2): a SOAP 1.1 Fault received as a reply.
// Written for this project from its callers.
package org.ksoap2;

import java.io.IOException;

/**
 * Thrown by SoapSerializationEnvelope.getResponse() when the reply body held a Fault.
 */
public class SoapFault extends IOException {
	/** Text of the Fault's faultstring element (null if it had none). */
	public String faultstring;

	public SoapFault(String faultstring) {
		super(faultstring);
		this.faultstring = faultstring;
	}
}
