/*
 * Collects a motto, an occupation and a personality text on a help screen, checks them, and posts
 * them through RestClient, copying the saved values into Utility.userProfileMap and closing when
 * the server accepts them. The other face of a flip view records up to 30 seconds of AAC audio to
 * one fixed file on external storage while the record button is held, and can play it back, delete
 * it or upload it. Upload first fetches a bucket name, credentials and key prefixes from the
 * server, then puts the file to S3 and keeps the object name in audioUrl; the next save sends it
 * as MeAudioUrl. Recording and playback both keep their 100 ms ticker in voiceHandler and
 * voiceRunnable, so starting one replaces the other's references, and every stop path removes the
 * pending runnable before nulling them.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.alverio.meyou.adapters.OccupationAdapter;
import com.alverio.meyou.utils.AnimationFactory;
import com.alverio.meyou.utils.AnimationsClass;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.MeYouPreferences;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpScreen2Activity extends Activity {
	Spinner occupSpinner;
	ImageView imgBack;
	Button btnSave;
	Utility util;
	boolean isSuccess = false;
	LoadingDialog loadingDialog;
	String[] occupations;
	OccupationAdapter occupationAdapter;
	HashMap<String, String> aboutMeMap;
	private ImageView recordIv, recordAnimIv, playIv;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private AnimationDrawable recordAnim;
	TextView recordTimeTv, playTimeTv;
	ProgressBar recordPb, playPb;
	/**
	 * Elapsed milliseconds counted by the tickers in 100 ms steps, not read back from the recorder
	 * or player.
	 */
	int recordInterval = 0, playInterval = 0;
	boolean isRecording = false;
	String audioFilePath;
	String audioFileName;
	Runnable voiceRunnable;
	Handler voiceHandler;
	/**
	 * Recording cap in milliseconds; it is also the record progress bar's maximum, and the ticker
	 * stops recording once the count passes it.
	 */
	final int RECORD_DURATION = 30000;
	EditText mottoEt;
	EditText aboutMeEt;
	ViewAnimator viewAnimator;
	/**
	 * Tracks which face of viewAnimator is showing; flipView toggles it and swaps the toggle icon
	 * to match.
	 */
	boolean isTextShown = true;
	/**
	 * Stays empty until an upload finishes; the save handler adds MeAudioUrl only when it is
	 * non-empty.
	 */
	String audioUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_scr2);
		loadingDialog = new LoadingDialog(this, (RelativeLayout) findViewById(R.id.help_scr2_root_layout));
		util = new Utility(this);
		aboutMeMap = new HashMap<String, String>();
		aboutMeEt = (EditText) findViewById(R.id.edit_profile_personality_tv);
		aboutMeEt.setTypeface(Utility.helvetica_regular);
		occupSpinner = (Spinner) findViewById(R.id.help_occupation_spinner);
		// One slot larger than the map so index 0 holds the "---" placeholder; the names follow
		// the map's key iteration order, so a map of 3 occupations gives a 4-entry array.
		occupations = new String[Utility.occupationMap.size()+1];
		occupations[0] = "---";
		int i = 1;
		for (String key : Utility.occupationMap.keySet()) {
			occupations[i] = Utility.occupationMap.get(key);
			i++;
		}
		ArrayAdapter<String> occupationAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, occupations);
		occupSpinner.setAdapter(occupationAdapter);

		// An empty id or "0" selects the placeholder; otherwise the stored id is mapped to its
		// name and the first array slot holding that name is selected.
		if (!(Utility.userProfileMap.get("OccupationId").isEmpty())
				&& !(Utility.userProfileMap.get("OccupationId").equals("0"))) {
			for (int k = 0; k < occupations.length; k++) {
				if (Utility.occupationMap.get(Utility.userProfileMap.get("OccupationId"))
						.equals(occupations[k])) {
					occupSpinner.setSelection(k);
					break;
				}
			}
		} else
			occupSpinner.setSelection(0);

		btnSave = (Button) findViewById(R.id.help_scr2_continue_button);
		btnSave.setTypeface(Utility.helvetica_bold);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView mottoTv = (TextView) findViewById(R.id.help_scr2_motto_label_tv);
				TextView occupTv = (TextView) findViewById(R.id.help_scr2_occupation_label_tv);

				// Both labels go back to the normal colour first, so a label marked on an earlier
				// tap clears once its field is filled.
				mottoTv.setTextColor(Color.parseColor("#4D4D4D"));
				occupTv.setTextColor(Color.parseColor("#4D4D4D"));

				String Personality = aboutMeEt.getText().toString().trim();
				boolean error = false;
				// mottoEt is assigned later in onCreate, which finishes before any click can run.
				// Motto and occupation are both checked before returning, so both labels can be
				// marked on one tap; the personality text is checked only after they pass, and
				// with a dialog instead.
				if (mottoEt.getText().toString().trim().isEmpty()) {
					mottoTv.setTextColor(Color.parseColor("#E3A1A3"));
					error = true;
				}

				if (occupSpinner.getSelectedItemPosition() == 0) {
					occupTv.setTextColor(Color.parseColor("#E3A1A3"));
					error = true;
				}
				if (error)
					return;
				if (Personality.isEmpty()) {
					util.showErrorDialog("Invalid information. Please review and try again.",
							"Missing Information");
					return;
				}

				// Reverse lookup from the selected name back to its id; if two ids share a name,
				// the first one iterated wins. For example, position 2 reads occupations[2] and
				// takes the key whose value equals it.
				String occupationId = "";
				for (Entry<String, String> entry : Utility.occupationMap.entrySet()) {
					if (entry.getValue().equals(occupations[occupSpinner.getSelectedItemPosition()])) {
						occupationId = entry.getKey();
						break;
					}
				}
				// Unedited fields are copied from the cached profile so the request carries the
				// full set; the edited ones come from the form.
				aboutMeMap.put("UserName", Utility.userProfileMap.get("UserName"));
				aboutMeMap.put("ReligionId", Utility.userProfileMap.get("ReligionId"));
				aboutMeMap.put("HeightFeet", Utility.userProfileMap.get("HeightFeet"));
				aboutMeMap.put("HeightInches", Utility.userProfileMap.get("HeightInches"));
				aboutMeMap.put("CityId", Utility.userProfileMap.get("CityId"));
				aboutMeMap.put("Motto", mottoEt.getText().toString());
				aboutMeMap.put("OccupationId", occupationId);
				aboutMeMap.put("Personality", Personality);
				if (!audioUrl.isEmpty())
					aboutMeMap.put("MeAudioUrl", audioUrl);
				setAboutMeCall();
			}
		});

		mottoEt = (EditText) findViewById(R.id.about_me_motto_et);
		util.setRegularFont(mottoEt);

		((EditText) findViewById(R.id.edit_profile_personality_tv)).setText(Utility.userProfileMap
				.get("Personality"));
		String motto = Utility.userProfileMap.get("Motto");
		// The stored motto must be non-null; a blank or whitespace-only value shows "Default
		// Motto", which is what gets saved if the user leaves it.
		if (motto.trim().length() == 0) {
			mottoEt.setText("Default Motto");
		} else {
			mottoEt.setText(motto);
		}

		recordIv = (ImageView) findViewById(R.id.edit_profile_record_iv);
		recordAnimIv = (ImageView) findViewById(R.id.edit_profile_record_anim_iv);
		playIv = (ImageView) findViewById(R.id.edit_profile_play_iv);

		// Fetched again in startRecording, because resetRecording replaces this background with a
		// static drawable.
		recordAnim = (AnimationDrawable) recordAnimIv.getBackground();
		recordTimeTv = (TextView) findViewById(R.id.edit_profile_record_time_tv);
		playTimeTv = (TextView) findViewById(R.id.edit_profile_play_time_tv);

		recordPb = (ProgressBar) findViewById(R.id.edit_profile_record_pb);
		playPb = (ProgressBar) findViewById(R.id.edit_profile_play_pb);
		playPb.setProgress(0);

		// set audio file paths
		audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MeYou/audio/";
		// A fixed name, so every recording overwrites the previous file and playback and upload
		// always read this same path.
		audioFileName = "my_audio.m4a";

		viewAnimator = (ViewAnimator) findViewById(R.id.edit_profile_viewflipper);

		// clicking the personality text flips to the recording view
		EditText personalityEt = (EditText) findViewById(R.id.edit_profile_personality_tv);
		personalityEt.setMovementMethod(ScrollingMovementMethod.getInstance());
		personalityEt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flipView();
			}
		});

		// record button touch listener
		recordIv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press and hold: ACTION_DOWN starts and ACTION_UP stops. Returning true consumes
				// ACTION_DOWN, which Android requires before it delivers the rest of the gesture.
				// The isRecording guards ignore an UP after the 30 second auto-stop.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!isRecording)
						startRecording();
					break;
				case MotionEvent.ACTION_UP:
					if (isRecording) {
						stopRecording();
					}
					break;
				}
				return true;
			}
		});

		// play/pause button onclick listener
		playIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Three states: no player starts fresh playback, a paused player resumes, and a
				// playing one pauses.
				if (mPlayer != null) {
					if (!mPlayer.isPlaying()) {
						resumePlaying();
					} else {
						pausePlaying();
					}

				} else {
					startPlaying();
				}

			}
		});

		// delete recording button onclick listener
		View deleteIv = findViewById(R.id.edit_profile_play_delete_iv);
		View saveIv = findViewById(R.id.edit_profile_play_save_iv);
		deleteIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// show confirmation dialog
				showConfirmationDialog("Are you sure you want to delete this recording?", "DELETE",
						"YES", "NO", 1);
			}
		});

		// save recording button onclick listener
		saveIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Playback is paused, keeping the player, before the upload flow begins.
				if (mPlayer != null)
					pausePlaying();
				audioPropCall();
			}
		});

		ImageView soundIv = (ImageView) findViewById(R.id.edit_profile_sound_iv);
		soundIv.setImageResource(R.drawable.record_icon_small);
		soundIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flipView();
			}
		});

		TextView askTv = (TextView) findViewById(R.id.help_scr2_ask_tv);
		askTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Toggles isTextShown and the icon before the flip animation, so the icon shows the face the
	 * next tap will reveal.
	 */
	private void flipView() {
		if (isTextShown) {
			isTextShown = false;
			((ImageView) findViewById(R.id.edit_profile_sound_iv)).setImageResource(R.drawable.edit);
		} else {
			isTextShown = true;
			((ImageView) findViewById(R.id.edit_profile_sound_iv))
					.setImageResource(R.drawable.record_icon);

		}
		AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.RIGHT_LEFT, 500);
	}

	/* hides the loading dialog after the save's answer, whatever it is */
	private void hideLoadingDialog() {
		loadingDialog.hideLoadingDialog();
	}
	
	@Override
	public void onBackPressed() {
		// Updates the overlay counter with 11 through MeYouPreferences before closing with the
		// slide-out transition.
		new MeYouPreferences(this).updateOverlayCounter(11);
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
	}
	
	/* set about me call */
	private void setAboutMeCall() {
		// The request runs on a background thread; parsing and every view or dialog change are
		// posted back to the UI thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				RestClient client = new RestClient(HelpScreen2Activity.this);
				final String json = client.setAboutMe(aboutMeMap);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (json != null) {
								JSONObject obj = new JSONObject(json);
								int statusCode = obj.getInt("StatusCode");
								if (statusCode == Utility.STATUS_SUCCESS) {
									JSONObject data = (JSONObject) obj.get("Data");
									Object val = data.get("Value");
									// if saving fails
									if (val.toString().endsWith("false")) {
										isSuccess = false;
									} else { // if success
										isSuccess = true;
										Utility.userProfileMap.put("Motto", mottoEt.getText().toString());
										Utility.userProfileMap.put("OccupationId",
												aboutMeMap.get("OccupationId"));
										String personality = ((EditText) findViewById(R.id.edit_profile_personality_tv))
												.getText().toString();
										Utility.userProfileMap.put("Personality", personality);
										finish();
										overridePendingTransition(R.anim.hold,
												R.anim.slide_out_from_right);
									}
								} else {
									util.showErrorDialog(statusCode);
									isSuccess = false;
								}
							} else {
								util.showErrorDialog("Please try again.", "Error");
								isSuccess = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
							util.showErrorDialog("Please try again.", "Error");
							isSuccess = false;
						}
						// Runs after every branch, including the exception path and after
						// finish().
						hideLoadingDialog();
					}
				});
			}
		});
		// When isNetworkAvailable returns false the thread is never started and no loading dialog
		// appears.
		if (RestClient.isNetworkAvailable(this, util)) {
			thread.start();
			loadingDialog.showLoadingDialog();
		}
	}

	/* start playing audio */
	private void startPlaying() {
		// Prepares synchronously; if that fails, for example because nothing has been recorded
		// yet, resetMediaPlayer restores the play icon and nulls mPlayer so the next tap tries
		// again.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(audioFilePath + audioFileName);
			mPlayer.prepare();
			mPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer arg0) {
					playInterval = 0;
					playIv.setImageResource(R.drawable.pausenew);
					((TextView) findViewById(R.id.edit_profile_play_label_tv)).setText("PAUSE");
					showPlayProgress(playInterval / 1000);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			resetMediaPlayer();
		}
	}

	/* pause audio playing */
	private void pausePlaying() {
		playIv.setImageResource(R.drawable.playnew);
		((TextView) findViewById(R.id.edit_profile_play_label_tv)).setText("PLAY");
		// The player is kept, so the next tap resumes it, and the ticker is removed so
		// playInterval freezes at the paused position. The try also absorbs a null voiceHandler.
		mPlayer.pause();
		try {
			voiceHandler.removeCallbacks(voiceRunnable);
			voiceHandler = null;
			voiceRunnable = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* resume audio playing */
	private void resumePlaying() {
		if (mPlayer == null)
			startPlaying();
		else {
			playIv.setImageResource(R.drawable.pausenew);
			((TextView) findViewById(R.id.edit_profile_play_label_tv)).setText("PAUSE");
			// showPlayProgress starts a new ticker that continues from the frozen playInterval,
			// and it calls start() again itself.
			mPlayer.start();
			try {
				showPlayProgress(playInterval / 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* update play progress count on duration text and progress bar */
	private void showPlayProgress(int interval) {
		// Whole seconds, rounded down: a 7450 ms file gives dur 7 and duration "07", so 3 seconds
		// in reads "00:03 - 00:07".
		final int dur = (mPlayer.getDuration()) / 1000;
		String duration = (dur < 10 ? ("0" + dur) : "" + dur);

		if (interval < 10)
			playTimeTv.setText("00:0" + interval + " - 00:" + duration);
		else
			playTimeTv.setText("00:" + interval + " - 00:" + duration);
		// The bar's maximum is the duration in milliseconds, the same unit as playInterval.
		playPb.setMax(mPlayer.getDuration());

		voiceHandler = new Handler();
		voiceRunnable = new Runnable() {
			@Override
			public void run() {
				// With dur 7 the ticker runs until playInterval reaches 7100, then stopPlaying
				// releases the player. The text changes only on whole seconds; the bar moves every
				// tick.
				if (playInterval <= dur * 1000) // playback not yet completed
				{
					playInterval += 100;
					if ((playInterval % 1000) == 0) {
						if (playInterval / 1000 < 10)
							playTimeTv.setText("00:0" + playInterval / 1000 + " - 00:" + duration);
						else
							playTimeTv.setText("00:" + playInterval / 1000 + " - 00:" + duration);
					}
					playPb.setProgress(playInterval);
					try {
						voiceHandler.postDelayed(this, 100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					stopPlaying();
				}
			}

		};
		// The first tick fires 100 ms after playback starts.
		voiceHandler.postDelayed(voiceRunnable, 100);
		if (mPlayer != null)
			mPlayer.start();
	}

	/* stop playing audio */
	private void stopPlaying() {
		if (mPlayer != null) {
			int total = (mPlayer.getDuration()) / 1000;
			// The elapsed part goes back to 00:00 while the total stays shown, padded to two
			// digits.
			playTimeTv.setText("00:00 - 00:" + (total < 10 ? ("0" + total) : total));
		} else
			playTimeTv.setText("00:00 - 00:00");
		resetMediaPlayer();
	}

	/* reset media player */
	private void resetMediaPlayer() {
		// Restores the play button and bar, cancels any pending tick, releases the player and
		// nulls it; null handler, runnable and player are all handled.
		playIv.setImageResource(R.drawable.playnew);
		((TextView) findViewById(R.id.edit_profile_play_label_tv)).setText("PLAY");
		playPb.setProgress(0);
		if ((voiceHandler != null) && (voiceRunnable != null))
			voiceHandler.removeCallbacks(voiceRunnable);
		voiceHandler = null;
		voiceRunnable = null;
		if (mPlayer != null)
			mPlayer.release();
		mPlayer = null;
	}

	/* start recording audio */
	private void startRecording() {
		// set views
		recordTimeTv.setVisibility(View.VISIBLE);
		// The fixed "00:30" matches RECORD_DURATION of 30000 ms.
		recordTimeTv.setText("00:00 - 00:30");
		recordPb.setVisibility(View.VISIBLE);
		findViewById(R.id.edit_profile_record_shine_tv).setVisibility(View.GONE);
		findViewById(R.id.edit_profile_record_hold_tv).setVisibility(View.GONE);
		recordAnim = (AnimationDrawable) recordAnimIv.getBackground();
		recordAnim.start();

		// make file paths if it does not exists
		File file = new File(audioFilePath);
		// Creates the whole directory chain on first use so the recorder has somewhere to write.
		if (!file.exists()) {
			file.mkdirs();
		}

		try {
			// A leftover recorder is released before a new one is built.
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
			// record audio
			mRecorder = new MediaRecorder();
			// MediaRecorder needs the source, then the output format, then the encoder, and all
			// settings before prepare(), so these calls must stay in this order.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setAudioSamplingRate(44100);
			mRecorder.setAudioEncodingBitRate(128000);
			mRecorder.setOutputFile(audioFilePath + audioFileName);
			// Set before prepare(), so if prepare() throws, a later ACTION_UP still runs
			// stopRecording and resets the views.
			isRecording = true;
			mRecorder.prepare();
			recordInterval = 0;
			recordPb.setMax(RECORD_DURATION);

			voiceHandler = new Handler();
			voiceRunnable = new Runnable() {
				@Override
				public void run() {
					// Ticks until recordInterval reaches 30100, then stops by itself; the later
					// ACTION_UP sees isRecording false and does nothing.
					if (recordInterval <= RECORD_DURATION) // recording not yet
															// completed
					{
						recordInterval += 100;
						if ((recordInterval % 1000) == 0) {
							if (recordInterval / 1000 < 10)
								recordTimeTv.setText("00:0" + recordInterval / 1000 + " - 00:30");
							else
								recordTimeTv.setText("00:" + recordInterval / 1000 + " - 00:30");
						}
						recordPb.setProgress(recordInterval);
						try {
							voiceHandler.postDelayed(this, 100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						stopRecording();
					}
				}

			};
			voiceHandler.postDelayed(voiceRunnable, 100);
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* stop recording audio */
	private void stopRecording() {
		// The recorder is reset before the length check. A count of at most 1000 means the button
		// was released within about ten ticks; the record face stays and a dialog asks to record
		// again. Otherwise the record layout fades out and the play layout fades in.
		resetRecording();
		if (recordInterval <= 1000) {
			util.showErrorDialog("Recording time was too short. Please try again.", "RECORD AGAIN");
			return;
		} else {
			recordPb.setProgress(0);
			playPb.setProgress(0);
			AnimationsClass anim = new AnimationsClass(HelpScreen2Activity.this,
					findViewById(R.id.edit_profile_record_layout));
			anim.fadeOutView(View.GONE);
			anim = new AnimationsClass(HelpScreen2Activity.this,
					findViewById(R.id.edit_profile_play_layout));
			anim.fadeInView();
		}
	}

	/* reset recorder */
	private void resetRecording() {
		// MediaRecorder.stop() throws when no valid data was captured, as after a very short hold,
		// so it has its own try and release() still runs. The outer try covers the animation and
		// view calls.
		try {
			recordAnim.stop();
			recordAnimIv.setBackgroundResource(R.drawable.record1);
			isRecording = false;
			if ((voiceHandler != null) && (voiceRunnable != null))
				voiceHandler.removeCallbacks(voiceRunnable);
			voiceHandler = null;
			voiceRunnable = null;
			if (mRecorder != null) {
				try {
					mRecorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mRecorder.release();
			}
			mRecorder = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a dialog from dialog_layout with both buttons shown; requestCode 1 means deleting the
	 * recording, and any other code only dismisses on either button.
	 */
	public void showConfirmationDialog(String message, String title, String button1Text, String button2Text,
			final int requestCode) {
		final Dialog alert = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		alert.setContentView(R.layout.dialog_layout);

		((TextView) alert.findViewById(R.id.dialog_message_tv)).setText(message);
		((TextView) alert.findViewById(R.id.dialog_message_tv)).setTextColor(Color.parseColor("#000000"));

		alert.findViewById(R.id.dialog_button_div_tv).setVisibility(View.VISIBLE);
		alert.findViewById(R.id.dialog_cancel_button).setVisibility(View.VISIBLE);

		((TextView) alert.findViewById(R.id.dialog_title_tv)).setText(title);

		((TextView) alert.findViewById(R.id.dialog_ok_button)).setText(button1Text);

		((TextView) alert.findViewById(R.id.dialog_cancel_button)).setText(button2Text);

		alert.findViewById(R.id.dialog_ok_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Puts the record face back the way it was before recording and releases the
				// player through stopPlaying.
				if (requestCode == 1) {
					recordTimeTv.setVisibility(View.GONE);
					recordPb.setVisibility(View.GONE);

					recordPb.setProgress(0);
					// show views again
					findViewById(R.id.edit_profile_record_shine_tv).setVisibility(View.VISIBLE);
					findViewById(R.id.edit_profile_record_hold_tv).setVisibility(View.VISIBLE);
					AnimationsClass anim = new AnimationsClass(HelpScreen2Activity.this,
							findViewById(R.id.edit_profile_record_layout));
					anim.fadeInView();
					anim = new AnimationsClass(HelpScreen2Activity.this,
							findViewById(R.id.edit_profile_play_layout));
					anim.fadeOutView(View.GONE);
					stopPlaying();
				}
				alert.dismiss();
			}
		});
		alert.findViewById(R.id.dialog_cancel_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				alert.dismiss();
			}
		});
		alert.show();
		// Sets the dialog window to full width and content height.
		alert.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Loads bucket, credentials and every Files key/value pair into the shared
	 * Utility.audioPropertiesMap, then calls uploadAudio from the UI thread. On success the
	 * loading dialog stays up until uploadAudio hides it; every failure path hides it here.
	 */
	private void audioPropCall() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				RestClient client = new RestClient(HelpScreen2Activity.this);
				final String json = client.getAudioProperties();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (json != null) {
								JSONObject obj = new JSONObject(json);
								int statusCode = obj.getInt("StatusCode");
								if (statusCode == Utility.STATUS_SUCCESS) {
									JSONObject data = (JSONObject) obj.get("Data");
									Utility.audioPropertiesMap.put("BucketName",
											data.getString("BucketName"));
									Utility.audioPropertiesMap.put("AccessKey",
											data.getString("AccessKey"));
									Utility.audioPropertiesMap.put("SecretKey",
											data.getString("SecretKey"));
									JSONArray files = (JSONArray) data.get("Files");
									// Each entry is stored under its own Key; the "AboutMeAudio"
									// one is the prefix uploadAudio puts before the object name.
									for (int i = 0; i < files.length(); i++) {
										JSONObject temp = (JSONObject) files.get(i);
										Utility.audioPropertiesMap.put(temp.getString("Key"),
												temp.getString("Value"));
									}
									uploadAudio(Utility.audioPropertiesMap.get("AccessKey"),
											Utility.audioPropertiesMap.get("SecretKey"),
											Utility.audioPropertiesMap.get("BucketName"));
								} else {
									util.showErrorDialog(statusCode);
									loadingDialog.hideLoadingDialog();
								}

							} else
								loadingDialog.hideLoadingDialog();
						} catch (Exception e) {
							loadingDialog.hideLoadingDialog();
							e.printStackTrace();
						}
					}
				});
			}
		});
		// The loading dialog is shown before the thread starts, so it is already visible when the
		// result arrives.
		if (RestClient.isNetworkAvailable(this, util)) {
			loadingDialog.showLoadingDialog();
			thread.start();
		}
	}

	/**
	 * The object key is the AboutMeAudio prefix followed by the user id and ".m4a"; for user id 42
	 * it ends in "42.m4a". The put, the URL generation and the final dialog hide all run on this
	 * background thread.
	 */
	private void uploadAudio(final String accessKey, final String secretKey, final String bucketName) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(accessKey,
							secretKey));
					s3Client.putObject(new PutObjectRequest(bucketName, Utility.audioPropertiesMap
							.get("AboutMeAudio") + Utility.userProfileMap.get("UserId") + ".m4a",
							new File(audioFilePath + audioFileName)));

					ResponseHeaderOverrides override = new ResponseHeaderOverrides();
					override.setContentType("audio/m4a");

					// Request a pre-signed URL for audio retrieval
					// 3600000 = expiration in 60 minutes
					GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(bucketName,
							Utility.audioPropertiesMap.get("AboutMeAudio")
									+ Utility.userProfileMap.get("UserId") + ".m4a");
					// 3600000 ms, so the signed URL expires one hour after it is created.
					urlRequest.setExpiration(new Date(System.currentTimeMillis() + 3600000));
					urlRequest.setResponseHeaders(override);

					URL presignedUrl = s3Client.generatePresignedUrl(urlRequest);
					// Only the file name, without the prefix, for example "42.m4a"; it is set only
					// after both the put and the URL generation succeed.
					audioUrl = Utility.userProfileMap.get("UserId") + ".m4a";
					// log only the path; the query string carries the signature
					Log.d("Amazon URL", presignedUrl.getPath());
				} catch (Exception e) {
					e.printStackTrace();
					util.showErrorDialog("Please try again.", "Error");
				}
				// Reached after success and after failure alike.
				loadingDialog.hideLoadingDialog();
			}

		}).start();
	}

	// on destroy stop recording and playing
	@Override
	public void onDestroy() {
		// Cancels any tick and releases the player before resetRecording stops and releases the
		// recorder.
		if ((voiceHandler != null) && (voiceRunnable != null))
			voiceHandler.removeCallbacks(voiceRunnable);
		voiceHandler = null;
		voiceRunnable = null;
		if (mPlayer != null)
			mPlayer.release();
		mPlayer = null;
		resetRecording();
		super.onDestroy();
	}

	// on pause stop recording & player if running
	@Override
	public void onPause() {
		// stopPlaying releases the player, so the playback position is not kept. If a recording is
		// running, the record face is restored directly, because resetRecording below stops the
		// recorder without running stopRecording's layout swap.
		stopPlaying();
		if (isRecording) {
			recordTimeTv.setVisibility(View.GONE);
			recordPb.setVisibility(View.GONE);
			// show views again
			findViewById(R.id.edit_profile_record_shine_tv).setVisibility(View.VISIBLE);
			findViewById(R.id.edit_profile_record_hold_tv).setVisibility(View.VISIBLE);

			findViewById(R.id.edit_profile_record_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.edit_profile_play_layout).setVisibility(View.GONE);
		}
		resetRecording();
		super.onPause();
		// The same slide-out transition as onBackPressed is applied whenever the screen pauses.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
	}
}
