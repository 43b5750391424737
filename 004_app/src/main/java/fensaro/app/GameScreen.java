/*
 * Runs the menus, result screens, name entry and save data of a racing game as a state machine
 * driven by a byte buffer of menu data. Each frame, update() runs the one-time setup of the
 * current state while stateChanged is set: it lays out the screen's items, picks soft keys and
 * reads records. paint(Graphics) then draws the state and decides the next one, so update must run
 * before paint after every transition, and paint draws nothing while stateChanged is still set. A
 * screen lives in GameData buffer 0 as an item count followed by five-byte entries; layoutItems
 * computes their rectangles into an eight-byte-per-item table at layoutOffset, drawItems reads
 * them back, and texts are found through a table of two-byte offsets at 4591. pushState and
 * popState keep a small back stack, input reaches the next paint as flags from onKey and
 * onPointerDrag, and progress and the two high-score tables sit in three RMS record stores that
 * each save deletes and rewrites whole.
 */
package fensaro.app;

import fensaro.game.Bounds;
import fensaro.game.GameData;
import fensaro.game.GameUtil;
import fensaro.game.GameView;
import fensaro.game.Sprite;
import fensaro.game.Viewport;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Used as a GameView, the same kind of object that state 15 hands to Splashdown.canvas.setView
 * when a race starts, so the canvas then talks to the race instead of this screen.
 */
public final class GameScreen implements GameView {

    /**
     * The commands now on Splashdown.canvas. setSoftKeys compares new choices against these so
     * only a changed command is removed, and clearSoftKeys sets them to null after removing them
     * so nothing is removed twice.
     */
    private static Command currentLeftCmd;
    private static Command currentRightCmd;

    /**
     * Built by createCommands from labels in the menu text table and null until loadAssets first
     * reaches LOAD_READY; setSoftKeys skips null commands, so soft keys requested before then
     * simply do not appear.
     */
    private static Command cmdOk;
    private static Command cmdBack;
    private static Command cmdInfo;
    private static Command cmdStart;
    private static Command cmdScores;
    private static Command cmdHelp;
    private static Command cmdQuit;
    private static Command cmdConfirm;
    private static Command cmdSkip;
    private static Command cmdRetry;
    private static Command cmdCancel;
    private static Command cmdYes;

    // left soft key ids
    private static final int SK_INFO = 11;
    private static final int SK_BACK = 12;
    private static final int SK_SCORES = 34;
    private static final int SK_OK = 35;
    private static final int SK_QUIT = 37;
    private static final int SK_START = 56;
    private static final int SK_HELP = 58;
    // right soft key ids
    private static final int SK_YES = 32;
    private static final int SK_CANCEL = 33;
    static final int SK_CONFIRM = 36;
    private static final int SK_SKIP = 57;
    private static final int SK_RETRY = 59;

    /**
     * Capacity of the back stack. pushState and the explicit pushes of 135 index the array
     * directly, so at most ten states can be pending at once.
     */
    private static final int STACK_SIZE = 10;
    /**
     * States 2 and 3 set deadline this many milliseconds after their setup; their paint moves on
     * once timerExpired is seen or a confirm key was pressed, whichever comes first.
     */
    private static final int CONTINUE_TIMEOUT_MS = 2500;

    /**
     * Cumulative asset levels compared against loadedLevel: asking for a level also loads every
     * lower level not yet loaded. Only their order matters, so LOAD_INFO just has to stay above
     * LOAD_MAIN.
     */
    private static final int LOAD_READY = 2;
    private static final int LOAD_MAIN = 3;
    private static final int LOAD_INFO = 135;

    /**
     * Record store names: saved progress (loadProgress/saveProgress), the high-score table of the
     * first track set (loadScores/saveScores, text entries 66 and 79) and that of the other set
     * (loadTimes/saveTimes, entries 74 and 84).
     */
    private static final String SAVE_NAME = "sdv1";
    private static final String SCORE_A_NAME = "hsf1";
    private static final String SCORE_B_NAME = "hsc1";

    /**
     * Set by a confirm key in onKey and cleared both by update on a state change and at the end of
     * every paint, so each press is acted on by at most one paint.
     */
    private boolean keyPressed;
    private boolean scrolledX;
    /**
     * When set, vertical drags move selectedIndex through itemCount entries. update clears it on
     * every state change, and each list screen sets it again in its own setup.
     */
    private boolean hasList;
    private int stickY;
    private int itemCount;
    /**
     * List position of the highlighted entry. update resets it to 0 on each state change, except
     * when entering the main menu (135), which restores lastChoice.
     */
    private int selectedIndex;
    private boolean hasScrollX;
    private int stickX;
    private int scrollRangeX;
    private int scrollX;
    /**
     * Vertical scrolling for the text pages 11-13: scrollPos moves 40 pixels per update in the
     * direction of stickY and is clamped to scrollMin..scrollMax, and drawItems subtracts
     * scrollPos from every item's y.
     */
    private boolean hasScroll;
    private int scrollPos;
    private int scrollStep;
    private int scrollMin;
    private int scrollMax;

    /**
     * Shared image slots, indexed by the ref byte of image entries in the screen data. loadAssets
     * allocates 98 of them on first use and loadImage fills them; slots 39 and 40 end up holding
     * the same image.
     */
    public static Image[] images;
    /**
     * Chooses the path out of state 0: true shows the splash (2) and loading screen (3) first,
     * false goes straight to the race results (6).
     */
    private boolean firstRun;
    /**
     * Highest LOAD_* level loadAssets has completed; it starts at 0, so the first call loads
     * everything up to the level asked for.
     */
    private int loadedLevel;
    /**
     * Track names read from /tracks.bin at LOAD_INFO and indexed by GameWorld.track; the track
     * screens copy one into the text whose offset is stored at 4699.
     */
    private String[] trackNames;

    /**
     * Current screen number. Values with bit 0x80 set (135, 138, 147, 148, 149, 154) are the ones
     * pushState remembers when leaving them.
     */
    private int state;
    /**
     * Game mode picked in the main menu: 23 for a single race, 22 for a season. It is static, so
     * it is shared by every GameScreen instance.
     */
    private static int phase = 0;
    /**
     * Number of states in stack. It is reset to 0 by restart and by the paint of the root screens
     * 135 and 154.
     */
    private int stackDepth;
    private int[] stack = new int[STACK_SIZE];

    /**
     * Offset in buffer 0 of the current screen description, or -1 from a state change until the
     * state's setup assigns one; update skips the hover search while it is -1.
     */
    private int screenOffset;
    /**
     * Entry number (not list position) of the selected selectable entry as set by findHoverItem,
     * or -1 when there is none.
     */
    private int hoverIndex;
    /**
     * Start of the rectangle table in buffer 0, read from the first slot of the text offset table.
     * It holds eight bytes per entry (x, y, width, height as shorts). Every screen shares this one
     * table, so it only ever holds the current screen's layout.
     */
    private int layoutOffset;
    private int[] layoutCache;
    /**
     * Six sprite slots. loadAssets fills 4 and 5 with two-frame arrow sprites; slot 2 is read as a
     * footer height and counts as zero when null.
     */
    private static Sprite[] sprites;
    /**
     * Frame shown by animated image entries whose frame nibble is 0; update resets it to 0 on
     * every state change.
     */
    private int frameIndex;
    /**
     * Per nesting level, the enclosing group's entry and rectangle offsets, saved by layoutItems
     * when a deeper group opens. It holds two ints per level, so levels 0 to 3 fit.
     */
    private int[] linkTable;

    /**
     * timerExpired is true for the single update in which deadline has passed; deadline is an
     * absolute time in GameData.currentTime units and is 0 while no timer runs.
     */
    private boolean timerExpired;
    private long deadline;
    /**
     * Set by pushState and popState and cleared at the end of update; it tells update to run the
     * new state's setup and tells paint to wait for that setup.
     */
    private boolean stateChanged;

    /**
     * Output of computeCenter: index 0 is the gap before the first spaced entry, index 1 the gap
     * before each later one.
     */
    private int[] posTemp = new int[2];

    /**
     * True once progress has been read or written successfully. The main menu's season entry uses
     * it to skip name entry when a save exists.
     */
    private static boolean saveLoaded;
    private static boolean scoreLoadedA;
    private static boolean scoreLoadedB;

    /**
     * Scratch buffer for progress records. Ten bytes covers the largest record, the ten-byte name;
     * getRecord copies into it from index 0.
     */
    private static byte[] recordBuf = new byte[10];
    /**
     * Season progress per track set: levelA is the current track of tracks 0-14 (the last is 14),
     * levelB that of tracks 15-19 (the last is 19). resetSeason sets them to 0 and 15.
     */
    private static byte levelA;
    private static byte levelB;
    /**
     * Track set chosen in state 147. True selects tracks 15-19, levelB, scoresA, seasonOverA and
     * high-score entries 66/79; false selects tracks 0-14, levelA, scoresB, seasonOverB and
     * entries 74/84.
     */
    private static boolean useFirstSet;
    /**
     * Main menu selection kept across visits and across instances, restored whenever state 135 is
     * entered.
     */
    private static int lastChoice;

    /**
     * Character chosen for single races (A) and for the season (B, saved as record 3). Every
     * assignCharacters call here passes that character and the next two modulo 3, one per player.
     */
    private byte selectedA;
    private byte selectedB;

    public static boolean music = false;

    /**
     * Accumulated season points per player index, one array per track set; saved as 16-bit records
     * 4-9.
     */
    private int[] scoresA = {0, 0, 0};
    private int[] scoresB = {0, 0, 0};

    /**
     * tapCount is the number of letters confirmed so far in name entry (0-10). tapped asks the
     * next paint to delete one letter. pendingMove marks a finished season whose final total state
     * 8 still has to place in the high-score table.
     */
    private int tapCount;
    private boolean tapped;
    private boolean pendingMove;

    /**
     * Band used by the text pages 11-13: it starts a quarter of the way down and is half the
     * screen tall, and content is clipped to it while drawing.
     */
    private int lineY;
    private int lineHeight;

    /**
     * High-score row the player's total reached: -2 when no table update ran, -1 when one ran
     * without reaching a row, 0-4 otherwise. After the standings, paint uses -2 to choose between
     * the hub 22 and the high-score screen 35.
     */
    private int selectedSlot = -2;

    String endText = "season over";

    /**
     * Clip saved as x, y, width and height so that a temporary clip can be undone after drawing
     * inside it.
     */
    private int[] clipRect = new int[4];

    public GameScreen(boolean firstRun) {
        initialize(firstRun);
    }

    /**
     * Starts with an empty back stack in state 0. Moving on from state 0 does not stack it,
     * because its bit 0x80 is clear.
     */
    private void initialize(boolean firstRun) {
        stackDepth = 0;
        layoutCache = new int[5];
        linkTable = new int[8];
        this.firstRun = firstRun;
        pushState(0);
    }

    public void onShow() {
    }

    /**
     * Removes both soft key commands from the canvas when this view stops being shown.
     */
    public void onHide() {
        clearSoftKeys();
    }

    public void onPause() {
    }

    /**
     * Jumps to the resume menu (34) with an empty back stack, so back there has nothing to pop.
     * Music is stopped here and starts again only if the first entry is picked.
     */
    public void restart() {
        GameWorld.stopMusic();
        stackDepth = 0;
        state = 34;
        stateChanged = true;
    }

    public void onFocus(boolean gained) {}

    /**
     * Treats the drag as a direction: only the signs of x and y matter, so one call moves the
     * selection by one entry whatever the distance. The sign of y stays in stickY, which update
     * also uses to scroll the text pages.
     */
    public void onPointerDrag(int x, int y) {
        stickY = GameUtil.sign(y);
        if (hasList && y != 0 && itemCount > 0) {
            selectedIndex = GameUtil.wrap(selectedIndex + stickY, itemCount);
            if (screenOffset != -1) {
                findHoverItem(screenOffset, selectedIndex);
            }
        }
        stickX = GameUtil.sign(x);
        if (hasScrollX && x != 0 && scrollRangeX > 0) {
            scrollX = GameUtil.wrap(scrollX + stickX, scrollRangeX);
            scrolledX = true;
        }
    }

    /**
     * Only presses (state true) are handled; releases are ignored. Each case group lists several
     * key codes for the same action. keyPressed only records that confirm was pressed and leaves
     * the choice to the next paint.
     */
    public void onKey(int keyCode, boolean state) {
        if (state) {
            switch (keyCode) {
                case SplashCanvas.KEY_CONFIRM:
                case 32768:
                case 65536:
                case 1048576:
                case 4194304:
                    // In states 25 and 27 confirm switches between the two screens instead of
                    // setting keyPressed. Neither state has bit 0x80, so the switch is not stacked
                    // and back from either pops whatever was below.
                    if (this.state == 25) {
                        pushState(27);
                        break;
                    }
                    if (this.state == 27) {
                        pushState(25);
                        break;
                    }
                    keyPressed = true;
                    break;
                case SplashCanvas.KEY_BACK:
                case 524288:
                case 2097152:
                    // On the name entry screen back deletes the last letter while there is one.
                    // With no letters it falls through to popState, which does nothing there
                    // because paint of 154 empties the stack.
                    if (this.state == 154 && tapCount > 0) {
                        tapped = true;
                        break;
                    }
                    // Back in the main menu opens the quit question (16). In the loading screen it
                    // goes straight to 17, whose update saves progress and returns false.
                    if (this.state == 135) {
                        pushState(16);
                        break;
                    }
                    if (this.state == 3) {
                        pushState(17);
                        break;
                    }
                    popState();
                    break;
                default:
                    break;
            }
        }
    }

    // Finds the item of the screen at offset that is the index-th selectable one.
    public void findHoverItem(int offset, int index) {
        byte[] data = GameData.getBuffer(0);
        byte count = data[offset];
        int visible = 0;
        int found = -1;
        for (int i = 0; i < count; i++) {
            int entry = screenOffset + 1 + i * 5;
            byte flags = data[entry + 1];
            // Only entries with flag bit 0x80 are selectable and counted, so index is a list
            // position and hoverIndex the matching entry number. Example: flags 0, 0x80, 0, 0x80
            // with index 1 give hoverIndex 3; an index past the last selectable entry leaves -1.
            if ((flags & 0x80) != 0) {
                if (visible == index) {
                    found = i;
                    break;
                }
                visible++;
            }
        }
        hoverIndex = found;
    }

