/*
 * Creates, queries and saves cost allotment detail records (entity pcs_allotdetail) and the
 * records tied to them: cost-setup constants, operation records, adjustment links and allotment
 * tasks. Most of the code serves doSaveCostAdjustment, which runs in one new transaction. It
 * rebalances the page amounts, marks the original detail as adjusted and saves a copy with negated
 * entry amounts. It then creates any cost-setup constants the cost structure lacks, matched by the
 * MD5 of the segment value string, saves one new detail per page row, and records an operation
 * record that links the original to each new detail. After commit it may build allot bills for the
 * saved ids. One SWCDataServiceHelper is passed through these steps and its entity name is
 * switched before each save, so each step must set the entity it writes.
 */
package kd.swc.pcs.business.costallot;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.business.proration.HandleProrationHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costallot.service.CostBuildAllotBillService;
import kd.swc.pcs.business.costcfg.CostCfgHelper;
import kd.swc.pcs.business.costcfg.CostSetUpHelper;
import kd.swc.pcs.common.constants.OperateTypeEnum;

/**
 * 分摊明细-业务逻辑辅助类
 */
public class CostAllotDetailHelper {

    private static final Log LOGGER = LogFactory.getLog(CostAllotDetailHelper.class);

    /**
     * Entry collection key, used both to read the source's entry rows and to create entry rows on
     * copies.
     */
    private final static String PCS_ALLOTDETAILENTRY = "pcs_allotdetailentry";
    /**
     * Any property whose name contains this marker is skipped when copying, so it keeps the
     * default of the freshly generated object.
     */
    private final static String FILTRATION_UNDERLINE = "_";
    /**
     * Header fields never copied from the source: primary key, bill status, bill number, bill
     * reference and adjustment flag. The copy methods set status and bill themselves afterwards.
     */
    private static final String[] FILTRATION_BASICFIELD = {"id", "allotbillstatus", "allotbillno", "allotbill", "isadjustment"};


    /**
     * Loads one detail by primary key with only the requested properties.
     */
    public static DynamicObject queryCostAllotByPkId(String selectProperties, Long allotDetailId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_allotdetail");
        return helper.queryOne(selectProperties, allotDetailId);
    }

