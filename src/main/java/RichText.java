/*
 * Wraps a themed text into lines, finds link texts inside it and draws both, either directly or
 * through a cached list of draw operations. setText builds the lines and, for each link found, one
 * or more segments, each with a pixel box and info, kept in three parallel vectors. paint draws
 * the lines and the underlined link segments on every call. drawLines builds a DrawOp list once,
 * turning =NN markers into face or coin icons, and replays that list until clearOps marks it
 * dirty.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RichText
{
    /**
     * Index into Constants.themePrefixes and GameData.colorPalette.
     */
    byte theme;
    /**
     * -1 means the color comes from highlighted or the theme palette; any other value is used as
     * given.
     */
    int color = -1;
    public static byte defaultFlag = 0;
    boolean highlighted = false;
    byte align = 0;
    String prefix = "";
    byte spacing = 3;
    int index = 0;
    String fullText = null;
    String[] lines = null;
    /**
     * Link texts searched for in the display text; every entry must be non-null before setText,
     * since each goes to Hashtable.containsKey and String.indexOf.
     */
    String[] links = null;
    ItemInfo[] images = null;
    /**
     * Per link, an index into Constants.linkColors.
     */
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

    /**
     * Cached draw operations built by drawLines and replayed while dirty is false.
     */
    private Vector drawOps;
    private boolean dirty;

    public RichText()
    {
        this.drawOps = new Vector();
        this.dirty = true;
        this.paintCount = 0;
    }

    /**
     * Sizes the per-image and per-box arrays, or nulls them when a count is zero; links and
     * linkTypes cover both counts, so allocate(2, 3) gives them length 5.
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

    /**
     * When links is null only the lines are built; otherwise allocate must have sized links and
     * linkTypes and their entries must be set before this call.
     */
    public final void setText(String text)
    {
        // fullText keeps the raw text and displayText the replaced one; both begin with the theme
        // prefix, which therefore opens the first wrapped line.
        this.fullText = new StringBuffer(String.valueOf(Constants.themePrefixes[this.theme]))
            .append(text).toString();
        String displayText = new StringBuffer(String.valueOf(Constants.themePrefixes[this.theme]))
            .append(ScreenUtils.applyReplacements(text)).toString();
        // Wrapped at a width of 230, then passed through mergeEqualsTokens.
        this.lines = ScreenUtils.mergeEqualsTokens(
            ScreenUtils.wrapText(displayText, 230));
        // the link segments of a previous text go
        this.segments.removeAllElements();
        this.segmentBoxes.removeAllElements();
        this.segmentInfo.removeAllElements();

        int i;
        if (this.links != null)
        {
            int linkCount = this.links.length;
            int lastPiece;
            int lineCount;
            int piece;
            byte[] pieceInfo;
            Hashtable searchFrom = new Hashtable();
            int[][] linkRanges = new int[linkCount][2];
            // The table maps a link text to the offset just past its latest match, so a repeated
            // link text is searched for after that point.
            for (i = 0; i < linkCount; i++) {
                if (searchFrom.containsKey(this.links[i])) {
                    linkRanges[i][0] = displayText.indexOf(this.links[i], Integer.parseInt((
                        String)searchFrom.get(this.links[i])));

                    linkRanges[i][1] = (linkRanges[i][0] + this.links[i].length() - 1);

                    // A link that is not found keeps start -1 (its end becomes length - 2) and
                    // stores no entry, so a later copy of the same text searches again from the
                    // start.
                    if (linkRanges[i][0] != -1)
                    {
                        searchFrom.put(this.links[i],

                        String.valueOf(linkRanges[i][1] + 1));
                    }
                } else {
                    linkRanges[i][0] = displayText.indexOf(this.links[i]);
                    linkRanges[i][1] = (linkRanges[i][0] + this.links[i].length() - 1);

                    if (linkRanges[i][0] != -1) {
                        searchFrom.put(this.links[i], String.valueOf(linkRanges[i][1] + 1));
                    }
                }

            }

            // Treats the lines as consecutive slices of displayText: lines "ab" and "cde" give the
            // inclusive ranges [0,1] and [2,4], stored as short.
            short[][] lineRanges = new short[lineCount = this.lines.length][2];
            for (i = 0; i < lineCount; i++)
            {
                if (i == 0) {
                    lineRanges[i][0] = 0;
                    lineRanges[i][1] = (short)(this.lines[i].length() - 1);
                }
                else {
                    lineRanges[i][0] = (short)(lineRanges[(i - 1)][1] + 1);
                    lineRanges[i][1] = (short)(lineRanges[i][0] + this.lines[i].length() - 1);
                }
            }

            short[] box = null;
            for (i = 0; i < linkCount; i++)
            {
                // Links not found in the text produce no segments.
                if (linkRanges[i][0] == -1) {
                    continue;
                }
                // The line indices come from findRangeIndex on the link's first and last offsets;
                // column is the link's start within its first line.
                int firstLine = ScreenUtils.findRangeIndex(
                    lineRanges,
                    (short)linkRanges[i][0]);

                int column = (short)(linkRanges[i][0] - lineRanges[firstLine][0]);

                int lastLine = ScreenUtils.findRangeIndex(
                    lineRanges,
                    (short)linkRanges[i][1]);

                if (firstLine == lastLine)
                {
                    this.segments.addElement(this.links[i]);
                    box = new short[2];

                    // At column 0 the box starts at x 0; otherwise x is the smallFont width of the
                    // text between the line start and the link, and y is the line times
                    // fontHeight.
                    if (column == 0) {
                        box[0] = 0;
                        box[1] = (short)(firstLine * GameData.fontHeight);
                    } else {
                        String textBefore = displayText.substring(
                            lineRanges[firstLine][0],
                            linkRanges[i][0]
                            );

                        box[0] = (short)GameData.smallFont
                            .stringWidth(textBefore);

                        box[1] = (short)(firstLine * GameData.fontHeight);
                    }

                    this.segmentBoxes.addElement(box);

                    byte[] segInfo = new byte[3];

                    segInfo[0] = this.linkTypes[i];
                    segInfo[1] = (byte)i;
                    segInfo[2] = (byte)firstLine;
                    this.segmentInfo.addElement(segInfo);
                } else {
                    // When the link spans several lines, the first piece runs to the end of line
                    // firstLine, middle pieces take whole lines, and the last piece runs from the
                    // start of line lastLine to the end of the link.
                    lastPiece = lastLine - firstLine;
                    for (piece = 0; piece <= lastPiece; piece++) {
                        if (piece == 0) {
                            this.segments.addElement(
                                displayText.substring(
                                linkRanges[i][0],
                                lineRanges[firstLine][1] + 1));

                            box = new short[2];

                            if (column == 0)
                            {
                                box[0] = 0;
                                box[1] = (short)(firstLine * GameData.fontHeight);
                            }
                            else
                            {
                                String textBefore = displayText.substring(
                                    lineRanges[firstLine][0],
                                    linkRanges[i][0]
                                    );

                                box[0] = (short)GameData.smallFont
                                    .stringWidth(textBefore);

                                box[1] = (short)(firstLine * GameData.fontHeight);
                            }

                            this.segmentBoxes.addElement(box);

                            pieceInfo = new byte[3];
                            pieceInfo[0] = this.linkTypes[i];
                            pieceInfo[1] = (byte)i;
                            pieceInfo[2] = (byte)firstLine;
                            this.segmentInfo.addElement(pieceInfo);
                            continue;
                        }
                        if (piece == lastPiece) {
                            this.segments.addElement(
                                displayText.substring(
                                lineRanges[lastLine][0],
                                linkRanges[i][1] + 1));

                            box = new short[2];
                            // Pieces after the first begin at a line start, so their x is 0.
                            box[0] = 0;
                            box[1] = (short)(lastLine * GameData.fontHeight);
                            this.segmentBoxes.addElement(box);

                            pieceInfo = new byte[3];
                            pieceInfo[0] = this.linkTypes[i];
                            pieceInfo[1] = (byte)i;
                            pieceInfo[2] = (byte)lastLine;
                            this.segmentInfo.addElement(pieceInfo);
                        } else {
                            this.segments.addElement(
                                displayText.substring(
                                lineRanges[firstLine + piece][0],
                                lineRanges[firstLine + piece][1] + 1));

                            box = new short[2];
                            box[0] = 0;
                            box[1] = (short)((firstLine + piece) * GameData.fontHeight);
                            this.segmentBoxes.addElement(box);

                            pieceInfo = new byte[3];
                            pieceInfo[0] = this.linkTypes[i];
                            pieceInfo[1] = (byte)i;
                            pieceInfo[2] = (byte)(firstLine + piece);
                            this.segmentInfo.addElement(pieceInfo);
                        }
                    }
                }

            }

        }

        // Stored as a byte, so more than 127 lines wrap to a negative count.
        this.lineTotal = (byte)this.lines.length;
    }

    public final void paint(int x, int y, Graphics graphics, int startLine,
            int endLine) {
        this.paintCount += 1;

        // Color for the plain lines: color when set, otherwise a fixed highlight color or the
        // theme palette color.
        if (this.color == -1) {
            if (this.highlighted) {
                graphics.setColor(16711935);
            } else {
                graphics.setColor(GameData.colorPalette[this.theme]);
            }
        } else {
            graphics.setColor(this.color);
        }

        // The x argument is replaced by a left margin of 5, used for the lines, the prefix and the
        // link boxes.
        x = 5;
        ScreenUtils.drawLines(graphics, this.lines, 5, y, startLine, endLine);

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
            x = 5;

            int i = 0;
            while (i < this.segments.size()) {
                byte[] segInfo;
                if (((segInfo = (byte[])this.segmentInfo.elementAt(i))[2] >= startLine) &&
                        (segInfo[2] < endLine)) {
                    int segX = ((short[])this.segmentBoxes.elementAt(i))[0] + x;
                    int segY = ((short[])this.segmentBoxes.elementAt(i))[1] + y -
                        startLine *
                        GameData.fontHeight;
                    String segment = (String)this.segments.elementAt(i);
                    // Drawn over the plain line text in the link type's color; anchor 20 is
                    // Graphics.TOP | LEFT.
                    ScreenUtils.drawCharsText(
                        segment,
                        segX,
                        segY,
                        20,
                        Constants.linkColors[segInfo[0]],
                        graphics);

                    // Underline in a fixed color, 2 pixels above the bottom of the line and as
                    // wide as the segment in smallFont.
                    graphics.setColor(16776960);
                    graphics.drawLine(
                        segX,
                        segY + GameData.fontHeight - 2,
                        segX + GameData.smallFont
                        .stringWidth(segment),
                        segY +
                        GameData.fontHeight -
                        2);
                }
                i++;
            }
        }
    }

    /**
     * Emptying the cache and setting dirty makes the next drawLines rebuild it; this is needed
     * whenever the text, colors or visible line range change, since a built cache ignores later
     * arguments.
     */
    public final void clearOps() {
        this.drawOps.removeAllElements();
        this.dirty = true;
    }

    public final void drawLines(int x, int y, Graphics graphics, int startLine, int endLine) {
        // The cache is built only once, with this call's y, startLine and endLine baked into the
        // operations.
        if (this.dirty) {
            int lineY = y;
            x = 5;

            if (this.color == -1) {
                if (this.highlighted) {
                    this.drawOps.addElement(new DrawOp(this, 16711935));
                } else {
                    this.drawOps.addElement(new DrawOp(this, GameData.colorPalette[this.theme]));
                }
            } else {
                this.drawOps.addElement(new DrawOp(this, this.color));
            }
            for (int i = startLine; i < endLine; i++) {
                lineY = y + (i - startLine) * GameData.fontHeight;
                // A line with no '=', or whose first '=' is among its last two characters, has no
                // room for a marker and is drawn whole.
                if ((this.lines[i].indexOf("=") == -1) || (this.lines[i].indexOf("=") == this.lines[i].length() - 1) || (this.lines[i].indexOf("=") == this.lines[i].length() - 2)) {
                    this.drawOps.addElement(new DrawOp(this, x, lineY, this.lines[i]));
                } else {
                    int posX = x;
                    int prevIdx = 0;
                    for (int j = 0; j < this.lines[i].length(); j++) {
                        // Each '=' followed by two more characters is read as a two-digit code; a
                        // non-number gives -1, and that '=' stays part of the text.
                        if (this.lines[i].charAt(j) == '=' && j < this.lines[i].length() - 2) {
                            int code;
                            try {
                                code = Integer.parseInt(this.lines[i].substring(j + 1, j + 3));
                            } catch (NumberFormatException e) {
                                code = -1;
                            }
                            // Two characters parse to at most 99, so every non-negative code is a
                            // marker: below 94 it is a face cell, and 94 to 99 are coin cells 0 to
                            // 5.
                            if (code >= 0 && code < 106) {
                                String subText = this.lines[i].substring(prevIdx, j);
                                this.drawOps.addElement(new DrawOp(this, posX, lineY, subText));
                                posX += GameData.smallFont.stringWidth(subText);
                                if (code < 94) {
                                    this.drawOps.addElement(new DrawOp(this, posX, lineY, code, (byte)2, 0));
                                } else {
                                    if (GameData.coinImage == null) {
                                        GameData.loadCoin(true);
                                    }
                                    this.drawOps.addElement(new DrawOp(this, posX, lineY, code - 94, (byte)2, 1));
                                }
                                // An icon takes the width of the text "=00", and the three marker
                                // characters are skipped.
                                posX += GameData.smallFont.stringWidth("=00");
                                prevIdx = j + 3;
                            }
                        }
                    }
                    // Text after the last valid marker, or the whole line when no marker was
                    // valid.
                    if (prevIdx < this.lines[i].length()) {
                        String subText = this.lines[i].substring(prevIdx, this.lines[i].length());
                        this.drawOps.addElement(new DrawOp(this, posX, lineY, subText));
                    }
                }
            }
            if (startLine == 0) {
                // Added after the lines so the prefix is redrawn on top in the palette color.
                this.drawOps.addElement(new DrawOp(this, GameData.colorPalette[this.theme]));
                this.drawOps.addElement(new DrawOp(this, x, y, Constants.themePrefixes[this.theme]));
            }

            // Same segment selection and offsets as paint, recorded as link color, text, underline
            // color, and a type-3 line whose width is the segment's smallFont width.
            if (this.links != null) {
                byte[] segInfo;
                for (int i = 0; i < this.segments.size(); i++)
                    if ((segInfo = (byte[])this.segmentInfo.elementAt(i))[2] >= startLine &&
                            segInfo[2] < endLine) {
                        int segX = ((short[])this.segmentBoxes.elementAt(i))[0] + x;
                        int segY = ((short[])this.segmentBoxes.elementAt(i))[1] + y - startLine * GameData.fontHeight;
                        String segText = (String)this.segments.elementAt(i);
                        this.drawOps.addElement(new DrawOp(this, Constants.linkColors[segInfo[0]]));
                        this.drawOps.addElement(new DrawOp(this, segX, segY, segText));
                        this.drawOps.addElement(new DrawOp(this, 16776960));
                        this.drawOps.addElement(new DrawOp(this, segX, segY + GameData.fontHeight - 2, GameData.smallFont.stringWidth(segText), (byte)3, 0));
                    }
            }
            this.dirty = false;
        }

        // Replayed by type: 0 sets the color, 1 draws text at anchor 0, 2 draws an icon, and 3
        // draws a horizontal line op.width pixels long.
        for (int k = 0; k < this.drawOps.size(); k++) {
            DrawOp op = (DrawOp)this.drawOps.elementAt(k);
            if ((op.type == 0))
                graphics.setColor(op.color);
            if ((op.type == 1))
                graphics.drawString(op.text, op.x, op.y, 0);
            if ((op.type == 2)) {
                if ((op.iconSet == 0)) {
                    // Face cells lie 16 to a row, so code 37 reads row 2, column 5 of
                    // faceImages[0].
                    int row = op.value / 16;
                    int col = op.value % 16;
                    ScreenUtils.drawImageClipped(GameData.faceImages[0], op.x, op.y, col * GameData.cellWidth, row * GameData.cellHeight, GameData.cellWidth, GameData.cellHeight, graphics);
                } else {
                    // The coin image is loaded on demand before drawing, as it is while the cache
                    // is built.
                    if (GameData.coinImage == null) {
                        GameData.loadCoin(true);
                    }
                    // Coin cells are 12 by 12 in a single row, so value 2 reads from x 24.
                    ScreenUtils.drawImageClipped(GameData.coinImage, op.x, op.y, op.value * 12, 0, 12, 12, graphics);
                }
            }
            if ((op.type == 3)) {
                graphics.drawLine(op.x, op.y, op.x + op.width, op.y);
            }
        }
    }
}
