/*
 * Login screen that restores its fields from the "config" preferences and posts the credentials
 * through LoginService on a worker thread. A successful reply carries the server's UI version
 * number. On success it always downloads two XML files, and also downloads an image list when that
 * version differs from the stored one, all into getFilesDir(). downloadSetting and downloadRes run
 * on their own threads; each sets its flag and calls the synchronized openMainActivity, which
 * opens Dcms only once both flags are set. When no images are needed, imageDone is set directly
 * before that call.
 */
package com.drabemex.azydc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.drabemex.azydc.service.LoginService;
import com.drabemex.azydc.service.QueryService;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

public class LoginActivity extends AppCompatActivity {
    private static final String MyTAG ="LoginActivity" ;
    private EditText et_ipServer;
    private EditText et_userName;
    private EditText et_password;
    private CheckBox cb_password;
    private CheckBox cb_autologin;
    private ProgressDialog progressDialog;
    private ProgressDialog progressDialogImage;
    private ProgressDialog progressDialogXml;
    /**
     * The old version is read from preferences and the new one is parsed from the login reply;
     * downloadRes copies old into new when any image fails.
     */
    public int m_iOldUIVersion=0;
    public int m_iNewUIVersion=0;
    public String m_strToolTips="";
    public String serverip = "";
    /**
     * Written by the download threads and read in openMainActivity.
     */
    public volatile boolean xmlDone=false;
    public volatile boolean imageDone=false;
    public String username="";
    public String password="";

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        et_ipServer = (EditText) findViewById(R.id.et_server);
        et_userName = (EditText) findViewById(R.id.et_zh);
        et_password = (EditText) findViewById(R.id.et_mima);
        cb_password = (CheckBox) findViewById(R.id.cb_mima);
        cb_autologin = (CheckBox) findViewById(R.id.cb_auto);
        //从参数文件中读取上次保存过的用户名密码等
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        // These defaults apply when nothing has been saved yet.
        String strip = sp.getString("serverip", "192.168.1.1");
        String struser = sp.getString("username", "");
        String strpaw = sp.getString("password", "");
        m_iOldUIVersion = sp.getInt("uiversion", 0);
        Boolean rempw = sp.getBoolean("rememberpassword", false);
        Boolean atlog = sp.getBoolean("autologin", false);
        //设置上次记录的数据
        et_ipServer.setText(strip);
        et_userName.setText(struser);
        et_password.setText(strpaw);
        cb_password.setChecked(rempw);
        cb_autologin.setChecked(atlog);
        //设置是否可以自动登陆
        boolean autologin = getIntent().getBooleanExtra("autologin", true);
        if (autologin == false)
            cb_autologin.setChecked(false);

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onStart() {
        super.onStart();

        client.connect();
        // Runs after onCreate has restored the saved address and credentials into the fields, so
        // auto-login uses them.
        if (cb_autologin.isChecked())
         login();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Login Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.drabemex.azydc/http/host/path")
        );
        // Reports the view action through the client connected at the start of onStart.
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    public void btnLogin(View v) {
        login();
        Log.i("btnLogin", "11111");
    }

    /**
     * Called from both download threads. The main screen opens only when both xmlDone and
     * imageDone are set, so whichever finishes last launches it, once.
     */
    public synchronized void openMainActivity()

    {
        if(xmlDone&&imageDone)
        {
        // Only xmlDone is cleared; that alone makes any later call fall through until
        // downloadSetting sets it again.
        xmlDone=false;
        //存储UI版本号
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The new UI version is stored only at this point, and downloadRes puts the old one back
        // when an image failed, so the next login compares against it and downloads them again.
        editor.putInt("uiversion", m_iNewUIVersion);
        // commit writes synchronously, so the version is stored before this activity finishes.
        editor.commit();
        //启动主界面
        Log.i("openMainActivity", "openMainActivity");
        Intent insIntent = new Intent(this, Dcms.class);
        insIntent.putExtra("username", username);
        insIntent.putExtra("password", password);
        insIntent.putExtra("serverip",serverip);
        startActivity(insIntent);
        // Finishing removes the login screen from the back stack once Dcms has been started with
        // the credentials and address.
        this.finish();
        }

    }

    public void openDownloadActivity()

