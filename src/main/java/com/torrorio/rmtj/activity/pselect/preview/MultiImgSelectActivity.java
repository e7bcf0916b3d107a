/*
 * Shows a full-screen pager for previewing images and toggling which ones are selected. Its extras
 * give the start page, a selection limit, the current selection and the image list as JSON. The
 * JSON is parsed into Image objects, and their paths drive the pager. Each page decodes its bitmap
 * on demand and caches it by path until that page is torn down. Tapping the check mark toggles the
 * current path in the selection list, notifies ImageSelectorActivity's handler and refreshes the
 * finish button's count. Back and finish return a bundle whose "sx" tells the caller how the user
 * left, while a single tap on an image closes without setting a result here.
 */
package com.torrorio.rmtj.activity.pselect.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.activity.pselect.Image;
import com.torrorio.rmtj.activity.pselect.ImageLoader;
import com.torrorio.rmtj.activity.pselect.ImageSelectorActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiImgSelectActivity extends Activity implements ZoomImageView.OnIsSingleListener {

  public static final String EXTRA_RESULT = "select_result";

  private ViewPager viewPager;
  /**
   * One view per image, stored by instantiateItem at its page index; its length is the pager's
   * page count.
   */
  private ZoomImageView[] mImageView;
  private TextView numText, submitButton, title_text;
  private ImageLoader imageLoader;
  private Bundle bd;
  private ImageView photo_check;
  private static int SEND_MESSAGE = 1;
  /**
   * Paths currently selected, taken from the "selects" extra and changed in place by the check
   * toggle.
   */
  private List<String> resultList;
  private List<Image> imageList = new ArrayList<Image>();
  private List<String> imgList = new ArrayList<String>();
  /**
   * maxsum is the selection limit; current is the index of the page shown, kept in step by
   * onPageSelected.
   */
  private int maxsum = 0, current = 0;
  private Image img = null;
  /**
   * Decoded bitmaps keyed by file path; with an offscreen limit of 2, only the shown page and up
   * to two on each side keep an entry.
   */
  private Map<String, Bitmap> buffers = new HashMap<String, Bitmap>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_img);
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    bd = this.getIntent().getExtras();

    current = bd.getInt("position", 0);
    maxsum = bd.getInt("maxsum", 0);
    resultList = bd.getStringArrayList("selects");

    String json = bd.getString("imagegon");
    imageList =
        gson.fromJson(json, new TypeToken<ArrayList<Image>>() {}.getType());
    // Only the paths are kept, and their order here is the page order.
    if (imageList != null && imageList.size() > 0) {
      for (int i = 0; i < imageList.size(); i++) {
        img = imageList.get(i);
        imgList.add(img.path);
      }

    }

    photo_check = (ImageView) findViewById(R.id.photo_check);
    viewPager = (ViewPager) findViewById(R.id.show_img_viewPager);
    numText = (TextView) findViewById(R.id.showimg_text);
    title_text = (TextView) findViewById(R.id.title_text);
    submitButton = (TextView) findViewById(R.id.title_right);
    if (resultList.size() > 0) {
      submitButton.setText(this.getResources().getString(R.string.finish) + "("
          + resultList.size() + "/" + maxsum + ")");
      if (!submitButton.isEnabled()) {
        submitButton.setEnabled(true);
      }
    }

    title_text.setText("");
    mImageView = new ZoomImageView[imgList.size()];
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(new PagerAdapter() {

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        ZoomImageView iv = new ZoomImageView(MultiImgSelectActivity.this);
        String name = imgList.get(position);
        Bitmap bitmap = buffers.get(name);
        if (bitmap == null) {
          try {
            // Decoded bitmaps are cached by path while their page is attached; destroyItem drops
            // them. If the downsampled decode throws, the file is decoded at full size instead.
            buffers.put(name, revitionImageSize(name));
          } catch (Exception e) {
            buffers.put(name, BitmapFactory.decodeFile(name));
          }
          bitmap = buffers.get(name);
        }
        iv.setImageBitmap(bitmap);
        container.addView(iv);
        setListener(iv);
        mImageView[position] = iv;
        return iv;
      }

      @Override
      public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page whenever the adapter reports a change.
        return POSITION_NONE;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position, which holds the same view instantiateItem returned
        // for that page.
        container.removeView(mImageView[position]);
        buffers.remove(imgList.get(position));
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        return view == object;
      }

      @Override
      public int getCount() {
        return mImageView.length;
      }

    });

    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected(int position) {
        current = position;
        numText.setText((position + 1) + "/" + imgList.size());
        if (resultList.contains(imgList.get(current))) {
          photo_check.setImageResource(R.drawable.imageselector_select_checked);
        } else {
          photo_check
              .setImageResource(R.drawable.imageselector_select_uncheck);
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        backdata(1);
      }
    });

    findViewById(R.id.photo_check).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The handler is told about the tapped path before the toggle below, so it is notified
        // even when the limit toast stops the add.
        ImageSelectorActivity.sHandler.obtainMessage(SEND_MESSAGE,
            imgList.get(current)).sendToTarget();
        if (resultList.contains(imgList.get(current))) {
          resultList.remove(imgList.get(current));
          photo_check
              .setImageResource(R.drawable.imageselector_select_uncheck);
        } else {
          // Adding is refused once the selection holds maxsum paths; with maxsum 9 and 9 selected,
          // the toast shows and the button label stays as it was.
          if (maxsum == resultList.size()) {
            Toast.makeText(MultiImgSelectActivity.this,
                R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
            return;
          } else {
            resultList.add(imgList.get(current));
            photo_check.setImageResource(R.drawable.imageselector_select_checked);
          }
        }

        // With 2 of 9 selected the label reads the finish string followed by "(2/9)"; an empty
        // selection shows the bare string and disables the button.
        if (resultList.size() > 0) {
          submitButton.setText(MultiImgSelectActivity.this.getResources()
              .getString(R.string.finish)
              + "("
              + resultList.size()
              + "/"
              + maxsum
              + ")");
          if (!submitButton.isEnabled()) {
            submitButton.setEnabled(true);
          }
        } else {
          submitButton.setText(MultiImgSelectActivity.this.getResources()
              .getString(R.string.finish));
          submitButton.setEnabled(false);
        }
      }
    });

    submitButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (resultList != null && resultList.size() > 0) {
          // 返回已选择的图片数据
          backdata(2);
        }
      }
    });

    // The label and check icon are also set by hand because onPageSelected is not called when the
    // start page is already current, as with position 0.
    viewPager.setCurrentItem(current, true);
    numText.setText((current + 1) + "/" + imgList.size());
    if (resultList.contains(imgList.get(current))) {
      photo_check.setImageResource(R.drawable.imageselector_select_checked);
    } else {
      photo_check.setImageResource(R.drawable.imageselector_select_uncheck);
    }

  }

  @Override
  public void onSingleClick() {
    finish();
  }

  /**
   * Every close, including backdata and onSingleClick, plays the zoom-out exit animation.
   */
  public void finish() {
    super.finish();
    overridePendingTransition(0, R.anim.zoom_out);
  }

  public void setListener(ZoomImageView iv) {
    iv.setOnIsSingleListener(this);
  }

  /**
   * Finds the smallest power-of-two scale at which both sides fit within 1000 pixels, then decodes
   * at that inSampleSize. A 3000x2000 image fails at shifts 0 and 1 (1500 wide) and passes at 2
   * (750x500), so it decodes with inSampleSize 4. The file is opened twice because the bounds-only
   * pass consumes the first stream.
   */
  public static Bitmap revitionImageSize(String path) throws IOException {
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(
        new File(path)));
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(in, null, options);
    in.close();
    int i = 0;
    while (true) {
      if ((options.outWidth >> i <= 1000)
          && (options.outHeight >> i <= 1000)) {
        in =
            new BufferedInputStream(new FileInputStream(new File(path)));
        options.inSampleSize = (int) Math.pow(2.0D, i);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
      }
      i++;
    }
  }

  /**
   * sx goes back as a string in a bundle under "bd" with result code 1001: 1 from the back button,
   * 2 from the finish button.
   */
  public void backdata(int sx) {
    Intent intent = new Intent();
    intent.setClass(MultiImgSelectActivity.this, ImageSelectorActivity.class);
    Bundle bd = new Bundle();
    bd.putString("sx", sx + "");
    intent.putExtra("bd", bd);
    this.setResult(1001, intent);
    finish();
  }

}