    /**
     * Per-frame logic. It returns false only in state 17, after saving progress, and true
     * otherwise. Blocks guarded by stateChanged run once per entered state; the unguarded lines in
     * states 22, 30-33, 135, 148, 149 and 154 run every frame to refresh labels from
     * selectedIndex.
     */
    public boolean update() {
        long now = GameData.currentTime;
        if (stateChanged) {
            // Drops everything the previous screen may have left: no screen offset, no scroll, no
            // list, selection at the start and any pending confirm.
            screenOffset = -1;
            hasScroll = false;
            scrollPos = 0;
            scrollStep = 0;
            scrollMin = 0;
            scrollMax = 0;
            frameIndex = 0;
            hasList = false;
            stickY = 0;
            if (state == 135) {
                selectedIndex = lastChoice;
            } else {
                selectedIndex = 0;
            }
            itemCount = 0;
            hasScrollX = false;
            stickX = 0;
            scrollX = 0;
            scrollRangeX = 0;
            keyPressed = false;
            GameUtil.setInputMode(1);
        }

        // Comparing the difference instead of deadline < now keeps working if the clock value
        // wraps. Example: deadline 1000 and now 1001 give -1, so the timer fires and deadline
        // returns to 0, which makes it fire once only.
        timerExpired = deadline != 0 && (deadline - now) < 0;
        if (timerExpired) {
            deadline = 0L;
        }

        // Example: scrollPos 80, scrollMax 100 and stickY 1 give 120, clamped to 100. stickY keeps
        // its value between drags, so the scroll repeats every update until a later drag changes
        // it or a range end is reached.
        if (hasScroll && stickY != 0) {
            scrollStep = GameUtil.sign(stickY) * 40;
            scrollPos += scrollStep;
            if (scrollPos < scrollMin) {
                scrollPos = scrollMin;
            } else if (scrollPos > scrollMax) {
                scrollPos = scrollMax;
            }
        }

        switch (this.state) {
            // Splash screen: lays out its items once and starts the 2.5-second timer that paint
            // waits for.
            case 2:
                if (stateChanged) {
                    screenOffset = 5921;
                    layoutItems(screenOffset);
                    deadline = now + CONTINUE_TIMEOUT_MS;
                }
                break;
            case 3:
                // Loading screen: reads saved progress (including the stored music setting) and
                // both high-score tables into the menu buffer, so the main menu and score screens
                // can show them.
                if (stateChanged) {
                    screenOffset = 5929;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    loadProgress(true);
                    loadScores();
                    loadTimes();
                    deadline = now + CONTINUE_TIMEOUT_MS;
                }
                break;
            case 6:
                if (stateChanged) {
                    screenOffset = 5937;
                    byte[] data = GameData.getBuffer(0);
                    // 5955 is the ref byte of this screen's entry 3 (5937 + 1 + 3 * 5 + 2); it
                    // becomes 19 plus the winner's character, so that entry follows the winner.
                    data[5955] = (byte) (19 + GameWorld.finishOrder[0].character);
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    // Reloads progress but keeps the music setting in memory, then gives the
                    // players their characters again from the choice for the current mode.
                    loadProgress(false);
                    if (phase == 22) {
                        GameWorld.assignCharacters(selectedB, (selectedB + 1) % 3, (selectedB + 2) % 3);
                    } else {
                        GameWorld.assignCharacters(selectedA, (selectedA + 1) % 3, (selectedA + 2) % 3);
                    }
                    // The results stay up to 50 seconds unless confirm is pressed first.
                    deadline = now + 50000;
                    int screenWidth = Viewport.width;
                    int row = layoutOffset + 24;
                    int top = GameUtil.readShort(data, row + 2) + GameUtil.readShort(data, row + 6);
                    int widest = 0;
                    for (int i = 0; i < 3; i++) {
                        Bounds bounds = GameWorld.finishOrder[i].sprite;
                        if (bounds.width > widest) {
                            widest = bounds.width;
                        }
                    }
                    // Three equal columns with equal gaps; (2i + 1) % 3 puts first place in the
                    // middle, second on the left and third on the right. Example: width 176 and
                    // widest 40 give gap 14 and column starts 14, 68 and 122, each narrower sprite
                    // centred by its inset.
                    int gap = (screenWidth - 3 * widest) / 4;
                    for (int i = 0; i < 3; i++) {
                        Bounds bounds = GameWorld.finishOrder[i].sprite;
                        int inset = (widest - bounds.width) / 2;
                        bounds.x = gap + (2 * i + 1) % 3 * (gap + widest) + inset;
                        bounds.y = top;
                    }
                    // Points are added only after a season race that was not aborted. On the set's
                    // last track (19 or 14) the set is marked over and pendingMove asks state 8 to
                    // update the high-score table; otherwise the next track unlocks. Progress is
                    // saved at once, so quitting from the results keeps it.
                    if (phase == 22 && !GameWorld.raceAborted) {
                        if (useFirstSet) {
                            for (int i = 0; i < 3; i++) {
                                scoresA[i] += GameWorld.players[i].pointsA;
                            }
                            if (levelB < 19) {
                                levelB++;
                            } else {
                                GameWorld.seasonOverA = true;
                                pendingMove = true;
                            }
                        } else {
                            for (int i = 0; i < 3; i++) {
                                scoresB[i] += GameWorld.players[i].pointsB;
                            }
                            if (levelA < 14) {
                                levelA++;
                            } else {
                                GameWorld.seasonOverB = true;
                                pendingMove = true;
                            }
                        }
                        saveProgress();
                    }
                    setSoftKeys(SK_QUIT, -1, true);
                }
                break;
            case 8:
                // rankOf gives distinct ranks 1-3 even on equal scores, so ranking receives each
                // player exactly once and slots 0-2 are all filled.
                if (stateChanged) {
                    for (int i = 0; i < 3; i++) {
                        if (useFirstSet) {
                            GameWorld.players[i].rankA = rankOf(i, scoresA) - 1;
                            GameWorld.ranking[GameWorld.players[i].rankA] = GameWorld.players[i];
                        } else {
                            GameWorld.players[i].rankB = rankOf(i, scoresB) - 1;
                            GameWorld.ranking[GameWorld.players[i].rankB] = GameWorld.players[i];
                        }
                    }
                    // 5978 is entry 3's ref byte here as well (5960 + 18); it follows the overall
                    // leader's character.
                    screenOffset = 5960;
                    byte[] data = GameData.getBuffer(0);
                    data[5978] = (byte) (19 + GameWorld.ranking[0].character);
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    deadline = now + 50000;
                    int screenWidth = Viewport.width;
                    int row = layoutOffset + 24;
                    int top = GameUtil.readShort(data, row + 2) + GameUtil.readShort(data, row + 6);
                    int widest = 0;
                    for (int i = 0; i < 3; i++) {
                        Bounds bounds = GameWorld.ranking[i].sprite;
                        if (bounds.width > widest) {
                            widest = bounds.width;
                        }
                    }
                    int gap = (screenWidth - 3 * widest) / 4;
                    for (int i = 0; i < 3; i++) {
                        Bounds bounds = GameWorld.ranking[i].sprite;
                        int inset = (widest - bounds.width) / 2;
                        bounds.x = gap + (2 * i + 1) % 3 * (gap + widest) + inset;
                        bounds.y = top;
                    }
                    // Runs once per finished season: pendingMove is cleared at the end, so coming
                    // back to the standings does not insert the total twice.
                    if (GameWorld.seasonOverB && !useFirstSet && pendingMove
                            || GameWorld.seasonOverA && useFirstSet && pendingMove) {
                        // incoming holds the five stored scores parsed from their digit text, plus
                        // the total of player 0 at index 5. After the ascending sort, rows 0-4
                        // take indices 5 down to 1 and the smallest value drops out. Example:
                        // table 900, 700, 500, 300, 100 and total 600 give 900, 700, 600, 500, 300
                        // with selectedSlot 2.
                        int count = 5;
                        int[] incoming = new int[count + 1];
                        for (int rank = 0; rank < count; rank++) {
                            if (useFirstSet) {
                                incoming[rank] = parseDigits(incoming, data,
                                        GameUtil.readShort(data, 4591 + 2 * (66 + rank)), 5);
                                incoming[count] = scoresA[0];
                            } else {
                                incoming[rank] = parseDigits(incoming, data,
                                        GameUtil.readShort(data, 4591 + 2 * (74 + rank)), 5);
                                incoming[count] = scoresB[0];
                            }
                        }
                        sortAscending(incoming, count + 1);
                        selectedSlot = -1;
                        // selectedSlot ends at the last row whose value equals the total, so with
                        // an equal score the new name goes below the older one. If the total was
                        // the value dropped, it stays -1.
                        for (int rank = 0; rank < count; rank++) {
                            short dest;
                            if (useFirstSet) {
                                dest = GameUtil.readShort(data, 4591 + 2 * (66 + rank));
                                if (incoming[count - rank] == scoresA[0]) {
                                    selectedSlot = rank;
                                }
                            } else {
                                dest = GameUtil.readShort(data, 4591 + 2 * (74 + rank));
                                if (incoming[count - rank] == scoresB[0]) {
                                    selectedSlot = rank;
                                }
                            }
                            // write the score zero-padded to five digits
                            if (incoming[count - rank] < 10000 && incoming[count - rank] >= 1000) {
                                GameUtil.writeNumber(0, data, dest);
                                GameUtil.writeNumber(incoming[count - rank], data, dest + 1);
                            } else if (incoming[count - rank] < 1000 && incoming[count - rank] >= 100) {
                                GameUtil.writeNumber(0, data, dest);
                                GameUtil.writeNumber(0, data, dest + 1);
                                GameUtil.writeNumber(incoming[count - rank], data, dest + 2);
                            } else if (incoming[count - rank] < 100 && incoming[count - rank] >= 10) {
                                GameUtil.writeNumber(0, data, dest);
                                GameUtil.writeNumber(0, data, dest + 1);
                                GameUtil.writeNumber(0, data, dest + 2);
                                GameUtil.writeNumber(incoming[count - rank], data, dest + 3);
                            } else if (incoming[count - rank] < 10) {
                                GameUtil.writeNumber(0, data, dest);
                                GameUtil.writeNumber(0, data, dest + 1);
                                GameUtil.writeNumber(0, data, dest + 2);
                                GameUtil.writeNumber(0, data, dest + 3);
                                GameUtil.writeNumber(incoming[count - rank], data, dest + 4);
                            } else {
                                GameUtil.writeNumber(incoming[count - rank], data, dest);
                            }
                        }
                        // Names move only if the total reached a row. The new name is the ten
                        // bytes at the offset stored at 4769, the same bytes name entry writes and
                        // record 12 stores.
                        if (selectedSlot != -1) {
                            short nameOffset = GameUtil.readShort(data, 4769);
                            shiftHighscoreNames(useFirstSet, count, selectedSlot, nameOffset);
                        }
                        // Both tables are written even though only one changed; each save deletes
                        // and recreates its whole store.
                        saveScores();
                        saveTimes();
                        pendingMove = false;
                    }
                    setSoftKeys(SK_QUIT, -1, true);
                }
                break;
            case 11:
            case 12:
            case 13:
                // Text pages share one setup: each picks its screen, state 11 first fills two
                // texts from other table entries (copying the destination's own length), then all
                // lay out inside the band and compute how far they may scroll.
                if (stateChanged) {
                    byte[] data = GameData.getBuffer(0);
                    switch (this.state) {
                        case 11: {
                            screenOffset = 6178;
                            int target = GameUtil.readShort(data, 4997);
                            GameUtil.copyBytes(data, GameUtil.readShort(data, 4879),
                                    GameUtil.stringLength(data, target), data, target);
                            break;
                        }
                        case 12:
                            screenOffset = 6521;
                            break;
                        case 13:
                            screenOffset = 6679;
                            break;
                        default:
                            break;
                    }
                    GameUtil.setFont(2);
                    lineY = Viewport.height / 4;
                    lineHeight = Viewport.height / 2;
                    if (this.state == 11) {
                        int target = GameUtil.readShort(data, 5007);
                        GameUtil.copyBytes(data, GameUtil.readShort(data, 4873),
                                GameUtil.stringLength(data, target), data, target);
                    }
                    int lineIndex = -1;
                    switch (this.state) {
                        case 11:
                            lineIndex = 6183;
                            break;
                        case 12:
                            lineIndex = 6526;
                            break;
                        case 13:
                            lineIndex = 6684;
                            break;
                        default:
                            break;
                    }
                    // lineIndex is the fifth byte of the screen's first entry (screenOffset + 5),
                    // which layoutItems reads as the height of a type 3 entry. Setting it to lineY
                    // pushes the content down to the band's top before layout.
                    data[lineIndex] = (byte) lineY;
                    layoutItems(screenOffset);
                    byte count = data[screenOffset];
                    int last = layoutOffset + (count - 1) * 8;
                    short lastY = GameUtil.readShort(data, last + 2);
                    short lastHeight = GameUtil.readShort(data, last + 6);
                    hasScroll = true;
                    scrollMin = 0;
                    // The last entry's bottom may scroll up to 13/20 of the screen height minus
                    // 20. Example: bottom 400 on a 208-pixel screen gives 400 - 135 + 20 = 285;
                    // content that already fits gives 0.
                    scrollMax = Math.max(0, lastY + lastHeight - 13 * Viewport.height / 20 + 20);
                    setSoftKeys(-1, SK_CONFIRM, true);
                }
                break;
            case 14:
                if (stateChanged) {
                    GameWorld.stopMusic();
                }
                break;
            case 15:
                if (stateChanged) {
                    // Player 0 gets the base values; the two others are 7 slower with acceleration
                    // 2, plus two values derived from the track. Example: track 12 gives 12 / 10 -
                    // 1 = 0 and 2 + 12 / 3 = 6.
                    int topSpeed = 90;
                    int accel = 0;
                    int boost = 20;
                    int laps = 2;
                    GameWorld.players[0].setup(topSpeed, accel, boost, laps, 0, 0);
                    GameWorld.players[1].setup(topSpeed - 7, accel + 2, boost, laps,
                            GameWorld.track / 10 - 1, 2 + GameWorld.track / 3);
                    GameWorld.players[2].setup(topSpeed - 7, accel + 2, boost, laps,
                            GameWorld.track / 10 - 1, 2 + GameWorld.track / 3);
                    // The race takes over the canvas here. Paint of state 15 then moves this
                    // screen on to state 18, which has no case of its own.
                    RaceView race = new RaceView();
                    race.init();
                    Splashdown.canvas.setView(race);
                }
                break;
            case 16:
                if (stateChanged) {
                    // Quit question with two entries. positionItems spaces them in the height left
                    // below entry 1 minus 9 pixels, the second layoutItems applies that spacing,
                    // and setItemX comes last because layoutItems rewrites x.
                    hasList = true;
                    itemCount = 2;
                    screenOffset = 6112;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    positionItems(2, 9);
                    layoutItems(screenOffset);
                    setItemX(2, 80);
                    setSoftKeys(SK_OK, SK_CONFIRM, true);
                }
                break;
            case 17:
                // Saves progress on every update in this state and returns false, the only false
                // result update gives.
                saveProgress();
                return false;
            // Season hub. Besides its one-time setup it rewrites the track name and entry 3's ref
            // on every update, so both follow seasonOver as soon as it changes.
            case 22: {
                byte[] data = GameData.getBuffer(0);
                if (stateChanged) {
                    int halfHeight = Viewport.height / 2;
                    hasList = true;
                    itemCount = 2;
                    if (useFirstSet) {
                        screenOffset = 5537;
                        // The first set's track is its progress levelB and the other set's is
                        // levelA.
                        if (levelB <= 19) {
                            GameWorld.track = levelB;
                        }
                    } else {
                        screenOffset = 5570;
                        GameWorld.track = levelA;
                    }
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    // The bottom reserve of 9 pixels plus half the screen keeps the list in the
                    // upper half, above the track preview paint draws.
                    positionItems(2, 9 + halfHeight);
                    setSoftKeys(SK_OK, SK_CONFIRM, true);
                }
                short nameOffset = GameUtil.readShort(data, 4699);
                GameUtil.writeString(trackNames[GameWorld.track], data, nameOffset);
                // Entry 3's ref (screenOffset + 18) is 23 while the current set's season is still
                // open and 62 once it is over.
                if (!GameWorld.seasonOverA && useFirstSet || !GameWorld.seasonOverB && !useFirstSet) {
                    data[screenOffset + 1 + 15 + 2] = 23;
                } else {
                    data[screenOffset + 1 + 15 + 2] = 62;
                }
                layoutItems(screenOffset);
                setItemX(2, 62);
                break;
            }
            case 24:
                if (stateChanged) {
                    hasList = true;
                    itemCount = 2;
                    screenOffset = 5603;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    layoutItems(screenOffset);
                    positionItems(2, 9);
                    layoutItems(screenOffset);
                    setItemX(2, 86);
                    setSoftKeys(SK_OK, SK_CONFIRM, true);
                }
                break;
            // States 25 and 27 show the score texts of the two high-score tables through
            // drawPlaceholderList, with the same layout; only the soft keys differ.
            case 25:
                if (stateChanged) {
                    hasList = false;
                    screenOffset = 5636;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    positionItems(2, 4);
                    layoutItems(screenOffset);
                    setItemX(2, 24);
                    setSoftKeys(SK_BACK, SK_CONFIRM, true);
                }
                break;
            case 27:
                if (stateChanged) {
                    hasList = false;
                    screenOffset = 5709;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    positionItems(2, 4);
                    layoutItems(screenOffset);
                    setItemX(2, 24);
                    setSoftKeys(SK_INFO, SK_CONFIRM, true);
                }
                break;
            case 28:
                if (stateChanged) {
                    hasList = false;
                    screenOffset = 5782;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    positionItems(2, 6);
                    layoutItems(screenOffset);
                    setItemX(2, 12);
                    setSoftKeys(SK_BACK, SK_CONFIRM, true);
                }
                break;
            case 29:
                if (stateChanged) {
                    hasList = false;
                    screenOffset = 5835;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    positionItems(2, 6);
                    layoutItems(screenOffset);
                    setItemX(2, 12);
                    setSoftKeys(13, SK_CONFIRM, true);
                }
                break;
            // Character screen variant: entry 5's ref (5352 + 1 + 5 * 5 + 2 = 5380) follows the
            // highlighted entry as 19 plus selectedIndex.
            case 30: {
                byte[] data = GameData.getBuffer(0);
                if (stateChanged) {
                    hasList = true;
                    itemCount = 3;
                    screenOffset = 5352;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    setSoftKeys(SK_OK, SK_CONFIRM, true);
                }
                // Written every update, so the shown item changes as soon as the selection moves.
                data[5380] = (byte) (19 + selectedIndex);
                layoutItems(screenOffset);
                break;
            }
            // Track screens 31-33 and 149 map selectedIndex to a track on every update (15 + index
            // for the first set, index otherwise), write its name and reassign characters, so the
            // preview follows the selection at once.
            case 31: {
                if (stateChanged) {
                    int seasonTracks = 15;
                    int finalTracks = 5;
                    hasList = true;
                    // This list offers all tracks of the set, five or fifteen, whatever the
                    // progress.
                    itemCount = useFirstSet ? finalTracks : seasonTracks;
                    screenOffset = 5448;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    setSoftKeys(SK_OK, SK_CONFIRM, true);
                }
                byte[] data = GameData.getBuffer(0);
                int choice = selectedIndex;
                GameWorld.track = useFirstSet ? 15 + choice : choice;
                short nameOffset = GameUtil.readShort(data, 4699);
                GameUtil.writeString(trackNames[GameWorld.track], data, nameOffset);
                GameWorld.assignCharacters(selectedA, (selectedA + 1) % 3, (selectedA + 2) % 3);
                layoutItems(screenOffset);
                break;
            }
            case 32: {
                if (stateChanged) {
                    hasList = true;
                    screenOffset = 5491;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    setSoftKeys(SK_OK, SK_CONFIRM, true);
                }
                byte[] data = GameData.getBuffer(0);
                int choice = selectedIndex;
                GameWorld.track = useFirstSet ? 15 + choice : choice;
                short nameOffset = GameUtil.readShort(data, 4699);
                GameUtil.writeString(trackNames[GameWorld.track], data, nameOffset);
                GameWorld.assignCharacters(selectedA, (selectedA + 1) % 3, (selectedA + 2) % 3);
                layoutItems(screenOffset);
                break;
            }
            case 33: {
                if (stateChanged) {
                    // Tracks offered depend on progress. Example: levelA 5 gives 6 entries and
                    // levelA 0 still gives 3; levelB 17 gives 17 - 15 + 1 = 3, tracks 15-17.
                    int unlockedA = Math.max(3, levelA + 1);
                    int unlockedB = levelB - 15 + 1;
                    hasList = true;
                    itemCount = useFirstSet ? unlockedB : unlockedA;
                    screenOffset = 5514;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                }
                byte[] data = GameData.getBuffer(0);
                int choice = selectedIndex;
                GameWorld.track = useFirstSet ? 15 + choice : choice;
                short nameOffset = GameUtil.readShort(data, 4699);
                GameUtil.writeString(trackNames[GameWorld.track], data, nameOffset);
                GameWorld.assignCharacters(selectedA, (selectedA + 1) % 3, (selectedA + 2) % 3);
                layoutItems(screenOffset);
                break;
            }
            // Setup runs while screenOffset is not yet 6145. After restart that is the first
            // update, because stateChanged made screenOffset -1; later updates skip it.
            case 34:
                if (screenOffset != 6145) {
                    // loadAssets skips levels already loaded, so this only does work when nothing
                    // up to LOAD_INFO has been loaded yet.
                    loadAssets(LOAD_INFO);
                    hasList = true;
                    itemCount = 2;
                    screenOffset = 6145;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    positionItems(2, 9);
                    layoutItems(screenOffset);
                    setItemX(2, 72);
                    setSoftKeys(SK_OK, -1, true);
                }
                break;
            case 35:
                if (stateChanged) {
                    screenOffset = 5983;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    setItemX(2, 24);
                    setSoftKeys(SK_QUIT, -1, true);
                }
                break;
            case 36:
                if (stateChanged) {
                    screenOffset = 6026;
                    GameUtil.setFont(2);
                    layoutItems(screenOffset);
                }
                break;
            // Main menu of six entries. Setup gives the players their characters for the current
            // mode, clears singleRace and starts the menu music.
            case 135: {
                if (stateChanged) {
                    hasList = true;
                    itemCount = 6;
                    screenOffset = 5195;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    positionItems(1, 9);
                    layoutItems(screenOffset);
                    if (phase == 22) {
                        GameWorld.assignCharacters(selectedB, (selectedB + 1) % 3, (selectedB + 2) % 3);
                    } else {
                        GameWorld.assignCharacters(selectedA, (selectedA + 1) % 3, (selectedA + 2) % 3);
                    }
                    GameWorld.singleRace = false;
                    GameWorld.loadMusic("/Wa.bin");
                    GameWorld.playMusic();
                    setSoftKeys(SK_OK, SK_YES, true);
                }
                byte[] data = GameData.getBuffer(0);
                int prevLabel = 5208;
                int currentLabel = 5218;
                int nextLabel = 5228;
                // Entries 2, 4 and 6 (refs at 5208, 5218 and 5228) show the previous, current and
                // next labels as text refs 2 to 7, a carousel around the selection. Example:
                // itemCount 6, selectedIndex 0 give 2 + GameUtil.wrap(-1, 6), 2 and 3.
                data[prevLabel] = (byte) (2 + GameUtil.wrap(selectedIndex - 1, itemCount));
                data[currentLabel] = (byte) (2 + selectedIndex % itemCount);
                data[nextLabel] = (byte) (2 + (selectedIndex + 1) % itemCount);
                // Text 5's content (offset stored at 4601) is overwritten with text 8 or 9, chosen
                // by musicEnabled, using the source's length.
                int musicState = GameWorld.musicEnabled ? 1 : 0;
                short target = GameUtil.readShort(data, 4601);
                short source = GameUtil.readShort(data, 4591 + 2 * (8 + musicState));
                GameUtil.copyBytes(data, source, GameUtil.stringLength(data, source), data, target);
                layoutItems(screenOffset);
                break;
            }
            case 138:
                if (stateChanged) {
                    hasList = true;
                    itemCount = 3;
                    screenOffset = 6069;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    positionItems(2, 9);
                    layoutItems(screenOffset);
                    setItemX(2, 72);
                    setSoftKeys(SK_OK, SK_CONFIRM, true);
                }
                break;
            // Track set choice: two entries, read by paint into useFirstSet.
            case 147:
                if (stateChanged) {
                    hasList = true;
                    itemCount = 2;
                    screenOffset = 5266;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    positionItems(2, 9);
                    layoutItems(screenOffset);
                    setItemX(2, 62);
                    setSoftKeys(SK_OK, SK_CONFIRM, true);
                }
                break;
            // Character choice: entry 3's row bottom is read before positionItems changes the
            // spacing. All three character sprites are centred in the space below it on frame 7;
            // paint draws only the highlighted one.
            case 148: {
                byte[] data = GameData.getBuffer(0);
                if (stateChanged) {
                    hasList = true;
                    itemCount = 3;
                    screenOffset = 5299;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    // Entry 3's rectangle (layoutOffset + 3 * 8) gives the row whose bottom the
                    // sprites are centred below.
                    int row = layoutOffset + 24;
                    short rowY = GameUtil.readShort(data, row + 2);
                    short rowHeight = GameUtil.readShort(data, row + 6);
                    positionItems(4, 9);
                    layoutItems(screenOffset);
                    int centerY = rowY + rowHeight + (Viewport.height - (rowY + rowHeight + 9)) / 2;
                    for (int i = 0; i < 3; i++) {
                        Sprite sprite = GameWorld.players[i].sprite;
                        sprite.x = (Viewport.width - sprite.width) / 2;
                        sprite.y = centerY - sprite.height / 2;
                        sprite.setFrame(7);
                    }
                    setSoftKeys(SK_OK, SK_CONFIRM, true);
                }
                data[5317] = (byte) (19 + selectedIndex);
                layoutItems(screenOffset);
                break;
            }
            case 149: {
                if (stateChanged) {
                    int unlockedA = Math.max(3, levelA + 1);
                    int unlockedB = levelB - 15 + 1;
                    hasList = true;
                    itemCount = useFirstSet ? unlockedB : unlockedA;
                    screenOffset = 5395;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    positionItems(4, 9);
                    setSoftKeys(SK_OK, SK_CONFIRM, true);
                }
                byte[] data = GameData.getBuffer(0);
                int choice = selectedIndex;
                GameWorld.track = useFirstSet ? 15 + choice : choice;
                short nameOffset = GameUtil.readShort(data, 4699);
                GameUtil.writeString(trackNames[GameWorld.track], data, nameOffset);
                GameWorld.assignCharacters(selectedA, (selectedA + 1) % 3, (selectedA + 2) % 3);
                layoutItems(screenOffset);
                break;
            }
            // Name entry over 27 entries: the letters a-z and one more that paint treats as the
            // end of the name.
            case 154:
                if (stateChanged) {
                    hasList = true;
                    itemCount = 27;
                    screenOffset = 5888;
                    tapCount = 0;
                    GameUtil.setFont(0);
                    layoutItems(screenOffset);
                    positionItems(2, 9);
                    layoutItems(screenOffset);
                    setSoftKeys(SK_OK, -1, true);
                }
                // The right soft key (retry) is offered only once at least one letter has been
                // confirmed; it is rechecked every update.
                if (tapCount > 0) {
                    setSoftKeys(SK_OK, SK_RETRY, true);
                    break;
                }
                setSoftKeys(SK_OK, -1, true);
                break;
            default:
                break;
        }
        // The hover entry is found after setup has set screenOffset and itemCount; screens without
        // a list keep -1.
        if (stateChanged) {
            hoverIndex = -1;
            if (screenOffset != -1 && itemCount > 0) {
                findHoverItem(screenOffset, selectedIndex);
            }
        }
        // Cleared last, so paint draws only once this update has finished the new state's setup.
        stateChanged = false;
        return true;
    }

