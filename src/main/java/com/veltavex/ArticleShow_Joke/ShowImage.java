/*
 * An Activity that shows one joke's picture full screen. onCreate reads imgUrl and jokeID from the
 * intent, marks the image as a GIF when the URL ends in ".gif", makes the middle and big cache
 * directories under OnLine_HahaMx_Main.dataDir, and then either reads a cached file into
 * imageBytes and posts message 2, or starts downloadTask on a new thread. showImage puts the
 * decoded bitmap on screen and attaches a touch listener for pinch and drag, with static helpers
 * for the midpoint and distance of two fingers. The back key stops the GIF and releases the bitmap
 * and bytes.
 */
package com.veltavex.ArticleShow_Joke;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavex.Controls.GifView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShowImage extends Activity {

	ImageView imageView;
	GifView gifView;
	TextView titleView;
	TextView infoView;
	Bitmap bitmap;
	
	/**
	 * Gesture state kept on the activity, which is passed to the touch listener created in
	 * showImage.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	int touchMode = 0;
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	float oldDist = 1f;
	byte[] imageBytes = null;
	String imgUrl = "";
	String middleDir = "";
	String bigDir = "";
	String fileName = "";
	boolean isGif = false;
	float scale = 1.0f;
	
	FrameLayout container = null;
	
	boolean finished = false;
	
	protected FrameLayout rootLayout = null;
	
	boolean paused = false;
	
	Runnable downloadTask = new ImageDownloadTask(this);
	
	Handler handler = new ImageHandler(this);
	
	//把两指的中点写入point
	static void calcMidPoint(PointF point, MotionEvent event) {
		// Needs at least two pointers. For example, fingers at (100,200) and (300,400) give the
		// point (200,300).
		point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
	}
	
	//拼出触摸事件的描述文字
	static void dumpEvent(MotionEvent event) {
		String[] names = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
		StringBuilder builder = new StringBuilder();
		int action = event.getAction();
		// The low bits hold the action code, and for POINTER_DOWN and POINTER_UP the bits above
		// hold the pointer index. Codes of 10 or more would overrun the array.
		int actionCode = action & MotionEvent.ACTION_MASK;
		builder.append("event ACTION_").append(names[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
			builder.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			builder.append(")");
		}
		builder.append("[");
		for (int i = 0; i < event.getPointerCount(); i++) {
			builder.append("#").append(i);
			builder.append("(pid ").append(event.getPointerId(i));
			builder.append(")=").append((int) event.getX(i));
			builder.append(",").append((int) event.getY(i));
			if (i + 1 < event.getPointerCount()) {
				builder.append(";");
			}
		}
		builder.append("]");
	}
	
	//两指之间的距离
	static float spacing(MotionEvent event) {
		// The distance between the first two pointers. For example, dx 30 and dy 40 give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	final void showImage() {
		// bitmap must already be decoded before this is called.
		imageView.setImageBitmap(bitmap);
		imageView.setOnTouchListener(new ImageTouchListener(this));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置为没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showimage);
		container = (FrameLayout) this.findViewById(R.id.container);
		imageView = (ImageView) this.findViewById(R.id.imageViewShow);
		gifView = (GifView) this.findViewById(R.id.gifImageViewShow);
		titleView = (TextView) this.findViewById(R.id.textViewTop);
		infoView = (TextView) this.findViewById(R.id.textViewBottom);
		final Intent it = this.getIntent();
		//获得传过来的参数
		final Bundle b = it.getExtras();
		imgUrl = b.getString("imgUrl");
		middleDir = OnLine_HahaMx_Main.dataDir + "middle" + File.separator;
		// The suffix runs from the last dot, so imgUrl must contain one. For example, "a/b.GIF"
		// gives ".gif".
		String suffix = imgUrl.substring(imgUrl.lastIndexOf(".")).toLowerCase();
		if (suffix.equals(".gif")) {
			isGif = true;
		}
		// The cached name for jokeID 123 and ".jpg" is ".123.jpg.jsmc", with a leading dot.
		fileName = "." + b.getString("jokeID") + suffix + ".jsmc";
		bigDir = OnLine_HahaMx_Main.dataDir + "big" + File.separator;
		File fileDir = new File(middleDir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		fileDir = new File(bigDir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// Only the middle directory is checked for a cached copy.
		fileDir = new File(middleDir + fileName);
		if (fileDir.exists()) {
			InputStream is = null;
			try {
				is = new FileInputStream(fileDir.getAbsolutePath());
				// available() is used as the full file size, and a single read fills the array. A
				// failed read closes the file and is told with message 3 instead of showing it.
				imageBytes = new byte[is.available()];
				is.read(imageBytes);
				is.close();
				handler.sendEmptyMessage(2);
			} catch (IOException e) {
				try {
					if (is != null) is.close();
				} catch (IOException e2) {}
				handler.sendEmptyMessage(3);
			}
		} else {
			// With no cached copy, the download runs on a background thread.
			new Thread(downloadTask).start();
		}
		ActivityRegistry.register(this, this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Stops the GIF, recycles and drops the bitmap, and sets finished. Any exception from
			// this is ignored so the key still reaches the superclass.
			try {
				gifView.setStopped(true);
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				finished = true;
				imageBytes = null;
			} catch (Exception ex) {
				
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
