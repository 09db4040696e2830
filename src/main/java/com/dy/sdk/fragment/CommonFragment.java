/*
 * Base fragment that inflates its layout once and returns the same cached view on later
 * onCreateView calls, detaching it from any previous parent first. Subclasses supply the layout id
 * and set up widgets in initView, which runs only on that first inflation; findViewById searches
 * the cached view.
 */
package com.dy.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CommonFragment extends Fragment {

    private View mainView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mainView == null) {
            mainView = inflater.inflate(getLayoutResId(), container, false);
            // mainView is assigned before initView, so subclasses can call findViewById inside it.
            initView(inflater, container, savedInstanceState);
            return mainView;
        }
        // reuse the cached view: detach it from its previous parent first
        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null) {
            parent.removeView(mainView);
        }
        return mainView;
    }

    public View getMainView() {
        return mainView;
    }

    @LayoutRes
    public abstract int getLayoutResId();

    public abstract void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * mainView is null until the first onCreateView, so calling this earlier throws.
     */
    public View findViewById(@IdRes int id) {
        return mainView.findViewById(id);
    }
}
