// Stand-in for the host platform, written from the project's calls: the status a form opens in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW
}
