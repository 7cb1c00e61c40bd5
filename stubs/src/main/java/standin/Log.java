// The stand-in Paper server's logging: an SLF4J 2 provider printing `[Name LEVEL] text` lines.
package standin;

import org.slf4j.*;
import org.slf4j.event.*;
import org.slf4j.helpers.*;
import org.slf4j.spi.*;

public final class Log extends LegacyAbstractLogger {
    private final int min;

    Log(String name) {
        this.name = name;
        min = name.contains(".") ? Level.WARN.toInt() : Level.INFO.toInt(); // plugins at INFO, libraries at WARN
    }

    private boolean on(Level l) { return l.toInt() >= min; }
    public boolean isTraceEnabled() { return on(Level.TRACE); }
    public boolean isDebugEnabled() { return on(Level.DEBUG); }
    public boolean isInfoEnabled() { return on(Level.INFO); }
    public boolean isWarnEnabled() { return on(Level.WARN); }
    public boolean isErrorEnabled() { return on(Level.ERROR); }
    protected String getFullyQualifiedCallerName() { return null; }

    protected void handleNormalizedLoggingCall(Level level, Marker marker, String pattern, Object[] args, Throwable t) {
        String n = name.substring(name.lastIndexOf('.') + 1);
        Out.line("[" + n + " " + level + "] " + MessageFormatter.basicArrayFormat(pattern, args));
        // Only the throwable's toString is printed, not the stack trace Paper's console shows.
        if (t != null) Out.line("[" + n + " " + level + "] " + t);
    }

    public static final class Provider implements SLF4JServiceProvider {
        private final ILoggerFactory factory = Log::new;
        private final IMarkerFactory markers = new BasicMarkerFactory();
        private final MDCAdapter mdc = new NOPMDCAdapter();
        public ILoggerFactory getLoggerFactory() { return factory; }
        public IMarkerFactory getMarkerFactory() { return markers; }
        public MDCAdapter getMDCAdapter() { return mdc; }
        public String getRequestedApiVersion() { return "2.0.99"; }
        public void initialize() {}
    }
}
