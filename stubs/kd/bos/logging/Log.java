// Stand-in for the business platform's log (the platform can't be had): hands on to SLF4J.
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String format, Object... arguments) {
        logger.info(format, arguments);
    }
}
