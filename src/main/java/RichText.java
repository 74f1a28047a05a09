import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps text into lines and draws it with underlined link segments and inline icons written as
 * "=NN" codes.
 */
public final class RichText
{
    byte theme;
    int color = -1;
    public static byte defaultFlag = 0;
    boolean highlighted = false;
    byte align = 0;
    String prefix = "";
    byte spacing = 3;
    int index = 0;
    String fullText = null;
    String[] lines = null;
    String[] links = null;
    ItemInfo[] images = null;
    byte[] linkTypes = null;
    int[] extras = null;
    int[] imageIds = null;
    byte alignX = 0;
    byte alignY = 0;
    int[] widths = null;
    int[] heights = null;
    private Vector segmentBoxes = new Vector();
    private Vector segments = new Vector();
    private Vector segmentInfo = new Vector();
    private int paintCount = 0;
    byte lineFlag = 0;
    byte lineTotal = 0;
    public static long lastTime = 0L;

    private Vector drawOps;
    private boolean dirty;

    public RichText()
    {
        this.drawOps = new Vector();
        this.dirty = true;
        this.paintCount = 0;
    }

    /**
     * The link slots cover both counts. For example, 2 images and 3 boxes give 5 links. When both
     * counts are zero, links stays null and setText skips link layout.
     */
    public final void allocate(int imageCount, int boxCount) {
        if (boxCount > 0) {
            widths = new int[boxCount];
            heights = new int[boxCount];
        } else {
            heights = null;
            widths = null;
        }

        if (imageCount > 0) {
            imageIds = new int[imageCount];
            images = new ItemInfo[imageCount];
        } else {
            imageIds = null;
            images = null;
        }

        imageCount += boxCount;
        if (imageCount > 0) {
            links = new String[imageCount];
            linkTypes = new byte[imageCount];
        } else {
            links = null;
            linkTypes = null;
        }
    }

