/*
 * Collects the keys and codes used by cost structure configuration pages. They cover page and
 * entry keys, separators for combined dimension values, cost type names and their numeric codes,
 * quality dimension parameter keys, callback and operation keys, business entity names and opaque
 * application ids. Many values differ only by letter case from other constants here, and Java
 * string comparison is case-sensitive. The private constructor prevents instantiation.
 */
package kd.swc.pcs.common.constants;

/**
 * Description: 成本结构配置常量
 */
public class CostCfgConstants {

    public static final String KEY_DIMENSIONNAMEVALCACHE = "dimensionNameValCache";

    /**
     * Prefix form: "pcs_" + "costcfgadd" gives "pcs_costcfgadd", the value of PCS_COSTCFGADD.
     */
    public static final String PREFIX_PCS = "pcs_";

    // 页面标识
    public static final String FLEX_COSTSALARYFILECFG = "costsalaryfilecfg";
    public static final String FLEX_COSTSALARYITEMCFG = "costsalaryitemcfg";

    public static final String COST_CFG_ENTRY_ENTITY = "costcfgentryentity";

    public static final String COST_CFG_TYPE_ENTRY_ENTITY = "costcfgtypeentryentity";

    /**
     * A dotted path that reaches isallowedsplit through the sourcetype property, which is the same
     * key as SOURCETYPE.
     */
    public static final String IS_ALLOWED_SPLIT = "sourcetype.isallowedsplit";

    public static final String CAL_COST_PROPORTION = "calcostproportion";

    public static final String RETURN_DATD = "returnData";

    //维度合并后前缀
    public static final String SEGMENT_PREFIX = "segment";

    /**
     * When used with String.split, "||" must be quoted, as in Pattern.quote, because | is a regex
     * metacharacter and an unquoted "||" would split between every character. "!" needs no
     * escaping.
     */
    public static final String SEPARATOR = "||";

    public static final String REGEX_ORGLONGNUMBER_SPLIT = "!";

    public static final String TBL_NEW = "tblnew";

    public static final String DONOTHING_NEW = "donothing_new";

    // 是否生效
    public static final String SALARYFILE_EFFECT = "1";

    // 分摊比例初始化
    public static final String ZERO_POINT_STR = "0.00";

    /**
     * The names pair with the numbered codes below: COST is "1", PRIORITY is "2" and DEFAULT is
     * "3".
     */
    public static final String COSTTYPE_COST = "COST";
    public static final String COSTTYPE_PRIORITY = "PRIORITY";
    public static final String COSTTYPE_DEFAULT = "DEFAULT";

    public static final String COSTTYPE_COST_ONE = "1";
    public static final String COSTTYPE_PRIORITY_TWO = "2";
    public static final String COSTTYPE_DEFAULT_THREE = "3";

    /**
     * "1" and "2" repeat the cost type codes and SALARYFILE_EFFECT, so compare these only against
     * their own field.
     */
    public static final String GENERAL = "1";
    public static final String ASSIGNED = "2";

    /**
     * Equals Boolean.toString(true), so String.valueOf applied to a true boolean matches it.
     */
    public static final String TRUE_STR = "true";

    public static final int ZERO = 0;

    /**
     * A zero-based index, so 6 selects the seventh element.
     */
    public static final int QUALITYGROUP_ISESCROWSTAFF_INDEX = 6;

    public static final int HUNDRED = 100;

    public static final String BASE_DATA_ID_PRE = "basedataid";

    public static final String QUALITY_DIM ="qualitydim";

    public static final int COST_QUALITY_CFG_NUM = 11;

    public static final String KEY_TREEVIEW = "treeview";

    public static final String ADD_NOT_SAVE = "addnotsave";

    public static final String LEFT_ADD = "leftadd";

    public static final String PARENT_ID = "parentId";

    /**
     * These camelCase parameter keys have lowercase twins below, such as QUALITYNAME
     * "qualityname". Because equals is case-sensitive, the two forms never match each other.
     */
    public static final String QUALITY_NAME = "qualityName";
    public static final String QUALITY_NUMBER = "qualityNumber";
    public static final String QUALITY_BSED = "qualityBsed";
    public static final String SOURCE_TYPE = "sourceType";
    public static final String QUALITY_DIM_ID = "qualityDimId";
    public static final String QUALITY_DIM_INDEX = "qualityDimIndex";
    public static final String SELECT_NODE_ID = "selectNodeId";

    /**
     * The value is "createOrg", not "org" as in CalListConstants.ORG, despite the shared name.
     */
    public static final String ORG = "createOrg";

    public static final String COST_STRU = "costStru";

    public static final String KEY_ROOT = "keyRoot";

    public static final String CLICK_TREE_NODE_CALL_BACK = "clicktreenodecallback";

    public static final String TREE_NODE = "treeNode";

    public static final String QUALITY_ADD_CLOSE_BACK = "qualityaddcloseback";

    public static final String DO_NOTHING_DELETE = "donothing_delete";

    public static final String BTN_SAVE = "btnsave";

    public static final String QUALITYNAME="qualityname";

    public static final String QUALITYNUMBER="qualitynumber";

    public static final String COSTITEMCFGQUALITY="costitemcfgquality";

    public static final String BAR_DELETESELF="bar_deleteself";

    public static final String LEFTFLEXPANELAP = "leftflexpanelap";

    /**
     * Differs from PARENT_ID ("parentId") only in case.
     */
    public static final String PARENTID = "parentid";

    public static final String COSTADAPTER = "costadapter";

    public static final String COSTSTRU = "coststru";

    public static final String SOURCETYPE = "sourcetype";

    public static final String SOURCE = "source";

    public static final String ISHIDEFILTER = "ishidefilter";

    public static final String HRPI_EMPLOYEEF7QUERYLIST = "hrpi_employeef7querylist";

    public static final String HRPI_EMPPOSORGREL = "hrpi_empposorgrel";
    public static final String HRPI_EMPLOYEE = "hrpi_employee";
    public static final String HBJM_JOBHR = "hbjm_jobhr";
    public static final String PCS_COSTCFGADD = "pcs_costcfgadd";
    public static final String PCS_COSTSALARYFILELAYOUT = "pcs_costsalaryfilelayout";
    /**
     * Opaque application identifiers, kept verbatim.
     */
    public static final String APPID_HAOS = "W11R1282DJK";
    public static final String APPID_HBPM = "14SP9N=406W2";
    public static final String APPID_HRPI = "0QO140ANVBBZ";
    public static final String APPID_HBJM = "14SL2L0H+OZM";

    //维度下钻 查看成本结构配置
    public static final int ORG_VIEW =21;
    //维度下钻 查看核算维度
    public static final int CAL_VIEW =29;

    /**
     * Private, so the class cannot be instantiated.
     */
    private CostCfgConstants() {
    }
}
