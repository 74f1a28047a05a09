import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The in-game canvas. Like MainCanvas it runs its own frame loop at about 10 frames a second:
 * each frame hands the session's waiting replies on, gives the last key pressed to what is active
 * and paints it. Before the game is entered that is the character screen, which hands keys to the
 * text editor itself; once playing, the world view (the map, the units near the player, walked
 * over with the arrow keys) with, over it, the server's menu, the screen in
 * ScreenManager.current and the layers dialog and tutorial (see run). It also holds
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
	 * Code of the screen opened by showScreen (11 the server's menu, 17, 23, 30 the item panels,
	 * ...), 0 when the world has nothing over it.
	 */
	int screenCode;
	/** The page shown inside screen screenCode (in the item panels: 3 the bag, 53, ...). */
	int panelPage;
	/** The tab of the item panels shown. */
	int activeTab;
	/** The cursor's place in the screen shown, as its owner counts it. */
	int cursorIndex;
	/**
	 * Set by the sign-in reply: 0 when deleting a character asks for the word "delete", otherwise
	 * the account has a high password, which is asked for instead.
	 */
	byte securityMode = 0;
	GameSession gameState;
	/** The menu shown (screen 11); menuController hands it the keys and reads its choice. */
	Menu menu;
	MenuController menuController;
	/**
	 * The NPC dialog and the new-player tutorial, run over the screens while set: each frame the
	 * loop calls tutorial.update then dialog.update, gives a real key first to
	 * tutorial.filterKey, then to dialog.filterKey, then to the screens below, and paints dialog
	 * then tutorial over them.
	 */
	Overlay dialog;
	Overlay tutorial;
	/** The in-game screens that showScreen and showPopup open, by code (Integer to Screen). */
	java.util.Hashtable screens = new java.util.Hashtable();
	/** The second argument of the last showScreen or showPopup, for the screen it opened. */
	boolean screenOption;
	private Graphics graphics;
	/** -1000 means no key waits; written by the event thread, read by the frame loop. */
	private volatile int keyCode = -1000;
	private volatile boolean running = true;

	GameScreen(GameSession session) {
		super(false);
		this.setFullScreenMode(true);
		this.gameState = session;
		this.graphics = this.getGraphics();
		new Thread(this).start();
	}

	/**
	 * Each frame: the waiting replies, the per-frame update of the layers over the screens, the
	 * last key pressed, then the paint. Until the game is entered the character screen
	 * takes keys and paint alone.
	 */
	public final void run() {
		while (this.running) {
			long startTime = System.currentTimeMillis();
			++frameCount;
			++GameSession.frameCount;
			this.gameState.dispatch();
			CharacterSelectScreen characters = this.gameState.characterScreen;
			if (characters == null) {
				if (this.tutorial != null) {
					this.tutorial.update();
				}
				if (this.dialog != null) {
					this.dialog.update();
				}
			}
			int key = this.keyCode;
			this.keyCode = -1000;
			if (key != -1000) {
				if (characters != null) {
					characters.onKey(key);
				} else if (this.gameState.hasMessage) {
					this.gameState.hasMessage = false;
				} else {
					if (this.tutorial != null) {
						key = this.tutorial.filterKey(key);
					}
					if (key != -1000 && this.dialog != null) {
						key = this.dialog.filterKey(key);
					}
					if (key != -1000) {
						this.handleKey(key);
					}
				}
			}
			Graphics g = this.graphics;
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			if (characters != null) {
				characters.paint(g);
			} else {
				this.paintWorld(g);
				if (this.menu != null) {
					this.menu.paint(g);
				}
				if (ScreenManager.current != null) {
					ScreenManager.current.paint(g);
				}
				if (this.dialog != null) {
					this.dialog.paint(g);
				}
				if (this.tutorial != null) {
					this.tutorial.paint(g);
				}
				if (this.gameState.hasMessage) {
					ScreenUtils.drawDialogButtons(g, this.gameState.messageText, (byte)1);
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
	 * A key for the screens under the dialog and the tutorial, real or pressed by the canvas
	 * itself: the screen in ScreenManager.current takes it, else the open menu, else the world.
	 */
	final void handleKey(int key) {
		if (ScreenManager.current != null) {
			ScreenManager.current.handleKey(key);
		} else if (this.menu != null && this.menuController != null) {
			this.menuController.onKey(key);
			// a mode-3 menu stays up while keepMenu is set; its items' flag bits clear it
			if (this.menuController.mode == 3 && !this.gameState.keepMenu) {
				this.showScreen((byte)11, false);
			}
		} else {
			this.worldKey(key);
		}
	}

	/** The left soft key (-6, "Xác nhận"), as if pressed. */
	void pressSoftLeft() {
		this.handleKey(-6);
	}

	/**
	 * The left soft key (-6, "Xác nhận"), as if pressed: DialogController's scripts press it
	 * where their lines say "Ấn phím trái" (press the left key).
	 */
	void pressConfirm() {
		this.handleKey(-6);
	}

	/**
	 * Steps the cursor of the list shown one row on, as the down key does: DialogController's
	 * scripts press it to walk a list to an entry (skipUntil) or a panel's cursor to a place.
	 */
	void stepCursorDown() {
		this.handleKey(-2);
	}

	void pressUpKey() {
		this.handleKey(-1);
	}

	void pressDownKey() {
		this.handleKey(-2);
	}

	void pressLeftKey() {
		this.handleKey(-3);
	}

	void pressRightKey() {
		this.handleKey(-4);
	}

	/** Key 1 (Canvas.KEY_NUM1). */
	void pressKey1() {
		this.handleKey(Canvas.KEY_NUM1);
	}

	/** Steps the cursor down times times; every caller passes press true, false presses none. */
	void repeatStepCursorDown(boolean press, int times) {
		if (press) {
			for (int i = 0; i < times; i++) {
				this.stepCursorDown();
			}
		}
	}

	/**
	 * The character screen is done: the canvas shows the game in its playing state, state 0.
	 */
	void enterGame() {
		this.gameState.characterScreen = null;
		ScreenManager.current = null;
		this.state = 0;
		this.screenCode = 0;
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
	 * The item's icon is that of its equipment slot, with the count of a stack of more than one; a
	 * disabled item gets a grey cross over it.
	 */
	void drawItem(int x, int y, Graphics g, ItemInfo item) {
		drawItemIcon(x, y, item.slot, g);
		if (item.count > 1) {
			ScreenUtils.drawCharsText(String.valueOf(item.count), x + 17, y + 16 - GameData.fontHeight, GameData.rightAnchor, 0xFFFF00, g);
		}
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
	void drawBlankSlot(int x, int y, Graphics g) {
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

	/** The map with its objects and the units near the player; the session's world. */
	WorldView world;
	/** Label of the last menu choice sent, in modes 0 and 1 (MenuController). */
	String caption;
	String rangeCaption;
	/** The action of the last mode-1 choice. */
	int rangeAction;
	/** The server's answer to the last menu choice, shown under caption until the next key. */
	String answerText;
	/** Pixels the player moves on one arrow key. */
	static final int STEP = 8;

	/** Back from a Form: the canvas is shown again and takes the keys. */
	void resume() {
		this.active = true;
		Display.getDisplay(GameMIDlet.getInstance()).setCurrent(this);
	}

	/**
	 * Shows text in an Alert for time milliseconds over what is shown (a Form of the game), which
	 * then comes back.
	 */
	void showAlert(String text, int time) {
		Display display = Display.getDisplay(GameMIDlet.getInstance());
		Alert alert = new Alert(null, text, null, AlertType.INFO);
		alert.setTimeout(time);
		display.setCurrent(alert, display.getCurrent());
	}

	/**
	 * open true shows screen code: screenCode becomes code, 11 is the server's menu of
	 * menuController, any other code the Screen put in screens under it (none: the world).
	 * open false closes it: the world with nothing over it, screenCode 0.
	 */
	void showScreen(byte code, boolean open) {
		if (open && code == 3) {
			// screen 3 is the bag of the item panels (panelPage 3, as openBag opens it)
			this.openBag();
			return;
		}
		this.menu = null;
		ScreenManager.current = null;
		if (open) {
			this.screenCode = code;
			if (code == 11 && this.menuController != null) {
				this.menuController.rebuildMenu();
			} else {
				ScreenManager.current = (Screen) this.screens.get(new Integer(code));
			}
		} else {
			this.screenCode = 0;
		}
	}

	/**
	 * A popup over the screen shown: the Screen put in screens under code becomes
	 * ScreenManager.current; option waits in screenOption for it.
	 */
	void showPopup(byte code, boolean option) {
		this.screenOption = option;
		ScreenManager.current = (Screen) this.screens.get(new Integer(code));
	}

	/**
	 * Mode-2 menu action 3: the chat popup, screen 10 in screens (chat's own screen), in place of
	 * the menu.
	 */
	void openChat() {
		this.showScreen((byte)11, false);
		this.showPopup((byte)10, false);
	}

	/**
	 * Keys that reach the world: the arrows walk, fire talks to a unit near the player, the left
	 * soft key asks for the server's menu.
	 */
	private void worldKey(int key) {
		if (this.answerText != null) {
			this.answerText = null;
			return;
		}
		PlayerData player = this.gameState.player;
		if (key == -6) {
			this.gameState.sendMenuRequest();
		} else if (key == -5 && player != null && this.world != null) {
			// fire talks to the first unit within the player's range; unit i is the server's NPC i + 1
			for (int i = 0; i < this.world.units.size(); i++) {
				Unit unit = (Unit) this.world.units.elementAt(i);
				if (ScreenUtils.isWithinRadius(unit.posX, unit.posY, player.posX, player.posY, player.range)) {
					this.gameState.talkTo(i + 1);
					break;
				}
			}
		} else if (key >= -4 && key <= -1 && player != null && this.world != null) {
			int dx = key == -3 ? -STEP : key == -4 ? STEP : 0;
			int dy = key == -1 ? -STEP : key == -2 ? STEP : 0;
			// the player stays on the map
			int x = Math.max(0, Math.min(player.posX + dx, this.world.mapWidth() - 1));
			int y = Math.max(0, Math.min(player.posY + dy, this.world.mapHeight() - 1));
			player.direction = ScreenUtils.directionOf(dx, dy);
			player.animIndex++;
			if (x != player.posX || y != player.posY) {
				player.posX = x;
				player.posY = y;
				this.world.centerOn(x, y);
				this.gameState.sendMove(x, y);
			}
		}
	}

	/**
	 * The map, then the units near the player by their feet (the player among them), each with
	 * its name over it; then the answer to the last menu choice.
	 */
	private void paintWorld(Graphics g) {
		if (this.world != null) {
			this.world.paint(g);
			java.util.Enumeration e = this.world.units.elements();
			while (e.hasMoreElements()) {
				this.paintUnit(g, (Unit) e.nextElement());
			}
			if (this.gameState.player != null) {
				this.paintUnit(g, this.gameState.player);
			}
		}
		if (this.answerText != null) {
			String title = this.caption != null ? this.caption : "";
			ScreenUtils.drawDialogButtons(g, title + ": " + this.answerText, (byte)1);
		}
	}

	private void paintUnit(Graphics g, Unit unit) {
		int x = unit.posX - this.world.cameraX;
		int y = unit.posY - this.world.cameraY;
		unit.view.draw(g, x, y);
		ScreenUtils.drawCharsText(unit.view.getName(), x, y - 40, GameData.centerAnchor, 0xFFFFFF, g);
	}

	// Item panels
	/** The item panels while they are open (screenCode 30), else null. */
	ItemPanel itemPanel;

	/** Tab i of the open item panels: a ListEntry holding the tab's grid, list or table. */
	ListEntry getPanelAt(int i) {
		return this.itemPanel.tab(i);
	}

	/**
	 * Opens the item panels (screen 30) on the bag, panelPage 3, tab 0. The items reply (150, asked
	 * for by the menu's "H\u00e0nh trang") opens them.
	 */
	void openItemPanel() {
		this.panelPage = 3;
		this.activeTab = 0;
		this.itemPanel = new ItemPanel(this);
		this.itemPanel.refresh();
		this.screens.put(new Integer(30), this.itemPanel);
		this.showScreen((byte) 30, true);
	}

	/** Closes the item panels: back to the world. */
	void closeItemPanel() {
		this.screens.remove(new Integer(30));
		this.itemPanel = null;
		this.panelPage = 0;
		this.showScreen((byte) 30, false);
	}

	// Chat, social, guild and mail
	/** False while an ActionForm covers the canvas (set by the form). */
	boolean active = true;
	/**
	 * The chat draft that a picker command of the chat form saves before it leaves for a panel,
	 * and that openChat builds the form from again: the text, the recipient, the form's mode and
	 * its channel (ActionForm's sendTarget). itemPickerOpen is set while the item picker is open.
	 */
	static String draftText = "";
	static String draftRecipient = "";
	static int draftMode = 1;
	static byte draftChannel = 3;
	static boolean itemPickerOpen = false;
	/** The id of the private message answered by a mode 2 form. */
	int replyId;
	/** The mail draft that the relation list keeps: title, recipient and body. */
	String mailTitle = "";
	String mailRecipient = "";
	String mailBody = "";
	/** Set while the mail form is open. */
	boolean mailFormOpen;
	/** The player's signature; the hint below stands for "none yet". */
	String signature = "Ba\u0323n co\u0301 th\u00ea\u0309 \u00e2\u0301n phi\u0301m tra\u0323i go\u0323i menu \u0111\u00f4\u0309i ky\u0300 t\u00ean va\u0300 t\u00e2m tra\u0323ng";
	/** The picker a chat form left for: 0 emoticons, 1 items, 2 magic items; -1 none. */
	int panelMode = -1;
	/** The chat popup (screen 10 of showPopup): the chat lines and the channels to write on. */
	ChatScreen chatScreen = new ChatScreen(this);

	/** A sent chat line or a mail is done with: the draft is dropped. */
	static void clearDraft() {
		draftText = "";
		draftRecipient = "";
		draftMode = 1;
		itemPickerOpen = false;
	}

	/**
	 * Opens the ActionForm of mode over the canvas, built the way the mode needs: text is the
	 * recipient of the chat forms (1, 2, 11) or the item named by the market forms, target the
	 * chat channel (mode 1), the answered message (mode 2), the stack size (mode 18) or the merge
	 * fix (mode 36). The guest registration form (16) waits for the server's guest values, and
	 * the auction (15) opens its panel first; the form comes back through resume().
	 */
	void openForm(int mode, String text, int target) {
		ActionForm form;
		if (mode == 16) {
			this.gameState.requestGuestValues();
			return;
		}
		if (mode == 9 || mode == 15 || mode == 28 || mode == 29 || mode == 33) {
			if (mode == 15 && this.mainMenu == null) {
				this.openSalePanel(text, target);
			}
			if (mode == 28) {
				this.gameState.requestWallet();
			}
			form = new ActionForm(text, this, mode);
		} else if (mode == 18) {
			form = new ActionForm(text, this, mode, target);
		} else {
			if (mode == 2) {
				this.replyId = target;
			} else if (mode == 36) {
				this.mergeFix = target;
			} else if (mode == 8) {
				this.mailFormOpen = true;
			} else if (mode == 10) {
				this.gameState.requestGuildInfo();
			} else if (mode == 32) {
				this.buyItem = text;
			}
			this.gameState.pendingAction = mode;
			form = new ActionForm(mode, false, text, this, target);
		}
		Display.getDisplay(GameMIDlet.getInstance()).setCurrent(form);
	}

	/**
	 * The player's picker: the emoticon picker (0) opens over the game at once; the item picker (1)
	 * and the magic item picker (2) open when the item list that they ask for comes (showPicker).
	 */
	void setPanelMode(int mode) {
		this.panelMode = mode;
		if (mode == 0) {
			ScreenManager.current = this.emoticons;
		}
	}

	/**
	 * The emoticon picker: the faces of GameData.emoticonCodes in rows of 10; the arrows move,
	 * fire picks the one under the cursor for the chat form, the right soft key goes back to the
	 * form without one.
	 */
	private final Screen emoticons = new Screen() {
		int cursor;

		public void paint(Graphics g) {
			g.setColor(0x121212);
			g.fillRect(0, 180, 240, 140);
			for (int i = 0; i < GameData.emoticonCodes.length; i++) {
				int x = 15 + i % 10 * 22;
				int y = 190 + i / 10 * 22;
				g.setColor(i == this.cursor ? 0xFFFF00 : 0x7A654A);
				g.drawRect(x - 4, y - 4, 20, 20);
				// "=NN" is drawn as its face, as in a chat line
				ScreenUtils.drawColoredText(g, GameData.emoticonCodes[i], x, y);
			}
			ScreenUtils.drawSoftKeys("Ch\u1ecdn", "quay l\u1ea1i", g);
		}

		public void handleKey(int key) {
			int n = GameData.emoticonCodes.length;
			if (key == -3 || key == -4) {
				this.cursor = (this.cursor + (key == -3 ? n - 1 : 1)) % n;
			} else if (key == -1 || key == -2) {
				this.cursor = Math.max(0, Math.min(n - 1, this.cursor + (key == -1 ? -10 : 10)));
			} else if (key == -5 || key == -6) {
				returnToChat(this.cursor);
			} else if (key == -7) {
				returnToChat(-1);
			}
		}
	};

	/** The item picker's list: the items of the player's bag, asked for from the server. */
	void requestPickerItems() {
		this.gameState.requestItemList((byte)1, this.gameState.player.playerId, -1);
	}

	/**
	 * The picker's list came (gameState.pickerItems): the item panels open on their list of items
	 * by name (tab 1), which shows it; for the magic item picker (panelMode 2) the tab is named
	 * after them.
	 */
	void showPicker() {
		String[] names = new String[this.gameState.pickerItems.size()];
		this.gameState.pickerItems.copyInto(names);
		this.openItemPanel();
		if (this.panelMode == 2) {
			this.itemPanel.tab(1).label = "Ph\u00e1p b\u1ea3o";
		}
		this.itemPanel.pick(1, names);
	}

	/**
	 * Back from a picker to the chat form that left for it, its draft restored (as ChatScreen
	 * builds it); picked, the place of the emoticon or item picked (-1 none), goes at the end of
	 * the text: the emoticon's code (GameData.emoticonPaths), or for an item "/bag", its bag (1,
	 * or 6 for the magic items) and the place from 01, the hint's form.
	 */
	void returnToChat(int picked) {
		this.closeItemPanel();
		itemPickerOpen = false;
		this.gameState.pickerPending = false;
		if (picked >= 0) {
			draftText = draftText + (this.panelMode == 0 ? GameData.emoticonPaths[picked]
					: "/bag" + (this.panelMode == 2 ? 6 : 1) + (picked < 9 ? "0" : "") + (picked + 1));
		}
		Display.getDisplay(GameMIDlet.getInstance()).setCurrent(new ActionForm(draftMode == 2 ? 2 : 1, true, draftRecipient, this, draftChannel));
	}

	/** Opens the mail list; it shows when the server's list comes. */
	void openMailList() {
		this.gameState.requestMailList();
	}

	// Market, money and account security
	/** Which fix a server merge asks for (ActionForm mode 36): 0 to 5. */
	int mergeFix;
	/** The money a trade offers, in gold, silver and copper ("" for none), as mode 28 set it. */
	String[] tradeMoney = {"", "", ""};
	/** The quantity split off a stack by mode 18. */
	String splitQuantity;
	/** The high password entered with mode 33, this session or before (the key store's). */
	String highPassword = ScreenManager.keyStore.getPassword();
	/** The item the buy-quantity form (mode 32) buys. */
	String buyItem;
	/** The auction panel while it is open (item 3 start price, 4 buyout), else null. */
	Widget mainMenu;

	/** The buy-quantity form's count: the item is bought that many times. */
	void onText(String text) {
		this.gameState.buyItem(this.buyItem, Integer.parseInt(text));
	}

	/**
	 * The market search's matches (gameState.marketItems), labels in the colours of their
	 * qualities: an item's number or fire on it opens the buy-quantity form (mode 32) for it, 0
	 * or the right soft key closes the list.
	 */
	void showMarket(String[] labels, byte[] qualities) {
		final Menu list = new Menu(labels, new String[] {"T\u00ecm th\u1ea5y " + labels.length});
		list.setColorIndices(qualities);
		ScreenManager.current = new Screen() {
			public void paint(Graphics g) {
				list.paint(g);
			}

			public void handleKey(int key) {
				list.handleKey(key);
				int chosen = list.takePendingAction();
				if (chosen != -1) {
					ScreenManager.current = null;
				}
				if (chosen >= 0) {
					openForm(32, ((ItemInfo) gameState.marketItems.elementAt(chosen)).baseName, 0);
				}
			}
		};
	}

	/** Shows the trade's money as mode 28 left it. */
	void refreshGold() {
		this.gameState.showMessage("Ti\u1ec1n giao d\u1ecbch: " + this.tradeMoney[0] + " v\u00e0ng " + this.tradeMoney[1] + " b\u1ea1c " + this.tradeMoney[2] + " \u0111\u1ed3ng");
	}

	/**
	 * The auction panel of an item: its name, the count put up, then the start price and the
	 * buyout that the auction form sets (items 3 and 4). Fire opens the form, the left soft key
	 * puts the item up, the right soft key closes the panel.
	 */
	void openSalePanel(String item, int count) {
		Widget[] items = new Widget[5];
		items[0] = new Widget(item, count);
		items[1] = new Widget("S\u1ed1 l\u01b0\u1ee3ng", count);
		items[2] = new Widget("Th\u1eddi gian", 0);
		items[3] = new Widget("Gi\u00e1 kh\u1edfi \u0111i\u1ec3m", 0);
		items[4] = new Widget("M\u1ed9t gi\u00e1", 0);
		this.mainMenu = new Widget(this, items);
		ScreenManager.current = this.mainMenu;
	}

	// NPC dialog, server forms and gift code

	/** The cursor of screen 17, the NPC's functions: an index into gameState.npcFunctions. */
	static int selectedIndex;

	{
		// screen 17: the NPC's functions in a framed list; up and down move, the fire key and the
		// left soft key choose, the right soft key and key 0 close
		this.screens.put(new Integer(17), new Screen() {
			public void paint(Graphics g) {
				java.util.Vector entries = gameState.npcFunctions;
				String[] labels = new String[entries.size()];
				for (int i = 0; i < labels.length; i++) {
					labels[i] = ((NpcFunction) entries.elementAt(i)).text;
				}
				ScreenUtils.drawChoiceList(g, labels, selectedIndex);
				ScreenUtils.drawSoftKeys("X\u00e1c nh\u1eadn", "quay l\u1ea1i", g);
			}

			public void handleKey(int key) {
				int count = gameState.npcFunctions.size();
				if (key == -1 && count > 0) {
					selectedIndex = (selectedIndex + count - 1) % count;
				} else if (key == -2 && count > 0) {
					selectedIndex = (selectedIndex + 1) % count;
				} else if ((key == -5 || key == -6) && count > 0) {
					chooseFunction((NpcFunction) gameState.npcFunctions.elementAt(selectedIndex));
				} else if (key == -7 || key == Canvas.KEY_NUM0) {
					showScreen((byte) 17, false);
				}
			}
		});
	}

	/**
	 * Runs the NPC dialog as the frame loop's dialog layer until it is done: it keeps every real
	 * key while it shows a line, and lets them through to the screens below while a walkthrough
	 * has handed them to the player (isPassingKeys). Its own presses on the canvas go straight to
	 * handleKey; the next frame's update clears its actionPending.
	 */
	void showDialog(final DialogController controller) {
		this.dialog = new Overlay() {
			public void update() {
				controller.clearActionPending();
				controller.update();
				this.closeIfDone();
			}

			public int filterKey(int key) {
				controller.keyPressed(key);
				this.closeIfDone();
				return controller.isPassingKeys() ? key : -1000;
			}

			public void paint(Graphics g) {
				controller.paint(g);
			}

			private void closeIfDone() {
				if (controller.isDone() && dialog == this) {
					controller.releaseImage();
					dialog = null;
				}
			}
		};
	}

	/**
	 * A function of screen 17: kind "0" opens the gift code form with the argument filled in,
	 * any other kind is sent to the server as an NPC action with the argument.
	 */
	private void chooseFunction(NpcFunction entry) {
		String[] fields = this.gameState.functionFields[entry.row][entry.column];
		this.gameState.chosenFunction = entry;
		this.showScreen((byte) 17, false);
		if (fields[1].equals("0")) {
			Display.getDisplay(GameMIDlet.getInstance()).setCurrent(new GiftcodeForm(this, fields[2]));
		} else {
			this.gameState.sendNpcAction(Byte.parseByte(fields[1]), (short) 0, Integer.parseInt(fields[2]));
		}
	}

	/**
	 * Screen 17 with the functions of the NPC talked to: they are asked from the server, and
	 * screen 17 opens on its reply (305) with the cursor on the first.
	 */
	void showNpcFunctions() {
		this.gameState.requestFunctions(this.gameState.npcId);
	}

	/** Buys item of the NPC's shop; the server answers with a message (301). */
	void applyPurchase(byte item) {
		this.gameState.buy(item);
	}

	/** The NPC's action: kind and its two values go to the server (302), which answers. */
	void delegateAction(byte kind, short a, int b) {
		this.gameState.sendNpcAction(kind, a, b);
	}

	/**
	 * The item panels on the bag (panelPage 3), its items asked for as the menu's "H\u00e0nh trang"
	 * asks; their reply (150) fills the cells.
	 */
	void openBag() {
		this.gameState.send(GameSession.ITEMS);
		this.openItemPanel();
	}

	/** Closes the screens over the world: the world with nothing over it. */
	void resetScreen() {
		this.showScreen((byte) 0, false);
		this.itemPanel = null;
		this.panelPage = 0;
		this.gameState.popupLevels.stage = 0;
	}

	/** The tab of the item panels shown; arrows left and right switch it. */
	int getActiveTab() {
		return this.activeTab;
	}

	/** The cursor back on the first place of the screen shown. */
	void resetCursorToStart() {
		this.setCursorFromIndex((byte) this.activeTab, (byte) 0);
	}

	/**
	 * Tab tab of the open item panels, with the cursor of its grid on place index (cursorIndex);
	 * nothing when the panels are not open.
	 */
	void setCursorFromIndex(byte tab, byte index) {
		if (this.itemPanel == null) {
			return;
		}
		this.activeTab = tab;
		this.cursorIndex = index;
		ItemGrid grid = this.getPanelAt(tab).getGrid(0);
		grid.cursorRow = (byte) (index / grid.columns);
		grid.cursorCol = (byte) (index % grid.columns);
	}

	/** Whether the place under the cursor of the item panels' tab shown holds an item. */
	boolean hasItemAtCursor() {
		if (this.itemPanel == null) {
			return false;
		}
		ItemGrid grid = this.getPanelAt(this.activeTab).getGrid(0);
		int index = grid.cursorRow * grid.columns + grid.cursorCol;
		return grid.cells != null && index < grid.cells.length && grid.cells[index] != null;
	}

	/** What the menu's action 8 does: screen 23, the server's page. */
	void openServerPage() {
		this.showScreen((byte) 23, true);
		this.gameState.serverPage.activate();
	}

	/** The item panels on their page 15 (panelPage). */
	void openPanelPage15() {
		this.openBag();
		this.panelPage = 15;
	}

	/** The item panels on their page 22 (panelPage). */
	void openPanelPage22() {
		this.openBag();
		this.panelPage = 22;
	}

	// Top-up

	// New-player tutorial

	{
		// the tutorial layer: on the first frame with the entered character's world, a character
		// just created starts the tutorial (GameSession.startTutorial), which then runs here until
		// it is idle (state 2); without one, or once it has ended, the layer goes
		this.tutorial = new Overlay() {
			public void update() {
				TutorialController t = gameState.tutorial;
				if (t == null) {
					if (gameState.world != null) {
						if (CharacterSelectScreen.roleCreated) {
							gameState.startTutorial();
						} else {
							tutorial = null;
						}
					}
					return;
				}
				gameState.dialogShown = dialog != null;
				t.update(gameState);
				if (t.state == 2) {
					gameState.tutorial = null;
					tutorial = null;
				}
			}

			public int filterKey(int key) {
				TutorialController t = gameState.tutorial;
				return t == null ? key : t.filterKey(key, gameState);
			}

			public void paint(Graphics g) {
				TutorialController t = gameState.tutorial;
				if (t != null) {
					paintGuide(g, gameState.player);
					t.paint(g, gameState);
				}
			}
		};
	}

	/**
	 * The hint that the tutorial gives through the player's guide (guideState 1): its text in
	 * boxes over the player's name, one wrapped line each.
	 */
	private void paintGuide(Graphics g, Unit unit) {
		if (unit.guideState != 1 || unit.guideText == null) {
			return;
		}
		String[] lines = ScreenUtils.wrapText(unit.guideText, 200);
		int x = unit.posX - this.world.cameraX - 100;
		int y = unit.posY - this.world.cameraY - 44 - lines.length * (GameData.fontHeight + 4);
		for (int i = 0; i < lines.length; i++) {
			drawPopup(lines[i], x < 0 ? 0 : x, y + i * (GameData.fontHeight + 4), g, 0xFFFF00);
		}
	}
}