    public final void setText(String text)
    {
        // this.fullText keeps the raw text. The local copy has replacements applied, and that copy
        // is the one wrapped and searched for links.
        this.fullText = new StringBuffer(String.valueOf(Constants.themePrefixes[this.theme]))
            .append(text).toString();
        String fullText = new StringBuffer(String.valueOf(Constants.themePrefixes[this.theme]))
            .append(ScreenUtils.applyReplacements(text)).toString();
        this.lines = ScreenUtils.mergeEqualsTokens(
            ScreenUtils.wrapText(fullText, 230));
        // the link segments of a previous text go
        this.segments.removeAllElements();
        this.segmentBoxes.removeAllElements();
        this.segmentInfo.removeAllElements();

        int i;
        if (this.links != null)
        {
            int j = this.links.length;
            int i1;
            int k1;
            int i3;
            byte[] local;
            Hashtable localHashtable = new Hashtable();
            int[][] arrayOfInt = new int[j][2];
            // The table maps a link text to the offset just past its latest match, so a repeated
            // link text is searched for after that point.
            for (i = 0; i < j; i++) {
                if (localHashtable.containsKey(this.links[i])) {
                    arrayOfInt[i][0] = fullText.indexOf(this.links[i], Integer.parseInt((
                        String)localHashtable.get(this.links[i])));

                    // The end is inclusive. A link of length 4 found at 10 ends at 13.
                    arrayOfInt[i][1] = (arrayOfInt[i][0] + this.links[i].length() - 1);

                    if (arrayOfInt[i][0] != -1)
                    {
                        localHashtable.put(this.links[i],

                        String.valueOf(arrayOfInt[i][1] + 1));
                    }
                } else {
                    arrayOfInt[i][0] = fullText.indexOf(this.links[i]);
                    arrayOfInt[i][1] = (arrayOfInt[i][0] + this.links[i].length() - 1);

                    if (arrayOfInt[i][0] != -1) {
                        localHashtable.put(this.links[i], String.valueOf(arrayOfInt[i][1] + 1));
                    }
                }

            }

            // Builds inclusive offset ranges per line, assuming the lines concatenate back to the
            // searched text. For example, lines of length 5 and 7 give [0,4] and [5,11].
            short[][] arrayOfShort = new short[k1 = this.lines.length][2];
            for (i = 0; i < k1; i++)
            {
                if (i == 0) {
                    arrayOfShort[i][0] = 0;
                    arrayOfShort[i][1] = (short)(this.lines[i].length() - 1);
                }
                else {
                    arrayOfShort[i][0] = (short)(arrayOfShort[(i - 1)][1] + 1);
                    arrayOfShort[i][1] = (short)(arrayOfShort[i][0] + this.lines[i].length() - 1);
                }
            }

            short[] arrayOfShort1 = null;
            for (i = 0; i < j; i++)
            {
                // A link text that was not found gets no segment.
                if (arrayOfInt[i][0] == -1) {
                    continue;
                }
                int l = ScreenUtils.findRangeIndex(
                    arrayOfShort,
                    (short)arrayOfInt[i][0]);

                int m = (short)(arrayOfInt[i][0] - arrayOfShort[l][0]);

                int n = ScreenUtils.findRangeIndex(
                    arrayOfShort,
                    (short)arrayOfInt[i][1]);

                // When the link fits on one line, it gets one segment. The box x is the pixel
                // width of the text before the link on that line, and y is line × fontHeight.
                if (l == n)
                {
                    this.segments.addElement(this.links[i]);
                    arrayOfShort1 = new short[2];

                    if (m == 0) {
                        arrayOfShort1[0] = 0;
                        arrayOfShort1[1] = (short)(l * GameData.fontHeight);
                    } else {
                        String localObject1 = fullText.substring(
                            arrayOfShort[l][0],
                            arrayOfInt[i][0]
                            );

                        arrayOfShort1[0] = (short)GameData.smallFont
                            .stringWidth(localObject1);

                        arrayOfShort1[1] = (short)(l * GameData.fontHeight);
                    }

                    this.segmentBoxes.addElement(arrayOfShort1);

                    // Each segmentInfo entry holds the link type, the link index and the line.
                    // segments, segmentBoxes and segmentInfo stay parallel by index.
                    byte[] localObject2 = new byte[3];

                    localObject2[0] = this.linkTypes[i];
                    localObject2[1] = (byte)i;
                    localObject2[2] = (byte)l;
                    this.segmentInfo.addElement(localObject2);
                } else {
                    // When the link spans several lines, the first piece runs to the end of line
                    // l, middle pieces take whole lines, and the last piece runs from the start of
                    // line n to the end of the link.
                    i1 = n - l;
                    for (i3 = 0; i3 <= i1; i3++) {
                        if (i3 == 0) {
                            this.segments.addElement(
                                fullText.substring(
                                arrayOfInt[i][0],
                                arrayOfShort[l][1] + 1));

                            arrayOfShort1 = new short[2];

                            if (m == 0)
                            {
                                arrayOfShort1[0] = 0;
                                arrayOfShort1[1] = (short)(l * GameData.fontHeight);
                            }
                            else
                            {
                                String string1 = fullText.substring(
                                    arrayOfShort[l][0],
                                    arrayOfInt[i][0]
                                    );

                                arrayOfShort1[0] = (short)GameData.smallFont
                                    .stringWidth(string1);

                                arrayOfShort1[1] = (short)(l * GameData.fontHeight);
                            }

                            this.segmentBoxes.addElement(arrayOfShort1);

                            local = new byte[3];
                            local[0] = this.linkTypes[i];
                            local[1] = (byte)i;
                            local[2] = (byte)l;
                            this.segmentInfo.addElement(local);
                            continue;
                        }
                        if (i3 == i1) {
                            this.segments.addElement(
                                fullText.substring(
                                arrayOfShort[n][0],
                                arrayOfInt[i][1] + 1));

                            arrayOfShort1 = new short[2];
                            arrayOfShort1[0] = 0;
                            arrayOfShort1[1] = (short)(n * GameData.fontHeight);
                            this.segmentBoxes.addElement(arrayOfShort1);

                            local = new byte[3];
                            local[0] = this.linkTypes[i];
                            local[1] = (byte)i;
                            local[2] = (byte)n;
                            this.segmentInfo.addElement(local);
                        } else {
                            this.segments.addElement(
                                fullText.substring(
                                arrayOfShort[l + i3][0],
                                arrayOfShort[l + i3][1] + 1));

                            arrayOfShort1 = new short[2];
                            arrayOfShort1[0] = 0;
                            arrayOfShort1[1] = (short)((l + i3) * GameData.fontHeight);
                            this.segmentBoxes.addElement(arrayOfShort1);

                            local = new byte[3];
                            local[0] = this.linkTypes[i];
                            local[1] = (byte)i;
                            local[2] = (byte)(l + i3);
                            this.segmentInfo.addElement(local);
                        }
                    }
                }

            }

        }

        // Stored as a byte, so more than 127 lines would wrap.
        this.lineTotal = (byte)this.lines.length;
    }

