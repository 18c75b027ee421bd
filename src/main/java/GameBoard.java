/*
 * Runs a two-sided match of falling bubble pairs: the player's field on the left, a computer
 * opponent's on the right, each a 12-row by 6-column byte grid. All game state is static and
 * indexed by side (0 player, 1 computer). update() is called once per tick and moves each side
 * from FALLING (the pair drops a row), through RESOLVING (loose bubbles settle one row per tick,
 * groups pop, grey bubbles arrive), to spawning its next pair. Pops send grey bubbles to the other
 * side. The computer plans a place with aim() at each spawn and steers towards it one step per
 * tick. A taken spawn cell ends the match, after which update() counts END_TICKS and then leaves
 * for screen 14 or screen 3.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对战面板: 左边是玩家的区域, 右边是电脑的区域.
 */
public final class GameBoard {
    /**
     * 玩家能否操作泡泡.
     */
    public static boolean acceptingInput;

    /**
     * 玩家得分.
     */
    public static int score;

    /**
     * 列数, 行数, 格子大小.
     */
    private static final int COLUMNS = 6;

    /**
     * Rows grow downward, so row 0 is the top and row 11 the bottom that pairs land on.
     */
    private static final int ROWS = 12;

    /**
     * A field is 6 * 19 = 114 by 12 * 19 = 228 pixels, so the left field spans x 4..117 and the
     * right one, drawn from 4 + 118 = 122, spans 122..235.
     */
    private static final int CELL = 19;

    /**
     * 区域顶端.
     */
    private static final int FIELD_Y = 90;

    /**
     * 灰色泡泡.
     */
    private static final byte GREY = 5;

    /**
     * 泡泡下落一行的计时.
     */
    private static final int FALL_TICKS = 6;

    /**
     * 结果显示的计时 (约两秒).
     */
    private static final int END_TICKS = 25;

    /**
     * 一方的状态: 等待, 下落, 消除.
     */
    private static final byte IDLE = 0;

    /**
     * Only a FALLING side has a live pair: input, drawing of the pair and the drop step all check
     * for this state first.
     */
    private static final byte FALLING = 1;

    /**
     * RESOLVING lasts several ticks, because resolve() does one settle step or one pop per call
     * and spawns only when neither changes the field.
     */
    private static final byte RESOLVING = 2;

    /**
     * 第二个泡泡相对轴心的方向: 上, 右, 下, 左.
     */
    private static final int[] DX = {0, 1, 0, -1};

    /**
     * Direction d puts the second bubble at (x + DX[d], y + DY[d]); up is -1 because rows grow
     * downward. pop() and near() reuse the same four offsets as neighbour steps.
     */
    private static final int[] DY = {-1, 0, 1, 0};

    /**
     * 格子 [方][行][列], 0 为空, 1 到 4 为颜色, 5 为灰色.
     */
    private static byte[][][] cells = new byte[2][ROWS][COLUMNS];

    /**
     * 状态.
     */
    private static byte[] state = new byte[2];

    /**
     * 泡泡对: 轴心的列和行, 方向, 两个颜色.
     */
    private static int[] pairX = new int[2];

    /**
     * The pivot's row. With direction 0 the second bubble is one row above it, so right after
     * spawn it sits at row -1, above the field.
     */
    private static int[] pairY = new int[2];

    /**
     * An index into DX and DY, kept in 0..3 by the & 3 in turn().
     */
    private static int[] pairDir = new int[2];

    /**
     * [side][0] is the pivot's colour and [side][1] the second bubble's, each 1..4 as set by
     * spawn().
     */
    private static byte[][] pairColors = new byte[2][2];

    /**
     * 下落计时.
     */
    private static int[] fallTimer = new int[2];

    /**
     * 是否加速.
     */
    private static boolean[] fast = new boolean[2];

    /**
     * 连锁次数.
     */
    private static int[] chain = new int[2];

