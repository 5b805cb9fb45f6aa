package com.android.incallui;

/** Test-only: the dialer's in-call screen, by one of HookEntry's vendor class names. */
public class InCallActivity extends android.app.Activity {
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new android.widget.FrameLayout(this));
    }
}
