/*
 * Runs one block-clearing puzzle session on a 12-by-18 board, with paint called once per frame to
 * drive everything through static fields that all methods share. Each frame it copies the
 * off-screen board image to the screen and moves a cursor from the keys, or from the auto-player's
 * synthetic keys. It also advances the numeric phase that sequences a move: kick animation,
 * selecting the same-coloured group under the cursor or firing a prize, clearing it, dropping
 * blocks, closing empty columns, then scoring. endTurn then re-renders the board and decides
 * whether the level is cleared, stuck or still playable. A sliding level panel and HUD are
 * animated around this, and saveState and releaseResources hand control back to GameCanvas.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BlockGame {

    /**
     * Frame graphics handed to paint; every drawing method except renderBoard draws through it, so
     * they are only meaningful while paint is running.
     */
    public static Graphics graphics;
    /**
     * When true, runAutoPlay supplies the keys, losing the last life does not end the game, and a
     * real fire or exit key ends the session.
     */
    public static boolean autoMode;
    /**
     * Synthetic key bits for auto mode, using the same bits handleInput reads from
     * GameCanvas.keys: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 exit.
     */
    public static int autoInput;
    /**
     * hasTarget, targetX and targetY hold the pixel position of the cell the auto-player is
     * steering toward; hasTarget is cleared when it fires or arrives.
     */
    public static boolean hasTarget;
    public static int targetX;
    public static int targetY;
    /**
     * Gates the move animation: paint only calls updateAnimation for a nonzero phase once this is
     * 0. While kickReady holds, updateKickTimer cycles it between 18 and 4; otherwise it counts
     * down to 0 and stays there.
     */
    public static int kickTimer;
    /**
     * Cleared by any key press in handleInput and set again by updateLevelPanel when facing is 1.
     */
    public static boolean kickReady;
    /**
     * While set, paint skips auto-play and input handling.
     */
    public static boolean blocked;
    /**
     * Starts at 2 and the HUD shows lives - 1, so a second failed level with no life gained brings
     * it to 0 and ends a manual game.
     */
    public static int lives;
    public static int livesLabelWidth;
    public static long startTime;
    public static boolean hintShown;
    public static boolean panelHidden;
    /**
     * Horizontal slide of the HUD, moved 2 px per frame between -64, off screen, and 14.
     */
    public static int hudOffset;
    public static int score;
    public static boolean fastDrop;
    public static boolean noBonus;
    public static boolean gameOver;
    public static boolean levelFailed;
    /**
     * Top edge of the level panel; minus the lineImage height means fully hidden, 0 means fully
     * shown.
     */
    public static int panelY;
    public static int panelTimer;
    public static boolean introActive;
    public static boolean showWinText;
    public static boolean showFailText;
    public static boolean gameEnded;
    public static boolean exitRequested;
    public static boolean pressKeyPending;
    /**
     * Move sequencer: 0 is idle; 1 and 2 alternate during the kick; 8 is set after a prize and
     * becomes 9; 9 selects and clears; 10 to 15 only wait; 16 drops; 17 closes columns; 18 scores
     * and ends the turn.
     */
    public static int phase;
    /**
     * Empty column picked by findEmptyColumn and waiting for shiftColumns, or -1 when none is
     * pending.
     */
    public static int clearColumn;
    /**
     * Cursor position in screen pixels; the cell under it is column (cursorX - 4) / 10 and row
     * (cursorY - 1) / 7.
     */
    public static int cursorX;
    public static int cursorY;
    public static int scrollY;
    public static int animFrame;
    public static int kickAnimCount;
    /**
     * 0 after moving left, 1 after moving right; picks the sprite row and horizontal offset for
     * the cursor and kick sprites.
     */
    public static int facing;
    /**
     * Frames a direction or fire key has been held, capped at 12, used to speed up cursor
     * movement.
     */
    public static int holdTicks;
    public static int idleTicks;
    /**
     * Number of positive cells counted by the last renderBoard; 0 means the level has no blocks
     * left.
     */
    public static int filledCount;
    /**
     * True when checkMovesAvailable finds a usable prize or two orthogonally adjacent blocks of
     * the same value.
     */
    public static boolean movesAvailable;
    // 12 columns by 18 rows; positive cells are block colours, negative cells are prizes
    public static byte[] board;
    public static int level;
    public static int bestLevel;
    public static int lastLevel;
    /**
     * savedLevel and the related level fields are all set to level - 1 when a level starts fresh,
     * and are only written out by saveState.
     */
    public static int savedLevel;
    public static int savedLevelCopy;
    public static Image blocksImage;
    public static Image prizeImage;
    public static Image moveImage;
    public static Image kickImage;
    public static Image lineImage;
    public static Image livesImage;
    public static Image levelTextImage;
    /**
     * Background drawn under the board, loaded as "<level>.png"; when null, renderBoard fills
     * black instead.
     */
    public static Image levelPreview;
    /**
     * 128x128 off-screen image that renderBoard redraws only when the board changes; paint copies
     * it to the screen every frame.
     */
    public static Image boardBuffer;
    public static Graphics boardGraphics;
    /**
     * Once set, the next paint releases resources and returns control to GameCanvas.showScreens.
     */
    public static boolean gameEndPending;
    /**
     * Board indices, held as Integer, of the group to clear, filled by floodSelect and consumed by
     * clearSelection, dropBlocks and the score step.
     */
    public static Vector selection;

    /**
     * Resets every session field and loads level 1; must run before paint, which assumes the
     * images, board and selection exist.
     */
    public final static void init() {
        loadImages();
        selection = new Vector(216);
        gameEndPending = false;
        autoMode = false;
        hasTarget = false;
        kickTimer = 18;
        kickReady = true;
        blocked = false;
        lives = 2;
        // Resets both the local score and the shared GameCanvas score.
        score = (GameCanvas.score = 0);
        facing = 0;
        hintShown = false;
        startTime = System.currentTimeMillis();
        panelHidden = false;
        hudOffset = -64;
        fastDrop = false;
        noBonus = false;
        levelFailed = false;
        gameOver = false;
        // The panel starts just above the screen, and introActive makes updateLevelPanel slide it
        // down to show the first level.
        panelY = -lineImage.getHeight();
        introActive = true;
        showWinText = false;
        showFailText = false;
        gameEnded = false;
        exitRequested = false;
        pressKeyPending = false;
        phase = 0;
        clearColumn = -1;
        // Cursor starts at the centre of the 128x128 screen.
        cursorX = 64;
        cursorY = 64;
        targetX = cursorX;
        targetY = cursorY;
        scrollY = 0;
        board = null;
        board = new byte[216];
        levelPreview = null;
        level = 0;
        // level is 0 here, so advanceLevel raises it to 1 and unpacks that level's cells.
        advanceLevel(true);
        System.gc();
    }

    /**
     * Per-frame entry point. It must stop early on a pending end, because handleGameEnd may
     * already have released the images, and it must copy the board buffer before any sprite is
     * drawn over it.
     */
    public final static void paint(Graphics g) {
        graphics = g;
        handleGameEnd();
        if (gameEndPending) {
            return;
        }
        graphics.drawImage(boardBuffer, 0, 0, 0);
        if (exitRequested) {
            quitGame();
            return;
        }
        // Reached after clearBoard marks a cleared level, once the panel has gone; fire key bit 16
        // moves on to the next level.
        if ((pressKeyPending) && (!(introActive))) {
            if (((GameCanvas.keys) & 16) == 0) {
                // The low bits of the clock cycle over 768 ms, and the prompt shows while they
                // exceed 384, so it blinks for roughly half of each cycle.
                if (((System.currentTimeMillis()) & 767) > 384) {
                    BitmapFont.drawTextCentered("PRESS 5 KEY", 64, 128 - BitmapFont.charHeight - 2, graphics);
                }
                return;
            } else {
                advanceLevel(true);
                // An odd new level grants a life: moving to level 3 adds 1, moving to level 2 adds
                // 0.
                lives += level & 1;
                // advanceLevel cleared pressKeyPending; setting it again together with introActive
                // keeps play blocked while the panel shows the new level, until updateLevelPanel
                // starts play.
                pressKeyPending = true;
                introActive = true;
            }
        }
        pickCell();
        // Input is taken only at the idle phase or during the wait phases after 9, never during
        // the kick or while a level transition or failure is showing.
        if ((!(pressKeyPending) && (!(gameOver)) && (!(levelFailed))) && (((phase) == 0) || ((phase) > 9))) {
            // panelHidden still holds the previous frame's panel state here.
            if ((panelHidden) && (!(blocked))) {
                if ((autoMode) && ((phase) == 0)) {
                    runAutoPlay();
                }
                handleInput();
            }
        }
        // For a nonzero phase, updateAnimation runs only once kickTimer has reached 0; until then
        // the cursor keeps drawing normally.
        if ((phase) == 0) {
            drawCursor();
        } else {
            if ((kickTimer) != 0) {
                drawCursor();
            } else {
                updateAnimation();
            }
        }
        drawScoreBar();
        // Reset to true unless the panel is drawn below; drawScoreBar above and pickCell on the
        // next frame read the previous frame's value.
        panelHidden = true;
        if (((panelY) >= (-(lineImage.getHeight()))) || (introActive)) {
            updateLevelPanel();
            panelHidden = false;
        }
    }

    /**
     * Each sprite sheet is a horizontal strip of 12-pixel-wide frames, indexed by cell value in
     * renderBoard.
     */
    public static final void loadImages() {
        blocksImage = GameAssets.getImage("blocks.png");
        prizeImage = GameAssets.getImage("prize.png");
        moveImage = GameAssets.getImage("g_move.png");
        kickImage = GameAssets.getImage("g_kick.png");
        lineImage = GameAssets.getImage("line.png");
        livesImage = GameAssets.getImage("lives.png");
        // One pixel of spacing between the lives icon and the number drawn after it.
        livesLabelWidth = (livesImage.getWidth()) + 1;
        levelTextImage = GameAssets.getImage("t_level.png");
        boardBuffer = Image.createImage(128, 128);
        boardGraphics = boardBuffer.getGraphics();
    }

    /**
     * Sets movesAvailable true if any usable prize remains or any two orthogonally adjacent cells
     * hold the same positive value. The neighbour tests are unrolled per region (corners, bottom
     * row, middle rows, top row) so no index leaves the board, and each region tests only
     * neighbours that exist.
     */
    public static final void checkMovesAvailable() {
        movesAvailable = false;
        // When GameCanvas raises this flag, every cell becomes -6, which no check counts as a
        // move, so movesAvailable stays false.
        if (GameCanvas.pendingFlag) {
            GameCanvas.pendingFlag = false;
            for (int i = (board.length) - 1; i >= 0; i--) {
                board[i] = -6;
            }
            return;
        }
        // Any prize other than -6 can still be fired, so the level is not stuck.
        for (int i = board.length - 1; i >= 0; i--) {
            if (((board[i]) < 0) && ((board[i]) != -6)) {
                movesAvailable = true;
                return;
            }
        }
        byte c0;
        // Bottom-right corner, index 215 (row 17, column 11): compares the cell above (203) and
        // the cell to the left (214).
        if ((c0 = board[215]) > 0) {
            if ((board[203]) == c0) {
                movesAvailable = true;
                return;
            }
            if ((board[214]) == c0) {
                movesAvailable = true;
                return;
            }
        }
        // Bottom row, columns 10 down to 1: compares above, left and right.
        for (int i = 10; i > 0; i--) {
            byte c1;
            if ((c1 = board[(204) + i]) > 0) {
                if ((board[((204) + i) - 12]) == c1) {
                    movesAvailable = true;
                    return;
                }
                if ((board[((204) + i) - 1]) == c1) {
                    movesAvailable = true;
                    return;
                }
                if ((board[((204) + i) + 1]) == c1) {
                    movesAvailable = true;
                    return;
                }
            }
        }
        byte c2;
        // Bottom-left corner, index 204: compares above (192) and right (205).
        if ((c2 = board[204]) > 0) {
            if ((board[192]) == c2) {
                movesAvailable = true;
                return;
            }
            if ((board[205]) == c2) {
                movesAvailable = true;
                return;
            }
        }
        // Middle rows 16 to 1; for a cell at row i, column r, the index is i * 12 + r, so plus or
        // minus 12 is the row below or above.
        for (int i = 16; i > 0; i--) {
            for (int r = 10; r > 0; r--) {
                byte c3;
                if ((c3 = board[((i) * 12) + r]) > 0) {
                    if ((board[(((i) * 12) + r) - 12]) == c3) {
                        movesAvailable = true;
                        return;
                    }
                    if ((board[(((i) * 12) + r) + 12]) == c3) {
                        movesAvailable = true;
                        return;
                    }
                    if ((board[(((i) * 12) + r) - 1]) == c3) {
                        movesAvailable = true;
                        return;
                    }
                    if ((board[(((i) * 12) + r) + 1]) == c3) {
                        movesAvailable = true;
                        return;
                    }
                }
            }
            byte l;
            // Left edge of row i: compares above, below and right.
            if ((l = board[(i) * 12]) > 0) {
                if ((board[((i) * 12) - 12]) == l) {
                    movesAvailable = true;
                    return;
                }
                if ((board[((i) * 12) + 12]) == l) {
                    movesAvailable = true;
                    return;
                }
                if ((board[((i) * 12) + 1]) == l) {
                    movesAvailable = true;
                    return;
                }
            }
            byte r2;
            // Right edge of row i, index i * 12 + 11: compares above, below and the cell to its
            // left (i * 12 + 10).
            if ((r2 = board[(((i) * 12) + 12) - 1]) > 0) {
                if ((board[((((i) * 12) - 12) + 12) - 1]) == r2) {
                    movesAvailable = true;
                    return;
                }
                if ((board[((((i) * 12) + 12) + 12) - 1]) == r2) {
                    movesAvailable = true;
                    return;
                }
                if ((board[((((i) * 12) - 1) + 12) - 1]) == r2) {
                    movesAvailable = true;
                    return;
                }
            }
        }
        // Top-left corner: compares below (12) and right (1).
        if ((c0 = board[0]) > 0) {
            if ((board[12]) == c0) {
                movesAvailable = true;
                return;
            }
            if ((board[1]) == c0) {
                movesAvailable = true;
                return;
            }
        }
        // Top row, columns 10 down to 1: compares below, left and right.
        for (int i = 10; i > 0; i--) {
            byte c4;
            if ((c4 = board[i]) > 0) {
                if ((board[i + 12]) == c4) {
                    movesAvailable = true;
                    return;
                }
                if ((board[i - 1]) == c4) {
                    movesAvailable = true;
                    return;
                }
                if ((board[i + 1]) == c4) {
                    movesAvailable = true;
                    return;
                }
            }
        }
        // Top-right corner, index 11: compares below (23) and left (10).
        if ((c0 = board[11]) > 0) {
            if ((board[23]) == c0) {
                movesAvailable = true;
                return;
            }
            if ((board[10]) == c0) {
                movesAvailable = true;
                return;
            }
        }
    }

    /**
     * Level n is unpacked from tile n - 1. filledCount is overwritten with the board size after
     * rendering, so clearBoard cannot treat the new level as empty until the next renderBoard
     * recounts it.
     */
    public final static void loadLevel() {
        board = GameAssets.unpackTile(level - 1);
        renderBoard(false);
        movesAvailable = true;
        filledCount = board.length;
    }

    /**
     * Called after each move and at level start. It re-renders to recount filledCount, tests for
     * moves, checks for a cleared level, and then handles a stuck board: no moves, blocks left,
     * idle phase and no panel showing.
     */
    public static final void endTurn() {
        renderBoard(false);
        checkMovesAvailable();
        clearBoard();
        if (((!(movesAvailable)) && ((filledCount) != 0)) && ((phase) == 0)) {
            if (!(introActive)) {
                // level is lowered first because advanceLevel raises it again, so the same level
                // is reloaded, and passing false keeps its preview image.
                level--;
                advanceLevel(false);
                levelFailed = true;
                introActive = true;
                // With lives starting at 2, the second failure (if no life was gained) ends a
                // manual game.
                if (((--lives) == 0) && (!(autoMode))) {
                    gameOver = true;
                    byte[][] rs = GameAssets.loadRecords();
                    // Marks the stored game in record slot 2 by setting its first byte, where
                    // saveState writes the level, to -1.
                    rs[2][0] = -1;
                    GameAssets.saveRecords(rs);
                    GameCanvas.score = score;
                }
            }
        }
    }

    /**
     * Redraws the board buffer and recounts filledCount from positive cells only, so prizes never
     * keep a level open. Cells sit on a 10x7 pitch but their sprites are 12x9, drawn 2 px higher.
     * Example: column 3, row 5 gives x = 34, y = 36, clipped to 12x9 at (34, 34).
     */
    public static final void renderBoard(boolean force) {
        // Nothing is drawn before the first level has been loaded.
        if ((level) <= 0) {
            return;
        }
        filledCount = 0;
        boardGraphics.setClip(0, 0, 128, 128);
        if ((levelPreview) != null) {
            boardGraphics.drawImage(levelPreview, 0, 0, 0);
        } else {
            boardGraphics.setColor(0);
            boardGraphics.fillRect(0, 0, 128, 128);
        }
        // Rows are drawn from the bottom up, so each row's sprites overlap the row drawn just
        // before it.
        for (int row = 17; row >= 0; row--) {
            for (int col = 0; col < 12; col++) {
                byte cell;
                if ((cell = board[((row) * 12) + col]) > 0) {
                    ++(filledCount);
                    int x = ((col) * 10) + 4;
                    int y = ((row) * 7) + 1;
                    boardGraphics.setClip(x, ((y) - 2), 12, 9);
                    // Block value v selects frame v - 1 of the strip; shifting the image left by
                    // that many 12-px frames puts the frame under the clip.
                    boardGraphics.drawImage(blocksImage, (x) - (((cell) - 1) * 12), ((y) - 2), 0);
                }
                if ((cell) < 0) {
                    int x = ((col) * 10) + 4;
                    int y = ((row) * 7) + 1;
                    boardGraphics.setClip(x, ((y) - 2), 12, 9);
                    // Prize value -1 selects frame 0 and -7 selects frame 6.
                    boardGraphics.drawImage(prizeImage, (x) - (((-1) - (cell)) * 12), ((y) - 2), 0);
                }
            }
        }
    }

    /**
     * Draws the cursor sprite, or the trailing kick frames while kickAnimCount is nonzero. It does
     * nothing until the screen reveal in handleGameEnd has widened GameCanvas.clipWidth to 128.
     */
    public static final void drawCursor() {
        if ((GameCanvas.clipWidth) < 128) {
            return;
        }
        int fy = ((cursorY) + (scrollY));
        // Kick frames are 34 px wide; facing 0 uses the top half of kickImage and facing 1 the
        // bottom half, each frame shown once as the count runs down.
        if ((kickAnimCount) != 0) {
            --kickAnimCount;
            if ((facing) == 0) {
                graphics.setClip((((cursorX) - 4) - 4), ((fy) - 3), 34, ((kickImage.getHeight()) / 2));
                graphics.drawImage(kickImage, ((((cursorX) - 4) - 4) - ((kickAnimCount) * 34)), ((fy) - 3), 0);
            } else {
                graphics.setClip(((cursorX - 13) - 13), ((fy) - 3), 34, ((kickImage.getHeight()) / 2));
                graphics.drawImage(kickImage, (((cursorX - 13) - 13) - ((kickAnimCount) * 34)), (((fy) - 3) - ((kickImage.getHeight()) / 2)), 0);
            }
            return;
        }
        // kickTimer is only advanced here, so it stops changing while the cursor is hidden or the
        // kick frames are playing.
        if (((kickTimer) != 0) || (kickReady)) {
            updateKickTimer();
        }
        // animFrame steps 0, 2, ... 30 and wraps; frame animFrame / 4 gives 8 frames of the walk
        // strip, each shown for two paints.
        animFrame = ((animFrame) + 2) & 31;
        // The sprite is anchored 8 px left of the cursor when facing left, 26 px when facing
        // right; each facing has its own 25-px row.
        int w = 26;
        if ((facing) == 0) {
            w = 8;
        }
        graphics.setClip(((cursorX) - w), ((fy) - 3), 34, 25);
        graphics.drawImage(moveImage, (((cursorX) - w) - (((animFrame) / 4) * 34)), (((fy) - 3) - ((facing) * 25)), 0);
    }

    /**
     * While kickReady holds, counts up from below 5 and then jumps to 18, then counts back down to
     * 4 and jumps again, so it loops from 18 to 4. When not ready, it only counts down.
     */
    public final static void updateKickTimer() {
        if ((kickReady) && ((kickTimer) < 5)) {
            ++(kickTimer);
        } else {
            --(kickTimer);
        }
        if (((kickTimer) == 4) && (kickReady)) {
            kickTimer = 18;
        }
    }

    /**
     * Moves the cursor with acceleration and starts a move on fire. In auto mode the real keys are
     * read only to let fire or exit end the session with a zero score.
     */
    public static final void handleInput() {
        int keys;
        if (autoMode) {
            keys = autoInput;
            if (((GameCanvas.keys) & 48) != 0) {
                GameCanvas.score = 0;
                gameEndPending = true;
            }
        } else {
            keys = GameCanvas.keys;
        }
        int step = 0;
        if ((keys) != 0) {
            idleTicks = 0;
            kickReady = false;
            ++(holdTicks);
            if ((holdTicks) > 12) {
                holdTicks = 12;
            }
            // Step grows with hold time: holdTicks 1 to 3 gives a step of 1, 4 gives 2, and 12 or
            // more gives 4 px per frame.
            step += ((holdTicks) / 4);
            ++step;
        } else {
            holdTicks = 0;
            idleTicks++;
        }
        if (((keys) & 1) != 0) {
            cursorY -= step;
            if ((cursorY) < 1) {
                cursorY = 1;
            }
        }
        if (((keys) & 2) != 0) {
            cursorY += step;
            if ((cursorY) > 126) {
                cursorY = 126;
            }
        }
        if (((keys) & 4) != 0) {
            // Facing only changes while idle, so the kick and selection keep the facing they
            // started with.
            if ((phase) == 0) {
                facing = 0;
            }
            cursorX -= step;
            if ((cursorX) < 4) {
                cursorX = 4;
            }
        }
        if (((keys) & 8) != 0) {
            if ((phase) == 0) {
                facing = 1;
            }
            cursorX += step;
            if ((cursorX) > 123) {
                cursorX = 123;
            }
        }
        // Fire starts the kick (phase 1) only when no kick frames are still playing; keys are
        // cleared so the press does not repeat.
        if ((((keys) & 16) != 0) && ((phase) == 0)) {
            if ((kickAnimCount) == 0) {
                GameCanvas.clearKeys();
                holdTicks = 0;
                autoInput = 0;
                phase = 1;
            }
        }
        // Exit is honoured only while idle; paint calls quitGame on the next frame.
        if ((((keys) & 32) != 0) && ((phase) == 0)) {
            exitRequested = true;
        }
    }

    /**
     * Highlights the cell under the cursor each frame while idle and with the panel gone. A prize
     * gets the prize highlight and also empties the selection.
     */
    public final static void pickCell() {
        if (((phase) >= (9)) || (!(panelHidden))) {
            return;
        }
        int col = ((cursorX) - 4) / 10;
        int row = ((cursorY - 1) / 7) * 12;
        int index = row + col;
        if (board[index] < 0) {
            selection.removeAllElements();
            drawPrizeCell(index);
            return;
        }
        drawCellHighlight(index);
    }

    /**
     * Fills selection with the 4-connected group of cells equal to the positive value under the
     * cursor, using an explicit stack as a depth-first search. The start cell is always included,
     * so a lone block gives size 1; an empty cell or prize gives an empty selection.
     */
    public final static void floodSelect() {
        int col = ((cursorX) - 4) / 10;
        int row = ((cursorY - 1) / 7) * 12;
        int index = row + col;
        byte cell;
        if ((cell = board[index]) <= 0) {
            selection.removeAllElements();
            return;
        }
        selection.removeAllElements();
        Stack stk = new Stack();
        stk.push(new Integer(index));
        selection.addElement(new Integer(index));
        while (!(stk.empty())) {
            int cur = ((Integer) stk.pop()).intValue();
            int r = cur / 12;
            int c = (cur) - ((r) * 12);
            // Each neighbour is added to selection when it is pushed, so the contains test stops a
            // cell from being visited twice; the test is linear, but the board has at most 216
            // cells.
            if (((r) > 0) && ((board[(cur) - 12]) == cell)) {
                if (!(selection.contains(new Integer((cur) - 12)))) {
                    stk.push(new Integer((cur) - 12));
                    selection.addElement(new Integer((cur) - 12));
                }
            }
            if (((r) < 17) && ((board[(cur) + 12]) == cell)) {
                if (!(selection.contains(new Integer((cur) + 12)))) {
                    stk.push(new Integer((cur) + 12));
                    selection.addElement(new Integer((cur) + 12));
                }
            }
            if (((c) > 0) && ((board[(cur) - 1]) == cell)) {
                if (!(selection.contains(new Integer((cur) - 1)))) {
                    stk.push(new Integer((cur) - 1));
                    selection.addElement(new Integer((cur) - 1));
                }
            }
            if (((c) < 11) && ((board[(cur) + 1]) == cell)) {
                if (!(selection.contains(new Integer((cur) + 1)))) {
                    stk.push(new Integer((cur) + 1));
                    selection.addElement(new Integer((cur) + 1));
                }
            }
        }
    }

    /**
     * Draws the highlighted form of a block: same frame column as renderBoard but a source row 9
     * px lower (y - 11 here against y - 2 there), clipped to one 10x7 cell.
     */
    public final static void drawCellHighlight(int index) {
        int r = index / 12;
        int c = (index) - ((r) * 12);
        int x = ((c) * 10) + 4;
        int y = ((r) * 7) + 1;
        graphics.setClip(x, y, 10, 7);
        graphics.drawImage(blocksImage, (x) - (((board[index]) - 1) * 12), ((y) - 7) - 4, 0);
    }

    /**
     * Advances the move by one phase per call. The kick loops through phases 1 and 2 until
     * kickAnimCount reaches 10, then phase 9 resolves the move, and each later phase runs on its
     * own frame. Steps that need repeating step the phase back by one.
     */
    public final static void updateAnimation() {
        ++(phase);
        if ((phase) == 2) {
            // Adds 2 per pass, so the kick takes five passes (2, 4, 6, 8, 10) before phase 9;
            // drawCursor then plays the frames back down from 10.
            kickAnimCount += 2;
            if ((facing) == 0) {
                graphics.setClip((((cursorX) - 4) - 4), (((cursorY) + (scrollY)) - 3), 34, ((kickImage.getHeight()) / 2));
                graphics.drawImage(kickImage, ((((cursorX) - 4) - 4) - (((kickAnimCount) + 1) * 34)), (((cursorY) + (scrollY)) - 3), 0);
            } else {
                graphics.setClip(((cursorX - 13) - 13), (((cursorY) + (scrollY)) - 3), 34, ((kickImage.getHeight()) / 2));
                graphics.drawImage(kickImage, (((cursorX - 13) - 13) - (((kickAnimCount) + 1) * 34)), (((((cursorY) + (scrollY)) - 3) - ((kickImage.getHeight()) / 2))), 0);
            }
            if ((kickAnimCount) < 10) {
                --(phase);
            } else {
                phase = 9;
            }
        } else {
            drawCursor();
        }
        // movesAvailable is set true so the stuck-board check cannot fire mid-move; endTurn
        // recomputes it.
        if ((phase) == 9) {
            movesAvailable = true;
            floodSelect();
            // A group of one is not cleared unless it is the value-8 cell made by a prize. A prize
            // under the cursor is fired instead, and any other single block ends the turn with
            // clip 1.
            if ((selection.size()) <= 1) {
                int col = ((cursorX) - 4) / 10;
                int row = ((cursorY - 1) / 7) * 12;
                int index = row + col;
                if ((board[index]) < 0) {
                    activateSpecial(index);
                    return;
                }
                if ((board[index]) != 8) {
                    phase = 0;
                    endTurn();
                    SoundPlayer.playClip(1);
                    return;
                }
            }
            SoundPlayer.playClip(0);
            clearSelection();
            renderBoard(false);
        }
        // Drop blocks; with fastDrop, dropBlocks keeps the phase at 16 and drops one row per
        // frame.
        if ((phase) == 16) {
            dropBlocks();
        }
        // Close empty columns one at a time, alternating find and shift across two frames each
        // until none remain.
        if ((phase) == 17) {
            if ((clearColumn) != -1) {
                shiftColumns();
            } else {
                findEmptyColumn();
            }
        }
        if ((phase) == 18) {
            if (!(noBonus)) {
                // Scores 3 x (group size - 1) x level: clearing 5 blocks on level 2 adds 4 x 3 x 2
                // = 24.
                int bonus = (selection.size()) - 1;
                score += ((bonus) * 3) * (level);
            }
            fastDrop = false;
            phase = 0;
            endTurn();
        }
    }

    /**
     * Empties every selected cell; dropBlocks then uses the same indices to know which columns to
     * settle.
     */
    public final static void clearSelection() {
        for (int j = selection.size(); (j--) > 0; ) {
            int idx = ((Integer) selection.elementAt(j)).intValue();
            board[idx] = 0;
        }
    }

    /**
     * For each selected cell, scans its column from row 0 down to just above it and moves any
     * block one row down into an empty cell. It repeats whole passes until nothing moves; with
     * fastDrop it stops after one moving pass and steps the phase back, so the next frame drops
     * again.
     */
    public final static void dropBlocks() {
        boolean moved;
        do {
            moved = false;
            for (int j = selection.size(); (j--) > 0; ) {
                int idx = ((Integer) selection.elementAt(j)).intValue();
                int row = idx / 12;
                int pos = (idx) - ((row) * 12);
                for (int k = row; (--k) >= 0; pos += 12) {
                    if ((board[pos]) != 0) {
                        if ((board[(pos) + 12]) == 0) {
                            board[(pos) + 12] = board[pos];
                            board[pos] = 0;
                            // Skips the row the block just moved into, so a block falls at most
                            // one row per pass. Example: a block at row 2 over cleared rows 3 and
                            // 4 reaches row 3 on the first pass, row 4 on the second, and the
                            // third pass ends the loop.
                            --k;
                            pos += 12;
                            moved = true;
                        }
                    }
                }
            }
            if ((fastDrop) && (moved)) {
                --(phase);
                renderBoard(false);
                return;
            }
        } while (moved );
    }

    /**
     * Finds an empty column with blocks somewhere to its right and stores it in clearColumn,
     * stepping the phase back so shiftColumns runs next frame. The scan continues after a match,
     * so the rightmost such column is the one kept.
     */
    public final static void findEmptyColumn() {
        boolean found = false;
        for (int col = 0; col < 12; col++) {
            boolean hasBlock = false;
            for (int row = 0; row < 18; row++) {
                if ((board[((row) * 12) + col]) != 0) {
                    hasBlock = true;
                }
            }
            if (!(hasBlock)) {
                boolean onRight = false;
                for (int c = col; c < 12; c++) {
                    for (int row = 0; row < 18; row++) {
                        if ((board[((row) * 12) + c]) != 0) {
                            onRight = true;
                        }
                    }
                }
                if (onRight) {
                    clearColumn = col;
                    found = true;
                }
            }
        }
        if (found) {
            --(phase);
        }
    }

    /**
     * Moves every column right of clearColumn one place left, empties column 11, and steps the
     * phase back so findEmptyColumn checks again on the following frame.
     */
    public final static void shiftColumns() {
        --(phase);
        for (int row = 0; row < 18; row++) {
            for (int col = clearColumn; col < 11; col++) {
                board[((row) * 12) + col] = board[(((row) * 12) + col) + 1];
            }
            board[((row) * 12) + 11] = 0;
        }
        renderBoard(false);
        clearColumn = -1;
    }

    /**
     * Highlighted form of a prize: frame -1 - value of the prize strip, taken from the same lower
     * source row that drawCellHighlight uses.
     */
    public final static void drawPrizeCell(int index) {
        int row = index / 12;
        int col = (index) - ((row) * 12);
        int x = ((col) * 10) + 4;
        int y = ((row) * 7) + 1;
        graphics.setClip(x, y, 10, 7);
        graphics.drawImage(prizeImage, (x) - (((-1) - (board[index])) * 12), ((y) - 7) - 4, 0);
    }

    /**
     * Fires the prize at index. Most prizes turn cells into value-8 blocks, rebuild selection
     * around the cursor and set phase 8, so the next frame's phase 9 clears them like a normal
     * group. -7 and -6 instead end the turn directly.
     */
    public final static void activateSpecial(int index) {
        int row = index / 12;
        int col = (index) - ((row) * 12);
        if ((board[index]) == -7) {
            // replace with a random prize in the range -1..-6
            int attempt = 0;
            while (true) {
                // nextInt() & 7 gives 0 to 7, so this yields -1 to -8; values below -6 are drawn
                // again.
                attempt = -1 - ((GameCanvas.random.nextInt()) & 7);
                if ((attempt) >= -6) {
                    break;
                }
            }
            board[index] = (byte) attempt;
            phase = 0;
            SoundPlayer.playClip(0);
            endTurn();
            return;
        }
        switch (board[index]) {
            case -6: {
                phase = 0;
                SoundPlayer.playClip(1);
                endTurn();
                break;
            }
            case -5: {
                // -5 marks cells from the prize rightwards until an empty cell or the edge; -4
                // goes left, -3 down and -2 up. Other prizes on the way are overwritten.
                for (; ((col <= 11) && ((board[index]) != 0)); ++col, ++index) {
                    board[index] = 8;
                }
                floodSelect();
                phase = 8;
                return;
            }
            case -4: {
                for (; ((col >= 0) && ((board[index]) != 0)); --col, --index) {
                    board[index] = 8;
                }
                floodSelect();
                phase = 8;
                return;
            }
            case -3: {
                for (; ((row <= 17) && ((board[index]) != 0)); ++row, index += 12) {
                    board[index] = 8;
                }
                floodSelect();
                phase = 8;
                return;
            }
            case -2: {
                for (; ((row >= 0) && ((board[index]) != 0)); --row, index -= 12) {
                    board[index] = 8;
                }
                floodSelect();
                phase = 8;
                return;
            }
            case -1: {
                // -1 marks the prize and its up to eight surrounding cells, including empty ones,
                // each guarded against the board edges.
                if (((row) > 0) && ((col) > 0)) {
                    board[index - 13] = 8;
                }
                if ((row) > 0) {
                    board[index - 12] = 8;
                }
                if (((row) > 0) && ((col) < 11)) {
                    board[index - 11] = 8;
                }
                if ((col) > 0) {
                    board[index - 1] = 8;
                }
                board[index] = 8;
                if ((col) < 11) {
                    board[(index) + 1] = 8;
                }
                if (((col) > 0) && ((row) < 17)) {
                    board[(index) + 11] = 8;
                }
                if ((row) < 17) {
                    board[(index) + 12] = 8;
                }
                if (((col) < 11) && ((row) < 17)) {
                    board[(index) + 13] = 8;
                }
                floodSelect();
                phase = 8;
                return;
            }
        }
    }

    /**
     * Only while idle: a board with no blocks left marks the level as won. It zeroes the remaining
     * prizes and sets pressKeyPending, so paint waits for the fire key; the check on
     * pressKeyPending stops it repeating.
     */
    public final static void clearBoard() {
        if ((phase) != 0) {
            return;
        }
        if (((filledCount) <= 0) && (!(pressKeyPending))) {
            pressKeyPending = true;
            GameCanvas.clearKeys();
            int i = 0;
            // stops when the index runs past the end of the board
            try {
                while (true) {
                    board[i++] = (byte) 0;
                }
            } catch (Exception e) {
            }
            renderBoard(false);
        }
    }

    /**
     * Raises level and loads it if "<level>.png" exists; otherwise it undoes the increment and
     * ends the session with the current score. fromStart also resets the recorded level fields and
     * drops the old preview, while false is used to reload the same level after a failure.
     */
    public final static void advanceLevel(boolean fromStart) {
        ++(level);
        if ((GameAssets.getImage("" + (level) + ".png")) == null) {
            --(level);
            GameCanvas.score = score;
            gameEndPending = true;
            return;
        }
        if (fromStart) {
            savedLevel = (level) - 1;
            savedLevelCopy = savedLevel;
            bestLevel = savedLevel;
            lastLevel = savedLevel;
            levelPreview = null;
        }
        loadLevel();
        phase = 0;
        scrollY = 0;
        pressKeyPending = false;
        levelFailed = false;
        gameOver = false;
        noBonus = false;
    }

    /**
     * Animates the level panel, which slides in 2 px per frame while introActive and out
     * otherwise. Its text scrolls up one pixel per frame through a 20-px window and freezes once
     * the last line reaches the middle. While frozen, a key press or auto mode starts play; after
     * a game over it ends the session once the panel has left.
     */
    public final static void updateLevelPanel() {
        if (!(introActive)) {
            if (panelY < -lineImage.getHeight()) return;
            panelY -= 2;
            if ((panelY) < (-(lineImage.getHeight()))) {
                panelTimer = 0;
                showFailText = false;
                showWinText = false;
                // After a game over or an auto-mode run that scored, the panel leaving the screen
                // ends the session; auto mode reports a zero score.
                if ((gameEnded) || ((autoMode) && (score != 0))) {
                    if (autoMode) {
                        GameCanvas.score = 0;
                    }
                    gameEndPending = true;
                }
            }
        } else {
            if ((panelY) < 0) {
                panelY += 2;
            }
        }
        ++(panelTimer);
        graphics.setClip(0, 0, 128, 128);
        // levelTextImage is cut into nine equal strips, and each text line clips one or two strips
        // and offsets the image so the chosen strip shows.
        int step = (levelTextImage.getHeight()) / 9;
        int panelOffsetY = 12;
        int y = (panelOffsetY) + (panelY);
        // ph starts 20 px below the window top and rises as panelTimer grows, scrolling the lines
        // upward.
        int ph = ((y) + (20)) - (panelTimer);
        graphics.drawImage(lineImage, 0, panelY, 0);
        if ((facing) != 0) {
            kickReady = true;
        }
        if ((!(gameOver)) && (!(gameEnded))) {
            if ((levelFailed) || (showFailText)) {
                ph += (step) * 3;
                showFailText = true;
                graphics.setClip(0, y, 128, 20);
                graphics.clipRect(0, ph, 128, (step) * 2);
                graphics.drawImage(levelTextImage, ((128) - (levelTextImage.getWidth())) / 2, (ph) - ((step) * 7), 0);
                ph += (step) * 3;
            }
            if ((pressKeyPending) || (showWinText)) {
                ph += (step) * 3;
                showWinText = true;
                graphics.setClip(0, y, 128, 20);
                graphics.clipRect(0, ph, 128, (step) * 2);
                graphics.drawImage(levelTextImage, ((128) - (levelTextImage.getWidth())) / 2, (ph) - ((step) * 2), 0);
                ph += (step) * 3;
            }
            ph += step;
            graphics.setClip(0, y, 128, 20);
            graphics.clipRect(0, ph, 128, step);
            graphics.drawImage(levelTextImage, ((128) - (levelTextImage.getWidth())) / 2, (ph) - ((step) * 2), 0);
            ph += (step) * 3;
            graphics.setClip(0, y, 128, 20);
            graphics.clipRect(0, ph, 128, (BitmapFont.charHeight));
            String levelStr = "" + (level);
            BitmapFont.drawText(levelStr, ((128) - (BitmapFont.getTextWidth(levelStr))) / 2, ph, graphics);
            ph += (step) * 3;
            graphics.setClip(0, y, 128, 20);
            graphics.clipRect(0, ph, 128, step);
            graphics.drawImage(levelTextImage, ((128) - (levelTextImage.getWidth())) / 2, (ph) - step, 0);
            // Keeps scrolling until the last line is at the window's middle or the panel is
            // leaving.
            if (((ph) > (((y) + (10)) - (step / 2))) || (!(introActive))) {
                return;
            }
            // The level's background is loaded when the text settles, and endTurn redraws the
            // board over it.
            if ((levelPreview) == null) {
                levelPreview = GameAssets.getImage(level + ".png");
                endTurn();
            }
            // Undoing the increment holds ph still while waiting for a key.
            --(panelTimer);
            if (((GameCanvas.keys) != 0) || (autoMode)) {
                phase = 0;
                scrollY = 0;
                pressKeyPending = false;
                levelFailed = false;
                gameOver = false;
                noBonus = false;
                endTurn();
                introActive = false;
            }
        } else {
            // Game-over text: one strip, shown with the same scroll-and-freeze timing; a key then
            // lets the panel leave.
            ph += (step) * 2;
            gameEnded = true;
            ph += (step) * 3;
            graphics.setClip(0, y, 128, 20);
            graphics.clipRect(0, ph, 128, step);
            graphics.drawImage(levelTextImage, ((128) - (levelTextImage.getWidth())) / 2, (ph) - ((step) * 6), 0);
            if (((ph) > (((y) + (10)) - (step / 2))) || (!(introActive))) {
                return;
            }
            --(panelTimer);
            if (((GameCanvas.keys) != 0) || (autoMode)) {
                introActive = false;
                gameOver = false;
            }
        }
    }

    /**
     * Slides the HUD out while the panel shows and back in once it hides. The lives label moves in
     * from the left, while the score is right-aligned at 128 - hudOffset - width, so it mirrors
     * from the right: at hudOffset 14 a score w px wide starts at 114 - w.
     */
    public final static void drawScoreBar() {
        if (!(panelHidden)) {
            if ((hudOffset) > (-64)) {
                hudOffset -= 2;
            }
        } else {
            if ((hudOffset) < (14)) {
                hudOffset += 2;
            }
        }
        graphics.setClip(0, 0, 128, 128);
        graphics.drawImage(livesImage, hudOffset, 8, 0);
        BitmapFont.drawText("" + ((lives) - 1), (hudOffset) + (livesLabelWidth), 8, graphics);
        graphics.setClip(0, 0, 128, 128);
        String scoreStr = "" + (score);
        int scoreWidth = BitmapFont.getTextWidth(scoreStr);
        BitmapFont.drawText(scoreStr, (((128) - (hudOffset)) - (scoreWidth)), 8, graphics);
    }

    /**
     * Saves the game into record slot 2, then ends the session with a zero shared score.
     */
    public final static void quitGame() {
        graphics.setClip(0, 0, 128, 128);
        saveState();
        GameCanvas.score = 0;
        gameEndPending = true;
        GameCanvas.clearKeys();
        exitRequested = false;
    }

    /**
     * Chooses synthetic keys for one idle frame. With a target it fires on a group of two or more
     * or a usable prize under the cursor, and otherwise steers one row or column step toward the
     * target cell. Without a target it searches outward ring by ring for the nearest usable prize
     * or same-coloured pair.
     */
    public final static void runAutoPlay() {
        int col = ((cursorX) - 4) / 10;
        int i;
        int row = (i = ((cursorY) - 1) / 7) * 12;
        int index = (row) + col;
        // Only the fire bit survives from the previous frame; handleInput clears it when the fire
        // takes effect.
        autoInput &= 16;
        if (hasTarget) {
            byte cell = board[index];
            floodSelect();
            if ((selection.size()) >= 2) {
                autoInput = 16;
                hasTarget = false;
                return;
            } else {
                if (((cell) < 0) && ((cell) != -6)) {
                    autoInput = 16;
                    hasTarget = false;
                    return;
                }
                int tc = ((targetX) - 4) / 10;
                int ti = ((targetY) - 1) / 7;
                if ((tc) != col) {
                    if ((targetX) > (cursorX)) {
                        autoInput |= 8;
                    } else {
                        autoInput |= 4;
                    }
                }
                if ((ti) != i) {
                    if ((targetY) > (cursorY)) {
                        autoInput |= 2;
                    } else {
                        autoInput |= 1;
                    }
                }
                // The cursor is on the target cell but nothing fired, so the search runs again
                // next frame.
                if (((autoInput) & 15) == 0) {
                    hasTarget = false;
                }
                return;
            }
        }
        // search outward from the cursor for a prize or a matching pair
        Vector frontier = new Vector();
        frontier.addElement(new Integer(index));
        while (true) {
            for (int j = frontier.size(); (j--) > 0; ) {
                int cur = ((Integer) frontier.elementAt(j)).intValue();
                byte cell;
                if (((cell = board[cur]) == 0) || ((cell) == -6)) {
                    continue;
                }
                int r = cur / 12;
                int c = (cur) - ((r) * 12);
                if (((cell) < 0) && ((cell) != -6)) {
                    targetX = ((c) * 10) + 4;
                    targetY = ((r) * 7) + 1;
                    hasTarget = true;
                    return;
                }
                // When a cell matches a neighbour, the target is that neighbour's cell: above,
                // below, left or right, checked in that order.
                if (((r) <= 0) || ((board[(cur) - 12]) != cell)) {
                    if (!((r) < 17) || ((board[(cur) + 12]) != cell)) {
                        if (!((c) > 0) || ((board[(cur) - 1]) != cell)) {
                            if (!((c) < 11) || ((board[(cur) + 1]) != cell)) {
                                continue;
                            }
                            targetX = ((c) * 10) + 14;
                            targetY = ((r) * 7) + 1;
                            hasTarget = true;
                            return;
                        }
                        targetX = ((c) * 10) - 6;
                        targetY = ((r) * 7) + 1;
                        hasTarget = true;
                        return;
                    }
                    targetX = ((c) * 10) + 4;
                    targetY = ((r) * 7) + 1 + 7;
                    hasTarget = true;
                    return;
                }
                targetX = ((c) * 10) + 4;
                targetY = ((r) * 7) + 1 - 7;
                hasTarget = true;
                return;
            }
            expandFrontier(frontier);
            // Stops once the frontier holds every cell of the board.
            if (frontier.size() >= board.length) {
                return;
            }
        }
    }

    /**
     * Appends the 4-neighbours of every current frontier cell not already present. The loop index
     * starts at the old size and counts down, so cells appended during the call are not expanded
     * until the next call, and each call grows the area by one step of Manhattan distance.
     */
    public final static void expandFrontier(Vector frontier) {
        for (int k = frontier.size(); (k--) > 0; ) {
            int idx = ((Integer) frontier.elementAt(k)).intValue();
            int r = idx / 12;
            int c = (idx) - ((r) * 12);
            if (((r) > 0) && (!(frontier.contains(new Integer((idx) - 12))))) {
                frontier.addElement(new Integer((idx) - 12));
            }
            if (((r) < 17) && (!(frontier.contains(new Integer((idx) + 12))))) {
                frontier.addElement(new Integer((idx) + 12));
            }
            if (((c) > 0) && (!(frontier.contains(new Integer((idx) - 1))))) {
                frontier.addElement(new Integer((idx) - 1));
            }
            if (((c) < 11) && (!(frontier.contains(new Integer((idx) + 1))))) {
                frontier.addElement(new Integer((idx) + 1));
            }
        }
    }

    /**
     * Widens GameCanvas.clipWidth by 8 per frame up to 128, which drawCursor waits for. On a
     * pending end it frees the session, restores sound when the first byte of record slot 0 is
     * nonzero, resets clipWidth to 1 and shows the other screens.
     */
    public final static void handleGameEnd() {
        if ((!(gameEndPending)) && ((GameCanvas.clipWidth) < 128)) {
            GameCanvas.clipWidth += 8;
        }
        if (gameEndPending) {
            releaseResources();
            if (GameAssets.loadRecords()[0][0] != 0) {
                GameCanvas.soundOn = true;
            }
            GameCanvas.clipWidth = 1;
            GameCanvas.showScreens();
            return;
        }
    }

    /**
     * Writes the session into record slot 2, replacing it. The layout is six level and lives
     * bytes, the negated elapsed time as a long, both scores as ints, then the 216 board bytes:
     * 238 bytes in all. Any exception leaves the records unchanged.
     */
    public final static void saveState() {
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bs);
            dos.writeByte(level);
            dos.writeByte(lives);
            dos.writeByte(savedLevel);
            dos.writeByte(savedLevelCopy);
            dos.writeByte(bestLevel);
            dos.writeByte(lastLevel);
            dos.writeLong((startTime) - (System.currentTimeMillis()));
            dos.writeInt(score);
            dos.writeInt(GameCanvas.score);
            dos.write(board);
            byte[][] rs = GameAssets.loadRecords();
            rs[2] = bs.toByteArray();
            GameAssets.saveRecords(rs);
            dos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Drops every image, the board and the selection so they can be collected; nothing else in
     * this class may run until init builds them again.
     */
    public final static void releaseResources() {
        blocksImage = null;
        prizeImage = null;
        moveImage = null;
        kickImage = null;
        lineImage = null;
        levelTextImage = null;
        levelPreview = null;
        boardBuffer = null;
        boardGraphics = null;
        selection = null;
        livesImage = null;
        board = null;
        System.gc();
    }

}
