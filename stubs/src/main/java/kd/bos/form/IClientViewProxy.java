// Stand-in for the host platform, written from the project's calls: the channel that sends actions (such as "download") to the browser.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object param);
}
