package zalraria.ORPC;

/**
 *
 * getCred: This interface to AUTH object to do operations
 * such as encrypting credentials, setCred: This interface to
 *  AUTH object to do operations such as decrypting credentials
 * getVerf: This interface to AUTH object to do operations
 * such as encrypting verifier, setVerf: This interface to AUTH
 *  object to do operations such as decrypting verifier
**/
public class Auth {

	/**
	 * The base Auth carries no credentials: getCred and getVerf return an empty OpaAuth of flavor
	 * 0, and setCred and setVerf ignore their input.
	 */
	public Auth(){
	}

	public OpaAuth getCred () throws XDRError {
		return new OpaAuth();
	} 

	public void setCred(OpaAuth cred ) throws XDRError { 
	}

	public OpaAuth getVerf () throws XDRError {
		return new OpaAuth();
	}

	public void setVerf(OpaAuth vrf) throws XDRError  {
	}

}
