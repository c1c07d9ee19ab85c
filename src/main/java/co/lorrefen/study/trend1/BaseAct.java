package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Every subclass window gets FLAG_SECURE, which also blocks screenshots and screen recording.
 */
public class BaseAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //to prevent app content visible in the recent screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);

    }
}
