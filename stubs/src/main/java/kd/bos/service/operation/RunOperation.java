// Stand-in for the host platform, written from the project's calls: the host's part of a run. It starts
// the stand-in, loads a data file into the store, runs one operation on records of one entity through
// the operation engine and prints the outcome and every stored record (an entity
// sharing another's table is printed once).
// Arguments: <data file> <entity> <operation key> <record id>...
package kd.bos.service.operation;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataFile;
import kd.bos.orm.ObjectStore;

public final class RunOperation {

    private RunOperation() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: RunOperation <data file> <entity> <operation key> <record id>...");
            System.exit(2);
        }
        try (InputStream in = new FileInputStream(args[0])) {
            DataFile.load(in);
        }
        List<Object> ids = new ArrayList<>();
        for (int i = 3; i < args.length; i++) {
            ids.add(Long.valueOf(args[i]));
        }
        DynamicObject[] records = ObjectStore.load(args[1], ids).toArray(new DynamicObject[0]);
        OperationResult result = new OperationServiceImpl().localInvokeOperation(args[2], records, OperateOption.create());
        System.out.println("result: " + result);
        Set<String> tables = new HashSet<>();
        for (String entity : EntityMetadataCache.getAllEntityNames()) {
            if (tables.add(EntityMetadataCache.getDataEntityType(entity).getTableName().toLowerCase())) {
                for (DynamicObject record : ObjectStore.load(entity, null)) {
                    System.out.println(record);
                }
            }
        }
    }
}
