/*
 * Drives a bill form that edits a cost item configuration together with its sibling quality
 * variants, which are shown as a left tree under one parent record. The methods share state
 * through a per-view page cache keyed by strings such as parentId, selectNodeId, keyRoot,
 * qualityDimId, qualityName and treeNode. initParentId seeds parentId, selectNodeId and keyRoot,
 * and the tree-building, focusing and click methods read them; with no parentId cached,
 * initLeftCostCfgQualityInfo, clickTreeNode and clickTreeRoot return without effect.
 * initLeftCostCfgQualityInfo queries the parent's records, caches the first quality dimension,
 * rebuilds the tree and stores its nodes, after which focusTreeNode picks the root or the matching
 * child. The id "addnotsave" marks an unsaved new variant, whose fields come from the cache and
 * whose tree node ignores clicks.
 */
package kd.swc.pcs.business.costcfg.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcfg.CostItemCfgQualityHelper;
import kd.swc.pcs.common.constants.CostCfgConstants;

/**
 * @Description 多品质管理服务类
 */
public class CostItemQualityService {

    /**
     * The form whose model, controls and page cache every method reads and writes; it is fixed at
     * construction.
     */
    private IFormView view;

    public CostItemQualityService(IFormView view) {
        this.view = view;
    }

    /**
     * 填充费用项多品质维信息
     *
     * @return 品质维下标
     */
    public int fillCostCfgQualityInfo() {
        // The dimension comes from the current record; when that id is 0 the id cached by
        // initQualityGroupInfo is used instead, so a new record takes the dimension of its group.
        DynamicObject costItemCfgDy = this.view.getModel().getDataEntity();
        Long qualityDimId = costItemCfgDy.getLong("qualitydim.id");
        if (qualityDimId == 0L) {
            SWCPageCache swcPageCache = new SWCPageCache(this.view);
            qualityDimId = swcPageCache.get("qualityDimId", Long.class);
        }
        this.view.getModel().setValue("qualitydim", qualityDimId);
        // An index of 0 means no dimension is chosen, and the method returns 0 without writing any
        // basedataidN field; setQualityBaseDataVisible treats that 0 as slot 1.
        int qualityDimIndex = costItemCfgDy.getInt("qualitydim.index");
        if (qualityDimIndex == 0) {
            return qualityDimIndex;
        }
        // For the escrow-staff index the groupvalue string is written unchanged into that slot's
        // field.
        if (CostCfgConstants.QUALITYGROUP_ISESCROWSTAFF_INDEX == qualityDimIndex) {
            String groupValue = costItemCfgDy.getString("groupvalue");
            this.view.getModel().setValue("basedataid" + qualityDimIndex, groupValue);
        } else {
            // Otherwise groupvalue is a comma-separated id list: "101, 102" is trimmed and parsed
            // to [101, 102] and set on basedataid plus the index, for example basedataid2. An
            // empty groupvalue leaves the field untouched, and a non-numeric piece throws
            // NumberFormatException.
            String groupValue = costItemCfgDy.getString("groupvalue");
            if (SWCStringUtils.isNotEmpty(groupValue)) {
                List<String> groupValueList = Arrays.asList(groupValue.split(","));
                List<Long> groupValueIds = groupValueList.stream().map(s -> Long.parseLong(s.trim())).collect(Collectors.toList());
                this.view.getModel().setValue("basedataid" + qualityDimIndex, groupValueIds.toArray());
            }
        }
        return qualityDimIndex;
    }

    /**
     * 设置多品质维字段显隐性
     *
     * @param qualityDimIndex 品质维下标
     */
    public void setQualityBaseDataVisible(int qualityDimIndex) {
        // Index 0 is shown as slot 1, so that one slot is visible even before a dimension is
        // picked.
        if (qualityDimIndex == 0) {
            qualityDimIndex = 1;
        }
        // Only the slot whose number equals the index is shown and made required; every other slot
        // is hidden and made optional. Index 3 leaves only basedataid3 visible and required, and
        // an index outside 1 to COST_QUALITY_CFG_NUM hides every slot.
        for (int i = 1; i <= CostCfgConstants.COST_QUALITY_CFG_NUM; i++) {
            String baseData = "basedataid" + i;
            if (i == qualityDimIndex) {
                this.view.setVisible(Boolean.TRUE, new String[]{baseData});
                BasedataEdit basedataEdit = this.view.getControl("basedataid" + i);
                basedataEdit.setMustInput(true);
            } else {
                this.view.setVisible(Boolean.FALSE, new String[]{baseData});
                FieldEdit fieldEdit = this.view.getControl("basedataid" + i);
                fieldEdit.setMustInput(false);
            }
        }
        // The dimension picker is required whatever the index.
        BasedataEdit basedataEdit = this.view.getControl("qualitydim");
        basedataEdit.setMustInput(true);
    }

