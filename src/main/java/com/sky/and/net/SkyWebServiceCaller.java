/*
 * Posts a SkyDataMap to a server address built from a module and an id, and parses the UTF-8 reply
 * back into a SkyDataMap. The public constructor runs the request on its own thread and passes the
 * result to a WebServiceHandler as a WEB_ACTION message, while callSyncWebService runs it on the
 * calling thread and returns it. Both paths go through action(), which sends a form-encoded body,
 * or a multipart body when a file is given. action() wraps every failure in
 * WebServiceCallException, and both paths turn that into a map with ResultCode "-100". The last
 * Set-Cookie header seen is kept in a static field shared by every call.
 */
package com.sky.and.net;

import android.app.Application;
import android.os.Message;
import android.util.Log;

import com.sky.and.data.SkyDataMap;
import com.sky.and.mania.doc;
import com.sky.and.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;

public class SkyWebServiceCaller extends Thread {
    public static final String ModuleKey = "module";
    public static final String MOBILE_APPLE_REQUEST_HEADER = "MOBILE_APPLE_REQUEST_HEADER";
    public static final String idKey = "id";
    public static final int WEB_ACTION = 0;
    /**
     * Timeouts in milliseconds: 5 seconds to connect and 10 seconds to read.
     */
    private static final int TIMEOUT_CONNECTION = 5000;
    private static final int TIMEOUT_READ = 10000;
    private static String USER_AGENT = "Mozilla/5.0 Sample custom client.";
    /**
     * Shared by all instances, and kept by generateCookie with at most one cookie per name.
     */
    private static List<Cookie> CookieList = new ArrayList<Cookie>();
    /**
     * Holds the raw value of the most recent Set-Cookie header from any call.
     */
    private static String cookieSt = null;
    private static Application application = null;
    /**
     * Field name for the serialized parameters, used in both the form-encoded body and the
     * multipart body.
     */
    private static String ParameterName = "SKY_WEB_CALL_PARAMETER";
    private String tag = this.getClass().getName();
    private WebServiceCallback callback;
    private WebServiceHandler handler;
    private String module;
    private String id;
    private SkyDataMap param;
    private File upfile;
    private boolean wait = true;

    /**
     * Only the first non-null Application is stored, and later calls are ignored.
     */
    public static void setApplication(Application app) {
        if (application == null) {
            application = app;
        }
    }

    /**
     * Passes a null file, so the request body is form-encoded rather than multipart.
     */
    public static void webServiceAction(WebServiceCallback callback, String module, String id, SkyDataMap param, boolean wait) {
        new SkyWebServiceCaller(callback, module, id, param, null, wait);
    }

    public static void webServiceAction(WebServiceCallback callback, String module, String id, SkyDataMap param, File upfile, boolean wait) {
        new SkyWebServiceCaller(callback, module, id, param,upfile,wait);
    }
    
    /**
     * Throws on any failure, unlike run(), and adds the module, id and original parameters to the
     * parsed reply.
     */
    public SkyDataMap callSync() throws WebServiceCallException {
    	SkyDataMap result = action();
    	result.put(ModuleKey, module);
    	result.put(idKey, id);
    	result.put("PARAMETER", param);
    	return result;
    }

    /**
     * Never throws: any exception from callSync becomes a map with ResultCode "-100" plus the
     * module and id, but without PARAMETER.
     */
    public static SkyDataMap callSyncWebService(String module, String id, SkyDataMap param) {
    	SkyWebServiceCaller swsc = new SkyWebServiceCaller(module, id, param);
    	SkyDataMap result = null;
    	try {
    		result = swsc.callSync();
    	} catch (Exception e) {
    		result = new SkyDataMap();
    		result.put("ResultCode", "-100");
        	result.put(ModuleKey, module);
        	result.put(idKey, id);
    	}
    	return result;
    }

