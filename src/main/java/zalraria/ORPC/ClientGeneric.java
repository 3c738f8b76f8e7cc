package zalraria.ORPC;

import java.net.InetAddress;

/**
 * ClientGeneric acts both as a generic RPC factory class
 * and a ClientGeneric.   
 *
 * Supported transports types are TCP, UDP and HTTP.
 *
 * @see RPCClient
*/

public class ClientGeneric {

	/**
	 * Stays null for the no-argument constructor until setClient is called; most delegating
	 * methods then do nothing.
	 */
	RPCClient client;

	/**
	 * Creates a RPC client object but doesn't do anything else 
	 */
	public ClientGeneric() {
		client = null;
	}

	/**
	 *  Convenience method to make a [TCP|UDP] RPC client connection.
	 *  @param addr RPC server address
	 *  @param prog program number
	 *  @param vers version number
	 *  @param port RPC server port
	 *  @param transport transport type, "tcp", or "udp" 
	 */
	public ClientGeneric(InetAddress addr, int prog, int vers, int port, String transport) throws rpc_err {

		// The transport name is matched ignoring case, so "TCP" and "tcp" both work; any other
		// name fails with error code 17.
		if (transport.equalsIgnoreCase("tcp")) {
			client = new ClientTCP(addr, prog, vers, port);
		}
		else if (transport.equalsIgnoreCase("udp")) {
			client = new ClientUDP(addr, prog, vers, port);
		}
		else {
			throw new rpc_err(17, null);
		}
	}



	/**
	 *  Convenience method to make a [TCP|UDP] RPC client connection.
	 *  @param transport transport type, "tcp", or "udp" 
	 *  @param serverName RPC server host name
	 *  @param serverPort RPC server port
	 *  @param prognum program number
	 *  @param versnum versnum number
	 */ 
	public ClientGeneric(String serverName, String transport, int serverPort, int prognum, int versnum) throws rpc_err {

		if (transport.equalsIgnoreCase("tcp")) {
			client = new ClientTCP(serverName, prognum, versnum, serverPort);
		}
		else if (transport.equalsIgnoreCase("udp")) {
			client = new ClientUDP(serverName, prognum, versnum, serverPort);
		}
		else {
			throw new rpc_err(17, null);
		} 
    }

	/**
	 *  Convenience method to make a [TCP|UDP|HTTP] RPC client connection.
	 *  @param transport transport type, "tcp", "udp" or "http" 
	 *  @param url host name, or url string for "http"
	 *  @param prognum program number
	 *  @param versnum versnum number
	 */ 
	public ClientGeneric(String url, int prognum, int versnum, String transport) throws rpc_err {

		// Only this constructor accepts "http", because ClientHTTP is built from a URL rather than
		// a host and port.
		if (transport.equalsIgnoreCase("tcp")) {
			client = new ClientTCP(url, prognum, versnum);
		}
		else if (transport.equalsIgnoreCase("udp")) {
			client = new ClientUDP(url, prognum, versnum);
		}
		else if (transport.equalsIgnoreCase("http")) {
            client = new ClientHTTP(url, prognum, versnum);
		}
		else {
			throw new rpc_err(17, null);
		} 
    }

	/**
	 *  Delegates call to the underlying transport
	 *  @param host Host name.
	 *  @param port Port number.
	 *  @see RPCClient#setServer(String, int)
	 */ 

    public void setServer(String host, int port ) throws rpc_err {
       // With no transport set, setServer, call_proc0, call and setTimeout return quietly instead
       // of failing.
       if (client!=null) {
           client.setServer(host, port);
       }
    }


	/**
	 *  Delegates call to the underlying transport
	 */ 

    synchronized public void call_proc0 () throws rpc_err {
       if (client!=null) {
           client.call_proc0();
       }
    }

	/**
	 *  Delegates call to the underlying transport
	 */ 
    public boolean connect() throws rpc_err {
       if (client != null) {
           // Returns true whenever a transport exists, whatever the transport's own connect
           // returned.
           client.connect();
           return true;
       }
       return false;
    }


	/**
	 *  Delegates call to the underlying transport
	 *  @see Auth
	 */ 
    synchronized public void setAuth(Auth auth) {
       // Unlike the other delegates, setAuth and getAuth do not check for null and throw
       // NullPointerException when no transport is set.
       client.setAuth(auth);
    }
 
 
	/**
	 *  Delegates call to the underlying transport
	 *  @return Returns the currently used authentication 
 	 */ 
    public Auth getAuth() {
       return client.getAuth();
    }
 
 
	/**
	 *  Delegates call to the underlying transport
	 *  @param procnum Procedure number.
	 *  @param callArgs Call_map argument object
	 *  @param result Call_map result object
	 */ 

    synchronized public void call(int procnum, XDT callArgs,  XDT result ) throws rpc_err {
        if (client!=null) {
            client.call(procnum, callArgs, result);
        }
    }
 
	/**
	 * Delegates call to underlying transport to close it  
	 */ 
    public boolean close()  {
        if (client!=null) {
            // The transport reference is kept after closing, so the same object can connect again;
            // it is cleared only when already null.
            return client.close();
        }
        client = null;
        return true;
    }

	/**
	 * Accessor to the internal transport  
	 */ 

    public RPCClient getClient(){
       return client;
    }

	/**
	 * Mutator to the internal transport  
	 */ 
    public void setClient(RPCClient c){
        client = c;
    }
 
	/**
	 * Delegates the timeout to the underlying transport
	 */
    public void setTimeout(int timeout) {
        if (client!=null) {
            client.setTimeout(timeout);
        }
    }

    
}
