/*
 * Subclass of SoftwareManageActivity that binds the pager and tab views through the
 * AndroidAnnotations view-change notifier. onCreate registers this object on its own notifier
 * during the parent's onCreate, then sets the layout. Each setContentView overload fires
 * onViewChanged, which assigns viewPager and tabLayout and then runs setupViews. IntentBuilder_
 * starts the screen with no extras.
 */
package scan.antivirus.security.koulitime.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;

public final class SoftwareManageActivity_
  extends SoftwareManageActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Installs this activity's notifier and keeps the previous one so it can be put back once
    // super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the old notifier is restored; the override below notifies this activity's own
    // notifier, so onViewChanged runs here.
    setContentView(R.layout.activity_software_manage);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Notifies only after the parent has inflated the layout, so the lookups in onViewChanged can
    // succeed.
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
      // A first, non-repeated back press goes to onBackPressed; the key still reaches
      // the parent afterwards.
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Both fields must be set before setupViews, which attaches the adapter and tabs with no null
    // checks.
    this.viewPager = ((ViewPager)hasViews.findViewById(R.id.view_pager));
    this.tabLayout = ((TabLayout)hasViews.findViewById(R.id.tab_layout));
    setupViews();
  }

  /**
   * Builder carrying only the target class; it adds no extras.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<SoftwareManageActivity_.IntentBuilder_>
  {
    public IntentBuilder_(Context context)
    {
      super(context, SoftwareManageActivity_.class);
    }
  }
}
