/*
 * Reads typed values from an IBufferReader while counting the bytes still allowed for the current
 * frame. reset binds a reader and a byte budget and must run before any read. Every read checks
 * the budget first and deducts what it consumes; on a shortfall it sets a sticky error flag
 * instead of throwing. After that, reads return 0 or null and remainSize reports 0 until the next
 * reset. The typed readers compare a property's declared data type with the expected one and skip
 * the value on a mismatch, which keeps the stream aligned for the next property.
 */
package im.net.frame;

import java.io.UnsupportedEncodingException;

public class FrameBufferReader implements IFrameConst {
    /**
     * Sticky failure flag. It is set when a read would go past the budget or a data type cannot be
     * sized, and only reset clears it.
     */
    private boolean error;
    private IBufferReader reader;
    /**
     * Bytes still available in the current frame; each successful read subtracts its width.
     */
    private int size;
    public void reset(IBufferReader reader, int size){
        this.reader = reader;
        this.size = size;
        error = false;
    }
    /**
     * Returns 0 after an error, so a caller looping while bytes remain will stop.
     */
    public int remainSize(){
        return error ? 0 : size;
    }

    public byte directReadByte(){
        byte result = 0;
        if(!error){
            if(size >= 1){
                result = reader.readByte();
                --size;
            }
            else
                error = true;
        }

        return result;
    }

    public short directReadUint16(){
        short result = 0;
        if(!error){
            if(size >= 2){
                result = reader.readShort();
                size -= 2;
            }
            else
                error = true;
        }

        return result;
    }

    /**
     * Builds the value from single bytes, low byte first: the bytes 0x01, 0x02, 0x03 give
     * 0x030201. The 2-, 4- and 8-byte reads instead leave byte order to the IBufferReader.
     */
    public int directReadUint24(){
        int result = 0;
        if(!error){
            if(size >= 3){
                result = reader.readByte() & 0xFF;
                result |= ((reader.readByte() & 0xFF) << 8);
                result |= ((reader.readByte() & 0xFF) << 16) ;
                size -= 3;
            }
            else
                error = true;
        }

        return result;
    }

    public int directReadUint32(){
        int result = 0;
        if(!error){
            if(size >= 4){
                result = reader.readInt();
                size -= 4;
            }
            else
                error = true;
        }

        return result;
    }

    public long directReadUint64(){
        long result = 0;
        if(!error){
            if(size >= 8){
                result = reader.readLong();
                size -= 8;
            }
            else
                error = true;
        }

        return result;
    }

    /**
     * Returns a value only when dataType is exactly imDataTypeUint64. Any other type is consumed
     * through skip and 0 is returned, so a mismatched property does not shift later reads. The
     * Uint32, Uint16 and byte readers below follow the same pattern.
     */
    public long readUint64(byte dataType){
        long result = 0;
        if(dataType == IFrameConst.imDataTypeUint64)
            result = directReadUint64();
        else
            skip(dataType);
        return result;
    }

    public int readUint32(byte dataType){
        int result = 0;
        if(dataType == IFrameConst.imDataTypeUint32)
            result = directReadUint32();
        else
            skip(dataType);
        return result;
    }

    public short readUint16(byte dataType){
        short result = 0;
        if(dataType == IFrameConst.imDataTypeUint16)
            result = directReadUint16();
        else
            skip(dataType);
        return result;
    }

    public byte readByte(byte dataType){
        byte result = 0;
        if(dataType == IFrameConst.imDataTypeByte)
            result = directReadByte();
        else
            skip(dataType);
        return result;
    }

    // the high nibble of the data type gives the byte width of the length prefix
    public int readDataLen(byte dataType){
        // Widths 1 and 2 are masked to unsigned values. Any other width, including 0, sets the
        // error flag and returns 0. For example, imDataTypeShortString (0x28) reads a 2-byte
        // length.
        int strlen = 0;
        int strlenBytes = ((int)dataType & 0xF0) >> 4;
        switch (strlenBytes){
            case 1 : strlen = (int)directReadByte() & 0xFF; break;
            case 2 : strlen = (int)directReadUint16() & 0xFFFF; break;
            case 3 : strlen = directReadUint24() ; break;
            case 4 : strlen = directReadUint32() ; break;
            default:
                error = true;
                break;
        }
        return strlen;
    }

    /**
     * Decodes the bytes as UTF-8. It returns null whenever readBytes does, which covers errors and
     * also a zero length, so an empty string arrives as null.
     */
    public String readString(byte dataType){
        byte[] value = readBytes(dataType);
        if(value != null){
            try {
                return new String(value, "utf8");
            }
            catch (UnsupportedEncodingException e) { }
        }
        return null;
    }

    /**
     * A zero length returns null without setting the error flag. The body is consumed only after
     * the budget check passes.
     */
    public byte[] readBytes(byte dataType){
        if(!error){
            int strlen = readDataLen(dataType);
            if(strlen > 0){
                if(size >= strlen){
                    size -= strlen;
                    return reader.readBytes(strlen);
                }
                else
                    error = true;
            }
        }
        return null;
    }

    /**
     * The element count is the length divided by 8, so 24 bytes give 3 values; a length below 8
     * returns null.
     */
    public long[] readUint64Array(byte dataType){
        if(!error){
            int strlen = readDataLen(dataType);
            if(strlen >= 8){
                if(size >= strlen){
                    int userCount = strlen / 8;
                    long[] ls = new long[userCount];
                    for(int i = 0; i < userCount; ++i)
                        ls[i] = directReadUint64();

                    return ls;
                }
                else
                    error = true;
            }
        }
        return null;
    }

    /**
     * When the high nibble is set, the value has a length prefix and that many bytes are
     * discarded. Otherwise the low nibble indexes imPropBytes for a fixed width, and an index
     * beyond the table's seven entries sets the error flag.
     */
    public void skip(byte dataType){
        if(!error){
            int strlen = (dataType & 0xF0) != 0 ? readDataLen(dataType) : 0;
            if(strlen > 0){
                if(size >= strlen){
                    reader.readBytes(strlen);
                    size -= strlen;
                }
                else
                    error = true;
            }
            else{
                int prop = dataType & 0x0F;
                if(prop < imPropBytes.length){
                    strlen = imPropBytes[prop];
                    if(size >= strlen){
                        reader.readBytes(strlen);
                        size -= strlen;
                    }
                    else
                        error = true;
                }
                else
                    error = true;
            }
        }
    }
}
