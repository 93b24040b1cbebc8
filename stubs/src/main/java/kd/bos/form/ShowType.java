// Stand-in for the host platform, written from the project's calls: how a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal,
    MainNewTabPage
}