    {

    }

    private void copyAssets() {
        // Copies every entry of the "demo" asset folder into getFilesDir() under the same name,
        // overwriting. A file that fails is logged and the loop goes on.
        AssetManager assetManager = getAssets();
        try {
            String[] files = assetManager.list("demo");
            for (String filename : files) {
                try {
                    Log.i("CopyFiles", filename);
                    InputStream in = assetManager.open("demo/"+filename);

                    File outFile = new File(getFilesDir(), filename);
                    OutputStream out = new FileOutputStream(outFile);
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    Log.e("tag", "Failed to copy asset file: " + filename, e);
                }
            }
        } catch (IOException e) {
            Log.i("tag", "Failed to get asset file list.", e);
        }
    }

    /**
     * Compares canonical paths, which resolve "..", so a name like "../x" lands outside and
     * returns false. The appended separator keeps a sibling such as "files2" from matching a base
     * "files".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Copies in 1 KB chunks until read returns -1; it closes neither stream, so callers close
     * them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public void login() {
        final String strIpServer = et_ipServer.getText().toString().trim();
        final String strUserName = et_userName.getText().toString().trim();
        final String strPassword = et_password.getText().toString().trim();

        // Only the address and user name are required; an empty password is sent as is.
        if (strIpServer.isEmpty() || strUserName.isEmpty()) {
            Toast.makeText(LoginActivity.this, "登陆失败。地址、用户名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        //显示进度对话框
        progressDialog = ProgressDialog.show(this, null, "正在验证中，请稍候...", true, false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        new Thread() {
            @Override
            public void run() {
                // The network call runs on this thread; a null reply means no usable answer and
                // leads to the failure toast below.
                final String strResult = LoginService.
                        loginByPost(strIpServer, strUserName, strPassword);
                //更新UI显示结果
                //判断是否登陆成功
                if (strResult != null) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //关闭进度条
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                            Log.i("LoginActivity", strResult);
                            //如果服务器返回登陆失败，显示登陆失败
                            if (strResult.contains("登录失败")) {
                                Log.i("LoginActivity", "登录失败！！！！！！！！！！！！！！！！！！！！");
                                Toast.makeText(LoginActivity.this, strResult, Toast.LENGTH_SHORT).show();
                            }
                            //如果登陆成功，启动主界面
                            else {
                                // Stored before downloadSetting and downloadRes, which build their
                                // URLs from serverip, and before openMainActivity passes these on.
                                serverip=strIpServer;
                                username=strUserName;
                                password=strPassword;
                                Log.i("LoginActivity","serverip:"+serverip);
                                //保存用户名、密码等到参数文件中
                                if (cb_password.isChecked()) {
                                    LoginService.saveUserInfo(LoginActivity.this, strIpServer,
                                            strUserName, strPassword, true, cb_autologin.isChecked());
                                    Log.i("LoginActivity", "需要保存密码");
                                } else {
                                    // Without remembered password, an empty password and
                                    // autologin=false are saved, so auto-login can only stay on
                                    // together with a saved password.
                                    LoginService.saveUserInfo(LoginActivity.this, strIpServer,
                                            strUserName, "", false, false);
                                    Log.i("LoginActivity", "不需要保存密码");
                                }
                                //检查服务器UI文件版本，需要更新则更新
                                m_iNewUIVersion=Integer.parseInt(strResult);
                                SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
                                // Re-reads the stored version instead of using the one loaded in
                                // onCreate.
                                m_iOldUIVersion = sp.getInt("uiversion",0);
                                Log.i("m_iNewUIVersion","m_iNewUIVersion:"+m_iNewUIVersion);
                                Log.i("m_iOldUIVersion","m_iOldUIVersion:"+m_iOldUIVersion);
                                // The XML download always starts; only images depend on the
                                // version. Either path ends in openMainActivity, which waits for
                                // xmlDone, so the call in the else branch does nothing until
                                // downloadSetting finishes.
                                downloadSetting();
                                if(m_iNewUIVersion != m_iOldUIVersion) {
                                    Log.i("UIVersion", "m_iNewUIVersion != m_iOldUIVersion");
                                    m_strToolTips = "";
                                    downloadRes();
                                }
                                else
                                {
                                    imageDone=true;
                                    openMainActivity();
                                }
                            }
                        }
                    });
                } else {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //关闭进度条
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                            Log.i("LoginActivity", "服务器连接失败⋯⋯");
                            Toast.makeText(LoginActivity.this, "请求失败⋯⋯", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 下载配置文件
     */
    private void downloadSetting() {
        // Both URLs are fixed paths on the entered server over plain HTTP.
        final String machineroomxml="http://"+serverip+"/android/loginservice/machineroom.xml";
        final String settingxml="http://"+serverip+"/android/loginservice/setting.xml";
        //显示进度对话框
        progressDialogXml = ProgressDialog.show(this, null, "正在下载配置文件，请稍候...", true, false);
        progressDialogXml.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        new Thread() {
            @Override
            public void run() {
                Log.i("downloadSetting","public void run()");
                // 下载文件
                InputStream resis = QueryService.downloadByGet(machineroomxml);
                //保存machineroom.xml文件到本地
                if (resis != null) {
                    try {
                        File outFile= new File(getFilesDir(), "machineroom.xml");
                        OutputStream output = new FileOutputStream(outFile);
                        copyFile(resis, output);
                        output.flush();
                        output.close();
                        resis.close();
                        Log.i("downloadSetting","machineroom.xml ok*************");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("downloadSetting", "结果为空null（machineroom.xml）");
                }
                //下载setting.xml文件
                resis = QueryService.downloadByGet(settingxml);
                if (resis != null) {
                    try {
                        File outFile= new File(getFilesDir(), "setting.xml");
                        OutputStream output = new FileOutputStream(outFile);
                        copyFile(resis, output);
                        output.flush();
                        output.close();
                        resis.close();
                        Log.i("downloadSetting","setting.xml ok*************");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("downloadSetting", "结果为空null（setting.xml）");
                }
                //关闭进度条显示
                if (progressDialogXml.isShowing()) progressDialogXml.dismiss();
                xmlDone=true;
                // 更新UI界面，启动主界面
                openMainActivity();
            }

        }.start();
    }

    private void downloadRes() {
        Log.i("downloadRes","downloadRes");
        progressDialogImage = ProgressDialog.show(this, null, "正在下载图片文件，请稍候...", true, false);
        progressDialogImage.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        new Thread() {
            @Override
            public void run() {
                // 下载图片列表
                String strResult = QueryService.queryByPost(serverip,"getdownloadimages", "all");
                //解析服务器返回结果
                if (strResult != null) {
                    String imageFileList[]=strResult.split(";");
                    for(String str:imageFileList)
                    {
                        // The name is URL-encoded for the request path but used unencoded as the
                        // local file name.
                        String imagefile="http://"+serverip+"/android/loginservice/images/"+ URLEncoder.encode(str);
                        //下载图片
                        InputStream resis = QueryService.downloadByGet(imagefile);
                        //保存图片到本地
                        if (resis != null) {
                            Log.i("downloadImages",getFilesDir().toString());
                            try {
                                File outFile= new File(getFilesDir(), str);
                                // Names that resolve outside getFilesDir() are skipped without
                                // writing, and they leave the version unchanged.
                                if (!isInsideDir(getFilesDir(), outFile)) {
                                    resis.close();
                                    Log.i("下载图片失败", str);
                                    continue;
                                }
                                OutputStream output = new FileOutputStream(outFile);
                                copyFile(resis, output);
                                output.flush();
                                output.close();
                                resis.close();
                                Log.i("downloadimageOK", str);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failed image, a null download or a failed list query puts
                                // the old version back. openMainActivity then stores the old
                                // version, so the next login sees a mismatch and fetches every
                                // image again.
                                m_iNewUIVersion=m_iOldUIVersion;
                            }
                        } else {
                            Log.i("下载图片失败", str);
                            m_iNewUIVersion=m_iOldUIVersion;
                        }
                    }
                } else {
                    m_iNewUIVersion=m_iOldUIVersion;
                }
                //关闭进度条显示
                if (progressDialogImage.isShowing()) progressDialogImage.dismiss();
                // Set even after failures, so the login still goes on to the main screen.
                imageDone=true;
                // 更新UI界面，启动主界面
                openMainActivity();
            }
        }.start();
    }

}
