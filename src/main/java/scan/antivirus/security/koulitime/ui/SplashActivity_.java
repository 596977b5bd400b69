/*
 * Subclass of SplashActivity that binds its views and click handlers through the
 * AndroidAnnotations view-change notifier. onCreate registers this object on its own notifier
 * while the parent's onCreate runs, which includes the ad setup, and then sets the layout. Each
 * setContentView overload fires onViewChanged, which assigns the four view fields, wires the
 * consent button to finishFirstRun and both links to openLink, and finally runs setupViews.
 */
package scan.antivirus.security.koulitime.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;

public final class SplashActivity_
  extends SplashActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // This activity's notifier is current only during init_ and super.onCreate; the returned
    // previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the parent's onCreate, so any splash ad is set up before the layout and
    // setupViews.
    setContentView(R.layout.activity_splash);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Notifies only after the layout is inflated, so the view lookups in onViewChanged can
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

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // before API 5 the back key does not call onBackPressed() by itself
    if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      // A first, non-repeated back press is routed to onBackPressed before the parent
      // handler runs.
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.termsLink = ((TextView)hasViews.findViewById(R.id.terms_link));
    this.consentLayout = ((LinearLayout)hasViews.findViewById(R.id.consent_layout));
    this.logoView = ((ImageView)hasViews.findViewById(R.id.image));
    this.privacyLink = ((TextView)hasViews.findViewById(R.id.privacy_link));
    View acceptButton = hasViews.findViewById(R.id.accept_button);
    // A tap on this view runs finishFirstRun, which ends the consent step; without the view,
    // first-run users have no shown way to reach it.
    if (acceptButton != null) {
      acceptButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view) {
          SplashActivity_.this.finishFirstRun();
        }
      });
    }
    // Each listener is attached only when its view exists, so a layout missing a link does not
    // fail here.
    if (this.termsLink != null) {
      this.termsLink.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view) {
          SplashActivity_.this.openLink();
        }
      });
    }
    if (this.privacyLink != null) {
      this.privacyLink.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view) {
          SplashActivity_.this.openLink();
        }
      });
    }
    // Runs last, so all fields and listeners are in place before setupViews uses termsLink,
    // privacyLink, consentLayout and logoView.
    setupViews();
  }
}
