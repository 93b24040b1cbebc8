/*
 * Runs the allocation services and helpers against the records of allot.json, reloaded into a
 * cleared object store before every test. Detail records of the allocation are grouped into
 * allocation bills, and each built bill is checked through its header, its per-item entries and
 * the back-links written to its details. Amounts are mostly compared with same, which ignores
 * scale, and an exact BigDecimal is used only where the scale itself is asserted. Bills 501 to 503
 * come from the data file, so newBills returns only bills a test built, and two tests check that a
 * failure leaves none behind.
 */
package kd.swc.pcs.business.costallot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataFile;
import kd.bos.orm.ObjectStore;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.pcs.business.costallot.helper.AllotDetailHelper;
import kd.swc.pcs.business.costallot.service.CostBuildAllotBillService;
import kd.swc.pcs.business.costallot.service.PCSAllotExrateService;
import kd.swc.pcs.business.costallot.vo.CostAllotValidateResult;
import kd.swc.pcs.business.costallotbill.helper.CostAllotBillHelper;

/**
 * Allocation jobs on the data of allot.json: the pre-generation check (stops at the licence), currency
 * conversion, building bills, cost adjustment, the detail-list helpers and voucher status.
 */
class AllotJobsTest {

    @BeforeEach
    void load() throws Exception {
        ObjectStore.clear();
        DataFile.load(getClass().getResourceAsStream("/allot.json"));
    }

    static DynamicObject[] query(String entity, QFilter filter) {
        // Queries with one filter and asks for the field list id.
        return new SWCDataServiceHelper(entity).query(new QFilter[] {filter}, "id");
    }

    static DynamicObject[] newBills() {
        // Excludes the three bills loaded from the data file.
        return query("pcs_allotbill", new QFilter("id", "not in", List.of(501L, 502L, 503L)));
    }

    /** "costitem:amount" per entry, in stored order. */
    static List<String> entries(DynamicObject record, String entry) {
        // stripTrailingZeros turns 250.00 into 250, and toPlainString avoids the 2.5E+2 form, so
        // the strings do not depend on the stored scale.
        return record.getDynamicObjectCollection(entry).stream()
            .map(row -> row.getLong("costitem") + ":" + row.getBigDecimal("assuamount").stripTrailingZeros().toPlainString())
            .collect(Collectors.toList());
    }

    static Date day(String text) {
        // java.sql.Date.valueOf parses yyyy-mm-dd as local midnight, which keeps the day
        // comparisons of the rate lookups exact.
        return java.sql.Date.valueOf(text);
    }

