/*
 * Bridges a Cocos2d-x JavaScript game to Android through static methods that script calls. Results
 * come back either as return values or later, as JavaScript callbacks run through evalGL on the GL
 * thread or through eval in the current web view. Init must run first: it stores the AppActivity
 * that most methods dereference, registers IWXAPI when an app id is known, and prepares caches and
 * storage paths. The largest part is network diagnostics. startTraceTarget keys TraceRoute jobs in
 * the shared traces map, runs them on the four-thread executor and reports hops through bk.anysdk
 * callbacks, with PingParser pulling averages out of ping output. FloatWindowLayout draws a
 * draggable floating button that snaps to a screen edge and, when tapped, asks whether to go back
 * to the hall.
 */
package com.alrivo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.nb.yjy175.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Holds only static state and static methods, so every caller shares one activity, one executor,
 * one trace map and one floating layout for the whole process.
 */
public class NativeAPI
{
	public static final boolean useWorkManagerNoService=false;
	
	/**
	 * A pool of four threads shared by trace jobs, getPing and the warm-up task from
	 * initExecutorService, so at most four of them run at once and the rest queue.
	 */
	public final static ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
	public static IWXAPI api;
    /**
     * Set by Init and read by nearly every other method without a null check, so calls made before
     * Init fail with a NullPointerException.
     */
    public static AppActivity appActivity=null;
    public static boolean isLogin;
    /**
     * Refreshed from DisplayMetrics by FloatWindowLayout.updateScreenSize and on each touch-down,
     * then used to clamp dragging and to snap the button to an edge.
     */
    public static int screenWidth; // 手机屏幕的宽度
    public static int screenHeight; // 手机屏幕的高度
    public static JsBridge jsCallNative;
    public static GpsUtils gpsUtils = null;
    public static EmulatorChecker emulatorChecker = null;
    static Dialog dialog;
    static int whichdialog;
    /**
     * Scratch key-value store for script: getTempValue returns "" for a missing key, and the
     * setters return false only when the map reference has been nulled.
     */
    public static HashMap<String, String> tempValue = new HashMap<>();
    public static String packageName = "";
    /**
     * Set true on touch-down and cleared once a single move step exceeds 10 pixels; on touch-up it
     * decides between a tap, which opens the dialog, and an edge snap.
     */
    public static boolean isClickDrag = false;
    private static Handler handler = new Handler();
    
	/**
	 * One trace job per target and source pair. The job is created by startTraceTarget, stored in
	 * traces under targetHost+sourceIp, run on the executor and removed from traces by removeTrace
	 * once it finishes or fails.
	 */
	public static class TraceRoute implements Runnable {
        final String targetHost;
        final String sourceIp;
        final int traceId;
        /**
         * Shared by all instances and pre-incremented, so ids start at 1; 0 stays free for
         * startTraceTarget to return on failure.
         */
        static int traceCounter=0;
        public TraceRoute(String targetHost, String sourceIp) {
            this.targetHost = targetHost;
            this.sourceIp = sourceIp;
            this.traceId=++traceCounter;
        }

        @Override
        public void run() {
        	// When nativeTraceSupported is set, the ping-based path is skipped entirely and the
        	// traceroute-style text parser is used instead.
        	if(nativeTraceSupported){
        		traceNative();
        		return;
        	}
        	
            String error=null;
            
            // A bad source address does not stop the run: the error is kept and reported only
            // after the target trace has been attempted.
            try {
            	sourceAddress = InetAddress.getByName(sourceIp);
            	reportSourceIp(sourceIp);
            }
            catch(Throwable ex){
            	error="srcIP is not right";
            }
            
            // Resolving the host fills targetIp, which pingHop needs both for the ping command and
            // to recognise the final hop.
            try {
                InetAddress address = InetAddress.getByName(targetHost);
                targetIp=address.getHostAddress();
                reportTargetIp(targetIp);
                
                traceHops();
            } catch (Throwable ex) {
            	error=ex.getMessage();
                
            }
            
            // Only the failure path removes the trace here, because traceHops already removes it
            // after a normal run.
            if(error!=null){
            	reportError(error);
            	removeTrace();
            }
        }
        
        /**
         * Parses the traceroute-style text in dummy. The header line gives the target address,
         * found between parentheses, and each later line gives a hop number, an address and up to
         * three times. Each hop is reported as its integer average through reportHopTime.
         */
        void traceNative(){
        	String err=null;
        	try{
        		String dummy="traceroute to www.google.com (216.58.200.4), 64 hops max, 52 byte packets\n" +
                		" 1  192.168.254.254  124.004 ms  1.479 ms  1.464 ms\n" + 
                		" 2  10.91.18.34  2.491 ms  2.726 ms  2.521 ms\n" +
                		" 3  10.205.79.234  3.044 ms\n" + 
                		"    10.205.77.178  8.149 ms\n" + 
                		"    10.205.255.6  2.486 ms\n" + 
                		" 4  222.127.123.201  3.355 ms  2.772 ms  2.755 ms\n" + 
                		" 5  * 120.28.0.89  12.221 ms *\n" + 
                		" 6  * * *\n" + 
                		" 7  72.14.212.8  36.625 ms  37.386 ms  35.143 ms\n" + 
                		" 8  108.170.241.97  22.517 ms\n" + 
                		"    108.170.241.65  21.861 ms  20.757 ms\n" + 
                		" 9  209.85.240.9  22.103 ms  21.545 ms\n" + 
                		"    209.85.240.11  21.828 ms\n" + 
                		"10  216.58.200.4  22.522 ms  21.860 ms  21.393 ms\n";

            	BufferedReader reader = new BufferedReader(new StringReader(dummy));
            	
        		StringBuilder result=new StringBuilder("nativeping");
        		String line=reader.readLine();
        		int lineNo=0;
        		int hop=0;
        		int timeInms=0;
        		float totalTime=0;
        		result.append("\n"+(lineNo++)+":").append(line);
        		if(line==null){
        			reportError("failed to read result");
        			removeTrace();
        			return;
        		}
        		// The target is the text between the first '(' and the next ')' on the header
        		// line; without a '(' the trace fails at once.
        		int pos1=line.indexOf('(');
        		if(pos1==-1){
        			reportError("can not find IP");
        			removeTrace();
        			return;
        		}
        		targetIp=line.substring(pos1+1, line.indexOf(')', pos1+1));
        		reportTargetIp(targetIp);
        		
        		// Caps how many address or time tokens a single hop line may consume, in line with
        		// the three probes per hop in the text.
        		int totalTries=3;
        		
//        		10  216.58.200.4  22.522 ms  21.860 ms  21.393 ms
        		while((line=reader.readLine())!=null){
        			try{
	        			result.append("\n"+(lineNo++)+":").append(line);
	        			
	        			// The first four characters hold the hop number. Continuation lines that
	        			// list another router for the same hop leave this blank, so they keep the
	        			// previous hop value.
	        			String hopStr=line.substring(0, 4).trim();
	        			if(!hopStr.isEmpty()){
	        				hop=Integer.parseInt(hopStr);
	        			}
	        			// Scanning starts at column 4, just past the hop field. Each pass of the
	        			// outer loop reads one address token; a "*" token counts as a try and
	        			// moves on.
	        			int pos=4;
	        			int tried=0;
	        			int validWaitTime=0;
	        			totalTime=0;
	        			String ip=null;
	        			
	        			//输出路由地址和时间
	        	        while(pos!=-1 && tried<totalTries){
	            			while(line.charAt(pos)==' ')
	            				pos++;
	            			int pos2=line.indexOf(' ', pos);
	            			if(pos2==-1)
	            				break;
	            			
	            			ip=line.substring(pos, pos2);
	            			// A "*" in place of an address means no reply for that probe; it uses
	            			// up one of the three tries, and ip stays "*" if nothing else follows.
	            			if(ip.equals("*")){
	                			tried++;
	                			pos=pos2;
	                			continue;
	            			}
	
	            			// Reads the time values after an address. For "a.b.c.d  3.355 ms
	            			// 2.772 ms  2.755 ms" it sums 3.355, 2.772 and 2.755 over three tries.
	            			// After the last "ms" indexOf finds no space, so pos2 becomes -1 and
	            			// both loops end.
	            			while(true){	//读取有效ping值
	            				if(pos2==-1 || tried>=totalTries){
	            					pos=pos2;
	            					break;
	            				}
	            				do{
	            					pos2++;
	            				}while(line.charAt(pos2)==' ');
	            				
	            				int pos3=line.indexOf(' ', pos2);
	            				String waitTime;
	            				if(pos3!=-1){
	            					waitTime=line.substring(pos2, pos3);
	            				}
	            				else{
	            					waitTime=line.substring(pos2);	//读到结尾
	            				}
	
	            				if(!waitTime.equals("*")){
	                				Log.i(tag,ip+ ":time:"+waitTime+":"+line.substring(pos3));
	                				
	                				float time=Float.parseFloat(waitTime);
	                				do{
	                					pos3++;
	                				}while(line.charAt(pos3)==' ');
	                				pos3=line.indexOf(' ', pos3);	//跳过时间单位
	                	        	
	                				validWaitTime++;
	                	        	totalTime+=time;
	            				}
	            				pos2=pos3;
	            				tried++;
	            			}
	                		tried++;
	        	        }
	        	        // Averages only the replies that gave a time. The three times above give
	        	        // 8.882/3, about 2.96, truncated to 2 ms. A hop with no times reports -1.
	        	        if(validWaitTime>1)
	        	        	 totalTime/=validWaitTime;
		        		if(validWaitTime==0)
		        			 totalTime=-1;
	        	        timeInms=(int)totalTime;
	        	        
	        	        reportHopTime(hop, ip, timeInms);
	        	        
	        	        // Reaching the target removes the trace from traces, but the remaining
	        	        // lines are still read and reported.
	        	        if(targetIp.equals(ip)){
	                		removeTrace();
	        	        }
        			}
        			catch(Throwable ex){
        				// A line that fails to parse is reported to script as an error, and the
        				// loop goes on with the next line.
        				ex.printStackTrace();
        				reportError(ex.getMessage());
        			}
        		}
        	}
        	catch(Throwable ex){
        		ex.printStackTrace();
        		err=ex.getMessage();
        	}

        	if(err!=null){
        		reportError(err);	//report error to js
        		
        		removeTrace();
        	}
        }
        
