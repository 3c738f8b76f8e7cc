/*
 * Checks the XDR codecs without a network. One test round-trips values through a buffer and checks
 * the padding, one checks the errors for over-bound lengths and a full buffer, and one checks that
 * a record stream is read across fragments and that an unread rest is skipped.
 */
package zalraria.ORPC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import org.junit.Test;

public class XDRTest {

	@Test
	public void valuesRoundTripWithPadding() throws XDRError {
		XDRBuffer xdr = new XDRBuffer(100);
		xdr.enc_int(-2);
		xdr.enc_String("hello");
		xdr.enc_int_array(new int[] { 1, 27 });
		xdr.enc_bytes(new byte[] { 9 }, 1);
		byte[] data = xdr.getdata();
		// 4 for the int, 12 for "hello" (length, 5 bytes, 3 pad), 12 for the array (count and two
		// ints) and 8 for the one-byte opaque (length, byte, 3 pad).
		assertEquals(4 + 12 + 12 + 8, data.length);
		assertArrayEquals(new byte[] { 0, 0, 0, 5, 'h', 'e', 'l', 'l', 'o', 0, 0, 0 }, Arrays.copyOfRange(data, 4, 16));
		xdr.create_decode(data);
		assertEquals(-2, xdr.dec_int());
		assertEquals("hello", xdr.dec_String());
		assertArrayEquals(new int[] { 1, 27 }, xdr.dec_int_array());
		assertArrayEquals(new byte[] { 9 }, xdr.dec_bytes(1));
	}

	@Test
	public void lengthsOverTheirBoundAndAFullBufferAreErrors() throws XDRError {
		XDRBuffer xdr = new XDRBuffer(8);
		assertThrows(XDRError.class, () -> xdr.enc_bytes(new byte[3], 2));
		// Length, 3 bytes and 1 pad fill all 8 bytes, so the next enc_int finds the buffer full.
		xdr.enc_bytes(new byte[3], 3);
		assertThrows(XDRError.class, () -> xdr.enc_int(1));
		xdr.create_decode(xdr.getdata());
		assertThrows(XDRError.class, () -> xdr.dec_bytes(2));
	}

	@Test
	public void recordsAreReadAcrossFragmentsAndTheirRestIsSkipped() throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		// A fragment of 4 bytes without the last bit, then a last fragment of 8 bytes.
		out.writeInt(4);
		out.writeInt(1);
		out.writeInt(0x80000008);
		out.writeInt(2);
		out.writeInt(3);
		XDRRecordStream encoder = new XDRRecordStream();
		encoder.create_encode(stream);
		encoder.enc_int(4);
		encoder.end_record();

		XDRRecordStream decoder = new XDRRecordStream();
		decoder.create_decode(new ByteArrayInputStream(stream.toByteArray()));
		decoder.begin_record();
		assertEquals(1, decoder.dec_int());
		assertEquals(2, decoder.dec_int());
		// Skips the unread 3 and starts the record that encoder wrote.
		decoder.begin_record();
		assertEquals(4, decoder.dec_int());
		assertThrows(XDRError.class, decoder::dec_int);
	}
}
