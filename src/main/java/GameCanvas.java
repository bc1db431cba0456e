/*
 * Runs a full-screen quiz game: one thread in run() steps a numbered state machine through the
 * intro talk, a lesson screen per grade, five two-choice timed questions, grading, and the menu,
 * help, about and high-score screens. paint draws whatever the current state and frameCounter call
 * for. Key events arrive on the UI thread as bits in pressedKeys, and pollKeys samples them once
 * per frame. Score, level and high score persist in a one-record RecordStore through loadRecords
 * and saveRecords. The game thread and paint share most fields, nearly all of them static, and
 * startGame must be called after construction to start the loop at the menu.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Runnable because run() is the game loop; gameThread executes it, while paint and the key
 * callbacks run on the UI thread.
 */
public class GameCanvas extends FullCanvas implements Runnable
{
    /**
     * Cached once in the constructor and used for sprite positions, soft-key text placement and
     * resetting the clip.
     */
    private int canvasWidth;
    private int canvasHeight;

    private static IQQ midlet;
    /**
     * Set by pauseGame and by the soft-key toggle in pollKeys; a true value ends the answer-wait
     * loop in run.
     */
    private boolean paused;
    private static Font mediumFont = Font.getDefaultFont();
    private static Font largeFont;
    private static Font smallFont;
    private static Random random = new Random();
    private static final int STATE_NONE = 0;
    private static final int COLOR_WHITE = 0xFFFFFF;
    /**
     * Written almost only by the game thread and read by paint; each run pass handles the blocks
     * for the current value in source order.
     */
    private static int state = STATE_NONE;
    /**
     * Java uses only the low five bits of a shift distance, so 1 << -2 is bit 30 (0x40000000) and
     * 1 << -1 is bit 31 (0x80000000); these are the same bits the menu tests with literal masks.
     */
    private static final int KEY_DOWN_BIT = -2;
    private static final int KEY_UP_BIT = -1;
    /**
     * run() advances with state++, so these must stay consecutive: INTRO_SCREEN→LESSON,
     * QUESTION→QUESTION_NUMBER→ANSWER_WAIT, CHECK→CHECK_RESULT, HELP_OPEN→HELP_WAIT,
     * ABOUT_OPEN→ABOUT_WAIT, HIGH_SCORE_OPEN→HIGH_SCORE_WAIT and FINAL→FINAL_WAIT. paint treats
     * QUESTION..ANSWER_WAIT as one range. pollKeys allows pausing only from ENTER_PROMPT up to
     * OPTIONS.
     */
    private static final int STATE_START = 0;
    private static final int STATE_MENU = 1;
    private static final int STATE_HELP = 2;
    private static final int STATE_RANK = 3;
    private static final int STATE_QUIZ_INTRO = 10;
    private static final int STATE_HELP_OPEN = 11;
    private static final int STATE_HELP_WAIT = 12;
    private static final int STATE_ABOUT_OPEN = 13;
    private static final int STATE_ABOUT_WAIT = 14;
    private static final int STATE_HIGH_SCORE_OPEN = 15;
    private static final int STATE_HIGH_SCORE_WAIT = 16;
    private static final int STATE_ENTER_PROMPT = 20;
    private static final int STATE_INTRO_SCREEN = 21;
    private static final int STATE_LESSON = 22;
    private static final int STATE_QUESTION = 30;
    private static final int STATE_QUESTION_NUMBER = 31;
    private static final int STATE_ANSWER_WAIT = 32;
    private static final int STATE_CHECK = 40;
    private static final int STATE_CHECK_RESULT = 41;
    private static final int STATE_PASS = 45;
    private static final int STATE_FAIL = 46;
    private static final int STATE_OPTIONS = 50;
    private static final int STATE_RESUME = 51;
    private static final int STATE_OPTIONS_WAIT = 52;
    private static final int STATE_CONFIRM = 53;
    private static final int STATE_FINAL = 80;
    private static final int STATE_FINAL_WAIT = 81;
    private static final int STATE_ASK = 60;
    private static final int STATE_ASK_WAIT = 61;

    /**
     * run sets these labels for each state; paint copies them to the shown fields and draws them,
     * and an empty string draws nothing.
     */
    private static String leftSoftKeyLabel;
    private static String leftSoftKeyShown;
    private static String rightSoftKeyLabel;
    private static String rightSoftKeyShown;

    /**
     * Keys whose bit lands in the top four bits, from key codes -1 to -4, stay in activeKeys on
     * every frame they are held, so scrolling repeats; other keys count only on the frame they go
     * down.
     */
    private static final int MASK_HIGH_KEYS = 0xF0000000;
    private static final int KEY_MASK = 67043430;

    /**
     * Bit set of keys held now, kept up to date by keyPressed and keyReleased; pollKeys copies it
     * into previousKeys and derives newlyPressedKeys and activeKeys from it.
     */
    private static int pressedKeys;
    private static int activeKeys;
    private static int newlyPressedKeys;
    private static int previousKeys;
    /**
     * Most recent key code pressed, reset to 0 on any release; pollKeys compares it with the right
     * soft-key code.
     */
    private static int lastKey;

    private static final String RES_PATH = "/res/";
    /**
     * Indexed by the IMG_ constants below and filled by loadImages before the constructor measures
     * any sprite.
     */
    private static Image[] images;

    private static int IMG_LINE = 0;
    private static int IMG_CORNER1 = 1;
    private static int IMG_CORNER2 = 2;
    private static int IMG_CORNER3 = 3;
    private static int IMG_CORNER4 = 4;
    private static int IMG_BORDER = 5;
    private static int IMG_BLOCK = 6;
    private static int IMG_UP_ARROW = 7;
    private static int IMG_DOWN_ARROW = 8;
    private static int IMG_SCORE = 9;
    private static int IMG_TIMES = 10;
    private static int IMG_TABLE = 11;
    private static int IMG_PIG1 = 12;
    private static int IMG_PIG2 = 13;
    private static int IMG_FOX1 = 14;
    private static int IMG_FOX2 = 15;
    private static int IMG_LINE2 = 16;
    private static int IMG_ARROW = 17;
    private static final int IMG_COUNT = 18;

    /**
     * Entry n is the picture of digit n, used by drawDigits.
     */
    private static Image[] digitImages;
    private static int score;
    /**
     * 0 means no game in progress, which greys out and skips the resume menu item; 1 to maxLevel
     * is the current grade; above maxLevel every grade is done.
     */
    private static int level;
    private static int maxLevel = 6;
    /**
     * Indexed by questionIndex (0 to 4) for the question heading and by level - 1 for the grade
     * reached.
     */
    private static String[] chineseNumerals = {
        "一", "二", "三", "四", "五", "六"
    };
    private static int highScore;
    private static final int LIMIT_100 = 100;
    private static int correctCount;
    /**
     * Number of questions answered in the current round, 0 to 5; run moves to grading when it
     * reaches 5.
     */
    private static int questionIndex;
    /**
     * Counts down from 10 for each question, about once per second in the answer loop; at 0 the
     * question counts as wrong.
     */
    private static int timeLeft;
    private static boolean passed;
    /**
     * Points for one correct answer, indexed by level; five right answers at grade 3 add 5 * 40 =
     * 200.
     */
    private static final int[] levelScores = {
        0, 10, 20, 40, 70, 100, 150
    };
    /**
     * Bit sets of question indices already asked, low for 0 to 50 and high for 51 to 99; only
     * resetGame clears them, so questions do not repeat within a whole game.
     */
    public long answeredLow;
    public long answeredHigh;
    private static String[] questions;
    /**
     * Holds the question and both options separated by backticks, which drawWrappedText treats as
     * line breaks.
     */
    private String questionText;
    private String answerText;
    private String hintText;
    /**
     * 1 or 2, parsed from the fourth field of the question entry and compared with the key code
     * recordAnswer derives.
     */
    private int correctAnswer;
    /**
     * Tile counts for the background; the extra tile covers any leftover strip at the right or
     * bottom edge.
     */
    private int tilesAcross;
    private int tilesDown;

    private RecordStore recordStore;
    private static final int SLOT_ZERO = 0;
    private static final int SLOT_ONE = 1;
    private static final int SLOT_TWO = 2;
    private static final int SLOT_SCORE_HIGH = 3;
    private static final int SLOT_SCORE_LOW = 4;
    private static final int SLOT_LEVEL = 5;
    private static final int SLOT_HIGH_SCORE_HIGH = 6;
    private static final int SLOT_HIGH_SCORE_LOW = 7;
    private static final int RECORD_LENGTH = 8;
    /**
     * One buffer reused for every load and save, so values read by loadRecords remain in it for
     * the next save.
     */
    private static byte[] recordBuffer = new byte[RECORD_LENGTH];

