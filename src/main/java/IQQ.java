import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class IQQ extends MIDlet{

	private static IQQ instance;

	private static SplashCanvas splash;

	public static GameCanvas game;

	public static Display display;

	public IQQ() {
		instance = this;
		display = Display.getDisplay(this);
	}

	public void startApp() {
		// The host makes the MIDlet current only once its constructor has returned, and the splash
		// loads its first image at once, so the splash starts here, the first time only.
		if (splash == null) {
			splash = new SplashCanvas(instance);
			display.setCurrent(splash);
		}
	}

	public void initGame() {
		game = new GameCanvas(instance);
	}

	public void showGame() {
		// Runs after the splash has dropped its image reference, so that memory can be reclaimed
		// before the game starts.
		System.gc();
		display.setCurrent(game);
		game.startGame();
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
	}

	public static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

}