    /**
     * Draws a band one font-0 line plus 6 pixels tall, centred vertically, with text idx centred
     * in it. filled clears the whole screen first.
     */
    public static void drawTitleBar(Graphics g, int idx, boolean filled) {
        if (filled) {
            g.setColor(2450357);
            g.fillRect(0, 0, Viewport.width, Viewport.height);
        }
        byte[] data = GameData.getBuffer(0);
        int h = GameUtil.fontHeight(0) + 6;
        int top = (Viewport.height - h) / 2;
        g.setColor(2245751);
        g.fillRect(0, top, Viewport.width, h);
        int textOffset = GameUtil.readShort(data, 4591 + 2 * idx);
        int textWidth = GameUtil.textWidth(data, textOffset);
        GameUtil.drawText(g, data, textOffset, (Viewport.width - textWidth) / 2, top + 3, 0, 0);
    }

    /**
     * Draws the current state and performs its transitions. Several states call pushState
     * mid-draw; the new state's setup then runs in the next update, and paint skips drawing until
     * it has. keyPressed is cleared at the end, so a confirm acts in one frame only.
     */
    public void paint(Graphics g) {
        if (stateChanged) {
            return;
        }
        g.setColor(2450357);
        g.fillRect(0, 0, Viewport.width, Viewport.height);
        long now = GameData.currentTime;
        switch (state) {
            case 0:
                // A fresh start loads only the splash level; the screen shown after a race shows a
                // title bar while all assets load and goes to the results.
                if (firstRun) {
                    loadAssets(LOAD_READY);
                    pushState(2);
                    break;
                }
                drawTitleBar(g, 55, true);
                loadAssets(LOAD_INFO);
                pushState(6);
                break;
            case 2:
                g.setColor(16777215);
                g.fillRect(0, 0, Viewport.width, Viewport.height);
                drawItems(g, screenOffset, 0, Viewport.height);
                // The splash ends on timeout or confirm; LOAD_MAIN is loaded before the loading
                // screen appears.
                if (!timerExpired && !keyPressed) {
                    break;
                }
                loadAssets(LOAD_MAIN);
                pushState(3);
                break;
            case 3: {
                drawItems(g, screenOffset, 0, Viewport.height);
                drawPlaceholder(g, -1, SK_YES, true);
                byte[] data = GameData.getBuffer(0);
                int textOffset = GameUtil.readShort(data, 4701);
                GameUtil.drawText(g, data, textOffset,
                        (Viewport.width - GameUtil.textWidth(data, textOffset)) / 2,
                        (Viewport.height - GameUtil.fontHeight(1)) * 3 / 4, 0, 0);
                // The loading screen moves on after its timer or a confirm, loading the rest of
                // the assets before the main menu.
                if (!timerExpired && !keyPressed) {
                    break;
                }
                loadAssets(LOAD_INFO);
                pushState(135);
                break;
            }
            case 6: {
                drawTopBar(g);
                drawHighlightBarAt(g, 3);
                // The footer sprite's height is the space left between a racer's sprite and its
                // points box; a missing sprite counts as 0.
                Bounds footer = sprites[2];
                int footerHeight = footer != null ? footer.height : 0;
                for (int i = 0; i < 3; i++) {
                    Sprite sprite = GameWorld.finishOrder[i].sprite;
                    // Each place drops by (i + 1) quarters of the free height below its sprite,
                    // giving steps. Example: 80 free pixels give shifts of 20, 40 and 60. y is
                    // restored after drawing so the position from update stays valid for the next
                    // frame.
                    int shift = (i + 1) * (Viewport.height - sprite.y - sprite.height - footerHeight - 9) / 4;
                    int shiftedY = sprite.y + shift;
                    int savedY = sprite.y;
                    sprite.y = shiftedY;
                    sprite.paint(g);
                    drawPlayerSlot(g, i, sprite.x, sprite.y + sprite.height + footerHeight, useFirstSet);
                    sprite.y = savedY;
                }
                drawPlaceholder(g, SK_QUIT, -1, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (!timerExpired && !keyPressed) {
                    break;
                }
                // After phase 23 (single race) or 147 the results lead back to the main menu;
                // otherwise the overall standings (8) follow.
                if (phase != 23 && phase != 147) {
                    pushState(8);
                    break;
                }
                pushState(135);
                break;
            }
            case 8: {
                drawTopBar(g);
                drawHighlightBarAt(g, 3);
                Bounds footer = sprites[2];
                int footerHeight = footer != null ? footer.height : 0;
                for (int i = 0; i < 3; i++) {
                    Sprite sprite = GameWorld.ranking[i].sprite;
                    int shift = (i + 1) * (Viewport.height - sprite.y - sprite.height - footerHeight - 9) / 4;
                    int shiftedY = sprite.y + shift;
                    int savedY = sprite.y;
                    sprite.y = shiftedY;
                    sprite.paint(g);
                    // Turns a character into a player index by its distance from player 0's
                    // character, modulo 3, matching the consecutive characters passed to
                    // assignCharacters.
                    drawScoreSlot(g, GameUtil.wrap(GameWorld.ranking[i].character - GameWorld.players[0].character, 3),
                            sprite.x, sprite.y + sprite.height + footerHeight);
                    sprite.y = savedY;
                }
                drawPlaceholder(g, SK_QUIT, -1, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (!timerExpired && !keyPressed) {
                    break;
                }
                if (phase != 23 && phase != 147) {
                    // With the set's season over, standings lead to the high-score screen 35 if a
                    // table update ran (selectedSlot not -2), else to the hub. Otherwise 135 is
                    // pushed by hand, because pushState does not stack 8, so back from the hub
                    // returns to the main menu.
                    if (GameWorld.seasonOverB && !useFirstSet || GameWorld.seasonOverA && useFirstSet) {
                        if (selectedSlot != -2) {
                            pushState(35);
                            break;
                        }
                        pushState(22);
                        break;
                    }
                    stack[stackDepth++] = 135;
                    pushState(22);
                    break;
                }
                pushState(135);
                break;
            }
            case 11:
            case 12:
            case 13: {
                byte[] data = GameData.getBuffer(0);
                int titleIndex = -1;
                switch (state) {
                    case 11:
                        titleIndex = 29;
                        break;
                    case 12:
                        titleIndex = 30;
                        break;
                    case 13:
                        titleIndex = 31;
                        break;
                    default:
                        break;
                }
                drawTopBar(g);
                int titleOffset = GameUtil.readShort(data, 4591 + 2 * titleIndex);
                int savedFont = GameUtil.getFont();
                GameUtil.setFont(0);
                int titleWidth = GameUtil.textWidth(data, titleOffset);
                GameUtil.drawText(g, data, titleOffset, Viewport.width / 2 - titleWidth / 2, 2, 0, 0);
                GameUtil.setFont(savedFont);
                g.setColor(16749312);
                g.fillRect(0, lineY - 2, Viewport.width, 2);
                g.setColor(31385);
                g.fillRect(0, lineY, Viewport.width, lineHeight);
                g.setColor(16749312);
                g.fillRect(0, lineY + lineHeight, Viewport.width, 2);
                // The up arrow shows only when not at the top and the down arrow only when more
                // lies below. The arrow is half the image wide because the image holds two frames.
                Sprite arrow = sprites[5];
                int arrowWidth = images[40].getWidth() / 2;
                int arrowHeight = images[40].getHeight();
                int margin = 5;
                if (scrollPos != scrollMin) {
                    arrow.x = Viewport.width / 2 - arrowWidth / 2;
                    arrow.y = lineY - arrowHeight - margin;
                    arrow.setFrame(0);
                    arrow.paint(g);
                }
                if (scrollPos != scrollMax) {
                    arrow.x = Viewport.width / 2 - arrowWidth / 2;
                    arrow.y = lineY + lineHeight + margin;
                    arrow.setFrame(1);
                    arrow.paint(g);
                }
                // Entries whose bottom lies inside the band are drawn, clipped to it; the previous
                // clip is restored so the soft keys and arrows are not cut.
                GameUtil.saveClip(g, clipRect);
                GameUtil.setClip(g, 0, lineY, Viewport.width, lineHeight);
                drawItems(g, screenOffset, lineY, lineHeight + lineY);
                GameUtil.restoreClip(g, clipRect);
                drawPlaceholder(g, -1, SK_CONFIRM, true);
                break;
            }
            case 14:
                drawTitleBar(g, 55, true);
                pushState(15);
                break;
            case 15:
                drawTitleBar(g, 55, true);
                pushState(18);
                break;
            case 16:
                drawTopBar(g);
                drawSelector(g);
                drawPlaceholder(g, SK_OK, SK_CONFIRM, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                // The first entry ends the program through state 17, the second returns to the
                // state below on the stack.
                if (keyPressed) {
                    switch (selectedIndex) {
                        case 0:
                            pushState(17);
                            break;
                        case 1:
                            popState();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 22: {
                byte[] data = GameData.getBuffer(0);
                drawTopBar(g);
                drawSelector(g);
                int left = 20;
                int indent = 16;
                int top = 50 + 17 + 31;
                drawHighlightBar(g, top - 10);
                int savedFont = GameUtil.getFont();
                GameUtil.setFont(1);
                // When the set's season is over, a full-width box shows the text whose offset is
                // stored at 4641.
                if (GameWorld.seasonOverB && !useFirstSet || GameWorld.seasonOverA && useFirstSet) {
                    int shift = 0;
                    g.setColor(26367);
                    g.fillRect(0, top + 14 + shift, Viewport.width, 38);
                    g.setColor(217475);
                    g.fillRect(0, top + 15 + shift, Viewport.width, 36);
                    int textOffset = GameUtil.readShort(data, 4641);
                    GameUtil.drawText(g, data, textOffset,
                            (Viewport.width - GameUtil.textWidth(data, textOffset)) / 2,
                            (Viewport.height - GameUtil.fontHeight(1)) * 3 / 4 - 9, 0, 0);
                }
                // For tracks 0-14 of the other set the track outline is drawn at scale 2. For the
                // first set's tracks 15-19, two text lines come from entries 130 + track % 5 and
                // 125 + track % 5.
                if (GameWorld.track < 15 && !GameWorld.seasonOverB && !useFirstSet) {
                    int shift = 25;
                    int lift = -2;
                    g.setColor(26367);
                    g.fillRect(left + indent - 5 + shift, top + 14 + lift, 66, 38);
                    g.setColor(217475);
                    g.fillRect(left + indent - 4 + shift, top + 15 + lift, 64, 36);
                    drawLineGraph(g, GameWorld.track, top + 15, 2);
                } else if (GameWorld.track > 14 && !GameWorld.seasonOverA && useFirstSet) {
                    GameUtil.setFont(2);
                    int shift = 0;
                    g.setColor(26367);
                    g.fillRect(0, top + 14 + shift, Viewport.width, 38);
                    g.setColor(217475);
                    g.fillRect(0, top + 15 + shift, Viewport.width, 36);
                    int firstLine = GameUtil.readShort(data, 4591 + 2 * (130 + GameWorld.track % 5));
                    GameUtil.drawText(g, data, firstLine,
                            (Viewport.width - GameUtil.textWidth(data, firstLine)) / 2,
                            (Viewport.height - GameUtil.fontHeight(1)) * 2 / 3, 0, 0);
                    int secondLine = GameUtil.readShort(data, 4591 + 2 * (125 + GameWorld.track % 5));
                    GameUtil.drawText(g, data, secondLine,
                            (Viewport.width - GameUtil.textWidth(data, secondLine)) / 2,
                            (Viewport.height - GameUtil.fontHeight(1)) * 2 / 3 + GameUtil.fontHeight(1) + 8, 0, 0);
                }
                int nameOffset = GameUtil.readShort(data, 4699);
                GameUtil.setFont(1);
                GameUtil.drawText(g, data, nameOffset,
                        (Viewport.width - GameUtil.textWidth(data, nameOffset)) / 2,
                        (Viewport.height - GameUtil.fontHeight(1)) / 2, 0, 0);
                GameUtil.setFont(savedFont);
                drawPlaceholder(g, SK_OK, SK_CONFIRM, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                // Confirming the first entry races the current track; with the season over it
                // shows the standings instead, with the stack reduced to the main menu. The second
                // entry asks whether to start over (24).
                if (keyPressed) {
                    switch (selectedIndex) {
                        case 0:
                            GameWorld.assignCharacters(selectedB, (selectedB + 1) % 3, (selectedB + 2) % 3);
                            if (GameWorld.seasonOverB && !useFirstSet || GameWorld.seasonOverA && useFirstSet) {
                                stackDepth = 0;
                                stack[stackDepth++] = 135;
                                pushState(8);
                                break;
                            }
                            GameWorld.singleRace = false;
                            pushState(14);
                            break;
                        case 1:
                            pushState(24);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 24:
                drawTopBar(g);
                drawSelector(g);
                drawPlaceholder(g, SK_OK, SK_CONFIRM, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (keyPressed) {
                    switch (selectedIndex) {
                        case 0:
                            pushState(22);
                            break;
                        case 1:
                            // Starting over clears the season, saves it, and goes to name entry.
                            resetSeason();
                            pushState(154);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 25:
                drawTopBar(g);
                drawPlaceholderList(g, 24, 54, true);
                GameUtil.setFont(2);
                drawItems(g, screenOffset, 0, Viewport.height);
                drawPlaceholder(g, SK_BACK, SK_CONFIRM, true);
                if (keyPressed) {
                    pushState(135);
                }
                break;
            case 27:
                drawTopBar(g);
                drawPlaceholderList(g, 24, 54, false);
                GameUtil.setFont(2);
                drawItems(g, screenOffset, 0, Viewport.height);
                drawPlaceholder(g, 13, SK_CONFIRM, true);
                if (keyPressed) {
                    pushState(135);
                }
                break;
            case 28:
                drawTopBar(g);
                GameUtil.setFont(2);
                drawPlaceholderList(g, 0, 24, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                drawPlaceholder(g, SK_BACK, SK_CONFIRM, true);
                break;
            case 29:
                drawTopBar(g);
                GameUtil.setFont(2);
                drawPlaceholderList(g, 0, 24, false);
                drawItems(g, screenOffset, 0, Viewport.height);
                drawPlaceholder(g, 13, SK_CONFIRM, true);
                break;
            case 30:
                drawTopBar(g);
                drawHighlightBar(g, 34);
                drawPlaceholder(g, SK_OK, SK_CONFIRM, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (keyPressed) {
                    if (phase == 22) {
                        selectedB = (byte) selectedIndex;
                        resetSeason();
                    } else {
                        selectedA = (byte) selectedIndex;
                    }
                    pushState(147);
                }
                break;
            case 31:
                drawTopBar(g);
                drawHighlightBar(g, 34);
                drawPlaceholder(g, SK_OK, SK_CONFIRM, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (state == 9 && timerExpired || keyPressed) {
                    pushState(14);
                }
                break;
            case 32: {
                drawTopBar(g);
                drawPlaceholder(g, SK_OK, SK_CONFIRM, true);
                drawHighlightBarAt(g, 3);
                byte[] data = GameData.getBuffer(0);
                int row = layoutOffset + 24;
                short rowY = GameUtil.readShort(data, row + 2);
                short rowHeight = GameUtil.readShort(data, row + 6);
                int boxHeight = 24;
                // The 24-pixel box is centred between entry 3's bottom and the screen bottom minus
                // 9. Example: row bottom 100 on a 208-pixel screen gives 100 + (208 - 133) / 2 =
                // 137.
                int boxY = rowY + rowHeight + (Viewport.height - (rowY + rowHeight + boxHeight + 9)) / 2;
                GameUtil.setFont(2);
                g.setColor(26367);
                g.fillRect(0, boxY - 1, Viewport.width, boxHeight + 2);
                g.setColor(217475);
                g.fillRect(0, boxY, Viewport.width, boxHeight);
                int firstLine = GameUtil.readShort(data, 4591 + 2 * (130 + GameWorld.track % 5));
                GameUtil.drawText(g, data, firstLine,
                        (Viewport.width - GameUtil.textWidth(data, firstLine)) / 2,
                        (Viewport.height - GameUtil.fontHeight(1)) * 1 / 2 + 2, 0, 0);
                int secondLine = GameUtil.readShort(data, 4591 + 2 * (125 + GameWorld.track % 5));
                GameUtil.drawText(g, data, secondLine,
                        (Viewport.width - GameUtil.textWidth(data, secondLine)) / 2,
                        (Viewport.height - GameUtil.fontHeight(1)) * 1 / 2 + GameUtil.fontHeight(1) + 7, 0, 0);
                GameUtil.setFont(0);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (state == 9 && timerExpired || keyPressed) {
                    pushState(14);
                }
                break;
            }
            case 33:
                drawTopBar(g);
                drawHighlightBar(g, 34);
                drawPlaceholder(g, SK_OK, SK_CONFIRM, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (state == 9 && timerExpired || keyPressed) {
                    pushState(14);
                }
                break;
            case 34:
                drawTopBar(g);
                drawSelector(g);
                drawPlaceholder(g, SK_OK, -1, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                // The first entry resumes the music and returns to the main menu; the second quits
                // through state 17.
                if (keyPressed) {
                    switch (selectedIndex) {
                        case 0:
                            GameWorld.playMusic();
                            pushState(135);
                            break;
                        case 1:
                            pushState(17);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 35: {
                byte[] data = GameData.getBuffer(0);
                drawTopBar(g);
                drawPlaceholder(g, SK_QUIT, -1, true);
                GameUtil.setFont(2);
                short rankText;
                if (useFirstSet) {
                    rankText = GameUtil.readShort(data, 4591 + 2 * (99 + GameWorld.players[0].rankA));
                } else {
                    rankText = GameUtil.readShort(data, 4591 + 2 * (99 + GameWorld.players[0].rankB));
                }
                int row = layoutOffset + 40;
                short rowX = GameUtil.readShort(data, row + 0);
                short rowY = GameUtil.readShort(data, row + 2);
                short footerY = GameUtil.readShort(data, layoutOffset + 56 + 2);
                int labelWidth = GameUtil.textWidth(data, GameUtil.readShort(data, 4785));
                int gap = 40;
                short message;
                // With a row reached, the high-score screen shows that row's place text after the
                // label; otherwise it shows another message and text.
                if (selectedSlot != -1) {
                    message = GameUtil.readShort(data, 4785);
                    GameUtil.drawText(g, data, GameUtil.readShort(data, 4591 + 2 * (99 + selectedSlot)),
                            rowX + labelWidth + 3, footerY + gap, 0, Graphics.LEFT | Graphics.TOP);
                } else {
                    message = GameUtil.readShort(data, 4799);
                    GameUtil.drawText(g, data, GameUtil.readShort(data, 4801), rowX, footerY + gap + 10, 0,
                            Graphics.LEFT | Graphics.TOP);
                }
                GameUtil.drawText(g, data, rankText, rowX + labelWidth + 3, rowY, 0, Graphics.LEFT | Graphics.TOP);
                GameUtil.drawText(g, data, message, rowX, footerY + gap, 0, Graphics.LEFT | Graphics.TOP);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (!timerExpired && !keyPressed) {
                    break;
                }
                // selectedSlot returns to -2 so later standings do not lead here again without a
                // new table update. 135 is pushed by hand since 35 is not stacked.
                selectedSlot = -2;
                stack[stackDepth++] = 135;
                pushState(22);
                break;
            }
            case 36: {
                byte[] data = GameData.getBuffer(0);
                drawTopBar(g);
                drawPlaceholder(g, SK_QUIT, -1, true);
                GameUtil.setFont(2);
                short rankText;
                if (useFirstSet) {
                    rankText = GameUtil.readShort(data, 4591 + 2 * (99 + GameWorld.players[0].rankA));
                } else {
                    rankText = GameUtil.readShort(data, 4591 + 2 * (99 + GameWorld.players[0].rankB));
                }
                int row = layoutOffset + 40;
                short rowX = GameUtil.readShort(data, row + 0);
                short rowY = GameUtil.readShort(data, row + 2);
                short footerY = GameUtil.readShort(data, layoutOffset + 56 + 2);
                int labelWidth = GameUtil.textWidth(data, GameUtil.readShort(data, 4803));
                short message;
                if (selectedSlot != -1) {
                    message = GameUtil.readShort(data, 4803);
                    GameUtil.drawText(g, data, GameUtil.readShort(data, 4591 + 2 * (99 + selectedSlot)),
                            labelWidth + 3, footerY + 10, 0, Graphics.LEFT | Graphics.TOP);
                } else {
                    message = GameUtil.readShort(data, 4805);
                }
                GameUtil.drawText(g, data, rankText, labelWidth + 3, rowY, 0, Graphics.LEFT | Graphics.TOP);
                GameUtil.drawText(g, data, message, rowX, footerY + 10, 0, Graphics.LEFT | Graphics.TOP);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (!timerExpired && !keyPressed) {
                    break;
                }
                selectedSlot = -2;
                stack[stackDepth++] = 135;
                pushState(22);
                break;
            }
            case 135: {
                byte[] data = GameData.getBuffer(0);
                // The main menu is a root screen: entering it forgets the back stack.
                stackDepth = 0;
                for (int i = 0; i < 3; i++) {
                    // Stripes sit at the y of entries 2, 4 and 6 (rectangles (2 + 2i) * 8), behind
                    // the three carousel labels; the middle one uses the accent colours.
                    drawStripe(g, GameUtil.readShort(data, layoutOffset + (2 + 2 * i) * 8 + 2), i == 1);
                }
                drawPlaceholder(g, SK_OK, SK_YES, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (keyPressed) {
                    lastChoice = selectedIndex;
                    switch (selectedIndex) {
                        case 0:
                            phase = 23;
                            GameWorld.singleRace = true;
                            pushState(148);
                            break;
                        case 1:
                            phase = 22;
                            // With saved progress the season continues at set choice; without it
                            // the player first enters a name.
                            if (saveLoaded) {
                                pushState(147);
                                break;
                            }
                            pushState(154);
                            break;
                        case 2:
                            pushState(25);
                            break;
                        case 3:
                            // Music toggles at once; the new setting is stored by the next
                            // saveProgress.
                            GameWorld.musicEnabled = !GameWorld.musicEnabled;
                            if (GameWorld.musicEnabled) {
                                GameWorld.loadMusic("/Wa.bin");
                                GameWorld.playMusic();
                                break;
                            }
                            GameWorld.stopMusic();
                            break;
                        case 4:
                            pushState(138);
                            break;
                        case 5:
                            pushState(16);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 138:
                drawTopBar(g);
                drawSelector(g);
                drawPlaceholder(g, SK_OK, SK_CONFIRM, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (keyPressed) {
                    switch (selectedIndex) {
                        case 0:
                            pushState(11);
                            break;
                        case 1:
                            pushState(12);
                            break;
                        case 2:
                            pushState(13);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 147:
                drawTopBar(g);
                drawSelector(g);
                drawPlaceholder(g, SK_OK, SK_CONFIRM, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (keyPressed) {
                    switch (selectedIndex) {
                        case 0:
                            useFirstSet = true;
                            break;
                        case 1:
                            useFirstSet = false;
                            break;
                        default:
                            break;
                    }
                    switch (phase) {
                        case 22:
                            pushState(22);
                            break;
                        case 23: {
                            int unlockedA = Math.max(3, levelA + 1);
                            // More than one unlocked track leads to the track picker (149),
                            // otherwise straight to preview 32. unlockedA is at least 3, so the
                            // other set always goes to the picker.
                            if (levelB - 15 + 1 > 1 && useFirstSet || unlockedA > 1 && !useFirstSet) {
                                pushState(149);
                                break;
                            }
                            pushState(32);
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            case 148: {
                drawTopBar(g);
                drawHighlightBar(g, 19);
                Sprite sprite = null;
                switch (selectedIndex) {
                    case 0:
                        sprite = GameWorld.firstCharacter.sprite;
                        break;
                    case 1:
                        sprite = GameWorld.secondCharacter.sprite;
                        break;
                    case 2:
                        sprite = GameWorld.thirdCharacter.sprite;
                        break;
                    default:
                        break;
                }
                // The backdrop is 4 pixels larger on every side than thirdCharacter's sprite,
                // whichever character is drawn over it.
                Bounds frame = GameWorld.thirdCharacter.sprite;
                g.setColor(217475);
                g.fillRect(frame.x - 4, frame.y - 4, frame.width + 8, frame.height + 8);
                sprite.paint(g);
                drawPlaceholder(g, SK_OK, SK_CONFIRM, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (keyPressed) {
                    // In season mode choosing a character restarts the season, and resetSeason
                    // also saves; a single race only remembers selectedA.
                    if (phase == 22) {
                        selectedB = (byte) selectedIndex;
                        resetSeason();
                    } else {
                        selectedA = (byte) selectedIndex;
                    }
                    pushState(147);
                }
                break;
            }
            case 149: {
                byte[] data = GameData.getBuffer(0);
                drawTopBar(g);
                drawHighlightBarAt(g, 3);
                int halfWidth = images[4].getWidth() / 2;
                int boxX = Viewport.width - Viewport.width / 2 - halfWidth / 2;
                int row = layoutOffset + 24;
                short rowY = GameUtil.readShort(data, row + 2);
                short rowHeight = GameUtil.readShort(data, row + 6);
                int boxHeight = 24;
                int boxY = rowY + rowHeight + (Viewport.height - (rowY + rowHeight + boxHeight + 9)) / 2;
                GameUtil.setFont(2);
                if (GameWorld.track > 14) {
                    g.setColor(26367);
                    g.fillRect(0, boxY - 1, Viewport.width, boxHeight + 2);
                    g.setColor(217475);
                    g.fillRect(0, boxY, Viewport.width, boxHeight);
                    int firstLine = GameUtil.readShort(data, 4591 + 2 * (130 + GameWorld.track % 5));
                    GameUtil.drawText(g, data, firstLine,
                            (Viewport.width - GameUtil.textWidth(data, firstLine)) / 2,
                            (Viewport.height - GameUtil.fontHeight(1)) * 1 / 2 + 2, 0, 0);
                    int secondLine = GameUtil.readShort(data, 4591 + 2 * (125 + GameWorld.track % 5));
                    GameUtil.drawText(g, data, secondLine,
                            (Viewport.width - GameUtil.textWidth(data, secondLine)) / 2,
                            (Viewport.height - GameUtil.fontHeight(1)) * 1 / 2 + GameUtil.fontHeight(1) + 7, 0, 0);
                } else {
                    g.setColor(26367);
                    g.fillRect(boxX - 15, boxY - 1, halfWidth + 29, boxHeight + 2);
                    g.setColor(217475);
                    g.fillRect(boxX - 14, boxY, halfWidth + 27, boxHeight);
                    // The outline scale is boxHeight / 15, which is 1 for the 24-pixel box.
                    drawLineGraph(g, GameWorld.track, boxY + 2, boxHeight / 15);
                }
                GameUtil.setFont(0);
                drawPlaceholder(g, SK_OK, SK_CONFIRM, true);
                drawItems(g, screenOffset, 0, Viewport.height);
                if (state == 9 && timerExpired || keyPressed) {
                    pushState(14);
                }
                break;
            }
            case 154: {
                byte[] data = GameData.getBuffer(0);
                stackDepth = 0;
                Sprite arrow = sprites[4];
                int arrowHeight = images[39].getHeight();
                drawTopBar(g);
                if (tapCount > 0) {
                    drawPlaceholder(g, SK_OK, SK_RETRY, true);
                } else {
                    drawPlaceholder(g, SK_OK, -1, true);
                }
                int nameOffset = GameUtil.readShort(data, 4769);
                byte letter;
                // A pending back press blanks the letter at the cursor and the byte after it and
                // steps back one letter. Otherwise the highlighted letter goes to the cursor with
                // a 0 after it, so the text always ends right after the cursor.
                if (tapped && tapCount > 0) {
                    letter = 0;
                    data[nameOffset + tapCount] = letter;
                    data[nameOffset + tapCount + 1] = 0;
                    tapCount--;
                    tapped = false;
                } else {
                    // 'a' + selectedIndex: index 25 gives 'z' and index 26 gives 123.
                    letter = (byte) ('a' + selectedIndex);
                    data[nameOffset + tapCount] = letter;
                    data[nameOffset + tapCount + 1] = 0;
                }
                int row = layoutOffset + 24;
                short rowX = GameUtil.readShort(data, row + 0);
                short rowY = GameUtil.readShort(data, row + 2);
                short rowHeight = GameUtil.readShort(data, row + 6);
                g.setColor(16749312);
                int cursorX;
                // The cursor box is 9 pixels wide and sits under the last character: at the row
                // start for the first letter, else 9 pixels before the end of the text measured so
                // far.
                if (tapCount == 0) {
                    g.drawRect(rowX - 1, rowY, 9, rowHeight);
                    cursorX = rowX - 1;
                } else {
                    cursorX = rowX + GameUtil.textWidth(data, nameOffset) - 9;
                    g.drawRect(rowX + GameUtil.textWidth(data, nameOffset) - 9, rowY, 9, rowHeight);
                }
                arrow.x = cursorX + 2;
                arrow.y = rowY - arrowHeight - 3;
                arrow.setFrame(0);
                arrow.paint(g);
                arrow.y = rowY + 4 + rowHeight;
                arrow.setFrame(1);
                arrow.paint(g);
                GameUtil.setInputMode(1);
                drawItems(g, screenOffset, 0, Viewport.height);
                int hintRow = layoutOffset + 40;
                short hintY = GameUtil.readShort(data, hintRow + 2);
                short hintHeight = GameUtil.readShort(data, hintRow + 6);
                GameUtil.drawText(g, data, GameUtil.readShort(data, 4773), rowX, hintY + hintHeight + 4, 0,
                        Graphics.LEFT | Graphics.TOP);
                if (keyPressed) {
                    // the entry after 'z' ends name input
                    if (letter == 123 && tapCount > 0) {
                        // Before leaving, the unused name bytes up to ten are zeroed, so the
                        // stored ten bytes hold no leftover letters.
                        if (tapCount <= 10) {
                            for (int i = tapCount; i < 10; i++) {
                                data[nameOffset + i] = 0;
                            }
                        }
                        pushState(148);
                        break;
                    }
                    // A letter advances the cursor, and the tenth letter ends entry by itself; the
                    // end entry with no letters yet does nothing.
                    if (letter != 123) {
                        tapCount++;
                        if (tapCount >= 10) {
                            pushState(148);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // The confirm is consumed whether or not this state used it, so it cannot act again in a
        // later state.
        keyPressed = false;
    }

    /**
     * Loads assets in cumulative levels and records the highest in loadedLevel, so each level
     * loads at most once per instance; the arrays and menu buffer are static and created only when
     * missing.
     */
    private void loadAssets(int level) {
        if (images == null) {
            images = new Image[98];
        }
        if (sprites == null) {
            sprites = new Sprite[6];
        }
        if (level >= LOAD_READY && loadedLevel < LOAD_READY) {
            if (GameData.menuData == null) {
                // The buffer is allocated and menu.bin read only while menuData is null, so later
                // instances reuse the already loaded data.
                GameData.allocate(8998);
                GameUtil.loadResource("/menu.bin", GameData.menuData);
            }
            byte[] data = GameData.getBuffer(0);
            int versionOffset = GameUtil.readShort(data, 5103);
            // Fills digit positions 0, 2, 3 and 5 of the text whose offset is stored at 5103;
            // positions 1 and 4 keep their bytes from menu.bin.
            GameUtil.writeNumber(1, data, versionOffset);
            GameUtil.writeNumber(3, data, versionOffset + 2);
            GameUtil.writeNumber(7, data, versionOffset + 3);
            GameUtil.writeNumber(0, data, versionOffset + 5);
            // The first slot of the text offset table gives where the rectangle table starts.
            layoutOffset = GameUtil.readShort(data, 4591);
            loadImage(0, "/Md.png");
            loadImage(8, "/Font1.png");
            loadImage(9, "/Font2.png");
            loadImage(10, "/Font3.png");
            // Each font is built from its image and a table in the menu buffer; the last argument
            // is the font number setFont later selects.
            GameUtil.initFont(images[8], data, 8128, 0);
            GameUtil.initFont(images[9], data, 8243, 1);
            GameUtil.initFont(images[10], data, 8369, 2);
            // Commands are built only now, because their labels come from the text table just
            // loaded.
            createCommands();
            loadedLevel = LOAD_READY;
        }
        if (level >= LOAD_MAIN && loadedLevel < LOAD_MAIN) {
            loadImage(3, "/Mb.png");
            loadedLevel = LOAD_MAIN;
        }
        if (level >= LOAD_INFO && loadedLevel < LOAD_INFO) {
            loadImage(40, "/InfoArrow.png");
            Image arrowImage = images[40];
            // Both arrow sprites use frames half the image wide, so frame 0 and frame 1 are the
            // two halves.
            sprites[5] = new Sprite(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight());
            // Slot 39 reuses the image already loaded in 40, so the cursor arrows and the scroll
            // arrows share it.
            images[39] = images[40];
            Image cursorImage = images[39];
            sprites[4] = new Sprite(cursorImage, cursorImage.getWidth() / 2, cursorImage.getHeight());
            loadImage(4, "/Mc.png");
            loadImage(41, "/Sa0.png");
            loadImage(42, "/Sa1.png");
            loadImage(57, "/Sb0.png");
            loadImage(58, "/Sb1.png");
            loadImage(73, "/Sc0.png");
            loadImage(74, "/Sc1.png");
            GameWorld.preload(2, 2, 2);
            loadedLevel = LOAD_INFO;
            // The file starts with the track count (read by GameUtil.readInt with 2) followed by
            // that many strings, one per track index.
            InputStream is = getClass().getResourceAsStream("/tracks.bin");
            int count = GameUtil.readInt(is, 2);
            trackNames = new String[count];
            for (int i = 0; i < count; i++) {
                trackNames[i] = GameUtil.readString(is);
            }
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Loads an image once; a failed load leaves the slot null and is tried again on the next call.
     */
    public static void loadImage(int index, String path) {
        if (images[index] == null) {
            try {
                images[index] = Image.createImage(path);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Only states with bit 0x80 are remembered. Example: 135 to 138 pushes 135, 138 to 11 pushes
     * 138; back in 11 pops 138 and back again pops 135.
     */
    private void pushState(int next) {
        if ((state & 0x80) != 0) {
            stack[stackDepth++] = state;
        }
        state = next;
        stateChanged = true;
    }

    /**
     * With an empty stack the state is kept and no setup runs again.
     */
    private void popState() {
        if (stackDepth > 0) {
            state = stack[--stackDepth];
            stateChanged = true;
        }
    }

    // First pass measures every item, second pass places it inside its group.
    private void layoutItems(int offset) {
        byte[] texts = GameData.getBuffer(0);
        byte count = texts[offset];
        int itemX = 0;
        int itemY = 0;
        int itemWidth = 0;
        int itemHeight = 0;
        // Pass 0 writes each entry's width and height into its rectangle and grows the open
        // group's size; pass 1 reads those sizes back and assigns x and y. Group state restarts
        // each pass, with the whole viewport as the outer area.
        for (int pass = 0; pass < 2; pass++) {
            int vertical = 1;
            int groupItem = -1;
            int groupLevel = -1;
            int groupX = 0;
            int groupY = 0;
            int groupWidth = Viewport.width;
            int groupHeight = Viewport.height;
            int groupRect = layoutOffset;
            int prevItem = -1;
            int prevRect = -1;
            int nextVertical = 0;
            int rect = layoutOffset;
            for (int i = 0; i <= count && i != count; i++) {
                int p = offset + 1 + i * 5;
                byte type = texts[p];
                byte flags = texts[p + 1];
                int ref = 0xFF & texts[p + 2];
                byte align = texts[p + 3];
                int hasStyle = 0;
                byte style = 0;
                // Flag 0x40 makes ref relative to the entry number, so consecutive entries can
                // point at consecutive texts with one stored value.
                if ((flags & 0x40) != 0) {
                    ref += i;
                }
                switch (type) {
                    // Text entries measure their string in the chosen font: style bit 0x40 picks
                    // font 0, 0x80 font 1, else the current font. A side or full rule adds 10
                    // pixels of height for the band drawItems paints.
                    case 1:
                        hasStyle = (flags & 0x10) != 0 ? 1 : 0;
                        if (hasStyle != 0) {
                            style = texts[p + 4];
                        }
                        if (pass == 0) {
                            int saveFont = GameUtil.getFont();
                            int font = saveFont;
                            int sideRules = 0;
                            int fullRule = 0;
                            if (hasStyle != 0) {
                                if ((style & 0x40) != 0) {
                                    font = 0;
                                } else if ((style & 0x80) != 0) {
                                    font = 1;
                                }
                                sideRules = (style & 1) != 0 ? 1 : 0;
                                fullRule = (style & 2) != 0 ? 1 : 0;
                            }
                            int textOffset = GameUtil.readShort(texts, 4591 + 2 * ref);
                            GameUtil.setFont(font);
                            itemWidth = GameUtil.textWidth(texts, textOffset);
                            itemHeight = GameUtil.fontHeight(font);
                            if (sideRules != 0 || fullRule != 0) {
                                itemHeight += 10;
                            }
                            GameUtil.setFont(saveFont);
                        }
                        break;
                    // Image entries are one frame wide; with flag 0x20 the low nibble of the fifth
                    // byte gives the frame count. Example: a 96-pixel strip with 4 frames is 24
                    // wide.
                    case 2:
                        if (pass == 0) {
                            int framed = (flags & 0x20) != 0 ? 1 : 0;
                            int frames = 1;
                            if (framed != 0) {
                                frames = texts[p + 4] & 0xF;
                            }
                            Image im = images[ref];
                            itemWidth = im.getWidth() / frames;
                            itemHeight = im.getHeight();
                        }
                        break;
                    // Type 3 is a fixed box: the ref byte is its width and the fifth byte its
                    // height, the byte positionItems and the text pages write.
                    case 3:
                        itemWidth = texts[p + 2];
                        itemHeight = texts[p + 4];
                        break;
                    // Types 8 and 9 open a group, vertical (8) or horizontal (9); their own size
                    // starts at 0 and grows as entries inside are measured.
                    case 8:
                    case 9:
                        nextVertical = type == 8 ? 1 : 0;
                        if (pass == 0) {
                            itemWidth = 0;
                            itemHeight = 0;
                        }
                        break;
                    default:
                        break;
                }
                if (pass == 0) {
                    GameUtil.writeShort(texts, rect + 4, (short) itemWidth);
                    GameUtil.writeShort(texts, rect + 6, (short) itemHeight);
                    // A vertical group keeps the widest entry and sums heights; a horizontal one
                    // sums widths and keeps the tallest. Example: 40x10 and 30x12 give 40x22
                    // vertically, 70x12 horizontally. The running size is written to the group's
                    // rectangle after each entry.
                    if (groupLevel > -1) {
                        if (vertical != 0) {
                            groupWidth = Math.max(groupWidth, itemWidth);
                            groupHeight += itemHeight;
                        } else {
                            groupWidth += itemWidth;
                            groupHeight = Math.max(groupHeight, itemHeight);
                        }
                        GameUtil.writeShort(texts, groupRect + 4, (short) groupWidth);
                        GameUtil.writeShort(texts, groupRect + 6, (short) groupHeight);
                    }
                } else {
                    itemWidth = GameUtil.readShort(texts, rect + 4);
                    itemHeight = GameUtil.readShort(texts, rect + 6);
                    // The first entry of a group starts at the group's corner; each later one goes
                    // below the previous (vertical) or to its right (horizontal).
                    if (prevItem == -1) {
                        itemX = groupX;
                        itemY = groupY;
                    } else {
                        short pX = GameUtil.readShort(texts, prevRect);
                        short pY = GameUtil.readShort(texts, prevRect + 2);
                        short pW = GameUtil.readShort(texts, prevRect + 4);
                        short pH = GameUtil.readShort(texts, prevRect + 6);
                        if (vertical != 0) {
                            itemX = groupX;
                            itemY = pY + pH;
                        } else {
                            itemX = pX + pW;
                            itemY = groupY;
                        }
                    }
                    // Align bit 1 centres across the group, bit 4 down it. Example: group width
                    // 176 and entry width 40 give x = groupX + 68.
                    if ((align & 1) != 0) {
                        itemX = groupX + (groupWidth - itemWidth) / 2;
                    }
                    if ((align & 4) != 0) {
                        itemY = groupY + (groupHeight - itemHeight) / 2;
                    }
                    // Style bits 0x30 indent a text by 5, 15 or 25 pixels, on top of any centring.
                    if (hasStyle != 0 && (style & 0x30) != 0) {
                        switch ((style & 0x30) >> 4) {
                            case 1:
                                itemX += 5;
                                break;
                            case 2:
                                itemX += 15;
                                break;
                            case 3:
                                itemX += 25;
                                break;
                            default:
                                break;
                        }
                    }
                    GameUtil.writeShort(texts, rect, (short) itemX);
                    GameUtil.writeShort(texts, rect + 2, (short) itemY);
                }
                // Bit 8 marks a group entry, whose ref is its nesting level. A deeper level opens
                // a new group at the entry's place and size and saves the outer one in linkTable;
                // the same level counts as the previous entry, so sibling groups follow each
                // other; a shallower level changes nothing.
                if ((type & 8) != 0) {
                    if (groupLevel < ref) {
                        if (groupLevel > -1) {
                            linkTable[2 * groupLevel] = groupItem;
                            linkTable[2 * groupLevel + 1] = groupRect;
                        }
                        vertical = nextVertical;
                        groupLevel = ref;
                        groupX = itemX;
                        groupY = itemY;
                        groupWidth = itemWidth;
                        groupHeight = itemHeight;
                        groupRect = rect;
                        prevItem = -1;
                        prevRect = -1;
                    } else if (groupLevel == ref) {
                        prevItem = p;
                        prevRect = rect;
                    }
                } else {
                    prevItem = p;
                    prevRect = rect;
                }
                // Rectangles are consecutive, one per entry in entry order.
                rect += 8;
            }
        }
    }

    /**
     * Draws a screen's entries with their rectangles, shifted up by scrollPos. Only entries with
     * flag 4 take a rectangle from the table, counted in rectOffset; the others use x, y, width
     * and height 0.
     */
    private void drawItems(Graphics g, int offset, int viewTop, int viewBot) {
        byte[] texts = GameData.getBuffer(0);
        byte count = texts[offset];
        int rectOffset = 0;
        for (int i = 0; i < count; i++) {
            int p = offset + 1 + 5 * i;
            byte type = texts[p];
            byte flags = texts[p + 1];
            int ref = 0xFF & texts[p + 2];
            // Flag 4 decides whether this entry takes the next rectangle, so the table is read in
            // order of flagged entries only.
            int hasRect = (flags & 4) != 0 ? 1 : 0;
            short itemX = 0;
            short itemY = 0;
            short itemWidth = 0;
            short itemHeight = 0;
            if (hasRect != 0) {
                itemX = GameUtil.readShort(texts, layoutOffset + rectOffset);
                itemY = GameUtil.readShort(texts, layoutOffset + rectOffset + 2);
                itemWidth = GameUtil.readShort(texts, layoutOffset + rectOffset + 4);
                itemHeight = GameUtil.readShort(texts, layoutOffset + rectOffset + 6);
                rectOffset += 8;
            }
            if ((flags & 0x40) != 0) {
                ref += i;
            }
            // An entry is drawn only if its bottom edge lies between scrollPos + viewTop and
            // scrollPos + viewBot. Example: band 52 to 156 and scrollPos 40 draw bottoms from 92
            // to 196.
            if (itemY + itemHeight >= scrollPos + viewTop && itemY + itemHeight <= scrollPos + viewBot) {
                switch (type) {
                    case 1: {
                        int hasStyle = (flags & 0x10) != 0 ? 1 : 0;
                        int saveFont = GameUtil.getFont();
                        int font = saveFont;
                        int underline = 0;
                        int sideRules = 0;
                        int fullRule = 0;
                        int ruleToEdge = 0;
                        if (hasStyle != 0) {
                            byte attrs = texts[p + 4];
                            if ((attrs & 0x40) != 0) {
                                font = 0;
                            } else if ((attrs & 0x80) != 0) {
                                font = 1;
                            }
                            underline = (attrs & 4) != 0 ? 1 : 0;
                            sideRules = (attrs & 1) != 0 ? 1 : 0;
                            fullRule = (attrs & 2) != 0 ? 1 : 0;
                            ruleToEdge = (attrs & 8) != 0 ? 1 : 0;
                        }
                        int textTop = 0;
                        // A side or full rule first paints a full-width band 4 pixels below the
                        // entry top and moves the text down 7 pixels inside it.
                        if (sideRules != 0 || fullRule != 0) {
                            g.setColor(2245751);
                            g.fillRect(0, 4 + itemY - scrollPos, Viewport.width, itemHeight - 4);
                            textTop += 7;
                        }
                        // Style bits 4, 2 and 8 each ask for a two-line rule just below the text:
                        // bit 2 starts it at the left edge, bit 8 ends it at the right edge,
                        // otherwise it spans the text.
                        int drawRule = underline == 0 && fullRule == 0 && ruleToEdge == 0 ? 0 : 1;
                        int textOffset = GameUtil.readShort(texts, 4591 + 2 * ref);
                        GameUtil.setFont(font);
                        GameUtil.drawText(g, texts, textOffset, itemX, itemY + textTop - scrollPos, 0,
                                Graphics.LEFT | Graphics.TOP);
                        if (drawRule != 0) {
                            short ruleStart = fullRule != 0 ? 0 : itemX;
                            int ruleEnd = ruleToEdge != 0 ? Viewport.width : itemX + itemWidth;
                            int ruleY = itemY + textTop + GameUtil.fontHeight(0) - 1 - scrollPos;
                            g.setColor(16777215);
                            g.drawLine(ruleStart, ruleY, ruleEnd, ruleY);
                            g.setColor(0);
                            g.drawLine(ruleStart, ruleY + 1, ruleEnd, ruleY + 1);
                        } else if (sideRules != 0) {
                            int ruleY = itemY + itemHeight / 2 - scrollPos;
                            g.setColor(16777215);
                            g.drawLine(0, ruleY, itemX - 2, ruleY);
                            g.drawLine(itemX + itemWidth + 2, ruleY, Viewport.width, ruleY);
                            g.setColor(0);
                            g.drawLine(0, ruleY + 1, itemX - 2, ruleY + 1);
                            g.drawLine(itemX + itemWidth + 2, ruleY + 1, Viewport.width, ruleY + 1);
                        }
                        GameUtil.setFont(saveFont);
                        break;
                    }
                    case 2: {
                        int framed = (flags & 0x20) != 0 ? 1 : 0;
                        int frames = 1;
                        int frame = 0;
                        if (framed != 0) {
                            frames = texts[p + 4] & 0xF;
                            frame = texts[p + 4] >> 4;
                        }
                        int shift = 0;
                        // Multi-frame images are clipped to the entry's rectangle and shifted left
                        // by the frame number times the entry width. A frame nibble of 0 means use
                        // frameIndex, otherwise nibble - 1. Example: nibble 3, width 20 gives a
                        // shift of 40.
                        if (frames != 1) {
                            GameUtil.saveClip(g, clipRect);
                            GameUtil.setClip(g, itemX, itemY, itemWidth, itemHeight);
                            shift = (frame == 0 ? frameIndex : frame - 1) * itemWidth;
                        }
                        g.drawImage(images[ref], itemX - shift, itemY - scrollPos, Graphics.LEFT | Graphics.TOP);
                        if (frames != 1) {
                            GameUtil.restoreClip(g, clipRect);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    // Draws the outline of a track, first as a shadow then in white.
    private void drawLineGraph(Graphics g, int track, int baseY, int s) {
        byte[] blob = GameData.getBuffer(0);
        // The box is centred and the origin shifted right by a quarter of gw. Example: s 2 and
        // width 176 give gw 30, box 37, baseX 69 + 7 = 76.
        int gw = 15 * s;
        int boxWidth = gw + gw / 4;
        int baseX = (Viewport.width - boxWidth) / 2 + 15 * s / 4;
        // The table at 8919 holds each track's end offset into the point data. The track spans
        // from the previous track's end (0 for track 0) to its own end, three bytes per point. A
        // track with no points draws nothing.
        short end = GameUtil.readShort(blob, 8919 + track * 2 + 2);
        short base;
        int len;
        if (track > 0) {
            base = GameUtil.readShort(blob, 8919 + track * 2);
            len = (end - base) / 3;
        } else {
            len = end / 3;
            base = 0;
        }
        if (len == 0) {
            return;
        }
        int curX = 0;
        int curY = 0;
        int skew = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i <= len; i++) {
                int xprev = curX;
                int yprev = curY;
                // The modulo makes i == len read point 0 again, closing the outline. Example: len
                // 4 reads points 0, 1, 2, 3, 0.
                int at = 2 + base + 3 * i % (3 * len);
                curX = blob[8528 + at] * s;
                curY = blob[8528 + at + 1] * s;
                int dx = curX - xprev;
                int dy = curY - yprev;
                // Integer division makes a segment shallow only when dx is nonzero and |dy| <
                // |dx|; offsetX and offsetY then nudge the two drawLine calls apart so each
                // segment is two lines thick.
                int steep = dx != 0 && Math.abs(dy / dx) < 1 ? 0 : 1;
                int offsetY = 0;
                int offsetX = 0;
                if (steep != 0) {
                    offsetY = 1;
                } else {
                    offsetX = 1;
                }
                int prevSkew = skew;
                // Each point moves left by a quarter of its y, slanting the outline; each segment
                // end uses the skew of its own point.
                skew = curY / 4;
                if (i != 0) {
                    int x1 = baseX + xprev - prevSkew;
                    int y1 = baseY + yprev;
                    int x2 = baseX + curX - skew;
                    int y2 = baseY + curY;
                    int off;
                    // Pass 0 draws everything 2 pixels down and right as the shadow, and pass 1
                    // draws over it without offset.
                    if (pass == 0) {
                        off = 2;
                        g.setColor(0);
                    } else {
                        off = 0;
                        g.setColor(16777215);
                    }
                    // Both lines are always drawn from the upper end towards the lower one.
                    if (y1 <= y2) {
                        g.drawLine(x1 + off, y1 + off, x2 + off + offsetX, y2 + off + offsetY);
                        g.drawLine(x1 + off + offsetY, y1 + off + offsetX, x2 + off + 1, y2 + off + 1);
                    } else {
                        g.drawLine(x2 + off + offsetX, y2 + off + offsetY, x1 + off, y1 + off);
                        g.drawLine(x2 + off + 1, y2 + off + 1, x1 + off + offsetY, y1 + off + offsetX);
                    }
                    // A single pixel at each segment's end fills the joint to the next segment.
                    g.drawLine(x2 + off, y2 + off, x2 + off, y2 + off);
                }
            }
        }
    }

    /**
     * Writes x into the first short of each rect from `from` to the end, the field layoutItems
     * fills with x. It must therefore run after the frame's last layoutItems, or it is
     * overwritten.
     */
    private void setItemX(int from, int x) {
        // Example: from 2 on a six-entry screen sets the x of rectangles 2 to 5.
        byte[] blob = GameData.getBuffer(0);
        byte count = blob[screenOffset];
        for (int i = from; i < count; i++) {
            GameUtil.writeShort(blob, layoutOffset + i * 8, (short) x);
        }
    }

    /**
     * Spaces entries from, from + 2, … over the height below entry from - 1 minus reserveBottom,
     * counting one font-0 line per pair. Each gets its gap in its fifth byte, which layoutItems
     * reads as the height of a type 3 entry, so layoutItems must run again afterwards.
     */
    private void positionItems(int from, int reserveBottom) {
        byte[] texts = GameData.getBuffer(0);
        byte count = texts[screenOffset];
        int caret = layoutOffset + from * 8;
        int span = Viewport.height - reserveBottom;
        if (from > 0) {
            span -= GameUtil.readShort(texts, caret - 8 + 2) + GameUtil.readShort(texts, caret - 8 + 6);
        }
        computeCenter(span, 2, 1, (count - from) / 2, GameUtil.fontHeight(0), posTemp);
        for (int i = from; i < count; i += 2) {
            int gap = posTemp[i == from ? 0 : 1];
            texts[screenOffset + 1 + i * 5 + 4] = (byte) gap;
        }
    }

    /**
     * Splits free space so the first gap weighs twice each later one, plus half the remainder.
     * Example: total 150, folds 2, h 10: n 130, steps 5, q 26, out = {52, 26}, leaving 52 below,
     * matching the top.
     */
    private void computeCenter(int total, int top, int bottom, int folds, int h, int[] out) {
        int n = total - folds * h;
        int steps = 2 * top + (folds - 1) * bottom;
        int q = n / steps;
        out[0] = top * q + n % steps / 2;
        out[1] = bottom * q;
    }

    /**
     * Draws the selector beside the highlighted row. Rows are entries 3, 5, 7, … (rectangles from
     * layoutOffset + 24, 16 bytes apart); the sprite is centred on the text height, using frame 19
     * on the first row and 8 on the others.
     */
    private void drawSelector(Graphics g) {
        byte[] blob = GameData.getBuffer(0);
        Sprite sel = GameWorld.thirdCharacter.sprite;
        int padY = (sel.height - GameUtil.fontHeight(0)) / 2;
        int padX = 7 * sel.width / 4 - 10;
        int base = layoutOffset + 24;
        // The first two entries are headers, and every row after them takes two entries, so a
        // six-entry screen has two rows.
        int rows = (blob[screenOffset] - 2) / 2;
        for (int i = 0; i < rows; i++) {
            int selected = selectedIndex == i ? 1 : 0;
            short rowX = GameUtil.readShort(blob, base + 16 * i);
            short rowY = GameUtil.readShort(blob, base + 16 * i + 2);
            if (selected != 0) {
                sel.x = rowX - padX + 13;
                sel.y = rowY - padY;
                sel.setFrame(i == 0 ? 19 : 8);
                sel.paint(g);
            }
        }
    }

    /**
     * Maps ids to commands; unknown ids such as -1 or 13 leave that side empty. A command is
     * removed only when it changes, and adding a command already present has no effect under MIDP,
     * so calling this every frame does not multiply commands.
     */
    public static void setSoftKeys(int left, int right, boolean isPaused) {
        Command leftCmd = null;
        Command rightCmd = null;
        switch (left) {
            case SK_INFO:
                leftCmd = cmdInfo;
                break;
            case SK_BACK:
                leftCmd = cmdBack;
                break;
            case SK_SCORES:
                leftCmd = cmdScores;
                break;
            case SK_OK:
                leftCmd = cmdOk;
                break;
            case SK_QUIT:
                leftCmd = cmdQuit;
                break;
            case SK_START:
                leftCmd = cmdStart;
                break;
            case SK_HELP:
                leftCmd = cmdHelp;
                break;
            default:
                break;
        }
        switch (right) {
            case SK_YES:
                rightCmd = cmdYes;
                break;
            case SK_CANCEL:
                rightCmd = cmdCancel;
                break;
            case SK_CONFIRM:
                rightCmd = cmdConfirm;
                break;
            case SK_SKIP:
                rightCmd = cmdSkip;
                break;
            case SK_RETRY:
                rightCmd = cmdRetry;
                break;
            default:
                break;
        }
        // Removal happens before currentLeftCmd is replaced, while the old command is still known.
        if (leftCmd != currentLeftCmd && currentLeftCmd != null) {
            Splashdown.canvas.removeCommand(currentLeftCmd);
        }
        if (rightCmd != currentRightCmd && currentRightCmd != null) {
            Splashdown.canvas.removeCommand(currentRightCmd);
        }
        currentLeftCmd = leftCmd;
        currentRightCmd = rightCmd;
        if (currentLeftCmd != null) {
            Splashdown.canvas.addCommand(currentLeftCmd);
        }
        if (currentRightCmd != null) {
            Splashdown.canvas.addCommand(currentRightCmd);
        }
    }

    public static void createCommands() {
        int labelLen;
        int labelOffset;

        // Each label is read from its table offset for the length stringLength gives and turned
        // into a String with the platform's default encoding.
        byte[] bp = GameData.getBuffer(0);

        labelOffset = GameUtil.readShort(bp, 4669);
        labelLen = GameUtil.stringLength(bp, labelOffset);
        String sOk = new String(bp, labelOffset, labelLen);

        labelOffset = GameUtil.readShort(bp, 4615);
        labelLen = GameUtil.stringLength(bp, labelOffset);
        String sBack = new String(bp, labelOffset, labelLen);

        labelOffset = GameUtil.readShort(bp, 4613);
        labelLen = GameUtil.stringLength(bp, labelOffset);
        String sInfo = new String(bp, labelOffset, labelLen);

        labelOffset = GameUtil.readShort(bp, 4703);
        labelLen = GameUtil.stringLength(bp, labelOffset);
        String sStart = new String(bp, labelOffset, labelLen);

        labelOffset = GameUtil.readShort(bp, 4659);
        labelLen = GameUtil.stringLength(bp, labelOffset);
        String sScores = new String(bp, labelOffset, labelLen);

        labelOffset = GameUtil.readShort(bp, 4707);
        labelLen = GameUtil.stringLength(bp, labelOffset);
        String sHelp = new String(bp, labelOffset, labelLen);

        labelOffset = GameUtil.readShort(bp, 4673);
        labelLen = GameUtil.stringLength(bp, labelOffset);
        String sQuit = new String(bp, labelOffset, labelLen);

        labelOffset = GameUtil.readShort(bp, 4671);
        labelLen = GameUtil.stringLength(bp, labelOffset);
        String sConfirm = new String(bp, labelOffset, labelLen);

        labelOffset = GameUtil.readShort(bp, 4711);
        labelLen = GameUtil.stringLength(bp, labelOffset);
        String sRetry = new String(bp, labelOffset, labelLen);

        labelOffset = GameUtil.readShort(bp, 4705);
        labelLen = GameUtil.stringLength(bp, labelOffset);
        String sSkip = new String(bp, labelOffset, labelLen);

        labelOffset = GameUtil.readShort(bp, 4667);
        labelLen = GameUtil.stringLength(bp, labelOffset);
        String sCancel = new String(bp, labelOffset, labelLen);

        labelOffset = GameUtil.readShort(bp, 4655);
        labelLen = GameUtil.stringLength(bp, labelOffset);
        String sYes = new String(bp, labelOffset, labelLen);

        // The device places the left and right ids by command type; all use priority 1. Labels
        // come from the menu text table, so this must run after menu.bin is loaded, as loadAssets
        // does.
        cmdOk = new Command(sOk, Command.OK, 1);
        cmdBack = new Command(sBack, Command.OK, 1);
        cmdInfo = new Command(sInfo, Command.OK, 1);
        cmdStart = new Command(sStart, Command.OK, 1);
        cmdScores = new Command(sScores, Command.OK, 1);
        cmdHelp = new Command(sHelp, Command.OK, 1);
        cmdQuit = new Command(sQuit, Command.OK, 1);
        cmdConfirm = new Command(sConfirm, Command.BACK, 1);
        cmdRetry = new Command(sRetry, Command.BACK, 1);
        cmdSkip = new Command(sSkip, Command.BACK, 1);
        cmdCancel = new Command(sCancel, Command.BACK, 1);
        cmdYes = new Command(sYes, Command.BACK, 1);
    }

    public static void drawPlaceholder(Graphics g, int left, int right, boolean define) {
    }

    /**
     * Removes both commands and forgets them, so a later setSoftKeys adds fresh ones and removes
     * nothing.
     */
    public static void clearSoftKeys() {
        if (currentLeftCmd != null) {
            Splashdown.canvas.removeCommand(currentLeftCmd);
            currentLeftCmd = null;
        }
        if (currentRightCmd != null) {
            Splashdown.canvas.removeCommand(currentRightCmd);
            currentRightCmd = null;
        }
    }

    /**
     * Ten rows starting at y: three one-pixel rows shading in, a four-pixel core, then the same
     * three rows mirrored; accent picks the other palette.
     */
    private void drawStripe(Graphics g, int y, boolean accent) {
        int w = Viewport.width;
        if (accent) {
            g.setColor(13458432);
            g.fillRect(0, y, w, 1);
            g.setColor(14967808);
            g.fillRect(0, y + 1, w, 1);
            g.setColor(16742402);
            g.fillRect(0, y + 2, w, 1);
            g.setColor(16749312);
            g.fillRect(0, y + 3, w, 4);
            g.setColor(16742402);
            g.fillRect(0, y + 7, w, 1);
            g.setColor(14967808);
            g.fillRect(0, y + 8, w, 1);
            g.setColor(13458432);
            g.fillRect(0, y + 9, w, 1);
        } else {
            g.setColor(31385);
            g.fillRect(0, y, w, 1);
            g.setColor(38577);
            g.fillRect(0, y + 1, w, 1);
            g.setColor(53478);
            g.fillRect(0, y + 2, w, 1);
            g.setColor(125437);
            g.fillRect(0, y + 3, w, 4);
            g.setColor(53478);
            g.fillRect(0, y + 7, w, 1);
            g.setColor(38577);
            g.fillRect(0, y + 8, w, 1);
            g.setColor(31385);
            g.fillRect(0, y + 9, w, 1);
        }
    }

    /**
     * The plain stripe profile with a six-pixel core, covering rows 2 to 13 at the top of the
     * screen.
     */
    private void drawTopBar(Graphics g) {
        int w = Viewport.width;
        g.setColor(31385);
        g.fillRect(0, 2, w, 1);
        g.setColor(38577);
        g.fillRect(0, 3, w, 1);
        g.setColor(53478);
        g.fillRect(0, 4, w, 1);
        g.setColor(125437);
        g.fillRect(0, 5, w, 6);
        g.setColor(53478);
        g.fillRect(0, 11, w, 1);
        g.setColor(38577);
        g.fillRect(0, 12, w, 1);
        g.setColor(31385);
        g.fillRect(0, 13, w, 1);
    }

    /**
     * Uses the y of entry slot's rectangle. Example: slot 3 reads the short at layoutOffset + 26.
     */
    private void drawHighlightBarAt(Graphics g, int slot) {
        drawHighlightBar(g, GameUtil.readShort(GameData.getBuffer(0), layoutOffset + slot * 8 + 2));
    }

    /**
     * Eleven rows from y - 2 to y + 8: an edge row, nine filled rows, and another edge row.
     */
    private void drawHighlightBar(Graphics g, int y) {
        g.setColor(26367);
        g.fillRect(0, y - 2, Viewport.width, 1);
        g.setColor(217475);
        g.fillRect(0, y - 1, Viewport.width, 9);
        g.setColor(26367);
        g.fillRect(0, y + 8, Viewport.width, 1);
    }

    /**
     * Rank is 1 plus the players ahead, a higher score or an equal one with a lower index.
     * Example: scores {5, 8, 5} give ranks 2, 1 and 3.
     */
    private int rankOf(int me, int[] scores) {
        int rank = 1;
        for (int i = 1; i < 3; i++) {
            int other = (me + i) % 3;
            if (scores[me] < scores[other] || scores[me] == scores[other] && me > other) {
                rank++;
            }
        }
        return rank;
    }

    /**
     * Draws a box a quarter of the screen wide and 10 pixels tall with player idx's season total
     * centred in it. The number is written into the scratch text at 4677 and ended with a 0.
     * Example: slot 44 and text 18 wide give x = dstX + 13.
     */
    private void drawScoreSlot(Graphics g, int idx, int dstX, int dstY) {
        byte[] blob = GameData.getBuffer(0);
        int slotW = Viewport.width / 4;
        g.setColor(26367);
        g.fillRect(dstX, dstY, slotW, 1);
        g.setColor(217475);
        g.fillRect(dstX, dstY + 1, slotW, 8);
        g.setColor(26367);
        g.fillRect(dstX, dstY + 9, slotW, 1);
        int saveFont = GameUtil.getFont();
        GameUtil.setFont(1);
        int scratch = GameUtil.readShort(blob, 4677);
        int nlen;
        if (useFirstSet) {
            nlen = GameUtil.writeNumber(scoresA[idx], blob, scratch);
        } else {
            nlen = GameUtil.writeNumber(scoresB[idx], blob, scratch);
        }
        blob[scratch + nlen] = 0;
        int textWidth = GameUtil.textWidth(blob, scratch);
        GameUtil.drawText(g, blob, scratch, dstX + (slotW / 2 - textWidth / 2), dstY + 2, 0,
                Graphics.LEFT | Graphics.TOP);
        GameUtil.setFont(saveFont);
    }

    /**
     * Same box as drawScoreSlot but shows the points the racer in finishing place earned in this
     * race, from the set given by firstSet.
     */
    private void drawPlayerSlot(Graphics g, int place, int left, int top, boolean firstSet) {
        byte[] blob = GameData.getBuffer(0);
        int slotW = Viewport.width / 4;
        g.setColor(26367);
        g.fillRect(left, top, slotW, 1);
        g.setColor(217475);
        g.fillRect(left, top + 1, slotW, 8);
        g.setColor(26367);
        g.fillRect(left, top + 9, slotW, 1);
        int saveFont = GameUtil.getFont();
        GameUtil.setFont(1);
        int scratch = GameUtil.readShort(blob, 4677);
        int nlen;
        if (firstSet) {
            nlen = GameUtil.writeNumber(GameWorld.finishOrder[place].pointsA, blob, scratch);
        } else {
            nlen = GameUtil.writeNumber(GameWorld.finishOrder[place].pointsB, blob, scratch);
        }
        blob[scratch + nlen] = 0;
        int textWidth = GameUtil.textWidth(blob, scratch);
        GameUtil.drawText(g, blob, scratch, left + (slotW / 2 - textWidth / 2), top + 2, 0,
                Graphics.LEFT | Graphics.TOP);
        GameUtil.setFont(saveFont);
    }

    /**
     * Draws five rows 23 pixels apart from top, at x = left + 102, with the score texts of the
     * first set's table (entries 66-70) or the other's (74-78); the font is restored afterwards.
     */
    void drawPlaceholderList(Graphics g, int left, int top, boolean first) {
        byte[] blob = GameData.getBuffer(0);
        int offsetX = 102;
        int gap = 23;
        int saveFont = GameUtil.getFont();
        int lastRow = 4;
        GameUtil.setFont(2);
        for (int i = 0; i <= lastRow; i++) {
            short textOffset;
            if (first) {
                textOffset = GameUtil.readShort(blob, 4591 + 2 * (66 + i));
            } else {
                textOffset = GameUtil.readShort(blob, 4591 + 2 * (74 + i));
            }
            GameUtil.drawText(g, blob, textOffset, left + offsetX, gap * i + top, 0, Graphics.LEFT | Graphics.TOP);
        }
        GameUtil.setFont(saveFont);
    }

    /**
     * Selection sort of the first count values in place. Example: {3, 1, 2} becomes {1, 2, 3}
     * after two swaps.
     */
    private void sortAscending(int[] values, int count) {
        for (int i = 0; i < count - 1; i++) {
            int min = i;
            for (int j = i + 1; j < count; j++) {
                if (values[j] < values[min]) {
                    min = j;
                }
            }
            int tmp = values[i];
            values[i] = values[min];
            values[min] = tmp;
        }
    }

    // Moves the names below slot one row down and copies the new name into slot.
    private void shiftHighscoreNames(boolean firstSet, int count, int slot, int nameOffset) {
        byte[] data = GameData.getBuffer(0);
        short target;
        if (firstSet) {
            target = GameUtil.readShort(data, 4591 + 2 * (79 + slot));
            // Copies run from the bottom row up, so each row is read before it is overwritten.
            // Names sit 3 bytes into each row and are ten bytes long. Example: slot 1 of 5 moves
            // row 3 to 4, 2 to 3, 1 to 2, then writes the new name into row 1.
            for (int i = count - 1; i >= slot + 1; i--) {
                GameUtil.copyBytes(data, GameUtil.readShort(data, 4591 + 2 * (79 + i - 1)) + 3, 10, data,
                        GameUtil.readShort(data, 4591 + 2 * (79 + i)) + 3);
            }
        } else {
            target = GameUtil.readShort(data, 4591 + 2 * (84 + slot));
            for (int i = count - 1; i >= slot + 1; i--) {
                GameUtil.copyBytes(data, GameUtil.readShort(data, 4591 + 2 * (84 + i - 1)) + 3, 10, data,
                        GameUtil.readShort(data, 4591 + 2 * (84 + i)) + 3);
            }
        }
        GameUtil.copyBytes(data, nameOffset, 10, data, target + 3);
    }

    /**
     * Reads digits characters from offset, each minus '0' (48), weighted 10000 down to 1 by
     * position; positions past the fifth add nothing. Example: "00420" gives 420.
     */
    private int parseDigits(int[] values, byte[] data, int offset, int digits) {
        int result = 0;
        for (int i = 0; i < digits; i++) {
            int digit = data[offset + i];
            digit -= 48;
            switch (i) {
                case 0:
                    result += digit * 10000;
                    break;
                case 1:
                    result += digit * 1000;
                    break;
                case 2:
                    result += digit * 100;
                    break;
                case 3:
                    result += digit * 10;
                    break;
                case 4:
                    result += digit * 1;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Sets both sets back to their first tracks (0 and 15), clears both season-over flags and all
     * totals, and saves at once.
     */
    void resetSeason() {
        levelA = 0;
        levelB = 15;
        GameWorld.seasonOverB = false;
        GameWorld.seasonOverA = false;
        scoresB[0] = 0;
        scoresB[1] = 0;
        scoresB[2] = 0;
        scoresA[0] = 0;
        scoresA[1] = 0;
        scoresA[2] = 0;
        saveProgress();
    }

    /**
     * Reads progress records 1-12 in the order saveProgress writes them: levels, selectedB, six
     * 16-bit totals, sound flags, season-over flags, the ten-byte name. saveLoaded becomes true
     * only if all were read.
     */
    private void loadProgress(boolean atStartup) {
        RecordStore store = null;
        try {
            try {
                saveLoaded = false;
                store = RecordStore.openRecordStore(SAVE_NAME, false);
                store.getRecord(1, recordBuf, 0);
                levelA = recordBuf[0];
                store.getRecord(2, recordBuf, 0);
                levelB = recordBuf[0];
                store.getRecord(3, recordBuf, 0);
                selectedB = recordBuf[0];
                store.getRecord(4, recordBuf, 0);
                // Totals are little-endian. Example: bytes 0x2C, 0x01 give 44 + 256 = 300.
                scoresA[0] = (recordBuf[0] & 0xFF) + ((recordBuf[1] & 0xFF) << 8);
                store.getRecord(5, recordBuf, 0);
                scoresA[1] = (recordBuf[0] & 0xFF) + ((recordBuf[1] & 0xFF) << 8);
                store.getRecord(6, recordBuf, 0);
                scoresA[2] = (recordBuf[0] & 0xFF) + ((recordBuf[1] & 0xFF) << 8);
                store.getRecord(7, recordBuf, 0);
                scoresB[0] = (recordBuf[0] & 0xFF) + ((recordBuf[1] & 0xFF) << 8);
                store.getRecord(8, recordBuf, 0);
                scoresB[1] = (recordBuf[0] & 0xFF) + ((recordBuf[1] & 0xFF) << 8);
                store.getRecord(9, recordBuf, 0);
                scoresB[2] = (recordBuf[0] & 0xFF) + ((recordBuf[1] & 0xFF) << 8);
                store.getRecord(10, recordBuf, 0);
                GameWorld.effectsEnabled = recordBuf[0] != 0;
                // atStartup is true only for the start-up load in state 3. After a race (state 6)
                // the music setting in memory is kept rather than replaced by the stored one.
                if (atStartup) {
                    GameWorld.musicEnabled = recordBuf[1] != 0;
                }
                store.getRecord(11, recordBuf, 0);
                GameWorld.seasonOverA = recordBuf[0] != 0;
                GameWorld.seasonOverB = recordBuf[1] != 0;
                byte[] bp = GameData.getBuffer(0);
                int nameOffset = GameUtil.readShort(bp, 4769);
                store.getRecord(12, recordBuf, 0);
                // The name goes straight into the menu text that name entry edits and the
                // high-score shift copies from.
                for (int i = 0; i < 10; i++) {
                    bp[nameOffset + i] = recordBuf[i];
                }
                saveLoaded = true;
            } finally {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
        } catch (RecordStoreNotFoundException rsnfe) {
            // Without a save the first set still starts at its first track, 15.
            levelB = 15;
        } catch (RecordStoreFullException rsfe) {
        } catch (Exception e) {
            // Any other failure, such as a missing record, deletes the store so the next save
            // starts fresh; values read before the failure are kept.
            try {
                RecordStore.deleteRecordStore(SAVE_NAME);
            } catch (RecordStoreException rse) {
            }
        }
    }

    /**
     * Deleting first means the store is recreated empty, and MIDP numbers records from 1 in the
     * order added, which gives loadProgress its ids 1-12.
     */
    private void saveProgress() {
        try {
            RecordStore.deleteRecordStore(SAVE_NAME);
        } catch (RecordStoreNotFoundException rsnfe) {
        } catch (Exception e) {
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SAVE_NAME, true);
            recordBuf[0] = levelA;
            store.addRecord(recordBuf, 0, 1);
            recordBuf[0] = levelB;
            store.addRecord(recordBuf, 0, 1);
            recordBuf[0] = selectedB;
            store.addRecord(recordBuf, 0, 1);
            // Only the low 16 bits of each total are stored, low byte first.
            recordBuf[0] = (byte) (scoresA[0] & 0xFF);
            recordBuf[1] = (byte) (scoresA[0] >> 8);
            store.addRecord(recordBuf, 0, 2);
            recordBuf[0] = (byte) (scoresA[1] & 0xFF);
            recordBuf[1] = (byte) (scoresA[1] >> 8);
            store.addRecord(recordBuf, 0, 2);
            recordBuf[0] = (byte) (scoresA[2] & 0xFF);
            recordBuf[1] = (byte) (scoresA[2] >> 8);
            store.addRecord(recordBuf, 0, 2);
            recordBuf[0] = (byte) (scoresB[0] & 0xFF);
            recordBuf[1] = (byte) (scoresB[0] >> 8);
            store.addRecord(recordBuf, 0, 2);
            recordBuf[0] = (byte) (scoresB[1] & 0xFF);
            recordBuf[1] = (byte) (scoresB[1] >> 8);
            store.addRecord(recordBuf, 0, 2);
            recordBuf[0] = (byte) (scoresB[2] & 0xFF);
            recordBuf[1] = (byte) (scoresB[2] >> 8);
            store.addRecord(recordBuf, 0, 2);
            recordBuf[0] = (byte) (GameWorld.effectsEnabled ? 1 : 0);
            recordBuf[1] = (byte) (GameWorld.musicEnabled ? 1 : 0);
            store.addRecord(recordBuf, 0, 2);
            recordBuf[0] = (byte) (GameWorld.seasonOverA ? 1 : 0);
            recordBuf[1] = (byte) (GameWorld.seasonOverB ? 1 : 0);
            store.addRecord(recordBuf, 0, 2);
            byte[] bp = GameData.getBuffer(0);
            // The ten name bytes are stored straight from the menu buffer.
            store.addRecord(bp, GameUtil.readShort(bp, 4769), 10);
            saveLoaded = true;
        } catch (RecordStoreFullException rsfe) {
        } catch (RecordStoreException rse) {
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException rse) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * Records 1-5 are the five score texts copied to entries 66-70, records 6-10 the name rows
     * copied to entries 79-83. A store created empty here has no records, so reading fails and the
     * store is deleted.
     */
    private void loadScores() {
        RecordStore store = null;
        try {
            try {
                scoreLoadedA = false;
                store = RecordStore.openRecordStore(SCORE_A_NAME, true);
                byte[] bp = GameData.getBuffer(0);
                // The record id runs from 1 while the text entry runs from i - 1, matching the
                // order saveScores adds them.
                for (int i = 1; i < 6; i++) {
                    store.getRecord(i, bp, GameUtil.readShort(bp, 4591 + 2 * (66 + i - 1)));
                }
                for (int i = 1; i < 6; i++) {
                    store.getRecord(5 + i, bp, GameUtil.readShort(bp, 4591 + 2 * (79 + i - 1)));
                }
                scoreLoadedA = true;
            } finally {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
        } catch (RecordStoreNotFoundException rsnfe) {
        } catch (RecordStoreFullException rsfe) {
        } catch (Exception e) {
            try {
                RecordStore.deleteRecordStore(SCORE_A_NAME);
            } catch (RecordStoreException rse) {
            }
        }
    }

    /**
     * Deletes and rewrites the table: five 5-byte score texts, then five 13-byte name rows (3
     * bytes before each 10-byte name), so the records get ids 1-10 in that order.
     */
    private void saveScores() {
        try {
            RecordStore.deleteRecordStore(SCORE_A_NAME);
        } catch (RecordStoreNotFoundException rsnfe) {
        } catch (Exception e) {
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SCORE_A_NAME, true);
            byte[] bp = GameData.getBuffer(0);
            // Each score record is exactly the five digit places written by the padding in state
            // 8.
            for (int i = 0; i < 5; i++) {
                store.addRecord(bp, GameUtil.readShort(bp, 4591 + 2 * (66 + i)), 5);
            }
            for (int i = 0; i < 5; i++) {
                store.addRecord(bp, GameUtil.readShort(bp, 4591 + 2 * (79 + i)), 13);
            }
            scoreLoadedA = true;
        } catch (RecordStoreFullException rsfe) {
        } catch (RecordStoreException rse) {
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException rse) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as loadScores for the other set's table: records 1-5 into entries 74-78 and 6-10 into
     * name rows 84-88.
     */
    private void loadTimes() {
        RecordStore store = null;
        try {
            try {
                scoreLoadedB = false;
                store = RecordStore.openRecordStore(SCORE_B_NAME, true);
                byte[] bp = GameData.getBuffer(0);
                for (int i = 1; i < 6; i++) {
                    store.getRecord(i, bp, GameUtil.readShort(bp, 4591 + 2 * (74 + i - 1)));
                }
                for (int i = 1; i < 6; i++) {
                    store.getRecord(5 + i, bp, GameUtil.readShort(bp, 4591 + 2 * (84 + i - 1)));
                }
                scoreLoadedB = true;
            } finally {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
        } catch (RecordStoreNotFoundException rsnfe) {
        } catch (RecordStoreFullException rsfe) {
        } catch (Exception e) {
            try {
                RecordStore.deleteRecordStore(SCORE_B_NAME);
            } catch (RecordStoreException rse) {
            }
        }
    }

    /**
     * Same layout as saveScores for the other set's table, taken from entries 74-78 and 84-88.
     */
    private void saveTimes() {
        try {
            RecordStore.deleteRecordStore(SCORE_B_NAME);
        } catch (RecordStoreNotFoundException rsnfe) {
        } catch (Exception e) {
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SCORE_B_NAME, true);
            byte[] bp = GameData.getBuffer(0);
            for (int i = 0; i < 5; i++) {
                store.addRecord(bp, GameUtil.readShort(bp, 4591 + 2 * (74 + i)), 5);
            }
            for (int i = 0; i < 5; i++) {
                store.addRecord(bp, GameUtil.readShort(bp, 4591 + 2 * (84 + i)), 13);
            }
            scoreLoadedB = true;
        } catch (RecordStoreFullException rsfe) {
        } catch (RecordStoreException rse) {
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException rse) {
            } catch (Exception e) {
            }
        }
    }
}
