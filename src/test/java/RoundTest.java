/*
 * Resumes a saved grade 1 game with no score and plays two rounds. Four right answers pass it to
 * grade 2, then three right answers fail it, resetting the grade to 1 and the score to 0 both on
 * the canvas and in the stored record.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Four or five right answers out of five pass a round; fewer send the game back to grade 1. */
public class RoundTest {

    @Test
    public void fourRightAnswersPassAndThreeFail() throws Exception {
        Phone.startToMenu(Phone.record(0, 1, 0));
        Phone.choose(1);
        Phone.playRound(4);
        assertEquals(true, Phone.get("passed"));
        assertEquals(2, Phone.get("level"));
        Phone.closeResult();
        Phone.awaitState(Phone.LESSON, 3000);
        assertEquals(40, Phone.get("score"));
        // Byte 4 is the low byte of score / 10, so a score of 40 is stored as 4.
        assertEquals(4, Phone.readRecord()[4]);

        Phone.playRound(3);
        assertEquals(false, Phone.get("passed"));
        Phone.closeResult();
        Phone.awaitState(Phone.LESSON, 3000);
        assertEquals(1, Phone.get("level"));
        assertEquals(0, Phone.get("score"));
        assertEquals(0, Phone.readRecord()[4]);
    }
}
