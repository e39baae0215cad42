// Stand-in for the OTP entry view of com.mukesh (no registry here serves it): a plain EditText.
package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpView extends EditText {
    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
