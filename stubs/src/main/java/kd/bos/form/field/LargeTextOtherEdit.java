// Stand-in for the host platform, written from the project's calls: the editor of a large-text field.
package kd.bos.form.field;

public class LargeTextOtherEdit extends FieldEdit {
}