    /**
     * Frames spent in the current state; most transitions reset it to 0, and paint times every
     * animation and text reveal from it.
     */
    private int frameCounter = 0;
    /**
     * Y position of the first text line in a scrolling box; 8 is the box top, the up key adds 14
     * and the down key subtracts 14.
     */
    private int scrollOffset;
    /**
     * Last value returned by drawWrappedText: 1 while more text lies below the box, which is what
     * allows the down key to scroll.
     */
    private int textBelow = 0;
    private static final int CENTER_X = 120;
    private static final int CENTER_Y = 54;
    /**
     * Set once in the constructor so both animals stand on the table image at the bottom of the
     * screen.
     */
    private static int pigX;
    private static int pigY;
    private static int foxX;
    private static int foxY;

    private static String helpText;
    private static String creditsText;
    /**
     * Entry level - 1 is shown on the lesson screen before each grade's questions.
     */
    private static String[] lessonTexts = {
        "下面是一年级的入学考试题目", "二年级题目，可是有点难的", "三年级题目，不信你能过", "四年级，天才超人才能过，你能？",
        "五年级了，要是你能过我就不是猪", "六年级，外星人才能过的六年级"
    };

    /**
     * A thread can be started only once, so startGame and resumeGame replace this one when it is
     * no longer alive.
     */
    public Thread gameThread;
    /**
     * Shared by the pig and the fox talking animation in drawAnimal, so interleaved calls advance
     * the same counter.
     */
    public int frameAnim;
    /**
     * 0 to 5, in the item order of drawMainMenu and of the switch in the confirm state.
     */
    private static int menuIndex;
    private static final int COLOR_DISABLED = 0xBBBBBB;

    public GameCanvas(IQQ gameMidlet)
    {
        super();
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        midlet = gameMidlet;
        // Must come before the position math below because it fills images; it also loads the
        // saved score and level.
        loadImages();

        pigX = 5;
        // The fox is right-aligned with a 5 pixel margin; its top is the table top minus its own
        // height, as for the pig.
        foxX = canvasWidth - images[IMG_FOX1].getWidth() - 5;
        pigY = canvasHeight - images[IMG_TABLE].getHeight() - images[IMG_PIG1].getHeight();
        foxY = canvasHeight - images[IMG_TABLE].getHeight() - images[IMG_FOX1].getHeight();
        mediumFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        // With a 176 pixel wide canvas and a 16 pixel tile this is 11 + 1 = 12 tiles, the last one
        // partly off screen.
        tilesAcross = canvasWidth / images[IMG_BLOCK].getWidth() + 1;
        // Rows stop at the table strip, which paint draws separately at the bottom.
        tilesDown = (canvasHeight - images[IMG_TABLE].getHeight()) / images[IMG_BLOCK].getHeight() + 1;
        rightSoftKeyLabel = "返回";
        // Created but not started; startGame starts it.
        gameThread = new Thread(this);
    }

    // Record bytes 3-4 hold score / 10, byte 5 the level, bytes 6-7 the high score / 10.
    private void loadRecords()
    {
        try {
            // The second argument creates the store on first use.
            recordStore = RecordStore.openRecordStore("iqqconfig1", true);
            // saveRecords keeps exactly one record and adds it last, so the highest id is the
            // newest save; with an empty store the buffer keeps its previous bytes, all zeros at
            // first start, giving score, high score and level 0.
            if (recordStore.getNumRecords() > 0)
                recordStore.getRecord(recordStore.getNextRecordID() - 1, recordBuffer, 0);
            recordStore.closeRecordStore();

            // The low byte is masked to undo sign extension. A stored score of 153 tenths is saved
            // as bytes 0 and -103; -103 & 0xFF is 153, so score becomes 1530.
            score = 10 * (((recordBuffer[SLOT_SCORE_HIGH] << 8) | (recordBuffer[SLOT_SCORE_LOW] & 0xFF)));
            highScore = 10 * (((recordBuffer[SLOT_HIGH_SCORE_HIGH] << 8) | (recordBuffer[SLOT_HIGH_SCORE_LOW] & 0xFF)));
            level = recordBuffer[SLOT_LEVEL];
        } catch (Exception e) {
            // On failure the fields keep whatever values they already had.
            e.printStackTrace();
        }
    }

