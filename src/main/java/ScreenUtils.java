/*
 * Static helpers for a 240×320 MIDP screen: byte and number conversion, string search, replace and
 * split, greedy text wrapping measured with GameData.smallFont, and drawing of framed boxes,
 * dialogs, soft-key bars, digit strips, money amounts with coin icons and inline "=NN" emoticon
 * codes. Wrapped text flows from wrapText into drawCharsText, which most text drawing ends in and
 * which sets the Graphics colour on each call. Emoticon codes are kept whole across wrapped lines
 * by mergeEqualsTokens and turned into image cells by drawColoredText or drawRichText. Pixel
 * effects (tint, grayscale, scale, crop, join) read ARGB arrays with getRGB and rebuild images
 * with createRGBImage. Static fields carry state between frames: loading progress advanced by
 * drawLoading, one scroll offset shared by both scrolling-text methods, drawScrollingLabel's
 * scroll state, and hit rectangles written by drawCenteredDialog; every method that sets a clip
 * restores the full 240×320 clip before returning.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class ScreenUtils {
	/**
	 * Squares of 1 through 16 in ascending order; squareIndex scans it to get the integer square
	 * root of values below 256.
	 */
	private static short[] squareTable = {
		1, 4, 9, 16, 25, 36, 49, 64, 81, 100, 121, 144, 169, 196, 225, 256
	};

	/**
	 * Screen bands on the 320-row display: the header takes rows 0 to 24, the panel drawn by
	 * drawScreenTitle starts at headerHeight and is panelHeight tall, and the footer starts at
	 * footerY and runs footerHeight rows to the bottom edge (293 + 27 = 320).
	 */
	public static short headerHeight = 25;
	private static short footerHeight = 27;
	private static short panelHeight = 269;
	private static short footerY = 293;

	/**
	 * One shared generator, used by randomInt.
	 */
	private static Random random = new Random();
	/**
	 * Loaded lazily by drawLoading; loadingFrameTwo also supplies the progress bar's end caps in
	 * drawProgressBar, so that method expects drawLoading to have run first.
	 */
	static Image loadingFrameOne;
	static Image loadingFrameTwo;
	/**
	 * Width of the progress bar in pixels and the ceiling for loadingProgress, which is counted in
	 * the same pixels.
	 */
	static int loadingMax = 130;
	/**
	 * Not reset here; drawLoading raises it by one every fourth call until it reaches loadingMax.
	 */
	static int loadingProgress = 0;
	/**
	 * Cycles through 1, 2, 3, 0 across drawLoading calls so progress moves only once per four
	 * frames.
	 */
	private static int loadingTick = 0;
	/**
	 * Shared by drawScrollingText and drawScrollingTextClipped: each call moves it 3 px left, so
	 * calling both in one frame moves it 6 px, and each method's restart value then applies to the
	 * other too.
	 */
	private static int scrollOffset = 0;
	/**
	 * Written by drawCenteredDialog as {left, top, right, bottom} of its input field.
	 */
	private static int[] fieldRect = new int[4];
	/**
	 * Two rectangles in the same {left, top, right, bottom} layout as fieldRect, for the dialog's
	 * left and right buttons.
	 */
	private static int[][] buttonRects = new int[2][4];
	/**
	 * scrollCounter, scrollReverse and scrollPosition hold drawScrollingLabel's state between
	 * calls and are shared by every label it draws.
	 */
	private static int scrollCounter = 0;
	private static boolean scrollReverse = false;
	private static int scrollPosition = 0;
	/**
	 * Any parse failure, including null, empty text, non-digits or a value outside the int range,
	 * returns 0, so a failed parse cannot be told apart from a real "0".
	 */
	public static int parseIntOrZero(String value) {
		try
		{
			return Integer.parseInt(value);
		} 
		catch(Exception err)
		{
			return 0;
		}
		
	}
	/**
	 * Reads the first four bytes as a big-endian int and ignores any after them; fewer than four
	 * throws. For example {0x00, 0x00, 0x01, 0x02} gives 258, and the method reverses intToBytes.
	 */
	public static final int bytesToInt(byte[] x) {
		int value = 0;
		value = (x[0] & 0xFF) << 24;
		value |= (x[1] & 0xFF) << 16;
		value |= (x[2] & 0xFF) << 8;
		value |= x[3] & 0xFF;
		return value;
	}

	/**
	 * Packs value big-endian into bytes 0 to 3 and owner into byte 4; 258 with owner 7 gives {0,
	 * 0, 1, 2, 7}. Each byte cast keeps only the low 8 bits, so the sign bits from the shift of
	 * the top byte are dropped.
	 */
	public static final byte[] intToBytes(int value, byte owner) {
		byte[] result = new byte[5];

		result[3] = (byte)(value & 0xFF);
		result[2] = (byte)((value & 0xFF00) >> 8);
		result[1] = (byte)((value & 0xFF0000) >> 16);
		result[0] = (byte)((value & 0xFF000000) >> 24);
		result[4] = owner;

		return result;
	}

	public static final boolean isNull(Object x) {
		if(x == null)
			return true;
		return false;
	}

	/**
	 * Maps codes 0 to 5 to fixed Palette.colors entries; every other code falls back to the same
	 * entry as code 0.
	 */
	public static int getTableValue(byte x) {
		switch(x) {
		case 0: 
			return Palette.colors[2]; 
		case 1: 
			return Palette.colors[7]; 
		case 2: 
			return Palette.colors[15]; 
		case 3: 
			return Palette.colors[16]; 
		case 4: 
			return Palette.colors[12]; 
		case 5: 
			return Palette.colors[1]; 
		}

		return Palette.colors[2];
	}

	/**
	 * With decimals 0, any non-zero flag adds "%". With other decimals, only flag 1 adds it.
	 */
	public static String formatValue(int x, byte decimals, byte flag) {
		String result;

		// decimals 0 prints x as a plain integer; any other count lets ImageDraw.formatNumber
		// build the text from x and decimals.
		if(decimals == 0) {
			if(flag == 0)
				result = String.valueOf(x);
			else
				result = new StringBuffer().append(String.valueOf(x)).append("%").toString();
		} else {
			result = ImageDraw.formatNumber(x, decimals);

			if(flag == 1)
				result = new StringBuffer().append(result).append("%").toString();
		}

		return result;
	}

	/**
	 * Returns a new array one longer, with item at index and the old elements after it shifted
	 * right: item 9 at index 1 of {1, 2} gives {1, 9, 2}. index must lie from 0 to array.length;
	 * outside that range the copy reads past an end of array and throws.
	 */
	public static byte[] insertByte(byte item, byte[] array, int index) {
		int len = array.length + 1;
		byte[] result = new byte[len];

		for(int counter = 0; counter < len; counter++) {
			if(counter != index)
				result[counter] = array[counter < index ? counter : counter - 1];
			else
				result[counter] = item;
		}

		return result;
	}

	/**
	 * Integer.MIN_VALUE has no positive int counterpart, so -x wraps and that value comes back
	 * unchanged.
	 */
	public static int absolute(int x) {
		if(x >= 0)
			return x;
		else
			return -x;
	}

	/**
	 * Compares squared distances so no square root is needed, and a point exactly on the circle
	 * counts as inside: (3, 4) against centre (0, 0) and radius 5 gives 25 <= 25, true.
	 */
	public static boolean isWithinRadius(int x, int y, int posX, int posY, int radius) {
		int varX = x - posX;
		int varY = y - posY;

		if((varX * varX) + (varY * varY) <= (radius * radius))
			return true;
		return false;
	}

	/**
	 * The shorts are widened to int before subtracting, so the differences themselves do not wrap.
	 * Returns the squared distance, not the distance.
	 */
	public static int squaredDistance(short x1, short y1, short x2, short y2) {
		int dx = x1 - x2;
		int dy = y1 - y2;

		return (dx * dx) + (dy * dy);
	}

	/**
	 * Returns the index of the first square greater than item, which for 0 to 255 is the integer
	 * square root: 10 stops at 16 (index 3), 9 also at index 3, 0 at index 0. Values of 256 or
	 * more give 16 and negatives give 0.
	 */
	public static int squareIndex(int item) {
		for(int i = 0; i < 16; i++) {
			if(item < squareTable[i])
				return i;
		}

		return 16;
	}

	/**
	 * Returns null when the resource cannot be read, so callers must check before drawing with it.
	 */
	public static Image loadImage(String filePath) {
		Image imgResult = null;

		try {
			imgResult = Image.createImage(filePath);
		} catch (IOException e) { }

		return imgResult;
	}

	/**
	 * Copies the imgWidth × imgHeight cell at (imgX, imgY) of a sprite sheet to (drawX, drawY),
	 * top-left anchored (20 is TOP|LEFT). A null image, or a cell that would extend past the
	 * image's right or bottom edge, draws nothing and reports nothing.
	 */
	public static final void drawImageClipped(Image image, int drawX, int drawY, int imgX, int imgY, int imgWidth, int imgHeight, Graphics g)
	{
		if(image != null) {
			if(image.getWidth() < imgX+imgWidth)
				return;
			if(image.getHeight() < imgY+imgHeight)
				return;
			ImageDraw.drawRegion(g, image, imgX, imgY, imgWidth, imgHeight, Sprite.TRANS_NONE, drawX, drawY, 20);
		}
	}

	/**
	 * When either array is null the other one is returned itself, not a copy; otherwise the result
	 * holds first's elements followed by second's.
	 */
	public static String[] concatArrays(String[] first, String[] second) {
		String[] retval = null;

		if(first == null && second == null)
			return null;
		else if(first == null)
			return second;
		else if(second == null)
			return first;

		retval = new String [first.length + second.length];

		System.arraycopy(first, 0, retval, 0, first.length);
		System.arraycopy(second, 0, retval, first.length, second.length);

		return retval;
	}

	public static void drawWrappedText(String text, int startX, int startY, int color, Graphics g) {
		// Leaves a margin of startX on both sides of the 240-px screen: startX 10 wraps at 220 px.
		int lineLimit = 240 - (startX << 1);
		String[] lines = wrapText(text, lineLimit);

		g.setColor(color);

		for (byte i = 0; i < lines.length; i++) {
			drawCharsText(lines[i], startX, startY + (i * GameData.fontHeight), GameData.textAnchor, color, g);
		}
	}

	/**
	 * Removes non-overlapping matches from left to right; for example, "aaa" minus "aa" gives "a".
	 * target must not be empty: found equals from on every pass and the loop never ends.
	 */
	public static String removeSubstring(String source, String target)
	{
		StringBuffer buffer = new StringBuffer();
		// With no match the same String object is returned without building a copy.
		if (source.indexOf(target) == -1) {
			return source;
		}
		int from = 0;
		int found = 0;
		// found starts at 0 only so the loop is entered; each pass copies the text between the
		// previous match's end and the next match, then jumps past the match.
		while (found != -1)
		{
			found = source.indexOf(target, from);
			if (found != -1)
			{
				buffer.append(source.substring(from, found));
				from = found + target.length();
			}
		}
		// The tail after the last match, which is empty when the source ends with a match.
		buffer.append(source.substring(from, source.length()));
		return buffer.toString();
	}

	public static String replaceSubstring(String source, String target, String replacement)
	{
		StringBuffer buffer = new StringBuffer();
		if (source.indexOf(target) == -1) {
			return source;
		}
		int from = 0;
		int found = 0;
		// Searching resumes in source after each match, so a replacement that itself contains
		// target is never rescanned: replacing "a" by "aa" in "aa" gives "aaaa".
		while (found != -1) {
			found = source.indexOf(target, from);
			if (found != -1) {
				buffer.append(source.substring(from, found));
				buffer.append(replacement);
				from = found + target.length();
			}
		}
		buffer.append(source.substring(from, source.length()));
		return buffer.toString();
	}

	/**
	 * Applies each emoticonPaths[i] to emoticonCodes[i] pair in array order over the output of the
	 * previous pair, so a later pattern can match text an earlier replacement produced.
	 * emoticonCodes must be at least as long as emoticonPaths.
	 */
	public static String applyReplacements(String text) {
		byte count = (byte)GameData.emoticonPaths.length;
		String str = text;
		for (byte i = 0; i < count; i = (byte)(i + 1)) {
			str = replaceSubstring(str, GameData.emoticonPaths[i], GameData.emoticonCodes[i]);
		}
		return str;
	}

	/**
	 * Moves emoticon codes ("=NN") that were split across two wrapped lines
	 * back onto a single line.
	 */
	public static String[] mergeEqualsTokens(String[] tokens)
	{
		// Tokens are changed in place, and the same array comes back unless a token ends up empty.
		boolean dropLast = false;
		for (int i = 0; i < tokens.length; i++) {
			// Only tokens of two or more characters are checked, so a token that is just "=" is
			// left alone.
			if (tokens[i].length() - 1 > 0)
			{
				// First case, the token ends with '='. If the next token starts with a two-digit
				// code, the '=' moves onto it: ["ab=", "12cd"] becomes ["ab", "=12cd"]. A next
				// token shorter than two characters throws in substring and counts as no code.
				if (tokens[i].charAt(tokens[i].length() - 1) == '=')
				{
					if (i + 1 < tokens.length)
					{
						int code;
						try
						{
							code = Integer.parseInt(tokens[(i + 1)].substring(0, 2));
						}
						catch (Exception err)
						{
							code = -1;
						}
						if ((code >= 0) && (code < 106))
						{
							tokens[i] = tokens[i].substring(0, tokens[i].length() - 1);
							tokens[(i + 1)] = new StringBuffer().append("=").append(tokens[(i + 1)]).toString();
						}
					}
				}
				else if (tokens[i].length() - 2 > 0) {
					// Second case, the token ends with '=' and one digit. The next token's first
					// character completes the code and is moved back: ["ab=1", "2cd"] becomes
					// ["ab=12", "cd"].
					if (tokens[i].charAt(tokens[i].length() - 2) == '=') {
						if (i + 1 < tokens.length)
						{
							int code;
							try
							{
								code = Integer.parseInt(new StringBuffer().append(tokens[i].substring(tokens[i].length() - 1)).append(tokens[(i + 1)].substring(0, 1)).toString());
							}
							catch (Exception err)
							{
								code = -1;
							}
							if ((code >= 0) && (code < 106))
							{
								tokens[i] = new StringBuffer().append(tokens[i]).append(tokens[(i + 1)].substring(0, 1)).toString();
								tokens[(i + 1)] = tokens[(i + 1)].substring(1);
								// When the moved digit was the whole next token, scanning stops
								// and the returned copy leaves out the array's final element.
								if (tokens[(i + 1)].length() <= 0)
								{
									dropLast = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		if (dropLast)
		{
			String[] trimmed = new String[tokens.length - 1];
			System.arraycopy(tokens, 0, trimmed, 0, tokens.length - 1);
			System.gc();
			return trimmed;
		}
		return tokens;
	}

	/**
	 * Draws lines[fromIndex] through lines[toIndex - 1], the first at y and each later one
	 * fontHeight lower, through drawColoredText so "=NN" codes render as icons. Text uses whatever
	 * colour g holds on entry.
	 */
	public static void drawLines(Graphics g, String[] lines, int x, int y, int fromIndex, int toIndex) {
		for (int i = fromIndex; i < toIndex; i++) {
			int lineY = y + ((i - fromIndex) * GameData.fontHeight);
			String line = lines[i];
			drawColoredText(g, line, x, lineY);
		}
	}

	public static void drawColoredText(Graphics g, String text, int x, int y)
	{
		// The marker path runs only when some '=' has at least two characters after it; since the
		// first '=' is the one tested, the else branch covers text whose '=' signs all sit in its
		// last two positions.
		if ((text.indexOf("=") != -1) && 
				(text.indexOf("=") != text.length() - 1) && 
				(text.indexOf("=") != text.length() - 2))
		{
			int segmentStart = 0;
			int drawX = x;
			// Every '=' with two characters after it is tried as a code; a pair that does not
			// parse, or a value outside 0 to 105, stays in the text and is drawn as plain
			// characters with the next segment.
			for (int m = 0; m < text.length(); m++)
				if ((text.charAt(m) == '=') && (m < text.length() - 2))
				{
					int code;
					try
					{
						code = Integer.parseInt(text.substring(m + 1, m + 3));
					}
					catch (NumberFormatException err)
					{
						code = -1;
					}
					if ((code >= 0) && (code < 106))
					{
						String segment = text.substring(segmentStart, m);
						drawCharsText(segment, drawX, y, GameData.textAnchor, g.getColor(), g);
						drawX += GameData.smallFont.stringWidth(segment);
						int row;
						// Codes 0 to 93 index a 16-column grid of face cells: 37 gives row 2,
						// column 5, so the cell at (5 * cellWidth, 2 * cellHeight).
						if (code < 94)
						{
							row = code / 16;
							int column = code % 16;
							drawImageClipped(GameData.faceImages[0], drawX, y, column * GameData.cellWidth, row * GameData.cellHeight, GameData.cellWidth, GameData.cellHeight, g);
						}
						else
						{
							// Codes 94 to 105 pick 12-px cells along the top row of the coin
							// sheet, which is loaded on first use: 96 gives the cell at x 24.
							if (GameData.coinImage == null)
								GameData.loadCoin(true);
							row = code - 94;
							drawImageClipped(GameData.coinImage, drawX, y, row * 12, 0, 12, 12, g);
						}
						// The pen advances by the width of the three characters "=00", not by the
						// icon's width, and the next plain segment starts after the two digits.
						drawX += GameData.smallFont.stringWidth("=00");
						segmentStart = m + 3;
					}
				}
			// Draws whatever text follows the last icon.
			if (segmentStart < text.length())
			{
				String rest = text.substring(segmentStart, text.length());
				drawCharsText(rest, drawX, y, GameData.textAnchor, g.getColor(), g);
			}
		}
		else {
			drawCharsText(text, x, y, GameData.textAnchor, g.getColor(), g);
		}
	}

	/**
	 * Greedy wrapping per character, with no regard for spaces or '\n': each line takes characters
	 * while their summed smallFont widths stay within maxWidth, and the character that overflows
	 * starts the next line. With 6-px characters and maxWidth 20, "abcdefg" gives "abc", "def",
	 * "g". Null gives one line holding a space; "" gives an empty array. No character is dropped,
	 * so the lines joined give str back, which buildTextSegments relies on. maxWidth must be at
	 * least each character's width, or textStartIndex never advances.
	 */
	public static String[] wrapText(String str, int maxWidth)
	{
		int textStartIndex = 0;
		int lineWidth = 0;
		Vector lines = new Vector(2, 1);
		if (str == null)
		{
			return new String[] { " " };
		}
		int length = str.length();
		while (textStartIndex < length)
		{
			boolean lineBreak = false;

			int i = textStartIndex;
			while (i < length)
			{
				char c = str.charAt(i);
				lineWidth = lineWidth + GameData.smallFont.charWidth(c);
				if (lineWidth > maxWidth)
				{
					lines.addElement(str.substring(textStartIndex, i));
					textStartIndex = i;
					lineWidth = 0;
					lineBreak = true;
					break;
				} else
				{
					i++;
				}
			}

			// A line was cut, so scanning starts again from the character that overflowed, with
			// lineWidth already reset.
			if (lineBreak) continue;
			// The rest of the string fits on one line.
			lines.addElement(str.substring(textStartIndex, length));
			textStartIndex = length;
		}

		String[] wrappedLines = new String[lines.size()];
		for (int j = 0; j < lines.size(); j++)
		{
			wrappedLines[j] = ((String)lines.elementAt(j));
		}

		return wrappedLines;
	}

	/**
	 * Each line is centred on x 120, the middle of the 240-px screen, in the colour already set on
	 * g.
	 */
	public static void drawWrappedCentered(int y, int maxWidth, String text, Graphics g) {
		String[] lines = wrapText(text, maxWidth);
		byte lineCount = (byte)lines.length;
		for (byte i = 0; i < lineCount; i = (byte)(i + 1)) {
			drawCharsText(lines[i], 120, y + GameData.fontHeight * i, GameData.centerAnchor, g.getColor(), g);
		}
	}

	/**
	 * Sets g's colour on every call, so that colour stays in effect for later drawing; a null
	 * string draws nothing and leaves the colour as it was.
	 */
	public static void drawCharsText(String str, int x, int y, int anchor, int color, Graphics g)
	{
		if (str == null) {
			return;
		}
		char[] chars = str.toCharArray();
		g.setColor(color);
		g.drawChars(chars, 0, chars.length, x, y, anchor);
	}

	public static void drawWrappedBlock(String text, int x, int y, int maxWidth, int anchor, int style, int color, Graphics g) {
		String[] lines = wrapText(text, maxWidth);
		byte lineCount = (byte)lines.length;
		for (byte i = 0; i < lineCount; i = (byte)(i + 1)) {
			drawCharsText(lines[i], x, y + GameData.fontHeight * i, anchor, color, g);
		}
	}

	/**
	 * Fills a box shifted 4 px right of x, outlines its top and sides in one colour and its bottom
	 * edge in another, then writes text 6 px in from x at the box's top, top-left anchored.
	 */
	public static void drawTitleBox(Graphics g, String text, int x, int y, int width, int height, int borderStyle, int textStyle) {
		g.setColor(GameData.colorDarkGray);
		g.fillRect(x + 4, y + 1, width - 2, height - 2);
		g.setColor(GameData.colorGray);
		g.drawLine(x + 4, y + 1, x + width + 2, y + 1);
		g.drawLine(x + 4, y + 1, x + 4, y + height - 2);
		g.drawLine(x + width + 2, y + 1, x + width + 2, y + height - 2);
		g.setColor(GameData.colorCream);
		g.drawLine(x + 4, y + height - 1, x + width + 2, y + height - 1);
		g.setColor(GameData.colorWhite);
		drawCharsText(text, x + 6, y, 20, g.getColor(), g);
	}

	public static int stringWidth(String text)
	{
		return GameData.smallFont.stringWidth(text);
	}

	/**
	 * When GameData.menuEnabled[0][5] is set, color is taken as ARGB and blended through drawRGB
	 * with alpha processing, from a width × height int buffer built on each call. Otherwise the
	 * box gets a fixed opaque fill and a 1-px outline in place of color.
	 */
	public static void drawTranslucentBox(int color, int x, int y, int width, int height, Graphics g) {
		if (GameData.menuEnabled[0][5])
		{
			int[] pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++)
			{
				pixels[i] = color;
			}
			g.drawRGB(pixels, 0, width, x, y, width, height, true);
		}
		else
		{
			g.setColor(1184274);
			g.fillRect(x, y, width, height);
			g.setColor(16776960);
			g.drawRect(x, y, width - 1, height - 1);
		}
	}

	/**
	 * Adds tint to the whole ARGB word of each pixel whose alpha is not zero, so carries run from
	 * one channel into the next: adding 0x10 to a blue of 0xF8 leaves blue 0x08 and green one
	 * higher. Fully transparent pixels are untouched. The tinted copy is drawn with transform,
	 * top-left anchored at (x, y).
	 */
	public static void drawTintedImage(int tint, Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int transform)
	{
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, srcX, srcY, width, height);
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i] >> 24 != 0)
			{
				pixels[i] += tint;
			}
		Image tinted = Image.createRGBImage(pixels, width, height, true);
		if (tinted != null) {
			ImageDraw.drawRegion(g, tinted, 0, 0, width, height, transform, x, y, 20);
		}
	}

	/**
	 * Returns null for "" but at least one element for any other text. Adjacent separators give
	 * empty parts and a trailing separator gives a trailing "": "a,,b," split by "," is {"a", "",
	 * "b", ""}. separator must not be empty, since an empty match never shortens rest.
	 */
	public static String[] splitString(String text, String separator)
	{
		if (text.equals("")) {
			return null;
		}
		Vector parts = new Vector();
		String rest = text;
		int index = text.indexOf(separator);
		int separatorLength = separator.length();
		while (index != -1)
		{
			parts.addElement(rest.substring(0, index));
			rest = rest.substring(index + separatorLength);
			index = rest.indexOf(separator);
		}
		parts.addElement(rest);
		String[] result = new String[parts.size()];
		for (int k = 0; k < result.length; k++)
			result[k] = ((String)parts.elementAt(k));
		return result;
	}

	/**
	 * Returns the first row whose inclusive [start, end] holds value, or 0 when none does, which
	 * looks the same as a match in row 0. With ranges sharing an end point, such as {0, 5} and {5,
	 * 9}, the value 5 resolves to row 0.
	 */
	public static short findRangeIndex(short[][] ranges, short value)
	{
		short index = 0;
		for (short i = 0; i < ranges.length; i = (short)(i + 1)) {
			if ((value >= ranges[i][0]) && (value <= ranges[i][1]))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Luma uses the weights 299, 587 and 114 per thousand for red, green and blue; pure red 255
	 * becomes 255 * 299 / 1000 = 76 in all three channels. Alpha survives: the right shift
	 * sign-extends it, but shifting it back left by 24 drops the extra bits.
	 */
	public static void drawGrayscale(Image image, Graphics g, int x, int y, int srcX, int srcY, int width, int height)
	{
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, srcX, srcY, width, height);
		for (int i = 0; i < height; i++)
			for (int j = 0; j < width; j++)
			{
				int pixel = pixels[(i * width + j)];
				int alpha = pixel >> 24;
				int sum = (pixel >> 16 & 0xFF) * 299;
				sum += (pixel >> 8 & 0xFF) * 587;
				sum += (pixel & 0xFF) * 114;
				int gray = sum / 1000;
				pixels[(i * width + j)] = (alpha << 24 | gray << 16 | gray << 8 | gray);
			}
		g.drawRGB(pixels, 0, width, x, y, width, height, true);
	}

	public static final void drawGrayscaleBottom(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, boolean flag) {
		drawGrayscale(image, g, x, 300, 0, 0, width, height);
	}

	/**
	 * Negative values are clamped to 0, so no '-' ever reaches drawDigits.
	 */
	public static void drawNumber(int x, int y, int value, Graphics g)
	{
		if (value < 0)
			value = 0;
		drawDigits(x, y, Integer.toString(value), g, GameData.normalNumImage);
	}

	/**
	 * img is a strip of ten equal cells for digits 0 to 9 from left to right; a 70-px strip gives
	 * 7-px cells, and digit 4 comes from x 28. Each digit is placed one cell width after the last.
	 * numStr must hold only digits, since each character goes through Integer.parseInt.
	 */
	public static void drawDigits(int x, int y, String numStr, Graphics g, Image img)
	{
		int numLen = numStr.length();
		int digitWidth = img.getWidth() / 10;
		int digitHeight = img.getHeight();
		int[] digits = new int[numLen];
		for (int i = 0; i < numLen; i++)
		{
			digits[i] = Integer.parseInt(numStr.substring(i, i + 1));
			drawImageClipped(img, x + i * digitWidth, y, digits[i] * digitWidth, 0, digitWidth, digitHeight, g);
		}
	}

	/**
	 * index 0 to 2 draws 8-px cells from smallNumImages[index], index 3 draws 11-px cells, and
	 * values above 3 draw nothing. The cell right after the ten digits (x 80, or 110 for 11-px
	 * cells) is drawn one cell left of x as a prefix; flag picks the next cell (88 or 121)
	 * instead. side 3 takes digits from the number sheet; other sides take them from attackIcons,
	 * which then also supplies the prefix unless flag is set.
	 */
	public static void drawCoinCount(int x, int y, int value, boolean flag, byte index, Graphics g, int side)
	{
		if (value < 0) {
			value = 0;
		}
		String numStr = Integer.toString(value);
		int numLen = numStr.length();
		int[] digits = new int[numLen];
		int i;
		if (index < 3) {
			if (flag) {
				drawImageClipped(GameData.smallNumImages[index], x - 8, y, 88, 0, 8, 8, g);
			}
			else if (side == 3) {
				drawImageClipped(GameData.smallNumImages[index], x - 8, y, 80, 0, 8, 8, g);
			}
			else {
				drawImageClipped(GameData.attackIcons[0], x - 8, y, 80, 0, 8, 8, g);
			}
			for (i = 0; i < numLen; i++)
			{
				digits[i] = Integer.parseInt(numStr.substring(i, i + 1));
				// digits[i] << 3 is digit * 8, the cell's x in the 8-px strip; i << 3 places each
				// digit 8 px after the last.
				if (side == 3)
					drawImageClipped(GameData.smallNumImages[index], x + (i << 3), y, digits[i] << 3, 0, 8, 8, g);
				else
					drawImageClipped(GameData.attackIcons[0], x + (i << 3), y, digits[i] << 3, 0, 8, 8, g);
			}
		}
		else if (index == 3) {
			if (flag) {
				drawImageClipped(GameData.bigNumImage, x - 11, y, 121, 0, 11, 11, g);
			}
			else if (side == 3) {
				drawImageClipped(GameData.bigNumImage, x - 11, y, 110, 0, 11, 11, g);
			}
			else {
				drawImageClipped(GameData.attackIcons[1], x - 11, y, 110, 0, 11, 11, g);
			}
			for (i = 0; i < numLen; i++)
			{
				digits[i] = Integer.parseInt(numStr.substring(i, i + 1));
				if (side == 3)
					drawImageClipped(GameData.bigNumImage, x + i * 11, y, digits[i] * 11, 0, 11, 11, g);
				else
					drawImageClipped(GameData.attackIcons[1], x + i * 11, y, digits[i] * 11, 0, 11, 11, g);
			}
		}
	}

	/**
	 * Draws value with 13-px digit cells from bigNumImage starting at screen point (120, 160);
	 * negatives clamp to 0.
	 */
	public static final void drawSmallDigits(int x, int y, int value, Graphics g) {
		if (value < 0)
			value = 0;
		String numStr = Integer.toString(value);
		int numLen = numStr.length();
		int[] digits = new int[numLen];
		for (int j = 0; j < numLen; j++) {
			digits[j] = Integer.parseInt(numStr.substring(j, j + 1));
			drawImageClipped(GameData.bigNumImage, 120 + j * 13, 160, digits[j] * 13, 0, 13, 13, g);
		}
	}

	/**
	 * Any bgColor other than -1 fills the box with one fixed colour; the value itself only
	 * switches the fill on. Borders follow, then four 17 × 13 corner cells from bigBoxTop, laid
	 * out as a 2 × 2 sheet: top-left (0, 0), top-right (17, 0), bottom-left (0, 13), bottom-right
	 * (17, 13). Corners are drawn last so they sit over the border lines.
	 */
	public static final void drawFramedBox(int x, int y, int width, int height, int bgColor, Graphics g)
	{
		if (bgColor != -1)
		{
			g.setColor(1184274);
			g.fillRect(x, y, width, height);
		}
		g.setColor(0);
		g.drawRect(x, y, width - 1, height - 1);
		g.drawRect(x + 2, y + 2, width - 5, height - 5);
		g.setColor(8021322);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
		g.setColor(8021322);
		g.drawLine(x, y, x, y + height - 2);
		g.drawLine(x + width, y, x + width, y + height - 2);
		g.setColor(0);
		g.drawLine(x + 1, y, x + 1, y + height - 2);
		g.drawLine(x + width - 1, y, x + width - 1, y + height - 2);
		ImageDraw.drawRegion(g, GameData.bigBoxTop, 0, 0, 17, 13, Sprite.TRANS_NONE, x, y, GameData.textAnchor);
		ImageDraw.drawRegion(g, GameData.bigBoxTop, 17, 0, 17, 13, Sprite.TRANS_NONE, x - 17 + width, y, GameData.textAnchor);
		ImageDraw.drawRegion(g, GameData.bigBoxTop, 0, 13, 17, 13, Sprite.TRANS_NONE, x, y + height - 13, GameData.textAnchor);
		ImageDraw.drawRegion(g, GameData.bigBoxTop, 17, 13, 17, 13, Sprite.TRANS_NONE, x - 17 + width, y + height - 13, GameData.textAnchor);
	}

	/**
	 * Same 2 × 2 corner-sheet layout as drawFramedBox, with 14 × 15 cells from medBoxTop; the
	 * right cells go at x + width - 14 so their right edge meets the box edge.
	 */
	public static final void drawCornerBrackets(int x, int y, int width, int height, Graphics g)
	{
		ImageDraw.drawRegion(g, GameData.medBoxTop, 0, 0, 14, 15, Sprite.TRANS_NONE, x, y, GameData.textAnchor);
		ImageDraw.drawRegion(g, GameData.medBoxTop, 14, 0, 14, 15, Sprite.TRANS_NONE, x - 14 + width, y, GameData.textAnchor);
		ImageDraw.drawRegion(g, GameData.medBoxTop, 0, 15, 14, 15, Sprite.TRANS_NONE, x, y + height - 15, GameData.textAnchor);
		ImageDraw.drawRegion(g, GameData.medBoxTop, 14, 15, 14, 15, Sprite.TRANS_NONE, x - 14 + width, y + height - 15, GameData.textAnchor);
	}

	/**
	 * bgStyle 0 or more fills the whole box; -2 and -3 fill only the area 3 px inside the border,
	 * in one of two colours; any other negative value leaves the inside unfilled. drawScreenTitle
	 * passes a colour value here, which only selects the full fill.
	 */
	public static final void drawPanel(int x, int y, int width, int height, int bgStyle, Graphics g)
	{
		if (bgStyle > -1)
		{
			g.setColor(1184274);
			g.fillRect(x, y, width, height);
		}
		else if (bgStyle == -2)
		{
			g.setColor(2499361);
			g.fillRect(x + 3, y + 3, width - 6, height - 6);
		}
		else if (bgStyle == -3)
		{
			g.setColor(1050998);
			g.fillRect(x + 3, y + 3, width - 6, height - 6);
		}
		g.setColor(0);
		g.drawRect(x, y, width - 1, height - 1);
		g.drawRect(x + 2, y + 2, width - 5, height - 5);
		g.setColor(8021322);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
		g.setColor(8021322);
		g.drawLine(x, y, x, y + height - 2);
		g.drawLine(x + width - 1, y, x + width - 1, y + height - 2);
		g.setColor(2884894);
		g.drawLine(x + 1, y, x + 1, y + height - 2);
		g.drawLine(x + width - 2, y, x + width - 2, y + height - 2);
		drawCornerBrackets(x, y, width, height, g);
	}

	/**
	 * Fills for bgStyle 0 or more and for -2, in different colours; other negative values draw
	 * only the two 1-px outlines.
	 */
	public static final void drawInsetBox(int x, int y, int width, int height, int bgStyle, Graphics g)
	{
		if (bgStyle >= 0)
		{
			g.setColor(2893074);
			g.fillRect(x, y, width, height);
		}
		else if (bgStyle == -2)
		{
			g.setColor(1050998);
			g.fillRect(x, y, width, height);
		}
		g.setColor(13936384);
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(1184274);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
	}

	/**
	 * Only -1 skips the fill; the three nested 1-px outlines use the same colour for the outer and
	 * inner rings.
	 */
	public static final void drawDarkBox(int x, int y, int width, int height, int bgStyle, Graphics g)
	{
		if (bgStyle != -1)
		{
			g.setColor(2828325);
			g.fillRect(x, y, width, height);
		}
		g.setColor(1770256);
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(8021322);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
		g.setColor(1770256);
		g.drawRect(x + 2, y + 2, width - 5, height - 5);
	}

	public static void drawFrame(int x, int y, int width, int height, int bgStyle, Graphics g)
	{
		// -1 draws no fill and -2 or -3 draw a solid fill. Every other value goes through
		// drawTranslucentBox with an ARGB colour, so it blends when that option is on.
		if (bgStyle != -1) {
			if (bgStyle == -2)
			{
				g.setColor(2499361);
				g.fillRect(x + 3, y + 3, width - 6, height - 6);
			}
			else if (bgStyle == -3)
			{
				g.setColor(1050998);
				g.fillRect(x + 3, y + 3, width - 6, height - 6);
			}
			else if (bgStyle == -4)
			{
				drawTranslucentBox(-804255370, x + 3, y + 3, width - 6, height - 6, g);
			}
			else if (bgStyle == -5)
			{
				drawTranslucentBox(-2013265920, x + 3, y + 3, width - 6, height - 6, g);
			}
			else
			{
				drawTranslucentBox(-805306368, x + 3, y + 3, width - 6, height - 6, g);
			}

		}

		// Four nested outlines follow, starting one pixel in from the left and two from the top;
		// the first three are one pixel apart and the last is two pixels further in.
		// ImageDraw.drawCorners then finishes the corners.
		g.setColor(0);
		g.drawRect(x + 1, y + 2, width - 3, height - 5);
		g.setColor(8021322);
		g.drawRect(x + 2, y + 3, width - 5, height - 7);
		g.setColor(0);
		g.drawRect(x + 3, y + 4, width - 7, height - 9);
		g.setColor(2104603);
		g.drawRect(x + 5, y + 6, width - 11, height - 13);
		ImageDraw.drawCorners(g, x, y, 3, 3, width, height, 16776960);
	}

	/**
	 * A color of 0 or more fills with that colour; negative values skip the fill and draw only the
	 * outline.
	 */
	public static final void drawOutlinedRect(int x, int y, int width, int height, int color, Graphics g)
	{
		if (color > -1)
		{
			g.setColor(color);
			g.fillRect(x, y, width, height);
		}
		g.setColor(8021322);
		g.drawRect(x, y, width - 1, height);
	}

	/**
	 * The bar is drawn at fixed rows 294 through 319, a 26-px fill with two nested outlines.
	 */
	public static final void drawBottomBar(int x, int y, int width, int height, int bgStyle, Graphics g)
	{
		g.setColor(2893074);
		g.fillRect(x, 294, width, 26);
		g.setColor(8021322);
		g.drawRect(x, 294, width - 1, 25);
		g.setColor(0);
		g.drawRect(x + 1, 295, width - 3, 23);
	}

	/**
	 * The tag is lifted 5 px above y. Its frame is the text width plus 14, leaving 7 px on each
	 * side of the text, and fontHeight + 8 tall, with the text 4 px below its top.
	 */
	public static final void drawTitleTag(String text, int x, int y, Graphics g)
	{
		y -= 5;

		drawRaisedFrame(x, y, GameData.smallFont.stringWidth(text) + 14, GameData.fontHeight + 8, g);
		drawCharsText(text, x + 7, y + 4, GameData.textAnchor, 16765184, g);
	}

	/**
	 * Drawn at fixed row 25, right under the header band. A selected bar gets a fill and highlight
	 * text colour; an unselected one gets a black fill and text in color, or in a default colour
	 * when color is -1.
	 */
	public static final void drawLabelBar(String text, int x, int y, int width, int height, Graphics g, boolean selected, int color)
	{
		if (selected)
		{
			g.setColor(1184274);
			g.fillRect(x, 25, width, 25);
			g.setColor(8021322);
			g.drawRect(x, 25, width - 1, 25);
			drawCharsText(text, x + 7, 28, GameData.textAnchor, 16225309, g);
		}
		else
		{
			g.setColor(0);
			g.fillRect(x, 25, width, 25);
			g.setColor(8021322);
			g.drawRect(x, 25, width - 1, 25);
			drawCharsText(text, x + 7, 28, GameData.textAnchor, color == -1 ? 6052958 : color, g);
		}
	}

	/**
	 * Each part starts where the concatenation of all earlier parts ends, measured as one string:
	 * {"ab", "cd"} draws "cd" at x + stringWidth("ab"). colors needs an entry for every part.
	 */
	public static final void drawColoredParts(int x, int y, String[] parts, int[] colors, Graphics g) {
		String previous = "";

		for(byte counter = 0; counter < parts.length; counter++) {
			if(counter == 0)
				drawCharsText(parts[counter], x, y, GameData.textAnchor, colors[counter], g);
			else
				drawCharsText(parts[counter], x + GameData.smallFont.stringWidth(previous), y, GameData.textAnchor, colors[counter], g);

			previous = new StringBuffer().append(previous).append(parts[counter]).toString();
		}
	}

	/**
	 * Linear scan that stops at the first match.
	 */
	public static boolean containsByte(byte[] arr, byte item) {
		boolean result = false;

		for(byte counter = 0; counter < arr.length; counter++) {
			if(arr[counter] == item) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Splits value into gold = value / 10000, then silver and copper by 100 from the remaining 0
	 * to 9999: 1234567 gives 123, 45 and 67. Each part is written with its label only when
	 * positive, so 10005 gives gold and copper only and 0 gives "". Any negative value gives "",
	 * because Java division truncates toward zero and leaves every part 0 or negative.
	 */
	public static String formatDong(long value) {
		StringBuffer buffer = new StringBuffer();

		long gold = value / 10000L;
		long rest = value - gold * 10000L;
		long silver = rest / 100L;
		long copper = rest - silver * 100L;

		if(gold > 0L)
			buffer.append(new StringBuffer().append(gold).append("Va\u0300ng").toString());
		if(silver > 0L)
			buffer.append(new StringBuffer().append(silver).append("Ba\u0323c").toString());
		if(copper > 0L)
			buffer.append(new StringBuffer().append(copper).append("\u0110\u00f4\u0300ng").toString());

		return buffer.toString();
	}

	/**
	 * With non-negative input all three parts are drawn. With coins set, a zero gold part, and a
	 * zero silver part after it, are hidden, and their widths collect in vangSize to move the
	 * later parts over. With turnRight, x is the right edge, where the last part still ends. Coin
	 * icons are the 12-px cells at 0, 12 and 24.
	 */
	public static void drawMoney(Graphics g, long value, int x, int y, boolean turnRight, boolean coins) {
		// The coin sheet is loaded on first use.
		if(GameData.coinImage == null)
			GameData.loadCoin(true);

		int vangSize = 0;

		// Same split as formatDong: 10203 gives gold 1, silver 2, copper 3.
		long gold = value / 10000L;
		long rest = value - gold * 10000L;
		long silver = rest / 100L;
		long copper = rest - silver * 100L;

		int goldWidth = 0;
		int silverWidth = 0;
		int copperWidth = 0;

		int varX = x;

		// For non-negative values every part is 0 or more, so these checks pass and each part
		// reserves its text width plus a 12-px coin. With turnRight, varX steps left over all
		// three and ends at the start of the gold part: x - (goldWidth + silverWidth + copperWidth
		// + 36).
		if(gold >= 0L) {
			goldWidth = GameData.smallFont.stringWidth(String.valueOf(gold));

			if(turnRight)
				varX -= goldWidth + 12;
		}

		if(silver >= 0L) {
			silverWidth = GameData.smallFont.stringWidth(String.valueOf(silver));

			if(turnRight)
				varX -= silverWidth + 12;
		}

		if(copper >= 0L) {
			copperWidth = GameData.smallFont.stringWidth(String.valueOf(copper));

			if(turnRight)
				varX -= copperWidth + 12;
		}

		if(gold >= 0L) {
			// Left to right with coins and gold 0: vangSize becomes goldWidth + 12, so silver's
			// text, placed at x + goldWidth + 12 - vangSize, starts exactly at x.
			if(coins && gold <= 0L) {
				vangSize = goldWidth + 12;
			} else {
				int coinX = varX + goldWidth;

				drawCharsText(String.valueOf(gold), varX, y, GameData.textAnchor, 16777215, g);
				drawImageClipped(GameData.coinImage, coinX, y + 3, 0, 0, 12, 12, g);
			}
		}

		if(silver >= 0L) {
			if(coins && gold <= 0L && silver <= 0L)
				vangSize += silverWidth + 12;
			else {
				if(turnRight) {
					// Right-aligned silver is placed back from x over copper and its coin,
					// independent of vangSize, so a hidden gold part does not move it.
					drawCharsText(String.valueOf(silver), ((x - copperWidth) - (copper >= 0L ? 12 : 0)) - silverWidth - 12, y, GameData.textAnchor, 16777215, g);
					drawImageClipped(GameData.coinImage, ((x - copperWidth) - (copper >= 0L ? 12 : 0)) - 12, y + 3, 12, 0, 12, 12, g);
				} else {
					drawCharsText(String.valueOf(silver), ((x + goldWidth) + (gold >= 0L ? 12 : 0)) - vangSize, y, GameData.textAnchor, 16777215, g);
					drawImageClipped(GameData.coinImage, ((x + goldWidth) + silverWidth + (gold >= 0L ? 12 : 0)) - vangSize, y + 3, 12, 0, 12, 12, g);
				}
			}
		}

		if(copper >= 0L)
			if(turnRight) {
				drawCharsText(String.valueOf(copper), (x - copperWidth - 12), y, GameData.textAnchor, 16777215, g);
				drawImageClipped(GameData.coinImage, (x - 12), y + 3, 24, 0, 12, 12, g);
			} else {
				// Left to right, copper follows gold and silver with their coins, minus whatever
				// hidden parts added to vangSize; right-aligned, its coin ends exactly at x.
				drawCharsText(String.valueOf(copper), (((x + goldWidth) + (gold >= 0L ? 12 : 0)) + silverWidth) + (silver >= 0L ? 12 : 0) - vangSize, y, GameData.textAnchor, 16777215, g);
				drawImageClipped(GameData.coinImage, ((((x + goldWidth) + (gold >= 0L ? 12 : 0)) + silverWidth) + copperWidth) + (silver >= 0L ? 12 : 0) - vangSize, y + 3, 24, 0, 12, 12, g);
			}
	}

	/**
	 * 100 units make one larger unit. For example, 250 gives 2 of goldLabel and 50 of silverLabel. Type 1 uses
	 * the other pair of labels. An amount of 0 is spelled out as zero of both, and negative
	 * amounts give "".
	 */
	public static String formatXu(int amount, int type)
	{
		String str = "";
		int gold = amount / 100;
		int silver = amount % 100;
		String goldLabel = "Xu va\u0300ng";
		String silverLabel = "Xu ba\u0323c";
		if (type == 1)
		{
			goldLabel = "La\u0301 va\u0300ng";
			silverLabel = "La\u0301 ba\u0323c";
		}
		if (gold > 0) {
			str = new StringBuffer(String.valueOf(str)).append(gold).append(goldLabel).toString();
		}
		if (silver > 0) {
			str = new StringBuffer(String.valueOf(str)).append(silver).append(silverLabel).toString();
		}
		if (amount == 0) {
			str = new StringBuffer(String.valueOf(0)).append(goldLabel).append(0).append(silverLabel).toString();
		}
		return str;
	}

	/**
	 * Types 0 and 1 split value by 100 and use coin cells at 36 and 48 (type 0) or 60 and 72 (type
	 * 1), from (3 + 2 * type) * 12 and the cell after it. Gold appears only when positive, silver
	 * whenever it is 0 or more: 300 draws "3" and "0" with both coins, and 45 draws only "45" with
	 * the silver coin at x. Other types draw the whole value with the cell at 84.
	 */
	public static void drawCoinAmount(int value, int x, int y, byte type, Graphics g) {
		if (GameData.coinImage == null) {
			GameData.loadCoin(true);
		}
		if ((type == 0) || (type == 1))
		{
			long gold = value / 100;
			long silver = value - gold * 100L;
			int goldWidth = 0;
			int silverWidth = 0;
			if (gold > 0L) {
				goldWidth = GameData.smallFont.stringWidth(String.valueOf(gold));
			}
			if (silver >= 0L) {
				silverWidth = GameData.smallFont.stringWidth(String.valueOf(silver));
			}
			int partX = x;
			if (gold > 0L)
			{
				partX += goldWidth;
				drawCharsText(String.valueOf(gold), x, y, GameData.textAnchor, 16777215, g);
				drawImageClipped(GameData.coinImage, partX, y + 3, (3 + (type << 1)) * 12, 0, 12, 12, g);
			}
			if (silver >= 0L)
			{
				partX = x + goldWidth + (gold > 0L ? 12 : 0);
				drawCharsText(String.valueOf(silver), partX, y, GameData.textAnchor, 16777215, g);
				drawImageClipped(GameData.coinImage, partX + silverWidth, y + 3, (3 + (type << 1) + 1) * 12, 0, 12, 12, g);
			}
		}
		else
		{
			drawCharsText(String.valueOf(value), x, y, GameData.textAnchor, 16777215, g);
			drawImageClipped(GameData.coinImage, x + GameData.smallFont.stringWidth(String.valueOf(value)), y + 3, 84, 0, 12, 12, g);
		}
	}

	/**
	 * Drops repeated values, keeping first occurrences, then insertion-sorts the survivors
	 * ascending: {5, 2, 5, 1} becomes {5, 2, 1} and then {1, 2, 5}. Both passes are quadratic in
	 * the worst case; an empty input gives an empty array.
	 */
	public static short[] uniqueSortedShorts(short[] values) {
		int length = values.length;
		short[] unique = new short[length];
		short count = 0;
		for (int j = 0; j < length; j++) {
			boolean isNew = true;

			for (short k = 0; k < count; k = (short)(k + 1)) {
				if (unique[k] == values[j]) {
					isNew = false;
					break;
				}
			}
			if (!isNew) continue;
			unique[count] = values[j];
			count = (short)(count + 1);
		}
		short[] sorted = new short[count];
		System.arraycopy(unique, 0, sorted, 0, count);
		for (int k = 1; k < count; k++) {
			short current = sorted[k];
			int pos = k;
			// pos starts at k, which is at least 1, and the loop stops at pos 0, so sorted[pos -
			// 1] never goes below index 0.
			while (sorted[(pos - 1)] > current) {
				sorted[pos] = sorted[(pos - 1)];
				pos--; if (pos <= 0) {
					break;
				}
			}
			sorted[pos] = current;
		}
		return sorted;
	}

	/**
	 * Vertical movement wins only when strictly larger: then positive deltaY gives 2 and anything
	 * else 0. Otherwise, ties included, positive deltaX gives 1 and anything else 3, so (0, 0)
	 * gives 3 and (3, -5) gives 0.
	 */
	public static byte directionOf(int deltaX, int deltaY) {
		if(Math.abs(deltaY) > Math.abs(deltaX)) {
			if(deltaY > 0)
				return 2;
			else
				return 0;
		} else {
			if(deltaX > 0)
				return 1;
			else
				return 3;
		}
	}

	/**
	 * A null target keeps unit.direction; otherwise the offset from unit to target goes through
	 * directionOf.
	 */
	public static byte directionBetween(Unit unit, Unit target) {
		if(target == null)
			return unit.direction;
		else {
			// The same place keeps the unit's current direction.
			if(target.posX != unit.posX || target.posY != unit.posY)
				return directionOf(target.posX - unit.posX, target.posY - unit.posY);
			else
				return unit.direction;
		}
	}

	/**
	 * Draws a 3-px L at each corner of the rectangle from (x, y) to (x + width, y + height), both
	 * ends included, in g's current colour.
	 */
	public static void drawCornerMarks(int x, int y, int width, int height, Graphics g)
	{
		g.drawLine(x, y, x + 3, y);
		g.drawLine(x, y, x, y + 3);
		g.drawLine(x + width, y, x + width - 3, y);
		g.drawLine(x + width, y, x + width, y + 3);
		g.drawLine(x, y + height, x, y + height - 3);
		g.drawLine(x, y + height, x + 3, y + height);
		g.drawLine(x + width, y + height, x + width - 3, y + height);
		g.drawLine(x + width, y + height, x + width, y + height - 3);
	}

	/**
	 * The box starts 10 px left of x and is 10 px wider than width; it is filled first, and
	 * drawInsetBox with -1 then adds only its outlines. The text sits 5 px in from the box's left
	 * edge and 2 px below its top.
	 */
	public static void drawHeaderBar(String text, int x, int y, boolean gradient, Graphics g, int width) {
		g.setColor(1184274);
		g.fillRect(x - 10, y, width + 10, GameData.fontHeight + 4);
		drawInsetBox(x - 10, y, width + 10, GameData.fontHeight + 4, -1, g);
		drawCharsText(text, x - 5, y + 2, 20, 15980462, g);
	}

	/**
	 * A 19 × 19 outline (drawRect covers width + 1 pixels) over an 18 × 18 fill, both offset by 1
	 * from (x, y).
	 */
	public static void drawSquareIcon(int x, int y, Graphics g)
	{
		g.setColor(3487540);
		g.fillRect(x + 1, y + 1, 18, 18);
		g.setColor(10329750);
		g.drawRect(x + 1, y + 1, 18, 18);
	}

	/**
	 * Fills a small triangle pointing up (0), down (1), left (2) or right (3); offset pushes it
	 * further in the pointing direction, so changing offset between frames makes it move. Other
	 * dir values only set the colour.
	 */
	private static void drawArrow(Graphics g, int x, int y, byte dir, int offset, int color)
	{
		g.setColor(color);
		switch (dir)
		{
		case 0:
			g.fillTriangle(x, y - offset, x - 5, y + 5 - offset, x + 5, y + 5 - offset);
			break;
		case 1:
			g.fillTriangle(x + 3, y + 5 + offset, x - 2, y + offset, x + 8, y + offset);
			break;
		case 2:
			g.fillTriangle(x - offset, y + 7, x - offset, y, x - 5 - offset, y + 3);
			break;
		case 3:
			g.fillTriangle(x + offset, y + 7, x + offset, y, x + 5 + offset, y + 3);
		}
	}

	/**
	 * pageIndex is 0-based and shown as pageIndex + 1, "/", totalPages, centred at x 120. The
	 * arrow before it is drawn except on the first page and the arrow after it except on the last;
	 * isLeftToRight true uses the up and down triangles, false the left and right ones.
	 */
	public static void drawPageIndicator(Graphics g, int pageIndex, int totalPages, int offset, int width, int y, boolean isLeftToRight)
	{
		drawCharsText(new StringBuffer().append(pageIndex + 1).append("/").append(totalPages).toString(), 120, y, GameData.centerAnchor, 16762624, g);
		if (pageIndex + 1 != 1) {
			if (isLeftToRight)
				drawArrow(g, 97, y + 6, (byte)0, offset, 16762624);
			else {
				drawArrow(g, 100, y + 6, (byte)2, offset, 16762624);
			}
		}
		if (pageIndex + 1 != totalPages) {
			if (isLeftToRight)
				drawArrow(g, 140, y + 6, (byte)1, offset, 16762624);
			else
				drawArrow(g, 140, y + 6, (byte)3, offset, 16762624);
		}
	}

	/**
	 * Draws the panel below the header band, the header box over the top, the centred title, and
	 * then a soft-key bar with both fixed labels over the footer.
	 */
	public static void drawScreenTitle(String title, Graphics g)
	{
		drawPanel(0, headerHeight, 240, panelHeight, 1184274, g);
		drawFramedBox(0, 0, 240, headerHeight, 2828325, g);
		drawCharsText(title, 120, 5, GameData.centerAnchor, 16762624, g);
		drawSoftKeys("X\u00e1c nh\u1eadn", "quay l\u1ea1i", g);
	}

	/**
	 * The left key's frame starts at x 0. The right key's frame starts at 226 - textWidth and is
	 * textWidth + 14 wide, so it ends at the right edge, 240, with its label right-anchored 7 px
	 * in at 233. Both frames are fontHeight + 4 tall and end on the bottom row; a null label skips
	 * that key.
	 */
	public static void drawSoftKeys(String leftLabel, String rightLabel, Graphics g)
	{
		g.setColor(3223593);
		g.fillRect(0, footerY, 240, footerHeight);

		if (leftLabel != null) {
			drawRaisedFrame(0, 320 - GameData.fontHeight - 4, GameData.smallFont.stringWidth(leftLabel) + 14, GameData.fontHeight + 4, g);
			drawCharsText(leftLabel, 7, 320 - GameData.fontHeight - 2, GameData.textAnchor, 16765184, g);
		}
		if (rightLabel != null) {
			drawRaisedFrame(226 - GameData.smallFont.stringWidth(rightLabel), 320 - GameData.fontHeight - 4, GameData.smallFont.stringWidth(rightLabel) + 14, GameData.fontHeight + 4, g);
			drawCharsText(rightLabel, 233, 320 - GameData.fontHeight - 2, GameData.rightAnchor, 16765184, g);
		}
	}

	/**
	 * Layers from the outside in: edge lines that stop 3 px short of each corner, a second ring of
	 * such lines, then three nested rectangles over a fill inset by 4 px. Four 7 × 7 corner cells
	 * from bottomBar, laid out as a 2 × 2 sheet, are drawn last over the corners.
	 */
	public static void drawRaisedFrame(int x, int y, int width, int height, Graphics g)
	{
		g.setColor(7802126);
		g.fillRect(x + 4, y + 4, width - 8, height - 8);

		g.setColor(1118996);
		g.drawLine(x + 3, y, x + width - 7, y);
		g.drawLine(x + 3, y + height - 1, x + width - 7, y + height - 1);
		g.drawLine(x, y + 3, x, y + height - 4);
		g.drawLine(x + width - 1, y + 3, x + width - 1, y + height - 4);

		g.setColor(3552824);
		g.drawLine(x + 3, y + 1, x + width - 7, y + 1);
		g.drawLine(x + 3, y + height - 2, x + width - 7, y + height - 2);
		g.drawLine(x + 1, y + 3, x + 1, y + height - 4);
		g.drawLine(x + width - 2, y + 3, x + width - 2, y + height - 4);

		g.setColor(1118996);
		g.drawRect(x + 2, y + 2, width - 5, height - 5);

		g.setColor(4328462);
		g.drawRect(x + 3, y + 3, width - 7, height - 7);

		g.setColor(5770510);
		g.drawRect(x + 4, y + 4, width - 9, height - 9);

		ImageDraw.drawRegion(g, GameData.bottomBar, 0, 0, 7, 7, Sprite.TRANS_NONE, x, y, GameData.textAnchor);
		ImageDraw.drawRegion(g, GameData.bottomBar, 7, 0, 7, 7, Sprite.TRANS_NONE, x - 7 + width, y, GameData.textAnchor);
		ImageDraw.drawRegion(g, GameData.bottomBar, 0, 7, 7, 7, Sprite.TRANS_NONE, x, y + height - 7, GameData.textAnchor);
		ImageDraw.drawRegion(g, GameData.bottomBar, 7, 7, 7, 7, Sprite.TRANS_NONE, x - 7 + width, y + height - 7, GameData.textAnchor);
	}

	/**
	 * Like drawSoftKeys, but the left frame starts at x 5 and both frames are fontHeight + 8 tall
	 * from the same top row.
	 */
	public static void drawSoftKeysAlt(String leftLabel, String rightLabel, Graphics g)
	{
		drawOutlinedRect(0, footerY, 240, footerHeight, 1184274, g);
		g.setColor(3223593);
		g.fillRect(0, footerY, 240, footerHeight);
		if (leftLabel != null)
		{
			drawRaisedFrame(5, 320 - GameData.fontHeight - 4, GameData.smallFont.stringWidth(leftLabel) + 14, GameData.fontHeight + 8, g);
			drawCharsText(leftLabel, 12, 320 - GameData.fontHeight - 2, GameData.textAnchor, 16765184, g);
		}
		if (rightLabel != null)
		{
			drawRaisedFrame(226 - GameData.smallFont.stringWidth(rightLabel), 320 - GameData.fontHeight - 4, GameData.smallFont.stringWidth(rightLabel) + 14, GameData.fontHeight + 8, g);
			drawCharsText(rightLabel, 233, 320 - GameData.fontHeight - 2, GameData.rightAnchor, 16765184, g);
		}
	}

	/**
	 * Covers only x 50 to 189 of the footer band, leaving the soft-key corners visible, with the
	 * text centred at x 120.
	 */
	public static void drawCenteredStrip(String text, Graphics g)
	{
		g.setColor(3223593);
		g.fillRect(50, footerY, 140, footerHeight);
		drawCharsText(text, 120, 296, GameData.centerAnchor, 16777215, g);
	}

	/**
	 * Chooses which of the two fixed labels drawDialog gets: 0 only the left one, 1 only the right
	 * one, 3 both, 2 neither. Any other value draws nothing at all, not even the message.
	 */
	public static void drawDialogButtons(Graphics g, String message, byte buttonType) {
		if (buttonType == 1) {
			drawDialog(g, message, null, "quay l\u1ea1i");
		} else if (buttonType == 0) {
			drawDialog(g, message, "X\u00e1c nh\u1eadn", null);
		} else if (buttonType == 3) {
			drawDialog(g, message, "X\u00e1c nh\u1eadn", "quay l\u1ea1i");
		} else if (buttonType == 2)
			drawDialog(g, message, null, null);
	}

	/**
	 * Fixed 80-px buttons at x 20 and 140, each label centred on its button at 60 and 180.
	 */
	public static void drawTwoButtons(Graphics g, int y, String leftButton, String rightButton)
	{
		if (leftButton != null)
		{
			drawRaisedFrame(20, y, 80, GameData.fontHeight + 8, g);
			drawCharsText(leftButton, 60, y + 4, GameData.centerAnchor, 16765184, g);
		}
		if (rightButton != null)
		{
			drawRaisedFrame(140, y, 80, GameData.fontHeight + 8, g);
			drawCharsText(rightButton, 180, y + 4, GameData.centerAnchor, 16765184, g);
		}
	}

	/**
	 * Wraps the message at 210 px and sizes the dialog to the lines plus 46 px for padding and the
	 * button row. 320 - dialogHeight >> 1 subtracts before shifting, so it centres vertically: 3
	 * lines at fontHeight 15 give height 91 and top 114. Style 0 sends drawFrame to its default
	 * translucent fill.
	 */
	public static void drawDialog(Graphics g, String message, String leftButton, String rightButton)
	{
		String[] lines = wrapText(message, 210);
		int dialogHeight = lines.length * GameData.fontHeight + 46;
		int dialogY = 320 - dialogHeight >> 1;
		drawFrame(10, dialogY, 220, dialogHeight, 0, g);
		for (int k = 0; k < lines.length; k++) {
			drawCharsText(lines[k], 120, dialogY + 10 + k * GameData.fontHeight, GameData.centerAnchor, 16777215, g);
		}
		// Buttons sit 30 px above the dialog's bottom. With both labels there are two 80-px
		// buttons; with one, a single 130-px button centred at x 120 shows whichever label is
		// non-null.
		if ((leftButton != null) && (rightButton != null)) {
			drawRaisedFrame(20, dialogY + dialogHeight - 30, 80, GameData.fontHeight + 8, g);
			drawCharsText(leftButton, 60, dialogY + dialogHeight - 30 + 4, GameData.centerAnchor, 16765184, g);

			drawRaisedFrame(140, dialogY + dialogHeight - 30, 80, GameData.fontHeight + 8, g);
			drawCharsText(rightButton, 180, dialogY + dialogHeight - 30 + 4, GameData.centerAnchor, 16765184, g);
		} else if ((leftButton != null) || (rightButton != null))
		{
			drawRaisedFrame(55, dialogY + dialogHeight - 30, 130, GameData.fontHeight + 8, g);
			drawCharsText(rightButton == null ? leftButton : rightButton, 120, dialogY + dialogHeight - 30 + 4, GameData.centerAnchor, 16765184, g);
		}
	}

	/**
	 * Shows only the largest whole unit, truncating: 5400 seconds gives 1 with the 3600-second
	 * label, 90000 gives 1 with the 86400-second label, and 59 stays in seconds. Zero and negative
	 * values fall to the seconds branch.
	 */
	public static String formatDuration(int seconds)
	{
		String str;
		if (seconds >= 86400)
			str = new StringBuffer(String.valueOf(seconds / 86400)).append("Nga\u0300y").toString();
		else if (seconds >= 3600)
			str = new StringBuffer(String.valueOf(seconds / 3600)).append("ti\u00ea\u0301ng").toString();
		else if (seconds >= 60) {
			str = new StringBuffer(String.valueOf(seconds / 60)).append("phu\u0301t").toString();
		}
		else
			str = new StringBuffer(String.valueOf(seconds)).append("gi\u00e2y").toString();
		return str;
	}

	/**
	 * Masking off the sign bit makes the value non-negative before the remainder, so the result
	 * lies in 0 to bound - 1. bound 0 throws ArithmeticException.
	 */
	public static int randomInt(int bound) {
		return (random.nextInt() & 2147483647) % bound;
	}

	/**
	 * Loads the three frames on first use, draws a fixed track at y 160 (left cap, fifteen 7-px
	 * tiles, right cap), then a moving piece whose path depends on tick % 40 in four 10-step
	 * quarters. In the first two quarters the piece is clipped to x 120 to 168 with a 7 × 7 marker
	 * at x 113; in the last two it is clipped to x 71 to 119 with the marker at 124.
	 */
	public static void drawPageSlider(int tick, Graphics g) {
		if ((GameData.loadingFrame1 == null) || (GameData.loadingFrame2 == null) || (GameData.loadingFrame3 == null)) {
			GameData.loadLoadingImages(true);
		}
		ImageDraw.drawRegion(g, GameData.loadingFrame1, 13, 0, 13, 11, Sprite.TRANS_NONE, 58, 160, GameData.textAnchor);
		for (byte i = 0; i < 15; i = (byte)(i + 1)) {
			ImageDraw.drawFlipped(g, GameData.loadingFrame2, 0, 0, 7, 11, 71 + i * 7, 160, false, false);
		}
		ImageDraw.drawRegion(g, GameData.loadingFrame1, 0, 0, 13, 11, Sprite.TRANS_NONE, 173, 160, GameData.textAnchor);
		// A negative tick gives a negative phase, which matches no quarter, so only the track is
		// drawn.
		int phase = tick % 40;
		if (phase < 10) {
			ImageDraw.drawFlipped(g, GameData.loadingFrame3, 0, 0, 7, 7, 113, 162, false, false);
			g.setClip(120, 160, 49, 11);
			// Phase 3, for example, places the mirrored 28-px piece at 123 + 21 = 144.
			ImageDraw.drawFlipped(g, GameData.loadingFrame3, 0, 0, 28, 7, 123 + phase * 7, 162, true, false);
		}
		else if ((phase >= 10) && (phase < 20)) {
			ImageDraw.drawFlipped(g, GameData.loadingFrame3, 0, 0, 7, 7, 113, 162, false, false);
			g.setClip(120, 160, 49, 11);
			ImageDraw.drawFlipped(g, GameData.loadingFrame3, 0, 0, 28, 7, 193 - (phase - 9) * 7, 162, false, false);
		}
		else if ((phase >= 20) && (phase < 30)) {
			ImageDraw.drawFlipped(g, GameData.loadingFrame3, 0, 0, 7, 7, 124, 162, false, false);
			g.setClip(71, 160, 49, 11);
			ImageDraw.drawFlipped(g, GameData.loadingFrame3, 0, 0, 28, 7, 120 - (phase - 19) * 7, 162, false, false);
		}
		else if ((phase >= 30) && (phase < 40)) {
			ImageDraw.drawFlipped(g, GameData.loadingFrame3, 0, 0, 7, 7, 124, 162, false, false);
			g.setClip(71, 160, 49, 11);
			ImageDraw.drawFlipped(g, GameData.loadingFrame3, 0, 0, 28, 7, 29 + (phase - 31) * 7, 162, true, false);
		}
		// Restores the full-screen clip so later drawing is not cut to the slider's half.
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Both images load once; if loading fails the error is printed and the image stays null.
	 */
	public static void drawLoading(Graphics g)
	{
		try {
			if (loadingFrameOne == null)
				loadingFrameOne = Image.createImage("/loading1.png");
			if (loadingFrameTwo == null)
				loadingFrameTwo = Image.createImage("/loading2.png");
		} catch (Exception err) {
			err.printStackTrace();
		}
		g.setColor(1184274);
		g.fillRect(0, 0, 240, 320);

		// Anchor 33 is HCENTER|BOTTOM, so the first frame's bottom edge sits on the centre row
		// 160.
		g.drawImage(loadingFrameOne, 120, 160, 33);
		drawProgressBar(loadingProgress, 190, g);
		// loadingTick runs 1, 2, 3, 0; progress gains one pixel only when the tick is 3, so once
		// per four calls, and stops at loadingMax.
		loadingTick++;
		if (loadingTick > 3)
			loadingTick = 0;
		if ((loadingProgress < loadingMax) && (loadingTick == 3))
			loadingProgress += 1;
		String prefix = "\u0110ang ta\u0309i...";
		// The percentage comes from the pixel progress: 65 of 130 gives 50. The largest value,
		// 100, fits in a byte.
		byte percent = (byte)(loadingProgress * 100 / loadingMax);
		String text = new StringBuffer(String.valueOf(prefix)).append(percent).append('%').toString();
		// Anchor 17 is HCENTER|TOP.
		drawCharsText(text, 120, 210, 17, 16762624, g);
	}

	/**
	 * progress is a pixel count filled from the bar's left end. With loadingMax 130 the bar spans
	 * x 55 to 185 around the centre 120.
	 */
	public static void drawProgressBar(int progress, int y, Graphics g)
	{
		int barX = 120 - loadingMax / 2;
		int leftCapX = barX - 16 + 3;
		int rightCapX = 120 + loadingMax / 2 + 16 - 3;
		g.setColor(2500134);
		g.fillRect(barX, y, loadingMax, 14);
		g.setColor(1528569);
		g.fillRect(120 - loadingMax / 2, y, progress, 14);
		g.setColor(1770256);
		g.drawRect(barX, y, loadingMax, 14);
		g.setColor(8021322);
		g.drawRect(barX, y + 1, loadingMax, 12);
		g.setColor(1770256);
		g.drawRect(barX, y + 2, loadingMax, 10);

		// The 16-px caps overlap each bar end by 3 px: the left cap is left-anchored at 55 - 13 =
		// 42 and the right cap right-anchored at 185 + 13 = 198. Both come from loadingFrameTwo,
		// which drawLoading loads.
		ImageDraw.drawRegion(g, loadingFrameTwo, 16, 0, 16, 15, Sprite.TRANS_NONE, leftCapX, y, GameData.textAnchor);
		ImageDraw.drawRegion(g, loadingFrameTwo, 0, 0, 16, 15, Sprite.TRANS_NONE, rightCapX, y, GameData.rightAnchor);
	}

	/**
	 * key -1 steps back and -2 forward, wrapping at both ends: current 0 with count 5 and key -1
	 * gives 4. Any other key returns current unchanged.
	 */
	public static byte stepCursor(byte current, byte count, int key) {
		byte next = current;
		if (key == -1) {
			if (current > 0)
				next = (byte)(current - 1);
			else
				next = (byte)(count - 1);
		}
		else if (key == -2) {
			if (current < count - 1)
				next = (byte)(current + 1);
			else
				next = 0;
		}
		return next;
	}

	/**
	 * Uses the same window as visibleWindow: once selected passes the first screen it stays on the
	 * last visible row, so 10 items, 6 rows and selected 8 show items 3 to 8. A title is wrapped
	 * at 210 px and followed by one empty row before the items, all starting at y 40.
	 */
	public static void drawMenuList(int x, int y, int width, String title, String[] items, int selected, Graphics g, boolean flag)
	{
		int itemCount = items.length;
		int first = 0;int end = 0;
		byte visibleRows = GameData.maxVisibleRows;
		if (itemCount > visibleRows)
		{
			if (selected + 1 > visibleRows)
			{
				first = (byte)(selected + 1 - visibleRows);
				end = (byte)(first + visibleRows);
			}
			else
			{
				first = 0;
				end = visibleRows;
			}
		}
		else {
			first = 0;
			end = (byte)itemCount;
		}
		int titleRows = 0;
		if (title != null)
		{
			String[] titleLines = wrapText(title, 210);
			titleRows = titleLines.length + 1;
			for (int line = 0; line < titleLines.length; line++) {
				drawCharsText(titleLines[line], 5, 40 + line * GameData.fontHeight, GameData.textAnchor, 16762624, g);
			}
		}
		for (int n = first; n < end; n = n + 1) {
			if (selected == n)
			{
				g.setColor(7753216);
				int rowY = 40 + (n - first + titleRows) * GameData.fontHeight;
				String str = items[n];
				// The highlight behind the selected item starts 5 px left of its text and is 10 px
				// wider than the text.
				g.fillRect(50, rowY, GameData.smallFont.stringWidth(str) + 10, GameData.fontHeight);
				drawCharsText(items[n], 55, 40 + (n - first + titleRows) * GameData.fontHeight, GameData.textAnchor, 16375552, g);
			}
			else
			{
				drawCharsText(items[n], 55, 40 + (n - first + titleRows) * GameData.fontHeight, GameData.textAnchor, 16777215, g);
			}
		}
		drawSoftKeys("X\u00e1c nh\u1eadn", "quay l\u1ea1i", g);
	}

	/**
	 * Sizes the box to the widest item plus 20 px and to the items plus 20 px of padding, then
	 * centres it on the 240 × 320 screen; the value passed to drawFramedBox only turns its fill
	 * on. Rows start 10 px below the box top, and the selected row gets a bar 3 px in from each
	 * side.
	 */
	public static void drawChoiceList(Graphics g, String[] items, int selected)
	{
		int boxHeight = items.length * GameData.fontHeight + 20;

		int boxWidth = 0;
		for (int k = 0; k < items.length; k++) {
			String str = items[k];
			int textWidth = 0;
			textWidth = GameData.smallFont.stringWidth(str);
			if (textWidth > boxWidth)
				boxWidth = textWidth;
		}
		boxWidth += 20;
		int left = 240 - boxWidth >> 1;
		int top = 320 - items.length * GameData.fontHeight - 20 >> 1;
		drawFramedBox(left, top, boxWidth, boxHeight, 16762624, g);
		for (int row = 0; row < items.length; row++) {
			if (selected == row)
			{
				g.setColor(7687680);
				g.fillRect(left + 3, top + 10 + row * GameData.fontHeight, boxWidth - 6, GameData.fontHeight);
				drawCharsText(items[row], left + 10, top + 10 + row * GameData.fontHeight, 20, 16772608, g);
			}
			else
			{
				drawCharsText(items[row], left + 10, top + 10 + row * GameData.fontHeight, 20, 16777215, g);
			}
		}
	}

	/**
	 * -1 draws an empty 10 × 10 outline. Otherwise the low 4 bits give the column and the next 4
	 * bits the row passed to the renderer's drawCell: 0x23 gives column 3, row 2. Both cases draw
	 * at fixed row 32; only x varies.
	 */
	public static void drawItemSlot(int x, int y, short item, Graphics g)
	{
		if (item == -1)
		{
			g.setColor(8021322);
			g.drawRect(x, 32, 10, 10);
		}
		else
		{
			GameData.renderer.drawCell(g, item & 0xF, item >> 4 & 0xF, x, 32, false, false);
		}
	}

	/**
	 * Grows the array to index + 1 when needed, copying the old elements and leaving new slots in
	 * between null: length 2 with index 4 gives length 5 with slots 2 and 3 null. When index
	 * already fits, the caller's array is written in place and returned.
	 */
	public static String[] setArrayItem(String[] array, int index, String value)
	{
		String[] result;
		if (index + 1 > array.length)
		{
			result = new String[index + 1];
			System.arraycopy(array, 0, result, 0, array.length);
			result[index] = value;
		}
		else
		{
			result = array;
			result[index] = value;
		}
		return result;
	}

	/**
	 * offsets hold unsigned 16-bit byte positions; the string runs from offsets[0] and stops one
	 * byte before offsets[1], so {10, 20} decodes bytes 10 to 18. Returns null if UTF-8 is not
	 * supported.
	 */
	public static String decodeUtf(byte[] data, short[] offsets, int index) {
		String str = null;
		try {
			str = new String(data, offsets[0] & 0xFFFF, (offsets[1] & 0xFFFF) - (offsets[0] & 0xFFFF) - 1, "UTF-8");
		}
		catch (UnsupportedEncodingException err) {
			err.printStackTrace();
		}
		return str;
	}

	/**
	 * Reads all bytes that available() reports in one call. They hold a little-endian 16-bit count
	 * followed by that many little-endian 16-bit values, which fill table[1..count] and leave
	 * table[0] at 0: bytes 02 00 34 12 78 56 give {0, 0x1234, 0x5678}. Any exception is printed,
	 * and the table built so far is returned, or null if none was allocated.
	 */
	public static short[] readShortTable(InputStream in)
	{
		short[] table = null;
		try
		{
			byte[] data = new byte[in.available()];
			in.read(data);
			int pos = 0;
			int count = data[(pos++)] & 0xFF;
			count |= (data[(pos++)] & 0xFF) << 8;
			table = new short[count + 1];
			for (int i = 1; i <= count; i++) {
				table[i] = ((short)((data[(pos++)] & 0xFF) + ((data[(pos++)] & 0xFF) << 8)));
			}
			in.close();
		}
		catch (Exception err) {
			err.printStackTrace();
		}
		return table;
	}

	/**
	 * Splits wrapped text into keyword parts and plain parts with their screen positions.
	 * Returns {keyword parts, keyword positions, plain parts, plain positions, keyword colors}.
	 */
	public static Vector[] buildTextSegments(int x, int y, int maxWidth, int lineHeight, String text, String[] keywords, int[] keywordColors)
	{
		// null text gives null; otherwise all five vectors are returned, empty where nothing
		// applies.
		if (text == null) {
			return null;
		}
		Vector foundKeywords = new Vector();
		Vector colorCodes = new Vector();
		// Keeps only the non-empty keywords that occur somewhere in text, in the keywords array's
		// order.
		if (keywords != null) {
			for (byte m = 0; m < keywords.length; m++) {
				if (!keywords[m].equals("") && (text.indexOf(keywords[m]) != -1)) {
					foundKeywords.addElement(keywords[m]);
				}
			}
		}
		String[] matches;
		if (foundKeywords.size() != 0) {
			matches = new String[foundKeywords.size()];
			for (byte n = 0; n < foundKeywords.size(); n++)
				matches[n] = ((String)foundKeywords.elementAt(n));
		}
		else
		{
			matches = null;
		}
		Vector keywordParts = new Vector();
		Vector keywordPositions = new Vector();
		Vector plainParts = new Vector();
		Vector plainPositions = new Vector();
		String[] lines = wrapText(text, maxWidth);
		int lineCount = lines.length;
		// Without any matching keyword, each wrapped line becomes one plain part at (x, y + line *
		// lineHeight).
		if (matches == null) {
			for (int line = 0; line < lineCount; line++) {
				short[] position = new short[2];
				position[0] = (short)x;
				position[1] = (short)(y + line * lineHeight);
				plainParts.addElement(lines[line]);
				plainPositions.addElement(position);
			}
			return new Vector[] { keywordParts, keywordPositions, plainParts, plainPositions, colorCodes };
		}
		// The first pass counts non-overlapping occurrences of each keyword so ranges can be
		// sized; the second records each occurrence as [start, end) in text.
		int matchCount = 0;
		int searchFrom = 0;
		for (int m = 0; m < matches.length; m++) {
			int found;
			while ((found = text.indexOf(matches[m], searchFrom)) != -1) {
				searchFrom = found + matches[m].length();
				matchCount++;
			}
			searchFrom = 0;
		}
		int[][] ranges = new int[matchCount][2];
		int rangeFrom = 0;
		int rangeCount = 0;
		for (int m = 0; m < matches.length; m++) {
			int found;
			while ((found = text.indexOf(matches[m], rangeFrom)) != -1)
			{
				ranges[rangeCount][0] = found;
				ranges[rangeCount][1] = (ranges[rangeCount][0] + matches[m].length());
				rangeFrom = found + matches[m].length();
				rangeCount++;
			}
			rangeFrom = 0;
		}
		// sort the keyword ranges by their start index
		for (int i = 0; i < ranges.length - 1; i++)
			for (int j = i + 1; j < ranges.length; j++)
				if (ranges[i][0] > ranges[j][0])
				{
					int start = ranges[i][0];
					ranges[i][0] = ranges[j][0];
					ranges[j][0] = start;
					int end = ranges[i][1];
					ranges[i][1] = ranges[j][1];
					ranges[j][1] = end;
				}
		// gapCount is the number of plain stretches around the keywords: one between each pair,
		// plus one before the first unless it starts the text and one after the last unless it
		// ends it. "ab KEY cd" with one range [3, 6) gives two gaps, [0, 3) and [6, 9).
		int gapCount;
		if (ranges[0][0] == 0)
		{
			if (ranges[(ranges.length - 1)][1] == text.length())
				gapCount = matchCount - 1;
			else {
				gapCount = matchCount;
			}
		}
		else if (ranges[(ranges.length - 1)][1] == text.length())
			gapCount = matchCount;
		else {
			gapCount = matchCount + 1;
		}
		short[][] gaps = new short[gapCount][2];
		int rangeIndex = 0;
		// Builds each gap as [start, end) from the sorted ranges; rangeIndex points at the range
		// the gap follows or precedes.
		for (int i = 0; (i < gapCount) && (rangeIndex < matchCount); i++) {
			if ((i == 0) && (rangeIndex == 0)) {
				if (ranges[0][0] == 0)
				{
					gaps[i][0] = (short)ranges[rangeIndex][1];
					rangeIndex++;
					// with one keyword only, the gap runs to the end of the text
					gaps[i][1] = (short)(rangeIndex < matchCount ? ranges[rangeIndex][0] : text.length());
				}
				else {
					gaps[i][0] = 0;
					gaps[i][1] = (short)ranges[rangeIndex][0];
				}
			}
			else if (rangeIndex == matchCount - 1) {
				if (ranges[rangeIndex][1] != text.length())
				{
					gaps[i][0] = (short)ranges[rangeIndex][1];
					gaps[i][1] = (short)text.length();
				}
			}
			else {
				gaps[i][0] = (short)ranges[rangeIndex][1];
				rangeIndex++;
				gaps[i][1] = (short)ranges[rangeIndex][0];
				// Where two ranges overlap, the gap is clamped to empty.
				if (gaps[i][1] < gaps[i][0]) {
					gaps[i][1] = gaps[i][0];
				}
			}
		}
		// Line i covers characters [start, end) of text; because wrapText drops nothing, the
		// starts are running sums of the line lengths.
		short[][] lineRanges = new short[lineCount][2];
		for (int i = 0; i < lineCount; i++) {
			if (i == 0) {
				lineRanges[i][0] = 0;
				lineRanges[i][1] = ((short)lines[i].length());
			} else {
				lineRanges[i][0] = lineRanges[(i - 1)][1];
				lineRanges[i][1] = ((short)(lineRanges[i][0] + lines[i].length()));
			}
		}
		// Each gap is placed on its line. A gap that crosses lines is cut at line ends: the first
		// piece runs to its line's end, whole middle lines follow, and the last piece starts at x
		// on its own line. A piece that begins mid-line is offset by the width of the text before
		// it on that line.
		for (int i = 0; i < gapCount; i++) {
			if (gaps[i][0] != -1) {
				// Because findRangeIndex is inclusive, an end exactly on a line boundary is found
				// on the earlier line, so such a gap is not split.
				short startLine = findRangeIndex(lineRanges, gaps[i][0]);
				short startOffset = (short)(gaps[i][0] - lineRanges[startLine][0]);
				short endLine = findRangeIndex(lineRanges, gaps[i][1]);
				if (startLine != endLine) {
					int span = endLine - startLine;
					for (int j = 0; j <= span; j++) {
						short[] position = new short[2];
						if (j == 0) {
							plainParts.addElement(text.substring(gaps[i][0], lineRanges[startLine][1]));
							if (startOffset == 0) {
								position[0] = ((short)x);
								position[1] = ((short)(y + startLine * lineHeight));
							} else
							{
								String before = text.substring(lineRanges[startLine][0], gaps[i][0]);
								position[0] = ((short)(x + GameData.smallFont.stringWidth(before)));
								position[1] = ((short)(y + startLine * lineHeight));
							}
							plainPositions.addElement(position);
						} else if (j == span) {
							plainParts.addElement(text.substring(lineRanges[endLine][0], gaps[i][1]));
							position[0] = ((short)x);
							position[1] = ((short)(y + endLine * lineHeight));
							plainPositions.addElement(position);
						} else {
							plainParts.addElement(text.substring(lineRanges[(startLine + j)][0], lineRanges[(startLine + j)][1]));
							position[0] = ((short)x);
							position[1] = ((short)(y + (startLine + j) * lineHeight));
							plainPositions.addElement(position);
						}
					}
				} else {
					plainParts.addElement(text.substring(gaps[i][0], gaps[i][1]));
					short[] position = new short[2];
					if (startOffset == 0)
					{
						position[0] = ((short)x);
						position[1] = ((short)(y + startLine * lineHeight));
					}
					else {
						String before = text.substring(lineRanges[startLine][0], gaps[i][0]);
						position[0] = ((short)(x + GameData.smallFont.stringWidth(before)));
						position[1] = ((short)(y + startLine * lineHeight));
					}
					plainPositions.addElement(position);
				}
			}
		}
		// Keyword ranges are placed the same way, so a keyword that wraps becomes two or more
		// keyword parts.
		for (int i = 0; i < matchCount; i++) {
			if (ranges[i][0] != -1)
			{
				short startLine = findRangeIndex(lineRanges, (short)ranges[i][0]);
				short startOffset = (short)(ranges[i][0] - lineRanges[startLine][0]);
				short endLine = findRangeIndex(lineRanges, (short)ranges[i][1]);
				if (startLine != endLine) {
					int span = endLine - startLine;
					for (int j = 0; j <= span; j++) {
						short[] position = new short[2];
						if (j == 0) {
							keywordParts.addElement(text.substring(ranges[i][0], lineRanges[startLine][1]));
							if (startOffset == 0) {
								position[0] = ((short)x);
								position[1] = ((short)(y + startLine * lineHeight));
							} else {
								String before = text.substring(lineRanges[startLine][0], ranges[i][0]);
								position[0] = ((short)(x + GameData.smallFont.stringWidth(before)));
								position[1] = ((short)(y + startLine * lineHeight));
							}
							keywordPositions.addElement(position);
						} else if (j == span) {
							keywordParts.addElement(text.substring(lineRanges[endLine][0], ranges[i][1]));
							position[0] = ((short)x);
							position[1] = ((short)(y + endLine * lineHeight));
							keywordPositions.addElement(position);
						} else {
							keywordParts.addElement(text.substring(lineRanges[(startLine + j)][0], lineRanges[(startLine + j)][1]));
							position[0] = ((short)x);
							position[1] = ((short)(y + (startLine + j) * lineHeight));
							keywordPositions.addElement(position);
						}
					}
				} else {
					keywordParts.addElement(text.substring(ranges[i][0], ranges[i][1]));
					short[] position = new short[2];
					if (startOffset == 0)
					{
						position[0] = ((short)x);
						position[1] = ((short)(y + startLine * lineHeight));
					}
					else {
						String before = text.substring(lineRanges[startLine][0], ranges[i][0]);
						position[0] = ((short)(x + GameData.smallFont.stringWidth(before)));
						position[1] = ((short)(y + startLine * lineHeight));
					}
					keywordPositions.addElement(position);
				}
			}
		}

		// Empty keyword parts are removed together with their positions.
		for (int i = 0; i < keywordParts.size(); i++) {
			if (((String)keywordParts.elementAt(i)).equals("")) {
				keywordParts.removeElementAt(i);
				keywordPositions.removeElementAt(i);
			}
		}
		// Colour codes are decimal strings of keywordColors entries: a part equal to a matched
		// keyword gets that entry, and so does a part contained in one; when that part joined with
		// the next equals the keyword, the next part gets it too and is skipped.
		for (int i = 0; i < keywordParts.size(); i++)
			for (int j = 0; j < matches.length; j++)
				if (((String)keywordParts.elementAt(i)).equals(matches[j])) {
					colorCodes.addElement(new StringBuffer(String.valueOf(keywordColors[j])).toString());
				} else {
					String part = (String)keywordParts.elementAt(i);
					if (matches[j].indexOf(part) != -1) {
						colorCodes.addElement(new StringBuffer(String.valueOf(keywordColors[j])).toString());
						if (i >= keywordParts.size() - 1)
							break;
						String joined = new StringBuffer(String.valueOf(part)).append((String)keywordParts.elementAt(i + 1)).toString();
						if (matches[j].equals(joined)) {
							colorCodes.addElement(new StringBuffer(String.valueOf(keywordColors[j])).toString());
							i++;
						}
					}
				}
		// Positions are short[2] {x, y}, in the same order as their parts.
		return new Vector[] { keywordParts, keywordPositions, plainParts, plainPositions, colorCodes };
	}

	/**
	 * key -1 and -2 step through the indices 0 to 3 with wrap-around; any other key returns index
	 * unchanged.
	 */
	public static int cycleIndexUpDown(int index, int count, int key)
	{
		int next = index;
		if (key == -1) {
			if (index == 0)
				next = 3;
			else
				next--;
		}
		else if (key == -2) {
			if (index == 3)
				next = 0;
			else
				next++;
		}
		return next;
	}

	/**
	 * key -3 steps back and -4 forward within 0 to count - 1, wrapping at both ends; other keys
	 * change nothing.
	 */
	public static int cycleIndexLeftRight(int index, int count, int key)
	{
		int next = index;
		if (key == -3) {
			if (index == 0)
				next = count - 1;
			else
				next--;
		}
		else if (key == -4) {
			if (index == count - 1)
				next = 0;
			else
				next++;
		}
		return next;
	}

	/**
	 * Rounds a positive quotient up: 7 / 3 gives 3, 6 / 3 gives 2, and 2 / 3 gives 1 through the
	 * middle branch. 0 gives 0, and divisor 0 throws.
	 */
	public static int ceilDivide(int value, byte divisor)
	{
		int quotient;
		if (value % divisor == 0)
			quotient = value / divisor;
		else if (value / divisor == 0)
			quotient = 1;
		else
			quotient = value / divisor + 1;
		return quotient;
	}

	/**
	 * Copies a size × size square from (x, y) into a new image with alpha kept; a null image gives
	 * null.
	 */
	public static Image cropImage(Image image, int x, int y, int size)
	{
		Image cropped = null;
		if (image != null)
		{
			int[] pixels = new int[size * size];
			image.getRGB(pixels, 0, size, x, y, size, size);
			cropped = Image.createRGBImage(pixels, size, size, true);
		}
		return cropped;
	}

	/**
	 * Nearest-neighbour resampling: output column col reads source column col * width / newWidth,
	 * and rows likewise, so halving a 40-px width reads columns 0, 2, 4 and so on.
	 */
	public static Image scaleImage(Image image, int newWidth, int newHeight) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		int total = width * height;
		// Opaque white pixels (-1, all bits set) become 0xFFFFFF with alpha 0, so white turns
		// transparent in the scaled image.
		for (int k = 0; k < total; k++)
			if (pixels[k] == -1)
				pixels[k] = 16777215;
		int[] scaled = new int[newWidth * newHeight];
		for (int row = 0; row < newHeight; row++) {
			for (int col = 0; col < newWidth; col++) {
				scaled[col + row * newWidth] = pixels[col * width / newWidth + row * height / newHeight * width];
			}
		}
		return Image.createRGBImage(scaled, newWidth, newHeight, true);
	}

	/**
	 * Wraps at width - 20 and draws 10 px in from x and y; anchor 0 acts as TOP|LEFT. Returns the
	 * height used below y, lines times fontHeight plus the 10-px top margin: 3 lines at fontHeight
	 * 15 give 55.
	 */
	public static int drawWrappedPanel(int x, int y, int width, int color, String text, Graphics g) {
		String[] lines = wrapText(text, width - 20);
		for (int i = 0; i < lines.length; i++) {
			drawCharsText(lines[i], x + 10, y + 10 + GameData.fontHeight * i, 0, color, g);
		}
		return lines.length * GameData.fontHeight + 10;
	}

	/**
	 * Same 4-bit column and row split as drawItemSlot, drawn at (x, y); -1 draws nothing.
	 */
	public static void drawIcon(int x, int y, int iconIndex, Graphics g) {
		if(iconIndex != -1) {
			GameData.renderer.drawCell(g, iconIndex & 0xF, iconIndex >> 4 & 0xF, x, y, false, false);
		}
	}

	/**
	 * A null midlet does nothing, and a request the platform cannot handle is ignored.
	 */
	public static void openUrl(MIDlet midlet, String url) {
		if(midlet == null)
			return;

		try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) { }
	}

	/**
	 * Moves the shared scrollOffset 3 px left per call; once the label plus 60 px of gap has
	 * passed the left edge, it restarts at 220, the right end of the 220-px clip that begins at x
	 * 10. A black box the width of the text is filled behind it.
	 */
	public static void drawScrollingText(Graphics g, String label, int x, int y, int width, int color, int width2, int startPos)
	{
		if (label == null)
		{
			return;
		}
		int textWidth = GameData.smallFont.stringWidth(label);
		int totalWidth = textWidth + 60;

		scrollOffset -= 3;
		if (scrollOffset < -totalWidth)
		{
			scrollOffset = 220;
		}

		g.setClip(10, y, 220, GameData.fontHeight);
		g.setColor(0);
		g.fillRect(10 + scrollOffset, y, textWidth, GameData.fontHeight);
		g.setColor(color);
		g.drawString(label, 10 + scrollOffset, y, 20);

		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Same motion on the same scrollOffset, inside a 139-px clip from x 8; the text restarts at
	 * 139 once it has fully left on the left.
	 */
	public static void drawScrollingTextClipped(Graphics g, String str, int x, int y, int width, int height, int color, int startX, int startY)
	{
		if (str == null)
		{
			return;
		}
		int totalWidth = GameData.smallFont.stringWidth(str);

		scrollOffset -= 3;
		if (scrollOffset < -totalWidth)
		{
			scrollOffset = 139;
		}
		g.setClip(8, y, 139, GameData.fontHeight);
		g.setColor(color);
		g.drawString(str, 8 + scrollOffset, y, 20);

		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds without wrapping hours at 24: 3723000 ms
	 * gives 01:02:03. Negative times draw nothing.
	 */
	public static void drawTimer(long remainingTime, Graphics g, int x, int y)
	{
		if (remainingTime < 0L) {
			return;
		}
		int totalSeconds = (int)(remainingTime / 1000L);
		int seconds = totalSeconds % 60;
		int totalMinutes = totalSeconds / 60;
		int minutes = totalMinutes % 60;
		int hours = totalMinutes / 60;

		int pointX = x;

		g.setColor(0);
		g.drawImage(ListItemView.deleteIcon, pointX, y - 1, 0);

		// The icon takes 10 px; each two-digit field advances 12 px, and each colon, two 2 × 2
		// black dots, advances 5 px.
		pointX += 10;

		String hourStr = hours < 10 ? new StringBuffer().append("0").append(hours).toString() : new StringBuffer().append(hours).toString();
		drawDigits(pointX, y, hourStr, g, GameData.normalNumImage);

		pointX += 12;

		g.fillRect(pointX, y + 1, 2, 2);
		g.fillRect(pointX, y + 4, 2, 2);

		pointX += 5;

		String minuteStr = minutes < 10 ? new StringBuffer().append("0").append(minutes).toString() : new StringBuffer().append(minutes).toString();
		drawDigits(pointX, y, minuteStr, g, GameData.normalNumImage);

		pointX += 12;

		g.fillRect(pointX, y + 1, 2, 2);
		g.fillRect(pointX, y + 4, 2, 2);

		pointX += 5;

		String secondStr = seconds < 10 ? new StringBuffer().append("0").append(seconds).toString() : new StringBuffer().append(seconds).toString();
		drawDigits(pointX, y, secondStr, g, GameData.normalNumImage);
	}

	/**
	 * Places right immediately after left, top-aligned, in an image as tall as the taller one;
	 * with one side null the other is returned itself, and two nulls give null.
	 */
	public static final Image joinImages(Image left, Image right)
	{
		int totalHeight;
		if (right == null) {
			if (left == null) {
				return null;
			}
			return left;
		}
		if (left == null) {
			return right;
		}
		int leftWidth = left.getWidth();
		int leftHeight = left.getHeight();
		int rightWidth = right.getWidth();
		int rightHeight = right.getHeight();

		int totalWidth = leftWidth + rightWidth;
		totalHeight = leftHeight > rightHeight ? leftHeight : rightHeight;

		// A new mutable image starts all opaque white, so the area below the shorter image is
		// white.
		Image joined = Image.createImage(totalWidth, totalHeight);
		Graphics joinedGraphics = joined.getGraphics();
		ImageDraw.drawRegion(joinedGraphics, left, 0, 0, leftWidth, leftHeight, Sprite.TRANS_NONE, 0, 0, 20);
		ImageDraw.drawRegion(joinedGraphics, right, 0, 0, rightWidth, rightHeight, Sprite.TRANS_NONE, leftWidth, 0, 20);

		int[] pixels = new int[totalWidth * totalHeight];
		joined.getRGB(pixels, 0, totalWidth, 0, 0, totalWidth, totalHeight);
		// Turning every opaque white pixel (-1) into 0 makes that padding transparent, along with
		// any white pixels in the source images themselves.
		for (int p = 0; p < pixels.length; p++) {
			if (pixels[p] == -1)
				pixels[p] = 0;
		}
		return Image.createRGBImage(pixels, totalWidth, totalHeight, true);
	}

	/**
	 * Draws the text before the earliest keyword or "=NN" code in color, then the keyword in its
	 * own colour or the code as a face cell, and recurses on the rest with x moved past what was
	 * drawn. Without keywords or colours the whole string goes to drawColoredText instead.
	 */
	public static final void drawRichText(Graphics g, int x, int y, String str, int color, String[] keywords, int[] keywordColors)
	{
		if ((str == null) || (str.equals(""))) {
			return;
		}
		int splitAt = str.length();
		int index = -2;
		if ((keywords == null) || (keywordColors == null)) {
			g.setColor(color);
			drawColoredText(g, str, x, y);
			return;
		}

		// find the earliest keyword in the text
		for (int n = 0; n < keywords.length; n++) {
			int found = str.indexOf(keywords[n]);
			// The strict comparison keeps the first keyword found at a given position, so the
			// earlier array entry wins ties.
			if ((splitAt > found) && (found != -1)) {
				splitAt = found;
				index = n;
			}
		}

		int equalsPos = str.indexOf("=");
		// The first '=' with two characters after it takes over only when it lies strictly before
		// every keyword found; a keyword at the same position wins.
		if ((equalsPos != -1) && (equalsPos < str.length() - 2) && (splitAt > equalsPos)) {
			splitAt = equalsPos;
			index = -1;
		}

		String substr = str.substring(0, splitAt);
		drawCharsText(substr, x, y, 0, color, g);
		// index -2 means nothing was found, so the whole string has just been drawn.
		if (index == -2) {
			return;
		}

		if (index < 0) {
			int code = Integer.parseInt(str.substring(splitAt + 1, splitAt + 3));
			// Face cell from a 16-column grid: code 37 gives row 2, column 5; the recursion
			// continues one cell width further right.
			int row = code / 16;
			int column = code % 16;

			drawImageClipped(GameData.faceImages[0], x + GameData.smallFont.stringWidth(substr), y, column * GameData.cellWidth, row * GameData.cellHeight, GameData.cellWidth, GameData.cellHeight, g);
			drawRichText(g, x + GameData.smallFont.stringWidth(substr) + GameData.cellWidth, y, str.substring(splitAt + 3), color, keywords, keywordColors);
		} else {
			drawCharsText(keywords[index], x + GameData.smallFont.stringWidth(substr), y, 0, keywordColors[index], g);
			drawRichText(g, x + GameData.smallFont.stringWidth(substr) + GameData.smallFont.stringWidth(keywords[index]), y, str.substring(splitAt + keywords[index].length()), color, keywords, keywordColors);
		}
	}

	/**
	 * Each byte becomes one char directly, with no charset decoding; bytes from 0x80 up are
	 * sign-extended, so byte -61 becomes char 0xFFC3.
	 */
	public static String bytesToString(byte[] bytes) {
		if (bytes == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
			sb.append((char) bytes[i]);
		return sb.toString();
	}

	/**
	 * The 10 × 10 box sheet is sliced into 4-px corners, 4 × 2 and 2 × 4 edge strips and a 2 × 2
	 * centre tile at offset 4. The loops tile centre and edges in 2-px steps, (width - 8) / 2 + 1
	 * columns by (height - 8) / 2 + 1 rows, and the corners are drawn last over the tile ends. The
	 * fallback image is loaded for this call only and not kept in GameData.
	 */
	public static final void drawTiledBox(int x, int y, int width, int height, Graphics g) {
		Image boxImage = GameData.boxImage;
		if (boxImage == null)
			boxImage = loadImage("ui/box.png");
		for (int i = 0; i < (width - 8 >> 1) + 1; i++) {
			for (int j = 0; j < (height - 8 >> 1) + 1; j++) {
				ImageDraw.drawRegion(g, boxImage, 4, 4, 2, 2, Sprite.TRANS_NONE, x + 4 + (i << 1), y + 4 + (j << 1), GameData.textAnchor);
				ImageDraw.drawRegion(g, boxImage, 0, 4, 4, 2, Sprite.TRANS_NONE, x, y + 4 + (j << 1), GameData.textAnchor);
				ImageDraw.drawRegion(g, boxImage, 6, 4, 4, 2, Sprite.TRANS_NONE, x + width - 4, y + 4 + (j << 1), GameData.textAnchor);
			}
			ImageDraw.drawRegion(g, boxImage, 4, 0, 2, 4, Sprite.TRANS_NONE, x + 4 + (i << 1), y, GameData.textAnchor);
			ImageDraw.drawRegion(g, boxImage, 4, 6, 2, 4, Sprite.TRANS_NONE, x + 4 + (i << 1), y + height - 4, GameData.textAnchor);
		}

		ImageDraw.drawRegion(g, boxImage, 0, 0, 4, 4, Sprite.TRANS_NONE, x, y, GameData.textAnchor);
		ImageDraw.drawRegion(g, boxImage, 6, 0, 4, 4, Sprite.TRANS_NONE, x - 4 + width, y, GameData.textAnchor);
		ImageDraw.drawRegion(g, boxImage, 0, 6, 4, 4, Sprite.TRANS_NONE, x, y + height - 4, GameData.textAnchor);
		ImageDraw.drawRegion(g, boxImage, 6, 6, 4, 4, Sprite.TRANS_NONE, x - 4 + width, y + height - 4, GameData.textAnchor);
	}

	/**
	 * Frame 0 draws the sheet's first quarter and, beside it, its right half; frame 2 draws the
	 * last three quarters. With a 200-px sheet, frame 0 shows columns 0 to 49 then 100 to 199 at x
	 * + 50, and frame 2 shows 50 to 199. Other frames draw nothing.
	 */
	public static final void drawMissionHeader(int x, int y, byte frame, Graphics g) {
		Image missionImage = GameData.missionFontImage;

		if (missionImage == null)
			missionImage = loadImage("ui/MissionFont.png");
		if (frame == 0) {
			ImageDraw.drawRegion(g, missionImage, 0, 0, missionImage.getWidth() >> 2, missionImage.getHeight(), Sprite.TRANS_NONE, x, y, GameData.textAnchor);
			ImageDraw.drawRegion(g, missionImage, missionImage.getWidth() >> 1, 0, missionImage.getWidth() >> 1, missionImage.getHeight(), Sprite.TRANS_NONE, x + (missionImage.getWidth() >> 2), y, GameData.textAnchor);
		} else if (frame == 2)
			ImageDraw.drawRegion(g, missionImage, missionImage.getWidth() >> 2, 0, (missionImage.getWidth() >> 2) * 3, missionImage.getHeight(), Sprite.TRANS_NONE, x, y, GameData.textAnchor);
	}

	/**
	 * Arithmetic shift, so negatives round down: -5 gives -2. The byte cast keeps the low 8 bits,
	 * so 512 gives 128, stored as -128.
	 */
	public static final byte divideByFour(int value) {
		return (byte)(value >> 2);
	}

	/**
	 * Both paths give milliseconds since the epoch; GameData.hasMessaging only picks whether
	 * Calendar or System supplies them.
	 */
	public static final long currentTimeMillis() {
		if (GameData.hasMessaging) {
			Calendar cal = Calendar.getInstance();
			return cal.getTime().getTime();
		} else {
			return System.currentTimeMillis();
		}
	}

	/**
	 * Stacks the wrapped contents (180 px wide), an input field and a button row inside a 200-px
	 * frame centred on screen. With fontHeight 15 and two lines: content 30, field 17, buttons 20,
	 * total 30 + 17 + 20 + 12 + 8 = 87, top 116, field at 152 and buttons at 180.
	 */
	public static final void drawCenteredDialog(Graphics g, String contents, String inputText) {
		String[] lines = ScreenUtils.wrapText(contents, 180);
		int contentHeight = GameData.fontHeight * lines.length;

		int buttonHeight = GameData.fontHeight + 5;
		int fieldHeight = GameData.fontHeight + 2;

		int dialogHeight = contentHeight + fieldHeight + buttonHeight + 12 + 8;

		int dialogTop = (320 - dialogHeight) >> 1;

		int fieldTop = dialogTop + contentHeight + 6;
		int buttonsTop = fieldTop + fieldHeight + 3 + 8;

		drawFrame(20, dialogTop, 200, dialogHeight, -2, g);
		drawOutlinedRect(30, fieldTop, 180, fieldHeight, 8021322, g);

		// bounds of the input field
		ScreenUtils.fieldRect[0] = 30;
		ScreenUtils.fieldRect[1] = fieldTop;
		ScreenUtils.fieldRect[2] = 210;
		ScreenUtils.fieldRect[3] = fieldTop + fieldHeight;

		for (int i = 0; i < lines.length; i++)
			drawCharsText(lines[i], 30, dialogTop + 3 + i * GameData.fontHeight, GameData.textAnchor, 16494429, g);
		drawCharsText(inputText, 32, fieldTop + 1, GameData.textAnchor, 1184274, g);

		//buttons
		drawTitleTag("X\u00e1c nh\u1eadn", 30, buttonsTop, g);
		drawTitleTag("quay l\u1ea1i", 220 - GameData.fontHeight * 3, buttonsTop, g);

		// Each button rectangle is sized as 2 * fontHeight plus the tag's 14-px padding and
		// fontHeight + 5 tall, rather than from the measured label.
		ScreenUtils.buttonRects[0][0] = 30;
		ScreenUtils.buttonRects[0][1] = buttonsTop;
		ScreenUtils.buttonRects[0][2] = 30 + (GameData.fontHeight << 1) + 14;
		ScreenUtils.buttonRects[0][3] = buttonsTop + buttonHeight;

		ScreenUtils.buttonRects[1][0] = 220 - GameData.fontHeight * 3;
		ScreenUtils.buttonRects[1][1] = buttonsTop;
		ScreenUtils.buttonRects[1][2] = 220 - GameData.fontHeight * 3 + (GameData.fontHeight << 1) + 14;
		ScreenUtils.buttonRects[1][3] = buttonsTop + buttonHeight;

		// ScreenManager.current.paint then receives the same Graphics, so whatever it draws comes
		// after the dialog.
		ScreenManager.current.paint(g);
	}

	/**
	 * Returns {first, end} with end exclusive. Once selected is past the first window it stays on
	 * the last visible row: total 10, visible 4 and selected 6 give {3, 7}; a list that fits gives
	 * {0, total}.
	 */
	public static int[] visibleWindow(int total, int visible, int selected)
	{
		int[] window = new int[2];
		if (total > visible)
		{
			if (selected + 1 > visible)
			{
				window[0] = (selected + 1 - visible);
				window[1] = (window[0] + visible);
			}
			else
			{
				window[0] = 0;
				window[1] = visible;
			}
		}
		else {
			window[0] = 0;
			window[1] = total;
		}
		return window;
	}

	/**
	 * While GameData.paintPending is set, each call counts GameData.rowSpacing down by one; at 0
	 * it goes back to 20 and the flag clears. The notice is still drawn on that last call,
	 * vertically centred in a full-width inset box.
	 */
	public static void drawTimedNotice(Graphics g, String msg)
	{
		if (GameData.paintPending)
		{
			GameData.rowSpacing -= 1;
			if (GameData.rowSpacing == 0) {
				GameData.rowSpacing = 20;
				GameData.paintPending = false;
			}
			int y = 320 - GameData.fontHeight - 6 >> 1;

			drawInsetBox(0, y, 240, GameData.fontHeight + 6, 0, g);
			drawCharsText(msg, 120, y + 3, GameData.centerAnchor, 16777215, g);
		}
	}

	/**
	 * Splits on "\n" instead of wrapping; message must not be empty, because splitString returns
	 * null for "". A non-null button is drawn as one 130-px button centred at x 120, 30 px above
	 * the dialog's bottom.
	 */
	public static void drawDialogLines(Graphics g, String message, String button, String secondButton)
	{
		String[] lines = splitString(message, "\n");
		int dialogHeight = lines.length * GameData.fontHeight + 46;
		int dialogY = 320 - dialogHeight >> 1;
		drawFrame(10, dialogY, 220, dialogHeight, 0, g);
		for (int k = 0; k < lines.length; k++) {
			drawCharsText(lines[k], 120, dialogY + 10 + k * GameData.fontHeight, GameData.centerAnchor, 16777215, g);
		}
		if (button != null)
		{
			drawRaisedFrame(55, dialogY + dialogHeight - 30, 130, GameData.fontHeight + 8, g);
			drawCharsText(button, 120, dialogY + dialogHeight - 30 + 4, GameData.centerAnchor, 16765184, g);
		}
	}

	/**
	 * Types -2 and -3 split by 100 into two parts with different label pairs; -4 splits like
	 * formatDong into three parts. Only positive parts are written, and any other type returns "".
	 */
	public static String formatMoneyType(long amount, byte type) {
		StringBuffer buffer = new StringBuffer();
		if (type == -2) {
			long gold = amount / 100L;
			long silver = amount % 100L;
			if (gold > 0L) {
				buffer.append(new StringBuffer(String.valueOf(gold)).append("Xu va\u0300ng").toString());
			}
			if (silver > 0L) {
				buffer.append(new StringBuffer(String.valueOf(silver)).append("Xu ba\u0323c").toString());
			}
		} else if (type == -3) {
			long gold = amount / 100L;
			long silver = amount % 100L;
			if (gold > 0L) {
				buffer.append(new StringBuffer(String.valueOf(gold)).append("La\u0301 va\u0300ng").toString());
			}
			if (silver > 0L) {
				buffer.append(new StringBuffer(String.valueOf(silver)).append("La\u0301 ba\u0323c").toString());
			}
		} else if (type == -4) {
			long gold = amount / 10000L;
			long rest = amount - gold * 10000L;
			long silver = rest / 100L;
			long copper = rest - silver * 100L;
			if (gold > 0L) {
				buffer.append(new StringBuffer(String.valueOf(gold)).append("Va\u0300ng").toString());
			}
			if (silver > 0L) {
				buffer.append(new StringBuffer(String.valueOf(silver)).append("Ba\u0323c").toString());
			}
			if (copper > 0L) {
				buffer.append(new StringBuffer(String.valueOf(copper)).append("\u0110\u00f4\u0300ng").toString());
			}
		}
		return buffer.toString();
	}

	/**
	 * Each image starts after the widths of the earlier non-null images plus i * spacing, so a
	 * null slot still adds one spacing. Returns only the summed image widths, without spacing;
	 * null or empty input returns 0.
	 */
	public static final int drawImageRow(Image[] images, Graphics g, int x, int y, int spacing) {
		if ((images == null) || (images.length < 1))
			return 0;
		int w = 0;
		for (int i = 0; i < images.length; i++)
			if (images[i] != null) {
				g.drawImage(images[i], x + w + i * spacing, y, GameData.textAnchor);
				w += images[i].getWidth();
			}
		return w;
	}

	/**
	 * Strings are drawn left to right from x 7, each after the summed character widths of the
	 * earlier ones; null entries are skipped and take no space. Nothing is drawn unless colors has
	 * exactly one entry per string.
	 */
	public static final void drawStringRow(String[] strings, int[] colors, Graphics g, int x, int y, int spacing) {
		if (colors == null || colors.length != strings.length)
			return;
		int offset = 0;
		for (int i = 0; i < strings.length; i++) {
			if (strings[i] == null)
				continue;
			g.setColor(colors[i]);
			g.drawString(strings[i], 7 + offset, y, GameData.textAnchor);
			for (int k = 0; k < strings[i].length(); k++)
				offset += GameData.smallFont.charWidth(strings[i].charAt(k));
		}
	}

	/**
	 * Same layout as drawDialogLines with one colour per line from dialogColors, which needs at
	 * least as many entries as lines; the buttons go through drawTwoButtons 30 px above the
	 * bottom.
	 */
	public static void drawDialogColored(Graphics g, String contents, int[] dialogColors, String leftButton, String rightButton)
	{
		String[] lines = splitString(contents, "\n");
		int dialogHeight = lines.length * GameData.fontHeight + 46;
		int dialogY = 320 - dialogHeight >> 1;
		drawFrame(10, dialogY, 220, dialogHeight, 0, g);
		for (int i = 0; i < lines.length; i++) {
			int maxLines = lines.length;
			int maxColors = dialogColors.length;
			drawCharsText(lines[i], 120, dialogY + 10 + i * GameData.fontHeight, GameData.centerAnchor, dialogColors[i], g);
		}

		drawTwoButtons(g, dialogY + dialogHeight - 30, leftButton, rightButton);
	}

	/**
	 * Centres the text vertically, at (height - fontHeight) / 2 since subtraction binds before the
	 * shift, and indents it 10 px. Text wider than width - 20 is clipped to that inner area and
	 * slides left by GameSession.frameCount % (textWidth - width + 40): width 100 with 150-px text
	 * gives a slide of 0 to 89 px that repeats every 90 counts.
	 */
	public static void drawClippedText(Graphics g, String text, int x, int y, int width, int height, int style, int style2, int color, boolean flag)
	{
		if ((text == null) || (text.length() == 0))
		{
			return;
		}

		int textWidth = GameData.smallFont.stringWidth(text);
		int topMargin = height - GameData.fontHeight >> 1;
		int scrollX = 0;

		if (textWidth > width - 20) {
			int range = textWidth - width + 40;
			if (range > 0) {
				scrollX = GameSession.frameCount % range;
			}
			g.setClip(x + 10, y + topMargin, width - 20, height);
		}

		drawCharsText(text, x + 10 - scrollX, y + topMargin, GameData.textAnchor, color, g);
		g.setClip(0, 0, 240, 320);
	}

	public static void drawScrollingLabel(String text, int x, int y, int maxWidth, Graphics g) {
		if ((text == null) || (text.equals("")))
			return;
		int textWidth = GameData.smallFont.stringWidth(text);
		maxWidth -= 5;
		if (textWidth > maxWidth) {
			String[] lines = wrapText(text, maxWidth);
			// The counters step text.length() - 4 times per call, so longer labels run through
			// their pauses faster. With scrollReverse false the label waits 42 steps, then starts
			// moving; while moving, scrollPosition gains one character every 152 steps until
			// length - 4, waits another 152 steps there, then returns to 0 and to waiting.
			for (int k = 0; k < text.length() - 4; k++) {
				if (scrollReverse) {
					if (scrollPosition < text.length() - 4) {
						if (scrollCounter++ > 150) {
							scrollPosition++;
							scrollCounter = 0;
						}
					}
					else if (scrollPosition == text.length() - 4) {
						if (scrollCounter++ > 150) {
							scrollReverse = false;
							scrollPosition = 0;
							scrollCounter = 0;
						}
					} else {
						// A position left past this label's end by a longer label restarts it at
						// once.
						scrollReverse = false;
						scrollPosition = 0;
						scrollCounter = 0;
					}
				} else {
					if (scrollCounter++ > 40) {
						scrollReverse = true;
						scrollCounter = 0;
					}
				}
			}
			// The window stops at the text's end: the position runs to length - 4 (or further,
			// left by a longer label), and the first wrapped line may be longer than 6 characters.
			int end = Math.min(text.length(), scrollPosition + lines[0].length() - 2);
			String label = text.substring(Math.min(scrollPosition, end), end);
			drawCharsText(label, x, y, 0, 16777215, g);
		}
		else {
			// Text that fits is drawn whole at (x, y), top-left anchored.
			drawCharsText(text, x, y, 20, 16777215, g);
		}
	}

	/**
	 * The frame spans the full 240-px width from the top of the screen down to height, filled with
	 * color, with the same borders and 17 × 13 corner cells as drawFramedBox.
	 */
	public static final void drawWindowFrame(int x, int y, int width, int height, int style, int color, Graphics g)
	{
		g.setColor(color);
		g.fillRect(0, 0, 240, height);
		g.setColor(0);
		g.drawRect(0, 0, 239, height - 1);
		g.drawRect(2, 2, 235, height - 5);
		g.setColor(8021322);
		g.drawRect(1, 1, 237, height - 3);
		g.setColor(8021322);
		g.drawLine(0, 0, 0, height - 2);
		g.drawLine(240, 0, 240, height - 2);
		g.setColor(0);
		g.drawLine(1, 0, 1, height - 2);
		g.drawLine(239, 0, 239, height - 2);
		ImageDraw.drawRegion(g, GameData.bigBoxTop, 0, 0, 17, 13, Sprite.TRANS_NONE, 0, 0, GameData.textAnchor);
		ImageDraw.drawRegion(g, GameData.bigBoxTop, 17, 0, 17, 13, Sprite.TRANS_NONE, 223, 0, GameData.textAnchor);
		ImageDraw.drawRegion(g, GameData.bigBoxTop, 0, 13, 17, 13, Sprite.TRANS_NONE, 0, height - 13, GameData.textAnchor);
		ImageDraw.drawRegion(g, GameData.bigBoxTop, 17, 13, 17, 13, Sprite.TRANS_NONE, 223, height - 13, GameData.textAnchor);
	}

	/**
	 * Same layout as drawSoftKeys with a different footer fill colour.
	 */
	public static void drawSoftKeysColor(String leftLabel, String rightLabel, Graphics g)
	{
		g.setColor(2637893);
		g.fillRect(0, footerY, 240, footerHeight);
		if (leftLabel != null)
		{
			drawRaisedFrame(0, 320 - GameData.fontHeight - 4, GameData.smallFont.stringWidth(leftLabel) + 14, GameData.fontHeight + 4, g);
			drawCharsText(leftLabel, 7, 320 - GameData.fontHeight - 2, GameData.textAnchor, 16765184, g);
		}
		if (rightLabel != null)
		{
			drawRaisedFrame(226 - GameData.smallFont.stringWidth(rightLabel), 320 - GameData.fontHeight - 4, GameData.smallFont.stringWidth(rightLabel) + 14, GameData.fontHeight + 4, g);
			drawCharsText(rightLabel, 233, 320 - GameData.fontHeight - 2, GameData.rightAnchor, 16765184, g);
		}
	}

	/**
	 * Fills the screen opaque first, then blends over it a 240 × 320 ARGB buffer of one colour
	 * whose alpha falls row by row, so the lower rows show more of the first fill.
	 */
	public static void drawCheckerBackground(int x, int y, int width, int height, Graphics g)
	{
		g.setColor(5209231);
		g.fillRect(0, 0, 240, 320);

		byte rowPairs = 0;
		int[] pixels = new int[240 * 320];
		for (int i = 0; i < 320; i++) {
			if (i % 2 == 0)
				rowPairs = (byte)(rowPairs + 1);
			// Subtracting rowPairs << 24 lowers alpha by one every two rows, from 255 at the top to 96 at
			// row 318. byte wrap does not change this, because the arithmetic is modulo 2^32.
			int alphaDrop = rowPairs << 24;
			for (int k = 0; k < 240; k++)
				pixels[(i * 240 + k)] = (2637893 - alphaDrop);
		}
		g.drawRGB(pixels, 0, 240, 0, 0, 240, 320, true);
	}
}
