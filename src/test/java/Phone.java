/*
 * Boots MicroEmulator headless with the IQQ MIDlet, optionally seeding the iqqconfig1 record store
 * first, and hooks a repaint listener that logs the colour at the screen centre. Keys go to the
 * current display through MIDletBridge. Every wait polls private GameCanvas fields on IQQ.game by
 * reflection until a condition holds or a deadline passes. Higher steps such as choosing a menu
 * item or playing a round are built from the key presses and these waits.
 */
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator as the host does, presses keys on the current canvas the way
 * the emulator's default device sends them, and reads back what the game shows and stores.
 */
final class Phone {

    /**
     * These are the key codes the emulator's default device sends: negative for the arrows and
     * soft keys, and the character codes of '1' and '2' for the number keys.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int ONE = 49;
    static final int TWO = 50;

    // GameCanvas states the tests wait for
    static final int HELP = 12;
    static final int CREDITS = 14;
    static final int HIGH_SCORE = 16;
    static final int WELCOME = 21;
    static final int LESSON = 22;
    static final int QUESTION = 32;
    static final int ROUND_RESULT = 41;
    static final int CLOSING_SPEECH = 81;
    static final int MENU = 52;

    /** The colour at the centre of the screen after each repaint that changed it. */
    static final List<Integer> shownColours = new CopyOnWriteArrayList<Integer>();

    private Phone() {
    }

    /** Starts the MIDlet; a record, when given, is stored before the game canvas reads it. */
    static void start(byte[] record) throws Exception {
        // The system class loader makes the emulator run the same IQQ and GameCanvas classes that
        // the tests read through static fields.
        Headless.main(new String[] {"--appclassloader", "system", "IQQ"});
        if (record != null) {
            writeRecord(record);
        }
        // emulatorContext is not public in Common, so reflection is the only way to reach the
        // display component.
        Field context = Common.class.getDeclaredField("emulatorContext");
        context.setAccessible(true);
        ((EmulatorContext) context.get(MIDletBridge.getMicroEmulator())).getDisplayComponent()
                .addDisplayRepaintListener(image -> {
                    int[] pixel = new int[1];
                    // Reads the single pixel at the centre of the screen, and the mask drops its
                    // alpha byte.
                    image.getRGB(pixel, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
                    int colour = pixel[0] & 0xFFFFFF;
                    // A colour is appended only when it differs from the last one, so repeated
                    // repaints of the same screen are logged once, giving a sequence such as BBX,
                    // LT, TITLE.
                    if (shownColours.isEmpty() || shownColours.get(shownColours.size() - 1) != colour) {
                        shownColours.add(colour);
                    }
                });
    }

    static void startToMenu(byte[] record) throws Exception {
        start(record);
        awaitMenu();
    }

    /** Holds the key long enough for the game loop, which polls every 20 to 50 ms, to see it. */
    static void press(int key) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        // Holding the key for 120 ms is longer than the slowest 50 ms poll, and the 60 ms pause
        // after release keeps two presses in a row apart.
        Thread.sleep(120);
        display.keyReleased(key);
        Thread.sleep(60);
    }

    /**
     * Polls the condition every 10 ms and fails with an AssertionError naming what was awaited.
     * Any exception thrown by the condition stops the wait.
     */
    static void await(String what, Callable<Boolean> condition, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    static void awaitState(int state, long millis) throws Exception {
        await("state " + state, () -> state() == state, millis);
    }

    /** The menu takes keys once its panel has opened, 20 frames after it is shown. */
    static void awaitMenu() throws Exception {
        // The null check comes first because get reads its field from IQQ.game, and the 15 second
        // limit also covers the splash before the menu.
        await("menu", () -> IQQ.game != null && state() == MENU && (Integer) get("frameCounter") > 20, 15000);
    }

    /** Waits for question number (index + 1) of the round to take answers. */
    static void awaitQuestion(int index) throws Exception {
        // The index starts at 0, so awaitQuestion(0) waits for the first question.
        await("question " + (index + 1), () -> state() == QUESTION && (Integer) get("questionIndex") == index, 20000);
    }

    /** Answers the question on screen right or wrong and waits for the next screen. */
    static void answer(boolean right) throws Exception {
        int correct = (Integer) get("correctAnswer");
        int asked = (Integer) get("questionIndex");
        // correctAnswer is 1 or 2. When it is 2, a right answer presses TWO and a wrong one
        // presses ONE.
        press(right == (correct == 1) ? ONE : TWO);
        // An answer counts as taken once questionIndex has moved past the question that was asked.
        await("answer taken", () -> (Integer) get("questionIndex") > asked, 5000);
    }

    /** Plays a round from its first question, with the first `right` answers right. */
    static void playRound(int right) throws Exception {
        // A round always has five questions.
        for (int i = 0; i < 5; i++) {
            awaitQuestion(i);
            answer(i < right);
        }
        awaitState(ROUND_RESULT, 5000);
    }

    /** Closes the round result with the left soft key once it can be closed. */
    static void closeResult() throws Exception {
        // The result can be closed only once frameCounter reaches 120.
        await("result shown", () -> (Integer) get("frameCounter") >= 120, 10000);
        press(LEFT_SOFT);
    }

    /** Moves the menu arrow to an item and chooses it. */
    static void choose(int item) throws Exception {
        awaitMenu();
        // Stepping stops after 6 presses, the number of menu items, so an item that cannot be
        // reached, such as a skipped resume item, does not loop forever. The left soft key then
        // chooses whichever item the arrow is on.
        for (int presses = 0; menuIndex() != item && presses < 6; presses++) {
            press(menuIndex() < item ? DOWN : UP);
        }
        press(LEFT_SOFT);
    }

    static int state() throws Exception {
        return (Integer) get("state");
    }

    static int menuIndex() throws Exception {
        return (Integer) get("menuIndex");
    }

    /** A GameCanvas field, for results the screen shows but a test cannot read from it. */
    static Object get(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        // For static fields such as score and level, the object passed here is ignored.
        return field.get(IQQ.game);
    }

    /** Score, level and high score as GameCanvas stores them: score / 10, level, high / 10. */
    static byte[] record(int score, int level, int highScore) {
        // Scores are stored as 16 big-endian bits of score / 10. For example, record(500, 3, 0)
        // gives 0, 0, 0, 0, 50, 3, 0, 0; units below 10 are lost, and scores above 655350 do not
        // fit.
        return new byte[] {0, 0, 0, (byte) (score / 10 >> 8), (byte) (score / 10), (byte) level,
            (byte) (highScore / 10 >> 8), (byte) (highScore / 10)};
    }

    static byte[] readRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("iqqconfig1", true);
        try {
            // Record IDs are handed out in increasing order, so one less than the next ID is the
            // newest record.
            return store.getRecord(store.getNextRecordID() - 1);
        } finally {
            store.closeRecordStore();
        }
    }

    static void writeRecord(byte[] record) throws Exception {
        RecordStore store = RecordStore.openRecordStore("iqqconfig1", true);
        // A new record is added rather than replacing an old one, so readRecord sees this one as
        // the newest.
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
    }
}
