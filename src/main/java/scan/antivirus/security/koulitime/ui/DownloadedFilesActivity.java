/*
 * Lists files found by a ScanDownLoadFiles background task, lets the user tick some, and deletes
 * the ticked ones after a confirmation dialog. setupList runs after the subclass binds fileList
 * and deleteButton; it builds the adapter over fileItems, which the adapter and all callbacks
 * share, and starts the first scan. Ticking recomputes selectedSize, which drives the delete
 * button's state and the confirm dialog's title. A confirmed delete removes the files, empties the
 * list and scans again, while tapping an item opens a details dialog that can hand the file to
 * another app.
 */
package scan.antivirus.security.koulitime.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.adapter.FilesDownloadedAdapter;
import scan.antivirus.security.koulitime.asynctasks.ScanDownLoadFiles;
import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.model.AbstractExpandableDataProvider;
import scan.antivirus.security.koulitime.model.ConcreteChildData;
import scan.antivirus.security.koulitime.utils.Utils;

public class DownloadedFilesActivity extends BaseActivity
{

    RecyclerView fileList;

    Button deleteButton;

    private ScanDownLoadFiles scanTask;
    private FilesDownloadedAdapter adapter;
    /**
     * Shared by the adapter and every callback here; it is filled by onFilesFound and emptied only
     * just before a rescan after deletion.
     */
    private List<AbstractExpandableDataProvider.ChildData> fileItems = new ArrayList<>();
    /**
     * Total bytes of the ticked items; set through updateSelectedSize and by the recount in
     * onItemCheckClick, and read by the confirm dialog's title.
     */
    private long selectedSize;

    private static final String logTag = DownloadedFilesActivity.class.getSimpleName();
    /**
     * HH is the 24-hour clock, so 14:05 shows as 14:05. SimpleDateFormat is not thread-safe, and
     * this instance is static and shared.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd " +
            "HH:mm");

    void setupList()
    {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_download_files));
            getSupportActionBar().setElevation(0.0F);
        }
        // Starts at zero so the delete button is inactive and shows a zero size before any scan.
        updateSelectedSize(0);
        adapter = new FilesDownloadedAdapter(this, fileItems, new FilesDownloadedAdapter
                .OnItemClickListener()
        {
            @Override
            public void onItemCheckClick(int position)
            {
                boolean isSelected = fileItems.get(position).isSelected();
                fileItems.get(position).setSelected(!isSelected);
                adapter.notifyDataSetChanged();
                // The total is rebuilt from every item on each tick rather than adjusted, so it
                // cannot drift; with ticked files of 1000 and 2500 bytes it comes to 3500.
                selectedSize = 0;
                for (AbstractExpandableDataProvider.ChildData item : fileItems)
                {
                    if (item.isSelected()) selectedSize += item.getSize();
                }
                updateSelectedSize(selectedSize);
            }

            @Override
            public void onItemClick(int position)
            {
                showFileDetails(DownloadedFilesActivity.this, fileItems.get(position));
            }
        });
        fileList.setLayoutManager(new LinearLayoutManager(this));
        fileList.setAdapter(adapter);
        // The scan begins only after the adapter exists, because onFilesFound calls
        // adapter.notifyDataSetChanged.
        scanDownloadedFiles();
    }


    void onDeleteButtonClick()
    {
        showDeleteConfirm(DownloadedFilesActivity.this);
    }

    private void deleteSelectedFiles()
    {
        // Items that are not ticked are left alone; the delete result is not checked directly,
        // only whether the file still exists.
        int visitedCount = 0;
        for (AbstractExpandableDataProvider.ChildData item : fileItems)
        {
            visitedCount++;
            if (item.isSelected())
            {
                File file = new File(item.getPath());
                file.delete();
                // If a plain delete leaves the file in place, the canonical path is tried, then,
                // for a file in the app's private files directory, deletion by name there.
                if (file.exists())
                {
                    try
                    {
                        file.getCanonicalFile().delete();
                        if (file.exists() && getFilesDir().equals(file.getParentFile()))
                            DownloadedFilesActivity.this.deleteFile(file.getName());
                    } catch (final IOException ex)
                    {
                        Log.e(logTag, "error delete file " + ex);
                    }
                }
            }
        }
        // After all items have been visited, the list is emptied and rebuilt by a new scan so it
        // reflects what is left on disk, and the selection total is reset.
        if (visitedCount == fileItems.size())
        {
            fileItems.clear();
            scanDownloadedFiles();
            updateSelectedSize(0);
        }
    }

    /**
     * A zero size makes the button unclickable and gives it the inactive colour and selected
     * state; any other size makes it active. The label formats the byte count with
     * Utils.formatBytes into the delete_button_title string.
     */
    private void updateSelectedSize(long size)
    {
        selectedSize = size;
        deleteButton.setClickable(size != 0);
        deleteButton.setSelected(size == 0);
        deleteButton.setTextColor(size != 0 ? getResources().getColor(R.color
                .delete_text_active) : getResources().getColor(R.color.delete_text));
        deleteButton.setText(String.format(getString(R.string.delete_button_title),
                Utils.formatBytes(size)));
    }

