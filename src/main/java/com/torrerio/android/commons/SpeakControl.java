/*
 * Runs a dialog for recording voice clips from the microphone into AMR files and playing the
 * latest clip back. The constructor builds the dialog only when external storage is mounted. init
 * then wires the record box, the play box and the exit view to one shared click listener.
 * startRecord points path at a new file, stopRecord finalizes that file and passes it to the
 * onRecordCompletion hook, and play reads the same path, so playback follows the latest recording.
 * speakDialogShow records while flag is true and plays back once a recording has started.
 */
package com.torrerio.android.commons;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.cpmp.R;

import java.io.File;
import java.io.IOException;

public class SpeakControl {
	private Activity m_activity = null;

	private MediaRecorder mMediaRecorder = null;


	
	private File home = null;
	/**
	 * Latest recording file, set by startRecord and read by stopRecord and play.
	 */
	private File path = null;
	/**
	 * Prefix for File.createTempFile, which needs at least three characters.
	 */
	private String temp = "recaudio_";
	private String TAG = "SpeakControl";
	ImageButton m_btnStar;
	Button m_btn_play;
	// 停止
	Button m_btnStop;
	
	Alert alertSoundBox = null;
	CheckBox m_ckAudio = null;
	CheckBox m_ckAudioPlay = null;
	View m_microphoneing = null;
	View m_microphone = null;
	View m_microphone_exit = null;
	TextView m_media_state = null;
	MediaPlayer m_mediaPlayer = null;

	public SpeakControl() {

	}

	/**
	 * Only the mounted branch runs init, so otherwise every dialog view field stays null and the
	 * dialog methods need a mounted-storage construction.
	 */
	public SpeakControl(Activity activity) {
		m_activity = activity;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			home = new File(FileUtils.APP_ROOT + "/audio");
			if (!home.exists()) {
				home.mkdirs();
			}
			init();
		} else {
			Toast.makeText(m_activity, "请先插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the speak_box dialog through Alert and points the volume keys at the music stream, so
	 * they adjust playback volume.
	 */
	private void init() {
		alertSoundBox = new Alert(m_activity,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				R.layout.speak_box);
		View view = alertSoundBox.getDialogView();
		m_ckAudio = (CheckBox) view.findViewById(R.id.ck_record);
		m_ckAudio.setChecked(false);
		m_ckAudio.setOnClickListener(audioListener);
		m_ckAudioPlay = (CheckBox) view.findViewById(R.id.ck_play);
		m_ckAudioPlay.setOnClickListener(audioListener);
		m_microphoneing = view.findViewById(R.id.microphoneing);
		m_microphone = view.findViewById(R.id.microphone_static);
		m_microphone_exit = view.findViewById(R.id.dialog_exit);
		m_microphone_exit.setOnClickListener(audioListener);
		m_media_state = (TextView) view.findViewById(R.id.media_state);
		
		//将当前音频的播放流设置成媒体流
		m_activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}
	
	CheckBox.OnClickListener audioListener = new CheckBox.OnClickListener() {
		// Shared by the record and play cases, so each click overwrites it.
		CheckBox ckb = null;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Frees the player and recorder before closing, so the microphone and file are let go.
			case R.id.dialog_exit:
				release();
				alertSoundBox.close();
				if (m_ckAudio!=null) {
					if (m_ckAudio.isChecked()) {
						m_ckAudio.setChecked(false);
					}
				}
			
				break;
			case R.id.ck_record:
				ckb = (CheckBox)v;
				// A recorder that fails to start leaves the box unchecked, as stopSpeak does.
				if (ckb.isChecked() && startRecord()) {
					// The play box is disabled and unchecked while recording, so the file being
					// written cannot be played.
					m_ckAudioPlay.setEnabled(false);
					m_ckAudioPlay.setChecked(false);
					m_microphone.setVisibility(View.GONE);
					m_microphoneing.setVisibility(View.VISIBLE);
					m_media_state.setText("录音中...");
					//录音的时候，将播放器暂停
					suspend();
				} else {
					// Runs both when the box is unchecked and when starting failed; stopRecord
					// inside it acts only if a recorder exists.
					stopSpeak();
				}
				//1.5秒内不能重复点击结束录音
				ckb.setEnabled(false);
				// Handler() binds to the calling thread's looper, the UI thread here, so the
				// delayed re-enable touches the view on that thread. It re-enables this box even if
				// ckb is the play box by then.
				final CheckBox recordBox = ckb;
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
					recordBox.setEnabled(true);
					}
				}, 1500);
				break;
			case R.id.ck_play:
				ckb = (CheckBox)v;
				if (ckb.isChecked()) {
					play();
					m_microphone.setVisibility(View.GONE);
					m_microphoneing.setVisibility(View.VISIBLE);
					m_media_state.setText("播放中...");
				} else {
					//停止播放
					suspend();
					m_microphone.setVisibility(View.VISIBLE);
					m_microphoneing.setVisibility(View.GONE);
					m_media_state.setText("就绪");
					// Lets recording start again once playback is stopped by hand.
					m_ckAudio.setEnabled(true);
				}
				break;
	
