// Stand-in for the StartApp ad SDK's ad: one that never loads, with the reason why.
package com.startapp.android.publish;

public class Ad {

    public String getErrorMessage() {
        return "No ads in this build";
    }
}
