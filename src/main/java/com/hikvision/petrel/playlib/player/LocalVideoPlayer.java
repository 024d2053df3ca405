/*
 * Plays a local recorded video file through the PlayM4 Player library, holding at most one library
 * port at a time in playerPort. playVideo works on a thread-pool worker: it checks the inputs,
 * stops any current playback, stores the callback and holder, then calls getPort, setFileRefCB,
 * setFileEndCB, openFile, setDisplayCB and play in that order, undoing what was acquired and
 * reporting onError if a step fails. pause, resume, seeking, audio, capture and the time queries
 * all do nothing while playerPort is -1. The library calls onDisplay and onPlayEnd back with a
 * port, and they act only when it matches playerPort.
 */
package com.hikvision.petrel.playlib.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.app.logger.Logger;
import com.hikvision.petrel.playlib.R;
import com.hikvision.petrel.playlib.capture.PictureCapture;
import com.hikvision.petrel.playlib.util.ThreadPoolManager;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 描述：可播放本地录像视频的播放器
 */

public class LocalVideoPlayer implements PlayerCallBack.PlayerDisplayCB,
        PlayerCallBack.PlayerFileRefCB, PlayerCallBack.PlayerPlayEndCB {

    /**
     * -1 means no library port is held. Every public operation checks for it, it is set only after
     * play() succeeds, and only stopVideo puts it back.
     */
    private int playerPort = -1;
    /**
     * 播放状态回调对象
     */
    private LocalPlayCallback callback;

    /**
     * 错误码
     */
    private int errorCode = -1;

    /**
     * 视频显示视图对象
     */
    private SurfaceHolder surfaceHolder = null;

    /**
     * 图片抓拍对象
     */
    private PictureCapture capturer = null;

    /**
     * 是否已通知首帧显示
     */
    private boolean firstFrameReported = false;

    /**
     * Acquires nothing; the first successful playVideo is what obtains a library port.
     */
    public LocalVideoPlayer() {}

    /**
     * Returns at once; the outcome arrives later through the callback's onError or onFirstFrame,
     * called from the worker or library threads rather than the caller's.
     */
    public void playVideo(final LocalPlayCallback callback, final String videoPath, final SurfaceHolder holder) {//执行开始播放视频逻辑

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                //1.1 先检查传入的 视频文件路径+视图窗口对象 是否有效：无效->直接回调错误结果
                if(TextUtils.isEmpty(videoPath) || holder == null) {
                    Logger.error("playVideo fail! videoPath or surfaceHolder is null");
                    if(callback != null) {
                        // No library call has failed yet in this run, so the code passed is
                        // whatever an earlier failure left in errorCode, or -1 if none has
                        // occurred.
                        callback.onError(LocalVideoPlayer.this.errorCode, R.string.ERROR_DEVICE_PLAY_FAIL);
                    }
                    return;
                }
                //1.2 再检查当前播放器实例是否被占用：被占用->先停止，再继续
                if(-1 != LocalVideoPlayer.this.playerPort) {
                    Logger.debug("当前播放库端口号:" + LocalVideoPlayer.this.playerPort + "--->正在播放本地录像视频，释放这个端口中........................");
                    // stopVideo clears the port, callback and surfaceHolder at once and only queues
                    // the release of the old port, so this playback keeps what it stores below.
                    LocalVideoPlayer.this.stopVideo();//注意内部有异步步骤哦～
                }

                //2.先保存好后续重要对象
                LocalVideoPlayer.this.callback = callback;
                // Stored in the field because step 3.6 passes this field, not the parameter, to
                // play().
                LocalVideoPlayer.this.surfaceHolder = holder;

                //3.依次进行“从播放库查询空闲端口”—>“设置回调”—>“打开文件”—>“播放”
                //3.1 SDK_查询空闲端口号（播放库提供的唯一标识符）
                int port = Player.getInstance().getPort();
                Logger.debug("playVideo Player getPort=" + port);
                // A port of -1 means the library had none free; nothing is held yet, so only the
                // error is reported, while callback and holder stay stored.
                if(-1 == port) {
                    Logger.error("playVideo fail! Player getPort is -1");
                    if(LocalVideoPlayer.this.callback != null) {
                        LocalVideoPlayer.this.callback.onError(errorCode, R.string.ERROR_DEVICE_PLAY_FAIL);
                    }
                    return;
                }

                //3.2 SDK_设置文件加载完成回调
                if(!Player.getInstance().setFileRefCB(port, LocalVideoPlayer.this)) {
                    LocalVideoPlayer.this.errorCode = Player.getInstance().getLastError(port);
                    Logger.error("playVideo failed! Port=" + port + " ,setFileRefCB() ErrorCode is = " + LocalVideoPlayer.this.errorCode);
                    // Only the port is allocated before openFile, so freeing it is enough. From
                    // setDisplayCB on, the opened file is closed first.
                    Player.getInstance().freePort(port);//释放本次的端口
                    if(LocalVideoPlayer.this.callback != null) {
                        LocalVideoPlayer.this.callback.onError(errorCode, R.string.ERROR_DEVICE_PLAY_FAIL);
                    }
                    return;
                }

                //3.3 SDK_设置文件播放结束回调:播放结束时会执行此插桩回调
                if(!Player.getInstance().setFileEndCB(port, LocalVideoPlayer.this)) {
                    LocalVideoPlayer.this.errorCode = Player.getInstance().getLastError(port);
                    Logger.error("playVideo failed! Port=" + port + " ,setFileEndCB() ErrorCode is = " + LocalVideoPlayer.this.errorCode);
                    Player.getInstance().freePort(port);//释放本次的端口
                    if(LocalVideoPlayer.this.callback != null) {
                        LocalVideoPlayer.this.callback.onError(errorCode, R.string.ERROR_DEVICE_PLAY_FAIL);
                    }
                    return;
                }
                //3.4 SDK_打开本地录像文件
                if(!Player.getInstance().openFile(port, videoPath)) {
                    LocalVideoPlayer.this.errorCode = Player.getInstance().getLastError(port);
                    Logger.error("playVideo failed! Port=" + port + " ,openFile() ErrorCode is = " + LocalVideoPlayer.this.errorCode);
                    Player.getInstance().freePort(port);//释放本次的端口
                    if(LocalVideoPlayer.this.callback != null) {
                        LocalVideoPlayer.this.callback.onError(errorCode, R.string.ERROR_DEVICE_PLAY_FAIL);
                    }
                    return;
                }

                //3.5 SDK_设置视频的显示回调接口
                if(!Player.getInstance().setDisplayCB(port, LocalVideoPlayer.this)) {
                    LocalVideoPlayer.this.errorCode = Player.getInstance().getLastError(port);
                    Logger.error("playVideo failed! Port=" + port + " ,setDisplayCB() ErrorCode is = " + LocalVideoPlayer.this.errorCode);
                    Player.getInstance().closeFile(port);//关闭当前文件流
                    Player.getInstance().freePort(port);//释放本次的端口
                    if(LocalVideoPlayer.this.callback != null) {
                        LocalVideoPlayer.this.callback.onError(errorCode, R.string.ERROR_DEVICE_PLAY_FAIL);
                    }
                    return;
                }

                //3.6 SDK_播放本地录像视频
                if(!Player.getInstance().play(port, LocalVideoPlayer.this.surfaceHolder)) {
                    LocalVideoPlayer.this.errorCode = Player.getInstance().getLastError(port);
                    Logger.error("playVideo failed! Port=" + port + " ,play() ErrorCode is = " + LocalVideoPlayer.this.errorCode);
                    Player.getInstance().closeFile(port);//关闭当前文件流
                    Player.getInstance().freePort(port);//释放本次的端口
                    if(LocalVideoPlayer.this.callback != null) {
                        LocalVideoPlayer.this.callback.onError(errorCode, R.string.ERROR_DEVICE_PLAY_FAIL);
                    }
                    return;
                }

                //4.到此为止，可以认为播放过程无异常，然后保存好后续的唯一标识符port
                LocalVideoPlayer.this.playerPort = port;
                Logger.debug("程序猿您好！接下来将由：PlayerPort="+playerPort+"给您播放本地录像视频");
            }
        });
    }

    /**
     * 异步停止当前的本地录像播放并释放播放库资源
     */
    public void stopVideo() {//执行停止播放本地录像视频逻辑

        // The port is read and the fields reset when stop is called, so a playVideo that follows
        // keeps its own. Clearing firstFrameReported lets the next playback report its first
        // frame again.
        final int port = LocalVideoPlayer.this.playerPort;
        LocalVideoPlayer.this.playerPort = -1;
        LocalVideoPlayer.this.firstFrameReported = false;
        LocalVideoPlayer.this.callback= null;
        LocalVideoPlayer.this.surfaceHolder = null;
        // Release runs in the order stop, closeFile, freePort, and a failing step is only logged,
        // so freePort is still attempted after a failed stop or closeFile.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                //1.检查当前播放库端口号对象是否为未被占用状态“-1”，是则说明当前LocalVideoPlayer对象没有正在播放，直接结束方法即可
                if(-1 == port) {
                    Logger.debug("Current PlayerPort is -1, stopVideo invalid!");
                    return;
                }

                //2.停止播放本地录像的同时，需要释放掉从播放库中开启的文件流和端口号哦
                //2.1SDKApi_停止播放目标文件流
                if(!Player.getInstance().stop(port)) {
                    // Each failing step overwrites errorCode, so after several failures only the
                    // last step's code remains.
                    LocalVideoPlayer.this.errorCode = Player.getInstance().getLastError(port);
                    Logger.error("MediaPlayer stop() failed! 播放库端口号是" + port + ",mErrorCode is " + LocalVideoPlayer.this.errorCode);
                }

                //2.2SDKApi_关闭目标文件流
                if(!Player.getInstance().closeFile(port)) {
                    LocalVideoPlayer.this.errorCode = Player.getInstance().getLastError(port);
                    Logger.error("MediaPlayer closeFile() failed! 播放库端口号是" + port + ",mErrorCode is " + LocalVideoPlayer.this.errorCode);
                }

                //2.3SDKApi_释放申请到的播放库端口号
                if(!Player.getInstance().freePort(port)) {
                    LocalVideoPlayer.this.errorCode = Player.getInstance().getLastError(port);
                    Logger.error("MediaPlayer freePort() failed! 播放库端口号是" + port + ",mErrorCode is " + LocalVideoPlayer.this.errorCode);
                }

                //3.LocalVideoPlayer对象的相关属性已在调用stopVideo时重置
                Logger.debug("播放库端口号：" + port + "，释放成功");
            }
        });
    }

    /**
     * Returns true only when the library accepts the pause on the current port; the port is read
     * once, so a concurrent stop does not change which port is used.
     */
    public boolean pause() {
        int port = this.playerPort;
        //0.检查当前是否已经初始化了playerPort成员变量(不可为-1)
        if(-1 == port) {
            Logger.debug("Current PlayerPort is -1, pause invalid!");
            return false;
        }

        //1.调用底层接口“暂停当前通道的数据流”
        if(!Player.getInstance().pause(port, 1)) {//1表示停止（暂停），0表示重新开启
            errorCode = Player.getInstance().getLastError(port);
            Logger.error("MediaPlayer pause fail! playerPort=" + port +"pause() ErrorCode=" + errorCode);
            return false;
        }
        Logger.debug("MediaPlayer pausing play! playerPort=" + port);
        return true;
    }

    /**
     * Uses the same library pause call with flag 0, so its result rules match pause.
     */
    public boolean resume() {
        int port = this.playerPort;
        //0.检查当前是否已经初始化了playerPort成员变量(不可为-1)
        if(-1 == port) {
            Logger.debug("Current PlayerPort is -1, resume invalid!");
            return false;
        }

        //1.调用底层接口“恢复当前通道的数据流”
        if(!Player.getInstance().pause(port, 0)) {//1表示停止（暂停），0表示重新开启
            errorCode = Player.getInstance().getLastError(port);
            Logger.error("MediaPlayer resume fail! playerPort=" + port +"resume() ErrorCode=" + errorCode);
            return false;
        }
        Logger.debug("MediaPlayer resume play! playerPort=" + port);
        return true;
    }

    /**
     * 重新设置不同的surfaceView对象
     * （重新设置前后主要差异：surfaceHolder）
     * @param surfaceHolder
     *      要设置的不同的Holder对象
     * @return true 重新设置成功 / false 重新设置失败
     */
    public boolean setVideoWindow(SurfaceHolder surfaceHolder) {
        // Changes only the library's output window; the surfaceHolder field keeps the holder given
        // to playVideo.
        int port = this.playerPort;
        //0.检查当前是否已经初始化了playerPort成员变量(不可为-1)
        if(-1 == port) {
            Logger.debug("Current PlayerPort is -1, setVideoWindow invalid!");
            return false;
        }

        //1.设置视图
        if(!Player.getInstance().setVideoWindow(port, 0, surfaceHolder)) {
            errorCode = Player.getInstance().getLastError(port);
            Logger.error("MediaPlayer setVideoWindow fail! playerPort=" + port +"setVideoWindow() ErrorCode=" + errorCode);
            return false;
        }
        return true;
    }


    /**
     * 定点定向播放
     * @param ratio
     *      占比（0.若根据“现部分时间/总时间”计算，即为当前播放时间比率）
     * @return true 设置成功 / false 设置失败
     */
    public boolean setPlayTime(double ratio) {
        // Seeks by frame number; the file time serves only as a check that the time is known and
        // the ratio is positive.
        int port = this.playerPort;
        //0.检查当前是否已经初始化了playerPort成员变量(不可为-1)
        if(-1 == port) {
            Logger.debug("Current PlayerPort is -1, setPlayTime invalid!");
            return false;
        }

        //1.先进行“配置”
        //1.1先求文件总时长
        long fileTotalTime =  getTotalTime();
        // Example: total time 120 and ratio 0.25 give preferTime 30, so it goes on; 3000 total
        // frames then give frame 750. A ratio of 0, or getTotalTime returning -1, makes preferTime
        // at most 0 and the method returns false without seeking.
        long preferTime = (long)(fileTotalTime * ratio);
        int frame = 0;
        if(preferTime>0){
            //1.2再根据“区间比率”计算总共有多少帧
            long totalFrames = Player.getInstance().getFileTotalFrames(port);
            // The cast truncates, so ratio 0.3333 of 1000 frames gives frame 333.
            frame = (int)(totalFrames * ratio);
        }else{
           return false;
        }
        //2.再进行“设置播放时间”
        if(!Player.getInstance().setCurrentFrameNum(port,frame)) {
            errorCode = Player.getInstance().getLastError(port);
            Logger.error("MediaPlayer setCurrentFrameNum fail! playerPort=" + port +"setCurrentFrameNum() ErrorCode=" + errorCode);
            return false;
        }
        return true;
    }

    /**
     * 获取视频总时长
     * @return 配置成功则返回：可播放文件总时间长度,配置失败-1
     */
    public long getTotalTime()
    {
        //0.检查当前是否已经初始化了playerPort成员变量(不可为-1)
        long fileTime = -1;
        // Returns -1 both when no port is held and when getFileTime fails, so callers cannot tell
        // the two apart.
        int port = this.playerPort;
        if(-1 == port) {
            Logger.debug("Current PlayerPort is -1, getTotalTime invalid!");
            return -1;
        }

        //1.调用底层接口“表示可播放文件总时间长度”
        fileTime = Player.getInstance().getFileTime(port);
        if(-1 == fileTime) {
            errorCode = Player.getInstance().getLastError(port);
            Logger.error("MediaPlayer getTotalTime fail! playerPort=" + port +"getFileTime() ErrorCode=" + errorCode);
        }
        return fileTime;
    }

    /**
     * Returns true only if the chosen library sound call succeeds.
     */
    public boolean setAudioEnabled(boolean enable)
    {
        int port = this.playerPort;
        //0.检查当前是否已经初始化了playerPort成员变量(不可为-1)
        if(-1 == port) {
            Logger.debug("Current PlayerPort is -1, openAudio invalid!");
            return false;
        }

        //1.调用底层接口“声音”
        if(enable) {
            //'启动声音播放'
            if(!Player.getInstance().playSound(port)) {
                errorCode = Player.getInstance().getLastError(port);
                Logger.error("playSound failed! Port=" + port + "，ErrorCode = " + errorCode);
                return false;
            }
        }else{
            //停止声音播放
            if(!Player.getInstance().stopSound()) {
                errorCode = Player.getInstance().getLastError(port);
                Logger.error("stopSound failed! Port=" + port + "，ErrorCode = " + errorCode);
                return false;
            }
        }
        Logger.debug("声音操作 success! playerPort="+port);
        return true;
    }

    /**
     * 拍照抓图
     * @param cameraName
     *      the name put into the picture's file name
     * @return the thumbnail path, or null on failure
     */
    public String capture(String cameraName, ImageView imageView, Context context) {
        // The PictureCapture is created on first use and reused for later captures.
        String capture = null;
        int port = this.playerPort;
        //0.检查当前是否已经初始化了playerPort成员变量(不可为-1)
        if(-1 == port) {
            Logger.debug("Current PlayerPort is -1, capture invalid!");
            return null;
        }
        //1.调用底层接口“抓拍方法”
        if(this.capturer == null) {
            this.capturer = new PictureCapture();
        }

        String thumbnailPath = this.capturer.capturePicture(port, context, cameraName, imageView);

        // A null or empty path counts as failure, and errorCode then comes from the capturer
        // rather than the Player library.
        if(TextUtils.isEmpty(thumbnailPath)) {
            errorCode = this.capturer.getLastError();
            Logger.error("Player capture fail! mErrorCode is " + this.errorCode);
        } else {
            Logger.debug("Player capture success! playerPort=" + port);
            capture = thumbnailPath;
        }
        return capture;
    }

    /**
     * 查询已播放时刻
     * @return success 返回从录像文件头开始到当前播放位置的时间/failed 返回-1
     */
    public int getPlayedTime()
    {
        //0.检查当前是否已经初始化了playerPort成员变量(不可为-1)
        if(-1 == this.playerPort) {
            // The library result is returned unchanged, so any failure value it gives goes
            // straight to the caller.
            Logger.debug("Current PlayerPort is -1, getPlayedTime invalid!");
            return -1;
        }

        //1.调用底层Api
        return Player.getInstance().getPlayedTime(this.playerPort);
    }

    @Override
    public void onDisplay(int currentPlayerPort, byte[] videoData, int size, int width, int height, int stamp, int frameNumber, int reserved) {

        //检查回调的“当前港口（唯一标识符）和当前LocalVideoPlayer港口是否一致、监听是否为空”，且只通知一次
        if(currentPlayerPort == this.playerPort && this.callback != null && !firstFrameReported) {
            firstFrameReported = true;

            //通知视频已经开始显示了，正在为您播放本地视频
            this.callback.onFirstFrame();
            Logger.debug("PlayerPort=" + currentPlayerPort + "正在为您播放本地视频···········");
        }
    }

    @Override
    public void onPlayEnd(int currentPlayerPort) {

        //1.检查回调的“当前港口（唯一标识符）和当前LocalVideoPlayer港口是否一致”
        if(currentPlayerPort == this.playerPort) {
            //1.1通知视频已经播放完毕了（播放结束事件）
            if(this.callback != null) {
                // Playback end is signalled to the listener as event value 256 through onEvent.
                this.callback.onEvent(256);
            }
            Logger.debug("PlayerPort=" + currentPlayerPort + "的本地视频播放结束！");
            //1.2此时最好再把播放文件流给关了！
            stopVideo();
        }
    }

    @Override
    public void onFileRefDone(int currentPlayerPort) {
        //此回调无需做处理直接返回
    }
}
