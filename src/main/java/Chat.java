import javax.microedition.lcdui.Image;

/**
 * Chat resources shared by the chat screens.
 */
public final class Chat {
    /** The face picture sheet, loaded by GameData.loadBattleImages. */
    public static Image faceImage;

    private Chat() {
    }
}
