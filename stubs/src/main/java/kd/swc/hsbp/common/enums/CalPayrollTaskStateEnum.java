// Stand-in for the sibling module, written from the project's calls: the states of a payroll
// calculation task (hsas_calpayrolltask.taskstatus) the project tests for.
package kd.swc.hsbp.common.enums;

public enum CalPayrollTaskStateEnum {
    AUDIT("5"),
    APPROVALEDING("6"),
    APPROVALED("7"),
    APPROVALED_NOT_PASS("8");

    private final String code;

    CalPayrollTaskStateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
