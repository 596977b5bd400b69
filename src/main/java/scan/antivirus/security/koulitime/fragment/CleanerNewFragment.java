/*
 * Shows an expandable list of four groups of cleanable data, system cache (0), APK files (1),
 * unused APK files (2) and downloads (3), and removes what the user selects; every method
 * addresses the groups by these fixed positions. Background scans are chained: setupRecyclerView
 * starts the cache scan, its result starts the APK scan, and that starts the download scan. Each
 * result fills its groups and clears their loading flags. Selection toggles recompute
 * selectedSize, which drives the clean button. Cleaning runs the cache-clean task when group 0 is
 * selected and deletes the selected files of groups 1 and 2 while a rotation animation plays. The
 * view fields are assigned by the subclass CleanerNewFragment_ before setupData runs.
 */
package scan.antivirus.security.koulitime.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.adapter.CleanAdapter;
import scan.antivirus.security.koulitime.adapter.CleanDataProvider;
import scan.antivirus.security.koulitime.asynctasks.OnActionListener;
import scan.antivirus.security.koulitime.asynctasks.ScanApkFiles;
import scan.antivirus.security.koulitime.asynctasks.ScanDownLoadFiles;
import scan.antivirus.security.koulitime.asynctasks.TaskCleanCache;
import scan.antivirus.security.koulitime.asynctasks.TaskScanCache;
import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.base.BaseFragment;
import scan.antivirus.security.koulitime.model.AbstractExpandableDataProvider;
import scan.antivirus.security.koulitime.model.AppsListItem;
import scan.antivirus.security.koulitime.model.ConcreteChildData;
import scan.antivirus.security.koulitime.model.ConcreteGroupData;
import scan.antivirus.security.koulitime.ui.CleanerActivity_;
import scan.antivirus.security.koulitime.ui.DownloadedFilesActivity_;
import scan.antivirus.security.koulitime.utils.Utils;

public class CleanerNewFragment extends BaseFragment {



    private static final String TAG = CleanerNewFragment.class.getSimpleName();
    /**
     * One formatter shared by all instances for the date shown beside each APK, in year/month/day
     * hour:minute form.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");


    /**
     * Created anew by each setupRecyclerView call; group positions 0 to 3 follow the order in
     * which setupData adds the groups.
     */
    private AbstractExpandableDataProvider dataProvider;
    private CleanAdapter adapter;


    /**
     * Package-private so CleanerNewFragment_ can assign this and the other views; they stay null
     * until its onViewChanged runs.
     */
    RecyclerView recyclerView;

    Button cleanButton;

    ImageView cleanIcon;

    ImageView animatedIcon;

    LinearLayout cleanLayout;

    TextView clickableText;

    ImageView statusIcon;

    /**
     * Initial child lists handed to the provider for groups 0 to 3 in setupData.
     */
    private List<AbstractExpandableDataProvider.ChildData> cacheChildren = new ArrayList<>();
    private List<AbstractExpandableDataProvider.ChildData> apkFileChildren = new ArrayList<>();
    private List<AbstractExpandableDataProvider.ChildData> unusedApkChildren = new ArrayList<>();
    private List<AbstractExpandableDataProvider.ChildData> downloadChildren = new ArrayList<>();

    /**
     * The tasks are kept so the start methods can avoid relaunching a running scan and
     * onDestroyView can cancel them.
     */
    private ScanDownLoadFiles downloadScanTask;
    private ScanApkFiles apkScanTask;
    private TaskScanCache cacheScanTask;
    private TaskCleanCache cacheCleanTask;

    /**
     * Bytes that the clean button offers to remove; updateSelectedSize decides what counts.
     */
    private long selectedSize;
    /**
     * Set when the downloads screen is opened, so that onResume rescans the file groups when this
     * screen comes back.
     */
    private boolean needsRefresh;

    public CleanerNewFragment() {
        // Required empty public constructor
    }


