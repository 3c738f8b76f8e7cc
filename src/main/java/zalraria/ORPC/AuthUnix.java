package zalraria.ORPC;

 /**
 * AuthUnix implements the AUTH_UNIX RPC authentication
 *  scheme.
 *
 * The AUTH_UNIX credential is a tuple consisting of a time stamp,
 * the client's host name, the user's UNIX effective user ID "uid",
 * group ID "gid", and a counted array of group IDs.
 */

public class AuthUnix extends Auth implements XDT {

	public static final int AUTH_UNIX=1;

	/** time stamp in seconds */
	int time;

	/** name of client's machine */
	String machname;

	/**  user's UID */
	int uid; 

	/**  user's GID */
	int gid;

	/**  user's supplementary gids */
	int[] gids;

	/**
	* @param machname name of client's machine
	* @param uid user's UID
	* @param gid user's GID
	* @param gids user's supplementary gids 
	*/
	public AuthUnix(String machname, int uid, int gid, int[] gids){
		this.machname = machname;
		this.uid=uid;
		this.gid=gid;
		this.gids=gids;
	}

	/**
	* getCred is used by client stub to create request credential
	* @see OpaAuth
	*/
	public OpaAuth getCred () throws XDRError {
		// The stamp is refreshed on every getCred, so each request carries the current time in
		// whole seconds, truncated to int.
		time = (int)((System.currentTimeMillis()/1000));
		XDRBuffer xdrs = new XDRBuffer();
		// The whole credential must fit in the 1024 byte encode buffer, which bounds the length of
		// machname and of gids.
		xdrs.create_encode(1024);
		// The field order here must match the decode branch of xdr exactly: time, machname, uid,
		// gid, gids.
		xdr(xdrs);
		// Flavor AUTH_UNIX, value 1, tells the receiver how to read the opaque bytes.
		return new OpaAuth(AUTH_UNIX, xdrs.getdata());
	} 

	/**
	* setCred decodes a received credential.
	* @see OpaAuth
	*/
	public void setCred(OpaAuth cred ) throws XDRError {
		XDRBuffer xdrs = new XDRBuffer();
		// Decoding overwrites every field of this object with the values carried in the received
		// credential.
		xdrs.create_decode(cred.oa_data);
		xdr(xdrs);
	}

	/**
	* XDR encodes and decodes AUTH_UNIX object
	* @see XDT
	*/
	public void xdr(XDR xdr) throws XDRError {

			// Operation 0 encodes and 1 decodes; any other value leaves the object and the stream
			// untouched.
			switch (xdr.xdr_op){
				case 0: // encode
					xdr.enc_int(time);
					xdr.enc_String(machname);
					xdr.enc_int(uid);
					xdr.enc_int(gid);
					xdr.enc_int_array(gids);
					break;
				case 1: // decode
					time=xdr.dec_int();
					machname=xdr.dec_String();
					uid=xdr.dec_int();
					gid=xdr.dec_int();
					gids=xdr.dec_int_array();
					break;
				default:
					break;
			}

		}
	
	/**
	 * Clone and getArray return null, so AuthUnix cannot be decoded as an element of an XDR array.
	 */
	public XDT Clone(){
		return null;
	}

	public XDT[] getArray(int len){
		return null;
	}

}
