// Stand-in for Paper's org.bukkit.persistence.PersistentDataType (only what Vigil calls).
package org.bukkit.persistence;

import standin.data.DataType;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = DataType.of(Byte.class);
    PersistentDataType<String, String> STRING = DataType.of(String.class);

    Class<P> getPrimitiveType();
    P toPrimitive(C complex, PersistentDataAdapterContext context);
    C fromPrimitive(P primitive, PersistentDataAdapterContext context);
}