    /**
     * 等待落下的灰色泡泡.
     */
    private static int[] pendingGrey = new int[2];

    /**
     * 电脑的目标列和方向.
     */
    private static int targetX;

    /**
     * Written only by aim() and read only by steer(); both concern side 1 alone.
     */
    private static int targetDir;

    /**
     * 输的一方, -1 表示未结束.
     */
    private static int loser = -1;

    /**
     * 结束计时.
     */
    private static int endTimer;

    /**
     * 字体.
     */
    private Font font;

    /**
     * 资源包.
     */
    private ImageBank bank;

    /**
     * 泡泡绘制.
     */
    private SpriteAnimator bubbles;

    /**
     * 人物动画: 玩家, 电脑, 选择界面.
     */
    private SpriteAnimator[] roles;

    /**
     * Driven only by drawPreview and resetPreview, so its sequence state never disturbs the two
     * in-game role animators.
     */
    private SpriteAnimator preview;

    /**
     * 图片.
     */
    private Image bubbleImage;

    /**
     * Each image stays null until first drawn and its getter reloads it after a release method
     * drops it.
     */
    private Image roleImage;

    /**
     * A strip of ten equal-width digit glyphs, 0 to 9 from left to right, as drawNumber cuts it.
     */
    private Image numberImage;

    /**
     * @param font1 字体
     */
    public GameBoard(Font font1) {
        // The bank is opened once here; kuai.bin frames draw the bubbles and role.bin frames drive
        // all three character animators.
        font = font1;
        bank = ImageBank.load("/bank.dat");
        bubbles = new SpriteAnimator(bank.loadData("kuai.bin"));
        FrameData roleData = bank.loadData("role.bin");
        roles = new SpriteAnimator[]{new SpriteAnimator(roleData), new SpriteAnimator(roleData)};
        preview = new SpriteAnimator(roleData);
        reset();
    }

    /**
     * Player input acts only on a falling pair, and turn() or shift() quietly refuse a move that
     * would overlap a bubble or leave the field.
     */
    public static final void rotate() {
        if (state[0] == FALLING) {
            turn(0);
        }
    }

    public static final void moveLeft() {
        if (state[0] == FALLING) {
            shift(0, -1);
        }
    }

    public static final void moveRight() {
        if (state[0] == FALLING) {
            shift(0, 1);
        }
    }

    public final void resetPreview() {
        // Sequence 0 restarts here; a different character restarts when drawPreview switches to it.
        preview.setSequence(0);
    }

    public final void setCharacter(int character) {
        // 0 is the man and 1 the woman; the opponent plays the other one.
        roles[0].setSequence(character);
        roles[1].setSequence(1 - character);
    }

    /**
     * reset() clears both fields first, so the first spawn of each side always finds row 0 of
     * column 2 empty and cannot end the match.
     */
    public final void startGame() {
        reset();
        spawn(0);
        spawn(1);
        acceptingInput = true;
    }

    /**
     * Only the player's flag is set, and spawn() clears it, so acceleration lasts for the current
     * pair only.
     */
    public final void accelerate() {
        fast[0] = true;
    }

    /**
     * Pair positions, chain counts and fast flags are left alone, because spawn() sets them before
     * any pair is used and IDLE sides draw no pair.
     */
    public final void reset() {
        for (int side = 0; side < 2; side++) {
            for (int y = 0; y < ROWS; y++) {
                for (int x = 0; x < COLUMNS; x++) {
                    cells[side][y][x] = 0;
                }
            }
            state[side] = IDLE;
            pendingGrey[side] = 0;
        }
        score = 0;
        loser = -1;
        endTimer = 0;
        acceptingInput = false;
    }