    /**
     * Starts the thread at once. With a null callback no handler is made, so the result is
     * computed and then dropped. The wait popup is pushed before start() so it is up before the
     * request begins.
     */
    public SkyWebServiceCaller(WebServiceCallback callback, String module, String id, SkyDataMap param, File upfile, boolean wait) {
        this.callback = callback;
        this.module = module;
        this.id = id;
        this.param = param;
        if (callback != null) {
            handler = new WebServiceHandler(this, callback);
        }
        this.upfile = upfile;
        this.wait = wait;
        if (wait) Util.pushWaitPopup();
        start();
    }

    /**
     * Creates no handler and starts no thread, so the caller must run the request itself through
     * callSync.
     */
    private SkyWebServiceCaller(String module, String id, SkyDataMap param) {
        this.module = module;
        this.id = id;
        this.param = param;
    }
    
    @Override
    public void run() {
        doc.git().getHttpHost();
        SkyDataMap result = null;
    	try {
    		result = action();
    		result.put(ModuleKey, module);
    		result.put(idKey, id);
    	} catch (WebServiceCallException e) {
            result = new SkyDataMap();
            result.put("ResultCode", "-100");
        	result.put(ModuleKey, module);
        	result.put(idKey, id);
    	}
        // Records whether the constructor pushed a wait popup for this call.
        result.put("WAIT_YN", (wait)?"Y":"N");
        result.put("PARAMETER", param);
        if (handler != null) {
            Message msg = new Message();
            msg.obj = result;
            msg.what = WEB_ACTION;
            handler.sendMessage(msg);
        }
    }
    
