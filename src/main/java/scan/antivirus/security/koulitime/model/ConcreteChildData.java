/*
 * Child entry of the expandable list with id, name, path, size, icon, selection flags, creation
 * date and download flag, all given to the constructor. After construction only the id, size and
 * selection can change. Loading and expansion always read false, and their setters do nothing.
 */
package scan.antivirus.security.koulitime.model;

import android.graphics.drawable.Drawable;

public class ConcreteChildData extends AbstractExpandableDataProvider.ChildData {
    private int mId;
    private String name;
    private String path;
    private long appSize;
    private Drawable icon;
    private boolean isSelected;
    private boolean isShowSelected;
    private String dateCreated;
    private boolean isDownload;

    /**
     * Argument order differs from the field list: icon precedes name, and appSize precedes path.
     * Swapping selected and showSelected would still compile.
     */
    public ConcreteChildData(int id, Drawable icon, String name, long appSize, String path, boolean selected,boolean showSelected, String dateCreated, boolean isDownload) {
        this.mId = id;
        this.icon = icon;
        this.appSize = appSize;
        this.path = path;
        this.name = name;
        this.isSelected = selected;
        this.isShowSelected = showSelected;
        this.dateCreated = dateCreated;
        this.isDownload = isDownload;
    }

    @Override
    public long getChildId() {
        // Widens the int id to long, so getChildId and getId always report the same number.
        return mId;
    }

    public String getText() {
        return name;
    }

    public long getSize() {
        return appSize;
    }

    public void setSize(long appSize) {
        this.appSize = appSize;
    }

    public String getPath() {
        return path;
    }


    public boolean isLoading() {
        return false;
    }

    public void setLoading(boolean loading) {

    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * isShowSelected has no setter, so whether a selection control is shown stays fixed while the
     * selection itself can toggle.
     */
    public void setSelected(boolean select) {
        this.isSelected = select;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public boolean isShowSelected() { return this.isShowSelected; }

    public String getDateCreated() {
        return this.dateCreated;
    }

    public void setChildId(int id) {
        mId = id;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void setExpand(boolean expand) {

    }

    public boolean isDownload() { return this.isDownload; }

    @Override
    public boolean isExpand() {
        return false;
    }
}
