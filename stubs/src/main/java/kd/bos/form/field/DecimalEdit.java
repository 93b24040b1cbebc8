// Stand-in for the host platform, written from the project's calls: the editor of a decimal field.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
