/*
 * Puts the city chooser in as the whole content of a plain FragmentActivity. When the activity is
 * recreated, the fragment manager restores the fragment it already holds, so a new one is added
 * only when the content view has none.
 */
package com.dy.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dy.sdk.fragment.ChoiceCityFragment;

/**
 * Hosts ChoiceCityFragment: pass this class's name to ChoiceCityFragment.startChoiceCity or
 * getStartChoiceCityIntent. The province step opens the city step in this same Activity from the
 * fragment, which gets the city step's result itself.
 */
public class ChoiceCityActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Without this check, each rotation or restore would stack a second ChoiceCityFragment
        // over the restored one.
        if (!(fragment instanceof ChoiceCityFragment)) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChoiceCityFragment()).commit();
        }
    }
}