    /**
     * 缓存第一个费用项的品质维Id
     *
     * @param costItemCfgDys 查询结果
     */
    public void initQualityGroupInfo(DynamicObject[] costItemCfgDys) {
        // Every row's dimension id is collected, but only the first one is cached. The first row
        // is whatever selectCostItemCfgList returned first. An empty array leaves any earlier
        // qualityDimId in the cache.
        List<Long> costQualityIds = new ArrayList<>(costItemCfgDys.length);
        for (int i = 0; i < costItemCfgDys.length; i++) {
            long id = costItemCfgDys[i].getLong("qualitydim.id");
            costQualityIds.add(id);
        }
        if (!costQualityIds.isEmpty()) {
            SWCPageCache swcPageCache = new SWCPageCache(this.view);
            swcPageCache.put("qualityDimId", costQualityIds.get(0));
        }
    }

    /**
     * 构造费用项多品质维树
     *
     * @param dynamicObjects 费用项数据
     * @param parentId       根节点
     */
    public List<TreeNode> buildLeftTree(DynamicObject[] dynamicObjects, String parentId) {
        // The order matters: setLeftTreeInfo clears the tree and adds the root before the children
        // go in. Saved records come first and the unsaved placeholder, if any, comes last. The
        // returned list holds only the children, not the root.
        TreeView treeView = setLeftTreeInfo(parentId);
        List<TreeNode> nodes = addSaveNodeInfo(dynamicObjects);
        addNotSaveNodeInfo(nodes, parentId);
        treeView.addNodes(nodes);
        return nodes;
    }

    /**
     * 设置多品质维左侧树基本信息
     *
     * @param parentId 根节点
     * @return 树
     */
    private TreeView setLeftTreeInfo(String parentId) {
        // Deleting all nodes first keeps repeated rebuilds from duplicating nodes. The root's key
        // is keyRoot while its label is looked up by parentId, and initParentId sets both to the
        // same string. A non-numeric parentId makes parseLong throw.
        TreeView treeView = this.view.getControl("treeview");
        treeView.deleteAllNodes();
        treeView.addNode(getRootNode(Long.parseLong(parentId)));
        treeView.setMulti(false);
        treeView.setRootVisible(true);
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        String keyRoot = swcPageCache.get("keyRoot", String.class);
        treeView.expand(keyRoot);
        treeView.setDraggable(true);
        treeView.setDroppable(true);
        return treeView;
    }

    /**
     * 初始化父节点
     */
    public void initParentId() {
        // An unsaved record (id 0) leaves the cache as it was.
        long pkId = this.view.getModel().getDataEntity().getLong("id");
        if (pkId == 0L) {
            return;
        }
        // 父节点
        long parentId = CostItemCfgQualityHelper.getParentId(pkId);
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        // 没有父节点时以自身作为父节点
        if (parentId == 0L) {
            parentId = pkId;
        }
        String keyRoot = String.valueOf(parentId);
        swcPageCache.put("parentId", keyRoot);
        swcPageCache.put("selectNodeId", String.valueOf(pkId));
        swcPageCache.put("keyRoot", keyRoot);
    }

    /**
     * 设置费用项信息
     */
    public void setCostItemCfgInfo() {
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        String selectNodeId = swcPageCache.get("selectNodeId", String.class);
        // For the unsaved placeholder the fields are first restored from the cache.
        // setInfoFromSalaryItem then runs for every record.
        if ("addnotsave".equals(selectNodeId)) {
            setInfoFromCache(swcPageCache);
        }
        setInfoFromSalaryItem();
    }

    /**
     * 是否选择父根节点
     */
    public boolean isSelectParentTreeNode() {
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        String parentId = swcPageCache.get("parentId", String.class);
        String selectNodeId = swcPageCache.get("selectNodeId", String.class);
        // If both keys are missing the method returns false before any comparison. Otherwise it
        // returns true when the selected node is the parent, as it is after initParentId runs on a
        // record that has no parent.
        if (SWCStringUtils.isEmpty(parentId) && SWCStringUtils.isEmpty(selectNodeId)) {
            return false;
        }
        return SWCStringUtils.equals(parentId, selectNodeId);
    }

