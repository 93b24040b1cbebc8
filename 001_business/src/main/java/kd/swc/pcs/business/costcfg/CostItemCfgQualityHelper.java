/*
 * Looks up cost item configuration records through the data service and keeps tree selection state
 * for a form view. Child rows are queried by parent id and limited to the item source type and the
 * current history records. They are sorted by quality name. Other lookups return a group index, a
 * parent id or a root name for a single record. Tree nodes are kept as a JSON string under the
 * page cache key "treeNode".
 */
package kd.swc.pcs.business.costcfg;

import java.io.IOException;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.constants.SWCCostConstants;
import kd.swc.hsbp.common.util.SWCJSONUtils;
import kd.swc.hsbp.common.util.SWCListUtils;

/**
 * 成本项目调整-品质
 */
public class CostItemCfgQualityHelper {
    private static final Log logger = LogFactory.getLog(CostItemCfgQualityHelper.class);

    public static DynamicObject[] selectCostItemCfgList(long parentId) {
        final SWCDataServiceHelper costCfgHelper = new SWCDataServiceHelper("pcs_costitemcfg");
        QFilter qFilter = new QFilter("parentid", "=", parentId);
        qFilter.and(new QFilter("sourcetype", "=", SWCCostConstants.COST_TYPE_ITEM));
        // Adds the history helper's current-record condition to the same filter, so only those
        // rows are returned.
        BaseDataHisHelper.addHisCurrFilter(qFilter);
        return costCfgHelper.query("id,source.id,qualityname,qualitydim,groupvalue", new QFilter[]{qFilter}, "qualityname asc");
    }


    /**
     * 根据品质获取组别
     *
     * @param qualityId 品质ID
     * @return 组别
     */
    public static int getQualityGroupIndex(long qualityId) {
        QFilter filter = new QFilter("id", "=", qualityId);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costqualitydim");
        DynamicObject dynamicObject = helper.queryOne("id,index", new QFilter[]{filter});
        // A missing quality dimension falls back to group 1 instead of failing, so an unknown id
        // yields 1.
        return dynamicObject == null ? 1 : dynamicObject.getInt("index");
    }


    /**
     * 获取父节点
     *
     * @param pkId 主键
     * @return 父节点ID
     */
    public static long getParentId(long pkId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costitemcfg");
        DynamicObject dynamicObject = helper.queryOne(pkId);
        return dynamicObject.getLong("parentId");
    }


    /**
     * 选择节点更新缓存
     *
     * @param treeNodeList 树节点集合
     * @param view         视图
     */
    public static void updateCache(List<TreeNode> treeNodeList, IFormView view) {
        try {
            // When the list is empty nothing is written, so any value cached earlier stays in
            // place.
            if (!SWCListUtils.isEmpty(treeNodeList)) {
                String treeNodeStr = SWCJSONUtils.toString(treeNodeList);
                SWCPageCache swcPageCache = new SWCPageCache(view);
                swcPageCache.put("treeNode", treeNodeStr);
            }
        } catch (IOException exception) {
            logger.error(exception.getMessage());
            view.showErrorNotification(ResManager.loadKDString("系统异常，请联系管理员。", "CostItemCfgQualityHelper_1", "swc-pcs-business", new Object[0]));
        }
    }

    /**
     * 根据项目id查名称
     *
     * @param parentId 项目ID
     * @return 名称，查不到时为空串
     */
    public static String getRootNodeName(long parentId) {
        SWCDataServiceHelper helper=new SWCDataServiceHelper("pcs_costitemcfg");
        DynamicObject dynamicObject=helper.queryOne("id,name",parentId);
        if(dynamicObject!=null){
            return dynamicObject.getString("name");
        }
        // Callers get an empty string, not null, when no record matches the id.
        return "";
    }

}