    public final void update() {
        if (loser != -1) {
            // The result stays on screen for about two seconds before the game leaves.
            if (++endTimer == END_TICKS) {
                // The board is reset only on the way to screen 3; on the way to screen 14 it is
                // left as it stands.
                if (GameCanvas.isHighScore(score)) {
                    GameCanvas.setScreen((byte) 14);
                } else {
                    reset();
                    GameCanvas.setScreen((byte) 3);
                }
            }
            return;
        }
        // The loop stops as soon as a side loses, so when the player tops out, the computer does
        // not move on that tick.
        for (int side = 0; (side < 2) && (loser == -1); side++) {
            if (state[side] == FALLING) {
                // The computer takes a steering step on every falling tick, not only on the ticks
                // its pair drops.
                if (side == 1) {
                    steer();
                }
                fallTimer[side]++;
                // A fast pair drops every tick; otherwise fallTimer counts 1..6 and the drop
                // happens on the sixth tick, then counting starts again from 0.
                if (fast[side] || (fallTimer[side] >= FALL_TICKS)) {
                    fallTimer[side] = 0;
                    // A pair that cannot go down lands where it is on that same tick, with no
                    // delay in which it could still be moved.
                    if (fits(side, pairX[side], pairY[side] + 1, pairDir[side])) {
                        pairY[side]++;
                    } else {
                        land(side);
                    }
                }
            } else if (state[side] == RESOLVING) {
                resolve(side);
            }
        }
        // Recomputed every tick, so input is open only while the match runs and the player's pair
        // is falling.
        acceptingInput = (loser == -1) && (state[0] == FALLING);
    }

    public final void draw(Graphics g) {
        GameCanvas.clearScreen(g, 0x102040);
        for (int side = 0; side < 2; side++) {
            // Side 0 is drawn from x 4 and side 1 from x 122.
            int left = 4 + (side * 118);
            g.setColor(0x000000);
            g.fillRect(left, FIELD_Y, COLUMNS * CELL, ROWS * CELL);
            for (int y = 0; y < ROWS; y++) {
                for (int x = 0; x < COLUMNS; x++) {
                    drawBubble(g, side, x, y, cells[side][y][x]);
                }
            }
            // The pair stays outside cells until land(), so it is drawn separately on top of the
            // field.
            if (state[side] == FALLING) {
                drawBubble(g, side, pairX[side], pairY[side], pairColors[side][0]);
                drawBubble(g, side, pairX[side] + DX[pairDir[side]], pairY[side] + DY[pairDir[side]], pairColors[side][1]);
            }
            roles[side].paint(g, getRoleImage(), side == 0 ? 4 : 181, 2, false, true);
        }
        // Only the player's score is kept and shown.
        drawNumber(g, score, 84, 8);
        // drawNumber leaves a clip one glyph wide, so the clip is reset before the result banner
        // is drawn.
        GameCanvas.resetFullClip(g);
        if (loser != -1) {
            g.setColor(0x000000);
            // The banner is 10 pixels taller than one line of the font, with the text anchored at
            // its top centre.
            g.fillRect(40, 140, 160, GameCanvas.fontHeight(font) + 10);
            g.setColor(0xFFFFFF);
            g.setFont(font);
            // "You won!" or "The computer won!"
            g.drawString(loser == 1 ? "\u4f60\u8d62\u4e86\uff01" : "\u7535\u8111\u8d62\u4e86\uff01", 120, 145, 17);
        }
    }

    public final void drawPreview(Graphics g, int x, int y, int option) {
        // An unforced switch keeps the running animation and restarts only for another character.
        preview.setSequence(option, -1, false);
        preview.paint(g, getRoleImage(), x, y, false, true);
    }

    public final void drawNumber(Graphics g, int value, int x, int y) {
        String digits = String.valueOf(value);
        Image image = getNumberImage();
        // One glyph's width: for a strip 120 pixels wide this gives 12.
        int width = image.getWidth() / 10;
        for (int i = 0; i < digits.length(); i++) {
            // Each digit is cut from the strip of ten with a clip of its own.
            g.setClip(x + (i * width), y, width, image.getHeight());
            // Shifting the strip left by digit * width puts that digit's glyph under the clip;
            // with width 12, the digit 3 is drawn 36 pixels left of its slot.
            g.drawImage(image, x + (i * width) - ((digits.charAt(i) - '0') * width), y, 0);
        }
    }

