package zalraria.ORPC;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * ClientTCP provides TCP based RPC transport layer.
 *
*/
 
public class ClientTCP extends InetRPCClient {

    Socket socket;
    OutputStream outStream;
    XDRRecordStream encoder;
    InputStream inStream;
    XDRRecordStream decoder;
    CallHeader callMsg;


    /**
	* public constructor.
	* @param inetAddr 
	* @param prog
	* @param vers
	* @param serverPort
    * */
    public ClientTCP(InetAddress inetAddr, int prog, int vers, int serverPort) throws rpc_err {
        // 6 is the IP protocol number for TCP; a port is given, so the portmapper is not asked.
        init(inetAddr, 6, serverPort, prog, vers); 
    }


	/**
	* public constructor, looks the server port up at the portmapper
	* @param inetAddr
	* @param prog
	* @param vers
    * */
    public ClientTCP(InetAddress inetAddr, int prog, int vers) throws rpc_err {
        set(inetAddr, 6, prog, vers);
    }

	/**
	* public constructor
	* @param host
	* @param prog
	* @param vers
	* @param serverPort
	* @see InetRPCClient#InetRPCClient(String, int, int, int, int)
    */ 
    public ClientTCP(String host, int prog, int vers, int serverPort) throws rpc_err {
       super(host, 6, serverPort, prog, vers);
    }
 
	/**
	* public constructor
	* @param host
	* @param prog
	* @param vers
	* @see InetRPCClient#InetRPCClient(String, int, int, int, int)
    */ 
    public ClientTCP(String host, int prog, int vers) throws rpc_err {
       // Port 0 makes the superclass look the port up at the portmapper.
       super(host, 6, 0, prog, vers);
    }

	/**
	* public constructor.
	* @param sock 
    * */

	public ClientTCP (Socket  sock, int prog, int vers) throws rpc_err {
        // Wraps a socket that is already open, so it is marked connected without calling connect;
        // no timeout or nodelay is set on it.
        socket = sock;
        try {
            outStream = socket.getOutputStream();
            inStream = new BufferedInputStream(socket.getInputStream(), 8192);
        }
        catch(Exception e) {
            throw new rpc_err(12, e);
        }
        decoder = new XDRRecordStream();
        decoder.create_decode(inStream);
        encoder = new XDRRecordStream();
        encoder.create_encode(outStream);

        prognum = prog; versnum = vers;
        connected =true;
    }

	/**
	* open socket connection, explicit call this for client for 
	* reconnection purpose.
	* @throws rpc_err
    * */ 
    synchronized public boolean connect() throws rpc_err {
        try {
            // Each connect closes the previous socket, then opens a new one and replaces the old
            // streams and codecs.
            if (connected) close();
            socket = new Socket(address, port);
            socket.setSoTimeout(timeout);
            // Nagle's algorithm is turned off so small requests leave at once instead of waiting
            // to be coalesced.
            socket.setTcpNoDelay(true);
            outStream = socket.getOutputStream();
            inStream = new BufferedInputStream(socket.getInputStream(), 8192);
        } catch (Exception e) {
            throw new rpc_err(12, e);
        }
        decoder = new XDRRecordStream();
        decoder.create_decode(inStream);
        encoder = new XDRRecordStream();
        encoder.create_encode(outStream);
        connected =true;
        return true;
    }
    
	public Socket getSocket() { return socket; }

	/**
	* call method sends encoded request to the server and gets response
	* after response decodes it and returns.
	* @throws  rpc_err
    * */
    public synchronized void call(int rpcProcedure,  XDT dataSent, XDT dataReceived) throws rpc_err {
        // Each call takes a new transaction id from next_xid, which the reply is later checked
        // against.
        callMsg = new CallHeader(next_xid(), prognum, versnum, rpcProcedure); 
        try {
            callMsg.cred = cl_auth.getCred();
            callMsg.verf = cl_auth.getVerf();
            callMsg.xdr(encoder);
            dataSent.xdr(encoder);
        } catch (XDRError e) {
            throw new rpc_err(1, e);
        }
        try {
            // The request goes out only at this flush; if it fails the request may be partly
            // written, so it is reported as a send error.
            encoder.end_record();
        } catch (XDRError e) {
            throw new rpc_err(3, e);
        }
        ReplyHeader reply = new ReplyHeader();
        try {
            decoder.begin_record();
            // The timeout is applied again before every read, so a setTimeout takes effect on the
            // next call.
            socket.setSoTimeout(timeout);
            reply.xdr(decoder);
        } catch(XDRError e) {
            throw new rpc_err(4, e);
        } catch(IOException e) {
            throw new rpc_err(3, e);
        }
        // Checks the reply header against the request's transaction id and throws rpc_err on a
        // mismatch or rejection.
        check_reply(reply, callMsg.xid);
        try {
            dataReceived.xdr(decoder);
            // The reply record must be read to its end, or its leftover bytes would be read as the
            // next reply.
            decoder.end_record();
        } catch(XDRError e) {
            throw new rpc_err(2, e);
        }
	}
    
	/**
	* close method closes the socket connection 
    * */
    public boolean close() {
        try {
            socket.close();
        } catch (IOException e) {
            // On a close failure the client stays marked connected.
            return false;
        }
        connected=false;
        return true;
    }


	// sends a call without waiting for its reply
    synchronized public void tcp_async_call (int rpcProcedure,  XDT dataSent) throws rpc_err {
        // Overwrites callMsg, so only the most recent asynchronous call can have its reply
        // matched.
        callMsg = new CallHeader(next_xid(), prognum, versnum, rpcProcedure);
        try {
            callMsg.cred = cl_auth.getCred();
            callMsg.verf = cl_auth.getVerf();
            callMsg.xdr(encoder);
            dataSent.xdr(encoder); 
        } catch (XDRError e) {
            throw new rpc_err(1, e);
        }
        try {
            encoder.end_record();
        }
        catch (XDRError e) {
            throw new rpc_err(3, e);
        }
    }

	// tells whether reply data is waiting
    synchronized public boolean tcpCallResultReady() throws rpc_err {
       try {
            // Returns true as soon as any byte is buffered, which does not mean that a whole reply
            // has arrived.
            if (inStream.available() > 0) {
               return true;
			 }
       }
       catch (IOException e) {
            throw new rpc_err(4, e);
       }
       return false;
	}

	// reads the reply of the last asynchronous call
    synchronized public void tcp_async_get_result(int rpcProcedure,  XDT dataReceived) throws rpc_err {
		// Without an earlier call there is no transaction id to match, so this fails with code 4.
		if (callMsg == null) {
			 throw new rpc_err(4, null);
		}
		
		ReplyHeader reply = new ReplyHeader();
        try {
            decoder.begin_record();
            socket.setSoTimeout(timeout);
            reply.xdr(decoder);
        } catch(XDRError e) {
            throw new rpc_err(4, e);
        } catch(IOException e) {
            throw new rpc_err(3, e);
        }
        check_reply(reply, callMsg.xid);
        try {
            dataReceived.xdr(decoder);
            decoder.end_record();
        } catch(XDRError e) {
            throw new rpc_err(2, e);
        }
	}


}