    /**
     * Draws directly on every call. The x argument is replaced by a fixed margin of 5.
     */
    public final void paint(int x, int y, Graphics graphics, int startLine,
            int endLine) {
        this.paintCount += 1;

        if (this.color == -1) {
            if (this.highlighted) {
                graphics.setColor(16711935);
            } else {
                graphics.setColor(GameData.colorPalette[this.theme]);
            }
        } else {
            graphics.setColor(this.color);
        }

        x = 5;
        int s = y;
        ScreenUtils.drawLines(graphics, this.lines, 5, y, startLine, endLine);

        // The prefix is drawn again in the theme color over the first line.
        if (startLine == 0) {
            ScreenUtils.drawCharsText(
                Constants.themePrefixes[this.theme],
                x,
                y,
                GameData.textAnchor,
                GameData.colorPalette[this.theme],
                graphics);
        }

        if (this.links != null) {
            int end = endLine;
            int start = startLine;
            Graphics gfx = graphics;
            int posY = s;
            x = 5;
            RichText self = this;

            int i = 0;
            while (i < self.segments.size()) {
                byte[] linkType;
                // Only segments on lines in [startLine, endLine) are drawn, shifted up by
                // startLine lines. For example, a segment on line 3 with startLine 2 and
                // fontHeight 12 lands 12 pixels below y.
                if (((linkType = (byte[])self.segmentInfo.elementAt(i))[2] >= start) &&
                        (linkType[2] < end)) {
                    int x1 = ((short[])self.segmentBoxes.elementAt(i))[0] + x;
                    int y1 = ((short[])self.segmentBoxes.elementAt(i))[1] + posY -
                        start *
                        GameData.fontHeight;
                    String segment = (String)self.segments.elementAt(i);
                    ScreenUtils.drawCharsText(
                        segment,
                        x1,
                        y1,
                        20,
                        Constants.linkColors[linkType[0]],
                        gfx);

                    // The underline sits 2 pixels above the bottom of the line.
                    gfx.setColor(16776960);
                    gfx.drawLine(
                        x1,
                        y1 + GameData.fontHeight - 2,
                        x1 + GameData.smallFont
                        .stringWidth(segment),
                        y1 +
                        GameData.fontHeight -
                        2);
                }
                i++;
            }
        }
    }

    /**
     * Forces the next drawLines call to rebuild its op list.
     */
    public final void clearOps() {
        this.drawOps.removeAllElements();
        this.dirty = true;
    }

