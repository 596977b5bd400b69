/*
 * Bundles three text views and a donut progress view so they can be passed around as one value.
 * The constructor stores each reference as given and only getters follow, so the set of views is
 * fixed for the object's life, while the views themselves stay changeable through those
 * references.
 */
package scan.antivirus.security.koulitime.antivirus;

import android.widget.TextView;

import scan.antivirus.security.koulitime.views.DonutProgress;

public class ProgressBarClass {
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private DonutProgress donutProgress;

    public ProgressBarClass(TextView firstText, TextView secondText, TextView thirdText, DonutProgress donutProgress) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.donutProgress = donutProgress;
    }

    public TextView getFirstText() {
        return firstText;
    }

    public TextView getSecondText() {
        return secondText;
    }

    public TextView getThirdText() {
        return thirdText;
    }

    public DonutProgress getDonutProgress() {
        return donutProgress;
    }


}
