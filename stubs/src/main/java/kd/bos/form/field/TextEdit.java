// Stand-in for the host platform, written from the project's calls: the editor of a text field.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
