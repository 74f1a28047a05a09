/**
 * The player's guild side of the session: the guild's announcement (sent with command 254 by the
 * announcement form, ActionForm mode 10), the guild name and number that the search forms keep
 * (modes 13, 14), and the searches for a character by name (modes 4, 12) or by class (mode 34),
 * whose answers the session shows.
 */
final class Guild {
    /** The guild's announcement, as the server last gave or took it. */
    String announcement = "";
    String guildName = "";
    String guildCode = "";
    /** The search kind of the last sendSearch: 0 by class; its value the class (0 to 3). */
    byte searchKind;
    byte searchValue;
    GameSession gameState;

    Guild(GameSession gameState) {
        this.gameState = gameState;
    }

    /** Looks the character name up (206). */
    void sendSearchTarget(String name) {
        ByteReader writer = new ByteReader();
        writer.writeString(name);
        this.gameState.sendPacket(GameSession.GUILD_TARGET, writer.toByteArray());
    }

    /** Searches the characters of kind 0 (by class) and value (207). */
    void sendSearch(byte kind, byte value) {
        this.searchKind = kind;
        this.searchValue = value;
        ByteReader writer = new ByteReader();
        writer.writeByte(kind);
        writer.writeByte(value);
        this.gameState.sendPacket(GameSession.GUILD_SEARCH, writer.toByteArray());
    }
}
