package zalraria.ORPC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * ClientHTTP provides HTTP based RPC transport layer.
 *
*/
  
public class ClientHTTP extends RPCClient {
 
    XDRBuffer encoder;
    XDRIOStream replyStream;
    URL url;
 
    /**
	* public constructor.
	* @param urlStr server url to connect to
	* @param pnum  program number
	* @param vnum  version number
    * */
    public ClientHTTP(String urlStr, int pnum, int vnum) throws rpc_err {
        // The program and version are stored before connect, because every later call header reads
        // them.
        prognum = pnum;
        versnum = vnum;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            throw new rpc_err(13, e);
        } 
        // No network connection is opened here; connect only prepares the encoder, and each call
        // opens its own URL connection.
        connect();
    }


    String host;

	/**
	* setServer records the host and port sent in the call header.
    * @param host
    * @param port
	* */ 
    public void setServer(String host, int port) throws rpc_err {
        protocol = port;
        this.host = host;
    }

	/**
	* connect prepares the request encoder.
    * */ 
    public boolean connect() {
        // A second connect returns false and keeps the existing encoder.
        if (connected) return false;
         encoder  = new XDRBuffer();
		 encoder.create_encode(1024);
        connected = true;
        return true;
    }

   // writes the request prefixed with its 4 byte length
   synchronized void writeRequest(OutputStream outStream, byte [] request) throws IOException {
      // Four length bytes go out before the body, so the server can find the end of the record
      // inside the HTTP request body.
      byte[] len = XDR.int_to_bytes(request.length);
      outStream.write(len, 0, 4);
      outStream.write(request, 0, request.length);
      outStream.flush();
   }
    
	/**
	* call method sends encoded request to the server and gets response
	* after response decodes it and returns.
	* @throws  rpc_err
    * */

    public synchronized void call(int rpcProcedure,  XDT dataSent, XDT dataReceived) throws rpc_err {

		// The header carries the host and port recorded by setServer; both are null and 0 until
		// setServer is called.
		HTTPCallHeader hdr = new HTTPCallHeader(host, prognum, versnum, protocol, rpcProcedure, timeout,
			next_xid());
		HTTPReplyHeader replyhdr = new HTTPReplyHeader();

		byte data[] = null;
		try {
            // The shared encoder is reset before each request, so no bytes from an earlier call
            // leak into this one.
            encoder.begin_record();
			hdr.xdr(encoder);
			dataSent.xdr(encoder);
			data = encoder.getdata();
		}
		catch (XDRError e) {
			throw new rpc_err(1, e);
		}
 
		URLConnection conn = null;
        OutputStream outStream=null;
        try {
            conn = url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Content-Length counts the encoded request and the 4 length bytes that writeRequest
            // adds.
            conn.setRequestProperty("Content-Length", Integer.toString(data.length + 4));
            outStream = conn.getOutputStream();
            writeRequest(outStream, data);
		} catch (IOException e) {
            throw new rpc_err(3, e);
        } 
        
		InputStream inputStream = null;
		try {
            inputStream = conn.getInputStream();
		} catch (IOException e) {
            throw new rpc_err(4, e);
		}

		try {
			try {
                replyStream = new XDRIOStream(inputStream);
                replyhdr.xdr(replyStream);
				// A reply whose transaction id differs from the request's is rejected with code 16.
				if (replyhdr.xid != hdr.xid) {
					throw new rpc_err(16, null);
				}
				else if (replyhdr.rpc_stat != 0) {
					// A non-zero status in the reply header becomes the error code thrown to the
					// caller.
					throw new rpc_err(replyhdr.rpc_stat, null);
				} 
			}
			catch (XDRError e) {
                throw new rpc_err(4, e);
			}

			try { dataReceived.xdr(replyStream); }
            catch (XDRError e) {
                throw new rpc_err(2, e);
            }
		} finally {
            // The streams are closed whether the reply was taken or refused; errors while closing
            // them are ignored.
            try {
                if (outStream!=null)  {
                    outStream.close();
                }
                inputStream.close();
            } catch (IOException e) {
            }
		}
	}

	/**
	* close marks the client as disconnected
    * */
    public boolean close() {
        connected=false;
        return true;
    }
}
