package ru.dranezo.class_ex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import java.util.List;

import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.MyGlobal;

/**
 * Voice input through the system recognizer. The result comes back to the activity's
 * onActivityResult under Constants.VOICE_RECOGNITION_REQUEST_CODE.
 */
public class SpeechRecognitionHelper {

	/**
	 * Starts recognition, or shows a message when the device has no recognizer.
	 */
	public static void run(Activity ownerActivity) {
		if (isSpeechRecognitionActivityPresented(ownerActivity)) {
			startRecognitionActivity(ownerActivity);
		} else {
			MyGlobal.LogWT("Распознавание речи не поддерживается на этом устройстве");
		}
	}

	/**
	 * True when some activity answers ACTION_RECOGNIZE_SPEECH.
	 */
	private static boolean isSpeechRecognitionActivityPresented(Activity ownerActivity) {
		PackageManager pm = ownerActivity.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		return activities != null && !activities.isEmpty();
	}

	private static void startRecognitionActivity(Activity ownerActivity) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Свободная речь, а не поисковые запросы
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Говорите, сообщение для чата");
		ownerActivity.startActivityForResult(intent, Constants.VOICE_RECOGNITION_REQUEST_CODE);
	}
}
