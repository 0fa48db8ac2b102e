/*
 * Checks network reachability by running a system ping against a fixed list of hosts on a shared
 * single-thread scheduler, and notifies a delegate once any host answers. Each startPing call
 * creates a runnable, records it in a static list and schedules it at once. The runnable walks the
 * host list from the last entry to the first, pausing between tries and starting the list over
 * after a longer pause. stopAllNetworkRunnable clears the running flag of every recorded runnable
 * so each loop ends at its next check, then empties the list.
 */
package com.adsmogo.util;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdsMogoNetworkState {

    /**
     * Hosts are tried in reverse order, so the last entry is probed first.
     */
    static final String[] kPingServerDomains = {
        "www.google.com",
        "www.yahoo.com",
        "www.cnnic.cn",
        "www.sina.com",
        "www.qq.com",
        "www.baidu.com",
        "cfg.adnet.example"
    };
    
    /**
     * Shared by every instance; with a single thread, scheduled ping tasks run one after another
     * rather than side by side.
     */
    public static final ScheduledExecutorService scheduler =
		Executors.newScheduledThreadPool(1);
    
    private static final ArrayList<StartPingRunnable> runnableList = new ArrayList<StartPingRunnable>();

    /**
     * Runs one ping with a count of 1 and a -w deadline of 100, and returns true only when the
     * process exits with status 0; an I/O or interrupt failure is logged and gives false.
     */
    private boolean pingHost(String domain) {

        boolean resault = false;
        try {
            Process process = Runtime.getRuntime().exec("ping -c 1 -w 100 " + domain);
            int status = process.waitFor();
            process.destroy();
            if (status == 0) {
                resault = true;
            }
        } catch (IOException ex) {
        	Log.e(AdsMogoUtil.ADMOGO, "pingHost error",ex);
          } catch (InterruptedException ex) {
        	  Log.e(AdsMogoUtil.ADMOGO, "pingHost error",ex);
          }
        
        Log.d(AdsMogoUtil.ADMOGO, "pingHost domain-->"+domain+",resault-->"+resault);
        return resault;
    }

    /**
     * Judge the network state. if network is OK, the callback method as following.
     * 
     * @param pingStateDelegate
     *            - delegate
     */
    public void startPing(PingStateDelegate pingStateDelegate) {
        StartPingRunnable startPingRunnable = new StartPingRunnable(pingStateDelegate);
        runnableList.add(startPingRunnable);
        scheduler.schedule(startPingRunnable,0,TimeUnit.SECONDS);
    }
    
    class StartPingRunnable implements Runnable {
    	
    	/**
    	 * Read by the ping loop on the scheduler thread and cleared from stopAllNetworkRunnable on
    	 * another thread; volatile makes that change visible to the loop.
    	 */
    	public volatile boolean running = true;
    	PingStateDelegate pingStateDelegate;
    	
    	public StartPingRunnable(PingStateDelegate pingStateDelegate){
    		this.pingStateDelegate = pingStateDelegate;
    	}

		@Override
		public void run() {
			
			int domainSize = kPingServerDomains.length;
			
	        try {
				while (running) {
				    
					// Pre-decrement, so with seven hosts the first try uses index 6 and the last
					// uses index 0.
					if(pingHost(kPingServerDomains[--domainSize])) {
				    	if (pingStateDelegate != null) {
					        pingStateDelegate.pingSuccess();
					    }
					    // Success ends the task, but it stays in runnableList until
					    // stopAllNetworkRunnable clears the list.
					    return ;
				    } else {
				    	// After index 0 fails, domainSize is 0, so it resets to 7 and waits 5
				    	// seconds before starting again from the last host; any other failure
				    	// waits 1 second.
				    	if(domainSize < 1) {
				    		domainSize = kPingServerDomains.length;
				    		Thread.sleep(5000);
				    		continue;
				    	}
				    	Thread.sleep(1000);
				    }
				}
			} catch (Exception e) {
				// An interrupted sleep lands here and ends the loop without calling the delegate.
				Log.e(AdsMogoUtil.ADMOGO, "while ping error", e);
			}
			
	    }
    }
    
    public static void stopAllNetworkRunnable() {
    	
    	if(runnableList!=null) {
    		Iterator<StartPingRunnable> iterator = runnableList.iterator();
    		while(iterator.hasNext()){
    			// Only sets the flag, so a loop in the middle of a ping or sleep finishes that
    			// step before it stops.
    			iterator.next().running=false;
    		}
    	}
    	runnableList.clear();
    }

    /**
     * Callback for the network reachability check.
     * 
     */
    public interface PingStateDelegate {
        /**
         * Network is OK.
         */
        public void pingSuccess();
    }

}
