// Stand-in for Paper's SkullMeta implementation.
package standin.data;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.io.*;
import java.util.*;
import org.bukkit.inventory.meta.SkullMeta;

public final class Skull extends Meta implements SkullMeta {
    private PlayerProfile profile;

    /**
     * Only the profile's id and name are kept, so properties such as textures are dropped, whereas
     * Paper's SkullMeta keeps the whole profile.
     */
    public void setPlayerProfile(PlayerProfile p) { profile = p == null ? null : new Profile(p.getId(), p.getName()); }
    public Skull clone() { return (Skull) super.clone(); }
    public boolean isEmpty() { return super.isEmpty() && profile == null; }
    List<Object> values() { List<Object> v = new ArrayList<>(super.values()); v.add(profile); return v; }

    void writeProfile(DataOutputStream out) throws IOException {
        out.writeBoolean(profile != null);
        if (profile != null) out.writeUTF((profile.getId() == null ? "" : profile.getId()) + "/" + (profile.getName() == null ? "\0" : profile.getName()));
    }

    void readProfile(DataInputStream in) throws IOException {
        if (!in.readBoolean()) return;
        String[] s = in.readUTF().split("/", 2);
        profile = new Profile(s[0].isEmpty() ? null : UUID.fromString(s[0]), s[1].equals("\0") ? null : s[1]);
    }
}
