/*
 * Defines the export row and page settings and operation keys. It also owns the static thread
 * pools that query and write cost data. Four executors are sized to the processor count, and a
 * one-thread pool serves imports. Every caller shares these pools for the life of the class.
 */
package kd.swc.pcs.common.constants;

import java.util.concurrent.ExecutorService;

import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * 描述: 成本导出常量
 */
public class CostExportConstants {

    public static final int TITLE_ROW_INDEX = 1;
    public static final int TITLE_ROW_REMARK_INDEX = 9;
    public static final int TITLE_ROW_REMARK_INDEX2 = 11;

    public static final String PROGRESS = "progress";

    public static final Integer PAGE_SIZE = 100;

    public static final int MAX_EXPORT_AWAIT_MINUTES = 10;

    public static final Integer EXPORT_PAGE_SIZE_ALL = 100;

    /**
     * Unboxed from PAGE_SIZE, so it is 100 and follows any change to PAGE_SIZE.
     */
    public static final int ROW_ACCESS_WINDOWS_SIZE = PAGE_SIZE;

    /**
     * Read once at class initialization. On an 8-processor host this gives 8, and each of the four
     * executors below gets that size.
     */
    public static final int MAX_THREAD_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * The pools are built when the class initializes. Reading PAGE_SIZE or any pool field triggers
     * this, because they are not compile-time constants, but reading an inlined String constant
     * does not.
     */
    public static final ExecutorService WRITE_COST_CET_UP_EXCEL_POOL = ThreadPools.newExecutorService("WRITE_COST_CET_UP_EXCEL_POOL",
            MAX_THREAD_COUNT);

    public static final ExecutorService QUERY_COST_SET_UP_POOL = ThreadPools.newExecutorService("QUERY_COST_SET_UP_POOL",
            MAX_THREAD_COUNT);

    public static final ExecutorService QUERY_COST_CFG_POOL = ThreadPools.newExecutorService("QUERY_COST_CFG_POOL",
            MAX_THREAD_COUNT);

    public static final ExecutorService QUERY_COST_ALLOT_BILL_POOL = ThreadPools.newExecutorService("QUERY_COST_ALLOT_BILL_POOL",
            MAX_THREAD_COUNT);

    /**
     * With a single thread, submitted import tasks run one at a time, never in parallel.
     */
    public static final ThreadPool COST_CFG_IMPORT_POOL = ThreadPools.newFixedThreadPool("COST_CFG_IMPORT_POOL",1);


    /**
     * 导出卡片数据
     */
    public static final String OP_EXPORT_DATA = "donothing_export";

    /**
     * 导出所有列表数据
     */
    public static final String OP_EXPORT_DATA_ALL = "donothing_export_all";

    /**
     * 导出列表数据
     */
    public static final String OP_EXPORT_DATA_LIST = "donothing_export_list";

    /**
     * 导入
     */
    public static final String OP_EXPORT_DATA_IMPORT = "donothing_export_import";

    /**
     * Same boxed values as in CostCfgImportConstants, so the same equals-versus-== caution
     * applies.
     */
    public static final Double DOUBLE_HUNDRED = 100.0;

    public static final Double DOUBLE_ZERO = 0.0;

    //进度条面板
    public static final String PROGRESS_BAR_AP = "progressbarap";


    /**
     * 成本项目配置/成本结构配置/币别配置
     */
    public static final String COST_CFG_TYPE = "costCfgType";
}
