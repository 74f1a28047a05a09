/**
 * Fixed game tables: character creation choices, chat channel prefixes and colours, and item
 * resource ids.
 */
public final class Constants {
    /** The four jobs, in the order of the /login/zy0..zy3 pictures and the job descriptions. */
    public static final String[] jobNames = {"L\u01b0\u0323c si\u0303", "Thi\u0301ch kha\u0301ch",
            "Hoa\u0301n l\u00f4i s\u01b0", "Thi\u00ean s\u01b0"};
    /** Male, female. */
    public static final String[] genderNames = {"Nam", "N\u01b0\u0303"};
    /** The two countries (camps), one colour each in GameData.campColors. */
    public static final String[] countryNames = {"\u0110\u00f4ng Qu\u00f4\u0301c", "T\u00e2y Qu\u00f4\u0301c"};
    /** One hint per entry of countryNames, shown while choosing a country. */
    public static final String[] countryDescriptions = {
            "N\u01b0\u01a1\u0301c phi\u0301a \u0111\u00f4ng.",
            "N\u01b0\u01a1\u0301c phi\u0301a t\u00e2y."};
    /**
     * Text put in front of a chat line, by channel (RichText.theme); GameData.colorPalette holds
     * the channel colours at the same index. 0 to 5 follow the chat switches of the settings menu
     * (country, area, guild, team, world, combat); 10 has no prefix.
     */
    public static final String[] themePrefixes = {"[Qu\u00f4\u0301c gia]", "[Khu v\u01b0\u0323c]", "[Bang]",
            "[\u0110\u00f4\u0323i]", "[Th\u00ea\u0301 gi\u01a1\u0301i]", "[\u0110a\u0301nh qua\u0301i]",
            "[Ri\u00eang]", "[Giao di\u0323ch]", "[H\u00ea\u0323 th\u00f4\u0301ng]", "[Th\u00f4ng ba\u0301o]", ""};
    /** Text colour of a link in a chat line, by link type: 0 item, 1 player, 2 place. */
    public static final int[] linkColors = {65280, 65535, 16776960};
    /** GameData.flags keeps one flag per entry: the quest types of StringTables. */
    public static final String[] questTypes = StringTables.questTypeNames;
    /**
     * Meta resource that holds an item kind's icons, by ItemInfo.kind. Kinds 0 to 23 are the
     * values GameData.groupIndices sorts into its five groups (resources 0 to 4, by group);
     * kinds 12 to 15, in no group, share resource 5.
     */
    public static final int[] kindResourceIds = {2, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 0, 0, 0, 0, 0, 1, 1, 1};

    private Constants() {
    }
}
