/*
 * Handles deletion of cost allocation tasks. It adds AllotTaskDeleteValidator on top of the
 * validators from SWCDataBaseOp and makes sure caltask is loaded. In the transaction it passes the
 * referenced caltask ids to CostAllotDetailHelper.deleteAllotTaskAndDetail.
 */
package kd.swc.pcs.opplugin.web.costallot;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.pcs.business.costallot.CostAllotDetailHelper;
import kd.swc.pcs.opplugin.web.costallot.validator.AllotTaskDeleteValidator;

/**
 * @Description: 成本分摊任务删除操作
 */
public class AllotTaskDeleteOp extends SWCDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // Calling super first keeps the validators that SWCDataBaseOp registers; the delete
        // validator runs in addition to them.
        super.onAddValidators(args);
        args.addValidator(new AllotTaskDeleteValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("caltask");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operatorKey = args.getOperationKey();
        // Only the delete operation key triggers the cleanup; other operations bound to this
        // plugin do nothing here. Ids are read from caltask.id rather than the entity's own id,
        // which is why caltask must be loaded.
        if ("delete".equals(operatorKey)) {
            DynamicObject[] dataEntities = args.getDataEntities();
            List<Long> pkIds = Arrays.stream(dataEntities).map(param -> param.getLong("caltask.id")).collect(Collectors.toList());
            if (!pkIds.isEmpty()) {
                CostAllotDetailHelper.deleteAllotTaskAndDetail(pkIds);
            }
        }
    }

}
