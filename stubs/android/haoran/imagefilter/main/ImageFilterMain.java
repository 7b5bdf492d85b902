// Stand-in for the image-filter library's screen (outside code, not rebuilt here): it shows the
// picture given as "imagepath", applies the filter the user picks (原图, 黑白, 怀旧, 反色) to its
// pixels, and on 完成 writes the result as a JPEG and starts the app's FeedAddActivity with
// "bitmapPath", as the library's screen hands its result on.
package haoran.imagefilter.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFilterMain extends Activity {
	private static final String[] FILTERS = { "原图", "黑白", "怀旧", "反色" };
	private static final String RESULT_ACTIVITY = "com.ixbevo.userprofile.FeedAddActivity";

	private Bitmap original;
	private Bitmap shown;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		original = decode(getIntent().getStringExtra("imagepath"));
		shown = original;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		TextView title = new TextView(this);
		title.setText("滤镜");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 20, 0, 20);
		root.addView(title);

		image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(shown);
		root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout filters = new LinearLayout(this);
		for (int i = 0; i < FILTERS.length; i++) {
			final int filter = i;
			Button button = new Button(this);
			button.setText(FILTERS[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shown = apply(original, filter);
					image.setImageBitmap(shown);
				}
			});
			filters.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(filters);

		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		root.addView(done);
		setContentView(root);
	}

	/** The picture at about the screen's size; null when the file is no picture. */
	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int max = Math.max(dm.widthPixels, dm.heightPixels);
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= max) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** The bitmap with filter applied to every pixel: 0 none, 1 grey, 2 sepia, 3 invert. */
	static Bitmap apply(Bitmap src, int filter) {
		if (src == null || filter == 0) {
			return src;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int a = Color.alpha(p);
			int r = Color.red(p);
			int g = Color.green(p);
			int b = Color.blue(p);
			if (filter == 1) {
				int y = (r * 299 + g * 587 + b * 114) / 1000;
				r = g = b = y;
			} else if (filter == 2) {
				int nr = (r * 393 + g * 769 + b * 189) / 1000;
				int ng = (r * 349 + g * 686 + b * 168) / 1000;
				int nb = (r * 272 + g * 534 + b * 131) / 1000;
				r = Math.min(255, nr);
				g = Math.min(255, ng);
				b = Math.min(255, nb);
			} else {
				r = 255 - r;
				g = 255 - g;
				b = 255 - b;
			}
			pixels[i] = Color.argb(a, r, g, b);
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/** Writes the shown picture and hands its path to the app's feed screen. */
	private void finishWithResult() {
		if (shown == null) {
			Toast.makeText(this, "图片无法打开", Toast.LENGTH_SHORT).show();
			return;
		}
		File dir = new File(getFilesDir(), "imagefilter");
		dir.mkdirs();
		File out = new File(dir, "filter_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream os = new FileOutputStream(out);
			try {
				shown.compress(Bitmap.CompressFormat.JPEG, 90, os);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(this, RESULT_ACTIVITY);
		intent.putExtra("bitmapPath", out.getAbsolutePath());
		startActivity(intent);
		finish();
	}
}
