/**
 * One function of an NPC as the server lists it (reply 305): the label shown in screen 17 and
 * where its fields are in GameSession.functionFields, [row][column] = label, kind, argument,
 * description.
 */
final class NpcFunction {
    String text;
    int row;
    int column;

    NpcFunction(String text, int row, int column) {
        this.text = text;
        this.row = row;
        this.column = column;
    }
}
