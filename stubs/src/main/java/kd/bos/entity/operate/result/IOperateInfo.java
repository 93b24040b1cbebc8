// Stand-in for the host platform, written from the project's calls: a message of an operation.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();

    Object getPkValue();
}
