// Stand-in for the host platform, written from the project's calls: the tick of a progress bar.
package kd.bos.form.control.events;

public class ProgressEvent {

    private final Object source;
    private int progress;

    public ProgressEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
