// Stand-in for the sibling module, written from the project's calls: salary parameters by key, read
// from the store (hsbs_salaryparam: number = key, value = the parameter map as JSON); none set gives an empty map.
package kd.swc.hsbp.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class SWCSalaryParameterServiceHelper {

    public static Map<String, Object> getSalaryParam(String key) {
        DynamicObject param = new SWCDataServiceHelper("hsbs_salaryparam").queryOne("value",
            new QFilter[] {new QFilter("number", "=", key)});
        return param == null ? new HashMap<>() : JSON.parseObject(param.getString("value"));
    }
}
