package com.lorletec.gamepad.app.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base page: sets the layout of getLayoutId(), then setupViews() finds the views and
 * initialized() fills them. Clicks on views that use this as listener go to widgetClick.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupViews();
        initialized();
    }

    protected abstract void setupViews();

    protected abstract void initialized();

    protected abstract int getLayoutId();

    public abstract void widgetClick(View view);

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }
}
