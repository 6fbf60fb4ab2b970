package com.selnedor.dvarmalchus.activities;

import java.util.concurrent.Executor;

/**
 * Runs each job on a new thread.
 */
class ThreadExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        new Thread(command).start();
    }
}
