/*
 * Calls doRun in a loop until stopThread clears the volatile flag and interrupts the running
 * thread.
 */
package com.alnolin.flipper.flipperandroid.connectionmanager.connections.common.usbserial;

abstract class AbstractWorkerThread extends Thread{
    private volatile boolean keep = true;
    private volatile Thread workingThread;

    void stopThread() {
        keep = false;
        if (workingThread != null) {
            workingThread.interrupt();
        }
    }

    @Override
    public final void run() {
        if (!keep) {
            return;
        }
        workingThread = currentThread();
        while (keep && !workingThread.isInterrupted()) {
            doRun();
        }
    }

    /**
     * Each call should return or react to interruption, or the loop never rechecks the stop flag.
     */
    abstract void doRun();
}
