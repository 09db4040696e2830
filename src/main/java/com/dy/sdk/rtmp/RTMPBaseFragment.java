/*
 * Support-library Fragment subclass that adds no behavior beyond a private class-name TAG.
 */
package com.dy.sdk.rtmp;

import android.support.v4.app.Fragment;

@SuppressWarnings("all")
public class RTMPBaseFragment extends Fragment {

    private static final String TAG = RTMPBaseFragment.class.getSimpleName();

}
