package scan.antivirus.security.koulitime.adapter;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.ArrayList;
import java.util.List;

import scan.antivirus.security.koulitime.model.AbstractExpandableDataProvider;
import scan.antivirus.security.koulitime.model.ConcreteGroupData;

/**
 * Groups of the cleaner list, each with its list of children. The child lists given to addItem are
 * kept as they are, not copied, so children added to them later show up here.
 */
public class CleanDataProvider extends AbstractExpandableDataProvider {

    private List<GroupData> groups = new ArrayList<>();
    private List<List<ChildData>> children = new ArrayList<>();

    // The last removal, kept for undoLastRemoval; a group removal holds its children too.
    private GroupData lastRemovedGroup;
    private List<ChildData> lastRemovedGroupChildren;
    private int lastRemovedGroupPosition = -1;
    private ChildData lastRemovedChild;
    private GroupData lastRemovedChildGroup;
    private int lastRemovedChildPosition = -1;

    @Override
    public int getCountGroupItem() {
        return groups.size();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public GroupData getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ChildData getChildItem(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public void moveGroupItem(int fromGroupPosition, int toGroupPosition) {
        groups.add(toGroupPosition, groups.remove(fromGroupPosition));
        children.add(toGroupPosition, children.remove(fromGroupPosition));
    }

    @Override
    public void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        children.get(toGroupPosition).add(toChildPosition, children.get(fromGroupPosition).remove(fromChildPosition));
    }

    @Override
    public void removeGroupItem(int groupPosition) {
        lastRemovedChild = null;
        lastRemovedGroupPosition = groupPosition;
        lastRemovedGroup = groups.remove(groupPosition);
        lastRemovedGroupChildren = children.remove(groupPosition);
    }

    @Override
    public void removeChildItem(int groupPosition, int childPosition) {
        lastRemovedGroup = null;
        lastRemovedChildGroup = groups.get(groupPosition);
        lastRemovedChildPosition = childPosition;
        lastRemovedChild = children.get(groupPosition).remove(childPosition);
    }

    /**
     * Puts the last removed group or child back where it was and returns its packed position, or
     * NO_EXPANDABLE_POSITION when there is nothing to restore.
     */
    @Override
    public long undoLastRemoval() {
        if (lastRemovedGroup != null) {
            groups.add(lastRemovedGroupPosition, lastRemovedGroup);
            children.add(lastRemovedGroupPosition, lastRemovedGroupChildren);
            lastRemovedGroup = null;
            return RecyclerViewExpandableItemManager.getPackedPositionForGroup(lastRemovedGroupPosition);
        }
        if (lastRemovedChild != null) {
            // The group is found again by identity, as groups may have moved since.
            int groupPosition = groups.indexOf(lastRemovedChildGroup);
            children.get(groupPosition).add(lastRemovedChildPosition, lastRemovedChild);
            lastRemovedChild = null;
            return RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, lastRemovedChildPosition);
        }
        return RecyclerViewExpandableItemManager.NO_EXPANDABLE_POSITION;
    }

    @Override
    public List<ChildData> getDataChilds(int position) {
        return children.get(position);
    }

    @Override
    public void addItem(ConcreteGroupData itemGroup, List<ChildData> listItemChild) {
        groups.add(itemGroup);
        children.add(listItemChild);
    }
}