    /**
     * 设置添加文本是否启用
     */
    public void setAddLabelEnable() {
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        String selectNodeId = swcPageCache.get("selectNodeId", String.class);
        long id = this.view.getModel().getDataEntity().getLong("id");
        // Adding is blocked only while a new record (id 0) is being edited as the "addnotsave"
        // placeholder; in every other case the add label is enabled.
        if (id == 0L && "addnotsave".equals(selectNodeId)) {
            this.view.setEnable(Boolean.FALSE, new String[]{"leftadd"});
        } else {
            this.view.setEnable(Boolean.TRUE, new String[]{"leftadd"});
        }
    }

    /**
     * 设置添加文本和删除按钮显隐性
     */
    public void setAddLabelAndDeleteButtonVisible() {
        long id = this.view.getModel().getDataEntity().getLong("id");
        // The two controls are toggled in opposite ways: a new record hides leftadd and shows
        // bar_deleteself, and a saved record does the reverse.
        if (id == 0L) {
            this.view.setVisible(Boolean.FALSE, new String[]{"leftadd"});
            this.view.setVisible(Boolean.TRUE, new String[]{"bar_deleteself"});
        } else {
            this.view.setVisible(Boolean.TRUE, new String[]{"leftadd"});
            this.view.setVisible(Boolean.FALSE, new String[]{"bar_deleteself"});
        }
    }

    /**
     * 点击树某个节点
     *
     * @param nodeId 节点id
     * @param evt    事件
     */
    public void clickTreeNode(String nodeId, TreeNodeEvent evt) {
        // A click on the placeholder is ignored, and with no parent cached there is nothing to
        // switch to. An empty nodeId is treated as a click on the root.
        if ("addnotsave".equals(nodeId)) {
            return;
        }
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        // 父节点Id
        String parentId = swcPageCache.get("parentId", String.class);
        if (SWCStringUtils.isEmpty(parentId)) {
            return;
        }
        if (SWCStringUtils.isEmpty(nodeId)) {
            nodeId = parentId;
        }
        // A cached qualityName marks unsaved placeholder input. In that case the click is
        // cancelled, the target id is kept under clickOtherTreeNode, and a confirm dialog is
        // raised with callback id "clicktreenodecallback". A handler for that id can then read the
        // target from the cache.
        String qualityName = swcPageCache.get("qualityName", String.class);
        if (SWCStringUtils.isEmpty(qualityName)) {
            loadById(nodeId);
        } else {
            swcPageCache.put("clickOtherTreeNode", nodeId);
            evt.setCancel(true);
            this.view.showConfirm(ResManager.loadKDString("还有未保存的信息，切换以后会丢失，是否继续？",
                    "CostItemQualityService_1", "swc-pcs-business",
                    new Object[0]), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("clicktreenodecallback"));
        }
    }

    /**
     * 切换到其他费用项品质节点和设置费用项品质信息
     *
     * @param nodeId 节点id
     */
    public void loadById(String nodeId) {
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        // selectNodeId is updated before the load, so the focus and visibility methods that run
        // afterwards see the new node. Long.valueOf throws on a non-numeric id such as
        // "addnotsave", and clickTreeNode filters that id out before calling here.
        swcPageCache.put("selectNodeId", nodeId);
        // The model is cast to BillModel so that load can replace the record by its primary key;
        // updateView then refreshes the controls with the loaded values.
        BillModel model = (BillModel) this.view.getService(IDataModel.class);
        model.load(Long.valueOf(nodeId));
        this.view.updateView();
    }

    /**
     * 聚焦根节点
     */
    public void focusRootTreeNode() {
        TreeView tree = this.view.getControl("treeview");
        SWCPageCache swcPageCache = new SWCPageCache(view);
        String keyRoot = swcPageCache.get("keyRoot", String.class);
        // The focus call only needs the key, so a new TreeNode that carries keyRoot as its id is
        // enough to focus the root.
        TreeNode root = new TreeNode("", keyRoot, "");
        tree.focusNode(root);
    }

    /**
     * 点击选择父节点
     */
    public void clickTreeRoot() {
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        String parentId = swcPageCache.get("parentId", String.class);
        if (SWCStringUtils.isEmpty(parentId)) {
            return;
        }
        // 选择另外费用项品质配置和设置信息
        loadById(parentId);
    }

