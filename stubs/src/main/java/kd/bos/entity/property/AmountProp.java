// Stand-in for the host platform, written from the project's calls: an amount property.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {

    private String controlPropName;

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }
}
