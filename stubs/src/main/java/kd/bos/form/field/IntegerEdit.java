// Stand-in for the host platform, written from the project's calls: the editor of an integer field.
package kd.bos.form.field;

public class IntegerEdit extends FieldEdit {
}
