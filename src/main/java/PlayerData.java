/**
 * The player's own unit.
 */
public class PlayerData extends Unit {
    /** Distance in pixels within which the player reaches other units. */
    public int range;
}
