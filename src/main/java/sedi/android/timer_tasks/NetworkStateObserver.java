/*
 * Keeps the server connection alive from a background loop that wakes every 30 seconds. If the
 * client reports no connection, it disconnects and reconnects straight away. If no ResetTimeouts
 * call has come within 30 seconds, it pings the server and marks a pending timeout. If the next
 * stale check still finds that mark, it reconnects. Start resets the clock and launches the loop,
 * and Stop ends it after the current sleep.
 */
package sedi.android.timer_tasks;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import sedi.android.async.AsyncAction;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.SeDiDriverClient;

public class NetworkStateObserver {
	private static volatile DateTime lastNetworkEventTime;
	static {
		lastNetworkEventTime = DateTime.now();
	}
	private static volatile boolean m_TimeoutDetected = false;
	private static volatile boolean m_stopped = false;
	
	private static void run(){
		SeDiDriverClient driverClient = SeDiDriverClient.Instance;
		
		while(!m_stopped){
			try{
				Thread.sleep(30 * 1000);
				if(!driverClient.isServerConnected()){
					SocketManager.GetInstance().Disconnect();					
					driverClient.initConnection();					
					continue;
				}
								
				// The arguments give a negative count for past events, which is why the absolute
				// value is compared.
				Seconds s = Seconds.secondsBetween(DateTime.now(),lastNetworkEventTime);
				if(Math.abs(s.getSeconds()) <= 30) continue;
				
				if(m_TimeoutDetected){
					//Last timeout not resolved - reconnect
					SocketManager.GetInstance().Disconnect();
					driverClient.initConnection();
					continue;
				}
				// The mark outlives this pass; only ResetTimeouts clears it, so two stale checks
				// in a row without a reset force a reconnect.
				m_TimeoutDetected = true;
				try{
					ServerProxy.GetInstance().Ping(0, SeDiDriverClient.IsFullAuthorized);
				}catch (Exception e) {
					SocketManager.GetInstance().Disconnect();
					driverClient.initConnection();
				}

				if(SeDiDriverClient.IsFullAuthorized)
					ResetTimeouts();
			}
			catch (Exception e) {
				// Any failure in a pass is reported with code 112, and the loop keeps running.
				ToastHelper.showError(112,e);			
			}
		}
		
	}
	
	public synchronized static void ResetTimeouts(){
		lastNetworkEventTime = DateTime.now();
		m_TimeoutDetected = false;
	}
	
	
	public static void Start(){		
		m_stopped = false;
		ResetTimeouts();
		AsyncAction.run(() -> {
			run();
			return null;
		});
	}
	
	public static void Stop(){
		m_stopped = true;
	}
	

}
