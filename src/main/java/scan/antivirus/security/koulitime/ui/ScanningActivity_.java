/*
 * Subclass of ScanningActivity that binds its views and reads its launch extras through the
 * AndroidAnnotations view-change notifier. onCreate registers this object as a listener and loads
 * the extras before the parent's onCreate runs, then sets the layout. Every setContentView
 * overload fires the notifier, which calls onViewChanged to copy each view into the parent's
 * fields and then run setupViews. IntentBuilder_ writes the same two extra keys that loadExtras
 * reads, so the two must stay in step.
 */
package scan.antivirus.security.koulitime.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.views.DonutProgress;
import scan.antivirus.security.koulitime.views.RadarScanView;

public final class ScanningActivity_
  extends ScanningActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Owned by this activity; it is made the current notifier only while init_ and super.onCreate
   * run, so the listener registration lands on this instance.
   */
  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // replaceNotifier installs this activity's notifier and returns the one that was current,
    // which is put back after super.onCreate so an earlier notifier is not lost.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier_);
    // Runs before super.onCreate, so isFirstRun and scanSdCard already hold the launch values when
    // the parent's onCreate and later setupViews run.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Sets the layout after the old notifier is restored; the override below notifies this
    // activity's own notifier, so onViewChanged still fires.
    setContentView(R.layout.activity_scanning);
  }

  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    loadExtras();
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Notifies only after the parent has inflated the layout, otherwise the lookups in
    // onViewChanged would find no views.
    this.viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.viewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder_ intentBuilder(Context context)
  {
    return new IntentBuilder_(context);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // before API 5 the back key does not call onBackPressed() by itself
    if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      // A first, non-repeated back press is routed to onBackPressed; the event still
      // goes on to the parent handler.
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Every field is assigned before setupViews runs last; an id missing from the layout leaves
    // its field null.
    this.scanLayout = ((RelativeLayout)hasViews.findViewById(R.id.scan_layout));
    this.iconView = ((ImageView)hasViews.findViewById(R.id.scan_icon));
    this.radarView = ((RadarScanView)hasViews.findViewById(R.id.radar_view));
    this.titleView = ((TextView)hasViews.findViewById(R.id.scan_title));
    this.statusView = ((TextView)hasViews.findViewById(R.id.scan_status));
    this.doneIcon = ((ImageView)hasViews.findViewById(R.id.scan_done_icon));
    this.percentView = ((TextView)hasViews.findViewById(R.id.scan_percent));
    this.progressView = ((DonutProgress)hasViews.findViewById(R.id.scan_progress));
    setupViews();
  }

  private void loadExtras() {
    // Each key is read only when present, so a missing extra keeps the field's current value
    // rather than resetting it to false.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey("isFirstRun")) {
        this.isFirstRun = extras_.getBoolean("isFirstRun");
      }
      if (extras_.containsKey("scanSDCard")) {
        this.scanSdCard = extras_.getBoolean("scanSDCard");
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reading the extras makes the fields follow the new intent's flags instead of those the
    // activity was started with.
    loadExtras();
  }

  /**
   * Launches this activity; setScanSdCard(true) stores scanSDCard=true, which loadExtras later
   * copies into scanSdCard.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<ScanningActivity_.IntentBuilder_>
  {
    public IntentBuilder_(Context context)
    {
      super(context, ScanningActivity_.class);
    }

    public IntentBuilder_ setFirstRun(boolean firstRun)
    {
      return super.extra("isFirstRun", firstRun);
    }

    public IntentBuilder_ setScanSdCard(boolean scanSdCard) {
      return super.extra("scanSDCard", scanSdCard);
    }
  }
}
