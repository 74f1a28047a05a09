import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The in-game canvas. Like MainCanvas it runs its own frame loop at about 10 frames a second:
 * each frame hands the session's waiting replies on, gives the last key pressed to what is active
 * and paints it. Before the game is entered that is the character screen, which hands keys to the
 * text editor itself; once playing, the screen in ScreenManager.current. It also holds
 * what the item panels (ItemGrid, ListEntry) call: the frame counter, the key hand-over of an
 * opened panel and the drawing of item cells and popups. Cells are 20 x 20 pixels with 16 x 16
 * icons; icon n is the n-th 16-pixel cell of GameData.outfitPosImage.
 */
public class GameScreen extends GameCanvas implements Runnable {

	/** Frames drawn so far; panels blink on it. */
	static int frameCount = 0;
	/** Id of the panel whose key waits in panelKey, or -1 when none waits. */
	static byte keyPanel = -1;
	static int panelKey;
	/** In this mode the item popup stays up instead of showing for 40 frames after a key. */
	boolean specialMode = false;
	/** Code of the in-game screen shown; 0 is the world with nothing over it. */
	int state;
	/**
	 * Set by the sign-in reply: 0 when deleting a character asks for the word "delete", otherwise
	 * the account has a high password, which is asked for instead.
	 */
	byte attributeMap = 0;
	private GameSession session;
	private Graphics graphics;
	/** -1000 means no key waits; written by the event thread, read by the frame loop. */
	private volatile int keyCode = -1000;
	private volatile boolean running = true;

	GameScreen(GameSession session) {
		super(false);
		((Canvas)this).setFullScreenMode(true);
		this.session = session;
		this.graphics = this.getGraphics();
		new Thread(this).start();
	}

	public final void run() {
		while (this.running) {
			long startTime = System.currentTimeMillis();
			++frameCount;
			++GameSession.instanceCount;
			this.session.dispatch();
			int key = this.keyCode;
			this.keyCode = -1000;
			CharacterSelectScreen characters = this.session.characterScreen;
			if (key != -1000) {
				if (characters != null) {
					characters.onKey(key);
				} else if (this.session.hasError) {
					this.session.hasError = false;
				} else if (ScreenManager.current != null) {
					ScreenManager.current.handleKey(key);
				}
			}
			Graphics g = this.graphics;
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			if (characters != null) {
				characters.paint(g);
			} else {
				if (ScreenManager.current != null) {
					ScreenManager.current.paint(g);
				}
				if (this.session.hasError) {
					ScreenUtils.drawDialogButtons(g, this.session.errorMessage, (byte)1);
				}
			}
			this.flushGraphics();
			long elapsed = System.currentTimeMillis() - startTime;
			try {
				if (elapsed < 100L) {
					Thread.sleep(100L - elapsed);
				} else {
					Thread.yield();
				}
			} catch (InterruptedException e) {
			}
		}
	}

	public final void keyPressed(int keyCode) {
		this.keyCode = keyCode;
	}

	/**
	 * The character screen is done: the canvas shows the game in its playing state, state 0.
	 */
	void enterGame() {
		this.session.characterScreen = null;
		ScreenManager.current = null;
		this.state = 0;
		Display.getDisplay(GameMIDlet.getInstance()).setCurrent(this);
	}

	/** Ends the frame loop. */
	void stop() {
		this.running = false;
	}

	/**
	 * An opened panel (ListEntry) hands on the keys it does not use; the game's update acts on
	 * keyPanel and panelKey and then sets keyPanel back to -1.
	 */
	static void forwardKey(byte panelId, int key) {
		keyPanel = panelId;
		panelKey = key;
	}

	static void drawItemIcon(int x, int y, byte icon, Graphics g) {
		if (GameData.outfitPosImage == null) {
			GameData.loadOutfitPos(true);
		}
		ScreenUtils.drawImageClipped(GameData.outfitPosImage, x, y, icon << 4, 0, 16, 16, g);
	}

	/**
	 * Text in a dark box whose top-left corner is (x, y), moved left so that it stays on the
	 * 240-pixel screen.
	 */
	static void drawPopup(String text, int x, int y, Graphics g, int color) {
		int boxWidth = ScreenUtils.stringWidth(text) + 6;
		int boxHeight = GameData.fontHeight + 4;
		if (x + boxWidth > 240) {
			x = 240 - boxWidth;
		}
		g.setColor(0x121212);
		g.fillRect(x, y, boxWidth, boxHeight);
		g.setColor(0x7A654A);
		g.drawRect(x, y, boxWidth - 1, boxHeight - 1);
		ScreenUtils.drawCharsText(text, x + 3, y + 2, GameData.textAnchor, color, g);
	}

	boolean isSpecialMode() {
		return this.specialMode;
	}

	/**
	 * The item's icon is that of its equipment slot; a disabled item gets a grey cross over it.
	 */
	void drawItem(int x, int y, Graphics g, ItemInfo item) {
		drawItemIcon(x, y, item.slot, g);
		if (!item.enabled) {
			g.setColor(0x888888);
			g.drawLine(x, y, x + 15, y + 15);
			g.drawLine(x + 15, y, x, y + 15);
		}
	}

	void drawEmptySlot(int x, int y, Graphics g) {
		g.setColor(0x121212);
		g.fillRect(x + 1, y + 1, 18, 18);
		g.setColor(0x7A654A);
		g.drawRect(x + 1, y + 1, 17, 17);
	}

	/**
	 * A place past the last cell, shown when the grid draws blanks: an outline only.
	 */
	void drawHighlightSlot(int x, int y, Graphics g) {
		g.setColor(0x2B2C33);
		g.drawRect(x + 1, y + 1, 17, 17);
	}

	/**
	 * The item's full name in its popup; ItemGrid calls it for empty cells too (item null), and
	 * then nothing is drawn.
	 */
	void drawItemPopup(ItemInfo item, int x, int y, Graphics g) {
		if (item != null) {
			drawPopup(item.getFullName(), x, y, g, item.enabled ? 0xFFFFFF : 0x888888);
		}
	}

	// World view and the server's menu

	// Item panels

	// Chat, social, guild and mail

	// Market, money and account security

	// NPC dialog, server forms and gift code

	// Top-up

	// New-player tutorial
}
