/**
 * Reads the two character lists of the game server from a reply, after its result byte.
 * Templates (reply 18): byte count, then per template int classId and short level; template i is
 * job i / 2 with gender i % 2, the order the creation screen indexes them in. Roles (reply 20):
 * byte count (at most four), then per role int id, int classId, String name, byte job, byte gender,
 * byte country, short level, String mapName, boolean needsRename.
 */
public final class RoleListDecoder {
    private AvatarView[] templates = null;
    private AvatarView[] roles = null;

    public final void readTemplates(ByteReader in) {
        this.templates = new AvatarView[in.readByte()];
        for (int i = 0; i < this.templates.length; i++) {
            AvatarView template = new AvatarView();
            template.classId = in.readInt();
            template.level = in.readShort();
            template.job = i >> 1;
            template.gender = (byte) (i & 1);
            this.templates[i] = template;
        }
    }

    public final AvatarView[] getTemplates() {
        return this.templates;
    }

    /**
     * A role already in RoleCache is updated in place; a new one is added to it.
     */
    public final void readRoles(ByteReader in) {
        this.roles = new AvatarView[in.readByte()];
        for (int i = 0; i < this.roles.length; i++) {
            int id = in.readInt();
            AvatarView role = RoleCache.getRole(id);
            if (role == null) {
                role = new AvatarView();
                role.id = id;
                RoleCache.putRole(role);
            }
            role.classId = in.readInt();
            role.name = in.readString();
            role.job = in.readByte();
            role.gender = in.readByte();
            role.country = in.readByte();
            role.level = in.readShort();
            role.mapName = in.readString();
            role.needsRename = in.readFlag();
            this.roles[i] = role;
        }
    }

    public final AvatarView[] getRoles() {
        return this.roles;
    }
}
