/*
 * Plays a passing round from a saved grade 6 game, follows it past the closing speech to the menu,
 * and checks that the level, the stored level byte and the resume item are all cleared.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Passing grade 6 ends the course with the closing speech and leaves no game to resume. */
public class GraduationTest {

    @Test
    public void passingGradeSixShowsTheClosingSpeechThenTheMenu() throws Exception {
        Phone.startToMenu(Phone.record(600, 6, 600));
        Phone.choose(1);
        Phone.playRound(5);
        assertEquals(true, Phone.get("passed"));
        Phone.closeResult();
        Phone.awaitState(Phone.CLOSING_SPEECH, 3000);
        Phone.awaitMenu();
        assertEquals(0, Phone.get("level"));
        assertEquals(0, Phone.readRecord()[5]);
        assertEquals(0, Phone.menuIndex());
        // With no saved game the arrow goes from item 0 straight to item 2, because the resume
        // item 1 is skipped.
        Phone.press(Phone.DOWN);
        assertEquals(2, Phone.menuIndex());
    }
}
