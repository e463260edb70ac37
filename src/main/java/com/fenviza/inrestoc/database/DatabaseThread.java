package com.fenviza.inrestoc.database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for database work; jobs run one after another in the order given.
 */
public class DatabaseThread {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable job) {
        sExecutor.execute(job);
    }
}
