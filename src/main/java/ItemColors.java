/**
 * Item name colours by quality grade, in the order of ItemInfo.qualityLabels. Menu's extra last
 * row (back) uses index 0.
 */
public final class ItemColors {

	public static final int[] colors = {
		0xFFFFFF, // white
		0x00FF00, // green
		0x0096FF, // blue
		0xC800FF, // purple
		0xFF8000  // orange
	};
}
