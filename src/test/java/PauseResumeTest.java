/*
 * Runs on one MIDlet started with a saved score of 100 at grade 3. It resumes that game, pauses it
 * partway through a round, then clears GameCanvas's static fields by reflection and calls
 * initGame, to show that the values come back from the record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Resume, pause and saved progress, in this order on one game: resume a saved grade 3, pause it
 * after two right answers, then read the saved progress back as at a restart.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseResumeTest {

    @BeforeClass
    public static void startWithSavedGame() throws Exception {
        Phone.startToMenu(Phone.record(100, 3, 0));
    }

    @Test
    public void resumeReloadsTheSavedScoreAndGradeAndRestartsTheRound() throws Exception {
        // When there is a saved game, the menu opens on item 1 (resume).
        assertEquals(1, Phone.menuIndex());
        Phone.choose(1);
        Phone.awaitState(Phone.LESSON, 3000);
        assertEquals(100, Phone.get("score"));
        assertEquals(3, Phone.get("level"));
        // Resuming restarts the round at its first question.
        assertEquals(0, Phone.get("questionIndex"));
    }

    @Test
    public void rightSoftKeyPausesAndSavesTheScoreOfTheRoundStart() throws Exception {
        Phone.awaitQuestion(0);
        Phone.answer(true);
        Phone.awaitQuestion(1);
        Phone.answer(true);
        // Two right answers at grade 3 add 80 to the 100.
        assertEquals(180, Phone.get("score"));
        Phone.awaitQuestion(2);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitMenu();
        // Pausing returns to the menu on the same canvas object.
        assertSame(IQQ.game, IQQ.display.getCurrent());
        // The record keeps the score of 100 and grade 3 from the start of the round, while 180 is
        // saved as the high score, stored as 18.
        assertArrayEquals(Phone.record(100, 3, 180), Phone.readRecord());
    }

    @Test
    public void savedProgressIsReadBackWhenTheGameIsCreatedAgain() throws Exception {
        // Clears what the running game holds, so that only the record store can give it back.
        for (String name : new String[] {"score", "level", "highScore", "recordBuffer"}) {
            // The fields are static, so they are set with a null target; recordBuffer gets a fresh
            // 8 bytes, the length of a record.
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("recordBuffer") ? new byte[8] : 0);
        }
        ((IQQ) MIDletBridge.getCurrentMIDlet()).initGame();
        // These are the values written when the game was paused.
        assertEquals(100, Phone.get("score"));
        assertEquals(3, Phone.get("level"));
        assertEquals(180, Phone.get("highScore"));
    }
}