    /**
     * These methods drop only the references; the getters load each image from the bank again on
     * its next use.
     */
    public final void releaseChooseImages() {
        roleImage = null;
        System.gc();
    }

    public final void releaseMenuImages() {
        bubbleImage = null;
        roleImage = null;
        System.gc();
    }

    public final void releaseListImages() {
        numberImage = null;
        System.gc();
    }

    private Image getBubbleImage() {
        if (bubbleImage == null) {
            bubbleImage = bank.loadImage("kuai.png");
        }
        return bubbleImage;
    }

    private Image getRoleImage() {
        if (roleImage == null) {
            roleImage = bank.loadImage("role.png");
        }
        return roleImage;
    }

    private Image getNumberImage() {
        if (numberImage == null) {
            // Not in the bank, so the bank falls back to the loose file.
            numberImage = bank.loadImage("/number.png");
        }
        return numberImage;
    }

    private void drawBubble(Graphics g, int side, int x, int y, byte colour) {
        // Rows above the field are not drawn; frame n - 1 is colour n.
        if ((colour != 0) && (y >= 0)) {
            bubbles.drawFrame(g, getBubbleImage(), 4 + (side * 118) + (x * CELL), FIELD_Y + (y * CELL), colour - 1, false, false);
        }
    }

    private static boolean isFree(int side, int x, int y) {
        // Rows above the top are open, so a new pair can turn there.
        return (x >= 0) && (x < COLUMNS) && (y < ROWS) && ((y < 0) || (cells[side][y][x] == 0));
    }

    private static boolean inField(int x, int y) {
        return (x >= 0) && (x < COLUMNS) && (y >= 0) && (y < ROWS);
    }

    /**
     * Checks both bubbles of a pair with pivot (x, y) and direction dir; every move, turn and drop
     * of a pair passes through this test.
     */
    private static boolean fits(int side, int x, int y, int dir) {
        return isFree(side, x, y) && isFree(side, x + DX[dir], y + DY[dir]);
    }

    // Turns the second bubble clockwise around the pivot
    private static boolean turn(int side) {
        // The & 3 wraps direction 3, left, back to 0, up.
        int dir = (pairDir[side] + 1) & 3;
        if (!fits(side, pairX[side], pairY[side], dir)) {
            // A blocked turn is simply refused with no sideways nudge, so at column 0 the turn to
            // direction 3 always fails.
            return false;
        }
        pairDir[side] = dir;
        return true;
    }

    /**
     * Returns false and leaves the pair where it is when the place one column over is blocked.
     */
    private static boolean shift(int side, int dx) {
        if (!fits(side, pairX[side] + dx, pairY[side], pairDir[side])) {
            return false;
        }
        pairX[side] += dx;
        return true;
    }

    // A new pair: pivot at the top of column 2, the second bubble above it
    private static void spawn(int side) {
        // The match is lost when the spawn cell itself is taken; row -1 is always free, so the
        // second bubble never blocks a spawn.
        if (cells[side][0][2] != 0) {
            loser = side;
            state[side] = IDLE;
            acceptingInput = false;
            return;
        }
        pairX[side] = 2;
        pairY[side] = 0;
        pairDir[side] = 0;
        // randomInt includes both ends, so pair colours are 1..4 and never grey.
        pairColors[side][0] = (byte) GameCanvas.randomInt(1, 4);
        pairColors[side][1] = (byte) GameCanvas.randomInt(1, 4);
        fallTimer[side] = 0;
        fast[side] = false;
        state[side] = FALLING;
        if (side == 1) {
            // The computer plans its whole move as soon as its pair appears, from the field as it
            // stands at that moment.
            aim();
        }
    }

