/*
 * Contract for a two-level group/child list source. It covers counts, positional lookup of groups
 * and children, moving and removing entries, undoing the last removal, and adding a group with its
 * children. Groups and children share BaseData, which carries id, text, size, path, icon, date and
 * selection, expansion, loading and download state, so one adapter can read either kind of row the
 * same way.
 */
package scan.antivirus.security.koulitime.model;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class AbstractExpandableDataProvider {

    /**
     * Setters for loading and expansion are part of the contract even where an implementation
     * ignores them, as ConcreteChildData's do.
     */
    public static abstract class BaseData {

        public abstract int getId();

        public abstract boolean isSelected();

        public abstract boolean isShowSelected();

        public abstract void setSelected(boolean selected);

        public abstract String getText();

        public abstract long getSize();

        public abstract void setSize(long size);

        public abstract String getPath();

        public abstract void setLoading(boolean loading);

        public abstract Drawable getIcon();

        public abstract boolean isExpand();

        public abstract boolean isLoading();

        public abstract void setExpand(boolean expand);

        public abstract String getDateCreated();

        public abstract boolean isDownload();
    }

    public static abstract class GroupData extends BaseData {

        /**
         * Group and child types differ only in this long id, which sits beside the int getId
         * inherited from BaseData.
         */
        public abstract long getGroupId();
    }

    public static abstract class ChildData extends BaseData {

        public abstract long getChildId();
    }


    public abstract int getCountGroupItem();

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract GroupData getGroupItem(int groupPosition);

    public abstract ChildData getChildItem(int groupPosition, int childPosition);

    public abstract void moveGroupItem(int fromGroupPosition, int toGroupPosition);

    public abstract void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    public abstract void removeGroupItem(int groupPosition);

    public abstract void removeChildItem(int groupPosition, int childPosition);

    public abstract long undoLastRemoval();

    public abstract List<ChildData> getDataChilds(int position);

    /**
     * Takes the concrete group class rather than GroupData, so callers must build a
     * ConcreteGroupData to add a group.
     */
    public abstract void addItem(ConcreteGroupData itemGroup, List<ChildData> listItemChild);
}
