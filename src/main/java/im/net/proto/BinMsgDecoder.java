/*
 * Decodes one received binary frame into a typed Frame object. parseData reads the command code
 * and passes the reader to the decoder for that command. Each decoder loops over the remaining
 * bytes as a run of fields, each a value-type byte, a property-id byte and a value whose size the
 * reader works out from the value type. Message and message-ack frames hold repeated items, so
 * their item fields only count after the field that opens an item.
 */
package im.net.proto;

import android.util.Log;

import im.net.IMessageAckCommand;
import im.net.IMessageCommand;
import im.net.frame.Frame;
import im.net.frame.FrameBufferReader;
import im.net.frame.FrameCheckLiveAck;
import im.net.frame.FrameFile;
import im.net.frame.FrameFileAck;
import im.net.frame.FrameLogin;
import im.net.frame.FrameLoginAck;
import im.net.frame.FrameMessage;
import im.net.frame.FrameMessageAck;
import im.net.frame.FrameMessageAckItem;
import im.net.frame.FrameMessageItem;
import im.net.frame.IFrameConst;

public class BinMsgDecoder implements IFrameConst {
	/**
	 * Reads a 32-bit field and then the 16-bit command code, then builds the frame for that code;
	 * frameFlag is not used here.
	 */
	public static Frame parseData(FrameBufferReader reader, int frameFlag) {
		FrameBufferReader fReader = reader;
		// skip the frame length / checksum field
		reader.directReadUint32();
		short type = reader.directReadUint16();
		Frame frame;
		switch (type) {
		case 101:
			frame = decodeLoginCommand(fReader);
			break;
		case 102:
			frame = decodeLoginAckCommand(fReader);
			break;
		case 103:
			// Check-live, logout and logout-ack return shared constant frames without reading a
			// body, so any fields after the code are left unread.
			frame = Frame.IMDefaultCheckLiveCommand;
			break;
		case 104:
			frame = decodeCheckLiveAckCommand(fReader);
			break;
		case 105:
			frame = Frame.IMDefaultLogoutCommand;
			break;
		case 106:
			frame = Frame.IMDefaultLogoutAckCommand;
			break;
		case 201:
			frame = decodeMessageCommand(fReader);
			break;
		case 202:
			frame = decodeMessageAckCommand(fReader);
			break;
		case 203:
			frame = decodeFileCommand(fReader);
			break;
		case 204:
			frame = decodeFileAckCommand(fReader);
			break;
		default:
			// Codes with no case, such as 300, map to one shared unknown-command frame instead of
			// failing.
			frame = Frame.IMDefaultUnknownCommand;
			break;
		}
		return frame;
	}

	/**
	 * Frame-level fields (result, node ids, ack number) can appear anywhere. Fields 33 to 37
	 * describe the item most recently opened by field 32, so the order on the wire decides which
	 * item each value goes to.
	 */
	private static Frame decodeMessageAckCommand(FrameBufferReader reader) {
		FrameMessageAck frame = new FrameMessageAck();
		FrameMessageAckItem item = null;
		// Ends only when the reader reports no bytes left. Every branch must consume its value,
		// either by reading it or by skipping it, or the next value-type byte would be misread.
		while (reader.remainSize() > 0) {
			byte valueType = reader.directReadByte();
			byte propId = reader.directReadByte();
			switch (propId) {
			case 21:
				frame.setRet(reader.readUint32(valueType));
				break;
			case 22:
				frame.setRetInfo(reader.readString(valueType));
				break;
			case 6:
				frame.setNodeUserId(reader.readUint64(valueType));
				break;
			case 15:
				frame.setNodeInstanceId(reader.readUint64(valueType));
				break;
			case 20:
				frame.setAckNo(reader.readUint64(valueType));
				break;
			case 32:
				// Opens a new item; later item fields fill this one until the next 32 arrives.
				// With 32, 34, 32, 34 on the wire, each user id goes to its own item.
				item = frame.addItem();
				item.setKey(reader.readUint64(valueType));
				break;
			case 33:
				if (!checkAckItem(reader, item, valueType, propId)) {
					// Here continue moves to the next loop pass, not just out of the switch.
					// checkAckItem has already skipped the value, so the item setter is never
					// reached with a null item.
					continue;
				}
				item.setTime(reader.readUint64(valueType));
				break;
			case 34:
				if (!checkAckItem(reader, item, valueType, propId)) {
					continue;
				}
				item.setUserId(reader.readUint64(valueType));
				break;
			case 35:
				if (!checkAckItem(reader, item, valueType, propId)) {
					continue;
				}
				item.setRecvUserId(reader.readUint64(valueType));
				break;
			case 36:
				if (!checkAckItem(reader, item, valueType, propId)) {
					continue;
				}
				item.setGroupId(reader.readUint64(valueType));
				break;
			case 37:
				if (!checkAckItem(reader, item, valueType, propId)) {
					continue;
				}
				item.setContent(reader.readString(valueType));
				break;
			default:
				// Unknown property ids are skipped by their value type, so fields added later do
				// not break decoding.
				reader.skip(valueType);
				Log.w("socket", "unknown propId: " + propId);
				break;
			}
		}

		return frame;
	}

