/*
 * Loads images into ImageViews by URL through a hard-reference map, then a soft-reference map fed
 * by entries leaving it, then a disk file, then HTTP GET. loadImage tags the view with its URL and
 * either posts a cached bitmap or queues an ImageRunnable on a five-thread pool. That worker
 * decodes or downloads, caches, posts an ImageDisplay to the view's Activity and saves downloads
 * to the file. Displays compare the view's tag with their URL, so a reused view shows only its
 * latest request. Each load restarts a 10 second timer that empties both memory maps.
 */
package com.velrelor.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 图片加载
 */
public class ImageCache {
	// 最多保持在内存中Cache图片的数量
	private static final int MAX_CAPACITY = 12;
	// Cache清除的缓压时间
	private static final long DELAY_BEFORE_PURGE = 10 * 1000;
	private static final String TAG = "ImageLoader";
	// 图片保存的文件夹名
	private String mSaveFolderName;
	/**
	 * 第一级缓存，采用硬引用
	 */
	private HashMap<String, Bitmap> mHardCache = new LinkedHashMap<String, Bitmap>(
			MAX_CAPACITY / 2, 0.75f, false) {

		private static final long serialVersionUID = 1L;

		// 如果到达MAX_CAPACITY值则将此参数存入第二级缓存
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, Bitmap> eldest) {
			// Runs after each put: the 13th entry pushes the oldest into the soft map, so that
			// bitmap stays reachable until memory runs low instead of being dropped at once.
			if (size() > MAX_CAPACITY) {
				// 存入第二级缓存
				mSoftCache.put(eldest.getKey(), new SoftReference<Bitmap>(
						eldest.getValue()));
				return true;
			}
			return false;
		}
	};
	
	/**
	 * 第二级缓存,采用软引用
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			MAX_CAPACITY / 2);

	// Cache清除
	private Runnable mClearCache = new Runnable() {
		@Override
		public void run() {
			clear();
		}
	};

	// 用于自动清除Cache的Handler
	private Handler mPurgeHandler = new Handler();

	/**
	 * At most five loads run at once; further requests wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	// 最后一次加载10秒后清除Cache
	public void resetPurgeTimer() {
		// Removing the pending purge first means only the latest call's delay counts: with loads
		// at 0 s and 4 s, both maps clear at 14 s.
		mPurgeHandler.removeCallbacks(mClearCache);
		mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE);
	}

	// Cache清除
	public void clear() {
		// The hard map is a LinkedHashMap with no thread safety of its own, so every access locks
		// on it; the soft map is a ConcurrentHashMap and is cleared without the lock.
		synchronized (mHardCache) {
			mHardCache.clear();
		}
		mSoftCache.clear();
	}

	/**
	 * Checks the hard map first, then the soft map; returns null when both miss.
	 */
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = getFromHardCache(url);
		if (bitmap == null) {
			bitmap = getFromSoftCache(url);
		}
		return bitmap;
	}

	private Bitmap getFromSoftCache(String url) {
		Bitmap bitmap = null;
		// ConcurrentHashMap 读取时不需要同步
		SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
		// 如果图片存在，则返回
		if (bitmapReference != null) {
			bitmap = (Bitmap) bitmapReference.get();
			// 如果图片不存在，则从内存里清除该内容
			if (bitmap == null) {
				// A cleared SoftReference means the bitmap was collected, so the dead entry is
				// removed and the caller sees a miss.
				mSoftCache.remove(url);
			}
		}
		return bitmap;
	}

	private Bitmap getFromHardCache(String url) {
		synchronized (mHardCache) {
			/*
			 * LinkedHashMap按插入顺序排列，数据越新越靠近尾部
			 * 所以每次获取时，将该次的数据重新插入到末尾
			 */
			Bitmap bitmap = (Bitmap) mHardCache.get(url);
			if (bitmap != null) {
				// 将本次数据移到末尾
				mHardCache.remove(url);
				// put on a key that is still present keeps its old position, so the remove must
				// come first for the entry to move to the tail.
				mHardCache.put(url, bitmap);
				return bitmap;
			}
		}
		return null;
	}

	/**
	 * 通过url加载图片
	 * 
	 * @param url
	 * @param imageView
	 * @param folderName
	 *            保存文件夹名
	 */
	public void loadImage(String url, ImageView imageView, String folderName) {
		// Kept in a field that ImageRunnable reads later, so a download uses the folder name of
		// the most recent loadImage call.
		this.mSaveFolderName = folderName;
		if (url == null || imageView == null) {
			return;
		}
		// ImageDisplay later compares this tag, so if the view is reused for another URL, this
		// load's result is ignored.
		imageView.setTag(url);
		resetPurgeTimer();
		Bitmap bitmap = getBitmapFromCache(url);
		PhotoEntity photoEntity = new PhotoEntity(url, imageView);
		if (bitmap == null) {
			// A recycled view must not show the previous item's image while this one loads.
			imageView.setImageBitmap(null);
			loadFromNet(photoEntity);
		} else {
			String tag = (String) imageView.getTag();
			if (tag == null || tag.equals(url)) {
				// The cast requires the view's Context to be an Activity; runOnUiThread runs the
				// display at once when already on the UI thread and posts it otherwise.
				ImageDisplay bd = new ImageDisplay(bitmap, photoEntity);
				// ImageView 的 Context 须为所在的 Activity
				Activity activity = ((Activity) photoEntity.mImageView
						.getContext());
				// 保证在UI线程操作
				activity.runOnUiThread(bd);
			}
		}
	}

	/**
	 * 从网络上获取图片
	 * 
	 * @param photoEntity
	 */
	private void loadFromNet(PhotoEntity photoEntity) {
		executorService.submit(new ImageRunnable(photoEntity));
	}

	private class PhotoEntity {
		private ImageView mImageView;
		private String mUrl;

		public PhotoEntity(String url, ImageView imageView) {
			this.mUrl = url;
			this.mImageView = imageView;
		}
	}

	/**
	 * 保存图片到SD卡
	 * 
	 * @param bitmap
	 * @param file
	 */
	private void saveToSDcard(Bitmap bitmap, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Files are written as JPEG at quality 100 whatever the downloaded format, so any alpha
		// channel is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// The compressed bytes are held in memory and copied to the file through CopyStream.
			CopyStream(is, os);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭流，释放资源
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; an exception is printed and ends the copy
	 * without reaching the caller.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1) {
					break;
				}
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void addImage2Cache(String url, Bitmap bitmap) {
		// 如果图片不为空，则加入内存
		if (bitmap != null) {
			if (url == null) {
				return;
			}
			synchronized (mHardCache) {
				mHardCache.put(url, bitmap);
			}
		}
	}

	class ImageRunnable implements Runnable {
		private PhotoEntity mEntity;

		public ImageRunnable(PhotoEntity entity) {
			mEntity = entity;
		}

		@Override
		public void run() {
			// FileManager picks the file from the folder name and the URL.
			File file = FileManager.getSaveFile(mSaveFolderName, mEntity.mUrl);
			Bitmap bitmap = loadImageFromInternet(mEntity.mUrl, file);
			addImage2Cache(mEntity.mUrl, bitmap);
			// Posted even when the bitmap is null; ImageDisplay then leaves the view unchanged.
			ImageDisplay bd = new ImageDisplay(bitmap, mEntity);
			Activity activity = ((Activity) mEntity.mImageView.getContext());

			activity.runOnUiThread(bd);

			// length() is also 0 for a missing file, so a given file is written only once. A failed
			// load has no bitmap to write.
			if (bitmap != null && file.length() <= 0) {
				saveToSDcard(bitmap, file);
			}
		}
	}

	// 用于UI现场显示图片
	class ImageDisplay implements Runnable {
		private Bitmap mBitmap;
		private PhotoEntity mEntity;

		public ImageDisplay(Bitmap bitmap, PhotoEntity entity) {
			this.mBitmap = bitmap;
			mEntity = entity;
		}

		@Override
		public void run() {
			// 如果图片不为空，则显示图片
			// 防止图片错位
			if (mBitmap != null) {
				String tag = (String) mEntity.mImageView.getTag();
				// A view with no tag is also accepted.
				if (tag == null || tag.equals(mEntity.mUrl)) {
					mEntity.mImageView.setImageBitmap(mBitmap);
				}
			}
		}
	}

	// 获取网络图片
	private Bitmap loadImageFromInternet(String url, File file) {
		Bitmap bitmap = null;
		// 获得文件读取网络图片运行流程
		// 1、通过URL创建请求地址 2、创建HttpClient 3、创建请求Request 4、执行Excute 5、获取数据 6、处理数据
		// 先从本地文件读取
		InputStream i = null;
		try {
			// A missing file throws FileNotFoundException, an IOException, so bitmap stays null
			// and the network is tried; an undecodable file also yields null and falls through.
			i = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(i);
			i.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bitmap == null) {
			// 创建HttpClient
			HttpClient client = AndroidHttpClient
					.newInstance("Android");
			HttpParams params = client.getParams();
			// The connection attempt gives up after 3000 ms, and the socket buffer is set to 3000
			// bytes.
			HttpConnectionParams.setConnectionTimeout(params, 3000);
			HttpConnectionParams.setSocketBufferSize(params, 3000);
			HttpGet get = null;
			try {
				get = new HttpGet(url);// 创建HttpGet
				HttpResponse response = client.execute(get);// 执行Excute
				StatusLine status = response.getStatusLine();
				// Only status 200 is decoded; any other status leaves bitmap null.
				if (status.getStatusCode() == 200) {
					HttpEntity httpEntity = response.getEntity();
					InputStream is = null;
					if (httpEntity != null) {
						try {
							// 获取数据
							is = httpEntity.getContent();
							bitmap = BitmapFactory.decodeStream(is);
						} finally {
							if (is != null) {
								is.close();
							}
							// consumeContent finishes the entity so its connection can be
							// released.
							httpEntity.consumeContent();
						}
					}
				}
			} catch (ClientProtocolException e) {
				if (get != null) {
					// abort cancels the request so its connection is not left open.
					get.abort();
				}
				e.printStackTrace();
			} catch (IOException e) {
				if (get != null) {
					get.abort();
				}
				e.printStackTrace();
			} finally {
				((AndroidHttpClient) client).close();
			}
		}
		// Null when both the file and the network fail to give a decodable image.
		return bitmap;
	}

}
