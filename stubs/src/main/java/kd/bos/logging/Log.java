// Stand-in for the host platform, written from the project's calls: a logger; "{}" in a text takes
// the next argument.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void info(String format, Object... args);

    void error(String message);

    void error(String message, Throwable cause);

    void error(String format, Object... args);
}
