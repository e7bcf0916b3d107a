package com.torrorio.rmtj.record;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;

import com.torrorio.rmtj.R;
import com.torrorio.rmtj.util.FileUtil;
import com.torrorio.rmtj.util.SDUtils;

import java.io.File;
import java.util.Date;

/**
 * 录音对话框。第一次点录音开始录到 SoundRecorder 目录，再点停止并以文件名调用 onCancel；
 * 关闭时以 null 调用 onCancel。文件名以类型开头（"dj_…"、"tj_…"），服务器据此分辨两段录音
 */
public class RecordAudioDialogFragment extends DialogFragment {

	public interface OnAudioCancelListener {
		void onCancel(String fileName);
	}

	private OnAudioCancelListener listener;
	private MediaRecorder recorder;
	private String fileName;
	private Chronometer chronometer;
	private Button recordButton;

	public static RecordAudioDialogFragment newInstance(String type) {
		RecordAudioDialogFragment f = new RecordAudioDialogFragment();
		Bundle b = new Bundle();
		b.putString("type", type);
		f.setArguments(b);
		return f;
	}

	public void setOnCancelListener(OnAudioCancelListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.record_luyin, container, false);
		chronometer = (Chronometer) v.findViewById(R.id.record_audio_chronometer_time);
		recordButton = (Button) v.findViewById(R.id.record_audio_fab_record);
		recordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (recorder == null) {
					start();
				} else {
					stop();
					listener.onCancel(fileName);
				}
			}
		});
		v.findViewById(R.id.record_audio_iv_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (recorder != null) {
					stop();
				}
				listener.onCancel(null);
			}
		});
		return v;
	}

	private void start() {
		fileName = getArguments().getString("type") + "_" + SDUtils.dateToString(new Date(), "yyyyMMdd_HHmmss") + ".amr";
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(FileUtil.getSaveFilePath(getActivity(), "SoundRecorder") + File.separator + fileName);
		try {
			recorder.prepare();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			return;
		}
		recorder.start();
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
		recordButton.setText("停止");
	}

	private void stop() {
		recorder.stop();
		recorder.release();
		recorder = null;
		chronometer.stop();
	}
}
