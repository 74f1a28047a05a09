/*
 * A list row that owns a Stage holding its content panel. load reads the row's own layout and then
 * the content's from one stream. paint draws the row shifted by the list's scroll offset, framed,
 * with pulsing corner marks when selected. handleKey routes each key either to GameScreen or into
 * the content, depending on whether the row is expanded.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 列表项（可展开面板 + 按键分发 + 选中动画绘制）。
 */
public final class ListEntry extends Bounds {
    String label;
    Stage content;
    boolean expanded;

    boolean highlighted = false;

    boolean selected = false;

    public ListEntry(Stage owner, Stage content) {
        super(owner);
        this.content = content;
        kind = 10;
    }

    /**
     * 从流中加载布局与内容布局。
     */
    public final void load(DataInputStream in) {
        try {
            super.load(in);
            this.content.loadFromStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g, short scrollOffset) {
        // Screen y is the row's y minus the scroll offset; for example, y 120 with offset 40 draws
        // at 80.
        short drawY = (short) (y - scrollOffset);
        if (selected) {
            g.setColor(8021322);
            g.drawRoundRect(x - 1, drawY - 4, width, height + 5, 8, 8);
            ScreenUtils.drawCharsText(label, x + 3, drawY + 2, GameData.textAnchor, 16762624, g);
            g.setColor(1184274);
            g.drawLine(x + 1, drawY + height, x + width - 2, drawY + height);
            g.drawLine(x + 1, drawY + height + 1, x + width - 2, drawY + height + 1);
            g.drawLine(x + 1, drawY, x + width - 2, drawY);
            g.drawLine(x + 1, drawY - 1, x + width - 2, drawY - 1);
            if (expanded) {
                g.setColor(16776960);
                // The marks alternate between a 1- and a 2-pixel inset every two frames:
                // frameCount 0 and 1 use inset 1, and 2 and 3 use inset 2.
                if (GameScreen.frameCount % 4 < 2) {
                    ScreenUtils.drawCornerMarks(x + 1, drawY + 1, width - 2, height - 2, g);
                } else {
                    ScreenUtils.drawCornerMarks(x + 2, drawY + 2, width - 4, height - 4, g);
                }
            }
            content.paint(g);
        } else {
            ScreenUtils.drawOutlinedRect(x, drawY, width, height, 2499361, g);
            ScreenUtils.drawCharsText(label, x + 3, drawY + 2, GameData.textAnchor, 16777215, g);
            // The label is redrawn in the selected colour over the white one; the content is
            // painted only here or in the selected branch.
            if (highlighted) {
                ScreenUtils.drawCharsText(label, x + 3, drawY + 2, GameData.textAnchor, 16762624, g);
                content.paint(g);
            }
        }
    }

    /**
     * 按键分发（展开态交给画布，收起态交给内容）。
     */
    public final void handleKey(int key) {
        if (expanded) {
            if (key == -2) { //返回
                expanded = false;
                content.setFocus((byte) 0);
            } else {
                GameScreen.forwardKey(id, key);
            }
        } else {
            content.dispatchKey(key);
            // -1000 means no action; it is reset after every key at the end of the method, so one
            // key's action never carries over to the next.
            if (content.pendingAction != -1000) {
                if (key == -1) { //确定
                    expanded = true;
                    content.unfocusCurrent();
                } else if (key == -2) { //返回
                    GameScreen.forwardKey(id, key);
                }
            }
        }
        content.pendingAction = -1000;
    }

    public final void dispose() {
        this.label = null;
        this.content.reset();
        // After dispose, paint, handleKey and setActive would fail on the null content.
        this.content = null;
    }

    /**
     * 设置选中态（取消内容第一子项的选中）。
     */
    public final void setActive(boolean selected) {
        this.selected = selected;
        if (this.selected) {
            highlighted = true;
            expanded = true;
        }
        // Deselecting leaves highlighted and expanded unchanged, while content's element 0 is
        // deactivated in both cases whenever it exists.
        if (this.content.getElement((byte) 0) != null) {
            this.content.getElement((byte) 0).setActive(false);
        }
    }

    /**
     * 获取内容中的第一项。
     */
    public final ItemGrid getGrid(int pos) {
        // Returns content's element 0 whatever pos is; the cast throws ClassCastException if that
        // element is not an ItemGrid.
        return ((ItemGrid) this.content.getElement((byte) 0));
    }

}
