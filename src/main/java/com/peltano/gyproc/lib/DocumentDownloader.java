package com.peltano.gyproc.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.peltano.gyproc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Allows to download a document from a web url.
 */
public class DocumentDownloader extends AsyncTask<Void, Integer, File> {

	/**
	 * Both timeouts below are in milliseconds, so the connect and read steps each wait up to 60
	 * seconds.
	 */
	private static final String TAG = "DocumentDownloader";
	private static final int CONNECTION_TIMEOUT = 60000;
	private static final int CONNECTION_READ_TIMEOUT = 60000;

	protected Context cntxt;

	protected ProgressDialog progressDialog;
	protected HttpClient httpClient;
	/**
	 * Set in doInBackground and cleared in onPostExecute. The cancel listener and onCancelled act
	 * only while it is true, so the local file is deleted only after doInBackground has started.
	 */
	private boolean downloading = false;
	private URL fileUrl;

	public DocumentDownloader(Context context, URL fUrl) {
		this.cntxt = context;
		fileUrl = fUrl;
		httpClient = new DefaultHttpClient();
	}
	
	/**
	 * Tells whether the remote file has changed, looking at its last modified
	 * time.
	 * @param fileName The name of the file to save in the app's directory
	 * @return True if remote file has changed or there is no local copy, false
	 *         if it has not or the change could not be verified
	 */
	private boolean changed(String fileName) {
		// Defaults to false when a local copy exists, so any IOException or unreadable date while
		// reading the remote date keeps the local copy.
		File localFile = cntxt.getFileStreamPath(fileName);
		boolean needToDownload = !localFile.exists();
		HttpHead request = new HttpHead(fileUrl.toString());
		try {
			HttpResponse response = httpClient.execute(request);
			Header lastModifiedField = response.getFirstHeader("last-modified");
			if (lastModifiedField == null) {
				throw new IOException("No last-modified field to read");
			}
			// Date.parse gives milliseconds since the epoch, the same unit as File.lastModified. A
			// missing local file reports 0, so any parsed remote date counts as newer.
			long remoteLastModified = Date.parse(lastModifiedField.getValue());
			Log.i(TAG, "Remote file last modified: " + remoteLastModified
					+ ", local file last modified: " + localFile.lastModified());
			if (remoteLastModified > localFile.lastModified())
				needToDownload = true;
		} catch (IOException | IllegalArgumentException e) {
			Log.w(TAG, "Cannot verify changed, assuming " + needToDownload, e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return needToDownload;
	}

	protected void onPreExecute() {
		// Check if pdf viewer is available
		Intent pdfViewIntent = new Intent(Intent.ACTION_VIEW);
		pdfViewIntent.setType("application/pdf"); // every mime type is lowercase
		PackageManager pm = cntxt.getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(pdfViewIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (apps == null || apps.size() == 0) {
			// Show dialog asking user to install Adobe Reader
			cancel(true);
			AlertDialog.Builder alert = new AlertDialog.Builder(cntxt);
			alert.setTitle(R.string.no_pdf_app)
					.setMessage(R.string.ask_install_pdf_app)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int whichButton) {
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW)
											.setData(Uri.parse(cntxt
													.getString(R.string.adobe_download)));
									cntxt.startActivity(goToMarket);
								}
							}
					)
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Canceled.
								}
							}
					).show();
			return;
		}

		// Check if file has already been downloaded
		// If not, show a progression dialog
		// If already downloaded, bypass download and go directly to onPostExecute
		FileInputStream fin = null;
		String fileName = getFileName();
		try {
			// Opening the file only tests whether a cached copy exists.
			fin = cntxt.openFileInput(fileName);
			
			// With a network, the exception is thrown on purpose to reach the download setup.
			// doInBackground then compares dates before downloading anything.
			if (Network.isNetworkAvailable(cntxt)) {
				throw new IOException("Cached file present, but may be invalid");
			} else {
				// Offline with a cached copy, the cached file is opened by calling onPostExecute
				// directly. downloading is still false here, so onCancelled leaves that file in
				// place.
				cancel(false);
				onPostExecute(cntxt.getFileStreamPath(fileName));
			}
		} catch (IOException e) {
			// File is not present or may be outdated, download it.
			// Only in this case can the network be not available
			if (!Network.isNetworkAvailable(cntxt)) {
				Toast toast = Toast.makeText(cntxt,
						cntxt.getResources().getString(
								R.string.network_not_available),
						Toast.LENGTH_LONG);
				toast.show();
				cancel(true);
				return;
			}
			Log.i(TAG, "Setting up progress dialog");

			progressDialog = new ProgressDialog(cntxt);
			progressDialog.setCanceledOnTouchOutside(false);
			// Back cancels the dialog, but the listener stops the task only once doInBackground
			// has set downloading.
			progressDialog.setCancelable(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (downloading) {
								Log.i(TAG, "Stop download request");
								cancel(true);
							}
						}
					});
			progressDialog.setMessage(cntxt.getString(
					R.string.downloading_file_percent_format, 0));
			progressDialog.show();
		} finally {
			try {
				// The stream was opened only to probe for the file, so it is closed on every path.
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * The local name is the last path segment of the URL, so ".../docs/a.pdf" gives "a.pdf". Two
	 * URLs ending in the same name share one local file. split drops trailing empty strings, so
	 * ".../docs/" gives "docs".
	 */
	protected String getFileName() {
		String url = fileUrl.toString();
		String[] explode = url.split("/");
		return explode[explode.length - 1];
	}

	@Override
	public File doInBackground(Void... args) {
		File returnFile = null;
		InputStream is = null;
		FileOutputStream fo = null;
		byte[] buffer = new byte[1024];
		String fileName = getFileName();
		// Set before the remote check, so a cancel from here on deletes the local file in
		// onCancelled.
		downloading = true;

		try {
			
			// The local path is also returned when the remote date of a local copy could not be
			// read.
			if (!changed(fileName)) {
				// No remote change detected, use the local file
				return cntxt.getFileStreamPath(fileName);
			}
			
			publishProgress(0);
			URLConnection connection;
			connection = fileUrl.openConnection();
			Log.i(TAG, "Connected to " + fileUrl.toString());
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(CONNECTION_READ_TIMEOUT);

			is = connection.getInputStream();
			long cLength = connection.getContentLength();
			long total = 0;
			Log.i(TAG, "Storing file " + fileName);
			fo = cntxt.openFileOutput(fileName, Context.MODE_WORLD_READABLE);

			int length;
			while ((length = is.read(buffer)) > 0) {
				total += length;
				// 100L keeps the product in long arithmetic. For example, 51200 of 102400 bytes
				// gives 50.
				int percentCompleted = (int) (100L * total / cLength);
				publishProgress(percentCompleted);
				fo.write(buffer, 0, length);
				// allow cancellation
				if (isCancelled()) {
					fo.close();
					is.close();
					return null;
				}
			}
			Log.d(TAG, "Downloader finished");
			returnFile = cntxt.getFileStreamPath(fileName);
		} catch (Exception e) {
			// returnFile stays null here, so onPostExecute opens nothing. A partly written file is
			// deleted, so that it is never taken for a current copy.
			if (fo != null) {
				cntxt.deleteFile(fileName);
			}
			Log.e(TAG, cntxt.getResources().getString(
					R.string.download_failure), e);
			// Toasts must be shown from the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(cntxt, R.string.download_failure,
							Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fo != null) {
					fo.close();
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				if (fo != null) {
					try {
						fo.close();
					} catch (IOException ex) {
						Log.e(TAG, ex.getMessage());
					}
				}
			}
		}
		return returnFile;
	}

	/**
	 * Updates ProgressDialog views with progress of download.
	 */
	@Override
	protected void onProgressUpdate(Integer... progressPercent) {
		super.onProgressUpdate(progressPercent);
		progressDialog.setMessage(cntxt.getString(
				R.string.downloading_file_percent_format, progressPercent[0]));
		// Values run from 0 to 100, matching the dialog's default maximum.
		progressDialog.setProgress(progressPercent[0]);
	}

	@Override
	protected void onPostExecute(File downloadedFile) {
		Log.v(TAG, "At onPostExecute()");
		// progressDialog is null on the offline cache path, where onPostExecute is called from
		// onPreExecute.
		if (progressDialog != null) {
			downloading = false;
			progressDialog.dismiss();
		}
		if (downloadedFile != null && downloadedFile.exists()) {
			// The viewer receives a plain file URI for the file in the app's files directory.
			String fileURI = "file://" + downloadedFile.getAbsolutePath();

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(fileURI), "application/pdf");
			Log.d(TAG, "Sending intent with Uri " + fileURI);
			try {
				cntxt.startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "Starting pdf viewer failed", e);
			}
		} else {
			Log.e(TAG, "file " + getFileName() + " does not seem to exist");
		}
	}

	/**
	 * Removes the partially downloaded file in the Context's file
	 * directory, if download was running
	 */
	@Override
	protected void onCancelled() {
		if (downloading) {
			downloading = false;
			File interrupted = cntxt.getFileStreamPath(getFileName());
			interrupted.delete();
			Log.w(TAG, "Download interrupted");
		}
	}

}