	/**
	 * Guards item fields that arrive before any field 32. It consumes the value and returns false,
	 * so the caller drops the field rather than dereferencing a null item.
	 */
	protected static boolean checkAckItem(FrameBufferReader reader, IMessageAckCommand item, 
			byte valueType, byte propId) {
		if (item == null) {
			reader.skip(valueType);
			Log.w("socket", "no messageAckItem, propId: " + propId);
			return false;
		}
		return true;
	}

	private static Frame decodeMessageCommand(FrameBufferReader reader) {
		FrameMessage frame = new FrameMessage();
		FrameMessageItem item = null;
		while (reader.remainSize() > 0) {
			byte valueType = reader.directReadByte();
			byte propId = reader.directReadByte();
			switch (propId) {
			case 19:
				frame.setReqNo(reader.readUint64(valueType));
				break;
			case 6:
				frame.setNodeUserId(reader.readUint64(valueType));
				break;
			case 15:
				frame.setNodeInstanceId(reader.readUint64(valueType));
				break;
			// Field 31 opens a new message item and carries its type flag. Fields 32 and 35 that
			// come before any 31 are skipped through checkItem.
			case 31:
				item = frame.addItem();
				item.setTypeFlag(reader.readUint32(valueType));
				break;
			case 32:
				if (!checkItem(reader, item, valueType, propId)) {
					continue;
				}
				item.setKey(reader.readUint64(valueType));
				break;
			case 35:
				if (!checkItem(reader, item, valueType, propId)) {
					continue;
				}
				item.setRecvUserId(reader.readUint64(valueType));
				break;
			default:
				reader.skip(valueType);
				Log.w("socket", "unknown propId: " + propId);
				break;
			}
		}
		return frame;
	}

	/**
	 * Same guard as checkAckItem, for message items opened by field 31.
	 */
	protected static boolean checkItem(FrameBufferReader reader, IMessageCommand item, byte valueType,
			byte propId) {
		if (item == null) {
			reader.skip(valueType);
			Log.w("socket", "no messageItem, propId: " + propId);
			return false;
		}
		return true;
	}

	/**
	 * Flat frame with no items. Later copies of the same property overwrite earlier ones, and
	 * unknown ids are skipped without logging.
	 */
	private static Frame decodeLoginAckCommand(FrameBufferReader reader) {
		FrameLoginAck frame = new FrameLoginAck();
		while (reader.remainSize() > 0) {
			byte valueType = reader.directReadByte();
			byte propId = reader.directReadByte();
			switch (propId) {
			case 21:
				frame.setRetCode(reader.readUint32(valueType));
				break;
			case 22:
				frame.setRetInfo(reader.readString(valueType));
				break;

			case 13:
				frame.setServerId(reader.readUint64(valueType));
				break;
			case 15:
				frame.setInstanceId(reader.readUint64(valueType));
				break;
			case 8:
				frame.setToken(reader.readString(valueType));
				break;
			case 32:
				frame.setMessageKey(reader.readUint64(valueType));
				break;
			case 24:
				frame.setWaterMark(reader.readUint64(valueType));
				break;
			case 6:
				frame.setUserId(reader.readUint64(valueType));
				break;
			case 25:
				frame.setSecret(reader.readString(valueType));
				break;
			default:
				reader.skip(valueType);
				break;
			}
		}
		return frame;
	}

