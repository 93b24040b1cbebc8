/*
 * Holds two static lookup tables that are filled once at class load. One picks the field-building
 * strategy for a value type code; the other turns a display property code into a property list.
 * The getters return the maps themselves, so any change made through them is seen by every caller.
 */
package kd.swc.pcs.business.costcfg.strategy.constants;

import java.util.HashMap;
import java.util.Map;

import kd.swc.pcs.business.costcfg.strategy.CreateFieldApStrategy;
import kd.swc.pcs.business.costcfg.strategy.impl.BaseDataCreateFieldApStrategyImpl;
import kd.swc.pcs.business.costcfg.strategy.impl.TextCreateFieldApStrategyImpl;

public class StrategyConstants {

    private static Map<String, CreateFieldApStrategy> CREATEFIELDAPSTRATEGY_MAP = new HashMap<>(16);
    private static Map<String , String> DISPLAYPROP_MAP;


    static {
        CREATEFIELDAPSTRATEGY_MAP.put(CreateFieldApStrategy.TYPE_BASEDATA, new BaseDataCreateFieldApStrategyImpl());
        CREATEFIELDAPSTRATEGY_MAP.put(CreateFieldApStrategy.TYPE_OTHER,    new TextCreateFieldApStrategyImpl());
        // Assist type reuses the base data strategy, so codes 1 and 2 build the same kind of
        // field.
        CREATEFIELDAPSTRATEGY_MAP.put(CreateFieldApStrategy.TYPE_ASSIST,   new BaseDataCreateFieldApStrategyImpl());

        DISPLAYPROP_MAP = new HashMap<>(16);
        DISPLAYPROP_MAP.put("1","number");
        DISPLAYPROP_MAP.put("2","name");
        DISPLAYPROP_MAP.put("3","number,name");
    }

    public static Map<String, CreateFieldApStrategy> getCreateFieldApStrategyMap() {
        return CREATEFIELDAPSTRATEGY_MAP;
    }

    public static Map<String, String> getDisplayPropMap() {
        return DISPLAYPROP_MAP;
    }

    private StrategyConstants(){

    }
}
