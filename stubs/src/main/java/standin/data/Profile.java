// Stand-in for Paper's PlayerProfile implementation: an id and a name, no textures.
package standin.data;

import java.util.UUID;

public record Profile(UUID getId, String getName) implements com.destroystokyo.paper.profile.PlayerProfile {
}
