/*
 * Reads a packed resource whose index gives each named entry a 4-byte offset and length, and turns
 * entries into images or FrameData. load must run first: it reads the index and keeps the resource
 * path. Each later read reopens that resource, skips the data offset plus the entry offset, and
 * parses from there. loadImage and loadData find entries through findIndex, which compares only
 * the part after the first slash. Failures are caught and give null, except in loadImage, which
 * falls back to GameCanvas.loadImage.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageBank
{

    /**
     * 数组.
     */
    private String[] names;

    /**
     * 数组.
     */
    private byte[][] offsets;

    /**
     * 数组.
     */
    private byte[][] lengths;

    /**
     * 数据偏移量.
     */
    private int dataOffset;

    /**
     * 资源路径.
     */
    private String resourcePath;

    /**
     * 读取资源包的索引表.
     * @param path 资源路径
     * @return 资源包, 失败时为 null
     */
    public static final ImageBank load(String path)
    {
        InputStream inputstream = null;
        try
        {
            ImageBank imagebank = new ImageBank();
            imagebank.resourcePath = path;
            // getResourceAsStream returns null for a missing resource, so the read below throws
            // and load returns null; closeStream then gets null too and ignores the resulting
            // exception.
            inputstream = "".getClass().getResourceAsStream(path);
            // The index starts with a big-endian 4-byte data offset, e.g. bytes 00 00 01 00 give
            // 256; each entry offset is counted from there.
            imagebank.dataOffset = ((inputstream.read() & 0xff) << 24)
                    | ((inputstream.read() & 0xff) << 16)
                    | ((inputstream.read() & 0xff) << 8)
                    | (inputstream.read() & 0xff);
            // The entry count is one byte, so 0 to 255 entries; at end of stream read returns -1,
            // the negative array size throws, and load returns null.
            int i = inputstream.read();
            imagebank.names = new String[i];
            byte[][] nameBytes = new byte[i][];
            imagebank.offsets = new byte[i][];
            imagebank.lengths = new byte[i][];
            // First block: each entry's name, as a one-byte length followed by that many bytes.
            for (int j = 0; j < i; j++)
            {
                nameBytes[j] = new byte[inputstream.read()];
                imagebank.offsets[j] = new byte[4];
                imagebank.lengths[j] = new byte[4];
                inputstream.read(nameBytes[j]);
            }

            // Second block: one 4-byte offset per entry, in name order; names become Strings here
            // with the platform default charset.
            for (int k = 0; k < i; k++)
            {
                inputstream.read(imagebank.offsets[k]);
                imagebank.names[k] = new String(nameBytes[k]);
            }

            // Third block: one 4-byte length per entry. Offsets and lengths stay raw and are
            // decoded by readInt only when an entry is read.
            for (int l = 0; l < i; l++)
            {
                inputstream.read(imagebank.lengths[l]);
            }

            return imagebank;
        } catch (Exception exception)
        {
            exception.printStackTrace();
        } finally
        {
            closeStream(inputstream);
        }
        return null;
    }

    /**
     * 读取图片, 失败时单独加载.
     * @param name 名称
     * @return 图片
     */
    public final Image loadImage(String name)
    {
        try
        {
            // An unknown name gives index -1; readFrameBytes then fails on offsets[-1], catches it
            // and returns null, so bytes.length throws here and the fallback below runs.
            byte[] bytes = readFrameBytes(findIndex(name), 0);
            return Image.createImage(bytes, 0, bytes.length);
        } catch (Exception exception)
        {
            // Used for any failure, including entry bytes that Image.createImage cannot decode.
            return GameCanvas.loadImage(name);
        }
    }

    /**
     * 读取帧数据.
     * @param name 名称
     * @return 帧数据, 失败时为 null
     */
    public final FrameData loadData(String name)
    {
        try
        {
            // An unknown name makes readData fail on offsets[-1]; readData catches that and
            // returns null, which is passed on.
            return readData(name, findIndex(name));
        } catch (Exception exception)
        {
            return null;
        }
    }

    /**
     * 读取一项的字节; 缺少 PNG 头时补上文件头和结尾.
     */
    private byte[] readFrameBytes(int id, int offset)
    {
        InputStream inputstream = null;
        try
        {
            // Each call opens a fresh stream, so no earlier read position matters; skipping
            // dataOffset and then the entry's offset lands on the entry's first byte.
            inputstream = "".getClass().getResourceAsStream(resourcePath);
            inputstream.skip(dataOffset);
            inputstream.skip(readInt(offsets[id], 0));
            int length = readInt(lengths[id], 0);
            // The first byte is read before the branch is chosen; only the else branch copies it
            // into the result.
            int firstByte = inputstream.read();

            byte[] bytes;
            // Only offset 0 can take this branch, and with the non-short-circuit & both
            // comparisons are evaluated. When the first byte is not 137, the fixed header and
            // trailer below are added around the stored bytes.
            if (offset == 0 & firstByte != 137)
            {
                byte header[] =
                { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82 };
                byte trailer[] =
                { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
                // The result is the stored length plus 16 header and 12 trailer bytes, e.g. length
                // 100 gives 128.
                bytes = new byte[length + header.length + trailer.length];
                for (int k = 0; k < header.length; k++)
                {
                    bytes[k] = header[k];
                }

                // Stream bytes fill from index 17 to the end; the trailer loop then writes over
                // the last 12 positions, so length - 1 stream bytes remain after the header.
                for (int k = 17; k < bytes.length; k++)
                {
                    bytes[k] = (byte) inputstream.read();
                }

                for (int k = 0; k < trailer.length; k++)
                {
                    bytes[length + header.length + k] = trailer[k];
                }

            } else
            {
                // Here the stored length already counts the first byte, so the remaining length -
                // 1 bytes follow it.
                bytes = new byte[length];
                bytes[0] = (byte) firstByte;
                inputstream.read(bytes, 1, bytes.length - 1);
            }
            inputstream.close();
            return bytes;
        } catch (Exception exception)
        {
            exception.printStackTrace();
        } finally
        {
            closeStream(inputstream);
        }
        return null;
    }

    /**
     * 关闭流, 忽略错误.
     */
    private static void closeStream(InputStream inputstream)
    {
        // Also reached with null when the stream was never opened; the exception that causes is
        // ignored.
        try
        {
            inputstream.close();
        } catch (Exception exception)
        {
        }
    }

    private FrameData readData(String name, int id)
    {
        DataInputStream datainputstream = null;
        try
        {
            FrameData data = new FrameData();
            // An entry is nine header values, then names, regions, frames and sequences, read in
            // this fixed order.
            datainputstream = new DataInputStream("".getClass().getResourceAsStream(resourcePath));
            datainputstream.skip(dataOffset);
            datainputstream.skip(readInt(offsets[id], 0));
            // Header values of type 0 are one unsigned byte and those of type 1 an unsigned short.
            // The *Type values pick the width readPacked uses for later fields: 0 a byte, 1 a
            // short, anything else an int.
            int nameCount = readPacked(datainputstream, 0, true);
            int regionType = readPacked(datainputstream, 0, true);
            int regionCount = readPacked(datainputstream, 1, true);
            int offsetType = readPacked(datainputstream, 0, true);
            int frameCount = readPacked(datainputstream, 1, true);
            int cellType = readPacked(datainputstream, 0, true);
            int sequenceFrameType = readPacked(datainputstream, 0, true);
            int sequenceCount = readPacked(datainputstream, 1, true);
            int extraType = readPacked(datainputstream, 0, true);
            data.names = new String[nameCount];
            for (int i = 0; i < data.names.length; i++)
            {
                data.names[i] = datainputstream.readUTF();
            }

            // Each region takes five consecutive values; SpriteAnimator reads them as image index,
            // x, y, width and height.
            data.regions = new short[regionCount * 5];
            for (int i = 0; i < regionCount * 5; i++)
            {
                data.regions[i] = (short) readPacked(datainputstream, regionType, true);
                // Only an entry requested as exactly kuai.bin, with no path prefix, has its region
                // values remapped through mapKey; a stored 24, for example, becomes 34.
                if (name.equals("kuai.bin"))
                {
                    data.regions[i] = (short) mapKey(data.regions[i]);
                }
            }

            data.frameCells = new short[frameCount][];
            data.offsetsA = new short[frameCount][];
            data.offsetsB = new short[frameCount][];
            for (int i = 0; i < frameCount; i++)
            {
                // A signed byte: a nonzero high nibble means four offsetsA values follow and a
                // nonzero low nibble four offsetsB values; a set that is absent stays all zero.
                int flags = readPacked(datainputstream, 0, false);
                data.offsetsA[i] = new short[4];
                data.offsetsB[i] = new short[4];
                if ((flags >> 4 & 0xff) > 0)
                {
                    for (int k = 0; k < 4; k++)
                    {
                        data.offsetsA[i][k] = (short) readPacked(datainputstream, offsetType, false);
                    }

                }
                if ((flags & 0xf) > 0)
                {
                    for (int k = 0; k < 4; k++)
                    {
                        data.offsetsB[i][k] = (short) readPacked(datainputstream, offsetType, false);
                    }

                }
                // Each cell is four values: an unsigned-byte flag word, then region index and x
                // and y offsets in the signed cellType width.
                int cellCount = readPacked(datainputstream, 1, true);
                data.frameCells[i] = new short[cellCount * 4];
                for (int j = 0; j < cellCount * 4; j++)
                {
                    if (j % 4 == 0)
                    {
                        data.frameCells[i][j] = (short) readPacked(datainputstream, 0, true);
                    } else
                    {
                        data.frameCells[i][j] = (short) readPacked(datainputstream, cellType, false);
                    }
                }

            }

            data.sequences = new short[sequenceCount][];
            data.frameCounts = new byte[sequenceCount];
            data.extras = new byte[sequenceCount * 4];
            for (int i = 0; i < sequenceCount; i++)
            {
                // The step count is read as a signed short and also kept as a byte in frameCounts,
                // which SpriteAnimator checks to find a sequence's end.
                int length = readPacked(datainputstream, 1, false);
                data.frameCounts[i] = (byte) length;
                data.sequences[i] = new short[length * 2];
                for (int j = 0; j < length; j++)
                {
                    // Steps are stored as pairs: the frame number in the even slot and the
                    // duration, a signed byte, in the odd slot.
                    data.sequences[i][j * 2] = (short) readPacked(datainputstream, sequenceFrameType, false);
                    data.sequences[i][j * 2 + 1] = (short) readPacked(datainputstream, 0, false);
                }

                // A marker byte: nonzero means four extra values follow; otherwise this sequence's
                // four slots in extras stay zero.
                if (readPacked(datainputstream, 0, false) != 0)
                {
                    for (int k = 0; k < 4; k++)
                    {
                        data.extras[i * 4 + k] = (byte) readPacked(datainputstream, extraType, false);
                    }

                }
            }
            // 关闭流
            datainputstream.close();
            // 进行垃圾回收
            System.gc();
            return data;
        } catch (Exception exception)
        {
        } finally
        {
            closeStream(datainputstream);
        }
        return null;
    }

    /**
     * 将原值按固定规则映射为新的值.
     * @param aByte 原值
     * @return 映射后的值, 无对应规则时为 0
     */
    public final static int mapKey(short aByte)
    {
        // Cases are tested in order and the first match wins: 0 counts as a multiple of 14 and
        // gives 0, 36 gives 49 before the multiple-of-12 rule is reached, and 84 gives 114 through
        // the rule for 14. A value that matches no case gives 0.
        int result = 0;
        if (aByte % 14 == 0)
        {
            // For example 28 becomes 38, and -14 becomes -19.
            result = (aByte / 14) * 19;
        } else if (aByte == 11)
        {
            result = 15;
        } else if (aByte == 3)
        {
            result = 4;
        } else if (aByte == 5)
        {
            result = 7;
        } else if (aByte == 7)
        {
            result = 10;
        } else if (aByte == 16)
        {
            result = 22;
        } else if (aByte == 53)
        {
            result = 72;
        } else if (aByte == 36)
        {
            result = 49;
        } else if (aByte == 52 || aByte == 68)
        {
            // 52 gives 1 * 22 + 49 = 71, and 68 gives 2 * 22 + 49 = 93.
            result = ((aByte - 36) / 16) * 22 + 49;
        } else if (aByte % 12 == 0)
        {
            // For example 24 becomes 34 and 48 becomes 68.
            result = (aByte / 12) * 17;
        } else if (aByte == 77)
        {
            result = 104;
        } else if (aByte == 62)
        {
            result = 84;
        } else if (aByte == 69)
        {
            result = 93;
        } else if (aByte == 76)
        {
            result = 103;
        } else if (aByte == 71)
        {
            result = 96;
        } else if (aByte == 80)
        {
            result = 109;
        }
        return result;
    }

    /**
     * 按类型读取一个数值: 0 为字节, 1 为短整数, 其他为整数.
     */
    private static int readPacked(DataInputStream dis, int type, boolean unsigned) throws IOException
    {
        // Type 0 reads one byte (0..255 when unsigned is set, else -128..127). Type 1 reads two
        // bytes the same way. Any other type reads four bytes and ignores unsigned.
        if (type == 0)
        {
            if (unsigned)
            {
                return dis.readUnsignedByte();
            } else
            {
                return dis.readByte();
            }
        }
        if (type == 1)
        {
            if (unsigned)
            {
                return dis.readUnsignedShort();
            } else
            {
                return dis.readShort();
            }
        } else
        {
            return dis.readInt();
        }
    }

    /**
     * 按名称 (去掉第一个 '/' 之前的部分) 查找索引.
     * @param name 名称
     * @return 索引, 找不到时为 -1
     */
    private int findIndex(String name)
    {
        // For img/a.png only a.png is compared; for a/b/c only the first slash counts, which
        // leaves b/c.
        int j = name.indexOf(47);
        int i = j == -1 ? 0 : j + 1;
        // If names repeat, the first matching entry is returned.
        for (int k = 0; k < names.length; k++)
        {
            if (name.substring(i, name.length()).equals(names[k]))
            {
                return k;
            }
        }

        return -1;
    }

    /**
     * 以大端序读取四个字节的整数.
     */
    public final static int readInt(byte bytes[], int i)
    {
        // For example bytes 0, 0, 1, 2 give 258; the 0xff masks stop negative bytes from
        // sign-extending.
        return ((bytes[i] & 0xff) << 24) | ((bytes[i + 1] & 0xff) << 16) | ((bytes[i + 2] & 0xff) << 8)
                | (bytes[i + 3] & 0xff);
    }
}
