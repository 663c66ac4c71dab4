/*
 * Downloads one file on a pool thread, trying each URL of a JSON array in turn until one succeeds,
 * and reports through DownloadListen. startDownload loops over the URLs while the network is up,
 * probing each URL's size before calling goDownload. goDownload writes into a temporary file in
 * the cache directory named with the .file suffix, resumes from that file's length with a Range
 * header, and renames it to the final name once the byte count matches the probed size. close only
 * raises a flag that the copy loop checks after each buffer, so cancellation takes effect at the
 * next read.
 */
package download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

import util.Util;

public class DownloadManager {
    private Context mContext;//上下文对象
    private JSONArray mUrls;//下载地址
    /**
     * Set to the array length to end the loop, both after a success and after the final failure.
     */
    private int mUrlIndex=0;//当前地址下标
    /**
     * Filled from Content-Length by a probe connection before each download and compared with
     * mCurr to decide completion.
     */
    private long mTotal =0;//下载文件总大小
    /**
     * Starts at the partial file's length when resuming, then grows by each chunk written.
     */
    private long mCurr =0;//下载文件当前大小
    private String TAG="DownloadManager";
    private String mFileName;//下载文件名称
    private int PROGRESS_TIME=500;//进度条每次请求时间(毫秒)
    /**
     * Marks an unfinished download; the file gets the plain mFileName only after all bytes arrive.
     */
    private String LOADING_FILE_SUFFIX =".file";
    //缓冲区大小
    private int BUFFER_SIZE=1024;
    //下载回调
    private DownloadListen mCallback;
    /**
     * Set by close() from the caller's thread and read inside the copy loop on the pool thread.
     */
    private Boolean mIsCancel;
    public DownloadManager(Context context, JSONArray urls, String fileName,DownloadListen callback){
        mContext=context;
        mUrls=urls;
        mFileName=fileName;
        mCallback=callback;
        mIsCancel=false;
    }
    /**
     * Does nothing without a callback; otherwise the whole sequence runs on a pool thread and this
     * method returns at once.
     */
    public void startDownload(){
        if(mCallback!=null){
            ThreadManager.getThreadPool().execute(new Runnable() {
                private int MAX_LEN=mUrls.length();
                @Override
                public void run() {
                    while(Util.isNetworkConnected(mContext)&&mUrlIndex<MAX_LEN){
                        try {
                            String urlFile= (String) mUrls.get(mUrlIndex);
                            // Takes the text after the last slash, so "a/b/app.apk" gives
                            // "app.apk"; the URL is used only when that equals mFileName.
                            String urlFileName=urlFile.substring(urlFile.lastIndexOf("/") + 1,urlFile.length());
                            if(urlFileName==null||urlFileName.equals(mFileName)){
                                //开始链接
                                HttpURLConnection conn=(HttpURLConnection) new URL(urlFile).openConnection();
                                // This first connection only reads the size and is dropped;
                                // goDownload opens its own connection for the body.
                                mTotal =conn.getContentLength();
                                if (conn != null) {
                                    conn.disconnect();
                                }
                                // Any exception thrown by goDownload lands in the catch below,
                                // which moves on to the next URL.
                                goDownload(urlFile);
                                //跳出while循环
                                mUrlIndex=MAX_LEN;
                            }else{
                                throw new Exception("下载对象与文件名字不一致");
                            }
                        } catch (Exception e) {
                            //如果出现异常mUrlIndex++,换下一个地址下载
                            mUrlIndex++;
                            // Errors are reported only when no URL is left or the network dropped.
                            // For example, with three URLs, failures at indexes 0 and 1 are silent
                            // retries, and the failure at index 2 is reported.
                            if(!Util.isNetworkConnected(mContext)||mUrlIndex>=MAX_LEN){
                                mUrlIndex=MAX_LEN;
                                mCallback.error(e);
                                Log.e(TAG,e.toString());
                            }
                        }
                    }
                    // The index is still below the length here only when the loop stopped because
                    // the network check failed.
                    if(mUrlIndex<MAX_LEN){//断网退出
                        mCallback.error(new Exception("网络未连接"));
                    }
                }
            });
        }
    }
    /**
     * Performs one HTTP GET into the temporary file, resuming if it already holds bytes, and
     * rethrows every failure so startDownload can try the next URL.
     */
    private void goDownload(String url) throws Exception {
        File file =null;
        HttpURLConnection conn=null;
        FileOutputStream fos=null;
        try {
            File filedir=Util.getCacheDirectory(mContext);
            //创建临时文件
            file =new File(filedir,mFileName+LOADING_FILE_SUFFIX);
            //判断apk是否存在,如果存在直接回调完成
            File fileApk=new File(filedir,mFileName);
            // A finished file from an earlier run is reported as complete without any network
            // request.
            if(fileApk.exists()){
                mCallback.onComplete(fileApk);
                return;
            }
            fileApk.delete();
            //判断文件是否存在以及它的大小
            if (file.exists()) {
                // The partial file's length becomes the start offset of the Range request.
                mCurr =file.length();
            }
            //链接
            conn = (HttpURLConnection) new URL(url).openConnection();
            //读取超时5秒,连接超时10秒
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            //设置请求头
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            //支持断点续传
            if(mCurr !=0){
                // For a 4096-byte partial file of a 10000-byte download this sends
                // "bytes=4096-10000".
                conn.setRequestProperty("Range","bytes=" + mCurr +"-"+ mTotal);
            }
            //2xx的响应码
            if(HttpURLConnection.HTTP_OK == conn.getResponseCode()||HttpURLConnection.HTTP_PARTIAL==conn.getResponseCode()){
                //写文件,200时从头写
                if(HttpURLConnection.HTTP_OK == conn.getResponseCode()){
                    // A 200 means the server sent the whole body rather than the requested range,
                    // so counting restarts at zero and the file is overwritten instead of appended
                    // to.
                    mCurr =0;
                }
                // Opens in append mode when resuming (mCurr non-zero) and truncates otherwise.
                fos=new FileOutputStream(file,mCurr !=0);
                //开启读取流
                InputStream in=conn.getInputStream();
                byte buff[]=new byte[BUFFER_SIZE];
                int len=0;
                long time = System.currentTimeMillis();
                while((len=in.read(buff))!=-1){
                    fos.write(buff,0,len);
                    mCurr +=len;
                    // Reports reaching the full size at once, without waiting for the throttle
                    // interval.
                    if(mCallback!=null&&mCurr == mTotal){//百分之百时显示到ui上
                        mCallback.onloading(mTotal, mCurr);
                    }
                    //如果两次请求的时间差大于预定的时间则将进度更改到ui上
                    if((System.currentTimeMillis()-time)>PROGRESS_TIME){
                        //修改ui进度
                        mCallback.onloading(mTotal, mCurr);
                        //改变time
                        time=System.currentTimeMillis();
                    }
                    // Checked after each buffer; breaking out leaves the partial .file on disk, so
                    // a later call can resume from it.
                    if(mIsCancel){
                        //修改ui进度
                        mCallback.onloading(mTotal, mCurr);
                        mCallback.cancel(file);
                        break;
                    }
                }
                // Only a byte count equal to the probed size triggers the rename; a cancelled or
                // short transfer keeps the .file name.
                if(mCurr == mTotal){//完全下载完成
                    File f=new File(filedir,mFileName);
                    if (file.renameTo(f)) {
                        mCallback.onComplete(f);
                    }else{//重命名失败
                        mCallback.error(new Exception("重命名失败"));
                    }
                }
                in.close();
                fos.close();
            }else{
                // Any other status becomes an exception whose message is the numeric code, which
                // sends startDownload on to the next URL.
                throw new Exception(""+conn.getResponseCode());
            }
        } catch (Exception e) {
            throw e;
        }finally {
            // Runs on both success and failure, releasing the connection and the output stream.
            if (conn != null) {
                conn.disconnect();
            }
            if (fos != null) {
                fos.close();
            }
        }

    }
    /**
     * Only sets the flag; the running task notices it at its next buffer and reports the
     * cancellation through the callback.
     */
    public void close(){
        mIsCancel=true;
    }

}