	/**
	 * Reads the login fields the client sends. Property 23 is not handled here and is skipped
	 * through the default branch.
	 */
	private static Frame decodeLoginCommand(FrameBufferReader reader) {
		FrameLogin login = new FrameLogin();
		while (reader.remainSize() > 0) {
			byte valueType = reader.directReadByte();
			byte propId = reader.directReadByte();
			switch (propId) {
			case 4:
				login.setOnlineStatus(reader.readByte(valueType));
				break;
			case 1:
				login.setLoginId(reader.readString(valueType));
				break;
			case 3:
				login.setTimestamp(reader.readUint64(valueType));
				break;
			case 5:
				login.setDeviceType(reader.readByte(valueType));
				break;
			case 2:
				login.setPassword(reader.readString(valueType));
				break;
			case 8:
				login.setToken(reader.readString(valueType));
				break;
			case 15:
				login.setInstanceId(reader.readUint64(valueType));
				break;
			default:
				reader.skip(valueType);
				break;
			}	
		}
		return login;
	}

	/**
	 * Property 43 carries raw file bytes, read through readBytes.
	 */
	private static Frame decodeFileCommand(FrameBufferReader reader) {
		FrameFile frame = new FrameFile();
		while (reader.remainSize() > 0) {
			byte valueType = reader.directReadByte();
			byte propId = reader.directReadByte();
			switch (propId) {
			case 21:
				frame.setRet(reader.readUint32(valueType));
				break;
			case 22:
				frame.setRetInfo(reader.readString(valueType));
				break;
			
			case 41:
				frame.setFileToken(reader.readUint64(valueType));
				break;
			case 42:
				frame.setFilePos(reader.readUint64(valueType));
				break;
			case 43:
				frame.setFileContent(reader.readBytes(valueType));
				break;

			default:
				reader.skip(valueType);
				break;
			}	
		}
		return frame;
	}

	/**
	 * Besides the result fields, it reads token, position and content size, each by its own
	 * property id.
	 */
	private static Frame decodeFileAckCommand(FrameBufferReader reader) {
		FrameFileAck frame = new FrameFileAck();
		while (reader.remainSize() > 0) {
			byte valueType = reader.directReadByte();
			byte propId = reader.directReadByte();
			switch (propId) {
			case 21:
				frame.setRet(reader.readUint32(valueType));
				break;
			case 22:
				frame.setRetInfo(reader.readString(valueType));
				break;
			case 41:
				frame.setFileToken(reader.readUint64(valueType));
				break;
			case 42:
				frame.setFilePos(reader.readUint64(valueType));
				break;
			case 44:
				frame.setFileContentSize(reader.readUint32(valueType));
				break;
			default:
				reader.skip(valueType);
				break;
			}	
		}
		return frame;
	}
	/**
	 * Only property 24 is taken; a frame with no fields leaves the watermark at the object's
	 * default.
	 */
	private static Frame decodeCheckLiveAckCommand(FrameBufferReader reader) {
		FrameCheckLiveAck ack = new FrameCheckLiveAck();
		while(reader.remainSize() > 0) {
			byte valueType = reader.directReadByte();
			byte propId = reader.directReadByte();
			
			switch (propId) {
			case 24:
				long waterMark = reader.readUint64(valueType);
				ack.setWaterMark(waterMark);
				break;
			default:
				reader.skip(valueType);
				break;
			}
		}
		return ack;

	}
}
