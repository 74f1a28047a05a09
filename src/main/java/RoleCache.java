import java.util.Hashtable;

/**
 * The account's roles already read from the game server, by role id. A list read again reuses
 * the views it already has (RoleListDecoder), so a role keeps its loaded picture; a deleted role
 * leaves the cache.
 */
public final class RoleCache {
    private static Hashtable roles = new Hashtable();

    private RoleCache() {
    }

    /** The cached view of the role, or null. */
    static AvatarView getRole(int id) {
        return (AvatarView) roles.get(new Integer(id));
    }

    static void putRole(AvatarView role) {
        roles.put(new Integer(role.id), role);
    }

    public static void removeRole(int id) {
        roles.remove(new Integer(id));
    }
}
