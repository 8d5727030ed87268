/*
 * Shows a live MJPEG camera stream, taken from the intent extra "url", in a full-screen ImageView.
 * A background task reads the multipart response part by part. It finds each boundary line, reads
 * the headers and then the JPEG bytes, and decodes them. Each frame goes through publishProgress
 * to onProgressUpdate on the UI thread. onDestroy cancels the task, and the read loop checks
 * isCancelled() before each line it reads.
 */
package tw.com.valtanex.mobile.freeway.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/* 路況攝影機：讀取 extra "url" 的 MJPEG 串流 (multipart/x-mixed-replace)，逐張顯示 */
public class MjpegCamera extends Activity {
	private static String TAG = "MjpegCamera";

	private ImageView CameraImageView;
	private getMjpegTask myTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CameraImageView = new ImageView(this);
		CameraImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(CameraImageView);

		// 串流不會自己結束，不佔用 AsyncTask 的序列執行緒
		myTask = new getMjpegTask();
		// The thread pool is used because this task runs until the stream ends or the task is
		// cancelled.
		myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		myTask.cancel(true);
		super.onDestroy();
	}

	// 讀一行標頭（以 \n 結尾，去掉 \r）
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n')
			if (b != '\r')
				line.write(b);
		// null is returned only when the stream ends before any byte of the line. A last line with
		// no trailing \n is still returned. ISO-8859-1 maps each byte to one char.
		return (b == -1 && line.size() == 0) ? null : line.toString("ISO-8859-1");
	}

	private class getMjpegTask extends AsyncTask<String, Bitmap, Void> {
		@Override
		protected Void doInBackground(String... params) {
			HttpURLConnection con = null;
			try {
				con = (HttpURLConnection) new URL(params[0]).openConnection();
				InputStream in = new BufferedInputStream(con.getInputStream());
				String line;
				while (!isCancelled() && (line = readLine(in)) != null) {
					// 每一段：--boundary、標頭、空行、JPEG
					if (!line.startsWith("--"))
						continue;
					// -1 means no Content-Length header was seen for this part.
					int nLength = -1;
					// The headers of a part end at the first empty line.
					while ((line = readLine(in)) != null && line.length() > 0)
						if (line.toLowerCase().startsWith("content-length:"))
							nLength = Integer.parseInt(line.substring(15).trim());
					// A null line means the stream ended inside the headers, so no image data
					// follows.
					if (line == null)
						break;
					ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
					if (nLength >= 0) {
						byte[] buffer = new byte[nLength];
						int n = 0, r;
						// read may return fewer bytes than asked, so it is repeated. If the stream
						// ends early, only the n bytes actually read are kept.
						while (n < nLength && (r = in.read(buffer, n, nLength - n)) != -1)
							n += r;
						jpeg.write(buffer, 0, n);
					} else {
						// 沒有長度時讀到 JPEG 結尾 FFD9
						int prev = 0, b;
						while ((b = in.read()) != -1) {
							jpeg.write(b);
							// Reading stops right after the FF D9 end-of-image marker, which is
							// kept in the buffer.
							if (prev == 0xFF && b == 0xD9)
								break;
							prev = b;
						}
					}
					Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
					// decodeByteArray returns null for data it cannot decode, and such parts are
					// skipped.
					if (frame != null)
						publishProgress(frame);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				if (con != null)
					con.disconnect();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Bitmap... frames) {
			CameraImageView.setImageBitmap(frames[0]);
		}
	}
}
