/*
 * Subclass of SettingsAppActivity that binds its views through the AndroidAnnotations view-change
 * notifier. onCreate registers this object on its own notifier while the parent's onCreate runs,
 * then sets the layout. Each setContentView overload fires onViewChanged, which assigns
 * lockSwitch, makes a second view call clickSwitch when tapped, and finally runs setupViews.
 * IntentBuilder_ starts the screen with no extras.
 */
package scan.antivirus.security.koulitime.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;

public final class SettingsAppActivity_
  extends SettingsAppActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // This activity's notifier is current only for init_ and super.onCreate; the previous one is
    // returned here and put back right after.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the notifier is restored; the setContentView override below still notifies this
    // activity's own notifier, so the views are bound here.
    setContentView(R.layout.activity_settings_app);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Notifies only after inflation, so the lookups in onViewChanged can find the views.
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
      // A first, non-repeated back press is routed to onBackPressed before the parent
      // handler sees the key.
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Must be assigned before setupViews, which uses lockSwitch without a null check.
    this.lockSwitch = ((SwitchCompat)hasViews.findViewById(R.id.quick_access_switch));
    View quickAccessRow = hasViews.findViewById(R.id.quick_access_row);
    // The null check lets a layout without this view load; when present, tapping it toggles the
    // switch the same way as tapping the switch itself.
    if (quickAccessRow != null) {
      quickAccessRow.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view) {
          SettingsAppActivity_.this.clickSwitch();
        }
      });
    }
    // Runs last so lockSwitch is already bound when the saved state is applied.
    setupViews();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<SettingsAppActivity_.IntentBuilder_>
  {
    public IntentBuilder_(Context context)
    {
      super(context, SettingsAppActivity_.class);
    }
  }
}