    private static void land(int side) {
        // A bubble still above the top when the pair lands is lost.
        int x2 = pairX[side] + DX[pairDir[side]];
        int y2 = pairY[side] + DY[pairDir[side]];
        if (pairY[side] >= 0) {
            cells[side][pairY[side]][pairX[side]] = pairColors[side][0];
        }
        if (y2 >= 0) {
            cells[side][y2][x2] = pairColors[side][1];
        }
        // The chain count starts again for every landed pair and each pop while resolving raises
        // it by one.
        chain[side] = 0;
        state[side] = RESOLVING;
    }

    /**
     * 每次计时: 让悬空的泡泡下落一行, 或消除一次, 或放出新的泡泡对.
     */
    private static void resolve(int side) {
        // Gravity comes first: no group is tested while anything is still falling, so a chain pops
        // one step at a time.
        if (settle(side)) {
            return;
        }
        int popped = pop(side);
        if (popped > 0) {
            chain[side]++;
            if (side == 0) {
                // Four bubbles at chain step 1 score 4 * 10 * 1 = 40; four more at step 2 score
                // 80.
                score += popped * 10 * chain[side];
            }
            // A pop always clears at least four bubbles, so each pop sends popped - 3 grey
            // bubbles: four send one, five send two. The computer's pops send grey to the player
            // in the same way.
            pendingGrey[1 - side] += popped - 3;
            return;
        }
        // Grey bubbles sent by the other side drop into random columns before the next pair.
        for (; pendingGrey[side] > 0; pendingGrey[side]--) {
            int x = GameCanvas.randomInt(0, COLUMNS - 1);
            // Each grey lands on the lowest free row of its column; a full column takes none, yet
            // the pending count is used up either way.
            int y = restRow(side, x);
            if (y >= 0) {
                cells[side][y][x] = GREY;
            }
        }
        // This spawn can end the match, including when the grey bubbles just dropped have filled
        // the spawn cell.
        spawn(side);
    }

    private static boolean settle(int side) {
        boolean moved = false;
        // Working upwards moves every loose bubble one row per tick.
        for (int y = ROWS - 2; y >= 0; y--) {
            for (int x = 0; x < COLUMNS; x++) {
                if ((cells[side][y][x] != 0) && (cells[side][y + 1][x] == 0)) {
                    cells[side][y + 1][x] = cells[side][y][x];
                    cells[side][y][x] = 0;
                    moved = true;
                }
            }
        }
        // True while anything moved, which keeps resolve() in its gravity step until the field is
        // settled.
        return moved;
    }

