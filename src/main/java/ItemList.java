/*
 * Scrollable list widget, loaded from a stream and drawn in single-select form with radio buttons
 * (mode 0) or multi-select form with check boxes. load reads the mode and colours. setItems then
 * supplies the text, optional icons and a states array with one byte per row, and paint and
 * handleKey both rely on that call. A row's state is -1 when unselected and its own index when
 * selected. When setMaxSelect has given a limit, selectedList and selectCount also keep an
 * ordered, capped record of picks. handleKey moves the cursor and scrolls, and paint draws and
 * animates over-long focused text; both share scrollY, cursorRow, marqueeOffset and pauseTimer.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ItemList extends Bounds {
    /**
     * Row under the cursor. After handleKey it lies between 0 and items.length - 1, and it also
     * picks the highlighted row, the marquee row and the scroll-bar thumb.
     */
    private byte cursorRow = 0;
    /**
     * Screen y of row 0, in the same coordinates as y - stage.scrollOffset. handleKey moves it by
     * whole rows, and paint subtracts bgScrollY from it again.
     */
    private short scrollY; // scroll offset
    private byte marqueeOffset;
    private byte pauseTimer;
    private boolean focused;
    byte mode; // 0 = single select, 1 = multi select
    private byte[] textColors; // default text color index, selected text color
    private byte[] rowColors; // normal background color index, selected background color
    String[] items; // list item text
    String[] extraTexts;
    private byte[] iconIndices; // index of image drawn next to text
    private byte[] states; // item state, multi-select indicates if item is selected
    private byte maxSelect = 0; // maximum number of selected items
    /**
     * Number of used selectedList slots, so a new pick goes into slot selectCount - 1 after the
     * increment. It is kept between 0 and maxSelect.
     */
    private byte selectCount = 0;
    /**
     * Holds maxSelect slots with picked row indexes in pick order; -1 marks an empty slot.
     */
    private byte[] selectedList;

    public ItemList(Stage stage) {
        super(stage);
        kind = 9;
    }

    /**
     * After the base fields the stream holds a mode byte, two colour pairs, then a count byte and
     * that many byte pairs that are read and dropped; a negative count skips that loop. Item text
     * arrives later through setItems. An IOException stops reading quietly, and scrollY is still
     * reset so the list starts at its top.
     */
    public final void load(DataInputStream inStream) throws IOException {
        super.load(inStream);

        try {
            mode = inStream.readByte();

            textColors = new byte[2];
            rowColors = new byte[2];

            // Stream order is textColors[0], rowColors[0], textColors[1], rowColors[1].
            for (int i = 0; i < textColors.length; i++) {
                textColors[i] = inStream.readByte();
                rowColors[i] = inStream.readByte();
            }

            byte nItems = inStream.readByte(); // number of list items
            for (int i = 0; i < nItems; i++) {
                inStream.readByte(); // string index, not used
                inStream.readByte(); // image index, not used
            }
        } catch (IOException e) {
        }

        scrollY = (short) (y - stage.scrollOffset);
    }

    public final void resetScroll() {
        scrollY = (short) (y - stage.scrollOffset);
    }

    /**
     * A limit of zero or less is ignored and any earlier limit stays. Otherwise selectedList is
     * rebuilt with every slot set to -1; selectCount is not reset here.
     */
    public final void setMaxSelect(byte max) {
        if (max <= 0) {
            return;
        }
        maxSelect = max;
        selectedList = new byte[maxSelect];
        byte index = 0;
        while (index < maxSelect) {
            byte b = -1;
            selectedList[index] = b;
            index++;
        }
    }

    /**
     * In mode 0 the answer is a one-element array holding the first selected row; with no row
     * selected it falls through to the multi-select paths. With a limit set, the selectedList
     * field itself is returned, empty slots included, so later picks change the caller's array.
     * Otherwise the rows are gathered in row order, and null means none.
     */
    public final byte[] getSelectedIndices() {
        if (states == null) {
            return null;
        } else {
            if (mode == 0) {
                byte i = 0;
                for (byte b : states) {
                    if (b != -1) {
                        return new byte[]{states[i]};
                    }
                    i++;
                }
            }

            if (maxSelect > 0) {
                return selectedList;
            } else {
                byte size = 0;
                for (byte b : states) {
                    if (b != -1) {
                        size++;
                    }
                }
                if (size != 0) {
                    byte[] selectedIndices = new byte[size];
                    byte index = 0;
                    // Setting index to the found value + 1 resumes the scan after that row, which
                    // works because a selected row's state equals its own index. For example,
                    // states {-1, 1, -1, 3} give size 2 and the result {1, 3}.
                    for (byte i = 0; i < size; i++) {
                        for (byte j = index; j < states.length; j++) {
                            if (states[j] != -1) {
                                selectedIndices[i] = states[j];
                                index = (byte) (selectedIndices[i] + 1);
                                break;
                            }
                        }
                    }
                    return selectedIndices;
                }
            }
        }
        return null;
    }

    /**
     * Marquee timing: marqueeOffset is the focused row's sideways offset in pixels. While it is 0,
     * pauseTimer counts 20 paints before scrolling starts, and then the offset grows by one pixel
     * per paint.
     */
    public final void paint(Graphics g, short bgScrollY) {
        if (items == null) {
            return;
        }
        // This runs on every paint even when no row overflows. Only the overflow branches below
        // pull the offset back to 0.
        if (marqueeOffset == 0) {
            pauseTimer--;
            if (pauseTimer <= 0) {
                pauseTimer = 20;
                marqueeOffset++;
            }
        } else {
            marqueeOffset++;
        }
        // Each row is clipped to the list's own rectangle, shifted up by bgScrollY just as the
        // rows are.
        g.setClip(x, y - bgScrollY, width, height);
        for (int i = 0; i < items.length; i++) {
            if (focused && cursorRow == i) {
                g.setColor(GameData.colorPalette[rowColors[1]]);
                // The highlight stops 5 pixels short of the right edge, leaving the strip where
                // drawScrollBar draws the scroll bar.
                g.fillRect(x, scrollY - bgScrollY + (i * GameData.fontHeight), width - 5,
                        GameData.fontHeight);
            } else if (rowColors[0] != -1) {
                // A rowColors[0] of -1 means unselected rows get no background fill.
                g.setColor(GameData.colorPalette[rowColors[0]]);
                g.fillRect(x, scrollY - bgScrollY + (i * GameData.fontHeight), width - 5,
                        GameData.fontHeight);
            }

            // radio button or check box in front of the item
            short rowY = (short) (scrollY - bgScrollY + (i * GameData.fontHeight));
            byte itemHeight = (byte) GameData.fontHeight;
            // Both markers are centred in the row. With fontHeight 16, the 10-pixel radio circle
            // starts 3 pixels down and the 12-pixel box starts 2 pixels down.
            if (mode == 0) {
                g.setColor(8947848);
                g.fillRoundRect(x + 5, rowY + (itemHeight - 10 >> 1), 10, 10, 10, 10);
                g.setColor(0xFFFFFF);
                g.fillRoundRect(x + 1 + 5, rowY + (itemHeight - 10 >> 1) + 1, 10 - 2, 10 - 2, 8, 8);
                // The inner dot appears only on the row whose state is not -1.
                if (states[i] != -1) {
                    g.setColor(8947848);
                    g.fillRoundRect(x + 3 + 5, rowY + 3 + (itemHeight - 10 >> 1), 10 - 6, 10 - 6, 4, 4);
                }
            } else {
                g.setColor(0xFFFF00);
                g.drawRect(x + 4, rowY + (itemHeight - 12 >> 1), 12, 12);
                if (states[i] != -1) {
                    g.setColor(GameData.colorAmber);
                    // The tick is two parallel strokes one pixel apart: a short one down to the
                    // box bottom, then a long one up towards its top right.
                    g.drawLine(x + 4, rowY + (itemHeight - 12 >> 1) + 7,
                            x + 5 + 4, rowY + (itemHeight - 12 >> 1) + 12);

                    g.drawLine(x + 4, rowY + (itemHeight - 12 >> 1) + 6,
                            x + 5 + 4, rowY + (itemHeight - 12 >> 1) + 11);

                    g.drawLine(x + 5 + 4, rowY + (itemHeight - 12 >> 1) + 12,
                            x + 12 + 4, rowY + (itemHeight - 12 >> 1) + 3);

                    g.drawLine(x + 5 + 4, rowY + (itemHeight - 12 >> 1) + 11,
                            x + 12 + 4, rowY + (itemHeight - 12 >> 1) + 2);
                }
            }

            // With icons, text starts at x + 20 plus the icon width, and the text space shrinks by
            // that width. The clip narrows to the same strip, so long text cannot spill over the
            // icon or the scroll-bar strip.
            if (iconIndices != null) {
                g.drawImage(GameData.iconSlotsA[iconIndices[i]], x + 20, scrollY - bgScrollY + (i * GameData.fontHeight),
                        0);
                g.setClip(x + 20 + GameData.iconSlotsA[iconIndices[i]].getWidth(), y - bgScrollY,
                        width - 25 - GameData.iconSlotsA[iconIndices[i]].getWidth(), height);

                if (focused && cursorRow == i) {
                    g.setColor(GameData.colorPalette[textColors[1]]);
                } else {
                    g.setColor(GameData.colorPalette[textColors[0]]);
                }
                // An over-long row is shown cut short when unfocused; the focused row scrolls
                // through the marquee instead.
                if (ScreenUtils.stringWidth(items[i]) > width - 25 - GameData.iconSlotsA[iconIndices[i]].getWidth()) {
                    int end;
                    end = 0;
                    // The loop finds the first prefix at least as wide as the space, and then two
                    // more characters are dropped to make room for the dots. If a 14-character
                    // prefix is the first to reach the width, 12 characters plus ".." are drawn.
                    while (GameData.smallFont.stringWidth(items[i].substring(0, end)) <
                            width - 25 - GameData.iconSlotsA[iconIndices[i]].getWidth()) {
                        end++;
                    }
                    String text = items[i].substring(0, end - 2)
                            + "..";
                    if (focused && cursorRow == i) {
                        // Once the offset has covered the full overflow (text width minus space),
                        // it is held at that value while pauseTimer counts down. It is then reset
                        // to 0, so the text jumps back to its start after a pause of 20 paints.
                        if (marqueeOffset >= ScreenUtils
                                .stringWidth(items[i]) - width + 25 + GameData.iconSlotsA[iconIndices[i]].getWidth()) {
                            pauseTimer--;
                            if (pauseTimer <= 0) {
                                pauseTimer = 20;
                                marqueeOffset = 0;
                            } else {
                                marqueeOffset = (byte) (GameData.smallFont.stringWidth(items[i]) - width
                                        + 25 + GameData.iconSlotsA[iconIndices[i]].getWidth());
                            }
                        }
                        ScreenUtils.drawCharsText(items[i], x + 20
                                        - marqueeOffset + GameData.iconSlotsA[iconIndices[i]].getWidth(),
                                scrollY - bgScrollY + (i * GameData.fontHeight), 0, g.getColor(), g);
                    } else {
                        ScreenUtils.drawCharsText(text, x + 20 +
                                        GameData.iconSlotsA[iconIndices[i]].getWidth(),
                                scrollY - bgScrollY + (i * GameData.fontHeight), 0, g.getColor(), g);
                    }
                } else {
                    ScreenUtils.drawCharsText(items[i], x + 20
                                    + GameData.iconSlotsA[iconIndices[i]].getWidth(),
                            scrollY - bgScrollY + (i * GameData.fontHeight), 0,
                            g.getColor(), g);
                }

                // Restores the whole list clip for the next row.
                g.setClip(x, y - bgScrollY, width, height);
            } else {
                // Without icons, the text strip starts 20 pixels in from the left and stops 5
                // short of the right, leaving room for the marker and the scroll bar.
                g.setClip(x + 20, y - bgScrollY, width - 25, height);

                if (focused && cursorRow == i) {
                    g.setColor(GameData.colorPalette[textColors[1]]);
                } else {
                    g.setColor(GameData.colorPalette[textColors[0]]);
                }

                // Uses the same truncation and marquee as the icon branch, with the icon width
                // taken as 0.
                if (ScreenUtils.stringWidth(items[i]) > width - 25) {
                    int end;
                    end = 0;
                    while (GameData.smallFont.stringWidth(items[i].substring(0, end)) < width - 25) {
                        end++;
                    }
                    String text = items[i].substring(0, end - 2)
                            + "..";
                    if (focused && cursorRow == i) {
                        if (marqueeOffset >= ScreenUtils.stringWidth(items[i]) - width + 25) {
                            pauseTimer--;
                            if (pauseTimer <= 0) {
                                pauseTimer = 20;
                                marqueeOffset = 0;
                            } else {
                                marqueeOffset = (byte) (GameData.smallFont.stringWidth(items[i]) - width + 25);
                            }
                        }

                        ScreenUtils.drawCharsText(items[i], x + 20 - marqueeOffset,
                                scrollY - bgScrollY + (i * GameData.fontHeight), 0
                                , g.getColor(), g);
                    } else {
                        ScreenUtils.drawCharsText(text, x + 20,
                                scrollY - bgScrollY + (i * GameData.fontHeight), 0
                                , g.getColor(), g);
                    }
                } else {
                    ScreenUtils.drawCharsText(items[i], x + 20,
                            scrollY - bgScrollY + (i * GameData.fontHeight), 0
                            , g.getColor(), g);
                }
                g.setClip(x, y - bgScrollY, width, height);
            }
        }

        // After the rows, the clip is widened: to the stage's area when bgScrollY is positive,
        // else to the whole 0, 0, 240, 320 area.
        if (bgScrollY > 0) {
            g.setClip(stage.left, stage.top, stage.clipWidth, stage.clipHeight);
        } else {
            g.setClip(0, 0, 240, 320);
        }

        drawScrollBar(g, x + width - 5, y - bgScrollY, height, items.length, cursorRow);
    }

    /**
     * Draws nothing unless the rows are taller than h. Each row gets (h - 1) / itemCount pixels of
     * track, and the last row's thumb is pushed down by the remainder so it ends at the bottom.
     * For example, h 61 and 7 items give 8-pixel slots, with row 5 at y + 41 and row 6 at y + 53,
     * ending at y + 61.
     */
    private void drawScrollBar(Graphics g, int x, int y, int h, int itemCount, int selected) {
        if (h < itemCount * GameData.fontHeight) {
            int slotHeight = (h - 1) / itemCount;
            g.setColor(8021322);
            g.drawRect(x, y, 4, h);
            g.setColor(16375552);
            if (selected < itemCount - 1) {
                g.fillRect(x + 1, y + 1 + (selected * slotHeight), 3, slotHeight);
            } else {
                g.fillRect(x + 1, y + 1 + (((h - 1) % itemCount) + selected *
                        slotHeight), 3, slotHeight);
            }
        }
    }

    /**
     * Keys -1 and -2 move the cursor one row up or down. At the first or last row they instead
     * call stage.moveFocus with this list's id and the key. Keys -3 and -4 always call moveFocus,
     * and -5 toggles the cursor row. Each move or toggle restarts the marquee.
     */
    public final void handleKey(int key) {
        if (items == null) {
            return;
        }
        if (key == -1) {
            marqueeOffset = 0;
            pauseTimer = 20;
            if (cursorRow <= 0) {
                cursorRow = 0;
                stage.moveFocus(id, key);
                return;
            } else {
                cursorRow--;
            }

            // Scrolls down one row when the new cursor row's top is above the list top. At row 0,
            // scrollY instead snaps back to its starting value, which removes any partial offset.
            if ((cursorRow * GameData.fontHeight) + scrollY < y - stage.scrollOffset) {
                if (cursorRow == 0) {
                    scrollY = (short) (y - stage.scrollOffset);
                } else {
                    scrollY += GameData.fontHeight;
                }
            }
        } else if (key == -2) {
            marqueeOffset = 0;
            pauseTimer = 20;
            // cursorRow can pass the last row by one here; the check below pulls it back and calls
            // moveFocus.
            if (cursorRow < items.length) {
                cursorRow++;
            }

            if (cursorRow >= items.length) {
                cursorRow = (byte) (items.length - 1);
                stage.moveFocus(id, key);
                return;
            }

            // Scrolls when the row's bottom passes the list bottom. The last row moves by
            // fontHeight minus the leftover height: with height 50 and fontHeight 16 it moves 14
            // pixels instead of 16.
            if (((cursorRow + 1) * GameData.fontHeight) + scrollY > y - stage.scrollOffset + height) {
                if (cursorRow + 1 == items.length) {
                    scrollY -= GameData.fontHeight
                            - (height % GameData.fontHeight);
                } else {
                    scrollY -= GameData.fontHeight;
                }
            }
        } else if (key == -3) {
            stage.moveFocus(id, key);
        } else if (key == -4) {
            stage.moveFocus(id, key);
        } else if (key == -5) {
            marqueeOffset = 0;
            pauseTimer = 20;
            // In single select only the cursor row keeps its index, so picking a row clears the
            // previous pick.
            if (mode == 0) {
                for (byte i = 0; i < states.length; i++) {
                    if (cursorRow == i) {
                        states[i] = cursorRow;
                    } else {
                        states[i] = -1;
                    }
                }
            } else {
                // Multi select toggles the row. Deselecting also empties that row's selectedList
                // slot and lowers selectCount to that slot so the next pick reuses it. It then
                // returns before the counting below.
                if (states[cursorRow] != -1) {
                    states[cursorRow] = -1;
                    if (maxSelect > 0) {
                        byte i = 0;
                        while (i < maxSelect) {
                            if (selectedList[i] == cursorRow) {
                                selectedList[i] = -1;

                                if (selectCount > i && selectedList[i] == -1) {
                                    selectCount = i;
                                }
                                return;
                            }
                            i = (byte) (i + 1);
                        }
                    }
                } else {
                    states[cursorRow] = cursorRow;
                }

                // A worked example with maxSelect 2: picking rows 3 and 5 fills slots 0 and 1. A
                // third pick is undone, and selectCount is held at 2. If row 3 is then cleared,
                // selectCount drops to 0, so the next pick goes to slot 0. The pick after that
                // lands in slot 1 and clears row 5's state.
                if (maxSelect > 0) {
                    selectCount = (byte) (selectCount + 1);
                    if (selectCount <= maxSelect) {
                        if (selectedList[selectCount - 1] != -1) {
                            states[selectedList[selectCount - 1]] = -1;
                        }
                        selectedList[selectCount - 1] = cursorRow;
                    } else {
                        states[cursorRow] = -1;
                        selectCount = maxSelect;
                    }
                }
            }
        }
    }

    /**
     * With items null, paint and handleKey return at once; with states null, getSelectedIndices
     * returns null.
     */
    public final void dispose() {
        items = null;
        textColors = null;
        rowColors = null;
        iconIndices = null;
        states = null;
        selectedList = null;
    }

    /**
     * Gaining focus restarts the marquee. A cursorRow of -1 is moved to row 0 only for the list
     * whose id is 0.
     */
    public final void setActive(boolean focused) {
        this.focused = focused;
        if (focused) {
            marqueeOffset = 0;
            pauseTimer = 20;

            if (id == 0 && cursorRow == -1) {
                cursorRow = 0;
            }
        }
    }

    /**
     * Needs mode to be set first, as load does, because mode decides whether row 0 starts
     * selected. Returns 1 for null items, leaving everything unchanged. Also returns 1 when
     * iconIndices has a different length, though items, icons and states are still stored then.
     * Returns 0 otherwise.
     */
    public final int setItems(String[] items, byte[] iconIndices) {
        if (items == null) {
            return 1;
        }
        this.items = items;
        this.iconIndices = iconIndices;

        marqueeOffset = 0;
        pauseTimer = 20;

        /*
         Create states property based on number of items and mode.
         */
        states = new byte[items.length];
        for (int i = 0; i < items.length; i++) {
            if (mode == 0 && i == 0) {
                states[i] = 0;
            } else {
                states[i] = -1;
            }
        }

        if (this.iconIndices != null && this.items.length != this.iconIndices.length) {
            return 1;
        }
        return 0;
    }
}
