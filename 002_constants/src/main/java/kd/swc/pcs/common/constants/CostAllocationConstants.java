/*
 * Gathers the constants for cost allocation planning. They include prefixes for dynamic field
 * keys, format patterns for per-task cache keys, operation and page identifiers, task, strategy
 * and item type codes, numeric type codes for dynamic and fixed fields, the fixed field keys built
 * from those codes, and opaque entity, operation and permission identifiers. The cache patterns
 * carry one %s, so String.format with task id 123 turns "cache_costallocation_key_%s" into
 * "cache_costallocation_key_123", which gives each task its own key. Dynamic field codes run from
 * "1" to "7" and fixed field codes from "10001" to "10008", so the two sets never collide.
 */
package kd.swc.pcs.common.constants;

/**
 * @Description 成本分摊规划常量
 */
public class CostAllocationConstants {

    /**
     * Private, so this constant holder is never instantiated and its members are only reached
     * statically.
     */
    private CostAllocationConstants() {

    }

    /**
     * 生成核算结果备注字段
     */
    public static final String BASEDATAEDIT_CALTASK_REMARK = "caltask";

    /**
     * 文本
     */
    public static final String KEY_TEXT_PREFIX = "text";

    /**
     * 基础资料
     */
    public static final String KEY_BASE_PREFIX = "basedata";

    /**
     * 单选框
     */
    public static final String KEY_CHECK_BOX_PREFIX = "checkbox";

    /**
     * 金额
     */
    public static final String KEY_AMOUNT_PREFIX = "amount";

    /**
     * 整数
     */
    public static final String KEY_INTEGER_PREFIX = "integer";

    /**
     * 小数
     */
    public static final String KEY_DECIMAL_PREFIX = "decimal";

    /**
     * Each prebuilt fixed field key is a prefix joined to a fixed type code. For example,
     * "basedata" + "10001" gives "basedata10001", "amount" + "10005" gives "amount10005", and
     * "text" + "10003" gives "text10003" even though 10003 is the "other" type. A prefix, a code
     * and its prebuilt key must therefore change together. Appending this suffix gives, for
     * example, "basedata10001_id".
     */
    public static final String SUFFIX_ID = "_id";

    /**
     * Same value as CostCfgImportConstants.BTN_OK, so the two constants name the same control key.
     */
    public static final String BTN_OK = "btnok";

    public static final String ADD_ENTRY_MYSELF = "addentrymyself";

    /**
     * 缓存成本分摊任务的Key
     */
    public static final String CACHE_COSTALLOCATION_KEY = "cache_costallocation_key_%s";

    /**
     * 缓存成本分摊任务终止的Key
     */
    public static final String CACHE_COSTALLOCATIONTERMINATION_KEY = "istermination_%s";

    /**
     * 缓存成本分摊任务Key
     */
    public static final String CACHE_COSTALLOCATIONRECORD_ID_KEY = "cache_costallocationrecord_id_key_%s";

    /**
     * 缓存成本结构id的Key
     */
    public static final String CACHE_COSTSTRUID_KEY = "cache_coststruid_key";

    /**
     * 生成成本分摊
     */
    public static final String GENERATE_COST_ALLOCATION = "generatecostallocation";

    /**
     * 生成成本记录
     */
    public static final String GENERATE_COST_RECORD = "generatecostrecord";

    /**
     * 生成方案成功页面标识
     */
    public static final String PCS_GENERATESCHEMECONFIRM = "pcs_generateschemeconfirm";

    /**
     * 成本任务初始化状态
     */
    public static final String COST_TASK_STATUS_ING = "2";

    /**
     * 生成策略，增量
     */
    public static final String GENERATESTRATEGY_INCREMENT = "3";

    /**
     * 成本项目类型，pcs
     */
    public static final String PCS_TYPE = "0";

    /**
     * 成本项目类型，核算结果
     */
    public static final String CALRESULT_TYPE = "1";

    /**
     * 动态生成工资项目的类型，基础资料
     */
    public static final String CREATE_DYNAMIC_FIELD_BASE_TYPE_1 = "1";

    /**
     * 动态生成工资项目的类型，辅助资料
     */
    public static final String CREATE_DYNAMIC_FIELD_ASSIST_BASE_TYPE_2 = "2";

    /**
     * 动态生成工资项目的类型，别的类型
     */
    public static final String CREATE_DYNAMIC_FIELD_OTHER_TYPE_3 = "3";

    /**
     * 动态生成工资项目的类型，整数
     */
    public static final String CREATE_DYNAMIC_FIELD_INTEGER_TYPE_4 = "4";

    /**
     * 动态生成工资项目的类型，金额
     */
    public static final String CREATE_DYNAMIC_FIELD_AMOUNT_TYPE_5 = "5";

    /**
     * 动态生成工资项目的类型，单选框
     */
    public static final String CREATE_DYNAMIC_FIELD_CHECKBOX_TYPE_6 = "6";

