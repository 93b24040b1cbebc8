// Stand-in for the host platform, written from the project's calls: the buttons of a confirmation.
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel
}
