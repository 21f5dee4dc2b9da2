package com.veltavex.Controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a GIF inside an ImageView. GifDecodeThread decodes the data and reports progress through
 * onDecodeStateChanged, and frames reach the screen by posting messages to redrawHandler.
 */
public class GifView extends ImageView implements GifStateListener
{
	GifDecodeThread gifDecoder = null;
	Bitmap currentFrame = null;// 当前播放的帖

	boolean playing = true; // 表示当前是否正在播放
	boolean paused = false; // 表示当前是否被用户暂停
	private GifFrameThread frameThread = null; // 播放gif的线程控制类
	private Context context = null; // 执行该程序的上下文
	private boolean decoding = false; // gif解码是否结束
	View overlayView = null; // 覆盖在上面的透明view

	// 解码方式
	// the decode mode
	private DecodeMode decodeMode = DecodeMode.SYNC_DECODER;

	Matrix drawMatrix = new Matrix(); // 原始图像矩阵
	Matrix tempMatrix = new Matrix(); // 缩放的临时矩阵
	PointF midPoint = new PointF(); // 缩放中心点
	PointF startPoint = new PointF(); // 移动的初始点
	int touchMode = 0; // 触屏模式：移动|缩放|无
	float scale = 1f; // gif缩放

	/**
	 * convenient constructor
	 */
	public GifView(Context context)
	{
		super(context);
		this.context = context;
		setupView();
	}

	/**
	 * constructor
	 * 
	 * @see GifView#GifView(Context, AttributeSet, int)
	 * @param context
	 * @param attrs
	 */
	public GifView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		setupView();
	}

	/**
	 * constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public GifView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		this.context = context;
		setupView();
	}

	/**
	 * this method initialize the gifview
	 */
	private void setupView()
	{
		setScaleType(ScaleType.CENTER_INSIDE);
		setOnTouchListener(new GifTouchListener(this));
	}

	/**
	 * 计算两个触点的中点
	 */
	static void midPoint(PointF point, MotionEvent event)
	{
		// Needs at least two pointers and averages only the first two; for example (100,200) and
		// (300,400) give (200,300).
		point.set((event.getX(0) + event.getX(1)) / 2.0F,
			(event.getY(0) + event.getY(1)) / 2.0F);
	}

	/**
	 * 组装触屏事件的描述文字（结果未被输出）
	 */
	static void dumpEvent(MotionEvent event)
	{
		String[] names =
			{"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN",
				"POINTER_UP", "7?", "8?", "9?"};
		StringBuilder sb = new StringBuilder();
		int action = event.getAction();
		// The low bits hold the action code. For POINTER_DOWN and POINTER_UP, the bits above carry
		// the pointer index.
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_").append(names[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP)
		{
			sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			sb.append(")");
		}
		sb.append("[");
		for (int i = 0; i < event.getPointerCount(); i++)
		{
			sb.append("#").append(i);
			sb.append("(pid ").append(event.getPointerId(i));
			sb.append(")=").append((int) event.getX(i));
			sb.append(",").append((int) event.getY(i));
			if (i + 1 < event.getPointerCount())
			{
				sb.append(";");
			}
		}
		sb.append("]");
	}

	/**
	 * if you want to see the debug log of gifview,<br>
	 * you can invoke this method<br>
	 * It is unnecessary to invoke this method,if you do not want to see the log
	 */
	public static void setLogEnabled(boolean enabled)
	{
		GifDecodeThread.logEnabled = enabled;
	}

	/**
	 * 计算两个触点之间的距离
	 */
	static float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Distance between the first two pointers, so the event must have two; dx 3 and dy 4 give
		// 5.
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * the hander of gif
	 */
	Handler redrawHandler = new GifHandler(this);

	/**
	 * send a gif redraw message to redraw
	 */
	final void sendRedrawMessage()
	{
		if (redrawHandler != null)
		{
			Message message = redrawHandler.obtainMessage();
			redrawHandler.sendMessage(message);
		}
	}

	/**
	 * 将当前帧画到view上
	 */
	static void drawCurrentFrame(GifView view)
	{
		view.setImageBitmap(view.currentFrame);
		view.invalidate();
	}

	/**
	 * frameNumber 1 means the first frame is decoded and -1 means decoding has finished. Calls
	 * with isStateChange false are ignored.
	 */
	@Override
	public final void onDecodeStateChanged(boolean isStateChange,
		int frameNumber)
	{
		// 解码状态有变化
		if (isStateChange)
		{
			// 解码不为空
			if (gifDecoder != null)
			{
				switch (decodeMode)
				{
					// Nothing is shown until decoding ends. The playback thread started here is
					// not kept in frameThread.
					case WAIT_FINISH:
					{
						// 如果解码完成
						if (frameNumber == -1)
						{
							// 如果大于1帧，启动线程播放gif
							if (gifDecoder.getFrameCount() > 1)
							{
								// 解码结束后，才开始播放
								new GifFrameThread(this).start();
							}
							else
							{
								// 如果只有一幅图片则直接画上去，不放到线程里去
								sendRedrawMessage();
							}
						}

						break;
					}

					// The first frame is shown at once. Later progress starts one playback thread,
					// and the frameThread check keeps it to a single thread.
					case SYNC_DECODER:
					{
						// 如果是第一帧，就播放
						if (frameNumber == 1)
						{
							// 获取第一帧bitmap
							currentFrame = gifDecoder.getFrameBitmap();

							// 发送重绘消息
							sendRedrawMessage();

							break;
						}

						// 如果解码已结束
						if (frameNumber == -1)
						{
							// 直接重分配这一帧
							sendRedrawMessage();
						}
						else
						{
							// 如果播放线程为空
							if (frameThread == null)
							{
								// 新建GifFrameThread
								frameThread = new GifFrameThread(this);

								// 启动线程
								frameThread.start();
							}
						}

						break;
					}

					// The first frame is shown at once, and playback waits for the end of decoding
					// and more than one frame.
					case COVER:
					{
						// 刚解码第一帧结束，就重绘
						if (frameNumber == 1)
						{
							// 获取第一帧bitmap
							currentFrame = gifDecoder.getFrameBitmap();

							// 发送重绘消息
							sendRedrawMessage();

							break;
						}

						// 解码完成
						if (frameNumber == -1)
						{
							// 如果大于1帧，启动线程播放gif
							if (gifDecoder.getFrameCount() > 1)
							{
								// 如果播放线程为空
								if (frameThread == null)
								{
									// 新建GifFrameThread
									frameThread = new GifFrameThread(this);

									// 启动线程
									frameThread.start();
								}
							}
							else
							{
								// 如果只有一幅图片则直接画上去，不放到线程里去
								sendRedrawMessage();
							}
						}

						break;
					}

					default:
						break;
				}
			}
			else
			{
				Log.e("gif", "parse error");
			}
		}
	}

	/**
	 * true 停止播放，播放线程随之结束；false 只清除停止标记，不重新启动线程
	 */
	public final void setStopped(boolean stopped)
	{
		playing = !stopped;
	}

	/**
	 * set the gif resource from data
	 * 
	 * @param gif
	 *        the image data
	 */
	public final void setGifData(byte[] gif)
	{
		// The decoder is created once and reused by later calls.
		if (gifDecoder == null)
		{
			gifDecoder = new GifDecodeThread(this);
		}

		gifDecoder.setData(gif);
		gifDecoder.start();
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		// Each state save releases the decoder, and because null is returned, no GIF state is
		// restored.
		super.onSaveInstanceState();
		if (gifDecoder != null)
		{
			gifDecoder.release();
		}
		return null;
	}
}
