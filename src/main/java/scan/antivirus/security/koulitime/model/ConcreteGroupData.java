package scan.antivirus.security.koulitime.model;

import android.graphics.drawable.Drawable;

/**
 * Group row of the cleaner list: a title with the total size of its children, a select switch,
 * an expand flag and a loading flag that stays on until the group's scan has reported.
 */
public class ConcreteGroupData extends AbstractExpandableDataProvider.GroupData {
    private int mId;
    private Drawable icon;
    private String name;
    private long size;
    private boolean isSelected;
    private boolean isShowSelected;
    private boolean isExpand;
    private boolean isLoading;

    public ConcreteGroupData(int id, Drawable icon, String name, long size, boolean selected, boolean showSelected, boolean expand, boolean loading) {
        this.mId = id;
        this.icon = icon;
        this.name = name;
        this.size = size;
        this.isSelected = selected;
        this.isShowSelected = showSelected;
        this.isExpand = expand;
        this.isLoading = loading;
    }

    @Override
    public long getGroupId() {
        return mId;
    }

    @Override
    public int getId() {
        return mId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isShowSelected() {
        return isShowSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public String getText() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        // A group stands for several files and has no path of its own.
        return null;
    }

    public void setLoading(boolean loading) {
        this.isLoading = loading;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setExpand(boolean expand) {
        this.isExpand = expand;
    }

    public String getDateCreated() {
        return null;
    }

    public boolean isDownload() {
        return false;
    }
}
