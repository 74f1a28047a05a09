import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/**
 * Chat lines drawn by RichText: a link text given several times underlines each of its matches,
 * and a new text drops the old one's.
 */
public class RichTextTest {

    @Test
    public void repeatedLinkTextMarksEachMatchOnce() throws Exception {
        Phone.start();
        RichText text = new RichText();
        text.allocate(0, 3);
        for (int i = 0; i < 3; i++) {
            text.links[i] = "ab";
        }
        text.setText("ab ab ab");
        Vector boxes = (Vector) Phone.field(text, "segmentBoxes");
        assertEquals(3, boxes.size());
        int prefix = GameData.smallFont.stringWidth(Constants.themePrefixes[0]);
        assertEquals(prefix, ((short[]) boxes.elementAt(0))[0]);
        assertEquals(prefix + GameData.smallFont.stringWidth("ab "), ((short[]) boxes.elementAt(1))[0]);
        assertEquals(prefix + GameData.smallFont.stringWidth("ab ab "), ((short[]) boxes.elementAt(2))[0]);
        // a new text replaces the old one's links
        text.setText("ab ab");
        assertEquals(2, boxes.size());
    }
}
