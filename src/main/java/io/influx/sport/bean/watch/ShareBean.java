package io.influx.sport.bean.watch;

/**
 * One day's figures for the share page; NetWorkApi.share turns the fields into JSON.
 */
public class ShareBean {

    /**
     * Every figure is kept as text, so the caller formats numbers before setting them. The class
     * has setters only.
     */
    private String date;
    private String steps;
    private String calory;
    private String distance;
    private String progress;

    public void setDate(String date) {
        this.date = date;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public void setCalory(String calory) {
        this.calory = calory;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