        /**
         * Only traceHops checks this flag, between hops, so a hop already in progress runs to
         * completion.
         */
        public void stop(){
        	stopped=true;
        }
        
        /**
         * Builds the key the same way startTraceTarget does, by plain concatenation with no
         * separator, so both must stay in step.
         */
        public void removeTrace(){
            String key =targetHost+sourceIp;
            traces.remove(key);
        }
        
        /**
         * Probes hops 1 through maxHops-1 in order and stops early when pingHop reports that the
         * target answered or stop() has been called.
         */
        private void traceHops() {
        	for(int i=1;i<maxHops && !stopped;i++){
        		if(pingHop(i)){
        			break;
        		}
        	}
        	
        	removeTrace();
        }
        
		/**
		 * Two stages. First a ping with TTL i from the source interface collects the addresses
		 * that answered at that hop. Then each address is pinged normally to measure its average
		 * time, which is reported as that hop's value.
		 */
		private boolean pingHop(int i) {
			String err=null;
        	try{
    			HashSet<PingParser> routerIPs=new HashSet<>();
	        	// The -t option sets the TTL, so routers i hops away send back the "From <ip>:"
	        	// lines that the loop below collects.
	        	Process process = Runtime.getRuntime().exec("ping -I "+sourceIp+" -t "+i+" -c 4 "+targetIp);
	        	BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	        	// The first line of output is the ping banner and is discarded; if there is no
	        	// output at all, the hop is reported as undetectable.
	        	if((reader.readLine())!=null){
	                String line;
	        		while ((line = reader.readLine()) != null) {
						// For a "From <addr>: ..." line, the address is taken from after "From"
						// and its spaces up to the next ':'.
						int pos = line.indexOf("From");
						if (pos != -1) {
							pos+="From".length();
							
							while (line.charAt(pos) == ' ')
								pos++;
							int pos2 = line.indexOf(':', pos);
							String ip = line.substring(pos, pos2);
							PingParser parser = new PingParser(ip);
							routerIPs.add(parser);
							continue;
						}
						// A direct reply from the target at this TTL means the trace has reached
						// its end, so the target itself joins the set.
						String targetLine="bytes from " + targetIp;
						if (line.contains(targetLine)) {
							routerIPs.add(new PingParser(targetIp));
						}
					}
	        		process.destroy();
	        		
	        		if(routerIPs.isEmpty()){
	        			err="hop "+i+" can not find IP";
	        		}
	        		// Each collected address gets its own four-packet ping. A failure for one
	        		// address is reported without skipping the others.
	        		for(PingParser parser:routerIPs){
                        process = Runtime.getRuntime().exec("ping -c 4 "+parser.targetHost);
                        InputStream is = process.getInputStream();
                        try {
                        	String result=parser.parsePingOutput(is);
                			reportHop(i, parser.replyAddress, result);
                			
                			// Returning true makes traceHops stop; the trace has already been
                			// removed here.
                			if(parser.replyAddress.equals(targetIp)){
                        		removeTrace();
                				return true;
                			}
                        }
                        catch (Throwable ex){
                        	reportError("hop "+i+":"+parser+":"+ex.getMessage());
                        }
                        finally {
                        	process.destroy();
                        }
	        		}
	        	}
	        	else{
	        		process.destroy();
	        		err="hop "+i+" can not detect routerIP";
	        	}
		    }
		    catch(Throwable ex){
		    	ex.printStackTrace();
		    	err=ex.getMessage();
		    }
        	
        	if(err!=null){
        		reportError(err);
        	}
        	
        	// false means keep going, including after errors, so one failing hop does not end the
        	// trace.
        	return false;
		}
		

        /**
         * Sends bk.anysdk.onTraceIP(id, kind, 'ip') to script: kind 0 is the source address, and
         * reportTargetIp below sends 1 for the target. Values are placed inside quotes exactly as
         * given.
         */
        private void reportSourceIp(String sourceIp) {
        	String js= "bk.anysdk.onTraceIP(" + traceId + ",0,'" + sourceIp + "');";
            Log.i(tag,js);
            evalGL(js);
		}

		private void reportTargetIp(String targetIp) {
        	String js= "bk.anysdk.onTraceIP(" + traceId + ",1,'" + targetIp + "');";
            Log.i(tag,js);
            evalGL(js);
		}

        private void reportHopTime(int hop, String replyAddress, int averageTime){
        	reportHop(hop,replyAddress,Integer.toString(averageTime));
        }
        
		/**
		 * Sends bk.anysdk.onTraceHop(id, hop, 'address', time). The time is inserted without
		 * quotes, so it must be a numeric text such as "20" or "-1".
		 */
		private void reportHop(int hop, String replyAddress, String averageTime) {
			String js= "bk.anysdk.onTraceHop(" + traceId + "," + hop + ",'" + replyAddress + "',"+averageTime+");";
            Log.i(tag,js);
            evalGL(js);
		}
		
		/**
		 * The error message is placed inside single quotes unchanged, and the call is logged
		 * before being queued on the GL thread.
		 */
		private void reportError(String err){
			String js= "bk.anysdk.onTraceFailed(" + traceId + ",'"+err+"');";
            Log.i(tag,js);
            evalGL(js);
		}
		
		boolean stopped;
        /**
         * Because traceHops loops while i<maxHops, at most 29 hops are probed.
         */
        int maxHops=30;
        String targetIp;
        InetAddress sourceAddress;
        /**
         * Shared by every TraceRoute and read at the start of run(); its default is false, which
         * selects the ping-based path.
         */
        static boolean nativeTraceSupported;
		static long localIpsTime;
		static String[] localIps;
        
		/**
		 * Caches the addresses for one minute. Every non-loopback address of every interface is
		 * listed, IPv6 included, and when enumeration throws, whatever was collected before the
		 * failure is kept.
		 */
		public static String[] getLocalIps(){
			boolean needUpdate=localIps==null;

			if(!needUpdate){
				long currentTime=System.currentTimeMillis();
				needUpdate=localIpsTime+60*1000<currentTime;	//more than 1 min
			}
			
			if(needUpdate){
				List<String> ips=new LinkedList<>();
				try {
					Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
					while(interfaces.hasMoreElements()){
						NetworkInterface intf=interfaces.nextElement();
						Enumeration<InetAddress> addrs = intf.getInetAddresses();
						while(addrs.hasMoreElements()){
							InetAddress addr=addrs.nextElement();
							if(!addr.isLoopbackAddress()){
								ips.add(addr.getHostAddress());//得到本机地址 
							}
						}
					}
				} catch (Exception ex) {
					Log.e("Current IP", ex.toString());    
				}
				localIps=ips.toArray(new String[0]);
			}
			
			return localIps;
		}
	}

    /**
     * Hand-off box between the UI thread and the caller in getPasteBoard, guarded by its own
     * monitor; done is what the waiter tests.
     */
    private static class Result{
    	String text;
    	boolean done;
    }
    
    /**
     * Turns the activity's bReason bundle into JSON for script. With action "showMessage" and
     * msgid 7 it returns {"type":"showMessage","target":7}. An unrecognised action becomes "none",
     * and with no bundle the type text is "null".
     */
    public static String startDirectJump(){
    	final String actionShowMessage="showMessage";
    	final String settingNoPullPush="setting-disablePullPush";
    	String action=null;
    	int param=0;
    	if(appActivity.bReason!=null){
    		action=appActivity.bReason.getString("action");
    		if(actionShowMessage.equals(action)){
        		int msgId=appActivity.bReason.getInt("msgid");
        		param=msgId;
        		Log.i(tag,"extra data: "+action+":"+msgId);
        	}
    		else if (settingNoPullPush.equals(action)){
    			Log.i(tag,"extra data: "+action);
    		}
    		else{
        		Log.i(tag,"unknown action:"+action);
        		
        		action="none";
        	}
    	}
    	return "{"+"\"type\":\""+action+"\""+",\"target\":"+param+"}";
    }
    
