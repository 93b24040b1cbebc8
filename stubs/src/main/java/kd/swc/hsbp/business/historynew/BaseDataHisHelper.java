// Stand-in for the sibling module, written from the project's calls: versioned (history) base data.
package kd.swc.hsbp.business.historynew;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class BaseDataHisHelper {

    /** Narrows the filter, in place, to current versions. */
    public static void addHisCurrFilter(QFilter filter) {
        filter.and(new QFilter("iscurrentversion", "=", true));
    }

    /** Whether the form shows a history version: its custom parameter "ishispage" is true. */
    public static boolean isHisPage(IFormView view) {
        Object value = view.getFormShowParameter().getCustomParam("ishispage");
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }
}
