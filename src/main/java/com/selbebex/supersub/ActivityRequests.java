/*
 * Activity that adds nothing beyond the base class's onCreate; it sets no layout and has no
 * behavior.
 */
package com.selbebex.supersub;

import android.os.Bundle;

import com.selbebex.supersub.utilis.BaseActivity;

public class ActivityRequests extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
