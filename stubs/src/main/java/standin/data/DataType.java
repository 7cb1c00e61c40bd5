// Stand-in for Paper's PersistentDataType constants.
package standin.data;

import java.util.function.Function;
import org.bukkit.persistence.*;

public record DataType<P, C>(Class<P> getPrimitiveType, Class<C> getComplexType, Function<C, P> to, Function<P, C> from) implements PersistentDataType<P, C> {
    public static <T> DataType<T, T> of(Class<T> type) { return new DataType<>(type, type, t -> t, t -> t); }
    public P toPrimitive(C complex, PersistentDataAdapterContext context) { return to.apply(complex); }
    public C fromPrimitive(P primitive, PersistentDataAdapterContext context) { return from.apply(primitive); }
}
