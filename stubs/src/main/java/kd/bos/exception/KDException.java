// Stand-in for the host platform, written from the project's calls: the platform's unchecked exception.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(String.format(errorCode.getMessage(), args.length == 0 ? "" : args[0]), cause);
    }
}