    /**
     * Limits the query to details of the given calculation tasks whose allotbillstatus is "B", the
     * status queryAllotDetailArrByCaltableIds describes as having an allot bill generated.
     */
    public static DynamicObjectCollection queryAllotDetailBillList(String selectProperties, List<Long> calTaskList) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_allotdetail");
        QFilter qFilter = new QFilter("caltask", "in", calTaskList);
        qFilter.and(new QFilter("allotbillstatus", "=", "B"));
        return helper.queryOriginalCollection(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * 判断是否存在成本调整单
     *
     * @param allotDetailId
     * @return
     */
    public static boolean isExistsAdjustment(Long allotDetailId) {
        // True when any detail has parentid equal to the given id. Both copy methods set parentid
        // to the source id, so this becomes true once an adjustment has been saved.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_allotdetail");
        return helper.isExists(new QFilter[]{new QFilter("parentid", "=", allotDetailId)});
    }

    /**
     * Loads the detail with all properties. doSaveCostAdjustment relies on this because the copy
     * methods read every header field and the entry rows.
     */
    public static DynamicObject queryCostAllotByPkId(Long allotDetailId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_allotdetail");
        return helper.queryOne(allotDetailId);
    }

    /**
     * 复制明细中全部的数据到涨跌
     *
     * @param allotDetail
     * @return
     */
    public static DynamicObject copyWholeAllotDetail2Balance(DynamicObject allotDetail) {
        // A new empty object has no id yet, so saving it inserts a new detail instead of
        // overwriting the source.
        SWCDataServiceHelper allotDetailHelper = new SWCDataServiceHelper("pcs_allotdetail");
        DynamicObject allotDetailCopied = allotDetailHelper.generateEmptyDynamicObject();
        DataEntityPropertyCollection properties = allotDetail.getDataEntityType().getProperties();
        // 过滤掉主键、分配状态、分配单编号、分配单及是否调整标识
        List<String> filterFiledList = Arrays.asList(FILTRATION_BASICFIELD);

        for (IDataEntityProperty prop : properties) {
            String propName = prop.getName();
            // Properties are matched by name between source and copy. Anything filtered out keeps
            // the value from generateEmptyDynamicObject.
            if (!filterFiledList.contains(propName) && !propName.contains(FILTRATION_UNDERLINE)) {
                allotDetailCopied.set(propName, allotDetail.get(propName));
            }
        }

        // 设置创建时间，创建人，修改人，修改时间
        Long userId = RequestContext.get().getCurrUserId();
        Date currentTime = new Date();

        // These audit fields are overwritten after the generic copy, so the copy carries the
        // current user and time instead of the source's.
        allotDetailCopied.set("createtime", currentTime);
        allotDetailCopied.set("creator", userId);
        allotDetailCopied.set("modifier", userId);
        allotDetailCopied.set("modifytime", currentTime);
        // 设置调整状态、分配状态、父明细及分配单
        allotDetailCopied.set("adjuststatus", "1");
        allotDetailCopied.set("allotbillstatus", "A");
        // parentid links the copy to its source. isExistsAdjustment and updateDetailModifyTime
        // find copies through it.
        allotDetailCopied.set("parentid", allotDetail.getLong("id"));
        allotDetailCopied.set("allotbill", 0L);

        // 复制分录数据（不含主键）
        DynamicObjectCollection originalAllotDetailEntry = allotDetail.getDynamicObjectCollection(PCS_ALLOTDETAILENTRY);
        for (DynamicObject originalAllotDetailEntryObj : originalAllotDetailEntry) {

            // Each source entry row gets a new entry object. Skipping "id" lets the save assign
            // fresh entry keys, so the source rows are never shared.
            DynamicObject allotDetailEntryObj = allotDetailHelper.generateEmptyEntryDynamicObject(PCS_ALLOTDETAILENTRY);
            // The property list is re-read from the entry type for every row. Values are fetched
            // by the same names from the source row.
            properties = allotDetailEntryObj.getDataEntityType().getProperties();
            for (IDataEntityProperty prop : properties) {
                String propName = prop.getName();
                if (!"id".equals(propName) && !propName.contains(FILTRATION_UNDERLINE)) {
                    allotDetailEntryObj.set(propName, originalAllotDetailEntryObj.get(propName));
                }
            }

            // Appending to the copy's own collection attaches the row to the copied header.
            allotDetailCopied.getDynamicObjectCollection(PCS_ALLOTDETAILENTRY).add(allotDetailEntryObj);
        }
        return allotDetailCopied;
    }

    /**
     * 复制明细数据到成本调整单，不含费用构成
     *
     * @param allotDetail
     * @return
     */
    public static DynamicObject copyWholeAllotDetail2CostAdjustment(DynamicObject allotDetail) {
        // Same header copy as the balancing copy, with two differences: costsetupconst is also
        // excluded and no entry rows are copied. saveAllotDetail then sets its own constant
        // reference and a single entry row.
        SWCDataServiceHelper allotDetailHelper = new SWCDataServiceHelper("pcs_allotdetail");
        DynamicObject allotDetailCopied = allotDetailHelper.generateEmptyDynamicObject();
        DataEntityPropertyCollection properties = allotDetail.getDataEntityType().getProperties();
        // 过滤掉主键、分配状态、分配单编号、分配单及是否调整标识
        List<String> filterFiledList = Arrays.asList(FILTRATION_BASICFIELD);

        for (IDataEntityProperty prop : properties) {
            String propName = prop.getName();
            // costsetupconst is left out so that a row without a matching constant does not
            // inherit the original's reference.
            if (!filterFiledList.contains(propName) && !propName.contains(FILTRATION_UNDERLINE) && !"costsetupconst".equals(propName)) {
                allotDetailCopied.set(propName, allotDetail.get(propName));
            }
        }

        // 设置创建时间，创建人，修改人，修改时间
        Long userId = RequestContext.get().getCurrUserId();
        Date currentTime = new Date();

        allotDetailCopied.set("createtime", currentTime);
        allotDetailCopied.set("creator", userId);
        allotDetailCopied.set("modifier", userId);
        allotDetailCopied.set("modifytime", currentTime);
        // 设置调整状态、分配状态、父明细及分配单
        allotDetailCopied.set("adjuststatus", "2");
        allotDetailCopied.set("allotbillstatus", "A");
        allotDetailCopied.set("parentid", allotDetail.getLong("id"));
        allotDetailCopied.set("allotbill", 0L);

        return allotDetailCopied;
    }

    /**
     * 生成与之前的明细涨跌正好相反的数据
     *
     * @param allotDetail
     * @return
     */
    public static DynamicObject generateBalanceAllotDetail(DynamicObject allotDetail) {
        // Starts from a full copy including entry rows, then flips the sign of the two amounts on
        // every row.
        DynamicObject balanceAllotDetail = copyWholeAllotDetail2Balance(allotDetail);
        // 配置费用 分录更新为反向
        DynamicObjectCollection balanceAllotDetailEntry = balanceAllotDetail.getDynamicObjectCollection(PCS_ALLOTDETAILENTRY);
        // Example: a row with assuamount 120.50 and calamount 100 becomes -120.50 and -100. Each
        // pair of original and balancing rows then sums to zero.
        balanceAllotDetailEntry.forEach(balanceAllotDetailEntryObj -> {
            BigDecimal assuAmount = balanceAllotDetailEntryObj.getBigDecimal("assuamount");
            BigDecimal calAmount = balanceAllotDetailEntryObj.getBigDecimal("calamount");
            assuAmount = assuAmount.negate();
            calAmount = calAmount.negate();
            balanceAllotDetailEntryObj.set("assuamount", assuAmount);
            balanceAllotDetailEntryObj.set("calamount", calAmount);
        });
        return balanceAllotDetail;
    }

    /**
     * 保存成本调整信息
     *
     * @param view 成本调整页面
     */
    public static void doSaveCostAdjustment(IFormView view) {
        // requiresNew runs the whole save in its own transaction, independent of any caller's.
        // Every write below commits or rolls back together.
        TXHandle txHandle = TX.requiresNew();
        // 存放保存过的必要ids,方便自动生成
        List<Long> allotDetailIdList = new ArrayList<>(10);
        try {
            // Must run first, because saveCostConst and saveAllotDetail read the realassamount and
            // realcalamount values it rewrites on the last page row.
            adjustAmount(view);
            // The original detail id comes from the form's custom parameter "allotDetailId".
            Long allotDetailId = (Long) view.getFormShowParameter().getCustomParam("allotDetailId");
            DynamicObject allotDetail = queryCostAllotByPkId(allotDetailId);
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allotdetail");

            // 涨跌明细
            // 修改其分录内的中的总分摊金额和总计算金额，为相反数
            DynamicObject balanceAllotDetail = generateBalanceAllotDetail(allotDetail);
            // The description typed on the page header is put on the balancing copy. The per-row
            // copies take the original's description through the generic copy.
            String description = view.getModel().getDataEntity().getString("description");

            // Saves the original through the helper while its entity is still pcs_allotdetail.
            // This must happen before saveCostConst switches the entity.
            updateAllotDetail(allotDetail, serviceHelper);
            balanceAllotDetail.set("description", description);
            // saveOne returns the saved object. It is cast back to read the new id assigned on
            // insert.
            Object balanceAllotDetailSaved = serviceHelper.saveOne(balanceAllotDetail);
            allotDetailIdList.add(((DynamicObject) balanceAllotDetailSaved).getLong("id"));

            // The cost structure is reached through the costadapter reference copied from the
            // original. Constants are looked up and created per structure.
            long costStructId = balanceAllotDetail.getLong("costadapter.coststru.id");

            // 查询已存在的费用构成MD5-ID映射
            Map<String, Long> costSetUpConstValMd5RefIdMapDB = queryCostSetUpConstValMd5RefIdMap(costStructId);

            // Creates only the constants missing from the DB map and returns MD5 to new id for
            // them. saveAllotDetail uses both maps.
            Map<String, Long> setUpConstMd5RefIdMap = saveCostConst(view, costStructId, serviceHelper, costSetUpConstValMd5RefIdMapDB);
            // 将数据提交到数据库，并返回对应的值
            Object[] allotDetailSavedArr = saveAllotDetail(view, allotDetail, serviceHelper, costSetUpConstValMd5RefIdMapDB, setUpConstMd5RefIdMap);
            // Sets modifytime now on the original and on every detail whose parentid is the
            // original, which includes the copies just saved.
            updateDetailModifyTime(allotDetail);

            Object operateRecSavedObj = saveOperateRec(serviceHelper);

            // Links the original to each new detail under the operation record and adds the new
            // ids to allotDetailIdList.
            saveAdjustmentOpDetail(serviceHelper, allotDetailIdList, allotDetailId, allotDetailSavedArr, operateRecSavedObj);
        } catch (Exception e) {
            // Any failure is logged, marked for rollback and rethrown. The finally block closes
            // the transaction whether it commits or rolls back.
            LOGGER.error("save costAdjustment error.....{}", e.getMessage());
            txHandle.markRollback();
            throw e;
        } finally {
            txHandle.close();
        }
        // Reached only after a successful commit, since an exception leaves the method first.
        // Running outside the transaction means a bill failure cannot undo the saved adjustment.
        buildAllotBill(allotDetailIdList, view);
    }

    /**
     * 调整金额
     *
     * @param view 调整窗口
     */
    private static void adjustAmount(IFormView view) {
        // Page rows of the adjustment form. Each row holds the amounts the user assigned to one
        // cost-setup value.
        DynamicObjectCollection allotDetailPageEntry = view.getModel().getDataEntity().getDynamicObjectCollection("allotdetailent");
        // With zero or one row nothing changes. A single row keeps whatever amounts it has.
        if (allotDetailPageEntry.size() > 1) {
            BigDecimal assBigDecimalSum = BigDecimal.ZERO;
            BigDecimal calBigDecimalSum = BigDecimal.ZERO;
            // Sums every row except the last, which absorbs the difference below.
            for (int i = 0; i < allotDetailPageEntry.size() - 1; i++) {
                DynamicObject allotDetailPageDy = allotDetailPageEntry.get(i);
                BigDecimal assBigDecimal = allotDetailPageDy.getBigDecimal("realassamount");
                BigDecimal calBigDecimal = allotDetailPageDy.getBigDecimal("realcalamount");
                assBigDecimalSum = assBigDecimalSum.add(assBigDecimal);
                calBigDecimalSum = calBigDecimalSum.add(calBigDecimal);
            }
            BigDecimal assAmount = view.getModel().getDataEntity().getBigDecimal("assuamount");
            BigDecimal calAmount = view.getModel().getDataEntity().getBigDecimal("calamount");
            // The last row becomes the header total minus the others, so the rows add up exactly
            // to the header. Example: header assuamount 300 and other rows 100 and 120 give the
            // last row 80. If the other rows exceed the total, the last row goes negative.
            allotDetailPageEntry.get(allotDetailPageEntry.size() - 1).set("realassamount", assAmount.subtract(assBigDecimalSum));
            allotDetailPageEntry.get(allotDetailPageEntry.size() - 1).set("realcalamount", calAmount.subtract(calBigDecimalSum));
        }
    }

    /**
     * 生成分摊单
     *
     * @param allotDetailIdList 明细id
     * @param view              调整界面
     */
    private static void buildAllotBill(List<Long> allotDetailIdList, IFormView view) {
        try {
            // Does nothing when no ids were saved or the page flag "createallotbilll" is off.
            if (allotDetailIdList.isEmpty() || (!view.getModel().getDataEntity().getBoolean("createallotbilll"))) {
                return;
            }
            CostBuildAllotBillService costBuildAllotBillService = new CostBuildAllotBillService();
            Map<String, Object> filterMap = new HashMap<>(allotDetailIdList.size());
            // The adapter id is read from the page cache as a string. If it is absent,
            // Long.valueOf throws, and the catch below turns that into the error notification.
            Long costAdapterId = Long.valueOf(view.getPageCache().get("costAdapterId"));
            // Bills are built only when the adapter has a split bill rule. Otherwise the case is
            // only logged.
            DynamicObject splitBillRule = CostSplitHelper.getSplitBillRuleByAdaptionId(costAdapterId);
            if (splitBillRule != null) {
                filterMap.put("allotDetailIdList", allotDetailIdList);
                filterMap.put("costadaptionid", costAdapterId);
                filterMap.put("splitbillruleid", splitBillRule.getLong("id"));
                // The service receives the detail ids, the adapter id and the split rule id
                // through this map.
                costBuildAllotBillService.buildAllotBill(filterMap);
            } else {
                LOGGER.error("no costAdapterId, do not build allotbill");
            }
        } catch (Exception e) {
            // Errors are not rethrown here because the details are already committed. The user is
            // told on the parent view to regenerate the bill by hand.
            LOGGER.error("build AllotBill error:{}", e.getMessage());
            view.getParentView().showErrorNotification(ResManager.loadKDString("生成分配单失败，请手动重新生成。",
                    "CostAllotDetailHelper_0", "swc-pcs-business", new Object[0]));
            // Pushes the pending notification on the parent view to its client.
            view.sendFormAction(view.getParentView());
        }
    }

    /**
     * 标识明细单已成本调整单后，更新相关标识
     *
     * @param allotDetail
     * @param serviceHelper
     */
    private static void updateAllotDetail(DynamicObject allotDetail, SWCDataServiceHelper serviceHelper) {
        // Marks the original as adjusted with adjuststatus "0", separating it from its "1" and "2"
        // copies.
        allotDetail.set("isadjustment", Boolean.TRUE);
        allotDetail.set("adjuststatus", "0");
        allotDetail.set("modifytime", new Date());
        long userId = RequestContext.get().getCurrUserId();
        allotDetail.set("modifier", userId);

        // Written with the helper's current entity name, which must be pcs_allotdetail when this
        // runs.
        serviceHelper.saveOne(allotDetail);
    }

    /**
     * 保存成本构成字段的自定义档案
     *
     * @param view
     * @param costStructId
     * @param serviceHelper
     * @param costSetUpConstValMd5RefIdMapDB
     * @return
     */
    private static Map<String, Long> saveCostConst(IFormView view, long costStructId, SWCDataServiceHelper serviceHelper, Map<String, Long> costSetUpConstValMd5RefIdMapDB) {
        // 生成费用构成表的动态实体集合
        DynamicObjectCollection allotDetailPageEntry = view.getModel().getDataEntity().getDynamicObjectCollection("allotdetailent");
        // Builds unsaved constant objects only for page rows whose MD5 is not in the DB map.
        DynamicObjectCollection costConstColl = generateConst(allotDetailPageEntry, costStructId, costSetUpConstValMd5RefIdMapDB);
        // Stays empty when nothing new is saved. saveAllotDetail then relies only on the DB map.
        Map<String, Long> setUpConstMd5RefIdMap = new HashMap<>(allotDetailPageEntry.size());
        if (!costConstColl.isEmpty()) {
            // Switches the shared helper to the constant entity. saveAllotDetail switches it back
            // before saving details.
            serviceHelper.setEntityName("pcs_costsetupconst");
            Object[] costConstSaved = serviceHelper.save(costConstColl);
            if (costConstSaved != null) {
                String costStructCfgValueMd5;
                long costSetupConstId;
                for (Object costConstSavedObj : costConstSaved) {
                    DynamicObject costConst = (DynamicObject) costConstSavedObj;
                    // Keyed by the MD5 stored on each saved constant, the same key saveAllotDetail
                    // computes from the row's value string.
                    costStructCfgValueMd5 = costConst.getString("segmentvalmd5");
                    costSetupConstId = costConst.getLong("id");
                    setUpConstMd5RefIdMap.put(costStructCfgValueMd5, costSetupConstId);
                }
            }
        }
        return setUpConstMd5RefIdMap;
    }

    /**
     * 保存分摊明细
     *
     * @param view
     * @param allotDetail
     * @param serviceHelper
     * @param costSetUpConstValMd5RefIdMap
     * @param setUpConstMd5RefIdMap
     * @return
     */
    private static Object[] saveAllotDetail(IFormView view, DynamicObject allotDetail, SWCDataServiceHelper serviceHelper, Map<String, Long> costSetUpConstValMd5RefIdMap, Map<String, Long> setUpConstMd5RefIdMap) {
        // 生成成本调整的 分摊明细动态实体
        String costSetUpcConstVal;
        String costStructCfgValueMd5;
        BigDecimal realAssAmount;
        Long existedCostSetUpConstId;
        BigDecimal realCalAmount;
        Long costSetUpConstId;
        // Resets the shared helper to pcs_allotdetail after saveCostConst pointed it at the
        // constant entity.
        serviceHelper.setEntityName("pcs_allotdetail");
        DynamicObjectCollection allotDetailColl = new DynamicObjectCollection();
        DynamicObjectCollection allotDetailPageEntry = view.getModel().getDataEntity().getDynamicObjectCollection("allotdetailent");
        for (DynamicObject allotDetailEntObj : allotDetailPageEntry) {
            // A fresh header copy per page row, so each row becomes its own detail record.
            DynamicObject allotDetailCopied = copyWholeAllotDetail2CostAdjustment(allotDetail);
            costSetUpcConstVal = allotDetailEntObj.getString("costsetupconstval");
            realAssAmount = allotDetailEntObj.getBigDecimal("realassamount");
            // Rows with an empty value string or a zero realassamount are skipped and only logged.
            // Example: rows with amounts 0 and 50 give one new detail.
            if (!SWCStringUtils.isEmpty(costSetUpcConstVal) && realAssAmount.compareTo(BigDecimal.ZERO) != 0) {
                // 关联费用构成数据，优先使用已存在的
                costStructCfgValueMd5 = SWCStringUtils.getMD5str(costSetUpcConstVal);
                allotDetailCopied.set("costsetupconstval", costSetUpcConstVal);
                costSetUpConstId = setUpConstMd5RefIdMap.get(costStructCfgValueMd5);
                existedCostSetUpConstId = costSetUpConstValMd5RefIdMap.get(costStructCfgValueMd5);

                // An already stored constant is preferred over one created in this save. If
                // neither exists, costsetupconst stays unset on the copy.
                if (existedCostSetUpConstId != null) {
                    allotDetailCopied.set("costsetupconst", existedCostSetUpConstId);
                } else if (costSetUpConstId != null) {
                    allotDetailCopied.set("costsetupconst", costSetUpConstId);
                }
                // Each new detail gets a single entry row with the row's cost item and amounts.
                // The currency ids come from the page cache values "calcurrency" and
                // "assucurrency".
                DynamicObject allotDetailEntryObj = serviceHelper.generateEmptyEntryDynamicObject(PCS_ALLOTDETAILENTRY);
                allotDetailEntryObj.set("costitem", allotDetailEntObj.getLong("costitem.id"));
                allotDetailEntryObj.set("assuamount", realAssAmount);
                realCalAmount = allotDetailEntObj.getBigDecimal("realcalamount");
                allotDetailEntryObj.set("calamount", realCalAmount);
                allotDetailEntryObj.set("calcurrency", Long.valueOf(view.getPageCache().get("calcurrency")));
                allotDetailEntryObj.set("assucurrency", Long.valueOf(view.getPageCache().get("assucurrency")));
                DynamicObjectCollection entryColl = allotDetailCopied.getDynamicObjectCollection(PCS_ALLOTDETAILENTRY);
                // The adjustment copy has no copied entries, so after clear and add the collection
                // holds only this row.
                entryColl.clear();
                entryColl.add(allotDetailEntryObj);
                allotDetailColl.add(allotDetailCopied);
            } else {
                LOGGER.error("costSetUpcConstVal or realAssAmount is null.costSetUpcConstVal:{},realAssAmount:{}", costSetUpcConstVal, realAssAmount);
            }
        }
        // Saves all qualifying copies in one batch. The returned array feeds
        // saveAdjustmentOpDetail and may be empty when no row qualified.
        return serviceHelper.save(allotDetailColl);
    }

    /**
     * 生成改变的费用构成表的动态实体集合
     *
     * @param allotDetailPageEntry         分摊明细界面的分录
     * @param costStructId                 费用构成表ID
     * @param costSetUpConstValMd5RefIdMap 存在的ClassifiedCost数据
     * @return
     */
    private static DynamicObjectCollection generateConst(DynamicObjectCollection allotDetailPageEntry, long costStructId, Map<String, Long> costSetUpConstValMd5RefIdMap) {
        DynamicObjectCollection costConstColl = new DynamicObjectCollection();
        ORM orm = ORM.create();
        // 费用维度id-存储集编码
        Map<Long, String> costDimensionIdRefStorageSetNumberMap = getCostDimensionIdRefStorageSetNumberMap(costStructId);

        // Counts rows whose MD5 is not yet stored. That count is always at least the number of
        // constants created below, so the batch of pre-generated ids is large enough.
        int createConstSize = getCreateConstSize(allotDetailPageEntry, costSetUpConstValMd5RefIdMap);

        DynamicObject costSetupConstObj = BusinessDataServiceHelper.newDynamicObject("pcs_costsetupconst");
        // Reserves all needed primary keys in one call. Each new constant takes the next one
        // through index.
        long[] costSetupConstObjIds = orm.genLongIds(costSetupConstObj.getDataEntityType(), createConstSize);

        // 生成费用构成表的动态实体集合
        String costSetUpcConstVal;
        Long costSetUpConstId;
        String costStructCfgValueMd5;
        BigDecimal realAssAmount;
        DynamicObject costSetUpConstObj;
        int index = 0;
        for (DynamicObject allotDetailEntObj : allotDetailPageEntry) {
            realAssAmount = allotDetailEntObj.getBigDecimal("realassamount");
            costSetUpcConstVal = allotDetailEntObj.getString("costsetupconstval");
            if (realAssAmount != null && !SWCStringUtils.isEmpty(costSetUpcConstVal)) {

                costStructCfgValueMd5 = SWCStringUtils.getMD5str(costSetUpcConstVal);
                // A constant is created only when no stored constant has this MD5. Rows that match
                // reuse the existing id later.
                costSetUpConstId = costSetUpConstValMd5RefIdMap.get(costStructCfgValueMd5);
                if (costSetUpConstId == null) {
                    String setUpConstVal = allotDetailEntObj.getString("setupconstval");
                    // The row's setupconstval is parsed as JSON keyed by dimension id in string
                    // form.
                    JSONObject parseObject = JSONObject.parseObject(setUpConstVal);
                    costSetUpConstObj = createObjAndSetDefaultVal("pcs_costsetupconst");
                    long costSetupConstId = costSetupConstObjIds[index++];
                    costSetUpConstObj.set("id", costSetupConstId);
                    costSetUpConstObj.set("coststru", costStructId);
                    costSetUpConstObj.set("segmentvalmd5", costStructCfgValueMd5);
                    StringBuilder sb = new StringBuilder();
                    Long costDimensionId;
                    String storageSetNum;
                    String propertyName;
                    Object value;
                    String valueStr;
                    for (Map.Entry<Long, String> entry : costDimensionIdRefStorageSetNumberMap.entrySet()) {
                        costDimensionId = entry.getKey();
                        storageSetNum = entry.getValue();

                        // Example: storage set number "3" gives the property name segment3.
                        propertyName = String.join("", "segment", storageSetNum);
                        value = parseObject.get(costDimensionId.toString());
                        String nameVal = "";
                        // A dimension missing from the JSON stores an empty segment and adds " ."
                        // to the display string.
                        if (value == null) {
                            sb.append(' ').append('.');
                        } else {
                            valueStr = String.valueOf(value);
                            // The display string gets the name from getNameVal. The stored segment
                            // takes the raw value, cut before "||" when present: "ab||cd" stores
                            // "ab".
                            nameVal = CostSetUpHelper.getNameVal(valueStr);
                            sb.append(nameVal).append('.');
                            if (SWCStringUtils.isNotEmpty(valueStr)) {
                                boolean contains = valueStr.contains("||");
                                if (contains) {
                                    nameVal = valueStr.substring(0, valueStr.indexOf("||"));
                                }
                            }
                        }
                        costSetUpConstObj.set(propertyName, nameVal);

                    }
                    // Drops the trailing dot: parts "x" and "y" give "x.y". Segments appear in the
                    // map's iteration order.
                    costSetUpConstObj.set("segmentval", sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
                    costConstColl.add(costSetUpConstObj);

                }
            } else {
                LOGGER.error("realAssAmount or costSetUpcConstVal is null,realAssAmount:{},costSetUpcConstVal:{}", realAssAmount, costSetUpcConstVal);
            }
        }
        return costConstColl;
    }

    /**
     * 保存操作记录单据
     *
     * @param serviceHelper
     * @return
     */
    private static Object saveOperateRec(SWCDataServiceHelper serviceHelper) {
        // New operation record with current-user audit fields, typed as a cost adjustment.
        DynamicObject operateRec = createObjAndSetDefaultVal("pcs_operaterec");
        operateRec.set("operatetype", OperateTypeEnum.COST_ADJUSTMENT.getCode());
        // Switches the shared helper to the operation record entity before saving.
        serviceHelper.setEntityName("pcs_operaterec");
        return serviceHelper.saveOne(operateRec);
    }

    /**
     * 保存成本调整明细
     *
     * @param serviceHelper
     * @param allotDetailIdList
     * @param allotDetailId
     * @param allotDetailSavedArr
     * @param operateRecSavedObj
     */
    private static void saveAdjustmentOpDetail(SWCDataServiceHelper serviceHelper, List<Long> allotDetailIdList, Long allotDetailId, Object[] allotDetailSavedArr, Object operateRecSavedObj) {
        // Without a saved operation record no links are written and no new ids are added, so
        // buildAllotBill would see only the balancing copy.
        if (operateRecSavedObj == null) {
            LOGGER.error("operateRec is null");
            return;
        }
        if (allotDetailSavedArr == null || allotDetailSavedArr.length == 0) {
            return;
        }
        long allotDetailSavedId;
        DynamicObjectCollection adjustmentOpDetailColl = new DynamicObjectCollection();
        for (Object allotDetailSaved : allotDetailSavedArr) {
            allotDetailSavedId = ((DynamicObject) allotDetailSaved).getLong("id");
            // Adds each new detail's id so buildAllotBill also covers the replacement details.
            allotDetailIdList.add(allotDetailSavedId);
            DynamicObject adjustmentOpDetail = createObjAndSetDefaultVal("pcs_adjustmentopdetail");
            // Each link row points to the operation record, the original detail (opallotdetail)
            // and one new detail (newallotdetail).
            adjustmentOpDetail.set("adjustmentoprec", operateRecSavedObj);
            adjustmentOpDetail.set("opallotdetail", allotDetailId);
            adjustmentOpDetail.set("newallotdetail", allotDetailSavedId);
            adjustmentOpDetailColl.add(adjustmentOpDetail);
        }
        // Switches the shared helper again before the batch save of link rows.
        serviceHelper.setEntityName("pcs_adjustmentopdetail");
        serviceHelper.save(adjustmentOpDetailColl);
    }

    /**
     * 获取明细界面需要创建的长度
     *
     * @param allotDetailPageEntry         分摊明细界面的分录
     * @param costSetUpConstValMd5RefIdMap 存在的ClassifiedCost数据
     * @return
     */
    private static int getCreateConstSize(DynamicObjectCollection allotDetailPageEntry, Map<String, Long> costSetUpConstValMd5RefIdMap) {
        // Counts every row whose value string has no stored MD5. Unlike generateConst it does not
        // check the amount, so it may exceed the number actually created.
        int index = 0;
        for (DynamicObject allotDetailEntObj : allotDetailPageEntry) {

            String costSetUpcConstVal = allotDetailEntObj.getString("costsetupconstval");
            String costStructCfgValueMd5 = SWCStringUtils.getMD5str(costSetUpcConstVal);
            Long costSetUpConstId = costSetUpConstValMd5RefIdMap.get(costStructCfgValueMd5);
            if (costSetUpConstId == null) {
                index++;
            }
        }
        return index;
    }

    /**
     * 根据ID获取自定义档案
     *
     * @param constId
     * @return
     */
    public static DynamicObject querySetUpConstObjById(Long constId) {
        // Returns only segment1 to segment30 of the constant, the properties generateConst can
        // fill through storage set numbers.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_costsetupconst");
        return serviceHelper.queryOne("segment1,segment2,segment3,segment4,segment5,segment6,segment7,segment8,segment9,segment10"
                        + ",segment11,segment12,segment13,segment14,segment15,segment16,segment17,segment18,segment19,segment20"
                        + ",segment21,segment22,segment23,segment24,segment25,segment26,segment27,segment28,segment29,segment30"
                , constId);
    }

    /**
     * 根据成本构成MD5对应ID的map
     *
     * @param costStructId
     * @return
     */
    public static Map<String, Long> queryCostSetUpConstValMd5RefIdMap(long costStructId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_costsetupconst");
        QFilter costStruFilter = new QFilter("coststru", "=", costStructId);
        // Loads every constant of the structure with just id and MD5.
        DynamicObject[] costSetUpConstArr = serviceHelper.queryOriginalArray("id,coststru,segmentvalmd5", new QFilter[]{costStruFilter});
        String segmentValMd5;
        Map<String, Long> costSetUpConstValMd5RefIdMap = new HashMap<>(costSetUpConstArr.length);
        for (DynamicObject setUpConstObj : costSetUpConstArr) {
            segmentValMd5 = setUpConstObj.getString("segmentvalmd5");
            // If two constants share an MD5, the one iterated last wins.
            costSetUpConstValMd5RefIdMap.put(segmentValMd5, setUpConstObj.getLong("id"));
        }
        return costSetUpConstValMd5RefIdMap;
    }

    /**
     * 获得费用构成的真实所存值
     *
     * @param segStoreValue
     * @return
     */
    public static String getIdVal(String segStoreValue) {
        // Turns a null or empty stored value into "" and returns anything else unchanged.
        if (SWCStringUtils.isEmpty(segStoreValue)) {
            return "";
        }
        return segStoreValue;
    }

    /**
     * 获取显示 费用构成维度的 弹出
     *
     * @param paramJSONObject
     * @return
     */
    public static FormShowParameter getDimensionFormShowParameter(JSONObject paramJSONObject) {
        // Builds a modal pcs_showdimension form that receives the JSON under custom parameter
        // "paramData".
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pcs_showdimension");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(true);
        parameter.setCustomParam("paramData", paramJSONObject);
        return parameter;
    }

    public static List<Long> getPkIds(DynamicObject[] dataEntities) {
        // Returns primary keys in array order. Duplicates are kept.
        List<Long> pkIds = new ArrayList<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            pkIds.add(dataEntity.getLong("id"));
        }
        return pkIds;
    }

    /**
     * 查询明细id集合
     *
     * @param selectProperties 查询按字段
     * @param pkIds            ID集合
     * @return 对应的分摊明细
     */
    public static DynamicObject[] queryAllotDetailArr(String selectProperties, List<Long> pkIds) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allotdetail");
        QFilter qFilter = new QFilter("id", "in", pkIds);
        // Only details with status "A", meaning no allot bill has been generated yet.
        QFilter qFilter_allotBill = new QFilter("allotbillstatus", "=", "A");
        return serviceHelper.query(selectProperties, new QFilter[]{qFilter, qFilter_allotBill});
    }


