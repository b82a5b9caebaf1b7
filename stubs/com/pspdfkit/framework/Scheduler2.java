// Stand-in for the PDF SDK's Scheduler2, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class Scheduler2 {
    public io.reactivex.Scheduler getScheduler(int arg0) { return null; }
    public void release() { }
    public io.reactivex.Scheduler getPriorityScheduler(int arg0) { return null; }
}