  private SkyDataMap action() throws WebServiceCallException {
      String hostname = doc.git().getHttpHost();
  	String url = hostname + "/" + module + "/" + id +".sky";
  	OutputStream os = null;
  	InputStream is = null;
  	SkyDataMap result = null;
  	String boundary = "*************** SKY FILE POST **************";
  	String twoHyphens = "--";
  	String crlf = "\r\n";
  	try {
  		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
  		// Redirects are not followed, so a 3xx reply fails the non-200 check below.
  		con.setInstanceFollowRedirects(false);
  		con.setConnectTimeout(TIMEOUT_CONNECTION);
  		con.setReadTimeout(TIMEOUT_READ);
  		con.setRequestMethod("POST");
  		con.setRequestProperty("User-Agent", USER_AGENT);
  		if (upfile != null) {
  			Log.d(tag, "With file upload!!!!");
	        con.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
  		}
        if (Util.checkSt(cookieSt)) {
        }
        con.addRequestProperty(MOBILE_APPLE_REQUEST_HEADER, "ANDROID");
  		con.setDoOutput(true);
  		con.setDoInput(true);
  		os = con.getOutputStream();
  		DataOutputStream writer = new DataOutputStream(os);
  		if (upfile == null) {
	  		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        // The whole parameter map travels as one string from toTransString, under a single
	        // form field.
	        nameValuePairs.add(new BasicNameValuePair(ParameterName, param.toTransString()));
  			writer.write(getQuery(nameValuePairs).getBytes("UTF-8"));
  		} else {
  	        // Multipart layout: a text part with the parameters, then a part named "file" with the
  	        // raw bytes, then the closing boundary.
  	        writer.writeBytes(twoHyphens + boundary + crlf);
  	        writer.writeBytes("Content-Disposition: form-data; name=\"" + ParameterName + "\"" + crlf);
  	        writer.writeBytes("Content-Type: text/plain; charset=UTF-8" + crlf);
  	        writer.writeBytes(crlf);
  	        writer.write(param.toTransString().getBytes("UTF-8"));
  	        writer.writeBytes(crlf);
  			// The whole file is read into memory first, and null means the read failed.
  			byte[] bytes = getBytesFromFile(upfile);
  			if (bytes == null) throw new WebServiceCallException();
  	        writer.writeBytes(twoHyphens + boundary + crlf);
  	        writer.writeBytes("Content-Disposition: form-data; name=\"file\";" + "filename=\"" + upfile.getName() +"\"" + crlf);
  	        writer.writeBytes(crlf);
  	        writer.write(bytes);
  	        writer.writeBytes(crlf);
  	        // The closing delimiter adds two hyphens after the boundary.
  	        writer.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
  		}
  		writer.flush();
  		if (writer != null) {
  			writer.close();
  			// Cleared so the finally block does not close the stream a second time.
  			os = null;
  		}
  		// Read after the body is sent; any code but 200 counts as a failure.
  		int responseCode = con.getResponseCode();
  		if (responseCode != HttpURLConnection.HTTP_OK) {
  			throw new WebServiceCallException();    
  		}  
        String cookie = con.getHeaderField("Set-Cookie");
        if (cookie != null) {
            cookieSt = cookie;
            Log.i(tag, "Cookie received");
        }
		is = con.getInputStream();
  		ByteArrayOutputStream    baos = new ByteArrayOutputStream(); 
        byte[] byteBuffer = new byte[1024]; 
        byte[] byteData = null; 
        int nLength = 0; 
        // Copies the reply in chunks of up to 1024 bytes until read returns -1 at end of stream.
        while((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) { 
            baos.write(byteBuffer, 0, nLength); 
        } 
        byteData = baos.toByteArray(); 
        String cont = new String(byteData,"UTF-8");
        result = new SkyDataMap();
  		result.parseFromTransSt(cont.trim());
  		// A reply that parses but fails checkSt for ResultCode is also treated as a failure.
  		if (!result.checkSt("ResultCode")) {
  			throw new WebServiceCallException();
  		}
  	} catch (Exception e) {
  		// Also catches the WebServiceCallExceptions thrown above, so callers always get one
  		// wrapping the cause.
  		throw new WebServiceCallException(e);
  	} finally {
  		if (os != null) {
  			try { os.close(); } catch (Exception e) {}
  		}
  		if (is != null) {
  			try { is.close(); } catch (Exception e) {}
  		}
  	}
  	return result;
  }
  
  	/**
  	 * Sizes the array from the file length cast to int, fills it with readFully, and returns null
  	 * on any exception.
  	 */
  	private byte[] getBytesFromFile(File file) {
  		byte[] bytes = null;
  		BufferedInputStream  bis = null;
  		try {
  			bytes = new byte[(int) upfile.length()];
  			bis = new BufferedInputStream(new FileInputStream(file));
  			DataInputStream dis = new DataInputStream(bis);  
  			dis.readFully(bytes);
  		} catch (Exception e) {
  			bytes = null;
  		} finally {
  			if (bis != null) {
  				try { bis.close(); } catch (Exception e) {}
  			}
  		}
  		return bytes;
  	}
  			
	/**
	 * Joins URL-encoded name=value pairs with "&". For example, pairs (a, "x y") and (b, "1") give
	 * "a=x+y&b=1".
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

	    for (NameValuePair pair : params)
	    {
	        if (first)
	            first = false;
	        else
	            result.append("&");
	        result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	    }
	    return result.toString();
	}

	/**
	 * Merges cookies with a non-blank name into CookieList. A cookie whose name is already listed
	 * replaces that entry and moves to the end of the list.
	 */
	private void generateCookie(CookieStore cs) {
        if (cs != null) {
            List<Cookie> cookies = cs.getCookies();
            if (cookies == null || cookies.size() == 0) {
                return;
            } else {
                for (int i = 0; i< cookies.size(); i++) {
                    String key = cookies.get(i).getName();
                    if (key == null || key.trim().equals("")) {
                        continue;
                    }
                    int index = haveCookie(key);
                    /**
                     * 현재 cookie key의 값이 Cookie List에 존재하지 않을경우.
                     */
                    if (index == -1) {
                        CookieList.add(cookies.get(i));
                    } else {
                        /**
                         * 현재 cookie key의 값이  Cookie List에 존재할 경우.
                         */
                        CookieList.remove(index);
                        CookieList.add(cookies.get(i));
                    }
                }
            }
        }
    }
    
    /**
     * Returns the index of the first listed cookie whose name equals key, or -1 if there is none.
     */
    private int haveCookie(String key) {
        if(CookieList != null) {
            for(int i=0; i<CookieList.size(); i++) {
                if(key.equals(CookieList.get(i).getName())) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

}
