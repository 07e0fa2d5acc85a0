/*
 * Tests GameMidlet end to end inside MicroEmulator's headless device by calling menu and canvas
 * handlers directly and polling shared state until it changes. Each test starts a fresh MIDlet,
 * waits for its menu, then drives MyGameCanvas through taps, key presses and menu commands. Slides
 * and screen switches finish on other threads, so every check that follows one first goes through
 * waitFor. Reflection reads two non-public members: the menu's command list and the canvas's
 * offscreen buffer.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts GameMidlet for each test in MicroEmulator's windowless phone, Headless, with the README's arguments. */
public class GameTest {
    private static final int BOARD = 0xFF3366AA; // the colour of the placeholder puzzle.png

    private GameMidlet midlet;

    @Before
    public void startMidlet() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The MIDlet from the previous test may still be current, so the wait below looks for a
        // different instance rather than for any non-null one.
        final Object previous = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", "GameMidlet" });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() != previous;
            }
        });
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        waitForScreen(midlet.menu);
    }

    @Test
    public void startShowsTheMenuWithoutContinue() throws Exception {
        assertSame(midlet.menu, Display.getDisplay(midlet).getCurrent());
        assertEquals("Easy", midlet.menu.getString(0));
        assertEquals("Hard", midlet.menu.getString(1));
        assertFalse(hasContinue());
    }

    @Test
    public void easyGameIsA4x5BoardCutFromThePicture() throws Exception {
        MyGameCanvas game = newBoard(0, 4, 5, 60, 64);
        assertEquals(BOARD, pixel(game.tiles[0][0], 0, 0));
        assertEquals(BOARD, screenPixel(game, 178, 318));
        assertEquals(0xFFFFFFFF, screenPixel(game, 181, 257));
        assertFalse(game.isSolved());
    }

    @Test
    public void hardGameIsAn8x10Board() throws Exception {
        newBoard(1, 8, 10, 30, 32);
    }

    @Test
    public void firstTapShufflesTheBoard() throws Exception {
        final MyGameCanvas game = newGame(0);
        game.pointerPressed(10, 10);
        assertEquals(1, game.pausa);
        assertFalse(game.needsShuffle);
        waitFor(new Callable<Boolean>() {
            // Each poll taps the tile left of the empty cell, or the one to its right when the
            // empty cell is in column 0, so a tap always lands on a neighbour while the shuffle
            // runs.
            public Boolean call() { // the player slides a tile into the empty cell during the shuffle
                for (int i = 0; i < game.cols; i++)
                    for (int j = 0; j < game.rows; j++)
                        if (game.blank[i][j])
                            tap(game, i == 0 ? 1 : i - 1, j);
                return game.shuffled;
            }
        });
        waitForSlide(game);
        assertEquals(25, game.pausa);
        for (int i = 0; i < game.cols; i++)
            for (int j = 0; j < game.rows; j++)
                assertEquals(game.blank[i][j], game.tileIds[i][j] == game.solvedIds[3][4]); // the empty cell's id
        assertFalse(Arrays.deepEquals(game.solvedIds, game.tileIds));
        // Sorting both flattened grids shows that the shuffle only rearranged ids: none were lost
        // or duplicated.
        assertArrayEquals(sorted(game.solvedIds), sorted(game.tileIds));
    }

    @Test
    public void onlyATileNextToTheEmptyCellSlides() throws Exception {
        MyGameCanvas game = shuffledGame();
        int left = game.tileIds[2][4], empty = game.tileIds[3][4];
        tap(game, 2, 4);
        assertTrue(game.busy);
        // The tap at (2,3) is ignored because busy is still true, which is why the blank ends up
        // at (2,4) and moves is 1.
        tap(game, 2, 3); // next to the new empty cell, but the slide is still running
        waitForSlide(game);
        assertTrue(game.blank[2][4]);
        assertEquals(1, blanks(game));
        assertEquals(empty, game.tileIds[2][4]);
        assertEquals(left, game.tileIds[3][4]);
        assertEquals(1, game.moves);

        String ids = Arrays.deepToString(game.tileIds);
        // None of these cells is next to the empty cell at (2,4), so the board and the move count
        // must stay as they were.
        tap(game, 0, 0);
        tap(game, 3, 0);
        tap(game, 0, 4);
        // The easy board covers 4 × 60 = 240 pixels across and 5 × 64 = 320 down, so x = 240 and y
        // = 320 fall just outside it.
        game.pointerPressed(240, 10); // right of and below the board, on a larger screen
        game.pointerPressed(10, 320);
        assertFalse(game.busy);
        assertTrue(game.blank[2][4]);
        assertEquals(1, blanks(game));
        assertEquals(ids, Arrays.deepToString(game.tileIds));
        assertEquals(1, game.moves);
    }

    @Test
    public void solvedBoardIsWonAndTheNextTapShowsTheMenu() throws Exception {
        MyGameCanvas game = shuffledGame();
        midlet.menu.addCommand(midlet.menu.continueCommand);
        tap(game, 2, 4);
        waitForSlide(game);
        assertFalse(game.won);
        // Sliding the tile back from (3,4) restores the solved order, so the game is won after
        // exactly 2 moves.
        tap(game, 3, 4);
        waitForSlide(game);
        assertTrue(game.won);
        assertEquals(2, game.moves);
        assertEquals(0xFFC0C0C0, screenPixel(game, 20, 100));
        assertEquals(0xFFFFFFFF, screenPixel(game, 200, 130));
        assertFalse(hasContinue());

        tap(game, 0, 0);
        waitForScreen(midlet.menu);
        assertNull(midlet.game);
        // The menu builds a new canvas because the win cleared midlet.game.
        assertNotSame(game, newGame(1));
    }

    @Test
    public void fireLeavesForTheMenuAndContinueReturns() throws Exception {
        MyGameCanvas game = newGame(0);
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        waitForScreen(midlet.menu);
        assertTrue(hasContinue());
        midlet.menu.commandAction(midlet.menu.continueCommand, midlet.menu);
        waitForScreen(game);
        assertSame(game, midlet.game);
    }

    private MyGameCanvas newGame(int entry) throws Exception {
        midlet.menu.setSelectedIndex(entry, true);
        midlet.menu.commandAction(List.SELECT_COMMAND, midlet.menu);
        waitForScreen(midlet.game);
        return midlet.game;
    }

    private MyGameCanvas newBoard(int entry, int cols, int rows, int width, int height) throws Exception {
        MyGameCanvas game = newGame(entry);
        // The entry index selects the mode: index 1 (Hard) gives hard == true.
        assertEquals(entry == 1, game.hard);
        assertEquals(cols, game.cols);
        assertEquals(rows, game.rows);
        assertEquals(width, game.tileWidth);
        assertEquals(height, game.tileHeight);
        // A new board starts in solved order, with only its bottom-right cell empty.
        assertTrue(game.blank[cols - 1][rows - 1]);
        assertEquals(1, blanks(game));
        return game;
    }

    /** An easy game past its shuffle, still in the solved order: the bottom-right cell is empty. */
    private MyGameCanvas shuffledGame() throws Exception {
        // Setting these flags skips the shuffle while keeping the solved layout, so a test knows
        // every id's position in advance.
        MyGameCanvas game = newGame(0);
        game.needsShuffle = false;
        game.shuffled = true;
        game.busy = false;
        return game;
    }

    private static void tap(MyGameCanvas game, int col, int row) {
        // Taps the middle of a cell; for the easy board, column 2, row 4 gives x = 2 × 60 + 30 =
        // 150 and y = 4 × 64 + 32 = 288.
        game.pointerPressed(col * game.tileWidth + game.tileWidth / 2, row * game.tileHeight + game.tileHeight / 2);
    }

    private static void waitForSlide(final MyGameCanvas game) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !game.busy;
            }
        });
    }

    private void waitForScreen(final Displayable screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Display.getDisplay(midlet).getCurrent() == screen;
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls about once per millisecond and fails with "timed out" if the condition is still
        // false after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
    }

    private boolean hasContinue() throws Exception {
        // getCommands is looked up on Displayable itself and made accessible because it is not
        // public; its result is cast to the Vector that holds the added commands.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return ((Vector) commands.invoke(midlet.menu)).contains(midlet.menu.continueCommand);
    }

    private static int screenPixel(GameCanvas canvas, int x, int y) throws Exception {
        // Reads the private buffer that GameCanvas draws into, so pixels can be checked without a
        // visible screen.
        Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        return pixel((Image) buffer.get(canvas), x, y);
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    private static int blanks(MyGameCanvas game) {
        int n = 0;
        for (int i = 0; i < game.cols; i++)
            for (int j = 0; j < game.rows; j++)
                if (game.blank[i][j])
                    n++;
        return n;
    }

    private static int[] sorted(int[][] ids) {
        // Assumes every column has the same length as the first; entries are copied column by
        // column before sorting.
        int[] all = new int[ids.length * ids[0].length];
        int n = 0;
        for (int[] column : ids)
            for (int id : column)
                all[n++] = id;
        Arrays.sort(all);
        return all;
    }
}
