/*
 * Builds message frames with LEDataOutputStream and reads them back through LEDataInputStream and
 * the server message classes. It checks that int, string and raw byte elements keep their values,
 * and that a string with a negative length ends parsing without an exception.
 */
package com.elrovo.housebot.softwareremote.Network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class SocketMessageTest
{
	@Test
	public void intStringAndRawBytesReadBackThroughTheServerMessageReader() throws Exception
	{
		// A 2013 reply as the server frames it: resource id, match, path, checksum, size, raw bytes
		SocketMessage message = new SocketMessage(SocketMessage.midServerGetFileResponse);
		message.SetElementAt(0, 7);
		message.SetElementAt(1, 0);
		message.SetElementAt(2, "Images\\pic.png");
		message.SetElementAt(3, -1234);
		message.SetElementAt(4, 3);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The serializer writes the size and elements after the id. The raw element is appended by
		// hand as type 3, length 3, then its three bytes.
		message.SerialzeToBuffer(new LEDataOutputStream(buffer));
		byte[] aRaw = {(byte) 0xFF, 0, 0x41};
		LEDataOutputStream raw = new LEDataOutputStream(buffer);
		raw.writeShort(3);
		raw.writeInt(aRaw.length);
		raw.write(aRaw);
		byte[] aFrame = buffer.toByteArray();
		// The total size counts the raw element too
		int nSize = aFrame.length;
		// The size field is bytes 4 to 7, after the 4-byte id. Only its low two bytes are
		// rewritten, which is enough for a frame this short.
		aFrame[4] = (byte) nSize;
		aFrame[5] = (byte) (nSize >> 8);

		LEDataInputStream in = new LEDataInputStream(new ByteArrayInputStream(aFrame));
		// The id is consumed first, so the reply's constructor starts reading at the size field.
		assertEquals(SocketMessage.midServerGetFileResponse, in.readInt());
		ServerGetFileResponseMessage reply = new ServerGetFileResponseMessage(in);

		assertEquals(nSize, reply.GetMessageSize());
		assertEquals(7, reply.GetIntElementAt(0));
		assertEquals("Images\\pic.png", reply.GetStringElementAt(2));
		StringBuffer szPath = new StringBuffer("old");
		// The old text "old" must be replaced by the path, not appended to.
		reply.GetElementAt(2, szPath);
		assertEquals("Images\\pic.png", szPath.toString());
		assertEquals(-1234, reply.GetIntElementAt(3));
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		// Element 5 is the raw one; its three bytes are copied to the target, and the first and
		// last are checked.
		reply.GetElementAt(5, new DataOutputStream(target), false);
		assertEquals(3, target.size());
		assertEquals((byte) 0xFF, target.toByteArray()[0]);
		assertEquals(0x41, target.toByteArray()[2]);
	}

	@Test
	public void aStringWithANegativeLengthEndsTheMessageWithoutThrowing() throws Exception
	{
		// A 2002 frame after its id: size, device 1, property 2, then a value of -1 bytes
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		LEDataOutputStream out = new LEDataOutputStream(buffer);
		// 26 counts the 4-byte id that would precede it: 4 for the id, 4 for the size, then three
		// elements of 2 plus 4 bytes.
		out.writeInt(26);
		out.writeShort(1);
		out.writeInt(1);
		out.writeShort(1);
		out.writeInt(2);
		// Type 2 with length -1, and no bytes follow, so the stream ends inside the string.
		out.writeShort(2);
		out.writeInt(-1);

		ServerPropertyChangeNotificationMessage message = new ServerPropertyChangeNotificationMessage(new LEDataInputStream(new ByteArrayInputStream(buffer.toByteArray())));
		// The constructor returns normally, and the property id read before the bad string is
		// still 2.
		assertEquals(2, message.GetPropertyID());
	}
}