    public final void drawLines(int x, int y, Graphics graphics, int startLine, int endLine) {
        // The op list is built once and then replayed until clearOps. Later y, startLine and
        // endLine arguments are ignored.
        if (this.dirty) {
            int end = endLine;
            int start = startLine;
            int y_1 = y;
            x = 5;

            RichText self = this;

            if (self.color == -1) {
                if (self.highlighted) {
                    self.drawOps.addElement(new DrawOp(self, 16711935));
                } else {
                    self.drawOps.addElement(new DrawOp(self, GameData.colorPalette[self.theme]));
                }
            } else {
                self.drawOps.addElement(new DrawOp(self, self.color));
            }
            int posY = y_1;
            for (int i = start; i < end; i++) {
                y_1 = posY + (i - start) * GameData.fontHeight;
                // Only the first '=' is checked here. A line without one, or with it among the
                // last two characters, has no room for a two-digit code and is drawn whole.
                if ((self.lines[i].indexOf("=") == -1) || (self.lines[i].indexOf("=") == self.lines[i].length() - 1) || (self.lines[i].indexOf("=") == self.lines[i].length() - 2)) {
                    self.drawOps.addElement(new DrawOp(self, x, y_1, self.lines[i]));
                } else {
                    int posX = x;
                    int prevIdx = 0;
                    for (int j = 0; j < self.lines[i].length(); j++) {
                        if (self.lines[i].charAt(j) == '=' && j < self.lines[i].length() - 2) {
                            int code;
                            try {
                                // Reads the two characters after '='. Non-numeric text gives -1
                                // and stays as plain text.
                                code = Integer.parseInt(self.lines[i].substring(j + 1, j + 3));
                            } catch (NumberFormatException e) {
                                code = -1;
                            }
                            if (code >= 0 && code < 106) {
                                String subText = self.lines[i].substring(prevIdx, j);
                                self.drawOps.addElement(new DrawOp(self, posX, y_1, subText));
                                posX += GameData.smallFont.stringWidth(subText);
                                // Codes below 94 pick a face cell. Codes 94 to 105 pick coin 0 to
                                // 11, so "=97" draws coin 3.
                                if (code < 94) {
                                    self.drawOps.addElement(new DrawOp(self, posX, y_1, code, (byte)2, 0));
                                } else {
                                    if (GameData.coinImage == null) {
                                        GameData.loadCoin(true);
                                    }
                                    self.drawOps.addElement(new DrawOp(self, posX, y_1, code - 94, (byte)2, 1));
                                }
                                // The icon takes the width of "=00", and the three code characters
                                // are skipped.
                                posX += GameData.smallFont.stringWidth("=00");
                                prevIdx = j + 3;
                            }
                        }
                    }
                    if (prevIdx < self.lines[i].length()) {
                        String subText = self.lines[i].substring(prevIdx, self.lines[i].length());
                        self.drawOps.addElement(new DrawOp(self, posX, y_1, subText));
                    }
                }
            }
            // Added after the lines, so the prefix is drawn over the start of line 0.
            if (start == 0) {
                self.drawOps.addElement(new DrawOp(self, GameData.colorPalette[self.theme]));
                self.drawOps.addElement(new DrawOp(self, x, posY, Constants.themePrefixes[self.theme]));
            }

            if (self.links != null) {
                byte[] segInfo;
                for (int i = 0; i < self.segments.size(); i++)
                    if ((segInfo = (byte[])self.segmentInfo.elementAt(i))[2] >= start &&
                            segInfo[2] < end) {
                        int segX = ((short[])self.segmentBoxes.elementAt(i))[0] + x;
                        int segY = ((short[])self.segmentBoxes.elementAt(i))[1] + posY - start * GameData.fontHeight;
                        String segText = (String)self.segments.elementAt(i);
                        self.drawOps.addElement(new DrawOp(self, Constants.linkColors[segInfo[0]]));
                        self.drawOps.addElement(new DrawOp(self, segX, segY, segText));
                        self.drawOps.addElement(new DrawOp(self, 16776960));
                        self.drawOps.addElement(new DrawOp(self, segX, segY + GameData.fontHeight - 2, GameData.smallFont.stringWidth(segText), (byte)3, 0));
                    }
            }
            self.dirty = false;
        }

        Graphics gfx = graphics;
        for (int k = 0; k < this.drawOps.size(); k++) {
            DrawOp op = (DrawOp)this.drawOps.elementAt(k);
            // Replay applies each op in list order, so a color op affects the text and lines that
            // follow it.
            if ((op.type == 0))
                gfx.setColor(op.color);
            if ((op.type == 1))
                gfx.drawString(op.text, op.x, op.y, 0);
            if ((op.type == 2)) {
                if ((op.iconSet == 0)) {
                    // The face sheet has 16 cells per row, so code 37 is row 2, column 5.
                    int row = op.value / 16;
                    int col = op.value % 16;
                    ScreenUtils.drawImageClipped(GameData.faceImages[0], op.x, op.y, col * GameData.cellWidth, row * GameData.cellHeight, GameData.cellWidth, GameData.cellHeight, gfx);
                } else {
                    if (GameData.coinImage == null) {
                        GameData.loadCoin(true);
                    }
                    // Coins are 12 pixels square in one row, so coin 3 starts at x 36.
                    ScreenUtils.drawImageClipped(GameData.coinImage, op.x, op.y, op.value * 12, 0, 12, 12, gfx);
                }
            }
            if ((op.type == 3)) {
                gfx.drawLine(op.x, op.y, op.x + op.width, op.y);
            }
        }
    }
}
