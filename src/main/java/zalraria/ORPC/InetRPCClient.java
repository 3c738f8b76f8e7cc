/*
 * Resolves an Internet server address and port for an RPC client, then hands the connection to a
 * subclass. A positive port goes straight to init, which stores the target, clears connected,
 * calls the subclass's connect and then init_xid. A port of zero or less goes through set, which
 * first asks the portmapper for the port. setServer closes any open connection and repeats the
 * portmapper lookup for a new host.
 */
package zalraria.ORPC;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * InetRPCClient provides internet based RPC Client.
 *
 * @see ClientTCP
 * @see ClientUDP
 *
 */

public abstract class InetRPCClient extends RPCClient {
 
    InetAddress address;
    /**
     * Stays -1 until init stores a port; getserver_port returns it.
     */
    int port=-1;

	public InetRPCClient() {
	}

	public InetRPCClient(InetAddress inetAddr, int transport, int serverPort, int prog, int vers) 
		throws rpc_err {
			if (serverPort > 0) {
				init(inetAddr, transport, serverPort, prog, vers);
			}
			else {
				set(inetAddr, transport, prog, vers);
			}
	}

	public InetRPCClient(String host, int transport, int serverPort, int prog, int vers) 
	throws rpc_err {
          init_client(host, transport, serverPort, prog, vers);
	}

	void init_client(String host, int transport, int serverPort, int prog, int vers) 
	throws rpc_err {
		InetAddress inetAddr;
		try {
			inetAddr = InetAddress.getByName(host);
		}
		catch (UnknownHostException e) {
			throw new rpc_err(13, e);
		}
		// A port of zero or less means the portmapper is asked, as in the InetAddress constructor.
		if (serverPort > 0) {
			init(inetAddr, transport, serverPort, prog, vers);
		}
		else {
			set(inetAddr, transport, prog, vers);
		}
	}

	void init(InetAddress inetAddr, int transport, int serverPort, int prog, int vers) throws rpc_err {

		address = inetAddr;
        prognum = prog;
        versnum = vers;
        // Cleared so the subclass's connect treats the client as not yet connected.
        connected =false;
        port = serverPort;
		protocol = transport;
        connect();
        init_xid();
	}
		
	void set(InetAddress inetAddr, int transport, int prog, int vers) throws rpc_err {
		// look the server port up at the portmapper
       	Pmap portmap = new Pmap(prog, vers, transport, 0);
	  	try {
			port = portmap.getPort(inetAddr);
		}
		catch (rpc_err e) {
			// A failed lookup is rewrapped as error 14, and a lookup that answers 0 is error 15.
			throw new rpc_err(14, e);
		}
		if (port == 0) {
			throw new rpc_err(15, null);
		}
		// now ready to talk
		init(inetAddr, transport, port, prog, vers);
	}

	public abstract boolean connect() throws rpc_err;

	public abstract boolean close();

	/**
	 * The second argument is passed to set as the transport, not used as a port.
	 */
	public void setServer(String host, int transport) throws rpc_err {
		if (connected) {
			close();
		}
		InetAddress inetAddr;
		try {
			inetAddr = InetAddress.getByName(host);
		}
		catch (UnknownHostException e) {
			throw new rpc_err(13, e);
		}
		set(inetAddr, transport, prognum, versnum);
	}

	public int getserver_port() {
		return port;
	}
}
