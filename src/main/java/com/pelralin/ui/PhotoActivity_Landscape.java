/*
 * Takes a photo with the system camera app, shows a preview, and returns the saved file's path and
 * a typed remark to the calling activity. onCreate names the target file under
 * UtilTool.GOUJIAN_IMGS_PATH with a random UUID, then calls startCameral. startCameral checks the
 * storage and camera permissions through EasyPermissions and, once they are held, starts
 * ACTION_IMAGE_CAPTURE with that file as the output. onActivityResult decodes what the camera
 * wrote, re-encodes it into mData and reveals the info panel. Save overwrites the same file with
 * mData and finishes with RESULT_OK.
 */
package com.pelralin.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelralin.util.ImageUtil;
import com.pelralin.util.UtilTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/** 照相 */
public class PhotoActivity_Landscape extends BaseActivity implements EasyPermissions.PermissionCallbacks {
	public static final String ORIENTATION = "Orientation";
	/**
	 * JPEG bytes produced in onActivityResult; Save writes these, not the camera's original
	 * output, so it depends on a successful capture having happened first.
	 */
	private byte[] mData=null;
	private Bitmap mBitmap=null;
	private Button btnSave, btnBack;
	private EditText editRemark;
	private ImageView imageViewImg;
	private LinearLayout layoutImginfo;
	private RelativeLayout buttonlayout;
	private File imageFile=null;
	private Camera camera;
	private final int REQUEST_CODE_TAKE_PICTURE = 0;
	private static final int PERMISSION_ID = 1;// 权限请求 的ID

	/**
	 * Fixed once per instance, so every run of startCameral, including the one after a permission
	 * grant, targets the same file.
	 */
	private String imageName=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplicationExit.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photo);
		//创建图片文件目录
		UtilTool.createDirs();
		//生成临时文件名称
		imageName=UUID.randomUUID().toString()+".jpg";
		imageFile=new File(UtilTool.GOUJIAN_IMGS_PATH,imageName);
		
	
		layoutImginfo = (LinearLayout) findViewById(R.id.layout_imginfo);
		editRemark=(EditText) findViewById(R.id.edit_remark);
		imageViewImg=(ImageView) findViewById(R.id.imageView_img);
		btnSave=(Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileOutputStream fos=null;
				try {
					// Deleting and rewriting replaces the camera's full-size file with the
					// downscaled, re-encoded copy, so the returned path points at the smaller
					// image.
					if(imageFile.exists()) imageFile.delete();
						fos=new FileOutputStream(imageFile);
					fos.write(mData);
					fos.close();
					Intent retIntent=new Intent();
					retIntent.putExtra("remark", editRemark.getText().toString());
					// The caller reads the remark under "remark" and the absolute file path under
					// "imgname".
					retIntent.putExtra("imgname", imageFile.getAbsolutePath());
                    setResult(Activity.RESULT_OK,retIntent);
					finish();
				} catch (Exception e) {
					// On any failure no result is set and the screen stays open, so the user can
					// press Save again.
					Toast.makeText(getApplicationContext(), "保存文件失败", Toast.LENGTH_LONG).show();
				}finally {
					// Covers a write that threw before the explicit close; on success this closes
					// the stream a second time.
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		btnBack=(Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// Capture starts as soon as the screen is created, with no user action needed.
		startCameral();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				// Decodes the camera's file with 500 and 500 passed to ImageUtil as size bounds,
				// then compresses at JPEG quality 100 so mData holds exactly what Save will write.
				mBitmap = ImageUtil.getBitmapFromFile(imageFile, 500, 500);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				mData = os.toByteArray();
				imageViewImg.setImageBitmap(mBitmap);
				layoutImginfo.setVisibility(View.VISIBLE);
			} else {
				// Cancelling the camera closes this screen without setResult, so the caller
				// receives RESULT_CANCELED.
				finish();
			}
		}
	}
	/**
	 * EasyPermissions calls this again once PERMISSION_ID is fully granted.
	 */
	@AfterPermissionGranted(PERMISSION_ID)
	private void startCameral() {
		String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
		if (EasyPermissions.hasPermissions(PhotoActivity_Landscape.this, perms)) {
			imageFile=new File(UtilTool.GOUJIAN_IMGS_PATH,imageName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			else{
				// MediaStore refuses a row naming its own _data file (Android 10+): hand the camera app the file through FileProvider.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile));
				// Without this grant the camera app could not write through the content Uri.
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} else {
			// Asks for both permissions at once, showing the given rationale text.
			EasyPermissions.requestPermissions(PhotoActivity_Landscape.this, "请授予保存图片、拍照的权限", PERMISSION_ID, perms);
		}
	}
	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
	}
	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		// Denying either permission leaves nothing to do here, so the screen closes.
		Toast.makeText(PhotoActivity_Landscape.this, "没有权限!", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Forwarding the system result is what lets EasyPermissions call the callbacks above and
		// rerun the annotated method.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	public void init() {
		
	}

	public void refresh(Object... param) {
		
	}

	@Override
	protected void onResume() {
    	super.onResume();
    	Log.d("maintab", "maintab_HomeActivity------onResume");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
    	Log.d("maintab", "maintab_HomeActivity------onDestroy");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
    	Log.d("maintab", "maintab_HomeActivity------onPause");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
    	Log.d("maintab", "maintab_HomeActivity------onStart");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
    	Log.d("maintab", "maintab_HomeActivity------onStop");
	}

}
