/*
 * Runs one download at a time: an AsyncTask streams a URL into a folder, the Downloads directory
 * by default, under the text after the URL's last slash. The background work returns an Exception
 * instead of throwing, and onPostExecute maps it to complete, already-downloaded, canceled or
 * error callbacks. Progress is published as a Float fraction when the length is known, and
 * otherwise as a Long byte count. Downloader's own listener records progress and the finished
 * file, forwards events to the caller and clears the task so another download can start.
 */
package ir.melnovio.location;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Downloader {

	/**
	 * Non-null while a download runs; download refuses to start another until complete, error or
	 * cancel clears it.
	 */
	private DownloadTask task;
	private DownloadListener listener;
	/**
	 * The last fraction from 0 to 1, reset to 0 on completion or error.
	 */
	private float progress;
	private File downloadedFile;
	
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public interface DownloadListener {
		public void onProgress(float percent);

		public void onBytesDownloaded(long totalBytes);
		
		public void onError(Exception ex);

		public void onComplete(File file, boolean isAlreadyDownloaded);

		public void onCanceled(String url);
	}

	public Downloader() {
	}
	
	public void download(String url) {
		download(url, null);
	}

	public void download(String url, File destFile) {
		// Ignored for a null or empty URL or while a task exists. A destination that is not an
		// existing directory is replaced by the Downloads directory.
		if (url == null || url.equals("") || task != null)
			return;
		if (destFile == null || destFile.isDirectory() == false)
			destFile = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		if (!destFile.exists())
			destFile.mkdirs();

		task = new DownloadTask(url, destFile);
		task.setListener(new DownloadListener() {
			@Override
			public void onProgress(float percent) {
				progress = percent;
				// Progress still arriving after cancel has cleared task is stored but not
				// forwarded.
				if(task == null ||listener == null)
					return;
				listener.onProgress(percent);
			}

			@Override
			public void onBytesDownloaded(long totalBytes) {
				if(task == null ||listener == null)
					return;
				listener.onBytesDownloaded(totalBytes);
			}

			@Override
			public void onComplete(File file, boolean isAlreadyDownloaded) {
				// Recorded even without a listener, so isDownloaded works; clearing task and
				// progress then allows the next download.
				downloadedFile = file;
				if(task != null &&listener != null) {
					listener.onComplete(file, isAlreadyDownloaded);
					task.cancel(true);
				}
				task = null;
				progress = 0f;
			}

			@Override
			public void onError(Exception ex) {
				if(task != null&&listener != null) {
					task.cancel(true);
					listener.onError(ex);
				}
				task = null;
				progress = 0f;
			}

			@Override
			public void onCanceled(String url) {
			
			}
		});
		task.execute();
	}
	
	/**
	 * Whether a download has finished and its file is still there.
	 */
	public boolean isDownloaded() {
		return downloadedFile != null && downloadedFile.exists();
	}

	public boolean isDownloading() {
		return task != null && task.isCancelled() == false;
	}

	/**
	 * With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the caller's
	 * listener gets no final callback.
	 */
	public void cancel() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}
	
	public float getProgress() {
		return progress;
	}

	static class DownloadTask extends AsyncTask<Void, Object, Exception> {
		protected String url;
		protected File file;
		protected DownloadListener listener;

		public void setListener(DownloadListener listener) {
			this.listener = listener;
		}

		public DownloadTask(String url, File destFile) {
			this.file = destFile != null ? destFile
					: Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			this.url = url;
		}

		protected class CanceledException extends Exception {
			@Override
			public String getMessage() {
				return "Download canceled";
			}
		}
		protected class AlreadyDownloadedException extends Exception{
			@Override
			public String getMessage() {
				return "Already downloaded";
			}
		}

		protected  Exception download(Void... arg) {
			int fileLength = -1;
			long total = 0;
			try {
				URL dl = new URL(url);
				
				// Everything after the last slash, so ".../files/map.zip" gives "map.zip".
				String fileName = getFileName(url);
				String folder = file.getAbsolutePath();
				// The field now holds the full target path, which notifyResult reports.
				file = new File(folder  + File.separator + fileName);
				URLConnection connection = dl.openConnection();
				connection.setConnectTimeout(20000);
				connection.connect();
				// this will be useful so that you can show a typical 0-100%
				// progress bar
				fileLength = connection.getContentLength();
				File f = new File(folder + File.separator + fileName);
				// A file whose size equals the server's length counts as done. With an unknown
				// length of -1 this never matches.
				if (isAlreadyDownloaded(f, fileLength)) {
					return new AlreadyDownloadedException();
				}
				// download the file
				InputStream input = new BufferedInputStream(dl.openStream());
				OutputStream output = new FileOutputStream(file);

				byte data[] = new byte[4096];
				int count;
				boolean canceled = false;
				while ((count = input.read(data)) != -1) {
					
					// Checked after each read, so the chunk just read is not written once the task
					// is cancelled.
					if(isCancelled()) {
						canceled = true;
						break;
					}
					total += count;
					if(fileLength != -1){
						// A fraction, not a percent: 2048 of 8192 bytes gives 0.25.
						float percentage = (float) ((double) total / (double)fileLength);
						publishProgress(percentage);
					}else {
						// Boxed as a Long, which onProgressUpdate tells apart from the Float case.
						publishProgress(total);
					}
					output.write(data, 0, count);
					output.flush();
				}
				output.flush();
				output.close();
				input.close();
				
				if(canceled)
					return new CanceledException();
			} catch (FileNotFoundException f) {
				return f;
			}catch(Exception ex) {
				return ex;
			}
			// Null means success; notifyResult reports it as a fresh download.
			return null;
		}

		protected void notifyResult(Exception ex) {
			if(listener == null)
				return;
			if(ex == null)
				listener.onComplete(file, false);
			else {
				if(ex instanceof AlreadyDownloadedException)
					listener.onComplete(file, true);
				else if(ex instanceof CanceledException)
					listener.onCanceled(url);
				else
					listener.onError(ex);
			}
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			return download(params);
		}

		@Override
		protected void onPostExecute(Exception result) {
			notifyResult(result);
		}
		
		@Override
		protected void onProgressUpdate(Object[] values) {
			if(listener == null)
				return;
			if(values[0] instanceof Float)
				listener.onProgress((Float) values[0]);
			else
				listener.onBytesDownloaded((Long) values[0]);
		}
		
		public static String getFileName(String url) {
			if(url != null)
				return url.substring(url.lastIndexOf('/') + 1, url.length());
			else 
				return null;
		}
		
		public static boolean isAlreadyDownloaded(File file, long  length) {
			return file.exists() && file.length() == length;
		}
	}
}