    /**
     * 根据子算表的ID查询已生成分配单的分摊明细数据
     *
     * @param selectProperties 明细数据字段
     * @param calTableIds      子算表ID集合
     * @return
     */
    public static DynamicObject[] queryAllotDetailArrByCaltableIds(String selectProperties, List<Long> calTableIds) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allotdetail");
        QFilter qFilter = new QFilter("caltableid", "in", calTableIds);
        // Only details with status "B", meaning an allot bill has been generated.
        QFilter qFilter_billed = new QFilter("allotbillstatus", "=", "B");
        return serviceHelper.query(selectProperties, new QFilter[]{qFilter, qFilter_billed});
    }

    /**
     * 查询费用构成设置必录维度
     * @param costStructId
     * @return
     */
    public static List<String> queryIsRequiredDimensionIdList(Long costStructId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("lcs_coststru");
        // Loads the structure's dimension entry rows. Only rows flagged isrequired contribute
        // their dimension id.
        DynamicObject costStruObj = serviceHelper.queryOne("costdimension,isrequired", costStructId);
        DynamicObjectCollection entryEntity = costStruObj.getDynamicObjectCollection("dimensionentry");
        List<String> requiredFieldList = new ArrayList<>(entryEntity.size());
        entryEntity.forEach(entry -> {
            boolean isRequired = entry.getBoolean("isrequired");
            if (isRequired) {
                // Dimension ids are collected as strings so they can be compared with the JSON
                // keys used in setupconstval.
                requiredFieldList.add(entry.getString("costdimension.id"));
            }
        });
        return requiredFieldList;
    }

    /**
     * 按条件删除分摊明细
     * @param filters 过滤条件
     * @return 删除行数
     */
    public static int deleteAllotDetail(QFilter[] filters) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allotdetail");
        // Returns the number of deleted rows reported by the helper.
        return serviceHelper.deleteByFilter(filters);
    }

    public static int deleteAllotTaskAndDetail(List<Long> calTaskIds){
        int taskRows = -1;

        // required joins the caller's transaction if there is one. Deleting tasks, deleting
        // details and resetting persons then commit or roll back together.
        TXHandle txHandle = TX.required();
        try {
            QFilter filter = new QFilter("caltask", "in", calTaskIds);
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allottask");
            taskRows = serviceHelper.deleteByFilter(new QFilter[]{filter});

            // Deletes the details of the same calculation tasks after the tasks themselves.
            filter = new QFilter("caltask", "in", calTaskIds);
            serviceHelper = new SWCDataServiceHelper("pcs_allotdetail");
            // 关联删除分摊明细
            serviceHelper.deleteByFilter(new QFilter[]{filter});

            // Calculation person rows of those tasks get allotstatus "A" again once their
            // allotment data is gone.
            serviceHelper = new SWCDataServiceHelper("hsas_calperson");
            QFilter qFilter = new QFilter("caltask", "in", calTaskIds);
            DynamicObject[] calTableArr = serviceHelper.query("allotstatus,id", new QFilter[]{qFilter});
            for (DynamicObject calTable : calTableArr) {
                calTable.set("allotstatus", "A");
            }
            serviceHelper.update(calTableArr);
        } catch (Exception e) {
            txHandle.markRollback();
            LOGGER.error("deleteAllotTaskAndDetail pcs_allotdetail and  pcs_allottask delete is error!",e);
            throw e;
        } finally {
            txHandle.close();
        }
        return taskRows;
    }

    /**
     * 通过分摊明细主键获取分配单主键
     * @param allotDetailId 分摊明细主键
     * @return 分配单主键
     */
    public static Long queryAllotBillIdByAllotDetailId(Long allotDetailId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allotdetail");
        // Returns null when no detail has this id. Otherwise it returns the stored allotbill id, 0
        // for a detail without a bill.
        DynamicObject allotDetail = serviceHelper.queryOne("allotbill", allotDetailId);
        if (allotDetail != null) {
            return allotDetail.getLong("allotbill");
        }
        return null;
    }

    public static DynamicObject[] getNoCreatedChildArr(List<Long> correctCaltableIdList) {
        // 更新子算表分摊状态
        DynamicObject[] childDataArr = HandleProrationHelper.getProrationChildDataList(correctCaltableIdList);
        // A null result from the proration helper is passed straight through.
        if (childDataArr == null) {
            return null;
        }
        // 批量更新子算表的分摊状态
        for (DynamicObject childCaltable : childDataArr) {
            childCaltable.set("allotstatus", "A");
        }
        return childDataArr;
    }

    public static int getArrayLength(Object[] objArr) {
        // Treats null as an empty array.
        if (objArr == null) {
            return 0;
        }
        return objArr.length;
    }

    /**
     * 数据列表，设置小数位
     * @param e
     * @param decimalFldKey
     * @param currency
     * @param scale
     */
    public static void setGridScaleField(PackageDataEvent e, String decimalFldKey, String currency, int scale) {
        // 当前字段为金额字段
        if (SWCStringUtils.equals(((ColumnDesc) e.getSource()).getFieldProp().getName(), decimalFldKey)) {
            // Acts only on the column whose field is decimalFldKey. Other columns keep their
            // default formatting.
            BigDecimal decimal = e.getRowData().getBigDecimal(decimalFldKey);
            BigDecimal formatValue = getScaleFormatValue(decimal, scale);
            String formatValStr = formatValue.toPlainString();
            // Without a currency object on the row the format value is left untouched. Example:
            // 12.345 at scale 2 with sign "$" shows "$12.35".
            DynamicObject currencySignDobj = e.getRowData().getDynamicObject(currency);
            if (currencySignDobj != null) {
                String currencySignStr = currencySignDobj.getString("sign");
                StringBuilder amountBuilder = new StringBuilder();
                amountBuilder.append(currencySignStr);
                amountBuilder.append(formatValStr);
                e.setFormatValue(amountBuilder.toString());
            }
        }
    }

    private static BigDecimal getScaleFormatValue(BigDecimal value, int scale) {
        // HALF_UP rounds ties away from zero: 2.5 becomes 3 and -2.5 becomes -3 at scale 0.
        return value.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    private static DynamicObject createObjAndSetDefaultVal(String entityName) {
        // Creates an empty object of the given entity with creator, modifier and both timestamps
        // set to the current user and now.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        dynamicObject.set("createtime",new Date());
        dynamicObject.set("modifytime",new Date());
        long userId = RequestContext.get().getCurrUserId();
        dynamicObject.set("creator", userId);
        dynamicObject.set("modifier", userId);
        return dynamicObject;
    }

    public static Map<Long , String> getCostDimensionIdRefStorageSetNumberMap(long costStructId) {
        SWCDataServiceHelper costStruHelper = new SWCDataServiceHelper("lcs_coststru");
        QFilter filter = new QFilter("id", "=", costStructId);
        // Loads the structure's dimension entry rows with each dimension's storage set.
        DynamicObject queryResult = costStruHelper.queryOne("id,dimensionentry,costdimension,storageset", new QFilter[]{filter});
        DynamicObjectCollection dimensionEntry = queryResult.getDynamicObjectCollection("dimensionentry");
        // 费用维度id-存储集编码
        Map<Long , String> costDimensionIdRefStorageSetNumberMap = new HashMap<>(dimensionEntry.size());
        long costDimensionId;
        String storageSetNumber;
        for (DynamicObject dimensionDy : dimensionEntry) {
            costDimensionId = dimensionDy.getLong("costdimension.id");
            storageSetNumber = dimensionDy.getString("storageset.number");
            // A repeated dimension id keeps the storage number of its last row.
            costDimensionIdRefStorageSetNumberMap.put(costDimensionId,storageSetNumber);
        }
        return costDimensionIdRefStorageSetNumberMap;
    }

    /**
     * 打开生成分摊明细方案页面
     * @param view 任务列表
     * @param className callback类名
     */
    public static void openCostTaskGenerateScheme(IFormView view, String className) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(ResManager.loadKDString("生成分摊明细", "CostAllotDetailHelper_2", "swc-pcs-business", new Object[0]));
        // Passes the calling form's task id and task name through to the scheme page.
        showParameter.setCustomParam("calTaskId",view.getFormShowParameter().getCustomParam("calTaskId"));
        showParameter.setCustomParam("calTaskName",view.getFormShowParameter().getCustomParam("calTaskName"));
        showParameter.setFormId("pcs_costallottaskscheme");
        // 设置弹出页面的关闭回调
        CloseCallBack closeCallBack = new CloseCallBack(className, "pcs_costallottaskscheme");
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    public static void saveCostAllocationInfo(Long calTaskId, Long costAdapterId) {
        SWCDataServiceHelper costAllocationHelper = new SWCDataServiceHelper("pcs_allottask");
        String fields = "id,hrorg,costadapter,caltask,creator,modifier,createtime,modifytime,costtaskstatus";
        // Reuses the allotment task already recorded for this calculation task, or creates a new
        // one.
        DynamicObject costAllocationDy = costAllocationHelper.queryOne(fields, new QFilter[]{new QFilter(
                "caltask", "=", calTaskId)});
        if (costAllocationDy == null) {
            costAllocationDy = costAllocationHelper.generateEmptyDynamicObject();
        }
        // The HR org comes from the cost adapter, so changing the adapter also changes the org.
        long adaptionOrgId = CostCfgHelper.getAdaptionOrgId(costAdapterId);
        costAllocationDy.set("hrorg", adaptionOrgId);
        costAllocationDy.set("costadapter",costAdapterId);
        costAllocationDy.set("caltask",calTaskId);
        long userId = RequestContext.get().getCurrUserId();
        // Creator and createtime are overwritten even when an existing task is updated.
        costAllocationDy.set("creator", userId);
        costAllocationDy.set("modifier", userId);
        costAllocationDy.set("createtime", new Date());
        costAllocationDy.set("modifytime", new Date());
        // Every save resets the task status to "1".
        costAllocationDy.set("costtaskstatus","1");

        costAllocationHelper.saveOne(costAllocationDy);
    }

    /**
     * 根据核算任务ID查询核算人员
     * @param selectProperties 查询的数据
     * @param calTaskIds 核算任务的ID
     * @return 核算人员数据
     */
    public static DynamicObject[] queryCalPersonsByIds(String selectProperties, List<Long> calTaskIds) {
        // Returns calculation person rows for all given calculation tasks with the requested
        // fields.
        QFilter calPersonFilter = new QFilter("caltask", "in", calTaskIds);
        SWCDataServiceHelper calPersonHelper = new SWCDataServiceHelper("hsas_calperson");
        return calPersonHelper.query(selectProperties, new QFilter[]{calPersonFilter});
    }


    public static List<Long> getFileIdsByTask(Long taskId){
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calperson");
        QFilter calPersonFilter = new QFilter("caltask", "=", taskId);
        // 按当前用户的数据权限过滤薪资档案
        long currUserId = RequestContext.get().getCurrUserId();
        // Adds the current user's data rule on the salary file field, built from fixed ids. A null
        // rule adds no restriction.
        QFilter salaryFileFilter = SWCPermissionServiceHelper.getDataRuleForBdProp(currUserId, "1ANC8T4UC434", "pcs_allotdetail", "salaryfile", "47150e89000000ac");
        if (salaryFileFilter != null) {
            calPersonFilter.and(salaryFileFilter);
        }
        DynamicObjectCollection datas = helper.queryOriginalCollection("salaryfile.id", new QFilter[]{calPersonFilter});
        // Returns the salary file id of each matching calculation person row.
        return datas.stream().map(o -> o.getLong("salaryfile.id")).collect(Collectors.toList());
    }

    public static void updateDetailModifyTime(DynamicObject allotDetail){
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_allotdetail");
        long id = allotDetail.getLong("id");
        QFilter filter = new QFilter("id", "=", id);
        // Matches the detail itself and every detail whose parentid is this id.
        filter.or(new QFilter("parentid", "=", id));
        DynamicObject[] query = helper.query("modifytime", new QFilter[]{filter});
        for (DynamicObject dy : query) {
            dy.set("modifytime",new Date());
        }
        // Only modifytime was loaded, so the save refreshes that field on each matched record.
        helper.save(query);
    }
}
