/*
 * Serves as an SLF4J logger factory that returns the no-op logger for every name, so messages
 * logged through it are discarded.
 */
package app.ads2;

import com.priratra.chengziqipao.AdCompleteListener;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.helpers.NOPLogger;

public final class SdkLoggerFactory implements AdCompleteListener, ILoggerFactory {
    public static SdkLoggerFactory instance;

    @Override
    public Logger getLogger(String name) {
        return NOPLogger.NOP_LOGGER;
    }
}
