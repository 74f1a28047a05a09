/*
 * Draws one list row: an optional highlight bar, then a read or unread icon and expiry text at the
 * right edge, an optional copy icon, and the holder name in a colour picked from state. The static
 * block cuts the icons once from one shared image, and every row uses them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class ListItemView {
	
	/*
		* Mail Box
		*/
	private int highlightColor = 0x764E00;						// Grid item highlight color.
	private int width = 240;									// Item width.
	
	int index = 0;												// Item index
	int state = -1;												// Mail state.		
	String holderName = "[H\u00ea\u0323] Kh\u00f4ng th\u00f4ng tin";
	String expiry = "00/00";
	boolean showIcon = true;									// Draw copy icon?
	boolean read = false;									// Mail has read?
	private Image activeIcon;
	private Image currentIcon;													// Active icon.
	static Image copyIcon;
	private static Image emailIconRead;
	private static Image emailIconUnread;
	static Image deleteIcon;
	private int textColor = 0;									// Item text color.
	private static int warnColor = 0xFFFF00;
	private static int alertColor = -1;
	private static int normalColor = 0xFFFFFF;
	
	
	/**
	 * Order matters: drawEmailIcon sets currentIcon and drawText sets textColor, and drawExpiry
	 * reads both, so it runs last; right-side items are placed from width, not _x.
	 */
	final void paint(final Graphics g, int _x, int _y, boolean _hl) {
		if(_hl)
			drawSelect(g, _x, _y);
		drawEmailIcon(g, width, _y);
		if(showIcon) drawCopyDeleteIcon(g, (width - 2), (_y + 5));
		drawText(g, _x, _y);
		drawExpiry(g, width, _y);
	}
	
	private void drawSelect(final Graphics g, final int _x, final int _y) {
		g.setColor(highlightColor);
		g.fillRect((_x + 5), (_y), (width - 10), GameData.rowHeight);
	}
	
	private void drawText(final Graphics g, final int _x, final int _y) {
		if(state == 4) {
			textColor = warnColor;
		} else if (state == 5) {
			textColor = alertColor;
		} else {
			textColor = normalColor;
		}
		
		g.setClip(_x, _y, 158, 23);
		// Names over 7 characters are cut to 7 plus two dots, e.g. abcdefghij becomes abcdefg..;
		// the clip is then reset to the full 240 by 320 screen.
		if(holderName.length() > 7)
			ScreenUtils.drawCharsText(new StringBuffer(String.valueOf(holderName.substring(0, 7))).append("..").toString(), (_x + 3), _y, 0, textColor, g);
		else
			ScreenUtils.drawCharsText(holderName, (_x + 3), _y, 0, textColor, g);
		g.setClip(0, 0, 240, 320);
	}
	
	private void drawEmailIcon(final Graphics g, final int _x, final int _y) {
		if(read) currentIcon = emailIconRead;
		else currentIcon = emailIconUnread;
		// With width 240 and an 8-pixel icon: x = 240 - 8 - 7 = 225, 3 pixels below the row top.
		g.drawImage(currentIcon, (_x - currentIcon.getWidth() - 7), (_y + 3), 0);
	}
	
	private void drawExpiry(final Graphics g, final int _x, final int _y) {
		// Right-anchored at 240 - 8 - 10 = 222 for an 8-pixel icon, just left of it.
		ScreenUtils.drawCharsText(expiry, (_x - currentIcon.getWidth() - 10), _y, GameData.rightAnchor, textColor, g);
	}
	
	private void drawCopyDeleteIcon(final Graphics g, final int _x, final int _y) {
		activeIcon = copyIcon;
		g.drawImage(activeIcon, (_x), (_y), GameData.rightAnchor);
	}
	
	static {
		// Four 8 by 8 icons sit side by side at x = 0, 8, 16 and 24.
		Image bg = ScreenUtils.loadImage("/ui/email_icon.png");
		emailIconRead = Image.createImage(bg, 0, 0, 8, 8, Sprite.TRANS_NONE);
		emailIconUnread = Image.createImage(bg, 8, 0, 8, 8, Sprite.TRANS_NONE);
		copyIcon = Image.createImage(bg, 16, 0, 8, 8, Sprite.TRANS_NONE);
		deleteIcon = Image.createImage(bg, 24, 0, 8, 8, Sprite.TRANS_NONE);
	}
}
