package com.dy.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dy.sdk.fragment.ChoiceCityFragment;

/**
 * Hosts ChoiceCityFragment: pass this class's name to ChoiceCityFragment.startChoiceCity or
 * getStartChoiceCityIntent. The province step opens the city step in this same Activity with
 * request code 100, which the Activity receives; it hands that result on to the fragment.
 */
public class ChoiceCityActivity extends FragmentActivity {

    private ChoiceCityFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof ChoiceCityFragment) {
            mFragment = (ChoiceCityFragment) fragment;
        } else {
            mFragment = new ChoiceCityFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChoiceCityFragment.REQUEST_CODE_CITY) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
