// Stand-in for the host platform, written from the project's calls: the platform's error codes.
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode sQL = new ErrorCode("sQL", "SQL error: %s");
}
