/*
 * Drives the progress dialog of a cost allocation run. It reads a CostAllocationProgressInfo from
 * the "pcs" app cache, under a key built from the dialog's caltaskid parameter, and turns its
 * total, finished and failed counts into a percentage and a label. It also switches the state
 * image and the action buttons. setShowProgressInfo sets up the dialog, and setCostProgressDetail
 * handles each ProgressEvent, stopping the bar once the cached status is 2. The page cache value
 * "1" under btn_termination is shared state that overrides the label text and the button set.
 */
package kd.swc.pcs.business.costcommon;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.list.IListView;
import kd.swc.hsbp.business.costallocation.entity.CostAllocationProgressInfo;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Description 核算进度条公共方法
 */
public class CostProgressCommonHelper {

    /**
     * 修改进度条文案
     */
    public static void updateTerminationContent(IFormView view) {
        // Loads the localized "terminated" text and sets it on the content label; updateView then
        // sends only that control to the client.
        String content = ResManager.loadKDString("已终止", "CostProgressCommonHelper_1",
                "swc-pcs-business");
        Label contentLabel = view.getControl("contentlabel");
        contentLabel.setText(content);
        view.updateView("contentlabel");
    }

    /**
     * 修改进度条图片-终止
     */
    public static void updateTerminationImage(IFormView view) {
        // Swaps the stateimage picture for the termination image and refreshes only that control.
        Image img = view.getControl("stateimage");
        img.setUrl("/images/pc/emotion/fkjg_sczd_168_96.png");
        view.updateView("stateimage");
    }

    /**
     * 修改进度条图片-完毕
     */
    public static void updateSuccessImage(IFormView view){
        Image img = view.getControl("stateimage");
        img.setUrl("/images/pc/emotion/rcgyy_succes_168_96.png");
        view.updateView("stateimage");
    }

    /**
     * 设置进度和文案
     */
    public static void setProgressAndContent(ProgressEvent progressEvent, CostAllocationProgressInfo progress, IFormView view) {
        int total = progress.getTotal();
        int finishCount = progress.getFinish();
        int failCount = progress.getFail();
        // Example: total 100 with 40 finished and 5 failed gives 40, and the label is built from
        // that same percentage.
        int percentage = getPercent(total,finishCount,failCount);
        progressEvent.setProgress(percentage);
        // The termination flag is read again on every call, so a termination between ticks changes
        // the label on the next tick.
        String termination = view.getPageCache().get("btn_termination");
        String content = getContent(percentage,termination);
        Label contentLabel = view.getControl("contentlabel");
        contentLabel.setText(content);
    }

    /**
     * 刷新父界面
     */
    public static void refreshParentView(IFormView view){
        // The parentPageId custom parameter is tried first, then the direct parent view's id; if
        // neither gives a view, nothing is refreshed.
        String parentPageId = (String) view.getFormShowParameter().getCustomParam("parentPageId");
        if(SWCStringUtils.isEmpty(parentPageId)){
            IFormView parentView = view.getParentView();
            if(parentView != null) {
                parentPageId = parentView.getPageId();
            }
        }
        IFormView parentView = view.getView(parentPageId);
        if(parentView != null) {
            parentView.invokeOperation("refresh");
            // sendFormAction pushes the refresh queued on the parent view to the client.
            view.sendFormAction(parentView);
        }
    }

    /**
     * 展示详情页
     */
    public static void openGenerateResult(String content, CostAllocationProgressInfo progress, IFormView view) {
        List<String> failList = progress.getFailList();
        // With no failures only the buttons change; otherwise a result form lists the failed items
        // with the total, success and fail counts.
        if (SWCListUtils.isEmpty(failList)) {
            // 都成功,设置按钮显隐
            CostProgressCommonHelper.setButtonVisible(view);
        } else {
            int total = progress.getTotal();
            String message = ResManager.loadKDString("共{0}个薪资档案，{1}个生成成功，{2}个生成失败。", "CostProgressCommonHelper_2",
                    "swc-pcs-business", total, progress.getSuccess(), progress.getFail());
            FormShowParameter parameters = SWCShowFormServiceHelper.getOperationResultParameter(content, message, failList);
            view.showForm(parameters);
            view.sendFormAction(view.getParentView());
        }
    }

    /**
     * 设置进度条默认
     */
    public static void setShowProgressInfo(String cacheKey,
                                           String progressBarKey,
                                           IFormView view) {

        // 获取进度条进度
        String calTaskId = (String)view.getFormShowParameter().getCustomParam("caltaskid");
        // cacheKey is a String.format pattern filled with the caltaskid parameter; with nothing
        // cached, the dialog keeps its default state.
        CostAllocationProgressInfo progressInfo = SWCAppCache.get("pcs")
                .get(String.format(cacheKey, calTaskId), CostAllocationProgressInfo.class);
        if (progressInfo == null) {
            return;
        }

        int status = progressInfo.getStatus();
        // Status 2 shows the closing buttons and fills the bar; any other status keeps minimize
        // and terminate visible and hides the result, record and close buttons.
        if(status == 2) {
            CostProgressCommonHelper.setButtonVisible(view);
            ProgressBar progressBar = view.getControl(progressBarKey);
            progressBar.setPercent(100);
        } else {
            view.setVisible(Boolean.TRUE, new String[]{"btn_min", "btn_termination"});
            view.setVisible(Boolean.FALSE, new String[]{"btn_viewrecord", "btn_viewresult", "btn_close"});
        }

        int total = progressInfo.getTotal();
        int finishCount = progressInfo.getFinish();
        int failCount = progressInfo.getFail();
        int percentage = getPercent(total,finishCount,failCount);

        // The success image depends only on the counts, so it is set whenever finished plus failed
        // equals total, even before status is 2.
        if (percentage == 100){
            updateSuccessImage(view);
        }
        String termination = view.getPageCache().get("btn_termination");
        String content = getContent(percentage,termination);
        Label contentLabel = view.getControl("contentlabel");
        contentLabel.setText(content);
    }

