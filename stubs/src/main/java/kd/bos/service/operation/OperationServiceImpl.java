// Stand-in for the host platform, written from the project's calls: the operation engine. It creates
// the op plug-ins the entity's schema binds to the operation, runs their steps and validators, does
// the operation's own work in a transaction and reports the outcome. Entities a validator refused are
// left out of the work.
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.ObjectStore;

/**
 * Runs one operation over records of one entity. For every key but save, the records are first
 * reloaded from the store by id, keeping a passed record whose id is not found. The plug-ins the
 * type names for the key are built with their no-argument constructors and get onPreparePropertys,
 * then onAddValidators, and each validator then checks all the records together. Records with an
 * error are dropped, and the result is marked failed with the first error's message even when
 * other records go on; if none remain, the run stops there. The remaining records get the before
 * step, then the begin step, the work and the end step inside one transaction. A runtime exception
 * there rolls back and returns without ids or the after step; otherwise their ids are recorded and
 * the after step runs. The work deletes by Long id, stamps and stores on save, sets status B on
 * submit or enable 1 on enable when that field exists, and skips any other key.
 */
public class OperationServiceImpl {

    /** Status values the operations other than save and delete set, by operation. */
    private static final Map<String, String[]> STATUS = new HashMap<>();

    static {
        STATUS.put("submit", new String[] {"status", "B"});
        STATUS.put("enable", new String[] {"enable", "1"});
    }

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if (dataEntities == null || dataEntities.length == 0) {
            return result;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(dataEntities[0].getDataEntityType().getName());
        DynamicObject[] entities = "save".equals(operationKey) ? dataEntities : reload(type, dataEntities);
        List<AbstractOperationServicePlugIn> plugins = createPlugins(type, operationKey, option);
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.onPreparePropertys(prepare);
        }
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.onAddValidators(validators);
        }
        ExtendedDataEntity[] extended = new ExtendedDataEntity[entities.length];
        for (int i = 0; i < entities.length; i++) {
            extended[i] = new ExtendedDataEntity(entities[i], i);
        }
        ValidateContext context = new ValidateContext();
        for (AbstractValidator validator : validators.getValidators()) {
            validator.initialize(extended, option, context, type.getName(), operationKey);
            validator.validate();
        }
        Set<Integer> refused = new HashSet<>();
        for (ValidateResult error : context.getValidateResults().getValidateErrors()) {
            refused.add(error.getDataEntityIndex());
            result.getAllErrorOrValidateInfo().add(error);
        }
        List<DynamicObject> passed = new ArrayList<>();
        for (int i = 0; i < entities.length; i++) {
            if (!refused.contains(i)) {
                passed.add(entities[i]);
            }
        }
        if (!refused.isEmpty()) {
            result.setSuccess(false);
            result.setMessage(context.getValidateResults().getValidateErrors().get(0).getMessage());
        }
        if (passed.isEmpty()) {
            return result;
        }
        DynamicObject[] work = passed.toArray(new DynamicObject[0]);
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(operationKey, work));
        }
        TXHandle tx = TX.required();
        try {
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, work));
            }
            execute(type, operationKey, work);
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.endOperationTransaction(new EndOperationTransactionArgs(operationKey, work));
            }
        } catch (RuntimeException e) {
            tx.markRollback();
            result.setSuccess(false);
            result.setMessage(String.valueOf(e.getMessage()));
            return result;
        } finally {
            tx.close();
        }
        for (DynamicObject entity : work) {
            result.getSuccessPkIds().add(entity.getPkValue());
        }
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, work));
        }
        return result;
    }

    private static DynamicObject[] reload(MainEntityType type, DynamicObject[] dataEntities) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {
            ids.add(dataEntity.getPkValue());
        }
        Map<Object, DynamicObject> stored = new HashMap<>();
        for (DynamicObject record : ObjectStore.load(type.getName(), ids)) {
            stored.put(record.getPkValue(), record);
        }
        DynamicObject[] entities = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            entities[i] = stored.getOrDefault(dataEntities[i].getPkValue(), dataEntities[i]);
        }
        return entities;
    }

    private static List<AbstractOperationServicePlugIn> createPlugins(MainEntityType type, String operationKey,
        OperateOption option) {
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String className : type.getOperationPlugins(operationKey)) {
            try {
                Class<?> pluginClass = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
                AbstractOperationServicePlugIn plugin =
                    (AbstractOperationServicePlugIn) pluginClass.getDeclaredConstructor().newInstance();
                plugin.setOption(option);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create op plug-in " + className, e);
            }
        }
        return plugins;
    }

    /** The operation's own work: save stores, delete deletes, the others set their status field. */
    private static void execute(MainEntityType type, String operationKey, DynamicObject[] entities) {
        if ("delete".equals(operationKey)) {
            List<Long> ids = new ArrayList<>();
            for (DynamicObject entity : entities) {
                ids.add((Long) entity.getPkValue());
            }
            ObjectStore.delete(type.getName(), ids);
            return;
        }
        String[] status = STATUS.get(operationKey);
        for (DynamicObject entity : entities) {
            if ("save".equals(operationKey)) {
                stamp(entity);
            } else if (status != null && has(entity.getDataEntityType(), status[0])) {
                entity.set(status[0], status[1]);
            } else {
                continue;
            }
            ObjectStore.save(entity);
        }
    }

    /** Sets what a save keeps: creator and time of a new record (a new record of a versioned entity is its
     * current version), modifier and time, the first status. */
    private static void stamp(DynamicObject entity) {
        DynamicObjectType type = entity.getDataEntityType();
        Date now = new Date();
        long userId = RequestContext.get().getCurrUserId();
        if (has(type, "creator") && entity.get("creator") == null) {
            entity.set("creator", userId);
        }
        if (has(type, "createtime") && entity.get("createtime") == null) {
            entity.set("createtime", now);
        }
        if (has(type, "iscurrentversion") && Long.valueOf(0L).equals(entity.getPkValue())) {
            entity.set("iscurrentversion", true);
        }
        if (has(type, "modifier")) {
            entity.set("modifier", userId);
        }
        if (has(type, "modifytime")) {
            entity.set("modifytime", now);
        }
        if (has(type, "status") && (entity.get("status") == null || entity.getString("status").isEmpty())) {
            entity.set("status", "A");
        }
    }

    private static boolean has(DynamicObjectType type, String name) {
        return type.getProperty(name) != null;
    }
}
