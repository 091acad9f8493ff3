/*
 * Serializes an outgoing Frame into the binary wire format that BinMsgDecoder reads. encode maps
 * the frame's internal type to a writer. Each writer starts with writeHeader, which reserves
 * zeroed length and checksum slots, and then appends fields as value-type byte, property id and
 * value. Once the body is complete, encode patches the real length and an Adler-32 checksum into
 * the header. The only exceptions are the two-byte check-live forms, which are shorter than a
 * header and go out unpatched.
 */
package im.net.proto;

import im.net.ICheckLiveAck;
import im.net.frame.Frame;
import im.net.frame.FrameCheckLive;
import im.net.frame.FrameFile;
import im.net.frame.FrameFileAck;
import im.net.frame.FrameLogin;
import im.net.frame.FrameLoginAck;
import im.net.frame.FrameLogout;
import im.net.frame.FrameLogoutAck;
import im.net.frame.FrameMessage;
import im.net.frame.FrameMessageAck;
import im.net.frame.FrameMessageAckItem;
import im.net.frame.FrameMessageItem;
import im.net.frame.IFrameConst;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;

public class BinMsgEncoder implements IFrameConst {
	/**
	 * Switches on frame.type(), an internal numbering (2 to 11), not the wire command codes 101 to
	 * 204. A type with no case writes nothing, so encode returns null.
	 */
	public byte[] encode(Frame frame) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bao);
		try {
			int type = frame.type();
			switch (type) {
			case 2:
				encodeLoginCommand(os, (FrameLogin) frame);
				break;
			case 3:
				encodeLoginAckCommand(os, (FrameLoginAck) frame);
				break;
			case 4:
				encodeMessageCommand(os, (FrameMessage) frame);
				break;
			case 5:
				encodeMessageAckCommand(os, (FrameMessageAck) frame);
				break;
			case 10:
				encodeFileCommand(os, (FrameFile) frame);
				break;
			case 11:
				encodeFileAckCommand(os, (FrameFileAck) frame);
				break;
			case 6:
				encodeCheckLiveCommand(os, (FrameCheckLive) frame);
				break;
			case 7:
				encodeCheckLiveAckCommand(os, (ICheckLiveAck) frame);
				break;
			case 8:
				encodeLogoutCommand(os, (FrameLogout) frame);
				break;
			case 9:
				encodeLogoutAckCommand(os, (FrameLogoutAck) frame);
				break;
			default:
				break;
			}
		} catch (IOException e) {
			// Any write failure discards the partial output and returns null, so callers must
			// handle null.
			e.printStackTrace();
			return null;
		}

		byte[] data = null;
		if (bao.size() > 0) {
			data = bao.toByteArray();
			// Only the two-byte check-live marker reaches this, and it is sent as is. A full
			// header is 12 bytes, so patching offsets 2 to 9 would run past a shorter buffer.
			if (data.length < 12) {
				return data;
			}
			// fill in total length and Adler-32 checksum in the header
			setUint32(data, 2, data.length);
			// The length must be written first and the checksum slot must still be zero, because
			// the checksum covers the whole buffer, including both header slots.
			Adler32 adler = new Adler32();
			adler.update(data);
			long checksum = adler.getValue();
			setUint32(data, 6, checksum);
		}
		return data;
	}
	/**
	 * Writes big-endian into an existing array. For example, length 42 at offset 2 becomes 00 00
	 * 00 2A in bytes 2 to 5; a long checksum keeps only its low 32 bits.
	 */
	private void setUint32(byte[] data, int offset, long value) {
		data[offset + 0] = (byte)((value >>> 24) & 0xff);   
		data[offset + 1] = (byte)((value >>> 16) & 0xff);   
		data[offset + 2] = (byte)((value >>> 8) & 0xff);   
		data[offset + 3] = (byte)((value >>> 0) & 0xff);  
	}
	private void encodeLogoutAckCommand(DataOutputStream os, FrameLogoutAck frame) throws IOException {
		writeHeader(os, (short) 106);
	}

	private void encodeLoginCommand(DataOutputStream os, FrameLogin frame) throws IOException {
		writeHeader(os, (short) 101);
		writeString(os, (byte) 1, frame.getLoginId());
		writeString(os, (byte) 2, frame.getPassword());
		writeUint64(os, (byte) 3, frame.getTimestamp());
		writeUint64NotZero(os, (byte) 15, frame.getInstanceId());
		writeByte(os, (byte) 4, frame.getOnlineStatus());
		writeByte(os, (byte) 5, frame.getDeviceType());
		writeStringNotZero(os, (byte) 8, frame.getToken());
		writeStringNotZero(os, (byte) 23, frame.getDeviceToken());
	}

	private void encodeLoginAckCommand(DataOutputStream os, FrameLoginAck frame) throws IOException {
		writeHeader(os, (short) 102);
		writeUint32(os, (byte) 21, frame.getRetCode());
		writeStringNotZero(os, (byte) 22, frame.getRetInfo());

		writeUint64(os, (byte) 6, frame.getUserId());
		writeUint64NotZero(os, (byte) 15, frame.getInstanceId());
		writeUint64(os, (byte) 32, frame.getMessageKey());
		writeUint64NotZero(os, (byte) 13, frame.getServerId());
		writeUint64NotZero(os, (byte) 24, frame.getWaterMark());
		writeStringNotZero(os, (byte) 8, frame.getToken());
		writeStringNotZero(os, (byte) 25, frame.getSecret());
	}

	private void encodeLogoutCommand(DataOutputStream os, FrameLogout frame) throws IOException {
		writeHeader(os, (short) 105);
	}

	/**
	 * A bare two-byte marker with no header, length or checksum.
	 */
	private void encodeCheckLiveCommand(DataOutputStream os, FrameCheckLive frame) throws IOException {
		os.writeShort(-1281);
	}

	private void encodeCheckLiveAckCommand(DataOutputStream os, ICheckLiveAck frame) throws IOException {
		// A zero watermark sends the same bare marker as check-live. Otherwise a full frame is
		// sent carrying property 24.
		if (frame.getWaterMark() == 0) {
			os.writeShort(-1281);
		} else {
			writeHeader(os, (short) 104);
			writeUint64(os, (byte) 24, frame.getWaterMark());
		}
	}

	private void encodeMessageCommand(DataOutputStream os, FrameMessage frame) throws IOException {
		writeHeader(os, (short) 201);
		writeUint64NotZero(os, (byte) 19, frame.getReqNo());
		writeUint64NotZero(os, (byte) 6, frame.getNodeUserId());
		writeUint64NotZero(os, (byte) 15, frame.getNodeInstanceId());
		// For each item, field 31 is written first, because the decoder opens a new item on 31 and
		// attaches the following 32 and 35 fields to it.
		for (FrameMessageItem msg : frame.getMessages()) {
			writeUint32(os, (byte) 31, msg.getTypeFlag());
			writeUint64NotZero(os, (byte) 32, msg.getKey());
			writeUint64NotZero(os, (byte) 35, msg.getRecvUserId());
		}
	}

	private void encodeMessageAckCommand(DataOutputStream os, FrameMessageAck frame) throws IOException {
		writeHeader(os, (short) 202);
		writeUint64NotZero(os, (byte) 20, frame.getAckNo());
		writeUint32(os, (byte) 21, 0);
		writeStringNotZero(os, (byte) 22, frame.getRetInfo());
		writeUint64NotZero(os, (byte) 6, frame.getNodeUserId());
		writeUint64NotZero(os, (byte) 15, frame.getNodeInstanceId());
		

		// Field 32 leads each item, so the decoder opens the item before 34, 33 and the optional
		// fields. Zero group or receiver ids and a null content are left out.
		for (FrameMessageAckItem msg : frame.getItems()) {
			writeUint64(os, (byte) 32, msg.getKey());
			writeUint64(os, (byte) 34, msg.getUserId());
			writeUint64(os, (byte) 33, msg.getTime());
			writeUint64NotZero(os, (byte) 36, msg.getGroupId());
			writeUint64NotZero(os, (byte) 35, msg.getRecvUserId());
			writeStringNotZero(os, (byte) 37, msg.getContent());
		}
	}

	private void encodeFileCommand(DataOutputStream os, FrameFile frame) throws IOException {
		writeHeader(os, (short) 203);
		writeUint32(os, (byte) 21, 0);
		writeStringNotZero(os, (byte) 22, frame.getRetInfo());
		writeUint64(os, (byte) 41, frame.getFileToken());
		writeUint64(os, (byte) 42, frame.getFilePos());
		// Sends the first getFileContentSize bytes of the content array. A null array or a size of
		// 0 or less writes no field 43.
		writeBytes(os, (byte) 43, frame.getFileContent(),0, frame.getFileContentSize());
	}

	private void encodeFileAckCommand(DataOutputStream os, FrameFileAck frame) throws IOException {
		writeHeader(os, (short) 204);
		writeUint32(os, (byte) 21, 0);
		writeStringNotZero(os, (byte) 22, frame.getRetInfo());
		writeUint64(os, (byte) 41, frame.getFileToken());
		writeUint64(os, (byte) 42, frame.getFilePos());
		writeUint64NotZero(os, (byte) 43, frame.getFileContentSize());
	}

	private void writeByte(DataOutputStream os, byte propId, byte value) throws IOException {
		// Fixed-size scalars use value type 1 for a byte, 3 for a 32-bit int and 4 for a 64-bit
		// long, all big-endian through DataOutputStream.
		os.writeByte(1);
		os.writeByte(propId);
		os.writeByte(value);
	}

	private void writeUint32(DataOutputStream os, byte propId, int value) throws IOException {
		os.writeByte(3);
		os.writeByte(propId);
		os.writeInt(value);
	}

	private void writeUint64(DataOutputStream os, byte propId, long value) throws IOException {
		os.writeByte(4);
		os.writeByte(propId);
		os.writeLong(value);
	}

	private void writeUint64NotZero(DataOutputStream os, byte propId, long value) throws IOException {
		if (value == 0) {
			return;
		}
		writeUint64(os, propId, value);
	}

	/**
	 * Length-prefixed UTF-8 string that must not be null. An empty string writes no field at all,
	 * so the decoder never sees that property.
	 */
	private void writeString(DataOutputStream os, byte propId, String value) throws IOException {
		byte[] bytes = value.getBytes("utf8");
		int vlen = bytes.length;
		if(vlen <= 0) { 
			return; 
		}
		// The high nibble of the value type gives the width of the length prefix. For example, 5
		// bytes gives 0x18, id, 05; 200 bytes gives 0x28, id, 00 C8; more than 32767 bytes takes a
		// four-byte length.
		if (vlen <= 0x7f) {
			os.writeByte(0x18);
			os.writeByte(propId);
			os.writeByte(vlen);
		} else if (vlen <= 0x7fff) {
			os.writeByte(0x28);
			os.writeByte(propId);
			os.writeShort(vlen);
		} else {
			os.writeByte(0x48);
			os.writeByte(propId);
			os.writeInt(vlen);
		}
		os.write(bytes);
	}
	/**
	 * Same length scheme as writeString, with a different low nibble. It writes vlen bytes
	 * starting at off, and the caller must keep that range inside the array.
	 */
	private void writeBytes(DataOutputStream os, byte propId, byte[] by, int off, int vlen) throws IOException {
		if(by == null) { 
			return; 
		}
		if(vlen <= 0) { 
			return; 
		}
		if (vlen <= 0x7f) {
			os.writeByte(0x11);
			os.writeByte(propId);
			os.writeByte(vlen);
		} else if (vlen <= 0x7fff) {
			os.writeByte(0x21);
			os.writeByte(propId);
			os.writeShort(vlen);
		} else {
			os.writeByte(0x41);
			os.writeByte(propId);
			os.writeInt(vlen);
		}
		os.write(by, off, vlen);
	}

	/**
	 * Null strings are dropped here; empty ones are dropped inside writeString.
	 */
	private void writeStringNotZero(DataOutputStream os, byte propId, String value) throws IOException {
		if (value == null) {
			return;
		}
		writeString(os, propId, value);
	}

	/**
	 * Packs only the nonzero entries into one length-prefixed field. For example, {5, 0, 7} gives
	 * a count of 2 and vlen 16, so it writes 0x14, id, 16 and then the longs 5 and 7.
	 */
	protected void writeUint64ArrayNotZero(DataOutputStream os, byte propId, long[] value) throws IOException {
		if (value == null || value.length <= 0) {
			return;
		}
		int count = 0;
		for (int i = 0; i < value.length; i++) {
			if (value[i] != 0) {
				++count;
			}
		}

		if (count <= 0) {
			return;
		}

		int vlen = count * 8;
		// Stops if count * 8 is not positive, which can happen only when the int product wraps.
		if (vlen <= 0) {
			return;
		}

		if (vlen <= 0x7f) {
			os.writeByte(0x14);
			os.writeByte(propId);
			os.writeByte(vlen);
		} else if (vlen <= 0x7fff) {
			os.writeByte(0x24);
			os.writeByte(propId);
			os.writeShort(vlen);
		} else {
			os.writeByte(0x44);
			os.writeByte(propId);
			os.writeInt(vlen);
		}
		for (int i = 0; i < value.length; i++) {
			if (value[i] != 0) {
				os.writeLong(value[i]);
			}
		}
	}

	/**
	 * Lays out 12 bytes: a fixed two-byte marker, a zero length at offset 2, a zero checksum at
	 * offset 6 and the command code at offset 10. encode later fills offsets 2 and 6.
	 */
	private void writeHeader(DataOutputStream os, short commandCode) throws IOException {
		os.writeShort(-1285);
		os.writeInt(0);
		os.writeInt(0);
		os.writeShort(commandCode);
	}
}
