/*
 * Shows the logo full screen on its own thread, then starts the midlet's normal flow.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashCanvas extends GameCanvas implements Runnable {

	private boolean running = false;
	private int frame = 0;
	private Image logo = null;
	private GameMIDlet midlet;
	private Graphics graphics;

	protected SplashCanvas(GameMIDlet midlet) {
		super(false);
		this.setFullScreenMode(true);
		this.midlet = midlet;
		// The logo is always null here, so it is loaded on every construction.
		if (this.logo == null) {
			this.logo = ScreenUtils.loadImage("/logo.png");
		}

		this.graphics = this.getGraphics();
		this.running = true;
		(new Thread(this)).start();
	}

	/**
	 * Each pass paints a black 240 by 320 screen with the logo centred horizontally, anchor 17
	 * being HCENTER | TOP.
	 */
	public final void run() {
		while (this.running) {
			long time = ScreenUtils.currentTimeMillis();
			if (this.frame < 20) {
				if (this.running) {
					this.graphics.setColor(0);
					this.graphics.fillRect(0, 0, 240, 320);
					this.graphics.drawImage(this.logo, 120, 140, 17);
					this.flushGraphics();
				}
				this.frame++;
				// The splash stops after its first frame: running becomes false, so the loop ends
				// after this pass's wait.
				if (this.frame == 1) { // end of splash
					this.running = false;
					midlet.normalStart();
					this.logo = null;
				}
			}

			time = ScreenUtils.currentTimeMillis() - time;
			// Keeps each pass to at least 100 ms by waiting for the rest of that time.
			try {
				if (time < 100L) {
					synchronized (this) {
						this.wait(100L - time);
					}
				} else {
					Thread.yield();
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
