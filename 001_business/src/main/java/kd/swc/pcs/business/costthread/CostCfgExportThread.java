/*
 * Loads one page of cost allocation coefficient records of a given form for export on a worker
 * thread. call installs the caller's request context. getExportData then appends a current-version
 * condition to a copy of the caller's filters and loads either all selected ids or one page of
 * records of the form's source type. Before loading, convertFilter drops null filters and rewrites
 * a filter on bsed into a check of the validity range. Records come back ordered by number, as
 * loaded.
 */
package kd.swc.pcs.business.costthread;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.pcs.business.costcommon.CostCommonHelper;

/**
 * 成本分摊系数表导出台账线程类
 *
 */
public class CostCfgExportThread implements Callable<List<DynamicObject>> {

    /**
     * 导出页面索引
     */
    private int pageIndex;
    /**
     * 保存上下文
     */
    private RequestContext requestContext;
    /**
     * 选中的数据ID
     */
    private List<Long> batchList;
    /**
     * 每页导出条数
     */
    private int pageSize;
    /**
     * 单据标识
     */
    private String billFormId;
    /**
     * 过滤条件
     */
    private List<QFilter> filters;

    /**
     * 构造函数
     *
     * @param pageIndex
     * @param requestContext
     * @param batchList
     * @param pageSize
     * @param billFormId
     * @param filters
     */
    public CostCfgExportThread(int pageIndex, RequestContext requestContext, List<Long> batchList, int pageSize,
                               String billFormId, List<QFilter> filters) {
        this.pageIndex = pageIndex;
        this.requestContext = requestContext;
        this.batchList = batchList;
        this.pageSize = pageSize;
        this.billFormId = billFormId;
        this.filters = filters;
    }

    protected static final Log logger = LogFactory.getLog(CostCfgExportThread.class);

    @Override
    public List<DynamicObject> call() {
        // Copies the caller's request context onto this thread before any query runs.
        RequestContext.copyAndSet(requestContext);
        return getExportData(batchList, pageIndex, pageSize, billFormId, filters);
    }

    /**
     * 处理核算来源过滤器
     * @param selectRows
     * @param pageIndex
     * @param pageSize
     * @param billFormId
     * @param filters
     * @return
     */
    public List<DynamicObject> getExportData(List<Long> selectRows, int pageIndex, int pageSize, String billFormId,
                                             List<QFilter> filters) {
        // 处理过滤器
        if (CollectionUtils.isEmpty(filters)) {
            // A null or empty list is replaced so conditions can be added; otherwise the
            // conditions are appended to a copy, as all pages of an export share the list passed in.
            filters = new ArrayList<>();
        } else {
            filters = new ArrayList<>(filters);
        }
        // The source type id is derived from the form id and is applied only when no rows are
        // selected.
        Long sourceTypeId = CostCommonHelper.getCostCfgTypeIdByFormId(billFormId);
        // Only current versions are exported, on both paths.
        filters.add(new QFilter("iscurrentversion", QCP.equals, "1"));
        if (selectRows.size() > 0) {
            // Selected ids skip both paging and the source type filter, and all of them are loaded
            // at once.
            filters.add(new QFilter("id", QCP.in, selectRows));
            QFilter[] selectIdFilter = this.convertFilter(filters);
            return queryExportData(selectIdFilter, billFormId);
        }
        filters.add(new QFilter("sourcetype.id", QCP.equals, sourceTypeId));
        QFilter[] calTaskIdFilter = this.convertFilter(filters);
        return queryExportData(calTaskIdFilter, pageIndex, pageSize, billFormId);
    }

    private QFilter[] convertFilter(List<QFilter> filters) {
        // Null entries are removed first so that the array length matches the remaining filters.
        filters.removeAll(Collections.singleton(null));
        QFilter[] qFilterArray = new QFilter[filters.size()];
        // 处理日期过滤器，适配导出明细台账
        for (int i = 0; i < filters.size(); i++) {
            QFilter qFilter = filters.get(i);
            String property = qFilter.getProperty();
            // A filter on bsed is not copied as it stands but rebuilt as a date range in the same
            // slot.
            if ("bsed".equals(property)) {
                dealDataFilter(qFilterArray, i, qFilter);
            } else {
                qFilterArray[i] = filters.get(i);
            }
        }
        return qFilterArray;
    }

    /**
     * 处理日期过滤，把核算过滤器 当前日期属于 【有效开始日期，有效结束日期】此区间
     * @param qFilterArray
     * @param i
     * @param qFilter
     */
    private void dealDataFilter(QFilter[] qFilterArray, int i, QFilter qFilter) {
        // The filter value is a date D, or text parsed as one; the result, bsed <= D and
        // bsled >= D, keeps records whose validity period contains D. A value that is no date
        // leaves the filter as it was given.
        Object leftDateObj =  qFilter.getValue();
        try {
            Date date = leftDateObj instanceof Date ? (Date) leftDateObj : SWCDateTimeUtils.parseDate(String.valueOf(leftDateObj));
            QFilter qFilterDate = new QFilter("bsed", "<=", date);
            qFilterArray[i] = qFilterDate.and(new QFilter("bsled", ">=", date));
        } catch (ParseException e) {
            logger.error("dealDataFilter error", e.getMessage());
            qFilterArray[i] = qFilter;
        }
    }

    /**
     * 依赖传入过滤器导出明细台账
     * @param filters
     * @return
     */
    private List<DynamicObject> queryExportData(QFilter[] filters, String billFormId) {
        // Page 0 with Integer.MAX_VALUE rows loads every matching record.
        return queryExportData(filters, 0, Integer.MAX_VALUE, billFormId);
    }

    /**
     * 使用传入过滤器，分页导出明细台账
     * @param filters
     * @param pageIndex
     * @param pageSize
     * @return
     */
    private List<DynamicObject> queryExportData(QFilter[] filters, int pageIndex, int pageSize, String billFormId) {
        String selectField = this.getSelectField();
        List<DynamicObject> dataList = new ArrayList<>(10);
        // Records are sorted by number ascending, so each page is cut from the same order.
        DynamicObject[] coll = BusinessDataServiceHelper.load(billFormId, selectField, filters
                , "number asc", pageIndex, pageSize);
        for (DynamicObject dy : coll) {
            dataList.add(dy);
        }
        return dataList;
    }

    /**
     * 核算记录查询字段
     */
    private String getSelectField() {
        // Besides the header fields, both the costcfgentryentity and costcfgtypeentryentity
        // entries are loaded with their proportions and values.
        return "number,source,qualityname,qualitynumber,createorg,creatorobj,person,costadapter,bsed,status,enable,"
                + "costcfgentryentity,calcostproportion,coststrucfgvalue,costsegstore"
                + ",costcfgtypeentryentity,costcfgtypeproportion,coststrutypecfgvalue,costtypesegstore";
    }

}
