// Stand-in for the host platform, written from the project's calls: a progress bar.
package kd.bos.form.control;

public class ProgressBar extends Control {

    private int percent;
    private boolean stopped;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        stopped = true;
    }
}
