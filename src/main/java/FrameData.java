/**
 * Holds the animation data that ImageBank.readData fills from one resource entry: regions of five
 * values, frame cells of four, and sequences of frame and duration pairs.
 */
public final class FrameData
{

    /**
     * 名称.
     */
    public String names[];

    /**
     * 区域。
     */
    public short regions[];

    /**
     * 帧单元。
     */
    public short frameCells[][];

    /**
     * 动作序列 (帧号和持续时间)。
     */
    public short sequences[][];

    /**
     * 偏移量A。
     */
    public short offsetsA[][];

    /**
     * 偏移量B。
     */
    public short offsetsB[][];

    /**
     * 帧计数。
     */
    public byte[] frameCounts;

    /**
     * 额外的。
     */
    public byte[] extras;
}
