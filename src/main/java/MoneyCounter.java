/**
 * The money a trade offers, in copper (1 gold = 100 silver = 10000 copper): the money form
 * (ActionForm mode 28) sets it, the server's answer to the offer (GameSession 252) confirms it.
 */
final class MoneyCounter {
    long amount;
}