    /**
     * 设置动作按钮
     */
    public static void setButtonVisible(IFormView view) {

        // A terminated run shows only the close button.
        String termination = view.getPageCache().get("btn_termination");
        if ("1".equals(termination)) {
            view.setVisible(Boolean.TRUE, new String[]{"btn_close"});
            view.setVisible(Boolean.FALSE,
                    new String[]{"btn_min", "btn_termination", "btn_viewresult", "btn_viewrecord"});
        } else {
            // The parent view is cast to a list view, so the dialog must be opened from a list;
            // its bill form id picks the result buttons, and any other form id only hides close.
            IListView listView = (IListView)view.getParentView();
            String billFormId = listView.getBillFormId();

            if ("pcs_costallocation".equals(billFormId) || "pcs_allottask".equals(billFormId)) {
                // 最小化和终止
                view.setVisible(Boolean.FALSE, new String[]{"btn_min", "btn_termination"});
                // 查看结果和查看记录
                view.setVisible(Boolean.TRUE, new String[]{"btn_viewresult", "btn_viewrecord"});
            } else if ("pcs_costsetuprst".equals(billFormId) || "pcs_allotdetail".equals(billFormId)) {
                // 最小化和终止和查看结果
                view.setVisible(Boolean.FALSE, new String[]{"btn_min", "btn_termination", "btn_viewresult"});
                // 查看记录
                view.setVisible(Boolean.TRUE, new String[]{"btn_viewrecord"});
            }
            // 关闭
            view.setVisible(Boolean.FALSE, new String[]{"btn_close"});
        }
    }

    /**
     * 设置进度条详情
     */
    public static void setCostProgressDetail(String cacheKey, String message,
                                             ProgressEvent progressEvent, IFormView view) {

        String calTaskId = (String)view.getFormShowParameter().getCustomParam("caltaskid");
        CostAllocationProgressInfo progress = SWCAppCache.get("pcs").
                get(String.format(cacheKey, calTaskId), CostAllocationProgressInfo.class);
        if (progress == null) {
            // Missing progress stops the bar instead of leaving it running.
            stopProgress(progressEvent);
            return;
        }

        // The percentage and label are set before the status check, so the last tick shows the
        // final value before the bar stops and the results open.
        setProgressAndContent(progressEvent,progress,view);

        int status = progress.getStatus();
        if (status == 2) {
            stopProgress(progressEvent);
            openGenerateResult(message , progress , view);
            updateSuccessImage(view);
        }
    }

    /**
     * 获取进度条文案
     */
    public static String getContent(int percentage, String termination){
        String content;
        // Example: 100 gives the completed text and 42 the in-progress text with 42%; a "1"
        // termination flag replaces either one.
        if(percentage == 100){
            content = ResManager.loadKDString("已完成({0}%)","CostProgressCommonHelper_3","swc-pcs-business",percentage);
        }else{
            content = ResManager.loadKDString("正在生成({0}%)","CostProgressCommonHelper_4","swc-pcs-business",percentage);
        }

        if("1".equals(termination)) {
            content = ResManager.loadKDString("已终止","CostProgressCommonHelper_1","swc-pcs-business",percentage);
        }
        return content;
    }

    /**
     * 获取进度条百分比
     */
    public static int getPercent(int total, int finishCount, int failCount) {
        int percentage = 0;
        // Only finished items drive the ratio, which is rounded down to two decimals: 3 of 7 gives
        // 0.42, so 42.
        if (total > 0) {
            percentage = new BigDecimal(String.valueOf(finishCount))
                    .divide(new BigDecimal(String.valueOf(total)), 2, BigDecimal.ROUND_DOWN)
                    .multiply(new BigDecimal("100"))
                    .intValue();
        }
        // Example: total 10 with 7 finished and 3 failed is forced to 100; the same happens when
        // all three counts are 0.
        int finishTotal = finishCount + failCount;
        if (finishTotal == total) {
            percentage = 100;
        }
        return percentage;
    }
    /**
     * 停止Progress
     * @param progressEvent
     */
    public static void stopProgress(ProgressEvent progressEvent){
        // Casts the event source to the ProgressBar that fired it and stops its updates.
        ProgressBar bar= (ProgressBar)progressEvent.getSource();
        bar.stop();
    }
}