    /**
     * Builds a build-filter map for adaptation 11 in the given caltaskaccord mode and then adds
     * more as key-value pairs; more must hold an even count or more[i + 1] runs past the end.
     */
    static Map<String, Object> filter(String accord, Object... more) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("costadaptionid", 11L);
        filter.put("caltaskaccord", accord);
        for (int i = 0; i < more.length; i += 2) {
            filter.put((String) more[i], more[i + 1]);
        }
        return filter;
    }

    static boolean same(String expected, BigDecimal actual) {
        // compareTo ignores scale, so 720 equals 720.0000000000, which BigDecimal.equals would
        // reject.
        return new BigDecimal(expected).compareTo(actual) == 0;
    }

    @Test
    void preGenerationCheckStopsAtLicence() {
        // Task 21 passes every check before the licence step, which ends the run: flag stays true
        // and neither a message nor an allot map is set.
        CostAllotValidateResult result = new AllotDetailHelper().validateCostAllotDeatail(21L, new CostAllotValidateResult());
        // the task-status step right after it would have set a message
        assertTrue(result.isFlag());
        assertNull(result.getMessage());
        assertNull(result.getAllotMap());
        // An empty string means every amount has at most 13 integer digits; 9999999999999.99 has
        // 13, while 1E13 has 14 and yields the message naming the item.
        assertEquals("", AllotDetailHelper.validateAmtArr("工资", BigDecimal.ONE, new BigDecimal("9999999999999.99")));
        assertEquals("薪酬项目工资的金额为空或整数部分超过13位。", AllotDetailHelper.validateAmtArr("工资", new BigDecimal("1E13")));
    }

    @Test
    void exrateServiceConvertsAmounts() {
        PCSAllotExrateService service = new PCSAllotExrateService();
        Date july = day("2026-07-01");
        // Table 41 turns 100 from 32 into 720 on this day, and 720 back into 100 at scale 10; a
        // pair with no rate gives null, and the same currency returns the amount unchanged.
        assertTrue(same("720", service.getExratedAmount(32L, 31L, july, 41L, new BigDecimal(100))));
        assertEquals(new BigDecimal("100.0000000000"), service.getExratedAmount(31L, 32L, july, 41L, new BigDecimal(720)));
        assertNull(service.getExratedAmount(33L, 31L, july, 41L, BigDecimal.TEN));
        assertEquals(BigDecimal.TEN, service.getExratedAmount(33L, 33L, july, 41L, BigDecimal.TEN));
        // The mode from 1020_S cuts 1.239 down to 1.23, while the one from 1030_S lifts 1.231 to
        // 1.24.
        assertEquals(new BigDecimal("1.23"), service.getScaleFormatValue(new BigDecimal("1.239"), 2, service.exchangeDataround("1020_S")));
        assertEquals(new BigDecimal("1.24"), service.getScaleFormatValue(new BigDecimal("1.231"), 2, service.exchangeDataround("1030_S")));
    }

    @Test
    void rateLookupCachesFoundRatesPerPairAndDay() {
        PCSAllotExrateService service = new PCSAllotExrateService();
        Date march = day("2026-03-01");
        // The same currency gives rate 1 without a rate record, and the miss for 33 to 31 is not
        // cached: the rate saved just after it is found on the next call.
        assertEquals(BigDecimal.ONE, service.getExrate(33L, 33L, march, 41L).getExchangeRate());
        assertNull(service.getExrate(33L, 31L, march, 41L));
        DynamicObject rate = new SWCDataServiceHelper("bd_exrate").generateEmptyDynamicObject();
        rate.set("exratetable", 41L);
        rate.set("oricurrency", 33L);
        rate.set("tarcurrency", 31L);
        rate.set("rate", "7.8");
        // Effective from the start of the year, so the lookup for 1 March picks it up.
        rate.set("effectdate", "2026-01-01");
        ObjectStore.save(rate);
        assertTrue(same("7.8", service.getExrate(33L, 31L, march, 41L).getExchangeRate()));
        assertTrue(same("7", service.getExrate(32L, 31L, march, 41L).getExchangeRate()));
        // Deleting the records after 32 to 31 was found leaves that answer in place, since found
        // rates are kept per pair and day; a lookup for the next day still misses.
        ObjectStore.delete("bd_exrate", List.of(51L, rate.getLong("id")));
        assertTrue(same("7", service.getExrate(32L, 31L, march, 41L).getExchangeRate()));
        assertNull(service.getExrate(32L, 31L, day("2026-03-02"), 41L));
    }

    @Test
    void rateCacheKeepsTablesApartAndWorksAfterClearing() {
        PCSAllotExrateService service = new PCSAllotExrateService();
        Date july = day("2026-07-01");
        assertTrue(same("720", service.getExratedAmount(32L, 31L, july, 41L, new BigDecimal(100))));
        // The same pair and day give 720 in table 41 and 750 in table 42, so the cache keeps the
        // table apart; after clearPageCache the service still converts.
        assertTrue(same("750", service.getExratedAmount(32L, 31L, july, 42L, new BigDecimal(100))));
        service.clearPageCache();
        assertTrue(same("100", service.getExratedAmount(31L, 32L, july, 41L, new BigDecimal(720))));
    }

    @Test
    void buildsOneBillFromTheDetails() {
        // Mode 0 with no more keys finds three open details, 601 to 603, and groups them into one
        // bill.
        Map<String, Object> result = new CostBuildAllotBillService().buildAllotBill(filter("0"));
        assertEquals(Map.of("totalCount", 3), result);
        DynamicObject[] bills = newBills();
        assertEquals(1, bills.length);
        DynamicObject bill = bills[0];
        // The new bill starts with bill status A, finance account status F and financing status A,
        // for adapter 11 and org 1.
        assertEquals("A/F/A/11/1", String.join("/", bill.getString("billstatus"), bill.getString("finaccountstatus"),
            bill.getString("financingstatus"), bill.getString("costadapter.id"), bill.getString("org.id")));
        assertTrue(bill.getString("barcode").startsWith("FTFP"));
        assertTrue(same("380", bill.getBigDecimal("amountsum")));
        // Entries are summed per cost item across the details, and 250 + 100 + 30 = 380 is the
        // amountsum.
        assertEquals(List.of("91:250", "92:100", "93:30"), entries(bill, "entryentity"));
        // Each used detail is switched to status B and points back at the bill by number and by
        // id.
        for (long id : new long[] {601, 602, 603}) {
            DynamicObject detail = new SWCDataServiceHelper("pcs_allotdetail").queryOne(id);
            assertEquals("B " + bill.getString("billno") + " " + bill.getLong("id"),
                detail.getString("allotbillstatus") + " " + detail.getString("allotbillno") + " " + detail.getLong("allotbill"));
        }
    }

    @Test
    void filterModesPickTheDetails() {
        // January picks 601 and 602 and March picks 603; mode 3 picks by calc task 22, and mode 0
        // with an id list returns exactly those ids, including 604.
        List<Map<String, Object>> filters = List.of(filter("1", "startdate", day("2026-01-01"), "enddate", day("2026-01-31")),
            filter("2", "startdate", day("2026-03-01"), "enddate", day("2026-03-31")), filter("3", "caltaskidlist", List.of(22L)),
            filter("0", "allotDetailIdList", List.of(603L, 604L)));
        List<List<Long>> ids = new ArrayList<>();
        for (Map<String, Object> filter : filters) {
            ids.add(CostAllotDetailHelper.getPkIds(CostBuildAllotBillHelper.getCostAllotDetailArr(filter, 0)));
        }
        assertEquals(List.of(List.of(601L, 602L), List.of(603L), List.of(603L), List.of(603L, 604L)), ids);
        Map<String, Object> none = new CostBuildAllotBillService()
            .buildAllotBill(filter("1", "startdate", day("2025-01-01"), "enddate", day("2025-12-31")));
        // A date window without details builds no bill and returns totalCount 0 together with the
        // error message.
        assertEquals(Map.of("totalCount", 0, "errorMsg", "当前条件下没有可生成分配单的分摊明细，请修改条件后重试。"), none);
        assertEquals(0, newBills().length);
    }

    @Test
    void splitsBillsByDimensionValueOverPagesOf1000() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_allotdetail");
        List<DynamicObject> details = new ArrayList<>();
        // Even details get constant 101 and item 93, odd ones constant 102 and item 92, each with
        // amount 1, so 600 land on each side.
        for (int i = 0; i < 1200; i++) {
            DynamicObject detail = helper.generateEmptyDynamicObject();
            detail.set("costadapter", 11L);
            detail.set("allotbillstatus", "A");
            detail.set("costsetupconst", i % 2 == 0 ? 101L : 102L);
            detail.set("startdate", "2026-03-01");
            DynamicObject entry = helper.generateEmptyEntryDynamicObject("pcs_allotdetailentry");
            entry.set("costitem", i % 2 == 0 ? 93L : 92L);
            entry.set("assuamount", 1);
            detail.getDynamicObjectCollection("pcs_allotdetailentry").add(entry);
            details.add(detail);
        }
        helper.save(details.toArray(new DynamicObject[0]));
        Map<String, Object> result = new CostBuildAllotBillService().buildAllotBill(filter("0", "splitbillruleid", 111L));
        // 1203 is the three data details plus the 1200 new ones; no detail left in status A shows
        // that the pages after the first 1000 are processed too.
        assertEquals(1203, result.get("totalCount"));
        assertEquals(0, helper.count(new QFilter[] {new QFilter("allotbillstatus", "=", "A")}));
        DynamicObject[] bills = newBills();
        Arrays.sort(bills, (a, b) -> a.getString("billno").compareTo(b.getString("billno")));
        // The split rule groups by constant: the first bill adds 600 × 1 of item 93 to 601 and
        // 602, the second adds 600 of item 92 to 603's 30 of item 93.
        assertEquals(List.of(List.of("91:250", "92:100", "93:600"), List.of("92:600", "93:30")),
            List.of(entries(bills[0], "entryentity"), entries(bills[1], "entryentity")));
        assertTrue(same("950", bills[0].getBigDecimal("amountsum")) && same("630", bills[1].getBigDecimal("amountsum")));
        // The second bill holds the 600 odd details plus 603, 601 in all.
        assertEquals(601, helper.count(new QFilter[] {new QFilter("allotbill", "=", bills[1].getLong("id"))}));
    }

    @Test
    void failedBillSaveReachesTheCaller() throws Exception {
        // another user's open transaction holds detail 603, so saving the details fails on its lock
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        // The other thread opens its own transaction, saves 603 to lock it, signals held, and
        // keeps the transaction open until done is counted down.
        Thread other = new Thread(() -> {
            TXHandle tx = TX.requiresNew();
            ObjectStore.save(CostAllotDetailHelper.queryCostAllotByPkId(603L));
            held.countDown();
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            tx.close();
        });
        other.start();
        // Waiting on held makes sure the lock is in place before the build starts.
        held.await();
        try {
            assertThrows(KDException.class, () -> new CostBuildAllotBillService().buildAllotBill(filter("0")));
        } finally {
            done.countDown();
            other.join();
        }
        assertEquals(0, newBills().length);
    }

    /**
     * Adjustment of detail 601 opened from a detail view, with record 901 loaded and the adapter
     * and both currencies put in the page cache as strings.
     */
    static FormView adjustmentView() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pcs_costadjustment");
        parameter.setCustomParam("allotDetailId", 601L);
        FormView view = new FormView(parameter, new FormView("pcs_allotdetail"));
        ((kd.bos.mvc.bill.BillModel) view.getModel()).load(901L);
        view.getPageCache().put("costAdapterId", "11");
        view.getPageCache().put("calcurrency", "31");
        view.getPageCache().put("assucurrency", "31");
        return view;
    }

    @Test
    void costAdjustmentReversesAndReplacesTheDetail() {
        CostAllotDetailHelper.doSaveCostAdjustment(adjustmentView());

        DynamicObject original = CostAllotDetailHelper.queryCostAllotByPkId(601L);
        // The original 601 is flagged as adjusted with status 0; the copies carry parentid 601 and
        // are read in stored order.
        assertTrue(original.getBoolean("isadjustment") && "0".equals(original.getString("adjuststatus")));
        DynamicObject[] copies = query("pcs_allotdetail", new QFilter("parentid", "=", 601L));
        // Copy 0, status 1, reverses the original entries with negated amounts; copies 1 and 2,
        // status 2, carry the new split.
        assertEquals("1 调整 [92:-100, 91:-200]", copies[0].getString("adjuststatus") + " "
            + copies[0].getString("description") + " " + entries(copies[0], "pcs_allotdetailentry"));
        assertEquals("2 [91:100] 2 [92:200]", copies[1].getString("adjuststatus") + " " + entries(copies[1], "pcs_allotdetailentry")
            + " " + copies[2].getString("adjuststatus") + " " + entries(copies[2], "pcs_allotdetailentry"));
        DynamicObject newConst = copies[1].getDynamicObject("costsetupconst");
        // The new constant D3 P2 is created for copy 1, while copy 2 keeps the existing constant
        // 101.
        assertEquals("D3 P2", newConst.getString("segment1") + " " + newConst.getString("segment2"));
        assertEquals(101L, copies[2].getLong("costsetupconst"));
        // One operation record of type 2, and one op-detail per replacement linking 601 to it.
        assertEquals(2, new SWCDataServiceHelper("pcs_operaterec").query(null)[0].getInt("operatetype"));
        List<String> ops = Arrays.stream(query("pcs_adjustmentopdetail", null))
            .map(op -> op.getLong("opallotdetail") + ">" + op.getLong("newallotdetail")).collect(Collectors.toList());
        assertEquals(List.of("601>" + copies[1].getLong("id"), "601>" + copies[2].getLong("id")), ops);
        // then a bill per value of the split dimension (D1, D3)
        assertEquals(Set.of(List.of("91:-200", "92:100"), List.of("91:100")),
            Arrays.stream(newBills()).map(bill -> entries(bill, "entryentity")).collect(Collectors.toSet()));
        assertTrue(Arrays.stream(copies).allMatch(copy -> "B".equals(
            CostAllotDetailHelper.queryCostAllotByPkId(copy.getLong("id")).getString("allotbillstatus"))));
    }

    @Test
    void failedCostAdjustmentReachesTheCallerAndBuildsNoBill() {
        FormView view = adjustmentView();
        // a new dimension value text without its dimension values fails after the first saves
        view.getModel().getDataEntity().getDynamicObjectCollection("allotdetailent").get(0).set("setupconstval", "");
        assertThrows(NullPointerException.class, () -> CostAllotDetailHelper.doSaveCostAdjustment(view));
        assertFalse(CostAllotDetailHelper.queryCostAllotByPkId(601L).getBoolean("isadjustment"));
        assertEquals(4, query("pcs_allotdetail", null).length);
        assertEquals(0, newBills().length);
    }

    @Test
    void detailListHelpers() {
        String select = "id,allotbill";
        // For ids 601 and 604 only 601 comes back, while calc table 32 finds 604.
        assertEquals(List.of(601L), CostAllotDetailHelper.getPkIds(CostAllotDetailHelper.queryAllotDetailArr(select, List.of(601L, 604L))));
        assertEquals(List.of(604L), CostAllotDetailHelper.getPkIds(CostAllotDetailHelper.queryAllotDetailArrByCaltableIds(select, List.of(32L))));
        assertEquals(501L, CostAllotDetailHelper.queryAllotDetailBillList(select, List.of(22L)).get(0).getLong("allotbill"));
        assertEquals(List.of(604L), CostAllotBillHelper.getPkIdList(CostAllotBillHelper.getCostAllotBillByAllotDetaiIdList(List.of(601L, 604L))));
        assertEquals(501L, CostAllotDetailHelper.queryAllotBillIdByAllotDetailId(604L));
        // An unknown detail id yields null rather than an exception.
        assertNull(CostAllotDetailHelper.queryAllotBillIdByAllotDetailId(1L));
        DynamicObject[] children = CostAllotDetailHelper.getNoCreatedChildArr(List.of(31L));
        // Child 32 of 31 has no bill yet and status A.
        assertEquals("32 A", children[0].getLong("id") + " " + children[0].getString("allotstatus"));

        DynamicObject bill = new SWCDataServiceHelper("pcs_allotbill").queryOne(501L);
        FieldProp amount = (FieldProp) EntityMetadataCache.getDataEntityType("pcs_allotbill").getProperty("amountsum");
        PackageDataEvent event = new PackageDataEvent(new ColumnDesc("amountsum", amount), bill, null);
        CostAllotDetailHelper.setGridScaleField(event, "amountsum", "calcurrency", 2);
        // Formatting with scale 2 and the currency on calcurrency gives ¥123.46, symbol included.
        assertEquals("¥123.46", event.getFormatValue());

        FormView view = new FormView("pcs_allotbill");
        // An empty bill-number list opens nothing, so only one detail list is shown, carrying
        // allotBillNo as a custom param.
        CostAllotBillHelper.showAllotDetailList(List.of(), view);
        CostAllotBillHelper.showAllotDetailList(List.of("FP-1"), view);
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("1 pcs_allotdetail [FP-1]", view.getShownForms().size() + " " + list.getBillFormId() + " "
            + list.getCustomParam("allotBillNo"));

        // Calc task 21 owns 601 and 602, so two details are deleted and 603 and 604 remain.
        assertEquals(2, CostAllotDetailHelper.deleteAllotDetail(new QFilter[] {new QFilter("caltask", "=", 21L)}));
        assertEquals(List.of(603L, 604L), CostAllotDetailHelper.getPkIds(query("pcs_allotdetail", null)));
    }

    @Test
    void voucherIdsAndStatus() {
        List<Long> billIds = List.of(501L, 502L, 503L);
        // Vouchers 701 and 702 belong to bills 501 and 502 and are keyed by voucher id as a
        // string; 503 has none.
        assertEquals(Map.of("701", 501L, "702", 502L), CostAllotBillHelper.getVoucherIdMap(billIds));
        Map<String, String> status = CostAllotBillHelper.getVoucherStatus(billIds);
        assertEquals(Map.of("501", "E", "502", "B"), status);
        // E reads as posted and B as submitted, and the null status of 503 reads as not generated.
        assertEquals("已过账 已提交 未生成", CostAllotBillHelper.getStatusVal(status.get("501")) + " "
            + CostAllotBillHelper.getStatusVal(status.get("502")) + " " + CostAllotBillHelper.getStatusVal(status.get("503")));
        assertEquals(1, CostAllotBillHelper.queryVoucherCount(501L));
        assertEquals(0, CostAllotBillHelper.queryVoucherCount(503L));

        FormView view = new FormView("pcs_allotbill");
        // The map is cached on the view: the voucher added for 503 stays unseen until
        // clearVoucherIdMap, after which three bills are mapped.
        assertEquals(2, CostAllotBillHelper.getVoucherIdRefAllotIdMap(billIds, view).size());
        DynamicObject voucher = new SWCDataServiceHelper("gl_voucher").generateEmptyDynamicObject();
        voucher.set("sourcebillid", 503L);
        ObjectStore.save(voucher);
        assertEquals(2, CostAllotBillHelper.getVoucherIdRefAllotIdMap(billIds, view).size());
        CostAllotBillHelper.clearVoucherIdMap(view);
        assertEquals(3, CostAllotBillHelper.getVoucherIdRefAllotIdMap(billIds, view).size());

        // At first only 502 counts as not submitted to finance; once 501 (list form) and 503
        // (single id) are updated, all three do.
        assertEquals(List.of(502L), CostAllotBillHelper.getUnSubmitFinancePkIds(billIds));
        CostAllotBillHelper.updateFinancingStatus(List.of(501L));
        CostAllotBillHelper.updateFinancingStatus(503L);
        assertEquals(billIds, CostAllotBillHelper.getUnSubmitFinancePkIds(billIds));
    }
}
