// Stand-in for the host platform, written from the project's calls: the fields an op plug-in asks to
// have loaded (the stand-in loads every field anyway).
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