    /**
     * 消除四个以上相连的同色泡泡和与它们相邻的灰色泡泡.
     * @return 消除的数量
     */
    private static int pop(int side) {
        // Works on the side's grid in place.
        byte[][] c = cells[side];
        // seen covers all colours, so each coloured bubble is searched as part of exactly one
        // group.
        boolean[][] seen = new boolean[ROWS][COLUMNS];
        boolean[][] marked = new boolean[ROWS][COLUMNS];
        // A queue big enough for the whole field: the breadth-first search appends at size while
        // reading at next.
        int[] group = new int[ROWS * COLUMNS];
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLUMNS; x++) {
                if (seen[y][x] || (c[y][x] == 0) || (c[y][x] == GREY)) {
                    continue;
                }
                // Gathers the group joined to this bubble as y * COLUMNS + x.
                seen[y][x] = true;
                group[0] = (y * COLUMNS) + x;
                int size = 1;
                for (int next = 0; next < size; next++) {
                    for (int d = 0; d < 4; d++) {
                        int nx = (group[next] % COLUMNS) + DX[d];
                        int ny = (group[next] / COLUMNS) + DY[d];
                        // Only bubbles of the start bubble's colour join; grey never starts a
                        // group and never joins one.
                        if (inField(nx, ny) && !seen[ny][nx] && (c[ny][nx] == c[y][x])) {
                            seen[ny][nx] = true;
                            group[size++] = (ny * COLUMNS) + nx;
                        }
                    }
                }
                // For groups of three or fewer the loop condition fails at once and nothing is
                // marked.
                for (int i = 0; (size >= 4) && (i < size); i++) {
                    marked[group[i] / COLUMNS][group[i] % COLUMNS] = true;
                }
            }
        }
        int popped = 0;
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLUMNS; x++) {
                boolean greyHit = false;
                // Only grey cells look at their neighbours; a grey cell is hit when it touches a
                // marked coloured bubble.
                for (int d = 0; (c[y][x] == GREY) && (d < 4); d++) {
                    int nx = x + DX[d];
                    int ny = y + DY[d];
                    greyHit |= inField(nx, ny) && marked[ny][nx] && (c[ny][nx] != GREY);
                }
                if (greyHit) {
                    // -GREY marks the hit cell for the clearing pass; greys are tested only
                    // against marked cells, so a hit does not spread from one grey to the next.
                    c[y][x] = -GREY;
                }
            }
        }
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLUMNS; x++) {
                // Marked groups and hit greys are cleared together and counted: a group of four
                // plus one touching grey gives 5.
                if (marked[y][x] || (c[y][x] == -GREY)) {
                    c[y][x] = 0;
                    popped++;
                }
            }
        }
        return popped;
    }

    /**
     * 电脑选择列和方向: 让泡泡对挨着最多同色泡泡, 相同时随机.
     */
    private static void aim() {
        // Starting below 0 makes the first candidate win even when it touches nothing.
        int best = -1;
        int ties = 0;
        for (int dir = 0; dir < 4; dir++) {
            for (int x = 0; x < COLUMNS; x++) {
                int x2 = x + DX[dir];
                // Horizontal placements whose second bubble would leave the field are skipped;
                // vertical placements always pass this check.
                if ((x2 < 0) || (x2 >= COLUMNS)) {
                    continue;
                }
                // Each bubble is scored at the row it would rest on in its own column, so the two
                // columns of a horizontal pair are looked up separately.
                int y = restRow(1, x);
                int y2 = restRow(1, x2);
                // A vertical pair stacks in one column, the lower bubble on the rest row.
                if (dir == 0) {
                    y2 = y - 1;
                } else if (dir == 2) {
                    y = y2 - 1;
                }
                // near() finds no neighbours for a row above the top, so a place in a full column
                // scores 0.
                int value = near(x, y, pairColors[1][0]) + near(x2, y2, pairColors[1][1]);
                if (value > best) {
                    best = value;
                    ties = 1;
                    targetX = x;
                    targetDir = dir;
                } else if ((value == best) && (GameCanvas.randomInt(1, ++ties) == 1)) {
                    targetX = x;
                    targetDir = dir;
                }
            }
        }
    }

    // The lowest free row of a column, -1 when it is full
    private static int restRow(int side, int x) {
        int y = ROWS - 1;
        // Scans upwards past filled cells; in a settled field this finds the cell just above the
        // stack.
        while ((y >= 0) && (cells[side][y][x] != 0)) {
            y--;
        }
        return y;
    }

    // Counts the opponent's bubbles of this colour beside a cell
    private static int near(int x, int y, byte colour) {
        int count = 0;
        // A cell above the top counts nothing.
        for (int d = 0; (y >= 0) && (d < 4); d++) {
            int nx = x + DX[d];
            int ny = y + DY[d];
            if (inField(nx, ny) && (cells[1][ny][nx] == colour)) {
                count++;
            }
        }
        return count;
    }

    // The opponent takes one step a tick: a turn, else a move towards its column
    private static void steer() {
        // A turn that is refused falls through to a move, so the pair keeps travelling while its
        // turn waits.
        if ((pairDir[1] != targetDir) && turn(1)) {
            return;
        }
        if (pairX[1] != targetX) {
            // One column per tick towards the target; a blocked shift just waits for a later tick.
            shift(1, pairX[1] < targetX ? 1 : -1);
        }
    }
}
