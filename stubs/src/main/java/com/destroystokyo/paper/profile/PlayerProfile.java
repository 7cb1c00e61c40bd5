// Stand-in for Paper's com.destroystokyo.paper.profile.PlayerProfile (only what Vigil calls).
package com.destroystokyo.paper.profile;

import java.util.UUID;

public interface PlayerProfile {
    UUID getId();
    String getName();
}