    private void saveRecords()
    {
        try {
            // The high score is raised before encoding so a new best is saved along with the
            // score.
            if (highScore < score)
                highScore = score;

            // Scores are saved in tenths across two bytes; because the high byte is sign-extended
            // on load, values round-trip only up to 32767 tenths, that is 327670 points.
            int storedScore = score / 10;
            recordBuffer[SLOT_SCORE_HIGH] = (byte)(storedScore >> 8);
            recordBuffer[SLOT_SCORE_LOW] = (byte)(storedScore & 0xFF);
            recordBuffer[SLOT_LEVEL] = (byte)level;

            int storedHighScore = highScore / 10;
            recordBuffer[SLOT_HIGH_SCORE_HIGH] = (byte)(storedHighScore >> 8);
            recordBuffer[SLOT_HIGH_SCORE_LOW] = (byte)(storedHighScore & 0xFF);

            recordStore = RecordStore.openRecordStore("iqqconfig1", true);
            if (recordStore.getNumRecords() > 0) {
                // Deleting the previous record before adding keeps the store at one record, which
                // loadRecords relies on when it reads the last id.
                recordStore.deleteRecord(recordStore.getNextRecordID() - 1);
            }
            recordStore.addRecord(recordBuffer, 0, RECORD_LENGTH);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImages()
    {
        try {
            // Saved progress is read first, before any image, so score, level and high score are
            // set when the constructor continues.
            loadRecords();
            images = new Image[IMG_COUNT];
            images[IMG_LINE] = Image.createImage(RES_PATH + "line.png");
            images[IMG_CORNER1] = Image.createImage(RES_PATH + "corner1.png");
            images[IMG_CORNER2] = Image.createImage(RES_PATH + "corner2.png");
            images[IMG_CORNER3] = Image.createImage(RES_PATH + "corner3.png");
            images[IMG_CORNER4] = Image.createImage(RES_PATH + "corner4.png");
            images[IMG_BORDER] = Image.createImage(RES_PATH + "border.png");
            images[IMG_BLOCK] = Image.createImage(RES_PATH + "bgblock.png");
            images[IMG_UP_ARROW] = Image.createImage(RES_PATH + "uparrow.png");
            images[IMG_DOWN_ARROW] = Image.createImage(RES_PATH + "downarrow.png");
            images[IMG_SCORE] = Image.createImage(RES_PATH + "score.png");
            images[IMG_TIMES] = Image.createImage(RES_PATH + "times.png");
            images[IMG_TABLE] = Image.createImage(RES_PATH + "table.png");
            images[IMG_PIG1] = Image.createImage(RES_PATH + "pig1.png");
            images[IMG_PIG2] = Image.createImage(RES_PATH + "pig2.png");
            images[IMG_FOX1] = Image.createImage(RES_PATH + "fox1.png");
            images[IMG_FOX2] = Image.createImage(RES_PATH + "fox2.png");
            images[IMG_LINE2] = Image.createImage(RES_PATH + "line2.png");
            images[IMG_ARROW] = Image.createImage(RES_PATH + "arrow.png");
            digitImages = new Image[10];
            for (int i = 0; i < 10; i++) {
                // Digit files are named by the digit itself, giving paths such as /res/0.png to
                // /res/9.png.
                digitImages[i] = Image.createImage(RES_PATH + i + ".png");
            }
            // Questions live in memory for the whole session; showQuestion picks from this array
            // through pickUniqueIndex.
            questions = loadQuestionBank("/res/econtent.txt");
            // Backticks in help and credits text mark line breaks for drawWrappedText.
            helpText = "游戏帮助：`大虾猪学院开学了，作为第一批新生，您幸运的来到了学校。当然，为了进学校，你得通过大虾猪校长的智力考试呀。以下就是考试规则：你要面对的是各科知识，学校一共有六个年级，每个年级需要回答5道题目，五题必须答对四题才能进入下一等级，否则将从一年级开始重新进行答题。开始问答后，大虾猪将在屏幕上方念出题目内容，您输入答案序号即可回答。` `按键说明：`方向键“上”“下”浏览题目及答案，按键“1”“2”选择答案` `客服电话：` 000-00000000 `Email:`support@studio.example`";
            creditsText = "HiQ 超智能学校`版权所有：示例游戏工作室` `制作人`Alan.Grey`游戏设计`Bruno`程序设计`Carl`Dana`美术设计`Erin`详情见：`www.studio.example`wap.studio.example`";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The path is not read; the question bank is built in.
    private String[] loadQuestionBank(String path)
    {
        // Each entry is question`option 1`option 2`answer, where the answer is 1 or 2; splitFields
        // cuts it at the backticks.
        return new String[] {
            "问仓储超市与其它超市最大的不同点是什么？`铺房简陋`储售场地合一`2", "我国曲艺中的相声是：`北方曲种`南方曲种`1", "古代女子成年行什么礼？`冠礼`笄礼`2",
            "声音在哪里传播更快？`空气中`水中`2", "农历把每月初一叫做什么日？`朔日`望日`1", "铁锅通常用哪种铁制成？`生铁`熟铁`1",
            "音乐界所说的大小施特劳斯：`是父子关系`不是父子关系`1", "刮痧是我国民间传统的简易治疗方法，对吗？`对`不对`1", "感光胶片中的全色片是一种：`黑白感光片`彩色感光片`1",
            "“龙井茶叶，虎跑水”。虎跑泉的水很有趣，装满一杯水后，轻轻地放进一粒小石子，水就会高出杯面，可是它却不溢出来，好象覆盖着一个无形的杯盖。泉水为什么不溢出来？`泉水比纯水的表面张力大`泉水比纯水的表面张力小`1",
            "债券与股票的区别是什么？`债券风险小、收益稳定、股票风险大、收益高`债券持有的时间长，股票持有的时间短`1",
            "“隔着门缝看人”时，看到的人：`比原来扁了`和原来一样`2", "一般来说，在发生通货膨胀时，靠固定工资生活的人：`生活水平会下降`生活水平会提高`1",
            "热带鱼一般生活在：`咸水中`淡水中`2", "《本草纲目》的作者是`孙思淼`李时珍`2", "人的唾液是舌头分泌的，对吗？`对`错`2",
            "“山外青山楼外楼”在原诗《题临安邸》中的下句是：`强中自有强中手`西湖歌舞几时休`2", "中国最热的地方在哪里？`吐鲁番盆地`南沙群岛`1",
            "居住在蒙古与内蒙古地区的民族联合，并自称“蒙古”，起于何时？`耶律亿`成吉思汗`2", "委托人所确定的拍卖标的的保留价是成交的最高价吗？`是`不是`2",
            "杜鹃鸟不做窝，她把蛋下到其他鸟的鸟巢里对吗？`对`不对`1", "亚欧大陆桥欧洲的终点站是：`鹿特丹`阿姆斯特丹`1", "我国是什么时候采用公历的？`鸦片战争以后`辛亥革命以后`2",
            "古希腊哪个国家的儿童一出世就要受到严格挑选，体质弱的会被抛之荒野？`雅典`斯巴达`2", "金星上会看到“旭日西升”吗？`对`不对`1", "冬季奥运会如何计算届次？`4年1次，如因故不能举行，届数照算`4年1次，以实际举办次数计算`2",
            "世界名画《和平鸽》的创作者是`毕加索`凡高`1", "通常情况下，中秋节晚上的月亮总是比第二天晚上的月亮亮吗？`是`不是`2", "茶叶的含水量高于8%会导致什么后果？`茶叶味道更好`发生霉变`2",
            "马头琴是我国哪一民族的拉弦乐器？`蒙古族`维吾尔族`1", "在劳动合同中写有“发生工伤事故责任自负”的条款，是否具有法律效力？`有`没有`2",
            "小儿没爬就会走了，好吗？`好`不好`2", "可以用厚纸做容器来把水烧开吗？`可以`不可以`1", "太阳光经三棱镜折射后，形成色带，将温度计的水银泡涂黑，放到光带上，从紫端向红端移动，温度计指示的温度将不断：`升高`降低`1",
            "“华表”又叫做`表木`讷木`1", "破产企业甲曾与乙企业共同出资合办一法人企业丙，则甲出资投入丙的财产：`应作为破产财产`不应作为破产财产`1",
            "冬泳时，在下水之前饮用白酒可以御寒吗？`可以`不可以`2", "走私、贩卖、运输、制造多少克毒品是犯罪行为？`无论数量多少`海洛因50克以上`1",
            "汉字“廿”是表示：`十`二十`2", "“户枢不蠹”的“不蠹”是什么意思？`不损耗`不生虫`2", "照相机不能拍摄到人眼看不到的星星吗？`对`不对`2",
            "防风林要达到最好的防风效果，应由：`5―10行树组成`10行以上树组成`2", "空腹跑步有利健康吗？`有利`不利`2", "樱桃白兰地是用樱桃作原料酿制的，对不对？`对`不对`1",
            "否决权最初的语义是：`我禁止`这是不对的`1", "蜜蜂中的“蜂王”是：`雌蜂`雄蜂`1", "《史记》是：`纪传体通史`编年体通史`1",
            "隋唐时期的官制中尚书省分为吏、户、礼、兵、刑、工六部，其中的礼部是掌管：`规定礼仪、监督和教育官员和百姓懂得礼仪`掌管国家的典章法度、祭祀、学校、科举和接待四方宾客等事务`2",
            "长颈鹿的颈椎数和狗的颈椎数目一样多吗？`一样`不一样`1", "报道中有时会看到关于“UFO”的报道，UFO是指不明飞行物，对吗？`对`不对`1",
            "自行车的红色尾灯只是个装饰品吗？`是`不是`2", "古诗云：洞庭天下水，岳阳天下楼。岳阳楼在哪座湖上？`太湖`洞庭湖`2", "下面的通讯社哪个属于美国？`新华社`美联社`2",
            "搪瓷器皿是否越重越好？`是`不是`2", "辣椒在植物分类中，是属于`椒科`茄科`2", "电鳗是一种鳗鱼吗？`是`不是`2", "鲨鱼用什么呼吸？`肺`鳃`2",
            "在地球上，极光是高纬度地区特有的景观，对不对？`对`不对`1", "少年韩寒中学肄业却版了一本叫做《三重门》的书，这本书的体裁是：`散文`小说`2",
            "骆驼有双层眼睫毛。`对`不对`1", "寒潮将至的时候，蜘蛛会：`大量吐丝结网`不再吐丝结网`1", "电影界“百花奖”的主办单位是：`《大众电影》杂志社`中国电影家协会`1",
            "机动车靠边停车时应：`开左转向灯`开右转向灯`2", "哪一区域是我国最大的商品性大豆和出口大豆生产基地？`东北`华北`1", "会飞的蝙蝠属于：`兽类`鸟类`1",
            "内蒙古草原上的芨芨草最高可达：`１．５米`２米`2", "政府属于现代市场经济条件下的市场主体吗？`不属于`属于`2", "造成煤气中毒的气体是：`一氧化碳`二氧化碳`1",
            "根据《企业破产法》，参加债权人会议的全体成员都享有表决权吗？`是`不是`2", "依照宪法规定中华人民共和国主席、副主席都缺位的时候由全国人民代表大会补选。在补选以前应由谁暂时代理主席职位？`国务院总理`全国人民代表大会常务委员会委员长`2",
            "鲜啤酒就是通常所说的：`生啤酒`熟啤酒`1", "2001年1月8日起，在广深线投入正式运营的“蓝箭”列车的时速是：`160公里`200公里`2",
            "房主李某虽已与侄子签订正式的房屋赠与合同，侄子并已入住，但尚未办理过户手续，李某能否收回房屋？`能`不能`1", "世界上最早种植棉花的国家是`中国`印度`2", "一朵向日葵花能结多少葵花籽？`成百上千个`一个`2",
            "储存期较长的啤酒是哪种啤酒？`生啤酒`熟啤酒`2", "睡觉时若希望更凉爽，可用：`竹席`草席`1", "毒蛇的毒牙一般长在：`上颚`下颚`1", "猫头鹰在猎物过于逼近自己时往往会先：`往前跃`往后跃`2",
            "红烧菜肴为什么放白糖？`呈色、提香`弥补苦味`1", "电脑硬盘是磁盘还是光盘？`磁盘`光盘`1", "好莱坞位于美国什么州：`加利福尼亚州`纽约州`1",
            "清光绪年间曾对邮票有一种非常特殊的称谓，请问当时叫什么？`老人头`小孩头`1", "牙膏的泡沫是越多越好吗？`是`不是`2", "我国最早提出创建监狱的人是：`皋陶`李斯`1",
            "大汶口文化遗址在我国的：`山东`河南`1", "一般天气的变化发生在：`对流层`平流层`1", "某显示器分辨率为640*480，则其水平分辨率为：`640点`480点`1",
            "挑选虾米时应挑选身体：`弯曲的`挺直的`1", "某女在离婚后发现前夫现在居住的房屋是在与其离婚前买的，离婚时，他们分割的共同财产并不包括这所房子。某女对此房屋：`可以向法院提起诉讼，再次分割夫妻共有财产`已办理离婚手续，房屋归前夫所有`1",
            "含有花青素的植物叶子呈红色，它是用花青素进行光合作用的吗？`不是`是`1", "机动车辆在草原上行驶时，有固定公路线的，不得离开公路线行驶，对吗?`对`不对`1",
            "在我国，判例有没有法律约束力？`有`没有`2", "《钢铁是怎样炼成的》作者是谁？`马雅可夫斯基`奥斯特洛夫斯基`2", "左脑损伤可能导致：`失语症`空间定向障碍`1",
            "北京圆明园由哪三园构成？`圆明、长春和万春`圆明、清漪和谐趣`1", "所有的公司在设立时都要经过审批`是`不是`2", "当你面朝南时，左面是：`东`西`1",
            "玉米受潮后产生的致癌物质是：`黄曲霉毒素`氯霉素`1", "发射第一颗人造卫星的国家是：`前苏联`美国`1"
        };
    }

    /**
     * Starts a new game: clears the asked-question sets, score and level, then saves at once, so
     * the stored high score survives while the stored progress becomes "no game".
     */
    private void resetGame()
    {
        menuIndex = 0;
        answeredLow = 0L;
        answeredHigh = 0L;
        score = 0;
        level = 0;
        // Saving here, before any state change, means a later resume reads level 0 until a round
        // is passed.
        saveRecords();
        // With 0 steps this only clears the round counters and question text.
        advanceRound(0);
        paused = false;
    }

    public void startGame()
    {
        // Set before the thread starts so the first loop pass opens the menu.
        state = STATE_OPTIONS;
        // A finished thread cannot be restarted, so a new one is created for this canvas.
        if (!gameThread.isAlive())
            gameThread = new Thread(this);
        gameThread.start();
    }

    public void pauseGame()
    {
        paused = true;
        System.out.println("score" + score);
        // During a question the points earned in this round are taken back, because resumeGame
        // restarts the round from its first question; two right answers at grade 2 remove 2 * 20 =
        // 40.
        if (state == STATE_ANSWER_WAIT || state == STATE_QUESTION_NUMBER)
            score -= correctCount * levelScores[level];
        System.out.println("score" + score);
        // Saving here also lets resumeGame read the adjusted score back from the store.
        saveRecords();
        state = STATE_OPTIONS;
    }

    public void resumeGame()
    {
        // Score, level and high score come back from the store as pauseGame or the last passed
        // round left them.
        loadRecords();
        // Clears correctCount and questionIndex, so the interrupted round restarts from question
        // one.
        advanceRound(0);
        paused = false;
        // The enter-prompt block chooses intro, lesson or final screen from the restored level.
        state = STATE_ENTER_PROMPT;
        // The menu calls this from the game thread, which is alive then, so a new thread is only
        // made if the loop has ended.
        if (!gameThread.isAlive()) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Adds steps to level and clears all per-round state; every call in this class passes 0.
     */
    private void advanceRound(int steps)
    {
        level += steps;
        answerText = "";
        hintText = "";
        questionText = "";
        correctAnswer = 0;
        correctCount = 0;
        questionIndex = 0;
        passed = false;
    }

    public void paint(Graphics graphics)
    {
        // Asks for garbage collection on every frame before drawing.
        System.gc();
        graphics.setFont(smallFont);
        graphics.setColor(0x404077);
        // The tiled background is drawn first on every frame; each state below paints on top of
        // it.
        for (int row = 0; row < tilesDown; row++) {
            int y = images[IMG_BLOCK].getHeight() * row;
            for (int col = 0; col < tilesAcross; col++) {
                graphics.drawImage(images[IMG_BLOCK], images[IMG_BLOCK].getWidth() * col, y, Graphics.LEFT | Graphics.TOP);
            }
        }
        graphics.setColor(COLOR_WHITE);
        // The panel opens over the first 20 frames, then four speech lines follow at frames 20,
        // 50, 100 and 150; within each, the pig talks (pose 1) for its first 20 or 30 frames and
        // then stands still.
        if (state == STATE_INTRO_SCREEN) {
            drawPanel(graphics, 120, 54, 4, 4, 20 <= frameCounter ? 20 : frameCounter, 0);
            if (frameCounter > 20 && frameCounter < 50) {
                drawWrappedText(graphics, "欢迎入学", 120 - 8, 54 - 8, 8, 8, 12);
                if (frameCounter < 40) drawPig(graphics, 1); else drawPig(graphics, 0);
            } else
            if (frameCounter >= 50 && frameCounter < 100) {
                drawWrappedText(graphics, "俺是示例超智能学校的校长` 大虾猪", 120 - 8, 54 - 8, 8, 8, 10);
                if (frameCounter < 80) drawPig(graphics, 1); else drawPig(graphics, 0);
            } else
            if (frameCounter >= 100 && frameCounter < 150) {
                drawWrappedText(graphics, "看你的摸样也算机灵", 120 - 8, 54 - 8, 8, 8, 10);
                if (frameCounter < 130) drawPig(graphics, 1); else drawPig(graphics, 0);
            } else
            if (frameCounter >= 150) {
                drawWrappedText(graphics, "就安排你读一年级试试吧。", 120 - 8, 54 - 8, 8, 8, 10);
                if (frameCounter < 180) drawPig(graphics, 1); else drawPig(graphics, 0);
            } else {
                drawPig(graphics, 0);
            }
        }
        // Changing frameCounter here also moves run's 100-frame lesson timer forward, since both
        // use the same counter.
        if (state == STATE_LESSON) {
            int panelProgress = 20;
            if (level > 1) {
                if (frameCounter < 20) {
                    panelProgress = frameCounter;
                }
            } else if (frameCounter < 20) {
                // the first grade skips the panel animation
                frameCounter = 20;
            }
            drawPanel(graphics, 120, 54, 4, 4, panelProgress, 0);
            if (frameCounter > 20 && frameCounter < 60) {
                // level is 1 to maxLevel here because the enter-prompt block sends only those
                // levels to the lesson state.
                drawWrappedText(graphics, lessonTexts[level - 1], 120 - 8, 54 - 8, 8, 8, 10);
                if (frameCounter < 40) drawPig(graphics, 1); else drawPig(graphics, 0);
            } else
            if (frameCounter >= 60) {
                drawWrappedText(graphics, "请注意听题！！！", 120 - 8, 54 - 8, 8, 8, 10);
                if (frameCounter < 70) drawPig(graphics, 1); else drawPig(graphics, 0);
            } else {
                drawPig(graphics, 0);
            }
        }
        // The question panel closes over frames 0 to 20, the border slides up by frame 40, and
        // score, rating and verdict then appear one line every 20 frames.
        if (state == STATE_CHECK_RESULT) {
            if (frameCounter <= 20) {
                drawPanel(graphics, 120, 54, 4, 4, 20 - frameCounter, 0);
                drawPig(graphics, 0);
            } else {
                // From frame 20 to 40 the border moves from y 104 to y 4 in 5 pixel steps: at
                // frame 30 it is at 104 - 50 = 54.
                graphics.drawImage(images[IMG_BORDER], 4, frameCounter < 40 ? 104 - 5 * (frameCounter - 20) : 4, Graphics.LEFT | Graphics.TOP);
            }
            if (frameCounter > 40) {
                graphics.drawString("得分：", 12, 14, Graphics.LEFT | Graphics.TOP);
            }
            if (frameCounter > 60) {
                graphics.drawString("" + score + "", 48, 14, Graphics.LEFT | Graphics.TOP);
            }
            if (frameCounter > 80) {
                graphics.drawString("评定：", 12, 30, Graphics.LEFT | Graphics.TOP);
            }
            if (frameCounter > 100) {
                if (passed) {
                    graphics.drawString("合格", 48, 30, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawString("不合格", 48, 30, Graphics.LEFT | Graphics.TOP);
                }
            }
            if (frameCounter > 120) {
                if (passed) {
                    if (level <= maxLevel) {
                        // The grading block has already raised level, so passing grade 1 gives
                        // level 2 and shows numeral index 1, the next grade.
                        graphics.drawString("同意升" + chineseNumerals[(level - 1)] + "年级", 12, 50, Graphics.LEFT | Graphics.TOP);
                    } else {
                        graphics.drawString("你通过了所有的考试！", 12, 50, Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    graphics.drawString("退回一年级重来！！！", 12, 50, Graphics.LEFT | Graphics.TOP);
                }
            }
            if (frameCounter > 40) {
                // (frameCounter & 15) < 10 makes the fox talk for 10 of every 16 frames.
                if ((frameCounter & 15) < 10) drawFox(graphics, 1); else drawFox(graphics, 0);
            } else if (frameCounter > 20){
                drawFox(graphics, 0);
            }
        }
        // All three question states share the open panel with score and remaining-time digits.
        if (state >= STATE_QUESTION && state <= STATE_ANSWER_WAIT) {
            drawPanel(graphics, 120, 54, 4, 4, 20, 0);
            graphics.drawImage(images[IMG_SCORE], 50, 65, Graphics.LEFT | Graphics.TOP);
            drawDigits(graphics, score, 85, 65);
            graphics.drawImage(images[IMG_TIMES], 50, 80, Graphics.LEFT | Graphics.TOP);
            drawDigits(graphics, timeLeft, 85, 80);
        }
        if (state == STATE_QUESTION) {
            drawPig(graphics, 0);
        }
        if (state == STATE_QUESTION_NUMBER) {
            // questionIndex is 0 to 4 here, because run switches to grading once it reaches 5.
            graphics.drawString("第" + chineseNumerals[questionIndex] + "题", 10, 25, Graphics.LEFT | Graphics.TOP);
            if (frameCounter < 20) drawPig(graphics, 1); else drawPig(graphics, 0);
        }
        if (state == STATE_ANSWER_WAIT) {
            // The return value is kept in textBelow so run's down key knows whether more question
            // text is hidden.
            textBelow = drawWrappedText(graphics, questionText, 120 - 8, 54 - 8, 8, 8, scrollOffset);
            drawPig(graphics, 0);
        }
        // The menu panel, 100 by 98 at (16, 4), opens over 20 frames before the items are drawn
        // inside it.
        if (state == STATE_OPTIONS_WAIT) {
            if (frameCounter < 20) {
                drawPanel(graphics, 100, 98, 16, 4, frameCounter, 0x60650);
            } else {
                drawPanel(graphics, 100, 98, 16, 4, 20, 0x60650);
                drawMainMenu(graphics);
            }
        }

        // The confirm state shrinks the menu panel back over frames 0 to 20; after that only the
        // background shows until run acts on the choice.
        if (state == STATE_CONFIRM && frameCounter <= 20){
                drawPanel(graphics, 100, 98, 16, 4, 20 - frameCounter, 0x60650);
        }

        if (state == STATE_HELP_WAIT) {
            // The border reaches y 104 - 5 * 20 = 4 at frame 20, when the text starts to show.
            graphics.drawImage(images[IMG_BORDER], 4, frameCounter <= 20 ? 104 - 5 * frameCounter : 4, Graphics.LEFT | Graphics.TOP);
            if (frameCounter > 20) {
                // A 118 by 90 text box at (8, 8), scrolled by scrollOffset.
                textBelow = drawWrappedText(graphics, helpText, 118, 90, 8, 8, scrollOffset);
            }
        }
        if (state == STATE_ABOUT_WAIT) {
            graphics.drawImage(images[IMG_BORDER], 4, frameCounter <= 20 ? 104 - 5 * frameCounter : 4, Graphics.LEFT | Graphics.TOP);
            if (frameCounter > 20) {
                textBelow = drawWrappedText(graphics, creditsText, 118, 90, 8, 8, scrollOffset);
            }
        }

        if (state == STATE_HIGH_SCORE_WAIT) {
            drawPanel(graphics, 120, 54, 4, 4, 20 <= frameCounter ? 20 : frameCounter, 0);
            if (frameCounter > 20) {
                graphics.drawString("最高分：", 10, 20, Graphics.LEFT | Graphics.TOP);
                if (frameCounter < 30) drawPig(graphics, 1); else drawPig(graphics, 0);
            }
            if (frameCounter > 40) {
                // The high-score digits appear only after frame 40, once the label and the pig's
                // line are on screen.
                drawDigits(graphics, highScore, 58, 20);
            }
        }
        if (state == STATE_FINAL_WAIT) {
            drawPanel(graphics, 120, 54, 4, 4, 20 <= frameCounter ? 20 : frameCounter, 0);
            if (frameCounter > 20 && frameCounter < 50) {
                drawWrappedText(graphics, "恭喜恭喜！`   获得了高分", 120 - 8, 54 - 8, 8, 8, 10);
                if (frameCounter < 40) drawPig(graphics, 1); else drawPig(graphics, 0);
            } else
            if (frameCounter >= 50 && frameCounter < 100) {
                drawWrappedText(graphics, "就授予你“荣誉毕业生”称号吧！", 120 - 8, 54 - 8, 8, 8, 10);
                if (frameCounter < 80) drawPig(graphics, 1); else drawPig(graphics, 0);
            } else
            if (frameCounter >= 100 && frameCounter < 150) {
                drawWrappedText(graphics, "记住！我是校长大虾猪！不是猪头！", 120 - 8, 54 - 8, 8, 8, 10);
                if (frameCounter < 130) drawPig(graphics, 1); else drawPig(graphics, 0);
            } else
            if (frameCounter >= 150) {
                // Only the farewell line uses the large font; resetting to small keeps later text
                // on this frame in the usual size.
                graphics.setFont(largeFont);
                drawWrappedText(graphics, "  再见", 120 - 8, 54 - 8, 8, 8, 12);
                graphics.setFont(smallFont);
                if (frameCounter < 180) drawPig(graphics, 1); else drawPig(graphics, 0);
            } else {
                drawPig(graphics, 0);
            }
        }
        // The table strip is drawn after the scene so the animals appear to stand on its top edge.
        graphics.drawImage(images[IMG_TABLE], 0, canvasHeight - images[IMG_TABLE].getHeight(), Graphics.LEFT | Graphics.TOP);
        // Labels are compared by reference, so the shown fields simply follow the labels run last
        // assigned.
        if (leftSoftKeyLabel != leftSoftKeyShown) {
            leftSoftKeyShown = leftSoftKeyLabel;
        }
        if (rightSoftKeyLabel != rightSoftKeyShown) {
            rightSoftKeyShown = rightSoftKeyLabel;
        }
        if (leftSoftKeyShown != null) {
            // -6 and -7 are the left and right soft-key codes that drawStatusText places at the
            // bottom left and bottom right.
            drawStatusText(graphics, -6, leftSoftKeyShown);
        }
        if (rightSoftKeyShown != null) {
            drawStatusText(graphics, -7, rightSoftKeyShown);
        }
    }

    /**
     * Draws a framed box that grows from its centre: progress 0 to 9 widens it, 10 to 19 heightens
     * it, 20 shows it whole. With corner images 8 pixels wide, width 120 at x0 4 gives centre 64,
     * innerWidth 104 and stepX 10; progress 4 gives midW 40 and x = 64 - 8 - 20 = 36, a 56 pixel
     * box from 36 to 92 around the centre.
     */
    private void drawPanel(Graphics graphics, int width, int height, int x0, int y0, int progress, int color){
        final int halfWidth = width >> 1;
        final int halfHeight = height >> 1;
        final int cx = x0 + halfWidth;
        final int cy = y0 + halfHeight;
        final int cornerW = images[IMG_CORNER1].getWidth();
        final int cornerH = images[IMG_CORNER1].getHeight();
        final int scale = 1;
        final int innerWidth = width - cornerW * 2;
        final int innerHeight = height - cornerH * 2;

        final int stepX = innerWidth / 10;
        final int stepY = innerHeight / 10;
        int x = cx;
        int y = cy;
        int midH = 0;
        int midW = 0;

        // progress 0..9 widens the panel, 10..19 heightens it, 20 shows it whole
        if (progress < 10){
            // While widening, the box is only the two corner rows high, centred vertically.
            y = cy - cornerH;
            midH = 0;
            x = cx - cornerW - ((stepX * progress) >> 1);
            midW = (stepX * progress) / scale;
        }else if (progress < 20){
            x = x0;
            midW = innerWidth / scale;
            y = cy - cornerH - ((stepY * (progress -10)) >> 1);
            midH = (stepY * (progress - 10)) / scale;
        } else if (progress == 20){
            x = x0;
            y = y0;
            midW = innerWidth / scale;
            midH = innerHeight / scale;
        }

        graphics.setColor(color);
        // The fill starts 2 pixels inside the frame so the corner and edge images cover its
        // border.
        graphics.fillRect(x + 2, y + 2, midW * scale + cornerW, midH * scale + cornerH);
        graphics.setColor(COLOR_WHITE);
        // The clip cuts the edge images to the current box size, since they are drawn at full
        // length.
        graphics.setClip(x, y, midW + cornerW * 2, midH + cornerH * 2);
        graphics.drawImage(images[IMG_LINE2], x + cornerW, y, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[IMG_LINE2], x + cornerW, y + cornerW + midH + 1, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[IMG_LINE], x, y + cornerH, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[IMG_LINE], x + cornerW + midW + 1, y + cornerH, Graphics.LEFT | Graphics.TOP);
        // The clip goes back to the whole canvas before the corners, and stays that way for
        // everything drawn afterwards.
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        graphics.drawImage(images[IMG_CORNER1], x, y, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[IMG_CORNER2], x + cornerW + midW * scale, y, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[IMG_CORNER3], x + cornerW + midW * scale, y + cornerH + midH * scale, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[IMG_CORNER4], x, y + cornerH + midH * scale, Graphics.LEFT | Graphics.TOP);
    }

    public void drawStatusText(Graphics graphics, int softKey, String text) {
        try {
            // Empty labels, used to hide a soft key, draw nothing.
            if (text.equals("")) {
                return;
            }
            final Font font = graphics.getFont();
            graphics.setGrayScale(0);
            final int textWidth = font.stringWidth(text);
            final int lineHeight = font.getHeight();
            // The text sits on the bottom line: left-aligned at x 2 for the left soft key, flush
            // right for the right one.
            if (softKey == -6) {
                int x = 2;
                int y = canvasHeight - lineHeight;
                graphics.setColor(COLOR_WHITE);
                graphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
            } else if (softKey == -7) {
                int x = canvasWidth - textWidth;
                int y = canvasHeight - lineHeight;
                graphics.setColor(COLOR_WHITE);
                graphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
            }
        } catch (Exception e) {
        }
    }

    public void run()
    {
        try {
            // Target frame time of 20 ms; each pass sleeps whatever is left of it since the
            // previous pass's timestamp.
            int frameMillis = 20;
            long nowTime = 0L;
            long elapsed = 0L;

            while (true)
            {
                // On the first pass prevTime is 0, so elapsed is huge and no sleep happens.
                long prevTime = nowTime;
                nowTime = System.currentTimeMillis();
                elapsed = nowTime - prevTime;
                if (elapsed >= 0L && elapsed < frameMillis) {
                    Thread.sleep(frameMillis - elapsed);
                }
                // Keys are sampled once before any state block, and this call can also pause or
                // resume the game.
                pollKeys();
                // The state blocks below run in order in one pass: a block that changes state
                // without continue lets the next block handle the new state at once, while
                // continue ends the pass and keeps the state.
                if (state == STATE_QUESTION)
                {
                    if (questionIndex < 5) {
                        showQuestion();
                        // The next state shows the question number; the question text was built
                        // just before.
                        state++;
                    } else {
                        state = STATE_CHECK;
                    }
                    frameCounter = 0;
                    // Clearing keys stops a key from the previous screen from counting in the next
                    // state.
                    activeKeys = 0;
                }
                if (state == STATE_QUESTION_NUMBER)
                {
                    repaint();
                    frameCounter++;
                    // The question number stays on screen for 30 frames, about 0.6 s at 20 ms a
                    // frame.
                    if (frameCounter < 30) {
                        continue;
                    }
                    state++;
                    activeKeys = 0;
                    frameCounter = 0;
                }
                if (state == STATE_ANSWER_WAIT)
                {
                    // This inner loop holds the outer loop until the player answers, time runs out
                    // or the game is paused, and it polls keys and paces frames itself.
                    int waitFrames = 0;
                    int answering = 1;
                    scrollOffset = 8;
                    while (answering != 0 && !paused)
                    {
                        long startTime = System.currentTimeMillis();
                        pollKeys();
                        frameCounter++;
                        waitFrames++;
                        // Each inner iteration sleeps to about 50 ms, so 20 iterations take
                        // roughly a second, and timeLeft 10 gives about ten seconds per question.
                        if (waitFrames == 20) {
                            timeLeft--;
                            waitFrames = 0;
                        }
                        repaint();
                        // Up works only after scrolling down: from 8 the down key goes to -6, and
                        // up brings it back to 8.
                        if ((activeKeys & (1 << KEY_UP_BIT)) != 0 && scrollOffset < 8) {
                            scrollOffset += 14;
                        }
                        if ((activeKeys & (1 << KEY_DOWN_BIT)) != 0 && textBelow > 0) {
                            scrollOffset -= 14;
                        }
                        // keys '1' and '2' answer, or the time runs out
                        if ((activeKeys & 0x20000) > 0 || (activeKeys & 0x40000) > 0 || timeLeft <= 0) {
                            // A timeout passes keys with neither answer bit, so the answer counts
                            // as wrong.
                            recordAnswer(activeKeys);
                            state = STATE_QUESTION;
                            frameCounter = 0;
                            answering = 0;
                        }

                        long waitTime = System.currentTimeMillis() - startTime;
                        if (waitTime >= 0L && waitTime < frameMillis) {
                            // The sleep pads the iteration to 50 ms only when its work took under
                            // 20 ms.
                            Thread.sleep(50 - waitTime);
                        }
                    }
                }
                if (state == STATE_ENTER_PROMPT)
                {
                    // Level 0 means a new game, which starts with the intro talk.
                    if (level < 1) {
                        state = STATE_INTRO_SCREEN;
                    } else if (level > maxLevel) {
                        state = STATE_FINAL;
                    } else {
                        state = STATE_LESSON;
                    }
                    frameCounter = 0;
                    rightSoftKeyLabel = "返回";
                    leftSoftKeyLabel = "";
                }
                if (state == STATE_INTRO_SCREEN)
                {
                    repaint();
                    frameCounter++;
                    if (frameCounter < 200) {
                        continue;
                    }
                    // state++ moves from the intro to the lesson, and the player starts at grade
                    // 1.
                    state++;
                    level = 1;
                    frameCounter = 0;
                }
                if (state == STATE_LESSON) {
                    repaint();
                    frameCounter++;
                    // The lesson screen lasts 100 frames before the first question.
                    if (frameCounter < 100) {
                        continue;
                    }
                    state = STATE_QUESTION;
                    frameCounter = 0;
                }
                if (state == STATE_CHECK) {
                    // questionIndex is 5 here, so a round passes with four or five right answers,
                    // as the help text says. A pass moves up one level; a fail sets level 0.
                    if (correctCount < questionIndex - 1) {
                        passed = false;
                        level = 0;
                    } else {
                        passed = true;
                        level++;
                    }
                    state++;
                    frameCounter = 0;
                    activeKeys = 0;
                }
                if (state == STATE_CHECK_RESULT) {
                    frameCounter++;
                    leftSoftKeyLabel = "确定";
                    repaint();
                    // The result stays up for at least 120 frames, until all lines are revealed,
                    // and then waits for the left soft key.
                    if (frameCounter < 120 || !isKeyActive(-6)) {
                        continue;
                    }
                    leftSoftKeyLabel = "";
                    if (passed) {
                        state = STATE_PASS;
                        // Passing keeps the level already raised by grading and only clears the
                        // round counters.
                        advanceRound(0);
                    } else {
                        state = STATE_FAIL;
                        // resetGame saves level 0 and clears score and used questions; level 1 is
                        // then set in memory so the next round skips the intro and starts grade 1.
                        resetGame();
                        level = 1;
                    }
                    frameCounter = 0;
                    activeKeys = 0;
                }
                if (state == STATE_PASS) {
                    // level exceeds maxLevel only after grade 6 has been passed.
                    if (level > maxLevel) {
                        state = STATE_FINAL;
                        // Level 0 is saved together with the final score, so the menu then offers
                        // a new game rather than a resume.
                        level = 0;
                    } else {
                        state = STATE_ENTER_PROMPT;
                    }
                    saveRecords();
                    frameCounter = 0;
                    activeKeys = 0;
                }
                if (state == STATE_FAIL) {
                    state = STATE_ENTER_PROMPT;
                    frameCounter = 0;
                    activeKeys = 0;
                }
                if (state == STATE_HELP_OPEN) {
                    activeKeys = 0;
                    frameCounter = 0;
                    state++;
                    // Scrolled text starts at the box top, matching the y of 8 passed to
                    // drawWrappedText.
                    scrollOffset = 8;
                    leftSoftKeyLabel = "返回";
                    rightSoftKeyLabel = "";
                }
                if (state == STATE_HELP_WAIT) {
                    frameCounter++;
                    repaint();
                    // Keys are ignored during the 20-frame border animation.
                    if (frameCounter <= 20) {
                        continue;
                    }
                    if ((activeKeys & (1 << KEY_UP_BIT)) != 0 && scrollOffset < 8) {
                        scrollOffset += 14;
                    }
                    if ((activeKeys & (1 << KEY_DOWN_BIT)) != 0 && textBelow > 0) {
                        scrollOffset -= 14;
                    }
                    // The left soft key, labelled back here, returns to the menu.
                    if (!isKeyActive(-6)) {
                        continue;
                    }
                    frameCounter = 0;
                    state = STATE_OPTIONS;
                }
                if (state == STATE_ABOUT_OPEN) {
                    activeKeys = 0;
                    frameCounter = 0;
                    state++;
                    scrollOffset = 8;
                    leftSoftKeyLabel = "返回";
                    rightSoftKeyLabel = "";
                }
                if (state == STATE_ABOUT_WAIT) {
                    frameCounter++;
                    repaint();
                    if (frameCounter <= 20) {
                        continue;
                    }
                    if ((activeKeys & (1 << KEY_UP_BIT)) != 0 && scrollOffset < 8) {
                        scrollOffset += 14;
                    }
                    if ((activeKeys & (1 << KEY_DOWN_BIT)) != 0 && textBelow > 0) {
                        scrollOffset -= 14;
                    }
                    if (!isKeyActive(-6)) {
                        continue;
                    }
                    frameCounter = 0;
                    state = STATE_OPTIONS;
                }
                if (state == STATE_HIGH_SCORE_OPEN) {
                    activeKeys = 0;
                    frameCounter = 0;
                    state++;
                    scrollOffset = 8;
                    // Keeps the shown best score current with the score of the game in progress.
                    if (highScore < score) {
                        highScore = score;
                    }
                    leftSoftKeyLabel = "返回";
                    rightSoftKeyLabel = "";
                }
                if (state == STATE_HIGH_SCORE_WAIT) {
                    frameCounter++;
                    repaint();
                    if (frameCounter <= 20 || !isKeyActive(-6)) {
                        continue;
                    }
                    frameCounter = 0;
                    state = STATE_OPTIONS;
                }
                if (state == STATE_FINAL) {
                    activeKeys = 0;
                    frameCounter = 0;
                    state++;
                    scrollOffset = 8;
                    leftSoftKeyLabel = "确定";
                    rightSoftKeyLabel = "";
                }
                if (state == STATE_FINAL_WAIT) {
                    frameCounter++;
                    repaint();
                    // The final screen leaves after 200 frames or earlier on the left soft key.
                    if (frameCounter < 200 && !isKeyActive(-6)) {
                        continue;
                    }
                    frameCounter = 0;
                    state = STATE_OPTIONS;
                }
                if (state == STATE_OPTIONS) {
                    frameCounter = 0;
                    activeKeys = 0;
                    // The cursor starts on resume when a game is in progress, otherwise on new
                    // game.
                    if (level >= 1) {
                        menuIndex = 1;
                    } else {
                        menuIndex = 0;
                    }
                    state = STATE_OPTIONS_WAIT;
                }
                if (state == STATE_OPTIONS_WAIT) {
                    frameCounter++;
                    repaint();
                    leftSoftKeyLabel = "确定";
                    rightSoftKeyLabel = "";
                    if (frameCounter <= 20) {
                        continue;
                    }
                    // up key; "resume" is skipped when there is no game to resume
                    if ((newlyPressedKeys & 0x80000000) != 0) {
                        // With level 0, moving up from item 2 goes to 1, is pushed on to 0, and
                        // from 0 wraps to 5.
                        menuIndex--;
                        if (level < 1 && menuIndex == 1) {
                            menuIndex--;
                        }
                        if (menuIndex < 0) {
                            menuIndex = 5;
                        }
                    }
                    // down key
                    if ((newlyPressedKeys & 0x40000000) != 0) {
                        menuIndex++;
                        if (level < 1 && menuIndex == 1) {
                            menuIndex++;
                        }
                        if (menuIndex > 5) {
                            menuIndex = 0;
                        }
                    }
                    // Up and down test newlyPressedKeys, so a held key moves the cursor once; the
                    // left soft key confirms.
                    if (!isKeyActive(-6)) {
                        continue;
                    }
                    state = STATE_CONFIRM;
                    activeKeys = 0;
                    frameCounter = 0;
                }
                if (state == STATE_CONFIRM) {
                    frameCounter++;
                    repaint();
                    // The choice takes effect after 21 frames, when the closing panel animation is
                    // done.
                    if (frameCounter <= 21) {
                        continue;
                    }
                    frameCounter = 0;
                    switch (menuIndex) {
                        default:
                            break;
                        case 0:
                            resetGame();
                            state = STATE_ENTER_PROMPT;
                            break;
                        case 1:
                            // resumeGame sets the next state itself.
                            resumeGame();
                            break;
                        case 2:
                            state = STATE_HELP_OPEN;
                            break;
                        case 3:
                            state = STATE_HIGH_SCORE_OPEN;
                            break;
                        case 4:
                            state = STATE_ABOUT_OPEN;
                            break;
                        case 5:
                            // Exit is handed to the IQQ class.
                            IQQ.quitApp();
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void recordAnswer(int keys)
    {
        // Key '1' is tested first, so pressing both counts as answer 1; with neither, answerCode
        // stays 0 and never matches.
        int answerCode = 0;
        if ((keys & 0x20000) != 0) {
            answerCode = 1;
        } else if ((keys & 0x40000) != 0) {
            answerCode = 2;
        }
        if (answerCode == correctAnswer) {
            correctCount++;
            // One right answer at grade 4 adds levelScores[4], which is 70.
            score += levelScores[level];
            if (highScore < score) {
                highScore = score;
            }
        }
        // Counts every answer, right or wrong; the grading rule compares correctCount with this.
        questionIndex++;
    }

    private void showQuestion()
    {
        // pickUniqueIndex keeps recently asked questions out for the rest of the game.
        String[] parts = splitFields(questions[pickUniqueIndex()]);
        // Options are labelled "1." and "2." on separate lines, matching the keys that answer
        // them.
        questionText = parts[0].trim() + "`1." + parts[1].trim() + "`2." + parts[2].trim();
        System.out.println(parts[3]);
        correctAnswer = Integer.parseInt(parts[3].trim());
        // Each question starts with 10 ticks of time.
        timeLeft = 10;
    }

    public String[] splitFields(String line)
    {
        // Returns question, option 1, option 2 and answer. For "Q`A`B`2" the loop takes "Q", "A"
        // and "B" at the first three backticks, stops when no backtick is left, and the remainder
        // "2" becomes field 3.
        String[] fields = new String[4];
        String rest = line;
        String piece = "";
        int sep = line.indexOf('`', 0);
        for (int i = 0; i < 4; i++) {
            if (sep >= 0) {
                fields[i] = rest.substring(0, sep);
                piece = rest.substring(sep + 1);
                sep = piece.indexOf('`', 0);
                rest = piece;
            } else if (sep < 0) {
                break;
            }
        }

        // Field 3 is always whatever follows the last backtick consumed by the loop.
        fields[3] = piece;
        return fields;
    }

    private boolean isKeyActive(int bit)
    {
        // Uses the same shift as keyPressed, so -6 tests bit 26 and -7 bit 25.
        return (activeKeys & (1 << bit)) != 0;
    }

    public void keyPressed(int keyCode)
    {
        lastKey = keyCode;
        // Key '1' has code 49 and '2' code 50, landing on bits 17 (0x20000) and 18 (0x40000)
        // because only the low five bits of the shift count; codes that agree in those bits share
        // a bit.
        pressedKeys |= (1 << keyCode);
    }

    public void keyReleased(int keyCode)
    {
        lastKey = 0;
        // XOR with all ones complements the mask, so only this key's bit is cleared.
        pressedKeys &= (0xFFFFFFFF ^ (1 << keyCode));
    }

    private boolean pollKeys()
    {
        boolean anyKey = false;
        int current = pressedKeys;
        // changed holds bits that differ from the last poll, and ANDing with current keeps only
        // those now down. Holding key '1' for three frames sets its bit in activeKeys on the first
        // frame only, while a key on bit 31 stays active on all three through MASK_HIGH_KEYS.
        int changed = current ^ previousKeys;
        previousKeys = current;
        newlyPressedKeys = current & changed;
        activeKeys = current & (changed | MASK_HIGH_KEYS);
        if (activeKeys != 0) {
            anyKey = true;
        }
        // the right soft key pauses or resumes a running game
        if ((state >= STATE_ENTER_PROMPT) && state < STATE_OPTIONS && lastKey == -7) {
            paused = !paused;
            System.out.println(paused);
            if (paused)
                pauseGame();
            else
                resumeGame();
        }
        return anyKey;
    }

    public int pickUniqueIndex()
    {
        int index = 0;
        // Tries at most five random indices and stops at the first not yet asked.
        for (int needsPick = 1, attempt = 0; needsPick != 0 && attempt < 5; attempt++) {
            index = scaleRandom(100);
            // Indices 0 to 50 use bits 0 to 50 of answeredLow; 51 to 99 use bits 1 to 49 of
            // answeredHigh after subtracting 50.
            if (index <= 50) {
                long bit = 1L << index;
                if ((answeredLow & bit) <= 0L) {
                    answeredLow |= bit;
                    needsPick = 0;
                }
            } else {
                if (index > 50) {
                    long bit = 1L << (index - 50);
                    if ((answeredHigh & bit) <= 0L) {
                        answeredHigh |= bit;
                        needsPick = 0;
                    }
                }
            }
        }
        // If all five tries hit asked questions, the last one drawn is returned anyway.
        return index;
    }

    private int scaleRandom(int range){
        // The top 16 bits of a random int give 0 to 65535, which is scaled into 0 to range - 1; a
        // value of 32768 with range 100 gives 3276800 >> 16 = 50.
        return  (range * (random.nextInt() >>> 16)) >> 16;
    }

    private void drawDigits(Graphics graphics, int value, int x, int y)
    {
        // value must be non-negative, since each character is parsed as one digit; digits are
        // drawn 12 pixels apart.
        String text = String.valueOf(value);
        int length = text.length();
        for (int idx = 0; idx < length; idx++) {
            int digit = Integer.parseInt(text.substring(idx, idx + 1));
            graphics.drawImage(digitImages[digit], x + idx * 12, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawPig(Graphics graphics, int pose){
        drawAnimal(graphics, 0, pose, pigX, pigY, 1);
    }

    private void drawFox(Graphics graphics, int pose){
        drawAnimal(graphics, 1, pose, foxX, foxY, 1);
    }

    /**
     * kind 0 is the pig and 1 the fox; pose 0 draws the still frame and pose 1 steps the talking
     * animation through the shared frameAnim.
     */
    public void drawAnimal(Graphics graphics, int kind, int pose, int x, int y, int speed)
    {
        if (kind == 0) {
            if (pose == 0) {
                graphics.drawImage(images[IMG_PIG1], x, y, Graphics.LEFT | Graphics.TOP);
            }
            else if (pose == 1){
                // With speed 1, starting from 0, the frames go still, still, then open, and from
                // there alternate on every call, because the open branch resets frameAnim to 0
                // before the increment.
                if (frameAnim <= speed) graphics.drawImage(images[IMG_PIG1], x, y, Graphics.LEFT | Graphics.TOP);
                else if (frameAnim < speed * 2) graphics.drawImage(images[IMG_PIG2], x, y, Graphics.LEFT | Graphics.TOP);
                else {frameAnim = 0;graphics.drawImage(images[IMG_PIG2], x, y, Graphics.LEFT | Graphics.TOP);}
                frameAnim ++;
            }
        } else if (kind == 1) {
            if (pose == 0) {
                graphics.drawImage(images[IMG_FOX1], x, y, Graphics.LEFT | Graphics.TOP);
            } else if (pose == 1){
                if (frameAnim <= speed) graphics.drawImage(images[IMG_FOX1], x, y, Graphics.LEFT | Graphics.TOP);
                else if (frameAnim < speed * 2) graphics.drawImage(images[IMG_FOX2], x, y, Graphics.LEFT | Graphics.TOP);
                else {frameAnim = 0; graphics.drawImage(images[IMG_FOX2], x, y, Graphics.LEFT | Graphics.TOP);}
                frameAnim ++;
            }
        }
    }

    // Draws text wrapped at backticks and at the box width, scrolled by scroll; returns 0 once the end is visible.
    private int drawWrappedText(Graphics graphics, String text, int width, int height, int x, int y, int scroll)
    {
        // Starts at 1 and becomes 0 only when the last line ends above the box bottom.
        int below = 1;
        try {
            Font font = graphics.getFont();
            int maxWidth = width - 4;
            int charWidth = font.stringWidth("帮");
            // Line length in characters comes from the width of one wide sample character; with
            // maxWidth 108 and a 12 pixel character this is 9.
            int maxChars = maxWidth / charWidth;
            String remaining = text;
            String line = "";
            int textX = x + 2;
            int lineY = scroll;
            int lineHeight = font.getHeight();
            int lastLine = 0;
            int backtick = 0;
            while (true) {
                backtick = remaining.indexOf('`');

                // A backtick within the first maxChars characters ends the line there; a leading
                // backtick is just dropped.
                if (backtick <= maxChars && backtick >= 0) {
                    if (backtick == 0) {
                        remaining = remaining.substring(backtick + 1);
                        continue;
                    }
                    if (backtick > 0) {
                        line = remaining.substring(0, backtick);
                        remaining = remaining.substring(backtick + 1);
                    }
                } else {
                    // A line with no break in range is cut at maxChars and then extended one
                    // character at a time while it is narrower than maxWidth - charWidth, which
                    // packs in narrow characters such as digits.
                    if (remaining.length() > maxChars) {
                        int cut = maxChars;
                        line = remaining.substring(0, maxChars);
                        boolean scanning = true;
                        while (scanning) {
                            int lineWidth;
                            if ((lineWidth = font.stringWidth(line)) >= maxWidth - charWidth) {
                                scanning = false;
                                continue;
                            }

                            String ch = "";
                            // Extension happens only while cut is below the next backtick, so it
                            // stops at a forced break and never runs when no backtick remains.
                            if ((cut + 1) < remaining.length() && cut < backtick) {
                                ch = remaining.substring(cut, cut + 1);
                                cut++;
                            } else {
                                scanning = false;
                            }

                            if (ch == "`") {
                                cut--;
                                scanning = false;
                                continue;
                            }
                            line = line + ch;
                        }
                        // The rest of the text after the cut becomes the input for the next line.
                        remaining = remaining.substring(cut);
                    } else {
                        line = remaining;
                        lastLine = 1;
                    }
                }

                // Lines are placed from scroll downward, but drawn only if they fall fully inside
                // the box, so scrolled-off lines are skipped.
                if (lineY >= y && lineY <= y + height - lineHeight) {
                    graphics.drawString(line, textX, lineY, Graphics.LEFT | Graphics.TOP);
                }
                lineY += lineHeight + 2;
                if (lastLine == 1) {
                    // The up arrow appears when the text starts above the box top, meaning it was
                    // scrolled down.
                    if (scroll < y) {
                        graphics.drawImage(images[IMG_UP_ARROW], x + width - 7, y + height - 9, Graphics.LEFT | Graphics.TOP);
                    }
                    // The down arrow appears when the line after the last one would start below
                    // the box bottom.
                    if (lineY > y + height - lineHeight) {
                        graphics.drawImage(images[IMG_DOWN_ARROW], x + width - 7, y + height - 4, Graphics.LEFT | Graphics.TOP);
                    }
                    if (lineY < y + height - lineHeight) {
                        below = 0;
                    }
                    return below;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After an exception the caller sees 1, as if more text were below.
            return below;
        }
    }

    /**
     * Six items are drawn 13 pixels apart from y 8 at x 35; the chosen one is redrawn in green and
     * marked by an arrow 12 pixels to its left.
     */
    public void drawMainMenu(Graphics graphics) {
        int x = 35;
        int top = 8;
        int lineHeight = 13;
        graphics.drawString("新游戏", x, top + lineHeight * 0, Graphics.LEFT | Graphics.TOP);

        // Without a game in progress the resume item is drawn grey, and the menu logic in run
        // skips it.
        if (level < 1)
            graphics.setColor(COLOR_DISABLED);
        graphics.drawString("返回游戏", x, top + lineHeight * 1, Graphics.LEFT | Graphics.TOP);
        if (level < 1)
            graphics.setColor(COLOR_WHITE);

        graphics.drawString("帮助", x, top + lineHeight * 2, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("排行榜", x, top + lineHeight * 3, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("关于", x, top + lineHeight * 4, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("退出游戏", x, top + lineHeight * 5, Graphics.LEFT | Graphics.TOP);

        int boxWidth = 100;
        int boxHeight = 15;
        // The arrow follows menuIndex, 2 pixels below the top of the item row.
        graphics.drawImage(images[IMG_ARROW], x - 12, top + lineHeight * menuIndex + 2, Graphics.LEFT | Graphics.TOP);

        graphics.setColor(0x339966);
        // Redrawing the chosen item over itself in green highlights it, including the resume item
        // over its grey text.
        switch(menuIndex) {
            case 0:
                graphics.drawString("新游戏", x, top + lineHeight * 0, Graphics.LEFT | Graphics.TOP);
                break;

            case 1:
                graphics.drawString("返回游戏", x, top + lineHeight * 1, Graphics.LEFT | Graphics.TOP);
                break;

            case 2:
                graphics.drawString("帮助", x, top + lineHeight * 2, Graphics.LEFT | Graphics.TOP);
                break;

            case 3:
                graphics.drawString("排行榜", x, top + lineHeight * 3, Graphics.LEFT | Graphics.TOP);
                break;

            case 4:
                graphics.drawString("关于", x, top + lineHeight * 4, Graphics.LEFT | Graphics.TOP);
                break;

            case 5:
                graphics.drawString("退出游戏", x, top + lineHeight * 5, Graphics.LEFT | Graphics.TOP);
                break;
        }
    }

}
