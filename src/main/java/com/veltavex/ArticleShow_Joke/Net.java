/*
 * HTTP GET helpers built on Apache HttpClient: getHtml returns the response body as text,
 * getWebFile downloads raw bytes and can report progress to an Android Handler, and
 * saveFileFromBytes writes bytes to a file path. Each network call creates its own client and
 * shuts down its connection manager in finally, so no connection state is shared between calls.
 */
package com.veltavex.ArticleShow_Joke;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class Net {
	
	/**
	 * Network and protocol errors propagate to the caller; only a non-200 status is turned into
	 * "".
	 */
	static public String getHtml(String urlPath, String encoding) throws Exception {
		HttpGet httpRequest = new HttpGet(urlPath); 
		HttpClient httpclient = new DefaultHttpClient(); 
		try {
		HttpResponse httpResponse = httpclient.execute(httpRequest); 
		// Only an exact 200 counts as success; redirects that are not followed and other 2xx codes
		// also yield "".
		if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return EntityUtils.toString(httpResponse.getEntity(), encoding);
		}
		
		else {
			return "";
		}		
		} finally {
			// 关闭连接
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	static public byte[] getWebFile(String fileUrl, Handler handler, int msgWhat) {
		HttpClient client = new DefaultHttpClient();	
		try {
			
			byte[] result = null;
			
			// A malformed URL makes URI.create throw, which the catch below turns into null.
			URI uri = URI.create(fileUrl);  
			HttpGet get = new HttpGet(uri); 
			
			HttpResponse response = client.execute(get);  
			// 错误页不是文件
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			HttpEntity resEntity = response.getEntity();
			           
			// getContentLength returns a negative value when the length is unknown, and then no
			// progress messages are sent.
			long length = resEntity.getContentLength();            
			InputStream is = resEntity.getContent();          
			if (is != null) {
				ByteArrayOutputStream bao = new ByteArrayOutputStream();            
				byte[] buf = new byte[1024 * 10];
				int ch = -1;
				int count = 0;
				// Reads up to 10 KB per call and count accumulates bytes read; for a 25,000-byte
				// body read in three chunks, arg1 goes 10240, 20480, 25000 while arg2 stays 25000.
				while ((ch = is.read(buf)) != -1) {
					bao.write(buf, 0, ch);
					
					if (handler != null) {
						count += ch;
                        if (length > 0) {
                            // 已知响应长度时，通过handler发送当前进度
                        	Message msg = new Message(); 
                        	msg.what = msgWhat;
                        	msg.arg1 = count;
                        	// Message fields are ints, so the content length is cast.
                        	msg.arg2 = (int)length;
                        	handler.sendMessage(msg);                            
                        }
					}
				}                
				result = bao.toByteArray();   
				is.close();
					
				bao.close();       
			}	
			
			// Null when the entity has no content stream, when the status is not 200, or on any
			// exception.
			return result;
		}
		
		catch (Exception e) {
			return null;
		} finally {
			// 关闭连接，读到一半失败时也关闭
			client.getConnectionManager().shutdown();
		}
	}
    
	//保存文件
	static public void saveFileFromBytes(byte b[], String outputFilePath) {
		BufferedOutputStream stream = null;
		
		try {
			File file = new File(outputFilePath);
			// FileOutputStream replaces any existing file at this path; errors are printed, not
			// thrown.
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered stream also flushes it, so the written bytes reach the file
			// only here.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}	
}
