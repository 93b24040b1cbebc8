// Stand-in for the host platform, written from the project's calls: the editor of an amount field.
package kd.bos.form.field;

public class AmountEdit extends FieldEdit {
}
