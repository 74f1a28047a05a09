import javax.microedition.lcdui.Graphics;

/**
 * A labelled value, or a panel of them drawn over the game. The auction panel
 * (GameScreen.mainMenu) is one: item 0 is the item put up (its value the stack's size), items 3
 * and 4 the start price and the buyout in copper (1 gold = 100 silver = 10000 copper), which the
 * auction form (ActionForm mode 15) sets. Fire opens that form, the left soft key puts the item
 * up, the right soft key closes the panel.
 */
final class Widget implements Screen {
	String label;
	int value;
	private Widget[] items;
	private GameScreen game;

	Widget(String label, int value) {
		this.label = label;
		this.value = value;
	}

	Widget(GameScreen game, Widget[] items) {
		this.game = game;
		this.items = items;
	}

	Object getItem(byte index) {
		return this.items[index];
	}

	/** A copper amount as gold, silver and copper, e.g. 10203 as "1V 2B 3Đ". */
	static String money(int copper) {
		return (copper / 10000) + "V " + (copper / 100 % 100) + "B " + (copper % 100) + "\u0110";
	}

	/** The item, then quantity and duration as the form left them, then both prices. */
	public void paint(Graphics g) {
		String[] auction = this.game.gameState.auctionFields;
		String[] rows = {this.items[0].label,
				this.items[1].label + ": " + (auction[7] == null ? "" : auction[7]),
				this.items[2].label + ": " + (auction[6] == null ? "" : auction[6]),
				this.items[3].label + ": " + money(this.items[3].value),
				this.items[4].label + ": " + money(this.items[4].value)};
		int top = 100;
		g.setColor(0x121212);
		g.fillRect(20, top, 200, rows.length * GameData.fontHeight + 8);
		g.setColor(0x7A654A);
		g.drawRect(20, top, 199, rows.length * GameData.fontHeight + 7);
		for (int i = 0; i < rows.length; i++) {
			ScreenUtils.drawCharsText(rows[i], 26, top + 4 + i * GameData.fontHeight, GameData.textAnchor, 0xFFFFFF, g);
		}
	}

	public void handleKey(int key) {
		if (key == -5) {
			this.game.openForm(15, this.items[0].label, this.items[0].value);
		} else if (key == -6) {
			this.game.gameState.sendAuction(this.items[0].label, this.items[3].value, this.items[4].value);
		} else if (key == -7) {
			this.game.mainMenu = null;
			ScreenManager.current = null;
		}
	}
}
