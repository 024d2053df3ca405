/*
 * Wraps one EZOpenSDK EZPlayer for a single device channel, covering live view, recorded playback,
 * record-file queries, snapshots, local recording, audio, digital zoom, voice talk and PTZ.
 * Callers set device, surface and callback, then start; each start checks the SDK, the access
 * token and the serial and reports failures through LocalPlayCallback.onError with a string
 * resource. The player posts status messages to a Handler held here, and handleMessage turns them
 * into callback events. Stopping releases the player and clears device, surface, callback and
 * handler, so these must be set again before the next start.
 */
package com.hikvision.petrel.playlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.hikvision.petrel.playlib.R;
import com.hikvision.petrel.playlib.capture.PictureCapture;
import com.hikvision.petrel.playlib.capture.RecordListener;
import com.hikvision.petrel.playlib.capture.VideoRecorder;
import com.hikvision.petrel.playlib.model.ZoomRegion;
import com.hikvision.petrel.playlib.util.ThreadPoolManager;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZOpenSDKListener;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.widget.CustomRect;

import java.util.Calendar;
import java.util.List;

/**
 * 播放控制类
 */
public class PlayController implements Handler.Callback, EZOpenSDKListener.EZStandardFlowCallback {
	/**
	 * Target device; both stop methods clear these to null and -1. Pool tasks read them when they
	 * run, not when they are queued.
	 */
	private String deviceSerial;
	private int channelNo;

	/**
	 * Current player, set by a start and nulled by either stop; the player operations below fall
	 * back to false, 0, -1, null or a no-op while it is null.
	 */
	private EZPlayer player;

	private SurfaceHolder surfaceHolder = null;

	/**
	 * Receives first-frame, error and event notices; both stops clear it, so nothing is reported
	 * until setCallback is called again.
	 */
	private LocalPlayCallback callback = null;
	/**
	 * Listener told about the voice-talk start and failure messages handled in handleMessage.
	 */
	private RecordListener voiceTalkCallback = null;

	/**
	 * Handler the player posts status messages to; null means no play is running, and
	 * startRealPlay compares it to detect a stop that happened while its pool task was pending.
	 */
	private Handler handler = null;

	/**
	 * Made lazily on the first capture or record and kept across plays.
	 */
	private PictureCapture captureHelper = null;
	private VideoRecorder recordHelper = null;

	/**
	 * Reused zoom rectangles, created together on the first setDigitalZoom.
	 */
	private CustomRect displayRect = null;
	private CustomRect zoomRect = null;

	/**
	 * Becomes true only once stream data reaches onStandardFlowCallback, and false in stopRecord
	 * or a failed startRecord; both stop methods end a recording first when it is true.
	 */
	private boolean recording;
	/**
	 * Last error from play, capture or record; mapErrorToStringRes reads this field.
	 */
	private int errorCode;
	/**
	 * Gates the delayed onFirstFrame: a play failure sets it false so a pending first-frame notice
	 * is dropped.
	 */
	private boolean active;


