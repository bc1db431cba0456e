/*
 * Runs one MIDlet, started in setup with a saved high score of 1230 and no saved game, through
 * each menu item, and calls two GameCanvas helpers directly on the running canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The menu, help, high score, about and quit, and the key that skips the splash. Each test starts
 * and ends on the menu; they run in name order, so that quitting comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void skipSplashToMenu() throws Exception {
        // A score and level of 0 mean there is no saved game, and the high score of 1230 is stored
        // as 123.
        Phone.start(Phone.record(0, 0, 1230));
        // Waits until the first splash image has reached the screen centre, so that the key lands
        // on the splash and not before it.
        Phone.await("bbx", () -> Phone.shownColours.contains(StartTest.BBX), 5000);
        // Key code 50 is the 2 key, and any key skips the splash.
        Phone.press(Phone.TWO);
        Phone.awaitMenu();
    }

    @Test
    public void aboutShowsCreditsScrollsAndGoesBack() throws Exception {
        scrollsAndGoesBack(4, Phone.CREDITS);
    }

    @Test
    public void anyKeyOnSplashJumpsToTitle() {
        // The LT image never appears between the first image and the title, which shows that the
        // key in setup skipped it.
        assertEquals(Arrays.asList(StartTest.BBX, StartTest.TITLE), Phone.shownColours.subList(0, 2));
    }

    @Test
    public void helpShowsTextScrollsAndGoesBack() throws Exception {
        scrollsAndGoesBack(2, Phone.HELP);
    }

    @Test
    public void highScoreShowsTheSavedBestAndGoesBack() throws Exception {
        // Item 3 is the high score.
        Phone.choose(3);
        Phone.awaitState(Phone.HIGH_SCORE, 2000);
        // The stored 123 is read back and multiplied by 10.
        assertEquals(1230, Phone.get("highScore"));
        Phone.await("high score shown", () -> (Integer) Phone.get("frameCounter") > 40, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitMenu();
    }

    @Test
    public void menuWrapsAroundAndSkipsResumeWithNoSavedGame() throws Exception {
        // Items run from 0 to 5, and item 1 (resume) is skipped because there is no saved game, so
        // DOWN goes 0 to 2, UP goes 2 to 0, UP wraps 0 to 5, and DOWN wraps 5 to 0.
        Phone.awaitMenu();
        assertEquals(0, Phone.menuIndex());
        Phone.press(Phone.DOWN);
        assertEquals(2, Phone.menuIndex());
        Phone.press(Phone.UP);
        assertEquals(0, Phone.menuIndex());
        Phone.press(Phone.UP);
        assertEquals(5, Phone.menuIndex());
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.menuIndex());
    }

    @Test
    public void pickedQuestionIsRecordedInItsOwnBit() {
        // Both masks are cleared before each of 1000 draws, so each draw must set exactly one bit.
        // Index 50 sets bit 50 of answeredLow, and index 51 sets bit 1 of answeredHigh.
        GameCanvas game = IQQ.game;
        for (int draw = 0; draw < 1000; draw++) {
            game.answeredLow = 0L;
            game.answeredHigh = 0L;
            int index = game.pickUniqueIndex();
            if (index <= 50) {
                assertEquals("index " + index, 1L << index, game.answeredLow);
            } else {
                assertEquals("index " + index, 1L << (index - 50), game.answeredHigh);
            }
        }
    }

    @Test
    public void questionBankEntriesSplitIntoQuestionTwoOptionsAndAnswer() throws Exception {
        // Each entry of the questions array is one string holding its fields split by backticks.
        for (String entry : (String[]) Phone.get("questions")) {
            String[] parts = IQQ.game.splitFields(entry);
            // Joining the four parts with backticks again must give back the whole entry; for
            // example, "Q`A`B`1" must split into Q, A, B and 1 with nothing lost.
            assertEquals(entry, parts[0] + "`" + parts[1] + "`" + parts[2] + "`" + parts[3]);
            assertTrue(entry, parts[0].length() > 0 && parts[1].length() > 0 && parts[2].length() > 0);
            assertTrue(entry, parts[3].equals("1") || parts[3].equals("2"));
        }
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        // The current MIDlet is kept so that the wait below can tell when another one has taken
        // its place.
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        // Item 5 is quit.
        Phone.choose(5);
        Phone.await("the launcher", () -> MIDletBridge.getCurrentMIDlet() != game, 3000);
        // Once IQQ has ended, MicroEmulator's own launcher MIDlet becomes current.
        assertEquals("org.microemu.app.launcher.Launcher", MIDletBridge.getCurrentMIDlet().getClass().getName());
    }

    /**
     * Text screens open with scrollOffset 8. DOWN must lower it and UP must raise it again, and
     * then the left soft key goes back to the menu.
     */
    private void scrollsAndGoesBack(int item, int state) throws Exception {
        Phone.choose(item);
        Phone.awaitState(state, 2000);
        // The screen must have run more than 20 frames before the first key is pressed.
        Phone.await("text shown", () -> (Integer) Phone.get("frameCounter") > 20, 2000);
        assertEquals(8, Phone.get("scrollOffset"));
        Phone.press(Phone.DOWN);
        int scrolled = (Integer) Phone.get("scrollOffset");
        assertTrue(scrolled < 8);
        Phone.press(Phone.UP);
        assertTrue((Integer) Phone.get("scrollOffset") > scrolled);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitMenu();
    }
}
