/*
 * Collects UI and integration helpers around one Context passed to the constructor, which every
 * method reads or acts on. It shows a custom centered toast, checks for and sends plain text to
 * the app named by PACKAGE_NAME, and runs view animations built from nineoldandroids
 * ObjectAnimators played together in an AnimatorSet. doAnimateOpen and doAnimateClose are mirror
 * images that move a view to and from a point on a quarter circle. getGasPrice fetches a text body
 * over HTTP GET from a URL held in a string resource.
 */
package tw.com.valtanex.mobile.calendar.cs;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public  class ApplicationTools  extends Application {


	/**
	 * Shared by checkLineInstalled and sendLineMessage, so the installed check and the send intent
	 * target the same package.
	 */
	public static final String PACKAGE_NAME="jp.naver.line.android";
	/**
	 * Log tag used only by doAnimateOpen and doAnimateClose.
	 */
	public static String TAG="ApplicationTools";

	private Context   context;

	/**
	 * Sent as the User-Agent header by getGasPrice.
	 */
	private final String USER_AGENT = "Mozilla/5.0";

	/**
	 * showToast casts this context to Activity, so pass an Activity if toasts are needed.
	 */
	public ApplicationTools(Context context) {

		this.context=context;
	}


	public void showToast(String message) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent passed to inflate is looked up in the activity's current layout; a context
		// that is not an Activity makes this cast throw ClassCastException.
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) ((Activity) context).findViewById(R.id.custom_toast));

		TextView text = (TextView) layout.findViewById(R.id.toast_message);
		text.setText(message);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * Scans every installed application for an exact package-name match and stops at the first
	 * hit; an empty list yields false.
	 */
	public boolean checkLineInstalled() {
		boolean lineInstallFlag = false;
		List<ApplicationInfo> packages;
		PackageManager pm;
		pm = context.getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(PACKAGE_NAME)) {
				lineInstallFlag = true;
				break;
			}
		}
		return lineInstallFlag;
	}
	
	
	public void sendLineMessage(String message) {

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		sendIntent.setType("text/plain");
		// setPackage limits the send to that one app, so no chooser appears; with the package
		// absent startActivity throws ActivityNotFoundException, which checkLineInstalled can rule
		// out first.
		sendIntent.setPackage(PACKAGE_NAME);
	
		context.startActivity(sendIntent);

	}

	/**
	 * Pulses alpha between 0.1 and 1.0 forever, each fade taking time milliseconds and then
	 * reversing, so the view never fully disappears.
	 */
	public void doAlphaAnimationReverse(View view,int time) {
		AlphaAnimation myAlphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		myAlphaAnimation.setDuration(time * 1);
		myAlphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
		myAlphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
		view.setAnimation(myAlphaAnimation);
		myAlphaAnimation.start();

	}

	/**
	 * Forces the view visible so the collapse can be seen; the translationX animator runs 0 to 0
	 * and only pins it at 0. With no end listener, the view stays VISIBLE at zero scale and alpha.
	 */
	public void doAnimateHide(View view,int time) {
		if (view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
		ObjectAnimator animTranslationX = ObjectAnimator.ofFloat(view,
				"translationX", 0.0f, 0.0f);
		ObjectAnimator animScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f,
				0.0f);
		ObjectAnimator animScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f,
				0.0f);
		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f,
				0.0f);

		AnimatorSet animExpand = new AnimatorSet();
		animExpand.playTogether(animTranslationX, animScaleX, animScaleY,
				animAlpha);

		animExpand.setDuration(time * 1).start();

	}

	/**
	 * Spins a full turn on the Y axis, from 360 back to 0, while squeezing width and fading out
	 * over time milliseconds.
	 */
	public void doAnimateDisappearRtoL(View view,int time) {
		if (view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
		ObjectAnimator animRotationY = ObjectAnimator.ofFloat(view, "rotationY",
				360.0f, 0.0f);
		ObjectAnimator animScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f,
				0.0f);

		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f,
				0.0f);

		AnimatorSet animExpand = new AnimatorSet();
		animExpand.playTogether(animRotationY, animScaleX, animAlpha);

		animExpand.setDuration(time * 1).start();
	}

	/**
	 * Only alpha is animated here, fading from 0 to 1 over time milliseconds.
	 */
	public void doAnimateRotationAlpha(View view,int time) {
		if (view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);

		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f,
				1.0f);

		AnimatorSet animExpand = new AnimatorSet();
		animExpand.playTogether(animAlpha);

		animExpand.setDuration(time * 1).start();
	}

	/**
	 * Fades in while flipping one full turn around the X axis; doAnimateRotation does the same.
	 */
	public void doAnimateRotationToptoButtom(View view,int time) {
		if (view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
		ObjectAnimator animRotationX = ObjectAnimator.ofFloat(view, "rotationX",
				0.0f, 360.0f);

		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f,
				1.0f);

		AnimatorSet animExpand = new AnimatorSet();
		animExpand.playTogether(animRotationX, animAlpha);

		animExpand.setDuration(time * 1).start();
	}

	/**
	 * One full turn on the Y axis from 0 to 360; doAnimateRotationRtoL turns the opposite way, 360
	 * to 0.
	 */
	public void doAnimateRotationLtoR(View view,int time) {
		if (view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
		ObjectAnimator animRotationY = ObjectAnimator.ofFloat(view, "rotationY",
				0.0f, 360.0f);

		AnimatorSet animExpand = new AnimatorSet();
		animExpand.playTogether(animRotationY);

		animExpand.setDuration(time * 1).start();
	}

	public void doAnimateRotationRtoL(View view,int time) {
		if (view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
		ObjectAnimator animRotationY = ObjectAnimator.ofFloat(view, "rotationY",
				360.0f, 0.0f);

		AnimatorSet animExpand = new AnimatorSet();
		animExpand.playTogether(animRotationY);

		animExpand.setDuration(time * 1).start();
	}

	public void doAnimateRotation(View view,int time) {
		if (view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
		ObjectAnimator animRotationX = ObjectAnimator.ofFloat(view, "rotationX",
				0.0f, 360.0f);

		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f,
				1.0f);

		AnimatorSet animExpand = new AnimatorSet();
		animExpand.playTogether(animRotationX, animAlpha);

		animExpand.setDuration(time * 1).start();

	}

	public void doAnimateOpen(View v, int start, int end, int offset) {
		if (v.getVisibility() != View.VISIBLE)
			v.setVisibility(View.VISIBLE);
		// Maps index start among end items onto an angle from 0 to PI/2; for start 1, end 3 and
		// offset 100 the angle is PI/4 and both translations truncate to 70. With end 1 the
		// divisor is zero, the angle is Infinity or NaN, and the int cast of NaN gives 0, so the
		// view does not move.
		double degree = (start * PI) / ((end - 1) * 2);
		int translationX = (int) (offset * cos(degree));
		int translationY = (int) (offset * sin(degree));

		Log.d(TAG, String.format("degree=%f, translationX=%d, translationY=%d",
				degree, translationX, translationY));

		// Grows from zero scale and alpha at its own origin out to the computed point in a fixed
		// 500 ms.
		ObjectAnimator animTranslationX = ObjectAnimator.ofFloat(v,
				"translationX", 0, translationX);
		ObjectAnimator animTranslationY = ObjectAnimator.ofFloat(v,
				"translationY", 0, translationY);
		ObjectAnimator animScaleX = ObjectAnimator
				.ofFloat(v, "scaleX", 0, 1.0f);
		ObjectAnimator animScaleY = ObjectAnimator
				.ofFloat(v, "scaleY", 0, 1.0f);
		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(v, "alpha", 0, 1.0f);

		AnimatorSet animExpand = new AnimatorSet();
		animExpand.playTogether(animTranslationX, animTranslationY, animScaleX,
				animScaleY, animAlpha);

		animExpand.setDuration(500L).start();

	}

	/**
	 * Retraces doAnimateOpen for the same start, end and offset, moving back to the origin while
	 * shrinking and fading; v is final because the listener reads it.
	 */
	public void doAnimateClose(final View v, int start, int end, int offset) {
		if (v.getVisibility() != View.VISIBLE)
			v.setVisibility(View.VISIBLE);
		double degree = (start * PI) / ((end - 1) * 2);
		int translationX = (int) (offset * cos(degree));
		int translationY = (int) (offset * sin(degree));

		Log.d(TAG, String.format("degree=%f, translationX=%d, translationY=%d",
				degree, translationX, translationY));

		ObjectAnimator animTranslationX = ObjectAnimator.ofFloat(v,
				"translationX", translationX, 0);
		ObjectAnimator animTranslationY = ObjectAnimator.ofFloat(v,
				"translationY", translationY, 0);
		ObjectAnimator animScaleX = ObjectAnimator
				.ofFloat(v, "scaleX", 1.0f, 0);
		ObjectAnimator animScaleY = ObjectAnimator
				.ofFloat(v, "scaleY", 1.0f, 0);

		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0);

		AnimatorSet animExpand = new AnimatorSet();
		animExpand.playTogether(animTranslationX, animTranslationY, animScaleX,
				animScaleY, animAlpha);
		animExpand.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Hiding with GONE after the collapse stops the invisible view taking layout space
				// or touches; a cancelled animation skips this.
				v.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animExpand.setDuration(500L).start();

	}

	// HTTP GET request
	public String getGasPrice() throws Exception {

		
		// The URL comes from the gasurl string resource; a malformed value throws before any
		// connection is opened.
		URL url = new URL(context.getResources().getString(R.string.gasurl));
		HttpURLConnection con = (HttpURLConnection) url.openConnection();

		// optional default is GET
		con.setRequestMethod("GET");

		// add request header
		con.setRequestProperty("User-Agent", USER_AGENT);

		// getResponseCode sends the request and blocks until the status line is read.
		int responseCode = con.getResponseCode();
		System.out.println("\nSending 'GET' request to URL : " + url);
		System.out.println("Response Code : " + responseCode);

		// For a status of 400 or above getInputStream throws here, before the try block that
		// disconnects is reached.
		BufferedReader in = new BufferedReader(new InputStreamReader(
				con.getInputStream()));
		String inputLine;
		StringBuffer response = new StringBuffer();

		try {
			// readLine drops line terminators, so a body of "a", newline, "b" comes back as "ab".
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
		} finally {
			// Closing the reader and disconnecting in finally runs even when a read fails partway.
			in.close();
			con.disconnect();
		}

		return response.toString();

	}

}
