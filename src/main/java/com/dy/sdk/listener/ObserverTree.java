/*
 * Groups observer-style callback types. NetChangeReceiver forwards every broadcast it receives,
 * unfiltered, to the NetChangeListener passed to its constructor. Which broadcasts arrive depends
 * only on the filter it is registered with. VideoCompleteListener separates a finished video from
 * a failed one.
 */
package com.dy.sdk.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 观察者模式回调
 */
public class ObserverTree {

    /**
     * 网络状态变化广播接收
     */
    public static class NetChangeReceiver extends BroadcastReceiver {

        private NetChangeListener listener;

        public NetChangeReceiver(NetChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            listener.onNetChange(context, intent);
        }
    }

    public interface NetChangeListener {
        void onNetChange(Context context, Intent intent);
    }

    public interface VideoCompleteListener {
        void videoComplete();

        void videoError();
    }

}
