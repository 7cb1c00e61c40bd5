// Stand-in for Paper's org.bukkit.persistence.PersistentDataType (only what Vigil calls).
package org.bukkit.persistence;

import standin.data.DataType;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = DataType.of(Byte.class);
    PersistentDataType<Short, Short> SHORT = DataType.of(Short.class);
    PersistentDataType<Integer, Integer> INTEGER = DataType.of(Integer.class);
    PersistentDataType<Long, Long> LONG = DataType.of(Long.class);
    PersistentDataType<Double, Double> DOUBLE = DataType.of(Double.class);
    PersistentDataType<String, String> STRING = DataType.of(String.class);
    PersistentDataType<byte[], byte[]> BYTE_ARRAY = new DataType<>(byte[].class, byte[].class, byte[]::clone, byte[]::clone);
    PersistentDataType<Byte, Boolean> BOOLEAN = new DataType<>(Byte.class, Boolean.class, b -> (byte) (b ? 1 : 0), b -> b != 0);

    Class<P> getPrimitiveType();
    Class<C> getComplexType();
    P toPrimitive(C complex, PersistentDataAdapterContext context);
    C fromPrimitive(P primitive, PersistentDataAdapterContext context);
}
