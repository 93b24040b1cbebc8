/*
 * Looks up existing cost-item mappings so duplicates can be checked. getCostMapObjId turns a bill
 * form id into the id of its pcs_mapobj record. Both query methods then combine that id with the
 * payroll calculation organisation, and for group mappings also the source payroll group, to read
 * mapping rows whose datastatus is 0, 1 or -3. An id of 0 excludes no row; any other id is left
 * out, so a record being edited is never compared with itself.
 */
package kd.swc.pcs.business.costmap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 成本项目映射帮助类
 *
 */
public class CostItemMapHelper {

    /**
     * 根据实体对象ID查询映射对象ID
     * 
     * @param formId
     * @return
     */
    public static long getCostMapObjId(String formId) {
        // Reads at most one matching pcs_mapobj row; when none is found the method returns 0
        // rather than null.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_mapobj");
        QFilter mapObjIdFilter = new QFilter("entityobject.id", QCP.equals, formId);
        DynamicObject mapObjResultDy = helper.queryOne("id", new QFilter[] { mapObjIdFilter });
        return mapObjResultDy == null ? 0L : mapObjResultDy.getLong("id");
    }

    /**
     * 根据算发薪管理组织Id过滤已存在的映射
     * 
     * @param id 需排除的映射Id，为0时不排除
     */
    public static DynamicObject[] queryExistDBSalaryItemByOrg(long payRollCalOrgId, long id, String billName) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costpayrollcalmap");
        // A bill form with no mapping object gives 0 here, and the filter below then compares
        // mapobj.id against 0.
        long costMapObjId = getCostMapObjId(billName);
        QFilter filter = new QFilter("mapobj.id", QCP.equals, costMapObjId);
        filter.and(new QFilter("payrollcal.id", QCP.equals, payRollCalOrgId));
        filter.and(new QFilter("datastatus", QCP.in, new String[] { "0", "1", "-3" }));
        if (id != 0) {
            filter.and(new QFilter("id", QCP.not_equals, id));
        }
        // salaryitem is loaded so callers can collect the salary item ids that are already mapped.
        return helper.query("id,costitem,payrollcal,salaryitem", new QFilter[] { filter });
    }

    /**
     * 根据算发薪管理组织和薪资核算组Id过滤已存在的映射
     * 
     * @param id 需排除的映射Id，为0时不排除
     */
    public static DynamicObject[] queryExistDBSalaryItemByOrgAndGroup(long payRollCalOrgId, long payrollGroupId, long id,
            String billName) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costpayrollgroupmap");
        long costMapObjId = getCostMapObjId(billName);
        QFilter filter = new QFilter("mapobj.id", QCP.equals, costMapObjId);
        filter.and(new QFilter("payrollcal.id", QCP.equals, payRollCalOrgId));
        // source holds the payroll group, so this narrows the search to one pair of organisation
        // and group.
        filter.and(new QFilter("source.id", QCP.equals, payrollGroupId));
        filter.and(new QFilter("datastatus", QCP.in, new String[] { "0", "1", "-3" }));
        if (id != 0) {
            filter.and(new QFilter("id", QCP.not_equals, id));
        }
        return helper.query("id,costitem,payrollcal,salaryitem", new QFilter[] { filter });
    }

}
