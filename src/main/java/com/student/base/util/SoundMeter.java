package com.student.base.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * 录音：保存到 sdcard/kdy/voice/name（AAC 编码，沿用调用方给的文件名）
 */
public class SoundMeter {
	private MediaRecorder mRecorder = null;

	public void start(String name) {
		if (mRecorder != null)
			return;
		File dir = new File(Environment.getExternalStorageDirectory() + "/kdy/voice/");
		if (!dir.exists())
			dir.mkdirs();
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(new File(dir, name).getPath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短时 stop 会抛异常
			}
			mRecorder.release();
			mRecorder = null;
		}
	}
}