    /**
     * 获取费用项主键
     */
    public List<Long> getCostItemIdList(DynamicObject[] costItemCfgDys) {
        // The ids are gathered from groupvalue across all rows. Rows "1,2" and "3" give [1, 2, 3],
        // and duplicates are kept.
        List<Long> costItemIdList = new ArrayList<>(costItemCfgDys.length);
        for (DynamicObject costItemCfgDy : costItemCfgDys) {
            int qualityDimIndex = costItemCfgDy.getInt("qualitydim.index");
            // As soon as a row uses the escrow-staff index, the ids gathered so far are returned
            // and later rows are skipped; fillCostCfgQualityInfo treats that index's groupvalue as
            // a plain string rather than as ids.
            if (CostCfgConstants.QUALITYGROUP_ISESCROWSTAFF_INDEX == qualityDimIndex) {
                return costItemIdList;
            }
            String groupValue = costItemCfgDy.getString("groupvalue");
            if (SWCStringUtils.isNotEmpty(groupValue)) {
                List<String> groupValueList = Arrays.asList(groupValue.split(","));
                List<Long> groupValueIds = groupValueList.stream().map(s -> Long.parseLong(s.trim())).collect(Collectors.toList());
                costItemIdList.addAll(groupValueIds);
            }
        }
        return costItemIdList;
    }

    /**
     * 添加多品质维节点基本信息
     *
     * @param dynamicObjects 费用项品质节点
     */
    private List<TreeNode> addSaveNodeInfo(DynamicObject[] dynamicObjects) {
        List<TreeNode> nodes = new ArrayList<>(dynamicObjects.length);
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        // 根节点键
        String keyRoot = swcPageCache.get("keyRoot", String.class);
        // Each saved row becomes a child of keyRoot whose id is the record id, which loadById
        // parses. It is labelled with qualityname, or with name when qualityname is empty.
        for (DynamicObject costItemDy : dynamicObjects) {
            // 品质名称
            String qualityName = costItemDy.getString("qualityname");
            if (SWCStringUtils.isEmpty(qualityName)) {
                qualityName = costItemDy.getString("name");
            }
            nodes.add(new TreeNode(keyRoot, costItemDy.getString("id"), qualityName));
        }
        return nodes;
    }


    /**
     * 获取根节点
     *
     * @param parentId 父节点
     * @return 多品质维根节点
     */
    private TreeNode getRootNode(long parentId) {
        // A parentId of 0 gives an empty root label and skips the lookup. The empty children list
        // lets nodes be attached under the root.
        String rootName = "";
        if (parentId != 0L) {
            rootName = CostItemCfgQualityHelper.getRootNodeName(parentId);
        }
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        String keyRoot = swcPageCache.get("keyRoot", String.class);
        TreeNode root = new TreeNode("", keyRoot, rootName);
        root.setChildren(new ArrayList<>());
        return root;
    }

    /**
     * 添加未保存的信息
     *
     * @param nodes    树节点
     * @param parentId 根节点
     */
    private void addNotSaveNodeInfo(List<TreeNode> nodes, String parentId) {
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        String selectNodeId = swcPageCache.get("selectNodeId", String.class);
        // This runs only when a parent is known and the placeholder is selected. It writes
        // parentId into the model, and adds an "addnotsave" child labelled with the cached
        // qualityName when that name is not blank.
        if (SWCStringUtils.isNotEmpty(parentId) && "addnotsave".equals(selectNodeId)) {
            this.view.getModel().setValue("parentId", parentId);
            String qualityName = swcPageCache.get("qualityName", String.class);
            if (StringUtils.isNotBlank(qualityName)) {
                // 根节点键
                String keyRoot = swcPageCache.get("keyRoot", String.class);
                nodes.add(new TreeNode(keyRoot, "addnotsave", qualityName));
            }
        }
    }

