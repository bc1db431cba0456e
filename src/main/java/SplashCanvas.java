import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {

	private IQQ midlet;

	/**
	 * Splash phase: a new image is loaded at phases 0, 2 and 4; each phase
	 * lasts ten 50 ms ticks. The game is shown once phase 6 is reached.
	 */
	private static volatile int phase;

	private static boolean done = false;

	private static Image image;

	private static int backgroundColor = 0xffffff;

	private int height = getHeight();

	private int width = getWidth();

	private int imageX, imageY;

	private Thread worker;

	public SplashCanvas(IQQ midlet) {
		this.midlet = midlet;
		phase = 0;
		worker = new Thread(this);
		worker.start();
	}

	public void paint(Graphics g) {
		try {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, width, height);
			if (!done)
				g.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
		}
	}

	public void run() {
		try {
			int counter = 0;
			loadPhaseImage();
			while (!done) {
				counter++;
				Thread.sleep(50);
				// Runs once: after the game is created, phase moves to 5 at once, and the next
				// counter rollover reaches 6.
				if (phase == 4) {// create the game while the title is shown
					loadPhaseImage();
					midlet.initGame();
					phase++;
				}
				if (counter == 10) {
					phase++;
					counter = 0;
					loadPhaseImage();
				}
				if (phase >= 6) {
					done = true;
					// Released so the garbage collection in showGame can free it.
					image = null;
					midlet.showGame();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadPhaseImage() {
		try {
			switch (phase) {
			case 0:
				image = Image.createImage("/res/bbx.png");
				break;
			case 2:
				image = Image.createImage("/res/lt.png");
				break;
			case 4:
				image = Image.createImage("/res/title.png");
				break;
			}
			// Centres the image, e.g. width 176 and a 100-pixel image give imageX 38; odd phases
			// recentre the previous image.
			imageX = (width - image.getWidth()) >> 1;
			imageY = (height - image.getHeight()) >> 1;
			repaint();
		} catch (Exception e) {
		}
	}

	public void keyPressed(int keyCode) {
		// Jumps to the title without resetting counter; once the title is reached, a key changes
		// nothing, so the game is made only once.
		if (phase < 4)
			phase = 4;
	}

}
