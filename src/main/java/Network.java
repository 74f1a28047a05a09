/**
 * The handler that NetworkClient serves during the login phase. getRequestData gives the bytes of
 * a request when it is queued, and onResponse takes each reply (its first byte is the reply type).
 * inbound and outbound are the one reply buffer and the one request buffer that the handler reads
 * and writes; as interface constants they are never replaced.
 */
public interface Network {

    ByteReader inbound = new ByteReader();

    ByteReader outbound = new ByteReader();

    byte[] getRequestData();

    void onResponse(byte[] data);
}
