/*
 * Runs a full-screen MIDP canvas for a 240x320 game. A single background thread ticks about every
 * 80 ms: it advances the current screen and requests a repaint, while keyPressed, updateFrame and
 * paintScreen each dispatch on the shared static screen id. Startup goes from the splash (70) to
 * the sound question (71), the logo animation (72) and the loading bar (2). The loading bar builds
 * the wrapped texts, the score table and the GameBoard before the main menu (3) appears. Screen
 * images are loaded by getters that cache them in static fields, and release methods clear those
 * fields and call System.gc when a screen is left. The top-five score table is stored as one
 * record-store record, and the static transitionTimer is shared by the loading bar and the blink
 * cycles.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Small plain system-face font built in the static block. The text on these screens is drawn
     * with textFont instead.
     */
    public static final Font defaultFont;

    /**
     * The splash image, the sound-question image and the nine logo frames are loaded by loadLogos
     * and all cleared by releaseLogos when the animation ends.
     */
    public Image gameLogo;

    public Image soundAskImage;

    /**
     * paintAnimation places frames 0 to 7 as pieces. Frame 8 is drawn first as the 176x208
     * background.
     */
    public Image[] logoFrames;

    /**
     * Counts run-loop ticks on screen 70. At 20 the splash gives way to the sound question.
     */
    public byte logoTimer;

    /**
     * Current row of animScript. updateAnimation advances it one row per tick once animDelay has
     * reached 15.
     */
    public int animStep;

    /**
     * Counts the 15 ticks before the first step, then the extra ticks held on the last row.
     */
    public int animDelay;

    /**
     * Stored in column 6 of most script rows. The first row uses 500 and the last row uses 1000
     * instead.
     */
    public int animSpeed;

    /**
     * Horizontal centre of each of the three pieces, relative to the animation's x.
     */
    public int[] animXPositions;

    /**
     * Vertical offsets added to 100 when a piece is drawn. Index 6 (value 2) is the resting
     * position used by the first and last rows.
     */
    public int[] animOffsets;

    /**
     * Compared with the second value of a frame-5 entry to choose the image paintAnimation draws.
     * Slot 3 stays 0 and matches none of 18, 15 or -2, so a piece in slot 3 is not drawn on that
     * step.
     */
    public int[] animSlots;

    /**
     * One row per animation step. It holds three (frame, offset) pairs, one per piece, followed by
     * extra values.
     */
    public int[][] animScript;

    static {
        defaultFont = Font.getFont(0, 0, 8);
    }

    public GameCanvas() {
        barHeight = 5;
        mainMenuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u8bbe\u7f6e", "\u6392\u884c\u699c", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
        menuIndex = 0;
        menuUpFrames = 0;
        menuDownFrames = 0;
        optionIndex = 0;
        cardWidth = 55;
        cardHeight = 86;
        titleY = 25;
        titleGap = 4;
        leftColumnX = 80;
        // Mirrors the left column across the 240-pixel width: 240 - 80 = 160.
        rightColumnX = 240 - leftColumnX;
        // 320 - 25 - 86 = 209, the top of the card preview on the character screen.
        bottomY = 320 - titleY - cardHeight;
        pauseMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u58f0\u97f3", "\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa\u6e38\u620f"};
        // Loads the menu label strip now, because its height is used to centre the in-game menu in
        // paintMenu.
        menuFontHeight = getMenuFontImage().getHeight();
        dialogIndex = 0;
        helpScroll = 0;
        helpMaxScroll = 0;
        aboutScroll = 0;
        aboutMaxScroll = 0;
        // Spreads the five rank rows below the title: (294 - 25) / 5 = 53 pixels per row.
        rankRowSpacing = (294 - titleY) / rankScores.length;
        rankColumnX = 25;
        rankScoreX = 150;
        rankRowY = titleY + 26;
        minLetter = 'A';
        maxLetter = 'Z';
        // Name entry starts as three copies of minLetter.
        nameLetters = new char[]{minLetter, minLetter, minLetter};
        inputWidth = 90;
        inputHeight = 20;
        // Centres the name box on screen: (240 - 90) >> 1 = 75 and (320 - 20) >> 1 = 150.
        inputX = (240 - inputWidth) >> 1;
        inputY = (320 - inputHeight) >> 1;
        // 90 / 3 = 30 pixels per letter cell.
        letterSpacing = inputWidth / nameLetters.length;
        cursorPadding = 3;
        cursorX = inputX;
        // Places the cursor 3 pixels above the bottom of the box: 150 + 20 - 3 = 167.
        cursorY = inputY + inputHeight - cursorPadding;
        letterIndex = 0;
        textScroller = new TextScroller();
        animSpeed = 40;
        animXPositions = (new int[]{35, 88, 140});
        animOffsets = (new int[]{16, 14, 5, 1, -3, -2, 2});
        // Slot 3 keeps its default value of 0.
        int[] slots = new int[4];
        slots[0] = 18;
        slots[1] = 15;
        slots[2] = -2;
        animSlots = slots;
        // Each row: three (frame, offset) pairs for the logo pieces, then the row's duration
        int[][] script = new int[34][];
        // Rows 0 to 3 leave index 2 at 0, so the middle piece shows frame 0. All three pieces move
        // down through offsets 2, 5, 14 and 16.
        int[] row0 = new int[7];
        row0[0] = 2;
        row0[1] = animOffsets[6];
        row0[3] = animOffsets[6];
        row0[4] = 1;
        row0[5] = animOffsets[6];
        row0[6] = 500;
        script[0] = row0;
        int[] row1 = new int[7];
        row1[0] = 2;
        row1[1] = animOffsets[2];
        row1[3] = animOffsets[2];
        row1[4] = 1;
        row1[5] = animOffsets[2];
        row1[6] = animSpeed;
        script[1] = row1;
        int[] row2 = new int[7];
        row2[0] = 2;
        row2[1] = animOffsets[1];
        row2[3] = animOffsets[1];
        row2[4] = 1;
        row2[5] = animOffsets[1];
        row2[6] = animSpeed;
        script[2] = row2;
        int[] row3 = new int[8];
        row3[0] = 2;
        row3[1] = animOffsets[0];
        row3[3] = animOffsets[0];
        row3[4] = 1;
        row3[5] = animOffsets[0];
        row3[6] = animSpeed;
        row3[7] = 2;
        script[3] = row3;
        // From row 4 on, a frame code of -1 hides a piece and 5 switches it to the slot images.
        // Rows 12 to 17 cycle each piece through slots 0 to 3, each piece at a different point in
        // the cycle.
        script[4] = new int[]{-1, animSlots[0], -1, animSlots[0], -1, animSlots[0], animSpeed};
        script[5] = new int[]{-1, animSlots[0], 5, animSlots[0], -1, animSlots[0], animSpeed};
        script[6] = new int[]{-1, animSlots[0], 5, animSlots[1], -1, animSlots[0], animSpeed};
        script[7] = new int[]{-1, animSlots[0], 5, animSlots[2], -1, animSlots[0], animSpeed};
        script[8] = new int[]{-1, animSlots[0], 5, animSlots[3], -1, animSlots[0], animSpeed};
        script[9] = new int[]{-1, animSlots[0], 5, animSlots[0], -1, animSlots[0], animSpeed};
        script[10] = new int[]{-1, animSlots[0], 5, animSlots[1], 5, animSlots[0], animSpeed, 1};
        script[11] = new int[]{-1, animSlots[0], 5, animSlots[2], 5, animSlots[1], animSpeed};
        script[12] = new int[]{5, animSlots[0], 5, animSlots[3], 5, animSlots[2], animSpeed};
        script[13] = new int[]{5, animSlots[1], 5, animSlots[0], 5, animSlots[3], animSpeed};
        script[14] = new int[]{5, animSlots[2], 5, animSlots[1], 5, animSlots[0], animSpeed};
        script[15] = new int[]{5, animSlots[3], 5, animSlots[2], 5, animSlots[1], animSpeed};
        script[16] = new int[]{5, animSlots[0], 5, animSlots[3], 5, animSlots[2], animSpeed};
        script[17] = new int[]{5, animSlots[1], 5, animSlots[0], 5, animSlots[3], animSpeed};
        // Rows 18 to 23 bring back the middle piece as frame 2, at offsets 16 down to -2. Rows 24
        // to 29 drop frame 3 into the left column, and rows 30 to 33 drop frame 4 into the right
        // column, because paintAnimation places frames 3 and 4 by their own column.
        script[18] = new int[]{5, animSlots[2], 2, animOffsets[0], 5, animSlots[0], animSpeed};
        script[19] = new int[]{5, animSlots[3], 2, animOffsets[1], 5, animSlots[1], animSpeed};
        script[20] = new int[]{5, animSlots[0], 2, animOffsets[2], 5, animSlots[2], animSpeed};
        script[21] = new int[]{5, animSlots[1], 2, animOffsets[3], 5, animSlots[3], animSpeed};
        script[22] = new int[]{5, animSlots[2], 2, animOffsets[4], 5, animSlots[0], animSpeed};
        script[23] = new int[]{5, animSlots[3], 2, animOffsets[5], 5, animSlots[1], animSpeed};
        script[24] = new int[]{3, animOffsets[0], 2, animOffsets[6], 5, animSlots[2], animSpeed};
        script[25] = new int[]{3, animOffsets[1], 2, animOffsets[6], 5, animSlots[3], animSpeed};
        script[26] = new int[]{3, animOffsets[2], 2, animOffsets[6], 5, animSlots[0], animSpeed};
        script[27] = new int[]{3, animOffsets[3], 2, animOffsets[6], 5, animSlots[1], animSpeed};
        script[28] = new int[]{3, animOffsets[4], 2, animOffsets[6], 5, animSlots[2], animSpeed};
        script[29] = new int[]{3, animOffsets[5], 2, animOffsets[6], 5, animSlots[3], animSpeed};
        script[30] = new int[]{4, animOffsets[0], 2, animOffsets[6], 3, animOffsets[6], animSpeed};
        script[31] = new int[]{4, animOffsets[1], 2, animOffsets[6], 3, animOffsets[6], animSpeed};
        script[32] = new int[]{4, animOffsets[2], 2, animOffsets[6], 3, animOffsets[6], animSpeed};
        script[33] = new int[]{4, animOffsets[6], 2, animOffsets[6], 3, animOffsets[6], 1000};
        animScript = script;
        // Hides the title and soft-key bars so the canvas covers the whole display.
        setFullScreenMode(true);
        // The tick thread starts before the logos are loaded. screen keeps its default of 0 until
        // the last line, and every dispatch ignores 0, so the early ticks and paints do nothing.
        startThread();
        transitionTimer = 0;
        loadLogos();
        screen = 70;
    }

    public final void startThread() {
        new Thread(this).start();
    }

    /**
     * Called from updateTransition on the first loading tick. It wraps the three texts to 220
     * pixels and sets the typing area from y 30 down to inputY (150). It then loads the score
     * table and creates the GameBoard used by the game screens.
     */
    public final void initGameScreen() {
        introLines = wrapText(introText, textFont, 220);
        helpLines = wrapText(helpText, textFont, 220);
        aboutLines = wrapText(aboutText, textFont, 220);
        textScroller.initScroller(10, 30, inputY, introLines);
        resetFrame();
        loadScores();
        board = new GameBoard(textFont);
    }

    /**
     * MIDP calls this after repaint. All drawing is done in paintScreen.
     */
    public final void paint(Graphics g) {
        paintScreen(g);
    }

    // Routes a key press to the handler of the current screen
    public final void keyPressed(int keyCode) {
        // While paused, only -7 resumes and every other key is dropped. Music restarts only if a
        // pause stopped it, which resumeMusicPending records.
        if (paused) {
            if (keyCode == -7) {
                if (resumeMusicPending) {
                    setMusicEnabled(true);
                    resumeMusicPending = false;
                }
                paused = false;
                releasePauseImages();
            }
            return;
        }
        switch (screen) {
            case 1:
                handleSoundKey(keyCode);
                return;
            case 3:
                handleMainMenuKey(keyCode);
                return;
            case 6:
                handleExitDialogKey(keyCode);
                return;
            case 7:
                handleInGameKey(keyCode);
                return;
            case 9:
                handleHelpKey(keyCode);
                return;
            case 10:
                handleAboutKey(keyCode);
                return;
            case 12:
                handleRankKey(keyCode);
                return;
            case 13:
                handleDialogKey(keyCode);
                return;
            case 14:
                handleNameInputKey(keyCode);
                return;
            case 15:
                handleCharacterKey(keyCode);
                return;
            case 17:
                handleMenuDialogKey(keyCode);
                return;
            case 18:
                handleVisitConfirmKey(keyCode);
                break;
            case 19:
                handleMoreGamesKey(keyCode);
                return;
            case 20:
                handleGameHelpKey(keyCode);
                return;
            case 71:
                handleSoundAskKey(keyCode);
                return;
            default:
                break;
        }
    }

    /**
     * Loads the image shown behind the visit and more-games screens. A failed load is only
     * printed, and lastLogo keeps its previous value.
     */
    private void loadLastLogo() {
        try {
            lastLogo = Image.createImage("/logo/last.png");
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Any key release clears both held directions, whichever key was let go.
     */
    public final void keyReleased(int keyCode) {
        if (leftHeld) {
            leftHeld = false;
        }
        if (rightHeld) {
            rightHeld = false;
        }
    }

    /**
     * Per-tick logic for screens that change on their own: the menu arrow frames (3), held
     * movement and board updates (7), and the loading bar (2).
     */
    public final void updateFrame() {
        if (paused) {
            return;
        }
        switch (screen) {
            case 3: {
                updateMenuScroll();
                break;
            }
            case 7: {
                updateHeldKeys();
                break;
            }
            case 2: {
                updateTransition();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The pause overlay replaces whatever screen is current. Screens 5, 8 and any id not listed
     * draw nothing.
     */
    public final void paintScreen(Graphics g) {
        if (paused) {
            paintPause(g);
            return;
        }
        // Set here so that screens drawing text without choosing a font use textFont.
        g.setFont(textFont);
        switch (screen) {
            case 1: {
                paintSoundSetting(g);
                break;
            }
            case 3: {
                paintMainMenu(g);
                break;
            }
            case 7: {
                paintBoardView(g);
                break;
            }
            case 15: {
                paintCharacterSelect(g);
                break;
            }
            case 13: {
                paintMenu(g);
                break;
            }
            case 17: {
                paintMenuDialog(g);
                break;
            }
            case 9: {
                paintHelp(g);
                break;
            }
            // Help opened from the main menu (9) and help opened from the game (20) look the same.
            // Only their key handlers differ.
            case 20: {
                paintHelp(g);
                break;
            }
            case 12: {
                paintRank(g);
                break;
            }
            case 2: {
                paintLoading(g);
                break;
            }
            case 14: {
                paintNameInput(g);
                break;
            }
            case 10: {
                paintAbout(g);
                break;
            }
            case 18: {
                paintVisitConfirm(g);
                break;
            }
            case 6: {
                paintExitDialog(g);
                break;
            }
            case 19: {
                paintMoreGames(g);
                break;
            }
            case 8:
            case 5:
            default:
                break;
            case 70: {
                paintSplash(g);
                break;
            }
            case 71: {
                paintSplashWithAsk(g);
                break;
            }
            case 72: {
                paintLogoSplash(g);
                break;
            }
        }
    }

    /**
     * Confirmation for leaving the game for the main menu. Anchor 17 centres the question at its
     * top edge, and anchors 36 and 40 put the soft-key labels in the bottom-left and bottom-right
     * corners.
     */
    public final void paintMenuDialog(Graphics g) {
        fillScreen(g, 240, 320, 0);
        g.setColor(0x00FFFFFF);
        g.setFont(textFont);
        g.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", 120, 160, 17);
        g.drawString("\u786e\u8ba4", 5, 315, 36);
        g.drawString("\u8fd4\u56de", 235, 315, 40);
    }

    /**
     * Uses the same layout as paintMenuDialog, with the exit question. handleExitDialogKey handles
     * the answer.
     */
    public final void paintExitDialog(Graphics g) {
        fillScreen(g, 240, 320, 0);
        g.setColor(0x00FFFFFF);
        g.setFont(textFont);
        g.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", 120, 160, 17);
        g.drawString("\u786e\u8ba4", 5, 315, 36);
        g.drawString("\u8fd4\u56de", 235, 315, 40);
    }

    /**
     * Drawn over lastLogo at the origin. Confirm asks the platform to open a page and then quits,
     * and the right label quits directly.
     */
    public final void paintMoreGames(Graphics g) {
        fillScreen(g, 240, 320, 0);
        g.drawImage(lastLogo, 0, 0, 0);
        g.setColor(0x00FFFFFF);
        g.setFont(textFont);
        g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120, 135, 17);
        g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120, 160, 17);
        g.drawString("wap.portal.example", 120, 185, 17);
        g.drawString("\u8fdb\u5165", 1, 319, 36);
        g.drawString("\u9000\u51fa", 239, 319, 40);
    }

    /**
     * Reached from the main menu's second item, which loads lastLogo just before switching to this
     * screen.
     */
    public final void paintVisitConfirm(Graphics g) {
        fillScreen(g, 240, 320, 0);
        g.drawImage(lastLogo, 0, 0, 0);
        g.setColor(0x00FFFFFF);
        g.setFont(textFont);
        g.drawString("\u60a8\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f", 120, 135, 17);
        g.drawString("\u9891\u9053\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f", 120, 160, 17);
        g.drawString("\u786e\u5b9a", 1, 319, 36);
        g.drawString("\u8fd4\u56de", 239, 319, 40);
    }

    /**
     * Each pass advances the splash timer or the logo animation, runs updateFrame unless paused,
     * requests a repaint and sleeps 80 ms. An exception during a pass ends the loop and the
     * thread, while an interrupted sleep is only printed.
     */
    public final void run() {
        try {
            while (!exiting) {
                switch (screen) {
                    case 70:
                        updateLogoTimer();
                        break;
                    // Case 72 falls into default, which only breaks.
                    case 72:
                        updateAnimation();
                    default:
                        break;
                }
                if (!paused) {
                    updateFrame();
                }
                repaint();
                try {
                    Thread.sleep(80L);
                } catch (Exception exception) {
                    System.out.println(exception.toString());
                }
            }
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }
    }

    /**
     * Zeroes the counter shared by the loading bar and the blink cycles.
     */
    private void resetFrame() {
        transitionTimer = 0;
    }

    /**
     * Keys are ignored during the two ticks of the arrow animation started by moveMenuUp or
     * moveMenuDown. Left and '4' or right and '6' step through the seven items with wrap-around.
     * Confirm (-6, -5 or '5') opens the chosen screen.
     */
    private void handleMainMenuKey(int keyCode) {
        if (scrollingUp || scrollingDown) {
            return;
        }
        switch (keyCode) {
            case 52:
            case -3:
                moveMenuUp(true);
                return;
            case 54:
            case -4:
                moveMenuDown(true);
                return;
            case -6:
            case 53:
            case -5:
                // By index, the items open: 0 character select (15), 1 visit confirm (18), 2 sound
                // settings (1), 3 rankings (12), 4 help (9), 5 about (10), 6 exit dialog (6).
                if (menuIndex == 0) {
                    setScreen((byte) 15);
                } else if (menuIndex == 1) {
                    loadLastLogo();
                    setScreen((byte) 18);
                } else if (menuIndex == 2) {
                    setScreen((byte) 1);
                } else if (menuIndex == 3) {
                    setScreen((byte) 12);
                } else if (menuIndex == 4) {
                    // returnToGame false sends help's back key and the exit dialog's -7 back to
                    // the main menu.
                    returnToGame = false;
                    setScreen((byte) 9);
                } else if (menuIndex == 5) {
                    setScreen((byte) 10);
                } else if (menuIndex == 6) {
                    returnToGame = false;
                    loadLastLogo();
                    setScreen((byte) 6);
                }
                // The cover images are freed after any confirm, whichever screen was chosen.
                releaseCoverImages();
                break;
        }
    }

    /**
     * Chooses between the two options with left and right moves that stop at the ends.
     */
    private void handleCharacterKey(int keyCode) {
        switch (keyCode) {
            case 52:
            case -3:
                selectPrevOption(false);
                return;
            case 54:
            case -4:
                selectNextOption(false);
                return;
            case -6:
            case 53:
            case -5:
                // Resets the preview, passes the chosen index to the board and starts play before
                // showing screen 7. optionIndex and the blink counter are then zeroed, so the next
                // visit starts on the left option.
                board.resetPreview();
                board.setCharacter(optionIndex);
                board.startGame();
                setScreen((byte) 7);
                optionIndex = 0;
                transitionTimer = 0;
                releaseOptionImages();
                return;
            // -7 returns to the main menu without starting a game.
            case -7:
                setScreen((byte) 3);
                optionIndex = 0;
                transitionTimer = 0;
                releaseOptionImages();
                return;
        }
    }

    /**
     * No key is handled while GameBoard.acceptingInput is false. Left and right only set held
     * flags, and updateHeldKeys then moves once per tick until any key is released. Up, '2', '5'
     * and -5 rotate, down and '8' accelerate, -6 opens the in-game menu and -7 pauses.
     */
    private void handleInGameKey(int keyCode) {
        if (!GameBoard.acceptingInput) {
            return;
        }
        switch (keyCode) {
            case 52:
            case -3:
                leftHeld = true;
                return;
            case 54:
            case -4:
                rightHeld = true;
                return;
            case 56:
            case -2:
                board.accelerate();
                return;
            case -1:
            case 50:
                GameBoard.rotate();
                return;
            case -6:
                setScreen((byte) 13);
                return;
            case 53:
            case -5:
                GameBoard.rotate();
                return;
            case -7:
                // Music is stopped on pause, and resumeMusicPending makes keyPressed restart it on
                // resume. If music was already off, it stays off.
                if (!paused && (bgmPlaying == 1)) {
                    setMusicEnabled(false);
                    resumeMusicPending = true;
                }
                paused = true;
                return;
        }
    }

    /**
     * In-game menu with four rows, moved with up/'2' and down/'8' without wrapping. Row 0 resumes,
     * row 1 toggles music and stays on the menu, row 2 opens help that returns to the game, and
     * row 3 asks whether to go to the main menu.
     */
    private void handleDialogKey(int keyCode) {
        switch (keyCode) {
            case -2:
            case 56:
                moveDialogDown(false);
                return;
            case -1:
            case 50:
                moveDialogUp(false);
                return;
            case -6:
            case 53:
            case -5:
                if (dialogIndex == 0) {
                    releaseMenuImages();
                    setScreen((byte) 7);
                    return;
                }
                if (dialogIndex == 1) {
                    // When music is on, it is turned off and control falls to the break; when off,
                    // it is turned on and the method returns. Either way the menu stays open.
                    if (bgmPlaying == 1) {
                        setMusicEnabled(false);
                    } else if (bgmPlaying == 0) {
                        setMusicEnabled(true);
                        return;
                    }
                } else if (dialogIndex == 2) {
                    // returnToGame true sends help's back key on screen 20 back to the game.
                    returnToGame = true;
                    setScreen((byte) 20);
                } else if (dialogIndex == 3) {
                    releaseMenuImages();
                    setScreen((byte) 17);
                    return;
                }
                break;
            // -7 closes the menu with the highlight back on row 0.
            case -7:
                dialogIndex = 0;
                releaseMenuImages();
                setScreen((byte) 7);
                break;
        }
    }

    /**
     * Edits the three-letter name for the score table. Down/'8' and up/'2' change the letter under
     * the cursor, and right/'6' and left/'4' move the cursor.
     */
    private void handleNameInputKey(int keyCode) {
        switch (keyCode) {
            case -2:
            case 56:
                // Up and down wrap around the letters (wrap true), while left and right stop at
                // the ends (wrap false).
                incrementLetter(true);
                return;
            case -1:
            case 50:
                decrementLetter(true);
                return;
            case -4:
            case 54:
                moveLetterRight(false);
                return;
            case -3:
            case 52:
                moveLetterLeft(false);
                return;
            // Confirm stores GameBoard.score under the typed name, resets the letters, cursor,
            // blink counter and typing state, resets the board and returns to the main menu.
            case -6:
            case 53:
            case -5:
                releaseNameImages();
                transitionTimer = 0;
                letterIndex = 0;
                resetScroller(textScroller);
                // addScore overwrites the fifth entry before sorting the table.
                addScore(GameBoard.score, String.valueOf(nameLetters));
                for (int i = 0; i < nameLetters.length; i++) {
                    nameLetters[i] = minLetter;
                }
                board.reset();
                setScreen((byte) 3);
                return;
            // -7 leaves without adding a score.
            case -7:
                releaseNameImages();
                resetScroller(textScroller);
                board.reset();
                setScreen((byte) 3);
                return;
        }
    }

    /**
     * Confirm flips music based on soundOption, where 0 means on. setMusicEnabled updates
     * soundOption, so the cursor in paintSoundSetting follows the change.
     */
    private void handleSoundKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case 53:
            case -5:
                if (soundOption == 0) {
                    setMusicEnabled(false);
                } else {
                    setMusicEnabled(true);
                }
                return;
            case -7:
                setScreen((byte) 3);
                return;
        }
    }

    /**
     * Up and down scroll one text line, kept between 0 and helpMaxScroll. -7 returns to the main
     * menu with the scroll reset for the next visit.
     */
    private void handleHelpKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                scrollHelpUp();
                return;
            case -2:
            case 56:
                scrollHelpDown();
                return;
            case -7:
                setScreen((byte) 3);
                if (helpScroll != 0) {
                    helpScroll = 0;
                }
                releaseHelpImages();
                return;
            default:
                return;
        }
    }

    // Help opened from the in-game menu returns to the game
    private void handleGameHelpKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                scrollHelpUp();
                return;
            case -2:
            case 56:
                scrollHelpDown();
                return;
            case -7:
                setScreen((byte) 7);
                if (helpScroll != 0) {
                    helpScroll = 0;
                }
                releaseHelpImages();
                return;
            default:
                return;
        }
    }

    /**
     * Works like handleHelpKey for the about text, using aboutScroll and aboutMaxScroll.
     */
    private void handleAboutKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                scrollAboutUp();
                return;
            case -2:
            case 56:
                scrollAboutDown();
                return;
            case -7:
                setScreen((byte) 3);
                if (aboutScroll != 0) {
                    aboutScroll = 0;
                }
                releaseAboutImages();
                return;
        }
    }

    /**
     * Only -7 is handled; it returns to the main menu and frees the ranking images.
     */
    private void handleRankKey(int keyCode) {
        switch (keyCode) {
            case -7:
                setScreen((byte) 3);
                releaseListImages();
                return;
            default:
                return;
        }
    }

    /**
     * Each getter loads its image on first use and keeps it in a static field until a release
     * method clears it. loadImage returns null on failure, so a failed load is tried again on the
     * next call.
     */
    private Image getLoadingImage() {
        if (loadingImage == null) {
            loadingImage = loadImage("/loading.png");
        }
        return loadingImage;
    }

    private Image getCoverImage() {
        if (coverImage == null) {
            coverImage = loadImage("/cover.png");
        }
        return coverImage;
    }

    private Image getChooseImage() {
        if (chooseImage == null) {
            chooseImage = loadImage("/choose.png");
        }
        return chooseImage;
    }

    private Image getBackImage() {
        if (backImage == null) {
            backImage = loadImage("/back.png");
        }
        return backImage;
    }

    private Image getTitleChooseImage() {
        if (titleChooseImage == null) {
            titleChooseImage = loadImage("/titleChoose.png");
        }
        return titleChooseImage;
    }

    private Image getTitleSettingImage() {
        if (titleSettingImage == null) {
            titleSettingImage = loadImage("/titleShezhi.png");
        }
        return titleSettingImage;
    }

    private Image getTitleSoundImage() {
        if (titleSoundImage == null) {
            titleSoundImage = loadImage("/titlesound.png");
        }
        return titleSoundImage;
    }

    /**
     * A strip with two 15-pixel cursor states. Callers clip to 15x15 and shift the image to show
     * one state.
     */
    private Image getCursorImage() {
        if (cursorImage == null) {
            cursorImage = loadImage("/4.png");
        }
        return cursorImage;
    }

    private Image getTitleHelpImage() {
        if (titleHelpImage == null) {
            titleHelpImage = loadImage("/titleHelp.png");
        }
        return titleHelpImage;
    }

    private Image getTitleAboutImage() {
        if (titleAboutImage == null) {
            titleAboutImage = loadImage("/titleAbout.png");
        }
        return titleAboutImage;
    }

    private Image getTitleListImage() {
        if (titleListImage == null) {
            titleListImage = loadImage("/titleList.png");
        }
        return titleListImage;
    }

    /**
     * Only indices 0 and 1 have images to load.
     */
    private Image getManWomanImage(int i) {
        switch (i) {
            case 0:
                if (manWomanImages[0] == null) {
                    manWomanImages[0] = loadImage("/man.png");
                }
                return manWomanImages[0];
            case 1:
                if (manWomanImages[1] == null) {
                    manWomanImages[1] = loadImage("/woman.png");
                }
                return manWomanImages[1];
        }
        return manWomanImages[i];
    }

    private Image getChooseRect01Image() {
        if (chooseRect01Image == null) {
            chooseRect01Image = loadImage("/chooseRect01.png");
        }
        return chooseRect01Image;
    }

    private Image getChooseRect02Image() {
        if (chooseRect02Image == null) {
            chooseRect02Image = loadImage("/chooseRect02.png");
        }
        return chooseRect02Image;
    }

    private Image getMenuImage() {
        if (menuImage == null) {
            menuImage = loadImage("/menu.png");
        }
        return menuImage;
    }

    private Image getYesImage() {
        if (yesImage == null) {
            yesImage = loadImage("/yes.png");
        }
        return yesImage;
    }

    private Image getNoImage() {
        if (noImage == null) {
            noImage = loadImage("/no.png");
        }
        return noImage;
    }

    /**
     * Two arrow frames, indexed by menuUpFrames or menuDownFrames (0 or 1).
     */
    private Image getZzImage(int i) {
        switch (i) {
            case 0:
                if (zzImages[0] == null) {
                    zzImages[0] = loadImage("/ZZ01.png");
                }
                return zzImages[0];
            case 1:
                if (zzImages[1] == null) {
                    zzImages[1] = loadImage("/ZZ02.png");
                }
                return zzImages[1];
        }
        return zzImages[i];
    }

    private Image getMenuBackImage() {
        if (menuBackImage == null) {
            menuBackImage = loadImage("/menuBack.png");
        }
        return menuBackImage;
    }

    private Image getMenuRectImage() {
        if (menuRectImage == null) {
            menuRectImage = loadImage("/menuRect.png");
        }
        return menuRectImage;
    }

    /**
     * Strip of in-game menu labels. The constructor loads it first to read its height.
     */
    private Image getMenuFontImage() {
        if (menuFontImage == null) {
            menuFontImage = loadImage("/menuZiti.png");
        }
        return menuFontImage;
    }

    private Image getPauseImage() {
        if (pauseImage == null) {
            pauseImage = loadImage("/pause.png");
        }
        return pauseImage;
    }

    /**
     * Strip of letter glyphs starting at minLetter, 23 pixels per glyph, read by drawLetter.
     */
    private Image getWordImage() {
        if (wordImage == null) {
            wordImage = loadImage("/word.png");
        }
        return wordImage;
    }

    private Image getMouseImage() {
        if (mouseImage == null) {
            mouseImage = loadImage("/mouse.png");
        }
        return mouseImage;
    }

    /**
     * Sets the music flags as a pair: on gives bgmPlaying 1 and soundOption 0, and off gives 0 and
     * 1. Player errors are swallowed, so the flags change even if play or stop fails. The player
     * is started only when its state is non-zero, and stopped only when its state is not 1 and it
     * has a player.
     */
    public final void setMusicEnabled(boolean enabled) {
        if (enabled) {
            try {
                if (bgmPlayer.state != 0) {
                    bgmPlayer.play();
                }
            } catch (Exception exception) {
            }
            bgmPlaying = 1;
            soundOption = 0;
        } else {
            try {
                if ((bgmPlayer.state != 1) && (bgmPlayer.player != null)) {
                    bgmPlayer.stop();
                }
            } catch (Exception exception1) {
            }
            bgmPlaying = 0;
            soundOption = 1;
        }
    }

    /**
     * The first tick, with the timer at 0, builds the text, scores and board before the bar moves.
     * The bar then grows 6 pixels per tick. After 41 ticks (246 > 240) it applies the music
     * choice, shows the main menu and frees the loading image.
     */
    private void updateTransition() {
        if (transitionTimer == 0) {
            initGameScreen();
        }
        transitionTimer += 6;
        if (transitionTimer > 240) {
            transitionTimer = 0;
            // Only the -6 answer sets musicChangePending, so music is started here. After the -7
            // answer nothing is changed and music stays off.
            if (musicChangePending) {
                if (musicChoice) {
                    setMusicEnabled(true);
                    resumeMusicPending = false;
                } else if (!musicChoice) {
                    setMusicEnabled(false);
                    resumeMusicPending = false;
                }
                musicChangePending = false;
            }
            setScreen((byte) 3);
            loadingImage = null;
            System.gc();
        }
    }

    private void decrementLetter(boolean wrap) {
        nameLetters[letterIndex]--;
        // With wrap true the letter wraps past the ends, otherwise it clamps; with wrapping, 'A'
        // down gives 'Z'.
        if (nameLetters[letterIndex] < minLetter) {
            nameLetters[letterIndex] = wrap ? maxLetter : minLetter;
        }
    }

    /**
     * Mirrors decrementLetter: past maxLetter the letter goes to minLetter when wrapping and stays
     * at maxLetter otherwise, so with wrapping 'Z' becomes 'A'.
     */
    private void incrementLetter(boolean wrap) {
        nameLetters[letterIndex]++;
        if (nameLetters[letterIndex] > maxLetter) {
            nameLetters[letterIndex] = wrap ? minLetter : maxLetter;
        }
    }

    /**
     * Called with wrap false, so the cursor stops at cell 0. moveLetterRight likewise stops at the
     * last cell.
     */
    private void moveLetterLeft(boolean wrap) {
        letterIndex--;
        if (letterIndex < 0) {
            letterIndex = wrap ? nameLetters.length - 1 : 0;
        }
    }

    private void moveLetterRight(boolean wrap) {
        letterIndex++;
        if (letterIndex > (nameLetters.length - 1)) {
            letterIndex = wrap ? 0 : nameLetters.length - 1;
        }
    }

    /**
     * Starts the left arrow animation and steps back one item. With wrap, index 0 goes to 6, the
     * last of the seven items.
     */
    private void moveMenuUp(boolean wrap) {
        scrollingUp = true;
        menuIndex--;
        if (menuIndex < 0) {
            menuIndex = wrap ? mainMenuItems.length - 1 : 0;
        }
    }

    /**
     * Starts the right arrow animation and steps forward one item. With wrap, index 6 goes back to
     * 0.
     */
    private void moveMenuDown(boolean wrap) {
        scrollingDown = true;
        menuIndex++;
        if (menuIndex > (mainMenuItems.length - 1)) {
            menuIndex = wrap ? 0 : mainMenuItems.length - 1;
        }
    }

    /**
     * Each flag lasts two ticks. The frame counter goes from 0 to 1, showing arrow frame 1 for one
     * tick. On the next tick it passes 1 and resets to 0, which clears the flag so
     * handleMainMenuKey accepts keys again.
     */
    private void updateMenuScroll() {
        if (scrollingUp) {
            menuUpFrames++;
            if (menuUpFrames > 1) {
                menuUpFrames = 0;
                scrollingUp = false;
            }
        }
        if (scrollingDown) {
            menuDownFrames++;
            if (menuDownFrames > 1) {
                menuDownFrames = 0;
                scrollingDown = false;
            }
        }
    }

    /**
     * Two options, 0 and 1, clamped because wrap is false. Every move resets the board preview,
     * even when the index did not change.
     */
    private void selectPrevOption(boolean wrap) {
        optionIndex--;
        if (optionIndex < 0) {
            optionIndex = wrap ? 1 : 0;
        }
        board.resetPreview();
    }

    private void selectNextOption(boolean wrap) {
        optionIndex++;
        if (optionIndex > 1) {
            optionIndex = wrap ? 0 : 1;
        }
        board.resetPreview();
    }

    /**
     * Runs each tick on screen 7. A held direction moves once per tick (about 80 ms), then the
     * board advances.
     */
    private void updateHeldKeys() {
        if (leftHeld) {
            GameBoard.moveLeft();
        }
        if (rightHeld) {
            GameBoard.moveRight();
        }
        board.update();
    }

    /**
     * Rows 0 to 3 of pauseMenuItems. Called with wrap false, so the highlight stops at row 0 and
     * at row 3.
     */
    private void moveDialogUp(boolean wrap) {
        dialogIndex--;
        if (dialogIndex < 0) {
            dialogIndex = wrap ? pauseMenuItems.length - 1 : 0;
        }
    }

    private void moveDialogDown(boolean wrap) {
        dialogIndex++;
        if (dialogIndex > (pauseMenuItems.length - 1)) {
            dialogIndex = wrap ? 0 : pauseMenuItems.length - 1;
        }
    }

    /**
     * Confirm loads lastLogo and shows the more-games screen. -7 drops lastLogo and returns to the
     * game if returnToGame is set, otherwise to the main menu.
     */
    private void handleExitDialogKey(int keyCode) {
        switch (keyCode) {
            case 53:
            case -5:
            case -6: {
                loadLastLogo();
                setScreen((byte) 19);
                return;
            }
            case -7: {
                lastLogo = null;
                if (returnToGame) {
                    setScreen((byte) 7);
                } else {
                    dialogIndex = 0;
                    setScreen((byte) 3);
                }
                return;
            }
        }
    }

    /**
     * Both answers quit. Confirm first asks the platform to open a page on a separate thread and
     * quits when that call returns or fails, while -7 quits at once.
     */
    private void handleMoreGamesKey(int keyCode) {
        switch (keyCode) {
            case 53:
            case -5:
            case -6: {
                // The request runs on a new thread, so this key handler returns right away.
                new Thread() {

                    public final void run() {
                        try {
                            Main.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                        } catch (Exception exception) {
                        }
                        Main.quit();
                    }
                }.start();
                return;
            }
            case -7: {
                Main.quit();
                return;
            }
        }
    }

    /**
     * Confirm makes the same platform request and quits, as on the more-games screen. -7 drops
     * lastLogo and returns to the main menu.
     */
    private void handleVisitConfirmKey(int keyCode) {
        switch (keyCode) {
            case 53:
            case -5:
            case -6: {
                new Thread() {

                    public final void run() {
                        try {
                            Main.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                        } catch (Exception exception) {
                        }
                        Main.quit();
                    }
                }.start();
                return;
            }
            case -7: {
                lastLogo = null;
                setScreen((byte) 3);
                return;
            }
        }
    }

    /**
     * Confirm goes to the main menu and -7 goes back to the game.
     */
    private void handleMenuDialogKey(int keyCode) {
        switch (keyCode) {
            case 53:
            case -5:
            case -6: {
                setScreen((byte) 3);
                return;
            }
            case -7: {
                setScreen((byte) 7);
                return;
            }
        }
    }

    /**
     * The shift binds after the subtraction, so 320 - barHeight >> 1 is (320 - 5) >> 1 = 157, the
     * top of the 5-pixel bar. The orange fill starts one pixel lower, is 3 pixels tall and is as
     * wide as transitionTimer.
     */
    private void paintLoading(Graphics g) {
        fillScreen(g, 240, 320, 0);
        g.setColor(0xFFFFFE);
        g.fillRect(0, 320 - barHeight >> 1, 240, barHeight);
        g.drawImage(getLoadingImage(), 120, 320 - imageHeight(getLoadingImage()) >> 1, 33);
        g.setColor(0xFF6600);
        g.fillRect(0, (320 - barHeight >> 1) + 1, transitionTimer, barHeight - 2);
    }

    /**
     * The menu strip holds the seven labels 15 pixels apart. The clip shows one 15-pixel row at y
     * 297, and the strip is drawn at 297 - 15 * menuIndex so that row menuIndex falls inside the
     * clip. For example, menuIndex 2 draws the strip at y 267, showing its rows 30 to 44.
     */
    private void paintMainMenu(Graphics g) {
        g.drawImage(getCoverImage(), 0, 0, 0);
        g.setClip(240 - imageWidth(getMenuImage()) >> 1, 297, imageWidth(getMenuImage()), 15);
        g.drawImage(getMenuImage(), 240 - imageWidth(getMenuImage()) >> 1, 305 - menuIndex * 15 - 8, 0);
        resetClip(g);
        g.setColor(0xFF);
        // The arrow on each side of the label shows frame 1 only while a move in its direction is
        // animating. The right arrow is the same image mirrored with transform 2 and placed 5
        // pixels right of the strip, matching the left arrow's 5-pixel gap.
        g.drawImage(getZzImage(menuUpFrames), (240 - imageWidth(getMenuImage()) >> 1) - imageWidth(getZzImage(menuUpFrames)) - 5, 320 - imageHeight(getZzImage(menuUpFrames)), 0);
        g.drawRegion(getZzImage(menuDownFrames), 0, 0, getZzImage(menuDownFrames).getWidth(), getZzImage(menuDownFrames).getHeight(), 2, 240 - (240 - imageWidth(getMenuImage()) >> 1) + 5, 320 - imageHeight(getZzImage(menuDownFrames)), 0);
    }

    /**
     * Frees the main menu images. The getters reload them on the next menu paint.
     */
    private void releaseCoverImages() {
        coverImage = null;
        menuImage = null;
        zzImages[1] = null;
        zzImages[0] = null;
        System.gc();
    }

    /**
     * Both portraits hang from the same top edge, at title height + 25 + 4, at x 80 and 160. The
     * blinking frame is drawn over the chosen portrait.
     */
    private void paintCharacterSelect(Graphics g) {
        g.drawImage(getChooseImage(), 0, 0, 0);
        g.drawImage(getTitleChooseImage(), 120, 10, 17);
        g.drawImage(getManWomanImage(0), leftColumnX, imageHeight(getTitleChooseImage()) + titleY + titleGap, 17);
        g.drawImage(getManWomanImage(1), rightColumnX, imageHeight(getTitleChooseImage()) + titleY + titleGap, 17);
        // This uses the same paint counter as name input: the two highlight frames alternate, the
        // first for paints 1 to 4 and the second for paints 5 to 9.
        transitionTimer++;
        if ((transitionTimer >= 0) && (transitionTimer < 5)) {
            if (optionIndex == 0) {
                g.drawImage(getChooseRect01Image(), leftColumnX, imageHeight(getTitleChooseImage()) + titleY + titleGap, 17);
            } else {
                g.drawImage(getChooseRect01Image(), rightColumnX, imageHeight(getTitleChooseImage()) + titleY + titleGap, 17);
            }
        } else if ((transitionTimer >= 5) && (transitionTimer < 10)) {
            if (optionIndex == 0) {
                g.drawImage(getChooseRect02Image(), leftColumnX, imageHeight(getTitleChooseImage()) + titleY + titleGap, 17);
            } else {
                g.drawImage(getChooseRect02Image(), rightColumnX, imageHeight(getTitleChooseImage()) + titleY + titleGap, 17);
            }
        } else {
            transitionTimer = 0;
        }
        // getYesImage() is the first argument, so it loads yesImage before imageHeight(yesImage)
        // reads the field. The same argument order loads noImage before it is measured.
        g.drawImage(getYesImage(), 0, 320 - imageHeight(yesImage), 0);
        g.drawImage(getNoImage(), 240 - imageWidth(noImage), 320 - imageHeight(noImage), 0);
        // Centres the preview card horizontally at (240 - 55) >> 1 = 92, at y 209.
        board.drawPreview(g, 240 - cardWidth >> 1, bottomY, optionIndex);
    }

    /**
     * Frees the character-select images and asks the board to free its own images for this screen.
     */
    private void releaseOptionImages() {
        chooseImage = null;
        titleChooseImage = null;
        chooseRect01Image = null;
        chooseRect02Image = null;
        manWomanImages[1] = null;
        manWomanImages[0] = null;
        board.releaseChooseImages();
        System.gc();
    }

    private void paintBoardView(Graphics g) {
        board.draw(g);
    }

    /**
     * The label strip is centred vertically, and the highlight moves down 15 pixels per
     * dialogIndex row. The cursor strip is clipped to 15x15 at (134, 146) and shifted 15 pixels
     * left when soundOption is 1, so it shows the music state.
     */
    private void paintMenu(Graphics g) {
        g.drawImage(getMenuBackImage(), 120, 160, 3);
        g.drawImage(getMenuRectImage(), 120, (320 - menuFontHeight >> 1) + (dialogIndex * 15), 17);
        g.drawImage(getMenuFontImage(), 120, 320 - menuFontHeight >> 1, 17);
        g.setClip(134, 146, 15, 15);
        g.drawImage(getCursorImage(), 134 - (soundOption * 15), 146, 0);
        resetClip(g);
        g.drawImage(getYesImage(), 0, 320 - imageHeight(yesImage), 0);
        g.drawImage(getNoImage(), 240 - imageWidth(noImage), 320 - imageHeight(noImage), 0);
    }

    /**
     * Clears the menu background, the highlight and the three menuImagesCache slots; menuFontImage
     * stays loaded.
     */
    private void releaseMenuImages() {
        menuBackImage = null;
        menuRectImage = null;
        menuImagesCache[2] = null;
        menuImagesCache[1] = null;
        menuImagesCache[0] = null;
        board.releaseMenuImages();
        System.gc();
    }

    /**
     * The clip is reset first because the previous paint may have left a smaller one. The pause
     * image is centred (anchor 3) over the back image, with the no image in the bottom-right
     * corner.
     */
    private void paintPause(Graphics g) {
        resetClip(g);
        g.drawImage(getBackImage(), 0, 0, 0);
        g.drawImage(getPauseImage(), 120, 160, 3);
        g.drawImage(getNoImage(), 240 - imageWidth(noImage), 320 - imageHeight(noImage), 0);
    }

    /**
     * Called on resume, so the pause images are loaded again at the next pause.
     */
    private void releasePauseImages() {
        backImage = null;
        pauseImage = null;
        System.gc();
    }

    /**
     * The 60x15 clip at (46, 168), with the image drawn at y 153, shows rows 15 to 29 of the sound
     * title image. The cursor cell at (160, 168) shows the strip's first state when soundOption is
     * 0, and its second state when soundOption is 1 and the strip is drawn 15 pixels left.
     */
    private void paintSoundSetting(Graphics g) {
        g.drawImage(getBackImage(), 0, 0, 0);
        g.drawImage(getTitleSettingImage(), 120, titleY, 17);
        g.drawImage(getNoImage(), 240 - imageWidth(noImage), 320 - imageHeight(noImage), 0);
        g.setClip(46, 168, 60, 15);
        g.drawImage(getTitleSoundImage(), 46, 153, 0);
        if (soundOption == 0) {
            g.setClip(160, 168, 15, 15);
            g.drawImage(getCursorImage(), 160, 168, 0);
        } else {
            g.setClip(160, 168, 15, 15);
            g.drawImage(getCursorImage(), 145, 168, 0);
        }
    }

    /**
     * Lines are drawn from y 80, one font height apart, shifted up by helpScroll lines. A line is
     * drawn only if its top lies in [80, 320 - font height), inside a clip that ends at y 300.
     */
    private void paintHelp(Graphics g) {
        g.drawImage(getBackImage(), 0, 0, 0);
        g.drawImage(getTitleHelpImage(), 120, titleY, 17);
        g.drawImage(getNoImage(), 240 - imageWidth(noImage), 320 - imageHeight(noImage), 0);
        g.setColor(0x333333);
        g.setClip(0, 80, 240, 220);
        // Computed on the first paint from how far the text height exceeds the 240 - font height
        // pixels of the view, in whole lines, plus one. With a 12-pixel font, 20 lines give (240 -
        // 228) / 12 + 1 = 2, and 5 lines give (60 - 228) / 12 + 1 = -13, so scrollHelpDown never
        // moves. A result of exactly 0 is recomputed on each paint.
        if (helpMaxScroll == 0) {
            helpMaxScroll = ((helpLines.length * fontHeight(textFont)) - (320 - fontHeight(textFont) - 80)) / fontHeight(textFont) + 1;
        }
        for (int i = 0; i < helpLines.length; i++) {
            if (((80 + (fontHeight(textFont) * i)) - (helpScroll * fontHeight(textFont)) >= 80) && ((80 + (fontHeight(textFont) * i)) - (helpScroll * fontHeight(textFont)) < (320 - fontHeight(textFont)))) {
                g.drawString(helpLines[i], 120, (80 + (fontHeight(textFont) * i)) - (helpScroll * fontHeight(textFont)), 17);
            }
        }
    }

    private void releaseHelpImages() {
        backImage = null;
        titleHelpImage = null;
        System.gc();
    }

    /**
     * Uses the same layout and scroll limit as paintHelp, over aboutLines.
     */
    private void paintAbout(Graphics g) {
        g.drawImage(getBackImage(), 0, 0, 0);
        g.drawImage(getTitleAboutImage(), 120, titleY, 17);
        g.drawImage(getNoImage(), 240 - imageWidth(noImage), 320 - imageHeight(noImage), 0);
        g.setColor(0x333333);
        g.setClip(0, 80, 240, 220);
        if (aboutMaxScroll == 0) {
            aboutMaxScroll = ((aboutLines.length * fontHeight(textFont)) - (320 - fontHeight(textFont) - 80)) / fontHeight(textFont) + 1;
        }
        for (int i = 0; i < aboutLines.length; i++) {
            if (((80 + (fontHeight(textFont) * i)) - (aboutScroll * fontHeight(textFont)) >= 80) && ((80 + (fontHeight(textFont) * i)) - (aboutScroll * fontHeight(textFont)) < (320 - fontHeight(textFont)))) {
                g.drawString(aboutLines[i], 120, (80 + (fontHeight(textFont) * i)) - (aboutScroll * fontHeight(textFont)), 17);
            }
        }
    }

    private void releaseAboutImages() {
        backImage = null;
        titleAboutImage = null;
        System.gc();
    }

    /**
     * Moves one line at a time, between 0 and aboutMaxScroll.
     */
    private void scrollAboutUp() {
        if (aboutScroll > 0) {
            aboutScroll--;
        }
    }

    private void scrollAboutDown() {
        if (aboutScroll < aboutMaxScroll) {
            aboutScroll++;
        }
    }

    /**
     * Moves one line at a time, between 0 and helpMaxScroll.
     */
    private void scrollHelpUp() {
        if (helpScroll > 0) {
            helpScroll--;
        }
    }

    private void scrollHelpDown() {
        if (helpScroll < helpMaxScroll) {
            helpScroll++;
        }
    }

    /**
     * One row per table entry, 53 pixels apart from y 51. Each row shows the name's letters 23
     * pixels apart from x 25, and the score, drawn by the board at x 150 and 6 pixels lower.
     */
    private void paintRank(Graphics g) {
        g.drawImage(getBackImage(), 0, 0, 0);
        g.drawImage(getTitleListImage(), 120, titleY, 17);
        g.drawImage(getNoImage(), 240 - imageWidth(noImage), 320 - imageHeight(noImage), 0);
        g.setColor(0x333333);
        for (int i = 0; i < rankScores.length; i++) {
            for (int j = 0; j < rankNames[i].length(); j++) {
                drawLetter(g, rankNames[i].charAt(j), rankColumnX + (23 * j), rankRowY + (i * rankRowSpacing));
            }
            board.drawNumber(g, rankScores[i], rankScoreX, rankRowY + (i * rankRowSpacing) + 6);
        }
    }

    /**
     * Frees the ranking images, including the glyph strip, and asks the board to free its own
     * images for this screen.
     */
    private void releaseListImages() {
        backImage = null;
        titleListImage = null;
        wordImage = null;
        board.releaseListImages();
        System.gc();
    }

    // Letters are cut from a horizontal strip of 23px wide glyphs starting at minLetter
    private void drawLetter(Graphics g, char c, int x, int y) {
        // For example, 'C' is glyph 2, so the strip is drawn at x - 46 and the 23x18 clip shows
        // that glyph. The clip is left in place for the caller.
        g.setClip(x, y, 23, 18);
        g.drawImage(getWordImage(), x - (23 * (c - minLetter)), y, 0);
    }

    /**
     * The counter is incremented before the test, so the cursor shows for values 1 to 4. At 5 it
     * is reset to 0 and hidden for that paint, which gives four paints on and one off.
     */
    private void paintNameInput(Graphics g) {
        transitionTimer++;
        g.drawImage(getBackImage(), 0, 0, 0);
        if ((transitionTimer >= 0) && (transitionTimer < 5)) {
            // The cursor sits under the current letter, at x 75 + 30 * letterIndex and y 167.
            g.drawImage(getMouseImage(), cursorX + (letterSpacing * letterIndex), cursorY, 0);
        } else if ((transitionTimer >= 10) && (transitionTimer < 10)) {
        } else {
            transitionTimer = 0;
        }
        g.setColor(0x333333);
        for (int i = 0; i < nameLetters.length; i++) {
            drawLetter(g, nameLetters[i], inputX + (i * letterSpacing), inputY);
        }

        // drawLetter leaves a 23x18 clip, so it is reset before the soft-key images and the text.
        resetClip(g);
        g.drawImage(getYesImage(), 0, 320 - imageHeight(yesImage), 0);
        g.drawImage(getNoImage(), 240 - imageWidth(noImage), 320 - imageHeight(noImage), 0);
        // Types the intro text over y 30 to 150, one more character per paint.
        drawScrollText(g, introLines, textScroller, 0x333333);
    }

    /**
     * Frees the name-entry images, including the glyph strip, which the ranking screen loads again
     * on its next paint.
     */
    private void releaseNameImages() {
        backImage = null;
        mouseImage = null;
        wordImage = null;
        System.gc();
    }

    /**
     * Static and public, so it can be called without the canvas instance. The next tick and paint
     * dispatch on the new id.
     */
    public static final void setScreen(byte id) {
        screen = id;
    }

    /**
     * Pauses when the canvas is hidden, and stops music while marking it for restart. showNotify
     * does nothing, so the pause lasts until -7 is pressed.
     */
    public final void hideNotify() {
        if (!paused && (bgmPlaying == 1)) {
            setMusicEnabled(false);
            resumeMusicPending = true;
        }
        paused = true;
    }

    public final void showNotify() {
    }

    /**
     * Leaves the clip set to the filled area.
     */
    public static final void fillScreen(Graphics g, int width, int height, int color) {
        g.setColor(color);
        g.setClip(0, 0, width, height);
        g.fillRect(0, 0, width, height);
    }

    /**
     * Restores the full 240x320 clip.
     */
    public static final void resetClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Returns null when the resource cannot be loaded, and the error is only printed.
     */
    public static final Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
        return image;
    }

    public static final int imageWidth(Image image) {
        return image.getWidth();
    }

    public static final int imageHeight(Image image) {
        return image.getHeight();
    }

    public static final int fontHeight(Font font) {
        return font.getHeight();
    }

    /**
     * Returns a value from minimum to maximum inclusive. The remainder lies between -(range - 1)
     * and range - 1, and Math.abs folds it into 0 to range - 1. For example, randomInt(1, 6) with
     * nextInt() = -17 gives -17 % 6 = -5, then 5, then 6.
     */
    public static final int randomInt(int minimum, int maximum) {
        if (random == null) {
            random = new Random();
        }
        return minimum + Math.abs(random.nextInt() % (maximum - minimum + 1));
    }

    // Splits text into lines no wider than maxWidth, breaking at '\n' or where the width runs out
    public static final String[] wrapText(String text, Font font, int maxWidth) {
        int lineEnd = 0;
        int lineStart = 0;
        int lineWidth = 0;
        int textLength = text.length();
        // The initial capacity is a rough line count from the total width and grows by 4; it may
        // be 0. Empty text skips the loop and returns an empty array.
        Vector vector = new Vector(font.stringWidth(text) / maxWidth, 4);
        while (lineEnd < textLength) {
            char c;
            // Adds characters while the line still fits. With 10-pixel characters and maxWidth 20,
            // the space at index 2 of "ab cd" would make the width 30, so the line ends after
            // "ab", the space is dropped and "cd" follows.
            while ((lineEnd < textLength) && ((c = text.charAt(lineEnd)) != 10)) {
                int charWidth = font.charWidth(c);
                if ((lineWidth + charWidth) <= maxWidth) {
                    lineWidth += charWidth;
                    lineEnd++;
                } else {
                    break;
                }
            }
            // A break on '\n' or a space drops that character. A break on any other character
            // keeps it for the next line, which is why lineEnd and lineStart step back below.
            boolean keepBreakChar = false;
            if (lineEnd < textLength) {
                switch (text.charAt(lineEnd)) {
                    case 10:
                    case 32: {
                        break;
                    }
                    default: {
                        keepBreakChar = true;
                    }
                }
            }
            // When lineEnd equals lineStart the line is empty, as with two '\n' in a row. For
            // example, "ab\n\ncd" gives "ab", "", "cd", and a trailing '\n' adds no empty line.
            vector.addElement(lineEnd > lineStart ? text.substring(lineStart, lineEnd) : "");
            lineEnd++;
            lineStart = lineEnd;
            if (keepBreakChar) {
                lineStart--;
                lineEnd--;
                lineWidth = 0;
            } else {
                lineWidth = 0;
            }
        }
        // Copies the collected lines into a String array in order.
        String lines[] = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            lines[i] = vector.elementAt(i).toString();
        }
        return lines;
    }

    /**
     * Writes the table as one record: five ints, then five UTF names, the order loadScores reads
     * them back. The first save adds the record, and later saves overwrite record id 1, the id a
     * new store gives its first record. Any failure is swallowed, and the table then stays only in
     * memory.
     */
    public static final void saveScores() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            RecordStore recordStore = RecordStore.openRecordStore("rrr", true);
            for (int i = 0; i < rankScores.length; i++) {
                out.writeInt(rankScores[i]);
            }

            for (int i = 0; i < rankNames.length; i++) {
                out.writeUTF(rankNames[i]);
            }

            byte[] record = bytes.toByteArray();
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(record, 0, record.length);
            } else {
                recordStore.setRecord(1, record, 0, record.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Reads record 1 back into rankScores and then rankNames, matching the order saveScores
     * writes.
     */
    public static final void loadScores() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("rrr", true);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
            for (int i = 0; i < rankScores.length; i++) {
                rankScores[i] = in.readInt();
            }

            for (int i = 0; i < rankNames.length; i++) {
                rankNames[i] = in.readUTF();
            }

            recordStore.closeRecordStore();
        } catch (Exception exception) {
            // A missing or short record ends up here. The store is closed, the table resets to
            // zeros and "AAA", and resetScores also writes that default record.
            try {
                // Also absorbs the NullPointerException when opening the store failed and
                // recordStore is still null.
                recordStore.closeRecordStore();
            } catch (Exception exception1) {
            }
            resetScores();
            return;
        }
    }

    /**
     * Five zero scores named "AAA", saved at once.
     */
    public static final void resetScores() {
        for (int i = 0; i < rankScores.length; i++) {
            rankScores[i] = 0;
        }
        for (int i = 0; i < rankNames.length; i++) {
            rankNames[i] = "AAA";
        }
        saveScores();
    }

    /**
     * The score must be strictly above the fifth one: with a fifth score of 100, 100 is rejected
     * and 101 is accepted.
     */
    public static final boolean isHighScore(int score) {
        return score > rankScores[rankScores.length - 1];
    }

    // Replaces the last entry, then bubble-sorts the table in descending order
    public static final void addScore(int score, String name) {
        rankScores[rankScores.length - 1] = score;
        rankNames[rankNames.length - 1] = name;
        boolean swapped = true;
        String swappedName = null;
        while (swapped) {
            swapped = false;
            for (int j = 0; j < (rankScores.length - 1); j++) {
                // Only a strictly lower score moves down, so equal scores keep their order and a
                // new score ties below older equal ones. For example, 500, 300, 200, 100 with 250
                // in the last slot takes two passes to reach 500, 300, 250, 200, 100, and a third
                // pass finds no swaps.
                if (rankScores[j] < rankScores[j + 1]) {
                    swapped = true;
                    // XOR swap of two distinct slots; the names are swapped through a temporary.
                    rankScores[j] ^= rankScores[j + 1];
                    rankScores[j + 1] ^= rankScores[j];
                    rankScores[j] ^= rankScores[j + 1];
                    swappedName = rankNames[j];
                    rankNames[j] = rankNames[j + 1];
                    rankNames[j + 1] = swappedName;
                }
            }

        }
        saveScores();
    }

    /**
     * Resets the clip, then fills the whole 240x320 area.
     */
    public static final void clearScreen(Graphics g, int color) {
        resetFullClip(g);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    public static final void resetFullClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    // Types out the lines page by page, one more character per call
    public final void drawScrollText(Graphics g, String lines[], TextScroller scroller, int color) {
        g.setColor(color);
        // Lines of the current page before lineIndex are drawn complete.
        for (int i = 0; i < scroller.lineIndex; i++) {
            g.drawString(lines[(scroller.pageIndex * scroller.linesPerPage) + i], scroller.startX, scroller.startY + (i * fontHeight(textFont)), 0);
        }

        // finished stays true while typing is in progress. initScroller and resetScroller set it
        // true, and reaching the end of the text sets it false, after which only complete lines
        // are drawn.
        if (scroller.finished) {
            for (int i = 0; i < lines[(scroller.pageIndex * scroller.linesPerPage) + scroller.lineIndex].length(); i++) {
                g.drawString(lines[(scroller.pageIndex * scroller.linesPerPage) + scroller.lineIndex].substring(0, scroller.charIndex), scroller.startX, scroller.startY + (scroller.lineIndex * fontHeight(textFont)), 0);
            }

            // charIndex runs from 0 to the line length, so each line takes length + 1 calls and
            // the last of them shows the line complete.
            scroller.charIndex++;
            if (scroller.charIndex > lines[(scroller.pageIndex * scroller.linesPerPage) + scroller.lineIndex].length()) {
                scroller.charIndex = 0;
                scroller.lineIndex++;
            }
            // Typing stops once the line index passes the end of the array, so lines[] is never
            // read past its last line.
            if (scroller.lineIndex + scroller.pageIndex * scroller.linesPerPage >= lines.length) {
                scroller.finished = false;
            } else if (scroller.lineIndex > ((scroller.pageIndex == scroller.pageCount) ? (lines.length % scroller.linesPerPage) : scroller.linesPerPage) - 1) {
                scroller.lineIndex = 0;
                scroller.pageIndex++;
            }
        }
    }

    /**
     * Restarts typing from the first character of page 0. The position and page size set by
     * initScroller are kept.
     */
    public final void resetScroller(TextScroller scroller) {
        scroller.charIndex = 0;
        scroller.lineIndex = 0;
        scroller.pageIndex = 0;
        scroller.finished = true;
    }

    /**
     * Loads the splash image, the sound-question image and frames logo0 to logo8. A failed load
     * skips the rest and is only printed.
     */
    public final void loadLogos() {
        try {
            gameLogo = Image.createImage("/logo/gameLogo.png");
            soundAskImage = Image.createImage("/logo/soundAsk.png");
            logoFrames = new Image[9];
            for (int i = 0; i < logoFrames.length; i++) {
                logoFrames[i] = Image.createImage(new StringBuffer().append("/logo/logo").append(i).append(".png").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also clears the script arrays, so the logo animation cannot be painted again after it ends.
     */
    public final void releaseLogos() {
        gameLogo = null;
        soundAskImage = null;
        logoFrames = null;
        animXPositions = null;
        animOffsets = null;
        animSlots = null;
        animScript = null;
        System.gc();
    }

    /**
     * The game logo is centred horizontally with its top edge at y 56.
     */
    public final void paintSplash(Graphics g) {
        clearScreen(g, 0x000000);
        g.drawImage(gameLogo, 120, 56, 17);
    }

    /**
     * 20 ticks at about 80 ms each, roughly 1.6 seconds, before the sound question appears.
     */
    public final void updateLogoTimer() {
        logoTimer++;
        if (logoTimer >= 20) {
            screen = 71;
        }
    }

    /**
     * The question image is anchored bottom-centre at the screen's bottom edge.
     */
    public final void paintSplashWithAsk(Graphics g) {
        clearScreen(g, 0x000000);
        g.drawImage(gameLogo, 120, 56, 17);
        g.drawImage(soundAskImage, 120, 320, 33);
    }

    /**
     * -6 chooses sound and -7 chooses silence, and either answer starts the logo animation.
     * soundOption is set at once for the settings screen, but the music itself starts only at the
     * end of loading, through musicChangePending.
     */
    public final void handleSoundAskKey(int keyCode) {
        if (keyCode == -6) {
            musicChangePending = true;
            musicChoice = true;
            soundOption = 0;
            screen = 72;
        } else if (keyCode == -7) {
            musicChangePending = false;
            musicChoice = false;
            soundOption = 1;
            screen = 72;
        }
    }

    public final void paintLogoSplash(Graphics g) {
        clearScreen(g, 0x000000);
        drawAnimation(g, 32, 56);
    }

    /**
     * Called once per run-loop tick on screen 72. While musicChoice is set, the effect player is
     * started on any tick where its state is non-zero. animDelay counts the first 15 ticks once,
     * and then animStep advances one row per tick. On the last row animDelay continues from 15,
     * and 11 ticks later, when it reaches 26, the logos are freed and loading starts.
     */
    public final void updateAnimation() {
        if (musicChoice) {
            try {
                if (soundEffectPlayer.state != 0) {
                    soundEffectPlayer.play();
                }
            } catch (Exception exception) {
            }
        }
        if (animStep < (animScript.length - 1)) {
            if (animDelay < 15) {
                animDelay++;
            } else {
                animStep++;
            }
        } else if ((++animDelay) > 25) {
            releaseLogos();
            setScreen((byte) 2);
        }
    }

    public final void drawAnimation(Graphics g, int x, int y) {
        paintAnimation(g, x, y);
    }

    /**
     * Each of the three pieces reads its (frame, offset) pair from the current row. A frame of -1
     * skips the piece, and frames 3 and 4 go to the left and right columns whatever the pair's
     * position. Other frames are centred (anchor 3) at the piece's column, at y offset + 100.
     */
    public final void paintAnimation(Graphics g, int x, int y) {
        try {
            // The 176x208 clip keeps the pieces inside the background frame.
            g.setClip(x, y, 176, 208);
            g.drawImage(logoFrames[8], x, y, 0);
            for (int i = 0; i < 3; i++) {
                if (animScript[animStep][i * 2] != -1) {
                    int drawX = animXPositions[i];
                    if (animScript[animStep][i * 2] == 3) {
                        drawX = animXPositions[0];
                    } else if (animScript[animStep][i * 2] == 4) {
                        drawX = animXPositions[2];
                    }
                    // Frame code 5 picks an image by slot. Slot 0 draws logoFrames[6] from y 73,
                    // slot 1 draws logoFrames[5] centred at y 100, and slot 2 draws logoFrames[7]
                    // from y 72; pieces 1 and 2 shift one pixel left for the top-anchored images.
                    if (animScript[animStep][i * 2] == 5) {
                        int[] xOffsets = new int[3];
                        xOffsets[1] = -1;
                        xOffsets[2] = -1;
                        if (animScript[animStep][i * 2 + 1] == animSlots[0]) {
                            g.drawImage(logoFrames[6], drawX + xOffsets[i] + x, 73 + y, 17);
                        } else if (animScript[animStep][i * 2 + 1] == animSlots[1]) {
                            g.drawImage(logoFrames[animScript[animStep][i * 2]], drawX + x, 100 + y, 3);
                        } else if (animScript[animStep][i * 2 + 1] == animSlots[2]) {
                            g.drawImage(logoFrames[7], drawX + xOffsets[i] + x, 72 + y, 17);
                        }
                    } else {
                        g.drawImage(logoFrames[animScript[animStep][i * 2]], drawX + x, animScript[animStep][i * 2 + 1] + 100 + y, 3);
                    }
                }
            }
            resetFullClip(g);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Created by field initializers, which run before the constructor body, so both players exist
     * before any tick or key can use them.
     */
    public SoundClip bgmPlayer = new SoundClip("bgm.mid", "audio/midi", true, 1);

    public SoundClip soundEffectPlayer = new SoundClip("sound1.mid", "audio/midi", true, 2);

    /**
     * Small plain monospace font, used for the text on these screens and for line wrapping.
     */
    public static Font textFont = Font.getFont(32, 0, 8);

    /**
     * The run loop stops when this is true.
     */
    private static boolean exiting;

    /**
     * Set by -7 in game or by hideNotify. While it is true, only the pause overlay is drawn and
     * only -7 is handled.
     */
    public static boolean paused;

    /**
     * Current screen id, read by run, updateFrame, keyPressed and paintScreen. Ids 70 to 72 are
     * the startup screens.
     */
    private static byte screen;

    /**
     * Shared counter: the width of the loading bar on screen 2 and the blink phase on screens 15
     * and 14.
     */
    private static int transitionTimer;

    /**
     * 1 while music is on and 0 when off; setMusicEnabled sets it together with soundOption.
     */
    public int bgmPlaying;

    /**
     * Set by the -6 answer to the sound question and applied once, when the loading bar completes.
     */
    public boolean musicChangePending = false;

    /**
     * True after the -6 answer; it also lets updateAnimation start the effect player.
     */
    public boolean musicChoice = false;

    /**
     * Set when a pause stopped the music, so resuming restarts it.
     */
    public boolean resumeMusicPending = false;

    /**
     * 0 for music on and 1 for off. It is also the cursor strip offset in paintMenu and
     * paintSoundSetting.
     */
    public int soundOption;

    private static Random random;

    /**
     * Created in initGameScreen on the first loading tick.
     */
    private static GameBoard board;

    /**
     * Loaded on demand for the visit and more-games screens, and cleared when -7 leaves the exit
     * or visit screen.
     */
    private static Image lastLogo;

    private static Image coverImage;

    private static Image chooseImage;

    private static Image backImage;

    private static Image titleChooseImage;

    private static Image titleHelpImage;

    private static Image titleSettingImage;

    private static Image titleSoundImage;

    private static Image cursorImage;

    private static Image titleAboutImage;

    private static Image titleListImage;

    private static Image pauseImage;

    private static Image wordImage;

    private static Image yesImage;

    private static Image noImage;

    private static Image loadingImage;

    private static Image[] manWomanImages = new Image[2];

    private static Image chooseRect01Image;

    private static Image chooseRect02Image;

    private static Image menuImage;

    private static Image menuBackImage;

    private static Image menuRectImage;

    private static Image menuFontImage;

    private static Image mouseImage;

    private static Image[] menuImagesCache = new Image[3];

    private static Image[] zzImages = new Image[2];

    public String[] helpLines;

    public String[] aboutLines;

    /**
     * Set by left and right presses in game and cleared by any key release.
     */
    public boolean leftHeld;

    public boolean rightHeld;

    public TextScroller textScroller;

    /**
     * True during the two ticks of an arrow animation; main-menu keys are ignored meanwhile.
     */
    public boolean scrollingUp = false;

    public boolean scrollingDown = false;

    /**
     * Chooses where help's back key and the exit dialog's -7 go: the game when true, the main menu
     * when false.
     */
    public boolean returnToGame = false;

    /**
     * Height of the loading bar; the orange fill is 2 pixels shorter.
     */
    public int barHeight;

    public String[] mainMenuItems;

    /**
     * Selected main-menu item, 0 to 6.
     */
    public int menuIndex;

    /**
     * Arrow frame index, 0 or 1, advanced by updateMenuScroll.
     */
    public int menuUpFrames;

    public int menuDownFrames;

    /**
     * Character choice, 0 for left or 1 for right.
     */
    public int optionIndex;

    /**
     * Size of the preview card, used to centre it and to compute bottomY.
     */
    public int cardWidth;

    public int cardHeight;

    /**
     * Top of the title images and the base for the rank rows and bottomY.
     */
    public int titleY;

    public int titleGap;

    public int leftColumnX;

    public int rightColumnX;

    public int bottomY;

    public String[] pauseMenuItems;

    public int menuFontHeight;

    /**
     * Highlighted in-game menu row, 0 to 3.
     */
    public int dialogIndex;

    /**
     * Number of lines scrolled off the top of the help text.
     */
    public int helpScroll;

    /**
     * Scroll limit, left at 0 until the first help paint computes it.
     */
    public int helpMaxScroll;

    public int aboutScroll;

    public int aboutMaxScroll;

    /**
     * Top-five table kept in descending order by addScore; rankNames holds the name at the same
     * index.
     */
    public static int[] rankScores = new int[5];

    public static String[] rankNames = new String[5];

    public int rankRowSpacing;

    public int rankColumnX;

    public int rankScoreX;

    public int rankRowY;

    /**
     * Bounds of the letters for name entry; minLetter is also the first glyph in the word strip.
     */
    public char minLetter;

    public char maxLetter;

    public char[] nameLetters;

    public int inputWidth;

    public int inputHeight;

    public int inputX;

    public int inputY;

    public int letterSpacing;

    public int cursorPadding;

    public int cursorX;

    public int cursorY;

    /**
     * Name cell under the cursor, 0 to 2.
     */
    public int letterIndex;

    /**
     * introText after wrapping, typed out on the name-entry screen.
     */
    public String[] introLines;

    /**
     * initGameScreen wraps these texts to 220 pixels, and each '\n' forces a line break.
     */
    public static String introText = "　　恭喜您的成绩名次已进入前五,请设定要保存的签名\n";
    public static String helpText = "操作说明:\n左方向键/4键：泡泡左移\n右方向键/6键：泡泡右移\n下方向键/8键：泡泡加速\n上方向键/2键：泡泡旋转\n中间键/5键：泡泡旋转/确定\n左软键：确定/菜单\n右软键：返回/暂停\n\n游戏说明：\n泡泡在不停坠落，越堆越高。赶快用你敏锐的观察和快速的反应将泡泡消除，消灭对手吧！";
    public static String aboutText = "- 开发公司 -\n示例游戏工作室\n- 客服热线 -\n000-00000000\n- 客服邮箱 -\nsupport@mail.example";
}
