/*
 * Exposes the steps of an app update to JavaScript as the React Native module "Update". These
 * steps are reading the installed version, downloading the new package, finding or removing files
 * in the cache directory, cancelling a download, handing an apk to InstallAPPService, and
 * decrypting data with EncryptUtil. Download results arrive as DownloadListen events, while every
 * other method resolves or rejects the promise it is given. The module keeps the latest
 * DownloadManager so that cancel can stop it.
 */
package update;

import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.caltevo.MainActivity;

import download.DownloadListen;
import download.DownloadManager;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.InstallAPPService;

import util.EncryptUtil;
import util.Util;

public class Update extends ReactContextBaseJavaModule {
    private static String TAG="UpdateApk";
    /**
     * Replaced by each download() call and set back to null by cancel.
     */
    private DownloadManager mDownloadManager=null;
    private ReactContext reactContext;

    public Update(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }
    @Override
    public String getName() {
        return "Update";
    }
    @Override
    public boolean canOverrideExistingModule() {
        // Lets this module replace another one registered under the same name.
        return true;
    }

    /**
     * 返回本地版本号和版本
     * @param pro
     */
    @ReactMethod
    public void getVersion(Promise pro){
        // The result is resolved as JSON text holding versionCode and versionName, so the caller
        // must parse it.
        JSONObject json=new JSONObject();
        try {
            json.put("versionCode",Util.getVersionCode(MainActivity.getMainActivity()));
            json.put("versionName",Util.getVersionName(MainActivity.getMainActivity()));
            pro.resolve(json.toString());
        }catch (Exception err){
            pro.reject("error",err.getMessage());
        }
    }
    @ReactMethod
    public void download(String urls,String fileName){
        DownloadListen downloadListen=new DownloadListen(reactContext);
        try {
            JSONObject json=new JSONObject(urls);
            if(json.has("urls")){
                Log.e(TAG,urls);
                JSONArray arr=(JSONArray) json.get("urls");
                mDownloadManager=new DownloadManager(MainActivity.getMainActivity(),arr,fileName,downloadListen);
                mDownloadManager.startDownload();
            }else{
                // An object without "urls" is only logged, and no event reaches JavaScript.
                Log.e(TAG,"this is no urls");
            }
        }catch (JSONException err){
            // Malformed JSON is reported through the same downloadError event that a failed
            // download uses.
            downloadListen.error(err);
            Log.e(TAG,err.getMessage());
        }
    }

    /**
     * 获取缓存目录下某一文件名的完整路径（不存在返回null）
     * @param fileName 不带路径的文件名
     * @param pro 返回promise
     */
    @ReactMethod
    public void findFilePath(String fileName,Promise pro){
        try{
            File dir= Util.getCacheDirectory(MainActivity.getMainActivity());
            File file=new File(dir,fileName);
            // A missing file resolves with null rather than rejecting.
            if(!file.exists()){
                pro.resolve(null);
                file.delete();
            }else{
                pro.resolve(file.getPath());
            }
        }catch(IOException err){
            err.printStackTrace();
            pro.reject("error",err.getMessage());
        }
    }

    /**
     * 取消下载
     * @param pro 返回promise
     */
    @ReactMethod
    public void cancel(Promise pro){
        try{
            if(mDownloadManager!=null){
                mDownloadManager.close();
                mDownloadManager=null;
            }
            // Resolves even when no download was running.
            pro.resolve(null);
        }catch(Exception err){
            err.printStackTrace();
            pro.reject("error",err.getMessage());
        }
    }

    /**
     * 安装APP
     * @param apkPath apk路径
     * @param pro 返回promise
     */
    @ReactMethod
    public void installAPP(String apkPath,Promise pro){
        try{
            // Passes the path in the apkPath extra; the promise resolves once the service is
            // started, not when installation finishes.
            Intent intent = new Intent(MainActivity.getMainActivity().getApplicationContext(), InstallAPPService.class);
            intent.putExtra("apkPath",apkPath);
            MainActivity.getMainActivity().startService(intent);
            pro.resolve(null);
        }catch (Exception err){
            err.printStackTrace();
            pro.reject("error",err.getMessage());
        }
    }

    /**
     * 解密数据
     * @param data 加密数据
     * @param key 密钥
     * @param pro 返回promise
     */
    @ReactMethod
    public void AESDecrypt(String data,String key,Promise pro){
        try {
            // Resolves with whatever EncryptUtil returns; any exception becomes a rejection
            // carrying its text.
            pro.resolve(EncryptUtil.AESDecrypt(data,key));
        }catch (Exception e){
            pro.reject("error",e.toString());
        }
    }
    /**
     * 删除缓存目录下文件
     * @param fileName 文件名
     * @param pro promise
     */
    @ReactMethod
    public void removeFile(String fileName,Promise pro){
        try{
            File dir= Util.getCacheDirectory(MainActivity.getMainActivity());
            File file=new File(dir,fileName);
            // Resolves null after deleting and resolves the path when the file was absent, so a
            // non-null result means nothing was removed.
            if(file.exists()){
                file.delete();
                pro.resolve(null);
            }else{
                pro.resolve(file.getPath());
            }
        }catch(IOException err){
            err.printStackTrace();
            pro.reject("error",err.getMessage());
        }
    }


}
