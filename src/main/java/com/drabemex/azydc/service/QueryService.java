/*
 * HTTP helpers for the server's data endpoints. queryByPost posts a question and a parameter to
 * query.aspx and returns the body, or null on failure or a non-200 status. downloadByGet opens a
 * GET and hands back the live response stream.
 */
package com.drabemex.azydc.service;

import android.util.Log;

import com.drabemex.azydc.util.StreamTools;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public  class QueryService {

	public static  String queryByPost(String server,String question,String param) {
		String s=null;
		try{
			String strPath = "http://" + server + "/android/loginservice/query.aspx";
			URL url = new URL(strPath);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// Connect and read are each capped at 4 seconds, so a slow server yields null instead
			// of blocking the caller for long.
			conn.setConnectTimeout(4000);
			conn.setReadTimeout(4000);

			conn.setRequestMethod("POST");
			// azyService passes questions such as "getallvalue" with the param "all".
			String data = "question="+ URLEncoder.encode(question)+"&param=" + URLEncoder.encode(param);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", ""+data.length());
			System.out.println("queryByPost,Data.length::" + data.length());
			System.out.println("queryByPost,Data:"+ data);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(data.getBytes());
			os.close();
			int recode = conn.getResponseCode();
			if(recode==200){
				InputStream is = conn.getInputStream();
				s = StreamTools.readInputStream(is);
				System.out.println("queryByPost_Result:" + s);
			}else{
				System.out.println("Error,queryByPost_recode:" + recode);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println("queryByPost_Exception:");
			return null;

		}

		return s;
	}

	/**
	 * Returns the open stream on 200 and null otherwise; reading and closing it is left to the
	 * caller.
	 */
	public static  InputStream downloadByGet(String geturl) {

		InputStream is=null;

		try{
			URL url = new URL(geturl);

			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");
			int recode = conn.getResponseCode();
			Log.i("RETURNCODE", ""+ recode);
			if(recode==200){
				is = conn.getInputStream();
			}else{
				Log.i("RETURNCODE", recode+"else");
			}

		}catch(Exception ex){
			Log.i("RETURNCODE", "Exception ex");
			ex.printStackTrace();
		}

		return is;
	}

}
