/*
 * Starts the MIDlet with no saved record and waits for SplashCanvas's static phase to reach 5. It
 * then presses a key and checks that the menu runs on the GameCanvas already made, and that all
 * three splash images were shown in order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/** The splash, then the main menu; a key after the game is made keeps that game. */
public class StartTest {

    // The flat colours of the placeholder bbx.png, lt.png and title.png.
    static final int BBX = 0x3366CC;
    static final int LT = 0x33AA66;
    static final int TITLE = 0xCC8833;

    @Test
    public void splashShowsItsImagesThenTheMenu() throws Exception {
        Phone.start(null);
        Field phase = SplashCanvas.class.getDeclaredField("phase");
        phase.setAccessible(true);
        Phone.await("game made", () -> phase.getInt(null) == 5, 10000);
        GameCanvas made = IQQ.game;
        // The key comes only after the canvas exists, so the assertSame below shows that the key
        // did not build a second one.
        Phone.press(Phone.TWO);
        Phone.awaitMenu();
        assertSame(made, IQQ.game);
        assertSame(IQQ.game, IQQ.display.getCurrent());
        assertEquals(Arrays.asList(BBX, LT, TITLE), Phone.shownColours.subList(0, 3));
        // With no saved game, the arrow starts on item 0.
        assertEquals(0, Phone.menuIndex());
    }
}