    /**
     * Must run after the views are assigned, since setSelectedSize uses cleanButton and
     * setupRecyclerView uses the recycler. The cache scan started inside setupRecyclerView
     * delivers its result on the main thread only after this method returns, so group 0 already
     * exists when that result is added to it.
     */
    void setupData() {
        setSelectedSize(0);
        setupRecyclerView();
        // create group items
        dataProvider.addItem(new ConcreteGroupData(0, null, getString(R.string.system_cache), 0L, true, true, false, true), cacheChildren);

        dataProvider.addItem(new ConcreteGroupData(1, null, getString(R.string.apk_files), 0L, false, true, false, true), apkFileChildren);

        dataProvider.addItem(new ConcreteGroupData(2, null, getString(R.string.unused_apk_files), 0L, false, true, false, true), unusedApkChildren);

        dataProvider.addItem(new ConcreteGroupData(3, null, getString(R.string.download), 0L, false, false, false, true), downloadChildren);
        adapter.notifyDataSetChanged();

    }
    private void setupRecyclerView() {
        // Both listeners flip the group's expand flag; they run only after the list is attached,
        // by which time dataProvider has been assigned below.
        final RecyclerViewExpandableItemManager expMgr = new RecyclerViewExpandableItemManager(null);
        expMgr.setOnGroupExpandListener(new RecyclerViewExpandableItemManager.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
                boolean isExpand = dataProvider.getGroupItem(groupPosition).isExpand();
                dataProvider.getGroupItem(groupPosition).setExpand(!isExpand);
                adapter.notifyDataSetChanged();
            }
        });
        expMgr.setOnGroupCollapseListener(new RecyclerViewExpandableItemManager.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
                boolean isExpand = dataProvider.getGroupItem(groupPosition).isExpand();
                dataProvider.getGroupItem(groupPosition).setExpand(!isExpand);
                adapter.notifyDataSetChanged();
            }
        });

        dataProvider = new CleanDataProvider();
        adapter = new CleanAdapter(getActivity(), dataProvider, new CleanAdapter.OnHandleItemClickListener() {
            @Override
            public void onChildClick(int groupPosition, int childPosition) {
                boolean isSelected = dataProvider.getChildItem(groupPosition, childPosition).isSelected();
                dataProvider.getChildItem(groupPosition, childPosition).setSelected(!isSelected);
                adapter.notifyDataSetChanged();
                updateSelectedSize();
            }

            @Override
            public void onGroupClick(int groupPosition) {
                // The group's new state is copied to every child, so one group click selects or
                // clears the whole group.
                boolean isSelected = dataProvider.getGroupItem(groupPosition).isSelected();
                dataProvider.getGroupItem(groupPosition).setSelected(!isSelected);
                for (int i = 0; i < dataProvider.getDataChilds(groupPosition).size(); i++) {
                    dataProvider.getDataChilds(groupPosition).get(i).setSelected(!isSelected);
                }
                adapter.notifyDataSetChanged();
                updateSelectedSize();
            }

            @Override
            public void onDownloadClick(int groupPosition) {
                // Makes onResume rescan the APK and download groups when the user comes back.
                needsRefresh = true;
                DownloadedFilesActivity_.intentBuilder(getActivity()).start();
            }
        });

        RecyclerView.Adapter wrappedAdapter = expMgr.createWrappedAdapter(adapter);

        GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(false);
        expMgr.attachRecyclerView(recyclerView);

        // Starts the scan chain before setupData adds the groups; setupData's note explains why
        // that order works.
        startCacheScan();

    }

    // The last group (downloads) is excluded from the selected size
    private void updateSelectedSize(){
        selectedSize = 0;
        int count = dataProvider.getCountGroupItem();
        for(int i = 0; i < count -1; i++){
            // Group 0 counts its whole size when it is selected, because the cache clean ignores
            // child selection; groups 1 and 2 sum only their selected children. Example: a
            // selected 50000-byte cache group plus one selected 2000000-byte APK gives 2050000.
            if(i == 0 ){
                if(dataProvider.getGroupItem(i).isSelected()){
                    selectedSize = dataProvider.getGroupItem(i).getSize();
                }
            }else{
                int children = dataProvider.getDataChilds(i).size();
                for(int j = 0; j < children; j++){
                    if(dataProvider.getChildItem(i, j).isSelected()){
                        selectedSize = selectedSize + dataProvider.getChildItem(i, j).getSize();
                    }
                }
            }
        }
        setSelectedSize(selectedSize);
    }

    private void startCacheScan(){
        // Start and progress reports are ignored; only the final list is used.
        cacheScanTask = new TaskScanCache(getActivity(), new OnActionListener() {
            @Override
            public void onStart(Context context) {

            }

            @Override
            public void onProgress(Context context, int progress, int total) {}

            @Override
            public void onResult(Context context, List<AppsListItem> results) {
                // A failed scan (null) lists no caches; the file scans still follow.
                int count = results == null ? 0 : results.size();
                long size = 0;
                for(int i =0; i < count; i++){
                    AppsListItem item = results.get(i);
                    size += item.getCacheSize();
                    // Child ids are positions in the result list, and the group size set below is
                    // the sum of these children's cache sizes.
                    dataProvider.getDataChilds(0).add(new ConcreteChildData(i, item.getIcon(), item.getApplicationName(), item.getCacheSize(), "", false, false, "", false));
                }
                dataProvider.getGroupItem(0).setSize(size);
                dataProvider.getGroupItem(0).setLoading(false);
                adapter.notifyDataSetChanged();
                // The APK scan starts only after cache results arrive, so a cancelled cache scan
                // never reaches it.
                startApkScan();
            }

            @Override
            public void onCancel(Context context) {

            }

            @Override
            public void onFinished(Context context, boolean result) {

            }
        });

        cacheScanTask.execute();
    }

    /**
     * Walks groups 1 up to the one before the last, that is, the two APK groups: group 0 is
     * handled by the cache-clean task and downloads are not deleted here. It runs synchronously on
     * the main thread, called from startCleaning.
     */
    private void deleteSelectedFiles(){
        int count = dataProvider.getCountGroupItem();
        for(int i = 1; i < count - 1; i++){
            int children = dataProvider.getDataChilds(i).size();
            for(int j = 0; j < children; j++){
                if(dataProvider.getChildItem(i, j).isSelected()){
                    // The path was stored from the scanned file when the APK groups were filled.
                    File file = new File(dataProvider.getChildItem(i, j).getPath());
                    file.delete();
                    // If plain delete leaves the file, it retries through the canonical path, and
                    // then, if it sits in the app's files folder, as an app-private file.
                    if(file.exists()){
                        try {
                            file.getCanonicalFile().delete();
                            if(file.exists() && getActivity().getFilesDir().equals(file.getParentFile())){
                                getActivity().deleteFile(file.getName());
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "error delete file " + e);
                        }
                    }
                }
            }
        }
    }

    /**
     * A size of zero leaves the button unclickable, in its selected state and with white text; any
     * other size enables it. The label always shows the byte count formatted into the clean
     * string.
     */
    private void setSelectedSize(long size){
        selectedSize = size;
        cleanButton.setClickable(size != 0);
        cleanButton.setSelected(size == 0);
        cleanButton.setTextColor(size != 0 ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.White));
        cleanButton.setText(String.format(getString(R.string.clean), Utils.formatBytes(size)));
    }

    /**
     * Hides the action bar when the host is CleanerActivity_, shows the cleaning overlay and sets
     * a rotation on the icon, and switches the overlay to its finished state when that animation
     * ends. The cleaning itself starts at once without waiting for the animation: the cache clean
     * runs in the background and file deletion runs right here.
     */
    void startCleaning(){
        if(getActivity() instanceof CleanerActivity_){
            ((CleanerActivity_) getActivity()).hideActionBar();
        }
        cleanLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_around_center_point);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatedIcon.setVisibility(View.GONE);
                statusIcon.setImageResource(R.drawable.finished_icon);
                cleanIcon.setVisibility(View.GONE);
                // The text shown here closes the screen when tapped; CleanerNewFragment_ attaches
                // that handler.
                clickableText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animatedIcon.setAnimation(animation);
        if (dataProvider.getGroupItem(0).isSelected()) {
            cleanCaches();
        }
        deleteSelectedFiles();
    }

    /**
     * When the host is a BaseActivity, it is asked to show its interstitial ad before the activity
     * finishes.
     */
    void closeScreen(){
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).showInterstitialAd();
        }
         getActivity().finish();
    }


    public void cleanCaches(){
        startCacheClean();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Group 0 is not rescanned. The other three groups are emptied first because the scans
        // only append children.
        if(needsRefresh){
            needsRefresh = false;
            dataProvider.getDataChilds(3).clear();
            dataProvider.getDataChilds(1).clear();
            dataProvider.getDataChilds(2).clear();
            // If startApkScan launches, it already starts a download scan, and because execute
            // marks a task RUNNING at once, the call below then does nothing; otherwise the call
            // below starts it.
            startApkScan();
            startDownloadScan();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) interrupts the task and prevents onPostExecute, so these listeners receive
        // no result after the view is gone.
        if(apkScanTask != null && apkScanTask.getStatus() == AsyncTask.Status.RUNNING){
            apkScanTask.cancel(true);
        }

        if(downloadScanTask != null && downloadScanTask.getStatus() == AsyncTask.Status.RUNNING){
            downloadScanTask.cancel(true);
        }

        if(cacheScanTask != null && cacheScanTask.getStatus() == AsyncTask.Status.RUNNING){
            cacheScanTask.cancel(true);
        }
        if(cacheCleanTask != null && cacheCleanTask.getStatus() == AsyncTask.Status.RUNNING){
            cacheCleanTask.cancel(true);
        }
    }

    private void startCacheClean(){
        // Every callback is empty, so the fragment neither shows the clean's progress nor reacts
        // to its result.
        cacheCleanTask = new TaskCleanCache(getActivity(), new OnActionListener() {
            @Override
            public void onStart(Context context) {

            }

            @Override
            public void onProgress(Context context, int progress, int total) {

            }

            @Override
            public void onResult(Context context, List<AppsListItem> results) {

            }

            @Override
            public void onCancel(Context context) {

            }

            @Override
            public void onFinished(Context context, boolean result) {

            }
        });

        cacheCleanTask.execute();
    }

    private void startDownloadScan(){
        // Skips while a download scan is still running, so no second set of results is appended.
        if(downloadScanTask == null || downloadScanTask.getStatus() != AsyncTask.Status.RUNNING){
            downloadScanTask = new ScanDownLoadFiles(new ScanDownLoadFiles.OnScanDownloadFilesListener(){
                @Override
                public void onFilesFound(File[] files) {
                    long size = 0;
                    // A null or empty file array gives a size of 0.
                    if(files != null && files.length != 0){
                        for(File file : files){
                            size += file.length();
                        }
                    }
                    dataProvider.getGroupItem(3).setSize(size);
                    dataProvider.getGroupItem(3).setLoading(false);
                    // Exactly one entry is added whatever the number of files; the files
                    // themselves are not listed as children.
                    dataProvider.getDataChilds(3).add(new ConcreteChildData(1234, null, "", 0, "", false, true,"", true));
                    adapter.notifyDataSetChanged();
                    updateSelectedSize();
                }
            });
            downloadScanTask.execute();
        }
    }


    private void startApkScan(){

        // Does nothing while an APK scan is running, and in that case does not start the download
        // scan either.
        if(apkScanTask == null || apkScanTask.getStatus() != AsyncTask.Status.RUNNING){
            apkScanTask = new ScanApkFiles(new ScanApkFiles.OnScanApkFilesListener(){
                @Override
                public void onScanFinished(List<File> scanApks, List<File> extractedApks) {
                    // Returns if the fragment has been detached, because the icon lookups below
                    // need the activity.
                    if(getActivity() == null){
                        return;
                    }
                    long size = 0;
                    if(scanApks.size() != 0){
                        for(int i = 0; i < scanApks.size();i++){
                            File file = scanApks.get(i);
                            size += file.length();

                            String toInstallAppPath = file.getPath();
                            // Reads the archive without installing it; for a file that cannot be
                            // parsed this is null, which leaves the icon null.
                            PackageInfo packageInfo = getActivity().getPackageManager().getPackageArchiveInfo(toInstallAppPath, PackageManager.GET_ACTIVITIES);
                            Drawable icon = null;
                            if (packageInfo != null) {
                                ApplicationInfo appInfo = packageInfo.applicationInfo;
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                    // loadIcon resolves resources through these two paths, so
                                    // pointing them at the archive lets it draw the APK's own
                                    // icon.
                                    appInfo.sourceDir = toInstallAppPath;
                                    appInfo.publicSourceDir = toInstallAppPath;
                                }
                                icon = appInfo.loadIcon(getActivity().getPackageManager());
                            }

                            String lastModified = dateFormat.format(new Date(file.lastModified()));
                            // Only a file whose path ends in .apk keeps its icon, and child ids
                            // restart at 0 in each group.
                            dataProvider.getDataChilds(1).add(new ConcreteChildData(i, file.getPath().endsWith(".apk") ? icon : null, file.getName(), file.length(), file.getPath(), false, true, lastModified, false));
                        }
                    }
                    dataProvider.getGroupItem(1).setSize(size);
                    dataProvider.getGroupItem(1).setLoading(false);
                    adapter.notifyDataSetChanged();

                    // Reset so that group 2's size covers only the extracted files.
                    size = 0;
                    if(extractedApks.size() != 0){
                        for(int i = 0; i < extractedApks.size();i++){
                            File file = extractedApks.get(i);
                            size += file.length();

                            String toInstallAppPath = file.getPath();
                            PackageInfo packageInfo = getActivity().getPackageManager().getPackageArchiveInfo(toInstallAppPath, PackageManager.GET_ACTIVITIES);
                            Drawable icon = null;
                            if (packageInfo != null) {
                                ApplicationInfo appInfo = packageInfo.applicationInfo;
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                    appInfo.sourceDir = toInstallAppPath;
                                    appInfo.publicSourceDir = toInstallAppPath;
                                }
                                icon = appInfo.loadIcon(getActivity().getPackageManager());
                            }
                            String lastModified = dateFormat.format(new Date(file.lastModified()));
                            dataProvider.getDataChilds(2).add(new ConcreteChildData(i, file.getPath().endsWith(".apk") ? icon : null, file.getName(), file.length(), file.getPath(), false, true, lastModified, false));
                        }
                    }
                    dataProvider.getGroupItem(2).setSize(size);
                    dataProvider.getGroupItem(2).setLoading(false);
                    adapter.notifyDataSetChanged();
                }
            });
            apkScanTask.execute();
            // The download scan is started together with the APK scan, so both groups load in
            // parallel.
            startDownloadScan();
        }
    }

}