    /**
     * 从缓存中设置费用项信息
     *
     * @param swcPageCache 缓存
     */
    private void setInfoFromCache(SWCPageCache swcPageCache) {
        // The model is filled from these cache keys. A missing key writes whatever the cache
        // returns into the field.
        String qualityNumber = swcPageCache.get("qualityNumber", String.class);
        String qualityName = swcPageCache.get("qualityName", String.class);
        Date qualityBsed = swcPageCache.get("qualityBsed", Date.class);
        // 适用核算组织Id
        Long costAdapterId = swcPageCache.get("costAdapter", Long.class);
        // 薪酬项目来源类型
        Long sourceTypeId = swcPageCache.get("sourceType", Long.class);
        // 薪酬项目来源
        Long sourceId = swcPageCache.get("source", Long.class);
        // 薪酬核算体系
        Long costStruId = swcPageCache.get("costStru", Long.class);
        // 所属核算组织
        Long orgId = swcPageCache.get("createOrg", Long.class);
        this.view.getModel().setValue("costadapter", costAdapterId);
        this.view.getModel().setValue("sourcetype", sourceTypeId);
        this.view.getModel().setValue("source", sourceId);
        this.view.getModel().setValue("bsed", qualityBsed);
        this.view.getModel().setValue("qualityname", qualityName);
        this.view.getModel().setValue("qualitynumber", qualityNumber);
        this.view.getModel().setValue("costStru", costStruId);
        this.view.getModel().setValue("createOrg", orgId);
        // name and number are read from source, so this must come after source is set above; if
        // the two steps were swapped, the previous source's name would be used.
        this.view.getModel().setValue("name", this.view.getModel().getDataEntity().getString("source.name"));
        this.view.getModel().setValue("number", this.view.getModel().getDataEntity().getString("source.number"));
    }

    /**
     * 设置薪酬项目信息
     */
    private void setInfoFromSalaryItem() {
        // A record without a source is left untouched.
        DynamicObject salaryItemDy = this.view.getModel().getDataEntity().getDynamicObject("source");
        if (salaryItemDy == null) {
            return;
        }
        // 品质名称
        String qualityName = this.view.getModel().getDataEntity().getString("qualityname");
        // name and number are copied from the source only when qualityname is empty, so a named
        // quality variant keeps its own name and number.
        if (SWCStringUtils.isEmpty(qualityName)) {
            String name = salaryItemDy.getString("name");
            String number = salaryItemDy.getString("number");
            this.view.getModel().setValue("name", name);
            this.view.getModel().setValue("number", number);
        }
    }


    /**
     * 初始化费用项多品质维信息
     */
    public void initLeftCostCfgQualityInfo() {
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        String parentId = swcPageCache.get("parentId", String.class);
        // Nothing is built until a parent is cached and that parent already exists in
        // pcs_costitemcfg, so an unsaved root record gets no tree.
        if (SWCStringUtils.isEmpty(parentId)) {
            return;
        }
        // 判断当前父根节点费用项是否已保存
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costitemcfg");
        boolean exists = helper.isExists(parentId);
        if (!exists) {
            return;
        }
        // 查询相同父根节点的费用项
        DynamicObject[] costItemCfgDys = CostItemCfgQualityHelper.selectCostItemCfgList(Long.parseLong(parentId));
        // 缓存品质维
        initQualityGroupInfo(costItemCfgDys);
        //构建左侧树
        List<TreeNode> treeNodeList = buildLeftTree(costItemCfgDys, parentId);
        //将树节点放入缓存
        CostItemCfgQualityHelper.updateCache(treeNodeList, this.view);
    }

    /**
     * 设置品质维是否可编辑
     *
     * @param qualityDimIndex 品质维下标
     */
    public void setQualityGroupEnable(int qualityDimIndex) {
        // With no dimension chosen the picker is editable. Otherwise it is locked once the group
        // holds more than one record.
        if (qualityDimIndex == 0) {
            this.view.setEnable(Boolean.TRUE, new String[]{"qualitydim"});
        } else {
            // 当前父节点
            SWCPageCache swcPageCache = new SWCPageCache(this.view);
            String treeNodeStr = swcPageCache.get("treeNode", String.class);
            List<TreeNode> rootNodes = JSON.parseArray(treeNodeStr, TreeNode.class);
            // When no tree is cached, the group is queried by parentid. Two sibling records lock
            // the picker, and one record leaves it editable.
            if (SWCListUtils.isEmpty(rootNodes)) {
                long parentId = this.view.getModel().getDataEntity().getLong("parentid");
                //查询相同根节点的费用项列表
                DynamicObject[] costItemCfgDys = CostItemCfgQualityHelper.selectCostItemCfgList(parentId);
                if (costItemCfgDys.length > 1) {
                    this.view.setEnable(Boolean.FALSE, new String[]{"qualitydim"});
                } else {
                    this.view.setEnable(Boolean.TRUE, new String[]{"qualitydim"});
                }
            } else if (CollectionUtils.isEmpty(rootNodes) || rootNodes.size() <= 1) {
                this.view.setEnable(Boolean.TRUE, new String[]{"qualitydim"});
            } else {
                this.view.setEnable(Boolean.FALSE, new String[]{"qualitydim"});
            }
        }
    }