    private void scanDownloadedFiles()
    {
        // A new task is created only when none exists or the last one is not running, so a second
        // scan is not started while one runs; in that case this call does nothing.
        if (scanTask == null || scanTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            scanTask = new ScanDownLoadFiles(new ScanDownLoadFiles.OnScanDownloadFilesListener
                    ()
            {
                @Override
                public void onFilesFound(File[] files)
                {
                    // A null or empty result adds nothing, but the adapter is still notified;
                    // found files are appended to fileItems with ids counted from 0 in the order
                    // returned.
                    if (files != null && files.length != 0)
                    {
                        int id = 0;
                        for (File file : files)
                        {
                            Bitmap bitmap = null;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inSampleSize 4 decodes images at a quarter of their width and
                            // height, so a 4000x3000 photo becomes 1000x750 and uses a sixteenth
                            // of the memory.
                            options.inSampleSize = 4;
                            Drawable drawable = null;
                            // APK files show the packaged app icon, other files a downsampled preview
                            if (file.getPath().endsWith(".apk"))
                            {
                                String APKFilePath = file.getPath();
                                PackageInfo packageInfo = getPackageManager()
                                        .getPackageArchiveInfo(APKFilePath, PackageManager
                                                .GET_ACTIVITIES);
                                if (packageInfo != null)
                                {
                                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                                    {
                                        // Pointing both source paths at the archive lets loadIcon
                                        // read the icon from the uninstalled APK file.
                                        appInfo.sourceDir = APKFilePath;
                                        appInfo.publicSourceDir = APKFilePath;
                                    }
                                    drawable = appInfo.loadIcon(getPackageManager());
                                }
                            } else
                                bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                            // The shown date is the file's last-modified time, not a creation
                            // time.
                            String dateCreated = dateFormat.format(new Date
                                    (file.lastModified()));
                            Drawable usableDrawable = null;
                            // A non-APK whose decode fails and an APK whose package info cannot be
                            // read both end up with a null drawable.
                            if (!file.getPath().endsWith(".apk"))
                            {
                                if (bitmap != null)
                                    usableDrawable = new BitmapDrawable(getResources(), bitmap);
                            } else usableDrawable = drawable;
                            fileItems.add(new ConcreteChildData(id, usableDrawable,
                                    file.getName(), file.length(), file.getPath(), false,
                                    true, dateCreated, true));
                            id++;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            scanTask.execute();
        }
    }

    private void showFileDetails(final Context context, final AbstractExpandableDataProvider
            .ChildData child)
    {
        // The dialog can be dismissed with back and shows path, size and last-modified date; its
        // button opens the file in another app.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_file_info);
        dialog.findViewById(R.id.fileIntentButton).setOnClickListener(new View
                .OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                File file = new File(child.getPath());
                final MimeTypeMap mime = MimeTypeMap.getSingleton();
                String ext = file.getName();
                ext = MimeTypeMap.getFileExtensionFromUrl(ext);
                String type = mime.getMimeTypeFromExtension(ext);

                if (type == null)
                    type = "*/*";

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                Uri data = Uri.fromFile(file);
                intent.setDataAndType(data, type);
                startActivity(intent);
            }
        });
        TextView pathText = (TextView) dialog.findViewById(R.id.fileInfoPane);
        // Each line shows its label in white and the value in a second colour via inline HTML.
        pathText.setText(Html.fromHtml(String.format("<font color=#ffffff>%s: </font> <font color=#50c3cc>%s" +
                        "</font>",
                getString(R.string.file_path_info_title), child.getPath())));
        TextView sizeText = (TextView) dialog.findViewById(R.id.fileSizeText);
        sizeText.setText(Html.fromHtml(String.format("<font color=#ffffff>%s: </font> " +
                        "<font color=#50c3cc>%s</font>", getString(R.string.app_size_info_title),
                Utils.formatBytes(child.getSize()))));
        TextView dateText = (TextView) dialog.findViewById(R.id.fileDateCreated);
        dateText.setText(Html.fromHtml(String.format("<font color=#ffffff>%s: </font> " +
                        "<font color=#50c3cc>%s</font>",
                getString(R.string.file_creation_date_info_title),
                child.getDateCreated())));
        dialog.show();
    }

    private void showDeleteConfirm(Context context)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so only the cancel and OK buttons close it; OK dismisses first and then
        // deletes.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_delete_results);
        dialog.findViewById(R.id.cancelDelete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.okDelete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                deleteSelectedFiles();
            }
        });
        TextView titleText = (TextView) dialog.findViewById(R.id.delete_dialog_title);
        // The title shows the current selectedSize, formatted the same way as on the delete
        // button.
        titleText.setText(String.format(getString(R.string.delete_dialog_title), Utils.formatBytes(selectedSize)));
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home goes through onBackPressed, which finishes the activity; super is still called
        // afterwards.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
}
