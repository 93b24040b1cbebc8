// Stand-in for the sibling module, written from the project's calls: the progress of a cost-allocation
// run (counts, failures, status 2 = finished), kept in the application cache.
package kd.swc.hsbp.business.costallocation.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CostAllocationProgressInfo {

    private int total;
    private int finish;
    private int success;
    private int fail;
    private int status;
    private Date startDate;
    private List<String> failList = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getFail() {
        return fail;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public List<String> getFailList() {
        return failList;
    }

    public void setFailList(List<String> failList) {
        this.failList = failList;
    }
}
