/**
 * A unit on the map: the player or another character.
 */
public class Unit {
    /** Map position in pixels. */
    public int posX;
    public int posY;
    /** Facing, as ScreenUtils.directionOf gives it: 0 up, 1 right, 2 down, 3 left. */
    public byte direction;
    /** Frame of the current animation that SpriteView draws; it wraps at the frame count. */
    public int animIndex;
    /** Clip that SpriteView sets on the frame set while drawing this unit. */
    public Viewport clip;
    /** Tutorial guide: 0 off, 1 showing guideText since guideStart (ms). */
    public int guideState;
    public long guideStart;
    public String guideText;
    /** Quest mark of the unit: the quest name, whether it is active and its status (1 = ready). */
    public String questName;
    public boolean questActive;
    public int questStatus;
    /** Draws the unit and holds its name. */
    public SpriteView view;
}
