// Stand-in for the host platform, written from the project's calls: loggers writing through
// java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> owner) {
        Logger logger = Logger.getLogger(owner.getName());
        return new Log() {
            @Override
            public void info(String message) {
                // In this stub both info methods log at java.util.logging FINE, which the default
                // logging setup does not print, while the platform's log writes them at info
                // level.
                logger.fine(message);
            }

            @Override
            public void info(String format, Object... args) {
                logger.fine(fill(format, args));
            }

            @Override
            public void error(String message) {
                logger.warning(message);
            }

            @Override
            public void error(String message, Throwable cause) {
                logger.log(Level.WARNING, message, cause);
            }

            @Override
            public void error(String format, Object... args) {
                if (args.length == 1 && args[0] instanceof Throwable) {
                    error(format, (Throwable) args[0]);
                } else {
                    logger.warning(fill(format, args));
                }
            }
        };
    }

    private static String fill(String format, Object... args) {
        StringBuilder text = new StringBuilder(format);
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at < 0) {
                break;
            }
            text.replace(at, at + 2, String.valueOf(arg));
        }
        return text.toString();
    }
}
