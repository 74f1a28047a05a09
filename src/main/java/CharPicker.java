/*
 * Draws a 10-by-3 grid of 25 symbol characters near the bottom of a 240x320 screen, with a red box
 * on the cursor cell, and turns key codes into a chosen character. The first paint call must come
 * before moveCursor or keyToChar, because paint sizes the cells from the font and fixes the grid
 * origin. The cursor is kept in pixel coordinates and is turned back into a character index when
 * fire is pressed.
 */
import javax.microedition.lcdui.Graphics;

final class CharPicker {

    private int cellHeight; // Height of a dialog cell, font height plus padding.
    /**
     * Starts at 0, because cellHeight is still 0 when field initializers run; paint sets the real
     * value.
     */
    private int cellWidth = cellHeight; // Width of a dialog cell.
    private int originX; // Grid origin X-coordinate.
    private int originY; // Grid origin Y-coordinate.
    private char[] chars; // 25 special characters.
    private TextEditor owner; // Owner of the input/dialog.
    private int cursorX; // Dialog cell cursor X-coordinate.
    private int cursorY; // Dialog cell cursor Y-coordinate.
    /**
     * Set by the first paint after construction or after clearInitialized.
     */
    private boolean initialized;

    public boolean active;

    public CharPicker(TextEditor owner)
    {
        this.owner = owner;
        this.active = false;
        this.initialized = false;
        this.chars = new char[]
        {
          ',', '.', '!', '?', '@', '#', '$', '%', '^', '&', '*', '(', ')', '-',
          '+', '{', '}', '[', ']', ':', ';', '\'', '<', '>', '/'
        };
    }

    public final void paint(Graphics g)
    {
        cellHeight = g.getFont().getHeight();
        cellWidth = cellHeight;
        cellHeight += 2;
        cellWidth += 2;

        // Calculate size and position of grid.
        int left = (240 - cellWidth * 10) / 2;
        // Example: a 16-pixel font gives 18-pixel cells, so left = (240 - 180) / 2 = 30 and top =
        // 320 - 72 - 2 = 246; the three rows span 54 pixels, ending at 300.
        int top = 320 - (cellHeight << 2) - 2;

        // Initialize cursor position.
        if (!initialized)
        {
            // The origin is fixed only once, so a later font change moves the drawn grid but not
            // the cursor or origin until clearInitialized runs.
            cursorX = left;
            cursorY = top;
            originX = cursorX;
            originY = cursorY;
            initialized = true;
        }

        // Paint gray rectangle.
        g.setColor(200, 200, 200);
        g.fillRect(left, top, cellWidth * 10, cellHeight * 3);

        // Paint grid.
        g.setColor(0);
        g.drawRect(left, top, cellWidth * 10, cellHeight * 3);
        for (int i = 1; i < 10; i++)
        {
            g.drawLine(left + i * cellWidth, top, left + i * cellWidth,
                    top + cellHeight * 3);
        }
        for (int i = 1; i < 3; i++)
        {
            g.drawLine(left, top + i * cellHeight, left + cellWidth * 10,
                    top + i * cellHeight);
        }

        // Paint cursor.
        g.setColor(0xff0000);
        g.drawRect(cursorX, cursorY, cellWidth, cellHeight);

        // Paint the 25 characters.
        g.setColor(0);
        // 20 is Graphics.TOP | Graphics.LEFT, so each character's top-left corner sits 4 pixels
        // right of its cell edge and 1 pixel below it.
        int anchor = 20;
        final int count = chars.length;
        int x = left + 4;
        final int y = top + 1;
        for (int i = 0; i < 10; i++)
        {
          g.drawChar(chars[i], x + i * cellWidth, y, anchor);
        }
        int posY = y + cellHeight;
        for (int i = 10; i < 20; i++)
        {
          g.drawChar(chars[i], x + (i - 10) * cellWidth, posY, anchor);
        }
        posY += cellHeight;
        // The third row holds only five characters, so its last five cells stay empty.
        for (int i = 20; i < count; i++)
        {
          g.drawChar(chars[i], x + (i - 20) * cellWidth, posY, anchor);
        }
    }

    public final char keyToChar(int key)
    {
        char result = 'a';
        if (key == -5) // Fire
        {
            // Example: with 18-pixel cells, a cursor 36 pixels right of and 18 below the origin
            // gives 1 * 10 + 2 = 12, the ')' character.
            int index = (cursorY - originY) / cellHeight * 10 + (cursorX - originX)
                    / cellWidth;
            // Fire on one of the five empty cells fails this test, so 'a' is returned and the
            // picker stays active.
            if (index < chars.length)
            {
                result = chars[index];
                active = false;
            }
        }
        else if (key == -7) // Right Soft.
        {
            active = false;
            owner.charPickerClosed = true;
        }
        return result;
    }

    public final void moveCursor(int direction)
    {
        // Wrap tests use exact equality, so the cursor must stay on cell boundaries; -1 and -2
        // move across the three rows, -3 and -4 across the ten columns, and other values do
        // nothing.
        switch (direction)
        {
            case -1:
                if (cursorY == originY)
                {
                    cursorY += cellHeight << 1;
                    return;
                }
                cursorY -= cellHeight;
                return;
            case -2:
                if (cursorY == originY + (cellHeight << 1))
                {
                    cursorY = originY;
                    return;
                }
                cursorY += cellHeight;
                return;
            case -3:
                if (cursorX == originX)
                {
                    cursorX = originX + cellWidth * 9;
                    return;
                }
                cursorX -= cellWidth;
                return;
            case -4:
                if (cursorX == originX + cellWidth * 9)
                {
                    cursorX = originX;
                    return;
                }
                cursorX += cellWidth;
                return;
        }
    }

    static void clearInitialized(CharPicker picker, boolean value)
    {
        // Makes the next paint recompute the origin and put the cursor back on the top-left cell.
        picker.initialized = false;
    }
}
