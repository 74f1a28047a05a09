/**
 * Colour table that layout data and Menu address by index. Menu uses 2 for normal text, 4 for
 * the selected row, 5 for the header and selected text, 6 for dim entries and 10 for disabled
 * entries.
 */
public final class StyleColors {

	public static final int[] colors = {
		0x000000, // 0 black
		0xFFFFFF, // 1 white
		0xFFE9B8, // 2 cream text
		0x2B2C33, // 3 dark panel
		0x8D661B, // 4 selected row
		0xFFC800, // 5 gold header
		0x7A654A, // 6 dim brown frame
		0x121212, // 7 near black
		0xFF0000, // 8 red
		0x00FF00, // 9 green
		0x888888  // 10 grey, disabled
	};
}