    /**
     * 清除缓存并重新构建左侧树
     */
    public void clearCacheAndRebuildLeftTree() {
        // Cleaning the cache first drops qualityName, so the rebuilt tree has no placeholder node
        // and clickTreeNode no longer asks for confirmation. Rebuilding comes before focusing
        // because focusTreeNode reads the node list that the rebuild stores.
        cleanCache();
        initLeftCostCfgQualityInfo();
        focusTreeNode();
    }

    /**
     * 在缓存中清除品质名称、品质编码和生效日期
     */
    public void cleanCache() {
        // These three keys hold the unsaved placeholder's input. qualityName is the key that
        // addNotSaveNodeInfo and clickTreeNode check.
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        swcPageCache.remove("qualityName");
        swcPageCache.remove("qualityNumber");
        swcPageCache.remove("qualityBsed");
    }

    /**
     * 聚焦树的某个节点
     */
    public void focusTreeNode() {
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        // 父节点Id
        String parentId = swcPageCache.get("parentId", String.class);
        String selectNodeId = swcPageCache.get("selectNodeId", String.class);
        // When the selected node is the parent, the root is focused; otherwise the cached child
        // nodes are searched.
        if (StringUtils.equals(parentId, selectNodeId)) {
            focusRootTreeNode();
        } else {
            focusChildTreeNode(selectNodeId);
        }
    }

    /**
     * 聚焦子树节点
     *
     * @param selectNodeId 选择节点Id
     */
    private void focusChildTreeNode(String selectNodeId) {
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        String treeNodeStr = swcPageCache.get("treeNode", String.class);
        // Only the cached node list is searched, and the first id match is focused. An empty cache
        // or no match focuses nothing.
        List<TreeNode> rootNodes = JSON.parseArray(treeNodeStr, TreeNode.class);
        if (CollectionUtils.isEmpty(rootNodes)) {
            return;
        }
        for (TreeNode treeNode : rootNodes) {
            String id = treeNode.getId();
            if (SWCStringUtils.equals(id, selectNodeId)) {
                TreeView tree = this.view.getControl("treeview");
                tree.focusNode(treeNode);
                break;
            }
        }
    }

    /**
     * 设置左侧面板显隐性
     */
    public void setLeftPanelVisible() {
        long id = this.view.getModel().getDataEntity().getLong("id");
        boolean hisPage = BaseDataHisHelper.isHisPage(this.view);
        // A new record on a history page hides both controls. A new record outside history shows
        // the panel without the add label once it has a quality name, and hides both controls
        // while the name is empty.
        if (id == 0L) {
            if (hisPage) {
                this.view.setVisible(Boolean.FALSE, new String[]{"leftadd", "leftflexpanelap"});
            } else {
                String qualityName = this.view.getModel().getDataEntity().getString("qualityname");
                if (SWCStringUtils.isEmpty(qualityName)) {
                    this.view.setVisible(Boolean.FALSE, new String[]{"leftadd", "leftflexpanelap"});
                } else {
                    this.view.setVisible(Boolean.TRUE, new String[]{"leftflexpanelap"});
                    this.view.setVisible(Boolean.FALSE, new String[]{"leftadd"});
                }
            }
        } else if (hisPage) {
            this.view.setVisible(Boolean.FALSE, new String[]{"leftadd", "leftflexpanelap"});
        } else {
            this.view.setVisible(Boolean.TRUE, new String[]{"leftadd", "leftflexpanelap"});
        }
        // 判断当前父根节点费用项是否已保存
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costitemcfg");
        SWCPageCache swcPageCache = new SWCPageCache(this.view);
        String parentId = swcPageCache.get("parentId", String.class);
        // This check runs after the branches above and overrides them: while the cached parent is
        // not saved, both controls are hidden.
        boolean exists = helper.isExists(parentId);
        if (!exists) {
            this.view.setVisible(Boolean.FALSE, new String[]{"leftadd", "leftflexpanelap"});
        }
        // The model's changed flag is cleared, so values set while preparing the view are not
        // treated as user edits.
        this.view.getModel().setDataChanged(false);
    }
}
