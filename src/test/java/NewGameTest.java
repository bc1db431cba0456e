/*
 * Chooses new game over a saved grade 3 game with a score of 500, and checks that the score and
 * grade are wiped at once, both in memory and in the record store. It then answers the first
 * question right, the second wrong, and lets the third run out of time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new game from a saved one, its first questions, a right, a wrong and a timed-out answer. */
public class NewGameTest {

    @Test
    public void newGameClearsTheSavedGameAndScoresRightAnswersOnly() throws Exception {
        Phone.startToMenu(Phone.record(500, 3, 0));
        Phone.choose(0);
        Phone.awaitState(Phone.WELCOME, 3000);
        assertEquals(0, Phone.get("score"));
        assertEquals(0, Phone.get("level"));
        byte[] saved = Phone.readRecord();
        // Bytes 3 and 4 hold the score divided by 10, and byte 5 holds the level.
        assertEquals(0, saved[3] | saved[4]);
        assertEquals(0, saved[5]);

        Phone.awaitQuestion(0);
        assertEquals(1, Phone.get("level"));
        assertEquals(10, Phone.get("timeLeft"));
        Phone.answer(true);
        // A right answer at grade 1 adds 10, and the wrong answer after it adds nothing.
        assertEquals(10, Phone.get("score"));

        Phone.awaitQuestion(1);
        Phone.answer(false);
        assertEquals(10, Phone.get("score"));

        Phone.awaitQuestion(2);
        long shown = System.currentTimeMillis();
        // The third question gets no key, so only its timer can move questionIndex on to 3.
        Phone.await("time out", () -> (Integer) Phone.get("questionIndex") == 3, 15000);
        // The timeout must take more than 9 seconds, which matches the timeLeft of 10 checked
        // above.
        assertTrue(System.currentTimeMillis() - shown > 9000);
        assertEquals(10, Phone.get("score"));
    }
}
