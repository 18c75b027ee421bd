/*
 * Plays a FrameData sequence and draws its frames with MIDP drawRegion. frameState holds the
 * current frame number, sequence id, step within the sequence and tick count. setSequence resets
 * them; paint draws the current frame and then calls advance, which counts ticks against each
 * step's duration. Each frame is a list of cells that point at regions of one image or of several,
 * and the cells' flip and rotate flags become drawRegion transforms. finished marks the tick on
 * which a sequence wraps back to its restart step.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimator
{

    /**
     * 数据.
     */
    public FrameData data;

    /**
     * 运行.
     */
    public boolean playing = true;

    /**
     * 强制显示的帧, -1 表示不强制.
     */
    private int forcedFrame = -1;

    /**
     * 数组: 当前帧, 序列, 序列中的位置, 计时.
     */
    private int[] frameState = new int[4];

    /**
     * 循环时重新开始的位置.
     */
    private int startFrame = frameState[0];

    /**
     * 最终.
     */
    public boolean finished;

    /**
     * 是否隐藏.
     */
    public boolean hidden;

    /**
     * @param dataCache 帧数据
     */
    public SpriteAnimator(FrameData dataCache)
    {
        data = dataCache;
    }

    /**
     * 切换动作序列.
     * @param id 序列
     * @param onceFrame 循环时重新开始的位置
     * @param force 是否强制重新开始
     */
    public final void setSequence(int id, int onceFrame, boolean force)
    {
        // The same id without force keeps the running animation; since frameState starts at zero,
        // setSequence(0, ..., false) on a new animator does nothing.
        if (force | id != frameState[1])
        {
            frameState[1] = id;
            frameState[3] = frameState[2] = 0;
            // Step 0's frame shows at once, and the tick count restarts so step 0 gets its full
            // duration.
            frameState[0] = frameAt(frameState[1], frameState[2]);
            finished = false;
            forcedFrame = -1;
            // With 5 steps and onceFrame 2, steps 0 and 1 play only the first time and later loops
            // run steps 2 to 4; -1 loops from step 0.
            startFrame = onceFrame;
        }
    }

    /**
     * @param id 序列
     */
    public final void setSequence(int id)
    {
        // Always restarts, and loops back to step 0.
        setSequence(id, -1, true);
    }

    public final void paint(Graphics g, Image image, int x, int y, boolean paused, boolean animate)
    {
        if (!hidden)
        {
            // A hidden sprite still advances below; it only skips drawing.
            drawFrame(g, image, x, y, forcedFrame != -1 ? forcedFrame : frameState[0], false, false);
        }
        // The frame advances only when paused is false, animate is true and no frame is forced.
        // finished is true only on the tick that wraps.
        if (!paused && forcedFrame == -1 && animate)
        {
            finished = advance();
        }
    }

    public final void paint(Graphics g, Image images[], int x, int y, boolean paused, boolean animate)
    {
        if (!hidden)
        {
            drawFrame(g, images, x, y, forcedFrame != -1 ? forcedFrame : frameState[0], false, false);
        }
        if (!paused && forcedFrame == -1 && animate)
        {
            finished = advance();
        }
    }

    /**
     * 绘制一帧.
     * @param g 画笔
     * @param image 图片
     * @param x 横坐标
     * @param y 纵坐标
     * @param frame 帧号
     * @param flipH 水平翻转
     * @param flipV 垂直翻转
     */
    public final void drawFrame(Graphics g, Image image, int x, int y, int frame, boolean flipH, boolean flipV)
    {
        short cells[] = data.frameCells[frame];
        for (int k = 0; k < cells.length; k += 4)
        {
            // Cells are four shorts: flags, region index, x offset and y offset; the region index
            // times 5 addresses the region's five values.
            int region = cells[k + 1] * 5;
            // Flag bit 1 mirrors horizontally, bit 2 vertically, bit 4 rotates; flipH and flipV
            // toggle the mirrors for the whole frame.
            int flags = cells[k] & 0xff;
            short srcX = data.regions[region + 1];
            short srcY = data.regions[region + 2];
            short srcW = data.regions[region + 3];
            short srcH = data.regions[region + 4];
            boolean mirrorH = flipH ^ (flags & 1) != 0;
            boolean mirrorV = flipV ^ (flags & 2) != 0;
            // 是否旋转
            boolean rotate = (flags & 4) != 0;
            // Flipping the whole frame mirrors each cell offset around the anchor point, e.g. x
            // 100 and offset 8 give 92.
            int destX = flipH ? x - cells[k + 2] : x + cells[k + 2];
            int destY = flipV ? y - cells[k + 3] : y + cells[k + 3];
            short drawW = rotate ? srcH : srcW;
            short drawH = rotate ? srcW : srcH;
            // Anchor 0 places the top-left corner, so a cell mirrored horizontally or rotated (but
            // not both) shifts left by its drawn width, and a vertically mirrored one shifts up by
            // its height. A 10 by 20 region rotated without mirroring has drawW 20 and left destX
            // - 20.
            int left = destX - (mirrorH ^ rotate ? drawW : 0);
            int top = destY - (mirrorV ? drawH : 0);
            int mode;
            if (rotate)
            {
                // Sprite transform codes: 5 is TRANS_ROT90, 4 TRANS_MIRROR_ROT270, 7
                // TRANS_MIRROR_ROT90 and 6 TRANS_ROT270.
                mode = (mirrorH ? 0 : 1) + (mirrorV ? 2 : 0) + 4;
            } else
            {
                // 0 is TRANS_NONE, 2 TRANS_MIRROR, 1 TRANS_MIRROR_ROT180 (a vertical flip) and 3
                // TRANS_ROT180.
                mode = (mirrorH ? 2 : 0) + (mirrorV ? 1 : 0);
            }
            try
            {
                // The region's first value, its image index, is ignored here; a failing cell is
                // logged and the remaining cells still draw.
                g.drawRegion(image, srcX, srcY, srcW, srcH, mode, left, top, 0);
            } catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }

    }

    /**
     * 从多张图片中绘制一帧.
     * @param g 画笔
     * @param images 图片
     * @param x 横坐标
     * @param y 纵坐标
     * @param frame 帧号
     * @param flipH 水平翻转
     * @param flipV 垂直翻转
     */
    public final void drawFrame(Graphics g, Image images[], int x, int y, int frame, boolean flipH, boolean flipV)
    {
        short cells[] = data.frameCells[frame];
        for (int k = 0; k < cells.length; k += 4)
        {
            int region = cells[k + 1] * 5;
            int flags = cells[k] & 0xff;
            // The region's first value picks the image; unlike the single-image version, a
            // drawRegion exception here reaches the caller.
            short imageIndex = data.regions[region];
            short srcX = data.regions[region + 1];
            short srcY = data.regions[region + 2];
            short srcW = data.regions[region + 3];
            short srcH = data.regions[region + 4];
            boolean mirrorH = flipH ^ (flags & 1) != 0;
            boolean mirrorV = flipV ^ (flags & 2) != 0;
            // 是否旋转
            boolean rotate = (flags & 4) != 0;
            int destX = flipH ? x - cells[k + 2] : x + cells[k + 2];
            int destY = flipV ? y - cells[k + 3] : y + cells[k + 3];
            short drawW = rotate ? srcH : srcW;
            short drawH = rotate ? srcW : srcH;
            int left = destX - (mirrorH ^ rotate ? drawW : 0);
            int top = destY - (mirrorV ? drawH : 0);
            int mode;
            if (rotate)
            {
                mode = (mirrorH ? 0 : 1) + (mirrorV ? 2 : 0) + 4;
            } else
            {
                mode = (mirrorH ? 2 : 0) + (mirrorV ? 1 : 0);
            }
            g.drawRegion(images[imageIndex], srcX, srcY, srcW, srcH, mode, left, top, 0);
        }

    }

    /**
     * @param id 序列
     * @param frame 序列中的位置
     * @return int 帧号
     */
    private int frameAt(int id, int frame)
    {
        // Frame numbers sit in even slots; masking with 0xff reads them as 0 to 255, so a stored
        // -1 gives 255.
        return data.sequences[id][frame << 1] & 0xff;
    }

    /**
     * 前进一个计时单位.
     * @return boolean 序列是否播完一遍
     */
    private boolean advance()
    {
        boolean wrapped = false;
        frameState[3]++;
        // With duration 3 the first two calls only count and the third moves to the next step; a
        // duration of 0 or 1 moves on at every call.
        if (frameState[3] < data.sequences[frameState[1]][(frameState[2] << 1) + 1])
        {
            return false;
        }
        frameState[2]++;
        // frameCounts holds the step count, so passing the last step wraps to startFrame, or to
        // step 0 when startFrame is -1.
        if (frameState[2] > data.frameCounts[frameState[1]] - 1)
        {
            frameState[2] = startFrame != -1 ? startFrame : 0;
            wrapped = true;
        }
        frameState[0] = frameAt(frameState[1], frameState[2]);
        // The tick count restarts only when the step changes, so each step gets its full duration.
        frameState[3] = 0;
        return wrapped;
    }
}
