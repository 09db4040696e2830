/*
 * A lazily created singleton holding one single-thread executor, so tasks passed to execute run
 * one at a time in the order they were submitted.
 */
package com.dy.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 创建单线程队列
 * */
public class SingleThread {

    private SingleThread(){}

    private volatile static SingleThread instance;

    public static SingleThread getInstance(){
        // Double-checked locking: the volatile field makes the constructed instance visible to
        // other threads once it is assigned, and the lock stops two threads from creating it.
        if(instance == null){
            synchronized (SingleThread.class) {
                if(instance == null){
                    instance = new SingleThread();
                }
            }
        }
        return instance;
    }

    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public void execute(Runnable runnable){
        singleThreadExecutor.execute(runnable);
    }

}
