package zalraria.ORPC;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * XDRRecordStream is XDR over a TCP stream with record marking (RFC 5531 section 11): each record
 * goes as fragments, each behind a 4 byte mark that holds its length and, in the high bit, whether
 * it is the record's last.
 */
public class XDRRecordStream extends XDR {

	OutputStream out;
	/** the record being encoded, sent whole by end_record */
	ByteArrayOutputStream record = new ByteArrayOutputStream();
	DataInputStream in;
	/** bytes left in the fragment being decoded */
	int left;
	/** whether that fragment is the last of its record */
	boolean last = true;

	/**
	 * Starts encoding records to out.
	 */
	public void create_encode(OutputStream out) {
		this.out = out;
		xdr_op = 0;
	}

	/**
	 * Starts decoding records from in.
	 */
	public void create_decode(InputStream in) {
		this.in = new DataInputStream(in);
		xdr_op = 1;
	}

	void put(byte[] b, int off, int len) {
		record.write(b, off, len);
	}

	void get(byte[] b, int off, int len) throws XDRError {
		while (len > 0) {
			// left starts at 0 and last at true, so a get before the first begin_record fails
			// rather than read a mark.
			if (left == 0) {
				// Data ran out in the last fragment, so the record is over and the next record's
				// mark is never read as data.
				if (last) {
					throw new XDRError("XDR record ended");
				}
				nextFragment();
				continue;
			}
			int n = Math.min(len, left);
			read(b, off, n);
			off += n;
			len -= n;
			left -= n;
		}
	}

	/** Reads exactly len bytes from the stream. */
	void read(byte[] b, int off, int len) throws XDRError {
		try {
			in.readFully(b, off, len);
		} catch (IOException e) {
			throw new XDRError(e);
		}
	}

	/** Reads the mark of the next fragment. */
	void nextFragment() throws XDRError {
		byte[] mark = new byte[4];
		read(mark, 0, 4);
		// A negative first byte means the high bit is set: this is the last fragment.
		last = mark[0] < 0;
		// The high bit is masked off the length; for example 80 00 00 08 is a last fragment of 8
		// bytes.
		left = (mark[0] & 0x7f) << 24 | (mark[1] & 0xff) << 16 | (mark[2] & 0xff) << 8 | (mark[3] & 0xff);
	}

	/**
	 * On the decoder, starts a new record, first skipping what is left of the one before.
	 */
	public void begin_record() throws XDRError {
		// Skipping first keeps the stream on the next mark even when the caller read only part of
		// a record.
		end_record();
		nextFragment();
	}

	/**
	 * On the encoder, sends the record as one last fragment and flushes; on the decoder, skips
	 * what is left of the current record.
	 */
	public void end_record() throws XDRError {
		if (xdr_op == 0) {
			try {
				// Buffering the whole record lets one mark carry its exact length, with 0x80000000
				// flagging it as last.
				out.write(int_to_bytes(0x80000000 | record.size()));
				record.writeTo(out);
				out.flush();
			} catch (IOException e) {
				throw new XDRError(e);
			} finally {
				// Cleared even when the write fails, so the next record does not carry this one's
				// bytes.
				record.reset();
			}
			return;
		}
		byte[] skip = new byte[4096];
		// Reads and drops up to 4096 bytes at a time until the last fragment is used up.
		while (left > 0 || !last) {
			if (left == 0) {
				nextFragment();
			}
			int n = Math.min(left, skip.length);
			read(skip, 0, n);
			left -= n;
		}
	}
}
