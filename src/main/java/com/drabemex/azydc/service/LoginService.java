/*
 * Static helpers for logging in to the server and keeping login details. Both login methods send
 * the username and password to login.aspx on the given host, one in the query string and one as a
 * form body. Each returns the response body, or null on a non-200 status or any exception.
 * saveUserInfo stores the details in the "config" preferences; getUserInfo reads "##"-separated
 * fields from userinfo.txt in app storage.
 */
package com.drabemex.azydc.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drabemex.azydc.util.StreamTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LoginService {
	
	
	public static  String loginByGet(String server,String user, String pa) {

		String s=null;
		try{
			// The one-argument URLEncoder.encode uses the platform default charset.
			String strPath = "http://" + server + "/android/loginservice/login.aspx?username=" + URLEncoder.encode(user) + "&password=" + URLEncoder.encode(pa);
			URL url = new URL(strPath);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if(conn.getResponseCode()==200){
				InputStream is = conn.getInputStream();
				s = StreamTools.readInputStream(is);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return s;
	}
	
	public static  String loginByPost(String server,String user, String pa) {
		String s=null;
		try{
			String strPath = "http://" + server + "/android/loginservice/login.aspx";
			System.out.println("URL:"+strPath);
			URL url = new URL(strPath);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(6000);

			conn.setRequestMethod("POST");
			String data = "username="+URLEncoder.encode(user) + "&password=" + URLEncoder.encode(pa);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// URL-encoded data is ASCII, so its character count equals the number of bytes written
			// below.
			conn.setRequestProperty("Content-Length", ""+data.length());
			System.out.println("queryByPost:username="+ user);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(data.getBytes());
			os.close();
			// getResponseCode sends the request and waits, bounded by the 6-second read timeout.
			int recode = conn.getResponseCode();
			Log.i("recode", ""+ recode);
			if(recode==200){
				InputStream is = conn.getInputStream();
				s = StreamTools.readInputStream(is);
			}else{
				System.out.println("getResponseCode:" + recode);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return s;
	}


	public  static boolean saveUserInfo(Context context,String ip,String user,String paw,boolean rempw,boolean autologin ){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("serverip", ip);
		editor.putString("username", user);
		editor.putString("password", paw);

		editor.putBoolean("rememberpassword", rempw);
		editor.putBoolean("autologin", autologin);

		editor.commit();
		// Always returns true; the result of commit is not passed on.
		return true;
	}

	public static String [] getUserInfo(Context context){
		String[] strnull = {"", "", ""};

		File file = new File(context.getFilesDir(),"userinfo.txt");
		Log.i("LoginService", "file\ufffd\ufffd\ufffd\ufffd");
		if(file.exists()){
			try{
				FileInputStream fis = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				// split drops trailing empty fields, so "host##bob##" yields two entries; an empty
				// file makes readLine return null, and the resulting exception leads to the catch
				// branch.
				String[] str = br.readLine().split("##");
				br.close();
				Log.i("LoginService", "try\ufffd\ufffd\ufffd\ufffd");

				return  str;
			}catch (Exception ex){
				ex.printStackTrace();
				Log.i("LoginService", "catch\ufffd\ufffd\ufffd\ufffd");
				return  strnull;
			}
		}else{
			return  strnull;
		}
	}
	
}