	/**
	 * -1 marks no channel and no error yet.
	 */
	public PlayController() {
		this.player = null;
		this.captureHelper = null;
		this.recordHelper = null;
		this.displayRect = null;
		this.zoomRect = null;
		this.channelNo = -1;
		this.recording = false;
		this.errorCode = -1;
		this.active = true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the handler's Looper and returns true for every message, so each one counts as
		// handled here.
		switch (msg.what) {
			//直播播放成功
			case 102:
				if (handler == null) {
					if (callback != null && active) {
						callback.onFirstFrame();
					}
				} else {
					// The first-frame notice waits 500 ms; active and callback are read when it
					// runs, so a failure or stop inside that window suppresses it.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (callback != null && active) {
								callback.onFirstFrame();
							}
						}
					}, 500);
				}
				break;
			//直播播放失败，向上层返回错误码
			case 103:
				// active goes false before the error so the pending first-frame runnable stays
				// silent; the callback is called before stopRealPlay, which clears it and resets
				// active to true.
				active = false;
				// msg.obj is expected to be an ErrorInfo here.
				errorCode = extractErrorCode(msg.obj);
				if (callback != null) {
					callback.onError(errorCode, mapErrorToStringRes(errorCode));
				}
				stopRealPlay();
				break;
			//对讲成功
			case 113:
				if (voiceTalkCallback != null) {
					voiceTalkCallback.onRecordStart();
				}
				break;
			//对讲失败
			case 114:
				// Logs the failure code, then tells the voice-talk listener recording has stopped.
				handlePlayError(msg.obj);
				if (voiceTalkCallback != null) {
					voiceTalkCallback.onRecordStop();
				}
				break;
			case 124:
				if (msg.arg1 == 160000) {
				}
				break;
			// Real
			case 133:// 停止播放
				com.orhanobut.logger.Logger.d((Object) "EZPlayer stop RealPlay success!");
				break;
			// Forwarded as event 256; message 208 below is forwarded as 258.
			case 201:
				if (callback != null) {
					callback.onEvent(256);
				}
				break;
			//回放播放成功
			case 205:
				com.orhanobut.logger.Logger.d((Object) "EZPlayer playback success!");
				if (handler == null) {
					if (callback != null && active) {
						callback.onFirstFrame();
					}
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (callback != null && active) {
								callback.onFirstFrame();
							}
						}
					}, 500);
				}
				break;
			//回放播放失败
			case 206:
				com.orhanobut.logger.Logger.d((Object) "EZPlayer playback fail!");
				// Same order as the live failure, but stopPlayback leaves active false until the
				// next start.
				active = false;
				errorCode = extractErrorCode(msg.obj);
				if (callback != null) {
					callback.onError(errorCode, mapErrorToStringRes(errorCode));
				}
				stopPlayback(); //播放失败后停掉播放
				break;
			case 208:
				if (callback != null) {
					callback.onEvent(258);
				}
				break;
			// Play Back
			case 221://回放停止播放
				com.orhanobut.logger.Logger.d((Object) "EZPlayer stop playback success!");
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Expects o to be a non-null ErrorInfo.
	 */
	private int extractErrorCode(Object o) {
		ErrorInfo err = (ErrorInfo) o;
		return err.errorCode;
	}

	/**
	 * The static helpers all go through the SDK singleton, so a token set here applies to every
	 * controller.
	 */
	public static EZOpenSDK getSdkInstance() {
		return EZOpenSDK.getInstance();
	}

	/**
	 * 设置AccessToken
	 *
	 * @param accessToken
	 */
	public static void setAccessToken(String accessToken) {
		getSdkInstance().setAccessToken(accessToken);
	}

	/**
	 * 获取AccessToken
	 *
	 */
	public static EZAccessToken getAccessToken() {
		return getSdkInstance().getEZAccessToken();
	}

	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public void setCallback(LocalPlayCallback callback) {
		this.callback = callback;
	}

	/**
	 * Must be called again after any stop, which clears both values.
	 */
	public void setDevice(String deviceSerial, int channelNo) {
		this.deviceSerial = deviceSerial;
		this.channelNo = channelNo;
	}

	/**
	 * Checks run in order: SDK instance, non-empty access token, device serial; the first failure
	 * reports onError with code -1 and nothing starts. new Handler(this) needs a Looper on the
	 * calling thread, as Android requires.
	 */
	public void startRealPlay(final String verifyCode, final int videoLevel) {
		if (EZOpenSDK.getInstance() == null) {
			// 还未初始化
			if (this.callback != null) {
				this.callback.onError(-1, R.string.ERROR_NO_INIT_EZVIZ);
			}
		} else if (null == this.getSdkInstance().getEZAccessToken() || TextUtils.isEmpty(this.getSdkInstance().getEZAccessToken().getAccessToken())) {
			// 未填写accessToken
			if (this.callback != null) {
				this.callback.onError(-1, R.string.ERROR_NO_ACCESSTOKE);
			}
		} else if (TextUtils.isEmpty(deviceSerial)) {
			// 未填写deviceSerial
			if (this.callback != null) {
				this.callback.onError(-1, R.string.ERROR_NO_EZVIZ_DEVICE_INFO);
			}
		} else {
			if (handler == null) {
				handler = new Handler(this);
			}
			final Handler startHandler = handler;
			// The player is created and started on the pool thread. A BaseException is reported
			// through callback from that thread, not the handler's. A stopRealPlay before the
			// player is set clears the handler, and the new player is then released unstarted.
			ThreadPoolManager.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						EZOpenSDK.getInstance().setVideoLevel(deviceSerial, channelNo, videoLevel);
						EZPlayer created = EZOpenSDK.getInstance().createPlayer(deviceSerial, channelNo);
						// Same monitor as the synchronized stopRealPlay, so the handler check, the
						// assignment and the start cannot interleave with a stop.
						synchronized (PlayController.this) {
							if (handler != startHandler) {
								EZOpenSDK.getInstance().releasePlayer(created);
								return;
							}
							player = created;
							// With a null player nothing is started.
							if (player != null) {
								active = true;
								player.setPlayVerifyCode(verifyCode);
								player.setHandler(handler);
								player.setSurfaceHold(surfaceHolder);
								player.startRealPlay();
							}
						}
					} catch (BaseException e) {
						e.printStackTrace();
						com.orhanobut.logger.Logger.e("search file list failed. error " + ((ErrorInfo) e.getObject()).toString(), new Object[0]);
						if (callback != null) {
							callback.onError(e.getErrorCode(), R.string.ERROR_device_connect_fail);
						}
					}
				}
			});
		}
	}

	/**
	 * Same precondition checks as startRealPlay, but the player is made and started on the
	 * caller's thread. The range is passed as an EZDeviceRecordFile holding only the two times;
	 * success and failure come back as messages 205 and 206.
	 */
	public void startPlayback(final String verifyCode, final Calendar timeStart, final Calendar timeEnd) {
		if (EZOpenSDK.getInstance() == null) {
			// 还未初始化
			if (this.callback != null) {
				this.callback.onError(-1, R.string.ERROR_NO_INIT_EZVIZ);
			}
		} else if (null == this.getSdkInstance().getEZAccessToken() || TextUtils.isEmpty(this.getSdkInstance().getEZAccessToken().getAccessToken())) {
			// 未填写accessToken
			if (this.callback != null) {
				this.callback.onError(-1, R.string.ERROR_NO_ACCESSTOKE);
			}
		} else if (TextUtils.isEmpty(deviceSerial)) {
			// 未填写deviceSerial
			if (this.callback != null) {
				this.callback.onError(-1, R.string.ERROR_NO_EZVIZ_DEVICE_INFO);
			}
		} else {
			// A null player is reported with code 0 and the connect-fail string.
			player = EZOpenSDK.getInstance().createPlayer(deviceSerial, channelNo);
			if (player == null) {
				if (callback != null) {
					callback.onError(0, R.string.ERROR_device_connect_fail);
				}
			} else {
				active = true;
				player.setPlayVerifyCode(verifyCode);
				// A stop clears the handler. A new one takes the main Looper, since a record
				// query's result calls this from the pool thread.
				if (handler == null) {
					handler = new Handler(Looper.getMainLooper(), this);
				}
				player.setHandler(handler);
				player.setSurfaceHold(surfaceHolder);
				EZDeviceRecordFile recordFile = new EZDeviceRecordFile();
				recordFile.setStartTime(timeStart);
				recordFile.setStopTime(timeEnd);
				player.startPlayback(recordFile);
			}
		}
	}

	/**
	 * The callback parameter shadows the play callback field. The search runs on the pool thread
	 * and the result or error is delivered on that thread, not on a Looper; a null start or end
	 * reports -1 without querying. The SDK check throws on the caller first and again inside the
	 * task.
	 */
	public void queryDeviceRecordFiles(final Calendar startCalendar, final Calendar endCalendar, final ValueCallback<List<EZDeviceRecordFile>> callback) {
		if (EZOpenSDK.getInstance() == null) {
			throw new NullPointerException("没有初始化EZOpenSDK！You don`t init ");
		}
		if (handler == null) {
			handler = new Handler(this);
		}
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (EZOpenSDK.getInstance() == null) {
					throw new NullPointerException("没有初始化EZOpenSDK！");
				}
				if (startCalendar != null && endCalendar != null) {
					List<EZDeviceRecordFile> files;
					try {
						files = EZOpenSDK.getInstance().searchRecordFileFromDevice(deviceSerial, channelNo, startCalendar, endCalendar);
						com.orhanobut.logger.Logger.d((Object) "EZPlayer start search recordFile from device");
					} catch (BaseException e) {
						e.printStackTrace();
						com.orhanobut.logger.Logger.e("search file list failed. error " + ((ErrorInfo) e.getObject()).toString(), new Object[0]);
						if (callback != null) {
							callback.onError(e.getErrorCode(), R.string.ERROR_DEVICE_query_record_fail);
						}
						return;
					}
					if (callback != null) {
						callback.onResult(files);
					}
				} else {
					com.orhanobut.logger.Logger.e("search file list failed. error startCalendar or endCalendar is null ", new Object[0]);
					if (callback != null) {
						callback.onError(-1, R.string.ERROR_DEVICE_query_record_fail);
					}
				}
			}
		});
	}

	/**
	 * Same flow as queryDeviceRecordFiles but for cloud records; the calendars are passed to the
	 * SDK as given.
	 */
	public void queryCloudRecordFiles(final Calendar startCalendar, final Calendar endCalendar, final ValueCallback<List<EZCloudRecordFile>> callback) {
		if (EZOpenSDK.getInstance() == null) {
			throw new NullPointerException("没有初始化EZOpenSDK！You don`t init ");
		}
		if (handler == null) {
			handler = new Handler(this);
		}
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (EZOpenSDK.getInstance() == null) {
					throw new NullPointerException("没有初始化EZOpenSDK！");
				}
				List<EZCloudRecordFile> files;
				try {
					files = EZOpenSDK.getInstance().searchRecordFileFromCloud(deviceSerial, channelNo, startCalendar, endCalendar);
					com.orhanobut.logger.Logger.d((Object) "EZPlayer start search recordFile from cloud!");
				} catch (BaseException e) {
					e.printStackTrace();
					com.orhanobut.logger.Logger.e("search file list failed. error " + ((ErrorInfo) e.getObject()).toString(), new Object[0]);
					if (callback != null) {
						callback.onError(e.getErrorCode(), R.string.ERROR_DEVICE_query_record_fail);
					}
					return;
				}
				if (callback != null) {
					callback.onResult(files);
				}
			}
		});
	}

	/**
	 * Returns the SDK's result, or false with no player.
	 */
	public boolean seekTo(Calendar calendar) {
		if (player != null) {
			return player.seekPlayback(calendar);
		}
		return false;
	}


	/**
	 * Order: end any recording, stop the stream, release the player, free it in the SDK, then
	 * clear state; active returns to true for the next session.
	 */
	public synchronized void stopRealPlay() {
		if (player == null) {
			com.orhanobut.logger.Logger.d("Current EZPlayer is null, stopRealPlay invalid!", new Object[0]);
			// A start whose player is not made yet sees this and releases it.
			handler = null;
			return;
		}
		if (this.recording) {
			com.orhanobut.logger.Logger.d("正在录像，停止录像中........................", new Object[0]);
			stopRecord();
			recording = false;
		}
		player.stopRealPlay();
		player.release();
		EZOpenSDK.getInstance().releasePlayer(player);
		player = null;
		handler = null;
		callback = null;
		active = true;
		surfaceHolder = null;
		channelNo = -1;
		deviceSerial = null;
	}

	/**
	 * Same teardown as stopRealPlay except that active is left unchanged, so after a playback
	 * failure it stays false until the next start.
	 */
	public void stopPlayback() {
		if (player == null) {
			com.orhanobut.logger.Logger.d("Current EZPlayer is null, stopPlayback invalid!", new Object[0]);
			return;
		}
		if (this.recording) {
			com.orhanobut.logger.Logger.d("正在录像，停止录像中........................", new Object[0]);
			stopRecord();
			recording = false;
		}
		// 停止播放
		player.stopPlayback();
		player.release();
		EZOpenSDK.getInstance().releasePlayer(player);
		player = null;
		handler = null;
		callback = null;
		surfaceHolder = null;
		channelNo = -1;
		deviceSerial = null;
	}

	public boolean pausePlayback() {
		if (player != null) {
			return player.pausePlayback();
		}
		return false;
	}

	public boolean resumePlayback() {
		if (player != null) {
			return player.resumePlayback();
		}
		return false;
	}

	/**
	 * Calendar.getTimeInMillis gives epoch milliseconds; -1 means no player or no on-screen time.
	 */
	public long getOsdTimeMillis() {
		if (player != null && player.getOSDTime() != null) {
			return player.getOSDTime().getTimeInMillis();
		}
		return -1;
	}

	/**
	 * 0 without a player.
	 */
	public long getStreamFlow() {
		if (player != null) {
			return player.getStreamFlow();
		}
		return 0;
	}

	/**
	 * Returns the saved picture path, or null when there is no player or saving fails; on failure
	 * errorCode takes the helper's last error.
	 */
	public String capture(String cameraName, ImageView thumbView, Context context) {
		String thumbnailPath = null;
		if (player == null) {
			com.orhanobut.logger.Logger.d("Current EZPlayer is null, capture invalid!", new Object[0]);
		} else {
			if (captureHelper == null) {
				captureHelper = new PictureCapture();
			}
			Bitmap bitmap = player.capturePicture();
			String captureRet = captureHelper.savePictureFromBitmap(context, cameraName, thumbView, bitmap);
			if (TextUtils.isEmpty(captureRet)) {
				this.errorCode = captureHelper.getLastError();
				com.orhanobut.logger.Logger.e("Player capture fail! mErrorCode is " + this.errorCode, new Object[0]);
			} else {
				thumbnailPath = captureRet;
			}
		}
		return thumbnailPath;
	}

	/**
	 * Both steps must succeed: the SDK local record with this as stream sink, then the
	 * VideoRecorder bound to the player; if the second fails the first is undone. recording is not
	 * set here but by onStandardFlowCallback once data flows.
	 */
	public boolean startRecord(Context context, final String cameraName) {
		boolean isSuccess = false;
		if (this.player == null) {
			com.orhanobut.logger.Logger.d("Current EZPlayer is null, startRecord invalid!", new Object[0]);
		} else {
			//先开启开启标准库录像
			boolean sdRet = this.player.startLocalRecord(this);
			if (!sdRet) {
				com.orhanobut.logger.Logger.e("EZPlayer startLocalRecord fail!", new Object[0]);
			} else {
				//开启自己的对接EZ Player 的录像功能
				if (this.recordHelper == null) {
					this.recordHelper = new VideoRecorder();
				}
				if (!this.recordHelper.startRecordWithPlayer(context, cameraName, this.player)) {
					this.player.stopLocalRecord();
					this.recording = false;
					this.errorCode = this.recordHelper.getErrorCode();
					com.orhanobut.logger.Logger.e("EZPlayer startRecordEZ error! mErrorCode is " + this.errorCode, new Object[0]);
				} else {
					com.orhanobut.logger.Logger.d("EZPlayer start record!", new Object[0]);
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}

	@Override
	public void onStandardFlowCallback(int type, byte[] byBuffer, int dataLen) {
		com.orhanobut.logger.Logger.i("standard flow. type is " + type + ". dataLen is " + dataLen + ". data0 is "
				+ (byBuffer != null && byBuffer.length > 0 ? String.valueOf(byBuffer[0]) : "null"));
		// A null buffer or zero length, or data before the first startRecord has made the helper, is
		// ignored and does not mark recording as started.
		if (this.recordHelper != null && byBuffer != null && dataLen != 0) {
			//把标准库流回调的码流数据交给录像
			this.recordHelper.writeDataFromPlayer(this.player, byBuffer, dataLen);
			this.recording = true;
		}
	}

	/**
	 * Stops the SDK stream first, then returns the recorder's thumbnail path; an empty path copies
	 * the recorder's error into errorCode. Returns null when there is no player or no recorder.
	 */
	public String stopRecord() {
		String thumbnailPath = null;
		if (this.player == null) {
			com.orhanobut.logger.Logger.d("Current EZPlayer is null, stopRecord invalid!", new Object[0]);
		} else {
			this.player.stopLocalRecord();
			this.recording = false;
			if (this.recordHelper == null) {
				com.orhanobut.logger.Logger.d((Object) "RecordHelper is null ,录像出错了，都没有开始录像怎么就结束了");
			} else {
				thumbnailPath = this.recordHelper.getThumbnailPath();
				if (TextUtils.isEmpty(thumbnailPath)) {
					this.errorCode = this.recordHelper.getErrorCode();
				}

				com.orhanobut.logger.Logger.d("EZPlayer stop record!", new Object[0]);
			}
		}
		return thumbnailPath;
	}


	/**
	 * true opens sound and false closes it; returns the SDK result, or false without a player.
	 */
	public boolean setAudioOpen(boolean bOpen) {
		boolean isSuccess = false;
		if (player == null) {
			com.orhanobut.logger.Logger.d("Current EZPlayer is null, openAudio invalid!", new Object[0]);
		} else {
			if (bOpen) {
				isSuccess = player.openSound();
			} else {
				isSuccess = player.closeSound();
			}
		}
		return isSuccess;
	}

	/**
	 * Both regions must be non-null; they are copied into the reused CustomRects as left, top,
	 * right, bottom and applied together. SDK exceptions are printed and swallowed, so the caller
	 * gets no failure signal.
	 */
	public void setDigitalZoom(ZoomRegion display, ZoomRegion zoom) {
		if (player == null) {
			com.orhanobut.logger.Logger.d("Current EZPlayer is null, openDigitalZoom invalid!", new Object[0]);
			return;
		}
		if (displayRect == null) {
			displayRect = new CustomRect();
			zoomRect = new CustomRect();
		}

		displayRect.setValue(display.getLeft(), display.getTop(), display.getRight(), display.getBottom());
		zoomRect.setValue(zoom.getLeft(), zoom.getTop(), zoom.getRight(), zoom.getBottom());

		try {
			player.setDisplayRegion(true, displayRect, zoomRect);
		} catch (PlaySDKException | InnerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing false with no rectangles turns zoom off; the stored rects stay for the next
	 * setDigitalZoom.
	 */
	public void closeDigitalZoom() {
		if (player == null) {
			com.orhanobut.logger.Logger.d("Current EZPlayer is null, closeDigitalZoom invalid!", new Object[0]);
			return;
		}
		try {
			player.setDisplayRegion(false, null, null);
		} catch (PlaySDKException | InnerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener is stored even without a player, so a later 113 or 114 message can still reach
	 * it.
	 */
	public void startVoiceTalk(@Nullable RecordListener listener) {
		voiceTalkCallback = listener;
		if (player != null) {
			player.startVoiceTalk();
		}
	}

	public void stopVoiceTalk() {
		// Clearing the listener first means a failure message arriving after the stop is not
		// forwarded to it.
		voiceTalkCallback = null;
		if (player != null) {
			player.stopVoiceTalk();
		}
	}

	/**
	 * Throws on the caller's thread if the SDK is missing; the SDK call runs on the pool and its
	 * errors are only printed.
	 */
	public void controlPtz(int action, int command) {
		if (EZOpenSDK.getInstance() == null) {
			throw new NullPointerException("没有初始化EZOpenSDK！");
		}
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					EZOpenSDK.getInstance().controlPTZ(deviceSerial, channelNo, toPtzCommand(command), toPtzAction(action), 1);
				} catch (BaseException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Maps 11 and 12 to zoom in and out, and 21 to 24 to up, down, left and right; any other
	 * value, for example 99, falls back to left.
	 */
	private EZConstants.EZPTZCommand toPtzCommand(int command) {
		EZConstants.EZPTZCommand cmd = EZConstants.EZPTZCommand.EZPTZCommandLeft;
		switch (command) {
			case 11:
				cmd = EZConstants.EZPTZCommand.EZPTZCommandZoomIn;
				break;
			case 12:
				cmd = EZConstants.EZPTZCommand.EZPTZCommandZoomOut;
				break;
			case 21:
				cmd = EZConstants.EZPTZCommand.EZPTZCommandUp;
				break;
			case 22:
				cmd = EZConstants.EZPTZCommand.EZPTZCommandDown;
				break;
			case 23:
				cmd = EZConstants.EZPTZCommand.EZPTZCommandLeft;
				break;
			case 24:
				cmd = EZConstants.EZPTZCommand.EZPTZCommandRight;
				break;
			default:
		}
		return cmd;
	}

	/**
	 * 0 starts and 1 stops the movement; any other value, for example 5, starts.
	 */
	private EZConstants.EZPTZAction toPtzAction(int action) {
		EZConstants.EZPTZAction ptzAction = EZConstants.EZPTZAction.EZPTZActionSTART;
		switch (action) {
			case 0:
				ptzAction = EZConstants.EZPTZAction.EZPTZActionSTART;
				break;
			case 1:
				ptzAction = EZConstants.EZPTZAction.EZPTZActionSTOP;
				break;
			default:
		}
		return ptzAction;
	}

	@StringRes
	private int mapErrorToStringRes(int errorCode) {
		com.orhanobut.logger.Logger.e("handlePlayFail:" + errorCode, new Object[0]);
		int strId = R.string.ERROR_device_connect_fail;
		switch (this.errorCode) {
			case 380045:
			case 395410:
				strId = R.string.ERROR_CAS_MSG_PU_NO_RESOURCE;
				break;
			case 395405:
			case 395546:
				strId = R.string.ERROR_STREAM_VTDU_STATUS_546;
				break;
			case 400034:
				strId = R.string.ERROR_INNER_STREAM_TIMEOUT;
				break;
			case 400901:
				strId = R.string.ERROR_TRANSF_DEVICE_OFFLINE;
				break;
			case 400902:
				strId = R.string.ERROR_TRANSF_ACCESSTOKEN_ERROR;
				break;
			case 320020:
				strId = R.string.ERROR_STREAM_VTDU_STATUS_546;
				break;
		}
		return strId;
	}

	/**
	 * Logs the ErrorInfo code carried by a voice-talk failure; a null object leaves the code at 0
	 * and logs nothing.
	 */
	private void handlePlayError(Object o) {
		int errCode = 0;

		if (o != null) {
			ErrorInfo err = (ErrorInfo) o;
			errCode = err.errorCode;
			com.orhanobut.logger.Logger.e("handlePlayFail:" + err.errorCode, new Object[0]);
		}

		switch (errCode) {
			default:
				return;
		}
	}
}
