/**
 * The player's own unit.
 */
public class PlayerData extends Unit {
    /** Distance in pixels within which the player reaches other units. */
    public int range;
    /** The entered character's name and id (GameData.roleFields of the role chosen). */
    public String characterName = GameData.roleFields[GameData.roleNameIndex];
    public int playerId = Integer.parseInt(GameData.roleFields[0]);
    /** The player's guild, "" for none (GameSession 212). */
    public String guildId = "";
    /** The player's money in copper, as the server last told it (GameSession 253). */
    public long money;
}
