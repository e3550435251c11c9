package com.telnenex.driverapp;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Saves the file at the given URL under driverapp on external storage, and skips it when a file of
 * the same size is already there.
 */
class DownloadFileFromURL extends AsyncTask<String, String, String>
{
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		System.out.println("Starting download"); 
	}
	
	/**
	 * Downloading file in background thread
	 * */
	@Override
	protected String doInBackground(String... f_url) 
	{		
		int count;
		try {
			String fileName = f_url[0].substring(f_url[0].lastIndexOf('/') + 1);
			// Keeps the text after the first underscore of the last path segment, so
			// "12_route.pdf" becomes "route.pdf"; with no underscore, indexOf gives -1 and the
			// whole name stays.
			String fileNameFinal = fileName.substring(fileName.indexOf('_') + 1);
			
			File path = new File(Environment.getExternalStorageDirectory() 
					+ "/driverapp/" + fileNameFinal);
			
			System.out.println("Downloading");
			URL url = new URL(f_url[0]);
			URLConnection connection = url.openConnection();
			connection.connect();
			// This is -1 when the server sends no length, and then the size check below always
			// downloads.
			int lengthOfFile = connection.getContentLength();
			
			// Both streams are closed on every path, a failed read or write included.
			try (InputStream input = new BufferedInputStream(url.openStream(),8192)) {
				// only download when the file is missing or its size differs from the remote one
				if (!path.exists() || lengthOfFile != path.length()) {
				
					File f = new File(Environment.getExternalStorageDirectory() + "/driverapp");
					if (!f.exists())
					{
						f.mkdirs();
					}
				
					try (OutputStream output = new FileOutputStream(f.getAbsolutePath()
							+ "/" + fileNameFinal)) {
			
						byte data[] = new byte[1024];
			
						while ((count = input.read(data)) != -1) 
						{
							output.write(data, 0, count);
						}
						output.flush();
					}
				}
			}
		} catch (Exception e) {
			// The failure is handed on to onPostExecute.
			Log.e("Error: ", String.valueOf(e));
			return String.valueOf(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String failure) 
	{
		System.out.println(failure == null ? "Downloaded" : "Download failed: " + failure);
	}

}