    /**
     * 动态生成工资项目的类型，小数
     */
    public static final String CREATE_DYNAMIC_FIELD_DECIMAL_TYPE_7 = "7";

    /**
     * 固定预制字段的类型，基础资料
     */
    public static final String CREATE_FIX_FIELD_BASE_TYPE_1 = "10001";

    /**
     * 固定预制字段的类型，文本
     */
    public static final String CREATE_FIX_FIELD_TEXT_TYPE_2 = "10002";

    /**
     * 固定预制字段的类型，别的类型
     */
    public static final String CREATE_FIX_FIELD_OTHER_TYPE_3 = "10003";

    /**
     * 固定预制字段的类型，整数
     */
    public static final String CREATE_FIX_FIELD_INTEGER_TYPE_4 = "10004";

    /**
     * 固定预制字段的类型，金额
     */
    public static final String CREATE_FIX_FIELD_AMOUNT_TYPE_5 = "10005";

    /**
     * 固定预制字段的类型，单选框
     */
    public static final String CREATE_FIX_FIELD_CHECKBOX_TYPE_6 = "10006";

    /**
     * 固定预制字段的类型，小数
     */
    public static final String CREATE_FIX_FIELD_DECIMAL_TYPE_7 = "10007";

    /**
     * 固定预制字段的类型，币别
     */
    public static final String CREATE_FIX_FIELD_BASE_TYPE_8 = "10008";

    /**
     * 工资项目 工资项目 实体uuid
     */
    public static final String SALARYITEM_FIX_FIELD_BASE_TYPE_1 = "basedata10001";

    /**
     * 工资项目 说明 实体uuid
     */
    public static final String FIX_FIELD_TEXT_TYPE_2 = "text10002";

    /**
     * 工资项目 归属 实体uuid
     */
    public static final String FIX_FIELD_OTHER_TYPE_3 = "text10003";

    /**
     * 固定预制字段的类型，最大分摊金额
     */
    public static final String MAXAMOUNT_FIX_FIELD_AMOUNT_TYPE_5 = "amount10005";

    /**
     * 固定预制字段的类型，介入结果
     */
    public static final String ISREVEAL_FIX_FIELD_CHECKBOX_TYPE_6 = "checkbox10006";

    /**
     * 固定预制字段的类型，分摊比例
     */
    public static final String ISREVEAL_FIX_FIELD_DECIMAL_TYPE_7 = "decimal10007";

    /**
     * 固定预制字段的类型，币别
     */
    public static final String BDCURRENCY_FIX_FIELD_BASE_TYPE_8 = "basedata10008";

    /**
     * 定岗薪酬项目id
     */
    public static final String HSBS_SALARYITEM_ENTITY_ID = "0/MC8E0/PCUW";

    /**
     * 辅助资料实体id
     */
    public static final String BOS_ASSISTANTDATA_DETAIL_ENTITY_ID = "b649c83f00000aac";

    /**
     * 辅助资料实体
     */
    public static final String BOS_ASSISTANTDATA_DETAIL = "bos_assistantdata_detail";

    /**
     * 生成成本分配单
     */
    public static final String GENERATE_COSTALLOCATION = "1NG6ISYFC0SM";

    /**
     * 成本调整
     */
    public static final String COST_ADJUSTMENT = "2C8K67=V=7H6";

    /**
     * 生成分配单
     */
    public static final String COST_CREATEBILL = "220CQT8O4HUV";

    /**
     * 生成成本明细
     */
    public static final String GENERATE_COST_DETAIL ="0=KX5+RE6N4W";
    
    /**
     * 定制化安装
     */
    public static final String COST_SETUPCUSTOMIZE = "2Y=U/BIWCB+L";

    /**
     * 查看成本结构配置权限
     */
    public static final String PERM_VIEWCOSTEPORT = "220JN+6Q4R=I";

    /**
     * 导出成本结构配置权限
     */
    public static final String PERM_DOWNCOSTEPORT = "35OHNI8+F7/Z";

    /**
     * These button keys use a "btn_" prefix with an underscore, unlike BTN_OK ("btnok"). Each must
     * be copied exactly wherever a control key is matched.
     */
    public static final String KEY_BTNTERMINATION="btn_termination";

    public static final String KEY_BTNMIN="btn_min";

    public static final String KEY_BTNVIEWRECORD="btn_viewrecord";

    public static final String KEY_BTNVIEWRESULT="btn_viewresult";

    public static final String KEY_BTNCLOSE="btn_close";

    /**
     * GIVE_UP uses the "donothing_" operation prefix seen in other classes. VIEW_RECORD and
     * VIEW_RESULT are bare words equal to the text after "btn_" in KEY_BTNVIEWRECORD and
     * KEY_BTNVIEWRESULT.
     */
    public static final String GIVE_UP = "donothing_giveup";
    public static final String VIEW_RECORD = "viewrecord";
    public static final String VIEW_RESULT = "viewresult";
}
