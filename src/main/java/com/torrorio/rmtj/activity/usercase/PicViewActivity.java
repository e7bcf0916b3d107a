/*
 * Shows one image file, whose path comes in the "image" intent extra, in a TouchImageView, and
 * closes the screen when the fab button is tapped.
 */
package com.torrorio.rmtj.activity.usercase;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.torrorio.rmtj.R;
import com.torrorio.rmtj.view.TouchImageView;

import java.io.File;

public class PicViewActivity extends Activity {

  private ImageButton fab;
  private TouchImageView box_item_image;
  private String image="";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pic_view);
    box_item_image=(TouchImageView) findViewById(R.id.box_item_image);
    fab = (ImageButton) findViewById(R.id.fab);
     image=getIntent().getStringExtra("image");
    // The "image" extra must be supplied, because new File throws on a null path. Only an
    // existing, non-empty file is decoded, and otherwise the view keeps its layout default.
    File newFile=new File(image);
    if(newFile.exists()&&newFile.length()>0){
      Drawable temp=Drawable.createFromPath(image);
      box_item_image.setImageDrawable(temp);
    }
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }
}