			default:
				break;
			}
		}
	};

	/**
	 * Each call makes a new uniquely named .amr file in home, and path then points at it. play()
	 * always uses the latest one. Returns whether the recorder started.
	 */
	public boolean startRecord() {
		try {
			path = File.createTempFile(temp, ".amr", home);
			mMediaRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, format, encoder, output file, prepare,
			// start; any other order throws IllegalStateException.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(path.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			return true;
		} catch (IOException e) {
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
			}
			e.printStackTrace();
		} catch (OutOfMemoryError e) {

		} catch (Exception e) {
			// e.g. the microphone is busy or not permitted
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
		return false;
	}

	/**
	 * stop() finalizes the file but throws a RuntimeException if no valid audio was captured, for
	 * example when stopped right after start; the Exception branch catches that case.
	 */
	public void stopRecord() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
				// The hook gets the path only after a successful stop.
				onRecordCompletion(path.getAbsolutePath());
			} catch (OutOfMemoryError e) {

			} catch (Exception e) {
				mMediaRecorder.release();
			}

		}
	}

	/**
	 * Only pauses, so the player can be resumed or released later.
	 */
	public void suspend() {
		try {
			if (m_mediaPlayer != null) {
				m_mediaPlayer.pause();
			}
		} catch (OutOfMemoryError e) {

		} catch (Exception e) {
			m_mediaPlayer.release();
		}
	}

	/**
	 * Unchecks the record box first, then frees both media objects and ignores any exception they
	 * raise.
	 */
	public void release() {
		setAudioState(false);
		try {
			if (m_mediaPlayer != null) {
				m_mediaPlayer.release();
			}
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
			}
		} catch (OutOfMemoryError e) {

		} catch (Exception e) {

		}
	}

	/**
	 * 重写录音结束事件
	 * 
	 * @param filePath
	 *            录音文件的路径(SD卡) return void
	 */
	public void onRecordCompletion(String filePath) {

	}

	/**
	 * 重写播放音频结束事件 void
	 */
	public void onMediaCompletion() {
		m_microphone.setVisibility(View.VISIBLE);
		m_microphoneing.setVisibility(View.GONE);
		m_ckAudioPlay.setChecked(false);
		m_media_state.setText("就绪");
		m_ckAudio.setEnabled(true);
	}

	/**
	 * Makes a new player on each call, from the latest path; if the file is missing or unreadable,
	 * it only logs.
	 */
	public void play() {
		try {
			if (path != null && path.exists() && path.canRead()) {
				m_mediaPlayer = new MediaPlayer();
				m_mediaPlayer.setDataSource(path.getAbsolutePath());
				m_mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								if (mp != null) {
									mp.release();
								}
								onMediaCompletion();
							}
						});
				m_mediaPlayer.prepare();
				m_mediaPlayer.start();
				Log.e(TAG, path.getAbsolutePath() + " no exists  or  no canRead");
			} else {
				Log.e(TAG, "play path is null");
			}

		} catch (IllegalArgumentException e) {
			m_mediaPlayer.release();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			m_mediaPlayer.release();
			e.printStackTrace();
		} catch (IOException e) {
			m_mediaPlayer.release();
			e.printStackTrace();
		} catch (OutOfMemoryError e) {

		} catch (Exception e) {

		}

	}

	/**
	 * True makes the next speakDialogShow record; it is cleared after a recording starts, and
	 * setFlag lets a caller choose.
	 */
	boolean flag = true;
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * 外部调用显示recorder box
	 */
	public void speakDialogShow() {
		alertSoundBox.show();
		if (flag) {
			if (!startRecord()) {
				stopSpeak();
				return;
			}
			m_ckAudio.setChecked(true);
			m_media_state.setText("录音中...");
			flag = false;
		} else {
			play();
			m_media_state.setText("播放中...");
			m_ckAudioPlay.setChecked(true);
			m_ckAudio.setChecked(false);
		}
		m_microphone.setVisibility(View.GONE);
		m_microphoneing.setVisibility(View.VISIBLE);

	}
	/**
	 * 外部调用关闭recorder box
	 */
	public void speakDialogClose() {
		release();
		alertSoundBox.close();
	}
	
	/**
	 * Reflects only the record box's checked state, not whether the recorder is running.
	 */
	public boolean isListening(){
		if (m_ckAudio!=null) {
			if(m_ckAudio.isChecked()){
				return m_ckAudio.isChecked();
			}	
		}
		return false;
	}
	
	/**
	 * Can only uncheck: setAudioState(true) on an unchecked box does nothing, since the set runs
	 * only when the box is already checked.
	 */
	public void setAudioState(boolean isRecord){
		if (m_ckAudio!=null) {
			if (m_ckAudio.isChecked()) {
				m_ckAudio.setChecked(isRecord);
			}
		}
	}
	
	/**
	 * 停止录音，恢复就绪状态
	 */
	public void stopSpeak(){
		// Unchecks before stopRecord, then re-enables the play box that recording had disabled.
		m_ckAudio.setChecked(false);
		stopRecord();
		m_ckAudioPlay.setEnabled(true);
		m_ckAudioPlay.setChecked(false);
		m_microphone.setVisibility(View.VISIBLE);
		m_microphoneing.setVisibility(View.GONE);
		m_media_state.setText("就绪");
	}
}