    /**
     * Appends the current time in milliseconds to the type, for example "img" becomes "img"
     * followed by the millisecond count, so consecutive requests get distinct transaction strings.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    /**
     * Constructs ImageSaver with the activity and discards the instance, then calls its static
     * prepareLocal, prepare and capture in that order; any exception is only printed.
     */
    public static void webview_capture(String path){
    	try {
			new ImageSaver(appActivity);
			ImageSaver.prepareLocal();
			ImageSaver.prepare();
			ImageSaver.capture(path);
		} catch (Exception e) {
    			e.printStackTrace();
		}
    }
    
	public static void copyToClipboard(String text){
		try {
			Cocos2dxHelper.copyTextToClipboard(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String tempStr = "";
	
	/**
	 * Downloads the image on the calling thread, stores it in the media store, then sends an
	 * ACTION_SEND with the image URI to an explicit share component in another package.
	 */
	public static void shareToFriend(String url){
		try {
			InputStream is=new URL(url).openStream();
			Bitmap bmp=BitmapFactory.decodeStream(is);
			is.close();
			// insertImage returns the new content URI as text, and Uri.parse turns that text into
			// the EXTRA_STREAM value.
			String s=MediaStore.Images.Media.insertImage(appActivity.getContentResolver(), bmp, null, null);
			Uri uri=Uri.parse(s);

			Intent localIntent = new Intent();   
			ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
			localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent.setComponent(cop);
			localIntent.setAction(Intent.ACTION_SEND);   
			localIntent.setType("image/*");   
			localIntent.putExtra(Intent.EXTRA_STREAM, uri);   
			appActivity.startActivity(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}    
	
	/**
	 * One package gets a VIEW intent to a web link built from id. Any other package is started
	 * through its launcher entry, either by package or, when className is given, by explicit
	 * component.
	 */
	public static void callApp(String packageName, String className, String id){
		try {
			Log.d("callAPP", packageName + "--" + className);
			if("com.whatsapp".equals(packageName)) {
				PackageManager pm = appActivity.getPackageManager();
				Intent sendIntent = new Intent("android.intent.action.VIEW");
				String url = "https://api.whatsapp.com/send?phone="+ id;
				sendIntent.setPackage(packageName);
				sendIntent.setData(Uri.parse(url));
				
				// That intent is started only if some activity resolves it; otherwise the call is
				// just logged.
				if (sendIntent.resolveActivity(pm) != null) {
				    appActivity.startActivity(sendIntent);
				} else {
					Log.i(tag,"can not resolve package:"+packageName);
				}
			}else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// A null or empty className lets the system pick the launcher activity of the
				// package.
				if(className ==null || className.isEmpty()) {
					intent.setPackage(packageName);
				}else {
					ComponentName component=new ComponentName(packageName, className);
					intent.setComponent(component);
				}
				
				appActivity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Deprecated
	public static void callApp(String packageName, String className){
		callApp(packageName, className, "");
	}
	
    /**
     * Throws and catches an exception only so that a stack trace is printed, then opens the URL
     * through openAndriodWebView.
     */
    public static void openWebView(String url){
    	try {
    		throw new Exception("please call openAndroidWebView instead");
		} catch (Throwable e) {
			e.printStackTrace();
			
			openAndriodWebView(url);
		}
    }

    public static void openWebView(String url,boolean closeFloatOnLoad,int screenOrientation){
    	openAndriodWebView(url,closeFloatOnLoad,screenOrientation);
    }
    
    /**
     * Forwards to the full overload with isLocal false and an empty parentPath.
     */
    public static void openWebView(String url, boolean closeFloatOnLoad, int screenOrientation, int orientationMode,
    		boolean loadWithOverviewMode, boolean useWideViewPort, int initialScale,
    		boolean builtInZoomControls, boolean zoomControls){
    	openWebView(false,"",url,closeFloatOnLoad,screenOrientation,orientationMode,
    			loadWithOverviewMode,useWideViewPort,initialScale,builtInZoomControls,zoomControls);
    }
    
    public static void openAndriodWebView(String url){
    	openWebView(false,"",url,false,3,4);
    }
    
    public static void openAndriodWebView(String url,boolean closeFloatOnLoad){
    	openWebView(false,"",url,closeFloatOnLoad,3,4);
    }
    
    public static void openAndriodWebView(String url,boolean closeFloatOnLoad,int screenOrientation){
    	openWebView(false,"",url,closeFloatOnLoad,screenOrientation,4);
    }
    
    /**
     * Fills in the display defaults used by the short overloads: overview mode on, wide viewport
     * on, scale 100, built-in zoom off and zoom controls on.
     */
    private static void openWebView(boolean isLocal, String parentPath, String url, boolean closeFloatOnLoad, int screenOrientation,int orientationMode) {
		openWebView(isLocal, parentPath, url, closeFloatOnLoad, screenOrientation, orientationMode, true, true, 100, false, true);
    }
    
    /**
     * All web view openings end here: a new wrapper is created from the activity each time, and
     * 240 is appended as the last argument.
     */
    public static void openWebView(boolean isLocal, String parentPath, String url, boolean closeFloatOnLoad, int screenOrientation,int orientationMode,
    		boolean loadWithOverviewMode,boolean useWideViewPort,final int initialScale,final boolean builtInZoomControls, boolean zoomControls) {
    		appActivity.newWrapperWebView().openWebView(isLocal,parentPath,url,closeFloatOnLoad,screenOrientation,orientationMode,
    			loadWithOverviewMode,useWideViewPort,initialScale,builtInZoomControls, zoomControls,240);
    }
    
    public static void openWebViewLocal(String parentPath, String url){
    	openWebView(true,parentPath,url,false,2,4);
    }
    
    public static void openWebViewLocal(String parentPath, String url, boolean closeFloatOnLoad){
    	openWebView(true,parentPath,url,closeFloatOnLoad,2,4);
    }
    
    public static void openWebViewLocal(String parentPath, String url, boolean closeFloatOnLoad,int screenOrientation){
    	openWebView(true,parentPath,url,closeFloatOnLoad,screenOrientation,4);
    }
    
    public static void openWebViewLocal(String parentPath, String url, boolean closeFloatOnLoad, int screenOrientation,int orientationMode){
    	openWebView(true,parentPath,url,closeFloatOnLoad,screenOrientation,orientationMode);
    }

    /**
     * Only URLs containing "://" are handed to the system viewer; others, and null, are silently
     * ignored.
     */
    public static void openURL(String url){
    	try {
			if(null != url && url.contains("://")){
				appActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	private static void removeButton() {
		floatWindowLayout.hideButton();
	}
	
	/**
	 * Runs on the UI thread, through showFloatWindow. The first call adds a transparent
	 * full-screen FloatWindowLayout to the window's decor view, and later calls reuse it.
	 */
	public static void updateUI(){
    	if(floatWindowLayout==null){
    		ViewGroup decorView=(ViewGroup)appActivity.getWindow().getDecorView();
    		
    		floatWindowLayout=new FloatWindowLayout();
    		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
    				ViewGroup.LayoutParams.MATCH_PARENT,
    				ViewGroup.LayoutParams.MATCH_PARENT);
    		floatWindowLayout.setLayoutParams(lp);
    		floatWindowLayout.setBackgroundColor(0x0);
    		
    		decorView.addView(floatWindowLayout);
    	}
    	
    	// When expanded, the existing button is only made visible again; otherwise a new
    	// ImageButton is created and added.
    	if(floatWindowLayout.expanded){
    		floatWindowLayout.showButton();
    	}
    	else{
			floatWindowLayout.addButton();
    	}
	}
	
    public static int startTraceTarget(String targetIP){
    	return startTraceTarget(targetIP,null);
    }
    
    //string params append js code directly
    public static int startTraceTarget(String targetIP, String sourceIP){
    	try{
	    	if("".equals(sourceIP)){
	    		sourceIP=null;
	    	}
	    	String key;
	    	TraceRoute info;
	    	// Without a source address, each local address is tried in turn to find a trace that
	    	// is already running. If none is found, the key and sourceIP end up using the last
	    	// local address.
	    	if(sourceIP==null){
	    		info=null;
	    		key=null;
	    		String lastIP=null;
	    		for(String localIP:TraceRoute.getLocalIps()){
	    			lastIP=localIP;
		    		key=targetIP+localIP;
		    		
		    		info=traces.get(key);
		    		if(info!=null){
		    			break;
		    		}
		    	}
	    		sourceIP=lastIP;
	    	}
	    	else{
	    		key=targetIP+sourceIP;
	    		info=traces.get(key);
	    	}
	
	    	// A new job is created only for an unknown key, so repeated requests for the same pair
	    	// get back the id of the trace already running.
	    	if(info==null && key!=null){
	            info=new TraceRoute(targetIP, sourceIP);
	            traces.put(key, info);
	            
	            executor.submit(info);
	    	}
	    	// With no local addresses, key and info stay null, so nothing is started and the
	    	// method ends up returning 0.
	    	return info.traceId;
    	}
    	catch(Throwable ex){
    		ex.printStackTrace();
    	}
    	
    	return 0;
    }
    
    /**
     * Reads the clipboard on the UI thread and blocks the calling thread until the result has been
     * handed over through a Result object.
     */
    public static String getPasteBoard() {
    	final Result result=new Result();
		// Activity.runOnUiThread runs the lambda at once when already on the UI thread, so done is
		// set before the wait below and that caller does not block.
		appActivity.runOnUiThread(() -> {
			String r=null;
			ClipboardManager cm = (ClipboardManager) appActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					if (cm == null) {
              r = "";
      		    System.out.println("jianqiebanneirong1"+ r);

					}
					if (cm.getText() != null) {
						r = cm.getText().toString();
		    		    System.out.println("jianqiebanneirong2"+r);
					}

			// The text and the flag are set under the same lock and then notify is called, so the
			// waiter sees both, even if notify comes before it starts waiting.
			synchronized (result){
				result.text=r;
				result.done=true;
				result.notify();
			}
		});
		
		// Looping on done guards against spurious wake-ups; an interrupt is turned into an
		// IllegalStateException.
		synchronized (result){
			try {
				while(!result.done)
					result.wait();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			
			return result.text;
		}
    }
    
    /**
     * Iterates over a copy of the values and matches on traceId, then stops the job and removes
     * its entry.
     */
    public static void stopTraceTarget(int traceId){
        for(TraceRoute info:new LinkedList<>(traces.values())){
        	if(info.traceId==traceId){
        		info.stop();
        		info.removeTrace();
        	}
        }
    }
    
	/**
	 * On a mobile network this returns the first non-loopback IPv4 address found across all
	 * interfaces. On Wi-Fi it converts the integer from WifiInfo. Without a connected network, or
	 * on other network types, it returns "".
	 */
	public static String getIPAddress() {
		ConnectivityManager cm = (ConnectivityManager)appActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {//当前使用2G/3G/4G网络
				try {
					Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();
					while(en.hasMoreElements()){
						NetworkInterface intf=en.nextElement();
						Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
						while(enumIpAddr.hasMoreElements()){
							InetAddress inetAddress=enumIpAddr.nextElement();
							if(!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
							{
								return inetAddress.getHostAddress();//得到本机地址 
							}
						}
					}
				} catch (SocketException e) {
					e.printStackTrace();
				}
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {//当前使用无线网络
				WifiManager wifiManager = (WifiManager) appActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				return intIP2StringIP(wifiInfo.getIpAddress());//得到IPV4地址
			}
		}
		return "";
	}
	
	public static String getIPsLocal(){
		StringBuilder b=new StringBuilder();
		String[] addrs=TraceRoute.getLocalIps();
		for (int i = 0; i < addrs.length; i++) {
			String addr=addrs[i];
			
		  if (i != 0) {
		    b.append(',');
		  }
		  b.append(addr);
		}
		
		return b.toString();
	}
    
	/**
	 * Extracts the replying address and the integer part of the average round-trip time from ping
	 * output; one instance is used per pinged host.
	 */
	static class PingParser {
        public PingParser(String targetHost) {
            this.targetHost = targetHost;
        }

        String targetHost;
        String replyAddress="";
        String averageTime="";
		
        /**
         * Consumes lines until the stream ends. The reply address must be found first, and the
         * average is looked for only after that.
         */
        String parsePingOutput(InputStream is) throws IOException{
        	BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        	StringBuilder result=new StringBuilder();
            String line;
            int lineNo=0;
            while ((line = reader.readLine()) != null) {
            	result.append("\n"+(lineNo++)+":").append(line);
            	
                // Until an address is known, each line is checked only for "bytes from" and then
                // skipped, so an "avg" line that came earlier would be missed.
                if (replyAddress.isEmpty()) {
                    int pos = line.indexOf("bytes from");
                    if (pos != -1) {
                        pos += "bytes from".length();
                        int p = line.indexOf(':', pos);
                        if (p != -1) {
                            replyAddress = line.substring(pos, p).trim();
                        }
                    }
                	continue;
                }

                // For "rtt min/avg/max/mdev = 10.1/20.5/30.2/4.0 ms", the first '/' at or after
                // index 20 sits before 20.5, and the text up to the next '.' gives "20".
                if (line.contains("avg")) {
                    int pos = line.indexOf("/", 20);
                    averageTime = line.substring(pos+1, line.indexOf(".", pos));
                    return averageTime;
                }
            }
            
            // Reached when the output ends without a usable average, for example when every packet
            // is lost; callers report this message.
            throw new IllegalStateException("can not find avg");
        }
    }
	
	private static Handler pingHandler = new Handler();

	/**
	 * Maps the concatenated target+source string to a running trace. It is written from the trace
	 * threads, through removeTrace, and from the script thread, hence ConcurrentHashMap.
	 */
	static ConcurrentHashMap<String,TraceRoute> traces=new ConcurrentHashMap<>();
	
	
	/**
	 * Both GPS queries fall back when setupGPS has not run, but with different values: 0 here and
	 * 1 in checkGPSStatus.
	 */
	public static int getGPSStatus(String provider){
		if (gpsUtils != null) {
			return gpsUtils.getStatus(provider);
		}
		else {
			return 0;
		}
	}
	
	public static int checkGPSStatus(){
		if (gpsUtils != null) {
			return gpsUtils.getStatus();
		}
		return 1;
	}
	
	/**
	 * Reports false while no EmulatorChecker exists, for example when its construction in Init
	 * threw.
	 */
	public static boolean getIsEmulator(){
		return emulatorChecker!=null ? emulatorChecker.isEmulator() : false;
	}
	
	public static String getDeviceInfo(){
    	try {
			return DeviceInfo.getInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return "Android";
	}
	
    static String tag = NativeAPI.class.getSimpleName();

	public static void pickImage(boolean camera){
		appActivity.pickImage(camera);
    }
    
    /**
     * All three temp-value methods work on the shared map without synchronisation; removing a
     * missing key still returns true.
     */
    public static boolean delTempValue(String key){
    	if (null == tempValue) {
			return false;
		}
    	
    	tempValue.remove(key);
    	
    	return true;
    }
    
    public static String getTempValue(String key){
    	if(null == tempValue){
    		return "";
    	}
    	
    	String value = tempValue.get(key);
    	
    	return value == null ? "" : value;
    }
    
    public static boolean setTempValue(String key,String value){
    	if(null == tempValue){
    		return false;
    	}
    	
    	tempValue.put(key, value);
    	
    	return true;
    }
    
    /**
     * Maps three names onto PackageManager's granted or denied values. "gps" is granted when GPS
     * status is anything but 1, "record" checks the RECORD_AUDIO permission, and "net" is granted
     * when an active network exists. Any other name returns false.
     */
    public static boolean hasPermission(String permission){
    	if(null == permission){
    		return false;
    	}

    	int status=PackageManager.PERMISSION_DENIED;
    	if(permission.equals("gps")){
    		status=(gpsUtils!=null && gpsUtils.getStatus()!=1)?PackageManager.PERMISSION_GRANTED:PackageManager.PERMISSION_DENIED;
    	}
    	else if(permission.equals("record")){
    		status=appActivity.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
    	}
    	else if(permission.equals("net")){
    		ConnectivityManager connectivityService = (ConnectivityManager)appActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    		// -1 and 0 are the numeric values of PERMISSION_DENIED and PERMISSION_GRANTED, so the
    		// switch below treats them the same way.
    		status=(connectivityService==null || connectivityService.getActiveNetworkInfo()==null)?-1:0;
    	}
    	
    	switch(status){
	    	case PackageManager.PERMISSION_GRANTED:
	    		return true;
	    	default:
	    		return false;
    	}
    }
    
    /**
     * Opens the settings screen for the given name: location, this app's details page, Wi-Fi, or
     * general settings for anything else. The app details URI relies on packageName having been
     * set by Init.
     */
    public static void showPermissionSetting(String permission){
    	Intent intent;
    	if(permission.equals("gps")){
    		intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    	}
    	else if(permission.equals("record")){
			//应用详情
			Uri uri = Uri.parse("package:"+packageName);
			
			intent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
    	}
    	else if(permission.equals("net")){
    		intent=new Intent(Settings.ACTION_WIFI_SETTINGS);
    	}else{
    		intent=new Intent(Settings.ACTION_SETTINGS);
    	}
    	appActivity.startActivity(intent);
    }
    
    /**
     * The single floating layout attached to the activity window; addButton and hideButton reach
     * it through this static field rather than through this.
     */
    static FloatWindowLayout floatWindowLayout;
    
    /**
     * Holds the floating button. It tracks whether the button sits left, middle or right and top,
     * middle or bottom of the screen centre, together with the slope of the line from the centre,
     * and uses these to place the button on the matching screen edge.
     */
    static class FloatWindowLayout extends ViewGroup implements View.OnTouchListener{
    	FloatWindowLayout() {
			super(appActivity);
			
			updateScreenSize();
			
			// Starts the stored target at a quarter of the screen height; layoutButton overwrites
			// it on the first layout pass.
			targetY=screenHeight>>2;
		}

    	/**
    	 * The image comes from a cached game asset. Only a missing file falls back to the bundled
    	 * icon; a file that exists but fails to decode leaves the button with no image.
    	 */
    	public void addButton(){
	        ImageButton button = new ImageButton(appActivity);
	        
	        button.setBackgroundColor(Color.TRANSPARENT);	//按钮默认图形设为透明色
	        floatButton=button;
	        
	            try {
		        String pathToImageFile=pathToImageReturnToHall();
					Log.i(tag,"btn path:"+pathToImageFile);
		        Bitmap bitmap= BitmapFactory.decodeFile(pathToImageFile);
	            button.setImageBitmap(bitmap);
	        	} catch (FileNotFoundException ex) {
	        		ex.printStackTrace();
	        		button.setImageResource(R.drawable.icon);
				}
	        
	        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        lp.width=buttonWidth;
	        lp.height=buttonHeight;
	        floatButton.setLayoutParams(lp);
	        floatButton.setOnTouchListener(this);
	        
	        // The button is added to the static layout instance and sized 150 by 120 pixels, which
	        // onLayout also enforces as its minimum.
	        floatWindowLayout.addView(floatButton);
    	}
    	
        /**
         * Returning true on a tap consumes the up event; the other cases return false, which
         * leaves the event to the view's own handling.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event){
           switch (event.getAction()) {
            // Records the raw touch point, refreshes the screen size used for clamping, and
            // assumes a tap until movement proves otherwise.
            case MotionEvent.ACTION_DOWN: // 捕获手指触摸按下动作
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
            	WindowManager windowManager = (WindowManager) appActivity.getSystemService(Context.WINDOW_SERVICE);
        		DisplayMetrics metrics = new DisplayMetrics();
        		windowManager.getDefaultDisplay().getMetrics(metrics);
        		// 手机屏幕的宽度和高度
        		screenWidth = metrics.widthPixels;
        		screenHeight = metrics.heightPixels;
                isClickDrag = true;
                break;
            // Moves the view by the raw pointer delta since the last event, then clamps it. For
            // example, a view 150 wide dragged so that left is -20 is reset to left 0 and right
            // 150.
            case MotionEvent.ACTION_MOVE: // 捕获手指触摸移动动作
                int dx = (int) event.getRawX() - lastTouchX;  
                int dy = (int) event.getRawY() - lastTouchY; 
                
                int left = v.getLeft() + dx;  
                int top = v.getTop() + dy;  
                int right = v.getRight() + dx;  
                int bottom = v.getBottom() + dy;  
                if (left < 0) {  
                    left = 0;  
                    right = left + v.getWidth();  
                }  

                if (right > screenWidth) {  
                    right = screenWidth;  
                    left = right - v.getWidth();  
                }  

                if (top < 0) {  
                    top = 0;  
                    bottom = top + v.getHeight();  
                }  
                if (bottom > screenHeight) {  
                    bottom = screenHeight;  
                    top = bottom - v.getHeight();  
                }  
                  
                v.layout(left, top, right, bottom);
                
                // The threshold applies to each single move step, not to the total distance: a
                // step of 6 by 8 pixels measures exactly 10 and still counts as a tap.
                float dx2 = Math.abs(event.getRawX() - lastTouchX);
                float dy2 = Math.abs(event.getRawY() - lastTouchY);
                double distance2= Math.sqrt(dy2*dy2+dx2*dx2);
                if(distance2>10){
                	isClickDrag = false;
                }
                
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY(); 
                break;
            // A tap opens the confirmation dialog. After a drag, the view's final position sets
            // the direction and the button snaps to an edge.
            case MotionEvent.ACTION_UP: // 捕获手指触摸离开动作
            	if(isClickDrag) {
					checkBackToHall();
					return true;
				}
                updateDirection(v,v.getLeft(), v.getTop());
                layoutButton(v);
                break;
            default:
                break;
            }
            return false;
        }
        
        /**
         * When not expanded the button is removed instead of hidden, so the next updateUI call has
         * to create a new one through addButton.
         */
        public void hideButton(){
        	if(expanded){
        		if(floatButton!=null){
        			// 隐藏悬浮按钮
        			floatButton.setVisibility(View.INVISIBLE);
        		}
        	}
        	else{
        		floatWindowLayout.removeView(floatButton);
        	}
        }
        
        public void showButton(){
    		if(floatButton!=null){

                // 显示悬浮按钮
    			floatButton.setVisibility(View.VISIBLE);
    		}
    		else{
    			try {
					throw new Exception("this should not happen");
				} catch (Throwable e) {
					e.printStackTrace();
				}
    		}
        }

        /**
         * Fixed button size in pixels, used both for laying out the button and for the centre
         * calculations in updateDirection and layoutButton.
         */
        int buttonWidth=150;    //最小尺寸
        int buttonHeight=120;
        View floatButton;
        int lastTouchX;
        int lastTouchY;
        boolean expanded;
        
        /**
         * When true, the stored angle is computed from the slope divided by screenAspect, and
         * getSlope multiplies it back, so the two convert to and from the same slope.
         */
        static boolean slopeByWidth=true;

        double angle=0;
        int horizontalSide=-1;	//0:middle,1,right,-1 left
        int verticalSide=-1;	//0:middle,1:bottom,-1:top
//        右下角是<0的
        void setAngle(double slopeUI){
        	// With aspect 16/9 and a slope of -2, the angle is atan(-1.125); getSlope returns tan
        	// of that times 16/9, which is -2 again.
        	angle = Math.atan(slopeByWidth?slopeUI/screenAspect:slopeUI);
        }
        
        double getSlope(){
        	double slopeRatio=Math.tan(angle);
        	return slopeByWidth?slopeRatio*screenAspect:slopeRatio;
        }
        
        int targetX;
        int targetY;
    	double screenAspect;	//height/width

    	/**
    	 * screenAspect is height divided by width; for 1080 by 1920 it is about 1.778.
    	 */
    	void updateScreenSize(){
        	WindowManager windowManager = (WindowManager) appActivity.getSystemService(Context.WINDOW_SERVICE);
        	DisplayMetrics metrics = new DisplayMetrics();
        	windowManager.getDefaultDisplay().getMetrics(metrics);
        	// 手机屏幕的宽度和高度
        	screenWidth = metrics.widthPixels;
        	screenHeight = metrics.heightPixels;
            
            screenAspect=screenHeight;
            screenAspect/=screenWidth;
    	}
    	
    	/**
    	 * Measures from the screen centre to the button centre with y pointing up. A button above
    	 * and left of the centre gets a negative dx and a positive dy, so both sides become -1.
    	 */
    	private void updateDirection(View v, int left, int top){
    		int width=buttonWidth;
    		int height=buttonHeight;
			int btnMiddleX = left + (width >>> 1);
			int btnMiddleY = top + (height >>> 1);
    		int screenMiddleX=screenWidth>>1;
    		int screenMiddleY=screenHeight>>1;
			int dx=btnMiddleX - screenMiddleX;
			int dy=screenMiddleY - btnMiddleY;
			// A button centred exactly horizontally leaves the previous angle in place and marks
			// itself as middle.
			if(dx!=0){
				setAngle((double)dy/dx);
				if(dx>0){
					horizontalSide=1;
    			}
    			else{
    				horizontalSide=-1;
    			}
    		}
    		else{
    			horizontalSide=0;
    		}
			
			if(dy<0){
				verticalSide=1;
			}
			else if(dy>0){
				verticalSide=-1;
    		}
			else{
				verticalSide=0;
			}
    	}

    	// 沿按钮中心与屏幕中心的连线，把按钮放到屏幕边缘
    	private void layoutButton(View v){
    		// Intersects the line from the screen centre, with slope k and y pointing up, with
    		// whichever edge it reaches first. The result is converted into the top-left corner of
    		// a button centred on that point.
    		int targetWidth=buttonWidth;
    		int targetHeight=buttonHeight;

    		int windowWidth=targetWidth>>>1;
    		int windowHeight=targetHeight>>>1;
    		final int screenMiddleX=screenWidth>>1;
    		final int screenMiddleY=screenHeight>>1;
    		// Each corner case checks that k has the sign its quadrant implies (negative top left
    		// and bottom right, positive bottom left and top right) and throws otherwise.
    		double k=getSlope();
    		
    		int x=0, y=0;
			
			if(horizontalSide==-1){
				if(verticalSide==-1){
					//top left
		    		if(k>0){
		    			throw new IllegalStateException();
		    		}
		    		// On a 1080 by 1920 screen, a button centred at (375,260) gives k = 700/-165,
		    		// about -4.24. Adding the aspect 1.78 still leaves a negative number, so the
		    		// line hits the top edge first.
		    		if(screenAspect+k<0){
		    			//top side
		    			y=0;
		    			// Top edge: (960-60)/-4.24 + 540 is about 327, minus the half width 75
		    			// gives x = 252 at y = 0.
		    			x=(int)((screenMiddleY-(y+windowHeight))/k+screenMiddleX)-windowWidth;
		    		}
		    		else{
		    			//left side
		    			x=0;
		    			// Left edge: the button centre sits at x = windowWidth, and the line gives
		    			// its centre y, from which the half height is taken.
		    			y=(int)(screenMiddleY-k*(x+windowWidth-screenMiddleX))-windowHeight;
		    		}
				}
				else if(verticalSide==0){
					//left
					x=0;
					y=screenMiddleY-windowHeight;
				}
				else{
					//bottom left
		    		if(k<0){
		    			throw new IllegalStateException();
		    		}
		    		if(k>screenAspect){
		    			//bottom side
		    			y=screenHeight-targetHeight;
		    			x=(int)((screenMiddleY-(y+windowHeight))/k+screenMiddleX)-windowWidth;
		    		}
		    		else{
		    			//left side
		    			x=0;
		    			y=(int)(screenMiddleY-k*(x+windowWidth-screenMiddleX))-windowHeight;
		    		}
				}
			}else if(horizontalSide==0){
				// A button centred horizontally goes to the top edge if it was above the centre,
				// and otherwise to the bottom edge.
				x=screenMiddleX-windowWidth;
				if(verticalSide!=-1){
					y=screenHeight-targetHeight;
				}
			}
			else{
				if(verticalSide==-1){
					//top right
		    		if(k<0){
		    			throw new IllegalStateException();
		    		}
	    			if(k>screenAspect){
	    				//top side
	    				y=0;
	    				x=(int)((screenMiddleY-(y+windowHeight))/k+screenMiddleX)-windowWidth;
	    			}
	    			else{
	    				//right side
	    				x=screenWidth-targetWidth;
	    				y=(int)(screenMiddleY-k*(x+windowWidth-screenMiddleX))-windowHeight;
	    			}
				}
				else if(verticalSide==0){
					//right
					x=screenWidth-targetWidth;
					y=screenMiddleY-windowHeight;
				}
				else{
					//bottom right
		    		if(k>0){
		    			throw new IllegalStateException();
		    		}
	    			if(screenAspect+k<0){
	    				//bottom side
	    				y=screenHeight-targetHeight;
	    				x=(int)((screenMiddleY-(y+windowHeight))/k+screenMiddleX)-windowWidth;
	    			}
	    			else{
	    				//right side
	    				x=screenWidth-targetWidth;
	    				y=(int)(screenMiddleY-k*(x+windowWidth-screenMiddleX))-windowHeight;
	    			}
				}
			}
			
			Log.i(tag,horizontalSide+":"+verticalSide+" center:("+screenMiddleX+","+screenMiddleY+")  target loc:("+targetX+","+targetY+")->("+x+","+y+")");
			// The computed corner is kept in targetX and targetY, and the view is laid out at the
			// fixed button size.
			targetX=x;
			targetY=y;
    		v.layout(targetX, targetY, targetX+targetWidth, targetY+targetHeight);
    	}
    	
    	/**
    	 * Each layout pass re-measures the screen and re-snaps every child. Before any drag, sides
    	 * are -1 and -1 and the angle is 0, so the left-edge branch places the button at x = 0,
    	 * vertically centred.
    	 */
    	@Override
    	protected void onLayout(boolean changed, int l, int t, int r, int b) {
    		updateScreenSize();
    		int count=getChildCount();
    		Log.i(tag, "children#:"+count+" changed:"+changed+"("+l+","+t+")"+"("+r+","+b+")");
    		
    		for(int i=0;i<count;i++){
    			View target=getChildAt(i);
    			target.setMinimumWidth(buttonWidth);
    			target.setMinimumHeight(buttonHeight);

    			layoutButton(target);
    		}
    	}
    }

	/**
	 * Starts ping in this thread, logs the live thread count, then parses the output on a new
	 * plain thread and sends showPing with only the average.
	 */
	private static void getPingAThread(final String host) {
  	try {
      Process process = Runtime.getRuntime().exec("ping -c 4 "+host);
      final InputStream is = process.getInputStream();
      
      Set<Thread> threads = Thread.getAllStackTraces().keySet();
  		Log.i(tag, "#thread-getPingAThread:"+threads.size());
  		
      new Thread(new Runnable() {
          public void run() {
          	String result;
          	try {
    					result= new PingParser(host).parsePingOutput(is);
    				} catch (IOException ex) {
    					ex.printStackTrace();
    					return;
    				}
          	
  	        NativeAPI.evalGL(JsScripts.jsPrefix +"showPing('"+ result+"')");
          }
      }).start();
  	} catch (IOException ex) {
  		ex.printStackTrace();
  	}
	}
	
	/**
	 * Runs on the shared executor. It sends showPing with the average, the host and the reply
	 * address, or showPingFailed with -1 and the exception message.
	 */
	public static void getPing(String host) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				String js;
				try {
					Process process = Runtime.getRuntime().exec("ping -c 4 "+host);
					InputStream is = process.getInputStream();
					PingParser parser = new PingParser(host);
					String r = parser.parsePingOutput(is);
					js=JsScripts.jsPrefix +"showPing('"+ r+"','"+host+"','"+parser.replyAddress+"')";
				} catch (Throwable ex) {
					try {
						// Building the failure call can itself throw; in that case nothing is sent
						// to script.
						js=JsScripts.jsPrefix +"showPingFailed('"+host+"',-1,'"+ex.getMessage()+"')";
					} catch (Throwable ex2) {
						ex2.printStackTrace();
						return;
					}
				}
				
				try {
					evalGL(js);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	private static Handler viewHandler=new Handler();
	
	public static float getBatteryPercent(){
		return BatteryUtils.getPercent();
	}
	
	public static void reqLocation(){
		GpsUtils.start();
	}
	
	public static void stopLocation(){
		GpsUtils.stop();
    }

	/**
	 * ContactInfo.read is always run on the UI thread, whichever thread script calls from.
	 */
	public static void reqContactInfo(){
			appActivity.runOnUiThread(() -> {
				ContactInfo.read(appActivity);
			});
	}
	
	/**
	 * Creates the GpsUtils instance only once; the GPS status and permission checks depend on it.
	 */
	public static void setupGPS(){
		if(gpsUtils==null){
			gpsUtils = new GpsUtils(appActivity);
		}
	}
	
	/**
	 * showFloatWindow and closeFloatWindow hand their work to the UI thread because they change
	 * views. closeFloatWindow expects updateUI to have created the layout already.
	 */
	public static void showFloatWindow(){
		try {
			appActivity.runOnUiThread(() -> {
				updateUI();
			});
		}catch (Exception e) {
			Log.d("excetion", e.toString());
		}
	}
	
	public static void closeFloatWindow(){
		try {
			appActivity.runOnUiThread(() -> {
				removeButton();
			});
		}catch (Exception e) {
			e.printStackTrace();
			Log.i(tag, e.toString());
		}
	}
	
	/**
	 * Replaces the stored app id and creates and registers a new IWXAPI instance with it, which
	 * Share, ShareIMG and Login all use.
	 */
	public static void setAppId(String appId){
		JsScripts.appId=appId;
		api = WXAPIFactory.createWXAPI(appActivity, JsScripts.appId, true);
	    api.registerApp(JsScripts.appId);
	}

	/**
	 * The order matters. appActivity is stored first because setPackageName, the checkers,
	 * addWebView and VoiceRecorder read it, and initCache runs before the executor warm-up task is
	 * queued.
	 */
	public static void Init(Activity act){
		appActivity = (AppActivity) act;
		//注册微信
		if(JsScripts.appId!="" && JsScripts.appId!=null){
			api = WXAPIFactory.createWXAPI(act, JsScripts.appId, true);
		    api.registerApp(JsScripts.appId);
		}
	    // 保持屏幕常亮
	   act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       BatteryUtils.register(act);
       
      setPackageName();
      
	    try {
	    	emulatorChecker = new EmulatorChecker(appActivity);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
	    initCache();
	    
	    initExecutorService();
	    
		AppActivity.app.addWebView();
     	
	    // useWorkManagerNoService is a constant false, so this flag is true and the
	    // voice-recording setup below runs on every Init.
	    final boolean supportLocalFiles=!useWorkManagerNoService;

      if(supportLocalFiles){
      	VoiceRecorder.init(appActivity,true);
      	
          File dir=appActivity.getFilesDir();
          Log.i(tag,"writable dir:"+dir.getAbsolutePath());
          File msgs=new File(dir, "voicemsgs");
          Log.i(tag,"     dir msg:"+msgs);
          VoiceRecorder.setStorageDir(msgs.getAbsolutePath());
      }
	}
	
	/**
	 * Cached game files live in a "cache" folder under the Cocos2d-x writable path; pathToUUID
	 * reads from the same "/cache/res/raw-assets" layout under dirApp.
	 */
	static void initCache(){
		Unzipper.gameFiles=new File(Cocos2dxHelper.getWritablePath(), "cache");
		Log.i(tag,"where to save:"+Unzipper.gameFiles.getAbsolutePath());
	}

	private static void enablePullPushOnInit() {
       Log.i(tag,"is pullpush enabled:"+isPullPushEnabled()+" as a test, now will enable pullpush.");
       enablePullPush(true);
	}

	/**
	 * Stored in the private "nb_pref" preferences and reported as enabled until it is first set.
	 */
	public static boolean isPullPushEnabled() {
    	SharedPreferences sp = appActivity.getSharedPreferences("nb_pref", Activity.MODE_PRIVATE);

    	return sp.getBoolean("pullPushEnabled", true);
	}

	/**
	 * Saves the flag asynchronously with apply. Enabling it also opens this app's system details
	 * screen as a new task that is kept out of recents.
	 */
	public static void enablePullPush(boolean b) {
    	SharedPreferences sp = appActivity.getSharedPreferences("nb_pref", Activity.MODE_PRIVATE);
    	
    	sp.edit().putBoolean("pullPushEnabled",b).apply();

		if(b){
			Intent viewIntent = new Intent();
			viewIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
			viewIntent.setData(Uri.parse("package:"+appActivity.getPackageName()));
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			
			appActivity.startActivity(viewIntent);
		}
	}

	/**
	 * Looks up the current pid among the running processes and stores that process's name;
	 * packageName stays "" when no entry matches.
	 */
	private static void setPackageName() {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) appActivity.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				packageName = appProcess.processName;
				break;
			}
		}
	}

	/**
	 * Searches the folder named after the uuid's first two characters for files whose names start
	 * with the uuid. A missing folder or no match throws FileNotFoundException, and with several
	 * matches the first in File.list order, which is unspecified, wins.
	 */
	static String pathToUUID(final String uuid) throws FileNotFoundException {
		String parent=AppActivity.dirApp()+"/cache/res/raw-assets/"+uuid.substring(0,2)+"/";
		File path=new File(parent);
		if(!path.exists()){
			throw new FileNotFoundException(parent);
		}
		FilenameFilter filenameFilter=new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(uuid);
			}
		};
		String[] files = path.list(filenameFilter);
		String desc=parent+" with "+uuid;
		if(files.length<1){
			throw new FileNotFoundException(desc);
		}
		if(files.length>1){
			Log.i(tag,"more than 1 files for "+desc);
		}
		
		return parent+files[0];
	}
	
	public static String pathToImageBG() throws FileNotFoundException{
		return pathToUUID("d367639f-3d1c-4d4f-b285-0f8fbd069ffc");
	}

	static String pathToImageReturnToHall() throws FileNotFoundException {
		return pathToUUID("ffd3f51d-669e-4e62-9617-c53be086bae1");
	}
	
	/**
	 * Closes any open web view before asking the game script to return to the lobby platform,
	 * which runs on the GL thread.
	 */
	static void confirmedBackToHall(){
		closeWebView();
		
		evalGL(JsScripts.jsPrefix+"goLobbyPlatform()");
	}
		
	public static void closeWebView(){
		AppActivity.WebviewWrapper wrapper = appActivity.currentWrapperWebView();
		if(wrapper!=null){
			wrapper.closeWebView();
		}
	}

	/**
	 * Sends the script to the open web view when there is one, and otherwise to the Cocos2d-x
	 * engine; failures are only printed.
	 */
	public static void eval(String js){
		try {
			AppActivity.WebviewWrapper wrapper = appActivity.currentWrapperWebView();
			if(wrapper!=null){
				wrapper.wv.evaluateJavascript(js, null);
				return;
			}
			evalGL(js);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues the script on the GL thread and returns at once, so callbacks run later and in the
	 * order they were queued.
	 */
	public static void evalGL(final String js){
        Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
			}
		});
	}

    /**
     * Builds the dialog on the UI thread, keeps it in the static dialog field and counts how many
     * have been shown. Yes dismisses it and goes back; the neutral No button only dismisses it.
     */
    public static void checkBackToHall(){
    	appActivity.runOnUiThread(() -> {
    		String yes=appActivity.getString(R.string.yes);
    		String no=appActivity.getString(R.string.no);
    		String message=appActivity.getString(R.string.backToHall);
    		Log.d("click", "点击事件");
    		whichdialog ++;
    		AlertDialog alertDialog = new AlertDialog.Builder(appActivity).create();
    		dialog = alertDialog;
    		dialog.setTitle(R.string.prompt);
    		alertDialog.setMessage(message);
    		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, yes, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    				confirmedBackToHall();
    			}
    		});
    		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, no, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		dialog.show();
    	});
    }

    public static final String RESTART_INTENT="com.nb.yjy175.restarter";
    
	public static boolean hasAlipay(){
		return hasPackage("com.eg.android.AlipayGphone");
	}
	
	public static boolean hasWechat(){
		return hasPackage("com.tencent.mm");
	}
	
	/**
	 * A package counts as installed when getPackageInfo succeeds; only NameNotFoundException turns
	 * the answer into false.
	 */
	static boolean hasPackage(String packageName){
		PackageManager pm = appActivity.getPackageManager();
		boolean has=true;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			has=false;
		}
		Log.i(tag,"has "+packageName+":"+has);
		return has;
	}
	
	public static void nativeLog(String logTag, String msg){
		Log.v(logTag, msg);
	}

	/**
	 * Extracts every entry under dest. Names are read as cp1252 from API 24 on, since that is
	 * where the ZipFile constructor with a Charset exists, and the platform default is used below
	 * that.
	 */
	public static void unzip(File file, File dest) throws IOException {
		Charset cp1252 = Charset.forName("cp1252");
		
		ZipFile zipFile=null;
		int numOfFiles=0,dirs=0;
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				zipFile = new ZipFile(file, cp1252);
			}
			else{
				zipFile = new ZipFile(file);
			}
			// The trailing separator means a sibling folder whose name merely starts with the
			// destination's name does not pass the prefix check.
			String destPath=dest.getCanonicalPath()+File.separator;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while(entries.hasMoreElements()){
				ZipEntry element = entries.nextElement();
				boolean dir=element.isDirectory();
				// Prefixing "/" and turning backslashes into slashes makes an entry such as
				// "a\b.png" resolve to dest/a/b.png.
				String name = "/"+element.getName();
				name=name.replace('\\', '/');
				File unzipped=new File(dest, name);
				// An entry whose canonical path falls outside dest, such as "../x", is skipped
				// without counting.
				if(!unzipped.getCanonicalPath().startsWith(destPath)){
					continue;
				}
				if(dir){
					dirs++;
					
					// Directory entries are created only when missing. File entries rely on their
					// parent folders already existing, whether from earlier directory entries or
					// otherwise.
					if(unzipped.exists()){
						continue;
					}
					
					unzipped.mkdirs();
					continue;
				}

				numOfFiles++;

				InputStream stream = zipFile.getInputStream(element);

				copy(stream, unzipped);
				
				stream.close();
			}
			
		} finally {
			if(zipFile!=null){
				zipFile.close();
			}
		}
		Log.i(tag,"# of files saved:"+numOfFiles+" dir:"+dirs);
	}

	/**
	 * A relative target name is resolved under VoiceRecorder's storage directory, which Init sets
	 * to files/voicemsgs.
	 */
	static void copy(AssetManager am, String source, String target) throws IOException {
		copy(am, source, new File(new File(VoiceRecorder.getStorageDir()),target));
	}
	
	/**
	 * From API 26 on, Files.copy overwrites the target; on older versions the buffered copy below
	 * truncates and rewrites it.
	 */
	public static void copy(AssetManager am, String source, File target) throws IOException {
		InputStream stream = am.open(source);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			Files.copy(stream, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			stream.close();
		}
		else{
			copy(stream, target);
		}
	}
	
	/**
	 * Copies in 4096-byte chunks until read returns -1, then flushes and closes both the file and
	 * the input stream, so callers must not reuse the stream.
	 */
	public static void copy(InputStream stream, File target) throws IOException {
		FileOutputStream fos = new FileOutputStream(target);
		
		BufferedOutputStream writer = new BufferedOutputStream(fos);
		int count = 0;
		byte[] buffer = new byte[4096];
		while (true) {
			count = stream.read(buffer);
			if (count == -1) {
				break;
			}
			writer.write(buffer, 0, count);
		}
		writer.flush();
		writer.close();
		stream.close();

		Log.i(tag,"copied to "+target.getAbsolutePath());
	}

	
	/**
	 * Produces bk.anysdk.onUUID('uuid','error'), sending an empty second argument when error is
	 * null.
	 */
	static void onUUID(String uuid, String error){
		StringBuilder b=new StringBuilder();
		b.append("bk.anysdk.onUUID('");
		b.append(uuid);
		b.append("','");
		if(error!=null){
			b.append(error);
		}
		b.append("')");
		evalGL(b.toString());
	}

	public static void Share(String url,String title,String msg,int scene) {
		try {
			// Clears the login flag that Login sets, so whatever reads isLogin treats the next
			// response as a share.
			isLogin = false;
			//网页对象
			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl=url;
			/******初始化消息对象msg******/
			WXMediaMessage msgobj = new WXMediaMessage(webPage);
			/******设置msg内容的标题和描述******/
			msgobj.title = title;
			msgobj.description = msg;

			/*******缩略图*******/
			Bitmap thumb = BitmapFactory.decodeResource(appActivity.getResources(), R.drawable.icon_share);
			// The thumbnail is the bundled share icon, passed through ImageCompressor before it is
			// attached.
			msgobj.thumbData = ImageCompressor.compress(thumb, true);

			/*********初始化请求对象req*********/
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msgobj;
			req.scene = scene;

			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享图片，并显示图片
	 */
	public static void ShareIMG(String imgPath, int showWidth, int showHeight, boolean isFriend) {
		try {
			// A missing file makes the call do nothing, with no callback to script.
			if(new File(imgPath).exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(imgPath);
				//初始化图片对象
				WXImageObject imgObj = new WXImageObject(bmp);
				//初始化消息对象
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject=imgObj;

				//设置 缩略图
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, showWidth, showHeight, true);
				// The original bitmap is recycled only after the scaled thumbnail has been made
				// from it.
				bmp.recycle();
				msg.thumbData = ImageCompressor.compress(thumbBmp, true);

				/*********初始化请求对象req*********/
				SendMessageToWX.Req req = new SendMessageToWX.Req();

				// isFriend picks the session scene; false picks the timeline scene.
				if (isFriend){
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}else {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				}

				req.transaction = buildTransaction("img");
				req.message = msg;

				api.sendReq(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录
	 */
	public static void Login() {
		// Marks the pending request as a login and asks for the snsapi_userinfo scope with a fixed
		// state string.
		isLogin = true;
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "carjob_wx_login";
		api.sendReq(req);
	}
	
	/**
	 * Queues a task that touches getFilesDir on a pool thread, so the first real use of the
	 * executor and of that directory comes later.
	 */
	static void initExecutorService(){
		executor.submit(new Runnable() {
			
			@Override
			public void run() {
				//预先加载
				try {
					appActivity.getFilesDir();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reports picked files to script as fs2.onFileChosen with a JSON array of paths. A cancelled
	 * pick sends an empty array, and any exception replaces the whole call with
	 * fs2.onFileChoosingFailed.
	 */
	public static void onImageChosen(int resultCode,Intent data){
		StringBuilder b=new StringBuilder();
		try{
			Uri[] results=null;
			if (resultCode == AppActivity.RESULT_OK){
				results=getResults(data);
			}
			else{
				Log.i(tag,"resultCode:"+resultCode);
			}
			
			b.append("fs2.onFileChosen('[");
			
			if(results!=null){
				final String MEDIA_DATA= "_data";
				String[] projection = {MEDIA_DATA};
				
				for(int i=0;i<results.length;i++){
					Uri uri = results[i];
					ContentResolver contentResolver=appActivity.getContentResolver();
	        String wholeID = DocumentsContract.getDocumentId(uri);  //image:672
	        // The document id has the form kind:number; the number is looked up in the media table
	        // for that kind.
	        String[] splits = wholeID.split(":");
	        String id=splits[1];
	        
	        String kind = splits[0];
	        String path=null;
	        Uri contentUri=null;
	        // Only image, video and audio kinds get a table; any other kind leaves contentUri null
	        // for the query.
	        if("image".equals(kind)){
	        	contentUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	        }
	        else{
	        	Log.i(tag, "3344 this should not happen");
	        	if("video".equals(kind)){
	        		contentUri=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	        	}
	        	else if("audio".equals(kind)){
	        		contentUri=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	        	}
	        }
	        Cursor cursor = null;
	        try {
	            cursor = contentResolver.query(contentUri, projection, "_id=?", new String[]{ id }, null);
	            if (cursor != null && cursor.moveToFirst()) {
	                int column = cursor.getColumnIndexOrThrow(MEDIA_DATA);
	                path = cursor.getString(column);
	            }
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
	        			Log.i(tag,"path:"+path);
	        
	        
	        			if(path==null){
	        				continue;
	        			}
	        
	        			// A comma is added only when the last character is not the opening
	        			// bracket, so two paths give ["a","b"] and skipped null paths leave no
	        			// gaps.
	        			if(b.charAt(b.length()-1)!='['){
	        				b.append(',');
	        			}
	        			
	        			// Each path has backslashes and double quotes escaped, is quoted as a JSON
	        			// string, and is then passed through ContactInfo.escape before it goes
	        			// inside the single-quoted argument.
	        			b.append(ContactInfo.escape("\""+path.replace("\\", "\\\\").replace("\"", "\\\"")+"\""));
	        		}
			}

        	b.append("]');");
		}
		catch(Throwable ex){
			ex.printStackTrace();
			// Clears everything built so far, so script never receives a partial onFileChosen
			// call.
			b.delete(0, b.length()).append("fs2.onFileChoosingFailed('exception:"+ex.getMessage()+"');");
		}
		
		String js=b.toString();
		Log.i(tag, "will call js:"+js);
		evalGL(js);
	}

	/**
	 * Collects every URI from the clip data for a multi-pick. A single data URI, if present,
	 * replaces that list with an array of one. A null intent returns null.
	 */
	public static Uri[] getResults(Intent intent) {
	    Uri[] results = null;
	    // Check that we have a file path result
	    if (intent != null) {
	      String dataString = intent.getDataString();
	      ClipData clipData = intent.getClipData();
	      if (clipData != null) {
	        results = new Uri[clipData.getItemCount()];
	        for (int i = 0; i < clipData.getItemCount(); i++) {
	          ClipData.Item item = clipData.getItemAt(i);
	          results[i] = item.getUri();
	        }
	      }
	      if (dataString != null) {
	        results = new Uri[]{ Uri.parse(dataString) };
	      }
	    }
	    return results;
	  }

	/**
	 * Blocks the calling thread on the NativeAPI class monitor until it is notified after the UUID
	 * request, with no timeout. An interrupt, or failing to read the UUID afterwards, yields a
	 * fixed fallback string.
	 */
	public static String getAppUUID(){
		String uuid=null;
		boolean hasUUID=true;
		if(UuidPermissionHandler.uuid==null){
			synchronized(NativeAPI.class){
				UuidPermissionHandler.requestUuid(false);
				
				try {
					// wait releases the class lock while sleeping, which lets another thread take
					// the same monitor and call notify.
					NativeAPI.class.wait();
				} catch (Throwable ex) {
					ex.printStackTrace();
					hasUUID=false;
				}
			}
		}
		
		if(hasUUID){
			try {
				uuid=UuidPermissionHandler.uuid.toString();
			} catch (Throwable ex) {
				ex.printStackTrace();
				hasUUID=false;
			}
		}
		
		if(!hasUUID){
			uuid="00000000-0000-0000-0000-000000000000";
		}
		
		Log.i("UUID", "获取UUID："+uuid);
		return uuid;
	}
	
	public static void getAppUUID_a(){
		UuidPermissionHandler.requestUuid(true);
	}
	
	/**
	 * Returns versionCode and versionName joined by '#', for example "12#1.4.0", or "" when the
	 * package lookup fails.
	 */
	public static String getAppVer(){
		PackageManager manager;
		PackageInfo info = null;
		try {
			manager = appActivity.getPackageManager();
			info = manager.getPackageInfo(appActivity.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return info.versionCode+"#"+info.versionName;
	}

	/**
	 * Uses the same ImageSaver call order as webview_capture, but ends with saveToLocal;
	 * downLoadImage below skips prepareLocal.
	 */
	public static void setFileToLocal(String data) {
		try {
			new ImageSaver(appActivity);
			ImageSaver.prepareLocal();
			ImageSaver.prepare();
			ImageSaver.saveToLocal(data);
		} catch (Exception e) {
				e.printStackTrace();
		}
	}
	
	public static void downLoadImage(String data){
		try {
			new ImageSaver(appActivity);
			ImageSaver.prepare();
			ImageSaver.download(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Removes every space from Build.MODEL, so "A B 1" becomes "AB1"; an exception yields
	 * "Android".
	 */
	public static String getDeviceName() {
		try {
			String result = Build.MODEL.replace(" ", "");
			Log.i("获取设备名称", "获取设备名称："+result);
			return result == "" ? "Android" : result;
		} catch (Exception e) {
			e.printStackTrace();
			return "Android";
		}
	}

	/**
	 * Stores the scheme in AppActivity.jsScheme, turning null into "".
	 */
	public static void setJavascriptInterfaceScheme(String scheme){
		AppActivity.jsScheme=scheme==null?"":scheme;
	}
	
    /**
     * The integer holds the address least significant byte first: 0x0100A8C0 gives 192.168.0.1.
     * Masking after each shift keeps sign extension out of the top byte.
     */
    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }
    
	private static final int ocDefault = 4; 
	/**
	 * Passes the orientation settings through unchanged to AppActivity's static method of the same
	 * name.
	 */
	public static void setOrientationLobbyDefault(int defaultOrientation,
			boolean isSportLayout, int startLogOrientation, int lobbyOrientation) {
		AppActivity.setOrientationLobbyDefault(defaultOrientation, isSportLayout,
				startLogOrientation, lobbyOrientation);
	}
	
}
