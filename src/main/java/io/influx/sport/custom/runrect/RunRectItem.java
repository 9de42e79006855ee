package io.influx.sport.custom.runrect;

import java.io.Serializable;
import java.util.List;

/**
 * One bar of RunRectView: values are its stacked segments from the bottom up, each drawn in the
 * colour of the same index; id orders the bars (IdComparator), label is written under the bar,
 * and tag carries the caller's own object.
 */
public class RunRectItem implements Serializable {

    private long id;
    private String label;
    /**
     * colors and values pair up by index. Both lists are stored as given, not copied.
     */
    private List<Rbg> colors;
    private List<Long> values;
    /**
     * tag must itself be Serializable when the item is serialized, or writeObject throws
     * NotSerializableException.
     */
    private Object tag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<Rbg> getColors() {
        return colors;
    }

    public void setColors(List<Rbg> colors) {
        this.colors = colors;
    }

    public List<Long> getValues() {
        return values;
    }

    public void setValues(List<Long> values) {
        this.values = values;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
