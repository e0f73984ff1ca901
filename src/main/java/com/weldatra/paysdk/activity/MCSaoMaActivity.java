/*
 * Turns the "maUrl" extra into an 800x800 QR code with a logo, writes it to a JPEG under a
 * "demoplay" folder on external storage, shows it and lets the user copy it to the gallery.
 * onCreate runs initView, makeEWM and then setListener, so filePath is set before any click can
 * read it. Every destruction of the screen reports 0 to the pay callback held by ApiCallback.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.ApiCallback;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.QRCodeUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class MCSaoMaActivity extends Activity {
	private Button save, back;
	private ImageView erweima;
	File appDir;
	private String fileName;
	private String filePath;
	private TextView price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(MCHInflaterUtils.getLayout(this, "activity_mch_saoma"));
		
		this.initView();
		this.makeEWM();		
		this.setListener();
	}

	@Override
	protected void onDestroy() {
		// onDestroy runs whether the user saved, pressed back or the system closed the screen, so
		// callback(0) fires on every exit path.
		ApiCallback.getMyPay().getPck().callback(0);
		super.onDestroy();
	}

	private void setListener() {
		save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 try {
					// insertImage copies the file into MediaStore, and a non-null URI counts as
					// success. A FileNotFoundException, for example when the QR file was never
					// written, shows a toast and returns without finishing.
					if (MediaStore.Images.Media.insertImage(getContentResolver(), filePath, fileName,
							null) != null) {
						Toast.makeText(MCSaoMaActivity.this, "截图成功请到图库查看", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MCSaoMaActivity.this, "未能截取到图片信息", Toast.LENGTH_SHORT).show();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(MCSaoMaActivity.this, "未能截取到图片信息", Toast.LENGTH_SHORT).show();
					return;
				} 
				 // After the copy, a media-scanner broadcast is sent for the path, and the
				 // original file is then removed through the overridden deleteFile.
				 MCSaoMaActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(filePath))));

				//保存之后删除二维码图片
				deleteFile(filePath);
				Toast.makeText(MCSaoMaActivity.this, "二维码保存成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});	
	}
	

	/**
	 * Overrides Activity.deleteFile, which normally takes a file name in private app storage, so
	 * that it takes an absolute path. It returns false when the path is not an existing regular
	 * file.
	 */
	@Override
	public boolean deleteFile(String strPath) {
	    File file = new File(strPath);
	    if(file.isFile() && file.exists()){
	        return file.delete();
	    }else{
	        return false;
	    }
	}	
	
	private void makeEWM(){
		appDir = new File(Environment.getExternalStorageDirectory(), "demoplay");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
		final String maUrl = getIntent().getStringExtra("maUrl");
        // The file name is the current millisecond count followed by ".jpg", which keeps each
        // run's file separate.
        fileName = System.currentTimeMillis() + ".jpg";  
        filePath = Environment.getExternalStorageDirectory() + "/demoplay" + File.separator
                + fileName; 
        // QR generation and the file write run off the UI thread. Only when createQRImage returns
        // true is the file decoded and shown, through runOnUiThread, because views may only be
        // touched on the UI thread. On false, the image stays empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (QRCodeUtil.createQRImage(maUrl, 800, 800,
						BitmapFactory.decodeResource(getResources(),
								MCHInflaterUtils.getDrawable(MCSaoMaActivity.this, "mch_person_logo_wb")
						), filePath)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	erweima.setImageBitmap(BitmapFactory.decodeFile(filePath));
                                                   
                        }
                    });
                }
            }
        }).start();
		
	}	

	private void initView() {
		save = (Button) findViewById(MCHInflaterUtils.getControl(this,
				"mch_save_erweima"));
		erweima = (ImageView) findViewById(MCHInflaterUtils.getControl(this,
				"mch_saoma"));
		back = (Button) findViewById(MCHInflaterUtils.getControl(this,
						"tx_mch_saoma_back"));
		price = (TextView) findViewById(MCHInflaterUtils.getControl(this,
				"mch_saoma_price"));
		// The price label exists in the layout but is always hidden here.
		price.setVisibility(View.GONE);

	}
}
